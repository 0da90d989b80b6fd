package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * Fields are kept as strings exactly as received, including flag-like ones such as isCharge.
 */
public class ResCodeInfo implements Serializable {
    public String queId;//题目ID
    public String nextQRCode;//下一张课文二维码的标识 
    public String preQRCode;//上一张课文二维码的标识 
    public String resCodeDesc;//二维码描述
    public String lessonId;
    public String pageId;//二维码对应课文页面
    public String resCodeId;//二维码ID
    public String doAction;//二维码动作属性
    public String forTeacher;//是否可供老师使用
    public String isCharge; //是否收费
    public String resId; //资源ID
    
}
