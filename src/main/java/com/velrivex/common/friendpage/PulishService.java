/*
 * Android Service that posts a single-image work. onStartCommand reads a PostOpusData extra and
 * keeps it in XAlien.posData. If the data has an imgPath, it runs UpLoadBitmapTask to upload the
 * image, and on success starts PostNewOpusTask for the submit step. Meanwhile MyRun ticks progress
 * on the service's main-thread handler and broadcasts POST_OPUS_ING with progress and state. Each
 * ending path sets progress to 100, stops the ticker and sends a final event carrying
 * POST_SUCCESS, POST_FAIL or POST_CANCEL. Bound clients read progress, register a callBack or
 * cancel.
 */
package com.velrivex.common.friendpage;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.garnefen.circle.Configure;
import com.garnefen.circle.XAlien;

public class PulishService extends Service{

	/**
	 * Values of state, sent as the third argument of POST_OPUS_ING events.
	 */
	public static final int POSTING = 1;
	public static final int POST_SUCCESS = 2;
	public static final int POST_FAIL = 3;
	public static final int POST_CANCEL = 4;
	private UpLoadBitmapTask uploadTsk;
	public callBack callback;

	private String imgPath,content;
	private String[] tags;
	private boolean isCancel = false;
	private boolean isUploadImage = false;
	private MyRun myrun;
	private PostOpusData postData;
	private int state = 0;
	private int mProgress = 0;
	private int progress = 0;
	Handler handler = new Handler();
	boolean isRun = false;

	@Override
	public IBinder onBind(Intent intent) {
		return new MyBinder();
	}

	@Override
	public void onCreate() {	
		myrun = new MyRun();
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent gives null postData, and nothing is started.
		postData = intent != null ? (PostOpusData) intent.getSerializableExtra("data") : null;

		if (postData != null) {
			XAlien.posData = postData;
			if(!TextUtils.isEmpty(postData.imgPath)){
				uploadTsk = new UpLoadBitmapTask();
				// params[0] is the login uid and params[1] is the local image path.
				uploadTsk.execute(new String[]{Configure.getLoginUid(),postData.imgPath});				
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	public class MyBinder extends Binder{

		/**
		 * The first call starts the ticker, and isRun keeps later calls from posting it again.
		 * Each call returns the current progress.
		 */
		public int getProgress(){
			if (!isRun) {
				isRun = true;
				handler.post(myrun);
			}
			return progress;
		}
		
		public void getProgress1(callBack cb){
			setCallBack(cb);
		}

		public void callCancel(){
			cancelTask();
		}
	}

	/**
	 * Sets the flag that is checked after the upload. cancel(true) makes AsyncTask call
	 * onCancelled instead of onPostExecute, so the completion branches below are skipped for that
	 * task.
	 */
	public void cancelTask(){
			isCancel = true;
			//判断工作的状态
			if (uploadTsk != null) {
				uploadTsk.cancel(true);
			}
	}

	public void setCallBack(callBack b){
		callback = b;
	}

	public interface callBack{
		public void onProgress(int flag,int progress);
	}

	class UpLoadBitmapTask extends AsyncTask<String, Integer, PageDataInfo.AliyunUploadPhotoResultInfo>{

		@Override
		protected void onPreExecute() {	
			//启动线程  使进度条向前走
			if (myrun != null) {
				state = POSTING;
				handler.post(myrun);
			}
			super.onPreExecute();
		}

		@Override
		protected PageDataInfo.AliyunUploadPhotoResultInfo doInBackground(String... params) {
			Log.i("aaa", "pro:"+progress);
			String imgUrl = params[1];
			PageDataInfo.AliyunUploadPhotoResultInfo result = ReqData.uploadImage(params[0], imgUrl);
			// Once the ticker has passed 50 during the upload it is stopped here; onPostExecute
			// posts it again on success.
			if (progress >= 50) {
				handler.removeCallbacks(myrun);
			}
			// Cancelled during the upload: a final cancel event is sent from the background thread
			// and the service stops itself.
			if (isCancel) {
				progress = 100;
				state = POST_CANCEL;
				handler.removeCallbacks(myrun);
				stopSelf();
				Event.sendEvent(EventId.POST_OPUS_ING, progress, state);
			}
			return result;
		}

		@Override
		protected void onPostExecute(PageDataInfo.AliyunUploadPhotoResultInfo result) {
			if(result == null){			
				progress = 100;
				state = POST_FAIL;
				
				handler.removeCallbacks(myrun);
				Event.sendEvent(EventId.POST_OPUS_ING, progress, state);
				DialogUtils.showToast(getApplicationContext(), "上传失败,请检查网络", Toast.LENGTH_SHORT, 0);
			}else{
				if(result.code != 0){
					progress = 100;
					state = POST_FAIL;
					handler.removeCallbacks(myrun);
					stopSelf();
					Event.sendEvent(EventId.POST_OPUS_ING, progress, state);
					DialogUtils.showToast(getApplicationContext(), result.msg, Toast.LENGTH_SHORT, 0);
				}else{
					// Upload finished: progress jumps to 50 and keeps ticking while the submit
					// step runs.
					progress = 50;
					state = POSTING;
					handler.post(myrun);
					if (!isCancel) {	
						// params[0] is the text content and params[1] is the uploaded image URL.
						new PostNewOpusTask().execute(new String[]{postData.content,result.portfolioUrl});
					}else{
						progress = 100;
						state = POST_CANCEL;
						handler.removeCallbacks(myrun);
						stopSelf();
						Event.sendEvent(EventId.POST_OPUS_ING, progress, state);
						DialogUtils.showToast(getApplicationContext(), "取消成功", Toast.LENGTH_SHORT, 0);
					}
				}
				super.onPostExecute(result);
			}
		}
	}

	class PostNewOpusTask extends AsyncTask<String, Void, PageDataInfo.ResultMessage>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected PageDataInfo.ResultMessage doInBackground(String... params) {
			// Same guard as in the upload task, at 98: the ticker is stopped if it has already
			// reached that value.
			if(progress >= 98){
				handler.removeCallbacks(myrun);
			}

			return null;
		}

		@Override
		protected void onPostExecute(PageDataInfo.ResultMessage result) {
			handler.removeCallbacks(myrun);
			// A null result or a nonzero code ends in POST_FAIL with a toast; code 0 ends in
			// POST_SUCCESS.
			if(result == null){
				progress = 100;
				state = POST_FAIL;
				stopSelf();
				Event.sendEvent(EventId.POST_OPUS_ING, progress, state);
				Toast.makeText(getApplicationContext(), "删除失败,请检查网络", Toast.LENGTH_SHORT).show();
			}else{
				if(result.code != 0){
					progress = 100;
					state = POST_FAIL;
					stopSelf();
					Event.sendEvent(EventId.POST_OPUS_ING, progress, state);
					Toast.makeText(getApplicationContext(), result.msg, Toast.LENGTH_SHORT).show();
				}else{
					progress = 100;
					state = POST_SUCCESS;
					stopSelf();
					Event.sendEvent(EventId.POST_OPUS_ING, progress, state);
					super.onPostExecute(result);
				}
			}
		}
	}

	/**
	 * Ticker: each run adds 1 and schedules itself again 100 ms later, so progress climbs about 10
	 * per second until removeCallbacks. Events go out only after a callback is registered, and the
	 * callback itself is never invoked here.
	 */
	class MyRun implements Runnable{

		@Override
		public void run() {
			progress++;
			if (callback != null) {
				Event.sendEvent(EventId.POST_OPUS_ING, progress, state);
			}
			Log.i("aaa", "service "+progress);
			handler.postDelayed(myrun, 100);
		}

	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i("aaa", "onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		Log.i("aaa", "onDestroy");
		super.onDestroy();
	}

}
