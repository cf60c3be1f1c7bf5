/*
 * Builds a scrollable page, entirely in code, that shows one circle's profile, owner, optional
 * shop details and post statistics, and then fills it from a server request. Each constructor
 * calls initlize, which counts a page use, builds the view tree and registers an event listener.
 * getParams must then be called with the circle id; it starts getCircleInfomation, which fetches
 * the data on a background thread and posts the result to setCircleInfo through mHandler. The
 * stored result and shop coordinates are later read by the click listener to open the modify page,
 * the owner's profile or a map screen. onClose drops queued posts and unregisters the event
 * listener.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.utils.MyBitmapFactoryV2;

import com.velrivex.common.circle.CircleInfo.CirclePageInfo;
import com.velrivex.common.circle.CustomScrollView.ScrollViewListener;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.gaode.GaoDeMap;
import com.velrivex.common.mqtt_v2.utils.StrUtils;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.Event.OnEventListener;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.velrivex.utils.dn.DnImg.OnDnImgListener;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.AppContext;

import org.json.JSONObject;

public class CircleInfomation extends BasePage {
	/**
	 * Scratch layout params, replaced with a new instance before each addView, so no two views
	 * share one params object.
	 */
	private LinearLayout.LayoutParams lParams;
	private RelativeLayout.LayoutParams rParams;
	private static final int WC = -2;//wrap_content
	private static final int MP = -1;//match_parent
	private TextView circleName,memberNum,threadNum,replayNum,cmpNum,infoType,ctime, summeryTv;
	private ImageView bgImageView,coverImage;//封面
	private ImageView topBg;//顶部背景
	private DnImg dnImg;
	/**
	 * A Handler created this way binds to the Looper of the constructing thread, so posts from the
	 * fetch thread run where the views were built.
	 */
	private Handler mHandler = new Handler();
	private LinearLayout modifyLayout;//修改按钮容器
	private FrameLayout coverfLayout;//背景图容器
	private TextView topTitle,createrTv;//创建者昵称
	private ImageView mBack,createrIv;
	/**
	 * Set only by getParams and sent to the server as quan_id; it stays 0 until then.
	 */
	private int mCircleId;
	/**
	 * Last non-null server result. It stays null until the first fetch returns, and the modify and
	 * owner clicks check it before use.
	 */
	private CirclePageInfo tagInfo;
	private LinearLayout shopInfo,shopNameLayout,addressLayout,telLayout;//商家的信息、店名布局、地址布局、电话布局
	private ImageView shopIv,addressIv,telIv;
	private TextView shopName,addressTv,telTv;
	/**
	 * Copied from the server result only when non-blank, so each one stays null (or keeps an
	 * earlier value) otherwise; latitude and longitude together gate the map launch on address
	 * click.
	 */
	private String longitude = null,latitude = null,storeName=null,address=null,tel=null;
	

	public CircleInfomation(Context context) {
		super(context);
		initlize(context);//加载布局
	}

	public CircleInfomation(Context context, AttributeSet attrs) {
		super(context, attrs);
		initlize(context);//加载布局
	}

	public CircleInfomation(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initlize(context);//加载布局
	}
	
	/**
	 * The circle's information is fetched once getParams has handed over its id.
	 */
	private void initlize(Context context){
		// Records one use of this page before any view is built.
		TongJi.add_using_count_id(R.integer.圈子_圈子内页_圈子管理页_圈子资料页);
		initView(context);//布局控件的加载
		dnImg = new DnImg();//下载类
		// The matching removal is in onClose, so a page that is closed stops receiving the icon
		// and cover change events.
		Event.addListener(mEventListenr);
	}

	private void initView(Context context) {
		// Returning true consumes every touch that reaches the page itself, so taps on empty areas
		// do not fall through to views behind it; children with their own click listeners still
		// get their events first.
		setOnTouchListener(new OnTouchListener() {//拦截屏幕触摸
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		setBackgroundColor(0xffededed);
		
		// Root frame that stacks the scroll view and the top bar; topLayout is added last (at the
		// end of initView) so it draws above the scrolling content.
		FrameLayout frameLayout = new FrameLayout(context);//最外层的容器
		FrameLayout.LayoutParams fP = new FrameLayout.LayoutParams(MP,MP);
		addView(frameLayout,fP);
		
		FrameLayout topLayout = new FrameLayout(context);//顶部容器
		FrameLayout.LayoutParams fP1 = new FrameLayout.LayoutParams(MP,Utils.getRealPixel2(100));
		topBg = new ImageView (context);
		topBg.setScaleType(ScaleType.CENTER_CROP);//等比例居中显示，短边填充屏幕，另一边出现裁切部分
		topLayout.addView(topBg,fP1);
		// The bar background starts fully transparent; the scroll listener below raises it as the
		// content moves up.
		topBg.setAlpha(0);//初始透明度
		
		FrameLayout.LayoutParams fP2 = new FrameLayout.LayoutParams(WC,WC);
		fP2.gravity=Gravity.CENTER;
		topTitle = new TextView(context);
		topTitle.setTextColor(Color.WHITE);
		topTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);//字号
		topTitle.setTypeface(Typeface.DEFAULT_BOLD);
		topTitle.setMaxEms(7);//最多字符个数
		topTitle.setGravity(Gravity.CENTER);
		topTitle.setEllipsize(TruncateAt.END);
		topTitle.setSingleLine(true);
		topLayout.addView(topTitle,fP2);
		// The title starts hidden for the same reason and fades in together with topBg.
		topTitle.setAlpha(0);//初始透明度
		
		FrameLayout.LayoutParams fP3 = new FrameLayout.LayoutParams(WC,WC);
		fP3.gravity=Gravity.TOP|Gravity.LEFT;
		mBack = new ImageView(context);
		mBack.setImageResource(R.drawable.back_btn_img_selector);
		mBack.setOnClickListener(mListener);
		topLayout.addView(mBack,fP3);
		
		FrameLayout.LayoutParams fP4 = new FrameLayout.LayoutParams(WC,WC);
		fP4.gravity = Gravity.TOP | Gravity.RIGHT;//右上角显示
		modifyLayout = new LinearLayout(context);
		modifyLayout.setOrientation(LinearLayout.HORIZONTAL);//横向布局
		modifyLayout.setGravity(Gravity.CENTER_VERTICAL);//垂直居中
		modifyLayout.setOnClickListener(mListener);
		// The padding is part of modifyLayout, which is the click target, so the tappable area is
		// larger than the text and icon themselves.
		modifyLayout.setPadding(Utils.getRealPixel(20), Utils.getRealPixel(30), Utils.getRealPixel(30), Utils.getRealPixel(20));
		topLayout.addView(modifyLayout,fP4);
		
		lParams = new LinearLayout.LayoutParams(WC,WC);
		TextView modify = new TextView(context);
		modify.setText("修改");
		modify.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		modify.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));//粗体
		ColorStateList stateList = getResources().getColorStateList(R.color.circle_infomation_modify);//颜色选择器
		modify.setTextColor(stateList);//文字颜色选择器
		modifyLayout.addView(modify,lParams);
		
		lParams = new LinearLayout.LayoutParams(WC,WC);
		lParams.leftMargin = Utils.getRealPixel(10);
		ImageView icon = new ImageView(context);
		icon.setImageResource(R.drawable.circle_manager_update_icon_selector);
		modifyLayout.addView(icon,lParams);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MP,MP);
		// CustomScrollView is used instead of a plain scroll view because it reports offsets
		// through setScrollViewListener, which drives the top bar fade.
		CustomScrollView mScrollView = new CustomScrollView(context);
		frameLayout.addView(mScrollView,params);
		
		FrameLayout.LayoutParams sParams = new FrameLayout.LayoutParams(MP,MP);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		mScrollView.addView(layout,sParams);
		
		mScrollView.setScrollViewListener(new ScrollViewListener() {
			@Override
			public void onScrollChanged(CustomScrollView view, int x, int y,
					int oldx, int oldy) {
				// Both alphas follow 1.5 * y / coverHeight. For a cover frame 600 px tall, y = 200
				// gives 300 / 600 = 0.5 and y = 400 gives 1.0, so full opacity is reached at two
				// thirds of the cover height; the computed value passes 1 before y reaches the
				// full height, and at or past that height it is fixed at 1.
				if (y <= 0) {   //顶部完全透明
					topBg.setAlpha(0);
					topTitle.setAlpha(0);
                }else if(y > 0 && y < coverfLayout.getHeight()){ //滑动范围适中
                	topBg.setAlpha((y * 1.0f + (y * 1.0f / 2))/(coverfLayout.getHeight()*1.0f));
                	topTitle.setAlpha((y * 1.0f + (y * 1.0f / 2))/(coverfLayout.getHeight()*1.0f));
                }else if (y >= coverfLayout.getHeight()) {    //滑动到一定距离变为不透明
					topBg.setAlpha(1f);
					topTitle.setAlpha(1f);
                }
			}
		});
		lParams = new LinearLayout.LayoutParams(MP,WC);
		// The cover frame layers, in order, the cover picture, a half-transparent black overlay, a
		// white name strip and the round circle icon. Its height is the 384 unit picture plus the
		// 140 unit strip, which is the height the scroll listener compares against.
		coverfLayout = new FrameLayout(context);
		layout.addView(coverfLayout,lParams);
		
		FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(MP,Utils.getRealPixel(384));
		bgImageView = new ImageView(context);
		// Grey placeholder shown until the cover bitmap arrives.
		bgImageView.setBackgroundColor(0xff707070);
		bgImageView.setScaleType(ScaleType.CENTER_CROP);
		coverfLayout.addView(bgImageView,fParams);
		
		FrameLayout.LayoutParams fParams1 = new FrameLayout.LayoutParams(MP,Utils.getRealPixel(384));
		ImageView bg = new ImageView(context);
		bg.setBackgroundColor(0x80000000);
		coverfLayout.addView(bg,fParams1);
		
		FrameLayout.LayoutParams fParams2 = new FrameLayout.LayoutParams(MP,Utils.getRealPixel(140));
		// The strip begins where the 384 unit cover picture ends.
		fParams2.topMargin = Utils.getRealPixel(384);
		RelativeLayout nameLayout = new RelativeLayout(context);
		nameLayout.setBackgroundColor(Color.WHITE);
		coverfLayout.addView(nameLayout,fParams2);
		
		// The name sits centered in the bottom 88 units of the 140 unit strip, leaving the top 52
		// units for the part of the circle icon that overlaps the strip.
		rParams = new RelativeLayout.LayoutParams(MP,Utils.getRealPixel(88));
		rParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);//相对父容器靠底对齐	
		RelativeLayout rLayout = new RelativeLayout(context);
		nameLayout.addView(rLayout,rParams);
		
		rParams = new RelativeLayout.LayoutParams(WC,WC);
		rParams.addRule(RelativeLayout.CENTER_IN_PARENT);//居中显示
		circleName = new TextView(context);
		circleName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		circleName.setTextColor(Color.BLACK);
		circleName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));//粗体
		rLayout.addView(circleName,rParams);
		
		FrameLayout.LayoutParams fParams3 = new FrameLayout.LayoutParams(Utils.getRealPixel(136),Utils.getRealPixel(136));
		fParams3.gravity = Gravity.CENTER_HORIZONTAL;//水平居中
		// With a top margin of 296 and a size of 136, the icon spans 296 to 432, so 88 units sit
		// over the cover picture and 48 units hang into the white strip.
		fParams3.topMargin = Utils.getRealPixel(296);
		coverImage = new ImageView(context);
		coverImage.setScaleType(ScaleType.CENTER_CROP);
		coverImage.setId(R.id.circle_infomation_conver);
		coverImage.setBackgroundResource(R.drawable.circle_cover_bg);
		// The 4 unit padding lets the circle_cover_bg background show as a border around the
		// picture.
		coverImage.setPadding(Utils.getRealPixel(4), Utils.getRealPixel(4),	Utils.getRealPixel(4), Utils.getRealPixel(4));
		coverfLayout.addView(coverImage, fParams3);
		
		lParams = new LinearLayout.LayoutParams(MP,WC);
		lParams.topMargin = Utils.getRealPixel(20);
		LinearLayout myLayout = new LinearLayout(context);
		myLayout.setOrientation(LinearLayout.VERTICAL);
		myLayout.setBackgroundColor(Color.WHITE);
		layout.addView(myLayout,lParams);

		///////简介
		lParams = new LinearLayout.LayoutParams(MP,WC);
		LinearLayout summeryLayout = new LinearLayout(context);
		summeryLayout.setOrientation(LinearLayout.HORIZONTAL);
		myLayout.addView(summeryLayout,lParams);
		
		lParams = new LinearLayout.LayoutParams(WC,WC);
		lParams.leftMargin = Utils.getRealPixel(27);
		lParams.topMargin = Utils.getRealPixel(19);
		lParams.bottomMargin = Utils.getRealPixel(19);
		lParams.gravity = Gravity.TOP;
		TextView tv = new TextView(context);
		tv.setText("圈子简介");
		tv.setTextColor(0xff333333);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		summeryLayout.addView(tv,lParams);
		
		// Width MATCH_PARENT with weight 1 makes this container take the width left after the
		// label, and the text aligns to its right edge.
		lParams = new LinearLayout.LayoutParams(MP, WC);
		lParams.setMargins(Utils.getRealPixel(66), Utils.getRealPixel(15), Utils.getRealPixel(30), Utils.getRealPixel(15));
		lParams.weight = 1;
		RelativeLayout sLayout = new RelativeLayout(context);
		summeryLayout.addView(sLayout,lParams);
		
		rParams = new RelativeLayout.LayoutParams(WC,WC);
		rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);//右对齐
		summeryTv = new TextView(context);
		summeryTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		summeryTv.setTextColor(0xff999999);
		// This value is used in raw pixels for both the extra line spacing and the top padding,
		// not scaled through Utils.getRealPixel like the other sizes.
		int space = 8;
		summeryTv.setLineSpacing(space, 1);//行距
		summeryTv.setPadding(0, space, 0, 0);
		sLayout.addView(summeryTv,rParams);
		
		lParams = new LinearLayout.LayoutParams(MP, 1);
		lParams.leftMargin = Utils.getRealPixel(30);
		View line = new View(context);
		line.setBackgroundColor(0xffe6e6e6);
		myLayout.addView(line,lParams);
		
		///////创建者信息
		lParams = new LinearLayout.LayoutParams(MP,Utils.getRealPixel(118));
		LinearLayout createLayout = new LinearLayout(context);
		createLayout.setOrientation(LinearLayout.HORIZONTAL);
		createLayout.setGravity(Gravity.CENTER_VERTICAL);
		myLayout.addView(createLayout, lParams);
		
		lParams = new LinearLayout.LayoutParams(WC,WC);
		lParams.leftMargin = Utils.getRealPixel(27);
		TextView tv1 = new TextView(context);
		tv1.setText("圈主");
		tv1.setTextColor(0xff333333);
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		createLayout.addView(tv1,lParams);
		
		lParams = new LinearLayout.LayoutParams(WC,WC);
		lParams.weight = 1;
		lParams.rightMargin = Utils.getRealPixel(30);
		RelativeLayout clayout = new RelativeLayout(context);
		clayout.setGravity(Gravity.CENTER_VERTICAL);
		createLayout.addView(clayout,lParams);

		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(WC,WC);
		rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rl.addRule(RelativeLayout.CENTER_VERTICAL);
		createrTv = new TextView(context);
		createrTv.setTextColor(0xff999999);
		createrTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		// The owner name needs an id because the avatar below is positioned with LEFT_OF against
		// it; both views open the owner's profile when tapped.
		createrTv.setId(R.id.circle_detail_info_circle_name);
		createrTv.setOnClickListener(mListener);
		clayout.addView(createrTv,rl);
		
		// A 64 by 64 avatar to the left of the name; loadImage later fills it with a rounded
		// bitmap.
		RelativeLayout.LayoutParams rl1 = new RelativeLayout.LayoutParams(Utils.getRealPixel(64),Utils.getRealPixel(64));
		rl1.addRule(RelativeLayout.LEFT_OF,createrTv.getId());
		rl1.addRule(RelativeLayout.CENTER_VERTICAL);
		rl1.rightMargin = Utils.getRealPixel(16);
		createrIv = new ImageView(context);
		createrIv.setBackgroundResource(R.drawable.notice_user_img_bg);
		createrIv.setOnClickListener(mListener);
		clayout.addView(createrIv,rl1);
		
		lParams = new LinearLayout.LayoutParams(MP, 1);
		lParams.leftMargin = Utils.getRealPixel(30);
		View createrLine = new View(context);
		createrLine.setBackgroundColor(0xffe6e6e6);
		myLayout.addView(createrLine,lParams);
		
		///////圈子类型
		lParams = new LinearLayout.LayoutParams(MP,Utils.getRealPixel(86));
		LinearLayout typeLayout = new LinearLayout(context);
		typeLayout.setOrientation(LinearLayout.HORIZONTAL);
		typeLayout.setGravity(Gravity.CENTER_VERTICAL);
		myLayout.addView(typeLayout, lParams);
		
		lParams = new LinearLayout.LayoutParams(WC,WC);
		lParams.weight = 1;
		lParams.leftMargin = Utils.getRealPixel(27);
		TextView tv2 = new TextView(context);
		tv2.setText("圈子类型");
		tv2.setTextColor(0xff333333);
		tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		typeLayout.addView(tv2,lParams);
		
		lParams = new LinearLayout.LayoutParams(WC,WC);
		lParams.rightMargin = Utils.getRealPixel(30);
		infoType = new TextView(context);
		infoType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		infoType.setTextColor(0xff999999);
		typeLayout.addView(infoType,lParams);
		
		lParams = new LinearLayout.LayoutParams(MP, 1);
		lParams.leftMargin = Utils.getRealPixel(30);
		View line1 = new View(context);
		line1.setBackgroundColor(0xffe6e6e6);
		myLayout.addView(line1,lParams);
		
		///////创建时间
		lParams = new LinearLayout.LayoutParams(MP,Utils.getRealPixel(86));
		LinearLayout timeLayout = new LinearLayout(context);
		timeLayout.setOrientation(LinearLayout.HORIZONTAL);
		timeLayout.setGravity(Gravity.CENTER_VERTICAL);
		myLayout.addView(timeLayout,lParams);
		
		lParams = new LinearLayout.LayoutParams(WC, WC);
		lParams.leftMargin = Utils.getRealPixel(27);
		lParams.weight = 1;
		TextView tv3 = new TextView(context);
		tv3.setText("创建时间");
		tv3.setTextColor(0xff333333);
		tv3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		timeLayout.addView(tv3,lParams);
		
		lParams = new LinearLayout.LayoutParams(WC, WC);
		lParams.rightMargin = Utils.getRealPixel(30);
		ctime = new TextView(context);
		ctime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		ctime.setTextColor(0xff999999);
		timeLayout.addView(ctime,lParams);
		
		lParams = new LinearLayout.LayoutParams(MP, 1);
		lParams.leftMargin = Utils.getRealPixel(30);
		View line2 = new View(context);
		line2.setBackgroundColor(0xffe6e6e6);
		myLayout.addView(line2,lParams);
		
		/////////商家信息
		lParams = new LinearLayout.LayoutParams(MP,WC);
		lParams.topMargin = Utils.getRealPixel(20);
		// The whole shop block starts hidden and is shown only by getParams when hasShop is true.
		// Each row inside also starts hidden and is shown by setCircleInfo only when its value is
		// non-blank, so a row appears only when both hold.
		shopInfo = new LinearLayout(context);
		shopInfo.setOrientation(LinearLayout.VERTICAL);
		shopInfo.setBackgroundColor(Color.WHITE);
		layout.addView(shopInfo,lParams);
		shopInfo.setVisibility(View.GONE);
		
		//////商家信息店名
		shopNameLayout = new LinearLayout(context);
		lParams = new LinearLayout.LayoutParams(WC,WC);
		shopNameLayout.setOrientation(LinearLayout.VERTICAL);
		shopInfo.addView(shopNameLayout,lParams);
		shopNameLayout.setVisibility(View.GONE);
		
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		lParams = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(86));
		shopNameLayout.addView(linearLayout, lParams);
		
		shopIv = new ImageView(context);
		lParams = new LinearLayout.LayoutParams(WC,WC);
		lParams.leftMargin = Utils.getRealPixel(27);
		shopIv.setBackgroundResource(R.drawable.store_name);
		linearLayout.addView(shopIv, lParams);
		
		TextView tv4 = new TextView(context);
		lParams = new LinearLayout.LayoutParams(WC, WC);
		lParams.leftMargin = Utils.getRealPixel(6);
		tv4.setText("店名");
		tv4.setTextColor(0xff333333);
		tv4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		linearLayout.addView(tv4,lParams);
		
		lParams = new LinearLayout.LayoutParams(WC, WC);
		lParams.weight = 1;
		lParams.rightMargin = Utils.getRealPixel(30);
		RelativeLayout clayout1 = new RelativeLayout(context);
		clayout1.setGravity(Gravity.CENTER_VERTICAL);
		linearLayout.addView(clayout1,lParams);
		
		rParams = new RelativeLayout.LayoutParams(WC,WC);
		rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);//右对齐
		rParams.addRule(RelativeLayout.CENTER_VERTICAL);
		shopName = new TextView(context);
		lParams = new LinearLayout.LayoutParams(WC,WC);
		shopName.setTextColor(0xff999999);
		shopName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
		clayout1.addView(shopName,rParams);
		
		lParams = new LinearLayout.LayoutParams(MP, 1);
		lParams.leftMargin = Utils.getRealPixel(30);
		View createrLine1 = new View(context);
		createrLine1.setBackgroundColor(0xffe6e6e6);
		shopNameLayout.addView(createrLine1,lParams);
		
		//////商家信息地址
		addressLayout = new LinearLayout(context);
		lParams = new LinearLayout.LayoutParams(MP,WC);
		addressLayout.setOrientation(LinearLayout.VERTICAL);
		addressLayout.setVisibility(View.GONE);
		shopInfo.addView(addressLayout,lParams);
		addressLayout.setVisibility(View.GONE);
		
		LinearLayout linearLayout1 = new LinearLayout(context);
		linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
		lParams = new LinearLayout.LayoutParams(MP, WC);
		addressLayout.addView(linearLayout1, lParams);
		
		addressIv = new ImageView(context);
		lParams = new LinearLayout.LayoutParams(WC,WC);
		lParams.leftMargin = Utils.getRealPixel(27);
		lParams.topMargin = Utils.getRealPixel(25);
		addressIv.setBackgroundResource(R.drawable.address_icon);
		linearLayout1.addView(addressIv, lParams);
		
		TextView tv5 = new TextView(context);
		lParams = new LinearLayout.LayoutParams(WC, WC);
		lParams.leftMargin = Utils.getRealPixel(6);
		lParams.topMargin = Utils.getRealPixel(21);
		lParams.bottomMargin = Utils.getRealPixel(17);
		lParams.gravity = Gravity.TOP;
		tv5.setText("地址");
		tv5.setTextColor(0xff333333);
		tv5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		linearLayout1.addView(tv5,lParams);
		
		RelativeLayout cLayout = new RelativeLayout(context);
		lParams = new LinearLayout.LayoutParams(MP, WC);
		lParams.weight = 1;
		lParams.setMargins(Utils.getRealPixel(83), Utils.getRealPixel(15), Utils.getRealPixel(30), Utils.getRealPixel(15));
		linearLayout1.addView(cLayout, lParams);
		
		rParams = new RelativeLayout.LayoutParams(WC,WC);
		rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);//右对齐
		addressTv = new TextView(context);
		addressTv.setTextColor(0xff999999);
		addressTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
		// Tapping the address opens the map screen when coordinates were received.
		addressTv.setOnClickListener(mListener);
		space = 8;
		addressTv.setLineSpacing(space, 1);//行距
		addressTv.setPadding(0, space, 0, 0);
		cLayout.addView(addressTv,rParams);
		
		lParams = new LinearLayout.LayoutParams(MP, 1);
		lParams.leftMargin = Utils.getRealPixel(30);
		View createrLine2 = new View(context);
		createrLine2.setBackgroundColor(0xffe6e6e6);
		addressLayout.addView(createrLine2,lParams);
		
		//////商家信息电话
		telLayout = new LinearLayout(context);
		lParams = new LinearLayout.LayoutParams(WC, WC);
		telLayout.setOrientation(LinearLayout.VERTICAL);
		telLayout.setVisibility(View.GONE);
		shopInfo.addView(telLayout,lParams);
		telLayout.setVisibility(View.GONE);
		
		LinearLayout linearLayout2 = new LinearLayout(context);
		linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout2.setGravity(Gravity.CENTER_VERTICAL);
		lParams = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(86));
		telLayout.addView(linearLayout2, lParams);
		
		telIv = new ImageView(context);
		lParams = new LinearLayout.LayoutParams(WC, WC);
		lParams.leftMargin = Utils.getRealPixel(27);
		linearLayout2.addView(telIv, lParams);
		
		TextView tv6 = new TextView(context);
		lParams = new LinearLayout.LayoutParams(WC, WC);
		lParams.leftMargin = Utils.getRealPixel(6);
		tv6.setText("电话");
		tv6.setTextColor(0xff333333);
		tv6.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		linearLayout2.addView(tv6,lParams);
		
		lParams = new LinearLayout.LayoutParams(WC, WC);
		lParams.weight = 1;
		lParams.rightMargin = Utils.getRealPixel(30);
		RelativeLayout clayout2 = new RelativeLayout(context);
		clayout2.setGravity(Gravity.CENTER_VERTICAL);
		linearLayout2.addView(clayout2,lParams);
		
		rParams = new RelativeLayout.LayoutParams(WC,WC);
		rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);//右对齐
		rParams.addRule(RelativeLayout.CENTER_VERTICAL);
		telTv = new TextView(context);
		lParams = new LinearLayout.LayoutParams(WC,WC);
		telTv.setTextColor(0xff999999);
		telTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		telIv.setBackgroundResource(R.drawable.tel_icon);
		clayout2.addView(telTv,rParams);
		
		lParams = new LinearLayout.LayoutParams(MP, 1);
		lParams.leftMargin = Utils.getRealPixel(30);
		View createrLine3 = new View(context);
		createrLine3.setBackgroundColor(0xffe6e6e6);
		telLayout.addView(createrLine3,lParams);
		
		//////////////圈数据
		lParams = new LinearLayout.LayoutParams(MP,WC);
		lParams.topMargin = Utils.getRealPixel(20);
		LinearLayout circleInfo = new LinearLayout(context);
		circleInfo.setOrientation(LinearLayout.VERTICAL);
		circleInfo.setBackgroundColor(Color.WHITE);
		layout.addView(circleInfo,lParams);
		
		////////成员总数
		lParams = new LinearLayout.LayoutParams(MP,Utils.getRealPixel(86));
		LinearLayout memLayout = new LinearLayout(context);
		memLayout.setOrientation(LinearLayout.HORIZONTAL);
		memLayout.setGravity(Gravity.CENTER_VERTICAL);
		circleInfo.addView(memLayout,lParams);
		
		lParams = new LinearLayout.LayoutParams(WC,WC);
		lParams.weight = 1;
		lParams.leftMargin = Utils.getRealPixel(27);
		TextView tv7 = new TextView(context);
		tv7.setText("成员总数");
		tv7.setTextColor(0xff333333);
		tv7.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		memLayout.addView(tv7,lParams);
		
		lParams = new LinearLayout.LayoutParams(WC,WC);
		lParams.rightMargin = Utils.getRealPixel(30);
		memberNum = new TextView(context);
		memberNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		memberNum.setTextColor(0xff999999);
		memLayout.addView(memberNum,lParams);
		
		lParams = new LinearLayout.LayoutParams(MP, 1);
		lParams.leftMargin = Utils.getRealPixel(30);
		View line3 = new View(context);
		line3.setBackgroundColor(0xffededed);
		circleInfo.addView(line3,lParams);
		
		/////////帖子总数
		lParams = new LinearLayout.LayoutParams(MP,Utils.getRealPixel(86));
		LinearLayout threadLayout = new LinearLayout(context);
		threadLayout.setOrientation(LinearLayout.HORIZONTAL);
		threadLayout.setGravity(Gravity.CENTER_VERTICAL);
		circleInfo.addView(threadLayout,lParams);
		
		lParams = new LinearLayout.LayoutParams(WC,WC);
		lParams.weight = 1;
		lParams.leftMargin = Utils.getRealPixel(27);
		TextView tv8 = new TextView(context);
		tv8.setText("帖子总数");
		tv8.setTextColor(0xff333333);
		tv8.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		threadLayout.addView(tv8,lParams);
		
		lParams = new LinearLayout.LayoutParams(WC,WC);
		lParams.rightMargin = Utils.getRealPixel(30);
		threadNum = new TextView(context);
		threadNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		threadNum.setTextColor(0xff999999);
		threadLayout.addView(threadNum,lParams);
		
		lParams = new LinearLayout.LayoutParams(MP, 1);
		lParams.leftMargin = Utils.getRealPixel(30);
		View line4 = new View(context);
		line4.setBackgroundColor(0xffededed);
		circleInfo.addView(line4,lParams);
		
		////////跟帖总数
		lParams = new LinearLayout.LayoutParams(MP,Utils.getRealPixel(86));
		LinearLayout replayLayout = new LinearLayout(context);
		replayLayout.setOrientation(LinearLayout.HORIZONTAL);
		replayLayout.setGravity(Gravity.CENTER_VERTICAL);
		circleInfo.addView(replayLayout,lParams);
		
		lParams = new LinearLayout.LayoutParams(WC,WC);
		lParams.weight = 1;
		lParams.leftMargin = Utils.getRealPixel(27);
		TextView tv9 = new TextView(context);
		tv9.setText("跟帖总数");
		tv9.setTextColor(0xff333333);
		tv9.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		replayLayout.addView(tv9,lParams);
		
		lParams = new LinearLayout.LayoutParams(WC,WC);
		lParams.rightMargin = Utils.getRealPixel(30);
		replayNum = new TextView(context);
		replayNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		replayNum.setTextColor(0xff999999);
		replayLayout.addView(replayNum,lParams);
		
		lParams = new LinearLayout.LayoutParams(MP, 1);
		lParams.leftMargin = Utils.getRealPixel(30);
		View line5 = new View(context);
		line5.setBackgroundColor(0xffededed);
		circleInfo.addView(line5,lParams);
		
		///////评论总数
		lParams = new LinearLayout.LayoutParams(MP,Utils.getRealPixel(86));
		LinearLayout cmpLayout = new LinearLayout(context);
		cmpLayout.setOrientation(LinearLayout.HORIZONTAL);
		cmpLayout.setGravity(Gravity.CENTER_VERTICAL);
		circleInfo.addView(cmpLayout,lParams);
		
		lParams = new LinearLayout.LayoutParams(WC,WC);
		lParams.weight = 1;
		lParams.leftMargin = Utils.getRealPixel(27);
		TextView tv10 = new TextView(context);
		tv10.setText("评论总数");
		tv10.setTextColor(0xff333333);
		tv10.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		cmpLayout.addView(tv10,lParams);
		
		lParams = new LinearLayout.LayoutParams(WC,WC);
		lParams.rightMargin = Utils.getRealPixel(30);
		cmpNum = new TextView(context);
		cmpNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		cmpNum.setTextColor(0xff999999);
		cmpLayout.addView(cmpNum,lParams);
		
		//底部的空白区域
		lParams = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(30));
		View bottomLine = new View(context);
		bottomLine.setBackgroundColor(0xffededed);
		layout.addView(bottomLine,lParams);
		
		FrameLayout.LayoutParams fP5 = new FrameLayout.LayoutParams(MP,WC);
		frameLayout.addView(topLayout,fP5);
	}
	
	//获取圈子信息
	private void getCircleInfomation() {
		// The request runs on a new thread so the network call stays off the thread that owns the
		// views; only the result is handed back through mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject postJson = new JSONObject();
				try {
					postJson.put("quan_id", mCircleId);
					postJson.put("user_id", Configure.getLoginUid());
				} catch (Exception e) {
					e.printStackTrace();
				} 
				// ServiceUtils.getCircleInfomation returns the parsed page info; a null result is
				// passed on and ignored by setCircleInfo.
				final CirclePageInfo info = ServiceUtils.getCircleInfomation(postJson);
				// setCircleInfo touches views, so it is posted to the handler rather than called
				// from this thread; onClose clears any post still waiting in the queue.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						setCircleInfo(info);
					}
				});
			}
		}).start();
	}
	
	//设置圈子内容
	private void setCircleInfo(CirclePageInfo info) {
		// On a null result nothing changes and every value field stays empty.
		if (info != null) {
			// Kept for the modify page and the owner click, which pass it on or read its creator
			// data.
			tagInfo = info;
			// user_count is a string and is shown only when non-empty; the three counts below are
			// numbers shown only when zero or more, so a negative count leaves its field blank.
			// For example thread_count 12 shows "12", while -1 leaves the field untouched.
			if(!TextUtils.isEmpty(info.user_count)){
				memberNum.setText(info.user_count);
			}
			if(info.thread_count >= 0){
				threadNum.setText(""+info.thread_count);
			}
			if (info.follow_thread_count >= 0) {
				replayNum.setText(""+info.follow_thread_count);
			}
			if(info.post_count >= 0){
				cmpNum.setText(""+info.post_count);
			}
			if (info.circleName != null) {
				circleName.setText(info.circleName);//圈子名称
				// The same name goes into the top bar title, which fades in on scroll.
				topTitle.setText(info.circleName);
			}
			if(info.tag != null){
				infoType.setText(info.tag);//圈子类型
			}
			if(info.add_time != null){
				ctime.setText(info.add_time);//圈子创建时间
			}
			// The summary is trimmed first, so text made only of spaces counts as empty and the
			// fallback sentence is shown instead.
			String str = info.summary.trim();
            if (!StrUtils.isEnpty(str)){
            	summeryTv.setText(str);
            }else{
            	summeryTv.setText("这个圈子居然没有简介");
            }
			if(info.createrInfo != null){
				createrTv.setText(info.createrInfo.name);
			}
			// The three images use target sizes 200, 300 and 500 before pixel scaling; the owner
			// avatar is rounded, and the cover background also feeds the blurred top bar.
			if(info.createrInfo != null) loadImage(createrIv,info.createrInfo.img_url,200,false,true);
			loadImage(coverImage,info.circle_img_path,300,false,false);//圈子封面
			loadImage(bgImageView,info.cover_img_url,500,true,false);//背景图
			
			// A shop row becomes visible only for a non-blank value; the stored and displayed text
			// is the untrimmed original.
			if (info.storeName != null && !info.storeName.trim().equals("")) {
				storeName = info.storeName;
				shopName.setText(info.storeName);//店面名称
				shopNameLayout.setVisibility(View.VISIBLE);
			}
			if (info.address != null && !info.address.trim().equals("")) {
				address = info.address;
				addressTv.setText(info.address);//店面地址
				addressLayout.setVisibility(View.VISIBLE);
			}
			if (info.tel != null && !info.tel.trim().equals("")) {
				tel = info.tel;
				telTv.setText(info.tel);//店面电话
				telLayout.setVisibility(View.VISIBLE);
			}
			
			// Coordinates are kept as strings and parsed to numbers only when the address is
			// tapped.
			if (info.longitude != null && !info.longitude.trim().equals("")) {
				longitude = info.longitude;
			}
			if (info.latitude != null && !info.latitude.trim().equals("")) {
				latitude = info.latitude;
			}
			
		}
	}
	
	/**
	 * Downloads one image and sets it on icon. An empty URL does nothing, so the view keeps its
	 * placeholder or background.
	 */
	private void loadImage(final ImageView icon,final String loadUrl,int bmpSize,final boolean isblur,final boolean isRound){
		if (!TextUtils.isEmpty(loadUrl)) {
			dnImg.dnImg(loadUrl,Utils.getRealPixel(bmpSize),new OnDnImgListener() {
				@Override
				public void onProgress(String url, int downloadedSize, int totalSize) {}
				@Override
				public void onFinish(String url, String file, Bitmap bmp) {
					// The URL check drops callbacks that report a different URL than the one
					// requested here, and a null bitmap leaves the view as it was.
					if (bmp != null && url.equals(loadUrl)) {
						// Rounding takes precedence: when isRound is true, isblur is not checked.
						if(isRound){
							Bitmap roundBitmap = BitmapUtil.toRoundBitmap(bmp);
							icon.setImageBitmap(roundBitmap);
						}else{
							icon.setImageBitmap(bmp);
							if (isblur) {
								// The same bitmap, blurred with radius 30 and tinted with
								// half-transparent black, becomes the top bar background, so the
								// bar matches the cover once it fades in.
								Bitmap blurBmpWithColor = BitmapUtil.getBlurBmpWithColor(bmp,30,0x80000000);
								topBg.setImageBitmap(blurBmpWithColor);//顶部背景
							}
						}
					}
				}
			});
		}
	}

	//当前页获取参数
	public void getParams(int cId,int more,final boolean hasShop) {
		// The id must be stored before the fetch starts, because the background thread reads
		// mCircleId when it builds the request.
		mCircleId = cId;
		getCircleInfomation();//获取圈子信息
		// Only more == 0 hides the modify button; any other value leaves it as it is.
		if(modifyLayout != null && more == 0){//more为0时隐藏修改按钮
			modifyLayout.setVisibility(View.GONE);
		}
		// Shows or hides the whole shop block; the individual rows inside still depend on the
		// fetched values.
		if (hasShop) {
			shopInfo.setVisibility(View.VISIBLE);
		}else {
			shopInfo.setVisibility(View.GONE);
		}
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onClose() {
		// Removes every pending post on mHandler, including a fetch result not yet applied, then
		// unregisters the event listener before the base class closes the page.
		mHandler.removeCallbacksAndMessages(null);
		if(mEventListenr != null){
			Event.removeListener(mEventListenr);
		}
		super.onClose();
	}
	private View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Dispatches by comparing the clicked view with the fields it was attached to in
			// initView.
			if (v == mBack) {
				AppContext.back();//返回上一页
			}else if (v == modifyLayout) {//修改圈子信息
				// The modify page opens only when ViewOnClickAction.viewOnClick allows the click
				// and the circle data has already arrived; otherwise the tap does nothing.
				if(ViewOnClickAction.viewOnClick(R.integer.圈子_圈子内页_圈子管理页_圈子资料页_修改按钮)){
					if(tagInfo != null){
						onStop();
						IPage page = PageLoader.loadPage(PageLoader.PAGE_CIRCLE_MODIFY, getContext());
						// The modify page receives the fetched info through callMethod, and its
						// listener writes the edited name, tag and summary straight back into this
						// page's views.
						page.callMethod("getParams",tagInfo);
						page.callMethod("setOnCompleModifyListener", new ModifyCircle.OnCompleModifyListener() {
							@Override
							public void compleUpdateName(String cName) {
								circleName.setText(cName);
							}
							@Override
							public void compleUpdateTag(String tName) {
								infoType.setText(tName);
							}
							@Override
							public void compleUpdateSummary(String summay) {
								// Same blank-summary rule as setCircleInfo: trimmed empty text
								// shows the fallback sentence.
								String str = summay.trim();
								if(!StrUtils.isEnpty(str)){
									summeryTv.setText(str);
								}else{
									summeryTv.setText("这个圈子居然没有简介");
								}
							}
						});
						AppContext.popup(page,true);//显示修改页面
					}
				}
			}
			else if (v == createrTv || v == createrIv) {
				IPage loadPage = PageLoader.loadPage(PageLoader.PAGE_SOMEONE,
						getContext());
				// The profile page is shown before its data is set; when the info or creator is
				// missing or the creator id is negative, it opens without setData.
				AppContext.popup(loadPage);
				if (tagInfo != null && tagInfo.createrInfo != null && tagInfo.createrInfo.id>=0)
					loadPage.callMethod("setData", String.valueOf(tagInfo.createrInfo.id));
			} else if (v == addressTv) {
				// Both coordinates must be present; they are parsed with Double.valueOf and passed
				// with the shown shop name and address to GaoDeMap.
				if(latitude != null && longitude != null){
					if (!latitude.trim().equals("") || !longitude.trim().equals("")) {
						Intent intent = new Intent(AppContext.activity(),GaoDeMap.class);
						intent.putExtra("getLatitude", Double.valueOf(latitude));
						intent.putExtra("getLongitude", Double.valueOf(longitude));
						intent.putExtra("getBuildingName", shopName.getText());
						intent.putExtra("getAddress", addressTv.getText());
						AppContext.activity().startActivity(intent);
					}
				}
			}
			
		}
	};
	
	Event.OnEventListener mEventListenr = new OnEventListener() {
		@Override
		public void onEvent(EventId event, Object[] params) {
			// params[0] is read as a local image path; it is decoded and replaces the circle icon
			// without any network request.
			if (event == EventId.MODIFY_CIRCLE_ICON) {
				String circleIconPath = (String) params[0];
				if (!TextUtils.isEmpty(circleIconPath)) {
					Bitmap bm = MyBitmapFactoryV2.MyDecodeImage(getContext(), circleIconPath, 0, -1.0f, -1, -1);
					coverImage.setImageBitmap(bm);
				}
			}
			// A new cover updates both the cover picture and the blurred top bar, using the same
			// radius and tint as loadImage so the two stay consistent.
			if (event == EventId.MODIFY_CIRCLE_COVER) {
				String circleCoverPath = (String) params[0];
				if (!TextUtils.isEmpty(circleCoverPath)) {
					Bitmap bm = MyBitmapFactoryV2.MyDecodeImage(getContext(), circleCoverPath, 0, -1.0f, -1, -1);
					bgImageView.setImageBitmap(bm);
					Bitmap blurBmpWithColor = BitmapUtil.getBlurBmpWithColor(bm,30,0x80000000);
					topBg.setImageBitmap(blurBmpWithColor);//顶部背景
				}
			}
		}
	};
}
