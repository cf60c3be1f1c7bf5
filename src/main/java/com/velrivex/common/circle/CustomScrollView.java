/*
 * Passes every scroll change, with the new and old offsets, to one optional listener after the
 * ScrollView has handled it.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that tells a listener each time it scrolls (the circle information page fades its
 * title bar in by the scroll position).
 */
public class CustomScrollView extends ScrollView {
    private ScrollViewListener mScrollViewListener;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only one listener is kept. Setting another one replaces it, and null turns reporting off.
     */
    public void setScrollViewListener(ScrollViewListener listener) {
        mScrollViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // super runs first, so the ScrollView's own scroll handling is finished before the
        // listener reacts to the new position.
        super.onScrollChanged(x, y, oldx, oldy);
        if (mScrollViewListener != null) {
            mScrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    public interface ScrollViewListener {
        void onScrollChanged(CustomScrollView view, int x, int y, int oldx, int oldy);
    }

}
