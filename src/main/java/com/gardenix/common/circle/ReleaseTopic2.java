/*
 * A page for writing a post in a circle, with a title field, a body field, a grid of photos ending
 * in an add tile, an emoji bar that reacts to the keyboard, and a slide-up sheet for choosing
 * camera or album. Photos arrive from the camera result, the picker or setPostParams, and each
 * becomes a PhotoItem inserted just before the add tile, so the tile stays the grid's last child
 * and the photo count is the child count minus one. Text watchers and photo changes call
 * updatePostBtn, which dims or brightens the publish label. Tapping that label validates the form,
 * closes the page and passes the title, body, circle id and photo paths to
 * CirclePageModel.uploadThread. An event listener registered while the views are built lets other
 * pages delete a photo by its grid index, and onClose unregisters it.
 */
package com.gardenix.common.circle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.XAlien;
import com.gardenix.common.emoji.EmojiInfo;
import com.gardenix.common.emoji.SmileyParser;
import com.gardenix.common.friendbytag.MPhotoPickerPage;
import com.gardenix.common.friendpage.DialogUtils;
import com.gardenix.ctrls.EmojiPage;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.Event;
import com.gardenix.framework.EventId;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ReleaseTopic2 extends BasePage {
	/**
	 * Holds the photo tiles followed by the add tile llayout1 as its last child; every count in
	 * this page takes getChildCount() - 1 as the number of photos.
	 */
	private GridLayout mImageLayout;
	private ImageView btnAdd;

	/**
	 * Publish label in the action bar; its text alpha shows whether the form is ready, and a click
	 * submits through mOnClickListener.
	 */
	private TextView tv_actionBar;
	private EditText editText;
	private EditText editText2;
	private Button btnCamera;
	private Button btnCancel;
	private Button btnAlbum;
	/**
	 * Set by openCamera just before launching the capture intent and read back in
	 * onActivityResult_2 to find the saved picture.
	 */
	private String cameraPath;
	private ImageView back;
	private EmojiPage emoji;
	
	private int mCircleId;

	private FrameLayout actionbar_layout1;
	private TextView action_bar_title;

	private final static int WC = LayoutParams.WRAP_CONTENT;
	private final static int MP = LayoutParams.MATCH_PARENT;

	private LinearLayout layout;
	private FrameLayout fLayout;
	private Button emoBtn;
	private FrameLayout llayout1;
	private TranslateAnimation tranAnim;
	private LinearLayout buttomlayout;
	private LinearLayout dialoglayout;
	private static final int ALTERDIALOGPHONE = 0;
	/**
	 * Request code passed to startActivityForResult for the camera and matched in
	 * onActivityResult_2.
	 */
	private static final int ALTERDIALOGCARMER = 1;
	/**
	 * Because the add tile is also a child, the grid holds more than nine children only when nine
	 * photos are present, and that is when the add tile is hidden.
	 */
	private final int MAX_PHOTOS_COUNT = 9;
	private DnImg mDnImg = new DnImg();
	private Handler mUiHandler = new Handler();
	/**
	 * Set when the emoji button is tapped so the next layout pass without a keyboard shows the
	 * emoji panel; cleared once the keyboard appears.
	 */
	private boolean flag = false;
	/**
	 * Toggled when the user confirms leaving, so that the following onBack falls through to the
	 * base class instead of asking again.
	 */
	private boolean isExit = false;
	private ProgressDialog mProgressDialog;
	/**
	 * While false, the global-layout and focus handlers return without touching the emoji bar or
	 * panel.
	 */
	private boolean hasEmoji = false;
	private Event.OnEventListener mEventListener;

	/**
	 * Shared by the emoji button, the add tile and the publish label; the emoji case only sets
	 * state and then falls through the other checks.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == emoBtn) {
				// Hiding the keyboard here triggers a layout pass, and with flag set the
				// global-layout listener then shows the emoji panel.
				Utils.hideInput((Activity) getContext());
				flag = true;
			}

			// The overlay is made visible before the sheet slides up 340 scaled pixels from below,
			// so the dim backdrop appears at once.
			if (v == llayout1) {
				Utils.hideInput((XAlien) getContext());
				dialoglayout.setVisibility(View.VISIBLE);
				tranAnim = doUpAnimation();
				buttomlayout.startAnimation(tranAnim);
			} else if (v == tv_actionBar) {
				Utils.hideInput((XAlien) getContext());
				String title = editText.getText().toString();
				String content = editText2.getText().toString();
				
				// The add tile is excluded, so with three photos the grid has four children and
				// len is 3; each slot is filled by child index, so images[i] matches grid child i.
				int len = mImageLayout.getChildCount() - 1;
				String[] images = new String[len];
				
				for (int i = 0; i < len; i++) {
					View item = mImageLayout.getChildAt(i);
					if (item != null && item instanceof PhotoItem) {
						images[i] = ((PhotoItem)item).mPath;
					}
				}
				
				// A title is always required before anything is sent.
				if (TextUtils.isEmpty(title)) {
					DialogUtils.showToast(getContext(), "请填写标题", 0, 0);
					return;
				}
				
				// The body may be empty as long as at least one photo is attached.
				if (TextUtils.isEmpty(content) && len <= 0) {
					DialogUtils.showToast(getContext(), "请添加帖子内容", 0, 0);
					return;
				}
				
				// The page is closed before the upload is started, and the upload works only from
				// the values gathered above.
				XAlien.main.closePopupPage(ReleaseTopic2.this);
				CirclePageModel.uploadThread(getContext(), title, content, mCircleId, images);
				return;
			}
		}
	};

	/**
	 * One photo tile: a 156-unit centre-cropped image inside a container padded 12 units on the
	 * right and bottom, with a delete icon at the top right that starts hidden. mPath is set by
	 * setImagePath and mUrl by setImageUrl.
	 */
	private class PhotoItem extends FrameLayout {
		private String mPath;
		private String mUrl;
		private ImageView photo;
		private ImageView delete;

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
			FrameLayout contant = new FrameLayout(context);
			contant.setPadding(0, 0, Utils.getRealPixel(12),
					Utils.getRealPixel(12));
			FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(WC,
					WC);
			contant.setLayoutParams(fl_lp);
			addView(contant);

			photo = new ImageView(context);
			photo.setBackgroundColor(Color.GRAY);
			photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
			FrameLayout.LayoutParams fl_lp1 = new FrameLayout.LayoutParams(
					Utils.getRealPixel(156), Utils.getRealPixel(156));
			fl_lp1.gravity = Gravity.CENTER;
			photo.setLayoutParams(fl_lp1);
			contant.addView(photo);

			delete = new ImageView(context);
			delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mImageLayout.removeView(PhotoItem.this);
					// After removal the add tile is hidden only if the grid is still full;
					// otherwise it shows the "added" icon while any photo remains (more than one
					// child) and the plain "add" icon when none do.
					if (mImageLayout.getChildCount() > MAX_PHOTOS_COUNT) {
						llayout1.setVisibility(View.GONE);
					} else {
						llayout1.setVisibility(View.VISIBLE);
						if (mImageLayout.getChildCount() > 1) {
							btnAdd.setImageResource(R.drawable.create_post_page_added_photo_icon);;
						} else {
							btnAdd.setImageResource(R.drawable.create_post_page_add_photo_icon);
						}
					}
				}
			});

			delete.setVisibility(View.GONE);
			delete.setImageResource(R.drawable.imagelayout_btn_puzzle_choose_close);
			FrameLayout.LayoutParams fl_lp2 = new FrameLayout.LayoutParams(WC,
					WC);
			fl_lp2.gravity = Gravity.RIGHT | Gravity.TOP;
			delete.setLayoutParams(fl_lp2);

			contant.addView(delete);
		}

		/**
		 * Same removal and add-tile update as the delete icon, followed by a refresh of the
		 * publish label colour; the REFRESH_RELEASE_TOPIC listener calls this method.
		 */
		public void deleteImage() {
			mImageLayout.removeView(PhotoItem.this);
			if (mImageLayout.getChildCount() > MAX_PHOTOS_COUNT) {
				llayout1.setVisibility(View.GONE);
			} else {
				llayout1.setVisibility(View.VISIBLE);
				if (mImageLayout.getChildCount() > 1) {
					btnAdd.setImageResource(R.drawable.create_post_page_added_photo_icon);
				} else {
					btnAdd.setImageResource(R.drawable.create_post_page_add_photo_icon);
				}
			}
			
			updatePostBtn();
		}

		public void setImagePath(String path, final int itemIndex) {
			mPath = path;

			// The bitmap is decoded scaled to 100 units for the thumbnail, while the full path is
			// kept in mPath for upload and browsing.
			photo.setImageBitmap(Utils.decodeFile(mPath, Utils.getRealPixel(100)));
			photo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.hideInput((XAlien) getContext());
					ImageBrowserNoTitle imageBrowser = new ImageBrowserNoTitle(
							getContext());
					ArrayList<String> images = new ArrayList<String>();
					imageBrowser.setDownloadDir(Utils.getSdcardPath()
							+ "/XAlien/local/pageimgcache");
					int len = mImageLayout
							.getChildCount();
					
					int imageItemIndex = 0;
					// Collects the path of every PhotoItem in grid order and records this tile's
					// child index; since photos precede the add tile, tapping the third photo
					// gives index 2, which is also its position in the list.
					for (int i = 0; i < len; i += 1) {
						View item = mImageLayout.getChildAt(i);
						if (item != null && item instanceof PhotoItem) {
							images.add(((PhotoItem)item).mPath);
						}
						
						if (item == PhotoItem.this) {
							imageItemIndex = i;
						}
					}

					// Copies the list into the array form that setImages takes.
					len = images.size();
					String[] str = new String[len];
					for (int j = 0; j < len; j++) {
						str[j] = images.get(j);
					}

					imageBrowser.setImages(str, imageItemIndex);
					imageBrowser.setDialogText("要删除这张图片吗？");
					XAlien.main.popupPage(imageBrowser);
				}
			});
		}

		/**
		 * Shows a remote image by downloading it at 130 units through the shared mDnImg; progress
		 * callbacks are ignored and the bitmap is set in onFinish.
		 */
		public void setImageUrl(String url) {
			mUrl = url;

			mDnImg.dnImg(url, Utils.getRealPixel(130),
					new DnImg.OnDnImgListener() {

						@Override
						public void onProgress(String url, int downloadedSize,
								int totalSize) {

						}

						@Override
						public void onFinish(String url, String file,
								final Bitmap bmp) {

							photo.setImageBitmap(bmp);
						}
					});
		}

	}

	public ReleaseTopic2(Context context) {
		super(context);
		initialize(context);
	}

	public ReleaseTopic2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public ReleaseTopic2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	/**
	 * Records a usage statistic, then builds the views before wiring listeners, because
	 * initListener uses fields that initView creates.
	 */
	private void initialize(Context context) {
		TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_发帖子页);
		initView(context);
		initListener(context);
	}

	public void initView(Context context) {
		// Infers the soft keyboard from the gap between the root view height and this page's
		// height. If the gap is over 100 pixels, the emoji panel is hidden, flag is cleared and
		// the bar stays up only while the body is focused; if not, bar and panel are shown
		// together when flag is set and hidden together when it is not.
		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						if (hasEmoji) {
							// a large height gap means the soft keyboard is showing
							if (getRootView().getHeight() - getHeight() > 100) {

								flag = false;
								emoji.setVisibility(View.GONE);
								if (editText2.isFocused()) {
									layout.setVisibility(View.VISIBLE);
								}
							} else {
								if (flag) {
									layout.setVisibility(View.VISIBLE);
									emoji.setVisibility(View.VISIBLE);
								} else {
									layout.setVisibility(View.GONE);
									emoji.setVisibility(View.GONE);
								}
							}
						}
					}
				});

		setBackgroundColor(Color.WHITE);

		LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(MP, MP);
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(ll_lp);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		actionbar_layout1 = (FrameLayout) LayoutInflater.from(context).inflate(
				R.layout.action_bar, null);
		action_bar_title = (TextView) actionbar_layout1
				.findViewById(R.id.action_bar_title);
		action_bar_title.setText(R.string.circle_establish_topic);
		tv_actionBar = (TextView) actionbar_layout1
				.findViewById(R.id.action_bar_btn);
		// Starts dimmed with alpha 0x33 because the form is empty; updatePostBtn switches it to
		// the opaque 0xFF colour.
		tv_actionBar.setTextColor(0x3396A8D0);
		tv_actionBar.setVisibility(View.VISIBLE);
		tv_actionBar.setPadding(0, 0, Utils.getRealPixel(20), 0);
		tv_actionBar.setText(R.string.circle_release_mytopic);
		// Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the size is 17 dp.
		tv_actionBar.setTextSize(1, 17);
		tv_actionBar.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		back = (ImageView) actionbar_layout1.findViewById(R.id.action_bar_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				exit();
			}
		});

		LinearLayout.LayoutParams et_lp = new LinearLayout.LayoutParams(MP, WC);
		et_lp.gravity = Gravity.CENTER_HORIZONTAL;
		editText = (EditText) LayoutInflater.from(context).inflate(
				R.layout.custom_edittext, null);

		editText.setPadding(Utils.getRealPixel(26), Utils.getRealPixel(26),
				Utils.getRealPixel(26), Utils.getRealPixel(26));
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				updatePostBtn();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		editText.setSingleLine();
		editText.setHint(R.string.circle_release_title);
		editText.setLayoutParams(et_lp);
		editText.setTextSize(1, 17);
		editText.setTextColor(Color.BLACK);

		LinearLayout.LayoutParams et_lp2 = new LinearLayout.LayoutParams(MP, WC);
		et_lp2.gravity = Gravity.CENTER_HORIZONTAL;
		editText2 = (EditText) LayoutInflater.from(context).inflate(
				R.layout.custom_edittext, null);

		editText2.setPadding(Utils.getRealPixel(26), Utils.getRealPixel(30),
				Utils.getRealPixel(26), Utils.getRealPixel(26));
		editText2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				updatePostBtn();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		// When the emoji feature is on, focusing the body shows the emoji bar, and losing focus
		// hides both the bar and the panel.
		editText2.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasEmoji) {
					return;
				}
				if (editText2.isFocused()) {
					layout.setVisibility(View.VISIBLE);
				} else {
					emoji.setVisibility(View.GONE);
					layout.setVisibility(View.GONE);
				}
			}
		});
		editText2.setHint(R.string.circle_release_context);
		editText2.setTextColor(Color.BLACK);
		editText2.setEnabled(true);
		editText2.setVerticalScrollBarEnabled(true);
		// Equal min and max keep the body at a fixed six lines and let it scroll inside.
		editText2.setMinLines(6);
		editText2.setMaxLines(6);
		editText2.setTextSize(1, 17);
		editText2.setLayoutParams(et_lp2);
		editText2.setGravity(Gravity.TOP);
		
		TextView uploadTv = new TextView(context);
		uploadTv.setText("添加图片");
		uploadTv.setVisibility(GONE);
		LinearLayout.LayoutParams et_lp21 = new LinearLayout.LayoutParams(WC,
				WC);
		et_lp21.topMargin = Utils.getRealPixel2(10);
		uploadTv.setLayoutParams(et_lp21);

		LinearLayout.LayoutParams imgbtn = new LinearLayout.LayoutParams(WC, WC);
		imgbtn.setMargins(Utils.getRealPixel2(26), Utils.getRealPixel2(10),
				Utils.getRealPixel2(26), 0);
		
		mImageLayout = new GridLayout(context);
		// Four columns by three rows give twelve cells, enough for nine photos plus the add tile.
		mImageLayout.setColumnCount(4);
		mImageLayout.setRowCount(3);
		mImageLayout.setLayoutParams(imgbtn);
		
		// Handles REFRESH_RELEASE_TOPIC with a grid child index in params[0]; only a PhotoItem at
		// that index is deleted, so an index that hits the add tile or lies out of range
		// (getChildAt returns null) changes nothing. A non-Integer first parameter fails the cast.
		mEventListener = new Event.OnEventListener() {
			
			@Override
			public void onEvent(EventId event, Object[] params) {
				if (event == EventId.REFRESH_RELEASE_TOPIC && params.length > 0) {
					View itemView = mImageLayout.getChildAt((Integer)params[0]);
					
					if (itemView != null && itemView instanceof PhotoItem) {
						((PhotoItem)itemView).deleteImage();
					}
				}
			}
		};
		Event.addListener(mEventListener);

		// The add tile is added before any photo, and every photo is later inserted at childCount
		// - 1, in front of it.
		llayout1 = new FrameLayout(context);
		llayout1.setBackgroundColor(Color.WHITE);
		GridLayout.LayoutParams gl_lp = new GridLayout.LayoutParams();
		llayout1.setLayoutParams(gl_lp);
		mImageLayout.addView(llayout1);

		btnAdd = new ImageView(context);
		btnAdd.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(
				Utils.getRealPixel(156), Utils.getRealPixel(156));
		btnAdd.setImageResource(R.drawable.create_post_page_add_photo_icon);
		llayout1.addView(btnAdd, fl_lp);

		linearLayout.addView(actionbar_layout1);

		FrameLayout line01 = new FrameLayout(context);
		LinearLayout.LayoutParams et_lp1 = new LinearLayout.LayoutParams(MP, WC);
		linearLayout.addView(line01, et_lp1);

		View line = new View(context);
		line.setBackgroundColor(0xFFF0F0F0);
		FrameLayout.LayoutParams fl_lp1 = new FrameLayout.LayoutParams(MP,
				Utils.getRealPixel(1));
		line01.addView(line, fl_lp1);

		linearLayout.addView(editText);

		FrameLayout line02 = new FrameLayout(context);
		line02.setPadding(Utils.getRealPixel(26), 0, 0, 0);
		LinearLayout.LayoutParams et_lp3 = new LinearLayout.LayoutParams(MP, WC);
		linearLayout.addView(line02, et_lp3);

		View line1 = new View(context);
		line1.setBackgroundColor(0xFFF0F0F0);
		FrameLayout.LayoutParams fl_lp2 = new FrameLayout.LayoutParams(MP,
				Utils.getRealPixel(1));
		line02.addView(line1, fl_lp2);

		linearLayout.addView(editText2);
		linearLayout.addView(uploadTv);
		linearLayout.addView(mImageLayout);

		LinearLayout.LayoutParams ll_lp1 = new LinearLayout.LayoutParams(MP, WC);
		// Container for the emoji button bar and the emoji panel, hidden at first and placed below
		// the photo grid.
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setVisibility(View.GONE);
		linearLayout.addView(layout, ll_lp1);

		LinearLayout.LayoutParams ll_lp2 = new LinearLayout.LayoutParams(MP, WC);
		fLayout = new FrameLayout(context);
		fLayout.setBackgroundColor(0xFFCDCDCD);
		layout.addView(fLayout, ll_lp2);

		FrameLayout.LayoutParams fr_lp = new FrameLayout.LayoutParams(WC, WC);
		fr_lp.gravity = Gravity.LEFT;
		fr_lp.leftMargin = Utils.getRealPixel(10);
		emoBtn = new Button(context);
		emoBtn.setText("表情");
		emoBtn.setOnClickListener(mOnClickListener);
		fLayout.addView(emoBtn, fr_lp);

		LinearLayout.LayoutParams ll_lp3 = new LinearLayout.LayoutParams(MP, WC);
		emoji = new EmojiPage(context);
		emoji.setVisibility(View.GONE);
		layout.addView(emoji, ll_lp3);

		addView(linearLayout);

		// Half-transparent overlay covering the whole page with the choice sheet at its bottom; it
		// is added last so it draws above the form.
		dialoglayout = new LinearLayout(context);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(MP, MP);
		dialoglayout.setBackgroundColor(0x7f000000);
		dialoglayout.setVisibility(View.GONE);
		dialoglayout.setGravity(Gravity.BOTTOM);
		dialoglayout.setLayoutParams(p);

		buttomlayout = new LinearLayout(context);
		// The sheet height of 340 scaled pixels matches the distance both slide animations travel.
		RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(MP,
				Utils.getRealPixel(340));

		p1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttomlayout.setBackgroundColor(0xffebebeb);
		buttomlayout.setOrientation(LinearLayout.VERTICAL);
		buttomlayout.setLayoutParams(p1);

		btnCamera = new Button(context);
		LinearLayout.LayoutParams p11 = new LinearLayout.LayoutParams(MP,
				Utils.getRealPixel(110));
		p11.bottomMargin = Utils.getRealPixel(2);
		btnCamera.setText("拍照");
		btnCamera.setTextColor(getResources().getColorStateList(
				R.drawable.textview_selector2));
		btnCamera.setBackgroundColor(0xfffdfdfd);
		btnCamera.setTextSize(1, 17);
		buttomlayout.addView(btnCamera, p11);

		btnAlbum = new Button(context);
		LinearLayout.LayoutParams p12 = new LinearLayout.LayoutParams(MP,
				Utils.getRealPixel(110));
		p12.bottomMargin = Utils.getRealPixel(10);
		btnAlbum.setText("从手机相册选择");
		btnAlbum.setTextColor(getResources().getColorStateList(
				R.drawable.textview_selector2));
		btnAlbum.setTextSize(1, 17);
		btnAlbum.setBackgroundColor(0xfffdfdfd);
		buttomlayout.addView(btnAlbum, p12);

		btnCancel = new Button(context);
		LinearLayout.LayoutParams p13 = new LinearLayout.LayoutParams(MP,
				Utils.getRealPixel(110));
		p13.bottomMargin = Utils.getRealPixel(2);
		btnCancel.setText("取消");
		btnCancel.setTextColor(getResources().getColorStateList(
				R.drawable.textview_selector2));
		btnCancel.setTextSize(1, 17);
		btnCancel.setBackgroundColor(0xfffdfdfd);
		buttomlayout.addView(btnCancel, p13);

		dialoglayout.addView(buttomlayout);

		addView(dialoglayout);
	}

	/**
	 * Slides the sheet from 340 scaled pixels below up into place over 300 ms; fillAfter keeps it
	 * at the end position.
	 */
	public TranslateAnimation doUpAnimation() {
		TranslateAnimation ta = new TranslateAnimation(0, 0,
				Utils.getRealPixel(340), 0);
		ta.setDuration(300);
		ta.setInterpolator(new AccelerateDecelerateInterpolator());
		ta.setFillAfter(true);

		return ta;
	}

	/**
	 * Reverse slide; the overlay is hidden only when the animation ends, so the sheet stays
	 * visible while it moves down.
	 */
	public TranslateAnimation doDownAnimation() {
		TranslateAnimation ta = new TranslateAnimation(0, 0, 0,
				Utils.getRealPixel(340));
		ta.setDuration(300);
		ta.setInterpolator(new AccelerateDecelerateInterpolator());
		ta.setFillAfter(true);
		ta.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				dialoglayout.setVisibility(View.GONE);
			}
		});

		return ta;
	}
	
	/**
	 * The label turns opaque when both title and body are non-empty, or when at least one photo is
	 * attached; for example an empty title and body with one photo gives len 1 and the bright
	 * colour.
	 */
	private void updatePostBtn() {
		int len = 0;
		// Guards calls that arrive before the grid exists; len stays 0 in that case.
		if (mImageLayout != null) {
			len = mImageLayout.getChildCount() - 1;
		}
		
		if (TextUtils.isEmpty(editText.getText())
				|| TextUtils.isEmpty(editText2.getText().toString())) {
			if (len <= 0) {
				tv_actionBar.setTextColor(0x3396A8D0);
			} else {
				tv_actionBar.setTextColor(0xFF96A8D0);
			}
		} else {
			tv_actionBar.setTextColor(0xFF96A8D0);
		}
	}

	private void initListener(Context context) {
		llayout1.setOnClickListener(mOnClickListener);
		tv_actionBar.setOnClickListener(mOnClickListener);

		emoji.setOnItemChooseListener(new EmojiPage.OnItemChooseListener() {

			@Override
			public void onItemChoose(EmojiInfo info) {
				// Appends the chosen emoji's resName to the body text, runs the whole text through
				// SmileyParser and sets the result, then returns focus to the body.
				SmileyParser parser = new SmileyParser(getContext());
				String text = editText2.getText() + info.resName;
				editText2.setText(parser.replace4List(text));
				editText2.requestFocus();
			}

			@Override
			public void onClickDel() {
				emoji.setVisibility(View.GONE);
				editText2.requestFocus();
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only starts the slide-down; the overlay becomes hidden in the animation's end
				// callback.
				tranAnim = doDownAnimation();
				buttomlayout.startAnimation(tranAnim);
			}
		});

		btnCamera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Camera and album hide the overlay at once without animating, then open their own
				// screens.
				dialoglayout.setVisibility(View.GONE);
				openCamera();
			}
		});

		btnAlbum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialoglayout.setVisibility(View.GONE);
				openPickerPage();
			}
		});

		// Tapping the dimmed area dismisses the sheet in the same way as the cancel button.
		dialoglayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tranAnim = doDownAnimation();
				buttomlayout.startAnimation(tranAnim);
			}
		});
	}

	public void setCircleId(int circleId) {
		mCircleId = circleId;
	}
	
	/**
	 * Fills the form for creating or editing: sets the circle id and text, picks the title string,
	 * and inserts each given path as a photo before the add tile. The add tile's visibility and
	 * icon are updated once after the loop, using the same rule as deletion.
	 */
	public void setPostParams(int circleId, boolean createOrEdit, String title, String contant, String[] imgs) {
		mCircleId = circleId;
		editText.setText(title);
		editText2.setText(contant);
		if (createOrEdit) {
			action_bar_title.setText(R.string.circle_establish_topic);
		} else {
			action_bar_title.setText("编辑帖子");
		}
		
		if (imgs != null) {
			int len = imgs.length;
			for (int i = 0; i < len; i ++) {
				PhotoItem item = new PhotoItem(getContext());
				GridLayout.LayoutParams gl_lp = new GridLayout.LayoutParams();
				llayout1.setLayoutParams(gl_lp);
				int childCount = mImageLayout.getChildCount();
				int index = childCount - 1;
				item.setImagePath(imgs[i], i);
				mImageLayout.addView(item, index);
			}
			
			// With nine images the grid has ten children, so the add tile is hidden.
			if (mImageLayout.getChildCount() > MAX_PHOTOS_COUNT) {
				llayout1.setVisibility(View.GONE);
			} else {
				llayout1.setVisibility(View.VISIBLE);
				if (mImageLayout.getChildCount() > 1) {
					btnAdd.setImageResource(R.drawable.create_post_page_added_photo_icon);
				} else {
					btnAdd.setImageResource(R.drawable.create_post_page_add_photo_icon);
				}
			}
		}
	}
	
	public Object callMethod(String method, Object... params) {
		return super.callMethod(method, params);
	}

	/**
	 * Handles only the camera request code with RESULT_OK and an existing output file; it adds
	 * that photo, refreshes the add tile and the label, and returns true. Every other case goes to
	 * the base class.
	 */
	public boolean onActivityResult_2(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == ALTERDIALOGCARMER) {
			File temp = new File(cameraPath);
			if (resultCode == Activity.RESULT_OK) {
				if (temp.exists()) {
					PhotoItem item = new PhotoItem(this.getContext());
					GridLayout.LayoutParams gl_lp = new GridLayout.LayoutParams();
					llayout1.setLayoutParams(gl_lp);
					int childCount = mImageLayout.getChildCount();
					int index = childCount - 1;
					item.setImagePath(cameraPath, index);
					mImageLayout.addView(item, index);
					
					if (mImageLayout.getChildCount() > MAX_PHOTOS_COUNT) {
						llayout1.setVisibility(View.GONE);
					} else {
						llayout1.setVisibility(View.VISIBLE);
						if (mImageLayout.getChildCount() > 1) {
							btnAdd.setImageResource(R.drawable.create_post_page_added_photo_icon);
						} else {
							btnAdd.setImageResource(R.drawable.create_post_page_add_photo_icon);
						}
					}
					
					updatePostBtn();
					return true;
				}
			}
		}

		return super.onActivityResult_2(requestCode, resultCode, data);
	}

	/**
	 * Remaining slots are nine minus the current photos; with four photos the grid has five
	 * children, so five may be picked. Mode 1 is used when more than one may be picked, and mode 0
	 * otherwise.
	 */
	private void openPickerPage() {
		final MPhotoPickerPage page = new MPhotoPickerPage(getContext());
		int maxSelection = MAX_PHOTOS_COUNT
				- (mImageLayout.getChildCount() - 1);
		page.setChooseMaxNumber(maxSelection);
		if(maxSelection > 1){
			page.setMode(1);
		}else{
			page.setMode(0);
		}
		page.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {

			@Override
			public void onCancel(View v) {
				
			}
		});
		page.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {

			@Override
			public void onChoose(String[] imgs) {
				// The picker is closed first. An empty or null result shows a toast, and only the
				// first file is checked for existence and non-zero length before every returned
				// path is added.
				XAlien.main.closePopupPage(page);
				if (imgs == null || imgs.length == 0) {
					DialogUtils.showToast(getContext(), "选图异常！", 0, 0);
					return;
				}
				File file = new File(imgs[0]);

				if (!file.exists() || file.length() == 0) {
					DialogUtils.showToast(getContext(), "无法加载此图！", 0, 0);
					return;
				}

				int len = imgs.length;

				for (int i = 0; i < len; i++) {
					PhotoItem item = new PhotoItem(getContext());
					GridLayout.LayoutParams gl_lp = new GridLayout.LayoutParams();
					llayout1.setLayoutParams(gl_lp);
					int childCount = mImageLayout.getChildCount();
					int index = childCount - 1;
					item.setImagePath(imgs[i], i);
					mImageLayout.addView(item, index);
				}
				if (mImageLayout.getChildCount() > MAX_PHOTOS_COUNT) {
					llayout1.setVisibility(View.GONE);
				} else {
					llayout1.setVisibility(View.VISIBLE);
					if (mImageLayout.getChildCount() > 1) {
						btnAdd.setImageResource(R.drawable.create_post_page_added_photo_icon);
					} else {
						btnAdd.setImageResource(R.drawable.create_post_page_add_photo_icon);
					}
				}
				
				updatePostBtn();
			}
		});
		XAlien.main.popupPage(page, true);
	}

	/**
	 * Ensures the cache folder exists, names the output by the current time to the second with an
	 * .img suffix, deletes any file already at that name, and passes its file Uri as EXTRA_OUTPUT.
	 * The result comes back through onActivityResult_2 under ALTERDIALOGCARMER.
	 */
	private void openCamera() {
		File dir = new File(Utils.getSdcardPath() + "/XAlien/appdata/cache");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.CHINA);
		String strDate = df.format(new Date());

		cameraPath = dir + File.separator + strDate + ".img";
		File temp = new File(cameraPath);
		if (temp.exists()) {
			temp.delete();
		}
		Uri u = Uri.fromFile(temp);
		Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
		i.putExtra("orientation", 0);
		i.putExtra(MediaStore.EXTRA_OUTPUT, u);
		((Activity) getContext()).startActivityForResult(i, ALTERDIALOGCARMER);
	}

	/**
	 * Back arrow handler: after the user confirms, isExit is toggled and a system back is fired,
	 * which reaches onBack with isExit set and falls through to the base class.
	 */
	private void exit() {
		DialogUtils.showMsgDialog(getContext(), "", "是否要取消发布",
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						isExit = !isExit;
						XAlien.main.onBackPressed();
					}
				});
	}

	/**
	 * Three cases in order: an open sheet is slid down, a page not yet confirmed for exit shows
	 * the confirm dialog, and otherwise the base class decides. The first two cases consume the
	 * back press by returning true.
	 */
	public boolean onBack() {
		Utils.hideInput((XAlien) getContext());
		boolean nRet = true;
		if (dialoglayout.getVisibility() == View.VISIBLE) {
			tranAnim = doDownAnimation();
			buttomlayout.startAnimation(tranAnim);
			nRet = true;
		} else if (!isExit) {
			DialogUtils.showMsgDialog(getContext(), "", "是否要取消发布",
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							isExit = !isExit;
							XAlien.main.onBackPressed();
						}
					});
			nRet = true;
		} else {
			nRet = super.onBack();
		}
		return nRet;
	}

	/**
	 * Cancels a sheet animation that may still be running before the page stops.
	 */
	public void onStop() {
		if (tranAnim != null) {
			tranAnim.cancel();
		}
		super.onStop();
	}

	/**
	 * Drops pending handler callbacks and unregisters the event listener added in initView, so the
	 * event bus no longer calls into this page.
	 */
	public void onClose() {
		mUiHandler.removeCallbacksAndMessages(null);
		Event.removeListener(mEventListener);
		super.onClose();
	}
}
