/*
 * Encodes the push-notification setting (enabled flag, user ID and platform) as a PushSetup
 * protobuf and sends it through IMConnectorManager. setUserID and setEnableFlag must be called
 * before postMsg for their values to be sent. parseMsg does nothing.
 */
package net.cylalix.app.eyu.im.task;

import android.content.Context;

import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.im.filter.NetMessageData;
import net.cylalix.app.eyu.im.protobuf.Message;

/**
 * @filename PushSetupTask.java<br/>
 *           消息推送配置<br/>
 */
public class PushSetupTask implements Task {
	private Context context;
	private String userID;
	/**
	 * packageMsg sends this as the string "1".
	 */
	private final int PLATFORM = 1;
	/**
	 * Defaults to true, so a task built without setEnableFlag asks for push to be enabled.
	 */
	private boolean enableFlag = true;

	public PushSetupTask(Context context) {
		this.context = context;
	}

	@Override
	public NetMessageData packageMsg() {
		Message.PushSetup.Builder builder = Message.PushSetup.newBuilder();
		builder.setEnabled(enableFlag);
		// userID must be set first, because generated protobuf setters throw NullPointerException
		// on null.
		builder.setUserID(userID);
		builder.setPlatform(PLATFORM + "");
		byte[] pushSetupMsg = builder.build().toByteArray();
		return new NetMessageData(pushSetupMsg.length,
				Constant.PackageType.PUSHSETUP, pushSetupMsg);
	}

	@Override
	public synchronized void parseMsg(byte[] data) {
	}

	@Override
	public void postMsg() {
		IMConnectorManager.getInstance().send(packageMsg());
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public boolean isEnableFlag() {
		return enableFlag;
	}

	public void setEnableFlag(boolean enableFlag) {
		this.enableFlag = enableFlag;
	}

}
