/*
 * Builds a centered modal dialog around a private RelativeLayout, ContentView, which holds a
 * scrolling content area above an optional positive button and an optional negative button. The
 * outer class owns the Dialog and forwards nearly every setter to ContentView, adding default
 * sizes and gravities in its setText overloads. Content is either one or two styled TextViews from
 * setText, or caller views from setContentView and addCustomView. All of it goes into the same
 * inner LinearLayout, so each setText or setContentView call replaces what was there. Button
 * clicks run the caller's listener and then dismiss the dialog unless click dismissal is turned
 * off.
 */
package com.velrivex.ctrls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class CustomGenericDialog
{
	private boolean mIsOkTextBold = false;
	private boolean mIsCancelTextBold = false;
	private Context mContext;
	private Dialog mDialog;
	private ContentView mContentView;
	/**
	 * Text sizes here are in dp, since they reach setTextSize with COMPLEX_UNIT_DIP; the
	 * two-argument setText uses defTextSize for both title and body.
	 */
	private int defTextSize = 15;
	private int defOKBtnTextSize = 15;
	private int defCancelBtnTextSize = 14;
	/**
	 * Top and bottom padding of the scrolling content, passed through Utils.getRealPixel in
	 * initialize.
	 */
	private int defTop = 65;
	private int defBottom = 40;
	/**
	 * Default gap below the title when both title and body are shown, passed through
	 * Utils.getRealPixel2.
	 */
	private int defSpace = 30;
	private int defLineSpace = 4;
	/**
	 * Left and right margin of the body text; the title uses a fixed 60 instead.
	 */
	private int contentHorizontalMargin = 50;
	/**
	 * Read only when setPositiveButton or ContentView.setText runs, so setRedButton must be called
	 * before them to change the positive button's background.
	 */
	private boolean isRedButton = false;

	public CustomGenericDialog(Context context, AttributeSet attrs, int defStyle)
	{
		initDialog(context);
	}

	public CustomGenericDialog(Context context, AttributeSet attrs)
	{
		initDialog(context);
	}

	public CustomGenericDialog(Context context)
	{
		initDialog(context);
	}

	/**
	 * Creates the Dialog with the custom_alter_dialog style, sets its window width to
	 * Utils.getScreenW() and centers it, then installs a new ContentView as its only content.
	 * Every other method uses mDialog or mContentView, so this must run first, which each
	 * constructor does.
	 */
	private void initDialog(Context context)
	{
		mContext = context;
		mDialog = new Dialog(context, R.style.custom_alter_dialog);
		Window window = mDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = Utils.getScreenW();
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);
		mContentView = new ContentView(context);
		mDialog.setContentView(mContentView);
		// The wrapper reads mOnDismissListener at the moment the dialog closes, so a listener set
		// later through setOnDismissListener still receives the event; with none set, dismissal
		// does nothing extra.
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				if (mOnDismissListener != null)
				{
					mOnDismissListener.onDismiss(dialog);
				}
			}
		});
	}

	public void setRedButton(boolean b)
	{
		isRedButton = b;
	}

	public void setCanceledOnTouchOutside(boolean cancel)
	{
		mDialog.setCanceledOnTouchOutside(cancel);
	}

	private DialogInterface.OnDismissListener mOnDismissListener;

	public void setOnDismissListener(DialogInterface.OnDismissListener l)
	{
		mOnDismissListener = l;
	}

	public void show()
	{
		// Skips showing when the context is null or its activity is finishing. The cast requires
		// mContext to be an Activity; any other Context throws ClassCastException here.
		if (mContext != null && !((Activity) mContext).isFinishing())
		{
			mDialog.show();
		}
	}

	public void setOkTextBold(boolean b)
	{
		mContentView.setBtn1TextBold(b);
	}

	public void setCancelTextBold(boolean b)
	{
		mContentView.setBtn2TextBold(b);
	}

	public void dismiss()
	{
		mDialog.dismiss();
	}

	public void setContentView(View paramView)
	{
		mContentView.setContentView(paramView);
	}

	public void setContentView(View paramView,
			LinearLayout.LayoutParams paramLayoutParams)
	{
		mContentView.setContentView(paramView, paramLayoutParams);
	}

	public void addCustomView(View paramView,
			LinearLayout.LayoutParams paramLayoutParams)
	{
		mContentView.addCustomView(paramView, paramLayoutParams);
	}

	/**
	 * A null or empty btn2Text hides the negative button but still stores the listener.
	 */
	public void setNegativeButton(String btn2Text,
			View.OnClickListener negativeClickListener)
	{
		mContentView.setNegativeButton(btn2Text, negativeClickListener);
	}

	public void setPositiveButton(String btn1Text,
			View.OnClickListener positiveClickListener)
	{
		mContentView.setPositiveButton(btn1Text, positiveClickListener);
	}

	public void setPositiveTextColor(int color)
	{
		mContentView.setPositiveTextColor(color);
	}

	public void setNegativeTextColor(int color)
	{
		mContentView.setNegativeTextColor(color);
	}

	/**
	 * 暂时设置点击按钮后，对话框的隐藏设置接口
	 */
	public void setClickDismissEnabled(boolean dismissAble)
	{
		// Applies to both buttons: when false, clicks still reach their listeners but the dialog
		// stays open and must be closed with dismiss().
		mContentView.setClickDismissEnabled(dismissAble);
	}

	/**
	 * 对应setPositiveButton 设置Button是否可以响应
	 */
	public void setPositiveButtonEnabled(boolean enabled)
	{
		// Also overwrites the positive text color with a fixed grey, so a color set earlier
		// through setPositiveTextColor is lost; call that method after this one to keep a custom
		// color.
		mContentView.setPositiveButtonEnabled(enabled);
	}

	/**
	 * 对应setNegativeButton 设置Button是否可以响应
	 */
	public void setNegativeButtonEnabled(boolean enabled)
	{
		mContentView.setNegativeButtonEnabled(enabled);
	}

	/**
	 * Example: setText("Title", "Body") gives both texts size 15, centers both horizontally and
	 * leaves a gap of 30 below the title.
	 */
	public void setText(String text1, String text2)
	{
		setText(text1, defTextSize, text2, defTextSize);
	}

	public void setText(String text1, int size1, String text2, int size2)
	{
		setText(text1, size1, Gravity.CENTER_HORIZONTAL, text2, size2, Gravity.CENTER_HORIZONTAL);

	}

	public void setText(String text1, int size1, int gravity1, String text2,
			int size2, int gravity2)
	{
		setText(text1, size1, gravity1, text2, size2, gravity2, defSpace);
	}

	public void setText(String text1, int size1, int gravity1, String text2,
			int size2, int gravity2, int space)
	{
		mContentView.setText(text1, size1, gravity1, text2, size2, gravity2,
				space);
	}

	/**
	 * The single-text forms pass the text as the body, with no title and a gap of 0, so it gets
	 * body styling: grey, not bold, with the content margin.
	 */
	public void setText(String text, int size, int gravity)
	{
		mContentView.setText(null, 0, Gravity.CENTER_HORIZONTAL, text, size, gravity, 0);
	}

	public void setText(String text, int size)
	{
		mContentView.setText(null, 0, Gravity.CENTER_HORIZONTAL, text, size, Gravity.CENTER_HORIZONTAL, 0);
	}

	/**
	 * Card 550 scaled pixels wide, centered in the dialog, stacking the ScrollView, then the
	 * positive button, then the negative button. The ScrollView's weight of 1 lets long content
	 * scroll while the buttons stay below it.
	 */
	private class ContentView extends RelativeLayout
	{
		private LinearLayout mContentView;
		// 要滚动的主体
		private LinearLayout mContent;
		// 小的滚动
		private ScrollView mScrollView;
		private TextView mBtn1;
		private TextView mBtn2;

		public ContentView(Context paramContext)
		{
			super(paramContext);
			initialize(paramContext);
		}

		/**
		 * Defaults to true, so a button click closes the dialog after its listener runs.
		 */
		private boolean mClickDismissAble = true;

		public void setClickDismissEnabled(boolean enabled)
		{
			mClickDismissAble = enabled;
		}

		private void initialize(Context c)
		{
			LayoutParams params = new LayoutParams(
					Utils.getRealPixel(550),
					LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			mContentView = new LinearLayout(c);
			mContentView
					.setBackgroundResource(R.drawable.custom_dialog_bg);
			addView(mContentView, params);
			// set contentView
			mContentView.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, 1.0f);
			mScrollView = new ScrollView(c);
			mContentView.addView(mScrollView, lparams);
			mScrollView.setVerticalFadingEdgeEnabled(false);
			// Ok button
			LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(
					Utils
							.getRealPixel(400),
					Utils
							.getRealPixel(84));
			ll_lp.gravity = Gravity.CENTER_HORIZONTAL;
			ll_lp.bottomMargin = Utils.getRealPixel2(40);
			mBtn1 = new TextView(c);
			mContentView.addView(mBtn1, ll_lp);
			mBtn1.setGravity(Gravity.CENTER);
			mBtn1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, defOKBtnTextSize);
			mBtn1.setTextColor(0xFFFFFFFF);
			// The bold field is false at this point, so the button starts plain; setOkTextBold
			// changes the paint later.
			mBtn1.getPaint().setFakeBoldText(mIsOkTextBold);
			mBtn1.setBackgroundResource(R.drawable.custom_dialog_comfirm_selector);
			mBtn1.setText("确认");
			mBtn1.setPadding(0, Utils
					.getRealPixel(22), 0, Utils.getRealPixel(22));
			mBtn1.setOnClickListener(mOnClickListener);
			// Both buttons start hidden and appear only once setPositiveButton or
			// setNegativeButton receives non-empty text.
			mBtn1.setVisibility(View.GONE);
			// Cancel button
			LinearLayout.LayoutParams ll_lp1 = new LinearLayout.LayoutParams(
					Utils.getRealPixel(
							418),
					Utils.getRealPixel(100));
			ll_lp1.gravity = Gravity.CENTER_HORIZONTAL;
			mBtn2 = new TextView(c);
			mContentView.addView(mBtn2, ll_lp1);
			mBtn2.setGravity(Gravity.CENTER);
			mBtn2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, defCancelBtnTextSize);
			// A color state list, so the negative text color follows the button's state until
			// setNegativeTextColor or setNegativeButtonEnabled replaces it with a single color.
			mBtn2.setTextColor(getResources().getColorStateList(R.color.custom_updata_circle_text_selector));
			mBtn2.getPaint().setFakeBoldText(mIsCancelTextBold);
			mBtn2.setText("取消");
			mBtn2.setOnClickListener(mOnClickListener);
			mBtn2.setVisibility(View.GONE);
			// 设置滚动布局
			mContent = new LinearLayout(c);
			mContent.setPadding(0,
					Utils.getRealPixel(defTop), 0, Utils.getRealPixel(defBottom));
			FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			// mContent is the only child of the ScrollView; all text and custom views go into it.
			mScrollView.addView(mContent, fl_lp);
			mContent.setOrientation(LinearLayout.VERTICAL);
		}

		public void setBtn1TextBold(boolean b)
		{
			mBtn1.getPaint().setFakeBoldText(b);
		}

		public void setBtn2TextBold(boolean b)
		{
			mBtn2.getPaint().setFakeBoldText(b);
		}

		private OnClickListener mNegativeClickListener;
		private OnClickListener mPositiveClickListener;
		/**
		 * One listener serves both buttons and tells them apart by identity. The caller's listener
		 * receives this ContentView, not the tapped button, and dismiss() here is the outer
		 * dialog's method.
		 */
		private OnClickListener mOnClickListener = new OnClickListener()
		{
			@Override
			public void onClick(View paramView)
			{
				if (paramView == mBtn2)
				{
					if (mNegativeClickListener != null)
					{
						mNegativeClickListener.onClick(ContentView.this);
					}
					if (mClickDismissAble)
					{
						dismiss();
					}
				} else if (paramView == mBtn1)
				{
					if (mPositiveClickListener != null)
					{
						mPositiveClickListener.onClick(ContentView.this);
					}
					if (mClickDismissAble)
					{
						dismiss();
					}
				}
			}
		};

		public void setNegativeButton(String btn2Text,
				View.OnClickListener negativeClickListener)
		{
			mNegativeClickListener = negativeClickListener;
			if (btn2Text != null && btn2Text.length() > 0)
			{
				// With the negative button shown, the positive button's bottom margin drops to
				// zero so the two sit together; hiding the negative button later does not restore
				// that margin.
				LinearLayout.LayoutParams ll_lp = (LinearLayout.LayoutParams) mBtn1
						.getLayoutParams();
				ll_lp.bottomMargin = 0;
				mBtn1.setLayoutParams(ll_lp);
				mBtn2.setVisibility(View.VISIBLE);
				mBtn2.setText(btn2Text);
			} else
			{
				mBtn2.setVisibility(View.GONE);
			}
		}

		public void setPositiveButton(String btn1Text,
				View.OnClickListener positiveClickListener)
		{
			mPositiveClickListener = positiveClickListener;
			if (btn1Text != null && btn1Text.length() > 0)
			{
				// The background is chosen from isRedButton at this moment, so toggling
				// setRedButton afterwards has no effect until this runs again.
				mBtn1.setBackgroundResource(isRedButton ? R.drawable.custom_dialog_exit_selector
						: R.drawable.custom_dialog_comfirm_selector);
				mBtn1.setVisibility(View.VISIBLE);
				mBtn1.setText(btn1Text);
			} else
			{
				mBtn1.setVisibility(View.GONE);
			}
		}
		/**
		 * 设置确认按扭的颜色
		 * 
		 * @param color
		 */
		public void setPositiveTextColor(int color)
		{
			if (mBtn1 != null)
			{
				mBtn1.setTextColor(color);
			}
		}

		public void setNegativeTextColor(int color)
		{
			if (mBtn2 != null)
			{
				mBtn2.setTextColor(color);
			}
		}

		public void setPositiveButtonEnabled(boolean enabled)
		{
			if (mBtn1 != null)
			{
				mBtn1.setEnabled(enabled);
				if (enabled)
				{
					mBtn1.setTextColor(0xFF333333);
				}
				else
				{
					mBtn1.setTextColor(0xFFAAAAAA);
				}
			}
		}

		public void setNegativeButtonEnabled(boolean enabled)
		{
			if (mBtn2 != null)
			{
				mBtn2.setEnabled(enabled);
				if (enabled)
				{
					mBtn2.setTextColor(0xFFA6A6A6);
				}
				else
				{
					mBtn2.setTextColor(0xFFAAAAAA);
				}
			}
		}

		public void setText(String text1, int size1, int gravity1,
				String text2, int size2, int gravity2, int space)
		{
			// Clearing first means each call replaces earlier text and any view added through
			// setContentView or addCustomView.
			mContent.removeAllViews();
			TextView tv1 = new TextView(getContext());
			tv1.getPaint().setFakeBoldText(true);
			tv1.setTextColor(0xFF000000);
			tv1.setGravity(gravity1);
			tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size1);
			TextView tv2 = new TextView(getContext());
			tv2.setTextColor(0xFF333333);
			tv2.setLineSpacing(defLineSpace, 1.0f);
			tv2.setGravity(gravity2);
			tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size2);
			// Three cases: with both texts, the title gets a bottom margin of space and the body
			// follows it; with only one, that one is added alone and space is ignored; with
			// neither, mContent stays empty. For example, the one-text setText passes a null
			// title, so only the body branch runs.
			if (text1 != null && text1.length() > 0 && text2 != null
					&& text2.length() > 0)
			{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin = Utils.getRealPixel2(60);
				params.rightMargin = Utils.getRealPixel2(60);
				params.bottomMargin = Utils.getRealPixel2(space);
				tv1.setText(text1);
				mContent.addView(tv1, params);
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params1.leftMargin = Utils.getRealPixel2(contentHorizontalMargin);
				params1.rightMargin = Utils.getRealPixel2(contentHorizontalMargin);
				tv2.setText(text2);
				mContent.addView(tv2, params1);
			} else if (text1 != null && text1.length() > 0)
			{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin = Utils.getRealPixel2(60);
				params.rightMargin = Utils.getRealPixel2(60);
				tv1.setText(text1);
				mContent.addView(tv1, params);
			} else if (text2 != null && text2.length() > 0)
			{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin = Utils.getRealPixel2(contentHorizontalMargin);
				params.rightMargin = Utils.getRealPixel2(contentHorizontalMargin);
				tv2.setText(text2);
				mContent.addView(tv2, params);
			}
			// With isRedButton set, this replaces the positive background chosen in
			// setPositiveButton with custom_dialog_exit_btn, so the result depends on whether
			// setText or setPositiveButton ran last.
			if (isRedButton)
			{
				mBtn1.setBackgroundResource(R.drawable.custom_dialog_exit_btn);
			}
		}

		public void setContentView(View paramView)
		{
			// Fills the width and wraps the height; the two-argument form clears mContent first,
			// while addCustomView appends below what is already there.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			setContentView(paramView, params);
		}

		public void setContentView(View paramView,
				LinearLayout.LayoutParams paramLayoutParams)
		{
			mContent.removeAllViews();
			mContent.addView(paramView, paramLayoutParams);
		}

		public void addCustomView(View paramView,
				LinearLayout.LayoutParams paramLayoutParams)
		{
			// Adds without clearing, so a later setText or setContentView call removes this view
			// too.
			mContent.addView(paramView, paramLayoutParams);
		}
	}

	public void setonBackKeyListener(onBackKeyListener backKeyListener)
	{
		// Replaces the dialog's key listener with one that handles only the back key; other keys
		// return false and keep their default handling.
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event)
			{
				boolean consume = false;
				// onKey is called for both the down and up events of a press; onBack runs only on
				// the up event. Returning true for back stops the default cancel, so the dialog stays
				// open unless onBack dismisses it. backKeyListener must not be null, and this
				// replaces any earlier key listener.
				switch (keyCode)
				{
				case KeyEvent.KEYCODE_BACK:
					if (event.getAction() == KeyEvent.ACTION_UP)
					{
						backKeyListener.onBack();
					}
					consume = true;
					break;
				}
				return consume;
			}
		});
	}

	public interface onBackKeyListener
	{
		/**
		 * Called once per back press, on key release.
		 */
		void onBack();
	}
}
