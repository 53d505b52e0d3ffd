/*
 * Reads a user's basic profile from the raw reply text. The RawJsonParser constructor parses the
 * text, and praserList turns each object in "data" into an OtherPersonalDataType.
 */
package com.bravinix.app.parser;

import com.bravinix.app.types.OtherPersonalDataType;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户基本资料（UserMessage接口）的解析类
 * {"code":1,"data":[{"truename":..,"nickName":..,"sex":"1|2","usernumber":..,"label":..,"phone":..,
 * "school":..,"college":..,"klass":..,"selfhood":..,"avatar":..}]}
 * 原始数据不是JSON时（如IEasy返回的"noEffect"），code为-1，列表为空。
 */
public class OtherPersonalDataParser extends RawJsonParser {

	public OtherPersonalDataParser(String raw) {
		super(raw);
	}

	public List<OtherPersonalDataType> praserList() {
		List<OtherPersonalDataType> list = new ArrayList<OtherPersonalDataType>();
		// items() is empty when parsing failed, so a bad reply yields an empty list rather than
		// null.
		for (JSONObject item : items()) {
			OtherPersonalDataType type = new OtherPersonalDataType();
			// str turns a missing or null key into "", so every field of the result is non-null.
			type.truename = str(item, "truename");
			type.nickName = str(item, "nickName");
			type.sex = str(item, "sex");
			type.usernumber = str(item, "usernumber");
			type.label = str(item, "label");
			type.phone = str(item, "phone");
			type.school = str(item, "school");
			type.college = str(item, "college");
			type.klass = str(item, "klass");
			type.selfhood = str(item, "selfhood");
			type.avatar = str(item, "avatar");
			list.add(type);
		}
		return list;
	}
}
