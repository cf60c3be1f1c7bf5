/*
 * Uses the same single-row layout as its parent. getLikeVisiableNum only returns the parent's
 * count of children shown in the last measure pass.
 */
package com.velrivex.common.mypage;

import android.content.Context;
import android.util.AttributeSet;

/**
 * “我喜欢”标签的一行，排法同IMHorizontalLeftAlignView
 */
public class LikeHorizontalLeftAlignView extends IMHorizontalLeftAlignView {

	public LikeHorizontalLeftAlignView(Context context) {
		super(context);
	}

	public LikeHorizontalLeftAlignView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getLikeVisiableNum() {
		return getIMVisiableNum();
	}
}
