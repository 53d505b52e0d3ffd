package com.bravinix.app.utils;

import java.security.acl.Group;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface Parser<T> {
	  T parse(JSONObject json) throws JSONException;
	  Group parse(JSONArray array) throws JSONException;
}
