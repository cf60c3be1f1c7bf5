/*
 * Pairs a vector length helper with bitmap producers that size their output through scaled. They
 * resize an existing bitmap, decode and resize an app resource, rasterize a system drawable, and
 * mask a bitmap to rounded corners. decodeScaledResource builds on scaleBitmap and recycles the
 * decoded temporary only when a different bitmap came back.
 */
package cn.garmevio.tianutils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 距离计算与列表格子用的位图缩放。scale 为附加缩放系数，目标尺寸为 w*scale x h*scale；
 * scale 不大于0时按1处理。
 */
public class MathUtil
{
	public static float distance(float dx, float dy)
	{
		return (float)Math.sqrt(dx * dx + dy * dy);
	}

	protected static int scaled(int size, float scale)
	{
		// Rounds size times scale, with a minimum of 1: 48 at scale 1.5 becomes 72, and 0 becomes
		// 1.
		int s = Math.round(size * (scale > 0 ? scale : 1.0f));
		return s < 1 ? 1 : s;
	}

	/**
	 * 把 src 拉伸到目标尺寸。尺寸已相同时直接返回 src，否则返回新图，src 不回收。
	 */
	public static Bitmap scaleBitmap(Bitmap src, int w, int h, float scale)
	{
		if(src == null)
		{
			return null;
		}
		int dw = scaled(w, scale);
		int dh = scaled(h, scale);
		// Because src itself can be returned, a caller must compare the result with src before
		// recycling either one.
		if(src.getWidth() == dw && src.getHeight() == dh)
		{
			return src;
		}
		Bitmap out = Bitmap.createBitmap(dw, dh, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		// The draw filter turns on anti-aliasing and bitmap filtering for every draw on this
		// canvas.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.drawBitmap(src, null, new RectF(0, 0, dw, dh), new Paint(Paint.FILTER_BITMAP_FLAG));
		return out;
	}

	/**
	 * 解码应用资源图片并缩放到目标尺寸；资源不是位图时返回 null。
	 */
	public static Bitmap decodeScaledResource(Context context, int resId, int w, int h, float scale)
	{
		Bitmap temp = BitmapFactory.decodeResource(context.getResources(), resId);
		Bitmap out = scaleBitmap(temp, w, h, scale);
		// temp is kept when scaleBitmap returned it unchanged, since it is then the result.
		if(temp != null && out != temp)
		{
			temp.recycle();
		}
		return out;
	}

	/**
	 * 把系统资源（android.R.drawable）中的图画到目标尺寸的位图上。
	 * 没有 Context，所以只能取系统资源；应用资源用 decodeScaledResource。
	 */
	public static Bitmap createScaledBitmap(int drawableId, int w, int h, float scale)
	{
		Drawable d;
		try
		{
			// The drawable is resolved with no theme. A missing id is caught and yields null
			// instead of an exception.
			d = Resources.getSystem().getDrawable(drawableId, null);
		}
		catch(Resources.NotFoundException e)
		{
			return null;
		}
		int dw = scaled(w, scale);
		int dh = scaled(h, scale);
		Bitmap out = Bitmap.createBitmap(dw, dh, Bitmap.Config.ARGB_8888);
		// The drawable is stretched to the full target bounds regardless of its own size.
		d.setBounds(0, 0, dw, dh);
		d.draw(new Canvas(out));
		return out;
	}

	/**
	 * 圆角剪裁，返回新图。
	 */
	public static Bitmap roundCorner(Bitmap source, float cornerRadius)
	{
		if(source == null)
		{
			return null;
		}
		int w = source.getWidth();
		int h = source.getHeight();
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		// The rounded rectangle acts as a mask: SRC_IN then keeps source pixels only where the
		// mask is opaque, so the corners stay transparent. source itself is not changed or
		// recycled.
		canvas.drawRoundRect(new RectF(0, 0, w, h), cornerRadius, cornerRadius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, 0, 0, paint);
		return out;
	}
}
