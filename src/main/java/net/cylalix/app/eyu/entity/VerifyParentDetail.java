package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One class name with its list of ParentInfo entries. The list stays null until set.
 */
public class VerifyParentDetail implements Serializable {
    private static final long serialVersionUID = 1L;
    private String className;
    private List<ParentInfo> parentInfo;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public List<ParentInfo> getParentInfo() {
        return parentInfo;
    }

    public void setParentInfo(List<ParentInfo> parentInfo) {
        this.parentInfo = parentInfo;
    }

}
