/*
 * Plays a file on a background thread: SpeexDecoder streams PCM into a streaming AudioTrack until
 * the data ends or mPlaying turns false. Each startPlay first stops the previous thread and waits
 * for it, and the completion callback runs on the playback thread only when the whole file was
 * played.
 */
package com.gardenix.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.File;

/**
 * 播放 Ogg Speex 文件：后台线程解码，PCM 写给 AudioTrack；播完（不是被停止时）回调完成。
 */
public class AudioPlayerHandler {
	private Runnable mCompleteCallback;
	private volatile boolean mPlaying = false;
	private Thread mThread;

	public void setPlayCompleteCallback(Runnable l) {
		mCompleteCallback = l;
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	public void startPlay(final String file) {
		stopPlayer();
		// Set before the thread starts, so the first onPcm call already sees playback as active.
		mPlaying = true;
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				AudioTrack track = null;
				boolean finished = false;
				try {
					SpeexDecoder decoder = new SpeexDecoder(new File(file));
					int rate = decoder.getSampleRate();
					int minBuf = AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
					// At 8000 Hz, rate / 5 is 1600 bytes, 0.1 s of 16-bit mono, used when it
					// exceeds the platform minimum.
					final AudioTrack t = new AudioTrack(AudioManager.STREAM_MUSIC, rate, AudioFormat.CHANNEL_OUT_MONO,
							AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuf, rate / 5), AudioTrack.MODE_STREAM);
					track = t;
					t.play();
					decoder.decode(new SpeexDecoder.PcmListener() {
						@Override
						public boolean onPcm(byte[] pcm, int count) {
							if (!mPlaying) {
								return false;
							}
							t.write(pcm, 0, count);
							return true;
						}
					});
					// Read after decode returns: true only if no stopPlayer ran meanwhile, and
					// this alone gates the completion callback.
					finished = mPlaying;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (track != null) {
						try {
							track.stop();
						} catch (Exception e) {
						}
						track.release();
					}
					mPlaying = false;
				}
				Runnable cb = mCompleteCallback;
				if (finished && cb != null) {
					cb.run();
				}
			}
		});
		mThread.start();
	}

	public void stopPlayer() {
		mPlaying = false;
		Thread t = mThread;
		mThread = null;
		// Skips the join when called from the playback thread itself, for example from the
		// completion callback, which would otherwise wait the full second on itself.
		if (t != null && t != Thread.currentThread()) {
			try {
				t.join(1000);
			} catch (InterruptedException e) {
			}
		}
	}
}
