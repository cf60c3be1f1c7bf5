/*
 * Callback for a tapped link inside a text view.
 */
package com.velrivex.common.friendpage;

import android.view.View;

/**
 * 文字里的链接被点击：view 是文字控件，link 是这个链接对应的地址
 */
public interface OnLinkClickListener {
	public void onLinkClick(View view, String link);
}
