/*
 * Converts between model objects and org.json JSONObjects by way of Gson, with JSON text as the
 * bridge in both directions.
 */
package com.cisco.sereno.Utils;

import android.util.Log;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHandler {

    public static <T> T convertJSONObjectToObject(Class<T> obj, JSONObject jsonObject) {
        Gson gson = new Gson();
        return gson.fromJson(jsonObject.toString(), obj);
    }

    public static <T> JSONObject convertObjectToJSONObject(T t) {
        // Serialize with Gson first, then parse the string into a JSONObject
        Gson gson = new Gson();
        String rpdStr = gson.toJson(t);
        JSONObject input = null;
        try {
            // Fails, leaving null as the result, when Gson's output is not an object; e.g. a List
            // serializes to "[...]".
            input = new JSONObject(rpdStr);
        } catch (JSONException e) {
            Log.e("JSONObject Error", e.toString());
        }
        return input;
    }

    public static <T> T convertJSONStringToObject(Class<T> t, String json) {
        JSONObject jsonObject;
        try {
            // "\v" strips vertical whitespace such as line breaks, even inside string values; a
            // null json throws NullPointerException because only JSONException is caught.
            jsonObject = new JSONObject(json.replaceAll("\\v", ""));
            return convertJSONObjectToObject(t, jsonObject);
        } catch (JSONException e) {
            Log.d("None JSONObject", e.toString());
        }
        return null;
    }
}
