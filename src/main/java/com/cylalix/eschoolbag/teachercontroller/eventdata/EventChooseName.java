package com.cylalix.eschoolbag.teachercontroller.eventdata;

/**
 * Bus event carrying the name of the pupil the classroom PC picked.
 */
public class EventChooseName {
	private String name;

	public EventChooseName(String name) {
		// Held as given, and null passes through unchanged.
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
