package com.bravinix.app.backGroundService.androidpn.model;

import com.bravinix.app.parser.SuperParser;

/**
 * Reply of user/Online.html. conn is the server's view of the push link; 2 means it is not
 * connected, so the client connects again.
 */
public class UserStatus extends SuperParser {
	private int conn;

	public UserStatus() {
	}

	public int getConn() {
		return conn;
	}

	public void setConn(int conn) {
		this.conn = conn;
	}

	@Override
	public String toString() {
		return "UserStatus{code=" + code + ", info=" + info + ", conn=" + conn + "}";
	}
}
