/*
 * Wraps the WebView CookieManager for one URL fixed in init: syn writes a map of name/value pairs
 * as cookies, getString and getMap read them back, and removeAll clears them. init must run first,
 * since syn, getString, getMap and removeAll throw IllegalStateException while the manager is
 * null.
 */
package com.bravinix.app.net;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.bravinix.app.utils.ImuLog;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 登录认证Cookies处理
 */

public class Cookies {

	/**
	 * Shared static state; stays null until init runs.
	 */
	private static CookieManager cookieManager = null;

	private static String url = null;

	/**
	 * init
	 */
	public static void init(Context context, String url) {
		CookieSyncManager.createInstance(context);
		/* 获取Cookies */
		cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Every later read and write is scoped to this URL.
		Cookies.url = url;
	}

	/**
	 * Sync Cookies (HashMap to String)
	 */
	public static void syn(HashMap<String, String> cooMap) {
		if (cookieManager == null)
			throw new IllegalStateException("Cookies not initialized");
		Iterator<String> it = cooMap.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next().toString();
			// Each entry is set as its own "key=value;" cookie, with the value written as given.
			cookieManager.setCookie(url, key + "=" + cooMap.get(key) + ";");
		}
		// Needs the CookieSyncManager instance created in init.
		CookieSyncManager.getInstance().sync();
		// only the cookie names are logged, values may hold the session id
		ImuLog.w("Cookies", String.valueOf(cooMap.keySet()));
	}

	/**
	 * Return Cookies (String)
	 */
	public static String getString() {
		if (cookieManager == null)
			throw new IllegalStateException("Cookies not initialized");
		return cookieManager.getCookie(url);
	}

	/**
	 * Return Cookies (String to HashMap)
	 */
	public static HashMap<String, String> getMap() {
		if (cookieManager == null)
			throw new IllegalStateException("Cookies not initialized");
		HashMap<String, String> SessionCookieMap = new HashMap<String, String>();
		final String Cookiein = cookieManager.getCookie(url);
		if (Cookiein == null)
			return SessionCookieMap;
		// E.g. "sid=abc; t=a=b; x" gives {sid=abc, t=a=b, x=""}: split limit 2 keeps '=' inside
		// values, a bare name maps to "", and a repeated name keeps its last value.
		final String[] items = Cookiein.split(";");
		for (int i = 0; i < items.length; i++) {
			String[] access = items[i].split("=", 2);
			String akey = access[0].trim();
			String acvalue = access.length > 1 ? access[1].trim() : "";
			SessionCookieMap.put(akey, acvalue);
		}
		return SessionCookieMap;
	}

	/**
	 * Clean All Cookies
	 */
	public static void removeAll() {
		if (cookieManager == null)
			throw new IllegalStateException("Cookies not initialized");
		cookieManager.removeAllCookie();
		// Session cookies are removed too, and the sync flushes the removal.
		cookieManager.removeSessionCookie();
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Whether the Cookies is empty
	 */
	public static boolean isEmpty() {
		return !cookieManager.hasCookies();
	}
}
