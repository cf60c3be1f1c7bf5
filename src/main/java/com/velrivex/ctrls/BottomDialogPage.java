/*
 * A full-screen page that slides a bottom action sheet up on creation and slides it down before
 * closing itself through AppContext. The sheet has a cancel button plus custom buttons added with
 * addCustomBtn. A tap on the background runs the same listener as the cancel button. Touches are
 * blocked while the closing animation runs. An optional ReplayCIrecleNoteBGListener is notified on
 * cancel and on back.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;
import com.garnefen.circle.AppContext;

@Deprecated
public class BottomDialogPage extends BasePage{
	
	private TextView mCancle;
	private View.OnClickListener mCancleListener;
	private LinearLayout mCustomBtnContainer;
	private RelativeLayout mainContainer;
	private boolean lockView = false;
	private ReplayCIrecleNoteBGListener mcircleListener;
	
	public BottomDialogPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public BottomDialogPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public BottomDialogPage(Context context) {
		super(context);
		initialize(context);
	}
	 
	/**
	 * While lockView is set by downAnimation, every touch is swallowed, so no button can fire
	 * during the slide-out.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return lockView ? true : super.dispatchTouchEvent(ev);
	}

	private void initialize(Context context) {
	    LayoutInflater m_inflater = LayoutInflater.from(context);
	    
	    RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT); 
	    RelativeLayout MainView = (RelativeLayout) m_inflater.inflate(R.layout.bottom_dialog_page, null);
	    // Reads mCancleListener at tap time, so a listener installed later through
	    // setOnCancleListener also handles background taps.
	    MainView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (mCancleListener != null) {
					mCancleListener.onClick(mCancle);
				}
			}
		});
	    addView(MainView, rl_lp);
	    
	    mCancle = (TextView) findViewById(R.id.bottom_dialog__cancel);
	    // Default cancel action: go back through AppContext, then notify the background listener.
	    mCancleListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppContext.back();
				if(mcircleListener != null){
					mcircleListener.changeBG();
				}
			}
		};
		mCancle.setOnClickListener(mCancleListener);
	    
		mCustomBtnContainer = (LinearLayout) findViewById(R.id.bottom_dialog_custom_btn_container);
	    mainContainer = (RelativeLayout) findViewById(R.id.bottom_dialog_main_container);
	    
	    upAnimation();
	}
	
	public void setOnCancleListener(OnClickListener l) {
		if (mCancle != null) {
			mCancleListener = l;
			mCancle.setOnClickListener(mCancleListener);
		}
	}
	
	/**
	 * Buttons are 110 real pixels tall, with a 1-pixel top gap on every button after the first to
	 * separate them. Empty or null names are ignored.
	 */
	public void addCustomBtn(String name, boolean isRed, OnClickListener l) {
		if (mCustomBtnContainer != null && !TextUtils.isEmpty(name)) {
			
			TextView btn = new TextView(getContext());
			btn.setBackgroundResource(R.drawable.items_layout_bgk_selector);
			btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			btn.setTextColor(getResources().getColorStateList(isRed ? R.color.near_top_txt_selector : R.color.dialog_item_btn_txt_selector));
			btn.setGravity(Gravity.CENTER);
			btn.setText(name);
			
			LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(110));
			if (mCustomBtnContainer.getChildCount() > 0) {
				ll_lp.topMargin = 1;
			}
			
			mCustomBtnContainer.addView(btn, ll_lp);
			btn.setOnClickListener(l);
		}
	}
	
	private void upAnimation(){
		mainContainer.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.animated_slide_bottom_in));
	}
	
	/**
	 * lockView is cleared only after AppContext.close runs at the animation's end.
	 */
	public void downAnimation() {
		
		lockView = true;
		TranslateAnimation animation = (TranslateAnimation)AnimationUtils.loadAnimation(getContext(), R.anim.animated_slide_bottom_out);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				AppContext.close(BottomDialogPage.this);
				lockView = false;
			}
		});
		mainContainer.startAnimation(animation);
	}
	
	public void setReplayNoteGBlistener(ReplayCIrecleNoteBGListener l){
		mcircleListener = l;
	}
	
	public interface ReplayCIrecleNoteBGListener{
		public void changeBG();
	}
	
	
	/**
	 * Returns true to mark the back press as handled; the page is closed by the slide-out
	 * animation.
	 */
	@Override
	public boolean onBack() {
		downAnimation();
		if(mcircleListener != null){
			mcircleListener.changeBG();
		}
		return true;
	}
}
