package com.cylalix.app.educloud.arrangehomework.bean;

import java.io.Serializable;

/**
 * One entry of the deadline picker: the year, and the day ("MM.dd 星期X") or hour ("HH") shown.
 */
public class TimeBean implements Serializable {

	/**
	 * Kept apart from time because the day text "MM.dd 星期X" carries no year.
	 */
	private String year;
	private String time;

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
