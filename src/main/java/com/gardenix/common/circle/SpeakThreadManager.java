/*
 * Uploads the images of a reply one at a time on a background thread, then sends the reply with
 * the collected image URLs. Progress and the final result go to a single listener, posted through
 * a Handler. setSpeakThreadManagerListener stores the listener and starts the worker. The worker
 * and its callers share the stop flag and progress fields. A list of SpeakInfo entries holds
 * pending replies, and the entry at index 0 counts as current. When an entry already has URLs from
 * an earlier attempt, they are reused and uploading resumes at the first image that is still
 * missing.
 */
package com.gardenix.common.circle;

import android.os.Handler;
import android.text.TextUtils;

import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SpeakThreadManager {
	
	private static SpeakThreadManager speakThreadManager;
	private ArrayList<SpeakInfo> mSpeakInfos;
	/**
	 * The constructor creates this with the no-argument Handler, so callbacks run on the Looper of
	 * the thread that first builds the manager.
	 */
	private Handler mHandler;
	/**
	 * Read after each successful image upload and before sending; once true, the worker stops
	 * uploading and neither sends the reply nor reports a finish.
	 */
	private boolean istop = false;
	private boolean isprogress = false;
	private boolean updateSpeakImage = false;
	private boolean isReSpeakThread = false;
	/**
	 * Mirrors uploadSize so that callers can poll the progress; total is the fixed scale of 100.
	 */
	private int progressSize = 0;
	private int total = 100;
	private int uploadSize = 0;
	private String mHtmls = null;
	private SpeakThreadManagerListener mListener;
	
	public SpeakThreadManager() {
		if (mHandler == null) {
			mHandler = new Handler();
		}
	}
	public boolean getIsReSpeakThread() {
		return isReSpeakThread;
	}

	public void setReSpeakThread(boolean isReSpeakThread) {
		this.isReSpeakThread = isReSpeakThread;
	}

	public boolean getUpdateSpeakImage() {
		return updateSpeakImage;
	}

	public void setUpdateSpeakImage(boolean updateSpeakImage) {
		this.updateSpeakImage = updateSpeakImage;
	}

	public boolean isIstop() {
		return istop;
	}

	public void setIstop(boolean istop) {
		this.istop = istop;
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

	private void startSpeakThreak(final SpeakInfo info) {
		new Thread(new Runnable() {
			
			@SuppressWarnings("static-access")
			public void run() {

				isprogress = true;
				updateSpeakImage = true;
				// Progress starts at 5 so the bar moves before the first image. Each image adds
				// 100/(len+1): with 3 images each adds 25, so the bar reaches 80 after the uploads
				// and 100 only when sending succeeds.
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
							// On a retry, images that are already uploaded count at once: 2 of 3
							// done gives 5 + 2*25 = 55.
							uploadSize += everySize * info.resultUrl.size();
							// The header never advances i. Each pass recomputes it from
							// resultUrl's size, and the loop ends when every image has a URL.
							for (int i = 0; i < len; i = i) {
								if(info.resultUrl.size() == len) {
									break;
								}
									
								// resume from the first image that has not been uploaded yet
								i = info.resultUrl.size();
							
								progressSize = uploadSize;
								updateProgress(uploadSize);
								
								PageDataInfo.UploadFile uf = CirclePageModel.uploadPostsPhotos(info.imgs[i]);
								if (uf != null && !TextUtils.isEmpty(uf.portfolioUrl)) {
									uploadSize += everySize;
									imgs.put(uf.portfolioUrl);
									thumImgs.put(uf.portfolioThumbUrl);
									info.resultUrl.add(uf.portfolioUrl);
									info.resultThumUrl.add(uf.portfolioThumbUrl);
									if (istop) {
										break;
									}
									i++;
									continue;
								} else {
									uploadPhotoFail(null);
									return;
								}
							}
						} else {
							info.resultUrl = new ArrayList<String>();
							info.resultThumUrl = new ArrayList<String>();
							// The extra pass at i == len reports the progress that includes the
							// last image before the loop exits.
							for (int i = 0; i < len + 1; i++) {
								progressSize = uploadSize;
								updateProgress(uploadSize);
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
									if (istop) {
										break;
									}
								} else {
									uploadPhotoFail(null);
									return;
								}
							}
						}
					}
				} catch (Exception e) {
					// The attempt ends with a code -1 result. Images uploaded before the error
					// stay in resultUrl.
					e.printStackTrace();
					uploadPhotoFail(null);
					return;
				}

				if (!istop) {
					try {
						// Only thumbnail URLs are embedded in the HTML body; the full-size URLs
						// are sent alongside as a separate array.
						mHtmls = Utils.getHtmlString2(info.content,
								thumImgs);
					} catch (JSONException e) {
						e.printStackTrace();
						uploadPhotoFail(null);
						return;
					}
					PageDataInfo.ResultMessage rm = CirclePageModel.circleSpeaking(
							info.mCircleId, info.mThreadId, mHtmls, imgs);
					// Any result other than code 0 leaves the bar at its last upload value.
					if (rm != null && rm.code == 0) {
						uploadSize = total;
						progressSize = total;
					}
					updateProgress(uploadSize);
					uploadPhotoFail(rm);
				}
			}
		}).start();
	}

	private void updateProgress(final int uploadSize) {
		if (mListener != null) {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					mListener.speakOnprogress(total, uploadSize);
				}
			});
		}
	}

	/**
	 * Reports both outcomes: a non-null result is passed on as it is, and null becomes a code -1
	 * message.
	 */
	private void uploadPhotoFail(final PageDataInfo.ResultMessage result) {
		if (mListener != null) {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if (result != null) {
						mListener.speakFinish(result);
					} else {
						PageDataInfo.ResultMessage post = new PageDataInfo.ResultMessage();
						post.code = -1;
						post.msg = "发布失败";
						mListener.speakFinish(post);
					}
				}
			});
		}
	}

	public ArrayList<SpeakInfo> getSpeakInfos() {
		return mSpeakInfos;
	}

	/**
	 * Appends to the end of the list, while getCurrenSpeakInfo reads the head, so entries are
	 * handled in the order they were added.
	 */
	public void setSpeakInfos(SpeakInfo speakInfo) {

		if (mSpeakInfos == null) {
			mSpeakInfos = new ArrayList<SpeakThreadManager.SpeakInfo>();
		}
		mSpeakInfos.add(speakInfo);
	}

	public SpeakInfo getCurrenSpeakInfo() {
		if (mSpeakInfos != null && mSpeakInfos.size() > 0) {
			return mSpeakInfos.get(0);
		} else {
			return null;
		}
	}
	
	/**
	 * An index past the end of the list is ignored rather than removed.
	 */
	public void removeSpeakInfo(int i) {
		if (mSpeakInfos != null && mSpeakInfos.size() > 0 && (mSpeakInfos.size() - 1) >= i) {
			mSpeakInfos.remove(i);
		}
	}
	
	/**
	 * Creates the instance lazily; the first call fixes which thread's Looper receives the
	 * callbacks.
	 */
	public static SpeakThreadManager getInstance() {
		if (speakThreadManager == null) {
			speakThreadManager = new SpeakThreadManager();
		}
		return speakThreadManager;
	}

	/**
	 * Replaces any earlier listener and starts a new worker thread on every call.
	 */
	public void setSpeakThreadManagerListener(SpeakInfo speakInfo, SpeakThreadManagerListener listener) {
		mListener = listener;
		startSpeakThreak(speakInfo);
	}

	public interface SpeakThreadManagerListener {

		void speakFinish(PageDataInfo.ResultMessage rm);
		
		void speakOnprogress(int totalSize, int uploadSize);
	}
	
	public static class SpeakInfo {
		public int mCircleId;
		public int mThreadId;
		public String[] imgs;
		public String content;
		/**
		 * Kept index-aligned with imgs and resultThumUrl; a failed attempt leaves these lists
		 * filled up to the image that failed.
		 */
		public ArrayList<String> resultUrl;
		public ArrayList<String> resultThumUrl;
		public int code = 0;
		public String message = "正在发送";
	}
}
