package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * One row of counts, keyed by area, school and class.
 */
public class ClassNotifyStatisticsBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String areaCode;
    private String areaName;
    private String schoolId;
    private String schoolName;
    private String classId;
    private String className;
    /**
     * Counts are primitive ints, so an unset count reads 0, the same as a real zero. Nothing ties
     * count, read and confirm together; each setter stores exactly what it is given.
     */
    private int count;
    private int read;
    private int confirm;

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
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

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public int getConfirm() {
        return confirm;
    }

    public void setConfirm(int confirm) {
        this.confirm = confirm;
    }

}
