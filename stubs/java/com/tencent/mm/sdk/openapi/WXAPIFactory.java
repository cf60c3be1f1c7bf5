/*
 * Stand-in for the WeChat open SDK's WXAPIFactory (a sign-in/share service not served by Maven
 * Central and not runnable here): hands out an IWXAPI that plays an installed WeChat client, so
 * the sign-in buttons go on to ShareCore.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean isWXAppInstalled() {
				return true;
			}
		};
	}
}
