/*
 * Parses a subscribe acknowledgement packet into the text of each message it carries, using
 * ByteUtils for big-endian numbers and ZipHelper to expand the packed body.
 */
package com.gardenix.common.mqtt_v2.utils;

public class MsgHandleUtils {
	/**
	 * Byte 0 is read as qos and bytes 1 to 8 as the peer sequence. Bytes 9 to 12 give the body
	 * length n, and bytes 13 to 12+n hold the packed body. For example, n=20 means b must hold at
	 * least 33 bytes, or arraycopy throws.
	 */
	public static String[] subscribeAck(byte[] b){
		String[] result = null;
		
		int curP = 0;
		byte[] qos = new byte[1];
		qos[0] = b[curP];
		curP++;
		byte[] peerSeqByte = new byte[8];
		System.arraycopy(b, curP, peerSeqByte, 0, peerSeqByte.length);
		curP+=peerSeqByte.length;
		long peerSeq = ByteUtils.byteToLong(peerSeqByte);
		
		byte[] contentLengthByte = new byte[4];
		System.arraycopy(b, curP, contentLengthByte, 0, contentLengthByte.length);
		curP+=contentLengthByte.length;
		int contentLength = ByteUtils.byteToInt(contentLengthByte);
		byte[] zintByteContent = new byte[contentLength];
		System.arraycopy(b, curP, zintByteContent, 0, zintByteContent.length);
		curP+=zintByteContent.length;
		
		byte[] intByteContent = ZipHelper.unZipByte(zintByteContent);

		// unzipped payload: 4-byte message count, then each message as 4-byte length + bytes
		int cur = 0;
		byte[] intByteUnreadNumByte = new byte[4];
		System.arraycopy(intByteContent, cur, intByteUnreadNumByte, 0, intByteUnreadNumByte.length);
		cur+=intByteUnreadNumByte.length;
		int unreadNum = ByteUtils.byteToInt(intByteUnreadNumByte);
		result = new String[unreadNum];
		for(int i=0;i<unreadNum;i++){
			byte[] intByteBodyLengthByte = new byte[4];
			System.arraycopy(intByteContent, cur, intByteBodyLengthByte, 0, intByteBodyLengthByte.length);
			int intByteBodyLength = ByteUtils.byteToInt(intByteBodyLengthByte);
			cur+=intByteBodyLengthByte.length;
			
			byte[] intByteBody = new byte[intByteBodyLength];
			System.arraycopy(intByteContent, cur, intByteBody, 0, intByteBody.length);
			cur+=intByteBody.length;
			// Decodes each body with the platform default charset.
			String bodyString = new String(intByteBody);
			result[i] = bodyString;
		}
		return result;
	}
	
}
