/*
 * Serializable description of one related resource: title, type, URL and lookCount, all as
 * strings; ResourceInfo holds a list of these beside its main resource.
 */
package com.cylalix.app.educloud.entity;

import java.io.Serializable;

public class OtherResItem implements Serializable {
	private static final long serialVersionUID = 1L;
	String resourceTitle;
	String resourceType;
	String resourceUrl;
	String lookCount;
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
	
	
}
