/*
 * Stands in for the WeChat SDK's (old com.tencent.mm.sdk package, not served)
 * modelmsg.WXWebpageObject: the link content of a shared message.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
