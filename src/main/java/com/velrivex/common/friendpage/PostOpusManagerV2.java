/*
 * Posts a work whose media are several files: images, or cover images followed by a video when
 * mediaType is 2, along with optional location fields and an activity. postOpus stores the info in
 * the shared static list and queues it on the background handler. The handler reports initial
 * progress and uploads uploadData through asyncPostMultiFilesToAliyunVer2. On upload success it
 * checks that every file got a portfolioUrl, then calls ReqData.subNewOpus1. Listeners receive
 * progress, success or failure, and a successful submit removes the info from the list. cancel
 * also cancels uploadData and sends AFTER_CANCEL_PUBLISH.
 */
package com.velrivex.common.friendpage;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.velrivex.common.aliyun.AliyunUploadManager;
import com.velrivex.common.circle.ApiModels;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 发表作品管理器
 */
public class PostOpusManagerV2 {
	public static final int STATUS_SUCCESS = 1;
	public static final int STATUS_FAIL = 3;
	public static final int STATUS_LOADING = 5;
	public static final int SUATUS_CANCELED = 7;
	public static final int SUATUS_PUTTING = 8;
	public static final int MSG_UPLOAD_TO_ALIYUN = 17;
	public static final int MSG_UPLOAD_ALIYUN_FINISH = 5;
	public static final int MSG_REQUEST_OPUS = 19;
	private static PostOpusManagerV2 mPostOpusManager;
	private static ArrayList<PostOpusInfo> mPostList = new ArrayList<PostOpusInfo>();//发表列表 
	private HandlerThread mUploadThread;
	private Handler mUploadHandler;
	public static class PostOpusInfo{
		public long id;
		public int mState = STATUS_LOADING;
		public List<PageDataInfo.EditImageInfo> imgs;
		public String content; /*内容*/
		public String[] tags; /*一句话*/
		public String imgUrl;//图片网络地址
		public String imgPath;//图片本地地址
		public String imgSourcePath;//原始本地图片
		public int width;//图片width
		public int hight;//图片heigth
		public long m_currentSize;
		public long m_totalSize;
		public ArrayList<OnPostListener> mListenerList = new ArrayList<PostOpusManagerV2.OnPostListener>();
		private boolean cancelled = false;
		/**
		 * The handler only processes posts where this is set; a post without it is ignored.
		 */
		public AliyunUploadManager.MultiUploadData uploadData;
		public String locLat;
		public String locLon;
		public String locName;
		public String locAddress;
		/** 发到的活动（话题），不是参加活动的作品为 null */
		public ApiModels.PublishInfo activity;
		/** 1 为图片，2 为视频（uploadData 的最后一个文件是视频，前面的是封面） */
		public int mediaType = 1;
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
		 * Besides flagging the post and removing it from the list, this marks the upload data
		 * cancelled and broadcasts AFTER_CANCEL_PUBLISH.
		 */
		public void cancel(){
			cancelled = true;
			mState = SUATUS_CANCELED;
			if(uploadData != null)uploadData.setCanceled(true);
			getInstance().removePostOpus(id);
			Event.sendEvent(EventId.AFTER_CANCEL_PUBLISH);
		}
	}
	public interface OnPostListener{
		void onProgress(long currentSize, long totalSize);
		void onSuccess();
		void onFail();
	}
	public static PostOpusManagerV2 getInstance(){
		if(mPostOpusManager == null)
			mPostOpusManager = new PostOpusManagerV2();
		return mPostOpusManager;
	}
	
	public PostOpusManagerV2() {
		mUploadThread = new HandlerThread("post_opus_thread");
		mUploadThread.start();
		mUploadHandler = new Handler(mUploadThread.getLooper()){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case MSG_UPLOAD_TO_ALIYUN:
					final PostOpusInfo info = (PostOpusInfo) msg.obj;
					if(info != null && info.uploadData != null){
							// Progress is seeded only when still zero, so a resent info keeps its
							// counts. With 3 images the first report is 1 of 5 (3 images + 2).
							// imgs must be non-null here.
							if(info.m_totalSize == 0){
								info.m_totalSize = info.imgs.size()  + 2;
							}
							if(info.m_currentSize == 0){
								info.m_currentSize = 1;
							}
							info.mState = STATUS_LOADING;	
							for (int i = 0; i < info.mListenerList.size(); i++) {
								info.mListenerList.get(i).onProgress(info.m_currentSize, info.m_totalSize);
							}
						//本地图片处理
						AliyunUploadManager.asyncPostMultiFilesToAliyunVer2(info.uploadData, new AliyunUploadManager.MutliUploadListener() {
							
							@Override
							public void onSuccess() {
								//post
								if (info.cancelled) {
									return ;
								}
								 info.mState = SUATUS_PUTTING;
								try {
									// If any file lacks a portfolioUrl, the whole post fails. An
									// exception here, for example from a null file list, is only
									// logged and the method returns without telling listeners.
									for (int i = 0; i < info.uploadData.files.size(); i++) {
										if(TextUtils.isEmpty(info.uploadData.files.get(i).portfolioUrl)){
											info.mState = STATUS_FAIL;
											if (!info.cancelled) {
												if(info.mListenerList != null){
													for (int j = 0; j < info.mListenerList.size(); j++) {
														info.mListenerList.get(j).onFail();
													}
												}
											}
											return ;
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
									return ;
								}
								List<PageDataInfo.AliyunUploadPhotoResultInfo> files = info.uploadData.files;
								// For a video the last file is the video and is sent separately by
								// URL. For example, 3 files with mediaType 2 give images = 2: the
								// first two files are covers and files.get(2) is the video.
								int images = info.mediaType == 2 ? files.size() - 1 : files.size();
								PageDataInfo.ResultMessage message = ReqData.subNewOpus1(info.tags, info.content, files.subList(0, images),info.locLat,info.locLon,info.locName,info.locAddress,
										info.mediaType, info.mediaType == 2 ? files.get(images).portfolioUrl : null);
								// Result code 0 means success; a null result or any other code
								// fails the post.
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
									if(!info.cancelled){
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
								// Stores each progress report and forwards it to every listener.
								info.mState = STATUS_LOADING;	
								info.m_currentSize = currentSize;
								info.m_totalSize = totalSize;
								for (int i = 0; i < info.mListenerList.size(); i++) {
									info.mListenerList.get(i).onProgress(info.m_currentSize, info.m_totalSize);
								}
							}
							
							@Override
							public void onFail() {
								// The state becomes fail even for a cancelled post, but listeners
								// are only told when it was not cancelled.
								info.mState = STATUS_FAIL;
								if (!info.cancelled) {
									if(info.mListenerList != null){
										for (int j = 0; j < info.mListenerList.size(); j++) {
											info.mListenerList.get(j).onFail();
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
	 * An older entry with the same id is replaced before the info is queued; the nested lock on
	 * mPostList is reentrant.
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
	 * Removes the first entry whose id matches; on an empty list the loop simply does nothing.
	 */
	public void removePostOpus(long id){
		if(mPostList != null){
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
