package com.velrivex.common.circle;

import android.Manifest;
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
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivex.common.aliyun.AliyunUploadManager;
import com.velrivex.common.circle.CircleInfo.DraftsInfo;
import com.velrivex.common.emoji.EmojiInfo;
import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.mqtt_v2.utils.StrUtils;
import com.velrivex.common.permission.OnPermissionResult;
import com.velrivex.common.permission.PermissionUtil;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.ctrls.BottomPopuWindow;
import com.velrivex.ctrls.CustomAlertDialog;
import com.velrivex.ctrls.EmojiPage;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.AppContext;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Page for writing a circle topic: a title, body text, up to nine photos and an emoji panel. It
 * restores, saves and deletes a per-circle draft through DraftsDatabaseHelper. The photo grid's
 * last child is always llayout1, the add tile, so "getChildCount() - 1" is used throughout as the
 * photo count.
 */
public class ReleaseTopic2 extends BasePage {

	private static final int MP = LayoutParams.MATCH_PARENT;
	private static final int WC = LayoutParams.WRAP_CONTENT;

	private LinearLayout layout;
	private FrameLayout fLayout, actionbar_layout1, llayout1;
	private Button emoBtn;
	private EditText editText, editText2;
	private TextView tv_actionBar, action_bar_title;

	private ImageView back;
	private EmojiPage emoji;

	private boolean flag = false;

	private Handler mHandler = new Handler();

	private boolean isExit = false;

	private GridLayout mImageLayout;
	private ImageView btnAdd;
	private static final int ALTERDIALOGCARMER = 1;

	private String cameraPath;

	private boolean canRelease = false;
	/**
	 * One photo tile plus the add tile makes ten children when full, so the checks
	 * "getChildCount() > MAX_PHOTOS_COUNT" hide the add tile at exactly nine photos.
	 */
	private final int MAX_PHOTOS_COUNT = 9;
	private boolean hasEmoji;

	private DnImg mDnImg = new DnImg();

	private int mCircleId = -1;

	private ProgressDialog mDialog;
	
	public int tagDraftsId = -1;
	private boolean loadImageTag = true;
	
	/**
	 * Stays true while the page is open, so onStop auto-saves a draft. Every deliberate exit path
	 * clears it first, so leaving the page does not save a second time.
	 */
	private boolean isStop = true;
	
	private boolean isPerserve = false;
	
	private boolean isRelease = false;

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

	private void initialize(Context context) {
		mDialog = new ProgressDialog(context);
		mDialog.setIcon(R.drawable.progressbar_anim_dark);
		mDialog.setCancelable(true);
		mDialog.setMessage("请稍后.....");
		
		TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_发帖子页);
		initView(context);
		initListener(context);
		Event.addListener(mOnEventListener);
		initData(); 
	}

	/**
	 * The query runs off the UI thread after a 200 ms pause. The result is applied through
	 * mHandler, so the views are only touched on the main thread. mCircleId is read when the
	 * thread runs, so a setCircleId call made within that pause still picks the right draft.
	 */
	private void initData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(200);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final ArrayList<DraftsInfo> infos = DraftsDatabaseHelper.queryData(DraftsDatabaseHelper.DATABASE_PATH, "" + mCircleId);
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// Only the first draft row for the circle is used. Its id is kept so a
						// later save updates that row instead of adding another.
						if(infos != null && infos.size() > 0){
							DraftsInfo info = infos.get(0);
							editText.setText(info.drafts_title);
							editText2.setText(info.drafts_content);
							tagDraftsId = info.drafts_id;
							if(!StrUtils.isEnpty(info.drafts_imgpath)){
								// Image paths are stored joined by ";" (see getPerserveInfo). For
								// example, "a.jpg;b.jpg" restores two photos and "a.jpg" restores
								// one.
								if(info.drafts_imgpath.contains(";")){
									String [] imgs = info.drafts_imgpath.split(";");
									int len = imgs.length;
									decodeImage(len, imgs, getImagePath(imgs));
								}else {
									decodeImage(1, new String [] {info.drafts_imgpath}, getImagePath(new String[]{info.drafts_imgpath}));
								}
							}
							// The restore prompt appears only when the draft holds some title,
							// text or image. The fields are already filled, so "继续" only has to
							// close the dialog.
							if(!StrUtils.isEnpty(info.drafts_title) || !StrUtils.isEnpty(info.drafts_content) || !StrUtils.isEnpty(info.drafts_imgpath)){
								showEditDialog();
							}
						}
					}
				});
			}
		}).start();
	}
	
	private void showEditDialog(){
		final CustomAlertDialog dialog = new CustomAlertDialog(getContext());
		dialog.setTitleTextBold(false);
		dialog.setInfomationDialog(true);
		dialog.setText("", "是否编辑上次未发布的内容");
		dialog.setNegativeButton("放弃", new OnClickListener() {
			
			public void onClick(View v) {
				mDialog.dismiss();
				// Makes an image restore that is still in progress in decodeImage stop and clear
				// the grid.
				loadImageTag = false;
				editText.setText("");
				editText2.setText("");
				deleLayoutImage();
				new Thread(new Runnable() {
					@Override
					public void run() {
						DraftsDatabaseHelper.deleteByCircleId("" + mCircleId, DraftsDatabaseHelper.DATABASE_PATH);
						tagDraftsId = -1;
					}
				}).start();
			}
		});
		dialog.setPositiveButton("继续", new OnClickListener() {
			
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * The photo tiles are collected first and removed afterwards, because removing them while
	 * indexing the grid would shift later children and skip some.
	 */
	private void deleLayoutImage(){
		int len = mImageLayout.getChildCount();
		ArrayList<View> list = new ArrayList<View>();
		for (int i = 0; i < len; i++) {
			View itemView = mImageLayout.getChildAt(i);
			if(itemView != null && itemView instanceof PhotoItem){
				list.add(itemView);
			}
		}
		for (int i = 0; i < list.size(); i++) {
			((PhotoItem) list.get(i)).deleteImage(false);
		}
		updatePostBtn();
	}

	public void initView(Context context) {
		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					public void onGlobalLayout() {
						if (hasEmoji) {
							// A root-to-page height difference above 100 px is taken to mean the
							// soft keyboard is open. In that case the emoji panel is hidden, and
							// the toolbar only shows while the body field has focus.
							int heightDiff = getRootView().getHeight() - getHeight();
							if (heightDiff > 100) {
								flag = false;
								emoji.setVisibility(View.GONE);
								if(editText2.isFocused())layout.setVisibility(View.VISIBLE);
							} else {
								// When the keyboard closed because the emoji button set flag, the
								// emoji panel is shown in its place. Any other close hides both.
								if (flag) {// 点击表情后软键盘收起
									layout.setVisibility(View.VISIBLE);
									emoji.setVisibility(View.VISIBLE);
								} else {// 系统默认软键盘消失
									layout.setVisibility(View.GONE);
									emoji.setVisibility(View.GONE);
								}
							}
						}
					}
				});

		setBackgroundColor(Color.WHITE);

		LinearLayout.LayoutParams ll_lp;
		ll_lp = new LinearLayout.LayoutParams(MP, MP);
		LinearLayout ll = new LinearLayout(context);
		ll.setLayoutParams(ll_lp);
		ll.setOrientation(LinearLayout.VERTICAL);

		LayoutInflater inflater = LayoutInflater.from(context);
		actionbar_layout1 = (FrameLayout) inflater.inflate(R.layout.action_bar, null);
		ll.addView(actionbar_layout1);
		
		action_bar_title = (TextView) actionbar_layout1.findViewById(R.id.action_bar_title);
        action_bar_title.setText(R.string.circle_establish_topic);

		tv_actionBar = (TextView) actionbar_layout1.findViewById(R.id.action_bar_btn);
		tv_actionBar.setTextColor(0x3396a8d0);
		tv_actionBar.setVisibility(View.VISIBLE);
		tv_actionBar.setPadding(0, 0, Utils.getRealPixel2(20), 0);
		tv_actionBar.setText(R.string.circle_release_mytopic);
		tv_actionBar.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		tv_actionBar.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		back = (ImageView) actionbar_layout1.findViewById(R.id.action_bar_back);

		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				exit(); // 获取到标题栏左上角返回箭头事件
			}
		});

		ll_lp = new LinearLayout.LayoutParams(MP, Utils.getRealPixel2(1));
		View line01 = new View(context);
		line01.setBackgroundColor(0XFFF0F0F0);
		ll.addView(line01,ll_lp);

		ll_lp = new LinearLayout.LayoutParams(MP, WC);
		ll_lp.gravity = Gravity.CENTER_HORIZONTAL;
		editText = (EditText) LayoutInflater.from(context).inflate(R.layout.custom_edittext, null);
		editText.setPadding(Utils.getRealPixel2(26), Utils.getRealPixel2(26), Utils.getRealPixel2(26), Utils.getRealPixel2(26));
		editText.setSingleLine();
		editText.setHint("请输入标题");
		editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		editText.setTextColor(Color.BLACK);
		// The filter caps the title at 30 characters. The text watcher below only shows a toast
		// when that cap is reached.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
		ll.addView(editText,ll_lp);

		ll_lp = new LinearLayout.LayoutParams(MP, Utils.getRealPixel2(1));
		ll_lp.leftMargin = Utils.getRealPixel2(26);
		View line02 = new View(context);
		line02.setBackgroundColor(0XFFF0F0F0);
		ll.addView(line02,ll_lp);

		ll_lp = new LinearLayout.LayoutParams(MP, WC);
		ll_lp.gravity = Gravity.CENTER_HORIZONTAL;
		editText2 = new EditText(context);
		editText2.setPadding(Utils.getRealPixel2(26), Utils.getRealPixel2(30), Utils.getRealPixel2(26), Utils.getRealPixel2(26));
		editText2.setHint("请输入内容");
		editText2.setTextColor(Color.BLACK);
		editText2.setEnabled(true);
		editText2.setVerticalScrollBarEnabled(true);
		editText2.setMinLines(6);
		editText2.setMaxLines(6);
		editText2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		editText2.setGravity(Gravity.TOP);
		editText2.setHintTextColor(0XFFB2B2B2);
		editText2.setBackgroundColor(Color.WHITE);
		ll.addView(editText2,ll_lp);

		LinearLayout.LayoutParams lParams4 = new LinearLayout.LayoutParams(WC, WC);
		lParams4.setMargins(Utils.getRealPixel2(26), Utils.getRealPixel2(10),
				Utils.getRealPixel2(26), 0);
		// The grid has 4 columns and 3 rows. New photos are always inserted before the add tile,
		// so it stays in the last cell.
		mImageLayout = new GridLayout(context);
		mImageLayout.setColumnCount(4);
		mImageLayout.setRowCount(3);

		ll.addView(mImageLayout,lParams4);

		llayout1 = new FrameLayout(context);
		llayout1.setBackgroundColor(Color.WHITE);

		GridLayout.LayoutParams gl_lp = new GridLayout.LayoutParams();
		llayout1.setLayoutParams(gl_lp);
		mImageLayout.addView(llayout1);
		
		btnAdd = new ImageView(context);
		btnAdd.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Utils.getRealPixel2(156), Utils.getRealPixel2(156));
		btnAdd.setImageResource(R.drawable.create_post_page_add_photo_icon);
		llayout1.addView(btnAdd, lp);

		ll_lp = new LinearLayout.LayoutParams(MP, WC);
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setVisibility(View.GONE);
		ll.addView(layout,ll_lp);

		ll_lp = new LinearLayout.LayoutParams(MP, WC);
		fLayout = new FrameLayout(context);
		fLayout.setBackgroundColor(0xffcdcdcd);
		layout.addView(fLayout,ll_lp);

		FrameLayout.LayoutParams fr_lp = new FrameLayout.LayoutParams(WC, WC);
		fr_lp.gravity = Gravity.LEFT;
		fr_lp.leftMargin = Utils.getRealPixel2(10);
		emoBtn = new Button(context);
		emoBtn.setText("表情");
		emoBtn.setOnClickListener(mOnClickListener);
		fLayout.addView(emoBtn, fr_lp);

		ll_lp = new LinearLayout.LayoutParams(MP, WC);
		emoji = new EmojiPage(context);
		emoji.setVisibility(View.GONE);
		layout.addView(emoji,ll_lp);
		addView(ll);
	}

	/**
	 * The post button is enabled only when there is a title plus either body text or at least one
	 * photo. The alpha 0x33 colour marks it disabled, and 0xff marks it enabled.
	 */
	private void updatePostBtn() {
		int len = 0;
		if (mImageLayout != null) {
			// The count is 0 until the grid exists, because the text watchers can fire first.
			len = mImageLayout.getChildCount() - 1;
		}
		if (!TextUtils.isEmpty(editText.getText())
				&& (!TextUtils.isEmpty(editText2.getText().toString()) || (len > 0))) {
			tv_actionBar.setTextColor(0xff96a8d0);
			canRelease = true;
		} else {
			tv_actionBar.setTextColor(0x3396a8d0);
			canRelease = false;
		}
	}

	private void initListener(Context context) {
		llayout1.setOnClickListener(mOnClickListener);
		tv_actionBar.setOnClickListener(mOnClickListener);
		emoji.setOnItemChooseListener(new EmojiPage.OnItemChooseListener() {
			
			public void onItemChoose(EmojiInfo info) {
				SmileyParser p = new SmileyParser(getContext());
				// The emoji's resource name is added to the end of the body. The whole body is
				// then run back through SmileyParser, so earlier emoji codes are replaced again
				// too.
				String value = editText2.getText() + info.resName;
				editText2.setText(p.replace4List(value));
				// 内容匹配的时候替换编辑框的内容
				editText2.requestFocus();
			}

			public void onClickDel() {
				emoji.setVisibility(View.GONE);
				editText2.requestFocus();
			}
		});

		editText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str = s.toString().trim();
				// The length is measured after trimming, so surrounding spaces do not trigger the
				// toast.
				if (str.length() >= 30) {
					DialogUtils.showToast(getContext(), "标题不可以超过30个字!", 0, 0);
				}
				updatePostBtn();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		editText2.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				updatePostBtn();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		
		editText2.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasEmoji){
					if (editText2.isFocused()) {
						layout.setVisibility(View.VISIBLE);
					} else {
						emoji.setVisibility(View.GONE);
						layout.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	private Event.OnEventListener mOnEventListener = new Event.OnEventListener() {

		public void onEvent(EventId event, Object[] params) {
			// params[0] is a grid child index. Only a PhotoItem at that index is removed, and the
			// post button is refreshed afterwards.
			if(event == EventId.REFRESH_RELEASE_TOPIC) {
				if(params.length > 0) {
					int index = (Integer)params[0];
					View itemView = mImageLayout.getChildAt(index);
					if(itemView != null && itemView instanceof PhotoItem) {
						((PhotoItem)itemView).deleteImage(true);
					}
				}
			}
		}

	};

	// 设置圈子id
	public void setCircleId(int id) {
		this.mCircleId = id;
	}

	// 创建时的 参数初始化
	public void setPostParams(int circleCode, boolean flag, String title,
			String content, String[] imgStr) {
		this.mCircleId = circleCode;
		editText.setText(title);
		editText2.setText(content);
		if (flag) {
			action_bar_title.setText(R.string.circle_establish_topic);
		} else {
			action_bar_title.setText("编辑帖子");
		}
		if (imgStr != null) {
			int len = imgStr.length;
			for (int i = 0; i < len; i++) {
				PhotoItem item = new PhotoItem(getContext());
				GridLayout.LayoutParams gl_lp = new GridLayout.LayoutParams();
				llayout1.setLayoutParams(gl_lp);

				int childCount = mImageLayout.getChildCount();
				int index = childCount - 1;
				item.setImagePath(imgStr[i],i, imgStr[i]);
				mImageLayout.addView(item, index);
			}
			// This repeats changeLayout's rule: hide the add tile once nine photos are present,
			// otherwise switch its icon depending on whether any photo exists.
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

	private OnClickListener mOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			if (v == emoBtn) {
				// 对开启表情和隐藏表情按钮进行操作
				Utils.hideInput((Activity) getContext());
				flag = true;
			}
			if (v == llayout1) {

				// This branch casts the context to XAlien, while the emoji branch above only needs
				// an Activity.
				Utils.hideInput(AppContext.activity());
				final BottomPopuWindow window = new BottomPopuWindow(getContext());
				window.addCustomBtn("拍照", false, new OnClickListener() {
					public void onClick(View view) {
						
						window.dismiss();

						// The camera opens right away when permission is already granted.
						// Otherwise it opens once the user allows it, and a denial does nothing.
						boolean hasPermisstion = PermissionUtil.with(AppContext.activity())
								.has(Manifest.permission.CAMERA);
						if (hasPermisstion) {
							openCamera();
						} else {
							AppContext.requestPermission(new String[] { Manifest.permission.CAMERA
									.toString() }, new OnPermissionResult() {

								@Override
								public void onAllow() {
									openCamera();
								}

								@Override
								public void onDanied() {
								}
							});
						}
					}
				});
				window.addCustomBtn("从手机相册选择", false, new OnClickListener() {
					public void onClick(View view) {
						window.dismiss();
						
						openPickerPage();
					}
				});

				window.show(ReleaseTopic2.this);
			} else if (v == tv_actionBar) {
				if (canRelease) {
					String title = editText.getText().toString();
					title = title.trim();
					String content = editText2.getText().toString();
					content = content.trim();
					// Only PhotoItem children before the add tile are collected, in grid order.
					// Each one gives its source path and its cache path.
					int len = mImageLayout.getChildCount() - 1;
					AliyunUploadManager.MultiUploadData imgs = new AliyunUploadManager.MultiUploadData();
					imgs.files = new ArrayList<PageDataInfo.AliyunUploadPhotoResultInfo>();
					for (int i = 0; i < len; i++) {
						View item = mImageLayout.getChildAt(i);
						if (item != null && item instanceof PhotoItem) {
							PageDataInfo.AliyunUploadPhotoResultInfo mInfo = new PageDataInfo.AliyunUploadPhotoResultInfo();
							mInfo.imgPath = ((PhotoItem) item).mPath;
							mInfo.extObject = ((PhotoItem) item).cachePath;
							imgs.files.add(mInfo);
						}
					}
					// The checks repeat the button's enabling rules on trimmed text, so a title or
					// body that is only whitespace is rejected here.
					if (TextUtils.isEmpty(title)) {
						DialogUtils.showToast(getContext(), "请填写标题", 0, 0);
						return;
					} else if (title.length() > 30) {
						DialogUtils.showToast(getContext(), "标题不可以超过30个字!", 0, 0);
						return;
					} else if (TextUtils.isEmpty(content) && !(len > 0)) {
						return;
					}
					Utils.hideInput(AppContext.activity());
					
					// Set before the page closes, so onStop skips the draft auto-save. The stored
					// draft is then deleted.
					isRelease = true;
					deleteDrafts();

					String mTagId = System.currentTimeMillis() + "";
					mTagId += Math.random();

					AppContext.close(ReleaseTopic2.this);
				}
			}
		}
	};

	@Override
	public Object callMethod(String method, Object... params) {
		return super.callMethod(method, params);
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		if (requestCode == ALTERDIALOGCARMER) {
			// The capture file is checked for existence because openCamera deletes any file with
			// the same name first. A file that still exists after RESULT_OK must come from this
			// capture.
			File temp = new File(cameraPath);
			Utils.fileScan(getContext(), cameraPath);
			if (resultCode == Activity.RESULT_OK && temp.exists()) { // 从相机拍照
				// 返回的值
				String cachePath = getImagePath(cameraPath);
				// -1 tells addImgLayout to use the tile's insertion index as its item index.
				addImgLayout(cameraPath, -1, cachePath);
				changeLayout();
				return true;
			}
		}
		return super.onActivityResult_2(requestCode, resultCode, data);
	}

	private void openPickerPage() {
		ArrayList<String> imgList = new ArrayList<String>();
		int len = mImageLayout.getChildCount() - 1;
		for (int i = 0; i < len; i++) {
			View item = mImageLayout.getChildAt(i);
			if (item != null && item instanceof PhotoItem) {
				imgList.add(((PhotoItem) item).cachePath);
			}
		}
		final MPhotoPickerPage page = new MPhotoPickerPage(getContext());
		// The picker gets the current cache paths as its preselection. It returns the whole
		// selection, so onChoose clears the grid and adds every chosen image again.
		page.setChooseMaxNumber(9);
		page.setQuitWithoutDialog(true);
		page.setDoBackListener(imgList, true, null);
		page.setBackIcon(true);
		page.setMode(1, false, true);

		page.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {

			@Override
			public void onCancel(View v) {
				
			}
		});

		page.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {

			@Override
			public void onChoose(String[] imgs) {
				AppContext.close(page);
				
				if (imgs == null || imgs.length == 0) {
					DialogUtils.showToast(getContext(), "选图异常！", 0, 0);
					return;
				}
				// Only the first returned file is checked for existence and size. An empty or
				// missing first file aborts before the current photos are cleared.
				File file = new File(imgs[0]);
				if (!file.exists() || file.length() == 0) {
					DialogUtils.showToast(getContext(), "无法加载此图！", 0, 0);
					return;
				}
				
				deleLayoutImage();
				int len = imgs.length;
				loadImageTag = true;
				decodeImage(len, imgs, getImagePath(imgs));
			}
		});
		
		AppContext.popup(page, true);
	}
	
	private String[] getImagePath(String[] imgs){
		String [] images = new String[imgs.length];
		for (int i = 0; i < imgs.length; i++) {
			images[i] = imgs[i];
		}
		return images;
	}

	private String getImagePath(String imgPath){
		String path = new String();
		path = imgPath;
		return path;
	}
	
	/**
	 * loadImageTag is checked before each image. If it has been cleared, the images added so far
	 * are removed, the flag is reset for the next load, and changeLayout is skipped.
	 */
	private void decodeImage(int len, String [] imgs, String [] cachePath){
		for (int i = 0; i < len; i++) {
			if(loadImageTag){
				addImgLayout(imgs[i], i, cachePath[i]);
			}else {
				deleLayoutImage();
				loadImageTag = true;
				return;
			}
		}
		changeLayout();
	}
	
	/**
	 * The tile is inserted at childCount - 1, just before the add tile. With two photos, the grid
	 * has three children, and the new tile goes in at index 2.
	 */
	private void addImgLayout(String path, int i, String cacheImgPath){
		PhotoItem item = new PhotoItem(getContext());
		GridLayout.LayoutParams gl_lp = new GridLayout.LayoutParams();
		llayout1.setLayoutParams(gl_lp);

		int childCount = mImageLayout.getChildCount();
		int index = childCount - 1;
		if(i == -1){
			item.setImagePath(path, index, cacheImgPath);
		}else {
			item.setImagePath(path, i, cacheImgPath);
		}
		mImageLayout.addView(item, index);
	}
	
	private void changeLayout(){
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

	private void openCamera() {
		File dir = new File(Utils.getSdcardPath() + "/" + "XAlien" + "/"
				+ "appdata" + "/cameraImageCahe");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The file name is a timestamp to the second, such as 20240101120000.jpg. Two captures
		// within the same second reuse the same path.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.CHINA);
		String strDate = df.format(new Date());
		cameraPath = dir + File.separator + strDate + ".jpg";
		File temp = new File(cameraPath);
		if (temp.exists())
			temp.delete();
		Uri u = Uri.fromFile(temp);
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		i.putExtra("orientation", 0); // 竖屏拍摄照片
		i.putExtra(MediaStore.EXTRA_OUTPUT, u);
		((Activity) getContext()).startActivityForResult(i, ALTERDIALOGCARMER);
	}

	/**
	 * A photo tile in the grid. mPath is the image shown and posted, and cachePath is what drafts
	 * store and what the picker gets as its preselection.
	 */
	private class PhotoItem extends FrameLayout {
		private ImageView delete;
		private String mUrl;
		private String mPath;
		private ImageView photo;
		private String cachePath;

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
			contant.setPadding(0, 0, Utils.getRealPixel2(12), Utils.getRealPixel2(12));
			LayoutParams fl_lp = new LayoutParams(WC, WC);
			contant.setLayoutParams(fl_lp);
			addView(contant);

			photo = new ImageView(context);
			photo.setBackgroundColor(Color.GRAY);
			photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
			FrameLayout.LayoutParams fl_lp1 = new FrameLayout.LayoutParams(Utils.getRealPixel2(156), Utils.getRealPixel2(156));
			fl_lp1.gravity = Gravity.CENTER;
			photo.setLayoutParams(fl_lp1);
			contant.addView(photo);

			delete = new ImageView(context);
			delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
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
				}
			});

			// The per-tile delete icon starts hidden. Nothing in this class makes it visible.
			delete.setVisibility(View.GONE);
			delete.setImageResource(R.drawable.imagelayout_btn_puzzle_choose_close);
			FrameLayout.LayoutParams fl_lp2 = new FrameLayout.LayoutParams(WC, WC);
			fl_lp2.gravity = Gravity.TOP | Gravity.RIGHT;
			delete.setLayoutParams(fl_lp2);
			contant.addView(delete);
		}

		/**
		 * changBtn false lets deleLayoutImage remove many tiles and refresh the post button only
		 * once at the end.
		 */
		public void deleteImage(boolean changBtn) {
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
			if (changBtn)
				updatePostBtn();
		}

		public void setImagePath(String path, int itemIndex, String cacheImgPath) {
			mPath = path;
			cachePath = cacheImgPath;// 设置缓存路径
			// The bitmap is decoded with a 200-pixel size argument instead of at full size.
			photo.setImageBitmap(Utils.decodeFile(mPath, Utils.getRealPixel2(200)));
			photo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Utils.hideInput(AppContext.activity());
					ImageBrowserNoTitle imageBrowser = new ImageBrowserNoTitle(getContext());
					ArrayList<String> images = new ArrayList<String>();
					imageBrowser.setDownloadDir(Utils.getSdcardPath() + "/XAlien/local/pageimgcache");
					int len = mImageLayout.getChildCount();
					int imageItemIndex = 0;
					for (int i = 0; i < len; i++) {
						View item = mImageLayout.getChildAt(i);
						if (item != null && item instanceof PhotoItem) {
							images.add(((PhotoItem) item).mPath);
						}
						// The browser gets the tile's child index. Photos come before the add
						// tile, so this equals the tile's position in the images array.
						if (item == PhotoItem.this) {
							imageItemIndex = i;
						}
					}
					int leng = images.size();
					String str[] = new String[leng];
					for (int j = 0; j < leng; j++) {
						str[j] = images.get(j);
					}
					imageBrowser.setImages(str, imageItemIndex);
					imageBrowser.setDialogText("确认要删除这张照片");
					AppContext.popup(imageBrowser);
				}
			});
		}

		public void setImageUrl(String url) {
			mUrl = url;
			mDnImg.dnImg(url, Utils.getRealPixel2(130), new DnImg.OnDnImgListener() {

				@Override
				public void onProgress(String url, int downloadedSize,
						int totalSize) {

				}

				@Override
				public void onFinish(String url, String file, Bitmap bmp) {
					photo.setImageBitmap(bmp);
				}
			});
		}
	}

	// 返回键事件
	private void exit() {
			
        String title = editText.getText().toString().trim();
        String content = editText2.getText().toString().trim();
        int len = mImageLayout.getChildCount() - 1;
        
        // When the page is empty, any stored draft is deleted and the page closes without asking.
        // isExit is toggled so the onBack call that follows skips the save prompt.
        if (!StrUtils.isEnpty(title) || !StrUtils.isEnpty(content) || len > 0) {
        	showMsgDialog(getContext(), "", "是否保存草稿", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					preserveData();
				}
			});
		}else {
			deleteDrafts();
			isPerserve = true;
			isStop = false;
			isExit = !isExit;
			AppContext.back();
		}
		
		
		
	}

	@Override
	public boolean onBack() {
		Log.i("lwjtag", "onBack()");
        String title = editText.getText().toString().trim();
        String content = editText2.getText().toString().trim();
        int len = mImageLayout.getChildCount() - 1;
        
        Utils.hideInput(AppContext.activity());
        
        // While the page has content, back shows the save prompt and consumes the event. The
        // actual close comes later, from the dialog handlers calling onBackPressed again after
        // isExit has flipped.
        if (!isExit && (!StrUtils.isEnpty(title) || !StrUtils.isEnpty(content) || len > 0)) {
        	showMsgDialog(getContext(), "", "是否保存草稿", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					preserveData();
				}
			});
           return true;
        }
        // A close that did not come through a save or discard path deletes the draft.
        if(!isPerserve){
        	isPerserve = false;
        deleteDrafts();
        }
		isStop = false;
        return super.onBack();
	}
	
	//保存
	private void preserveData(){
		final DraftsInfo info = getPerserveInfo();
		new Thread(new Runnable() {
			@Override
			public void run() {
				setPerserveInfo(info);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						isPerserve = true;
						isStop = false;
						isExit = !isExit;
			             AppContext.back();
					}
				});
			}
		}).start();
	}
	
	/**
	 * Saving uses a known draft id when there is one. Otherwise it updates the first existing
	 * draft for the circle, adopting its id, or adds a new row if none exists.
	 */
	private void setPerserveInfo(DraftsInfo info){
		if(tagDraftsId != -1){
			Log.i("lwjtag", "update");
			DraftsDatabaseHelper.update(info, DraftsDatabaseHelper.DATABASE_PATH);
		}else {
			ArrayList<DraftsInfo> infos = DraftsDatabaseHelper.queryData(DraftsDatabaseHelper.DATABASE_PATH, "" + mCircleId);
			if(infos != null && infos.size() > 0){
				Log.i("lwjtag", "queryData");
				DraftsInfo draftsInfo = infos.get(0);
				tagDraftsId = draftsInfo.drafts_id;
				info.drafts_id = tagDraftsId;
				DraftsDatabaseHelper.update(info, DraftsDatabaseHelper.DATABASE_PATH);
			}else {
				Log.i("lwjtag", "add");
				DraftsDatabaseHelper.add(DraftsDatabaseHelper.DATABASE_PATH, info);
			}
		}
	}
	
	/**
	 * Builds the draft from the trimmed fields. The photo cache paths are joined with ";" and the
	 * trailing separator is cut, so two photos give "a;b" and no photos give an empty string.
	 */
	private DraftsInfo getPerserveInfo(){
		
		String title = editText.getText().toString();
		title = title.trim();
		String content = editText2.getText().toString();
		content = content.trim();
		int len = mImageLayout.getChildCount() - 1;
		String imgstr = "";
		if(len > 0){
			for (int i = 0; i < len; i++) {
				View item = mImageLayout.getChildAt(i);
				if (item != null && item instanceof PhotoItem) {
					imgstr += ((PhotoItem) item).cachePath + ";";
				}
			}
			if(imgstr.endsWith(";")){
				imgstr = imgstr.substring(0, imgstr.length() - 1);
			}
		}
		
		String mTagId = System.currentTimeMillis() + "";
		mTagId += Math.random();
		
		Log.i("lwjtag", "cacheimg" + imgstr);
		DraftsInfo info = new DraftsInfo();
		info.drafts_imgpath = imgstr;
		info.drafts_circle_id = "" + mCircleId;
		info.drafts_user_id = Configure.getLoginUid();
		info.drafts_content = content;
		info.drafts_title = title;
		info.drafts_id = tagDraftsId;
		info.tagId = mTagId;
		
		return info;
	}
	
	/**
	 * Both branches delete every draft of the current circle. The second branch runs a query first
	 * and deletes only if a row is found.
	 */
	private void deleteDrafts(){
		if(tagDraftsId != -1){
			new Thread(new Runnable() {
				@Override
				public void run() {
					DraftsDatabaseHelper.deleteByCircleId("" + mCircleId, DraftsDatabaseHelper.DATABASE_PATH); 
				}
			}).start();
		}else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					ArrayList<DraftsInfo> infos1 = DraftsDatabaseHelper.queryData(DraftsDatabaseHelper.DATABASE_PATH, "" + mCircleId);
					if(infos1 != null && infos1.size() > 0){
						DraftsDatabaseHelper.deleteByCircleId("" + mCircleId, DraftsDatabaseHelper.DATABASE_PATH);
					}
				}
			}).start();
		}
	}
	
	/**
	 * "是" runs the caller's listener. "否" deletes the draft and closes the page, marking it so
	 * that neither onBack nor onStop saves it again.
	 */
	private void showMsgDialog(Context context, String title, String message, final OnClickListener l) {
		final CustomAlertDialog dialog = new CustomAlertDialog(context);
		dialog.setTitleTextBold(false);
		dialog.setInfomationDialog(true);
		dialog.setText(title, message);
		dialog.setPositiveButton("是", l);
		dialog.setNegativeButton("否", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				deleteDrafts();
				isPerserve = true;
				isStop = false;
				isExit = !isExit;
	             AppContext.back();
			}
		});
		dialog.show();
	}
	

	@Override
	public void onStop() {
		Log.i("lwjtag", "onStop");
		// The draft is saved when the page stops while still open, but not after a release or an
		// exit path.
		if(isStop && !isRelease){
			isRelease = false;
			final DraftsInfo info = getPerserveInfo();
			new Thread(new Runnable() {
				@Override
				public void run() {
					setPerserveInfo(info);
				}
			}).start();
		}
		super.onStop();
	}
	
	@Override
	public void onClose() {
		if(mOnEventListener != null)
			Event.removeListener(mOnEventListener);
		// Removes pending posts, such as a draft restore or the close after a save, so they cannot
		// reach a closed page.
		mHandler.removeCallbacksAndMessages(null);
		super.onClose();
	}
	
}
