/*
 * Stand-in for Tencent's IM SDK internals (not served by Maven Central): the tiny id, a number the
 * IM service gives each identifier at its first login on this device.
 */
package com.tencent.openqq;

import java.util.HashMap;
import java.util.Map;

public class IMSdkInt {
	private static final IMSdkInt sInstance = new IMSdkInt();
	private final Map<String, Long> mTinyIds = new HashMap<String, Long>();
	private long mTinyId;

	public static IMSdkInt get() {
		return sInstance;
	}

	/** Called by TIMManager's login. */
	public synchronized void login(String identifier) {
		Long id = mTinyIds.get(identifier);
		if (id == null) {
			id = 144115200000000000L + mTinyIds.size() + 1;
			mTinyIds.put(identifier, id);
		}
		mTinyId = id;
	}

	public synchronized long getTinyId() {
		return mTinyId;
	}
}
