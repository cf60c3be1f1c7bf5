/*
 * Stand-in for the RecyclerViewPager library (a RecyclerView that turns one page at a time; not
 * served by Maven Central): addOnPageChangedListener(listener) adds a page listener, and
 * OnPageChangedListener.OnPageChanged(old, new) is told the page that is now shown. The paging itself is the support
 * library's PagerSnapHelper; a page change is reported when the list comes to rest on another page,
 * or after scrollToPosition.
 */
package com.velrivex.common.recyclerviewpager;

import android.content.Context;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewPager extends RecyclerView {

	/** 翻页监听：oldPosition 为之前显示的页，newPosition 为现在显示的页 */
	public interface OnPageChangedListener {
		void OnPageChanged(int oldPosition, int newPosition);
	}

	private final PagerSnapHelper snapHelper = new PagerSnapHelper();
	private final List<OnPageChangedListener> listeners = new ArrayList<OnPageChangedListener>();
	private int current = 0;

	public RecyclerViewPager(Context context) {
		this(context, null);
	}

	public RecyclerViewPager(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RecyclerViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		snapHelper.attachToRecyclerView(this);
	}

	public void addOnPageChangedListener(OnPageChangedListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	@Override
	public void onScrollStateChanged(int state) {
		super.onScrollStateChanged(state);
		if (state == SCROLL_STATE_IDLE && getLayoutManager() != null) {
			View snap = snapHelper.findSnapView(getLayoutManager());
			if (snap != null) {
				pageShown(getChildAdapterPosition(snap));
			}
		}
	}

	@Override
	public void scrollToPosition(int position) {
		super.scrollToPosition(position);
		pageShown(position);
	}

	private void pageShown(int position) {
		if (position == NO_POSITION || position == current) {
			return;
		}
		int old = current;
		current = position;
		for (OnPageChangedListener l : new ArrayList<OnPageChangedListener>(listeners)) {
			l.OnPageChanged(old, position);
		}
	}
}
