/*
 * Shows a full-screen image browser page: a black backdrop that fades in, an AnimImageViewer on
 * top, a page indicator at the bottom and a centred progress panel. The viewer's load, switch,
 * close and long-press callbacks drive those overlays, and a long press offers to save the current
 * bitmap as a JPEG on external storage. setImages must be called to supply the images, since it
 * records the count that the indicator reads. Back is handled in two steps: onBack starts the
 * viewer's exit, then re-issues the back press after a delay while touches are blocked.
 */
package com.velrivex.common.friendpage;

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

import com.velrivex.common.circle.AnimImageViewer;
import com.velrivex.common.photopicker.BottomDialog;
import com.velrivex.common.photopicker.ImageStore;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;
import com.garnefen.circle.ViewOnClickAction;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ImageBrowserNoTitle1 extends BasePage {

	/**
	 * Black full-screen backdrop behind the viewer; it fades in on creation and is hidden when the
	 * viewer reports a close click.
	 */
	private TextView mBgView;
	private AnimImageViewer mImageViewer;
	/**
	 * Number of images last passed to setImages; updateNumber uses it to pick dots, text or
	 * nothing.
	 */
	private int mImageCount = 0;
	private LinearLayout mDotNumber;
	private TextView mTxNumber;

	private LinearLayout mProgressBarContainer;
	private TextView mProgressTitle;
	private ProgressBar mProgressBar;

	private Handler mHandler = new Handler();

	public interface BtnEventListener {
		void onBeautify(String path);
		void onShare(String path);
	}

	/**
	 * Set just before the delayed second back press so that onInterceptTouchEvent swallows every
	 * touch during the exit.
	 */
	private boolean mClose = false;

	public ImageBrowserNoTitle1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public ImageBrowserNoTitle1(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public ImageBrowserNoTitle1(Context context) {
		super(context);
		initialize(context);
	}

	/**
	 * Children are added in z-order: backdrop, viewer, text counter, dot row, then progress panel,
	 * so the overlays draw above the image.
	 */
	private void initialize(Context context) {
		/*
		 * Background View
		 */
		RelativeLayout.LayoutParams lp =
			new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT
			);
		mBgView = new TextView(context);
		mBgView.setBackgroundColor(0xFF000000);
		addView(mBgView,lp);
		/*
		 * ImageViewer
		 */
		lp = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT,
			RelativeLayout.LayoutParams.MATCH_PARENT
		);
		mImageViewer = new AnimImageViewer(context);
		addView(mImageViewer,lp);
		mImageViewer.showNoMoreTips(false);
		mImageViewer.setOnClickListener(mOnImgBrowserClickListener);
		/*
		 * mTxNumber
		 */
		lp =
			new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT
			);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The counter and the dot row share the same bottom-centre spot; updateNumber keeps at
		// most one of them visible.
		lp.bottomMargin = Utils.getRealPixel2(30);
		mTxNumber = new TextView(context);
		mTxNumber.setVisibility(View.GONE);
		mTxNumber.setText("");
		mTxNumber.setTextColor(0xFFffffff);
		mTxNumber.setTextSize(14F);
		addView(mTxNumber,lp);
		/*
		 * mDotNumber
		 */
		lp =
			new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT
			);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.bottomMargin = Utils.getRealPixel2(30);
		mDotNumber = new LinearLayout(context);
		mDotNumber.setOrientation(LinearLayout.HORIZONTAL);
		addView(mDotNumber, lp);
		/*
		 * Progress
		 */
		lp = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT
		);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mProgressBarContainer = new LinearLayout(context);
		addView(mProgressBarContainer,lp);
		mProgressBarContainer.setOrientation(LinearLayout.VERTICAL);
		mProgressBarContainer.setVisibility(View.GONE);

		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT
		);
		llp.gravity = Gravity.CENTER_HORIZONTAL;
		mProgressBar = new ProgressBar(context);
		mProgressBarContainer.addView(mProgressBar, llp);

		llp = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT
		);
		llp.gravity = Gravity.CENTER_HORIZONTAL;
		mProgressTitle = new TextView(context);
		mProgressTitle.setTextColor(0xFFff0052);
		mProgressTitle.setTextSize(12F);
		mProgressBarContainer.addView(mProgressTitle,llp);
		// The title starts hidden and only the load callbacks show it, so a local image shows a
		// bare spinner.
		mProgressTitle.setVisibility(View.GONE);
		/*
		 * Events
		 */
		mImageViewer.setOnCloseClickListener(new OnClickListener()
		{
			public void onClick(View v) {
				mBgView.setVisibility(View.GONE);
			}
		});
		mImageViewer.setLoadListener(new AnimImageViewer.OnLoadListener() {

			@Override
			public void onStart(ImageStore.ImageInfo img) {
				mProgressBarContainer.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.VISIBLE);
				// The downloading message appears only when the image path is not an existing
				// local file; a null img shows the spinner alone.
				if(img != null && !(new File(img.image).exists())) {
					mProgressTitle.setVisibility(View.VISIBLE);
					mProgressTitle.setText("图片下载中...");
				}else
					mProgressTitle.setVisibility(View.GONE);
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
				}else
					mProgressBarContainer.setVisibility(View.GONE);
			}

			@Override
			public void onProgress(int downloadedSize,int totalSize) {
				String strProgress;
				// Sizes switch to kilobytes only above 1024 bytes, using integer division; for
				// example 1536 of 2048 bytes reads "1KB/2KB", while a total of exactly 1024 stays
				// in bytes.
				if(totalSize > 1024)
					strProgress = (downloadedSize/1024) + "KB/" + (totalSize/1024) + "KB";
				else
					strProgress = downloadedSize + "B/" + totalSize + "B";

				mProgressTitle.setVisibility(View.VISIBLE);
				mProgressTitle.setText("图片下载中..." + strProgress);
			}
		});
		mImageViewer.setSwitchListener(new AnimImageViewer.OnSwitchListener() {

			@Override
			public void onSwitch(ImageStore.ImageInfo img, int index) {
				updateNumber(index);
			}
		});
		mImageViewer.setOnLongClickListener(new OnLongClickListener()
		{
			public boolean onLongClick(View v)
			{
				// Without a bitmap already decoded for the current image, the long press does
				// nothing and no dialog is shown.
				final Bitmap bitmap = mImageViewer.getCurBitmap();
				if(bitmap != null)
				{
					BottomDialog dlg = new BottomDialog(getContext());
					dlg.setMenuTitle("保存到手机");
					dlg.setOnDialogChooseListener(new BottomDialog.OnDialogChooseListener()
					{
						@Override
						public void onChooseOk()
						{
							if(ViewOnClickAction.viewOnClick(R.integer.查看大图保存图片))
							{
								String url = mImageViewer.getCurImage().image;

								File localFile = new File(url);
								// A source that is already a local file is not copied; any of
								// these extensions appearing anywhere in the lowercased path
								// counts as an image.
								if(localFile.exists() && (url.toLowerCase().lastIndexOf(".jpg") != -1
										|| url.toLowerCase().lastIndexOf(".jpeg") != -1
										|| url.toLowerCase().lastIndexOf(".png") != -1
										|| url.toLowerCase().lastIndexOf(".gif") != -1)) {
									Toast.makeText(getContext(), "图片已存在"+mImageViewer.getCurImage().image, Toast.LENGTH_SHORT).show();
								}else {
									// Otherwise the already-decoded bitmap is re-encoded as JPEG
									// at quality 90 into a name derived from the source, replacing
									// any file of that name.
									url = getFileName(mImageViewer.getCurImage().image);
									localFile = new File(url);
									if (localFile.exists()) //删除同文件名的文件
										localFile.delete();
									FileOutputStream out = null;
									try {
										out = new FileOutputStream(localFile);
										bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
										out.flush();
										out.close();
										Toast.makeText(getContext(), "已保存到" + url, Toast.LENGTH_SHORT).show();
										// Registers the new file with the media scanner once it
										// has been written.
										Utils.fileScan(getContext(), url);
									} catch (Exception e) {
										Toast.makeText(getContext(), "保存失败", Toast.LENGTH_SHORT).show();
									}
								}
							}
						}
						@Override
						public void onChooseCancel()
						{
						}
					});
					dlg.show();
				}
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		doStartAnim();
	}
	/**
	 * Builds the save path, creating the target directory first if it is missing; the name comes
	 * from Utils.createFileNameByUrl plus a ".jpg" suffix.
	 */
	private String getFileName(String src) {
		String dir = Utils.getSdcardPath() + "/XAlien/appdata/circle_image";
		File localFile = new File(dir);
		if (!localFile.exists())
			localFile.mkdirs();
		return dir + "/" + Utils.createFileNameByUrl(src) + ".jpg";
	}
	private void updateDots(int count, int index) {
		mDotNumber.removeAllViews();
		if(count > 1) {
			if(index >= count)
				index = count - 1;

			for(int i = 0; i < count; i++) {
				LinearLayout.LayoutParams lp =
					new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT
					);
				if(i > 0)
					lp.leftMargin = Utils.getRealPixel2(10);
				ImageView img = new ImageView(getContext());
				img.setScaleType(ImageView.ScaleType.CENTER);
				if(i != index)
					img.setImageResource(R.drawable.framework_dot_gray2);
				else
					img.setImageResource(R.drawable.framework_dot_light2);
				mDotNumber.addView(img, lp);
			}
		}
	}
	/**
	 * With 2 to 9 images a dot per image is shown with the current one lit; with 10 or more a text
	 * counter is shown instead, e.g. index 11 of 12 reads "12/12"; with 0 or 1 both are hidden.
	 */
	private void updateNumber(int index) {
		if(mImageCount > 1) {
			if(mImageCount <= 9 ) {
				mDotNumber.setVisibility(View.VISIBLE);
				mTxNumber.setVisibility(View.GONE);

				// The dot row is rebuilt only when its size differs from the image count;
				// otherwise the existing dots are re-tinted, and an index outside the row leaves
				// them unchanged.
				if(mDotNumber.getChildCount() != mImageCount) {
					mDotNumber.removeAllViews();
					for(int i = 0; i < mImageCount; i++) {
						LinearLayout.LayoutParams lp =
							new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT
							);
						if(i != 0)
							lp.leftMargin = Utils.getRealPixel2(10);
						ImageView dot = new ImageView(getContext());
						if(i != index)
							dot.setImageResource(R.drawable.framework_dot_gray2);
						else
							dot.setImageResource(R.drawable.framework_dot_light2);
						mDotNumber.addView(dot, lp);
					}
				}else {
					int count = mDotNumber.getChildCount();
					if(index >= 0 && index < count) {
						for(int i = 0; i < count; i++) {
							ImageView dot = (ImageView)mDotNumber.getChildAt(i);
							if(i != index)
								dot.setImageResource(R.drawable.framework_dot_gray2);
							else
								dot.setImageResource(R.drawable.framework_dot_light2);
						}
					}
				}
			}else {
				mDotNumber.setVisibility(View.GONE);
				mTxNumber.setVisibility(View.VISIBLE);
				mTxNumber.setText((index + 1) + "/" + mImageCount);
			}
		}else {
			mDotNumber.setVisibility(View.GONE);
			mTxNumber.setVisibility(View.GONE);
		}
	}
	public int getCurSel() { return mImageViewer.getCurSel(); }
	public Bitmap getCurBitmap() { return mImageViewer.getCurBitmap(); }
	public void setCurBitmap(Bitmap bitmap) { mImageViewer.setCurBitmap(bitmap); }

	/**
	 * 获取所有图片对象
	 * @return 图片List
	 */
	public ArrayList<ImageStore.ImageInfo> getImages() {
		return mImageViewer.getImages();
	}
	/**
	 * 获取图片数量
	 */
	public int getImagesSize() {
		return mImageViewer.getImages().size();
	}

	/**
	 * 设置图片
	 * @param imgs 图片数据
	 * @param sel 显示哪张图片
	 */
	public void setImages(ImageStore.ImageInfo[] imgs, int sel) {
		// The count has to be stored before updateNumber runs, because that method reads it; imgs
		// must not be null.
		mImageCount = imgs.length;
		mImageViewer.setImages(imgs);
		mImageViewer.setSel(sel);
		updateNumber(sel);
	}
	public void zoomToCenter(float sx,float sy,float ex,float ey) {
		if(mImageViewer != null) {
			mImageViewer.zoomToCenter(sx, sy, ex, ey);
		}
	}
	public void setImages(String []imgs, int sel) {
		mImageCount = imgs.length;
		mImageViewer.setImages(imgs);
		mImageViewer.setSel(sel);
		updateNumber(sel);
	}
	private void doStartAnim() {
		final AlphaAnimation anim = new AlphaAnimation(0F, 1F);
		anim.setDuration(200);
		mBgView.startAnimation(anim);
	}
	private void doCloseAnim() {
		final AlphaAnimation anim = new AlphaAnimation(1F, 0F);
		anim.setDuration(100);
		anim.setFillAfter(false);

		mBgView.startAnimation(anim);
	}
	public void setDownloadDir(String path) {
		mImageViewer.setUrlImageCachePath(path);
	}

	/**
	 * A tap on the image acts as a back press; the context must be an Activity for the cast to
	 * succeed.
	 */
	private OnClickListener mOnImgBrowserClickListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			((Activity)getContext()).onBackPressed();
		}
	};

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
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public boolean onBack() {
		boolean ret = false;
		if(mImageViewer != null && !isfinish) {
			mImageViewer.onBack();
			isfinish = true;
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mClose = true;
					((Activity)getContext()).onBackPressed();
				}
			}, 300);
			ret = true;
		}
		return ret;
	}
	/**
	 * Latches after the first handled back press so that onBack runs its exit sequence at most
	 * once.
	 */
	boolean isfinish=false;
	@Override
	public void onClose() {
		// Viewer images are cleared before the base page's own close handling runs.
		mImageViewer.clear();
		super.onClose();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(mClose)
			return true;
		return super.onInterceptTouchEvent(ev);
	}

	public interface OnSendClickListener {
		void OnSendClick();
	}
}
