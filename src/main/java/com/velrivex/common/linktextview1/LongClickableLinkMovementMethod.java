/*
 * Adds long press to links in a TextView. DOWN on a span selects it and posts a delayed long-click
 * runnable, and UP or CANCEL removes that runnable. If it already ran, mLongClicked stops the UP
 * from also clicking. All widgets share one instance and its pending runnable.
 */
package com.velrivex.common.linktextview1;

import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * 链接点击：按下链接后抬起算点击（交给链接的 onClick）；按住超过长按时间算长按
 * （交给 TextView 的长按），长按后抬起不再算点击
 */
public class LongClickableLinkMovementMethod extends LinkMovementMethod {

	private static LongClickableLinkMovementMethod sInstance;

	/**
	 * Posts to the main looper, so the long-press runnable runs on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Runnable mLongClick;
	/**
	 * Set by the runnable and cleared on each DOWN; it decides whether UP may still click.
	 */
	private boolean mLongClicked;

	public static LongClickableLinkMovementMethod getInstance() {
		if (sInstance == null) {
			sInstance = new LongClickableLinkMovementMethod();
		}
		return sInstance;
	}

	/** 取消还没触发的长按 */
	public void removeLongClickCallback() {
		if (mLongClick != null) {
			mHandler.removeCallbacks(mLongClick);
			mLongClick = null;
		}
	}

	private ClickableSpan spanAt(TextView widget, Spannable buffer, MotionEvent event) {
		int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
		int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
		Layout layout = widget.getLayout();
		if (layout == null) {
			return null;
		}
		int line = layout.getLineForVertical(y);
		// Touches right of the line's text end count as no span.
		if (x > layout.getLineRight(line)) {
			return null;
		}
		int off = layout.getOffsetForHorizontal(line, x);
		ClickableSpan[] spans = buffer.getSpans(off, off, ClickableSpan.class);
		return spans.length > 0 ? spans[0] : null;
	}

	@Override
	public boolean onTouchEvent(final TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();
		ClickableSpan span = spanAt(widget, buffer, event);
		if (action == MotionEvent.ACTION_DOWN) {
			// Clears leftover state from the previous gesture before arming a new long press.
			mLongClicked = false;
			removeLongClickCallback();
			if (span != null) {
				// Selecting the span's range gives the pressed link a visible highlight.
				Selection.setSelection(buffer, buffer.getSpanStart(span), buffer.getSpanEnd(span));
				mLongClick = new Runnable() {
					@Override
					public void run() {
						mLongClicked = true;
						// Clears the field so that a later removeLongClickCallback has nothing to
						// remove.
						mLongClick = null;
						widget.performLongClick();
					}
				};
				mHandler.postDelayed(mLongClick, ViewConfiguration.getLongPressTimeout());
				return true;
			}
			Selection.removeSelection(buffer);
			return false;
		}
		if (action == MotionEvent.ACTION_UP) {
			removeLongClickCallback();
			Selection.removeSelection(buffer);
			// A press that turned into a long click does not also click.
			if (span != null && !mLongClicked) {
				span.onClick(widget);
				return true;
			}
			// After a long click, UP is still consumed so the view does not treat it as a tap.
			return mLongClicked;
		}
		if (action == MotionEvent.ACTION_CANCEL) {
			removeLongClickCallback();
			Selection.removeSelection(buffer);
			return false;
		}
		// Other actions, such as MOVE, are consumed while over a span.
		return span != null;
	}
}
