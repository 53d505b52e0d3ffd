/*
 * Volley request that decodes the response body as JSON into the given class using Gson, with
 * dates in "yyyy-MM-dd HH:mm:ss" form. When Service reports a logged-in user with a non-empty sid,
 * it sends that sid as a cookie header. It uses a fixed 5-second timeout with no retries. Encoding
 * and JSON syntax failures become a ParseError for the error listener, and decoded objects go to
 * the listener.
 */
package com.bravinix.app.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.bravinix.app.data.Service;
import com.bravinix.app.utils.ImuLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求基类
 */
public class GsonRequest<T> extends Request<T> {
	/** 服务器默认最大重试次数 MAX_RETRIES */
	public static final int MAX_RETRIES = 0;
	/** 服务器默认最大超时时间 TIMEOUT_MS */
	public static final int TIMEOUT_MS = 5000;
	/** 服务器默认退避 BACKOFF_MULT */
	public static final float BACKOFF_MULT = 1.0F;

	/**
	 * Appended to Content-Type so HttpHeaderParser.parseCharset reads UTF-8.
	 */
	protected static final String TYPE_UTF8_CHARSET = "charset=UTF-8";

	private final Response.Listener<T> mListener;
	private final Gson mGson;
	private final Class<T> mClass;

	/**
	 * @param method
	 *            the HTTP method to use
	 * @param url
	 *            URL to fetch the JSON at
	 * @param clazz
	 *            Relevant class object, for Gson's reflection
	 * @param listener
	 *            Listener to receive the JSON response
	 * @param errorListener
	 *            Error listener, or null to ignore errors
	 */
	public GsonRequest(int method, String url, Class<T> clazz,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);

		mClass = clazz;
		mListener = listener;
		mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// The cookie is sent only when Service reports landing and the sid is non-null and
		// non-empty; otherwise Volley's default headers are used. When sent, Cookie is the only
		// header in the map.
		String sid = Service.getInstance().getSid();

		if (!Service.getInstance().isLanding() || sid == null || sid.isEmpty()) {
			return super.getHeaders();
		}

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Cookie", "sid=" + sid);
		return headers;
	}

	/**
	 * DefaultRetryPolicy(5000, 0, 1.0) allows one attempt with a 5000 ms timeout; with zero
	 * retries the backoff multiplier never applies.
	 */
	private final RetryPolicy retryPolicy = new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, BACKOFF_MULT);

	@Override
	public RetryPolicy getRetryPolicy() {
		return retryPolicy;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> retResponse;
		try {
			String contentType = response.headers.get("Content-Type");
			// E.g. no header becomes ";charset=UTF-8" and "application/json" becomes
			// "application/json;charset=UTF-8"; a header already containing "UTF-8" is left alone.
			if (contentType == null) {
				contentType = ";" + TYPE_UTF8_CHARSET;
				response.headers.put("Content-Type", contentType);
			} else if (!contentType.contains("UTF-8")) {
				contentType += ";" + TYPE_UTF8_CHARSET;
				response.headers.put("Content-Type", contentType);
			}
			String json = new String(response.data, HttpHeaderParser
					.parseCharset(response.headers));

			ImuLog.v("返回的JSON", json);

			// Gson fills an instance of mClass by reflection; malformed JSON throws
			// JsonSyntaxException, caught below.
			T recv = mGson.fromJson(json, mClass);

			retResponse = Response.success(recv,
					HttpHeaderParser.parseCacheHeaders(response));

		} catch (UnsupportedEncodingException e) {
			retResponse = Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			retResponse = Response.error(new ParseError(e));
		}

		return retResponse;
	}

	@Override
	protected void deliverResponse(T response) {
		// Hands a parsed object to the listener through Volley's response delivery; errors go to
		// the error listener given to the constructor.
		mListener.onResponse(response);
	}

}
