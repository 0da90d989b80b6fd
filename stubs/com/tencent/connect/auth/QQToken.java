/*
 * Stands in for the QQ SDK's com.tencent.connect.auth.QQToken (not served): the access token,
 * its expiry and the user's open id of a QQ session.
 */
package com.tencent.connect.auth;

public class QQToken {

	private String accessToken;
	private long expireTimeMillis;
	private String openId;

	public String getOpenId() {
		return openId;
	}

	/** @param expiresIn seconds from now, as a decimal string */
	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		long seconds;
		try {
			seconds = Long.parseLong(expiresIn);
		} catch (NumberFormatException e) {
			seconds = 0;
		}
		expireTimeMillis = System.currentTimeMillis() + seconds * 1000L;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public boolean isSessionValid() {
		return accessToken != null && openId != null && System.currentTimeMillis() < expireTimeMillis;
	}

	public void clear() {
		accessToken = null;
		openId = null;
		expireTimeMillis = 0;
	}
}
