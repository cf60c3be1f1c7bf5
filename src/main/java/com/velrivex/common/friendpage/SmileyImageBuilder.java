/*
 * Decodes drawable resources into bitmaps and caches them in a SmileyLruCache keyed by resource
 * id. getBitmap checks the cache first, then decodes through getMaxLengthOfSource and stores any
 * non-null result. Later calls for the same id skip decoding until clearCache runs.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public class SmileyImageBuilder {
	private Context mContext;
	private SmileyLruCache mCache = null;
	public SmileyImageBuilder(Context context) {
		super();
		this.mContext = context;
		mCache = new SmileyLruCache();
	}

	public Bitmap getBitmap(int miniature, int length) {
		Bitmap miniatureBitmap = null;
		// Resource id 0 means no image, so it is never decoded or cached.
		if (miniature == 0)
			return null;
		if ((miniatureBitmap = mCache.getBitmapFromMemoryCache(miniature)) != null) {
			return miniatureBitmap;
		}
		miniatureBitmap = getMaxLengthOfSource(miniature, length);
		if (miniatureBitmap != null) {
			mCache.addBitmapToMemoryCache(miniature, miniatureBitmap);
			return miniatureBitmap;
		}
		return null;
	}

	public Bitmap getBitmap(int miniature) {
		return getBitmap(miniature, 140);
	}

	public void clearCache() {
		if(mCache != null){
			mCache.clearCache();
		}
	}

	/**
	 * Scales to exactly w by h with separate factors, so the aspect ratio is not kept: resizing
	 * 100x50 to 50x50 uses 0.5 across and 1.0 down.
	 */
	public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
		Bitmap BitmapOrg = bitmap;
		int width = BitmapOrg.getWidth();
		int height = BitmapOrg.getHeight();
		int newWidth = w;
		int newHeight = h;

		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width,
				height, matrix, true);
		return resizedBitmap;
	}

	/**
	 * A bounds-only pass reads the size without allocating pixels. If the longer side exceeds
	 * length, the real decode uses inSampleSize 2, so a 200x120 image with length 140 returns at
	 * about 100x60 in RGB_565. Decode exceptions are printed and give null.
	 */
	public Bitmap getMaxLengthOfSource(int miniature, int length) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(mContext.getResources(), miniature, opt);
		opt.inDither = false;
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		int outMaxLength = opt.outWidth > opt.outHeight ? opt.outWidth
				: opt.outHeight;
		opt.inJustDecodeBounds = false;
		if (outMaxLength > length) {
			opt.inSampleSize = 2;
		}
		Bitmap bitmap = null;
		try{
			bitmap = BitmapFactory.decodeResource(mContext.getResources(),
					miniature, opt);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
