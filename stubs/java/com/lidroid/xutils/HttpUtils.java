/*
 * Stand-in for xUtils 2.x com.lidroid.xutils.HttpUtils: only download(...), which fetches a URL
 * into a file on a background thread (HttpHandler) and reports on the main thread.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class HttpUtils {

	public HttpUtils() {
	}

	/**
	 * @param target     path of the file to write
	 * @param autoResume continue a partly written file with a Range request
	 * @param autoRename rename the file to the name the server gives (Content-Disposition)
	 */
	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callback) {
		HttpHandler<File> handler = new HttpHandler<File>(url, target, autoResume, autoRename, callback);
		handler.start();
		return handler;
	}
}
