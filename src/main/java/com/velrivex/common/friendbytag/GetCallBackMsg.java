/*
 * A transparent page that stands in while a share flow runs. On construction it gets the ShareCore
 * instance, registers an Event listener and shows a cancellable progress dialog. The page closes
 * on any tap, on an AUTH_FAIL event, or after passing an activity result to ShareCore. The dialog
 * is dismissed on pause or close, and onClose removes the event listener.
 */
package com.velrivex.common.friendbytag;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.velrivex.common.share.ShareCore;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.garnefen.circle.AppContext;

public class GetCallBackMsg extends BasePage {
	ShareCore shareCore;
	ProgressDialog dialog;
	/**
	 * True while the progress dialog may still be showing. onPause and onClose check it so the
	 * dialog is dismissed only once.
	 */
	boolean isSharing = false;
	Event.OnEventListener listener;
	
	public GetCallBackMsg(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		INIT(context);
	}

	public GetCallBackMsg(Context context, AttributeSet attrs) {
		super(context, attrs);
		INIT(context);
	}

	public GetCallBackMsg(Context context) {
		super(context);
		System.out.println("GetCallBackMsg");
		INIT(context);
	}
	
	void INIT(Context context){
		// The background is fully transparent, so whatever lies behind stays visible; a tap
		// anywhere closes the page.
		setBackgroundColor(0x00000000);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppContext.close(GetCallBackMsg.this);
			}
		});
		
		shareCore = ShareCore.getInstance(context);
		Event.addListener(listener = new Event.OnEventListener() {
			@Override
			public void onEvent(EventId event, Object[] params) {
				if(event == EventId.AUTH_FAIL) {
					// Closed after the event is delivered, as onClose removes this listener.
					post(new Runnable() {
						@Override
						public void run() {
							AppContext.close(GetCallBackMsg.this);
						}
					});
				}
			}
		});
		dialog = new ProgressDialog(getContext());
		dialog.setMessage("正在加载新浪微博分享界面...");
		dialog.setCancelable(true);
		dialog.show();
		isSharing = true;
		System.out.println("onCreate");
	}

	@Override
	public void onStart() {
		System.out.println("onStart");
		super.onStart();
	}

	@Override
	public void onStop() {
		System.out.println("onStop");
		super.onStop();
	}

	@Override
	public void onResume() {
		System.out.println("onResume");
		super.onResume();
	}

	@Override
	public void onRestore() {
		System.out.println("onRestore");
		super.onRestore();
	}

	@Override
	public void onPause() {
		System.out.println("onPause");
		if(isSharing) {
			if(dialog!=null){
				dialog.dismiss();
				isSharing = false;
			}
		}
		
		super.onPause();
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		// Forwards the result to ShareCore before closing, so the share flow receives it even
		// though the page then closes.
		shareCore.onActivityResult(requestCode, resultCode, data);
		System.out.println("onActivityResult");
		AppContext.close(this);
		return super.onActivityResult_2(requestCode, resultCode, data);
	}

	@Override
	public void onClose() {
		if(isSharing){
			if(dialog!=null){
				dialog.dismiss();
				isSharing = false;
			}
		}
		// Runs on every close; without it the listener would stay registered after the page is
		// gone.
		Event.removeListener(listener);
		
		super.onClose();
	}

	
	
}
