/*
 * Carries a time as separate hour, minute and second ints, stored without range checks, so 90
 * seconds stays 90.
 */
package com.cylalix.eschoolbag.service.model.command;

/*
 * 发送学生作答时间
 */
public class SendTime<T> {
	int Hour;
	int Min;
	int Sec;

	public SendTime(int hour, int min, int sec) {
		super();
		Hour = hour;
		Min = min;
		Sec = sec;
	}

}
