package com.bravinix.app.error;

/**
 * Failure of a call to the campus data interfaces; the message says what went wrong.
 */
public class IEasyException extends Exception {

	private static final long serialVersionUID = 1L;

	public IEasyException(String message) {
		super(message);
	}
}
