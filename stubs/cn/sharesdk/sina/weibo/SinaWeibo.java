/*
 * Stands in for ShareSDK's Sina Weibo platform (not served), with its share parameters; it answers
 * as Platform does.
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";

	public static class ShareParams extends Platform.ShareParams {
	}

	public SinaWeibo() {
		super(NAME);
	}
}
