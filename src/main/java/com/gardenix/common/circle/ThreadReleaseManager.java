/*
 * Publishes a new thread to a circle from a background thread. It first uploads each image, then
 * sends the title, the HTML body and the image URLs, and reports progress and the result to one
 * listener through a Handler. It follows the same resume and progress scheme as the reply manager.
 * Unlike that manager, an exception while uploading is only logged, and sending goes ahead with
 * whatever URLs were collected.
 */
package com.gardenix.common.circle;

import android.os.Handler;
import android.text.TextUtils;

import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ThreadReleaseManager {

	private ArrayList<ReleaseInfo> mArrayList;
	private static ThreadReleaseManager threadManager;
	private ReleaseListener mListener;
	private int uploadSize = 0;
	private int totalSize = 100;
	/**
	 * Checked after each image upload and before sending; when true, no release is sent and no
	 * finish callback is posted.
	 */
	private boolean isStop = false;
	public boolean isprogress = false;
	public boolean updateThreadImage = false;
	public boolean isReThreadRelease = false;
	public int progressSize = 0;
	/**
	 * The constructor creates this with the no-argument Handler, so callbacks run on the Looper of
	 * the constructing thread.
	 */
	private Handler mHandler;
	private String mHtmls = null;
	
	public ThreadReleaseManager() {
		if (mHandler == null) {
			mHandler = new Handler();
		}
	}
	public boolean getIsReThreadRelease() {
		return isReThreadRelease;
	}

	public void setReThreadRelease(boolean isReThreadRelease) {
		this.isReThreadRelease = isReThreadRelease;
	}
	
	public boolean getUpdateThreadImage() {
		return updateThreadImage;
	}

	public void setUpdateThreadImage(boolean updateThreadImage) {
		this.updateThreadImage = updateThreadImage;
	}

	public boolean getIsprogress() {
		return isprogress;
	}

	public void setIsprogress(boolean isprogress) {
		this.isprogress = isprogress;
	}

	public int getProgressSize() {
		return progressSize;
	}

	public void setProgressSize(int progressSize) {
		this.progressSize = progressSize;
	}

	public void setStop(boolean flag) {
		isStop = flag;
	}
	
	public boolean getStop() {
		return isStop;
	}
	
	/**
	 * Each image adds 100/(len+1) to a start of 5: with 4 images each adds 20, giving 85 after the
	 * uploads and 100 on success.
	 */
	protected void releaseThread(final ReleaseInfo info) {
		new Thread(new Runnable() {
			
			@SuppressWarnings("static-access")
			@Override
			public void run() {
				
				updateThreadImage = true;
				isprogress = true;
				uploadSize = 5;
				JSONArray imgs = new JSONArray();
				JSONArray thumImgs = new JSONArray();
				
				try {
					if (info.imgs != null && info.imgs.length > 0) {
						int len = info.imgs.length;
						int everySize = 100 / (len + 1);
						if (info.resultUrl != null && info.resultUrl.size() > 0) {
							for (int i = 0; i < info.resultUrl.size(); i++) {
								imgs.put(info.resultUrl.get(i));
								thumImgs.put(info.resultThumUrl.get(i));
							}
							// On a retry, each already-uploaded image counts at once: 1 of 4 gives
							// 25.
							uploadSize += everySize * info.resultUrl.size();
							// i is set from resultUrl's size inside the loop rather than in the
							// header; the loop exits once every image has a URL.
							for (int i = 0; i < len; i = i) {
								if(info.resultUrl.size() == len) {
									break;
								}
									
								// resume from the first image that has not been uploaded yet
								i = info.resultUrl.size();
							
								progressSize = uploadSize;
								updateProgress(progressSize);
								
								PageDataInfo.UploadFile uf = CirclePageModel.uploadPostsPhotos(info.imgs[i]);
								if (uf != null && !TextUtils.isEmpty(uf.portfolioUrl)) {
									uploadSize += everySize;
									imgs.put(uf.portfolioUrl);
									thumImgs.put(uf.portfolioThumbUrl);
									info.resultUrl.add(uf.portfolioUrl);
									info.resultThumUrl.add(uf.portfolioThumbUrl);
									if (isStop) {
										break;
									}
									i++;
									continue;
								} else {
									uploadFinish(null);
									return;
								}
							}
						} else {
							info.resultUrl = new ArrayList<String>();
							info.resultThumUrl = new ArrayList<String>();
							// The final pass at i == len only reports the progress after the last
							// upload.
							for (int i = 0; i < len + 1; i++) {
								progressSize = uploadSize;
								updateProgress(progressSize);
								if(i == len) {
									break;
								}
								
								PageDataInfo.UploadFile uf = CirclePageModel.uploadPostsPhotos(info.imgs[i]);
								if (uf != null && !TextUtils.isEmpty(uf.portfolioUrl)) {
									uploadSize += everySize;
									imgs.put(uf.portfolioUrl);
									thumImgs.put(uf.portfolioThumbUrl);
									info.resultUrl.add(uf.portfolioUrl);
									info.resultThumUrl.add(uf.portfolioThumbUrl);
									if (isStop) {
										break;
									}
								} else {
									uploadFinish(null);
									return;
								}
							}
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				if (!isStop) {
					try {
						// If building the HTML throws, mHtmls keeps whatever it held before and is
						// sent as it is.
						mHtmls = Utils.getHtmlString2(info.content, thumImgs);
					} catch(JSONException e) {
						e.printStackTrace();
					}
					PageDataInfo.CreatePost createPost = CirclePageModel.releaseThread(info.title, mHtmls, info.mCircleId, imgs);
					if (createPost != null && createPost.code == 0) {
						uploadSize = totalSize;
						progressSize = totalSize;
					}
					updateProgress(uploadSize);
					uploadFinish(createPost);
				}
			}
		}).start();
	}
	
	/**
	 * A null result is turned into a code -1 CreatePost so that the listener always receives an
	 * object.
	 */
	private void uploadFinish(final PageDataInfo.CreatePost createPost) {
		if (mListener != null) {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if (createPost != null) {
						mListener.onReleaseFinish(createPost);
					} else {
						PageDataInfo.CreatePost post = new PageDataInfo.CreatePost();
						post.code = -1;
						post.msg = "发布失败";
						mListener.onReleaseFinish(post);
					}
				}
			});
		}
	}
	
	private void updateProgress(final int uploadSize) {
		if (mListener != null) {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					mListener.onReleaseProgress(totalSize, uploadSize);
				}
			});
		}
	}

	public static ThreadReleaseManager getInstance() {
		if (threadManager == null) {
			threadManager = new ThreadReleaseManager();
		}
		
		return threadManager;
	}
	
	/**
	 * Adds to the tail, while getCurrenInfo reads the head.
	 */
	public void setReleaseInfo(ReleaseInfo info) {
		if (mArrayList == null) {
			mArrayList = new ArrayList<ThreadReleaseManager.ReleaseInfo>();
		}
		mArrayList.add(info);
	}
	
	public ArrayList<ReleaseInfo> getReleaseInfo() {
		return mArrayList;
	}
	
	public void removeArrayInfo(int i) {
		if (mArrayList != null && mArrayList.size() > 0 && (mArrayList.size() - 1) >= i) {
			mArrayList.remove(i);
		}
	}
	
	public ReleaseInfo getCurrenInfo() {
		if (mArrayList != null && mArrayList.size() > 0) {
			return mArrayList.get(0);
		} else {
			return null;
		}
	}
	
	/**
	 * Replaces the listener and starts a new worker on each call.
	 */
	public void setOnReleaseListener(ReleaseInfo info, ReleaseListener inner) {
		mListener = inner;
		releaseThread(info);
	}

	public interface ReleaseListener {

		void onReleaseFinish(PageDataInfo.CreatePost createPost);
		
		void onReleaseProgress(int totalSize, int uploadSize);
	}
	
	public static class ReleaseInfo {
		public String title;
		public int mCircleId;
		public String[] imgs;
		public String content;
		/**
		 * Index-aligned with imgs; earlier attempts leave it partly filled so a retry can resume.
		 */
		public ArrayList<String> resultUrl;
		public ArrayList<String> resultThumUrl;
		public int code = 0;
		public String message = "正在发送";
	}
}
