/*
 * Shows a bottom sheet that slides up when the page is built and offers to clear the user's stored
 * location. Back, cancel and the system back key slide the sheet down, and the page closes itself
 * when that slide ends; isfinsh lets only the first of these presses start the slide. Quit shows a
 * progress dialog and calls the server on a worker thread. The worker reports to a main-thread
 * Handler by message code, and that Handler dismisses the dialog, shows a toast and, on a
 * non-empty reply, broadcasts CLEAR_AND_QUIT before sliding the sheet away.
 */
package com.velrivex.common.friendbytag;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.AppContext;

import org.json.JSONObject;

public class NearTopMorePage extends BasePage {
	Context mContext;
	RelativeLayout back;
	RelativeLayout bottomdialog;
	LinearLayout quit;
	LinearLayout cancel;
	Handler handler;
	/**
	 * Stays true until a back, cancel or system-back press has started the closing slide, so the
	 * slide is not started twice.
	 */
	boolean isfinsh = true;
	ProgressDialog dialog;
	public NearTopMorePage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init(mContext);
	}

	public NearTopMorePage(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(mContext);
	}

	public NearTopMorePage(Context context) {
		super(context);
		mContext = context;
		init(mContext);
	}
	

	/**
	 * Called by all three constructors. The Handler is created without a Looper argument, so it
	 * binds to the constructing thread's looper; the worker thread in Mylistener relies on it to
	 * get results back onto that thread.
	 */
	void init(Context context) {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.near_top_more, null);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		addView(layout, param);
		
		Mylistener mylistener = new Mylistener();
		back = (RelativeLayout) layout.findViewById(R.id.back);
		back.setOnClickListener(mylistener);
		bottomdialog = (RelativeLayout) layout.findViewById(R.id.bottomdialog);	
		quit = (LinearLayout) layout.findViewById(R.id.quit);
		cancel = (LinearLayout) layout.findViewById(R.id.cancel);
		quit.setOnClickListener(mylistener);
		cancel.setOnClickListener(mylistener);
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				dialog.dismiss();
				// Code 291 carries the server's non-null reply string. A non-empty string counts
				// as success and an empty one as failure, and both slide the sheet down and close
				// the page.
				if (msg.what == 291) {
					String mess = (String) msg.obj;
					if (mess.length() > 0) {
						DialogUtils.showToast(mContext, mess, 0, 1);						
						Event.sendEvent(EventId.CLEAR_AND_QUIT);
					} else {
						DialogUtils.showToast(mContext, "清除失败", 0, 0);	
					}
					downanimation();
				}
				// Code 564 is sent when the call returned null; only a toast is shown and the
				// sheet stays open.
				if (msg.what == 564) {
					DialogUtils.showToast(mContext, "清除坐标失败", 0, 0);
				}
			}
			
		};
		doanimation();
	}
	/**
	 * Moves the sheet from one full own-height below its resting place up into place over 300 ms.
	 */
	private void doanimation(){
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(300);
		animation.setFillAfter(false);
		bottomdialog.startAnimation(animation);	
	}
	/**
	 * Reverse slide whose end listener closes the whole page through AppContext; back, cancel,
	 * system back and a finished quit all close the page this way.
	 */
	private void downanimation(){
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		animation.setDuration(300);
		animation.setFillAfter(false);
		bottomdialog.startAnimation(animation);	
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				AppContext.close(NearTopMorePage.this);
				
			}
		});
	}
	 /**
	  * Returns true in every case, including repeated presses after the slide has already started.
	  */
	 @Override
		public boolean onBack() {
		 if(isfinsh){
				downanimation();
				isfinsh = false;
			}
		
		 return true;
		 
	}

	class Mylistener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.quit:
				TongJi.add_using_count_id(R.integer.遇见_附近页_清除地理位置并退出);
				// The dialog field is set before the thread starts because the handler dismisses
				// it on either reply code.
				dialog = new ProgressDialog(mContext);
				dialog.setMessage("正在清除地理坐标...");
				dialog.setCancelable(true);
				dialog.show();
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						JSONObject jo = new JSONObject();
						String mess = ServiceUtils.clearuserlocation(jo);
												
						if (mess != null) {
							Message msg = new Message();
							msg.obj = mess;
							msg.what = 291;
							handler.sendMessage(msg);
						}else {
							handler.sendEmptyMessage(564);
						}
					}
				}).start();
				break;
			case R.id.back:
				if(isfinsh){
					downanimation();
					isfinsh = false;
				}
				break;
			case R.id.cancel:
				if(isfinsh){
					downanimation();
					isfinsh = false;
				}
				break;
			default:
				break;
			}
		}
		
	}
}
