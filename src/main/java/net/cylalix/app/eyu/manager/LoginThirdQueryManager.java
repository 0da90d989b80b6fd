/*
 * Looks up which third-party accounts are bound to a person and parses the reply into a
 * LoginThirdAccBindBean. sendQuery sends the platform code and person id through startJsonLoad.
 * paserJSON always returns a bean and never returns null.
 */
package net.cylalix.app.eyu.manager;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.entity.LoginThirdAccBindBean;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginThirdQueryManager extends
        AbstractWebLoadManager<LoginThirdAccBindBean> {

    public void sendQuery(String loginPlatformCode, String id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("loginPlatformCode", loginPlatformCode);
        params.put("personid", id);
        startJsonLoad(HttpActions.LOGIN_THIRD_QUERY, params);
    }

    @Override
    protected LoginThirdAccBindBean paserJSON(String string) {
        Log.i("devtag", "LoginThirdQueryManager, string = " + string);
        LoginThirdAccBindBean result = new LoginThirdAccBindBean();
        // A null reply, or malformed JSON, gives a bean with nothing set. In the malformed case
        // the JSONObject constructor throws before setResult runs.
        if (string != null) {
            try {
                JSONObject json = new JSONObject(string.toString());
                String resCode = json.optString("result");
                result.setResult(resCode);
                // Only result code "000000" fills in the details from "data". Any other code
                // leaves just the result set: for example, {"result":"1"} gives result "1" and
                // empty details. resCode cannot be null, because optString returns "" for a
                // missing key.
                if (resCode.equals("000000")) {
                    JSONObject data = json.optJSONObject("data");
                    result.setId(data.optString("id"));
                    result.setPlatformCode(data.optString("platformCode"));
                    result.setCreateTime(data.optString("createTime"));
                    result.setUpdateTime(data.optString("updateTime"));
                    result.setAccount(data.optString("account"));
                    result.setPersonId(data.optString("personId"));
                    result.setWechat(data.optString("wechat"));
                    result.setQq(data.optString("qq"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return result;
    }

}
