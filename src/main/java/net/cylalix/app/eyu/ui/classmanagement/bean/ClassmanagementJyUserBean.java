/*
 * Holds the class and organisation details from a class lookup: result code and description,
 * organisation name and id, class name and id, area code, grade, and two fields kept as raw text.
 * paserBean copies them out of a JSONObject, and the bean is Serializable so it can be stored or
 * passed whole.
 */
package net.cylalix.app.eyu.ui.classmanagement.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class ClassmanagementJyUserBean implements Serializable{

	/**
	 * A fixed version id keeps serialized copies readable as long as the field set stays the same.
	 */
	private static final long serialVersionUID = 1L;
	
	private String result;
	private String desc;
	private String organame;
	private String orgaid;
	private String classname;
	private String classid;
	private String areaCode;
	private String classEntitys;
	private int grade;
	private String gradeList;

	/**
	 * A null JSON gives a bean with every string null and grade 0 rather than null, so callers
	 * need no null check on the return. With Android's org.json, a missing key gives "" from
	 * optString and 0 from optInt.
	 */
	public static ClassmanagementJyUserBean paserBean(JSONObject json){
		ClassmanagementJyUserBean result = new ClassmanagementJyUserBean();
		
		if(json != null){
			result.setResult(json.optString("result"));
			result.setDesc(json.optString("desc"));
			result.setOrganame(json.optString("organame"));
			result.setOrgaid(json.optString("orgaid"));
			result.setClassname(json.optString("classname"));
			result.setClassid(json.optString("classid"));
			result.setAreaCode(json.optString("areaCode"));
			String classEntitys = json.optString("classEntitys");
			// Keeps classEntitys a non-null string even when the key is absent.
			if(TextUtils.isEmpty(classEntitys)){
				classEntitys = "";
			}
			result.setClassEntitys(classEntitys);
			// optInt also coerces numeric text, so "grade":"3" becomes 3, and a non-numeric value
			// gives 0.
			result.setGrade(json.optInt("grade"));
			
			// Like classEntitys, gradeList is stored as raw text and not parsed into a list.
			String gradeList = json.optString("gradeList");
			if(TextUtils.isEmpty(gradeList)){
				gradeList = "";
			}
			result.setGradeList(gradeList);
		}
		
		return result;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getOrganame() {
		return organame;
	}

	public void setOrganame(String organame) {
		this.organame = organame;
	}

	public String getOrgaid() {
		return orgaid;
	}

	public void setOrgaid(String orgaid) {
		this.orgaid = orgaid;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getClassEntitys() {
		return classEntitys;
	}

	public void setClassEntitys(String classEntitys) {
		this.classEntitys = classEntitys;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public String getGradeList() {
		return gradeList;
	}

	public void setGradeList(String gradeList) {
		this.gradeList = gradeList;
	}

}
