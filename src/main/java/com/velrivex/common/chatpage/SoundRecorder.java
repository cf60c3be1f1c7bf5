/*
 * Records microphone audio into a file through the Lame encoder on a background thread, and plays
 * a file back with a MediaPlayer. The static file path set by setSoundFile is shared by recording
 * and playback, and startRecorder releases any player before it records. Recording state is simply
 * mRecorder being non-null: the encoder thread loops while it is set, and stopRecorder releases
 * and clears it, so the loop ends and the thread flushes and closes the file. The encoder thread
 * writes the amplitude field, and getMaxAmplitude reads it while recording.
 */
package com.velrivex.common.chatpage;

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

/**
 * Simple audio recorder
 * 
 */
public class SoundRecorder {

	/**
	 * Static, so every instance records into and plays from the same path.
	 */
	private static String mFileName = null;

	private static final String LOG_TAG = "AudioRecordTest";
	private AudioRecord mRecorder = null;

	private MediaPlayer mPlayer = null;

	public boolean isReady = false;

	/**
	 * Minimum AudioRecord buffer size in bytes from getMinBufferSize. It is reused as the sample
	 * count per read and as the output buffer size, and it is reassigned on each startRecording.
	 */
	private static int numSamples;

	/**
	 * These values go to Lame.initEncoder. The AudioRecord itself is always opened at 44100 Hz
	 * mono 16-bit, so channelConfig only chooses mono or stereo reading and the channel count
	 * given to Lame.
	 */
	public SoundRecorder() {
		channelConfig = AudioFormat.CHANNEL_IN_MONO;
		// 声道
		sampleRate = 44100;
		// 采样率
		bitrate = 128;
		// 比特率
		quality = 5;
		// 质量
		scale = 1.0f;
		isOgg = false;
	}

	private int channelConfig;
	private int sampleRate;
	private int bitrate;
	private int quality;
	private float scale;
	private boolean isOgg;

	/**
	 * Returns false when no file is set or no AudioRecord could be created or started.
	 */
	public boolean startRecorder() {
		boolean ret = false;
		stopPlaying();
		ret = startRecording();
		return ret;
	}

	public boolean startPlayer() {
		boolean ret = false;
		ret = startPlaying();
		return ret;
	}
	
	public void stopPlayer() {
		stopPlaying();
	}

	public void setMediaPlayerCompletionListener(
			MediaPlayerCompletionListener listener) {
		mMediaPlayerCompletionListener = listener;
	}

	public boolean isPlaying(){
		if(mPlayer != null)
			return mPlayer.isPlaying();
		else
			return false;
	}

	public void stopRecorder() {

		stopRecording();
	}

	/**
	 * Clears isReady because any prepared player belongs to the previous file. The player itself
	 * is not released here.
	 */
	public void setSoundFile(String sound) {
		isReady = false;
		mFileName = sound;

	}
	
	public String getSoundFile() {
		return mFileName;
	}

	public int getDuration() {
		int duration = 0;
		if (mPlayer != null) {
			duration = mPlayer.getDuration();
		}
		return duration;
	}

	public int getPosition() {
		int position = 0;
		if (mPlayer != null) {
			position = mPlayer.getCurrentPosition();
		}
		return position;
	}

	private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			if (mMediaPlayerCompletionListener != null)
				mMediaPlayerCompletionListener.onCompletion();
		}
	};
	private MediaPlayerCompletionListener mMediaPlayerCompletionListener;

	/**
	 * Releases any existing player first, so a new one is always prepared from the current path.
	 * Returns true only after prepare succeeds.
	 */
	public boolean initPlayer() {
		if (mPlayer != null) {
			stopPlaying();
		}
		if (mFileName != null && mPlayer == null) {
			mPlayer = new MediaPlayer();

			mPlayer.setOnCompletionListener(mOnCompletionListener);

			try {
				mPlayer.setDataSource(mFileName);
				mPlayer.prepare();
				isReady = true;
				return true;
			} catch (IOException e) {
				Log.e(LOG_TAG, "prepare() failed");
			}
		}
		return false;
	}

	/**
	 * Reuses a player prepared by initPlayer, otherwise creates one; on prepare failure it
	 * releases it so a later call retries. Returns false if the player is already playing.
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

			// Start playing

			if (mPlayer != null && !mPlayer.isPlaying()) {
				mPlayer.start();
				ret = true;
			}
		}
		return ret;
	}

	private void stopPlaying() {

		if (mPlayer != null) {
			// Stop playing

			if (mPlayer.isPlaying()) {
				mPlayer.stop();
			}
			mPlayer.release();
			mPlayer = null;
			isReady = false;
		}
	}

	private boolean startRecording() {

		boolean ret = false;
		if (mFileName == null) {

		} else {
			// Stopping clears mRecorder, which ends the previous encoder loop. Joining it makes it
			// finish flushing and closing its encoder before initEncoder is called again.
			stopRecording();
			if (mEncoderThread != null && !isRecording()) {
				try {
					mEncoderThread.join();
				} catch (InterruptedException e) {
					// Restores the interrupt flag that join cleared.
					Thread.currentThread().interrupt();
				}
				mEncoderThread = null;
			}
			try {
				// 获取Android系统支持的最小的缓冲区大小
				numSamples = AudioRecord.getMinBufferSize(44100,
						AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT);

				// With ERROR_BAD_VALUE no recorder is built, and the null check below returns
				// false.
				if (numSamples != AudioRecord.ERROR_BAD_VALUE) {
					mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
							44100, AudioFormat.CHANNEL_IN_MONO,
							AudioFormat.ENCODING_PCM_16BIT, numSamples);
				}

				if (mRecorder == null) {
					return false;
				}
			} catch (IllegalArgumentException e) {
				mRecorder = null;
				return false;
			}

			// Start recording
			try {
				// Capture starts before the encoder thread exists, so its first read already has
				// data.
				mRecorder.startRecording();
				record(mFileName, bitrate, sampleRate, quality, channelConfig,
						scale, isOgg);
				ret = true;
			} catch (RuntimeException exception) {
				// Ignored
			}
		}
		return ret;
	}

	/**
	 * Recreates the output file empty, initialises Lame and starts the encoder thread. If the file
	 * cannot be opened, no thread starts and startRecording still returns true.
	 */
	private void record(String outputFile, int bitrate, int samplerate,
			int quality, int channelConfig, float scale, boolean isOgg) {

		OutputStream outputStream = null;

		try {
			// 建立文件
			File file = new File(outputFile);
			try {
				if (!file.exists()) {
					file.createNewFile();

				} else {
					file.delete();
					file = new File(outputFile);
					file.createNewFile();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			outputStream = new FileOutputStream(file, false);
		} catch (FileNotFoundException e) {
			outputStream = null;
			e.printStackTrace();
		}
		if (outputStream != null) {
			final BufferedOutputStream outputStreamTemp = new BufferedOutputStream(
					outputStream, numSamples);

			if (outputStreamTemp != null) {

				final boolean isMono = channelConfig == AudioFormat.CHANNEL_IN_MONO;
				Lame.initEncoder(bitrate, quality, samplerate,
						isMono ? 1 : 2, scale, isOgg ? 1 : 0);

				// Each pass reads one block, drops the warm-up samples, updates amplitude, encodes
				// and writes. The loop ends when the recorder is cleared, a read yields no
				// samples, or encoding returns -1.
				mEncoderThread = new Thread(new Runnable() {
					public void run() {
						try {
							android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
						} catch (Exception e) {

						}

						// buffer2 holds mono or left samples and buffer4 holds right samples. Each
						// read stores up to numSamples shorts per channel, so numSamples must not
						// exceed 8192.
						final short[] buffer2 = new short[8192];

						final short[] buffer4 = new short[8192];
						final byte[] buffer3 = new byte[numSamples * 2 + 1000];

						int read_cnt = 0;
						while (isRecording()) {
							try {
								int bytesRead;

								if (isMono) {
									bytesRead = readMono(buffer2, numSamples);

								} else {
									bytesRead = readStereo(buffer2, buffer4,
											numSamples);

								}
								// Despite its name, bytesRead is a count of samples per channel.
								if (bytesRead > 0) {
									int start_cnt = 0;
									// 跳过开头的4096个采样
									if (read_cnt < 4096) {
										read_cnt += bytesRead;
										if (read_cnt > 4096) {
											start_cnt = 4096;
											bytesRead = read_cnt - 4096;
										} else {
											continue;
										}
									}
									if (bytesRead < 0) {
										bytesRead = 0;
									}
									//声音检测
									int amp_sum = 0;
									int amp_max = 0;
									int amp = 0;
									for (int i = 0; i < bytesRead - start_cnt; i++) {
										amp = Math.abs(buffer2[i + start_cnt]);
										if (amp > amp_max) {
											amp_max = amp;
										}
										amp_sum += amp;
									}
									// Average absolute sample times 8.
									amplitude = (amp_sum / bytesRead) * 8;

									// buffer 2 = Left buffer 4 = Right
									final int result = Lame.encode(buffer2,
											isMono ? buffer2 : buffer4,
											bytesRead, buffer3, buffer3.length);
									// -1 means encoding failed and falls through to the break
									// below. Otherwise the result bytes are written and the loop
									// continues.
									if (result != -1) {
										if (outputStreamTemp != null
												&& buffer3 != null
												& result != -1) {
											outputStreamTemp.write(buffer3, 0,
													result);
										}
										continue;
									}
								}

							} catch (IOException e) {
								// A failed write is logged and recording continues.
								Log.e("Recorder", e.toString());
								continue;
							}
							// 没有读到数据或编码失败时结束录音循环
							break;
						}
						try {
							// Writes out whatever the encoder still buffers, then closes the file
							// before the encoder is closed.
							final int result = Lame.flushEncoder(buffer3,
									buffer3.length);
							outputStreamTemp.write(buffer3, 0, result);
							outputStreamTemp.flush();
							outputStreamTemp.close();
						} catch (IOException e) {
							e.printStackTrace();
						}

						Lame.closeEncoder();

					}
				});
				mEncoderThread.start();
			}
		}

	}

	/**
	 * Returns the number of samples, or -1 when there is no recorder. The local copy keeps a
	 * stopRecording on another thread from clearing the reference between the check and the read.
	 */
	private int readMono(short[] result, int numSamples) throws IOException {
		byte[] buffer = new byte[numSamples * 2];
		int bytesRead = 0;
		int index = 0;
		AudioRecord recorder = mRecorder;
		if (recorder == null) {
			return -1;
		} else {
			bytesRead = recorder.read(buffer, 0, numSamples * 2);
			for (int i = 0; i < bytesRead; i += 2) {
				result[index] = byteToShortLE(buffer[i], buffer[i + 1]);
				index++;
			}
		}

		return index;
	}

	/**
	 * Frames are interleaved left then right: bytes 0-1 go to left[0], 2-3 to right[0], 4-5 to
	 * left[1]. index advances after each right sample, so it returns the frame count.
	 */
	private int readStereo(short[] left, short[] right, int numSamples)
			throws IOException {

		byte[] buffer = new byte[numSamples * 4];

		int bytesRead = 0;
		int index = 0;
		if (mRecorder == null) {
			return -1;
		} else {
			bytesRead = mRecorder.read(buffer, 0, numSamples * 4);
			for (int i = 0; i < bytesRead; i += 2) {
				short temp = byteToShortLE(buffer[i], buffer[i + 1]);

				if (i % 4 == 0) {
					left[index] = temp;
				} else {
					right[index] = temp;
					index++;
				}

			}
		}

		return index;
	}

	private static short byteToShortLE(byte b1, byte b2) {
		// Little-endian: b1=0x34, b2=0x12 give 0x1234.
		return (short) ((b1 & 0xff) | ((b2 & 0xff) << 8));
	}

	private boolean isRecording() {
		return mRecorder != null;
	}

	/**
	 * Exceptions from stop or release are swallowed.
	 */
	private void stopRecording() {

		if (mRecorder != null) {
			try {
				// Stop recording
				mRecorder.stop();
				mRecorder.release();
				mRecorder = null;

			} catch (RuntimeException exception) {
				// Ignored
			}

		}

	}

	public interface MediaPlayerCompletionListener {
		public void onCompletion();
	}

	private float amplitude = 0;
	private Thread mEncoderThread = null;

	/**
	 * An amplitude of 8000 gives (8000*60)/32768 = 14. The result is 0 when not recording.
	 */
	public int getMaxAmplitude() {
		return mRecorder != null ? ((int) amplitude * 60) / (32768) : 0;
	}

}
