/*
 * Converts user JSON into JyUser objects without any network call. parser reads a JSON array text
 * and re-serialises each element. It passes each element to parseJSON, which copies the named
 * fields onto a new JyUser. Both methods are static and keep no state.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.entity.JyUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JyUserPaserManager {

    public static List<JyUser> parser(String string) {
        List<JyUser> alUc = null;
        // Returns null for null or empty text and for text that is not a JSON array. Otherwise it
        // returns a list in array order. For example, [{"name":"A"},{"name":"B"}] gives two users,
        // named A and B, and [] gives an empty list.
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        try {
            JSONArray jsondatas = new JSONArray(string);
            if (jsondatas == null) {
                return alUc;
            }
            alUc = new ArrayList<JyUser>();
            for (int i = 0; i < jsondatas.length(); i++) {
                JSONObject json2 = jsondatas.optJSONObject(i);
                JyUser ucs = parseJSON(json2.toString());
                alUc.add(ucs);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A failure on any element discards the users parsed so far, so the caller gets null
            // rather than a partial list.
            alUc = null;
        }
        return alUc;
    }

    /**
     * Throws JSONException when the text is not a JSON object. Missing keys do not fail: optString
     * gives "" and optInt gives 0, so a user without "grade" gets grade 0.
     */
    public static JyUser parseJSON(String string) throws JSONException {
        JyUser person = null;
        JSONObject userinfo = new JSONObject(string);
        if (userinfo != null) {
            person = new JyUser();
            String account = userinfo.optString("account");
            String eduaccount = userinfo.optString("eduaccount");
            String name = userinfo.optString("name");
            String usertype = userinfo.optString("usertype");
            String usessionid = userinfo.optString("usessionid");
            String personid = userinfo.optString("personid");
            String childName = userinfo.optString("childName");
            String mobnum = userinfo.optString("mobnum");
            int grade = userinfo.optInt("grade");
            String classid = userinfo.optString("classid");
            String classname = userinfo.optString("classname");
            // orgid is read from the key "orgaid", not "orgid".
            String orgid = userinfo.optString("orgaid");
            String organame = userinfo.optString("organame");
            // List-like values such as teachesubjectlist, classEntitys and childs are kept as JSON
            // text through optString rather than parsed into objects.
            String teachesubjectlist = userinfo.optString("teachesubjectlist");
            String gradeList = userinfo.optString("gradeList");
            String subjectList = userinfo.optString("subjectList");
            String areaCode = userinfo.optString("areaCode");
            String areaName = userinfo.optString("areaName");
            String classEntitys = userinfo.optString("classEntitys");
            String childs = userinfo.optString("childs");

            person.setAccount(account);
            person.setEduaccount(eduaccount);
            person.setName(name);
            person.setUsertype(usertype);
            person.setUsessionid(usessionid);
            person.setPersonid(personid);
            person.setChildName(childName);
            person.setMobnum(mobnum);
            person.setGrade(grade);
            person.setClassid(classid);
            person.setClassname(classname);
            person.setOrgid(orgid);
            person.setOrganame(organame);
            person.setTeachesubjectlist(teachesubjectlist);
            person.setGradeList(gradeList);
            person.setSubjectList(subjectList);
            person.setAreaCode(areaCode);
            person.setAreaName(areaName);
            person.setClassEntitys(classEntitys);
            person.setChilds(childs);
        }
        return person;
    }
    
}
