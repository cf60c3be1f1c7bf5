/*
 * Callback that reports download progress as byte counts, a completion flag and a string model.
 */
package com.velrivex.common.progress;

/***
 * 下载进度监听类
 * 
 */
public interface ProgressListener {

    void progress(long currentBytes, long totalBytes, boolean done, String model);
}
