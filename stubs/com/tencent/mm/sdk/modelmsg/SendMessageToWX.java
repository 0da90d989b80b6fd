/*
 * Stands in for the WeChat SDK's (old com.tencent.mm.sdk package, not served)
 * modelmsg.SendMessageToWX: a share request with its message and target (a chat or Moments).
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendMessageToWX {

	private SendMessageToWX() {
	}

	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		/**
		 * The WeChat SDK also has WXSceneFavorite, 2.
		 */
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}
}
