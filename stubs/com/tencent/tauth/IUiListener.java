/*
 * Stands in for the QQ SDK's com.tencent.tauth.IUiListener (not served; the old three-method
 * form): the outcome of a QQ sign-in or API call.
 */
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
