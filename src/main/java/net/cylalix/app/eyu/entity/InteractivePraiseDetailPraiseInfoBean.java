package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class InteractivePraiseDetailPraiseInfoBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Never returns null. A null object gives a bean whose fields stay null. A present object with
     * a missing key gives an empty string, because optString never returns null.
     */
    public static InteractivePraiseDetailPraiseInfoBean parserBean(JSONObject jsonObject) {
        InteractivePraiseDetailPraiseInfoBean bean = new InteractivePraiseDetailPraiseInfoBean();
        if (jsonObject != null) {
            bean.setId(jsonObject.optString("id"));
            bean.setName(jsonObject.optString("name"));
        }
        return bean;
    }

    /**
     * Returns an empty list, never null, when the array is null. An element that is not an object
     * still adds a bean with null fields, so the list length always equals the array length.
     */
    public static List<InteractivePraiseDetailPraiseInfoBean> parserList(JSONArray jsonArray) {
        List<InteractivePraiseDetailPraiseInfoBean> list = new ArrayList<InteractivePraiseDetailPraiseInfoBean>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(parserBean(jsonArray.optJSONObject(i)));
            }
        }
        return list;
    }

}
