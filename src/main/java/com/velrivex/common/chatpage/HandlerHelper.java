/*
 * Handler that holds its owner through a SoftReference and will not post runnables once that
 * reference has been cleared or collected. Calling removeCallbacksAndMessagesOnClose with a null
 * token clears the reference and removes every pending callback and message. After that,
 * postRunnable and postDelayedRunnable return false.
 */
package com.velrivex.common.chatpage;

import android.os.Handler;

import java.lang.ref.SoftReference;

/**
 * 使用软引用持有目标对象
 */
public class HandlerHelper extends Handler {
	private SoftReference<Object> reference;

	public HandlerHelper(Object entry) {
		reference = new SoftReference<Object>(entry);
	}

	public void removeCallbacksAndMessagesOnClose(Object token) {
		if (reference != null && token == null)
			reference.clear();
		super.removeCallbacksAndMessages(token);
	}

	private boolean isRunning() {
		if (reference.get() != null)
			return true;
		return false;
	}

	public Object getEntry() {
		return reference != null ? reference.get() : null;
	}

	public boolean postRunnable(Runnable r) {
		if (isRunning())
			return super.post(r);
		return false;
	}

	public boolean postDelayedRunnable(Runnable r, long delayMillis) {
		if (isRunning())
			return super.postDelayed(r, delayMillis);
		return false;
	}
}
