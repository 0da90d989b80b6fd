package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

public class GroupFileList implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Null until set; stored and returned by reference, not copied.
     */
    private List<GroupFile> rows;

    public List<GroupFile> getRows() {
        return rows;
    }

    public void setRows(List<GroupFile> rows) {
        this.rows = rows;
    }

}
