/*
 * Parses a subscribe acknowledgment body. It reads one QoS byte, an eight-byte sequence and a
 * four-byte length, then that many compressed bytes. ZipHelper inflates them into a four-byte
 * message count followed by length-prefixed strings. Each length taken from the data is checked
 * against the bytes left before copying, so malformed input raises IllegalArgumentException
 * instead of an array copy fault.
 */
package com.velrivex.common.mqtt_v2.utils;

public class MsgHandleUtils {

	/**
	 * 预订离线消息回应体处理
	 * @param buffer
	 * @return
	 */
	public static String[] subscribeAck (byte[] buffer) {
		int base = 0;
        int length = buffer.length;
        
        byte [] qosByte = new byte[1]; //qos 
        qosByte[0] = buffer[base++];
         
        byte [] peerSeqByte = new byte[8];//peer_seq
        System.arraycopy(buffer, base, peerSeqByte, 0, 8);
        base += 8;
        long peerSeq = ByteUtils.byteToLong(peerSeqByte);
        
        byte [] zlibLengthByte = new byte[4];//zlibLength
        System.arraycopy(buffer, base, zlibLengthByte, 0, 4);
        base += 4;
        int zlibLength = ByteUtils.byteToInt(zlibLengthByte);
        // With a 20-byte buffer, the 13 header bytes leave 7, so a zlibLength below zero or above
        // 7 throws before anything is copied.
        checkLength(zlibLength, length - base);
        
        byte [] zlibContent = new byte[zlibLength]; //zlibContent
        System.arraycopy(buffer, base, zlibContent, 0, zlibLength);
        int lastPosition = 13 + zlibLength;
        
        zlibContent = ZipHelper.unZipByte(zlibContent);
        base = 0;
        byte [] unReadCountByte = new byte[4];//未读消息条数
        System.arraycopy(zlibContent, base, unReadCountByte, 0, 4);
        base += 4;
        int unReadCount = ByteUtils.byteToInt(unReadCountByte);
        // Each message needs at least its four-byte length prefix, so the count may not exceed the
        // remaining bytes divided by four.
        checkLength(unReadCount, (zlibContent.length - base) / 4);
        
        String [] msgArray = new String[unReadCount];
        for (int i = 0; i < unReadCount; i++) {
        	byte [] unreadMsgLengthByte = new byte[4];
            System.arraycopy(zlibContent, base, unreadMsgLengthByte, 0, 4);
            int unreadMsgLength = ByteUtils.byteToInt(unreadMsgLengthByte);
            base += 4;
            checkLength(unreadMsgLength, zlibContent.length - base);
            byte [] unreadMsgByte = new byte[unreadMsgLength]; 
            System.arraycopy(zlibContent, base, unreadMsgByte, 0, unreadMsgLength);
            base += unreadMsgLength;
            msgArray[i] = new String(unreadMsgByte);
		}
        return msgArray;
	}

	private static void checkLength(int value, int available) {
		if (value < 0 || value > available) {
			throw new IllegalArgumentException("invalid length: " + value);
		}
	}
}
