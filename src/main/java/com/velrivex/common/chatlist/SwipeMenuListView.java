package com.velrivex.common.chatlist;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.velrivex.utils.Utils;

/**
 * 行可以左滑露出菜单的列表：每行由 SwipeMenuCreator 按行类型建菜单，包成 SwipeMenuLayout。
 * 左滑过菜单一半松手则菜单打开，否则收回；点菜单项回调 OnMenuItemClickListener，返回 false 时收起菜单。
 */
public class SwipeMenuListView extends LazyListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(View view, int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnSwipeListener mOnSwipeListener;
    private final int mTouchSlop;
    private float mDownX, mDownY, mStartOffset;
    private boolean mSwiping;
    private SwipeMenuLayout mTouchView;
    private SwipeMenuLayout mOpenView;
    private int mTouchPosition = INVALID_POSITION;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** 列表上方留出的空白（设计稿像素），随列表一起滚动 */
    public void setTopMargin(int margin) {
        setPadding(getPaddingLeft(), Utils.getRealPixel(margin), getPaddingRight(), getPaddingBottom());
        setClipToPadding(false);
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        mMenuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener l) {
        mOnMenuItemClickListener = l;
    }

    public void setOnSwipeListener(OnSwipeListener l) {
        mOnSwipeListener = l;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /** 收起已打开的菜单 */
    public void smoothCloseMenu() {
        if (mOpenView != null) {
            mOpenView.close();
            mOpenView = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mSwiping = false;
            mTouchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
            View v = mTouchPosition == INVALID_POSITION ? null : getChildAt(mTouchPosition - getFirstVisiblePosition());
            mTouchView = v instanceof SwipeMenuLayout ? (SwipeMenuLayout) v : null;
            if (mOpenView != null && mOpenView != mTouchView) {
                smoothCloseMenu();
            }
            mStartOffset = mTouchView != null ? mTouchView.getSwipeOffset() : 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean isSwipe(MotionEvent ev) {
        float dx = ev.getX() - mDownX, dy = ev.getY() - mDownY;
        return mTouchView != null && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!mSwiping && isSwipe(ev)) {
                    mSwiping = true;
                    if (mOnSwipeListener != null) {
                        mOnSwipeListener.onSwipeStart(mTouchPosition);
                    }
                }
                if (mSwiping) {
                    mTouchView.setSwipeOffset(mStartOffset + mDownX - ev.getX());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    if (mTouchView.getSwipeOffset() > mTouchView.getMenuWidth() / 2f) {
                        mTouchView.open();
                        mOpenView = mTouchView;
                    } else {
                        mTouchView.close();
                        mOpenView = null;
                    }
                    if (mOnSwipeListener != null) {
                        mOnSwipeListener.onSwipeEnd(mTouchPosition);
                    }
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** 把 Adapter 的每一行包进带菜单的 SwipeMenuLayout */
    private class MenuAdapter implements WrapperListAdapter, SwipeMenuLayout.OnMenuItemClick {
        private final ListAdapter mInner;

        MenuAdapter(ListAdapter inner) {
            mInner = inner;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View content;
            SwipeMenuLayout layout;
            if (convertView instanceof SwipeMenuLayout) {
                layout = (SwipeMenuLayout) convertView;
                content = mInner.getView(position, layout.mContentView, parent);
                if (content != layout.mContentView) {
                    layout.setContentView(content);
                } else {
                    layout.close();
                }
            } else {
                content = mInner.getView(position, null, parent);
                SwipeMenu menu = new SwipeMenu(getContext());
                menu.setViewType(mInner.getItemViewType(position));
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                layout = new SwipeMenuLayout(content, menu, this);
            }
            layout.setPosition(position);
            return layout;
        }

        @Override
        public void onClick(SwipeMenuLayout layout, SwipeMenu menu, int index) {
            boolean keep = mOnMenuItemClickListener != null
                    && mOnMenuItemClickListener.onMenuItemClick(layout, layout.getPosition(), menu, index);
            if (!keep) {
                layout.close();
                if (mOpenView == layout) {
                    mOpenView = null;
                }
            }
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mInner;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mInner.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mInner.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mInner.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mInner.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mInner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mInner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mInner.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mInner.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mInner.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mInner.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mInner.isEmpty();
        }
    }
}
