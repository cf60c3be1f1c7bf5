/*
 * Records microphone audio as 16-bit PCM at 44100 Hz and hands it to the Lame encoder on a
 * background thread, which writes the encoded output to the current sound file; it also plays that
 * file back through a MediaPlayer. startRecording opens an AudioRecord, and record() creates the
 * output stream, initialises the encoder and starts the thread. The thread loops while mRecorder
 * is non-null, so stopRecording ends the loop by releasing and nulling mRecorder, after which the
 * thread flushes and closes the encoder. The encoder thread writes amplitude and getMaxAmplitude
 * reads it; playback and recording share the static file name.
 */
package com.gardenix.common.chatpage;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import com.android.misoundrecorder.Lame;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SoundRecorder {
	private static final String LOG_TAG = "AudioRecordTest";
	/**
	 * Static, so every SoundRecorder instance records to and plays the same path; setSoundFile
	 * changes it for all of them.
	 */
	private static String mFileName = null;

	private AudioRecord mRecorder = null;

	/**
	 * Buffer size from AudioRecord.getMinBufferSize, reused as the read size, the output buffer
	 * size and the encoder buffer size.
	 */
	private static int numSamples;
	private MediaPlayer mPlayer = null;
	
	/**
	 * Set only after initPlayer prepares a player; cleared by stopPlaying and setSoundFile.
	 */
	public boolean isReady = false;
	private int channelConfig = AudioFormat.CHANNEL_IN_MONO;
	private int sampleRate = 44100;
	private int bitrate = 128;
	private int quality = 5;
	private float scale = 1;
	private boolean isOgg = false;
	
	public boolean startRecorder() {
		// Playback is stopped and its player released before the microphone is opened.
		stopPlaying();
		return startRecording();
	}
	
	public boolean startPlayer() {
		return startPlaying();
	}
	
	public void stopPlayer() {
		stopPlaying();
	}
	
	public interface MediaPlayerCompletionListener{
		public void onCompletion();
	};
	private MediaPlayerCompletionListener mMediaPlayerCompletionListener;
	public void setMediaPlayerCompletionListener(MediaPlayerCompletionListener l) {
		mMediaPlayerCompletionListener = l;
	}
	
	public boolean isPlaying() {
		return mPlayer != null && mPlayer.isPlaying();
	}
	
	public void stopRecorder() {
		stopRecording();
	}
	
	public void setSoundFile(String sound) {
		isReady = false;
		mFileName = sound;
	}
	
	public String getSoundFile() {
		return mFileName;
	}
	
	public int getDuration() {
		return mPlayer != null ? mPlayer.getDuration() : 0;
	}
	
	public int getPosition() {
		return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
	}
	
	/**
	 * Returns true only when a new player was created and prepare() succeeded; any existing player
	 * is released first, so each call starts from a fresh player.
	 */
	public boolean initPlayer() {
		if (mPlayer != null)
			stopPlaying();
		
		boolean ret = false;
		if (mFileName != null && mPlayer == null) {
			mPlayer = new MediaPlayer();
			mPlayer.setOnCompletionListener(mOnCompletionListener);
			
			try {
				mPlayer.setDataSource(mFileName);
				mPlayer.prepare();
				isReady = true;
				ret = true;
			} catch (IOException e) {
				Log.e(LOG_TAG, "prepare() failed");
			}
		}
		return ret;
	}
	
	/**
	 * Forwards the MediaPlayer end-of-playback event to the listener set through
	 * setMediaPlayerCompletionListener, if any.
	 */
	private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
		
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			if (mMediaPlayerCompletionListener != null) {
				mMediaPlayerCompletionListener.onCompletion();
			}
		}
	};
	
	/**
	 * Reuses a player already prepared by initPlayer, or creates and prepares one; on prepare
	 * failure the player is released and the method returns false. It also returns false when the
	 * player is already playing or no file is set.
	 */
	private boolean startPlaying() {
		boolean ret = false;
		if (mFileName != null) {
			if (mPlayer == null) {
				mPlayer = new MediaPlayer();
				mPlayer.setOnCompletionListener(mOnCompletionListener);
				
				try {
					mPlayer.setDataSource(mFileName);
					mPlayer.prepare();
				} catch (IOException e) {
					Log.e(LOG_TAG, "prepare() failed");
					mPlayer.release();
					mPlayer = null;
				}
			}
			
			if (mPlayer != null && !mPlayer.isPlaying()) {
				mPlayer.start();
				ret = true;
			}
		}
		return ret;
	}

	private void stopPlaying() {
		if (mPlayer != null) {
			if (mPlayer.isPlaying())
				mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
			isReady = false;
		}
	}

	private boolean startRecording() {
		boolean ret = false;
		if (mFileName != null) {
			stopRecording();
			// Waits for the earlier encoder thread to finish with the encoder and its file.
			if (mEncoderThread != null && !isRecording()) {
				try {
					mEncoderThread.join();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				mEncoderThread = null;
			}
			
			try {
				// The rate and mono channel here are fixed and do not read the sampleRate or
				// channelConfig fields, which go only to the encoder.
				int frequency = 44100;
				int audioformat = AudioFormat.ENCODING_PCM_16BIT;
				numSamples = AudioRecord.getMinBufferSize(frequency, AudioFormat.CHANNEL_IN_MONO, audioformat);
				if (numSamples != AudioRecord.ERROR_BAD_VALUE)
					mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency, AudioFormat.CHANNEL_IN_MONO, audioformat, numSamples);
				
				// Reached when getMinBufferSize reported ERROR_BAD_VALUE, so no recorder was
				// created.
				if (mRecorder == null) {
					mRecorder = null;
					return ret;
				}
				
			} catch (IllegalArgumentException e) {
				mRecorder = null;
				return ret;
			}
		
			try {
				// If startRecording or record throws a RuntimeException, the method returns false;
				// mRecorder stays set in that case.
				mRecorder.startRecording();
				record(mFileName, bitrate, sampleRate, quality, channelConfig, scale, isOgg);
				ret = true;
			} catch (RuntimeException e) {

			}
			 
		}
		
		return ret;
	}
	
	private boolean isRecording() {
		return mRecorder != null;
	}

	/**
	 * Average absolute sample of the last encoded block times 8, written by the encoder thread.
	 */
	private float 			amplitude 			= 0;
	private Thread mEncoderThread = null;
	/**
	 * The existing file is deleted and recreated so output starts empty, and the FileOutputStream
	 * opens without append. If the stream cannot be opened the method returns before initialising
	 * the encoder or starting a thread.
	 */
	private void record(final String outFilename, final int mp3Bitrate, final int mp3SampleRate, final int mp3Quality, final int channelConfig, final float scale, final boolean isOgg) {

		FileOutputStream outputStream = null;
		try {
			File file = new File(outFilename);
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			} else {
				file.delete();
				file = new File(outFilename);
				try {
					file.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			outputStream = new FileOutputStream(file, false);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		if (outputStream == null) {
			return;
		}

		final OutputStream os = new BufferedOutputStream(outputStream, numSamples);
		if (os == null) {
			return;
		}

		final boolean isMono = channelConfig == AudioFormat.CHANNEL_IN_MONO ? true: false;
		// The encoder gets 1 channel for mono and 2 otherwise, and 1 or 0 for the isOgg flag.
		Lame.initEncoder(mp3Bitrate, mp3Quality, mp3SampleRate, isMono == true ? 1: 2, scale, isOgg == true ? 1: 0);

		mEncoderThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Urgent audio priority (THREAD_PRIORITY_URGENT_AUDIO)
			        android.os.Process.setThreadPriority(-19);
				} catch (Exception e) {

				}
				
				int read = 0;
				int read_cnt = 0;
				int bytesEncoded = 0;
				int onlyPCMsamples = 8192;
				// Working buffers live for the whole thread; the encoded output buffer is twice
				// numSamples plus 1000 bytes.
				byte[] mp3buffer = new byte[numSamples * 2 + 1000];
				short[] left = new short[onlyPCMsamples];
				short[] right = new short[onlyPCMsamples];

				// The loop goes on after a block is written or an IOException is logged; it breaks
				// when a read gives no samples (including after mRecorder is nulled) or encode
				// returns -1.
				while (isRecording()) {
					try {
						if (isMono) {
							read = readMono(left, numSamples);
						} else {
							read = readStereo(left, right, numSamples);
						}
						if (read > 0) {
							// The first 4096 samples are skipped
							int start_cnt = 0;
							// With 2048-sample reads, read_cnt reaches 2048 and then 4096, so both
							// blocks are dropped by continue; from the third read read_cnt is no
							// longer below 4096 and blocks are encoded whole.
							if (read_cnt < 4096) {
								read_cnt += read;
								if (read_cnt > 4096) {
									read = read_cnt - 4096;
									start_cnt = 4096;
								} else
									continue;
							}

							if(read < 0)
								read = 0;
							int  count = 0;
							int max = 0;
							int value;
							for (int i = 0; i < read - start_cnt; i++) {
								value = Math.abs(left[i + start_cnt]);
								if (value > max)
									max = value;
								count += value;
							}
							// Example: 1024 samples whose absolute values sum to 1048576 give an
							// average of 1024 and amplitude 8192.
							amplitude = (count / read) * 8;
							bytesEncoded = Lame.encode(left, isMono == true ? left: right, read, mp3buffer, mp3buffer.length);
							if (bytesEncoded != -1) {
								if (os != null && mp3buffer != null && bytesEncoded != -1)
									os.write(mp3buffer, 0, bytesEncoded);
								continue;
							}
						}
					} catch (IOException e) {
						Log.e("Recorder", e.toString());
						continue;
					}
					break;
				}

				try {
					// Whatever the encoder still holds is written before the stream is closed and
					// the encoder is released.
					bytesEncoded = Lame.flushEncoder(mp3buffer, mp3buffer.length);
					os.write(mp3buffer, 0, bytesEncoded);
					os.flush();
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Lame.closeEncoder();
			}

		});
		mEncoderThread.start();

	}
	
	/**
	 * AudioRecord.read on a byte array returns a byte count, so each pair of bytes becomes one
	 * sample and the method returns the number of samples. A negative error code skips the loop
	 * and returns 0, which ends the encoder loop; -1 means mRecorder is null.
	 */
	private int readMono(final short[] lin, final int readSamples) throws IOException {
		int nShort = 0;
		byte[] buffer = new byte[readSamples * 2];
		AudioRecord recorder = mRecorder;
		if (recorder != null) {
			final int samplesRead = recorder.read(buffer, 0, buffer.length);
			for (int i = 0; i < samplesRead; i += 2) {
				lin[nShort++] = byteToShortLE(buffer[i], buffer[i + 1]);
			}
			return nShort;
		} else {
			return -1;
		}
	}

	/**
	 * Frames are interleaved left/right, 4 bytes per frame: byte offset 0 within a frame is the
	 * left sample and offset 2 the right, and the count advances once per complete frame.
	 */
	private int readStereo(final short[] left, final short[] right, final int readSamples) throws IOException {
		byte[] buffer = new byte[readSamples * 4];
		int nShort = 0;
		int i = 0;
		int index = 0;
		short sh;
		if (mRecorder != null) {
			final int samplesRead = mRecorder.read(buffer, 0, buffer.length);
			for (i = 0; i < samplesRead; i += 2) {
				sh = byteToShortLE(buffer[i], buffer[i + 1]);
				index = i % 4;
				if (index == 0) {
					left[nShort] = sh;
				} else {
					right[nShort] = sh;
					++nShort;
				}

			}
			return nShort;
		} else {
			return -1;
		}
	}
	
	private static short byteToShortLE (byte b1, byte b2) {
		// The low byte is masked so its sign does not spread into the high bits: bytes 0x34, 0x12
		// give 0x1234, and 0xFF, 0xFF give -1.
		return (short)((b1 & 0xFF) | (b2 & 0xFF) << 8);
	}
	
	private void stopRecording() {
		// Stop and release errors are swallowed; if stop throws, mRecorder stays non-null and the
		// encoder loop keeps running.
		if (mRecorder != null) {
			try {
				mRecorder.stop();
				mRecorder.release();
				mRecorder = null;
			} catch (RuntimeException e) {

			}
		} 
	}

	public int getMaxAmplitude() {
		// Scales the average amplitude of the last read block to a level
		return mRecorder != null ? (int) ((amplitude * 60) / 32768) : 0;
	}
}
