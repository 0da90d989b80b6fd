package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * Three text fields, each null until set. No value of parentState is checked here.
 */
public class ParentInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String parentId;
    private String parentName;
    private String parentState;

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getParentState() {
        return parentState;
    }

    public void setParentState(String parentState) {
        this.parentState = parentState;
    }

}
