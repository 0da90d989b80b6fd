package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * List-row form of a class notice. It carries a read marker that the detail form lacks.
 */
public class ClassNotifyItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private String classnotificationid;
    private String notificationName;
    private String notificationTime;
    private String notificationcontent;
    /**
     * Primitive int, so it reads 0 if never set. The getter is getIsRead rather than isRead
     * because bean naming keeps the is prefix for boolean.
     */
    private int isRead;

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

    public String getNotificationcontent() {
        return notificationcontent;
    }

    public void setNotificationcontent(String notificationcontent) {
        this.notificationcontent = notificationcontent;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

}
