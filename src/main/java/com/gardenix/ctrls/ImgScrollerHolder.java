/*
 * Wraps an ImgScroller with a full-size cover image above it and a row of page dots near the
 * bottom, forwarding playback, image list and touch settings to it. Each switch the scroller
 * reports redraws the dots and passes the new index to an optional ImageSwitchListener, while
 * setImages draws the dots with the first one selected. Clicks on the scroller are sent on with
 * this holder as the source view.
 */
package com.gardenix.ctrls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garnefen.circle.R;
import com.gardenix.utils.Utils;

import java.util.ArrayList;

public class ImgScrollerHolder extends FrameLayout {
	private ImgScroller mImgScroller;
	private ImageView mCover;
	private LinearLayout mDotsHolder;

	private ImageSwitchListener mImageSwitchListener;
	public void setIsScoll(boolean isScoll){
		mImgScroller.setIsScoll(isScoll);
	}
	/**
	 * Forwards to the scroller's disallowInterceptTouchEvent.
	 */
	public void digestInterceptTouchEvent(boolean b){
		mImgScroller.disallowInterceptTouchEvent(b);
	}
	public interface ImageSwitchListener {
		public abstract void onImageSwitch(int index);
	}
	
	public ImgScrollerHolder(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}
	
	public ImgScrollerHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}
	
	public ImgScrollerHolder(Context context) {
		super(context);
		initialize(context);
	}
	
	/**
	 * The addView order stacks the scroller at the bottom, the cover above it and the dots on top;
	 * the cover stays visible until setRoundCover(false).
	 */
	private void initialize(Context context) {
		FrameLayout.LayoutParams params = null;
		params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mImgScroller = new ImgScroller(context);
		mImgScroller.setScaleType(ImageView.ScaleType.CENTER_CROP);
		this.addView(mImgScroller, params);
		
		params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mCover = new ImageView(context);
        mCover.setBackgroundResource(R.drawable.framework_cancel2_btn_over);
		this.addView(mCover, params);
		
		params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		params.bottomMargin = Utils.getRealPixel(125);
		mDotsHolder = new LinearLayout(context);
		mDotsHolder.setOrientation(LinearLayout.HORIZONTAL);
		this.addView(mDotsHolder, params);
		
		mImgScroller.setOnImageSwitchListener(new ImgScroller.OnImageSwitchListener() {
			@Override
			public void onSwitch(int total, int current) {
				updateDots(total, current);
				if (mImageSwitchListener != null) {
					mImageSwitchListener.onImageSwitch(current);
				}
			}
		});
	}
	
	private ArrayList<String> mImgUrls = new ArrayList<String>();
	private OnClickListener mOnClickListener;
	public void setImageSwitchListener(ImageSwitchListener l) {
		mImageSwitchListener = l;
	}
	
	/**
	 * The wrapper reads the field each time it fires, so later calls only change which listener it
	 * forwards to.
	 */
	public void setOnClickListener(OnClickListener l) {
		mOnClickListener = l;
		
		mImgScroller.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnClickListener != null) {
					mOnClickListener.onClick(ImgScrollerHolder.this);
				}
			}
		});
	}
	
	public void setRoundCover(boolean b) {
		if (b) {
			mCover.setVisibility(View.VISIBLE);
		} else {
			mCover.setVisibility(View.GONE);
		}
	}
	
	public void addImgUrl(String url) {
		mImgUrls.add(url);
	}
	
	/**
	 * Dots are drawn for urls.length entries with position 0 selected.
	 */
	public void setImages(String[] urls) {
		if (urls == null)
			return;
		
		mImgScroller.setImages(urls);
		updateDots(urls.length, 0);
	}
	
	public void play() {
		mImgScroller.play();
	}
	
	public void stop() {
		mImgScroller.stop();
	}
	
	public void close() {
		mImgScroller.close();
	}
	
	/**
	 * Rebuilds the row on each call; 0 or 1 images show no dots. An out-of-range current is
	 * clamped, e.g. total 3 and current 5 selects dot 2; dots after the first get a 10
	 * scaled-pixel left gap.
	 */
	private void updateDots(int total, int current) {
		mDotsHolder.removeAllViews();
		
		if (total <= 1)
			return;
		
		if (current >= total)
			current = total - 1;
		
		for (int i = 0; i < total; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			if (i > 0) {
				params.leftMargin = Utils.getRealPixel2(10);
			}
			
			ImageView img = new ImageView(getContext());
			img.setScaleType(ImageView.ScaleType.CENTER);
			if (i != current) {
				img.setImageResource(R.drawable.framework_dot_gray2);
			} else {
				img.setImageResource(R.drawable.framework_dot_light2);
			}
			mDotsHolder.addView(img, params);
		}
	}
}
