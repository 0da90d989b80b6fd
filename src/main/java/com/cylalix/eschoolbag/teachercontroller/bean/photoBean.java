/*
 * A plain holder for two public strings, photo and info.
 */
package com.cylalix.eschoolbag.teachercontroller.bean;

public class photoBean {
	public String photo;
	public String info;

}
