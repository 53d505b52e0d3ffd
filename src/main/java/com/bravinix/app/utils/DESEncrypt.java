package com.bravinix.app.utils;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) with a key string; the first 8 bytes of the key's UTF-8 form are the
 * DES key. Cipher text is carried as Base64 text.
 */
public class DESEncrypt {

	private static final String ALGORITHM = "DES";
	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	/**
	 * @return Base64 of the encrypted UTF-8 bytes of data, or "" when data is null or the key is
	 *         unusable (shorter than 8 bytes)
	 */
	public static String encrypt(String data, String key) {
		if (data == null || key == null) {
			return "";
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, makeKey(key), new SecureRandom());
			byte[] result = cipher.doFinal(data.getBytes("UTF-8"));
			return Base64.encodeToString(result, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * @return the plain text, or "" when data is empty or was not encrypted with this key
	 */
	public static String decrypt(String data, String key) {
		if (data == null || data.equals("") || key == null) {
			return "";
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, makeKey(key), new SecureRandom());
			byte[] result = cipher.doFinal(Base64.decode(data, Base64.NO_WRAP));
			return new String(result, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static SecretKey makeKey(String key) throws Exception {
		DESKeySpec spec = new DESKeySpec(key.getBytes("UTF-8"));
		return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(spec);
	}
}
