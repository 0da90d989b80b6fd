/*
 * Requests one archive entry by id and builds an ArchivesShow from the "vo" object of the reply,
 * with ArchivesPaserManager filling in the fields.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.db.ArchivesShow;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

public class ArchivesShowDetailManager extends AbstractWebLoadManager<ArchivesShow> {

    /**
     * Returns null for empty text, for invalid JSON (the exception is caught and printed), and
     * when "vo" is absent.
     */
    @Override
    protected ArchivesShow paserJSON(String s) {
        ArchivesShow show = null;
        if(TextUtils.isEmpty(s)){
            return show;
        }
        try {
            JSONObject jo = new JSONObject(s);
            if(jo != null){
                JSONObject data = jo.optJSONObject("vo");
                if(data!=null){
                    // The instance is created here and then filled in place by parserArchivesShow,
                    // rather than being returned by it.
                    show = new ArchivesShow();
                    ArchivesPaserManager.parserArchivesShow(data, show);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return show;
    }
    
    /**
     * 拉取档案详情
     * @param id
     */
    public void loadArchivesDetail(String id){
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", id);
        startLoad(HttpActions.ARCHIVES_ARCHIVES_DETAIL, map);
    }

}
