/*
 * Decodes big-endian byte arrays into int and long values.
 */
package com.gardenix.common.mqtt_v2.utils;

import java.nio.ByteBuffer;

public class ByteUtils {
	/**
	 * b[0] is the most significant byte, so {0,0,1,0} gives 256; at least four bytes are needed.
	 */
	public static int byteToInt(byte[] b){  
		
        return  b[0] << 24 & 0xFF000000 | b[1]<<16& 0xFF0000 | b[2]<<8& 0xFF00 |b[3]&0xFF;  
    }
	
	/**
	 * Exactly eight bytes are needed: fewer leaves getLong short of data after flip, and more
	 * overflows the buffer.
	 */
	public static long byteToLong(byte[] byteNum) {      

		ByteBuffer buffer = ByteBuffer.allocate(8);

		buffer.put(byteNum, 0, byteNum.length);

		buffer.flip();//need flip 

		return buffer.getLong();

    } 
	
}
