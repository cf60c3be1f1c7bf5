/*
 * Declares the Java entry points of the native "BeautyImage" library, which is loaded once when
 * this class is first initialized. Apart from CreateBmp, every method is native and only its
 * signature is shown here. The numbered GIF methods pass no handle between calls: reading starts
 * with ReadGif_Step1Path, and writing starts with WriteGif_Step1Path.
 */
package cn.garmevio.imagecore;

import android.graphics.Bitmap;

public class ImageUtils
{
	/**
	 * Runs once, at class initialization. If the library cannot be found, the first use of
	 * ImageUtils fails with an UnsatisfiedLinkError.
	 */
	static
	{
		System.loadLibrary("BeautyImage");
	}

	/**
	 * ARGB_8888 takes 4 bytes per pixel, so 480x640 allocates 1,228,800 bytes.
	 */
	public static Bitmap CreateBmp(int w, int h)
	{
		return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	}

	public static native Bitmap ReadBmp(String in_path, int scale);

	public static native Bitmap ReadFastBmp(String in_path, int scale);

	public static native Bitmap ReadPng(String in_path, int scale);

	public static native Bitmap ReadJpg(String in_path, int scale);

	public static native Bitmap DecodeJpg(byte[] data, int scale);

	public static native int CheckIfBmp(String in_path);

	public static native int CheckIfFastBmp(String in_path);

	public static native int CheckIfPng(String in_path);

	public static native int CheckIfGif(String in_path);

	public static native int CheckIfJpg(String in_path);

	public static native int WriteBmp(Bitmap in_bmp, int quality, String save_path);

	public static native int WriteFastBmp(Bitmap in_bmp, int quality, String save_path);

	public static native int WritePng(Bitmap in_bmp, int compress, String save_path);

	public static native int WriteJpg(Bitmap in_bmp, int quality, String save_path);

	public static native byte[] JpgEncode(Bitmap in_bmp, int quality);

	public static native int ReadGif_Step2GetW();

	public static native int ReadGif_Step2GetH();

	/**
	 * Only this call names the file; the later ReadGif calls take just a frame index or a target
	 * bitmap.
	 */
	public static native int ReadGif_Step1Path(String in_path);

	public static native int ReadGif_Step2GetFrames();

	public static native int ReadGif_Step3GetDelay(int gif_index);

	/**
	 * The caller supplies the target bitmap, for example one made with CreateBmp.
	 */
	public static native int ReadGif_Step3Draw2Bmp(int gif_index, Bitmap bmp);

	public static native int ReadGif_Step4DestroyImage();

	/**
	 * The width and height are fixed here, before any frame is added; each WriteGif_Step2AddImage
	 * call then gives its own delay.
	 */
	public static native int WriteGif_Step1Path(String save_path, int w, int h);

	public static native int WriteGif_Step2AddImage(Bitmap bmp, int delay);

	public static native int WriteGif_Step3Finish();
}
