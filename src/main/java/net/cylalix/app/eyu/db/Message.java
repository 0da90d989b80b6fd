package net.cylalix.app.eyu.db;

import java.io.Serializable;

/**
 * Entity mapped to table MESSAGE.
 */
public class Message implements Serializable, Cloneable {

    /**
     * Both MessageDao and HistoryDao store this class with the same column mapping. The fixed
     * serialVersionUID keeps serialized instances readable after field changes that Java
     * serialization treats as compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Boxed fields may hold null and map to nullable columns. Primitive fields map to NOT NULL
     * columns and default to 0 or false.
     */
    private Long id;
    private String msgId;
    private Integer type;
    private String subType;
    private String subTypeName;
    private String subTypeImage;
    private String content;
    private String oldContent;
    private Long createTime;
    private long topTime;
    private Long readTime;
    private long differTime;
    private String fromId;
    private String fromName;
    private String toId;
    private String toName;
    private int fromOrTo;
    private int isGroup;
    private boolean isOpen;
    private boolean isLock;
    private String userType;
    private String photo;
    private int state;
    private double latitude;
    private double longitude;
    private long metaData;
    private boolean voiceRead;
    private Integer imgSendSuccess;
    /**
     * picProgress is not a column in either table. It is never saved, and neither DAO's readEntity
     * sets it.
     */
    private float picProgress;

    /**
     * Leaves boxed fields null and primitive fields at 0, 0d or false.
     */
    public Message() {
    }

    /**
     * Parameters follow column positions 0 to 27, because both DAOs call this constructor by
     * position from a cursor. picProgress is not a parameter and starts at 0.
     */
    public Message(Long id, String msgId, Integer type, String subType, String subTypeName, String subTypeImage, String content, String oldContent, Long createTime, long topTime, Long readTime, long differTime, String fromId, String fromName, String toId, String toName, int fromOrTo, int isGroup, boolean isOpen, boolean isLock, String userType, String photo, int state, double latitude, double longitude, long metaData, boolean voiceRead, Integer imgSendSuccess) {
        this.id = id;
        this.msgId = msgId;
        this.type = type;
        this.subType = subType;
        this.subTypeName = subTypeName;
        this.subTypeImage = subTypeImage;
        this.content = content;
        this.oldContent = oldContent;
        this.createTime = createTime;
        this.topTime = topTime;
        this.readTime = readTime;
        this.differTime = differTime;
        this.fromId = fromId;
        this.fromName = fromName;
        this.toId = toId;
        this.toName = toName;
        this.fromOrTo = fromOrTo;
        this.isGroup = isGroup;
        this.isOpen = isOpen;
        this.isLock = isLock;
        this.userType = userType;
        this.photo = photo;
        this.state = state;
        this.latitude = latitude;
        this.longitude = longitude;
        this.metaData = metaData;
        this.voiceRead = voiceRead;
        this.imgSendSuccess = imgSendSuccess;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getSubTypeName() {
        return subTypeName;
    }

    public void setSubTypeName(String subTypeName) {
        this.subTypeName = subTypeName;
    }

    public String getSubTypeImage() {
        return subTypeImage;
    }

    public void setSubTypeImage(String subTypeImage) {
        this.subTypeImage = subTypeImage;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getOldContent() {
        return oldContent;
    }

    public void setOldContent(String oldContent) {
        this.oldContent = oldContent;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public long getTopTime() {
        return topTime;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    public Long getReadTime() {
        return readTime;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    public long getDifferTime() {
        return differTime;
    }

    public void setDifferTime(long differTime) {
        this.differTime = differTime;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public int getFromOrTo() {
        return fromOrTo;
    }

    public void setFromOrTo(int fromOrTo) {
        this.fromOrTo = fromOrTo;
    }

    public int getIsGroup() {
        return isGroup;
    }

    public void setIsGroup(int isGroup) {
        this.isGroup = isGroup;
    }

    public boolean getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public boolean getIsLock() {
        return isLock;
    }

    public void setIsLock(boolean isLock) {
        this.isLock = isLock;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getMetaData() {
        return metaData;
    }

    public void setMetaData(long metaData) {
        this.metaData = metaData;
    }

    public boolean getVoiceRead() {
        return voiceRead;
    }

    public void setVoiceRead(boolean voiceRead) {
        this.voiceRead = voiceRead;
    }

    /**
     * Both DAOs call this getter by this name when binding, so renaming it means changing them
     * too.
     */
    public Integer isImgSendSuccess() {
        return imgSendSuccess;
    }

    public void setImgSendSuccess(Integer imgSendSuccess) {
        this.imgSendSuccess = imgSendSuccess;
    }

    public float getPicProgress() {
        return picProgress;
    }

    public void setPicProgress(float picProgress) {
        this.picProgress = picProgress;
    }

    @Override
    public Message clone() {
        try {
            return (Message) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

}
