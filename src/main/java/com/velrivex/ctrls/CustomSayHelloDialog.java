/*
 * Builds a simple prompt dialog: a full-width, centered Dialog whose content is a ContentView
 * panel holding a text area and two stacked buttons, positive above negative. Callers configure
 * the panel through the outer class, which only forwards to ContentView, and then call show().
 * Both buttons start hidden and appear only after setPositiveButton or setNegativeButton gets
 * non-empty text. A button click runs the caller's listener and then, unless disabled with
 * setClickDismissEnabled, dismisses the dialog. Every dismissal is routed through one wrapper
 * listener that forwards to whatever listener was set last.
 */
package com.velrivex.ctrls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

/**
 * 自定义要给超级简单的dialog，一般用于显示提示信息，
 * 包含一个标题，一个内容，和两个按钮
 *
 */
public class CustomSayHelloDialog {

	private Context mContext;
	private Dialog mDialog;
	private ContentView mContentView;
	/**
	 * Read once, when ContentView builds the buttons, to set their initial fake-bold paint;
	 * setOkTextBold and setCancelTextBold change the paint directly and leave these fields as they
	 * are.
	 */
	private boolean mIsOkTextBold = true;
	private boolean mIsCancelTextBold = true;
	private DialogInterface.OnDismissListener mOnDismissListener;

	/**
	 * Text sizes are in dp; defTextSize is used for both the title and the body by the two-string
	 * setText overload.
	 */
	private int defTextSize = 16;
	private int defOKBtnTextSize = 14;
	private int defCancelBtnTextSize = 13;

	/**
	 * Scaled through Utils.getRealPixel, defTop and defBottom become the top and bottom padding of
	 * the text area; ContentView.initialize reads them, and because it runs from initDialog inside
	 * a constructor body, these initializers have already run.
	 */
	private int defTop = 56;
	private int defBottom = 30;
	private int defSpace = 30;

	public CustomSayHelloDialog(Context context, AttributeSet attrs, int defStyle) {
		initDialog(context);
	}

	public CustomSayHelloDialog(Context context, AttributeSet attrs) {
		initDialog(context);
	}

	public CustomSayHelloDialog(Context context) {
		initDialog(context);
	}

	private void initDialog(Context context){
		mContext = context;
		// Every constructor ends up here, so mDialog and mContentView exist before any setter can
		// be called.
		mDialog = new Dialog(context, R.style.custom_alter_dialog);
		Window window = mDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The window takes the width from Utils.getScreenW(), while ContentView keeps the visible
		// panel at a fixed width centered inside it.
		lp.width = Utils.getScreenW();
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);
		mContentView = new ContentView(context);
		mDialog.setContentView(mContentView);
		// Registered once here, so setOnDismissListener can be called at any time, even while the
		// dialog is showing; a null listener simply means nothing is notified.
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
		// The context must be an Activity because of the cast; when that activity is finishing,
		// the call does nothing and the dialog stays hidden.
		if ((mContext != null) && !((Activity)mContext).isFinishing()) {
			mDialog.show();
		}
	}

	public void setOkTextBold(boolean b) {
		mContentView.setBtn1TextBold(b);
	}

	public void setCancelTextBold(boolean b) {
		mContentView.setBtn2TextBold(b);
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

	public void setPositiveTextColor(int color) {
		mContentView.setPositiveTextColor(color);
	}

	public void setNegativeTextColor(int color) {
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

	public void setText(String text1, String text2){
		// The overloads fill in defaults step by step. For example, setText("A", "B") becomes
		// sizes 16 and 16, both gravities CENTER_HORIZONTAL and space defSpace (30).
		this.setText(text1, defTextSize, text2, defTextSize);
	}

	public void setText(String text1, int size1, String text2, int size2){
		this.setText(text1, size1, Gravity.CENTER_HORIZONTAL, text2, size2, Gravity.CENTER_HORIZONTAL);
	}

	public void setText(String text1, int size1, int gravity1, String text2, int size2, int gravity2){
		this.setText(text1, size1, gravity1, text2, size2, gravity2, defSpace);
	}

	public void setText(String text1, int size1, int gravity1, String text2, int size2, int gravity2, int space){
		mContentView.setText(text1, size1, gravity1, text2, size2, gravity2, space);
	}

	public void setText(String text, int size, int gravity){
		// Passing a null title makes ContentView.setText take its body-only branch, so the
		// single-text overloads show one plain, non-bold line.
		mContentView.setText(null, 0, Gravity.CENTER_HORIZONTAL, text, size, gravity, 0);
	}

	public void setText(String text, int size){
		mContentView.setText(null, 0, Gravity.CENTER_HORIZONTAL, text, size, Gravity.CENTER_HORIZONTAL, 0);
	}

	public void setonBackKeyListener(final onBackKeyListener backKeyListener){


		// Replaces any earlier key listener on the dialog; keys other than back return false, so
		// they keep their normal handling.
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean isBack = false;
				if(keyCode == KeyEvent.KEYCODE_BACK){
					// Returning true consumes the back key, so the dialog does not cancel itself
					// and onBack must dismiss it if wanted. The key listener gets both the down
					// and the up event, and onBack runs only for the up event. A null
					// backKeyListener throws on the first back press.
					if (event.getAction() == KeyEvent.ACTION_UP) {
						backKeyListener.onBack();
					}
					isBack = true;
				}
				return isBack;
			}
		});
	}


	public interface onBackKeyListener{
		public void onBack();
	}

	/**
	 * The panel that sits inside the dialog window: a centered vertical LinearLayout holding, in
	 * order, the text area mContent, the positive button mBtn1 and the negative button mBtn2.
	 */
	private class ContentView extends RelativeLayout {

		private TextView mBtn1;
		private TextView mBtn2;

		private LinearLayout mContentView;
		private LinearLayout mContent;

		private boolean mClickDismissAble = true;

		private OnClickListener mNegativeClickListener;
		private OnClickListener mPositiveClickListener;

		/**
		 * One listener serves both buttons and tells them apart by reference. The caller's
		 * listener runs first and receives this ContentView, not the button. Dismissing afterwards
		 * goes through the dialog, so the forwarded dismiss listener fires too.
		 */
		private View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (arg0 == mBtn2) {
					if (mNegativeClickListener != null) {
						mNegativeClickListener.onClick(ContentView.this);
					}
					if (mClickDismissAble) {
						dismiss();
					}
				} else if (arg0 == mBtn1) {
					if (mPositiveClickListener != null) {
						mPositiveClickListener.onClick(ContentView.this);
					}
					if (mClickDismissAble) {
						dismiss();
					}
				}
			}
		};

		public ContentView(Context context) {
			super(context);
			initialize(context);
		}

		public void setClickDismissEnabled(boolean enabled) {
			this.mClickDismissAble = enabled;
		}

		@SuppressWarnings("deprecation")
		private void initialize(Context context) {
			// The panel is 582 scaled pixels wide and centered in the RelativeLayout, which fills
			// the window.
			LayoutParams params = new LayoutParams(Utils.getRealPixel(582),
					LayoutParams.WRAP_CONTENT);
			params.addRule(CENTER_IN_PARENT);

			mContentView = new LinearLayout(context);
			mContentView.setBackgroundResource(R.drawable.custom_dialog_bg);
			addView(mContentView, params);

			mContentView.setOrientation(LinearLayout.VERTICAL);

			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT
			);
			// Whatever setText, setContentView or addCustomView put here is shown above the
			// buttons, because mContent is added to the panel first.
			mContent = new LinearLayout(context);
			mContent.setPadding(0, Utils.getRealPixel(defTop), 0, Utils.getRealPixel(defBottom));
			mContent.setOrientation(LinearLayout.VERTICAL);
			mContentView.addView(mContent, lparams);

			LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(
					Utils.getRealPixel(432), LayoutParams.WRAP_CONTENT);
			ll_lp.gravity = Gravity.CENTER_HORIZONTAL;
			mBtn1 = new TextView(context);
			mContentView.addView(mBtn1, ll_lp);
			mBtn1.setGravity(Gravity.CENTER);
			mBtn1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, defOKBtnTextSize);
			mBtn1.setTextColor(Color.WHITE);
			mBtn1.getPaint().setFakeBoldText(mIsOkTextBold);
			mBtn1.setBackgroundResource(R.drawable.custom_dialog_comfirm_selector);
			mBtn1.setText("发送");
			mBtn1.setOnClickListener(mOnClickListener);
			// Stays hidden until setPositiveButton is called with non-empty text.
			mBtn1.setVisibility(View.GONE);

			ll_lp = new LinearLayout.LayoutParams(Utils.getRealPixel(432),
					Utils.getRealPixel(70));
			ll_lp.gravity = Gravity.CENTER_HORIZONTAL;
			mBtn2 = new TextView(context);
			mContentView.addView(mBtn2, ll_lp);
			mBtn2.setGravity(Gravity.CENTER);
			mBtn2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,defCancelBtnTextSize);
			mBtn2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			// A ColorStateList lets the text color follow the button's state; setNegativeTextColor
			// or setNegativeButtonEnabled replace it with a single fixed color.
			mBtn2.setTextColor(getResources().
					getColorStateList(R.color.custom_updata_circle_text_selector));
			mBtn2.getPaint().setFakeBoldText(mIsCancelTextBold);
			mBtn2.setText("取消");
			mBtn2.setOnClickListener(mOnClickListener);
			mBtn2.setVisibility(View.GONE);
		}

		public void setBtn1TextBold(boolean b) {
			mBtn1.getPaint().setFakeBoldText(b);
		}

		public void setBtn2TextBold(boolean b) {
			mBtn2.getPaint().setFakeBoldText(b);
		}

		public void setNegativeButton(String text, View.OnClickListener l) {
			// The listener is stored even when the text is empty, so the button is hidden but the
			// listener is kept.
			mNegativeClickListener = l;
			if ((text == null) || (text.length() <= 0)) {
				mBtn2.setVisibility(View.GONE);
			} else {
				// Showing the negative button sets the positive button's bottom margin to zero, so
				// the only space between the two comes from their own sizes.
				LinearLayout.LayoutParams ll_lp = (LinearLayout.LayoutParams) mBtn1.getLayoutParams();
				ll_lp.bottomMargin = 0;
				mBtn1.setLayoutParams(ll_lp);
				mBtn2.setVisibility(View.VISIBLE);
				mBtn2.setText(text);
			}
		}

		public void setPositiveButton(String text, View.OnClickListener l) {
			// Empty or null text hides the button. Text set earlier stays on the hidden view and
			// shows again once new text is given.
			mPositiveClickListener = l;
			if ((text == null) || (text.length() <= 0)) {
				mBtn1.setVisibility(View.GONE);
			} else {
				mBtn1.setVisibility(View.VISIBLE);
				mBtn1.setText(text);
			}
		}

		public void setPositiveTextColor(int color) {
			if (mBtn1 != null) {
				mBtn1.setTextColor(color);
			}
		}

		public void setNegativeTextColor(int color) {
			if (mBtn2 != null) {
				mBtn2.setTextColor(color);
			}
		}

		/**
		 * Enabling or disabling sets a fixed text color, which overrides any earlier
		 * setPositiveTextColor. Set a custom color after this call if it should stay.
		 */
		public void setPositiveButtonEnabled(boolean enabled) {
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
		 * As on the positive side, this replaces the negative button's state-list color with a
		 * fixed one.
		 */
		public void setNegativeButtonEnabled(boolean enabled) {
			if (mBtn2 != null) {
				mBtn2.setEnabled(enabled);
				if (enabled) {
					mBtn2.setTextColor(0xffa6a6a6);
				} else {
					mBtn2.setTextColor(0xffaaaaaa);
				}
			}
		}

		public void setText(String text1, int size1, int gravity1,  String text2, int size2, int gravity2, int space){
			// Clearing first means setText replaces any view added through setContentView or
			// addCustomView, so call addCustomView after setText.
			mContent.removeAllViews();

			TextView tv1 = new TextView(this.getContext());
			tv1.getPaint().setFakeBoldText(true);
			tv1.setTextColor(0xff000000);
			tv1.setGravity(gravity1);
			tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size1);

			TextView tv2 = new TextView(this.getContext());
			tv2.setTextColor(0xff333333);
			tv2.setGravity(gravity2);
			tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size2);

			// Empty and null strings are skipped. Both texts give a bold title above the body, one
			// text gives that view alone, and neither leaves the text area empty.
			if(text1 != null && text1.length() > 0 && text2 != null && text2 .length() > 0){
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				tv1.setText(text1);
				mContent.addView(tv1, params);

				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				tv2.setText(text2);
				mContent.addView(tv2, params1);
			}else if(text1 != null && text1.length() > 0){
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				tv1.setText(text1);
				mContent.addView(tv1, params);
			}else if(text2 != null && text2 .length() > 0){
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				tv2.setText(text2);
				mContent.addView(tv2, params);
			}
		}

		public void setContentView(View view) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT
			);
			setContentView(view, params);
		}

		public void setContentView(View view, LinearLayout.LayoutParams params) {
			// Replaces everything in the text area, while addCustomView below appends after what
			// is already there.
			mContent.removeAllViews();
			mContent.addView(view, params);
		}

		public void addCustomView(View view, LinearLayout.LayoutParams params) {
			mContent.addView(view, params);
		}
	}
}
