package com.bravinix.app.parser;

import com.bravinix.app.types.OtherPersonalDataType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户基本资料（UserMessage接口）的解析类
 * {"code":1,"data":[{"truename":..,"nickName":..,"sex":"1|2","usernumber":..,"label":..,"phone":..,
 * "school":..,"college":..,"klass":..,"selfhood":..,"avatar":..}]}
 * 原始数据不是JSON时（如IEasy返回的"noEffect"），code为-1，列表为空。
 */
public class OtherPersonalDataParser {
	private int code = -1;
	private JSONArray data;

	public OtherPersonalDataParser(String raw) {
		try {
			JSONObject json = new JSONObject(raw);
			code = json.getInt("code");
			data = json.optJSONArray("data");
		} catch (JSONException e) {
			code = -1;
		} catch (NullPointerException e) {
			code = -1;
		}
	}

	public int getCode() {
		return code;
	}

	public List<OtherPersonalDataType> praserList() {
		List<OtherPersonalDataType> list = new ArrayList<OtherPersonalDataType>();
		if (data == null) {
			return list;
		}
		for (int i = 0; i < data.length(); i++) {
			JSONObject item = data.optJSONObject(i);
			if (item == null) {
				continue;
			}
			OtherPersonalDataType type = new OtherPersonalDataType();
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

	private static String str(JSONObject json, String key) {
		return json.isNull(key) ? "" : json.optString(key, "");
	}
}
