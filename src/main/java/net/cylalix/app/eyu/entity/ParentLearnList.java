package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Wraps the rows list only. It stays null, not empty, until set.
 */
public class ParentLearnList implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<ParentLearnVo> rows;

    public List<ParentLearnVo> getRows() {
        return rows;
    }

    public void setRows(List<ParentLearnVo> rows) {
        this.rows = rows;
    }

}
