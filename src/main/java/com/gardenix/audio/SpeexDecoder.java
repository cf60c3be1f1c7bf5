/*
 * Parses the Ogg pages itself. The constructor scans the whole file once without decoding to learn
 * sample rate, mode, channels and the last granule position. decode scans it again, feeding speech
 * packets to the org.xiph.speex decoder and the PCM to a listener, and throws when the first
 * packet was not a Speex header. Each pass opens and closes its own stream.
 */
package com.gardenix.audio;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

/**
 * 读 Ogg Speex 文件(.spx)：判断格式、取时长、把语音解码成 16 位 PCM。
 * 文件不存在时构造就抛出异常。
 */
public class SpeexDecoder {
	private final File mFile;
	private int mSampleRate;
	private int mMode;
	private int mChannels = 1;
	private boolean mIsSpx = false;
	private long mLastGranule = 0;

	public interface PcmListener {
		/** 返回 false 时停止解码 */
		boolean onPcm(byte[] pcm, int count);
	}

	public SpeexDecoder(File file) throws IOException {
		if (!file.isFile()) {
			throw new IOException("no file " + file);
		}
		mFile = file;
		readPages(null);
	}

	public boolean isSpxFile() {
		return mIsSpx;
	}

	public int getSampleRate() {
		return mSampleRate;
	}

	/**
	 * 时长（毫秒），由最后一页的 granule 位置（已编码的采样数）换算
	 */
	public int getDuration() {
		if (!mIsSpx || mSampleRate <= 0) {
			return 0;
		}
		// Example: a last granule of 80000 at 8000 Hz gives 80000 × 1000 / 8000 = 10000 ms.
		return (int) (mLastGranule * 1000 / mSampleRate);
	}

	/**
	 * 解码全部语音包，把 PCM（16位小端）逐帧交给 listener
	 */
	public void decode(PcmListener listener) throws IOException {
		if (!mIsSpx) {
			throw new StreamCorruptedException("not a speex file");
		}
		readPages(listener);
	}

	/**
	 * 逐页读 Ogg：第一个包是 Speex 头，第二个是注释，之后是语音包
	 */
	private void readPages(PcmListener listener) throws IOException {
		org.xiph.speex.SpeexDecoder decoder = null;
		byte[] pcm = null;
		int packetNo = 0;
		InputStream in = new FileInputStream(mFile);
		try {
			DataInputStream dis = new DataInputStream(in);
			byte[] header = new byte[27];
			while (true) {
				try {
					dis.readFully(header);
				} catch (EOFException e) {
					break;
				}
				if (header[0] != 'O' || header[1] != 'g' || header[2] != 'g' || header[3] != 'S') {
					break;
				}
				long granule = 0;
				// Bytes 6 to 13 of the page header hold the granule position little-endian, so
				// they are folded in from the highest byte down.
				for (int i = 13; i >= 6; i--) {
					granule = (granule << 8) | (header[i] & 0xff);
				}
				int segments = header[26] & 0xff;
				byte[] table = new byte[segments];
				dis.readFully(table);
				List<Integer> packets = new ArrayList<Integer>();
				int len = 0;
				// A lacing value of 255 continues a packet and any smaller value ends it: a table
				// of 255, 255, 10, 38 gives packets of 520 and 38 bytes.
				for (int i = 0; i < segments; i++) {
					len += table[i] & 0xff;
					if ((table[i] & 0xff) < 255) {
						packets.add(len);
						len = 0;
					}
				}
				for (int size : packets) {
					byte[] packet = new byte[size];
					dis.readFully(packet);
					if (packetNo == 0) {
						// The first packet must be at least 80 bytes and start with the Speex
						// signature, or scanning stops with mIsSpx still false; sample rate, mode
						// and channels are little-endian ints at offsets 36, 40 and 48.
						if (size < 80 || !new String(packet, 0, 8, "ISO-8859-1").equals("Speex   ")) {
							return;
						}
						mSampleRate = readInt(packet, 36);
						mMode = readInt(packet, 40);
						mChannels = readInt(packet, 48);
						mIsSpx = true;
						if (listener != null) {
							decoder = new org.xiph.speex.SpeexDecoder();
							decoder.init(mMode, mSampleRate, mChannels, false);
							pcm = new byte[2 * 2 * 640];
						}
					} else if (packetNo > 1 && decoder != null) {
						// Only packets after the comment packet (number 1) reach here, and only
						// when a listener created a decoder, so the constructor's pass never
						// decodes.
						decoder.processData(packet, 0, size);
						int n = decoder.getProcessedData(pcm, 0);
						if (!listener.onPcm(pcm, n)) {
							return;
						}
					}
					packetNo++;
				}
				// A packet whose lacing runs to the end of the page continues on the next page;
				// its bytes here are skipped, not joined.
				if (len > 0) {
					dis.skipBytes(len);
				}
				if (granule > 0) {
					mLastGranule = granule;
				}
			}
		} finally {
			in.close();
		}
	}

	private static int readInt(byte[] b, int off) {
		return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8) | ((b[off + 2] & 0xff) << 16) | ((b[off + 3] & 0xff) << 24);
	}
}
