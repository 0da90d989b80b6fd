package net.cylalix.app.eyu.im.task;

import android.content.Context;

import com.google.protobuf.InvalidProtocolBufferException;

import net.cylalix.app.eyu.im.filter.NetMessageData;
import net.cylalix.app.eyu.im.protobuf.Message.UserMsg;
import net.cylalix.app.eyu.im.protobuf.Message.UserMsgList;

/**
 * Chat messages delivered together (packet type 14): each is handled as a single chat message.
 */
public class UserMsgListTask implements Task {
	/**
	 * Kept only to build a UserMsgTask for each message in a list.
	 */
	private Context context;

	public UserMsgListTask(Context context) {
		this.context = context;
	}

	@Override
	public void postMsg() {
	}

	@Override
	public NetMessageData packageMsg() {
		// This task only parses incoming lists and builds no outgoing packet.
		return null;
	}

	@Override
	public synchronized void parseMsg(byte[] data) {
		// Each entry is re-encoded and given to a fresh UserMsgTask, so list messages take the
		// single-message path. A malformed list fails before the loop, so none of its messages are
		// handled.
		try {
			UserMsgList list = UserMsgList.parseFrom(data);
			for (UserMsg userMsg : list.getUserMsgList()) {
				new UserMsgTask(context).parseMsg(userMsg.toByteArray());
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}
}
