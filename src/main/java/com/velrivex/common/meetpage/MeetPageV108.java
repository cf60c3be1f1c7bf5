/*
 * Builds a feed page with a search bar on top, a pull-to-refresh list and a bottom navigation bar.
 * The list merges a header of four shortcut entries with two feeds, user works and circle topics,
 * and only one feed is active at a time. Requests go as numbered Messages to a handler on a
 * background HandlerThread. Replies come back to UIHandler on the main thread, keyed by code:
 * 13/15 for cache, 1/3 for the next page, 5/7 for a refresh. UIHandler updates the shared lists,
 * page counters and has-more flags. A static topBarType, read at construction, picks one of two
 * layouts for the collapsible shadow bar and the FindpeopleFloat panel that scroll and touch
 * handlers toggle.
 */
package com.velrivex.common.meetpage;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.chatlist.NotificationDataUtils;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.friendpage.OpusDetailListAdapter;
import com.velrivex.common.friendpage.OpusDetailShowView;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.share.ShareCore;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.ctrls.RefreshableView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.ConfigIni;
import com.garnefen.circle.Configure;
import com.garnefen.circle.Link;
import com.garnefen.circle.LocationReader;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetPageV108 extends BasePage {
	/**
	 * Receives activity results through onActivityResult_2 whenever it is non-null.
	 */
	ShareCore shareCore;
	private HomePageNavigationBar mTabGroup;
	private CircleTopicListAdapter mCircleTopicListAdapter;
	private OpusDetailListAdapter mTagPopularUserListAdapter;
	private MergeAdapter mListViewAdapter;
	/**
	 * Main-thread handler created in initialize and handed to GetDatasThreadHandler, so every data
	 * reply ends up in UIHandler.handleMessage.
	 */
	private UIHandler mUIHandler;
	/**
	 * Handler bound to mImageThread's looper; every data request below is posted here with a code
	 * that UIHandler later switches on.
	 */
	private GetDatasThreadHandler mImageHandler;
	private RefreshableView refreshableView;
	private PullupRefreshListview mListView;
	/**
	 * Background thread that runs mImageHandler; it is started in initialize and quit in onClose.
	 */
	private HandlerThread mImageThread;
	LayoutInflater m_inflater;
	/**
	 * Holds the last OpusDetailShowView visited by the autoplay pass in onScroll.
	 */
	private OpusDetailShowView curChildView;
	ImageView smallIconChat;
	ImageView smallIconCupid;
	ImageView smallIconNear;
	ImageView smallIconTag;
	ImageView mDownArrow;
	ImageView mUpArrow;
	/**
	 * Set in each onScroll to the list's child count plus one; the autoplay pass compares
	 * visibleItemCount against it and its predecessor.
	 */
	private int visiblenum;
	private RelativeLayout shadowContainer;
	private LinearLayout chooseBtnShadow;
	private FrameLayout chooseShadowContainerTopic;
	private FrameLayout chooseShadowContainerOpus;
	private LinearLayout chooseBtn;
	private FrameLayout chooseContainerTopic;
	private FrameLayout chooseContainerOpus;
	private TextView btnShadowTopic;
	private TextView btnShadowOpus;
	private ImageView triangleShadowTopic;
	private ImageView triangleShadowOpus;
	private TextView btnTopic;
	private TextView btnOpus;
	private ImageView triangleTopic;
	private ImageView triangleOpus;
	/**
	 * Its mFriendsOpusList is the same list object handed to mTagPopularUserListAdapter at
	 * construction, and the code only mutates it in place before calling notifyDataSetChanged.
	 */
	private PageDataInfo.FriendsOpusListInfo friendsOpusListInfo;
	/**
	 * Stays false until the first cache reply (code 13 or 15) has been handled, so pull-up loading
	 * cannot request a page before the cache-then-network startup chain has begun.
	 */
	private boolean mAllowDatasLoad = false;
	private Context m_context;
	private FrameLayout findPeople;
	private LinearLayout mFindPeopleByTag;
	private TextView mFindPeopleByTagText;
	private LinearLayout mCupidMatch;
	private TextView mCupidMatchText;
	private ImageView mCupidRedSpot;
	private LinearLayout mNearPerson;
	private TextView mNearPersonText;
	private LinearLayout mGroupChat;
	private TextView mGroupChatText;
	private ImageView mBusinessView;
	private ImageView mChatItemImage;
	private FindpeopleFloat mFindpeopleFloat;
	private FrameLayout guidePage;
	private ImageView locationBmp;
	private ProgressBar mLocationLoading;
	private TextView mLocationText;
	private RelativeLayout mSerachBar;
	private ImageView mSearchIcon;
	/**
	 * Search bar, navigation bar and switcher heights all come from Utils.getRealPixel(100).
	 */
	private int searchHeight;
	/**
	 * Shared background color for the refreshable container and the shadow bar; FindpeopleFloat
	 * paints its band with the same literal value.
	 */
	private int searchBarColor = 0xff96a8d0;
	private int mTabHeight;
	private int chooseHeight;
	/**
	 * Derived in initialize as half the screen width left over after a scaled 364-unit block; for
	 * example, a width of 1080 and a scaled value of 364 give (1080 - 364) / 2 = 358.
	 */
	private int scrollXSize;
	/**
	 * isTouched and downY are set on ACTION_DOWN in the list's dispatchTouchEvent and cleared on
	 * up, cancel or outside; they measure drag distance for the layout "1" shadow bar.
	 */
	private boolean isTouched = false;
	private float downY;
	/**
	 * Auto-refresh threshold in seconds, defaulting to 43200 (12 * 3600); onResume compares it
	 * with the seconds elapsed since onPause.
	 */
	private long autoRefreshTime = 43200;
	/**
	 * Epoch seconds recorded in onPause.
	 */
	private long stopTime;
	/**
	 * Makes the first onResume skip the elapsed-time check, because stopTime is still 0 then and
	 * the difference would exceed any threshold.
	 */
	private boolean isFirstResume = true;
	private boolean mShowHot = true;
	/**
	 * The first pair colors the inline switcher text and the second pair the shadow switcher text;
	 * the "Choosed" value marks the active feed.
	 */
	private int chooseTextColorNormal = 0xff999999;
	private int chooseTextColorChoosed = 0xff333333;
	private int shadowChooseTextColorNormal = 0x7fffffff;
	private int shadowChooseTextColorChoosed = 0xffffffff;
	/**
	 * Cleared after the first switch to topics while the shadow bar is visible; that first switch
	 * also jumps the list to position 1.
	 */
	private boolean isFirstClickTopic = true;

	public MeetPageV108(Context context) {
		super(context);
		initialize(context);
	}

	public MeetPageV108(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public MeetPageV108(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	/**
	 * Builds the whole view tree and starts data loading. It runs from every constructor after
	 * super, so all field initializers, including the listeners and flags declared further down,
	 * are already set. topBarType must be read before any layout is built, because it decides
	 * whether the shadow bar and float are added before the search bar (type "2") or after it
	 * (type "1"). RelativeLayout draws later children on top, so this order decides which overlay
	 * covers the search bar.
	 */
	private void initialize(Context context) {
		// Records a usage count for this page.
		TongJi.add_using_count_id(R.integer.遇见页);
		m_context = context;
		this.setBackgroundColor(0xfff0f0f0);
		mUIHandler = new UIHandler();
		// The thread must be started before getLooper, because HandlerThread.getLooper returns
		// null for a thread that has not started.
		mImageThread = new HandlerThread("my_meet_page_get_data_thread");
		mImageThread.start();
		mImageHandler = new GetDatasThreadHandler(mImageThread.getLooper(),
				getContext(), mUIHandler);
		m_inflater = LayoutInflater.from(context);
		searchHeight = Utils.getRealPixel(100);
		mTabHeight = Utils.getRealPixel(100);
		chooseHeight = Utils.getRealPixel(100);
		scrollXSize = (Utils.getScreenW() - Utils.getRealPixel2(364)) / 2;
		// topBarType is static, so the value read here also applies to any instance created later,
		// including the ItemView layouts inside FindpeopleFloat.
		if(!TextUtils.isEmpty(Configure.getShowhomeTopBar())){
			topBarType = Configure.getShowhomeTopBar();
		}
		// Long.valueOf throws NumberFormatException for a non-numeric setting. Zero or a negative
		// value falls back to 12 * 3600 = 43200 seconds.
		if(!TextUtils.isEmpty(Configure.getShowautoRedrawTime())){
			long time = Long.valueOf(Configure.getShowautoRedrawTime());
			if(time <= 0){
				time = 12*3600;
			}
			this.autoRefreshTime = time;
		}
		this.mShowHot = Configure.gethomeHotIconDisplay();
		if(topBarType.equals("2")){
			InitShadowView2(context);
			initFindpeopleFloat2(context);
		}
		RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, searchHeight);
		rl_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The layout is inflated with a null root, so its layout params are set explicitly on the
		// next lines.
		mSerachBar = (RelativeLayout) m_inflater.inflate(
				R.layout.meetpage_search_bar, null);
		mSerachBar.setId(R.id.meetpage_serach);
		mSerachBar.setLayoutParams(rl_lp);
		addView(mSerachBar);
		if(topBarType.equals("1")){
			InitShadowView(context);
			initFindpeopleFloat(context);
		}
		
		// These lookups find views inside the inflated search bar; the location icon, spinner and
		// label start hidden.
		locationBmp = ((ImageView) findViewById(R.id.location));
		locationBmp.setOnClickListener(mOnClickListener);
		locationBmp.setVisibility(View.GONE);
		mLocationLoading = ((ProgressBar) findViewById(R.id.location_loading));
		mLocationLoading.setVisibility(View.GONE);
		mLocationText = ((TextView) findViewById(R.id.location_name));
		mLocationText.setOnClickListener(mOnClickListener);
		mLocationText.setVisibility(View.GONE);
		mSearchIcon = ((ImageView) findViewById(R.id.homepage_search_icon));
		mSearchIcon.setOnTouchListener(mTouchListener);
		mSearchIcon.setOnClickListener(mOnClickListener);
		// Bottom padding equal to the navigation bar height keeps the last list rows from sitting
		// under the bar.
		refreshableView = new RefreshableView(context);
		refreshableView.setPadding(0, 0, 0, mTabHeight);
		refreshableView.setId(R.id.meetpage_refreshable);
		refreshableView.setOrientation(LinearLayout.VERTICAL);
		refreshableView.setBackgroundColor(searchBarColor);
		// Pull-down disables further pulls and requests page 1 of whichever feed is active.
		// UIHandler cases 5 and 7 finish the refresh and re-enable pulling.
		refreshableView.setRefreshListener(new RefreshableView.RefreshListener() {
			@Override
			public void onRefresh(RefreshableView view) {
				// 下拉刷新
				if (isCircleMode) {
					refreshableView.setRefreshEnabled(false); // 关闭可拉动
					refreshCircleDatas();
				} else {
					refreshableView.setRefreshEnabled(false); // 关闭可拉动
					refreshOpusDatas();
				}
			}

			@Override
			public void onDownHeight(int hight) {
			}
		});
		RelativeLayout.LayoutParams rl_lp1 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rl_lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		refreshableView.setLayoutParams(rl_lp1);
		// Index 0 places the list container behind the search bar, overlays and navigation bar.
		addView(refreshableView, 0);
		// The list subclass watches touches before the list handles them and always calls super,
		// so normal scrolling is unaffected.
		mListView = new PullupRefreshListview(context) {
			@Override
			public boolean dispatchTouchEvent(MotionEvent ev) {
				switch (ev.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					downY = ev.getY();
					isTouched = true;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					downY = 0;
					isTouched = false;
					
					break;
				case MotionEvent.ACTION_MOVE:
					// In layout "1", once the header has scrolled away and the float is open, a
					// vertical drag of more than 100 scaled pixels toggles the shadow bar. For
					// example, a down at y=500 and a move to y=620 with a threshold of 100 gives
					// 120 > 100 and shows it. downY is kept until the finger lifts, so later moves
					// are still measured from the original press.
					if (topBarType.equals("1")) {
						if (isTouched
								&& mListView.getFirstVisiblePosition()>=1
								&& mFindpeopleFloat != null
								&& mFindpeopleFloat.getVisibility() == View.VISIBLE
								&& shadowContainer != null) {
							if (ev.getY() - downY > Utils.getRealPixel(100)
									&& shadowContainer.getVisibility() == View.GONE) {
								shadowContainer.setVisibility(View.VISIBLE);
							} else if (ev.getY() - downY < -Utils.getRealPixel(100)
									&& shadowContainer.getVisibility() == View.VISIBLE) {
								shadowContainer.setVisibility(View.GONE);
							} 
						}
					} else {
						// In layout "2", any drag while the float is open and its fold/unfold
						// animation has finished closes it at once through
						// resetFindpeopleFloatView.
						if(mFindpeopleFloat != null 
								&& mFindpeopleFloat.getVisibility() == View.VISIBLE
								&& bFindpeopleFloatViewAnimFinished){
							resetFindpeopleFloatView();
						}
					}
					break;
				}
				return super.dispatchTouchEvent(ev);
			}
		};
		mListView.setBackgroundColor(0xfff0f0f0);
		mListView.setCacheColorHint(0);
		// A fully transparent drawable as selector removes the press highlight on rows.
		ColorDrawable c = new ColorDrawable(0x00);
		c.setAlpha(0x00);
		mListView.setSelector(c);
		mListView.setDividerHeight(0);
		mListView.setPullupRefreshListener(mPullupRefreshListener); // 设置上拉刷新事件
		LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mListView.setLayoutParams(ll_lp);
		refreshableView.addView(mListView);
		// onScroll manages the overlays for each layout and then runs the autoplay pass over
		// visible work rows.
		mListView.setCustomOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalCount) {
				if (topBarType.equals("1")) {
					View firstView = view.getChildAt(firstVisibleItem);
					// Layout "1" counts as at the top when the first visible position is 0 and the
					// header FrameLayout has not scrolled more than 160 scaled pixels above the
					// list top.
					if ( firstVisibleItem < 1
							&&		!(firstVisibleItem == 0
									&& firstView != null
									&& firstView instanceof FrameLayout
									&& firstView.getTop() <= -Utils
											.getRealPixel(160)) ) {
						// Calling end() jumps the in-animation to its final values, and the lines
						// after it put the icons back to the animation's start values (scale 0,
						// alpha 0, no offset), so the next start plays from the beginning.
						setTextVisable(true);
						shadowContainer.setVisibility(View.GONE);
						mSmallIconAnimatorSetIn.end();
						smallIconChat.setScaleX(0);
						smallIconChat.setScaleY(0);
						smallIconCupid.setAlpha(0f);
						smallIconCupid.setTranslationX(0f);
						smallIconNear.setAlpha(0f);
						smallIconNear.setTranslationX(0f);
						smallIconTag.setAlpha(0f);
						smallIconTag.setTranslationX(0f);
						resetFindpeopleFloatView();
					} else {
						// Past the top in layout "1", the float opens automatically if it is
						// closed, and the header texts are hidden with INVISIBLE so the header
						// keeps its size.
						if(mFindpeopleFloat != null 
								&& mFindpeopleFloat.getVisibility() == View.GONE){
							showDownArrow(true);
							setTextVisable(false);
						}
						// While the header is still mostly on screen (top above -275 scaled
						// pixels), a visible shadow bar is hidden again.
						if (firstVisibleItem == 0 
								&& firstView != null
								&& firstView instanceof FrameLayout 
								&& firstView.getTop() > -Utils.getRealPixel(275)
								&& shadowContainer.getVisibility() == View.VISIBLE) {
							shadowContainer.setVisibility(View.GONE);
						}
					}
				} else {
					// Layout "2" shows the shadow bar as soon as any row after the header is
					// first. The in-animation starts only on the change from GONE, so it does not
					// restart on every scroll event.
					if (firstVisibleItem >= 1) {
						if (shadowContainer.getVisibility() == View.GONE) {
							shadowContainer.setVisibility(View.VISIBLE);
							mSmallIconAnimatorSetIn.start();
						}
					} else {
						shadowContainer.setVisibility(View.GONE);
						mSmallIconAnimatorSetIn.end();
						smallIconChat.setScaleX(0);
						smallIconChat.setScaleY(0);
						smallIconCupid.setAlpha(0f);
						smallIconCupid.setTranslationX(0f);
						smallIconNear.setAlpha(0f);
						smallIconNear.setTranslationX(0f);
						smallIconTag.setAlpha(0f);
						smallIconTag.setTranslationX(0f);
						
						resetFindpeopleFloatView();
					}
				}
				// Autoplay pass: visiblenum is childCount + 1. When visibleItemCount equals
				// childCount, a row plays if its top is within the first tenth of its height or it
				// is scrolled up by less than four fifths. For example, with a height of 500, top
				// 30 plays (<= 50), top -350 plays (> -400) and top -420 stops. The header at
				// index 0 is skipped when position 0 is first.
				try {
					visiblenum = view.getChildCount() + 1;
					if (visibleItemCount == visiblenum - 1) {
						for (int i = 0; i < visiblenum; i++) {
							if (firstVisibleItem == 0 && i == 0)
								continue;
							final OpusDetailShowView childView = (OpusDetailShowView) view
									.getChildAt(i);
							curChildView = childView;
							if ((childView.getTop() >= 0 && childView.getTop() <= childView
									.getHeight() / 10)
									|| (childView.getTop() <= 0 && childView
											.getTop() > -childView.getHeight() * 4 / 5)) {
								childView.cmtPlay();
							} else {
								childView.cmtStop();
							}
						}
					}
					// When visibleItemCount equals childCount + 1, only rows whose top lies
					// between 0 and a tenth of their height play.
					if (visibleItemCount == visiblenum) {
						for (int i = 0; i < visiblenum; i++) {
							if (firstVisibleItem == 0 && i == 0)
								continue;
							final OpusDetailShowView childView = (OpusDetailShowView) view
									.getChildAt(i);
							curChildView = childView;
							if ((childView.getTop() >= 0 && childView.getTop() <= childView
									.getHeight() / 10)) {
								childView.cmtPlay();
							} else {
								childView.cmtStop();
							}
						}
					}

				} catch (Exception e) {
				}
			}
		});
		// Section order in the merged adapter is the header, then the topic feed, then the works
		// feed, so list position 0 is always the header.
		mListViewAdapter = new MergeAdapter();
		// 上方的色块
		findPeople = (FrameLayout) m_inflater.inflate(
				R.layout.meetpage_findpeople, null);
		String ver = ConfigIni.getMiniVer();
		mBusinessView = (ImageView) findPeople
				.findViewById(R.id.meetpage_business_view);
		mBusinessView.setOnClickListener(mOnClickListener);
		// The banner is shown only when the mini version equals a fixed tag and the clock is
		// before a fixed millisecond cutoff.
		if (ver.equalsIgnoreCase("_r35") && System.currentTimeMillis()< 1468512000000L){
			mBusinessView.setVisibility(View.VISIBLE);
		}
		// Every header entry shares mTouchListener for press dimming and mOnClickListener for
		// navigation, which identifies the entry by view identity.
		mFindPeopleByTag = (LinearLayout) findPeople
				.findViewById(R.id.meetpage_find_people_by_tag);
		mFindPeopleByTagText = (TextView) findPeople.findViewById(R.id.tag_item_text);
		mFindPeopleByTag.setOnTouchListener(mTouchListener);
		mFindPeopleByTag.setOnClickListener(mOnClickListener);
		mCupidMatch = (LinearLayout) findPeople
				.findViewById(R.id.cupid_match);
		mCupidMatchText = (TextView) findPeople.findViewById(R.id.cupid_item_text);
		mCupidRedSpot = (ImageView) findPeople.findViewById(R.id.cupid_item_red_spot);
		mCupidMatch.setOnTouchListener(mTouchListener);
		mCupidMatch.setOnClickListener(mOnClickListener);
		mNearPerson = (LinearLayout) findPeople
				.findViewById(R.id.near_person);
		mNearPersonText = (TextView) findPeople.findViewById(R.id.near_item_text);
		mNearPerson.setOnTouchListener(mTouchListener);
		mNearPerson.setOnClickListener(mOnClickListener);
		mGroupChat = (LinearLayout) findPeople
				.findViewById(R.id.chat_item_contact_icon);
		mGroupChatText = (TextView) findPeople.findViewById(R.id.chat_item_text);
		mChatItemImage = (ImageView) findPeople.findViewById(R.id.chat_item_image);
		mGroupChat.setOnClickListener(mOnClickListener);
		mGroupChat.setOnTouchListener(mTouchListener);
		mListViewAdapter.addView(findPeople);
		// 功能分支按钮
		chooseBtn = new LinearLayout(context);
		// The inline switcher starts with the works button in the chosen color and the topic
		// button in the normal color. Both triangles stay invisible until UIHandler receives data
		// for the active feed.
		chooseBtn.setOrientation(LinearLayout.HORIZONTAL);

		chooseContainerOpus = new FrameLayout(context);
		chooseContainerOpus.setOnClickListener(mOnClickListener);
		LinearLayout.LayoutParams ll_lp1 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, chooseHeight);
		ll_lp1.setMargins(Utils.getRealPixel(45), 0, 0, 0);
		chooseContainerOpus.setLayoutParams(ll_lp1);
		chooseBtn.addView(chooseContainerOpus);
		btnOpus = new TextView(context);
		btnOpus.setTextColor(chooseTextColorChoosed);
		btnOpus.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
		btnOpus.setGravity(Gravity.TOP);
		btnOpus.setText(R.string.meetpage_choose_btn_opus);
		FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fl_lp.gravity = Gravity.TOP;
		fl_lp.setMargins(0, Utils.getRealPixel(20), 0, 0);
		chooseContainerOpus.addView(btnOpus, fl_lp);
		triangleOpus = new ImageView(context);
		triangleOpus.setImageResource(R.drawable.homepage_triangle);
		triangleOpus.setVisibility(View.INVISIBLE);
		FrameLayout.LayoutParams fl_lp1 = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fl_lp1.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		chooseContainerOpus.addView(triangleOpus, fl_lp1);

		chooseContainerTopic = new FrameLayout(context);
		LinearLayout.LayoutParams ll_lp2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, chooseHeight);
		ll_lp2.setMargins(Utils.getRealPixel(74), 0, 0, 0);
		chooseContainerTopic.setLayoutParams(ll_lp2);
		chooseContainerTopic.setOnClickListener(mOnClickListener);
		chooseBtn.addView(chooseContainerTopic);
		btnTopic = new TextView(context);
		btnTopic.setTextColor(chooseTextColorNormal);
		btnTopic.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
		btnTopic.setGravity(Gravity.TOP);
		btnTopic.setText(R.string.meetpage_choose_btn_post);
		FrameLayout.LayoutParams fl_lp2 = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fl_lp2.gravity = Gravity.TOP;
		fl_lp2.setMargins(0, Utils.getRealPixel(20), 0, 0);
		chooseContainerTopic.addView(btnTopic, fl_lp2);
		triangleTopic = new ImageView(context);
		triangleTopic.setImageResource(R.drawable.homepage_triangle);
		triangleTopic.setVisibility(View.INVISIBLE);
		FrameLayout.LayoutParams fl_lp3 = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fl_lp3.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		chooseContainerTopic.addView(triangleTopic, fl_lp3);
		// 话题数据
		mCircleAdapterData = new ArrayList<CircleTopicListAdapter.CircleTopicItemInfo>();
		mCircleTopicListAdapter = new CircleTopicListAdapter(context,
				mCircleAdapterData);
		mCircleTopicListAdapter
				.setTopicOnItemClickListener(mCirlceTopicAdapterlinstener);
		mListViewAdapter.addAdapter(mCircleTopicListAdapter);
		mListViewAdapter.setActive(mCircleTopicListAdapter, false);
		circleHasMore = true;
		// 标签达人数据
		friendsOpusListInfo = new PageDataInfo.FriendsOpusListInfo();
		friendsOpusListInfo.mFriendsOpusList = new ArrayList<>();
		mTagPopularUserListAdapter = new OpusDetailListAdapter(getContext(),
				friendsOpusListInfo.mFriendsOpusList, 101);
		mTagPopularUserListAdapter
				.setOnCommentClickListener(mHotOpusClickListener);
		mListViewAdapter.addAdapter(mTagPopularUserListAdapter);
		opusHasMore = true;
		mListView.setAdapter(mListViewAdapter);
		mListView.setHasMore(opusHasMore);
		// Position 0 is this page; the other positions open sibling pages through AppContext.
		mTabGroup = new HomePageNavigationBar(context);
		mTabGroup.setCheckById(0); // 遇见页默认
		mTabGroup.setAutoChangeBtnState(false);
		RelativeLayout.LayoutParams rl_lp2 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, mTabHeight);
		rl_lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mTabGroup.setLayoutParams(rl_lp2);
		addView(mTabGroup);
		mTabGroup.setOnCheckLinster(new HomePageNavigationBar.onCheckListener() {
			@Override
			public void onChecked(int checkedId) {
				switch (checkedId) {
				case 0:
					// When far down, the list first jumps to position 3, so the smooth scroll to
					// the top animates over only three rows.
					if (mListView.getFirstVisiblePosition() >= 3)
						mListView.setSelection(3);
					mListView.smoothScrollToPosition(0); // 回滚到最顶端
					break;
				case 1:// 好友
					AppContext.openFriendPage();
					break;
				case 2:// 圈子
					AppContext.openCirclePage();
					break;
				case 3:// 消息
					AppContext.openChatListPage();
					break;
				case 4:// 我的
					AppContext.openMePage();
					break;
				default:
					break;
				}
			}
		});
		// 开始自动刷新
		getCacheOpusDatas();
		mListView.isLoadingMore();
		mListView.showLoadingMore();
		// 子线程上报定位
		postLocation();
		//监听
		Event.addListener(mOnEventListener);
		// This relies on mFindpeopleFloat having been created by one of the topBarType branches
		// above.
		setRedSpotVisable(mShowHot);
		// The guide flag is cleared and saved before the guide appears, so it shows only on the
		// first entry even if it is never dismissed.
		if (Configure.queryHelpFlag("meetpage_guide")) {// 第一次进入遇见页
			Configure.clearHelpFlag("meetpage_guide");
			Configure.saveConfig(getContext());

			guidePage = (FrameLayout) m_inflater.inflate(
					R.layout.meetpage_findpeople_guide, null);
			// An empty click handler makes the full-screen guide consume taps so they do not reach
			// the page underneath.
			guidePage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			RelativeLayout.LayoutParams rl_lp3 = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			addView(guidePage, rl_lp3);
			ImageView chat = (ImageView) guidePage
					.findViewById(R.id.chat_item_image);
			ImageView cupid = (ImageView) guidePage
					.findViewById(R.id.cupid_item_red_spot);
			ImageView near = (ImageView) guidePage
					.findViewById(R.id.near_item_image);
			ImageView tag = (ImageView) guidePage.findViewById(R.id.tag_item_image);

			ImageView ok = (ImageView) guidePage.findViewById(R.id.meetpage_guide_ok);

			// The OK button bobs between translationY 10 and 0, one second per cycle, repeating
			// forever while the guide is shown.
			ObjectAnimator scaleXOA = ObjectAnimator.ofFloat(ok,
					"translationY", new float[] { 10, 0, 10 });
			scaleXOA.setDuration(1000);
			scaleXOA.setRepeatCount(ObjectAnimator.INFINITE);
			scaleXOA.start();

			// Tapping a guide icon runs the same navigation as the matching header entry and
			// removes the guide. OK fades the guide out over 300 ms, then removes it and nulls
			// guidePage so onBack stops treating it as open.
			OnClickListener guideOnClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v == chat) {
						mOnClickListener.onClick(mGroupChat);
						removeView(guidePage);
					} else if (v == cupid) {
						mOnClickListener.onClick(mCupidMatch);
						removeView(guidePage);
					} else if (v == near) {
						mOnClickListener.onClick(mNearPerson);
						removeView(guidePage);
					} else if (v == tag) {
						mOnClickListener.onClick(mFindPeopleByTag);
						removeView(guidePage);
					} else if (v == ok) {
						guidePage.animate().alpha(0).setDuration(300)
								.setListener(new AnimatorListener() {
									@Override
									public void onAnimationStart(Animator animation) {
									}

									@Override
									public void onAnimationEnd(Animator animation) {
										removeView(guidePage);
										guidePage = null;
									}

									@Override
									public void onAnimationCancel(Animator animation) {
									}

									@Override
									public void onAnimationRepeat(Animator animation) {
									}
								}).start();
					}
				}
			};
			chat.setOnClickListener(guideOnClickListener);
			cupid.setOnClickListener(guideOnClickListener);
			near.setOnClickListener(guideOnClickListener);
			tag.setOnClickListener(guideOnClickListener);
			ok.setOnClickListener(guideOnClickListener);

		}
		
	}
	/**
	 * Uses INVISIBLE rather than GONE so the header keeps its height while the labels are hidden.
	 */
	private void setTextVisable(boolean visable) {
		int v = visable?View.VISIBLE:View.INVISIBLE;
		mFindPeopleByTagText.setVisibility(v);
		mCupidMatchText.setVisibility(v);
		mGroupChatText.setVisibility(v);
		mNearPersonText.setVisibility(v);
	}
	/**
	 * Keeps the header's cupid spot and the float's cupid item in step.
	 */
	private void setRedSpotVisable(boolean visable) {
		mCupidRedSpot.setVisibility(visable ? View.VISIBLE : View.GONE);
		mFindpeopleFloat.showRedSpot(visable);
	}
	/**
	 * Created by a field initializer on the constructing thread, so posted runnables run on that
	 * thread's looper, which is the main thread for views.
	 */
	private Handler mUiHandler = new Handler();
	/**
	 * Only the cupid_new flag is used, and it is applied on the main thread through mUiHandler; a
	 * null data object is ignored and the counts are unused.
	 */
	NotificationDataUtils.OnNotificationUpdateListener listener = new NotificationDataUtils.OnNotificationUpdateListener() {
		
		@Override
		public void onNotificationUpdate(final PageDataInfo.NoticCountData noticCountData, int groupChatCount, int cmtCount) {
			if(noticCountData != null){
				mUiHandler.post(new Runnable() {
					
					@Override
					public void run() {
						setRedSpotVisable(noticCountData.cupid_new);
					}
				});
			}
		}
	};
	/**
	 * Shared by all instances and by FindpeopleFloat.ItemView. "1" and "2" select the two overlay
	 * layouts; it defaults to "1" unless Configure supplies a value.
	 */
	private static String topBarType = "1";

	/**
	 * Posts code 15 with no page parameter; UIHandler case 15 shows the cached topics and then
	 * requests the current topic page.
	 */
	public void getCacheCircleDatas() {
		GetDatasThreadHandler.GetCircleDatasMsg saveMsg = new GetDatasThreadHandler.GetCircleDatasMsg();
		Message msg = mImageHandler.obtainMessage();
		msg.what = 15;
		msg.obj = saveMsg;
		mImageHandler.sendMessage(msg);
	}

	/**
	 * Posts code 13 with no page parameter; UIHandler case 13 appends the cached works and starts
	 * the network load.
	 */
	public void getCacheOpusDatas() {
		GetDatasThreadHandler.GetHotOpusDatasMsg saveMsg = new GetDatasThreadHandler.GetHotOpusDatasMsg();
		Message msg = mImageHandler.obtainMessage();
		msg.what = 13;
		msg.obj = saveMsg;
		mImageHandler.sendMessage(msg);
	}

	/**
	 * Reads the device location and, in the callback, posts it on a fresh thread so the network
	 * call never runs on the callback's thread. errorCode is not checked, so the coordinates are
	 * sent whatever the result.
	 */
	public void postLocation() {
		LocationReader locationReader = new LocationReader();
		locationReader.getLocation(getContext(),
				new LocationReader.OnLocationListener() {
					@Override
					public void onComplete(final double lon, final double lat,
							int errorCode) {
						final double mLon = lon;
						final double mLat = lat;
						new Thread(new Runnable() {
							@Override
							public void run() {
								JSONObject requestParams = new JSONObject();
								try {
									requestParams.put("log", mLon);
									requestParams.put("lat", mLat);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								ServiceUtils.postLocationService(requestParams);
							}
						}).start();
					}
				});
	}

	/**
	 * Built by InitShadowView or InitShadowView2, whichever ran; the onScroll handlers start it
	 * and end it.
	 */
	AnimatorSet mSmallIconAnimatorSetIn;
	/**
	 * Layout "1" shadow bar: 70 scaled pixels high, placed 190 below the top. The four icons share
	 * the same left margin and overlap. Cupid, near and tag are inserted at index 0, so chat is
	 * drawn on top. The in-animation drops the bar in over 300 ms, pops chat 0 to 1.5 to 1 over
	 * 200 ms, makes the other icons opaque, then slides cupid, near and tag right by 12, 24 and 36
	 * scaled pixels, 100 ms each. That takes 800 ms in all.
	 */
	public void InitShadowView(Context context) {

		shadowContainer = new RelativeLayout(context);
		shadowContainer.setVisibility(View.GONE);
		shadowContainer.setBackgroundColor(searchBarColor);
		RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Utils.getRealPixel(70));
		rl_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rl_lp.setMargins(0, Utils.getRealPixel(190), 0, 0);
		shadowContainer.setLayoutParams(rl_lp);
		addView(shadowContainer);
		smallIconChat = new ImageView(context);
		smallIconChat.setImageResource(R.drawable.meetpage_chat_small_icon);
		smallIconChat.setOnClickListener(mOnClickListener);
		smallIconChat.setScaleType(ScaleType.FIT_CENTER);
		RelativeLayout.LayoutParams rl_lp1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		rl_lp1.addRule(RelativeLayout.CENTER_VERTICAL);
		rl_lp1.leftMargin = Utils.getRealPixel(20);
		shadowContainer.addView(smallIconChat, rl_lp1);
		//cupid
		smallIconCupid = new ImageView(context);
		smallIconCupid.setImageResource(R.drawable.meetpage_cupid_small_icon);
		smallIconCupid.setOnClickListener(mOnClickListener);
		smallIconCupid.setScaleType(ScaleType.FIT_CENTER);
		rl_lp1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		rl_lp1.addRule(RelativeLayout.CENTER_VERTICAL);
		rl_lp1.leftMargin = Utils.getRealPixel(20);
		shadowContainer.addView(smallIconCupid, 0 ,rl_lp1);
		//附近
		smallIconNear = new ImageView(context);
		smallIconNear.setImageResource(R.drawable.meetpage_near_small_icon);
		smallIconNear.setOnClickListener(mOnClickListener);
		smallIconNear.setScaleType(ScaleType.FIT_CENTER);
		rl_lp1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		rl_lp1.addRule(RelativeLayout.CENTER_VERTICAL);
		rl_lp1.leftMargin = Utils.getRealPixel(20);
		shadowContainer.addView(smallIconNear, 0 ,rl_lp1);
		//tag
		smallIconTag = new ImageView(context);
		smallIconTag.setImageResource(R.drawable.meetpage_tag_small_icon);
		smallIconTag.setOnClickListener(mOnClickListener);
		smallIconTag.setScaleType(ScaleType.FIT_CENTER);
		rl_lp1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		rl_lp1.addRule(RelativeLayout.CENTER_VERTICAL);
		rl_lp1.leftMargin = Utils.getRealPixel(20);
		shadowContainer.addView(smallIconTag, 0 ,rl_lp1);
		//下拉图标
		mDownArrow = new ImageView(context);
		mDownArrow.setImageResource(R.drawable.meetpage_down_arrow);
		mDownArrow.setOnClickListener(mOnClickListener);
		mDownArrow.setScaleType(ScaleType.FIT_CENTER);
		rl_lp1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		rl_lp1.addRule(RelativeLayout.CENTER_VERTICAL);
		rl_lp1.leftMargin = Utils.getRealPixel(110);
		shadowContainer.addView(mDownArrow, rl_lp1);
		//上拉图标
		mUpArrow = new ImageView(context);
		mUpArrow.setImageResource(R.drawable.meetpage_up_arrow);
		mUpArrow.setOnClickListener(mOnClickListener);
		mUpArrow.setVisibility(View.GONE);
		rl_lp1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		shadowContainer.addView(mUpArrow,rl_lp1);
		// The shadow switcher mirrors the inline one: works is chosen with its underline visible,
		// topics is normal with its underline invisible.
		chooseBtnShadow = new LinearLayout(context);
		chooseBtnShadow.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams rl_lp3 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rl_lp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rl_lp3.addRule(RelativeLayout.CENTER_HORIZONTAL);
		chooseBtnShadow.setLayoutParams(rl_lp3);
		shadowContainer.addView(chooseBtnShadow);
		chooseShadowContainerOpus = new FrameLayout(context);
		LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, Utils.getRealPixel(70));
		chooseShadowContainerOpus.setLayoutParams(ll_lp);
		chooseShadowContainerOpus.setOnClickListener(mOnClickListener);
		chooseBtnShadow.addView(chooseShadowContainerOpus);
		btnShadowOpus = new TextView(context);
		btnShadowOpus.setTextColor(shadowChooseTextColorChoosed);
		btnShadowOpus.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
		btnShadowOpus.setGravity(Gravity.TOP);
		btnShadowOpus.setText(R.string.meetpage_choose_btn_opus);
		FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fl_lp.gravity = Gravity.CENTER;
		chooseShadowContainerOpus.addView(btnShadowOpus, fl_lp);
		triangleShadowOpus = new ImageView(context);
		triangleShadowOpus.setImageResource(R.drawable.homepage_choose_bar_rect);
		triangleShadowOpus.setScaleType(ScaleType.FIT_XY);
		FrameLayout.LayoutParams fl_lp1 = new FrameLayout.LayoutParams(
				Utils.getRealPixel(242), LayoutParams.WRAP_CONTENT);
		fl_lp1.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		chooseShadowContainerOpus.addView(triangleShadowOpus, fl_lp1);
		
		chooseShadowContainerTopic = new FrameLayout(context);
		LinearLayout.LayoutParams ll_lp1 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, Utils.getRealPixel(70));
		ll_lp1.setMargins(Utils.getRealPixel(140), 0, 0, 0);
		chooseShadowContainerTopic.setLayoutParams(ll_lp1);
		chooseShadowContainerTopic.setOnClickListener(mOnClickListener);
		chooseBtnShadow.addView(chooseShadowContainerTopic);
		btnShadowTopic = new TextView(context);
		btnShadowTopic.setTextColor(shadowChooseTextColorNormal);
		btnShadowTopic.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
		btnShadowTopic.setGravity(Gravity.TOP);
		btnShadowTopic.setText(R.string.meetpage_choose_btn_post);
		FrameLayout.LayoutParams fl_lp2 = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fl_lp2.gravity = Gravity.CENTER;
		chooseShadowContainerTopic.addView(btnShadowTopic, fl_lp2);
		triangleShadowTopic = new ImageView(context);
		triangleShadowTopic.setImageResource(R.drawable.homepage_choose_bar_rect);
		triangleShadowTopic.setVisibility(View.INVISIBLE);
		triangleShadowTopic.setScaleType(ScaleType.FIT_XY);
		FrameLayout.LayoutParams fl_lp3 = new FrameLayout.LayoutParams(
				Utils.getRealPixel(242),LayoutParams.WRAP_CONTENT );
		fl_lp3.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		chooseShadowContainerTopic.addView(triangleShadowTopic, fl_lp3);
		
		mSmallIconAnimatorSetIn = new AnimatorSet();
		ObjectAnimator containerInAnim = ObjectAnimator.ofFloat(
				shadowContainer, "translationY", new float[] { -chooseHeight,0 });
		containerInAnim.setInterpolator(new DecelerateInterpolator());
		containerInAnim.setDuration(300);
		ObjectAnimator smallIconChatScaleXAnim = ObjectAnimator.ofFloat(
				smallIconChat, "scaleX", new float[] { 0 ,1.5f,1});
		smallIconChatScaleXAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		smallIconChatScaleXAnim.setDuration(200);
		ObjectAnimator smallIconChatScaleYAnim = ObjectAnimator.ofFloat(
				smallIconChat, "scaleY", new float[] { 0 ,1.5f,1});
		smallIconChatScaleYAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		smallIconChatScaleYAnim.setDuration(200);
		smallIconChatScaleYAnim.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) { }
			
			@Override
			public void onAnimationRepeat(Animator animation) { }
			
			@Override
			public void onAnimationEnd(Animator animation) {
				smallIconCupid.setAlpha(1f);
				smallIconNear.setAlpha(1f);
				smallIconTag.setAlpha(1f);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) { }
		});
		ObjectAnimator smallIconCupidAnim = ObjectAnimator.ofFloat(
				smallIconCupid, "translationX", new float[] { 0,Utils.getRealPixel(12)  });
		smallIconCupidAnim.setDuration(100);
		ObjectAnimator smallIconNearAnim = ObjectAnimator.ofFloat(
				smallIconNear, "translationX", new float[] { 0,Utils.getRealPixel(12*2) });
		smallIconNearAnim.setDuration(100);
		ObjectAnimator smallIconTagAnim = ObjectAnimator.ofFloat(
				smallIconTag, "translationX", new float[] { 0 ,Utils.getRealPixel(12*3)});
		smallIconTagAnim.setDuration(100);

		mSmallIconAnimatorSetIn.play(containerInAnim);
		mSmallIconAnimatorSetIn.play(smallIconChatScaleXAnim).with(smallIconChatScaleYAnim).after(containerInAnim);
		mSmallIconAnimatorSetIn.play(smallIconCupidAnim).after(smallIconChatScaleYAnim);
		mSmallIconAnimatorSetIn.play(smallIconNearAnim).after(smallIconCupidAnim);
		mSmallIconAnimatorSetIn.play(smallIconTagAnim).after(smallIconNearAnim);
		
	}
	
	/**
	 * Layout "2" variant of InitShadowView. It builds the same icons and animation sequence, but
	 * the bar is 100 scaled pixels high with no top margin, the switcher is 100 high with a
	 * 44-pixel gap, the underlines are 150 wide and the text is 16 dip.
	 */
	public void InitShadowView2(Context context) {
		
		shadowContainer = new RelativeLayout(context);
		shadowContainer.setVisibility(View.GONE);
		shadowContainer.setBackgroundColor(searchBarColor);
		RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Utils.getRealPixel(100));
		rl_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		shadowContainer.setLayoutParams(rl_lp);
		addView(shadowContainer);
		smallIconChat = new ImageView(context);
		smallIconChat.setImageResource(R.drawable.meetpage_chat_small_icon);
		smallIconChat.setOnClickListener(mOnClickListener);
		smallIconChat.setScaleType(ScaleType.FIT_CENTER);
		RelativeLayout.LayoutParams rl_lp1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		rl_lp1.addRule(RelativeLayout.CENTER_VERTICAL);
		rl_lp1.leftMargin = Utils.getRealPixel(20);
		shadowContainer.addView(smallIconChat, rl_lp1);
		//cupid
		smallIconCupid = new ImageView(context);
		smallIconCupid.setImageResource(R.drawable.meetpage_cupid_small_icon);
		smallIconCupid.setOnClickListener(mOnClickListener);
		smallIconCupid.setScaleType(ScaleType.FIT_CENTER);
		rl_lp1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		rl_lp1.addRule(RelativeLayout.CENTER_VERTICAL);
		rl_lp1.leftMargin = Utils.getRealPixel(20);
		shadowContainer.addView(smallIconCupid, 0 ,rl_lp1);
		//附近
		smallIconNear = new ImageView(context);
		smallIconNear.setImageResource(R.drawable.meetpage_near_small_icon);
		smallIconNear.setOnClickListener(mOnClickListener);
		smallIconNear.setScaleType(ScaleType.FIT_CENTER);
		rl_lp1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		rl_lp1.addRule(RelativeLayout.CENTER_VERTICAL);
		rl_lp1.leftMargin = Utils.getRealPixel(20);
		shadowContainer.addView(smallIconNear, 0 ,rl_lp1);
		//tag
		smallIconTag = new ImageView(context);
		smallIconTag.setImageResource(R.drawable.meetpage_tag_small_icon);
		smallIconTag.setOnClickListener(mOnClickListener);
		smallIconTag.setScaleType(ScaleType.FIT_CENTER);
		rl_lp1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		rl_lp1.addRule(RelativeLayout.CENTER_VERTICAL);
		rl_lp1.leftMargin = Utils.getRealPixel(20);
		shadowContainer.addView(smallIconTag, 0 ,rl_lp1);
		//下拉图标
		mDownArrow = new ImageView(context);
		mDownArrow.setImageResource(R.drawable.meetpage_down_arrow);
		mDownArrow.setOnClickListener(mOnClickListener);
		mDownArrow.setScaleType(ScaleType.FIT_CENTER);
		rl_lp1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		rl_lp1.addRule(RelativeLayout.CENTER_VERTICAL);
		rl_lp1.leftMargin = Utils.getRealPixel(110);
		shadowContainer.addView(mDownArrow, rl_lp1);
		//上拉图标
		mUpArrow = new ImageView(context);
		mUpArrow.setImageResource(R.drawable.meetpage_up_arrow);
		mUpArrow.setOnClickListener(mOnClickListener);
		mUpArrow.setVisibility(View.GONE);
		rl_lp1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		shadowContainer.addView(mUpArrow,rl_lp1);
		chooseBtnShadow = new LinearLayout(context);
		chooseBtnShadow.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams rl_lp3 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rl_lp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rl_lp3.addRule(RelativeLayout.CENTER_HORIZONTAL);
		chooseBtnShadow.setLayoutParams(rl_lp3);
		shadowContainer.addView(chooseBtnShadow);
		chooseShadowContainerOpus = new FrameLayout(context);
		LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, Utils.getRealPixel(100));
		chooseShadowContainerOpus.setLayoutParams(ll_lp);
		chooseShadowContainerOpus.setOnClickListener(mOnClickListener);
		chooseBtnShadow.addView(chooseShadowContainerOpus);
		btnShadowOpus = new TextView(context);
		btnShadowOpus.setTextColor(shadowChooseTextColorChoosed);
		btnShadowOpus.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
		btnShadowOpus.setGravity(Gravity.TOP);
		btnShadowOpus.setText(R.string.meetpage_choose_btn_opus);
		FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fl_lp.gravity = Gravity.CENTER;
		chooseShadowContainerOpus.addView(btnShadowOpus, fl_lp);
		triangleShadowOpus = new ImageView(context);
		triangleShadowOpus.setImageResource(R.drawable.homepage_choose_bar_rect);
		triangleShadowOpus.setScaleType(ScaleType.FIT_XY);
		FrameLayout.LayoutParams fl_lp1 = new FrameLayout.LayoutParams(
				Utils.getRealPixel(150), LayoutParams.WRAP_CONTENT);
		fl_lp1.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		chooseShadowContainerOpus.addView(triangleShadowOpus, fl_lp1);
		
		chooseShadowContainerTopic = new FrameLayout(context);
		LinearLayout.LayoutParams ll_lp1 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,  Utils.getRealPixel(100));
		ll_lp1.setMargins(Utils.getRealPixel(44), 0, 0, 0);
		chooseShadowContainerTopic.setLayoutParams(ll_lp1);
		chooseShadowContainerTopic.setOnClickListener(mOnClickListener);
		chooseBtnShadow.addView(chooseShadowContainerTopic);
		btnShadowTopic = new TextView(context);
		btnShadowTopic.setTextColor(shadowChooseTextColorNormal);
		btnShadowTopic.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
		btnShadowTopic.setGravity(Gravity.TOP);
		btnShadowTopic.setText(R.string.meetpage_choose_btn_post);
		FrameLayout.LayoutParams fl_lp2 = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fl_lp2.gravity = Gravity.CENTER;
		chooseShadowContainerTopic.addView(btnShadowTopic, fl_lp2);
		triangleShadowTopic = new ImageView(context);
		triangleShadowTopic.setImageResource(R.drawable.homepage_choose_bar_rect);
		triangleShadowTopic.setVisibility(View.INVISIBLE);
		triangleShadowTopic.setScaleType(ScaleType.FIT_XY);
		FrameLayout.LayoutParams fl_lp3 = new FrameLayout.LayoutParams(
				Utils.getRealPixel(150),LayoutParams.WRAP_CONTENT );
		fl_lp3.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		chooseShadowContainerTopic.addView(triangleShadowTopic, fl_lp3);
		
		mSmallIconAnimatorSetIn = new AnimatorSet();
		ObjectAnimator containerInAnim = ObjectAnimator.ofFloat(
				shadowContainer, "translationY", new float[] { -chooseHeight,0 });
		containerInAnim.setInterpolator(new DecelerateInterpolator());
		containerInAnim.setDuration(300);
		ObjectAnimator smallIconChatScaleXAnim = ObjectAnimator.ofFloat(
				smallIconChat, "scaleX", new float[] { 0 ,1.5f,1});
		smallIconChatScaleXAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		smallIconChatScaleXAnim.setDuration(200);
		ObjectAnimator smallIconChatScaleYAnim = ObjectAnimator.ofFloat(
				smallIconChat, "scaleY", new float[] { 0 ,1.5f,1});
		smallIconChatScaleYAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		smallIconChatScaleYAnim.setDuration(200);
		smallIconChatScaleYAnim.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) { }
			
			@Override
			public void onAnimationRepeat(Animator animation) { }
			
			@Override
			public void onAnimationEnd(Animator animation) {
				smallIconCupid.setAlpha(1f);
				smallIconNear.setAlpha(1f);
				smallIconTag.setAlpha(1f);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) { }
		});
		ObjectAnimator smallIconCupidAnim = ObjectAnimator.ofFloat(
				smallIconCupid, "translationX", new float[] { 0,Utils.getRealPixel(12)  });
		smallIconCupidAnim.setDuration(100);
		ObjectAnimator smallIconNearAnim = ObjectAnimator.ofFloat(
				smallIconNear, "translationX", new float[] { 0,Utils.getRealPixel(12*2) });
		smallIconNearAnim.setDuration(100);
		ObjectAnimator smallIconTagAnim = ObjectAnimator.ofFloat(
				smallIconTag, "translationX", new float[] { 0 ,Utils.getRealPixel(12*3)});
		smallIconTagAnim.setDuration(100);
		
		mSmallIconAnimatorSetIn.play(containerInAnim);
		mSmallIconAnimatorSetIn.play(smallIconChatScaleXAnim).with(smallIconChatScaleYAnim).after(containerInAnim);
		mSmallIconAnimatorSetIn.play(smallIconCupidAnim).after(smallIconChatScaleYAnim);
		mSmallIconAnimatorSetIn.play(smallIconNearAnim).after(smallIconCupidAnim);
		mSmallIconAnimatorSetIn.play(smallIconTagAnim).after(smallIconNearAnim);
		
	}
	/**
	 * False while a fold or unfold animation runs and set back to true in its end listener; the
	 * click and move handlers check it so a new toggle cannot start mid-animation.
	 */
	boolean bFindpeopleFloatViewAnimFinished = true;
	/**
	 * Closes the float instantly, without animation, and restores the small icons and down arrow.
	 * It does not touch bFindpeopleFloatViewAnimFinished.
	 */
	public void resetFindpeopleFloatView() {
		smallIconChat.setVisibility(View.VISIBLE);
		smallIconCupid.setVisibility(View.VISIBLE);
		smallIconNear.setVisibility(View.VISIBLE);
		smallIconTag.setVisibility(View.VISIBLE);
		mDownArrow.setVisibility(View.VISIBLE);
		mUpArrow.setVisibility(View.GONE);
		if(mFindpeopleFloat != null){
			mFindpeopleFloat.setVisibility(View.GONE);
			mFindpeopleFloat.reset();
		}
	}
	/**
	 * Opening hides the small icons, shows the up arrow and unfolds the float; its listener sits
	 * on the tag item's show set, the last one started. Closing restores the icons and folds the
	 * float; its listener sits on the chat item's hide set and hides the float at the end. Both
	 * clear the finished flag first.
	 */
	public void showDownArrow(boolean show){
		if(show){
			bFindpeopleFloatViewAnimFinished = false;
			smallIconChat.setVisibility(View.GONE);
			smallIconCupid.setVisibility(View.GONE);
			smallIconNear.setVisibility(View.GONE);
			smallIconTag.setVisibility(View.GONE);
			mDownArrow.setVisibility(View.GONE);
			mUpArrow.setVisibility(View.VISIBLE);
			if(mFindpeopleFloat != null){
				mFindpeopleFloat.setVisibility(View.VISIBLE);
				mFindpeopleFloat.unfold(new AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animator animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animator animation) {
						bFindpeopleFloatViewAnimFinished = true;
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {
						
					}
				});
			}
		} else {
			bFindpeopleFloatViewAnimFinished = false;
			smallIconChat.setVisibility(View.VISIBLE);
			smallIconCupid.setVisibility(View.VISIBLE);
			smallIconNear.setVisibility(View.VISIBLE);
			smallIconTag.setVisibility(View.VISIBLE);
			mDownArrow.setVisibility(View.VISIBLE);
			mUpArrow.setVisibility(View.GONE);
			if(mFindpeopleFloat != null){
				mFindpeopleFloat.fold(new AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animator animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animator animation) {
						bFindpeopleFloatViewAnimFinished = true;
						mFindpeopleFloat.setVisibility(View.GONE);
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {
						
					}
				});
			}
		}
	}
	/**
	 * Layout "1" float is pinned to the top with no margin and added after the search bar, so it
	 * draws over it. Item indexes 1 to 4 map to chat, cupid, near and tag, and are routed through
	 * the header click handler with the matching header view, so navigation is identical.
	 */
	public void initFindpeopleFloat(Context context) {
		mFindpeopleFloat = new FindpeopleFloat(context);
		mFindpeopleFloat.setVisibility(View.GONE);
		RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rl_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mFindpeopleFloat.setLayoutParams(rl_lp);
		addView(mFindpeopleFloat);
		mFindpeopleFloat.setOnItemClickListener(new FindpeopleFloat.onItemClickListener() {
			
			@Override
			public void onItemClick(int index) {
				switch (index) {
				case 1:
					mOnClickListener.onClick(mGroupChat);
					break;
				case 2:
					mOnClickListener.onClick(mCupidMatch);
					break;
				case 3:
					mOnClickListener.onClick(mNearPerson);
					break;
				case 4:
					mOnClickListener.onClick(mFindPeopleByTag);
					break;
				}
			}
		});
	}
	/**
	 * Layout "2" float sits 100 scaled pixels below the top, under the bar row, and maps indexes
	 * the same way.
	 */
	public void initFindpeopleFloat2(Context context) {
		mFindpeopleFloat = new FindpeopleFloat(context);
		mFindpeopleFloat.setVisibility(View.GONE);
		RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rl_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rl_lp.setMargins(0, Utils.getRealPixel(100), 0, 0);
		mFindpeopleFloat.setLayoutParams(rl_lp);
		addView(mFindpeopleFloat);
		mFindpeopleFloat.setOnItemClickListener(new FindpeopleFloat.onItemClickListener() {
			
			@Override
			public void onItemClick(int index) {
				switch (index) {
				case 1:
					mOnClickListener.onClick(mGroupChat);
					break;
				case 2:
					mOnClickListener.onClick(mCupidMatch);
					break;
				case 3:
					mOnClickListener.onClick(mNearPerson);
					break;
				case 4:
					mOnClickListener.onClick(mFindPeopleByTag);
					break;
				}
			}
		});
	}

	/**
	 * Requests the works page in opusPage with code 1. The counter advances only in UIHandler
	 * after a non-empty reply, so a request whose reply never arrives leaves the same page to be
	 * asked for again.
	 */
	public void getOpusDatas() {
		JSONObject postJson = new JSONObject();
		try {
			postJson.put("page", opusPage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		GetDatasThreadHandler.GetHotOpusDatasMsg saveMsg = new GetDatasThreadHandler.GetHotOpusDatasMsg();
		saveMsg.postJson = postJson;
		Message msg = mImageHandler.obtainMessage();
		msg.what = 1;
		msg.obj = saveMsg;
		mImageHandler.sendMessage(msg);
	}

	/**
	 * Resets the works counter to 1 before building the request and posts code 5, which UIHandler
	 * treats as a full replace.
	 */
	public void refreshOpusDatas() {
		JSONObject postJson = new JSONObject();
		try {
			opusPage = 1;
			postJson.put("page", opusPage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		GetDatasThreadHandler.GetHotOpusDatasMsg saveMsg = new GetDatasThreadHandler.GetHotOpusDatasMsg();
		saveMsg.postJson = postJson;
		Message msg = mImageHandler.obtainMessage();
		msg.what = 5;
		msg.obj = saveMsg;
		mImageHandler.sendMessage(msg);
	}

	/**
	 * Requests the topic page in circlePage with code 3; UIHandler case 3 appends the reply and
	 * advances the counter.
	 */
	public void getCircleDatas() {
		JSONObject postJson = new JSONObject();
		try {
			postJson.put("page", circlePage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		GetDatasThreadHandler.GetCircleDatasMsg saveMsg = new GetDatasThreadHandler.GetCircleDatasMsg();
		saveMsg.postJson = postJson;
		Message msg = mImageHandler.obtainMessage();
		msg.what = 3;
		msg.obj = saveMsg;
		mImageHandler.sendMessage(msg);
	}

	/**
	 * Resets the topic counter to 1 and posts code 7, which replaces the whole topic list.
	 */
	public void refreshCircleDatas() {
		JSONObject postJson = new JSONObject();
		try {
			circlePage = 1;
			postJson.put("page", circlePage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		GetDatasThreadHandler.GetCircleDatasMsg saveMsg = new GetDatasThreadHandler.GetCircleDatasMsg();
		saveMsg.postJson = postJson;
		Message msg = mImageHandler.obtainMessage();
		msg.what = 7;
		msg.obj = saveMsg;
		mImageHandler.sendMessage(msg);
	}

	/**
	 * Constructed on the main thread in initialize, so handleMessage runs there. msg.what echoes
	 * the request code and msg.obj is the request object, filled with results by the background
	 * handler.
	 */
	private class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				GetDatasThreadHandler.GetHotOpusDatasMsg params = (GetDatasThreadHandler.GetHotOpusDatasMsg) msg.obj;
				// Any non-empty works page turns the header background white and advances
				// opusPage; an empty or null page marks the feed finished.
				if (params.mFriendsOpusList != null
						&& params.mFriendsOpusList.size() > 0) {
					findPeople.setBackgroundColor(0xffffffff);
					// The first network page after a cache load is compared with the cached first
					// item by id, username, image and comment count. On a match the cached first
					// object is kept and everything after it is replaced; otherwise the whole list
					// is replaced. For example, 20 cached items and a matching 20-item page leave
					// cached[0] plus new[1..19], still 20.
					if (isOpusCache) {
						isOpusCache = false;
						if (params.mFriendsOpusList
								.get(0)
								.artId
								.equals(friendsOpusListInfo.mFriendsOpusList
										.get(0).artId)
								&& params.mFriendsOpusList
										.get(0)
										.username
										.equals(friendsOpusListInfo.mFriendsOpusList
												.get(0).username)
								&& BitmapUtil
										.toCompare(
												params.mFriendsOpusList
														.get(0).userImage,
												friendsOpusListInfo.mFriendsOpusList
														.get(0).userImage)
								&& params.mFriendsOpusList
										.get(0)
										.commentCount
										.equals(friendsOpusListInfo.mFriendsOpusList
												.get(0).commentCount)) {
							friendsOpusListInfo.mFriendsOpusList.subList(1,
									friendsOpusListInfo.mFriendsOpusList.size()).clear();
							friendsOpusListInfo.mFriendsOpusList.addAll(
									params.mFriendsOpusList.subList(1, params.mFriendsOpusList.size()));
						} else {
							friendsOpusListInfo.mFriendsOpusList.clear();
							friendsOpusListInfo.mFriendsOpusList
									.addAll(params.mFriendsOpusList);
						}
					} else {
						friendsOpusListInfo.mFriendsOpusList
								.addAll(params.mFriendsOpusList);
					}
					opusPage++;
					// The footer and triangle are changed only when the works feed is the active
					// one, so a background load cannot alter the topic view.
					if (!isCircleMode) {
						triangleOpus.setVisibility(View.VISIBLE);
					}
				} else {
					opusHasMore = false;
					if (!isCircleMode) {
						mListView.setHasMore(opusHasMore);
					}
				}
				mListViewAdapter.notifyDataSetChanged();
				mListView.refreshFinish(); // 加载完成后，调用刷新完成的接口
			}
				break;
			// Refresh reply: the list is replaced wholesale and opusPage goes from 1 to 2. The
			// pull-down that started it is finished and re-enabled whatever the outcome.
			case 5: {
				GetDatasThreadHandler.GetHotOpusDatasMsg params = (GetDatasThreadHandler.GetHotOpusDatasMsg) msg.obj;
				if (params.mFriendsOpusList != null
						&& params.mFriendsOpusList.size() > 0) {
					opusPage++;
					friendsOpusListInfo.mFriendsOpusList.clear();
					friendsOpusListInfo.mFriendsOpusList
							.addAll(params.mFriendsOpusList);
					opusHasMore = true;
					if (!isCircleMode) {
						mListView.setHasMore(opusHasMore);
					}
				} else {
					opusHasMore = false;
					if (!isCircleMode) {
						mListView.setHasMore(opusHasMore);
					}
				}
				mListViewAdapter.notifyDataSetChanged();
				refreshableView.finishRefresh(true);
				refreshableView.setRefreshEnabled(true); // 设置可以拉动
				mListView.refreshFinish();
			}
				break;
			// Topic page reply: the first network page after a cache load clears the cached topics
			// before appending, and later pages just append.
			case 3: {
				GetDatasThreadHandler.GetCircleDatasMsg params = (GetDatasThreadHandler.GetCircleDatasMsg) msg.obj;
				if (params.mCircleTopicList != null
						&& params.mCircleTopicList.size() > 0) {
					if (isPostCache) {
						mCircleAdapterData.clear();
						isPostCache = false;
					}
					circlePage++;
					mCircleAdapterData.addAll(params.mCircleTopicList);
					if (isCircleMode) {
						triangleTopic.setVisibility(View.VISIBLE);
					}
				} else {
					circleHasMore = false;
					if (isCircleMode) {
						mListView.setHasMore(circleHasMore);
					}
				}
				mListViewAdapter.notifyDataSetChanged();
				mListView.refreshFinish(); // 加载完成后，调用刷新完成的接口
			}
				break;
			// Topic refresh reply: replaces the list, restores circleHasMore on success, and
			// always finishes and re-enables the pull-down.
			case 7: {
				GetDatasThreadHandler.GetCircleDatasMsg params = (GetDatasThreadHandler.GetCircleDatasMsg) msg.obj;
				if (params.mCircleTopicList != null
						&& params.mCircleTopicList.size() > 0) {
					circlePage++;
					mCircleAdapterData.clear();
					mCircleAdapterData.addAll(params.mCircleTopicList);
					circleHasMore = true;
					if (isCircleMode) {
						mListView.setHasMore(circleHasMore);
					}
				} else {
					circleHasMore = false;
					if (isCircleMode) {
						mListView.setHasMore(circleHasMore);
					}
				}
				mListViewAdapter.notifyDataSetChanged();
				refreshableView.finishRefresh(true);
				refreshableView.setRefreshEnabled(true); // 设置可以拉动
				mListView.refreshFinish();
			}
				break;
			// Cache reply for works. It marks the list as cached so the first network page
			// replaces it, then immediately requests the network page and allows pull-up loading.
			// This runs even when the cache is empty, so startup always continues to the network.
			case 13: {
				GetDatasThreadHandler.GetHotOpusDatasMsg params = (GetDatasThreadHandler.GetHotOpusDatasMsg) msg.obj;
				if (params.mFriendsOpusList != null
						&& params.mFriendsOpusList.size() > 0) {
					findPeople.setBackgroundColor(0xffffffff);
					isOpusCache = true;
					friendsOpusListInfo.mFriendsOpusList
							.addAll(params.mFriendsOpusList);
					if (!isCircleMode) {
						triangleOpus.setVisibility(View.VISIBLE);
					}
				}
				mListViewAdapter.notifyDataSetChanged();
				mListView.isLoadingMore(); // 加载完成后，开始刷新
				getOpusDatas();
				mAllowDatasLoad = true;
			}
				break;
			// Cache reply for topics, mirroring case 13 with isPostCache and getCircleDatas.
			case 15: {
				GetDatasThreadHandler.GetCircleDatasMsg params = (GetDatasThreadHandler.GetCircleDatasMsg) msg.obj;
				if (params.mCircleTopicList != null
						&& params.mCircleTopicList.size() > 0) {
					isPostCache = true;
					mCircleAdapterData.addAll(params.mCircleTopicList);
					if (isCircleMode) {
						triangleTopic.setVisibility(View.VISIBLE);
					}
				}
				mListViewAdapter.notifyDataSetChanged();
				mListView.isLoadingMore(); // 加载完成后，开始刷新
				getCircleDatas();
				mAllowDatasLoad = true;
			}
				break;
			}
		}
	}
	/**
	 * Expanding panel of four shortcut items over a 148-pixel colored band, laid out as four
	 * equal-weight items in a 190-pixel row. Its own click listener turns a tapped item into an
	 * index (1 chat, 2 cupid, 3 near, 4 tag) for the page's onItemClickListener. fold and unfold
	 * start every item's hide or show set together.
	 */
	private static class FindpeopleFloat extends RelativeLayout{
		View bg;
		ItemView chatItem;
		ItemView cupidItem;
		ItemView nearItem;
		ItemView tagItem;
		ObjectAnimator bgAnim;
		public FindpeopleFloat(Context context) {
			super(context);
			// The mTouchListener and mOnClickListener fields further down are already set when
			// initialize runs, because Java runs field initializers right after the super
			// constructor call.
			initialize(context);
		}
		public FindpeopleFloat(Context context, AttributeSet attrs) {
			super(context, attrs);
			initialize(context);
		}

		public FindpeopleFloat(Context context, AttributeSet attrs, int defStyleAttr) {
			super(context, attrs, defStyleAttr);
			initialize(context);
		}
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		public FindpeopleFloat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
			super(context, attrs, defStyleAttr, defStyleRes);
			initialize(context);
		}
		
		private void initialize(Context context){
			bg = new View(context);
			bg.setBackgroundColor(0xff96a8d0);
			RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, Utils.getRealPixel(148));
			addView(bg, rl_lp);
			LinearLayout container = new LinearLayout(context);
			container.setOrientation(LinearLayout.HORIZONTAL);
			container.setGravity(Gravity.CENTER_VERTICAL);
			container.setPadding(Utils.getRealPixel(26), 0,Utils.getRealPixel(26), 0);
			RelativeLayout.LayoutParams rl_lp1 = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, Utils.getRealPixel(190));
			addView(container, rl_lp1);
			
			//语音群聊
			chatItem = new ItemView(context);
			chatItem.setData(R.drawable.homepage_group_chat, "语音群聊");
			chatItem.setOnTouchListener(mTouchListener);
			chatItem.setOnClickListener(mOnClickListener);
			LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			ll_lp.weight = 1;
			ll_lp.gravity = Gravity.CENTER_VERTICAL;
			container.addView(chatItem, ll_lp);		
			//丘比特配对
			cupidItem = new ItemView(context);
			cupidItem.setData(R.drawable.homepage_cupid, "丘比特配对");
			cupidItem.setOnTouchListener(mTouchListener);
			cupidItem.setOnClickListener(mOnClickListener);
			// The cupid item starts with its spot visible; the page's setRedSpotVisable then
			// applies the configured value.
			cupidItem.setRedSpotVisable(true);
			ll_lp = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			ll_lp.weight = 1;
			ll_lp.gravity = Gravity.CENTER_VERTICAL;
			container.addView(cupidItem, ll_lp);
			//附近的人
			nearItem = new ItemView(context);
			nearItem.setData(R.drawable.homepage_nearby, "附近");
			nearItem.setOnTouchListener(mTouchListener);
			nearItem.setOnClickListener(mOnClickListener);
			ll_lp = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			ll_lp.weight = 1;
			ll_lp.gravity = Gravity.CENTER_VERTICAL;
			container.addView(nearItem, ll_lp);
			//标签达人
			tagItem = new ItemView(context);
			tagItem.setData(R.drawable.homepage_tagfriend, "趣友");
			tagItem.setOnTouchListener(mTouchListener);
			tagItem.setOnClickListener(mOnClickListener);
			ll_lp = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			ll_lp.weight = 1;
			ll_lp.gravity = Gravity.CENTER_VERTICAL;
			container.addView(tagItem, ll_lp);		
			
		}
		public interface onItemClickListener {  
	        void onItemClick(int index);  
	    }  
		
		/**
		 * All four hide sets start with no delay. The caller's listener goes only on the chat
		 * item, which is started last.
		 */
		public void fold(AnimatorListener listener){
			chatItem.setHideAnimatorListener(listener);
			tagItem.hide(0);
			nearItem.hide(0);
			cupidItem.hide(0);
			chatItem.hide(0);
		}
		/**
		 * All four show sets start with no delay, and the caller's listener goes only on the tag
		 * item, which is started last.
		 */
		public void unfold(AnimatorListener listener){
			tagItem.setShowAnimatorListener(listener);
			chatItem.show(0);
			cupidItem.show(0);
			nearItem.show(0);
			tagItem.show(0);
		}
		public void reset(){
			chatItem.reset();
			cupidItem.reset();
			nearItem.reset();
			tagItem.reset();
		}
		public void showRedSpot(boolean isShow){
			cupidItem.setRedSpotVisable(isShow);
		}
		
		private onItemClickListener mOnItemClickListener;  
		private OnTouchListener mTouchListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					v.setAlpha(0.5f);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					v.setAlpha(1f);
					break;
				}
				// Returning false lets the click listener still receive the tap after the press
				// dimming.
				return false;
			}
		};
		private OnClickListener mOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == cupidItem) {
					// 丘比特配对
					if(mOnItemClickListener != null){
						mOnItemClickListener.onItemClick(2);
					}
				} else if(v == chatItem) {
					// 语音群聊icon
					if(mOnItemClickListener != null){
						mOnItemClickListener.onItemClick(1);
					}
				} else if(v == tagItem) {
					// 按标签找人
					if(mOnItemClickListener != null){
						mOnItemClickListener.onItemClick(4);
					}
				} else if(v == nearItem) {
					if(mOnItemClickListener != null){
						mOnItemClickListener.onItemClick(3);
					}
				}
			}
		};
		public void setOnItemClickListener(onItemClickListener listener){
			mOnItemClickListener = listener;
		}
		/**
		 * Inner class of FindpeopleFloat whose layout and animations depend on topBarType at
		 * creation time, and reset branches on the same value. Its show and hide sets are reused
		 * for every unfold and fold.
		 */
		private class ItemView extends RelativeLayout{
			
			RelativeLayout iconContainer;
			RelativeLayout mainContainer;
			ImageView icon;
			ImageView mRedSpot;
			TextView text;
			
			AnimatorSet mHideAnimatorSet;
			AnimatorSet mShowAnimatorSet;
			public ItemView(Context context) {
				super(context);
				initialize(context);
			}
			public ItemView(Context context, AttributeSet attrs) {
				super(context, attrs);
				initialize(context);
			}
			public ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
				super(context, attrs, defStyleAttr);
				initialize(context);
			}
			private void initialize(Context context){
				if(topBarType.equals("1")){
					initialize1(context);
				}else {
					initialize2(context);
				}
			}
			/**
			 * Layout "1" item: the icon sits in a container with a fixed pivot, and the label sits
			 * below it. The show set shrinks the container from 1 to 0.64 over 300 ms and lifts
			 * the label 40 scaled pixels at once (duration 0). The hide set scales the container
			 * back from 0.64 to 1.
			 */
			private void initialize1(Context context){
				mainContainer = new RelativeLayout(context);
				LayoutParams rl_lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT
						, LayoutParams.WRAP_CONTENT);
				rl_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				addView(mainContainer,rl_lp);
				//图标
				iconContainer = new RelativeLayout(context);
				iconContainer.setId(R.id.meetpage_findpeople_item_icon);
				iconContainer.setPivotY(Utils.getRealPixel2(30));
				iconContainer.setPivotX(Utils.getRealPixel2(80));
				rl_lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT
						, LayoutParams.WRAP_CONTENT);
				rl_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				mainContainer.addView(iconContainer,rl_lp);
				
				icon = new ImageView(context);
				rl_lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT
						, LayoutParams.WRAP_CONTENT);
				rl_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				iconContainer.addView(icon,rl_lp);
				
				mRedSpot = new ImageView(context);
				mRedSpot.setImageResource(R.drawable.meetpage_cupid_hot_icon);
				mRedSpot.setVisibility(View.GONE);
				rl_lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT
						, LayoutParams.WRAP_CONTENT);
				rl_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				iconContainer.addView(mRedSpot,rl_lp);
				
				//文字
				text = new TextView(context);
				text.setId(R.id.meetpage_findpeople_item_text);
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
				text.setTextColor(0xffffffff);
				rl_lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT
						, LayoutParams.WRAP_CONTENT);
				rl_lp.addRule(RelativeLayout.BELOW,iconContainer.getId());
				rl_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				mainContainer.addView(text,rl_lp);
				
				
				mHideAnimatorSet = new AnimatorSet();
				ObjectAnimator scaleXOA = ObjectAnimator.ofFloat(
						iconContainer, "scaleX", new float[] { 0.64f, 1 });
				scaleXOA.setDuration(300);
				ObjectAnimator scaleYOA = ObjectAnimator.ofFloat(
						iconContainer, "scaleY", new float[] { 0.64f, 1 });
				scaleYOA.setDuration(300);
				mHideAnimatorSet.play(scaleXOA).with(scaleYOA);
				
				mShowAnimatorSet = new AnimatorSet();
				scaleXOA = ObjectAnimator.ofFloat(
						iconContainer, "scaleX", new float[] { 1, 0.64f });
				scaleXOA.setDuration(300);
				scaleYOA = ObjectAnimator.ofFloat(
						iconContainer, "scaleY", new float[] { 1, 0.64f });
				scaleYOA.setDuration(300);
				ObjectAnimator translationYOA = ObjectAnimator.ofFloat(
						text, "translationY", new float[] { 0, -Utils.getRealPixel2(40) });
				translationYOA.setDuration(0);
				mShowAnimatorSet.play(scaleXOA).with(scaleYOA).with(translationYOA);
			}
			/**
			 * Layout "2" item: the icon starts at scale 0 and the label and red spot at alpha 0.
			 * The show set scales the icon from 0 to 1 in 100 ms, then fades in the label and
			 * spot. The hide set reverses it: the icon shrinks, then both fade out.
			 */
			private void initialize2(Context context){
				RelativeLayout container = new RelativeLayout(context);
				container.setId(R.id.meetpage_findpeople_item_icon);
				RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(
						Utils.getRealPixel(131), Utils.getRealPixel(118));
				rl_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				addView(container,rl_lp);
				
				icon = new ImageView(context);
				icon.setScaleX(0);
				icon.setScaleY(0);
				icon.setScaleType(ScaleType.FIT_CENTER);
				rl_lp = new RelativeLayout.LayoutParams(
						Utils.getRealPixel(131), Utils.getRealPixel(118));
				rl_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				container.addView(icon,rl_lp);
				// 红点
				mRedSpot = new ImageView(context);
				mRedSpot.setImageResource(R.drawable.meetpage_cupid_hot_icon);
				mRedSpot.setAlpha(0f);
				mRedSpot.setVisibility(View.GONE);
				mRedSpot.setScaleType(ScaleType.FIT_CENTER);
				rl_lp = new RelativeLayout.LayoutParams(
						Utils.getRealPixel(131), Utils.getRealPixel(118));
				rl_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				rl_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				container.addView(mRedSpot,rl_lp);
				
				//文字
				text = new TextView(context);
				text.setAlpha(0f);
				text.setId(R.id.meetpage_findpeople_item_text);
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
				text.setTextColor(0xffffffff);
				rl_lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT
						, LayoutParams.WRAP_CONTENT);
				rl_lp.addRule(RelativeLayout.BELOW,container.getId());
				rl_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				addView(text,rl_lp);
				mHideAnimatorSet = new AnimatorSet();
				ObjectAnimator scaleXOA = ObjectAnimator.ofFloat(
						icon, "scaleX", new float[] { 1,0 });
				scaleXOA.setDuration(100);
				ObjectAnimator scaleYOA = ObjectAnimator.ofFloat(
						icon, "scaleY", new float[] { 1,0 });
				scaleYOA.setDuration(100);
				ObjectAnimator alphaOA = ObjectAnimator.ofFloat(text, "alpha", new float[] {1,0});
				alphaOA.setDuration(50);
				ObjectAnimator alphaOA02 = ObjectAnimator.ofFloat(mRedSpot, "alpha", new float[] {1,0});
				alphaOA.setDuration(50);
				mHideAnimatorSet.play(scaleXOA).with(scaleYOA);
				mHideAnimatorSet.play(alphaOA).with(alphaOA02).after(scaleXOA);
				
				mShowAnimatorSet = new AnimatorSet();
				scaleXOA = ObjectAnimator.ofFloat(
						icon, "scaleX", new float[] { 0,1 });
				scaleXOA.setDuration(100);
				scaleYOA = ObjectAnimator.ofFloat(
						icon, "scaleY", new float[] { 0, 1 });
				scaleYOA.setDuration(100);
				alphaOA = ObjectAnimator.ofFloat(text, "alpha", new float[] {0,1});
				alphaOA.setDuration(50);
				alphaOA02 = ObjectAnimator.ofFloat(mRedSpot, "alpha", new float[] {0,1});
				alphaOA.setDuration(50);
				mShowAnimatorSet.play(scaleXOA).with(scaleYOA);
				mShowAnimatorSet.play(alphaOA).with(alphaOA02).after(scaleXOA);
			}
			public void setData(int iconResource, String name){
				icon.setImageResource(iconResource);
				text.setText(name);
			}
			public void show(long delay){
				mShowAnimatorSet.setStartDelay(delay);
				mShowAnimatorSet.start();
			}
			public void hide(long delay){
				mHideAnimatorSet.setStartDelay(delay);
				mHideAnimatorSet.start();
			}
			/**
			 * reset ends the show set first so a running animation cannot overwrite the values set
			 * next. It then restores the layout's pre-show state: full size with the label in
			 * place for "1", scale 0 with transparent label and spot for "2".
			 */
			public void reset(){
				if(topBarType.equals("1")){
					mShowAnimatorSet.end();
					iconContainer.setScaleX(1);
					iconContainer.setScaleY(1);
					text.setTranslationY(0);
				}else{
					mShowAnimatorSet.end();
					icon.setScaleX(0);
					icon.setScaleY(0);
					text.setAlpha(0);
					mRedSpot.setAlpha(0);
				}
			}
			public void setRedSpotVisable(boolean visable){
				mRedSpot.setVisibility(visable?View.VISIBLE:View.GONE);
			}
			/**
			 * Removing all listeners before adding keeps exactly one listener, so repeated folds
			 * and unfolds do not stack callbacks.
			 */
			public void setShowAnimatorListener(AnimatorListener listener){
				mShowAnimatorSet.removeAllListeners();
				mShowAnimatorSet.addListener(listener);
			}
			public void setHideAnimatorListener(AnimatorListener listener){
				mHideAnimatorSet.removeAllListeners();
				mHideAnimatorSet.addListener(listener);
			}
		}
	}
	/**
	 * Dims a pressed entry to half opacity until release or cancel. It returns false so the click
	 * listener still fires.
	 */
	private OnTouchListener mTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				v.setAlpha(0.5f);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				v.setAlpha(1f);
				break;
			}
			return false;
		}
	};
	/**
	 * Dispatches by view identity. The guide and float handlers also call it directly with header
	 * views as the argument, to reuse the same navigation.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mSearchIcon == v) {
				// When ViewOnClickAction returns false, the search page is not opened.
				if (!ViewOnClickAction.viewOnClick(R.integer.遇见_搜索)) {
					return;
				}
				// 搜索
				IPage page = PageLoader.loadPage(PageLoader.PAGE_SEARCH, getContext());
				AppContext.popup(page);
			} else if (mBusinessView == v) {
				// 招商
				String url = "http://www1.promo.example/topic/qing_special/circle_rotate/index.php";
				// Opens the promotional page through AppContext.openLink, which receives the
				// address string.
				Link link = new Link(url);
				link.type = "inner_web";
				AppContext.openLink(url);
			} else if (mFindPeopleByTag == v) {
				// 按标签找人
				IPage page = PageLoader.loadPage(PageLoader.PAGE_INTERESTINGFRIEND, getContext());
				AppContext.popup(page);
			} else if (v == mGroupChat) {
				if (ViewOnClickAction.viewOnClick(R.integer.遇见_语音群聊页)) {
					// 语音群聊icon
					IPage page = PageLoader.loadPage(PageLoader.PAGE_AUDIOCHAT, getContext());
					AppContext.popup(page,true);
				}
			} else if (v == mNearPerson) {
				// 附近ICON
				IPage page = PageLoader.loadPage(PageLoader.PAGE_NEAR, getContext());
				AppContext.popup(page,true);
			} else if (v == mCupidMatch) {
				// 丘比特
				IPage page = PageLoader.loadPage(PageLoader.PAGE_CUPIDMATCH, getContext());
				AppContext.popup(page);
			} else if (v == chooseShadowContainerTopic || v == chooseContainerTopic) {
				if (!isCircleMode) {
					TongJi.add_using_count_id(R.integer.遇见页_圈子话题);
					if (mCircleTopicListAdapter != null) {
						mListViewAdapter.setActive(mCircleTopicListAdapter,
								true);
						triangleTopic.setVisibility(View.VISIBLE);
						btnTopic.setTextColor(chooseTextColorChoosed);
						triangleShadowTopic.setVisibility(View.VISIBLE);
						btnShadowTopic.setTextColor(shadowChooseTextColorChoosed);
					}
					if (mTagPopularUserListAdapter != null) {
						mListViewAdapter.setActive(mTagPopularUserListAdapter,
								false);
						triangleOpus.setVisibility(View.INVISIBLE);
						btnOpus.setTextColor(chooseTextColorNormal);
						triangleShadowOpus.setVisibility(View.INVISIBLE);
						btnShadowOpus.setTextColor(shadowChooseTextColorNormal);
					}
					mListView.setHasMore(circleHasMore);
					isCircleMode = true;
					if(isFirstClickTopic && shadowContainer.getVisibility() == View.VISIBLE){
						mListView.setSelection(1);
						isFirstClickTopic = false;
					}
				}
			} else if (v == chooseShadowContainerOpus
					|| v == chooseContainerOpus) {
				if (isCircleMode) {
					TongJi.add_using_count_id(R.integer.遇见页_用户秀);
					if (mCircleTopicListAdapter != null) {
						mListViewAdapter.setActive(mCircleTopicListAdapter,
								false);
						triangleTopic.setVisibility(View.INVISIBLE);
						btnTopic.setTextColor(chooseTextColorNormal);
						triangleShadowTopic.setVisibility(View.INVISIBLE);
						btnShadowTopic.setTextColor(shadowChooseTextColorNormal);
					}
					if (mTagPopularUserListAdapter != null) {
						mListViewAdapter.setActive(mTagPopularUserListAdapter,
								true);
						triangleOpus.setVisibility(View.VISIBLE);
						btnOpus.setTextColor(chooseTextColorChoosed);
						triangleShadowOpus.setVisibility(View.VISIBLE);
						btnShadowOpus.setTextColor(shadowChooseTextColorChoosed);
					}
					mListView.setHasMore(opusHasMore);
					isCircleMode = false;
				}
			} else if(bFindpeopleFloatViewAnimFinished
					&& v == smallIconChat
					|| v == smallIconCupid 
					|| v == smallIconNear 
					|| v == smallIconTag 
					|| v == mDownArrow){
				// Tapping a small icon or the down arrow opens the float with its unfold
				// animation.
				showDownArrow(true);
			} else if(bFindpeopleFloatViewAnimFinished
					&& v == mUpArrow){
				// The up arrow closes the float instantly, but only when no fold or unfold
				// animation is running.
				resetFindpeopleFloatView();
			}
		}
	};
	/**
	 * Footer pull-up loads the next page of the active feed, but only after the startup cache
	 * reply has set mAllowDatasLoad.
	 */
	private PullupRefreshListview.PullupRefreshListener mPullupRefreshListener = new PullupRefreshListview.PullupRefreshListener() {
		@Override
		public void onPullupRefresh() {
			if (mAllowDatasLoad) {
				if (isCircleMode) {
					mListView.isLoadingMore();
					getCircleDatas();
				} else {
					mListView.isLoadingMore();
					getOpusDatas();
				}
			}
		}
	};
	/**
	 * The comment page is popped up first and then given the work id through callMethod.
	 */
	private OpusDetailListAdapter.OnCommentClick mHotOpusClickListener = new OpusDetailListAdapter.OnCommentClick() {
		public void CommentClick(String artId) {
			TongJi.add_using_count_id(R.integer.遇见页_用户秀_评论);
			IPage loadPage = PageLoader.loadPage(PageLoader.PAGE_CREATECMT,
					getContext());
			AppContext.popup(loadPage);
			loadPage.callMethod("setData", artId);
		}
	};
	/**
	 * Only items with a positive thread_id open the reply page; the thread id is passed after the
	 * page is shown.
	 */
	private CircleTopicListAdapter.TopicOnClickListener mCirlceTopicAdapterlinstener = new CircleTopicListAdapter.TopicOnClickListener() {
		@Override
		public void onItemClick(CircleTopicListAdapter.CircleTopicItemInfo item) {
			if (item != null && item.thread_id > 0) {
				IPage page = PageLoader.loadPage(PageLoader.PAGE_REPLAYETOPIC, getContext());
				AppContext.popup(page, true);
				page.callMethod("getThreadID", item.thread_id);
			}
		}

		@Override
		public void onIconClick(CircleTopicListAdapter.CircleTopicItemInfo item) {
		}
	};
	/**
	 * Topic list shared with mCircleTopicListAdapter and mutated in place by UIHandler.
	 */
	private ArrayList<CircleTopicListAdapter.CircleTopicItemInfo> mCircleAdapterData;
	/**
	 * True while the topic section is active; it decides which feed pull-down, pull-up and
	 * UIHandler footer updates apply to.
	 */
	private boolean isCircleMode = false;
	/**
	 * circlePage and opusPage hold the next page to request, starting at 1 and advancing after
	 * each non-empty reply. The has-more flags drive the list footer for the active feed.
	 */
	private int circlePage = 1;
	private boolean circleHasMore = true;
	private boolean opusHasMore = true;
	private int opusPage = 1;
	private int hotOpusIndex = 0;
	/**
	 * True while the list holds cached items, so the next network page replaces them instead of
	 * appending.
	 */
	boolean isOpusCache = false;
	boolean isPostCache = false;

	/**
	 * Back first closes the guide if it is open; otherwise it asks to confirm exit. It always
	 * returns true, so the page consumes the back press.
	 */
	@Override
	public boolean onBack() {
		if(guidePage != null){
			removeView(guidePage);
			guidePage = null;
		} else {
			AppContext.confirmExit(getContext());
		}
		return true;
	}
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		if (shareCore != null) {
			shareCore.onActivityResult(requestCode, resultCode, data);
		}
		return super.onActivityResult_2(requestCode, resultCode, data);
	}
	/**
	 * On a deleted work, the first entry with that id is removed; an id not in the list changes
	 * nothing. On a new comment, the matching entry is replaced at the same index by the event's
	 * info object, after giving it an empty comment list if it had none.
	 */
	private Event.OnEventListener mOnEventListener = new Event.OnEventListener() {
		
		@Override
		public void onEvent(EventId eId, Object[] objects) {
			if (eId == EventId.REFRESH_AFTER_DELETE_OPUS){
				String artid = (String) objects[0];
				if(friendsOpusListInfo.mFriendsOpusList != null) {
					int size = friendsOpusListInfo.mFriendsOpusList.size();
					int index = -1;
					for (int i = 0; i < size; i++) {
						if (friendsOpusListInfo.mFriendsOpusList.get(i).artId
							.equals(artid)) {
							index = i;
							break;
						}
					}
					// 被删除的作品可能不在此列表中
					if (index >= 0) {
						friendsOpusListInfo.mFriendsOpusList.remove(index);
						mListViewAdapter.notifyDataSetChanged();
					}
				}
			}
			if (eId == EventId.REFRESH_AFTER_CMT){
				PageDataInfo.OpusInfo info = (PageDataInfo.OpusInfo) objects[0];
				for(int i = 0;i < friendsOpusListInfo.mFriendsOpusList.size();i++){
					if(friendsOpusListInfo.mFriendsOpusList.get(i).artId.equals(info.artId)){
						if(info.cmtInfo == null){
							info.cmtInfo = new ArrayList<>();
						}
						friendsOpusListInfo.mFriendsOpusList.remove(i);
						friendsOpusListInfo.mFriendsOpusList.add(i,info);
						mListViewAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	};
	@Override
	public void onPause() {
		Log.d("autoRefresh", "onPause");
		// Stores whole seconds so onResume can compare the gap directly with autoRefreshTime.
		stopTime = System.currentTimeMillis() / 1000;
		
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.d("autoRefresh", "onResume");
		long currentTime = System.currentTimeMillis() / 1000;
		if (!isFirstResume) {
			// Both feeds refresh only when the pause outlasted the threshold and the user is near
			// the top. For example, a pause at 1000 s and a resume at 44500 s give 43500 > 43200,
			// so both refresh when the first visible position is 2 or less. A user scrolled
			// further down keeps their place.
			if (currentTime - stopTime > autoRefreshTime&& mListView.getFirstVisiblePosition() <= 2) {
				Log.d("autoRefresh", "autoRefresh");
				refreshOpusDatas();
				refreshCircleDatas();
			}
		}
		isFirstResume = false;
		super.onResume();
	}

	@Override
	public void onClose() {
		if (mImageThread != null) {
			// Quitting the looper drops any requests still queued, so no late replies are
			// processed after close.
			mImageThread.quit();
		}
		Event.removeListener(mOnEventListener);
		mTabGroup.clear();
		super.onClose();
	}
}
