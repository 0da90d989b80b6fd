package com.cylalix.eschoolbag.service;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackMsgUtil {

	/**
	 * The throwable's stack trace as text, for the log.
	 */
	public static String getStackMsg(Throwable e) {
		// Includes the causes, as printStackTrace writes them. A null e throws.
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
