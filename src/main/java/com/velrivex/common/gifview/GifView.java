/*
 * Shows an animated GIF by cycling through the frames of a GifResource on a background draw thread
 * and scaling the current bitmap to the view's bounds. setImageResource and setImageFile start an
 * asynchronous load and pass the resource to setGifResource once the first frame arrives.
 * setGifResource also records the GIF's size for wrap_content measuring. The draw thread runs
 * while the view is attached, not paused and mIsRun holds; attach, visibility changes, stop and
 * play start or stop it. Frames are read under a lock on the resource's frames list, which the
 * loader may still be extending.
 */
package com.velrivex.common.gifview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.velrivex.utils.Utils;

public class GifView extends View
{
	/**
	 * Written by the draw thread and read in onDraw on the main thread.
	 */
	private Bitmap mDrawBitmap = null;
	private boolean mIsRun = true;//stop flag
	private boolean mPause = false;
	private GifResource mGifResource = null;
	private boolean mIsDrawThreadRunning = false;
	private Rect mDrawRc = new Rect();
	private PaintFlagsDrawFilter mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
			| Paint.FILTER_BITMAP_FLAG);
	private int mCurrentIndex = 0;
	private boolean mAttachedToWindow = false;
	private int mResW = -1;//gif资源中的宽高。
	private int mResH = -1;
	private DrawRunnable mDrawRunnable = null;
	private int mSetCount = 0;//counts setGifResource calls; a load shows its GIF only if none came since

	public GifView(Context context)
	{
		super(context);
	}
	
	public GifView(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public GifView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	//=====public API===============//
	/**
	 * 异步加载资源中的gif
	 * @param resId
	 */
	public void setImageResource(int resId){
		// Clears the current GIF and raises mSetCount before it is captured, so this load counts
		// as the latest until another set call.
		setGifResource(null);
		final int setCount = mSetCount;
		// Each call creates its own GifLoader and thread pool.
		new GifLoader().loadGif(getResources(), resId,2, new GifLoader.GifLoaderListener(){

			@Override
			public void onFirstFrame(GifResource gifRes)
			{
				// This runs on the main thread. The resource holds one frame at this point and
				// gains more as decoding goes on. A GIF set or cleared since this call wins.
				if(setCount == mSetCount) setGifResource(gifRes);
			}

			@Override
			public void onFinish(GifResource gifRes)
			{
			}
			
		});
	}
	public void setImageFile(String file){
		setGifResource(null);
		final int setCount = mSetCount;
		new GifLoader().loadGif(file,2, new GifLoader.GifLoaderListener(){

			@Override
			public void onFirstFrame(GifResource gifRes)
			{
				// Example: setImageFile captures 1, and a later setImageResource raises the count
				// to 2, so this callback sees 1 != 2 and is ignored.
				if(setCount == mSetCount) setGifResource(gifRes);
			}

			@Override
			public void onFinish(GifResource gifRes)
			{
			}
			
		});
	}
	public void setGifResource(GifResource gifRes){
		mSetCount++;
		mGifResource = gifRes;
		// A resource whose isAvailable() is false is treated like null: nothing is drawn and the
		// draw thread stops.
		if(gifRes == null || !gifRes.isAvailable()){
			mDrawBitmap = null;
			invalidate();
			stopDrawThread();
		}else{
			// Layout is requested only when the GIF size changes, since onMeasure depends on mResW
			// and mResH.
			if(mResW != gifRes.width || mResH != gifRes.height){
				mResW = gifRes.width;
				mResH = gifRes.height;
				requestLayout();
			}
			if(!mPause && mAttachedToWindow){
				startDrawThread();
			}
		}
	}
	
	public GifResource getGifResource(){
		return mGifResource;
	}
	
	/**   
     * When a view's window hierarchy is attached to the window 
     */
	@Override  
	protected void onAttachedToWindow(){
		mAttachedToWindow = true;
		// mIsRun stays false after clear(), so attaching again does not restart drawing.
		if(mIsRun && !mPause && mGifResource != null){
			startDrawThread();
		}
		super.onAttachedToWindow();
	}
	@Override 
	protected void onVisibilityChanged(View changedView, int visibility) {
		if(visibility != VISIBLE){
			stopDrawThread();
		}else{
			if(mIsRun && !mPause && mGifResource != null){
				startDrawThread();
			}
		}
		
		super.onVisibilityChanged(changedView, visibility);
	}
	/**   
     * When a view's window hierarchy is detached from the window 
     */
	@Override  
	protected void onDetachedFromWindow() {
		stopDrawThread();
		mAttachedToWindow = false;
		super.onDetachedFromWindow();  	
	}  
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (mDrawBitmap != null )
		{
			final int w = getWidth();  
			final int h = getHeight();  
			mDrawRc.set(0, 0, w, h);
			canvas.setDrawFilter(mDrawFilter);
			// A null source rect draws the whole bitmap, stretched to fill the view without
			// keeping its aspect ratio.
			canvas.drawBitmap(mDrawBitmap, null, mDrawRc, null);
		}
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//相比ImageView，去掉了dimension的判断，不支持cropping。
        ViewGroup.LayoutParams lp = getLayoutParams();
        // When both dimensions are wrap_content, the size is the GIF size passed through
        // Utils.getRealPixel2, then limited by the specs.
        if(lp.width == ViewGroup.LayoutParams.WRAP_CONTENT && lp.height == ViewGroup.LayoutParams.WRAP_CONTENT
        		&& mResW > 0 && mResH > 0){
        	int tw = Utils.getRealPixel2(mResW);
        	int th = Utils.getRealPixel2(mResH);
        	int w = Math.max(tw, getSuggestedMinimumWidth());
            int h = Math.max(th, getSuggestedMinimumHeight());
            setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
        }else if(lp.width == ViewGroup.LayoutParams.WRAP_CONTENT && mResW > 0 && mResH > 0){
        	int th = resolveSize(lp.height == ViewGroup.LayoutParams.MATCH_PARENT ? MeasureSpec.getSize(heightMeasureSpec) : lp.height, heightMeasureSpec);
        	// Width follows the GIF's aspect ratio; for example, a 100x50 GIF with height resolved
        	// to 300 gives width 100*300/50 = 600. The mResH > 0 check rules out division by zero.
        	int tw = mResW * th / mResH;
        	int w = Math.max(tw, getSuggestedMinimumWidth());
            int h = Math.max(th, getSuggestedMinimumHeight());
            setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
        }else if(lp.height == ViewGroup.LayoutParams.WRAP_CONTENT && mResW > 0 && mResH > 0){
        	int tw = resolveSize(lp.width == ViewGroup.LayoutParams.MATCH_PARENT ? MeasureSpec.getSize(widthMeasureSpec) : lp.width, widthMeasureSpec);
        	// Same as above with the roles swapped: a 100x50 GIF at width 400 gives height
        	// 50*400/100 = 200.
        	int th = mResH * tw / mResW;
        	int w = Math.max(tw, getSuggestedMinimumWidth());
            int h = Math.max(th, getSuggestedMinimumHeight());
            setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
        }else{
        	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
	}
	
	//=====public API===============//
	public void stop()
	{
		mPause = true;
		stopDrawThread();
	}
	
	public void play(){
		mPause = false;
		startDrawThread();
	}
	
	public void clear()
	{
		if(mGifResource != null){
			synchronized (mGifResource.frames)
			{
				// An empty list makes nextFrame return null, and clearing mIsRun ends any draw
				// loop.
				mGifResource.frames.clear();
			}
		}
		mIsRun = false;
	}
	
	private GifDecoderFrame nextFrame(){
		GifDecoderFrame frame = null;
		if(mGifResource != null){
			synchronized (mGifResource.frames)
			{
				if(mGifResource.frames.size() > 0){
					// The index advances before the read, so with 3 frames and index 2 it wraps to
					// 0; the modulo also keeps a stale index in range after the resource changes.
					mCurrentIndex = (mCurrentIndex + 1) % mGifResource.frames.size();
					frame = mGifResource.frames.get(mCurrentIndex);
				}
			}
		}
		return frame;
	}
	
	private void startDrawThread(){
		if(!mIsDrawThreadRunning){
			mIsDrawThreadRunning = true;
			// A fresh runnable is needed after stopDrawThread, which marks the old one stopped and
			// drops it.
			if(mDrawRunnable == null){
				mDrawRunnable = new DrawRunnable();
			}
			new Thread(mDrawRunnable).start();
		}
	}
	private void stopDrawThread(){
		if(mDrawRunnable != null){
			mDrawRunnable.stop();
			// Dropping the reference makes the next start create a new runnable, so an old thread
			// that is still sleeping exits on its own mStop.
			mDrawRunnable = null;
		}
		mIsDrawThreadRunning = false;
	}
	
	private class DrawRunnable implements Runnable{
		private boolean mStop = false;
		public void stop(){
			mStop = true;
		}
		@Override
		public void run()
		{
			while (mIsRun && !mStop){
				// While mPause is set, the loop sleeps 10 ms per pass instead of drawing.
				if(mPause){//doze
					try
					{
						Thread.sleep(10);
					}
					catch (InterruptedException e)
					{
						break;
					}
					continue;
				}
				GifDecoderFrame frame = nextFrame();
				// A null frame (empty list) or bytes that fail to decode skip straight to the next
				// pass without sleeping.
				if(frame == null){
					continue;
				}
				mDrawBitmap = frame.getImage();
				if(mDrawBitmap == null){
					continue;
				}
				// Each frame's delay is used directly as the sleep time in milliseconds.
				long sp = frame.delay;
				// postInvalidate is used because this code runs off the main thread.
				GifView.this.postInvalidate();
				try
				{
					Thread.sleep(sp);
				}
				catch (InterruptedException e)
				{
					break;
				}
			}
			// A stopped runnable leaves the flag to stopDrawThread, which cleared it; a newer thread
			// may have set it again since.
			if(!mStop) mIsDrawThreadRunning = false;
		}
	}
}
