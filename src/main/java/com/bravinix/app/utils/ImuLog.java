package com.bravinix.app.utils;

public class ImuLog {

	private ImuLog() {
	}

	/**
	 * Priority constant for the println method; use Log.v.
	 */
	public static final int VERBOSE = 2;

	/**
	 * Priority constant for the println method; use Log.d.
	 */
	public static final int DEBUG = 3;

	/**
	 * Priority constant for the println method; use Log.i.
	 */
	public static final int INFO = 4;

	/**
	 * Priority constant for the println method; use Log.w.
	 */
	public static final int WARN = 5;

	/**
	 * Priority constant for the println method; use Log.e.
	 */
	public static final int ERROR = 6;

	public final static int allowLevel = 1;

	// 日志输出已关闭，均返回-1
	public static int v(String Tag, String msg) {
		return -1;
	}

	public static int d(String Tag, String msg) {
		return -1;
	}

	public static int i(String Tag, String msg) {
		return -1;
	}

	public static int w(String Tag, String msg) {
		return -1;
	}

	public static int e(String Tag, String msg) {
		return -1;
	}
}
