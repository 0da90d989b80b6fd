/*
 * Serializable holder for a platform code and a portal URL. It also exposes a fixed key string to
 * callers but does not read or persist anything itself.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * 平台信息
 */
public class Platform implements Serializable {

	private static final long serialVersionUID = -8111371157195062144L;
	
	public final static String key = "account.platform";

	private String platformcode;
	private String portalUrl;
	
	public String getPlatformcode() {
		return platformcode;
	}

	public void setPlatformcode(String platformcode) {
		this.platformcode = platformcode;
	}

	public String getPortalUrl() {
		return portalUrl;
	}

	public void setPortalUrl(String portalUrl) {
		this.portalUrl = portalUrl;
	}
}
