/*
 * Hosts one item-drawing core view inside a horizontal scroller and keeps the two in step. setCore
 * attaches the core and registers a scroll listener through which the core asks this scroller to
 * move. It then pushes the current width and scroll position to the core. After that, each scroll
 * change and size change calls setViewport again, so the core always knows which slice of its
 * content is visible. An optional touch listener sees every touch before normal dispatch.
 */
package cn.garmevio.tsv100;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

public class FastHSV100 extends HorizontalScrollView {

    public FastHSV100(Context context) {
        super(context);
        init();
    }

    public FastHSV100(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FastHSV100(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        setHorizontalScrollBarEnabled(false);
    }

    public FastHSVCore100 core;

    /**
     * Calls clearCore first, which also drops any touch listener, so setTouchListener must be
     * called after setCore.
     */
    public void setCore(FastHSVCore100 core) {
        clearCore();
        this.core = core;
        this.core.setScrollListener(new FastHSVCore100.ScrollListener() {
            @Override
            public void onScroll(FastHSVCore100 core, float scroll, boolean smooth) {
                if (smooth) {
                    // The cast truncates the fractional scroll the core computed, for example
                    // 100.5 becomes 100.
                    smoothScrollTo((int) scroll, 0);
                } else {
                    scrollTo((int) scroll, 0);
                }
            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = (Gravity.CENTER_VERTICAL | Gravity.LEFT);
        this.core.setLayoutParams(lp);
        addView(this.core);
        // Before the first layout getWidth() is 0; onSizeChanged later supplies the real width.
        this.core.setViewport(getWidth(), getScrollX());
    }

    public void scrollToItem(final int index, final boolean smooth) {
        // Posts the request to run about one millisecond later on the UI thread, and does nothing
        // if the core was cleared in the meantime.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (core != null) {
                    core.scrollToItem(index, smooth);
                }
            }
        }, 1);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (this.core != null) {
            this.core.setViewport(getWidth(), l);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (this.core != null) {
            this.core.setViewport(w, getScrollX());
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The listener only observes: its return value is ignored and the event always continues
        // to normal dispatch.
        if (this.touchListener != null) {
            this.touchListener.onTouch(this, event);
        }
        return super.dispatchTouchEvent(event);
    }

    public void clearCore() {
        if (this.core != null) {
            removeView(this.core);
            this.core.reset();
            this.core = null;
        }
        this.touchListener = null;
    }

    protected View.OnTouchListener touchListener;

    public void setTouchListener(View.OnTouchListener onTouchListener) {
        this.touchListener = onTouchListener;
    }


}
