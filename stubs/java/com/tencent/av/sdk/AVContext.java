/*
 * Stand-in for Tencent's AV SDK (real-time voice rooms; a device and a service not served by Maven
 * Central). A context is made for an account (Config); it starts only for the identifier logged in
 * to IM on this device (TIMManager stand-in; else error 1101). A started context enters one room at
 * a time (AVRoomMulti keeps the rooms of this process) and owns the audio device (AVAudioCtrl).
 * Answers reach the callbacks on the main thread.
 */
package com.tencent.av.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.TIMManager;

public class AVContext {
	public static class Config {
		public int sdk_app_id;
		public String account_type;
		public String app_id_at3rd;
		public String identifier;
	}

	public static abstract class StartContextCompleteCallback {
		public abstract void OnComplete(int result);
	}

	public static class StopContextCompleteCallback {
		public void OnComplete() {
		}
	}

	private final Config mConfig;
	private final AVAudioCtrl mAudioCtrl = new AVAudioCtrl(this);
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mStarted;
	private boolean mPaused;
	private AVRoomMulti mRoom;

	private AVContext(Config config) {
		mConfig = config;
	}

	public static AVContext createContext(Config config) {
		return config == null ? null : new AVContext(config);
	}

	public static String getSDKVersion() {
		return "AV stand-in 1.0";
	}

	String getIdentifier() {
		return mConfig.identifier;
	}

	public int startContext(Context context, final StartContextCompleteCallback callback) {
		final int result = (mConfig.identifier != null && mConfig.identifier.equals(TIMManager.getInstance().getLoginUser())) ? 0 : 1101;
		mStarted = result == 0;
		mAudioCtrl.attach(context);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.OnComplete(result);
			}
		});
		return result;
	}

	public int stopContext(final StopContextCompleteCallback callback) {
		exitRoom();
		mStarted = false;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.OnComplete();
			}
		});
		return 0;
	}

	public void onDestroy() {
		mAudioCtrl.setDelegate(null);
	}

	public void onPause() {
		mPaused = true;
		onAudioChanged();
	}

	public void onResume() {
		mPaused = false;
		onAudioChanged();
	}

	public AVAudioCtrl getAudioCtrl() {
		return mAudioCtrl;
	}

	public AVRoom getRoom() {
		return mRoom;
	}

	/** 1101: context not started, 1003: already in a room. */
	public int enterRoom(int relationType, final AVRoomMulti.Delegate delegate, AVRoom.EnterRoomParam param) {
		final int error = !mStarted ? 1101 : mRoom != null ? 1003 : 0;
		if (error != 0) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					delegate.onEnterRoomComplete(error);
				}
			});
			return error;
		}
		// The auth bits, auth buffer, role and audio category in the parameters are never read
		// here. Any started context may enter any room id, where Tencent's service checks those
		// privileges.
		final AVRoomMulti room = new AVRoomMulti(this, param.relationId, delegate);
		final int result = AVRoomMulti.join(room, param.autoCreateRoom);
		if (result == 0) {
			mRoom = room;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				delegate.onEnterRoomComplete(result);
			}
		});
		if (result == 0) {
			AVRoomMulti.notifyMembers(room.mRoomId, AVRoomMulti.EVENT_ID_ENDPOINT_ENTER, mConfig.identifier);
		}
		return result;
	}

	public int exitRoom() {
		final AVRoomMulti room = mRoom;
		if (room == null) {
			return 1;
		}
		mRoom = null;
		AVRoomMulti.leave(room);
		AVRoomMulti.notifyMembers(room.mRoomId, AVRoomMulti.EVENT_ID_ENDPOINT_EXIT, mConfig.identifier);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				room.mDelegate.onExitRoomComplete(0);
			}
		});
		return 0;
	}

	boolean isActive() {
		return mRoom != null && !mPaused;
	}

	/** The microphone or pause state changed: the room's members hear whether audio comes. */
	void onAudioChanged() {
		if (mRoom != null) {
			AVRoomMulti.notifyMembers(mRoom.mRoomId, mAudioCtrl.sendsAudio() ? AVRoomMulti.EVENT_ID_ENDPOINT_HAS_AUDIO
					: AVRoomMulti.EVENT_ID_ENDPOINT_NO_AUDIO, mConfig.identifier);
		}
	}
}
