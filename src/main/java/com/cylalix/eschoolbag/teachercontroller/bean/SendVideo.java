/*
 * Stores a file name and two int byte counts, a total and a per-send amount, and prints them. The
 * one-argument and no-argument constructors leave both counts at 0. No check ties the per-send
 * count to the total.
 */
package com.cylalix.eschoolbag.teachercontroller.bean;

public class SendVideo<T> {

	String fileName;
	/**
	 * Because these counts are ints, a value above 2,147,483,647 bytes cannot be stored.
	 */
	int totalByteCount;
	int onceByteCount;
	public SendVideo(String fileName, int totalByteCount, int onceByteCount) {
		super();
		this.fileName = fileName;
		this.totalByteCount = totalByteCount;
		this.onceByteCount = onceByteCount;
	}
	public SendVideo(String fileName) {
		super();
		this.fileName = fileName;
	}
	public SendVideo() {
		super();
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public int getTotalByteCount() {
		return totalByteCount;
	}
	public void setTotalByteCount(int totalByteCount) {
		this.totalByteCount = totalByteCount;
	}
	public int getOnceByteCount() {
		return onceByteCount;
	}
	public void setOnceByteCount(int onceByteCount) {
		this.onceByteCount = onceByteCount;
	}
	@Override
	public String toString() {
		return "SendVideo [fileName=" + fileName + ", totalByteCount="
				+ totalByteCount + ", onceByteCount=" + onceByteCount + "]";
	}
}
