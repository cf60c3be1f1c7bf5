/*
 * Builds ready-made AnimationSets that slide a view up out of sight, slide it down into place, or
 * fade it out, each lasting the given number of milliseconds.
 */
package com.velrivex.utils;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class AnimationHelper {

    public static AnimationSet outToTopAnimation(int Duration) {
        AnimationSet animationset = new AnimationSet(true);
        // Y moves from 0 to -1 of the view's own height, so the view slides fully above its place,
        // and fillAfter keeps it there when the set ends.
        Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                -1.0f);
        outtoLeft.setDuration(Duration);
        outtoLeft.setInterpolator(new AccelerateInterpolator());
        animationset.setFillAfter(true);
        animationset.addAnimation(outtoLeft);

        return animationset;
    }


    public static AnimationSet inFromTopAnimation(int Duration) {
        AnimationSet animationset = new AnimationSet(true);
        // The reverse path: Y starts one view height above and ends at 0, with acceleration, so
        // the slide speeds up toward its resting place.
        Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
                0.0f);
        inFromLeft.setDuration(Duration);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        animationset.setFillAfter(true);
        animationset.addAnimation(inFromLeft);

        return animationset;
    }

    public static AnimationSet AlphaAnimation(int Duration) {
        // Alpha runs from 1 to 0 and fades the view to invisible. Without fillAfter the view shows
        // fully opaque again once the set ends.
        AnimationSet animationset = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);  //第一个参数表示透明度，1为不透明，0为完全透明。
        alphaAnimation.setDuration(Duration);
        animationset.addAnimation(alphaAnimation);
        return animationset;
    }
}
