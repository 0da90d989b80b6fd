package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Wrapper for notice summaries. data is null, not empty, until set.
 */
public class AppNoticeList implements Serializable {
    private static final long serialVersionUID = 1L;
    private String code;
    private List<AppNotice> data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<AppNotice> getData() {
        return data;
    }

    public void setData(List<AppNotice> data) {
        this.data = data;
    }

}
