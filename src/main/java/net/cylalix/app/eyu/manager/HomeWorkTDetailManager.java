/*
 * Loads one homework's detail for the stored user and parses the reply into a HomeWorkMsg. The
 * user's usertype chooses both the endpoint and the name of the id parameter. paserJSON follows
 * the same null-on-no-object pattern as HomeWorkManager.
 */
package net.cylalix.app.eyu.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.entity.HomeWorkMsg;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.JSONUtils;

import org.json.JSONObject;

public class HomeWorkTDetailManager extends AbstractWebLoadManager<HomeWorkMsg> {

    public void homeWorkDetail(String homeworkId) {
        JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
        String personId = user.getPersonid();
        String usertype = user.getUsertype();
        Map<String, String> params = new HashMap<String, String>();
        String url = "";
        // With usertype "1", the id is sent as workmessageid to HOME_WORK_DETAIL_T. With "2", it
        // is sent as id to HOME_WORK_DETAIL. Any other usertype, including null, starts no load at
        // all.
        if ("1".equals(usertype)) {
            params.put("userId", personId);
            params.put("workmessageid", homeworkId);
            url = HttpActions.HOME_WORK_DETAIL_T;
            startLoad(url, params);
        } else if ("2".equals(usertype)) {
            params.put("userId", personId);
            params.put("id", homeworkId);
            url = HttpActions.HOME_WORK_DETAIL;
            startLoad(url, params);
        }
    }

    @Override
    protected HomeWorkMsg paserJSON(String string) {
        HomeWorkMsg result = null;
        JSONObject json = JSONUtils.stringToJsonObject(string);
        if (json != null) {
            result = HomeWorkMsg.paserHomeWorkMsg(result, json);
        }
        return result;
    }
}
