package com.lanveria.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Map;

/**
 * Builds the JSON object text that Java hands to Lua and to the SDK, keeping the map's key order.
 */
public class JsonUtil {
	private final JSONObject json = new JSONObject();

	public JsonUtil() {
	}

	public JsonUtil(Map<String, ?> map) {
		// A null map leaves the object empty, so toString gives "{}".
		if (map == null) return;
		for (Map.Entry<String, ?> e : map.entrySet()) {
			try {
				// An entry that fails, such as a NaN number, is logged and skipped; the other
				// entries still go in.
				put(e.getKey(), e.getValue());
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
	}

	/** Numbers, booleans, strings and JSON values stay as they are; anything else goes as its text. */
	public void put(String key, Object value) throws JSONException {
		if (value == null || value instanceof Number || value instanceof Boolean || value instanceof String
				|| value instanceof JSONObject || value instanceof JSONArray) {
			// null becomes JSON null, because putting a plain null would remove the key instead.
			json.put(key, value == null ? JSONObject.NULL : value);
		} else if (value instanceof Collection) {
			// Collections become arrays. JSONArray wraps their elements, not this put.
			json.put(key, new JSONArray((Collection<?>) value));
		} else {
			// Maps and arrays end up as their toString text, not as nested JSON.
			json.put(key, String.valueOf(value));
		}
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
