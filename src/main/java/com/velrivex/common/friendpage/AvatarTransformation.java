/*
 * A Glide BitmapTransformation that returns BitmapUtil.toRoundBitmap of the loaded image, cropping
 * it to its centered square and ignoring the requested output size and the bitmap pool. getId
 * gives Glide a fixed cache key for this transform.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide 加载头像时裁成圆形（BitmapUtil.toRoundBitmap）。
 */
public class AvatarTransformation extends BitmapTransformation {

	public AvatarTransformation(Context context) {
		super(context);
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		return BitmapUtil.toRoundBitmap(toTransform);
	}

	@Override
	public String getId() {
		// A constant, so all instances count as the same transformation for caching.
		return "AvatarTransformation";
	}
}
