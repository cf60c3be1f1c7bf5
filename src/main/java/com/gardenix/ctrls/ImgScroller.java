/*
 * Shows one image at a time from a list of web URLs or local file paths, switching on a horizontal
 * swipe or on a timed autoplay with a 300 ms slide. Each switch calls getImageBitmap, which
 * returns a bitmap from a cache of three JPEG byte arrays, or else queues the current and next
 * index for decoding and starts the downloader. A download thread walks the list and fetches each
 * URL entry that has no local file yet. A decode thread drains a queue of at most three requests
 * and posts each bitmap to the main thread, where onLoadComplete caches it and shows it if its
 * index is still current. mImages, mQueueList and mCachedImgs are shared between these threads;
 * close sets mStoping so both worker loops exit.
 */
package com.gardenix.ctrls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.gardenix.utils.ImageUtils;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnFile;

import java.util.ArrayList;

public class ImgScroller extends FrameLayout {
	/**
	 * Receives the list size and the new index after each next or prev; it is not called when the
	 * list is empty.
	 */
	public interface OnImageSwitchListener {
		public abstract void onSwitch(int total, int current);
	}
	
	/**
	 * mDispView holds the progress bar beneath mShowView, while mAnimView is added to this layout
	 * directly, so the slide applied to mDispView does not move it.
	 */
	private FrameLayout mDispView;
	private ImageView mShowView;
	private ImageView mAnimView;
	private ProgressBar mProgressBar;
	
	/**
	 * Size bound passed to ImageUtils.decodeFile for each decode.
	 */
	private int mPicSize = 640;
	/**
	 * Index into mImages of the shown image; next and prev wrap it with a modulo so it stays in
	 * range.
	 */
	private int mCurIndex = 0;
	private DnFile dnFile = new DnFile();

	
	private boolean mPlaying = false;
	/**
	 * Milliseconds between autoplay steps, and also the delay before the first step.
	 */
	private int mInterval = 4000;
	private Handler mHandler = new Handler();

	/**
	 * A decode request; index is the position at queue time, which onLoadComplete compares with
	 * mCurIndex to decide whether to display the result.
	 */
	private static class LoadQueueInfo {
		public ImageInfo img;
		public int index;
	}
	private ArrayList<ImageInfo> mImages = new ArrayList<ImageInfo>();
	private ArrayList<LoadQueueInfo> mQueueList = new ArrayList<LoadQueueInfo>();
	/**
	 * Each flag is set by the method that starts its worker thread and cleared by that thread when
	 * it exits, so repeated calls do not start another thread while the flag is set.
	 */
	private boolean mLoading = false;
	/**
	 * Set only by close and not cleared here; both worker loops test it and stop.
	 */
	private boolean mStoping = false;
	private boolean mNetLoading = false;
	
	private OnImageSwitchListener mImageSwitchListener;
	
	public void setScaleType(ImageView.ScaleType scaleType) {
		mShowView.setScaleType(scaleType);
	}
	/**
	 * When true, every touch asks the parent not to intercept, keeping swipes inside this view.
	 */
	private boolean mDisallowInterceptTouchEvent = false;
	public void disallowInterceptTouchEvent(boolean b) {
		mDisallowInterceptTouchEvent = b;
	}
	
	/**
	 * When false, ACTION_DOWN returns early, so no swipe or click is armed for that gesture.
	 */
	private boolean isScoll = true;
	
	public void setIsScoll(boolean isScoll) {
		this.isScoll = isScoll;
	}
	
	/**
	 * Advances one image, then reposts itself while playing and not closed; stop removes the
	 * pending post.
	 */
	private Runnable mPlayRunnable = new Runnable() {
		@Override
		public void run() {
			next();
			if (mPlaying && !mStoping)
				mHandler.postDelayed(mPlayRunnable, mInterval);
		}
	};
	
	/**
	 * loaded means the download thread has claimed this entry, not that a bitmap exists.
	 */
	private class ImageInfo {
		public String imgUrl;
		public String localImg;
		public boolean loaded = false;
	}
	
	/**
	 * Keeps a decoded image as JPEG bytes rather than a Bitmap, matched to its ImageInfo by
	 * identity.
	 */
	private class CacheImage {
		public ImageInfo img;
		public byte[] jpgBytes;
	}
	
	private ArrayList<CacheImage> mCachedImgs = new ArrayList<CacheImage>();
	
	//------------------------------------------------------------
	// 网络下载一些本地图片(全部下载)
	//------------------------------------------------------------
	private Runnable mNetLoadRunnable = new Runnable() {
		@Override
		public void run() {
			// Claims the first unclaimed entry under the list lock and marks it, so each entry is
			// handled once; the loop ends when none remain, the list is empty or close was called.
			while (true) {
				if (mImages == null || mImages.size() == 0)
					break;
				
				if (mStoping)
					break;
				
				int index = -1;
				ImageInfo img = null;
				synchronized (mImages) {
					int size = mImages.size();
					for (int i = 0; i < size; i++) { 
						ImageInfo temp = mImages.get(i);
						if (!temp.loaded) {
							temp.loaded = true;
							img = temp;
							index = i;
							break;
						}
					}
				}
				
				if (img == null)
					break;
				
				// Local-path entries are claimed but skipped. After a download, only the current
				// or next index is queued for decoding; e.g. with 5 images and mCurIndex 4, only
				// indices 4 and 0 qualify.
				if (img.localImg == null && img.imgUrl != null) {
					String localImg = dnFile.dnFile(img.imgUrl);
					if (localImg != null) {
						img.localImg = localImg;
						int count = mImages.size();
						if (count > 0 && (index == mCurIndex || index == (mCurIndex + 1) % count)) {
							loadImage(img, index);
						}
					}
				}
			}
			
			// Cleared so a later cache miss in getImageBitmap can start a new download thread, for
			// example after addImages appends unclaimed entries.
			mNetLoading = false;
		}
	};
	
	private void startNetLoader() {
		if (!mNetLoading) {
			mNetLoading = true;
			new Thread(mNetLoadRunnable).start();
		}
	}
	

	//-----------------------------------------------------------------------
	// 本地异步解码图片
	//-----------------------------------------------------------------------
	private Runnable mLoaderRunnable = new Runnable() {
		@Override
		public void run() {
			// The unlocked size check is a quick exit; the size is checked again under the lock
			// before the head request is taken, so requests are served oldest first.
			while (true) {
				if (mQueueList.size() <= 0)
					break;
				
				LoadQueueInfo info = null;
				synchronized (mQueueList) {
					if (mQueueList.size() <= 0)
						break;
					info = mQueueList.get(0);
					mQueueList.remove(0);
				}
				
				if (info != null) {
					// Requests whose download has not finished are dropped; the download thread
					// queues them again once the file exists, if they are still current or next.
					if (info.img.localImg != null) {
						final Bitmap bmp = ImageUtils.decodeFile(info.img.localImg, mPicSize, false);
						final ImageInfo img = info.img;
						final int index = info.index;
						// Views may only be touched on the main thread, so the result is handed to
						// the main looper.
						Handler mHandler = new Handler(Looper.getMainLooper());
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								onLoadComplete(bmp, img, index);
							}
						});
					}
					
					if (mStoping)
						break;
				}
			}
			// Cleared at exit so the next loadImage call starts a new decode thread.
			mLoading = false;
		}
	};
	public ImgScroller(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}
	
	public ImgScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}
	
	public ImgScroller(Context context) {
		super(context);
		initialize(context);
	}
	
	/**
	 * The order of the addView calls sets the stacking: the progress bar shows through while
	 * mShowView has no bitmap, and mAnimView lies above everything for the slide overlay.
	 */
	private void initialize(Context context) {
		this.setBackgroundColor(0xffa9a9a9);

		FrameLayout.LayoutParams params;
		params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mDispView = new FrameLayout(context);
		this.addView(mDispView, params);
		mDispView.setClickable(true);
		mDispView.setOnTouchListener(mOnTouchListener);
		
		FrameLayout.LayoutParams progressLayoutParams = new FrameLayout.LayoutParams(Utils.getRealPixel2(30), Utils.getRealPixel2(30));
		progressLayoutParams.gravity = Gravity.CENTER;
		mProgressBar = new ProgressBar(context);
		mDispView.addView(mProgressBar, progressLayoutParams);
		
		FrameLayout.LayoutParams showLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mShowView = new ImageView(context);
		mShowView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mDispView.addView(mShowView, showLayoutParams);
		
		FrameLayout.LayoutParams animlayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mAnimView = new ImageView(context);
		this.addView(mAnimView, animlayoutParams);
	}
	
	private int mOx;
	private boolean mDown;
	private boolean mIsPress;
	/**
	 * A move past 20 scaled pixels switches once per press, because mDown is then cleared:
	 * dragging right gives prev and dragging left gives next. Returning false lets the clickable
	 * mDispView consume ACTION_DOWN, so this listener still receives the later moves and the up.
	 */
	private OnTouchListener mOnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent e) {
			if(mDisallowInterceptTouchEvent){
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			int a = e.getAction();
			int x = (int)e.getX();
			
			if (a == MotionEvent.ACTION_DOWN) {
				if(!isScoll){
					return true;
				}
				
				mDown = true;
				mIsPress = true;
				mOx = x;
			} else if (a == MotionEvent.ACTION_MOVE) {
				if (mDown) {
					int dx = x - mOx;
					if (dx > Utils.getRealPixel(20)) {
						prev();
						mDown = false;
					} else if (dx < -Utils.getRealPixel(20)) {
						next();
						mDown = false;
					}
					
					// A move past 10 scaled pixels means the gesture is no longer a tap, so
					// ACTION_UP will not fire the click.
					if (Math.abs(dx) > Utils.getRealPixel(10)) {
						mIsPress = false;
					}
				}
			} else if (a == MotionEvent.ACTION_UP) {
				if (mIsPress && mOnClickListener != null) {
					mOnClickListener.onClick(ImgScroller.this);
				}
			}
			
			return false;
		}
	};
	
	private OnClickListener mOnClickListener;
	public void setOnImageSwitchListener(OnImageSwitchListener l) {
		mImageSwitchListener = l;
	}
	
	public void setOnClickListener(OnClickListener l) {
		mOnClickListener = l;
	}
	
	/**
	 * Appends entries, skipping null ones, then refreshes the shown bitmap; a cache miss there
	 * queues decoding and starts the downloader.
	 */
	public void addImages(String[] urls) {
		if (urls == null)
			return;
		
		for (int i = 0; i < urls.length; i++) {
			String url = urls[i];
			if (url == null)
				continue;
			
			ImageInfo img = new ImageInfo();
			if (isUrl(url)) {
				img.imgUrl = url;
			} else {
				img.localImg = url;
			}
			synchronized (mImages) {
				mImages.add(img);
			}
		}
		
		mShowView.setImageBitmap(getImageBitmap());
	}
	
	/**
	 * Returns early when every position matches the current list by URL or by local path; e.g.
	 * current [a,b] and input [a,b] gives count 2, so the list and index are kept. A null input
	 * entry never counts, so it forces a rebuild.
	 */
	public void setImages(String[] urls) {
		if (urls == null)
			return;
		if (mImages.size() > 0 && (mImages.size() == urls.length)) {
			int count = 0;
			for (int i = 0; i < urls.length; i++) {
				String url = urls[i];
				String imageurl = mImages.get(i).imgUrl;
				String localImage = mImages.get(i).localImg;
				if (url != null && url.length() > 0 && imageurl != null && imageurl.length() > 0) {
					if (url.equals(imageurl)) {
						++count;
					}
				}
				if (url != null && url.length() > 0 && localImage != null && localImage.length() > 0) {
					if (url.equals(localImage)) {
						++count;
					}
				}
			}
			if (count == urls.length) {
				return;
			}
		}
		// mCurIndex is reset to 0 below when it is out of range for the new list.
		synchronized (mImages) {
			mImages.clear();
			for (int i = 0; i < urls.length; i++) {
				String url = urls[i];
				if (url == null)
					continue;
				
				ImageInfo img = new ImageInfo();
				if (isUrl(url)) {
					img.imgUrl = url;
				} else {
					img.localImg = url;
				}
				mImages.add(img);
			}
		}
		if (mCurIndex >= mImages.size())
			mCurIndex = 0;
		
		mShowView.setImageBitmap(getImageBitmap());
	}
	
	public void setInterval(int i) {
		mInterval = i;
	}
	
	/**
	 * The first switch comes after mInterval, not at once.
	 */
	public void play() {
		mProgressBar.setVisibility(View.VISIBLE);
		if (!mPlaying) {
			mPlaying = true;
			mHandler.postDelayed(mPlayRunnable, mInterval);
		}
	}
	
	public void stop() {
		mProgressBar.setVisibility(View.INVISIBLE);
		mHandler.removeCallbacks(mPlayRunnable);
		mPlaying = false;
	}
	
	/**
	 * Detaches and clears both image views and stops playback and the workers.
	 */
	public void close() {
		mHandler.removeCallbacks(mPlayRunnable);
		mStoping = true;
		
		mDispView.removeView(mShowView);
		mShowView.setImageBitmap(null);

		removeView(mAnimView);
		mAnimView.setImageBitmap(null);
	}
	
	/**
	 * Wraps forward; e.g. with 3 images, index 2 becomes 0. doAnimation runs before the new bitmap
	 * is set, so its snapshot still holds the old image.
	 */
	public void next() {
		int count = mImages.size();
		if (count == 0)
			return;

		mCurIndex = (mCurIndex + 1) % count;
		doAnimation(true);
		mShowView.setImageBitmap(getImageBitmap());

		if (mImageSwitchListener != null) {
			mImageSwitchListener.onSwitch(count, mCurIndex);
		}
	}
	
	public void prev() {
		int count = mImages.size();
		if (count == 0)
			return;

		// Adding count keeps the value non-negative: index 0 with 3 images gives (0 - 1 + 3) % 3 =
		// 2.
		mCurIndex = (mCurIndex - 1 + count) % count;
		doAnimation(false);
		mShowView.setImageBitmap(getImageBitmap());

		if (mImageSwitchListener != null) {
			mImageSwitchListener.onSwitch(count, mCurIndex);
		}
	}
	
	/**
	 * Draws mDispView into a bitmap on the overlay, then slides the overlay out while mDispView
	 * slides in, both over 300 ms. Nothing happens before layout, when the size is still zero.
	 */
	private void doAnimation(boolean b) {
		int w = mDispView.getWidth();
		int h = mDispView.getHeight();
		if (w <= 0 || h <= 0)
			return;
		
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		if (bmp == null)
			return;

		Canvas canvas = new Canvas(bmp);
		mDispView.draw(canvas);
		mAnimView.setImageBitmap(bmp);
		
		mAnimView.setVisibility(View.VISIBLE);
		
		// With b false, width W gives w = -W: the overlay moves from 0 to W (rightward) and
		// mDispView enters from -W.
		if (!b)
			w = -w;
		
		AnimationSet animationSet = new AnimationSet(false);
		Animation animation = null;
		animation = new TranslateAnimation(0, -w, 0, 0);
		animation.setDuration(300);
		animation.setFillAfter(false);
		animation.setFillBefore(false);
		AccelerateInterpolator intpltr = new AccelerateInterpolator(0.5f);
		animation.setInterpolator(intpltr);
		animationSet.addAnimation(animation);
		mAnimView.startAnimation(animationSet);
		
		// Both animations hide and clear the overlay when they end, freeing the snapshot.
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				mAnimView.setVisibility(View.GONE);
				mAnimView.setImageBitmap(null);
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationStart(Animation arg0) {
			}
		});

		AnimationSet dispAnimationSet = new AnimationSet(false);
		Animation dispAnimation = null;
		dispAnimation = new TranslateAnimation(w, 0, 0, 0);
		dispAnimation.setDuration(300);
		dispAnimation.setFillAfter(false);
		dispAnimation.setFillBefore(false);
		AccelerateInterpolator dispIntpltr = new AccelerateInterpolator(0.5f);
		dispAnimation.setInterpolator(dispIntpltr);
		dispAnimationSet.addAnimation(dispAnimation);
		dispAnimationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				mAnimView.setVisibility(View.GONE);
				mAnimView.setImageBitmap(null);
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationStart(Animation arg0) {
			}
		});
		
		mDispView.startAnimation(dispAnimationSet);
	}
	
	/**
	 * On a cache miss this returns null, leaving the progress bar visible, and queues the current
	 * and then the next image; the bitmap arrives later through onLoadComplete.
	 */
	private Bitmap getImageBitmap() {
		if (mCurIndex < 0 || mCurIndex >= mImages.size())
			return null;

		ImageInfo img = mImages.get(mCurIndex);
		if (img != null) {
			Bitmap bmp = getCachedImage(img);
			if (bmp == null) {
				loadImage(img, mCurIndex);
				cacheNextImage();
				startNetLoader();
			}
			return bmp;
		}

		return null;
	}
	
	/**
	 * Queues the image after the current one, wrapping to 0 at the end; it is reached only after
	 * getImageBitmap has checked that the list is not empty.
	 */
	private void cacheNextImage() {
		int index = (mCurIndex + 1) % mImages.size();
		ImageInfo img = mImages.get(index);
		loadImage(img, index);
	}

	/**
	 * Runs on the main thread and compares the index with mCurIndex as it is now, so a bitmap for
	 * a page already left is cached but not shown.
	 */
	private void onLoadComplete(Bitmap bmp, ImageInfo img, int index) {
		pushCacheImage(bmp, img);
		
		if (index == mCurIndex) {
			mShowView.setImageBitmap(bmp);
		}
	}
	
	/**
	 * Compresses at JPEG quality 90, ignores an image already cached (matched by identity), and
	 * drops the oldest entry once three are held.
	 */
	private void pushCacheImage(Bitmap bmp, ImageInfo img) {
		if (bmp == null || img == null)
			return;
		
		CacheImage cacheImg = new CacheImage();
		cacheImg.img = img;
		cacheImg.jpgBytes = ImageUtils.bitmap2JpgBytes(bmp, 90);
		if (cacheImg.jpgBytes == null)
			return;
		
		synchronized (mCachedImgs) {
			for (int i = 0; i < mCachedImgs.size(); i++) {
				CacheImage temp = mCachedImgs.get(i);
				if (temp.img == cacheImg.img)
					return;
			}
			
			if (mCachedImgs.size() >= 3) {
				mCachedImgs.remove(0);
			}
			mCachedImgs.add(cacheImg);
		}
	}
	
	/**
	 * Each hit decodes a new Bitmap from the stored bytes on the calling thread.
	 */
	private Bitmap getCachedImage(ImageInfo img) {
		if (img == null)
			return null;
		
		synchronized(mCachedImgs) {
			for (int i = 0; i < mCachedImgs.size(); i++) {
				CacheImage cacheImg = mCachedImgs.get(i);
				if (cacheImg.img == img && cacheImg.jpgBytes != null) {
					Bitmap bmp = BitmapFactory.decodeByteArray(cacheImg.jpgBytes, 0, cacheImg.jpgBytes.length);
					return bmp;
				}
			}
		}

		return null;
	}

	/**
	 * A request already queued for the same image is moved to the tail with the new index, and the
	 * queue holds at most three; e.g. [A,B,C] plus D gives [B,C,D], while [A,B,C] plus B gives
	 * [A,C,B]. The download thread calls this too.
	 */
	public void loadImage(ImageInfo img, int index) {
		if (img == null)
			return;
		
		LoadQueueInfo info = new LoadQueueInfo();
		info.img = img;
		info.index = index;
		
		synchronized (mQueueList) {
			for (int i = 0; i < mQueueList.size(); i++) {
				if (img == mQueueList.get(i).img) {
					mQueueList.remove(i);
					break;
				}
			}
			
			if (mQueueList.size() >= 3) {
				mQueueList.remove(0);
			}
			mQueueList.add(info);
		}
		
		if (!mLoading) {
			mLoading = true;
			new Thread(mLoaderRunnable).start();
		}
	}
	
	/**
	 * Empties only the pending decode queue; mImages and the cache are kept.
	 */
	public void clearImages() {
		synchronized (mQueueList) {
			mQueueList.clear();
		}
	}
	
	/**
	 * Case-sensitive prefix test; any other string is treated as a local file path.
	 */
	private boolean isUrl(String url) {
		return url.startsWith("http://") || url.startsWith("https://");
	}
}
