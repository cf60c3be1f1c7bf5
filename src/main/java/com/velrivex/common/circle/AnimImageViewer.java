/*
 * Four fields and a flag hold one screen rectangle, shared by the opening and closing animations.
 * Both animations work in the parent's coordinates by subtracting the parent's position on screen.
 * Both scale about a top-left pivot, so the view's corner lands on the rectangle's corner.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.view.View;

import com.velrivex.common.photopicker.ImageViewer;

/**
 * The big-picture viewer that grows out of the tapped thumbnail: zoomToCenter starts it at the
 * thumbnail's screen rectangle and scales it to full screen; after a switch zoomToCenter02 keeps
 * the rectangle of the new thumbnail without animating; onBack shrinks it back into that
 * rectangle and first tells the close listener.
 */
public class AnimImageViewer extends ImageViewer {
	private static final int DURATION = 250;
	private float mLeft, mTop, mRight, mBottom;
	private boolean mHasRect = false;
	private OnClickListener mCloseListener;

	public AnimImageViewer(Context context) {
		super(context);
	}

	public void setOnCloseClickListener(OnClickListener l) {
		mCloseListener = l;
	}

	/** Grows from the given screen rectangle to the viewer's full size. */
	public void zoomToCenter(float left, float top, float right, float bottom) {
		zoomToCenter02(left, top, right, bottom);
		// Posted so that getWidth and getHeight are known when the start scale is worked out.
		// toRect snaps the view onto the thumbnail, then the animation runs back to translation 0
		// and scale 1.
		post(new Runnable() {
			@Override
			public void run() {
				toRect();
				animate().translationX(0).translationY(0).scaleX(1f).scaleY(1f).setDuration(DURATION).start();
			}
		});
	}

	/** Keeps the rectangle the picture goes back to when the viewer closes. */
	public void zoomToCenter02(float left, float top, float right, float bottom) {
		mLeft = left;
		mTop = top;
		mRight = right;
		mBottom = bottom;
		// An empty or inverted rectangle, such as all zeros, clears the flag, so neither toRect
		// nor onBack moves the view.
		mHasRect = right > left && bottom > top;
	}

	/** Shrinks back into the kept rectangle (the page closes itself after its own delay). */
	public void onBack() {
		// The listener runs before the shrink, so it is told even when no rectangle is kept or the
		// view has no size.
		if (mCloseListener != null) {
			mCloseListener.onClick(this);
		}
		if (mHasRect && getWidth() > 0 && getHeight() > 0) {
			int[] loc = new int[2];
			((View) getParent()).getLocationOnScreen(loc);
			setPivotX(0);
			setPivotY(0);
			// Example: a 200×200 thumbnail at screen (100,400), a parent at (0,0) and a 1080×1920
			// view give translation (100,400), scaleX 200/1080 ≈ 0.185 and scaleY 200/1920 ≈
			// 0.104.
			animate().translationX(mLeft - loc[0]).translationY(mTop - loc[1])
					.scaleX((mRight - mLeft) / getWidth()).scaleY((mBottom - mTop) / getHeight())
					.setDuration(DURATION).start();
		}
	}

	private void toRect() {
		// Without a rectangle, or before layout, the view stays at full size, so the opening
		// animation has nothing to grow from.
		if (!mHasRect || getWidth() <= 0 || getHeight() <= 0) {
			return;
		}
		int[] loc = new int[2];
		((View) getParent()).getLocationOnScreen(loc);
		setPivotX(0);
		setPivotY(0);
		setTranslationX(mLeft - loc[0]);
		setTranslationY(mTop - loc[1]);
		setScaleX((mRight - mLeft) / getWidth());
		setScaleY((mBottom - mTop) / getHeight());
	}
}
