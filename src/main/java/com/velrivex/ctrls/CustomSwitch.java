/*
 * Draws an on/off switch from three stacked layers in a FrameLayout: a fixed "off" background at
 * the bottom, an image layer that fades the "on" background in or out, and a thumb on top. The
 * thumb moves by changing its padding. local_state holds 0 (off) or 1 (on). A tap toggles the
 * switch with a 200 ms fade and then reports the new state to the click listener. The public
 * methods change the state without notifying that listener.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

public class CustomSwitch extends FrameLayout {
	private static final int WC = LayoutParams.WRAP_CONTENT;
	private static final int MP = LayoutParams.MATCH_PARENT;

	//0：开关关闭; 1:开关打开
	private int local_state = 0;
	private Drawable bg_on;
	private Drawable bg_off;
	private ImageView switchBg, ball;
	private OnSwitchClickListener onSwitchClickListener;
	private Context context;

	public CustomSwitch(Context context) {
		super(context);
		init(context);
		this.context = context;
	}

	public CustomSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		this.context = context;
	}

	public CustomSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
		this.context = context;
	}

	private void init(Context context) {
		bg_on = getResources().getDrawable(R.drawable.switch_on_bg);
		bg_off = getResources().getDrawable(R.drawable.switch_off_bg);

		//创建和设置整个开关的 Layout
		FrameLayout.LayoutParams FParams = new FrameLayout.LayoutParams(WC, Utils.getRealPixel(59));
		// The switch sets its own height to 59 scaled pixels, with a width that wraps its content.
		this.setLayoutParams(FParams);

		//默认背景（关状态），始终显示在最底层
		ImageView switch_default_Bg = new ImageView(context);
		FrameLayout.LayoutParams FParams1 = new FrameLayout.LayoutParams(WC, WC);
		switch_default_Bg.setImageResource(R.drawable.switch_off_bg);
		this.addView(switch_default_Bg,FParams1);

		//显示“开”状态背景的图层，通过淡入淡出切换
		switchBg = new ImageView(context);
		FrameLayout.LayoutParams FParams2 = new FrameLayout.LayoutParams(WC,WC);
		this.addView(switchBg,FParams2);

		//创建容纳小球的Layout
		LinearLayout ballLayout = new LinearLayout(context);
		ballLayout.setOrientation(LinearLayout.HORIZONTAL);
		FrameLayout.LayoutParams FParams3 = new FrameLayout.LayoutParams(WC,WC);
		FParams3.gravity = Gravity.BOTTOM;
		this.addView(ballLayout,FParams3);

		//设置小球
		ball = new ImageView(context);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(WC, WC);
		ball.setImageResource(R.drawable.switch_thumb);
		ballLayout.addView(ball, lParams);

		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state is toggled before the listener runs, so it gets the new value; for
				// example, tapping while off calls turnOn and then reports 1.
				if(local_state == 0){
					turnOn(200);
				}else{
					turnOff(200);
				}

				if(onSwitchClickListener !=null){
					onSwitchClickListener.onClickSwitch(local_state);
				}
			}
		});
	}

	/**
	 * 打开开关
	 * @param time 动画时间
	 */
	private void turnOn(int time){
		// Clearing the layer first drops any transition still running from an earlier toggle
		// before the new one starts.
		switchBg.setImageDrawable(getResources().getDrawable(android.R.color.transparent));
		// A left padding of 40 scaled pixels pushes the thumb image to the right, which is the
		// "on" position.
		ball.setPadding(Utils.getRealPixel(40),0,0,0);
		local_state = 1;
		//创建一个转换drawable
		TransitionDrawable td;
		// With a time of 0, both layers are bg_on, so the switch shows "on" at once; otherwise it
		// fades from transparent to bg_on over the given milliseconds.
		if(time == 0){
			td = new TransitionDrawable(new Drawable[] {bg_on, bg_on });
		}else{
			td = new TransitionDrawable(new Drawable[] {getResources().getDrawable(android.R.color.transparent), bg_on }
			);
		}
		//允许淡入淡出效果
		td.setCrossFadeEnabled(true);
		td.startTransition(time);
		switchBg.setImageDrawable(td);
	}

	/**
	 * 关闭开关
	 * @param time 动画时间
	 */
	private void turnOff(int time){
		switchBg.setImageDrawable(getResources().getDrawable(android.R.color.transparent));
		// Moving the padding to the right edge keeps the view the same width but draws the thumb
		// at the left, the "off" position.
		ball.setPadding(0,0,Utils.getRealPixel(40),0);
		local_state = 0;
		//创建一个转换drawable
		TransitionDrawable td;
		if(time == 0){
			// Both layers are transparent, so the off background below is shown at once with no
			// fade.
			td = new TransitionDrawable(new Drawable[] {getResources().getDrawable(android.R.color.transparent), getResources().getDrawable(android.R.color.transparent) });
		}else{
			// Fading bg_on out to transparent reveals the off background that is always drawn
			// below.
			td = new TransitionDrawable(new Drawable[] {bg_on, getResources().getDrawable(android.R.color.transparent) });
		}

		//允许淡入淡出效果
		td.setCrossFadeEnabled(true);
		td.startTransition(time);
		switchBg.setImageDrawable(td);
	}

	/**
	 * 以淡入淡出的效果展示开状态
	 */
	public void transitionOn() {
		// Animated methods use the same 200 ms as a tap but never call the click listener.
		turnOn(200);
	}

	/**
	 * 以淡入淡出的效果展示关状态
	 */
	public void transitionOff() {
		turnOff(200);
	}

	/**
	 * 直接显示开状态
	 */
	public void switchOn() {
		// Sets the "on" look and state at once, with no fade and no listener call.
		turnOn(0);
	}

	/**
	 * 直接显示关状态
	 */
	public void switchOff() {
		turnOff(0);
	}

	/**
	 * 获取本地状态
	 */
	public int getLocalState(){
		// Only ever 0 or 1, since turnOn and turnOff are the only writers.
		return local_state;
	}

	/**
	 * 设置开关点击事件监听器
	 */
	public void setOnSwitchClickListener(OnSwitchClickListener l) {
		onSwitchClickListener = l;
	}

	public interface OnSwitchClickListener {
		public void onClickSwitch(int state);
	}
}
