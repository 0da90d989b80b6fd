/*
 * Asks the interactive service for praise information about a business item on behalf of a user.
 * It sends a JSON body with type "6" and returns the raw reply text as the result.
 */
package net.cylalix.app.eyu.manager;

import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

public class InteractivePraiseInfoManager extends
        AbstractWebLoadManager<String> {

    public void getInfo(String userId, String userName, String businessId) {
        try {
            JSONObject bodyJSON = new JSONObject();
            bodyJSON.put("userId", userId);
            bodyJSON.put("userName", userName);
            bodyJSON.put("businessId", businessId);
            bodyJSON.put("type", "6");
            startWorkJSONObjectLoad(HttpActions.INTERACTIVE_PRAISE_INFO, bodyJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String paserJSON(String string) {
        return string;
    }

}
