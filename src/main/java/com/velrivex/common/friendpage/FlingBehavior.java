/*
 * Works as an AppBarLayout behavior that passes nested fling and pre-scroll events straight to the
 * default AppBarLayout.Behavior. The overrides route through public handle methods, and pre-scroll
 * also records the vertical direction of the last scroll step.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

public class FlingBehavior extends AppBarLayout.Behavior {
    private static final int flingThreshold = 3;

    public FlingBehavior() {
        super();
    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout,
                                 AppBarLayout child, View target, float velocityX, float velocityY,
                                 boolean consumed) {
        return handleNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout,
                                  AppBarLayout child, View target, int dx, int dy, int[] consumed) {
        handleNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
    }

    /**
     * Updated on every nested pre-scroll, after the default handling; true when the last dy was
     * positive.
     */
    private boolean scrollingDown;

    /**
     * Returns the default behavior's result unchanged, so fling handling matches
     * AppBarLayout.Behavior.
     */
    public boolean handleNestedFling(CoordinatorLayout coordinatorLayout,
                                     AppBarLayout child, View target, float velocityX, float velocityY,
                                     boolean consumed) {
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);

    }

    public void handleNestedPreScroll(CoordinatorLayout coordinatorLayout,
                                      AppBarLayout child, View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        // Set after super has consumed what it needs; a dy of zero counts as not scrolling down.
        scrollingDown = dy > 0;
    }
}
