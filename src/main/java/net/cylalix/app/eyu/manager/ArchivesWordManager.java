/*
 * Fetches a user's manually uploaded in-school posts, which are requested as group type 4, page by
 * page. The reply is turned into an ArchivesShowList. Unlike the school-show parser, this reads
 * the comment count and post list straight from the top-level object and sets no total page count.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.entity.ArchivesShowList;
import net.cylalix.app.eyu.entity.ArchivesShowMap;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校内手工发布列表
 *
 */
public class ArchivesWordManager extends AbstractWebLoadManager<ArchivesShowList>{

    /**
     * Empty text gives null, and invalid JSON is caught and printed, also giving null. Otherwise a
     * list is always built, with commentNum defaulting to 0 through optInt.
     */
    @Override
    protected ArchivesShowList paserJSON(String s) {
        ArchivesShowList mlist = null;
        if(TextUtils.isEmpty(s)){
            return mlist;
        }
        try {
            JSONObject jo = new JSONObject(s);
            if(jo != null){
                mlist = new ArchivesShowList();
                mlist.setCommentNum(jo.optInt("commentNum"));
                ArchivesShowMap showMap = new ArchivesShowMap();
                // The post list comes from the top-level object itself, not from a nested group
                // object.
                showMap.setDatas(ArchivesPaserManager.paserDataList(jo));
                mlist.setShowMap(showMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mlist;
    }
    
    /**
     * 查找校内手工上传的图片
     * @param userId
     * @param page
     * @param pagesize
     */
    public void findWordShow(String userId, int page, int pagesize){
        Map<String, String> map = new HashMap<String, String>();
        // The userId argument is sent under the key personId.
        map.put("personId", userId);
        List<String> groupType = new ArrayList<String>();
        // The single group type goes out as the JSON array string ["4"].
        groupType.add("4");
        map.put("groupShowType", new Gson().toJson(groupType));
        map.put("page", page + "");
        // This request uses the lowercase key "pagesize", unlike the school-show request, which
        // uses "pageSize".
        map.put("pagesize", pagesize + "");
        startLoad(HttpActions.ARCHIVES_FINDSENDWORDLIST, map);
    }


}
