/*
 * Pull-to-refresh indicator that draws one bitmap, slid into view and rotated as the layout is
 * pulled, then spun continuously while refreshing. offsetTopAndBottom adds each drag offset to a
 * running total and turns it into a fill fraction; that fraction sets the vertical slide and,
 * while idle, the rotation. start puts draw into a loop that invalidates itself every frame and
 * advances the angle, and stop clears the running flag so the loop ends after its next frame.
 */
package com.velrivex.common.pulluptorefresh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;

public class CircleDrawable extends RefreshDrawable {

    private Bitmap mBmp;
    private Paint mPaint;
    private Matrix mMatrix;

    private float mPercent = 1.0f;
    private float mAngle;

    private int mHeight;
    private int mOffset;

    private boolean isRunning = false;
    private int mLevel;
    /**
     * Upper bound of the frame counter used while spinning; the counter wraps to 0 once it reaches
     * this value.
     */
    private final int MAX_LEVEL = 200;

    public CircleDrawable(Context context, PullRefreshLayout parent, int bmpResourcesId) {
        super(context, parent);

        final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), bmpResourcesId);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true); 
        
        mHeight = parent.getFinalOffset();

        mMatrix = new Matrix();
        // The source image is copied into a bitmap as wide as the image and as tall as the
        // layout's final offset, so the pull fraction and the rotation centre are both measured
        // against that height.
        mBmp = Bitmap.createBitmap(bitmap.getWidth(), mHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(mBmp);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // The image is centred vertically with integer division: with a final offset of 120 and a
        // 60-pixel image it is drawn at y 30, so rotating about the new bitmap's centre turns the
        // image about its own middle.
        canvas.drawBitmap(bitmap, 0, (mHeight - bitmap.getHeight()) / 2, mPaint);
    }

    @Override
    public void offsetTopAndBottom(int offset) {
        mOffset += offset;
        // Offsets accumulate across calls, so the fraction follows the total drag: a total of 60
        // with a height of 120 gives 0.5, and when idle a 180-degree turn.
        mPercent = 1.0f * mOffset / mHeight;
        if (!isRunning) {
            mAngle = 360 * mPercent;
        }

        invalidateSelf();
    }

    @Override
    public void start() {
        mLevel = 0;
        mAngle = 0f;

        isRunning = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        isRunning = false;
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
        if(null!=mBmp){
        canvas.save();
        mMatrix.reset();

        mMatrix.postRotate(mAngle, mBmp.getWidth() / 2.0f, mBmp.getHeight() / 2.0f);
        // Lifts the bitmap by its missing fraction of height: at 0.5 it sits half its height above
        // the top edge, at 1.0 at the top; while running it is drawn 30 pixels lower.
        int translateYy = (int) (mBmp.getHeight() * (mPercent - 1));
        if (isRunning) translateYy += 30;
        mMatrix.postTranslate((canvas.getWidth() - mBmp.getWidth()) / 2.0f, translateYy);

        canvas.drawBitmap(mBmp, mMatrix, mPaint);

        canvas.restore();
        if (isRunning) {
            // The level counts 0 to 200 and wraps; every 50 levels is one full turn, so level 25
            // gives 180 degrees. Invalidating here asks for the next frame, which keeps the spin
            // going until stop.
            mLevel = mLevel >= MAX_LEVEL ? 0 : mLevel + 1;
            mAngle = 360f * ((mLevel % 50) / 50f);
            invalidateSelf();
        }
     }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
    }
}
