/*
 * Shows a full-screen image pager over an ImageViewer, with a top bar (back button, position
 * counter, check toggle) and a bottom bar (selected count, finish button) that a tap on the image
 * hides or shows. Callers load images through one of the setImages variants, which build the
 * ischeck array in step with the images and set the viewer's selection. From then on the viewer's
 * switch callback drives updateNumber, which keeps the counter and check icon in step with the
 * shown index. The check button flips entries in ischeck and the count text. onClose reports the
 * chosen or dropped indices through Event. A long press offers saving the shown bitmap as a JPEG.
 */
package com.gardenix.common.friendbytag;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;
import com.gardenix.common.photopicker.BottomDialog;
import com.gardenix.common.photopicker.ImageStore.ImageInfo;
import com.gardenix.common.photopicker.ImageViewer;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.Event;
import com.gardenix.framework.EventId;
import com.gardenix.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MImageBrowserNoTitle extends BasePage {
	/**
	 * Image count from the last setImages call; at zero updateNumber hides the counter.
	 */
	private int mImageCount = 0;
	private ImageViewer mImageViewer;

	private LinearLayout mDotNumber;
	private LinearLayout mProgressBarContainer;

	private ProgressBar mProgressBar;
	private TextView mProgressTitle;
	private TextView mTxNumber;

	private TextView check, back, finish, num_view;

	/**
	 * Index last passed to updateNumber; the check button toggles ischeck at this index.
	 */
	private int cur_index;
	/**
	 * One selection flag per image, built by the setImages variants; updateNumber, the check click
	 * and onClose all index it, so a setImages call must come first.
	 */
	boolean ischeck[];

	RelativeLayout prebottombar;
	RelativeLayout pretopbar;
	/**
	 * Set only by setImagessinglepreview and passed along in the ALLOW_ADD_DEL_PICK event.
	 */
	ImageInfo[] mImageInfos;
	/**
	 * True while the bars are visible; the tap listener flips it together with their visibility.
	 */
	boolean ishide = true;
	/**
	 * Chooses which event onClose sends.
	 */
	boolean isallowadddel = false;

	private OnClickListener mOnImgBrowserClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (ishide) {
				pretopbar.setVisibility(View.INVISIBLE);
				prebottombar.setVisibility(View.INVISIBLE);
				ishide = false;
			} else {
				pretopbar.setVisibility(View.VISIBLE);
				prebottombar.setVisibility(View.VISIBLE);
				ishide = true;
			}
		}
	};

	public MImageBrowserNoTitle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public MImageBrowserNoTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public MImageBrowserNoTitle(Context context) {
		super(context);
		initialize(context);
	}
	
	/**
	 * Replaces the finish button's click listener; finish is found during initialize, so this
	 * works on any constructed instance.
	 */
	public void dofinish(OnClickListener onClickListener) {
		finish.setOnClickListener(onClickListener);
	}

	/**
	 * Builds the view tree in stacking order: the viewer is added first, so the bars, dot layout
	 * and progress container added after it draw on top of the image.
	 */
	private void initialize(Context context) {
		setBackgroundColor(0xff000000);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mImageViewer = new ImageViewer(context);
		addView(mImageViewer, params);
		mImageViewer.showNoMoreTips(false);
		mImageViewer.setOnClickListener(mOnImgBrowserClickListener);

		Mylistener mylistener = new Mylistener();
		pretopbar = new RelativeLayout(context);
		pretopbar.setBackgroundColor(0xfff0f0f0);
		// -1 is MATCH_PARENT width; the 128 height is scaled through Utils.getRealPixel2.
		RelativeLayout.LayoutParams preparams = new RelativeLayout.LayoutParams(-1, Utils.getRealPixel2(128));
		preparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(pretopbar, preparams);

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params1.addRule(RelativeLayout.CENTER_VERTICAL);
		params1.leftMargin = Utils.getRealPixel2(22);
		back = new TextView(context);
		back.setBackgroundResource(R.drawable.framework_back_normal);
		back.setOnClickListener(mylistener);
		pretopbar.addView(back, params1);

		// number
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.CENTER_IN_PARENT);

		mTxNumber = new TextView(context);
		mTxNumber.setText("");
		mTxNumber.setTextColor(0xff000000);
		mTxNumber.setTextSize(14);
		pretopbar.addView(mTxNumber, params2);

		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params3.addRule(RelativeLayout.CENTER_VERTICAL);
		params3.rightMargin = Utils.getRealPixel2(22);
		check = new TextView(context);
		check.setBackgroundResource(R.drawable.preview_checked_icon);
		check.setOnClickListener(mylistener);
		pretopbar.addView(check, params3);

		// The inflated layout must hold the ids mylayout, number and finish, since num_view and
		// finish are looked up inside it.
		prebottombar = (RelativeLayout) (LayoutInflater.from(context).inflate(
				R.layout.preview_bottom_bar, null));
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(-1,
				Utils.getRealPixel2(98));
		param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(prebottombar, param);

		RelativeLayout r = (RelativeLayout) prebottombar
				.findViewById(R.id.mylayout);
		num_view = (TextView) r.findViewById(R.id.number);
		finish = (TextView) prebottombar.findViewById(R.id.finish);

		// numbers indicator
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params4.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params4.bottomMargin = Utils.getRealPixel2(30);
		mDotNumber = new LinearLayout(context);
		addView(mDotNumber, params4);

		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params5.addRule(RelativeLayout.CENTER_IN_PARENT);

		mProgressBarContainer = new LinearLayout(context);
		addView(mProgressBarContainer, params5);
		mProgressBarContainer.setOrientation(LinearLayout.VERTICAL);
		// Stays hidden until the viewer reports a load start.
		mProgressBarContainer.setVisibility(View.GONE);

		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lparams.gravity = Gravity.CENTER_HORIZONTAL;
		mProgressBar = new ProgressBar(context);
		mProgressBarContainer.addView(mProgressBar, lparams);

		LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lparams1.gravity = Gravity.CENTER_HORIZONTAL;
		mProgressTitle = new TextView(context);
		mProgressTitle.setTextColor(0xffff0052);
		mProgressTitle.setTextSize(12);
		mProgressBarContainer.addView(mProgressTitle, lparams1);
		mProgressTitle.setVisibility(View.GONE);

		mImageViewer.setLoadListener(new ImageViewer.OnLoadListener() {

			@Override
			public void onStart(ImageInfo img) {
				mProgressBarContainer.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.VISIBLE);
				// The download text appears only when the image path is not an existing local
				// file, meaning it must be fetched.
				if (img != null && !new File(img.image).exists()) {
					mProgressTitle.setVisibility(View.VISIBLE);
					mProgressTitle.setText("图片下载中...");
				} else {
					mProgressTitle.setVisibility(View.GONE);
				}
			}

			@Override
			public void onEnd(ImageInfo img, boolean succeed) {
				if (img != null && !succeed) {
					mProgressBar.setVisibility(View.GONE);					
					mProgressTitle.setVisibility(View.VISIBLE);
					if (img.image.startsWith("http://"))
						mProgressTitle.setText("图片下载失败！");
					else 
						mProgressTitle.setText("图片已删除！");
				} else {
					mProgressBarContainer.setVisibility(View.GONE);
				}
			}

			@Override
			public void onProgress(int current, int all) {
				String strProgress;
				// Above 1024 bytes total, whole kilobytes are shown: current 5000 of 20480 gives
				// "4KB/20KB"; otherwise raw bytes.
				if (all > 1024) {
					strProgress = (current / 1024) + "KB/" + (all / 1024) + "KB";
				} else {
					strProgress = current + "B/" + all + "B";
				}
				mProgressTitle.setVisibility(View.VISIBLE);
				mProgressTitle.setText("图片下载中..." + strProgress);
			}

		});

		mImageViewer.setSwitchListener(new ImageViewer.OnSwitchListener() {

			@Override
			public void onSwitch(ImageInfo img, int index) {
				// Keeps the counter and check icon in step as the user pages.
				updateNumber(index);
			}

		});
		mImageViewer.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				final Bitmap image = mImageViewer.getCurBitmap();
				// Only when a bitmap is loaded does a long press show the save dialog.
				if (image != null) {
					BottomDialog dialog = new BottomDialog(getContext());
					dialog.setMenuTitle("保存到手机");
					dialog.setOnDialogChooseListener(new BottomDialog.OnDialogChooseListener() {

						@Override
						public void onChooseOk() {
							final String picPath = mImageViewer.getCurImage().image;
							File file;
							file = new File(picPath);
							// an existing local image file needs no saving
							if (file.exists() && (picPath.toLowerCase().lastIndexOf(".jpg") != -1 ||
									picPath.toLowerCase().lastIndexOf(".jpeg") != -1 ||
									picPath.toLowerCase().lastIndexOf(".png") != -1 ||
									picPath.toLowerCase().lastIndexOf(".gif") != -1)) {
								Toast.makeText(getContext(), "图片已存在" + mImageViewer.getCurImage().image, Toast.LENGTH_SHORT).show();
								return;
							}

							// The target name is built from the image path by getFileName; an
							// older file with that name is deleted so the write starts fresh.
							String fileName = getFileName(mImageViewer.getCurImage().image);
							file = new File(fileName);
							if (file.exists()) {
								file.delete();
							}

							try {
								FileOutputStream out = new FileOutputStream(file);
								// Always writes JPEG at quality 90; a false return is turned into
								// an IOException so the same catch deletes the partial file and
								// shows the failure toast.
								boolean saved = image.compress(Bitmap.CompressFormat.JPEG, 90, out);
								out.flush();
								out.close();
								if (!saved) {
									throw new IOException();
								}
							} catch (Exception e) {
								file.delete();
								Toast.makeText(getContext(), "保存失败", Toast.LENGTH_SHORT).show();
								return;
							}

							Toast.makeText(getContext(), "已保存到" + fileName, Toast.LENGTH_SHORT).show();
							// After a successful write the saved path is handed to Utils.fileScan.
							Utils.fileScan(getContext(), fileName);
						}

						@Override
						public void onChooseCancel() {}

					});
					dialog.show();
				}

				// Returning false leaves the long click unconsumed.
				return false;
			}

		});
	}

	/**
	 * Creates the save directory under the sdcard path if needed and returns a file name made by
	 * Utils.createFileNameByUrl plus ".jpg".
	 */
	private String getFileName(String mImageUrl) {
		String directory = Utils.getSdcardPath() + "/XAlien/appdata/yue_image";
		File f = new File(directory);
		if (!f.exists()) {
			f.mkdirs();
		}
		return directory + "/" + Utils.createFileNameByUrl(mImageUrl) + ".jpg";
	}

	/**
	 * With at least one image it shows a 1-based position, index 2 of 5 giving "3/5", records
	 * cur_index and picks the check icon from ischeck; index must lie within ischeck. The dot
	 * layout is hidden in both branches.
	 */
	private void updateNumber(int index) {
		if (mImageCount >= 1) {
			mDotNumber.setVisibility(View.GONE);
			mTxNumber.setVisibility(View.VISIBLE);
			mTxNumber.setText((index + 1) + "/" + mImageCount);
			cur_index = index;
			if (ischeck[cur_index] == true) {
				check.setBackgroundResource(R.drawable.preview_checked_icon);

			} else {
				check.setBackgroundResource(R.drawable.preview_uncheck_icon);
			}
		} else {
			mDotNumber.setVisibility(View.GONE);
			mTxNumber.setVisibility(View.GONE);
		}
	}

	public int getCurSel() {
		return this.mImageViewer.getCurSel();
	}

	public Bitmap getCurBitmap() {
		return mImageViewer.getCurBitmap();
	}

	public void setCurBitmap(Bitmap b) {
		mImageViewer.setCurBitmap(b);
	}

	public java.util.ArrayList<ImageInfo> getImages() {
		return mImageViewer.getImages();
	}

	public int getImagesSize() {
		return mImageViewer.getImages().size();
	}

	/**
	 * Every image starts checked and num_view shows the total; ischeck is built before
	 * updateNumber reads it.
	 */
	public void setImages(ImageInfo[] imgs, int sel) {

		mImageCount = imgs.length;
		ischeck = new boolean[mImageCount];
		for (int i = 0; i < imgs.length; i++) {
			ischeck[i] = true;
		}

		mImageViewer.setImages(imgs);
		mImageViewer.setSel(sel);
		updateNumber(sel);
		num_view.setText(mImageCount + "");
	}

	/**
	 * Marks only the indices in list as checked, walking list and images together. Example: 4
	 * images, list [1,3]: index 0 stays false, 1 becomes true, 2 stays false, 3 becomes true.
	 * Unmatched indices keep the array's default false. num_view shows list.size(), not the count
	 * of matches.
	 */
	public void setImagessinglepreview(ImageInfo[] imgs, int sel, ArrayList<Integer> list, boolean state) {
		this.mImageInfos = imgs;
		this.isallowadddel = state;
		mImageCount = imgs.length;
		ischeck = new boolean[mImageCount];

		// list holds the checked indices in ascending order
		int temp_index = 0;
		for (int i = 0; i < imgs.length; i++) {
			if (temp_index < list.size()) {
				if (list.get(temp_index) == i) {
					ischeck[i] = true;
					temp_index++;
				}
			} else {
				ischeck[i] = false;
			}
		}

		mImageViewer.setImages(imgs);
		mImageViewer.setSel(sel);
		updateNumber(sel);
		num_view.setText(list.size() + "");
	}

	/**
	 * Same as the ImageInfo variant, for plain path strings.
	 */
	public void setImages(String[] imgs, int sel) {

		mImageCount = imgs.length;
		ischeck = new boolean[mImageCount];
		for (int i = 0; i < imgs.length; i++) {
			ischeck[i] = true;
		}

		mImageViewer.setImages(imgs);
		mImageViewer.setSel(sel);
		updateNumber(sel);
		num_view.setText(mImageCount + "");
	}

	public void setDownloadDir(String dir) {
		mImageViewer.setUrlImageCachePath(dir);
	}

	/**
	 * Handles the back and check buttons; back closes this page through
	 * XAlien.main.closePopupPage.
	 */
	class Mylistener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == back) {
				XAlien.main.closePopupPage(MImageBrowserNoTitle.this);
			}

			if (v == check) {
				// The running selected count lives only in num_view's text, so it is parsed back
				// before each change and written again after.
				int num = Integer.parseInt(num_view.getText().toString());
				if (ischeck[cur_index] == true) {
					v.setBackgroundResource(R.drawable.preview_uncheck_icon);
					ischeck[cur_index] = false;
					num -= 1;
					num_view.setText(num + "");

				} else {
					// A selection already at 9 shows the limit toast and leaves the flag, icon and
					// count unchanged; unchecking has no lower limit.
					if (num >= 9) {
						Toast.makeText(getContext(), "最多选择9张图", Toast.LENGTH_SHORT)
								.show();
					} else {
						v.setBackgroundResource(R.drawable.preview_checked_icon);
						ischeck[cur_index] = true;
						num += 1;
						num_view.setText(num + "");
					}
				}
			}
		}
	}

	public static interface OnSendClickListener {
		void OnSendClick();
	}

	/*
	 * 回调接口
	 */
	public static interface BtnEventListener {
		void onBeautify(String path);

		void onShare(String filename);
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
		// Clears the viewer, then splits indices: ischeck [true,false,true] gives index [1] with j
		// = 1 and index2 [0,2] with k = 2. Both arrays are full length, so j and k tell the
		// receiver how many entries are valid.
		super.onClose();
		mImageViewer.clear();
		// collect unchecked (index) and checked (index2) positions to report back
		int index[] = new int[ischeck.length];
		int index2[] = new int[ischeck.length];
		int j = 0, k = 0;
		for (int i = 0; i < ischeck.length; i++) {
			if (!ischeck[i]) {
				index[j] = i;
				j++;
			} else {
				index2[k] = i;
				k++;
			}
		}
		// In add/delete mode the checked indices go out with their count and the image infos;
		// otherwise only the unchecked indices and their count are sent.
		if (isallowadddel) {
			Event.sendEvent(EventId.ALLOW_ADD_DEL_PICK, index2, k, mImageInfos);
		} else {
			Event.sendEvent(EventId.SET_UNPICK_PIC, index, j);
		}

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
