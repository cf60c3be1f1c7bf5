/*
 * Builds a centered confirm dialog: a fixed-width card holding a scrollable body, a positive
 * button and, below it, a negative button. The outer class creates the Dialog and a single
 * ContentView at construction and forwards nearly every setter to that view. The setText overloads
 * fill in default sizes, gravity and spacing before reaching ContentView.setText. Both buttons
 * start hidden and appear only when given non-empty text. Button taps run through one shared
 * handler, which calls the registered listener and then dismisses the dialog unless click-dismiss
 * was turned off.
 */
package com.velrivex.ctrls;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

/**
 * 定制对话框
 */
public class CustomCreateCircleDialog {

	private Context mContext;
	private DialogInterface.OnDismissListener mOnDismissListener;
	private Dialog mDialog;
	private ContentView mContentView;
	/**
	 * Read only once, when the buttons are created; setOkTextBold and setCancelTextBold change the
	 * paint directly and do not update these flags.
	 */
	private boolean mIsOkTextBold = false;
	private boolean mIsCancelTextBold = false;
	/**
	 * Field initializers run before the constructor body, so these defaults are already set when
	 * initDialog builds ContentView and reads them.
	 */
	private int defTextSize = 15;
	private int defOKBtnTextSize = 15;
	private int defCancelBtnTextSize = 14;
	/**
	 * Top and bottom padding of the body area and the default gap below a title, each passed
	 * through a Utils pixel conversion before use.
	 */
	private int defTop = 65;
	private int defBottom = 40;
	private int defSpace = 30;
	private int defLineSpace = 4;
	private int contentHorizontalMargin = 67;

	/**
	 * The attrs and defStyle arguments are ignored; every constructor only builds the dialog from
	 * the context.
	 */
	public CustomCreateCircleDialog(Context context,
			AttributeSet attrs, int defStyle) {
		initDialog(context);
	}

	public CustomCreateCircleDialog(Context context,
			AttributeSet attrs) {
		initDialog(context);
	}

	public CustomCreateCircleDialog(Context context) {
		initDialog(context);
	}

	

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
		// The dialog's own dismiss listener is fixed here and forwards to mOnDismissListener.
		// Because of that, setOnDismissListener can swap or clear the callback at any time, even
		// after show.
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
		mOnDismissListener = l;
	}

	public void show() {
		 // Requires an Activity context because of the cast, and nothing is shown once that
		 // Activity is finishing.
		 if (mContext != null && !((Activity) mContext).isFinishing()) {
		 mDialog.show();
		 }
	}
	
	public void setOkTextBold(boolean b){
		mContentView.setBtn1TextBold(b);
	}
	
	public void setCancelTextBold(boolean b){
		mContentView.setBtn2TextBold(b);
	}

	public void dismiss() {
		mDialog.dismiss();
	}

	public void setContentView(View view) {
		mContentView.setContentView(view);
	}

	public void setContentView(
			View view,
			android.widget.LinearLayout.LayoutParams params) {
		mContentView.setContentView(view, params);
	}

	public void addCustomView(
			View view,
			android.widget.LinearLayout.LayoutParams params) {
		mContentView.addCustomView(view, params);
	}
	
	public void setNegativeButton(String text, android.view.View.OnClickListener l){
		mContentView.setNegativeButton(text, l);
	}
	
	public void setPositiveButton(String text, android.view.View.OnClickListener l){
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
	
	/**
	 * Title and body both use defTextSize 15, centered horizontally, with defSpace 30 below the
	 * title. When both strings are non-empty this reaches the two-text branch of
	 * ContentView.setText.
	 */
	public void setText(String text1, String text2){
		setText(text1, defTextSize, text2, defTextSize);
	}
	
	public void setText(String text1, int size1, String text2, int size2){
		setText(text1, size1, Gravity.CENTER_HORIZONTAL, text2, size2, Gravity.CENTER_HORIZONTAL);
	}
	
	public void setText(String text1, int size1, int gravity1, String text2, int size2, int gravity2){
		setText(text1, size1, gravity1, text2, size2, gravity2, defSpace);
	}
	
	public void setText(String text1, int size1, int gravity1, String text2, int size2, int gravity2, int space){
		mContentView.setText(text1, size1, gravity1, text2, size2, gravity2, space);
	}
	
	/**
	 * Passes a null title and zero spacing, so ContentView.setText takes its body-only branch and
	 * shows just this text.
	 */
	public void setText(String text, int size, int gravity){
		mContentView.setText(null, 0, Gravity.CENTER_HORIZONTAL, text, size, gravity, 0);
	}
	
	public void setText(String text, int size){
		mContentView.setText(null, 0, Gravity.CENTER_HORIZONTAL, text, size, Gravity.CENTER_HORIZONTAL, 0);
	}
	
	/**
	 * Only BACK is consumed, and the dialog is not dismissed here; the listener must do that if
	 * needed. A key listener receives both the down and the up event; onBack runs only on the up. The
	 * listener must not be null.
	 */
	public void setonBackKeyListener(final onBackKeyListener backKeyListener){
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean isHandle = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                	if (event.getAction() == KeyEvent.ACTION_UP) {
                		backKeyListener.onBack();
                	}
                	isHandle = true;
                }
                return isHandle;
            }
        });
	}

	/**
	 * Inside this class the name mContentView means the card LinearLayout; it shadows the outer
	 * field of the same name.
	 */
	private class ContentView extends RelativeLayout 
	{

		private TextView mBtn1;
		private TextView mBtn2;
		private android.view.View.OnClickListener mPositiveClickListener;
		private android.view.View.OnClickListener mNegativeClickListener;
		private LinearLayout mContent;
		private ScrollView mScrollView;
		private LinearLayout mContentView;
		/**
		 * Defaults to true, so each button tap closes the dialog after its listener runs.
		 */
		private boolean mClickDismissAble = true;

		/**
		 * Shared by both buttons. The listener receives this ContentView as its view argument, not
		 * the tapped button, and dismiss here resolves to the outer dialog's dismiss.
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
			mClickDismissAble = enabled;
		}

		private void initialize(Context context) {

			// The card has a fixed width from Utils.getRealPixel(550), wraps its height and is
			// centered in the window.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					Utils.getRealPixel(550),
					LayoutParams.WRAP_CONTENT);
			params.addRule(CENTER_IN_PARENT);
			mContentView = new LinearLayout(context);
			mContentView.setBackgroundResource(
					R.drawable.custom_dialog_bg);
			addView(mContentView, params);

			mContentView.setOrientation(LinearLayout.VERTICAL);
			
			RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			mScrollView = new ScrollView(context);
			mContentView.addView(mScrollView, lparams);
			mScrollView.setVerticalFadingEdgeEnabled(false);
			
			// The positive button gets a bottom margin that spaces it from the card's edge;
			// setNegativeButton with text sets that margin to zero.
			LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(Utils.getRealPixel(400), Utils.getRealPixel(84)); 
			ll_lp.gravity = Gravity.CENTER_HORIZONTAL;
			ll_lp.bottomMargin = Utils.getRealPixel(52);
			mBtn1 = new TextView(context);
			mContentView.addView(mBtn1, ll_lp);
			mBtn1.setGravity(Gravity.CENTER);
			mBtn1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, defOKBtnTextSize);
			mBtn1.setTextColor(Color.WHITE);
			mBtn1.getPaint().setFakeBoldText(mIsOkTextBold);
			mBtn1.setBackgroundResource(R.drawable.custom_dialog_comfirm_selector);
			mBtn1.setText("确认");
			mBtn1.setPadding(0, Utils.getRealPixel(22), 0, Utils.getRealPixel(22));
			mBtn1.setOnClickListener(mOnClickListener);
			// Both buttons stay GONE until setPositiveButton or setNegativeButton gives them text,
			// so a dialog with no buttons shows only the body.
			mBtn1.setVisibility(View.GONE);
			
			LinearLayout.LayoutParams ll_lp1 = new LinearLayout.LayoutParams(Utils.getRealPixel(418), Utils.getRealPixel(100)); 
			ll_lp1.gravity = Gravity.CENTER_HORIZONTAL;
			mBtn2 = new TextView(context);
			mContentView.addView(mBtn2, ll_lp1);
			mBtn2.setGravity(Gravity.CENTER);
			mBtn2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, defCancelBtnTextSize);
			mBtn2.setTextColor(getResources().getColorStateList(R.color.custom_updata_circle_text_selector));
			mBtn2.getPaint().setFakeBoldText(mIsCancelTextBold);
			mBtn2.setText("取消");
			mBtn2.setOnClickListener(mOnClickListener);
			mBtn2.setVisibility(View.GONE);
			
			// The body is the ScrollView's single child, so long content scrolls while the buttons
			// stay below it in the card.
			mContent = new LinearLayout(context);
			mContent.setPadding(0, Utils.getRealPixel(defTop), 0,
					Utils.getRealPixel(defBottom));
			android.widget.FrameLayout.LayoutParams fl_lp = new android.widget.FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			
			mScrollView.addView(mContent, fl_lp);
			mContent.setOrientation(LinearLayout.VERTICAL);
		}

		public void setBtn1TextBold(boolean b){
			mBtn1.getPaint().setFakeBoldText(b);
		}
		
		public void setBtn2TextBold(boolean b){
			mBtn2.getPaint().setFakeBoldText(b);
		}
		
		public void setNegativeButton(String text,
				android.view.View.OnClickListener l) {
			// The listener is stored even when the text is empty, though the button is then hidden
			// and cannot be tapped.
			mNegativeClickListener = l;
			if (text != null && text.length() > 0) {
				// Removes the positive button's bottom margin so the negative button sits directly
				// beneath it. Hiding the negative button later does not restore the margin.
				android.widget.LinearLayout.LayoutParams ll_lp = (android.widget.LinearLayout.LayoutParams) mBtn1.getLayoutParams();
				ll_lp.bottomMargin = 0;
				mBtn1.setLayoutParams(ll_lp);
				mBtn2.setVisibility(View.VISIBLE);
				mBtn2.setText(text);
			} else {
				mBtn2.setVisibility(View.GONE);
			}
		}
		
		public void setPositiveButton(String text,
				android.view.View.OnClickListener l) {
			mPositiveClickListener = l;
			if (text != null && text.length() > 0) {
				mBtn1.setVisibility(View.VISIBLE);
				mBtn1.setText(text);
			} else {
				mBtn1.setVisibility(View.GONE);
			}
		}

		public void setPositiveTextColor(int color) {
			if (mBtn1 != null)
				mBtn1.setTextColor(color);
		}
		
		public void setNegativeTextColor(int color) {
			if (mBtn2 != null)
				mBtn2.setTextColor(color);
		}

		/**
		 * Enabling or disabling sets a fixed text color, replacing any color set earlier through
		 * setPositiveTextColor or the initial white.
		 */
		public void setPositiveButtonEnabled(boolean enabled) {
			if (mBtn1 != null) {
				mBtn1.setEnabled(enabled);
				if (enabled) {
					mBtn1.setTextColor(0xFF333333);
				} else {
					mBtn1.setTextColor(0xFFAAAAAA);
				}
			}
		}
		
		public void setNegativeButtonEnabled(boolean enabled) {
			if (mBtn2 != null) {
				mBtn2.setEnabled(enabled);
				if (enabled) {
					mBtn2.setTextColor(0xFFA6A6A6);
				} else {
					mBtn2.setTextColor(0xFFAAAAAA);
				}
				
			}
		}
		
		public void setText(String text1, int size1, int gravity1, String text2, int size2, int gravity2, int space){
			// Each call replaces everything in the body, including views added by setContentView
			// or addCustomView.
			mContent.removeAllViews();
			TextView tv1 = new TextView(getContext());
			tv1.getPaint().setFakeBoldText(true);
			tv1.setTextColor(0xFF000000);
			tv1.setGravity(gravity1);
			tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size1);
			
			TextView tv2 = new TextView(getContext());
			tv2.setTextColor(0xFF333333);
			// Adds defLineSpace (4) pixels of extra spacing between body lines and leaves the
			// multiplier at 1.
			tv2.setLineSpacing(defLineSpace, 1.0f);
			tv2.setGravity(gravity2);
			tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size2);
			// There are four cases, decided by which strings are non-empty. With both, a bold
			// title with space below it is followed by the body; with only one, just that view is
			// shown; with neither, the body stays empty. For example, an empty text1 with text2
			// set takes the third branch, with margins of contentHorizontalMargin 67.
			if(text1 != null && text1.length() > 0 && text2 != null && text2.length() > 0){
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin = Utils.getRealPixel2(60);
				params.rightMargin = Utils.getRealPixel2(60);
				params.bottomMargin = Utils.getRealPixel2(space);
				tv1.setText(text1);
				mContent.addView(tv1,params);
				
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params1.leftMargin = Utils.getRealPixel2(contentHorizontalMargin);
				params1.rightMargin = Utils.getRealPixel2(contentHorizontalMargin);
				tv2.setText(text2);
				mContent.addView(tv2, params1);
			}else if(text1 != null && text1.length() > 0){
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin = Utils.getRealPixel2(60);
				params.rightMargin = Utils.getRealPixel2(60);
				tv1.setText(text1);
				mContent.addView(tv1,params);
			}else if(text2 != null && text2.length() > 0){
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin = Utils.getRealPixel2(contentHorizontalMargin);
				params.rightMargin = Utils.getRealPixel2(contentHorizontalMargin);
				tv2.setText(text2);
				mContent.addView(tv2,params);
			}
			
		}

		public void setContentView(View view) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			setContentView(view, params);
		}
		

		/**
		 * Clears the body first, so this replaces any text set by setText.
		 */
		public void setContentView(View view, LinearLayout.LayoutParams params) {
			mContent.removeAllViews();
			mContent.addView(view, params);
		}

		/**
		 * Unlike setContentView this appends, so it can follow setText or setContentView to stack
		 * more views under them.
		 */
		public void addCustomView(View view, LinearLayout.LayoutParams params) {
			mContent.addView(view, params);
		}
	}

	/**
	 * Callback for setonBackKeyListener, invoked when the back key is released.
	 */
	public interface onBackKeyListener {
		public void onBack();
	}
}
