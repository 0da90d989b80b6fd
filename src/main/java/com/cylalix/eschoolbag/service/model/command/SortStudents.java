/*
 * Represents one group of students, named by gId and gName, holding a list of student heartbeat
 * beans. Both constructors start the list empty, so addStudent works right away; the no-argument
 * one leaves gId and gName null. Students are added one by one with addStudent, or the whole list
 * is swapped at once with setStudents. The class is Cloneable and Serializable, so serializing a
 * group also serializes every bean in its list, and those beans must be serializable too.
 */
package com.cylalix.eschoolbag.service.model.command;

import com.cylalix.eschoolbag.service.heartbeat.bean.ClassHeartBeatStudentBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SortStudents implements Cloneable, Serializable {
    private List<ClassHeartBeatStudentBean> students;
    private String gId;
    private String gName;

    public SortStudents() {
        students = new ArrayList<>();
    }

    public SortStudents(String gId, String gName) {
        this.gId = gId;
        this.gName = gName;
        this.students = new ArrayList<>();
    }

    public String getgId() {
        return gId;
    }

    public void setgId(String gId) {
        this.gId = gId;
    }

    public String getgName() {
        return gName;
    }

    public void setgName(String gName) {
        this.gName = gName;
    }

    public List<ClassHeartBeatStudentBean> getStudents() {
        return students;
    }

    /**
     * The new list is stored by reference, not copied, so the caller's list becomes this group's
     * list.
     */
    public void setStudents(List<ClassHeartBeatStudentBean> students) {
        this.students = students;
    }

    /**
     * Appends to whichever list is current; after setStudents(null) this call throws
     * NullPointerException.
     */
    public void addStudent(ClassHeartBeatStudentBean student) {
        students.add(student);
    }

    // Shallow copy: the student list is shared with the original
    @Override
    public SortStudents clone() {
        SortStudents o = null;
        try {
            // super.clone does not throw here because the class implements Cloneable; if it ever
            // did, the catch only prints the trace and null is returned.
            o = (SortStudents) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

}
