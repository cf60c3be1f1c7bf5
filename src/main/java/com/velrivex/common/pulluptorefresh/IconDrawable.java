/*
 * Pull-to-refresh indicator drawn as two stroked circle arcs that touch at the horizontal centre.
 * While the layout is pulled, offsetTopAndBottom turns the total drag into a clamped fraction: the
 * right arc fills during the first half of that range and the left arc during the second. start
 * switches draw into a loop that invalidates itself every frame and moves both arcs' start and
 * sweep angles from a frame counter. stop resets the start angles, and the next pull recomputes
 * the sweeps. setColor replaces the stroke colour set in the constructor.
 */
package com.velrivex.common.pulluptorefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.velrivex.utils.Utils;

public class IconDrawable extends RefreshDrawable {

    private float strokeWidth;
    private Paint mPaint;
    private float radius;

    private RectF rightRectF;
    private RectF leftRectF;

    private int paddingTop;
    private int paintColor;

    private float mRightAngle, mLeftAngle;
    private float mLeftStartAngle, mRightStartAngle;
    private float mPercent = 1.0f;

    private int mOffset;
    private int mHeight;

    private boolean isRunning = false;
    private boolean isStop = false;

    private int mLevel;
    private final int MAX_LEVEL = 100;

    public IconDrawable(Context context, PullRefreshLayout parent) {
        super(context, parent);

        // The right arc starts at 180 degrees, its left side, which is the touching point between
        // the two circles; the left arc starts at 0 degrees, its right side.
        mRightStartAngle = 180f;
        mLeftStartAngle = 0f;

        paintColor = 0xFF96A8D0;
        mHeight = parent.getFinalOffset();

        rightRectF = new RectF();
        leftRectF = new RectF();

        paddingTop = dp2px(0);

        strokeWidth = dp2px(7);
        radius = dp2px(16);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setColor(paintColor);
    }

    @Override
    public void offsetTopAndBottom(int offset) {
        mOffset += offset;
        // The fraction counts only drag beyond (height - radius) / 2. With a height of 100 and a
        // radius of 20 that threshold is 40 and the denominator 60, so a total offset of 40 gives
        // 0, 70 gives 0.5 and 100 gives 1, clamped to 0..1 below.
        mPercent = 1.0f * (mOffset - (mHeight - radius) / 2) / (mHeight - (mHeight - radius) / 2);

        if (mPercent < 0) mPercent = 0;
        if (mPercent > 1) mPercent = 1;
        if (!isRunning) {
            // The right sweep reaches 360 degrees, a full circle, at a fraction of 0.5. The left
            // sweep stays 0 until then and reaches 360 at 1, so the two circles fill one after the
            // other.
            mRightAngle = 1 * mPercent * 360 * 2;
            mLeftAngle = 1 * Math.max(0, mPercent - 0.5f) * 360 * 2;
        }

        invalidateSelf();
    }

    @Override
    public void start() {
        mLevel = 0;
        mRightAngle = 180f;
        mLeftAngle = 0f;

        isStop = false;
        isRunning = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        isRunning = false;
        mRightStartAngle = 180f;
        mLeftStartAngle = 0f;

        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return isRunning;
    }

    @Override
    public void setPercent(float percent) {
    }

    @Override
    public void setColorSchemeColors(int[] colorSchemeColors) {
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();       

        if (!isStop) {
            // The right circle's box begins at the canvas centre and the left one ends there, both
            // centred vertically on half the final offset plus the top padding.
            rightRectF.left = canvas.getWidth() / 2;
            rightRectF.top = paddingTop + mHeight / 2 - radius;
            rightRectF.right = rightRectF.left + radius * 2;
            rightRectF.bottom = rightRectF.top + radius * 2;

            leftRectF.left = canvas.getWidth() / 2 - radius * 2;
            leftRectF.top = paddingTop + mHeight / 2 - radius;
            leftRectF.right = leftRectF.left + radius * 2;
            leftRectF.bottom = leftRectF.top + radius * 2;

            canvas.drawArc(rightRectF, mRightStartAngle, mRightAngle, false, mPaint);
            // The left sweep is negated, so at rest it fills counter-clockwise from its start and
            // mirrors the right circle.
            canvas.drawArc(leftRectF, mLeftStartAngle, -mLeftAngle, false, mPaint);
        }

        canvas.restore();

        if (isRunning) {
            // The level rises by 2 each frame until it reaches 100 and then drops to 0, so a cycle
            // is about 51 frames and the fraction runs 0 to 0.98.
            mLevel = mLevel < MAX_LEVEL ? mLevel += 2 : 0;

            mPercent = (mLevel % MAX_LEVEL) / (float) MAX_LEVEL;
            // Worked example: at a fraction of 0.25 the right start is -(150 - 180) = 30 degrees
            // with a 300-degree sweep. At 0.75 the left start is -(1.5 - 1) * 360 = -180 with a
            // sweep of 300 after negation, otherwise 360.
            mRightStartAngle = -((180 - 30) - mPercent * 360 * 2);
            mRightAngle = mPercent >= 0.5f ? 360f : 300f;
            mLeftStartAngle = -(mPercent >= 0.5 ? (mPercent / 0.5f - 1) * 360 : 0);
            mLeftAngle = -(mPercent <= 0.5f ? 360 : 300);

            invalidateSelf();
        }
    }

    /**
     * Converts a dp value to pixels through Utils.getRealPixel; radius, stroke width and padding
     * all go through it.
     */
    private int dp2px(int dp) {
    	return Utils.getRealPixel(dp);
    }

    public void setColor(int color){
        mPaint.setColor(color);
        invalidateSelf();
    }
}
