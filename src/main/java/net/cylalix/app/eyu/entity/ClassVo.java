package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * Holds only id and name; unlike ClassEntity it has no class code.
 */
public class ClassVo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String classId;
    private String className;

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

}
