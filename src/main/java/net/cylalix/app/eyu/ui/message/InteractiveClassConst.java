/*
 * Holds shared constants for the message screens. They cover business type codes, content type ids
 * that InteractiveClassDetailActivity matches against getTypeId(), sub-type and comment/reply
 * codes, and event-bus keys with action codes. Several string constants share the same value; for
 * example, "1" is BUSINESS_TYPE_SHARE_RES, BUSINESS_SUB_TYPE_VIDEO and TYPE_COMMENT. A value
 * therefore only has meaning together with the field it is compared against.
 */
package net.cylalix.app.eyu.ui.message;

public class InteractiveClassConst {

	/** 资源下载*/
	public static final String BUSINESS_TYPE_SHARE_RES = "1";
	
	/** 精品课件下载*/
	public static final String BUSINESS_TYPE_BOUTIQUE_RES = "2";
	
	/** 共享课件下载*/
	public static final String BUSINESS_TYPE_SHARE_COURSEWARE = "3";
	
	/**精品课件(全网、共享)-课件*/
	public static final String BUSINESS_TYPE_BOUTIQUE_COURSEWARE = "4";
	
	/**学科资源下载*/
	public static final String BUSINESS_TYPE_EDU_RES = "5";
	
	/**
	 * 课堂板书typeid
	 */
	public static final String TEACHER_BOARD = "55cc7dd17c1fe57839e201a9";
	/**
	 * 孩子笔译typeid
	 */
	public static final String CHILD_WRITTING = "55cc7dd17c1fe57839e201aa";
	/**
	 * 孩子答题typeid
	 */
	public static final String CHILD_ANSWER = "55cc7dd17c1fe57839e201ab";
	
	/**
	 * 课程视频typeid
	 */
	public static final String COURSE_VIDEO = "55cc7dd17c1fe57839e201ac";
	
	public static final String BUSINESS_TYPE_INTERACTIVE_CLASS = "6";
	
	public static final String BUSINESS_SUB_TYPE_VIDEO = "1";
	public static final String BUSINESS_SUB_TYPE_PIC = "2";
	
	/**课堂评论*/
	public static final String TYPE_COMMENT = "1";
	
	/**课堂回复*/
	public static final String TYPE_REPLY = "2";
	
	public static final String EVENT_BUS_TYPE = "EventBusType";
	
	public static final String EVENT_BUS_INTERACTIVE_CLASS_MSG = "InteractiveClassMsg";
	
	/**
	 * Distinct int action codes, numbered 1 to 4, for adding or deleting comments and praise.
	 */
	public static final int EVENT_BUS_ADD_COMMENT = 1;
	public static final int EVENT_BUS_DELETE_COMMENT = 2;
	public static final int EVENT_BUS_ADD_PRAISE = 3;
	public static final int EVENT_BUS_DELETE_PRAISE = 4;
	
}
