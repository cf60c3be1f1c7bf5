/*
 * Builds a button from a centered image button with a centered text label stacked over it in one
 * frame. The label is added second, so it draws on top, and it does not take clicks. Clicks land
 * on the image button and are forwarded so that listeners see the whole control as the source. The
 * size, image and text setters pass straight through to the two children.
 */
package com.gardenix.ctrls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class TextButton extends FrameLayout
{
	private ImageButton mImageButton;
	private TextView mText;
	
	public TextButton(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    initialize(context);
	}

	public TextButton(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    initialize(context);
	}
	
	public TextButton(Context context) {
	    super(context);
	    initialize(context);
	}
	
	private void initialize(Context context) {
		LayoutParams lParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lParams.gravity = Gravity.CENTER;
		mImageButton = new ImageButton(context);
		addView(mImageButton, lParams);
		
		lParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lParams.gravity = Gravity.CENTER;
		mText = new TextView(context);
		addView(mText, lParams);
		// Keeping the label non-clickable lets touches fall through to the image button, which
		// holds the click listener.
		mText.setClickable(false);
	}
	
	// Clicks are taken by the inner image button and reported as coming from this view
	@Override
	public void setOnClickListener(final View.OnClickListener l) {
		// A null listener is ignored, so any listener set earlier stays on the image button.
		if (l != null)
			mImageButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					// Passes this frame, not the inner button, as the clicked view.
					l.onClick(TextButton.this);
				}
			});
	}
	
	public void setSize(int w, int h) {
		// These params exist because initialize added the child with them; FIT_XY then stretches
		// the images to fill the new box.
		LayoutParams lParams = (LayoutParams)mImageButton.getLayoutParams();
		if (lParams != null) {
			lParams.width = w;
			lParams.height = h;
			mImageButton.setLayoutParams(lParams);
			mImageButton.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		// The frame's own params are null until it is placed in a parent, so calling this before
		// attachment resizes only the image button.
		ViewGroup.LayoutParams pLayoutParams = getLayoutParams();
		if (pLayoutParams != null) {
			pLayoutParams.width = w;
			pLayoutParams.height = h;
			setLayoutParams(pLayoutParams);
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
	
	public void setText(String text) {
		mText.setText(text);
	}
}
