/*
 * Never intercepts a gesture while more than one finger is down, so pinch zoom stays with the
 * page. It also turns an IllegalArgumentException from the base interception into false.
 * Single-finger swipes follow the normal ViewPager rules.
 */
package cn.garmevio.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 看图用的 ViewPager：多指缩放时不翻页；当前图能横向拖动时（见 PhotoItemView.canScrollHorizontally）
 * 由 ViewPager 自带的子视图检查让给图片。
 */
public class PhotoViewPager extends ViewPager
{
	public PhotoViewPager(Context context)
	{
		super(context);
	}

	public PhotoViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// Every event with two or more pointers goes to the child, not to paging.
		if(ev.getPointerCount() > 1)
		{
			return false;
		}
		try
		{
			return super.onInterceptTouchEvent(ev);
		}
		catch(IllegalArgumentException e)
		{
			// 手指抬起后 ViewPager 仍按旧的 pointer id 取坐标
			return false;
		}
	}
}
