/*
 * Serializable wrapper around a list of WorkGroup objects that can be read and replaced; the list
 * is stored by reference.
 */
package com.cylalix.eschoolbag.service.model.command;

import java.io.Serializable;
import java.util.List;

public class WorkGroupTmp implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Serializing this wrapper also serializes every WorkGroup in the list, so those elements must
	 * be Serializable, or NotSerializableException is thrown.
	 */
	private List<WorkGroup> WorkGroup;

	public WorkGroupTmp(List<WorkGroup> workGroup) {
		super();
		WorkGroup = workGroup;
	}

	public List<WorkGroup> getWorkGroup() {
		return WorkGroup;
	}

	public void setWorkGroup(List<WorkGroup> workGroup) {
		WorkGroup = workGroup;
	}

}
