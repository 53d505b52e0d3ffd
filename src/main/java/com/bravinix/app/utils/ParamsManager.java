package com.bravinix.app.utils;

import java.io.UnsupportedEncodingException;

/**
 * Common request parameters: the timestamp and the MD5 sign computed over a caller-built string.
 */
public class ParamsManager {

	/**
	 * @return the local time in milliseconds, as text
	 */
	public static String getTimestamp() {
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * @return lower-case hex MD5 of the UTF-8 bytes of raw
	 */
	public static String getMd5sign(String raw) {
		if (raw == null) {
			raw = "";
		}
		try {
			return MD5.getMD5(raw.getBytes("UTF-8")).toLowerCase();
		} catch (UnsupportedEncodingException e) {
			return MD5.getMD5(raw.getBytes()).toLowerCase();
		}
	}
}
