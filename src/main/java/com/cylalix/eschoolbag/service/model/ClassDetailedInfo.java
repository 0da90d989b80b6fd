/*
 * Holds an interactive session id, a client limit and a list of student heartbeat beans, each with
 * a getter and a setter. The list field StudentInfoList is reached through getStudentList and
 * setStudentList. The constructor and the setter store the caller's list reference as is, so later
 * changes made through that list show up here.
 */
package com.cylalix.eschoolbag.service.model;

import com.cylalix.eschoolbag.service.heartbeat.bean.ClassHeartBeatStudentBean;

import java.util.List;

public class ClassDetailedInfo {
    String interactiveId;
    /**
     * Stored with no range check, so zero or negative values are kept as given.
     */
    int maxClientCount;
    List<ClassHeartBeatStudentBean> StudentInfoList;

    public ClassDetailedInfo(String interactiveId, int maxClientCount,
            List<ClassHeartBeatStudentBean> studentList) {
        super();
        this.interactiveId = interactiveId;
        this.maxClientCount = maxClientCount;
        this.StudentInfoList = studentList;
    }

    public String getInteractiveId() {
        return interactiveId;
    }

    public void setInteractiveId(String interactiveId) {
        this.interactiveId = interactiveId;
    }

    public int getMaxClientCount() {
        return maxClientCount;
    }

    public void setMaxClientCount(int maxClientCount) {
        this.maxClientCount = maxClientCount;
    }

    public List<ClassHeartBeatStudentBean> getStudentList() {
        return StudentInfoList;
    }

    public void setStudentList(List<ClassHeartBeatStudentBean> studentList) {
        this.StudentInfoList = studentList;
    }

    @Override
    public String toString() {
        // The output starts with RequestClassDetailInfo and labels the list
        // ClassHeartBeatStudentBean. The list prints through its own toString, or as null when
        // unset.
        return "RequestClassDetailInfo [interactiveId=" + interactiveId
                + ", maxClientCount=" + maxClientCount + ", ClassHeartBeatStudentBean="
                + StudentInfoList + "]";
    }
    
    

}
