/*
 * Holds the client's service endpoint addresses as mutable static strings, each one a path joined
 * to one of a small set of base hosts. While the class loads, most endpoint fields are joined to
 * hosts that are still empty strings, so they hold only their path suffix. initEnvironment picks a
 * host set by ENVIRONMENT. If the eyu.server system property is set, it then points all those
 * hosts at one server, and finally it calls init to rebuild the endpoints joined to them. Portal
 * endpoints come from a per-account preference and are rebuilt by resetPortalUrl. Net-disk and
 * contest endpoints each have their own rebuild method, to be called after their base field
 * changes.
 */
package net.cylalix.app.eyu.utils;

import net.cylalix.app.eyu.EyuPreference;

/**
 * Exposes addresses only through public static fields, so every reader sees whatever the latest
 * initializer wrote, and there is no instance state. Each endpoint is a snapshot joined when a
 * rebuild method runs, so assigning a new base host later changes no endpoint until the matching
 * rebuild method runs again. The only final member is the build flag below.
 */
public class HttpActions {

    /**
     * A compile-time constant fixed at true that nothing in this class reads. Callers that branch
     * on it have the value inlined when they are compiled, so changing it means recompiling them.
     */
    public static final boolean isJYY = true;

    /**
     * Selects which host set initEnvironment writes. The values 1 through 4 each match a case; any
     * other value matches none and leaves the hosts as they were, which on first start means empty
     * strings and a zero socket port. Only initEnvironment reads it, so changing it has no effect
     * until that method runs again.
     */
    public static int ENVIRONMENT = 1; // 正式 1,预发 2,预发(新版) 3,开发4
    /**
     * Not read anywhere in this class, so it has no effect on which hosts or endpoints are built
     * here; it is a public flag for other code to consult.
     */
    public static boolean IS_DIANDI = false; // 是否是点滴版本,true 点滴,false 通用
    // 作业云服务器
    public static String HOST_WORK = "";
    // cms文件存储服务器
    public static String HOST_CMS_FT = "";
    // cms网关服务器
    public static String HOST_CMS_GATEWAY = "";
    // cms 题库
    public static String HOST_CMS_QUESTION = "";
    // cms 联网认证服务器
    public static String HOST_CMS_UNIT = "";
    // 消息服务器
    public static String EDU_MESSAGER = "";
    // 集团空间服务器
    public static String FRIENDCIRCLE = "";
    // 小助手接口
    public static String EDUOPEN = "";
    // socket地址
    public static String SOCKET = "";
    // socket端口
    public static int SOCKET_PORT = 0;
    // 教育局服务器
    public static String EDU_ASSISTANT = "";
    // 辉学
    public static String HOST_HUIXUE = "";
    // 云余盘
    public static String NETDISK_CMS_FT = "";
    /**
     * Base for the net-disk gateway endpoints. Neither initEnvironment nor pointAt assigns it, so
     * it stays empty until other code sets it. init_NETDISK_CMS_GATEWAY joins it to paths that
     * begin with a slash, so the value is expected without a trailing slash.
     */
    public static String NETDISK_CMS_GATEWAY = "";
    // 上传大赛作品地址
    public static String AMS_WORKS_UPLOAD = "";
    /**
     * Built only by init and init_HOST_AMS_WORKS, from HOST_AMS_WORKS plus a path that starts with
     * a slash. Until one of them runs, this field and the upload field above stay empty rather
     * than holding a bare path.
     */
    public static String AMS_WORKS_MSG_VIEW = "";
    /**
     * Contest-site base, kept without a trailing slash because its endpoints append paths that
     * begin with /index.php. Every environment case assigns it, and pointAt assigns the eyu.server
     * value unchanged.
     */
    public static String HOST_AMS_WORKS = "";
    // 校园广播评论地址
    public static String COMMENT_URL = "http://notice.t.campus.example/";

    /**
     * 易教掌
     */
    // 1.查各应用开关接口
    public static String QUERY_MOBILE_CLASS = "";
    // 2.微门户登陆接口
    public static String GATEWAY_LOGIN = "";
    // 3.管理员cid添加接口
    public static String GETUI_ADD_CID = "";
    // 4.管理员cid删除接口
    public static String GETUI_DELETE_CID = "";
    // 5.易教掌应用中错误反馈接口，日志上传
    public static String GET_ERROR_NOTE = "";

    /**
     * 登录 注册
     */
    public static String LOGIN = "";
    /**
     * Like the other login fields here, this one starts empty and gets its full address only when
     * init runs. The fields further down are different: they are joined at class load.
     */
    public static String LOGIN_LOG = "";
    /**
     * REGISTER and the third-party login fields below are also declared empty. init gives them
     * addresses, all on EDU_MESSAGER.
     */
    public static String REGISTER = "";
    public static String LOGIN_THIRD = "";
    public static String LOGIN_THIRD_BIND = "";
    public static String LOGIN_THIRD_REMOVE_BIND = "";
    public static String LOGIN_THIRD_QUERY = "";
    /**
     * 验证用户和获取sessionId
     */
    public static String VERIFY_USER = "";
    /**
     * 发现应用列表
     */
    public static String DISCOVERY_GETLIST = "";
    /**
     * 作业中心
     */
    public static String HOME_WORK_LIST = "";
    public static String HOME_WORK_DETAIL_T = "";
    public static String HOME_WORK_DETAIL = "";
    /**
     * After init, the homework list, detail and verify fields here point at EDU_MESSAGER app/
     * actions. They are separate from the HOST_WORK homework endpoints further down, so the two
     * groups move with different hosts.
     */
    public static String HOME_WORK_VERIFY = "";
    // 易教云产品对接--消息模块
    /**
     * 校、班通知列表
     */
    public static String CLASS_NOTIF = "";
    /**
     * Evaluated while the class initializes, when EDU_MESSAGER is still an empty string, so until
     * init runs this holds only the relative path that follows. The same class-load behaviour
     * applies to every later field joined to one of the empty host fields above. init reassigns
     * this one with the real host in front.
     */
    public static String CLASS_NOTIF_DETAIL = HttpActions.EDU_MESSAGER
            + "classnotification/getNotificationResultData.action";
    public static String CLASS_NOTIF_STD_DETAIL = HttpActions.EDU_MESSAGER
            + "classnotification/getMStuNotificationResultData.action";
    public static String CLASS_NOTIF_PARENT_DETAIL = HttpActions.EDU_MESSAGER
            + "classnotification/getMParentNotificationResultData.action";

    /**
     * A fixed absolute address not joined to any host field, so neither the environment switch nor
     * the eyu.server override changes it; init writes the same literal again.
     */
    public static String PHOT0_GALLERY_URL = "http://www.s.t.campus.example/index.php?r=wap/album/Index";
    /**
     * Also absolute and unaffected by environment selection; init rewrites the identical value.
     */
    public static String ARTUCLE_URL = "http://www.s.t.campus.example/index.php?r=wap/blog/index/mine";

    /**
     * Same host and suffix that init uses for VERIFY_USER, so after init both fields hold equal
     * strings.
     */
    public static String GET_USESSIONID = HttpActions.EDU_MESSAGER
            + "dataService/verifyUser.action";
    /**
     * Holds only a path with a leading slash and is never joined to a host in this class. The
     * caller must put the base address of the server that serves the /aamif routes in front of it.
     * init reassigns the same literal.
     */
    public static String VERIFY_SESSION = "/aamif/rest/account/heartbeat/";
    // 查看成绩列表（包含家长和学生）
    public static String REUSLT_NOTIF = HttpActions.EDU_MESSAGER
            + "scoremanage/getmScoreList.action";
    // 查看成绩(学生)
    public static String REUSLT_STD_DETAIL = HttpActions.EDU_MESSAGER
            + "scoremanage/getStuScoreResultData.action";
    // 查看成绩列表
    public static String REUSLT_NEW = HttpActions.EDU_MESSAGER
            + "score/getNewMScoreList.action";
    // 查看成绩
    public static String REUSLT_DETAIL_NEW = HttpActions.EDU_MESSAGER
            + "score/getNewMScoreResultData.action";
    // 查看成绩 家长
    public static String REUSLT_PT_DETAIL_NEW = HttpActions.EDU_MESSAGER
            + "score/getNewMParentScoreResultData.action";
    // 发送班级通知（针对老教务）
    public static String CLASS_NOTIF_TEACH = HttpActions.EDU_MESSAGER
            + "dataService/insertMClassNotification.action";
    // 发起作业
    public static String HOME_WORK_TEACH = HttpActions.EDU_MESSAGER
            + "dataService/insertMWorkMessage.action";
    // 获取科目列表
    public static String TEACH_SUBJECTS = HttpActions.EDU_MESSAGER
            + "dataService/getSubjects.action";
    // 获取班级学生列表
    public static String CLASS_STUDENT = HttpActions.EDU_MESSAGER
            + "dataService/getStudentOrParentInfo.action";
    // 发送成绩
    public static String PUBLISH_SCORE = HttpActions.EDU_MESSAGER
            + "scoremanage/publishscore.action";
    // 备课模块
    // 教案
    public static String TEACH_PLAN = HttpActions.EDU_MESSAGER
            + "synClassroom/loadTeachPlanForMobile.action";
    // 学段
    public static String TEACH_PLAN_XD = HttpActions.EDU_MESSAGER
            + "dataService/getPeriodsAndSubjects.action";
    // 系科
    public static String TEACH_PLAN_XK = HttpActions.EDU_MESSAGER
            + "dataService/getEditions.action";
    // 教版
    public static String TEACH_PLAN_VER = HttpActions.EDU_MESSAGER
            + "dataService/getGradeAndVolumes.action";
    // 查询可选择的章节的树
    public static String TEACH_LOAD_KNOWLEDGE = HttpActions.EDU_MESSAGER
            + "synClassroom/loadKnowledge.action";
    // 推送数字资源
    public static String TEACH_PUSH_RES = HttpActions.EDU_MESSAGER
            + "synClassroom/pushResource.action";
    // 删除作业
    public static String DELETE_HOMEWORK = HttpActions.EDU_MESSAGER
            + "app/deleteWorkMessageRowDataById.action";
    // 删除班级通知
    public static String DELETE_CLASS = HttpActions.EDU_MESSAGER
            + "classnotification/delNotifi.action";
    // 删除成绩
    public static String DELETE_REULST = HttpActions.EDU_MESSAGER
            + "scoremanage/delscore.action";
    // 组织架构
    public static String GETORGANIZE = HttpActions.EDU_MESSAGER
            + "dataService/getClassMemberList.action";
    // 区域学校或学校数据
    public static String GETAAMAREASORSCHOOLS = HttpActions.EDU_MESSAGER
            + "usermanage/getAreasOrSchools.action";
    // 根据用户所在区域获取学校
    public static String GETAAMSCHOOL = HttpActions.EDU_MESSAGER
            + "usermanage/getAamSchools.action";
    // app版本更新检测
    public static String VERSIONUPDATE = HttpActions.EDU_MESSAGER
            + "dataService/versionUpdate.action";
    // 1、手机验证当前用户
    public static String VALIDATEPWD = HttpActions.EDU_MESSAGER
            + "usermanage/modifyPhonePsdStep1.action";
    // 2、手机设置新密码
    public static String CHANEGPWD = HttpActions.EDU_MESSAGER
            + "UserData/mobileResetpassword.action";
    // 上传用户头像
    public static String UPLOADHEAD = HttpActions.EDU_MESSAGER
            + "usermanage/uploadHeadPic.action";
    // 获取用户logo路径信息
    public static String QUERYHEAD = HttpActions.EDU_MESSAGER
            + "usermanage/queryUserLogoByDiandiNo.action";
    // 获取用户大头像最新更新时间
    public static String QUERYHEADBYID = HttpActions.EDU_MESSAGER
            + "usermanage/queryHead.action?diandino=";
    // 获取用户小头像最新更新时间
    public static String QUERYSMALLHEADBYID = HttpActions.EDU_MESSAGER
            + "usermanage/queryHeadSmall.action?diandino=";

    /**
     * Ends in an open diandino query parameter, so callers append the user's identifier directly;
     * appending 123, for example, yields a query ending in diandino=123. The two head-query fields
     * above and the save field below follow the same convention.
     */
    public static String QUERY_HEAD_EXIST = HttpActions.EDU_MESSAGER
            + "usermanage/getUserLogoUrl.action?diandino=";
    public static String SAVE_HEAD_LOGO_BY_URL = HttpActions.EDU_MESSAGER
            + "account/saveUserHeadLogoByUrl.action?diandino=";

    /**
     * Ends with a bare question mark so the caller can append a complete query string; no
     * parameters are added here. The classroom history field below works the same way.
     */
    public static String TEACH_APP_HISTORY = HttpActions.EDU_MESSAGER
            + "articleHistory.jsp?";
    public static String CLASS_APP_HISTORY = HttpActions.EDU_MESSAGER
            + "classroom/classroomHistory.jsp?";

    /**
     * 获取教育百科--- 家长端 类别接口
     */
    public static String TEACH_KIND = HttpActions.EDU_MESSAGER
            + "articleManage/findTypeAndIsView.action";

    /**
     * 获取教育百科--- 家长端 分类 接口
     */
    public static String TEACH_TYPE = HttpActions.EDU_MESSAGER
            + "articleManage/clientSpecialList.action";
    /**
     * 获取教育百科--- 家长端-最新 接口
     */
    public static String TEACH_LIST = HttpActions.EDU_MESSAGER
            + "articleManage/findAllArticleClient.action";
    /**
     * 获取教育百科--- 家长端-评论列表 接口
     */
    public static String TEACH_COMMENTS_LIST = HttpActions.EDU_MESSAGER
            + "articleManage/findArticleComment.action";

    /**
     * 教育百科添加家长收藏 接口
     */
    public static String TEACH_COLLECTION = HttpActions.EDU_MESSAGER
            + "articleManage/addArticleCollect.action";
    /**
     * 添加Ip访问记录
     */
    public static String TEACH_ADDBROWER = HttpActions.EDU_MESSAGER
            + "articleManage/insertStatMessageByAnZhuo.action";
    /**
     * 教育百科取消家长收藏 接口
     */
    public static String TEACH_DELETE_COLLECTION = HttpActions.EDU_MESSAGER
            + "articleManage/cancelArticleCollect.action";

    /**
     * 获取教育百科--- 家长端-收藏 接口
     */
    public static String TEACH_COLLECTION_LIST = HttpActions.EDU_MESSAGER
            + "articleManage/findArticleCollectByUserName.action";

    /**
     * 发表评论接口
     */
    public static String TEACH_SENDBLOG = HttpActions.EDU_MESSAGER
            + "articleManage/sendBlog.action";

    /**
     * 获取热门--- 教师端 类别接口
     */
    public static String TEACH_KIND_T = HttpActions.EDU_MESSAGER
            + "teacherArticleManage/findTypeAndIsView.action";

    /**
     * 获取热门--- 教师端 分类 接口
     */
    public static String TEACH_TYPE_T = HttpActions.EDU_MESSAGER
            + "teacherArticleManage/clientSpecialList.action";
    /**
     * 获取教育百科--- 教师端-最新 接口
     */
    public static String TEACH_LIST_T = HttpActions.EDU_MESSAGER
            + "teacherArticleManage/findAllArticleClient.action";
    /**
     * 获取教育百科--- 教师端-最新 接口
     */
    public static String TEACH_LIST_T_NEW = HttpActions.EDU_MESSAGER
            + "teacherArticleManage/findAllArticleClientNewByOneSubject.action";
    /**
     * 获取教育百科---教师端-置顶
     */
    public static String TEACH_TOP_T_NEW = HttpActions.EDU_MESSAGER
            + "teacherArticleManage/findIsTopArticleByOneSubject.action";
    /**
     * 获取热门--- 教师端-资讯详情 接口
     */
    public static String TEACH_DETAIL_T = HttpActions.EDU_MESSAGER
            + "teacherArticleManage/findArticleClient.action";
    /**
     * 获得最新资讯的html，用于通过极光推送来的最新资讯
     */
    public static String TEACH_DETAIL_T_PUSH_NEW = HttpActions.EDU_MESSAGER
            + "articleManage/findArticleClient.action";
    /**
     * 点赞---教师端
     */
    public static String TEACH_PRAISE_T_NEW = HttpActions.EDU_MESSAGER
            + "teacherArticleManage/isGoodByOneSubject.action";
    /**
     * 添加评论接口---教师端
     */
    public static String TEACH_ADD_COMMENTS_T_NEW = HttpActions.EDU_MESSAGER
            + "teacherArticleManage/addArticleCommentByOneSubject.action";
    /**
     * 删除评论接口---教师端
     */
    public static String TEACH_DELETE_COMMENTS_T = HttpActions.EDU_MESSAGER
            + "teacherArticleManage/delComment.action";
    /**
     * 获取热门--- 教师端-资讯评论列表 接口
     */
    public static String TEACH_COMMENTS_LIST_T = HttpActions.EDU_MESSAGER
            + "teacherArticleManage/findArticleComment.action";
    /**
     * 获取热门--- 教师端-资讯评论列表 接口
     */
    public static String TEACH_COMMENTS_LIST_T_NEW = HttpActions.EDU_MESSAGER
            + "teacherArticleManage/findArticleCommentByOneSubject.action";
    /**
     * 添加教师端收藏 接口
     */
    public static String TEACH_COLLECTION_T = HttpActions.EDU_MESSAGER
            + "teacherArticleManage/addArticleCollect.action";
    /**
     * 取消教师端收藏 接口
     */
    public static String TEACH_DELETE_COLLECTION_T = HttpActions.EDU_MESSAGER
            + "teacherArticleManage/cancelArticleCollect.action";
    /**
     * 获取教育百科--教师端-收藏 接口
     */
    public static String TEACH_COLLECTION_LIST_T = HttpActions.EDU_MESSAGER
            + "teacherArticleManage/findArticleCollectByUserName.action";
    /**
     * 发表评论接口--教师端
     */
    public static String TEACH_SENDBLOG_T = HttpActions.EDU_MESSAGER
            + "teacherArticleManage/sendBlog.action";
    /**
     * 操作大纲以及课程设置
     */
    // 课程收藏
    public static String GUIDANCE_COLLECTION = HttpActions.EDU_MESSAGER
            + "api/collect.action";
    // 常见问题
    public static String COMMON_PROBLEM = HttpActions.EDU_MESSAGER
            + "doc/FAQ_android.html";
    // 保存大纲附件信息,接口，地址，等
    public static String SAVE_GUIDANCE_FILE = HttpActions.EDU_MESSAGER
            + "appFile/saveAppFileByUrl.action";
    // 获取订阅列表
    public static String TEACH_GETSUBSCRIBELIST = HttpActions.EDU_MESSAGER
            + "articleManage/getSubscribeList.action";
    // 点击订阅
    public static String TEACH_SUBSCRIBEARTICLE = HttpActions.EDU_MESSAGER
            + "articleManage/subscribeArticle.action";
    // 取消订阅
    public static String TEACH_UNSUBSCRIBEARTICLE = HttpActions.EDU_MESSAGER
            + "articleManage/unsubscribeArticle.action";
    // 获取文章子类型
    public static String TEACH_GETARTICLETYPELIST = HttpActions.EDU_MESSAGER
            + "articleManage/getArticleTypeList.action";

    // 上传附件地址
    public static String UPLOADFILE = HttpActions.EDU_MESSAGER
            + "appFile/uploadFile.action";
    // 判断权限，并附件列表
    public static String GETAPPFILELIST = HttpActions.EDU_MESSAGER
            + "appFile/getAppFileList.action";
    // 获取下载地址
    public static String DOWNADDRESS = HttpActions.EDU_MESSAGER
            + "appFile/downloadFile.action?fezoId=";

    /**
     * ------------------------------------------------- 绑定手机号--解绑手机号 修改密码相关接口
     * -------------------------------------- 1.查询手机验证码 2.绑定手机号 3.解绑手机号 4. 验证手机号
     * 5.验证有效的验证码 6.提交改后的密码
     */
    // 1.查询手机验证码 2.绑定手机号 3.解绑手机号 4. 验证手机号 5.验证有效的验证码6.提交改后的密码
    public static String QUERYPHONEACTCODE = HttpActions.EDU_MESSAGER
            + "UserData/queryPhoneActCode.action";
    /**
     * The phone binding, validation and password-reset fields in this group all sit under
     * UserData/ on the messenger host, so a change to EDU_MESSAGER moves them together once init
     * runs.
     */
    public static String BINDPHONE = HttpActions.EDU_MESSAGER
            + "UserData/bindPhone.action";
    public static String UNBINDPHONE = HttpActions.EDU_MESSAGER
            + "UserData/unbindPhone.action";

    public static String ACCVALIDATE = HttpActions.EDU_MESSAGER
            + "UserData/accValidate.action";
    public static String CHECKPHONEACTCODE = HttpActions.EDU_MESSAGER
            + "UserData/checkPhoneActCode.action";
    public static String RESETPASSWORD = HttpActions.EDU_MESSAGER
            + "UserData/resetPassWord.action";
    /**
     * 1.	老师给家长提供学情追踪入口
     */
    public static String ASKAQUESTION = HttpActions.EDU_MESSAGER
            + "questionManage/askAQuestion.action";
    /**
     * Declared among the question-tracking entries but built on the dataService/ route, which it
     * shares with the login-era endpoints; init rebuilds it with the rest.
     */
    public static String GETUSERINFOBYID = HttpActions.EDU_MESSAGER
            + "dataService/getUserInfoById.action";
    // 信息模板
    public static String ADD_TEMPLATE = HttpActions.EDU_MESSAGER
            + "messageManage/insertMessageManage.action";
    /**
     * The four template endpoints share the messageManage/ prefix on EDU_MESSAGER and differ only
     * in the action name, so they are rebuilt together.
     */
    public static String MODIFY_TEMPLATE = HttpActions.EDU_MESSAGER
            + "messageManage/updateMessageManage.action";
    public static String DELETE_TEMPLATE = HttpActions.EDU_MESSAGER
            + "messageManage/delMessageManage.action";
    public static String FIND_TEMPLATE = HttpActions.EDU_MESSAGER
            + "messageManage/findAllMessageManage.action";
    /* 获取家长认证状态*/
    public static String PARENT_STATE = HttpActions.EDU_MESSAGER
            + "app/getParentVerifyDetail.action";

    /**
     * Built from FRIENDCIRCLE rather than EDU_MESSAGER, so under the eyu.server override it
     * resolves below the /friendcircle/ prefix of that one server.
     */
    public static String ACTIVITY_CHECKIN = HttpActions.FRIENDCIRCLE
            + "userSignIn/insertUserSignIn";
    public static String ACTIVITY_CHECKIN_DETAIL = HttpActions.FRIENDCIRCLE
            + "userSignIn/findUserSignIn";
    // 获取联系人列表
    public static String USER_CONTACTS = HttpActions.EDU_MESSAGER
            + "UserData/getUserData.action";

    // 家长--老师---learn学习资源
    public static String APP_PARENT_SCHOOL = HttpActions.EDU_MESSAGER
            + "learn/insertPRes.action";
    public static String APP_PARENT_SCHOOL_LIST = HttpActions.EDU_MESSAGER
            + "learn/getParentMLearnList.action";
    public static String APP_PARENT_SCHOOL_LIST_P = HttpActions.EDU_MESSAGER
            + "learn/getSendPListData.action";

    /**************************************
     * 集团空间
     **************************************/
    public static String ARCHIVES_ADD = HttpActions.FRIENDCIRCLE + "groupup/add";
    // 分享链接的接口
    public static String ARCHIVES_SHARE_LINK = HttpActions.FRIENDCIRCLE
            + "groupup/addIsUrls";

    // 班级圈圈圈列表接口
    public static String ARCHIVES_ADDSECTIONSHOW = HttpActions.FRIENDCIRCLE
            + "groupup/addSectionShow";
    public static String ARCHIVES_FINDCLASSSHOW = HttpActions.FRIENDCIRCLE
            + "groupup/findClassShow";
    public static String ARCHIVES_FINDSENDWORDLIST = HttpActions.FRIENDCIRCLE
            + "groupup/findSendWordList";
    public static String ARCHIVES_FINDGOOD = HttpActions.FRIENDCIRCLE
            + "groupup/findGoodByPersonId";
    public static String ARCHIVES_GROUPUPSHOW = HttpActions.FRIENDCIRCLE
            + "groupup/groupUpShow";
    public static String ARCHIVES_SCHOOLSHOW = HttpActions.FRIENDCIRCLE
            + "groupup/schoolShow";
    // 圈圈圈中的评论接口
    public static String ARCHIVES_ADDNEWCOMMENTS = HttpActions.FRIENDCIRCLE
            + "groupup/addNewComments";
    public static String ARCHIVES_GETPUBLISHTYPE = HttpActions.FRIENDCIRCLE
            + "groupup/getPublishType";
    public static String ARCHIVES_CHECKPRAISESUM = HttpActions.FRIENDCIRCLE
            + "groupup/checkPraiseSum";
    public static String ARCHIVES_ADDPICPRAISE = HttpActions.FRIENDCIRCLE
            + "groupup/addPicPraise";
    public static String ARCHIVES_DELGROUPUP = HttpActions.FRIENDCIRCLE
            + "groupup/delGroupUp";
    public static String ARCHIVES_NEWCOMMENT = HttpActions.FRIENDCIRCLE
            + "groupup/newComment";
    public static String ARCHIVES_DELCOMMENTS = HttpActions.FRIENDCIRCLE
            + "groupup/delComment";

    // 删除圈圈圈评论
    public static String ARCHIVES_DEL_ALL_COMMENT = HttpActions.FRIENDCIRCLE
            + "groupup/delAllComment";
    public static String ARCHIVES_DEL_COMMENT = HttpActions.FRIENDCIRCLE
            + "groupup/delAComment";
    public static String ARCHIVES_ARCHIVES_DETAIL = HttpActions.FRIENDCIRCLE
            + "groupup/getPicById";
    public static String ARCHIVES_SHARE = HttpActions.FRIENDCIRCLE
            + "groupup/share";
    public static String ARCHIVES_UPDATEPUBLISHTYPE = HttpActions.FRIENDCIRCLE
            + "groupup/updatePublishType";
    public static String ARCHIVES_SHAREURL = HttpActions.FRIENDCIRCLE
            + "groupup/shareUrl";
    public static String ARCHIVES_SHARETEACHERCONTENT = HttpActions.FRIENDCIRCLE
            + "groupup/shareTeacherContent";
    public static String ARCHIVES_COMMENTS = HttpActions.FRIENDCIRCLE
            + "groupup/getShowComments";
    public static String ARCHIVES_ADDPRAISE = HttpActions.FRIENDCIRCLE
            + "groupup/addPraise";

    /* 1.获取首页消息数量统计*/
    public static String COUNT_SYS_MSG = HttpActions.EDU_MESSAGER
            + "systemMessage/statMessageCount.action";
    /**************************************
     * 云余盘
     **************************************/
    public static String CMS_DOWNLOAD_FID = HOST_CMS_FT
            + "cms-ft/download?fid=";
    /**
     * The CMS file endpoints join HOST_CMS_FT directly to cms-ft/. They rely on every environment
     * value, and the override, ending in a slash; a host without one would run the two parts
     * together.
     */
    public static String CMS_CREATE_FID = HOST_CMS_FT + "cms-ft/createFid";
    public static String CMS_FILE_RESUME = HOST_CMS_FT + "cms-ft/fileResume";
    /**
     * Uses the gateway host and adds the cms-gateway/ segment itself, unlike the question-bank
     * endpoints, whose host already ends in cms-gateway/.
     */
    public static String CMS_UPLOAD_BOS_FILE = HOST_CMS_GATEWAY
            + "cms-gateway/finishUploadBosFile";
    /**************************************
     * 作业接口
     **************************************/
    public static String WORK_SAVE_BOOK = HOST_WORK
            + "coursecenter_api/userTextBook/saveUserTextBook";
    public static String WORK_DEL_BOOK = HOST_WORK
            + "coursecenter_api/userTextBook/delUserTextBook";
    public static String WORK_GET_BOOK = HOST_WORK
            + "coursecenter_api/resource/queryTextbooks";
    public static String WORK_QUERY_BOOK = HOST_WORK
            + "coursecenter_api/userTextBook/listUserTextBook";
    public static String WORK_QUERY_CHAPTER = HOST_WORK
            + "coursecenter_api/resource/queryChapters";
    public static String WORK_QUERY_PERIODS = HOST_WORK
            + "coursecenter_api/resource/queryPeriods";
    public static String WORK_QUERY_SUBJECT = HOST_WORK
            + "coursecenter_api/resource/querySubjects";
    public static String WORK_QUERY_EDITIONS = HOST_WORK
            + "coursecenter_api/resource/queryEditions";
    public static String WORK_QUERY_VOLUMES = HOST_WORK
            + "coursecenter_api/resource/queryVolumes";

    // 大纲列表（老师）
    public static String WORK_MY_GUIDANCEL = HOST_WORK
            + "coursecenter_api/guidance/myGuidance1";
    // 添加大纲
    public static String WORK_ADD_GUIDANCEL = HOST_WORK
            + "coursecenter_api/guidance/addGuidance";
    // 更新大纲(不发布)
    public static String WORK_UPDATE_GUIDANCEL = HOST_WORK
            + "coursecenter_api/guidance/updateGuidance";
    // 更新大纲（并推送）
    public static String WORK_UPDATE_AND_PUSH_GUIDANCEL = HOST_WORK
            + "coursecenter_api/guidance/updateAndPush";
    // 发布大纲
    public static String WORK_PUBLISH_GUIDANCEL = HOST_WORK
            + "coursecenter_api/guidance/publishGuidance";
    // 查询大纲
    public static String WORK_GET_GUIDANCEL = HOST_WORK
            + "coursecenter_api/guidance/getGuidance";
    // 老师创建大纲（创建并发布）
    public static String WORK_CREATE_GUIDANCE = HOST_WORK
            + "coursecenter_api/guidance/createAndpush";

    // 作业平台操作
    public static String WORK_MY_QUESTION_LIST = HOST_WORK
            + "coursecenter_api/exam/myQuesList";
    /**
     * HOST_CMS_QUESTION already includes the cms-gateway/ segment in every environment case and in
     * pointAt, so the question-bank paths here start after it; adding the segment again would
     * double it.
     */
    public static String WORK_QUALITY_QUESTION_LIST = HOST_CMS_QUESTION
            + "question/pageQuery";
    public static String WORK_QUALITY_QUESTION_POINT = HOST_CMS_QUESTION
            + "exampoint/getExampointByChapterId";
    public static String WORK_QUALITY_QUESTION_DETAIL = HOST_CMS_QUESTION
            + "question/getQuestionDetailById";
    public static String WORK_PUBLISH_QUESTION = HOST_WORK
            + "coursecenter_api/exampublish/examPublish";
    // 某一次的上课作业
    public static String EXAM_HAS_SUBMIT = HOST_WORK
            + "coursecenter_api/hwGuidance/listHwGuidanceByIds";
    // 考试详情
    public static String EXAM_DETAIL = HOST_WORK
            + "coursecenter_api/exampublish/analyzeView";
    // 考试分析列表
    public static String EXAM_ANALYZE = HOST_WORK
            + "coursecenter_api/exampublish/getQuesAnaly";
    public static String EXAM_ANALYZE_DETAIL = HOST_WORK
            + "coursecenter_api/exampublish/analyzeDetail";
    // 做题初始化
    public static String EXAM_QUESTION_DETAIL = HOST_WORK
            + "coursecenter_api/examstu/exerciseInit";
    public static String EXAM_COMMIT_ANSWER = HOST_WORK
            + "coursecenter_api/examstu/exerciseSave";
    // 删除作业
    public static String EXAM_DELETE = HOST_WORK
            + "coursecenter_api/exampublish/examPaperDel";

    /**************************************
     * 易教云
     **************************************/
    // 获取作业列表
    public static String GET_HONEWORK_LIST = HOST_WORK
            + "coursecenter_api/hwGuidance/hwGuidanceListNew";
    public static String NEW_DELETE_HONEWORK = HOST_WORK
            + "coursecenter_api/homeWork/deleteHWById";
    public static String NEW_DELETE_GUIDANCE_HONEWORK = HOST_WORK
            + "coursecenter_api/guidance/deletePublish";
    // 班级圈添加评论
    public static String GUIDANCE_ADD_COMMENT = HOST_WORK
            + "coursecenter_api/guidance/addCommment";
    // 班级圈删除评论
    public static String GUIDANCE_DELETE_COMMENT = HOST_WORK
            + "coursecenter_api/guidance/v2/deleteCommment";
    // 班级圈点赞
    public static String GUIDANCE_ADD_PRAISE = HOST_WORK
            + "coursecenter_api/guidance/praise";
    // 取消点赞
    public static String GUIDANCE_DEL_PRAISE = HOST_WORK
            + "coursecenter_api/guidance/cancelPraise";
    // 班级圈批量评论
    public static String GUIDANCE_BATCH_COMMENT = HOST_WORK
            + "coursecenter_api/guidance/batchCommment";

    // 家长到作业模块
    public static String NEW_CREATE_HONEWORK = HOST_WORK
            + "coursecenter_api/homeWork/createHomeWork";
    public static String UN_COMMIT_HOMEWORK_LIST = HOST_WORK
            + "coursecenter_api/homeWork/submitStudent";
    /**
     * Built from EDU_MESSAGER even though it sits among the HOST_WORK homework endpoints. When the
     * environment changes, it moves with the messenger host, not the course host.
     */
    public static String SEND_REMIND_HOMEWORK = HttpActions.EDU_MESSAGER
            + "studentwork/sendwork";
    // T4以上老师对学生或者家长发布作业通知
    public static String HOMEWORK_NOTIFICATION_CONFIRM = HOST_WORK
            + "coursecenter_api/homeWork/commitHomeWorkT4";

    // 家长查看作业详情
    public static String NEW_HOMEWORK_DETAIL = HOST_WORK
            + "coursecenter_api/homeWork/homeWorkDetailNew";
    // 大纲作业详情
    public static String NEW_HOMEWORK_GUIDANCE_DETAIL = HOST_WORK
            + "coursecenter_api/guidance/guidancePushDetail";
    public static String NEW_HOMEWORK_HW_SCORE = HOST_WORK
            + "coursecenter_api/homeWork/hwScore";
    // 作业点赞
    public static String POST_HOMEWORK_PRAISE = HOST_WORK
            + "coursecenter_api/homeWork/praised";
    public static String POST_DEL_HOMEWORK_PRAISE = HOST_WORK
            + "coursecenter_api/homeWork/deletePraised";
    // 作业评价
    public static String POST_HOMEWORK_COMMENT = HOST_WORK
            + "coursecenter_api/homeWork/addEvaluation";
    public static String POST_HOMEWORK_DELETE_COMMENT = HOST_WORK
            + "coursecenter_api/homeWork/deleteEvaluation";
    // 大纲评价
    public static String POST_HOMEWORK_GUIDANCE_ADD_ANSWER = HOST_WORK
            + "coursecenter_api/guidance/addAnswer";
    public static String POST_HOMEWORK_GUIDANCE_DELETE_COMMENT = HOST_WORK
            + "coursecenter_api/guidance/deleteAnswer";

    // 下载作业文件
    public static String HOMEWORK_DOWNLOAD = HOST_WORK
            + "coursecenter_api/homeWork/download?resourceId=";
    /**
     * Like the download field above, it ends in an open resourceId parameter, and the caller
     * appends the identifier right after the equals sign.
     */
    public static String HOMEWORK_FILE_PATH = HOST_WORK
            + "coursecenter_api/homeWork/getFilePath?resourceId=";
    // 提交作业
    public static String COMMIT_HOMEWORK = HOST_WORK
            + "coursecenter_api/homeWork/commit";
    // 混合作业
    public static String COMMIT_BLEND_HOMEWORK = HOST_WORK
            + "coursecenter_api/homeWork/commitBlendHomeWork";
    // 大纲加补充（转作业）
    public static String COMMIT_GUIDANCE_EXTRA = HOST_WORK
            + "coursecenter_api/guidance/commit";
    // 删除作业附件
    public static String DELETE_ANSWER = HOST_WORK
            + "coursecenter_api/homeWork/deleteAnswers";
    // 上传附件、文件、答案
    public static String UPLOAD_ATTACHMENT = HOST_WORK
            + "coursecenter_api/homeWork/uploadify";
    // 上传图片
    public static String UPLOAD_CHAT_IMG = HttpActions.EDU_MESSAGER
            + "teacherArticleManage/uploadFile.action";

    // 评论列表
    public static String INTERACTIVE_GET_COMMENT = HOST_WORK
            + "coursecenter_api/comments/allList";
    // 发表评论
    public static String INTERACTIVE_SEND_COMMENT = HOST_WORK
            + "coursecenter_api/comments/add";
    // 删除评论
    public static String INTERACTIVE_DELETE_COMMENT = HOST_WORK
            + "coursecenter_api/comments/delete";
    // 点赞
    public static String INTERACTIVE_ADD_PRAISE = HOST_WORK
            + "coursecenter_api/common/praise";
    // 取消点赞
    public static String INTERACTIVE_DELETE_PRAISE = HOST_WORK
            + "coursecenter_api/common/canclePraise";
    // 赞列表
    public static String INTERACTIVE_PRAISE_INFO = HOST_WORK
            + "coursecenter_api/common/queryPraiseDetail";

    // 易教云班级管理V2.0
    // 查询成员
    public static String CLASS_MANAGEMENT_QUERY_MEMBER = "/aamif/rest/thirdly/member/query";
    // 班级加入
    public static String CLASS_MANAGEMENT_JOIN_CLASS = "/aamif/rest/classInfo/manage/yunSchoolQuicklyJoinClass";
    // 删除成员
    public static String CLASS_MANAGEMENT_DEL_MEMBER = "/aamif/rest/member/del";
    // 添加/修改/查询学生（学生工牌和易教掌应用都提供此接口）
    public static String CLASS_MANAGEMENT_ADD_MEMBER = HttpActions.EDU_MESSAGER
            + "account/addStudent";
    // 添加家长
    public static String CLASS_MANAGEMENT_ADD_PARENT = HttpActions.EDU_MESSAGER
            + "account/addParent";
    // 发送邀请
    public static String CLASS_MANAGEMENT_SEND_SMS_FOR_INVITE = HttpActions.EDU_MESSAGER
            + "account/sendSmsForInvite";
    // 重设密码
    public static String CLASS_MANAGEMENT_RESET_PASSWORK = "/aamif/rest/user/batchsetpasswd";
    // 修改姓名
    public static String CLASS_MANAGEMENT_MODIFY_NAME = "/aamif/rest/user/setinfo";
    // 获取绑定的是哪个家长
    public static String CLASS_MANAGEMENT_GET_BIND_PARENT = "/aamif/rest/linked/%s?start=0&end=100";
    // 获取扫描班级二维码后的班级信息
    public static String CLASS_MANAGEMENT_GET_CLASSINFO = HttpActions.EDU_MESSAGER
            + "account/getInfoByClassCode";

    // 通知表上送学校已读
    public static String SCHOOL_NOTIFI_RECEIPT = HttpActions.EDU_MESSAGER
            + "schoolnotification/receipt.action";

    // 查询最新的四段圈圈圈图片
    public static String USER_LATEST_FOUR_PIC = HttpActions.FRIENDCIRCLE
            + "groupup/findNewGroupUpShowImage";
    // 判断是否开启接受推送消息
    public static String IS_RECEIVE_PUB_MES = HttpActions.EDU_MESSAGER
            + "articleManage/isSendSubscribe.action";
    // 获取公众号推送信息列表
    public static String GET_PUB_DETAIL_TEACHER = HttpActions.EDU_MESSAGER
            + "teacherArticleManage/typeInfoAndIsSendMsg.action";
    /**
     * The teacher and parent variants differ in path prefix; this parent one ends with a question
     * mark, ready for a query string.
     */
    public static String GET_PUB_DETAIL_PARENT = HttpActions.EDU_MESSAGER
            + "articleManage/typeInfoAndIsSendMsg.action?";

    /**
     * Read once while the class initializes, so loading HttpActions depends on EyuPreference being
     * usable at that moment. The key is the current account string followed by _spaceUrl, with the
     * portal address passed as the default argument. The portal fields below are declared after
     * this one, so at class load they are joined to this value, not to an empty string.
     * resetPortalUrl repeats the lookup and rebuilds them.
     */
    public static String PORTAL_URL = EyuPreference.I().getString(
            EyuPreference.I().getAccount() + "_spaceUrl",
            "http://www.portal.example");

    // 发布通知
    public static String NOTICE_PUBLISH = HttpActions.PORTAL_URL
            + "/index.php?r=api/classnotice/publishnotice";
    // 班级通知列表
    public static String NOTICE_LIST = HttpActions.PORTAL_URL
            + "/index.php?r=api/classnotice/getnoticelist";
    // 班级通知详情
    public static String NOTICE_DETAIL = HttpActions.PORTAL_URL
            + "/index.php?r=api/classnotice/getnoticedetail";
    // 删除班级通知接口
    public static String NOTICE_DELETE = HttpActions.PORTAL_URL
            + "/index.php?r=api/classnotice/delnoticebyid";
    // 作业班级通知 确认回收
    public static String NOTICE_CONFIRM = HttpActions.PORTAL_URL
            + "/index.php?r=api/classnotice/confirmwork";

    // 家长成绩接口
    public static String SCORE_LIST_P = HttpActions.PORTAL_URL
            + "/index.php?r=api/Score/ParentGetScoreData";
    // 家长查看成绩详细接口 学生
    public static String SCORE_DETAIL_P = HttpActions.PORTAL_URL
            + "/index.php?r=api/Score/ParentGetScoreInfo";
    // 老师成绩接口
    public static String SCORE_LIST_T = HttpActions.PORTAL_URL
            + "/index.php?r=api/score/GetmPScoreList";
    // 老师查看成绩详细接口 家长
    public static String SCORE_DETAIL_T = HttpActions.PORTAL_URL
            + "/index.php?r=api/score/GetScorePResultData";

    // 获取门户用户信息接口
    public static String USER_GET_INFO = HttpActions.PORTAL_URL
            + "/index.php?r=api/Version/GetInfo";
    // 门户个人信息动作接口
    public static String USER_SET_INFO = HttpActions.PORTAL_URL
            + "/index.php?r=api/version/SetInfo";

    // 云余盘
    public static String NETDISK_QUERY_RESOURCES = NETDISK_CMS_GATEWAY
            + "cms-gateway/queryDiskResource/";
    /**
     * NETDISK_CMS_GATEWAY is empty at class load, so until init_NETDISK_CMS_GATEWAY runs these
     * net-disk fields hold their path without the leading slash that the rebuild method adds.
     */
    public static String NETDISK_CREATE_NETDISK = NETDISK_CMS_GATEWAY
            + "cms-gateway/createNetdisk";
    public static String NETDISK_CREATEDISK_RESOURCES = NETDISK_CMS_GATEWAY
            + "cms-gateway/createDiskResource/";
    /**
     * Built from NETDISK_CMS_FT, which no method in this class assigns. After other code sets it,
     * init_NETDISK_CMS_FT must run to refresh this upload field and the download field below.
     */
    public static String NETDISK_UPLOAD_CONTENT = NETDISK_CMS_FT
            + "cms-ft/uploadify";
    public static String NETDISK_TAG_EDIT = NETDISK_CMS_GATEWAY
            + "cms-gateway/updateTags/";
    public static String NETDISK_TAG_GET = NETDISK_CMS_GATEWAY
            + "cms-gateway/getTags/";

    /**
     * Ends in a slash, so callers append the resource as the last path segment.
     */
    public static String NETDISK_FILEDOWNLOAD_URL = NETDISK_CMS_FT
            + "cms-ft/noauth/resource/download/";
    // 删除文件
    public static String NETDISK_DELFILE_URL = NETDISK_CMS_GATEWAY
            + "cms-gateway/delDiskRes/";
    // 获取多媒体预览地址
    public static String NETDISK_GETPLAYPREV_URL = NETDISK_CMS_GATEWAY
            + "cms-gateway/getPlayPrevAndThumbUrl";

    // 扫描工作答案
    public static String GET_WORKINFO_BY_SCAN_QRCODE = HOST_CMS_UNIT
            + "rest/resCodeInfo/";
    /**
     * Scanned answers are uploaded through the CMS file host, while the lookup above and the
     * answer submission below use HOST_CMS_UNIT and the listening lookup uses EDU_MESSAGER. One
     * scan flow can therefore span three hosts.
     */
    public static String UPLOAD_PIC_BY_SCAN_QRCODE = HOST_CMS_FT
            + "cms-ft/upload";
    // 扫描获取听力作业信息
    public static String GET_LISTEN_BY_SCAN_QRCODE = EDU_MESSAGER
            + "answer/getResCodeInfo.action";
    // 上传听力作业答案
    public static String UPLOAD_MY_QRCODE_ANSWER = HOST_CMS_UNIT
            + "rest/submitAnswer";

    // 易教助手扫码登陆
    public static String EDU_ASSINTANT_SCAN_LOGIN = EDU_ASSISTANT
            + "msg/msgHeartbeat/addLoginFlag";

    // 扫描绑定身份证
    public static String ID_CARD_BIND = HttpActions.EDU_MESSAGER
            + "account/idcardBind";
    // 扫描解绑身份证
    public static String ID_CARD_UNBIND = HttpActions.EDU_MESSAGER
            + "account/cancleidcardBind";
    // 判断是否可以修改昵称
    public static String IS_CHANGE_NAME = HttpActions.EDU_MESSAGER
            + "account/isChangeName";
    // 修改别名、昵称等
    public static String UPDATE_USERINFO = HttpActions.EDU_MESSAGER
            + "account/updateUserInfo.action";
    // 根据组织关系身份返回不同身份凭证
    public static String GET_PERSON_TICKET = HttpActions.EDU_MESSAGER
            + "account/getPersonTicket.action";

    // 获取指定用户的课堂列表
    public static String GET_CALSSROOM_LIST = HOST_WORK
            + "coursecenter_api/classRoom/crGeneralList";
    // 学生获取课堂科目列表
    public static String GET_STUDENT_SUBJECT_LIST = HOST_WORK
            + "coursecenter_api/classRoom/getCrSubTyes";
    // 删除课堂
    public static String GET_CALSSROOM_DELETE = HOST_WORK
            + "coursecenter_api/classRoom/delete";
    // 课堂推送
    public static String GET_CLASSROOM_PUSH = HOST_WORK
            + "coursecenter_api/classRoom/classRoomPush";
    // 退出、重命名课堂
    public static String GET_CLASSROOM_RENAME = HOST_WORK
            + "coursecenter_api/classRoom/updateClassRoomInfo";
    // 获取指定的课堂详情
    public static String GET_NEW_CLASSROOM_DETAIL = HOST_WORK
            + "coursecenter_api/classRoom/crDetailByUserId";
    // 获取资源列表
    public static String GET_RESOURCES_LIST = HOST_WORK
            + "coursecenter_api/cloud/cloudList";
    // 精品课程资源库
    public static String GET_BOUTIQUE_RESOURCES_LIST = HOST_WORK
            + "coursecenter_api/cloud/courseBoutiqueList";
    // 获取资源分类
    public static String GET_RESOURCES_CLASSFICATION = HOST_WORK
            + "coursecenter_api/cloud/cloudType";
    // 上传资源到云盘
    public static String UPLOAD_RESOURCES = HOST_WORK
            + "coursecenter_api/cloud/cloudUpload3";
    // 删除云盘资源
    public static String DELETE_RESOURCES = HOST_WORK
            + "coursecenter_api/cloud/deleteCloud";
    // 移动资源
    public static String MOVE_RESOURCES = HOST_WORK
            + "coursecenter_api/cloud/moveCloud";
    // 分享资源
    public static String SHARE_RESOURCES = HOST_WORK
            + "coursecenter_api/cloud/shareCloud";
    // 取消分享课件
    public static String CANCEL_SHARE_RESOURCES = HOST_WORK
            + "coursecenter_api/cloud/cancleShare";
    // 重命名资源
    public static String UPDATE_RESOURCES_INFO = HOST_WORK
            + "coursecenter_api/cloud/updateResourceInfo";
    // 设置课件类型
    public static String UPDATE_RESOURCES_TYPE = HOST_WORK
            + "coursecenter_api/cloud/updateResType";
    // 收藏课堂
    public static String COLLECTION_RESOURCES = HOST_WORK
            + "coursecenter_api/cloud/collectionRes";
    // 取消收藏
    public static String CANCEL_COLLECTION_RESOURCES = HOST_WORK
            + "coursecenter_api/cloud/cancleCollect";
    // 发送信息提醒
    public static String SEND_MESSAGE_TIPS = HttpActions.EDU_MESSAGER
            + "account/sendSms";
    // 根据老师的学段、科目、用户id三个条件，来获取老师\老师账号可创建的班级列表
    public static String GET_GRADE_INFO = "/aamif/rest/classInfo/manage/liveClassList";

    /**
     * 初始化环境
     */
    public static void initEnvironment() {
        // Assigns only the base hosts and the socket pair; no endpoint field changes here, which
        // is why init must run afterwards. Fields that no case touches, such as the net-disk bases
        // and PORTAL_URL, keep their previous values. There is no default branch.
        switch (ENVIRONMENT) {
        // Here SOCKET is a bare host name with no scheme or port, and every HTTP base ends in a
        // slash except the contest and comment bases, whose endpoints supply their own leading
        // slash.
        case 1:
            HOST_WORK = "http://203.0.113.43:21214/";
            HOST_CMS_FT = "http://res.campus.example:22022/";
            HOST_CMS_GATEWAY = "http://res.campus.example:22005/";
            HOST_CMS_QUESTION = "http://203.0.113.44:22005/cms-gateway/";
            HOST_CMS_UNIT = "http://res.resunit.example/cms-unit/";
            EDU_MESSAGER = "http://jxb.campus.example/edu_messenger/";
            FRIENDCIRCLE = "http://jxb.campus.example:21025/friendcircle/";
            EDUOPEN = "http://jxb.campus.example:21027/eduopen/";
            SOCKET = "jxb.campus.example";
            SOCKET_PORT = 20022;
            EDU_ASSISTANT = "http://jxzs.campus.example:20215/";
            HOST_HUIXUE = "http://www.learning.example:8080/";
            HOST_AMS_WORKS = "http://campaign.campus.example"; // 活动正式
            COMMENT_URL = "http://notice.campus.example";
            break;
        // Most services here share one numeric host on different ports. The messenger and
        // friend-circle services share a single port and are told apart by path prefix.
        case 2:
            HOST_WORK = "http://203.0.113.45:30018/";
            HOST_CMS_FT = "http://res.t.campus.example:30022/";
            HOST_CMS_GATEWAY = "http://203.0.113.45:30005/";
            HOST_CMS_QUESTION = "http://203.0.113.45:30005/cms-gateway/";
            HOST_CMS_UNIT = "http://res.t.resunit-alt.example/cms-unit/";
            EDU_MESSAGER = "http://203.0.113.45:20020/edu_messenger/";
            FRIENDCIRCLE = "http://203.0.113.45:20020/friendcircle/";
            EDUOPEN = "http://203.0.113.45:20100/eduopen/";
            SOCKET = "203.0.113.45";
            SOCKET_PORT = 20030;
            EDU_ASSISTANT = "http://203.0.113.45:30140/";
            HOST_HUIXUE = "http://203.0.113.42:30108/";
            HOST_AMS_WORKS = "http://hd.t.campus.example"; // 活动预发
            COMMENT_URL = "http://notice.t.campus.example";
            break;
        // The gateway host and port are shared between HOST_CMS_GATEWAY and HOST_CMS_QUESTION, the
        // latter adding the cms-gateway/ segment. Messenger and friend-circle again share one
        // port.
        case 3:
            HOST_WORK = "http://kcapi.p.campus.example/";
            HOST_CMS_FT = "http://ft.p.campus.example/";
            HOST_CMS_GATEWAY = "http://203.0.113.45:20017/";
            HOST_CMS_QUESTION = "http://203.0.113.45:20017/cms-gateway/";
            HOST_CMS_UNIT = "http://res.t.resunit-alt.example/cms-unit/";
            EDU_MESSAGER = "http://203.0.113.45:20103/edu_messenger/";
            FRIENDCIRCLE = "http://203.0.113.45:20103/friendcircle/";
            EDUOPEN = "http://203.0.113.45:20104/eduopen/";
            SOCKET = "203.0.113.45";
            SOCKET_PORT = 20105;
            EDU_ASSISTANT = "http://203.0.113.43:21122/";
            HOST_HUIXUE = "http://xue.t.campus.example/";
            HOST_AMS_WORKS = "http://hd.p.campus.example"; // 活动大赛
            COMMENT_URL = "http://notice.p.campus.example"; // 评论接口
            break;
        // Uses the same socket host and port as case 2 and the same unit host as cases 2 and 3, so
        // switching among those cases leaves those values unchanged.
        case 4:
            HOST_WORK = "http://kcapi.d.campus.example/";
            HOST_CMS_FT = "http://cmsft.d.campus.example/";
            HOST_CMS_GATEWAY = "http://cmsgate.d.campus.example/";
            HOST_CMS_QUESTION = "http://cmsgate.d.campus.example/cms-gateway/";
            HOST_CMS_UNIT = "http://res.t.resunit-alt.example/cms-unit/";
            EDU_MESSAGER = "http://203.0.113.45:20013/edu_messenger/";
            FRIENDCIRCLE = "http://203.0.113.45:20013/friendcircle/";
            EDUOPEN = "http://203.0.113.45:20102/eduopen/";
            SOCKET = "203.0.113.45";
            SOCKET_PORT = 20030;
            EDU_ASSISTANT = "kcteach.d.campus.example/cn/";
            HOST_HUIXUE = "http://test.learning.example:30081/";
            HOST_AMS_WORKS = "http://hd.d.campus.example"; // 活动开发
            COMMENT_URL = "http://notice.d.campus.example"; // 评论接口
            break;
        }
        // Read after the switch so that the override wins over whichever environment was selected.
        // It is null unless the property has been set.
        String server = System.getProperty("eyu.server");
        // Any non-null value triggers the override, and nothing checks its form before pointAt
        // parses it.
        if (server != null) {
            // Must come before init so the rebuilt endpoints use the overridden hosts. Called
            // after init, it would change the hosts but leave every endpoint on the environment
            // values.
            pointAt(server);
        }
        // Rebuilds each endpoint that init covers from the hosts just chosen. Without it, those
        // endpoints keep their class-load suffixes or their values from an earlier environment.
        // Portal and net-disk fields are not refreshed here.
        init();
    }

    /**
     * The setting eyu.server=http://HOST:PORT points every server at one local server, the IM
     * socket at PORT + 1.
     */
    private static void pointAt(String server) {
        // Parsed only to extract the socket host and port. URI.create throws
        // IllegalArgumentException on a malformed value; that happens before any host below is
        // reassigned, and the exception leaves initEnvironment without init running.
        java.net.URI uri = java.net.URI.create(server);
        // The value is used verbatim, so it must not end in a slash; if it did, every base built
        // here would end in two slashes.
        HOST_WORK = server + "/";
        HOST_CMS_FT = server + "/";
        HOST_CMS_GATEWAY = server + "/";
        // Follows the environment layout: the question host carries the cms-gateway/ segment and
        // HOST_CMS_GATEWAY does not. Gateway and question endpoints therefore both land under one
        // /cms-gateway/ path on the single server.
        HOST_CMS_QUESTION = server + "/cms-gateway/";
        HOST_CMS_UNIT = server + "/cms-unit/";
        EDU_MESSAGER = server + "/edu_messenger/";
        FRIENDCIRCLE = server + "/friendcircle/";
        EDUOPEN = server + "/eduopen/";
        // getHost returns the host alone, without scheme or port, which matches the bare host form
        // that the environment cases store.
        SOCKET = uri.getHost();
        // The IM socket uses the port one above the HTTP port: a value with port 8080 gives 8081.
        // getPort returns -1 when the value names no port, which gives 0 here.
        SOCKET_PORT = uri.getPort() + 1;
        EDU_ASSISTANT = server + "/";
        HOST_HUIXUE = server + "/";
        // The contest and comment bases take the value without a slash, as in the environment
        // cases, because contest endpoints append paths that start with a slash. The net-disk
        // bases and PORTAL_URL are not touched.
        HOST_AMS_WORKS = server;
        COMMENT_URL = server;
    }

    /**
     * 根据当前服务器地址初始化各接口地址
     */
    public static void init() {
        // 1.查各应用开关接口
        QUERY_MOBILE_CLASS = EDUOPEN + "mobileclass/queryMobileClass";
        // 2.微门户登陆接口
        GATEWAY_LOGIN = EDUOPEN + "microapp/getMicroPortalDetail?";
        // 3.管理员cid添加接口
        GETUI_ADD_CID = EDUOPEN + "message/addCid";
        // 4.管理员cid删除接口
        GETUI_DELETE_CID = EDUOPEN + "message/deleteCid";
        // 5.易教掌应用中错误反馈接口，日志上传
        GET_ERROR_NOTE = HOST_HUIXUE + "hxx_interface/router";

        /**
         * 登录 注册
         */
        // 老教务登录
        LOGIN = EDU_MESSAGER + "dataService/mockLogin.action";
        // Each assignment in this method reads the host fields as they are when it runs, so init
        // must follow any host change. Calling it twice with unchanged hosts gives identical
        // results.
        LOGIN_LOG = EDU_MESSAGER + "dataService/saveLoginRecord.action";
        REGISTER = EDU_MESSAGER + "UserData/registerUser.action";
        // 第三方登陆
        LOGIN_THIRD = EDU_MESSAGER + "dataService/thirdAccountLogin";
        // 第三方登陆绑定手机号
        LOGIN_THIRD_BIND = EDU_MESSAGER + "account/thirdAccountBind.action";
        // 解除第三方账号绑定
        LOGIN_THIRD_REMOVE_BIND = EDU_MESSAGER
                + "account/unbindThirdAccount.action";
        LOGIN_THIRD_QUERY = EDU_MESSAGER + "account/queryAccountBindInfo.action";
        /**
         * 验证用户和获取sessionId
         */
        VERIFY_USER = EDU_MESSAGER + "dataService/verifyUser.action";
        /**
         * 发现应用列表
         */
        DISCOVERY_GETLIST = EDU_MESSAGER + "clientMenu/getDiscoveryMenu.action";
        /**
         * 作业中心
         */
        HOME_WORK_LIST = EDU_MESSAGER + "app/getMWorkMessageList.action";
        HOME_WORK_DETAIL_T = EDU_MESSAGER + "app/getWorkDataById.action";
        HOME_WORK_DETAIL = EDU_MESSAGER
                + "app/getParentWorkMessageResultData.action";
        // 学生家长验证选班
        HOME_WORK_VERIFY = EDU_MESSAGER + "app/verifyParentState.action";
        // 易教云产品对接--消息模块
        /**
         * 校、班通知列表
         */
        CLASS_NOTIF = EDU_MESSAGER
                + "classnotification/getMClassNotificationList.action";
        // Reassigned here because the declaration captured an empty EDU_MESSAGER. The three
        // notification detail fields share the classnotification/ prefix and differ only in the
        // action name.
        CLASS_NOTIF_DETAIL = EDU_MESSAGER
                + "classnotification/getNotificationResultData.action";
        CLASS_NOTIF_STD_DETAIL = EDU_MESSAGER
                + "classnotification/getMStuNotificationResultData.action";
        CLASS_NOTIF_PARENT_DETAIL = EDU_MESSAGER
                + "classnotification/getMParentNotificationResultData.action";

        // The same literals as in the declarations. They do not depend on any host, so init never
        // changes them.
        PHOT0_GALLERY_URL = "http://www.s.t.campus.example/index.php?r=wap/album/Index";
        ARTUCLE_URL = "http://www.s.t.campus.example/index.php?r=wap/blog/index/mine";

        GET_USESSIONID = EDU_MESSAGER + "dataService/verifyUser.action";
        // Left relative like the other /aamif paths; init does not join these to any host.
        VERIFY_SESSION = "/aamif/rest/account/heartbeat/";
        // 查看成绩列表（包含家长和学生）
        REUSLT_NOTIF = EDU_MESSAGER + "scoremanage/getmScoreList.action";
        // 查看成绩(学生)
        REUSLT_STD_DETAIL = EDU_MESSAGER
                + "scoremanage/getStuScoreResultData.action";
        // 查看成绩列表
        REUSLT_NEW = EDU_MESSAGER + "score/getNewMScoreList.action";
        // 查看成绩
        REUSLT_DETAIL_NEW = EDU_MESSAGER
                + "score/getNewMScoreResultData.action";
        // 查看成绩 家长
        REUSLT_PT_DETAIL_NEW = EDU_MESSAGER
                + "score/getNewMParentScoreResultData.action";
        // 发送班级通知（针对老教务）
        CLASS_NOTIF_TEACH = EDU_MESSAGER
                + "dataService/insertMClassNotification.action";
        // 发起作业
        HOME_WORK_TEACH = EDU_MESSAGER
                + "dataService/insertMWorkMessage.action";
        // 获取科目列表
        TEACH_SUBJECTS = EDU_MESSAGER + "dataService/getSubjects.action";
        // 获取班级学生列表
        CLASS_STUDENT = EDU_MESSAGER
                + "dataService/getStudentOrParentInfo.action";
        // 发送成绩
        PUBLISH_SCORE = EDU_MESSAGER + "scoremanage/publishscore.action";
        // 备课模块
        // 教案
        TEACH_PLAN = EDU_MESSAGER + "synClassroom/loadTeachPlanForMobile.action";
        // 学段
        TEACH_PLAN_XD = EDU_MESSAGER
                + "dataService/getPeriodsAndSubjects.action";
        // 系科
        TEACH_PLAN_XK = EDU_MESSAGER + "dataService/getEditions.action";
        // 教版
        TEACH_PLAN_VER = EDU_MESSAGER + "dataService/getGradeAndVolumes.action";
        // 查询可选择的章节的树
        TEACH_LOAD_KNOWLEDGE = EDU_MESSAGER
                + "synClassroom/loadKnowledge.action";
        // 推送数字资源
        TEACH_PUSH_RES = EDU_MESSAGER + "synClassroom/pushResource.action";
        // 删除作业
        DELETE_HOMEWORK = EDU_MESSAGER
                + "app/deleteWorkMessageRowDataById.action";
        // 删除班级通知
        DELETE_CLASS = EDU_MESSAGER + "classnotification/delNotifi.action";
        // 删除成绩
        DELETE_REULST = EDU_MESSAGER + "scoremanage/delscore.action";
        // 组织架构
        GETORGANIZE = EDU_MESSAGER + "dataService/getClassMemberList.action";
        // 区域学校或学校数据
        GETAAMAREASORSCHOOLS = EDU_MESSAGER
                + "usermanage/getAreasOrSchools.action";
        // 根据用户所在区域获取学校
        GETAAMSCHOOL = EDU_MESSAGER + "usermanage/getAamSchools.action";
        // app版本更新检测
        VERSIONUPDATE = EDU_MESSAGER + "dataService/versionUpdate.action";
        // 1、手机验证当前用户
        VALIDATEPWD = EDU_MESSAGER + "usermanage/modifyPhonePsdStep1.action";
        // 2、手机设置新密码
        CHANEGPWD = EDU_MESSAGER + "UserData/mobileResetpassword.action";
        // 上传用户头像
        UPLOADHEAD = EDU_MESSAGER + "usermanage/uploadHeadPic.action";
        // 获取用户logo路径信息
        QUERYHEAD = EDU_MESSAGER + "usermanage/queryUserLogoByDiandiNo.action";
        // 获取用户大头像最新更新时间
        QUERYHEADBYID = EDU_MESSAGER + "usermanage/queryHead.action?diandino=";
        // 获取用户小头像最新更新时间
        QUERYSMALLHEADBYID = EDU_MESSAGER
                + "usermanage/queryHeadSmall.action?diandino=";
        // 获取用户头像存在时间
        QUERY_HEAD_EXIST = EDU_MESSAGER
                + "usermanage/getUserLogoUrl.action?diandino=";
        // 根据url保存用户头像
        SAVE_HEAD_LOGO_BY_URL = EDU_MESSAGER
                + "account/saveUserHeadLogoByUrl.action?diandino=";

        // The trailing question mark is kept so callers can append a query string directly, as
        // with GATEWAY_LOGIN near the top of this method.
        TEACH_APP_HISTORY = EDU_MESSAGER + "articleHistory.jsp?";
        CLASS_APP_HISTORY = EDU_MESSAGER + "classroom/classroomHistory.jsp?";

        /**
         * 获取教育百科--- 家长端 类别接口
         */
        TEACH_KIND = EDU_MESSAGER + "articleManage/findTypeAndIsView.action";

        /**
         * 获取教育百科--- 家长端 分类 接口
         */
        TEACH_TYPE = EDU_MESSAGER + "articleManage/clientSpecialList.action";
        /**
         * 获取教育百科--- 家长端-最新 接口
         */
        TEACH_LIST = EDU_MESSAGER + "articleManage/findAllArticleClient.action";
        /**
         * 获取教育百科--- 家长端-评论列表 接口
         */
        TEACH_COMMENTS_LIST = EDU_MESSAGER
                + "articleManage/findArticleComment.action";
        /**
         * 教育百科添加家长收藏 接口
         */
        TEACH_COLLECTION = EDU_MESSAGER
                + "articleManage/addArticleCollect.action";
        /**
         * 添加Ip访问记录
         */
        TEACH_ADDBROWER = EDU_MESSAGER
                + "articleManage/insertStatMessageByAnZhuo.action";
        /**
         * 教育百科取消家长收藏 接口
         */
        TEACH_DELETE_COLLECTION = EDU_MESSAGER
                + "articleManage/cancelArticleCollect.action";

        /**
         * 获取教育百科--- 家长端-收藏 接口
         */
        TEACH_COLLECTION_LIST = EDU_MESSAGER
                + "articleManage/findArticleCollectByUserName.action";

        /**
         * 发表评论接口
         */
        TEACH_SENDBLOG = EDU_MESSAGER + "articleManage/sendBlog.action";

        /**
         * 获取热门--- 教师端 类别接口
         */
        TEACH_KIND_T = EDU_MESSAGER
                + "teacherArticleManage/findTypeAndIsView.action";

        /**
         * 获取热门--- 教师端 分类 接口
         */
        TEACH_TYPE_T = EDU_MESSAGER
                + "teacherArticleManage/clientSpecialList.action";
        /**
         * 获取教育百科--- 教师端-最新 接口
         */
        TEACH_LIST_T = EDU_MESSAGER
                + "teacherArticleManage/findAllArticleClient.action";
        /**
         * 获取教育百科--- 教师端-最新 接口
         */
        TEACH_LIST_T_NEW = EDU_MESSAGER
                + "teacherArticleManage/findAllArticleClientNewByOneSubject.action";
        /**
         * 获取教育百科---教师端-置顶
         */
        TEACH_TOP_T_NEW = EDU_MESSAGER
                + "teacherArticleManage/findIsTopArticleByOneSubject.action";
        /**
         * 获取热门--- 教师端-资讯详情 接口
         */
        TEACH_DETAIL_T = EDU_MESSAGER
                + "teacherArticleManage/findArticleClient.action";
        /**
         * 获得最新资讯的html，用于通过极光推送来的最新资讯
         */
        TEACH_DETAIL_T_PUSH_NEW = EDU_MESSAGER
                + "articleManage/findArticleClient.action";
        /**
         * 点赞---教师端
         */
        TEACH_PRAISE_T_NEW = EDU_MESSAGER
                + "teacherArticleManage/isGoodByOneSubject.action";
        /**
         * 添加评论接口---教师端
         */
        TEACH_ADD_COMMENTS_T_NEW = EDU_MESSAGER
                + "teacherArticleManage/addArticleCommentByOneSubject.action";
        /**
         * 删除评论接口---教师端
         */
        TEACH_DELETE_COMMENTS_T = EDU_MESSAGER
                + "teacherArticleManage/delComment.action";
        /**
         * 获取热门--- 教师端-资讯评论列表 接口
         */
        TEACH_COMMENTS_LIST_T = EDU_MESSAGER
                + "teacherArticleManage/findArticleComment.action";
        /**
         * 获取热门--- 教师端-资讯评论列表 接口
         */
        TEACH_COMMENTS_LIST_T_NEW = EDU_MESSAGER
                + "teacherArticleManage/findArticleCommentByOneSubject.action";
        /**
         * 添加教师端收藏 接口
         */
        TEACH_COLLECTION_T = EDU_MESSAGER
                + "teacherArticleManage/addArticleCollect.action";
        /**
         * 取消教师端收藏 接口
         */
        TEACH_DELETE_COLLECTION_T = EDU_MESSAGER
                + "teacherArticleManage/cancelArticleCollect.action";
        /**
         * 获取教育百科--教师端-收藏 接口
         */
        TEACH_COLLECTION_LIST_T = EDU_MESSAGER
                + "teacherArticleManage/findArticleCollectByUserName.action";
        /**
         * 发表评论接口--教师端
         */
        TEACH_SENDBLOG_T = EDU_MESSAGER
                + "teacherArticleManage/sendBlog.action";
        /**
         * 操作大纲以及课程设置
         */
        // 课程收藏
        GUIDANCE_COLLECTION = EDU_MESSAGER + "api/collect.action";
        // 常见问题
        COMMON_PROBLEM = EDU_MESSAGER + "doc/FAQ_android.html";
        // 保存大纲附件信息,接口，地址，等
        SAVE_GUIDANCE_FILE = EDU_MESSAGER + "appFile/saveAppFileByUrl.action";
        // 获取订阅列表
        TEACH_GETSUBSCRIBELIST = EDU_MESSAGER
                + "articleManage/getSubscribeList.action";
        // 点击订阅
        TEACH_SUBSCRIBEARTICLE = EDU_MESSAGER
                + "articleManage/subscribeArticle.action";
        // 取消订阅
        TEACH_UNSUBSCRIBEARTICLE = EDU_MESSAGER
                + "articleManage/unsubscribeArticle.action";
        // 获取文章子类型
        TEACH_GETARTICLETYPELIST = EDU_MESSAGER
                + "articleManage/getArticleTypeList.action";
        // 上传附件地址
        UPLOADFILE = EDU_MESSAGER + "appFile/uploadFile.action";
        // 判断权限，并附件列表
        GETAPPFILELIST = EDU_MESSAGER + "appFile/getAppFileList.action";
        // 获取下载地址
        DOWNADDRESS = EDU_MESSAGER + "appFile/downloadFile.action?fezoId=";

        /**
         * ------------------------------------------------- 绑定手机号--解除绑定手机号
         * 修改密码相关接口 -------------------------------------- 1.查询手机验证码 2.绑定手机号 3.解除绑定手机号
         * 4. 验证手机号 5.验证有效的验证码 6.提交改后的密码
         */
        // 1.查询手机验证码 2.绑定手机号 3.解除绑定手机号 4. 验证手机号 5.验证有效的验证码6.提交改后的密码
        QUERYPHONEACTCODE = EDU_MESSAGER + "UserData/queryPhoneActCode.action";
        BINDPHONE = EDU_MESSAGER + "UserData/bindPhone.action";
        UNBINDPHONE = EDU_MESSAGER + "UserData/unbindPhone.action";

        ACCVALIDATE = EDU_MESSAGER + "UserData/accValidate.action";
        CHECKPHONEACTCODE = EDU_MESSAGER + "UserData/checkPhoneActCode.action";
        RESETPASSWORD = EDU_MESSAGER + "UserData/resetPassWord.action";

        /**
         * 1. 老师给家长提供学情追踪入口
         */
        ASKAQUESTION = EDU_MESSAGER + "questionManage/askAQuestion.action";
        // Shares the dataService/ route with the login-era endpoints, so it follows EDU_MESSAGER
        // like them.
        GETUSERINFOBYID = EDU_MESSAGER + "dataService/getUserInfoById.action";
        // 信息模板
        ADD_TEMPLATE = EDU_MESSAGER + "messageManage/insertMessageManage.action";
        MODIFY_TEMPLATE = EDU_MESSAGER
                + "messageManage/updateMessageManage.action";
        DELETE_TEMPLATE = EDU_MESSAGER + "messageManage/delMessageManage.action";
        FIND_TEMPLATE = EDU_MESSAGER + "messageManage/findAllMessageManage.action";

        /*获取家长认证状态*/
        PARENT_STATE = EDU_MESSAGER + "app/getParentVerifyDetail.action";

        // 集团空间签到接口
        ACTIVITY_CHECKIN = FRIENDCIRCLE + "userSignIn/insertUserSignIn";
        // 集团空间签到查询详情接口
        ACTIVITY_CHECKIN_DETAIL = FRIENDCIRCLE + "userSignIn/findUserSignIn";

        // 获取联系人列表
        USER_CONTACTS = EDU_MESSAGER + "UserData/getUserData.action";

        // --------------------家长端 家校圈 接口
        // 家长--老师---learn学习资源
        APP_PARENT_SCHOOL = EDU_MESSAGER + "learn/insertPRes.action";
        APP_PARENT_SCHOOL_LIST = EDU_MESSAGER + "learn/getParentMLearnList.action";
        APP_PARENT_SCHOOL_LIST_P = EDU_MESSAGER + "learn/getSendPListData.action";

        /**************************************
         * 集团空间
         **************************************/
        ARCHIVES_ADD = FRIENDCIRCLE + "groupup/add";
        // 分享链接的接口
        ARCHIVES_SHARE_LINK = FRIENDCIRCLE + "groupup/addIsUrls";

        // 班级圈圈圈列表接口
        ARCHIVES_ADDSECTIONSHOW = FRIENDCIRCLE + "groupup/addSectionShow";
        // The friend-circle endpoints in this block share the groupup/ prefix on FRIENDCIRCLE.
        // Under the eyu.server override they resolve below /friendcircle/groupup/.
        ARCHIVES_FINDCLASSSHOW = FRIENDCIRCLE + "groupup/findClassShow";
        ARCHIVES_FINDSENDWORDLIST = FRIENDCIRCLE + "groupup/findSendWordList";
        ARCHIVES_FINDGOOD = FRIENDCIRCLE + "groupup/findGoodByPersonId";
        ARCHIVES_GROUPUPSHOW = FRIENDCIRCLE + "groupup/groupUpShow";
        ARCHIVES_SCHOOLSHOW = FRIENDCIRCLE + "groupup/schoolShow";
        // 圈圈圈中的评论接口
        ARCHIVES_ADDNEWCOMMENTS = FRIENDCIRCLE + "groupup/addNewComments";
        ARCHIVES_GETPUBLISHTYPE = FRIENDCIRCLE + "groupup/getPublishType";
        ARCHIVES_CHECKPRAISESUM = FRIENDCIRCLE + "groupup/checkPraiseSum";
        ARCHIVES_ADDPICPRAISE = FRIENDCIRCLE + "groupup/addPicPraise";
        ARCHIVES_DELGROUPUP = FRIENDCIRCLE + "groupup/delGroupUp";
        ARCHIVES_NEWCOMMENT = FRIENDCIRCLE + "groupup/newComment";
        ARCHIVES_DELCOMMENTS = FRIENDCIRCLE + "groupup/delComment";

        // 删除圈圈圈评论
        ARCHIVES_DEL_ALL_COMMENT = FRIENDCIRCLE + "groupup/delAllComment";
        ARCHIVES_DEL_COMMENT = FRIENDCIRCLE + "groupup/delAComment";
        ARCHIVES_ARCHIVES_DETAIL = FRIENDCIRCLE + "groupup/getPicById";
        ARCHIVES_SHARE = FRIENDCIRCLE + "groupup/share";
        ARCHIVES_UPDATEPUBLISHTYPE = FRIENDCIRCLE + "groupup/updatePublishType";
        ARCHIVES_SHAREURL = FRIENDCIRCLE + "groupup/shareUrl";
        ARCHIVES_SHARETEACHERCONTENT = FRIENDCIRCLE + "groupup/shareTeacherContent";
        ARCHIVES_COMMENTS = FRIENDCIRCLE + "groupup/getShowComments";
        ARCHIVES_ADDPRAISE = FRIENDCIRCLE + "groupup/addPraise";

        /* 1.获取首页消息数量统计*/
        COUNT_SYS_MSG = EDU_MESSAGER + "systemMessage/statMessageCount.action";
        /**************************************
         * 云余盘
         **************************************/
        CMS_DOWNLOAD_FID = HOST_CMS_FT + "cms-ft/download?fid=";
        // HOST_CMS_FT is expected to end in a slash, as every environment case and pointAt
        // provide, because these joins add none.
        CMS_CREATE_FID = HOST_CMS_FT + "cms-ft/createFid";
        CMS_FILE_RESUME = HOST_CMS_FT + "cms-ft/fileResume";
        CMS_UPLOAD_BOS_FILE = HOST_CMS_GATEWAY
                + "cms-gateway/finishUploadBosFile";
        /**************************************
         * 作业接口
         **************************************/
        WORK_SAVE_BOOK = HOST_WORK
                + "coursecenter_api/userTextBook/saveUserTextBook";
        WORK_DEL_BOOK = HOST_WORK
                + "coursecenter_api/userTextBook/delUserTextBook";
        WORK_GET_BOOK = HOST_WORK
                + "coursecenter_api/resource/queryTextbooks";
        WORK_QUERY_BOOK = HOST_WORK
                + "coursecenter_api/userTextBook/listUserTextBook";
        WORK_QUERY_CHAPTER = HOST_WORK
                + "coursecenter_api/resource/queryChapters";
        WORK_QUERY_PERIODS = HOST_WORK
                + "coursecenter_api/resource/queryPeriods";
        WORK_QUERY_SUBJECT = HOST_WORK
                + "coursecenter_api/resource/querySubjects";
        WORK_QUERY_EDITIONS = HOST_WORK
                + "coursecenter_api/resource/queryEditions";
        WORK_QUERY_VOLUMES = HOST_WORK
                + "coursecenter_api/resource/queryVolumes";

        // 大纲列表（老师）
        WORK_MY_GUIDANCEL = HOST_WORK
                + "coursecenter_api/guidance/myGuidance1";
        // 添加大纲
        WORK_ADD_GUIDANCEL = HOST_WORK
                + "coursecenter_api/guidance/addGuidance";
        // 更新大纲（不发布）
        WORK_UPDATE_GUIDANCEL = HOST_WORK
                + "coursecenter_api/guidance/updateGuidance";
        // 更新大纲（并推送）
        WORK_UPDATE_AND_PUSH_GUIDANCEL = HOST_WORK
                + "coursecenter_api/guidance/updateAndPush";
        // 发布大纲
        WORK_PUBLISH_GUIDANCEL = HOST_WORK
                + "coursecenter_api/guidance/publishGuidance";
        // 查询大纲
        WORK_GET_GUIDANCEL = HOST_WORK
                + "coursecenter_api/guidance/getGuidance";
        // 老师创建大纲(创建并发布)
        WORK_CREATE_GUIDANCE = HOST_WORK
                + "coursecenter_api/guidance/createAndpush";

        // 作业平台操作
        WORK_MY_QUESTION_LIST = HOST_WORK
                + "coursecenter_api/exam/myQuesList";
        // Rebuilt from HOST_CMS_QUESTION. Under case 3, these share host and port with the CMS
        // gateway endpoints and differ only in path.
        WORK_QUALITY_QUESTION_LIST = HOST_CMS_QUESTION
                + "question/pageQuery";
        WORK_QUALITY_QUESTION_POINT = HOST_CMS_QUESTION
                + "exampoint/getExampointByChapterId";
        WORK_QUALITY_QUESTION_DETAIL = HOST_CMS_QUESTION
                + "question/getQuestionDetailById";
        WORK_PUBLISH_QUESTION = HOST_WORK
                + "coursecenter_api/exampublish/examPublish";
        // 某一次的上课作业
        EXAM_HAS_SUBMIT = HOST_WORK
                + "coursecenter_api/hwGuidance/listHwGuidanceByIds";
        // 考试详情
        EXAM_DETAIL = HOST_WORK
                + "coursecenter_api/exampublish/analyzeView";
        // 考试分析列表
        EXAM_ANALYZE = HOST_WORK
                + "coursecenter_api/exampublish/getQuesAnaly";
        EXAM_ANALYZE_DETAIL = HOST_WORK
                + "coursecenter_api/exampublish/analyzeDetail";

        // 做题初始化
        EXAM_QUESTION_DETAIL = HOST_WORK
                + "coursecenter_api/examstu/exerciseInit";
        EXAM_COMMIT_ANSWER = HOST_WORK
                + "coursecenter_api/examstu/exerciseSave";
        // 删除作业
        EXAM_DELETE = HOST_WORK
                + "coursecenter_api/exampublish/examPaperDel";

        /**************************************
         * 易教云
         **************************************/
        // 获取作业列表
        GET_HONEWORK_LIST = HOST_WORK
                + "coursecenter_api/hwGuidance/hwGuidanceListNew";
        // Both delete endpoints sit on HOST_WORK, one under the homeWork/ route and one under
        // guidance/, so which one applies depends on the kind of item being deleted.
        NEW_DELETE_HONEWORK = HOST_WORK
                + "coursecenter_api/homeWork/deleteHWById";
        NEW_DELETE_GUIDANCE_HONEWORK = HOST_WORK
                + "coursecenter_api/guidance/deletePublish";
        // 班级圈添加评论
        GUIDANCE_ADD_COMMENT = HOST_WORK
                + "coursecenter_api/guidance/addCommment";
        // 班级圈删除评论
        GUIDANCE_DELETE_COMMENT = HOST_WORK
                + "coursecenter_api/guidance/v2/deleteCommment";
        // 班级圈点赞
        GUIDANCE_ADD_PRAISE = HOST_WORK
                + "coursecenter_api/guidance/praise";
        // 取消点赞
        GUIDANCE_DEL_PRAISE = HOST_WORK
                + "coursecenter_api/guidance/cancelPraise";
        // 班级圈批量评论
        GUIDANCE_BATCH_COMMENT = HOST_WORK
                        + "coursecenter_api/guidance/batchCommment";

        // 家长到作业模块
        NEW_CREATE_HONEWORK = HOST_WORK
                + "coursecenter_api/homeWork/createHomeWork";
        UN_COMMIT_HOMEWORK_LIST = HOST_WORK
                + "coursecenter_api/homeWork/submitStudent";
        // Written with the class-qualified name, which in Java refers to the same static field as
        // the bare EDU_MESSAGER used elsewhere in this method.
        SEND_REMIND_HOMEWORK = HttpActions.EDU_MESSAGER
                + "studentwork/sendwork";

        HOMEWORK_NOTIFICATION_CONFIRM = HOST_WORK
                + "coursecenter_api/homeWork/commitHomeWorkT4";
        // 家长查看作业详情
        NEW_HOMEWORK_DETAIL = HOST_WORK
                + "coursecenter_api/homeWork/homeWorkDetailNew";
        // 大纲作业详情
        NEW_HOMEWORK_GUIDANCE_DETAIL = HOST_WORK
                + "coursecenter_api/guidance/guidancePushDetail";
        NEW_HOMEWORK_HW_SCORE = HOST_WORK
                + "coursecenter_api/homeWork/hwScore";
        // 作业点赞
        POST_HOMEWORK_PRAISE = HOST_WORK
                + "coursecenter_api/homeWork/praised";
        POST_DEL_HOMEWORK_PRAISE = HOST_WORK
                + "coursecenter_api/homeWork/deletePraised";
        // 作业评价
        POST_HOMEWORK_COMMENT = HOST_WORK
                + "coursecenter_api/homeWork/addEvaluation";
        POST_HOMEWORK_DELETE_COMMENT = HOST_WORK
                + "coursecenter_api/homeWork/deleteEvaluation";
        // 大纲评价
        POST_HOMEWORK_GUIDANCE_ADD_ANSWER = HOST_WORK
                + "coursecenter_api/guidance/addAnswer";
        POST_HOMEWORK_GUIDANCE_DELETE_COMMENT = HOST_WORK
                + "coursecenter_api/guidance/deleteAnswer";

        // 下载作业文件
        HOMEWORK_DOWNLOAD = HOST_WORK
                + "coursecenter_api/homeWork/download?resourceId=";
        // Uses the same resourceId convention as HOMEWORK_DOWNLOAD: the identifier is appended
        // right after the equals sign.
        HOMEWORK_FILE_PATH = HOST_WORK
                + "coursecenter_api/homeWork/getFilePath?resourceId=";
        // 提交作业
        COMMIT_HOMEWORK = HOST_WORK
                + "coursecenter_api/homeWork/commit";
        // 混合作业
        COMMIT_BLEND_HOMEWORK = HOST_WORK
                + "coursecenter_api/homeWork/commitBlendHomeWork";
        // 大纲加补充（转作业）
        COMMIT_GUIDANCE_EXTRA = HOST_WORK
                + "coursecenter_api/guidance/commit";
        // 删除作业附件
        DELETE_ANSWER = HOST_WORK
                + "coursecenter_api/homeWork/deleteAnswers";
        // 上传附件、文件、答案
        UPLOAD_ATTACHMENT = HOST_WORK
                + "coursecenter_api/homeWork/uploadify";
        // 上传图片
        UPLOAD_CHAT_IMG = HttpActions.EDU_MESSAGER
                + "teacherArticleManage/uploadFile.action";

        // 评论列表
        INTERACTIVE_GET_COMMENT = HOST_WORK
                + "coursecenter_api/comments/allList";
        // 发表评论
        INTERACTIVE_SEND_COMMENT = HOST_WORK
                + "coursecenter_api/comments/add";
        // 删除评论
        INTERACTIVE_DELETE_COMMENT = HOST_WORK
                + "coursecenter_api/comments/delete";
        // 点赞
        INTERACTIVE_ADD_PRAISE = HOST_WORK
                + "coursecenter_api/common/praise";
        // 取消点赞
        INTERACTIVE_DELETE_PRAISE = HOST_WORK
                + "coursecenter_api/common/canclePraise";
        // 赞列表
        INTERACTIVE_PRAISE_INFO = HOST_WORK
                + "coursecenter_api/common/queryPraiseDetail";

        // 易教云班级管理V2.0
        // 查询成员
        CLASS_MANAGEMENT_QUERY_MEMBER = "/aamif/rest/thirdly/member/query";
        // 班级加入
        CLASS_MANAGEMENT_JOIN_CLASS = "/aamif/rest/classInfo/manage/yunSchoolQuicklyJoinClass";
        // 删除成员
        CLASS_MANAGEMENT_DEL_MEMBER = "/aamif/rest/member/del";
        // 添加/修改/查询学生（学生工牌和易教掌应用都提供此接口）
        CLASS_MANAGEMENT_ADD_MEMBER = HttpActions.EDU_MESSAGER
                + "account/addStudent";
        // 添加家长
        CLASS_MANAGEMENT_ADD_PARENT = HttpActions.EDU_MESSAGER
                + "account/addParent";
        // 发送邀请
        CLASS_MANAGEMENT_SEND_SMS_FOR_INVITE = HttpActions.EDU_MESSAGER
                + "account/sendSmsForInvite";
        // 重设密码
        CLASS_MANAGEMENT_RESET_PASSWORK = "/aamif/rest/user/batchsetpasswd";
        // 修改姓名
        CLASS_MANAGEMENT_MODIFY_NAME = "/aamif/rest/user/setinfo";
        // 获取绑定的是哪个家长
        CLASS_MANAGEMENT_GET_BIND_PARENT = "/aamif/rest/linked/%s?start=0&end=100";
        // 获取扫描班级二维码后的班级信息
        CLASS_MANAGEMENT_GET_CLASSINFO = HttpActions.EDU_MESSAGER
                + "account/getInfoByClassCode";

        // 通知表上送学校已读
        SCHOOL_NOTIFI_RECEIPT = HttpActions.EDU_MESSAGER
                + "schoolnotification/receipt.action";

        // Built from FRIENDCIRCLE like the groupup block above, while the three subscription
        // fields that follow come from EDU_MESSAGER.
        USER_LATEST_FOUR_PIC = FRIENDCIRCLE
                + "groupup/findNewGroupUpShowImage";
        IS_RECEIVE_PUB_MES = EDU_MESSAGER
                + "articleManage/isSendSubscribe.action";
        GET_PUB_DETAIL_TEACHER = EDU_MESSAGER
                + "teacherArticleManage/typeInfoAndIsSendMsg.action";
        GET_PUB_DETAIL_PARENT = EDU_MESSAGER
                + "articleManage/typeInfoAndIsSendMsg.action?";

        // 扫码获取工作信息
        GET_WORKINFO_BY_SCAN_QRCODE = HOST_CMS_UNIT + "rest/resCodeInfo/";
        // Uses the CMS file host with cms-ft/ added here, matching the other HOST_CMS_FT joins,
        // while the neighbouring scan endpoints use HOST_CMS_UNIT and EDU_MESSAGER.
        UPLOAD_PIC_BY_SCAN_QRCODE = HOST_CMS_FT + "cms-ft/upload";
        // 扫描获取听力作业信息
        GET_LISTEN_BY_SCAN_QRCODE = EDU_MESSAGER
                + "answer/getResCodeInfo.action";
        // 上传听力作业答案
        UPLOAD_MY_QRCODE_ANSWER = HOST_CMS_UNIT + "rest/submitAnswer";

        // 易教助手扫码登陆
        EDU_ASSINTANT_SCAN_LOGIN = EDU_ASSISTANT
                + "msg/msgHeartbeat/addLoginFlag";

        // 扫描绑定身份证
        ID_CARD_BIND = HttpActions.EDU_MESSAGER + "account/idcardBind";
        // 扫描解绑身份证
        ID_CARD_UNBIND = HttpActions.EDU_MESSAGER + "account/cancleidcardBind";
        // 判断是否可以修改昵称
        IS_CHANGE_NAME = HttpActions.EDU_MESSAGER + "account/isChangeName";
        // 修改别名等
        UPDATE_USERINFO = HttpActions.EDU_MESSAGER + "account/updateUserInfo.action";
        // 获取凭证
        GET_PERSON_TICKET = HttpActions.EDU_MESSAGER + "account/getPersonTicket.action";

        // 获取指定用户的课堂列表
        GET_CALSSROOM_LIST = HOST_WORK
                + "coursecenter_api/classRoom/crGeneralList";
        // 学生获取课堂科目列表
        GET_STUDENT_SUBJECT_LIST = HOST_WORK
                + "coursecenter_api/classRoom/getCrSubTyes";
        // 删除课堂
        GET_CALSSROOM_DELETE = HOST_WORK
                + "coursecenter_api/classRoom/delete";
        // 课堂推送
        GET_CLASSROOM_PUSH = HOST_WORK
                + "coursecenter_api/classRoom/classRoomPush";
        // 退出、重命名课堂
        GET_CLASSROOM_RENAME = HOST_WORK
                + "coursecenter_api/classRoom/updateClassRoomInfo";
        // 获取指定的课堂详情
        GET_NEW_CLASSROOM_DETAIL = HOST_WORK
                + "coursecenter_api/classRoom/crDetailByUserId";
        // 获取资源列表
        GET_RESOURCES_LIST = HOST_WORK
                + "coursecenter_api/cloud/cloudList";
        // 获取精品课程列表
        GET_BOUTIQUE_RESOURCES_LIST = HOST_WORK
                + "coursecenter_api/cloud/courseBoutiqueList";
        // 获取资源分类
        GET_RESOURCES_CLASSFICATION = HOST_WORK
                + "coursecenter_api/cloud/cloudType";
        // 上传资源
        UPLOAD_RESOURCES = HOST_WORK
                + "coursecenter_api/cloud/cloudUpload3";
        // 删除资源
        DELETE_RESOURCES = HOST_WORK
                + "coursecenter_api/cloud/deleteCloud";
        // 移动资源
        MOVE_RESOURCES = HOST_WORK
                + "coursecenter_api/cloud/moveCloud";
        // 分享资源
        SHARE_RESOURCES = HOST_WORK
                + "coursecenter_api/cloud/shareCloud";
        // 取消分享资源
        CANCEL_SHARE_RESOURCES = HOST_WORK
                + "coursecenter_api/cloud/cancleShare";
        // 重命名资源
        UPDATE_RESOURCES_INFO = HOST_WORK
                + "coursecenter_api/cloud/updateResourceInfo";
        // 设置课件类型
        UPDATE_RESOURCES_TYPE = HOST_WORK
                + "coursecenter_api/cloud/updateResType";
        // 收藏课堂
        COLLECTION_RESOURCES = HOST_WORK
                + "coursecenter_api/cloud/collectionRes";
        // 取消收藏
        CANCEL_COLLECTION_RESOURCES = HOST_WORK
                + "coursecenter_api/cloud/cancleCollect";
        // 发送信息提醒
        SEND_MESSAGE_TIPS = HttpActions.EDU_MESSAGER + "account/sendSms";
        // 根据老师的学段、科目、用户id三个条件，来获取老师\老师账号可创建的班级列表
        GET_GRADE_INFO = "/aamif/rest/classInfo/manage/liveClassList";
        // 大赛作品接口
        AMS_WORKS_UPLOAD = HOST_AMS_WORKS + "/index.php?r=wap/api/opus/opusapi";
        // init builds the contest endpoints as well, so init_HOST_AMS_WORKS is needed only when
        // HOST_AMS_WORKS changes without a full init; both produce identical strings.
        AMS_WORKS_MSG_VIEW = HOST_AMS_WORKS + "/index.php?r=wap/ams/index&showTitle=false";
    }

    // 修改门户地址
    public static void resetPortalUrl() {
        // Looks the portal address up again with the same key and default as the declaration, so a
        // different current account or stored value gives a different base. Only the portal
        // endpoints below are rebuilt. init and initEnvironment never touch them, so after class
        // load this is the only method in this class that refreshes them.
        PORTAL_URL = EyuPreference.I().getString(
                EyuPreference.I().getAccount() + "_spaceUrl",
                "http://www.portal.example");
        // 门户接口
        NOTICE_PUBLISH = PORTAL_URL + "/index.php?r=api/classnotice/publishnotice";
        // Each portal path begins with a slash and an index.php route, so PORTAL_URL is expected
        // without a trailing slash; the default value has none.
        NOTICE_LIST = PORTAL_URL + "/index.php?r=api/classnotice/getnoticelist";
        NOTICE_DETAIL = PORTAL_URL + "/index.php?r=api/classnotice/getnoticedetail";
        NOTICE_DELETE = PORTAL_URL + "/index.php?r=api/classnotice/delnoticebyid";
        NOTICE_CONFIRM = PORTAL_URL + "/index.php?r=api/classnotice/confirmwork";

        // The score endpoints are rebuilt in the same pass as the notice endpoints, so all of them
        // switch to the new portal base together.
        SCORE_LIST_P = PORTAL_URL + "/index.php?r=api/Score/ParentGetScoreData";
        SCORE_DETAIL_P = PORTAL_URL + "/index.php?r=api/Score/ParentGetScoreInfo";
        SCORE_LIST_T = PORTAL_URL + "/index.php?r=api/score/GetmPScoreList";
        SCORE_DETAIL_T = PORTAL_URL + "/index.php?r=api/score/GetScorePResultData";

        USER_GET_INFO = PORTAL_URL + "/index.php?r=api/Version/GetInfo";
        USER_SET_INFO = PORTAL_URL + "/index.php?r=api/version/SetInfo";
    }

    /**
     * Call after assigning NETDISK_CMS_FT. It refreshes only the upload and download fields, which
     * otherwise keep their suffix-only values from class load.
     */
    public static void init_NETDISK_CMS_FT() {

        // Unlike the declaration, this path starts with a slash, so the base must not end in one:
        // a base B becomes B followed by /cms-ft/uploadify, and a base with a trailing slash would
        // give two slashes.
        NETDISK_UPLOAD_CONTENT = NETDISK_CMS_FT + "/cms-ft/uploadify";

        NETDISK_FILEDOWNLOAD_URL = NETDISK_CMS_FT
                + "/cms-ft/noauth/resource/download/";

    }

    /**
     * Call after assigning NETDISK_CMS_GATEWAY. It rebuilds all seven gateway-based net-disk
     * fields, each joined to a path that starts with a slash.
     */
    public static void init_NETDISK_CMS_GATEWAY() {

        // Several of these paths end in a slash, so callers append an identifier as the last path
        // segment.
        NETDISK_QUERY_RESOURCES = NETDISK_CMS_GATEWAY
                + "/cms-gateway/queryDiskResource/";
        NETDISK_CREATE_NETDISK = NETDISK_CMS_GATEWAY
                + "/cms-gateway/createNetdisk";
        NETDISK_CREATEDISK_RESOURCES = NETDISK_CMS_GATEWAY
                + "/cms-gateway/createDiskResource/";
        NETDISK_TAG_EDIT = NETDISK_CMS_GATEWAY
                + "/cms-gateway/updateTags/";
        NETDISK_TAG_GET = NETDISK_CMS_GATEWAY + "/cms-gateway/getTags/";

        // 删除文件
        NETDISK_DELFILE_URL = NETDISK_CMS_GATEWAY
                + "/cms-gateway/delDiskRes/";
        // 获取多媒体预览地址
        NETDISK_GETPLAYPREV_URL = NETDISK_CMS_GATEWAY
                + "/cms-gateway/getPlayPrevAndThumbUrl";

    }

    /**
     * 大赛作品接口
     */
    public static void init_HOST_AMS_WORKS() {
        // Refreshes only the contest endpoints from the current HOST_AMS_WORKS, for when that base
        // changes on its own; the results match what init assigns.
        AMS_WORKS_UPLOAD = HOST_AMS_WORKS + "/index.php?r=wap/api/opus/opusapi";
        AMS_WORKS_MSG_VIEW = HOST_AMS_WORKS + "/index.php?r=wap/ams/index&showTitle=false";
    }
}
