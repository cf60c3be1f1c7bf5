/*
 * Stand-in for the zxing viewfinder overlay (com.zxing.view), not served by Maven Central: darkens
 * the preview around a centred square where the code is to be held.
 */
package com.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ViewfinderView extends View {
	private final Paint mPaint = new Paint();
	private boolean mCleared;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void drawViewfinder() {
		mCleared = false;
		invalidate();
	}

	public void clear() {
		mCleared = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mCleared) {
			return;
		}
		// Square: two thirds of the shorter side, not the camera's framing rectangle; no scan line
		// is drawn.
		int w = getWidth(), h = getHeight(), side = Math.min(w, h) * 2 / 3;
		int l = (w - side) / 2, t = (h - side) / 2;
		mPaint.setColor(0x88000000);
		canvas.drawRect(0, 0, w, t, mPaint);
		canvas.drawRect(0, t + side, w, h, mPaint);
		canvas.drawRect(0, t, l, t + side, mPaint);
		canvas.drawRect(l + side, t, w, t + side, mPaint);
		mPaint.setColor(Color.GREEN);
		mPaint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(l, t, l + side, t + side, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
	}
}
