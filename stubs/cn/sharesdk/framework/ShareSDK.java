/*
 * Stands in for ShareSDK's cn.sharesdk.framework.ShareSDK (not served): hands out one Platform per
 * known platform name (QQ, QZone, SinaWeibo); see Platform for how they answer.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import java.util.HashMap;
import java.util.Map;

public final class ShareSDK {

	private static final Map<String, Platform> PLATFORMS = new HashMap<String, Platform>();

	static {
		PLATFORMS.put(QQ.NAME, new QQ());
		PLATFORMS.put(QZone.NAME, new QZone());
		PLATFORMS.put(SinaWeibo.NAME, new SinaWeibo());
	}

	private ShareSDK() {
	}

	/**
	 * Empty here; ShareSDK initialises itself here.
	 */
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		return PLATFORMS.get(name);
	}
}
