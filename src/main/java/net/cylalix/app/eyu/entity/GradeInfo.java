/*
 * Serializable record of one class within a grade, holding its ids, names, grade number and a
 * selection flag as plain fields with getters and setters. A private helper turns a grade number
 * string into a Chinese grade label, and any value it does not match becomes a fallback label.
 */
package net.cylalix.app.eyu.entity;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 年级相关 *
 */
public class GradeInfo implements Serializable {

    public static final String key="eyu.grade";

    /**
     * Fixed so that instances serialized earlier can still be read after the field layout changes.
     */
    private static final long serialVersionUID = 8292361771986382547L;

    private String gradeName;

    private String classId;

    private String className;

    private String grade;       //年级数字

    private String gradeClass;

    private String orgaId;		//School Id

    /**
     * Starts false and is changed only through setChoose.
     */
    private boolean choose;

    /**
     * Compares by exact String.equals, so "1" to "6" give the primary grades, "7" to "9" give 初一
     * to 初三 and "10" to "12" give 高一 to 高三; values such as "13", "01" or " 1" all fall through to
     * 其他班级.
     */
    private static String converToGradeName(String grade) {
        // Checking for null or empty first matters because grade.equals below would throw a
        // NullPointerException on null.
        if (TextUtils.isEmpty(grade))
            return "其他班级";
        if (grade.equals("1"))
            return "一年级";
        else if (grade.equals("2"))
            return "二年级";
        else if (grade.equals("3"))
            return "三年级";
        else if (grade.equals("4"))
            return "四年级";
        else if (grade.equals("5"))
            return "五年级";
        else if (grade.equals("6"))
            return "六年级";
        else if (grade.equals("7"))
            return "初一";
        else if (grade.equals("8"))
            return "初二";
        else if (grade.equals("9"))
            return "初三";
        else if (grade.equals("10"))
            return "高一";
        else if (grade.equals("11"))
            return "高二";
        else if (grade.equals("12"))
            return "高三";
        else
            return "其他班级";
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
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

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getGradeClass() {
        return gradeClass;
    }

    public void setGradeClass(String gradeClass) {
        this.gradeClass = gradeClass;
    }

    public String getOrgaId() {
        return orgaId;
    }

    public void setOrgaId(String orgaId) {
        this.orgaId = orgaId;
    }
}
