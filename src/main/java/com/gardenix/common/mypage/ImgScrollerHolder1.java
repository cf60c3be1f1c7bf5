/*
 * Image carousel: an ImgScroller fills the frame, a rounded cover image lies over it, and a row of
 * page dots sits at the bottom centre. Each switch the scroller reports redraws the dots and
 * passes the index to the optional ImageSwitchListener. Clicks on the scroller are passed on with
 * this holder as the clicked view. Playback, stop, close, scrolling and touch interception calls
 * go straight to the scroller.
 */
package com.gardenix.common.mypage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garnefen.circle.R;
import com.gardenix.ctrls.ImgScroller;
import com.gardenix.ctrls.RoundedImageView;
import com.gardenix.utils.Utils;

import java.util.ArrayList;

public class ImgScrollerHolder1 extends FrameLayout {
	public ImgScroller mImgScroller;
	private RoundedImageView mCover;
	private LinearLayout mDotsHolder;
	private ImageSwitchListener mImageSwitchListener;
	private OnClickListener mOnClickListener;
	ArrayList<String> mImgUrls = new ArrayList<String>();
	
	public ImgScrollerHolder1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}
	
	public ImgScrollerHolder1(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public ImgScrollerHolder1(Context context) {
		super(context);
		initialize(context);
	}

	private void initialize(Context context) {
		this.setBackgroundColor(0xfff0f0f0);
		
		LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mImgScroller = new ImgScroller(context);
		mImgScroller.setScaleType(ImageView.ScaleType.CENTER_CROP);
		this.addView(mImgScroller, p);
		
		p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Added after the scroller, so it draws on top of the images. It stays visible until
		// setRoundCover(false) hides it.
		mCover = new RoundedImageView(context);
		mCover.setCornerRadius(10.0f);
		mCover.setBackgroundResource(R.drawable.framework_cancel2_btn_over);
		this.addView(mCover, p);
		
		p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
		p.bottomMargin = Utils.getRealPixel(20);
		mDotsHolder = new LinearLayout(context);
		mDotsHolder.setOrientation(LinearLayout.HORIZONTAL);
		this.addView(mDotsHolder, p);
		
		mImgScroller.setOnImageSwitchListener(new ImgScroller.OnImageSwitchListener() {
			
			@Override
			public void onSwitch(int count, int index) {
				updateDots(count, index);
				
				if(mImageSwitchListener != null){
					mImageSwitchListener.onImageSwitch(index);
				}
			}
		});
	}
	
	public void setIsScoll(boolean b){
		mImgScroller.setIsScoll(b);
	}
	
	public void digestInterceptTouchEvent(boolean disallow){
		mImgScroller.disallowInterceptTouchEvent(disallow);
	}
	
	public void setImageSwitchListener(ImageSwitchListener l){
		mImageSwitchListener = l;
	}
	
	@Override
	public void setOnClickListener(OnClickListener l){
		mOnClickListener = l;
		
		mImgScroller.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mOnClickListener != null){
					mOnClickListener.onClick(ImgScrollerHolder1.this);
				}
			}
		});
	}
	
	public void setRoundCover(boolean enable){
		if(enable){
			mCover.setVisibility(VISIBLE);
		}else{
			mCover.setVisibility(GONE);
		}
	}
	
	public void addImgUrl(String url) {
		mImgUrls.add(url);
	}
	
	public void setImages(String[] imgs){
		// A null array is ignored; otherwise the dots are rebuilt with the first image marked.
		if(imgs != null){
			mImgScroller.setImages(imgs);
			
			updateDots(imgs.length, 0);
		}
	}
	
	public void play(){
		mImgScroller.play();
	}
	
	public void stop(){
		mImgScroller.stop();
	}
	
	public void close(){
		mImgScroller.close();
	}
	
	private void updateDots(int count, int current){
		// The dots are rebuilt from scratch on each call, and one image or none leaves the row
		// empty. An index past the end is pulled back to the last dot: count 3 with current 5
		// marks dot 2. Each dot after the first gets a left margin.
		mDotsHolder.removeAllViews();
		
		if(count > 1){
			if(current >= count){
				current = count - 1;
			}
			
	        for (int i = 0 ; i < count ; i++) {    	        	
	       		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        
	        	if (i > 0)
		            p.leftMargin = Utils.getRealPixel2(10);
		        ImageView img = new ImageView(this.getContext());
		        img.setScaleType(ImageView.ScaleType.CENTER);
		        if(i != current){
		        	img.setImageResource(R.drawable.pagecode_uncheck);
		        }else{
		        	img.setImageResource(R.drawable.pagecode_check);
		        }
		        
		        mDotsHolder.addView(img, p);
	        }
		}
	}
	
	public interface ImageSwitchListener{
		public void onImageSwitch(int index);
	}
}
