/*
 * Builds and holds a logged-in user's profile, service addresses and feature switches from a login
 * response in JSON. parseJSON reads result, token and currenttime from the top-level object and,
 * only when result is "000000" and a userinfo object exists, fills the profile from userinfo and
 * the service addresses from the top level. It then calls parseMsconfig to turn the msconfig digit
 * string into six booleans and writes school, area, grade, user type and name into EyuPreference.
 * Whenever the text parses, it stores a login time in EyuPreference and saves the instance through
 * EyuApplication.I.saveObject under key. Getters for usertype, msgcenterAppid and msgcenterSecret
 * substitute values for empty fields; the others return the stored field as is.
 */
package net.cylalix.app.eyu.entity;

import android.text.TextUtils;

import java.io.Serializable;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;

import org.json.JSONException;
import org.json.JSONObject;

public class JyUser implements Serializable{

	/**
	 * Fixed so that instances saved by Java serialization can still be read back; changing it
	 * makes earlier saved objects fail to deserialize.
	 */
	private static final long serialVersionUID = -2461133508132100239L;
	/**
	 * Storage key that parseJSON passes to EyuApplication.I.saveObject when it saves the parsed
	 * user.
	 */
	public static final String key = "eyu.user";
	/**
	 * Copied from the top-level "result" key; parseJSON fills the profile fields only when this
	 * equals "000000".
	 */
	private String result;
	private String usessionid;
	private String personid;
	private String token;
	private String account;
	private String eduaccount;
	private String susertype;
	private String name;
	private String usertype;
	private String childName;
	private String mobnum;
	/**
	 * Read with optInt, so it is 0 when the key is missing or not numeric.
	 */
	private int grade;
	/**
	 * Left at 0 unless userinfo contains a "level" key.
	 */
	private int level;
	private String classid;
	private String classname;
	private String orgid;
	private String orgaidentity;
	private String organame;
	private String orgatype;
	/**
	 * Kept as the raw string from the top-level object, unlike the boolean flags that
	 * parseMsconfig derives.
	 */
	private String isUseBaiduCloud;
	private String teachesubjectlist;
	private String gradeList;
	private String subjectList;
	/**
	 * parseJSON never sets this; it writes the server time to the "login_time" preference instead.
	 */
	private long logintime;	
	private String areaCode;
	private String areaName;
	private String cityCode;
	private String cityName;
	private String provinceCode;
	private String provinceName;
	/**
	 * Raw text from optString; if the JSON value is an array or object, this holds its JSON text
	 * and callers must parse it themselves.
	 */
	private String classEntitys;
	private String childs;
	private boolean master;
	private String platformCode;

	//相关url对象
	private String portalUrl;
	/**
	 * These address fields, like platformCode, come from the top-level response object and not
	 * from userinfo.
	 */
	private String spaceUrl;
	private String aamifUrl;
	private String cmsFtUrl;
	private String cmsGatewayUrl;
	private String resourceApiUrl;
	private String amsUrl;
	private String msgcenterUrl;
	private String artAlb;
	private String surveyUrl;
	/**
	 * parseJSON starts this and msgcenterSecret with fixed defaults and replaces them only when
	 * the response has the matching key.
	 */
	private String msgcenterAppid;
	private String msgcenterSecret;
	
	//邮箱和身份证号码
	private String email;
	private String idcardno;

    //百度云
	private String msconfig;//需要权限控制的数字串
	private String wangpanBaiduyun;
	
	//用户注册时间
	private String regiTime;
	
	/**
	 * Each of these six flags is set by parseMsconfig from one position of msconfig, positions 0
	 * to 5 in declaration order, and is false unless that digit is '1'.
	 */
	private boolean isWorkUseBaiduCloud;
	private boolean isNetDiskUseBaiduCloud;
	private boolean isUseWenZhang;
	private boolean isUseXiangce;
	private boolean isUseResources;
	private boolean isUseMyClass;
	
	//登录后台标识
	private String loginPlatformCode;

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getSusertype() {
		return susertype;
	}

	public void setSusertype(String susertype) {
		this.susertype = susertype;
	}

	public String getRegiTime() {
		return regiTime;
	}

	public void setRegiTime(String regiTime) {
		this.regiTime = regiTime;
	}

	public String getWangpanBaiduyun() {
		return wangpanBaiduyun;
	}

	public void setWangpanBaiduyun(String wangpanBaiduyun) {
		this.wangpanBaiduyun = wangpanBaiduyun;
	}

	public String getOrgatype() {
		return orgatype;
	}

	public void setOrgatype(String orgatype) {
		this.orgatype = orgatype;
	}

	public String getArtAlb() {
		return artAlb;
	}




	public String getMsgcenterUrl() {
		return msgcenterUrl;
	}

	public void setMsgcenterUrl(String msgcenterUrl) {
		this.msgcenterUrl = msgcenterUrl;
	}

	public void setArtAlb(String artAlb) {
		this.artAlb = artAlb;
	}

	public String getIsUseBaiduCloud() {
		return isUseBaiduCloud;
	}

	public void setIsUseBaiduCloud(String isUseBaiduCloud) {
		this.isUseBaiduCloud = isUseBaiduCloud;
	}

	public String getCmsFtUrl() {
		return cmsFtUrl;
	}

	public void setCmsFtUrl(String cmsFtUrl) {
		this.cmsFtUrl = cmsFtUrl;
	}

	public String getCmsGatewayUrl() {
		return cmsGatewayUrl;
	}

	public void setCmsGatewayUrl(String cmsGatewayUrl) {
		this.cmsGatewayUrl = cmsGatewayUrl;
	}

	public String getResourceApiUrl() {
		return resourceApiUrl;
	}

	public void setResourceApiUrl(String resourceApiUrl) {
		this.resourceApiUrl = resourceApiUrl;
	}

	public String getAmsUrl() {
		return amsUrl;
	}

	public void setAmsUrl(String amsUrl) {
		this.amsUrl = amsUrl;
	}

	/**
	 * Parses a login response and returns a JyUser that is never null once the text parses.
	 * Unparseable text throws JSONException before any preference is written or any object is
	 * saved. On a non-success result, the returned user has only result and token set, yet it is
	 * still saved under key.
	 */
	public static JyUser parseJSON(String sourceData) throws JSONException{
		JSONObject obj = new JSONObject(sourceData);
		JyUser jyUser = null;
		if(obj != null){
			String result = obj.optString("result");
			String token = obj.optString("token");
			// optLong yields 0 when "currenttime" is absent or not numeric, and the next step
			// treats 0 as missing.
			long servertime = obj.optLong("currenttime");

			jyUser = new JyUser();
			jyUser.setResult(result);
			jyUser.setToken(token);
			
			// Example: with no "currenttime" key, servertime is 0, so the device clock in
			// milliseconds is stored as "login_time"; this runs before the result check, so failed
			// logins also update it.
			servertime = servertime == 0 ? System.currentTimeMillis() : servertime;
			EyuPreference.I().putLong("login_time", servertime);
			
			JSONObject userobj = obj.optJSONObject("userinfo");
			// optString returns "" for a missing "result", so equals cannot throw here; any code
			// other than "000000", or a missing userinfo, skips all profile parsing.
			if(userobj != null && result.equals("000000"))
			{
				String account = userobj.optString("account");
				String eduaccount = userobj.optString("eduaccount");
				String name = userobj.optString("name");
				String usertype = userobj.optString("usertype");
				String usessionid = userobj.optString("usessionid");
				String personid = userobj.optString("personid");
				String childName = userobj.optString("childName");
				String mobnum = userobj.optString("mobnum");
				String email = userobj.optString("email");
				String cardId = userobj.optString("idcardno");
				int grade =  userobj.optInt("grade");

				String classid = userobj.optString("classid");
				String classname = userobj.optString("classname");
				// The JSON key is "orgaid"; it is stored in the orgid field and later written to
				// the "user.schoolid" preference.
				String  orgid =  userobj.optString("orgaid");
				String orgaidentity =  userobj.optString("orgaidentity");
				String organame =  userobj.optString("organame");
				// orgatype, regiTime, susertype, provinceCode, provinceName and level keep their
				// defaults when userinfo lacks the key.
				String orgatype =  "";
				if (userobj.has("orgatype")) {
					 orgatype =  userobj.optString("orgatype");
				}
				String regiTime = "";
				if (userobj.has("regiTime")) {
					regiTime = userobj.optString("regiTime");
				}
				String susertype = "";
				if (userobj.has("susertype")) {
					susertype = userobj.optString("susertype");
				}
				String teachesubjectlist = userobj.optString("teachesubjectlist");
				String gradeList = userobj.optString("gradeList");
				// Keeps gradeList non-null, since it is written to the "user.grade" preference
				// below.
				if (TextUtils.isEmpty(gradeList)) {
					gradeList = "";
				}
				String subjectList = userobj.optString("subjectList");
				String areaCode = userobj.optString("areaCode");
				String areaName = userobj.optString("areaName");

				String cityCode = userobj.optString("cityCode");
				String cityName = userobj.optString("cityName");

				String provinceCode = "";
				String provinceName = "";
				if (userobj.has("provinceCode")) {
					provinceCode = userobj.optString("provinceCode");
				}
				if (userobj.has("provinceName")) {
					provinceName = userobj.optString("provinceName");
				}
				int level = 0;
				if (userobj.has("level")) {
					level = userobj.optInt("level");
				}
				String classEntitys = userobj.optString("classEntitys");
				String childs = userobj.optString("childs");
				
				
				// From here the values come from the top-level object obj, not from userinfo.
				String platformCode = obj.optString("platformCode");
				String portalUrl = obj.optString("portalUrl");
				String spaceUrl = obj.optString("spaceUrl");
				String aamifUrl = obj.optString("aamifUrl");
				String cmsFtUrl = obj.optString("cmsFtUrl");	
				String amsUrl = obj.optString("amsUrl");
				String cmsGatewayUrl = obj.optString("cmsGatewayUrl");
				String resourceApiUrl = obj.optString("resourceApiUrl");
				String isUseBaiduCloud = obj.optString("isUseBaiduCloud");
				String wangpanBaiduyun = obj.optString("wangpanBaiduyun");
				String msconfig = obj.optString("msconfig");
				String loginPlatformCode = obj.optString("loginPlatformCode");
				String artAlb;
				if (obj.has("ArtAlb")) {
					artAlb = obj.optString("ArtAlb");
				} else {
					artAlb = "";
				}
				String msgcenterUrl;
				if(obj.has("msgcenterUrl")) {
					msgcenterUrl = obj.optString("msgcenterUrl");
				} else {
					msgcenterUrl = "";
				}
				
				String surveyUrl;
				if (obj.has("surveyUrl")) {
					surveyUrl = obj.optString("surveyUrl");
				} else {
					surveyUrl = "";
				}
				
				// An existing but empty "msgcenterAppid" or "msgcenterSecret" value replaces the
				// default with "". The getters then return the default again, so callers see the
				// same result either way.
				String msgcenterAppid = "YOUR_MSGCENTER_APPID";
				String msgcenterSecret = "YOUR_MSGCENTER_SECRET";
				if (obj.has("msgcenterAppid")) {
					msgcenterAppid = obj.optString("msgcenterAppid");
				}
				if (obj.has("msgcenterSecret")) {
					msgcenterSecret = obj.optString("msgcenterSecret");
				}


				// optBoolean gives false when "master" is absent.
				boolean master =  userobj.optBoolean("master");
					
				//有值就存，没值就存默认值
			
				
				jyUser.setAccount(account);
				jyUser.setEduaccount(eduaccount);
				jyUser.setName(name);
				jyUser.setUsertype(usertype);
				jyUser.setUsessionid(usessionid);
				jyUser.setPersonid(personid);
				jyUser.setArtAlb(artAlb);
				jyUser.setMsgcenterUrl(msgcenterUrl);
				jyUser.setChildName(childName);
				jyUser.setMobnum(mobnum);
				jyUser.setEmail(email);
				jyUser.setIdcardno(cardId);
				jyUser.setGrade(grade);
				jyUser.setLevel(level);
				jyUser.setClassid(classid);;
				jyUser.setClassname(classname);
				jyUser.setOrgid(orgid);
				jyUser.setOrgaidentity(orgaidentity);
				jyUser.setOrganame(organame);
				jyUser.setOrgatype(orgatype);
				jyUser.setTeachesubjectlist(teachesubjectlist);
				jyUser.setGradeList(gradeList);
				jyUser.setSubjectList(subjectList);
				jyUser.setAreaCode(areaCode);
				jyUser.setAreaName(areaName);
				jyUser.setCityCode(cityCode);
				jyUser.setCityName(cityName);
				jyUser.setProvinceCode(provinceCode);
				jyUser.setProvinceName(provinceName);
				jyUser.setClassEntitys(classEntitys);
				jyUser.setChilds(childs);
				jyUser.setMaster(master);
				jyUser.setPlatformCode(platformCode);
				jyUser.setLoginPlatformCode(loginPlatformCode);
				jyUser.setPortalUrl(portalUrl);
				jyUser.setSpaceUrl(spaceUrl);
				jyUser.setAamifUrl(aamifUrl);
				jyUser.setCmsFtUrl(cmsFtUrl);	
				jyUser.setAmsUrl(amsUrl);
				jyUser.setCmsGatewayUrl(cmsGatewayUrl);
				jyUser.setResourceApiUrl(resourceApiUrl);
				jyUser.setIsUseBaiduCloud(isUseBaiduCloud);
				jyUser.setWangpanBaiduyun(wangpanBaiduyun);
				jyUser.setMsconfig(msconfig);
				// Derives the six feature flags from the same msconfig string; fields for
				// positions the string does not reach stay false.
				parseMsconfig(jyUser, msconfig);
				jyUser.setLevel(level);
				jyUser.setSusertype(susertype);
				jyUser.setRegiTime(regiTime);
				jyUser.setSurveyUrl(surveyUrl);
				jyUser.setMsgcenterAppid(msgcenterAppid);
				jyUser.setMsgcenterSecret(msgcenterSecret);
				
				// These preference writes happen only on a successful result, so a failed login
				// leaves the previous school, area, grade, type and name in place.
				EyuPreference.I().setRealType(usertype);
				// Stores "" rather than null so readers of "user.schoolid" and "user.areacode"
				// never get null from this path.
				orgid = TextUtils.isEmpty(orgid) ? "" : orgid;
				EyuPreference.I().putString("user.schoolid", orgid);
				areaCode = TextUtils.isEmpty(areaCode) ? "" : areaCode;
				EyuPreference.I().putString("user.areacode", areaCode);
				EyuPreference.I().putString("user.grade", gradeList);

				//存姓名
				EyuPreference.I().setRealName(jyUser.getName());
			}
			// Runs for every parsed response, including failures where only result and token were
			// set, so it overwrites any user saved earlier under key.
			EyuApplication.I.saveObject(jyUser,JyUser.key);
		}		
		return jyUser;
	}
	/**
	 * 解析需要权限控制的数字串
	 * @param user
	 * @param msconfig
	 */
    private static void parseMsconfig(JyUser user, String msconfig) {
        // A null or empty string leaves every flag at its current value. Each position i is
        // checked against the digit '1', and positions past 5 are ignored. Example: "101" sets
        // work-cloud true, net-disk false and wenzhang true, and leaves the other three untouched.
        if (!TextUtils.isEmpty(msconfig)) {
			for (int i = 0; i < msconfig.length(); i ++) {
				// Takes the single character at position i as a string, so only an exact "1"
				// counts as enabled; '0', letters or spaces all give false.
				String char_i = msconfig.substring(i, i + 1);
				boolean isUseFlag = false;
				if(char_i != null && char_i.equals("1")){
					isUseFlag = true;
				}
				
				// Position in the string selects the flag; reordering these cases changes which
				// feature each digit controls.
				switch (i) {
				case 0:
					user.setIsWorkUseBaiduCloud(isUseFlag);
					break;
				case 1:
					user.setIsNetDiskUseBaiduCloud(isUseFlag);
					break;
				case 2:
					user.setIsUseWenZhang(isUseFlag);
					break;
				case 3:
					user.setIsUseXiangce(isUseFlag);
					break;
				case 4:
					user.setIsUseResources(isUseFlag);
					break;
				case 5:
					user.setIsUseMyClass(isUseFlag);
					break;
				default:
					break;
				}
			}
		}
	}
    
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getLoginPlatformCode() {
		return loginPlatformCode;
	}

	public void setLoginPlatformCode(String loginPlatformCode) {
		this.loginPlatformCode = loginPlatformCode;
	}

	public String getOrgaidentity() {
		return orgaidentity;
	}

	public void setOrgaidentity(String orgaidentity) {
		this.orgaidentity = orgaidentity;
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
		// Returns "" instead of null so callers can compare the type without a null check.
		return TextUtils.isEmpty(usertype) ? "" : usertype;
	}



	public void setUsertype(String usertype) {
		this.usertype = usertype;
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



	public int getGrade() {
		return grade;
	}



	public void setGrade(int grade) {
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




	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}




	public String getClassEntitys() {
		return classEntitys;
	}




	public void setClassEntitys(String classEntitys) {
		this.classEntitys = classEntitys;
	}




	public String getChilds() {
		return childs;
	}




	public void setChilds(String childs) {
		this.childs = childs;
	}




	public boolean isMaster() {
		return master;
	}




	public void setMaster(boolean master) {
		this.master = master;
	}




	public String getPlatformCode() {
		return platformCode;
	}




	public void setPlatformCode(String platformCode) {
		this.platformCode = platformCode;
	}




	public String getPortalUrl() {
		return portalUrl;
	}




	public void setPortalUrl(String portalUrl) {
		this.portalUrl = portalUrl;
	}




	public String getSpaceUrl() {
		return spaceUrl;
	}




	public void setSpaceUrl(String spaceUrl) {
		this.spaceUrl = spaceUrl;
	}




	public String getAamifUrl() {
		return aamifUrl;
	}




	public void setAamifUrl(String aamifUrl) {
		this.aamifUrl = aamifUrl;
	}




	public String getEmail() {
		return email;
	}




	public void setEmail(String email) {
		this.email = email;
	}




	public String getIdcardno() {
		return idcardno;
	}




	public void setIdcardno(String idcardno) {
		this.idcardno = idcardno;
	}

	public String getMsconfig() {
		return msconfig;
	}

	public void setMsconfig(String msconfig) {
		this.msconfig = msconfig;
	}

	public boolean isWorkUseBaiduCloud() {
		return isWorkUseBaiduCloud;
	}

	public void setIsWorkUseBaiduCloud(boolean isWorkUseBaiduCloud) {
		this.isWorkUseBaiduCloud = isWorkUseBaiduCloud;
	}

	public boolean isNetDiskUseBaiduCloud() {
		return isNetDiskUseBaiduCloud;
	}

	public void setIsNetDiskUseBaiduCloud(boolean isNetDiskUseBaiduCloud) {
		this.isNetDiskUseBaiduCloud = isNetDiskUseBaiduCloud;
	}

	public boolean isUseWenZhang() {
		return isUseWenZhang;
	}

	public void setIsUseWenZhang(boolean isUseWenZhang) {
		this.isUseWenZhang = isUseWenZhang;
	}

	public boolean isUseXiangce() {
		return isUseXiangce;
	}

	public void setIsUseXiangce(boolean isUseXiangce) {
		this.isUseXiangce = isUseXiangce;
	}

	public boolean isUseResources() {
		return isUseResources;
	}

	public void setIsUseResources(boolean isUseResources) {
		this.isUseResources = isUseResources;
	}

	public boolean isUseMyClass() {
		return isUseMyClass;
	}

	public void setIsUseMyClass(boolean isUseMyClass) {
		this.isUseMyClass = isUseMyClass;
	}

	public String getSurveyUrl() {
		return surveyUrl;
	}

	public void setSurveyUrl(String surveyUrl) {
		this.surveyUrl = surveyUrl;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getMsgcenterAppid() {
		// Returns the fixed default when the field is null or empty, which covers an empty value
		// stored by parseJSON.
		return TextUtils.isEmpty(msgcenterAppid) ? "YOUR_MSGCENTER_APPID" : msgcenterAppid;
	}

	public void setMsgcenterAppid(String msgcenterAppid) {
		this.msgcenterAppid = msgcenterAppid;
	}

	public String getMsgcenterSecret() {
		// Same fallback rule as getMsgcenterAppid: null or empty gives the fixed default.
		return TextUtils.isEmpty(msgcenterSecret) ? "YOUR_MSGCENTER_SECRET" : msgcenterSecret;
	}

	public void setMsgcenterSecret(String msgcenterSecret) {
		this.msgcenterSecret = msgcenterSecret;
	}

	@Override
	public String toString() {
		// The output includes token, mobnum, email and idcardno. It omits the service addresses
		// after aamifUrl, msconfig and its flags, and the message-center appid and secret.
		return "JyUser [result=" + result 
				+ ", usessionid=" + usessionid 
				+ ", personid=" + personid
				+ ", token=" + token 
				+ ", areaCode=" + areaCode 
				+ ", areaName=" + areaName 
				+ ", account="
				+ account 
				+ ", eduaccount=" + eduaccount 
				+ ", name=" + name 
				+ ", usertype=" + usertype 
				+ ", childName=" + childName + ", mobnum="
				+ mobnum + ", grade=" + grade + ", classid=" + classid 
				+ ", classname=" + classname + ", orgid=" + orgid 
				+ ", organame=" + organame
				+ ", teachesubjectlist=" + teachesubjectlist
				+ ", gradeList=" + gradeList
				+ ", subjectList=" + subjectList
				+ ", logintime=" + logintime
				+ ", classEntitys=" + classEntitys
				+ ", childs=" + childs
				+ ", master=" + master
				+ ", platformCode=" + platformCode
				+ ", portalUrl=" + portalUrl
				+ ", spaceUrl=" + spaceUrl
				+ ", aamifUrl=" + aamifUrl
				+ ", email = " + email
				+ ", idcard = " + idcardno + "]";
	}
	

}
