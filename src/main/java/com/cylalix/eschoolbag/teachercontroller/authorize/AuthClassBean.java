/*
 * Holds an authorization reply: a result and description, login status, two entry strings and a
 * `ScanCodeBean` with ip, port and ssid. `parseJson` tries Gson first, then falls back to reading
 * each key with `org.json`.
 */
package com.cylalix.eschoolbag.teachercontroller.authorize;

import com.google.gson.Gson;
import com.cylalix.eschoolbag.teachercontroller.bean.ScanCodeBean;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthClassBean {

    private String result;
    private String desc;
    private String loginStatus;
    private String boardEntry;
    private String entry;
    private ScanCodeBean scan;

    /**
     * In the fallback, `getString` throws on the first missing key, so the returned bean keeps
     * only the fields read before that key. `scan` is attached before the `"scan"` object is read,
     * so it is non-null even if that object is missing.
     */
    private static AuthClassBean parseJson(String jsonString) {
        AuthClassBean authUser;
        try {
            authUser = new Gson().fromJson(jsonString, AuthClassBean.class);
        } catch (Exception e) {
            // Gson failed to parse the json string, parse it by hand instead
            authUser = new AuthClassBean();
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                authUser.setResult(jsonObject.getString("result"));
                authUser.setDesc(jsonObject.getString("desc"));
                authUser.setLoginStatus(jsonObject.getString("loginStatus"));
                authUser.setBoardEntry(jsonObject.getString("boardEntry"));
                authUser.setEntry(jsonObject.getString("entry"));
                ScanCodeBean scanBean = new ScanCodeBean();
                authUser.setScan(scanBean);
                JSONObject scanJson = jsonObject.getJSONObject("scan");
                scanBean.setIp(scanJson.getString("ip"));
                scanBean.setPort(scanJson.getString("port"));
                scanBean.setSsid(scanJson.getString("ssid"));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return authUser;
    }


    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getEntry() {
        return entry;
    }

    public void setEntry(String entry) {
        this.entry = entry;
    }

    public ScanCodeBean getScan() {
        return scan;
    }

    public void setScan(ScanCodeBean scan) {
        this.scan = scan;
    }

    public String getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(String loginStatus) {
        this.loginStatus = loginStatus;
    }

    public String getBoardEntry() {
        return boardEntry;
    }

    public void setBoardEntry(String boardEntry) {
        this.boardEntry = boardEntry;
    }
}
