/*
 * Constant keys and result codes for passing share data: intent-style extra names for text, image
 * path, time, package and app name, plus success and cancel codes.
 */
package com.velrivex.common.share;

public class ShareData {
	
	public static final String TEXT_SIGNAL_EXTRA = "circle.share.text"; 
	public static final String IMAGE_PATH_SIGNAL_EXTRA = "circle.share.imgpath";
	public static final String SHARE_TIME_EXTRA = "circle.share.time";
	public static final int SHARE_SUCCESS = 0;
	public static final int SHARE_CANCEL = 1;
	
	/**
	 * APP包名 与 APP名称
	 */
	public static final String PACKAGENAME_EXTRA = "circle.share.packagename";
	public static final String APP_NAME_SIGNAL_EXTRA = "circle.share.appname"; 

}
