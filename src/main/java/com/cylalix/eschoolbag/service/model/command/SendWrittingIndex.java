/*
 * Carries one public integer index, set by the constructor.
 */
package com.cylalix.eschoolbag.service.model.command;

public class SendWrittingIndex<T> {

	public int index;

	public SendWrittingIndex(int index) {
		this.index = index;
	}

}
