/*
 * Grid cell for one interest tag, with a circular background image of 180 scaled pixels, a mask
 * over it, a centred 98-pixel icon, a select badge at the top right, and the tag name below.
 * setData resets the cell, then asks the shared ListViewImgLoader for the background and icon
 * images and shows each one when it arrives. Selection state and top margin change through
 * messages to the cell's handler. Those setters only queue the change, and the views update when
 * the message is handled.
 */
package com.gardenix.common.friendpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.R;
import com.gardenix.common.serverapi.PageDataInfo.InterestTagInfo;
import com.gardenix.ctrls.RoundedImageView;
import com.gardenix.utils.ListViewImgLoader;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;

public class OpusTagGridViewItemView extends RelativeLayout{
	
	private RoundedImageView ivMask;
	private int MP = LayoutParams.MATCH_PARENT;
	private int WC = LayoutParams.WRAP_CONTENT;
	private TextView tvTagName;
	private ImageView ivBgImage;
	private ImageView ivPreIcon;
	private RelativeLayout rlayout;
	public ImageView ivSelectIcon;
	public LinearLayout llayout;
	
	/**
	 * Message 1 shows the selected look: badge visible, red mask, and the background image hidden
	 * while still taking its space. Message 2 restores the unselected look. Messages 3 and 4 set
	 * llayout's top margin to 72 scaled pixels or 0 on its existing layout params.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				ivSelectIcon.setVisibility(View.VISIBLE);
				ivMask.setBackgroundResource(R.drawable.select_tag_red_bg);
				ivBgImage.setVisibility(View.INVISIBLE);
			}
			if(msg.what == 2){
				ivSelectIcon.setVisibility(View.GONE);
				ivMask.setBackgroundResource(R.drawable.select_tag_mask_bg);
				ivBgImage.setVisibility(View.VISIBLE);
			}
			if(msg.what == 3){
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)llayout.getLayoutParams();
				layoutParams.topMargin = Utils.getRealPixel(72);
			}
			if(msg.what == 4){
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)llayout.getLayoutParams();
				layoutParams.topMargin = 0;
			}
		}
	};

	public OpusTagGridViewItemView(Context context) {
		super(context);
		initialize(context);
	}

	public OpusTagGridViewItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public OpusTagGridViewItemView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialize(context);
	}
	
	private void initialize(Context context){
		this.setBackgroundColor(0xfff0f0f0);
		
		initView(context);
	}
	
	private void initView(Context context){
		llayout = new LinearLayout(context);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(Utils.getRealPixel(180),WC);
		llayout.setOrientation(LinearLayout.VERTICAL);
		llayout.setLayoutParams(p);
		rlayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(WC,WC);
		rlayout.setLayoutParams(p1);
		
		ivBgImage = new ImageView(context);
		ivBgImage.setId(1025);
		RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(Utils.getRealPixel(180),Utils.getRealPixel(180));
		ivBgImage.setImageResource(R.drawable.avatar_icon_default_bg);
		rlayout.addView(ivBgImage, p2);
		
		ivMask = new RoundedImageView(context);
		RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(Utils.getRealPixel(180),Utils.getRealPixel(180));
		ivMask.setCornerRadius(90);
		// The mask starts hidden and is shown only after a background bitmap has loaded.
		ivMask.setVisibility(View.GONE);
		ivMask.setBackgroundResource(R.drawable.select_tag_mask_bg);
		rlayout.addView(ivMask, p3);
		
		ivPreIcon = new ImageView(context);
		RelativeLayout.LayoutParams p4 = new RelativeLayout.LayoutParams(Utils.getRealPixel(98),Utils.getRealPixel(98));
		ivPreIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// 0xffffff has zero alpha, which leaves the icon's background transparent.
		ivPreIcon.setBackgroundColor(0xffffff);
		p4.addRule(RelativeLayout.CENTER_IN_PARENT);
		rlayout.addView(ivPreIcon, p4);
		
		ivSelectIcon = new ImageView(context);
		RelativeLayout.LayoutParams p5 = new RelativeLayout.LayoutParams(WC,WC);
		p5.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		p5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ivSelectIcon.setVisibility(View.GONE);
		ivSelectIcon.setImageResource(R.drawable.opus_post_tag_select);
		rlayout.addView(ivSelectIcon, p5);
		
		llayout.addView(rlayout);
		
		tvTagName = new TextView(context);
		LinearLayout.LayoutParams p11 = new LinearLayout.LayoutParams(WC,WC);
		p11.gravity = Gravity.CENTER;
		tvTagName.setTextColor(0xff666666);
		tvTagName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		// Placeholder text, replaced when setData runs.
		tvTagName.setText("标签");
		p11.topMargin = Utils.getRealPixel(11);
		llayout.addView(tvTagName, p11);
		
		addView(llayout);
	}
	
	public void setData(InterestTagInfo info, ListViewImgLoader loader)
	{
		// A null info returns at once, leaving whatever the cell showed before.
		if(info==null)
		{
			return;
		}
		
		tvTagName.setText(info.tagName);				
		// Image, mask and icon are reset first, so a recycled cell does not show the previous
		// tag's pictures while the new ones load.
		ivBgImage.setImageResource(R.drawable.avatar_icon_default_bg);
		ivMask.setVisibility(View.GONE);
		ivPreIcon.setImageDrawable(null);
		// Each request is keyed by the ImageView's hashCode, giving each view its own slot in the
		// loader. The background is requested at 180 scaled pixels and the icon at 64.
		loader.loadImage(ivBgImage.hashCode(), info.bgIcon, Utils.getRealPixel(180), new DnImg.OnDnImgListener() {
			
			@Override
			public void onProgress(String url, int totalSize, int downloadedSize) {
			}
			
			@Override
			public void onFinish(String url, String cacheFileName, Bitmap bmp) {
				// A null bitmap keeps the default background and leaves the mask hidden. A loaded
				// bitmap is made round by BitmapUtil.toRoundBitmap before it is shown, and then
				// the mask appears.
				if(bmp != null){
					Bitmap roundBitmap = BitmapUtil.toRoundBitmap(bmp);
					ivBgImage.setImageBitmap(roundBitmap);
					ivMask.setVisibility(View.VISIBLE);
				}
			}
		});
		loader.loadImage(ivPreIcon.hashCode(), info.preIcon, Utils.getRealPixel(64), new DnImg.OnDnImgListener() {
			
			@Override
			public void onProgress(String url, int totalSize, int downloadedSize) {
			}
			
			@Override
			public void onFinish(String url, String cacheFileName, Bitmap bmp) {
				if(bmp != null){
					ivPreIcon.setImageBitmap(bmp);
				}
			}
		});
	}
	/**
	 * Passing true queues a top margin of 72 scaled pixels, and false queues 0.
	 */
	public void setMergin(boolean b){
		if(b){
			handler.sendEmptyMessage(3);
		}else{
			handler.sendEmptyMessage(4);
		}
	}
	/**
	 * Passing true queues the selected look and false the unselected one; handler applies it.
	 */
	public void setSelectIconShow(boolean b){
		if(b){
			handler.sendEmptyMessage(1);
		}else{
			handler.sendEmptyMessage(2);
		}
	}
}
