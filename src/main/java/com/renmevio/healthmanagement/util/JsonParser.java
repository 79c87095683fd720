package com.renmevio.healthmanagement.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the JSON results of the iFlytek recogniser.
 */
public class JsonParser {

    /**
     * Joins the words of a dictation result {"ws":[{"cw":[{"w":..}, ..]}, ..]}, taking the first
     * candidate of each word. A result that does not parse gives what was read before the fault.
     */
    public static String parseIatResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
                text.append(candidates.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return text.toString();
    }

    /**
     * Returns trans_result.key ("src" or "dst") of a translation result, or "" when absent.
     */
    public static String parseTransResult(String json, String key) {
        try {
            JSONObject trans = new JSONObject(json).optJSONObject("trans_result");
            return trans == null ? "" : trans.optString(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
}
