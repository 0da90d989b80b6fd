/*
 * Stands in for the QQ SDK's com.tencent.tauth.UiError (not served): why a QQ call failed.
 */
package com.tencent.tauth;

public class UiError {

	public int errorCode;
	public String errorMessage;
	public String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}
}
