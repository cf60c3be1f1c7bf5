/*
 * Stand-in for the Weibo SDK's WbShareHandler (share service not served by Maven Central, no
 * Weibo client here): plays the client that takes a message. A message with neither text, image
 * nor web page is refused; a taken one is kept in sharedMessages and answered as sent. The answer
 * reaches a WbShareCallback activity directly, and doResultIntent reads an answer intent's
 * "_weibo_resp_errcode" (0 sent, 1 cancelled, else failed).
 */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

import java.util.ArrayList;
import java.util.List;

public class WbShareHandler {
	public static final List<WeiboMultiMessage> sharedMessages = new ArrayList<WeiboMultiMessage>();
	private final Activity activity;
	private boolean registered;

	public WbShareHandler(Activity activity) {
		this.activity = activity;
	}

	public boolean registerApp() {
		registered = WbSdk.getAuthInfo() != null;
		return registered;
	}

	public void shareMessage(final WeiboMultiMessage message, boolean clientOnly) {
		// The clientOnly argument is ignored here, and nothing is launched: any registered,
		// non-empty message counts as sent. In the Weibo SDK it chooses whether only the Weibo
		// client may take the share or a web page may stand in.
		final boolean taken = registered && message != null
				&& (message.textObject != null || message.imageObject != null || message.mediaObject != null);
		if (taken) {
			sharedMessages.add(message);
		}
		if (activity instanceof WbShareCallback) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					answer(taken ? 0 : 2, (WbShareCallback) activity);
				}
			});
		}
	}

	public void doResultIntent(Intent intent, WbShareCallback callback) {
		if (intent == null || !intent.hasExtra("_weibo_resp_errcode")) {
			return;
		}
		answer(intent.getIntExtra("_weibo_resp_errcode", 2), callback);
	}

	private static void answer(int code, WbShareCallback callback) {
		if (code == 0) {
			callback.onWbShareSuccess();
		} else if (code == 1) {
			callback.onWbShareCancel();
		} else {
			callback.onWbShareFail();
		}
	}
}
