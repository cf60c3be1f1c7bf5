/*
 * Decodes GIFs from a raw resource or a file on a lazily created fixed thread pool, with one
 * runnable per request. The caller gets a GifResource at once, and a worker thread fills in its
 * size and frames, locking on the frames list. The decoder's parse callback adds the first frame
 * and posts onFirstFrame to the main thread. After decoding, the remaining frames are appended and
 * onFinish is posted. Runnables stay in a shared list until they start, and getLoadingQueue and
 * stop work on that list.
 */
package com.velrivex.common.gifview;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GifLoader
{

	private ExecutorService mThreadPool = null;
	private ArrayList<GifDecoderRunnable> mGifRunnableArr = new ArrayList<GifDecoderRunnable>();
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Read only when the pool is created, so setThreadNumber affects only a pool made after it,
	 * for example after stopAll.
	 */
	private int mThreadNum = 2;

	public GifLoader()
	{
	}

	/**
	 * 加载gif
	 * @return 异步加载完毕后，GifResource中frames会有一帧数据，width、height会被设置。
	 */
	public GifResource loadGif(Resources r, int resId,int cacheFormat,GifLoaderListener listener){
		if(mThreadPool == null){
			mThreadPool = Executors.newFixedThreadPool(mThreadNum);
		}
		GifDecoderRunnable gifDecoder = new GifDecoderRunnable(r, resId,cacheFormat, listener);
		mThreadPool.submit(gifDecoder);
		synchronized(mGifRunnableArr){
			mGifRunnableArr.add(gifDecoder);
		}
		// Returned before decoding, so width, height and frames stay empty until the worker fills
		// them.
		return gifDecoder.getGifResource();
	}
	public void loadGif(String filePath, int cacheFormat,GifLoaderListener listener){
		if(mThreadPool == null){
			mThreadPool = Executors.newFixedThreadPool(mThreadNum);
		}
		GifDecoderRunnable gifDecoder = new GifDecoderRunnable(filePath,cacheFormat, listener);
		mThreadPool.submit(gifDecoder);
		synchronized(mGifRunnableArr){
			mGifRunnableArr.add(gifDecoder);
		}
	}
	public void setThreadNumber(int num){
		mThreadNum = num;
		if(mThreadNum < 1){
			mThreadNum = 1;
		}
	}
	/**
	 * Lists only requests not yet started, since each runnable removes itself when it begins.
	 */
	public ArrayList<GifResource> getLoadingQueue(){
		ArrayList<GifResource> ret = new ArrayList<GifResource>();
		synchronized(mGifRunnableArr){
			for(GifDecoderRunnable gifR:mGifRunnableArr){
				ret.add(gifR.getGifResource());
			}
			return ret;
		}
	}
	/**
	 * Matches by identity; a runnable that has already started is no longer in the list and keeps
	 * decoding.
	 */
	public void stop(GifResource gifRes){
		synchronized(mGifRunnableArr){
			for(GifDecoderRunnable gifR:mGifRunnableArr){
				if(gifR.getGifResource() == gifRes){
					gifR.cancel();
					break;
				}
			}
		}
	}
	public void stopAll(){
		 if( mThreadPool != null ){
			 // shutdownNow drops queued tasks and interrupts running ones; the next loadGif builds
			 // a new pool.
			 mThreadPool.shutdown();
			 mThreadPool.shutdownNow();
			 mThreadPool = null;
	     }
		 synchronized(mGifRunnableArr){
			 mGifRunnableArr.clear();
		 }
	}
	
	public interface GifLoaderListener{
		/**
		 * 第一帧解码完毕，回调。
		 */
		public void onFirstFrame(GifResource gifRes);
		/**
		 * 全部帧解码完毕，回调。
		 */
		public void onFinish(GifResource gifRes);
	}

	private class GifDecoderRunnable implements Runnable
	{

		private Resources mResources;
		private GifLoaderListener mGifLoaderListener;
		private GifResource mGifResource = new GifResource();
		private GifDecoder mGifDecoder;
		private boolean mCancel = false;

		public GifDecoderRunnable(Resources r, int resId,int cacheFormat, GifLoaderListener listener)
		{
			mGifResource.cacheFormat = cacheFormat;
			mGifResource.resId = resId;
			mResources = r;
			mGifLoaderListener = listener;
		}
		
		public GifDecoderRunnable(String filePath, int cacheFormat,GifLoaderListener listener)
		{
			mGifResource.cacheFormat = cacheFormat;
			mGifResource.file = filePath;
			mGifLoaderListener = listener;
		}
		
		public GifResource getGifResource(){
			return mGifResource;
		}
		/**
		 * mCancel is read once at the start of run, so cancelling has no effect after that point.
		 */
		public void cancel(){
			mCancel = true;
		}

		@Override
		public void run()
		{
			//remove self
			synchronized(mGifRunnableArr){
				// Removed first so the loading queue holds only requests that have not started.
				mGifRunnableArr.remove(this);
			}
			if(!mCancel){
				// A resId other than -1 picks the raw resource; otherwise a non-null file path is
				// opened.
				if(mGifResource.resId != -1){
					InputStream is = mResources.openRawResource(mGifResource.resId);
					mGifDecoder = new GifDecoder(is, mGifAction);
					mGifDecoder.setDataType(mGifResource.cacheFormat);
					mGifDecoder.run();
				}else if(mGifResource.file != null){
					FileInputStream fis = null;
					try
					{
						fis = new FileInputStream(mGifResource.file);
					}
					catch (FileNotFoundException e)
					{
					}
					mGifDecoder = new GifDecoder(fis, mGifAction);
					mGifDecoder.setDataType(mGifResource.cacheFormat);
					mGifDecoder.run();
				}
				
				if(mGifDecoder != null){
					mGifResource.width = mGifDecoder.width;
					mGifResource.height = mGifDecoder.height;
					//add frames
					GifDecoderFrame firstFrame = mGifDecoder.next();
					GifDecoderFrame frame = mGifDecoder.next();
					synchronized(mGifResource.frames){
						while(frame != null && frame != firstFrame){
							mGifResource.frames.add(frame);
							frame = mGifDecoder.next();
						}
					}
				}
				//all decode ok
				mHandler.post(new Runnable()//in main thread
				{
					@Override
					public void run()
					{
						if(mGifLoaderListener != null){
							mGifLoaderListener.onFinish(mGifResource);
						}
					}
				});
			}
		}
		
		private GifAction mGifAction = new GifAction()
		{

			@Override
			public void parseOk(boolean parseStatus, int frameIndex)
			{
				if(parseStatus){
					// Only frame 1 is handled here, so onFirstFrame is posted once per decode.
					if(frameIndex == 1){//first frame
						mGifResource.width = mGifDecoder.width;
						mGifResource.height = mGifDecoder.height;
						synchronized(mGifResource.frames){
							mGifResource.frames.add(mGifDecoder.getCurrentFrame());
						}
						//first frame decode ok
						mHandler.post(new Runnable()//in main thread
						{
							@Override
							public void run()
							{
								if(mGifLoaderListener != null){
									mGifLoaderListener.onFirstFrame(mGifResource);
								}
							}
						});
					}
				}
			}

		};

	}
}
