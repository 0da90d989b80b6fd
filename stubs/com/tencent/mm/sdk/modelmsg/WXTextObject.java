/*
 * Stands in for the WeChat SDK's (old com.tencent.mm.sdk package, not served)
 * modelmsg.WXTextObject: the text content of a shared message.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {

	public String text;
}
