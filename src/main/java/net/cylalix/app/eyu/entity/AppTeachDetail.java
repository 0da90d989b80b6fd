package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class AppTeachDetail implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String title;
    private String content;
    private String digest;
    private String newsUrl;
    private String termUrl;
    private String publicTime;
    /**
     * publicTime and strPublicTime are independent Strings; setting one leaves the other
     * unchanged.
     */
    private String strPublicTime;
    /**
     * commentSum is stored, not counted from any list, and stays 0 until set.
     */
    private int commentSum;
    /**
     * These int fields default to 0 when unset; no range is enforced.
     */
    private int isGood;
    private int isNews;
    private int isView;
    /**
     * Declared as ArrayList rather than List, so the setter accepts only ArrayList instances,
     * which are themselves Serializable.
     */
    private ArrayList<String> imgList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getNewsUrl() {
        return newsUrl;
    }

    public void setNewsUrl(String newsUrl) {
        this.newsUrl = newsUrl;
    }

    public String getTermUrl() {
        return termUrl;
    }

    public void setTermUrl(String termUrl) {
        this.termUrl = termUrl;
    }

    public String getPublicTime() {
        return publicTime;
    }

    public void setPublicTime(String publicTime) {
        this.publicTime = publicTime;
    }

    public String getStrPublicTime() {
        return strPublicTime;
    }

    public void setStrPublicTime(String strPublicTime) {
        this.strPublicTime = strPublicTime;
    }

    public int getCommentSum() {
        return commentSum;
    }

    public void setCommentSum(int commentSum) {
        this.commentSum = commentSum;
    }

    public int getIsGood() {
        return isGood;
    }

    public void setIsGood(int isGood) {
        this.isGood = isGood;
    }

    public int getIsNews() {
        return isNews;
    }

    public void setIsNews(int isNews) {
        this.isNews = isNews;
    }

    public int getIsView() {
        return isView;
    }

    public void setIsView(int isView) {
        this.isView = isView;
    }

    public ArrayList<String> getImgList() {
        return imgList;
    }

    public void setImgList(ArrayList<String> imgList) {
        this.imgList = imgList;
    }

}
