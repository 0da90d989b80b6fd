/*
 * Serializable holder for a main screen value and a micro-portal URL and name. Its key is the
 * constant "eyu.gateway", not built from a person id the way the contact keys are.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;

public class Gateway implements Serializable {
	public final static String key = "eyu.gateway";
	private String mainscreen;
	private String microportalurl;
	private String microportaname;
	public String getMainscreen() {
		return mainscreen;
	}
	public void setMainscreen(String mainscreen) {
		this.mainscreen = mainscreen;
	}
	public String getMicroportalurl() {
		return microportalurl;
	}
	public void setMicroportalurl(String microportalurl) {
		this.microportalurl = microportalurl;
	}
	public String getMicroportaname() {
		return microportaname;
	}
	public void setMicroportaname(String microportaname) {
		this.microportaname = microportaname;
	}
}
