package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * An id and name pair for a subject; both are null until set.
 */
public class SubjectBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String subjectId;
    private String subjectName;

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    /** The row text of the ArrayAdapter choice lists that show it. */
    @Override
    public String toString() {
        // Returns null while subjectName is unset, because no default label is substituted.
        return subjectName;
    }
}
