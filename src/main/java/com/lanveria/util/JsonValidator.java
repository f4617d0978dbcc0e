package com.lanveria.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Tells Lua whether a string is one whole JSON object or array: 1 yes, 0 no.
 */
public class JsonValidator {

	private static final JsonValidator INSTANCE = new JsonValidator();

	public static JsonValidator instance() {
		return INSTANCE;
	}

	public int validate(String json) {
		// null counts as not JSON.
		if (json == null) {
			return 0;
		}
		try {
			JSONTokener tokener = new JSONTokener(json);
			// A bare value such as "1" or "\"a\"" parses here but still yields 0.
			Object value = tokener.nextValue();
			// nothing but white space may follow the value
			return (value instanceof JSONObject || value instanceof JSONArray) && tokener.nextClean() == 0 ? 1 : 0;
		} catch (JSONException e) {
			// Malformed text and empty input both end up here.
			return 0;
		}
	}
}
