/*
 * A RelativeLayout that stacks a single-line, centred TextView over an ImageView anchored at its
 * top-left. Setters style the text, set the icon's image, background, scale type and size, and
 * adjust the text padding. Every constructor calls initViews, so both children exist before any
 * setter runs. The layoutParams field is a shared scratch object, reassigned on each use.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.AppConfig;

/**
 * 图片加文字的组件，样式可定制
 */
public class ContinueView extends RelativeLayout {
	ImageView iconView;
	RelativeLayout.LayoutParams layoutParams;
	TextView titleText;

	public ContinueView(Context context) {
		super(context);
		initViews(context);

	}

	public ContinueView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	public ContinueView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		iconView = new ImageView(context);
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The icon has no position rules, so it sits at the top-left and the centred text added
		// next draws over it.
		this.addView(iconView, layoutParams);

		titleText = new TextView(context);
		titleText.setSingleLine();

		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(CENTER_IN_PARENT);
		titleText.setGravity(Gravity.CENTER);
		this.addView(titleText, layoutParams);
	}

	public void setText(String text) {
		titleText.setText(text);
	}

	public void setTextStyle(int color, int size) {
		// A size of -1 keeps the current text size, and the colour is applied either way.
		if (size != -1) {
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		}
		titleText.setTextColor(color);
	}

	public void setImage(int id) {
		iconView.setImageResource(id);
		// The theme is applied again after each image change, on the newly set drawable.
		AppConfig.applyTheme(iconView);
	}

	public void setBackground(int drawable) {
		// The drawable goes on the icon's background, not on this container's.
		iconView.setBackgroundResource(drawable);
	}

	public TextView getTextView() {
		return titleText;
	}

	public ImageView getImageView() {
		return iconView;
	}

	public void setImageScaleType(ImageView.ScaleType scaleType) {
		iconView.setScaleType(scaleType);
	}

	public void setIconSize(int width, int height) {
		// Fresh params replace the icon's old ones. Any rules it had would be lost, but initViews
		// gives it none.
		layoutParams = new LayoutParams(width, height);
		iconView.setLayoutParams(layoutParams);
	}

	public void setTextPadding(int left, int top, int right, int bootom) {
		titleText.setPadding(left, top, right, bootom);
	}
}
