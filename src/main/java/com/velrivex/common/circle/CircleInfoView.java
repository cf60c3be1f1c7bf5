/*
 * Shows a circle's summary panel: it inflates a fixed-height layout, fills in the joined state and
 * two counts, and runs a looping hint animation on an arrow image. The animation set is built once
 * in initView. visiGoDescir shows the image and starts the set, and invisiGoDesicri cancels it and
 * hides the image. The end listener restarts the set unless a cancel came first. setData and
 * setCircleState use the same joined-state rule.
 */
package com.velrivex.common.circle;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

public class CircleInfoView extends BasePage {

	private RelativeLayout layout;
	private TextView jionState;
	private TextView circleNum;
	private TextView threadNum;
	private ImageView goDescri;
	private ImageView numIcon;
	private ImageView threadIcon;
	/**
	 * Built once per instance and restarted from its own end listener, so it keeps running until
	 * it is cancelled.
	 */
	private AnimatorSet mAnimatorSet;

	public CircleInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public CircleInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CircleInfoView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		// Width fills the parent; height is Utils.getRealPixel(384), whatever the inflated layout
		// declares.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				Utils.getRealPixel(384));
		layout = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.circle_info_detaile_view_layout, null);
		addView(layout, params);
		jionState = (TextView) layout.findViewById(R.id.join_circle_state);
		circleNum = (TextView) layout.findViewById(R.id.num);
		threadNum = (TextView) layout.findViewById(R.id.threadnum);
		goDescri = (ImageView) layout.findViewById(R.id.go_describ);
		numIcon = (ImageView) layout.findViewById(R.id.info_num_icon);
		threadIcon = (ImageView) layout.findViewById(R.id.info_count_icon);

		// Slides the arrow 50 pixels left from its current translation over 1500 ms, accelerating.
		ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(goDescri,
				"translationX", -50);
		translationAnimator.setInterpolator(new AccelerateInterpolator());
		translationAnimator.setDuration(1500);

		ObjectAnimator alphaIn = ObjectAnimator.ofFloat(goDescri, "alpha", 0f,
				1f);
		alphaIn.setInterpolator(new AccelerateInterpolator());
		alphaIn.setDuration(1000);

		ObjectAnimator alphaOut = ObjectAnimator.ofFloat(goDescri, "alpha", 1f,
				0f);
		alphaOut.setInterpolator(new AccelerateInterpolator());
		alphaOut.setDuration(500);

		mAnimatorSet = new AnimatorSet();
		mAnimatorSet.setInterpolator(new AccelerateInterpolator());
		// Translation and fade-in start together at 0 ms; fade-out starts when fade-in ends at
		// 1000 ms and runs to 1500 ms, so one pass lasts 1500 ms.
		mAnimatorSet.play(translationAnimator).with(alphaIn);
		mAnimatorSet.play(alphaOut).after(alphaIn);
		

		// restart the hint animation whenever it ends, so it loops
		mAnimatorSet.addListener(new Animator.AnimatorListener() {

			// Set by a cancel and cleared on the next start; Android calls onAnimationEnd after
			// onAnimationCancel, so this flag is what keeps a cancelled set from restarting.
			private boolean canceled;

			@Override
			public void onAnimationStart(Animator arg0) {
				canceled = false;
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				if (!canceled) {
					mAnimatorSet.start();
				}
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
				canceled = true;
			}
		});
		
	}

	/**
	 * Overrides the view's alpha so it applies only to the inflated layout, not to this container.
	 */
	public void setAlpha(float alpha) {
		layout.setAlpha(alpha);
	}

	public void visiGoDescir(){
		goDescri.setVisibility(VISIBLE);
		mAnimatorSet.start();
	}
	
	public void invisiGoDesicri(){
		mAnimatorSet.cancel();
		goDescri.setVisibility(GONE);
	}
	
	/**
	 * Only the exact string "1" counts as joined; null or any other value gives the not-joined
	 * text.
	 */
	public void setCircleState(String circleState) {
		if("1".equals(circleState)){
			jionState.setText("你已加入");
		}else{
			jionState.setText("尚未加入");
		}
	}

	public void setData(String status,String num,String threadnum) {
		if("1".equals(status)){
			jionState.setText("你已加入");
		}else{
			jionState.setText("尚未加入");
		}
	
		// A null or empty count leaves the previously shown text in place instead of blanking it.
		if(!TextUtils.isEmpty(num)) {
			circleNum.setText(num);  
		}
		
	 
		if(!TextUtils.isEmpty(threadnum)) {
			threadNum.setText(threadnum);
		} 
		
	}
}
