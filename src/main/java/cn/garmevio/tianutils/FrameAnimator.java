/*
 * Drives a frame callback by reposting one Runnable to a Handler. start resets the index and posts
 * it, each run reports the next index and schedules itself again, and stop removes it.
 */
package cn.garmevio.tianutils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 按固定帧率回调 total 帧（index 0 到 total-1），在创建它的线程（无 Looper 时为主线程）上回调。
 */
public class FrameAnimator
{
	public interface FrameListener
	{
		void onFrame(int index);
	}

	protected final Handler handler;
	protected final long interval;
	protected final int total;
	protected final FrameListener listener;
	protected int index;
	protected boolean running;

	protected final Runnable tick = new Runnable()
	{
		@Override
		public void run()
		{
			if(!running)
			{
				return;
			}
			long start = SystemClock.uptimeMillis();
			// running is cleared before the last onFrame, so nothing is reposted after the final
			// callback. Calling stop inside onFrame also prevents the repost.
			int i = index++;
			if(index >= total)
			{
				running = false;
			}
			listener.onFrame(i);
			if(running)
			{
				long used = SystemClock.uptimeMillis() - start;
				// The callback's own time is subtracted from the interval: with 33 ms and a 10 ms
				// callback the next tick comes after 23 ms. A callback longer than the interval
				// reposts at once.
				handler.postDelayed(this, used >= interval ? 0 : interval - used);
			}
		}
	};

	/**
	 * @param fps 每秒帧数，30 时每帧约33ms
	 */
	public FrameAnimator(int fps, int total, FrameListener listener)
	{
		Looper looper = Looper.myLooper();
		this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
		// fps 30 gives 1000 / 30 = 33 ms, and a non-positive fps falls back to 30.
		this.interval = 1000L / (fps > 0 ? fps : 30);
		this.total = total;
		this.listener = listener;
	}

	public void start()
	{
		// Stopping first removes any pending tick, so a restart never runs two chains of ticks.
		stop();
		index = 0;
		if(total > 0 && listener != null)
		{
			running = true;
			handler.post(tick);
		}
	}

	public void stop()
	{
		running = false;
		handler.removeCallbacks(tick);
	}
}
