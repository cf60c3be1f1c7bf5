/*
 * Turns an image source into a usable Bitmap. Both loadBitmap overloads hand decoding to imagecore
 * Utils: the Context one can convert the pixel config afterwards, and the Activity one passes in
 * rotation and mirror values from ViewUtils.GetRotationInfo. TransformBitmap does rotation,
 * mirroring, aspect cropping and downscaling on an already decoded bitmap in a single matrix draw.
 */
package cn.garmevio.tianutils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import cn.garmevio.imagecore.Utils;

/**
 * 图片加载：解码交给 cn.garmevio.imagecore.Utils，这里负责旋转、镜像、按比例裁剪和限制尺寸。
 */
public class BitmapLoader
{
	/**
	 * 单张位图最多占用的内存比例（相对 Runtime.maxMemory）。
	 */
	public static float MAX_MEMORY_SCALE = 0.25f;

	/**
	 * @param source 文件路径(String)、资源id(Integer)或图片数据(byte[])
	 * @param degree 顺时针旋转角度
	 * @param ratio 宽高比，不大于0时保持原比例
	 * @param width 最大宽，不大于0时不限制（解码上限 Utils.MAX_SIZE）
	 * @param height 最大高
	 */
	public static Bitmap loadBitmap(Context context, Object source, int degree, float ratio, int width, int height, Bitmap.Config config)
	{
		Bitmap bmp = Utils.DecodeFinalImage(context, source, degree, ratio, 0, width, height);
		// When the decoded config differs, the bitmap is copied into the requested config and the
		// decoded one is recycled, so only one of them survives.
		if(bmp != null && config != null && bmp.getConfig() != config)
		{
			Bitmap copy = bmp.copy(config, true);
			bmp.recycle();
			bmp = copy;
		}
		return bmp;
	}

	/**
	 * 按屏幕大小加载显示图，文件按 EXIF 方向转正。
	 */
	public static Bitmap loadBitmap(Activity activity, Object source)
	{
		// Sources that are not file paths keep {0, 0}: no rotation and no mirror.
		int[] info = {0, 0};
		if(source instanceof String)
		{
			info = ViewUtils.GetRotationInfo((String)source);
		}
		return Utils.DecodeShowImage(activity, source, info[0], -1, info[1]);
	}

	/**
	 * 先旋转 degree、再左右镜像（mirror 非0），按 ratio 居中裁剪，最后等比缩小到 width x height 以内
	 * （不大于0的一边不限制）。总是返回新图，src 由调用者回收。
	 */
	public static Bitmap TransformBitmap(Bitmap src, int degree, int mirror, float ratio, int width, int height, Bitmap.Config config)
	{
		if(src == null)
		{
			return null;
		}
		int sw = src.getWidth();
		int sh = src.getHeight();
		// An odd number of quarter turns swaps width and height; a 400x300 source at 90 degrees is
		// laid out as 300x400.
		boolean swap = (degree / 90) % 2 != 0;
		float rw = swap ? sh : sw;
		float rh = swap ? sw : sh;
		float cw = rw;
		float ch = rh;
		// This is a centered crop to the ratio. With 300x400 and ratio 1, 0.75 is not above 1, so
		// the height is cut to 300, giving 300x300.
		if(ratio > 0)
		{
			if(rw / rh > ratio)
			{
				cw = rh * ratio;
			}
			else
			{
				ch = rw / ratio;
			}
		}
		// s only ever shrinks. A width limit of 150 on that 300x300 crop gives s 0.5 and a 150x150
		// result, and the height check then tests the already reduced size.
		float s = 1.0f;
		if(width > 0 && cw * s > width)
		{
			s = width / cw;
		}
		if(height > 0 && ch * s > height)
		{
			s = height / ch;
		}
		int ow = Math.max(1, Math.round(cw * s));
		int oh = Math.max(1, Math.round(ch * s));

		// The matrix moves the source center to the origin, rotates and mirrors about it, scales,
		// then moves it to the output center. Whatever falls outside ow x oh is what the crop
		// removes.
		Matrix m = new Matrix();
		m.postTranslate(-sw / 2.0f, -sh / 2.0f);
		m.postRotate(degree);
		if(mirror != 0)
		{
			m.postScale(-1, 1);
		}
		m.postScale(s, s);
		m.postTranslate(ow / 2.0f, oh / 2.0f);

		Bitmap out = Bitmap.createBitmap(ow, oh, config != null ? config : Bitmap.Config.ARGB_8888);
		new Canvas(out).drawBitmap(src, m, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		return out;
	}
}
