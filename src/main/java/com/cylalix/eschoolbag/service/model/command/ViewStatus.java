/*
 * Carries one integer status and prints it as, e.g., ViewStatus [2].
 */
package com.cylalix.eschoolbag.service.model.command;

public class ViewStatus {
	int status = 0;

	public ViewStatus(int status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return "ViewStatus [" + status + "]";
	}
}
