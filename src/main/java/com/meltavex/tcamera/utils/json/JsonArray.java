package com.meltavex.tcamera.utils.json;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A JSON array in an answer; its objects come out as JsonApiResponse.
 */
public class JsonArray {

	private final JSONArray array;

	public JsonArray(JSONArray array) {
		this.array = array;
	}

	public int size() {
		return array.length();
	}

	public Object get(int index) {
		Object value = array.opt(index);
		if (value instanceof JSONObject) {
			return new JsonApiResponse((JSONObject) value);
		}
		return value;
	}
}
