/*
 * Callback run when an opened page closes, carrying that page's result as an untyped object.
 */
package com.velrivex.common.friendbytag;

/**
 * 打开的页面关闭时通知打开它的一方，args 为页面给的结果。
 */
public interface PageCloseListener {
	void onPageClose(Object args);
}
