/*
 * Hosts an ImgScroller slideshow under an optional cover image, an optional bottom shadow strip
 * and a row of page-indicator dots, and forwards most calls straight to the scroller. The scroller
 * reports each switch as (total, index); the holder redraws the dots from that and then passes the
 * index to its own ImageSwitchListener. setImages also redraws the dots, starting at index 0.
 * Children are added in a fixed order (scroller, cover, shadow, dots), so each later one is drawn
 * over the earlier ones.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

import java.util.ArrayList;

public class ImgScrollerHolder extends FrameLayout {

	public interface ImageSwitchListener {

		void onImageSwitch(int index);

	}

	private ImgScroller mImgScroller;
	private View mShadowArea;
	private ImageView mCover;
	private LinearLayout mDotsHolder;
	private ImageSwitchListener mImageSwitchListener;
	private OnClickListener mOnClickListener;
	/**
	 * Only filled by addImgUrl; nothing in this class reads it back.
	 */
	private ArrayList<String> mImgUrls = new ArrayList<String>();

	/**
	 * Resource ids for the inactive and active dots; they can be replaced through
	 * setSwitchDotImage.
	 */
	private int mSwitchDotGray = R.drawable.framework_dot_gray2;
	private int mSwitchDotLight = R.drawable.framework_dot_light2;
	
	public ImgScrollerHolder(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.initialize(context);
	}

	public ImgScrollerHolder(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.initialize(context);
	}

	public ImgScrollerHolder(Context context) {
		super(context);

		this.initialize(context);
	}

	private void initialize(Context context)
	{
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mImgScroller = new ImgScroller(context);
		mImgScroller.setScaleType(ImageView.ScaleType.CENTER_CROP);
		this.addView(mImgScroller, params);

		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mCover = new ImageView(context);
		// The cover fills the whole holder and is visible until setRoundCover(false) hides it.
		mCover.setBackgroundResource(R.drawable.framework_cancel2_btn_over);
		this.addView(mCover, params);

		// The shadow view has no background until setBottomShadow gives it one, so it draws
		// nothing by default.
		params = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100));
		params.gravity = Gravity.BOTTOM;
		mShadowArea = new View(context);
		this.addView(mShadowArea, params);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		params.bottomMargin = Utils.getRealPixel(125);
		mDotsHolder = new LinearLayout(context);
		mDotsHolder.setOrientation(LinearLayout.HORIZONTAL);
		this.addView(mDotsHolder, params);

		mImgScroller.setOnImageSwitchListener(new ImgScroller.OnImageSwitchListener() {

			@Override
			public void onSwitch(int total, int index) {
				// Dots are redrawn before the outside listener runs, so the listener sees the
				// indicator already in step with the new index.
				updateDots(total, index);

				if (mImageSwitchListener != null) {
					mImageSwitchListener.onImageSwitch(index);
				}
			}

		});
	}
	
	public void setDotsBottomMargin(int bm){
		if(mDotsHolder != null){
			LayoutParams lp = (LayoutParams) mDotsHolder.getLayoutParams();
			// Only the existing params object is changed; setLayoutParams is not called here as it
			// is in setDotsLocation.
			lp.bottomMargin = Utils.getRealPixel(bm);
		}
	}
	
	public void setIsScoll(boolean isScoll){
		mImgScroller.setIsScoll(isScoll);
	}

	public void setBottomShadow() {
		mShadowArea.setBackgroundResource(R.drawable.shadow);
	}

	public void digestInterceptTouchEvent(boolean b)
	{
		mImgScroller.disallowInterceptTouchEvent(b);
	}

	public void setInterval(int interval)
	{
		mImgScroller.setInterval(interval);
	}

	public void setAniDuration(int time)
	{
		mImgScroller.setAniDuration(time);
	}
	
	/**
	 * The first argument is the active dot and the second the inactive one. The new images appear
	 * only on the next dot redraw.
	 */
	public void setSwitchDotImage(int res1, int res2)
	{
		mSwitchDotLight = res1;
		mSwitchDotGray = res2;
	}
	
	public void setDotsLocation(int margin)
	{
		LayoutParams lp = (LayoutParams) mDotsHolder.getLayoutParams();
		lp.bottomMargin = Utils.getRealPixel(margin);
		mDotsHolder.setLayoutParams(lp);
	}

	public void setImageSwitchListener(ImageSwitchListener listener)
	{
		mImageSwitchListener = listener;
	}

	@Override
	public void setOnClickListener(OnClickListener l)
	{
		mOnClickListener = l;

		// The outer listener is kept in a field, and the scroller gets a wrapper that reports this
		// holder as the clicked view instead of the inner scroller. Passing null still installs
		// the wrapper, which then does nothing.
		mImgScroller.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnClickListener != null) {
					mOnClickListener.onClick(ImgScrollerHolder.this);
				}
			}

		});
	}

	public void setRoundCover(boolean b)
	{
		if (b) {
			mCover.setVisibility(View.VISIBLE);
		}else {
			mCover.setVisibility(View.GONE);
		}
	}

	public void addImgUrl(String url)
	{
		mImgUrls.add(url);
	}

	public void setImages(String[] imgUrls)
	{
		// A null array leaves both the scroller and the dots as they were.
		if (imgUrls != null)
		{
			mImgScroller.setImages(imgUrls);
			updateDots(imgUrls.length, 0);
		}
	}

	public void setProcessBar(boolean b) {
		mImgScroller.setProcessBar(b);
	}

	public void play()
	{
		mImgScroller.play();
	}

	public void stop()
	{
		mImgScroller.stop();
	}

	public void close()
	{
		mImgScroller.close();
	}

	/**
	 * Rebuilds every dot from scratch on each call. With zero or one image no dots are shown at
	 * all.
	 */
	private void updateDots(int total, int cur)
	{
		mDotsHolder.removeAllViews();

		if (total > 1)
		{
			// An index past the end is clamped to the last dot; for example total 3 and cur 5
			// light dot 2. A negative cur lights no dot.
			if (cur >= total) {
				cur = total - 1;
			}

			for (int i=0; i<total; i++)
			{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// Only the gaps between dots get a margin, so the row stays centred without extra
				// space on its left edge.
				if (i > 0) params.leftMargin = Utils.getRealPixel2(10);
				ImageView img = new ImageView(this.getContext());
				img.setScaleType(ImageView.ScaleType.CENTER);

				if (i != cur) img.setImageResource(mSwitchDotGray);
				else img.setImageResource(mSwitchDotLight);
				
				mDotsHolder.addView(img, params);
			}
		}
	}
}
