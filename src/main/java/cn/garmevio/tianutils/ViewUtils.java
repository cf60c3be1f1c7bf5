/*
 * Static helpers for switching a view's layer type, reading a whole file into memory, and mapping
 * a JPEG's EXIF orientation to a rotation and mirror pair that BitmapLoader passes into decoding.
 */
package cn.garmevio.tianutils;

import android.media.ExifInterface;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ViewUtils
{
	/**
	 * 改用软件绘制（Movie 等只能软件绘制的内容）。
	 */
	public static void disableHardwareAcceleration(View view)
	{
		view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public static void enableHardwareAcceleration(View view)
	{
		view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
	}

	public static byte[] readFile(String path) throws IOException
	{
		InputStream in = new FileInputStream(path);
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
			byte[] buf = new byte[4096];
			int n;
			// Reads 4 KB chunks until read reports no more data. The stream is closed in finally
			// even when reading throws.
			while((n = in.read(buf)) > 0)
			{
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * 读取 jpg 的 EXIF 方向，返回 {顺时针旋转角度, 镜像}。先旋转再左右镜像（mirror 为1）即得正向图，
	 * 与 BitmapLoader.TransformBitmap 的顺序一致。无 EXIF 或读取失败时为 {0, 0}。
	 */
	public static int[] GetRotationInfo(String path)
	{
		int[] info = {0, 0};
		try
		{
			int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// The code maps each orientation to a clockwise turn plus an optional horizontal flip:
			// TRANSPOSE gives 90 plus mirror and FLIP_VERTICAL gives 180 plus mirror. NORMAL and
			// unlisted values match no case and stay {0, 0}.
			switch(o)
			{
				case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: info[1] = 1; break;
				case ExifInterface.ORIENTATION_ROTATE_180: info[0] = 180; break;
				case ExifInterface.ORIENTATION_FLIP_VERTICAL: info[0] = 180; info[1] = 1; break;
				case ExifInterface.ORIENTATION_TRANSPOSE: info[0] = 90; info[1] = 1; break;
				case ExifInterface.ORIENTATION_ROTATE_90: info[0] = 90; break;
				case ExifInterface.ORIENTATION_TRANSVERSE: info[0] = 270; info[1] = 1; break;
				case ExifInterface.ORIENTATION_ROTATE_270: info[0] = 270; break;
			}
		}
		catch(Throwable e)
		{
			// 非 jpg 或文件不可读：不旋转
		}
		return info;
	}
}
