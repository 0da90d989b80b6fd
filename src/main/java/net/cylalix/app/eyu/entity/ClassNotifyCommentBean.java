/*
 * Models one comment on a class notice or homework item and parses a JSON response into a list of
 * such comments. getCommentList reads the "info" array and maps six upper-case keys onto the
 * bean's fields. Any parse failure is swallowed, so callers always get a list back, possibly empty
 * or cut short.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassNotifyCommentBean implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private int id;

	/*
	 * 班级通知或作业的ID
	 */
	private	int tid;
	
	/*
	 * 评论者整串
	 */
	
	private String user_sys_code;
	
	/*
	 * 评论人姓名
	 */
	private String userName;
	
	/*
	 * 评论内容
	 */
	private String content;
	
	/*
	 * 评论时间
	 */
	private int pubdata;
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getTid() {
		return tid;
	}
	public void setTid(int tid) {
		this.tid = tid;
	}
	public String getUser_sys_code() {
		return user_sys_code;
	}
	public void setUser_sys_code(String user_sys_code) {
		this.user_sys_code = user_sys_code;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getPubdata() {
		return pubdata;
	}
	public void setPubdata(int pubdata) {
		this.pubdata = pubdata;
	}
	/**
	 * 解析评论列表
	 */
	public static ArrayList<ClassNotifyCommentBean> getCommentList(String data){
		// The list is created before parsing so it can be returned even when parsing fails part
		// way through.
		ArrayList<ClassNotifyCommentBean> commentBeanList = new ArrayList<ClassNotifyCommentBean>();
		  try {
			// Null or malformed text throws here and is caught below, which gives an empty list.
			JSONObject obj = new JSONObject(data);
			  JSONArray array = obj.getJSONArray("info");
			  for(int i =0;i<array.length();i++){
				  JSONObject o = array.getJSONObject(i);
				  ClassNotifyCommentBean commentBean = new ClassNotifyCommentBean();
				  // getInt and getString throw when a key is missing or has the wrong type, which
				  // ends the loop; comments already added stay in the list. For example, if the
				  // third entry lacks "TID", the result holds the first two.
				  commentBean.setId(o.getInt("ID"));
				  commentBean.setTid(o.getInt("TID"));
				  commentBean.setUser_sys_code(o.getString("USER_SYS_CODE"));
				  commentBean.setUserName(o.getString("USER_NAME"));
				  commentBean.setContent(o.getString("CONTENT"));
				  // PUBDATE is read as an int, so a value too large for an int or a non-numeric
				  // value throws and stops the loop at this entry.
				  commentBean.setPubdata(o.getInt("PUBDATE"));
				  commentBeanList.add(commentBean);
			  }
		} catch (Exception e) {
			
		}
		
		// Never null: on any exception the partly filled list is returned as it stands.
		return commentBeanList;
	}
	
	
	

}
