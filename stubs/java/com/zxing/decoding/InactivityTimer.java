/*
 * Stand-in for the zxing decoding helper's inactivity timer (com.zxing.decoding), not served by
 * Maven Central: finishes the scanning activity after five minutes without a scan.
 */
package com.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InactivityTimer {
	private static final long DELAY_MS = 5 * 60 * 1000L;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mFinish;

	public InactivityTimer(final Activity activity) {
		mFinish = new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		};
		onActivity();
	}

	public void onActivity() {
		mHandler.removeCallbacks(mFinish);
		mHandler.postDelayed(mFinish, DELAY_MS);
	}

	public void shutdown() {
		mHandler.removeCallbacks(mFinish);
	}
}
