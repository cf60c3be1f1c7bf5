/*
 * A RecyclerView that pauses Glide image loading while the list moves and resumes it once
 * scrolling stops. Every constructor leads to the three-argument one, which attaches a
 * ScrollStateListener. That listener acts only on scroll-state changes and reaches Glide through
 * the view's own context.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;

public class XRecyclerView extends RecyclerView {
    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The other constructors delegate here, so the listener is attached exactly once per
        // instance.
        addScrollListener();
    }

    /**
     * 添加滑动状态监听
     */
    private void addScrollListener() {
        this.addOnScrollListener(new ScrollStateListener());
    }

    /**
     * An inner (non-static) class, so getContext() below resolves to the enclosing XRecyclerView's
     * context.
     */
    public class ScrollStateListener extends OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                // Dragging and settling both pause requests, so neither a finger drag nor a fling
                // starts new image loads mid-scroll.
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    // 正在被外部拖拽,一般为用户正在用手指滚动
                    try {
                        if (getContext() != null) {
                            Glide.with(getContext()).pauseRequests();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    // 自动滚动开始
                    try {
                        if (getContext() != null) {
                            Glide.with(getContext()).pauseRequests();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Requests are resumed only at rest, so loads held back while the list was moving
                // start once it stops.
                case RecyclerView.SCROLL_STATE_IDLE:
                    // 正在静止，没有滚动
                    try {
                        if (getContext() != null) {
                            Glide.with(getContext()).resumeRequests();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
}
