/*
 * Builds a bottom-anchored dialog in code with one action row above a cancel row, separated by a
 * divider image, and reports which row was tapped through OnDialogChooseListener. The constructor
 * creates the whole view tree and the Dialog once; callers then set the row text with
 * setMenuTitle, register a listener and call show. Both rows share one touch listener that tints
 * the pressed row and one click listener that dismisses the dialog before calling back.
 */
package com.velrivex.common.chatpage;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

public class BottomDialog {
	Dialog mDialog;
	RelativeLayout content;
	LinearLayout linear;
	TextView menu;
	ImageView view;
	TextView cancel;
	public interface OnDialogChooseListener{
		void onChooseOk();
		void onChooseCancel();
	}
	/**
	 * Null until setOnDialogChooseListener is called; while it is null, taps on either row neither
	 * dismiss the dialog nor call back.
	 */
	OnDialogChooseListener mOnDialogChooseListener;

	public BottomDialog(Context context) {
		dialogInit(context);
	}

	private void dialogInit(Context context) {

		content = new RelativeLayout(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		linear = new LinearLayout(context);
		linear.setOrientation(LinearLayout.VERTICAL);
		content.addView(linear, params);

		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100));
		menu = new TextView(context);
		menu.setGravity(Gravity.CENTER);
		menu.setTextSize(18);
		menu.setTextColor(Color.rgb(255, 73, 120));
		menu.setBackgroundColor(Color.rgb(255, 255, 255));
		linear.addView(menu, lparams);
		// The shared listeners are field initializers declared further down, but Java runs every
		// instance initializer before the constructor body, so they are already non-null here.
		menu.setOnTouchListener(mOnTouchListener);
		menu.setOnClickListener(mOnClickListener);

		// divider between the menu item and the cancel button
		LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		view = new ImageView(context);
		view.setBackgroundResource(R.drawable.chatpage_reportdialog_line);
		linear.addView(view, lparams1);

		LinearLayout.LayoutParams lparams2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100));

		cancel = new TextView(context);
		cancel.setGravity(Gravity.CENTER);
		cancel.setText("取消");
		cancel.setTextSize(16);
		cancel.setTextColor(Color.rgb(153, 153, 153));
		cancel.setBackgroundColor(Color.rgb(255, 255, 255));
		linear.addView(cancel, lparams2);
		cancel.setOnTouchListener(mOnTouchListener);
		cancel.setOnClickListener(mOnClickListener);

		// The window is set up after setContentView: full screen width from Utils.getScreenW, 0.97
		// window alpha, 0.7 dim behind it, and bottom gravity so the rows sit at the lower screen
		// edge.
		mDialog = new Dialog(context, R.style.mydialog);
		mDialog.setContentView(content);
		Window window = mDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width =Utils.getScreenW();
		lp.alpha = 0.97f;
		lp.dimAmount = 0.7f;
		window.setWindowAnimations(R.style.bottom_dialog);
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		// An outside tap cancels the Dialog itself, so neither listener callback runs in that
		// case.
		mDialog.setCanceledOnTouchOutside(true);
	}

	public void show() {
		if (mDialog != null) {
			mDialog.show();
		}
	}
	public void dissmiss(){
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
	
	public void setOnDialogChooseListener(OnDialogChooseListener l) {
        mOnDialogChooseListener = l;
    }
	
	private View.OnClickListener mOnClickListener= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Views are matched by identity against the two fields set in dialogInit, and the
			// dialog is dismissed before the callback runs.
			if (v==menu) {
				if (mOnDialogChooseListener!=null) {
					dissmiss();
					mOnDialogChooseListener.onChooseOk();
				}
			}else if (v==cancel) {
				if (mOnDialogChooseListener!=null) {
					dissmiss();
					mOnDialogChooseListener.onChooseCancel();
				}
			}
			
		}
	};
	
	/**
	 * Sets only the action row's text; the cancel row's label is fixed in dialogInit.
	 */
	public void setMenuTitle(String text){
		menu.setText(text);
	}
	
	private View.OnTouchListener mOnTouchListener=new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setBackgroundColor(Color.rgb(245, 245, 245));
				break;
			case MotionEvent.ACTION_UP:
				v.setBackgroundColor(Color.rgb(255, 255, 255));
				break;

			default:
				break;
			}
			
			// Returning false leaves the event unconsumed, so the view still performs its click
			// after ACTION_UP has restored the white background.
			return false;
		}
	};
}
