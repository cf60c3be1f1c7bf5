/*
 * initEncoder keeps only the channel count and ignores bitrate, quality, sample rate and scale,
 * which LAME encodes with.
 */
package com.android.misoundrecorder;

/**
 * Stand-in for the LAME MP3 encoder binding (not served on Maven Central; README, "Stand-ins").
 * It does not compress: encode writes the samples as 16-bit little-endian PCM (the channels
 * interleaved when the encoder was opened with 2 channels), so a recording keeps its audio.
 */
public class Lame {
	private static int sChannels = 1;
	private static boolean sOpen = false;

	public static void initEncoder(int bitrate, int quality, int samplerate, int channels, float scale, int ogg) {
		sChannels = channels == 2 ? 2 : 1;
		sOpen = true;
	}

	/**
	 * @return bytes written to out, or -1 when the encoder is not open or out is too small
	 */
	public static int encode(short[] left, short[] right, int samples, byte[] out, int outSize) {
		if (!sOpen) {
			return -1;
		}
		int need = samples * 2 * sChannels;
		if (need > outSize || need > out.length) {
			return -1;
		}
		int pos = 0;
		for (int i = 0; i < samples; i++) {
			pos = put(out, pos, left[i]);
			if (sChannels == 2) {
				pos = put(out, pos, right[i]);
			}
		}
		return pos;
	}

	private static int put(byte[] out, int pos, short s) {
		out[pos] = (byte) (s & 0xff);
		out[pos + 1] = (byte) ((s >> 8) & 0xff);
		return pos + 2;
	}

	/** Nothing is buffered, so there is nothing left to write. */
	public static int flushEncoder(byte[] out, int outSize) {
		return 0;
	}

	public static void closeEncoder() {
		sOpen = false;
	}
}
