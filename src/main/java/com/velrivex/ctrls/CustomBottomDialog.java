/*
 * Shows a full-screen bottom menu dialog whose content is inflated from bottom_dialog_page: a
 * backdrop, a cancel label and a container that custom buttons are stacked into. The outer class
 * owns the Dialog and one ContentView built at construction, and show and dismiss act on that
 * Dialog. Inside ContentView, a tap on the backdrop and a tap on the cancel label both reach the
 * same cancel listener. From the start of downAnimation until its slide-out ends, all touches are
 * blocked.
 */
package com.velrivex.ctrls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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

import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

/**
 * 底部菜单对话框
 */
@SuppressWarnings("deprecation")
public class CustomBottomDialog 
{

	private Dialog mDialog;
	private Context mContext;
	private ContentView mContentView;

	public CustomBottomDialog(Context context) {
		initDialog(context);
	}
	
	/**
	 * The window is stretched to MATCH_PARENT both ways, so the inflated backdrop covers the
	 * screen and can catch taps.
	 */
	private void initDialog(Context context) {
		mContext = context;
		mDialog = new Dialog(context, R.style.mydialog);
		Window window = mDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER_HORIZONTAL);
		mContentView = new ContentView(context);
		mDialog.setContentView(mContentView);
	}
	
	public void show() {
		 // The context is cast to Activity, so it must be one. Nothing is shown for a null context
		 // or once that Activity is finishing.
		 if (mContext != null && !((Activity) mContext).isFinishing()) {
		 mDialog.show();
		 }
	}
	
	public void dismiss() {
		mDialog.dismiss();
	}

	public class ContentView extends RelativeLayout {
		private TextView mCancle;
		private View.OnClickListener mCancleListener;
		private RelativeLayout mainContainer;
		private LinearLayout mCustomBtnContainer;
		/**
		 * True while the slide-out animation runs; dispatchTouchEvent then reports every touch as
		 * consumed without passing it to children.
		 */
		private boolean lockView = false;

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			return lockView ? true : super.dispatchTouchEvent(ev);
		}

		public ContentView(Context context) {
			super(context);
			initialize(context);
		}

		public ContentView(Context context, AttributeSet attrs) {
			super(context, attrs);
			initialize(context);
		}

		public ContentView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			initialize(context);
		}

		private void initialize(Context context) {
			LayoutInflater m_inflater = LayoutInflater.from(context);
			RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			// Inflated with no parent, so the MATCH_PARENT params given to addView below decide
			// its size.
			RelativeLayout MainView = (RelativeLayout) m_inflater.inflate(R.layout.bottom_dialog_page, null);
			// A tap on the backdrop calls whichever cancel listener is current, passing the cancel
			// label as the view, so it acts like pressing cancel.
			MainView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mCancleListener != null){
						mCancleListener.onClick(mCancle);
					}
				}
			});
			addView(MainView, rl_lp);
			// These lookups must come after addView, since findViewById searches this view's
			// children.
			mCancle = (TextView) findViewById(R.id.bottom_dialog__cancel);
			// The default cancel listener does nothing, so both cancel taps have no effect until
			// setOnCancleListener replaces it.
			mCancleListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			};

			mCancle.setOnClickListener(mCancleListener);
			mCustomBtnContainer = (LinearLayout) findViewById(R.id.bottom_dialog_custom_btn_container);
			mainContainer = (RelativeLayout) findViewById(R.id.bottom_dialog_main_container);
		}

		public void setOnCancleListener(View.OnClickListener l) {
			if (mCancle != null) {
				// Stored as well as set on the label, so the backdrop handler forwards to the same
				// listener.
				mCancleListener = l;
				mCancle.setOnClickListener(mCancleListener);
			}
		}

		public void addCustomBtn(String name, boolean isRed,
				View.OnClickListener l) {
			if (mCustomBtnContainer == null || TextUtils.isEmpty(name))
				return;
			TextView btn = new TextView(getContext());
			btn.setBackgroundColor(0xFFFFFFFF);
			btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			btn.setTextColor(getResources().getColorStateList(
					isRed ? R.color.near_top_txt_selector
							: R.color.cancel_btn_txt_selector));
			btn.setGravity(Gravity.CENTER);
			btn.setText(name);

			LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, Utils.getRealPixel(110));
			// Every button after the first gets a 1-pixel top margin, leaving a gap through which
			// the container behind shows as a divider.
			if (mCustomBtnContainer.getChildCount() > 0) {
				ll_lp.topMargin = 1;// 上面有按钮则增加一个线高度
			}

			mCustomBtnContainer.addView(btn, ll_lp);
			btn.setOnClickListener(l);
		}

		private void upAnimation() {
			Animation slide_up = AnimationUtils.loadAnimation(getContext(),
					R.anim.animated_slide_bottom_in);
			mainContainer.startAnimation(slide_up);
		}

		public void downAnimation() {
			lockView = true;
			// The cast requires animated_slide_bottom_out to load as a TranslateAnimation.
			TranslateAnimation slide_down = (TranslateAnimation) AnimationUtils
					.loadAnimation(getContext(),
							R.anim.animated_slide_bottom_out);
			slide_down.setAnimationListener(new Animation.AnimationListener() {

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

			mainContainer.startAnimation(slide_down);
		}

	}


}
