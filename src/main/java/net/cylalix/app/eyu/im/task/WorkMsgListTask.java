/*
 * Handles a pushed list of homework messages. parseMsg decodes the protobuf list, turns each entry
 * into a received Message, acknowledges each one, and hands the batch to a background ProcessTask.
 * ProcessTask saves every message to the message table and keeps one history row of type 91
 * holding the latest one. It then posts an EventBus update for the homework table. postMsg and
 * packageMsg do nothing, so this task only receives.
 */
package net.cylalix.app.eyu.im.task;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.im.filter.NetMessageData;
import net.cylalix.app.eyu.im.protobuf.Message.WorkMsg;
import net.cylalix.app.eyu.im.protobuf.Message.WorkMsgList;

public class WorkMsgListTask implements Task {

	/**
	 * Used to build the acknowledgement tasks for each received message.
	 */
	private Context context;
	public WorkMsgListTask(Context context) {
		this.context = context;
	}
	
	@Override
	public void postMsg() {

	}

	@Override
	public NetMessageData packageMsg() {
		return null;
	}

	@Override
	public void parseMsg(byte[] bytes) {
		// A malformed payload throws InvalidProtocolBufferException, which is only printed, so
		// nothing is stored or acknowledged.
		try {

			WorkMsgList.Builder wmlb = WorkMsgList
					.newBuilder(WorkMsgList.parseFrom(bytes));
			List<WorkMsg> workMsgs = wmlb.getWorkMsgList();

			// Messages are collected into a set, then copied to a list because ProcessTask takes a
			// single List parameter; the set gives no ordering.
			Set<Message> messages = new HashSet<Message>();
			List<ResponseTask> respTask = new ArrayList<ResponseTask>();

			// An empty list skips acknowledgement and storage entirely, so no EventBus event is
			// posted.
			if (workMsgs != null && workMsgs.size() > 0) {
				for (WorkMsg workMsg : workMsgs) {
					Message message = new Message();
					String mgId = workMsg.getMsgid();
					message.setMsgId(mgId);
					message.setFromId(workMsg.getFromid());
					String fromName = workMsg.getFromrealname();
					message.setFromName(fromName);
					message.setToId(workMsg.getToid());
					int userType = workMsg.getUsertype();
					message.setUserType(String.valueOf(userType));
					int messageType = workMsg.getType();
					message.setType(messageType);
					message.setFromOrTo(Constant.MsgWay.RECEIVE);
					message.setContent(workMsg.getMsg());
					long createTime = workMsg.getSendtime();
					message.setCreateTime(createTime);
					message.setTopTime(createTime);
					message.setState(1);
					message.setReadTime(0L);
					
					messages.add(message);
					
					// Each message is acknowledged on the calling thread as soon as it is built,
					// before anything is stored. The acknowledgement carries code 1, action 91 and
					// the message's own type and id.
					ResponseTask ri = new ResponseTask(context);
					ri.setCode(1);
					int type = message.getType();
					ri.setType(type);
					ri.setContent("work msg recive success!");
					ri.setAction(91);
					ri.setMsgId(message.getMsgId());
					ri.postMsg();
					
				}

				// responseMsg posts the list as one ResponseListTask on a new thread, so parseMsg
				// does not wait for it.
				responseMsg(respTask);

				new ProcessTask().execute(new ArrayList<Message>(messages));
				
			}

		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 服务器收到设备返回的应该回答
	 */
	private void responseMsg(final List<ResponseTask> respTask) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				ResponseListTask respListTask = new ResponseListTask(context);
				respListTask.setResponseTask(respTask);
				respListTask.postMsg();
				
			}
		}).start();

	}

	private class ProcessTask extends
	AsyncTask<List<Message>, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(List<Message>... params) {
			
			// Either check failing returns false, which makes onPostExecute skip the update event.
			if (params == null || params.length == 0)
				return false;

			List<Message> guidanceMessages = params[0];
			if (guidanceMessages == null || guidanceMessages.size() == 0)
				return false;

			DaoSession session = EyuApplication.I.getDaoSession();
			MessageDao messageDao = session.getMessageDao();
			// All messages go into the message table in one transaction before any history work,
			// so a history failure below still leaves them stored.
			messageDao.insertOrReplaceInTx(guidanceMessages);

			// 1.去History里查询是否有相同 type 的消息
			// 2.如果没有，插入
			// 3.如果有，判断两条消息的创建时间 新的 > 旧的 ，把id 赋值之后更新，反之不做处理
			Message insertMessage = null;

			HistoryDao historyDao = session.getHistoryDao();
			QueryBuilder<Message> qb = historyDao.queryBuilder();
			try {
				for (Message src : guidanceMessages) {
					// The history row is written from a copy, so the message table entity keeps
					// its own id.
					Message m = src.clone();
					m.setId(null);
					int type = m.getType();
					// Every iteration looks for the same history row, the one with type 91, so the
					// whole batch competes for a single row.
					qb = qb.where(HistoryDao.Properties.Type.eq(91));
					// unique() gives null when no row matches, which leads to an insert of the
					// copy.
					insertMessage = qb.unique();
					if (insertMessage == null) {
						historyDao.insertOrReplaceInTx(m);
					} else {
						// Example: a stored row created at 1000 and an incoming copy at 1200 makes
						// the copy take the row's id and replace it; an incoming 900 leaves the
						// row as it is.
						long insertCreateTime = insertMessage.getCreateTime();
						if (insertCreateTime < m.getCreateTime()) {
							m.setId(insertMessage.getId());
							historyDao.updateInTx(m);
						}
					}
				}
			} catch (Exception e) {
				// The catch sits outside the loop, so an exception skips the remaining messages,
				// yet the method still returns true.
				Log.d("T9", "  e  = " + e.getMessage());
			}


			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A true result posts a Bundle telling listeners that the homework table changed.
			if (result != null && result) {
				Bundle bundle = new Bundle();
				bundle.putString("broadcast",
						"net.cylalix.app.eyu.broadcast.MsgPush");
				bundle.putString("operate", "update");
				bundle.putString("table", "homework");
				de.greenrobot.event.EventBus.getDefault().post(bundle);
			}
		}
	}

}
