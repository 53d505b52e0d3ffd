/*
 * Contract for turning a JSON object into one T and a JSON array into a list of T.
 */
package com.bravinix.app.utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface Parser<T> {
	  T parse(JSONObject json) throws JSONException;
	  List<T> parse(JSONArray array) throws JSONException;
}
