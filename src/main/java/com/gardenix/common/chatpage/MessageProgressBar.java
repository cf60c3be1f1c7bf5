/*
 * A vertical layout that stacks a sending-progress icon above a small white status label. The
 * label stays hidden until setMsgVisibility shows it. The icon's rotation animation is loaded once
 * when the view is built and runs only after setProgerssAnimation is called.
 */
package com.gardenix.common.chatpage;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnefen.circle.R;

public class MessageProgressBar extends LinearLayout{
	private ImageView mProgressBar;
	private TextView mTextMsg;
	private RotateAnimation refreshingAnimation;
	public MessageProgressBar(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context){
		setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		parms.gravity = Gravity.CENTER_HORIZONTAL;
		mProgressBar = new ImageView(context);
		// The next call sets a different image on the same view, and that second image is the one
		// displayed.
		mProgressBar.setImageResource(R.drawable.progressbar_anim_dark);
		mProgressBar.setImageResource(R.drawable.chatpage_sending_progress);
		addView(mProgressBar, parms);
		
		LinearLayout.LayoutParams parms1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		parms1.gravity = Gravity.CENTER_HORIZONTAL;
		mTextMsg = new TextView(context);
		mTextMsg.setTextColor(Color.WHITE);
		mTextMsg.setTextSize(12);
		mTextMsg.setVisibility(View.GONE);
		addView(mTextMsg, parms1);
		
		// The cast assumes the rotating resource is a single rotate animation. A linear
		// interpolator keeps the spin speed constant.
		refreshingAnimation = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.rotating);
		LinearInterpolator lir = new LinearInterpolator();
		refreshingAnimation.setInterpolator(lir);
	}
	
	public void setProgressMsg(String msg){
		if(mTextMsg != null){
			mTextMsg.setText(msg);
		}
	}
	
	public void setProgressMsgColor(int color){
		if(mTextMsg != null){
			mTextMsg.setTextColor(color);
		}
	}
	
	public void setProgressTextSize(float size){
		if(mTextMsg != null){
			mTextMsg.setTextSize(size);
		}
	}
	
	/**
	 * Starts the rotation animation loaded in init on the icon.
	 */
	public void setProgerssAnimation(int resId){
		mProgressBar.startAnimation(refreshingAnimation); 
	}
	
	public void setMsgVisibility(int visibility){
		if(mTextMsg != null){
			mTextMsg.setVisibility(visibility);
		}
	}
}
