package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Full notice carried in AppNoticeDetail.data. It repeats the AppNotice fields and adds subject
 * and publisher ids, a modify date, attachments and objects.
 */
public class AppNoticeData implements Serializable {
    private static final long serialVersionUID = 1L;
    private String noticeid;
    private String title;
    private String content;
    private String subject;
    private String subjectid;
    private String publisherid;
    private String publishername;
    /**
     * Dates, counts and flags are primitives and read as 0 when unset.
     */
    private long createdate;
    private long modifydate;
    private int confirmnum;
    private int sendnum;
    private int iscomplete;
    private int isread;
    /**
     * Both lists are null rather than empty until set, so check for null before iterating.
     */
    private List<AppNoticeAttach> attach;
    /**
     * The element type is AppNoticeObjectsList, not AppNoticeObjects.
     */
    private List<AppNoticeObjectsList> objects;

    public String getNoticeid() {
        return noticeid;
    }

    public void setNoticeid(String noticeid) {
        this.noticeid = noticeid;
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

    public String getSubjectid() {
        return subjectid;
    }

    public void setSubjectid(String subjectid) {
        this.subjectid = subjectid;
    }

    public String getPublisherid() {
        return publisherid;
    }

    public void setPublisherid(String publisherid) {
        this.publisherid = publisherid;
    }

    public String getPublishername() {
        return publishername;
    }

    public void setPublishername(String publishername) {
        this.publishername = publishername;
    }

    public long getCreatedate() {
        return createdate;
    }

    public void setCreatedate(long createdate) {
        this.createdate = createdate;
    }

    public long getModifydate() {
        return modifydate;
    }

    public void setModifydate(long modifydate) {
        this.modifydate = modifydate;
    }

    public int getConfirmnum() {
        return confirmnum;
    }

    public void setConfirmnum(int confirmnum) {
        this.confirmnum = confirmnum;
    }

    public int getSendnum() {
        return sendnum;
    }

    public void setSendnum(int sendnum) {
        this.sendnum = sendnum;
    }

    public int getIscomplete() {
        return iscomplete;
    }

    public void setIscomplete(int iscomplete) {
        this.iscomplete = iscomplete;
    }

    public int getIsread() {
        return isread;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }

    public List<AppNoticeAttach> getAttach() {
        return attach;
    }

    public void setAttach(List<AppNoticeAttach> attach) {
        this.attach = attach;
    }

    public List<AppNoticeObjectsList> getObjects() {
        return objects;
    }

    public void setObjects(List<AppNoticeObjectsList> objects) {
        this.objects = objects;
    }

}
