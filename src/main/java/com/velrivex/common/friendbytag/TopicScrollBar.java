/*
 * A LinearLayout fixed to horizontal orientation in both constructors, so children added to it
 * line up left to right; it has no other behavior.
 */
package com.velrivex.common.friendbytag;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 遇见页的话题横条：放在 HorizontalScrollView 里，话题项从左到右排成一行。
 */
public class TopicScrollBar extends LinearLayout {

	public TopicScrollBar(Context context) {
		this(context, null);
	}

	public TopicScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}
}
