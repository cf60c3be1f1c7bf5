/*
 * Shows a bottom panel that slides up when the page is built and slides down before the popup page
 * is closed. Back, cancel and the system back key only close the panel, and the isfinsh flag lets
 * just the first of them start the closing slide. Quit shows a progress dialog and asks the
 * server, on a new thread, to clear the user's location. The thread hands the reply to a Handler
 * built on the constructing thread, which shows a toast and, only for message 291, closes the
 * panel. A reply of "success" also raises the CLEAR_AND_QUIT event.
 */
package com.gardenix.common.friendbytag;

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

import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.XAlien;
import com.gardenix.common.friendpage.DialogUtils;
import com.gardenix.common.serverapi.ServiceUtils;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.Event;
import com.gardenix.framework.EventId;

import org.json.JSONObject;

public class NearTopMorePage extends BasePage {
	RelativeLayout back;
	RelativeLayout bottomdialog;
	LinearLayout quit,cancel;
	Context mContext;
	ProgressDialog dialog;
	Handler handler;
	/**
	 * True until back, cancel or onBack has started the closing slide; then false, so later
	 * presses do not start the slide again.
	 */
	boolean isfinsh=true;
	public  NearTopMorePage(Context context)
	{
		super(context);
		mContext=context;
		init(context);
	}
	public NearTopMorePage(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		init(context);
	}
	public NearTopMorePage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext=context;
		init(context);
	}
	
	/**
	 * Inflates the layout to fill the page, sends all three clickable areas to one listener, and
	 * builds the handler before the slide-in starts.
	 */
	void  init(Context context)
	{
		RelativeLayout layout=(RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.near_top_more, null);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(layout, params);
		Mylistener mylistener=new Mylistener();
		back=(RelativeLayout) layout.findViewById(R.id.back);
		back.setOnClickListener(mylistener);
		
		bottomdialog=(RelativeLayout) layout.findViewById(R.id.bottomdialog);
		quit=(LinearLayout) layout.findViewById(R.id.quit);
		cancel=(LinearLayout) layout.findViewById(R.id.cancel);
		quit.setOnClickListener(mylistener);
		cancel.setOnClickListener(mylistener);
		
		// The Handler is made on the thread that runs the constructor, so handleMessage can touch
		// the dialog and views that the worker thread must not touch.
		handler=new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				// Both message codes are sent only by the quit thread, which runs after dialog is
				// assigned, so dialog is set here.
				dialog.dismiss();
				if (msg.what==291) {
					String mess=(String) msg.obj;
					if ("success".equals(mess))
					{
						DialogUtils.showToast(mContext, "清除成功", 0, 1);
						Event.sendEvent(EventId.CLEAR_AND_QUIT);
					}
					else {
						DialogUtils.showToast(mContext, "清除失败", 0, 0);
					}
					// Only code 291 closes the page; after code 564 the panel stays open and quit
					// can be pressed again.
					downanimation();
				}
				if (msg.what==564) {
					DialogUtils.showToast(mContext, "清除坐标失败", 0, 0);
				}
				
			}
		};
		doanimation();
	}
	 /**
	  * Starts the panel one of its own heights below its place and moves it up over 300 ms;
	  * because fill-after is false, the panel keeps its layout position when the slide ends.
	  */
	 private void doanimation() {
		 TranslateAnimation animation = new TranslateAnimation(
		   TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
		   TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
		   TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
		   TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		 animation.setDuration(300);
		 animation.setFillAfter(false);
		 bottomdialog.startAnimation(animation);
		}
	 /**
	  * The reverse slide, from the resting place to one height down; the page is removed only when
	  * the slide finishes, in onAnimationEnd.
	  */
	 private void  downanimation()
	 {
		 TranslateAnimation animation = new TranslateAnimation(
				   TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				   TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				   TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				   TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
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
				XAlien.main.closePopupPage(NearTopMorePage.this);
			}
		});
	 }

	/**
	 * Returns true on every call; only a call while isfinsh is still true starts the closing
	 * slide.
	 */
	@Override
	public boolean onBack() {
		if (isfinsh) {
			downanimation();
			isfinsh=false;
		}
		return true;
	}

	class Mylistener implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Quit does not check isfinsh, so each tap starts another dialog and another request
			// thread.
			case R.id.quit:
				TongJi.add_using_count_id(R.integer.遇见_附近页_清除地理位置并退出);
				dialog=new ProgressDialog(mContext);
				dialog.setMessage("正在清除地理坐标...");
				dialog.setCancelable(true);
				dialog.show();
				// The network call runs off the UI thread. A non-null reply string goes back as
				// message 291, and a null reply goes back as the empty message 564.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						JSONObject jsonObject=new JSONObject();
						String msg=ServiceUtils.clearuserlocation(jsonObject);
						if (msg!=null) {
							Message message=new Message();
							message.obj=msg;
							message.what=291;
							handler.sendMessage(message);
							
						}
						else {
							handler.sendEmptyMessage(564);
						}
					
					}
				}).start();
				break;
			case R.id.back:
				if (isfinsh) {
					downanimation();
					isfinsh=false;
				}
				break;
			case R.id.cancel:
				if (isfinsh) {
					downanimation();
					isfinsh=false;
				}
				break;

			default:
				break;
			}
		}
		
	}

}
