/*
 * Groups the string tags that mark the kind of homework or guidance upload, covering teacher
 * publishing, student answers and resubmissions, feedback pictures, marked uploads and resources.
 * The class holds only these constants, and ACTION_DEFAULT is the tag for the default case.
 */
package net.cylalix.app.eyu.ui.work;

/**
 * 标记作业或导学上传的类型
 */
public class WorkUploadType {
    // 教师发布作业
    public static final String ACTION_TEACHER_PUBLISH_HOMEWORK = "TEACHER_PUBLISH_HOMEWORK";
    // 学生作业反馈上传
    public static final String ACTION_STUDENT_COMMIT_WORK_ANSWER = "STUDENT_COMMIT_WORK_ANSWER";
    // 反馈图片上传
    public static final String ACTION_FEEDBACK_PIC = "FEEDBACK_PIC";
    // 教师发布导学
    public static final String ACTION_TEACHER_PUBLISH_GUIDANCE = "TEACHER_PUBLISH_GUIDANCE";
    // 学生再次提交导学
    public static final String ACTION_STUDENT_COMMIT_GUIDANCE_AGAIN = "STUDENT_COMMIT_GUIDANCE_AGAIN";
    // 标记上传
    public static final String ACTION_UPLOAD_AMS = "ACTION_UPLOAD_AMS";
    // 学生再次提交作业
    public static final String ACTION_STUDENT_COMMIT_HOMEWORK_AGAIN = "STUDENT_COMMIT_HOMEWORK_AGAIN";
    // 上传资源
    public static final String ACTION_UPLOAD_RESOURCES = "UPLOAD_RESOURCES";

    public static final String ACTION_DEFAULT = "ACIONT_DEFAULT"; // 默认
}
