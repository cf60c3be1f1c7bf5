/*
 * Stand-in for Tencent's AV SDK (real-time voice, a device and a service not served by Maven
 * Central): a room one AVContext has entered.
 */
package com.tencent.av.sdk;

public class AVRoom {
	/** What enterRoom needs: the room (relation) id and whether an empty room may be opened. */
	public static class EnterRoomParam {
		public int relationId;
		public boolean autoCreateRoom;
	}

	protected final int mRoomId;

	AVRoom(int roomId) {
		mRoomId = roomId;
	}

	public long getRoomId() {
		return mRoomId;
	}
}
