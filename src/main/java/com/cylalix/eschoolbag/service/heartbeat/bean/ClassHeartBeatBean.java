/*
 * Carries the description of one class session as a serializable value object. It holds the
 * terminal the session runs on, the class, teacher and subject, and a multicast command group
 * address with a set of listening and feedback ports. It also holds an authorization flag, the
 * list of student entries and a teacher software version. It holds no logic beyond storing fields.
 * Instances are filled either in one step through the long constructor or field by field after the
 * no-argument constructor. All fields are package-private, so ClassSuperBean and other classes in
 * this package can reach them without accessors.
 */
package com.cylalix.eschoolbag.service.heartbeat.bean;

import java.io.Serializable;
import java.util.List;

public class ClassHeartBeatBean implements Serializable {

	/**
	 * A plain int code with no range check; it stays 0 unless a constructor or setter assigns it.
	 */
	int  studentJoinClassType;
	/**一体机Id,就是mac，字符串*/
	String  interactiveId;
	
	/** 课班校区Id */
	String classId;
	/**课班校区名称*/
	String className;
	/** 教师Id */
	String teacherId;
	/**教师名称,应该是姓名*/
	String teacherName;
	/** 课程id */
	String subjectId;
	/**课程名，完整名称？*/
	String subjectFullName;
	
	/** 命令发送组IP */
	String commandGroupIp;
	/** 命令发送组端口，组播 */
	int comandGroupPort;
	/** PC端接收反馈的端口 */
	int  commandFeedbackReceivePort;
	/** 终端TCP命令监听端口 */
	int ternimalTcpCommandListenPort;
	/** 终端HTTP心跳监听端口 */
	int ternimalHeartBeatListenPort;
	/** 一体机遥控命令监听端口 */
	int remoteControlCommandListenPort;
	/**用户监听远程控制的PC端口*/
	int  remoteControllerListenPort;
	/**保留监听接口2*/
	int  remoteControlCommandListenPort2;
	/**保留监听接口3*/
	int  reservedListenPort1;
	/**一体机用户（学生）队列*/
	List<ClassHeartBeatStudentBean>   studentList;
	/**
	 * Null unless set; toString leaves this field out, so it never appears in the logged text of
	 * this object.
	 */
	String teacherSoftwareVersion ;
	/**
	 * 授权
	 */
	boolean isAuthorized = true;

	/**
	 * Leaves every field at its Java default (null, 0 or false) except isAuthorized, which its
	 * initializer sets to true, so an empty instance counts as authorized until
	 * setAuthorized(false) is called.
	 */
	public ClassHeartBeatBean() {
		super();
	}

	/**
	 * Copies each argument into the field of the same name. The parameter order differs from the
	 * field order (classId comes before interactiveId, isAuthorized before studentList), so
	 * positional callers must follow this signature; swapping two String or two int arguments
	 * still compiles. The studentList reference is kept as passed, not copied, so later changes
	 * the caller makes to that list show through this object.
	 */
	public ClassHeartBeatBean(int  studentJoinClassType,String classId,String  interactiveId ,String className,String teacherId,String teacherName,String subjectId,String subjectFullName,
			String commandGroupIp,int comandGroupPort,
			int commandFeedbackReceivePort,int ternimalTcpCommandListenPort,int ternimalHeartBeatListenPort,
			int remoteControlCommandListenPort,int remoteControllerListenPort,int remoteControlCommandListenPort2,int reservedListenPort1,boolean isAuthorized,
			List<ClassHeartBeatStudentBean>   studentList ,String teacherSoftwareVersion) {
		super();
		this.studentJoinClassType = studentJoinClassType;
		this.classId = classId;
		this.interactiveId = interactiveId;
		this.className = className;
		this.teacherId = teacherId;
		this.teacherName = teacherName;
		this.subjectId = subjectId;
		this.subjectFullName = subjectFullName;
		this.commandGroupIp = commandGroupIp;
		this.comandGroupPort = comandGroupPort;
		this.commandFeedbackReceivePort = commandFeedbackReceivePort;
		this.ternimalTcpCommandListenPort = ternimalTcpCommandListenPort;
		this.ternimalHeartBeatListenPort = ternimalHeartBeatListenPort;
		this.remoteControlCommandListenPort = remoteControlCommandListenPort;
		this.remoteControllerListenPort = remoteControllerListenPort;
		this.remoteControlCommandListenPort2 = remoteControlCommandListenPort2;
		this.reservedListenPort1 = reservedListenPort1;
		this.isAuthorized = isAuthorized;
		this.studentList = studentList;
		this.teacherSoftwareVersion = teacherSoftwareVersion;
		
	}

	@Override
	public String toString() {
		// Builds one line with values concatenated as they are, with no escaping of commas inside
		// them; null values print as null, the student list is printed by its own toString under
		// the label ClassHeartBeatStudentBean, and teacherSoftwareVersion is not included.
		return "ClassHeartBeatBean [studentJoinClassType="+studentJoinClassType+", classId="+classId+", interactiveId="+interactiveId+", className="+className+", teacherId=" + teacherId + ", teacherName="+teacherName+", subjectId="+subjectId+", subjectFullName="+subjectFullName+
				", commandGroupIp=" + commandGroupIp + ", comandGroupPort=" + comandGroupPort
				+ ", commandFeedbackReceivePort=" + commandFeedbackReceivePort
				+ ", ternimalTcpCommandListenPort=" + ternimalTcpCommandListenPort
				+ ", ternimalHeartBeatListenPort=" + ternimalHeartBeatListenPort
				+ ", remoteControlCommandListenPort="+remoteControlCommandListenPort +
				", remoteControllerListenPort="+remoteControllerListenPort+
				", remoteControlCommandListenPort2="+remoteControlCommandListenPort2 +
				", reservedListenPort1="+reservedListenPort1 +
				", isAuthorized=" + isAuthorized
				+ ", ClassHeartBeatStudentBean="+studentList+"]";
	}
	

	public int getRemoteControllerListenPort() {
		return remoteControllerListenPort;
	}

	public void setRemoteControllerListenPort(int remoteControllerListenPort) { 
		this.remoteControllerListenPort = remoteControllerListenPort;
	}

	public int getStudentJoinClassType() {
		return studentJoinClassType;
	}

	public void setStudentJoinClassType(int studentJoinClassType) {
		this.studentJoinClassType = studentJoinClassType;
	}

	public String getInteractiveId() {
		return interactiveId;
	}

	public void setInteractiveId(String interactiveId) {
		this.interactiveId = interactiveId;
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

	public String getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}
	
	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getSubjectFullName() {
		return subjectFullName;
	}

	public void setSubjectFullName(String subjectFullName) {
		this.subjectFullName = subjectFullName;
	}

	public String getCommandGroupIp() {
		return commandGroupIp;
	}

	public void setCommandGroupIp(String commandGroupIp) {
		this.commandGroupIp = commandGroupIp;
	}

	public int getComandGroupPort() {
		return comandGroupPort;
	}

	/**
	 * Port setters accept any int; nothing here checks the 0 to 65535 range, so an out-of-range
	 * value is stored as given.
	 */
	public void setComandGroupPort(int comandGroupPort) {
		this.comandGroupPort = comandGroupPort;
	}

	public int getCommandFeedbackReceivePort() {
		return commandFeedbackReceivePort;
	}

	public void setCommandFeedbackReceivePort(int commandFeedbackReceivePort) {
		this.commandFeedbackReceivePort = commandFeedbackReceivePort;
	}

	public int getTernimalTcpCommandListenPort() {
		return ternimalTcpCommandListenPort;
	}

	public void setTernimalTcpCommandListenPort(int ternimalTcpCommandListenPort) {
		this.ternimalTcpCommandListenPort = ternimalTcpCommandListenPort;
	}

	public int getTernimalHeartBeatListenPort() {
		return ternimalHeartBeatListenPort;
	}

	public void setTernimalHeartBeatListenPort(int ternimalHeartBeatListenPort) {
		this.ternimalHeartBeatListenPort = ternimalHeartBeatListenPort;
	}

	public int getRemoteControlCommandListenPort() {
		return remoteControlCommandListenPort;
	}

	public void setRemoteControlCommandListenPort(
			int remoteControlCommandListenPort) {
		this.remoteControlCommandListenPort = remoteControlCommandListenPort;
	}

	/**
	 * Returns the stored list itself, so callers can change it in place; it is null on an instance
	 * built with the no-argument constructor until setStudentList is called.
	 */
	public List<ClassHeartBeatStudentBean> getStudentList() {
		return studentList;
	}

	public void setStudentList(List<ClassHeartBeatStudentBean> studentList) {
		this.studentList = studentList;
	}

	public int getRemoteControlCommandListenPort2() {
		return remoteControlCommandListenPort2;
	}

	public void setRemoteControlCommandListenPort2(
			int remoteControlCommandListenPort2) {
		this.remoteControlCommandListenPort2 = remoteControlCommandListenPort2;
	}

	public int getReservedListenPort1() {
		return reservedListenPort1;
	}

	public void setReservedListenPort1(int reservedListenPort1) {
		this.reservedListenPort1 = reservedListenPort1;
	}

	/**
	 * Under JavaBeans naming this getter and setAuthorized form a boolean property called
	 * authorized, while the field itself is named isAuthorized.
	 */
	public boolean isAuthorized() {
		return isAuthorized;
	}

	public void setAuthorized(boolean isAuthorized) {
		this.isAuthorized = isAuthorized;
	}

	public String getTeacherSoftwareVersion() {
		return teacherSoftwareVersion;
	}

	public void setTeacherSoftwareVersion(String teacherSoftwareVersion) {
		this.teacherSoftwareVersion = teacherSoftwareVersion;
	}
	
}
