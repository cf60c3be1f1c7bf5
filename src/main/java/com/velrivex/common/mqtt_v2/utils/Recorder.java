/*
 * Runs one blocking voice recording. record starts an AudioRecordHandler on its own thread and
 * waits on mMutex until a completion or close callback sets mCompleted. stop and cancel, called
 * from another thread, switch recording off. After a close, a duration under one second is
 * reported through FailCallBack as missing permission.
 */
package com.velrivex.common.mqtt_v2.utils;

import com.velrivex.common.mqtt_v2.entity.MQTTChatMsg;
import com.garnefen.circle.PLog;
import com.gardenix.audio.AudioRecordHandler;
import com.gardenix.audio.TaskCallback;
import com.gardenix.audio.WriteListener;

public class Recorder {
	
	private FailCallBack mFailCallBack;
	public interface FailCallBack{
		void onNoPermission();
	}

	private AudioRecordHandler.OnRecordListener mOnRecordListener;
	
	private Object mMutex = new Object();
	private AudioRecordHandler mRecorder = null;
	
	/**
	 * mIsCanceled tells a caller, after record returns, whether it ended through cancel rather
	 * than stop.
	 */
	private boolean mIsCanceled = false;
	private boolean mStoped = false;
	private boolean mCompleted = false;
	
	private MQTTChatMsg mSendingMsg = null;
	
	
	private boolean mInitialized = false;
	
	/**
	 * 阻塞
	 * @param filePath
	 */
	public void record(String filePath){
		// A stop issued before record starts is consumed here: the flag is cleared and this call
		// returns without recording.
		if(mStoped){
			mStoped = false;
			return;
		}
		PLog.out("start record");
		mIsCanceled = false;
		synchronized (mMutex) {
			mCompleted = false;
		}
		mRecorder = new AudioRecordHandler(filePath, new TaskCallback() {
			@Override
			public void callback(Object result) {
				onComplete();
			}
		});
		mRecorder.setRecordListener(mOnRecordListener);
		mRecorder.setMaxTime(60);
		mRecorder.setWriteListener(new WriteListener() {
			
			@Override
			public void onWrite(byte[] data, int offset, int count) {
				if(!mInitialized)
					mInitialized = true;
			}
			
			@Override
			public void onWrite(byte[] data) {
				if(!mInitialized)
					mInitialized = true;
			}
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onClose() {
				onComplete();
				if (mFailCallBack != null &&  getDuration() < 1)
					mFailCallBack.onNoPermission();
			}
		});
		Thread recordThread = new Thread(mRecorder);//启动线程
		recordThread.start();
		mRecorder.setRecording(true);
		
		synchronized (mMutex) {
			try {
				// Looping on mCompleted guards against spurious wakeups; there is no timeout, and
				// an interrupt ends the wait early.
				while (!mCompleted) {
					mMutex.wait();
				}
			} catch (InterruptedException e) {
			}
		}
		// Clearing the flag keeps a stop made during this recording from skipping the next record
		// call.
		mStoped = false;
		PLog.out("end record");
	}
	
	
	public int getDuration() {
		return mRecorder != null ? (int) mRecorder.getRecordTime() : 0;
	}
	
	
	public void cancel(){
		mIsCanceled = true;
		stop();
	}
	
	public boolean isCanceled(){
		return mIsCanceled;
	}
	
	public void stop(){
		mStoped = true;
		if (mRecorder != null) {
			mRecorder.setRecording(false);
		}
	}
	
	
	public MQTTChatMsg getSendingMessage(){
		return mSendingMsg;
	}
	
	
	public void setSendingMessage(MQTTChatMsg msg){
		mSendingMsg = msg;
	}
	
	
	public void setOnRecordListener(AudioRecordHandler.OnRecordListener l){
		mOnRecordListener = l;
		if(mRecorder != null){
			mRecorder.setRecordListener(mOnRecordListener);
		}
	}
	
	private void onComplete(){
		PLog.out("onComplete");
		synchronized (mMutex) {
			mCompleted = true;
			mMutex.notifyAll();
		}
	}
	
	public void setFailCallBack(FailCallBack callBack) {
		this.mFailCallBack = callBack;
	}
}
