/*
 * Builds a LikeFriends protobuf request, where action 1 queries and action 2 uploads with a
 * required GPS setting. Parses the reply into a list that callers read through getLikeFriends.
 */
package net.cylalix.app.eyu.im.task;

import android.content.Context;

import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.im.filter.NetMessageData;
import net.cylalix.app.eyu.im.protobuf.Message;

public class LikeFriendsTask implements Task {
	
	/**
	 * Defaults to the query action.
	 */
	private int action = 1;
	private Context context;
	
	/**
	 * 和我相关的好友关系  
	 */
	private List<Message.LikeFriend> likeFriends;

	/**
	 * action为2时必须设置
	 */
	private Message.GpsSet gpsSet;

	public LikeFriendsTask(Context context) {
		this.context = context;
	}

	@Override
	public NetMessageData packageMsg() {
		
		// Replaces the list with a new empty one, so each request carries no like-friend entries
		// and any list from an earlier parse is dropped.
		likeFriends = new ArrayList<Message.LikeFriend>();
		
		Message.LikeFriends.Builder builder = Message.LikeFriends.newBuilder();
		builder.setAction(action);// 查询操作=1 上传操作=2
		if (action == 2) {
			if (gpsSet == null) {
				// Action 2 without setGpsSet fails here, before anything reaches
				// IMConnectorManager.
				throw new IllegalArgumentException();
			}
			builder.setGps(gpsSet);
		}
		
		builder.addAllLikefriend(likeFriends);
		
		byte[] LikeFriendsMsg = builder.build().toByteArray();
		return new NetMessageData(LikeFriendsMsg.length, Constant.PackageType.LIKEFRIENDS, LikeFriendsMsg);
	}

	@Override
	public void postMsg() {
		IMConnectorManager.getInstance().send(packageMsg());
	}

	@Override
	public synchronized void parseMsg(byte[] data) {
		try {
			Message.LikeFriends.Builder builder = Message.LikeFriends.newBuilder(Message.LikeFriends.parseFrom(data));
			// On a decode error the exception is printed and the previous list stays in place.
			likeFriends = builder.getLikefriendList();
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}

	}


	public List<Message.LikeFriend> getLikeFriends() {
		return likeFriends;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public int getAction() {
		return action;
	}

	public void setGpsSet(Message.GpsSet gpsSet) {
		this.gpsSet = gpsSet;
	}

	public Message.GpsSet getGpsSet() {
		return gpsSet;
	}

}
