/*
 * Pairs a name with a list of Message records, both public mutable fields.
 */
package net.cylalix.app.eyu.entity;

import java.util.List;

import net.cylalix.app.eyu.db.Message;

public class MessageHistoryItem {

	public String name;
	public List<Message> list;
	
}
