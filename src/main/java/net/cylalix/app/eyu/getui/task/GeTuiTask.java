/*
 * Common contract that GetuiTaskFactory returns for each pushed message type.
 */
package net.cylalix.app.eyu.getui.task;

import net.cylalix.app.eyu.im.filter.NetMessageData;

public interface GeTuiTask {
	
	public void parseMsg(String data);
	
	public NetMessageData packageMsg();
	
	public void postMsg();
}
