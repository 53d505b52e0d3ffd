/*
 * Carries only a message up to IEasyException and adds no state of its own.
 */
package com.bravinix.app.error;

public class IEasyCredentialsException extends IEasyException {

	private static final long serialVersionUID = 1L;

	public IEasyCredentialsException(String message) {
		super(message);
	}

}
