/*
 * A compound button: an inner LinearLayout holds an icon ImageView and a TextView, and the setters
 * style those two views. The press look comes from value pairs stored by setButtonImage,
 * setButtonDrawable, setOnTouchColor and setOnTouchTextColor. dispatchTouchEvent applies the first
 * value of each pair on down and the second on up or cancel. A bitmap pair takes priority over a
 * drawable pair.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

// 自定义按钮类
public class IconButton extends LinearLayout {

	/**
	 * Inner row that holds the icon and text; setOrientation, setSpace and setIconPosition act on
	 * it rather than on this layout.
	 */
	private LinearLayout mContent; // 容器布局

	private TextView mText; // 文本标签
	private ImageView mIcon; // 图标

	/**
	 * Bitmap pair; if both bitmaps and drawables are set, the bitmaps win on every touch.
	 */
	private Bitmap mBmpNormal = null; // 正常时按钮图片
	private Bitmap mBmpPress = null; // 按下时按钮图片

	private Drawable mDrawNormal = null; // 正常时按钮图片
	private Drawable mDrawPress = null; // 按下时按钮图片

	/**
	 * -1 means no background change on touch; otherwise setBackgroundColor is called with the
	 * stored color.
	 */
	private int mDownColor = -1;
	private int mUpColor = -1;

	/**
	 * 0 means the text color is left unchanged on touch.
	 */
	private int mDownTxColor = 0;
	private int mUpTxColor = 0;

	public IconButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public IconButton(Context context) {
		super(context);
		initialize(context);
	}

	/**
	 * The row fills the width and wraps its height, with the icon added before the text, both
	 * centered.
	 */
	private void initialize(Context context) {

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;

		mContent = new LinearLayout(context);
		mContent.setOrientation(LinearLayout.HORIZONTAL);
		addView(mContent, params);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;

		mIcon = new ImageView(context);
		mContent.addView(mIcon, params);
		mIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;

		mText = new TextView(context);
		mContent.addView(mText, params);
	}

	/**
	 * Rebuilds the row with brand-new views: true puts the icon first, false puts the text first.
	 * Any image, text, size, color or margin set on the old mIcon and mText is lost, so call this
	 * before the other setters.
	 */
	public void setIconPosition(boolean isright) {
		mContent.removeAllViews();

		if (isright) {
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;

			mIcon = new ImageView(getContext());
			mContent.addView(mIcon, params);
			mIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;

			mText = new TextView(getContext());
			mContent.addView(mText, params);
		} else {
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;

			mText = new TextView(getContext());
			mContent.addView(mText, params);

			params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;

			mIcon = new ImageView(getContext());
			mContent.addView(mIcon, params);
			mIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
	}

	public void setButtonDrawable(Drawable drawnormal, Drawable drawpress) {
		mDrawNormal = drawnormal;
		mDrawPress = drawpress;
		// The press drawable is shown only when no press bitmap is set.
		mIcon.setImageDrawable(drawnormal);
	}

	// 设置按钮图标
	public void setButtonImage(Bitmap imgNormal, Bitmap imgPress) {
		mBmpNormal = imgNormal;
		mBmpPress = imgPress;
		mIcon.setImageBitmap(mBmpNormal);
	}

	// 设置按钮图标
	public void setButtonImage(int imgNormal, int imgPress) {
		// Decodes both resource ids at once, so both bitmaps stay in memory for as long as the
		// button keeps them.
		mBmpNormal = BitmapFactory.decodeResource(getResources(), imgNormal);
		mBmpPress = BitmapFactory.decodeResource(getResources(), imgPress);
		mIcon.setImageBitmap(mBmpNormal);
	}

	// 设置文本标签内容
	public void setText(String text) {
		mText.setText(text);
	}

	public void setTextSize(int type, int size) {
		mText.setTextSize(type, size);
	}

	// 获取文本标签内容
	public String getText() {
		return mText.getText().toString();
	}

	/**
	 * 设置图标方向
	 */
	@Override
	public void setOrientation(int Orientation) {
		// mContent is null until initialize runs, so any call before then configures this outer
		// layout instead.
		if (mContent == null) {
			super.setOrientation(Orientation);
			return;
		}
		mContent.setOrientation(Orientation);
	}

	/**
	 * 设置图标文字间隔
	 */
	public void setSpace(int space) {
		// Index 1 is whichever view is second: the text after the constructor or
		// setIconPosition(true), the icon after setIconPosition(false).
		View v = mContent.getChildAt(1);
		LinearLayout.LayoutParams lp = (LayoutParams) v.getLayoutParams();

		// The gap goes on the second view's leading side. For example, setSpace(8) gives an
		// 8-pixel left margin in a horizontal row, or an 8-pixel top margin in a vertical one.
		if (mContent.getOrientation() == LinearLayout.HORIZONTAL) {
			lp.leftMargin = space;
		} else if (mContent.getOrientation() == LinearLayout.VERTICAL) {
			lp.topMargin = space;
		}

		v.setLayoutParams(lp);
	}

	public void setTextColor(int color) {
		mText.setTextColor(color);
	}

	public void setTextColor(ColorStateList colorStateList) {
		mText.setTextColor(colorStateList);
	}

	/**
	 * 设置字对齐方式
	 */
	public void setTextGravity(int gravity) {
		mText.setGravity(gravity);
	}

	/**
	 * 设置字号
	 */
	public void setTextSize(int size) {
		mText.setTextSize(size);
	}

	/**
	 * png1 is the background color used on down and png2 the one used on up or cancel; passing -1
	 * disables either.
	 */
	public void setOnTouchColor(int png1, int png2) {
		mDownColor = png1;
		mUpColor = png2;
	}

	public void setOnTouchTextColor(int png1, int png2) {
		mDownTxColor = png1;
		mUpTxColor = png2;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only down, up and cancel change the look; move events leave it as it is.
		int act = event.getAction();

		if (act == MotionEvent.ACTION_DOWN) {
			if (mBmpPress != null) {
				mIcon.setImageBitmap(mBmpPress);
			} else if (mDrawPress != null) {
				mIcon.setImageDrawable(mDrawPress);
			}
			if (mDownColor != -1) {
				setBackgroundColor(mDownColor);
			}
			if (mDownTxColor != 0) {
				mText.setTextColor(mDownTxColor);
			}
		}
		if (act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_CANCEL) {
			if (mBmpNormal != null) {
				mIcon.setImageBitmap(mBmpNormal);
			} else if (mDrawNormal != null) {
				mIcon.setImageDrawable(mDrawNormal);
			}
			if (mUpColor != -1) {
				setBackgroundColor(mUpColor);
			}
			if (mUpTxColor != 0) {
				mText.setTextColor(mUpTxColor);
			}
		}
		// The result comes from this layout's own onTouchEvent, so the whole button handles the
		// touch as one view.
		return super.onTouchEvent(event);
	}

	public void setTextMarginLeft(int marginL) {
		// The cast holds because mText is always added to mContent, which is a LinearLayout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mText
				.getLayoutParams();
		lp.leftMargin = marginL;
		mText.setLayoutParams(lp);
		mText.invalidate();
	}

	public void setIconMarginLeft(int marginL) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mIcon
				.getLayoutParams();
		lp.leftMargin = marginL;
		mIcon.setLayoutParams(lp);
		mIcon.invalidate();
	}

	public void setTextAlpha(float val) {
		// Values outside 0 to 1 are ignored and leave the current alpha unchanged.
		if (val >= 0 && val <= 1) {
			mText.setAlpha(val);
		}
	}
}
