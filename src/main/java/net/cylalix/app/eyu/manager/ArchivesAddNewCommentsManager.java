/*
 * Posts a reply to a growth-archive entry and parses the reply into an ArchivesResponse. Account,
 * real name and person id come from EyuPreference. The stored JyUser is read only for its master
 * flag. Everything else, including userType, is passed in by the caller.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.entity.ArchivesResponse;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * 成长档案  回复
 *
 * @ClassName: ArchivesAddNewCommentsManager
 */
public class ArchivesAddNewCommentsManager extends AbstractWebLoadManager<ArchivesResponse> {

    public void addComment(String content, String groupUpShowId, String contentType, String journeyTemplate,
                           String commentPic, String userType, String publisherId) {
        JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
        Map<String, String> params = new HashMap<String, String>();
        params.put("content", content);
        params.put("createUser", EyuPreference.I().getAccount());
        params.put("realName", EyuPreference.I().getRealName());
        params.put("personId", EyuPreference.I().getPersonId());
        params.put("groupUpshowId", groupUpShowId);
        params.put("contentType", contentType);
        params.put("journeyTemplate", journeyTemplate);
        // commentPic goes into the map as given, even when it is null.
        params.put("commentPic", commentPic);
        params.put("publisherId", publisherId);
        // isMaster is set to "1" only for master users. Otherwise the key is left out rather than
        // sent with another value.
        if(user.isMaster()){
            params.put("isMaster", "1");
        }
        params.put("userType",userType);
        startLoad(HttpActions.ARCHIVES_ADDNEWCOMMENTS, params);
    }

    @Override
    protected ArchivesResponse paserJSON(String string) {
        // Null or empty reply text gives null instead of an empty response.
        ArchivesResponse list = null;
        if (TextUtils.isEmpty(string)) {
        } else {
            Gson gson = new Gson();
            list = gson.fromJson(string, ArchivesResponse.class);
        }
        return list;
    }

}
