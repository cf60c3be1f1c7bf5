/*
 * Plays an audio file either through the Speex handler or the platform MediaPlayer, choosing by
 * probing the file with SpeexDecoder each time play runs. setSpxFile must be called before
 * getDuration or play. The mIsSpxFile flag set by play decides which backend stop shuts down, and
 * the completion Runnable goes to whichever backend is playing.
 */
package com.gardenix.audio;

import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;

public class SpeexPlayer {

	public interface OnPlayCompleteListener {
		public void onComplete();
	}

	public SpeexPlayer() {
	}

	private MediaPlayer mMediaPlayer = null;
	private Runnable mCompleteCallback = null;
	private AudioPlayerHandler mSpxPlayer = new AudioPlayerHandler();
	private String mSpxFile;
	private boolean mIsSpxFile;

	public void setPlayCompleteCallback(Runnable l) {
		mCompleteCallback = l;
	}

	public void setSpxFile(String file) {
		mSpxFile = file;
	}

	public String getSpxFile() {
		return mSpxFile;
	}

	/**
	 * Asks the MediaPlayer whenever one exists, otherwise the Speex handler; once stop has nulled
	 * mMediaPlayer, this falls back to the handler.
	 */
	public boolean isPlaying() {
		boolean ret = false;

		if (mMediaPlayer != null) {
			ret = mMediaPlayer.isPlaying();
		} else {
			ret = mSpxPlayer.isPlaying();
		}
		return ret;
	}
	
	public int getDuration() {
		int duration = 0;
		
		try {
			SpeexDecoder speexdec = new SpeexDecoder(new File(mSpxFile));
			duration = speexdec.getDuration(); 
			// A zero or negative length is treated as not Speex, so the MediaPlayer probe below
			// runs.
			if (duration > 0) {
				return duration;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Not a usable speex file, ask the system player instead
		MediaPlayer player = new MediaPlayer();
		// If the MediaPlayer cannot load the file, this 0 is what gets returned.
		duration = 0;

		try {
			player.setDataSource(mSpxFile);
			player.prepare();
			
			duration = player.getDuration();
			
		} catch (IOException e) {
		} finally {
			player.release();
		}
				
		return duration;
	}

	public void play() {
		// Reset first so a probe that throws counts as not Speex.
		mIsSpxFile = false;
		try {
			SpeexDecoder speexdec = new SpeexDecoder(new File(mSpxFile));
			mIsSpxFile = speexdec.isSpxFile();
		} catch (Exception e) {}
		if(mIsSpxFile) {
			mSpxPlayer.setPlayCompleteCallback(mCompleteCallback);
			mSpxPlayer.startPlay(mSpxFile);
		} else {
			// Clears the handler's callback so only the MediaPlayer listener runs the completion
			// Runnable.
			mSpxPlayer.setPlayCompleteCallback(null);
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					if (mCompleteCallback != null) {
						mCompleteCallback.run();
					}
				}
			});
			try {
				mMediaPlayer.setDataSource(mSpxFile);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			} catch (IOException e) {}
		}
	}

	public void stop() {
		// Relies on mIsSpxFile from the last play; before any play this takes the MediaPlayer
		// branch and does nothing while mMediaPlayer is null.
		if(mIsSpxFile) {
			mSpxPlayer.stopPlayer();
		} else {
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
				}
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}
	}
}
