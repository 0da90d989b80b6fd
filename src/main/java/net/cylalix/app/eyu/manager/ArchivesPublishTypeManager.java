/*
 * Requests the publishing channels open to the current role with no parameters and parses the
 * reply, a JSON array, into a List of ArchivesPublishType via Gson.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import net.cylalix.app.eyu.entity.ArchivesPublishType;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * 查看对当前角色开放的成长档案发布途径
 *
 */
public class ArchivesPublishTypeManager extends AbstractWebLoadManager<List<ArchivesPublishType>> {

    @Override
    protected List<ArchivesPublishType> paserJSON(String s) {
        List<ArchivesPublishType> mList = null;
        if(TextUtils.isEmpty(s)){
            return mList;
        }
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // ArchivesPublishType objects instead of generic maps.
        Type type = new TypeToken<List<ArchivesPublishType>>() {}.getType();
        mList = gson.fromJson(s, type);
        return mList;
    }
    
    public void getPublishTypes(){
        startLoad(HttpActions.ARCHIVES_GETPUBLISHTYPE, null);
    }

}
