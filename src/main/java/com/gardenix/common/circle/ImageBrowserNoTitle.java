/*
 * Shows a full-screen image pager on a black page: an ImageViewer fills the view, a white top bar
 * holds a back button, a delete label and a centred "n/total" counter, and a centred spinner with
 * a caption reports loading. Callers load images with setImages, which caches the count that
 * updateNumber reads, and the viewer's switch callback keeps the counter current as the user
 * swipes. Deleting goes through an optional confirmation text, removes the current image from the
 * viewer, sends REFRESH_RELEASE_TOPIC with the removed index and notifies an IDelImage listener. A
 * long press offers to save the displayed bitmap as a JPEG file.
 */
package com.gardenix.common.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;
import com.gardenix.common.friendpage.DialogUtils;
import com.gardenix.common.photopicker.BottomDialog;
import com.gardenix.common.photopicker.ImageStore;
import com.gardenix.common.photopicker.ImageViewer;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.Event;
import com.gardenix.framework.EventId;
import com.gardenix.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ImageBrowserNoTitle extends BasePage {

	private ImageViewer mImageViewer;
	private LinearLayout mDotNumber;
	private TextView mTxNumber;

	private TextView delete;

	private Button back;

	private ProgressBar mProgressBar;
	private TextView mProgressTitle;
	private LinearLayout mProgressBarContainer;

	/**
	 * Image count as last set by setImages or recounted after a delete; updateNumber reads it, so
	 * it must be current before that call.
	 */
	private int mImageCount = 0;

	private int delIndex;

	private IDelImage mListener;

	private String[] caseStr;

	/**
	 * Confirmation message for deletion; when it is null or empty, tapping delete removes the
	 * image at once with no dialog.
	 */
	private String dText;


	public interface OnSendClickListener {
		public void OnSendClick();
	}

	public interface BtnEventListener {
		public void onShare(String imgPath);

		public void onBeautify(String imgPath);
	}
	
	/**
	 * Tapping the image closes the page through the hosting Activity's back handling, so
	 * getContext() must be an Activity.
	 */
	private OnClickListener mOnImgBrowserClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			((Activity)getContext()).onBackPressed();
		}
	};

	public ImageBrowserNoTitle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public ImageBrowserNoTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public ImageBrowserNoTitle(Context context) {
		super(context);
		initialize(context);
	}

	private void initialize(Context context) {
		setBackgroundColor(0xFF000000);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mImageViewer = new ImageViewer(context);
		addView(mImageViewer, params);
		
		mImageViewer.showNoMoreTips(false);
		mImageViewer.setOnClickListener(mOnImgBrowserClickListener);

		params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		RelativeLayout rlayout = new RelativeLayout(context);
		rlayout.setBackgroundColor(0xFFFFFFFF);
		addView(rlayout, params);

		RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rparams.addRule(RelativeLayout.CENTER_VERTICAL);
		rparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		delete = new TextView(context);
		delete.setTextColor(0xFFFFFFFF);
		delete.setTextSize(14);
		delete.setBackgroundResource(R.drawable.img_browser_delete_selector);
		rlayout.addView(delete, rparams);
		
		rparams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rparams.addRule(RelativeLayout.CENTER_VERTICAL);
		rparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		back = new Button(context);
		back.setBackgroundResource(R.drawable.framework_back_btn);
		rlayout.addView(back, rparams);

		// The back button goes through XAlien.main rather than this view's context, unlike the
		// image tap listener above.
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				XAlien.main.onBackPressed();
			}
		});
		rparams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rparams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mTxNumber = new TextView(context);
		mTxNumber.setText("");
		mTxNumber.setTextColor(0xFF333333);
		mTxNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		rlayout.addView(mTxNumber, rparams);

		rparams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rparams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mDotNumber = new LinearLayout(context);
		rlayout.addView(mDotNumber, rparams);

		params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		// Spinner and caption overlay, centred over the image and hidden until the viewer reports
		// a load start.
		mProgressBarContainer = new LinearLayout(context);
		addView(mProgressBarContainer, params);
		mProgressBarContainer.setOrientation(LinearLayout.VERTICAL);
		mProgressBarContainer.setVisibility(View.GONE);

		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lparams.gravity = Gravity.CENTER_HORIZONTAL;

		mProgressBar = new ProgressBar(context);
		mProgressBarContainer.addView(mProgressBar, lparams);

		lparams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lparams.gravity = Gravity.CENTER_HORIZONTAL;

		mProgressTitle = new TextView(context);
		mProgressTitle.setTextColor(0xFFFF0052);
		mProgressTitle.setTextSize(12);
		mProgressBarContainer.addView(mProgressTitle, lparams);
		mProgressTitle.setVisibility(View.GONE);
		
		delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteImageDialog();
			}
		});

		mImageViewer.setLoadListener(new ImageViewer.OnLoadListener() {

			public void onStart(ImageStore.ImageInfo img) {
				mProgressBarContainer.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.VISIBLE);

				// The caption appears only when the path does not name an existing file, so images
				// already on disk load behind a bare spinner.
				if (img != null && !new File(img.image).exists()) {
					mProgressTitle.setVisibility(View.VISIBLE);
					mProgressTitle.setText("图片下载中...");

				} else {
					mProgressTitle.setVisibility(View.GONE);

				}
			}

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

			public void onProgress(int downloadedSize, int totalSize) {
				
				String strProgress;
				
				// Integer division truncates: 512000 of 2048000 bytes shows as 500KB/2000KB, while
				// a total of 1024 bytes or less is shown in plain bytes.
				if (totalSize > 1024)
					strProgress = (downloadedSize / 1024) + "KB/" + (totalSize / 1024) + "KB";
				else
					strProgress = downloadedSize + "B/" + totalSize + "B";
				mProgressTitle.setVisibility(View.VISIBLE);
				mProgressTitle.setText("图片下载中..." + strProgress);
			}
		});
		mImageViewer.setSwitchListener(new ImageViewer.OnSwitchListener() {

			@Override
			public void onSwitch(ImageStore.ImageInfo img, int index) {
				// Keeps the counter in step with swipes; index is zero-based.
				updateNumber(index);

			}
		});
		
		mImageViewer.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Only a decoded bitmap can be saved, so a long press while loading or after a
				// failed load shows no dialog.
				final Bitmap bitmap = mImageViewer.getCurBitmap();
				if (bitmap != null) {
					final BottomDialog dialog = new BottomDialog(getContext());
					dialog.setMenuTitle("保存到手机");
					dialog.setOnDialogChooseListener(new BottomDialog.OnDialogChooseListener() {
						
						@Override
						public void onChooseOk() {
							String filename = mImageViewer.getCurImage().image;
							File localFile = new File(filename);
							// lastIndexOf != -1 matches the extension anywhere in the lowercased
							// path, not only at its end. An existing local image file is only
							// reported in a toast and is not copied.
							if (localFile.exists() && 
									(filename.toLowerCase().lastIndexOf(".jpg") != -1 || 
									filename.toLowerCase().lastIndexOf(".jpeg") != -1 ||
									filename.toLowerCase().lastIndexOf(".png") != -1 ||
									filename.toLowerCase().lastIndexOf(".gif") != -1)) {
								Toast.makeText(getContext(), "图片已存在" + mImageViewer.getCurImage().image, Toast.LENGTH_SHORT).show();
								return;
							} else {
								String filePath = getFileName(mImageViewer.getCurImage().image);
								File file = new File(filePath);
								if (file.exists()) {
									file.delete();
								}
								try {
									FileOutputStream out = new FileOutputStream(file);
									// Re-encodes as JPEG at quality 90 whatever the source format
									// was; a false result or an exception deletes the partial file
									// so no broken image is left behind.
									boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
									out.flush();
									out.close();
									if (!saved) {
										file.delete();
										Toast.makeText(getContext(), "保存失败", Toast.LENGTH_SHORT).show();
										return;
									}
								} catch (Exception e) {
									file.delete();
									Toast.makeText(getContext(), "保存失败", Toast.LENGTH_SHORT).show();
									return;
								}
								Toast.makeText(getContext(), "已保存到" + filePath, Toast.LENGTH_SHORT).show();
								// The path reaches Utils.fileScan only after a successful write.
								Utils.fileScan(getContext(), filePath);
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
	
	private String getFileName(String url) {
		// Creates the save directory on first use; the mkdirs result is not checked, so a failure
		// shows up as the write exception in the save handler.
		String path = Utils.getSdcardPath() + "/XAlien/appdata/yue_image";
		String fileName = "";
		File downloadFile = new File(path);
		if (!downloadFile.exists()) {
			downloadFile.mkdirs();
		}

		if (url != null) {
			int index = url.lastIndexOf("/");
			fileName = url.substring(index);
			if (fileName.contains("?")) {
				index = fileName.lastIndexOf("?");
				fileName = fileName.substring(0, index);
			}
		}
		// The returned name depends only on the directory and Utils.createFileName, always with a
		// .jpg suffix.
		fileName = path + "/" + Utils.createFileName() + ".jpg";
		return fileName;
	}
	
	private void deleteImageDialog() {
		if (dText == null || TextUtils.isEmpty(dText)) {
			deleteImage();
			return;
		}
		DialogUtils.showMsgDialog(getContext(), "", dText, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteImage();
			}
		});
	}

	public  void deleteImage() {
		// The index is read before deleting because the viewer's selection moves afterwards, and
		// both the event and the listener must get the removed position.
		int index = mImageViewer.getCurSel();
		mImageViewer.delImage(index);
		// Recounts from the viewer rather than decrementing, so the cached count matches what the
		// viewer holds.
		mImageCount = mImageViewer.getImageCount();
		updateNumber(mImageViewer.getCurSel());
		Event.sendEvent(EventId.REFRESH_RELEASE_TOPIC, index); 
		// When the last image is gone the page closes, which needs the context to be an XAlien;
		// the listener below is still notified.
		if (mImageCount <= 0) {
			((XAlien) getContext()).onBackPressed();
		}
		if (mListener != null) {
			mListener.getDelIndex(index);
		}
	}

	@Override
	public boolean onBack() {
		return false;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode,
			Intent data) {
		return false;
	}

	@Override
	public void onRestore() {
	}

	@Override
	public void onClose() {
		// Releases the viewer's images after the base page has closed.
		super.onClose();
		mImageViewer.clear();
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
		return false;

	}

	private void updateNumber(int index) {
		// Example: index 2 with 5 images shows 3/5, and with no images the counter is hidden.
		if (mImageCount > 1) {
			mDotNumber.setVisibility(View.GONE);
			mTxNumber.setVisibility(View.VISIBLE);
			mTxNumber.setText(new StringBuilder().append(index + 1).append("/")
					.append(mImageCount).toString());

		} else if (mImageCount == 1) {
			mDotNumber.setVisibility(View.GONE);
			mTxNumber.setVisibility(View.VISIBLE);
			mTxNumber.setText("1/1");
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
	
	public void setCurBitmap(Bitmap bitmap) {
		mImageViewer.setCurBitmap(bitmap);
	}

	public ArrayList<ImageStore.ImageInfo> getImages() {
		return mImageViewer.getImages();
	}
	
	public int getImagesSize() {
		return getImages().size();
	}
	
	/**
	 * Order matters: the count is cached first, and the selection is applied after the images so
	 * that it indexes the new list. sel should be a valid index into imgs.
	 */
	public void setImages(ImageStore.ImageInfo[] imgs, int sel) {
		delIndex = sel;
		mImageCount = imgs.length;
		mImageViewer.setImages(imgs);
		mImageViewer.setSel(sel);
		updateNumber(sel);
	}

	/**
	 * Same sequence as the ImageInfo overload, for plain path or URL strings.
	 */
	public void setImages(String[] imgs, int sel) {
		delIndex = sel;
		mImageCount = imgs.length;
		mImageViewer.setImages(imgs);
		mImageViewer.setSel(sel);
		updateNumber(sel);
	}
	
	public void setDialogText(String dText) {
		this.dText = dText;
	}
	
	public void setIDelImageListener(IDelImage listener) {
		this.mListener = listener;
	}
	
	public void setDownloadDir(String path) {
		mImageViewer.setUrlImageCachePath(path);
	}
	
	/**
	 * Callback that receives the zero-based position of each image removed by deleteImage.
	 */
	public interface IDelImage {
		public void getDelIndex(int index);
	}
	
}
