/*
 * Passes the answer's body through unchanged as a String; both start methods call startLoad the
 * same way and differ only in name.
 */
package net.cylalix.app.eyu.manager;

import org.json.JSONObject;

/**
 * Hands the answer's body on as it came.
 */
public class BaseWebLoadManager extends AbstractWebLoadManager<String> {

    @Override
    protected String parse(String body) {
        return body;
    }

    public void startWorkJSONObjectLoad(String url, JSONObject json) {
        startLoad(url, json);
    }

    public void startJsonLoad(String url, JSONObject json) {
        startLoad(url, json);
    }
}
