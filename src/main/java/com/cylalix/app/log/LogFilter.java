/*
 * Base filter whose filter method returns false for every string; subclasses can override it.
 */
package com.cylalix.app.log;

public class LogFilter {
	public boolean filter(String str) {
		return false;
	}
}
