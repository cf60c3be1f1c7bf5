/*
 * Draws a progress ring whose drawn radius shrinks to fit the view, with progress given as a 0..1
 * fraction or as a count pair. The background ring is drawn only when its colour is non-zero. Size
 * setters request layout as well as a redraw.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度：底环一种颜色，进度弧一种颜色，从 12 点钟方向顺时针画
 */
public class CircleProgressView extends View
{
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mArcColor = 0xff809fd8;
	/**
	 * A value of 0 means no background ring is drawn.
	 */
	private int mArcBgColor = 0;
	private float mStrokeWidth = 6;
	private int mRadius = 40;
	private float mProgress = 0; //0..1

	public CircleProgressView(Context context)
	{
		super(context);
	}

	public CircleProgressView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setArcColor(int color)
	{
		mArcColor = color;
		invalidate();
	}

	public void setArcBackgroudColor(int color)
	{
		mArcBgColor = color;
		invalidate();
	}

	public void setStrokeWidth(float width)
	{
		mStrokeWidth = width;
		requestLayout();
		invalidate();
	}

	public void setRadius(int radius)
	{
		mRadius = radius;
		requestLayout();
		invalidate();
	}

	/**
	 * @param progress 0~1
	 */
	public void setProgress(float progress)
	{
		// Clamped to 0..1, so over-full counts still draw just one full ring.
		mProgress = Math.max(0, Math.min(1, progress));
		invalidate();
	}

	public void setProgress(int now, int total)
	{
		// A zero or negative total gives 0 instead of dividing by zero; e.g. 3 of 12 gives 0.25, a
		// 90-degree arc.
		setProgress(total > 0 ? (float)now / total : 0);
	}

	public float getProgress()
	{
		return mProgress;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The default measured size is 40*2+6 = 86 px.
		int size = (int)(mRadius * 2 + mStrokeWidth);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// Keeps the stroke inside the view: in a 60 px view the centre is 30, so r = min(40, 30-3)
		// = 27.
		float r = Math.min(mRadius, Math.min(cx, cy) - mStrokeWidth / 2);
		mOval.set(cx - r, cy - r, cx + r, cy + r);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mStrokeWidth);
		if(mArcBgColor != 0)
		{
			mPaint.setColor(mArcBgColor);
			canvas.drawArc(mOval, 0, 360, false, mPaint);
		}
		mPaint.setColor(mArcColor);
		canvas.drawArc(mOval, -90, 360 * mProgress, false, mPaint);
	}
}
