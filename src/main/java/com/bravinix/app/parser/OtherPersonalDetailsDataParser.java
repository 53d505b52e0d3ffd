/*
 * Reads a user's detailed profile from the raw reply text, one OtherPersonalDetailsDataType per
 * object in "data".
 */
package com.bravinix.app.parser;

import com.bravinix.app.types.OtherPersonalDetailsDataType;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户详细资料（UserXx接口）的解析类
 * {"code":1,"data":[{"hometown":..,"klass":..,"college":..,"grade":..,"label":..,"type":..,"qq":..}]}
 * 原始数据不是JSON时（如IEasy返回的"noEffect"），code为-1，列表为空。
 */
public class OtherPersonalDetailsDataParser extends RawJsonParser {

	public OtherPersonalDetailsDataParser(String raw) {
		super(raw);
	}

	public List<OtherPersonalDetailsDataType> praserList() {
		List<OtherPersonalDetailsDataType> list = new ArrayList<OtherPersonalDetailsDataType>();
		for (JSONObject item : items()) {
			// Values are passed by position in the order hometown, klass, college, grade, label,
			// type, qq, so this order must match the constructor's parameters; each value is ""
			// when its key is missing.
			list.add(new OtherPersonalDetailsDataType(str(item, "hometown"),
					str(item, "klass"), str(item, "college"), str(item, "grade"),
					str(item, "label"), str(item, "type"), str(item, "qq")));
		}
		return list;
	}
}
