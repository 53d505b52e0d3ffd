package com.bravinix.app.parser;

import com.bravinix.app.types.OtherPersonalData_Detail_LabelType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 兴趣标签列表（GetLabel接口）的解析类
 * {"code":1,"data":[{"interestid":"1","interestName":"篮球"}]}
 * 原始数据不是JSON时（如IEasy返回的"noEffect"），code为-1，列表为空。
 */
public class OtherPersonalData_Details_LabelParser {
	private int code = -1;
	private JSONArray data;

	public OtherPersonalData_Details_LabelParser(String raw) {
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

	public List<OtherPersonalData_Detail_LabelType> praserList() {
		List<OtherPersonalData_Detail_LabelType> list = new ArrayList<OtherPersonalData_Detail_LabelType>();
		if (data == null) {
			return list;
		}
		for (int i = 0; i < data.length(); i++) {
			JSONObject item = data.optJSONObject(i);
			if (item == null) {
				continue;
			}
			OtherPersonalData_Detail_LabelType type = new OtherPersonalData_Detail_LabelType();
			type.interestid = item.isNull("interestid") ? "" : item.optString("interestid", "");
			type.interestName = item.isNull("interestName") ? "" : item.optString("interestName", "");
			list.add(type);
		}
		return list;
	}
}
