/*
 * Stand-in for the QQ open SDK's Tencent (sign-in/share service not served by Maven Central, no QQ
 * client here): plays an installed QQ client. A sign-in hands over this device's QQ account (the
 * system property "qq.openid" when set, else an open id made once per device and kept in the
 * app's preferences) with a new access token; a share with neither a target url nor an image is
 * refused, a taken one is kept in sharedBundles and answered as sent. Answers reach the listener
 * on the main thread.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Tencent {
	public static final List<Bundle> sharedBundles = new ArrayList<Bundle>();
	private final String appId;
	private final Context context;

	private Tencent(String appId, Context context) {
		this.appId = appId;
		this.context = context.getApplicationContext();
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	public boolean isQQInstalled(Context context) {
		// Always true in this stub, whatever is installed; the QQ SDK checks for a QQ client on
		// the device.
		return true;
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		// The activity and scope are ignored: no QQ client or consent screen opens, and the answer
		// is made up here.
		post(new Runnable() {
			@Override
			public void run() {
				try {
					listener.onComplete(new JSONObject().put("ret", 0).put("openid", openId())
							.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase())
							.put("expires_in", 90 * 24 * 3600));
				} catch (JSONException e) {
					listener.onError(new UiError(-1, e.getMessage(), null));
				}
			}
		});
		return 0;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share(params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share(params, listener);
	}

	/** Answers come straight to the listener, so there is nothing left to take from an activity result. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}

	private void share(final Bundle params, final IUiListener listener) {
		final boolean taken = params != null && (params.getString("targetUrl") != null
				|| params.getString("imageLocalUrl") != null || params.getString("imageUrl") != null
				|| params.getStringArrayList("imageUrl") != null);
		if (taken) {
			sharedBundles.add(params);
		}
		post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (taken) {
					try {
						listener.onComplete(new JSONObject().put("ret", 0));
					} catch (JSONException e) {
						listener.onError(new UiError(-1, e.getMessage(), null));
					}
				} else {
					listener.onError(new UiError(-6, "nothing to share", null));
				}
			}
		});
	}

	private String openId() {
		String id = System.getProperty("qq.openid");
		if (id != null && id.length() > 0) {
			return id;
		}
		SharedPreferences sp = context.getSharedPreferences("qq_standin_" + appId, Context.MODE_PRIVATE);
		id = sp.getString("openid", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			sp.edit().putString("openid", id).commit();
		}
		return id;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
