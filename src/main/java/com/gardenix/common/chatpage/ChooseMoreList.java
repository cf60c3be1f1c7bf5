/*
 * Builds a white panel with one horizontal row of IconButtons for true words, album and camera.
 * The true-words button starts GONE, so only album and camera show. A click maps the pressed
 * button to CHOOSE_IMG, CHOOSE_CAMERA or CHOOSE_TRUEWORDS and passes that value to the registered
 * OnItemChooseListener.
 */
package com.gardenix.common.chatpage;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garnefen.circle.R;
import com.gardenix.utils.Utils;

public class ChooseMoreList extends RelativeLayout {

	/**
	 * These values, 1, 2 and 4, reach onItemChoose unchanged, so receivers compare against these
	 * constants.
	 */
	public final static int CHOOSE_IMG = 1;
	public final static int CHOOSE_CAMERA = 2;
	public final static int CHOOSE_TRUEWORDS = 4;
	private OnItemChooseListener mOnItemChooseListener;

	private LinearLayout mChooseList;
	private IconButton mImg;
	private IconButton mTrueWords;
	private IconButton mCamera;

	public ChooseMoreList(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.setBackgroundColor(Color.WHITE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mChooseList = new LinearLayout(context);
		mChooseList.setGravity(Gravity.CENTER_VERTICAL);
		mChooseList.setOrientation(LinearLayout.VERTICAL);
		addView(mChooseList, params);
		
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lparams.weight = 1;
		// The 54 top margin sets the gap between the panel's top edge and the button row.
		lparams.topMargin = Utils.getRealPixel2(54);
		LinearLayout group1 = new LinearLayout(context);
		group1.setOrientation(LinearLayout.HORIZONTAL);
		mChooseList.addView(group1, lparams);

		LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The 48 left margin belongs only to mTrueWords; while that button is GONE it is left out
		// of layout and weight, so album and camera each get weight 1 and split the row's spare
		// width equally.
		lparams1.leftMargin = Utils.getRealPixel2(48);
		lparams1.weight = 1;
		lparams1.gravity = Gravity.CENTER;
		mTrueWords = new IconButton(context);
		// Nothing in this class makes the button visible again, so CHOOSE_TRUEWORDS is sent only
		// if some other code changes its visibility.
		mTrueWords.setVisibility(View.GONE);
		mTrueWords.setOrientation(LinearLayout.VERTICAL);
		mTrueWords.setText("真心话");
		mTrueWords.setTextColor(0xff999999);
		mTrueWords.setButtonImage(R.drawable.chatpage_more_truewords_normal,
				R.drawable.chatpage_more_truewords_hover);
		mTrueWords.setOnClickListener(mOnClickListener);
		group1.addView(mTrueWords, lparams1);

		LinearLayout.LayoutParams lparams2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lparams2.weight = 1;
		lparams2.gravity = Gravity.CENTER;
		mImg = new IconButton(context);
		mImg.setOrientation(LinearLayout.VERTICAL);
		mImg.setText("相册");
		mImg.setTextColor(0xff999999);
		mImg.setButtonImage(R.drawable.chatpage_more_image_nromal,
				R.drawable.chatpage_more_image_hover);
		mImg.setOnClickListener(mOnClickListener);
		group1.addView(mImg, lparams2);

		LinearLayout.LayoutParams lparams3 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lparams3.weight = 1;
		lparams3.gravity = Gravity.CENTER;
		mCamera = new IconButton(context);
		mCamera.setOrientation(LinearLayout.VERTICAL);
		mCamera.setText("相机");
		mCamera.setTextColor(0xff999999);
		mCamera.setButtonImage(R.drawable.chatpage_more_camera_normal,
				R.drawable.chatpage_more_camera_hover);
		mCamera.setOnClickListener(mOnClickListener);
		group1.addView(mCamera, lparams3);
	}

	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Buttons are matched by identity against the three fields; with no listener set,
			// every click is ignored.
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

	/**
	 * A new listener replaces the previous one, and passing null turns click reporting off.
	 */
	public void setOnItemChooseListener(OnItemChooseListener l) {
		this.mOnItemChooseListener = l;
	}

	public interface OnItemChooseListener {
		public void onItemChoose(int item);
	}
}
