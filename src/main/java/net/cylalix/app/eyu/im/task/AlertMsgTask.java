/*
 * Handles an incoming unread-alert packet and its reply. parseMsg decodes the protobuf AlertMsg,
 * adds its count to a per-person total in EyuPreference, and posts a Bundle on EventBus. It then
 * hands a database Message to a background task that sends a ResponseTask acknowledgement and
 * stores the message. type and msgId are fields shared by parseMsg, packageMsg and responseMsg, so
 * packageMsg and postMsg carry only values set by an earlier parseMsg.
 */
package net.cylalix.app.eyu.im.task;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;

import de.greenrobot.event.EventBus;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.im.filter.NetMessageData;
import net.cylalix.app.eyu.im.protobuf.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 提醒消息,提醒未读消息的个数
 * 
 */
public class AlertMsgTask implements Task{

	private int type;
	private String msgId;
	/**
	 * Keys are built once at construction from the person id current at that time; for example,
	 * person id 42 gives alertMsg42.
	 */
	private final String ALERTMSG = "alertMsg" + EyuPreference.I().getPersonId();
	private final String ALERTFROMMSG = "alertFromIdMsg" + EyuPreference.I().getPersonId();
	private Context context;
	
	public AlertMsgTask(Context context){
		this.context = context;
	}
	
	@Override
	public void postMsg() {
		IMConnectorManager.getInstance().send(packageMsg());
	}

	@Override
	public NetMessageData packageMsg() {
		Message.Response.Builder builder = Message.Response.newBuilder();
		builder.setType(type);
		builder.setAction(99);
		builder.setCode(0);
		builder.setMsg("");
		builder.setCmid(0);
		builder.setMsgid(msgId);
		byte[] alertMsg = builder.build().toByteArray();
		return new NetMessageData(alertMsg.length, Constant.PackageType.RESPONSE, alertMsg);
	}
	
	@Override
	public void parseMsg(byte[] data) {
		if(data!=null){
			try {
				Message.AlertMsg.Builder builder = Message.AlertMsg.newBuilder(Message.AlertMsg.parseFrom(data));
				int count = builder.getMsgCount();
				type = builder.getType();
				msgId = builder.getMsgId();
				int orgCount = EyuPreference.I().getInt(ALERTMSG, 0);
				// The count accumulates: with 3 already stored and an incoming count of 2, the
				// code saves 5 and also posts 5 as unmberUnread.
				EyuPreference.I().putInt(ALERTMSG, count + orgCount);
				// Only the sender of the latest alert is kept.
				EyuPreference.I().putString(ALERTFROMMSG, builder.getFromId());
				
				String fromId = builder.getFromId();
				String toId = builder.getToId();
				int platform = builder.getPlatform();
				String bizId = builder.getBizId();
				String msgContent = builder.getMsgContent();
				Log.e("dev", "fromId=" + fromId + ", toId=" + toId + ", platform=" + platform + ", bizId=" + bizId + ", type=" + type + ", msgId=" + msgId + ", count=" + count + ", msgContent=" + msgContent);
				{
					// msgContent must be a JSON object. Otherwise a JSONException skips the event,
					// the database save and the reply, though the preference total above has
					// already been updated.
					JSONObject json = new JSONObject(msgContent);
					// optLong yields 0 when createTime is absent.
					long createTime = json.optLong("createTime");
					json.optString("content");
					String fromRealname = json.optString("fromRealname");
					json.optString("groupupId");
					json.optString("groupupContent");
					json.optString("groupupPicurl");
					json.optString("type");
					Bundle mbundle = new Bundle();
					mbundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.discovery");
					mbundle.putInt("unmberUnread", count + orgCount);
					mbundle.putInt("type", type);
					mbundle.putBoolean("visible",true);
					EventBus.getDefault().post(mbundle);
					
					net.cylalix.app.eyu.db.Message mMessage = new net.cylalix.app.eyu.db.Message();
					mMessage.setMsgId(msgId);
					mMessage.setFromId(fromId);
					mMessage.setFromName(fromRealname);
					mMessage.setToId(toId);
					mMessage.setType(99);
					mMessage.setFromOrTo(Constant.MsgWay.RECEIVE);
					mMessage.setContent(msgContent);
					mMessage.setCreateTime(createTime);
					mMessage.setTopTime(createTime);
					mMessage.setState(1);
					mMessage.setReadTime(0L);//这时候没读，所以存0
					new ProcessTask().execute(new net.cylalix.app.eyu.db.Message[]{mMessage});
				}
				
				// Type 2 alerts therefore get two replies: the ResponseTask one with code 1 from
				// the background task and this one with code 0.
				if (type == 2) {//类型为2时需要回复
					AlertMsgTask.this.postMsg();
				}
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}	
	}

	private class ProcessTask extends AsyncTask<net.cylalix.app.eyu.db.Message, Integer, Boolean>{
		net.cylalix.app.eyu.db.Message message = null;
		@Override
		protected Boolean doInBackground(net.cylalix.app.eyu.db.Message... params) {
			boolean success = false;
			if(params!=null&&params.length!=0){
				message = params[0];
				responseMsg(message);
				DaoSession daoSession = EyuApplication.I.getDaoSession();
				MessageDao msgDao = daoSession.getMessageDao();
				msgDao.insertOrReplaceInTx(new net.cylalix.app.eyu.db.Message[]{message});
				success = true;
			}
			return success;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(result!=null&&result){
			}
		}
	}
	
	private void responseMsg(net.cylalix.app.eyu.db.Message message) {
		if (message != null) {
			Log.e("dev", "type = " + type);
			ResponseTask resp = new ResponseTask(context);
			resp.setCode(1);
			resp.setType(type);
			resp.setContent("archives msg recive success!");
			resp.setAction(99);
			resp.setMsgId(message.getMsgId());
			resp.postMsg();
		}
	}
}
