/*
 * A full-screen black page that shows a set of images through an ImageViewer, scaling and fading
 * it in on creation and out on exit, with a position indicator at the bottom. setImages stores the
 * count and the selection, and the viewer's switch callback then calls updateNumber, so dots (two
 * to nine images) or an "n/total" label (more than nine) follow the visible image. The viewer's
 * load callbacks drive a centred progress box and status text. A long press offers to write the
 * current bitmap as a JPEG into a local folder. onClose clears the viewer and cancels the entry
 * animation.
 */
package com.velrivex.common.circle;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.common.photopicker.BottomDialog;
import com.velrivex.common.photopicker.ImageStore;
import com.velrivex.common.photopicker.ImageViewer;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;
import com.garnefen.circle.ViewOnClickAction;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class AnimImageBrowserNoTitle2 extends BasePage {
	private ImageViewer mImageViewer;
	private TextView mTxNumber;

	/**
	 * Holds one dot image per picture; it sits in the same bottom-centre spot as mTxNumber, and
	 * updateNumber keeps at most one of the two visible.
	 */
	private LinearLayout mDotNumber;// 显示点
	private LinearLayout mProgressBarContainer;
	private ProgressBar mProgressBar;
	private TextView mProgressTitle;
	/**
	 * Set from the array length in setImages; updateNumber chooses dots, text or nothing from it,
	 * so until setImages runs both indicators stay hidden.
	 */
	private int mImageCount = 0;// 图片总个数

	public AnimImageBrowserNoTitle2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public AnimImageBrowserNoTitle2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public AnimImageBrowserNoTitle2(Context context) {
		super(context);
		initialize(context);
	}

	/**
	 * Views are added in stacking order: the viewer first, so the indicators and the progress box
	 * added after it draw on top of the image.
	 */
	private void initialize(Context context) {
		setBackgroundColor(0xFF000000);
		RelativeLayout.LayoutParams params;
		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mImageViewer = new ImageViewer(context);
		addView(mImageViewer, params);
		{
			// 隐藏到底的提示
			mImageViewer.showNoMoreTips(false);
			mImageViewer.setOnClickListener(mOnImgBrowserClickListener);

			// The entry animation grows the viewer from half size and 30% opacity to full over 300
			// ms; it is kept in inAnim so onClose can cancel it if the page closes mid-run.
			PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0.3f, 1f);
			PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 0.5f, 1f);
			PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 0.5f, 1f);
			inAnim = ObjectAnimator.ofPropertyValuesHolder((Object) mImageViewer, pvhX, pvhY, alpha);
			inAnim.setDuration(300).start();
			// 底部数据栏
			{
				// Both indicators get the same bottom-centre rules and margin, so whichever one is
				// visible appears in the same place.
				params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				params.bottomMargin = Utils.getRealPixel2(30);
				mTxNumber = new TextView(context);
				mTxNumber.setVisibility(View.GONE);
				mTxNumber.setText("");
				mTxNumber.setTextColor(0xFFFFFFFF);
				mTxNumber.setTextSize(14.0f);
				addView(mTxNumber, params);

				// 显示图标
				params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				params.bottomMargin = Utils.getRealPixel2(30);
				mDotNumber = new LinearLayout(context);
				mDotNumber.setOrientation(LinearLayout.HORIZONTAL);
				addView(mDotNumber, params);

			}

			// 提示框
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);

			mProgressBarContainer = new LinearLayout(context);
			addView(mProgressBarContainer, params);
			mProgressBarContainer.setOrientation(LinearLayout.VERTICAL);
			// The progress box stays hidden until the loader's onStart shows it.
			mProgressBarContainer.setVisibility(View.GONE);
			LinearLayout.LayoutParams lparams;
			lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lparams.gravity = Gravity.CENTER_HORIZONTAL;
			mProgressBar = new ProgressBar(context);
			mProgressBarContainer.addView(mProgressBar, lparams);

			lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lparams.gravity = Gravity.CENTER_HORIZONTAL;

			mProgressTitle = new TextView(context);
			mProgressTitle.setTextColor(0xFFFF0052);
			mProgressTitle.setTextSize(12);
			mProgressBarContainer.addView(mProgressTitle, lparams);

			mProgressTitle.setVisibility(View.GONE);

			// 图片加载器事件监听
			mImageViewer.setLoadListener(new ImageViewer.OnLoadListener() {
				@Override
				public void onStart(ImageStore.ImageInfo img) {
					// The status text appears only when the image path is not an existing local
					// file and so has to be fetched; a null img or a file already present shows
					// just the spinner.
					mProgressBarContainer.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.VISIBLE);

					if (img != null && !new File(img.image).exists()) {
						mProgressTitle.setVisibility(View.VISIBLE);
						mProgressTitle.setText("图片下载中...");
					} else {
						mProgressTitle.setVisibility(View.GONE);
					}
				}

				@Override
				public void onEnd(ImageStore.ImageInfo img, boolean success) {

					if (img != null && !success) {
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
					// Only totalSize picks the unit, and kilobytes come from integer division:
					// 51200 of 204800 bytes reads "50KB/200KB", while a 900-byte total reads
					// "300B/900B".
					if (totalSize > 1024) {
						strProgress = (downloadedSize / 1024) + "KB/" + (totalSize / 1024) + "KB";
					} else {
						strProgress = downloadedSize + "B/" + totalSize + "B";
					}

					mProgressTitle.setVisibility(View.VISIBLE);
					mProgressTitle.setText("图片下载中..." + strProgress);
				}
			});

			// 图片切换事件监听
			mImageViewer.setSwitchListener(new ImageViewer.OnSwitchListener() {
				@Override
				public void onSwitch(ImageStore.ImageInfo img, int index) {
					// Keeps the dots or the counter in step each time the viewer moves to another
					// image.
					updateNumber(index);
				}
			});

			// 图片长按事件监听
			mImageViewer.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Nothing is offered unless the viewer has a bitmap for the current image; the
					// handler returns false, reporting the long press as not consumed.
					final Bitmap bitmap = mImageViewer.getCurBitmap();
					if (null != bitmap) {
						BottomDialog dialog = new BottomDialog(getContext());
						dialog.setMenuTitle("保存到手机");
						dialog.setOnDialogChooseListener(new BottomDialog.OnDialogChooseListener() {

							@Override
							public void onChooseOk() {
								// The check runs when the user confirms in the dialog, not when
								// the dialog opens.
								if (ViewOnClickAction.viewOnClick(R.integer.查看大图保存图片)) {// 如果被拦截，不执行后续操作
									String savePath = mImageViewer.getCurImage().image;
									File localFile = new File(savePath);
									// An existing file whose lower-cased path contains .jpg,
									// .jpeg, .png or .gif anywhere counts as already on the
									// device, and only a toast with that path is shown. Any other
									// path, such as a remote URL, leads to the bitmap being
									// written out.
									if (localFile.exists()
											&& ((savePath.toLowerCase().lastIndexOf(".jpg") != -1 || savePath
													.toLowerCase().lastIndexOf(".jpeg") != -1)
													|| savePath.toLowerCase().lastIndexOf(".png") != -1 || savePath
													.toLowerCase().lastIndexOf(".gif") != -1)) {
										Toast.makeText(getContext(), "图片已存在" + mImageViewer.getCurImage().image,
												Toast.LENGTH_SHORT).show();

									} else {

										// Any file already at the target path is deleted before
										// the new one is written.
										String filePath = getFileName(mImageViewer.getCurImage().image);
										File file = new File(filePath);
										if (file.exists()) {
											file.delete();
										}
										try {
											FileOutputStream out = new FileOutputStream(file);
											// The image is always written as JPEG at quality 90,
											// whatever its source format. After a successful
											// write, Utils.fileScan is called with the path. An
											// exception from opening or writing shows the failure
											// toast instead.
											bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
											out.flush();
											out.close();
											Toast.makeText(getContext(), "已保存到" + filePath, Toast.LENGTH_SHORT).show();
											Utils.fileScan(getContext(), filePath);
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
		}
	}

	/**
	 * Builds the target path inside a fixed folder under Utils.getSdcardPath(), creating the
	 * folder if it is missing. The name is Utils.createFileNameByUrl(url) plus ".jpg".
	 */
	private String getFileName(String url) {
		String cacheDir = Utils.getSdcardPath() + "/XAlien/appdata/circle_image";
		File cacheDirFile = new File(cacheDir);
		if (!cacheDirFile.exists()) {
			cacheDirFile.mkdirs();
		}

		return cacheDir + "/" + Utils.createFileNameByUrl(url) + ".jpg";
	}

	/**
	 * 更新点
	 * 
	 * @param imageCount
	 * @param index
	 */
	private void updateDots(int imageCount, int index) {
		// Rebuilds the row from scratch; with zero or one image it stays empty. An index past the
		// end is clamped to the last dot, so index 7 with 5 images lights the fifth dot.
		mDotNumber.removeAllViews();// 移除所有点

		if (imageCount > 1) {// 设置多点
			if (index >= imageCount)
				index = imageCount - 1;

			for (int i = 0; i < imageCount; i++) {
				LinearLayout.LayoutParams mImageParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				// The 10-unit gap goes only before the second and later dots, so the first dot has
				// no left margin.
				if (i > 0) {
					mImageParams.leftMargin = Utils.getRealPixel2(10);
				}
				ImageView img = new ImageView(getContext());
				img.setScaleType(ImageView.ScaleType.CENTER);

				if (i != index) {
					img.setImageResource(R.drawable.framework_dot_gray2);
				} else {
					img.setImageResource(R.drawable.framework_dot_light2);
				}
				mDotNumber.addView(img, mImageParams);
			}
		}
	}

	/**
	 * 更新点
	 * 
	 * @param index
	 */
	private void updateNumber(int index) {
		// With 2 to 9 images the dot row is shown; more than 9 switches to a text counter, and
		// fewer than 2 hides both.
		if (mImageCount > 1) {
			if (mImageCount <= 9) {// 不超过9张显示点，否则显示文字
				mDotNumber.setVisibility(View.VISIBLE);
				mTxNumber.setVisibility(View.GONE);
				// The row is rebuilt only when its child count differs from mImageCount, as on the
				// first call or after an image set of another size; otherwise only the dots are
				// recoloured.
				if (mDotNumber.getChildCount() != mImageCount)// 更新点
				{
					mDotNumber.removeAllViews();// 移除所有点
					for (int i = 0; i < mImageCount; i++) {
						LinearLayout.LayoutParams mImageParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						if (i != 0) {
							mImageParams.leftMargin = Utils.getRealPixel2(10);
						}
						ImageView img = new ImageView(getContext());

						if (i != index) {
							img.setImageResource(R.drawable.framework_dot_gray2);
						} else {
							img.setImageResource(R.drawable.framework_dot_light2);
						}
						mDotNumber.addView(img, mImageParams);
					}
				} else// 直接更新
				{
					int count = mDotNumber.getChildCount();
					// An index outside 0..count-1 leaves all dots unchanged.
					if (index >= 0 && index < count) {
						for (int i = 0; i < count; i++) {
							ImageView img = (ImageView) mDotNumber.getChildAt(i);
							if (i != index) {
								img.setImageResource(R.drawable.framework_dot_gray2);
							} else {
								img.setImageResource(R.drawable.framework_dot_light2);
							}
						}
					}
				}
			} else {
				mDotNumber.setVisibility(View.GONE);
				mTxNumber.setVisibility(View.VISIBLE);
				// The counter is 1-based: index 11 of 15 images shows "12/15".
				mTxNumber.setText((index + 1) + "/" + mImageCount);
			}
		} else {
			mDotNumber.setVisibility(View.GONE);
			mTxNumber.setVisibility(View.GONE);
		}
	}

	/**
	 * A tap plays the exit animation and then calls onBackPressed, which requires the page's
	 * context to be an Activity because of the cast.
	 */
	private OnClickListener mOnImgBrowserClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			outAnim();
			((Activity) getContext()).onBackPressed();
		}
	};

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
		return mImageViewer.getImages().size();
	}

	/**
	 * mImageCount must be set before updateNumber, which reads it. The same sel goes to the viewer
	 * and to the indicator; the String[] overload follows the same steps.
	 */
	public void setImages(ImageStore.ImageInfo[] imgs, int sel) {
		mImageCount = imgs.length;// 图片总个数
		mImageViewer.setImages(imgs);
		mImageViewer.setSel(sel);
		updateNumber(sel);
	}

	public void setImages(String[] imgs, int sel) {
		mImageCount = imgs.length;// 图片总个数
		mImageViewer.setImages(imgs);
		mImageViewer.setSel(sel);
		updateNumber(sel);
	}

	public void setDownloadDir(String dir) {
		mImageViewer.setUrlImageCachePath(dir);
	}

	@Override
	public boolean onBack() {
		outAnim();
		return false;
	}

	private ObjectAnimator inAnim;

	/**
	 * Mirrors the entry animation from full size and opacity down to half size and transparent.
	 * The animator is not kept in a field, so onClose cannot cancel it.
	 */
	private void outAnim() {

		PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
		PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.5f);
		PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.5f);
		ObjectAnimator outAnimator = ObjectAnimator.ofPropertyValuesHolder((Object) mImageViewer, pvhX, pvhY, alpha);
		outAnimator.setDuration(300).start();

	}

	@Override
	public void onRestore() {
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		return false;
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
	public void onClose() {
		mImageViewer.clear();
		if (inAnim != null) {
			inAnim.cancel();
		}
		super.onClose();
	}

	public static interface BtnEventListener {
		/** 美化 */
		public void onBeautify(final String img);

		/** 分享 */
		public void onShare(final String img);
	}

	public interface OnSendClickListener {// 点击发送事件监听器
		public void OnSendClick();
	}

}
