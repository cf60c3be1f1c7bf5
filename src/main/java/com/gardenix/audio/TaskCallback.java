/*
 * Single-method callback; AudioRecordHandler calls it from its recording thread with the recorded
 * file path as result.
 */
package com.gardenix.audio;

/**
 * 后台任务完成的回调，result 是任务的结果（录音为录音文件路径）
 */
public interface TaskCallback {
	void callback(Object result);
}
