/*
 * Stand-in for Tencent's IM SDK (TIM, a sign-in service not served by Maven Central): the IM login
 * the AV SDK (com.tencent.av.sdk stand-in) needs before a context starts. login() needs init()
 * first (error 6013), an account with an identifier and the user signature the app's backend
 * handed out with the room (error 70001 when empty); then that identifier is this device's IM user
 * and gets its tiny id (IMSdkInt). Answers reach the callback on the main thread.
 */
package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.openqq.IMSdkInt;

public class TIMManager {
	private static final TIMManager sInstance = new TIMManager();
	private Context mContext;
	private TIMConnListener mConnListener;
	private volatile String mLoginUser;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static TIMManager getInstance() {
		return sInstance;
	}

	public void init(Context context) {
		mContext = context;
	}

	public String getVersion() {
		return "TIM stand-in 1.0";
	}

	public void setConnectionListener(TIMConnListener listener) {
		mConnListener = listener;
	}

	/** The identifier of the logged-in IM user, or null. */
	public String getLoginUser() {
		return mLoginUser;
	}

	public void login(int sdkAppId, final TIMUser user, String userSig, final TIMCallBack callback) {
		final int code;
		final String desc;
		// The IM service checks the user signature in Tencent's SDK. This stub only checks that
		// the fields are non-empty and the app id is positive, so any non-empty signature logs in.
		if (mContext == null) {
			code = 6013;
			desc = "sdk not initialized";
		} else if (user == null || user.getIdentifier() == null || user.getIdentifier().length() == 0
				|| userSig == null || userSig.length() == 0 || sdkAppId <= 0) {
			code = 70001;
			desc = "invalid user sig";
		} else {
			code = 0;
			desc = null;
			mLoginUser = user.getIdentifier();
			IMSdkInt.get().login(mLoginUser);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (code != 0) {
					callback.onError(code, desc);
					return;
				}
				if (mConnListener != null) {
					mConnListener.onConnected();
				}
				callback.onSuccess();
			}
		});
	}
}
