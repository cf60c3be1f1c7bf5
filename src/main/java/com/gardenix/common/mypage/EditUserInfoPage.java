/*
 * Builds and runs a profile editing screen: a header with a round avatar over a blurred copy of it
 * and eight album thumbnail slots, a list of nickname, sex, birthday, city and motto rows, and a
 * slide-up sheet offering camera, gallery or cancel. onClick routes every tap by view id, and the
 * shared isSelectAvatar flag decides whether a photo taken or picked from the sheet becomes the
 * avatar or an album image. A chosen photo passes through a clip page and then a chain of
 * AsyncTasks that upload it, record the result and refresh the slots. Other fields are edited in
 * popup pages that report back through Event callbacks, and leaving the page broadcasts refresh
 * events for whatever changed.
 */
package com.gardenix.common.mypage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;
import com.gardenix.common.clip.ClipPage;
import com.gardenix.common.friendbytag.MPhotoPickerPage;
import com.gardenix.common.friendpage.BitmapUtil;
import com.gardenix.common.friendpage.DialogUtils;
import com.gardenix.common.friendpage.OpusImageClipPage;
import com.gardenix.common.photopicker.ImageBrowserCanDelete;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.ctrls.CustomAlertDialog;
import com.gardenix.ctrls.RoundedImageView;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.Event;
import com.gardenix.framework.EventId;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Most actions need data first. Row edits, camera, gallery and every upload are skipped while
 * mUserInfo is null, and only setUserData sets it, normally through setMyInfo.
 */
public class EditUserInfoPage extends BasePage implements OnClickListener {

	/**
	 * Shorthands for layout sizes. They serve both RelativeLayout and LinearLayout params, because
	 * both inherit the same MATCH_PARENT and WRAP_CONTENT values from ViewGroup.LayoutParams.
	 */
	public static final int MP = RelativeLayout.LayoutParams.MATCH_PARENT;
	public static final int WC = RelativeLayout.LayoutParams.WRAP_CONTENT;

	/**
	 * Small badge drawn over the lower right corner of the avatar.
	 */
	private ImageView ivUploadAvatarIcon;

	/**
	 * View ids of the eight album slots in reading order: IV1ID to IV4ID form the top row and
	 * IV5ID to IV8ID the bottom row. An id minus IV1ID gives the 0-based slot index that
	 * currentCanAdd, setImageBitmapByNum and setImageClickable work with.
	 */
	private static final int IV1ID = 100;
	private static final int IV2ID = 101;
	private static final int IV3ID = 102;
	private static final int IV4ID = 103;
	private static final int IV5ID = 104;
	private static final int IV6ID = 105;
	private static final int IV7ID = 106;
	private static final int IV8ID = 107;
	/**
	 * Id of the avatar frame. onClick uses it to start the avatar flow, and the back button's
	 * ALIGN_BASELINE rule refers to it.
	 */
	private static final int IVICON = 108;
	/**
	 * Ids of the detail rows and of the back and sheet buttons, all dispatched by the switch in
	 * onClick.
	 */
	private static final int BTN1ID = 201;
	private static final int BTN2ID = 202;
	private static final int BTN3ID = 203;
	private static final int BTN4ID = 204;
	private static final int BTN5ID = 205;
	private static final int BTN6ID = 206;
	private static final int BTN7ID = 207;
	private static final int BTNBACK = 208;
	private static final int BTNCAMERAID = 209;
	private static final int BTNABLUMID = 210;
	private static final int BTNCABCELID = 211;

	/**
	 * Request codes handed to startActivityForResult. onActivityResult_2 uses them to tell an
	 * avatar capture from an album capture once the camera returns.
	 */
	private static final int CAMERA_RESULTCODE_ICON = 1;
	private static final int CAMERA_RESULTCODE_ALBUM = 2;
	/**
	 * Modes for openPickerPage. They never go to the activity; they are only compared inside the
	 * picker's clip callback to choose the avatar or album chain.
	 */
	private static final int PHOTOPICK_RESULTCODE_ICON = 3;
	private static final int PHOTOPICK_RESULTCODE_ALBUM = 4;
	/**
	 * Single file the camera writes into, shared by avatar and album captures. openCamera deletes
	 * any old copy first, so the existence check in onActivityResult_2 concerns the new capture.
	 */
	private String CAMERA_TEMPIMG = Utils.getSdcardPath()
			+ "/XAlien/appdata/cache" + "/avatartemp.img";

	/**
	 * hrlayout is the header, whose background becomes the blurred avatar. hllayout stacks the two
	 * thumbnail rows hllayout1 and hllayout2.
	 */
	private RelativeLayout hrlayout;
	private LinearLayout hllayout;
	private LinearLayout hllayout1;
	private LinearLayout hllayout2;

	/**
	 * dllayout holds the detail list. dllayout1 to dllayout5 are the clickable rows, carrying ids
	 * BTN1ID to BTN5ID.
	 */
	private LinearLayout dllayout;
	private LinearLayout dllayout1;
	private LinearLayout dllayout2;
	private LinearLayout dllayout3;
	private LinearLayout dllayout4;
	private LinearLayout dllayout5;

	private TextView tvCateName;
	private TextView tvCateSex;
	private TextView tvCateBirthDay;
	private TextView tvCateCity;
	private TextView tvCateSign;

	private TextView tvNickName;
	private TextView tvSex;
	private TextView tvBirthDay;
	private TextView tvCity;
	private TextView tvSign;

	private TextView tvLine1;
	private TextView tvLine2;
	private TextView tvLine3;
	private TextView tvLine4;

	private ImageView ivSetName;
	private ImageView ivSetSex;
	private ImageView ivSetBirthDay;
	private ImageView ivSetCity;
	private ImageView ivSetSign;

	private ImageView btnBack;

	/**
	 * dialoglayout is the full-screen dimmed overlay, and buttomlayout is the sheet inside it that
	 * slides up and down.
	 */
	private LinearLayout buttomlayout;
	private LinearLayout dialoglayout;
	private Button btnCamera;
	private Button btnAlbum;
	private Button btnCancel;

	/**
	 * The eight thumbnail slots, row by row, in the same order as IV1ID to IV8ID.
	 */
	private RoundedImageView iv11, iv12, iv13, iv14;
	private RoundedImageView iv21, iv22, iv23, iv24;
	private RoundedImageView ivPicture;
	private LinearLayout signlayout;

	/**
	 * Avatar URL returned by UpLoadImageTask. It is held until EditUserInfoTask succeeds and
	 * cleared once that new avatar has been downloaded; while it is empty, EditUserInfoTask skips
	 * the avatar refresh.
	 */
	private String mUploadAvatar;
	/**
	 * One progress dialog shared by the upload chains. The first task of a chain shows it in
	 * onPreExecute, and whichever task ends the chain dismisses it.
	 */
	private ProgressDialog dialog;

	/**
	 * selectIconImage sets this to true and selectImage to false just before the sheet opens. It
	 * is read when a sheet button is pressed, to pick the request code or picker mode.
	 */
	private boolean isSelectAvatar = true;

	private FrameLayout avatarlayout;

	/**
	 * Last sheet animation created. onClose clears the sheet's animation only if one was ever
	 * made.
	 */
	private TranslateAnimation tranAnim;

	/**
	 * Set after a successful birthday or profile edit. When the page is left, it triggers
	 * REFRESH_AFTER_EDIT_USER with the nickname and sex currently shown.
	 */
	private boolean isChanged = false;
	/**
	 * Set after a new avatar has been downloaded, or after an album image is added or deleted on
	 * the server. When the page is left, it triggers REFRESH_MYPAGE.
	 */
	private boolean isImageChanged = false;
	/**
	 * Track the last filled slot. setCurrentIvId sets both; the add and rollback paths step
	 * mCurrentIvNum up or down by one.
	 */
	private int mCurrentId = 100;
	/**
	 * Index of the first empty slot, equal to the number of album images shown. Tapping the slot
	 * at this index adds a picture, and tapping a lower one opens the preview with delete. It
	 * reaches 8 when every slot is filled.
	 */
	private int currentCanAdd = 0;
	private int mCurrentIvNum = 1;

	/**
	 * Decoded bitmap of each avatar file sent for upload. It is appended when the upload starts,
	 * not when it succeeds.
	 */
	private List<Bitmap> selectImgLists = new ArrayList<Bitmap>();
	/**
	 * Album URLs in slot order. tisDel reads an entry by slot index, so this list must stay
	 * aligned with the thumbnails. setMyInfo fills it, a successful upload appends to it, and
	 * GetImageListTask rebuilds it.
	 */
	private List<String> imgs = new ArrayList<String>();
	/**
	 * myInfo comes from setMyInfo. The event callbacks and the birthday rollback read and write
	 * its mInfo.
	 */
	private MyInfo myInfo;
	/**
	 * Set by setUserData. It supplies the userId for every request and gates the edit and upload
	 * actions.
	 */
	private MyInfo mUserInfo;
	/**
	 * One downloader serves the avatar and all thumbnails, so onStop can cancel every pending
	 * download with a single stopAll.
	 */
	private DnImg mDnImg = new DnImg();
	private LinearLayout mLinearLayout;
	private ScrollView mScrollView;

	/**
	 * All three constructors run the same initialize, so a page built in code and one inflated
	 * from XML get the same view tree.
	 */
	public EditUserInfoPage(Context context) {
		super(context);
		initialize(context);
	}

	public EditUserInfoPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public EditUserInfoPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	/**
	 * Order matters: initListener attaches to views that initView creates. The event listener
	 * registered here stays active until onClose removes it.
	 */
	private void initialize(Context context) {
		setBackgroundColor(0xfff5f5f5);
		initView(context);
		initListener(context);
		Event.addListener(mEventListener);

	}

	/**
	 * A null argument is ignored. All slots are disabled first; setUserData then re-enables only
	 * the filled slots and the first empty one, so taps on slots further along do nothing.
	 */
	public void setMyInfo(MyInfo info) {
		if (info != null) {
			this.myInfo = info;
			for (String img : info.imgPagers) {
				imgs.add(img);
			}
			setIVFalseClick();
			setUserData(info);
		}
	}

	/**
	 * Stacks a scroll view holding the header and then the detail list. The dimmed overlay with
	 * the bottom sheet is added after it, so the overlay draws on top and catches touches while it
	 * is visible.
	 */
	private void initView(Context context) {
		dialog = new ProgressDialog(context);
		dialog.setIcon(R.drawable.progressbar_anim_dark);
		dialog.setCancelable(true);
		dialog.setMessage("请稍后.....");
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(MP, WC);
		mScrollView = new ScrollView(context);
		mScrollView.setLayoutParams(p);
		mLinearLayout = new LinearLayout(context);
		p = new RelativeLayout.LayoutParams(MP, WC);
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mLinearLayout.setLayoutParams(p);
		mLinearLayout.addView(getEditHeadView(context));
		mLinearLayout.addView(getDetailView(context));
		mScrollView.addView(mLinearLayout);
		addView(mScrollView);
		// The overlay starts GONE. selectImage and selectIconImage show it, and either the end of
		// the down animation or a sheet button hides it again.
		dialoglayout = new LinearLayout(context);
		p = new RelativeLayout.LayoutParams(MP, MP);
		dialoglayout.setBackgroundColor(0x7f000000);
		dialoglayout.setVisibility(View.GONE);
		dialoglayout.setGravity(Gravity.BOTTOM);
		dialoglayout.setLayoutParams(p);
		buttomlayout = new LinearLayout(context);
		p = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel(340));
		p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttomlayout.setBackgroundColor(0xffebebeb);
		buttomlayout.setOrientation(LinearLayout.VERTICAL);
		buttomlayout.setLayoutParams(p);
		// Sheet buttons share this page as click handler and are told apart only by the ids set
		// here.
		btnCamera = new Button(context);
		btnCamera.setId(BTNCAMERAID);
		LinearLayout.LayoutParams p11 = new LinearLayout.LayoutParams(MP,
				Utils.getRealPixel(110));
		p11.bottomMargin = Utils.getRealPixel(2);
		btnCamera.setText("拍照");
		btnCamera.setTextColor(0xff000000);
		btnCamera.setBackgroundColor(0xfffdfdfd);
		btnCamera.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		buttomlayout.addView(btnCamera, p11);
		btnAlbum = new Button(context);
		p11 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(110));
		p11.bottomMargin = Utils.getRealPixel(10);
		btnAlbum.setId(BTNABLUMID);
		btnAlbum.setText("从手机相册选择");
		btnAlbum.setTextColor(0xff000000);
		btnAlbum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		btnAlbum.setBackgroundColor(0xfffdfdfd);
		buttomlayout.addView(btnAlbum, p11);
		btnCancel = new Button(context);
		btnCancel.setId(BTNCABCELID);
		p11 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(110));
		p11.bottomMargin = Utils.getRealPixel(2);
		btnCancel.setText("取消");
		btnCancel.setTextColor(0xff666666);
		btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		btnCancel.setBackgroundColor(0xfffdfdfd);
		buttomlayout.addView(btnCancel, p11);
		dialoglayout.addView(buttomlayout);
		addView(dialoglayout);
	}

	/**
	 * Fills the header and rows from result.mInfo and lays out the album slots; a null result or
	 * null mInfo changes nothing. The avatar and thumbnails arrive later through DnImg callbacks,
	 * so the text rows are filled before any image appears.
	 */
	public void setUserData(MyInfo result) {
		if (result != null && result.mInfo != null) {
			mUserInfo = result;
			// With an empty picture string no download starts, and the avatar keeps its default
			// background.
			if (!"".equals(result.mInfo.picture)) {
				mDnImg.dnImg(result.mInfo.picture,
						Utils.getRealPixel(440),
						new DnImg.OnDnImgListener() {

							@Override
							public void onProgress(String url,
									int downloadedSize, int totalSize) {
							}

							@Override
							public void onFinish(String url, String file,
									Bitmap bmp) {
								// One downloaded bitmap gives both the round avatar and a blurred
								// copy, tinted with translucent black, used as the header
								// background.
								if (bmp != null) {
									Bitmap roundBitmap = BitmapUtil
											.toRoundBitmap(bmp);
									ivPicture.setImageBitmap(roundBitmap);
									BitmapDrawable db = new BitmapDrawable(
											getResources(),
											BitmapUtil
													.getBlurBmpWithColor(bmp,
															25, 0x66000000));// 更改模糊图像的样式
									hrlayout.setBackgroundDrawable(db);
								}
							}
						});
			}
			tvNickName.setText(result.mInfo.nickName);
			tvCity.setText(result.mInfo.locationName);
			tvBirthDay.setText(result.mInfo.birthday);
			tvSex.setText(result.mInfo.gender);
			// An empty motto leaves whatever tvSign already shows.
			if (!"".equals(result.mInfo.motto)) {
				tvSign.setText(result.mInfo.motto);
			}
			// When result.imgs holds exactly one entry, only slot 0 becomes the add button and no
			// thumbnails are downloaded.
			if (result.imgs.size() == 1) {
				setImageClickable(0);
			} else if (result.imgPagers != null && result.imgPagers.size() > 0) {
				// Example with three URLs: currentCanAdd becomes 3 and slots 0 to 3 are made
				// clickable with the upload icon. As downloads finish, slots 0 to 2 are
				// overwritten with thumbnails, which leaves slot 3 as the add button.
				currentCanAdd = result.imgPagers.size();
				final List<String> list = result.imgPagers;
				setImageClickable(0);
				setCurrentIvId(result.imgPagers.size());
				for (int i = 0; i < result.imgPagers.size(); i++) {
					setImageClickable(i + 1);
					mDnImg.dnImg(result.imgPagers.get(i),
							Utils.getRealPixel(200),
							new DnImg.OnDnImgListener() {
								@Override
								public void onProgress(String url,
										int downloadedSize, int totalSize) {
								}

								@Override
								public void onFinish(String url, String file,
										Bitmap bmp) {
									if (bmp != null) {
										// Downloads can finish in any order, so the slot is found
										// by matching the returned URL against the list rather
										// than by the loop index. A URL listed twice fills every
										// matching slot.
										for (int j = 0; j < list.size(); j++) {
											if (url.equals(list.get(j))) {
												Bitmap sbmp = BitmapUtil
														.toSquareBitmap(bmp);
												setImageBitmapByNum(j, sbmp);
											}
										}
									}
								}
							});
				}
			} else {
				setImageClickable(0);
			}
		}
	}

	/**
	 * Builds five rows, each a label, a right-aligned value and an arrow, separated by one-pixel
	 * lines indented like the labels. Each row gets a BTN id so onClick can tell the rows apart.
	 */
	private View getDetailView(Context context) {
		dllayout = new LinearLayout(context);
		RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(MP, WC);
		dllayout.setOrientation(LinearLayout.VERTICAL);
		dllayout.setBackgroundColor(Color.WHITE);
		dllayout.setLayoutParams(p1);
		dllayout1 = new LinearLayout(context);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(MP,
				Utils.getRealPixel(88));
		dllayout1.setLayoutParams(p);
		dllayout1.setId(BTN1ID);
		dllayout1.setOrientation(LinearLayout.HORIZONTAL);
		tvCateName = new TextView(context);
		tvCateName.setText("昵称");
		LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(WC, WC);
		p2.leftMargin = Utils.getRealPixel(15 * 2);
		p2.gravity = Gravity.CENTER_VERTICAL;
		tvCateName.setTextColor(0xff333333);
		tvCateName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		dllayout1.addView(tvCateName, p2);
		tvNickName = new TextView(context);
		// A width of zero with weight 1 lets the value take all the space between label and arrow,
		// and its text sits against the right edge.
		LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(0, WC);
		p3.weight = 1.0F;
		p3.gravity = Gravity.CENTER_VERTICAL;
		tvNickName.setGravity(Gravity.RIGHT);
		tvNickName.setTextColor(0xff999999);
		tvNickName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		dllayout1.addView(tvNickName, p3);
		ivSetName = new ImageView(context);
		LinearLayout.LayoutParams p4 = new LinearLayout.LayoutParams(WC, WC);
		p4.rightMargin = Utils.getRealPixel(15 * 2);
		p4.leftMargin = Utils.getRealPixel(13 * 2);
		p4.gravity = Gravity.CENTER_VERTICAL;
		ivSetName.setImageResource(R.drawable.mypage_right_icon);
		dllayout1.addView(ivSetName, p4);
		dllayout.addView(dllayout1);

		tvLine1 = new TextView(context);
		LinearLayout.LayoutParams p5 = new LinearLayout.LayoutParams(MP, 1);
		p5.leftMargin = Utils.getRealPixel(15 * 2);
		tvLine1.setBackgroundResource(R.drawable.mypage_vertival_line);
		dllayout.addView(tvLine1, p5);

		// 性别
		dllayout2 = new LinearLayout(context);
		LinearLayout.LayoutParams p6 = new LinearLayout.LayoutParams(MP,
				Utils.getRealPixel(88));
		dllayout2.setGravity(Gravity.CENTER_VERTICAL);
		dllayout2.setId(BTN2ID);
		dllayout2.setLayoutParams(p6);
		dllayout2.setOrientation(LinearLayout.HORIZONTAL);
		tvCateSex = new TextView(context);
		tvCateSex.setText("性别");
		LinearLayout.LayoutParams p7 = new LinearLayout.LayoutParams(WC, WC);
		p7.leftMargin = Utils.getRealPixel(15 * 2);
		p7.gravity = Gravity.CENTER_VERTICAL;
		tvCateSex.setTextColor(0xff333333);
		tvCateSex.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		dllayout2.addView(tvCateSex, p7);
		tvSex = new TextView(context);
		LinearLayout.LayoutParams p8 = new LinearLayout.LayoutParams(0, WC);
		p8.weight = 1.0F;
		p8.gravity = Gravity.CENTER_VERTICAL;
		tvSex.setGravity(Gravity.RIGHT);
		tvSex.setTextColor(0xff999999);
		tvSex.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		dllayout2.addView(tvSex, p8);
		ivSetSex = new ImageView(context);
		LinearLayout.LayoutParams p9 = new LinearLayout.LayoutParams(WC, WC);
		p9.rightMargin = Utils.getRealPixel(15 * 2);
		p9.leftMargin = Utils.getRealPixel(13 * 2);
		p9.gravity = Gravity.CENTER_VERTICAL;
		ivSetSex.setImageResource(R.drawable.mypage_right_icon);
		dllayout2.addView(ivSetSex, p9);
		dllayout.addView(dllayout2);

		tvLine2 = new TextView(context);
		LinearLayout.LayoutParams p10 = new LinearLayout.LayoutParams(MP, 1);
		p10.leftMargin = Utils.getRealPixel(15 * 2);
		tvLine2.setBackgroundResource(R.drawable.mypage_vertival_line);
		dllayout.addView(tvLine2, p10);

		// 生日
		dllayout3 = new LinearLayout(context);
		LinearLayout.LayoutParams p11 = new LinearLayout.LayoutParams(MP,
				Utils.getRealPixel(88));
		dllayout3.setGravity(Gravity.CENTER_VERTICAL);
		dllayout3.setLayoutParams(p11);
		dllayout3.setId(BTN3ID);
		dllayout3.setOrientation(LinearLayout.HORIZONTAL);
		tvCateBirthDay = new TextView(context);
		tvCateBirthDay.setText("生日");
		LinearLayout.LayoutParams p12 = new LinearLayout.LayoutParams(WC, WC);
		p12.leftMargin = Utils.getRealPixel(15 * 2);
		p12.gravity = Gravity.CENTER_VERTICAL;
		tvCateBirthDay.setTextColor(0xff333333);
		tvCateBirthDay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		dllayout3.addView(tvCateBirthDay, p12);
		tvBirthDay = new TextView(context);
		LinearLayout.LayoutParams p13 = new LinearLayout.LayoutParams(0, WC);
		p13.weight = 1.0F;
		p13.gravity = Gravity.CENTER_VERTICAL;
		tvBirthDay.setGravity(Gravity.RIGHT);
		tvBirthDay.setTextColor(0xff999999);
		tvBirthDay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		dllayout3.addView(tvBirthDay, p13);
		ivSetBirthDay = new ImageView(context);
		LinearLayout.LayoutParams p14 = new LinearLayout.LayoutParams(WC, WC);
		p14.rightMargin = Utils.getRealPixel(15 * 2);
		p14.leftMargin = Utils.getRealPixel(13 * 2);
		p14.gravity = Gravity.CENTER_VERTICAL;
		ivSetBirthDay.setImageResource(R.drawable.mypage_right_icon);
		dllayout3.addView(ivSetBirthDay, p14);
		dllayout.addView(dllayout3);

		tvLine3 = new TextView(context);
		LinearLayout.LayoutParams p15 = new LinearLayout.LayoutParams(MP, 1);
		p15.leftMargin = Utils.getRealPixel(15 * 2);
		tvLine3.setBackgroundResource(R.drawable.mypage_vertival_line);
		dllayout.addView(tvLine3, p15);

		// 城市
		dllayout4 = new LinearLayout(context);
		LinearLayout.LayoutParams p16 = new LinearLayout.LayoutParams(MP,
				Utils.getRealPixel(88));
		dllayout4.setGravity(Gravity.CENTER_VERTICAL);
		dllayout4.setId(BTN4ID);
		dllayout4.setLayoutParams(p16);
		dllayout4.setOrientation(LinearLayout.HORIZONTAL);
		tvCateCity = new TextView(context);
		tvCateCity.setText("城市");
		LinearLayout.LayoutParams p17 = new LinearLayout.LayoutParams(WC, WC);
		p17.leftMargin = Utils.getRealPixel(15 * 2);
		p17.gravity = Gravity.CENTER_VERTICAL;
		tvCateCity.setTextColor(0xff333333);
		tvCateCity.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		dllayout4.addView(tvCateCity, p17);
		tvCity = new TextView(context);
		LinearLayout.LayoutParams p18 = new LinearLayout.LayoutParams(0, WC);
		p18.weight = 1.0F;
		p18.gravity = Gravity.CENTER_VERTICAL;
		tvCity.setGravity(Gravity.RIGHT);
		tvCity.setTextColor(0xff999999);
		tvCity.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		dllayout4.addView(tvCity, p18);
		ivSetCity = new ImageView(context);
		LinearLayout.LayoutParams p19 = new LinearLayout.LayoutParams(WC, WC);
		p19.rightMargin = Utils.getRealPixel(15 * 2);
		p19.leftMargin = Utils.getRealPixel(13 * 2);
		p19.gravity = Gravity.CENTER_VERTICAL;
		ivSetCity.setImageResource(R.drawable.mypage_right_icon);
		dllayout4.addView(ivSetCity, p19);
		dllayout.addView(dllayout4);

		tvLine4 = new TextView(context);
		LinearLayout.LayoutParams p20 = new LinearLayout.LayoutParams(MP, 1);
		p20.leftMargin = Utils.getRealPixel(15 * 2);
		tvLine4.setBackgroundResource(R.drawable.mypage_vertival_line);
		dllayout.addView(tvLine4, p20);

		// 签名
		dllayout5 = new LinearLayout(context);
		LinearLayout.LayoutParams p21 = new LinearLayout.LayoutParams(MP,
				Utils.getRealPixel(88));
		dllayout5.setGravity(Gravity.CENTER_VERTICAL);
		dllayout5.setId(BTN5ID);
		dllayout5.setLayoutParams(p21);
		dllayout5.setOrientation(LinearLayout.HORIZONTAL);
		tvCateSign = new TextView(context);
		tvCateSign.setText("态度宣言");
		LinearLayout.LayoutParams p22 = new LinearLayout.LayoutParams(WC, WC);
		p22.leftMargin = Utils.getRealPixel(15 * 2);
		p22.gravity = Gravity.CENTER_VERTICAL;
		tvCateSign.setTextColor(0xff333333);
		tvCateSign.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		dllayout5.addView(tvCateSign, p22);

		// The motto value sits in its own weighted container with a wide left margin and at most
		// two lines, so a long motto wraps instead of pushing the label or arrow off the row.
		signlayout = new LinearLayout(context);
		LinearLayout.LayoutParams p23 = new LinearLayout.LayoutParams(0, WC);
		p23.weight = 1.0F;
		p23.leftMargin = Utils.getRealPixel(54 * 2);
		signlayout.setGravity(Gravity.RIGHT);
		signlayout.setOrientation(LinearLayout.HORIZONTAL);
		signlayout.setLayoutParams(p23);
		tvSign = new TextView(context);
		LinearLayout.LayoutParams p24 = new LinearLayout.LayoutParams(WC, WC);
		p24.gravity = Gravity.CENTER_VERTICAL;
		tvSign.setGravity(Gravity.END);
		tvSign.setTextColor(0xff999999);
		tvSign.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		tvSign.setMaxLines(2);
		signlayout.addView(tvSign, p24);
		dllayout5.addView(signlayout);
		ivSetSign = new ImageView(context);
		LinearLayout.LayoutParams p25 = new LinearLayout.LayoutParams(WC, WC);
		p25.rightMargin = Utils.getRealPixel(15 * 2);
		p25.leftMargin = Utils.getRealPixel(13 * 2);
		p25.gravity = Gravity.CENTER_VERTICAL;
		ivSetSign.setImageResource(R.drawable.mypage_right_icon);
		dllayout5.addView(ivSetSign, p25);
		dllayout.addView(dllayout5);

		return dllayout;
	}

	/**
	 * Header of fixed scaled height. The avatar frame is centred near the top, the back button is
	 * aligned to it, and the two thumbnail rows are pinned to the bottom centre. ALIGN_BASELINE
	 * can refer to the avatar frame only because of the IVICON id set here.
	 */
	private View getEditHeadView(Context context) {

		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(MP,
				Utils.getRealPixel(660));
		hrlayout = new RelativeLayout(context);
		hrlayout.setLayoutParams(p);

		avatarlayout = new FrameLayout(context);
		p = new RelativeLayout.LayoutParams(WC, WC);
		avatarlayout.setId(IVICON);
		p.topMargin = Utils.getRealPixel(80);
		p.addRule(RelativeLayout.CENTER_HORIZONTAL);
		avatarlayout.setLayoutParams(p);

		// The 4-pixel scaled padding leaves the background drawable visible as a ring around the
		// cropped, rounded image.
		ivPicture = new RoundedImageView(context);
		ivPicture.setBackgroundResource(R.drawable.mypage_edit_avatar_bg);
		ivPicture.setCornerRadius(Utils.getRealPixel(86));
		ivPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);

		ivPicture.setPadding(Utils.getRealPixel(4), Utils.getRealPixel(4),
				Utils.getRealPixel(4), Utils.getRealPixel(4));
		FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(
				Utils.getRealPixel(180), Utils.getRealPixel(180));
		avatarlayout.addView(ivPicture, fp);

		// Added after the avatar, so the FrameLayout draws the badge above it.
		ivUploadAvatarIcon = new ImageView(context);
		ivUploadAvatarIcon
				.setImageResource(R.drawable.mypage_edit_upload_avatar_selector);
		fp = new FrameLayout.LayoutParams(WC, WC);
		fp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		fp.rightMargin = Utils.getRealPixel(8);
		fp.bottomMargin = Utils.getRealPixel(8);
		avatarlayout.addView(ivUploadAvatarIcon, fp);

		hrlayout.addView(avatarlayout);

		btnBack = new ImageView(context);
		btnBack.setId(BTNBACK);
		p = new RelativeLayout.LayoutParams(WC, WC);
		p.addRule(RelativeLayout.ALIGN_BASELINE, IVICON);
		btnBack.setImageResource(R.drawable.back_btn_img_selector);
		btnBack.setBackgroundColor(0x00ffffff);
		hrlayout.addView(btnBack, p);

		hllayout = new LinearLayout(context);
		p = new RelativeLayout.LayoutParams(WC, WC);
		p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		p.addRule(RelativeLayout.CENTER_HORIZONTAL);
		hllayout.setOrientation(LinearLayout.VERTICAL);
		hllayout.setLayoutParams(p);

		hllayout1 = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MP, WC);
		hllayout1.setOrientation(LinearLayout.HORIZONTAL);
		hllayout1.setPadding(Utils.getRealPixel(10 * 2),
				Utils.getRealPixel(10 * 2), Utils.getRealPixel(10 * 2),
				Utils.getRealPixel(9 * 2));
		hllayout1.setLayoutParams(lp);
		// Slots are 156 scaled pixels square with 18 between them. Only iv11 starts with a
		// placeholder image, which setUserData or GetImageListTask later replaces.
		iv11 = new RoundedImageView(context);
		iv11.setId(IV1ID);
		lp = new LinearLayout.LayoutParams(Utils.getRealPixel(78 * 2),
				Utils.getRealPixel(78 * 2));
		lp.rightMargin = Utils.getRealPixel(9 * 2);
		iv11.setCornerRadius(Utils.getRealPixel(6 * 2));
		iv11.setImageResource(R.drawable.ic_launcher);
		hllayout1.addView(iv11, lp);
		iv12 = new RoundedImageView(context);
		iv12.setId(IV2ID);
		lp = new LinearLayout.LayoutParams(Utils.getRealPixel(78 * 2),
				Utils.getRealPixel(78 * 2));
		lp.rightMargin = Utils.getRealPixel(9 * 2);
		iv12.setCornerRadius(Utils.getRealPixel(6 * 2));
		hllayout1.addView(iv12, lp);
		iv13 = new RoundedImageView(context);
		iv13.setId(IV3ID);
		lp = new LinearLayout.LayoutParams(Utils.getRealPixel(78 * 2),
				Utils.getRealPixel(78 * 2));
		lp.rightMargin = Utils.getRealPixel(9 * 2);
		iv13.setCornerRadius(Utils.getRealPixel(6 * 2));
		hllayout1.addView(iv13, lp);
		iv14 = new RoundedImageView(context);
		iv14.setId(IV4ID);
		iv14.setCornerRadius(Utils.getRealPixel(6 * 2));
		lp = new LinearLayout.LayoutParams(Utils.getRealPixel(78 * 2),
				Utils.getRealPixel(78 * 2));
		hllayout1.addView(iv14, lp);

		hllayout.addView(hllayout1);

		hllayout2 = new LinearLayout(context);
		lp = new LinearLayout.LayoutParams(MP, WC);
		hllayout2.setOrientation(LinearLayout.HORIZONTAL);
		hllayout2.setPadding(Utils.getRealPixel(10 * 2), 0,
				Utils.getRealPixel(10 * 2), Utils.getRealPixel(8 * 2));
		hllayout2.setLayoutParams(lp);
		iv21 = new RoundedImageView(context);
		iv21.setId(IV5ID);
		iv21.setCornerRadius(Utils.getRealPixel(6 * 2));
		lp = new LinearLayout.LayoutParams(Utils.getRealPixel(78 * 2),
				Utils.getRealPixel(78 * 2));
		lp.rightMargin = Utils.getRealPixel(9 * 2);
		hllayout2.addView(iv21, lp);
		iv22 = new RoundedImageView(context);
		iv22.setId(IV6ID);
		iv22.setCornerRadius(Utils.getRealPixel(6 * 2));
		lp = new LinearLayout.LayoutParams(Utils.getRealPixel(78 * 2),
				Utils.getRealPixel(78 * 2));
		lp.rightMargin = Utils.getRealPixel(9 * 2);
		hllayout2.addView(iv22, lp);
		iv23 = new RoundedImageView(context);
		iv23.setId(IV7ID);
		iv23.setCornerRadius(Utils.getRealPixel(6 * 2));
		lp = new LinearLayout.LayoutParams(Utils.getRealPixel(78 * 2),
				Utils.getRealPixel(78 * 2));
		lp.rightMargin = Utils.getRealPixel(9 * 2);
		hllayout2.addView(iv23, lp);
		iv24 = new RoundedImageView(context);
		iv24.setId(IV8ID);
		iv24.setCornerRadius(Utils.getRealPixel(6 * 2));
		lp = new LinearLayout.LayoutParams(Utils.getRealPixel(78 * 2),
				Utils.getRealPixel(78 * 2));
		hllayout2.addView(iv24, lp);
		hllayout.addView(hllayout2);

		hrlayout.addView(hllayout);
		return hrlayout;
	}

	/**
	 * Every row, slot, sheet button and the back button are served by this page's onClick.
	 * Registering a click listener also marks a view clickable, so slot clickability is narrowed
	 * afterwards by setIVFalseClick and setImageClickable.
	 */
	private void initListener(Context context) {
		btnBack.setOnClickListener(this);
		dllayout1.setOnClickListener(this);
		dllayout2.setOnClickListener(this);
		dllayout3.setOnClickListener(this);
		dllayout4.setOnClickListener(this);
		dllayout5.setOnClickListener(this);
		avatarlayout.setOnClickListener(this);
		iv11.setOnClickListener(this); // 添加
		iv12.setOnClickListener(this);
		iv13.setOnClickListener(this);
		iv14.setOnClickListener(this);
		iv21.setOnClickListener(this);
		iv22.setOnClickListener(this);
		iv23.setOnClickListener(this);
		iv24.setOnClickListener(this);
		btnCamera.setOnClickListener(this);
		btnAlbum.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		// Tapping the dimmed backdrop slides the sheet down, and the animation's end handler then
		// hides the overlay.
		dialoglayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tranAnim = doDownAnimation();
				buttomlayout.startAnimation(tranAnim);
			}
		});
	}

	/**
	 * Opens a single-image browser on the album URL at slot num; its delete button removes that
	 * image on the server. An index outside imgs does nothing, and that is the path taken when a
	 * slot has no stored URL.
	 */
	private void tisDel(final int num) {
		if (imgs != null && imgs.size() > 0 && num < imgs.size()) {
			final ImageBrowserCanDelete imageBrowser = new ImageBrowserCanDelete(
					getContext());
			List<MyInfo> list = new ArrayList<MyInfo>();
			// Downloaded previews are cached under the app's folder on external storage.
			imageBrowser.setDownloadDir(Utils.getSdcardPath()
					+ "/XAlien/local/pageimgcache");
			imageBrowser.setImages(new String[] { imgs.get(num) }, 0);
			XAlien.main.popupPage(imageBrowser);
			imageBrowser.setOnBtnClickListener(new ImageBrowserCanDelete.OnDelBtnClick() {

				@Override
				public void onBtnClick() {
					// imgs may be rebuilt while the browser is open, so the index is checked again
					// before the entry is read.
					if (num <= imgs.size() - 1) {
						// Slots are not changed here. DeleteImageTask reloads the whole list
						// through GetImageListTask once the server confirms.
						new DeleteImageTask().execute(mUserInfo.mInfo.userId,
								imgs.get(num));
						XAlien.main.closePopupPage(imageBrowser);
					}

				}
			});
		}
	}

	/**
	 * Dispatches on view id. Tapping 0-based slot k opens the add sheet when k equals
	 * currentCanAdd and otherwise opens the preview for deletion. With two images, for example,
	 * tapping the third slot adds and tapping the first shows image 0.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case IV1ID:
			if (currentCanAdd == 0) {
				selectImage(getContext());
				
			} else {
				tisDel(0);
			}
			break;
		case IV2ID:
			if (currentCanAdd == 1) {
				selectImage(getContext());
			} else {
				tisDel(1);
			}

			break;
		case IV3ID:
			if (currentCanAdd == 2) {
				selectImage(getContext());
			} else {
				tisDel(2);
			}
			break;
			
		case IV4ID:
			if (currentCanAdd == 3) {
				selectImage(getContext());
			} else {
				tisDel(3);
			}
			break;
		case IV5ID:
			if (currentCanAdd == 4) {
				selectImage(getContext());
			} else {
				tisDel(4);
			}
			break;
		case IV6ID:
			if (currentCanAdd == 5) {
				selectImage(getContext());
			} else {
				tisDel(5);
			}

			break;
		case IV7ID:
			if (currentCanAdd == 6) {
				selectImage(getContext());
			} else {
				tisDel(6);
			}

			break;
		case IV8ID:
			if (currentCanAdd == 7) {
				selectImage(getContext());
			} else {
				tisDel(7);
			}
			break;
			
		// The avatar frame always opens the sheet in avatar mode, whatever the album state.
		case IVICON:
			selectIconImage(getContext());
			break;
			
		// Nickname, sex, city and motto are edited in popup pages that report back through Event.
		// Nickname and sex pass their current text so the editor starts from it.
		case BTN1ID:// 编辑nickname
			if(mUserInfo != null) {
				EditNickNamePage namepage = new EditNickNamePage(getContext());
				XAlien.main.popupPage(namepage, true);
				namepage.callMethod("setData", tvNickName.getText().toString());
			}
            
			break;
		case BTN2ID:
			if(mUserInfo != null) {
				EditSexPage sexpage = new EditSexPage(getContext());
				XAlien.main.popupPage(sexpage, true);
				sexpage.callMethod("setData", tvSex.getText().toString());
			}
			break;
		// Unlike the other rows, birthday is edited in a dialog on this page. The new value is
		// shown at once as getData's three parts joined by dashes, and EditBirthdayTask restores
		// the stored birthday if the request fails.
		case BTN3ID:
			final EditDateView birthday = new EditDateView(getContext());
			showDialog(getContext(), birthday, "修改生日", "", new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Without a network, nothing is sent and the shown birthday stays unchanged.
					if (!Utils.hasNetwork(getContext())) {
						DialogUtils.showToast(getContext(), "网络君已阵亡!", 0, 0);
					} else {
					if(mUserInfo != null) {
						new EditBirthdayTask().execute(birthday.getData()[0],birthday.getData()[1], birthday.getData()[2]);
						tvBirthDay.setText(birthday.getData()[0] + "-"+ birthday.getData()[1] + "-"+ birthday.getData()[2]);
					}

					}
				}
			});
			break;
		case BTN4ID:
			if(mUserInfo != null) {
				EditCountryPage cPage = new EditCountryPage(getContext());
				XAlien.main.popupPage(cPage, true);
			}
			break;
		case BTN5ID:
			if(mUserInfo != null) {
				// The motto page is loaded by numeric id through PageLoader and driven by named
				// callMethod calls; it receives the whole mInfo object rather than just the text.
				IPage signpage = PageLoader.loadPage(1280199, getContext());
				XAlien.main.popupPage(signpage, true);
				if(myInfo != null && myInfo.mInfo != null) {
					signpage.callMethod("setData", myInfo.mInfo);
				}
			}
			break;
		// Same exit as onBack with the sheet closed: close first, then broadcast refresh events
		// for whatever changed.
		case BTNBACK:
			((XAlien) getContext()).closePopupPage(this);
			if (isChanged) {
				Event.sendEvent(EventId.REFRESH_AFTER_EDIT_USER, tvNickName
						.getText().toString(), tvSex.getText().toString());
			}
			if (isImageChanged) {
				Event.sendEvent(EventId.REFRESH_MYPAGE);
			}
			break;
		// The request code carries the avatar or album choice into the later activity result, so
		// that result does not depend on the flag. The overlay is hidden at once, without the
		// slide.
		case BTNCAMERAID:
			if (isSelectAvatar) {
				openCamera(CAMERA_RESULTCODE_ICON);
			} else {
				openCamera(CAMERA_RESULTCODE_ALBUM);
			}
			dialoglayout.setVisibility(View.GONE);
			break;
		// The picker mode passed here plays the same role for the gallery path as the request code
		// does for the camera.
		case BTNABLUMID:
			if (isSelectAvatar) {
				openPickerPage(PHOTOPICK_RESULTCODE_ICON);
			} else {
				openPickerPage(PHOTOPICK_RESULTCODE_ALBUM);
			}
			dialoglayout.setVisibility(View.GONE);
			break;
		// Cancel only slides the sheet away; the overlay disappears when the animation ends.
		case BTNCABCELID:
			tranAnim = doDownAnimation();
			buttomlayout.startAnimation(tranAnim);
			break;
		}
	}

	/**
	 * Maps indexes 0 to 7 onto the slots in reading order. Any other index, such as 8 once the
	 * album is full, is ignored.
	 */
	public void setImageBitmapByNum(int num, Bitmap bmp) {
		switch (num) {
		case 0:
			iv11.setImageBitmap(bmp);
			break;
		case 1:
			iv12.setImageBitmap(bmp);
			break;
		case 2:
			iv13.setImageBitmap(bmp);
			break;
		case 3:
			iv14.setImageBitmap(bmp);
			break;
		case 4:
			iv21.setImageBitmap(bmp);
			break;
		case 5:
			iv22.setImageBitmap(bmp);
			break;
		case 6:
			iv23.setImageBitmap(bmp);
			break;
		case 7:
			iv24.setImageBitmap(bmp);
			break;
		default:
			break;
		}

	}

	/**
	 * Turns slot num into the add button by making it clickable and showing the upload icon. Index
	 * 8 falls through, so a full album shows no add button.
	 */
	public void setImageClickable(int num) {
		switch (num) {
		case 0:
			iv11.setClickable(true);
			iv11.setImageResource(R.drawable.mypage_edit_upload_image_selector);
			break;
		case 1:
			iv12.setClickable(true);
			iv12.setImageResource(R.drawable.mypage_edit_upload_image_selector);
			break;
		case 2:
			iv13.setClickable(true);
			iv13.setImageResource(R.drawable.mypage_edit_upload_image_selector);
			break;
		case 3:
			iv14.setClickable(true);
			iv14.setImageResource(R.drawable.mypage_edit_upload_image_selector);
			break;
		case 4:
			iv21.setClickable(true);
			iv21.setImageResource(R.drawable.mypage_edit_upload_image_selector);
			break;
		case 5:
			iv22.setClickable(true);
			iv22.setImageResource(R.drawable.mypage_edit_upload_image_selector);
			break;
		case 6:
			iv23.setClickable(true);
			iv23.setImageResource(R.drawable.mypage_edit_upload_image_selector);
			break;
		case 7:
			iv24.setClickable(true);
			iv24.setImageResource(R.drawable.mypage_edit_upload_image_selector);
			break;
		default:
			break;

		}
	}

	/**
	 * Records count num and the id of slot num-1, the last filled one; for example, 3 gives IV3ID.
	 * Counts outside 1 to 8 still update mCurrentIvNum but leave mCurrentId unchanged.
	 */
	public void setCurrentIvId(int num) {
		mCurrentIvNum = num;
		switch (num) {
		case 1:
			mCurrentId = IV1ID;
			break;
		case 2:
			mCurrentId = IV2ID;
			break;
		case 3:
			mCurrentId = IV3ID;
			break;
		case 4:
			mCurrentId = IV4ID;
			break;
		case 5:
			mCurrentId = IV5ID;
			break;
		case 6:
			mCurrentId = IV6ID;
			break;
		case 7:
			mCurrentId = IV7ID;
			break;
		case 8:
			mCurrentId = IV8ID;
			break;
		default:
			break;
		}
	}

	/**
	 * Non-clickable views do not deliver click events, so after this call no slot responds until
	 * setImageClickable enables it again.
	 */
	public void setIVFalseClick() {
		iv11.setClickable(false);
		iv12.setClickable(false);
		iv13.setClickable(false);
		iv14.setClickable(false);
		iv21.setClickable(false);
		iv22.setClickable(false);
		iv23.setClickable(false);
		iv24.setClickable(false);
	}

	/**
	 * Blanks every slot before GetImageListTask redraws them, so thumbnails of deleted images do
	 * not linger.
	 */
	private void clearImageViewBg() {
		iv11.setImageBitmap(null);
		iv12.setImageBitmap(null);
		iv13.setImageBitmap(null);
		iv14.setImageBitmap(null);
		iv21.setImageBitmap(null);
		iv22.setImageBitmap(null);
		iv23.setImageBitmap(null);
		iv24.setImageBitmap(null);
	}

	/**
	 * Album mode: shows the overlay and slides the sheet up. It differs from selectIconImage only
	 * in the flag value.
	 */
	public void selectImage(Context context) {
		isSelectAvatar = false;
		dialoglayout.setVisibility(View.VISIBLE);
		tranAnim = doUpAnimation();
		buttomlayout.startAnimation(tranAnim);
	}

	/**
	 * Avatar mode: same sheet, with the flag set so the chosen photo goes to the avatar chain.
	 */
	public void selectIconImage(Context context) {
		isSelectAvatar = true;
		dialoglayout.setVisibility(View.VISIBLE);
		tranAnim = doUpAnimation();
		buttomlayout.startAnimation(tranAnim);
	}

	/**
	 * Creates the cache directory if needed, deletes the previous temp file and asks the system
	 * camera to write its image there. The cast requires the page's context to be an Activity,
	 * because the result comes back through it to onActivityResult_2.
	 */
	private void openCamera(int resultcode) {
		if (mUserInfo != null) {
			File dir = new File(Utils.getSdcardPath()
					+ "/XAlien/appdata/cache");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File temp = new File(CAMERA_TEMPIMG);
			if (temp.exists()) {
				temp.delete();
			}
			Uri u = Uri.fromFile(temp);
			Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
			i.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
			i.putExtra(MediaStore.EXTRA_OUTPUT, u);
			((Activity) getContext()).startActivityForResult(i, resultcode);
		}
	}

	/**
	 * Only imgs[0] of the choice is used; the file must exist and be non-empty before the clip
	 * page opens. The clipped file then goes to the avatar chain or the album chain, depending on
	 * code.
	 */
	private void openPickerPage(final int code) {
		if(mUserInfo != null) {
			final MPhotoPickerPage page = new MPhotoPickerPage(getContext());
			page.setMode(0);
			page.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {

				@Override
				public void onCancel(View v) {
				}
			});
			page.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {

				@Override
				public void onChoose(String[] imgs) {
					// The picker is closed before validation, so it is gone on both the error and
					// the success paths.
					XAlien.main.closePopupPage(page);
					if (imgs == null || imgs.length == 0) {
						Toast.makeText(getContext(), "选图异常！", Toast.LENGTH_LONG)
								.show();
						return;
					}
					File file = new File(imgs[0]);
					if (!file.exists() || file.length() == 0) {
						Toast.makeText(getContext(), "无法加载此图！", Toast.LENGTH_LONG)
								.show();
						return;
					}
					// Clip page loaded by numeric id and driven through named callMethod calls;
					// hideModeIcon is sent before it is shown.
					final IPage loadPage = PageLoader.loadPage(1280186,
							getContext());
					loadPage.callMethod("hideModeIcon");
					XAlien.main.popupPage(loadPage, true);
					loadPage.callMethod("setData", imgs[0]);
					loadPage.callMethod("setOnClipCompleteListener",
							new OpusImageClipPage.OnClipCompleteListener() {
								@Override
								public void onClipComplete(String imgPath,int width,int hight) {
									if (code == PHOTOPICK_RESULTCODE_ICON) {
										// 从相册编辑头像
										new UpLoadImageTask().execute(
												mUserInfo.mInfo.userId, imgPath);
										selectImgLists.add(BitmapFactory
												.decodeFile(imgPath));
									} else if (code == PHOTOPICK_RESULTCODE_ALBUM) {
										// The thumbnail appears and the counters advance before
										// the upload finishes, and UpLoadBitmapToAlbumTask calls
										// runBack to undo exactly this step on failure. Example:
										// with two images, slot 2 shows the new picture,
										// currentCanAdd becomes 3 and slot 3 becomes the add
										// button.
										setImageBitmapByNum(currentCanAdd,
												BitmapUtil.decodeBitmapInFileBySize(imgPath,
														Utils.getRealPixel(172)));
										currentCanAdd = currentCanAdd + 1;
										mCurrentIvNum = mCurrentIvNum + 1;
										setImageClickable(currentCanAdd);
										new UpLoadBitmapToAlbumTask()
												.execute(mUserInfo.mInfo.userId,imgPath);
									}
								}
							});
				}
			});
			XAlien.main.popupPage(page, true);
		}
	}

	/**
	 * Reverses one optimistic album add. Continuing the example, currentCanAdd is 3: slot 3 loses
	 * its add icon, currentCanAdd returns to 2, and slot 2 shows the add icon again in place of
	 * the failed picture. It expects the add step to have run just before, once per failure.
	 */
	private void runBack() {
		setImageBitmapByNum(currentCanAdd, null);
		currentCanAdd = currentCanAdd - 1;
		mCurrentIvNum = mCurrentIvNum - 1;
		setImageClickable(currentCanAdd);
	}

	/**
	 * Second picker flow. Avatars go through ClipPage, and album images are sent to
	 * UpLoadBitmapToAlbumTask without cropping and without an optimistic thumbnail.
	 */
	private void openPickerPage1(final int code) {
		if(mUserInfo != null) {
			final MPhotoPickerPage page = new MPhotoPickerPage(getContext());
			page.setMode(0);
			page.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {
				@Override
				public void onCancel(View v) {
				}
			});
			page.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {

				@Override
				public void onChoose(String[] imgs) {
					XAlien.main.closePopupPage(page);
					if (imgs == null || imgs.length == 0) {
						Toast.makeText(getContext(), "选图异常！", Toast.LENGTH_LONG)
								.show();
						return;
					}
					File file = new File(imgs[0]);
					if (!file.exists() || file.length() == 0) {
						Toast.makeText(getContext(), "无法加载此图！", Toast.LENGTH_LONG)
								.show();
						return;
					}
					if (code == PHOTOPICK_RESULTCODE_ICON) {
						openClipPage(imgs);
					} else if (code == PHOTOPICK_RESULTCODE_ALBUM) {
						new UpLoadBitmapToAlbumTask().execute(mUserInfo.mInfo.userId, imgs[0]);
					}
				}
			});
			XAlien.main.popupPage(page, true);
		}
	}

	/**
	 * Crops the chosen image with ClipPage, writes the result through Utils.saveTempImage and
	 * sends that file down the avatar chain. A null bitmap or a failed save ends without any
	 * message.
	 */
	private void openClipPage(String[] imgs) {
		final ClipPage clipPage = new ClipPage(getContext());
		clipPage.setImage(imgs[0], 440);
		clipPage.addOnClipListener(new ClipPage.OnClipListener() {
			@Override
			public void onClipComplete(Bitmap bmp) {
				XAlien.main.closePopupPage(clipPage);
				if (bmp != null) {
					String img = Utils.saveTempImage(bmp);
					if (img != null) {
						new UpLoadImageTask().execute(mUserInfo.mInfo.userId,
								img);
						selectImgLists.add(BitmapFactory.decodeFile(img));
					}
				}
			}

			@Override
			public void onCancel() {

			}
		});
		XAlien.main.popupPage(clipPage);
	}

	/**
	 * Handles only the two camera request codes and always returns true. A cancelled capture or a
	 * missing temp file does nothing; otherwise the temp image goes to the clip page, and its
	 * callback follows the same avatar or album steps as openPickerPage.
	 */
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent i) {
		((XAlien) getContext()).getContentResolver();
		if (requestCode == CAMERA_RESULTCODE_ALBUM) {
			File temp = new File(CAMERA_TEMPIMG);
			// A result of RESULT_OK is not enough; the temp file must also exist.
			if (resultCode == Activity.RESULT_OK) {
				if (temp.exists()) {
					try {
						final IPage loadPage = PageLoader.loadPage(1280186,
								getContext());
						XAlien.main.popupPage(loadPage, true);
						loadPage.callMethod("hideModeIcon");
						loadPage.callMethod("setData", CAMERA_TEMPIMG);
						loadPage.callMethod("setOnClipCompleteListener",
								new OpusImageClipPage.OnClipCompleteListener() {
									@Override
									public void onClipComplete(String imgPath1, int width, int hight) {
										// Same optimistic add as in openPickerPage: show the
										// thumbnail, advance the counters, then upload, with
										// runBack undoing it if the upload fails.
										setImageBitmapByNum(currentCanAdd,
												BitmapUtil.decodeBitmapInFileBySize(imgPath1,
														Utils.getRealPixel(172)));
										currentCanAdd = currentCanAdd + 1;
										mCurrentIvNum = mCurrentIvNum + 1;
										setImageClickable(currentCanAdd);
										new UpLoadBitmapToAlbumTask()
												.execute(mUserInfo.mInfo.userId, imgPath1);
									}
								});
					} catch (Exception e) {
						// An exception while the clip page is set up is printed, and the capture
						// is dropped.
						e.printStackTrace();
					}
				}
			}
		} else if (requestCode == CAMERA_RESULTCODE_ICON) {
			// Avatar capture: the clipped file is uploaded through UpLoadImageTask, which chains
			// into EditUserInfoTask.
			File temp = new File(CAMERA_TEMPIMG);
			if (resultCode == Activity.RESULT_OK) {
				if (temp.exists()) {
					try {
						final IPage loadPage = PageLoader.loadPage(1280186,
								getContext());
						XAlien.main.popupPage(loadPage, true);
						loadPage.callMethod("hideModeIcon");
						loadPage.callMethod("setData", CAMERA_TEMPIMG);
						loadPage.callMethod("setOnClipCompleteListener",
								new OpusImageClipPage.OnClipCompleteListener() {
									@Override
									public void onClipComplete(String imgPath,int width,int hight) {
										new UpLoadImageTask().execute(
												mUserInfo.mInfo.userId, imgPath);
										selectImgLists.add(BitmapFactory
												.decodeFile(imgPath));
									}
								});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return true;
	}

	/**
	 * 显示dialog 自定义按钮
	 */
	public void showDialog(Context context, View v, String title,
			String message, OnClickListener listener) {
		// Wraps v in a CustomAlertDialog. Cancel always dismisses it, while everything on confirm
		// is left to listener.
		final CustomAlertDialog dialog = new CustomAlertDialog(context);
		dialog.setText(title, message);
		dialog.setContentView(v);
		dialog.setPositiveButton("确定", listener);
		dialog.setNegativeButton("取消", new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Slides the sheet from one full height below its place up to its place in 300 ms, and
	 * fillAfter keeps it at the end position. The height is read when this is called, so it is
	 * whatever the last layout pass measured.
	 */
	public TranslateAnimation doUpAnimation() {
		TranslateAnimation ta = new TranslateAnimation(0.0F, 0.0F,
				buttomlayout.getHeight(), 0.0F);
		ta.setDuration(300L);
		ta.setInterpolator(new AccelerateDecelerateInterpolator());
		ta.setFillAfter(true);
		return ta;
	}

	/**
	 * Reverse slide. When it ends the whole overlay is hidden, so callers only need to start this
	 * animation rather than hide the overlay themselves.
	 */
	public TranslateAnimation doDownAnimation() {
		TranslateAnimation ta = new TranslateAnimation(0.0F, 0.0F, 0.0F,
				buttomlayout.getHeight());
		ta.setDuration(300L);
		ta.setInterpolator(new AccelerateDecelerateInterpolator());
		ta.setFillAfter(true);

		ta.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				dialoglayout.setVisibility(View.GONE);
			}
		});
		return ta;
	}

	/**
	 * With the sheet open, back only slides the sheet away and reports the key as consumed.
	 * Otherwise the page closes itself, broadcasts the change events and lets BasePage supply the
	 * return value.
	 */
	@Override
	public boolean onBack() {
		boolean back;
		if (dialoglayout.getVisibility() == View.VISIBLE) {
			tranAnim = doDownAnimation();
			buttomlayout.startAnimation(tranAnim);
			back = true;
		} else {
			((XAlien) getContext()).closePopupPage(this);
			if (isChanged) {
				Event.sendEvent(EventId.REFRESH_AFTER_EDIT_USER, tvNickName
						.getText().toString(), tvSex.getText().toString());
			}
			if (isImageChanged) {
				Event.sendEvent(EventId.REFRESH_MYPAGE);
			}
			back = super.onBack();
		}
		return back;
	}

	@Override
	public void onStop() {
		// Stops pending downloads started through mDnImg, so their callbacks do not set images on
		// a stopped page.
		if (mDnImg != null) {
			mDnImg.stopAll();
		}
		super.onStop();
	}

	@Override
	public void onClose() {
		// Unregisters from Event so edit events no longer reach this page after it closes, and
		// clears any sheet animation left running.
		if (mEventListener != null) {
			Event.removeListener(mEventListener);
		}
		if (tranAnim != null) {
			buttomlayout.clearAnimation();
		}
		super.onClose();
	}

	/**
	 * First task of the album chain; its params are userId and the local file path. A null reply
	 * or a nonzero code rolls back the optimistic slot with runBack and ends the progress dialog.
	 * On success the returned URL is appended to imgs, which keeps it aligned with the new slot,
	 * and handed to AddImgToAlbumTask, which closes the dialog.
	 */
	class UpLoadBitmapToAlbumTask extends
			AsyncTask<String, Void, PageDataInfo.UploadFile> {

		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected PageDataInfo.UploadFile doInBackground(String... params) {
			PageDataInfo.UploadFile uploadImage = ReqData.uploadImage(
					params[0], params[1]);
			return uploadImage;
		}

		@Override
		protected void onPostExecute(PageDataInfo.UploadFile result) {
			if (result == null) {
				runBack();
				dialog.dismiss();
				DialogUtils.showToast(getContext(), "网络君已阵亡", 0, 0);
			} else {
				if (result.code != 0) {
					runBack();
					dialog.dismiss();
					Toast.makeText(getContext(), result.msg, Toast.LENGTH_SHORT)
							.show();
				} else {
					if (!TextUtils.isEmpty(result.portfolioUrl)) {
						imgs.add(result.portfolioUrl);
						new AddImgToAlbumTask().execute(mUserInfo.mInfo.userId,
								result.portfolioUrl);
					}
				}
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * Its params are the three date parts from EditDateView. A failure restores tvBirthDay from
	 * myInfo, undoing the optimistic text; a success broadcasts AFTER_EDITBIRTHDAY with the date
	 * shown and marks the profile changed. It does not use the progress dialog.
	 */
	class EditBirthdayTask extends
			AsyncTask<String, Void, PageDataInfo.ResultMessage> {

		@Override
		protected PageDataInfo.ResultMessage doInBackground(String... params) {
			PageDataInfo.ResultMessage reqEditData = ReqData.reqEditBirthDayData(params[0],
					params[1], params[2]);
			return reqEditData;
		}

		@Override
		protected void onPostExecute(PageDataInfo.ResultMessage result) {
			if (result == null) {
				tvBirthDay.setText(myInfo.mInfo.birthday);
				Toast.makeText(getContext(), "网络错误！", Toast.LENGTH_SHORT).show();
			} else {
				if (result.code != 0) {
					tvBirthDay.setText(myInfo.mInfo.birthday);
					Toast.makeText(getContext(), result.msg, Toast.LENGTH_SHORT)
							.show();
				} else {
					Event.sendEvent(EventId.AFTER_EDITBIRTHDAY,tvBirthDay.getText().toString());
					isChanged = true;
				}
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * Its params are userId, field name and value; in this page it is only started with
	 * "user_icon" after an avatar upload. It always dismisses the shared dialog first, which ends
	 * the avatar chain whatever the outcome.
	 */
	class EditUserInfoTask extends
			AsyncTask<String, Void, PageDataInfo.ResultMessage> {

		@Override
		protected PageDataInfo.ResultMessage doInBackground(String... params) {
			PageDataInfo.ResultMessage reqEditData = ReqData.reqEditData(params[0],
					params[1], params[2]);
			return reqEditData;
		}

		@Override
		protected void onPostExecute(PageDataInfo.ResultMessage result) {
			dialog.dismiss();
			if (result == null) {
				Toast.makeText(getContext(), "网络错误！", Toast.LENGTH_SHORT).show();
			} else {
				if (result.code != 0) {
					Toast.makeText(getContext(), result.msg, Toast.LENGTH_SHORT)
							.show();
				} else {
					// On success with a pending avatar URL, the URL is stored in Configure and
					// saved, then downloaded and shown as the round avatar. mUploadAvatar is
					// cleared afterwards, so a later success of this task does not repeat the
					// avatar steps.
					if (!TextUtils.isEmpty(mUploadAvatar)) {
						Configure.setUserIcon(mUploadAvatar);
						Configure.saveConfig(getContext());
						mDnImg.dnImg(mUploadAvatar,
								Utils.getRealPixel(172),
								new DnImg.OnDnImgListener() {

									@Override
									public void onProgress(String url,
											int downloadedSize, int totalSize) {
									}

									@Override
									public void onFinish(String url,
											String file, Bitmap bmp) {
										isImageChanged = true;
										Bitmap roundBitmap = BitmapUtil.toRoundBitmap(bmp);
										ivPicture.setImageBitmap(roundBitmap);
										mUploadAvatar = "";
									}
								});

					}
					isChanged = true;
				}
				super.onPostExecute(result);
			}

		}
	}

	/**
	 * First task of the avatar chain. doInBackground sends only params[1], the local file path,
	 * and any non-null result is taken as the new avatar URL.
	 */
	class UpLoadImageTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String uploadImg = ReqData.uploadImgVerRuixin(params[1]);
			return uploadImg;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result ends the chain here, so this is where the dialog is dismissed.
			if (result == null) {
				dialog.dismiss();
				Toast.makeText(getContext(), "上传失败", Toast.LENGTH_SHORT).show();
			} else {
				mUploadAvatar = result;
				if(mUserInfo != null) {
					new EditUserInfoTask().execute(mUserInfo.mInfo.userId,"user_icon", result);
					super.onPostExecute(result);
				}
			}
		}
	}

	/**
	 * Last task of the album chain: it links the uploaded URL to the user's album, dismisses the
	 * dialog shown by UpLoadBitmapToAlbumTask, and on success marks the images changed.
	 */
	class AddImgToAlbumTask extends AsyncTask<String, Void, PageDataInfo.ResultMessage> {

		@Override
		protected PageDataInfo.ResultMessage doInBackground(String... params) {
			PageDataInfo.ResultMessage addImageToAlbumImage = ReqData.addImageToAlbumImage(
					params[0], params[1]);
			return addImageToAlbumImage;
		}

		@Override
		protected void onPostExecute(PageDataInfo.ResultMessage result) {
			dialog.dismiss();
			if (result == null) {
				DialogUtils.showToast(getContext(), "网络君已阵亡", 0, 0);
			} else {
				if (result.code != 0) {
					DialogUtils.showToast(getContext(), result.msg, 0, 0);
				} else {
					isImageChanged = true;
					DialogUtils.showToast(getContext(), result.msg, 0, 1);
				}
				super.onPostExecute(result);
			}
		}
	}
	
	/**
	 * Reloads the album URLs for userId and redraws the slots from scratch: imgs is emptied, every
	 * slot is disabled and blanked, then laid out as in setUserData. A null result leaves
	 * everything as it was. Example after deleting one of three images: the server returns two,
	 * currentCanAdd becomes 2, slots 0 to 2 become clickable and slot 2 keeps the add icon.
	 */
	class GetImageListTask extends AsyncTask<String, Void, List<String>> {

		@Override
		protected List<String> doInBackground(String... params) {
			List<String> imageList = ReqData.getImageList(params[0]);
			return imageList;
		}

		@Override
		protected void onPostExecute(final List<String> result) {
			if (result != null) {
				imgs.clear();
				setIVFalseClick();
				clearImageViewBg();
				if (result.size() > 0) {
					currentCanAdd = result.size();
					setImageClickable(0);
					setCurrentIvId(result.size());
					final List<String> list = result;
					for (int i = 0; i < result.size(); i++) {
						imgs.add(result.get(i));
						setImageClickable(i + 1);
						mDnImg.dnImg(result.get(i),
								Utils.getRealPixel(200),
								new DnImg.OnDnImgListener() {
									@Override
									public void onProgress(String url,
											int downloadedSize, int totalSize) {
									}

									@Override
									public void onFinish(String url,
											String file, Bitmap bmp) {
										if (bmp != null) {
											for (int j = 0; j < list.size(); j++) {
												if (url.equals(list.get(j))) {
													Bitmap sbmp = BitmapUtil
															.toSquareBitmap(bmp);
													setImageBitmapByNum(j, sbmp);
												}
											}
										}
									}
								});
					}
				} else {
					// An empty album leaves only slot 0 as the add button.
					currentCanAdd = 0;
					setImageClickable(0);
				}
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * Its params are userId and the image URL. A failure only shows the message. A success reloads
	 * the whole list rather than removing one slot, so imgs and the thumbnails follow the server's
	 * order again.
	 */
	class DeleteImageTask extends AsyncTask<String, Void, PageDataInfo.ResultMessage> {

		@Override
		protected PageDataInfo.ResultMessage doInBackground(String... params) {
			PageDataInfo.ResultMessage deleteImage = ReqData.deleteImage(params[0],
					params[1]);
			return deleteImage;
		}

		@Override
		protected void onPostExecute(PageDataInfo.ResultMessage result) {
			if (result == null) {
				DialogUtils.showToast(getContext(), "网络君已阵亡", 0, 0);
			} else {
				if (result.code != 0) {
					DialogUtils.showToast(getContext(), result.msg, 0, 0);
				} else {
					isImageChanged = true;
					DialogUtils.showToast(getContext(), result.msg, 0, 1);
					new GetImageListTask().execute(new String[] {mUserInfo.mInfo.userId});
				}
				super.onPostExecute(result);
			}
		}
	}

	// *********************事件监听*****************************//
	Event.OnEventListener mEventListener = new Event.OnEventListener() {

		// Keeps the rows and myInfo in step with edits saved in the popup pages; params[0] carries
		// the new text in every case. It writes to myInfo.mInfo, so setMyInfo must have supplied
		// myInfo before any of these events arrive.
		@Override
		public void onEvent(EventId eventId, Object[] params) {
			// 编辑签名成功
			if (eventId == EventId.AFTER_EDITSIGN) {
				tvSign.setText((String) params[0]);
				myInfo.mInfo.motto = (String) params[0];
			}
			// 编辑昵称成功
			if (eventId == EventId.AFTER_EDITNICKNAME) {
				tvNickName.setText((String) params[0]);
				myInfo.mInfo.nickName = (String) params[0];
			}
			// 编辑性别成功
			if (eventId == EventId.AFTER_EDITSEX) {
				tvSex.setText((String) params[0]);
				myInfo.mInfo.gender = (String) params[0];
			}
			// 编辑城市成功
			if (eventId == EventId.AFTER_EDITCITY) {
				tvCity.setText((String) params[0]);
				myInfo.mInfo.locationName = (String) params[0];
			}
		}
	};
}
