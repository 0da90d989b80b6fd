package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * One resource with several URL fields. Nothing here chooses between them or checks that they
 * agree.
 */
public class GuidanceExtraBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String resourceId;
    private String resourceName;
    private String resourceExt;
    /**
     * Primitive long, so 0 when absent.
     */
    private long resourceSize;
    private String fileUrl;
    /**
     * Independent of fileUrl; setting one never changes the other.
     */
    private String fileUrl2;
    private String downloadUrl;
    private String fileFid;

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getResourceExt() {
        return resourceExt;
    }

    public void setResourceExt(String resourceExt) {
        this.resourceExt = resourceExt;
    }

    public long getResourceSize() {
        return resourceSize;
    }

    public void setResourceSize(long resourceSize) {
        this.resourceSize = resourceSize;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFileUrl2() {
        return fileUrl2;
    }

    public void setFileUrl2(String fileUrl2) {
        this.fileUrl2 = fileUrl2;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFileFid() {
        return fileFid;
    }

    public void setFileFid(String fileFid) {
        this.fileFid = fileFid;
    }

}
