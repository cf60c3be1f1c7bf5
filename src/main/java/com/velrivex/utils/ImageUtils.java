/*
 * Bitmap helpers for decoding image files at a reduced sample size, cropping to a width/height
 * ratio, scaling so the longer side fits a limit, rotating by the JPEG EXIF orientation, and
 * encoding to JPEG bytes. The size-driven decodeFile overloads first read only the bounds to
 * choose inSampleSize, then hand off to decodeFile(String, Options, boolean), which retries on
 * OutOfMemoryError and can rotate the result. createBitmap chains scale, center crop and rotation.
 * No method here recycles its source bitmap; each returns a new bitmap or the input itself.
 */
package com.velrivex.utils;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;

/**
 * 图片处理工具类，提供一些图片处理方法。
 * 
 */
public class ImageUtils {
	/**
	 * 将图片裁剪到指定的比例
	 * @param src
	 * @param clip：w/h
	 * @return
	 */
	static public Bitmap clip(Bitmap src, double clip){
		// Keeps the largest centered region whose width/height equals clip; for example a 400x300
		// source with clip 1.0 has r≈1.33, so h=300, w=300, x=50, y=0.
		Bitmap bmp = null;
		if(src == null) return bmp;
		
		int bmpW = src.getWidth();
		int bmpH = src.getHeight();
		float r = (float)bmpW/bmpH;
		int w, h;
		// A source narrower than the target ratio keeps its full width and loses height; otherwise
		// it keeps its full height and loses width.
		if(r < clip){
			w = bmpW;
			h = (int) (w/clip);
		}else{
			h = bmpH;
			w = (int) (h*clip);
		}

		int x = (bmpW - w)/2;
		int y = (bmpH - h)/2;
		bmp = clip(src, x, y, w, h, Bitmap.Config.ARGB_8888);
		
		return bmp;
	}

	/**
	 * 从指定坐标裁剪指定大小的图像
	 * @param src
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param config
	 * @return
	 */
	static public Bitmap clip(Bitmap src, int x, int y, int w, int h, Config config){
		Bitmap bmp = null;
		if(src == null) return bmp;
		
		// Drawing at (-x,-y) puts source point (x,y) at the new bitmap's origin, so only the w by
		// h window is kept and any area past the source's edges is left unpainted.
		bmp = Bitmap.createBitmap(w, h, config);
		Canvas cvs = new Canvas(bmp);
		cvs.drawBitmap(src, -x, -y, null);
		return bmp;
	}
	
	/**
	 * Scaling first means the crop and the rotation both run on the smaller bitmap.
	 */
	static public Bitmap createBitmap(Bitmap src, double clip, int rotation, int size){
		Bitmap bmp = scale(src, size);
		bmp = clip(bmp, clip);
		bmp = rotate(bmp, rotation);
		return bmp;
	}
	
	/**
	 * 从文件中读取图片
	 * @param file
	 * @param opts
	 * @param calcNewSize 是否按JPG的旋转角度旋转图片并重新计算新的大小
	 * @return
	 */
	static public Bitmap decodeFile(String file, BitmapFactory.Options opts, boolean calcNewSize){
		Bitmap bmp = null;
		boolean finish;
		// Each OutOfMemoryError raises inSampleSize by one and decodes again; the loop ends once a
		// decode returns, even if it returns null.
		do {
			finish = true;
			try{
				bmp = BitmapFactory.decodeFile(file, opts);
			}catch(OutOfMemoryError e){
				finish = false;
				opts.inSampleSize++;
			}
		} while (!finish);
		
		if(calcNewSize){
			int rotation = getJpgRotation(file);
			// 计算新图片的大小
			if(rotation != 0 && (rotation % 180) == 90){
				int temp = opts.outWidth;
				opts.outWidth = opts.outHeight;
				opts.outHeight = temp;
			}
			if(bmp != null){
				bmp = rotate(bmp, rotation);
			}
		}
		return bmp;
	}
	
	static public Bitmap decodeFile(String file, double clip, int size, boolean calcNewSize){
		// Normalizing clip to at most 1 lets it be compared with the source's short/long ratio
		// whatever the orientation.
		if(clip > 1.0){
			clip = 1.0/clip;
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// The bounds-only pass fills outWidth/outHeight without allocating pixels.
		opt.inJustDecodeBounds = true;
		opt.inPreferredConfig = Config.ARGB_8888;
		BitmapFactory.decodeFile(file, opt);
		int ref = opt.outWidth>opt.outHeight?opt.outWidth:opt.outHeight;
		double srcr = (double)opt.outWidth/opt.outHeight;
		if(srcr > 1.0){
			srcr = 1.0/srcr;
		}
		// A target ratio squarer than the source means the crop will cut the long side, so the
		// short side decides the sample size; e.g. 4000x1000 with clip 1.0 and size 500 gives ref
		// 1000 and inSampleSize 2.
		if(clip > srcr){
			ref = opt.outWidth>opt.outHeight?opt.outHeight:opt.outWidth;
		}
		if (ref > size) {
			opt.inSampleSize = ref / size;
		}
		// Must be reset, or the next decode would again return only bounds.
		opt.inJustDecodeBounds = false;
		Bitmap bmp = decodeFile(file, opt, calcNewSize);
		
		return bmp;
	}
	
	/**
	 * 从文件中读取图片
	 * 
	 * @param file
	 * @param size			目标bitmap的最大边
	 * @param decodeCalcNewSize
	 * @return
	 */
	static public Bitmap decodeFile(String file, int size, boolean decodeCalcNewSize) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		opt.inPreferredConfig = Config.ARGB_8888;
		BitmapFactory.decodeFile(file, opt);
		// Integer division; a 3000x2000 file with size 1000 gives inSampleSize 3, while a file
		// whose longer side is at most size keeps the default.
		int ref = opt.outWidth>opt.outHeight?opt.outWidth:opt.outHeight;
		if (ref > size) {
			opt.inSampleSize = ref / size;
		}
		opt.inJustDecodeBounds = false;
		return decodeFile(file, opt, decodeCalcNewSize);
	}
	
	/**
	 * 读取JPG图片的旋转角度
	 * @param img
	 * @return
	 */
	static public int getJpgRotation(String img){
		// A missing, empty or unparsable orientation, any exception while reading EXIF, and every
		// orientation other than the three pure rotations all give 0.
		int rotation = 0;
		if(img != null){
			try{
				ExifInterface exif = new ExifInterface(img);
				String r = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
				if(r != null && r.length()>0){
					int ori = Integer.parseInt(r);
					switch (ori) {
						case ExifInterface.ORIENTATION_ROTATE_90:
							rotation = 90;
							break;
						case ExifInterface.ORIENTATION_ROTATE_180:
							rotation = 180;
							break;
						case ExifInterface.ORIENTATION_ROTATE_270:
							rotation = 270;
							break;
						default:
							break;
					}
				}
			}catch(Exception e){}
		}
		return rotation;
	}

	/**
	 * 旋转图像
	 * @param src 		原始图像
	 * @param rotation 	旋转角度
	 * @return 旋转后的图像
	 */
	static public Bitmap rotate(Bitmap src, int rotation){
		if(src == null) return null;
		return rotate(src, rotation, src.getConfig());
	}
	
	/**
	 * 旋转图像
	 * @param src
	 * @param rotation
	 * @param config
	 * @return
	 */
	static public Bitmap rotate(Bitmap src, int rotation, Config config){
		Bitmap bmp = src;
		// Rotations that are multiples of 360, including 0, return src itself.
		if(bmp != null && (rotation % 360) != 0){
			double PI = 3.141592653589793;
			double a  = (PI*rotation)/180;
			double sa = Math.sin(a);
			double ca = Math.cos(a);
			int sw = src.getWidth();
			int sh = src.getHeight();
			// Corners of the source relative to its center, using integer halves of the size.
			double sx1 = (float)(-sw/2);
			double sy1 = (float)(sh/2);;
			double sx2 = (float)(sw/2);;
			double sy2 = (float)(sh/2);;
			double sx3 = (float)(-sw/2);;
			double sy3 = (float)(-sh/2);;
			double sx4 = (float)(sw/2);;
			double sy4 = (float)(-sh/2);;
			
			//计算旋转后的矩形范围
			int dx1 = (int)(sx1*ca + sy1*sa);
			int dy1 = (int)(-sx1*sa + sy1*ca);
			int dx2 = (int)(sx2*ca + sy2*sa);
			int dy2 = (int)(-sx2*sa + sy2*ca);
			int dx3 = (int)(sx3*ca + sy3*sa);
			int dy3 = (int)(-sx3*sa + sy3*ca);
			int dx4 = (int)(sx4*ca + sy4*sa);
			int dy4 = (int)(-sx4*sa + sy4*ca);
			
			int left = dx1<dx2?dx1:dx2;
			left = left<dx3?left:dx3;
			left = left<dx4?left:dx4;
			
			int right = dx1>dx2?dx1:dx2;
			right = right>dx3?right:dx3;
			right = right>dx4?right:dx4;
			
			int top = dy1<dy2?dy1:dy2;
			top = top<dy3?top:dy3;
			top = top<dy4?top:dy4;
			
			int bottom = dy1>dy2?dy1:dy2;
			bottom = bottom>dy3?bottom:dy3;
			bottom = bottom>dy4?bottom:dy4;
			
			//新建bitmap，将原图经过旋转绘制的新建的bmp上
			bmp = Bitmap.createBitmap(right-left, bottom-top, config);
			Canvas canvas = new Canvas(bmp);
			
			// Smoothing is applied only at angles where source pixels no longer line up with the
			// grid.
			if((rotation % 90) != 0){
				canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 
						Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			}

			// The canvas origin goes to the new bitmap's center and the matrix moves the source
			// center (offset by one pixel) to that origin before rotating, so the rotated image is
			// centered.
			canvas.translate(bmp.getWidth()/2, bmp.getHeight()/2);
			Matrix m = new Matrix();
			m.postTranslate(-src.getWidth()/2+1, -src.getHeight()/2+1);
			m.postRotate(rotation);
			canvas.drawBitmap(src, m, null);
		}
		
		return bmp;
	}

	/**
	 * 将图片缩放到指定大小
	 * @param src	图片
	 * @param size	SIZE小于等于图片的宽或高时才进行缩放
	 * @return
	 */
	static public Bitmap scale(Bitmap src, int size){
		Bitmap bmp = null;
		if(src == null) return bmp;
		
		// A source that reports no config falls back to ARGB_8888.
		Config config = src.getConfig();
		if(config == null){
			config = Config.ARGB_8888;
		}
		
		bmp = scale(src, size, config);
		
		return bmp;
	}
	
	static public Bitmap scale(Bitmap src, int size, Config config){
		Bitmap bmp = src;
		if(src == null) return bmp;
		
		int w = src.getWidth();
		int h = src.getHeight();
		
		// Runs when either side reaches size, setting the longer side to size and keeping the
		// ratio; 800x600 with size 400 becomes 400x300, while smaller images are returned as the
		// same instance.
		if(w >= size || h >= size){
			float r = (float)w/h;
			if(r < 1.0f){
				h = size;
				w = (int) (size*r);
			}else{
				w = size;
				h = (int) (size/r);
			}
			bmp = scale(src, w, h, config);
		}
		return bmp;
	}
	
	static public Bitmap scale(Bitmap src, int w, int h, Config config){
		Bitmap bmp = src;
		if(src == null) return bmp;
		
		bmp = Bitmap.createBitmap(w, h, config);
		Canvas cvs = new Canvas(bmp);
		cvs.setDrawFilter(new PaintFlagsDrawFilter(0, 
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		// A null source rect stretches the whole source into the w by h target, with filtering for
		// smoother results.
		cvs.drawBitmap(src, null, new Rect(0,0,w,h), null);
		return bmp;
	}
	
	static public byte[] bitmap2JpgBytes(Bitmap bmp, int copressSize){
		if(bmp == null) return null;
		ByteArrayOutputStream os = null;
		byte[] bytes = null;
		// Quality is fixed at 90; any exception while encoding leaves the result null.
		int quality = 90;
		
		try {
			os = new ByteArrayOutputStream();
			bmp.compress(CompressFormat.JPEG, quality, os);
			bytes = os.toByteArray();
			os.close();
		}catch (Exception e) {
		}
		
		return bytes;
	}
}
