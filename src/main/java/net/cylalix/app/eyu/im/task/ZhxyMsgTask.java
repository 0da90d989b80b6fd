/*
 * Sends and receives one kind of instant message, carried as an OpenMsg protobuf under the ZHXYMSG
 * package type. For sending, the three-argument constructor supplies the Message and cmsgId, and
 * postMsg builds the packet with packageMsg and hands it to IMConnectorManager. For receiving,
 * parseMsg decodes the bytes, keeps only type 82, maps the fields into a new Message and starts
 * ProcessTask. ProcessTask acknowledges the message through ResponseTask, saves it to the message
 * table and creates or updates its conversation row in the history table. It then posts two
 * EventBus bundles and plays a notification tone.
 */
package net.cylalix.app.eyu.im.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.im.filter.NetMessageData;
import net.cylalix.app.eyu.im.protobuf.Message.OpenMsg;
import net.cylalix.app.eyu.speech.ToneManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhxyMsgTask implements Task {

	private Context context;
	/**
	 * Client-side id that packageMsg copies unchanged onto the outgoing packet; it stays 0 when
	 * the one-argument constructor is used.
	 */
	private long cmsgId;
	/**
	 * Outgoing message read by packageMsg; the one-argument constructor leaves it null, so that
	 * constructor suits parseMsg only.
	 */
	private Message message;

	public ZhxyMsgTask(Context context) {
		this.context = context;
	}

	public ZhxyMsgTask(Context context, Message message, long cmsgId) {
		this.context = context;
		this.message = message;
		this.cmsgId = cmsgId;
	}

	@Override
	public void postMsg() {
		IMConnectorManager.getInstance().send(packageMsg());
	}

	@Override
	public NetMessageData packageMsg() {
		OpenMsg.Builder builder = OpenMsg.newBuilder();
		builder.setMsgid(message.getMsgId());
		builder.setSender(message.getFromId());
		builder.setSendername(message.getFromName());
		int isGroup = message.getIsGroup();
		String toId = message.getToId();
		// Only one recipient field is set: togroup when isGroup is 1, touser for any other value.
		if (1 == isGroup) {
			builder.setTogroup(toId);
		} else {
			builder.setTouser(toId);
		}
		builder.setSendtime(message.getCreateTime());
		builder.setContent(message.getContent());
		builder.setType(message.getType());
		// 添加项目id
		String platformCode = EyuPreference.I().getString(
				EyuPreference.I().getAccount() + "_platformCode", "");
		// The platform code is read per account from preferences, under the account name plus
		// "_platformCode", and defaults to an empty string.
		builder.setPlatformcode(platformCode);
		Log.d("T9", " content = " + message.getContent()
				+ " message.getFromName() = " + message.getFromName()
				+ " message.getToName() = " + message.getToId());
		OpenMsg openMsg = builder.build();
		byte[] out = openMsg.toByteArray();
		// The declared length is the byte count of the serialized OpenMsg, and the packet is
		// tagged with the ZHXYMSG package type.
		NetMessageData messageData = new NetMessageData(out.length,
				(byte) Constant.PackageType.ZHXYMSG, out);
		messageData.setCmsgId(cmsgId);
		return messageData;
	}

	@Override
	public void parseMsg(byte[] out) {
		try {
			// Malformed bytes make parseFrom throw InvalidProtocolBufferException; the catch below
			// only prints it, so the packet is dropped.
			OpenMsg.Builder builder = OpenMsg.newBuilder(OpenMsg.parseFrom(out));
			int type = builder.getType();
			// Only type 82 is handled; packets of any other type are decoded and then ignored,
			// with no storage or acknowledgement.
			if (type == 82) {
				// The flag is set before any field is read, so every type 82 packet turns it on.
				EyuPreference.I().putBoolean("NOTI_NUM_ISSHOW", true);
				String msgId = builder.getMsgid();
				String sender = builder.getSender();
				String senderName = builder.getSendername();
				String toUser = builder.getTogroup();
				int isGroup = 1;
				// A non-empty togroup marks a group message; otherwise touser becomes the target
				// and isGroup becomes 0.
				if (TextUtils.isEmpty(toUser)) {
					toUser = builder.getTouser();
					isGroup = 0;
				}
				String content = builder.getContent();
				Log.d("T9", " parseMsg content = " + builder.getContent() + " sender = " + sender);
				// toName comes from the content's JSON. Content {"toName":"A"} gives A, JSON
				// without that key gives an empty string, and non-JSON content such as hello is
				// returned whole as the name.
				String toName = getKeyValue(content, "toName");
				long createTime = builder.getSendtime();
				String senderOrgaId = builder.getSenderorgaid();
				String senderorganame = builder.getSenderorganame();
				Message msg = new Message();
				msg.setMsgId(msgId);
				// The sender fields are swapped on purpose here for direct messages: the stored
				// fromId is the recipient target and toId is the actual sender. For group messages
				// toId is the group, so the history lookup below, keyed on toId, keeps one row per group.
				msg.setFromId(1 == isGroup ? sender : toUser);
				msg.setFromName(1 == isGroup ? senderName : toName);
				msg.setToId(1 == isGroup ? toUser : sender);
				msg.setToName(1 == isGroup ? toName : senderName);
				msg.setType(type);
				msg.setFromOrTo(Constant.MsgWay.RECEIVE);
				msg.setContent(content);
				msg.setCreateTime(createTime);
				// topTime starts out equal to the send time.
				msg.setTopTime(createTime);
				msg.setIsGroup(isGroup);
				msg.setState(1);
				Log.d("T9", " parseMsg sender = " + sender + " parseMsg senderName = " + senderName 
						+ " toUser = " + toUser + " isGroup = " + isGroup + " toName = " + toName);
				msg.setReadTime(0L);
				if (type == 80
						|| type == 81) {
					if (TextUtils.isEmpty(senderOrgaId)) {
						msg.setSubType("default");
					} else {
						msg.setSubType(senderOrgaId);// 学校类型的也要区分学校ID
					}
				}
				msg.setSubTypeName(senderorganame);
				// Acknowledgement, storage and notification all happen in ProcessTask, so parseMsg
				// can return before the message is saved.
				new ProcessTask().execute(msg);
			}
		} catch (InvalidProtocolBufferException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Returns the non-empty value of key k from the JSON text p, or an empty string when the key
	 * is missing or empty. An empty or null p, or text that fails to parse, is returned unchanged.
	 */
	private String getKeyValue(String p, String k) {
		if (!TextUtils.isEmpty(p)) {
			try {
				JSONObject jO = new JSONObject(p);
				if (jO != null) {
					String v = jO.optString(k);
					if (!TextUtils.isEmpty(v)) {
						return v;
					} else {
						return "";
					}
				}
			} catch (JSONException e) {
				net.cylalix.app.eyu.log.Log.d("消息json异常");
			}
		}
		return p;
	}

	/**
	 * 回复服务器
	 * 
	 * @param msg
	 */
	private void responseMsg(Message msg) {
		// Acknowledges one received message with code 1 and action 80 and echoes its type and
		// msgId; a null msg sends nothing.
		if (msg != null) {
			ResponseTask task = new ResponseTask(context);
			task.setCode(1);
			task.setType(msg.getType());
			task.setContent("zhxy msg recive success!");
			task.setAction(80);
			task.setMsgId(msg.getMsgId());
			task.postMsg();
		}
	}

	/**
	 * doInBackground saves a received message and its conversation row, and onPostExecute then
	 * posts refresh events and a tone. The msg field carries the message between the two steps.
	 */
	private class ProcessTask extends AsyncTask<Message, Integer, Boolean> {

		Message msg = null;

		@Override
		protected Boolean doInBackground(Message... params) {
			if (params != null && params.length != 0) {
				// Only the first argument is used; a call with no arguments returns false, which
				// skips every notification.
				msg = params[0];
				// 回复服务器
				responseMsg(msg);
				// 保存聊天消息
				DaoSession session = EyuApplication.I.getDaoSession();
				MessageDao msgDao = session.getMessageDao();
				// The acknowledgement above goes out before this write, so it is sent even if
				// storing fails. insertOrReplace overwrites any row that has the same key.
				msgDao.insertOrReplaceInTx(msg);
				// 保存会话
				Message copyMsg = msg.clone();
				copyMsg.setId(null);
				HistoryDao histDao = session.getHistoryDao();
				QueryBuilder<Message> qBuild = histDao.queryBuilder();

				int type = copyMsg.getType();
				String subType = copyMsg.getSubType();
				if (type == 80) {
					qBuild.where(qBuild.and(HistoryDao.Properties.Type.eq(type),
							HistoryDao.Properties.SubType.eq(subType)));
				} else if (type == 82) {
					// For type 82, the existing conversation is the row with the same toId and
					// isGroup whose type is in the listed set, so those types share one
					// conversation per peer or group.
					qBuild.where(
							HistoryDao.Properties.ToId.eq(copyMsg.getToId()),
							HistoryDao.Properties.Type.in(0,
									1, 2, 17, 18,
									82, 254), HistoryDao.Properties.IsGroup.eq(copyMsg.getIsGroup()));
				} else if (type == 84) {
					copyMsg.setSubType(String.valueOf(type));
					type = 16;
					copyMsg.setType(type);
					qBuild.where(HistoryDao.Properties.Type.eq(type));
				}
				try {
					// unique() throws when more than one row matches; the catch then only logs and
					// skips the history write, but the task still returns true.
					Message history = qBuild.unique();
					// With no row yet, a new conversation is inserted; otherwise the existing row
					// is overwritten in place with the latest message under its own id.
					if (history == null) {
						histDao.insertOrReplaceInTx(copyMsg);
					} else {
						copyMsg.setId(history.getId());
						histDao.updateInTx(copyMsg);
					}
				} catch (Exception e) {
					Log.d("T9", "  e  = " + e.getMessage());
				}
				return true;
			}
			return false;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs only after doInBackground returned true; a false or null result sends no events
			// and plays no tone.
			if (result != null && result) {
				// 更新会话
				Bundle hisBundle = new Bundle();
				// Only the history event carries the broadcast name; the message event has just
				// the operate and table keys.
				hisBundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
				hisBundle.putString("operate", "update");
				hisBundle.putString("table", "history");
				EventBus.getDefault().post(hisBundle);
				// 更新聊天界面
				Bundle msgBundle = new Bundle();
				msgBundle.putString("operate", "insertOrReplace");
				msgBundle.putString("table", "message");
				EventBus.getDefault().post(msgBundle);
				// 播放提示音
				ToneManager toneManager = ToneManager.getInstance(context);
				// Plays the tone for the msg that doInBackground stored in the field.
				toneManager.playNotification(msg, true);
			}

		}

	}
}
