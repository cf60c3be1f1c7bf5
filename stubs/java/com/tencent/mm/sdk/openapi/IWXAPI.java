/*
 * Stand-in for the WeChat open SDK's IWXAPI (a sign-in/share service not served by Maven Central
 * and not runnable here): only the members the app calls. WXAPIFactory hands out the one that
 * plays the WeChat client.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	/** Whether the WeChat client is on the device. */
	boolean isWXAppInstalled();

	/** Registers the app id with the client; requests are refused until it is registered. */
	boolean registerApp(String appId);

	/** Sends a request to the client, which answers through the app's WXEntryActivity. */
	boolean sendReq(BaseReq req);

	/** Turns the client's answer intent into onResp; false when the intent is no answer. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
