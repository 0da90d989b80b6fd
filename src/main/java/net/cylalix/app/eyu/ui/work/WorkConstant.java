/*
 * Holds the string codes for homework types and guidance answer types, plus one integer limit.
 */
package net.cylalix.app.eyu.ui.work;

/**
 *
 * Function: 作业模块常量类
 */
public class WorkConstant {


    /**
     * Homework type codes share the prefix "t", and WORK_TYPE_ANY is that prefix alone.
     */
    public static final String WORK_TYPE_PIC = "t1";
    /** 口语作业*/
    public static final String WORK_TYPE_AUDIO = "t2";
    /** 视频作业*/
    public static final String WORK_TYPE_VIDEO = "t3";
    public static final String WORK_TYPE_NOTIFY = "t4";
    /** 不限类型*/
    public static final String WORK_TYPE_ANY = "t";

    /** 文字答案*/
    public static final String GUIDANCE_TYPE_ANSWER_TEXT = "1";
    /** 图片答案*/
    public static final String GUIDANCE_TYPE_ANSWER_PIC = "2";
    /** 语音答案*/
    public static final String GUIDANCE_TYPE_ANSWER_AUDIO = "3";
    /** 视频答案*/
    public static final String GUIDANCE_TYPE_ANSWER_VIDEO = "4";
    /** 问答 */
    public static final String GUIDANCE_TYPE_ANSWER_QUESTION = "5";


    /**
     * The only integer constant here; it holds a count limit, not a type code.
     */
    public static final int WORK_STUDENT_ANSWER_EXTRA_MAX_COUNT = 20;
}
