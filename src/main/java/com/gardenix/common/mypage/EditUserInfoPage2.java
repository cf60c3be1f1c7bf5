/*
 * Builds a profile-editing page entirely in code. It has a header with a round avatar, a blurred
 * backdrop and a four-column album grid, a list of tappable rows for nickname, gender, birthday,
 * city and motto, and a slide-up sheet for choosing camera or photo picker. setMyInfo fills the
 * views and the shared album list `data`, which ends with an "add" tile. Picked or captured images
 * go through a clip page and then one of two upload chains: UpLoadImageTask then EditUserInfoTask
 * for the avatar, or UpLoadBitmapToAlbumTask then AddImgToAlbumTask for album images. Edits made
 * on other pages return through the Event listener. The isChanged and isImageChanged flags, set
 * only after server success, decide which refresh events are sent when the page is left.
 */
package com.gardenix.common.mypage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;
import com.gardenix.common.circle.ImageBrowserNoTitle;
import com.gardenix.common.circle.ImageBrowserNoTitle.IDelImage;
import com.gardenix.common.friendbytag.MPhotoPickerPage;
import com.gardenix.common.friendpage.BitmapUtil;
import com.gardenix.common.friendpage.DialogUtils;
import com.gardenix.common.friendpage.OpusImageClipPage.OnClipCompleteListener;
import com.gardenix.common.mypage.AlbumGridViewAdapter.AlbumView1;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.common.serverapi.PageDataInfo.ResultMessage;
import com.gardenix.common.serverapi.PageDataInfo.UploadFile;
import com.gardenix.ctrls.CustomAlertDialog;
import com.gardenix.ctrls.RoundedImageView;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.Event;
import com.gardenix.framework.EventId;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;
import com.gardenix.utils.dn.DnImg.OnDnImgListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EditUserInfoPage2 extends BasePage implements OnClickListener{
	/**
	 * View ids given to the five detail rows in order (nickname, gender, birthday, city, motto);
	 * onClick compares v.getId() against them to decide which editor to open.
	 */
	private final static int BTN1ID = 201;
	private final static int BTN2ID = 202;
	private final static int BTN3ID = 203;
	private final static int BTN4ID = 204;
	private final static int BTN5ID = 205;
	/**
	 * Id of the avatar frame; it routes clicks to selectIconImage and is also the anchor for the
	 * back button's ALIGN_BASELINE rule.
	 */
	private final static int IVICON = 108;
	private final static int BTNCAMERAID = 209;
	private final static int BTNABLUMID = 210;
	private final static int BTNCABCELID = 211;
	private final static int BUTTOMDIALOGID = 212;
	/**
	 * Camera codes 1 and 2 are passed to startActivityForResult and matched again in
	 * onActivityResult_2. Picker codes 3 and 4 stay inside openPickerPage, where the clip listener
	 * compares against the literals 3 and 4.
	 */
	private final static int CAMERA_RESULTCODE_ICON = 1;
	private final static int CAMERA_RESULTCODE_ALBUM = 2;
	private final static int PHOTOPICK_RESULTCODE_ICON = 3;
	private final static int PHOTOPICK_RESULTCODE_ALBUM = 4;
	/**
	 * Shorthands for the layout-size constants, used throughout the hand-built view tree.
	 */
	public final static int MP = ViewGroup.LayoutParams.MATCH_PARENT;
	public final static int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	private final static int BTNBACK = 208;
	private Button btnCamera, btnAlbum, btnCancel;
	private ProgressDialog dialog;
	private TranslateAnimation tranAnim;
	private LinearLayout dllayout, signlayout,dllayout1, dllayout2, dllayout3, dllayout4, dllayout5, hllayout,buttomlayout,dialoglayout;
	private RelativeLayout hrlayout;
	private FrameLayout avatarlayout;
	private TextView tvCateName, tvNickName, tvCateBirthDay,tvCateSex, tvCity, tvCateCity, tvCateSign, tvSign, tvBirthDay,tvSex;
	private TextView tvLine1, tvLine2, tvLine3, tvLine4;
	/**
	 * Single fixed file the camera writes into; openCamera deletes it before each capture, and
	 * onActivityResult_2 reads it back by the same path.
	 */
	private String CAMERA_TEMPIMG = Utils.getSdcardPath() + "/XAlien/appdata/cache" + "/avatartemp.img";
	/**
	 * Set to true by selectIconImage and to false by selectImage before the sheet opens; the
	 * camera and album buttons read it to choose between avatar and album request codes.
	 */
	private boolean isSelectAvatar = true;
	private ScrollView mScrollView;
	private LinearLayout mLinearLayout;
	private ImageView ivSetSign,ivSetCity,ivSetName,ivSetBirthDay,ivSetSex;
	private RoundedImageView ivPicture;
	private ImageView btnBack,ivUploadAvatarIcon;
	/**
	 * Server URL returned by the avatar upload; kept until EditUserInfoTask succeeds and the new
	 * avatar has downloaded, then reset to "".
	 */
	private String mUploadAvatar;
	/**
	 * Both flags are set only after a server call succeeds; onBack and the back button read them
	 * to decide whether to send REFRESH_AFTER_EDIT_USER and REFRESH_MYPAGE.
	 */
	private boolean isChanged=false;
	private boolean isImageChanged=false;
	private AlbumGridViewAdapter mAlbumGridViewAdapter;
	private MyInfo myInfo;
	private GridView mGridView;
	private DnImg mDnImg = new DnImg();
	/**
	 * True while the sheet is sliding; onTouchEvent consumes touches during that time.
	 */
	private boolean isAnim = false;
	private PageDataInfo.UploadAlbumData addalbumdata;
	/**
	 * Values for UploadAlbumData.type: NORMAL is an image already on the server, UPLOAD is one
	 * being sent, FAIL is one whose upload failed, and ADD is the trailing tile that opens the
	 * sheet. The grid click listener switches on these values.
	 */
	public final static int ALBUM_NORMAL = 5;
	public final static int ALBUM_UPLOAD = 6;
	public final static int ALBUM_FAIL = 7;
	public final static int ALBUM_ADD = 8;
	public final static int ALBUM_NOTHING = 9;
	/**
	 * Backing list shared by reference with AlbumGridViewAdapter (see getEditHeadView), so every
	 * change here is followed by notifyDataSetChanged. Grid positions index straight into it.
	 */
	private List<PageDataInfo.UploadAlbumData> data =new ArrayList<PageDataInfo.UploadAlbumData>();
	/**
	 * Registered in initialize and removed in onClose. Each branch copies the new value from
	 * params[0] into both the label and myInfo.mInfo, so the next editor opens with the updated
	 * value; it relies on setMyInfo having run first.
	 */
	Event.OnEventListener mEventListener = new Event.OnEventListener(){
		public void onEvent(EventId eventId, Object[] params){
			if(eventId == EventId.AFTER_EDITSIGN){
				tvSign.setText((String) params[0]);
				myInfo.mInfo.motto = (String) params[0];
			}
			if(eventId == EventId.AFTER_EDITNICKNAME){
				tvNickName.setText((String) params[0]);
				myInfo.mInfo.nickName = (String) params[0];
			}
			
			if(eventId == EventId.AFTER_EDITSEX){
				tvSex.setText((String) params[0]);
				myInfo.mInfo.gender = (String) params[0];
			}
			
			if(eventId == EventId.AFTER_EDITCITY){
				tvCity.setText((String) params[0]);
				myInfo.mInfo.locationName = (String) params[0];
			}
			
		}
	};

	/**
	 * Every constructor delegates to initialize, so the page is fully built whichever inflation
	 * path is used.
	 */
	public EditUserInfoPage2(Context context) {
		super(context);
		initialize(context);
	}

	public EditUserInfoPage2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public EditUserInfoPage2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}
	
	/**
	 * initView must come before initListener because the listener setup dereferences the views it
	 * creates; the event listener is added last.
	 */
	private void initialize(Context context){
		setBackgroundColor(0xfff5f5f5);
        initView(context);
        initListener(context);
        Event.addListener(mEventListener);
	}
	
	/**
	 * A null result is ignored, which leaves myInfo unset; most row clicks and both image sources
	 * check myInfo and do nothing until this has been called.
	 */
	public void setMyInfo(MyInfo result){
		if(result != null){
			myInfo = result;
			setUserData(result);
		}
	}
	private void initView(Context context){
		// Single progress dialog shared across tasks: UpLoadImageTask shows it and
		// EditUserInfoTask dismisses it.
		dialog = new ProgressDialog(context);
		dialog.setIcon(R.drawable.progressbar_anim_dark);
		dialog.setCancelable(true);
		dialog.setMessage("请稍后.....");
		// The scroll view holding the header and detail list is added first, and the sheet overlay
		// second, so the overlay draws on top of the scrolling content.
		RelativeLayout.LayoutParams linearLayoutParams1 = new RelativeLayout.LayoutParams(MP, WC);
		
		mScrollView = new ScrollView(context);
		mScrollView.setLayoutParams(linearLayoutParams1);
		mLinearLayout = new LinearLayout(context);
		linearLayoutParams1 = new RelativeLayout.LayoutParams(MP, WC);
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mLinearLayout.setLayoutParams(linearLayoutParams1);
		// 用户信息头
		View getEditHeadView = getEditHeadView(context);
		mLinearLayout.addView(getEditHeadView);
		
		
		// 用户详细信息列表
		View getDetailView = getDetailView(context);
		mLinearLayout.addView(getDetailView);
		
		mScrollView.addView(mLinearLayout);
		addView(mScrollView);
		
		// Full-screen overlay with about 50% black (alpha 0x7F); it starts GONE. Its own id makes
		// a tap outside the sheet close the sheet in the same way as Cancel.
		dialoglayout = new LinearLayout(context);
		dialoglayout.setId(BUTTOMDIALOGID);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(MP, MP);
		dialoglayout.setBackgroundColor(0x7F000000);
		dialoglayout.setVisibility(View.GONE);
		dialoglayout.setGravity(Gravity.BOTTOM);
		dialoglayout.setLayoutParams(layoutParams);
		
		buttomlayout = new LinearLayout(context);
		// The sheet's height of 340 scaled pixels is the same distance doUpAnimation and
		// doDownAnimation translate, so the sheet slides in from, and out to, just below the
		// bottom edge.
		layoutParams = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel(340));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttomlayout.setBackgroundColor(0xffebebeb);
		buttomlayout.setOrientation(LinearLayout.VERTICAL);
		buttomlayout.setLayoutParams(layoutParams);
		
		btnCamera = new Button(context);
        btnCamera.setId(BTNCAMERAID);
        LinearLayout.LayoutParams ll12 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(110));
        ll12.bottomMargin = Utils.getRealPixel(2);
        btnCamera.setText("拍照");
        btnCamera.setTextColor(Color.BLACK);
        btnCamera.setBackgroundColor(0xfffdfdfd);
        btnCamera.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        
        
        buttomlayout.addView(btnCamera,ll12);
        
        
        btnAlbum = new Button(context);
        ll12 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(110));
        ll12.bottomMargin = Utils.getRealPixel(10);
        btnAlbum.setId(BTNABLUMID);
        btnAlbum.setText("从手机相册选择");
        btnAlbum.setTextColor(Color.BLACK);
        btnAlbum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        btnAlbum.setBackgroundColor(0xfffdfdfd);
        buttomlayout.addView(btnAlbum, ll12);
        
        btnCancel = new Button(context);
        btnCancel.setId(BTNCABCELID);
        ll12 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(110));
        ll12.bottomMargin = Utils.getRealPixel(2);
        btnCancel.setText("取消");
        btnCancel.setTextColor(0xff666666);
        btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        btnCancel.setBackgroundColor(0xfffdfdfd);
        
        buttomlayout.addView(btnCancel, ll12);
        
        dialoglayout.addView(buttomlayout);
        addView(dialoglayout);
	}
	/**
	 * The avatar is downloaded asynchronously only when picture is not "". Text fields are set at
	 * once, and the motto falls back to motto_default when it is "". Each URL in imgPagers is
	 * appended as a NORMAL tile, followed by the add tile. For example, two URLs give data = [url0
	 * NORMAL, url1 NORMAL, "localadd" ADD], size 3.
	 */
	public void setUserData(final MyInfo result){
		if(!"".equals(result.mInfo.picture)){
			
			mDnImg.dnImg(result.mInfo.picture, Utils.getRealPixel(440), new OnDnImgListener() {
				
				@Override
				public void onProgress(String url, int downloadedSize, int totalSize) {
				}
				
				@Override
				public void onFinish(String url, String file, Bitmap bmp) {
					// A failed download gives a null bitmap, and the default avatar and header
					// background are then left untouched.
					if(bmp != null){
						Bitmap b = BitmapUtil.toRoundBitmap(bmp);
						ivPicture.setImageBitmap(b);
						// The same downloaded bitmap, blurred with radius 25 and tinted
						// 0x66000000, becomes the header backdrop behind the avatar.
						BitmapDrawable db = new BitmapDrawable(getResources(), BitmapUtil.getBlurBmpWithColor(bmp,25,0x66000000 ));
						hrlayout.setBackgroundDrawable(db);
					
					}
				}
			});
		}
		tvNickName.setText(result.mInfo.nickName);
		tvCity.setText(result.mInfo.locationName);
		tvBirthDay.setText(result.mInfo.birthday);
		tvSex.setText(result.mInfo.gender);
		if(!"".equals(result.mInfo.motto)){
			tvSign.setText(result.mInfo.motto);
		}else{
			tvSign.setText(result.mInfo.motto_default);
		}
		
		if(result.imgPagers!=null){
			if(result.imgPagers.size()>0){
				for(int i=0;i<result.imgPagers.size();i++){
					PageDataInfo.UploadAlbumData albumdata = new PageDataInfo.UploadAlbumData();
					albumdata.imgPath=result.imgPagers.get(i);
					albumdata.type=ALBUM_NORMAL;
					data.add(albumdata);
				}
			}
		}
		
		// The "localadd" path is only a marker; the grid listener reacts to type ALBUM_ADD, and
		// upload inserts go at size()-1 so this tile stays last.
		addalbumdata = new PageDataInfo.UploadAlbumData();
		addalbumdata.imgPath = "localadd";
		addalbumdata.type=ALBUM_ADD;
		data.add(addalbumdata);
		
		// A single refresh covers all the appended entries.
		mAlbumGridViewAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Builds five horizontal rows, each with a label inset 30 px, a right-aligned value and a
	 * right arrow, separated by 1-px lines inset 30 px. Each row keeps the value TextView that the
	 * event listener and setUserData later write into.
	 */
	private View getDetailView(Context context){
		dllayout = new LinearLayout(context);
		RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(MP, WC);
		dllayout.setOrientation(LinearLayout.VERTICAL);
		dllayout.setBackgroundColor(Color.WHITE);
		dllayout.setLayoutParams(ll);
		//用户昵称信息
		dllayout1 = new LinearLayout(context);
		LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(88));
		dllayout1.setLayoutParams(ll1);
		dllayout1.setId(BTN1ID);
		 dllayout1.setBackgroundResource(R.drawable.textview_white_selector4);
		dllayout1.setOrientation(LinearLayout.HORIZONTAL);
		tvCateName = new TextView(context);
		tvCateName.setText("昵称");
		ll1 = new LinearLayout.LayoutParams(WC, WC);
		ll1.leftMargin = Utils.getRealPixel(30);
		ll1.gravity = Gravity.CENTER_VERTICAL;
		tvCateName.setTextColor(0xff333333);
		tvCateName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		dllayout1.addView(tvCateName, ll1);
		tvNickName = new TextView(context);
		// Zero width with weight 1 lets the value stretch across the space between the label and
		// the arrow, so right gravity pushes it against the arrow.
		ll1 = new LinearLayout.LayoutParams(0, WC);
		ll1.weight =1;
		ll1.gravity = Gravity.CENTER_VERTICAL;

		tvNickName.setGravity(Gravity.RIGHT);
		tvNickName.setTextColor(0xff999999);
		tvNickName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		dllayout1.addView(tvNickName, ll1);
		ivSetName = new ImageView(context);
		ll1 = new LinearLayout.LayoutParams(WC,WC);
		ll1.rightMargin = Utils.getRealPixel(30);
		ll1.leftMargin = Utils.getRealPixel(26);
		ll1.gravity = Gravity.CENTER_VERTICAL;
		ivSetName.setImageResource(R.drawable.mypage_right_icon);
		dllayout1.addView(ivSetName,ll1);
		
		
		dllayout.addView(dllayout1);
		tvLine1 = new TextView(context);
		LinearLayout.LayoutParams llline1 = new LinearLayout.LayoutParams(MP, 1);
		llline1.leftMargin = Utils.getRealPixel(30);
		tvLine1.setBackgroundResource(R.drawable.mypage_vertival_line);
		dllayout.addView(tvLine1, llline1);
		
		// 用户性别信息
		dllayout2 = new LinearLayout(context);
		LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(88));
		dllayout2.setGravity(Gravity.CENTER_VERTICAL);
		dllayout2.setBackgroundResource(R.drawable.textview_white_selector4);
		dllayout2.setId(BTN2ID);
		dllayout2.setLayoutParams(ll2);
		dllayout2.setOrientation(LinearLayout.HORIZONTAL);
		tvCateSex = new TextView(context);
		tvCateSex.setText("性别");
		ll2 = new LinearLayout.LayoutParams(WC, WC);
		ll2.leftMargin = Utils.getRealPixel(30);
		ll2.gravity = Gravity.CENTER_VERTICAL;
		tvCateSex.setTextColor(0xff333333);
		tvCateSex.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		dllayout2.addView(tvCateSex, ll2);
		tvSex = new TextView(context);
		ll2 = new LinearLayout.LayoutParams(0, WC);
		ll2.weight = 1;
		ll2.gravity = Gravity.CENTER_VERTICAL;
		tvSex.setGravity(Gravity.RIGHT);
		tvSex.setTextColor(0xff999999);
		tvSex.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		dllayout2.addView(tvSex, ll2);
		ivSetSex = new ImageView(context);
		ll2 = new LinearLayout.LayoutParams(WC,WC);
		ll2.rightMargin = Utils.getRealPixel(30);
		ll2.leftMargin = Utils.getRealPixel(26);
		ll2.gravity = Gravity.CENTER_VERTICAL;
		ivSetSex.setImageResource(R.drawable.mypage_right_icon);
		dllayout2.addView(ivSetSex,ll2);
		dllayout.addView(dllayout2);
		
		tvLine2 = new TextView(context);
		LinearLayout.LayoutParams llline2 = new LinearLayout.LayoutParams(MP, 1);
		llline2.leftMargin = Utils.getRealPixel(30);
		tvLine2.setBackgroundResource(R.drawable.mypage_vertival_line);
		dllayout.addView(tvLine2, llline2);

		// 生日
		dllayout3 = new LinearLayout(context);
		LinearLayout.LayoutParams ll3 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(88));
		dllayout3.setGravity(Gravity.CENTER_VERTICAL);
		dllayout3.setBackgroundResource(R.drawable.textview_white_selector4);
		dllayout3.setLayoutParams(ll3);
		dllayout3.setId(BTN3ID);
		dllayout3.setOrientation(LinearLayout.HORIZONTAL);
		tvCateBirthDay = new TextView(context);
		tvCateBirthDay.setText("生日");
		ll3 = new LinearLayout.LayoutParams(WC, WC);
		ll3.leftMargin = Utils.getRealPixel(30);
		ll3.gravity = Gravity.CENTER_VERTICAL;
		tvCateBirthDay.setTextColor(0xff333333);
		tvCateBirthDay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		dllayout3.addView(tvCateBirthDay, ll3);
		tvBirthDay = new TextView(context);
		ll3 = new LinearLayout.LayoutParams(0, WC);
		ll3.weight = 1;
		ll3.gravity = Gravity.CENTER_VERTICAL;
		tvBirthDay.setGravity(Gravity.RIGHT);
		tvBirthDay.setTextColor(0xff999999);
		tvBirthDay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		dllayout3.addView(tvBirthDay, ll3);
		
		ivSetBirthDay = new ImageView(context);
		ll3 = new LinearLayout.LayoutParams(WC,WC);
		ll3.rightMargin = Utils.getRealPixel(30);
		ll3.leftMargin = Utils.getRealPixel(26);
		ll3.gravity = Gravity.CENTER_VERTICAL;
		ivSetBirthDay.setImageResource(R.drawable.mypage_right_icon);
		dllayout3.addView(ivSetBirthDay,ll3);
		dllayout.addView(dllayout3);

		tvLine3 = new TextView(context);
		LinearLayout.LayoutParams llline3 = new LinearLayout.LayoutParams(MP, 1);
		llline3.leftMargin = Utils.getRealPixel(30);
		tvLine3.setBackgroundResource(R.drawable.mypage_vertival_line);
		dllayout.addView(tvLine3, llline3);
		
		// 所在城市
		dllayout4 = new LinearLayout(context);
		LinearLayout.LayoutParams ll4 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(88));
		dllayout4.setGravity(Gravity.CENTER_VERTICAL);
		dllayout4.setBackgroundResource(R.drawable.textview_white_selector4);
		dllayout4.setId(BTN4ID);
		dllayout4.setLayoutParams(ll4);
		dllayout4.setOrientation(LinearLayout.HORIZONTAL);
		tvCateCity = new TextView(context);
		tvCateCity.setText("城市");
		ll4 = new LinearLayout.LayoutParams(WC, WC);
		ll4.leftMargin = Utils.getRealPixel(30);
		ll4.gravity = Gravity.CENTER_VERTICAL;
		tvCateCity.setTextColor(0xff333333);
		tvCateCity.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		dllayout4.addView(tvCateCity, ll4);
		tvCity = new TextView(context);
		ll4 = new LinearLayout.LayoutParams(0, WC);
		ll4.weight = 1;
		ll4.gravity = Gravity.CENTER_VERTICAL;

		tvCity.setGravity(Gravity.RIGHT);
		tvCity.setTextColor(0xff999999);
		tvCity.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		
		dllayout4.addView(tvCity, ll4);
		ivSetCity = new ImageView(context);
		ll4 = new LinearLayout.LayoutParams(WC,WC);
		ll4.rightMargin = Utils.getRealPixel(30);
		ll4.leftMargin = Utils.getRealPixel(26);
		ll4.gravity = Gravity.CENTER_VERTICAL;
		ivSetCity.setImageResource(R.drawable.mypage_right_icon);
		dllayout4.addView(ivSetCity,ll4);
		
		
		
		dllayout.addView(dllayout4);
		
		tvLine4 = new TextView(context);
		LinearLayout.LayoutParams llline4 = new LinearLayout.LayoutParams(MP, 1);
		llline4.leftMargin = Utils.getRealPixel(30);
		tvLine4.setBackgroundResource(R.drawable.mypage_vertival_line);
		dllayout.addView(tvLine4, llline4);
		
		// 用户签名信息
		dllayout5 = new LinearLayout(context);
		// The motto row is taller (126 instead of 88) because its value can wrap to two lines.
		LinearLayout.LayoutParams ll5 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(126));
		dllayout5.setGravity(Gravity.CENTER_VERTICAL);
		dllayout5.setId(BTN5ID);
		dllayout5.setBackgroundResource(R.drawable.textview_white_selector4);
		dllayout5.setLayoutParams(ll5);
		dllayout5.setOrientation(LinearLayout.HORIZONTAL);
		tvCateSign = new TextView(context);
		tvCateSign.setText("态度宣言");
		ll5 = new LinearLayout.LayoutParams(WC, WC);
		ll5.leftMargin = Utils.getRealPixel(30);
		// A negative top margin lifts the motto label above the centre line of the taller row.
		ll5.topMargin = Utils.getRealPixel(-20);
		tvCateSign.setTextColor(0xff333333);
		tvCateSign.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		dllayout5.addView(tvCateSign, ll5);
		
		
		signlayout = new LinearLayout(context);
		ll5 = new LinearLayout.LayoutParams(0, WC);
		ll5.weight = 1;
		// The 108-px left margin keeps a long motto from running into the label.
		ll5.leftMargin = Utils.getRealPixel(108);
		signlayout.setGravity(Gravity.RIGHT);
		signlayout.setOrientation(LinearLayout.HORIZONTAL);
		signlayout.setLayoutParams(ll5);
		
		tvSign = new TextView(context);
		ll5 = new LinearLayout.LayoutParams(WC, WC);
		ll5.gravity = Gravity.CENTER_VERTICAL;
		tvSign.setGravity(Gravity.END);
		tvSign.setTextColor(0xff999999);
		tvSign.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		tvSign.setMaxLines(2);
		// Placeholder text, replaced by setUserData with motto or motto_default.
		tvSign.setText("态度宣言");
		signlayout.addView(tvSign, ll5);
		dllayout5.addView(signlayout);
		
		ivSetSign = new ImageView(context);
		ll5 = new LinearLayout.LayoutParams(WC,WC);
		ll5.rightMargin = Utils.getRealPixel(30);
		ll5.leftMargin = Utils.getRealPixel(26);
		ll5.gravity = Gravity.CENTER_VERTICAL;
		ivSetSign.setImageResource(R.drawable.mypage_right_icon);
		dllayout5.addView(ivSetSign,ll5);
		dllayout.addView(dllayout5);
		
		
		return dllayout;
	}
	
	/**
	 * The header is 660 px tall. The avatar frame is centred 80 px from the top, the back button
	 * aligns to the avatar frame's baseline, and a 350-px strip pinned to the bottom holds the
	 * album grid.
	 */
	private View getEditHeadView(Context context){
		RelativeLayout.LayoutParams headrlayoutps = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel(660));
		hrlayout= new RelativeLayout(context);
		hrlayout.setLayoutParams(headrlayoutps);
		avatarlayout = new FrameLayout(context);
		RelativeLayout.LayoutParams ivPictureParams = new RelativeLayout.LayoutParams(WC,WC);
		avatarlayout.setId(IVICON);
		ivPictureParams.topMargin = Utils.getRealPixel(80);
		ivPictureParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		avatarlayout.setLayoutParams(ivPictureParams);
		
		ivPicture = new RoundedImageView(context);
		ivPicture.setBackgroundResource(R.drawable.mypage_edit_avatar_bg);
		// With a 180-px view and 4-px padding on each side, a radius of 86 (180/2 - 4) makes the
		// image inside a full circle.
		ivPicture.setCornerRadius(Utils.getRealPixel(86));
		ivPicture.setScaleType(ScaleType.CENTER_CROP);
		ivPicture.setPadding(Utils.getRealPixel(4), Utils.getRealPixel(4), Utils.getRealPixel(4), Utils.getRealPixel(4));
		FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(Utils.getRealPixel(180),Utils.getRealPixel(180));
		avatarlayout.addView(ivPicture,fp);
		
		ivUploadAvatarIcon = new ImageView(context);
		ivUploadAvatarIcon.setImageResource(R.drawable.mypage_edit_upload_avatar_selector);
		fp = new FrameLayout.LayoutParams(WC,WC);
		fp.gravity=Gravity.BOTTOM | Gravity.RIGHT;
		fp.rightMargin = Utils.getRealPixel(8);
		fp.bottomMargin = Utils.getRealPixel(8);
		avatarlayout.addView(ivUploadAvatarIcon,fp);
		hrlayout.addView(avatarlayout);
		btnBack = new ImageView(context);
		btnBack.setId(BTNBACK);
		ivPictureParams = new RelativeLayout.LayoutParams(WC,WC);
		ivPictureParams.addRule(RelativeLayout.ALIGN_BASELINE, IVICON);
		btnBack.setImageResource(R.drawable.back_btn_img_selector);
		// 0xffffff has zero alpha, so the back button's background is transparent.
		btnBack.setBackgroundColor(0xffffff);
		hrlayout.addView(btnBack,ivPictureParams);
		
		hllayout = new LinearLayout(context);
		ivPictureParams = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel(350));
		hllayout.setPadding(Utils.getRealPixel(20), 0, Utils.getRealPixel(20), Utils.getRealPixel(20));
		ivPictureParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		ivPictureParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		hllayout.setOrientation(LinearLayout.VERTICAL);
		hllayout.setLayoutParams(ivPictureParams);
		mGridView = new GridView(context){

			// 吞掉滑动事件，网格本身不滚动
			@Override
			public boolean dispatchTouchEvent(MotionEvent ev) {
				// DOWN and UP events still reach super, so item taps keep working even though move
				// events stop here.
				if(ev.getAction()==MotionEvent.ACTION_MOVE)
					return true;
				return super.dispatchTouchEvent(ev);
			}
			
		};
		// Four columns, with 18-px gaps both ways; the grid takes the strip's height through
		// weight 1 on a zero height.
		mGridView.setNumColumns(4);
		mGridView.setSelector(new ColorDrawable(0));
		LinearLayout.LayoutParams llparam = new LinearLayout.LayoutParams(MP, 0);
		llparam.weight=1;
		mGridView.setHorizontalSpacing(Utils.getRealPixel(18));
		mGridView.setVerticalSpacing(Utils.getRealPixel(18));
		hllayout.addView(mGridView,llparam);
		// The adapter receives the same list instance, which is why the page mutates `data` and
		// then only notifies the adapter.
		mAlbumGridViewAdapter = new AlbumGridViewAdapter(context, data);
		mGridView.setAdapter(mAlbumGridViewAdapter);
		hrlayout.addView(hllayout);
		return hrlayout;
		
	}
	
	/**
	 * This page handles clicks for every row, the avatar, the three sheet buttons and the overlay;
	 * the grid has its own item listener because it reports positions, not view ids.
	 */
	private void initListener(Context context) {
		btnBack.setOnClickListener(this);
		dllayout1.setOnClickListener(this);
		dllayout2.setOnClickListener(this);
		dllayout3.setOnClickListener(this);
		dllayout4.setOnClickListener(this);
		dllayout5.setOnClickListener(this);
		avatarlayout.setOnClickListener(this);
		btnCamera.setOnClickListener(this);
		btnAlbum.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		dialoglayout.setOnClickListener(this);
		mGridView.setOnItemClickListener(new OnGridViewItemClickListener());

	}
	
	/**
	 * Opens a full-screen browser over the album images so one can be deleted. It runs only when
	 * the list holds more than the add tile and num is not that tile's index. Nothing is removed
	 * here; removal happens in DeleteImageTask once the server confirms.
	 */
	private void tisDel(int num){
		if(data!= null){
			if(data.size()>1&&num<data.size()-1){
				ImageBrowserNoTitle imageBrowser; 
				imageBrowser = new ImageBrowserNoTitle(getContext());
				ArrayList<String> images = new ArrayList<String>();
				imageBrowser.setDownloadDir(Utils.getSdcardPath() + "/XAlien/local/pageimgcache");
				int image_count = images.size();
				// Size data.size()-1 leaves out the trailing add tile. For example, with data of
				// size 3 and num 1, two paths are shown, starting at the second.
				String[] imgs = new String[data.size()-1];
				for(int i = 0; i < data.size()-1; i++){
					imgs[i] = data.get(i).imgPath;
				}
				imageBrowser.setImages(imgs,num);
				XAlien.main.popupPage(imageBrowser);
				imageBrowser.setDialogText("是否删除这张头像");
				imageBrowser.setIDelImageListener(new IDelImage() {
					
					@Override
					public void getDelIndex(final int index) {
						// The browser reports an index into the same order as imgs, which matches
						// data for every entry before the add tile.
						if(index<=data.size()-1){
							if(data != null){
								if(!TextUtils.isEmpty(data.get(index).imgPath)){
									DeleteImageTask task=new DeleteImageTask(data.get(index).imgPath);
									task.execute();
								}
							}
						}else
							Log.i("EditUserInfoPage2", "删除失败");
					}
				});
			}
		}
		
	}
	
	/**
	 * Swallowing touches mid-slide prevents a second tap from starting a competing animation on
	 * the sheet.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(isAnim){
			return true;
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public void onClick(View v) {
		// The ids are distinct, so at most one branch below matches even though they are
		// independent ifs.
		int id = v.getId();
		
	
		if(id == IVICON) {
			selectIconImage(getContext());
		}
		
		if(id == BTNCAMERAID){
			if(isSelectAvatar){
				openCamera(CAMERA_RESULTCODE_ICON);
			}else{
				openCamera(CAMERA_RESULTCODE_ALBUM);
			}
			
			// Picking a source hides the overlay at once, with no slide-down, since the camera or
			// picker page takes over the screen.
			dialoglayout.setVisibility(View.GONE);
		}
		
		if(id == BTNABLUMID){
			if(isSelectAvatar){
				openPickerPage(PHOTOPICK_RESULTCODE_ICON);
			}else{
				openPickerPage(PHOTOPICK_RESULTCODE_ALBUM);
			}
			
			dialoglayout.setVisibility(View.GONE);
		}
		
		// Here the overlay stays visible until doDownAnimation's end callback hides it, so the
		// slide remains visible.
		if(id == BUTTOMDIALOGID ||id ==BTNCABCELID){
			tranAnim = doDownAnimation();
			buttomlayout.startAnimation(tranAnim);
		}
		
		
		// The current label text, not myInfo, is passed to the editor; the new value comes back
		// through the AFTER_EDITNICKNAME event.
		if(id == BTN1ID){
			if(myInfo != null){
				EditNickNamePage namepage = new EditNickNamePage(getContext());
				XAlien.main.popupPage(namepage,true);
				namepage.callMethod("setData", tvNickName.getText().toString());
			}
		}

		if(id == BTN2ID){

			if(myInfo != null){
				EditSexPage sexpage = new EditSexPage(getContext());
				XAlien.main.popupPage(sexpage,true);
				sexpage.callMethod("setData", tvSex.getText().toString());
			}
		}
		
		// Birthday is edited in an in-page dialog rather than a separate page.
		if(id == BTN3ID && myInfo != null){
			final EditDateView birthday=new EditDateView(getContext());
			birthday.setData(myInfo.mInfo.year, myInfo.mInfo.mouth, myInfo.mInfo.day);
			showDialog(getContext(), birthday, "修改生日", "", new OnClickListener() {
				@Override
				public void onClick(View v) {
					birthday.picker.clearFocus();

					// When offline, nothing is sent and neither the label nor myInfo changes.
					if(!Utils.hasNetwork(getContext())){
						DialogUtils.showToast(getContext(), "网络君已阵亡!", 0, 0);
						return;
					}
					
					if(myInfo != null){
						// The label and myInfo are updated before the server replies, and
						// EditBirthdayTask resets the label if the request fails. For example,
						// getData() returning {"1990","5","12"} shows "1990-5-12" at once.
						new EditBirthdayTask().execute(birthday.getData()[0],birthday.getData()[1],birthday.getData()[2]);
						tvBirthDay.setText(birthday.getData()[0]+"-"+birthday.getData()[1]+"-"+birthday.getData()[2]);
						myInfo.mInfo.year = birthday.getData()[0];
						myInfo.mInfo.mouth = birthday.getData()[1];
						myInfo.mInfo.day = birthday.getData()[2];
					}
				}
			});
		}

		if(id == BTN4ID){
			if(myInfo != null){
				EditCountryPage cPage = new EditCountryPage(getContext());
				XAlien.main.popupPage(cPage,true);
			}
		}
		
		if(id == BTN5ID){
			if(myInfo != null){
				// The motto editor is loaded by a numeric page id and gets the whole mInfo object,
				// not just the text.
				IPage signpage = PageLoader.loadPage(1280199, getContext());
				XAlien.main.popupPage(signpage,true);
				if(myInfo!=null && myInfo.mInfo!=null) {
					signpage.callMethod("setData", myInfo.mInfo);
				}
				
			}
			
		}
		
		// Closes the page first and then sends the same change events that onBack sends.
		if(id == BTNBACK){
			((XAlien)getContext()).closePopupPage(EditUserInfoPage2.this);
			
			// 通知用户信息已修改
			if(isChanged){
				Event.sendEvent(EventId.REFRESH_AFTER_EDIT_USER,tvNickName.getText().toString(),tvSex.getText().toString());
			}
			// 刷新我的主页
			if(isImageChanged){
				Event.sendEvent(EventId.REFRESH_MYPAGE);
			}
			
		}
		
	}

	
	/**
	 * Album mode: later camera or picker results are added to the album rather than used as the
	 * avatar.
	 */
	public void selectImage(Context context){

		isSelectAvatar = false;
		dialoglayout.setVisibility(View.VISIBLE);
		tranAnim = doUpAnimation();
		buttomlayout.startAnimation(tranAnim);
	}
	/**
	 * Avatar mode; the sheet animation is started before the overlay is shown, while selectImage
	 * does the reverse, but both end with the sheet visible.
	 */
	public void selectIconImage(Context context){

		isSelectAvatar = true;
		tranAnim = doUpAnimation();
		buttomlayout.startAnimation(tranAnim);
		dialoglayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Only acts once myInfo is set. The cache folder is created if needed, and any old temp file
	 * is deleted so that onActivityResult_2, which checks temp.exists(), only finds a file this
	 * capture wrote.
	 */
	private void openCamera(int resultcode){
		if(myInfo != null){
			File dir = new File(Utils.getSdcardPath() + "/XAlien/appdata/cache");
			if (!dir.exists()) {
				dir.mkdirs();
			}

			File temp = new File(CAMERA_TEMPIMG);
			if(temp.exists()){
				temp.delete();
			}
			Uri u = Uri.fromFile(temp);
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			i.putExtra("orientation", 0);
			// EXTRA_OUTPUT asks the camera app to write the full-size photo to the temp file;
			// resultcode comes back as requestCode in onActivityResult_2.
			i.putExtra(MediaStore.EXTRA_OUTPUT, u);
			((Activity)getContext()).startActivityForResult(i, resultcode);
		}
	}
	
	/**
	 * Opens the photo picker. On a choice it closes the picker, checks the first path points to a
	 * non-empty file, and opens the clip page (id 1280186) on it. The clipped result is then
	 * uploaded as the avatar (code 3) or as an album image (code 4).
	 */
	private void openPickerPage(final int code){
		if(myInfo != null){
			final MPhotoPickerPage page = new MPhotoPickerPage(getContext());
			page.setMode(0);
			page.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {
				
				@Override
				public void onCancel(View v) {
				}
			});
			page.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {
				@Override
				public void onChoose(final String[] imgs) {
					XAlien.main.closePopupPage(page);
					// Only the first chosen path is used; an empty choice and a missing or
					// zero-length file each stop the flow with a toast.
					if(imgs == null || imgs.length == 0) {
						Toast.makeText(getContext(), "选图异常！", Toast.LENGTH_LONG).show();
						return;
					}
					File file = new File(imgs[0]);
					if(!file.exists() || file.length() == 0){
						Toast.makeText(getContext(), "无法加载此图！", Toast.LENGTH_LONG).show();
						return;
					}
					final IPage clippage = PageLoader.loadPage(1280186, getContext());
					clippage.callMethod("hideModeIcon");
					XAlien.main.popupPage(clippage, true);
					clippage.callMethod("setData", imgs[0]);
					clippage.callMethod("setOnClipCompleteListener", new OnClipCompleteListener() {
						@Override
						public void onClipComplete(String imgPath,int width,int hight) {
							// 裁剪完成后上传：3 为头像，4 为相册图片
							if(code==3){
								UpLoadImageTask task=new UpLoadImageTask();
								String path=imgPath;
								// userId is passed as params[0], but
								// UpLoadImageTask.doInBackground reads only params[1], the clipped
								// path.
								task.execute(myInfo.mInfo.userId,path);
							}else if(code==4){
								UpLoadBitmapToAlbumTask task=new UpLoadBitmapToAlbumTask(imgPath);
								task.execute();
								}
						}
					});
				}
			});
			XAlien.main.popupPage(page, true);
			
		}
	}

	/**
	 * Tiles of type ALBUM_UPLOAD fall to default and do nothing, so an image still uploading
	 * cannot be opened, retried or deleted.
	 */
	class OnGridViewItemClickListener implements OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch(data.get(position).type){
			case ALBUM_ADD:
				selectImage(getContext());
				break;
			case ALBUM_NORMAL:
				tisDel(position);
				break;
			case ALBUM_FAIL:
				doFail(getContext(), position);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Marks the first entry whose path matches as FAIL so tapping it opens doFail; if no entry
	 * matches, the list is only refreshed.
	 */
	private void changFail(String path){
		for(int i=0;i<data.size();i++){
			if(path.equals(data.get(i).imgPath)){
				data.get(i).type=ALBUM_FAIL;
				break;
			}
		}
		
		mAlbumGridViewAdapter.notifyDataSetChanged();

	}
	
	/**
	 * Both camera codes require RESULT_OK and an existing temp file, then open the clip page on
	 * it. The album code uploads the clip into the album, and the icon code uploads it as the
	 * avatar. It returns true for every request code, and a failure while loading or driving the
	 * clip page is only printed.
	 */
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		if(requestCode == CAMERA_RESULTCODE_ALBUM){
			File temp = new File(CAMERA_TEMPIMG);
			if (resultCode == Activity.RESULT_OK) {
				if(temp.exists()){
					try {
						IPage clippage = PageLoader.loadPage(1280186, getContext());
						XAlien.main.popupPage(clippage, true);
						clippage.callMethod("hideModeIcon");
						clippage.callMethod("setData", CAMERA_TEMPIMG);
						clippage.callMethod("setOnClipCompleteListener", new OnClipCompleteListener() {
							@Override
							public void onClipComplete(String imgPath,int width,int hight) {
								UpLoadBitmapToAlbumTask task=new UpLoadBitmapToAlbumTask(imgPath);
								task.execute();
							}
						});
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		}else if(requestCode == CAMERA_RESULTCODE_ICON){
			File temp = new File(CAMERA_TEMPIMG);
			if (resultCode == Activity.RESULT_OK) {
				if(temp.exists()){
					try {
						IPage clippage = PageLoader.loadPage(1280186, getContext());
						XAlien.main.popupPage(clippage, true);
						clippage.callMethod("hideModeIcon");
						clippage.callMethod("setData", CAMERA_TEMPIMG);
						clippage.callMethod("setOnClipCompleteListener", new OnClipCompleteListener() {
							@Override
							public void onClipComplete(String imgPath,int width,int hight) {
								// 裁剪完成后上传头像
								UpLoadImageTask task=new UpLoadImageTask();
								String path=imgPath;
								task.execute(myInfo.mInfo.userId,path);
							}
						});
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		}
		return true;
	}
	
	
	/**
	 * Second stage of an album upload: it registers the uploaded file's portfolioUrl with the
	 * user's album. On success the matching entry swaps its local path for the server URL and
	 * becomes NORMAL. A null result or an error code marks the entry FAIL and shows a toast.
	 */
	class AddImgToAlbumTask extends AsyncTask<String, Void, PageDataInfo.ResultMessage>{
		
		private PageDataInfo.UploadFile upfile;
		
		public AddImgToAlbumTask(PageDataInfo.UploadFile upfile){
			this.upfile = upfile;
		}
		@Override
		protected ResultMessage doInBackground(String... params) {
			PageDataInfo.ResultMessage result ;
			result = ReqData.addImageToAlbumImage(Configure.getLoginUid(), upfile.portfolioUrl);
			return result;
		}

		@Override
		protected void onPostExecute(ResultMessage result) {
			
			if(result == null){
				changFail(upfile.imgPath);
				DialogUtils.showToast(getContext(), "网络君已阵亡", 0, 0);
			}else if(result.code ==0){
				for(int i=0;i<data.size();i++){
					if(upfile.imgPath.equals(data.get(i).imgPath)){
						PageDataInfo.UploadAlbumData uaData;
						// getChildAt counts only visible cells, starting from the first visible
						// position, so index i addresses data entry i while that position is 0; a
						// null cell is tolerated.
						AlbumView1 child=(AlbumView1) mGridView.getChildAt(i);
						if(child != null)
							child.showCompleteView();
						uaData=data.get(i);
						uaData.imgPath=upfile.portfolioUrl;
						uaData.type = ALBUM_NORMAL;
						break;
					}
				}
				// Only a confirmed add marks the images as changed for the refresh sent when
				// leaving.
				isImageChanged = true;

				super.onPostExecute(result);
			}else{
				changFail(upfile.imgPath);
				DialogUtils.showToast(getContext(), result.msg, 0, 0);
			}
		}
		
	}
	
	/**
	 * First stage of an album upload: it sends the image file and, on code 0, passes the returned
	 * UploadFile to AddImgToAlbumTask. A null result or an error code marks the entry FAIL via
	 * changFail.
	 */
	class UpLoadBitmapToAlbumTask extends AsyncTask<String, Void, PageDataInfo.UploadFile>{
		private String imgPath;
		public  UpLoadBitmapToAlbumTask(String imgPath){
			this.imgPath = imgPath;
			PageDataInfo.UploadAlbumData uadata=new PageDataInfo.UploadAlbumData();
			uadata.imgPath=imgPath;
			uadata.type=ALBUM_UPLOAD;
			// Inserting at size()-1 keeps the add tile last: [a, b, add] becomes [a, b,
			// new(UPLOAD), add]. This needs the add tile from setUserData already in the list.
			data.add(data.size()-1, uadata);
			mAlbumGridViewAdapter.notifyDataSetChanged();
		}
		
		/**
		 * Retry constructor: it reuses an existing entry in place, switching it back to UPLOAD
		 * instead of adding a new one.
		 */
		public UpLoadBitmapToAlbumTask(int position){
			data.get(position).type =ALBUM_UPLOAD;
			this.imgPath=data.get(position).imgPath;
			mAlbumGridViewAdapter.notifyDataSetChanged();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected UploadFile doInBackground(String... params) {
			PageDataInfo.UploadFile result;
			result = ReqData.uploadImage(Configure.getLoginUid(), imgPath);
			return result;
		}
		@Override
		protected void onPostExecute(UploadFile result) {
			if(result == null){
				changFail(imgPath);
				DialogUtils.showToast(getContext(), "网络君已阵亡", 0, 0);
			}else if(result.code==0){
				
				AddImgToAlbumTask task=new AddImgToAlbumTask(result);
				task.execute();

				
				super.onPostExecute(result);
			}else{
				changFail(result.imgPath);
				DialogUtils.showToast(getContext(), result.msg, 0, 0);
			}
		
		}
		
	}
	
	/**
	 * Offered for FAIL tiles. "Retry" re-uploads the same entry by position. "Delete" removes it
	 * from the local list only, with no server request, and the size check skips removal if the
	 * list has shrunk past that position.
	 */
	public void doFail(Context context, final int position){
		final CustomAlertDialog dialog = new CustomAlertDialog(context);
		dialog.setText("是否重新上传图片","");
		dialog.setPositiveButton("重新上传", new OnClickListener() {
			@Override
			public void onClick(View v) {
				new UpLoadBitmapToAlbumTask(position).execute();
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton("删除", new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(data.size() > position) {
					data.remove(position);
					mAlbumGridViewAdapter.notifyDataSetChanged();
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	
	/**
	 * General confirm dialog: the caller's listener is attached to the positive button unchanged,
	 * and only the negative button dismisses the dialog here.
	 */
	public void showDialog(Context context, View v,String title, String message,OnClickListener listener){
		final CustomAlertDialog dialog = new CustomAlertDialog(context);
		dialog.setText(title , message);
		dialog.setContentView(v);
		dialog.setPositiveButton("确定",listener);
		dialog.setNegativeButton("取消", new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Slides the sheet up from 340 px below its resting place over 300 ms. fillAfter keeps it at
	 * the end position, and isAnim blocks touches for the duration.
	 */
	public TranslateAnimation doUpAnimation(){
		TranslateAnimation ta = new TranslateAnimation(0, 0,Utils.getRealPixel(340), 0);
		
		ta.setDuration(300);
		ta.setInterpolator(new AccelerateDecelerateInterpolator());
		ta.setFillAfter(true);
		ta.setAnimationListener(new AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {
				isAnim=true;
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				isAnim=false;
				
			}
			
		});
		return ta;
	}
	
	/**
	 * Reverse slide, down by 340 px. The overlay is hidden only in onAnimationEnd, so it still
	 * covers the page during the 300 ms.
	 */
	public TranslateAnimation doDownAnimation(){
		TranslateAnimation ta = new TranslateAnimation(0, 0,0, Utils.getRealPixel(340));
		ta.setDuration(300);
		ta.setInterpolator(new AccelerateDecelerateInterpolator());
		ta.setFillAfter(true);
		ta.setAnimationListener(new AnimationListener(){

			@Override
			public void onAnimationStart(Animation animation) {
				isAnim=true;
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isAnim=false;
				dialoglayout.setVisibility(View.GONE);
			}
			
		});
		return ta;
	}
	/**
	 * When the sheet is open, back only slides it away and returns true without leaving the page.
	 * Otherwise the pending change events are sent before the base class handles back.
	 */
	@Override	
	public boolean onBack() {
		boolean ret = true;
		if(dialoglayout.getVisibility()==View.VISIBLE){
			tranAnim = doDownAnimation();
			buttomlayout.startAnimation(tranAnim);
		}else{
			// 通知用户信息已修改
			if(isChanged){
				Event.sendEvent(EventId.REFRESH_AFTER_EDIT_USER,tvNickName.getText().toString(),tvSex.getText().toString());
			}
			// 刷新我的主页
			if(isImageChanged){
				Event.sendEvent(EventId.REFRESH_MYPAGE);
			}
			
			ret = super.onBack();
		}
		return ret;
	}
	/**
	 * Stops pending image downloads, so their callbacks do not touch views after the page stops.
	 */
	@Override
	public void onStop() {
		if(mDnImg != null)
			mDnImg.stopAll();
		super.onStop();
	}
	
	
	

	/**
	 * Params are year, month and day, in the order given by the birthday dialog.
	 */
	class EditBirthdayTask extends AsyncTask<String, Void, ResultMessage> {
		@Override
		protected ResultMessage doInBackground(String... params) {
			ResultMessage result = ReqData.reqEditBirthDayData(params[0],params[1],params[2]);
			return result;
		}
		@Override
		protected void onPostExecute(ResultMessage result) {
			if(result == null){
				// On failure the label goes back to myInfo.mInfo.birthday, the value loaded in
				// setUserData; a Toast duration of 0 is LENGTH_SHORT.
				tvBirthDay.setText(myInfo.mInfo.birthday);
				Toast.makeText(getContext(), "网络错误！", 0).show();
			}else if(result.code != 0){
				tvBirthDay.setText(myInfo.mInfo.birthday);
				Toast.makeText(getContext(), result.msg, 0).show();
			}else{
				// Success broadcasts the label text and the three parts so other pages can update,
				// and marks the profile as changed.
				Event.sendEvent(EventId.AFTER_EDITBIRTHDAY, tvBirthDay.getText().toString(),myInfo.mInfo.year,myInfo.mInfo.mouth,myInfo.mInfo.day);
				isChanged=true;
				super.onPostExecute(result);
			}
		}
		
	}
	
	
	/**
	 * Params are userId, field name and value; the page calls it with "user_icon" and the uploaded
	 * avatar URL. The progress dialog opened by UpLoadImageTask is dismissed whatever the outcome.
	 */
	class EditUserInfoTask extends AsyncTask<String, Void, ResultMessage> {
		@Override
		protected ResultMessage doInBackground(String... params) {
			ResultMessage result;
			result = ReqData.reqEditData(params[0], params[1], params[2]);
			return result;
		}
		@Override
		protected void onPostExecute(ResultMessage result) {
			dialog.dismiss();
			if(result == null){
				Toast.makeText(getContext(), "网络错误！", Toast.LENGTH_SHORT).show();
			}else if(result.code != 0){
				Toast.makeText(getContext(), result.msg, Toast.LENGTH_SHORT).show();
			}else{
				// On success the new avatar URL is saved to Configure and then downloaded at 172
				// px to show in the header.
				if(!TextUtils.isEmpty(mUploadAvatar)){
					Configure.setUserIcon(mUploadAvatar);
					Configure.saveConfig(getContext());
					mDnImg.dnImg(mUploadAvatar, Utils.getRealPixel(172), new OnDnImgListener() {
						
						@Override
						public void onProgress(String url, int downloadedSize, int totalSize) {
						}
						
						@Override
						public void onFinish(String url, String file, Bitmap bmp) {
							isImageChanged=true;
							if(bmp != null){
								Bitmap b = BitmapUtil.toRoundBitmap(bmp);
								ivPicture.setImageBitmap(b);
							}
							// Cleared only after the download completes, whether or not a bitmap
							// arrived.
							mUploadAvatar ="";
						}
					});
				}
				isChanged=true;
				super.onPostExecute(result);
			}
		}
	}

	
	
	/**
	 * First stage of an avatar change: it shows the progress dialog, uploads the clipped file, and
	 * on a non-null URL stores it in mUploadAvatar and starts EditUserInfoTask to save it to the
	 * profile.
	 */
	class UpLoadImageTask extends AsyncTask<String, Void, String>{
		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String result;
			result = ReqData.uploadImgVerRuixin(params[1]);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null URL ends the chain here, so the dialog is dismissed in this branch instead of
			// by EditUserInfoTask.
			if(result == null){
				dialog.dismiss();
				Toast.makeText(getContext(), "上传失败", Toast.LENGTH_SHORT).show();
			}else{
				mUploadAvatar = result;
				
			if(myInfo != null){
				EditUserInfoTask task = new EditUserInfoTask();
				task.execute(myInfo.mInfo.userId,"user_icon",result);
				super.onPostExecute(result);
				}
			}
		}	
	}
	
	/**
	 * Sends a delete request for one album image by path. Only on code 0 is the first entry with
	 * that path removed locally and the images flagged as changed, so a failed request leaves the
	 * grid as it was.
	 */
	class DeleteImageTask extends AsyncTask<String, Void, ResultMessage>{

		private String imgPath;
		public DeleteImageTask(String imgPath){
			this.imgPath =imgPath;
		}
		
		@Override
		protected ResultMessage doInBackground(String... params) {
			ResultMessage result;
			result = ReqData.deleteImage(Configure.getLoginUid(), imgPath);
			return result;
		}

		@Override
		protected void onPostExecute(ResultMessage result) {
			if(result == null){
				DialogUtils.showToast(getContext(), "网络君已阵亡", 0, 0);
			}
			else if(result.code == 0){
				isImageChanged=true;
				for(int i=0;i<data.size();i++){
					if(imgPath.equals(data.get(i).imgPath)){
						data.remove(i);
						break;
					}
				}
				
				mAlbumGridViewAdapter.notifyDataSetChanged();
				super.onPostExecute(result);
			}else{
				DialogUtils.showToast(getContext(), result.msg, 0, 0);
			}
		}
		
	}
	
	/**
	 * Releases the adapter's loader, unregisters the event listener added in initialize, and stops
	 * any running sheet animation before the base class closes the page.
	 */
	@Override
	public void onClose() {
		if(mAlbumGridViewAdapter != null){
			mAlbumGridViewAdapter.closeLoader();
		}
		if(mEventListener != null)
			Event.removeListener(mEventListener);
		
		if(tranAnim!=null){
			buttomlayout.clearAnimation();
			tranAnim.cancel();
		}
		super.onClose();
	}
	

}
