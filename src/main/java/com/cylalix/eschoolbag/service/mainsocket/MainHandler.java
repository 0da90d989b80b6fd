/*
 * Routes one command received from the PC side according to its numeric header. Most branches turn
 * the JSON content into a typed object with Gson, a few trying Jackson first. The result is then
 * posted on the default EventBus, stored in the TeacherControlData singleton, or shown as a toast.
 * Other branches post fixed events, and headers 901 and 902 also release MainSocket. Headers with
 * no case are ignored, and branches without a try block let parse errors escape handleMessage, all
 * on the caller's thread.
 */
package com.cylalix.eschoolbag.service.mainsocket;

import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanterel.analytics.Debug;
import com.umeng.analytics.MobclickAgent;
import com.cylalix.eschoolbag.service.heartbeat.bean.ClassHeartBeatStudentBean;
import com.cylalix.eschoolbag.service.model.ClassDetail;
import com.cylalix.eschoolbag.service.model.EventBoardResource;
import com.cylalix.eschoolbag.service.model.RecvData;
import com.cylalix.eschoolbag.service.model.command.CommandBean;
import com.cylalix.eschoolbag.service.model.command.EventGroupAwards;
import com.cylalix.eschoolbag.service.model.command.SelectedStudentId;
import com.cylalix.eschoolbag.service.model.command.WorksInfo;
import com.cylalix.eschoolbag.teachercontroller.GlobalApplication;
import com.cylalix.eschoolbag.teachercontroller.bean.BigFileListenPort;
import com.cylalix.eschoolbag.teachercontroller.bean.Board;
import com.cylalix.eschoolbag.teachercontroller.bean.FailedControlBean;
import com.cylalix.eschoolbag.teachercontroller.bean.MutualBean;
import com.cylalix.eschoolbag.teachercontroller.bean.PptInfo;
import com.cylalix.eschoolbag.teachercontroller.bean.ReplayNotifyMessage;
import com.cylalix.eschoolbag.teachercontroller.bean.SettingAnswerBean;
import com.cylalix.eschoolbag.teachercontroller.bean.StudentAnswer;
import com.cylalix.eschoolbag.teachercontroller.bean.StudentMonNotify;
import com.cylalix.eschoolbag.teachercontroller.eventdata.EventBoard;
import com.cylalix.eschoolbag.teachercontroller.eventdata.EventChooseName;
import com.cylalix.eschoolbag.teachercontroller.eventdata.EventLocalIP;
import com.cylalix.eschoolbag.teachercontroller.eventdata.EventOffline;
import com.cylalix.eschoolbag.teachercontroller.eventdata.EventPcControl;
import com.cylalix.eschoolbag.teachercontroller.eventdata.EventQuit;
import com.cylalix.eschoolbag.teachercontroller.eventdata.EventTimer;
import com.cylalix.eschoolbag.teachercontroller.globle.TeacherControlData;
import com.cylalix.eschoolbag.teachercontroller.util.ToastUtil;
import com.ypy.eventbus.EventBus;

import java.util.List;

/**
 * 
 * 对接受命令分发
 */
public class MainHandler {
	
	private String TAG = "MainHandler";
	
	public MainHandler() {
	}
	
	/**
	 * Expects recvdata and, for every header whose branch reads it, a non-null command content;
	 * headers 3, 11, 40, 41, 60, 164, 901, 902 and the notify group never touch the content.
	 */
	public void handleMessage(RecvData recvdata) {
		Gson gson = new Gson();
		JsonObject commandcontent = recvdata.getCommandContent();
		Gson gs = new Gson();
		Log.i(TAG, "recvdata.getCommandHeader()："+recvdata.getCommandHeader());
		//增强收到的命令日志显示
		try {
			Debug.d("收到互动课通消息，" + recvdata.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		switch (recvdata.getCommandHeader()) {//按命令头分发
			case 1:
				try {	
					// Header 1 reports refused control. The PC's own message is shown when it
					// parses and is non-empty, otherwise the fixed text is shown, and a parse
					// exception falls back to the fixed text too.
					FailedControlBean msg = gs.fromJson(commandcontent.toString(), FailedControlBean.class);
					if (msg != null && !TextUtils.isEmpty(msg.getMessage())) {
						ToastUtil.ShortToast(msg.getMessage());
					}else {
						ToastUtil.ShortToast("控制失败，PC已被他人控制");
					}
				} catch (Exception e) {
					ToastUtil.ShortToast("控制失败，PC已被他人控制");
				}
				// Posted on every path of header 1, after the toast, so the quit event follows
				// whatever content arrived.
				EventBus.getDefault().post(new EventQuit( true));
				break;
			case 2:
				Log.i("sss",commandcontent.toString());
				ObjectMapper mappertemp=new ObjectMapper();
				BigFileListenPort bigFileListenPort;
				try {
					// A default ObjectMapper fails on JSON properties the target class lacks,
					// while Gson skips them, so the Gson retry can succeed where Jackson did not;
					// if both fail, TeacherControlData keeps its earlier port value.
					bigFileListenPort=mappertemp.readValue(commandcontent.toString(), BigFileListenPort.class);
					TeacherControlData.getData().setBigFileListenPort(bigFileListenPort);
				} catch (Exception e) {
					e.printStackTrace();
					MobclickAgent.reportError(GlobalApplication.getContext(), "handler big file port message err1 : "+e.toString());
					try {
						bigFileListenPort=gs.fromJson(commandcontent.toString(), BigFileListenPort.class);
						TeacherControlData.getData().setBigFileListenPort(bigFileListenPort);
					} catch (Exception e2) {
						MobclickAgent.reportError(GlobalApplication.getContext(), "handler big file port message err : "+e2.toString());
					}
					
				}
				
				// Posted whether or not the port was parsed, so listeners cannot assume a fresh
				// value is stored.
				EventBus.getDefault().post(new EventLocalIP(true));
				break;
			case 3:
				ToastUtil.showOnlyOnceMessage("PC被控制，手机请勿同时操作");
				EventBus.getDefault().post(new EventPcControl(true));
				break;
			case 4:
				com.cylalix.eschoolbag.teachercontroller.util.Debug.d("sendData ...   { 互斥命令接收" + commandcontent.toString());
				// No try block here: malformed content throws out of handleMessage, and the
				// toString call below needs a non-null result.
				MutualBean mutualBean=gs.fromJson(commandcontent.toString(), MutualBean.class);
				com.cylalix.eschoolbag.teachercontroller.util.Debug.d(mutualBean.toString());
				EventBus.getDefault().post(mutualBean);
				break;
			case 5:
				Log.i(TAG, "commandcontent："+commandcontent.toString());
				ClassDetail classdetail=gson.fromJson(commandcontent, ClassDetail.class);
				// This log line calls size on the nested student list, so a message whose detail
				// or list is absent throws before the stored students are replaced.
				Log.i(TAG, "gson："+classdetail.getClassDetailedInfo().getStudentList().size()+"   "+classdetail.toString());
				List<ClassHeartBeatStudentBean> studentsbeen=classdetail.getClassDetailedInfo().getStudentList();
				TeacherControlData.getData().setStudentsBeen(studentsbeen);
				Log.i(TAG, "ClassHeartBeatStudentBean："+studentsbeen.toString());
				break;
			case 7:
				Log.i(TAG, "7   commandcontent："+commandcontent.toString());
				EventBoardResource picvideo=gson.fromJson(commandcontent, EventBoardResource.class);
				// As with header 5, the logged size call means a missing design item list throws
				// before the resource is posted.
				Log.i(TAG, "picvideo  "+picvideo.getDesignItemModel().size()+picvideo.toString());
				EventBus.getDefault().post(picvideo);
				break;
			case 10:
				//先用Jackson解析，失败再用Gson
				Board board;
				try {
					ObjectMapper mapper=new ObjectMapper();
					board=mapper.readValue(commandcontent.toString(), Board.class);
				} catch (Exception e) {
					try {
						board=gs.fromJson(commandcontent.toString(), Board.class);
					} catch (Exception e2) {
						e2.printStackTrace();
						// Leaves the switch when both parsers fail, so the stored board stays as
						// it was and setBoard is never called with an unset value.
						break;
					}
				}
				try {
					TeacherControlData.getData().setBoard(board);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 11:
				EventBus.getDefault().post(new EventBoard(true));
				break;
			
			case 40:
				com.cylalix.eschoolbag.teachercontroller.util.Debug.d("Lock 锁定学生屏幕通知");
				TeacherControlData.getData().setLocked(true);
				break;
			case 41:
				com.cylalix.eschoolbag.teachercontroller.util.Debug.d("Lock 解锁学生屏幕通知");
				TeacherControlData.getData().setLocked(false);
				break;
			case 901:
				// Header 901 posts offline and quit events, shows the class-over toast, then
				// releases the socket; header 902 does the same but releases before its toast.
				EventBus.getDefault().post(new EventOffline(true));
				EventBus.getDefault().post(new EventQuit( true));
				ToastUtil.showOnlyOnceMessage("下课了");
				MainSocket.getSocket().release();
				break;
			case 902:
				EventBus.getDefault().post(new EventOffline(true));
				EventBus.getDefault().post(new EventQuit( true));
				MainSocket.getSocket().release();
				ToastUtil.showOnlyOnceMessage("PC互动课堂主动断开了与你的连接");
				break;
				
			case 30: {
				SelectedStudentId studentid=gs.fromJson(commandcontent.toString(), SelectedStudentId.class);
				// Headers 30 and 120 are handled identically: the selected id is turned into a
				// name through TeacherControlData and posted; a null parse result would throw
				// here.
				String name =TeacherControlData.getData().getSNameById(studentid.getSelectedStudentId());
				EventBus.getDefault().post(new EventChooseName(name));
				break;
			}
				
			case 120: {
				SelectedStudentId studentid=gs.fromJson(commandcontent.toString(), SelectedStudentId.class);
				String name =TeacherControlData.getData().getSNameById(studentid.getSelectedStudentId());
				EventBus.getDefault().post(new EventChooseName(name));
				break;
			}
			
			case 100:
				String groupAwardString = commandcontent.toString();
				Log.d(TAG, "GroupAwardsNotify received!=======>"+groupAwardString);
				EventGroupAwards groupAwards = new Gson().fromJson(groupAwardString, EventGroupAwards.class) ;
				EventBus.getDefault().post(groupAwards);
				break;
			
			case 60:
				EventBus.getDefault().post(new EventTimer(true));
				break;
			case 20:
				Log.v("tqs","接收到PC端回传的作品观摩数据:" + commandcontent.toString());
				WorksInfo worksInfo = gs.fromJson(commandcontent.toString(), WorksInfo.class); 
				EventBus.getDefault().post(worksInfo);
				break;
			case 21://作品提交
				com.cylalix.eschoolbag.teachercontroller.util.Debug.d("已提交作品学生集合接收成功");
				CommandBean commandBean = gs.fromJson(commandcontent.toString(), CommandBean.class);
				if (commandBean != null) {
					EventBus.getDefault().post(commandBean);
				}
				break;
			case 50:
				Log.i("eee", "PPT控制  "+commandcontent.toString());
				PptInfo pptInfo=gs.fromJson(commandcontent.toString(), PptInfo.class);
				if (pptInfo!=null) {
					EventBus.getDefault().post(pptInfo);
				}
				break;
			case 130://学生答题
				Log.i("eee", "学生答题  "+commandcontent.toString());
				StudentAnswer studentAnswer=gs.fromJson(commandcontent.toString(), StudentAnswer.class);
				if (studentAnswer!=null) {
					EventBus.getDefault().post(studentAnswer);
				}
				break;
			case 163:
				com.cylalix.eschoolbag.teachercontroller.util.Debug.d("进入互动答题接收通知");
				SettingAnswerBean answerBean=gs.fromJson(commandcontent.toString(), SettingAnswerBean.class);
				if (answerBean!=null) {
					// Type and count are read only for the log line; the whole bean is posted, so
					// subscribers get both values from it.
					int answerType = answerBean.getAnswerType();
					int answerTimes=answerBean.getAnswerTimes();
					com.cylalix.eschoolbag.teachercontroller.util.Debug.d("service中的答题类型"+answerType+"答题次数"+answerTimes);
					EventBus.getDefault().post(answerBean);	
				}
				
				break;
			case 164:
				com.cylalix.eschoolbag.teachercontroller.util.Debug.d("学生演示通知");
				StudentMonNotify monNotify=new StudentMonNotify("true");
				try {
					// Blocks the handling thread for half a second before posting, delaying any
					// later message handled on this thread; an interrupt ends the wait early and
					// is printed, leaving the interrupt status cleared.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				EventBus.getDefault().post(monNotify);
				break;
			case 31:
			case 121:
			case 131:
			case 141:
			case 151:
			case 161:
			case 162:
				// All seven headers in this group share one branch and post the same
				// ReplayNotifyMessage with 0; the log text names 162 whichever of them arrived.
				com.cylalix.eschoolbag.teachercontroller.util.Debug.d("162命令收到");
				EventBus.getDefault().post(new ReplayNotifyMessage("0"));
				break;
			// Any other header, such as 6, 8 or 9, is dropped with nothing logged beyond the
			// header lines above.
			default:
				break;
		}
	}

}
