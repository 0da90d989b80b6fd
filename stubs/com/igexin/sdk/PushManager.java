/*
 * Stands in for the Getui push SDK's com.igexin.sdk.PushManager (not served). A plain stand-in:
 * the push service cannot be reached, so initialising starts nothing (no client id is ever
 * delivered) and feedback receipts are not sent.
 */
package com.igexin.sdk;

import android.content.Context;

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
}
