/*
 * Reads column entries (title, content, picture URL) from the raw reply. It returns null for any
 * failure, so callers can tell a failure apart from an empty column.
 */
package com.bravinix.app.parser;

import com.bravinix.app.types.ThankType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 栏目内容（致谢、关于本应用）的解析类
 * {"code":1,"data":[{"title":..,"content":..,"picUrl":..}]}
 */
public class OtherThankParser extends RawJsonParser {

	public OtherThankParser(String raw) {
		super(raw);
	}

	/**
	 * @return 栏目内容列表；没有内容时为空列表，出错（如IEasy返回"noEffect"或code不为1）时为null
	 */
	public List<ThankType> praserList() {
		if (code != 1) {
			return null;
		}
		List<ThankType> list = new ArrayList<ThankType>();
		// json is non-null here: code is 1 only after the constructor has parsed the text and
		// stored json.
		JSONArray data = json.optJSONArray("data");
		try {
			for (int i = 0; data != null && i < data.length(); i++) {
				JSONObject item = data.getJSONObject(i);
				list.add(new ThankType(str(item, "title"), str(item, "content"), str(item, "picUrl")));
			}
		} catch (JSONException e) {
			return null;
		}
		return list;
	}
}
