/*
 * Shows a centred announcement dialog with a bold title, a thin grey divider and body text, or a
 * caller-supplied view in place of all three. The outer class owns the Dialog, while the private
 * ContentView builds the layout and assigns the outer title and mainText fields during
 * construction. setText updates those two views. setContentView replaces the whole inner
 * container. Dismissal is forwarded to an optional listener, and an optional back-key hook can
 * consume the back key.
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

public class AnnouncementDialog{
	private Dialog mDialog;
	private DialogInterface.OnDismissListener mOnDismissListener;
	
	private ContentView mContentView;
	private TextView title;
	private int defTitleTextSize = 15;
	private int defMainTextSize = 14;
	private TextView mainText;
	private Context mContext;
	
	/**
	 * The attrs and defStyle arguments are not used; every constructor only builds the dialog.
	 */
	public AnnouncementDialog(Context context, AttributeSet attrs, int defStyle) {
		initDialog(context);
	}

	
	
	public AnnouncementDialog(Context context, AttributeSet attrs) {
		initDialog(context);
	}

	public AnnouncementDialog(Context context) {
		initDialog(context);
	}
	
	/**
	 * The window is given the full screen width and centred, and the visible box inside it is 520
	 * real pixels wide. title and mainText are created here through ContentView, so they exist
	 * before any setText call.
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
	
	/**
	 * The context must be an Activity, because it is cast to one here. Showing is skipped while
	 * that activity is finishing.
	 */
	public void show(){
		if (mContext != null && !((Activity)mContext).isFinishing())
		mDialog.show();
	}
	
	public void dismiss(){
		mDialog.dismiss();
	}
	
	public void setContentView(View view) {
		mContentView.setContentView(view);
	}
	
	public void setContentView(View view, android.widget.LinearLayout.LayoutParams params) {
		mContentView.setContentView(view, params);
	}
	
	/**
	 * Only visible while the default layout is in place. After setContentView, these views are
	 * detached from the dialog.
	 */
	public void setText(String title , String text){
		this.title.setText(title);
		mainText.setText(text);
	}
	
	/**
	 * Returning true consumes the back key, so the dialog is not cancelled by it. The key listener
	 * is called for both the down and the up event of one press, and only the up event calls onBack.
	 */
	public void setonBackKeyListener(final CustomSayHelloDialog.onBackKeyListener backKeyListener){
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean ret = false;
				
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						backKeyListener.onBack();
					}
					ret = true;
				}
				
				return ret;
			}
		});
	}
	
	
	private class ContentView extends RelativeLayout{
		private LinearLayout mContentView;
		private LinearLayout mContent;
		
		public ContentView(Context context) {
			super(context);
			initialize(context);
		}
		
		/**
		 * Nesting: a 520-pixel box with the dialog background holds a padded inner container. That
		 * container holds the title, a 16-pixel-tall spacer with a 1-pixel line centred in it, and
		 * the body text.
		 */
		private void initialize(Context context) {
			LayoutParams lparams = new LayoutParams(Utils.getRealPixel(520), LayoutParams.WRAP_CONTENT);
			lparams.addRule(RelativeLayout.CENTER_IN_PARENT);
			mContentView = new LinearLayout(context);
			mContentView.setBackgroundResource(R.drawable.custom_dialog_bg);
			addView(mContentView, lparams);
			mContentView.setOrientation(LinearLayout.VERTICAL);
			
			lparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			mContent = new LinearLayout(context);
			mContent.setPadding(Utils.getRealPixel(32), Utils.getRealPixel(16), Utils.getRealPixel(32), Utils.getRealPixel(16));
			mContent.setOrientation(LinearLayout.VERTICAL);
			mContentView.addView(mContent, lparams);
			
			title = new TextView(context);
			lparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			title.setText("圈公告标题");
			title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, defTitleTextSize);
			title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			mContent.addView(title, lparams);
			
			RelativeLayout lineLayout = new RelativeLayout(context);
			lparams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(16));
			mContent.addView(lineLayout, lparams);
			View line = new View(context);
			lparams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(1));
			line.setBackgroundColor(Color.LTGRAY);
			lparams.addRule(RelativeLayout.CENTER_IN_PARENT);
			lineLayout.addView(line, lparams);
			
			mainText = new TextView(context);
			lparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			mainText.setText("这是圈子公告的正文");
			mainText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, defMainTextSize);
			mContent.addView(mainText, lparams);
		}
		
		public void setContentView(View view) {
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			setContentView(view, lparams);
		}
		
		/**
		 * Removes everything from the inner container, including the default title, divider and
		 * body, before adding the given view.
		 */
		public void setContentView(View view, android.widget.LinearLayout.LayoutParams lparams) {
			mContent.removeAllViews();
			mContent.addView(view, lparams);
		}
	}
	
	
	public interface onBackKeyListener{
		public void onBack();
	}
}
