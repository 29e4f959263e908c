package com.meltavex.tcamera.utils.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads an answer's text.
 */
public class JsonParser {

	/** A JsonApiResponse for a JSON object, null for anything else. */
	public static ApiResponse parse(String text) {
		try {
			return new JsonApiResponse(new JSONObject(text));
		} catch (JSONException e) {
			return null;
		}
	}
}
