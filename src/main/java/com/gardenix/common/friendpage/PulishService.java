/*
 * Runs the posting of an opus in the background. onStartCommand reads a PostOpusData extra, copies
 * it to XAlien.posData and, when it has an image path, starts UpLoadBitmapTask. A ticker on the
 * main-thread Handler raises progress every 100 ms and broadcasts EventId.POST_OPUS_ING with
 * progress and state. The upload moves progress to 50, and PostNewOpusTask then moves it to 100
 * with a final state. Bound clients use MyBinder to cancel, to register the callback that gates
 * the broadcasts, and to read the counter.
 */
package com.gardenix.common.friendpage;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.garnefen.circle.Configure;
import com.garnefen.circle.XAlien;
import com.gardenix.common.mypage.ReqData;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.framework.Event;
import com.gardenix.framework.EventId;

public class PulishService extends Service
{
    /**
     * These state codes are sent as the third argument of POST_OPUS_ING. state starts at 0, which
     * matches none of them, until an upload begins.
     */
    public static final int POSTING = 1;
    public static final int POST_SUCCESS = 2;
    public static final int POST_FAIL = 3;
    public static final int POST_CANCEL = 4;
    /**
     * Set by cancelTask. The upload path reads it after the upload call returns and again before
     * the post step, so a cancel takes effect only at those two points.
     */
    private boolean isCancel = false;
    private boolean isUploadImage = false;
    private int state = 0;
    private PostOpusData postData;
    private String imgPath;
    private String content;
    private String[] tags;
    private UpLoadBitmapTask uploadTsk;
    private int mProgress = 0;
    /**
     * Created in onCreate. The same instance is posted and removed, so one removeCallbacks drops
     * every pending tick.
     */
    private MyRun myrun;
    /**
     * Each tick adds 1 to this counter. Upload success resets it to 50, and every final branch
     * sets it to 100.
     */
    private int progress = 0;
    /**
     * Only the non-null check is used: while a callback is set, ticks broadcast through
     * Event.sendEvent. onProgress is not called here.
     */
    public callBack callback;
    /**
     * Built on the thread that constructs the service, which is the main thread, so MyRun runs
     * there.
     */
    Handler handler = new Handler();
    boolean isRun = false;

    @Override
    public IBinder onBind(Intent arg0)
    {
        return new MyBinder();
    }

    @Override
    public void onCreate()
    {
        myrun = new MyRun();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A null intent, as on a system restart, leaves postData null and nothing is started.
        postData = intent != null ? (PostOpusData) intent.getSerializableExtra("data") : null;
        if (postData != null)
        {
            XAlien.posData = postData;
            // Without an image path no task runs, so no progress event is ever sent.
            if (!TextUtils.isEmpty(postData.imgPath))
            {
                uploadTsk = new UpLoadBitmapTask();
                // The order matters: doInBackground reads params[0] as the user id and params[1]
                // as the image path.
                uploadTsk.execute(Configure.getLoginUid(), postData.imgPath);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void cancelTask()
    {
        isCancel = true;
        // cancel(true) may interrupt the upload thread; the task's own checks read the flag set
        // above.
        if (uploadTsk != null)
            uploadTsk.cancel(true);
    }

    public void setCallBack(callBack b)
    {
        callback = b;
    }

    // return a binder
    public class MyBinder extends Binder
    {
        public void callCancel()
        {
            cancelTask();
        }

        public void getProgress1(callBack cb)
        {
            setCallBack(cb);
        }

        public int getProgress()
        {
            if (!isRun)
            {
                isRun = true;
                // Only the first call starts the ticker; later calls just return the current
                // counter.
                handler.post(myrun);
            }
            return progress;
        }
    }

    class MyRun implements Runnable
    {
        @Override
        public void run()
        {
            // Example: starting from 0, about 50 ticks of 100 ms, roughly 5 s, bring progress to
            // 50.
            progress++;
            if (callback != null)
                Event.sendEvent(EventId.POST_OPUS_ING, progress, state);
            Log.i("aaa", "service " + progress);
            handler.postDelayed(myrun, 100);
        }
    }

    class UpLoadBitmapTask extends AsyncTask<String, Integer, PageDataInfo.UploadFile>
    {

        @Override
        protected void onPreExecute()
        {
            if (myrun != null)
            {
                // Ticking starts with state POSTING as soon as the upload is queued.
                state = POSTING;
                handler.post(myrun);
            }
            super.onPreExecute();
        }

        @Override
        protected PageDataInfo.UploadFile doInBackground(String... params)
        {
            Log.i("aaa", "pro:" + progress);
            PageDataInfo.UploadFile uploadFile = ReqData.uploadImage(params[0], params[1]);
            // Stops the ticker if it has already reached 50 by the time the upload returns.
            if (progress >= 50)
                handler.removeCallbacks(myrun);
            // This cancel branch runs on the worker thread. It stops the ticker and the service,
            // then sends POST_CANCEL with progress 100.
            if (isCancel)
            {
                progress = 100;
                state = POST_CANCEL;
                handler.removeCallbacks(myrun);
                stopSelf();
                Event.sendEvent(EventId.POST_OPUS_ING, progress, state);
            }

            return uploadFile;
        }

        @Override
        protected void onPostExecute(PageDataInfo.UploadFile result)
        {
            if (result == null)
            {
                progress = 100;
                state = PulishService.POST_FAIL;
                handler.removeCallbacks(myrun);
                Event.sendEvent(EventId.POST_OPUS_ING, progress, state);
                DialogUtils.showToast(getApplicationContext(), "上传失败,请检查网络", 0, 0);
            } else
            {
                if (result.code != 0)
                {
                    progress = 100;
                    state = PulishService.POST_FAIL;
                    handler.removeCallbacks(myrun);
                    stopSelf();
                    Event.sendEvent(EventId.POST_OPUS_ING, progress, state);
                    DialogUtils.showToast(getApplicationContext(), result.msg, 0, 0);
                } else
                {
                    // On success, progress jumps to 50 and ticking resumes while the post step
                    // runs.
                    progress = 50;
                    state = POSTING;
                    handler.post(myrun);
                    // This second check catches a cancel that arrived after the upload finished.
                    if (!isCancel)
                    {
                        // The post step takes the text and the URL the server returned for the
                        // uploaded image.
                        new PostNewOpusTask().execute(postData.content, result.portfolioUrl);
                    } else
                    {
                        progress = 100;
                        state = POST_CANCEL;
                        handler.removeCallbacks(myrun);
                        stopSelf();
                        Event.sendEvent(EventId.POST_OPUS_ING, progress, state);
                        DialogUtils.showToast(getApplicationContext(), "取消成功", 0, 0);
                    }
                    super.onPostExecute(result);
                }
            }
        }
    }

    class PostNewOpusTask extends AsyncTask<String, Void, PageDataInfo.ResultMessage>
    {

        @Override
        protected void onPreExecute()
        {

            super.onPreExecute();
        }

        @Override
        protected PageDataInfo.ResultMessage doInBackground(String... params)
        {
            if (progress >= 98)
            {
                handler.removeCallbacks(myrun);
            }
            return null;
        }

        @Override
        protected void onPostExecute(PageDataInfo.ResultMessage result)
        {
            // The ticker stops first on every outcome. Each branch then stops the service with
            // progress 100 and sends a final event.
            handler.removeCallbacks(myrun);
            if (result == null)
            {
                progress = 100;
                state = POST_FAIL;
                stopSelf();
                Event.sendEvent(EventId.POST_OPUS_ING, progress, state);
                Toast.makeText(getApplicationContext(), "删除失败,请检查网络", Toast.LENGTH_SHORT).show();
            } else
            {
                if (result.code != 0)
                {
                    progress = 100;
                    state = POST_FAIL;
                    stopSelf();
                    Event.sendEvent(EventId.POST_OPUS_ING, progress, state);
                    Toast.makeText(getApplicationContext(), result.msg, Toast.LENGTH_SHORT).show();
                } else
                {
                    progress = 100;
                    state = POST_SUCCESS;
                    stopSelf();
                    Event.sendEvent(EventId.POST_OPUS_ING, progress, state);
                    super.onPostExecute(result);
                }
            }
        }

    }

    public interface callBack
    {
        public void onProgress(int p, int state);
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        Log.i("aaa", "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy()
    {
        Log.i("aaa", "onDestroy");
        super.onDestroy();
    }
}
