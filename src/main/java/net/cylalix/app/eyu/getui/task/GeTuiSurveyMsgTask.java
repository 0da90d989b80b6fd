/*
 * Turns a pushed survey payload into a stored message and refreshes the history list. parseMsg
 * reads the outer JSON and its nested "survey" object, then builds a smaller JSON content object
 * from the survey fields. It wraps that object in a received Message and passes it to ProcessTask,
 * which runs the database work in the background. ProcessTask inserts the message unless one with
 * the same type and id already exists, and keeps one history row per type. When it finishes, it
 * posts an EventBus Bundle asking listeners to update the history table and plays a notification
 * tone.
 */
package net.cylalix.app.eyu.getui.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.im.filter.NetMessageData;
import net.cylalix.app.eyu.speech.ToneManager;

import org.json.JSONObject;

public class GeTuiSurveyMsgTask implements GeTuiTask {

	private Context context;
	
	public GeTuiSurveyMsgTask(Context context) {
		this.context = context;
	}
	
	@Override
	public void parseMsg(String data) {
		Log.d("WLY GeTuiSurveyMsgTask", "data:"+data);
		try {
			JSONObject jsonObject = new JSONObject(data);
			int type = jsonObject.optInt("category");
			String msgId = jsonObject.optString("msgid");
			String senderName = jsonObject.optString("sendername");
			String sender = jsonObject.optString("sender");
			String senderOrgId = jsonObject.optString("senderorgaid"); // 学校id
			long createTime = jsonObject.optLong("createtime");
			long deadline = jsonObject.optLong("deadline");
			String senderOrgName = jsonObject.optString("senderorganame");
			String msgType = jsonObject.optString("msgtype");
			String survey = jsonObject.optString("survey");
			// If "survey" is absent, optString gives an empty string, and new JSONObject then
			// throws JSONException; the catch at the end swallows it, so nothing is stored.
			JSONObject surveyObj = new JSONObject(survey);
			long startTime = surveyObj.optLong("startTime");
			long endTime = surveyObj.optLong("endTime");
			String content = surveyObj.optString("content");//调查主题
			int sid = surveyObj.optInt("sid");
			String title = surveyObj.optString("title");
			String url = surveyObj.optString("appMessageUrl");
			String publisher = surveyObj.optString("publisher");
		    JSONObject contentObject = new JSONObject();
		    contentObject.put("name", title);
		    contentObject.put("createusername", publisher);
		    // Survey and create times are divided by 1000 before they go into the content object,
		    // so 1700000000123 becomes 1700000000.
		    contentObject.put("starttime", startTime/1000L);
		    contentObject.put("endtime", endTime/1000L);
		    contentObject.put("viewurl", url);
		    contentObject.put("id", sid);
		    contentObject.put("addtime", createTime/1000L);
		    contentObject.put("theme",content);
		    contentObject.put("schoolName", senderOrgName);
		    contentObject.put("status",1);
			
			
			Message msg = new Message();
			// The id comes from sid alone, so sid 42 gives "survey42", and a re-pushed survey maps
			// to the same id and is not inserted twice.
			msg.setMsgId("survey"+sid);
			msg.setFromId(sender);
			msg.setType(type);
			msg.setFromOrTo(Constant.MsgWay.RECEIVE);
			msg.setContent(contentObject.toString());
			msg.setCreateTime(createTime);
			msg.setTopTime(createTime);
			msg.setState(1);
			msg.setReadTime(0);
			msg.setSubTypeName(senderOrgName);
			// optInt returns 0 when "sid" is missing or not a number, and such pushes are dropped
			// without a database write or tone.
			if(sid!=0){
				new ProcessTask().execute(msg);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public NetMessageData packageMsg() {
		return null;
	}

	@Override
	public void postMsg() {

	}

	/**
	 * Inner class, so onPostExecute can use the outer context; the message field carries the
	 * parameter from the background step to onPostExecute.
	 */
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
			QueryBuilder<Message> message_qb = messageDao.queryBuilder();
			message_qb.where(MessageDao.Properties.Type.eq(message.getType()),MessageDao.Properties.MsgId.eq(message.getMsgId()));
			
			// Counts rows with the same type and msgId, and inserts only when the count is zero.
			long messageCount = message_qb.buildCount().count();
			if (messageCount==0) {
				messageDao.insertOrReplaceInTx(message);
			}
			
			// The history row gets its own copy, so the setId calls below leave the message that
			// is handed to ToneManager unchanged.
			Message messageCopy = message.clone();
			HistoryDao historyDao = daoSession.getHistoryDao();
			QueryBuilder<Message> history_qb = historyDao.queryBuilder();

			int type = messageCopy.getType();

			// History is queried by type alone; if more than one row matches, unique() throws, the
			// catch logs it, the history stays as it was, and true is still returned.
			history_qb.where(HistoryDao.Properties.Type.eq(type));
			
			try {
				Message message = history_qb.unique();
				if (message == null) {
					historyDao.insertOrReplaceInTx(messageCopy);
				} else {
					// An existing row is overwritten, keeping its id, when its content is empty or
					// it is older; a row with an equal or newer createTime is kept.
					if (TextUtils.isEmpty(message.getContent())) {
						messageCopy.setId(message.getId());
						historyDao.updateInTx(messageCopy);
					} else if (message.getCreateTime() < messageCopy.getCreateTime()) {
						messageCopy.setId(message.getId());
						historyDao.updateInTx(messageCopy);
					}
				}
			} catch (Exception e) {
				Log.d("T9", "  e  = " + e.getMessage());
			}
	
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result !=null && result) {
				Bundle bundle = new Bundle();
				bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
				bundle.putString("operate", "update");
				bundle.putString("table", "history");
				EventBus.getDefault().post(bundle);
				ToneManager toneManager = ToneManager.getInstance(context);
				toneManager.playNotification(message, true);
			}
		}
	}
}
