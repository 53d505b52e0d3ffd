package com.bravinix.app.parser;

import com.bravinix.app.types.OtherPersonalDetailsDataType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户详细资料（UserXx接口）的解析类
 * {"code":1,"data":[{"hometown":..,"klass":..,"college":..,"grade":..,"label":..,"type":..,"qq":..}]}
 * 原始数据不是JSON时（如IEasy返回的"noEffect"），code为-1，列表为空。
 */
public class OtherPersonalDetailsDataParser {
	private int code = -1;
	private JSONArray data;

	public OtherPersonalDetailsDataParser(String raw) {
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

	public List<OtherPersonalDetailsDataType> praserList() {
		List<OtherPersonalDetailsDataType> list = new ArrayList<OtherPersonalDetailsDataType>();
		if (data == null) {
			return list;
		}
		for (int i = 0; i < data.length(); i++) {
			JSONObject item = data.optJSONObject(i);
			if (item == null) {
				continue;
			}
			list.add(new OtherPersonalDetailsDataType(str(item, "hometown"),
					str(item, "klass"), str(item, "college"), str(item, "grade"),
					str(item, "label"), str(item, "type"), str(item, "qq")));
		}
		return list;
	}

	private static String str(JSONObject json, String key) {
		return json.isNull(key) ? "" : json.optString(key, "");
	}
}
