/*
 * Pulls the resourceId out of the JSON text of an upload result.
 */
package net.cylalix.app.eyu.ui.work;

import net.cylalix.app.eyu.utils.JSONUtils;

import org.json.JSONObject;

public class WorkUtil {

    /**
     * The resourceId of an upload result, or "" when it has none.
     */
    public static String getResourceId(String uploadResult) {
        JSONObject obj = JSONUtils.stringToJsonObject(uploadResult);
        // optString also gives "" for an absent key, so unparseable text and a reply without
        // resourceId look the same.
        return obj == null ? "" : obj.optString("resourceId");
    }
}
