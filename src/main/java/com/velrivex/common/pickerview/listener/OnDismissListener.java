package com.velrivex.common.pickerview.listener;

/**
 * Listener for when the view is dismissed
 */
public interface OnDismissListener {
    /**
     * The dismissed object arrives as a plain Object, so listeners must cast it.
     */
    void onDismiss(Object o);
}
