package com.bravinix.app.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities (they add themselves in onCreate and remove themselves in onDestroy)
 * so that the app can close them all at once.
 */
public class ExitAppUtils {

	private static ExitAppUtils instance;

	private final List<Activity> activityList = new ArrayList<Activity>();

	private ExitAppUtils() {
	}

	public static synchronized ExitAppUtils getInstance() {
		if (instance == null) {
			instance = new ExitAppUtils();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		synchronized (activityList) {
			if (!activityList.contains(activity)) {
				activityList.add(activity);
			}
		}
	}

	public void delActivity(Activity activity) {
		synchronized (activityList) {
			activityList.remove(activity);
		}
	}

	/**
	 * Finishes every kept activity.
	 */
	public void exit() {
		List<Activity> copy;
		synchronized (activityList) {
			copy = new ArrayList<Activity>(activityList);
			activityList.clear();
		}
		for (Activity activity : copy) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
