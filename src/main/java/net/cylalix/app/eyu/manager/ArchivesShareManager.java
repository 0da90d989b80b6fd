/*
 * Sends an archive id and its current group type to the share action, and parses the reply into an
 * ArchivesResponse with Gson.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.entity.ArchivesResponse;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * 档案分享
 *
 */
public class ArchivesShareManager extends AbstractWebLoadManager<ArchivesResponse> {

    /**
     * Null or empty text gives null; otherwise Gson maps the text directly, and any parse
     * exception is not caught here.
     */
    @Override
    protected ArchivesResponse paserJSON(String s) {
        ArchivesResponse archives = null;
        if(TextUtils.isEmpty(s)){
            return archives;
        }
        Gson gson = new Gson();
        archives = gson.fromJson(s, ArchivesResponse.class);
        return archives;
    }
    
    /**
     * 成长档案分享
     * @param id
     * @param type 当前组类型
     */
    public void share(String id, String type){
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", id);
        map.put("groupShowType", type);
        startLoad(HttpActions.ARCHIVES_SHARE, map);
    }

}
