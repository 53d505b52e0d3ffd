/*
 * Gson type token for a List of CourseType that also holds the ScoreListFragment passed to its
 * constructor.
 */
package com.bravinix.app.activity.campus;

import com.google.gson.reflect.TypeToken;
import com.bravinix.app.types.CourseType;

import java.util.List;

class CourseTypeListToken extends TypeToken<List<CourseType>> {

	final ScoreListFragment fragment;

	CourseTypeListToken(ScoreListFragment fragment) {
		this.fragment = fragment;
	}

}
