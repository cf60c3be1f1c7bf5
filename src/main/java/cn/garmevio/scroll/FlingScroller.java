/*
 * Holds one animated float whose value is computed on demand from the uptime clock, so a skipped
 * frame never slows it down. startScroll and startFling set the mode, endpoints and start time.
 * getCurrentValue interprets them and sets finished once the end is reached, and stop freezes the
 * value by overwriting to. setup followed by compute is a separate path that shares only ease with
 * the rest and precomputes a whole curve as an array.
 */
package cn.garmevio.scroll;

import android.os.SystemClock;

/**
 * 一维数值动画：按曲线从 from 滚到 to（startScroll），或按初速度与加速度做惯性滚动（startFling）。
 * 调用者在每帧读 getCurrentValue()，直到 isFinished()。
 * <p>
 * 曲线类型：低4位为幂次（0为线性，2为二次……），加上 EASE_OUT 为减速，加上 EASE_IN_OUT 为先加速后减速，
 * 都不加为加速。如 0xff/14 = 0x12 为二次减速，0x102 为二次先加速后减速。
 */
public class FlingScroller
{
	public static final int EASE_IN = 0;
	public static final int EASE_OUT = 0x10;
	public static final int EASE_IN_OUT = 0x100;

	protected static final int MODE_SCROLL = 1;
	protected static final int MODE_FLING = 2;

	protected int mode;
	protected boolean finished = true;
	protected long startTime;
	protected long duration;
	protected float from;
	protected float to;
	/**
	 * Default curve is quadratic ease-out, used by startScroll until setEaseType changes it.
	 */
	protected int easeType = EASE_OUT | 2;
	protected float velocity;
	protected float accel;

	/**
	 * 按曲线在 duration 毫秒内从 from 到 to。
	 */
	public void startScroll(float from, float to, long duration)
	{
		this.mode = MODE_SCROLL;
		this.from = from;
		this.to = to;
		// A negative duration becomes 0, so the first getCurrentValue returns to and finishes.
		this.duration = duration > 0 ? duration : 0;
		this.startTime = now();
		this.finished = false;
	}

	public void setEaseType(int type)
	{
		this.easeType = type;
	}

	/**
	 * 惯性滚动：位置为 from + velocity*t + accel*t²/2（t 为秒），到达 to 或速度降为0时结束。
	 * @param delay 开始前等待的毫秒数
	 * @param velocity 初速度（像素/秒）
	 * @param accel 加速度（像素/秒²），与速度方向相反时减速
	 */
	public void startFling(float from, float to, int delay, float velocity, float accel)
	{
		this.mode = MODE_FLING;
		this.from = from;
		this.to = to;
		this.velocity = velocity;
		this.accel = accel;
		// stop is the time in seconds until the velocity reaches zero, and is nonzero only when
		// accel opposes velocity. For example, velocity 1000 and accel -2000 give 0.5 s, a 500 ms
		// duration and a travel of 250.
		float stop = (accel != 0 && velocity * accel < 0) ? Math.abs(velocity / accel) : 0;
		// Without an opposing accel the duration is unbounded, and only reaching to ends the
		// fling. With both velocity and accel zero the duration is 0 and the first read finishes.
		this.duration = stop > 0 ? (long)(stop * 1000) : (velocity != 0 || accel != 0 ? Long.MAX_VALUE : 0);
		// The delay moves startTime into the future, and until then getCurrentValue returns from.
		this.startTime = now() + (delay > 0 ? delay : 0);
		this.finished = false;
	}

	/**
	 * 当前值；结束后为终点 to。
	 */
	public float getCurrentValue()
	{
		if(finished)
		{
			return to;
		}
		long t = now() - startTime;
		if(t < 0)
		{
			return from;
		}
		if(t >= duration)
		{
			finished = true;
			return to;
		}
		if(mode == MODE_FLING)
		{
			float s = t / 1000f;
			// The sign test below is true once v is at or past to in the direction from from
			// toward to, and also at once when to equals from.
			float v = from + velocity * s + accel * s * s / 2;
			// 越过终点即停在终点
			if((to - from) * (v - to) >= 0)
			{
				finished = true;
				return to;
			}
			return v;
		}
		// The elapsed fraction of the duration goes through the curve. For example, 250 of 500 ms
		// with quadratic ease-out gives 0.75 of the distance.
		return from + (to - from) * ease(easeType, t / (float)duration);
	}

	/**
	 * 到终点的那一帧由 getCurrentValue 读出之后才为 true。
	 */
	public boolean isFinished()
	{
		return finished;
	}

	/**
	 * 停在当前位置。
	 */
	public void stop()
	{
		if(!finished)
		{
			// getCurrentValue must run while finished is still false so it computes the live
			// position. If that read itself reaches the end, it already returns to.
			to = getCurrentValue();
			finished = true;
		}
	}

	//预先算好的逐帧数值（setup 后 compute）
	protected float setupFrom;
	protected float setupTo;
	protected long setupDuration;

	public void setup(float from, float to, long duration)
	{
		setupFrom = from;
		setupTo = to;
		setupDuration = duration;
	}

	/**
	 * 按曲线 easeType、每秒 fps 帧，返回 setup 所设动画每一帧的值，最后一帧为终点：500ms、30帧/秒共15个值。
	 */
	public float[] compute(int easeType, int fps)
	{
		// The frame count truncates: 500 ms at 30 fps gives 15, while 20 ms at 30 fps gives 0 and
		// is raised to 1 below.
		int n = (int)(setupDuration * fps / 1000);
		if(n < 1)
		{
			n = 1;
		}
		float[] out = new float[n];
		for(int i = 0; i < n; i++)
		{
			// Using (i + 1) / n makes the first value already one step in and the last exactly
			// setupTo, so setupFrom itself never appears.
			out[i] = setupFrom + (setupTo - setupFrom) * ease(easeType, (i + 1) / (float)n);
		}
		return out;
	}

	/**
	 * 曲线：p 为 0..1 的时间进度，返回 0..1 的位移进度。
	 */
	public static float ease(int type, float p)
	{
		int power = type & 0x0F;
		// Power 0 means linear. Progress outside 0..1 is clamped before any curve is applied.
		if(power == 0 || p <= 0 || p >= 1)
		{
			return p <= 0 ? 0 : (p >= 1 ? 1 : p);
		}
		// EASE_IN_OUT is tested first, so a type with both flags is treated as ease-in-out. Each
		// half applies the power curve to a doubled progress; power 2 at p 0.25 gives 0.5 squared
		// over 2, which is 0.125.
		if((type & EASE_IN_OUT) != 0)
		{
			return p < 0.5f ? (float)Math.pow(p * 2, power) / 2 : 1 - (float)Math.pow((1 - p) * 2, power) / 2;
		}
		if((type & EASE_OUT) != 0)
		{
			return 1 - (float)Math.pow(1 - p, power);
		}
		// With neither flag set this is plain ease-in: p raised to the power.
		return (float)Math.pow(p, power);
	}

	/**
	 * Protected, so a subclass can supply another clock.
	 */
	protected long now()
	{
		return SystemClock.uptimeMillis();
	}
}
