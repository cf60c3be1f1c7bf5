/*
 * Stand-in for the Weibo SDK's WbSdk (a sign-in/share service not served by Maven Central and
 * not runnable here): keeps the app's AuthInfo for the handlers and plays an installed client.
 */
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
	private static AuthInfo sAuthInfo;

	public static void install(Context context, AuthInfo authInfo) {
		sAuthInfo = authInfo;
	}

	public static boolean isWbInstall(Context context) {
		// This is always true here, unlike the SDK, which checks for the Weibo client.
		return true;
	}

	public static AuthInfo getAuthInfo() {
		return sAuthInfo;
	}
}
