/*
 * Runs on its own thread: once setRecording sets the flag, it reads whole Speex frames from the
 * microphone, encodes each into one Ogg packet and reports amplitude and elapsed time per frame.
 * Recording ends when the flag is cleared, a read fails or the time limit is reached, and all
 * listeners are called on this thread. The finally block releases the recorder and closes the file
 * before onClose and the TaskCallback, which get the path even after an exception.
 */
package com.gardenix.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import org.xiph.speex.OggSpeexWriter;
import org.xiph.speex.SpeexEncoder;

import java.io.File;

/**
 * 录音线程：从麦克风读 8kHz 单声道 16 位 PCM，用 Speex（窄带）编码后写成 Ogg Speex 文件(.spx)。
 * setRecording(true) 开始，setRecording(false) 结束；录满 setMaxTime 秒时回调 onTimeout 并结束。
 * 结束后依次回调 WriteListener.onClose 和 TaskCallback（结果为文件路径）。
 */
public class AudioRecordHandler implements Runnable {

	public interface OnRecordListener {
		/** 录满最长时间 */
		void onTimeout();

		/** 已录的长度（秒） */
		void onRecordLengthChanged(float length);

		/** 这一帧的音量（PCM 峰值，0-32767） */
		void onAmplitudeChanged(int amplitude);
	}

	public static final int SAMPLE_RATE = 8000;
	/** Speex 窄带模式 */
	private static final int MODE_NB = 0;
	private static final int QUALITY = 6;

	private final String mFilePath;
	private final TaskCallback mCallback;
	private OnRecordListener mRecordListener;
	private WriteListener mWriteListener;
	private volatile boolean mRecording = false;
	private int mMaxTime = 60;
	private volatile float mRecordTime = 0;

	public AudioRecordHandler(String filePath, TaskCallback callback) {
		mFilePath = filePath;
		mCallback = callback;
	}

	public void setRecordListener(OnRecordListener l) {
		mRecordListener = l;
	}

	public void setWriteListener(WriteListener l) {
		mWriteListener = l;
	}

	/**
	 * 最长录音时间（秒）
	 */
	public void setMaxTime(int seconds) {
		mMaxTime = seconds;
	}

	public void setRecording(boolean recording) {
		mRecording = recording;
	}

	public boolean isRecording() {
		return mRecording;
	}

	/**
	 * 已录的时间（秒）
	 */
	public float getRecordTime() {
		return mRecordTime;
	}

	@Override
	public void run() {
		// 等 setRecording(true)（在启动线程之后调用），最多等1秒
		for (int i = 0; i < 100 && !mRecording; i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
		// If setRecording(true) has not come after the wait, the loop below never runs, yet the
		// header-only file is still written and the callbacks still fire.
		AudioRecord record = null;
		OggSpeexWriter writer = null;
		try {
			SpeexEncoder encoder = new SpeexEncoder();
			encoder.init(MODE_NB, QUALITY, SAMPLE_RATE, 1);
			int frameSize = encoder.getFrameSize();
			int minBuf = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			// At least ten frames of buffer: with a 160-sample narrowband frame that is 160 × 2
			// bytes × 10 = 3200 bytes.
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuf, frameSize * 2 * 10));
			File file = new File(mFilePath);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			writer = new OggSpeexWriter(MODE_NB, SAMPLE_RATE, 1, 1, false);
			writer.open(file);
			writer.writeHeader("Encoded with Speex");
			if (mWriteListener != null) {
				mWriteListener.onStart();
			}
			record.startRecording();
			short[] pcm = new short[frameSize];
			byte[] out = new byte[frameSize * 2];
			long samples = 0;
			boolean timeout = false;
			while (mRecording) {
				int read = 0;
				// Fills exactly one frame, since the encoder takes frameSize samples at a time; a
				// negative read count ends recording.
				while (read < frameSize && mRecording) {
					int n = record.read(pcm, read, frameSize - read);
					if (n < 0) {
						mRecording = false;
						break;
					}
					read += n;
				}
				// A frame left partly filled when recording stops is dropped, not encoded.
				if (read < frameSize) {
					break;
				}
				int peak = 0;
				for (short s : pcm) {
					peak = Math.max(peak, Math.abs((int) s));
				}
				encoder.processData(pcm, 0, frameSize);
				int len = encoder.getProcessedData(out, 0);
				writer.writePacket(out, 0, len);
				if (mWriteListener != null) {
					mWriteListener.onWrite(out, 0, len);
				}
				samples += frameSize;
				// Elapsed time counts encoded samples: each 160-sample frame adds 0.02 s at 8000
				// Hz, so a 60-second limit is reached after 3000 frames.
				mRecordTime = samples / (float) SAMPLE_RATE;
				if (mRecordListener != null) {
					// Math.abs of -32768 gives 32768, so the peak is capped to stay within
					// 0-32767.
					mRecordListener.onAmplitudeChanged(Math.min(peak, 32767));
					mRecordListener.onRecordLengthChanged(mRecordTime);
				}
				// Checked after the frame is written, so the file holds at least mMaxTime seconds;
				// a limit of 0 or less disables it, and onTimeout fires once, before onClose and
				// the callback.
				if (!timeout && mMaxTime > 0 && mRecordTime >= mMaxTime) {
					timeout = true;
					mRecording = false;
					if (mRecordListener != null) {
						mRecordListener.onTimeout();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mRecording = false;
			if (record != null) {
				try {
					record.stop();
				} catch (Exception e) {
				}
				record.release();
			}
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {
				}
			}
			if (mWriteListener != null) {
				mWriteListener.onClose();
			}
			if (mCallback != null) {
				mCallback.callback(mFilePath);
			}
		}
	}
}
