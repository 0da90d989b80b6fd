/*
 * Maps numeric command and activity codes to Chinese display labels. Three independent switch
 * tables cover phone command codes, PC activity numbers and general activity names, and the same
 * label can sit under different numbers in different tables. Any unmatched code returns null, so
 * callers must handle null before showing the text.
 */
package com.cylalix.eschoolbag.teachercontroller.util;

import com.lanterel.analytics.Debug;

public class MutualUtil {
    //获取手机端发送命令的状态
    public static String comparisonCommand(int command) {
        // Every code received is logged, including ones without a label.
        Debug.d("手机端发送命令" + command);
        String cmdString = null;
        // Phone codes are sparse (71, 100, 110, 120, 140, 141, 153); e.g. 141 gets a label but 142
        // returns null.
        switch (command) {
            case 71:
                cmdString = "互动投票";
                break;
            case 100:
                cmdString = "屏幕广播";
                break;
            case 110:
                cmdString = "学生演示";
                break;
            case 120:
                cmdString = "分享屏幕";
                break;
            case 140:
                cmdString = "学生重启";
                break;
            case 141:
                cmdString = "学生关机";
                break;
            case 153:
                cmdString = "学生抢答";
                break;
        }
        return cmdString;
    }

    //获取PC端发送命令的状态
    public static String pccomparisonCommand(int activityNo) {
        String commandString = null;
        // PC numbers run 0 to 7 with no gaps, and 0 has its own label, so only values outside 0–7
        // return null; 3 here shares its label with phone code 153.
        switch (activityNo) {
            case 0:
                commandString = "暂无操作";
                break;
            case 1:
                commandString = "退出班级";
                break;
            case 2:
                commandString = "互动投票";
                break;
            case 3:
                commandString = "学生抢答";
                break;
            case 4:
                commandString = "学生关机";
                break;
            case 5:
                commandString = "学生演示";
                break;
            case 6:
                commandString = "分享屏幕";
                break;
            case 7:
                commandString = "屏幕广播";
                break;

        }
        return commandString;
    }



	/**
	 * 获取活动名称
	 */
	public static String getCommandName(int activityNo) {
		String commandString = null;
		// Covers 1 to 14 with no case 0, so 0 returns null.
		switch (activityNo) {

			case 1:
				commandString = "作品观摩";
				break;
			case 2:
				commandString = "学生抢答";
				break;
			case 3:
				commandString = "学生答题";
				break;
			case 4:
				commandString = "随堂检测";
				break;
			case 5:
				commandString = "弹幕";
				break;
			case 6:
				commandString = "屏幕广播";
				break;
			case 7:
				commandString = "学生演示";
				break;
			case 8:
				commandString = "文件传输";
				break;
			case 9:
				commandString = "播放图片";
				break;
			case 10:
				commandString = "播放视频";
				break;
			case 11:
				commandString = "遥控器翻页板书";
				break;
			case 12:
				commandString = "发送PPT";
				break;
			// Codes 12 and 13 return the same label, so the name alone cannot tell them apart.
			case 13:
				commandString = "发送PPT";
				break;
			case 14:
				commandString = "发送板书";
				break;
		}
		return commandString;
	}
}
