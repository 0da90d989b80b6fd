package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * result and desc are Strings; each is null until set.
 */
public class BaseResponse implements Serializable {
    private static final long serialVersionUID = 1L;
    private String result;
    private String desc;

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

}
