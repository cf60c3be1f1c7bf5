/*
 * Describes one kind of clickable text: a pattern that finds it, plus colour, underline, pressed
 * highlight alpha and a click listener.
 */
package com.velrivex.common.linktextview;

import java.util.regex.Pattern;

/**
 * 文字里一类可点击的链接：用正则找出要高亮的文字（如 #话题#），带颜色、下划线、按下时的高亮透明度和点击回调
 */
public class Link {

	public interface OnClickListener {
		/**
		 * @param clickedText 被点击的那段文字（正则匹配到的整段）
		 */
		public void onClick(String clickedText);
	}

	private Pattern pattern;
	private int textColor;
	private boolean underlined = true;
	/**
	 * Defaults to 0.2 until setHighlightAlpha is called.
	 */
	private float highlightAlpha = .2f;
	private OnClickListener clickListener;

	public Link(Pattern pattern) {
		this.pattern = pattern;
	}

	/**
	 * Each setter returns this, so a Link can be built in one chain.
	 */
	public Link setTextColor(int color) {
		textColor = color;
		return this;
	}

	public Link setUnderlined(boolean b) {
		underlined = b;
		return this;
	}

	public Link setHighlightAlpha(float alpha) {
		highlightAlpha = alpha;
		return this;
	}

	public Link setOnClickListener(OnClickListener l) {
		clickListener = l;
		return this;
	}
}
