/*
 * Takes the avatar path out of the raw reply text.
 */
package com.bravinix.app.parser;

/**
 * 用户头像接口返回结果的解析类
 * {"code":1,"avatar":"/webapp/images/user/..."}
 * 原始数据不是JSON时（如IEasy返回的"noEffect"），code为-1，头像为null。
 */
public class OtherPersonalData_UserHeadParser extends RawJsonParser {
	private String avatar;

	public OtherPersonalData_UserHeadParser(String raw) {
		super(raw);
		// avatar stays null when parsing failed or when the key is absent or JSON null.
		if (json != null && !json.isNull("avatar")) {
			avatar = json.optString("avatar");
		}
	}

	public String getAvatar() {
		return avatar;
	}
}
