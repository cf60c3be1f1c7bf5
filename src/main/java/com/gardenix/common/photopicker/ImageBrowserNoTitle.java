/*
 * Shows a swipeable set of images full screen on black through an ImageViewer, with a centred
 * progress overlay and a bottom "n/total" label. The viewer's load listener drives the overlay
 * (spinner, byte progress or failure text), and its switch listener keeps the label in step. A
 * plain tap goes back through the host Activity, and a long press offers to save the current
 * bitmap as a JPEG. Callers fill the page through one of the setImages overloads, which record the
 * count that updateNumber reads; onClose clears the viewer.
 */
package com.gardenix.common.photopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnefen.circle.R;
import com.garnefen.circle.UserPermissionManager;
import com.gardenix.framework.BasePage;
import com.gardenix.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ImageBrowserNoTitle extends BasePage {
	/**
	 * Image count from the last setImages call; updateNumber shows the index label only when this
	 * exceeds one.
	 */
	private int mImageCount = 0;
	private TextView mTxNumber;
	/**
	 * Sits in the same bottom-centre spot as mTxNumber; updateNumber hides it in both of its
	 * branches.
	 */
	private LinearLayout mDotNumber;
	private ImageViewer mImageViewer;
	private ProgressBar mProgressBar;
	private LinearLayout mProgressBarContainer;
	private TextView mProgressTitle;
	
	public static interface BtnEventListener {
		public void onShare(String filePath);
		public void onBeautify(String filePath);
	}
	
	public static interface OnSendClickListener {
		public void OnSendClick();
	}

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
	
	/**
	 * Views are added in stacking order: the viewer fills the page, the label and dot row sit at
	 * the bottom, and the progress container is centred above them, hidden until a load starts.
	 */
	private void initialize(Context context) {
		setBackgroundColor(0xff000000);
		
		RelativeLayout.LayoutParams params;
		
		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mImageViewer = new ImageViewer(context);
		addView(mImageViewer, params);
		mImageViewer.showNoMoreTips(false);
		mImageViewer.setOnClickListener(mOnImgBrowserClickListener);
		
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.bottomMargin = Utils.getRealPixel2(30);
		mTxNumber = new TextView(context);
		mTxNumber.setText("");
		mTxNumber.setTextColor(0xffffffff);
		mTxNumber.setTextSize(14);
		addView(mTxNumber, params);
		
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.bottomMargin = Utils.getRealPixel2(30);
		mDotNumber = new LinearLayout(context);
		addView(mDotNumber, params);
		
		RelativeLayout.LayoutParams progressBarLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressBarLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mProgressBarContainer = new LinearLayout(context);
		addView(mProgressBarContainer, progressBarLayoutParams);
		mProgressBarContainer.setOrientation(LinearLayout.VERTICAL);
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
		
		mImageViewer.setLoadListener(new ImageViewer.OnLoadListener() {
			@Override
			public void onStart(ImageStore.ImageInfo img) {
				mProgressBarContainer.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.VISIBLE);
				// A path missing from disk means the viewer still has to fetch the image, so the
				// downloading caption appears; a local file gets only the spinner.
				if(img != null && !new File(img.image).exists()) {
					mProgressTitle.setVisibility(View.VISIBLE);
					mProgressTitle.setText("图片下载中...");
				} else {
					mProgressTitle.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onEnd(ImageStore.ImageInfo img, boolean success) {
				if(img != null && !success) {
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
				String strProgress = "";
				// Totals above 1024 bytes are shown in whole KB using integer division, e.g.
				// 153600 of 409600 bytes gives "150KB/400KB"; smaller totals are shown in bytes.
				if (totalSize > 1024) {
					strProgress = downloadedSize / 1024 + "KB/" + totalSize / 1024 + "KB";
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
				updateNumber(index);
			}
		});
		
		mImageViewer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The save dialog is offered only once a bitmap has been decoded; the listener
                // returns false, so the long click is reported as not consumed.
                final Bitmap bitmap = mImageViewer.getCurBitmap();
                if (bitmap != null) {
                    BottomDialog dialog = new BottomDialog(getContext());
                    dialog.setMenuTitle("保存到手机");
                    dialog.setOnDialogChooseListener(new BottomDialog.OnDialogChooseListener() {
                        @Override
                        public void onChooseOk() {
                            // Behind the permission check, a current image that already exists on
                            // disk with an image extension is not rewritten, and the toast only
                            // shows its path. lastIndexOf matches the extension anywhere in the
                            // lower-cased path.
                            if (UserPermissionManager.checkPermission(R.integer.查看大图保存图片)) {
                                String filePath = mImageViewer.getCurImage().image;
                                File f = new File(filePath);
                                if (f != null && f.exists() && (filePath.toLowerCase().lastIndexOf(".jpg") != -1 ||
                                        filePath.toLowerCase().lastIndexOf(".jpeg") != -1 ||
                                        filePath.toLowerCase().lastIndexOf(".png") != -1 ||
                                        filePath.toLowerCase().lastIndexOf(".gif") != -1)) {
                                    Toast.makeText(getContext(), "图片已存在" + mImageViewer.getCurImage().image, Toast.LENGTH_SHORT).show();
                                } else {
                                    // Otherwise, for example when the image is a URL, the current
                                    // bitmap is written as JPEG at quality 90 to a file named
                                    // after the URL. Any earlier file of that name is replaced,
                                    // and the saved path is passed to Utils.fileScan.
                                    filePath = getFileName(mImageViewer.getCurImage().image);
                                    f = new File(filePath);
                                    if (f.exists()) {// 如果已存在则删除
                                        f.delete();
                                    }
                                    FileOutputStream out = null;
                                    try {
                                        out = new FileOutputStream(f);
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
	
	/**
	 * Casts the context to Activity, so the page must be hosted directly by an Activity.
	 */
	private OnClickListener mOnImgBrowserClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			((Activity)getContext()).onBackPressed();
		}
	};

    /**
     * Builds <sdcard>/XAlien/appdata/yue_image/<name>.jpg and creates the folder on first use; the
     * caller deletes any existing file at that path.
     */
    private String getFileName(String url) {
        String filePath = Utils.getSdcardPath();
        filePath += "/XAlien/appdata/yue_image";
        File file = new File(filePath);
        if (!file.exists())
            file.mkdirs();

        String fileName = Utils.createFileNameByUrl(url) + ".jpg";
        filePath += "/" + fileName;
        return filePath;
    }
	
	/**
	 * index is zero-based, e.g. index 2 of 5 images shows "3/5". With zero or one image, both
	 * indicators are hidden.
	 */
	private void updateNumber(int index) {
		if (mImageCount > 1) {
			mDotNumber.setVisibility(View.GONE);
			mTxNumber.setVisibility(View.VISIBLE);
			mTxNumber.setText((index+1)+"/"+mImageCount);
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
		return mImageViewer.getImages().size();
	}
	
	public void setImages(ImageStore.ImageInfo[] imgs, int sel) {
		// The count is stored before updateNumber runs, because updateNumber reads it; a null
		// array throws here before the viewer is touched, and sel is passed on unchecked.
		mImageCount = imgs.length;
		mImageViewer.setImages(imgs);
		mImageViewer.setSel(sel);
		updateNumber(sel);
	}
	
	public void setImages(String[] imgs, int sel) {
		mImageCount = imgs.length;
		mImageViewer.setImages(imgs);
		mImageViewer.setSel(sel);
		updateNumber(sel);
	}
	
	public void setDownloadDir(String path) {
		mImageViewer.setUrlImageCachePath(path);
	}

	@Override
	public boolean onBack() {
		return false;
	}
	
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		return false;
	}
	
	@Override
	public void onClose() {
		super.onClose();
		// The viewer is cleared after the base close so it releases the images it holds.
		mImageViewer.clear();
	}

	@Override
	public void onRestore() {
		
	}
	
	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
		return false;
	}
}
