/*
 * Stand-in for Tencent's IM SDK (TIM): told when the IM connection is up (after a login).
 */
package com.tencent;

public interface TIMConnListener {
	void onConnected();
}
