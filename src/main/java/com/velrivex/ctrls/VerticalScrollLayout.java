/*
 * Makes a layout into a vertical sheet that the finger drags between two rest offsets, 0 (top) and
 * minus its own height (bottom), with every scroll clamped into that range. dispatchTouchEvent
 * moves the content on each move event. On release it either starts a Scroller fling, which
 * computeScroll then steps frame by frame, or snaps to the nearer end. Snaps run as view
 * Animations that call scrollBy, and every scroll reports the offset, the previous offset and a
 * 0..1 progress to the listener.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;
import android.widget.Scroller;

public class VerticalScrollLayout extends RelativeLayout {

	/**
	 * 滚动动画持续时间(毫秒ms)
	 */
	private int animationDuration = 300;

	/**
	 * 设置滚动层可拖动或固定
	 */
	private boolean dragable = true;

	/**
	 * 抛动确定距离
	 */
	private float snapThreshold = 0.5f;

	/**
	 * 设置快速滑动可触发自动轨迹
	 */
	private boolean flingEnabled = true;

	/**
	 * 快速移动系数阀值
	 */
	private float flingFactor = 1f;

	/**
	 * 滑动监听器
	 */
	private OnScrollListener scrollListener;

	/**
	 * 触摸滑动Y轴坐标
	 */
	int lastTouchY = 0;

	/**
	 * 用来做滑动速度测量
	 */
	private VelocityTracker velocityTracker;

	/**
	 * 用来做滑动行为的计算器
	 */
	private Scroller scroller;

	private int minFlingVelocity;
	private int maxFlingVelocity;

	/**
	 * Scroller y last applied by computeScroll, used to turn its absolute positions into scrollBy
	 * deltas.
	 */
	private int lastScrollY;

	/**
	 * Mirrors the current scroll y and is kept between minus the height and 0 by scrollTo and
	 * scrollBy.
	 */
	private int scrollOffset;
	private int previousScrollOffset;

	public VerticalScrollLayout(Context context) {
		super(context);
		initScroller(context);
	}

	public VerticalScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroller(context);
	}

	public VerticalScrollLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initScroller(context);
	}

	/**
	 * 初始化Scroller
	 * 
	 * @param context
	 */
	private void initScroller(Context context) {
		// 用来做滑动行为的计算器
		scroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);

		minFlingVelocity = config.getScaledMinimumFlingVelocity();
		maxFlingVelocity = config.getScaledMaximumFlingVelocity();
	}

	private void resetVelocityTracker(){
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		else{
			velocityTracker.clear();
		}
	}
	
	private void ensureVelocityTracker(){
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:

			lastTouchY = (int) ev.getRawY();
			// A new gesture starts with a fresh velocity sample and stops any fling still running,
			// so the finger takes over.
			resetVelocityTracker();
			// 接受控制用来服用对滑动行为的测量
			velocityTracker.addMovement(ev);
			
			// 强制终止滑动
			scroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_UP:

			if (dragable) {
				if (flingEnabled) {
					velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
					// Velocity is in pixels per second, capped at maxFlingVelocity and negated to
					// match the scroll direction. flingFactor applies only when its size exceeds
					// 300: with flingFactor 0.5, a velocity of -400 becomes 200, which is under
					// 300 below and snaps instead of flinging.
					float yVelocity = -velocityTracker.getYVelocity() * (Math.abs(velocityTracker.getYVelocity())>300?flingFactor:1);
					// The y bounds are open, so the scroller may run past the layout's range; the
					// clamp in scrollBy keeps the offset inside it.
					scroller.fling(0, getScrollY(), 0, (int) yVelocity, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
					scroller.computeScrollOffset();

					// Slow releases snap directly; faster ones invalidate so that computeScroll
					// starts stepping the fling.
					if (Math.abs(yVelocity) < 300)
						snapToPosition(scrollOffset);
					else
						invalidate();
				} else {
					snapToPosition(scrollOffset);
				}
			}

			// Starts delta tracking from the current scroll, which is also the fling's start, so
			// the first computeScroll step moves only as far as the scroller has gone.
			lastScrollY = getScrollY();
			lastTouchY = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			
			ensureVelocityTracker();

			velocityTracker.addMovement(ev);
			// A finger moving up gives a positive delta and scrolls toward 0; for example, moving
			// from 500 to 480 gives 20.
			int direction = lastTouchY - (int) (ev.getRawY());
			lastTouchY = (int) (ev.getRawY());

			if (dragable) {
				scrollBy(0, direction);
			}

			break;
		default:
			break;
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			super.computeScroll();

			final int y = scroller.getCurrY();
			scrollBy(0, y - lastScrollY);
			lastScrollY = y;

			final int finalPosition = (scroller.getFinalY() < -getHeight()) ? -getHeight()
					: scroller.getFinalY();
			// The layout snaps once the offset or the scroller's y is numerically at or below the
			// fling's end, which is floored at minus the height. A scroller y of exactly 0 never
			// triggers this.
			if ((scrollOffset <= finalPosition
					|| scroller.getCurrY() <= finalPosition)
					&& scroller.getCurrY() != 0) {
				snapToPosition(finalPosition);
			}
		}
	}
	
	private void snapToPosition(int currentPosition){
		// With height 1000 and threshold 0.5, an offset of -400 gives 0.4 and returns to the top,
		// while -600 gives 0.6 and goes to the bottom.
		if ((float) -currentPosition / getHeight() < snapThreshold)
			animateToTop(currentPosition);
		else
			animateToBottom(currentPosition);
	}

	/**
	 * 顶部滚动动画
	 * 
	 * @param finalPosition
	 */
	private void animateToTop(final int finalPosition) {
		Animation anim = new Animation() {
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				super.applyTransformation(interpolatedTime, t);

				int newPos = difference(0, finalPosition);// newPos:新位置
				// Each frame adds a further fraction of the full distance instead of setting a
				// position, so the running total grows past that distance and the clamp in
				// scrollBy is what stops it at 0.
				scrollBy(0, (int) (newPos * interpolatedTime)); // 进行向上滑动就是增加y的值（由0->newPos）
			}
		};
		anim.setDuration(animationDuration);
		startAnimation(anim);
	}

	/**
	 * 底部滚动动画
	 * 
	 * @param finalPosition
	 */
	private void animateToBottom(final int finalPosition) {
		Animation anim = new Animation() {
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				super.applyTransformation(interpolatedTime, t);

				int newPos = difference(-getHeight(), finalPosition);// newPos:是一个负数
				scrollBy(0, (int) (newPos * interpolatedTime));
			}
		};
		anim.setDuration(animationDuration);
		startAnimation(anim);
	}

	/**
	 * 滚动至底部
	 */
	public void scrollToBottom() {
		if (scrollOffset != -getHeight()) {
			animateToBottom(scrollOffset);
		}
	}

	/**
	 * 滚动至顶部
	 */
	public void scrollToTop() {
		if (scrollOffset != 0) {
			animateToTop(scrollOffset);
		}
	}

	/**
	 * 设置Y轴坐标,设置布局当前位置
	 * 
	 * @param yPosition
	 * 
	 */
	public void setYPosition(int yPosition) {
		scrollTo(0, yPosition);
	}

	private int difference(int a, int b) {
		return a - b;
	}

	/**
	 * 滚动完成后的动画时间
	 * 
	 * @param duration
	 *            时间ms
	 * @param threshold
	 *            抛动的确定距离，值为0~1
	 * @param flingFactor
	 *            设置快速滑动系数
	 */
	public void setAnimationParams(int duration, float threshold,
			float flingFactor) {
		this.animationDuration = duration;
		this.snapThreshold = threshold;
		this.flingFactor = flingFactor;
	}

	/**
	 * 设置可以上下拖动，在传入true时候，setHasFling才能发挥作用
	 * 
	 * @param draggable
	 */
	public void setDragable(boolean draggable) {
		this.dragable = draggable;
	}

	/**
	 * 是否设置可抛动
	 * 
	 * @param hasFling
	 *            true=可以自动抛动
	 * 
	 *            例如：在setDragable传入true的时候，hasFling才能发挥作用
	 */
	public void setHasFling(boolean hasFling) {
		flingEnabled = hasFling;
	}

	@Override
	public void scrollTo(int x, int y) {
		// Any requested y is forced into the range from minus the height to 0 before the offset is
		// recorded and the listener is told. Progress is the offset's fraction of the height, so
		// -250 of 1000 reports 0.25.
		if (y >= 0)
			y = 0;
		else if (y <= -getHeight())
			y = -getHeight();
		previousScrollOffset = this.scrollOffset;
		this.scrollOffset = y;
		if (scrollListener != null) {
			scrollListener.onScrolled(scrollOffset, previousScrollOffset,
					Math.abs((float) scrollOffset / getHeight()));
		}
		super.scrollTo(x, y);
	}

	@Override
	public void scrollBy(int x, int y) {
		// Shrinks the delta so the offset lands inside the range: at -100, a delta of 150 becomes
		// 100 and ends at 0.
		if ((scrollOffset + y) >= 0) // 偏差
			y = 0 - scrollOffset;
		else if ((scrollOffset + y) <= -getHeight())
			y = -getHeight() - scrollOffset;

		previousScrollOffset = scrollOffset;
		scrollOffset += y;
		if (scrollListener != null) {
			scrollListener.onScrolled(scrollOffset, previousScrollOffset,
					Math.abs((float) scrollOffset / getHeight()));
		}

		super.scrollBy(x, y);
	}

	/**
	 * 滑动监听
	 * 
	 * @param onScrollListener
	 */
	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.scrollListener = onScrollListener;
	}

	/**
	 * 滑动监听接口
	 * 
	 */
	public static interface OnScrollListener {
		public void onScrolled(int currentOffset, int previousOffset,
				float progress);
	}
}
