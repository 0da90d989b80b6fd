/*
 * Builds a login-user object from the login response JSON. parseJSON always copies result and
 * token. It records the server's currenttime in EyuPreference under login_time, falling back to
 * the device clock when that time is 0 or absent. The userinfo block is copied only when it is
 * present and result equals "000000". The rest of the class is plain getters and setters over the
 * parsed string fields.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;

import net.cylalix.app.eyu.EyuPreference;

import org.json.JSONException;
import org.json.JSONObject;

//登录用户信息，parseJSON 解析登录返回的json
public class OtherUser implements Serializable {

	private static final long serialVersionUID = -2461133508132100239L;
	/**
	 * Status string from the response. Its value decides whether the userinfo fields are copied.
	 */
	private String result;
    private String token;
	
	private String account;
	private String eduaccount;
	private String name;
	private String usertype;
	private String usessionid;
	private String personid;
	
	private String childId;
	private String childName;
	private String mobnum;
	private String grade;
	private String classid;
	private String classname;
	private String orgid;
	private String organame;
	/**
	 * teachesubjectlist, gradeList and subjectList keep the raw strings read by optString and are
	 * not split into items.
	 */
	private String teachesubjectlist;
	private String gradeList;
	private String subjectList;
	
	/**
	 * parseJSON writes the login time to preferences and leaves this field unset. It is filled
	 * only through setLogintime.
	 */
	private long logintime;
	public static OtherUser  parseJSON(String str) throws JSONException {
		// Throws JSONException for text that is not a JSON object. Otherwise object is non-null
		// here, so a non-null OtherUser is returned.
		JSONObject object = new JSONObject(str);
		OtherUser otherUser = null;
		if (object != null) {
			String result = object.optString("result");
			String token = object.optString("token");
			// optLong returns 0 for a missing or non-numeric currenttime, and the check below
			// treats 0 as absent.
			long logintime = object.optLong("currenttime");
			otherUser = new OtherUser();
			otherUser.setResult(result);
			otherUser.setToken(token);
			
			if(logintime==0)
				logintime = System.currentTimeMillis();
			
			// Stored before the result check, so a response whose result is not "000000" still
			// updates login_time.
			EyuPreference.I().putLong("login_time", logintime);
			
			JSONObject userinfo = object.optJSONObject("userinfo");
			if (userinfo != null) {
				// result comes from optString and is never null, so equals cannot throw. A missing
				// result becomes "" and skips the copy, leaving only result and token set.
				if (result.equals("000000")) {
					String account = userinfo.optString("account");
					String eduaccount = userinfo.optString("eduaccount");
					String name = userinfo.optString("name");
					String usertype = userinfo.optString("usertype");
					String usessionid = userinfo.optString("usessionid");
					String personid = userinfo.optString("personid");
					String childId = userinfo.optString("childId");
					String childName = userinfo.optString("childName");
					
					String mobnum = userinfo.optString("mobnum");
					
					// Grade, class and organisation fields become "" when the server omits them,
					// never null.
					String grade = userinfo.optString("grade");
					String classid = userinfo.optString("classid");
					String classname = userinfo.optString("classname");
					String orgid = userinfo.optString("orgid");
					String organame = userinfo.optString("organame");


					String teachesubjectlist = userinfo.optString("teachesubjectlist");//教师教授的学科
					String gradeList = userinfo.optString("gradeList");//教师相关的年级
					String subjectList = userinfo.optString("subjectList");//教师相关的学科
					
					otherUser.setAccount(account);
					otherUser.setEduaccount(eduaccount);
					otherUser.setName(name);
					otherUser.setUsertype(usertype);
					otherUser.setUsessionid(usessionid);
					otherUser.setPersonid(personid);
					otherUser.setChildId(childId);
					otherUser.setChildName(childName);
					otherUser.setMobnum(mobnum);
					otherUser.setGrade(grade);
					otherUser.setClassid(classid);
					otherUser.setClassname(classname);
					otherUser.setOrgid(orgid);
					otherUser.setOrganame(organame);
					otherUser.setTeachesubjectlist(teachesubjectlist);
					otherUser.setGradeList(gradeList);
					otherUser.setSubjectList(subjectList);
				}
			}
		}

		return otherUser;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUsessionid() {
		return usessionid;
	}

	public void setUsessionid(String usessionid) {
		this.usessionid = usessionid;
	}

	public String getPersonid() {
		return personid;
	}

	public void setPersonid(String personid) {
		this.personid = personid;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getEduaccount() {
		return eduaccount;
	}

	public void setEduaccount(String eduaccount) {
		this.eduaccount = eduaccount;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUsertype() {
		return usertype;
	}

	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}

	public String getChildId() {
		return childId;
	}

	public void setChildId(String childId) {
		this.childId = childId;
	}

	public String getChildName() {
		return childName;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}

	public String getMobnum() {
		return mobnum;
	}

	public void setMobnum(String mobnum) {
		this.mobnum = mobnum;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getOrgid() {
		return orgid;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	public String getOrganame() {
		return organame;
	}

	public void setOrganame(String organame) {
		this.organame = organame;
	}

	public String getTeachesubjectlist() {
		return teachesubjectlist;
	}

	public void setTeachesubjectlist(String teachesubjectlist) {
		this.teachesubjectlist = teachesubjectlist;
	}

	public String getGradeList() {
		return gradeList;
	}

	public void setGradeList(String gradeList) {
		this.gradeList = gradeList;
	}

	public String getSubjectList() {
		return subjectList;
	}

	public void setSubjectList(String subjectList) {
		this.subjectList = subjectList;
	}

	public long getLogintime() {
		return logintime;
	}

	public void setLogintime(long logintime) {
		this.logintime = logintime;
	}
	
	
}
