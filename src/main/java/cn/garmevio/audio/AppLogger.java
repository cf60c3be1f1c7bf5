/*
 * Logs each message at error level under the caller's simple class name. It also keeps that
 * message in one process-wide static slot, which getLastError reads back.
 */
package cn.garmevio.audio;

import android.util.Log;

/**
 * 音频处理的错误日志：写到 logcat（标签为调用类的类名），并记下最近一条，getLastError 取回。
 */
public class AppLogger {
	private static String lastError = "";

	public static void error(Class<?> cls, String msg) {
		// Overwritten on every call from any class and not synchronized, so the slot holds
		// whichever write landed last.
		lastError = msg;
		Log.e(cls.getSimpleName(), msg);
	}

	public static String getLastError() {
		return lastError;
	}
}
