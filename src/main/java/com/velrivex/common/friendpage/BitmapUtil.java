/*
 * Static image helpers with no shared state: circular cropping, blurred tinted copies,
 * width-bounded decoding, saving to a cache directory, and mapping level or background numbers to
 * drawables. Each method stands alone, except that the two-color getBlurBmpWithColor builds on the
 * one-color form.
 */
package com.velrivex.common.friendpage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

import java.io.File;
import java.io.FileOutputStream;

import cn.garmevio.utils.JniUtils;

/**
 * 图片工具：圆形头像、模糊背景、按宽度解码、等级图标
 */
public class BitmapUtil {

	private static final int[] CC_LEVEL = {R.drawable.cclevel_lv1, R.drawable.cclevel_lv2,
			R.drawable.cclevel_lv3, R.drawable.cclevel_lv4, R.drawable.cclevel_lv5};
	private static final int[] CC_LEVEL_CARD = {R.drawable.cclevel_card_lv1, R.drawable.cclevel_card_lv2,
			R.drawable.cclevel_card_lv3, R.drawable.cclevel_card_lv4, R.drawable.cclevel_card_lv5};
	private static final int[] BARRAGE_BG = {R.drawable.opus_barrage_bg_1, R.drawable.opus_barrage_bg_2,
			R.drawable.opus_barrage_bg_3, R.drawable.opus_barrage_bg_4, R.drawable.opus_barrage_bg_5, R.drawable.opus_barrage_bg_6};

	/**
	 * 裁成圆形（取中间的正方形）
	 */
	public static Bitmap toRoundBitmap(Bitmap bmp) {
		if (bmp == null) {
			return null;
		}
		int size = Math.min(bmp.getWidth(), bmp.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		// The oval is drawn first so that SRC_IN keeps only the bitmap pixels inside it, leaving
		// the corners transparent.
		canvas.drawOval(new RectF(0, 0, size, size), paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Centers the square: a 300x200 image gives size 200, left 50 and top 0.
		int left = (bmp.getWidth() - size) / 2;
		int top = (bmp.getHeight() - size) / 2;
		canvas.drawBitmap(bmp, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return out;
	}

	/**
	 * 模糊后盖一层颜色，原图不变
	 */
	public static Bitmap getBlurBmpWithColor(Bitmap bmp, int radius, int color) {
		if (bmp == null) {
			return null;
		}
		// Working on a mutable ARGB_8888 copy leaves bmp unchanged; if copy returns null, null is
		// passed on.
		Bitmap out = bmp.copy(Bitmap.Config.ARGB_8888, true);
		if (out == null) {
			return null;
		}
		JniUtils.fakeGlass(out, radius);
		// drawColor blends over the pixels, so a translucent color tints the image and an opaque
		// one covers it.
		new Canvas(out).drawColor(color);
		return out;
	}

	/**
	 * 模糊后依次盖上两层颜色
	 */
	public static Bitmap getBlurBmpWithColor(Bitmap bmp, int radius, int color, int color2) {
		Bitmap out = getBlurBmpWithColor(bmp, radius, color);
		if (out != null) {
			new Canvas(out).drawColor(color2);
		}
		return out;
	}

	/**
	 * 解码图片并等比缩放到指定宽度
	 */
	public static Bitmap decodeBitmapInFileBySize(String path, int width) {
		if (path == null || width <= 0) {
			return null;
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		// This bounds-only pass fills outWidth and outHeight without allocating pixels; a file
		// that isn't an image gives a non-positive size and returns null.
		BitmapFactory.decodeFile(path, opt);
		if (opt.outWidth <= 0 || opt.outHeight <= 0) {
			return null;
		}
		opt.inSampleSize = 1;
		// Doubles the sample size while the halved width still reaches the target, so the decoded
		// width never drops below width. Example: width 1000 with target 300 gives sample 2 (500 ≥
		// 300, but 250 < 300), a 500-wide decode, then scaling to 300.
		while (opt.outWidth / (opt.inSampleSize * 2) >= width) {
			opt.inSampleSize *= 2;
		}
		opt.inJustDecodeBounds = false;
		Bitmap bmp = BitmapFactory.decodeFile(path, opt);
		if (bmp == null || bmp.getWidth() == width) {
			return bmp;
		}
		// Keeps the aspect ratio with integer math and at least 1 pixel of height: 500x400 at
		// width 300 gives 240.
		int height = Math.max(1, bmp.getHeight() * width / bmp.getWidth());
		return Bitmap.createScaledBitmap(bmp, width, height, true);
	}

	public static PageDataInfo.ImageRect getWidthAndHightInImagePath(String path) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		// Only the header is read and no pixels are decoded; the sizes are copied as they come
		// back.
		BitmapFactory.decodeFile(path, opt);
		PageDataInfo.ImageRect rect = new PageDataInfo.ImageRect();
		rect.width = opt.outWidth;
		rect.hight = opt.outHeight;
		return rect;
	}

	/**
	 * 两个图片地址是否相同（都为空也算相同）
	 */
	public static boolean toCompare(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * 存到图片缓存目录，按文件名后缀存 PNG 或 JPG，返回路径，失败返回 null
	 */
	public static String saveBitmap(String name, Bitmap bmp) {
		if (bmp == null) {
			return null;
		}
		String dir = Utils.getSdcardPath() + "/XAlien/appdata/imageCahe";
		// Creates the cache directory when it is missing; a file already there with the same name
		// is overwritten.
		new File(dir).mkdirs();
		String path = dir + "/" + name;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			// The format follows the name's extension regardless of case: "a.PNG" saves as PNG and
			// anything else as JPEG, with quality 90 (PNG ignores quality).
			bmp.compress(name.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, fos);
			return path;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * CC等级(1-5)的小图标，超出范围按最近的一级
	 */
	public static int getCCLevelLv(int level) {
		// Clamps to 1..5 and then shifts to a 0-based index: 0 or a negative level gives lv1, and
		// 9 gives lv5.
		return CC_LEVEL[Math.max(1, Math.min(5, level)) - 1];
	}

	/**
	 * CC等级(1-5)的卡片图
	 */
	public static int getCCLevelCardLv(int level) {
		return CC_LEVEL_CARD[Math.max(1, Math.min(5, level)) - 1];
	}

	/**
	 * 弹幕气泡背景（评论的 background 序号 1-6，超出范围循环）
	 */
	public static int getBarrageByIndex(int index) {
		// The second modulo keeps the index non-negative, since Java's % can be negative: 1→0,
		// 6→5, 7→0, 0→5, -1→4.
		return BARRAGE_BG[((index - 1) % BARRAGE_BG.length + BARRAGE_BG.length) % BARRAGE_BG.length];
	}
}
