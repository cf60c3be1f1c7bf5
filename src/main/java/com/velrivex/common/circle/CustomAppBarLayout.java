/*
 * AppBarLayout that can swallow all touch input. After setScrollable(false), dispatch, intercept
 * and onTouchEvent each return true without calling super, so neither the bar nor its children
 * react; true, the default, restores normal handling.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自定义AppBarLayout,是RecyclerView禁止滑动
 */

public class CustomAppBarLayout extends AppBarLayout {
    private boolean scrollable = true;

    public CustomAppBarLayout(Context context) {
        super(context);
    }

    public CustomAppBarLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable){
        this.scrollable = scrollable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning true here marks the event handled, so children never receive it.
        return scrollable ? super.dispatchTouchEvent(event) : true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return scrollable ? super.onInterceptTouchEvent(event) : true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scrollable ? super.onTouchEvent(event) : true;
    }

}
