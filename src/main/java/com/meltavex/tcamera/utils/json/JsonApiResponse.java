package com.meltavex.tcamera.utils.json;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A JSON object answer, or an object inside one.
 */
public class JsonApiResponse extends ApiResponse {

	private final JSONObject json;

	public JsonApiResponse(JSONObject json) {
		this.json = json;
	}

	public boolean has(String key) {
		return json.has(key);
	}

	/** The number under key, 0 when absent. */
	public long getNum(String key) {
		return json.optLong(key);
	}

	/** The text under key, null when absent. */
	public String getString(String key) {
		return json.isNull(key) ? null : json.optString(key);
	}

	public JsonArray getJsonArray(String key) {
		JSONArray array = json.optJSONArray(key);
		return array == null ? null : new JsonArray(array);
	}

	public JsonApiResponse getJsonObject(String key) {
		JSONObject object = json.optJSONObject(key);
		return object == null ? null : new JsonApiResponse(object);
	}

	public String toJsonString() {
		return json.toString();
	}
}
