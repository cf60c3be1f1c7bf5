/*
 * Custom LinearLayout that, when built from XML, inflates the share_picture layout and attaches it
 * directly as its own children.
 */
package com.velrivex.common.friendbytag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.garnefen.circle.R;

public class New_View extends LinearLayout {
	public New_View(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(getContext()).inflate(R.layout.share_picture, this, true);
	}
}
