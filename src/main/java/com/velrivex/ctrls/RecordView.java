/*
 * Hosts a hold-to-record control in which a press inside the microphone area starts recording
 * feedback, sliding out arms deletion, and lifting reports either onUp or onDelete. initview
 * inflates record_view, picks a left margin for movetag from the screen width, and installs the
 * touch handler from readytomove. The touch handler sends onDown, onUp and onDelete to the
 * OnEventListener and switches the look of the delete area. isRecording pulses
 * voice_bgk_bottom_view with a scale animation sized by volume. The flags isPressRight,
 * isdoanimation and isfinishanimation are shared by the touch handler, isRecording and
 * initRecordview.
 */
package com.velrivex.ctrls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

public class RecordView extends BasePage {
	private int _xDelta;
	private int _yDelta;
	RelativeLayout viewgroup;
	RelativeLayout microphone;
	RelativeLayout delete_area;
	RelativeLayout movetag;
	int lm;
	int mleft;
	int mtop;
	int mright;
	int mbottom;
	TextView text;
	ImageView delete_bgk_view;
	ImageView delete_view;
	ImageView voice_bgk_bottom_view;
	ImageView voice_bgk_top_view;
	Context mContext;
	boolean isfirst = true;
	boolean is2K = false;
	int lx = 0;
	int rx = 0;
	Animation scaleAnimation;
	float screenW = 0;
	float distance ;//手指移动的距离
	boolean isinit = true;
	public RecordView(Context context) {
		super(context);
		mContext = context;
		initview();
	}

	void initview() {

		LayoutInflater inflater = LayoutInflater.from(mContext);
		RelativeLayout mLayout = (RelativeLayout) inflater.inflate(R.layout.record_view,
				null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addView(mLayout, layoutParams);
		viewgroup = (RelativeLayout) mLayout.findViewById(R.id.viewgroup);
		microphone = (RelativeLayout) mLayout.findViewById(R.id.microphone);
		delete_area = (RelativeLayout) mLayout.findViewById(R.id.delete_area);
		movetag = (RelativeLayout) mLayout.findViewById(R.id.movetag);
		RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) movetag.getLayoutParams();
		screenW  =Utils.getScreenW();
		// Only an exact width of 1440 takes this branch; every other width falls to default, so
		// 1080 gets getRealPixel2(210) as its margin.
		switch (Utils.getScreenW()) {
		case 1440:
			lm  = Utils.getRealPixel2(230);
			rp.leftMargin  = lm;
			movetag.setLayoutParams(rp);
			is2K = true;
			lx = 360;
			rx = 320;
			break;

		default:
		lm  = Utils.getRealPixel2(210);
		rp.leftMargin  = lm;
		movetag.setLayoutParams(rp);
			is2K = false;
			break;
		}
		text = (TextView) mLayout.findViewById(R.id.text);
		delete_bgk_view = (ImageView) mLayout
				.findViewById(R.id.delete_bgk_view);
		delete_view = (ImageView) mLayout.findViewById(R.id.delete_view);
		voice_bgk_top_view = (ImageView) mLayout
				.findViewById(R.id.voice_bgk_top_view);
		voice_bgk_bottom_view = (ImageView) mLayout
				.findViewById(R.id.voice_bgk_bottom_view);
		// The touch handler is attached last, after every child view it uses has been looked up.
		readytomove();
	}
	/**
	 * 正在说话，話筒音量的變化
	 */
	static int lastSwing= -1;
	/**
	 * Caps volume at 6; lower or negative values pass through unchanged. The scale factor is 1.06
	 * + 0.04 × volume, so 0 gives 1.06 and 6 gives 1.30.
	 */
	public void isRecording(final boolean isRecording,int intswing) {
		// 音量最大取6

		if(intswing>6){
			intswing = 6;
		}
		//如果上一次的音量跟下一次的音量X一样，那么
		if(lastSwing ==intswing&&isdoanimation){//则停止动画
			lastSwing = intswing;
			if(!isdoanimation){
			voice_bgk_top_view.setBackgroundResource(R.drawable.voice_bgk_top_default);
			voice_bgk_bottom_view.setAnimation(null);}
			return;
		}
		// isfinishanimation gates the pulses. It is closed here and reopened in onAnimationEnd or
		// by a press on the microphone, so calls that arrive mid-pulse are dropped instead of
		// restarting it.
		if(isfinishanimation){
			isfinishanimation  = false;
		float swing =(float) (intswing*0.04);
		 scaleAnimation = new ScaleAnimation(1, swing+1.06f, 1, swing+1.06f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// Each pulse takes 300 ms out and, with one reversed repeat, 300 ms back, so it returns to
		// normal size after 600 ms.
		scaleAnimation.setDuration(300);
		scaleAnimation.setRepeatCount(1);
		scaleAnimation.setRepeatMode(Animation.REVERSE);
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {

				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				isfinishanimation  = true;
			}
		});

		// With isRecording false, the new animation is built but never started; the view's current
		// animation is cleared instead.
		if (isRecording) {
			voice_bgk_bottom_view.startAnimation(scaleAnimation);
		} else {
			voice_bgk_bottom_view.clearAnimation();
			voice_bgk_bottom_view.setAnimation(null);
		}}
	}

	/**
	 * onDown fires when a press lands inside the microphone. onUp fires when that press lifts
	 * inside it, and onDelete when it lifts outside or is cancelled.
	 */
	public interface OnEventListener{
		void onDown();
		void onUp();
		void onDelete();
	}
	private OnEventListener mOnEventListener;

	/**
	 * 录音必要的动画
	 */
	boolean isPressRight = false;
	/**
	 * Set by a press on the microphone, and cleared on up, on cancel and by initRecordview.
	 */
	boolean isdoanimation = false;
	boolean isfinishanimation = true;
	private void readytomove() {
		setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int X = (int) event.getRawX();
				final int Y = (int) event.getRawY();

				// Masking leaves only the action type, so pointer index bits don't affect the
				// match.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				
				case MotionEvent.ACTION_DOWN:
					 // Hit test with exclusive bounds: the touch coordinates within this view are
					 // compared with the microphone's left and top position plus its width and
					 // height.
					 if (event.getX()>microphone.getX()&&event.getX()<microphone.getX()+microphone.getWidth()&&event.getY()>microphone.getY()&&event.getY()<microphone.getY()+microphone.getHeight()) {
						 delete_area.setVisibility(View.VISIBLE);
						 // This call runs before isfinishanimation is set true below, so it pulses
						 // only if the gate was already open, as it is after construction; later
						 // calls from the caller can pulse once the gate is set.
						 isRecording(true, 0);
						 if(mOnEventListener != null){
							 mOnEventListener.onDown();
						 }
						 isPressRight = true;
						 isdoanimation = true;
						 voice_bgk_top_view.setBackgroundResource(R.drawable.voice_bgk_top);
						 isfinishanimation  = true;
					 }else{
						 isPressRight = false;
						 isRecording(false, 0);
						 voice_bgk_top_view.setBackgroundResource(R.drawable.voice_bgk_top_default);
					 }
					break;
				case MotionEvent.ACTION_CANCEL:
				// Cancel shares the up path, but the action check below sends a cancelled gesture
				// to onDelete even when it ends over the microphone.
				case MotionEvent.ACTION_UP:
					if(isPressRight){
					 {isRecording(false, 0);
					 text.setVisibility(View.INVISIBLE);
					 delete_area.setVisibility(View.INVISIBLE);
					 delete_bgk_view.setBackgroundResource(R.drawable.voice_delete_bgk);
					 delete_view.setBackgroundResource(R.drawable.voice_delete);
					 RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) delete_area.getLayoutParams();
						// Restores the 50 margins that the move handler uses while the finger is
						// over the microphone.
						rl.rightMargin = Utils.getRealPixel2(50);
						rl.topMargin = Utils.getRealPixel2(50);
						delete_area.setLayoutParams(rl);
						//如果手指在麦克风上
						if ((event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_CANCEL
								&& event.getX()>microphone.getX()&&event.getX()<microphone.getX()+microphone.getWidth()&&event.getY()>microphone.getY()
								&&event.getY()<microphone.getY()+microphone.getHeight()) {
						 if(mOnEventListener != null){
							 mOnEventListener.onUp();
						 }
						}else{//手指不在麦克风上的话
						 if(mOnEventListener != null){
							 mOnEventListener.onDelete();
						 }
						}
					}
				}
					// These resets run for every up or cancel, whether or not the press began on
					// the microphone. Closing isfinishanimation blocks pulses from isRecording
					// until the next press on the microphone.
					isPressRight = false;
					isRecording(false, 0);
					voice_bgk_top_view.setBackgroundResource(R.drawable.voice_bgk_top_default);
					isdoanimation = false;
					isfinishanimation = false;
					break;
				case MotionEvent.ACTION_MOVE:
					if(isPressRight){
					// Inside the microphone the delete area gets 50 margins, default drawables and
					// a hidden hint. Outside it gets 32 margins, the visible hint and the enter
					// drawables, matching the onDelete that a lift there sends.
					if (event.getX()>microphone.getX()&&event.getX()<microphone.getX()+microphone.getWidth()&&event.getY()>microphone.getY()&&event.getY()<microphone.getY()+microphone.getHeight()) {
						RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) delete_area.getLayoutParams();
					   rl.rightMargin = Utils.getRealPixel2(50);
					  rl.topMargin = Utils.getRealPixel2(50);
					  delete_area.setLayoutParams(rl);
					 //手指在麦克风上移动：隐藏提示文字，删除按钮恢复默认样式
						
					 text.setVisibility(View.INVISIBLE);
					 delete_bgk_view.setBackgroundResource(R.drawable.voice_delete_bgk);
					 delete_view.setBackgroundResource(R.drawable.voice_delete);
					}else{
						 RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) delete_area.getLayoutParams();
						  rl.rightMargin = Utils.getRealPixel2(32);
						  rl.topMargin = Utils.getRealPixel2(32);
						  delete_area.setLayoutParams(rl);
						 text.setVisibility(View.VISIBLE);
						 delete_bgk_view.setBackgroundResource(R.drawable.voice_delete_bgk_enter);
						 delete_view.setBackgroundResource(R.drawable.voice_delete_enter);
					}
					}
					break;
				}
				// Every event is consumed, so after any down, even one outside the microphone, the
				// view keeps receiving move and up events.
				return true;
			}
		});
	}

	/**
	 * 初始化相关变量及动画状态
	 */
	public void initRecordview(){
		// Returns the view to idle without notifying the listener. Because isfinishanimation is
		// false, isRecording draws no pulse until the next press on the microphone.
		isdoanimation = false;
		isfinishanimation = false;
		isPressRight = false;
		voice_bgk_top_view.setBackgroundResource(R.drawable.voice_bgk_top_default);
		voice_bgk_bottom_view.clearAnimation();
		voice_bgk_bottom_view.setAnimation(null);
	}
	/**
	 * Null is allowed; every call site checks for it before invoking a callback.
	 */
	public void setOnEventListener(OnEventListener onEventListener) {
		mOnEventListener = onEventListener;
	}

}
