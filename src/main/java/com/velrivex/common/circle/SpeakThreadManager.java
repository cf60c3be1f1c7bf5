/*
 * Uploads a circle post's images and then submits the post, on a three-thread pool, reporting
 * progress and the final result to one listener on the handler's thread.
 * setSpeakThreadManagerListener stores the listener and submits the job. The job re-encodes local
 * images if needed, uploads them through AliyunUploadManager, builds HTML with
 * Utils.getHtmlString2 and posts it via CirclePageModel.circleSpeaking. The singleton also keeps a
 * list of SpeakInfo entries that callers can look up by thread id. mListener is a single shared
 * field, so a later call redirects callbacks of jobs still running.
 */
package com.velrivex.common.circle;

import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.garmevio.utils.MyBitmapFactoryV2;

import com.velrivex.common.aliyun.AliyunUploadManager;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.utils.Utils;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

public class SpeakThreadManager {
	private static SpeakThreadManager speakThreadManager;

	private ExecutorService mExecutorService;
	private Handler mHandler;
	/**
	 * Value reported as full progress; passed as the total argument of every progress callback and
	 * assigned to uploadSize on server success.
	 */
	private int total = 100;
	private String mHtmls = null;
	private SpeakThreadManagerListener mListener;
	private ArrayList<SpeakInfo> mSpeakInfos;

	public interface SpeakThreadManagerListener {
		void speakOnprogress(final int total, final int uploadSize, final SpeakInfo info);

		void speakFinish(final PageDataInfo.ResultMessage result, final SpeakInfo info);

	}

	/**
	 * new Handler() binds to the calling thread's Looper, so the first getInstance call must come
	 * from a thread with one; every listener callback then runs on that thread.
	 */
	public SpeakThreadManager() {
		if (mHandler == null) {
			mHandler = new Handler();
		}
		if (mExecutorService == null) {
			mExecutorService = Executors.newFixedThreadPool(3);
		}
	}

	public static SpeakThreadManager getInstance() {
		if (speakThreadManager == null) {
			speakThreadManager = new SpeakThreadManager();
		}
		return speakThreadManager;
	}

	/**
	 * Posts through mHandler so the listener is called on the handler's thread rather than on a
	 * pool or upload thread; nothing happens when no listener is set.
	 */
	private void updateProgress(final int uploadSize, final SpeakInfo info) {
		if (mListener != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mListener.speakOnprogress(total, uploadSize, info);
				}
			});
		}
	}

	/**
	 * Delivers every final outcome, success included, since sendStrToApi passes the server result
	 * here; a null result is replaced by code -1 with a failure message.
	 */
	private void uploadPhotoFail(final PageDataInfo.ResultMessage result, final SpeakInfo info) {
		if (mListener != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (result != null) {
						mListener.speakFinish(result, info);
					} else {
						PageDataInfo.ResultMessage result = new PageDataInfo.ResultMessage();
						result.code = -1;
						result.msg = "发布失败";
						mListener.speakFinish(result, info);
					}
				}
			});
		}
	}

	/**
	 * Mutable per-post state written by the pool thread and the upload callbacks while the caller
	 * reads it.
	 */
	public static class SpeakInfo {
		public int mThreadId;
		public String content;
		public AliyunUploadManager.MultiUploadData imgData;
		public int mCircleId;
		public int code = 0;
		public String message = "正在发送";
		public String cachePath;
		public boolean istop = false;
		public boolean isprogress = false;
		public boolean updateSpeakImage = false;
		public boolean isReSpeakThread = false;
		public int progressSize = 5;
		public int uploadSize = 0;
		public boolean isFail = false;
		public int len = 0;
		public int size = 0;

	}

	/**
	 * Progress starts at 5, and each image step is worth size = 100 / (len + 2).
	 */
	private void startSpeakThreak(final SpeakInfo info) {
		mExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				info.isprogress = true;
				info.updateSpeakImage = true;
				info.uploadSize = 5;
				final JSONArray imgs = new JSONArray();
				final JSONArray thumImgs = new JSONArray();
				final ArrayList<PageDataInfo.ImageRect> imgSizes = new ArrayList<PageDataInfo.ImageRect>();
				try {
					// When resending, images that already have a remote url count toward the starting progress
					if (info.isReSpeakThread) {
						if (info.imgData != null && info.imgData.files != null
								&& info.imgData.files.size() > 0) {
							// Example: 3 images gives size 100 / 5 = 20; if 2 already have http
							// urls, uploadSize becomes 5 + 2 * 20 = 45.
							info.len = info.imgData.files.size();
							info.size = 100 / (info.len + 2);
							int j = 0;
							for (int i = 0; i < info.len; i++) {
								if (!TextUtils.isEmpty(info.imgData.files.get(i).portfolioUrl)
										&& info.imgData.files.get(i).portfolioUrl.startsWith("http")) {
									j++;
								}
							}
							info.uploadSize = info.uploadSize + (info.size * j);
						}
					}
					info.progressSize = info.uploadSize;
					updateProgress(info.progressSize, info);
					if (info.imgData != null && info.imgData.files != null && info.imgData.files.size() > 0) {
						info.len = info.imgData.files.size();
						info.size = 100 / (info.len + 2);
						// Images are decoded at most 2048x2048 and saved as temp files only when
						// cachePath is empty; cachePath takes the last saved path, so a resend
						// reuses the replaced imgData. An entry whose decode fails is still added
						// with no imgPath, keeping the count at len.
						if (TextUtils.isEmpty(info.cachePath)) {
							AliyunUploadManager.MultiUploadData upAliImgs = new AliyunUploadManager.MultiUploadData();
							upAliImgs.files = new ArrayList<PageDataInfo.AliyunUploadPhotoResultInfo>();
							for (int i = 0; i < info.len; i++) {
								PageDataInfo.AliyunUploadPhotoResultInfo mInfo = new PageDataInfo.AliyunUploadPhotoResultInfo();
								Bitmap b = MyBitmapFactoryV2.decodeLargeBitmap(AppContext.activity(), info.imgData.files.get(i).imgPath, 2048, 2048);
								if (b != null) {
									mInfo.imgPath = Utils.saveTempImage(b);
									info.cachePath = mInfo.imgPath;
									b.recycle();
								}
								upAliImgs.files.add(mInfo);
							}
							info.imgData = upAliImgs;
						}
						AliyunUploadManager.asyncPostMultiFilesToAliyunVer2(info.imgData, new AliyunUploadManager.MutliUploadListener() {
							@Override
							public void onPargress(long currentSize, long totalSize) {
								// istop is copied into the upload's cancel flag on each progress
								// call; once set, no further progress or result is reported.
								info.imgData.setCanceled(info.istop);
								if (!info.istop) {
									// Each onPargress call adds size; onSuccess adds one more
									// step, and server success jumps straight to total.
									info.uploadSize = info.uploadSize + info.size;
									info.progressSize = info.uploadSize;
									updateProgress(info.progressSize, info);
								}
							}

							@Override
							public void onFail() {
								if (!info.istop) {
									info.isFail = true;
									uploadPhotoFail(null, info);
								}
							}

							@Override
							public void onSuccess() {
								if (!info.istop) {
									// Every file needs a portfolioUrl; the first empty one reports
									// failure and the post is not sent. The same url goes into
									// both the image and thumbnail arrays.
									for (int i = 0; i < info.imgData.files.size(); i++) {
										if (TextUtils.isEmpty(info.imgData.files.get(i).portfolioUrl)) {
											uploadPhotoFail(null, info);
											info.isFail = true;
											return;
										} else {
											imgs.put(info.imgData.files.get(i).portfolioUrl);
											thumImgs.put(info.imgData.files.get(i).portfolioUrl);
											PageDataInfo.ImageRect imgSize = BitmapUtil.getWidthAndHightInImagePath(info.imgData.files.get(i).imgPath);
											imgSizes.add(imgSize);
										}
									}
									info.uploadSize = info.uploadSize + info.size;
									info.progressSize = info.uploadSize;
									updateProgress(info.progressSize, info);
									sendStrToApi(info, thumImgs, imgSizes, imgs);
								}
							}
						});
					} else {
						// No images: the text is posted with empty arrays.
						sendStrToApi(info, thumImgs, imgSizes, imgs);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Runs the API call synchronously on whichever thread calls it, either a pool thread or the
	 * upload's success callback.
	 */
	private void sendStrToApi(final SpeakInfo info, JSONArray thumImgs, ArrayList<PageDataInfo.ImageRect> imgSizes, JSONArray imgs) {
		String htmls = null;
		try {
			htmls = Utils.getHtmlString2(info.content, thumImgs, imgSizes);
		} catch (JSONException e) {
			e.printStackTrace();
			// A JSON error reports failure without calling the server.
			uploadPhotoFail(null, info);
			return;
		}
		PageDataInfo.ResultMessage result = CirclePageModel.circleSpeaking(info.mCircleId, info.mThreadId, htmls, imgs);
		if (result != null && result.code == 0) {
			info.uploadSize = total;
			info.progressSize = info.uploadSize;
		}
		// On failure, progress is reported again at its last value before the finish callback.
		updateProgress(info.progressSize, info);
		uploadPhotoFail(result, info);
	}

	public ArrayList<SpeakInfo> getSpeakInfos() {
		return mSpeakInfos;
	}

	/**
	 * Creates the list lazily and appends without checking for duplicates.
	 */
	public void setSpeakInfos(SpeakInfo info) {
		if (mSpeakInfos == null) {
			mSpeakInfos = new ArrayList<>();
		}
		mSpeakInfos.add(info);
	}

	/**
	 * Returns null when the list is missing or empty; otherwise a new list, possibly empty, of
	 * entries with the given thread id.
	 */
	public ArrayList<SpeakInfo> getReleaseThreadInfos(int mThreadId) {
		ArrayList<SpeakInfo> infos = null;
		if (mSpeakInfos != null && mSpeakInfos.size() > 0) {
			infos = new ArrayList<>();
			for (SpeakInfo mSpeakInfo : mSpeakInfos) {
				if (mSpeakInfo.mThreadId == mThreadId) {
					infos.add(mSpeakInfo);
				}
			}
		}
		return infos;
	}

	/**
	 * SpeakInfo does not override equals, so only the identical object is removed; returns true
	 * only then.
	 */
	public boolean removeArrayInfo(SpeakInfo info) {
		boolean flag = false;
		if (mSpeakInfos != null && mSpeakInfos.size() > 0) {
			if (mSpeakInfos.contains(info)) {
				mSpeakInfos.remove(info);
				Log.i("devtag", "remove info success");
				flag = true;
			}
		}
		if (mSpeakInfos != null && mSpeakInfos.size() <= 0) {
			mSpeakInfos.clear();
		}
		return flag;
	}

	/**
	 * Starts the job immediately; the info is not added to mSpeakInfos here, so callers use
	 * setSpeakInfos for that.
	 */
	public void setSpeakThreadManagerListener(final SpeakInfo info, SpeakThreadManagerListener l) {
		mListener = l;
		startSpeakThreak(info);
	}
}
