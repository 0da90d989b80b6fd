/*
 * Holds the reply of a login step as plain data: a result string, a message, and two nested
 * records, one for the signed-in user and one for the platform. The outer bean only stores
 * references and does not parse, check or copy anything. Callers fill it through the full
 * constructor or the setters and read it back through the getters. Both nested records are inner
 * classes, not static ones, so each instance is tied to an enclosing LoginUserBean and must be
 * created as outer.new userInfo() or outer.new platformData(). Every field starts as null under
 * the no-argument constructors.
 */
package com.cylalix.eschoolbag.teachercontroller.bean;

public class LoginUserBean {

	private String result;
	/**
	 * The field has the same name as its nested type. Java keeps type names and variable names
	 * apart, so this compiles, and the getter and setter below refer to the same object.
	 */
	private platformData platformData;
	private userInfo userInfo;
	private String resultMsg;
	
	public LoginUserBean() {
		super();
	}
	
	/**
	 * Stores the four arguments as given, with no null checks. The fully qualified parameter types
	 * name the same nested classes as the simple names the fields use.
	 */
	public LoginUserBean(String result,
			com.cylalix.eschoolbag.teachercontroller.bean.LoginUserBean.platformData platformData,
			com.cylalix.eschoolbag.teachercontroller.bean.LoginUserBean.userInfo userInfo,
			String resultMsg) {
		super();
		this.result = result;
		this.platformData = platformData;
		this.userInfo = userInfo;
		this.resultMsg = resultMsg;
	}



	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public com.cylalix.eschoolbag.teachercontroller.bean.LoginUserBean.platformData getPlatformData() {
		return platformData;
	}

	public void setPlatformData(
			com.cylalix.eschoolbag.teachercontroller.bean.LoginUserBean.platformData platformData) {
		this.platformData = platformData;
	}

	public com.cylalix.eschoolbag.teachercontroller.bean.LoginUserBean.userInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(
			com.cylalix.eschoolbag.teachercontroller.bean.LoginUserBean.userInfo userInfo) {
		this.userInfo = userInfo;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	/**
	 * Calls toString on both nested records, so every user and platform field appears in one
	 * string. A null nested record prints as null.
	 */
	@Override
	public String toString() {
		return "LoginUserBean [result=" + result + ", platformData="
				+ platformData + ", userInfo=" + userInfo + ", resultMsg="
				+ resultMsg + "]";
	}
	
    /**
     * Describes the signed-in user. Its platformCode is a separate copy from the one in
     * platformData, and nothing here keeps the two in step.
     */
    public class userInfo{
    	private String personid;
    	private String account;
    	private String accountid;
    	private String gender;
    	private String realName;
    	private String tgcticket;
    	private String usertype;
    	private String usessionid;
    	private String platformCode;
    	private String userId;
    	/**
    	 * Takes ten strings in a fixed order. All of them are Strings, so swapping two arguments
    	 * still compiles and stores the values in the wrong fields.
    	 */
    	public userInfo(String personid, String account, String accountid,
				String gender, String realName, String tgcticket,
				String usertype, String usessionid, String platformCode,
				String userId) {
			super();
			this.personid = personid;
			this.account = account;
			this.accountid = accountid;
			this.gender = gender;
			this.realName = realName;
			this.tgcticket = tgcticket;
			this.usertype = usertype;
			this.usessionid = usessionid;
			this.platformCode = platformCode;
			this.userId = userId;
		}
    	public userInfo(){};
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
		public String getAccountid() {
			return accountid;
		}
		public void setAccountid(String accountid) {
			this.accountid = accountid;
		}
		public String getGender() {
			return gender;
		}
		public void setGender(String gender) {
			this.gender = gender;
		}
		/**
		 * This accessor pair uses a lowercase r after get and set, so callers must use that exact
		 * spelling rather than getRealName.
		 */
		public String getrealName() {
			return realName;
		}
		public void setrealName(String realName) {
			this.realName = realName;
		}
		public String getTgcticket() {
			return tgcticket;
		}
		public void setTgcticket(String tgcticket) {
			this.tgcticket = tgcticket;
		}
		public String getUsertype() {
			return usertype;
		}
		public void setUsertype(String usertype) {
			this.usertype = usertype;
		}
		public String getUsessionid() {
			return usessionid;
		}
		public void setUsessionid(String usessionid) {
			this.usessionid = usessionid;
		}
		public String getPlatformCode() {
			return platformCode;
		}
		public void setPlatformCode(String platformCode) {
			this.platformCode = platformCode;
		}
		public String getUserId() {
			return userId;
		}
		public void setUserId(String userId) {
			this.userId = userId;
		}
		@Override
		public String toString() {
			return "userInfo [personid=" + personid + ", account=" + account
					+ ", accountid=" + accountid + ", gender=" + gender
					+ ", realName=" + realName + ", tgcticket=" + tgcticket
					+ ", usertype=" + usertype + ", usessionid=" + usessionid
					+ ", platformCode=" + platformCode + ", userId=" + userId
					+ "]";
		}
    	
    }
    
    
    
    
    /**
     * Describes the platform the user signed in to. Like userInfo, it is an inner class, so it
     * keeps a hidden reference to the LoginUserBean that created it.
     */
    public class platformData{

		public platformData() {
			super();
		}

		/**
		 * Fills all eight fields in the order they are declared. The fields are declared after the
		 * constructors, which Java allows because declaration position does not limit access from
		 * a constructor.
		 */
		public platformData(String encryption, String id, String loginUrl,
				String platformCode, String platformrealName,
				String platformUrl, String status, String syncTime) {
			super();
			this.encryption = encryption;
			this.id = id;
			this.loginUrl = loginUrl;
			this.platformCode = platformCode;
			this.platformrealName = platformrealName;
			this.platformUrl = platformUrl;
			this.status = status;
			this.syncTime = syncTime;
		}
    	
		private String encryption;
		private String id;
		private String loginUrl;
		private String platformCode;
		private String platformrealName;
		private String platformUrl;
		private String status;
		private String syncTime;
		
		public String getEncryption() {
			return encryption;
		}
		public void setEncryption(String encryption) {
			this.encryption = encryption;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getLoginUrl() {
			return loginUrl;
		}
		public void setLoginUrl(String loginUrl) {
			this.loginUrl = loginUrl;
		}
		public String getPlatformCode() {
			return platformCode;
		}
		public void setPlatformCode(String platformCode) {
			this.platformCode = platformCode;
		}
		public String getPlatformrealName() {
			return platformrealName;
		}
		public void setPlatformrealName(String platformrealName) {
			this.platformrealName = platformrealName;
		}
		public String getPlatformUrl() {
			return platformUrl;
		}
		public void setPlatformUrl(String platformUrl) {
			this.platformUrl = platformUrl;
		}
		public String getStatus() {
			return status;
		}
		public void setStatus(String status) {
			this.status = status;
		}
		public String getSyncTime() {
			return syncTime;
		}
		public void setSyncTime(String syncTime) {
			this.syncTime = syncTime;
		}
		/**
		 * Lists all eight fields and prints null for any that the no-argument constructor left
		 * unset.
		 */
		@Override
		public String toString() {
			return "platformData [encryption=" + encryption + ", id=" + id
					+ ", loginUrl=" + loginUrl + ", platformCode="
					+ platformCode + ", platformrealName=" + platformrealName
					+ ", platformUrl=" + platformUrl + ", status=" + status
					+ ", syncTime=" + syncTime + "]";
		}
 
    }

}
