/*
 * Publishes class notices and work notices to one notice action and reads the reply back as an
 * AppResponse. Each publish method fills a notice object with the caller's fields plus the
 * publisher id and name from EyuPreference. It wraps that object under a single "params" key,
 * serializes the wrapper with Gson, and passes the JSON to startPublish with fixed arguments. The
 * two paths differ only in the notice class, the subject fields that work notices carry, and the
 * type value: "1" for a class notice, "2" for a work notice.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.entity.AppAttach;
import net.cylalix.app.eyu.entity.AppResponse;
import net.cylalix.app.eyu.entity.AppSende;
import net.cylalix.app.eyu.utils.HttpActions;

public class AppCreateNoticeManager extends AbstractWebLoadManager<AppResponse> {

	/**
	 * Example: with an empty attach list the field stays null, and because Gson leaves out null
	 * fields by default, the body has no "attach" key at all rather than an empty array.
	 */
	public void publishClassNotice(String title, String content, String sendNum, List<AppAttach> attach, List<AppSende> objects) {
		AppClassParams params = new AppClassParams();
		AppClassNotice notice = new AppClassNotice();
		if(attach != null && attach.size() != 0){
			notice.setAttach(attach);
		}
		notice.setContent(content);
		notice.setObjects(objects);
		// The publisher's identity always comes from stored preferences, never from the arguments.
		notice.setPublisherId(EyuPreference.I().getPersonId());
		notice.setPublisherName(EyuPreference.I().getRealName());
		notice.setSendNum(sendNum);
		notice.setTitle(title);
		notice.setType("1");
		params.setParams(notice);
		// The four leading numbers go straight to startPublish; the body is the wrapper, so it
		// serializes as {"params":{...notice fields...}}.
		startPublish(2, 30000, 1, 3,HttpActions.NOTICE_PUBLISH, new Gson().toJson(params));
	}

	/**
	 * Same flow as publishClassNotice, adding subjectId and subject and marking the notice type
	 * "2".
	 */
	public void publishWorkNotice(String title, String content, String subjectId, String subject, String sendNum, List<AppAttach> attach, List<AppSende> objects) {

		AppWorkParams params = new AppWorkParams();
		AppWorkNotice notice = new AppWorkNotice();
		if(attach != null && attach.size() != 0){
			notice.setAttach(attach);
		}
		notice.setContent(content);
		notice.setObjects(objects);
		notice.setPublisherId(EyuPreference.I().getPersonId());
		notice.setPublisherName(EyuPreference.I().getRealName());
		notice.setSubject(subject);
		notice.setSubjectId(subjectId);
		notice.setSendNum(sendNum);
		notice.setTitle(title);
		notice.setType("2");
		params.setParams(notice);
		
		startPublish(2, 30000, 1, 3,HttpActions.NOTICE_PUBLISH, new Gson().toJson(params));
	}

	/**
	 * Wrapper whose only role is to nest the class notice, so the body takes the form {"params":
	 * notice}.
	 */
	class AppClassParams {
		AppClassNotice params;

		public AppClassNotice getParams() {
			return params;
		}

		public void setParams(AppClassNotice params) {
			this.params = params;
		}

	}

	/**
	 * Same wrapper role as AppClassParams, for AppWorkNotice.
	 */
	class AppWorkParams {
		AppWorkNotice params;

		public AppWorkNotice getParams() {
			return params;
		}

		public void setParams(AppWorkNotice params) {
			this.params = params;
		}
	}

	/**
	 * Gson serializes these fields by name, so renaming a field changes the JSON key that is sent;
	 * sendNum travels as a string, not a number.
	 */
	class AppClassNotice {
		String title;
		String content;
		String publisherId;
		String publisherName;
		String type;
		List<AppAttach> attach;
		String sendNum;
		List<AppSende> objects;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getPublisherId() {
			return publisherId;
		}

		public void setPublisherId(String publisherId) {
			this.publisherId = publisherId;
		}

		public String getPublisherName() {
			return publisherName;
		}

		public void setPublisherName(String publisherName) {
			this.publisherName = publisherName;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public List<AppAttach> getAttach() {
			return attach;
		}

		public void setAttach(List<AppAttach> attach) {
			this.attach = attach;
		}

		public String getSendNum() {
			return sendNum;
		}

		public void setSendNum(String sendNum) {
			this.sendNum = sendNum;
		}

		public List<AppSende> getObjects() {
			return objects;
		}

		public void setObjects(List<AppSende> objects) {
			this.objects = objects;
		}

	}

	/**
	 * Mirrors AppClassNotice field for field, plus subjectId and subject; field names are again
	 * the JSON keys.
	 */
	class AppWorkNotice {
		String title;
		String content;
		String publisherId;
		String publisherName;
		String subjectId;
		String subject;
		String type;
		List<AppAttach> attach;
		String sendNum;
		List<AppSende> objects;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getPublisherId() {
			return publisherId;
		}

		public void setPublisherId(String publisherId) {
			this.publisherId = publisherId;
		}

		public String getPublisherName() {
			return publisherName;
		}

		public void setPublisherName(String publisherName) {
			this.publisherName = publisherName;
		}

		public String getSubjectId() {
			return subjectId;
		}

		public void setSubjectId(String subjectId) {
			this.subjectId = subjectId;
		}

		public String getSubject() {
			return subject;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public List<AppAttach> getAttach() {
			return attach;
		}

		public void setAttach(List<AppAttach> attach) {
			this.attach = attach;
		}

		public String getSendNum() {
			return sendNum;
		}

		public void setSendNum(String sendNum) {
			this.sendNum = sendNum;
		}

		public List<AppSende> getObjects() {
			return objects;
		}

		public void setObjects(List<AppSende> objects) {
			this.objects = objects;
		}

	}

	@Override
	protected AppResponse paserJSON(String json) {
		// An empty reply gives null; malformed JSON is caught, printed and also gives null, so
		// callers cannot tell the two cases apart by the result.
		if (TextUtils.isEmpty(json)) {
			return null;
		} else {
			AppResponse response = null;
			try {
				response = new Gson().fromJson(json, AppResponse.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}

			return response;
		}
	}
}
