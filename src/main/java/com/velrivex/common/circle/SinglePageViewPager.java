/*
 * A ViewPager whose swiping can be switched off: while notToScroll is true, it neither intercepts
 * nor consumes touch events, so swipes do not change pages, while setCurrentItem still does.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SinglePageViewPager extends ViewPager {
	
	private boolean notToScroll = false;

	public SinglePageViewPager(Context context) {
		super(context);
	}

	public SinglePageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * The flag defaults to false, which leaves normal swiping on.
	 */
	public void setNotToScroll (boolean notToScroll){
		this.notToScroll = notToScroll;
	}
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		
		return notToScroll ? false : super.onTouchEvent(arg0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		
		return notToScroll ? false : super.onInterceptTouchEvent(arg0);
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item, smoothScroll);
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
	}
	

}
