/*
 * Stand-in for xUtils 2.x com.lidroid.xutils.util.LogUtils (the library is not available): the
 * allow* switches, a replaceable CustomLogger, and the i/e calls the app makes. The tag is the
 * calling class and method, as in the library.
 */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	public static boolean allowD = true;
	public static boolean allowE = true;
	public static boolean allowI = true;
	public static boolean allowV = true;
	public static boolean allowW = true;

	/** When set, every message goes to it instead of android.util.Log. */
	public static CustomLogger customLogger;

	public interface CustomLogger {
		void d(String tag, String content);

		void d(String tag, String content, Throwable tr);

		void e(String tag, String content);

		void e(String tag, String content, Throwable tr);

		void i(String tag, String content);

		void i(String tag, String content, Throwable tr);

		void v(String tag, String content);

		void v(String tag, String content, Throwable tr);

		void w(String tag, String content);

		void w(String tag, String content, Throwable tr);

		void w(String tag, Throwable tr);

		void wtf(String tag, String content);

		void wtf(String tag, String content, Throwable tr);

		void wtf(String tag, Throwable tr);
	}

	private LogUtils() {
	}

	public static void e(String content) {
		if (!allowE) {
			return;
		}
		String tag = generateTag();
		if (customLogger != null) {
			customLogger.e(tag, content);
		} else {
			Log.e(tag, content == null ? "null" : content);
		}
	}

	public static void i(String content) {
		if (!allowI) {
			return;
		}
		String tag = generateTag();
		if (customLogger != null) {
			customLogger.i(tag, content);
		} else {
			Log.i(tag, content == null ? "null" : content);
		}
	}

	/**
	 * "Class.method(L:line)" of the caller of the LogUtils method.
	 */
	private static String generateTag() {
		StackTraceElement[] trace = new Throwable().getStackTrace();
		if (trace.length < 3) {
			return "LogUtils";
		}
		StackTraceElement caller = trace[2];
		String className = caller.getClassName();
		className = className.substring(className.lastIndexOf('.') + 1);
		return className + "." + caller.getMethodName() + "(L:" + caller.getLineNumber() + ")";
	}
}
