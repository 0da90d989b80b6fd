package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

public class AppTeachList implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The AppTeachItem elements must be Serializable for this list to serialize.
     */
    private List<AppTeachItem> rows;

    public List<AppTeachItem> getRows() {
        return rows;
    }

    public void setRows(List<AppTeachItem> rows) {
        this.rows = rows;
    }

}
