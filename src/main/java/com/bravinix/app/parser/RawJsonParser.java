/*
 * Base for parsers built from raw reply text. The constructor parses the JSON and reads code, and
 * subclasses read further keys through items() and str, neither of which returns null.
 */
package com.bravinix.app.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 旧式“(String raw)”解析类的基类：读取原始JSON {"code":1, ...}。
 * 原始数据不是JSON或没有code时（如IEasy返回的"noEffect"），code为-1，json为null。
 */
public class RawJsonParser {
	protected int code = -1;
	/** 原始数据的JSON；原始数据不是JSON或没有code时为null */
	protected JSONObject json;

	public RawJsonParser(String raw) {
		try {
			JSONObject parsed = new JSONObject(raw);
			code = parsed.getInt("code");
			// json is stored only after getInt succeeds, so text without an int code leaves json
			// null and code -1.
			json = parsed;
		} catch (JSONException e) {
			code = -1;
		} catch (NullPointerException e) {
			code = -1;
		}
	}

	public int getCode() {
		return code;
	}

	/**
	 * @return "data"数组中的对象（跳过不是对象的项）；没有"data"时为空列表
	 */
	protected List<JSONObject> items() {
		List<JSONObject> items = new ArrayList<JSONObject>();
		JSONArray data = json == null ? null : json.optJSONArray("data");
		for (int i = 0; data != null && i < data.length(); i++) {
			JSONObject item = data.optJSONObject(i);
			if (item != null) {
				items.add(item);
			}
		}
		return items;
	}

	/**
	 * @return 键的字符串值；没有或为null时为""
	 */
	protected static String str(JSONObject json, String key) {
		// isNull is true for a missing key or JSON null, giving "". Other values become text, so
		// 12 gives "12".
		return json.isNull(key) ? "" : json.optString(key, "");
	}
}
