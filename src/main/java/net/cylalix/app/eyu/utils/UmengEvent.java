/*
 * Sends named analytics events to the Umeng MobclickAgent SDK and holds the event-ID strings those
 * events are filed under. Each static method builds a String-to-String attribute map and passes it
 * with an event ID to MobclickAgent.onEvent. Only the map-taking addEvent adds account-derived
 * fields read through EyuPreference. The other four helpers share one shape: a fresh map with a
 * single "type" entry, differing only in the ID they send. The constants are grouped into nested
 * classes and can be passed as the key or type arguments. No state is kept between calls.
 */
package net.cylalix.app.eyu.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import net.cylalix.app.eyu.EyuPreference;

/**
 * 友盟数据统计工具类
 */
public class UmengEvent {

    /**
     * Adds two attributes to the caller's map and then reports that map under key. The map is
     * changed in place, so the caller sees platformCode and usertype in it afterwards. Any entries
     * the caller already put under those two names are overwritten. A null map throws
     * NullPointerException at the first put, before anything is sent. Unlike the other helpers, no
     * "type" entry is added here, so the caller supplies every other attribute.
     */
    public static void addEvent(Context context,String key,HashMap<String, String> map){

        // The preference key is built per account by string concatenation: an account of "abc"
        // reads "abc_platformCode". If getAccount() returned null, Java concatenation would give
        // "null_platformCode". The "" argument is passed as the default value.
        map.put("platformCode",EyuPreference.I().getString(EyuPreference.I().getAccount()+"_platformCode",""));
        // The value is stored as returned, with no null check; HashMap accepts a null value.
        map.put("usertype",EyuPreference.I().getUserType());
        // Sending comes after both puts, so the two added attributes travel with this event.
        MobclickAgent.onEvent(context,key, map);
    }

    /**
     * This overload is picked when the third argument is a String, for example addEvent(ctx,
     * UmengEvent.ACTION_CHAT, UmengEvent.ChatType.CHAT_GROUP). It sends a one-entry map and adds
     * neither platformCode nor usertype. Events logged through it therefore carry fewer attributes
     * than those from the map-taking overload, even under the same key.
     */
    public static void addEvent(Context context,String key,String type){
        // A new map is made on each call, so no entries carry over from one event to the next and
        // no caller data is changed.
        HashMap<String, String> map = new HashMap<>();
        // type is stored as given; a null type becomes a null value under "type".
        map.put("type",type);
        MobclickAgent.onEvent(context,key, map);
    }
    /**
     * This has the same effect as addEvent(context, ACTION_RESOURCES, type). The ID actually sent
     * is "action_resource", in the singular, although the constant's name is plural.
     */
    public static void addResourceEvent(Context context,String type){
        HashMap<String, String> map = new HashMap<>();
        map.put("type",type);
        // ACTION_RESOURCES is declared further down the class. A static final field can be
        // referenced from a method body regardless of where it is declared.
        MobclickAgent.onEvent(context,ACTION_RESOURCES, map);
    }
    /**
     * Same shape as addResourceEvent, with ACTION_NETDISK ("action_netdisk") as the fixed event
     * ID.
     */
    public static void addNetdiskEvent(Context context,String type){
        HashMap<String, String> map = new HashMap<>();
        map.put("type",type);
        MobclickAgent.onEvent(context,ACTION_NETDISK, map);
    }
    /**
     * Same shape, with ACTION_CLASSRECORDS ("action_classrecords") as the fixed ID.
     */
    public static void addClassRecordsEvent(Context context,String type){
        HashMap<String, String> map = new HashMap<>();
        map.put("type",type);
        MobclickAgent.onEvent(context,ACTION_CLASSRECORDS, map);
    }
    /**
     * Same shape, but the ID sent is ACTION_INTERACTIVE_CLASS ("action_interactive_class"). No
     * constant with a class-history name is used by this method.
     */
    public static void addClassHistoryEvent(Context context,String type){
        HashMap<String, String> map = new HashMap<>();
        map.put("type",type);
        MobclickAgent.onEvent(context,ACTION_INTERACTIVE_CLASS, map);
    }

    /**
     * 消息推荐事件
     */
    public static final String ACTION_TEACHER       = "action_teacher" ;    //老师
    /**
     * The top-level IDs are compile-time constants, so their values are copied into each calling
     * class when it is compiled. A changed value takes effect in a caller only once that caller is
     * rebuilt. Changing an ID string also makes the analytics service count later events apart
     * from earlier ones.
     */
    public static final String ACTION_CHILD         = "action_child" ;      //孩子
    public static final String ACTION_SCHOOL        = "action_school" ;     //学校
    public static final String ACTION_CLASS         = "action_class" ;      //班级

    /**
     * 消息通知事件
     */
    public static final String ACTION_CHAT          = "action_chat" ;       //聊吧
    /**
     * Field names and values do not always match; ACTION_RESOURCES, for example, holds
     * "action_resource". Reports are filed by the value, so match on the string and not on the
     * field name.
     */
    public static final String ACTION_NOTICE        = "action_notice" ;     //消息通知
    public static final String ACTION_ARCHIVES      = "action_archives" ;   //档案袋
    public static final String ACTION_RESOURCES     = "action_resource" ;   //资源库
    public static final String ACTION_ACTIVE        = "action_active" ;     //活动
    public static final String ACTION_RESULT        = "action_result" ;     //绩点
    public static final String ACTION_RANGE         = "action_ range" ;      //亿校范围
    public static final String ACTION_MY_CLASS      = "action_my_class" ;   //我的班级

    /**
     * These three are the IDs hardwired into the fixed-ID helpers: ACTION_NETDISK for
     * addNetdiskEvent, ACTION_CLASSRECORDS for addClassRecordsEvent and ACTION_INTERACTIVE_CLASS
     * for addClassHistoryEvent.
     */
    public static final String ACTION_NETDISK        = "action_netdisk" ;   //网盘
    public static final String ACTION_CLASSRECORDS   = "action_classrecords" ;   //课堂记录
    public static final String ACTION_INTERACTIVE_CLASS   = "action_interactive_class" ;   //互动课

    /**
     * Each of these two values is the prefix of a nested group further down. Every
     * StudentJoinClass value starts with "action_student_join_class", and every InviteParent value
     * starts with "action_invite_parent".
     */
    public static final String ACTION_STUDENT_JOIN_CLASS = "action_student_join_class";//学生提示加入班级
    public static final String ACTION_INVITE_PARENT = "action_invite_parent";//集团分配关联的家长页面

    /**
     * The WorkType values below begin with "work_", not "action_work", so they do not share a
     * prefix with this ID.
     */
    public static final String ACTION_WORK_DETAIL = "action_work_detail";

    /**
     * 推送消息的四级分类
     */
    public class ChatType{
        /**
         * The nested groups are inner, non-static classes. Because they hold only compile-time
         * constants, a field is read as UmengEvent.ChatType.CHAT_SINGLE with no instance of either
         * class. The values in this group are bare words without the action_ prefix the top-level
         * IDs use.
         */
        public static final String CHAT_SINGLE  = "single" ;    //单聊类型
        public static final String CHAT_GROUP   = "group" ;     //群聊类型
        public static final String CHAT_CLASS   = "class" ;     //班级群聊
    }

    /**
     * 消息通知
     */
    public class NotifyMessage{
        /**
         * Each NotifyMessage value extends the "action_notice" string held by ACTION_NOTICE with
         * one suffix per kind of notice.
         */
        public static final String NOTIFY_ANNOUNCEMENT = "action_notice_detail";//公告
        public static final String NOTIFY_CLASS        = "action_notice_class" ;//班级
        public static final String NOTIFY_SCORE        = "action_notice_score" ;//成绩
        public static final String NOTIFY_SCHOOL       = "action_notice_school" ;//学校
        public static final String NOTIFY_NEW_CLASS       = "action_notice_new_class" ;//通知新班级
    }

    /**
     * 聊吧
     */
    public class ChatMessage{
        /**
         * These values use an "action_dialog_" prefix rather than ACTION_CHAT's "action_chat", so
         * they do not sort or filter together with it by prefix.
         */
        public static final String CHAT_READ_LIST  = "action_dialog_read_message" ;    //查看列表
        public static final String CHAT_SEND_TEXT  = "action_dialog_send_text" ;     //文字
        public static final String CHAT_SEND_PIC  = "action_dialog_send_pic" ;     //图片
        public static final String CHAT_SEND_VOICE  = "action_dialog_send_voice" ;     //录音
    }

    /**
     * 档案袋
     */
    public class ArchivesType{
        /**
         * ArchivesType values begin with "archives_" and carry no "action_" prefix, unlike
         * ACTION_ARCHIVES ("action_archives").
         */
        public static final String ARCHIVES_DETAIL  = "archives_detail" ;    //查看档案
        public static final String ARCHIVES_PUBLISH  = "archives_publish" ;     //发布档案
        public static final String ARCHIVES_CLASS  = "archives_class" ;     //档案的计算分类
        public static final String ARCHIVES_PRISE  = "archives_prise" ;     //档案的计算点赞
        public static final String ARCHIVES_COMMENT  = "archives_comment" ;     //档案的计算评论
        public static final String ARCHIVES_GROUP_UP  = "archives_group_up" ;     //档案的计算分组向上
    }

    /**
     * 一起学
     */
    public class WorkType{
        /**
         * Every WorkType value begins with "work_". Many come in homework and guidance pairs:
         * praise, praise delete, comment, comment delete, commit, remind and teacher delete.
         */
        public static final String WORK_HOMEWORK = "work_homework";//教育局-家庭作业列表
        public static final String WORK_GUIDANCE = "work_guidance";//教育局-学业指导列表
        public static final String WORK_NOTIFICATION = "work_notification";//教育局-班级通知列表

        public static final String WORK_TEACHER_HOME  = "work_teacher_home";//（老师）首页

        public static final String WORK_TEACHER_PUBLISH_EXAM = "work_teacher_publish_exam";//老师布置考试
        public static final String WORK_EXAM_TEACHER_DETAIL = "work_exam_teacher_detail";//教师-考试详情
        public static final String WORK_TEACHER_CHECK = "work_teacher_check";//教师-考试发布之后-交卷学生列表
        public static final String WORK_EXAM_STUDENT_DETAIL= "work_exam_student_detail";//-----考试结果-学生自己的考卷详情
        public static final String WORK_TEACHER_DELETE_EXAM = "work_teacher_delete_exam";//老师删除考试

        /**
         * WORK_TEACHER_PUBLISH_HOMEWORK ("work_teacher_publish_homework") and
         * WORK_TEACHER_PUBLISH_HOME further down ("work_teacher_publish_home") differ only by the
         * trailing "work". They are still separate events.
         */
        public static final String WORK_TEACHER_PUBLISH_HOMEWORK = "work_teacher_publish_homework";//老师布置家庭作业
        public static final String WORK_TEACHER_SEND_REMIND_EXAM="work_teacher_send_remind_exam";//老师-考试提醒
        public static final String WORK_TEACHER_SEND_REMIND_HOMEWORK="work_teacher_send_remind_homework";//老师-家庭作业提醒
        public static final String WORK_TEACHER_DELETE_HOMEWORK = "work_teacher_delete_homework";//老师删除家庭作业

        public static final String WORK_PRAISE_HOMEWORK = "work_praise_homework";//点赞
        public static final String WORK_PRAISE_GUIDANCE = "work_praise_guidance";
        public static final String WORK_PRAISE_DELETE_HOMEWORK = "work_praise_delete_homework";//取消点赞
        public static final String WORK_PRAISE_DELETE_GUIDANCE = "work_praise_delete_guidance";

        public static final String WORK_COMMENT_HOMEWORK = "work_comment_homework";//评论
        public static final String WORK_COMMENT_GUIDANCE = "work_comment_guidance";
        public static final String WORK_COMMENT_DELETE_HOMEWORK = "work_comment_delete_homework";//老师删除评论
        public static final String WORK_COMMENT_DELETE_GUIDANCE = "work_comment_delete_guidance";


        public static final String WORK_TEACHER_PUBLISH_GUIDANCE= "work_teacher_publish_guiance";
        public static final String WORK_TEACHER_PUBLISH_HOME= "work_teacher_publish_home";//老师-学业指导
        public static final String WORK_TEACHER_SEND_REMIND_GUIDANCE="work_teacher_send_remind_guidance";//老师-学业指导提醒
        public static final String WORK_TEACHER_DELETE_GUIDANCE = "work_teacher_delete_guidance";//老师删除学业指导

        public static final String WORK_COMMIT_GUIDANCE = "work_commit_guidance";//提交答卷
        public static final String WORK_COMMIT_HOMEWORK = "work_commit_homework";//老师查看学业指导完成状态


        /**
         * Several analysis IDs end in "_analyz", as does WORK_ERROR_NOTE_ANALYZ. Reports match
         * these exact strings, so a sibling ID has to use the same ending to line up with them.
         */
        public static final String WORK_EXAM_TEACHER_QUESTION_ANALYZ = "work_exam_teacher_question_analyz";//考试-老师-本班学生本次试题分析列表
        public static final String WORK_EXAM_STUDENT_QUESTION_ANALYZ = "work_exam_student_question_analyz";//（老师）考试发布之后-学生单题分析(点击具体某一次考试)
        public static final String WORK_EXAM_TEACHER_STUDENT_ANALYZ = "work_exam_teacher_student_analyz";//学生试题分析(点击具体某一次考试)
        public static final String WORK_STUDENT_HOME = "work_student_home";//（学生）首页
        public static final String WORK_STUDENT_LIST = "work_student_list";//（学生）列表

        /**
         * WORK_ERROR_NOTE's value ends in "_home", which its field name does not show.
         */
        public static final String WORK_ERROR_NOTE = "work_error_note_home";//错题档案首页
        public static final String WORK_ERROR_NOTE_QUESTION = "work_error_note_question";//错题详情（查看错题）
        public static final String WORK_ERROR_NOTE_ANALYZ = "work_error_note_analyz";//答案解析功能按钮
        public static final String WORK_ERROR_NOTE_REDO = "work_error_note_redo";//重做

        /**
         * Three media kinds (pic, audio, video) times two answer kinds (guidance, homework) give
         * these six values. Only guidance has the extra "res" variant that follows.
         */
        public static final String WORK_ADD_EXTRA_PIC_GUIDANCE = "work_add_extra_pic_guidance";//学业指导答卷---额外-添加图片
        public static final String WORK_ADD_EXTRA_AUDIO_GUIDANCE = "work_add_extra_audio_guidance";//学业指导答卷---额外-录音
        public static final String WORK_ADD_EXTRA_VIDEO_GUIDANCE = "work_add_extra_video_guidance";//学业指导答卷---额外-添加视频
        public static final String WORK_ADD_EXTRA_PIC_HOMEWORK = "work_add_extra_pic_homework";//家庭作业答卷---额外-添加图片
        public static final String WORK_ADD_EXTRA_AUDIO_HOMEWORK = "work_add_extra_audio_homework";//家庭作业答卷---额外-录音
        public static final String WORK_ADD_EXTRA_VIDEO_HOMEWORK = "work_add_extra_video_homework";//家庭作业答卷---额外-添加视频

        public static final String WORK_ADD_EXTRA_RES_GUIDANCE = "work_add_extra_res_guidance";//学业指导答卷---额外-添加我的资源


        /**
         * The submit ID is the do-detail ID with "_submit" appended, so a prefix match on the
         * first also catches the second.
         */
        public static final String WORK_EXAM_STUDENT_DO_DETAIL = "work_exam_student_do_detail";//-考试-做题页面
        public static final String WORK_EXAM_STUDENT_DO_DETAIL_SUBMIT = "work_exam_student_do_detail_submit";//-----考试-做题页面-提交

    }

    /**
     * ClassRecords Polymerization
     */
    public class ClassRecords{

        /**
         * ClassRecords field names are lower case and equal to their values, which contain "http".
         * They differ from the ClassHistory values at the end of the class, for example
         * "action_class_histiory_http_detail_blackborad" against
         * "action_class_histiory_detail_blackborad". The two groups are therefore counted as
         * separate events.
         */
        public static final String action_class_history_http_list = "action_class_history_http_list"; //课堂记录列表
        public static final String action_class_history_http_list_filter_suject = "action_class_history_http_list_filter_suject"; //课堂记录科目筛选

        public static final String action_class_history_http_detail = "action_class_history_http_detail"; //课堂记录详情
        public static final String action_class_history_http_detail_rename = "action_class_history_http_detail_rename"; //课堂记录重命名
        public static final String action_class_history_http_detail_push = "action_class_history_http_detail_push"; //课堂记录转发到云资源
        public static final String action_class_history_http_detail_delete = "action_class_history_http_detail_delete"; //课堂记录删除


        /**
         * These four values spell the stem "histiory", while the four above use "history". A
         * filter written for one spelling does not match the other.
         */
        public static final String action_class_histiory_http_detail_blackborad = "action_class_histiory_http_detail_blackborad"; //课堂记录查看板书
        public static final String action_class_histiory_http_detail_courseVideo = "action_class_histiory_http_detail_courseVideo"; //课堂记录查看课堂

        public static final String action_class_histiory_http_detail_childWork = "action_class_histiory_http_detail_childWork"; //课堂记录查看做题
        public static final String action_class_histiory_http_detail_childanswer = "action_class_histiory_http_detail_childanswer"; //课堂记录查看答案



    }

    /**
     * 个人网盘事件统计
     */
    public class NetDisk{
        /**
         * NetDisk fields are written "final static", which means the same as "static final". Each
         * field name equals its value, and every value begins with "action_person_resource_".
         */
        public final static String action_person_resource_list = "action_person_resource_list"; //个人网盘
        public final static String action_person_resource_search_from_tag = "action_person_resource_search_from_tag"; //搜索->从标签
        public final static String action_person_resource_search_from_input = "action_person_resource_search_from_input"; //搜索->从键盘输入
        public final static String action_person_resource_push_to_class = "action_person_resource_push_to_class"; //推送到班级
        public final static String action_person_resource_upload_video = "action_person_resource_upload_video"; //上传视频
        public final static String action_person_resource_upload_image = "action_person_resource_upload_image"; //上传图片
        public final static String action_person_resource_upload_docs = "action_person_resource_upload_docs"; //上传文档
        public final static String action_person_resource_upload_others = "action_person_resource_upload_others"; //上传其他
        public final static String action_person_resource_upload_list = "action_person_resource_upload_list"; //上传列表页
        public final static String action_person_resource_upload_pause = "action_person_resource_upload_pause"; //上传暂停
        public final static String action_person_resource_upload_resume = "action_person_resource_upload_resume"; //上传重试（继续）
        public final static String action_person_resource_upload_delete = "action_person_resource_upload_delete"; //上传删除
        public final static String action_person_resource_share_to_colleague = "action_person_resource_share_to_colleague"; //共享给同事
        public final static String action_person_resource_share_to_student = "action_person_resource_share_to_student"; //共享给学生
        public final static String action_person_resource_edit_tag = "action_person_resource_edit_tag"; //资源编辑标签
        /**
         * The search values split into two sets. The first names where the query came from (tag,
         * input), and these five name a file kind (video, image, doc, link, other).
         */
        public final static String action_person_resource_search_from_video = "action_person_resource_search_from_video"; //搜索->视频
        public final static String action_person_resource_search_from_image = "action_person_resource_search_from_image"; //搜索->图片
        public final static String action_person_resource_search_from_doc = "action_person_resource_search_from_doc"; //搜索->文档
        public final static String action_person_resource_search_from_link = "action_person_resource_search_from_link"; //搜索->链接
        public final static String action_person_resource_search_from_other = "action_person_resource_search_from_other"; //搜索->其他
        /**
         * The brower_* values cover ten file types: video, image, pdf, word, excel, ppt, audio,
         * txt, html and an unknown fallback. ResourceType has the same ten under its own prefix.
         */
        public final static String action_person_resource_brower_video = "action_person_resource_brower_video"; //个人资源->浏览视频
        public final static String action_person_resource_brower_image = "action_person_resource_brower_image"; //个人资源->图片
        public final static String action_person_resource_brower_pdf = "action_person_resource_brower_pdf"; //个人资源->浏览pdf
        public final static String action_person_resource_brower_word = "action_person_resource_brower_word"; //个人资源->浏览word
        public final static String action_person_resource_brower_excel = "action_person_resource_brower_excel"; //个人资源->浏览excel
        public final static String action_person_resource_brower_ppt = "action_person_resource_brower_ppt"; //个人资源->浏览ppt
        public final static String action_person_resource_brower_audio = "action_person_resource_brower_audio"; //个人资源->浏览音频
        public final static String action_person_resource_brower_txt = "action_person_resource_brower_txt"; //个人资源->浏览txt
        public final static String action_person_resource_brower_html = "action_person_resource_brower_html"; //个人资源->浏览html
        public final static String action_person_resource_brower_unknown = "action_person_resource_brower_unknown"; //个人资源->浏览未知文件
        public final static String action_person_resource_delete = "action_person_resource_delete"; //个人资源->删除
        public final static String action_person_resource_helpdesk = "action_person_resource_helpdesk"; //个人资源->帮助
    }

    /**
     * 教师(管理员)-资源库
     */
    public class ResourceType{
        /**
         * ResourceType values begin with "action_resource_", which extends the "action_resource"
         * string of ACTION_RESOURCES. addResourceEvent sends under that shorter ID.
         */
        public static final String ACTION_RESOURCE_MAIN_PRIME = "action_resource_main_prime" ; //主助-> 资源
        public static final String ACTION_RESOURCE_MAIN_SCHOOL  = "action_resource_main_school" ;//学校-> 资源
        public static final String ACTION_RESOURCE_MAIN_MY      = "action_resource_main_my" ; //我的-> 资源
        public static final String ACTION_RESOURCE_MAIN_SHARE   = "action_resource_main_share" ;//我共享-> 资源
        public static final String ACTION_RESOURCE_COLLECT       = "action_resource_collect" ; //收藏->点击
        public static final String ACTION_RESOURCE_COLLECT_CANCEL = "action_resource_collect_cancel" ; //取消收藏->点击
        public static final String ACTION_RESOURCE_SHARE        = "action_resource_share" ;//个人共享->点击
        public static final String ACTION_RESOURCE_SHARE_CANCEL = "action_resource_share_cancel" ; //取消分享->点击
        public static final String ACTION_RESOURCE_RENAME       = "action_resource_rename" ; //编辑(重命名)->点击
        public static final String ACTION_RESOURCE_RECATAGORY       = "action_resource_recatagory" ; //编辑(目录)->点击
        public static final String ACTION_RESOURCE_MOVE         = "action_resource_move" ; //移动->点击
        public static final String ACTION_RESOURCE_DELETE       = "action_resource_delete" ;//删除->点击
        public static final String ACTION_RESOURCE_UPLOAD_IMAGE       = "action_resource_upload_image" ;//本地资源->上传图片
        public static final String ACTION_RESOURCE_UPLOAD_VIDEO     = "action_resource_upload_video" ;//本地资源->上传视频
        public static final String ACTION_RESOURCE_ADD_MATERIAL     = "action_resource_add_material" ;//添加到素材
        public static final String ACTION_RESOURCE_BROWER_AUDIO     = "action_resource_brower_audio" ;//查看文件->音频
        public static final String ACTION_RESOURCE_BROWER_VIDEO     = "action_resource_brower_video" ;//查看文件->视频
        public static final String ACTION_RESOURCE_BROWER_IMAGE     = "action_resource_brower_image" ;//查看文件->图片
        public static final String ACTION_RESOURCE_BROWER_PDF     = "action_resource_brower_pdf" ;//查看文件->PDF
        public static final String ACTION_RESOURCE_BROWER_WORD     = "action_resource_brower_word" ;//查看文件->WORD
        public static final String ACTION_RESOURCE_BROWER_EXCEL     = "action_resource_brower_excel" ;//查看文件->EXCEL
        public static final String ACTION_RESOURCE_BROWER_PPT     = "action_resource_brower_ppt" ;//查看文件->PPT
        public static final String ACTION_RESOURCE_BROWER_TXT     = "action_resource_brower_txt" ;//查看文件->TXT
        public static final String ACTION_RESOURCE_BROWER_HTML     = "action_resource_brower_html" ;//查看文件->HTML
        public static final String ACTION_RESOURCE_BROWER_UNKNOWN     = "action_resource_brower_unknown" ;//查看文件->UNKNOWN
    }

    /**
     * 学生提示加入班级
     */
    public class StudentJoinClass{
        /**
         * The CONFIRM and CANCEL fields have SHOW in their names but not in their values; for
         * example, the confirm value is "action_student_join_class_confirm_to_join".
         */
        public static final String ACTION_STUDENT_JOIN_CLASS_SHOW_NOCLASS_TIP = "action_student_join_class_show_noclass_tip"; //显示学生提示加入班级页面
        public static final String ACTION_STUDENT_JOIN_CLASS_SHOW_INPUT_CLASSNUMBER = "action_student_join_class_show_input_classnumber"; //显示填写班级号页面
        public static final String ACTION_STUDENT_JOIN_CLASS_SHOW_CONFIRM_TO_JOIN = "action_student_join_class_confirm_to_join"; //显示确认加入班级
        public static final String ACTION_STUDENT_JOIN_CLASS_SHOW_CANCEL_TO_JOIN = "action_student_join_class_cancel_to_join"; //显示取消加入班级
        public static final String ACTION_STUDENT_JOIN_CLASS_SHOW_CLASSINFO = "action_student_join_class_show_classinfo"; //显示班级信息页面
    }

    /**
     * 分配关联的家长页面
     */
    public class InviteParent {
        /**
         * The three share IDs at the end of this group differ only in their last suffix (wx, qq,
         * sms). The MyClass share IDs follow the same pattern.
         */
        public static final String ACTION_INVITE_PARENT_MAIN = "action_invite_parent_main";  //展示分配关联的家长页面
        public static final String ACTION_INVITE_PARENT_MAIN_PICK_RELATION = "action_invite_parent_main_pick_relation"; //点击选择关系框
        public static final String ACTION_INVITE_PARENT_MAIN_CONFIRM = "action_invite_parent_main_confirm"; //点击邀请家长确认按钮
        public static final String ACTION_INVITE_PARENT_MAIN_PICK_PHONE_SYSTEM = "action_invite_parent_main_pick_phone_system"; //点击从手机通讯录选择
        public static final String ACTION_INVITE_PARENT_MAIN_GET_VIALIED_CODE = "action_invite_parent_main_get_vialied_code"; //点击获取验证码
        public static final String ACTION_INVITE_PARENT_SUCCESS_SHARE_WX = "action_invite_parent_success_share_wx"; //展示邀请成功后微信邀请
        public static final String ACTION_INVITE_PARENT_SUCCESS_SHARE_QQ = "action_invite_parent_success_share_qq"; //点击邀请成功后QQ邀请
        public static final String ACTION_INVITE_PARENT_SUCCESS_SHARE_SMS = "action_invite_parent_success_share_sms"; //点击邀请成功后短信邀请

    }

    /**
     * 我的班级
     */
    public class MyClass {
        /**
         * MyClass values begin "action_myclass_" with no underscore between my and class. This
         * differs from ACTION_MY_CLASS, whose value is "action_my_class".
         */
        public static final String ACTION_MYCLASS_LIST = "action_myclass_list";  //展示我的班级列表
        public static final String ACTION_MYCLASS_DETAIL = "action_myclass_detail"; //点击班级项进入大厅
        public static final String ACTION_MYCLASS_DETAIL_STUDENT_INFO_RESET_PASSWORD= "action_myclass_detail_student_info_reset_password";  //点击重置学生密码
        public static final String ACTION_MYCLASS_DETAIL_STUDENT_INFO_EDIT_NAME= "action_myclass_detail_student_info_edit_name";  //点击修改学生名字
        public static final String ACTION_MYCLASS_DETAIL_STUDENT_INFO_DELETE_STUDENT= "action_myclass_detail_student_info_delete_student";  //点击从班级删除学生
        public static final String ACTION_MYCLASS_DETAIL_STUDENT_INFO= "action_myclass_detail_student_info";  //进入学生信息页
        public static final String ACTION_MYCLASS_DETAIL_SEARCH= "action_myclass_detail_search";  //大厅页点击搜索
        public static final String ACTION_MYCLASS_DETAIL_ADD_STUDENT= "action_myclass_detail_add_student";  //点击添加学生
        public static final String ACTION_MYCLASS_DETAIL_ADD_STUDENT_PICK_PHONE_SYSTEM= "action_myclass_detail_add_student_pick_phone_system";  //点击从手机系统选择
        public static final String ACTION_MYCLASS_DETAIL_ADD_STUDENT_CONFIRM= "action_myclass_detail_add_student_confirm";  //点击确定添加
        /**
         * These three differ only in their channel suffix (sms, wx, qq), so all three can be
         * grouped by the shared stem before it.
         */
        public static final String ACTION_MYCLASS_DETAIL_ADD_STUDENT_SUCCESS_SHARE_SMS= "action_myclass_detail_add_student_success_share_sms";  //邀请添加学生成功后，点击短信邀请班级号
        public static final String ACTION_MYCLASS_DETAIL_ADD_STUDENT_SUCCESS_SHARE_WX = "action_myclass_detail_add_student_success_share_wx";  //邀请添加学生成功后，点击微信邀请班级号
        public static final String ACTION_MYCLASS_DETAIL_ADD_STUDENT_SUCCESS_SHARE_QQ = "action_myclass_detail_add_student_success_share_qq";  //邀请添加学生成功后，点击QQ邀请班级号
        public static final String ACTION_MYCLASS_COPY_CLASSNUMBER = "action_myclass_copy_classnumber";  //复制班级号
    }

    /**
     * 课堂档案馆。
     */
    public class ClassHistory {
        /**
         * ClassHistory values mix two spellings. The first two use "history", and the four detail
         * actions use "histiory". Two of the values also contain capitals ("courseVideo",
         * "childWork"), so comparisons have to keep both spelling and case exact.
         */
        public final static String ACTION_CLASS_HISTORY_READ_MESSAGE= "action_class_history_read_message"; //查看课堂消息
        public final static String ACTION_CLASS_HISTORY_DETAIL = "action_class_history_detail"; //进入课堂详情
        public final static String ACTION_CLASS_HISTIORY_DETAIL_BLACKBORAD = "action_class_histiory_detail_blackborad"; //点击查看板书
        public final static String ACTION_CLASS_HISTIORY_DETAIL_COURSEVIDEO = "action_class_histiory_detail_courseVideo"; //点击观看课堂录屏
        public final static String ACTION_CLASS_HISTIORY_DETAIL_CHILDANSWER = "action_class_histiory_detail_childanswer"; //点击查看答案
        public final static String ACTION_CLASS_HISTIORY_DETAIL_CHILDWORK = "action_class_histiory_detail_childWork"; //点击课堂练习

    }
}
