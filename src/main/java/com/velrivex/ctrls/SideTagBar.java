/*
 * Vertical letter index where each letter fills one fixed cell, stacked top to bottom, and a touch
 * maps the finger's y position to a cell. mChoose is the only touch state: onDraw reads it to
 * highlight the pressed letter, and it resets when the finger lifts.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.velrivex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The letter index bar at the side of a member list: one letter per 50 scaled units, 40 wide.
 * Touching or dragging over a letter tells the listener the letter and its place, with state true
 * while the finger is down and false when it lifts.
 */
public class SideTagBar extends View {
	private List<String> mLetters = new ArrayList<String>();
	private OnTouchBarListener mListener;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mChoose = -1;

	public SideTagBar(Context context, List<String> letters) {
		super(context);
		setLetterList(letters);
		mPaint.setTextSize(Utils.getRealPixel(24));
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setLetterList(List<String> letters) {
		// Copying keeps the bar apart from later changes to the caller's list; layout is requested
		// because the bar's height depends on the letter count.
		mLetters = new ArrayList<String>(letters);
		requestLayout();
		invalidate();
	}

	public void setOnTouchBarLisstener(OnTouchBarListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure specs are ignored, so the parent's limits never shrink the bar.
		setMeasuredDimension(Utils.getRealPixel(40), Utils.getRealPixel(50) * mLetters.size());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int cell = Utils.getRealPixel(50);
		for (int i = 0; i < mLetters.size(); i++) {
			mPaint.setColor(i == mChoose ? 0xff96a8d0 : 0xff999999);
			// Subtracting half of ascent plus descent centres the glyph vertically in its cell.
			canvas.drawText(mLetters.get(i), getWidth() / 2f, cell * i + cell / 2f - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mLetters.isEmpty()) {
			return false;
		}
		// Clamped so drags above or below the bar pick the first or last letter; with cell 50 and
		// y 130 the index is 2.
		int pos = Math.max(0, Math.min(mLetters.size() - 1, (int) (event.getY() / Utils.getRealPixel(50))));
		// The listener sees true throughout a drag and, on lift, the letter under the finger with
		// false.
		boolean down = event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL;
		mChoose = down ? pos : -1;
		invalidate();
		if (mListener != null) {
			mListener.onTouch(mLetters.get(pos), pos, down);
		}
		return true;
	}

	public interface OnTouchBarListener {
		void onTouch(String letter, int pos, boolean state);
	}
}
