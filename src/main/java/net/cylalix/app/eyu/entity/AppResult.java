package net.cylalix.app.eyu.entity;

import java.io.Serializable;

public class AppResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private String code;
    private AppResultList result;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * May be null when never set, so check it before calling getLists().
     */
    public AppResultList getResult() {
        return result;
    }

    public void setResult(AppResultList result) {
        this.result = result;
    }

}
