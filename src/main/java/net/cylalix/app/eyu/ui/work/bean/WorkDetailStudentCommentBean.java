package net.cylalix.app.eyu.ui.work.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 老师对学生答案的评语（文字和录音）
 */
public class WorkDetailStudentCommentBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String eid; // 评语ID
	private String aid; // 答案ID
	private String ownerId; // 评语人ID
	private String ownerName; // 评语人姓名
	private String evaluationContent; // 评语内容
	private ArrayList<PostilRecorderFileInfo> fileResource; // 录音

	public String getEid() {
		return eid;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getEvaluationContent() {
		return evaluationContent;
	}

	public void setEvaluationContent(String evaluationContent) {
		this.evaluationContent = evaluationContent;
	}

	public ArrayList<PostilRecorderFileInfo> getFileResource() {
		return fileResource;
	}

	public void setFileResource(ArrayList<PostilRecorderFileInfo> fileResource) {
		this.fileResource = fileResource;
	}

	/**
	 * A null object leaves every field null, including fileResource. A parsed object always gets a
	 * non-null list.
	 */
	public static WorkDetailStudentCommentBean parser(JSONObject jsonObject) {
		WorkDetailStudentCommentBean bean = new WorkDetailStudentCommentBean();
		if (jsonObject != null) {
			bean.setEid(jsonObject.optString("eid"));
			bean.setAid(jsonObject.optString("aid"));
			bean.setOwnerId(jsonObject.optString("ownerId"));
			bean.setOwnerName(jsonObject.optString("ownerName"));
			bean.setEvaluationContent(jsonObject.optString("evaluationContent"));
			// This list is built even when "fileResource" is absent or not an array, so it is
			// empty rather than null.
			ArrayList<PostilRecorderFileInfo> files = new ArrayList<PostilRecorderFileInfo>();
			JSONArray array = jsonObject.optJSONArray("fileResource");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					PostilRecorderFileInfo file = PostilRecorderFileInfo
							.parseHomeworkJsonToObject(array.optJSONObject(i));
					// Entries the recording parser returns null for are dropped, so fileResource
					// can be shorter than the JSON array.
					if (file != null) {
						files.add(file);
					}
				}
			}
			bean.setFileResource(files);
		}
		return bean;
	}
}
