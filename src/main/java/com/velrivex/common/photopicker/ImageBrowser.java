/*
 * A full-screen image preview page on a black background. An ImageViewer fills the page, with a
 * top bar (back button, selection toggle, "n/total" title), a bottom bar holding a send button,
 * and a centred progress panel. setImages loads the list and takes the first entry as the current
 * item; the viewer's switch callback then updates currentInfo, the title and the toggle icon, and
 * its load callbacks drive the progress panel. Tapping the toggle flips the current image's
 * selected flag, notifies the choose-change listener and recomputes the send button's label from
 * ImageStore's static selection count. When that count is zero, the label counts the selected
 * flags in the viewer's list instead.
 */
package com.velrivex.common.photopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.photopicker.ImageStore.ImageInfo;
import com.velrivex.common.photopicker.ImageViewer.OnLoadListener;
import com.velrivex.ctrls.ImageButton;
import com.velrivex.ctrls.LineEdgingButton;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

import java.io.File;
import java.util.ArrayList;

public class ImageBrowser extends BasePage {
	private RelativeLayout mTopBar;
	private ImageButton mBackBtn;
	private ImageView mSelBtn;
	private TextView mTitle;
	private RelativeLayout mBtnBar;
	private LineEdgingButton mSendBtn;
	private Button mCameraSendBtn;
	private ImageViewer mImageViewer;
	private ProgressBar mProgressBar;
	private TextView mProgressTitle;
	private LinearLayout mProgressBarContainer;
	/**
	 * Length of the array last passed to setImages; onSwitch uses it as the title's total and
	 * ignores switches when it is 1 or less.
	 */
	private int mImageCount = 0;
	private OnSendClickListener mOnSendClickListener;
	private OnChooseChangeListener mOnChooseChangeListener;
	/**
	 * Image whose selection the top-right toggle flips; while it is null a toggle tap returns at
	 * once without changing anything.
	 */
	private ImageStore.ImageInfo currentInfo;

	public interface OnSendClickListener {
		public void OnSendClick();
	}

	public interface OnChooseChangeListener {
		/**
		 * Receives a one-element array holding the image whose selected flag was just toggled.
		 */
		public void OnOnChooseChange(ImageInfo[] changedImgs);
	}

	public interface BtnEventListener {
		public void onBeautify(String file);

		public void onShare(String file);
	}

	/**
	 * One handler serves the back button, the selection toggle and both send buttons, telling them
	 * apart by comparing the clicked view's identity.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The cast requires the page's context to be an Activity, otherwise a
			// ClassCastException is thrown.
			if (v == mBackBtn)
				((Activity) getContext()).onBackPressed();
			else if (v == mSendBtn || v == mCameraSendBtn) {
				if (mOnSendClickListener != null) {
					mOnSendClickListener.OnSendClick();
				}
			} else if (v == mSelBtn) {
				if (currentInfo == null) {
					return;
				}
				// The flag is changed in place on the ImageInfo object, so every holder of that
				// same object sees the new state.
				currentInfo.selected = !currentInfo.selected;
				mSelBtn.setBackgroundResource(currentInfo.selected ? R.drawable.main_preview_selected_icon
						: R.drawable.main_preview_unselected_icon);
				if (mOnChooseChangeListener != null)
					mOnChooseChangeListener
							.OnOnChooseChange(new ImageInfo[] { currentInfo });
				// The button is greyed and disabled only when ImageStore reports no selections and
				// the current image was just deselected; selecting an image always re-enables it.
				if (ImageStore.getSelCount() < 1 && !currentInfo.selected) {
					mSendBtn.setEnabled(false);
					mSendBtn.setInsideColor(0xffaaaaaa, 0xffaaaaaa);
				} else {
					mSendBtn.setEnabled(true);
					mSendBtn.setInsideColor(0xff555555, 0xffaaaaaa);
				}
				// With ImageStore reporting zero selections, the label instead counts selected
				// flags in the viewer's own list, e.g. two flagged images give "发送(2)".
				if (ImageStore.getSelCount() > 0)
					mSendBtn.setText("发送(" + ImageStore.getSelCount() + ")");
				else {
					int integer = 0;
					ArrayList<ImageStore.ImageInfo> images = mImageViewer
							.getImages();
					if (images != null) {
						for (ImageInfo image : images) {
							if (image.selected) {
								integer++;
							}
						}
					}
					mSendBtn.setText("发送(" + integer + ")");
				}
			}
		}
	};

	public ImageBrowser(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public ImageBrowser(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public ImageBrowser(Context context) {
		super(context);
		initialize(context);
	}

	/**
	 * Children are added in order, and later children draw above earlier ones, so the bars and
	 * progress panel overlay the full-screen viewer.
	 */
	private void initialize(Context context) {
		setBackgroundColor(0xff000000);
		RelativeLayout.LayoutParams p;

		// --------------------------视图控件----------------------------
		p = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		mImageViewer = new ImageViewer(context);
		addView(mImageViewer, p);
		mImageViewer.showNoMoreTips(false);

		// --------------------------顶部条----------------------------
		p = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				Utils.getRealPixel2(100));
		p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mTopBar = new RelativeLayout(context);
		mTopBar.setBackgroundResource(R.drawable.framework_top_bar_bg);
		addView(mTopBar, p);

		p = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		p.addRule(RelativeLayout.CENTER_VERTICAL);
		mBackBtn = new ImageButton(context);
		mBackBtn.setButtonImage(R.drawable.framework_back_normal,
				R.drawable.framework_back_hover);
		mBackBtn.setOnClickListener(mOnClickListener);
		mTopBar.addView(mBackBtn, p);

		p = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.CENTER_VERTICAL);
		p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		p.rightMargin = Utils.getRealPixel2(30);
		mSelBtn = new ImageView(context);
		// Starts with the selected icon; setImages and onSwitch replace it to match the shown
		// image.
		mSelBtn.setBackgroundResource(R.drawable.main_preview_selected_icon);
		mSelBtn.setOnClickListener(mOnClickListener);
		mTopBar.addView(mSelBtn, p);

		p = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.CENTER_IN_PARENT);
		p.leftMargin = Utils.getRealPixel2(15);
		mTitle = new TextView(context);
		mTitle.setText("");
		mTitle.setTextColor(0xff333333);
		mTitle.setTextSize(18f);
		mTopBar.addView(mTitle, p);

		// --------------------------底边条----------------------------
		p = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				Utils.getRealPixel2(100));
		p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mBtnBar = new RelativeLayout(context);
		mBtnBar.setBackgroundResource(R.drawable.framework_top_bar_bg);
		addView(mBtnBar, p);

		p = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				Utils.getRealPixel2(65));
		p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		p.addRule(RelativeLayout.CENTER_VERTICAL);
		p.rightMargin = Utils.getRealPixel2(20);
		mSendBtn = new LineEdgingButton(context);
		mSendBtn.setText("发送");
		mSendBtn.setTextSize(16);
		mSendBtn.setTextColor(0xffffffff, 0xffffffff);
		mSendBtn.setInsideColor(0xff555555, 0xffaaaaaa);
		mSendBtn.setRadius(Utils.getRealPixel2(10));
		mSendBtn.setTextLeftRightPadding(Utils.getRealPixel2(20));
		mBtnBar.addView(mSendBtn, p);
		mSendBtn.setOnClickListener(mOnClickListener);

		// The bottom bar stays hidden until setBtnBarVisible(true) is called.
		mBtnBar.setVisibility(View.GONE);

		// ---------------------------提示视图----------------------------

		p = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.CENTER_IN_PARENT);
		mProgressBarContainer = new LinearLayout(context);
		addView(mProgressBarContainer, p);
		mProgressBarContainer.setOrientation(LinearLayout.VERTICAL);
		// The progress panel stays hidden until the viewer reports a load start through the
		// listener below.
		mProgressBarContainer.setVisibility(View.GONE);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		mProgressBar = new ProgressBar(context);
		mProgressBarContainer.addView(mProgressBar, lp);

		lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		mProgressTitle = new TextView(context);
		mProgressTitle.setTextColor(0xffff0052);
		mProgressTitle.setTextSize(12);
		mProgressBarContainer.addView(mProgressTitle, lp);
		mProgressTitle.setVisibility(View.GONE);

		mImageViewer.setLoadListener(new OnLoadListener() {
			@Override
			public void onStart(ImageInfo img) {
				mProgressBarContainer.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.VISIBLE);
				// The "downloading" text appears only when the image path is not an existing local
				// file; a null image or an existing file shows just the spinner.
				if (img == null || new File(img.image).exists()) {
					mProgressTitle.setVisibility(View.GONE);
				} else {
					mProgressTitle.setVisibility(View.VISIBLE);
					mProgressTitle.setText("图片下载中...");
				}
			}

			@Override
			public void onEnd(ImageInfo img, boolean success) {
				if (img == null || success) {
					mProgressBarContainer.setVisibility(View.GONE);
				} else {
					mProgressBar.setVisibility(View.GONE);
					mProgressTitle.setVisibility(View.VISIBLE);
					if (img.image.startsWith("http://")) {
						mProgressTitle.setText("图片下载失败！");
					} else {
						mProgressTitle.setText("图片已删除！");
					}
				}
			}

			@Override
			public void onProgress(int downloadedSize, int totalSize) {
				String strProgress;
				// Sizes above 1024 bytes are shown in whole kilobytes by integer division, e.g.
				// 2500 of 10240 bytes gives "2KB/10KB"; smaller totals are shown in raw bytes.
				if (totalSize > 1024) {
					strProgress = downloadedSize / 1024 + "KB/" + totalSize
							/ 1024 + "KB";
				} else {
					strProgress = downloadedSize + "B/" + totalSize + "B";
				}
				mProgressTitle.setVisibility(View.VISIBLE);
				mProgressTitle.setText("图片下载中..." + strProgress);
			}
		});
		mImageViewer.setSwitchListener(new ImageViewer.OnSwitchListener() {
			@Override
			public void onSwitch(ImageStore.ImageInfo img, int index) {
				if (mImageCount <= 1)
					return;
				currentInfo = img;
				// index is zero-based, so index 0 of 5 images shows "1/5".
				mTitle.setText(index + 1 + "/" + mImageCount);
				mSelBtn.setBackgroundResource(img.selected ? R.drawable.main_preview_selected_icon
						: R.drawable.main_preview_unselected_icon);
			}
		});
	}

	/**
	 * Puts the bottom bar into camera mode: hides the send button, toggle and title, and adds a
	 * centred Button routed through the same click handler as mSendBtn. Each call creates and adds
	 * a new button, and the bar itself still needs setBtnBarVisible(true) to appear.
	 */
	public void showCameraBar() {
		mSendBtn.setVisibility(View.GONE);
		mSelBtn.setVisibility(View.GONE);
		mTitle.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				Utils.getRealPixel2(340), Utils.getRealPixel2(70));
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mCameraSendBtn = new Button(getContext());
		mCameraSendBtn.setBackgroundDrawable(Utils.newSelector(getContext(),
				R.drawable.framework_btn_bg_normal,
				R.drawable.framework_btn_bg_hover));
		mCameraSendBtn.setText("发送");
		mCameraSendBtn.setGravity(Gravity.CENTER);
		mCameraSendBtn
				.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		mCameraSendBtn.setTextColor(0xffffffff);
		mCameraSendBtn.setOnClickListener(mOnClickListener);
		mBtnBar.addView(mCameraSendBtn, params);
	}

	public void setBtnBarVisible(boolean visible) {
		if (visible) {
			mBtnBar.setVisibility(View.VISIBLE);
		} else {
			mBtnBar.setVisibility(View.GONE);
		}
	}

	public void setOnSendClickListener(OnSendClickListener l) {
		mOnSendClickListener = l;
	}

	public void setOnChooseChangeListener(OnChooseChangeListener l) {
		mOnChooseChangeListener = l;
	}

	public int getCurSel() {
		return mImageViewer.getCurSel();
	}

	public Bitmap getCurBitmap() {
		return mImageViewer.getCurBitmap();
	}

	public void setCurBitmap(Bitmap bitmap) {
		mImageViewer.setCurBitmap(bitmap);
	}

	public ArrayList<ImageStore.ImageInfo> getImages() {
		return mImageViewer.getImages();
	}

	public int getImagesSize() {
		// Size of the viewer's current image list.
		return mImageViewer.getImages().size();
	}

	/**
	 * currentInfo and the toggle icon are taken from imgs[0], while the title uses sel, e.g. sel 2
	 * with four images shows "3/4"; an empty array hides the title.
	 */
	public void setImages(ImageStore.ImageInfo[] imgs, int sel) {
		if (imgs.length > 0) {
			currentInfo = imgs[0];
			mSelBtn.setBackgroundResource(currentInfo.selected ? R.drawable.main_preview_selected_icon
					: R.drawable.main_preview_unselected_icon);
			mTitle.setVisibility(View.VISIBLE);
			mTitle.setText(sel + 1 + "/" + imgs.length);
		} else {
			mTitle.setVisibility(View.GONE);
		}

		// Stored before the viewer calls so that any onSwitch they trigger reads the new total.
		mImageCount = imgs.length;
		mImageViewer.setImages(imgs);
		mImageViewer.setSel(sel);
		mSendBtn.setText("发送(" + ImageStore.getSelCount() + ")");
		// When ImageStore has no selections, the label counts the selected flags in imgs instead.
		if (ImageStore.getSelCount() == 0) {
			// 预览多图列表的过程
			int integer = 0;
			for (ImageStore.ImageInfo image : imgs) {
				if (image.selected) {
					integer++;
				}
			}
			mSendBtn.setText("发送(" + integer + ")");
		}
	}

	@Override
	public boolean onBack() {
		return false;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent i) {
		return false;
	}

	@Override
	public void onClose() {
		super.onClose();
		mImageViewer.clear();
	}
}
