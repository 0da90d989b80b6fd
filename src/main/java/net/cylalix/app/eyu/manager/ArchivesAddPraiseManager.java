/*
 * Sends a praise for a growth-archive entry to ARCHIVES_ADDPRAISE and parses the reply into a
 * BaseResponse. Both addPraise overloads build the same base parameters, taking the person id from
 * EyuPreference. The longer overload also sends the praiser's name, picture and user type.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.entity.BaseResponse;
import net.cylalix.app.eyu.utils.HttpActions;

public class ArchivesAddPraiseManager extends AbstractWebLoadManager<BaseResponse> {

    public void addPraise(String shoolId, String groupUpshowId, String childUserIds, String userId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("groupUpshowId", groupUpshowId);
        params.put("personId", EyuPreference.I().getPersonId());
        params.put("grade", shoolId);
        // The userId argument becomes publisherId and shoolId becomes grade. The praising person's
        // id never comes from the arguments.
        params.put("publisherId", userId);
        // childId is added only for a non-empty child id, so a null or "" value leaves the key
        // out.
        if (!TextUtils.isEmpty(childUserIds)) {
            params.put("childId", childUserIds);
        }
        startLoad(HttpActions.ARCHIVES_ADDPRAISE, params);
    }
    public void addPraise(String shoolId, String groupUpshowId, String childUserIds, String userId,String personName,String praisePic,String userType) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("groupUpshowId", groupUpshowId);
        params.put("personId", EyuPreference.I().getPersonId());
        params.put("grade", shoolId);
        params.put("publisherId", userId);
        params.put("personName", personName);
        params.put("praisePic", praisePic);
        params.put("userType", userType);
        if (!TextUtils.isEmpty(childUserIds)) {
            params.put("childId", childUserIds);
        }
        startLoad(HttpActions.ARCHIVES_ADDPRAISE, params);
    }

    @Override
    protected BaseResponse paserJSON(String string) {
        // Null or empty reply gives null.
        BaseResponse message = null;
        if (TextUtils.isEmpty(string)) {
        } else {
            Gson gson = new Gson();
            message = gson.fromJson(string, BaseResponse.class);
        }
        return message;
    }

}
