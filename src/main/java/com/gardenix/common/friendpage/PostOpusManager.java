/*
 * Queues opus posts and runs them on one background HandlerThread: postOpus records a PostOpusInfo
 * in a shared static list and sends MSG_UPLOAD_TO_ALIYUN to that thread. The handler either
 * submits at once through ReqData.subNewOpus when imgUrl already starts with "http", or first
 * uploads imgPath through AliyunUploadManager and submits from the upload's success callback.
 * Progress, failure and success go to each item's OnPostListener list, and mState tracks the
 * current step. Success or PostOpusInfo.cancel removes the item from the list, and the cancelled
 * flag is checked before listener calls so a cancelled item stops reporting.
 */
package com.gardenix.common.friendpage;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.gardenix.common.aliyun.AliyunUploadManager;
import com.gardenix.common.mypage.ReqData;
import com.gardenix.common.serverapi.PageDataInfo;

import java.util.ArrayList;

public class PostOpusManager {
	
	public static final int MSG_UPLOAD_TO_ALIYUN = 17;
	public static final int MSG_UPLOAD_ALIYUN_FINISH = 5;
	public static final int MSG_REQUEST_OPUS = 19;
	
	/**
	 * Values of PostOpusInfo.mState; they overlap the message codes (5 is both STATUS_LOADING and
	 * MSG_UPLOAD_ALIYUN_FINISH) but are only compared with mState, never with msg.what.
	 */
	public static final int STATUS_LOADING = 5;
	public static final int STATUS_SUCCESS = 1;
	public static final int STATUS_FAIL = 3; 
	public static final int SUATUS_CANCELED = 7;
	public static final int SUATUS_PUTTING = 8;
	
	private static PostOpusManager mPostOpusManager;
	private HandlerThread mUploadThread;
	private Handler mUploadHandler;
	
	/**
	 * Static, so every instance shares it; postOpus and removePostOpus lock on it while changing
	 * it.
	 */
	private static ArrayList<PostOpusInfo> mPostList = new ArrayList<PostOpusInfo>();
	
	public static class PostOpusInfo {
		public long id;		
		public long m_totalSize;
		public long m_currentSize;
		
		/**
		 * New items start as loading, so setSendData shows them as sending before the handler has
		 * run.
		 */
		public int mState = PostOpusManager.STATUS_LOADING;
		public ArrayList<OnPostListener> mListenerList = new ArrayList<OnPostListener>();
		/**
		 * Set only by cancel(); the handler reads it between steps to stop reporting and to skip
		 * the submit.
		 */
		private boolean cancelled = false;
		
		public String imgPath;
		public String imgUrl;
		public int width;
		public int hight;
		
		public String[] tags;
		public String content;
		
		public void addOnPostListener(OnPostListener l) {
			// Ignores null and listeners already added, so registering twice does not double the
			// callbacks.
			if (mListenerList != null && l != null && !mListenerList.contains(l)) {
				mListenerList.add(l);
			}
		}
		
		public void removeOnPostListener(OnPostListener l) {
			if (mListenerList != null && l != null && mListenerList.contains(l)) {
				mListenerList.remove(l);
			}
		}
		
		public void cancel() {
			cancelled = true;
			mState = SUATUS_CANCELED;
			getInstance().removePostOpus(PostOpusInfo.this.id);
		}
	}

	/**
	 * Creates one instance on first call; the constructor starts a thread, so each extra instance
	 * made through the public constructor starts another.
	 */
	public static PostOpusManager getInstance() {
		if (mPostOpusManager == null) {
			mPostOpusManager = new PostOpusManager();
		}
		return mPostOpusManager;
	}
	
	public PostOpusManager() {
		// A single looper thread means queued posts are handled one message at a time, in send
		// order.
		mUploadThread = new HandlerThread("post_opus_thread");
		mUploadThread.start();
		
		mUploadHandler = new Handler(mUploadThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_UPLOAD_TO_ALIYUN:
					{
						// A null obj, or one with neither an http imgUrl nor an imgPath, falls
						// through both branches and is dropped without any listener call.
						final PostOpusInfo info = (PostOpusInfo)msg.obj;
						// Image already uploaded: only submit the opus
						if (null != info && !TextUtils.isEmpty(info.imgUrl) && info.imgUrl.startsWith("http")) {
							if (info.mListenerList != null) {
								info.mState = STATUS_LOADING;
								info.m_totalSize = 100;
								info.m_currentSize = 100;
								for (int i = 0; i < info.mListenerList.size(); i++) {
									info.mListenerList.get(i).onProgress(100, 100);
								}
							}
							
							// Checked after the 100 of 100 report, so a cancelled item is not
							// submitted even though listeners already saw that progress.
							if (info.cancelled) {
								return;
							}
							
							info.mState = PostOpusManager.SUATUS_PUTTING;
							// Called on the upload thread, so any later queued post waits until
							// this submit returns.
							PageDataInfo.ResultMessage result = ReqData.subNewOpus(info.tags, info.content, info.imgUrl, info.width, info.hight);
							
							// Only a non-null result with code 0 counts as success; a null result
							// or any other code reports failure.
							if (result != null && result.code == 0) {
								if (!info.cancelled && info.mListenerList != null) {
									info.mState = STATUS_SUCCESS;
									// Removal comes before onSuccess, so listeners already find
									// the item gone from getOpstList.
									removePostOpus(info.id);
									for (int i = 0; i < info.mListenerList.size(); i++) {
										info.mListenerList.get(i).onSuccess();
									}
								}
							} else {
								if (!info.cancelled && info.mListenerList != null) {
									info.mState = STATUS_FAIL;
									for (int i = 0; i < info.mListenerList.size(); i++) {
										info.mListenerList.get(i).onFail();
									}
								}
							}
						} else {
							// Upload the local image first, then submit the opus
							if (null != info && !TextUtils.isEmpty(info.imgPath)) {
								info.mState = PostOpusManager.STATUS_LOADING;
								// Listeners are set to 0 of 100 before the upload starts, so a
								// retried item's bar restarts from zero.
								for (int i = 0; i < info.mListenerList.size(); i++) {
									info.mListenerList.get(i).onProgress(0, 100);
								}
								
								AliyunUploadManager.asyncPostFileToAliyun(info.imgPath, new AliyunUploadManager.UploadListener() {
									@Override
									public void onPargress(long currentSize, long totalSize) {
										if (!info.cancelled && info.mListenerList != null) {
											info.mState = PostOpusManager.STATUS_LOADING;
											info.m_totalSize = totalSize;
											info.m_currentSize = currentSize;
											
											if (info.mListenerList != null && info.mListenerList.size() > 0) {
												// Upload progress goes only to the most recently
												// added listener, while failure and success go to
												// every listener.
												info.mListenerList.get(info.mListenerList.size() - 1).onProgress(currentSize, totalSize);
											}
										}
									}
									
									@Override
									public void onFail() {
										if (!info.cancelled && info.mListenerList != null) {
											info.mState = STATUS_FAIL;
											for (int i = 0; i < info.mListenerList.size(); i++) {
												info.mListenerList.get(i).onFail();
											}
										} 
									}
									
									@Override
									public void onSuccess(String file_url) {
										// imgUrl is kept even when cancelled, so posting the same
										// item again can take the direct-submit branch if the
										// returned url starts with http.
										info.imgUrl = file_url;
										if (!info.cancelled) {
											info.mState = SUATUS_PUTTING;
											PageDataInfo.ResultMessage result = ReqData.subNewOpus(info.tags, info.content, info.imgUrl, info.width, info.hight);
											if (result != null && result.code == 0) {
												if (info.mListenerList != null) {
													info.mState = STATUS_SUCCESS;
													removePostOpus(info.id);
													for (int i = 0; i < info.mListenerList.size(); i++) {
														info.mListenerList.get(i).onSuccess();
													}
												}
											} else if (info.mListenerList != null) {
												info.mState = STATUS_FAIL;
												for (int i = 0; i < info.mListenerList.size(); i++) {
													info.mListenerList.get(i).onFail();
												}
											}
										}
									}
								});
							}
						}
					}
					
					break;
				// These two codes are accepted but do nothing.
				case MSG_UPLOAD_ALIYUN_FINISH:
					break;
				case MSG_REQUEST_OPUS:
					break;
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * Returns the shared list itself, not a copy, so removals made on the upload thread show
	 * through it; lock on it while iterating, as this class does.
	 */
	public ArrayList<PostOpusInfo> getOpstList() {
		return mPostList;
	}
	
	public interface OnPostListener {
		void onProgress(long currentSize, long totalSize);
		void onFail();
		void onSuccess();
	}
	
	public void postOpus(PostOpusInfo data) {
		if (mPostList != null && data != null) {
			synchronized (mPostList) {
				removePostOpus(data.id);
				mPostList.add(data);
			}
		}
		// The message is sent even when data is null; the handler then ignores it.
		Message msg = mUploadHandler.obtainMessage();
		msg.what = MSG_UPLOAD_TO_ALIYUN;
		msg.obj = data;
		mUploadHandler.sendMessage(msg);
	}
	
	public void retryPostOpus(PostOpusInfo data) {
		
	}
	
	/**
	 * Removes only the first entry with the given id, which is enough because postOpus removes
	 * before adding; an empty list returns at once.
	 */
	public void removePostOpus(long id) {
		int i = 0;
		if (mPostList != null && mPostList.size() > 0) {
			synchronized (mPostList) {
				for (i = 0; i < mPostList.size(); i ++) {
					if (mPostList.get(i).id == id) {
						mPostList.remove(i);
						break;
					}
				}
			}
		}
	}
}
