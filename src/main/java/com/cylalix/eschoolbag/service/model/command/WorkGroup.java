package com.cylalix.eschoolbag.service.model.command;

import java.io.Serializable;

/**
 * One group of works in WorkGroupTmp.
 */
public class WorkGroup implements Serializable {
	/**
	 * Fixed so serialized WorkGroups keep matching this class.
	 */
	private static final long serialVersionUID = 1L;
}
