/*
 * Lays children in a single row from left to right, measured at their natural width, and stops at
 * the first child that would cross the right padding. onMeasure records how many fit in
 * mVisiableNum. onLayout places only those and collapses the rest to an empty rectangle, so it
 * depends on the count from the latest measure pass.
 */
package com.velrivex.common.mypage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * “我是”标签的一行：子view从左往右排，放不下的不显示；getIMVisiableNum()是显示出来的个数
 */
public class IMHorizontalLeftAlignView extends ViewGroup {
	private int mVisiableNum;

	public IMHorizontalLeftAlignView(Context context) {
		super(context);
	}

	public IMHorizontalLeftAlignView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		boolean limited = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
		int x = getPaddingLeft();
		int height = 0;
		mVisiableNum = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
			int w = child.getMeasuredWidth() + margin(child, true);
			// Example: width 300 with padding 10 on each side and children 100, 120 and 90 wide. x
			// goes 10, 110, 230; then 230+90 exceeds 290, so two are shown. A later, narrower
			// child stays hidden because the loop breaks.
			if (limited && x + w > width - getPaddingRight()) {
				break;
			}
			x += w;
			height = Math.max(height, child.getMeasuredHeight() + margin(child, false));
			mVisiableNum++;
		}
		// With an unspecified width every child fits and the view wraps them; otherwise it takes
		// the full offered width.
		setMeasuredDimension(limited ? width : x + getPaddingRight(),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (i >= mVisiableNum) {
				child.layout(0, 0, 0, 0);
				continue;
			}
			int left = x;
			int top = getPaddingTop();
			if (child.getLayoutParams() instanceof MarginLayoutParams) {
				MarginLayoutParams mp = (MarginLayoutParams) child.getLayoutParams();
				left += mp.leftMargin;
				top += mp.topMargin;
			}
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + margin(child, true);
		}
	}

	private static int margin(View child, boolean horizontal) {
		if (child.getLayoutParams() instanceof MarginLayoutParams) {
			MarginLayoutParams mp = (MarginLayoutParams) child.getLayoutParams();
			return horizontal ? mp.leftMargin + mp.rightMargin : mp.topMargin + mp.bottomMargin;
		}
		return 0;
	}

	/**
	 * 最近一次排版显示出来的子view个数
	 */
	public int getIMVisiableNum() {
		return mVisiableNum;
	}
}
