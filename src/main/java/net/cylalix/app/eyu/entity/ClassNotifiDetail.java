package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Detail form of a class notice. Beyond what ClassNotifyItem holds, it adds type, teacher name,
 * treeStr, a list of names and a resource list.
 */
public class ClassNotifiDetail implements Serializable {
    private static final long serialVersionUID = 1L;
    private String classnotificationid;
    private String notificationName;
    /**
     * Kept as text; no format is checked here.
     */
    private String notificationTime;
    private String notificationType;
    private String notificationcontent;
    private String teacherName;
    private String treeStr;
    /**
     * Both lists are null until set and are stored and returned by reference, never copied.
     * Serialization needs their runtime list classes and WorkResVo to be serializable.
     */
    private List<String> names;
    private List<WorkResVo> resList;

    public String getClassnotificationid() {
        return classnotificationid;
    }

    public void setClassnotificationid(String classnotificationid) {
        this.classnotificationid = classnotificationid;
    }

    public String getNotificationName() {
        return notificationName;
    }

    public void setNotificationName(String notificationName) {
        this.notificationName = notificationName;
    }

    public String getNotificationTime() {
        return notificationTime;
    }

    public void setNotificationTime(String notificationTime) {
        this.notificationTime = notificationTime;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public String getNotificationcontent() {
        return notificationcontent;
    }

    public void setNotificationcontent(String notificationcontent) {
        this.notificationcontent = notificationcontent;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getTreeStr() {
        return treeStr;
    }

    public void setTreeStr(String treeStr) {
        this.treeStr = treeStr;
    }

    public List<String> getNames() {
        return names;
    }

    public void setNames(List<String> names) {
        this.names = names;
    }

    public List<WorkResVo> getResList() {
        return resList;
    }

    public void setResList(List<WorkResVo> resList) {
        this.resList = resList;
    }

}
