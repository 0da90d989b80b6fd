/*
 * Carries one group ID string, set by the constructor.
 */
package com.cylalix.eschoolbag.service.model.command;

public class SendGroupId<T> {

	String GroupId;

	public SendGroupId(String groupId) {
		GroupId = groupId;
	}

}
