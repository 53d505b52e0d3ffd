package com.bravinix.app.dao;

import android.content.Context;

/**
 * The same helper as com.bravinix.app.utils.PreferencesHelper, under the package some screens
 * import it from.
 */
public class PreferencesHelper extends com.bravinix.app.utils.PreferencesHelper {

	public PreferencesHelper(Context context, String name) {
		super(context, name);
	}
}
