/*
 * Stands in for the WeChat SDK's (old com.tencent.mm.sdk package, not served) modelbase.BaseReq:
 * a request sent to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;
}
