package com.bravinix.app.net;

import com.bravinix.app.utils.ParamsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Adds the common "timestamp" and "sign" parameters to a request's parameters and then hands them
 * to the caller's RequestListener, which sends the request.
 * <p>
 * sign is the lower-case MD5 of the other parameters' values in the order of their names, then the
 * timestamp, then {@link #SIGN_KEY}. The local-time variant stamps with this device's clock; the
 * server-time variant with the server's clock, estimated from the Date header of the last reply
 * NetUtil received (see {@link #updateServerTime(long)}).
 */
public class NetRequest {

	/** Key appended to the signed text. */
	public static final String SIGN_KEY = "1SECRET1";

	/** Server clock minus local clock, in milliseconds. */
	private static volatile long serverTimeOffset = 0;

	public interface RequestListener {
		void doRequest(HashMap params);
	}

	public NetRequest() {
	}

	public void finishRequsetLocalTime(HashMap<String, String> params, RequestListener listener) {
		finishRequest(params, System.currentTimeMillis(), listener);
	}

	public void finishRequsetServerTime(HashMap<String, String> params, RequestListener listener) {
		finishRequest(params, System.currentTimeMillis() + serverTimeOffset, listener);
	}

	private void finishRequest(HashMap<String, String> params, long time, RequestListener listener) {
		HashMap<String, String> map = params == null ? new HashMap<String, String>() : params;
		String timestamp = String.valueOf(time);
		map.remove("sign");
		map.put("timestamp", timestamp);
		map.put("sign", sign(map, timestamp));
		listener.doRequest(map);
	}

	/**
	 * @return MD5 of the values (null ones skipped) in the order of their names, except timestamp,
	 *         then timestamp and SIGN_KEY
	 */
	static String sign(HashMap<String, String> map, String timestamp) {
		List<String> keys = new ArrayList<String>(map.keySet());
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			if (key.equals("timestamp") || key.equals("sign")) {
				continue;
			}
			String value = map.get(key);
			if (value != null) {
				sb.append(value);
			}
		}
		sb.append(timestamp).append(SIGN_KEY);
		return ParamsManager.getMd5sign(sb.toString());
	}

	/**
	 * Learns the server's clock from a reply's time.
	 *
	 * @param serverTime the server's time in milliseconds
	 */
	public static void updateServerTime(long serverTime) {
		serverTimeOffset = serverTime - System.currentTimeMillis();
	}

	/**
	 * @return the server's clock as far as known
	 */
	public static long getServerTime() {
		return System.currentTimeMillis() + serverTimeOffset;
	}
}
