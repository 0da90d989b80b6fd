/*
 * Constant groups the numeric and string codes the IM client shares: login results, action and
 * group operation codes, message types, states and directions, request keys, return codes, wire
 * package types, work reminder kinds, notification ids and broadcast action names. Because they
 * sit in an interface, the nested classes are implicitly public and static, and the interface's
 * own fields are implicitly public static final. PackageType values are the type byte that
 * ClientMessageEncoder writes after the length prefix and that ClientMessageDecoder checks against
 * PackageType.ALERTMSG. Nothing here runs code; the only mutable parts are the nested fields
 * declared without final.
 */
package net.cylalix.app.eyu.im.common;

/**
 * 常量
 *
 * 
 */
public interface Constant {
	/**
	 * Interface fields need no modifiers: each is implicitly public, static and final, and the int
	 * ones are compile-time constants that can serve as switch case labels.
	 */
	String Contacts_KEY = "contact_key";
	int sendmessage = 1;
	int appendpart = 3;
	int creategroup = 4;

	// 用户登陆
	/** 登陆成功 */
	int USERLOGIN_SUCCESS = 0;
	/** 登陆失败 */
	int USERLOGIN_FAILED = 1;
	/** 网络异常,登陆失败 */
	int USERLOGIN_NETFAILED = 2;

	/** 常用动作操作条数*/
	int ACTION_TYPE_DEFAULLIKE = 1;	
	/** 附近动作操作条数*/
	int ACTION_TYPE_GPSLIKE = 2;	  
	/** 发送微博操作*/
	int ACTION_TYPE_POSTWEIBO = 2;	  
	/** 删除微博操作*/
	int ACTION_TYPE_DELETEWEIBO = 3;	  
	/** 发送评论操作*/
	int ACTION_TYPE_COMMENTWEIBO = 4;	  
	/** 删除评论操作*/
	int ACTION_TYPE_DELETECOMMENT = 5;
	/** 修改用户信息操作*/
	int ACTION_TYPE_CHANGEUSERINFO = 5;	
	/** 查找用户信息操作*/ 
	int ACTION_TYPE_SEARCHUSERINFO = 7;	
	/** 查找用户列表操作*/
	int ACTION_TYPE_SEARCHUSERLIST = 6;	
	/** 获取好友列表操作*/
	int ACTION_TYPE_GETFRIENDSLIST = 2;	  
	/** 添加好友操作*/
	int ACTION_TYPE_ADDFRIENDS = 3;	  
	/** 删除好友操作*/
	int ACTION_TYPE_DELFRIENDS = 4;
	/** 获取好友信息操作*/
	int ACTION_TYPE_GETFRIENDSINFO = 1;	
	/** 查询微博动态*/
	int ACTION_TYPE_GETWEIBOLIST = 1;	
	/** 添加赞操作*/
	int ACTION_TYPE_ADDPRAISE = 7;	  
	/** 删除赞操作*/
	int ACTION_TYPE_DELPRAISE = 9;	 
	/** 添加转帖赞操作*/
	int ACTION_TYPE_ADDTURN = 8;	  
	/** 查询关联列表*/
	int ACTION_TYPE_QUERYRELATELIST = 10;	
	/** 查询微博*/
	int ACTION_TYPE_QUERYWEIBO = 11;	
	/** 获取关系微博列表*/
	int ACTION_TYPE_QUERYWEIBOLISTBYTYPE = 6;
	/** 获取关系微博列表*/
	int ACTION_TYPE_QUERYWEIBOLISTBYID = 12;
	/** 关系微博操作*/
	int ACTION_TYPE_WEIBORELATE = 14;	
	/** 最大操作*/
	int ACTION_MAX_NUMBER = 99;	
	
	/**
	 * These reuse the 0, 1, 2 sequence of the USERLOGIN ints but as text, so callers must compare
	 * them with equals rather than ==.
	 */
	String user_pass_success = "0";
	String user_pass_error = "1";
	String server_inner_error = "2";
	/** 离线枚举类 */
	class Offline {
		/** 类型为0获取所有类型消息 */
		public static final int OFFLINE_ALL = 0;
	}

	/** 群相关枚举类 */
	class Group {
		/** 获取群列表 */
		public static final int GROUP_LIST = 1;
		/** 加入群 */
		public static final int JOIN_GROUP = 2;
		/** 退出群 */
		public static final int EXIT_GROUP = 3;
		/** 修改群名称 */
		public static final int CHANGE_GROUP_NAME = 4;
		/** 搜索群列表 */
		public static final int SEARCH_GROUP = 5;
		/** 删除群 */
		public static final int DELETE_GROUP = 6;
		/** 修改群头像 */
		public static final int UPDATE_GROUP_PHOTO = 7;
		/** 修改群状态 */
		public static final int GROUP_STATE = 8;
		/** 获取开放群列表 */
		public static final int GROUP_LIST_OPEN = 9;
		/** 获取常去群列表 */
		public static final int GROUP_OFTEN = 10;
		
		/** 获取群详情*/
		public static final int GROUP_INFO = 11;

	}


	/** 群相关枚举类 */
	class GroupState {
		/** 随便加入 */
		public static final String RANDT = "0";
		/** 禁止加入 */
		public static final String RNOT = "1";
		/** 需要审核 */
		public static final String NORT = "2";

	}

	/** 消息类型 */
	class MsgType {
		/** 文本聊天 */
		public static final int CHAT_TEXT = 0;
		/** 语音聊天 */
		public static final int CHAT_AUDIO = 1;
		/** 图片聊天 */
		public static final int CHAT_IMG = 2;
		/** 地图分享 */
		public static final int CHAT_MAP = 3;
		/** IM提醒 */
		public static final int CHAT_TIP = 254;
		/** 文件分享 */
		public static final int CHAT_FILE = 4;
		/** 好友请求 */
		public static final int FRIEND_REQUEST = 5;
		/** 群请求 */
		public static final int GROUP_REQUEST = 6;
		/** 系统消息 */
		public static final int SYSINFO = 255;
		/** 分享到班级 */
		public static final int CLASSROOM = 10;

		/**
		 * MsgType codes are not listed in numeric order, so check the whole class for a free value
		 * before adding one; 254 and 255 are already taken by CHAT_TIP and SYSINFO.
		 */
		public static final int BUITY = 26;
		/** 优教优学：作业 */
		public static final int WORK_NOTIFI = 7;
		/** 优教优学：成绩 */
		public static final int SCORE_NOTIFI = 9;
		/** 优教优学：班级通知 */
		public static final int CLASS_NOTIFI = 8;
		/** 云空间：文件 */
		public static final int UPFILE = 18;
		/** 云空间：归档 */
		public static final int ARCHIVES_DOT = 33;
		/** 老版本云空间：归档 */
		public static final int OLD_TEACH = 110;

		/** 老版本云空间：归档.提醒 */
		public static final int OLD_TEACH_T = 120;
		/** 动态：分享文章/文档 */
		public static final int ARTICLE = 17;
		/** 动态：微博 */
		public static final int WEIBO_NEW = 15;

		/** 消息中心：公告 */
		public static final int ANNOUNCEMENT = 84;

		/** 消息中心：审批 */
		public static final int AUDIT = 85;
		/** 消息中心：平台系统消息 */
		public static final int PLAT_SYSTEM_MSG = 86;
		/** 消息中心：平台报告/建议 */
		public static final int PLAT_ADVISORY = 87;
		/** 消息中心：校园报告/建议 */
		public static final int SCHOOL_ADVISORY = 88;
		/** 消息中心：平台活动 */
		public static final int PLAT_ACTIVITY = 89;
		/** 消息中心：调查问卷 */
		public static final int SURVEY = 90;

		/**
		 * WORKMSG shares the value 91 with PackageType.WORKMSG, just as ZHXYMSG (80) and ALERTMSG
		 * (99) below share their values with PackageType, so the same number appears in both
		 * classes.
		 */
		public static final int WORKMSG = 91;
		/** 消息中心：公告,审批 集合消息 */
		public static final int NOTI_CENTER = 16;

		/**
		 * 云空间订阅号未读消息条数
		 */
		public static final int SUBNUMBER = 24;
		/**
		 * 云空间订阅号未读消息条数
		 */
		public static final int SUBNUMBER_T = 25;
		/** 消息中心：家校365活动 */
		public static final int EXCITING_ACTIVITY = 23;

		/** 消息中心：学校通知 */
		public static final int SCHOOL_NOTIFI = 19;

		/** 消息中心：系统通知 */
		public static final int SYSTEM_NOTIFI = 20;

		/** 消息中心：共享平台活动通知 */
		public static final int ACTIVITY_NOTIFI = 21;

		/** 消息中心：共享平台回复通知 */
		public static final int REPLY_NOTIFI = 22;
		/** 消息中心：交互式班级 */
		public static final int INTERACTIVE_CLASS = 38;
		/** 消息中心：交互式班级 */
		public static final int TEACH_INTERACTIVE_CLASS = 41;
		/** 消息中心：教学通 */
		public static final int TEACH_WORK = 40;
		/** 消息中心：教学通 */
		public static final int CLASS_NOTIFI_NEW = 28;
		/** 消息中心：家校365新版（显示两个用户：家校365用户  学校用户） */
		public static final int BUITY_T = 27;

		/**
		 * TEACH (11) and TEACH_T (12) pair the same way as OLD_TEACH (110) and OLD_TEACH_T (120),
		 * where the _T entry is the reminder kind according to its comment.
		 */
		public static final int TEACH = 11;

		/**
		 * 老版本云空间：提醒
		 */
		public static final int TEACH_T = 12;
		/** 消息中心：微信用户：指导书上传 */
		public static final int GUIDANCE_FORWORD = 82;
		/** 消息中心：知行校园 */
		public static final int ZHXYMSG = 80;
		/** 消息中心：告警消息 */
		public static final int ALERTMSG = 99;

	}

	/** 消息状态 */
	class MsgState {
		/** 成功 */
		public static final int STATUS_OK = 1;
		/** 不成功 */
		public static final int STATUS_ERROR = 2;
		/** 发送不成功 */
		public static final int STATUS_UNTRY = 3;
		/** 发送中 */
		public static final int STATUS_ING = 0;

	}

	/** 消息lb */
	class MsgLb {
		/** 单聊 */
		public static final int SINGLE = 0;
		/** 群聊 */
		public static final int GROUP = 1;
		/** 多人聊天 */
		public static final int MUTI = 2;

	}

	/** 消息方向 */
	class MsgWay {
		/**
		 * These fields are not final, so they are ordinary static fields rather than constants: a
		 * switch cannot use them as case labels, and every read goes to the field at run time.
		 */
		public static int RECEIVE = 1;
		public static int SEND = 2;
	}
	
	
	/**
	 * SessionStatus.STATUS_OK is 0, while MsgState.STATUS_OK is 1, so the two same-named fields
	 * must always be qualified by their class.
	 */
	class SessionStatus{
		
		 public static int STATUS_OK = 0;
		
		 public static int STATUS_CLOSED= 1;
		
	}
	
	
	/**
	 * Collection kinds are the strings "1" to "3" and must be compared with equals; like MsgWay,
	 * these fields are not final.
	 */
	class CollectionType{
		public static String COLLECTION_FOR_ARTICLE="1";
		public static String COLLECTION_FOR_CIRCLE="2";
		public static String COLLECTION_FOR_FILE="3";
	}
	
	/**
	 * 常用请求
	 *
	 */
	class RequestKey{  
		/**
		 * Each request key is the lowercase form of its field name, except CLIENT_OFFLINE_MESSAGE,
		 * whose value is client_get_offline_message.
		 */
		public static String CLIENT_CONNECT="client_connect";  
		public static String CLIENT_AUTH="client_auth";
		public static String CLIENT_HEARTBEAT="client_heartbeat";
		public static String CLIENT_LOGOUT="client_logout";
		public static String CLIENT_STOP="client_stop";
		public static String CLIENT_OFFLINE_MESSAGE="client_get_offline_message";
	}
	/**
	 * 常用返回码
	 *
	 */
	class ReturnCode{
		
		/**
		 * Return codes are numbered like HTTP status codes but held as strings, so callers compare
		 * them with equals.
		 */
		public static String CODE_404="404";
		public static String CODE_403="403";
		public static String CODE_405="405";
		public static String CODE_200="200";
		public static String CODE_206="206";
		
		public static String CODE_500="500";
		
		
		
	}
	/**
	 * These codes fill the single type byte that follows the four-byte length in each frame. Byte
	 * fields hold at most 127, and the decoder keeps a payload only for types 1 to ALERTMSG.
	 */
	class PackageType {  
		public static final byte LOGIN = 2;  
        public static final byte REG = 1; //注册  
        public static final byte LIKEFRIENDS = 8;
        public static final byte WEIBOACTION = 12;
        public static final byte WEIBOLISTRESP = 13;
        /** 系统回复 */
        public static final byte RESPONSE = 6; 
        /** 发送/接收 消息 */
        public static final byte USERMSG = 4; 

        /** 服务器回复 */
        public static final byte REPLYMSG = 15; 

        /** 系统消息 */
        public static final byte SYSMSG = 16; 
        
        public static final byte OFFLINE = 125; //离线
        public static final byte HEARTBEAT = 127; //心跳
        public static final byte GPSSET = 9; //GPS设置     
        /**
         * ASKAUTH is an int because 130 is outside a byte's range of -128 to 127. Cast to a byte
         * it becomes 130 - 256 = -126, which the decoder's type > 0 test treats as unknown and
         * skips.
         */
        public static final int ASKAUTH = 130; //需要认证
        public static final byte LOGOUT = 126; //退出
        
        public static final byte PUSHSETUP = 7; //Push设置
        /**
         * These four are ints even though each is below 128. Each list code is one more than its
         * single-message code, for example 80 and 81.
         */
        public static final int ZHXYMSG = 80;
        public static final int ZHXYMSGLIST = 81;
        public static final int WORKMSG = 91;
        public static final int WORKMSGLIST = 92;
        
        public static final byte MSGGROUP = 5;
        public static final byte USERINFO = 3;
        public static final byte TELLIST = 10;
        public static final byte MSGGROUPRESP = 11;
        public static final byte USERMSGLIST = 14;
        /** 离线消息合集 */
        public static final byte RESPONSELIST = 19; 
        
        public static final byte SYSMSGLIST = 18; 

        public static final byte REPLYMSGLIST = 17; 
        
        /**
         * ALERTMSG is the upper bound in the decoder's type check. As a result, OFFLINE 125,
         * LOGOUT 126 and HEARTBEAT 127 frames arrive with their payload skipped and no data set.
         */
        public static final byte ALERTMSG = 99; //转发平台告警消息
  }  
    /**
     * The creation, submission and marking codes run from 1 to 9, while the like codes sit apart
     * at 91 to 93.
     */
    class WorkRemindType{
    	/**课后作业批阅*/
    	public static final int AFTER_SCHOOL_WORK_ANNOTATION = 1;
    	/**课后作业创建*/
    	public static final int AFTER_SCHOOL_WORK = 2;
    	/**课后作业新建检查*/
    	public static final int AFTER_SCHOOL_WORK_CREATE = 3;
		/** 点赞 */
    	public static final int AFTER_SCHOOL_WORK_LIKE = 91;
    	/**课后指导作业创建*/
    	public static final int GUIDANCE_WORK_CREATE = 4;
    	/**课后指导作业批阅*/
    	public static final int GUIDANCE_WORK_ANNOTATION = 5;
    	/**课后指导作业点赞*/
    	public static final int GUIDANCE_WORK_LIKE = 92;
    	/**课后测试作业点赞*/
    	public static final int EXAM_WORK_LIKE = 93;
    	/**课后指导作业提交*/
    	public static final int GUIDANCE_WORK = 6;
    	/** 课后测试作业创建 */
    	public static final int EXAM_WORK_CREATE = 8;
    	/**课后测试作业提交*/
    	public static final int EXAM_WORK = 7;

    	public static final int EXAM_WORK_ANNOTATION = 9;
    	
    }
    
    /**
     * The notification ids are different values within one run starting at 541324223, so no two
     * kinds share an id. Give any new kind a value not already in use.
     */
    public final static int MESSAGE_NOTIFICATIONID = 541324223; 

    public final static int MESSAGE_NOTIFICATIONID_WORK = 541324225; 
    
    public final static int MESSAGE_NOTIFICATIONID_SINGLE = 541324226; 
    
    public final static int MESSAGE_NOTIFYCATION_WORK_CREATE = 541324227; 
    
    public final static int MESSAGE_NOFIFYCATION_WORK_ANNOTATION = 541324228; 
    
    /** 下载apk的消息通知id*/
    public final static int MESSAGE_NOTIFICATIONID_DOWNLOAD_APK = 541324229; 
    
	/**发出协议*/
	public class BroadCast{
        /**
         * KEY is the private prefix for LOGIN through LIKE_FRIENDS; for example, LOGIN is KEY plus
         * ".Login". The ACTION_ names and the later entries spell out their full strings, so
         * changing KEY affects only the first group.
         */
        private static final String KEY="net.cylalix.app.eyu.broadcast";
        public static final String LOGIN=KEY+".Login";
        /**注册*/
        public static final String REGIST=KEY+".Regist";
        /**聊天消息发送*/
        public static final String MSG_SEND=KEY+".MsgSend";
        /**聊天消息接收*/
        public static final String MSG_PUSH = KEY+".MsgPush";
        /**用户消息*/
        public static final String USERINFO = KEY+".UserInfo";
        /**查询通用结果*/
        public static final String SEARCH_LIST = KEY+".SearchList";
        /**好友列表*/
        public static final String FRIENDS = KEY+".Friends";
        /**喜欢的人列表*/
        public static final String LIKE_FRIENDS = KEY+".LikeFriends";
        
        /** 聊天  */
        public static final String ACTION_MESSAGE_RECEIVED = "net.cylalix.app.eyu.im.MESSAGE_RECEIVED";
        /** socket连接故障 */
        public static final String ACTION_CONNECTION_FAILED = "net.cylalix.app.eyu.im.CONNECTION_FAILED";
        /** socket连接关闭 */
        public static final String ACTION_CONNECTION_CLOSED = "net.cylalix.app.eyu.im.CONNECTION_CLOSED";
        /** socket连接开启 */
        public static final String ACTION_CONNECTION_OPEN = "net.cylalix.app.eyu.im.CONNECTION_OPEN";
        /** socket连接成功 */
        public static final String ACTION_CONNECTION_SUCCESS = "net.cylalix.app.eyu.im.CONNECTION_SUCCESS";
        /** 消息发送成功 */
        public static final String ACTION_SENT_SUCCESS = "net.cylalix.app.eyu.im.SENT_SUCCESS";
        /** 消息发送失败 */
        public static final String ACTION_SENT_FAILED = "net.cylalix.app.eyu.im.SENT_FAILED";
        /** 接收回复 */
        public static final String ACTION_REPLY_RECEIVED = "net.cylalix.app.eyu.im.REPLY_RECEIVED";
        /** 异常 */
        public static final String ACTION_UNCAUGHT_EXCEPTION = "net.cylalix.app.eyu.im.UNCAUGHT_EXCEPTION";
        /** 订阅号 */
        public static final String ACTION_SUBCRIBE = "net.cylalix.app.eyu.subcribe";
        /** 云空间 */
        public static final String ARCHIVES = "net.cylalix.app.eyu.broadcast.archives";
        /** 发现 */
        public static final String DISCOVERY = "net.cylalix.app.eyu.broadcast.discovery";
        /** 错误提示 */
        public static final String ERROR_NOTE = "net.cylalix.app.eyu.broadcast.errorNote";
        /**
         * ARCHIVE ends in .Archive while ARCHIVES ends in .archives, so the two are separate
         * actions despite their near-identical names.
         */
        public final static String ARCHIVE="net.cylalix.app.eyu.broadcast.Archive";
        /** 晨读晚读跳转 */
        public static final String APPCLASSLIST = "net.cylalix.app.eyu.broadcast.AppClassList";
        /** 退群 */
        public final static String EXIT="net.cylalix.app.eyu.broadcast.exit";
        /** 群相关操作 */
        public final static String GROUP="net.cylalix.app.eyu.broadcast.Group";
        /** 通知处理  */
        public final static String NOTICERESULT = "net.cylalix.app.eyu.broadcast.NoticeResult";
        /** 作业数信息More */
        public static final String WORK = "net.cylalix.app.eyu.broadcast.WORK";
        
        public static final String WORKfRAGMENT = "net.cylalix.app.eyu.broadcast.WORKfRAGMENT";
        
	}
	/**网络结果*/
    public class Net{
    	/**
    	 * SUCCESS is 1 and ERROR is 0, the reverse of USERLOGIN_SUCCESS 0 and USERLOGIN_FAILED 1,
    	 * so results from the two groups must not be mixed.
    	 */
    	public static final int SUCCESS = 1; 
    	public static final int ERROR = 0; 
    }

}
