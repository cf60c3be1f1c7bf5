/*
 * Builds a centered alert dialog: a Dialog whose window spans the screen width hosts a ContentView
 * whose card is three quarters of the screen wide. The card holds a scrolling message area above
 * an optional two-button bar. The outer class only creates the Dialog and forwards each setter to
 * ContentView, which owns every view and all button state. The bar stays hidden until
 * setNegativeButton or setPositiveButton gets non-empty text. Each button click runs the caller's
 * listener and then dismisses the dialog, unless setClickDismissEnabled(false) was called.
 */
package com.gardenix.ctrls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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

import com.garnefen.circle.R;
import com.gardenix.utils.Utils;

public class CustomAlertDialog {

	private Dialog mDialog;
	private Context mContext;
	private ContentView mContentView;
	
	/**
	 * Kept here rather than on mDialog; the dialog's own dismiss listener, set in initDialog,
	 * forwards to whatever this holds when dismissal happens, so it may be set at any time before
	 * then.
	 */
	private DialogInterface.OnDismissListener mOnDismissListener;
	
	/**
	 * Read once when ContentView builds its buttons, so the OK label starts bold and Cancel starts
	 * plain. The outer field initializers run before initDialog, so these values are ready.
	 * setOkTextBold and setCancelTextBold change the paint directly and leave these fields as they
	 * are.
	 */
	private boolean mIsOkTextBold = true;
	private boolean mIsCancelTextBold = false;
	
	public CustomAlertDialog(Context context, AttributeSet attrs, int defStyle) {
		initDialog(context);
	}

	public CustomAlertDialog(Context context, AttributeSet attrs) {
		initDialog(context);
	}
	public CustomAlertDialog(Context context) {
		initDialog(context);
	}
	
	private void initDialog(Context context) {
		mContext = context;
		// The window takes the full screen width and the visible card is narrowed inside
		// ContentView; for example, a 1080-pixel screen gives a 1080-wide window and an 810-wide
		// card.
		mDialog = new Dialog(context, R.style.mydialog);
		
		Window dialogWindow = mDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = Utils.getScreenW(); // 宽度
        dialogWindow.setAttributes(lp);
		dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL);
		mContentView = new ContentView(context);
		mDialog.setContentView(mContentView);
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mOnDismissListener != null) {
					mOnDismissListener.onDismiss(dialog);
				}
			}
		});
	}
	
	public void setCanceledOnTouchOutside(boolean cancel) {
		mDialog.setCanceledOnTouchOutside(cancel);
	}
	
	public void setOnDismissListener(DialogInterface.OnDismissListener l) {
		this.mOnDismissListener = l;
	}
	
	public void show() {
		// The context is cast to Activity, so it must be one; nothing is shown when it is null or
		// the Activity is finishing.
		if (mContext != null) {
			if (!((Activity) mContext).isFinishing()) {
				mDialog.show();
			}
		}
	}
	
	/**
	 * mBtn2 is the positive (OK) button, so this styles the OK label.
	 */
	public void setOkTextBold(boolean isBtn2TextBold){
		mContentView.setBtn2TextBold(isBtn2TextBold);
	}
	
	/**
	 * mBtn1 is the negative (Cancel) button.
	 */
	public void setCancelTextBold(boolean isBtn1TextBold){
		mContentView.setBtn1TextBold(isBtn1TextBold);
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
	
	public void setNegativeButton(String text, View.OnClickListener l) {
		mContentView.setNegativeButton(text, l);
	}
	
	public void setPositiveButton(String text, View.OnClickListener l) {
		mContentView.setPositiveButton(text, l);
	}
	
	/**
	 * A later setPositiveButtonEnabled call overwrites this color with its fixed dark or grey
	 * value.
	 */
	public void setPositiveTextColor(int color){
		mContentView.setPositiveTextColor(color);
	}
	
	/**
	 * A later setNegativeButtonEnabled call overwrites this color the same way.
	 */
	public void setNegativeTextColor(int color){
		mContentView.setNegativeTextColor(color);
	}
	
	public void setClickDismissEnabled(boolean dismissAble) {
		mContentView.setClickDismissEnabled(dismissAble);
	}
	
	public void setPositiveButtonEnabled(boolean enabled) {
		mContentView.setPositiveButtonEnabled(enabled);
	}
	
	public void setNegativeButtonEnabled(boolean enabled) {
		mContentView.setNegativeButtonEnabled(enabled);
	}
	
	public void setText(String text1, String text2) {
		mContentView.setText(text1, text2);
	}
	
	public void setText(String text1, int size1, String text2, int size2) {
		mContentView.setText(text1, size1, text2, size2);
	}

	public void setText(String text1, int size1, int gravity1, String text2, int size2, int gravity2) {
		mContentView.setText(text1, size1, gravity1, text2, size2, gravity2);
	}
	/**
	 * Replaces any earlier key listener on the dialog. Returning true for the back key consumes
	 * it, so the dialog skips its own back handling; other keys return false and keep their
	 * default behavior.
	 */
	public void setonBackKeyListener(final onBackKeyListener backKeyListener){
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean isHandle = false;
                if(keyCode == KeyEvent.KEYCODE_BACK)
				{
                    backKeyListener.onBack();
                    isHandle = true;
                }
				return isHandle;
			}
		});
	}
	
	
	/**
	 * Owns the dialog's view tree: a transparent layout centers a vertical card, which stacks a
	 * ScrollView holding mContent above mBottomBar. mBtn1 is the negative button and mBtn2 the
	 * positive one.
	 */
	private class ContentView extends RelativeLayout {
		
		/**
		 * The card column, not to be confused with mContent, the scrolling message area inside the
		 * ScrollView.
		 */
		private LinearLayout mContentView;
		private LinearLayout mContent;
		private TextView mBtn1, mBtn2;
		private RelativeLayout mBottomBar;
		private ScrollView mScrollView;
		
		private View.OnClickListener mPositiveClickListener, mNegativeClickListener;
		
		/**
		 * When true, as it is by default, either button dismisses the dialog once its listener
		 * returns.
		 */
		private boolean mClickDismissAble = true;
		
		private View mBtnLine;
		
		public void setClickDismissEnabled(boolean dismissAble) {
			mClickDismissAble = dismissAble;
		}
		
		public ContentView(Context context) {
			super(context);
			initialize(context);
		}
		
		private void initialize(Context context) {
			// Card width is three quarters of the screen width, truncated to int; for example,
			// 1080 gives 810.
			int w = (int) (Utils.getScreenW()*0.75);
			
			setBackgroundColor(Color.TRANSPARENT);
			LayoutParams rl_lp = new LayoutParams(w, LayoutParams.WRAP_CONTENT);
			rl_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			mContentView = new LinearLayout(context);
			addView(mContentView, rl_lp);
			mContentView.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			mScrollView = new ScrollView(context);
			mScrollView.setBackgroundResource(R.drawable.say_hello_input_bg);
			mContentView.addView(mScrollView, ll_lp);
			mScrollView.setVerticalFadingEdgeEnabled(false);
			// The bar gets a fixed height and starts GONE, and only a button setter with non-empty
			// text makes it visible.
			ll_lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(90));
			mBottomBar = new RelativeLayout(context);
			mContentView.addView(mBottomBar, ll_lp); 
			mBottomBar.setMinimumHeight(Utils.getRealPixel2(15));
			mBottomBar.setVisibility(View.GONE);
			rl_lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			rl_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			// btnHolder keeps LinearLayout's default horizontal orientation and each button
			// carries weight 1. Two visible buttons therefore split the width equally, and a lone
			// button takes all of it.
			LinearLayout btnHolder = new LinearLayout(context);
			mBottomBar.addView(btnHolder, rl_lp);
			ll_lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			ll_lp.weight = 1;
			mBtn1 = new TextView(context);
			btnHolder.addView(mBtn1, ll_lp);
			mBtn1.setGravity(Gravity.CENTER);
			mBtn1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			mBtn1.setTextColor(0xff91a4ce);
			mBtn1.getPaint().setFakeBoldText(mIsCancelTextBold);
			mBtn1.setBackgroundResource(R.drawable.say_hello_send_btn);
			mBtn1.setText("取消");
			// mOnClickListener is already non-null here, because field initializers run before the
			// constructor body calls initialize.
			mBtn1.setOnClickListener(mOnClickListener);
			mBtn1.setVisibility(View.GONE);
			ll_lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			ll_lp.weight = 1;
			mBtn2 = new TextView(context);
			btnHolder.addView(mBtn2, ll_lp);
			mBtn2.setGravity(Gravity.CENTER);
			mBtn2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			mBtn2.setTextColor(0xff91a4ce);
			mBtn2.getPaint().setFakeBoldText(mIsOkTextBold);
			mBtn2.setBackgroundResource(R.drawable.say_hello_cancel_btn);
			mBtn2.setText("确定");
			mBtn2.setOnClickListener(mOnClickListener);
			mBtn2.setVisibility(View.GONE);
			// 分隔线
			rl_lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
			View v = new View(context);
			v.setBackgroundColor(0xffdedede);
			mBottomBar.addView(v, rl_lp);
			
			// A 1-pixel vertical line centered between the two equal-width buttons; the button
			// setters hide it when only one button shows.
			rl_lp = new RelativeLayout.LayoutParams(1, LayoutParams.MATCH_PARENT);
			rl_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mBtnLine = new View(context);
			mBtnLine.setBackgroundColor(0xffdedede);
			mBottomBar.addView(mBtnLine, rl_lp);
			mContent = new LinearLayout(context);
			mContent.setPadding(0, Utils.getRealPixel(60), 0, Utils.getRealPixel(60));
			FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			// The message area lives inside the ScrollView, so long text or tall custom views
			// scroll while the bar stays fixed below.
			mScrollView.addView(mContent, fl_lp);
			mContent.setOrientation(LinearLayout.VERTICAL);
		}
		
		public void setBtn1TextBold(boolean isBtn1TextBold){
			mBtn1.getPaint().setFakeBoldText(isBtn1TextBold);
		}
		
		public void setBtn2TextBold(boolean isBtn2TextBold){
			mBtn2.getPaint().setFakeBoldText(isBtn2TextBold);
		}
		
		/**
		 * Stores the listener even when text is empty. Non-empty text shows the bar and mBtn1 and
		 * restyles both buttons: paired backgrounds when both are visible, the single-button
		 * selector otherwise. Empty text leaves mBtn1's visibility as it was and hides the bar
		 * only if mBtn2 is hidden too.
		 */
		public void setNegativeButton(String text, View.OnClickListener l) {
			mNegativeClickListener = l;
			if (text != null && text.length() > 0) {
				mBottomBar.setVisibility(View.VISIBLE);
				mBtn1.setVisibility(View.VISIBLE);
				mBtn1.setText(text);
				// Example: the negative button is set before any positive one, so mBtn1 gets
				// selector_dialog_single_btn and the line stays GONE. A later setPositiveButton
				// switches mBtn1 to the paired background and shows the line.
				mBtn1.setBackgroundResource(mBtn2.getVisibility() == View.VISIBLE ? R.drawable.say_hello_send_btn : R.drawable.selector_dialog_single_btn);
				// mBtn1 was made visible just above, so mBtn2 always gets its paired background
				// here, whether it is shown or not.
				mBtn2.setBackgroundResource(mBtn1.getVisibility() == View.VISIBLE ? R.drawable.say_hello_cancel_btn : R.drawable.selector_dialog_single_btn);
				mBtnLine.setVisibility((mBtn2.getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE);
			} else if (mBtn2.getVisibility() != View.VISIBLE) {
				mBottomBar.setVisibility(View.GONE);
			}
		}
		
		
		/**
		 * Mirror of setNegativeButton for mBtn2, with the two buttons swapped in each check.
		 */
		public void setPositiveButton(String text, View.OnClickListener l) {
			mPositiveClickListener = l;
			if (text != null && text.length() > 0) {
				mBottomBar.setVisibility(View.VISIBLE);
				mBtn2.setVisibility(View.VISIBLE);
				mBtn2.setText(text);
				mBtn1.setBackgroundResource(mBtn2.getVisibility() == View.VISIBLE ? R.drawable.say_hello_send_btn : R.drawable.selector_dialog_single_btn);
				mBtn2.setBackgroundResource(mBtn1.getVisibility() == View.VISIBLE ? R.drawable.say_hello_cancel_btn : R.drawable.selector_dialog_single_btn);
				mBtnLine.setVisibility((mBtn1.getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE);
			} else if (mBtn1.getVisibility() != View.VISIBLE) {
				mBottomBar.setVisibility(View.GONE);
			}
		}
		
		public void setPositiveTextColor(int color){
			if(mBtn2 != null){
				mBtn2.setTextColor(color);
			}
		}
		
		public void setNegativeTextColor(int color){
			if(mBtn1 != null){
				mBtn1.setTextColor(color);
			}
		}
		
		/**
		 * Enabling sets a dark text color and disabling a light grey, replacing any color from
		 * setPositiveTextColor; a disabled TextView delivers no clicks.
		 */
		public void setPositiveButtonEnabled(boolean enabled) {
			if (mBtn2 != null) {
				mBtn2.setEnabled(enabled);
				if (enabled) {
					mBtn2.setTextColor(0xff333333);
				} else {
					mBtn2.setTextColor(0xffaaaaaa);
				}
			}
		}
		
		public void setNegativeButtonEnabled(boolean enabled) {
			if (mBtn1 != null) {
				mBtn1.setEnabled(enabled);
				if (enabled) {
					mBtn1.setTextColor(0xff333333);
				} else {
					mBtn1.setTextColor(0xffaaaaaa);
				}
			}
		}
		
		/**
		 * One listener is shared by both buttons. The caller's listener receives the ContentView,
		 * not the pressed button. dismiss() resolves to the outer CustomAlertDialog.dismiss, so
		 * the dialog closes after the listener when mClickDismissAble is true.
		 */
		private OnClickListener mOnClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (v == mBtn1) {
					if (mNegativeClickListener != null) {
						mNegativeClickListener.onClick(ContentView.this);
					}
					if (mClickDismissAble) {
					    dismiss();
					}
				} else if (v == mBtn2) {
					if (mPositiveClickListener != null) {
						mPositiveClickListener.onClick(ContentView.this);
					}
					if (mClickDismissAble) {
					    dismiss();
					}
				}
			}
		};

		
		/**
		 * Defaults: title at 16 dip, message at 18 dip.
		 */
		public void setText(String text1, String text2) {
			setText(text1, 16, text2, 18);
		}
		
		public void setText(String text1, int size1, String text2, int size2) {
			// Both lines are centered horizontally unless the six-argument form is used.
			setText(text1, size1, Gravity.CENTER_HORIZONTAL, text2, size2, Gravity.CENTER_HORIZONTAL);
		}
		
		/**
		 * Clears the message area, including views from setContentView or addCustomView, then adds
		 * a bold title from text1 and/or a message from text2. When both are non-empty the title
		 * sits 50 units above the message. When only one is, only that one is added, and when
		 * neither is, the area stays empty.
		 */
		public void setText(String text1, int size1, int gravity1, String text2, int size2, int gravity2) {
			mContent.removeAllViews();
			TextView tv1 = new TextView(getContext());
			tv1.getPaint().setFakeBoldText(true);
			tv1.setTextColor(Color.BLACK);
			tv1.setGravity(gravity1);
			tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size1);
			TextView tv2 = new TextView(getContext());
			tv2.setTextColor(0xff000000);
			tv2.setGravity(gravity2);
			tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size2);
			
			if (text1 != null && text1.length() > 0 && text2 != null && text2.length() > 0) {
				LinearLayout.LayoutParams ll_lp;
				
				ll_lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				ll_lp.leftMargin = Utils.getRealPixel2(60);
				ll_lp.rightMargin = Utils.getRealPixel2(60);
				ll_lp.bottomMargin = Utils.getRealPixel2(50);
				tv1.setText(text1);
				mContent.addView(tv1, ll_lp);
				
				ll_lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				ll_lp.leftMargin = Utils.getRealPixel2(60);
				ll_lp.rightMargin = Utils.getRealPixel2(60);
				tv2.setText(text2);
				mContent.addView(tv2, ll_lp);
			} else if (text1 != null && text1.length() > 0) {
				LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				ll_lp.leftMargin = Utils.getRealPixel2(60);
				ll_lp.rightMargin = Utils.getRealPixel2(60);
				tv1.setText(text1);
				mContent.addView(tv1, ll_lp);
			} else if (text2 != null && text2.length() > 0) {
				LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				ll_lp.leftMargin = Utils.getRealPixel2(60);
				ll_lp.rightMargin = Utils.getRealPixel2(60);
				tv2.setText(text2);
				mContent.addView(tv2, ll_lp);
			}
		}

		public void setContentView(View view) {
			// Full width and wrapped height, so the view fills the card horizontally.
			LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			setContentView(view, ll_lp);
		}
		
		/**
		 * Replaces everything in the message area with this one view.
		 */
		public void setContentView(View view, LinearLayout.LayoutParams params) {
			mContent.removeAllViews();
			mContent.addView(view, params);
		}
		
		/**
		 * Appends without clearing, for example below text already added by setText.
		 */
		public void addCustomView(View view, LinearLayout.LayoutParams params) {
			mContent.addView(view, params);
		}
	}

	/**
	 * Callback for setonBackKeyListener, run when the back key reaches the dialog.
	 */
	public static interface onBackKeyListener {
		public void onBack();
	}
}
