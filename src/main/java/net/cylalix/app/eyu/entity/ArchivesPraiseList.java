package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

public class ArchivesPraiseList implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * result and list are set independently; list may be null even when result is set.
     */
    private String result;
    private List<ArchivesPraiseItem> list;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public List<ArchivesPraiseItem> getList() {
        return list;
    }

    public void setList(List<ArchivesPraiseItem> list) {
        this.list = list;
    }

}
