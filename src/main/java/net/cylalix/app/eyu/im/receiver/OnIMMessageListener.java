package net.cylalix.app.eyu.im.receiver;

import android.net.NetworkInfo;

import net.cylalix.app.eyu.im.filter.NetMessageData;

/**
 * 
 * the onIMMessageListener class. this class is used to listen message from callbacks
 * when the message that you need to send is sent or received. implement
 * the interface to handle these events.
 * 
 */
public interface OnIMMessageListener {
	
	/**
	 * Callback set for one IM connection: message traffic, send results, connection state, network
	 * changes and uncaught errors.
	 */
	void onMessageReceived(NetMessageData msg);
	
	void onConnectionSucceed();

	void onConnectionFailed(Exception e);

	void onSentFailed(Exception e, NetMessageData msg);

	void onSentSucceed(NetMessageData msg);

	void onNetworkChanged(NetworkInfo info);

	void onConnectionClosed();

	void onConnectionOpened();
	
	void onUncaughtException(Throwable ex);
}
