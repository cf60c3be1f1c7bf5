/*
 * Stand-in for the Weibo SDK's AuthInfo (sign-in service not served by Maven Central): the app
 * key, redirect URL and scope the app registers with.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
	public final String appKey;
	public final String redirectUrl;

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
	}
}
