/*
 * Shows a bottom sheet of buttons: a Dialog whose window fills the screen hosts a ContentView
 * inflated from R.layout.bottom_dialog_page. ContentView finds the cancel label, the custom button
 * column and the main container by id, and addCustomBtn appends full-width buttons to the column.
 * A tap on the inflated root that no child consumes runs the same listener as the cancel label.
 * downAnimation plays a slide-out on the main container and blocks touches until it ends, but it
 * does not dismiss the dialog.
 */
package com.gardenix.ctrls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.R;
import com.gardenix.utils.Utils;

public class CustomBottomDialog {

	private Dialog mDialog;
	private Context mContext;
	private ContentView mContentView;
	
	public CustomBottomDialog(Context context) {
		initDialog(context);
	}
	
	private void initDialog(Context context) {
		mContext = context;
		mDialog = new Dialog(context, R.style.mydialog);
		
		Window dialogWindow = mDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
		lp.height = WindowManager.LayoutParams.MATCH_PARENT; // 高度
        dialogWindow.setAttributes(lp);
		dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL);
		mContentView = new ContentView(context);
		mDialog.setContentView(mContentView);

	}

	public void show() {
		// The context is cast to Activity, so it must be one; nothing is shown when it is null or
		// the Activity is finishing.
		if (mContext != null && !((Activity) mContext).isFinishing()) {
			mDialog.show();
		}
	}
	
	public void dismiss() {
		mDialog.dismiss();
	}
	
	public class ContentView extends RelativeLayout {
		private TextView mCancle;
		private RelativeLayout mainContainer;
		private LinearLayout mCustomBtnContainer;
		
		private View.OnClickListener mCancleListener;
		
		public ContentView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			initialize(context);
		}
		public ContentView(Context context, AttributeSet attrs) {
			super(context, attrs);
			initialize(context);
		}
		
		public ContentView(Context context) {
			super(context);
			initialize(context);
		}

		/**
		 * Set by downAnimation and cleared when its animation ends; while true, dispatchTouchEvent
		 * consumes every event, so no child sees a touch during the slide.
		 */
		private boolean lockView = false;
		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			if(lockView)
				return true;
			else 
				return super.dispatchTouchEvent(event);
		}
		
		private void initialize(Context context) {
			LayoutInflater m_inflater = LayoutInflater.from(context);
			RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			
			// Inflated without a parent, so the ids below resolve through this ContentView only
			// after addView.
			RelativeLayout MainView = (RelativeLayout) m_inflater.inflate(R.layout.bottom_dialog_page, null);
			MainView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reads mCancleListener at click time, so setOnCancleListener also changes
					// what a tap on the root does.
					if(mCancleListener != null)
						mCancleListener.onClick(mCancle);
				}
			});
			
			addView(MainView, rl_lp);
	
			mCancle = (TextView) findViewById(R.id.bottom_dialog__cancel);
			// The default cancel action does nothing until setOnCancleListener replaces it.
			mCancleListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			};
			mCancle.setOnClickListener(mCancleListener);

			mCustomBtnContainer = (LinearLayout) findViewById(R.id.bottom_dialog_custom_btn_container);
			mainContainer = (RelativeLayout) findViewById(R.id.bottom_dialog_main_container);
		}
		
		public void setOnCancleListener(OnClickListener listener){
			// The listener is stored only when the layout supplied the cancel view.
			if(mCancle != null){
				mCancleListener = listener;
				mCancle.setOnClickListener(mCancleListener);
			}
		}
		
		public void addCustomBtn(String btnName, boolean bLightRed, OnClickListener listener){
			// A missing container or an empty or null name adds nothing.
			if (mCustomBtnContainer == null || TextUtils.isEmpty(btnName)) {
				return;
			}
			
			TextView tvBtn = new TextView(getContext());
			tvBtn.setBackgroundColor(Color.WHITE);
			tvBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
			// bLightRed picks between two color state lists, so the text color follows the
			// button's pressed state.
			tvBtn.setTextColor(getResources().getColorStateList(bLightRed ? R.drawable.near_top_txt_selector: R.drawable.cancel_btn_txt_selector));
			tvBtn.setGravity(Gravity.CENTER);
			tvBtn.setText(btnName);
			
			LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(110));
			// From the second button on, a 1-pixel top margin leaves a gap between adjacent
			// buttons.
			if(mCustomBtnContainer.getChildCount() > 0 ){
				ll_lp.topMargin = 1;
			}
			mCustomBtnContainer.addView(tvBtn,ll_lp);
			tvBtn.setOnClickListener(listener);
		}
		
		//上滑动动画
	    private void upAnimation() {  
	    	Animation operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.animated_slide_bottom_in);  
	    	mainContainer.startAnimation(operatingAnim);
	    } 
	    
	    public void downAnimation() {  
	    	// Locks touches before the animation starts, so taps during the slide-out are ignored
	    	// until onAnimationEnd unlocks them.
	    	lockView = true;
	    	// The cast requires the animation resource to define a translate animation.
	    	TranslateAnimation operatingAnim = (TranslateAnimation)AnimationUtils.loadAnimation(getContext(), R.anim.animated_slide_bottom_out);
	    	operatingAnim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					lockView = false;
				}
			});
	    	mainContainer.startAnimation(operatingAnim);
	    } 

}
}
