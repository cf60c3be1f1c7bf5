/*
 * A full-screen page that shows a swipeable set of images over a black backdrop, with a dot or
 * counter indicator, a load-progress panel, long-press saving and an animated exit. The
 * constructors build the whole view tree in initialize and start a fade-in of the backdrop.
 * Callers then pass images to setImages and, optionally, a start rectangle to zoomToCenter. Each
 * swipe reported by the viewer refreshes the indicator and shifts that rectangle one grid cell for
 * the viewer to zoom toward. onBack fades the viewer out, then blocks touches and repeats the back
 * press so the page closes once.
 */
package com.velrivex.common.circle;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.common.photopicker.BottomDialog;
import com.velrivex.common.photopicker.ImageStore;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;
import com.garnefen.circle.ViewOnClickAction;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class AnimImageBrowserNoTitle extends BasePage {
	/**
	 * Set by either setImages overload; picks the indicator style and the grid width used in
	 * changeLTRB.
	 */
	private int mImageCount = 0;
	private AnimImageViewer mImageViewer;
	private TextView mBgView;
	private LinearLayout mProgressBarContainer;
	private ProgressBar mProgressBar;
	private TextView mProgressTitle;
	private LinearLayout mDotNumber;// 下方显示的小点
	private TextView mTxNumber;

	private Handler mHandler = new Handler();
	/**
	 * One grid step, as a scaled pixel distance, applied per swipe to the tracked rectangle.
	 */
	private static final int ADD_SIZE = Utils.getRealPixel2(192);
	/**
	 * Index seen on the previous switch, compared in changeLTRB to tell forward from backward.
	 */
	private int pre = 0;
	/**
	 * False until the first switch, so the first call only records pre without moving the
	 * rectangle.
	 */
	private boolean swichIndex = false;
	/**
	 * Rectangle the viewer zooms toward, seeded by zoomToCenter and moved by changeLTRB.
	 */
	private float left, top, right, bottom;
	/**
	 * Column edges the rectangle jumps to on a row change: first column (cacheLeft/cacheRight) and
	 * last column (cacheLeft2/cacheRight2), set by the String setImages.
	 */
	private float cacheLeft, cacheLeft2, cacheRight, cacheRight2;
	/**
	 * Set just before the final back press so onInterceptTouchEvent swallows all touches while the
	 * page closes.
	 */
	private boolean mClose = false;

	private OnClickListener mOnImgBrowserClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			((Activity) getContext()).onBackPressed();

		}

	};

	public AnimImageBrowserNoTitle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public AnimImageBrowserNoTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public AnimImageBrowserNoTitle(Context context) {
		super(context);
		initialize(context);
	}

	private void initialize(Context context) {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mBgView = new TextView(context);
		// Opaque black backdrop behind the viewer; it is the only view given the fade-in and
		// fade-out animations.
		mBgView.setBackgroundColor(0xff000000);
		addView(mBgView, params);

		// 设置看大图内容区域的大小为全屏
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mImageViewer = new AnimImageViewer(context);
		addView(mImageViewer, params);
		// Both indicators share the same bottom-centre slot; updateNumber keeps at most one of
		// them visible.
		mImageViewer.showNoMoreTips(false);
		mImageViewer.setOnClickListener(mOnImgBrowserClickListener);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.bottomMargin = Utils.getRealPixel2(30);
		mTxNumber = new TextView(context);
		mTxNumber.setVisibility(View.GONE);
		mTxNumber.setText("");
		mTxNumber.setTextColor(0xffffffff);
		mTxNumber.setTextSize(14);
		addView(mTxNumber, params);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.bottomMargin = Utils.getRealPixel2(30);
		mDotNumber = new LinearLayout(context);
		mDotNumber.setOrientation(LinearLayout.HORIZONTAL);
		addView(mDotNumber, params);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mProgressBarContainer = new LinearLayout(context);
		addView(mProgressBarContainer, params);
		mProgressBarContainer.setOrientation(LinearLayout.VERTICAL);
		mProgressBarContainer.setVisibility(View.GONE);

		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lparams.gravity = Gravity.CENTER_HORIZONTAL;
		mProgressBar = new ProgressBar(context);
		mProgressBarContainer.addView(mProgressBar, lparams);

		lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lparams.gravity = Gravity.CENTER_HORIZONTAL;
		mProgressTitle = new TextView(context);
		mProgressTitle.setTextColor(0xffff0052);
		mProgressTitle.setTextSize(12);
		mProgressBarContainer.addView(mProgressTitle, lparams);
		mProgressTitle.setVisibility(View.GONE);

		mImageViewer.setOnCloseClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the backdrop is hidden here; the viewer handles its own closing.
				mBgView.setVisibility(View.GONE);
			}

		});
		mImageViewer.setLoadListener(new AnimImageViewer.OnLoadListener() {

			@Override
			public void onStart(ImageStore.ImageInfo img) {
				mProgressBarContainer.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.VISIBLE);
				// The status line appears only while the image has no local file yet; a local file
				// shows just the spinner.
				if (img != null && !new File(img.image).exists()) {// 图片还未下载
					mProgressTitle.setVisibility(View.VISIBLE);
					mProgressTitle.setText("图片下载中...");
				} else {
					mProgressTitle.setVisibility(View.GONE);
				}
			}

			@Override
			public void onEnd(ImageStore.ImageInfo img, boolean success) {
				if ((img != null) && (!success)) {
					mProgressBar.setVisibility(View.GONE);
					mProgressTitle.setVisibility(View.VISIBLE);
					if (img.image.startsWith("http://")) {
						mProgressTitle.setText("图片下载失败！");
					} else {
						mProgressTitle.setText("图片已删除！");
					}
				} else {
					mProgressBarContainer.setVisibility(View.GONE);
				}
			}

			@Override
			public void onProgress(int downloadedSize, int totalSize) {
				String strProgress;
				// Above 1024 bytes both sizes are shown in whole kilobytes by integer division,
				// e.g. 1536 of 4096 bytes gives 1KB/4KB.
				if (totalSize > 1024) {
					strProgress = (downloadedSize / 1024) + "KB/" + (totalSize / 1024) + "KB";
				} else {
					strProgress = downloadedSize + "B/" + totalSize + "B";
				}
				mProgressTitle.setVisibility(View.VISIBLE);
				mProgressTitle.setText("图片下载中..." + strProgress);

			}

		});
		mImageViewer.setSwitchListener(new AnimImageViewer.OnSwitchListener() {

			@Override
			public void onSwitch(ImageStore.ImageInfo img, final int index) {

				updateNumber(index);

				// Four images are laid out as two columns, every other count as three.
				if (mImageCount == 4) {
					changeLTRB(index, 2);
				} else {
					changeLTRB(index, 3);
				}
			}
		});
		mImageViewer.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				final Bitmap bitmap = mImageViewer.getCurBitmap();
				if (bitmap != null) {
					final BottomDialog dialog = new BottomDialog(getContext());
					dialog.setMenuTitle("保存到手机");
					dialog.setOnDialogChooseListener(new BottomDialog.OnDialogChooseListener() {

						@Override
						public void onChooseOk() {
							if (ViewOnClickAction.viewOnClick(R.integer.查看大图保存图片)) {// 查看大图长按保存图片
								String oldFileName = mImageViewer.getCurImage().image;
								File fOldFile = new File(oldFileName);
								// A current image that is already a local file with an image
								// extension is not copied; only a toast is shown.
								if (fOldFile.exists()
										&& ((oldFileName.toLowerCase().lastIndexOf(".jpg") != -1)
												|| (oldFileName.toLowerCase().lastIndexOf(".jpeg") != -1)
												|| (oldFileName.toLowerCase().lastIndexOf(".png") != -1)
												|| (oldFileName.toLowerCase().lastIndexOf(".gif") != -1))) {
									Toast.makeText(getContext(), "图片已存在" + mImageViewer.getCurImage().image,
											Toast.LENGTH_SHORT).show();
								} else {
									// Otherwise the shown bitmap is written as a JPEG at quality
									// 90 under a name derived from the image path, replacing any
									// file of that name.
									String mFileName = getFileName(mImageViewer.getCurImage().image);
									File f = new File(mFileName);
									if (f.exists()) {
										f.delete();
									}
									try {
										FileOutputStream out = new FileOutputStream(f);
										boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
										out.flush();
										out.close();
										if (saved) {
											Toast.makeText(getContext(), "已保存到" + mFileName, Toast.LENGTH_SHORT).show();
											// Registers the new file with the media scanner so
											// galleries can list it.
											Utils.fileScan(getContext(), mFileName);
										} else {
											Toast.makeText(getContext(), "保存失败", Toast.LENGTH_SHORT).show();
										}
									} catch (Exception e) {
										Toast.makeText(getContext(), "保存失败", Toast.LENGTH_SHORT).show();
									}
								}
							}
						}

						@Override
						public void onChooseCancel() {

						}

					});
					dialog.show();

				}
				return false;
			}

		});
		doStartAnim();
	}

	/**
	 * Moves the tracked rectangle one cell across a grid with i columns, wrapping rows, then asks
	 * the viewer to zoom to it. Forward with i = 3, going from index 2 to 3 gives 3 % 3 == 0, so
	 * the rectangle returns to the first column and drops one row. Going from 3 to 4 shifts it
	 * right by ADD_SIZE. Backward from 3 to 2 gives (2 + 1) % 3 == 0, so it jumps to the last
	 * column one row up. Each step assumes neighbouring indices.
	 */
	private void changeLTRB(int index, int i) {
		if (swichIndex == true) {
			if (index > pre) {
				if (index % i == 0) {
					left = cacheLeft;
					right = cacheRight;
					top += ADD_SIZE;
					bottom += ADD_SIZE;
				} else {
					left += ADD_SIZE;
					right += ADD_SIZE;
				}
			} else {

				// Index 0 never wraps upward, since there is no row above the first.
				if (index != 0 && (index + 1) % i == 0) {
					left = cacheLeft2;
					right = cacheRight2;
					top -= ADD_SIZE;
					bottom -= ADD_SIZE;
				} else {
					left -= ADD_SIZE;
					right -= ADD_SIZE;
				}
			}

			mImageViewer.zoomToCenter02(left, top, right, bottom);
		}

		pre = index;
		swichIndex = true;
	}

	/**
	 * Creates the fixed save folder if needed and returns a .jpg path there named from the source
	 * path, so saving the same image twice targets the same file.
	 */
	private String getFileName(String fileName) {
		String mFileName = Utils.getSdcardPath() + "/XAlien/appdata/circle_image";
		File saveFile = new File(mFileName);
		if (!saveFile.exists()) {
			saveFile.mkdirs();
		}

		mFileName += "/" + Utils.createFileNameByUrl(fileName) + ".jpg";
		return mFileName;
	}

	/**
	 * Rebuilds the dots from scratch, highlighting index; an index past the end is clamped to the
	 * last dot, and one image or fewer leaves the row empty.
	 */
	private void updateDots(int dot_number, int index) {
		mDotNumber.removeAllViews();
		if (dot_number > 1) {// 多于1个时才显示
			if (index >= dot_number) {
				index = dot_number - 1;
			}
			for (int i = 0; i < dot_number; i++) {
				LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				if (i > 0) {
					lparam.leftMargin = Utils.getRealPixel2(10);
				}
				ImageView dot = new ImageView(getContext());
				dot.setScaleType(ImageView.ScaleType.CENTER);
				if (i != index) {
					dot.setImageResource(R.drawable.framework_dot_gray2);
				} else {
					dot.setImageResource(R.drawable.framework_dot_light2);
				}
				mDotNumber.addView(dot, lparam);
			}
		}
	}

	/**
	 * Two to nine images use dots, more than nine a 1-based counter, e.g. index 0 of 12 shows
	 * 1/12; one image or none hides both.
	 */
	private void updateNumber(final int index) {

		if (mImageCount > 1) {
			if (mImageCount <= 9) {
				mDotNumber.setVisibility(View.VISIBLE);
				mTxNumber.setVisibility(View.GONE);
				// 点的数量与图片数量不一致, 则重新刷新一遍
				if (mDotNumber.getChildCount() != mImageCount) {
					mDotNumber.removeAllViews();
					for (int i = 0; i < mImageCount; i++) {
						LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						if (i != 0) {
							lparam.leftMargin = Utils.getRealPixel2(10);
						}
						ImageView imgDot = new ImageView(getContext());
						if (i != index) {
							imgDot.setImageResource(R.drawable.framework_dot_gray2);
						} else {
							imgDot.setImageResource(R.drawable.framework_dot_light2);
						}
						mDotNumber.addView(imgDot, lparam);
					}
				} else {
					int dotCount = mDotNumber.getChildCount();
					// An index outside the existing dots leaves their colours unchanged.
					if (index >= 0 && index < dotCount) {
						for (int i = 0; i < dotCount; i++) {
							ImageView imgDot = (ImageView) mDotNumber.getChildAt(i);
							if (i != index) {
								imgDot.setImageResource(R.drawable.framework_dot_gray2);
							} else {
								imgDot.setImageResource(R.drawable.framework_dot_light2);
							}
						}
					}
				}

			} else {
				mDotNumber.setVisibility(View.GONE);
				mTxNumber.setVisibility(View.VISIBLE);
				mTxNumber.setText((index + 1) + "/" + mImageCount);
			}
		} else {
			mDotNumber.setVisibility(View.GONE);
			mTxNumber.setVisibility(View.GONE);
		}

	}

	public int getCurSel() {
		return mImageViewer.getCurSel();
	}

	public Bitmap getCurBitmap() {
		return mImageViewer.getCurBitmap();
	}

	public void setCurBitmap(Bitmap bmp) {
		mImageViewer.setCurBitmap(bmp);
	}

	public ArrayList<ImageStore.ImageInfo> getImages() {
		return mImageViewer.getImages();
	}

	public int getImagesSize() {
		return mImageViewer.getImages().size();
	}

	/**
	 * Unlike the String overload, this one leaves the column edges used by changeLTRB untouched.
	 */
	public void setImages(ImageStore.ImageInfo[] images, int sel) {
		mImageCount = images.length;
		mImageViewer.setImages(images);
		mImageViewer.setSel(sel);
		updateNumber(sel);
	}

	/**
	 * Stores the rectangle as the starting cell for later swipe-driven moves, then zooms the
	 * viewer to it.
	 */
	public void zoomToCenter(float left, float top, float right, float bottom) {

		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;

		if (mImageViewer != null) {
			mImageViewer.zoomToCenter(left, top, right, bottom);
		}

	}

	public void setImages(String[] images, int sel) {
		mImageCount = images.length;
		if (mImageCount == 4) {
			// Last-column edges depend on the grid width: the second column for four images, the
			// third otherwise.
			cacheLeft2 = Utils.getRealPixel2(304);
			cacheRight2 = Utils.getRealPixel2(492);
		} else {
			cacheLeft2 = Utils.getRealPixel2(498);
			cacheRight2 = Utils.getRealPixel2(686);
		}
		// First-column edges are the same for both grid widths.
		cacheLeft = Utils.getRealPixel2(110);
		cacheRight = Utils.getRealPixel2(298);
		mImageViewer.setImages(images);
		mImageViewer.setSel(sel);
		updateNumber(sel);

	}

	private void doStartAnim() {
		// 200 ms fade-in of the backdrop, started from initialize.
		AlphaAnimation anim = new AlphaAnimation(0f, 1.0f);
		anim.setDuration(200);
		mBgView.startAnimation(anim);
	}

	private void doCloseAnim() {
		AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(100);
		anim.setFillAfter(false);
		mBgView.startAnimation(anim);
	}

	public void setDownloadDir(String dir) {
		mImageViewer.setUrlImageCachePath(dir);
	}

	/**
	 * Callback contract for sharing or editing an image by its file path.
	 */
	public static interface BtnEventListener {
		public void onShare(String filePath);

		public void onBeautify(String filePath);
	}

	public static interface OnSendClickListener {
		void OnSendClick();
	}

	/**
	 * Once mClose is set, every touch is claimed here so child views get none during teardown.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mClose) {
			return true;
		}

		return super.onInterceptTouchEvent(event);
	}

	/**
	 * Makes the animated exit in onBack run only once; the second back press is passed on.
	 */
	boolean isfinish = false;

	@Override
	public boolean onBack() {
		if (mImageViewer != null && !isfinish) {
			mImageViewer.onBack();
			PropertyValuesHolder a = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
			ObjectAnimator.ofPropertyValuesHolder(mImageViewer, a).setDuration(200).start();
			isfinish = true;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mClose = true;
					((Activity) getContext()).onBackPressed();
				}
			}, 300);

			return true;
		} else {
			return false;
		}

	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public void onRestore() {
	}

	/**
	 * Releases the viewer's images before the base page runs its own close.
	 */
	@Override
	public void onClose() {
		mImageViewer.clear();
		super.onClose();
	}
}
