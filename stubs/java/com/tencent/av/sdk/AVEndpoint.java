/*
 * Stand-in for Tencent's AV SDK: one member of a room as another member sees it (its identifier
 * and whether it sends audio, i.e. its microphone is on).
 */
package com.tencent.av.sdk;

public class AVEndpoint {
	public static class Info {
		public String openId;
	}

	private final Info mInfo = new Info();
	private final boolean mHasAudio;

	AVEndpoint(String openId, boolean hasAudio) {
		mInfo.openId = openId;
		mHasAudio = hasAudio;
	}

	public Info getInfo() {
		return mInfo;
	}

	public boolean hasAudio() {
		return mHasAudio;
	}
}
