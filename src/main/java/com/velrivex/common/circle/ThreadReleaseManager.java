/*
 * Publishes circle posts in the background: each draft's images are, when no cached file exists,
 * re-decoded at most 2048x2048 and saved as temp files, then uploaded through AliyunUploadManager.
 * The returned URLs are merged with the draft text into HTML and sent with
 * CirclePageModel.releaseThread. Progress and finish events are posted through one Handler to a
 * single listener that every release shares. A separate list tracks drafts being released, looked
 * up by tagId.
 */
package com.velrivex.common.circle;

import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import cn.garmevio.utils.MyBitmapFactoryV2;

import com.velrivex.common.aliyun.AliyunUploadManager;
import com.velrivex.common.aliyun.AliyunUploadManager.MultiUploadData;
import com.velrivex.common.aliyun.AliyunUploadManager.MutliUploadListener;
import com.velrivex.common.circle.CircleInfo.DraftsInfo;
import com.velrivex.common.circle.CirclePageModel.ContentInfo;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.serverapi.PageDataInfo.AliyunUploadPhotoResultInfo;
import com.velrivex.common.serverapi.PageDataInfo.CreatePost;
import com.velrivex.common.serverapi.PageDataInfo.ImageRect;
import com.velrivex.utils.Utils;
import com.garnefen.circle.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

public class ThreadReleaseManager {

	private static ThreadReleaseManager threadManager;
	private ExecutorService executorService = null;

	private ReleaseListener mListener;
	private Handler mHandler;
	private String mHtmls = null ;
	private ArrayList<DraftsInfo> mArrayList;
	/**
	 * Progress share split among images: each step adds lenSize / (images + 1), using integer
	 * division. With 3 images the step is 93 / 4 = 23, so progress goes 5, 28, 51, 74.
	 */
	private int lenSize = 93;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
	 * that thread must have one, and every listener callback later runs on it.
	 */
	private ThreadReleaseManager() {
		if (mHandler == null) {
			mHandler = new Handler();
		}
		if (executorService == null) {
			executorService = Executors.newFixedThreadPool(3);
		}
	}

	public static ThreadReleaseManager getInstance() {
		if (threadManager == null) {
			synchronized (ThreadReleaseManager.class) {
				if (threadManager == null) {
					threadManager = new ThreadReleaseManager();
				}
			}
		}
		return threadManager;
	}

	/**
	 * A null result is replaced by a CreatePost with code -1 and a failure message, so the
	 * listener never receives null. Nothing is posted if no listener is set when this is called.
	 */
	private void uploadFinish(final CreatePost result,
			final DraftsInfo releaseInfo) {
		if (mListener != null) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {

					if (result != null) {
						mListener.onReleaseFinish(result, releaseInfo);
					} else {
						CreatePost post = new CreatePost();
						post.code = -1;
						post.msg = "发布失败";
						mListener.onReleaseFinish(post, releaseInfo);
					}
				}
			});
		}
	}

	private void updateProgress( final int uploadSize ,
			final DraftsInfo releaseInfo) {
		if (mListener != null) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// Checked when the Runnable runs rather than when it was posted, so progress
					// stops reaching the listener once the draft's code leaves 0.
					if ( releaseInfo.code == 0  ){
						mListener.onReleaseProgress(uploadSize, releaseInfo);
					}
				}
			});
		}
	}

	/**
	 * Marks the draft as uploading with progress 5, then on a pool thread either uploads its
	 * images and then posts, or posts text only when it has no images.
	 */
	protected void releaseThread(final DraftsInfo info) {
		executorService.submit(new Runnable() {

			@Override
			public void run() {

				info.uploadThreadImg = 1 ;
				info.isProgress = 1;
				info.uploadSize = 5;

				final JSONArray imgs = new JSONArray();
				final JSONArray thumImgs = new JSONArray();
				final ArrayList<ImageRect> imgSizes = new ArrayList<ImageRect>();
				
				try{
				
					// On a re-release, images whose portfolioUrl already starts with "http" count
					// as uploaded. With 4 files and 2 such URLs, size = 93 / 5 = 18 and progress
					// starts at 5 + 18 * 2 = 41.
					if (info.isReReleaseThread == 1) {
						if (info.imgData != null && info.imgData.files != null && info.imgData.files.size() > 0) {
							info.len = info.imgData.files.size();
							info.size = lenSize / (info.len + 1);
							int j = 0;
							for (int k = 0; k < info.len; k++) {
								if ( !TextUtils.isEmpty(info.imgData.files.get(k).portfolioUrl) &&
										info.imgData.files.get(k).portfolioUrl.startsWith("http")) {
									j++;
								}
							}
							info.uploadSize = info.uploadSize + info.size * j;
						}
					}
					
					updateProgress(info.uploadSize, info);
					
					if (info.imgData != null && info.imgData.files != null && info.imgData.files.size() > 0) {
						
						info.len = info.imgData.files.size();
						info.size = lenSize / (info.len + 1);
						
						File path = null ;
						if ( !TextUtils.isEmpty(info.cachePath)) {
							path = new File(info.cachePath);
						}
						
						// With no usable cache file, imgData is replaced by a fresh list of temp
						// images, and cachePath ends as the last saved path. An image that fails
						// to decode still adds an entry with no path.
						if (TextUtils.isEmpty(info.cachePath) || path == null
								|| !path.exists()) {
							
							MultiUploadData upAliImageInfo = new MultiUploadData();
							upAliImageInfo.files = new ArrayList<AliyunUploadPhotoResultInfo>();
							for (int k = 0; k < info.imgData.files.size(); k++) {
								AliyunUploadPhotoResultInfo mInfo = new AliyunUploadPhotoResultInfo();
								Bitmap b = MyBitmapFactoryV2.decodeLargeBitmap(
										AppContext.activity(), info.imgData.files.get(k).imgPath, 2048, 2048);
								if (b != null) {
									mInfo.imgPath = Utils.saveTempImage(b);
									info.cachePath = mInfo.imgPath ;
									mInfo.extObject = info.imgData.files.get(k).extObject;
									b.recycle();
								}
								upAliImageInfo.files.add(mInfo);
							}
							info.imgData = upAliImageInfo;
							updateProgress(info.uploadSize, info);
						}
						
						// isCancle == 0 marks a cancelled release
						AliyunUploadManager.asyncPostMultiFilesToAliyunVer2(info.imgData, new MutliUploadListener() {

							@Override
							public void onSuccess() {

								// Any file without a portfolioUrl fails the whole release and sets
								// isFailImg. Otherwise each URL goes into both arrays, and each
								// size is read from the local image.
								if ( info.isCancle == 0 ) {
									return ;
								}
								
								for (int m = 0; m < info.imgData.files.size(); m++) {
									if (TextUtils.isEmpty(info.imgData.files.get(m).portfolioUrl)) {
										uploadFinish(null, info);
										info.isFailImg = 1;
										return;
									}

									imgs.put(info.imgData.files.get(m).portfolioUrl);
									thumImgs.put(info.imgData.files.get(m).portfolioUrl);
									ImageRect imgSize = BitmapUtil.getWidthAndHightInImagePath(info.imgData.files.get(m).imgPath) ; 
									imgSizes.add(imgSize);
								}
								updateProgress(info.uploadSize, info);
								sendStrToApi(info, imgs, thumImgs, imgSizes);
							}

							@Override
							public void onPargress(long currentSize, long totalSize) {

								// On a cancelled draft this asks the upload to stop. Otherwise
								// each callback adds one image step to progress.
								if ( info.isCancle == 0 ) {
									info.imgData.setCanceled(true);
								}
								
								if ( info.isCancle != 0 ) {
									info.uploadSize = info.uploadSize
											+ info.size;
									updateProgress(info.uploadSize, info);
								}
							}

							@Override
							public void onFail() {

								if ( info.isCancle != 0 ) {
									uploadFinish(null, info);
									info.isFailImg = 1;
								}
							}
						});
					} else {
						// With no images, the post is sent with empty URL and size lists.
						sendStrToApi(info, imgs, thumImgs, imgSizes);
					}

				}catch( Exception e ) {
					
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Returns without any callback if the draft was cancelled or an image failed. A JSON error
	 * while building the HTML reports failure. On success, progress jumps to 98 before the finish
	 * event.
	 */
	private void sendStrToApi(DraftsInfo info, JSONArray imgs,
			JSONArray thumImgs ,ArrayList<ImageRect> imgSizes ) {

		ContentInfo contentInfo = CirclePageModel
				.decodeContent(info.drafts_content);

		if ( info.isCancle == 0 || info.isFailImg == 1 ) {
			return ;
		}
		
		String mHtmls = null ;
		try {
			mHtmls = Utils.getHtmlString3(contentInfo.contents,
					thumImgs,imgSizes);
		} catch (JSONException e1) {
			e1.printStackTrace();
			uploadFinish(null, info);
			return ;
		}
		CreatePost result = CirclePageModel.releaseThread(contentInfo.title,
				mHtmls, info.drafts_circle_id, imgs);

		if ( result != null && result.code == 0 ) {
			info.uploadSize = 98 ;
			updateProgress(info.uploadSize, info);
		}
		
		uploadFinish(result, info);
	}
	
	/**
	 * Creates the list on first use. Duplicates are not checked.
	 */
	public void addReleaseInfo( DraftsInfo info ) {
		
		if ( mArrayList == null ) {
			mArrayList = new ArrayList<DraftsInfo>();
		}
		mArrayList.add(info);
	}
	
	public ArrayList<DraftsInfo> getReleaseInfos () {
		
		return mArrayList ;
	}
	
	public void clearReleaseInfos (  ) {
		
		if ( mArrayList != null && mArrayList.size() > 0 ) {
			mArrayList.clear();
		}
	}
	
	/**
	 * Removes only the first draft whose tagId matches.
	 */
	public void removeInfo ( String tagId ) {
		
		if ( mArrayList != null && mArrayList.size() > 0 ) {
			int len = mArrayList.size();
			for ( int i = 0 ; i < len ; i++ ) {
				DraftsInfo info = mArrayList.get(i);
				if ( info.tagId.equals(tagId) ) {
					mArrayList.remove(i);
					break;
				}
			}
			
			if ( mArrayList != null && mArrayList.size() <= 0 ) {
				mArrayList.clear();
			}
		}
	}
	
	/**
	 * Returns the first draft whose tagId matches, or null if none does.
	 */
	public DraftsInfo getReleasingInfo( String tagId ) {
		DraftsInfo getInfo = null ; 
		if ( mArrayList != null && mArrayList.size() > 0 ) {
			int len = mArrayList.size();
			for ( int i = 0 ; i < len ; i++ ) {
				DraftsInfo info = mArrayList.get(i);
				if ( info.tagId.equals(tagId) ) {
					getInfo = info ;
					return getInfo ;
				}
			}
		}
		return getInfo ;
	}
	
	/**
	 * Returns the most recently added draft, or null when the list is empty or was never created.
	 */
	public DraftsInfo getTopReleaseInfo () {
		DraftsInfo info = null ;
		if ( mArrayList != null && mArrayList.size() > 0 ) {
			info = mArrayList.get(mArrayList.size()-1);
		}
		return info ;
	}
	
	/**
	 * Submits the release before assigning the listener. The listener field is shared, so this
	 * also redirects callbacks from any release still running.
	 */
	public void setOnReleaseListener(final DraftsInfo info, ReleaseListener l) {
		releaseThread(info);
		mListener = l;
	}

	public interface ReleaseListener {

		void onReleaseFinish(CreatePost result, DraftsInfo info);

		void onReleaseProgress( int percent , DraftsInfo info );
	}
}
