/*
 * Builds a centered, screen-wide Dialog whose body is a card with a scrolling content area above
 * two stacked text buttons: the positive one first, the negative one below it. The outer class
 * keeps styling flags and forwards nearly every setter to the inner ContentView, which owns the
 * views. Both buttons start hidden and appear only once they get a non-empty title. Taps on either
 * button go through one shared listener, which runs the caller's listener and then dismisses
 * unless that was turned off. Set the blue-button flag and the title-bold flag before the calls
 * that read them, because those calls apply them only once.
 */
package com.velrivex.ctrls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

public class CustomManageMemberDialog {

	private Dialog 				mDialog;

	private DialogInterface.OnDismissListener   mOnDismissListener;

	private ContentView 		mContentView;

	private Context mContext;


	/**
	 * Read only when setPositiveButton or setNegativeButton picks the positive button's
	 * background, so setBlueComfirmButton must be called before them to have any effect.
	 */
	private boolean isBlueComfirmButton = false;
	
	/**
	 * Read once, while ContentView is built in the constructor. Later changes go through
	 * setOkTextBold, which sets the button's paint directly.
	 */
	private boolean mIsOkTextBold = false;

	private boolean mIsCancelTextBold = true;

	/**
	 * Read each time ContentView.setText builds the first text view, so a change affects only
	 * later setText calls.
	 */
	private boolean mIsTitleTextBold = true;

	/**
	 * Sizes are in sp: the text size is the default for both setText lines, and the other two are
	 * the starting sizes of the positive and negative buttons.
	 */
	private int defTextSize = 16;
	private int defOKBtnTextSize = 14;
	private int defCancelBtnTextSize = 14;

	/**
	 * Top and bottom padding of the scrolling content, passed through Utils.getRealPixel. defSpace
	 * is the default gap below the first text, passed through Utils.getRealPixel2.
	 */
	private int defTop = 64;
	private int defBottom = 63;
	private int defSpace = 30;

	public CustomManageMemberDialog(Context context, AttributeSet attrs, int defStyle) {
		initDialog(context);
	}

	public CustomManageMemberDialog(Context context, AttributeSet attrs) {
		initDialog(context);
	}

	public CustomManageMemberDialog(Context context) {
		initDialog(context);
	}

	/**
	 * The window is made as wide as the screen and centered, and the card inside it is centered
	 * again by ContentView's layout rule.
	 */
	private void initDialog(Context context) {
		mContext = context;
		mDialog = new Dialog(context, R.style.custom_alter_dialog);
		Window window = mDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = Utils.getScreenW();
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);
		mContentView = new ContentView(context);
		mDialog.setContentView(mContentView);

		// The wrapper reads mOnDismissListener only when the dialog is dismissed, so
		// setOnDismissListener works even if it is called after show.
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			public void onDismiss(DialogInterface dialog) {
				if(mOnDismissListener != null) {
					mOnDismissListener.onDismiss(dialog);
				}
			}
		});
	}

	public void setCanceledOnTouchOutside(boolean b) {
		mDialog.setCanceledOnTouchOutside(b);
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener){
		mOnDismissListener = listener;
	}

	public void show() {
		// The context must be an Activity, or the cast throws. The finishing check skips showing a
		// dialog over an activity that is closing.
		if(null != mContext && !((Activity)mContext).isFinishing())
			mDialog.show();
	}

	/**
	 * 设置titile字体
	 * 
	 * @param bold
	 */
	public void setTitleTextBold(boolean bold) {
		mIsTitleTextBold = bold;
	}

	/**
	 * 设置Ok字体
	 * 
	 * @param bold
	 */
	public void setOkTextBold(boolean bold) {
		// Acts on the live button paint, so unlike setTitleTextBold it takes effect right away.
		mContentView.setBtn1TextBold(bold);
	}

	/**
	 * 设置Cancel字体
	 * 
	 * @param bold
	 */
	public void setCancelTextBold(boolean bold) {
		mContentView.setBtn2TextBold(bold);
	}

	public void setBlueComfirmButton(boolean value)
	{
		isBlueComfirmButton = value;
	}

	public void dismiss() {
		mDialog.dismiss();
	}

	public void setContentView(View view) {
		mContentView.setContentView(view);
	}

	public void setContentView(View view, LinearLayout.LayoutParams params) {
		mContentView.setContentView(view, params);
	}

	public void addCustomView(View view, LinearLayout.LayoutParams params) {
		mContentView.addCustomView(view, params);
	}

	public void setNegativeButton(String title, android.view.View.OnClickListener listener) {
		mContentView.setNegativeButton(title, listener);
	}

	public void setPositiveButton(String title, android.view.View.OnClickListener listener) {
		mContentView.setPositiveButton(title, listener);
	}

	public void setPositiveTextColor(int color) {
		mContentView.setPositiveTextColor(color);
	}

	public void setNegativeTextColor(int color) {
		mContentView.setNegativeTextColor(color);
	}

	public void setClickDismissEnabled(boolean dismissAble) {
		mContentView.setClickDismissEnabled(dismissAble);
	}

	public void setPositiveButtonEnabled(boolean enable) {
		mContentView.setPositiveButtonEnabled(enable);
	}

	public void setNegativeButtonEnabled(boolean enable) {
		mContentView.setNegativeButtonEnabled(enable);
	}

	/**
	 * Uses the 16 sp default for both lines, centers them horizontally, and leaves a 30-unit gap
	 * between them.
	 */
	public void setText(String title1, String title2) {
		setText(title1, defTextSize, title2, defTextSize);
	}

	public void setText(String title1, int textSize1, String title2,
			int textSize2) {
		setText(title1, textSize1, Gravity.CENTER_HORIZONTAL, title2, textSize2,
				Gravity.CENTER_HORIZONTAL);
	}

	public void setText(String title1, int textSize1, int gravity1,
			String title2, int textSize2, int gravity2) {
		setText(title1, textSize1, gravity1, title2, textSize2, gravity2,
				defSpace);
	}

	public void setText(String title1, int textSize1, int gravity1,
			String title2, int textSize2, int gravity2,int space) {
		mContentView.setText(title1, textSize1, gravity1, title2, textSize2,
				gravity2, space);
	}

	/**
	 * The card's child order fixes the layout from top to bottom: scroll view, positive button
	 * (mBtn1), then negative button (mBtn2).
	 */
	private class ContentView extends RelativeLayout {

		/**
		 * This field shadows the outer class's mContentView. Inside this class it is the vertical
		 * card, not the ContentView.
		 */
		private LinearLayout mContentView;

		private ScrollView mScrollView;
		private LinearLayout mContent;

		private TextView mBtn1;
		private TextView mBtn2;

		private OnClickListener mNegativeClickListener;
		private OnClickListener mPositiveClickListener;

		/**
		 * When true, a tap on either button dismisses the dialog after its listener has run.
		 */
		private boolean mClickDismissAble = true;

		public ContentView(Context context) {
			super(context);
			initialize(context);
		}

		public void setClickDismissEnabled(boolean dismissAble) {
			mClickDismissAble = dismissAble;
		}

		private void initialize(Context context) {
			LayoutParams lp = null;
			lp = new LayoutParams(Utils.getRealPixel(540),LayoutParams.WRAP_CONTENT);
			lp.addRule(CENTER_IN_PARENT);
			mContentView = new LinearLayout(context);
			mContentView.setBackgroundResource(R.drawable.custom_dialog_bg);
			addView(mContentView, lp);

			mContentView.setOrientation(LinearLayout.VERTICAL);

			// {{2.set the alert content
			lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			mScrollView = new ScrollView(context);

			mContentView.addView(mScrollView, lp);
			mScrollView.setVerticalFadingEdgeEnabled(false);

			// The 40-unit bottom margin keeps the positive button off the card's bottom edge when
			// it is the only button. setNegativeButton sets it to zero.
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(Utils.getRealPixel(418), Utils.getRealPixel(84));
			lp1.gravity = Gravity.CENTER_HORIZONTAL;
			lp1.bottomMargin = Utils.getRealPixel2(40);
			mBtn1 = new TextView(context);
			mContentView.addView(mBtn1, lp1);
			mBtn1.setGravity(Gravity.CENTER);
			mBtn1.setTextSize(TypedValue.COMPLEX_UNIT_SP, defOKBtnTextSize);
			mBtn1.setTextColor(Color.WHITE);
			TextPaint tp = mBtn1.getPaint();      
			tp.setFakeBoldText(mIsOkTextBold);
			mBtn1.setBackgroundColor(0xFFFF6666);
			mBtn1.setText("确认");
			mBtn1.setPadding(0, Utils.getRealPixel(22), 0, Utils.getRealPixel(22));
			mBtn1.setOnClickListener(mOnClickListener);
			// Both buttons stay GONE until a non-empty title arrives through setPositiveButton or
			// setNegativeButton.
			mBtn1.setVisibility(View.GONE);

			lp1 = new LinearLayout.LayoutParams(Utils.getRealPixel(418), Utils.getRealPixel(100));
			lp1.gravity = Gravity.CENTER;
			mBtn2 = new TextView(context);
			mContentView.addView(mBtn2, lp1);
			mBtn2.setGravity(Gravity.CENTER);
			mBtn2.setTextSize(TypedValue.COMPLEX_UNIT_SP, defCancelBtnTextSize);
			mBtn2.setTextColor(getResources().getColorStateList(R.color.custom_updata_circle_text_selector));
			tp = mBtn2.getPaint();
			tp.setFakeBoldText(mIsCancelTextBold);
			mBtn2.setText("取消");  
			mBtn2.setOnClickListener(mOnClickListener);
			mBtn2.setVisibility(View.GONE);

			// mContent is the single child of the ScrollView, so long text or custom views scroll
			// inside the card instead of making it grow without limit.
			mContent = new LinearLayout(context);
			mContent.setPadding(0, Utils.getRealPixel(defTop), 0,
					Utils.getRealPixel(defBottom));
			FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			mScrollView.addView(mContent,fl_lp);
			mContent.setOrientation(LinearLayout.VERTICAL);
		}

		/**
		 * 设置ok字体
		 * 
		 * @param bold
		 */
		public void setBtn1TextBold(boolean bold) {
			mBtn1.getPaint().setFakeBoldText(bold);
		}

		/**
		 * 设置Cancel字体
		 * 
		 * @param bold
		 */
		public void setBtn2TextBold(boolean bold) {
			mBtn2.getPaint().setFakeBoldText(bold);
		}

		/**
		 * Callers' listeners receive ContentView.this, not the tapped button. A click on any other
		 * view does nothing.
		 */
		private OnClickListener mOnClickListener = new OnClickListener() {

			public void onClick(View v) {
				if(v == mBtn2) {
					if(mNegativeClickListener != null) {
						mNegativeClickListener.onClick(ContentView.this);
					}

					if(mClickDismissAble) {
						CustomManageMemberDialog.this.dismiss();
					}
				}else if(v == mBtn1) {
					if(mPositiveClickListener != null) {
						mPositiveClickListener.onClick(ContentView.this);
					}

					if(mClickDismissAble) {
						CustomManageMemberDialog.this.dismiss();
					}
				}
			}
		};

		/**
		 * The listener is stored even when the title is null or empty, but the button stays hidden
		 * then, so it cannot be tapped. A non-empty title also pulls the positive button's bottom
		 * margin to zero and restyles its background. A later empty title hides this button but
		 * does not restore that margin.
		 */
		public void setNegativeButton(String title, android.view.View.OnClickListener listener) {
			mNegativeClickListener = listener;
			if(title != null && title.length() > 0) {
				LinearLayout.LayoutParams ll_lp = (LinearLayout.LayoutParams) mBtn1.getLayoutParams();
				ll_lp.bottomMargin =0;
				mBtn1.setLayoutParams(ll_lp);
				mBtn2.setVisibility(View.VISIBLE);
				mBtn2.setText(title);
				mBtn1.setBackgroundResource(isBlueComfirmButton?R.drawable.custom_dialog_comfirm_selector:R.drawable.custom_manager_member_dialog_comfirm_selector);
			}else{
				mBtn2.setVisibility(View.GONE);
			}
		}

		/**
		 * A null or empty title hides the positive button. A non-empty one shows it and applies
		 * the current isBlueComfirmButton background.
		 */
		public void setPositiveButton(String title, android.view.View.OnClickListener listener) {
			mPositiveClickListener = listener;

			if(title != null && title.length() > 0) {
				mBtn1.setVisibility(View.VISIBLE);
				mBtn1.setText(title);
				mBtn1.setBackgroundResource(isBlueComfirmButton?R.drawable.custom_dialog_comfirm_selector:R.drawable.custom_manager_member_dialog_comfirm_selector);
			}else{
				mBtn1.setVisibility(View.GONE);
			}
		}

		public void setPositiveTextColor(int color) {
			if(mBtn1 != null) {
				mBtn1.setTextColor(color);
			}
		}

		public void setNegativeTextColor(int color) {
			if(mBtn2 != null) {
				mBtn2.setTextColor(color);
			}
		}

		/**
		 * Enabling sets 0xFF333333 and disabling sets 0xFFAAAAAA, which overwrites the white
		 * default or any color from setPositiveTextColor. To keep a custom color, call
		 * setPositiveTextColor after this.
		 */
		public void setPositiveButtonEnabled(boolean enable) {
			if(mBtn1 != null) {
				mBtn1.setEnabled(enable);
				if(enable)
					mBtn1.setTextColor(0xFF333333);
				else
					mBtn1.setTextColor(0xFFAAAAAA);
			}
		}

		/**
		 * Same color rule as setPositiveButtonEnabled, here for the negative button.
		 */
		public void setNegativeButtonEnabled(boolean enable) {
			if(mBtn2 != null) {
				mBtn2.setEnabled(enable);
				if(enable)
					mBtn2.setTextColor(0xFF333333);
				else
					mBtn2.setTextColor(0xFFAAAAAA);
			}
		}

		/**
		 * Clears everything in mContent first, including any view added with setContentView or
		 * addCustomView. When both texts are non-empty, the first gets 60-unit side margins and a
		 * space-sized bottom gap, and the second gets 30-unit side margins. For example,
		 * setText("A", "B") gives a 16 sp "A" with 30 below it, then "B". When only one text is
		 * non-empty, it is added alone with no bottom gap. When both are empty, the content is
		 * left blank.
		 */
		public void setText(String text1, int size1, int gravity1,
				String text2, int size2, int gravity2,int space) {
			mContent.removeAllViews();
			TextView tv1 = new TextView(getContext());
			TextPaint tp = tv1.getPaint();      
			// The bold choice comes from mIsTitleTextBold at call time. Only the first line can be
			// bold.
			tp.setFakeBoldText(mIsTitleTextBold);
			tv1.setTextColor(Color.BLACK);
			tv1.setGravity(gravity1);
			tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, size1);
			TextView tv2 = new TextView(getContext());
			tv2.setTextColor(Color.BLACK);
			tv2.setGravity(gravity2);
			tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, size2);
			if (text1 != null && text1.length() > 0
					&& text2 != null && text2.length() > 0) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.leftMargin = Utils.getRealPixel2(60);
				lp.rightMargin =Utils.getRealPixel2(60);
				lp.bottomMargin = Utils.getRealPixel2(space);
				tv1.setText(text1);
				mContent.addView(tv1, lp);
				lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.leftMargin =Utils.getRealPixel2(30);
				lp.rightMargin =Utils.getRealPixel2(30);
				tv2.setText(text2);
				mContent.addView(tv2, lp);

			}else if(text1 != null && text1.length() > 0){
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.leftMargin =Utils.getRealPixel2(60);
				lp.rightMargin =Utils.getRealPixel2(60);
				tv1.setText(text1);
				mContent.addView(tv1, lp);
			}else if(text2 != null && text2.length() > 0){
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp1.leftMargin =Utils.getRealPixel2(30);
				lp1.rightMargin =Utils.getRealPixel2(30);
				tv2.setText(text2);
				mContent.addView(tv2, lp1);

			}
		}

		/**
		 * <Para>
		 * 描述：(设置自定义的View 滚动scrollView)<br>
		 * </Para> 
		 * @param view
		 */
		public void setContentView(View view) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Defaults to full width and wrapped height. Like setText, this replaces all current
			// content.
			setContentView(view, params);
		}

		/**
		 * <Para>
		 * 描述：(设置自定义的View 滚动scrollview)<br>
		 * </Para> 
		 * @param view
		 * @param params
		 */

		public void setContentView(View view, LinearLayout.LayoutParams params) {
			mContent.removeAllViews();
			mContent.addView(view,params);
		}


		/**
		 * Appends below whatever mContent already holds, so calling it after setText adds a view
		 * under the text instead of replacing it.
		 */
		public void addCustomView(View view, LinearLayout.LayoutParams params) {
			mContent.addView(view,params);
		}
	}


	public interface onBackKeyListener{
		void onBack();
	}

	public void setonBackKeyListener(final onBackKeyListener backKeyListener){
		// This runs for every back key event, down and up alike; onBack runs only on the up.
		// Returning true stops the dialog from cancelling itself on back.
		mDialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Keys other than back return false, so the dialog handles them as usual.
				boolean retRoot = false;
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{ 
					if (event.getAction() == KeyEvent.ACTION_UP) {
						backKeyListener.onBack();
					}
					retRoot = true;
				}

				return retRoot;
			}
		});
	}
}
