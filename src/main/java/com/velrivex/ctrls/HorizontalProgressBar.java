/*
 * A flat horizontal bar that fills a rectangle from its left edge in proportion to a progress
 * fraction. The setters store the fraction and call invalidate. onDraw then turns the fraction
 * into a pixel width using the canvas size on every pass, so the bar follows size changes without
 * extra bookkeeping.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class HorizontalProgressBar extends View {
	private int arcBackgroundColor=0x00000000;
	private int arcColor = 0xff96a8d0;
	private float strokeWidth = 10;

	private int viewWidth = 0;
	private int viewHeight = 0;

	private float progressWidth = 0;
	/**
	 * Fraction of the width to fill; setProgress keeps it between 0 and 1.
	 */
	private float progress = 0;

	private boolean firstDraw = true;

	Paint paint;

	public HorizontalProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint();
	}

	public HorizontalProgressBar(Context context) {
		this(context,null);
	}

	public HorizontalProgressBar(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}


	private void initPaint(){
		paint = new Paint();
		// With FILL style, drawRect paints solid rectangles, so the stroke width set below has no
		// visible effect on them.
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(strokeWidth);
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		viewWidth = canvas.getWidth();
		viewHeight = canvas.getHeight();
		// Recomputed on each draw from the current canvas width; for example, a 400-pixel canvas
		// with progress 0.25 fills 100 pixels.
		progressWidth = viewWidth * progress;

		if(firstDraw){
			firstDraw = false;
			paint.setColor(arcBackgroundColor);
			//drawBackground
			canvas.drawRect(0,0,viewWidth,viewHeight,paint);

		}

		paint.setColor(arcColor);
		//drawProgress
		canvas.drawRect(0, 0, progressWidth, viewHeight, paint);




	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}


	public void setProgressRatio(float value, float max){
		// Turns a raw value into the fraction onDraw expects; for example, value 30 with max 120
		// stores 0.25.
		progress = value/max;
		invalidate();
	}

	public void setProgress(float value){
		if(value > 1.0f){
			value = 1.0f;
		}

		if(value < 0 ){
			value = 0;
		}

		progress = value ;
		invalidate();
	}


	public void setArcBackgroudColor(int color){
		arcBackgroundColor = color;
	}

	public void setArcColor(int color){
		arcColor = color;
	}

}
