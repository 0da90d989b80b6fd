/*
 * Turns an activity-category push payload into a received Message and stores it. parseMsg reads
 * the message ID, creation time, sender organization name and content from the JSON, sets the
 * notification-counter preference and hands the message to ProcessTask. ProcessTask writes it to
 * the message table and keeps one history row per category, which only a newer message replaces.
 * It then posts a bundle on EventBus asking listeners to refresh the history table.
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

import org.json.JSONException;
import org.json.JSONObject;

public class GeTuiActivityMsgTask implements GeTuiTask {

	private Context context;

	public GeTuiActivityMsgTask(Context context) {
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
	public void parseMsg(String data) {
		try {
			JSONObject obj = new JSONObject(data);
			int type = obj.optInt("category");// int类型消息分类
			String msgId = obj.optString("msgid");// 消息Id
			long createTime = obj.optLong("createtime");// 消息创建时间
			String senderOrgaId = obj.optString("senderorgaid");// 发送者机构ID
			String senderOrgaName = obj.optString("senderorganame");// 发送者机构名称
			String msgType = obj.optString("msgtype");// 数据指令的类型
			String ams = obj.optString("ams");// 消息内容
			// notify num show
			EyuPreference.I().putBoolean("NOTI_NUM_ISSHOW", true);
			Message m = new Message();
			m.setMsgId(msgId);
			m.setType(type);
			m.setFromOrTo(Constant.MsgWay.RECEIVE);
			m.setContent(ams);
			m.setCreateTime(createTime);
			m.setTopTime(createTime);
			m.setReadTime(0L);
			m.setSubTypeName(senderOrgaName);
			new ProcessTask().execute(m);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the value under key, or "" when that value is missing or empty. Null or empty
	 * content is returned unchanged, and content that is not valid JSON is logged and returned as
	 * is.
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
			// Insert-or-replace overwrites a row that has the same key instead of failing.
			messageDao.insertOrReplaceInTx(message);
			
			// The history row is a clone, so setting the existing history ID on it below leaves
			// the stored message untouched.
			Message history = message.clone();
            HistoryDao historyDao = daoSession.getHistoryDao();
            QueryBuilder<Message> builder = historyDao.queryBuilder();
			int type = history.getType();
            builder.where(HistoryDao.Properties.Type.eq(type));
            try{
            	// unique() expects at most one history row per type. More than one match throws,
            	// and the catch leaves history unchanged.
            	Message zhxyMsg = builder.unique();
            	if(zhxyMsg == null){
            		historyDao.insertOrReplaceInTx(history);
            	} else if(zhxyMsg.getCreateTime() < history.getCreateTime()){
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
			// Runs only when doInBackground returned true, meaning a message was passed in; errors
			// in the history step still return true.
			if (result != null && result) {
					// 个推接收完消息，通知im更新数据库
					Bundle bundle = new Bundle();
					bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
					bundle.putString("operate", "update");
			    bundle.putString("table", "history");
		          EventBus.getDefault().post(bundle);
			}
		}
	}

}
