/*
 * Parses a JSON response into a map from each data entry's tag to its lang_text. Only code 0
 * yields entries, and a missing code counts as -1. A later duplicate tag overwrites the earlier
 * one.
 */
package com.lanveria.customer.service.complain;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplyParser {
    public static Map<String, String> parseReplies(String responseJson) {
        Map<String, String> replayMap = new HashMap<String, String>();
        try {
            JSONObject jsonObject = new JSONObject(responseJson);
            int code = jsonObject.optInt("code", -1);
            if (code == 0) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject replay = jsonArray.getJSONObject(index);
                    String tag = replay.getString("tag");
                    String reply = replay.getString("lang_text");
                    replayMap.put(tag, reply);
                }
            }
        } catch (JSONException e1) {
            // On a JSON error, the entries read so far are kept and a map, possibly empty, is
            // still returned.
            e1.printStackTrace();
        }
        return replayMap;
    }
}
