package net.cylalix.app.eyu.entity;

import java.io.Serializable;

public class AppTeachCommentItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String userId;
    private String userName;
    /**
     * userName and nickName are separate fields; either may be null independently.
     */
    private String nickName;
    private String schoolName;
    private String articleComment;
    /**
     * commentTime and longCommentTime are stored independently; setting one never updates the
     * other, so callers must keep them in step.
     */
    private String commentTime;
    /**
     * Reads as 0 when never set.
     */
    private long longCommentTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getArticleComment() {
        return articleComment;
    }

    public void setArticleComment(String articleComment) {
        this.articleComment = articleComment;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    public long getLongCommentTime() {
        return longCommentTime;
    }

    public void setLongCommentTime(long longCommentTime) {
        this.longCommentTime = longCommentTime;
    }

}
