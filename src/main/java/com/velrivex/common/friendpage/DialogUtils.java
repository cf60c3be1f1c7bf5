/*
 * Static helpers that build and show CustomAlertDialog prompts with fixed button labels, plus
 * toast helpers that show a TipsView message across the top of the screen. Several dialog methods
 * hand the positive button to the caller and let the negative one only dismiss; showDialog,
 * showCancelAlertDialog, showCustomManagerDialog and showAlertCustomDialog just forward to
 * showAlertDialog. showShortToast shares one Toast and one TipsView across calls in static fields,
 * and mToastRunnable, posted on mHandler after each show, clears them so a later call builds fresh
 * ones.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.velrivex.common.mypage.TipsView;
import com.velrivex.ctrls.CustomAlertDialog;

public class DialogUtils {
	
	/**
	 * Passed through to TipsView.setTipsType; the showToast form without a type uses DEFEAT.
	 */
	public static final int DEFEAT = 0;
	public static final int SUCCES = 1;
	/**
	 * Shared by showShortToast and cleared by mToastRunnable; each holds the Context of the call
	 * that created it.
	 */
	private static TipsView mTipsView;
	/**
	 * Built at class load with no Looper argument, so it posts to the looper of the thread that
	 * first loads DialogUtils.
	 */
	private static Handler mHandler = new Handler();
	private static Toast mToast;
	
	/**
	 * 确定 goes to the caller's listener; 取消 only dismisses.
	 */
	public static void showAlertDialog(Context context,String title,String message,
			android.view.View.OnClickListener listener) {
		final CustomAlertDialog dialog = new CustomAlertDialog(context);
		dialog.setText(title,message);
		dialog.setPositiveButton("确定", listener);
		dialog.setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/** 只有一个按钮的提示框，按钮只关闭对话框 */
	public static void showAlertDialog(Context context, String buttonText, String title, String message) {
		final CustomAlertDialog dialog = new CustomAlertDialog(context);
		dialog.setText(title, message);
		dialog.setPositiveButton(buttonText, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Same as the 确定/取消 form but labelled 是/否, with the OK text not bold.
	 */
	public static void showAlertDialog1(Context context,String title,String message,
			android.view.View.OnClickListener listener) {
		final CustomAlertDialog dialog = new CustomAlertDialog(context);
		dialog.setText(title, message);
		dialog.setOkTextBold(false);
		dialog.setPositiveButton("是",listener);
		dialog.setNegativeButton("否", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Both buttons go to the caller; this method attaches no dismiss of its own.
	 */
	public static void showAlertDialog(Context context,String title,String message,
			android.view.View.OnClickListener listener,android.view.View.OnClickListener cancel) {
		final CustomAlertDialog dialog = new CustomAlertDialog(context);
		dialog.setText(title,message);
		dialog.setPositiveButton("确定", listener);
		dialog.setNegativeButton("取消", cancel);
		dialog.show();
	}
	
	/**
	 * 加入 runs the caller's listener; 取消 only dismisses.
	 */
	public static void showJionAlertDialog(Context context,String title, String message,
			android.view.View.OnClickListener listener) {
		final CustomAlertDialog dialog = new CustomAlertDialog(context);
		dialog.setText(title,message);
		dialog.setPositiveButton("加入", listener);
		dialog.setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Like showAlertDialog1 but leaves the OK text style unchanged.
	 */
	public static void showMsgDialog(Context context,String title,String message,
			android.view.View.OnClickListener listener) {
		final CustomAlertDialog dialog = new CustomAlertDialog(context);
		dialog.setText(title,message);
		dialog.setPositiveButton("是", listener);
		dialog.setNegativeButton("否", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * No buttons are added here, so the returned dialog is the caller's handle for dismissing it.
	 */
	public static CustomAlertDialog showCustomViewDialog(Context context,View v) {
		final CustomAlertDialog dialog = new CustomAlertDialog(context);
		dialog.setContentView(v);
		dialog.show();
		return dialog;
	}
	
	/**
	 * Forwards to the 确定/取消 showAlertDialog; the next two methods do the same.
	 */
	public static void showDialog(Context context, String title, String message,
			android.view.View.OnClickListener listener) {
		showAlertDialog(context, title, message, listener);
	}

	public static void showCancelAlertDialog(Context context, String title, String message,
			android.view.View.OnClickListener listener) {
		showAlertDialog(context, title, message, listener);
	}

	public static void showCustomManagerDialog(Context context, String title, String message,
			android.view.View.OnClickListener listener) {
		showAlertDialog(context, title, message, listener);
	}

	/**
	 * Forwards to the form in which the caller also handles 取消.
	 */
	public static void showAlertCustomDialog(Context context, String title, String message,
			android.view.View.OnClickListener listener, android.view.View.OnClickListener cancel) {
		showAlertDialog(context, title, message, listener, cancel);
	}

	/**
	 * 设置首页的提示：设置 / 暂不
	 */
	public static void setIndexDialog(Context context, String title, String message,
			android.view.View.OnClickListener listener) {
		final CustomAlertDialog dialog = new CustomAlertDialog(context);
		dialog.setText(title, message);
		dialog.setPositiveButton("设置", listener);
		// 暂不 gets a null listener; what a tap then does is decided inside CustomAlertDialog.
		dialog.setNegativeButton("暂不", null);
		dialog.show();
	}

	/**
	 * 只有一个“知道了”按钮的提示
	 */
	public static void showCreateCircleDialog(Context context, String title, String message) {
		final CustomAlertDialog dialog = new CustomAlertDialog(context);
		dialog.setInfomationDialog(true);
		dialog.setText(title, message);
		dialog.setPositiveButton("知道了", null);
		dialog.show();
	}

	/**
	 * Returns an unbuilt platform builder with only cancelable set; the caller adds content and
	 * shows it.
	 */
	public static android.app.AlertDialog.Builder getAlertDialog(Context context, boolean cancelable) {
		return new android.app.AlertDialog.Builder(context).setCancelable(cancelable);
	}

	/**
	 * Both showToast forms route to showShortToast and therefore share its single toast.
	 */
	public static void showToast(Context context, String msg, int duration) {
		showShortToast(context, msg, duration, DEFEAT);
	}
	
	public static void showToast(Context context, String msg, int duration,
			int type) {
		showShortToast(context, msg, duration, type);
	}
	
	// Drops the shared toast and tips view once the toast duration has passed
	private static Runnable mToastRunnable = new Runnable() {
		@Override
		public void run() {
			// Nulling both fields makes the next showShortToast build a new TipsView and Toast.
			if (mToast != null) {
				mToast.cancel();
				mToast = null;
			}

			if (mTipsView != null) {
				mTipsView = null;
			}
		}
	};



	/**
	 * Builds an independent toast with its own TipsView, full width at the top, without touching
	 * the shared fields; the caller must call show().
	 */
	public static Toast makeCustomToast(Context context, String msg, int duration,
			int type) {
		
		Toast toast = new Toast(context);
		TipsView tipsView = new TipsView(context);

		tipsView.setTipsType(type);
		tipsView.setTipsText(msg);
		toast.setDuration(duration);

		toast.setView(tipsView);
		toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0,
				0);

		return toast;
	}

	/**
	 * While a shared toast exists it is reused: the new text and type go onto the same TipsView,
	 * and duration only takes effect when the toast is first created.
	 */
	public static void showShortToast(Context context, String msg, int duration,
			int type) {
		if (mTipsView == null) {
			mTipsView = new TipsView(context);
		}
		mTipsView.setTipsType(type);
		mTipsView.setTipsText(msg);

		// Removing the pending cleanup first keeps an earlier call's timer from dropping the toast
		// while this message shows; a new timer is posted below.
		mHandler.removeCallbacks(mToastRunnable);

		if (mToast == null) {
			mToast = new Toast(context);
			mToast.setDuration(duration);
			mToast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0,
					0);
			mToast.setView(mTipsView);
		}
		// 0 and 1 are Toast.LENGTH_SHORT and LENGTH_LONG; cleanup waits 2000 or 3500 ms to match
		// their display times. Any other duration posts no cleanup, so the shared toast stays in
		// place until a later short or long call schedules one.
		if(duration == 0){
			mHandler.postDelayed(mToastRunnable, 2000);
		}else if(duration == 1){
			mHandler.postDelayed(mToastRunnable, 3500);
		}
		mToast.show();
	}

}
