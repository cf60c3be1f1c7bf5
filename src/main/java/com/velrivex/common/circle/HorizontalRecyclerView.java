/*
 * The touch is handled in dispatchTouchEvent, before any child sees the event. The down position
 * is kept in two fields and every later move is compared against it.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A sideways RecyclerView inside a vertically scrolled page: once a drag goes more sideways than
 * up or down, the parents are asked to leave the touch to this list.
 */
public class HorizontalRecyclerView extends RecyclerView {
    private float mDownX, mDownY;

    public HorizontalRecyclerView(Context context) {
        super(context);
    }

    public HorizontalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // On DOWN the parents are barred at once, so they cannot take a drag that later
                // turns sideways before its first move.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(
                        Math.abs(ev.getX() - mDownX) >= Math.abs(ev.getY() - mDownY));
                break;
            default:
                // UP, CANCEL and all other actions give interception back to the parents.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
