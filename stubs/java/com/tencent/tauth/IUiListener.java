/*
 * Stand-in for the QQ open SDK's IUiListener (sign-in/share service not served by Maven Central):
 * the answer of a sign-in or a share. See Tencent.
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
