package com.bravinix.app.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as hexadecimal text. getMD5 gives upper-case digits (callers lower-case it where the
 * server wants that); getMD5ofStr hashes the UTF-8 bytes of a string.
 */
public class MD5 {

	private static final char[] HEX = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A',
			'B', 'C', 'D', 'E', 'F' };

	public static String getMD5(byte[] source) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return toHex(md.digest(source));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getMD5ofStr(String inbuf) {
		if (inbuf == null) {
			inbuf = "";
		}
		try {
			return getMD5(inbuf.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return getMD5(inbuf.getBytes());
		}
	}

	static String toHex(byte[] bytes) {
		char[] str = new char[bytes.length * 2];
		int k = 0;
		for (byte b : bytes) {
			str[k++] = HEX[b >>> 4 & 0xf];
			str[k++] = HEX[b & 0xf];
		}
		return new String(str);
	}
}
