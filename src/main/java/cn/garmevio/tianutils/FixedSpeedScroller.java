/*
 * A Scroller for which both startScroll overloads run for DURATION milliseconds, whatever duration
 * the caller passes or omits.
 */
package cn.garmevio.tianutils;

import android.content.Context;
import android.widget.Scroller;

/**
 * 翻页用固定时长的 Scroller：忽略 ViewPager 按距离和速度算出的时长。
 */
public class FixedSpeedScroller extends Scroller
{
	public static final int DURATION = 600;

	public FixedSpeedScroller(Context context)
	{
		super(context);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration)
	{
		// The passed duration is discarded.
		super.startScroll(startX, startY, dx, dy, DURATION);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy)
	{
		super.startScroll(startX, startY, dx, dy, DURATION);
	}
}
