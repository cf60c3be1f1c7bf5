/*
 * Shows a clickable warning strip while the shared NetworkMonitor reports type -1, and hides
 * itself for any other type. The strip holds an icon, a fixed message and a right-hand arrow. Its
 * state is first set from NetworkMonitor.getInstance().getType() during construction. After that,
 * a listener keeps it current; the listener is registered in onAttachedToWindow and removed in
 * onDetachedFromWindow, so changes reach it only while it is attached. Tapping the strip opens the
 * system settings screen.
 */
package com.velrivex.ctrls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.framework.NetworkMonitor;
import com.velrivex.framework.NetworkMonitor.NetworkListener;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

public class NetworkMonitorBar extends RelativeLayout {
	/**
	 * The view's context is cast to Activity, so the bar must be created with an Activity context
	 * or a click throws ClassCastException.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {			
			Intent intent = new Intent(Settings.ACTION_SETTINGS);  
	   		((Activity)getContext()).startActivity(intent);
		}
	};
	
	/**
	 * Type -1 is the only value that shows the bar. For example, reports of -1 and then 0 first
	 * show it and then hide it with GONE, so it takes no layout space while connected.
	 */
	private NetworkListener mNetworkListener = new NetworkListener() {
		@Override
		public void onNetworkChanged(int type) {
			if (type == -1) {
				setVisibility(View.VISIBLE);
			}
			else {
				setVisibility(View.GONE);
			}
		}
	};
	
	public NetworkMonitorBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initialize(context);
	}
	
	public NetworkMonitorBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initialize(context);
	}
	
	public NetworkMonitorBar(Context context) {
		super(context);
		
		initialize(context);
	}

	private void initialize(Context context) {
		this.setBackgroundResource(R.drawable.chatlist_lose_connet_bg);
		this.setOnClickListener(mOnClickListener);
		
		LayoutParams loseConnetIconParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		loseConnetIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		loseConnetIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		loseConnetIconParams.leftMargin = Utils.getRealPixel2(20);

        ImageView loseConnetIcon = new ImageView(context);
        loseConnetIcon.setImageResource(R.drawable.chatlist_lose_connet_icon);
        // The message is placed with RIGHT_OF, which needs an anchor view with an id, so the icon
        // gets a fixed id.
        loseConnetIcon.setId(R.id.monitorbar_icon);
        addView(loseConnetIcon, loseConnetIconParams);

        LayoutParams loseConnetTextParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loseConnetTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
        loseConnetTextParams.addRule(RelativeLayout.RIGHT_OF, loseConnetIcon.getId());
        loseConnetTextParams.leftMargin = Utils.getRealPixel2(20);
        
        TextView loseConnetText = new TextView(context);
        // The one-argument setTextSize is in sp.
        loseConnetText.setTextSize(14);
        loseConnetText.setTextColor(Color.rgb(0x66, 0x66, 0x66));
        loseConnetText.setText("当前网络不可用，请检查网络设置。");
        addView(loseConnetText, loseConnetTextParams);
        
        LayoutParams loseConnetRightParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loseConnetRightParams.addRule(RelativeLayout.CENTER_VERTICAL);
        loseConnetRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        loseConnetRightParams.rightMargin = Utils.getRealPixel2(30);
        
        ImageView loseConnetRightIcon = new ImageView(context);
        loseConnetRightIcon.setImageResource(R.drawable.chatlist_lose_connet_right);
        addView(loseConnetRightIcon, loseConnetRightParams);
        
        // Runs once here so the bar starts in the right state before the listener is added on
        // attach.
        mNetworkListener.onNetworkChanged(NetworkMonitor.getInstance().getType());
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// Paired with the removal in onDetachedFromWindow, so the listener is registered only
		// while the view is in a window.
		NetworkMonitor.getInstance().addNetworkListener(mNetworkListener);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		NetworkMonitor.getInstance().removeNetworkListener(mNetworkListener);
	}
}
