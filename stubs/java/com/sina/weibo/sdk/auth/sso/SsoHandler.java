/*
 * Stand-in for the Weibo SDK's SsoHandler (sign-in service not served by Maven Central, no Weibo
 * client here): plays the client's authorisation. The account it hands over is this device's
 * Weibo account: the system property "weibo.uid" when set, else one made once per device and kept
 * in the app's preferences; the token is new for each sign-in. Without an installed AuthInfo
 * (WbSdk.install) it fails as the SDK does.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

import java.util.UUID;

public class SsoHandler {
	private final Activity activity;

	public SsoHandler(Activity activity) {
		this.activity = activity;
	}

	public void authorizeClientSso(final WbAuthListener listener) {
		// Answers on the main thread's next message without opening any screen, whereas the SDK
		// starts the Weibo client and delivers the result through authorizeCallBack.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (WbSdk.getAuthInfo() == null) {
					listener.onFailure(new WbConnectErrorMessage("-1", "WbSdk not installed"));
					return;
				}
				listener.onSuccess(new Oauth2AccessToken(deviceUid(activity), UUID.randomUUID().toString().replace("-", ""), 7 * 24 * 3600));
			}
		});
	}

	/** Results come straight to the listener, so there is nothing left to take from the activity result. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}

	static String deviceUid(Context context) {
		String uid = System.getProperty("weibo.uid");
		if (uid != null && uid.length() > 0) {
			return uid;
		}
		SharedPreferences sp = context.getSharedPreferences("weibo_standin", Context.MODE_PRIVATE);
		uid = sp.getString("uid", null);
		if (uid == null) {
			uid = String.valueOf(1000000000L + (UUID.randomUUID().getMostSignificantBits() & 0x7fffffffL));
			sp.edit().putString("uid", uid).commit();
		}
		return uid;
	}
}
