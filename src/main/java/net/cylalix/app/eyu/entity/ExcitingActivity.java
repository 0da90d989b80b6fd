package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * The small and big image URLs are stored separately. Nothing here checks that any URL is well
 * formed.
 */
public class ExcitingActivity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String title;
    private String content;
    private String url;
    private String activityImgUrl;
    private String activityBigImgUrl;
    /**
     * Primitive long, so 0 when unset rather than null. This class fixes no unit for it.
     */
    private long createTime;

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getActivityImgUrl() {
        return activityImgUrl;
    }

    public void setActivityImgUrl(String activityImgUrl) {
        this.activityImgUrl = activityImgUrl;
    }

    public String getActivityBigImgUrl() {
        return activityBigImgUrl;
    }

    public void setActivityBigImgUrl(String activityBigImgUrl) {
        this.activityBigImgUrl = activityBigImgUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

}
