/*
 * Keeps one process-wide Volley RequestQueue: init creates it once, and later calls to init do
 * nothing. getRequestQueue hands the queue out and throws IllegalStateException if init has not
 * run yet.
 */
package com.bravinix.app.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley request queue, made by init (ImuApplication.onCreate).
 */
public class RequestManager {

	private static RequestQueue mRequestQueue;

	private RequestManager() {
	}

	public static synchronized void init(Context context) {
		if (mRequestQueue == null) {
			// The application context is used so the long-lived queue does not hold on to an
			// Activity.
			mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
	}

	public static RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			throw new IllegalStateException("RequestQueue not initialized");
		}
		return mRequestQueue;
	}
}
