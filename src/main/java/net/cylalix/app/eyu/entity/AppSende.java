package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * Uses classId and className in camel case, unlike classid and classname in the result types, so
 * the accessor names differ too.
 */
public class AppSende implements Serializable {
    private static final long serialVersionUID = 1L;
    private String classId;
    private String className;
    private String sendeeId;
    private String sendeeName;
    /**
     * sendeeType is free text; no allowed values are enforced here.
     */
    private String sendeeType;

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getSendeeId() {
        return sendeeId;
    }

    public void setSendeeId(String sendeeId) {
        this.sendeeId = sendeeId;
    }

    public String getSendeeName() {
        return sendeeName;
    }

    public void setSendeeName(String sendeeName) {
        this.sendeeName = sendeeName;
    }

    public String getSendeeType() {
        return sendeeType;
    }

    public void setSendeeType(String sendeeType) {
        this.sendeeType = sendeeType;
    }

}
