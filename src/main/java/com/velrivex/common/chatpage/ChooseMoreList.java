/*
 * Builds a white picker panel with one row of icon buttons and reports each tap as an int code
 * through OnItemChooseListener. Three IconButton instances sit in a single horizontal row inside a
 * vertical container. They share one click listener that maps the tapped view to CHOOSE_IMG,
 * CHOOSE_CAMERA or CHOOSE_TRUEWORDS. The mTrueWords button is created GONE, and nothing in this
 * class makes it visible.
 */
package com.velrivex.common.chatpage;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

public class ChooseMoreList extends RelativeLayout {
	private IconButton mImg;
	private IconButton mCamera;
	private LinearLayout mChooseList;
	private IconButton mTrueWords;

	/**
	 * One code per button, passed to onItemChoose.
	 */
	public final static int CHOOSE_IMG = 1;
	public final static int CHOOSE_CAMERA = 2;
	public final static int CHOOSE_TRUEWORDS = 4;

	public ChooseMoreList(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.setBackgroundColor(0xffffffff);
		
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mChooseList = new LinearLayout(context);
		mChooseList.setGravity(Gravity.CENTER_VERTICAL);
		mChooseList.setOrientation(LinearLayout.VERTICAL);
		addView(mChooseList, params);

		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The row is the container's only child; its weight and 54-unit top margin set its spacing
		// inside the panel.
		lparams.weight = 1.0f;
		lparams.topMargin = Utils.getRealPixel2(54);
		LinearLayout group1 = new LinearLayout(context);
		group1.setOrientation(LinearLayout.HORIZONTAL);
		mChooseList.addView(group1, lparams);

		//真心话
		LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lparams1.leftMargin = Utils.getRealPixel2(48);
		// All three buttons use weight 1 with WRAP_CONTENT width, so the visible ones share the
		// row's spare width equally. A GONE view takes no space, so while mTrueWords is hidden the
		// album and camera buttons split the row between them, and this left margin has no effect.
		lparams1.weight = 1.0f;
		lparams1.gravity = Gravity.CENTER;
		mTrueWords = new IconButton(context);
		mTrueWords.setVisibility(View.GONE);
		mTrueWords.setOrientation(LinearLayout.VERTICAL);
		mTrueWords.setText("真心话");
		mTrueWords.setTextColor(0xff999999);
		mTrueWords.setButtonImage(R.drawable.chatpage_more_truewords_normal, R.drawable.chatpage_more_truewords_hover);
		mTrueWords.setOnClickListener(mOnClickListener);
		group1.addView(mTrueWords, lparams1);
		
		//相册
		LinearLayout.LayoutParams lparams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lparams2.weight = 1.0f;
		lparams2.gravity = Gravity.CENTER;
		mImg = new IconButton(context);
		mImg.setOrientation(LinearLayout.VERTICAL);
		mImg.setText("相册");
		mImg.setTextColor(0xff999999);
		mImg.setButtonImage(R.drawable.chatpage_more_image_nromal, R.drawable.chatpage_more_image_hover);
		mImg.setOnClickListener(mOnClickListener);
		group1.addView(mImg, lparams2);

		//相机
		LinearLayout.LayoutParams lparams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lparams3.weight = 1.0f;
		lparams3.gravity = Gravity.CENTER;
		mCamera = new IconButton(context);
		mCamera.setOrientation(LinearLayout.VERTICAL);		
		mCamera.setText("相机");
		mCamera.setTextColor(0xff999999);
		mCamera.setButtonImage(R.drawable.chatpage_more_camera_normal, R.drawable.chatpage_more_camera_hover);
		mCamera.setOnClickListener(mOnClickListener);
		group1.addView(mCamera, lparams3);
	}

	/**
	 * Receives one of the CHOOSE_ codes when a button is clicked.
	 */
	public interface OnItemChooseListener {
		void onItemChoose(int which);
	}

	private OnItemChooseListener mOnItemChooseListener;

	public void setOnItemChooseListener(OnItemChooseListener l) {
		mOnItemChooseListener = l;
	}

	/**
	 * Matches the tapped view by identity; taps are silently dropped while no listener is
	 * registered.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v == mImg) {
				if (mOnItemChooseListener != null) {
					mOnItemChooseListener.onItemChoose(CHOOSE_IMG);
				}
			} else if (v == mCamera) {
				if (mOnItemChooseListener != null) {
					mOnItemChooseListener.onItemChoose(CHOOSE_CAMERA);
				}
			} else if (v == mTrueWords) {
				if (mOnItemChooseListener != null) {
					mOnItemChooseListener.onItemChoose(CHOOSE_TRUEWORDS);
				}
			}
		}
	};

}
