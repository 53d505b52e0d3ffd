package com.bravinix.app.utils;

import android.content.Context;

/**
 * Records what the user does, per user, in the "user_preference" preferences: for each user, type
 * and description how often it happened and when it last did.
 */
public class UserPreferenceRecorder {

	private static final String PREFERENCES_NAME = "user_preference";

	/**
	 * @param userId      the user's pid, or "null" when unknown
	 * @param type        kind of record (1 = a start of the app)
	 * @param description what happened, e.g. "首次启动"
	 */
	public static void recordUserPreference(Context context, String userId, int type, String description) {
		PreferencesHelper helper = new PreferencesHelper(context, PREFERENCES_NAME);
		String key = userId + "_" + type + "_" + description;
		helper.setInt(key + "_count", helper.getInt(key + "_count", 0) + 1);
		helper.setLong(key + "_time", System.currentTimeMillis());
	}
}
