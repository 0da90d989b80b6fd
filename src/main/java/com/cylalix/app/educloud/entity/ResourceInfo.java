/*
 * Serializable response for one resource: result and description, the resource's title, type, URL
 * and lookCount, and a list of OtherResItem entries carrying those same four fields.
 */
package com.cylalix.app.educloud.entity;

import java.io.Serializable;
import java.util.List;

public class ResourceInfo implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * Public, unlike the fields below, so it can be read directly as well as through its getter.
	 */
	public String result;
	public String resultDesc;
	String resourceTitle;
	String resourceType;
	String resourceUrl;
	String lookCount;
	List<OtherResItem> otherResources;
	public String getResult() {
		return result;
	}
	public String getResultDesc() {
		return resultDesc;
	}
	public String getResourceTitle() {
		return resourceTitle;
	}
	public String getResourceType() {
		return resourceType;
	}
	public String getResourceUrl() {
		return resourceUrl;
	}
	public String getLookCount() {
		return lookCount;
	}
	public List<OtherResItem> getOtherResources() {
		return otherResources;
	}
	
}
