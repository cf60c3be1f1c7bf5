/*
 * ImageView that is clickable from construction and can take a two-image selector, so it shows the
 * press image while pressed or selected.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 图片按钮：常态一张图，按下一张图
 */
public class ImageButton extends ImageView
{
	public ImageButton(Context context)
	{
		super(context);
		setClickable(true);
	}

	public ImageButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setClickable(true);
	}

	/**
	 * @param normal 常态图片资源
	 * @param press 按下时的图片资源
	 */
	public void setButtonImage(int normal, int press)
	{
		Drawable n = getResources().getDrawable(normal);
		Drawable p = getResources().getDrawable(press);
		StateListDrawable states = new StateListDrawable();
		// A state list uses the first entry that matches, so the empty catch-all state must come
		// last or it would hide the press image.
		states.addState(new int[]{android.R.attr.state_pressed}, p);
		states.addState(new int[]{android.R.attr.state_selected}, p);
		states.addState(new int[]{}, n);
		setImageDrawable(states);
	}
}
