/*
 * Handles a pushed list of open messages, keeping only entries of type 82. parseMsg maps each such
 * entry to a received Message, working out whether it is a group or one-to-one message and which
 * side is local. It acknowledges each one at once and gives the collected batch to ProcessTask.
 * ProcessTask writes the batch to the message table and keeps one history row per conversation
 * updated to the newest message. It then posts history and message table events and plays a
 * notification. postMsg and packageMsg do nothing.
 */
package net.cylalix.app.eyu.im.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.im.filter.NetMessageData;
import net.cylalix.app.eyu.im.protobuf.Message.OpenMsg;
import net.cylalix.app.eyu.im.protobuf.Message.OpenMsgList;
import net.cylalix.app.eyu.speech.ToneManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校园信息通多条同步消息处理，只处理待办（82）类型的消息
 */
public class ZhxyMsgListTask implements Task {

	private Context context;

	public ZhxyMsgListTask(Context context) {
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
	public void parseMsg(byte[] data) {
		try {

			// 同步列表消息
			OpenMsgList.Builder builder = OpenMsgList.newBuilder(OpenMsgList
					.parseFrom(data));
			
			List<OpenMsg> openMsgs = builder.getOpenMsgsList();
			
			Set<Message> messages = new HashSet<Message>();
			
			if (openMsgs != null) {
				int count = openMsgs.size();
				if (count > 0) {
					
					for (int i = 0; i < count; i++) {
						
						OpenMsg pmsg = openMsgs.get(i);
						
						int type = pmsg.getType();
						// Entries of any other type are dropped without acknowledgement or
						// storage. Each type 82 entry also sets the new-message flag.
						if (type == 82) {
							//标记有新消息了
							EyuPreference.I().putBoolean(
									"NOTI_NUM_ISSHOW", true);
							//解析成message 保存到数据库
							String msgId = pmsg.getMsgid();//消息id
							String sender = pmsg.getSender();//消息发送id
							String senderName = pmsg.getSendername();//消息发送者名称
							String toUser = pmsg.getTogroup();//消息接收者
							//分支处理 点对点和群组消息 toUser接收者 （true）群ID（false）联系人ID
							int isGroup = 0;
							// A non-empty togroup makes this a group message addressed to that
							// group id; otherwise the touser id is used. For example, togroup "g1"
							// gives isGroup 1 and toUser "g1", while an empty togroup gives
							// isGroup 0.
							if (!TextUtils.isEmpty(toUser)) {
								isGroup = 1;
							}else{
								toUser = pmsg.getTouser();
							}
							// The content is also read as JSON to get the recipient's display name
							// under toName; see getKeyValue for content that is not JSON.
							String content = pmsg.getContent();//消息内容
							Log.d("T9", " outline parseMsg content = " + pmsg.getContent());
							//Touser 消息接收者
							String toName = getKeyValue(content, "toName");
							
							long createTime = pmsg.getSendtime();//消息创建时间
							
							String senderOrgaId = pmsg.getSenderorgaid();//团队id
							String senderorganame = pmsg.getSenderorganame();//团队名称
							String senderorgalogourl = pmsg.getSenderorgalogourl();//团队头像

							Log.d("T9", " outline parseMsg senderName = "+senderName + " toUser = "+toUser + " isGroup = "+isGroup + " toName = "+toName);
							Message message = new Message();
							message.setMsgId(msgId);
							//点对点和聊天组消息对象是统一的 .是否是群组 0 点对点 1组消息
							if (isGroup == 0) {
								// One-to-one messages are stored from the local user's view. When
								// the recipient is the local person id, from holds the local user
								// and to holds the sender. If the recipient is anyone else, from
								// and to stay unset.
								String localId = EyuPreference.I().getPersonId();
								if(toUser.equals(localId)){
									message.setFromId(toUser);
									message.setFromName(toName);
									message.setToId(sender);
									message.setToName(senderName);
								}
							}else{
								message.setFromId(sender);
								message.setFromName(senderName);
								message.setToId(toUser);
								message.setToName(toName);
							}
							message.setType(type);
							message.setFromOrTo(Constant.MsgWay.RECEIVE);//收还是发
							message.setContent(content);
							
							message.setIsGroup(isGroup);
							
							message.setCreateTime(createTime);
							message.setTopTime(createTime);
							message.setState(1);
							message.setReadTime(0L);
							
							// Messages without an organisation id are grouped under the subtype
							// default.
							if (TextUtils.isEmpty(senderOrgaId)) {
								message.setSubType("default");
							}else{
								message.setSubType(senderOrgaId);
							}
							message.setSubTypeName(senderorganame);
							message.setSubTypeImage(senderorgalogourl);
							
							//保存到set
							messages.add(message);	
							
							// Each message is acknowledged as soon as it is built, with code 1 and
							// action 80, before the batch is stored.
							responseMsg(message);

						}
					}

					// This only runs when the received list was non-empty. If no entry had type
					// 82, the task gets an empty list and returns false.
					new ProcessTask().execute(new ArrayList<Message>(messages));
				}
			}

		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取json解析根据key 获取value
	 */
	private String getKeyValue(String content,String key){
		// The result starts as the content itself, so empty content, or content that is not a JSON
		// object, is returned unchanged.
		String mValue = content;
		if (!TextUtils.isEmpty(content)) {
			try {
				JSONObject jsonObject = new JSONObject(content);
				if (jsonObject != null) {
					// optString gives an empty string for a missing key. For example,
					// {"toName":"A"} yields A, and {} yields an empty string.
					mValue = jsonObject.optString(key);
					if (TextUtils.isEmpty(mValue)) {
						mValue = "";
					}
				}
			} catch (JSONException e) {
				net.cylalix.app.eyu.log.Log.d("消息json异常");
			}
		}
		return mValue;
	}
	/**
	 * 服务器收到设备返回的应该回答
	 */
	private void responseMsg(Message message) {
		if (message != null) {
			ResponseTask ri = new ResponseTask(context);
			ri.setCode(1);
			int type = message.getType();
			ri.setType(type);
			ri.setContent("zhxy msg recive success!");
			ri.setAction(80);
			ri.setMsgId(message.getMsgId());
			ri.postMsg();
		}

	}

	private class ProcessTask extends
			AsyncTask<List<Message>, Integer, Boolean> {
		

		Message message = null;

		@Override
		protected Boolean doInBackground(List<Message>... params) {

			if (params == null || params.length == 0)
				return false;

			List<Message> guidanceMessages = params[0];

			DaoSession session = EyuApplication.I.getDaoSession();
			// 点对点信息表
			MessageDao messageDao = session.getMessageDao();
			// The whole batch is written to the message table before the size check, so an empty
			// list still reaches this call.
			messageDao.insertOrReplaceInTx(guidanceMessages);

			// 1.去History里查询是否有相同 接收者ID 和相同会话类型的消息
			// 2.如果没有，插入
			// 3.如果有，判断两条消息的创建时间 新的 > 旧的 ，把id 赋值之后更新，反之不做处理
			
			int size = guidanceMessages.size();
			// An empty batch returns false, so no events or sound follow.
			if (size == 0) {
				return false;
			}
			// Every message in the list feeds the history row of its own conversation, so the
			// newest one ends up in each row whatever the list order. The history row is written
			// from a copy, so the message table entity keeps its own id.
			for (Message src : guidanceMessages) {
			Message history = src.clone();
			history.setId(null);

			HistoryDao historyDao = session.getHistoryDao();
			QueryBuilder<Message> qb = historyDao.queryBuilder();
			
			// A conversation's history row is the one matching the recipient id, one of the listed
			// chat types and the same group flag.
			qb.where(HistoryDao.Properties.ToId.eq(history.getToId()),
					HistoryDao.Properties.Type.in(0, 1, 2, 17, 18, 82, 254));
			qb.where(HistoryDao.Properties.IsGroup.eq(history.getIsGroup()));
			
			try {
				
				// unique() returns null when no row matches, which leads to an insert of the copy.
				Message zhxyMsg = qb.unique();
				Log.d("T9", "  outline zhxyMsg  = "+zhxyMsg);
				if (zhxyMsg == null) {
					
					historyDao.insertOrReplaceInTx(history);
					
				} else {
					// Example: a stored row at 500 and an incoming copy at 800 makes the copy take
					// the row's id and replace it; an incoming 300 leaves the row unchanged.
					long insertCreateTime = zhxyMsg.getCreateTime();
					if (insertCreateTime < history.getCreateTime()) {
						
						history.setId(zhxyMsg.getId());
						historyDao.updateInTx(history);
						
					}
				}
			} catch (Exception e) {
				// The try sits inside the loop, so a failure for one message is logged and the
				// rest are still processed.
				Log.d("T9", " outline e = "+e.getMessage());
			}
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Two events follow: one says the history table changed, the other that the message
			// table had rows inserted or replaced.
			if (result != null && result) {
				Bundle bundle = new Bundle();
				bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
				bundle.putString("operate", "update");
				bundle.putString("table", "history");
				de.greenrobot.event.EventBus.getDefault().post(bundle);
				
				
				
				Bundle msgBundle = new Bundle();
				msgBundle.putString("operate", "insertOrReplace");
				msgBundle.putString("table", "message");
				de.greenrobot.event.EventBus.getDefault().post(msgBundle);
				
				// The notification sound plays once per batch, not once per message.
				ToneManager toneManager = ToneManager.getInstance(context);
				toneManager.playNotification(message, true);
				
			}
		}
	}

}
