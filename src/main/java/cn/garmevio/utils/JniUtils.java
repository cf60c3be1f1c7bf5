/*
 * Blurs bitmaps through the native "utilitys" library and declares further native string and file
 * helpers. glassBlur picks its path from the bitmap size: small bitmaps go straight to fakeGlass,
 * while larger ones are scaled through a temporary bitmap with resizeBitmap. glassBlur always
 * returns the bitmap it was given, not the value returned by fakeGlass.
 */
package cn.garmevio.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

public class JniUtils
{
	
	static
	{
		System.loadLibrary("utilitys");
	}
	
	public static native Bitmap fakeGlass(Bitmap bmp, int radius);
	
	public static Bitmap glassBlur(Bitmap bmp)
	{
		if (bmp != null)
		{
			// The radius is the width divided by 4.5: width 480 gives radius 106, while width 13
			// gives 2 and is skipped. Any width below 14 leaves the bitmap untouched.
			if (bmp.getWidth() <= 480 && bmp.getHeight() <= 640)
			{
				int radius = (int)((float)bmp.getWidth() / 4.5f);
				if (radius >= 3)
				{
					fakeGlass(bmp, radius);
				}
			}
			else
			{
				//大图先缩到480宽处理，再缩放回原图
				int h = 480;
				// The large path is taken if either side exceeds its limit, so a 300x1000 bitmap
				// is scaled up to 480 wide. For 1080x1920 the scale is 0.444 and h becomes 853.
				float scale = (float)h / bmp.getWidth();
				h = (int)((float)bmp.getHeight() * scale);
				Bitmap bmp2 = Bitmap.createBitmap(480, h, Bitmap.Config.ARGB_8888);
				resizeBitmap(bmp2, bmp);
				fakeGlass(bmp2, 80);
				// Draws the blurred copy back over the original at full size; the temporary bitmap
				// is recycled only after this.
				resizeBitmap(bmp, bmp2);
				bmp2.recycle();
			}
		}
		return bmp;
	}
	
	/**
	 * Stretches src over all of dst, drawing on top of dst's pixels. A null src does nothing, but
	 * a null dst throws.
	 */
	public static void resizeBitmap(Bitmap dst, Bitmap src)
	{
		if (src != null)
		{
			int dstW = dst.getWidth();
			int dstH = dst.getHeight();
			Canvas canvas = new Canvas(dst);
			// Clears no paint flags and sets anti-aliasing and bitmap filtering, so scaling is
			// smoothed.
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, (Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG)));
			Matrix m = new Matrix();
			// A 1080x1920 src drawn into 480x853 scales by about 0.444 on both axes.
			m.postScale((float)dstW / + (float)src.getWidth(), (float)dstH / (float)src.getHeight());
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			canvas.drawBitmap(src, m, paint);
		}
	}
	
	public static native boolean isFileExist(String path);
	
	public static native boolean imgFilter(String path);
	
	public static native String getMsgKey(String encodeSting);
	
	/**
	 * 内容编码，加密
	 * @param msg 待编码内容
	 */
	public static native String encryptStr(String msg);
	
	/**
	 * 将 {@link JniUtils#encryptStr(String)}之后的字符还原成原字符
	 * @param msgKey 编码后内容
	 */
	public static native String decryptStr(String msgKey);
}
