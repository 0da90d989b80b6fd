package net.cylalix.app.eyu.im.task;

import android.content.Context;

import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.im.filter.NetMessageData;
import net.cylalix.app.eyu.im.protobuf.Message.Login;

/**
 * Sign-in packet of the IM connection.
 */
public class LoginTask implements Task {
	/**
	 * Builder setters reject null, so null fields are skipped and keep the message's defaults.
	 */
	private Context context;
	private String username;
	private String personid;
	private String password;
	private int version;
	private String realName;
	private String userType;
	private String schoolId;
	private String areaCode;
	private String grade;
	private String subject;
	private int master;

	public LoginTask(Context context) {
		this.context = context;
	}

	@Override
	public void postMsg() {
		IMConnectorManager.getInstance().send(packageMsg());
	}

	@Override
	public NetMessageData packageMsg() {
		Login.Builder builder = Login.newBuilder();
		if (username != null)
			builder.setUsername(username);
		if (personid != null)
			builder.setPersonid(personid);
		if (password != null)
			builder.setPassword(password);
		// version and master are always set, as 0 when never given.
		builder.setVersion(version);
		if (realName != null)
			builder.setRealname(realName);
		if (userType != null)
			builder.setUsertype(userType);
		if (schoolId != null)
			builder.setSchoolId(schoolId);
		if (areaCode != null)
			builder.setAreaCode(areaCode);
		if (grade != null)
			builder.setGrade(grade);
		if (subject != null)
			builder.setSubject(subject);
		builder.setMaster(master);
		byte[] loginMsg = builder.build().toByteArray();
		// The length is the encoded Login size, and the type is LOGIN.
		return new NetMessageData(loginMsg.length, Constant.PackageType.LOGIN, loginMsg);
	}

	/**
	 * The server answers sign-in with a Response packet, which ResponseTask handles.
	 */
	@Override
	public void parseMsg(byte[] data) {
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPersonid(String personid) {
		this.personid = personid;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setMaster(int master) {
		this.master = master;
	}
}
