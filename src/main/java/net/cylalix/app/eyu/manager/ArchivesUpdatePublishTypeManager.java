/*
 * Sends an archive id with a new publishing channel value to the update action, and parses the
 * reply into an ArchivesResponse with Gson.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.entity.ArchivesResponse;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * 修改发布途径
 *
 */
public class ArchivesUpdatePublishTypeManager extends AbstractWebLoadManager<ArchivesResponse> {

    /**
     * Null or empty text gives null; a Gson parse failure is not caught here and reaches the
     * caller.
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
     * 更新发布途径
     * @param id
     * @param publishType 发布途径
     */
    public void updatePublish(String id, String publishType){
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", id);
        map.put("publishType", publishType);
        startLoad(HttpActions.ARCHIVES_UPDATEPUBLISHTYPE, map);
    }

}
