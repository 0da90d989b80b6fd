/*
 * Handles a single pushed homework message. parseMsg decodes the protobuf WorkMsg into a received
 * Message and starts ProcessTask with it. In the background, ProcessTask acknowledges the message,
 * saves it to the message table and overwrites the single history row of type 91 with a copy.
 * Afterwards it may raise a per-user homework counter, posts an EventBus update for the homework
 * table and plays a homework tone. The three-argument constructor fills the fields used for
 * sending, and postMsg sends whatever packageMsg returns through the IM connector.
 */
package net.cylalix.app.eyu.im.task;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.protobuf.InvalidProtocolBufferException;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.entity.HomeworkMsgItem;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.im.filter.NetMessageData;
import net.cylalix.app.eyu.im.protobuf.Message.WorkMsg;
import net.cylalix.app.eyu.speech.ToneManager;
import net.cylalix.app.eyu.ui.UserType;

/**
 * 作业消息处理 
 *
 */
public class WorkMsgTask implements Task {

	/**
	 * msg and message are only set by the sending constructor; the receiving path builds its own
	 * local Message.
	 */
	private String msg;
	private Message message;
	private Context context;
	
	/**
	 * 构造同步消息的task
	 */
	public WorkMsgTask(Context context) {
		this.context = context;
	}
	
	/**
	 * 构造发送消息的task
	 * @param message
	 */
	public WorkMsgTask(Context context, Message message, String msg) {
		this.context = context;
		this.message = message;
		this.msg = msg;
	}
	
	@Override
	public void postMsg(){
		IMConnectorManager.getInstance().send(packageMsg());
	}

	@Override
	public NetMessageData packageMsg() {
		
		WorkMsg.Builder builder = WorkMsg.newBuilder();
		
		return null;
	}

	@Override
	public void parseMsg(byte[] data) {
		try {
			
			// A malformed payload is only printed, so no acknowledgement, storage or event
			// follows.
			WorkMsg.Builder wmb = WorkMsg.newBuilder(WorkMsg.parseFrom(data));
			
			String msgId = wmb.getMsgid();
			String fromId = wmb.getFromid();
			String fromName = wmb.getFromrealname();
			String toId = wmb.getToid();
			int userType = wmb.getUsertype();
			// Content stays empty unless the type is 91, and only that type also sets the
			// new-message flag.
			String content = "";
			int type = wmb.getType();
			long createTime = wmb.getSendtime();
			
			switch (type) {
			case 91:
				content = wmb.getMsg();
				// 标记有新消息了
				EyuPreference.I().putBoolean(
						"NOTI_NUM_ISSHOW", true);
				break;
			}
			
			//对象赋值
			Message message = new Message();
			message.setMsgId(msgId);
			message.setFromId(fromId);
			message.setFromName(fromName);
			message.setToId(toId);
			message.setUserType(String.valueOf(userType));
			message.setType(type);
			message.setFromOrTo(Constant.MsgWay.RECEIVE);
			message.setContent(content);
			message.setCreateTime(createTime);
			message.setTopTime(createTime);
			message.setState(1);
			message.setReadTime(0L);
			
			new ProcessTask().execute(message);
			
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 服务器收到设备返回的应该回答
	 */
	private void responseMsg(Message message) {
		// A null message sends nothing; otherwise the acknowledgement carries code 1, action 91
		// and the message's own type and id.
		if (message != null) {
			ResponseTask ri = new ResponseTask(context);
			ri.setCode(1);
			int type = message.getType();
			ri.setType(type);
			ri.setContent("work msg recive success!");
			ri.setAction(91);
			ri.setMsgId(message.getMsgId());
			ri.postMsg();
		}

	}
	
	private class ProcessTask extends AsyncTask<Message, Integer, Boolean> {
		Message message = null;
		@Override
		protected Boolean doInBackground(Message... params) {
			
			if (params == null || params.length == 0) return false;
			message = params[0];
			
			// The acknowledgement goes out before the database writes, so it is sent even if
			// storage later fails.
			responseMsg(message);

			DaoSession session = EyuApplication.I.getDaoSession();
			// 点对点信息表
			MessageDao messageDao = session.getMessageDao();
			messageDao.insertOrReplaceInTx(message);
			
			// 历史表使用消息副本
			Message message2 = message.clone();
			message2.setId(null);
			
			HistoryDao historyDao = session.getHistoryDao();
			QueryBuilder<Message> qb = historyDao.queryBuilder();
			// The history row is found by type 91 alone, whatever the incoming message's type.
			qb = qb.where(HistoryDao.Properties.Type.eq(91));
			try {
				Message insertMessage = qb.unique();
				
				// An existing row is replaced without comparing creation times, so the last
				// message processed always takes the row.
				if (insertMessage == null) {
					historyDao.insertOrReplaceInTx(message2);
				} else {
					message2.setId(insertMessage.getId());
					historyDao.updateInTx(message2);
				}
			} catch (Exception e) {
				// A failed history query or write is only logged, and the method still returns
				// true.
				Log.d("T9", "  e  = "+e.getMessage());
			}
			
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result != null && result){
				
				Type type = new TypeToken<HomeworkMsgItem>(){}.getType();
				Gson gson = new Gson();
				// This reads the message field stored in doInBackground. Empty content, as for
				// types other than 91, makes Gson return null, so the counter step is skipped.
				HomeworkMsgItem homeworkMsgItem = gson.fromJson(message.getContent(), type);
				
				// Only category ids 3 and 4 count toward the homework counter.
				if (homeworkMsgItem != null && (homeworkMsgItem.getCatagoryid().equals("3") || homeworkMsgItem.getCatagoryid().equals("4"))){
					
					JyUser mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
					
					// Teachers are excluded. For anyone else, the counter keyed by the WORKother
					// prefix plus their person id goes up by one, starting from 0 when absent; for
					// example, a stored 2 becomes 3.
					if (!mJyUser.getUsertype().equals(UserType.TEACHER.toString())){
						int work = EyuPreference.I().getInt("net.cylalix.app.eyu.broadcast.WORKother" + mJyUser.getPersonid(), 0);
						EyuPreference.I().putInt("net.cylalix.app.eyu.broadcast.WORKother" + mJyUser.getPersonid(), work + 1);
					}

				}
				
				Bundle bundle = new Bundle();
				bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
				bundle.putString("operate", "update");
				bundle.putString("table", "homework");
				// Compared with the list task, this event also carries a work key.
				bundle.putString("work", "net.cylalix.app.eyu.broadcast.WORK");
				de.greenrobot.event.EventBus.getDefault().post(bundle);
				
				ToneManager toneManager = ToneManager.getInstance(context);
				toneManager.playWorkNotification(message);
				
			}
		}
	}

}
