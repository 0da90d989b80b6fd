/*
 * Stands in for the Getui push SDK's com.igexin.sdk.PushManager (not served). A plain stand-in:
 * the push service cannot be reached, so initialising starts nothing (no client id is ever
 * delivered) and feedback receipts are not sent. deliverPayload hands a pass-through message to
 * the app's receiver as the service would: a broadcast of "com.igexin.sdk.action." + the package
 * name with action 10001, the payload and its task and message ids.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

public class PushManager {

	private static final PushManager INSTANCE = new PushManager();

	private PushManager() {
	}

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
	}

	public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
		return false;
	}

	public void deliverPayload(Context context, String taskId, String messageId, byte[] payload) {
		Intent intent = new Intent("com.igexin.sdk.action." + context.getPackageName());
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", 10001);
		intent.putExtra("taskid", taskId);
		intent.putExtra("messageid", messageId);
		intent.putExtra("payload", payload);
		context.sendBroadcast(intent);
	}
}
