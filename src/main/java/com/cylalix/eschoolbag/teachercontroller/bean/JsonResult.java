/*
 * Public-field holder for a teacher's class details and the network endpoints tied to it. The
 * details are class type, id and name, teacher, and subject. The endpoints are the command group
 * IP and port, the feedback receive port, and the terminal TCP command and heartbeat listen ports.
 * It also holds the class's StuentBean list. Fields are filled through the full constructor or set
 * directly, and no value is validated.
 */
package com.cylalix.eschoolbag.teachercontroller.bean;

import java.util.List;

/**
 * 教师班级信息
 */
public class JsonResult {

    public int classType;

    public String classId;

    public String className;//班级名称

    public String teacherId;

    public String teacherName;

    public String subjectId;

    public String subjectFullName;

    /**
     * Together with comandGroupPort, this forms the command group address.
     */
    public String commandGroupIp;

    public int comandGroupPort;

    public int commandFeedbackReceivePort;

    public int ternimalTcpCommandListenPort;

    public int ternimalHeartBeatListenPort;

    /**
     * Despite its name, this list holds StuentBean objects; the constructor stores the caller's
     * list reference as given, so later changes through that list are visible here.
     */
    public List<StuentBean> studentIdList;

    public JsonResult(int classType, String classId, String className, String teacherId, String teacherName, String subjectId, String subjectFullName, String commandGroupIp, int comandGroupPort, int commandFeedbackReceivePort, int ternimalTcpCommandListenPort, int ternimalHeartBeatListenPort, List<StuentBean> studentIdList) {
        this.classType = classType;
        this.classId = classId;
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
        this.studentIdList = studentIdList;
    }

    /**
     * Leaves every int at 0 and every reference null.
     */
    public JsonResult() {
    }

    /**
     * The text starts with "Result [" and prints the student list through the list's own toString.
     */
    @Override
    public String toString() {
        return "Result [classType=" + classType + ", classId=" + classId
                + ", className=" + className + ", teacherId=" + teacherId
                + ", teacherName=" + teacherName + ", subjectId=" + subjectId
                + ", subjectFullName=" + subjectFullName
                + ", commandGroupIp=" + commandGroupIp
                + ", comandGroupPort=" + comandGroupPort
                + ", commandFeedbackReceivePort="
                + commandFeedbackReceivePort
                + ", ternimalTcpCommandListenPort="
                + ternimalTcpCommandListenPort
                + ", ternimalHeartBeatListenPort="
                + ternimalHeartBeatListenPort + ", studentIdList="
                + studentIdList + "]";
    }

}
