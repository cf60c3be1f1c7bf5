/*
 * Draws a source bitmap into a new w x h bitmap, choosing the destination rectangle according to
 * the scale mode.
 */
package cn.garmevio.tianutils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class ImageUtils
{
	/** 拉伸填满 */
	public static final int SCALE_STRETCH = 0;
	/** 等比缩放放入，空白处填背景色 */
	public static final int SCALE_FIT = 1;
	/** 等比缩放填满，居中裁掉多出部分 */
	public static final int SCALE_FILL = 2;

	/**
	 * 缩放到 w x h 的新图，src 不回收。
	 * @param mode SCALE_STRETCH / SCALE_FIT / SCALE_FILL
	 * @param bgColor 底色（SCALE_FIT 留白处可见），0 为透明
	 */
	public static Bitmap scaleBitmap(Bitmap src, int w, int h, int mode, int bgColor, Bitmap.Config config)
	{
		if(src == null || w < 1 || h < 1)
		{
			return null;
		}
		float sw = src.getWidth();
		float sh = src.getHeight();
		RectF dst = new RectF(0, 0, w, h);
		if(mode == SCALE_FIT || mode == SCALE_FILL)
		{
			// FIT takes the smaller factor and FILL the larger. A 200x100 source into 100x100
			// gives 100x50 at y 25 for FIT, and 200x100 at x -50 for FILL, whose overflow the
			// canvas clips. Any other mode fills the whole area like STRETCH.
			float s = mode == SCALE_FIT ? Math.min(w / sw, h / sh) : Math.max(w / sw, h / sh);
			float dw = sw * s;
			float dh = sh * s;
			dst.set((w - dw) / 2, (h - dh) / 2, (w + dw) / 2, (h + dh) / 2);
		}
		Bitmap out = Bitmap.createBitmap(w, h, config != null ? config : Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		// With bgColor 0 nothing is drawn first, so uncovered areas keep the new bitmap's initial
		// pixels.
		if(bgColor != 0)
		{
			canvas.drawColor(bgColor);
		}
		canvas.drawBitmap(src, null, dst, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		return out;
	}
}
