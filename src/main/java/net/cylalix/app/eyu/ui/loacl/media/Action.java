package net.cylalix.app.eyu.ui.loacl.media;

/**
 * 相关Action常量，包括Intent中携带Action常量
 */
public class Action {
	/**
	 * 选取图像或视频的Action
	 */
	public static final String ACTION_PICK = "net.cylalix.app.eyu.ACTION_PICK_JIAXIAOBANG";
	/**
	 * 多选媒体资源的Action
	 */
	public static final String ACTION_MULTIPLE_PICK = "net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_JIAXIAOBANG";
	/** 多选默认的Action */
	public static final String ACTION_MULTIPLE_PICK_DEFAULT = "net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_DEFAULT_JIAXIAOBANG";
	/** 录像视频默认的Action */
	public static final String ACTION_VIDEO_PICK_DEFAULT = "net.cylalix.app.eyu.ACTION_VIDEO_PICK_DEFAULT_JIAXIAOBANG";
	/** 多选某些视频的Action */
	public static final String ACTION_VIDEO_PICK_TO_AMS = "net.cylalix.app.eyu.ACTION_VIDEO_PICK_TO_AMS_JIAXIAOBANG";
	/** 多选某些照片的Action */
	public static final String ACTION_MULTIPLE_PICK_TO_AMS = "net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_AMS_JIAXIAOBANG";
	/** 多选某些视频的Action */
	public static final String ACTION_VIDEO_PICK_TO_RESOURCES = "net.cylalix.app.eyu.ACTION_VIDEO_PICK_TO_RESOURCES_JIAXIAOBANG";
	/** 多选某些照片的Action */
	public static final String ACTION_MULTIPLE_PICK_TO_RESOURCES = "net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_RESOURCES_JIAXIAOBANG";
	/** 多选某些视频的Action到网盘 */
	public static final String ACTION_VIDEO_PICK_TO_RESOURCES_NET_DISK = "net.cylalix.app.eyu.ACTION_VIDEO_PICK_TO_RESOURCES_NET_DISK_JIAXIAOBANG";
	/** 多选某些照片的Action到网盘*/
	public static final String ACTION_MULTIPLE_PICK_TO_RESOURCES_NET_DISK = "net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_RESOURCES_NET_DISK_JIAXIAOBANG";
	/** 多选某些照片的Action到反馈上传*/
	public static final String ACTION_MULTIPLE_PICK_TO_FEEDBACK_UPLOAD = "net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_FEEDBACK_UPLOAD_JIAXIAOBANG";
	
	/** 多选某些照片的Action到学生作业答案上传*/
	public static final String ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_ANSWER_UPLOAD = "net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_ANSWER_UPLOAD_JIAXIAOBANG";
	/** 多选某些照片的Action到学生作业重新上传*/
	public static final String ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_HOMEWORK_AGAIN_UPLOAD = "net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_HOMEWORK_AGAIN_UPLOAD_JIAXIAOBANG";
	/** 多选某些照片的Action到学生作业辅导重新上传*/
	public static final String ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_GUIDANCE_AGAIN_UPLOAD = "net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_GUIDANCE_AGAIN_UPLOAD_JIAXIAOBANG";
	
	/** 多选某些视频的Action到学生作业答案上传*/
	public static final String ACTION_VIDEO_PICK_TO_STUDENT_WORK_ANSWER_UPLOAD = "net.cylalix.app.eyu.ACTION_VIDEO_PICK_TO_STUDENT_WORK_ANSWER_UPLOAD_JIAXIAOBANG";
	/** 多选某些视频的Action到学生作业重新上传*/
	public static final String ACTION_VIDEO_PICK_TO_STUDENT_WORK_HOMEWORK_AGAIN_UPLOAD = "net.cylalix.app.eyu.ACTION_VIDEO_PICK_TO_STUDENT_WORK_HOMEWORK_AGAIN_UPLOAD_JIAXIAOBANG";
	/** 多选某些视频的Action到学生作业辅导重新上传*/
	public static final String ACTION_VIDEO_PICK_TO_STUDENT_WORK_GUIDANCE_AGAIN_UPLOAD = "net.cylalix.app.eyu.ACTION_VIDEO_PICK_TO_STUDENT_WORK_GUIDANCE_AGAIN_UPLOAD_JIAXIAOBANG";
	
	/** 多选某些照片的Action到教师作业-作业辅导上传*/
	public static final String ACTION_MULTIPLE_PICK_TO_TEACHER_WORK_GUIDANCE_UPLOAD = "net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_TEACHER_WORK_GUIDANCE_UPLOAD_JIAXIAOBANG";
	
	/** 多选某些视频的Action到教师作业-作业辅导上传*/
	public static final String ACTION_VIDEO_PICK_TO_TEACHER_WORK_GUIDANCE_UPLOAD = "net.cylalix.app.eyu.ACTION_VIDEO_PICK_TO_TEACHER_WORK_GUIDANCE_UPLOAD_JIAXIAOBANG";
	
	/** 多选某些照片的Action到教师作业-作业上传*/
	public static final String ACTION_MULTIPLE_PICK_TO_TEACHER_WORK_HOMEWORK_UPLOAD = "net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_TEACHER_WORK_HOMEWORK_UPLOAD_JIAXIAOBANG";
	
	/** 多选某些视频的Action到教师作业-作业上传*/
	public static final String ACTION_VIDEO_PICK_TO_TEACHER_WORK_HOMEWORK_UPLOAD = "net.cylalix.app.eyu.ACTION_VIDEO_PICK_TO_TEACHER_WORK_HOMEWORK_UPLOAD_JIAXIAOBANG";
}
