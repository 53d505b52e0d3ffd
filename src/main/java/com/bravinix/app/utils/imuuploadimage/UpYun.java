package com.bravinix.app.utils.imuuploadimage;

import com.bravinix.app.utils.ImuLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Client of the UpYun-style storage REST interface, written from what the upload classes use.
 * <p>
 * A file is written with one HTTP PUT of its bytes to {@value #API_HOST}/&lt;bucket&gt;&lt;path&gt;
 * with the headers Date (RFC 1123, GMT), Content-Length, Content-MD5 (hex MD5 of the body, when
 * set), Content-Secret (when set), mkdir (when asked), the picture parameters of {@link PARAMS}
 * and Authorization: "UpYun &lt;user&gt;:&lt;sign&gt;", where sign is the hex MD5 of
 * "PUT&amp;/&lt;bucket&gt;&lt;path&gt;&amp;&lt;date&gt;&amp;&lt;content length&gt;&amp;&lt;MD5 of
 * the password&gt;". HTTP 200 means written.
 * <p>
 * Content-MD5 and the file secret apply to the next write only, as one client is shared.
 */
public class UpYun {

	/** Host of the storage interface. */
	public static final String API_HOST = "http://v0.api.upyun.example";

	private static final int TIMEOUT = 30 * 1000;
	private static final int BUFFER = 8 * 1024;

	/** Picture processing parameters, sent as request headers. */
	public enum PARAMS {
		/** 缩略方式 */
		KEY_X_GMKERL_TYPE("x-gmkerl-type"),
		/** 固定宽度和高度 */
		VALUE_FIX_BOTH("fix_both"),
		/** 缩略值, e.g. "200x100" */
		KEY_X_GMKERL_VALUE("x-gmkerl-value"),
		/** 压缩质量 */
		KEY_X_GMKERL_QUALITY("x-gmkerl-quality"),
		/** 锐化 */
		KEY_X_GMKERL_UNSHARP("x-gmkerl-unsharp"),
		/** 缩略图版本名 */
		KEY_X_GMKERL_THUMBNAIL("x-gmkerl-thumbnail"),
		/** 裁剪, "x,y,width,height" */
		KEY_X_GMKERL_CROP("x-gmkerl-crop");

		private final String value;

		private PARAMS(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	private final String bucketName;
	private final String userName;
	private final String password;

	private String contentMD5;
	private String fileSecret;

	public UpYun(String bucketName, String userName, String password) {
		this.bucketName = bucketName;
		this.userName = userName;
		this.password = md5(password);
	}

	public void setContentMD5(String md5) {
		this.contentMD5 = md5;
	}

	public void setFileSecret(String secret) {
		this.fileSecret = secret;
	}

	public boolean writeFile(String filePath, File file, boolean auto) throws IOException {
		return writeFile(filePath, file, auto, null, null);
	}

	public boolean writeFile(String filePath, File file, boolean auto, Map<String, String> params)
			throws IOException {
		return writeFile(filePath, file, auto, params, null);
	}

	/**
	 * PUTs file to filePath in the bucket.
	 *
	 * @param auto     create missing folders of filePath
	 * @param params   picture parameters (PARAMS keys), or null
	 * @param listener told the number of bytes sent so far, or null
	 * @return true when the server answered 200
	 */
	public boolean writeFile(String filePath, File file, boolean auto, Map<String, String> params,
			UploadListener listener) throws IOException {
		String md5 = contentMD5;
		String secret = fileSecret;
		contentMD5 = null;
		fileSecret = null;

		if (!filePath.startsWith("/")) {
			filePath = "/" + filePath;
		}
		String uri = "/" + bucketName + filePath;
		long length = file.length();
		String date = getGMTDate();

		HttpURLConnection conn = (HttpURLConnection) new URL(API_HOST + uri).openConnection();
		InputStream in = null;
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("PUT");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setFixedLengthStreamingMode((int) length);
			conn.setRequestProperty("Date", date);
			conn.setRequestProperty("Content-Length", String.valueOf(length));
			conn.setRequestProperty("Authorization", sign("PUT", uri, date, length));
			if (md5 != null) {
				conn.setRequestProperty("Content-MD5", md5);
			}
			if (secret != null) {
				conn.setRequestProperty("Content-Secret", secret);
			}
			if (auto) {
				conn.setRequestProperty("mkdir", "true");
			}
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}

			OutputStream out = conn.getOutputStream();
			in = new FileInputStream(file);
			byte[] buffer = new byte[BUFFER];
			long sent = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				sent += n;
				if (listener != null) {
					listener.updateProgress(sent);
				}
			}
			out.flush();
			out.close();

			int status = conn.getResponseCode();
			ImuLog.d("UpYun", "PUT " + uri + " -> " + status);
			return status == HttpURLConnection.HTTP_OK;
		} finally {
			if (in != null) {
				in.close();
			}
			conn.disconnect();
		}
	}

	/**
	 * @return lower-case hex MD5 of the file's bytes
	 */
	public static String md5(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[BUFFER];
			int n;
			while ((n = in.read(buffer)) != -1) {
				digest.update(buffer, 0, n);
			}
			return toHex(digest.digest());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} finally {
			in.close();
		}
	}

	/**
	 * @return lower-case hex MD5 of the string's UTF-8 bytes
	 */
	public static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			return toHex(digest.digest(text.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private String sign(String method, String uri, String date, long length) {
		String raw = method + "&" + uri + "&" + date + "&" + length + "&" + password;
		return "UpYun " + userName + ":" + md5(raw);
	}

	private static String getGMTDate() {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date());
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			String h = Integer.toHexString(b & 0xff);
			if (h.length() == 1) {
				sb.append('0');
			}
			sb.append(h);
		}
		return sb.toString();
	}
}
