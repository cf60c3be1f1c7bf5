/*
 * Builds a dialog in code that sits at the bottom of the screen, holding a tappable action row, a
 * thin grey divider and a cancel row stacked vertically. The constructor creates every view and
 * sets up the window once. Callers then set the action row's title and a listener, and call show.
 * Both rows share one touch listener that shades the row while it is pressed, and one click
 * listener that dismisses the dialog before reporting the choice.
 */
package com.velrivex.common.photopicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

public class BottomDialog {
	
	/**
	 * Receives the user's choice: onChooseOk for the action row (menu), onChooseCancel for the
	 * cancel row.
	 */
	public interface OnDialogChooseListener{
		public void onChooseOk();
		public void onChooseCancel();
	}
		
		RelativeLayout content;
		LinearLayout linear;
		TextView menu;
		ImageView view;
		TextView cancel;
		Dialog mDialog;
		OnDialogChooseListener mOnDialogChooseListener;
		
		public BottomDialog(Context context){
			initView(context);
		}
		
		/**
		 * View tree is content, holding linear, which holds menu, the divider view and cancel in
		 * that top-to-bottom order.
		 */
		private void initView(Context context){
			
			content = new RelativeLayout(context);
			RelativeLayout.LayoutParams contentLayoutParmas 
			= new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			
			linear = new LinearLayout(context);
			linear.setOrientation(LinearLayout.VERTICAL);
			content.addView(linear,contentLayoutParmas);
			
			LinearLayout.LayoutParams menuLayoutParams 
			= new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,Utils.getRealPixel2(110));
			
			menu = new TextView(context);
			menu.setGravity(Gravity.CENTER);
			menu.setTextSize(16.0f);
			menu.setTextColor(0xff333333);
			menu.setBackgroundColor(Color.rgb(255, 255, 255));
			
			linear.addView(menu,menuLayoutParams);
			
			// The two listener fields are assigned by field initializers, which Java runs before
			// the constructor body, so they are already non-null here.
			menu.setOnTouchListener(mOnTouchListener);
			menu.setOnClickListener(mOnClickListener);
			
			LinearLayout.LayoutParams viewLayoutParams 
			= new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,Utils.getRealPixel2(6));
			
			view = new ImageView(context);
			view.setBackgroundColor(0xfff4f4f4);
			linear.addView(view,viewLayoutParams);
			
			LinearLayout.LayoutParams cancelLayoutParams 
			= new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,Utils.getRealPixel2(110));
			
			cancel = new TextView(context);
			cancel.setGravity(Gravity.CENTER);
			cancel.setText("取消");
			cancel.setTextSize(16.0f);
			cancel.setTextColor(0xff666666);
			cancel.setBackgroundColor(Color.rgb(255, 255, 255));
			linear.addView(cancel,cancelLayoutParams);
			cancel.setOnTouchListener(mOnTouchListener);
			cancel.setOnClickListener(mOnClickListener);
			
			// The window is given the full screen width from Utils.getScreenW, slight translucency
			// (0.97) and a 0.7 dim behind it; the attributes are changed on the copy from
			// getAttributes and then written back.
			mDialog = new Dialog(context,R.style.mydialog);
			mDialog.setContentView(content);
			Window window = mDialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
	        lp.width = Utils.getScreenW();
	        lp.alpha = 0.97f;
	        lp.dimAmount = 0.7f;
	        window.setWindowAnimations(R.style.bottom_dialog); 
	        window.setAttributes(lp);
	        window.setGravity(Gravity.BOTTOM);
	        // Closing by tapping outside does not go through mOnClickListener, so the
	        // OnDialogChooseListener hears nothing in that case.
	        mDialog.setCanceledOnTouchOutside(true);
		}
		
		/**
		 * Tells the rows apart by reference; with no listener set, a click does nothing and the
		 * dialog stays open.
		 */
		private OnClickListener mOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == menu){
					if (mOnDialogChooseListener != null){
							dissmiss();
							mOnDialogChooseListener.onChooseOk();
					}
				}
				else if (v == cancel){
					if (mOnDialogChooseListener != null){
							dissmiss();
							mOnDialogChooseListener.onChooseCancel();
					}
				}
			}			
		};

		
		/**
		 * Returning false leaves the event unconsumed, so the click listener still receives the
		 * tap after the pressed shade is applied.
		 */
		private OnTouchListener mOnTouchListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundColor(Color.rgb(245, 245, 245));
					break;
				case MotionEvent.ACTION_UP:
					v.setBackgroundColor(Color.rgb(255, 255, 255));
					break;
				}
				return false;
			}			
		};	
		
		public void show(){
			if (mDialog != null){
				mDialog.show();
			}
		}
		
		public void dissmiss(){
			if (mDialog != null){
				mDialog.dismiss();
			}
		}
		
		/**
		 * 设置选择监听
		 * @param l
		 */
		public void setOnDialogChooseListener(OnDialogChooseListener l){
			mOnDialogChooseListener = l;
		}
		
		/**
		 * 设置ok的标题
		 * @param title
		 */
		public void setMenuTitle(String title){
			// menu exists from construction, so the title can be set before or after show.
			menu.setText(title);
		}

}
