/*
 * Plain data holder with public string fields naming a user, class, lesson, homework item, page,
 * question and file.
 */
package com.cylalix.app.educloud.work;

public class UploadWorkBean {

	public String userId;
	public String userName;
	public String platformCode;
	public String classId;
	public String className;
	public String lessonId;
	public String homeworkId;
	public String pageId;
	public String queId;
	public String fileFid;
}
