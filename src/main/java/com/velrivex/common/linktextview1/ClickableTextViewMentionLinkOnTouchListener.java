package com.velrivex.common.linktextview1;

import android.graphics.Color;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Handles touches on a TextView holding MyURLSpan spans. On press it finds the span under the
 * finger, highlights it with a background span and remembers its URL; on release it passes that
 * URL to the OnSomethingClick callback and clears the highlight. A cancel clears the highlight
 * without passing the URL on. The fields carry state from the down event to the move, up and
 * cancel events of the same gesture, and each of these events is also forwarded to
 * LongClickableLinkMovementMethod while a span is pressed.
 */
public class ClickableTextViewMentionLinkOnTouchListener implements
		View.OnTouchListener {

	private boolean find = false;
	private String str;
	private boolean isCancle = false;
	private String color = "#8096a8d0";
	OnSomethingClick listener;

	public interface OnSomethingClick {
		public void onClick(String text);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		TextView widget = (TextView) v;
		Layout layout = widget.getLayout();
		if (layout == null)
			return false;
		int x = (int) event.getX();
		int y = (int) event.getY();
		// Converts the touch point to a line and then to the nearest character offset in the
		// layout.
		int line = layout.getLineForVertical(y);
		int off = layout.getOffsetForHorizontal(line, x);
		TextView tv = (TextView) v;
		Spannable value = SpannableString.valueOf(tv.getText());
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			isCancle = false;
			MyURLSpan[] mSpans = value.getSpans(0, value.length(),
					MyURLSpan.class);
			int findStart = 0;
			int findEnd = 0;
			for (MyURLSpan urlSpan : mSpans) {
				// Set for every span the loop checks, so it ends as the back color of the span
				// that was hit, or of the last span when none matched.
				color = urlSpan.getBackColor();
				int start = value.getSpanStart(urlSpan);
				int end = value.getSpanEnd(urlSpan);
				// Both ends are inclusive: for a span from 3 to 8, offsets 3 through 8 all count
				// as a hit.
				if (start <= off && off <= end) {
					find = true;
					findStart = start;
					findEnd = end;
					str = urlSpan.getURL();
					break;
				}
			}
			float width = layout.getLineWidth(line);
			// Since the nearest offset is used, a touch past the end of a line's text could land
			// on a span ending there; touches beyond the line width are rejected.
			find &= width >= x;

			if (find) {
				LongClickableLinkMovementMethod.getInstance().onTouchEvent(tv,
						value, event);
				BackgroundColorSpan background = new BackgroundColorSpan(
						Color.parseColor(color));
				value.setSpan(background, findStart, findEnd,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv.setText(value);
			}
			// Returning true only on a hit claims the gesture so the later events reach this
			// listener; otherwise the view handles the touch itself.
			return find;

		case MotionEvent.ACTION_CANCEL:
			if (find) {
				isCancle = true;
			}
			// falls through: a cancel clears the highlight like ACTION_UP, without the click
		case MotionEvent.ACTION_UP:

			if (find) {
				// A cancelled gesture still clears the highlight but never passes the URL on.
				if (listener != null && !TextUtils.isEmpty(str) && !isCancle) {
					listener.onClick(str);
				}
				LongClickableLinkMovementMethod.getInstance().onTouchEvent(tv,
						value, event);
				LongClickableLinkMovementMethod.getInstance()
						.removeLongClickCallback();
				// Every BackgroundColorSpan in the text is removed, not only the one added on
				// press.
				BackgroundColorSpan[] backgroundSpans = value
						.getSpans(0, value.length(), BackgroundColorSpan.class);
				for (BackgroundColorSpan backgroundSpan : backgroundSpans) {
					value.removeSpan(backgroundSpan);
				}
				tv.setText(value);
				// Cleared so the next gesture starts without a pressed span.
				find = false;
			}

			if (isCancle) {
				isCancle = false;
			}

			break;
		case MotionEvent.ACTION_MOVE:
			if (find) {
				LongClickableLinkMovementMethod.getInstance().onTouchEvent(tv,
						value, event);
			}
			break;
		}
		return false;
	}
	
	public void setOnclick(OnSomethingClick listener) {
		this.listener = listener;
	}

}
