/*
 * A Glide transformation that copies the incoming bitmap into a same-sized ARGB_8888 bitmap, taken
 * from Glide's pool when one is free. The copy is drawn through a shader as an anti-aliased
 * rounded rectangle, and getId keys Glide's cache by the radius.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide 圆角变换：按给定的圆角半径（像素）裁出圆角图片
 */
public class GlideRoundTransform extends BitmapTransformation {
	private float radius;

	public GlideRoundTransform(Context context, int radius) {
		super(context);
		this.radius = radius;
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		if (toTransform == null) {
			return null;
		}
		int w = toTransform.getWidth();
		int h = toTransform.getHeight();
		// The output keeps the source size; outWidth and outHeight are not used.
		Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
		if (result == null) {
			result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The rectangle matches the bitmap exactly, so CLAMP never comes into play and the shader
		// maps source pixels one to one.
		paint.setShader(new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
		canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
		return result;
	}

	@Override
	public String getId() {
		// The radius is rounded into the id: radius 12 gives a key ending in 12, so a radius-12
		// result is never reused for radius 20.
		return getClass().getName() + Math.round(radius);
	}
}
