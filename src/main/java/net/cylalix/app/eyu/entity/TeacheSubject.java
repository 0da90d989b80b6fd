package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * Four text fields describing a class and subject, stored as given.
 */
public class TeacheSubject implements Serializable {
    private static final long serialVersionUID = 1L;
    private String classid;
    private String classname;
    /**
     * Kept as text; no allowed values are enforced here.
     */
    private String classidentity;
    private String subjectname;

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public String getClassidentity() {
        return classidentity;
    }

    public void setClassidentity(String classidentity) {
        this.classidentity = classidentity;
    }

    public String getSubjectname() {
        return subjectname;
    }

    public void setSubjectname(String subjectname) {
        this.subjectname = subjectname;
    }

}
