/*
 * Fills a circle inscribed in its bounds with a diagonal linear gradient running from the top-left
 * to the bottom-right corner. The shader is rebuilt whenever the bounds or colours change, because
 * a LinearGradient is fixed to the coordinates it was created with.
 */
package com.velrivex.ctrls;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * 发布按钮的圆形背景：从左上的主色渐变到右下的辅色
 */
public class PublishBackgroundDrawable extends Drawable {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int startColor = 0xff809fd8;
	private int endColor = 0xff809fd8;

	public void setColors(int primary, int secondary) {
		startColor = primary;
		endColor = secondary;
		updateShader(getBounds());
		invalidateSelf();
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		updateShader(bounds);
	}

	private void updateShader(Rect b) {
		paint.setShader(new LinearGradient(b.left, b.top, b.right, b.bottom, startColor, endColor, Shader.TileMode.CLAMP));
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		// The radius is half the shorter side, e.g. 100×80 bounds give a 40 px circle centred in
		// them.
		canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), Math.min(b.width(), b.height()) / 2f, paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
