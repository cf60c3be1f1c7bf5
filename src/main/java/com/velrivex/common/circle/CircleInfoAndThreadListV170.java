/*
 * Shows one circle's page. It builds a collapsing header with a cover and circle info, a title bar
 * that fades in, and a pager with a thread tab and an activity tab inside a pull-to-refresh
 * layout, plus a join bar and a bottom post bar. setParams or getCircleId set circleId and start
 * the work: getCircleInfo fetches detail pages on worker threads and posts them to uiHandler, and
 * draft rows read from DraftsDatabaseHelper arrive as uiHandler messages that drive the upload
 * progress bar and prepend local threads. dataListener reacts to bus events for refresh, delete,
 * upload progress, join, quit and edits. Flags such as page, refreshing, replaceNoteOnLoad and
 * removeCachedThread are shared across these paths, and onClose unregisters the listener and drops
 * queued handler work.
 */
package com.velrivex.common.circle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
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

import cn.garmevio.resource.ResourceIds;
import cn.garmevio.utils.ImageUtils;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.api.NetworkApi;
import com.velrivex.common.pulluptorefresh.PullRefreshLayout;
import com.velrivex.common.statistics.ActionTracker;
import com.velrivex.ctrls.BottomPopuWindow;
import com.velrivex.ctrls.AnnouncementDialog;
import com.velrivex.ctrls.LoadMoreRecyclerView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.common.friendpage.DialogUtils;
import com.garnefen.circle.AppConfig;
import com.garnefen.circle.AppContext;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.velrivex.utils.Utils;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.utils.dn.DnImg;
import com.velrivex.utils.ListViewImgLoader;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.Configure;

public class CircleInfoAndThreadListV170 extends BasePage{
    private ImageView backButton;

    private ImageView addThreadButton;

    private Context context;

    /**
     * The MSG_ codes serve twice: as the action passed to dispatchThreadAction and as Message.what
     * in uiHandler, whose switch picks the UI step for each code.
     */
    private static final int MSG_CURRENT_RELEASE = 8;

    private static final int MSG_FIRST_IN_CIRCLE = 9;

    private static final int MSG_RELEASE_THREAD = 10;

    private static final int MSG_CANCEL_THREAD = 11;

    private static final int MSG_CACHED_NOTES = 12;

    private boolean loaded = false;

    /**
     * 当前圈子id
     */
    private int circleId;

    /**
     * Set to true just before a page-1 reload. The first setNoteData call after that empties the
     * list, sets firstPageLoaded and clears this flag.
     */
    private boolean refreshing = false;

    /**
     * Set when a refresh result is delivered. The next non-empty result clears it and reloads
     * cached drafts with replaceNoteOnLoad off.
     */
    private boolean firstPageLoaded = false;

    /**
     * The next page number to request. It starts at 1, is reset to 1 on every refresh, and goes up
     * by one after each non-empty result in setNoteData.
     */
    private int page = 1;

    private int unusedIndex = 0;

    /**
     * Sent as page_size. A result with fewer notes than this, for example 7, sets hasMore to
     * false.
     */
    private static final int PAGE_SIZE = 10;

    private CircleProgressBar progressBar;

    private ProgressDialog progressDialog;

    private ListViewImgLoader imageLoader;

    private static final int NO_VALUE = -1;

    private static final int INVALID_VALUE = -2;

    /**
     * 0 is the thread tab and 1 is the activity tab, set by onPageSelected. It decides which
     * refresh a pull triggers and whether the bottom post bar shows after a join.
     */
    private int currentTab;

    private PullRefreshLayout pullRefreshLayout;

    private NoteAdapter noteAdapter;

    private TextView titleView;

    /**
     * Join state as a string from the server: "1" means joined, and the join bar acts only when it
     * is "0". An empty value leaves the join views unchanged in setCircleInfo.
     */
    private String joinState = "0";

    private CircleDetailPagerAdapter pagerAdapter;

    private LinearLayout circleInfoView;

    private FrameLayout coverFrame;

    private ImageView coverImageView;

    private ImageView coverMaskView;

    private ImageView coverBlurView;

    private FrameLayout headFrame;

    /**
     * Makes setFirstInCircleInfo hand thumbnails to the progress bar only on its first qualifying
     * call.
     */
    private boolean guideShown = false;

    private TextView emptyNoteText;

    /**
     * The list order is the tab order. notePage is added first (tab 0) and activityPage second
     * (tab 1). CircleDetailPagerAdapter shares this same list.
     */
    private List<View> pageViews = new ArrayList<View>();
    private NotePage notePage;
    private ActivityPage activityPage;

    /**
     * Gates animateBottomBar: the post bar slides only after joining.
     */
    private boolean joined = false;

    private ImageView joinBgView;

    private RelativeLayout joinLayout;

    private String joinedText = "你已加入";

    private String notJoinedText = "尚未加入";

    private int checkDotRes = ResourceIds.Drawable2.circle_infomation_check_dot;

    private int uncheckDotRes = ResourceIds.Drawable2.circle_infomation_uncheck_dot;

    private LinearLayout creatorLayout;

    private ImageView creatorIconView;

    private TextView circleNameView;

    private TextView creatorNameView;

    private TextView summaryView;

    private TextView articleNumView;

    private TextView memberNumView;

    private ImageView bigIconView;

    private CustomCoordinatorLayout coordinatorLayout;

    private TabLayout tabLayout;

    private CustomAppBarLayout appBarLayout;

    private SinglePageViewPager viewPager;

    /**
     * Stays -1 until setCircleInfo runs, so the manager button does nothing before a detail load.
     * Type 1 switches the guides to first-guide mode, and a quit event resets it to 0.
     */
    private int circleType = -1;

    private boolean summaryShown = false;

    private LinearLayout bottomBarLayout;

    private LinearLayout postThreadLayout;

    private TextView postThreadText;

    /**
     * Taken from circleInfo.shopFlag == 1. It toggles the shop badge and is passed to the circle
     * information page.
     */
    private boolean shopFlag = false;

    private ImageView shopIconBgView;

    private RelativeLayout shopIconLayout;

    /**
     * When this equals guideKeyFirst, dismissing either guide view clears the guideKeyFirst help
     * flag instead of that view's own flag.
     */
    private String guideMode = "";

    /**
     * The three guide keys are help-flag keys for Configure.queryHelpFlag and clearHelpFlag. A
     * view is shown only while its flag is reported set.
     */
    private String guideKeyFirst = "0x0001";

    private String guideKeyReleaseBtn = "0x002";

    private String guideKeyMemberBtn = "0x003";

    private TabTitleView firstTabView;

    private TabTitleView secondTabView;

    private ImageView homeButton;

    private ImageView releaseGuideView;

    private ImageView guideLayout;

    private TextView userStateView;

    /**
     * Set by the dispatchThreadAction worker once it removes a draft, and cleared by the cancel
     * confirmation. setCancleThreadInfo reads it to choose between dispatching a cancel and just
     * showing progress.
     */
    private boolean threadSending = false;

    /**
     * Makes updateNoteList drop the first items.size() - 1 list entries before it prepends drafts.
     * setParams and getCircleId clear it, and RELEASE_ADD_THREAD_LIST sets it.
     */
    private boolean replaceNoteOnLoad = true;

    private RelativeLayout announcementView;

    private TextView announcementTitleView;

    private TextView announcementContentView;

    /**
     * While this is true, getCacheReleaseInfo returns at once, so no MSG_CACHED_NOTES message is
     * sent from that method.
     */
    private boolean cacheLoadDisabled = true;

    /**
     * Set by the cancel path. updateNoteList reads it once, removes extra leading entries, and
     * clears it.
     */
    private boolean removeCachedThread = false;

    private FrameLayout iconFrame;

    /**
     * Each constructor ends in initialize, so every view exists before setParams or getCircleId
     * can run.
     */
    public CircleInfoAndThreadListV170(Context context) {
        super(context);
        initialize(context);
    }

    public CircleInfoAndThreadListV170(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public CircleInfoAndThreadListV170(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * uiHandler and the other field initializers run before this body, so the handler exists
     * before any worker thread can post to it.
     */
    public void initialize(Context context) {
        this.context = context;
        // Records one visit event every time the page is built.
        ActionTracker.track(ResourceIds.EventIds.圈子首页_圈子主页);
        progressDialog = new ProgressDialog(context);
        progressDialog.setIcon(ResourceIds.Drawable2.progressbar_anim_dark);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(context.getString(ResourceIds.String.please_wait));
        imageLoader = new ListViewImgLoader();
        // Sets the loader's memory cache to 1024 * 1024 = 1048576 units.
        imageLoader.setMemoryCacheSize(1024*1024);
        initView(context);
        // The listener is registered only after initView, because its handlers touch views built
        // there.
        Event.addListener(dataListener);
        // The cast requires the Context to be an Activity; any other Context throws
        // ClassCastException here.
        Utils.hideInput((Activity) context);
    }

    public void initView(Context context){
        // Children are stacked in add order: coverFrame at the back, then root holding the list
        // and bottom bar, then the title bar, then the release guide on top. So the title bar
        // overlays the scrolling content.
        this.setBackgroundColor(0xfff0f0f0);
        // The cover is 384 units tall after scaling by getRealPixel_h. onPull later grows it by
        // the pull distance.
        RelativeLayout.LayoutParams coverFrameParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel_h(384));
        coverFrame = new FrameLayout(context);
        coverFrame.setLayoutParams(coverFrameParam);
        addView(coverFrame);

        FrameLayout.LayoutParams coverImageParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        coverImageView = new ImageView(context);
        coverImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverImageView.setBackgroundColor(0xffe1e1e1);
        coverFrame.addView(coverImageView,coverImageParam);

        FrameLayout.LayoutParams coverstortImageParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        coverMaskView = new ImageView(context);
        // A half-transparent black layer over the cover. It stays invisible until a cover bitmap
        // is set, and the app bar offset lowers its alpha.
        coverMaskView.setBackgroundColor(0x80000000);
        coverMaskView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverMaskView.setVisibility(INVISIBLE);
        coverFrame.addView(coverMaskView,coverstortImageParam);

        RelativeLayout.LayoutParams rootParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        RelativeLayout root = new RelativeLayout(context);
        root.setLayoutParams(rootParam);
        addView(root);

        RelativeLayout.LayoutParams tracklayoutParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LinearLayout trackRecordLayout = new LinearLayout(context);
        trackRecordLayout.setBackgroundColor(0x00ffffff);
        trackRecordLayout.setOrientation(LinearLayout.VERTICAL);
        trackRecordLayout.setLayoutParams(tracklayoutParam);
        root.addView(trackRecordLayout);

        LinearLayout.LayoutParams pullRefreshLayoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the pull layout take the height left above joinLayout, which is added
        // later to the same vertical layout.
        pullRefreshLayoutParam.weight = 1F;
        pullRefreshLayout = new PullRefreshLayout(context);
        pullRefreshLayout.setLoadColor(0xffffffff);
        trackRecordLayout.addView(pullRefreshLayout, pullRefreshLayoutParam);

        RelativeLayout.LayoutParams acbarParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        acbarParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The title bar is added to this page, not to root, so it stays fixed while the header
        // scrolls under it.
        FrameLayout layout = (FrameLayout) LayoutInflater.from(context).inflate(ResourceIds.Layout2.circle_info_and_note_bar_new, null);
        layout.setLayoutParams(acbarParam);
        addView(layout);

        LinearLayout.LayoutParams topbarParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)getResources().getDimension(ResourceIds.Dimen.custom_titlebar_height));
        FrameLayout top = (FrameLayout) layout.findViewById(ResourceIds.Id.note_acbar_new);
        top.setLayoutParams(topbarParam);

        backButton = (ImageView) layout.findViewById(ResourceIds.Id.circle_info_back_new);
        guideLayout = (ImageView) layout.findViewById(ResourceIds.Id.circle_info_guide_layout);
        backButton.setOnClickListener(clickListener);
        guideLayout.setOnClickListener(clickListener);
        addThreadButton = (ImageView) layout.findViewById(ResourceIds.Id.circle_add_thread_iv_new);
        addThreadButton.setOnClickListener(clickListener);
        homeButton = (ImageView) layout.findViewById(ResourceIds.Id.home);
        homeButton.setOnClickListener(clickListener);
        titleView = (TextView) layout.findViewById(ResourceIds.Id.circle_info_title_new);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.getPaint().setFakeBoldText(true);

        // 显示cover的背景
        coverBlurView = (ImageView) layout.findViewById(ResourceIds.Id.circle_note_bg_new);

        circleInfoView = (LinearLayout)LayoutInflater.from(context).inflate(ResourceIds.Layout2.circle_detail_infomation170, null);
        // The color value has a zero alpha byte, so this background draws nothing.
        circleInfoView.setBackgroundColor(0xf0f0f0);
        LinearLayout.LayoutParams circleInfoViewParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        circleInfoViewParam.weight = 1F;
        pullRefreshLayout.addView(circleInfoView,circleInfoViewParam);

        userStateView = (TextView)circleInfoView.findViewById(ResourceIds.Id.user_state);
        memberNumView = (TextView)circleInfoView.findViewById(ResourceIds.Id.member_num_tv);
        articleNumView = (TextView)circleInfoView.findViewById(ResourceIds.Id.article_num_tv);
        circleNameView = (TextView)circleInfoView.findViewById(ResourceIds.Id.circle_detail_circlename);
        creatorNameView = (TextView)circleInfoView.findViewById(ResourceIds.Id.circle_creater);
        creatorIconView = (ImageView)circleInfoView.findViewById(ResourceIds.Id.creator_icon);
        creatorLayout = (LinearLayout)circleInfoView.findViewById(ResourceIds.Id.creator_layout);
        summaryView = (TextView)circleInfoView.findViewById(ResourceIds.Id.circle_summary);
        iconFrame = (FrameLayout)circleInfoView.findViewById(ResourceIds.Id.circle_icon_frame);
        shopIconLayout = (RelativeLayout)circleInfoView.findViewById(ResourceIds.Id.circle_shop_icon);
        shopIconBgView = (ImageView)circleInfoView.findViewById(ResourceIds.Id.circle_shop_icon_bg);
        bigIconView = (ImageView)circleInfoView.findViewById(ResourceIds.Id.circle_big_icon);
        tabLayout = (TabLayout)circleInfoView.findViewById(ResourceIds.Id.toolbar_tab);
        viewPager = (SinglePageViewPager)circleInfoView.findViewById(ResourceIds.Id.viewpager_circle_detail_information);
        headFrame = (FrameLayout)circleInfoView.findViewById(ResourceIds.Id.circle_info_detail_head);
        appBarLayout = (CustomAppBarLayout) circleInfoView.findViewById(ResourceIds.Id.layout_appbar);
        progressBar = (CircleProgressBar)circleInfoView.findViewById(ResourceIds.Id.actionbarprogress);
        coordinatorLayout = (CustomCoordinatorLayout)circleInfoView.findViewById(ResourceIds.Id.layout_coordinator);
        // Links header collapse to three things: cover scrolling, the title bar fade, and whether
        // pull-to-refresh is allowed.
        appBarLayout.addOnOffsetChangedListener(new AppBarOffsetListener());
        progressBar.setVisibility(GONE);

        AppConfig.applyTheme(shopIconBgView);

        circleNameView.getPaint().setFakeBoldText(true);
        bigIconView.setOnClickListener(clickListener);
        creatorLayout.setOnClickListener(clickListener);
        circleNameView.setOnClickListener(clickListener);

        // Starts with an empty list. setNoteData and updateNoteList edit noteAdapter.items
        // directly and then notify the recycler's adapter.
        noteAdapter = new NoteAdapter(context, new ArrayList<CircleInfo.CircleNoteInfo>());

        // This must follow the noteAdapter creation because notePage.setAdapter uses it, and it
        // must precede the pager adapter, which wraps pageViews.
        initPages(context);
        pagerAdapter = new CircleDetailPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager creates one tab per adapter page, which gives the two tabs that
        // initTabs then styles, so initTabs has to come after it.
        tabLayout.setupWithViewPager(viewPager);
        // Swiping starts off and is turned on only when setCircleInfo sees tabVisible == 1.
        viewPager.setNotToScroll(true);
        initTabs(context);

        announcementView = (RelativeLayout) LayoutInflater.from(context).inflate(ResourceIds.Layout2.announcement_layout, null);
        announcementTitleView = (TextView) announcementView.findViewById(ResourceIds.Id.announcement_title);
        announcementContentView = (TextView) announcementView.findViewById(ResourceIds.Id.announcement_content);
        // A tap opens AnnouncementDialog with whatever title and content texts this view holds at
        // that moment.
        announcementView.setOnClickListener(clickListener);

        RelativeLayout noteDefaultTextLayout = (RelativeLayout) LayoutInflater.from(context).inflate(ResourceIds.Layout2.circle_note_default_tv, null);
        RelativeLayout.LayoutParams noteDefaultParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The empty-list text lives inside notePage. It stays GONE until a load or removal leaves
        // the list empty.
        notePage.addView(noteDefaultTextLayout,noteDefaultParam);
        emptyNoteText = (TextView) noteDefaultTextLayout.findViewById(ResourceIds.Id.circle_note_default_tv);
        emptyNoteText.setPadding(0,Utils.getRealPixel_h(280),0,0);
        emptyNoteText.setVisibility(GONE);

        // The join bar is 98 scaled pixels tall and starts GONE. setCircleInfo and
        // QUIT_REFRESH_CIRCLE show it when the user is not a member.
        LinearLayout.LayoutParams joinLayoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(98));
        joinLayout = new RelativeLayout(context);
        joinLayout.setVisibility(View.GONE);
        trackRecordLayout.addView(joinLayout,joinLayoutParam);
        joinLayout.setOnClickListener(clickListener);

        RelativeLayout.LayoutParams joinLayoutViewParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        joinBgView = new ImageView(context);
        joinBgView.setBackgroundColor(0xff96a8d0);
        joinLayout.addView(joinBgView,joinLayoutViewParam);

        RelativeLayout.LayoutParams joinlabelViewParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LinearLayout joinLabel = new LinearLayout(context);
        joinLabel.setOrientation(LinearLayout.HORIZONTAL);
        joinLabel.setGravity(Gravity.CENTER);
        joinLayout.addView(joinLabel,joinlabelViewParam);

        LinearLayout.LayoutParams storImageParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        storImageParam.gravity = Gravity.CENTER_VERTICAL;
        ImageView sorImage = new ImageView(context);
        sorImage.setImageResource(ResourceIds.Drawable2.circle_info_jion_selector);
        joinLabel.addView(sorImage, storImageParam);

        LinearLayout.LayoutParams jionTextParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        jionTextParam.gravity = Gravity.CENTER_VERTICAL;
        jionTextParam.leftMargin = Utils.getRealPixel(20);
        TextView joinTextView = new TextView(context);
        joinTextView.setText(context.getString(ResourceIds.String.join_circle));
        joinTextView.setTextColor(getResources().getColorStateList(ResourceIds.Color.circle_infomation_modify));
        joinTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        joinLabel.addView(joinTextView,jionTextParam);


        // 在BOTTOM添加发帖栏
        RelativeLayout.LayoutParams bottomBarParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The post bar sits at the bottom of root and starts GONE. It is shown only when joined
        // and the thread tab is current.
        bottomBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomBarLayout = new LinearLayout(context);
        bottomBarLayout.setOrientation(LinearLayout.VERTICAL);
        bottomBarLayout.setGravity(Gravity.CENTER);
        bottomBarLayout.setBackgroundColor(Color.WHITE);
        bottomBarLayout.setVisibility(View.GONE);
        root.addView(bottomBarLayout, bottomBarParams);

        // A one-pixel divider across the top of the post bar.
        LinearLayout.LayoutParams seperatorParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        View seperator = new View(context);
        seperator.setBackgroundColor(0xfff0f0f0);
        bottomBarLayout.addView(seperator, seperatorParam);

        LinearLayout.LayoutParams postThreadLayoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        postThreadLayout = new LinearLayout(context);
        postThreadLayout.setOrientation(LinearLayout.HORIZONTAL);
        postThreadLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        postThreadLayout.setOnTouchListener(AppContext.touchFeedback);
        postThreadLayout.setOnClickListener(clickListener);
        postThreadLayout.setClickable(true);
        bottomBarLayout.addView(postThreadLayout,postThreadLayoutParam);

        LinearLayout.LayoutParams labelImageParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelImageParam.gravity = Gravity.CENTER_VERTICAL;
        ImageView labelImage = new ImageView(context);
        labelImage.setImageResource(ResourceIds.Drawable2.post_page_reply_post_btn_nromal);
        AppConfig.applyTheme(labelImage);
        postThreadLayout.addView(labelImage,labelImageParam);

        LinearLayout.LayoutParams postTextParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        postTextParam.gravity = Gravity.CENTER_VERTICAL;
        postThreadText = new TextView(context);
        postThreadText.setText(context.getString(ResourceIds.String.post_thread));
        postThreadText.setTextColor(0xff96a8d0);
        postThreadText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
        postThreadLayout.addView(postThreadText,postTextParam);

        // The release guide is anchored near the bottom left, above the post bar. setGuideFromJion
        // shows and animates it, and tapping it clears its help flag.
        RelativeLayout.LayoutParams releaseBtnParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        releaseBtnParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        releaseBtnParam.bottomMargin = Utils.getRealPixel_h(110);
        releaseBtnParam.leftMargin = Utils.getRealPixel_h(61);
        releaseGuideView = new ImageView(context);
        releaseGuideView.setVisibility(View.GONE);
        releaseGuideView.setImageResource(ResourceIds.Drawable2.circle_release_thread_guide);
        releaseGuideView.setOnClickListener(clickListener);
        this.addView(releaseGuideView,releaseBtnParam);

        // Runs last because it recolors views created above.
        applyThemeColor();
    }

    private void setCoordinatorLayoutNotToScroll(boolean isNotScroll) {
    }

    private void applyThemeColor() {
        // The theme color replaces the defaults only when appType is not 1 and a nonzero
        // themeColor is set. Otherwise the colors set in initView stay.
        if (AppConfig.appType != 1 && AppConfig.themeColor != 0) {
            joinBgView.setBackgroundColor(AppConfig.themeColor);
            postThreadText.setTextColor(AppConfig.themeColor);
            pullRefreshLayout.setLoadColor(AppConfig.themeColor);
        }
        // appType 2 hides the home button whatever the theme.
        if (AppConfig.appType == 2) {
            homeButton.setVisibility(GONE);
        }
    }



    /**
     * Adding notePage before activityPage fixes the tab indices that currentTab and onPageSelected
     * depend on. activityPage gets the shared pullRefreshLayout because a pull on tab 1 calls
     * activityPage.pullDownRefresh.
     */
    private void initPages(Context context) {
        notePage = new NotePage(context);
        notePage.setAdapter(noteAdapter);
        pageViews.add(notePage);

        activityPage = new ActivityPage(context);
        activityPage.setPullDownRefreshLayout(pullRefreshLayout);
        pageViews.add(activityPage);
    }

    /**
     * 设置tab
     */
    private void initTabs(Context context) {

        // The selected tab text and indicator use the theme color under the same condition as
        // applyThemeColor. Otherwise a fixed blue is used. Unselected text is grey in both cases.
        if (AppConfig.appType != 1 && AppConfig.themeColor != 0) {
            tabLayout.setTabTextColors(0xFF808080, AppConfig.themeColor);
            tabLayout.setSelectedTabIndicatorColor(AppConfig.themeColor);
        } else {
            tabLayout.setTabTextColors(0xFF808080, 0xFF809FD8);
        }

        // Read after setTabTextColors, so both custom tab views get the normal/selected pair just
        // configured.
        ColorStateList mColorStateList = tabLayout.getTabTextColors();
        TabLayout.Tab firstTab = tabLayout.getTabAt(0);
        TabLayout.Tab secondTab = tabLayout.getTabAt(1);

        // getTabAt returns null for an index that does not exist, and that tab's custom view is
        // then skipped.
        if (firstTab != null) {
            firstTabView = new TabTitleView(context);
            firstTabView.setTabTitle(context.getString(ResourceIds.String.thread));
            firstTabView.setTabTextColor(tabLayout.getTabTextColors());
            firstTab.setCustomView(firstTabView);
        }

        if (secondTab != null) {
            secondTabView = new TabTitleView(context);
            secondTabView.setTabTitle(context.getString(ResourceIds.String.activity));
            secondTabView.setTabTextColor(mColorStateList);
            secondTab.setCustomView(secondTabView);
        }

        // Posted so it runs after the current layout pass, once the tab views are attached. Any
        // exception thrown inside setIndicator is printed and ignored here.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    //拿到tabLayout的mTabStrip属性
                    setIndicator(tabLayout, 50, 50);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置TAB的左右边距（dp）
     */
    public void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        // Reads the private mTabStrip field of TabLayout by reflection and changes each tab view's
        // layout params. If the field is not found, the printed exception leaves tabStrip null,
        // and the next line throws; that exception reaches the catch in initTabs.
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Converts dip to pixels with the system display metrics. For example, 50 dip at density
        // 2.0 gives 100 px on each side.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());
        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // Zero width with weight 1 shares the strip equally. The margins then shrink each tab
            // view by left + right pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    /**
     * Runs on a new thread. The handler never gets the passed post. It gets the last post that
     * DraftsDatabaseHelper.queryData returns for this circle with state "1", or null, and message.what
     * equals the action.
     */
    private void dispatchThreadAction(final int action, final CircleInfo.DraftsInfo thread) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only release and cancel with a non-null post change state: the post is
                // dropped from ThreadReleaseManager and from the drafts table before the query below, so it does
                // not come back in the results.
                if ((action == MSG_CURRENT_RELEASE || action == MSG_CANCEL_THREAD) && thread != null) {
                    threadSending = true;
                    // The manager entry is removed before the database row, and both happen before
                    // the query below, so the removed draft cannot be the one sent to the handler.
                    ThreadReleaseManager.getInstance().removeInfo(thread.tagId);
                    DraftsDatabaseHelper.deleteByCircleTagId(thread.tagId, DraftsDatabaseHelper.DATABASE_PATH);
                    if (action == MSG_CANCEL_THREAD) {
                        removeCachedThread = true;
                        // Runs on this worker thread. getCacheReleaseInfo starts its own thread,
                        // or returns at once while cacheLoadDisabled is true.
                        getCacheReleaseInfo();
                    }
                }
               // Reads every draft row for this circle with state "1". circleId is read from the
               // worker thread, with whatever value it has at that moment.
               ArrayList<CircleInfo.DraftsInfo> items = DraftsDatabaseHelper.queryData(DraftsDatabaseHelper.DATABASE_PATH, circleId + "", "1");
               CircleInfo.DraftsInfo receivedThread = null;
               if (items != null && items.size() > 0) {
                   // The last row in the returned list is the one reported. An empty list or a
                   // null list gives null.
                   receivedThread = items.get(items.size() - 1);
               }
                Message message = new Message();
                message.what = action;
                message.obj = receivedThread;
                // uiHandler was created on the thread that built this view, so the matching step
                // runs on that thread's looper.
                uiHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * 显示当前发帖信息：正在发送则显示进度，否则显示发送结果。
     */
    public void setCurrenReleaseInfo(CircleInfo.DraftsInfo thread) {
        if (thread == null) {
            progressBar.setGoneLayout();
            progressBar.setVisibility(GONE);
        } else {
            // Setting uploadThreadImg to 1 tells releaseResult or visibleProgress to refresh the
            // thumbnails once; they reset it to 0.
            thread.uploadThreadImg = 1;
            // A nonzero code means the upload has finished with a result. Code 0 is treated as
            // still sending.
            if (thread.code != 0) {
                releaseResult(thread);
            } else {
                visibleProgress(thread.uploadSize, thread);
                progressBar.setVisibility(VISIBLE);
            }
        }
        // This is called with false after either branch above.
        setCoordinatorLayoutNotToScroll(false);
    }

    private void getCacheReleaseInfo() {
        // Runs only while cacheLoadDisabled is false.
        if (cacheLoadDisabled) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sends the whole list of state-"1" drafts for this circle, not just the last one,
                // as MSG_CACHED_NOTES.
                ArrayList<CircleInfo.DraftsInfo> items = DraftsDatabaseHelper.queryData(DraftsDatabaseHelper.DATABASE_PATH, circleId + "", "1");
                Message message = new Message();
                message.what = MSG_CACHED_NOTES;
                message.obj = items;
                uiHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Turns each draft row into a placeholder CircleNoteInfo. The placeholder takes the current
     * user's nickname and avatar, fixed sex and time strings, zero counts, and images from the
     * draft's image path. The placeholders are then inserted at the top of the thread list.
     */
    private void updateNoteList(ArrayList<CircleInfo.DraftsInfo> items) {
        if (items != null && items.size() > 0) {
            setCoordinatorLayoutNotToScroll(false);
            List<CircleInfo.CircleNoteInfo> threadList = new ArrayList<>();
            for (CircleInfo.DraftsInfo item: items) {
                CircleInfo.CircleNoteInfo noteItem = new CircleInfo.CircleNoteInfo();
                threadList.add(noteItem);
                noteItem.circle_id = item.drafts_circle_id;
                // Integer.valueOf throws NumberFormatException if drafts_user_id is not numeric.
                // That exception would escape the handler callback.
                noteItem.user_id = Integer.valueOf(item.drafts_user_id);
                noteItem.user_name = Configure.getNickname();
                noteItem.user_avatar = Configure.getUserIcon();
                noteItem.user_sex = "男";
                noteItem.add_time = "2017.02.03";
                noteItem.circleNote_title = item.drafts_title;
                noteItem.content = item.drafts_content;
                noteItem.follow_count = "0";
                noteItem.post_count = "0";
                noteItem.view_count = "0";
                noteItem.content_img = CirclePageModel.getUploadData(item.drafts_imgpath);
            }
            emptyNoteText.setVisibility(View.GONE);
            // Trims entries already at the head of the list before inserting. With 3 drafts and 10
            // listed notes, 2 entries are removed and 3 inserted, giving 11. remove(0) throws if
            // the list holds fewer entries than it tries to remove.
            if (replaceNoteOnLoad) {
                int firstRemoveCount = items.size() - 1;
                if (firstRemoveCount > 0) {
                    for (int i = 0; i < firstRemoveCount; i++) {
                        noteAdapter.items.remove(0);
                    }
                }
            }
            // After a cancel, one more entry is dropped than there are drafts. With 2 drafts left,
            // 3 head entries are removed and then 2 placeholders are inserted.
            if (removeCachedThread) {
                removeCachedThread = false;
                int removeCount = items.size() + 1;
                if (removeCount > 0) {
                    for (int i = 0; i < removeCount; i++) {
                        noteAdapter.items.remove(0);
                    }
                }
            }

            // Inserting at index 0 keeps the drafts in query order above the server notes.
            noteAdapter.items.addAll(0, threadList);
            notePage.getRecyleView().getAdapter().notifyDataSetChanged();
        } else if (removeCachedThread) {// 取消发帖时移除帖子
            if (noteAdapter.items != null && noteAdapter.items.size() > 0) {
                removeCachedThread = false;
                noteAdapter.items.remove(0);
                notePage.getRecyleView().getAdapter().notifyDataSetChanged();
                if (noteAdapter.items.size() <= 0) {
                    emptyNoteText.setVisibility(View.VISIBLE);
                    setCoordinatorLayoutNotToScroll(true);
                    notePage.getRecyleView().hideLoadMore();
                }
            }
        }
    }

    /**
     * 更新圈子的progressbar的UI
     */
    public void visibleProgress(int result, CircleInfo.DraftsInfo sending) {
        // Acts only when a circle is loaded and the draft belongs to it. Integer.valueOf(...) ==
        // circleId unboxes, so the ids are compared as numbers.
        if (circleId > 0 && sending != null && Integer.valueOf(sending.drafts_circle_id) == circleId) {
            progressBar.visibleProgress(result, sending.drafts_title);
            if (sending.uploadThreadImg == 1 && sending.isReReleaseThread != 1) {
                String[] imageUrlList = null;
                if (sending.imgData != null && sending.imgData.files != null && sending.imgData.files.size() > 0) {
                    // At most three thumbnail paths are taken. For example, 5 files give the first
                    // 3 paths.
                    int size = Math.min(3, sending.imgData.files.size());
                    imageUrlList = new String[size];
                    for (int i = 0; i < size; i++) {
                        imageUrlList[i] = sending.imgData.files.get(i).imgPath;
                    }
                }
                setProgressImage(imageUrlList);
                // Resetting the flag keeps later progress ticks from reloading the thumbnails.
                sending.uploadThreadImg = 0;
            }
        }
    }

    private void setProgressImage(String[] imageUrlList) {
        // A null or empty array shows the default image instead of thumbnails.
        if (imageUrlList != null && imageUrlList.length > 0) {
            progressBar.setImageVisi();
            progressBar.setProgressImage(imageUrlList);
        } else {
            progressBar.setImageDefault();
        }
    }

    /**
     * 显示发送结果，成功或者失败。
     */
    public void releaseResult(CircleInfo.DraftsInfo sending) {
        // Same circle check as visibleProgress, and it also requires a nonzero code, so a draft
        // still sending is ignored here.
        if (circleId > 0 && sending != null && sending.code != 0 && Integer.valueOf(sending.drafts_circle_id) == circleId) {
            progressBar.visibleProgress(sending.uploadSize, sending.drafts_title);
            if (sending.uploadThreadImg == 1 && sending.isReReleaseThread != 1) {
                String[] imageUrlList = null;
                if (sending.imgData != null && sending.imgData.files != null && sending.imgData.files.size() > 0) {
                    int count = Math.min(3, sending.imgData.files.size());
                    imageUrlList = new String[count];
                    for (int index = 0; index < count; ++index) {
                        imageUrlList[index] = sending.imgData.files.get(index).imgPath;
                    }
                }
                setProgressImage(imageUrlList);
                sending.uploadThreadImg = 0;
            }
            // Shows the draft's message as the final state after the progress and thumbnails are
            // set.
            progressBar.releaseResult(sending.msg);
        }
    }

    private void setFirstInCircleInfo(CircleInfo.DraftsInfo firstInThread) {
        // Only drafts marked isProgress == 1 for the current circle update the bar. A nonzero code
        // shows the failure state with the draft's message. Otherwise the bar shows the sending
        // state with a fixed label. Either way, thumbnails are set only on the first call, because
        // guideShown flips to true.
        if (firstInThread != null && firstInThread.isProgress == 1) {
            if (Integer.valueOf(firstInThread.drafts_circle_id) != circleId) {
                return;
            }
            String[] imageUrlList = null;
            if (firstInThread.imgData != null && firstInThread.imgData.files != null && firstInThread.imgData.files.size() > 0) {
                int count = Math.min(3, firstInThread.imgData.files.size());
                imageUrlList = new String[count];
                for (int index = 0; index < count; ++index) {
                    imageUrlList[index] = firstInThread.imgData.files.get(index).imgPath;
                }
            }
            if (firstInThread.code != 0) {
                progressBar.checkOnFailState(firstInThread.uploadSize, firstInThread.drafts_title, firstInThread.msg);
                if (!guideShown) {
                    setProgressImage(imageUrlList);
                    guideShown = !guideShown;
                }
            } else {
                progressBar.checkOnProgressState(firstInThread.uploadSize, firstInThread.drafts_title, "正在发送");
                if (!guideShown) {
                    setProgressImage(imageUrlList);
                    guideShown = !guideShown;
                }
            }

        }
    }

    public void removeItem(String id) {
        // Removes entries whose thread_id string equals id, then redraws. An empty list shows the
        // empty text and hides load-more. id.equals throws if id is null.
        for (int i = 0; i < noteAdapter.items.size(); i++) {
            if (id.equals(String.valueOf(noteAdapter.items.get(i).thread_id))) {
                noteAdapter.items.remove(i);
            }
        }
        notePage.getRecyleView().getAdapter().notifyDataSetChanged();
        if (noteAdapter.items == null || noteAdapter.items.size() == 0) {
            emptyNoteText.setVisibility(View.VISIBLE);
            notePage.getRecyleView().hideLoadMore();
            setCoordinatorLayoutNotToScroll(true);
        }

    }

    /**
     * Posts quan_id, user_id, page and page_size on a worker thread. On the main thread, page 1
     * stores memberInfo, fills the header, and fills the notes 300 ms later. Later pages fill the
     * notes at once. A null result goes to setNoteData(null), which shows network text. An
     * exception before the post is printed and no UI update is made.
     */
    public void getCircleInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject params = new JSONObject();
                try {
                    params.put("quan_id", circleId);
                    params.put("user_id", Configure.getLoginUid());
                    params.put("page", page);
                    params.put("page_size", PAGE_SIZE);
                    final ApiModels.CircleDetailResult result = NetworkApi.getCircleDetail(params);
                    Thread.currentThread();
                    // The worker pauses 200 ms after the response and before posting to uiHandler.
                    Thread.sleep(200);

                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            detailResult = result;
                            if (detailResult != null) {
                                // page is read when the posted runnable runs, not when the request
                                // was built, so the branch follows the current value.
                                if (page == 1) {
                                    memberInfo = detailResult.memberInfo;
                                    setCircleInfo(detailResult.circleInfo);
                                    delayedSetNoteData(detailResult);
                                } else {
                                    setNoteData(detailResult);
                                }
                            } else {
                                setNoteData(null);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void delayedSetNoteData(final ApiModels.CircleDetailResult result) {
        // Runs 300 ms after the header update that setCircleInfo made for the page-1 result.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setNoteData(result);
            }
        }, 300);
    }

    private void setGuideFromJion(boolean isJoinstate) {
        // The true branch is first-guide mode: if the guideKeyFirst flag is set, both guide views
        // slide in. The false branch checks the release-button flag and the member-button flag
        // separately. The member guide also needs memberInfo with a non-empty unique_key.
        if (isJoinstate) {
            if (Configure.queryHelpFlag(guideKeyFirst)) {
                releaseGuideView.setVisibility(VISIBLE);
                guideLayout.setVisibility(View.VISIBLE);
                CirclePageModel.translateUpAnimationView(releaseGuideView);
                CirclePageModel.translateDownAnimationView(guideLayout);
            }
        } else {
            if (Configure.queryHelpFlag(guideKeyReleaseBtn)) {
                releaseGuideView.setVisibility(VISIBLE);
                CirclePageModel.translateUpAnimationView(releaseGuideView);
            }
            if (Configure.queryHelpFlag(guideKeyMemberBtn)) {
                if (memberInfo != null && !TextUtils.isEmpty(memberInfo.unique_key)) {
                    guideLayout.setImageResource(ResourceIds.Drawable2.circle_chat_guidefor_member);
                    guideLayout.setVisibility(View.VISIBLE);
                    CirclePageModel.translateDownAnimationView(guideLayout);
                }
            }
        }
    }

    /**
     * Set only from a page-1 detail result. It is passed to the manager page, and join, quit-chat
     * and remove-chat events mutate it.
     */
    private PageDataInfo.CircleChatInfo memberInfo;

    /**
     * The latest detail result, or null before any response and after a failed one. The icon and
     * creator clicks return early while it is null.
     */
    ApiModels.CircleDetailResult detailResult = null;

    /**
     * Whether the post bar counts as shown. It is flipped at the end of each slide animation, and
     * JOIN_REFRESH_CIRCLE sets it false on the activity tab.
     */
    private boolean bottomBarShown = true;

    /**
     * The package used by the post popup: openApp launches it when installed, otherwise openMarket
     * opens its store page.
     */
    String appPackageName = "com.garnefen.circle";

    String appActivityName = "com.garnefen.circle.XAlien";

    private void setCircleInfo(ApiModels.CircleInfo circleInfo) {
        if (circleInfo != null) {
            // circleType is stored first, because the join branch below uses it to choose the
            // guide mode.
            circleType = circleInfo.circleType;
            circleNameView.setText(circleInfo.circleName);
            titleView.setText(circleInfo.circleName);
            userStateView.setVisibility(VISIBLE);
            articleNumView.setText(String.valueOf(circleInfo.articleNum));
            // An empty member count keeps the previous text.
            if (!TextUtils.isEmpty(circleInfo.memberNum)) {
                memberNumView.setText(circleInfo.memberNum);
            }

            // The summary row is shown only when the trimmed summary is non-empty, and it shows
            // the trimmed text.
            if (!TextUtils.isEmpty(circleInfo.summary.trim())) {
                summaryView.setVisibility(View.VISIBLE);
                summaryView.setText(circleInfo.summary.trim());
            } else {
                summaryView.setVisibility(View.GONE);
            }


            // The creator name is shown after the creator label string. An empty name keeps the
            // previous text.
            if (!TextUtils.isEmpty(circleInfo.creator.name)) {
                creatorNameView.setText(context.getString(ResourceIds.String.creator) + circleInfo.creator.name);
            }
            // With an avatar URL, the icon gets a framed background and a 1 px padding, and the
            // image is loaded circle-cropped at height 150. Without one, the icon is hidden.
            if (!TextUtils.isEmpty(circleInfo.creator.avatarUrl)) {
                creatorIconView.setBackgroundResource(ResourceIds.Drawable2.avatar_icon_default_bg4);
                creatorIconView.setPadding(1, 1, 1, 1);
                loadCircleImage(creatorIconView, circleInfo.creator.avatarUrl, 150, false, true);
                creatorIconView.setVisibility(VISIBLE);
            } else {
                creatorIconView.setVisibility(GONE);
            }

            joinState = circleInfo.joinState;
            if (!TextUtils.isEmpty(joinState)) {
                // For a member, this hides the join bar and shows the post bar on the thread tab.
                // The guide mode is taken from circleType. A non-member sees the join bar and no
                // post bar.
                if ("1".equals(joinState)) {
                    joinLayout.setVisibility(View.GONE);
                    notePage.setBottomVisibility(true);
                    joined = true;
                    userStateView.setText(joinedText);
                    if (currentTab == 0) {
                        bottomBarLayout.setVisibility(VISIBLE);
                    }
                    if (circleType == 1) {
                        guideMode = guideKeyFirst;
                        setGuideFromJion(true);
                    } else  {
                        setGuideFromJion(false);
                    }
                } else {
                    bottomBarLayout.setVisibility(GONE);
                    notePage.setBottomVisibility(false);
                    joinLayout.setVisibility(View.VISIBLE);
                    joined = false;
                    userStateView.setText(notJoinedText);
                }
            }
            // The cover goes through the background path of loadCircleImage, which fills the
            // blurred title bar, the full cover and the mask together.
            loadCircleImage(coverBlurView, circleInfo.coverUrl, 500, true, false);
            // Any value other than 1 counts as no shop. The badge is made INVISIBLE rather than
            // GONE, so it keeps its space.
            if (circleInfo.shopFlag == 1) {
                shopFlag = true;
            } else {
                shopFlag = false;
            }
            if (shopFlag) {
                shopIconLayout.setVisibility(VISIBLE);
            } else {
                shopIconLayout.setVisibility(View.INVISIBLE);
            }
            loadCircleImage(bigIconView, circleInfo.iconUrl, 500, false, false);
            // tabVisible 1 shows the tabs and allows swiping. 0 hides them, removes the tab
            // objects and locks swiping. Any other value leaves the tabs as they were.
            if (circleInfo.tabVisible == 1) {
                tabLayout.setVisibility(VISIBLE);
                viewPager.setNotToScroll(false);
            } else if (circleInfo.tabVisible == 0) {
                tabLayout.setVisibility(GONE);
                tabLayout.removeAllTabs();
                viewPager.setNotToScroll(true);
            }

        }
    }

    private void loadCircleImage(final ImageView imageView, final String url, final int height, final boolean isBackground, final boolean isCircle) {
        // Nothing is requested for an empty URL. Requests are keyed by the view's hashCode, and
        // the height is scaled by getRealPixel_h.
        if (!TextUtils.isEmpty(url)) {
            imageLoader.loadImage(imageView.hashCode(), url, Utils.getRealPixel_h(height), new DnImg.OnDnImgListener() {
                @Override
                public void onProgress(String url, int progress, int max) {

                }

                @Override
                public void onFinish(String key, String path, final Bitmap bm) {
                    // key must equal the URL asked for, so a bitmap delivered for a different key
                    // is ignored.
                    if (bm != null && key.equals(url)) {
                        // The background path is checked first and always writes to the cover
                        // views, whatever imageView was passed. isCircle is consulted only when
                        // isBackground is false.
                        if (isBackground) {
                            // Blurs with radius 30 and Integer.MIN_VALUE as the tint argument to
                            // getBlurBmpWithColor.
                            Bitmap coverBitmap = BitmapUtil.getBlurBmpWithColor(bm, 30, Integer.MIN_VALUE);
                            coverBlurView.setImageBitmap(coverBitmap);
                            coverImageView.setImageBitmap(bm);
                            coverMaskView.setVisibility(VISIBLE);
                        } else if (isCircle) {
                            Bitmap circleBitmap = BitmapUtil.toRoundBitmap(bm);
                            imageView.setImageBitmap(circleBitmap);
                        } else {
                            imageView.setImageBitmap(bm);
                        }
                    }
                }
            });
        }
    }



    private void setNoteData(ApiModels.CircleDetailResult result) {
        // Both spinners stop first, so every branch below ends with loading finished and pulling
        // allowed again.
        notePage.getRecyleView().finishLoad();
        pullRefreshLayout.setRefreshing(false);
        pullRefreshLayout.setNotPullDownRefresh(false);
        // For a refresh, the old notes are cleared and hasMore is restored before the new page is
        // applied.
        if (refreshing) {
            refreshing = false;
            firstPageLoaded = true;
            notePage.getRecyleView().setHasMore(true);
            noteAdapter.items.clear();
            notePage.getRecyleView().getAdapter().notifyDataSetChanged();
        }

        // resultCode 10001 is shown with the circle_has_closed text. Paging and pull-to-refresh
        // are turned off for this page.
        if (result != null && result.resultCode == 10001) {
            notePage.getRecyleView().setHasMore(false);
            emptyNoteText.setVisibility(View.VISIBLE);
            notePage.getRecyleView().hideLoadMore();
            pullRefreshLayout.setEnabled(false);
            emptyNoteText.setText(context.getString(ResourceIds.String.circle_has_closed));
            setCoordinatorLayoutNotToScroll(true);
        } else if (result != null && result.notes != null && result.notes.size() > 0) {
            emptyNoteText.setVisibility(View.GONE);
            notePage.getRecyleView().showLoadMore();
            setCoordinatorLayoutNotToScroll(false);
            // Page 1 replaces the list and scrolls to the top. Later pages append with a range
            // insert: with 10 entries and 10 new notes, notifyItemRangeInserted(10, 10) is called.
            if (page == 1) {
                noteAdapter.items.clear();
                noteAdapter.items.addAll(result.notes);
                notePage.getRecyleView().getAdapter().notifyDataSetChanged();
                notePage.getRecyleView().scrollToPosition(0);
            } else if (page > 1) {
                final int start = noteAdapter.items.size();
                noteAdapter.items.addAll(result.notes);
                notePage.getRecyleView().getAdapter().notifyItemRangeInserted(start, result.notes.size());
            }
            // page goes up only after a non-empty result, so a failed or empty load retries the
            // same page.
            page++;
            if (result.notes.size() < PAGE_SIZE) {
                notePage.getRecyleView().setHasMore(false);
            }
            // After a refresh has delivered notes, cached drafts are reloaded and prepended
            // without the head-trimming step.
            if (firstPageLoaded) {
                firstPageLoaded = false;
                replaceNoteOnLoad = false;
                getCacheReleaseInfo();
            }
        } else {
            // A null or empty result ends paging. The empty text is shown only when nothing is
            // listed. A null result picks its text by whether a network is available.
            notePage.getRecyleView().setHasMore(false);
            if (noteAdapter.items == null || noteAdapter.items.size() <= 0) {
                setCoordinatorLayoutNotToScroll(true);
                emptyNoteText.setVisibility(View.VISIBLE);
                notePage.getRecyleView().hideLoadMore();
                if (result == null) {
                    if (Utils.hasNetwork(getContext())) {
                        emptyNoteText.setText(context.getString(ResourceIds.String.network_suck));
                    } else {
                        emptyNoteText.setText(context.getString(ResourceIds.String.network_disconnected));
                    }
                }
            }
        }
    }

    /**
     * 加入圈子
     */
    public void getJoinMsg(){
        // The dialog is shown on the calling thread and dismissed on uiHandler once the request
        // returns, whatever the result.
        progressDialog.show();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject object = new JSONObject();
                try {
                    object.put("user_id",String.valueOf(Configure.getLoginUid()));
                    object.put("quan_id", circleId);
                    object.put("access_token", Configure.getLoginToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The join request is made on the worker thread. Its result, which may be null, is
                // applied on uiHandler.
                final CircleInfo.YONSuccessInfo result = ServiceUtils.jionCircle(object);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        setJionData(result);
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * code 0 means success. Any other code shows the server message, and a null result shows
     * the generic failure text.
     */
    private void setJionData(CircleInfo.YONSuccessInfo result){
        if (result != null) {
            if (result.code == 0) {
                DialogUtils.showToast(getContext(), context.getString(ResourceIds.String.join_circle_succeed), 0, 1);
                // joinState has just been set to "1", so the check below always takes the branch
                // that shows the summary.
                this.joinState = "1";
                if (!TextUtils.isEmpty(joinState)) {
                    summaryView.setVisibility(View.VISIBLE);
                } else {
                    summaryView.setVisibility(View.GONE);
                }
                // Broadcasts the join on the event bus so other listeners can refresh. This page's
                // own join views are set directly below.
                Event.sendEvent(EventId.JOIN_REFRESH_CIRCLE);
                joinLayout.setVisibility(View.GONE);
                notePage.setBottomVisibility(true);
                joined = true;
                userStateView.setText(joinedText);
                if (currentTab == 0) {
                    bottomBarLayout.setVisibility(VISIBLE);
                }
                // Called with false, so only the release-button and member-button guides can
                // appear after a join.
                setGuideFromJion(false);
                if (memberInfo != null) {
                    memberInfo.in_chat = 2;
                    // An applyTime above 2 sets can_apply to 2; otherwise it is 1. For example,
                    // applyTime 3 gives 2 and applyTime 2 gives 1.
                    if (memberInfo.applyTime > 2) {
                        memberInfo.can_apply = 2;
                    } else {
                        memberInfo.can_apply = 1;
                    }
                }
            } else {
                DialogUtils.showToast(getContext(), result.message, 0, 0);
            }
        } else {
            DialogUtils.showToast(getContext(), context.getString(ResourceIds.String.join_circle_failed), 0, 0);
        }
    }



    private void animateBottomBar(int position) {
        // Slides only for members. Tab 0 slides the bar up from 98 scaled pixels below if it is
        // hidden. Tab 1 slides it down by the same amount if it is shown. fillAfter holds the end
        // position until SlideAnimationListener clears the animation and sets visibility.
        if (joined) {
            if (position == 0) {
                if (!bottomBarShown) {
                    TranslateAnimation transAnim = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, Utils.getRealPixel(98), Animation.ABSOLUTE, 0f);
                    transAnim.setDuration(300);
                    transAnim.setFillAfter(true);
                    bottomBarLayout.startAnimation(transAnim);
                    transAnim.setAnimationListener(new SlideAnimationListener());
                }
            } else if (position == 1) {
                if (bottomBarShown) {
                    TranslateAnimation transAnim = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, Utils.getRealPixel(98));
                    transAnim.setDuration(300);
                    transAnim.setFillAfter(true);
                    bottomBarLayout.startAnimation(transAnim);
                    transAnim.setAnimationListener(new SlideAnimationListener());
                }
            }
        }
    }

    private Event.OnEventListener dataListener = new Event.OnEventListener() {
        @Override
        public void onEvent(EventId e, Object[] obj) {
            // obj[0] must be a DraftsInfo, possibly null. The release step is dispatched first,
            // and then the list reloads from page 1 as a refresh.
            if (e == EventId.REFRESH_CIRCLE_NOTE_LIST) {
                CircleInfo.DraftsInfo thread = (CircleInfo.DraftsInfo) obj[0];
                dispatchThreadAction(MSG_CURRENT_RELEASE, thread);
                CircleInfoAndThreadListV170.this.page = 1;
                refreshing = true;
                getCircleInfo();
            }

            if (e == EventId.DELETE_NOTE_REFRESH_NOTE_LIST) {
                String id = (String) obj[0];
                removeItem(id);
            }

            if (e == EventId.THREAD_SEND_LOADING) {
                // obj[1] is the draft and obj[0] is the Integer progress passed to
                // visibleProgress.
                CircleInfo.DraftsInfo sending = (CircleInfo.DraftsInfo) obj[1];
                // Identity check, so only progress for the upload ThreadReleaseManager reports as current
                // moves the bar.
                if (sending == ThreadReleaseManager.getInstance().getTopReleaseInfo()) {
                    visibleProgress((Integer) obj[0], sending);
                    progressBar.setVisibility(VISIBLE);
                }
            }

            if (e == EventId.THREAD_SEND_FINISH_FAIL) {
                CircleInfo.DraftsInfo threadResult = (CircleInfo.DraftsInfo) obj[0];
                if (threadResult == ThreadReleaseManager.getInstance().getTopReleaseInfo()) {
                    releaseResult(threadResult);
                }
            }

            if (e == EventId.CIRCLE_SET_TOP_REFRESH) {
                CircleInfoAndThreadListV170.this.page = 1;
                refreshing = true;
                getCircleInfo();
            }

            // Mirrors the member state set in setCircleInfo. On the activity tab, bottomBarShown
            // is set false, so returning to tab 0 slides the bar in.
            if (e == EventId.JOIN_REFRESH_CIRCLE) {
                joinState = "1";
                joinLayout.setVisibility(View.GONE);
                notePage.setBottomVisibility(true);
                joined = true;
                userStateView.setText(joinedText);
                if (currentTab == 0) {
                    bottomBarLayout.setVisibility(VISIBLE);
                } else if (currentTab == 1) {
                    bottomBarShown = false;
                }
            }
            // circleType is reset to 0, so later tab switches use the non-first guides.
            if (e == EventId.QUIT_REFRESH_CIRCLE) {
                joinState = "0";
                joinLayout.setVisibility(View.VISIBLE);
                bottomBarLayout.setVisibility(GONE);
                notePage.setBottomVisibility(false);
                joined = false;
                userStateView.setText(notJoinedText);
                circleType = 0;
            }
            if (e == EventId.MODIFY_CIRCLE_NAME) {
                // Takes obj[0] as a String and trims it. An empty result leaves the shown name
                // unchanged.
                String newName = ((String)obj[0]).trim();
                if (newName != null && newName.length() > 0) {
                    circleNameView.setText(newName);
                }
            }
            if (e == EventId.REFRESH_CIRCLE_SUMMARY) {
                // A non-empty trimmed summary is shown and sets summaryShown. An empty one changes
                // nothing.
                String summary = ((String)obj[0]).trim();
                if (summary != null && summary.length() > 0) {
                    summaryShown = true;
                    if (!TextUtils.isEmpty(summary)) {
                        summaryView.setText(summary);
                        summaryView.setVisibility(View.VISIBLE);
                    } else {
                        summaryView.setVisibility(View.GONE);
                    }
                }
            }
            if (e == EventId.MODIFY_CIRCLE_ICON) {
                String iconPath = (String)obj[0];
                if (!TextUtils.isEmpty(iconPath)) {
                    // Decodes the local file at screen width. A null bitmap leaves the old icon.
                    Bitmap iconBitmap = Utils.decodeFile(iconPath, Utils.getScreenW());
                    if (iconBitmap != null) {
                        bigIconView.setImageBitmap(iconBitmap);
                    }
                }
            }
            // Applies the same three cover layers as the background path of loadCircleImage, using
            // a local file.
            if (e == EventId.MODIFY_CIRCLE_COVER) {
               String coverPath = (String)obj[0];
                if (!TextUtils.isEmpty(coverPath)) {
                    Bitmap coverBitmap = Utils.decodeFile(coverPath, Utils.getScreenW());
                    if (coverBitmap != null) {
                        Bitmap coverBlur = BitmapUtil.getBlurBmpWithColor(coverBitmap, 30, Integer.MIN_VALUE);
                        coverBlurView.setImageBitmap(coverBlur);
                        coverImageView.setImageBitmap(coverBitmap);
                        coverMaskView.setVisibility(VISIBLE);
                    }
                }
            } else if (e == EventId.REQ_QUIT_CIRCLE_CHAT) {
                // memberInfo is set only by a page-1 load in getCircleInfo; these branches skip
                // it while it is null.
                if (memberInfo != null) {
                    memberInfo.in_chat = 2;
                    memberInfo.can_apply = 1;
                }
            } else if (e == EventId.REQ_REMOVE_CIRCLE_CHAT) {
                if (memberInfo != null) {
                    memberInfo.unique_key = "";
                }
            } else if (e == EventId.RELEASE_ADD_THREAD_LIST) {
                // Turns head trimming back on, then reloads drafts so updateNoteList can insert
                // the new draft.
                replaceNoteOnLoad = true;
                getCacheReleaseInfo();
            }
        }
    };


    private class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // verticalOffset is 0 when the header is fully expanded and negative as it collapses,
            // so scrollOffset grows from 0.
            int scrollOffset = -verticalOffset;
            appBarLayout.setEnabled(false);
            // Pull-to-refresh is allowed only at offset 0, so a pull cannot start while the header
            // is partly collapsed.
            if (verticalOffset == 0) {
                pullRefreshLayout.setEnabled(true);
            } else {
                pullRefreshLayout.setEnabled(false);
            }
            // The cover scrolls along with the header until the head frame's height is reached.
            if (scrollOffset <= headFrame.getHeight()) {
                coverFrame.scrollTo(0, scrollOffset);
            }
            if (scrollOffset > headFrame.getHeight()) {
                titleView.setVisibility(VISIBLE);
                coverBlurView.setAlpha(1F);
                coverBlurView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(VISIBLE);
            } else if (scrollOffset < headFrame.getHeight()) {
                titleView.setVisibility(VISIBLE);
                coverBlurView.setVisibility(View.VISIBLE);
                coverBlurView.setAlpha((1F * scrollOffset + 1F * scrollOffset/2) / (1F * headFrame.getHeight()));
                titleView.setAlpha((1F * scrollOffset + 1F * scrollOffset/2) / (1F * headFrame.getHeight()));
                coverMaskView.setAlpha((1F * headFrame.getHeight()) / (1F * scrollOffset + 1F * headFrame.getHeight()));
            } else {
                coverBlurView.setAlpha(1F);
                titleView.setVisibility(VISIBLE);
                coverBlurView.setVisibility(View.VISIBLE);
                coverMaskView.setAlpha(0);
            }
        }
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views are matched by identity against the stored fields, so each branch handles
            // exactly one view.
            if (v == backButton) {
                ActionTracker.track(ResourceIds.String.圈子主页_圈子主页页面_点击返回);
                AppContext.pageNavigator.onBack();
            } else if (v == addThreadButton) {
                ActionTracker.track(ResourceIds.String.圈子主页_圈子主页页面_点击圈子管理);
                if (ViewOnClickAction.viewOnClick(ResourceIds.EventIds.圈子_圈子内页_圈子管理按钮)) {
                    // Needs a loaded circle. circleType stays -1 until setCircleInfo, so taps
                    // before the first detail result do nothing.
                    if (circleId > 0 && circleType >= 0) {
                        IPage params = PageLoader.loadPage(PageLoader.PAGE_CIRCLE_MANAGER, getContext());
                        params.callMethod("getParams",circleId,joinState,circleType, memberInfo);
                        AppContext.pageNavigator.openPage(params, true);
                    }
                }
            } else if (v == homeButton) {
                ActionTracker.track(ResourceIds.String.圈子主页_圈子主页页面_点击回到APP首页);
                // backToHome is called first and onBack right after it.
                AppContext.pageNavigator.backToHome();
                AppContext.pageNavigator.onBack();
            } else if (v == postThreadLayout) {
                ActionTracker.track(ResourceIds.String.圈子主页_圈子主页页面_点击发帖);
                if (ViewOnClickAction.viewOnClick(ResourceIds.EventIds.圈子主页_发帖按钮)) {
                    // With appType 1, the release page opens only for members and gets the circle
                    // id. Other app types show a bottom popup whose button either launches the
                    // package or opens the store.
                    if (AppConfig.appType == 1) {
                        if (!TextUtils.isEmpty(joinState) && "1".equals(joinState)) {
                            IPage params = PageLoader.loadPage(PageLoader.PAGE_CIRCLERELEASETOPIC, getContext());
                            params.callMethod("setCircleId", circleId);
                            AppContext.pageNavigator.openPage(params, 1);
                        }
                    } else {
                        // The screenshot is taken once and reused on later taps until it is
                        // recycled. onClose drops the reference.
                        if (cachedCoverBitmap == null || cachedCoverBitmap.isRecycled()) {
                            cachedCoverBitmap = Utils.takeFakeGlassScreenShot(CircleInfoAndThreadListV170.this, 536870912);
                        }
                        final BottomPopuWindow dialog = new BottomPopuWindow(context);
                        dialog.show(CircleInfoAndThreadListV170.this);
                        dialog.addCustomBtn("", false, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                if (Utils.getAppPackageInfo(getContext(), appPackageName) != null) {
                                    openApp(appPackageName, appActivityName);
                                } else {
                                   openMarket(appPackageName);
                                }
                            }
                        });
                    }
                }
            } else if (v == announcementView) {
               AnnouncementDialog dialog = new AnnouncementDialog(getContext());
                dialog.setText(announcementTitleView.getText().toString(), announcementContentView.getText().toString());
                dialog.show();
            } else if (v == bigIconView || v == circleNameView) {
                // Only appType 1 opens the circle information page, and only after a detail result
                // exists.
                if (AppConfig.appType == 1) {
                    if (detailResult == null) {
                        return;
                    }
                    ActionTracker.track(ResourceIds.String.圈子主页_圈子主页页面_点击圈子头像);
                    IPage params = PageLoader.loadPage(PageLoader.PAGE_CIRCLE_INFOMATION, getContext());
                    params.callMethod("getParams", circleId, circleType, shopFlag);
                    AppContext.pageNavigator.openPage(params, true);
                    Utils.hideInput((Activity) context);
                }
            } else if (v == creatorLayout) {
                // Returns early when no detail has loaded or the creator id is empty, so
                // openPageWithData always gets an id.
                if (detailResult == null || TextUtils.isEmpty(detailResult.circleInfo.creatorId)) {
                    return;
                }
                if (ViewOnClickAction.viewOnClick(ResourceIds.EventIds.圈子首页_圈子主页_帖子主页_单层楼_点头像)) {
                    openPageWithData(detailResult.circleInfo.creatorId);
                }
            } else if (v == releaseGuideView) {
                releaseGuideView.setVisibility(GONE);
                // Hides the release guide and clears its help flag, or the first-guide flag in
                // first-guide mode, so the guide is not shown again.
                if (guideMode.equals(guideKeyFirst)) {
                    Configure.clearHelpFlag(guideKeyFirst);
                } else {
                    Configure.clearHelpFlag(guideKeyReleaseBtn);
                }
            } else if (v == guideLayout) {
                guideLayout.setVisibility(GONE);
                if (guideMode.equals(guideKeyFirst)) {
                    Configure.clearHelpFlag(guideKeyFirst);
                } else {
                    Configure.clearHelpFlag(guideKeyMemberBtn);
                }
            } else if (v == joinLayout) { // 加入圈子按钮
                // Joining is requested only from the not-joined state "0". A missing or other
                // value ignores the tap.
                if (!TextUtils.isEmpty(joinState) && "0".equals(joinState)) {
                    ActionTracker.track(ResourceIds.String.圈子主页_圈子主页页面_点击加入圈子);
                    if (ViewOnClickAction.viewOnClick(ResourceIds.EventIds.圈子首页_圈子主页_加入圈子)) {
                        getJoinMsg();
                    }
                }
            }
        }

        private void openPageWithData(String clicked_user_id) {
            // Dismisses the progress dialog before opening the user page for the given id.
            progressDialog.dismiss();
            IPage params = PageLoader.loadPage(PageLoader.PAGE_SOMEONE, getContext());
            params.callMethod("setData", clicked_user_id);
            AppContext.pageNavigator.openPage(params, 1);
        }
    };

    /**
     * The post popup's screenshot, reused while it is not recycled. onClose sets the field to
     * null.
     */
    private Bitmap cachedCoverBitmap = null;

    /**
     * Serves fixed, already built page views. instantiateItem returns the view itself, so
     * isViewFromObject can compare by identity. destroyItem only detaches the view, so it can be
     * added again later.
     */
    class CircleDetailPagerAdapter extends PagerAdapter {
        private List<View> pageViewList;

        public CircleDetailPagerAdapter(List<View> pageViewList) {
            this.pageViewList = pageViewList;
        }

        @Override
        public int getCount() {
            return pageViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViewList.get(position));
            return pageViewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViewList.get(position));
        }
    }

    /**
     * A tab title built from an inflated layout. The ColorStateList overload lets the title color
     * follow the states in that list, and initTabs and onPageSelected pass it the tab layout's
     * colors.
     */
    class TabTitleView extends FrameLayout {
        private LayoutInflater inflater2;
        private TextView titleTextView;


        public TabTitleView(Context context) {
            super(context);
            initView2(context);
        }

        public TabTitleView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initView2(context);
        }

        public TabTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initView2(context);
        }

        private void initView2 (Context context) {
            inflater2 = LayoutInflater.from(context);
            View view = inflater2.inflate(ResourceIds.Layout2.circle_detail_info_tab, null);
            addView(view);
            titleTextView = (TextView) view.findViewById(ResourceIds.Id.circle_tv_toolbar);
        }

        public void setTabTextColor(ColorStateList mColorStateList) {
            titleTextView.setTextColor(mColorStateList);
        }

        public void setTabTextColor(int defaultColor) {
            titleTextView.setTextColor(defaultColor);
        }

        public void requestTabFocus() {
            titleTextView.requestFocus();
        }

        public void setTabTitle(String title) {
            titleTextView.setText(title);
        }
    }

    @Override
    public void setParams(HashMap<String, String> params){
        // quan_id must hold a numeric string; Integer.valueOf throws on a missing or non-numeric
        // value.
        circleId = Integer.valueOf(params.get("quan_id"));
        // Head trimming is turned off before the draft reload. Then the detail fetch, listener
        // setup and first-entry release check start.
        replaceNoteOnLoad = false;
        getCacheReleaseInfo();
        getCircleInfo();
        // Called on every setParams, so listeners are reset each time rather than added again.
        initListener(getContext());
        dispatchThreadAction(MSG_FIRST_IN_CIRCLE, null);
        super.setParams(params);
    }

    public void getCircleId(int id) {
        getCircleId(id, "");
    }

    public void getCircleId(int id, String mode){
        // Does the same startup as setParams, but stores a guide mode. When the mode is
        // guideKeyFirst and its help flag is set, both guide views slide in at once.
        this.guideMode = mode;
        this.circleId = id;
        replaceNoteOnLoad = false;
        getCacheReleaseInfo();
        getCircleInfo();
        initListener(getContext());
        dispatchThreadAction(MSG_FIRST_IN_CIRCLE, null);
        if (!TextUtils.isEmpty(mode) && mode.equals(guideKeyFirst)) {
            if (Configure.queryHelpFlag(guideKeyFirst)) {
                releaseGuideView.setVisibility(VISIBLE);
                guideLayout.setVisibility(View.VISIBLE);
                CirclePageModel.translateUpAnimationView(releaseGuideView);
                CirclePageModel.translateDownAnimationView(guideLayout);
            }
        }
    }

    /**
     * True until the activity tab is first selected. Its value is passed to refreshActivityPage
     * and then cleared.
     */
    private boolean firstActivityLoad = true;

    public void initListener(final Context context) {
        noteAdapter.setOnItemClickListener(new NoteAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CircleInfo.CircleNoteInfo note) {
                IPage params = PageLoader.loadPage(PageLoader.PAGE_REPLAYETOPIC, getContext());
                AppContext.pageNavigator.openPage(params, true);
                // The page is opened first and the note is passed after that.
                params.callMethod("getNoteParamInfo",note);
            }
        });

        notePage.getRecyleView().setOnLoadmoreListener(new LoadMoreRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // page was already advanced by the last non-empty result, so this requests the
                // next page. Pull-down is disabled until setNoteData finishes.
                getCircleInfo();
                notePage.getRecyleView().startLoad();
                pullRefreshLayout.setNotPullDownRefresh(true);
            }
        });

        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Tab 0 reloads threads from page 1 as a refresh. Tab 1 hands the pull to
                // activityPage.
                if (currentTab == 0) {
                    CircleInfoAndThreadListV170.this.page = 1;
                    refreshing = true;
                    getCircleInfo();
                } else if (currentTab == 1) {
                    activityPage.pullDownRefresh();
                }
            }

            @Override
            public void onPull(float y) {
                // The cover grows by the pull distance. If getRealPixel_h(384) is 400 and y is 60,
                // the cover becomes 460 pixels tall.
                RelativeLayout.LayoutParams coverFrameParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (Utils.getRealPixel_h(384) + y));
                coverFrame.setLayoutParams(coverFrameParam);
            }
        });

        progressBar.setUploadDataClickListenr(new CircleProgressBar.UploadDataClickListenr() {
            @Override
            public void reRelease() {
                // Passing null means the handler receives the latest state-"1" draft from the
                // database and re-uploads it.
                dispatchThreadAction(MSG_RELEASE_THREAD,null);
            }

            @Override
            public void cancleRelease() {
                DialogUtils.showDialog(getContext(), "", context.getString(ResourceIds.String.is_cancel_post_thread), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears threadSending before the dispatch, so setCancleThreadInfo takes
                        // its cancel branch for the draft it receives.
                        threadSending = false;
                        dispatchThreadAction(MSG_CANCEL_THREAD, null);
                    }
                });
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stores the tab and animates the post bar. Tab 1 loads activities for this circle
                // and hides the release guide. Tab 0 re-evaluates the guides from circleType.
                currentTab = position;
                animateBottomBar(currentTab);
                if (currentTab == 1) {
                    activityPage.setQuan_id(circleId);
                    activityPage.refreshActivityPage(firstActivityLoad);
                    firstActivityLoad = false;
                    releaseGuideView.setVisibility(INVISIBLE);
                    ActionTracker.track(ResourceIds.String.圈子主页_圈子主页页面_点击切换活动列表);
                } else if (currentTab == 0) {
                    if (circleType == 1) {
                        guideMode = guideKeyFirst;
                        setGuideFromJion(true);
                    } else {
                        setGuideFromJion(false);
                    }
                    ActionTracker.track(ResourceIds.String.圈子主页_圈子主页页面_点击切换帖子列表);
                }
                // Both tab titles get the tab layout's current colors again after each switch.
                firstTabView.setTabTextColor(tabLayout.getTabTextColors());
                secondTabView.setTabTextColor(tabLayout.getTabTextColors());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setReleaseThreadInfo(CircleInfo.DraftsInfo thread) {
        // The draft is reset to a fresh re-release (code 0, re-release flag set, failed-image flag
        // cleared) and uploaded again. The bar's re-release state is shown even when no draft was
        // found.
        if (thread != null) {
            thread.code = 0;
            thread.isReReleaseThread = 1;
            thread.isFailImg = 0;
            thread.isCancle = 1;
            CirclePageModel.reUploadThread(getContext(), thread);
        }
        progressBar.reRelease();
    }

    private void setCancleThreadInfo(CircleInfo.DraftsInfo thread) {
        if (thread != null) {
            // When not sending, the live copy from ThreadReleaseManager is preferred. It is marked
            // failed and not in progress, and then dispatched. That second dispatch removes it,
            // sets removeCachedThread, and queries again. The next handler call then shows the
            // remaining draft's state, or hides the bar if none remain.
            if (!threadSending) { //移除子线程发送的thread
                CircleInfo.DraftsInfo threadCache = ThreadReleaseManager.getInstance().getReleasingInfo(thread.tagId);
                if (threadCache != null) {
                    threadCache.code = -1;
                    threadCache.isCancle = 0;
                    threadCache.isProgress = 0;
                    threadCache.isFailImg = 1;
                    dispatchThreadAction(MSG_CANCEL_THREAD, threadCache);
                } else {
                    dispatchThreadAction(MSG_CANCEL_THREAD, thread);
                }
            } else {
                // While a send is in progress, this only redraws the received draft's progress or
                // result, the same way setCurrenReleaseInfo does.
                thread.uploadThreadImg = 1;
                if (thread.code != 0) {
                    releaseResult(thread);
                } else {
                    visibleProgress(thread.uploadSize, thread);
                    progressBar.setVisibility(VISIBLE);
                }
            }

        } else {
            progressBar.setGoneLayout();
            progressBar.setVisibility(GONE);
        }
    }

    private void requestSummaryCaution() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject params = new JSONObject();
                try {
                    // Only quan_id is sent. A JSON error is printed and the request goes out
                    // anyway.
                    params.put("quan_id", circleId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final PageDataInfo.ResultMessageV2 result = ServiceUtils.cleanSummaryCaution(params);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setCleanSummaryCaution(result);
                    }
                });
            }
        }).start();
    }

    private void setCleanSummaryCaution(PageDataInfo.ResultMessageV2 result) {
        // Only a result with code 0 clears summaryShown. A null or failed result leaves it
        // unchanged.
        if (result != null && result.code == 0) {
            summaryShown = false;
        }
    }

    class SlideAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
            // When the bar is hidden, it is made visible at the start so the slide-in can be seen.
            if (!bottomBarShown) {
                bottomBarLayout.setVisibility(VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The fillAfter animation is cleared, the shown flag is flipped, and a bar that is now
            // hidden is set GONE so it takes no space.
            bottomBarLayout.clearAnimation();
            bottomBarShown = !bottomBarShown;
            if (!bottomBarShown) {
                bottomBarLayout.setVisibility(GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    @Override
    public void onPause() {
        if(imageLoader != null){
            // Image loading is paused while the page is in the background and resumed in onResume.
            imageLoader.pause();
        }
        clearFocus();
        super.onPause();
    }
    @Override
    public void onResume() {
        if(imageLoader != null){
            imageLoader.resume();
        }
        super.onResume();
    }

    @Override
    public void onClose() {
        // Teardown order: adapter resources, image loader, event listener, screenshot reference,
        // then any queued handler messages and runnables. After this, no queued step touches
        // released views.
        if(noteAdapter != null){
            noteAdapter.release();
        }
        if(imageLoader != null){
            imageLoader.close();
        }
        if(dataListener != null){
            Event.removeListener(dataListener);
        }
        if (cachedCoverBitmap != null) {
            cachedCoverBitmap = null;
        }
        uiHandler.removeCallbacksAndMessages(null);

        super.onClose();
    }

    /**
     * Built with no Looper argument, so it binds to the looper of the thread that creates this
     * view. Returning false lets Handler's own handleMessage run after the callback.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Each thread case passes msg.obj, which may be null, through CirclePageModel.getReleaInfo
                // before use.
                case MSG_CURRENT_RELEASE:
                    // Each draft case passes msg.obj, which may be null, through
                    // CirclePageModel.getReleaInfo before the matching UI step.
                    setCurrenReleaseInfo(CirclePageModel.getReleaInfo((CircleInfo.DraftsInfo) msg.obj));
                    break;
                case MSG_FIRST_IN_CIRCLE:
                    setFirstInCircleInfo(CirclePageModel.getReleaInfo((CircleInfo.DraftsInfo) msg.obj));
                    break;
                case MSG_RELEASE_THREAD:
                    setReleaseThreadInfo(CirclePageModel.getReleaInfo((CircleInfo.DraftsInfo) msg.obj));
                    break;
                case MSG_CANCEL_THREAD:
                    setCancleThreadInfo(CirclePageModel.getReleaInfo((CircleInfo.DraftsInfo) msg.obj));
                    break;
                case MSG_CACHED_NOTES:
                    // MSG_CACHED_NOTES carries the full list from getCacheReleaseInfo, cast
                    // without a check.
                    updateNoteList((ArrayList<CircleInfo.DraftsInfo>) msg.obj);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    private void openMarket(String packageName) {
        try {
            // Opens the store page for the package through the market URI scheme. If no activity
            // handles it, a toast is shown instead.
            Uri marketUri = Uri.parse("market://details?id=" + packageName);
            Intent inerntInent = new Intent(Intent.ACTION_VIEW, marketUri);
            getContext().startActivity(inerntInent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), context.getString(ResourceIds.String.have_not_installed_app_market), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private void openApp(String packageName, String className) {
        // Uses the appPackageName field for the launch intent. If the package has no launch
        // intent, it falls back to the store page.
        Intent intent = ((Activity)getContext()).getPackageManager().getLaunchIntentForPackage(appPackageName);
        if (intent != null) {
            ((Activity)getContext()).startActivity(intent);
        } else {
            openMarket(appPackageName);
        }
    }
}
