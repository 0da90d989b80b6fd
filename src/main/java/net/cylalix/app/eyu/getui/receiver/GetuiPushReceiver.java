/*
 * Handles broadcasts from the push SDK by switching on the integer "action" extra. A payload
 * message is acknowledged to the SDK, decoded as JSON and handed to the GeTuiTask picked by its
 * "category" field, and that task stores it. A client ID is uploaded through GeTuiSettingManager.
 * Online state and tag-setting results are only logged.
 */
package net.cylalix.app.eyu.getui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.igexin.sdk.PushManager;

import net.cylalix.app.eyu.getui.task.GeTuiTask;
import net.cylalix.app.eyu.getui.task.GetuiTaskFactory;
import net.cylalix.app.eyu.manager.GeTuiSettingManager;

import org.json.JSONObject;

/**
 * GeTui Push
 */
public class GetuiPushReceiver extends BroadcastReceiver {
	
	public static StringBuilder payloadData = new StringBuilder();

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d("T9", "onReceive() action=" + bundle.getInt("action"));
		switch (bundle.getInt("action")) {

		case 10001:
			// 获取透传（payload）数据
			byte[] payload = bundle.getByteArray("payload");
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");

			// The receipt goes out before the payload is read, so it is sent even when the payload
			// is missing or fails to parse.
			boolean result = PushManager.getInstance().sendFeedbackMessage(
					context, taskid, messageid, 90001);
			System.out.println("第三方回执接口调用"
					+ (result ? "成功" : "失败"));
			
			if (payload != null) {
				// Decodes the bytes with the platform default charset.
				String data = new String(payload);
				Log.d("T9", "getui receiver payload : " + data);
				try {
					JSONObject obj=new JSONObject(data);
					// optInt gives 0 when "category" is missing or not a number. A null task from
					// the factory means the category has no handler, so the message is dropped.
					int category=obj.optInt("category");
					Log.d("T9", "msg type : " + category);
					GeTuiTask task=GetuiTaskFactory.parseFrom(context,category);
					if (task != null) {
						task.parseMsg(data);
					}					
				} catch (Exception e) {
				}
			}

			break;

		case 10002:
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			Log.d("T9", "getui clientid= " + cid);
			// 上传个推cid
			GeTuiSettingManager m = new GeTuiSettingManager();
			m.settingCid(cid, "");
			
			break;

		case 10007:
			boolean online = bundle.getBoolean("onlineState");
			Log.d("T9", "getui online = " + online);
			break;

		case 10009:
			String sn = bundle.getString("sn");
			String code = bundle.getString("code");
			String text = "设置标签失败, 未知异常";
			// Maps the result code to a log text; a code not listed keeps the default
			// unknown-error text.
			switch (Integer.valueOf(code)) {
			case 0:
				text = "设置标签成功";
				break;

			case 20001:
				text = "设置标签失败, tag数量过大, 最大不能超过200个";
				break;

			case 20002:
				text = "设置标签失败, 频率过快, 两次间隔应大于1s";
				break;

			case 20003:
				text = "设置标签失败, 标签重复";
				break;

			case 20004:
				text = "设置标签失败, 服务未初始化成功";
				break;

			case 20005:
				text = "设置标签失败, 未知异常";
				break;

			case 20006:
				text = "设置标签失败, tag 为空";
				break;

			case 20008:
				text = "还未登录成功";
				break;

			case 20009:
				text = "该应用已经在黑名单中,请联系售后支持!";
				break;

			case 20010:
				text = "已存 tag 超过限制";
				break;

			default:
				break;
			}

			Log.d("T9", "getui result sn = " + sn + ", code = " + code + " text = " + text);
			break;
		default:
			break;
		}
	}
}
