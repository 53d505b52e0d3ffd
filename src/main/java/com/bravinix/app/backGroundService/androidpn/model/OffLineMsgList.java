package com.bravinix.app.backGroundService.androidpn.model;

import com.bravinix.app.parser.SuperParser;

import java.util.List;

/**
 * Reply of msg/List.html: one page of messages not yet marked as received.
 */
public class OffLineMsgList extends SuperParser {
	private List<Msg> msg;

	public OffLineMsgList() {
	}

	public List<Msg> getMsg() {
		return msg;
	}

	public void setMsg(List<Msg> msg) {
		this.msg = msg;
	}

	@Override
	public String toString() {
		return "OffLineMsgList{code=" + code + ", info=" + info + ", msg=" + msg + "}";
	}
}
