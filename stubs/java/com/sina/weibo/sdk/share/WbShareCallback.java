/*
 * Stand-in for the Weibo SDK's WbShareCallback (share service not served by Maven Central).
 */
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
	void onWbShareSuccess();

	void onWbShareCancel();

	void onWbShareFail();
}
