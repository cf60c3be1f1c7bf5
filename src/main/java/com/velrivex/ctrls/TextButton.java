/*
 * Stacks a centered text label over a centered image button in one frame so they act as a single
 * labelled button: clicks and images go to the image button, text styling goes to the label, and
 * setSize keeps the button and the frame at one size.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class TextButton extends FrameLayout {

	private ImageButton mImageButton;
	private TextView mText;
	
	
	public TextButton(Context context) {
		super(context);
		initialize(context);
	}
	
	public TextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public TextButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	private void initialize(Context context) {
		LayoutParams lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		mImageButton = new ImageButton(context);
		addView(mImageButton, lp);
		
		lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		mText = new TextView(context);
		addView(mText, lp);
		// A non-clickable label does not consume touches, so the frame passes them on to the image
		// button drawn beneath it.
		mText.setClickable(false);
	}
	
	/**
	 * The wrapper reports this TextButton, not the inner image button, as the clicked view; a null
	 * listener is ignored and leaves any earlier one attached.
	 */
	public void setOnClickListener(final OnClickListener l) {
		if (l != null) {
			mImageButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					l.onClick(TextButton.this);
				}
			});
		}
	}
	
	/**
	 * The picture is stretched to fill the new size; if this frame has no layout params yet, such
	 * as before it joins a parent, only the image button is resized.
	 */
	public void setSize(int width,int height) {
		LayoutParams lp = (LayoutParams) mImageButton.getLayoutParams();
		if (lp != null) {
			lp.width = width;
			lp.height = height;
			mImageButton.setLayoutParams(lp);
			mImageButton.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		
		ViewGroup.LayoutParams pp = getLayoutParams();
		if (pp != null) {
			pp.width = width;
			pp.height = height;
			setLayoutParams(pp);
		}
	}
	
	public void setButtonImage(int resNormal, int resPress) {
		mImageButton.setButtonImage(resNormal, resPress);
	}
	
	public void setTextSize(int size) {
		mText.setTextSize(size);
	}
	
	public void setTextColor(int color) {
		mText.setTextColor(color);
	}
	
	public void setText(String s) {
		mText.setText(s);
	}
}
