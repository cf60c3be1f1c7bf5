/*
 * A RelativeLayout that shows the state of one upload: a progress bar, up to three thumbnails, a
 * content text, a state label, and retry and cancel buttons. initView inflates the layout once and
 * hides the bar until a caller shows it. Callers then switch the view between a sending look
 * (visibleProgress, checkOnProgressState, reRelease) and a failed look (releaseResult,
 * checkOnFailState); each swaps the progress drawable and shows or hides the retry button.
 * setProgressImage decodes thumbnails on a worker thread into shared bitmap fields and flags, then
 * posts through mHandler to apply them to the image views, while button taps go to the registered
 * UploadDataClickListenr.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.utils.MyBitmapFactoryV2;

import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.utils.ImageUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

public class CircleProgressBar extends RelativeLayout {
	private View progressview;
	private ProgressBar sendBar;
	private RelativeLayout progressLayout;
	private ImageView reRelease;
	private ImageView cancleRelease;
	private ImageView proImgView01;
	private ImageView proImgView02;
	private ImageView proImgView;
	private TextView proContent;
	private TextView state;
	/**
	 * Created when the view is constructed, so it is bound to the constructing thread's looper;
	 * decode results are posted through it so the image views are only touched on that thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * The other two constructors chain into this one, so initView runs exactly once whichever
	 * constructor is used.
	 */
	public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private UploadDataClickListenr mUploadDataClickListenr;

	public void setUploadDataClickListenr(UploadDataClickListenr listenr) {
		this.mUploadDataClickListenr = listenr;
	}

	public CircleProgressBar(Context context) {
		this(context, null);
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Callbacks for the retry and cancel buttons; with no listener set, taps on either button do
	 * nothing.
	 */
	public interface UploadDataClickListenr {
		void reRelease();
		void cancleRelease();
	}

	private void initView(Context context) {
		// Returning true consumes every touch on the bar, so touches do not reach the views
		// beneath it.
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// Inflated with a null parent, so the root's layout_ attributes are dropped and addView
		// gives it default layout params.
		progressview = LayoutInflater.from(context).inflate(R.layout.upload_progress_bar, null);
		addView(progressview);
		sendBar = (ProgressBar) progressview.findViewById(R.id.upload_progressbar);
		sendBar.setVisibility(View.GONE);
		// With a max of 100, progress values act as percentages: setProgress(45) fills 45% of the
		// bar.
		sendBar.setMax(100);
		progressLayout = (RelativeLayout) progressview.findViewById(R.id.progress_layout);
		progressLayout.setVisibility(View.GONE);
		proImgView = (ImageView) progressview.findViewById(R.id.progress_imageview);
		proImgView01 = (ImageView) progressview.findViewById(R.id.progress_imageview01);
		proImgView02 = (ImageView) progressview.findViewById(R.id.progress_imageview02);
		proContent = (TextView) progressview.findViewById(R.id.progress_content);
		reRelease = (ImageView) progressview.findViewById(R.id.progress_re_release);
		// Both buttons share one listener, which tells them apart by comparing the clicked view's
		// reference.
		reRelease.setOnClickListener(mOnclickListener);
		reRelease.setVisibility(View.GONE);
		cancleRelease = (ImageView) progressview.findViewById(R.id.progress_cancel);
		cancleRelease.setOnClickListener(mOnclickListener);
		state = (TextView) progressview.findViewById(R.id.progress_state);
	}

	/***
	 * 重新发送按钮和取消按钮的点击处理
	 */
	private OnClickListener mOnclickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == reRelease) {
				if (mUploadDataClickListenr != null) {
					mUploadDataClickListenr.reRelease();
				}
			} else if (v == cancleRelease) {
				if (mUploadDataClickListenr != null) {
					mUploadDataClickListenr.cancleRelease();
				}
			}
		}
	};
	/**
	 * Written by the decode thread in setProgressImage and read, then cleared, by the runnable it
	 * posts; each flag is false when the decode for its slot returned null.
	 */
	private Bitmap bitmap = null;
	private Bitmap bitmap02 = null;
	private Bitmap bitmap01 = null;
	private boolean hasBitmap02 = true;
	private boolean hasBitmap01 = true;
	private boolean hasBitmap = true;

	/**
	 * imgs[0] goes to proImgView, imgs[1] to proImgView02 and imgs[2] to proImgView01; entries
	 * past the third are ignored, and a null or empty array clears and hides all three views.
	 */
	public void setProgressImage(final String[] imgs) {
		if (imgs != null && imgs.length > 0) {
			// All three grey placeholders are shown first, then unused slots are hidden: a
			// one-path array hides 01 and 02, a two-path array hides 01 only.
			setImageVisi();
			if (imgs.length <= 2) {
				proImgView01.setVisibility(View.GONE);
			}
			if (imgs.length <= 1) {
				proImgView02.setVisibility(View.GONE);
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Reset on each call, so a slot filled by an earlier call with more paths is
					// not shown again.
					hasBitmap02 = true;
					hasBitmap01 = true;
					bitmap02 = null;
					bitmap01 = null;
					// Each path is decoded with a 200 by 200 bound, then passed to
					// ImageUtils.scale with Utils.getRealPixel2(45).
					Bitmap tempBitmap = MyBitmapFactoryV2.decodeLargeBitmap(getContext(), imgs[0], 200, 200);
					if (tempBitmap != null) {
						bitmap = ImageUtils.scale(tempBitmap, Utils.getRealPixel2(45));
						hasBitmap = true;
					} else {
						hasBitmap = false;
					}
					if (imgs.length > 1) {
						tempBitmap = MyBitmapFactoryV2.decodeLargeBitmap(
								getContext(), imgs[1], 200, 200);
						if (tempBitmap != null) {
							bitmap02 = ImageUtils.scale(tempBitmap, Utils.getRealPixel2(45));
							hasBitmap02 = true;
						} else {
							hasBitmap02 = false;
						}
					}
					if (imgs.length > 2) {
						tempBitmap = MyBitmapFactoryV2.decodeLargeBitmap(getContext(), imgs[2], 200, 200);
						if (tempBitmap != null) {
							bitmap01 = ImageUtils.scale(tempBitmap, Utils.getRealPixel2(45));
							hasBitmap01 = true;
						} else {
							hasBitmap01 = false;
						}
					}
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// A null decode for any requested path shows a short toast and hides
							// all three views. Slots that were not requested keep their flag true
							// and their bitmap null, so they end up GONE.
							if (hasBitmap && hasBitmap01 && hasBitmap02) {
								if (bitmap != null) {
									proImgView.setVisibility(View.VISIBLE);
									proImgView.setImageBitmap(bitmap);
									// Cleared once handed to the view, so the field no longer
									// references it.
									bitmap = null;
								} else {
									proImgView.setVisibility(View.GONE);
								}
								if (bitmap02 != null) {
									proImgView02.setVisibility(View.VISIBLE);
									proImgView02.setImageBitmap(bitmap02);
									bitmap02 = null;
								} else {
									proImgView02.setVisibility(View.GONE);
								}
								if (bitmap01 != null) {
									proImgView01.setVisibility(View.VISIBLE);
									proImgView01.setImageBitmap(bitmap01);
									bitmap01 = null;
								} else {
									proImgView01.setVisibility(View.GONE);
								}
							} else {
								DialogUtils.showShortToast(getContext(), "上传的图片已被删除", 0, 0);
								setImageDefault();
							}
						}
					});
				}
			}).start();
		} else {
			proImgView.setImageBitmap(null);
			proImgView01.setImageBitmap(null);
			proImgView02.setImageBitmap(null);
			proImgView.setVisibility(View.GONE);
			proImgView01.setVisibility(View.GONE);
			proImgView02.setVisibility(View.GONE);
		}
	}
	/**
	 * Clears the images and sets the same grey background as setImageVisi, but hides all three
	 * views instead of showing them.
	 */
	public void setImageDefault() {
		proImgView.setImageBitmap(null);
		proImgView01.setImageBitmap(null);
		proImgView02.setImageBitmap(null);
		proImgView.setBackgroundColor(0xffededed);
		proImgView02.setBackgroundColor(0xffededed);
		proImgView01.setBackgroundColor(0xffededed);
		proImgView.setVisibility(View.GONE);
		proImgView01.setVisibility(View.GONE);
		proImgView02.setVisibility(View.GONE);
	}
	public void setImageVisi() {
		proImgView.setImageBitmap(null);
		proImgView01.setImageBitmap(null);
		proImgView02.setImageBitmap(null);
		proImgView.setBackgroundColor(0xffededed);
		proImgView02.setBackgroundColor(0xffededed);
		proImgView01.setBackgroundColor(0xffededed);
		proImgView.setVisibility(View.VISIBLE);
		proImgView01.setVisibility(View.VISIBLE);
		proImgView02.setVisibility(View.VISIBLE);
	}
	/**
	 * Enters the sending look: the bar and layout become visible, uploadSize is applied on the 0
	 * to 100 scale, the label turns black with the sending text, and retry is hidden.
	 */
	public void visibleProgress(int uploadSize, String content) {
		sendBar.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.VISIBLE);
		sendBar.setProgressDrawable(getResources().getDrawable(R.drawable.circle_progress_bg));
		sendBar.setProgress(uploadSize);
		proContent.setText(content);
		state.setText("正在发送");
		state.setTextColor(Color.BLACK);
		reRelease.setVisibility(View.GONE);
	}
	/**
	 * Strings longer than 24 characters become their first 24 plus "...", so a 30-character string
	 * shows as 27 characters; null or empty text is passed through unchanged.
	 */
	private void setContentStr(String contentStr) {
		String newStr;
		if (!TextUtils.isEmpty(contentStr) && contentStr.length() > 24) {
			newStr = contentStr.substring(0, 24) + "...";
		} else {
			newStr = contentStr;
		}
		proContent.setText(newStr);
	}

	public void setGoneLayout() {
		sendBar.setVisibility(View.GONE);
		progressLayout.setVisibility(View.GONE);
	}

	/**
	 * Switches to the failed look (red text, fail drawable, retry shown) but leaves visibility and
	 * the current progress value as they are.
	 */
	public void releaseResult(String result) {
		sendBar.setProgressDrawable(getResources().getDrawable(R.drawable.circle_fail_progress_bg));
		reRelease.setVisibility(View.VISIBLE);
		state.setText(result);
		state.setTextColor(0xffff6666);
	}

	/**
	 * Undoes what releaseResult changed, restoring the sending look without changing the progress
	 * value.
	 */
	public void reRelease() {
		state.setText("正在发送");
		state.setTextColor(Color.BLACK);
		reRelease.setVisibility(View.GONE);
		sendBar.setProgressDrawable(getResources().getDrawable(R.drawable.circle_progress_bg));
	}

	/**
	 * Sets the whole failed state in one call, including making the bar visible and setting its
	 * progress.
	 */
	public void checkOnFailState(int progress, String reRelease_text, String progressState) {
		sendBar.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.VISIBLE);
		sendBar.setProgressDrawable(getResources().getDrawable(R.drawable.circle_fail_progress_bg));
		sendBar.setProgress(progress);
		proContent.setText(reRelease_text);
		reRelease.setVisibility(View.VISIBLE);
		state.setText(progressState);
		state.setTextColor(0xffff6666);
	}

	/**
	 * Unlike visibleProgress, this leaves the state label's text and color and the retry button as
	 * they were.
	 */
	public void checkOnProgressState(final int progress, String reRelease_text, String progressState) {
		sendBar.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.VISIBLE);
		sendBar.setProgressDrawable(getResources().getDrawable(R.drawable.circle_progress_bg));
		sendBar.setProgress(progress);
		proContent.setText(reRelease_text);
	}

	/**
	 * Drops the field references to decoded bitmaps that have not yet been applied; the image
	 * views keep whatever they already show.
	 */
	public void closeView() {
		if (bitmap != null) {
			bitmap = null;
		}
		if (bitmap01 != null) {
			bitmap01 = null;
		}
		if (bitmap02 != null) {
			bitmap02 = null;
		}
	}
}
