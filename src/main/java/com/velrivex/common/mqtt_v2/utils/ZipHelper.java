/*
 * Inflates a zlib stream held fully in memory, 1 KB at a time, into a growing buffer. A malformed
 * stream gives an empty array. A stream that ends early or asks for a preset dictionary stops the
 * loop, and whatever was inflated so far is returned.
 */
package com.velrivex.common.mqtt_v2.utils;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class ZipHelper {

	/**
	 * 解压zlib压缩的数据(离线消息包)
	 * @param data zlib数据
	 * @return 解压后的数据；数据不完整或格式不对时返回空数组
	 */
	public static byte[] unZipByte(byte[] data) {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
		byte[] buf = new byte[1024];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buf);
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					break;
				}
				out.write(buf, 0, n);
			}
		} catch (DataFormatException e) {
			e.printStackTrace();
			return new byte[0];
		} finally {
			inflater.end();
		}
		return out.toByteArray();
	}
}
