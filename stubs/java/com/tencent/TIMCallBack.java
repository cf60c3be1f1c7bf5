/*
 * Stand-in for Tencent's IM SDK (TIM, not served by Maven Central): the answer of a TIM call such
 * as TIMManager.login, on the main thread.
 */
package com.tencent;

public interface TIMCallBack {
	void onSuccess();

	void onError(int code, String desc);
}
