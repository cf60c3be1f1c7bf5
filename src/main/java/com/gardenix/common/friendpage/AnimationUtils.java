/*
 * Static factories for vertical TranslateAnimations measured in absolute pixels, with an
 * accelerate interpolator and fill-after, so the view stays at the end offset after the animation.
 */
package com.gardenix.common.friendpage;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationUtils {
	
	
	/**
	 * Moves from heigth pixels below the view's position up to it, for example from 200 to 0.
	 */
	public static TranslateAnimation doUpAnimation(long duration, int heigth) {
		TranslateAnimation ta = new TranslateAnimation(
				Animation.ABSOLUTE,0,
				Animation.ABSOLUTE,0,
				Animation.ABSOLUTE,heigth, 
				Animation.ABSOLUTE,0 
			);
		ta.setDuration(duration);
		ta.setInterpolator(new AccelerateInterpolator());
		ta.setFillAfter(true);
		return ta;
	}
	
	
	/**
	 * Moves from the view's position down by heigth pixels.
	 */
	public static TranslateAnimation doDownAnimation(long duration, int heigth) {
		TranslateAnimation ta = new TranslateAnimation(
				Animation.ABSOLUTE,0,
				Animation.ABSOLUTE,0,
				Animation.ABSOLUTE,0, 
				Animation.ABSOLUTE,heigth 
			);
		ta.setDuration(duration);
		ta.setInterpolator(new AccelerateInterpolator());
		ta.setFillAfter(true);
		return ta;
	}

}
