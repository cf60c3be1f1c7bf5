/*
 * Draws a vertical index strip of a star followed by A to Z and turns touches on it into letter
 * selections. onSizeChanged sets the drawing band to three quarters of the view height. onDraw and
 * dispatchTouchEvent both center that band vertically, so a letter's drawn row and its touch row
 * use the same arithmetic. The selected index in choose is highlighted on redraw, shown in an
 * optional TextView and reported to an optional listener. Lifting the finger clears the selection.
 */
package com.velrivex.common.countrychoose;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velrivex.utils.Utils;
import com.garnefen.circle.PLog;

public class SideBar extends View {
	/**
	 * Index 0 is the star entry. The listener and TextView receive these exact strings, and both
	 * the row height and the touch mapping divide by this array's length.
	 */
	public static String[] LETTERS = { "★", "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z" };
	/**
	 * Index of the highlighted entry, or -1 when nothing is selected; -1 matches no loop index in
	 * onDraw, so no letter is highlighted.
	 */
	private int choose = -1;
	private Paint paint = new Paint();
	private TextView textView;
	private float textSize = Utils.getRealPixel(22);

	/**
	 * Fraction of the view height used by the letters; the rest is split evenly above and below
	 * them.
	 */
	private float heightScale = 0.75f;

	private int height;
	private int width;
	private int initialHeight  = 0;
	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Falls back to the full view size only while onSizeChanged has not yet set height.
		if(height<1)
		{
			height = getHeight();
			width = getWidth();
		}
		
		int singleHeight = height / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(Color.BLACK);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(textSize);
			if (i == choose) {
				paint.setColor(Color.parseColor("#3399ff"));
				paint.setFakeBoldText(true);
			}
			float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;
			// Example: view 800 high, band 600 gives singleHeight 22 and an offset of (800-600)/2 = 100,
			// so "★" sits on baseline 122 and "A" on 144.
			float yPos = singleHeight * i + singleHeight + (getHeight() - height)/2;
			canvas.drawText(LETTERS[i], xPos, yPos, paint);
			// The reset clears the fake bold set for the selected entry, so it does not carry into
			// later letters.
			paint.reset();
		}

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		super.onSizeChanged(w, h, oldw, oldh);
		if(initialHeight<1)
		{
			initialHeight  = h;
		}
		// Letters occupy three quarters of the new height; for example, h of 800 gives a band of
		// 600.
		height = (int)(h*heightScale);
		width = w;
		PLog.out("height == "+height);
		PLog.out("h == "+h);
		PLog.out("getHeight == "+getHeight());

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoose = choose;
		final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
		// Maps y into the band: with an 800 view and a 600 band, y of 150 gives (150-100)/600*27 =
		// 2.25, truncated to 2, which is B. The int cast truncates toward zero, so a touch up to
		// one row above the band still yields 0. Positions below the band give 27 or more and are
		// ignored further down.
		final int newChoose = (int) ((y-(getHeight() - height)/2) / height * LETTERS.length);
		switch (action) {
		// Lifting the finger clears the highlight and hides the TextView without notifying the
		// listener.
		case MotionEvent.ACTION_UP:
			setBackgroundDrawable(new ColorDrawable(0x00000000));
			choose = -1;
			invalidate();
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
			break;

		// Any other action, such as down or move, reports a letter only when the index has changed
		// and lies within the array.
		default:
			if (oldChoose != newChoose) {
				if (newChoose >= 0 && newChoose < LETTERS.length) {
					if (listener != null) {
						listener.onTouchingLetterChanged(LETTERS[newChoose]);
					}

					if (textView != null) {
						textView.setText(LETTERS[newChoose]);
						textView.setVisibility(View.VISIBLE);
					}

					choose = newChoose;
					invalidate();
				}
			}

			break;
		}
		// Consumes every event so the strip keeps receiving the whole gesture.
		return true;
	}

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

}
