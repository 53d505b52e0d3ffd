/*
 * Stand-in for xUtils 2.x com.lidroid.xutils.http.ResponseInfo: the result of a finished HTTP call
 * (for a download, the written file) with its status code.
 */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

	public final T result;
	public final int statusCode;

	public ResponseInfo(T result, int statusCode) {
		this.result = result;
		this.statusCode = statusCode;
	}
}
