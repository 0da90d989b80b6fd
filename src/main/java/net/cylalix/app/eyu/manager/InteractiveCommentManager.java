/*
 * Posts comment actions to the interactive service as JSON bodies and reads the reply into an
 * InteractiveResponseBean. sendAddComment and sendAddReply both post to INTERACTIVE_SEND_COMMENT
 * and differ only in the "type" field and the reply-target fields. sendDeleteComment posts to a
 * separate action. If building a body throws JSONException, the trace is printed and no request is
 * started.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;
import android.util.Log;

import net.cylalix.app.eyu.entity.InteractiveResponseBean;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

public class InteractiveCommentManager extends
        AbstractWebLoadManager<InteractiveResponseBean> {

    public void sendAddComment(String userId, String businessId, String businessSubId,
            String businessSubType, String content, String commentUserAccount,
            String commentUserName) {
        try {
            JSONObject bodyJSON = new JSONObject();
            bodyJSON.put("userId", userId);
            bodyJSON.put("businessId", businessId);
            bodyJSON.put("businessType", "6");
            bodyJSON.put("businessSubId", businessSubId);
            bodyJSON.put("businessSubType", businessSubType);
            bodyJSON.put("content", content);
            bodyJSON.put("account", commentUserAccount);
            bodyJSON.put("realName", commentUserName);
            // "type" "1" marks a top-level comment. sendAddReply posts to the same action with
            // "2".
            bodyJSON.put("type", "1");
            startWorkJSONObjectLoad(HttpActions.INTERACTIVE_SEND_COMMENT, bodyJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every reply-target field is optional. parentId, replyedUserId, replyedRealName,
     * replyedCommentId and the two platform codes are each put only when non-empty. For example, a
     * reply with only commentId set sends parentId and none of the replyed fields. Note that
     * replyedUserName goes out under the key replyedRealName.
     */
    public void sendAddReply(String userId, String businessId, String businessSubId,
            String businessSubType, String content, String commentUserAccount,
            String commentUserName, String commentId, String replyedUserId, String replyedUserName,
            String replyedCommentId, String replyedPlatformCode, String replyedLoginPlatformCode) {
        try {
            JSONObject bodyJSON = new JSONObject();
            bodyJSON.put("userId", userId);
            bodyJSON.put("businessId", businessId);
            bodyJSON.put("businessType", "6");
            bodyJSON.put("businessSubId", businessSubId);
            bodyJSON.put("businessSubType", businessSubType);
            bodyJSON.put("content", content);
            bodyJSON.put("account", commentUserAccount);
            bodyJSON.put("realName", commentUserName);
            bodyJSON.put("type", "2");
            if (!TextUtils.isEmpty(commentId)) {
                bodyJSON.put("parentId", commentId);
            }
            if (!TextUtils.isEmpty(replyedUserId)) {
                bodyJSON.put("replyedUserId", replyedUserId);
            }
            if (!TextUtils.isEmpty(replyedUserName)) {
                bodyJSON.put("replyedRealName", replyedUserName);
            }
            if (!TextUtils.isEmpty(replyedCommentId)) {
                bodyJSON.put("replyedCommentId", replyedCommentId);
            }
            if (!TextUtils.isEmpty(replyedPlatformCode))
                bodyJSON.put("replyedPlatformCode", replyedPlatformCode);
            if (!TextUtils.isEmpty(replyedLoginPlatformCode))
                bodyJSON.put("replyedLoginPlatformCode", replyedLoginPlatformCode);
            startWorkJSONObjectLoad(HttpActions.INTERACTIVE_SEND_COMMENT, bodyJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendDeleteComment(String commentid) {
        try {
            JSONObject bodyJSON = new JSONObject();
            // A delete carries only the comment id, with no user or business fields.
            bodyJSON.put("id", commentid);
            startWorkJSONObjectLoad(HttpActions.INTERACTIVE_DELETE_COMMENT, bodyJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected InteractiveResponseBean paserJSON(String string) {
        Log.e("devtag", "InteractiveCommentManager, string = " + string);
        InteractiveResponseBean object = null;
        // Null or empty text gives null. Malformed JSON still returns a bean, because new
        // JSONObject throws before any setter runs, so the bean comes back with nothing set. Valid
        // text such as {"result":"x"} gives result "x", desc "" and data null.
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        object = new InteractiveResponseBean();
        try {
            JSONObject json = new JSONObject(string);
            object.setData(json.optJSONObject("data"));
            object.setDesc(json.optString("desc"));
            object.setResult(json.optString("result"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

}
