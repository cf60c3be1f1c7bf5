/*
 * Builds a centred modal notice dialog: a card with a scrollable content area above up to two
 * stacked buttons, positive over negative. The outer class owns the platform Dialog and forwards
 * almost every setter to an inner layout, which holds the views, the click routing and the content
 * rules. Text, custom views and buttons can be changed at any time after construction; each text
 * or content call rebuilds or appends to the same inner content container. Both buttons start
 * hidden and appear only once given non-empty text.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

public class CustomHomeNoticeDialog{
	
	private Dialog mDialog;
	private ContentView mContentView;
	private Context mContext;
	/**
	 * Read only while the buttons are built, so they set the starting bold state; later changes go
	 * through setOkTextBold and setCancelTextBold straight to the views.
	 */
	private boolean mIsOkTextBold = false;
	private boolean mIsCancelTextBold = false;
	/**
	 * Default sizes are in dp, because the text views apply them with COMPLEX_UNIT_DIP; defTop and
	 * defBottom are the content's top and bottom padding before scaling by Utils.getRealPixel.
	 */
	private int defTitleTextSize = 15;
	private int defTextSize = 12;
	private int defOKBtnTextSize = 14;
	private int defCancelBtnTextSize = 14;
	private int defTop = 65;
	private int defBottom = 46;
	private int defSpace = 3;
	private int defLineSpace = 5;
	private DialogInterface.OnDismissListener mOnDismissListener;
	/**
	 * Left and right margin for the body text, passed through Utils.getRealPixel2; the title uses
	 * a fixed 60 instead.
	 */
	private int contentHorizontalMargin = 50;
	
	public CustomHomeNoticeDialog(Context context, AttributeSet attrs, int defStyle) {
		initDialog(context);
	}

	public CustomHomeNoticeDialog(Context context, AttributeSet attrs) {
		initDialog(context);
	}

	public CustomHomeNoticeDialog(Context context) {
		initDialog(context);
	}

	/**
	 * Makes the window as wide as the screen and centres it, so the fixed-width card inside can be
	 * centred by the layout.
	 */
	private void initDialog (Context context) {
		mContext = context;
		mDialog = new Dialog(context, R.style.custom_alter_dialog);
		Window window = mDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = Utils.getScreenW();
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);
		mContentView = new ContentView(context);
		mDialog.setContentView(mContentView);
		// The listener is registered once here and reads the field when the dialog closes, so
		// setOnDismissListener works before or after this runs and accepts null.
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
	
	/**
	 * Skips showing when there is no context or the activity is already finishing.
	 */
	public void show() {
		if (mContext != null && !((Activity)mContext).isFinishing()) {
			mDialog.show();
		}
	}

	public void setOkTextBold(boolean b) {
		this.mContentView.setBtn1TextBold(b);
	}
	
	public void setCancelTextBold(boolean b) {
		this.mContentView.setBtn2TextBold(b);
	}
	
	public void dismiss() {
		mDialog.dismiss();
	}
	
	public void setContentView(View view) {
		this.mContentView.setContentView(view);
	}
	
	public void setContentView(View view, LinearLayout.LayoutParams params) {
		this.mContentView.setContentView(view, params);
	}
	
	public void addCustomView(View view, LinearLayout.LayoutParams params) {
		this.mContentView.addCustomView(view, params);
	}
	
	public void setNegativeButton(String text, View.OnClickListener l) {
		this.mContentView.setNegativeButton(text, l);
	}
	
	public void setPositiveButton(String text, View.OnClickListener l) {
		this.mContentView.setPositiveButton(text, l);
	}
	
	public void setPositiveTextColor(int color) {
		this.mContentView.setPositiveTextColor(color);
	}
	
	public void setNegativeTextColor(int color) {
		this.mContentView.setNegativeTextColor(color);
	}
	
	public void setClickDismissEnabled(boolean dismissAble) {
		this.mContentView.setClickDismissEnabled(dismissAble);
	}
	
	public void setPositiveButtonEnabled(boolean enabled) {
		this.mContentView.setPositiveButtonEnabled(enabled);
	}
	
	public void setNegativeButtonEnabled(boolean enabled) {
		this.mContentView.setNegativeButtonEnabled(enabled);
	}
	
	/**
	 * Shortest overload: title at 15 dp and body at 12 dp, both centred horizontally, with a gap
	 * of defSpace (3) under the title.
	 */
	public void setText(String text1, String text2) {
		setText(text1, defTitleTextSize, text2, defTextSize);
	}
	
	public void setText(String text1, int size1, String text2, int size2) {
		setText(text1, size1, Gravity.CENTER_HORIZONTAL, text2, size2,Gravity.CENTER_HORIZONTAL);
	}
	
	public void setText(String text1, int size1, int gravity1, String text2, int size2, int gravity2) {
		setText(text1, size1, gravity1, text2, size2,gravity2, defSpace);
	}
	
	public void setText(String text1, int size1, int gravity1, String text2, int size2, int gravity2, int space) {
		mContentView.setText(text1, size1, gravity1, text2, size2, gravity2, space);
	}
	
	/**
	 * Passes a null title, so only the body branch of the inner setText runs and the space
	 * argument is not used.
	 */
	public void setText(String text, int size, int gravity) {
		mContentView.setText(null, 0, Gravity.CENTER_HORIZONTAL, text, size, gravity, 0);
	}
	
	public void setText(String text, int size) {
		mContentView.setText(null, 0, Gravity.CENTER_HORIZONTAL, text, size, Gravity.CENTER_HORIZONTAL, 0);
	}
	
	/**
	 * Consumes both the down and the up event of the back key, so the dialog's own back handling
	 * never runs; the callback fires once per press, on the up event. Other keys return false and
	 * keep their default handling.
	 */
	public void setonBackKeyListener(final onBackKeyListener backKeyListener) {
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean flag = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						backKeyListener.onBack();
					}
					flag = true;
				}
				return flag;
			}
		});
	}
	
	
	/**
	 * Vertical card of fixed width centred in the window: a scroll view holding the content
	 * container, then the positive and negative buttons. The content scrolls, while the buttons
	 * stay below it.
	 */
	private class ContentView extends RelativeLayout {
		
		private TextView mBtn1;
		private TextView mBtn2;
		private OnClickListener mPositiveClickListener;
		private OnClickListener mNegativeClickListener;
		private LinearLayout mContentView;
		private ScrollView mScrollView;
		private LinearLayout mContent;
		/**
		 * When true, which is the default, a click on either button closes the dialog after its
		 * listener runs.
		 */
		private boolean mClickDismissAble = true;

		public ContentView(Context context) {
			super(context);
			initialize(context);
		}
		
		public void setClickDismissEnabled(boolean enabled) {
			this.mClickDismissAble = enabled;
		}
		
		private void initialize(Context context) {
			// The card is 550 units wide once converted by Utils.getRealPixel, and only as tall as
			// its content.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.getRealPixel(550)	, LayoutParams.WRAP_CONTENT);
			
			params.addRule(CENTER_IN_PARENT);
			
			mContentView = new LinearLayout(context);
			mContentView.setBackgroundResource(R.drawable.custom_dialog_bg);
			addView(mContentView, params);
			mContentView.setOrientation(LinearLayout.VERTICAL);
			
			LayoutParams lparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			mScrollView = new ScrollView(context);
			mContentView.addView(mScrollView, lparams);
			mScrollView.setVerticalFadingEdgeEnabled(false);
			
			// The 40-unit bottom margin gives space under the positive button when it is the last
			// visible one; setNegativeButton sets it to 0 so the two buttons sit together.
			LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(Utils.getRealPixel(418), Utils.getRealPixel(84));
			ll_lp.gravity = Gravity.CENTER_HORIZONTAL;
			ll_lp.bottomMargin = Utils.getRealPixel2(40);
			mBtn1 = new TextView(context);
			mContentView.addView(mBtn1, ll_lp);
			mBtn1.setGravity(Gravity.CENTER);
			mBtn1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,defOKBtnTextSize);
			mBtn1.setTextColor(Color.WHITE);
			mBtn1.getPaint().setFakeBoldText(mIsOkTextBold);
			mBtn1.setBackgroundResource(R.drawable.custom_dialog_comfirm_selector);
			// Default labels only; each button stays GONE until its setter gets non-empty text.
			mBtn1.setText("确认");
			mBtn1.setPadding(0, Utils.getRealPixel(22), 0, Utils.getRealPixel(22));
			// mOnClickListener is a field initialiser, so it is already set when the constructor
			// calls initialize here.
			mBtn1.setOnClickListener(mOnClickListener);
			mBtn1.setVisibility(View.GONE);
			
			LinearLayout.LayoutParams ll_lp1 = new LinearLayout.LayoutParams(Utils.getRealPixel(418), Utils.getRealPixel(100));
			ll_lp1.gravity = Gravity.CENTER_HORIZONTAL;
			mBtn2 = new TextView(context);
			mContentView.addView(mBtn2, ll_lp1);
			mBtn2.setGravity(Gravity.CENTER);
			mBtn2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,defCancelBtnTextSize);
			mBtn2.setTextColor(getResources().getColorStateList(R.color.custom_updata_circle_text_selector));
			mBtn2.getPaint().setFakeBoldText(mIsCancelTextBold);
			mBtn2.setText("取消");
			mBtn2.setOnClickListener(mOnClickListener);
			mBtn2.setVisibility(View.GONE);
			
			mContent = new LinearLayout(context);
			
			mContent.setPadding(0, Utils.getRealPixel(defTop), 0, Utils.getRealPixel(defBottom));
			FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			mScrollView.addView(mContent, fl_lp);
			mContent.setOrientation(LinearLayout.VERTICAL);
		}
		
		public void setBtn1TextBold(boolean b) {
			mBtn1.getPaint().setFakeBoldText(b);
		}
		
		public void setBtn2TextBold(boolean b) {
			mBtn2.getPaint().setFakeBoldText(b);
		}
		
		/**
		 * A null or empty label hides the button, but the listener is stored either way. A
		 * non-empty label also removes the positive button's bottom margin.
		 */
		public void setNegativeButton(String text, OnClickListener l) {
			this.mNegativeClickListener = l;
			if (text != null && text.length() > 0){
				LinearLayout.LayoutParams ll_lp = (android.widget.LinearLayout.LayoutParams) mBtn1.getLayoutParams();
				ll_lp.bottomMargin = 0;
				mBtn1.setLayoutParams(ll_lp);
				mBtn2.setVisibility(View.VISIBLE);
				mBtn2.setText(text);
			}else{
				mBtn2.setVisibility(View.GONE);
			}
		}
		
		public void setPositiveButton(String text, OnClickListener l) {
			this.mPositiveClickListener = l;
			if (text != null && text.length() > 0){
				mBtn1.setVisibility(View.VISIBLE);
				mBtn1.setText(text);
			}else{
				mBtn1.setVisibility(View.GONE);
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
		 * Overrides any colour set earlier by setPositiveTextColor, because the enabled state
		 * picks its own colour.
		 */
		public void setPositiveButtonEnabled(boolean enabled) {
			if (mBtn1 != null) {
				mBtn1.setEnabled(enabled);
				if (enabled) {
					mBtn1.setTextColor(0xFF333333);
				}else{
					mBtn1.setTextColor(0xFFAAAAAA);
				}
			}
		}
		
		public void setNegativeButtonEnabled(boolean enabled) {
			if (mBtn2 != null) {
				mBtn2.setEnabled(enabled);
				if (enabled) {
					mBtn2.setTextColor(0xFFA6A6A6);
				}else{
					mBtn2.setTextColor(0xFFAAAAAA);
				}
			}
		}

		/**
		 * One handler for both buttons. It compares the clicked view to choose the listener and
		 * passes the whole card, not the button, as the clicked view. dismiss() here is the outer
		 * class's method, because a layout has no dismiss of its own.
		 */
		private View.OnClickListener mOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == mBtn2) {
					if (mNegativeClickListener != null) {
						mNegativeClickListener.onClick(ContentView.this);
					}
					if (mClickDismissAble) {
						dismiss();
					}
				} else if (v == mBtn1) {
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
		 * Clears everything in the content area first, custom views included, then adds the title
		 * and body as they are given. Example: a title and a body with space 3 put the title with
		 * 60-unit side margins and a getRealPixel2(3) gap below it, then the body with
		 * contentHorizontalMargin (50) side margins. If only one text is non-empty, only that view
		 * is added. If both are null or empty, the area stays empty.
		 */
		public void setText(String text1, int size1, int gravity1 , String text2, int size2, int gravity2, int space) {
			mContent.removeAllViews();
			TextView tv1 = new TextView(this.getContext());
			tv1.getPaint().setFakeBoldText(true);
			tv1.setTextColor(0xff333333);
			tv1.setLineSpacing(defLineSpace, 1);
			tv1.setGravity(gravity1);
			tv1.getPaint().setFakeBoldText(false);
			tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size1);
			TextView tv2 = new TextView(this.getContext());
			tv2.setTextColor(0xFFA3A3A3);
			tv2.setGravity(gravity2);
			tv2.getPaint().setFakeBoldText(false);
			tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size2);
			if (text1 != null && text1.length() > 0 && text2 != null && text2.length() > 0) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.leftMargin = Utils.getRealPixel2(60);
				params.rightMargin = Utils.getRealPixel2(60);
				params.bottomMargin = Utils.getRealPixel2(space);
				tv1.setText(text1);
				mContent.addView(tv1, params);
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params1.leftMargin = Utils.getRealPixel2(contentHorizontalMargin);
				params1.rightMargin = Utils.getRealPixel2(contentHorizontalMargin);
				tv2.setText(text2);
				mContent.addView(tv2, params1);
			}else if (text1 != null && text1.length() > 0) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.leftMargin = Utils.getRealPixel2(60);
				params.rightMargin = Utils.getRealPixel2(60);
				tv1.setText(text1);
				mContent.addView(tv1, params);
			}else if (text2 != null && text2.length() > 0) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.leftMargin = Utils.getRealPixel2(contentHorizontalMargin);
				params.rightMargin = Utils.getRealPixel2(contentHorizontalMargin);
				tv2.setText(text2);
				mContent.addView(tv2, params);
			}
		}
		
		/**
		 * Replaces all current content with a single view as wide as its parent and as tall as its
		 * content.
		 */
		public void setContentView(View view) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			setContentView(view, params);
		}
		
		public void setContentView(View view, LinearLayout.LayoutParams params) {
			mContent.removeAllViews();
			mContent.addView(view, params);
		}
		
		/**
		 * Appends below the current content without clearing it, so it can follow text set by
		 * setText.
		 */
		public void addCustomView(View view, LinearLayout.LayoutParams params) {
			mContent.addView(view, params);
		}
	}
	
	/**
	 * Receives a back-key press once per release; set it with setonBackKeyListener.
	 */
	public interface onBackKeyListener {
		public void onBack();
	}
}
