/*
 * AudioRecordHandler calls onStart after the Ogg header, onWrite(data, offset, count) once per
 * encoded packet, then onClose after closing the file.
 */
package com.gardenix.audio;

/**
 * 录音写文件的过程：开始、每写一段编码后的数据、结束（文件已关闭）
 */
public interface WriteListener {
	void onStart();

	void onWrite(byte[] data);

	void onWrite(byte[] data, int offset, int count);

	void onClose();
}
