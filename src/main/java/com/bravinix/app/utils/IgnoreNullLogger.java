/*
 * A LogUtils.CustomLogger that forwards each call to android.util.Log at the same level and with
 * the same tag and throwable; every d, e, i, v and w overload that takes a message passes it
 * through ignoreNull first, so a null message is logged as a fixed notice instead.
 */
package com.bravinix.app.utils;

import android.util.Log;

import com.lidroid.xutils.util.LogUtils;

public class IgnoreNullLogger implements LogUtils.CustomLogger {

	/**
	 * Returns the input unchanged unless it is null, in which case the fixed notice string is
	 * returned for logging in its place.
	 */
	private static String ignoreNull(String info) {
		if (info == null) {
			return "The variable is null！";
		}
		return info;
	}

	@Override
	public void d(String tag, String msg) {
		Log.d(tag, ignoreNull(msg));
	}

	@Override
	public void d(String tag, String msg, Throwable tr) {
		Log.d(tag, ignoreNull(msg), tr);

	}

	@Override
	public void e(String tag, String msg) {
		Log.e(tag, ignoreNull(msg));

	}

	@Override
	public void e(String tag, String msg, Throwable tr) {
		Log.e(tag, ignoreNull(msg), tr);

	}

	@Override
	public void i(String tag, String msg) {
		Log.i(tag, ignoreNull(msg));

	}

	@Override
	public void i(String tag, String msg, Throwable tr) {
		Log.i(tag, ignoreNull(msg), tr);

	}

	@Override
	public void v(String tag, String msg) {
		Log.v(tag, ignoreNull(msg));

	}

	@Override
	public void v(String tag, String msg, Throwable tr) {
		Log.v(tag, ignoreNull(msg), tr);

	}

	@Override
	public void w(String tag, String msg) {
		Log.w(tag, ignoreNull(msg));
	}

	@Override
	public void w(String tag, String msg, Throwable tr) {
		Log.w(tag, ignoreNull(msg), tr);

	}

	@Override
	public void w(String tag, Throwable tr) {
		Log.w(tag, tr);

	}

	/**
	 * The wtf overloads hand msg to Log.wtf as given, without the null substitution.
	 */
	@Override
	public void wtf(String tag, String msg) {
		Log.wtf(tag, msg);

	}

	@Override
	public void wtf(String tag, String msg, Throwable tr) {
		Log.wtf(tag, msg, tr);

	}

	@Override
	public void wtf(String tag, Throwable tr) {
		Log.wtf(tag, tr);

	}

}
