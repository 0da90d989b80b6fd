/*
 * Empty Serializable base type with a fixed serialVersionUID; it declares no fields or methods of
 * its own.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;

public class BaseEntity implements Serializable{

	private static final long serialVersionUID = 1L;
}
