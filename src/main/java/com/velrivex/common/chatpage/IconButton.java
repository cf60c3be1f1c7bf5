/*
 * Builds a button from a LinearLayout that holds one inner horizontal row: an icon ImageView
 * followed by a TextView, both centered. Touch events swap the icon between a normal and a pressed
 * bitmap and, when configured, switch the background and text colors. Setters for text, margins,
 * sizes and images reach into the two child views. Orientation and gravity are forwarded to the
 * inner row once it exists.
 */
package com.velrivex.common.chatpage;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IconButton extends LinearLayout {
	private Bitmap mBmpNormal = null;
	private Bitmap mBmpPress = null;
	/**
	 * -1 means no press background color was set, so dispatchTouchEvent leaves the background
	 * alone; the int -1 itself therefore can never act as a touch background color.
	 */
	private int mDownColor = -1;
	private int mUpColor = -1;
	/**
	 * 0 means no touch text color was set, so the value 0 is likewise excluded as a touch text
	 * color.
	 */
	private int mDownTxColor = 0;
	private int mUpTxColor = 0;
	private ImageView mIcon;
	private TextView mText;
	private LinearLayout mContent;

	public IconButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public IconButton(Context context) {
		super(context);
		initialize(context);
	}

	/**
	 * initialize runs only after the superclass constructor returns, so mContent is still null
	 * during that constructor; the setOrientation and setGravity overrides check for this. The row
	 * fills the width and wraps its height.
	 */
	private void initialize(Context context) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		mContent = new LinearLayout(context);
		mContent.setOrientation(LinearLayout.HORIZONTAL);
		addView(mContent, params);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params1.gravity = Gravity.CENTER;
		
		mIcon = new ImageView(context);
		mContent.addView(mIcon, params1);
		mIcon.setScaleType(ScaleType.CENTER_INSIDE);

		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params2.gravity = Gravity.CENTER;
		mText = new TextView(context);
		mContent.addView(mText, params2);
	}

	/**
	 * Stores both bitmaps for dispatchTouchEvent and shows the normal one right away. A null press
	 * bitmap leaves the icon empty while a finger is down.
	 */
	public void setButtonImage(Bitmap bmpNormal, Bitmap bmpPress) {
		mBmpNormal = bmpNormal;
		mBmpPress = bmpPress;
		mIcon.setImageBitmap(mBmpNormal);
	}

	public void setButtonImage(int resNormal, int resPress) {
		// Both resources are decoded eagerly here, so each call holds two full bitmaps in memory
		// for the life of the button.
		mBmpNormal = BitmapFactory.decodeResource(getResources(), resNormal);
		mBmpPress = BitmapFactory.decodeResource(getResources(), resPress);
		mIcon.setImageBitmap(mBmpNormal);
	}

	public void setText(String text) {
		mText.setText(text);
	}
	
	public void setTextMarginLeft(int marginL){
		// The cast holds because initialize added mText with LinearLayout.LayoutParams. Passing
		// the params back through setLayoutParams makes the new margin apply on the next layout.
		LinearLayout.LayoutParams p =(LinearLayout.LayoutParams ) mText.getLayoutParams();
		p.leftMargin = marginL;
		mText.setLayoutParams(p);
		mText.invalidate();
	}
	
	public void setIconMarginLeft(int marginL){
		LinearLayout.LayoutParams p =(LinearLayout.LayoutParams ) mIcon.getLayoutParams();
		p.leftMargin = marginL;
		mIcon.setLayoutParams(p);
		mIcon.invalidate();
		
	}

	/**
	 * Once the inner row exists, orientation and gravity go to it, not this layout, so they
	 * arrange the icon against the text.
	 */
	@Override
	public void setOrientation(int Orientation) {
		// Null only before initialize has built the row, for example during the superclass
		// constructor.
		if (mContent == null) {
			super.setOrientation(Orientation);
			return;
		}
		mContent.setOrientation(Orientation);
	}

	@Override
	public void setGravity(int gravity) {
		if (mContent == null) {
			super.setGravity(gravity);
			return;
		}
		mContent.setGravity(gravity);
		mContent.requestLayout();
	}

	@Override
	public void setMinimumWidth(int minWidth) {
		// Forwarded to the inner row without a null check, so this relies on initialize having
		// already run.
		mContent.setMinimumWidth(minWidth);
	}

	public void setSpace(int space) {
		// Replaces the icon's layout params outright instead of editing them, so any centered
		// gravity, left margin or size set earlier is dropped. Call it before setIconMarginLeft or
		// setIconSize.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = space;
		mIcon.setLayoutParams(params);
	}

	public void setTextColor(int color) {
		mText.setTextColor(color);
	}
	
	public void setTextColor(ColorStateList color){
		mText.setTextColor(color);
	}


	public void setTextGravity(int gravity) {
		mText.setGravity(gravity);
	}

	public void setTextMarginTop(int top) {
		if (mText != null) {
			LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) mText
					.getLayoutParams();
			params.topMargin = top;
			mText.invalidate();
		}
	}

	public void setTextSize(int size) {
		mText.setTextSize(size);
	}
	
	public void setTextSize(int type, int size){
		mText.setTextSize(type,size);
	}	

	/**
	 * Only stores the colors; dispatchTouchEvent applies them on down and on up or cancel. Passing
	 * -1 for either side keeps that side's background unchanged.
	 */
	public void setOnTouchColor(int colorDown, int colorUp) {
		mDownColor = colorDown;
		mUpColor = colorUp;
	}

	/**
	 * Stored for dispatchTouchEvent; a value of 0 leaves the text color as it is on that side.
	 */
	public void setOnTouchTextColor(int colorDown, int colorUp) {
		mDownTxColor = colorDown;
		mUpTxColor = colorUp;
	}
	
	public void setIconBackgroundDrawable(Drawable d){
		mIcon.setBackgroundDrawable(d);
	}

	/**
	 * ACTION_DOWN shows the press bitmap and ACTION_UP or CANCEL restores the normal one. Other
	 * actions, such as MOVE, leave the current look unchanged.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int act = event.getAction();
		if (act == MotionEvent.ACTION_DOWN) {
			mIcon.setImageBitmap(mBmpPress);
			// Skipped when setOnTouchColor was never called, since the field still holds its
			// initial -1.
			if (mDownColor != -1)
				setBackgroundColor(mDownColor);
			if (mDownTxColor != 0)
				mText.setTextColor(mDownTxColor);
		}
		if (act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_CANCEL) {
			mIcon.setImageBitmap(mBmpNormal);
			if (mUpColor != -1)
				setBackgroundColor(mUpColor);
			if (mUpTxColor != 0)
				mText.setTextColor(mUpTxColor);
		}
		return super.onTouchEvent(event);
	}
	
	public void setIconSize(int w,int h){
		// Same cast as in setIconMarginLeft. w and h may be pixel sizes or the LayoutParams
		// MATCH_PARENT and WRAP_CONTENT constants.
		LinearLayout.LayoutParams p =(LinearLayout.LayoutParams ) mIcon.getLayoutParams();
		p.width = w;
		p.height = h;
		mIcon.setLayoutParams(p);
		mIcon.invalidate();
		
	}

}
