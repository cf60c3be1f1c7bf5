/*
 * Stand-in for Tencent's QAL SDK (the IM SDK's access layer, not served by Maven Central): only its
 * version is asked for.
 */
package com.tencent.qalsdk;

public class QALSDKManager {
	private static final QALSDKManager sInstance = new QALSDKManager();

	public static QALSDKManager getInstance() {
		return sInstance;
	}

	public String getSdkVersion() {
		// A fixed string in this stub, where the SDK reports its own version.
		return "QAL stand-in 1.0";
	}
}
