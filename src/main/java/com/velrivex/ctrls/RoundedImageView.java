/*
 * Draws its image clipped to a rounded rectangle or an oval, and can stroke a border along the
 * same outline. Every setter stores its value and invalidates. buildPath rebuilds the shared Path
 * from the current size on each draw, so a size change needs no extra handling. onDraw always
 * clips the image content, while draw clips the whole view, background included, only after
 * setMutateBackground(true).
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角/圆形图片：按圆角（或椭圆）裁剪图片，可画一圈描边
 */
public class RoundedImageView extends ImageView
{
	private float mCornerRadius = 0;
	private float mBorderWidth = 0;
	private int mBorderColor = 0xff000000;
	private boolean mOval = false;
	private boolean mMutateBackground = false;
	private final Path mPath = new Path();
	private final RectF mRect = new RectF();
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundedImageView(Context context)
	{
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setCornerRadius(float radius)
	{
		mCornerRadius = radius;
		invalidate();
	}

	public void setBorderWidth(float width)
	{
		mBorderWidth = width;
		invalidate();
	}

	public void setBorderColor(int color)
	{
		mBorderColor = color;
		invalidate();
	}

	public void setOval(boolean oval)
	{
		mOval = oval;
		invalidate();
	}

	/**
	 * 背景也按同样的形状裁剪
	 */
	public void setMutateBackground(boolean mutate)
	{
		mMutateBackground = mutate;
		invalidate();
	}

	public boolean isOval()
	{
		return mOval;
	}

	private void buildPath()
	{
		// Insetting by half the stroke keeps the centred border inside the view: width 100 with
		// border 4 gives a rect from 2 to 98, and the stroke then spans 0 to 100.
		float half = mBorderWidth / 2;
		mRect.set(half, half, getWidth() - half, getHeight() - half);
		mPath.reset();
		if(mOval)
		{
			mPath.addOval(mRect, Path.Direction.CW);
		}
		else
		{
			// The one radius is used for both axes, and it is ignored in oval mode.
			mPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
		}
	}

	@Override
	public void draw(Canvas canvas)
	{
		if(!mMutateBackground)
		{
			super.draw(canvas);
			return;
		}
		buildPath();
		canvas.save();
		canvas.clipPath(mPath);
		super.draw(canvas);
		canvas.restore();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		buildPath();
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		// Restoring before the stroke keeps the border's outer half from being cut off by the
		// clip.
		canvas.restore();
		if(mBorderWidth > 0)
		{
			mBorderPaint.setStyle(Paint.Style.STROKE);
			mBorderPaint.setStrokeWidth(mBorderWidth);
			mBorderPaint.setColor(mBorderColor);
			canvas.drawPath(mPath, mBorderPaint);
		}
	}
}
