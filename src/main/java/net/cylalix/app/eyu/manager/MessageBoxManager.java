/*
 * Builds JSON request bodies for a message-center service, a comment service, a grade lookup, a
 * message-tip endpoint and a survey endpoint, and hands each body with its URL to
 * startClassJSONObjectLoad, inherited from AbstractWebLoadManager. Each request method reads the
 * logged-in JyUser stored under "eyu.user" and per-account values from EyuPreference, so a user
 * must be stored before any of them is called. Most message-center calls append an access_token
 * query parameter and send a messageCode that joins the login and current platform codes.
 * Responses are passed on as raw strings by paserJSON, and getClassNotifyStatisticsList parses one
 * statistics response into beans.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.entity.ClassNotifyStatisticsBean;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.ui.work.WorkDateUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.MD5;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The String type parameter matches paserJSON, which hands back the response body unparsed.
 */
public class MessageBoxManager extends AbstractWebLoadManager<String> {
    /**
     * Level codes compared with user.getLevel() in getStatisticsData to decide whether areaCode is
     * sent.
     */
    public static final int CITY = 1;
    public static final int AREA = 2;
    public static final int SCHOOL = 3;
    public static final int CLASSES = 0;

    /**
     * Holds no instance state; every request rereads the user and preferences at call time.
     */
    public MessageBoxManager() {

    }

    // type 1: isConfirm, type 2: isRead
    public void getNum(int id, int type, int operator) {
        // Type 1 adds isConfirm and type 2 adds isRead, both set to operator. Any other type sends
        // neither filter, only id and messageCode. The user is dereferenced outside the try, so a
        // missing user throws instead of being caught.
        JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");

        String key = user.getPersonid();
        String url = user.getMsgcenterUrl()
                + "/index.php?r=api/unifiedMessage/sCount";

        // The token is stored per person under personid + "token". When it is empty the URL is
        // sent with no access_token parameter rather than an empty one.
        String token = EyuPreference.I()
                .getString(key + "token", "");

        if (!TextUtils.isEmpty(token)) {
            url = url + "&access_token=" + token;
        }
        // Both codes fall back to the values on the user object when the account has none saved.
        // If they differ they are joined with an underscore, e.g. login "A" and platform "B" give
        // messageCode "A_B", while "A" and "A" stay "A".
        String loginPlatformCode = EyuPreference.I().getString(
                user.getAccount() + "_loginPlatformCode",
                user.getLoginPlatformCode());
        String platformCode = EyuPreference.I().getString(
                user.getAccount() + "_platformCode", user.getPlatformCode());
        if (loginPlatformCode.equals(platformCode)) {

        } else {
            loginPlatformCode = loginPlatformCode + "_" + platformCode;
        }
        // Any JSONException, and anything thrown by startClassJSONObjectLoad, is caught and
        // ignored, so this method returns normally either way.
        try {
            JSONObject object = new JSONObject();
            JSONObject object1 = new JSONObject();
            object1.put("id", id);
            object1.put("messageCode", loginPlatformCode);
            if (type == 1)
                object1.put("isConfirm", operator);
            else if (type == 2)
                object1.put("isRead", operator);
            object.put("params", object1);
            Log.d("T9", " get num json = " + object.toString());
            // All fields are nested under "params", e.g.
            // {"params":{"id":7,"messageCode":"A_B","isRead":1}} for type 2 with operator 1.
            startClassJSONObjectLoad(url, object);
        } catch (Exception e) {
        }
    }

    /**
     * The caller builds the whole body. Only the endpoint and token are added here, and obj is
     * sent as given, with no "params" wrapper added.
     */
    public void sendClassNotify(JSONObject obj) {
        JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
        String key = user.getPersonid();
        String url = user.getMsgcenterUrl()
                + "/index.php?r=openapi/message/create";

        String token = EyuPreference.I()
                .getString(key + "token", "");

        if (!TextUtils.isEmpty(token)) {
            url = url + "&access_token=" + token;
        }
        Log.d("T9", " json = " + obj.toString());
        startClassJSONObjectLoad(url, obj);
    }

    // type 1 : 确认, 2: 已读
    public void changeReadStatus(int id, int type) {
        // Unlike getNum, the flag is always set to 1, so this only marks a message confirmed or
        // read and never clears it. Other type values send neither flag.
        JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");

        String key = user.getPersonid();
        String url = user.getMsgcenterUrl()
                + "/index.php?r=api/unifiedMessage/rUpdate";

        String token = EyuPreference.I()
                .getString(key + "token", "");

        if (!TextUtils.isEmpty(token)) {
            url = url + "&access_token=" + token;
        }
        String loginPlatformCode = EyuPreference.I().getString(
                user.getAccount() + "_loginPlatformCode",
                user.getLoginPlatformCode());
        String platformCode = EyuPreference.I().getString(
                user.getAccount() + "_platformCode", user.getPlatformCode());
        if (loginPlatformCode.equals(platformCode)) {

        } else {
            loginPlatformCode = loginPlatformCode + "_" + platformCode;
        }
        try {
            JSONObject object = new JSONObject();
            JSONObject object1 = new JSONObject();
            object1.put("msgId", id);
            // School managers are identified by organisation id instead of person id, the same
            // switch used for the sender and recipient ids in the list and detail requests.
            object1.put("userId", isSchoolManager() ? user.getOrgid() : user.getPersonid());
            object1.put("messageCode", loginPlatformCode);
            if (type == 1)
                object1.put("isConfirm", 1);
            else if (type == 2)
                object1.put("isRead", 1);
            object.put("params", object1);

            startClassJSONObjectLoad(url, object);
        } catch (Exception e) {
        }
    }

    /**
     * No access_token is added to this URL, unlike the other message-center calls.
     */
    public void pullNotifyMessageList() {
        JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
        String url = user.getMsgcenterUrl()
                + "/index.php?r=api/unifiedMessage/pull";

        String loginPlatformCode = EyuPreference.I().getString(
                user.getAccount() + "_loginPlatformCode",
                user.getLoginPlatformCode());
        String platformCode = EyuPreference.I().getString(
                user.getAccount() + "_platformCode", user.getPlatformCode());
        if (loginPlatformCode.equals(platformCode)) {

        } else {
            loginPlatformCode = loginPlatformCode + "_" + platformCode;
        }
        try {
            JSONObject object = new JSONObject();
            JSONObject orgInfoObject = new JSONObject();
            JSONObject object1 = new JSONObject();
            // 校长登录时 userId 传 orgid，userName 传 orgname
            object1.put("userId", isSchoolManager() ? user.getOrgid() : user.getPersonid());
            object1.put("messageCode", loginPlatformCode);
            object1.put("userName", isSchoolManager() ? user.getOrganame() : user.getName());
            object1.put("userType", user.getSusertype());
            // startTime is sent as an empty string when the user has no registration time.
            object1.put("limit", 0);
            String regiTime = user.getRegiTime();
            if (TextUtils.isEmpty(regiTime)) {
                object1.put("startTime", "");
            } else {
                // If the parsed value has more than ten digits, only the first ten are kept. For
                // example, 1500000000123 becomes 1500000000, which for a 13-digit value is the
                // same as dividing by 1000. Shorter values are sent as they are.
                long l = WorkDateUtil.formatDateToLong(regiTime, "yyyy-MM-dd hh:mm:ss");
                String timestamp = String.valueOf(l);
                // keep seconds only
                if (timestamp.length() > 10) {
                    object1.put("startTime", Long.valueOf(timestamp.substring(0, 10)));
                } else {
                    object1.put("startTime", l);
                }
            }
            object1.put("areaCode", user.getAreaCode());

            // orgInfo always carries the organisation id and name, separate from userId and
            // userName, which switch to the organisation only for school managers.
            orgInfoObject.put("id", user.getOrgid());
            orgInfoObject.put("name", user.getOrganame());
            object1.put("orgInfo", orgInfoObject);

            object.put("params", object1);
            startClassJSONObjectLoad(url, object);

            Log.d("T9", " pull json = " + object.toString());
        } catch (Exception e) {
        }
    }

    /**
     * authorId is passed through as a string. No messageCode or user id is sent, so the request
     * names only the message and its author.
     */
    public void delMessage(int id, String authorId) {
        JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");

        String key = user.getPersonid();
        String url = user.getMsgcenterUrl()
                + "/index.php?r=api/unifiedMessage/delete";

        String token = EyuPreference.I()
                .getString(key + "token", "");

        if (!TextUtils.isEmpty(token)) {
            url = url + "&access_token=" + token;
        }
        try {
            JSONObject object = new JSONObject();
            JSONObject object1 = new JSONObject();
            object1.put("id", id);
            object1.put("authorId", authorId);
            object.put("params", object1);
            startClassJSONObjectLoad(url, object);
        } catch (Exception e) {
        }
    }

    /**
     * Comments come from a separate service at HttpActions.COMMENT_URL, with no token. The thread
     * id is sent as a string, and pagesize 10000 with page 1 asks for all comments in one page.
     */
    public void getComment(int id) {
        JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");

        String url = HttpActions.COMMENT_URL
                + "/index.php?r=api/interface/comment/Commentlist";

        try {
            JSONObject object = new JSONObject();
            JSONObject object1 = new JSONObject();
            object1.put("tid", String.valueOf(id));
            object1.put("pagesize", 10000);
            object1.put("page", 1);
            object.put("params", object1);
            Log.d("T9", " getComment params = " + object.toString());
            startClassJSONObjectLoad(url, object);
        } catch (Exception e) {
        }
    }

    /**
     * The comment service takes upper-case keys and the two platform codes as separate fields, so
     * they are not joined with an underscore here.
     */
    public void sendComment(int id, String content) {
        JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");

        String url = HttpActions.COMMENT_URL
                + "/index.php?r=api/interface/comment/Commentadd";

        String loginPlatformCode = EyuPreference.I().getString(
                user.getAccount() + "_loginPlatformCode",
                user.getLoginPlatformCode());
        String platformCode = EyuPreference.I().getString(
                user.getAccount() + "_platformCode", user.getPlatformCode());
        try {
            JSONObject object = new JSONObject();
            JSONObject object1 = new JSONObject();
            object1.put("PLATFORMCODE", platformCode);
            object1.put("MESSAGECODE", loginPlatformCode);
            object1.put("CONTENT", content);
            // The display name switches to the organisation for school managers, but USER_SYS_CODE
            // below always carries the person id.
            object1.put("USER_NAME", isSchoolManager() ? user.getOrganame() : user.getName());
            object1.put("TID", id);

            JSONObject userBase = new JSONObject();
            userBase.put("schoolid", user.getOrgid());
            userBase.put("schoolname", user.getOrganame());
            // This is getUsertype, not the getSusertype value that decides school-manager handling
            // elsewhere.
            userBase.put("usertype", user.getUsertype());
            object1.put("USER_BASEINFO", userBase);

            object1.put("USER_SYS_CODE", user.getPersonid());

            object.put("params", object1);
            Log.d("T9", " send Comment params = " + object.toString());
            startClassJSONObjectLoad(url, object);
        } catch (Exception e) {
        }
    }

    /**
     * Only the comment id is sent; no author or user identity goes with the delete request.
     */
    public void delComment(int id) {
        String url = HttpActions.COMMENT_URL
                + "/index.php?r=api/interface/comment/Commentdel";

        try {
            JSONObject object = new JSONObject();
            JSONObject object1 = new JSONObject();
            object1.put("id", id);

            object.put("params", object1);
            Log.d("T9", " del comment params = " + object.toString());
            startClassJSONObjectLoad(url, object);
        } catch (Exception e) {
        }
    }

    /**
     * The grade endpoint takes flat fields with no "params" wrapper. start and end are strings
     * selecting rows 0 to 1000 for the user's organisation.
     */
    public void getGradeList() {
        JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
        String url = user.getAamifUrl();

        try {
            JSONObject object1 = new JSONObject();
            object1.put("orgaId", user.getOrgid());
            object1.put("start", "0");
            object1.put("end", "1000");
            startClassJSONObjectLoad(url + HttpActions.GET_GRADE_INFO, object1);
        } catch (Exception e) {
        }
    }

    /**
     * The caller supplies the full body; the fixed HttpActions.SEND_MESSAGE_TIPS URL gets no token
     * or user fields.
     */
    public void sendMessageTip(JSONObject object) {
        try {
            startClassJSONObjectLoad(HttpActions.SEND_MESSAGE_TIPS, object);
        } catch (Exception e) {
        }
    }

    /**
     * isOut true loads a sent message through getMessageOutBoxDetail; false loads a received one
     * through getMessageInBoxDetail.
     */
    public void getMessageDetail(int id, boolean isOut) {
        if (isOut) {
            getMessageOutBoxDetail(id);
        } else {
            getMessageInBoxDetail(id);
        }
    }

    /**
     * type is sent unchanged as groupField. isRead and isConfirm are sent here as the string "1",
     * not as numbers.
     */
    public void getStatisticsData(int id, String areaCode, String type) {
        JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
        String url = user.getMsgcenterUrl()
                + "/index.php?r=api/unifiedMessage/sBatCount";
        String key = user.getPersonid();
        String token = EyuPreference.I()
                .getString(key + "token", "");
        if (!TextUtils.isEmpty(token)) {
            url = url + "&access_token=" + token;
        }
        String loginPlatformCode = EyuPreference.I().getString(
                user.getAccount() + "_loginPlatformCode",
                user.getLoginPlatformCode());
        String platformCode = EyuPreference.I().getString(
                user.getAccount() + "_platformCode", user.getPlatformCode());
        if (loginPlatformCode.equals(platformCode)) {

        } else {
            loginPlatformCode = loginPlatformCode + "_" + platformCode;
        }
        int level = user.getLevel();
        try {
            JSONObject object = new JSONObject();
            JSONObject object1 = new JSONObject();
            object1.put("msgId", id);
            object1.put("messageCode", loginPlatformCode);
            // Only CITY and AREA users send areaCode. SCHOOL users and any other level, such as
            // CLASSES (0), omit it, so the caller's areaCode is ignored for them.
            if (level == SCHOOL) {
                // school level sends no areaCode
            } else if (level == AREA) {
                object1.put("areaCode", areaCode);
            } else if (level == CITY) {
                object1.put("areaCode", areaCode);
            }
            object1.put("groupField", type);
            object1.put("isRead", "1");
            object1.put("isConfirm", "1");
            object.put("params", object1);
            // Only the logged copy has the token replaced with "***"; url itself still carries the
            // token when the request is sent.
            Log.d("T9", " Statistics url = " + (TextUtils.isEmpty(token) ? url : url.replace(token, "***")));
            Log.d("T9", " Statistics detail params = " + object.toString());
            startClassJSONObjectLoad(url, object);
        } catch (Exception e) {
        }
    }

    /**
     * Sends msgId together with the reader's identity: user id, area, organisation, user type,
     * class and registration time.
     */
    public void getMessageInBoxDetail(int id) {
        JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
        String url = user.getMsgcenterUrl()
                + "/index.php?r=api/unifiedMessage/rDetail";
        String key = user.getPersonid();
        String token = EyuPreference.I()
                .getString(key + "token", "");
        if (!TextUtils.isEmpty(token)) {
            url = url + "&access_token=" + token;
        }
        String loginPlatformCode = EyuPreference.I().getString(
                user.getAccount() + "_loginPlatformCode",
                user.getLoginPlatformCode());
        String platformCode = EyuPreference.I().getString(
                user.getAccount() + "_platformCode", user.getPlatformCode());
        if (loginPlatformCode.equals(platformCode)) {

        } else {
            loginPlatformCode = loginPlatformCode + "_" + platformCode;
        }
        try {
            JSONObject object = new JSONObject();
            JSONObject object1 = new JSONObject();
            object1.put("msgId", id);
            object1.put("messageCode", loginPlatformCode);
            // userId switches to the organisation for school managers, while userName stays the
            // person's name, unlike in pullNotifyMessageList.
            object1.put("userId", isSchoolManager() ? user.getOrgid() : user.getPersonid());
            object1.put("areaCode", user.getAreaCode());
            object1.put("userName", user.getName());
            object1.put("orgId", user.getOrgid());
            object1.put("orgName", user.getOrganame());
            object1.put("userType", user.getSusertype());

            String regiTime = user.getRegiTime();
            if (TextUtils.isEmpty(regiTime)) {
                object1.put("regiTime", "");
            } else {
                // Same ten-digit truncation as in pullNotifyMessageList, sent here as regiTime
                // instead of startTime.
                long l = WorkDateUtil.formatDateToLong(regiTime, "yyyy-MM-dd hh:mm:ss");
                String timestamp = String.valueOf(l);
                // keep seconds only
                if (timestamp.length() > 10) {
                    object1.put("regiTime", Long.valueOf(timestamp.substring(0, 10)));
                } else {
                    object1.put("regiTime", l);
                }
            }

            String classId = user.getClassid();
            // Users without a class id are sent as classId "work" with a fixed class name, so
            // classId is never empty.
            if (TextUtils.isEmpty(classId)) {
                object1.put("classId", "work");
                object1.put("className", "工作人员");
            } else {
                object1.put("classId", classId);
                object1.put("className", user.getClassname());
            }
            object.put("params", object1);
            Log.d("T9", " in detail params = " + object.toString());

            startClassJSONObjectLoad(url, object);
        } catch (Exception e) {
        }

    }

    /**
     * An outbox detail sends only the message id and visitorId. visitorId is the organisation id
     * for school managers and the person id otherwise; no messageCode is sent.
     */
    public void getMessageOutBoxDetail(int id) {
        JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
        String url = user.getMsgcenterUrl()
                + "/index.php?r=api/unifiedMessage/detail";
        String key = user.getPersonid();
        String token = EyuPreference.I()
                .getString(key + "token", "");
        if (!TextUtils.isEmpty(token)) {
            url = url + "&access_token=" + token;
        }
        try {
            JSONObject object = new JSONObject();
            JSONObject object1 = new JSONObject();
            object1.put("id", id);

            object1.put("visitorId", isSchoolManager() ? user.getOrgid() : user.getPersonid());
            object.put("params", object1);
            Log.d("T9", " out detail params = " + object.toString());
            startClassJSONObjectLoad(url, object);
        } catch (Exception e) {
        }

    }

    /**
     * Type 1 filters on isConfirm and type 0 on isRead, both using the isConfirm argument as the
     * value. Type 0, not 2 as in getNum, selects isRead here. keys is sent as classId, and page 1
     * with pageSize 9999 fetches the list in one page.
     */
    public void getReadList(int id, int type, int isConfirm, String keys) {
        JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");

        String key = user.getPersonid();
        String url = user.getMsgcenterUrl()
                + "/index.php?r=api/unifiedMessage/sList";

        String token = EyuPreference.I()
                .getString(key + "token", "");

        if (!TextUtils.isEmpty(token)) {
            url = url + "&access_token=" + token;
        }
        String loginPlatformCode = EyuPreference.I().getString(
                user.getAccount() + "_loginPlatformCode",
                user.getLoginPlatformCode());
        String platformCode = EyuPreference.I().getString(
                user.getAccount() + "_platformCode", user.getPlatformCode());
        if (loginPlatformCode.equals(platformCode)) {

        } else {
            loginPlatformCode = loginPlatformCode + "_" + platformCode;
        }
        try {
            JSONObject object = new JSONObject();
            JSONObject object1 = new JSONObject();
            object1.put("id", id);
            object1.put("messageCode", loginPlatformCode);
            if (type == 1)
                object1.put("isConfirm", isConfirm);
            else if (type == 0)
                object1.put("isRead", isConfirm);
            object1.put("classId", keys);
            object1.put("page", 1);
            object1.put("pageSize", 9999);
            object.put("params", object1);
            Log.d("T9", " params = " + object.toString());
            startClassJSONObjectLoad(url, object);
        } catch (Exception e) {
        }

    }

    // susertype 3 or 4: school manager, requests use the organisation's id and name
    private boolean isSchoolManager() {
        // Returns false when no user is stored or its susertype is empty, so callers then use the
        // person's own id and name.
        JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
        if (user != null) {
            String susertype = user.getSusertype();
            if (!TextUtils.isEmpty(susertype)) {
                if (susertype.equals("3") || susertype.equals("4")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * start is sent as the page number, not an item offset, and limit as the page size. ptype is
     * fixed at 5, and the recipient is identified by sendeeId and sendeeMsgCode.
     */
    public void getInBoxData(int start, int limit) {
        JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");

        String key = user.getPersonid();
        String url = user.getMsgcenterUrl()
                + "/index.php?r=api/unifiedMessage/rList";

        String token = EyuPreference.I()
                .getString(key + "token", "");

        if (!TextUtils.isEmpty(token)) {
            url = url + "&access_token=" + token;
        }

        String loginPlatformCode = EyuPreference.I().getString(
                user.getAccount() + "_loginPlatformCode", user.getLoginPlatformCode());
        String platformCode = EyuPreference.I().getString(
                user.getAccount() + "_platformCode", user.getPlatformCode());
        if (loginPlatformCode.equals(platformCode)) {

        } else {
            loginPlatformCode = loginPlatformCode + "_" + platformCode;
        }
        try {
            JSONObject object = new JSONObject();
            JSONObject object1 = new JSONObject();
            object1.put("sendeeMsgCode", loginPlatformCode);
            object1.put("sendeeId", isSchoolManager() ? user.getOrgid() : user.getPersonid());

            object1.put("ptype", 5);

            object1.put("page", start);
            object1.put("pageSize", limit);
            object.put("params", object1);
            startClassJSONObjectLoad(url, object);
            Log.d("T9", " get int box params = " + object.toString());
        } catch (Exception e) {
        }

    }

    /**
     * Mirrors getInBoxData for sent messages, using publisherId and publisherMsgCode, with the
     * page size fixed at 20.
     */
    public void getOutBoxData(int start) {
        JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");

        String key = user.getPersonid();
        String url = user.getMsgcenterUrl()
                + "/index.php?r=api/unifiedMessage/pList";

        String token = EyuPreference.I()
                .getString(key + "token", "");

        if (!TextUtils.isEmpty(token)) {
            url = url + "&access_token=" + token;
        }

        String loginPlatformCode = EyuPreference.I().getString(
                user.getAccount() + "_loginPlatformCode", user.getLoginPlatformCode());
        String platformCode = EyuPreference.I().getString(
                user.getAccount() + "_platformCode", user.getPlatformCode());
        if (loginPlatformCode.equals(platformCode)) {

        } else {
            loginPlatformCode = loginPlatformCode + "_" + platformCode;
        }
        try {
            JSONObject object = new JSONObject();
            JSONObject object1 = new JSONObject();
            object1.put("publisherMsgCode", loginPlatformCode);
            object1.put("publisherId", isSchoolManager() ? user.getOrgid() : user.getPersonid());

            object1.put("ptype", 5);

            object1.put("page", start);
            object1.put("pageSize", 20);
            object.put("params", object1);
            startClassJSONObjectLoad(url, object);
            Log.d("T9", " get out box params = " + object.toString());
        } catch (Exception e) {
        }

    }

    /**
     * Parses a response body whose "data" array holds one object per group. Each field is copied
     * only when its key is present, so absent ones keep the bean's defaults.
     */
    public static ArrayList<ClassNotifyStatisticsBean> getClassNotifyStatisticsList(String obj) {
        ArrayList<ClassNotifyStatisticsBean> list = new ArrayList<ClassNotifyStatisticsBean>();
        // Invalid JSON or a missing "data" array gives an empty list. An error partway through,
        // such as a count that cannot be read as an int, returns the beans built so far.
        try {
            JSONObject object = new JSONObject(obj);
            JSONArray array = object.getJSONArray("data");

            for (int i = 0; i < array.length(); i++) {
                JSONObject object1 = array.getJSONObject(i);
                ClassNotifyStatisticsBean bean = new ClassNotifyStatisticsBean();
                if (object1.has("classId"))
                    bean.setClassId(object1.getString("classId"));
                if (object1.has("className"))
                    bean.setClassName(object1.getString("className"));
                if (object1.has("schoolId"))
                    bean.setSchoolId(object1.getString("schoolId"));
                if (object1.has("schoolName"))
                    bean.setSchoolName(object1.getString("schoolName"));
                if (object1.has("count"))
                    bean.setCount(object1.getInt("count"));
                if (object1.has("read"))
                    bean.setRead(object1.getInt("read"));
                if (object1.has("confirm"))
                    bean.setConfirm(object1.getInt("confirm"));
                if (object1.has("areaName"))
                    bean.setAreaName(object1.getString("areaName"));
                if (object1.has("areaCode"))
                    bean.setAreaCode(object1.getString("areaCode"));
                list.add(bean);
            }
        } catch (Exception e) {
        }

        return list;
    }

    /**
     * Returns the body unchanged, so the String result carries the raw response text and parsing
     * is left to the caller.
     */
    @Override
    protected String paserJSON(String obj) {
        return obj;
    }

    /**
     * Uses the survey service base URL and a daily key instead of an access token.
     */
    public void getSurveyList(int start, int pageSize) {
        JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
        String url = user.getSurveyUrl() + "/survey/api/index";

        Log.e("getSurveyList", "url:" + url);
        // The key is the MD5 of personid, the literal "SURVEY_KEY_SALT" and today's date as
        // yyyyMMdd in the device's default time zone, so it changes at each local midnight.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        Date d1 = new Date(System.currentTimeMillis());
        String t1 = dateFormat.format(d1);
        String key = user.getPersonid() + "SURVEY_KEY_SALT" + t1;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("key", MD5.getMD5String(key));
            // pages is the page number taken from start. data carries the user's province, city
            // and area codes and organisation id.
            jsonObject.put("pages", start);
            jsonObject.put("pagesize", pageSize);

            JSONObject postData = new JSONObject();
            postData.put("personid", user.getPersonid());
            postData.put("usertype", user.getUsertype());
            postData.put("provicecode", user.getProvinceCode());
            postData.put("citycode", user.getCityCode());
            postData.put("areacode", user.getAreaCode());
            postData.put("orgaid", user.getOrgid());
            jsonObject.put("data", postData);
            startClassJSONObjectLoad(url, jsonObject);
            Log.d("getSurveyList", "jsonObject params = " + jsonObject.toString());
        } catch (Exception e) {
            // Unlike the other methods, failures here are logged rather than silently ignored.
            Log.e("getSurveyList", "Exception", e);
        }
    }

}
