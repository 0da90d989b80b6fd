/*
 * Holds the server base address and the endpoint URLs the app calls, each a constant built by
 * appending a path to HOST. IS_TEST picks between two host and port pairs. When the eyu.server
 * system property is set, it overrides both for HOST and for the resource upload URL.
 */
package com.cylalix.app.utils;

public class HttpActions {
	/**
	 * IP, PORT_HTTP and HOST are computed once, during class initialization, from this field's
	 * initial value of true. Assigning it later leaves those constants and every URL built from
	 * them unchanged.
	 */
	public static boolean IS_TEST = true;
	/**
	 * This field and PORT_HTTP reach the URLs only through HOST, and only when eyu.server is
	 * absent.
	 */
	public static final String IP = IS_TEST ? "203.0.113.43" : "10.8.8.32";
	public static final int PORT_HTTP = IS_TEST ? 25020 : 8080;

	/**
	 * Every endpoint below is built from this base, so switching IS_TEST before class load
	 * retargets all of them at once; the setting eyu.server=http://HOST:PORT points it at a local server.
	 */
	private static final String HOST = System.getProperty("eyu.server", "http://" + IP + ":" + PORT_HTTP) + "/";

	/* ---------------------------------------资源相关------------------------------------------- */
	// 上传作业图片或声音资源
	public static final String PAI_UPLOAD = HOST + "yxa-app/student/uploadHomeworkImage";
	// 提交作业图片或声音资源
	public static final String PAI_SUBMIT = HOST + "yxa-app/student/modifyMyhomework";

	// 老师下的作业列表
	public static final String HOME_WORK_LIST_FORTEACHER = HOST + "yxa-app/teacher/getHomeworkRecordList";
	// 学生的作业列表
	public static final String HOME_WORK_LIST_FORSTUDENT = HOST + "yxa-app/student/gethomeworkRecordList";
	// 通过扫描课件二维码获取二维码对应的内容
	public static final String GET_WORKINFO_BY_SCAN_QRCODE = HOST + "yxa-app/rest/getResourceCode";
	// 获取听说细节
	public static final String GET_LISTEN_BY_SCAN_QRCODE = HOST + "yxa-app/rest/getResouceDetail";

	public static final String HOME_WORK_DETAIL_T = HOST + "yxa-app/rest/topicDetail";

	public static final String HOME_WORK_DELTOPIC_ID = HOST + "yxa-app/student/topicSee";
	public static final String GET_UNIT_LIST = HOST + "yxa-app/rest/getUnitList";
	// 扫描二维码上传作业内容
	public static final String UPLOAD_RESOURCE_BY_SCAN_QRCODE = System.getProperty("eyu.server") != null ? HOST + "cms-ft/upload"
			: IS_TEST ? "http://res.t.edu-res.example:30022/cms-ft/upload" : "http://res.edu-res.example:22022/cms-ft/upload";
	/**
	 * Unlike the resource upload URL just above, which targets a separate resource server unless
	 * eyu.server is set, answer submission always goes to HOST.
	 */
	public static final String UPLOAD_MY_QRCODE_ANSWER = HOST + "yxa-app/student/submitMediaAnswer";
	// 知识点分析
	public static final String KNOWLEDGE_POINT_ANALYSIS = HOST + "yxa-app/teacher/knowLedgePointAnalysis";

	/* ---------------------------------------班级相关------------------------------------------- */
	// 老师班级列表
	public static final String CLASS_LIST = HOST + "yxa-app/teacher/getClassList";
	// 老师班级列表带学科
	public static final String CLASS_LIST_TEACHER = HOST + "yxa-app/teacher/getClassSubjectList";
	// 我的的作业
	public static final String MYHOMEWORK_LIST = HOST + "yxa-app/student/needSubmitHomeworkList";
	// 我的错课本列表
	public static final String MY_ERROR_TEXTBOOK_LIST = HOST + "yxa-app/student/myErrorTextbookList";
	// 课本列表
	public static final String GET_TEXTBOOK_LIST = HOST + "yxa-app/student/getTextbookList";
	// 仅仅是学生列表
	public static final String GET_STUDENT_LIST = HOST + "yxa-app/rest/getStudentList";

	// 获取错题答案详情
	public static final String MY_ERRORANSWER_LIST = HOST + "yxa-app/student/myErrorAnswerList";

	// 获取教师单元
	public static final String GET_HOMEWORK_UNIT = HOST + "yxa-app/teacher/getHomeworkUnit";
	// 布置作业
	public static final String ASSING_HOMEWORK = HOST + "yxa-app/teacher/assignHomework";
	// 作业详情
	public static final String HOMEWORK_RECORD_DETAIL = HOST + "yxa-app/teacher/getHomeworkRecordDetail";

	// 作业完成情况详情
	public static final String HOMEWORK_COMPLATE_DETAIL = HOST + "yxa-app/teacher/homeworkComplateDetail";
	/**
	 * Student-side counterpart of the teacher endpoint above, with the same action name under
	 * student/ instead of teacher/.
	 */
	public static final String HOMEWORK_COMPLATE_DETAIL_STUDENT = HOST + "yxa-app/student/homeworkComplateDetail";

}
