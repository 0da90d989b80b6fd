/*
 * Groups a count with two lists, per-item comment counts and per-item praise entries, all parsed
 * from one JSON object; parserBean reads the count directly and hands each array to the matching
 * item class's parserList.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InteractivePraiseDetailBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private List<InteractivePraiseDetailCommentBean> commentList;
	private List<InteractivePraiseDetailPraiseBean> praiseList;
	private int count;
	
	
	
	/**
	 * Starting both lists empty means a bean built from a null object, or created by hand, still
	 * returns non-null lists from its getters.
	 */
	public InteractivePraiseDetailBean() {
		commentList = new ArrayList<InteractivePraiseDetailCommentBean>();
		praiseList = new ArrayList<InteractivePraiseDetailPraiseBean>();
	}

	public static InteractivePraiseDetailBean parserBean(final JSONObject jsonObject) {
		InteractivePraiseDetailBean bean = new InteractivePraiseDetailBean();
		if (jsonObject != null) {
			bean.setCount(jsonObject.optInt("count"));
			// optJSONArray gives null for a missing or non-array key, and parserList turns null
			// into an empty list, so both lists are non-null after parsing.
			bean.setCommentList(InteractivePraiseDetailCommentBean.parserList(jsonObject.optJSONArray("commentList")));
			bean.setPraiseList(InteractivePraiseDetailPraiseBean.parserList(jsonObject.optJSONArray("praiseList")));
		}
		return bean;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<InteractivePraiseDetailCommentBean> getCommentList() {
		return commentList;
	}

	public void setCommentList(
			List<InteractivePraiseDetailCommentBean> commentList) {
		this.commentList = commentList;
	}

	public List<InteractivePraiseDetailPraiseBean> getPraiseList() {
		return praiseList;
	}

	public void setPraiseList(
			List<InteractivePraiseDetailPraiseBean> praiseList) {
		this.praiseList = praiseList;
	}

}
