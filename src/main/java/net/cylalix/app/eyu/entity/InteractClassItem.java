/*
 * Public-field record of one classroom item with author, title, digest, image links and type.
 * Flags such as isTop, isNews and isSend are kept as strings rather than booleans.
 */
package net.cylalix.app.eyu.entity;

public class InteractClassItem implements java.io.Serializable {
    
    public String personId;
    public String personName;
    
    public String title;
    
    public String digest;
    
    public String isTop;
    
    public String isNews;
    //云笔记id
    public String newsUrl;
    
    //小图(列表)
    public String smallImage;
    
    //原图
    public String bigImage;
    
    //type_id
    public String typeId;
    
    public String typeName;

    public String isSend;

}
