/*
 * Stand-in for Tencent's AV SDK: the audio device of a context — microphone on/off (a member with
 * its microphone on sends audio: the room's members are told, see AVRoomMulti), the output (1
 * speaker, 0 earpiece, set on the device's AudioManager; a change reaches the Delegate on the main
 * thread) and the volumes. The microphone hears silence here, so its dynamic volume is 0.
 */
package com.tencent.av.sdk;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

public class AVAudioCtrl {
	public static final int OUTPUT_MODE_HEADSET = 0;
	public static final int OUTPUT_MODE_SPEAKER = 1;

	public static abstract class Delegate {
		protected void onOutputModeChange(int outputMode) {
		}
	}

	private final AVContext mAvContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private AudioManager mAudioManager;
	private Delegate mDelegate;
	private boolean mTraeStarted;
	private boolean mMicOn;
	private boolean mSpeakerOn = true;
	private boolean mSystemApp;
	private int mOutputMode = OUTPUT_MODE_SPEAKER;

	AVAudioCtrl(AVContext context) {
		mAvContext = context;
	}

	void attach(Context context) {
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public boolean startTRAEService() {
		// This only sets the flag that enableMic needs, and no audio engine runs. In Tencent's SDK
		// this call starts the TRAE audio service.
		mTraeStarted = true;
		return true;
	}

	public boolean stopTRAEService() {
		enableMic(false);
		mTraeStarted = false;
		return true;
	}

	public void setDelegate(Delegate delegate) {
		mDelegate = delegate;
	}

	public boolean enableSpeaker(boolean enable) {
		mSpeakerOn = enable;
		return true;
	}

	public void setIsSystemApp(boolean isSystemApp) {
		mSystemApp = isSystemApp;
	}

	public boolean setAudioOutputMode(final int mode) {
		if (mode != OUTPUT_MODE_HEADSET && mode != OUTPUT_MODE_SPEAKER) {
			return false;
		}
		if (mAudioManager != null) {
			mAudioManager.setSpeakerphoneOn(mode == OUTPUT_MODE_SPEAKER);
		}
		if (mode != mOutputMode) {
			mOutputMode = mode;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mDelegate != null) {
						mDelegate.onOutputModeChange(mode);
					}
				}
			});
		}
		return true;
	}

	public int getAudioOutputMode() {
		return mOutputMode;
	}

	/** Needs the audio service (startTRAEService); the room hears of a change. */
	public boolean enableMic(boolean enable) {
		if (!mTraeStarted) {
			return false;
		}
		if (enable != mMicOn) {
			mMicOn = enable;
			mAvContext.onAudioChanged();
		}
		return true;
	}

	/** Sends audio: in a room with the microphone on and the context not paused. */
	boolean sendsAudio() {
		return mMicOn && mAvContext.isActive();
	}

	public int getDynamicVolume() {
		return 0;
	}

	public int getVolume() {
		return mAudioManager == null ? 0 : mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
	}
}
