/*
 * Pairs an int command header with a Gson JsonObject body. Both are set at construction and can be
 * replaced through setters.
 */
package com.cylalix.eschoolbag.service.model;

import com.google.gson.JsonObject;

public class RecvData {
	int commandHeader;
	JsonObject commandContent;

	public RecvData(int commandHeader, JsonObject commandContent) {
		super();
		this.commandHeader = commandHeader;
		this.commandContent = commandContent;
	}

	public int getCommandHeader() {
		return commandHeader;
	}

	public void setCommandHeader(int commandHeader) {
		this.commandHeader = commandHeader;
	}

	public JsonObject getCommandContent() {
		return commandContent;
	}

	public void setCommandContent(JsonObject commandContent) {
		this.commandContent = commandContent;
	}

	@Override
	public String toString() {
		// The body prints through JsonObject.toString as JSON text, or as null when no object is
		// set.
		return "RecvData [commandHeader=" + commandHeader + ", commandContent="
				+ commandContent + "]";
	}

}
