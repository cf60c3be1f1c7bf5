/*
 * Delegates to android.util.Base64; NO_WRAP keeps newline characters out.
 */
package com.velrivex.utils;

/**
 * Base64 编码（不换行），请求参数加密传输时用
 */
public class Base64 {

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
