/*
 * Lets a caller react only to an animation's end: onAnimationEnd forwards the animation to the
 * MyAnimListener set last, and start and repeat are ignored.
 */
package com.velrivex.common.circle;

import android.view.animation.Animation;

public class CustomAnimationListener implements Animation.AnimationListener {
    private MyAnimListener mMyAnimListener;

    public void setMyAnimListener(MyAnimListener listener) {
        mMyAnimListener = listener;
    }

    public interface MyAnimListener {
        void animEnd(Animation animation);

    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        if (mMyAnimListener != null) {
            mMyAnimListener.animEnd(animation);
        }

    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

}
