/*
 * Stand-in for xUtils 2.x com.lidroid.xutils.exception.HttpException: a failed HTTP call, with the
 * HTTP status as its exception code (0 when no status was received).
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	private int exceptionCode;

	public HttpException(Throwable cause) {
		super(cause);
	}

	public HttpException(int exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
