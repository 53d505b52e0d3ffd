/*
 * Passes its message straight to IEasyException and adds no fields of its own.
 */
package com.bravinix.app.error;

public class IEasyParseException extends IEasyException {

	private static final long serialVersionUID = 1L;

	public IEasyParseException(String message) {
		super(message);
	}

}
