package com.bravinix.app.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户头像接口返回结果的解析类
 * {"code":1,"avatar":"/webapp/images/user/..."}
 * 原始数据不是JSON时（如IEasy返回的"noEffect"），code为-1，头像为null。
 */
public class OtherPersonalData_UserHeadParser {
	private int code = -1;
	private String avatar;

	public OtherPersonalData_UserHeadParser(String raw) {
		try {
			JSONObject json = new JSONObject(raw);
			code = json.getInt("code");
			if (json.has("avatar") && !json.isNull("avatar")) {
				avatar = json.getString("avatar");
			}
		} catch (JSONException e) {
			code = -1;
		} catch (NullPointerException e) {
			code = -1;
		}
	}

	public int getCode() {
		return code;
	}

	public String getAvatar() {
		return avatar;
	}
}
