/*
 * Base class for the animated refresh header: subclasses draw and animate, while this class keeps
 * the context and the owning layout and relays invalidation and scheduling requests from drawables
 * it hosts to its own callback. PullRefreshLayout shifts it with offsetTopAndBottom in step with
 * its content, and calls start and stop through Animatable.
 */
package com.velrivex.common.pulluptorefresh;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * 下拉刷新头部的动画图：PullRefreshLayout 随下拉距离调用 offsetTopAndBottom，
 * 刷新时 start()，结束时 stop()
 */
public abstract class RefreshDrawable extends Drawable implements Drawable.Callback, Animatable {

    private final Context mContext;
    private final PullRefreshLayout mRefreshLayout;

    public RefreshDrawable(Context context, PullRefreshLayout layout) {
        mContext = context;
        mRefreshLayout = layout;
    }

    public Context getContext() {
        return mContext;
    }

    public PullRefreshLayout getRefreshLayout() {
        return mRefreshLayout;
    }

    public abstract void setPercent(float percent);

    public abstract void setColorSchemeColors(int[] colorSchemeColors);

    public abstract void offsetTopAndBottom(int offset);

    @Override
    public void invalidateDrawable(Drawable who) {
        // Passes itself rather than the inner drawable, so the view holding this drawable is the
        // one that redraws.
        final Callback callback = getCallback();
        if (callback != null) {
            callback.invalidateDrawable(this);
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        final Callback callback = getCallback();
        if (callback != null) {
            callback.scheduleDrawable(this, what, when);
        }
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        final Callback callback = getCallback();
        if (callback != null) {
            callback.unscheduleDrawable(this, what);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Alpha and colour filters are ignored; getOpacity always reports translucent.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }
}
