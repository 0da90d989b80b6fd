package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * One file entry. extName is stored apart from fileName, and nothing here keeps the two
 * consistent.
 */
public class GroupFile implements Serializable {
    private static final long serialVersionUID = 1L;
    private String fileId;
    private String fileName;
    private String extName;
    private String fezoId;
    private String fileDownUrl;
    private String fileViewUrl;
    /**
     * Despite the plural name this is a single string. This class does not split it into separate
     * ids.
     */
    private String thumbnailFezoIds;
    private String creatorName;
    private String type;
    /**
     * Primitive long, so an unset size reads 0, the same as an empty file. createTime likewise
     * reads 0 when unset.
     */
    private long fileSize;
    private long createTime;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getExtName() {
        return extName;
    }

    public void setExtName(String extName) {
        this.extName = extName;
    }

    public String getFezoId() {
        return fezoId;
    }

    public void setFezoId(String fezoId) {
        this.fezoId = fezoId;
    }

    public String getFileDownUrl() {
        return fileDownUrl;
    }

    public void setFileDownUrl(String fileDownUrl) {
        this.fileDownUrl = fileDownUrl;
    }

    public String getFileViewUrl() {
        return fileViewUrl;
    }

    public void setFileViewUrl(String fileViewUrl) {
        this.fileViewUrl = fileViewUrl;
    }

    public String getThumbnailFezoIds() {
        return thumbnailFezoIds;
    }

    public void setThumbnailFezoIds(String thumbnailFezoIds) {
        this.thumbnailFezoIds = thumbnailFezoIds;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

}
