/*
 * Binds or unbinds a QQ or WeChat identity to an account through form requests and returns the
 * reply text unparsed. sendBind goes through startLoadNoHeader, while sendUnBind goes through
 * startLoad.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.utils.HttpActions;

public class LoginThirdBindManager extends AbstractWebLoadManager<String> {

    public void sendBind(String type, String thirdId, String loginPlatformCode, String account,
            String password, String loginType, String loginThirdId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("opertype", type);
        // type must be non-null because equals is called on it. "3" sends thirdId as qq and "4"
        // sends it as weixin. Any other type sends neither. username is always sent; password,
        // loginPlatformCode, loginopertype and loginthirdaccount are sent only when non-empty.
        if (type.equals("3")) {
            params.put("qq", thirdId);
        } else if (type.equals("4")) {
            params.put("weixin", thirdId);
        }
        if (!TextUtils.isEmpty(loginPlatformCode)) {
            params.put("loginPlatformCode", loginPlatformCode);
        }
        params.put("username", account);
        if (!TextUtils.isEmpty(password)) {
            params.put("password", password);
        }
        if (!TextUtils.isEmpty(loginType)) {
            params.put("loginopertype", loginType);
        }
        if (!TextUtils.isEmpty(loginThirdId)) {
            params.put("loginthirdaccount", loginThirdId);
        }
        startLoadNoHeader(HttpActions.LOGIN_THIRD_BIND, params);
    }

    public void sendUnBind(String loginPlatformCode, String userName, String password,
            String personId, String qqOrWechat, String qqOrWechatId) {
        Map<String, String> params = new HashMap<String, String>();
        // All four fields are put even when null or empty. qqOrWechat selects qq for "3" or weixin
        // for "4" in the same way, and it must be non-null.
        params.put("loginPlatformCode", loginPlatformCode);
        params.put("username", userName);
        params.put("password", password);
        params.put("personid", personId);
        if (qqOrWechat.equals("3")) {
            params.put("qq", qqOrWechatId);
        } else if (qqOrWechat.equals("4")) {
            params.put("weixin", qqOrWechatId);
        }
        startLoad(HttpActions.LOGIN_THIRD_REMOVE_BIND, params);
    }

    @Override
    protected String paserJSON(String string) {
        Log.i("devtag", "LoginThirdBindManager, string = " + string);
        return string;
    }
}
