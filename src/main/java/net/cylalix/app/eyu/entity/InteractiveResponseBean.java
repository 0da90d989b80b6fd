package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import org.json.JSONObject;

/**
 * Carries result and desc as text, with the data payload left as raw JSON.
 */
public class InteractiveResponseBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String result;
    private String desc;
    /**
     * Kept unparsed; each reader pulls its own keys out of it.
     */
    private JSONObject data;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

}
