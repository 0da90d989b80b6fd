/*
 * Callback that receives progress as a total and current count, plus a mustNotify flag.
 */
package net.cylalix.app.eyu.http.entityhandler;

public interface EntityCallBack {
	
	public void callBack(long total, long current, boolean mustNotify);
	
}
