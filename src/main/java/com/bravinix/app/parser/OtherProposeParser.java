package com.bravinix.app.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈返回结果的解析类
 * {"code":1,"info":"success"}
 * 原始数据不是JSON时（如IEasy返回的"noEffect"），code为-1，info为原始数据（不为null）。
 */
public class OtherProposeParser {
	private int code = -1;
	private String info = "";

	public OtherProposeParser(String raw) {
		try {
			JSONObject json = new JSONObject(raw);
			code = json.getInt("code");
			info = json.isNull("info") ? "" : json.optString("info", "");
		} catch (JSONException e) {
			code = -1;
			info = raw == null ? "" : raw;
		} catch (NullPointerException e) {
			code = -1;
			info = "";
		}
	}

	public int getCode() {
		return code;
	}

	public String getInfo() {
		return info;
	}
}
