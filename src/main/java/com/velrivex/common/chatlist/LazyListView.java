package com.velrivex.common.chatlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that reports busy while touch-scrolling or flinging and idle when scrolling stops. It
 * stays its own scroll listener and forwards every event.
 */
public class LazyListView extends ListView implements AbsListView.OnScrollListener {
	public static interface OnBusyListener {
		void OnBusy(boolean busy);
	}

	private static final float SCROLL_RATIO = 0.5f;

	private static final int MAX_SCROLL = 200;

	private OnBusyListener mOnBusyListener;
	private OnScrollListener mOnScrollListener;
	private boolean mBusy;

	public void setOnBusyListener(OnBusyListener l) {
		mOnBusyListener = l;
	}

	public LazyListView(Context context) {
		super(context);
		// Registered through super because the override below would only store it as the forwarded
		// listener.
		super.setOnScrollListener(this);
	}

	public LazyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(this);
	}

	public LazyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// OnBusy fires on every state change, so true can repeat when a touch scroll turns into a
		// fling.
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			// 離開翻頁狀態
			mBusy = false;
			if (mOnBusyListener != null) {
				mOnBusyListener.OnBusy(mBusy);
			}
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			mBusy = true;
			if (mOnBusyListener != null) {
				mOnBusyListener.OnBusy(mBusy);
			}
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			// 進入翻頁狀態
			mBusy = true;
			if (mOnBusyListener != null) {
				mOnBusyListener.OnBusy(mBusy);
			}
			break;
		}

		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}


	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount);
		}
	}

	/**
	 * Stores the caller's listener instead of replacing this one, so busy tracking keeps working.
	 */
	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}
}
