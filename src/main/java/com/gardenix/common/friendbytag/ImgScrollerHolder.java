/*
 * Shows a row of images with page dots by stacking three children in a FrameLayout: an ImgScroller
 * that fills the view, a RoundedImageView cover above it, and a horizontal dot row near the bottom
 * edge. When the scroller reports a switch, the dots are rebuilt and the new index is passed on to
 * the optional ImageSwitchListener. setImages gives the URL array to the scroller and draws the
 * dots with the first one selected. play, stop, close and doinit pass straight through to the
 * scroller.
 */
package com.gardenix.common.friendbytag;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garnefen.circle.R;
import com.gardenix.ctrls.RoundedImageView;
import com.gardenix.utils.Utils;

import java.util.ArrayList;

public class ImgScrollerHolder extends FrameLayout {
	/**
	 * Public, so callers can reach the scroller directly as well as through the methods here.
	 */
	public ImgScroller mImgScroller;
	ArrayList<String> mImgUrls = new ArrayList<String>();
	private ImageSwitchListener mImageSwitchListener;
	private LinearLayout mDotsHolder;
	private OnClickListener mOnClickListener;
	private RoundedImageView mCover;
	
	public static interface ImageSwitchListener {
		public void onImageSwitch(int no);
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

	private void initialize(Context context) {
		setBackgroundColor(0xfff0f0f0);
		
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mImgScroller = new ImgScroller(context);
		mImgScroller.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(mImgScroller, lp);
		
		// The order of addView calls sets the drawing order: the scroller is at the bottom, the
		// cover sits over it, and the dots are drawn on top of both.
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mCover = new RoundedImageView(context);
		mCover.setCornerRadius(10);
		mCover.setBackgroundResource(R.drawable.framework_cancel2_btn_over);
		addView(mCover, lp);

		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		// Lifts the dots off the bottom edge by a distance that Utils.getRealPixel scales.
		lp.bottomMargin = Utils.getRealPixel(125);
		mDotsHolder = new LinearLayout(context);
		mDotsHolder.setOrientation(LinearLayout.HORIZONTAL);
		addView(mDotsHolder, lp);
		
		// count is the number of images and no is the index now shown; both drive updateDots
		// before the external listener hears of the switch.
		mImgScroller.setOnImageSwitchListener(new ImgScroller.OnImageSwitchListener() {
			@Override
			public void onSwitch(int count, int no) {
				updateDots(count, no);
				if (mImageSwitchListener != null) {
					mImageSwitchListener.onImageSwitch(no);
				}
			}
		});
	}
	
	public void digestInterceptTouchEvent(boolean v) {
		mImgScroller.disallowInterceptTouchEvent(v);
		return;
	}
	
	public void setImageSwitchListener(ImageSwitchListener l) {
		mImageSwitchListener = l;
	}
	
	/**
	 * Overrides View.setOnClickListener: the listener goes on the scroller, and each click is
	 * reported with this holder as the source view. Each call installs a new wrapper, and a null
	 * listener turns clicks into no-ops.
	 */
	public void setOnClickListener(OnClickListener l) {
		mOnClickListener = l;
		mImgScroller.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (mOnClickListener != null) {
					mOnClickListener.onClick(ImgScrollerHolder.this);
				}
			}
		});
	}
	
	/**
	 * true only makes the cover visible; it does not restore a corner radius that an earlier false
	 * call set to 0.
	 */
	public void setRoundCover(boolean v) {
		if (v) {
			mCover.setVisibility(View.VISIBLE);
		} else {
			mImgScroller.setCornerRadius(0);
			mCover.setVisibility(View.GONE);
		}
	}
	
	public void addImgUrl(String elem) {
		mImgUrls.add(elem);
	}
	
	/**
	 * A null array is ignored, and the dots are left as they were.
	 */
	public void setImages(String[] urls) {
		if(urls == null) {
			return;
		}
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
		Log.i("lgh", "close");
		mImgScroller.close();
	}
	
	public void doinit() {
		mImgScroller.doinit();
	}
	
	
	/**
	 * Rebuilds every dot on each call. No dots are shown when total is 0 or 1. pos is clamped to
	 * the last dot, so total 3 and pos 5 checks the third dot. A negative pos leaves all dots
	 * unchecked.
	 */
	private void updateDots(int total, int pos) {
		mDotsHolder.removeAllViews();
		if (total <= 1) {
			return ;
		}
		
		if (pos >= total) {
			pos = total -1;
		}
		
		for (int i = 0; i < total; i++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			if (i > 0) {
				lp.leftMargin = Utils.getRealPixel2(10);
			}
			ImageView img = new ImageView(getContext());
			img.setScaleType(ImageView.ScaleType.CENTER);
			if (i != pos) {
				img.setImageResource(R.drawable.pagecode_uncheck);
			} else {
				img.setImageResource(R.drawable.pagecode_check);
			}
			mDotsHolder.addView(img, lp);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
}
