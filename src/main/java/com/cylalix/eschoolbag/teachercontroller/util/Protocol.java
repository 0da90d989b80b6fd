/*
 * Holds compile-time constants for the classroom network protocol. These cover the heartbeat
 * settings, the field order of text messages separated by "$$", class command codes sent as
 * strings, and the byte layout of the 1450-byte UDP packets for screen pictures, files and the
 * board. The nested classes are inner classes, but they hold only constant fields, so they are
 * read statically, as in Protocol.ClassCommand.ShutDown, without any instance. Order_ constants
 * are indexes into the array a message splits into, and most are chained from the one before, so
 * inserting a field renumbers the rest.
 */
package com.cylalix.eschoolbag.teachercontroller.util;

public class Protocol {
	public	class Chat{
		public final static int packageSize=4096;
		
		public final static int Order_id=0;
		public final static int Order_name=Order_id+1;
		public final static int Order_time=Order_name+1;
		public final static int Order_message=Order_time+1;
	}
	public static final String DESKEY="whtyjykj";
	public static final String DESIV="hdktydjt";
	public class ClassHeartBeat{
		public final static String MulticastIP_HeartBeat="238.9.1.5";
		public final static int MulticastPort_HeartBeat=9916;
		
		public static final int NOTAUTOCONNECT=0;
		public static final int AUTOCONNECT=1;
		
		/**
		 * Heartbeat field positions after splitting on SplitString, running from 0 for the
		 * auto-connect flag to 12 for the student list.
		 */
		public static final int Order_AUTOCONNECT=0;
		public final static int Order_classID=Order_AUTOCONNECT+1;
		public final static int Order_className=Order_classID+1;
		public final static int Order_teacherID=Order_className+1;
		public final static int Order_teacherName=Order_teacherID+1;		
		public final static int Order_subjectID=Order_teacherName+1;
		public final static int Order_subjectName=Order_subjectID+1;
		public final static int Order_ClassCommandIP=Order_subjectName+1;
		public final static int Order_ClassCommandPort=Order_ClassCommandIP+1;
		public final static int Order_StudentCommandUDPPort=Order_ClassCommandPort+1;
		public final static int Order_StudentCommandTCPPort=Order_StudentCommandUDPPort+1;
		public final static int Order_StudentHeartBeatUDPPort=Order_StudentCommandTCPPort+1;
		public final static int Order_StudentList=Order_StudentHeartBeatUDPPort+1;

		/**
		 * Equals 13, one past the last index, so it is the number of fields a complete heartbeat
		 * message carries.
		 */
		public static final int ClassHeartBeat_ParaNum=Order_StudentList+1;
		
		/**
		 * A regular expression for String.split; the backslashes make each dollar sign literal, so
		 * a$$b splits into a and b.
		 */
		public final static String SplitString="\\$\\$";
	};
	
	public class StudentHeartBeat{
		public final static String outClass="OutClass";
		public final static String inClass="InClass";
	}
	
	public class ClassCommand{
		//命令个数
		public final static int commandNum=6;
		//命令解析
		public final static String NULLCommand="-1";
		/**
		 * Command codes are decimal strings, and start and end codes of one feature usually sit
		 * side by side, e.g. BlackScreen_Start is 10 and BlackScreen_End 11.
		 */
		public final static String ClassRoom_Start="0";
		public final static String ClassRoom_End="1";
		public final static String TeacherDemo_Start="2";
		public final static String TeacherDemo_End="3";
		public final static String StudentDemo_Start="4";
		public final static String StudentDemo_End="5";
		public final static String ShutDown="6";
		public final static String Reboot="7";
		public final static String WatchApp_Start="8";
		public final static String WatchApp_End="9";
		public final static String BlackScreen_Start="10";
		public final static String BlackScreen_End="11";
		public final static String FileUpLoad_Start="12";
		public final static String FileUpLoad_End="13";
		public final static String FileDownLoad_Start="14";
		public final static String FileDownLoad_End="15";
		public final static String StudentMonitorSmall_Start="16";
		public final static String StudentMonitorBig_Start="17";
		public final static String StudentMonitorMedium_Start="18";
		public final static String StudentMonitor_End="19";
		public final static String Chat_Start="20";
		public final static String Chat_End="21";
		public final static String VideoShare_Start="22";
		public final static String VideoShare_End="23";
		public final static String VideoShare_Play="24";
		public final static String VideoShare_Stop="25";
		public final static String VideoShare_Pause="26";
		public final static String VideoShare_Resume="27";
		public final static String VideoShare_Mute="28";
		public final static String PushBoard_Start="29";
		public final static String PushBoard_Stop="30";
		
		public final static String ANSWER_START="31";
		public final static String ANSWER_End="32";
		public final static String ANSWER_UNIQUE="33";
		public final static String ANSWER_SELECT="34";
		public final static String ANSWER_PAUSE="35";
		public final static String ANSWER_RESULT="40";//抢答结果
		public final static int ANSWER_RESULT_FLAG=1;
		public final static String ANSWER_RESULT_RIGHT="1";
			
		public final static String EXAM_START="36";//考试开始
		public final static String EXAM_End="37";//考试结束
		public final static String EXAM_RECEIVE_PAPER="38";//试卷下发
		public final static String FileDownLoad_Query="39";//资源推送，通知学生开始查询资料
		
		public final static String certainStudents="2";
		public final static String allStudents="1";
		//命令拆分符号
		public final static String SplitString1="\\$\\$";//如：0$$1
		public final static String SplitString2=",";//如：1,1,XXXXXX
		//各个命令的属性值单元下标
		public final static int Order_moudelCommand=0;
			public final static int Order_width=Order_moudelCommand+1;
			public final static int Order_height=Order_width+1;
			public final static int Order_fps=Order_height+1;
			public final static int Order_videoextradata_size=Order_fps+1;
			public final static int Order_videoextradata=Order_videoextradata_size+1;
			public final static int Order_audioextradata=Order_videoextradata+1;
			public final static int Order_studentIPDemo=Order_videoextradata+1;
			public final static int Order_teacherdemo_width=Order_videoextradata+1;
			/**
			 * The teacher demo chain continues from 6: height 7, fps 8, extradata 9.
			 */
			public final static int Order_teacherdemo_height=Order_teacherdemo_width+1;
			public final static int Order_teacherdemo_fps=Order_teacherdemo_height+1;
			public final static int Order_teacherdemo_videoextradata=Order_teacherdemo_fps+1;
		/**
		 * The mute flag sits right after the black screen command, at index 1.
		 */
		public final static int Order_BlackScreenCommand=0;
			public final static int Order_mute=Order_BlackScreenCommand+1;
		/**
		 * Push board fields follow this base of 2, from the group IP at 3 up to the finish TCP
		 * port at 6.
		 */
		public final static int Order_Push_BoardCommand=2;
			public final static int Order_fixGroupIP=Order_Push_BoardCommand+1;
			public final static int Order_fixGroupPort=Order_fixGroupIP+1;
			public final static int Order_fixUDPPort=Order_fixGroupPort+1;
			public final static int Order_finishTCPPort=Order_fixUDPPort+1;
		/**
		 * Mutex student type and list follow at 4 and 5.
		 */
		public final static int Order_MutexCommand=3;
			public final static int Order_mutexStudentType=Order_MutexCommand+1;
			public final static int Order_mutexStudentList=Order_mutexStudentType+1;
		public final static int Order_FileDownLoadCommand=1;
			public final static int Order_fileDownLoadNum=7;
			/**
			 * Context and stream fractions take indexes 7 to 10: context den 7, num 8, stream den
			 * 9, stream num 10.
			 */
			public final static int Order_context_den=7;
			public final static int Order_context_num=Order_context_den+1;
			public final static int Order_stream_den=Order_context_num+1;
			public final static int Order_stream_num=Order_stream_den+1;
		public final static int ORDER_ANSWERTYPE=1;
		public final static int ORDER_ANSWERPORT=2;
		
		public final static int ORDER_PUSHBORAD=1;
			
		/**
		 * Several single-port commands read their parameter from index 1, right after the command
		 * code at 0, while the chat TCP port sits at 6.
		 */
		public final static int Order_fileUploadPort=1;
		public final static int Order_TCPPort=1;
		public final static int Order_WatchAppPort=1;
		public final static int Order_GroupIP=1;
		public final static int Order_GroupPort=2;
		public final static int Order_monitorPort=1;
		public final static int Order_chatTCPPort=6;
		
	}
	public class ScreenPic{
		/**
		 * Every screen picture packet is 1450 bytes, a header plus payload: 15 + 1435 for ffmpeg
		 * and jpg, and 19 + 1431 for video share.
		 */
		public static final int packageSize=1450;
		public static final int protocolSize_VideoShareffmpeg=19;
		public static final int protocolSize_ffmpeg=15;
		public static final int protocolSize_jpg=15;
		public static final int dataSize_ffmpeg=1435;
		public static final int dataSize_VideoShareffmpeg=1431;
		public static final int dataSize_jpg=1435;
		
		/**
		 * Each offset is the previous offset plus the previous field's length: command 0, uid 1 (2
		 * bytes), i_p 3, sum 4, index 5, x 6, y 8, belongtokeyframe 10, indexfromkeyframe 12,
		 * sumdiffframe 13, indexdiffframe 14. The header therefore ends at byte 15, which equals
		 * protocolSize_ffmpeg.
		 */
		public static final int Bytes_commond=1;
			public static final int Subscript_commond=0;
		public static final int Bytes_uid=2;
			public static final int Subscript_uid=Subscript_commond+Bytes_commond;
		public static final int Bytes_i_p=1;
			public static final int Subscript_i_p=Subscript_uid+Bytes_uid;
		public static final int Bytes_sum=1;
			public static final int Subscript_sum=Subscript_i_p+Bytes_i_p;
		public static final int Bytes_index=1;
			public static final int Subscript_index=Subscript_sum+Bytes_sum;
		public static final int Bytes_x=2;
			public static final int Subscript_x=Subscript_index+Bytes_index;
		public static final int Bytes_y=2;
			public static final int Subscript_y=Subscript_x+Bytes_x;
			
		public static final int Bytes_belongtokeyframe=2;
			public static final int Subscript_belongtokeyframe=Subscript_y+Bytes_y;
		public static final int Bytes_indexfromkeyframe=1;
			public static final int Subscript_indexfromkeyframe=Subscript_belongtokeyframe+Bytes_belongtokeyframe;
			
		public static final int Bytes_sumdiffframe=1;
			public static final int Subscript_sumdiffframe=Subscript_indexfromkeyframe+Bytes_indexfromkeyframe;
		public static final int Bytes_indexdiffframe=1;
			public static final int Subscript_indexdiffframe=Subscript_sumdiffframe+Bytes_sumdiffframe;
			
		/**
		 * 2 to the 16th, the number of distinct values a 2-byte uid can hold.
		 */
		public static final int Length_uid=65536;
		
	}
	public class FileDownLoad{
		/**
		 * Same 1450-byte packet as ScreenPic, split as 13 header bytes plus 1437 data bytes.
		 */
		public static final int packageSize=1450;
		public static final int protocolSize=13;
		public static final int dataSize=1437;
		public static final String path="/mnt/sdcard/whty_ESchoolBag/ReceiveFile/";
	}
	public class Board{
		/**
		 * Same 1450-byte packet, split as 9 header bytes plus 1441 data bytes.
		 */
		public static final int packageSize=1450;
		public static final int protocolSize=9;
		public static final int dataSize=1441;
		public static final String path="/mnt/sdcard/whty_ESchoolBag/ReceiveBorad/";
		public static final String MulticastIP_Board="238.6.7.9";
		public static final int MulticastPort_Board=4720;
		public static final int ReceiveFixPort_Board=4730;
		public static final String MulticastFixIp_Board="238.6.7.10";
		public static final int MulticastFixPort_Board=4721;	
		public static final int GetBoardPort=4722;
	}
	
	public class StudentCommand{
		/**
		 * Indexes into a split student status message, from the student id at 0 to the mutex
		 * status at 4.
		 */
		public static final int Order_studentID=0;
		public static final int Order_BlackScreenStatus=Order_studentID+1;
		public static final int Order_FileDownLoadStatus=Order_BlackScreenStatus+1;
		public static final int Order_PUSH_BORADStatus=Order_FileDownLoadStatus+1;
		public static final int Order_MutexStatus=Order_PUSH_BORADStatus+1;
		
		public static final String HandsUp="2";
		public static final String HandsDown="3";
		public static final String FLAG="0$$";//ACTION:flag;
		/**
		 * Same literal "$$" split pattern as ClassHeartBeat.SplitString.
		 */
		public static final String SplitString="\\$\\$";
		public static final String FileUpLoad="4";
		public static final String SubmitExamAnswer="9";
		public static final String GetBorad="8";
		//FLAG.HandsUp 即0$$2.学生向老师举手
		//FLAG.HandsDown 即0$$3.学生放下举着的手
		//FLAG.FileUpLoad 即0$$4.学生老师上传文件
	    //FLAG.GetBorad 即0$$8.请求服务器返回白板地址   
	    //FLAG.SubmitExamAnswer 即0$$9.提交答案
	}
    
/**
 * Message type ids 0 to 7 for answer and hand messages, kept as ints unlike the string codes in
 * ClassCommand.
 */
public class Constants
{
   public static final int TYPE_ALL = 0;
   public static final int TYPE_QUICK_ANSWER = 1;
   
   public static final int TYPE_HAND_UP = 2;// 学生端发送举手消息
   public static final int TYPE_HAND_DOWN = 3;// 学生端发送取消举手消息
   public static final int TYPE_ANSWER_END = 4;// 答题结束，出现四种Toast框，老师或学生双方都发
   public static final int TYPE_QUICK_ANSWER_TOAST_FAIL = 5;// 抢答Toast失败消息，老师或学生双方都发
   public static final int TYPE_QUICK_ANSWER_TOAST_SUCCESS = 6;// 抢答Toast成功消息，老师或学生双方都发
   public static final int TYPE_SELECT = 7;// 老师端发送带属性的抢答消息（选答题和独答）
}
}
