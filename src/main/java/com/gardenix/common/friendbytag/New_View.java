/*
 * A LinearLayout that inflates share_picture into itself when it is built from XML with
 * attributes.
 */
package com.gardenix.common.friendbytag;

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
