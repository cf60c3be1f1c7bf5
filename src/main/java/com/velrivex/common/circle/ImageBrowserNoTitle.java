/*
 * Full-screen image viewer page: a white top bar with a back button on the left, a position
 * counter in the centre and a delete button on the right, above an ImageViewer. setImages loads
 * the images and selection and sets mImageCount, which drives the counter; the switch listener
 * keeps the counter current as the user pages. The load listener drives a centred progress overlay
 * for downloads. A long press offers to save the current bitmap as a JPEG. Delete optionally asks
 * for confirmation, removes the image from the viewer, sends a refresh event, notifies IDelImage
 * and leaves the page once no images remain.
 */
package com.velrivex.common.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.common.photopicker.BottomDialog;
import com.velrivex.common.photopicker.ImageStore;
import com.velrivex.common.photopicker.ImageViewer;
import com.velrivex.ctrls.BottomPopuWindow;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;
import com.garnefen.circle.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ImageBrowserNoTitle extends BasePage {
	private ImageViewer mImageViewer;
	private LinearLayout mProgressBarContainer;
	private ProgressBar mProgressBar;
	private TextView mProgressTitle;
	
	private Button back;
	
	private TextView delete;

	private String[] caseStr;
	private int delIndex;
	/**
	 * Optional callback told the index of each deleted image; may stay null.
	 */
	private IDelImage mListener;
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

	private LinearLayout mDotNumber;    //圆点
	private TextView mTxNumber;   //圆点对应的文字 eg 1/x
	/**
	 * Kept in step by setImages and deleteImage, not by the viewer itself, and read by
	 * updateNumber to choose the counter text.
	 */
	private int mImageCount = 0; //图片总数
	
	/**
	 * Title for the delete confirmation; null or empty skips the confirmation.
	 */
	private String dText;
	
	private void initialize(Context context) {
		setBackgroundColor(Color.BLACK);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);  //返回键在屏幕的上方
		// Title Bar
		RelativeLayout rlayout = new RelativeLayout(context);
		rlayout.setBackgroundColor(Color.WHITE);
		// The bar needs an id so the ImageViewer can be laid out BELOW it.
		rlayout.setId(R.id.image_browser_no_title_bar);
		addView(rlayout, params);

		

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		params1.addRule(RelativeLayout.BELOW, rlayout.getId());
		mImageViewer = new ImageViewer(context);
		addView(mImageViewer, params1);
		mImageViewer.showNoMoreTips(false);
		
		// A tap on the image calls onBackPressed on the Context cast to Activity, so this page
		// must be built with an Activity context or the cast throws.
		mImageViewer.setOnClickListener(mOnImgBrowserClickListener);

		RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rparams.addRule(RelativeLayout.CENTER_VERTICAL);  
		rparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		delete = new TextView(context);
		delete.setTextColor(Color.WHITE);
		delete.setTextSize(14);
		delete.setBackgroundResource(R.drawable.img_browser_delete_selector);
		// Tapping it goes through deleteImageDialog, which is wired further down.
		rlayout.addView(delete, rparams);
		
		//back btn
		RelativeLayout.LayoutParams rparams1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rparams1.addRule(RelativeLayout.CENTER_VERTICAL);  
		rparams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		back = new Button(context);
		back.setBackgroundResource(R.drawable.framework_back_btn);
		rlayout.addView(back, rparams1);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppContext.back();
			}
		});
		
		
		//number 图片总数
		RelativeLayout.LayoutParams rparams2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rparams2.addRule(RelativeLayout.CENTER_IN_PARENT);
		mTxNumber = new TextView(context);
		mTxNumber.setText("");
		mTxNumber.setTextColor(0xff333333);
		mTxNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);  //17dp
		rlayout.addView(mTxNumber,rparams2);
		
		
		//dot number
		RelativeLayout.LayoutParams rparams3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rparams3.addRule(RelativeLayout.CENTER_IN_PARENT);
		// updateNumber hides this view in every branch, so position is always shown by mTxNumber.
		mDotNumber = new LinearLayout(context);
		rlayout.addView(mDotNumber,rparams3);
		
		
		// Progress bar
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The overlay starts hidden; onStart shows it when a load begins and onEnd hides it on
		// success.
		mProgressBarContainer = new LinearLayout(context);
		addView(mProgressBarContainer, params2);
		mProgressBarContainer.setOrientation(LinearLayout.VERTICAL);
		mProgressBarContainer.setVisibility(View.GONE);

		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lparams.gravity = Gravity.CENTER_HORIZONTAL;
		mProgressBar = new ProgressBar(context);
		mProgressBarContainer.addView(mProgressBar, lparams);

		LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lparams1.gravity = Gravity.CENTER_HORIZONTAL;
		mProgressTitle = new TextView(context);
		mProgressTitle.setTextColor(0xffff0052);
		mProgressTitle.setTextSize(12);
		mProgressBarContainer.addView(mProgressTitle, lparams1);
		mProgressTitle.setVisibility(View.GONE);
		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteImageDialog();
			}
		});

		mImageViewer.setLoadListener(new ImageViewer.OnLoadListener() {
			@Override
			public void onStart(ImageStore.ImageInfo img) {
				mProgressBarContainer.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.VISIBLE);

				// The progress text appears only when img.image is not an existing local file,
				// meaning the image has to be downloaded first.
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

				// Above 1024 bytes both values are integer-divided by 1024. For example, 52300 of
				// 204800 bytes becomes 51KB/200KB, while 800 of 1000 stays 800B/1000B.
				if (totalSize > 1024) {
					downloadedSize /= 1024;
					totalSize /= 1024;
					strProgress = downloadedSize + "KB/" + totalSize + "KB";
				} else {
					strProgress = downloadedSize + "B/" + totalSize + "B";
				}

				mProgressTitle.setVisibility(View.VISIBLE);
				mProgressTitle.setText("图片下载中..." + strProgress);
			}
		});

		mImageViewer.setSwitchListener(new ImageViewer.OnSwitchListener() {
			@Override
			public void onSwitch(ImageStore.ImageInfo img, int curSel) {
				// curSel is the viewer's zero-based index; updateNumber adds one for display.
				updateNumber(curSel); //对于是第几张的显示
			}
		});
		
		mImageViewer.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The save menu is offered only when a bitmap is currently decoded.
				final Bitmap bitmap = mImageViewer.getCurBitmap();
				
				if (bitmap != null) {
					final BottomDialog dialog = new BottomDialog(getContext());
					dialog.setMenuTitle("保存到手机");
					dialog.setOnDialogChooseListener(new BottomDialog.OnDialogChooseListener() {
						@Override
						public void onChooseOk() {
							String path =  mImageViewer.getCurImage().image;
							File localFile = new File(path);
							// If the current image already is a local file whose lower-cased path
							// contains a jpg, jpeg, png or gif extension anywhere, nothing is
							// written and only a toast is shown.
							if (localFile.exists()
									&& (path.toLowerCase().lastIndexOf(".jpg") != -1
											|| path.toLowerCase().lastIndexOf(".jpeg") != -1
											|| path.toLowerCase().lastIndexOf(".png") != -1 || path
											.toLowerCase().lastIndexOf(".gif") != -1)) {
								Toast.makeText(getContext(),
										"图片已存在" + mImageViewer.getCurImage().image, Toast.LENGTH_SHORT)
										.show();
								return;
							}
							
							// The target path comes from getFileName; any file already at that
							// path is deleted before writing.
							String filePath = getFileName(mImageViewer.getCurImage().image);
							
							File file = new File(filePath);
							if (file.exists()) {
								file.delete();
							}
							
							try {
								FileOutputStream out = new FileOutputStream(file);
								// JPEG at quality 90. If compress returns false or the stream
								// throws, the partly written file is removed and a failure toast
								// is shown; only a full success gets the saved-path toast and the
								// media scan.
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
							Utils.fileScan(getContext(), filePath);
						}
						
						@Override
						public void onChooseCancel() {
							
						}
					});
					dialog.show();
				}
				
				// Returns false, so the long press is not reported as consumed.
				return false;
			}
		});
	}
	/**
	 * Creates the target directory under Utils.getSdcardPath when it is missing, and returns a new
	 * name from Utils.createFileName with a .jpg suffix inside that directory.
	 */
	private String getFileName(String path){
		String dirName = Utils.getSdcardPath() + "/XAlien/appdata/circle_image";
		
		File dirFile = new File(dirName);
		
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		
		String fileName = "";
		if (path != null) {			
			fileName = path.substring(path.lastIndexOf("/"));
			if (fileName.contains("?")) {
				fileName = fileName.substring(0, fileName.lastIndexOf("?"));
			}
		}
		
		 return dirName + "/" + Utils.createFileName() + ".jpg";
	}

	/*---------------------------------------------------------------------------------------------------------
	 -------------------------------------------IMG 点击监听	-------------------------------------------------
	 ---------------------------------------------------------------------------------------------------------*/
	private View.OnClickListener mOnImgBrowserClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			((Activity) ImageBrowserNoTitle.this.getContext()).onBackPressed();
		}
	};

	/*---------------------------------------------------------------------------------------------------------
	 -------------------------------------------删除图片	-----------------------------------------------------
	 ---------------------------------------------------------------------------------------------------------*/
	private void deleteImageDialog() {
		// 如果没有设置要删除窗口内容，直接开始删除
		if ((dText == null) || TextUtils.isEmpty(dText)) {
			deleteImage();
			return;
		}

		// 弹出询问窗口，确认要删除图片
		final BottomPopuWindow window = new BottomPopuWindow(getContext());
		window.setTitle(dText);
		window.addCustomBtn("删除", true, new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The popup is dismissed before deleting, so it is gone even when the page closes
				// because the last image was removed.
				window.dismiss();
				deleteImage();
			}
		});
		window.show(this);
	}

	public void deleteImage() {
		// The index is read before the delete, so the event and the listener both get the removed
		// image's position rather than the new selection.
		int index = mImageViewer.getCurSel();
		mImageViewer.delImage(index);

		// The count is read back from the viewer after the delete. For example, removing one of
		// three images leaves 2, and the counter then shows the viewer's new selection out of 2.
		mImageCount = mImageViewer.getImageCount(); //新图片总数
		updateNumber(mImageViewer.getCurSel());

		// 发送删除图片事件
		Event.sendEvent(EventId.REFRESH_RELEASE_TOPIC, index);

		// When the last image is removed the page goes back, and the listener below is still told
		// the index.
		if (mImageCount <= 0) {
			AppContext.back();
		}

		if (mListener != null) {
			mListener.getDelIndex(index);
		}
	}

	/*---------------------------------------------------------------------------------------------------------
	 ------------------------------------更新圆点等par------------------------------------------------
	 ---------------------------------------------------------------------------------------------------------*/
	//参数是当前是第几张
	private void updateNumber(int curSel) {
		// With more than one image the counter reads curSel+1 over the count, e.g. curSel 0 of 5
		// shows 1/5. With exactly one it reads 1/1, and with none the text is hidden.
		if (mImageCount > 1) {
			mDotNumber.setVisibility(View.GONE);
			mTxNumber.setVisibility(View.VISIBLE);
			mTxNumber.setText((curSel + 1) + "/" + mImageCount);
		} else if (mImageCount == 1) {
			mDotNumber.setVisibility(View.GONE); 
			mTxNumber.setVisibility(View.VISIBLE);
			mTxNumber.setText("1/1");
		} else {
			mDotNumber.setVisibility(View.GONE);
			mTxNumber.setVisibility(View.GONE);
		}
	}

	/*---------------------------------------------------------------------------------------------------------
	 -------------------------------------------ImageViewer tools	---------------------------------------------
	 ---------------------------------------------------------------------------------------------------------*/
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
	public int getImagesSize(){
		return mImageViewer.getImages().size();
	}
	/**
	 * The count comes from the array length before the viewer is filled. The selection is set
	 * after the images, and then the counter is refreshed.
	 */
	public void setImages(ImageStore.ImageInfo[] values, int curSel) {
		delIndex = curSel;
		mImageCount = values.length;
		mImageViewer.setImages(values);
		mImageViewer.setSel(curSel);
		updateNumber(curSel);
	}
	/**
	 * Same steps as the ImageInfo overload, for plain path or URL strings.
	 */
	public void setImages(String[] values, int curSel) {
		delIndex = curSel;
		mImageCount = values.length;
		mImageViewer.setImages(values);
		mImageViewer.setSel(curSel);
		updateNumber(curSel);
	}

	/*---------------------------------------------------------------------------------------------------------
	 -------------------------------------------弹出对话框父类内设置	---------------------------------------------
	 ---------------------------------------------------------------------------------------------------------*/
	public void setDialogText(String text) {
		dText = text;
	}

	/*---------------------------------------------------------------------------------------------------------
	 -------------------------------------------set获取删除当前图片监听	-------------------------------------------
	 ---------------------------------------------------------------------------------------------------------*/
	public void setIDelImageListener(IDelImage listener) {
		this.mListener = listener;
	}

	public interface IDelImage {
		public void getDelIndex(int index);
	}

	/*---------------------------------------------------------------------------------------------------------
	 -------------------------------------------设置下载路径	-------------------------------------------------
	 ---------------------------------------------------------------------------------------------------------*/
	public void setDownloadDir(String dir) {
		// Passed to the viewer as the cache directory for images loaded from URLs.
		mImageViewer.setUrlImageCachePath(dir);
	}

	/**
	 * Returns false, as do the activity hooks below, so none of these events is marked as handled
	 * here.
	 */
	@Override
	public boolean onBack() {
		return false;
	}

	
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {

		return false;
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

	@Override
	public void onClose() {
		// The base close runs first, then the viewer's images are cleared.
		super.onClose();
		mImageViewer.clear();
	}

	public interface OnSendClickListener {
		public void OnSendClick();
	}

	/**
	 * 底部点击提交后的监听对象，接收提交后的 触发事件
	 */
	public interface BtnEventListener {

		/**
		 * 触发分享
		 * 
		 * @param text
		 */
		public void onShare(String text);

		/**
		 * 触发美化
		 * 
		 * @param text
		 */
		public void onBeautify(String text);
	}
}
