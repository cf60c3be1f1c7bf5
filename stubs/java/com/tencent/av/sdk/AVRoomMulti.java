/*
 * Stand-in for Tencent's AV SDK: a multi-member voice room. The service part lives here, in this
 * process: the members of each room id (every AVContext of this process that entered it — the
 * app's own, and a second member played by a test). Entering, leaving and a member's microphone
 * turning on or off reach every member's Delegate as onEndpointsUpdateInfo, on the main thread.
 */
package com.tencent.av.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVRoomMulti extends AVRoom {
	public static final int EVENT_ID_ENDPOINT_ENTER = 1;
	public static final int EVENT_ID_ENDPOINT_EXIT = 2;
	public static final int EVENT_ID_ENDPOINT_HAS_AUDIO = 5;
	public static final int EVENT_ID_ENDPOINT_NO_AUDIO = 6;

	public static abstract class Delegate {
		public abstract void onEnterRoomComplete(int result);

		public abstract void onExitRoomComplete(int result);

		public abstract void onEndpointsUpdateInfo(int eventId, String[] updateList);

		public abstract void OnPrivilegeDiffNotify(int privilege);
	}

	public static class EnterRoomParam extends AVRoom.EnterRoomParam {
		public long authBits;
		public byte[] authBuffer;
		public String controlRole;
		public int audioCategory;

		public EnterRoomParam(int relationId, long authBits, byte[] authBuffer, String controlRole, int audioCategory,
				boolean autoCreateRoom) {
			this.relationId = relationId;
			this.authBits = authBits;
			this.authBuffer = authBuffer;
			this.controlRole = controlRole;
			this.audioCategory = audioCategory;
			this.autoCreateRoom = autoCreateRoom;
		}
	}

	/** room id → the members' room objects */
	private static final Map<Integer, List<AVRoomMulti>> sRooms = new HashMap<Integer, List<AVRoomMulti>>();
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	final AVContext mContext;
	final Delegate mDelegate;

	AVRoomMulti(AVContext context, int roomId, Delegate delegate) {
		super(roomId);
		mContext = context;
		mDelegate = delegate;
	}

	/** The member of this room with that identifier, or null. */
	public AVEndpoint getEndpointById(String id) {
		synchronized (sRooms) {
			List<AVRoomMulti> members = sRooms.get(mRoomId);
			if (members != null && id != null) {
				for (AVRoomMulti m : members) {
					if (id.equals(m.mContext.getIdentifier())) {
						return new AVEndpoint(id, m.mContext.getAudioCtrl().sendsAudio());
					}
				}
			}
		}
		return null;
	}

	/** Puts the member into its room (1201: no such room and none may be opened). */
	static int join(AVRoomMulti room, boolean create) {
		synchronized (sRooms) {
			List<AVRoomMulti> members = sRooms.get(room.mRoomId);
			if (members == null) {
				if (!create) {
					return 1201;
				}
				members = new ArrayList<AVRoomMulti>();
				sRooms.put(room.mRoomId, members);
			}
			members.add(room);
		}
		return 0;
	}

	static void leave(AVRoomMulti room) {
		synchronized (sRooms) {
			List<AVRoomMulti> members = sRooms.get(room.mRoomId);
			if (members != null) {
				members.remove(room);
				if (members.isEmpty()) {
					sRooms.remove(room.mRoomId);
				}
			}
		}
	}

	/** Tells every member of the room (the one it is about too) that an endpoint changed. */
	static void notifyMembers(int roomId, final int eventId, final String id) {
		List<AVRoomMulti> members;
		synchronized (sRooms) {
			members = sRooms.get(roomId) == null ? new ArrayList<AVRoomMulti>() : new ArrayList<AVRoomMulti>(sRooms.get(roomId));
		}
		for (final AVRoomMulti m : members) {
			sHandler.post(new Runnable() {
				@Override
				public void run() {
					if (m.mContext.getRoom() == m) { // a member that has left hears no more
						m.mDelegate.onEndpointsUpdateInfo(eventId, new String[] { id });
					}
				}
			});
		}
	}
}
