/*
 * Pairs a list of integer group awards with a minimum group count, each readable and replaceable
 * through getters and setters.
 */
package com.cylalix.eschoolbag.service.model.command;

import java.util.List;

public class EventGroupAwards {

	List<Integer> GroupAwardsList;
	int MinGroupCount;
	
	public EventGroupAwards(List<Integer> groupAwardsList, int minGroupCount) {
		super();
		// The list is kept by reference, so later changes to the caller's list show through here.
		GroupAwardsList = groupAwardsList;
		MinGroupCount = minGroupCount;
	}
	public List<Integer> getGroupAwardsList() {
		return GroupAwardsList;
	}
	public void setGroupAwardsList(List<Integer> groupAwardsList) {
		GroupAwardsList = groupAwardsList;
	}
	public int getMinGroupCount() {
		return MinGroupCount;
	}
	public void setMinGroupCount(int minGroupCount) {
		MinGroupCount = minGroupCount;
	}
 
	
	
	
}
