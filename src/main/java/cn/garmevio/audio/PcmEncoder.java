/*
 * Encodes a raw 16-bit PCM file to AAC-LC in an MPEG-4 container, using MediaCodec and MediaMuxer
 * in one synchronous loop. Each pass feeds at most one input buffer from the file, stamped with a
 * timestamp derived from the bytes read so far, and then drains at most one output buffer. The
 * output-format change adds the muxer track and starts the muxer, and encoded samples are written
 * until the codec emits end of stream. Failures are logged through AppLogger and reported as
 * false, and the stream, codec and muxer are released in finally.
 */
package cn.garmevio.audio;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;

/**
 * 把 16 位 PCM 文件编码成 AAC（m4a 封装）。调用方只给时长（毫秒）和声道数，采样率由文件大小算出：
 * 字节数 × 1000 /（时长 × 声道 × 2）。
 */
public class PcmEncoder {
	private static final String MIME = MediaFormat.MIMETYPE_AUDIO_AAC;

	/**
	 * Returns true only when a track was added and the muxer was stopped. On false, the reason is
	 * the last message passed to AppLogger.error.
	 */
	public static boolean encode(String pcmPath, String dstPath, long duration, int channelCount) {
		File pcm = new File(pcmPath);
		if (!pcm.exists() || duration <= 0 || channelCount < 1) {
			AppLogger.error(PcmEncoder.class, "bad pcm input: " + pcmPath);
			return false;
		}
		// The sample rate is inferred from bytes per second divided by channels × 2 bytes.
		// Example: a 441000-byte mono file with duration 5000 gives 441000×1000/(5000×1×2) =
		// 44100. The products are long, and integer division truncates. A rate of 0 ends in an
		// exception, which the catch below turns into false.
		int sampleRate = (int) (pcm.length() * 1000 / (duration * channelCount * 2));
		MediaCodec codec = null;
		MediaMuxer muxer = null;
		FileInputStream in = null;
		try {
			MediaFormat format = MediaFormat.createAudioFormat(MIME, sampleRate, channelCount);
			format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
			// Bit rate scales with the channel count: 64000 bit/s for mono, 128000 for stereo.
			format.setInteger(MediaFormat.KEY_BIT_RATE, 64000 * channelCount);
			codec = MediaCodec.createEncoderByType(MIME);
			codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			codec.start();
			// The muxer is created but not started here, because MediaMuxer needs its track added
			// before start, and that happens only once the codec reports its output format.
			muxer = new MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			in = new FileInputStream(pcm);
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			byte[] chunk = new byte[4096];
			long readBytes = 0;
			boolean inputDone = false;
			int track = -1;
			// Each iteration does at most one input step and one output step, each waiting up to
			// 10000 µs, so feeding and draining interleave until the output end-of-stream flag
			// breaks out.
			while (true) {
				if (!inputDone) {
					int inIndex = codec.dequeueInputBuffer(10000);
					if (inIndex >= 0) {
						ByteBuffer buf = codec.getInputBuffer(inIndex);
						buf.clear();
						// Reads no more than the codec buffer can hold, and never more than 4096
						// bytes.
						int n = in.read(chunk, 0, Math.min(chunk.length, buf.remaining()));
						// Timestamp in microseconds of this chunk's first sample. It is computed
						// before readBytes advances. Example: mono 44100 Hz after 4096 bytes gives
						// 4096×1000000/88200 = 46439 µs.
						long pts = readBytes * 1000000L / (sampleRate * channelCount * 2L);
						// At end of file, read returns -1, so an empty buffer flagged end of
						// stream is queued. After that only output is drained.
						if (n <= 0) {
							codec.queueInputBuffer(inIndex, 0, 0, pts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
							inputDone = true;
						} else {
							buf.put(chunk, 0, n);
							readBytes += n;
							codec.queueInputBuffer(inIndex, 0, n, pts, 0);
						}
					}
				}
				int outIndex = codec.dequeueOutputBuffer(info, 10000);
				if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					// Occurs once, before any encoded data. The reported format carries the
					// codec-specific data, so the muxer can only start now.
					track = muxer.addTrack(codec.getOutputFormat());
					muxer.start();
				} else if (outIndex >= 0) {
					ByteBuffer out = codec.getOutputBuffer(outIndex);
					// Skips codec-config buffers, because that data already reached the muxer
					// through the output format. Also skips empty buffers and anything that
					// arrives before a track exists.
					if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && track >= 0) {
						muxer.writeSampleData(track, out, info);
					}
					// Every dequeued output buffer is returned to the codec, whether it was
					// written or not; otherwise the codec would run out of output buffers.
					codec.releaseOutputBuffer(outIndex, false);
					if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						break;
					}
				}
			}
			// track is set exactly when muxer.start was called, so stop is only called on a
			// started muxer.
			if (track >= 0) {
				muxer.stop();
			}
			return track >= 0;
		} catch (Exception e) {
			AppLogger.error(PcmEncoder.class, "encode fail: " + e);
			return false;
		} finally {
			// Runs on both success and failure. An exception while releasing is only logged and
			// does not change the value already being returned.
			try {
				if (in != null) in.close();
				if (codec != null) codec.release();
				if (muxer != null) muxer.release();
			} catch (Exception e) {
				AppLogger.error(PcmEncoder.class, "release fail: " + e);
			}
		}
	}
}
