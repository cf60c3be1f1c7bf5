/*
 * Lays out one content child and a header ImageView that both fill the padded area, draws the
 * header behind the content, and reveals it by shifting the content down. Touches are intercepted
 * only for a downward pull while the content is at its top. onTouchEvent turns the pull into an
 * offset, and release either enters the refreshing state at mFinalOffset or moves back to zero.
 * Every movement goes through setTargetOffsetTop, which shifts content and drawable by the same
 * delta and keeps mCurrentOffsetTop as their sum; onLayout reapplies that sum so a relayout does
 * not lose the pulled position.
 */
package com.velrivex.common.pulluptorefresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 下拉刷新容器：包住一个可滚动的子 View，子 View 已在顶部时下拉会把它往下拖，
 * 头部显示 RefreshDrawable 的动画；松手时拖过 getFinalOffset() 就开始刷新并回调 onRefresh()。
 * 刷新完由调用者 setRefreshing(false) 收起。
 */
public class PullRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        public void onRefresh();

        /** 下拉的高度（像素） */
        public default void downHight(float hight) {
        }

        /** 下拉的比例，拖到刷新位置为 1 */
        public default void onPull(float percent) {
        }
    }

    public interface RefreshListener extends OnRefreshListener {
    }

    /**
     * The content moves half as far as the finger.
     */
    private static final float DRAG_RATE = .5f;

    private View mTarget;
    private RecyclerView mRecyclerView;
    private final ImageView mRefreshView;
    private RefreshDrawable mRefreshDrawable;
    private OnRefreshListener mListener;
    private final int mTouchSlop;
    private int mFinalOffset;
    /**
     * Distance in pixels the content is currently shifted down; 0 when collapsed.
     */
    private int mCurrentOffsetTop;
    private boolean mRefreshing;
    private boolean mNotPullDownRefresh;
    private boolean mIsBeingDragged;
    private float mInitialMotionY;
    private int mActivePointerId = -1;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Default release threshold and refreshing position: 64dp.
        mFinalOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
        mRefreshView = new ImageView(context);
        addView(mRefreshView);
        setRefreshDrawable(new IconDrawable(context, this));
        setWillNotDraw(false);
        setChildrenDrawingOrderEnabled(true);
    }

    public void setRefreshDrawable(RefreshDrawable drawable) {
        // Stops the old drawable and collapses before swapping; on the first call from the
        // constructor nothing is refreshing yet, so the still-null drawable is never touched.
        setRefreshing(false);
        mRefreshDrawable = drawable;
        mRefreshView.setImageDrawable(mRefreshDrawable);
    }

    public int getFinalOffset() {
        return mFinalOffset;
    }

    public void setSpinnerFinalOffset(int offset) {
        mFinalOffset = offset;
    }

    /** 头部转圈的颜色 */
    public void setLoadColor(int color) {
        if (mRefreshDrawable instanceof IconDrawable) {
            ((IconDrawable) mRefreshDrawable).setColor(color);
        }
    }

    /** true：不能下拉刷新 */
    public void setNotPullDownRefresh(boolean notPull) {
        mNotPullDownRefresh = notPull;
    }

    /** 子 View 不是列表本身时，用这个列表判断是否已在顶部 */
    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /** 显示/收起刷新状态，不回调 onRefresh() */
    public void setRefreshing(boolean refreshing) {
        if (mRefreshing == refreshing) {
            return;
        }
        mRefreshing = refreshing;
        if (refreshing) {
            // The delta brings the content to exactly mFinalOffset whatever the current pull, e.g.
            // from 150 px with a 128 px final offset it moves by -22.
            setTargetOffsetTop(mFinalOffset - mCurrentOffsetTop);
            mRefreshDrawable.start();
        } else {
            mRefreshDrawable.stop();
            // Moves back by the whole current offset at once, without animation.
            setTargetOffsetTop(-mCurrentOffsetTop);
        }
    }

    /** 自动下拉并刷新：回调 onRefresh() */
    public void autoRefresh() {
        // Prevents a second onRefresh while one is running.
        if (mRefreshing) {
            return;
        }
        setRefreshing(true);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void ensureTarget() {
        if (mTarget != null) {
            return;
        }
        // Keeps the last child other than the header; once found, it is cached and never searched
        // for again.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mRefreshView) {
                mTarget = child;
            }
        }
    }

    private boolean canChildScrollUp() {
        // A RecyclerView, when one is set, decides whether the content can still scroll up.
        View v = mRecyclerView != null ? mRecyclerView : mTarget;
        return v != null && v.canScrollVertically(-1);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // 头部先画，列表盖在上面
        int headIndex = indexOfChild(mRefreshView);
        // The header always goes first and the children before it shift back one slot; e.g. with
        // the header at index 1 of three, the order is 1, 0, 2.
        if (i == 0) {
            return headIndex;
        }
        return i <= headIndex ? i - 1 : i;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ensureTarget();
        int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (mTarget != null) {
            mTarget.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
        // The header is measured to the full area; it shows only where the content has moved away.
        mRefreshView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ensureTarget();
        int left = getPaddingLeft(), top = getPaddingTop();
        int w = r - l - getPaddingLeft() - getPaddingRight();
        int h = b - t - getPaddingTop() - getPaddingBottom();
        if (mTarget != null) {
            // The content is shifted down by the current pull offset.
            mTarget.layout(left, top + mCurrentOffsetTop, left + w, top + h + mCurrentOffsetTop);
        }
        mRefreshView.layout(left, top, left + w, top + h);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ensureTarget();
        // Not intercepting leaves the gesture to the child; a pull starts only when enabled,
        // allowed, not refreshing, and with the content at its top.
        if (!isEnabled() || mNotPullDownRefresh || mRefreshing || canChildScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = ev.getPointerId(0);
                mIsBeingDragged = false;
                mInitialMotionY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int index = ev.findPointerIndex(mActivePointerId);
                if (index < 0) {
                    return false;
                }
                // Dragging starts once the finger is more than the touch slop below the down
                // point; upward moves never start it.
                if (ev.getY(index) - mInitialMotionY > mTouchSlop && !mIsBeingDragged) {
                    mIsBeingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                mActivePointerId = -1;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mIsBeingDragged) {
            // Without a drag in progress the event gets default handling.
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(mActivePointerId);
                if (index < 0) {
                    return false;
                }
                // Measured from the down point, so the slop counts too: a 200 px pull gives 100
                // px, clamped to 0..2*mFinalOffset.
                float drag = (ev.getY(index) - mInitialMotionY) * DRAG_RATE;
                int target = (int) Math.max(0, Math.min(drag, mFinalOffset * 2));
                setTargetOffsetTop(target - mCurrentOffsetTop);
                if (mListener != null) {
                    mListener.downHight(target);
                    // This is 1 at the refresh threshold and rises to 2 at the clamp.
                    mListener.onPull(target / (float) mFinalOffset);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                mIsBeingDragged = false;
                mActivePointerId = -1;
                // Past the threshold the content settles at mFinalOffset via setRefreshing;
                // otherwise it returns to the top.
                if (mCurrentOffsetTop >= mFinalOffset) {
                    setRefreshing(true);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                } else {
                    setTargetOffsetTop(-mCurrentOffsetTop);
                }
                return false;
            }
        }
        return true;
    }

    private void setTargetOffsetTop(int offset) {
        ensureTarget();
        // Zero deltas are skipped, so nothing is redrawn when nothing moves.
        if (offset == 0) {
            return;
        }
        if (mTarget != null) {
            mTarget.offsetTopAndBottom(offset);
        }
        // The header animation moves by the same delta as the content.
        mRefreshDrawable.offsetTopAndBottom(offset);
        mCurrentOffsetTop += offset;
        invalidate();
    }
}
