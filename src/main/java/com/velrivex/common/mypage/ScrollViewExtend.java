/*
 * Vertical ScrollView that declines to take over a gesture once it moves more sideways than
 * vertically, so a horizontally scrolling child keeps it.
 */
package com.velrivex.common.mypage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 竖直滚动的ScrollView，横向拖动不拦截，留给里面横向滑动的控件（相册等）
 */
public class ScrollViewExtend extends ScrollView {
	private float mDownX;
	private float mDownY;

	public ScrollViewExtend(Context context) {
		super(context);
	}

	public ScrollViewExtend(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 横向移动多于竖向时不拦截
			if (Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY)) {
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
