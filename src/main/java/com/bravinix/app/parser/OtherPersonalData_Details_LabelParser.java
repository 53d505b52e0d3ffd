/*
 * Reads interest labels from the raw reply text, one OtherPersonalData_Detail_LabelType per object
 * in "data".
 */
package com.bravinix.app.parser;

import com.bravinix.app.types.OtherPersonalData_Detail_LabelType;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 兴趣标签列表（GetLabel接口）的解析类
 * {"code":1,"data":[{"interestid":"1","interestName":"篮球"}]}
 * 原始数据不是JSON时（如IEasy返回的"noEffect"），code为-1，列表为空。
 */
public class OtherPersonalData_Details_LabelParser extends RawJsonParser {

	public OtherPersonalData_Details_LabelParser(String raw) {
		super(raw);
	}

	public List<OtherPersonalData_Detail_LabelType> praserList() {
		List<OtherPersonalData_Detail_LabelType> list = new ArrayList<OtherPersonalData_Detail_LabelType>();
		// items() skips entries in data that are not objects, so the list can be shorter than the
		// array.
		for (JSONObject item : items()) {
			OtherPersonalData_Detail_LabelType type = new OtherPersonalData_Detail_LabelType();
			// A numeric id in the reply, such as 1, comes out as the string "1" through str.
			type.interestid = str(item, "interestid");
			type.interestName = str(item, "interestName");
			list.add(type);
		}
		return list;
	}
}
