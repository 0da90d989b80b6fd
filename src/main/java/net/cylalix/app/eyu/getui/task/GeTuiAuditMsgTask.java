/*
 * Turns an audit-category push payload, an application message, into a received Message and stores
 * it. parseMsg copies the sender's ID and name, the organization name and logo URL, the "apply"
 * text as content and the "state" field. It then sets the notification-counter preference and runs
 * ProcessTask. ProcessTask stores the message and overwrites the single history row for its
 * category whatever its creation time. Finally it posts the history-refresh bundle on EventBus and
 * plays a notification tone for the message.
 */
package net.cylalix.app.eyu.getui.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.im.filter.NetMessageData;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.speech.ToneManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GeTuiAuditMsgTask implements GeTuiTask {

	/**
	 * Kept for ToneManager, which gets it to play the notification after the message is stored.
	 */
	private Context context;

	public GeTuiAuditMsgTask(Context context) {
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
	public void parseMsg(String content) {
		try {
			JSONObject obj = new JSONObject(content);
			int type = obj.optInt("category");// int类型消息分类
			String msgId = obj.optString("msgid");// 消息Id
			String senderUserId = obj.optString("sender");// 发送者用户ID
			String senderUserName = obj.optString("sendername");// 发送者用户姓名
			long createTime = obj.optLong("createtime");// 消息创建时间
			String senderOrgaId = obj.optString("senderorgaid");// 发送者机构ID
			String senderOrgaName = obj.optString("senderorganame");// 发送者机构名称
			String senderOrgaLogoUrl = obj.optString("senderorgalogourl");// 发送者机构logo
			String dataCommandType = obj.optString("msgtype");// 数据指令的类型
			String applyMsg = obj.optString("apply");// 申请消息
			// optInt yields 0 when "state" is missing, so such a message is saved with state 0.
			int state = obj.optInt("state");// 消息状态
			// notify num show
			EyuPreference.I().putBoolean("NOTI_NUM_ISSHOW", true);
			Message m = new Message();
			m.setMsgId(msgId);
			m.setFromId(senderUserId);
			m.setFromName(senderUserName);
			m.setType(type);
			m.setFromOrTo(Constant.MsgWay.RECEIVE);
			m.setContent(applyMsg);
			m.setCreateTime(createTime);
			m.setTopTime(createTime);
			m.setState(state);
			m.setReadTime(0L);
			m.setSubTypeName(senderOrgaName);
			m.setSubTypeImage(senderOrgaLogoUrl);
			new ProcessTask().execute(m);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Works as in the activity task: it returns the value under key, "" when that value is absent,
	 * and the content unchanged when it is empty or not JSON.
	 */
	private String getKeyValue(String content, String key) {
		if (!TextUtils.isEmpty(content)) {
			try {
				JSONObject json = new JSONObject(content);
				if (json != null) {
					content = json.optString(key);
					if (TextUtils.isEmpty(content)) {
						content = "";
					}
				}
			} catch (JSONException e) {
				Log.d("消息json异常");
			}
		}
		return content;
	}

	private class ProcessTask extends AsyncTask<Message, Integer, Boolean> {
		Message message = null;

		@Override
		protected Boolean doInBackground(Message... params) {
			if (params == null || params.length == 0) {
				return false;
			}
			message = params[0];
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao messageDao = daoSession.getMessageDao();
			messageDao.insertOrReplaceInTx(message);
			
			// Cloned so that taking the history row's ID leaves the stored message unchanged; the
			// tone is later played for that stored message.
			Message history = message.clone();
            HistoryDao historyDao = daoSession.getHistoryDao();
            QueryBuilder<Message> builder = historyDao.queryBuilder();
			int type = history.getType();
            builder.where(HistoryDao.Properties.Type.eq(type));
            try{
            	// If more than one history row shares this type, unique() throws. The catch then
            	// leaves history untouched, and the method still reports true.
            	Message zhxyMsg = builder.unique();
            	if(zhxyMsg == null){
            		historyDao.insertOrReplaceInTx(history);
            	} else {
                        history.setId(zhxyMsg.getId());
    	            	historyDao.updateInTx(history);
            	}
            } catch(Exception e) {
            	android.util.Log.d("T9", "  e  = "+e.getMessage());
            }
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result != null && result) {
					// 个推接收完消息，通知im更新数据库
					Bundle bundle = new Bundle();
					bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
					bundle.putString("operate", "update");
			    bundle.putString("table", "history");
		          EventBus.getDefault().post(bundle);
				// message was set in doInBackground, so the tone is for the stored message. It
				// stays null only when no message was passed, and that case returns false and
				// skips this block.
				ToneManager toneManager = ToneManager
						.getInstance(context);
				toneManager.playNotification(message, true);
			}
		}
	}

}
