/*
 * Hands out one lazily created shared instance; it adds no behaviour of its own to
 * LinkMovementMethod.
 */
package com.velrivex.common.link;

import android.text.method.LinkMovementMethod;

/**
 * 让含链接的文字可点（链接的点击由 LinkTouchHandler 先处理）
 */
public class ClickableMovementMethod extends LinkMovementMethod {

	private static ClickableMovementMethod sInstance;

	public static ClickableMovementMethod getInstance() {
		if (sInstance == null) {
			sInstance = new ClickableMovementMethod();
		}
		return sInstance;
	}
}
