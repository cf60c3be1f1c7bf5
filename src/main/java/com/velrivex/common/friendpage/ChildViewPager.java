/*
 * Asks the parent to stop intercepting on every event this pager sees, so a horizontal swipe that
 * starts on it stays with it. Paging itself is left to ViewPager.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 嵌在可滑动的父布局里的 ViewPager（表情面板）：手指在它上面时不让父布局拦截横向滑动
 */
public class ChildViewPager extends ViewPager {

	public ChildViewPager(Context context) {
		super(context);
	}

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.onInterceptTouchEvent(ev);
	}
}
