package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Shares many field names with AppResultDetail but has no inheritance link, so a change to one
 * type is not reflected in the other.
 */
public class AppResultScore implements Serializable {
    private static final long serialVersionUID = 1L;
    private String scoreid;
    private String scoreviewid;
    private String classid;
    private String classname;
    private String title;
    private String teacherid;
    private String teachername;
    /**
     * isconfirm and publish are Strings, not booleans; compare them as text and expect null when
     * unset.
     */
    private String isconfirm;
    private String publish;
    /**
     * Unset times read as 0, the same as a stored zero.
     */
    private long inputtime;
    private long publishtime;
    private List<String> subject;

    public String getScoreid() {
        return scoreid;
    }

    public void setScoreid(String scoreid) {
        this.scoreid = scoreid;
    }

    public String getScoreviewid() {
        return scoreviewid;
    }

    public void setScoreviewid(String scoreviewid) {
        this.scoreviewid = scoreviewid;
    }

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTeacherid() {
        return teacherid;
    }

    public void setTeacherid(String teacherid) {
        this.teacherid = teacherid;
    }

    public String getTeachername() {
        return teachername;
    }

    public void setTeachername(String teachername) {
        this.teachername = teachername;
    }

    public String getIsconfirm() {
        return isconfirm;
    }

    public void setIsconfirm(String isconfirm) {
        this.isconfirm = isconfirm;
    }

    public String getPublish() {
        return publish;
    }

    public void setPublish(String publish) {
        this.publish = publish;
    }

    public long getInputtime() {
        return inputtime;
    }

    public void setInputtime(long inputtime) {
        this.inputtime = inputtime;
    }

    public long getPublishtime() {
        return publishtime;
    }

    public void setPublishtime(long publishtime) {
        this.publishtime = publishtime;
    }

    public List<String> getSubject() {
        return subject;
    }

    public void setSubject(List<String> subject) {
        this.subject = subject;
    }

}
