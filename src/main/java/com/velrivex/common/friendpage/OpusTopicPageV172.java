/*
 * Builds a topic page: a header with the topic name and summary, a tab pager holding a featured
 * list view and a newest list view, and a bottom publish button. Both list views share one
 * pull-to-refresh layout. setParams either restores the topic info, active tab and lists from the
 * AppContext.pageCache snapshot that openPublish saves, or starts a background TopicInfoLoader and
 * a featured fetch. The featuredNeedsLoad and newNeedsLoad flags let a tab selection fetch its
 * list only while its flag is set. The publish flow sends picked images or a video path to the
 * image clip page, and its edit result opens the post page.
 */
package com.velrivex.common.friendpage;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.res.ResourceIds;
import com.velrivex.common.circle.CustomAppBarLayout;
import com.velrivex.common.circle.SinglePageViewPager;
import com.velrivex.common.data.CommunityData;
import com.velrivex.common.friendbytag.CutVideoPage;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.mypage.MyPageApi;
import com.velrivex.common.pulluptorefresh.PullRefreshLayout;
import com.velrivex.common.statistics.ActionTracker;
import com.velrivex.ctrls.PublishEntryPageV2;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.AppConfig;
import com.garnefen.circle.AppConfig2;
import com.garnefen.circle.AppContext;
import com.garnefen.circle.UserSession;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.share.info.VideoExtraInfo;
import com.garnefen.circle.ViewOnClickAction;

/**
 * Topic page with two tabs, featured (index 0) and newest (index 1). Both tabs share one
 * pull-to-refresh layout. Before the publish flow opens, the page state is stored in
 * AppContext.pageCache so that setParams can restore it when the page is entered again.
 */
public class OpusTopicPageV172 extends BasePage {

    private CoordinatorLayout coordinatorLayout;//最外层布局
    private CustomAppBarLayout appBarLayout;
    private RelativeLayout headLayout;

    private TabLayout tabLayout;
    /**
     * Locked with setNotToScroll(true) and pinned to index 1 whenever the featured list is empty,
     * so only the newest list can be seen.
     */
    private SinglePageViewPager viewPager;
    private OpusTopicFeaturedPage featuredPage;//精选页面
    private OpusTopicNewPage newPage;//最新页面

    private TextView titleText;
    private ImageView backButton; //返回按钮
    private View titleBarBg;//标题栏背景
    private TextView titleBarTitle;
    private TextView summaryText;//活动介绍

    private FrameLayout publishButton;  //发布按钮
    private TextView publishSummaryText;//“抢沙发”提示文字
    private RelativeLayout publishHintLayout;//“抢沙发”提示布局
    private ImageView arrowIcon;//箭头图标
    private ImageView cameraIcon; //相机图标
    private TextView joinText;    //立即参加文字

    /**
     * Page views in tab order, featured first and newest second; setCurrentItem(1) relies on this
     * order to reach the newest tab.
     */
    private ArrayList<View> pages;
    /**
     * Tab texts in the same order as pages. The newest title read from resources is also compared
     * with the selected tab text to pick which list a refresh or a restore targets.
     */
    private ArrayList<String> tabTitles;
    private OpusTopicPagerAdapter pagerAdapter;

    /**
     * Background for the publish entry page. It is captured lazily in openPublish, reused while it
     * is not recycled, and recycled in onClose.
     */
    private Bitmap cachedBlurBitmap;
    /**
     * Set to a placeholder in init, so openPublish can save a snapshot before TopicInfoLoader
     * returns; later replaced by the loaded or restored info.
     */
    private CommunityData.TopicInfo topicInfo;

    private PullRefreshLayout pullRefreshLayout;
    private Context context;
    /**
     * Topic tag taken from the "tag" param. It is part of the snapshot key and is passed to both
     * list pages and to each publish step.
     */
    private String topic;
    private boolean isRefreshing;//是否刷新

    /**
     * Fixed capture file under the app folder on external storage. The camera helpers delete it
     * before each capture, and onActivityResult_2 reads it back for request code 1.
     */
    private String tempAvatarPath = Utils.getSdcardPath() + AppConfig2.FOLDER_NAME + "/avatartemp.jpg";

    private boolean publishEnabled = true;

    /**
     * Last list delivered by each page's data-success callback; openPublish copies both into the
     * snapshot so setParams can show them again without a fetch.
     */
    private List<CommunityData.OpusItem> featuredOpusList;
    private List<CommunityData.OpusItem> newOpusList;
    /**
     * Text of the last selected tab, null until the tab listener first fires. Refreshes and the
     * snapshot's tabTitle both depend on it.
     */
    private CharSequence currentTabTitle;

    /**
     * Whether the featured list came back empty. It is set by the featured empty callback only
     * while featuredNeedsLoad is true, or taken from a restored snapshot.
     */
    private boolean featuredEmpty;

    /**
     * A tab selection fetches its list only while the matching flag is true and then clears it, so
     * switching tabs back and forth does not fetch again.
     */
    private boolean featuredNeedsLoad = true;
    private boolean newNeedsLoad = true;

    //外部相机的包名和类名
    String cameraPackage = "my.beautyCamera";
    /**
     * Used together with cameraPackage as the explicit component target in openBeautyCamera.
     */
    String cameraActivity = "my.beautyCamera.PocoCamera";

    /**
     * Each constructor delegates to init, so views, tabs and listeners exist before setParams
     * runs.
     */
    public OpusTopicPageV172(Context context) {
        super(context);
        init(context);
    }

    public OpusTopicPageV172(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OpusTopicPageV172(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    @Override
    public void setParams(HashMap<String, String> params) {
        super.setParams(params);
        // The "tag" value names the topic shown in both titles and handed to each list page.
        this.topic = params.get("tag");
        titleText.setText(topic);
        titleBarTitle.setText(topic);
        featuredPage.setTopic(topic);
        newPage.setTopic(topic);
        //有缓存的页面数据时直接恢复，否则重新加载
        if (AppContext.pageCache != null && AppContext.pageCache.valid && AppContext.pageCache.data != null
                && AppContext.pageCache.data instanceof CommunityData.TopicSaveData
                && AppContext.pageCache.key.contains(topic)) {
            // The snapshot is used only when it is valid, holds TopicSaveData and its key contains
            // this topic; openPublish builds that key from the page id, "tag" and the topic.
            CommunityData.TopicSaveData saveData = (CommunityData.TopicSaveData) AppContext.pageCache.data;
            topicInfo = saveData.topicInfo;
            // A summary whose text is the literal word "null" is treated like an empty one and
            // falls back to the default summary resource.
            if (topicInfo != null && !TextUtils.isEmpty(topicInfo.summary) && !"null".equals(topicInfo.summary)) {
                summaryText.setText(topicInfo.summary);
            } else {
                summaryText.setText(ResourceIds.String.default_topic_summary);
            }
            featuredEmpty = saveData.featuredEmpty;
            // The newest list is restored from the snapshot when it is the tab shown, so it is not
            // fetched again on tab selection. featuredNeedsLoad stays true.
            newNeedsLoad = false;
            // An empty featured list hides the tabs and pins the pager to index 1, the same as the
            // featured empty callback does after a live load.
            if(saveData.featuredEmpty){
                tabLayout.setVisibility(GONE);
                viewPager.setNotToScroll(true);
                viewPager.setCurrentItem(1);
                newPage.setRefresh(true,saveData.newOpusList);
            }else{
                tabLayout.setVisibility(VISIBLE);
                viewPager.setNotToScroll(false);

                // The saved tab title decides which list is shown again. A null title, saved when
                // no tab was ever selected, fails the equals check and takes the featured branch.
                if (context.getString(ResourceIds.String.up_to_date).equals(saveData.tabTitle)) {
                    viewPager.setCurrentItem(1);
                    newPage.setRefresh(true, saveData.newOpusList);
                } else {
                    featuredPage.setRefresh(true, saveData.featuredOpusList);
                    // Only the featured list is restored here, so the newest list has to be
                    // fetched when its tab is first selected.
                    newNeedsLoad = true;
                }
            }
            // The snapshot is used once; clearing it keeps a later entry for the same topic from
            // reusing these lists.
            AppContext.pageCache.clear();
        } else {
            // Without a usable snapshot, the topic info loads off the main thread and the featured
            // list is fetched at once; the newest list waits until its tab is selected.
            AppContext.pageCache.clear();
            new TopicInfoLoader().execute(topic);
            featuredPage.getRefreshOpusData(topic);
        }
    }

    private void init(Context context) {
        this.context = context;
        topicInfo = new CommunityData.TopicInfo("");
        pages = new ArrayList<>();
        tabTitles = new ArrayList<>();
        // Featured is added first and newest second, matching the page order in initPages.
        tabTitles.add(context.getString(ResourceIds.String.featured));
        tabTitles.add(context.getString(ResourceIds.String.up_to_date));


        // Order matters: the views must be found before the indicator, pages, adapter and
        // listeners use them, and initPages must fill pages before setupAdapter hands that list to
        // the adapter.
        initViews();
        setupTabIndicator(context);
        initPages(context);
        setupAdapter();
        setupListeners();

        // Publishing is enabled only when the switch string equals "1"; any other value turns it
        // off.
        if (UserSession.getPublishSwitch().equals("1")) {
            publishEnabled = true;
        } else {
            publishEnabled = false;
        }
    }

    private void initViews() {
        // The inflated layout is added first, and the publish hint and publish button are then
        // added as siblings on top of it, both anchored to the bottom edge.
        setBackgroundColor(0xfff0f0f0);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(ResourceIds.Layout2.opus_topic_page_172, null);
        addView(view);

        //抢沙发提示-params
        publishHintLayout = new RelativeLayout(context);
        // The hint stays hidden until the newest page's empty callback reports no data.
        publishHintLayout.setVisibility(GONE);
        RelativeLayout.LayoutParams publishLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel(280));
        // -1 is RelativeLayout.TRUE, so this rule pins the hint area to the parent's bottom.
        publishLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        addView(publishHintLayout, publishLayoutParams);

        //抢沙发提示-textView
        publishSummaryText = new TextView(context);
        // The id lets the arrow below be placed with RelativeLayout.BELOW relative to this text.
        publishSummaryText.setId(ResourceIds.Id.opus_topic_tv_pulish_summary);
        publishSummaryText.setText(ResourceIds.String.opus_topic_post_opus_firstly);
        publishSummaryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        publishSummaryText.setTextColor(0xff96a8d0);
        RelativeLayout.LayoutParams summaryTextLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        summaryTextLayoutParams.topMargin = Utils.getRealPixel(54);
        summaryTextLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        publishHintLayout.addView(publishSummaryText, summaryTextLayoutParams);

        //抢沙发箭头-ImageView
        arrowIcon = new ImageView(context);
        arrowIcon.setImageResource(ResourceIds.Drawable2.arrow_down);
        RelativeLayout.LayoutParams arrowLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        arrowLayoutParams.topMargin = Utils.getRealPixel(18);
        arrowLayoutParams.addRule(RelativeLayout.BELOW, publishSummaryText.getId());
        arrowLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        publishHintLayout.addView(arrowIcon, arrowLayoutParams);

        publishButton = new FrameLayout(context);
        //发布按钮-setBackground
        publishButton.setBackgroundResource(ResourceIds.Drawable2.opus_topic_pulish_selector);
        AppConfig.applyTheme(publishButton);
        //发布按钮-params
        RelativeLayout.LayoutParams publiLayoutParams = new RelativeLayout.LayoutParams(Utils.getRealPixel(280), RelativeLayout.LayoutParams.WRAP_CONTENT);
        publiLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        publiLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        // The button sits 40 scaled pixels above the bottom and overlaps the lower part of the
        // 280-pixel-high hint area.
        publiLayoutParams.bottomMargin = Utils.getRealPixel(40);
        addView(publishButton, publiLayoutParams);
        //相机图标和说明文字布局
        LinearLayout iconInfoContainer = new LinearLayout(context);
        iconInfoContainer.setOrientation(LinearLayout.HORIZONTAL);
        iconInfoContainer.setGravity(Gravity.CENTER_VERTICAL);
        FrameLayout.LayoutParams iconInfoParams = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        iconInfoParams.gravity = Gravity.CENTER;
        publishButton.addView(iconInfoContainer, iconInfoParams);
        //相机图标
        cameraIcon = new ImageView(context);
        cameraIcon.setImageResource(ResourceIds.Drawable2.opus_topic_pulish_camera_icon_selector);
        iconInfoContainer.addView(cameraIcon);
        //立即参加文字
        joinText = new TextView(context);
        joinText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        joinText.setTextColor(0xFFFFFFFF);
        joinText.setText(ResourceIds.String.activity_immediately_join);
        joinText.setPadding(Utils.getRealPixel(10), 0, 0, 0);
        iconInfoContainer.addView(joinText);

        titleBarBg = view.findViewById(ResourceIds.Id.titlebar_bg);
        backButton = (ImageView) view.findViewById(ResourceIds.Id.back_btn);

        coordinatorLayout = (CoordinatorLayout) view.findViewById(ResourceIds.Id.coordinatorlayout);
        titleText = (TextView) view.findViewById(ResourceIds.Id.tv_title);
        titleBarTitle = (TextView) view.findViewById(ResourceIds.Id.titlebar_title);
        // The bar title starts fully transparent and fades in as the app bar collapses; see the
        // offset listener.
        titleBarTitle.setAlpha(0);

        appBarLayout = (CustomAppBarLayout) view.findViewById(ResourceIds.Id.appbarlayout);
        pullRefreshLayout = (PullRefreshLayout) view.findViewById(ResourceIds.Id.opus_topic_pullrefreshlayout);

        headLayout = (RelativeLayout) view.findViewById(ResourceIds.Id.head_layout);
        summaryText = (TextView) view.findViewById(ResourceIds.Id.tv_summary);
        tabLayout = (TabLayout) view.findViewById(ResourceIds.Id.tab_layout);
        // Grey for unselected tabs and blue for the selected tab, unless applyTheme replaces the
        // selected color.
        tabLayout.setTabTextColors(0xff808080, 0xff809fd8);
        viewPager = (SinglePageViewPager) view.findViewById(ResourceIds.Id.opus_topic_viewpager);

        // Runs last because it recolors views looked up above.
        applyTheme();
    }

    private void applyTheme() {
        // The theme color is applied only when appType is not 1 and a theme color is set.
        if (AppConfig.appType != 1) {
            if (AppConfig.themeColor != 0) {
                AppConfig.applyTheme(publishButton);
                AppConfig.applyTheme(arrowIcon);
                publishSummaryText.setTextColor(AppConfig.themeColor);
                tabLayout.setTabTextColors(0xff808080, AppConfig.themeColor);
                tabLayout.setSelectedTabIndicatorColor(AppConfig.themeColor);
                pullRefreshLayout.setLoadColor(AppConfig.themeColor);
            }
        }
        // For appType 3 the loader color is then forced to white and the camera icon replaced,
        // overriding any theme color set above.
        if (AppConfig.appType == 3) {
            pullRefreshLayout.setLoadColor(0xffffffff);
            cameraIcon.setImageResource(ResourceIds.Drawable2.circle_activity_camera_selector_jane);
        }

        AppConfig.applyTheme(backButton);
        // Night mode recolors the title bar, header, summary, publish button and refresh
        // background with the night colors.
        if (AppConfig.nightMode) {
            backButton.setColorFilter(AppConfig.nightTextColor);
            titleBarBg.setBackgroundColor(AppConfig.nightBgColor);
            titleBarTitle.setTextColor(AppConfig.nightTextColor);
            headLayout.setBackgroundColor(AppConfig.nightBgColor);
            summaryText.setTextColor(AppConfig.nightTextColor);
            titleText.setTextColor(AppConfig.nightTextColor);
            publishButton.setBackgroundColor(AppConfig.nightBgColor);
            joinText.setTextColor(AppConfig.nightTextColor);
            pullRefreshLayout.setBackgroundColor(AppConfig.nightBgColor);
        }
    }

    private void setupTabIndicator(Context context) {
        // Posted so it runs after the tab views exist; any reflection failure is printed, and the
        // tabs then keep their default layout.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    //拿到tabLayout的slidingTabIndicator属性（放各标签的 LinearLayout）
                    setIndicator(tabLayout, 50, 50);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initPages(Context context) {
        featuredPage = new OpusTopicFeaturedPage(context);
        // Both pages get the same PullRefreshLayout, so the refresh listener below has to decide
        // which page handles a pull.
        featuredPage.setPullRefreshLayout(pullRefreshLayout);
        pages.add(featuredPage);
        // The newest page comes from PageLoader and is cast, so that loader id must produce an
        // OpusTopicNewPage.
        newPage = (OpusTopicNewPage) PageLoader.loadPage(PageLoader.PAGE_OPUS_TOPIC_NEW, context);
        newPage.setPullRefreshLayout(pullRefreshLayout);
        pages.add(newPage);
    }

    private void setupAdapter() {
        pagerAdapter = new OpusTopicPagerAdapter(pages, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager builds the tabs from the adapter's getPageTitle, which is why
        // tabTitles must follow the order of pages.
        tabLayout.setupWithViewPager(viewPager);
    }


    private void setupListeners() {
        // Only the newest page's emptiness controls the bottom hint.
        newPage.setOnDataEmptyListener(new OpusTopicNewPage.EmptyDataListener() {
            @Override
            public void onDataEmpty(boolean dataEmpty) {
                if (dataEmpty) {
                    publishHintLayout.setVisibility(VISIBLE);
                } else {
                    publishHintLayout.setVisibility(GONE);
                }
            }
        });

        // A successful send from the featured page moves the pager to the newest tab.
        featuredPage.setOnSendSuccessListener(new OpusTopicFeaturedPage.SendSuccessListener() {
            @Override
            public void onSend(String msg) {
                viewPager.setCurrentItem(1);
            }
        });

        featuredPage.setOnDataEmptyListener(new OpusTopicFeaturedPage.EmptyDataListener() {
            @Override
            public void onEmpty(boolean dataEmpty) {
                // Empty reports count only while featuredNeedsLoad is true. After the featured tab
                // has been selected and the flag cleared, later reports no longer change the tabs
                // or the featuredEmpty value.
                if(featuredNeedsLoad){
                    featuredEmpty = dataEmpty;
                    if(dataEmpty){
                        tabLayout.setVisibility(GONE);
                        viewPager.setCurrentItem(1);
                        viewPager.setNotToScroll(true);
                    }else{
                        tabLayout.setVisibility(VISIBLE);
                        viewPager.setNotToScroll(false);
                    }
                }

            }
        });

        featuredPage.setOnSendSuccessListener(new OpusTopicFeaturedPage.SendSuccessListener() {
            @Override
            public void onSend(String successMsg) {
                viewPager.setCurrentItem(1);
            }
        });


        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onPull(float percent) {
            }

            @Override
            public void onRefresh() {
                isRefreshing = true;
                // Each pull reloads the topic info and refreshes only the list of the tab whose
                // title matches. Before any tab selection currentTabTitle is null, so the featured
                // list is refreshed.
                new TopicInfoLoader().execute(topic);
                if (context.getString(ResourceIds.String.up_to_date).equals(currentTabTitle)) {
                    newPage.setRefresh(true);
                    newPage.getRefreshOpusData(topic);
                    newPage.loadingMoreFinish();

                } else {
                    featuredPage.setRefresh(true);
                    featuredPage.getRefreshOpusData(topic);
                    featuredPage.loadingMoreFinish();
                }
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Stored for onRefresh and for the snapshot saved by openPublish.
                currentTabTitle = tab.getText();
                if (context.getString(ResourceIds.String.up_to_date).equals(currentTabTitle)) {
                    ActionTracker.track(ResourceIds.String.话题_话题主页页面_点击最新);
                    if(newNeedsLoad){
                        newPage.getRefreshOpusData(topic);
                        newNeedsLoad = false;
                    }
                    // The newest branch starts the newest page and pauses the featured page; the
                    // featured branch resumes the featured page but does not pause the newest one.
                    newPage.onStart();
                    featuredPage.onPause();
                } else {
                    ActionTracker.track(ResourceIds.String.话题_话题主页页面_点击精选);
                    featuredPage.onResume();
                    if(featuredNeedsLoad){
                        featuredPage.getRefreshOpusData(topic);
                        featuredNeedsLoad = false;
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBar, int verticalOffset) {
                // Pull-to-refresh is allowed only while the app bar is fully expanded, that is at
                // offset 0.
                pullRefreshLayout.setEnabled(verticalOffset == 0);
                int avaToTop = Utils.getRealPixel(180);
                // Alpha is the collapsed distance over 180 scaled pixels. For example, with the
                // bar top at -90 and 180 pixels, alpha is 90 / 180 = 0.5; past 180 it stays at 1.
                if (-appBar.getTop() <= avaToTop) {
                    //由透明到不透明渐变
                    titleBarTitle.setAlpha((float) (-appBar.getTop()) * 1.0f / ((float) avaToTop * 1.0f));
                } else {
                    titleBarTitle.setAlpha(1);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionTracker.track(ResourceIds.String.话题主页_话题主页页面_点击返回);
                AppContext.pageNavigator.closePage(OpusTopicPageV172.this);
            }
        });

        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // viewOnClick gates the click by its event id; publishing opens only when it
                // returns true.
                if (ViewOnClickAction.viewOnClick(ResourceIds.EventIds.话题列表_参与按钮)) {
                    ActionTracker.track(ResourceIds.String.话题主页_话题主页页面_点击参与);
                    openPublish();
                }
            }
        });

        featuredPage.setOnGetDataSuccessListener(new OpusTopicFeaturedPage.GetDataListener() {
            @Override
            public void onGetData(List<CommunityData.OpusItem> list) {
                // Keeps the latest featured list so openPublish can put it in the snapshot.
                featuredOpusList = list;
            }
        });

        newPage.setOnGetDataSuccessListener(new OpusTopicNewPage.GetDataSuccessListener() {
            @Override
            public void onGetDataSuccess(List<CommunityData.OpusItem> list) {
                // Keeps the latest newest list for the same snapshot.
                newOpusList = list;
            }
        });
    }

    /**
     * 设置tabLayout下划线长度
     */
    public void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        // Reads TabLayout's private slidingTabIndicator field by reflection to reach the
        // LinearLayout that holds the tab views.
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout.getDeclaredField("slidingTabIndicator");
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


        // Dip values are converted with the system display metrics; for example, 50 dip at density
        // 2.0 gives 100 pixels.
        int left = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                leftDip, Resources.getSystem().getDisplayMetrics()));
        int right = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                rightDip, Resources.getSystem().getDisplayMetrics()));

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            // Each tab gets zero padding and an equal-weight width with the given side margins,
            // which narrows each tab view by both margins.
            child.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    /**
     * Fetches topic info for params[0] on a background thread, then shows its summary on the main
     * thread.
     */
    private class TopicInfoLoader extends AsyncTask<String, Void, CommunityData.TopicInfo> {

        @Override
        protected CommunityData.TopicInfo doInBackground(String... params) {
            return loadTopicInfo(params);
        }

        @Override
        protected void onPostExecute(CommunityData.TopicInfo result) {
            onTopicInfoLoaded(result);
        }

        protected CommunityData.TopicInfo loadTopicInfo(String... params) {
            // The request body is a JSON object with the topic under "tag".
            JSONObject obj = new JSONObject();
            try {
                obj.put("tag", params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return MyPageApi.getTopicInfo(obj);
        }

        protected void onTopicInfoLoaded(CommunityData.TopicInfo info) {
            topicInfo = info;
            // The same summary rule as in setParams: an empty summary or the text "null" falls
            // back to the default summary resource.
            if (!TextUtils.isEmpty(topicInfo.summary) && !"null".equals(topicInfo.summary)) {
                summaryText.setText(topicInfo.summary);
            } else {
                summaryText.setText(ResourceIds.String.default_topic_summary);
            }
            super.onPostExecute(info);
        }
    }


    private void openPublish() {
        // Nothing opens while topicInfo is null.
        if (topicInfo != null) {
            // Snapshot of everything setParams needs to rebuild the page without fetching: topic
            // info, both lists, the active tab title and the featured-empty flag.
            CommunityData.TopicSaveData saveData = new CommunityData.TopicSaveData();
            saveData.topicInfo = topicInfo;
            saveData.featuredOpusList = featuredOpusList;
            saveData.newOpusList = newOpusList;
            saveData.tabTitle = (String) currentTabTitle;
            saveData.featuredEmpty = featuredEmpty;
            // setParams later accepts this entry by checking that its key contains the topic.
            AppContext.pageCache.save(AppContext.buildPageKey(String.valueOf(PageLoader.PAGE_OPUS_TOPIC), "tag", topic), saveData);

            final PublishEntryPageV2 entryPage = (PublishEntryPageV2) PageLoader.loadPage(PageLoader.PAGE_PUBLISH_ENTRY, getContext());
            // The screenshot is taken once and reused on later opens until onClose recycles it.
            if (cachedBlurBitmap == null || cachedBlurBitmap.isRecycled()) {
                cachedBlurBitmap = Utils.takeFakeGlassScreenShot(this, 0xDBFFFFFF);
            }
            entryPage.setGaoSiBgk(cachedBlurBitmap);
            entryPage.setTopic(topic);
            entryPage.setPublishType(1);
            entryPage.setOnClickBtnListener(new PublishEntryPageV2.OnClickBtnListener() {
                @Override
                public void onAlbumClick() {
                    // The entry page is closed before the photo picker opens, so the picker
                    // replaces it.
                    AppContext.pageNavigator.closePage(entryPage);
                    pickPhotos();
                }
            });

            entryPage.setOnResultListener(new PublishEntryPageV2.OnResultListener() {
                @Override
                public void onResult(String videoPath) {
                    // A video path from the entry page goes to the clip flow as a one-element
                    // array with the camera flag set and no extra info.
                    String[] strings = new String[1];
                    strings[0] = videoPath;
                    handleSelectedImages(strings, true, null);
                }
            });
            AppContext.pageNavigator.openPage(entryPage, 5);
        }
    }

    /**
     * Clears any earlier capture file and asks a camera app to write the photo to tempAvatarPath;
     * the result comes back through request code 1 in onActivityResult_2.
     */
    private void openCamera() {
        PulishShowPageV2.isPageIn = 3;
        File dirF = new File(Utils.getSdcardPath() + AppConfig2.FOLDER_NAME);
        // The app folder is created first so the output file has a directory to be written to.
        if (!dirF.exists()) {
            dirF.mkdirs();
        }
        File tempFile = new File(tempAvatarPath);
        if (tempFile.exists()) {
            tempFile.delete();
        }
        Uri tempUri = Uri.fromFile(tempFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("orientation", 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        ((Activity) getContext()).startActivityForResult(intent, 1);
    }

    private void openBeautyCamera() {
        // Same capture flow as openCamera, except that the intent goes to the component named by
        // cameraPackage and cameraActivity instead of any camera app.
        PulishShowPageV2.isPageIn = 1;
        File dirF = new File(Utils.getSdcardPath() + AppConfig2.FOLDER_NAME);
        if (!dirF.exists()) {
            dirF.mkdirs();
        }
        File tempFile = new File(tempAvatarPath);
        if (tempFile.exists()) {
            tempFile.delete();
        }
        Uri tempUri = Uri.fromFile(tempFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("orientation", 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        //开启自定义的获取图片的意图
        intent.setComponent(new ComponentName(cameraPackage, cameraActivity));
        ((Activity) getContext()).startActivityForResult(intent, 1);
    }

    /**
     * 选择图片
     */
    private void pickPhotos() {
        // Clearing the snapshot here means a later setParams for this topic loads fresh data
        // instead of restoring.
        AppContext.pageCache.clear();
        PulishShowPageV2.isPageIn = 3;
        final MPhotoPickerPage picker = (MPhotoPickerPage) PageLoader.loadPage(PageLoader.PAGE_PHOTO_PICKER, getContext());
        // At most 9 images can be picked.
        picker.setChooseMaxNumber(9);
        picker.setMode(1, true, true);
        AppContext.pageNavigator.openPage(picker, 3);
        picker.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {
            @Override
            public void onCancel(View v) {
            }
        });
        picker.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {
            @Override
            public void onChoose(String[] paths) {
                AppContext.pageNavigator.closePage(picker);
                // Picked paths go to the clip flow with the camera flag false and no extra info.
                handleSelectedImages(paths, false, null);

            }
        });
    }

    @Override
    public void onPageResult(int pageId, String[] retValues, HashMap<String, Object> params) {
        super.onPageResult(pageId, retValues, params);
        // An empty result array does nothing; the optional "extra" param is parsed into
        // VideoExtraInfo for either branch.
        if (retValues.length > 0) {
            VideoExtraInfo extraInfo = null;
            if (params != null && params.containsKey("extra")) {
                extraInfo = VideoExtraInfo.parse(params.get("extra").toString());
            }
            // Page id 1 sends the returned paths to the clip flow as camera input; page id 2 opens
            // the video cut page for the first path only.
            if (pageId == 1) {
                handleSelectedImages(retValues, true, extraInfo);

            } else if (pageId == 2) {
                CutVideoPage clipPage = (CutVideoPage) PageLoader.loadPage(PageLoader.PAGE_CUT_VIDEO, getContext());
                clipPage.setVideoUrl(retValues[0]);
                clipPage.setTopic(topic);
                clipPage.setVideoExtraInfo(extraInfo);
                AppContext.pageNavigator.openPage(clipPage);
            }
        }
    }

    private void handleSelectedImages(String[] retValues, final boolean isCamera, VideoExtraInfo extraInfo) {
        // Null or empty input is ignored.
        if (retValues != null && retValues.length > 0) {
            PulishShowPageV2.isPageIn = 3;
            try {
                // The clip page is driven through IPage.callMethod by method name, so the names
                // and argument orders here must match that page; setData receives the path list,
                // true and the topic.
                IPage proxy = PageLoader.loadPage(PageLoader.PAGE_CLIP_IMAGE_NEW, getContext());
                AppContext.pageNavigator.openPage(proxy, true);
                List<String> paths = new ArrayList<>();
                for (int i = 0; i < retValues.length; ++i) {
                    paths.add(retValues[i]);
                }

                proxy.callMethod("setData", paths, true, topic);

                proxy.callMethod("setExtraInfo", extraInfo);

                // When editing completes, the post page is opened and given the topic and the
                // edited images; setData is skipped when urls is null.
                proxy.callMethod("setOnClipCompleteListener", new OpusImageClipPageNew.OnClipCompleteListener() {
                    @Override
                    public void onClipComplete(String sourcePath, int first, int second) {

                    }

                    @Override
                    public void onEditComplete(List<PageDataInfo.EditImageInfo> urls) {
                        IPage proxy = PageLoader.loadPage(PageLoader.PAGE_PULISHSHOW1, getContext());
                        AppContext.pageNavigator.openPage(proxy, true);
                        if (urls != null) {
                            proxy.callMethod("setData", topic, urls);
                        }

                    }
                });
                AppContext.pageNavigator.openPage(proxy, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        // Only request code 1, which both camera helpers use, is handled, and only when the
        // capture succeeded and the file exists; the method returns true for every request code.
        if (requestCode == 1) {
            final File cameraFile = new File(tempAvatarPath);
            if (resultCode == Activity.RESULT_OK && cameraFile.exists()) {
                try {
                    Utils.fileScan(getContext(), tempAvatarPath);
                    IPage proxy = PageLoader.loadPage(PageLoader.PAGE_CLIP_IMAGE_NEW, getContext());
                    AppContext.pageNavigator.openPage(proxy, true);
                    List<String> paths = new ArrayList<>();
                    // The single captured file becomes the clip flow's path list, with the same
                    // true flag and topic as in handleSelectedImages.
                    paths.add(tempAvatarPath);
                    proxy.callMethod("setData", paths, true, topic);
                    proxy.callMethod("setOnClipCompleteListener", new OpusImageClipPageNew.OnClipCompleteListener() {
                        @Override
                        public void onClipComplete(String sourcePath, int first, int second) {

                        }

                        @Override
                        public void onEditComplete(List<PageDataInfo.EditImageInfo> urls) {
                            IPage proxy = PageLoader.loadPage(PageLoader.PAGE_PULISHSHOW1, getContext());
                            AppContext.pageNavigator.openPage(proxy, true);
                            if (urls != null) {
                                proxy.callMethod("setData", urls, topic);
                            }

                        }
                    });

                    AppContext.pageNavigator.openPage(proxy, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        // Only the featured page follows this page's pause and resume; the newest page is started
        // by tab selection.
        if (featuredPage != null) {
            featuredPage.onPause();
        }
        super.onPause();
    }

    @Override
    public boolean onBack() {
        return super.onBack();
    }

    @Override
    public void onResume() {
        if (featuredPage != null) {
            featuredPage.onResume();
        }
        super.onResume();
    }

    @Override
    public void onClose() {
        // Recycles the screenshot and releases both list pages before the base close; the null
        // checks cover a close that happens before they were created.
        if (cachedBlurBitmap != null) {
            cachedBlurBitmap.recycle();
            cachedBlurBitmap = null;
        }
        if (featuredPage != null) {
            featuredPage.release();
        }
        if (newPage != null) {
            newPage.release();
        }
        super.onClose();
    }

    /**
     * Pages are fixed views, not fragments. instantiateItem adds the stored view and returns it as
     * the key, and isViewFromObject compares that key by identity.
     */
    class OpusTopicPagerAdapter extends PagerAdapter {

        private List<String> pageTitles;
        private List<View> pageViews;

        public OpusTopicPagerAdapter(List<View> views, List<String> titles) {
            pageViews = views;
            pageTitles = titles;
        }


        @Override
        public int getCount() {
            return pageViews.size();
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Uses the same index as pageViews, so both lists must have the same length and order.
            return pageTitles.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            container.addView(pageViews.get(position));

            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the stored view lets the same instance be added again when the pager brings
            // that position back.
            container.removeView(pageViews.get(position));
        }
    }
}
