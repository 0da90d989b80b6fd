/*
 * Defines integer codes for classroom interaction commands, one per feature such as answering,
 * barrage, screen broadcast, file transfer and board or PPT paging. The codes run consecutively
 * from 0x01 to 0x0E (1 to 14) and no two share a value, so code can switch on the int to pick the
 * feature; a new code placed after them would be 0x0F.
 */
package com.cylalix.eschoolbag.service.model.command;

public class MutualCommand2 {
	// 学生作答
	public static final int StudentWork = 0x01;
	// 学生抢答
	public static final int StudentRespond = 0x02;
	// 学生答题
	public static final int StudentAnswer = 0x03;
	// 课堂测试
	public static final int ClassTest = 0x04;
	// 学生弹幕
	public static final int Barrage = 0x05;
	// 发送桌面(教师广播)
	public static final int ScreenBroadcast = 0x06;
	// 学生监控
	public static final int StudentMonitor = 0x07;
	// 文件传输
	public static final int FileTransfer = 0x08;
	// 发送图片集
	public static final int PlayImage = 0x09;
	// 发送视频
	public static final int PlayVideo = 0x0A;
	// 板书页码切换
	public static final int TurnBoardPage = 0x0B;
	// 发送PPT文件
	public static final int SendPPT = 0x0C;
	// PPT页码切换
	public static final int TurnPPtPage = 0x0D;
	// 发送板书
	public static final int SendBoard = 0x0E;

}
