/*
 * Builds an auto-scrolling image banner in one FrameLayout from three children: an ImgScroller
 * filling the frame, a rounded cover on top of it, and a row of page dots pinned to the bottom
 * centre. Most public methods pass settings straight through to the scroller. When the scroller
 * switches images, its callback first rebuilds the dots for the new position and then hands that
 * same index to any ImageSwitchListener. Clicks are taken from the scroller and reported again
 * with the holder as their source view.
 */
package com.velrivex.common.mypage;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velrivex.ctrls.ImgScroller;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

import java.util.ArrayList;

public class ImgScrollerHolder1 extends FrameLayout {
    private LinearLayout 		mDotsHolder;
    public ImgScroller 			mImgScroller;
    private OnClickListener		mOnClickListener;
    private RoundedImageView 	mCover;
    ArrayList<String>			mImgUrls = new ArrayList<String>();
    /**
     * These drawable ids are read only when updateDots rebuilds the row. A change made through
     * setCheckDot or setUnCheckDot therefore shows up at the next image switch or the next
     * setImages call.
     */
    private int 				mDotCheckIds = R.drawable.pagecode_check;
    private int 				mDotUnCheckIds = R.drawable.pagecode_uncheck;

    private ImageSwitchListener	mImageSwitchListener;
    public interface ImageSwitchListener {
    	public void onImageSwitch(int pos);
    }
    private int					mInterval = 4000;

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
    	setBackgroundColor(0xfff0f0f0);
    	
        LayoutParams imgLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mImgScroller = new ImgScroller(context);
        mImgScroller.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImgScroller, imgLayoutParams);

        imgLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mCover = new RoundedImageView(context);
        mCover.setCornerRadius(10);
        mCover.setBackgroundResource(R.drawable.framework_cancel2_btn_over);
        // The cover is added after the scroller, so FrameLayout draws it on top at the same full
        // size. setRoundCover hides it with GONE.
        addView(mCover, imgLayoutParams);
        
        LayoutParams dotLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dotLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // The dots sit 20 scaled units above the bottom edge. setDotBottomMargin later overwrites
        // this value in the same params object.
        dotLayoutParams.bottomMargin = Utils.getRealPixel(20);
        mDotsHolder = new LinearLayout(context);
        mDotsHolder.setOrientation(LinearLayout.HORIZONTAL);
        addView(mDotsHolder, dotLayoutParams);
        
        // This is registered only after mDotsHolder exists, because updateDots writes into that
        // row on every switch.
        mImgScroller.setOnImageSwitchListener(new ImgScroller.OnImageSwitchListener() {
			@Override
			public void onSwitch(int total, int current) {
				updateDots(total, current);
				if(null!=mImageSwitchListener){
					mImageSwitchListener.onImageSwitch(current);
				}
			}
		});
    }
    
    public void setDotBottomMargin(int pix) {
    	if( mDotsHolder!=null )
    	{
	        // This edits the params object already attached to the dot row instead of assigning a
	        // new one. pix is used as raw pixels, with no scaling through Utils.
	        LayoutParams layoutParams = (LayoutParams) mDotsHolder.getLayoutParams();
	        layoutParams.bottomMargin =  pix;
    	}
    }
    
    public void setInterval(int inter){
    	mImgScroller.setInterval(inter);
    }
    
    public void setAniDuration(int duration) {
    	mImgScroller.setAniDuration(duration);
    }
    
    public void setIsScoll(boolean isScoll) {
    	mImgScroller.setIsScoll(isScoll);
    }
    
    /**
     * 
     * @param scaleType
     * 			ImageView.ScaleType.CENTER_CROP
     * 			ImageView.ScaleType.FIT_CENTER
     * 			ImageView.ScaleType.FIT_START
     * 			ImageView.ScaleType.FIT_END
     * 			ImageView.ScaleType.CENTER
     */
    public void setImageScaleType(ImageView.ScaleType scaleType) {
    	mImgScroller.setScaleType(scaleType);
    }
    
    public void setImageBackgroundColor(int color) {
    	mImgScroller.setBackgroundColor(color);
    }
    
    public void digestInterceptTouchEvent(boolean b){
    	// Despite the name, the flag is passed unchanged to the scroller's
    	// disallowInterceptTouchEvent.
    	mImgScroller.disallowInterceptTouchEvent(b);
    }
    
    public void setImageSwitchListener(ImageSwitchListener l) {
    	mImageSwitchListener = l;
    }
    
    @Override
    public void setOnClickListener(OnClickListener l) {
    	// l is not registered on the holder itself. A new wrapper goes on the scroller, and it
    	// calls the stored listener with the holder as the view. Passing null leaves the wrapper
    	// in place but makes it do nothing.
    	mOnClickListener = l;
    	mImgScroller.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(null!=mOnClickListener) {
					mOnClickListener.onClick(ImgScrollerHolder1.this);
				}
			}
		});
    }
    
    public Rect getCurrentImageSize() {
    	return mImgScroller.getCurrentImageSize();
    }
    
    public void setCanClick(boolean clickable) {
    	mImgScroller.setmCanClick(clickable);
    }
    
    public void setDotsVisibility(int visibility) {
    	// The real visibility never changes. The dots fade with alpha animations that setFillAfter
    	// holds at their end value, so any value other than VISIBLE, GONE included, fades them out
    	// while they keep their space in the layout.
    	if (mDotsHolder != null) {
    		if (visibility == View.VISIBLE) {
    			doDotsShowAnim();
    		} else {
    			doDotsHideAnim();
    		}
    	}
    }
    
    private void doDotsShowAnim(){
		// This fades in over 500 ms, while the hide animation below takes 200 ms.
		AlphaAnimation animation = new AlphaAnimation(0, 1);  
        animation.setDuration(500);
        animation.setFillAfter(true);  
        mDotsHolder.startAnimation(animation);
    }
    
    private void doDotsHideAnim() {
    	AlphaAnimation animation = new AlphaAnimation(1, 0);  
        animation.setDuration(200);
        animation.setFillAfter(true);  
        mDotsHolder.startAnimation(animation);
	}
    
    public void setRoundCover(boolean is) {
    	if (is) {
    		mCover.setVisibility(View.VISIBLE);
    	} else {
    		mCover.setVisibility(View.GONE);
    	}
    }
    
    public void addImgUrl(String url) {
        mImgUrls.add(url);
    }
    
    public void setImages(String[] imgUrls) {
    	// A null array is ignored. Otherwise the dots restart at index 0, so three urls give three
    	// dots with the first one checked.
    	if(null!=imgUrls) {

            mImgScroller.setImages(imgUrls);
            updateDots(imgUrls.length, 0);
    	}
    }

    public void setCheckDot(int res) {
    	mDotCheckIds = res;
    }
    
    public void setUnCheckDot(int res) {
    	mDotUnCheckIds = res;
    }

    public void play(){
        mImgScroller.play();
    }

    public void stop(){
        mImgScroller.stop();
    }
    
    public void close() {
    	mImgScroller.close();
    }
    
    /**
     * This rebuilds the dot row from scratch on every call, and with zero or one image the row
     * stays empty. A current past the end is clamped to the last dot, so total 3 and current 5
     * checks the third dot. A negative current matches no index and leaves every dot unchecked.
     */
    private void updateDots(int total, int current){
        mDotsHolder.removeAllViews();
        if (total>1) {
        	if(current>=total) {
        		current = total - 1;
        	}
        	
        	LinearLayout.LayoutParams lp = null;
	        for(int i  = 0; i < total; i++){
	        	lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		        // Only dots after the first get a left gap, so spacing falls between dots and not
		        // before the row.
		        if(i>0) {
		        	lp.leftMargin = Utils.getRealPixel2(10);
		        }

		        ImageView img = new ImageView(getContext());
		        img.setScaleType(ImageView.ScaleType.CENTER);
		        if(i!=current) {
		        	img.setImageResource(mDotUnCheckIds);
		        } else {
		        	img.setImageResource(mDotCheckIds);
		        }
		        mDotsHolder.addView(img, lp);
	        }
        }
    }
}
