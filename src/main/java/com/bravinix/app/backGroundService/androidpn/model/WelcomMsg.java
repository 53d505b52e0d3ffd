package com.bravinix.app.backGroundService.androidpn.model;

import com.bravinix.app.parser.SuperParser;

/**
 * Reply of msg/WelcomeMsg.html: the welcome message shown to a new user.
 */
public class WelcomMsg extends SuperParser {
	private Msg msg;

	public WelcomMsg() {
	}

	public Msg getMsg() {
		return msg;
	}

	public void setMsg(Msg msg) {
		this.msg = msg;
	}
}
