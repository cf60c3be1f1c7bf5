/*
 * Keeps screen size and density in static fields. They are filled from system metrics when the
 * class loads, and InitScreenSize can overwrite them with a Context's metrics. toPixel reads
 * whichever density was set last.
 */
package cn.garmevio.tianutils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与dp换算。screenWidth/screenHeight 在类加载时取系统的显示尺寸，
 * InitScreenSize 用某个 Context 的显示尺寸刷新。
 */
public class DimenUtils
{
	public static int screenWidth;
	public static int screenHeight;
	public static float density = 1.0f;

	static
	{
		setMetrics(Resources.getSystem().getDisplayMetrics());
	}

	public static void InitScreenSize(Context context)
	{
		if(context != null)
		{
			setMetrics(context.getResources().getDisplayMetrics());
		}
	}

	protected static void setMetrics(DisplayMetrics dm)
	{
		if(dm != null)
		{
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
			// A non-positive density falls back to 1, so conversions then treat dp as px instead
			// of collapsing to 0.
			density = dm.density > 0 ? dm.density : 1.0f;
		}
	}

	/**
	 * dp转像素，四舍五入：density 3 时 20dp 为 60px。
	 */
	public static int toPixel(int dp)
	{
		// Adding 0.5 before truncating rounds: density 1.5 turns 15dp into 22.5 + 0.5, which is
		// 23.
		return (int)(dp * density + 0.5f);
	}
}
