package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * Shares id, name, type, areacode, organizeId and organize with ChooseItemBean and adds class id
 * and name. It has no child list and no choose flag.
 */
public class ContactSelectedBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String areacode;
    private String id;
    private String name;
    private String type;
    private String classId;
    private String className;
    private String organizeId;
    /**
     * Primitive flag, so false until set.
     */
    private boolean organize;

    public String getAreacode() {
        return areacode;
    }

    public void setAreacode(String areacode) {
        this.areacode = areacode;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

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

    public String getOrganizeId() {
        return organizeId;
    }

    public void setOrganizeId(String organizeId) {
        this.organizeId = organizeId;
    }

    public boolean isOrganize() {
        return organize;
    }

    public void setOrganize(boolean organize) {
        this.organize = organize;
    }

}
