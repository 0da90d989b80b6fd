/*
 * Fetches one page of school-show posts and turns the reply into an ArchivesShowList. paserJSON
 * reads the comment count, total page count and post list from the "groupUpShow" object. The list
 * itself is delegated to ArchivesPaserManager.paserDataList.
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
 * 校园秀
 *
 */
public class ArchivesSchoolShowManager extends AbstractWebLoadManager<ArchivesShowList>{

    /**
     * Returns null for empty text, for text that is not a JSON object (the JSONException is caught
     * and printed), and when "groupUpShow" is missing. Missing commentNum or totalPage become 0
     * through optInt.
     */
    @Override
    protected ArchivesShowList paserJSON(String s) {
        ArchivesShowList mList = null;
        if(TextUtils.isEmpty(s)){
            return mList;
        }
        try {
            JSONObject jo = new JSONObject(s);
            if(jo != null){
                JSONObject data = jo.optJSONObject("groupUpShow");
                if(data != null){
                    mList = new ArchivesShowList();
                    mList.setCommentNum(data.optInt("commentNum"));
                    ArchivesShowMap showMap = new ArchivesShowMap();
                    showMap.setTotalPage(data.optInt("totalPage"));
                    // The post list is read from the same "groupUpShow" object that supplied the
                    // counts, not from the top level of the reply.
                    showMap.setDatas(ArchivesPaserManager.paserDataList(data));
                    mList.setShowMap(showMap);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mList;
    }
    
    /**
     * 拉取校园秀
     * @param shcoolId 学校id
     * @param grade 年级
     * @param userType 用户类型
     * @param platformCode 平台编码
     * @param page 
     * @param pageSize 每页数量
     */
    public void schoolShow(String shcoolId, String grade, String userType, String areaCode, String platformCode, int page, int pageSize){
        Map<String, String> map = new HashMap<String, String>();
        // The key is spelled "shcoolId"; that exact string is what gets sent.
        map.put("shcoolId", shcoolId);
        List<String> groupShowType = new ArrayList<String>();
        // The group types are sent as the JSON array string ["3","6"].
        groupShowType.add("3");
        groupShowType.add("6");
        
        map.put("groupShowType", new Gson().toJson(groupShowType));
        // userType is omitted when null or empty. The page numbers are sent as decimal text, e.g.
        // page 2 with 20 per page gives "2" and "20".
        if(!TextUtils.isEmpty(userType)){
            map.put("userType", userType);
        }
        
        map.put("platformCode", platformCode);
        map.put("areaCode", areaCode);
        map.put("page", page + "");
        map.put("pageSize", pageSize + "");
        // Fixed values sent with every request, regardless of the arguments.
        map.put("isAndroid", "1");
        map.put("version", "2.0");
        startLoad(HttpActions.ARCHIVES_SCHOOLSHOW, map);
    }

}
