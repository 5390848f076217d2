/*
 * Lenient JSON parsing that reports bad input as null instead of an exception.
 */
package net.cylalix.app.eyu.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

    /**
     * The JSON object in the text, or null when the text is not one.
     */
    public static JSONObject stringToJsonObject(String text) {
        if (text == null) {
            return null;
        }
        try {
            // A JSON array or plain text throws JSONException here, so "[1]" gives null.
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
