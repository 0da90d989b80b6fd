package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

public class AppTeachCommentList implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * total and records are plain ints, 0 when unset; nothing ties them to rows.size().
     */
    private int total;
    private int records;
    private List<AppTeachCommentItem> rows;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getRecords() {
        return records;
    }

    public void setRecords(int records) {
        this.records = records;
    }

    public List<AppTeachCommentItem> getRows() {
        return rows;
    }

    public void setRows(List<AppTeachCommentItem> rows) {
        this.rows = rows;
    }

}
