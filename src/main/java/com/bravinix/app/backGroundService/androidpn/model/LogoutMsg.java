package com.bravinix.app.backGroundService.androidpn.model;

/**
 * Content of a logout message (type 9): the serial number of the device that is to log out.
 */
public class LogoutMsg {
	private String device;

	public LogoutMsg() {
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}
}
