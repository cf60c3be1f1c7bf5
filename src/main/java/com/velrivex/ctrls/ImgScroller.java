/*
 * A swipeable image carousel that loads entries from http(s) URLs or local paths, with optional
 * auto-advance and switch and click callbacks. setImages or addImages fill mImages, and
 * getImageBitmap serves the current image from a small JPEG-byte cache. On a cache miss it queues
 * the current and next images for a background decode thread, which hands each result to the main
 * thread through onLoadComplete. A second thread downloads URL entries and queues them for
 * decoding if they are still current or next. mImages, mQueueList and mCachedImgs are shared
 * across threads under synchronized blocks. close sets mStoping, which stops both loops and the
 * auto-play repost.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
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

import com.velrivex.utils.ImageUtils;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnFile;

import java.util.ArrayList;

// 图片轮播滚动条自定义组件
// 功能：左右滑动图片切换，图片可为网络图片或本地图片，支持图片缓存，支持自动轮播，支持图片切换监听，支持图片点击监听
// 调用说明：
// 1. 创建对象
// 2. 然后addView到布局layout里
// 3. setImages(urls)，传入图片url，可为网络图片地址，也可为本地图片路径
// 4. 如果需要图片切换监听，setOnImageSwitchListener()，并实现其onSwitch接口
// 5. 如果需要点击监听，setOnClickListener()，并实现其onClick接口
// 6. 调用play方法使其开始播放轮播切换
// 7. 调用close方法以退出清除界面销毁实例
public class ImgScroller extends FrameLayout {
	
	// 界面层次设计：包含mDispView和mAnimView两层，其中mDispView用于底层显示和事件处理，mAnimView用于动画显示
	// mDispView包含mShowView和mProgressBar两层，分别用于实际图片显示，和网络loading时的转速显示
	private FrameLayout mDispView;
	/**
	 * Sits above mProgressBar in the same frame, so the spinner shows only while no bitmap covers
	 * it.
	 */
	private ImageView mShowView;
	private ProgressBar mProgressBar;
	/**
	 * Holds a snapshot of the old image that slides out during a page change; it is hidden again
	 * when the incoming slide ends.
	 */
	private ImageView mAnimView;
	
	private OnImageSwitchListener mImageSwitchListener;		// 图片切换监听回调对象
	private OnClickListener mOnClickListener;				// 图片点击监听回调对象
	
	/**
	 * Cleared after one page switch, so a single swipe moves at most one page.
	 */
	private boolean mDown;									// 事件前一次是否为按下事件的标识
	private int mOx;										// 滑动操作起点X坐标
	/**
	 * When true, every touch asks the parent not to intercept, even before a swipe is recognized.
	 */
	private boolean mDisallowInterceptTouchEvent = false;
	/**
	 * Once setProcessBar(false) clears this, play and stop no longer change the spinner's
	 * visibility.
	 */
	private boolean allowProgressBar = true;
	
	// 正在播放标识，初始未播放
	private boolean mPlaying = false;
	
	// 图片播放切换间隔(ms)，默认4s
	private int mInterval = 4000;
	
	// 自动播放handler
	private Handler mHandler = new Handler();
	
	// 自动播放Runnable
	private Runnable mPlayRunnable = new Runnable() {
		// Advances one page, then reposts itself while playing and not closed, giving one page per
		// mInterval.
		@Override
		public void run() {
			next();
			
			if(mPlaying && !mStoping) {
				mHandler.postDelayed(mPlayRunnable, mInterval);
			}
		}
	};
	
	private class ImageInfo {
		
		public String imgUrl;		// 网络图片url地址
		public String localImg;		// 本地图片路径，或网络图片本地缓存路径
		/**
		 * Set when the download thread claims the entry, so each entry is claimed at most once,
		 * whether or not the download works.
		 */
		public boolean loaded = false;	// 加载过
	}
	
	// 动画时长
	int aniDuration = 300;
	
	// 显示图片队列链表
	private ArrayList<ImageInfo> mImages = new ArrayList<ImgScroller.ImageInfo>();
	
	private static class LoadQueueInfo {
		
		public ImageInfo img;			// 图片
		public int index;			// 图片索引
	}
	
	private class CacheImage {
		
		public ImageInfo img;		// 原图片
		/**
		 * Images are cached as JPEG bytes at quality 90 and decoded again into a new Bitmap on
		 * each lookup.
		 */
		public byte[] jpgBytes;		// 缓存jpg文件数据
	}
	
	// 缓存图片队列链表
	private ArrayList<CacheImage> mCachedImgs = new ArrayList<CacheImage>();
	
	// 网络下载Runnable，用于当网络图片时，下载图片，保存本地文件路径
	private boolean mNetLoading = false;
	private Runnable mNetLoadRunnable = new Runnable() {
		@Override
		public void run() {
			// The loop ends when no unclaimed entry remains, when the list is empty, or when close
			// has run.
			while(mImages != null && mImages.size() != 0 && !mStoping) {
				ImageInfo img = null;
				int index = -1;
				
				// 找一个需要下载的图片
				synchronized(mImages) {
					
					int size = mImages.size();
					for(int i = 0; i < size; i++) {
						
						ImageInfo temp = mImages.get(i);
						
						// Local-path entries are claimed here too but skipped below, since they
						// need no download.
						if(!temp.loaded) {
							
							temp.loaded = true;
							img = temp;
							index = i;
							break;
						}
					}
				}
				
				// 如果没有需要下载的图片
				if(img == null) {
					break;
				}
				
				if(img.localImg == null && img.imgUrl != null) {
					String localImg = dnFile.dnFile(img.imgUrl);
					if(localImg != null) {
						img.localImg = localImg;
						
						synchronized(mImages) {
							int count = mImages.size();
							// The decode is queued only if the entry is still at its index and is
							// the current or next page. For example, with 5 images and mCurIndex
							// 4, index 4 or index 0 qualifies.
							if(index < count && mImages.get(index) == img && (index == mCurIndex || index == (mCurIndex + 1) % count)) {
								loadImage(img, index);
							}
						}
					}
				}
			}
			
			// Cleared on exit so that a later startNetLoader can start a new thread.
			mNetLoading = false;
		}
	};
	
	// 下载文件类
	private DnFile dnFile = new DnFile();
	
	// 加载解压文件线程标识
	private boolean mStoping = false;
	private boolean mLoading = false;
	
	// 加载解压文件队列链表，最多3个
	private ArrayList<LoadQueueInfo> mQueueList = new ArrayList<ImgScroller.LoadQueueInfo>();
	
	// 加载解压Runnable
	private Runnable mLoaderRunnable = new Runnable() {
		@Override
		public void run() {
			// Drains the queue; the size is checked again under the lock because loadImage may
			// change it in the meantime.
			while(mQueueList.size() > 0) {
				
				LoadQueueInfo info;
				synchronized(mQueueList) {
					if(mQueueList.size() <= 0) {
						break;
					}
					info = mQueueList.get(0);
					mQueueList.remove(0);
				}
				
				if(info == null) {
					continue;
				}
				
				// 如果是本地文件
				if(info.img.localImg != null) {
					// Decodes with mPicSize (640 by default) as the target size.
					final Bitmap bmp = ImageUtils.decodeFile(info.img.localImg, mPicSize, false);
					
					final ImageInfo img = info.img;
					final int index = info.index;
					// onLoadComplete touches views, so it is posted to the main looper instead of
					// running on this worker thread.
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							onLoadComplete(bmp, img, index);
						}
					});
				}
				
				if(mStoping) {
					break;
				}
			}
			
			// Cleared on exit so that the next loadImage call starts a new decode thread.
			mLoading = false;
		}
	};
	
	// 当前图片界面索引，默认为0，即显示在首的图片
	private int mCurIndex = 0;
	
	// 图片目标尺寸，默认640P
	private int mPicSize = 640;
	
	// 滚动标示，默认支持滚动切换图片
	private boolean isScoll = true;
	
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
	 * Builds two layers: mDispView (spinner under mShowView) receives touches, and mAnimView on
	 * top shows the slide-out snapshot.
	 */
	private void initialize(Context context) {
		
		// 设置自定义背景色-5658199
		this.setBackgroundColor(0xffa9a9a9);
		
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		mDispView = new FrameLayout(context);
		addView(mDispView, params);
		
		mDispView.setClickable(true);
		// Touches go to mDispView's listener, which is why the overridden setOnClickListener only
		// stores the listener.
		mDispView.setOnTouchListener(mOnTouchListener);
		
		params = new LayoutParams(Utils.getRealPixel2(30), Utils.getRealPixel2(30));
		params.gravity = Gravity.CENTER;	// 居中
		
		mProgressBar = new ProgressBar(context);
		mDispView.addView(mProgressBar, params);
		
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		mShowView = new ImageView(context);
		mShowView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mDispView.addView(mShowView, params);
		
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		mAnimView = new ImageView(context);
		this.addView(mAnimView, params);
	}
	
	/**
	 * 设置图片缩放方式，默认CENTER_CROP：原图居中，大则剪掉，等比缩放
	 */
	public void setScaleType(ImageView.ScaleType scaleType) {
		mShowView.setScaleType(scaleType);
	}
	
	/**
	 * 事件分发控制
	 */
	public void disallowInterceptTouchEvent(boolean disallow) {
		
		mDisallowInterceptTouchEvent = disallow;
	}
	
	public interface OnImageSwitchListener {
		void onSwitch(int count, int index);
	}
	
	/**
	 * 设置图片切换响应对象
	 */
	public void setOnImageSwitchListener(OnImageSwitchListener l) {
		mImageSwitchListener = l;
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		mOnClickListener = l;
	}
	
	/**
	 * 设置loading进度圈显示或者隐藏
	 */
	public void setProcessBar(boolean flag) {
		
		if (flag) {
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mProgressBar.setVisibility(View.GONE);
			// Passing true shows the spinner but does not set allowProgressBar back.
			allowProgressBar = false;
		}
	}
	
	/**
	 * 获取当前图片ImageView的尺寸
	 */
	public Rect getCurrentImageSize()
	{
		// Returns null when no image is shown, for example while the current image is still
		// decoding.
		return mShowView.getDrawable() != null ? mShowView.getDrawable().getBounds() : null;
	}
	
	/**
	 * 增加图片
	 */
	public void addImages(String[] images) {
		
		if(images != null) {
			for(int i = 0; i < images.length; i++) {
				
				String img = images[i];
				
				if(img != null) {
					
					ImageInfo imgInfo = new ImageInfo();
					
					if(isUrl(img)) {
						imgInfo.imgUrl = img;
					} else {
						imgInfo.localImg = img;
					}
					
					synchronized(mImages) {
						mImages.add(imgInfo);
					}
				}
			}
			
			// Refreshes the shown image, which also starts loading it when it is not cached.
			mShowView.setImageBitmap(getImageBitmap());
		}
	}
	
	/**
	 * 设置图片
	 */
	public void setImages(String[] images) {
		
		if(images != null) {
			
			if(mImages.size() > 0) {
				// If the new array matches the current list entry by entry, by URL or by local
				// path, the call returns and keeps the current page and cache. For example, 3
				// images with 3 matches give equalCount 3, so nothing changes.
				if(mImages.size() == images.length) {
					int equalCount = 0;
					for(int i = 0; i < images.length; i++) {
						String img1 = images[i];
						String img2 = mImages.get(i).imgUrl;
						String img3 = mImages.get(i).localImg;
						if(img1 != null && img1.length() > 0 && img2 != null && img2.length() > 0 && img1.equals(img2)) {
							equalCount++;
						}
						if(img1 != null && img1.length() > 0 && img3 != null && img3.length() > 0 && img1.equals(img3)) {
							equalCount++;
						}
					}
					
					if(equalCount == images.length) {
						return;
					}
				}
			}
			
			// 清空原来数据
			synchronized(mImages) {
				// The new entries are new objects, and cache and queue entries are matched by
				// identity, so older cache entries no longer match anything.
				mImages.clear();
			}
			
			for(int i = 0; i < images.length; i++) {
				
				String img = images[i];
				
				if(img != null) {
					
					ImageInfo imgInfo = new ImageInfo();
					
					if(isUrl(img)) {
						imgInfo.imgUrl = img;
					} else {
						imgInfo.localImg = img;
					}
					
					synchronized(mImages) {
						mImages.add(imgInfo);
					}
				}
			}
			// Resets to the first page when the old index is past the end of the new list.
			if(mCurIndex >= mImages.size()) {
				mCurIndex = 0;
			}
			
			mShowView.setImageBitmap(getImageBitmap());
		}
	}
	
	/**
	 * 设置切换间隔
	 */
	public void setInterval(int interval) {
		mInterval = interval;
	}
	
	/**
	 * 设置动画时间
	 */
	public void setAniDuration(int duration) {
		aniDuration = duration;
	}
	
	/**
	 * 开始自动播放
	 */
	public void play() {
		if (allowProgressBar) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
		
		// The guard stops a second call from posting a second, parallel auto-play chain.
		if(!mPlaying) {
			mPlaying = true;
			mHandler.postDelayed(mPlayRunnable, mInterval);
		}
	}
	
	/**
	 * 停止自动播放
	 */
	public void stop() {
		if (allowProgressBar) {
			mProgressBar.setVisibility(View.INVISIBLE);
		}
		
		mHandler.removeCallbacks(mPlayRunnable);
		mPlaying = false;
	}
	
	/**
	 * 关闭清除界面
	 */
	public void close() {
		
		mHandler.removeCallbacks(mPlayRunnable);
		
		// Makes both background loops exit at their next check and stops mPlayRunnable from
		// posting itself again.
		mStoping = true;
		
		mDispView.removeView(mShowView);
		mShowView.setImageBitmap(null);
		
		this.removeView(mAnimView);
		mAnimView.setImageBitmap(null);
	}
	
	/**
	 * 转到下一页
	 */
	public void next() {
		
		int size = mImages.size();
		
		if(size != 0) {
			
			// Wraps forward: with 5 images, index 4 goes to 0.
			mCurIndex = (mCurIndex + 1) % size;
			
			// The animation snapshots mDispView before mShowView changes, so the sliding copy
			// shows the old image.
			doAnimation(true);
			
			mShowView.setImageBitmap(getImageBitmap());
			
			// 切换监听
			if(mImageSwitchListener != null) {
				mImageSwitchListener.onSwitch(size, mCurIndex);
			}
		}
	}
	
	/**
	 * 转到再前一页
	 */
	public void prev() {
		
		int size = mImages.size();
		if(size != 0) {
			// Adding size keeps the value non-negative: with 5 images, index 0 gives (0+5-1)%5 =
			// 4.
			mCurIndex = (mCurIndex + size - 1) % size;
			
			doAnimation(false);
			
			mShowView.setImageBitmap(getImageBitmap());
			
			// 切换监听
			if(mImageSwitchListener != null) {
				mImageSwitchListener.onSwitch(size, mCurIndex);
			}
		}
	}
	
	private void doAnimation(boolean nF) {
		// 获取ImgScroller的截图
		
		if (!isScoll) {
			return;
		}
		
		int w = mDispView.getWidth();
		int h = mDispView.getHeight();
		
		// Skipped before layout, when the size is still 0; the page then changes without
		// animation.
		if(w > 0 && h > 0) {
			
			final Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			
			if(bmp != null) {
				Canvas canvas = new Canvas(bmp);
				
				mDispView.draw(canvas);
				mAnimView.setImageBitmap(bmp);
				mAnimView.setVisibility(VISIBLE);
			
				// For next, the snapshot slides from 0 to -w and the view enters from +w. For
				// prev, w is negated, so with w = 720 the snapshot moves to +720 and the view
				// enters from -720.
				if(!nF) {
					w = -w;
				}
				
				AnimationSet animSet1 = new AnimationSet(true);
				TranslateAnimation anim1 = new TranslateAnimation(0f, -w, 0f, 0f);
				anim1.setDuration(aniDuration);
				anim1.setFillAfter(false);
				anim1.setFillBefore(false);
				AccelerateInterpolator intpltr1 = new AccelerateInterpolator(0.5f);
				anim1.setInterpolator(intpltr1);
				animSet1.addAnimation(anim1);
				
				mAnimView.startAnimation(animSet1);
				
				animSet1.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});
				
				AnimationSet animSet2 = new AnimationSet(true);
				TranslateAnimation anim2 = new TranslateAnimation(w, 0f, 0f, 0f);
				anim2.setDuration(aniDuration);
				anim2.setFillAfter(false);
				anim2.setFillBefore(false);
				AccelerateInterpolator intpltr2 = new AccelerateInterpolator(0.5f);
				anim2.setInterpolator(intpltr2);
				animSet2.addAnimation(anim2);
				
				animSet2.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// Hides the snapshot only after the incoming view has finished sliding in.
						mAnimView.setVisibility(GONE);
					}
				});
				
				mDispView.startAnimation(animSet2);
			}
		}
	}
	
	// 获取当前图片，未缓存时加载当前和下一张图片
	private Bitmap getImageBitmap() {
		
		if(mCurIndex >= 0 && mCurIndex < mImages.size()) {
			ImageInfo img = mImages.get(mCurIndex);
			
			if(img != null) {
				
				// Returns null on a miss; the image is shown later by onLoadComplete if its index
				// is still current.
				Bitmap bmp = getCachedImage(img);		// 获取缓存图片
				
				if(bmp == null) {
					loadImage(img, mCurIndex);			// 加载解压图片
					cacheNextImage();					// 缓存下一张图片
					startNetLoader();					// 开启网络下载线程
				}
				
				return bmp;
			}
		}
		
		return null;
	}
	
	// 缓存下一张图片
	private void cacheNextImage() {
		
		// Requires a non-empty list; getImageBitmap calls this only after finding an entry at
		// mCurIndex.
		int index = (mCurIndex + 1) % mImages.size();	// 下一张
		ImageInfo img = mImages.get(index);
		loadImage(img, index);
	}
	
	// 图片缓存加载完成
	private void onLoadComplete(Bitmap bmp, ImageInfo img, int index) {
		
		pushCacheImage(bmp, img);
		
		// Results for pages the user has moved past are cached but not shown.
		if(index == mCurIndex) {
			mShowView.setImageBitmap(bmp);
		}
	}
	
	private void pushCacheImage(Bitmap bmp, ImageInfo img) {
		
		if(bmp != null && img != null) {
			
			CacheImage cacheImg = new CacheImage();
			cacheImg.img = img;
			cacheImg.jpgBytes = ImageUtils.bitmap2JpgBytes(bmp, 90);
			
			if(cacheImg.jpgBytes != null) {
				synchronized (mCachedImgs) {
					
					// 是否已经存在
					for(int i = 0; i < mCachedImgs.size(); i++) {
						CacheImage temp = mCachedImgs.get(i);
						// Entries are matched by ImageInfo identity. An image already cached is
						// not added twice, and the cache keeps at most 3 entries, dropping the
						// oldest first.
						if(temp.img == cacheImg.img) {
							return;
						}
					}
					
					// 不存在的话
					if(mCachedImgs.size() >= 3) {
						mCachedImgs.remove(0);
					}
					
					mCachedImgs.add(cacheImg);
				}
			}
		}
	}
	
	private Bitmap getCachedImage(ImageInfo img) {
		
		if(img != null) {
			
			synchronized (mCachedImgs) {
				
				for(int i = 0; i < mCachedImgs.size(); i++) {
					try{
						CacheImage cacheImg = mCachedImgs.get(i);
						
						// A decode failure on one entry is caught and printed, and the search
						// moves on to the next entry.
						if(cacheImg.img == img) {
							if(cacheImg.jpgBytes != null) {
								return BitmapFactory.decodeByteArray(cacheImg.jpgBytes, 0, cacheImg.jpgBytes.length);
							}
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return null;
	}
	
	// 启动网络下载线程
	private void startNetLoader() {
		if(!mNetLoading) {
			mNetLoading = true;
			new Thread(mNetLoadRunnable).start();
		}
	}
	
	// 加载缓存图片文件
	public void loadImage(ImageInfo img, int index) {
		
		if(img != null) {
			
			LoadQueueInfo info = new LoadQueueInfo();
			info.img = img;
			info.index = index;
			
			synchronized (mQueueList) {
				// 是否已经存在
				for(int i = 0; i < mQueueList.size(); i++) {
					LoadQueueInfo temp = mQueueList.get(i);
					if(temp.img == info.img) {
						mQueueList.remove(i);
						break;
					}
				}
				
				// 不存在的话
				if(mQueueList.size() >= 3) {
					mQueueList.remove(0);
				}
				
				mQueueList.add(info);
			}
			
			// 启动解压文件线程
			if(!mLoading) {
				mLoading = true;
				new Thread(mLoaderRunnable).start();
			}
		}
	}
	
	// 清空加载队列
	public void clearImages() {
		synchronized (mQueueList) {
			mQueueList.clear();
		}
	}
	
	// 判断一个字串是否为url
	private boolean isUrl(String str) {
		
		// Only these two prefixes count as URLs; everything else is treated as a local path.
		return str.startsWith("http://") || str.startsWith("https://");
	}
	
	private boolean mIsPress; // 是否点击
	
	private boolean mCanClick = false;
	
	public void setmCanClick(boolean mCanClick) {
		this.mCanClick = mCanClick;
	}
	
	// 滑动切换操作
	private OnTouchListener mOnTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			if(mDisallowInterceptTouchEvent) {getParent().requestDisallowInterceptTouchEvent(true);}
			
			int act = event.getAction();
			int x = (int) event.getX();
			
			if(act == MotionEvent.ACTION_DOWN) {
				// Any touch cancels the pending auto-advance; up or cancel posts it again with a
				// full interval.
				mHandler.removeCallbacks(mPlayRunnable);
				
				// Swiping and press tracking are armed only while scrolling is enabled and
				// auto-play is running.
				if (isScoll && mPlaying) {
					
					mDown = true;
					mIsPress = true;
					mCanClick = true;
					mOx = x;
				} else {
					
					mDown = false;
					mIsPress = false;
				}
				
			} else if(act == MotionEvent.ACTION_MOVE) {
				
				if(mDown) {
					
					int dx = x - mOx;
					// A horizontal drag past 20 scaled pixels changes the page: right goes to the
					// previous page, left to the next.
					if(dx > Utils.getRealPixel(20)) {
						prev();
						mDown = false;
						
						//滑动点左
						getParent().requestDisallowInterceptTouchEvent(true);
					}
					else if(dx < -Utils.getRealPixel(20)) {
						next();
						mDown = false;
						
						//滑动点右
						getParent().requestDisallowInterceptTouchEvent(true);
					}
					
					// Any drag over 10 scaled pixels cancels the click that up would otherwise
					// fire.
					if(Math.abs(dx) > Utils.getRealPixel(10)) {
						mIsPress = false;
						mCanClick = false;
					}
				}
				
			} else if(act == MotionEvent.ACTION_UP) {
				
				if(mPlaying && !mStoping) {
					mHandler.postDelayed(mPlayRunnable, mInterval);
				}
				
				if((mIsPress || mCanClick) && mOnClickListener != null)
					mOnClickListener.onClick(ImgScroller.this);
				
			} else if(act == MotionEvent.ACTION_CANCEL) {
				
				if(mPlaying && !mStoping) {
					mHandler.postDelayed(mPlayRunnable, mInterval);
				}
			}
			
			// Consuming every event keeps the move and up events coming to this listener after
			// down.
			return true;
		}
	};

	public void setIsScoll(boolean isScoll) {
		this.isScoll = isScoll;
	}
}
