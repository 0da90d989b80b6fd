/*
 * Adds or removes a praise on a business item and reads the reply's desc and result into an
 * InteractiveResponseBean. Both send methods build the same body, with type "6" plus the user and
 * business fields. They differ only in the action they post to.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;
import android.util.Log;

import net.cylalix.app.eyu.entity.InteractiveResponseBean;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

public class InteractivePraiseManager extends
        AbstractWebLoadManager<InteractiveResponseBean> {
    
    public void sendAddPraise(String userId, String businessId, String userName, String businessSubId, String businessSubType) {
        try {
            JSONObject bodyJSON = new JSONObject();
            bodyJSON.put("userId", userId);
            bodyJSON.put("businessId", businessId);
            bodyJSON.put("type", "6");
            bodyJSON.put("userName", userName);
            bodyJSON.put("businessSubId", businessSubId);
            bodyJSON.put("businessSubType", businessSubType);
            startWorkJSONObjectLoad(HttpActions.INTERACTIVE_ADD_PRAISE, bodyJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendDeletePraise(String userId, String businessId, String userName, String businessSubId, String businessSubType) {
        try {
            JSONObject bodyJSON = new JSONObject();
            bodyJSON.put("userId", userId);
            bodyJSON.put("businessId", businessId);
            bodyJSON.put("type", "6");
            bodyJSON.put("userName", userName);
            bodyJSON.put("businessSubId", businessSubId);
            bodyJSON.put("businessSubType", businessSubType);
            startWorkJSONObjectLoad(HttpActions.INTERACTIVE_DELETE_PRAISE, bodyJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected InteractiveResponseBean paserJSON(String string) {
        Log.e("devtag", "InteractivePraiseManager, string = " + string);
        // Null or empty text gives null. Unlike InteractiveCommentManager, data is not read.
        // Malformed JSON also yields null, because the catch resets object to null. Valid JSON
        // without the keys gives desc and result as "", from optString.
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        InteractiveResponseBean object = null;
        try {
            object = new InteractiveResponseBean();
            JSONObject json = new JSONObject(string);
            object.setDesc(json.optString("desc"));
            object.setResult(json.optString("result"));
        } catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }
        return object;
    }

}
