package com.bravinix.app.backGroundService.androidpn.client;

/**
 * A utility class that creates the log tag for a class.
 */
public class LogUtil {

	/**
	 * Prefixes the simple name, e.g. Notifier gives "Androidpn_Notifier".
	 */
	public static String makeLogTag(Class cls) {
		return "Androidpn_" + cls.getSimpleName();
	}

}
