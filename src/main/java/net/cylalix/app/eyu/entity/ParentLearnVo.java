package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * One learning resource row. Every field except filesize is text.
 */
public class ParentLearnVo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String fid;
    private String title;
    private String attachment;
    /**
     * downloadurl and attachment are independent; neither is derived from the other here.
     */
    private String downloadurl;
    private String restype;
    private String teachername;
    /**
     * addtime is a string, so sorting by it needs parsing outside this class.
     */
    private String addtime;
    /**
     * filesize is a long and reads 0 when unset, indistinguishable from a real 0.
     */
    private long filesize;

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    public void setDownloadurl(String downloadurl) {
        this.downloadurl = downloadurl;
    }

    public String getRestype() {
        return restype;
    }

    public void setRestype(String restype) {
        this.restype = restype;
    }

    public String getTeachername() {
        return teachername;
    }

    public void setTeachername(String teachername) {
        this.teachername = teachername;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

}
