/*
 * An EditText that decides, for each gesture, whether its parent may intercept touches, so the
 * text can scroll inside a scrolling container. dispatchTouchEvent resets the gesture state on
 * every ACTION_DOWN. onTouchEvent keeps the parent from intercepting until the text reaches an
 * edge, or until the finger moves far without the text scrolling. onScrollChanged hands control
 * back to the parent once the text reaches its top or bottom.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class ScrollEditText extends EditText {
    private int contentHeight;
    /**
     * Vertical distance in pixels that a move must exceed before the parent may take over,
     * provided the text has not scrolled yet.
     */
    private final int touchSlop = 50;
    private boolean scrolledToEdge = false;
    private boolean hasScrolled = false;
    /**
     * Zero means the first move of the current gesture has not been recorded yet.
     */
    private float startY = 0;

    public ScrollEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ScrollEditText(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        contentHeight = getLayout().getHeight() + getTotalPaddingTop() + getTotalPaddingBottom();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            scrolledToEdge = false;
            hasScrolled = false;
            startY = 0;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!scrolledToEdge) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if(event.getAction()==MotionEvent.ACTION_MOVE){
            if(startY == 0) {
                startY = event.getRawY();
            }
            if(Math.abs(startY - event.getRawY()) > touchSlop && !hasScrolled) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        hasScrolled = true;
        contentHeight = getLayout().getHeight() + getTotalPaddingTop() + getTotalPaddingBottom();
        // For example, content 800 pixels high in a 300-pixel view reaches its bottom at t 500; t
        // 0 is the top.
        if(t == contentHeight - getHeight()  ||
                t == 0){//滚到顶部或者底部释放parent的滚动事件接管权
            getParent().requestDisallowInterceptTouchEvent(false);
            scrolledToEdge = true;
        }
    }
}
