/*
 * Runs one blocking audio capture into a named file: record() builds an AudioRecordHandler, starts
 * it on its own thread, then waits on mMutex until onComplete() marks it done. Completion can come
 * from the handler's task callback or from the write listener's close, and either wakes the
 * waiter. stop() and cancel() end capture from another thread; a stop() made before record() makes
 * the next record() return at once.
 */
package com.gardenix.common.mqtt_v2.utils;

import com.garnefen.circle.PLog;
import com.gardenix.audio.AudioRecordHandler;
import com.gardenix.audio.TaskCallback;
import com.gardenix.audio.WriteListener;
import com.gardenix.common.mqtt_v2.entity.MQTTChatMsg;

public class Recorder {

    public interface FailCallBack{
        void onNoPermission();
    }

    private Object mMutex = new Object();
    private AudioRecordHandler mRecorder = null;
    private boolean mIsCanceled = false;
    private MQTTChatMsg mSendingMsg = null;
    private AudioRecordHandler.OnRecordListener mOnRecordListener;
    private boolean mInitialized = false;
    private boolean mStoped = false;
    private boolean mCompleted = false;
    private FailCallBack mFailCallBack;

    /**
     * A pending stop flag is consumed here, so one early stop() skips exactly one recording.
     */
    public void record(String filename) {
        if (mStoped) {
            mStoped = false;
            return;
        }
        PLog.out("start record");
        mIsCanceled = false ;
        // Reset under the same lock that onComplete() uses, so the wait below needs a fresh
        // completion.
        synchronized(mMutex) {
            mCompleted = false;
        }
        mRecorder = new AudioRecordHandler(filename, new TaskCallback() {
            @Override
            public void callback(Object result) {
                onComplete();
            }
        });
        mRecorder.setRecordListener(mOnRecordListener);
        mRecorder.setMaxTime(60);
        mRecorder.setWriteListener(new WriteListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onWrite(byte[] b) {
                if (mInitialized == false)
                    mInitialized = true;
            }

            @Override
            public void onWrite(byte[] b, int off, int len) {
                if (mInitialized == false)
                    mInitialized = true;
            }

            @Override
            public void onClose() {
                onComplete();
                // getDuration() truncates to int, so any close before one full unit of record time
                // reports no permission.
                if(mFailCallBack != null && getDuration() < 1){
                    mFailCallBack.onNoPermission();
                }
            }
        });
        new Thread(mRecorder).start();
        mRecorder.setRecording(true);
        synchronized(mMutex) {
            try {
                // The loop re-checks after each wakeup; an interrupt leaves it and record()
                // returns as if completed.
                while (!mCompleted) {
                    mMutex.wait();
                }
            } catch (InterruptedException e) {
                ;
            }
        }
        // Clears a stop() that arrived during this recording so the next record() still runs.
        mStoped = false;
        PLog.out("end record");
    }

    public int getDuration() {
        return mRecorder != null?(int)mRecorder.getRecordTime():0;
    }

    public void cancel() {
        // Set before stopping so isCanceled() is already true when record() returns.
        mIsCanceled = true;
        stop();
    }

    public boolean isCanceled() {
        return mIsCanceled;
    }

    public void stop() {
        mStoped = true;
        // Before the first record() there is no handler; only the flag is set.
        if (mRecorder != null)
            mRecorder.setRecording(false);
    }

    public MQTTChatMsg getSendingMessage() {
        return mSendingMsg;
    }

    public void setSendingMessage(MQTTChatMsg msg) {
        mSendingMsg = msg;
    }

    public void setOnRecordListener(AudioRecordHandler.OnRecordListener l) {
        mOnRecordListener = l;
        // Also applied to a running handler so the listener changes mid-recording.
        if (mRecorder != null)
            mRecorder.setRecordListener(mOnRecordListener);
    }

    /**
     * May run twice per recording, from the callback and from onClose; setting true again changes
     * nothing.
     */
    private void onComplete() {
        PLog.out("onComplete");
        synchronized(mMutex) {
            mCompleted = true;
            mMutex.notifyAll();
        }
    }

    public void setFailCallBack(FailCallBack callBack){
        mFailCallBack = callBack;
    }
}
