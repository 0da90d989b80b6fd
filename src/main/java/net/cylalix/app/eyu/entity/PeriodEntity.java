package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * periodId and subjectId are both text. Nothing here checks that the subject exists.
 */
public class PeriodEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String periodId;
    private String subjectId;
    private String name;

    public String getPeriodId() {
        return periodId;
    }

    public void setPeriodId(String periodId) {
        this.periodId = periodId;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The row text of the ArrayAdapter choice lists that show it. */
    @Override
    public String toString() {
        // Returns null while name is unset, because no default label is substituted.
        return name;
    }
}
