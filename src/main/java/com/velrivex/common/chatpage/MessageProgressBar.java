/*
 * Shows a progress icon above an optional caption in a vertical column. A rotation animation is
 * loaded from resources and given a linear interpolator, so it turns at a constant speed. The
 * caption starts hidden and appears only through setMsgVisibility, and the animation runs only
 * once setProgerssAnimation is called.
 */
package com.velrivex.common.chatpage;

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

public class MessageProgressBar extends LinearLayout {
	private ImageView mProgressBar;
	private TextView mTextMsg;
	private RotateAnimation refreshingAnimation;

	public MessageProgressBar(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		parms.gravity = Gravity.CENTER_HORIZONTAL;
		mProgressBar = new ImageView(context);
		mProgressBar.setImageResource(R.drawable.progressbar_anim_dark);
		// The second call replaces the first image, so the sending-progress drawable is the one
		// shown.
		mProgressBar.setImageResource(R.drawable.chatpage_sending_progress);
		addView(mProgressBar, parms);
		LinearLayout.LayoutParams parms1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		parms1.gravity = Gravity.CENTER_HORIZONTAL;
		mTextMsg = new TextView(context);
		mTextMsg.setTextColor(Color.WHITE);
		mTextMsg.setTextSize(12);
		mTextMsg.setVisibility (View.GONE);
		addView(mTextMsg, parms1);

		// The cast requires the rotating animation resource to have a single rotate element as its
		// root; a set or any other root type throws a ClassCastException here.
		refreshingAnimation = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.rotating);
		// 添加匀速转动动画
		LinearInterpolator lir = new LinearInterpolator();
		refreshingAnimation.setInterpolator(lir);

	}

	public void setProgressMsg(String msg) {
		if (mTextMsg != null)
			mTextMsg.setText(msg);
	}

	public void setProgressMsgColor(int color) {
		if (mTextMsg != null)
			mTextMsg.setTextColor(color);
	}

	public void setProgressTextSize(float size) {
		if (mTextMsg != null)
			mTextMsg.setTextSize(size);
	}

	public void setProgerssAnimation(int resId) {
		// Starts, on the icon, the animation that init prepared with its linear interpolator.
		mProgressBar.startAnimation(refreshingAnimation);
	}

	public void setMsgVisibility(int visibility){
		if (mTextMsg != null)
			mTextMsg.setVisibility(visibility);
	}
}
