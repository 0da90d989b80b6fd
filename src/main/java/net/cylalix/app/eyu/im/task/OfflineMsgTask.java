/*
 * Builds and sends an offline-message request: packageMsg encodes an OfflineMsg protobuf carrying
 * the action and the stored platform code, and postMsg hands that frame to the IMConnectorManager
 * singleton. Incoming data is ignored.
 */
package net.cylalix.app.eyu.im.task;

import android.content.Context;

import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.im.filter.NetMessageData;
import net.cylalix.app.eyu.im.protobuf.Message;

/**
 * @filename OfflineMsgTask.java<br/>
 *           离线消息请求<br/>
 */
public class OfflineMsgTask implements Task {

	private Context context;
	/**
	 * Stays 0 when the single-argument constructor is used.
	 */
	private int action;

	public OfflineMsgTask(Context context) {
		this.context = context;
	}

	public OfflineMsgTask(Context context, int action) {
		this(context);
		this.action = action;
	}

	@Override
	public void postMsg() {
		IMConnectorManager.getInstance().send(packageMsg());
	}

	@Override
	public NetMessageData packageMsg() {
		Message.OfflineMsg.Builder builder = Message.OfflineMsg.newBuilder();
		builder.setAction(action);
		// Reads the preference keyed by the current account plus "_platformCode", and falls back
		// to an empty string when it is absent.
		builder.setPlatformcode(EyuPreference.I().getString(EyuPreference.I().getAccount() + "_platformCode", ""));
		byte[] offlineMsg = builder.build().toByteArray();
		return new NetMessageData(offlineMsg.length,
				Constant.PackageType.OFFLINE, offlineMsg);
	}

	@Override
	public void parseMsg(byte[] data) {
	}

}
