/*
 * Stand-in for the WeChat open SDK's IWXAPI (a sign-in/share service not served by Maven Central
 * and not runnable here): only the members the app calls. See WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	/** Whether the WeChat client is on the device. */
	boolean isWXAppInstalled();
}
