/*
 * Holds a result string, a usessionid and two nested records with two string fields each. No
 * constructor takes values, so everything is set through setters. Both nested records are inner
 * classes, so each needs an enclosing PlatfromLoginBean and is created as outer.new data() or
 * outer.new userinfo().
 */
package com.cylalix.eschoolbag.teachercontroller.bean;

public class PlatfromLoginBean {

	private String result;
	private String usessionid;
	private data data;
	private userinfo userinfo;
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getUsessionid() {
		return usessionid;
	}
	public void setUsessionid(String usessionid) {
		this.usessionid = usessionid;
	}
	public data getData() {
		return data;
	}
	public void setData(data data) {
		this.data = data;
	}
	public userinfo getUserInfo() {
		return userinfo;
	}
	/**
	 * The parameter is named userInfo but is stored in the field userinfo. The accessor pair keeps
	 * the capital I, while the field and its type do not.
	 */
	public void setUserInfo(userinfo userInfo) {
		this.userinfo = userInfo;
	}
	
    public class userinfo {
    	private String personid;
    	private String name;
		public String getPersonid() {
			return personid;
		}
		public void setPersonid(String personid) {
			this.personid = personid;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
    
    }
    
	
    public class data {
    	private String platformCode;
    	private String platformUrl;
		public String getPlatformCode() {
			return platformCode;
		}
		public void setPlatformCode(String platformCode) {
			this.platformCode = platformCode;
		}
		public String getPlatformUrl() {
			return platformUrl;
		}
		public void setPlatformUrl(String platformUrl) {
			this.platformUrl = platformUrl;
		}
    	
    	
    }
    

    

}
