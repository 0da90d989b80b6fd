package net.cylalix.app.eyu.ui.work.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 导学答案的一条评论（文字和录音）
 */
public class NewWorkGuidanceCommentBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id; // 评论ID
	private String answerid; // 答案ID
	private String userid; // 评论人ID
	private String username; // 评论人姓名
	private String commentcontent; // 评论内容
	private ArrayList<PostilRecorderFileInfo> voiceFiles; // 录音

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAnswerid() {
		return answerid;
	}

	public void setAnswerid(String answerid) {
		this.answerid = answerid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getCommentcontent() {
		return commentcontent;
	}

	public void setCommentcontent(String commentcontent) {
		this.commentcontent = commentcontent;
	}

	public ArrayList<PostilRecorderFileInfo> getVoiceFiles() {
		return voiceFiles;
	}

	public void setVoiceFiles(ArrayList<PostilRecorderFileInfo> voiceFiles) {
		this.voiceFiles = voiceFiles;
	}

	/**
	 * With a non-null object, voiceFiles is always a list, possibly empty. With null it stays null
	 * like every other field.
	 */
	public static NewWorkGuidanceCommentBean parser(JSONObject jsonObject) {
		NewWorkGuidanceCommentBean bean = new NewWorkGuidanceCommentBean();
		if (jsonObject != null) {
			bean.setId(jsonObject.optString("id"));
			bean.setAnswerid(jsonObject.optString("answerid"));
			bean.setUserid(jsonObject.optString("userid"));
			bean.setUsername(jsonObject.optString("username"));
			bean.setCommentcontent(jsonObject.optString("commentcontent"));
			ArrayList<PostilRecorderFileInfo> files = new ArrayList<PostilRecorderFileInfo>();
			JSONArray array = jsonObject.optJSONArray("voiceFiles");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					PostilRecorderFileInfo file = PostilRecorderFileInfo
							.parseGuidanceJsonToObject(array.optJSONObject(i));
					// Entries the file parser returns null for are dropped, so the list can be
					// shorter than the array.
					if (file != null) {
						files.add(file);
					}
				}
			}
			bean.setVoiceFiles(files);
		}
		return bean;
	}

	/**
	 * A null array gives an empty list. Non-object elements become default beans.
	 */
	public static List<NewWorkGuidanceCommentBean> parserList(JSONArray array) {
		List<NewWorkGuidanceCommentBean> list = new ArrayList<NewWorkGuidanceCommentBean>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(parser(array.optJSONObject(i)));
			}
		}
		return list;
	}
}
