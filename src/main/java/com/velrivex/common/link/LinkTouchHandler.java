/*
 * Turns raw touch events on a TextView into link presses. It finds the LinkSpan under the finger,
 * marks it pressed so it redraws, and fires the callback only when the press ends on the same
 * span. One handler tracks one pressed span at a time.
 */
package com.velrivex.common.link;

import android.text.Layout;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 文字控件的触摸：按下 LinkSpan 时让它显示按下状态，在同一个链接上抬起时回调它的地址
 */
public class LinkTouchHandler {

	public interface LinkClickCallback {
		public void onLinkClick(String url);
	}

	private LinkClickCallback mCallback;
	private LinkSpan mPressedSpan;

	public void setLinkClickCallback(LinkClickCallback callback) {
		mCallback = callback;
	}

	private LinkSpan spanAt(TextView tv, MotionEvent event) {
		Layout layout = tv.getLayout();
		if (layout == null || !(tv.getText() instanceof Spanned)) {
			return null;
		}
		// Moves the touch into layout coordinates by removing padding and adding scroll.
		int x = (int) event.getX() - tv.getTotalPaddingLeft() + tv.getScrollX();
		int y = (int) event.getY() - tv.getTotalPaddingTop() + tv.getScrollY();
		int line = layout.getLineForVertical(y);
		// A tap to the right of a short line's text counts as no link, so it does not hit the span
		// at the line's last character.
		if (x > layout.getLineRight(line)) {
			return null;
		}
		int off = layout.getOffsetForHorizontal(line, x);
		LinkSpan[] spans = ((Spanned) tv.getText()).getSpans(off, off, LinkSpan.class);
		// If spans overlap, the first one returned wins.
		return spans.length > 0 ? spans[0] : null;
	}

	private void setPressed(TextView tv, LinkSpan span) {
		if (mPressedSpan != null) {
			mPressedSpan.mPressed = false;
		}
		mPressedSpan = span;
		if (span != null) {
			span.mPressed = true;
		}
		// Redraws so that updateDrawState picks up the changed pressed flags.
		tv.invalidate();
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (!(v instanceof TextView)) {
			return false;
		}
		TextView tv = (TextView) v;
		LinkSpan span = spanAt(tv, event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				setPressed(tv, span);
				// DOWN is consumed only on a link, so that the view receives the rest of the
				// gesture.
				return span != null;
			case MotionEvent.ACTION_MOVE:
				// Sliding off the pressed link cancels the press; sliding back onto it does not
				// press it again.
				if (mPressedSpan != null && span != mPressedSpan) {
					setPressed(tv, null);
				}
				return mPressedSpan != null;
			case MotionEvent.ACTION_UP:
				LinkSpan pressed = mPressedSpan;
				setPressed(tv, null);
				// Fires only if the finger lifts on the same span it pressed.
				if (pressed != null && pressed == span && mCallback != null) {
					mCallback.onLinkClick(pressed.getURL());
				}
				return pressed != null;
			case MotionEvent.ACTION_CANCEL:
				setPressed(tv, null);
				return false;
		}
		return false;
	}
}
