/*
 * Builds vertical TranslateAnimations measured in absolute pixels. Both accelerate and keep their
 * end position after finishing (fillAfter true).
 */
package com.velrivex.common.friendpage;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationUtils {
	
	/**
	 * Moves from distance pixels down to the view's own place. For example, distance 200 starts
	 * the view 200 px lower and raises it in millis ms.
	 */
	public static TranslateAnimation doUpAnimation(long millis, int distance){
		Animation animation = new TranslateAnimation(Animation.ABSOLUTE, (float) 0.0, Animation.ABSOLUTE, (float) 0.0,
                Animation.ABSOLUTE, distance, Animation.ABSOLUTE, (float) 0.0);
        animation.setDuration(millis); 
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setFillAfter(true);
        return (TranslateAnimation)animation;
	}
	
	/**
	 * Moves from the view's place to distance pixels lower; with fillAfter the view stays drawn at
	 * that offset.
	 */
	public static TranslateAnimation doDownAnimation(long millis, int distance){
		Animation animation = new TranslateAnimation(Animation.ABSOLUTE, (float) 0.0, Animation.ABSOLUTE, (float) 0.0,
                Animation.ABSOLUTE, (float) 0.0, Animation.ABSOLUTE, distance);
        animation.setDuration(millis); 
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setFillAfter(true);
        return (TranslateAnimation)animation;
	}

}
