/*
 * Plain data holder with public mutable fields for class, lesson, page and user identifiers, plus
 * a list of AudioBean answers, with no validation.
 */
package com.zbar.lib.work;

import java.util.ArrayList;

public class UploadAudioWorkBean {
	public String classId;
	public String className;
	public String lessonId;
	public String pageId;
	public String platformCode;
	public String queId;
	public String userId;
	public String userName;
	public ArrayList<AudioBean> answerValueList;
}
