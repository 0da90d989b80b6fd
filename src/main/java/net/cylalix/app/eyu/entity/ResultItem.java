/*
 * Carries one list entry made of String attributes plus an int isRead, with a getter and setter
 * for each and no behavior of its own. It is Serializable so entries can be handed around whole.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;

public class ResultItem implements Serializable {

    /**
     * A fixed serialVersionUID lets earlier serialized forms still load after compatible changes
     * such as added fields.
     */
    private static final long serialVersionUID = 1L;
    private String importime;
    private String info;
    /**
     * ispublish, like the time fields importime and publishTime, is a String kept exactly as set;
     * nothing here parses or validates it.
     */
    private String ispublish;
    private String scoreId;

    private String scoreName;
    private String teacherid;
    private String publishTime;
    private String teacherclassid;
    
    /**
     * isRead is the only primitive field, so an entry that never had it set reads as 0 rather than
     * null.
     */
    private int    isRead;
    
    /**
     * totalScore is a String, so callers must parse it before doing any arithmetic with it.
     */
    private String totalScore;

    public String getImportime() {
        return importime;
    }

    public void setImportime(String importime) {
        this.importime = importime;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getIspublish() {
        return ispublish;
    }

    public void setIspublish(String ispublish) {
        this.ispublish = ispublish;
    }

    public String getScoreId() {
        return scoreId;
    }

    public void setScoreId(String scoreId) {
        this.scoreId = scoreId;
    }

    public String getScoreName() {
        return scoreName;
    }

    public void setScoreName(String scoreName) {
        this.scoreName = scoreName;
    }

    public String getTeacherid() {
        return teacherid;
    }

    public void setTeacherid(String teacherid) {
        this.teacherid = teacherid;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getTeacherclassid() {
        return teacherclassid;
    }

    public void setTeacherclassid(String teacherclassid) {
        this.teacherclassid = teacherclassid;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(String totalScore) {
        this.totalScore = totalScore;
    }

}
