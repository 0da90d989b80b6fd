/*
 * Sends a praise for a picture in a growth-archive entry to ARCHIVES_ADDPICPRAISE and parses the
 * reply into an ArchivesResponse.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.entity.ArchivesResponse;
import net.cylalix.app.eyu.utils.HttpActions;

public class ArchivesAddPicPraiseManager extends AbstractWebLoadManager<ArchivesResponse> {
    public void addPraisePic(String groupUpShowId, String picUrl, String userId, String shoolId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("groupUpShowId", groupUpShowId);
        // The userId argument is sent as personId and shoolId as grade, so callers must pass them
        // in that order.
        params.put("personId", userId);
        params.put("grade", shoolId);
        params.put("picUrl", picUrl);
        startLoad(HttpActions.ARCHIVES_ADDPICPRAISE, params);
    }

    @Override
    protected ArchivesResponse paserJSON(String string) {
        // Null or empty text yields null.
        ArchivesResponse list = null;
        if (TextUtils.isEmpty(string)) {
        } else {
            Gson gson = new Gson();
            list = gson.fromJson(string, ArchivesResponse.class);
        }
        return list;
    }
}
