/*
 * Two static POST helpers queue requests on RequestManager's queue. One parses the JSON reply
 * through GsonRequest into a given class; the other hands back the raw text and sends a sid cookie
 * while logged in. Both first copy the parameters into a string map and log the URL with it. They
 * read the reply's Date header inside parseNetworkResponse, which Volley runs on its worker thread
 * before the listener sees the reply, and store the resulting offset in NetRequest.
 */
package com.bravinix.app.net;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.bravinix.app.data.Service;
import com.bravinix.app.utils.ImuLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Sends form POST requests on the shared queue. The parameters go in the body; null values are
 * left out. Every reply's Date header updates the server clock that NetRequest signs with.
 */
public class NetUtil {

	/**
	 * POSTs params to url and parses the JSON reply into cls (a SuperParser) with GsonRequest.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void doPostRequest(String url, HashMap params, Response.Listener listener,
			Response.ErrorListener errorListener, Class cls) {
		// The map is built once, before queuing, so later changes to params do not reach the body,
		// and retries resend the same map.
		final Map<String, String> body = clean(params);
		ImuLog.d("URL", url + " >>> " + body);
		GsonRequest request = new GsonRequest(Request.Method.POST, url, cls, listener, errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return body;
			}

			@Override
			protected Response parseNetworkResponse(NetworkResponse response) {
				// Server time is taken before parsing, so it is learned even when parsing the body
				// fails.
				learnServerTime(response);
				return super.parseNetworkResponse(response);
			}
		};
		RequestManager.getRequestQueue().add(request);
	}

	/**
	 * POSTs params to url and hands the reply text to listener.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void doPostRequest(String url, HashMap params, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		final Map<String, String> body = clean(params);
		ImuLog.d("URL", url + " >>> " + body);
		StringRequest request = new StringRequest(Request.Method.POST, url, listener, errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return body;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// The cookie is sent only when logged in with a non-empty sid; otherwise the
				// request keeps super's default headers.
				String sid = Service.getInstance().getSid();
				if (!Service.getInstance().isLanding() || sid == null || sid.isEmpty()) {
					return super.getHeaders();
				}
				// This map replaces super's headers rather than adding to them.
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", "sid=" + sid);
				return headers;
			}

			// Each request gets its own policy, because DefaultRetryPolicy keeps the current
			// timeout and retry count as state. Using GsonRequest's constants makes both helpers
			// time out and retry alike.
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(GsonRequest.TIMEOUT_MS,
					GsonRequest.MAX_RETRIES, GsonRequest.BACKOFF_MULT);

			@Override
			public RetryPolicy getRetryPolicy() {
				return retryPolicy;
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				learnServerTime(response);
				return super.parseNetworkResponse(response);
			}
		};
		RequestManager.getRequestQueue().add(request);
	}

	@SuppressWarnings("rawtypes")
	private static Map<String, String> clean(HashMap params) {
		Map<String, String> body = new HashMap<String, String>();
		if (params != null) {
			Iterator it = params.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				// Entries with a null key or null value are dropped; the rest become strings
				// through toString, so Integer 5 becomes "5".
				if (entry.getKey() != null && entry.getValue() != null) {
					body.put(entry.getKey().toString(), entry.getValue().toString());
				}
			}
		}
		return body;
	}

	private static void learnServerTime(NetworkResponse response) {
		if (response == null || response.headers == null) {
			return;
		}
		String date = response.headers.get("Date");
		if (date == null) {
			return;
		}
		try {
			// The pattern matches the HTTP Date header form. Locale.US keeps day and month names
			// in English whatever the device language, and a new formatter is made per call
			// because SimpleDateFormat is not thread-safe.
			SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			Date serverDate = format.parse(date);
			// Worked example: the header parses to 1,000,000 ms while the local clock reads
			// 997,000, so the offset becomes +3,000. The header has one-second resolution and
			// includes transit delay, so the offset is only that accurate.
			NetRequest.updateServerTime(serverDate.getTime());
		} catch (Exception e) {
			// On a parse failure the previous offset stays in force.
			ImuLog.w("NetUtil", "unreadable Date header: " + date);
		}
	}
}
