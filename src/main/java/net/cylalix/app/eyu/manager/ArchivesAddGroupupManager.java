/*
 * Publishes a growth-archive item. addGroupup builds the request from the item id, the publish
 * type id and name, and the stored user's grade. When the current user is a parent, it also adds
 * the first child's details. The reply is parsed with Gson into an ArchivesResponse.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.entity.ArchivesResponse;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * 成长档案  发表
 *
 * @ClassName: ArchivesAddGroupupManager
 */
public class ArchivesAddGroupupManager extends AbstractWebLoadManager<ArchivesResponse> {

    public void addGroupup(String wzid, String leixing, String leixingname) {
        JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", wzid);
        // Concatenation with an empty string turns the user's grade into text for sectionId.
        params.put("sectionId", user.getGrade() + "");
        params.put("publishId", leixing);
        params.put("publishName", leixingname);

        // Reads the user type from EyuPreference and compares it with UserType.PARENT's string
        // form, not with the type on the stored JyUser.
        if (UserType.PARENT.toString().equals(EyuPreference.I().getUserType())) {
            List<JyUser> childs = JyUserPaserManager.parser(user.getChilds());
            // Only the first parsed child is used. With no children, or a first child without a
            // name, no child parameters are sent.
            if (childs != null && childs.size() != 0) {
                JyUser child = childs.get(0);
                if (!TextUtils.isEmpty(child.getName())) {
                    String childName = child.getName();
                    String childId = child.getPersonid();
                    params.put("publisherChildId", childId);
                    params.put("publisherChildName", childName);
                }
            }
        }

        startLoad(HttpActions.ARCHIVES_SHARETEACHERCONTENT, params);
    }

    @Override
    protected ArchivesResponse paserJSON(String string) {
        ArchivesResponse list = null;
        if (TextUtils.isEmpty(string)) {
        } else {
            Gson gson = new Gson();
            list = gson.fromJson(string, ArchivesResponse.class);
        }
        return list;
    }

}
