package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * Wrapper for a single notice. data is null until set, so check it before reading the notice.
 */
public class AppNoticeDetail implements Serializable {
    private static final long serialVersionUID = 1L;
    private String code;
    private String message;
    private AppNoticeData data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public AppNoticeData getData() {
        return data;
    }

    public void setData(AppNoticeData data) {
        this.data = data;
    }

}
