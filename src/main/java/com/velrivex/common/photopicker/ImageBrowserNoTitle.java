/*
 * Shows a full-screen, swipeable set of images through an ImageViewer on a black page, with a page
 * indicator and a loading panel drawn over it. Callers pass images to setImages, which records the
 * count and the start selection and then draws the indicator; after that, the viewer's switch
 * callback keeps the indicator in step as the user swipes. The viewer's load callbacks drive the
 * centered progress panel, which shows download progress or a failure message. A tap hands off to
 * the host activity's back handling, and a long press offers to save the shown bitmap as a JPEG
 * under the external storage path.
 */
package com.velrivex.common.photopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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

import com.velrivex.common.photopicker.BottomDialog.OnDialogChooseListener;
import com.velrivex.common.photopicker.ImageStore.ImageInfo;
import com.velrivex.common.photopicker.ImageViewer.OnLoadListener;
import com.velrivex.common.photopicker.ImageViewer.OnSwitchListener;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;
import com.garnefen.circle.ViewOnClickAction;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ImageBrowserNoTitle extends BasePage {

	/**
	 * Fills the whole page; each getter and image setter below delegates to it.
	 */
	private ImageViewer mImageViewer;

	private ProgressBar mProgressBar;
	private TextView mProgressTitle;

	/**
	 * Row of dot views, used as the indicator when there are 2 to 9 images.
	 */
	private LinearLayout mDotNumber;
	private TextView mTxNumber;
	/**
	 * Set only by setImages; updateNumber reads it to choose between dots, a text counter or no
	 * indicator.
	 */
	private int mImageCount = 0;

	public interface BtnEventListener
	{
		public void onShare(String filename);
		public void onBeautify(String filename);
	}
	
	/**
	 * Vertical stack of spinner and status text, centered over the viewer and hidden until a load
	 * starts.
	 */
	private LinearLayout mProgressBarContainer;
	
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
		
		RelativeLayout.LayoutParams Params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// The viewer is added first so the counter, dots and progress panel added later are drawn
		// on top of it.
		mImageViewer = new ImageViewer(context);
		this.addView(mImageViewer,Params);
		
		mImageViewer.showNoMoreTips(false);
		mImageViewer.setOnClickListener(mOnImgBrowserClickListener);
		
		RelativeLayout.LayoutParams TextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
		LayoutParams.WRAP_CONTENT);
		// mTxNumber and mDotNumber sit at the same spot; updateNumber makes at most one of them
		// visible.
		TextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		TextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		TextParams.bottomMargin = Utils.getRealPixel2(30);
		mTxNumber = new TextView(context);
		mTxNumber.setVisibility(View.GONE);
		mTxNumber.setText("");
		mTxNumber.setTextColor(Color.WHITE);
		mTxNumber.setTextSize(14);
		this.addView(mTxNumber,TextParams);
		
		RelativeLayout.LayoutParams DotNumParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
		LayoutParams.WRAP_CONTENT);
		DotNumParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		DotNumParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		DotNumParams.bottomMargin = Utils.getRealPixel2(30);
		mDotNumber = new LinearLayout(context); 
		mDotNumber.setOrientation(LinearLayout.HORIZONTAL);
		this.addView(mDotNumber,DotNumParams);

		
		RelativeLayout.LayoutParams  progress_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		progress_params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mProgressBarContainer = new LinearLayout(context);
		this.addView(mProgressBarContainer,progress_params);
		mProgressBarContainer.setOrientation(LinearLayout.VERTICAL);
		mProgressBarContainer.setVisibility(GONE);

		LinearLayout.LayoutParams lparams2 =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		lparams2.gravity = Gravity.CENTER_HORIZONTAL;

		mProgressBar = new ProgressBar(context);
		mProgressBarContainer.addView(mProgressBar,lparams2);

		LinearLayout.LayoutParams lparams3 =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
		lparams3.gravity = Gravity.CENTER_HORIZONTAL;
		mProgressTitle = new TextView(context);
		mProgressTitle.setTextColor(0xFFFF0052);
		mProgressTitle.setTextSize(12);
		mProgressBarContainer.addView(mProgressTitle,lparams3);

		mProgressTitle.setVisibility(GONE);

		mImageViewer.setLoadListener(new OnLoadListener() {
			
			@Override
			public void onStart(ImageInfo img) {
				mProgressBarContainer.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.VISIBLE);

				// A path that does not exist locally is treated as still being fetched, so the
				// download label is shown; an existing file gets only the spinner.
				if(img != null && !new File(img.image).exists()) {
					mProgressTitle.setVisibility(VISIBLE);
					mProgressTitle.setText("图片下载中...");
				} else {
					mProgressTitle.setVisibility(GONE);
				}

			}
			
			@Override
			public void onEnd(ImageInfo img, boolean success) {
				if(img != null && !success) {
					mProgressBar.setVisibility(View.GONE);

					mProgressTitle.setVisibility(View.VISIBLE);

					if(img.image.startsWith("http://")){
						mProgressTitle.setText("图片下载失败！");
					}else{
						mProgressTitle.setText("图片已删除！");
					}


				} else {
					mProgressBarContainer.setVisibility(View.GONE);
				}

			}
			
			@Override
			public void onProgress(int downloadedSize, int totalSize) {
				String strProgress = "";
				
				// Sizes above 1024 bytes are shown in whole KB by integer division, so 1536 of
				// 2048 reads "1KB/2KB"; a total of exactly 1024 or less stays in bytes, such as
				// "500B/1000B".
				if(totalSize > 1024) {
					strProgress = downloadedSize/1024 + "KB/" + totalSize/1024 + "KB";
				} else {
					strProgress = downloadedSize + "B/" + totalSize + "B";
				}
				
				mProgressTitle.setVisibility(View.VISIBLE);
				mProgressTitle.setText("图片下载中..."  + strProgress);
			}
		});


		mImageViewer.setSwitchListener(new OnSwitchListener() {
			
			@Override
			public void onSwitch(ImageInfo img, int sel) {
				// Swipes pass the new index here, which recolors the dots or rewrites the text
				// counter.
				updateNumber(sel);
			}
		});    
		
	     this.mImageViewer.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) 
				{
					final Bitmap bm = mImageViewer.getCurBitmap();

					// The save dialog is offered only while the viewer holds a decoded bitmap;
					// otherwise the long press does nothing.
					if (bm!=null)
					{
						BottomDialog dialog = new BottomDialog(getContext());
						dialog.setMenuTitle("保存到手机");
						dialog.setOnDialogChooseListener(new OnDialogChooseListener() {
							
							@Override
							public void onChooseOk() {

								// The save is dropped whenever ViewOnClickAction.viewOnClick
								// returns false for this resource id.
								if (ViewOnClickAction.viewOnClick(R.integer.查看大图保存图片) == false) return;
								String img_name = mImageViewer.getCurImage().image;
								File f = new File(img_name);
								
								// A new file is written when the current path is not an existing
								// file, as with a URL, or when its lower-cased name contains none
								// of the four extensions; an existing file with one of them is
								// only reported. Because lastIndexOf is used, the extension may
								// appear anywhere in the name.
								if(!f.exists() || (
										img_name.toLowerCase().lastIndexOf(".jpg") == -1
										&& img_name.toLowerCase().lastIndexOf(".jpeg") == -1
										&& img_name.toLowerCase().lastIndexOf(".png") == -1
										&& img_name.toLowerCase().lastIndexOf(".gif") == -1)){

									// The target name is derived from the image's path, so saving
									// the same image again replaces the earlier copy, which is
									// deleted first.
									String name = getFileName(mImageViewer.getCurImage().image);
									f = new File(name);
									if (f.exists()) f.delete();
									// The bitmap is re-encoded as JPEG at quality 90 whatever its
									// source format; an exception from opening, writing or closing
									// the stream shows the failure toast in place of the
									// saved-path toast.
									try
									{
										// 构造文件输出流
										FileOutputStream fos = new FileOutputStream(f);
										// 将Bitmap中的图像以JPEG格式存放到对应的文件输出流
										bm.compress(Bitmap.CompressFormat.JPEG, 90, fos);
										fos.flush();
										fos.close();
										Toast toast = Toast.makeText(getContext(), "已保存到" + name, Toast.LENGTH_SHORT);
										toast.show();

										// Runs only after the stream has been flushed and closed,
										// with the full saved path.
										Utils.fileScan(getContext(), name);
									}
									catch (Exception ex)
									{
										// 写入时出现异常
										Toast.makeText(getContext(), "保存失败", Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast toast = Toast.makeText(getContext(), "图片已存在" + mImageViewer.getCurImage().image, Toast.LENGTH_SHORT);
									toast.show();
								}

							}
							
							@Override
							public void onChooseCancel() {
								
							}
						});
						dialog.show();
					} 
					// Returning false reports the long press as not consumed.
					return false;
				}
			});
	     
	}

	/**
	 * Builds the save path under the external storage root in a fixed subfolder, creating the
	 * folders if missing, and names the file from Utils.createFileNameByUrl plus ".jpg". The
	 * mkdirs result is not checked; if it fails, the later FileOutputStream throws and the caller
	 * shows its failure toast.
	 */
	private String getFileName(String url) {
		String filePath = Utils.getSdcardPath() + "/XAlien/appdata/circle_image";

		File file=new File(filePath);
		if  (!file .exists() && !file .isDirectory())
		{
			file.mkdirs();
		}

		return filePath + "/" + Utils.createFileNameByUrl(url) + ".jpg";
	}

	/**
	 * A tap anywhere on the viewer calls onBackPressed on the host; this needs the page's context
	 * to be an Activity, or the cast throws ClassCastException.
	 */
	private OnClickListener mOnImgBrowserClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			((Activity) getContext()).onBackPressed();

		}
	};

	
	/**
	 * Rebuilds the dot row from scratch with the selected dot lit, clamping a too-large sel to the
	 * last index; a count of 0 or 1 leaves the row empty.
	 */
	private void updateDots(int count, int sel) {
		mDotNumber.removeAllViews();

		
		if (count > 1) {
			if (sel>=count) sel = count-1;

			for (int i=0;i<count;i++) {
				LinearLayout.LayoutParams lparams2 = 
						new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);

				if (i>0) lparams2.leftMargin = Utils.getRealPixel2(10);
				ImageView imageview1 = new ImageView(getContext());
				imageview1.setScaleType(ImageView.ScaleType.CENTER);

				if (i != sel)
				{
					imageview1.setImageResource(R.drawable.framework_dot_gray2);
				}
				else {

					imageview1.setImageResource(R.drawable.framework_dot_light2);
				}
				mDotNumber.addView(imageview1,lparams2);
			}
		}
	}
	
	
	
	/**
	 * Chooses the indicator from mImageCount: 0 or 1 image hides both views, 2 to 9 use dots, and
	 * 10 or more show a 1-based counter, so sel 11 of 12 reads "12/12".
	 */
	private void updateNumber(int sel) {
		if(mImageCount > 1) {
			if (mImageCount <= 9)
			{
				mDotNumber.setVisibility(View.VISIBLE);
				mTxNumber.setVisibility(View.GONE);

				// Dots are recreated only when their number differs from mImageCount, as on the
				// first call or after new images are set; otherwise the existing views are
				// recolored in place on each swipe.
				if(mDotNumber.getChildCount()!= mImageCount)
				{
					mDotNumber.removeAllViews();
					for (int i=0;i<mImageCount;i++) {
						LinearLayout.LayoutParams lparams2 =
								new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);

						if (i!=0)
							lparams2.leftMargin = Utils.getRealPixel2(10);
						ImageView imageview1 = new ImageView(getContext());

						if (i!=sel)
						{
							imageview1.setImageResource(R.drawable.framework_dot_gray2);
						}
						else {

							imageview1.setImageResource(R.drawable.framework_dot_light2);
						}
						mDotNumber.addView(imageview1,lparams2);
					}
				}else{

					int count  = mDotNumber.getChildCount();
					// An out-of-range sel leaves every dot as it was.
					if (sel>=0 && sel < count)
					{
						for (int i= 0;i <count;i++)
						{
							ImageView imageview1 = (ImageView)mDotNumber.getChildAt(i);
							if (i!=sel)
							{
								imageview1.setImageResource(R.drawable.framework_dot_gray2);
							}
							else {

								imageview1.setImageResource(R.drawable.framework_dot_light2);
							}
						}

					}
				}
			}
			else {
				mDotNumber.setVisibility(View.GONE);
				mTxNumber.setVisibility(View.VISIBLE);
				mTxNumber.setText((sel + 1)+ "/" + mImageCount);
			}
		}else{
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

	public void setCurBitmap(Bitmap bm) {
		mImageViewer.setCurBitmap(bm);
	}
	
	public ArrayList<ImageInfo> getImages() {
		return mImageViewer.getImages();
	}

	public int getImagesSize() {
		return mImageViewer.getImages().size();
	}
	
	public void setImages(ImageInfo[] imgs, int sel) {
        // The count must be stored before updateNumber runs, since it reads mImageCount; a null
        // array throws here before the viewer is touched.
        this.mImageCount = imgs.length;
		mImageViewer.setImages(imgs);
		// The selection reaches the viewer before the indicator is drawn for the same index.
		mImageViewer.setSel(sel);

		updateNumber(sel);
	}

	public void setImages(String[] imgs, int sel) {
		// Same order as the ImageInfo overload, for plain path or URL strings.
		this.mImageCount = imgs.length;
		mImageViewer.setImages(imgs);
		mImageViewer.setSel(sel);

		updateNumber(sel);
	}

	public void setDownloadDir(String value) {
		// Passed to the viewer as its cache folder for images loaded from URLs.
		mImageViewer.setUrlImageCachePath(value);
	}

	/**
	 * Returning false here and in the key and activity-result hooks below leaves those events
	 * unhandled by this page.
	 */
	@Override
	public boolean onBack()
	{
		return false;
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
	public void onRestore() {

	}

	@Override
	public void onClose() {
		// The viewer is cleared before the base page's own close logic runs.
		mImageViewer.clear();

		super.onClose();

	}

	public interface OnSendClickListener {

		public void OnSendClick();
	}

}
