/*
 * Maps a push type code to a new handler: 80 and 84 to GeTuiZhxyMsgTask, 85, 89 and 90 to their
 * own tasks; any other code returns null, which callers must check.
 */
package net.cylalix.app.eyu.getui.task;

import android.content.Context;

public class GetuiTaskFactory {

	public synchronized static GeTuiTask parseFrom(Context context, int msgType) {
		GeTuiTask geTuiTask = null;
		
		switch (msgType) {
			case 80:
			case 84:
				geTuiTask = new GeTuiZhxyMsgTask(context);
				break;
			case 85:
				geTuiTask = new GeTuiAuditMsgTask(context);
				break;
			case 89:
				geTuiTask = new GeTuiActivityMsgTask(context);
				break;
			case 90:
				geTuiTask = new GeTuiSurveyMsgTask(context);
				break;
		}
		
		return geTuiTask;
	}
}
