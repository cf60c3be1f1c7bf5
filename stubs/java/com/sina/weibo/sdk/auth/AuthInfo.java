/*
 * Stand-in for the Weibo SDK's AuthInfo (sign-in service not served by Maven Central): what the app
 * registers with (app key, redirect URL, scope); WbSdk.install keeps it for the handlers.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

	/**
	 * Keeps none of its arguments, unlike the SDK's AuthInfo, which holds them.
	 */
	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
