package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable with a fixed serialVersionUID; the list and its AppNoticeObjects elements are
 * written out along with it.
 */
public class AppNoticeObjectsList implements Serializable {
    private static final long serialVersionUID = 1L;
    private String classid;
    private String classname;
    private List<AppNoticeObjects> object;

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

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<AppNoticeObjects> getObject() {
        return object;
    }

    public void setObject(List<AppNoticeObjects> object) {
        this.object = object;
    }

}
