package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Unset long times read as 0, so a zero inputtime or publishtime cannot be told apart from a
 * missing one.
 */
public class AppResultDetail implements Serializable {
    private static final long serialVersionUID = 1L;
    private String code;
    private String message;
    private String id;
    private String classid;
    private String classname;
    private String title;
    private String teacherid;
    private String teachername;
    private long inputtime;
    private long publishtime;
    /**
     * subject and lsit are separate lists; nothing keeps their sizes or order matched.
     */
    private List<String> subject;
    /**
     * The field name lsit is part of the Java serialized form; renaming it drops the value from
     * previously serialized objects.
     */
    private List<AppResultSubjectList> lsit;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public List<AppResultSubjectList> getLsit() {
        return lsit;
    }

    public void setLsit(List<AppResultSubjectList> lsit) {
        this.lsit = lsit;
    }

}
