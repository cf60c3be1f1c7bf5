package com.velrivex.common.chatlist;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 带滑动菜单的一行：菜单在右边，mContentView（Adapter 给的行）盖在上面，左移 n 像素就露出 n 像素的菜单
 */
public class SwipeMenuLayout extends FrameLayout {

    public View mContentView;
    private final LinearLayout mMenuView;
    private final SwipeMenu mMenu;
    private int mPosition;

    public interface OnMenuItemClick {
        void onClick(SwipeMenuLayout layout, SwipeMenu menu, int index);
    }

    public SwipeMenuLayout(View contentView, SwipeMenu menu, final OnMenuItemClick click) {
        super(contentView.getContext());
        mMenu = menu;
        mMenuView = new LinearLayout(getContext());
        mMenuView.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            final int index = i;
            SwipeMenuItem item = menu.getMenuItems().get(i);
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setText(item.getTitle());
            tv.setTextColor(item.getTitleColor());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            tv.setBackgroundDrawable(item.getBackground());
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (click != null) {
                        click.onClick(SwipeMenuLayout.this, mMenu, index);
                    }
                }
            });
            mMenuView.addView(tv, new LinearLayout.LayoutParams(item.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
        }
        addView(mMenuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        setContentView(contentView);
    }

    void setContentView(View contentView) {
        if (mContentView != null) {
            removeView(mContentView);
        }
        mContentView = contentView;
        if (contentView.getParent() != null) {
            ((android.view.ViewGroup) contentView.getParent()).removeView(contentView);
        }
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        close();
    }

    public SwipeMenu getMenu() {
        return mMenu;
    }

    public int getPosition() {
        return mPosition;
    }

    void setPosition(int position) {
        mPosition = position;
    }

    /** 菜单总宽度 */
    public int getMenuWidth() {
        int w = 0;
        for (SwipeMenuItem item : mMenu.getMenuItems()) {
            w += item.getWidth();
        }
        return w;
    }

    /** 内容左移 offset 像素（0 到菜单宽度） */
    void setSwipeOffset(float offset) {
        offset = Math.max(0, Math.min(getMenuWidth(), offset));
        mContentView.setTranslationX(-offset);
    }

    float getSwipeOffset() {
        return -mContentView.getTranslationX();
    }

    public boolean isOpen() {
        return getSwipeOffset() > 0;
    }

    public void open() {
        setSwipeOffset(getMenuWidth());
    }

    public void close() {
        setSwipeOffset(0);
    }
}
