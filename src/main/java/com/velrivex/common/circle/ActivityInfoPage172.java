/*
 * Shows one activity (topic) page: a header bar, a collapsing info block with cover, counts,
 * title, time and summary, two tabs over separate hot and newly list pages, a floating join button
 * and a bottom notice bar. setParams or getActivityID stores activityId, then either renders data
 * that joinActivity cached or starts getActivityInfo, which fetches on a worker thread and posts
 * the result to setActivityInfo through mainHandler. Joining goes through install and update
 * prompts to the publish entry, photo picker, clip and publish pages, or to a join link from the
 * server. Upload progress from PostOpusManagerV2 reaches the progress header through
 * postProgressListener and the uiHandler message codes. A global Event listener keeps follow
 * states, deletions and camera results in sync, and the alive flag, cleared in onClose, stops late
 * callbacks from touching views.
 */
package com.velrivex.common.circle;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.utils.HttpExecutor;
import com.velrivex.common.circle.ApiModels;
import com.velrivex.common.api.NetworkApi;
import com.velrivex.common.friendbytag.CutVideoPage;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.friendbytag.ShareMorePage;
import com.velrivex.common.friendpage.FriendListHead;
import com.velrivex.common.friendpage.OpusImageClipPageNew;
import com.velrivex.common.friendpage.PostOpusManagerV2;
import com.velrivex.common.friendpage.PulishShowPageV2;
import com.velrivex.common.friendpage.SomeoneOpusPage;
import com.velrivex.common.pulluptorefresh.PullRefreshLayout;
import com.velrivex.common.share.ShareCore;
import com.velrivex.common.statistics.ActionTracker;
import com.velrivex.ctrls.BottomPopuWindow;
import com.velrivex.ctrls.PublishEntryPageV2;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.garnefen.circle.AppConfig;
import com.garnefen.circle.AppConfig2;
import com.garnefen.circle.AppContext;
import cn.garmevio.resource.ResourceIds;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import com.velrivex.utils.Utils;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.utils.dn.DnImg;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.common.share.info.VideoExtraInfo;
import com.velrivex.common.mypage.OnCompleteListener;
import com.velrivex.common.friendpage.DialogUtils;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.Configure;

public class ActivityInfoPage172 extends BasePage {
	public static final int CAMERA = 0;
	public static final int JANE = 2;
	public static final int VIDEO = 1;

	private static final int APP_CIRCLE = 1;
	private static final int APP_JANE = 2;
	private static final int APP_BEAUTY = 3;
	private static final int APP_INTERPHOTO = 4;
	private static final int APP_PMIX = 5;

	private FrameLayout headLayout; //页头根布局；
	private TextView titleTextView; //页头标题；
	private ImageView moreButton; //更多（分享）按钮；
	private ImageView backButton; //返回按钮；
	private ImageView homeButton; //回到首页按钮；
	private AppBarLayout appBarLayout;
	private LinearLayout infoLayout; //活动头部信息根Layout；
	private ImageView coverImage; //活动封面；
	private TextView likeCountView; //点赞数；
	private TextView opusCountView; //作品数；
	private TextView mainTitleView; //活动主标题；
	private LinearLayout titleLayout; //活动主标题＋时间区域；
	private TextView rangeTimeView; //活动时间；
	private LinearLayout rangeTimeLayout; //活动时间区域；
	private TextView usernameView; //用户名称；
	private TextView abstractView; //活动简介；
	private LinearLayout readDetailLayout; //查详情
	private ImageView detailIcon;
	private TextView detailTextView; //查详情文字提示；
	private RelativeLayout careLayout; //关注
	private PullRefreshLayout refreshLayout; //下拉刷新；

	private TabLayout tabLayout; //选项条；
	private PagesAdapter pagerAdapter; //页卡片适配器；
	private SinglePageViewPager viewPager; //页卡片管理器；
	private List<View> pages = new ArrayList<>(); //页卡合集；
	private TabItemView hotTabView; //选项卡精选View；
	private TabItemView newlyTabView; //选项卡最新View；
	private ActivityHotPage hotPage; //精选；
	private ActivityNewlyPage newlyPage; //最新；
	private FriendListHead friendListHead; //进度条；
	private RelativeLayout joinLayout; //+号；
	private View noOpusBanner; //无作品横幅文字提示；
	private RelativeLayout noOpusLayout; //当前活动无作品参与；
	private ImageView joinCameraIcon;  //+号相机按钮；
	private TextView joinTextView; //默认“立即参与”；
	private RelativeLayout bottomBarLayout; //活动下方悬浮文字提示；
	private TextView bottomBarText; //悬浮文字；
	private IPage detailPage; //活动详情页面；

	/**
	 * Null until a fetch returns or setParams restores a cached copy. The worker thread in
	 * getActivityInfo assigns it directly, so it can change between a null check here and a later
	 * use on the UI thread.
	 */
	private ApiModels.ActivityInfo activityData = null; //活动数据类；
	/**
	 * Sent as "page", with pageSize as "page_size", in each detail request; refreshAfterPost
	 * resets it to 1.
	 */
	private int pageNumber = 1; //页码；
	private int pageSize = 5; //每页最大条数；
	private ListViewImgLoader imageLoader = new ListViewImgLoader(); //图片加载器；
	private Event.OnEventListener activityEventListener; //事件监听器；
	private PostOpusManagerV2.PostOpusInfo sentOpusInfo; //已发作品数据；
	private boolean hasPosted = false; //是否发布过；
	/**
	 * Mirrors the pager position set in onPageSelected; onRefresh uses it to choose which list to
	 * reload.
	 */
	private int currentPage = 0; //精选为0页，最新为1页；
	private PostOpusManagerV2.OnPostListener postProgressListener; //上传回调；
	private Bitmap publishBackground; //编辑器背景；
	/**
	 * Default capture path in the app folder on external storage; publishLocalPhoto overwrites it
	 * with whatever path it is given.
	 */
	private String avatarTempPath = Utils.getSdcardPath() + AppConfig2.FOLDER_NAME + "/avatartemp.jpg";
	/**
	 * Grows with every path picked in openPhotoPicker; a CIRCLE_SELECTE_IAMGE event replaces the
	 * whole list.
	 */
	private ArrayList<String> selectedImages = new ArrayList<>(); //选中图片数组列表；
	private String activityId; //话题ID；
	private String activityUrl; //话题网页链接；
	private ShareCore shareHelper; //分享类；
	/**
	 * Filled asynchronously by loadShareBitmap when the share button is pressed, so it can still
	 * be null when a share target is chosen.
	 */
	private Bitmap shareBitmap = null; //网络图片缩略图，供分享使用；
	/**
	 * Launcher icon decoded in init; its temp-file path becomes defaultShareUrl.
	 */
	private Bitmap defaultBitmap;
	/**
	 * Image path used by toqqzone and toqqfriend when the activity's share imageUrl is empty.
	 */
	private String defaultShareUrl;

	/**
	 * Last AppBarLayout vertical offset seen by the offset listener in bindListeners.
	 */
	private int lastOffset = 0;
	private boolean bottomBarEnabled = false; //是否启用底部悬浮区域；
	private boolean needRefresh = false; //是否刷新；
	private boolean bottomBarHidden = false; //是否隐藏底部悬浮区域；
	private boolean animating = false;
	String beautyCameraPackage = "my.beautyCamera"; //美人相机包名；
	String beautyCameraClass = "my.beautyCamera.PocoCamera"; //美人相机Class；
	boolean beautyCameraLaunched = false;

	/**
	 * Same values as ViewGroup.LayoutParams.MATCH_PARENT (-1) and WRAP_CONTENT (-2); used for the
	 * LayoutParams built in initHeader.
	 */
	int matchParent = -1;
	int wrapContent = -2;
	/**
	 * Cleared only in onClose. The posted result in getActivityInfo, setActivityInfo and uiHandler
	 * all check it, so work that arrives after closing leaves the views alone.
	 */
	private boolean alive = true;
	/**
	 * Bound to the looper of the thread that builds the page; getActivityInfo posts its view
	 * updates here from its worker thread.
	 */
	private Handler mainHandler = new Handler();

	/**
	 * One listener shared by the back, more, read-detail, care and join views; the branch is
	 * picked by comparing the clicked view with each field.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view == backButton) {
				ActionTracker.track(ResourceIds.String.活动_活动详情页面_点击返回);
				// The keyboard is hidden before going back so it does not stay open over the
				// previous page.
				Utils.hideInput((Activity) getContext());
				AppContext.pageNavigator.onBack();
			} else if (view == moreButton) {
				// Sharing needs activityData.shareInfo, so this button does nothing until the
				// activity has loaded.
				if (activityData != null) {
					ActionTracker.track(ResourceIds.String.活动_活动详情页面_点击分享活动);
					// Starts the thumbnail download for shareBitmap. If a target is chosen before
					// it finishes, toweixinfriend and tofriendcircle fall back to the launcher
					// icon bitmap.
					loadShareBitmap(activityData.shareInfo.imageUrl, 1);
					shareHelper = ShareCore.getInstance(getContext());
					IPage shareMorePage = PageLoader.loadPage(PageLoader.PAGE_CIRCLEREPLAYMORE, getContext());
					shareMorePage.callMethod("setInfo", activityData.shareInfo);
					shareMorePage.callMethod("ToShareAndBack", new ShareMorePage.ShareToListener() {
						@Override
						public void toweixinfriend() {
							Log.i("xyzTag", "活动详情／右上角...／微信好友");
							Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.Drawable2.ic_launcher_square);
							// Arguments reach shareToPlatform as bitmap, share url, content, title
							// and true; the last flag is passed on to shareUrlToWx as
							// isWeixinPengyouquan.
							shareToPlatform(shareBitmap != null ? shareBitmap : defaultBitmap, activityData.shareInfo.url,
									activityData.shareInfo.content, activityData.shareInfo.title, true);
						}

						@Override
						public void toweibo() {
							if (activityData != null) {
								// Slot 2 of the shared static arrays matches the index 2 passed to
								// sharetosinabySSO.
								ShareCore.Weibotitle[2] = activityData.shareInfo.title;
								ShareCore.Weibodec[2] = activityData.shareInfo.content;
								ShareCore.WeiboWenAn[2] = "#" + activityData.shareInfo.topic + "#" + activityData.shareInfo.text;
							}
							// Passes shareBitmap as it is, which may still be null if the
							// thumbnail download has not finished.
							shareHelper.sharetosinabySSO(activityData.shareInfo.url, "", 2, shareBitmap);
						}

						@Override
						public void toqqzone() { //QQ空间。
							Log.i("xyzTag", "活动详情／右上角...／qq空间");
							// An empty imageUrl is replaced by defaultShareUrl, the launcher icon
							// that init saved to a temp file.
							shareHelper.shareToQZone(activityData.shareInfo.content, activityData.shareInfo.title,
									activityData.shareInfo.imageUrl.length() > 0 ? activityData.shareInfo.imageUrl : defaultShareUrl,
									activityData.shareInfo.url);
						}

						@Override
						public void toqqfriend() { //QQ好友。
							Log.i("xyzTag", "活动详情／右上角...／qq好友");
							shareHelper.shareToQQ(activityData.shareInfo.content, activityData.shareInfo.title,
									activityData.shareInfo.imageUrl.length() > 0 ? activityData.shareInfo.imageUrl : defaultShareUrl,
									activityData.shareInfo.url);
						}

						@Override
						public void tofriendcircle() {
							Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.Drawable2.ic_launcher_square);
							// Same as toweixinfriend except that the final flag is false.
							shareToPlatform(shareBitmap != null ? shareBitmap : defaultBitmap, activityData.shareInfo.url,
									activityData.shareInfo.content, activityData.shareInfo.title, false);
						}

						@Override
						public void tocancel() { }
					});
					AppContext.pageNavigator.openPage(shareMorePage, false, false);
				}
			} else if (view != careLayout) {
				if (view == readDetailLayout) {
					ActionTracker.track(ResourceIds.String.活动_活动详情页面_点击查详情);
					// The detail page is kept in detailPage so the ACTIVITY_OPUS_POST event can
					// close it after a post and avoid stacking several detail pages.
					detailPage = PageLoader.loadPage(PageLoader.PAGE_ACTIVITY_DETAIL, getContext());
					detailPage.callMethod("setWebPageData", activityData);
					// The detail page's join button routes back into joinActivity, so joining
					// behaves the same from either page.
					detailPage.callMethod("setOnClickActivityJoinBtn", new ActivityDetailInfoWebPage172.JoinClickListener() {
						@Override
						public void onJoinClick() {
							joinActivity();
						}
					});
					AppContext.pageNavigator.openPage(detailPage, 3, false);
				} else if (view == joinLayout && activityData != null
						&& ViewOnClickAction.viewOnClick(ResourceIds.Key.活动详情页_点击立即参与)) {
					// Reached only when activityData is loaded and ViewOnClickAction.viewOnClick
					// returns true for the join key; otherwise the click is dropped.
					ActionTracker.track(ResourceIds.String.活动_活动详情页面_点击立即参与);
					joinActivity();
				}
			}
		}
	};

	public ActivityInfoPage172(Context context) {
		super(context);
		init(context);
	}

	public ActivityInfoPage172(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ActivityInfoPage172(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * The order matters. Views are built before bindListeners and applyTheme touch them. The event
	 * registration and the pending-upload scan use activityEventListener, postProgressListener and
	 * uiHandler, which Java has already created through the field initializers and instance
	 * initializer blocks before the constructor body calls init.
	 */
	private void init(Context context) {
		initHeader(context);
		bindListeners();
		applyTheme();
		// Registered here and removed in onClose; until then, global events reach this page.
		Event.addListener(activityEventListener);
		// Replays uploads that are already queued, so the progress header shows them as soon as
		// the page opens.
		loadPendingPosts();
		Utils.applyStatusBar((Activity) context); //沉浸式状态栏；
		defaultBitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.Drawable2.ic_launcher_square);
		// The saved temp path is what the QQ-style share calls use when the activity has no share
		// image.
		defaultShareUrl = Utils.saveTempImage(defaultBitmap);
	}

	/**
	 * Builds the whole view tree in code. A fixed-height header sits at the top, and the
	 * pull-to-refresh container below it holds the inflated info layout with the tabs and pager.
	 * The floating join button and the bottom notice bar are added last, so in the default child
	 * drawing order they appear above the scrolling content.
	 */
	private void initHeader(Context context) {
		setBackgroundColor(0xfff0f0f0);

		/*添加页面内容区*/
		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(matchParent, wrapContent);
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(matchParent, wrapContent);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(matchParent, (int)context.getResources().getDimension(ResourceIds.Dimen.custom_titlebar_height));
		lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		headLayout = (FrameLayout)LayoutInflater.from(context).inflate(ResourceIds.Layout2.action_bar, null);
		// The header needs an id so that refreshLayout can be placed BELOW it.
		headLayout.setId(ResourceIds.Id.ciecle_replay_actionbar_layout);
		this.addView(headLayout, lp1);

		TextView fl_tv = (TextView)headLayout.findViewById(ResourceIds.Id.action_bar_title);
		fl_tv.setText("");
		fl_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		fl_tv.setTypeface(Typeface.DEFAULT);

		titleTextView = fl_tv;
		moreButton = (ImageView)headLayout.findViewById(ResourceIds.Id.action_more);
		moreButton.setVisibility(View.VISIBLE);
		moreButton.setOnClickListener(clickListener);
		// AppConfig.applyTheme is applied to each header icon here, and again in applyTheme when a
		// theme color is set.
		AppConfig.applyTheme(moreButton);
		backButton = (ImageView)headLayout.findViewById(ResourceIds.Id.action_bar_back);
		backButton.setOnClickListener(clickListener);
		AppConfig.applyTheme(backButton);
		homeButton = (ImageView)headLayout.findViewById(ResourceIds.Id.action_bar_home);
		homeButton.setVisibility(View.GONE);
		AppConfig.applyTheme(homeButton);

		RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(matchParent, matchParent);
		refreshLayout = new PullRefreshLayout(context);
		layoutParams3.addRule(RelativeLayout.BELOW, headLayout.getId());
		this.addView(refreshLayout, layoutParams3);

		layoutParams2 = new LinearLayout.LayoutParams(matchParent, wrapContent);
		infoLayout = (LinearLayout) LayoutInflater.from(context).inflate(ResourceIds.Layout2.activity_info_172, null);
		refreshLayout.addView(infoLayout, layoutParams2);
		appBarLayout = (AppBarLayout) infoLayout.findViewById(ResourceIds.Id.appbar_layout);
		coverImage = (ImageView) infoLayout.findViewById(ResourceIds.Id.cover_image);
		likeCountView = (TextView) infoLayout.findViewById(ResourceIds.Id.like_num);
		opusCountView = (TextView) infoLayout.findViewById(ResourceIds.Id.opus_num);
		mainTitleView = (TextView) infoLayout.findViewById(ResourceIds.Id.main_title);
		// Fake bold makes the title heavier through its Paint without needing a bold typeface.
		mainTitleView.getPaint().setFakeBoldText(true);
		titleLayout = (LinearLayout) infoLayout.findViewById(ResourceIds.Id.activity_info);
		rangeTimeView = (TextView) infoLayout.findViewById(ResourceIds.Id.rang_time);
		rangeTimeLayout = (LinearLayout) infoLayout.findViewById(ResourceIds.Id.rang_time_layout);
		usernameView = (TextView) infoLayout.findViewById(ResourceIds.Id.username);
		abstractView = (TextView) infoLayout.findViewById(ResourceIds.Id.abstract_tv);
		readDetailLayout = (LinearLayout) infoLayout.findViewById(ResourceIds.Id.read_detail_layout);
		readDetailLayout.setOnTouchListener(AppContext.touchFeedback);
		readDetailLayout.setOnClickListener(clickListener);
		detailIcon = (ImageView) infoLayout.findViewById(ResourceIds.Id.read_detail_icon);
		AppConfig.applyTheme(detailIcon);
		detailTextView = (TextView) infoLayout.findViewById(ResourceIds.Id.read_detail);
		careLayout = (RelativeLayout) infoLayout.findViewById(ResourceIds.Id.care_layout);
		careLayout.setOnClickListener(clickListener);
		tabLayout = (TabLayout) infoLayout.findViewById(ResourceIds.Id.tab_layout);
		friendListHead = (FriendListHead) infoLayout.findViewById(ResourceIds.Id.action_bar_progress);
		noOpusBanner = infoLayout.findViewById(ResourceIds.Id.without_opus_notice_banner);
		noOpusLayout = (RelativeLayout) infoLayout.findViewById(ResourceIds.Id.without_opus_notice_layout);
		viewPager = (SinglePageViewPager) infoLayout.findViewById(ResourceIds.Id.viewpager_hot_newly);
		// Swiping between tabs stays off until setActivityInfo sees a tabCount above 0.
		viewPager.setNotToScroll(true);

		// pages must be filled before the adapter is made, and setupWithViewPager must create tabs
		// from that adapter before initTabs looks them up by index 0 and 1.
		initPages(context);
		pagerAdapter = new PagesAdapter(pages);
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setupWithViewPager(viewPager);
		initTabs(context);

		/*=== 当前活动暂无作品参与 ===*/
		noOpusLayout.setBackgroundColor(0xffffffff);
		// Hidden until setActivityInfo finds that the activity has no works.
		noOpusLayout.setVisibility(View.GONE);
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(matchParent, Utils.getRealPixel(280));
		TextView summaryView = new TextView(context);
		// The id is needed so that arrowView's BELOW rule can refer to this text.
		summaryView.setId(ResourceIds.Id.activity_tv_publish_summary);
		summaryView.setText(ResourceIds.String.activity_post_opus_firstly);
		summaryView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		summaryView.setTextColor(0xfff5808e);
		// A non-zero AppConfig.themeColor overrides the default color; throughout this page, zero
		// means no theme color is set.
		if (AppConfig.themeColor != 0) {
			summaryView.setTextColor(AppConfig.themeColor);
		}
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
		lp3.topMargin = Utils.getRealPixel(54);
		lp3.addRule(RelativeLayout.CENTER_HORIZONTAL);
		noOpusLayout.addView(summaryView, lp3);
		ImageView arrowView = new ImageView(context); //向下箭头；
		arrowView.setImageResource(ResourceIds.Drawable2.arrow_down);
		AppConfig.applyTheme(arrowView);
		RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
		lp4.topMargin = Utils.getRealPixel(18);
		lp4.addRule(RelativeLayout.BELOW, summaryView.getId());
		lp4.addRule(RelativeLayout.CENTER_HORIZONTAL);
		noOpusLayout.addView(arrowView, lp4);
		/*===*/

		joinLayout = new RelativeLayout(context); //+号；
		// The join button is 280 design pixels wide after conversion by Utils.getRealPixel. It is
		// centered horizontally and lifted 40 from the bottom.
		RelativeLayout.LayoutParams lp7 = new RelativeLayout.LayoutParams(Utils.getRealPixel(280), wrapContent);
		lp7.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp7.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp7.bottomMargin = Utils.getRealPixel(40);
		joinLayout.setOnClickListener(clickListener);
		joinLayout.setClickable(true);
		// Hidden until setActivityInfo shows it for a loaded activity.
		joinLayout.setVisibility(View.GONE);
		this.addView(joinLayout, lp7);
		/*=== 悬浮>>立即参与>>开始 ===*/
		RelativeLayout.LayoutParams lp8 = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
		lp8.addRule(RelativeLayout.CENTER_IN_PARENT);
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(ResourceIds.Drawable2.circle_activity_join_selector);
		AppConfig.applyTheme(imageView);
		joinLayout.addView(imageView, lp8);
		RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
		lp5.addRule(RelativeLayout.CENTER_IN_PARENT);
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		joinLayout.addView(ll, lp5);
		LinearLayout.LayoutParams lp10 = new LinearLayout.LayoutParams(wrapContent, wrapContent);
		lp10.gravity = Gravity.CENTER_VERTICAL;
		joinCameraIcon = new ImageView(context);
		joinCameraIcon.setBackgroundResource(ResourceIds.Drawable2.circle_activity_camera_selector);
		ll.addView(joinCameraIcon, lp10);
		LinearLayout.LayoutParams lp11 = new LinearLayout.LayoutParams(wrapContent, wrapContent);
		lp11.gravity = Gravity.CENTER_VERTICAL;
		lp11.leftMargin = Utils.getRealPixel(10);
		joinTextView = new TextView(context);
		// Default label; setActivityInfo replaces it with joinButtonText when the server sends
		// one.
		joinTextView.setText(context.getString(ResourceIds.String.activity_immediately_join));
		joinTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		joinTextView.setTextColor(0xffffffff);
		ll.addView(joinTextView, lp11);
		/*=== 悬浮>>立即参与>>结束 ===*/
		bottomBarLayout = new RelativeLayout(context); //悬浮底栏图层；
		RelativeLayout.LayoutParams lp9 = new RelativeLayout.LayoutParams(matchParent, Utils.getRealPixel(100));
		lp9.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomBarLayout.setBackgroundColor(0xfff5f5f5);
		bottomBarLayout.setAlpha(0.96f);
		// setActivityInfo shows this bar only for a closed activity whose endText is non-empty.
		bottomBarLayout.setVisibility(View.GONE);
		// Because the bar is clickable, touches on it are consumed instead of reaching the list
		// underneath.
		bottomBarLayout.setClickable(true);
		this.addView(bottomBarLayout, lp9);
		bottomBarText = new TextView(context);
		bottomBarText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		bottomBarText.setTextColor(0xff5a5a5a);
		RelativeLayout.LayoutParams lp6 = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
		lp6.addRule(RelativeLayout.CENTER_IN_PARENT);
		bottomBarLayout.addView(bottomBarText, lp6);
	}

	/**
	 * Builds the two list pages and gives each the shared refreshLayout. Their refresh-state
	 * callbacks disable the outer pull-to-refresh while a list is loading, so a pull cannot start
	 * a second refresh at the same time.
	 */
	private void initPages(Context context) {
		hotPage = (ActivityHotPage) PageLoader.loadPage(PageLoader.PAGE_ACTIVITY_HOT, context);
		hotPage.setPullDownRefreshLayout(refreshLayout);
		hotPage.setOnRefreshStateChangeListener(new ActivityHotPage.RefreshStateListener() {
			@Override
			public void onRefreshStateChanged(boolean isRefreshing) {
				refreshLayout.setEnabled(!isRefreshing);
			}
		});
		// Added first, so the hot list is pager position 0, the value currentPage uses for it;
		// newlyPage becomes position 1.
		pages.add(hotPage);
		newlyPage = (ActivityNewlyPage) PageLoader.loadPage(PageLoader.PAGE_ACTIVITY_NEWLY, context);
		newlyPage.setPullDownRefreshLayout(refreshLayout);
		newlyPage.setOnRefreshStateChangeListener(new ActivityNewlyPage.OnRefreshStateChangeListener() {
			@Override
			public void onStateChanged(boolean isRefreshing) {
				refreshLayout.setEnabled(!isRefreshing);
			}
		});
		pages.add(newlyPage);
	}

	/**
	 * When AppConfig.appType is not 1 and the theme color is non-zero, the selected tab text and
	 * the indicator use the theme color. Otherwise a fixed selected text color is used and the
	 * indicator keeps its default color.
	 */
	private void initTabs(Context context) {
		if (AppConfig.appType != 1 && AppConfig.themeColor != 0) {
			tabLayout.setTabTextColors(0xff808080, AppConfig.themeColor);
			tabLayout.setSelectedTabIndicatorColor(AppConfig.themeColor);
		} else {
			tabLayout.setTabTextColors(0xff808080, 0xff809fd8);
		}
		// Read back as a ColorStateList so the custom tab views can carry both the selected and
		// the unselected color.
		ColorStateList colorStateList = tabLayout.getTabTextColors();

		// getTabAt returns null for an index that has no tab, so a custom view is attached only to
		// a tab that setupWithViewPager created.
		TabLayout.Tab tabSelected = tabLayout.getTabAt(0);
		TabLayout.Tab tabNewly = tabLayout.getTabAt(1);
		//选项卡精选；
		if (tabSelected != null) {
			hotTabView = new TabItemView(context);
			hotTabView.setTitle("精选");
			hotTabView.setTabTextColors(tabLayout.getTabTextColors());
			tabSelected.setCustomView(hotTabView);
		}
		//选项卡最新；
		if (tabNewly != null) {
			newlyTabView = new TabItemView(context);
			newlyTabView.setTitle("最新");
			newlyTabView.setTabTextColors(colorStateList);
			tabNewly.setCustomView(newlyTabView);
		}
		//tab间隔；
		tabLayout.post(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs from the tab layout's message queue after initTabs returns; any
					// exception from the reflection is printed, and the tabs keep their default
					// spacing.
					setIndicator(tabLayout, 50, 50);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 通过反射设置各Tab的左右外边距；
	 *
	 * @param tabLayout
	 * @param leftDp    item左侧margin
	 * @param rightDp   item右侧margin
	 */
	public void setIndicator(TabLayout tabLayout, int leftDp, int rightDp) {
		// Every child of the strip gets width 0, full height and weight 1, so the tabs share the
		// width equally. The dp margins are converted with the system display metrics; for
		// example, leftDp 50 on a density 2.0 screen gives a 100 px left margin.
		Class<?> tabLayoutClass = tabLayout.getClass();
		Field tabStrip = null;
		try {
			tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		tabStrip.setAccessible(true);
		LinearLayout tabStrip1 = null;
		try {
			tabStrip1 = (LinearLayout) tabStrip.get(tabLayout);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		int dp10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDp, Resources.getSystem().getDisplayMetrics());
		int dp11 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDp, Resources.getSystem().getDisplayMetrics());
		for (int i = 0; i < tabStrip1.getChildCount(); i++) {
			View tabView = tabStrip1.getChildAt(i);
			// Padding is cleared so that the margins alone set the gap between tabs.
			tabView.setPadding(0, 0, 0, 0);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
			params.leftMargin = dp10;
			params.rightMargin = dp11;
			tabView.setLayoutParams(params);
			tabView.invalidate();
		}
	}

	/**
	 * Wires the pull-to-refresh, tab switching and app bar offset listeners; it runs after
	 * initHeader has created every view these listeners touch.
	 */
	private void bindListeners() {
		//for PullRefreshLayout.
		refreshLayout.setOnRefreshListener(new PullRefreshLayout.RefreshListener() {
			@Override
			public void onRefresh() {
				// A pull reloads the header data and then the list of whichever tab is current.
				needRefresh = true;
				getActivityInfo();
				if (currentPage == 0) {
					needRefresh = true;
					hotPage.refreshPage();
				} else if (currentPage == 1) {
					newlyPage.refreshPage();
				}
			}
			@Override
			public void onPull(float percent) {
			}
		});
		//for tab switch and viewpager.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
			@Override
			public void onPageSelected(int position) {
				// Switching to tab 1 passes activityId and refreshes the list every time, because
				// the only call to newlyPage.setActivityID is here. Switching to tab 0 only calls
				// onStart; the hot list gets its id from the fetch result or from setParams.
				currentPage = position;
				if (currentPage == 0) {
					ActionTracker.track(ResourceIds.String.活动_活动详情页面_点击精选);
					hotPage.onStart();
				} else if (currentPage == 1) {
					ActionTracker.track(ResourceIds.String.活动_活动详情页面_点击最新);
					newlyPage.onStart();
					newlyPage.setActivityID(activityId);
					newlyPage.refreshPage();
				}
				hotTabView.setTabTextColors(tabLayout.getTabTextColors());
				newlyTabView.setTabTextColors(tabLayout.getTabTextColors());
			}
			@Override
			public void onPageScrollStateChanged(int state) { }
		});

		//for offset change and swipe refresh.
		appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
				// Pull-to-refresh is allowed only while the app bar is fully expanded (offset 0).
				// Once the header starts to collapse, it is disabled, so scrolling the header back
				// is not taken as a refresh pull.
				if (verticalOffset == 0) {
					refreshLayout.setEnabled(true);
				} else {
					refreshLayout.setEnabled(false);
				}
				int dy = verticalOffset - lastOffset;
				lastOffset = verticalOffset;
			}
		});
	}

	/*
	 * 立即参与；
	 */
	private void joinActivity() {
		// While the show_private_dialog_for_jane help flag is set, the first join click clears and
		// saves the flag and shows only the private dialog. Later clicks stop if
		// promptInstallIfNeeded showed an install guide; otherwise they continue to publishing.
		if (Configure.queryHelpFlag("show_private_dialog_for_jane")) {
			Configure.clearHelpFlag("show_private_dialog_for_jane");
			Configure.saveConfig(getContext());
			SomeoneOpusPage.showPrivateDialogForJane(getContext());
		} else if (activityData == null || !promptInstallIfNeeded(activityData.requiredApp)) {
			// appType 1 goes straight to the publish entry. Other app types take the path below,
			// which can open the server's join link instead.
			if (AppConfig.appType == 1) {
				openPublish();
			} else {
				// For appType 2, a background stat request is sent. When updateRequired is "1", an
				// update prompt that opens the market page is also shown, and the flow still
				// continues below.
				if (AppConfig.appType == 2 && activityData != null) {
					sendActivityStat();
					if (!TextUtils.isEmpty(activityData.updateRequired) && "1".equals(activityData.updateRequired)) {
						BottomPopuWindow dialog = new BottomPopuWindow(getContext());
						dialog.setTitle(getContext().getString(ResourceIds.String.platform_guide_text_beauty));
						dialog.addCustomBtn(getContext().getString(ResourceIds.String.update_beauty_app), false, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								openMarket(beautyCameraPackage);
							}
						});
						dialog.show(this);
					}
				}
				// activityId is taken from the loaded topicId when one is present, so the cache
				// key below matches the key that setParams builds for this topic.
				if (activityData != null && !TextUtils.isEmpty(activityData.topicId)) {
					activityId = activityData.topicId;
				}
				// Saves activityData under a key built from PAGE_ACTIVITY_INFO and topic_id. When
				// the page is opened again with the same topic_id, setParams restores this data
				// instead of fetching it again.
				AppContext.pageCache.save(AppContext.buildPageKey(String.valueOf(PageLoader.PAGE_ACTIVITY_INFO), "topic_id", activityId), activityData);
				// A non-empty joinUrl is opened through the navigator's link handler instead of
				// the publish entry; if no handler is set, nothing opens.
				if (activityData != null && !TextUtils.isEmpty(activityData.joinUrl)) {
					if (AppContext.pageNavigator.linkHandler != null) {
						AppContext.pageNavigator.linkHandler.open(activityData.joinUrl);
					}
				} else {
					openPublish();
				}
			}
		}
	}

	/*
	 * 活动需要其他应用时弹出下载引导，返回是否已弹出；
	 */
	private boolean promptInstallIfNeeded(int app) {
		// For required-app codes 2 through 5, shows the download guide unless AppConfig.appType
		// equals the value paired with that case, and returns true only when the guide was shown.
		// Any other code, including 0 and 1, shows nothing and returns false, so joinActivity
		// carries on. Example: requiredApp 4 with appType 1 shows the guide and returns true.
		boolean shown = false;
		switch (app) {
			case 2:
				if (AppConfig.appType != 3) {
					showDownloadGuide(app);
					shown = true;
				}
				break;
			case 3:
				if (AppConfig.appType != 2) {
					showDownloadGuide(app);
					shown = true;
				}
				break;
			case 4:
				if (AppConfig.appType != 4) {
					showDownloadGuide(app);
					shown = true;
				}
				break;
			case 5:
				if (AppConfig.appType != 5) {
					showDownloadGuide(app);
					shown = true;
				}
				break;
			default:
				break;
		}
		return shown;
	}

	/**
	 * Maps an app code to a display name, a guide icon and a package name, then shows a bottom
	 * popup whose button opens that package's market page. An unknown code leaves all three empty,
	 * so the popup has no title or icon, the button shows only the word for download, and the
	 * market is opened with an empty package.
	 */
	private void showDownloadGuide(int app) {
		String appName = "";
		int iconRes = 0;
		String packageName = "";
		switch (app) {
			case 1:
				appName = "在一起";
				iconRes = ResourceIds.Drawable2.guide_circle_icon;
				packageName = "com.garnefen.circle";
				break;
			case 2:
				appName = "简拼";
				iconRes = ResourceIds.Drawable2.guide_jane_icon;
				packageName = "cn.garmevio.jane";
				break;
			case 3:
				appName = "美人相机";
				iconRes = ResourceIds.Drawable2.guide_beauty_icon;
				packageName = "my.beautyCamera";
				break;
			case 4:
				appName = "印象";
				iconRes = ResourceIds.Drawable2.guide_interphoto_icon;
				packageName = "cn.garmevio.interphoto2";
				break;
			case 5:
				appName = "图片合成器";
				iconRes = ResourceIds.Drawable2.guide_pmix_icon;
				packageName = "cn.garmevio.pMix";
				break;
			default:
				break;
		}
		String buttonText;
		String message;
		if (!TextUtils.isEmpty(appName)) {
			message = "参加本活动需要下载" + appName + ",快去下载安装吧";
			buttonText = "下载" + appName;
		} else {
			buttonText = "下载";
			message = "";
		}
		BottomPopuWindow dialog = new BottomPopuWindow(getContext());
		if (!TextUtils.isEmpty(message)) {
			dialog.setTitle(message);
		}
		// iconRes stays 0 for an unknown code, so no icon is set.
		if (iconRes > 0) {
			dialog.setIcon(iconRes);
		}
		// Copied to a final local because, in this Java style, an anonymous listener can capture
		// only final locals.
		final String marketPackage = packageName;
		dialog.addCustomBtn(buttonText, false, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMarket(marketPackage);
			}
		});
		dialog.show(this);
	}

	private void animateBottomBar(int dy) {
		if (!bottomBarEnabled) return;
		if (dy < 0) { //向上滑动；
			if (!bottomBarHidden && !animating) {
				TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, Utils.getRealPixel(280), 0);
				translateAnimation.setDuration(240);
				translateAnimation.setFillAfter(true);
				noOpusLayout.startAnimation(translateAnimation);
				translateAnimation.setAnimationListener(new BottomAnimListener());
			}
		} else if (dy > 0) {
			if (bottomBarHidden && !animating) {
				TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, Utils.getRealPixel(280));
				translateAnimation.setDuration(240);
				translateAnimation.setFillAfter(true);
				noOpusLayout.startAnimation(translateAnimation);
				translateAnimation.setAnimationListener(new BottomAnimListener());
			}
		}
	}

	class BottomAnimListener implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
			animating = true;
			if (!bottomBarHidden) {
				noOpusLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			noOpusLayout.clearAnimation();
			bottomBarHidden = !bottomBarHidden;
			animating = false;
			if (!bottomBarHidden) {
				noOpusLayout.setVisibility(View.GONE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Sends a GET to activityData.requestUrl on a new thread and ignores the response;
	 * joinActivity calls it only after checking that activityData is not null.
	 */
	private void sendActivityStat() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				new HttpExecutor().openUrl(activityData.requestUrl, "GET", null, null, null);
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/*for loading activity info.*/
	private void getActivityInfo() {
		// Builds topic_id, page and page_size as JSON on a new thread, calls
		// NetworkApi.getActivityDetail and stores the result straight into activityData. It waits
		// 200 ms, then posts the UI update to mainHandler. Any exception is printed, and
		// activityData keeps its previous value.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				JSONObject params = new JSONObject();
				try {
					params.put("topic_id", activityId);
					params.put("page", pageNumber);
					params.put("page_size", pageSize);
					activityData = NetworkApi.getActivityDetail(params);
					Thread.currentThread();
					Thread.sleep(200);
				} catch (Exception e) {
					e.printStackTrace();
				}
				//在UI线程中更新页面；
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Skips all view work once onClose has cleared alive.
						if (alive) {
							if (activityData != null) {
								// Result code 0 means success: the header is filled and the hot
								// list gets the id and is refreshed. Any other code, or a null
								// result, marks both lists as having no more items, and only the
								// null case shows the network error toast.
								if (activityData.result.code == 0) { //success from server.
									setActivityInfo(activityData);
									hotPage.setActivityID(activityId);
									hotPage.refreshPage();
								} else {
									hotPage.getRecyleView().setHasMore(false);
									newlyPage.getRecyleView().setHasMore(false);
								}
							} else {
								hotPage.getRecyleView().setHasMore(false);
								newlyPage.getRecyleView().setHasMore(false);
								DialogUtils.showToast(getContext(), getContext().getString(ResourceIds.String.network_error), 0, 0);
							}
						}
					}
				});
			}
		};

		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * First stops any refresh spinner and re-enables pull-down, whatever the result. For a loaded
	 * activity with code 0, each header field is set only when the server value is non-empty, so
	 * an empty value keeps the previous text. In any other case the join button, detail link and
	 * tabs are hidden, and the title area is made invisible.
	 */
	private void setActivityInfo(ApiModels.ActivityInfo activity) {
		refreshLayout.setRefreshing(false);
		refreshLayout.setNotPullDownRefresh(false);
		if (alive && activity != null && activity.result.code == 0) {
			activityUrl = activity.webUrl;
			joinLayout.setVisibility(View.VISIBLE);
			titleLayout.setVisibility(View.VISIBLE);
			readDetailLayout.setVisibility(View.VISIBLE);
			//活动封面；
			if (!TextUtils.isEmpty(activity.coverUrl)) {
				loadImageInto(activity.coverUrl, coverImage, Utils.getRealPixel(720), false);
			}
			//点赞数；
			if (!TextUtils.isEmpty(activity.likeCount)) {
				likeCountView.setText(activity.likeCount);
			}
			//作品数；
			if (!TextUtils.isEmpty(activity.opusCount)) {
				opusCountView.setText(activity.opusCount);
			}
			//活动主标题；
			if (!TextUtils.isEmpty(activity.title)) {
				mainTitleView.setText(activity.title);
			}
			//活动时间区域；
			if (!TextUtils.isEmpty(activity.timeText)) {
				rangeTimeView.setText(activity.timeText);
				rangeTimeLayout.setVisibility(View.VISIBLE);
			} else {
				rangeTimeLayout.setVisibility(View.GONE);
			}
			//用户名称；
			if (!TextUtils.isEmpty(activity.nickname)) {
				usernameView.setText(activity.nickname);
			}
			//活动简介；
			if (!TextUtils.isEmpty(activity.summary)) {
				abstractView.setText(activity.summary);
			}
			//立即参与；
			if (!TextUtils.isEmpty(activity.joinButtonText)) {
				joinTextView.setText(activity.joinButtonText);
			}

			// With tabCount 0, the pager jumps to position 1 (the newly list), the tabs are hidden
			// and swiping is locked. A positive count shows the tabs and allows swiping.
			if (activity.tabCount > 0) {
				viewPager.setNotToScroll(false);
				tabLayout.setVisibility(View.VISIBLE);
			} else {
				viewPager.setCurrentItem(1);
				tabLayout.setVisibility(View.GONE);
				viewPager.setNotToScroll(true);
			}

			/**
			 * 作品数有效；
			 */
			if (!TextUtils.isEmpty(activity.opusCount) && Integer.valueOf(activity.opusCount) > 0) {
				// opusCount arrives as a string. For example, "12" hides both the no-works banner
				// and the prompt, while "0" or an empty value shows both.
				noOpusBanner.setVisibility(View.GONE);
				noOpusLayout.setVisibility(View.GONE);
			} else {
				noOpusBanner.setVisibility(View.VISIBLE);
				noOpusLayout.setVisibility(View.VISIBLE);
			}

			/**
			 * 该活动可以参加；
			 */
			if (activity.joinState == 1 && activity.status == 1) {
				// joinState 1 with status 1 is an open activity: the bottom bar hides, the join
				// button shows, and the no-works prompt shows unless opusList is present and
				// opusCount is above 0. joinState 0 with any status other than 1 is a closed
				// activity. Any other combination keeps the visibility set above.
				bottomBarLayout.setVisibility(View.GONE);
				joinLayout.setVisibility(View.VISIBLE);
				// 有作品
				if (activity.opusList != null && !TextUtils.isEmpty(activity.opusCount) && Integer.parseInt(activity.opusCount) > 0) {
					noOpusLayout.setVisibility(View.GONE);
				} else {
					noOpusLayout.setVisibility(View.VISIBLE);
				}
			/**
			 * 该活动不能参加；
			 */
			} else if (activity.joinState == 0 && activity.status != 1) {
				joinLayout.setVisibility(View.GONE);
				noOpusLayout.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(activity.endText)) {
					bottomBarText.setText(activity.endText);
					bottomBarLayout.setVisibility(View.VISIBLE);
				}
				// A closed activity with no works shows the empty state of the newly list.
				if (TextUtils.isEmpty(activity.opusCount) || Integer.valueOf(activity.opusCount) <= 0) {
					newlyPage.getRecyleView().showEmpty();
				}
			}
		} else {
			joinLayout.setVisibility(View.GONE);
			titleLayout.setVisibility(View.INVISIBLE);
			readDetailLayout.setVisibility(View.GONE);
			tabLayout.setVisibility(View.GONE);
		}
	}

	// 分享到各平台；
	private void shareToPlatform(Bitmap bgBitmap, String title, String shareDesc, String shareIcon, boolean isWeixinPengyouquan) {
		// Scales the bitmap with Utils.scaleBitmap at 150 and passes all arguments in order to
		// shareUrlToWx. Callers put the share url, content and title in the second to fourth
		// positions, and a null bitmap is passed on as null.
		Bitmap bitmap = null;
		if (bgBitmap != null) {
			bitmap = Utils.scaleBitmap(bgBitmap, 150);
		}
		shareHelper.shareUrlToWx(bitmap, title, shareDesc, shareIcon, isWeixinPengyouquan);
	}

	/*loading images.*/
	private void loadImageInto(final String url, final ImageView view, int size, final boolean isBlur) {
		// Clears the view first so an old image does not show while the new one loads. The finish
		// callback sets the bitmap only when it is non-null and its url equals the requested one,
		// so a late result for a different url is ignored. With isBlur, the bitmap first goes
		// through BitmapUtil.getBlurBmpWithColor with 10 and 0. After onClose sets imageLoader to
		// null, nothing loads.
		view.setImageBitmap(null);
		if (!TextUtils.isEmpty(url) && imageLoader != null) {
			imageLoader.loadImage(url.hashCode(), url, size, new DnImg.OnDnImgListener() {
				@Override
				public void onProgress(String s, int i, int i1) {
				}

				@Override
				public void onFinish(String s, String s1, Bitmap bitmap) {
					if (bitmap != null && s.equals(url)) {
						if (isBlur) {
							Bitmap temp = BitmapUtil.getBlurBmpWithColor(bitmap, 10, 0);
							view.setImageBitmap(temp);
						} else {
							view.setImageBitmap(bitmap);
						}
					}
				}
			});
		}
	}

	/**
	 * 遍历当前上传队列，按任务状态更新进度显示；
	 */
	private void loadPendingPosts() {
		// For each queued task whose activity has a non-empty topicId and topicName, subscribes
		// postProgressListener and sends uiHandler the message for its state. State 1 sends 2,
		// state 5 sends 1 with sizes, state 8 sends 3 with the task and sizes, and state 3 sends 4
		// or 5. Sizes travel as total in arg1 and current in arg2. Tasks in other states are
		// subscribed but send no message.
		ArrayList<PostOpusManagerV2.PostOpusInfo> tasks = PostOpusManagerV2.getInstance().getOpstList();
		for (int i=0; i<tasks.size(); ++i){
			if (tasks.get(i) != null && tasks.get(i).activity != null && tasks.get(i).activity.topicId != null && tasks.get(i).activity.topicName != null
					&& !TextUtils.isEmpty(tasks.get(i).activity.topicId) && !TextUtils.isEmpty(tasks.get(i).activity.topicName)) {
				tasks.get(i).addOnPostListener(postProgressListener);
				switch(tasks.get(i).mState) {
					case 1: {
						Message msg = new Message();
						msg.what = 2;
						uiHandler.sendMessage(msg);
						break;
					}
					case 3: {
						// A state-3 task whose imgUrl already starts with http goes out as message
						// 4; any other state-3 task goes out as message 5. In uiHandler, both show
						// the task with zero progress.
						if (tasks.get(i) != null && !TextUtils.isEmpty(tasks.get(i).imgUrl) && tasks.get(i).imgUrl.startsWith("http")) {
							Message msg = new Message();
							msg.obj = tasks.get(i);
							msg.what = 4;
							msg.arg1 = (int) tasks.get(i).m_totalSize;
							msg.arg2 = (int) tasks.get(i).m_currentSize;
							uiHandler.sendMessage(msg);
							break;
						}
						Message msg = new Message();
						msg.obj = tasks.get(i);
						msg.what = 5;
						uiHandler.sendMessage(msg);
						break;
					}
					case 5: {
						// State 5 also hands the task to the progress header directly, before the
						// progress message is handled.
						friendListHead.setSendData(tasks.get(i));
						Message msg = new Message();
						msg.what = 1;
						msg.arg1 = (int) tasks.get(i).m_totalSize;
						msg.arg2 = (int) tasks.get(i).m_currentSize;
						uiHandler.sendMessage(msg);
						break;
					}
					case 8: {
						Message msg = new Message();
						msg.obj = tasks.get(i);
						msg.what = 3;
						msg.arg1 = (int) tasks.get(i).m_totalSize;
						msg.arg2 = (int) tasks.get(i).m_currentSize;
						uiHandler.sendMessage(msg);
						break;
					}
					default:
						break;
				}
			}
		}
	}

	/**
	 * Downloads at size 150 and, for shareType 1 (the only type passed here), stores the finished
	 * bitmap in shareBitmap even if it is null. Nothing happens for an empty path or after onClose
	 * has set imageLoader to null.
	 */
	private void loadShareBitmap(final String imagePath, final int shareType) {
		if (!TextUtils.isEmpty(imagePath) && imageLoader != null) {
			imageLoader.loadImage(imagePath.hashCode(), imagePath, 150, new DnImg.OnDnImgListener() {
				@Override
				public void onProgress(String s, int i, int i1) {
				}

				@Override
				public void onFinish(String s, String s1, Bitmap bitmap) {
					if (shareType == 1) {
						shareBitmap = bitmap;
					}
				}
			});
		}
	}

	/**
	 * 打开发布入口图层；
	 */
	private void openPublish() {
		// Does nothing until activityData has loaded. The entry page is drawn over a frosted
		// screenshot of this page, which is reused while the cached bitmap is neither null nor
		// recycled, and the post is tagged with the activity's topicId and topicTitle.
		if (activityData != null) {
			final PublishEntryPageV2 publishEntryPage = (PublishEntryPageV2) PageLoader.loadPage(PageLoader.PAGE_PUBLISH_ENTRY, getContext());
			//background image；
			if (publishBackground == null || publishBackground.isRecycled()) {
				publishBackground = Utils.takeFakeGlassScreenShot(this, 0xdbffffff);
			}
			publishEntryPage.setGaoSiBgk(publishBackground);
			publishEntryPage.setPublishType(1);
			// PulishShowPageV2.isPageIn is a shared static; it is set to 5 here and in each of the
			// other publish paths on this page.
			PulishShowPageV2.isPageIn = 5;
			//set activity info as publish param.
			ApiModels.PublishInfo info = new ApiModels.PublishInfo();
			info.topicId = activityData.topicId;
			info.topicName = activityData.topicTitle;
			publishEntryPage.setActivityInfo(info);
			//打开图片选择器；
			publishEntryPage.setOnClickBtnListener(new PublishEntryPageV2.OnClickBtnListener() {
				@Override
				public void onAlbumClick() {
					// The album button closes the entry page before opening the picker, so the
					// picker replaces the entry page instead of stacking on top of it.
					AppContext.pageNavigator.closePage(publishEntryPage);
					openPhotoPicker();
				}
			});
			publishEntryPage.setOnResultListener(new PublishEntryPageV2.OnResultListener() {
				@Override
				public void onResult(String avatartemp) {
					// A returned path ending in gif, in any letter case, skips clipping and goes
					// straight to publishGif; any other path goes through publishLocalPhoto as a
					// selected image.
					if (avatartemp.toLowerCase().endsWith("gif")) { //判断是否是gif
						publishGif(avatartemp, (VideoExtraInfo)null);
					} else {
						publishLocalPhoto(avatartemp, true, null);
					}
				}
			});
			AppContext.pageNavigator.openPage(publishEntryPage, 5);
		}
	}

	/**
	 * 打开图片选择器
	 */
	private void openPhotoPicker() {
		// Reads activityData without a null check; it is set when this runs from openPublish,
		// because openPublish returns early while activityData is null. The picker allows up to 9
		// images and closes without a confirm dialog.
		final ApiModels.PublishInfo info = new ApiModels.PublishInfo();
		info.topicId = activityData.topicId;
		info.topicName = activityData.topicTitle;
		PulishShowPageV2.isPageIn = 5;
		final MPhotoPickerPage picker = (MPhotoPickerPage) PageLoader.loadPage(PageLoader.PAGE_PHOTO_PICKER, getContext());
		picker.setChooseMaxNumber(9);
		picker.setQuitWithoutDialog(true);
		picker.setMode(1, true, true);
		picker.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {
			@Override
			public void onCancel(View page) { }
		});
		picker.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {
			@Override
			public void onChoose(String[] images) { //选择完毕
				AppContext.pageNavigator.closePage(picker);
				// A null or empty choice shows an error toast and stops. After that, only the
				// first file is checked for existence and non-zero length.
				if (images == null || images.length == 0) {
					DialogUtils.showToast(getContext(), getContext().getString(ResourceIds.String.select_photo_error), 0, 0);
					return;
				}
				File file = new File(images[0]);
				if (!file.exists() || file.length() == 0) {
					DialogUtils.showToast(getContext(), getContext().getString(ResourceIds.String.can_not_load_the_photo), 0, 0);
				} else {
					// Exactly one gif goes straight to publishing; a gif chosen along with other
					// images goes through the clip page like the rest.
					if (images.length == 1 && images[0].toLowerCase().endsWith("gif")) { //判断选中的是否是gif
						publishGif(images[0], (VideoExtraInfo)null); // 直接跳转到发布
					} else {
						//开启图片编辑图层，对选中的图片进行编辑；
						final OpusImageClipPageNew clipPage = (OpusImageClipPageNew) PageLoader.loadPage(PageLoader.PAGE_CLIP_IMAGE_NEW, getContext());
						// The clip page gets every chosen path. When clipping ends, it opens the
						// publish page with the clipped items, and the clip page releases its
						// resources only after publishing completes.
						AppContext.pageNavigator.openPage(clipPage, true);
						clipPage.callMethod("setData", Utils.arrayToList(images), false);
						clipPage.callMethod("setOnClipFinishListener", new OpusImageClipPageNew.ClipFinishListener() {
							@Override
							public void onClipFinish(List<ApiModels.ClipItem> items) {
								PulishShowPageV2 publishPage = (PulishShowPageV2) PageLoader.loadPage(PageLoader.PAGE_PULISHSHOW1, getContext());
								AppContext.pageNavigator.openPage(publishPage, true);
								if (items != null) {
									publishPage.callMethod("setData2", info, items);
								}
								publishPage.callMethod("setOnCompleted", new OnCompleteListener() {
									@Override
									public void onComplete() {
										//完成后释放clipPage；
										clipPage.releseRes();
									}
								});
							}
						});
					}
					//将选中的item记录起来；
					for (int i=0; i<images.length; ++i) {
						// Paths are appended whether or not the clip page was used, so
						// selectedImages keeps growing across picks until an event replaces it.
						selectedImages.add(images[i]);
					}
				}
			}
		});
		AppContext.pageNavigator.openPage(picker, 3);
	}

	/**
	 * 发布本地图片；
	 *
	 * @param avatartemp
	 * @param selected
	 * @param extraInfo
	 */
	private void publishLocalPhoto(String avatartemp, boolean selected, final VideoExtraInfo extraInfo) {
		// Stores the path in avatarTempPath and returns without any message if that file does not
		// exist. Otherwise it calls Utils.fileScan on the file and opens the clip page for that
		// single path, passing selected through. It then opens the publish page with the clipped
		// items and, when given, the video extra info. Exceptions raised while setting this up are
		// printed, and the flow stops.
		avatarTempPath = avatartemp;
		if (!new File(avatarTempPath).exists()) return;
		try {
			PulishShowPageV2.isPageIn = 5;
			final ApiModels.PublishInfo info = new ApiModels.PublishInfo();
			info.topicId = activityData.topicId;
			info.topicName = activityData.topicTitle;
			Utils.fileScan(getContext(), avatarTempPath);

			final List<String> paths = new ArrayList<>();
			paths.add(avatarTempPath);
			final OpusImageClipPageNew clipPage = (OpusImageClipPageNew) PageLoader.loadPage(PageLoader.PAGE_CLIP_IMAGE_NEW, getContext());
			AppContext.pageNavigator.openPage(clipPage, true);
			clipPage.callMethod("setData", paths, selected);
			clipPage.callMethod("setOnClipFinishListener", new OpusImageClipPageNew.ClipFinishListener() {
				@Override
				public void onClipFinish(List<ApiModels.ClipItem> items) {
					PulishShowPageV2 publishPage = (PulishShowPageV2) PageLoader.loadPage(PageLoader.PAGE_PULISHSHOW1, getContext());
					AppContext.pageNavigator.openPage(publishPage, true);
					if (items != null) {
						publishPage.callMethod("setData2", info, items);
					}
					if (extraInfo != null) {
						publishPage.callMethod("setExtraInfo", extraInfo);
					}
					publishPage.callMethod("setOnCompleted", new OnCompleteListener() {
						@Override
						public void onComplete() {
							//完成后释放clipPage；
							clipPage.releseRes();
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one ClipItem of kind 1 that uses the gif path as its path, thumb and originalPath,
	 * then opens the publish page tagged with the activity. A null path opens the publish page
	 * without data; extra info is attached when present.
	 */
	private void publishGif(String gifPath, VideoExtraInfo extra) { // 跳转到发布界面；
		PulishShowPageV2.isPageIn = 5;
		final ApiModels.PublishInfo info = new ApiModels.PublishInfo();
		info.topicId = activityData.topicId;
		info.topicName = activityData.topicTitle;
		final PulishShowPageV2 publishPage = (PulishShowPageV2) PageLoader.loadPage(PageLoader.PAGE_PULISHSHOW1, getContext());
		if (gifPath != null) {
			List<ApiModels.ClipItem> item = new ArrayList<>();
			ApiModels.ClipItem clipItem = new ApiModels.ClipItem();
			clipItem.path = gifPath;
			clipItem.thumb = gifPath;
			clipItem.originalPath = gifPath;
			clipItem.kind = 1;
			item.add(clipItem);
			publishPage.setData2(info, item);
		}
		if (extra != null) {
			publishPage.callMethod("setExtraInfo", extra);
		}
		AppContext.pageNavigator.openPage(publishPage, true);
	}

	private void startBeautyCamera() {
		beautyCameraLaunched = true;
		launchCamera(beautyCameraPackage, beautyCameraClass);
	}

	private void launchCamera(String pkg, String cls) {
		File dir = new File(Utils.getSdcardPath() + AppConfig2.FOLDER_NAME);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(avatarTempPath);
		if (file.exists()) {
			Utils.fileScan(getContext(), file.getPath());
		}
		Uri uri = Uri.fromFile(file);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("orientation", 0);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		ComponentName component = new ComponentName(pkg, cls);
		intent.setComponent(component);
		((Activity)getContext()).startActivityForResult(intent, 0);
	}

	/*
	 * 打开应用市场详情页；未安装应用市场时提示；
	 */
	private void openMarket(String packageName) {
		// Opens the market details page for the package through a market URI. When no app can
		// handle that URI, a toast says no app market is installed.
		try {
			Uri uri = Uri.parse("market://details?id=" + packageName);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			getContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getContext(), getContext().getString(ResourceIds.String.have_not_installed_app_market), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/*
	 * 根据全局缓存选择重载活动数据；
	 */
	@Override
	public void setParams(HashMap<String, String> params) {
		// Reads topic_id, which is also parsed as an integer for the fetch. When the global page
		// cache holds valid ActivityInfo data under this topic's key, it is restored and rendered
		// at once, with no request; a different key starts a fetch instead. In both cases the
		// cache is cleared, so it is used only once, and the superclass receives the params last.
		activityId = params.get("topic_id");
		if (AppContext.pageCache != null && AppContext.pageCache.valid && AppContext.pageCache.data != null &&
				AppContext.pageCache.data instanceof ApiModels.ActivityInfo) {
			if (!AppContext.pageCache.key.equals(AppContext.buildPageKey(String.valueOf(PageLoader.PAGE_ACTIVITY_INFO), "topic_id", activityId))) {
				fetchActivity(Integer.valueOf(activityId));
				AppContext.pageCache.clear();
			} else {
				activityData = (ApiModels.ActivityInfo) AppContext.pageCache.data;
				AppContext.pageCache.clear();
				setActivityInfo(activityData);
				hotPage.setActivityID(activityId);
				hotPage.refreshPage();
			}
		} else {
			fetchActivity(Integer.valueOf(activityId));
		}
		super.setParams(params);
	}

	/**
	 * Stores the id in activityId before fetching, because the request reads that field and not
	 * the argument.
	 */
	public void getActivityID2(int topic_id) {
		activityId = String.valueOf(topic_id);
		fetchActivity(topic_id);
	}

	public void getActivityID(int topic_id) {
		activityId = String.valueOf(topic_id);
		fetchActivity(topic_id);
	}

	public void getActivityID(int topic_id, String topic_name) {
		activityId = String.valueOf(topic_id);
		fetchActivity(topic_id);
	}

	/**
	 * getActivityInfo reads activityId from the field, so callers must set activityId before
	 * calling.
	 */
	private void fetchActivity(int topic_id) {
		getActivityInfo();
	}

	/**
	 * 处理外部相机等返回的结果；
	 *
	 * @param requestCode 1:图片; 2:视频; 3:gif.
	 * @param pathArray   返回路径列表
	 * @param args
	 */
	private void handlePageResult(int requestCode, String[] pathArray, HashMap<String, Object> args) {
		// Parses the optional "extra" entry with VideoExtraInfo.parse, using the entry's toString.
		// Code 1 publishes pathArray[0] as a photo, code 2 opens the video cutter for it tagged
		// with the activity, code 3 publishes it as a gif, and any other code does nothing.
		// onPageResult calls this only when pathArray is non-empty.
		VideoExtraInfo extra = null;
		if (args != null && args.containsKey("extra")) {
			extra = VideoExtraInfo.parse(args.get("extra").toString());
		}
		if (requestCode == 1) {
			publishLocalPhoto(pathArray[0], true, extra);
		} else if (requestCode == 2) {
			PulishShowPageV2.isPageIn = 5;
			//set activity info as publish param.
			ApiModels.PublishInfo info = new ApiModels.PublishInfo();
			info.topicId = activityData.topicId;
			info.topicName = activityData.topicTitle;
			CutVideoPage cutVideoPage = (CutVideoPage) PageLoader.loadPage(PageLoader.PAGE_CUT_VIDEO, getContext());
			cutVideoPage.setVideoUrl(pathArray[0]);
			cutVideoPage.setActivityInfo(info);
			cutVideoPage.setVideoExtraInfo(extra);
			AppContext.pageNavigator.openPage(cutVideoPage);
		} else if (requestCode == 3){
			publishGif(pathArray[0], extra);
		}
	}

	@Override
	public void onPageResult(int requestCode, String[] pathArray, HashMap<String, Object> args) {
		super.onPageResult(requestCode, pathArray, args);
		if (pathArray.length > 0) {
			handlePageResult(requestCode, pathArray, args);
		}
	}

	@Override
	public void onResume() {
		// Only the hot list is resumed here, while onPause pauses both lists.
		if (hotPage != null) hotPage.onResume();
		super.onResume();
	}

	@Override
	public void onPause() {
		if (hotPage != null) hotPage.onPause();
		if (newlyPage != null) newlyPage.onPause();
		clearFocus();
		super.onPause();
	}

	@Override
	public boolean onBack() {
		return super.onBack();
	}

	@Override
	public void onClose() {
		// Clearing alive first turns any result or message already queued into a no-op, and both
		// queues are then emptied. The image loader is closed and set to null so later load calls
		// are skipped. The global listener is removed so events no longer reach a closed page.
		alive = false;
		if (imageLoader != null) {
			imageLoader.close();
			imageLoader = null;
		}
		if (activityEventListener != null) {
			Event.removeListener(activityEventListener);
			activityEventListener = null;
		}
		mainHandler.removeCallbacksAndMessages(null);
		uiHandler.removeCallbacksAndMessages(null);
		if (hotPage != null) hotPage.onClose();
		if (newlyPage != null) newlyPage.onClose();
		super.onClose();
	}

	/*
	 * 精选、最新页卡适配器；
	 */
	class PagesAdapter extends PagerAdapter {
		/**
		 * Serves the pre-built views from the shared pages list. instantiateItem adds the view
		 * itself to the pager and returns it as the key, so isViewFromObject is an identity check,
		 * and destroyItem removes the view again. The adapter never creates new page views.
		 */
		private List<View> pageViews;
		public PagesAdapter(List<View> pageViews) {
			this.pageViews = pageViews;
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pageViews.get(position));
		}

	}

	/**
	 * Custom tab content: inflates the tab layout and keeps its single text view for the title and
	 * the text colors.
	 */
	class TabItemView extends FrameLayout {

		private LayoutInflater inflater;
		private TextView tabTextView;

		public TabItemView(Context context) {
			super(context);
			init(context);
		}

		public TabItemView(Context context, AttributeSet attrs) {
			super(context, attrs);
			init(context);
		}

		public TabItemView(Context context, AttributeSet attrs, int defStyleAttr) {
			super(context, attrs, defStyleAttr);
			init(context);
		}

		private void init(Context context) {
			inflater = LayoutInflater.from(context);
			View view = inflater.inflate(ResourceIds.Layout2.circle_detail_info_tab, null);
			addView(view);
			tabTextView = (TextView) view.findViewById(ResourceIds.Id.circle_tv_toolbar);
		}

		public void setTabTextColors(ColorStateList tabTextColors) {
			tabTextView.setTextColor(tabTextColors);
		}

		public void setTextColorValue(int textColorValue) {
			tabTextView.setTextColor(textColorValue);
		}

		public void focusTab() {
			tabTextView.requestFocus();
		}

		public void setTitle(String title) {
			tabTextView.setText(title);
		}

	}

	/*
	 * 事件侦听器；
	 */
	{
		// Runs during construction, before init registers it. Follow and unfollow events update
		// followState for every work by that user in both lists. Camera results go to
		// handlePageResult, image selection replaces selectedImages, a new post shows upload
		// progress, and a deletion removes the work from both lists.
		activityEventListener = new Event.OnEventListener() {
			@Override
			public void onEvent(EventId eventType, Object[] objects) {
				//add attention event for activity.
				if (eventType == EventId.ADD_FOLLOW) {
					// The payload is the action in objects[0] and the user id in objects[1]; the
					// lists change only when the action is "follow".
					String action = (String)objects[0];
					String userId = (String)objects[1];
					if ("follow".equals(action)) {
						//for ActivityHotPage.
						for (int i=0; i<hotPage.opusInfos.size(); ++i) {
							if (userId.equals(hotPage.opusInfos.get(i).userId)) {
								hotPage.opusInfos.get(i).followState = "follow";
							}
						}
						hotPage.getRecyleView().getAdapter().notifyDataSetChanged();
						//for ActivityNewlyPage.
						for (int i=0; i<newlyPage.opusInfos.size(); ++i) {
							if (userId.equals(newlyPage.opusInfos.get(i).userId)) {
								newlyPage.opusInfos.get(i).followState = "follow";
							}
						}
						newlyPage.getRecyleView().getAdapter().notifyDataSetChanged();
					}

					//cancel attention event for activity.
				} else if (eventType == EventId.CANCEL_FOLLOW) {
					String action = (String)objects[0];
					String userId = (String)objects[1];

					// When the unfollowed user is the activity's organizer, the care layout is
					// re-enabled and shown, whatever the action.
					if (activityData != null && userId.equals(activityData.userId)) { //活动组织者也受控于该事件；
						careLayout.setEnabled(true);
						careLayout.setVisibility(View.VISIBLE);
					}

					if ("none".equals(action)) { //取消关注
						//for ActivityNewlyPage.
						for (int i=0; i<newlyPage.opusInfos.size(); ++i) {
							if (userId.equals(newlyPage.opusInfos.get(i).userId)) {
								newlyPage.opusInfos.get(i).followState = "none";
							}
						}
						newlyPage.getRecyleView().getAdapter().notifyDataSetChanged();
						//for ActivityHotPage.
						for (int i=0; i<hotPage.opusInfos.size(); ++i) {
							if (userId.equals(hotPage.opusInfos.get(i).userId)) {
								hotPage.opusInfos.get(i).followState = "none";
							}
						}
						hotPage.getRecyleView().getAdapter().notifyDataSetChanged();
					}
				}

				//外部相机返回结果；
				if (eventType == EventId.ACTIVITY_OUTSIDE_CAMERA_RESULT) {
					// Expects the request code, the path array and the args map in that order, the
					// same shape onPageResult receives.
					handlePageResult(((Integer)objects[0]).intValue(), (String[])objects[1], (HashMap<String, Object>)objects[2]);
				}

				//处理图片选择；
				if (eventType == EventId.CIRCLE_SELECTE_IAMGE){
					// A payload of the wrong type fails the cast; the exception is caught and
					// printed, and the old list is kept.
					try {
						selectedImages = (ArrayList<String>)objects[0];
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (eventType == EventId.ACTIVITY_OPUS_POST) {
					if (detailPage != null) {
						AppContext.pageNavigator.closePage(detailPage); //避免存在多个详情页；
					}
					sentOpusInfo = (PostOpusManagerV2.PostOpusInfo)objects[0];
					friendListHead.setVisibility(View.VISIBLE);
					friendListHead.setSendData(sentOpusInfo);
					friendListHead.postLayout.setVisibility(View.VISIBLE);

					// Walks the whole upload queue. A state-5 task switches the header to resend
					// mode, subscribes postProgressListener and shows its completed and total
					// sizes; a state-3 task marks the header as failed.
					ArrayList<PostOpusManagerV2.PostOpusInfo> uploadTasks = PostOpusManagerV2.getInstance().getOpstList();
					for (int i=0; i<uploadTasks.size(); ++i){
						if (uploadTasks.get(i).mState == 5){
							friendListHead.setResend();
							uploadTasks.get(i).addOnPostListener(postProgressListener);
							friendListHead.setCompleteCount((int) uploadTasks.get(i).m_currentSize, (int) uploadTasks.get(i).m_totalSize);
						}else if(uploadTasks.get(i).mState == 3){
							friendListHead.upFail();
						}
					}
				}
				// 删除作品后刷新
				if (eventType  == EventId.REFRESH_AFTER_DELETE_OPUS) {
					String delId = (String) objects[0];
					// Only the first work whose trimmed postId equals the trimmed deleted id is
					// removed from each list.
					for (int i = 0; i < hotPage.opusInfos.size(); i++) {
						if (hotPage.opusInfos.get(i).postId.trim().equals(delId.trim())) {
							hotPage.opusInfos.remove(i);
							hotPage.getRecyleView().getAdapter().notifyDataSetChanged();
							break;
						}
					}
					for (int i = 0; i < newlyPage.opusInfos.size(); i++) {
						if (newlyPage.opusInfos.get(i).postId.trim().equals(delId.trim())) {
							newlyPage.opusInfos.remove(i);
							newlyPage.getRecyleView().getAdapter().notifyDataSetChanged();
							break;
						}
					}

					//判断是不是没有作品；
					if (newlyPage.opusInfos.size() <= 0) {
						// Only the newly list is checked to decide whether the no-works prompt
						// comes back.
						noOpusBanner.setVisibility(View.VISIBLE);
						noOpusLayout.setVisibility(View.VISIBLE);
					}
					return;
				}
			}
		};
	}

	//上传回调；
	{
		// Each callback only forwards a message to uiHandler, which does the view work: 2 for
		// success, 6 for failure, and 1 for progress, with total in arg1 and completed in arg2.
		postProgressListener = new PostOpusManagerV2.OnPostListener(){
			@Override
			public void onSuccess() {
				uiHandler.sendEmptyMessage(2);
			}

			@Override
			public void onFail() {
				Message msg = new Message();
				msg.what = 6;
				uiHandler.sendMessage(msg);
			}

			@Override
			public void onProgress(long completed, long total) {
				Message msg = new Message();
				// Both sizes are narrowed to int. For example, 300 of 1000 completed arrives as
				// arg1 1000 and arg2 300, and is shown by setCompleteCount(300, 1000).
				msg.arg1 = (int) total;
				msg.arg2 = (int) completed;
				msg.what = 1;
				uiHandler.sendMessage(msg);
			}
		};
	}

	//handler for publish progress.
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every upload message is dropped once alive is false. Codes: 1 progress, 2 success, 3
			// a restored task with sizes, 4 and 5 a restored task reset to zero progress, 6
			// failure.
			if (alive) {
				// arg2 holds completed and arg1 holds total, the order setCompleteCount takes
				// here.
				if (msg.what == 1) { //from: postProgressListener.
					friendListHead.setVisibility(View.VISIBLE);
					friendListHead.postLayout.setVisibility(View.VISIBLE);
					// Once a post event has stored sentOpusInfo, progress updates hide the resend
					// control.
					if (sentOpusInfo != null) {
						friendListHead.setResendVisiable(View.GONE);
					}
					friendListHead.setCompleteCount(msg.arg2, msg.arg1);

				} else if (msg.what == 2) {
					// On success, the header is hidden, both the header data and the newly list
					// reload through refreshAfterPost, and a success toast is shown.
					friendListHead.postLayout.setVisibility(View.GONE);
					friendListHead.setVisibility(View.GONE);
					friendListHead.dismissDialog();
					needRefresh = true; //通知刷新；
					refreshAfterPost();
					hasPosted = true;
					DialogUtils.showToast(getContext(), getContext().getString(ResourceIds.String.post_success), 0, 1);

				} else if (msg.what == 3) {
					friendListHead.setVisibility(View.VISIBLE);
					friendListHead.postLayout.setVisibility(View.VISIBLE);
					friendListHead.setSendData((PostOpusManagerV2.PostOpusInfo) msg.obj);
					friendListHead.setCompleteCount(msg.arg2, msg.arg1);

				} else if (msg.what == 4) {
					friendListHead.setVisibility(View.VISIBLE);
					friendListHead.postLayout.setVisibility(View.VISIBLE);
					friendListHead.setSendData((PostOpusManagerV2.PostOpusInfo) msg.obj);
					friendListHead.progressBar.setProgress(0);

				} else if (msg.what == 5) {
					//进度条初始化；
					friendListHead.setVisibility(View.VISIBLE);
					friendListHead.postLayout.setVisibility(View.VISIBLE);
					friendListHead.setSendData((PostOpusManagerV2.PostOpusInfo) msg.obj);
					friendListHead.progressBar.setProgress(0);

				} else if (msg.what == 6) {
					friendListHead.setVisibility(View.VISIBLE);
					friendListHead.upFail();
				}
			}
		}
	};

	/*
	 * 重新载入数据；
	 */
	private void refreshAfterPost(){
		// Shows the spinner, resets the request page to 1, switches to the newly tab, reloads the
		// header data and that list, then scrolls the list to the top. If the pager was on tab 0,
		// setCurrentItem also fires onPageSelected, which gives the newly list the id and
		// refreshes it.
		refreshLayout.setRefreshing(true);
		pageNumber = 1;
		needRefresh = true;
		viewPager.setCurrentItem(1); //定位到“最新”页；
		getActivityInfo();
		newlyPage.refreshPage();
		newlyPage.getRecyleView().smoothScrollToPosition(0);
	}

	/*
	 * 整个页面的主题；
	 */
	private void applyTheme() {

		// For appType other than 1, the home button gets its go-home action and the refresh
		// indicator takes a non-zero theme color. A non-zero theme color also recolors the detail
		// text, header icons, header background and title, and appType 3 swaps the join button's
		// camera icon.
		if (AppConfig.appType != 1) {
			homeButton.setVisibility(View.GONE);
			homeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActionTracker.track(ResourceIds.String.活动_活动详情页面_点击回到APP首页);
					AppContext.pageNavigator.backToHome();
					AppContext.pageNavigator.onBack();
				}
			});
			if (AppConfig.themeColor != 0) {
				refreshLayout.setLoadColor(AppConfig.themeColor);
			}
		}

		if (AppConfig.themeColor != 0) {
			detailTextView.setTextColor(AppConfig.themeColor);
		}

		if ((AppConfig.themeColor != 0)) {
			AppConfig.applyTheme(backButton);
			AppConfig.applyTheme(moreButton);
			AppConfig.applyTheme(homeButton);
			headLayout.setBackgroundColor(AppConfig.themeColor);
			titleTextView.setTextColor(AppConfig.themeTextColor);
		}

		if (AppConfig.appType == 3) { //简拼；替换+号的image；
			joinCameraIcon.setBackgroundResource(ResourceIds.Drawable2.circle_activity_camera_selector_jane);
		}
	}

}
