/*
 * A WebView that can cap its measured height and passes each scroll change to an optional
 * listener. onMeasure applies the cap given through setMaxHeight. onScrollChanged calls the
 * ScrollListener first and then recomputes canScrollDown from the remaining scroll distance.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * 带有自定义滚动接口和自定义TouchListener的WebView
 */

public class CustomWebview extends WebView {
	/**
	 * Starts at WRAP_CONTENT, which is a negative constant, so onMeasure applies no cap until a
	 * positive value is set; a new value only takes effect on the next measure pass.
	 */
	private int maxHeight = LayoutParams.WRAP_CONTENT;
	private float lastTouchX = 0.0F;
	private float lastTouchY = 0.0F;
	private boolean canScrollDown = true;

	public interface ScrollListener{
		void onScroll(int scrollX, int scrollY, int oldScrollX, int oldScrollY);
	}

	private ScrollListener scrollListener;


	public interface TouchListener{
		void onTouch(MotionEvent event, float touchViewX, float touchViewY);
	}

	public TouchListener touchListener;


	public CustomWebview(Context context) {
		super(context);
		init(context);
	}

	public CustomWebview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomWebview(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context){

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Only the height is limited and the measured width is kept; for example, a measured
		// height of 1200 with maxHeight 800 becomes 800.
		if (maxHeight > 0 && getMeasuredHeight() > maxHeight) {
			setMeasuredDimension(getMeasuredWidth(), maxHeight);
		}
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	public void setCustomOnScrollListener(ScrollListener l){
		scrollListener = l;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if(scrollListener != null){
			scrollListener.onScroll(l, t, oldl, oldt);
		}
		// Distance left to scroll in pixels: the content height at the current zoom minus the
		// bottom edge of the visible area. For example, content 1000 at scale 2.0 with view height
		// 800 and t 1200 gives 0, so canScrollDown becomes false.
		float scrollableSize = getContentHeight() * getScale() - (getHeight() + t);
		if (scrollableSize == 0) {
			canScrollDown = false;
		} else {
			canScrollDown = true;
		}
	}

	public void setCustomTouchListener(TouchListener l){
		touchListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
}
