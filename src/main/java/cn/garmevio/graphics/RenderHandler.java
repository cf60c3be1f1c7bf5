/*
 * Base for handlers whose messages run on a render thread's looper. Other threads set the size and
 * background under lock, and a subclass reads them while holding the same lock, so a frame never
 * sees a half-updated width/height pair. running is volatile and set without the lock.
 */
package cn.garmevio.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;

/**
 * 在渲染线程上绘制的 Handler 基类：保存画面尺寸、背景（颜色或平铺位图）和运行状态。
 * 子类在 handleMessage 中持有 lock 绘制；running 为 false 时不绘制。
 */
public class RenderHandler extends Handler
{
	/**
	 * Public so that outside callers and subclasses synchronize on one shared monitor.
	 */
	public final Object lock = new Object();

	/**
	 * Volatile rather than guarded by lock, so setRunning never waits for a frame in progress, and
	 * the render thread sees the change at its next read.
	 */
	protected volatile boolean running;
	protected int width;
	protected int height;
	/**
	 * Opaque black by default; the 0xff alpha byte makes it fully opaque.
	 */
	protected int bgColor = 0xff000000;
	protected Shader bgShader;

	public RenderHandler(Looper looper)
	{
		super(looper);
	}

	public void setSize(int width, int height)
	{
		synchronized(lock)
		{
			this.width = width;
			this.height = height;
		}
	}

	public void setRunning(boolean running)
	{
		this.running = running;
	}

	public void setBackgroundColor(int color)
	{
		synchronized(lock)
		{
			bgColor = color;
			// Clearing the shader lets the new color take effect, because a set shader is used
			// instead of the color.
			bgShader = null;
		}
	}

	/**
	 * 背景改为平铺的位图；null 时回到背景色。
	 */
	public void setBackgroundBitmap(Bitmap bitmap)
	{
		synchronized(lock)
		{
			// bgColor is left unchanged, so passing null restores the last color set. The bitmap
			// repeats in both directions at its own size.
			bgShader = bitmap != null ? new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT) : null;
		}
	}
}
