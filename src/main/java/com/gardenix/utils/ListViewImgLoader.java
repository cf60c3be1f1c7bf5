/*
 * Loads images for list rows on background threads and hands each bitmap to its listener on the
 * main thread. Requests wait in a shared queue keyed by view hash, and a newer request for the
 * same view replaces the pending one. Up to three workers drain that queue under its lock: the
 * main loader takes the item at mCounter, the cache loader takes items whose image mDnImg reports
 * as cached, and the fast loader takes items whose encoded bytes are already in memory. Downloaded
 * bitmaps are re-encoded into a byte-budgeted cache that drops the oldest entries first. pause,
 * resume and close stop and restart the workers.
 */
package com.gardenix.utils;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.gardenix.utils.dn.DnImg;
import com.gardenix.utils.dn.DnImg.OnDnImgListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ListViewImgLoader {

	
	/**
	 * Bound to the main looper so every onFinish callback runs on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean			mStarted 		= false;
	private boolean 		mExited 		= false;
	/**
	 * Queue index the main loader takes next. Example: 15 queued and 10 visible gives 5, the
	 * oldest of the 10 newest requests.
	 */
	private int				mCounter 		= 0;
	/**
	 * Byte budget for cached encoded images; zero or less turns caching off.
	 */
	private int				mMemoryCacheSize = 10*1024*1024;
	/**
	 * Sum of bytes.length over the entries in mCachedImgs.
	 */
	private int				mMemoryCacheUsed = 0;
	/**
	 * True when the last item a worker took had no cached bytes; loadImage only starts the fast
	 * loader then.
	 */
	private boolean			mNeedFastLoad 	= false;
	
	private int				mVisibleCount 	= 10;
	
	private DnImg			mDnImg			= new DnImg();
	
	/**
	 * One pending request per view hash; its lock also guards mStarted and mCounter.
	 */
	private ArrayList<CacheImage> 	mLoadingQueue 	= new ArrayList<CacheImage>();
	/**
	 * One entry per distinct image string, never removed here, so later requests reuse its cached
	 * bytes.
	 */
	private ArrayList<ImageInfo> 	mImages 		= new ArrayList<ImageInfo>();
	/**
	 * Cached entries in insertion order; eviction removes from the front.
	 */
	private ArrayList<ImageInfo>	mCachedImgs	= new ArrayList<ImageInfo>();
	
	public void loadImage(int hashcode, String img, int size, OnDnImgListener listener) {
		loadImage(hashcode, img, null, size, listener);
	}
	
	/**
	 * The config is stored only when the image string is first seen, null included; later calls
	 * for the same string keep the first one.
	 */
	public void loadImage(int viewHash,	String img, Config m_config, int size,
						  OnDnImgListener listener) {
		// A null image queues nothing, so the listener is never called.
		if(img != null) {
			ImageInfo info = null;
			synchronized (mImages) {
				int count = mImages.size();
				for(int i = 0; i < count;i ++) {
					ImageInfo temp = mImages.get(i);
					if(temp.image.equals(img)) {
						info = temp;
						break;
					}
				}
				if(info == null) {
					info = new ImageInfo();
					info.image = img;
					info.m_config = m_config;
					mImages.add(info);			
				}
			}
			
			synchronized (mLoadingQueue) {
				CacheImage t2 = null;
				int count = mLoadingQueue.size();
				for(int i=0; i<count;i++) {
					CacheImage t1 = mLoadingQueue.get(i);
					if(t1.viewHash == viewHash) {
						t2 = t1;
						break;
					}
				}
				// The view now wants this image, so the old pending request and its listener are
				// overwritten in place.
				if(t2 != null) {
					t2.size = size;
					t2.info = info;
					t2.listener = listener;
					startLoader();
					return;
				}
				
				CacheImage t = new CacheImage();
				t.info = info;
				t.size = size;
				t.viewHash = viewHash;
				t.listener = listener;
				mLoadingQueue.add(t);
				
				// Recomputed only on a new add, so setVisibleItemCount takes effect here.
				mCounter = mLoadingQueue.size() - mVisibleCount;
				if(mCounter < 0)
					mCounter = 0;
				
				startLoader();		
				
				// Starts the fast loader only when this image's bytes are in memory and the last
				// taken item needed a download.
				if(info.bytes != null && mNeedFastLoad) {
					startFastLoader();
				}
			}
		}
	}
	
	/**
	 * Workers stop after their current item; queued requests stay for resume, but cached bytes are
	 * dropped.
	 */
	public void pause() {
		mExited = true;
		clearCache();
	}
	
	public void resume() {
		mExited = false;
		startLoader();
	}
	
	public void setVisibleItemCount(int count) {
		mVisibleCount = count;
	}
	
	/**
	 * Applies at the next download's eviction pass; the cache is not trimmed now.
	 */
	public void setMemoryCacheSize(int size) {
		mMemoryCacheSize = size; 
	}
	
	/**
	 * Bytes are nulled on each entry because the same objects stay in mImages and would otherwise
	 * still decode from them.
	 */
	public void clearCache() {
		synchronized (mCachedImgs) {
			for(int i=0;i<mCachedImgs.size();i++) {
				mCachedImgs.get(i).bytes = null;
			}
			mCachedImgs.clear();
			mMemoryCacheUsed = 0;
		}
	}
	
	/**
	 * Pending requests are discarded, so their listeners are never called.
	 */
	public void close() {
		clearCache();
		synchronized (mLoadingQueue) {
			mLoadingQueue.clear();
		}
		mExited = true;
	}
	
	private class CacheImage {
		public ImageInfo info;
		public int size;
		public int viewHash;
		public OnDnImgListener listener;
	}
	
	private class ImageInfo {
		public String image;
		public byte[] bytes;
		public Config m_config = Config.RGB_565;
	}
	
	/**
	 * Decodes from cached bytes when present, otherwise downloads. Eviction runs before the new
	 * bytes are added, so usage can go over budget by one image until the next download.
	 */
	private Bitmap loadImage(ImageInfo info, int size) {
		Bitmap bmp = null;
		
		try {
			// This 50 ms wait per item caps each worker at about 20 images a second.
			Thread.sleep(50);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		// A cache hit does not move the entry, so eviction follows insertion order, not use.
		if(info.bytes != null) {
			bmp = BitmapFactory.decodeByteArray(info.bytes, 0, info.bytes.length);
		} else {
			bmp = mDnImg.dnImg(info.image, size, info.m_config);
			if(bmp != null && bmp.getWidth() > 0 && bmp.getHeight() > 0 && mMemoryCacheSize > 0) {
				synchronized (mCachedImgs) {
					// Example: budget 10 MiB and 10.5 MiB used; front entries are dropped until
					// usage is at most 10 MiB.
					while(mMemoryCacheUsed > mMemoryCacheSize && mCachedImgs.size() > 0) {
						ImageInfo cacheInfo = mCachedImgs.get(0);
						if(cacheInfo != null && cacheInfo.bytes != null) {
							mMemoryCacheUsed -= cacheInfo.bytes.length;
							cacheInfo.bytes = null;
						}
						mCachedImgs.remove(0);
					}
				}
				
				// PNG keeps the alpha channel of ARGB_8888; other configs are stored as JPEG at
				// quality 100.
				if(bmp.getConfig() == Config.ARGB_8888) {
					try {
						ByteArrayOutputStream os = new ByteArrayOutputStream();
						bmp.compress(CompressFormat.PNG, 100, os);
						info.bytes = os.toByteArray();
						os.close();
					} catch (IOException e) {
					}
				} else {
					try {
						ByteArrayOutputStream os = new ByteArrayOutputStream();
						bmp.compress(CompressFormat.JPEG, 100, os);
						info.bytes = os.toByteArray();
						os.close();
					} catch (IOException e) {
					}
				}				
				
				synchronized (mCachedImgs) {
					mMemoryCacheUsed += info.bytes.length;
					mCachedImgs.add(info);
				}
			}
		}
		
		return bmp;
	}
	
	/**
	 * Main worker: runs until the queue is empty or mExited is set, taking one item per pass.
	 */
	private Runnable mLoadThumbRunnable = new Runnable() {
		
		@Override
		public void run() {
			while(true) {
				final CacheImage img;
				synchronized (mLoadingQueue) {
					if(mLoadingQueue.size() == 0)
						break;
					
					// Clamps to the last index. Example: counter 5 with 3 queued takes index 2.
					if(mCounter >= mLoadingQueue.size()) {
						mCounter = mLoadingQueue.size() - 1;
					} 
					img = mLoadingQueue.remove(mCounter);				
				}
				
				final ImageInfo info = img.info;
				if(info.bytes == null) {
					mNeedFastLoad = true;
				} else {
					mNeedFastLoad = false;
				}
				
				final Bitmap bmp = loadImage(img.info, img.size);
				// The bitmap can be null when the download failed; the listener still gets the
				// call.
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if(img.listener != null) {
							img.listener.onFinish(info.image, null, bmp);
						}						
					}
				});
				
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
				}
				if(mExited)
					break;
			}
			
			// Rechecked under the lock: an item added after the empty check, while mStarted was
			// still true, started no thread, so it needs this restart.
			synchronized (mLoadingQueue) {
				mStarted = false;
				if(!mExited && mLoadingQueue.size() > 0)
					startLoader();
			}
		}
	};
	
	
	private boolean			mCacheLoadStarted 	= false;
	/**
	 * Scans from mCounter+1 with wraparound; with 4 queued and counter 2 it checks 3, 0, 1, 2. It
	 * stops when no queued image is cached.
	 */
	private Runnable mCacheLoadRunnable = new Runnable() {
		
		@Override
		public void run() {
			while(true) {
				final CacheImage img;
				synchronized (mLoadingQueue) {
					if(mLoadingQueue.size() == 0)
						break;
					
					if(mCounter >= mLoadingQueue.size()) {
						mCounter = mLoadingQueue.size() - 1;
					}
					
					CacheImage found = null;
					int index = mCounter;					
					for(int i=0;i<mLoadingQueue.size();i++) {
						index = (index + 1) % mLoadingQueue.size();
						CacheImage cache = mLoadingQueue.get(index);
						if(mDnImg.isCached(cache.info.image)) {
							found = mLoadingQueue.remove(index);
							break;
						}
					}
					img = found;
					
					if(img == null)
						break;
				}
				
				final ImageInfo info = img.info;
				if(info.bytes == null) {
					mNeedFastLoad = true;
				} else {
					mNeedFastLoad = false;
				}
				final Bitmap bmp = loadImage(img.info, img.size);
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if(img.listener != null) {
							img.listener.onFinish(info.image, null, bmp);
						}						
					}
				});
				
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
				}
				
				if(mExited)
					break;
			}
			
			mCacheLoadStarted = false;
		}
	};
	
	
	private boolean			mFastLoadStarted 	= false;
	/**
	 * Same wraparound scan, but picks items whose bytes are already in memory and stops when none
	 * are left.
	 */
	private Runnable mFastLoadRunnable = new Runnable() {
		
		@Override
		public void run() {
			CacheImage img = null;
			while(true) {
				synchronized (mLoadingQueue) {
					if(mLoadingQueue.size() == 0)
						break;
					
					if(mCounter >= mLoadingQueue.size()) {
						mCounter = mLoadingQueue.size() - 1;
					}
					
					int index = mCounter;					
					for(int i=0;i<mLoadingQueue.size();i++) {
						index = (index + 1) % mLoadingQueue.size();
						img = mLoadingQueue.get(index);
						if(img.info.bytes != null) {
							mLoadingQueue.remove(index);
							break;
						}
					}
					
					if(img.info.bytes == null)
						break;	
				}
				
				final Bitmap bmp = loadImage(img.info, img.size);
				final CacheImage cacheImg = img;
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if(cacheImg.listener != null) {
							cacheImg.listener.onFinish(cacheImg.info.image, null, bmp);
						}						
					}
				});
				
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
				}
				
				if(mExited)
					break;
			}
			
			mFastLoadStarted = false;
		}
	};
	
	/**
	 * Always tries the cache worker too, even when the main worker is already running.
	 */
	private void startLoader() {
		synchronized (mLoadingQueue) {
			if(!mStarted) {
				new Thread(mLoadThumbRunnable).start();
				mStarted = true;
			}
		}
		startCacheLoader();
	}
	
	private void startCacheLoader() {
		if(!mCacheLoadStarted) {
			new Thread(mCacheLoadRunnable).start();
			mCacheLoadStarted = true;
		}
	}
	
	private void startFastLoader() {
		if(!mFastLoadStarted) {
			new Thread(mFastLoadRunnable).start();
			mFastLoadStarted = true;
		}
	}
}
