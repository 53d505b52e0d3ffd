package com.bravinix.app.backGroundService.androidpn.model;

import com.bravinix.app.parser.SuperParser;

/**
 * Reply of msg/Chat.html and msg/Mark.html. For a sent message it carries the id the server gave
 * it and its creation time ("yyyy-MM-dd HH:mm:ss").
 */
public class ResponseMsg extends SuperParser {
	private String id;
	private String gmtCreated;

	public ResponseMsg() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGmtCreated() {
		return gmtCreated;
	}

	public void setGmtCreated(String gmtCreated) {
		this.gmtCreated = gmtCreated;
	}
}
