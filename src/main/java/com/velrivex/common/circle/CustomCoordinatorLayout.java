/*
 * CoordinatorLayout that can swallow all touch input. After setScrollable(false), dispatch,
 * intercept and onTouchEvent each return true without calling super, so neither the layout nor any
 * child, scrolling list included, reacts; true, the default, restores normal handling.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 *  自定义CoordinatorLayout，是RecyclerView禁止滑动
 */

public class CustomCoordinatorLayout extends CoordinatorLayout {
    private boolean scrollable = true;

    public CustomCoordinatorLayout(Context context) {
        super(context);
    }

    public CustomCoordinatorLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCoordinatorLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollable(boolean scrollable){
        this.scrollable = scrollable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning true without calling super means no child receives the event while scrolling
        // is off.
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
