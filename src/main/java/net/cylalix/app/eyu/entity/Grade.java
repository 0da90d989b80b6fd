/*
 * Describes one school class and turns a JSON array of class records into Grade objects. parseJSON
 * reads each record's ids and names, then derives a readable grade name from the numeric grade
 * string through converToGradeName. The choice flag and the GradeInfo list are not filled by
 * parsing and are left for later setters.
 */
package net.cylalix.app.eyu.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Grade implements Serializable{
	public static final String key = "eyu.grade";
	private static final long serialVersionUID = 8292361771986382547L;
	private String classId;// 班id
	private String className;//班名
	/**
	 * Not set by parseJSON, so parsed grades start unselected.
	 */
	private boolean choose;//是否选中
	private String grade;
	private String gradeClass;
	private String orgaId; // 组织id
	private String gradeName;//年级名称
	private String eduSysType;//学制类型
	private ArrayList<GradeInfo> list = new ArrayList<GradeInfo>();

	/**
	 * Always returns a list, which is empty for null, empty or malformed input. A JSONException
	 * raised inside the loop stops parsing but keeps the grades already added.
	 */
	public static ArrayList<Grade> parseJSON(String json) {
		ArrayList<Grade> grades = new ArrayList<Grade>();
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONArray jsonArray = new JSONArray(json);
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject item = jsonArray.optJSONObject(i);
						String classId = item.optString("classId");
						String className = item.optString("className");
						String grade = item.optString("grade");
						String gradeClass = item.optString("gradeClass");
						String orgaId = item.optString("orgaId");
						String eduSysType = "";
						// Read only when present, so a record without eduSysType gets an empty
						// string instead of an exception.
						if (item.has("eduSysType")) {
							eduSysType = item.getString("eduSysType");
						}
						String gradeName = converToGradeName(grade,eduSysType);

						Grade gradeItem = new Grade();
						gradeItem.setClassId(classId);
						gradeItem.setClassName(className);
						gradeItem.setGrade(grade);
						gradeItem.setOrgaId(orgaId);
						gradeItem.setGradeClass(gradeClass);
						gradeItem.setGradeName(gradeName);
						
						grades.add(gradeItem);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return grades;
	}

	/**
	 * Maps "1" to "9" onto 一年级 through 九年级 (grades one to nine), and "10" to "12" onto 高一 through
	 * 高三 (senior high years one to three); for example "10" gives 高一. Empty or unlisted ids, such
	 * as "13" or "0", give 其他班级 (other class).
	 */
	private static String converToGradeName(String id,String eduSysType) {
		String name = "其他班级";
		if(TextUtils.isEmpty(id))
			return name;
		if(TextUtils.isEmpty(eduSysType))
		{
			name = "其他班级";
		}
		name = id.equals("1")?"一年级":id.equals("2")?"二年级":
			   id.equals("3")?"三年级":id.equals("4")?"四年级":
			   id.equals("5")?"五年级":id.equals("6")?"六年级":
			   id.equals("7")?"七年级":id.equals("8")?"八年级":
			   id.equals("9")?"九年级":id.equals("10")?"高一":
			   id.equals("11")?"高二":id.equals("12")?"高三":"其他班级";
		return name;
	}

	public String getEduSysType() {
		return eduSysType;
	}

	public void setEduSysType(String eduSysType) {
		this.eduSysType = eduSysType;
	}

	public ArrayList<GradeInfo> getList() {
		return list;
	}

	public void setList(ArrayList<GradeInfo> list) {
		this.list = list;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public boolean isChoose() {
		return choose;
	}

	public void setChoose(boolean choose) {
		this.choose = choose;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getGradeClass() {
		return gradeClass;
	}

	public void setGradeClass(String gradeClass) {
		this.gradeClass = gradeClass;
	}

	public String getOrgaId() {
		return orgaId;
	}

	public void setOrgaId(String orgaId) {
		this.orgaId = orgaId;
	}
}
