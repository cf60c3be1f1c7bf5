/*
 * Builds, in code, a scrollable profile page for the logged-in user and keeps it up to date. The
 * top holds an image carousel with the name, gender, level and city laid over it. Below come a row
 * of show, follow and fan counts, a recent-visitors row with overlapping avatars, menu rows that
 * open other pages, and a bottom navigation bar. Data is loaded in two steps on a background
 * HandlerThread: first the cached MyInfo, then a fresh copy. Each result is posted to the
 * view-thread handler mHander, which applies it through setMyInfo and stores it in mCurrentInfo.
 * Click handlers read mCurrentInfo, an event listener patches it after edits made elsewhere, and
 * onClose must run to stop the thread, loaders and event subscription.
 */
package com.gardenix.common.mypage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.XAlien;
import com.gardenix.common.friendbytag.GetCallBackMsg;
import com.gardenix.common.friendbytag.ShareMorePage.ShareToListener;
import com.gardenix.common.friendpage.BitmapUtil;
import com.gardenix.common.meetpage.HomePageNavigationBar;
import com.gardenix.common.meetpage.HomePageNavigationBar.onCheckListener;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.common.serverapi.PageDataInfo.UserTag;
import com.gardenix.common.share.ShareCore;
import com.gardenix.common.share.ShareCore.OnSendListener;
import com.gardenix.ctrls.ImgScrollerHolder;
import com.gardenix.ctrls.RoundedImageView;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.Event;
import com.gardenix.framework.Event.OnEventListener;
import com.gardenix.framework.EventId;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.ListViewImgLoader;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;
import com.gardenix.utils.dn.DnImg.OnDnImgListener;

import java.util.ArrayList;
import java.util.List;

/**
 * BasePage supplies the lifecycle hooks overridden below: onPause and onResume drive the carousel,
 * onActivityResult_2 forwards share results, onBack asks to exit and onClose releases the thread,
 * loaders and listeners.
 */
public class MyPage extends BasePage {
	
	public static final int WC = -2;//LayoutParams.WRAP_CONTENT
	public static final int MP = -1;//LayoutParams.MATCH_PARENT
	
	private RelativeLayout pagerlayout;
	private LinearLayout  llayout1,slayout,llayout2,llayout21,rlayout1,editlayout,llayout11,llayout12,namelayout,infolayout1,infolayout;
	/**
	 * Container for up to three overlapping visitor avatars; it is wrap-content, so its width
	 * grows with the number of avatars setMyInfo adds.
	 */
	private FrameLayout rlayout21;
	/**
	 * Image carousel at the top of the page; sized square in initView, filled by setMyInfo and the
	 * image-edit event, and started or stopped according to the image count.
	 */
	private ImgScrollerHolder ish;
	private TextView tvSign,tvName,tvCity,tvShowNum,tvAttentionNum,tvAttention,tvVisitor,tvEdit,tvFans,tvFansNum,tvCCbiCount;
	/**
	 * Badge showing "+N" new fans next to the fan count; cleared through mHander message 1 when
	 * the fans cell is tapped.
	 */
	private TextView tvNewFansNum,tvInterest,tvCCLevel,tvSetting,tvRecomm;
	private TextView tvHorizontalLine1,tvHorizontalLine2,tvHorizontalLine3,tvHorizontalLine4,tvHorizontalLine5;
	private ImageView  ivVisitorIcon,ivRight,ivCCbiIcon,ivLevelIcon,ivLevelNotify,ivAboutIcon;
	private ImageView ivShow,ivMale,ivFemale,ivLevel,ivRight1,ivRight2,ivRight3,ivRight4,ivRight5,ivRight6,ivRight7,ivRight8,ivCCLevelIcon;
	private ImageView  ivVerticalLine1,ivVerticalLine2,ivTagIcon,ivCollectIcon,ivSpeechIcon,ivRecommend,ivSettingIcon;
	private ImageView ivVisitNotify;
	/**
	 * Scroll container for everything except the navigation bar; it takes the height left above
	 * the bar.
	 */
	private ScrollViewExtend scrollView;
	/**
	 * Bottom navigation bar, assigned in getNavigationBar during initView; initListener attaches
	 * its check listener, so initView has to run first.
	 */
	private HomePageNavigationBar mGroup;
	/**
	 * Assigned when the recommend row is tapped; the share callbacks and onActivityResult_2 use
	 * the instance from the latest tap.
	 */
	private ShareCore shareCore;
	private LinearLayout llayout3,llayout4,taglayout,taglayout1,collectlayout,collectlayout1,spklayout,spklayout1;
	private LinearLayout levellayout,levellayout1,cclayout,settinglayout,settinglayout1,aboutlayout,aboutlayout1,reclayout,reclayout1;
	private RelativeLayout rlayout13;
	private LinearLayout llayout;
	private TextView tvAbout;
	private TextView tvSpeech;
	private TextView tvCollect;
	
	/**
	 * Request codes 120 and 121 go to getInfoHandler on the background thread; 122 and 123 are its
	 * replies to mHander, carrying a MyInfo (possibly null) in obj. These values stay clear of
	 * codes 1, 2 and 3, which mHander also handles.
	 */
	public static final int GET_CACHE_USER_INFO_DATA = 120;
	public static final int GET_USER_INFO_DATA = 121;
	public static final int GET_CACHE_USER_INFO_DATA_1 = 122;
	public static final int GET_USER_INFO_DATA_1 = 123;
	
	/**
	 * Last profile applied by setMyInfo or MyInfoDataTask; null until the first non-null result,
	 * which is why most click handlers and event branches check it before use.
	 */
	private MyInfo mCurrentInfo;
	/**
	 * Login uid read once when the page is constructed; passed to the show-count task and to
	 * MyInfoDataTask.
	 */
	private String mUserId = Configure.getLoginUid();
	/**
	 * True while the cached copy is the source; MyInfoDataTask sets it to false once it moves on
	 * to the network copy. setMyInfo reads it to decide whether mTagList is cleared before new
	 * tags go in.
	 */
	private boolean isReadCache = true;
	/**
	 * Local copy of the user's tags, filled from each applied MyInfo and replaced by the tag-edit
	 * event.
	 */
	private List<UserTag> mTagList = new ArrayList<PageDataInfo.UserTag>();
	/**
	 * Looper thread for the blocking ReqData calls; started in initialize and quit in onClose.
	 */
	private HandlerThread mHandlerThread;
	/**
	 * Handler bound to mHandlerThread's looper, so its handleMessage runs off the view thread.
	 */
	private Handler getInfoHandler;
	/**
	 * Loads visitor avatars for setMyInfo and MyInfoDataTask; closed in onClose.
	 */
	private ListViewImgLoader mLoader;
	private DnImg mDnImg;
	
	/**
	 * Each constructor form calls initialize, so a page built from XML attributes and one built in
	 * code are set up the same way.
	 */
	public MyPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}
	
	public MyPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}
	
	public MyPage(Context context) {
		super(context);
		initialize(context);
	}
	
	/**
	 * Order matters here: views must exist before initListener attaches listeners to them, and
	 * getInfoHandler must exist before getCacheData posts to it. mHander and mEventListener are
	 * field initializers, which run before this constructor body, so both are ready when the first
	 * reply arrives or the listener is registered.
	 */
	private void initialize(Context context) {
		// Counts one use of this page under its statistics id.
		TongJi.add_using_count_id(R.integer.我的页面);
		this.setBackgroundColor(0xffffffff);
		mDnImg = new DnImg();
		mLoader = new ListViewImgLoader();
		// Memory cache limit of 1024 * 1024 = 1,048,576 in the loader's own units; the loader is
		// also told that six items are visible at a time.
		mLoader.setMemoryCacheSize(1024 * 1024);
		mLoader.setVisibleItemCount(6);
		initView(context);
		initListener(context);
		
		// A dedicated thread keeps the ReqData network and cache reads off the thread that owns
		// the views.
		mHandlerThread = new HandlerThread("Get_MyInfo_Thread");
		mHandlerThread.start();
		
		// Each request code fetches a MyInfo on the background thread and forwards it as msg.obj
		// to mHander under the matching reply code, so views are only touched on mHander's thread.
		getInfoHandler = new Handler(mHandlerThread.getLooper()){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Message message;
				switch (msg.what) {
				case GET_CACHE_USER_INFO_DATA:
					// The cached copy may be null; setMyInfo ignores a null, but mHander still
					// goes on to request the network copy.
					MyInfo cacheLoginUserInfo = ReqData.getCacheUiMine();
					
					message = new Message();
					message.what = GET_CACHE_USER_INFO_DATA_1;
					message.obj = cacheLoginUserInfo;
					mHander.sendMessage(message);
					break;
				case GET_USER_INFO_DATA:
					// Network copy, requested by mHander only after the cached one has been
					// handled.
					MyInfo reqData = ReqData.getUiMine();
		
					message = new Message();
					message.what = GET_USER_INFO_DATA_1;
					message.obj = reqData;
					mHander.sendMessage(message);
					break;
				default:
					break;
				}
			};
		};
		
		// Starts the load chain: cache read, apply, network read, apply.
		getCacheData();

		//注册页面刷新事件监听
		Event.addListener(mEventListener);
	}
	
	
	
	/**
	 * Builds the whole view tree in code. A vertical root holds a weighted ScrollViewExtend above
	 * a fixed-height navigation bar. The scroll content slayout stacks, in order: the carousel
	 * with its bottom overlay, the counts row, the visitors row, a group of four menu rows (tags,
	 * favourites, posts, credits), and a group holding settings, a hidden about row and recommend.
	 * Sizes go through Utils.getRealPixel so they scale with the screen.
	 */
	private void initView(Context context) {
		
		RelativeLayout.LayoutParams llayoutParams = new RelativeLayout.LayoutParams(MP, MP);
		llayout = new LinearLayout(context);
		llayout.setOrientation(LinearLayout.VERTICAL);
		llayout.setBackgroundColor(0xfff0f0f0);
		llayout.setLayoutParams(llayoutParams);
		
		// Height 0 with weight 1 gives the scroll area all the height left after the navigation
		// bar, which is added last.
		LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(MP, 0);
		scrollViewParams.weight = 1;
		scrollView = new ScrollViewExtend(context);
		scrollView.setLayoutParams(scrollViewParams);
		
		slayout = new LinearLayout(context);
		RelativeLayout.LayoutParams slayoutParams = new RelativeLayout.LayoutParams(MP, MP);
		// Leaves 20 scaled pixels below the last group inside the scroll content.
		slayoutParams.bottomMargin = Utils.getRealPixel(20);
		slayout.setOrientation(LinearLayout.VERTICAL);
		slayout.setBackgroundColor(0xfff0f0f0);
		slayout.setLayoutParams(slayoutParams);
		
		//pagerlayout==============================================================
		
		pagerlayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams pagerlayoutParams = new RelativeLayout.LayoutParams(MP,WC);
		pagerlayout.setLayoutParams(pagerlayoutParams);
		//Viewpager
		ish = new ImgScrollerHolder(context);
		// A height equal to the screen width makes the carousel square on a full-width page.
		RelativeLayout.LayoutParams ishParams = new RelativeLayout.LayoutParams(MP, Utils.getScreenW());
		ish.setRoundCover(false);
		pagerlayout.addView(ish, ishParams);
		//mask_bg layout
		rlayout1 = new LinearLayout(context);
		// Overlay strip of fixed height pinned to the bottom of pagerlayout, so it lies over the
		// lower part of the carousel; bottom gravity keeps its children on its lower edge.
		RelativeLayout.LayoutParams rlayout1Params = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel(136));
		rlayout1Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlayout1.setBackgroundResource(R.drawable.mypage_base_info_bg);
		rlayout1.setOrientation(LinearLayout.HORIZONTAL);
		rlayout1.setGravity(Gravity.BOTTOM);
		rlayout1.setLayoutParams(rlayout1Params);
		//name+sign
		infolayout1 = new LinearLayout(context);
		infolayout = new LinearLayout(context);
		LinearLayout.LayoutParams infolayoutParams = new LinearLayout.LayoutParams(MP, WC);
		// Weight 1 lets the name and sign column take the width left over after the edit button
		// and arrow at the right.
		infolayoutParams.weight = 1;
		infolayout.setOrientation(LinearLayout.VERTICAL);
		infolayout.setLayoutParams(infolayoutParams);
		
		namelayout = new LinearLayout(context);
		LinearLayout.LayoutParams namelayoutParams = new LinearLayout.LayoutParams(MP, WC);
		namelayout.setOrientation(LinearLayout.HORIZONTAL);
		namelayoutParams.leftMargin = Utils.getRealPixel(25);
		namelayoutParams.bottomMargin = Utils.getRealPixel(8);
		namelayout.setLayoutParams(namelayoutParams);
		//tvname
		tvName = new TextView(context);
		tvName.setId(1);
		// Placeholder shown until setMyInfo sets the nickname.
		tvName.setText("用户名");
		tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tvName.setTextColor(0xffffffff);
		tvName.setSingleLine();
		
		TextPaint tvNamePaint = tvName.getPaint();
		// Fake bold draws the name heavier without needing a bold typeface.
		tvNamePaint.setFakeBoldText(true);
		
		LinearLayout.LayoutParams tvNameParams = new LinearLayout.LayoutParams(WC, WC);
		tvNameParams.rightMargin = Utils.getRealPixel(10);

		namelayout.addView(tvName,tvNameParams);
		
		//img male
		ivMale = new ImageView(context);
		LinearLayout.LayoutParams ivMaleParams = new LinearLayout.LayoutParams(WC, WC);
		ivMaleParams.gravity = Gravity.CENTER_VERTICAL;
		ivMale.setImageResource(R.drawable.user_male_icon);
		namelayout.addView(ivMale,ivMaleParams);
		
		//img female
		ivFemale = new ImageView(context);
		LinearLayout.LayoutParams ivFemaleParams = new LinearLayout.LayoutParams(WC, WC);
		ivFemaleParams.gravity = Gravity.CENTER_VERTICAL;
		// The female icon starts hidden, so the male icon shows until setMyInfo or a sex-edit
		// event picks the matching one.
		ivFemale.setVisibility(View.GONE);
		ivFemale.setImageResource(R.drawable.user_female_icon);
		namelayout.addView(ivFemale,ivFemaleParams);
		
		//img level
		ivLevel = new ImageView(context);
		LinearLayout.LayoutParams ivLevelParams = new LinearLayout.LayoutParams(WC, WC);
		ivLevelParams.leftMargin = Utils.getRealPixel(10);
		// Level 1 icon as a placeholder until setMyInfo sets the real level.
		ivLevel.setImageResource(BitmapUtil.getCCLevelLv(1));
		ivLevelParams.rightMargin = Utils.getRealPixel(15);
		ivLevelParams.gravity = Gravity.CENTER_VERTICAL;
		namelayout.addView(ivLevel,ivLevelParams);
		
		//tvcity
		tvCity = new TextView(context);
		tvCity.setText("");
		
		tvCity.setTextColor(0xffffffff);
		tvCity.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		
		tvCity.setSingleLine();
		// TruncateAt.valueOf("END") is the END constant: a long city name is cut to one line with
		// an ellipsis at the end.
		tvCity.setEllipsize(TruncateAt.valueOf("END"));
		LinearLayout.LayoutParams tvCityParams = new LinearLayout.LayoutParams(WC, WC);
		tvCityParams.rightMargin = Utils.getRealPixel(5);
		tvCityParams.gravity = Gravity.CENTER_VERTICAL;
		namelayout.addView(tvCity,tvCityParams);
		
		infolayout.addView(namelayout);
		//tvSign
		tvSign = new TextView(context);
		// Placeholder sign text until setMyInfo shows the motto or its default.
		tvSign.setText("编辑态度宣言");
		tvSign.setTextColor(0xffffffff);
		tvSign.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
		LinearLayout.LayoutParams tvSignParams = new LinearLayout.LayoutParams(WC, WC);
		tvSignParams.leftMargin = Utils.getRealPixel(25);
		tvSignParams.rightMargin = Utils.getRealPixel(25);
		tvSignParams.bottomMargin = Utils.getRealPixel(20);
		infolayout.addView(tvSign,tvSignParams);
		
		rlayout1.addView(infolayout);
		//editbox
		editlayout = new LinearLayout(context);
		
		LinearLayout.LayoutParams editlayoutParams = new LinearLayout.LayoutParams(WC, WC);
		editlayoutParams.gravity = Gravity.CENTER_VERTICAL;
		editlayout.setGravity(Gravity.CENTER);
		
		editlayout.setOrientation(LinearLayout.HORIZONTAL);
		// Selector background, so the edit box changes its look when pressed.
		editlayout.setBackgroundResource(R.drawable.mypage_edit_btn_selector);
		editlayout.setLayoutParams(editlayoutParams);
		//tvedit
		tvEdit = new TextView(context);
		LinearLayout.LayoutParams tvEditParams = new LinearLayout.LayoutParams(WC, WC);
		tvEditParams.gravity = Gravity.CENTER;
		tvEdit.setText("编辑");
		tvEdit.setTextColor(0xffffffff);
		tvEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
		editlayout.addView(tvEdit, tvEditParams);
		
		rlayout1.addView(editlayout);
		//add image
		ivRight = new ImageView(context);
		LinearLayout.LayoutParams ivRightParams = new LinearLayout.LayoutParams(WC, WC);
		ivRightParams.gravity = Gravity.CENTER_VERTICAL;
		ivRightParams.rightMargin = Utils.getRealPixel(30);
		ivRightParams.leftMargin = Utils.getRealPixel(8);
		ivRight.setImageResource(R.drawable.mypage_right_icon);
		rlayout1.addView(ivRight,ivRightParams);
		pagerlayout.addView(rlayout1);
		
		slayout.addView(pagerlayout);
		
		//======================第二层显示数字的layout
		llayout1 = new LinearLayout(context);
		LinearLayout.LayoutParams llayout1Params = new LinearLayout.LayoutParams(MP, WC);
		llayout1.setOrientation(LinearLayout.HORIZONTAL);
		llayout1.setBackgroundColor(0xffffffff);
		llayout1.setLayoutParams(llayout1Params);
		
		llayout11 = new LinearLayout(context);
		// Width 0 with weight 1, like the two other cells, gives each a third of the row.
		LinearLayout.LayoutParams llayout11Params = new LinearLayout.LayoutParams(0, MP);
		llayout11Params.weight = 1;
		llayout11.setPadding(0, Utils.getRealPixel(15), 0, Utils.getRealPixel(15));
		llayout11.setOrientation(LinearLayout.VERTICAL);
		llayout11.setBackgroundResource(R.drawable.textview_white_selector4);
		llayout11.setLayoutParams(llayout11Params);
		//秀 tv
		tvShowNum = new TextView(context);
		LinearLayout.LayoutParams tvShowNumParams = new LinearLayout.LayoutParams(WC, WC);
		tvShowNumParams.gravity = Gravity.CENTER;
		tvShowNum.setText("");
		// A color state list, so the number's color follows the view's state.
		tvShowNum.setTextColor(getResources().getColorStateList(R.drawable.textview_333333_selector5));
		TextPaint tvShowNumPaint = tvShowNum.getPaint();
		tvShowNumPaint.setFakeBoldText(true);
		tvShowNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
		llayout11.addView(tvShowNum,tvShowNumParams);
		
		//秀 图片
		ivShow = new ImageView(context);
		LinearLayout.LayoutParams ivShowParams = new LinearLayout.LayoutParams(WC, WC);
		ivShowParams.gravity = Gravity.CENTER;
		ivShowParams.topMargin = Utils.getRealPixel(5);
		ivShow.setImageResource(R.drawable.mypage_camera_icon);
		llayout11.addView(ivShow,ivShowParams);
		
		llayout1.addView(llayout11);
		
		//竖分割线
		ivVerticalLine1 = new ImageView(context);
		LinearLayout.LayoutParams ivVerticalLine1Params = new LinearLayout.LayoutParams(WC, WC);
		ivVerticalLine1Params.gravity = Gravity.CENTER_VERTICAL;
		ivVerticalLine1.setImageResource(R.drawable.mypage_vertival_line);
		llayout1.addView(ivVerticalLine1,ivVerticalLine1Params);
		
		// Follow cell; setMyInfo fills the number and the follow-count event refreshes it.
		llayout12 = new LinearLayout(context);
		LinearLayout.LayoutParams llayout12Params = new LinearLayout.LayoutParams(0, WC);
		llayout12Params.weight = 1;
		llayout12.setOrientation(LinearLayout.VERTICAL);
		llayout12.setPadding(0, Utils.getRealPixel(15), 0, Utils.getRealPixel(15));
		llayout12.setBackgroundResource(R.drawable.textview_white_selector4);
		llayout12.setLayoutParams(llayout12Params);
		//关注 tv
		tvAttentionNum = new TextView(context);
		LinearLayout.LayoutParams tvAttentionNumParams = new LinearLayout.LayoutParams(WC, WC);
		tvAttentionNumParams.gravity = Gravity.CENTER_HORIZONTAL;
		tvAttentionNum.setText("");
		
		TextPaint tvAttentionNumPaint = tvAttentionNum.getPaint();
		tvAttentionNum.setTextColor(getResources().getColorStateList(R.drawable.textview_333333_selector5));
		tvAttentionNumPaint.setFakeBoldText(true);
		tvAttentionNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
		llayout12.addView(tvAttentionNum,tvAttentionNumParams);
		
		
		//关注 文字
		tvAttention = new TextView(context);
		LinearLayout.LayoutParams tvAttentionParams = new LinearLayout.LayoutParams(WC, WC);
		tvAttentionParams.gravity = Gravity.CENTER_HORIZONTAL;
		
		tvAttention.setText("关注");
		tvAttention.setTextColor(0xff999999);
		tvAttention.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
		llayout12.addView(tvAttention,tvAttentionParams);
		
		llayout1.addView(llayout12);
		
		//竖分割线
		ivVerticalLine2 = new ImageView(context);
		LinearLayout.LayoutParams ivVerticalLine2Params = new LinearLayout.LayoutParams(WC, WC);
		ivVerticalLine2Params.gravity = Gravity.CENTER_VERTICAL;
		ivVerticalLine2.setImageResource(R.drawable.mypage_vertival_line);
		llayout1.addView(ivVerticalLine2,ivVerticalLine2Params);
		
		// A relative layout here lets the new-fans badge sit beside the fan count while the label
		// stays centered below it.
		rlayout13 = new RelativeLayout(context);

		LinearLayout.LayoutParams rlayout13Params = new LinearLayout.LayoutParams(0, WC);
		rlayout13Params.weight = 1;
		rlayout13.setPadding(0, Utils.getRealPixel(15), 0, Utils.getRealPixel(15));
		rlayout13.setBackgroundResource(R.drawable.textview_white_selector4);
		rlayout13.setLayoutParams(rlayout13Params);
		//粉丝数
		tvFansNum = new TextView(context);	
		// Id 51 is the anchor that the BELOW, RIGHT_OF and ALIGN_TOP rules below refer to;
		// changing it means changing those rules too.
		tvFansNum.setId(51);
		
		
		RelativeLayout.LayoutParams tvFansNumParams = new RelativeLayout.LayoutParams(WC, WC);
		tvFansNumParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		tvFansNum.setText("");
		
		tvFansNum.setTextColor(getResources().getColorStateList(R.drawable.textview_333333_selector5));
		TextPaint tvFansNumPaint = tvFansNum.getPaint();
		tvFansNumPaint.setFakeBoldText(true);
		tvFansNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
		rlayout13.addView(tvFansNum,tvFansNumParams);
		
		//粉丝 文字
		tvFans = new TextView(context);
		RelativeLayout.LayoutParams tvFansParams = new RelativeLayout.LayoutParams(WC, WC);
		tvFansParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tvFansParams.addRule(RelativeLayout.BELOW,51);
		tvFans.setText("粉丝");
		
		tvFans.setTextColor(0xff999999);
		tvFans.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
		rlayout13.addView(tvFans,tvFansParams);
		
		//新的粉丝数：
		tvNewFansNum = new TextView(context);
		RelativeLayout.LayoutParams tvNewFansNumParams = new RelativeLayout.LayoutParams(WC, WC);
		// Placed right of the fan count and top-aligned with it, so "+N" reads like a superscript.
		tvNewFansNumParams.addRule(RelativeLayout.RIGHT_OF,51);
		tvNewFansNumParams.addRule(RelativeLayout.ALIGN_TOP,51);
		tvNewFansNum.setTextColor(0xfffbac15);
		tvNewFansNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP,11);
		rlayout13.addView(tvNewFansNum,tvNewFansNumParams);
		
		llayout1.addView(rlayout13);
		slayout.addView(llayout1);
		//============================第三个边框
		llayout2 = new LinearLayout(context);
		LinearLayout.LayoutParams llayout2Params = new LinearLayout.LayoutParams(MP, WC);
		llayout2Params.topMargin = Utils.getRealPixel(20);
		llayout2.setBackgroundResource(R.drawable.textview_white_selector3);
		llayout2.setOrientation(LinearLayout.HORIZONTAL);
		llayout2.setLayoutParams(llayout2Params);
		//访客图标
		ivVisitorIcon = new ImageView(context);
		LinearLayout.LayoutParams ivVisitorIconParams = new LinearLayout.LayoutParams(WC, WC);
		ivVisitorIconParams.leftMargin = Utils.getRealPixel(20);
		ivVisitorIconParams.rightMargin = Utils.getRealPixel(20);
		ivVisitorIconParams.topMargin = Utils.getRealPixel(20);
		ivVisitorIconParams.bottomMargin = Utils.getRealPixel(20);
		ivVisitorIconParams.gravity = Gravity.CENTER_VERTICAL;
		ivVisitorIcon.setImageResource(R.drawable.mypage_footmark_icon);
		llayout2.addView(ivVisitorIcon,ivVisitorIconParams);
		
		//访客
		tvVisitor = new TextView(context);
		LinearLayout.LayoutParams tvVisitorParams = new LinearLayout.LayoutParams(WC, WC);
		tvVisitorParams.gravity = Gravity.CENTER_VERTICAL;
		tvVisitor.setText("最近访客");
		tvVisitor.setTextColor(getResources().getColorStateList(R.drawable.textview_black_selector5));
		tvVisitor.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		llayout2.addView(tvVisitor,tvVisitorParams);
		
		//访客小红点
		llayout21 = new LinearLayout(context);
		// Weight 1 makes this spacer push the avatar stack and the arrow to the right end of the
		// row.
		LinearLayout.LayoutParams llayout21Params = new LinearLayout.LayoutParams(0, WC);
		llayout21Params.weight = 1;
		llayout21Params.gravity = Gravity.CENTER_VERTICAL;
		llayout21.setOrientation(LinearLayout.HORIZONTAL);
		llayout21.setLayoutParams(llayout21Params);		
		ivVisitNotify = new ImageView(context);
		LinearLayout.LayoutParams ivVisitNotifyParams = new LinearLayout.LayoutParams(WC, WC);
		ivVisitNotifyParams.leftMargin = Utils.getRealPixel(16);
		ivVisitNotify.setImageResource(R.drawable.tis_red_point_icon);
		// Starts hidden; setting it visible shows the red dot beside the visitors label.
		ivVisitNotify.setVisibility(View.GONE);
		llayout21.addView(ivVisitNotify, ivVisitNotifyParams);
		llayout2.addView(llayout21);
		
		//访客头像
		rlayout21 = new FrameLayout(context);
		
		LinearLayout.LayoutParams rlayout21Params = new LinearLayout.LayoutParams(WC, WC);
		rlayout21Params.gravity = Gravity.CENTER_VERTICAL;
		
		rlayout21.setLayoutParams(rlayout21Params);		
		llayout2.addView(rlayout21);
		
		//图标
		ivRight1 = new ImageView(context);
		LinearLayout.LayoutParams ivRight1Params = new LinearLayout.LayoutParams(WC, WC);
		ivRight1Params.rightMargin = Utils.getRealPixel(30);
		ivRight1Params.leftMargin = Utils.getRealPixel(20);
		ivRight1Params.gravity = Gravity.CENTER_VERTICAL;
		ivRight1.setImageResource(R.drawable.mypage_right_icon);
		llayout2.addView(ivRight1,ivRight1Params);
		
		slayout.addView(llayout2);
		
		//第四个边框==================================
		llayout3 = new LinearLayout(context);
		LinearLayout.LayoutParams llayout3Params = new LinearLayout.LayoutParams(MP, WC);
		llayout3Params.topMargin = Utils.getRealPixel(20);
		llayout3.setOrientation(LinearLayout.VERTICAL);
		llayout3.setBackgroundColor(0xfff0f0f0);
		llayout3.setLayoutParams(llayout3Params);
		//=====================标签行
		taglayout = new LinearLayout(context);
		// Each menu row is 88 scaled pixels tall; its white selector background gives pressed
		// feedback for the whole row.
		LinearLayout.LayoutParams taglayoutParams = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(88));
		taglayout.setBackgroundResource(R.drawable.textview_white_selector3);
		taglayout.setOrientation(LinearLayout.HORIZONTAL);
		taglayout.setLayoutParams(taglayoutParams);
		//标签icon
		ivTagIcon = new ImageView(context);
		LinearLayout.LayoutParams ivTagIconParams = new LinearLayout.LayoutParams(WC, WC);
		ivTagIconParams.leftMargin = Utils.getRealPixel(20);
		ivTagIconParams.rightMargin = Utils.getRealPixel(20);
		ivTagIconParams.gravity = Gravity.CENTER_VERTICAL;
		ivTagIcon.setImageResource(R.drawable.mypage_tag_icon);
		taglayout.addView(ivTagIcon,ivTagIconParams);
		//标签tv
		tvInterest = new TextView(context);
		LinearLayout.LayoutParams tvInterestParams = new LinearLayout.LayoutParams(WC, WC);
		tvInterestParams.gravity = Gravity.CENTER_VERTICAL;
		tvInterest.setTextColor(getResources().getColorStateList(R.drawable.textview_black_selector5));
		tvInterest.setText("我的标签");
		tvInterest.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		taglayout.addView(tvInterest,tvInterestParams);
		//标签tips
		taglayout1 = new LinearLayout(context);
		// Weighted spacer that pushes the arrow to the right end of the tags row.
		LinearLayout.LayoutParams taglayout1Params = new LinearLayout.LayoutParams(0, WC);
		taglayout1Params.weight = 1;
		taglayout1.setOrientation(LinearLayout.HORIZONTAL);
		taglayout1.setLayoutParams(taglayout1Params);
		
		
		taglayout.addView(taglayout1);
		
		//标签图标
		ivRight2 = new ImageView(context);
		LinearLayout.LayoutParams ivRight2Params = new LinearLayout.LayoutParams(WC, WC);
		ivRight2Params.rightMargin = Utils.getRealPixel(30);
		ivRight2Params.leftMargin = Utils.getRealPixel(20);
		ivRight2Params.gravity = Gravity.CENTER_VERTICAL;
		ivRight2.setImageResource(R.drawable.mypage_right_icon);
		taglayout.addView(ivRight2,ivRight2Params);
		
		llayout3.addView(taglayout);
		//标签cb分割线
				
		tvHorizontalLine1 = new TextView(context);
		// One-pixel divider indented by 100 scaled pixels so it starts after the row icon column.
		LinearLayout.LayoutParams tvHorizontalLine1Params = new LinearLayout.LayoutParams(MP, 1);
		tvHorizontalLine1.setBackgroundColor(0xffEDEDED);
		tvHorizontalLine1Params.leftMargin = Utils.getRealPixel(100);
		llayout3.addView(tvHorizontalLine1,tvHorizontalLine1Params);
		
		//index 3 ---收藏行----------------------------------------------------------------------------------------------------------------------------------------------------
		collectlayout = new LinearLayout(context);
		LinearLayout.LayoutParams collectlayoutParams = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(88));
		collectlayout.setOrientation(LinearLayout.HORIZONTAL);
		collectlayout.setBackgroundResource(R.drawable.textview_white_selector3);
		collectlayout.setLayoutParams(collectlayoutParams);
		//收藏icon
		ivCollectIcon = new ImageView(context);
		LinearLayout.LayoutParams ivCollectIconParams = new LinearLayout.LayoutParams(WC, WC);
		ivCollectIconParams.leftMargin = Utils.getRealPixel(20);
		ivCollectIconParams.rightMargin = Utils.getRealPixel(20);
		ivCollectIconParams.gravity = Gravity.CENTER_VERTICAL;
		ivCollectIcon.setImageResource(R.drawable.mypage_collection_icon);
		collectlayout.addView(ivCollectIcon,ivCollectIconParams);
		//收藏tv
		tvCollect = new TextView(context);
		LinearLayout.LayoutParams tvCollectParams = new LinearLayout.LayoutParams(WC, WC);
		tvCollectParams.gravity = Gravity.CENTER_VERTICAL;
		tvCollect.setText("我的收藏");
		tvCollect.setTextColor(getResources().getColorStateList(R.drawable.textview_black_selector5));
		tvCollect.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		collectlayout.addView(tvCollect,tvCollectParams);
		
		collectlayout1 = new LinearLayout(context);
		LinearLayout.LayoutParams collectlayout1Params = new LinearLayout.LayoutParams(0, WC);
		collectlayout1Params.weight = 1;
		collectlayout1.setOrientation(LinearLayout.HORIZONTAL);
		collectlayout1.setLayoutParams(collectlayout1Params);
		collectlayout.addView(collectlayout1);
		//收藏图标
		ivRight3 = new ImageView(context);
		LinearLayout.LayoutParams ivRight3Params = new LinearLayout.LayoutParams(WC, WC);
		ivRight3Params.rightMargin = Utils.getRealPixel(30);
		ivRight3Params.leftMargin = Utils.getRealPixel(20);
		ivRight3Params.gravity = Gravity.CENTER_VERTICAL;
		ivRight3.setImageResource(R.drawable.mypage_right_icon);
		collectlayout.addView(ivRight3,ivRight3Params);
		
		llayout3.addView(collectlayout);
		
		//收藏cb分割线
		tvHorizontalLine2 = new TextView(context);
		LinearLayout.LayoutParams tvHorizontalLine2Params = new LinearLayout.LayoutParams(MP, 1);
		tvHorizontalLine2.setBackgroundColor(0xffEDEDED);
		tvHorizontalLine2Params.leftMargin = Utils.getRealPixel(100);
		llayout3.addView(tvHorizontalLine2,tvHorizontalLine2Params);
		
		//index 4------------我的发言---------------------------------------------------------------------------------------------------------------------
		spklayout = new LinearLayout(context);
		LinearLayout.LayoutParams spklayoutParams = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(88));
		spklayout.setOrientation(LinearLayout.HORIZONTAL);
		spklayout.setBackgroundResource(R.drawable.textview_white_selector3);
		spklayout.setLayoutParams(spklayoutParams);
		//我的发言icon
		ivSpeechIcon = new ImageView(context);
		LinearLayout.LayoutParams ivSpeechIconParams = new LinearLayout.LayoutParams(WC, WC);
		ivSpeechIconParams.leftMargin = Utils.getRealPixel(20);
		ivSpeechIconParams.rightMargin = Utils.getRealPixel(20);
		ivSpeechIconParams.gravity = Gravity.CENTER_VERTICAL;
		ivSpeechIcon.setImageResource(R.drawable.mypage_speech_icon);
		spklayout.addView(ivSpeechIcon,ivSpeechIconParams);
		//我的发言tv
		tvSpeech = new TextView(context);
		LinearLayout.LayoutParams tvSpeechParams = new LinearLayout.LayoutParams(WC, WC);
		tvSpeechParams.gravity = Gravity.CENTER_VERTICAL;
		tvSpeech.setText("我的发言");
		tvSpeech.setTextColor(getResources().getColorStateList(R.drawable.textview_black_selector5));
		tvSpeech.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		spklayout.addView(tvSpeech,tvSpeechParams);
		
		spklayout1 = new LinearLayout(context);
		LinearLayout.LayoutParams spklayout1Params = new LinearLayout.LayoutParams(0, WC);
		spklayout1Params.weight = 1;
		spklayout1.setOrientation(LinearLayout.HORIZONTAL);
		spklayout1.setLayoutParams(spklayout1Params);
		spklayout.addView(spklayout1);
		//我的发言图标
		ivRight4 = new ImageView(context);
		LinearLayout.LayoutParams ivRight4Params = new LinearLayout.LayoutParams(WC, WC);
		ivRight4Params.rightMargin = Utils.getRealPixel(30);
		ivRight4Params.leftMargin = Utils.getRealPixel(20);
		ivRight4Params.gravity = Gravity.CENTER_VERTICAL;
		ivRight4.setImageResource(R.drawable.mypage_right_icon);
		spklayout.addView(ivRight4,ivRight4Params);
		
		llayout3.addView(spklayout);
		
		//我的发言cb分割线
				
		tvHorizontalLine3 = new TextView(context);
		LinearLayout.LayoutParams tvHorizontalLine3Params = new LinearLayout.LayoutParams(MP, 1);
		tvHorizontalLine3.setBackgroundColor(0xffEDEDED);
		tvHorizontalLine3Params.leftMargin = Utils.getRealPixel(100);
		llayout3.addView(tvHorizontalLine3,tvHorizontalLine3Params);
		
		//index 5------------cc币----------------------------------------------------------------------------------------------------------------------------
		levellayout = new LinearLayout(context);
		LinearLayout.LayoutParams levellayoutParams = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(88));
		levellayout.setOrientation(LinearLayout.HORIZONTAL);
		levellayout.setBackgroundResource(R.drawable.textview_white_selector3);
		levellayout.setLayoutParams(levellayoutParams);
		//等级icon
		ivCCLevelIcon = new ImageView(context);
		LinearLayout.LayoutParams ivCCLevelIconParams = new LinearLayout.LayoutParams(WC, WC);
		ivCCLevelIconParams.leftMargin = Utils.getRealPixel(20);
		ivCCLevelIconParams.rightMargin = Utils.getRealPixel(20);
		ivCCLevelIconParams.gravity = Gravity.CENTER_VERTICAL;
		ivCCLevelIcon.setImageResource(R.drawable.mypage_cc_level_icon);
		levellayout.addView(ivCCLevelIcon,ivCCLevelIconParams);
		//等级tv
		tvCCLevel = new TextView(context);
		LinearLayout.LayoutParams tvCCLevelParams = new LinearLayout.LayoutParams(WC, WC);
		tvCCLevelParams.gravity = Gravity.CENTER_VERTICAL;
		tvCCLevel.setText("我的CC币和等级");
		tvCCLevel.setTextColor(getResources().getColorStateList(R.drawable.textview_black_selector5));
		tvCCLevel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		levellayout.addView(tvCCLevel,tvCCLevelParams);
		
		levellayout1 = new LinearLayout(context);
		LinearLayout.LayoutParams levellayout1Params = new LinearLayout.LayoutParams(0, WC);
		levellayout1Params.weight = 1;
		levellayout1Params.gravity = Gravity.CENTER_VERTICAL;
		levellayout1.setOrientation(LinearLayout.HORIZONTAL);
		levellayout1.setLayoutParams(levellayout1Params);
		
		ivLevelNotify = new ImageView(context);
		LinearLayout.LayoutParams ivLevelNotifyParams = new LinearLayout.LayoutParams(WC, WC);
		ivLevelNotifyParams.leftMargin = Utils.getRealPixel(16);
		ivLevelNotifyParams.gravity = Gravity.CENTER_VERTICAL;
		ivLevelNotify.setImageResource(R.drawable.tis_red_point_icon);
		// Red dot starts hidden.
		ivLevelNotify.setVisibility(View.GONE);
		levellayout1.addView(ivLevelNotify, ivLevelNotifyParams);
		levellayout.addView(levellayout1);
		//creditbi layout
		cclayout = new LinearLayout(context);
		LinearLayout.LayoutParams cclayoutParams = new LinearLayout.LayoutParams(WC, WC);
		cclayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
		cclayout.setOrientation(LinearLayout.HORIZONTAL);
		cclayout.setLayoutParams(cclayoutParams);
		//CC币图标
		ivCCbiIcon = new ImageView(context);
		LinearLayout.LayoutParams ivCCbiIconParams = new LinearLayout.LayoutParams(WC, WC);
		ivCCbiIconParams.rightMargin = Utils.getRealPixel(6);
		ivCCbiIconParams.gravity = Gravity.CENTER_VERTICAL;
		ivCCbiIcon.setImageResource(R.drawable.mypage_cc_coin_icon);
		cclayout.addView(ivCCbiIcon,ivCCbiIconParams);
		//cc币Tv
		tvCCbiCount = new TextView(context);
		LinearLayout.LayoutParams tvCCbiCountParams = new LinearLayout.LayoutParams(WC, WC);
		tvCCbiCountParams.rightMargin = Utils.getRealPixel(30);
		tvCCbiCountParams.gravity = Gravity.CENTER_VERTICAL;
		tvCCbiCount.setTextColor(0xff999999);
		tvCCbiCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		tvCCbiCount.setText("");
		cclayout.addView(tvCCbiCount,tvCCbiCountParams);
		//等级Icon
		ivLevelIcon = new ImageView(context);
		LinearLayout.LayoutParams ivLevelIconParams = new LinearLayout.LayoutParams(WC, WC);
		ivLevelIconParams.rightMargin = Utils.getRealPixel(5);
		ivLevelIconParams.gravity = Gravity.CENTER_VERTICAL;
		// Level icon starts empty; setMyInfo sets it from ccInfo.ccLevel.
		cclayout.addView(ivLevelIcon,ivLevelIconParams);
		
		levellayout.addView(cclayout);
		
		//等级图标
		ivRight8 = new ImageView(context);
		LinearLayout.LayoutParams ivRight8Params = new LinearLayout.LayoutParams(WC, WC);
		ivRight8Params.rightMargin = Utils.getRealPixel(30);
		ivRight8Params.leftMargin = Utils.getRealPixel(4);
		ivRight8Params.gravity = Gravity.CENTER_VERTICAL;
		ivRight8.setImageResource(R.drawable.mypage_right_icon);
		levellayout.addView(ivRight8,ivRight8Params);
		
		llayout3.addView(levellayout);
		
		slayout.addView(llayout3);
		
		//第五个边框=====================================================
		llayout4 = new LinearLayout(context);
		LinearLayout.LayoutParams llayout4Params = new LinearLayout.LayoutParams(MP, WC);
		llayout4Params.topMargin = Utils.getRealPixel(20);
		llayout4.setOrientation(LinearLayout.VERTICAL);
		llayout4.setBackgroundColor(0xfff0f0f0);
		llayout4.setLayoutParams(llayout4Params);
		//index 6------------设置---------------------------------------------------------------------------------------------------------------------------
		settinglayout = new LinearLayout(context);
		LinearLayout.LayoutParams settinglayoutParams = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(88));
		settinglayout.setOrientation(LinearLayout.HORIZONTAL);
		settinglayout.setBackgroundResource(R.drawable.textview_white_selector3);
		settinglayout.setLayoutParams(settinglayoutParams);
		//设置icon
		ivSettingIcon = new ImageView(context);
		LinearLayout.LayoutParams ivSettingIconParams = new LinearLayout.LayoutParams(WC, WC);
		ivSettingIconParams.leftMargin = Utils.getRealPixel(20);
		ivSettingIconParams.rightMargin = Utils.getRealPixel(20);
		ivSettingIconParams.gravity = Gravity.CENTER_VERTICAL;
		ivSettingIcon.setImageResource(R.drawable.mypage_setting_icon);
		settinglayout.addView(ivSettingIcon,ivSettingIconParams);
		//设置tv
		tvSetting = new TextView(context);
		LinearLayout.LayoutParams tvSettingParams = new LinearLayout.LayoutParams(WC, WC);
		tvSettingParams.gravity = Gravity.CENTER_VERTICAL;
		tvSetting.setText("设置");
		tvSetting.setTextColor(getResources().getColorStateList(R.drawable.textview_black_selector5));
		tvSetting.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		settinglayout.addView(tvSetting,tvSettingParams);
		
		settinglayout1 = new LinearLayout(context);
		LinearLayout.LayoutParams settinglayout1Params = new LinearLayout.LayoutParams(0, WC);
		settinglayout1Params.weight = 1;
		settinglayout1.setOrientation(LinearLayout.HORIZONTAL);
		settinglayout1.setLayoutParams(settinglayout1Params);
		settinglayout.addView(settinglayout1);
		//设置图标
		ivRight5 = new ImageView(context);
		LinearLayout.LayoutParams ivRight5Params = new LinearLayout.LayoutParams(WC, WC);
		ivRight5Params.rightMargin = Utils.getRealPixel(30);
		ivRight5Params.leftMargin = Utils.getRealPixel(20);
		ivRight5Params.gravity = Gravity.CENTER_VERTICAL;
		ivRight5.setImageResource(R.drawable.mypage_right_icon);
		settinglayout.addView(ivRight5,ivRight5Params);
		
		llayout4.addView(settinglayout);
		
		//设置cb分割线
		tvHorizontalLine4 = new TextView(context);
		LinearLayout.LayoutParams tvHorizontalLine4Params = new LinearLayout.LayoutParams(MP, 1);
		tvHorizontalLine4.setBackgroundColor(0xffEDEDED);
		tvHorizontalLine4Params.leftMargin = Utils.getRealPixel(100);
		llayout4.addView(tvHorizontalLine4,tvHorizontalLine4Params);
		//------------关于（隐藏）---------------------------------------------------------------------------------------------------------------------------
		aboutlayout = new LinearLayout(context);
		LinearLayout.LayoutParams aboutlayoutParams = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(88));
		// GONE takes no space, so the recommend row follows the settings divider directly.
		aboutlayout.setVisibility(View.GONE);
		aboutlayout.setOrientation(LinearLayout.HORIZONTAL);
		aboutlayout.setLayoutParams(aboutlayoutParams);
		//关于icon
		ivAboutIcon = new ImageView(context);
		LinearLayout.LayoutParams ivAboutIconParams = new LinearLayout.LayoutParams(WC, WC);
		ivAboutIconParams.leftMargin = Utils.getRealPixel(20);
		ivAboutIconParams.rightMargin = Utils.getRealPixel(20);
		ivAboutIconParams.gravity = Gravity.CENTER_VERTICAL;
		ivAboutIcon.setImageResource(R.drawable.mypage_about_icon);
		aboutlayout.addView(ivAboutIcon,ivAboutIconParams);
		//关于tv
		tvAbout = new TextView(context);
		LinearLayout.LayoutParams tvAboutParams = new LinearLayout.LayoutParams(WC, WC);
		tvAboutParams.gravity = Gravity.CENTER_VERTICAL;
		tvAbout.setText("关于");
		tvAbout.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		aboutlayout.addView(tvAbout,tvAboutParams);
		
		aboutlayout1 = new LinearLayout(context);
		LinearLayout.LayoutParams aboutlayout1Params = new LinearLayout.LayoutParams(0, WC);
		aboutlayout1Params.weight = 1;
		aboutlayout1.setOrientation(LinearLayout.HORIZONTAL);
		aboutlayout1.setLayoutParams(aboutlayout1Params);
		aboutlayout.addView(aboutlayout1);
		//关于图标
		ivRight6 = new ImageView(context);
		LinearLayout.LayoutParams ivRight6Params = new LinearLayout.LayoutParams(WC, WC);
		ivRight6Params.rightMargin = Utils.getRealPixel(30);
		ivRight6Params.leftMargin = Utils.getRealPixel(20);
		ivRight6Params.gravity = Gravity.CENTER_VERTICAL;
		ivRight6.setImageResource(R.drawable.mypage_right_icon);
		aboutlayout.addView(ivRight6,ivRight6Params);
		
		llayout4.addView(aboutlayout);
		
		//------------推荐给朋友---------------------------------------------------------------------------------------------------------------------
		reclayout = new LinearLayout(context);
		LinearLayout.LayoutParams reclayoutParams = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(88));
		reclayout.setOrientation(LinearLayout.HORIZONTAL);
		reclayout.setBackgroundResource(R.drawable.textview_white_selector3);
		reclayout.setLayoutParams(reclayoutParams);
		
		//推荐给好友icon
		ivRecommend = new ImageView(context);
		LinearLayout.LayoutParams ivRecommendParams = new LinearLayout.LayoutParams(WC, WC);
		ivRecommendParams.leftMargin = Utils.getRealPixel(20);
		ivRecommendParams.rightMargin = Utils.getRealPixel(20);
		ivRecommendParams.gravity = Gravity.CENTER_VERTICAL;
		ivRecommend.setImageResource(R.drawable.mypage_recommen_icon);
		reclayout.addView(ivRecommend,ivRecommendParams);
		
		//推荐给好友tv
		tvRecomm = new TextView(context);
		LinearLayout.LayoutParams tvRecommParams = new LinearLayout.LayoutParams(WC, WC);
		tvRecommParams.gravity = Gravity.CENTER_VERTICAL;
		tvRecomm.setText("推荐给好友");
		tvRecomm.setTextColor(getResources().getColorStateList(R.drawable.textview_black_selector5));
		tvRecomm.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		reclayout.addView(tvRecomm,tvRecommParams);
		
		reclayout1 = new LinearLayout(context);
		LinearLayout.LayoutParams reclayout1Params = new LinearLayout.LayoutParams(0, WC);
		reclayout1Params.weight = 1;
		reclayout1.setOrientation(LinearLayout.HORIZONTAL);
		reclayout1.setLayoutParams(reclayout1Params);
		reclayout.addView(reclayout1);	
		//向右箭头
		ivRight7 = new ImageView(context);
		LinearLayout.LayoutParams ivRight7Params = new LinearLayout.LayoutParams(WC, WC);
		ivRight7Params.rightMargin = Utils.getRealPixel(30);
		ivRight7Params.leftMargin = Utils.getRealPixel(20);
		ivRight7Params.gravity = Gravity.CENTER_VERTICAL;
		ivRight7.setImageResource(R.drawable.mypage_right_icon);
		reclayout.addView(ivRight7,ivRight7Params);
		
		llayout4.addView(reclayout);
		
		//底部间隔
		tvHorizontalLine5 = new TextView(context);
		// A 20-scaled-pixel strip closing the group, drawn with the divider drawable stretched as
		// its background.
		LinearLayout.LayoutParams tvHorizontalLine5Params = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(20));
		tvHorizontalLine5.setBackgroundResource(R.drawable.mypage_vertival_line);
		llayout4.addView(tvHorizontalLine5,tvHorizontalLine5Params);
		
		slayout.addView(llayout4);
		
		
		scrollView.addView(slayout);
		llayout.addView(scrollView);
		
		// The navigation bar gets a fixed height of 100 scaled pixels below the scroll area.
		LinearLayout.LayoutParams navigationBarParams = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(100));
		// getNavigationBar also assigns mGroup, which initListener needs.
		llayout.addView(getNavigationBar(context), navigationBarParams);
		
		// The finished tree becomes this page's only child.
		addView(llayout);
		
		
	}
	/**
	 * Wires each clickable row to another page: PageLoader.loadPage builds it from a numeric page
	 * id and popupPage shows it. Data from mCurrentInfo is handed over with callMethod after the
	 * page is shown and is skipped while nothing has loaded. Must run after initView, since every
	 * target view and mGroup are created there.
	 */
	private void initListener(final Context context) {
		editlayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The edit page opens only when ViewOnClickAction.viewOnClick returns true for
				// this statistics id.
				if (ViewOnClickAction.viewOnClick(R.integer.我的_编辑)) {
					IPage page = PageLoader.loadPage(1280138, context);
					((XAlien) getContext()).popupPage(page, true);
					if (mCurrentInfo != null) {
						// Hands the current profile to the edit page by method name; before data
						// arrives the page gets nothing.
						page.callMethod("setMyInfo", mCurrentInfo);
					}
				}
			}
		});
		llayout11.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Counts the tap, then opens the shows page without a gate; the profile is passed
				// only once loaded.
				TongJi.add_using_count_id(R.integer.我的_我的秀);
				IPage loadPage = PageLoader.loadPage(1280065, getContext());
				((XAlien)getContext()).popupPage(loadPage, true);
				if (mCurrentInfo != null) {
					loadPage.callMethod("setMyInfo", mCurrentInfo);
				}
			}
		});
		llayout12.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ViewOnClickAction.viewOnClick(R.integer.我的_关注)) {
					IPage loadPage = PageLoader.loadPage(1280140, getContext());
					((XAlien)getContext()).popupPage(loadPage, true);
					// Both the profile and its mInfo must be present before the user id is passed
					// to the follow page.
					if (mCurrentInfo != null && mCurrentInfo.mInfo!=null) {
						loadPage.callMethod("setData", mCurrentInfo.mInfo.userId);
					}
				}
			}
		});
		rlayout13.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ViewOnClickAction.viewOnClick(R.integer.我的_粉丝)) {
					// Nothing happens before data loads. After that, the local new-fans count is
					// zeroed and message 1 clears the badge on mHander's thread before the fans
					// page opens.
					if (mCurrentInfo != null) {
						mCurrentInfo.newFansCount = 0;
						mHander.sendEmptyMessage(1);
						
						IPage loadPage = PageLoader.loadPage(1280143, getContext());
						((XAlien)getContext()).popupPage(loadPage, true);
						if (mCurrentInfo != null) {
							loadPage.callMethod("setData", mCurrentInfo.mInfo.userId);
						}
					}
				}
			}
		});
		taglayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tags page opens only with loaded data; it is shown with the one-argument
				// popupPage, and it gets the use_api value of the mineTags element when the
				// element block exists.
				if (mCurrentInfo != null) {
					IPage loadPage = PageLoader.loadPage(1280147, getContext());
					((XAlien)getContext()).popupPage(loadPage);
					if (mCurrentInfo.element != null) {
						loadPage.callMethod("setData", mCurrentInfo.element.mineTags.uiIntent.use_api);
					}
				}
			}
		});
		llayout2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Counts the tap and opens the visitors page, passing the profile's visitor list,
				// which may be null.
				TongJi.add_using_count_id(R.integer.我的_最近访客);
				IPage page = PageLoader.loadPage(1280146, context);
				XAlien.main.popupPage(page, true);
				if (mCurrentInfo != null) {
					page.callMethod("setData", mCurrentInfo.mVisitors);
				}
			}
		});
		collectlayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The favourites and posts pages open without any profile data.
				IPage page = PageLoader.loadPage(1280151, context);
				XAlien.main.popupPage(page, true);
			}
		});
		spklayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IPage page = PageLoader.loadPage(1280153, context);
				XAlien.main.popupPage(page, true);
			}
		});
		levellayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Counts the tap and passes the credit info, which may be null, to the credits
				// page.
				TongJi.add_using_count_id(R.integer.我的_我的cc币和登等级);
				IPage page = PageLoader.loadPage(1280154, context);
				XAlien.main.popupPage(page, true);
				if (mCurrentInfo != null) {
					page.callMethod("setData", mCurrentInfo.ccInfo);
				}
			}
		});
		settinglayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Settings opens without any profile data.
				TongJi.add_using_count_id(R.integer.我的_设置);
				IPage page = PageLoader.loadPage(1280158, context);
				XAlien.main.popupPage(page, true);
			}
		});
		reclayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Counts the tap, prepares a share image, opens the share-target page and hands it
				// a ShareToListener. Each callback counts the chosen target, installs the send
				// listener and shares links and texts taken from mCurrentInfo.element.sharePage
				// for that target; without loaded data nothing is shared.
				TongJi.add_using_count_id(R.integer.我的_推荐好友);
				// The app icon is decoded and scaled through Utils.scaleBitmap with 150, then
				// saved to a temp file on every tap. The Bitmap goes to the shareUrlToWx calls,
				// the saved path to shareToQZone and shareToQQ.
				final Bitmap bmp = Utils.scaleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_square), 150);
	            final String path = Utils.saveTempImage(bmp);
	            
	            // Fetched here, so the share callbacks below and onActivityResult_2 use this
	            // instance.
	            shareCore = ShareCore.getInstance(getContext());
				
				final IPage ipage = PageLoader.loadPage(1280187, getContext());
				XAlien.main.popupPage(ipage);
					// The share page receives the listener through callMethod by name and calls
					// back the method for the chosen target.
					ipage.callMethod("ToShareAndBack", new ShareToListener() {
						
						@Override
						public void tocancel() {
						}
						
						@Override
						public void toweixinfriend() {
							TongJi.add_using_count_id(R.integer.我的_推荐好友_微信好友);
							// Installs the toast listener before each share so its outcome is
							// reported.
							shareSendListner();
							if (mCurrentInfo != null) {
								// Arguments are link, text, title and true; tofriendcircle below
								// passes title before text and false.
								shareCore.shareUrlToWx(bmp, mCurrentInfo.element.sharePage.uiElement.weixinF.uiExtra.link,
										mCurrentInfo.element.sharePage.uiElement.weixinF.uiExtra.text, 
										mCurrentInfo.element.sharePage.uiElement.weixinF.uiExtra.title, true);
							}
						}
						
						@Override
						public void toweibo() {
							TongJi.add_using_count_id(R.integer.我的_推荐好友_微博);
							shareSendListner();
							// A GetCallBackMsg page is popped up before this share starts.
							GetCallBackMsg callBackMsg = new GetCallBackMsg(getContext());
							XAlien.main.popupPage(callBackMsg);
							if (mCurrentInfo != null) {
								// Fills slot 1 of the static ShareCore arrays, using a fixed
								// fallback title when the configured one is empty; text goes into
								// both Weibodec and WeiboWenAn. 1 is also the third argument to
								// sharetosinabySSO, with an empty string and null as the others.
								ShareCore.Weibotitle[1]=mCurrentInfo.element.sharePage.uiElement.weibo.uiExtra.title.length()>0?mCurrentInfo.element.sharePage.uiElement.weibo.uiExtra.title:"在一起-让一切美好发生";
								ShareCore.Weibodec[1]=mCurrentInfo.element.sharePage.uiElement.weibo.uiExtra.text;
								ShareCore.WeiboWenAn[1]=mCurrentInfo.element.sharePage.uiElement.weibo.uiExtra.text;
								shareCore.sharetosinabySSO(mCurrentInfo.element.sharePage.uiElement.weibo.uiExtra.link,
										"",1,null);
							}
						}
						
						@Override
						public void toqqzone() {
							TongJi.add_using_count_id(R.integer.我的_推荐好友_qq空间);
							shareSendListner();
							if (mCurrentInfo != null) {
								// Text, title, the saved icon path and link are passed in that
								// order; toqqfriend uses the same order with its own element.
								shareCore.shareToQZone(mCurrentInfo.element.sharePage.uiElement.qqZ.uiExtra.text,
										mCurrentInfo.element.sharePage.uiElement.qqZ.uiExtra.title, path, mCurrentInfo.element.sharePage.uiElement.qqZ.uiExtra.link);
							}
						}
						
						@Override
						public void toqqfriend() {
							TongJi.add_using_count_id(R.integer.我的_推荐好友_qq好友);
							shareSendListner();
							if (mCurrentInfo != null) {
								shareCore.shareToQQ(mCurrentInfo.element.sharePage.uiElement.qqF.uiExtra.text,
										mCurrentInfo.element.sharePage.uiElement.qqF.uiExtra.title, path, mCurrentInfo.element.sharePage.uiElement.qqF.uiExtra.link);
							}
						}
						
						@Override
						public void tofriendcircle() {
							TongJi.add_using_count_id(R.integer.我的_推荐好友_朋友圈);
							shareSendListner();
							if (mCurrentInfo != null) {
								// Same call as toweixinfriend but with its own element, title
								// before text and false as the last argument.
								shareCore.shareUrlToWx(bmp, mCurrentInfo.element.sharePage.uiElement.weixinQ.uiExtra.link,
										mCurrentInfo.element.sharePage.uiElement.weixinQ.uiExtra.title, 
										mCurrentInfo.element.sharePage.uiElement.weixinQ.uiExtra.text, false);
							}
						}
					});
				
			}
		});
		// Ids 0 to 3 switch to the other main pages through XAlien.main; any other id, including
		// 4, which getNavigationBar marks for this page, does nothing.
		mGroup.setOnCheckLinster(new onCheckListener() {
			
			@Override
			public void onChecked(int checkedId) {
				switch (checkedId) {
				case 0:
					XAlien.main.openMeetPage();
					break;
				case 1:
					XAlien.main.openFriendPage();
					break;
				case 2:
					XAlien.main.openCirclePage();
					break;
				case 3:
					XAlien.main.openChatListPage();
					break;

				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Replaces the send listener on shareCore; every share outcome shows a short toast with the
	 * error message, whatever the success flag. Call it only after shareCore has been assigned.
	 */
	private void shareSendListner() {
		shareCore.setOnSendListener(new OnSendListener() {

			@Override
			public void onSend(int platform, boolean success, String errorMsg) {
				Toast.makeText(getContext(), "msg:"+errorMsg, Toast.LENGTH_SHORT).show();
				
			}
		});
	}
	
	/**
	 * Posts the cached-data request to the background handler; the reply reaches mHander as
	 * GET_CACHE_USER_INFO_DATA_1.
	 */
	private void getCacheData() {
		Message message = new Message();
		message.what = GET_CACHE_USER_INFO_DATA;
		getInfoHandler.sendMessage(message);
	}
	
	/**
	 * Posts the network request; used after the cached copy is handled and on REFRESH_MYPAGE
	 * events. Once onClose has quit the looper, the message is not delivered.
	 */
	private void getMyInfo() {
		Message message = new Message();
		message.what = GET_USER_INFO_DATA;
		getInfoHandler.sendMessage(message);
	}
	
	/**
	 * Applies a MyInfo to the model and to every view: tags, carousel, gender icon, name, level,
	 * credits, city, sign, counts, server-provided row labels, new-fans badge and visitor avatars.
	 * Called only from mHander, so it runs on the view thread. A null result is ignored. All steps
	 * share one try block: an exception, such as a non-numeric level, stops the remaining updates,
	 * keeps those already made, and is only logged.
	 */
	private void setMyInfo(MyInfo result) {
			if (result != null) {
				try {

					// Set before any view is touched, so mCurrentInfo changes even when a later
					// step throws.
					mCurrentInfo = result;
					// Cached mode appends the tags to mTagList; otherwise the list is cleared
					// first, so it holds only this result's tags.
					if (isReadCache) {
						for (UserTag tag : result.mTags) {
							mTagList.add(tag);
						}
					} else {
						mTagList.clear();
						for (UserTag tag : result.mTags) {
							mTagList.add(tag);
						}
					}
					
					// Copies the URL list into the array the carousel takes.
					String[] imgarr = new String[result.imgs.size()];
					for (int i = 0; i < imgarr.length; i++) {
						imgarr[i] = result.imgs.get(i);
					}
					ish.setImages(imgarr);
					ish.setRoundCover(false);
					
					// With zero or one image, scrolling is turned off and playback stopped; with
					// two or more, scrolling is on and auto-play starts. onResume uses the same
					// threshold.
					if (imgarr.length <= 1) {
						ish.setIsScoll(false);
						ish.stop();
					} else {
						ish.setIsScoll(true);
						ish.play();
					}
					
					// Only the two exact gender strings switch the icons; any other value,
					// including null, leaves the previous icon state.
					if("男".equals(result.mInfo.gender)){
						ivMale.setVisibility(View.VISIBLE);
						ivFemale.setVisibility(View.GONE);
					}else if("女".equals(result.mInfo.gender)){
						ivMale.setVisibility(View.GONE);
						ivFemale.setVisibility(View.VISIBLE);
					}
					
					tvName.setText(result.mInfo.nickName);
					// parseInt throws on a null or non-numeric level, which ends the update in the
					// catch block below.
					ivLevel.setImageResource(BitmapUtil.getCCLevelLv(Integer.parseInt(result.mInfo.level)));
					// The credit count and the coin-row level icon are updated only when ccInfo is
					// present.
					if (result.ccInfo != null) {
						tvCCbiCount.setText(result.ccInfo.useableCredit);
						ivLevelIcon.setImageResource(BitmapUtil.getCCLevelLv(Integer.parseInt(result.ccInfo.ccLevel)));
					}
					tvCity.setText(result.mInfo.locationName);
					// TextUtils.isEmpty treats null and "" alike, so either one falls back to
					// motto_default.
					if (!TextUtils.isEmpty(result.mInfo.motto)) {
						tvSign.setText(result.mInfo.motto);
					} else {
						tvSign.setText(mCurrentInfo.mInfo.motto_default);
					}
					
					// String.valueOf turns each count into text for display.
					tvShowNum.setText(String.valueOf(result.mShowCount));
					tvAttentionNum.setText(String.valueOf(result.mCareCount));
					tvFansNum.setText(String.valueOf(result.mFansCount));
					
					// Row labels come from the server's element block when present; otherwise the
					// labels set in initView stay.
					if (result.element != null) {
						tvEdit.setText(result.element.editUser.uiWidget.text);
						tvAttention.setText(result.element.follow.uiWidget.text);
						tvFans.setText(result.element.fans.uiWidget.text);
						tvVisitor.setText(result.element.visitor.uiWidget.text);
						tvInterest.setText(result.element.mineTags.uiWidget.text);
						tvCollect.setText(result.element.mineFav.uiWidget.text);
						tvSpeech.setText(result.element.minePost.uiWidget.text);
						tvCCLevel.setText(result.element.mineCredit.uiWidget.text);
						tvSetting.setText(result.element.setting.uiWidget.text);
						tvRecomm.setText(result.element.share.uiWidget.text);
					}
					
					// A count of 3 shows "+3"; zero clears the badge.
					if (result.newFansCount != 0) {
						tvNewFansNum.setText("+" + result.newFansCount);
					} else {
						tvNewFansNum.setText("");
					}
					
					// Cleared first, so applying the cached and then the network copy does not
					// stack two sets of avatars.
					rlayout21.removeAllViews();
					if (result.mVisitors != null && result.mVisitors.size() > 0) {
						// At most three avatars, taken from the first len entries in reverse: with
						// five visitors, len is 3 and visitors holds the icons of entries 2, 1 and
						// 0.
						int len = Math.min(3, result.mVisitors.size());
						String[] visitors = new String[len];
						for(int j = 0; j < visitors.length; j++) { 
					    	visitors[j] = result.mVisitors.get(visitors.length-1-j).icon; 
					    }
						// Each avatar is right-aligned and pushed left by i times (76 - 30) scaled
						// pixels, so neighbours overlap by 30. Before scaling, i = 0 gives margin
						// 0, i = 1 gives 76 - 30 = 46 and i = 2 gives 152 - 60 = 92. Later
						// children draw on top in a FrameLayout, so the leftmost avatar, visitor
						// entry 0, covers the others.
						for (int i = 0; i < len; i++) {
							final RoundedImageView visitorView = new RoundedImageView(getContext());
							FrameLayout.LayoutParams visitorParams = new FrameLayout.LayoutParams(Utils.getRealPixel(76), Utils.getRealPixel(76));
							visitorParams.gravity = Gravity.END;
							if (i == 0) {
								visitorParams.rightMargin = 0;
							} else {
								visitorParams.rightMargin = Utils.getRealPixel(76)*i - Utils.getRealPixel(30)*i;
							}
							visitorView.setPadding(Utils.getRealPixel(3), Utils.getRealPixel(3), Utils.getRealPixel(3), Utils.getRealPixel(3));
							visitorView.setBackgroundResource(R.drawable.mypage_visitor_bg);
							// A radius of 38 is half the 76 size, so the image is clipped to a
							// circle.
							visitorView.setCornerRadius(Utils.getRealPixel(38));
							visitorView.setScaleType(ScaleType.CENTER_CROP);
							// Keyed by the view's hash code with 100 as the third argument; the
							// callback sets the bitmap on this view only when a non-null one
							// arrives.
							mLoader.loadImage(visitorView.hashCode(), visitors[i], 100, new OnDnImgListener() {
								
								@Override
								public void onProgress(String url, int downloadedSize, int totalSize) {
								}
								
								@Override
								public void onFinish(String url, String file, Bitmap bmp) {
									if (bmp != null) {
										visitorView.setImageBitmap(bmp);
									}
								}
							});
							rlayout21.addView(visitorView, visitorParams);
						}
					}
				} catch (Exception e) {
					// Logs and swallows the failure, leaving the views as far as the update got.
					Log.i("abc", "Exception:" + e);
				}
			}
		
	}
	
	/**
	 * Built by a field initializer with the no-argument Handler constructor, so it is bound to the
	 * looper of the thread that constructs the page, where the views live. Codes 1 to 3 come from
	 * the fans click and the sex-edit event; the reply codes carry MyInfo results from
	 * getInfoHandler.
	 */
	private Handler mHander = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				tvNewFansNum.setText("");
			}else if(msg.what==2){
				ivMale.setVisibility(View.VISIBLE);
				ivFemale.setVisibility(View.GONE);
			}else if(msg.what==3){
				ivMale.setVisibility(View.GONE);
				ivFemale.setVisibility(View.VISIBLE);
			} else if (msg.what == GET_CACHE_USER_INFO_DATA_1) {
				// Cached result is applied first so the page fills quickly; the network copy
				// replaces it when it arrives.
				MyInfo result = (MyInfo) msg.obj;
				setMyInfo(result);
				// Requested even when the cached result was null, so a missing cache still leads
				// to a network load.
				getMyInfo();
			} else if (msg.what == GET_USER_INFO_DATA_1) {
				MyInfo result = (MyInfo) msg.obj;
				// Network result; a null leaves the cached data in place.
				setMyInfo(result);
			}
		}

	};
	
	/**
	 * Forwards activity results to shareCore so it can complete a share started from this page,
	 * then returns what BasePage reports.
	 */
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		System.out.println("MyPage回调");
		shareCore.onActivityResult(requestCode, resultCode, data);
		return super.onActivityResult_2(requestCode, resultCode, data);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * Stops the carousel while the page is paused; onResume restarts it.
	 */
	@Override
	public void onPause() {
		ish.stop();
		super.onPause();
	}
	
	/**
	 * Restarts auto-play only when loaded data has more than one image, matching setMyInfo's
	 * threshold.
	 */
	@Override
	public void onResume() {
		if (mCurrentInfo != null  && mCurrentInfo.imgs.size() > 1) {
			ish.play();
		}
		super.onResume();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Asks XAlien.main to confirm leaving, and returns true so the back press counts as handled
	 * here.
	 */
	@Override
	public boolean onBack() {
		XAlien.main.confirmExit(getContext());
		return true;
	}
	
	/**
	 * Undoes what initialize started: quits the background looper so pending requests are dropped,
	 * stops downloads, closes the avatar loader and carousel, unsubscribes from Event and clears
	 * the navigation bar before BasePage closes.
	 */
	@Override
	public void onClose() {
		if (mHandlerThread != null) {
			mHandlerThread.quit();
		}
		mDnImg.stopAll();
		mLoader.close();
		if (ish != null) {
			ish.close();
		}
		
		//移除事件监听
		if (mEventListener != null) {
			Event.removeListener(mEventListener);
		}
		mGroup.clear();
		super.onClose();
	}
	
	/**
	 * Registered in initialize and removed in onClose. Each if tests a different EventId, so at
	 * most one block acts per event; params carry the new values, with params[0] as the main one.
	 */
	OnEventListener mEventListener = new OnEventListener() {
		
		@Override
		public void onEvent(EventId event, Object[] params) {
			if(event == EventId.REFRESH_MYPAGE){
				// Full reload through the background handler; the result replaces the page through
				// setMyInfo.
				getMyInfo();
			}
			
			// The model is updated only once loaded; the name view is set either way.
			if(event == EventId.AFTER_EDITNICKNAME){
				if (mCurrentInfo != null) {
					mCurrentInfo.mInfo.nickName = (String) params[0];
				}
				tvName.setText((String)params[0]);
			}

			// Stores the gender in the model, then sends message 2 when the value is the male
			// string and 3 for any other value, so the icons switch on mHander's thread.
			if(event == EventId.AFTER_EDITSEX){
				mCurrentInfo.mInfo.gender = (String) params[0];	
				if("男".equals(params[0].toString())){
					mHander.sendEmptyMessage(2);
				}else{
					mHander.sendEmptyMessage(3);
				}
			}
			
			if (event == EventId.REFRESH_AFTER_EDIT_FOLLOW) {
				// The follow count is fetched again in an AsyncTask; an empty result leaves the
				// shown number.
				new GetMyFollowCount().execute(new String[0]);
			}
			
			// Stores the new value in ccInfo.creditValue when loaded and shows it in the credit
			// count view either way.
			if (event == EventId.REFRESH_CCB) {
				if (mCurrentInfo != null) {
					mCurrentInfo.ccInfo.creditValue = (String) params[0];
				}
				tvCCbiCount.setText((String)params[0]);
			}
			
			// The model's city is updated once loaded; the city view is set either way.
			if(event == EventId.AFTER_EDITCITY){
				if (mCurrentInfo != null) {
					mCurrentInfo.mInfo.locationName = (String) params[0];
				}
				tvCity.setText((String)params[0]);
 			}
			
			// Only the model's birthday fields are updated, from params 0 to 3; nothing on this
			// page displays them.
			if (event == EventId.AFTER_EDITBIRTHDAY) {
				mCurrentInfo.mInfo.birthday = (String) params[0];
				mCurrentInfo.mInfo.year = (String) params[1];
				mCurrentInfo.mInfo.mouth = (String) params[2];
				mCurrentInfo.mInfo.day = (String) params[3];
			}
			
			// Replaces the carousel images only; mCurrentInfo.imgs keeps its earlier list, which
			// onResume reads.
			if (event == EventId.REFRESH_AFTER_EDIT_IMAGE) {
				@SuppressWarnings("unchecked")
				List<String> list = (List<String>) params[0];
				String[] arr = new String[list.size()];
				for (int i = 0; i < list.size(); i++) {
					arr[i] = list.get(i);
				}
				ish.setImages(arr);
			}
			if (event == EventId.REFRESH_MYPAGE_SHOWCOUNT) {
				// The show count is fetched again for mUserId.
				new GetMyOpusCount().execute(mUserId);
			}
			
			if (event ==EventId.REFRESH_MYPAGE_FANSCOUNT) {
				// The fan count is fetched on a plain thread, then posted to mHander so the model
				// and the view are updated on the view thread.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						final String fc = ReqData.getFansCount();
						mHander.post(new Runnable() {
							
							@Override
							public void run() {
								mCurrentInfo.mFansCount = fc;
								tvFansNum.setText(fc);
							}
						});
					}
				}).start();
			}
			
			// Replaces the tag list with params[0]; any exception, such as a wrong type, is
			// swallowed after the clear, leaving the list empty or partly filled.
			if (event == EventId.REFRESH_AFTER_EDIT_TAG) {
				try {

					mTagList.clear();
					@SuppressWarnings("unchecked")
					List<UserTag> list = (List<UserTag>) params[0];
					for (UserTag tag : list) {
						mTagList.add(tag);
					}

				} catch (Exception e) {
				}
			}
			
			// Without loaded data only the view changes. Otherwise the motto is stored and shown,
			// falling back to motto_default when it is empty or null.
			if (event == EventId.AFTER_EDITSIGN) {
				if (mCurrentInfo == null) {
					tvSign.setText((String) params[0]);
					return;
				}
				mCurrentInfo.mInfo.motto = (String) params[0];
				if (!TextUtils.isEmpty(mCurrentInfo.mInfo.motto)) {
					tvSign.setText(mCurrentInfo.mInfo.motto);
				} else {
					tvSign.setText(mCurrentInfo.mInfo.motto_default);
				}
			}
		}
	};
	
	/**
	 * Creates the bar, stores it in mGroup, marks button 4 as current and turns off automatic
	 * button-state changes, so the listener set in initListener decides what each tap does.
	 */
	private View getNavigationBar(Context context) {
		mGroup = new HomePageNavigationBar(context);
		mGroup.setCheckById(4);
		mGroup.setAutoChangeBtnState(false);
		return mGroup;
		
	}
	/**
	 * AsyncTask form of the cache-then-network load. doInBackground reads the cache while
	 * isReadCache is true and falls back to the network when the cache is empty. onPostExecute
	 * applies the result much as setMyInfo does, and after a cached result it clears isReadCache
	 * and starts a second task for the network copy.
	 */
	private class MyInfoDataTask extends AsyncTask<String, Void , MyInfo> {

		@Override
		protected MyInfo doInBackground(String... params) {
			MyInfo reqData;
			if (isReadCache) {
				MyInfo cacheLoginUserInfo = ReqData.getCacheUiMine();
				if (cacheLoginUserInfo == null) {
					// The flag is cleared here, so onPostExecute treats this network result as
					// final and chains no further task.
					isReadCache = false;
					reqData = ReqData.getUiMine();
				} else {
					reqData = cacheLoginUserInfo;
				}
			} else {
				reqData = ReqData.getUiMine();
			}
			return reqData;
		}
		
		@Override
		protected void onPostExecute(MyInfo result) {
			// A null while still in cache mode triggers one network retry; a null from the network
			// ends the chain.
			if (result == null) {
				if (isReadCache) {
					isReadCache = false;
					new MyInfoDataTask().execute(mUserId);
				}
			} else {
				try {

					mCurrentInfo = result;
					if (isReadCache) {
						for (UserTag tag : result.mTags) {
							mTagList.add(tag);
						}
					} else {
						mTagList.clear();
						for (UserTag tag : result.mTags) {
							mTagList.add(tag);
						}
					}
					
					String[] imgarr = new String[result.imgs.size()];
					for (int i = 0; i < imgarr.length; i++) {
						imgarr[i] = result.imgs.get(i);
					}
					ish.setImages(imgarr);
					ish.setRoundCover(false);
					
					// Same one-image threshold as setMyInfo, here without changing the scroll
					// setting.
					if (imgarr.length <= 1) {
						ish.stop();
					} else {
						ish.play();
					}
					
					if("男".equals(result.mInfo.gender)){
						ivMale.setVisibility(View.VISIBLE);
						ivFemale.setVisibility(View.GONE);
					}else if("女".equals(result.mInfo.gender)){
						ivMale.setVisibility(View.GONE);
						ivFemale.setVisibility(View.VISIBLE);
					}
					
					tvName.setText(result.mInfo.nickName);
					ivLevel.setImageResource(BitmapUtil.getCCLevelLv(Integer.parseInt(result.mInfo.level)));
					if (result.ccInfo != null) {
						tvCCbiCount.setText(result.ccInfo.useableCredit);
						ivLevelIcon.setImageResource(BitmapUtil.getCCLevelLv(Integer.parseInt(result.ccInfo.ccLevel)));
					}
					tvCity.setText(result.mInfo.locationName);
					if (!TextUtils.isEmpty(result.mInfo.motto)) {
						tvSign.setText(result.mInfo.motto);
					} else {
						tvSign.setText(mCurrentInfo.mInfo.motto_default);
					}
					
					tvShowNum.setText(String.valueOf(result.mShowCount));
					tvAttentionNum.setText(String.valueOf(result.mCareCount));
					tvFansNum.setText(String.valueOf(result.mFansCount));
					
					if (result.element != null) {
						tvEdit.setText(result.element.editUser.uiWidget.text);
						tvAttention.setText(result.element.follow.uiWidget.text);
						tvFans.setText(result.element.fans.uiWidget.text);
						tvVisitor.setText(result.element.visitor.uiWidget.text);
						tvInterest.setText(result.element.mineTags.uiWidget.text);
						tvCollect.setText(result.element.mineFav.uiWidget.text);
						tvSpeech.setText(result.element.minePost.uiWidget.text);
						tvCCLevel.setText(result.element.mineCredit.uiWidget.text);
						tvSetting.setText(result.element.setting.uiWidget.text);
						tvRecomm.setText(result.element.share.uiWidget.text);
					}
					
					if (result.newFansCount != 0) {
						tvNewFansNum.setText("+" + result.newFansCount);
					} else {
						tvNewFansNum.setText("");
					}
					
					// Same three-avatar reverse order and 46-unit overlap as the worked example in
					// setMyInfo.
					if (result.mVisitors != null && result.mVisitors.size() > 0) {
						int len = Math.min(3, result.mVisitors.size());
						String[] visitors = new String[len];
						for(int j = 0; j < visitors.length; j++) { 
					    	visitors[j] = result.mVisitors.get(visitors.length-1-j).icon; 
					    }
						for (int i = 0; i < len; i++) {
							final RoundedImageView visitorView = new RoundedImageView(getContext());
							FrameLayout.LayoutParams visitorParams = new FrameLayout.LayoutParams(Utils.getRealPixel(76), Utils.getRealPixel(76));
							visitorParams.gravity = Gravity.END;
							if (i == 0) {
								visitorParams.rightMargin = 0;
							} else {
								visitorParams.rightMargin = Utils.getRealPixel(76)*i - Utils.getRealPixel(30)*i;
							}
							visitorView.setPadding(Utils.getRealPixel(3), Utils.getRealPixel(3), Utils.getRealPixel(3), Utils.getRealPixel(3));
							visitorView.setBackgroundResource(R.drawable.mypage_visitor_bg);
							visitorView.setCornerRadius(Utils.getRealPixel(38));
							visitorView.setScaleType(ScaleType.CENTER_CROP);
							mLoader.loadImage(visitorView.hashCode(), visitors[i], 100, new OnDnImgListener() {
								
								@Override
								public void onProgress(String url, int downloadedSize, int totalSize) {
								}
								
								@Override
								public void onFinish(String url, String file, Bitmap bmp) {
									if (bmp != null) {
										visitorView.setImageBitmap(bmp);
									}
								}
							});
							rlayout21.addView(visitorView, visitorParams);
						}
					}
				} catch (Exception e) {
					// Logs and swallows the failure; the chaining step below still runs.
					Log.i("abc", "Exception:" + e);
				}
				// After a cached result, switches to network mode and chains a fresh task, giving
				// two passes in all.
				if (isReadCache) {
					isReadCache = false;
					new MyInfoDataTask().execute(mUserId);
				}
				super.onPostExecute(result);
			}
			
		}
	}
	
	/**
	 * Fetches user data for the given id, with an empty string as the first argument, and shows
	 * its mShowCount; a null result leaves the count unchanged.
	 */
	private class GetMyOpusCount extends AsyncTask<String, Void, MyInfo> {

		@Override
		protected MyInfo doInBackground(String... params) {
			MyInfo reqData = ReqData.reqUserData("", params[0]);
			return reqData;
		}
		
		@Override
		protected void onPostExecute(MyInfo result) {
			if (result != null) {
				tvShowNum.setText(result.mShowCount);
				super.onPostExecute(result);
			}
		}
	}
	
	/**
	 * Fetches the follow count as a string; a null or empty result leaves the number already
	 * shown.
	 */
	private class GetMyFollowCount extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return ReqData.getMyFollowCount();
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				tvAttentionNum.setText(result);
				super.onPostExecute(result);
			}
		}
	}
}
