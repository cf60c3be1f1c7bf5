/*
 * A photo-selection page that keeps up to nine chosen image paths as thumbnails in a four-column
 * grid, with an "add" tile that is always the grid's last child. Tapping the add tile pops up an
 * entry page offering camera or gallery. Camera shots come back through onActivityResult_2 via a
 * timestamped file path, while a gallery choice replaces every current thumbnail. Because the add
 * tile is always last, every count check treats child count minus one as the number of photos.
 * onBack broadcasts the current paths as an event, and onClose unregisters the event listener and
 * frees the cached screenshot bitmap.
 */
package com.velrivex.common.circle;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.friendbytag.MPhotoPickerPage.OnCancelListener;
import com.velrivex.common.friendbytag.MPhotoPickerPage.OnChooseImageListener;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.permission.OnPermissionResult;
import com.velrivex.common.permission.PermissionUtil;
import com.velrivex.ctrls.PublishEntryPage;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.Event.OnEventListener;
import com.velrivex.framework.EventId;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;
import com.garnefen.circle.AppContext;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SelecteImage extends BasePage {

	/**
	 * Compared against the grid's child count, which includes the add tile, so a count above 9
	 * means nine photos and hides the tile; it is also the picker's selection limit.
	 */
	private final int MAX_PHOTOS_COUNT = 9;

	/**
	 * Request code passed to startActivityForResult in openCamera and matched in
	 * onActivityResult_2.
	 */
	private static final int ALTERDIALOGCARMER = 1;

	private GridLayout mImageLayout;
	private ImageView btnAdd;

	/**
	 * Screenshot from takeFakeGlassScreenShot, taken on the first popup of the entry page and
	 * reused for later popups until onClose recycles it.
	 */
	private Bitmap gaosiBitmap = null;

	/**
	 * Holds the add button and stays the last grid child, because every photo is inserted at index
	 * childCount - 1.
	 */
	private FrameLayout llayout1;
	private TextView releaseBtn;
	private ImageView back;
	/**
	 * Set by openCamera before the camera starts and read back in onActivityResult_2, so the
	 * result handler depends on this field surviving in between.
	 */
	private String cameraPath;

	public SelecteImage(Context context) {
		super(context);

		initialize(context);
	}

	public SelecteImage(Context context, AttributeSet attrs) {
		super(context, attrs);

		initialize(context);
	}

	public SelecteImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initialize(context);
	}

	private void initialize(Context context) {
		initView(context);
	}

	/**
	 * Builds a vertical stack of action bar, a one-pixel divider and the photo grid, with the
	 * action bar's title and button hidden. It also registers the event listener, which only
	 * onClose removes.
	 */
	public void initView(Context context) {
		this.setBackgroundColor(Color.WHITE);

		final int MP = ViewGroup.LayoutParams.MATCH_PARENT;
		final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
		LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(MP, MP);
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(ll_lp);
		this.addView(linearLayout);

		// 顶部导航栏
		FrameLayout actionbar_layout1 = (FrameLayout) LayoutInflater.from(
				context).inflate(R.layout.action_bar, null);
		linearLayout.addView(actionbar_layout1);

		// 横线
		FrameLayout line01 = new FrameLayout(context);
		ll_lp = new LinearLayout.LayoutParams(MP, WC);
		linearLayout.addView(line01, ll_lp);

		View line = new View(context);
		line.setBackgroundColor(0xFFF0F0F0);
		FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(MP,
				Utils.getRealPixel(1));
		line01.addView(line, fl_lp);

		TextView title = (TextView) actionbar_layout1
				.findViewById(R.id.action_bar_title);
		title.setVisibility(View.GONE);
		releaseBtn = (TextView) actionbar_layout1
				.findViewById(R.id.action_bar_btn);
		releaseBtn.setVisibility(View.GONE);

		back = (ImageView) actionbar_layout1
				.findViewById(R.id.action_bar_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppContext.back();
			}
		});

		// 分享的图片视图
		ll_lp = new LinearLayout.LayoutParams(WC, WC);
		ll_lp.topMargin = Utils.getRealPixel(40);
		LinearLayout ilayout = new LinearLayout(context);
		ilayout.setOrientation(LinearLayout.VERTICAL);
		ilayout.setLayoutParams(ll_lp);
		linearLayout.addView(ilayout);

		ll_lp = new LinearLayout.LayoutParams(WC, WC);
		ll_lp.setMargins(Utils.getRealPixel2(30), Utils.getRealPixel2(10),
				Utils.getRealPixel2(30), 0);
		mImageLayout = new GridLayout(context);
		// Four columns by three rows gives twelve cells, enough for nine photos plus the add tile.
		mImageLayout.setColumnCount(4);
		mImageLayout.setRowCount(3);
		mImageLayout.setLayoutParams(ll_lp);
		ilayout.addView(mImageLayout);

		Event.addListener(mOnEventListener);

		llayout1 = new FrameLayout(context);
		llayout1.setBackgroundColor(Color.WHITE);
		GridLayout.LayoutParams gl_lp = new GridLayout.LayoutParams();
		llayout1.setLayoutParams(gl_lp);
		// The add tile starts as the only child, so the photo count (childCount - 1) begins at
		// zero.
		mImageLayout.addView(llayout1);

		btnAdd = new ImageView(context);
		btnAdd.setScaleType(ScaleType.CENTER_INSIDE);
		FrameLayout.LayoutParams fl_lp1 = new FrameLayout.LayoutParams(
				Utils.getRealPixel(156), Utils.getRealPixel(156));
		btnAdd.setImageResource(R.drawable.create_post_page_add_photo_icon);
		btnAdd.setOnClickListener(mOnClickListener);
		llayout1.addView(btnAdd, fl_lp1);
	}

	/**
	 * The file is scanned into the media store whatever the result. A thumbnail is added only when
	 * the camera reports OK and the file exists; otherwise the call falls through to the base
	 * page.
	 */
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == ALTERDIALOGCARMER) {
			File temp = new File(cameraPath);
			Utils.fileScan(getContext(), cameraPath);
			if (resultCode == Activity.RESULT_OK && temp.exists()) {
				// Passing -1 makes addImgLayout use the insertion position as the item's index.
				addImgLayout(cameraPath, -1);
				changeLayout();
				return true;
			}
		}
		return super.onActivityResult_2(requestCode, resultCode, data);
	}

	/**
	 * Pops up the entry page with the beauty camera switched off. Each button closes the entry
	 * page only after the camera or picker has been started.
	 */
	private void openCameraAndPhoto() {
		PublishEntryPage mEntry = new PublishEntryPage(getContext());
		mEntry.useBeautyCamera(false);
		if (gaosiBitmap == null)
			gaosiBitmap = Utils.takeFakeGlassScreenShot(this, 0xdbffffff);
		mEntry.setGaoSiBgk(gaosiBitmap);
		mEntry.setOnClickBtnListener(new PublishEntryPage.OnClickBtnListener() {

			@Override
			public void clickCamera() {
				// With CAMERA already granted the camera opens at once. Otherwise a runtime
				// request opens it on allow, and a denial does nothing, leaving the entry page
				// open.
				boolean hasPermisstion = PermissionUtil.with(AppContext.activity()).has(Manifest.permission.CAMERA);
				if (hasPermisstion) {
					openCamera();
					AppContext.close(mEntry);
				} else {
					AppContext.requestPermission(new String[]{Manifest.permission.CAMERA.toString()}, new OnPermissionResult() {
						@Override
						public void onAllow() {
							openCamera();
							AppContext.close(mEntry);
						}

						@Override
						public void onDanied() {

						}
					});
				}

			}

			@Override
			public void clickPhotos() {
				openPickerPage();
				AppContext.close(mEntry);
			}

			@Override
			public void clickBeautyCamera() {
				
			}
		});
		AppContext.popup(mEntry);
	}

	/**
	 * Builds the output path as a timestamp down to the second plus ".jpg" in a fixed cache
	 * folder, so two shots within one second share a name. Any existing file is deleted first, so
	 * the exists() check in onActivityResult_2 only passes for a fresh capture.
	 */
	private void openCamera() {
		File dir = new File(
				(Utils.getSdcardPath() + "/XAlien/appdata/cameraImageCahe"));
		if (!dir.exists())
			dir.mkdirs();

		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.CHINA); // 日期格式;
		String strDate = df.format(new Date());
		cameraPath = dir + File.separator + strDate + ".jpg";
		File temp = new File(cameraPath);
		if (temp.exists())
			temp.delete();

		// A file Uri in EXTRA_OUTPUT makes the camera write the full image to cameraPath, so the
		// result Intent's data is never read.
		Uri u = Uri.fromFile(temp);
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 若使用MediaStore.EXTRA_OUTPUT，需要为其指定一个Uri
		i.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
		i.putExtra(MediaStore.EXTRA_OUTPUT, u);
		((Activity) getContext()).startActivityForResult(i, ALTERDIALOGCARMER);
	}

	/**
	 * Inserts a thumbnail just before the add tile. With two photos and the tile, count is 3, so s
	 * is 2; the new item goes to index 2 and the tile moves to index 3.
	 */
	private void addImgLayout(String imgPath, int i) {
		PhotoItem item = new PhotoItem(getContext());
		GridLayout.LayoutParams gl_lp = new GridLayout.LayoutParams();
		llayout1.setLayoutParams(gl_lp);

		// 插在“添加”按钮之前
		int count = mImageLayout.getChildCount();
		int s = count - 1;
		if (i == -1)
			item.setImagePath(imgPath, s);
		else
			item.setImagePath(imgPath, i);
		mImageLayout.addView(item, s);
	}

	// 改变“添加”按钮布局
	private void changeLayout() {
		if (mImageLayout.getChildCount() > (MAX_PHOTOS_COUNT)) {
			llayout1.setVisibility(GONE);
		} else {
			llayout1.setVisibility(View.VISIBLE);
			if (mImageLayout.getChildCount() > 1)
				btnAdd.setImageResource(R.drawable.create_post_page_added_photo_icon);
			else
				btnAdd.setImageResource(R.drawable.create_post_page_add_photo_icon);
		}
	}

	/**
	 * Passes the current paths (every child but the last) to the picker as the existing selection.
	 * On choose it closes the picker and shows a toast for an empty result.
	 */
	private void openPickerPage() {
		ArrayList<String> imgList = new ArrayList<String>();
		int len = mImageLayout.getChildCount() - 1;
		for (int i = 0; i < len; ++i) {
			View item = mImageLayout.getChildAt(i);
			if (item != null && item instanceof PhotoItem) {
				imgList.add(((PhotoItem) item).mPath);
			}
		}
		final MPhotoPickerPage page = new MPhotoPickerPage(getContext());
		page.setChooseMaxNumber(MAX_PHOTOS_COUNT);
		page.setQuitWithoutDialog(true);
		page.setDoBackListener(imgList, true, null);
		page.setBackIcon(true);
		page.setMode(1, false, true);
		page.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(View v) {
				
			}
		});
		page.setOnChooseListener(new OnChooseImageListener() {

			@Override
			public void onChoose(String[] imgs) {
				AppContext.close(page);
				if (imgs == null || imgs.length == 0) {
					DialogUtils.showToast(getContext(), "选图异常！", 0, 0);
					return;
				}

				// Only the first returned path is checked for existence and non-zero length. If
				// that check fails, the current thumbnails are kept unchanged.
				File file = new File(imgs[0]);
				if (file.exists() && file.length() != 0) {
					// The chosen list replaces, rather than extends, the current thumbnails, and
					// is re-added in the picker's order.
					deleLayoutImage();
					int len = imgs.length;
					for (int i = 0; i < len; i++) {
						addImgLayout(imgs[i], i);
					}
					changeLayout();
				} else {
					DialogUtils.showToast(getContext(), "无法加载此图！", 0, 0);
				}

			}
		});
		AppContext.popupAnim(page, 3);
	}
	
	/**
	 * Gathers the PhotoItems into a list before deleting any, because removing children while
	 * walking by index would shift later items and skip some.
	 */
	private void deleLayoutImage(){
		int len = mImageLayout.getChildCount();
		ArrayList<View> list = new ArrayList<>();
		for (int i = 0; i < len; i++) {
			View itemView = mImageLayout.getChildAt(i);
			if (itemView != null && itemView instanceof PhotoItem) {
				list.add(itemView);
			}
		}
		for (int i = 0; i < list.size(); i++) {
			((PhotoItem)list.get(i)).deleteImage();
		}
		
		// Runs even when there were no photos to delete, so the add tile's state is refreshed in
		// every case.
		changeLayout();
	}

	/**
	 * Hides the keyboard, then sends CIRCLE_SELECTE_IAMGE with the paths in grid order (an empty
	 * list when there are no photos) before the base page handles back.
	 */
	@Override
	public boolean onBack() {
		Utils.hideInput(AppContext.activity());
		int len = mImageLayout.getChildCount() - 1;
		ArrayList<String> mImags = new ArrayList<String>();
		for (int i = 0; i < len; ++i) {
			View item = mImageLayout.getChildAt(i);
			if (item != null && item instanceof PhotoItem) {
				mImags.add(((PhotoItem) item).mPath);
			}
		}
		Event.sendEvent(EventId.CIRCLE_SELECTE_IAMGE, mImags);
		return super.onBack();
	}

	/**
	 * Adds each given path before the add tile in list order, then applies the same tile rules as
	 * changeLayout, with 9 written out directly.
	 */
	public void getImgs(ArrayList<String> imgs) {
		int len = imgs.size();
		for (int i = 0; i < len; i++) {
			PhotoItem item = new PhotoItem(getContext());
			GridLayout.LayoutParams gl_lp = new GridLayout.LayoutParams();
			llayout1.setLayoutParams(gl_lp);

			int count = mImageLayout.getChildCount();
			int s = count - 1;
			item.setImagePath(imgs.get(i), i);
			mImageLayout.addView(item, s);
		}
		if (mImageLayout.getChildCount() > 9) {
			llayout1.setVisibility(GONE);
		} else {
			llayout1.setVisibility(View.VISIBLE);
			if (mImageLayout.getChildCount() > 1)
				btnAdd.setImageResource(R.drawable.create_post_page_added_photo_icon);
			else
				btnAdd.setImageResource(R.drawable.create_post_page_add_photo_icon);
		}
	}

	/**
	 * REFRESH_RELEASE_TOPIC carries a grid child index as its first parameter. Only a PhotoItem at
	 * that index is removed, so the add tile's index does nothing, and an out-of-range index gives
	 * null from getChildAt.
	 */
	private OnEventListener mOnEventListener = new OnEventListener() {

		@Override
		public void onEvent(EventId event, Object[] params) {
			if (event == EventId.REFRESH_RELEASE_TOPIC) {
				if (params.length > 0) {
					View itemView = mImageLayout.getChildAt((Integer) params[0]);
					if (itemView != null && itemView instanceof PhotoItem) {
						((PhotoItem) itemView).deleteImage();
					}
				}
			}
		}
	};

	/**
	 * Shared click listener that reacts only to the add button.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == btnAdd) {
				openCameraAndPhoto();
			}
		}
	};

	/**
	 * A thumbnail cell that holds its image path in mPath, which openPickerPage, onBack and the
	 * image browser read directly.
	 */
	private class PhotoItem extends FrameLayout {

		private ImageView photo;
		private ImageView delete;
		private String mPath;

		public PhotoItem(Context context) {
			super(context);

			initialize(context);
		}

		public PhotoItem(Context context, AttributeSet attrs) {
			super(context, attrs);

			initialize(context);
		}

		public PhotoItem(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);

			initialize(context);
		}

		public void initialize(Context context) {
			final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
			// Right and bottom padding space the cells apart inside the grid.
			FrameLayout contant = new FrameLayout(context);
			contant.setPadding(0, 0, Utils.getRealPixel(12),
					Utils.getRealPixel(12));
			FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(WC,
					WC);
			contant.setLayoutParams(fl_lp);
			addView(contant);

			photo = new ImageView(context);
			photo.setBackgroundColor(Color.GRAY);
			photo.setScaleType(ScaleType.CENTER_CROP);
			fl_lp = new FrameLayout.LayoutParams(
					Utils.getRealPixel(156), Utils.getRealPixel(156));
			fl_lp.gravity = Gravity.CENTER;
			photo.setLayoutParams(fl_lp);
			contant.addView(photo);

			delete = new ImageView(context);
			// Removes this cell, then refreshes the add tile using the same thresholds as
			// changeLayout.
			delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mImageLayout.removeView(PhotoItem.this);
					if (mImageLayout.getChildCount() > MAX_PHOTOS_COUNT) {
						llayout1.setVisibility(GONE);
					} else {
						llayout1.setVisibility(View.VISIBLE);
						if (mImageLayout.getChildCount() > 1)
							btnAdd.setImageResource(R.drawable.create_post_page_added_photo_icon);
						else
							btnAdd.setImageResource(R.drawable.create_post_page_add_photo_icon);
					}

				}
			});
			delete.setVisibility(GONE);
			delete.setImageResource(R.drawable.imagelayout_btn_puzzle_choose_close);
			fl_lp = new FrameLayout.LayoutParams(WC, WC);
			fl_lp.gravity = Gravity.RIGHT | Gravity.TOP;
			delete.setLayoutParams(fl_lp);
			contant.addView(delete);

		}

		/**
		 * Used by bulk clearing and by the event listener; it removes the cell and refreshes the
		 * add tile exactly as the delete button does.
		 */
		public void deleteImage() {
			mImageLayout.removeView(this);
			if (mImageLayout.getChildCount() > 9) {
				llayout1.setVisibility(GONE);
			} else {
				llayout1.setVisibility(View.VISIBLE);
				if (mImageLayout.getChildCount() > 1)
					btnAdd.setImageResource(R.drawable.create_post_page_added_photo_icon);
				else
					btnAdd.setImageResource(R.drawable.create_post_page_add_photo_icon);
			}

		}

		public void setImagePath(String path, int i) {
			this.mPath = path;
			// Decodes a reduced bitmap sized by getRealPixel(200) for the thumbnail, not the full
			// image.
			photo.setImageBitmap(Utils.decodeFile(mPath, Utils.getRealPixel(200)));
			photo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ImageBrowserNoTitle imageBrowser = new ImageBrowserNoTitle(
							getContext());
					ArrayList<String> images = new ArrayList<>();
					imageBrowser.setDownloadDir(Utils.getSdcardPath() + "/XAlien/local/pageimgcache");
					// Counts every child, but since the add tile is last, this cell's child index
					// equals its position in the images array passed to the browser.
					int imageItemIndex = 0;
					int len = mImageLayout.getChildCount();
					for (int i = 0; i < len; i++) {
						View item = mImageLayout.getChildAt(i);
						if (item != null && item instanceof PhotoItem) {

							images.add(((PhotoItem) item).mPath);
						}
						if (item == PhotoItem.this) {
							imageItemIndex = i;
						}
					}
					len = images.size();
					String[] str = new String[len];
					for (int i = 0; i < len; i++) {
						str[i] = images.get(i);
					}
					imageBrowser.setImages(str, imageItemIndex);
					imageBrowser.setDialogText("确认要删除这张照片");
					AppContext.popup(imageBrowser);
				}
			});
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Unregisters the listener and nulls it so a repeated close skips removal. It also recycles
	 * the cached screenshot and clears the pending camera path.
	 */
	@Override
	public void onClose() {
		if (mOnEventListener != null) {
			Event.removeListener(mOnEventListener);
			mOnEventListener = null;
		}
		if (gaosiBitmap != null) {
			gaosiBitmap.recycle();
			gaosiBitmap = null;
		}
		if (null != cameraPath) {
			cameraPath = null;
		}
		super.onClose();
	}

}
