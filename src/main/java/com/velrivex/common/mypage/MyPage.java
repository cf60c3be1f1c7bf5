/*
 * Builds and runs the "my" profile tab entirely in code: a scrolling column holding a photo
 * carousel, a name/gender/level/city/motto header, post/follow/fan counters and menu rows, with a
 * bottom navigation bar beneath it. Profile data arrives in two steps. A background HandlerThread
 * reads the cached MyInfo and hands it to the main-thread handler mHander, which renders it with
 * setMyInfo and then asks the worker for fresh data, rendered the same way. mCurrentInfo holds the
 * last rendered MyInfo; click handlers pass it to the pages they open, and Event bus callbacks
 * patch it when other pages edit the profile. onClose quits the worker thread, unregisters the
 * listener and releases the image loaders.
 */
package com.velrivex.common.mypage;

import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.common.chatlist.NotificationDataUtils;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.meetpage.HomePageNavigationBar;
import com.velrivex.common.serverapi.PageDataInfo.UserTag;
import com.velrivex.common.share.ShareCore;
import com.velrivex.ctrls.ImgScrollerHolder;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.ConfigIni;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.AppContext;
import com.garnefen.circle.XAlien;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的页面
 */
public class MyPage extends BasePage{
	
	/**
	 * Same values as ViewGroup.LayoutParams.WRAP_CONTENT (-2) and MATCH_PARENT (-1); used as width
	 * and height shorthand in every layout params object below.
	 */
	public static final int WC = -2;
	public static final int MP = -1;
	
	/**
	 * Containers built in initView: llayout is the page root, llayout1 the counters row, llayout3
	 * and llayout4 the two menu groups.
	 */
	private LinearLayout llayout,llayout1,llayout11,llayout12,llayout2,llayout21,llayout3,llayout4;
	private LinearLayout mScrollLayout;
	private LinearLayout rlayout1;
	private FrameLayout rlayout21;
	private RelativeLayout rlayout13,mUserInfoLayout;
	private RelativeLayout mEditLayout;
	/**
	 * Header badges: exactly one of ivMale and ivFemale is visible at a time, ivLevel shows the
	 * level icon and ivMaster the expert badge.
	 */
	private ImageView ivMaster,ivFemale,ivMale,ivLevel;
	private ImageView ivVerticalLine1,ivVerticalLine2;
	private TextView tvName,tvCity,tvSign,tvEdit,tvShowNum,tvAttentionNum,tvFansNum,ivShow,tvAttention,tvFans,tvNewFansNum;
	private TextView mKolRemarkText;
	private TextView tvCollect,tvSpeech,tvRecomm,tvSetting,tvAbout,tvCCLevel,tvCCbiCount,tvMoreApp,tvInterest;//标题
	private ImageView ivCCLevelIcon,ivCCbiIcon,ivLevelIcon,ivCollectIcon,ivSpeechIcon,ivRecommend,ivSettingIcon,ivAboutIcon,ivTagIcon;//图标
	/**
	 * Right-arrow icons at the end of each menu row; ivRight belongs to the optional guide overlay
	 * built in initPupWin.
	 */
	private ImageView ivRight,ivRight1,ivRight2,ivRight3,ivRight4,ivRight5,ivRight6,ivRight7,ivRight8,ivRight9;//右箭头
	private LinearLayout namelayout,mCityLayout,editlayout,infolayout;
	private LinearLayout levellayout,cclayout,levellayout1;
	private LinearLayout collectlayout,spklayout,taglayout;
	private LinearLayout reclayout,settinglayout,aboutlayout,moreLayout;
	private LinearLayout collectlayout1,spklayout1,taglayout1,reclayout1,settinglayout1,aboutlayout1,moreLayout1;//占位
	private LinearLayout infolayout1;
	private ImageView mMoreAppIcon;
	RelativeLayout pupLayout;
	
	private TextView tvHorizontalLine1,tvHorizontalLine2,tvHorizontalLine3,tvHorizontalLine4,tvHorizontalLine5,tvHorizontalLine6;
	private ScrollViewExtend scrollView;
	
	/**
	 * Message codes. 120 and 121 are handled by getInfoHandler on the worker thread. 122 and 123
	 * carry the loaded MyInfo back to mHander on the thread that built the page.
	 */
	public static final int GET_CACHE_USER_INFO_DATA = 120;
	public static final int GET_USER_INFO_DATA = 121;
	
	public static final int GET_CACHE_USER_INFO_DATA_1 = 122;
	public static final int GET_USER_INFO_DATA_1 = 123;
	
	/**
	 * Photo carousel at the top; setMyInfo feeds it image URLs and turns on auto-scroll only when
	 * there is more than one image.
	 */
	private ImgScrollerHolder ish;

	/**
	 * Null until the first non-null result reaches setMyInfo; click handlers and event callbacks
	 * check it before reading or patching fields.
	 */
	private MyInfo mCurrentInfo;//个人信息对象
	
	private ImageView mVerticalLine;
	
	private LinearLayout mKolRemarkLayout;//专家认证备注布局
	
	private ImageView mCircleIcon;
	private TextView mCircleText;
	private LinearLayout mCircleLayout;
	private ImageView mCircleRightIcon;
	private LinearLayout mCircleBlankLayout;
	
	private ImageView ivLevelNotify;//等级提醒
	
	private ImageView ivVisitorIcon,ivVisitNotify;//访客
	//访客
	private TextView tvVisitor;
	//专家标签
	private TextView tvMasterExplain;
	
	private DnImg mDnImg;
	/**
	 * Worker thread and its handler for blocking ReqData calls; the thread is started in
	 * initialize and quit in onClose.
	 */
	private HandlerThread mHandlerThread;
	private Handler getInfoHandler;
	
	private ShareCore shareCore;
	/**
	 * Captured once at construction; later REFRESH_MYPAGE_SHOWCOUNT requests use this id.
	 */
	private String mUserId = Configure.getLoginUid();
	/**
	 * Decides in setMyInfo whether tags are appended to mTagList or replace its contents.
	 */
	private boolean isReadCache = true;
	
	private HomePageNavigationBar mGroup;
	
	/**
	 * All three constructors run initialize after the BasePage constructor. Field initializers run
	 * before any constructor body, including those of mHander, mTagList, mEventListener and
	 * mLoader declared further down, so these already exist when initialize uses them.
	 */
	public MyPage(Context context) {
		super(context);
		initialize(context);
	}

	public MyPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public MyPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}
	
	/**
	 * 初始化数据
	 * @param context
	 */
	private void initialize(Context context){
		// Records one use of this page under the R.integer id given.
		TongJi.add_using_count_id(R.integer.我的页面);
		setBackgroundColor(Color.WHITE);
		mDnImg = new DnImg();
		// 1048576 is 1024 × 1024.
		mLoader.setMemoryCacheSize(1048576);
		mLoader.setVisibleItemCount(6);   
		// initView must run before initListener, because the listeners are attached to views that
		// initView creates, including mGroup.
		initView(context);
		initListener(context);
		// The worker thread keeps cache and network reads off the thread that owns the views. Its
		// handler only relays results by posting a new Message to mHander.
		mHandlerThread = new HandlerThread("Get_MyInfo_Thread");
		mHandlerThread.start();
		getInfoHandler = new Handler(mHandlerThread.getLooper()){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case GET_CACHE_USER_INFO_DATA:
					// Cached profile; may be null, and setMyInfo ignores null.
					MyInfo cacheLoginUserInfo = ReqData.getCacheUiMine();
					Message message= new Message();
					message.what = GET_CACHE_USER_INFO_DATA_1;
					message.obj = cacheLoginUserInfo;
					mHander.sendMessage(message);
					break;
					
				case GET_USER_INFO_DATA:
					// Fresh profile from ReqData.getUiMine. This case runs only after the cached
					// result has been rendered, because mHander queues GET_USER_INFO_DATA when it
					// receives GET_CACHE_USER_INFO_DATA_1.
					MyInfo reqData = ReqData.getUiMine();
					Message message1 = new Message();
					message1.what = GET_USER_INFO_DATA_1;
					message1.obj = reqData;
					mHander.sendMessage(message1);
					break;
				}
			}
		};
		// Starts the load chain: cache first, then network, both rendered through setMyInfo.
		getCacheData();
		// Registered here and removed in onClose.
		Event.addListener(mEventListener);
	}

	/**
	 * 加载布局
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	private void initView(Context context){
		// Root column: the scroll area on top and the navigation bar below.
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(MP, MP);
		llayout = new LinearLayout(context);
		llayout.setOrientation(LinearLayout.VERTICAL);
		llayout.setBackgroundColor(0xfff0f0f0);
		llayout.setLayoutParams(p);
		
		// Height 0 with weight 1 lets the scroll view take all the height left after the
		// navigation bar, which gets a fixed Utils.getRealPixel(100) at the end of initView.
		LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(MP, 0);
		p1.weight = 1;
		scrollView = new ScrollViewExtend(context);
		scrollView.setLayoutParams(p1);
		llayout.addView(scrollView);
		
		mScrollLayout = new LinearLayout(context);
		RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams( MP , MP );
		p2.bottomMargin = Utils.getRealPixel(20);
		mScrollLayout.setOrientation(LinearLayout.VERTICAL);
		mScrollLayout.setBackgroundColor(0xfff0f0f0);
		mScrollLayout.setLayoutParams( p2 );
		scrollView.addView(mScrollLayout);
		
	  //我的头像
		ish = new ImgScrollerHolder(context);
  	// The carousel's height is Utils.getScreenW(); initPupWin uses the same value so its edit bar
  	// lines up with the carousel's bottom edge.
  	RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(MP, Utils.getScreenW());
  	ish.setRoundCover(false);
  	ish.setDotsBottomMargin(18);
  	ish.setSwitchDotImage(R.drawable.circle_infomation_check_dot,R.drawable.circle_infomation_uncheck_dot);
  	mScrollLayout.addView(ish,p3);
  	
	////姓名、性别，签名等
  	mUserInfoLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams p4 = new RelativeLayout.LayoutParams(MP,WC);  
		mUserInfoLayout.setBackgroundColor(Color.WHITE);
		mScrollLayout.addView(mUserInfoLayout, p4);
		//名字		
		tvName = new TextView(context);
		tvName.setText("用户名");
		// Ids are needed because RelativeLayout rules such as BELOW and LEFT_OF refer to views by
		// id.
		tvName.setId(R.id.mypage_tvname);
		tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
		tvName.setTextColor(0xff000000);
		tvName.setSingleLine();
		tvName.getPaint().setFakeBoldText(true);
		tvName.setSingleLine(true);
		tvName.setEllipsize(TextUtils.TruncateAt.END);
		// Long nicknames stay on one line, capped at this width and ending in an ellipsis.
		tvName.setMaxWidth(Utils.getRealPixel(350));
		tvName.setGravity(Gravity.START);
		RelativeLayout.LayoutParams p5 = new RelativeLayout.LayoutParams(MP,WC);
		p5.leftMargin = Utils.getRealPixel(25);
		p5.bottomMargin = Utils.getRealPixel(7);
		p5.topMargin = Utils.getRealPixel(20);
		mUserInfoLayout.addView(tvName, p5);
		
		mCityLayout = new LinearLayout(context);
		mCityLayout.setOrientation(LinearLayout.HORIZONTAL);
		mCityLayout.setId(R.id.mypage_citylayout);
		RelativeLayout.LayoutParams p6 = new RelativeLayout.LayoutParams(MP,WC);  
		// The city row sits under the name. The right margin of 150 keeps it clear of the edit
		// area, which is 120 wide and pinned to the right edge; the remark and motto use the same
		// margin.
		p6.addRule(RelativeLayout.BELOW, tvName.getId());
		p6.rightMargin = Utils.getRealPixel(150);
		p6.leftMargin = Utils.getRealPixel(25);
		mUserInfoLayout.addView(mCityLayout, p6);
		
		ivMale = new ImageView(context);
		LinearLayout.LayoutParams p11 = new LinearLayout.LayoutParams(WC, WC);
		p11.gravity = Gravity.CENTER_VERTICAL;
		ivMale.setImageResource(R.drawable.user_male_icon);
		// The male icon is shown by default and the female one hidden; setMyInfo and mHander
		// messages 2 and 3 swap them.
		mCityLayout.addView(ivMale, p11);
		
		ivFemale = new ImageView(context);
		LinearLayout.LayoutParams p12 = new LinearLayout.LayoutParams(WC, WC);
		p12.gravity = Gravity.CENTER_VERTICAL;
		ivFemale.setVisibility(View.GONE);
		ivFemale.setImageResource(R.drawable.user_female_icon);
		mCityLayout.addView(ivFemale, p12);
		

		//CC等级
		ivLevel = new ImageView(context);
		LinearLayout.LayoutParams p13 = new LinearLayout.LayoutParams(WC, WC);
		p13.leftMargin = Utils.getRealPixel(4);
		// Placeholder level-1 icon until setMyInfo supplies the real level.
		ivLevel.setImageResource(BitmapUtil.getCCLevelLv(1));
		p13.gravity = Gravity.CENTER_VERTICAL;
		mCityLayout.addView(ivLevel, p13);
		
		ivMaster = new ImageView(context);
		LinearLayout.LayoutParams p14 = new LinearLayout.LayoutParams(WC, WC);
		p14.leftMargin = Utils.getRealPixel(4);
		ivMaster.setVisibility(View.GONE);
		p14.gravity = Gravity.CENTER_VERTICAL;
		ivMaster.setImageResource(R.drawable.master_square_icon);
		mCityLayout.addView(ivMaster, p14);
		
			tvCity = new TextView(context);
			tvCity.setText("");
			tvCity.setTextColor(0xff6c6c6c);
			tvCity.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
			tvCity.setSingleLine();
			tvCity.setEllipsize(android.text.TextUtils.TruncateAt.valueOf("END"));
		LinearLayout.LayoutParams p15 = new LinearLayout.LayoutParams(WC, WC);
		// The city text is separated from the badges by a left margin and ends in an ellipsis when
		// too long.
		p15.leftMargin = Utils.getRealPixel(12);
		p15.gravity = Gravity.CENTER_VERTICAL;
		mCityLayout.addView(tvCity, p15);
		//专家认证备注布局
		mKolRemarkLayout = new LinearLayout(context);
		RelativeLayout.LayoutParams p7 = new RelativeLayout.LayoutParams(MP,MP);
		p7.topMargin = Utils.getRealPixel(8);
		p7.leftMargin = Utils.getRealPixel(25);
		p7.rightMargin = Utils.getRealPixel(150);
		// Hidden until setMyInfo sees an expert account with a non-empty remark. While this row is
		// GONE, RelativeLayout resolves the motto's BELOW rule through this view's own anchor, so
		// the motto sits directly under the city row.
		p7.addRule(RelativeLayout.BELOW, mCityLayout.getId());
		mKolRemarkLayout.setId(R.id.mypage_kolremarklayout_id);
		mKolRemarkLayout.setOrientation(LinearLayout.HORIZONTAL);
		mKolRemarkLayout.setGravity(Gravity.CENTER_VERTICAL);
		mKolRemarkLayout.setVisibility(View.GONE);
		mKolRemarkLayout.setBackgroundColor(Color.WHITE);
		mUserInfoLayout.addView(mKolRemarkLayout, p7);
		//专家认证备注
		mKolRemarkText = new TextView(context);
		// Default label; setMyInfo replaces it with this prefix plus the remark.
		mKolRemarkText.setText("在一起认证:");
		LinearLayout.LayoutParams p16 = new LinearLayout.LayoutParams(WC, WC);
		mKolRemarkText.setTextColor(0xff6c6c6c);
		mKolRemarkText.setSingleLine(true);
		mKolRemarkText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
		mKolRemarkLayout.addView(mKolRemarkText, p16);
		
		tvSign = new TextView(context);
		tvSign.setText("编辑态度宣言");
		tvSign.setTextColor(0xff333333);
		tvSign.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
		tvSign.setLineSpacing(Utils.getRealPixel(4),1.0f);
		// The motto is limited to two lines with extra line spacing.
		tvSign.setMaxLines(2);
		RelativeLayout.LayoutParams p8 = new RelativeLayout.LayoutParams(WC,WC);  
		p8.addRule(RelativeLayout.BELOW, mKolRemarkLayout.getId());
		p8.leftMargin = Utils.getRealPixel(25);
		p8.rightMargin = Utils.getRealPixel(150);
		p8.bottomMargin = Utils.getRealPixel(20);
		p8.topMargin = Utils.getRealPixel(7);
		mUserInfoLayout.addView(tvSign,p8);
		
		//编辑
		mEditLayout = new RelativeLayout(context);
		mEditLayout.setId(R.id.mypage_editlayout_id);
		// Edit tap target, vertically centred at the right of the header.
		RelativeLayout.LayoutParams p9 = new RelativeLayout.LayoutParams(
				Utils.getRealPixel(120),
				Utils.getRealPixel(100));
		p9.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		p9.addRule(RelativeLayout.CENTER_VERTICAL);
		mUserInfoLayout.addView(mEditLayout, p9);
		//箭头
		ivRight1 = new ImageView(context);
		ivRight1.setId(R.id.mypage_ivright1);
		RelativeLayout.LayoutParams p10 = new RelativeLayout.LayoutParams(WC,WC);
		p10.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		p10.addRule(RelativeLayout.CENTER_VERTICAL);
		p10.rightMargin = Utils.getRealPixel(29);
		ivRight1.setImageResource(R.drawable.mypage_right_icon);
		mEditLayout.addView(ivRight1,p10);
		//编辑文字
		tvEdit = new TextView(context);
		tvEdit.setId(R.id.mypage_tvedit);
		RelativeLayout.LayoutParams p17 = new RelativeLayout.LayoutParams(WC,WC);
		p17.addRule(RelativeLayout.CENTER_VERTICAL);
		// The text is placed left of the arrow, so the arrow keeps the right edge of the edit
		// area.
		p17.addRule(RelativeLayout.LEFT_OF,ivRight1.getId());
		p17.rightMargin = Utils.getRealPixel(11);
		tvEdit.setText("编辑");
		tvEdit.setTextColor(0xffbdbdbd);
		tvEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
		mEditLayout.addView(tvEdit, p17);
		
		
		//分割线
		mVerticalLine = new ImageView(context);
		// One-pixel-wide divider standing just left of the edit area.
		RelativeLayout.LayoutParams p18 = new RelativeLayout.LayoutParams(1,Utils.getRealPixel(62));
		p18.addRule(RelativeLayout.LEFT_OF, mEditLayout.getId());
		p18.addRule(RelativeLayout.CENTER_VERTICAL);
		mVerticalLine.setBackgroundResource(R.drawable.mypage_vertival_line);
		mUserInfoLayout.addView(mVerticalLine, p18);
	//分割条
		tvHorizontalLine1 = new TextView(context);
		// One-pixel grey line between the header and the counters row.
		LinearLayout.LayoutParams p19 = new LinearLayout.LayoutParams(MP, 1);
		tvHorizontalLine1.setBackgroundColor(0xffededed);
		mScrollLayout.addView(tvHorizontalLine1,p19);
		
	
//////分布局	//展示、关注、粉丝
	llayout1 = new LinearLayout(context);
	LinearLayout.LayoutParams p110 = new LinearLayout.LayoutParams(MP, WC);
	llayout1.setOrientation(LinearLayout.HORIZONTAL);//0
	llayout1.setBackgroundColor(Color.WHITE);
	llayout1.setLayoutParams( p110 );
	
	//展示布局
	llayout11 = new LinearLayout(context);
	// Each counter cell has width 0 and weight 1, so the three cells share the row equally, while
	// the two vertical lines between them take only their own width.
	LinearLayout.LayoutParams p111 = new LinearLayout.LayoutParams(0, MP);
	p111.weight = 1;
	// Vertical padding of 15 above and below each count/label pair gives the cells their height.
	llayout11.setPadding(0, Utils.getRealPixel(15), 0, Utils.getRealPixel(15));
	llayout11.setOrientation(LinearLayout.VERTICAL);//1
	llayout11.setBackgroundResource(R.drawable.textview_white_selector4);
	llayout11.setLayoutParams( p111 );
	//showNum
	tvShowNum = new TextView(context);
	LinearLayout.LayoutParams p112 = new LinearLayout.LayoutParams(WC, WC);
	p112.gravity = Gravity.CENTER;
	tvShowNum.setText("");
	tvShowNum.setTextColor(getResources().getColorStateList(R.color.textview_333333_selector5));
	tvShowNum.getPaint().setFakeBoldText(true);
	tvShowNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
	llayout11.addView(tvShowNum, p112);
	//show
	ivShow=new TextView(context);
	LinearLayout.LayoutParams p113 = new LinearLayout.LayoutParams(WC, WC);
	p113.gravity = Gravity.CENTER;
	ivShow.setText("发布");
	ivShow.setTextColor(0xff999999);
	ivShow.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
	llayout11.addView(ivShow, p113);
	llayout1.addView(llayout11);
	//竖线
	ivVerticalLine1 = new ImageView(context);
	LinearLayout.LayoutParams p114 = new LinearLayout.LayoutParams(WC,WC);
	p114.gravity = Gravity.CENTER_VERTICAL;
	ivVerticalLine1.setImageResource(R.drawable.mypage_vertival_line);
	llayout1.addView(ivVerticalLine1, p114);
	
	//关注布局
	llayout12 = new LinearLayout(context);
	LinearLayout.LayoutParams p115 = new LinearLayout.LayoutParams(0, WC);
	p115.weight = 1;
	llayout12.setOrientation(LinearLayout.VERTICAL);//1
	llayout12.setPadding(0, Utils.getRealPixel(15), 0, Utils.getRealPixel(15));
	llayout12.setBackgroundResource(R.drawable.textview_white_selector4);
	llayout12.setLayoutParams( p115 );
	//AttentionNum
	tvAttentionNum = new TextView(context);
	LinearLayout.LayoutParams p116 = new LinearLayout.LayoutParams(WC, WC);
	p116.gravity = Gravity.CENTER_HORIZONTAL;
	tvAttentionNum.setText("");
	TextPaint tp2 = tvAttentionNum.getPaint(); 
	tvAttentionNum.setTextColor(getResources().getColorStateList(R.color.textview_333333_selector5));
	tp2.setFakeBoldText(true);
	tvAttentionNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
	llayout12.addView(tvAttentionNum, p116);
	//attention
	tvAttention=new TextView(context);
	LinearLayout.LayoutParams p117 = new LinearLayout.LayoutParams(WC, WC);
	p117.gravity = Gravity.CENTER_HORIZONTAL;
	tvAttention.setText("关注");
	tvAttention.setTextColor(0xff999999);
	tvAttention.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
	llayout12.addView(tvAttention, p117);
	llayout1.addView(llayout12);
	
	//竖线
	ivVerticalLine2 = new ImageView(context);
	LinearLayout.LayoutParams p118 = new LinearLayout.LayoutParams(WC,WC);
	p118.gravity = Gravity.CENTER_VERTICAL;
	ivVerticalLine2.setImageResource(R.drawable.mypage_vertival_line);
	llayout1.addView(ivVerticalLine2, p118);
	
	////粉丝布局
	rlayout13 = new RelativeLayout(context);
	LinearLayout.LayoutParams p119 = new LinearLayout.LayoutParams(0, WC);
	p119.weight = 1;
	rlayout13.setPadding(0, Utils.getRealPixel(15), 0, Utils.getRealPixel(15));
	rlayout13.setBackgroundResource(R.drawable.textview_white_selector4);
	//fansNum
	rlayout13.setLayoutParams( p119 );
	tvFansNum = new TextView(context);
	tvFansNum.setId(R.id.mypage_tvfansnum_id);
	RelativeLayout.LayoutParams p20 = new RelativeLayout.LayoutParams(WC, WC);
	p20.addRule(RelativeLayout.CENTER_HORIZONTAL);
	tvFansNum.setText("");
	tvFansNum.setTextColor(getResources().getColorStateList(R.color.textview_333333_selector5));
	tvFansNum.getPaint().setFakeBoldText(true);
	tvFansNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
	rlayout13.addView(tvFansNum, p20);
	//fans
	tvFans=new TextView(context);
	RelativeLayout.LayoutParams p21 = new RelativeLayout.LayoutParams(WC, WC);
	p21.addRule(RelativeLayout.CENTER_HORIZONTAL);
	p21.addRule(RelativeLayout.BELOW,tvFansNum.getId());
	tvFans.setText("粉丝");
	tvFans.setTextColor(0xff999999);
	tvFans.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
	rlayout13.addView(tvFans, p21);
	
	/////粉丝更新计数
		tvNewFansNum=new TextView(context);
		RelativeLayout.LayoutParams p22 = new RelativeLayout.LayoutParams(WC, WC);
		// The badge sits right of the fans count, aligned to its top. setMyInfo writes "+N" here,
		// for example "+3" for three new fans, and empties it when the count is 0.
		p22.addRule(RelativeLayout.RIGHT_OF,tvFansNum.getId());
		p22.addRule(RelativeLayout.ALIGN_TOP,tvFansNum.getId());
		tvNewFansNum.setTextColor(0xfffbac15);
		tvNewFansNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
		rlayout13.addView(tvNewFansNum, p22);
		
		
		
	llayout1.addView(rlayout13);
	
	mScrollLayout.addView(llayout1);
	
/////分布局	//收藏、发言、圈子、等级
	llayout3 = new LinearLayout(context);
	LinearLayout.LayoutParams p120 = new LinearLayout.LayoutParams(MP, WC);
	// A top margin of 20 opens a grey gap between the counters and the first menu group.
	p120.topMargin = Utils.getRealPixel(20);
	llayout3.setOrientation(LinearLayout.VERTICAL);
	llayout3.setBackgroundColor(0xfff0f0f0);
	llayout3.setLayoutParams( p120 );
	
	////收藏
	collectlayout = new LinearLayout(context);
	LinearLayout.LayoutParams p121 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(88));
	collectlayout.setOrientation(LinearLayout.HORIZONTAL);
	collectlayout.setBackgroundResource(R.drawable.textview_white_selector3);
	collectlayout.setLayoutParams( p121 );
	
	ivCollectIcon = new ImageView(context);
	LinearLayout.LayoutParams p122 = new LinearLayout.LayoutParams(WC, WC);
	p122.leftMargin = Utils.getRealPixel(20);
	p122.rightMargin = Utils.getRealPixel(20);
	p122.gravity = Gravity.CENTER_VERTICAL;
	ivCollectIcon.setImageResource(R.drawable.mypage_collection_icon);
	collectlayout.addView(ivCollectIcon, p122);
	
	tvCollect = new TextView(context);
	LinearLayout.LayoutParams p123 = new LinearLayout.LayoutParams(WC, WC);
	p123.gravity = Gravity.CENTER_VERTICAL;
	tvCollect.setText("我的收藏");
	tvCollect.setTextColor(getResources().getColorStateList(R.color.textview_black_selector5));
	tvCollect.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
	collectlayout.addView(tvCollect, p123);
	
	//占位
	collectlayout1 = new LinearLayout(context);
	LinearLayout.LayoutParams p124 = new LinearLayout.LayoutParams(0, WC);
	p124.weight = 1;
	collectlayout1.setOrientation(LinearLayout.HORIZONTAL);
	collectlayout1.setLayoutParams( p124 );
	collectlayout.addView(collectlayout1);
	
	ivRight3 = new ImageView(context);
	LinearLayout.LayoutParams p125 = new LinearLayout.LayoutParams(WC, WC);
	p125.rightMargin = Utils.getRealPixel(30);
	p125.leftMargin = Utils.getRealPixel(20);
	p125.gravity = Gravity.CENTER_VERTICAL;
	ivRight3.setImageResource(R.drawable.mypage_right_icon);
	collectlayout.addView(ivRight3, p125);
	llayout3.addView(collectlayout);
	
	// Row separator: a white 1px strip holding a grey line inset by 100 on the left, so the part
	// under the icon column stays white.
	LinearLayout linelayout2 = new LinearLayout(context);
	LinearLayout.LayoutParams p126 = new LinearLayout.LayoutParams(MP, 1);
	linelayout2.setBackgroundColor(Color.WHITE);
	llayout3.addView(linelayout2,p126);
	
	tvHorizontalLine2 = new TextView(context);
	LinearLayout.LayoutParams p127 = new LinearLayout.LayoutParams(MP, 1);
	tvHorizontalLine2.setBackgroundColor(0xffededed);
	p127.leftMargin = Utils.getRealPixel(100);
	linelayout2.addView(tvHorizontalLine2,p127);
	
	////我的发言
		spklayout = new LinearLayout(context);
		LinearLayout.LayoutParams p128 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(88));
		spklayout.setOrientation(LinearLayout.HORIZONTAL);
		spklayout.setBackgroundResource(R.drawable.textview_white_selector3);
		spklayout.setLayoutParams( p128 );
		llayout3.addView(spklayout);
			
		ivSpeechIcon=new ImageView(context);
		LinearLayout.LayoutParams p129 = new LinearLayout.LayoutParams(WC, WC);
		p129.leftMargin = Utils.getRealPixel(20);
		p129.rightMargin = Utils.getRealPixel(20);
		p129.gravity = Gravity.CENTER_VERTICAL;
		ivSpeechIcon.setImageResource(R.drawable.mypage_speech_icon);
		spklayout.addView(ivSpeechIcon, p129);
		
		tvSpeech=new TextView(context);
		LinearLayout.LayoutParams p130 = new LinearLayout.LayoutParams(WC, WC);
		p130.gravity = Gravity.CENTER_VERTICAL;
		tvSpeech.setText("我的发言");
		tvSpeech.setTextColor(getResources().getColorStateList(R.color.textview_black_selector5));
		tvSpeech.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
		spklayout.addView(tvSpeech, p130);
			
		//占位
		spklayout1 = new LinearLayout(context);
		LinearLayout.LayoutParams p131 = new LinearLayout.LayoutParams(0, WC);
		p131.weight = 1;
		spklayout1.setOrientation(LinearLayout.HORIZONTAL);
		spklayout1.setLayoutParams( p131 );
		spklayout.addView(spklayout1);
		
		ivRight4 = new ImageView(context);
		LinearLayout.LayoutParams p132 = new LinearLayout.LayoutParams(WC, WC);
		p132.rightMargin = Utils.getRealPixel(30);
		p132.leftMargin = Utils.getRealPixel(20);
		p132.gravity = Gravity.CENTER_VERTICAL;
		ivRight4.setImageResource(R.drawable.mypage_right_icon);
		spklayout.addView(ivRight4, p132);
		
		LinearLayout linelayout3 = new LinearLayout(context);
		LinearLayout.LayoutParams p133 = new LinearLayout.LayoutParams(MP, 1);
		linelayout3.setBackgroundColor(Color.WHITE);
		llayout3.addView(linelayout3, p133);
		
		tvHorizontalLine3 = new TextView(context);
		LinearLayout.LayoutParams p134 = new LinearLayout.LayoutParams(MP, 1);
		tvHorizontalLine3.setBackgroundColor(0xffededed);
		p134.leftMargin = Utils.getRealPixel(100);
		linelayout3.addView(tvHorizontalLine3,p134);
		
		////我的圈子
		mCircleLayout = new LinearLayout(context);
		LinearLayout.LayoutParams p135 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(88));
		mCircleLayout.setOrientation(LinearLayout.HORIZONTAL);
		mCircleLayout.setBackgroundResource(R.drawable.textview_white_selector3);
		mCircleLayout.setLayoutParams( p135 );
		llayout3.addView(mCircleLayout);
			
		mCircleIcon=new ImageView(context);
		LinearLayout.LayoutParams p136 = new LinearLayout.LayoutParams(WC, WC);
		p136.leftMargin = Utils.getRealPixel(20);
		p136.rightMargin = Utils.getRealPixel(20);
		p136.gravity = Gravity.CENTER_VERTICAL;
		mCircleIcon.setImageResource(R.drawable.mypage_circle_icon);
		mCircleLayout.addView(mCircleIcon, p136);
		
		mCircleText=new TextView(context);
		// Here the title itself has weight 1 instead of a separate filler, which still pushes the
		// arrow to the right.
		LinearLayout.LayoutParams p137 = new LinearLayout.LayoutParams(0, WC);
		p137.weight = 1;
		p137.gravity = Gravity.CENTER_VERTICAL;
		mCircleText.setGravity(Gravity.LEFT);
		mCircleText.setText("我的圈子");
		mCircleText.setTextColor(getResources().getColorStateList(R.color.textview_black_selector5));
		mCircleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
		mCircleLayout.addView(mCircleText, p137);
		
		mCircleRightIcon = new ImageView(context);
		LinearLayout.LayoutParams p138 = new LinearLayout.LayoutParams(WC, WC);
		p138.rightMargin = Utils.getRealPixel(30);
		p138.leftMargin = Utils.getRealPixel(20);
		p138.gravity = Gravity.CENTER_VERTICAL;
		mCircleRightIcon.setImageResource(R.drawable.mypage_right_icon);
		mCircleLayout.addView(mCircleRightIcon, p138);

		
	//CC等级
		tvHorizontalLine6 = new TextView(context);
		// Spacer 20 tall in the page background colour, setting the level row apart from the rows
		// above.
		LinearLayout.LayoutParams p139 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(20));
		tvHorizontalLine6.setBackgroundColor(0xfff0f0f0);
		llayout3.addView(tvHorizontalLine6,p139);
		
		levellayout = new LinearLayout(context);
		LinearLayout.LayoutParams p140 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(88));
		levellayout.setOrientation(LinearLayout.HORIZONTAL);
		levellayout.setBackgroundResource(R.drawable.textview_white_selector3);
		levellayout.setLayoutParams( p140 );
		
			ivCCLevelIcon=new ImageView(context);
			LinearLayout.LayoutParams p141 = new LinearLayout.LayoutParams(WC, WC);
			p141.leftMargin = Utils.getRealPixel(20);
			p141.rightMargin = Utils.getRealPixel(20);
			p141.gravity = Gravity.CENTER_VERTICAL;
			ivCCLevelIcon.setImageResource(R.drawable.mypage_cc_level_icon);
			levellayout.addView(ivCCLevelIcon, p141);
			
			tvCCLevel=new TextView(context);
			LinearLayout.LayoutParams p142 = new LinearLayout.LayoutParams(WC, WC);
			p142.gravity = Gravity.CENTER_VERTICAL;
			tvCCLevel.setText("我的等级");
			tvCCLevel.setTextColor(getResources().getColorStateList(R.color.textview_black_selector5));
			tvCCLevel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
			levellayout.addView(tvCCLevel, p142);
			
			// Weighted filler that also holds the hidden red-dot notice, pushing the coin count
			// and level icon to the right.
			levellayout1 = new LinearLayout(context);
			LinearLayout.LayoutParams p143 = new LinearLayout.LayoutParams(0, WC);
			p143.weight = 1;
			p143.gravity = Gravity.CENTER_VERTICAL;
			levellayout1.setOrientation(LinearLayout.HORIZONTAL);
			levellayout1.setLayoutParams( p143 );
			
			ivLevelNotify = new ImageView(context);
		    LinearLayout.LayoutParams p144 = new LinearLayout.LayoutParams(WC, WC);
			p144.leftMargin = Utils.getRealPixel(16);
			p144.gravity = Gravity.CENTER_VERTICAL;
			ivLevelNotify.setImageResource(R.drawable.tis_red_point_icon);
			ivLevelNotify.setVisibility(View.GONE);
			levellayout1.addView(ivLevelNotify, p144);
			levellayout.addView(levellayout1);
			
			cclayout = new LinearLayout(context);
			LinearLayout.LayoutParams p145 = new LinearLayout.LayoutParams(WC, WC);
			p145.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
			cclayout.setOrientation(LinearLayout.HORIZONTAL);
			cclayout.setLayoutParams(p145);
			
				// cclayout groups the coin icon, coin count and level icon; the count and icon
				// stay empty until setMyInfo receives ccInfo.
				ivCCbiIcon=new ImageView(context);
				LinearLayout.LayoutParams p146 = new LinearLayout.LayoutParams(WC, WC);
				p146.rightMargin = Utils.getRealPixel(6);
				p146.gravity = Gravity.CENTER_VERTICAL;
				ivCCbiIcon.setImageResource(R.drawable.mypage_cc_coin_icon);
				cclayout.addView(ivCCbiIcon, p146);
				
				tvCCbiCount=new TextView(context);
				LinearLayout.LayoutParams p147 = new LinearLayout.LayoutParams(WC, WC);
				p147.rightMargin = Utils.getRealPixel(30);
				p147.gravity = Gravity.CENTER_VERTICAL;
				tvCCbiCount.setTextColor(0xff999999);
				tvCCbiCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
				tvCCbiCount.setText("");
				cclayout.addView(tvCCbiCount, p147);
				
				//等级图标
				ivLevelIcon=new ImageView(context);
				LinearLayout.LayoutParams p148 = new LinearLayout.LayoutParams(WC, WC);
				p148.rightMargin = Utils.getRealPixel(5);
				p148.gravity = Gravity.CENTER_VERTICAL;
				cclayout.addView(ivLevelIcon, p148);
			levellayout.addView(cclayout);
		ivRight8 = new ImageView(context);
		LinearLayout.LayoutParams p149 = new LinearLayout.LayoutParams(WC, WC);
		p149.rightMargin = Utils.getRealPixel(30);
		p149.leftMargin = Utils.getRealPixel(4);
		p149.gravity = Gravity.CENTER_VERTICAL;
		ivRight8.setImageResource(R.drawable.mypage_right_icon);
		levellayout.addView(ivRight8, p149);
		llayout3.addView(levellayout);
			
	mScrollLayout.addView(llayout3);
		
///		设置//关于//鼓励在一起//更多应用
	llayout4 = new LinearLayout(context);
	LinearLayout.LayoutParams p150 = new LinearLayout.LayoutParams(MP, WC);
	p150.topMargin = Utils.getRealPixel(20);
	llayout4.setOrientation(LinearLayout.VERTICAL);
	llayout4.setBackgroundColor(0xfff0f0f0);
	llayout4.setLayoutParams( p150 );
	
	//设置
		settinglayout = new LinearLayout(context);
		LinearLayout.LayoutParams p151 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(88));
		settinglayout.setOrientation(LinearLayout.HORIZONTAL);
		settinglayout.setBackgroundResource(R.drawable.textview_white_selector3);
		settinglayout.setLayoutParams( p151 );
			
		ivSettingIcon=new ImageView(context);
		LinearLayout.LayoutParams p152 = new LinearLayout.LayoutParams(WC, WC);
		p152.leftMargin = Utils.getRealPixel(20);
		p152.rightMargin = Utils.getRealPixel(20);
		p152.gravity = Gravity.CENTER_VERTICAL;
		ivSettingIcon.setImageResource(R.drawable.mypage_setting_icon);
		settinglayout.addView(ivSettingIcon, p152);
		
		tvSetting=new TextView(context);
		LinearLayout.LayoutParams p153 = new LinearLayout.LayoutParams(WC, WC);
		p153.gravity = Gravity.CENTER_VERTICAL;
		tvSetting.setText("设置");
		tvSetting.setTextColor(getResources().getColorStateList(R.color.textview_333333_selector5));
		tvSetting.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
		settinglayout.addView(tvSetting, p153);
			
		
		//占位
		settinglayout1 = new LinearLayout(context);
		LinearLayout.LayoutParams p154 = new LinearLayout.LayoutParams(0, WC);
		p154.weight = 1;
		settinglayout1.setOrientation(LinearLayout.HORIZONTAL);
		settinglayout1.setLayoutParams( p154 );
		settinglayout.addView(settinglayout1);
		
		ivRight5 = new ImageView(context);
		LinearLayout.LayoutParams p155 = new LinearLayout.LayoutParams(WC, WC);
		p155.rightMargin = Utils.getRealPixel(30);
		p155.leftMargin = Utils.getRealPixel(20);
		p155.gravity = Gravity.CENTER_VERTICAL;
		ivRight5.setImageResource(R.drawable.mypage_right_icon);
		settinglayout.addView(ivRight5, p155);
		llayout4.addView(settinglayout);
		
		LinearLayout linelayout4 = new LinearLayout(context);
		LinearLayout.LayoutParams p156 = new LinearLayout.LayoutParams(MP, 1);
		linelayout4.setBackgroundColor(Color.WHITE);
		llayout4.addView(linelayout4,p156);
		
		tvHorizontalLine4 = new TextView(context);
		LinearLayout.LayoutParams p157 = new LinearLayout.LayoutParams(MP, 1);
		tvHorizontalLine4.setBackgroundColor(0xffededed);
		p157.leftMargin = Utils.getRealPixel(100);
		linelayout4.addView(tvHorizontalLine4,p157);
		
/////关于
		aboutlayout = new LinearLayout(context);
		LinearLayout.LayoutParams p158 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(88));
		// The about row is hidden from the start.
		aboutlayout.setVisibility(View.GONE);
		aboutlayout.setOrientation(LinearLayout.HORIZONTAL);
		aboutlayout.setLayoutParams( p158 );
		
		ivAboutIcon=new ImageView(context);
		LinearLayout.LayoutParams p159 = new LinearLayout.LayoutParams(WC, WC);
		p159.leftMargin = Utils.getRealPixel(20);
		p159.rightMargin = Utils.getRealPixel(20);
		p159.gravity = Gravity.CENTER_VERTICAL;
		ivAboutIcon.setImageResource(R.drawable.mypage_about_icon);
		aboutlayout.addView(ivAboutIcon, p159);
		
		tvAbout=new TextView(context);
		LinearLayout.LayoutParams p160 = new LinearLayout.LayoutParams(WC, WC);
		p160.gravity = Gravity.CENTER_VERTICAL;
		tvAbout.setText("关于");
		tvAbout.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
		aboutlayout.addView(tvAbout, p160);
			
		
		//占位
		aboutlayout1 = new LinearLayout(context);
		LinearLayout.LayoutParams p161 = new LinearLayout.LayoutParams(0, WC);
		p161.weight = 1;
		aboutlayout1.setOrientation(LinearLayout.HORIZONTAL);
		aboutlayout1.setLayoutParams( p161 );
		aboutlayout.addView(aboutlayout1);
		
		ivRight6 = new ImageView(context);
		LinearLayout.LayoutParams p162 = new LinearLayout.LayoutParams(WC, WC);
		p162.rightMargin = Utils.getRealPixel(30);
		p162.leftMargin = Utils.getRealPixel(20);
		p162.gravity = Gravity.CENTER_VERTICAL;
		ivRight6.setImageResource(R.drawable.mypage_right_icon);
		aboutlayout.addView(ivRight6, p162);
		llayout4.addView(aboutlayout);
	
		reclayout = new LinearLayout(context);
		LinearLayout.LayoutParams p163 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(88));
		reclayout.setOrientation(LinearLayout.HORIZONTAL);
		reclayout.setBackgroundResource(R.drawable.textview_white_selector3);
		reclayout.setLayoutParams( p163 );
			
		ivRecommend=new ImageView(context);
		LinearLayout.LayoutParams p164 = new LinearLayout.LayoutParams(WC, WC);
		p164.leftMargin = Utils.getRealPixel(20);
		p164.rightMargin = Utils.getRealPixel(20);
		p164.gravity = Gravity.CENTER_VERTICAL;
		ivRecommend.setImageResource(R.drawable.mypage_encourage_icon);
		reclayout.addView(ivRecommend, p164);
		
		tvRecomm=new TextView(context);
		LinearLayout.LayoutParams p165 = new LinearLayout.LayoutParams(WC, WC);
		p165.gravity = Gravity.CENTER_VERTICAL;
		tvRecomm.setText("鼓励「在一起」");
		tvRecomm.setTextColor(getResources().getColorStateList(R.color.textview_black_selector5));
		tvRecomm.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
		reclayout.addView(tvRecomm, p165);
			
		//占位
		reclayout1 = new LinearLayout(context);
		LinearLayout.LayoutParams p166 = new LinearLayout.LayoutParams(0, WC);
		p166.weight = 1;
		reclayout1.setOrientation(LinearLayout.HORIZONTAL);
		reclayout1.setLayoutParams( p166 );
		reclayout.addView(reclayout1);
		
		ivRight7 = new ImageView(context);
		LinearLayout.LayoutParams p167 = new LinearLayout.LayoutParams(WC, WC);
		p167.rightMargin = Utils.getRealPixel(30);
		p167.leftMargin = Utils.getRealPixel(20);
		p167.gravity = Gravity.CENTER_VERTICAL;
		ivRight7.setImageResource(R.drawable.mypage_right_icon);
		reclayout.addView(ivRight7, p167);
		llayout4.addView(reclayout);
		
		// The market row is built only when ConfigIni.hideAppMarket is false. Otherwise moreLayout
		// stays null, and initListener checks for that before adding its click handler.
		if(!ConfigIni.hideAppMarket){
			moreLayout = new LinearLayout(context);
			LinearLayout.LayoutParams p168 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(88));
			moreLayout.setOrientation(LinearLayout.HORIZONTAL);
			moreLayout.setBackgroundResource(R.drawable.textview_white_selector3);
			moreLayout.setLayoutParams( p168 );
			// The margin is set on the params object already attached to moreLayout, so it still
			// applies at layout time.
			p168.topMargin = Utils.getRealPixel(20);
			llayout4.addView(moreLayout);
				
			mMoreAppIcon=new ImageView(context);
			LinearLayout.LayoutParams p169 = new LinearLayout.LayoutParams(WC, WC);
			p169.leftMargin = Utils.getRealPixel(20);
			p169.rightMargin = Utils.getRealPixel(20);
			p169.gravity = Gravity.CENTER_VERTICAL;
			mMoreAppIcon.setImageResource(R.drawable.more_app_normal);
			moreLayout.addView(mMoreAppIcon, p169);
			
			tvMoreApp=new TextView(context);
			LinearLayout.LayoutParams p170 = new LinearLayout.LayoutParams(WC, WC);
			p170.gravity = Gravity.CENTER_VERTICAL;
			tvMoreApp.setText("更多有趣app");
			tvMoreApp.setTextColor(getResources().getColorStateList(R.color.textview_black_selector5));
			tvMoreApp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
			moreLayout.addView(tvMoreApp, p170);
				
			//占位
			moreLayout1 = new LinearLayout(context);
			LinearLayout.LayoutParams p171 = new LinearLayout.LayoutParams(0, WC);
			p171.weight = 1;
			moreLayout1.setOrientation(LinearLayout.HORIZONTAL);
			moreLayout1.setLayoutParams( p171 );
			moreLayout.addView(moreLayout1);
			
			ivRight9 = new ImageView(context);
			LinearLayout.LayoutParams p172 = new LinearLayout.LayoutParams(WC, WC);
			p172.rightMargin = Utils.getRealPixel(30);
			p172.leftMargin = Utils.getRealPixel(20);
			p172.gravity = Gravity.CENTER_VERTICAL;
			ivRight9.setImageResource(R.drawable.mypage_right_icon);
			moreLayout.addView(ivRight9, p172);
		}
		
		tvHorizontalLine5 = new TextView(context);
		// Strip 100 tall at the end of the last group, leaving space below the menu rows.
		LinearLayout.LayoutParams p168 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(100));
		tvHorizontalLine5.setBackgroundResource(R.drawable.mypage_vertival_line);
		llayout4.addView(tvHorizontalLine5,p168);
		
mScrollLayout.addView(llayout4);
		
	// getNavigationBar also assigns mGroup, which initListener, onStart and onClose use.
	LinearLayout.LayoutParams p169 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(100));
	llayout.addView(getNavigationBar(context), p169);

	addView(llayout);
	}

	/**
	 * 加载 listener
	 * @param context
	 */
	private void initListener(final Context context){
		// Most handlers follow one order. An optional ViewOnClickAction.viewOnClick gate comes
		// first, and a false result drops the tap. Then the target page is loaded, shown with
		// AppContext.popup, and handed data through callMethod when mCurrentInfo exists.
		mEditLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!ViewOnClickAction.viewOnClick(R.integer.我的_编辑)){
					return;
				}
				IPage page= PageLoader.loadPage(PageLoader.PAGE_EDITUSER, context);
				AppContext.popup(page, true);
				if(mCurrentInfo != null){
					page.callMethod("setMyInfo", mCurrentInfo);
				}
			}
		});
		
		// The posts cell has no viewOnClick gate; it only records a usage count before opening the
		// user page.
		llayout11.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TongJi.add_using_count_id(R.integer.我的_我的秀);
				IPage loadPage = PageLoader.loadPage(PageLoader.PAGE_USER, getContext());
				AppContext.popup(loadPage, true);
				if(mCurrentInfo != null){
					loadPage.callMethod("setMyInfo", mCurrentInfo);
				}
			}
		});
		llayout12.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!ViewOnClickAction.viewOnClick(R.integer.我的_关注)){
					return;
				}
				IPage loadPage = PageLoader.loadPage(PageLoader.PAGE_CARELIST, getContext());
				AppContext.popup(loadPage, true);
				// Needs both mCurrentInfo and its mInfo; without them the care list page opens
				// with no user id.
				if(mCurrentInfo != null && mCurrentInfo.mInfo != null){
					loadPage.callMethod("setData", mCurrentInfo.mInfo.userId);
				}
			}
		});
		rlayout13.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!ViewOnClickAction.viewOnClick(R.integer.我的_粉丝)){
					return;
				}
				// Opening the fans list clears the new-fans badge: newFansCount is zeroed in the
				// model and message 1 empties tvNewFansNum on mHander's thread. Nothing opens
				// while no profile has loaded.
				if(mCurrentInfo != null){
					mCurrentInfo.newFansCount = 0;
					mHander.sendEmptyMessage(1);
					IPage loadPage = PageLoader.loadPage(PageLoader.PAGE_FANSLIST, getContext());
					AppContext.popup(loadPage, true); 
					if(mCurrentInfo != null){
						loadPage.callMethod("setData", mCurrentInfo.mInfo.userId);
					}
				}
			}
		});
		//我的收藏点击事件
		collectlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {	
			IPage page = PageLoader.loadPage(PageLoader.PAGE_COLLECT_THREAD, context);
			AppContext.popup(page, true);	
			}
		});
		//我的发言
	spklayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
			IPage page = PageLoader.loadPage(PageLoader.PAGE_MY_THREAD, context);
			AppContext.popup(page, true);	
			}
		});
		//cc币
	levellayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				// The level row records a usage count and passes only ccInfo, which may be null,
				// to the coin and level page.
				TongJi.add_using_count_id(R.integer.我的_我的cc币和登等级);
				IPage page = PageLoader.loadPage(PageLoader.PAGE_MY_CCB_LEVEL, context);
				AppContext.popup(page, true);
				if(mCurrentInfo != null){
					page.callMethod("setData", mCurrentInfo.ccInfo); 
				}
			}
		});
		//我的圈子
	mCircleLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if(!ViewOnClickAction.viewOnClick(R.integer.我的_我的圈子页)){
					return;
				}
				IPage page = PageLoader.loadPage(PageLoader.PAGE_MY_CIRCLE, context); 
				// Uses the stored login uid rather than mCurrentInfo, so this page can open before
				// profile data arrives.
				page.callMethod("setData", Configure.getLoginUid()); 
				AppContext.popup(page, true); 
				
			}
		});
	
		//设置
	settinglayout.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {	
			TongJi.add_using_count_id(R.integer.我的_设置);
				IPage page = PageLoader.loadPage(PageLoader.PAGE_SETTING, context);
				// Here the data is passed before popup, unlike the other handlers.
				if(mCurrentInfo != null){
					page.callMethod("setData", mCurrentInfo);
				}
				AppContext.popup(page, true);
			}
	});
	
		
		//鼓励在一起
	reclayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				TongJi.add_using_count_id(R.integer.我的_鼓励在一起);
			try 
			{
				Uri uri = Uri.parse("market://details?id="+circlePkg);	
				Intent it = new Intent(Intent.ACTION_VIEW, uri);	
				getContext().startActivity(it);
			} catch (ActivityNotFoundException e)
			{	
				Toast.makeText(getContext(), "没有安装应用市场", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
		    }
			}
		});
		
		//更多有趣APP
		if(moreLayout != null){
			moreLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {	
					IPage iPage = PageLoader.loadPage(PageLoader.PAGE_MARKET, getContext());
					AppContext.popup(iPage, true);
				}
			});
		}
		mGroup.setOnCheckLinster(new HomePageNavigationBar.onCheckListener() {
			@Override
			public void onChecked(int checkedId) {
				// Ids 0 to 3 switch to the other tabs. 4 is this page, which getNavigationBar
				// preselects, so that case does nothing.
				switch(checkedId){
				case 0://	相遇页
					AppContext.openMeetPage();
					break;
				case 1://	邂逅页
					AppContext.openFriendPage();
					break;
				case 2://	圈子页
					AppContext.openCirclePage();
					break;
				case 3://	聊天页
					AppContext.openChatListPage();
					break;
				case 4://	我的页
					break;
				}
				
			}
		});
	}	
	
	/**初始化弹窗，主要存在编辑*/
	private void initPupWin(final Context context) {
		// Full-page overlay in translucent black (alpha 0x5a), added after llayout so it is drawn
		// above the whole page.
		pupLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(MP, MP);
		pupLayout.setBackgroundColor(0x5a000000);
		addView(pupLayout,rp);
		
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams rp1 = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel(136));
		// The bar is 136 tall and its top margin is getScreenW() - 136, so its bottom edge meets
		// the bottom of the carousel, whose height is getScreenW().
		rp1.topMargin = Utils.getScreenW() - Utils.getRealPixel(136);
		pupLayout.addView(ll,rp1);
		
		LinearLayout edit1layout = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WC, WC);
		lp.gravity = Gravity.CENTER_VERTICAL;
		edit1layout.setGravity(Gravity.CENTER);
		edit1layout.setOrientation(LinearLayout.HORIZONTAL);
		edit1layout.setBackgroundResource(R.drawable.mypage_edit_btn_selector);
		
		ll.addView(edit1layout,lp);
	
			//编辑文字
			tvEdit = new TextView(context);
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(WC,WC);
			lp1.gravity = Gravity.CENTER;
			tvEdit.setText("编辑");
			tvEdit.setTextColor(0xffffffff);
			tvEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
			edit1layout.addView(tvEdit, lp1);
			
			//箭头
			ivRight = new ImageView(context);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(WC,WC);
			lp2.gravity = Gravity.CENTER_VERTICAL;
			lp2.rightMargin = Utils.getRealPixel(30);
			lp2.leftMargin = Utils.getRealPixel(8);
			ivRight.setImageResource(R.drawable.mypage_right_icon);
			ll.addView(ivRight,lp2);
			
		
		ImageView pupImageView = new ImageView(context);
		pupImageView.setImageResource(R.drawable.mypage_edit_guide);
		RelativeLayout.LayoutParams rp2 = new RelativeLayout.LayoutParams(WC, WC);
		rp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// A top margin of getScreenW() - 305 places the guide image above the edit bar, at the
		// right edge.
		rp2.topMargin = Utils.getScreenW() - Utils.getRealPixel(305);
		
		pupLayout.addView(pupImageView,rp2);
		pupImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only tapping the guide image hides the overlay; onBack checks this visibility.
				pupLayout.setVisibility(View.GONE);
			}
		});
		
		// Moves the guide up and down between translationY 10 and 0 over one second, repeating
		// indefinitely.
		ObjectAnimator scaleXOA = ObjectAnimator.ofFloat(pupImageView,"translationY",new float[]{10, 0,10});
		scaleXOA.setDuration(1000);
		scaleXOA.setRepeatCount(ObjectAnimator.INFINITE);
		scaleXOA.start();
		
		// 拦截点击，避免穿透到下层
		pupLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
	}
	
	private void shareSendListner() {
		// Precondition: shareCore must be set before this call, because it is dereferenced
		// directly. Every send result, success or not, shows its message in a toast.
		shareCore.setOnSendListener(new ShareCore.OnSendListener() {
			@Override
			public void onSend(int platform, boolean isSuccess, String message) {
				Toast.makeText(getContext(), "msg:"+message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * 获取缓存数据
	 */
	private void getCacheData() {
		// Queued to the worker thread; the result comes back as GET_CACHE_USER_INFO_DATA_1.
		getInfoHandler.sendEmptyMessage(GET_CACHE_USER_INFO_DATA);
	}

	/**
	 * 获取我的请求
	 */
	private void getMyInfo() {
		// Used after the cache render and on REFRESH_MYPAGE. The result comes back as
		// GET_USER_INFO_DATA_1 and is rendered like the cached one.
		getInfoHandler.sendEmptyMessage(GET_USER_INFO_DATA);
	}

	/**
	 * 设置My Info
	 * @param result
	 */
	private void setMyInfo(MyInfo result) {
		// A null result, such as an empty cache, leaves the page unchanged. Everything else runs
		// in one try block, so the first exception stops all later updates and only a log line
		// records it. Examples are a null field or a level string that Integer.parseInt rejects.
		// mCurrentInfo is assigned first, so it already points at the new result even then.
		if (result != null) {
			try {
				mCurrentInfo = result;
				// With isReadCache true, tags are appended to whatever mTagList holds; otherwise
				// the list is cleared first so it mirrors result.mTags.
				if (isReadCache) {
					for(UserTag tag:result.mTags){
						mTagList.add(tag);
					}
				}else{
					mTagList.clear();
					for(UserTag tag:result.mTags){
						mTagList.add(tag);
					}
				}
				
				// Copies the URL list into an array for the carousel.
				String[] imgarr = new String[result.imgs.size()];
				for(int i=0;i<imgarr.length;i++){
					imgarr[i]=result.imgs.get(i);
				}
				ish.setImages(imgarr);
				ish.setRoundCover(false);
				// With one image or none, scrolling is off and autoplay stopped; with two or more,
				// both are on. onResume applies the same more-than-one test.
				if(imgarr.length <=1){
					ish.setIsScoll(false);
					ish.stop();
				}else{
					ish.setIsScoll(true);
					ish.play();
				}
				
				/////性别
				if("男".equals(result.mInfo.gender)){
					ivMale.setVisibility(View.VISIBLE);
					ivFemale.setVisibility(View.GONE);
				}else if ("女".equals(result.mInfo.gender)) {
					ivMale.setVisibility(View.GONE);
					ivFemale.setVisibility(View.VISIBLE);
				}
				/////名称
				tvName.setText(result.mInfo.nickName);
				/////CC等级图标
				ivLevel.setImageResource(BitmapUtil.getCCLevelLv(Integer.parseInt(result.mInfo.level)));
				
				// The coin count and the menu-row level icon change only when ccInfo is present.
				if(result.ccInfo != null){
					//cc币
					tvCCbiCount.setText(result.ccInfo.useableCredit);
					ivLevelIcon.setImageResource(BitmapUtil.getCCLevelLv(Integer.parseInt(result.ccInfo.ccLevel)));
				}
				
				//地址
				tvCity.setText(result.mInfo.locationName);
				
				////签名
				if(!TextUtils.isEmpty(result.mInfo.motto)){
					tvSign.setText(result.mInfo.motto);
				}else{
					tvSign.setText(mCurrentInfo.mInfo.motto_default);
				}
				
				
				////展示
				tvShowNum.setText(String.valueOf(result.mShowCount));
				/////关注
 				tvAttentionNum.setText(String.valueOf(result.mCareCount));
				
				/////粉丝
				tvFansNum.setText(String.valueOf(result.mFansCount));
				////专家
				if (result.mInfo.isKol == 1) {
					ivMaster.setVisibility(View.VISIBLE);
					if(!TextUtils.isEmpty(result.mInfo.kol_remark)){
						mKolRemarkLayout.setVisibility(View.VISIBLE);
						mKolRemarkText.setText("在一起认证:  "+result.mInfo.kol_remark);
					}
				} else {
					ivMaster.setVisibility(View.GONE);
				}
				
				////	////////////////获取我的主页抽取的值/////////////////
				if(result.element !=null){
					
					/////头部
					tvEdit.setText(result.element.editUser.uiWidget.text);
					
					//我的关注
					tvAttention.setText(result.element.follow.uiWidget.text);
					//我的粉丝
					tvFans.setText(result.element.fans.uiWidget.text);
					
					//我的收藏
					tvCollect.setText(result.element.mineFav.uiWidget.text);
					//我的发言
					tvSpeech.setText(result.element.minePost.uiWidget.text);
					
					////CC币和等级
					tvCCLevel.setText(result.element.mineCredit.uiWidget.text);
					/////设置
					tvSetting.setText(result.element.setting.uiWidget.text);
				}
				
				// For example, newFansCount 4 shows "+4"; 0 clears the badge.
				if(result.newFansCount != 0){
					tvNewFansNum.setText("+"+result.newFansCount);
				}else {
					tvNewFansNum.setText("");
				}
				
				// Stores the expert flag as a string, for example "1", then saves the
				// configuration.
				Configure.setKOL(String.valueOf(result.mInfo.isKol));
				Configure.saveConfig(getContext());
				
			} catch (Exception e) {
				Log.i("abc", "Exception:"+e);
			}
		}
	}

	/**
	 * Fetches the follow count off the UI thread and writes it to the follow counter on the UI
	 * thread. An empty or null result leaves the label unchanged. Only the label changes, not
	 * mCurrentInfo.
	 */
	private class GetMyFollowCount extends AsyncTask<String,Void,String> {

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
	
	/**
	 * 获取我的秀
	 */
	private class GetMyOpusCount extends AsyncTask<String,Void,MyInfo> {
		/**
		 * Requests the user data for the id passed to execute (mUserId) and copies its post count
		 * into the counter; a null result changes nothing.
		 */
		@Override
		protected MyInfo doInBackground(String... params) {
			return ReqData.reqUserData("", params[0]);
		}

		@Override
		protected void onPostExecute(MyInfo result) {
			if (result != null) {
				// 我的秀
				tvShowNum.setText(result.mShowCount);
				super.onPostExecute(result);
			}
		}
	}
	
	/** 以消息传递的方式处理网络反馈 **/
	private Handler mHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 1 clears the new-fans badge; 2 and 3 show the male or female icon.
			if (msg.what == 1){//当更新后，粉丝数改变时
				tvNewFansNum.setText("");
			}else if (msg.what == 2) {
				ivMale.setVisibility(View.VISIBLE);
				ivFemale.setVisibility(View.GONE);
			} else if (msg.what == 3) {
				ivMale.setVisibility(View.GONE);
				ivFemale.setVisibility(View.VISIBLE);
			} else if (msg.what == GET_CACHE_USER_INFO_DATA_1) {
				// The cached data is rendered first and only then is the network request queued,
				// so the fresher result arrives after the cached one and overwrites it.
				setMyInfo((MyInfo) msg.obj);
				getMyInfo();
			} else if (msg.what == GET_USER_INFO_DATA_1) {
				setMyInfo((MyInfo) msg.obj);
			}
		}
	};

	/**
	 * Profile tags, filled by setMyInfo and replaced by REFRESH_AFTER_EDIT_TAG.
	 */
	private List<UserTag> mTagList = new ArrayList<UserTag>();
	/**
	 * Each branch is a separate if, so every event is tested against all of them. Parameter
	 * positions are fixed per event; for the edit events params[0] is the new value.
	 */
	Event.OnEventListener mEventListener = new Event.OnEventListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onEvent(EventId event, Object[] params) {
			//刷新我的数据
			if(event == EventId.REFRESH_MYPAGE){
				getMyInfo();
			}
			// Updates both the model, when one exists, and the label, so pages opened later with
			// mCurrentInfo see the new nickname.
			if(event == EventId.AFTER_EDITNICKNAME){
				if (mCurrentInfo != null) {
					mCurrentInfo.mInfo.nickName = (String) params[0];
				}
				tvName.setText((String)params[0]);
			}
			//修改性别
			if (event == EventId.AFTER_EDITSEX) {
				if(mCurrentInfo != null){
					mCurrentInfo.mInfo.gender = (String) params[0];
				}
				// Any value other than 男 shows the female icon; the swap goes through mHander
				// messages 2 and 3.
				if("男".equals(params[0].toString())){
					mHander.sendEmptyMessage(2);
				}else {
					mHander.sendEmptyMessage(3);
				}
			}
			
			// 刷新我的关注数
			if (event == EventId.REFRESH_AFTER_EDIT_FOLLOW){
				new GetMyFollowCount().execute();
			}
			// Writes the new value into ccInfo.creditValue when the model has one, and always into
			// the coin label.
			if (event == EventId.REFRESH_CCB){
				if (mCurrentInfo != null && mCurrentInfo.ccInfo != null) {
					mCurrentInfo.ccInfo.creditValue = (String) params[0];
				}
				tvCCbiCount.setText((String) params[0]);
			}
			
			if (event == EventId.AFTER_EDITCITY) {
				if (mCurrentInfo != null) {
					mCurrentInfo.mInfo.locationName=(String) params[0];
				}
				tvCity.setText((String)params[0]);
			}
			// The birthday has no label here, so it is only kept in the model. params 0 to 3 are
			// the full value and its year, month and day parts. The event is ignored when no
			// profile is loaded.
			if (event == EventId.AFTER_EDITBIRTHDAY && mCurrentInfo != null) {
				mCurrentInfo.mInfo.birthday=(String) params[0];	
				mCurrentInfo.mInfo.year = (String) params[1];
				mCurrentInfo.mInfo.mouth = (String) params[2];
				mCurrentInfo.mInfo.day = (String) params[3];
			}
			
			// Replaces the carousel images without changing the scroll or play state set earlier.
			if(event == EventId.REFRESH_AFTER_EDIT_IMAGE){
				List<String> list = (List<String>) params[0];
				String[] arr = new String[list.size()];
				for(int i=0;i<list.size();i++){
					arr[i] = list.get(i);
				}
				ish.setImages(arr);
			}
			
			if(event == EventId.REFRESH_MYPAGE_SHOWCOUNT){
				// Queries the post count for mUserId on an AsyncTask.
				new GetMyOpusCount().execute(mUserId);
			}
			
			if(event == EventId.REFRESH_MYPAGE_FANSCOUNT){
				// The fans count is fetched on a new thread. An empty result or the literal string
				// "null" is dropped. Otherwise the model is updated on that thread and the label
				// through mHander.post.
				new Thread(new Runnable() {
					@Override
					public void run() {
						final String fansCount = ReqData.getFansCount();
						if(!TextUtils.isEmpty(fansCount)&&!"null".equals(fansCount)){
							if(mCurrentInfo != null){
								mCurrentInfo.mFansCount = fansCount;
							}
							mHander.post(new Runnable() {
								@Override
								public void run() {
									tvFansNum.setText(fansCount);
								}
							});
						}
					}
				}).start();
			}

			/** 编辑页面--标签刷新 */
			if (event == EventId.REFRESH_AFTER_EDIT_TAG) {
				// Any failure, such as an element that is not a UserTag, is swallowed after the
				// clear and can leave mTagList empty or partly filled.
				try {
					mTagList.clear();
					List<UserTag> getData = (List<UserTag>) params[0];
					for(UserTag tag:getData){
						mTagList.add(tag);
					}
				} catch (Exception e) {
				}
			}
			//修改签名
			if (event == EventId.AFTER_EDITSIGN) {
				// With no profile loaded, the raw text is shown and return ends onEvent. This is
				// the last check, so no other branch is skipped.
				if (mCurrentInfo == null) {
					tvSign.setText((String) params[0]);
					return;
				}
				mCurrentInfo.mInfo.motto=(String) params[0];
				// Empty text falls back to motto_default, matching setMyInfo.
				if(!TextUtils.isEmpty(mCurrentInfo.mInfo.motto)){
					tvSign.setText(mCurrentInfo.mInfo.motto);
				}else {
					tvSign.setText(mCurrentInfo.mInfo.motto_default);
				}
			}
		}
	};
	
	
	/**
	 * Creates the bar with index 4, this page's tab, preselected, and calls
	 * setAutoChangeBtnState(false) before returning it for the bottom of llayout.
	 */
	private View getNavigationBar(Context context){
		mGroup = new HomePageNavigationBar(context);
		mGroup.setCheckById(4);
		mGroup.setAutoChangeBtnState(false);
		return mGroup;
	
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		// Forwards activity results to the share component when one exists, then lets BasePage
		// handle them.
		System.out.println("MyPage回调");
		if(shareCore != null){
			shareCore.onActivityResult(requestCode, resultCode, data);
		}
		return super.onActivityResult_2(requestCode, resultCode, data);
	}

	@Override
	public void onStart() 
	{
		// Refreshes the chat tab's red spot with the current unread count each time the page
		// starts.
		mGroup.mChatBtn.showRedSpot(NotificationDataUtils.getInstance().getChatIconUnreadCount());
		super.onStart();
	}
	@Override
	public void onPause() {
		// Carousel autoplay stops while paused; onResume restarts it only when there is more than
		// one image, matching setMyInfo.
		ish.stop();
		super.onPause();
	}

	@Override
	public void onResume() {
		if(mCurrentInfo != null && mCurrentInfo.imgs.size() > 1){
			ish.play();
		}
		super.onResume();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public boolean onBack() {
		// Back is always consumed. With the guide overlay absent or hidden, it asks to confirm
		// leaving the app. While the overlay shows, back does nothing and the overlay stays until
		// its image is tapped.
		if(pupLayout == null || pupLayout.getVisibility() != View.VISIBLE){
			AppContext.confirmExit(getContext());
		}
		return true;
	}
	
	@Override
	public void onClose() {
		// Teardown order: quit the worker looper, stop downloads and image loading, close the
		// carousel, and unregister from Event so no more callbacks reach this page. Then clear the
		// navigation bar, request garbage collection and run BasePage cleanup.
		if(mHandlerThread != null){
			mHandlerThread.quit();
		}
		mDnImg.stopAll();
		mLoader.close();
		if(ish != null){
			ish.close();
		}
		if(mEventListener != null){
			Event.removeListener(mEventListener);
		}
		mGroup.clear();
		System.gc();
		super.onClose();
	}
	/**
	 * Declared after initialize, which uses it, but as a field initializer it is created before
	 * any constructor body runs.
	 */
	private ListViewImgLoader 		mLoader				= new ListViewImgLoader();
	/**
	 * Package id placed in the store link opened by the encourage row.
	 */
	private String circlePkg = "com.garnefen.circle";
	
}
