/*
 * Shows a rounded avatar image with a small badge pinned to the layout's bottom-right corner, and
 * the badge stays hidden until isMastar(true) is called. The avatar is created at the size
 * Utils.getRealPixel gives for 70, with that same value as its corner radius. setImageWidth later
 * resizes the avatar as a square.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

public class MasterImageView  extends RelativeLayout {

	private RoundedImageView mAvatarView;
	private ImageView mVView;
	
	public MasterImageView(Context context) {
		this(context, null);
	}

	public MasterImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MasterImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	

	private void init(Context context) {

		LayoutParams p = new LayoutParams(Utils.getRealPixel(70), Utils.getRealPixel(70));
		mAvatarView =new RoundedImageView(context);
		mAvatarView.setCornerRadius(Utils.getRealPixel(70));
		mAvatarView.setBackgroundResource(R.drawable.avatar_icon_default_bg);
		addView(mAvatarView, p);

		mVView = new ImageView(context);
		LayoutParams p1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		p1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mVView.setImageResource(R.drawable.master_round_icon);
		mVView.setVisibility(GONE);
		addView(mVView, p1);
	}

	/**
	 * Returns the inner avatar view's hash code, not this layout's.
	 */
	public int getHashCode(){
		return mAvatarView.hashCode();
	}
	
	public void setImageBitmap (Bitmap bmp){
		mAvatarView.setImageBitmap(bmp);
	}
	
	public ImageView getImageView (){
		return mAvatarView;
	}
	
	/**
	 * Uses GONE rather than INVISIBLE, so a hidden badge takes no space in the layout.
	 */
	public void isMastar (boolean b){
		if(b)
			mVView.setVisibility(VISIBLE);
		else
			mVView.setVisibility(GONE);
	}
	
	/**
	 * The avatar's params were set by addView in init, so they are not null here. Width and height
	 * both take the given value to keep the avatar square, and requestLayout makes the change take
	 * effect.
	 */
	public void setImageWidth(int width) {
        ViewGroup.LayoutParams layoutParams = mAvatarView.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = width;
		requestLayout();
	}
}
