/*
 * Converts big-endian byte arrays to numbers: the first four bytes give an int, and exactly eight
 * bytes give a long.
 */
package com.velrivex.common.mqtt_v2.utils;

import java.nio.ByteBuffer;

public class ByteUtils {

	public static int byteToInt(byte[] b) {
		
		int i = (b[0]<<24)&0xff000000|
		       (b[1]<<16)&0x00ff0000|
		       (b[2]<< 8)&0x0000ff00|
		       (b[3]<< 0)&0x000000ff;
		return i;
	}

	public static long byteToLong(byte[] byteNum) {
	    ByteBuffer bb = ByteBuffer.allocate(8);
	    bb.put(byteNum, 0, byteNum.length);
	    bb.flip();
	    return bb.getLong();
	}
}
