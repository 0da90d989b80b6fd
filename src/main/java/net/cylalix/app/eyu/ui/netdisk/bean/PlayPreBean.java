/*
 * Holds the preview, thumbnail, play and download addresses of one resource, filled from a JSON
 * object by the static parser. Every field is public and read directly by callers, and the class
 * is Serializable so the object can be passed between components.
 */
package net.cylalix.app.eyu.ui.netdisk.bean;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayPreBean implements Serializable {
    public String json;
    public String downUrl;
    public String playUrl;
    public String fileExt;
    public String resId;
    public String prevUrl;
    public String thumbnailUrl;
    public boolean existPrev;
    public boolean existThum;
    public String html4Path;

    /**
     * Each key is read with a strict getter, so a missing key or a value that cannot be converted
     * throws JSONException and no bean is returned.
     */
    public static PlayPreBean parseDataFromBoutiqueJson(JSONObject jsonObj) throws JSONException {
        Gson gson = new Gson();
        PlayPreBean bean = new PlayPreBean();
        bean.resId = jsonObj.getString("resId");
        bean.json = jsonObj.getString("json");
        bean.fileExt = jsonObj.getString("fileExt");
        bean.resId = jsonObj.getString("resId");
        bean.existPrev = jsonObj.getBoolean("existPrev");
        bean.existThum = jsonObj.getBoolean("existThum");
        bean.prevUrl = jsonObj.getString("prevUrl");
        bean.thumbnailUrl = jsonObj.getString("thumbnailUrl");
        bean.playUrl = jsonObj.getString("playUrl");
        bean.downUrl = jsonObj.getString("downUrl");
        bean.html4Path = jsonObj.getString("html4Path");

        return bean;
    }

}
