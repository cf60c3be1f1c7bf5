/*
 * A clickable link span whose looks are set through setters. Its pressed state is written by
 * LinkTouchHandler, and the text view redraws it.
 */
package com.velrivex.common.link;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 文字里的一个链接：链接色；setHighlight(true) 时按下显示背景色。点击由 LinkTouchHandler 处理。
 */
public class LinkSpan extends ClickableSpan {
	private final String mUrl;
	private int mTextColor = 0xff96a8d0;
	private int mBgColor = 0;
	private boolean mHighlight = false;
	/**
	 * Package-private so that LinkTouchHandler.setPressed can flip it directly.
	 */
	boolean mPressed = false;

	public LinkSpan(String url) {
		mUrl = url;
	}

	public String getURL() {
		return mUrl;
	}

	public void setTextColor(int color) {
		mTextColor = color;
	}

	public void setBgColor(int color) {
		mBgColor = color;
	}

	public void setHighlight(boolean highlight) {
		mHighlight = highlight;
	}

	@Override
	public void onClick(View widget) {
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(mTextColor);
		ds.setUnderlineText(false);
		// The background shows only when highlighting is on and the span is pressed; 0 leaves no
		// background.
		ds.bgColor = mHighlight && mPressed ? mBgColor : 0;
	}
}
