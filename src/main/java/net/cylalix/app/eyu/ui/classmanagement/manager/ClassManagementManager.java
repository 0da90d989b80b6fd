/*
 * Builds and sends the class management web requests: class members, adding students and parents,
 * invitation SMS, renaming, password reset, removing members, bound parents, SMS and activation
 * codes, and looking up or joining a class by code. Each public method packs its arguments into a
 * JSONObject or a string map and hands it to a start*Load method of AbstractWebLoadManager.
 * Callers set an OnWebLoadListener before calling, as JoinClassViewManager does. paserJSON returns
 * the response text unchanged, so listeners get raw JSON and parse it themselves. The signed-in
 * user is read once, when the manager is created, and supplies the host, session and platform
 * values.
 */
package net.cylalix.app.eyu.ui.classmanagement.manager;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassManagementManager extends AbstractWebLoadManager<String> {

    /**
     * Field initializers run at construction, so a stored user object must exist under "eyu.user":
     * the next line calls getAamifUrl on it, and a null would throw NullPointerException out of
     * the constructor.
     */
    private JyUser mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
    /**
     * This host prefixes only some endpoints; methods that pass an HttpActions constant alone send
     * it as it stands.
     */
    private String mAamHost = mJyUser.getAamifUrl();

    public void getClassMembers(String classId) {
        try {
            JSONObject json = new JSONObject();
            // Asks for members 0 through 1000 of the class in one request; start and end go as
            // strings while type goes as the number 0.
            json.put("start", "0");
            json.put("end", "1000");
            json.put("classId", classId);
            json.put("type", 0);
            startWorkJSONObjectLoad(mAamHost + HttpActions.CLASS_MANAGEMENT_QUERY_MEMBER,
                json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addStudent(String name, String mobile, String classCode) {
        try {
            JSONObject json = new JSONObject();
            // A null argument leaves its key out of the body, since org.json's put with a null
            // value removes the key.
            json.put("name", name);
            json.put("mobile", mobile);
            json.put("classCode", classCode);
            startWorkJSONObjectLoad(HttpActions.CLASS_MANAGEMENT_ADD_MEMBER,
                json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addParent(String studentName, String studentAccount, String relationship, String mobile, String actCode) {
        try {
            JSONObject json = new JSONObject();
            json.put("studentName", studentName);
            json.put("studentAccount", studentAccount);
            json.put("relationship", relationship);
            json.put("mobile", mobile);
            json.put("actCode", actCode);
            startWorkJSONObjectLoad(HttpActions.CLASS_MANAGEMENT_ADD_PARENT,
                json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendSMSForInvite(String mobile, String account, String invitee, String inviter, String type, String studentName) {
        try {
            JSONObject json = new JSONObject();
            json.put("mobile", mobile);
            json.put("account", account);
            json.put("invitee", invitee);
            json.put("inviter", inviter);
            json.put("type", type);
            json.put("studentName", studentName);
            startWorkJSONObjectLoad(
                    HttpActions.CLASS_MANAGEMENT_SEND_SMS_FOR_INVITE,
                    json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void modifyName(String personid, String name) {
        try {
            JSONObject json = new JSONObject();
            json.put("usessionid", mJyUser.getPersonid());
            // The new name travels inside a nested object, e.g.
            // {"usessionid":…,"userinfo":{"personid":"p1","name":"New"}}.
            JSONObject userinfo = new JSONObject();
            userinfo.put("personid", personid);
            userinfo.put("name", name);
            json.put("userinfo", userinfo);
            startWorkJSONObjectLoad(
                    mAamHost + HttpActions.CLASS_MANAGEMENT_MODIFY_NAME,
                    json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void resetPassword(String personid) {
        try {
            JSONObject json = new JSONObject();
            json.put("usessionid", mJyUser.getUsessionid());
            JSONArray personids = new JSONArray();
            // put(0, …) on the new empty array makes a one-element array, so the server gets a
            // list holding only this person.
            personids.put(0, personid);
            json.put("personids", personids);
            startWorkJSONObjectLoad(
                    mAamHost + HttpActions.CLASS_MANAGEMENT_RESET_PASSWORK,
                    json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void deleteMember(String groupid, String personid) {
        try {
            JSONObject json = new JSONObject();
            json.put("usessionid", mJyUser.getUsessionid());
            // Removal is scoped to groupid, and the person goes as a one-element personids array,
            // as in resetPassword.
            json.put("groupid", groupid);
            JSONArray personids = new JSONArray();
            personids.put(0, personid);
            json.put("personids", personids);
            startWorkJSONObjectLoad(
                    mAamHost + HttpActions.CLASS_MANAGEMENT_DEL_MEMBER,
                    json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getBindParent(String personid) {
        try {
            // Host and constant are joined before formatting, so the combined text is the format
            // pattern and its specifier takes personid.
            String url = String.format(mAamHost + HttpActions.CLASS_MANAGEMENT_GET_BIND_PARENT, personid);
            // A GET with no form fields; the person id travels only in the URL.
            startFormLoadGet(url,
                    null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getSmsCode(String phone) {

        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("phone", phone);
            // platformCode comes from the user read at construction, not from a fresh read.
            map.put("platformCode", mJyUser.getPlatformCode());
            startLoad(HttpActions.QUERYPHONEACTCODE, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getClassInfoByCode(String classCode) {
        try {
            JSONObject json = new JSONObject();
            json.put("classCode", classCode);
            startWorkJSONObjectLoad(HttpActions.CLASS_MANAGEMENT_GET_CLASSINFO, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void joinClass(String classCode) {
        try {
            JSONObject json = new JSONObject();
            // The key is spelled "uSessionId" with this casing, unlike the "usessionid" used by
            // the other requests.
            json.put("uSessionId", mJyUser.getUsessionid());
            json.put("classCode", classCode);
            startWorkJSONObjectLoad(mAamHost + HttpActions.CLASS_MANAGEMENT_JOIN_CLASS, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Unlike the other methods, nothing is caught here, and the account type comes from
     * EyuPreference at call time rather than from the stored user.
     */
    public void getPhoneActCode(String phone) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", phone);
        map.put("accountType", EyuPreference.I().getUserType());
        startLoad(HttpActions.ACCVALIDATE, map);
    }
    
    @Override
    protected String paserJSON(String string) {
        // Logs every raw response under the tag "peng" before returning it unchanged.
        Log.i("peng", "ClassManagementManager---> string = " + string);
        return string;
    }

}
