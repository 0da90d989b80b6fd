package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The whole record serializes as one object, contentList included, so InteractiveClassCAnswer and
 * the list's runtime class must both be serializable.
 */
public class InteractiveClass implements Serializable {
    private static final long serialVersionUID = 1L;
    private String classRoomId;
    private String title;
    private String content;
    private String subject;
    private String personName;
    private String typeId;
    private String typeName;
    /**
     * The two image fields are stored separately; neither is derived from the other.
     */
    private String bigImage;
    private String smallImage;
    private String resId;
    /**
     * size and time are strings, unlike createTime, which is a long. Nothing here parses or checks
     * them.
     */
    private String size;
    private String time;
    /**
     * Primitive, so 0 when unset rather than null.
     */
    private long createTime;
    /**
     * Null until set. The getter hands out the stored list itself, so edits through it change this
     * object.
     */
    private List<InteractiveClassCAnswer> contentList;

    public String getClassRoomId() {
        return classRoomId;
    }

    public void setClassRoomId(String classRoomId) {
        this.classRoomId = classRoomId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getBigImage() {
        return bigImage;
    }

    public void setBigImage(String bigImage) {
        this.bigImage = bigImage;
    }

    public String getSmallImage() {
        return smallImage;
    }

    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public List<InteractiveClassCAnswer> getContentList() {
        return contentList;
    }

    public void setContentList(List<InteractiveClassCAnswer> contentList) {
        this.contentList = contentList;
    }

}
