package com.velrivex.utils.dn;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.velrivex.utils.dn.DnReq.OnDnListener;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * download image
 */
public class DnImg extends DnFile {

	/**
	 * Callbacks are posted to the main thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * A single-thread pool for cache-first requests, separate from DnFile's pools.
	 */
	private ExecutorService mThreadPool = null; 
	
	/**
	 * Uses DnFile(), which throws if no default cache path is set.
	 */
	public DnImg() {
	}
	
	/**
	 * constructed for use a new setting
	 * @param cachePath cache directory
	 * @param cacheSize cache size
	 * @param threadNum thread pool num
	 */
	public DnImg(String cachePath, long cacheSize, int threadNum) {
		super(cachePath, cacheSize, threadNum);
	}
	
	/**
	 * download a image
	 * @param url
	 * @param bmpSize set the bitmap max width and height (decode bitmap options inSampleSize not accurate)
	 * @param config bitmap config, if is null will return ARGB_8888 for png or will return RGB_565
	 * @param l
	 */
	public void dnImg(String url, int bmpSize, Bitmap.Config config, OnDnImgListener l) {
		if (url == null || bmpSize <= 0) {
			// Invalid input is reported synchronously on the calling thread, not through mHandler.
			l.onFinish(url, null, null);
		} else {
			dnFile(url, new DnFileListener(l, bmpSize, config));
		}
	}
	
	/**
	 * download a image
	 * @param url
	 * @param bmpSize set the bitmap max width and height (decode bitmap options inSampleSize not accurate)
	 * @param l
	 */
	public void dnImg(String url, int bmpSize, OnDnImgListener l) {
		dnImg(url, bmpSize, null, l);
	}

	/**
	 * download a image with cache callbak
	 * @param url
	 * @param bmpSize set the bitmap max width and height (decode bitmap options inSampleSize not accurate)
	 * @param l
	 */
	public void dnImg(String url, int bmpSize, OnDnImgCacheListener l) {
		// l's static type selects the cache-listener overload.
		dnImg(url, bmpSize, null, l);
	}
	
	/**
	 * download a image with cache callbak
	 * @param url
	 * @param bmpSize set the bitmap max width and height (decode bitmap options inSampleSize not accurate)
	 * @param config bitmap config, if is null will return ARGB_8888 for png or will return RGB_565
	 * @param l
	 */
	public void dnImg(final String url, final int bmpSize, final Bitmap.Config config, final OnDnImgCacheListener l) {
		if (url == null || bmpSize <= 0) {
			l.onFinish(url, null, null);
		} else {
			if (mThreadPool == null) {
				mThreadPool = Executors.newFixedThreadPool(1);
			}
			// The runnable first delivers any cached copy through onCache, then downloads again
			// with cache disabled.
			mThreadPool.submit(new DnCacheRunnable(url, bmpSize, config, l));
		}
	}
	
	/**
	 * download a image
	 * @param url
	 * @param bmpSize set the bitmap max width and height (decode bitmap options inSampleSize not accurate)
	 * @param config bitmap config, if is null will return ARGB_8888 for png or will return RGB_565
	 */
	public Bitmap dnImg(final String url, final int bmpSize, final Bitmap.Config config) {
		Bitmap bmp = null;
		if (url != null && bmpSize > 0) {
			String file = getCacheFile(url);
			if (isCached(url)) { // if has cached decode the cached file
				bmp = decodeAndScale(file, bmpSize, config);
			} else {
				DnReq req = new DnReq(url, file);
				if (req.dnFile()) {
					bmp = decodeAndScale(file, bmpSize, config);
				}
			}
		}
		return bmp;
	}
	
	@Override
	public void stopAll() {
		super.stopAll();
		if (mThreadPool != null) {
			mThreadPool.shutdown();
			mThreadPool.shutdownNow();
			mThreadPool = null;
		}
	}
	
	private class DnCacheRunnable implements Runnable {
		private String url;
		private int bmpSize;
		private OnDnImgCacheListener l;
		private Bitmap.Config bmpConfig = null;
		
		public DnCacheRunnable(String url, int bmpSize, Bitmap.Config config, OnDnImgCacheListener l) {
			this.bmpConfig = config;
			this.url = url;
			this.bmpSize = bmpSize;
			this.l = l;
		}
		
		@Override
		public void run() {
			if (url != null && bmpSize > 0 && l != null) {
				final String file = getCacheFile(url);
				if (file != null && new File(file).exists()) {
					try {
						Bitmap bmp = decodeAndScale(file, bmpSize, bmpConfig);
						if (bmp != null) {
							final Bitmap fbmp = bmp;
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if (l != null) {
										l.onCache(url, file, fbmp);
									}
								}
							});
						}
					} catch (Exception e) {
						if (e != null) {
							e.printStackTrace();
						}
					}
				}
			}
		
			// Thread.interrupted() clears the flag. After stopAll interrupts this task, the
			// download is skipped.
			if (!Thread.interrupted()) {
				dnFile(url, new DnFileListener(l, bmpSize, bmpConfig), false);
			}
		}
	}
	
	private class DnFileListener implements OnDnListener {
		private OnDnImgListener l = null;
		private int bmpSize = 1024;
		private Bitmap.Config bmpConfig = null;
		
		public DnFileListener(OnDnImgListener l, int size, Bitmap.Config bmpConfig) {
			// Sizes below 10 are raised to 10.
			if (size < 10) {
				size = 10;
			}
			this.l = l;
			this.bmpSize = size;
			this.bmpConfig = bmpConfig;
		}
		
		@Override
		public void onProgress(final String url, final int downloadedSize, final int totalSize) {
			if (l != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (l != null) {
							l.onProgress(url, downloadedSize, totalSize);
						}
					}
				});
			}
		}
		
		@Override
		public void onFinish(final String url, final String file) {
			if (file != null) {
				try {
					Bitmap bmp = decodeAndScale(file, bmpSize, bmpConfig);
					if (bmp != null) {
						final Bitmap fbmp = bmp;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (l != null) {
									l.onFinish(url, file, fbmp);
								}
							}
						});
						// Returning here prevents the failure callback below from also firing.
						return;
					}
				} catch (Exception e) {
					if (e != null) {
						e.printStackTrace();
					}
				}
			}
			// A failed decode still reports the file path, with a null bitmap.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (l != null) {
						l.onFinish(url, file, null);
					}
				}
			});
		}
	}
	
	/**
	 * decode bitmap from a file and scale it
	 * @param file
	 * @param size
	 * @return decoded bitmap, can be null
	 */
	private Bitmap decodeAndScale(String file, int size, Bitmap.Config config) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true; // only read the image size
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888; // support alpha
		BitmapFactory.decodeFile(file, opts);
		
		int bigOne = 0;
		if (opts.outWidth > opts.outHeight) {
			bigOne = opts.outWidth;
		} else {
			bigOne = opts.outHeight;
		}
		// Example: a 3000x2000 image with size 1024 gives inSampleSize 2; scaleBitmap then fits
		// the longer side exactly.
		if (bigOne > size) {
			opts.inSampleSize = (bigOne / size);
		}
		opts.inJustDecodeBounds = false;
		
		// retry with a bigger sample size on OutOfMemoryError
		Bitmap bmp = null;
		// Each OutOfMemoryError raises inSampleSize by one; there is no retry limit.
		while (true) {
			boolean ok = true;
			try {
				bmp = BitmapFactory.decodeFile(file, opts);
			} catch (OutOfMemoryError e) {
				opts.inSampleSize++;
				ok = false;
			}
			if (ok) {
				break;
			}
		}
		
		if (bmp != null) {
			if (config == null) {
				// outMimeType comes from the bounds pass.
				if (opts.outMimeType != null && opts.outMimeType.equals("image/png")) {
					config = Bitmap.Config.ARGB_8888;
				} else {
					config = Bitmap.Config.RGB_565;
				}
			}
			bmp = scaleBitmap(bmp, size, config, true);
		}
		return bmp;
	}
	
	/**
	 * scale bitmap
	 * @param bmp
	 * @param size  max width or height
	 * @param keepQuality  if true, a bitmap smaller than size in both width and height will not scale
	 * @return
	 */
	private Bitmap scaleBitmap(Bitmap bmp, int size, Bitmap.Config config, boolean keepQuality) {
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		
		// With keepQuality, a bitmap smaller than size on both sides is returned unchanged. An
		// equal side is still redrawn.
		if (!keepQuality || w >= size || h >= size) {
			int dw, dh; // dest width, dest height
			// Fits the longer side to size and keeps the aspect ratio. Example: 2000x1000 at size
			// 500 gives r1=2, so 500x250.
			float r1 = ((float)w / h);
			if (r1 < 1.0f) {
				dh = size;
				dw = (int) (size * r1);
			} else {
				dw = size;
				dh = (int) (size / r1);
			}
			
			bmp = scaleBitmap(bmp, dw, dh, config);
		}
		return bmp;
	}
	
	/**
	 * scale bitmap to exp width, height
	 * @param bitmap
	 * @param w
	 * @param h
	 * @return
	 */
	private Bitmap scaleBitmap(Bitmap bitmap, int w, int h, Bitmap.Config config) {
		if (w < 1) {
			w = 1;
		}
		if (h < 1) {
			h = 1;
		}
		
		Bitmap bmp = null;
		int count = 0;
		while (true) {
			boolean ok = true;
			try {
				bmp = Bitmap.createBitmap(w, h, config);
			} catch (OutOfMemoryError e) {
				// Halves both sides on each OutOfMemoryError, giving up after 3 failures.
				count++;
				ok = false;
				w /= 2;
				h /= 2;
				e.printStackTrace();
			}
			if (ok || count >= 3) {
				break;
			}
		}
		
		if (bmp != null) {
			Canvas cav = new Canvas(bmp);
			cav.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
			// The source is drawn filtered into the whole new bitmap. The source bitmap is left as
			// is.
			cav.drawBitmap(bitmap, null, new Rect(0, 0, w, h), null);
			return bmp;
		}
		// If no bitmap could be allocated, the unscaled input is returned.
		return bitmap;
	}
	
	public interface OnDnImgListener {
		/**
		 * on downloading listener
		 * @param url
		 * @param downloadedSize
		 * @param totalSize if this value is -1 should use indeterminate progress bar.
		 */
		public void onProgress(String url, int downloadedSize, int totalSize);
		
		/**
		 * download finished listener
		 * @param url
		 * @param file file path, if file is null, bmp will always be null
		 * @param bmp
		 */
		public void onFinish(String url, String file, Bitmap bmp);
	}
	
	public interface OnDnImgCacheListener extends OnDnImgListener {
		public void onCache(String url, String file, Bitmap bmp);
	}
}
