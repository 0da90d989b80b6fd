/*
 * Stands in for the pickerview library's data.Type (not served): which wheels a time picker shows.
 * HOURS_MINS: two wheels of 0-59, read as minutes and seconds.
 */
package com.libs.pickerview.data;

public enum Type {
	HOURS_MINS(59, 59);

	public final int firstMax;
	public final int secondMax;

	Type(int firstMax, int secondMax) {
		this.firstMax = firstMax;
		this.secondMax = secondMax;
	}
}
