/*
 * Tells the server a user has confirmed the notification for one homework, sending the user id and
 * homework id to HOMEWORK_NOTIFICATION_CONFIRM. The reply is not parsed; paserJSON returns the raw
 * text, or null when it is null or empty.
 */
package net.cylalix.app.eyu.ui.work.manager;

import android.text.TextUtils;

import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeWorkNotificationConfirmManager extends AbstractWebLoadManager<String> {
    public void send(String userId, String hwId) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("userId", userId);
            obj.put("hwId", hwId);
            startWorkJSONObjectLoad(HttpActions.HOMEWORK_NOTIFICATION_CONFIRM, obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String paserJSON(String result) {
        return TextUtils.isEmpty(result) ? null : result;
    }
}
