/*
 * Pairs a businessSubId with a comment count read from a JSON object; parserBean fills one bean,
 * and parserList maps a JSON array to a list of them.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InteractivePraiseDetailCommentBean implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Starts as an empty string so a bean parsed from null reads the same as one whose JSON lacks
	 * the key, since optString also yields an empty string then.
	 */
	private String businessSubId = "";
	private int commentCount;
	
	public static InteractivePraiseDetailCommentBean parserBean(final JSONObject jsonObject) {
		InteractivePraiseDetailCommentBean bean = new InteractivePraiseDetailCommentBean();
		if (jsonObject != null) {
			bean.setBusinessSubId(jsonObject.optString("businessSubId"));
			bean.setCommentCount(jsonObject.optInt("commentCount"));
		}		
		return bean;
	}
	
	/**
	 * Never returns null, and keeps one entry per array element, because parserBean returns a bean
	 * even when an element is not an object.
	 */
	public static List<InteractivePraiseDetailCommentBean> parserList(final JSONArray jsonArray) {
		List<InteractivePraiseDetailCommentBean> list = new ArrayList<InteractivePraiseDetailCommentBean>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				InteractivePraiseDetailCommentBean bean = parserBean(jsonArray.optJSONObject(i));
				if (bean != null) {
					list.add(bean);
				}
			}
		}
		return list;
	}
	public String getBusinessSubId() {
		return businessSubId;
	}

	public void setBusinessSubId(String businessSubId) {
		this.businessSubId = businessSubId;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

}
