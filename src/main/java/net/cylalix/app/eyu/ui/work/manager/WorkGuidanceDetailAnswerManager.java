/*
 * Sends one guidance answer as a JSON body and turns the reply text into a WorkResponse through
 * parse.
 */
package net.cylalix.app.eyu.ui.work.manager;

import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.ui.work.bean.WorkResponse;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a student's answer to a homework guidance.
 */
public class WorkGuidanceDetailAnswerManager extends AbstractWebLoadManager<WorkResponse> {

    @Override
    protected WorkResponse parse(String body) throws JSONException {
        // A body that is not a JSON object throws JSONException out of parse; a missing result or
        // data key becomes "".
        JSONObject obj = new JSONObject(body);
        return new WorkResponse(obj.optString("result"), obj.optString("data"));
    }

    public void addAnswer(String pid, String userId, String userName, String content, JSONArray resources) {
        JSONObject json = new JSONObject();
        try {
            json.put("pid", pid);
            json.put("userId", userId);
            json.put("userName", userName);
            json.put("content", content);
            json.put("resources", resources);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        startLoad(HttpActions.POST_HOMEWORK_GUIDANCE_ADD_ANSWER, json);
    }
}
