/*
 * Forwards decodeImage unchanged to MyBitmapFactoryV2.MyDecodeImage, with the same arguments and
 * result.
 */
package cn.garmevio.utils;

import android.content.Context;
import android.graphics.Bitmap;

public class ImageUtils
{
	/**
	 * 与 MyBitmapFactoryV2.MyDecodeImage 相同：按角度、宽高比解码并限制尺寸。
	 */
	public static Bitmap decodeImage(Context context, Object res, int degree, float ratio, int width, int height)
	{
		return MyBitmapFactoryV2.MyDecodeImage(context, res, degree, ratio, width, height);
	}
}
