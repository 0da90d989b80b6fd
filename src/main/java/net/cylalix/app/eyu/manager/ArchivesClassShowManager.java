/*
 * Loads one page of class-circle posts and builds an ArchivesShowList from the reply.
 * findClassShow sends the class, school, area and platform ids, the stored user's person id,
 * paging values and fixed client flags. paserJSON keeps the comment count and delegates the post
 * map to ArchivesPaserManager.paserShowMap.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.entity.ArchivesShowList;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级圈展示
 *
 * @ClassName: ArchivesClassShowManager
 */
public class ArchivesClassShowManager extends AbstractWebLoadManager<ArchivesShowList> {

    public void findClassShow(String classId, String schoolId, String areaCode,
                              String platformCode, int page, int pagesize) {
        JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
        Map<String, String> params = new HashMap<String, String>();
        params.put("classId", classId);
        // The show types are sent as one JSON array string. Gson turns the list of "2" and "6"
        // into ["2","6"] as the groupShowType value.
        List<String> ids = new ArrayList<String>();
        ids.add("2");
        ids.add("6");
        Gson gson = new Gson();
        String type = gson.toJson(ids);
        params.put("groupShowType", type);
        params.put("schoolId", schoolId);
        params.put("areaCode", areaCode);
        params.put("personId", user.getPersonid());
        // page and pageSize are sent as decimal text, so page 2 with 20 rows gives "2" and "20".
        params.put("page", page + "");
        params.put("pageSize", pagesize + "");
        params.put("platformCode", platformCode);
        params.put("isAndroid", "1");
        params.put("version","2.0");
        Log.i("www", HttpActions.ARCHIVES_FINDCLASSSHOW + "   findClassShow" + params.toString());
        startLoad(HttpActions.ARCHIVES_FINDCLASSSHOW, params);
    }

    @Override
    protected ArchivesShowList paserJSON(String string) {
        ArchivesShowList list = null;
        if (TextUtils.isEmpty(string)) {
        } else {
            try {
                // Malformed JSON is logged and leaves list null, as does empty input. Only a
                // parsed object produces a list.
                JSONObject obj = new JSONObject(string);
                if (obj != null) {
                    list = new ArchivesShowList();
                    // optInt gives 0 when commentNum is missing or not numeric.
                    list.setCommentNum(obj.optInt("commentNum"));
                    list.setShowMap(ArchivesPaserManager.paserShowMap(obj));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
