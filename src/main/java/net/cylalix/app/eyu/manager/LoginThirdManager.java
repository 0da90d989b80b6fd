/*
 * Starts a QQ or WeChat login with a form request sent through startLoadNoHeader and returns the
 * raw reply text.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.utils.HttpActions;

public class LoginThirdManager extends AbstractWebLoadManager<String> {

    public void sendLogin(String type, String thirdId, String platformCode, String loginPlatformCode) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("opertype", type);
        // opertype "3" carries thirdId as qq and "4" carries it as weixin. platformCode and
        // loginPlatformCode are added only when non-empty.
        if (type.equals("3")) {
            params.put("qq", thirdId);
        } else if (type.equals("4")) {
            params.put("weixin", thirdId);
        }
        if (!TextUtils.isEmpty(platformCode))
            params.put("platformCode", platformCode);
        if (!TextUtils.isEmpty(loginPlatformCode)) {
            params.put("loginPlatformCode", loginPlatformCode);
        }
        startLoadNoHeader(HttpActions.LOGIN_THIRD, params);
    }

    @Override
    protected String paserJSON(String string) {
        Log.i("devtag", "LoginThirdManager, string = " + string);
        return string;
    }

}
