/*
 * Bridge for page JavaScript, with the name to expose it under held in INTERFACE_NAME. Its two
 * @JavascriptInterface methods forward image and link clicks to the registered
 * OnPhotoClickListener, and do nothing while none is set.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class JsToAndroidInterface {
	public static final String INTERFACE_NAME = "clickOnAndroid";
	private Context mContext;
	private String[] mPhotos;
	
	private OnPhotoClickListener mClickListener;
	
	@Deprecated
	JsToAndroidInterface(Context context, String[] photos) {
		mContext = context;
		mPhotos = photos;
	}
	
	JsToAndroidInterface() {
		
	}
	
	@JavascriptInterface
	public void clickImage(String pos) {
		if (mClickListener != null) {
			// The position arrives as a string and is parsed with Integer.valueOf; a non-numeric
			// value throws NumberFormatException.
			mClickListener.onPhotoClick(Integer.valueOf(pos));
		}
	}
	
	@JavascriptInterface
	public void clickLink(String protocol) {
		if (mClickListener != null) {
			mClickListener.onLinkClick(protocol);
		}
	}
	
	public void setOnClickListener(OnPhotoClickListener listener) {
		mClickListener = listener;
	}
	
	public interface OnPhotoClickListener {
		public void onPhotoClick(int pos);
		public void onLinkClick(String protocol);
	}
}
