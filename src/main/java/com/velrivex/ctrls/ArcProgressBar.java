/*
 * Sizes itself to the ring diameter plus stroke width and draws two stroked arcs centred in its
 * bounds. The first is a full circle in the background colour. The second is the progress arc,
 * which starts at -90 degrees (12 o'clock) and sweeps 360 times progress clockwise. Colour and
 * progress setters only redraw; stroke width and radius request a new layout because they change
 * the measured size.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：底色整圈，进度色从12点方向顺时针画出已完成的比例（progress 0~1）
 */
public class ArcProgressBar extends View {
	private int arcBackgroundColor = 0x33000000;
	private int arcColor = 0xff96a8d0;
	private float strokeWidth = 6;
	private int radius = 40;
	private float progress = 0;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public ArcProgressBar(Context context) {
		this(context, null);
	}

	public ArcProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setArcBackgroudColor(int color) {
		arcBackgroundColor = color;
		invalidate();
	}

	public void setArcColor(int color) {
		arcColor = color;
		invalidate();
	}

	public void setStrokeWidth(int width) {
		strokeWidth = width;
		requestLayout();
	}

	public void setRadius(int r) {
		radius = r;
		requestLayout();
	}

	/**
	 * @param percent 已完成的比例，0~1，超出按边界算
	 */
	public void setProgress(float percent) {
		// Clamps out-of-range values, e.g. 1.3 becomes 1 and -0.2 becomes 0, so the sweep stays
		// between 0 and 360 degrees.
		progress = Math.max(0f, Math.min(1f, percent));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With the defaults this is 40*2+6 = 86 px, so half the stroke sits outside the radius on
		// each side.
		int size = (int) (radius * 2 + strokeWidth);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(arcBackgroundColor);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(arcColor);
		canvas.drawArc(oval, -90, 360 * progress, false, paint);
	}
}
