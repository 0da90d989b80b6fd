package com.cylalix.eschoolbag.service.model;

/**
 * 教师端与学生端交互指令
 * 
 */
public class MutualCommand {
	/**
	 * Command codes 0 to 7; each value must stay unique so a received code maps to one command.
	 */
	public static final int None = 0;// 命令为空
	public static final int QuitClassroom = 1;// 退出课堂
	public static final int AllVote = 2;// 全员抢答
	public static final int UniqueVote = 3;// 单人抢答
	public static final int RemoteControl = 4;// 远程控制
	public static final int MonitStudent = 5;// 监视学生
	public static final int StudentShow = 6;// 学生展示
	public static final int TeacherShow = 7;// 教师展示
}
