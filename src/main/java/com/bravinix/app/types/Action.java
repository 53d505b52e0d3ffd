package com.bravinix.app.types;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A link the app can follow: a page link (http/https) or an app action of the form
 * "imu://&lt;code&gt;/&lt;code&gt;/&lt;segment&gt;/...?key=value&amp;...", e.g.
 * "imu://1002/2004/search?userId=1001". The first code names the part of the app, the second
 * the kind of request; the segments say what to open; the query carries its values. Segments and
 * values are URL-encoded (UTF-8) in {@link #fullString}.
 * <p>
 * Built with Action(int, int, String...) and addParam, or parsed from text with Action(String);
 * the two agree, so new Action(a.fullString) gives the same action as a.
 */
public class Action {

	public static final String SCHEME = "imu";
	private static final String PREFIX = SCHEME + "://";

	/** The whole link as text. */
	public String fullString;

	private boolean appAction;
	private int firstCode;
	private int secondCode;
	private final List<String> segments = new ArrayList<String>();
	private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	/**
	 * Reads a link. Text that is not an "imu://" action is kept as it is (see isWebPage).
	 */
	public Action(String url) {
		fullString = url == null ? "" : url.trim();
		appAction = fullString.regionMatches(true, 0, PREFIX, 0, PREFIX.length());
		if (appAction) {
			parse(fullString.substring(PREFIX.length()));
		}
	}

	public Action(int firstCode, int secondCode, String... segments) {
		appAction = true;
		this.firstCode = firstCode;
		this.secondCode = secondCode;
		if (segments != null) {
			Collections.addAll(this.segments, segments);
		}
		build();
	}

	/**
	 * Adds (or replaces) a query value.
	 */
	public Action addParam(String key, String value) {
		params.put(key, value == null ? "" : value);
		build();
		return this;
	}

	/** Whether this is an "imu://" app action. */
	public boolean isAppAction() {
		return appAction;
	}

	/** Whether this is an http or https page link. */
	public boolean isWebPage() {
		String lower = fullString.toLowerCase();
		return lower.startsWith("http://") || lower.startsWith("https://");
	}

	public List<String> getSegments() {
		return segments;
	}

	/** @return the query value, or null */
	public String getParam(String key) {
		return params.get(key);
	}

	public Map<String, String> getParams() {
		return params;
	}

	private void parse(String rest) {
		String path = rest;
		String query = null;
		int q = rest.indexOf('?');
		if (q >= 0) {
			path = rest.substring(0, q);
			query = rest.substring(q + 1);
		}
		String[] parts = path.split("/");
		int index = 0;
		for (String part : parts) {
			if (part.length() == 0) {
				continue;
			}
			String text = decode(part);
			if (index == 0) {
				firstCode = toInt(text);
			} else if (index == 1) {
				secondCode = toInt(text);
			} else {
				segments.add(text);
			}
			index++;
		}
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.length() == 0) {
					continue;
				}
				int eq = pair.indexOf('=');
				if (eq < 0) {
					params.put(decode(pair), "");
				} else {
					params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
				}
			}
		}
	}

	private void build() {
		StringBuilder sb = new StringBuilder(PREFIX);
		sb.append(firstCode).append('/').append(secondCode);
		for (String segment : segments) {
			sb.append('/').append(encode(segment));
		}
		boolean first = true;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append(first ? '?' : '&');
			sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
			first = false;
		}
		fullString = sb.toString();
	}

	private static int toInt(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		} catch (IllegalArgumentException e) {
			return text;
		}
	}

	@Override
	public String toString() {
		return fullString;
	}
}
