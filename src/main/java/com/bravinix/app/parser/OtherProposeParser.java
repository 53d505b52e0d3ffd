/*
 * Reads the info text of the feedback reply, and falls back to the raw text when the reply is not
 * JSON with a code.
 */
package com.bravinix.app.parser;

/**
 * 意见反馈返回结果的解析类
 * {"code":1,"info":"success"}
 * 原始数据不是JSON时（如IEasy返回的"noEffect"），code为-1，info为原始数据（不为null）。
 */
public class OtherProposeParser extends RawJsonParser {
	private String info;

	public OtherProposeParser(String raw) {
		super(raw);
		if (json != null) {
			info = str(json, "info");
		} else {
			info = raw == null ? "" : raw;
		}
	}

	public String getInfo() {
		return info;
	}
}
