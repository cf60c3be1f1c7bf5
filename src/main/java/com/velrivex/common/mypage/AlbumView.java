/*
 * Shows one rounded album thumbnail with stacked overlays for upload progress, failure and
 * completion. The picture comes from a decoded local file, a bitmap or a resource. setLoading,
 * setFail, setNormal and setAdd switch the mask, spinner and failure icon between states, while
 * showCompleteView shows the completion tick for two seconds. getBitmap returns the last bitmap
 * given to setImageBitmap, or decodes the stored file path when none is held.
 */
package com.velrivex.common.mypage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

public class AlbumView extends FrameLayout{
	public static final int STATUS_LOADING = 0x01;
	public static final int STATUS_FAIL = 0x02;
	public static final int STATUS_SUCCESS = 0x03;
	private final int WC=ViewGroup.LayoutParams.WRAP_CONTENT,MP=ViewGroup.LayoutParams.MATCH_PARENT;
	public RoundedImageView roundImageView;
	RotateAnimation loadingAnimation;
	private ImageView loadView;
	private ImageView warmView;
	private ImageView completeView;
	private RoundedImageView preView;
	private String imgPath;
	
	public AlbumView(Context context) {
		super(context);
		initView(context);
	}

	public AlbumView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AlbumView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	private void initView(Context context){
		loadingAnimation = (RotateAnimation) AnimationUtils.loadAnimation(context,R.anim.rotating);
		loadingAnimation.setInterpolator(new LinearInterpolator());
		roundImageView = new RoundedImageView(context);
		roundImageView.setCornerRadius(Utils.getRealPixel(12));
		// Sized with getRealPixel(156), the same width getBitmap decodes at; children stack in add
		// order with the picture lowest.
		LayoutParams lp = new LayoutParams(Utils.getRealPixel(156), Utils.getRealPixel(156));
		addView(roundImageView,lp);

		preView = new RoundedImageView(context);
		LayoutParams lp5 = new LayoutParams(Utils.getRealPixel(156), Utils.getRealPixel(156));
		preView.setCornerRadius(Utils.getRealPixel(12));
		preView.setImageResource(R.drawable.album_mask_bg);
		preView.setVisibility(View.GONE);
		addView(preView, lp5);

		loadView = new ImageView(context);
		LayoutParams lp2 = new LayoutParams(WC, WC);
		lp2.gravity = Gravity.CENTER;
		loadView.setImageResource(R.drawable.album_image_uploading);
		loadView.setVisibility(View.GONE);
		addView(loadView, lp2);

		completeView = new ImageView(context);
		LayoutParams lp3 = new LayoutParams(WC, WC);
		lp3.gravity = Gravity.CENTER;
		completeView.setImageResource(R.drawable.album_image_upcomplete);
		completeView.setVisibility(View.GONE);
		
		addView(completeView,lp3);
		
		warmView = new ImageView(context);
		LayoutParams lp4 = new LayoutParams(WC, WC);
		lp4.gravity = Gravity.CENTER;
		warmView.setImageResource(R.drawable.album_image_upfail);
		warmView.setVisibility(View.GONE);
		addView(warmView, lp4);

	}

	   public void setImageInFileWithSize(String imgPath, int width) {
	    	this.imgPath=imgPath;
	    	// Clearing the held bitmap makes getBitmap decode this new file instead of returning a
	    	// bitmap set before.
	    	this.bitmap=null;
	        roundImageView.setImageBitmap(BitmapUtil.decodeBitmapInFileBySize(imgPath, width));
	    }

	public void setCornerRadius(int r){
		roundImageView.setCornerRadius(r);
		preView.setCornerRadius(r);
	}
	
	private Bitmap bitmap;
	
	public void setImageResource(int resId){
		roundImageView.setImageResource(resId);
	}
	
	public void setImageBitmap(Bitmap bitmap){
		this.bitmap=bitmap;
		roundImageView.setImageBitmap(bitmap);
	}
	
	/**
	 * Starting or clearing the rotation along with the visibility keeps a hidden spinner from
	 * animating.
	 */
	public void setLoadingVisibility(int v){
		loadView.setVisibility(v);
		if (v==View.VISIBLE){
			loadView.startAnimation(loadingAnimation);
		}else{
			loadView.clearAnimation();
		}
	}

	public void setWarmVisibility(int v){
		warmView.setVisibility(v);
	}

	public void setCompleteVisibility(int v){
		completeView.setVisibility(v);
	}

	public void showCompleteView(){
		completeView.setVisibility(View.VISIBLE);
		// setNormal does not touch completeView, so the tick stays visible until HideComplete
		// hides it after 2000 ms.
		handler.postDelayed(new HideComplete(), 2000);
		setNormal();

	}
	
	public void setPreViewVisibility(int visibility){
		preView.setVisibility(visibility);
	}
	
	public String getImgPath(){
		return imgPath;
	}
	
	/**
	 * Without a held bitmap, each call decodes imgPath afresh at 156 real pixels rather than
	 * caching the result.
	 */
	public Bitmap getBitmap(){
		return (bitmap==null?BitmapUtil.decodeBitmapInFileBySize(imgPath, Utils.getRealPixel(156)):bitmap);
	}
	
	/**
	 * Uploading state: spinning icon over the mask, failure icon hidden.
	 */
	public void setLoading(){
		setLoadingVisibility(View.VISIBLE);
		setWarmVisibility(View.GONE);
		setPreViewVisibility(View.VISIBLE);
	}
	
	/**
	 * Failed state: warning icon without the mask, spinner stopped and hidden.
	 */
	public void setFail(){
		setLoadingVisibility(View.GONE);
		setWarmVisibility(View.VISIBLE);
		setPreViewVisibility(View.GONE);
	}
	
	/**
	 * Hides the spinner, failure icon and mask but not the completion tick.
	 */
	public void setNormal(){
		setLoadingVisibility(View.GONE);
		setWarmVisibility(View.GONE);
		setPreViewVisibility(View.GONE);
	}

	/**
	 * Add-button state: selector drawable in the picture with the spinner, failure icon and mask
	 * hidden.
	 */
	public void setAdd() {
		roundImageView.setImageResource(R.drawable.mypage_edit_upload_image_selector);
		setLoadingVisibility(View.GONE);
		setWarmVisibility(View.GONE);
		setPreViewVisibility(View.GONE);
	}

	/**
	 * Message code 1 restores the add-button drawable; other codes are ignored.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				roundImageView.setImageResource(R.drawable.mypage_edit_upload_image_selector);
			}
		}
	};


	/**
	 * Runs on this view's handler; it hides the tick and removes any other pending post of this
	 * same instance.
	 */
	class HideComplete implements Runnable{
		@Override
		public void run() {
			completeView.setVisibility(View.GONE);
			handler.removeCallbacks(this);
		}
	}
}
