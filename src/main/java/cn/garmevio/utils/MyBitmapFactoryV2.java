/*
 * Both methods are thin forwards to imagecore Utils.DecodeFinalImage. They differ in which
 * overload they call and in whether a degree and ratio are supplied.
 */
package cn.garmevio.utils;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garmevio.imagecore.Utils;

/**
 * 防止内存溢出的图片解码，交给 cn.garmevio.imagecore.Utils。
 */
public class MyBitmapFactoryV2
{
	/**
	 * 按给定角度和宽高比解码，限制在 width x height 以内（不大于0的一边不限制）。
	 */
	public static Bitmap MyDecodeImage(Context context, Object res, int degree, float ratio, int width, int height)
	{
		return Utils.DecodeFinalImage(context, res, degree, ratio, width, height);
	}

	/**
	 * 解码到 maxWidth x maxHeight 以内，文件按 EXIF 方向转正。
	 */
	public static Bitmap decodeLargeBitmap(Context context, Object res, int maxWidth, int maxHeight)
	{
		return Utils.DecodeFinalImage(context, res, maxWidth, maxHeight);
	}
}
