/*
 * Posts a work made of text, tags and one image, doing the work on a single background
 * HandlerThread. postOpus puts the info in a shared static list and sends it to the upload
 * handler. If imgUrl already starts with "http", the handler submits the work directly. Otherwise
 * it first uploads the local imgPath through AliyunUploadManager and submits from that upload's
 * success callback. Each PostOpusInfo carries its own state, progress and listeners; a successful
 * submit removes it from the list. cancel sets a flag that the upload paths read before notifying
 * listeners or submitting.
 */
package com.velrivex.common.friendpage;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.velrivex.common.aliyun.AliyunUploadManager;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.serverapi.PageDataInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 发表作品管理器
 */
public class PostOpusManager {
	/**
	 * State codes kept in PostOpusInfo.mState: loading while the image is handled, putting while
	 * the submit request runs, then success or fail, and canceled once cancel() is called.
	 */
	public static final int STATUS_SUCCESS = 1;
	public static final int STATUS_FAIL = 3;
	public static final int STATUS_LOADING = 5;
	public static final int SUATUS_CANCELED = 7;
	public static final int SUATUS_PUTTING = 8;
	/**
	 * The upload handler's switch has a single case, and it matches this value.
	 */
	public static final int MSG_UPLOAD_TO_ALIYUN = 17;
	public static final int MSG_UPLOAD_ALIYUN_FINISH = 5;
	public static final int MSG_REQUEST_OPUS = 19;
	private static PostOpusManager mPostOpusManager;
	/**
	 * Shared by every caller of the singleton; postOpus and removePostOpus lock on it while
	 * changing it, and getOpstList hands out this same list, not a copy.
	 */
	private static ArrayList<PostOpusInfo> mPostList = new ArrayList<PostOpusManager.PostOpusInfo>();//发表列表 
	private HandlerThread mUploadThread;
	private Handler mUploadHandler;
	public static class PostOpusInfo{
		public long id;
		public int mState = STATUS_LOADING;
		public List<PageDataInfo.EditImageInfo> imgs;
		public String content;
		public String[] tags;
		public String imgUrl;//图片网络地址
		public String imgPath;//图片本地地址
		public String imgSourcePath;//原始本地图片
		public int width;//图片width
		public int hight;//图片heigth
		public long m_currentSize;
		public long m_totalSize;
		public ArrayList<OnPostListener> mListenerList = new ArrayList<PostOpusManager.OnPostListener>();
		/**
		 * Set only by cancel(); the upload paths read it to skip the submit request and to stop
		 * notifying listeners.
		 */
		private boolean cancelled = false;
		/**
		 * Null and already-registered listeners are ignored, so each listener hears an event once.
		 */
		public void addOnPostListener(OnPostListener l){
			if(mListenerList != null && l != null && !mListenerList.contains(l)){
				mListenerList.add(l);
			}
		}
		public void removeOnPostListener(OnPostListener l){
			if(mListenerList != null && l != null && mListenerList.contains(l)){
				mListenerList.remove(l);
			}
		}
		/**
		 * Flags the post and drops it from the shared list; work already running on the upload
		 * thread is not interrupted, it only sees the flag when it next reads it.
		 */
		public void cancel(){
			cancelled = true;
			mState = SUATUS_CANCELED;
			getInstance().removePostOpus(id);
		}
	}
	public interface OnPostListener{
		void onProgress(long currentSize, long totalSize);
		void onSuccess();
		void onFail();
	}
	/**
	 * Lazily creates one instance without locking; the first call also starts the upload thread.
	 */
	public static PostOpusManager getInstance(){
		if(mPostOpusManager == null)
			mPostOpusManager = new PostOpusManager();
		return mPostOpusManager;
	}
	
	public PostOpusManager() {
		mUploadThread = new HandlerThread("post_opus_thread");
		mUploadThread.start();
		// Bound to the background looper, so handleMessage runs off the caller's thread, one
		// queued post at a time.
		mUploadHandler = new Handler(mUploadThread.getLooper()){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case MSG_UPLOAD_TO_ALIYUN:
					final PostOpusInfo info = (PostOpusInfo) msg.obj;
					// Image is already remote: report 100 of 100 at once, then submit directly
					// without any upload.
					if(info != null && !TextUtils.isEmpty(info.imgUrl) && info.imgUrl.startsWith("http")){
						if(info.mListenerList != null){
							info.mState = STATUS_LOADING;
							info.m_totalSize = 100;
							info.m_currentSize = 100;
							for (int i = 0; i < info.mListenerList.size(); i++) {
								info.mListenerList.get(i).onProgress(100, 100);
							}
						}
						if(!info.cancelled){
							info.mState = SUATUS_PUTTING;
							
							//网络图片处理
							PageDataInfo.ResultMessage message = ReqData.subNewOpus(info.tags, info.content, info.imgUrl,info.width,info.hight);
							// Result code 0 means success; a null result or any other code goes to
							// the failure branch.
							if(message != null && message.code == 0){
								if (!info.cancelled) {
								if(info.mListenerList != null){
									info.mState = STATUS_SUCCESS;
									removePostOpus(info.id);
									for (int i = 0; i < info.mListenerList.size(); i++) {
										info.mListenerList.get(i).onSuccess();
									}
								}
								}
							}else{
								if (!info.cancelled) {
								if(info.mListenerList != null){
									info.mState = STATUS_FAIL;
									for (int i = 0; i < info.mListenerList.size(); i++) {
										info.mListenerList.get(i).onFail();
									}
								}
								}
							}
						}
					}else if(info != null && !TextUtils.isEmpty(info.imgPath)){
						info.mState = STATUS_LOADING;	
						for (int i = 0; i < info.mListenerList.size(); i++) {
							info.mListenerList.get(i).onProgress(0, 100);
						}
						//本地图片处理
						AliyunUploadManager.asyncPostFileToAliyun(info.imgPath, new AliyunUploadManager.UploadListener() {
							
							@Override
							public void onSuccess(String file_url) {
								// The uploaded address replaces imgUrl before it is submitted with
								// the tags, content, width and height.
								info.imgUrl = file_url;
								
								if(!info.cancelled){
									info.mState = SUATUS_PUTTING;
									PageDataInfo.ResultMessage message = ReqData.subNewOpus(info.tags, info.content, info.imgUrl,info.width,info.hight);
									if(message != null && message.code == 0){
										if(info.mListenerList != null){
											info.mState = STATUS_SUCCESS;
											removePostOpus(info.id);
											for (int i = 0; i < info.mListenerList.size(); i++) {
												info.mListenerList.get(i).onSuccess();
											}
										}
									}else{
										if(info.mListenerList != null){
											info.mState = STATUS_FAIL;
											for (int i = 0; i < info.mListenerList.size(); i++) {
												info.mListenerList.get(i).onFail();
											}
										}
									}
								}
							}
							
							@Override
							public void onPargress(long currentSize, long totalSize) {
								if(!info.cancelled){
									if(info.mListenerList != null){
										info.mState = STATUS_LOADING;	
										info.m_totalSize = totalSize;
										info.m_currentSize = currentSize;
										if(info.mListenerList != null && info.mListenerList.size()> 0){
											// Upload progress goes only to the most recently added
											// listener, while success and failure go to every
											// listener.
											info.mListenerList.get(info.mListenerList.size() - 1).onProgress(currentSize, totalSize);
										}
									}
								}
							}
							
							@Override
							public void onFail() {
								if(!info.cancelled){
									if(info.mListenerList != null){
										info.mState = STATUS_FAIL;
										for (int i = 0; i < info.mListenerList.size(); i++) {
											info.mListenerList.get(i).onFail();
										}
									}
								}
							}
						});
					}
					break;
				}
			};
		};
	}
	
	public ArrayList<PostOpusInfo> getOpstList(){
		return mPostList;
	}
	/**
	 * Any older entry with the same id is replaced, so the list holds at most one post per id.
	 * removePostOpus takes the same monitor again, which Java allows because intrinsic locks are
	 * reentrant.
	 */
	public void postOpus(PostOpusInfo data){
		if(mPostList != null && data != null){
			synchronized (mPostList) {
				removePostOpus(data.id);
				mPostList.add(data);
			}
		}
		Message msg = mUploadHandler.obtainMessage();
		msg.what = MSG_UPLOAD_TO_ALIYUN;
		msg.obj = data;
		mUploadHandler.sendMessage(msg);
	}
	public void retryPostOpus(PostOpusInfo data){
		
	}
	
	/**
	 * Removes only the first entry whose id matches; an empty list returns at once.
	 */
	public void removePostOpus(long id){
		if(mPostList != null && mPostList.size()> 0){
			synchronized (mPostList) {
				for (int i = 0; i < mPostList.size(); i++) {
					if(mPostList.get(i).id == id){
						mPostList.remove(i);
						break;
					}
				}
			}
		}
	}
	
}
