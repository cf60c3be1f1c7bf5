/*
 * Shows one image of a list at a time in a full-size ImageView, moves between images on horizontal
 * flings, and can paint page dots over it. setSel is the one way an image gets shown: it records
 * the index, starts load on a new thread and fires the switch callback. The worker thread decodes
 * the image, downloading web addresses to a cache file first, and posts the bitmap back through
 * the main-thread Handler. mLoadSeq ties each posted result to the load that started it, so only
 * the newest request, if clear has not run since, updates the view.
 */
package com.velrivex.common.photopicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 看大图：一次显示一张，左右滑动切换。本地图片直接读；网址图片先下载到 setUrlImageCachePath 的目录再读。
 * 开始/结束加载回调 OnLoadListener，切换回调 OnSwitchListener。
 */
public class ImageViewer extends FrameLayout
{
	public interface OnLoadListener
	{
		public void onStart(ImageStore.ImageInfo img);

		public void onEnd(ImageStore.ImageInfo img, boolean success);

		/** 网址图片下载中：已下载/总字节数（在主线程） */
		public void onProgress(int downloadedSize, int totalSize);
	}

	public interface OnSwitchListener
	{
		public void onSwitch(ImageStore.ImageInfo img, int index);
	}

	private final ArrayList<ImageStore.ImageInfo> mImages = new ArrayList<ImageStore.ImageInfo>();
	private final ImageView mImageView;
	private final TextView mTips;
	/**
	 * Bound to the main looper so decode results, download progress and the tip timeout all run on
	 * the UI thread, even though decoding happens on a worker thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final GestureDetector mGesture;
	/**
	 * -1 means nothing is selected, as after setImages, clear or deleting the last image.
	 */
	private int mCurSel = -1;
	private Bitmap mCurBitmap;
	private String mCachePath;
	private boolean mShowNoMoreTips = true;
	private boolean mDrawCircle = false;
	/**
	 * Bumped by every load and by clear; a finished decode compares its captured value with this
	 * one and is dropped if they differ.
	 */
	private int mLoadSeq = 0;
	private OnLoadListener mLoadListener;
	private OnSwitchListener mSwitchListener;

	public ImageViewer(Context context)
	{
		super(context);
		setWillNotDraw(false);
		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mTips = new TextView(context);
		mTips.setTextColor(0xffffffff);
		mTips.setBackgroundColor(0x80000000);
		mTips.setPadding(20, 10, 20, 10);
		mTips.setVisibility(GONE);
		addView(mTips, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e)
			{
				// Claiming the down event is what lets the detector see the moves that follow and
				// report flings and taps.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				return performClick();
			}

			@Override
			public void onLongPress(MotionEvent e)
			{
				performLongClick();
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
			{
				// Only mostly horizontal flings switch images; a vertical fling returns false and
				// is not handled.
				if(e1 == null || Math.abs(e2.getX() - e1.getX()) < Math.abs(e2.getY() - e1.getY()))
				{
					return false;
				}
				// Swiping left, so the finger ends left of where it started, goes to the next
				// image; swiping right goes to the previous one.
				switchBy(e2.getX() < e1.getX() ? 1 : -1);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return mGesture.onTouchEvent(event);
	}

	/** 上一张/下一张；到头时提示没有更多 */
	private void switchBy(int step)
	{
		// Step is +1 or -1; an index past either end does not wrap but only shows the tip, which
		// is hidden again after 1.5 seconds.
		int sel = mCurSel + step;
		if(sel < 0 || sel >= mImages.size())
		{
			if(mShowNoMoreTips)
			{
				mTips.setText(sel < 0 ? "已经是第一张" : "已经是最后一张");
				mTips.setVisibility(VISIBLE);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run()
					{
						mTips.setVisibility(GONE);
					}
				}, 1500);
			}
			return;
		}
		setSel(sel);
	}

	public void setImages(String[] images)
	{
		ImageStore.ImageInfo[] infos = new ImageStore.ImageInfo[images == null ? 0 : images.length];
		for(int i = 0; i < infos.length; i++)
		{
			infos[i] = new ImageStore.ImageInfo();
			infos[i].image = images[i];
		}
		setImages(infos);
	}

	public void setImages(ImageStore.ImageInfo[] images)
	{
		mImages.clear();
		if(images != null)
		{
			for(ImageStore.ImageInfo img : images)
			{
				mImages.add(img);
			}
		}
		// The old bitmap stays on screen until setSel loads one from the new list.
		mCurSel = -1;
		invalidate();
	}

	public ArrayList<ImageStore.ImageInfo> getImages()
	{
		// Returns the live list itself; edits made through it neither reset mCurSel nor redraw the
		// dots.
		return mImages;
	}

	public int getImageCount()
	{
		return mImages.size();
	}

	public void setUrlImageCachePath(String path)
	{
		mCachePath = path;
	}

	public void showNoMoreTips(boolean show)
	{
		mShowNoMoreTips = show;
	}

	/** 在底部画表示第几张的圆点 */
	public void setIsDrawCircle(boolean draw)
	{
		mDrawCircle = draw;
		invalidate();
	}

	public void setLoadListener(OnLoadListener l)
	{
		mLoadListener = l;
	}

	public void setSwitchListener(OnSwitchListener l)
	{
		mSwitchListener = l;
	}

	public int getCurSel()
	{
		return mCurSel;
	}

	public ImageStore.ImageInfo getCurImage()
	{
		return mCurSel >= 0 && mCurSel < mImages.size() ? mImages.get(mCurSel) : null;
	}

	public Bitmap getCurBitmap()
	{
		return mCurBitmap;
	}

	public void setCurBitmap(Bitmap bmp)
	{
		mCurBitmap = bmp;
		mImageView.setImageBitmap(bmp);
	}

	/** 删除第 index 张，显示它后面的一张（删的是最后一张则显示前一张） */
	public void delImage(int index)
	{
		if(index < 0 || index >= mImages.size())
		{
			return;
		}
		mImages.remove(index);
		if(mImages.isEmpty())
		{
			mCurSel = -1;
			setCurBitmap(null);
			return;
		}
		// Keeps the same position so the following image moves in; when the last one was removed
		// it steps back, e.g. removing index 2 of three images leaves two and selects 1.
		int sel = Math.min(index, mImages.size() - 1);
		// Resetting first makes setSel treat the index as changed, so onSwitch fires even when the
		// position number stays the same.
		mCurSel = -1;
		setSel(sel);
	}

	public void clear()
	{
		// Invalidates any decode still running so its result cannot reappear after clearing.
		mLoadSeq++;
		mImages.clear();
		mCurSel = -1;
		mImageView.setImageBitmap(null);
		mCurBitmap = null;
	}

	public void setSel(int sel)
	{
		if(sel < 0 || sel >= mImages.size())
		{
			return;
		}
		// Selecting the current index again reloads the image but does not call onSwitch.
		boolean changed = sel != mCurSel;
		mCurSel = sel;
		final ImageStore.ImageInfo img = mImages.get(sel);
		load(img);
		invalidate();
		if(changed && mSwitchListener != null)
		{
			mSwitchListener.onSwitch(img, sel);
		}
	}

	private void load(final ImageStore.ImageInfo img)
	{
		// Example: loading image A takes seq 1, a swipe to B takes seq 2 before A finishes, and
		// A's result is then ignored because 1 no longer equals mLoadSeq.
		final int seq = ++mLoadSeq;
		if(mLoadListener != null)
		{
			mLoadListener.onStart(img);
		}
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				final Bitmap bmp = decode(img.image);
				mHandler.post(new Runnable() {
					@Override
					public void run()
					{
						if(seq != mLoadSeq)
						{
							return;
						}
						// On a failed decode the bitmap already shown stays in place; only onEnd
						// reports the failure.
						if(bmp != null)
						{
							setCurBitmap(bmp);
						}
						if(mLoadListener != null)
						{
							mLoadListener.onEnd(img, bmp != null);
						}
					}
				});
			}
		}).start();
	}

	private Bitmap decode(String path)
	{
		if(path == null)
		{
			return null;
		}
		try
		{
			if(path.startsWith("http://") || path.startsWith("https://"))
			{
				File dir = new File(mCachePath != null ? mCachePath : getContext().getCacheDir().getPath());
				dir.mkdirs();
				// The cache name depends only on the address's hash, so an existing file is reused
				// without any network request.
				File file = new File(dir, Integer.toHexString(path.hashCode()) + ".img");
				if(!file.exists())
				{
					HttpURLConnection conn = (HttpURLConnection)new URL(path).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					// Any status other than 200 counts as failure, including other 2xx codes.
					if(conn.getResponseCode() != 200)
					{
						return null;
					}
					// Data goes to a temporary file that is renamed only after the whole body is
					// read, so an interrupted download never leaves a file under the final name
					// and is fetched again next time.
					File part = new File(dir, file.getName() + ".tmp");
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(part);
					byte[] buf = new byte[8192];
					int n;
					// This is -1 when the server sends no length; progress then reports the bytes
					// received so far as the total too.
					final int total = conn.getContentLength();
					int done = 0;
					while((n = in.read(buf)) > 0)
					{
						out.write(buf, 0, n);
						done += n;
						final int got = done;
						mHandler.post(new Runnable() {
							@Override
							public void run()
							{
								if(mLoadListener != null)
								{
									mLoadListener.onProgress(got, total > 0 ? total : got);
								}
							}
						});
					}
					out.close();
					in.close();
					part.renameTo(file);
				}
				path = file.getPath();
			}
			// Local paths come straight here; web images arrive as the cached file's path.
			return BitmapFactory.decodeFile(path);
		}
		catch(Exception e)
		{
			// Network, file and decode errors all end as a null bitmap, which load reports as
			// onEnd(img, false).
			return null;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		// Drawing after the children puts the dots over the image.
		super.dispatchDraw(canvas);
		if(!mDrawCircle || mImages.size() < 2)
		{
			return;
		}
		float r = 6, gap = 24;
		// Centres the row of dots: with width 1080 and 5 images the first dot is at (1080 -
		// 24*4)/2 = 492 and the last at 588, 40 px above the bottom.
		float x = (getWidth() - gap * (mImages.size() - 1)) / 2;
		float y = getHeight() - 40;
		for(int i = 0; i < mImages.size(); i++)
		{
			mDotPaint.setColor(i == mCurSel ? 0xffffffff : 0x80ffffff);
			canvas.drawCircle(x + i * gap, y, r, mDotPaint);
		}
	}
}
