/*
 * Holds one work item as a Serializable bean: a description, a category, a date, a type code,
 * three media URLs and two counts. It can be built empty and filled through setters, or filled all
 * at once by the ten-argument constructor.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;

public class WorkInfo implements Serializable {
    
    /**
     * These are candidate values for work_type; neither the constructor nor setWork_type checks
     * that a given value is one of them.
     */
    public static final int WORK_TYPE_DEF   = 0;
    public static final int WORK_TYPE_IMAGE = 1;
    public static final int WORK_TYPE_VIDEO = 2;
    public static final int WORK_TYPE_AUDIO = 3;
    private static final long serialVersionUID = 1L;
    /**
     * id is a boxed Long, so it is null after the no-arg constructor. The full constructor
     * autoboxes its primitive long argument.
     */
    private Long              id;
    private String            des;
    private String            work_category;
    private int               work_type;
    private String            work_date;
    private String            pic_url;
    private String            video_url;
    private String            audio_url;
    /**
     * submit_num and total_num are independent values; nothing here keeps submit_num within
     * total_num.
     */
    private int               submit_num;
    private int               total_num;

    public WorkInfo() {
    }

    /**
     * Parameter order differs from field order: date comes third, the two counts fourth and fifth,
     * and the category sixth. The three URLs come last as picture, video, audio. Because several
     * adjacent parameters share a type, passing arguments in field order still compiles but stores
     * values in the wrong fields.
     */
    public WorkInfo(long id, String des, String date, int subNum, int total, String cate, int work_type,
            String pic_url, String v_url , String a_url) {
        this.id = id;
        this.des = des;
        work_category = cate;
        this.work_type = work_type;
        video_url = v_url;
        audio_url = a_url;
        this.pic_url = pic_url;
        work_date = date;
        submit_num = subNum;
        total_num = total;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    /**
     * getDate and setDate read and write the work_date field.
     */
    public String getDate() {
        return work_date;
    }

    public void setDate(String data) {
        this.work_date = data;
    }

    public int getSubmit_num() {
        return submit_num;
    }

    public void setSubmit_num(int submit_num) {
        this.submit_num = submit_num;
    }

    public int getTotal_num() {
        return total_num;
    }

    public void setTotal_num(int total_num) {
        this.total_num = total_num;
    }

    public String getWork_category() {
        return work_category;
    }

    public void setWork_category(String work_category) {
        this.work_category = work_category;
    }

    public int getWork_type() {
        return work_type;
    }

    public void setWork_type(int work_type) {
        this.work_type = work_type;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getAudio_url() {
        return audio_url;
    }

    public void setAudio_url(String audio_url) {
        this.audio_url = audio_url;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

}
