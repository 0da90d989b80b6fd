/*
 * Sends a homework reminder from the logged-in user to one recipient as a GET form request.
 * sendRemind takes the sender's id, user type and name from the user stored under "eyu.user" and
 * adds fixed type, relation and push values. It also reads the platform codes from EyuPreference.
 * paserJSON returns the reply's "status" value.
 */
package net.cylalix.app.eyu.ui.work.manager;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeWorkSendRemindManager extends AbstractWebLoadManager<String> {
    public void sendRemind(String toid,String msg) {

        // A missing stored user makes the getters below throw NullPointerException before any
        // request is made.
        final JyUser netLoginUser = (JyUser) EyuApplication.I
                .readObject("eyu.user");
        String fromid = netLoginUser.getPersonid();
        String usertype = netLoginUser.getUsertype();
        String fromrealname = netLoginUser.getName();

        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("fromid", fromid);
        ajaxParams.put("toid", toid);
        ajaxParams.put("usertype", usertype);
        ajaxParams.put("msg", msg);
        ajaxParams.put("type", String.valueOf(91));
        ajaxParams.put("relation", "1");
        ajaxParams.put("push", "1");
        ajaxParams.put("fromrealname", fromrealname);

        // Both codes are stored per account, keyed by the account name plus a suffix, so each
        // account reads its own values. An account with nothing stored sends empty strings.
        ajaxParams.put("platformcode", EyuPreference.I().getString(EyuPreference.I().getAccount()+"_platformCode", ""));
        ajaxParams.put("loginPlatformCode", EyuPreference.I().getString(EyuPreference.I().getAccount()+"_loginPlatformCode", ""));

        startFormLoadGet(HttpActions.SEND_REMIND_HOMEWORK, ajaxParams);
    }

    /**
     * Gives an empty string when the reply is not JSON or has no "status" key.
     */
    @Override
    protected String paserJSON(String data) {
        String resultCode = "";
        try {
            JSONObject json = new JSONObject(data);
            resultCode = json.getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultCode;
    }
}
