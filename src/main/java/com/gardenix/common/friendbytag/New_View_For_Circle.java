/*
 * A LinearLayout that inflates show_pic_from_circle into itself when it is built from XML with
 * attributes.
 */
package com.gardenix.common.friendbytag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.garnefen.circle.R;

public class New_View_For_Circle extends LinearLayout {

	public New_View_For_Circle(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(getContext()).inflate(R.layout.show_pic_from_circle, this, true);
	}
}
