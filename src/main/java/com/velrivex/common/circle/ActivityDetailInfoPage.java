package com.velrivex.common.circle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.community.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.data.CommunityData;
import com.velrivex.common.api.NetworkApi;
import com.velrivex.common.data.UserAgentConfig;
import com.velrivex.common.friendbytag.CutVideoPage;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.friendbytag.ShareMorePage;
import com.velrivex.common.friendpage.FriendListHead;

import com.velrivex.common.meetpage.OpusArticleView;
import com.velrivex.common.friendpage.OpusImageClipPageNew;
import com.velrivex.common.friendpage.OpusListAdapter;
import com.velrivex.common.friendpage.PostOpusManagerV2;
import com.velrivex.common.friendpage.PulishShowPageV2;

import com.velrivex.common.pulluptorefresh.PullRefreshLayout;
import com.velrivex.common.share.ShareCore;
import com.velrivex.common.statistics.ActionTracker;
import com.velrivex.ctrls.BottomPopuWindow;
import com.velrivex.ctrls.PublishEntryPageV2;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.common.friendpage.photoview.ImageBroser;
import com.garnefen.circle.AppConfig;
import com.garnefen.circle.AppConfig2;
import com.garnefen.circle.AppContext;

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
import com.velrivex.common.mypage.OnCompleteListener;
import com.velrivex.common.friendpage.DialogUtils;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.Configure;

public class ActivityDetailInfoPage extends BasePage {
    public static final int CAMERA = 0;
    public static final int VIDEO = 1;
    public static final int JANE = 2;
    /**
     * Sent as page_size in every detail request. pageNumber goes up by one after each successful
     * response, so the server is asked for five works per page.
     */
    private static final int PAGE_SIZE = 5;
    /**
     * Only STATUS_1 is read, in fillActivityInfo. Status 1 with joinState 1 shows the join button.
     * Any other status with joinState 0 shows the end bar instead.
     */
    private static final int STATUS_1 = 1;
    private static final int STATUS_2 = 2;
    private static final int STATUS_3 = 3;
    private static final int STATUS_4 = 4;
    private static final int STATUS_5 = 5;
    private static final int STATUS_DEFAULT = STATUS_1;
    private CustomTextWatcher keyboardHelper = new CustomTextWatcher();
    /**
     * Set to false only in onClose. uiHandler, the fetch result runnable, the scroll listener,
     * pull-up loading and fillActivityInfo all check it, so nothing touches views after the page
     * has closed.
     */
    private boolean active = true;
    private FrameLayout actionBar;
    private TextView titleView;
    private ImageView moreButton;
    private ImageView backButton;
    private ImageView homeButton;
    private ImageView avatarView;
    private ImageView genderIcon;
    private ImageView vipIcon;
    private ImageView masterIcon;
    private TextView nameView;
    private TextView circleNameView;
    private TextView timeView;
    private TextView titleText;
    private TextView joinText;
    private TextView likeCountView;
    private TextView articleCountView;

    private LinearLayout contentLayout;
    private LinearLayout topBarLayout;
    private LinearLayout newOpusBar;
    private LinearLayout newOpusLayout;
    private LinearLayout timeLayout;
    private TextView timeText;
    private PullupRefreshListview listView;
    private PullRefreshLayout refreshLayout;
    private MergeAdapter listAdapter;
    private OpusListAdapter opusAdapter;
    /**
     * Set before a page-1 reload. setOpusListInfo consumes it: it resets hasMore and clears the
     * old rows before new ones are appended, then clears the flag.
     */
    private boolean refreshing = false;
    private FrameLayout headerFrame;
    private ImageView coverImage;
    private FrameLayout enterCircleLayout;
    private RoundedImageView circleIcon;
    private RelativeLayout topicLayout;
    private RelativeLayout joinButtonLayout;
    private RelativeLayout bottomBar;
    private TextView bottomBarText;
    private RelativeLayout followButton;
    TextView followText;
    private WebView webView;
    /**
     * Cover height in design units, turned into pixels by Utils.getRealPixel. coverHeight keeps
     * the last computed value in the same units, and scrollDivisor scales pull or scroll offsets
     * down before they are added to it.
     */
    private int defaultCoverHeight = 480;
    private int coverHeight;
    private int scrollDivisor = 4;
    private ProgressDialog progressDialog;

    private ListViewImgLoader imageLoader = new ListViewImgLoader();
    private List<CommunityData.FeedPost> opusList = new ArrayList<>();

    private String topicId;
    private String circleId;
    private String extraText;
    /**
     * Output file for camera captures. clipAndPublishImage overwrites it with whatever path it is
     * given, so later captures and onActivityResult_2 use the most recent path.
     */
    private String avatarTempPath = Utils.getSdcardPath() + AppConfig2.FOLDER_NAME + "/avatartemp.jpg";
    /**
     * True when the page was opened through getActivityID2 or setParams. It turns on the
     * transparent spacer row, the enter-circle bar, the header slide on scroll and the spinner
     * offset. It also moves the cover row to list position 1.
     */
    private boolean fromTopicParams = false;
    private ApiModels.CircleInfo circleInfo = null;
    private ApiModels.ActivityInfo activityInfo = null;
    /**
     * Set by the ACTIVITY_OPUS_POST event. While it is non-null, progress message 1 also calls
     * setResendVisiable(8), and 8 is the value of View.GONE.
     */
    private PostOpusManagerV2.PostOpusInfo pendingSendData;
    private int pendingIndex = 0;
    private FriendListHead friendListHead;
    /**
     * Stays true until fillActivityInfo receives a non-empty circle icon URL. While it is true,
     * tapping the enter-circle bar shows a closed-circle toast instead of opening the circle page.
     */
    private boolean circleClosed = true;
    private View customView;
    private FrameLayout fullscreenContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private Bitmap shareBitmap = null;
    private Bitmap blurBackground;
    private boolean postSucceeded = false;
    /**
     * One-based page index for the next request. It is reset to 1 by refreshes and incremented
     * only after a response with result code 0.
     */
    private int pageNumber = 1;
    private ArrayList<String> selectedImages = new ArrayList<>();
    private boolean hasLoaded = false;
    private Bitmap tempBitmap = null;
    /**
     * Both flags belong to the slide animation. headerVisible flips when an animation ends, and
     * headerAnimating blocks a new slide from starting while one is running.
     */
    private boolean headerVisible = true;
    private boolean headerAnimating = false;
    /**
     * These equal ViewGroup.LayoutParams.MATCH_PARENT and WRAP_CONTENT.
     */
    private final int matchParent = -1;
    private final int wrapContent = -2;
    private RelativeLayout emptyLayout;
    private TextView emptyText;
    private IPage sharePage;
    private ShareCore shareManager;
    private final KeyEvent deleteKeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
    /**
     * Package and activity class used to launch the external camera explicitly. The package name
     * is also the target of every market link on this page.
     */
    String beautyCameraPackage = "my.beautyCamera";
    String beautyCameraClass = "my.beautyCamera.PocoCamera";
    boolean launchingBeautyCamera = false;
    private boolean pageReady = false;
    /**
     * Built on the constructing thread, normally the main thread. getActivityInfo and the
     * JavaScript bridge post runnables here so their view updates run on that thread.
     */
    private Handler uiHandlerPost = new Handler();
    /**
     * Drives the upload header from main-thread messages. What 1 sets progress, 2 means success, 3
     * restores a queued item with its counts, 4 and 5 restore an item with zero progress, and 6
     * shows failure. setCompleteCount is always given (arg2, arg1), that is (completed, total).
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (active) {
                if (msg.what == 1) {
                    friendListHead.setVisibility(VISIBLE);
                    friendListHead.postLayout.setVisibility(VISIBLE);
                    if (pendingSendData != null) {
                        friendListHead.setResendVisiable(8);
                    }
                    friendListHead.setCompleteCount(msg.arg2, msg.arg1);
                } else if (msg.what == 2) {
                    friendListHead.postLayout.setVisibility(GONE);
                    friendListHead.setVisibility(GONE);
                    friendListHead.dismissDialog();

                    // After a successful upload, the header hides and a page-1 reload with
                    // refreshing set replaces the list. The new work then appears without the user
                    // pulling to refresh.
                    refreshing = true;
                    refreshActivity();
                    postSucceeded = true;

                    DialogUtils.showToast(getContext(), getContext().getString(R.string.post_success), Toast.LENGTH_SHORT, 1);
                } else if (msg.what == 3) {
                    friendListHead.setVisibility(VISIBLE);
                    friendListHead.postLayout.setVisibility(VISIBLE);
                    friendListHead.setSendData((PostOpusManagerV2.PostOpusInfo) msg.obj);
                    friendListHead.setCompleteCount(msg.arg2, msg.arg1);
                } else if (msg.what == 4) {
                    friendListHead.setVisibility(VISIBLE);
                    friendListHead.postLayout.setVisibility(VISIBLE);
                    friendListHead.setSendData((PostOpusManagerV2.PostOpusInfo) msg.obj);
                    friendListHead.progressBar.setProgress(0);
                } else if (msg.what == 5) {
                    friendListHead.setVisibility(VISIBLE);
                    friendListHead.postLayout.setVisibility(VISIBLE);
                    friendListHead.setSendData((PostOpusManagerV2.PostOpusInfo) msg.obj);
                    friendListHead.progressBar.setProgress(0);
                } else if (msg.what == 6) {
                    friendListHead.setVisibility(VISIBLE);
                    friendListHead.upFail();
                }
            }
        }
    };
    /**
     * Upload callbacks can arrive off the main thread, so each one only posts a uiHandler message.
     * The long byte counts are narrowed to int to fit Message.arg1 and arg2.
     */
    private PostOpusManagerV2.OnPostListener uploadCallback = new PostOpusManagerV2.OnPostListener() {
        @Override
        public void onSuccess() {
            uiHandler.sendEmptyMessage(2);
        }

        @Override
        public void onFail() {
            Message message = new Message();
            message.what = 6;
            uiHandler.sendMessage(message);
        }

        @Override
        public void onProgress(long completed, long total) {
            Message message = new Message();
            message.arg1 = (int) total;
            message.arg2 = (int) completed;
            message.what = 1;
            uiHandler.sendMessage(message);
        }
    };
    /**
     * Decoded while the page is constructed and saved to a temp file. QQ shares use that path
     * whenever the share image URL is empty, and onClose recycles the bitmap.
     */
    Bitmap defaultIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_square);
    String defaultIconPath = Utils.saveTempImage(defaultIcon);

    /**
     * One listener serves the enter-circle bar, back, share, follow and join views, and picks the
     * branch by comparing the clicked view with each field. Most branches first pass a
     * ViewOnClickAction.viewOnClick check with their own resource id.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == enterCircleLayout) {
                // circleId is only set by fillActivityInfo, so this branch does nothing before the
                // first successful load. Integer.valueOf below needs circleId to be a decimal
                // integer string.
                if (ViewOnClickAction.viewOnClick(R.integer.活动详情_点击进入圈子) && circleId != null) {
                    if (!circleClosed) {
                        ActionTracker.track(R.string.活动_活动详情页面_点击进入圈子);
                        // The page is opened before its circle id is passed in through callMethod.
                        IPage circlePage = PageLoader.loadPage(PageLoader.PAGE_CIRCLENOTE, getContext());
                        AppContext.pageNavigator.openPage(circlePage, true);
                        circlePage.callMethod("getCircleId", Integer.valueOf(circleId));
                    } else {
                        DialogUtils.showToast(getContext(),
                                getContext().getString(R.string.this_circle_has_closed), 0, 0);
                    }
                }
            } else if (v == backButton) {
                ActionTracker.track(R.string.活动_活动详情页面_点击返回);
                Utils.hideInput((Activity) getContext());
                AppContext.pageNavigator.onBack();
                System.out.println("\u70b9\u51fb\u8fd4\u56de");
            } else if (v == moreButton) {
                if (ViewOnClickAction.viewOnClick(R.integer.圈子首页_圈子主页_帖子主页_点击右上角___) && activityInfo != null) {
                    // The thumbnail loads asynchronously into shareBitmap. If a share is chosen
                    // before it arrives, WeChat shares fall back to the launcher icon and Weibo
                    // gets null.
                    loadShareThumbnail(activityInfo.shareInfo.imageUrl, 1);
                    shareManager = ShareCore.getInstance(getContext());
                    sharePage = PageLoader.loadPage(PageLoader.PAGE_CIRCLEREPLAYMORE, getContext());
                    sharePage.callMethod("setInfo", activityInfo.shareInfo);
                    sharePage.callMethod("ToShareAndBack", new ShareMorePage.ShareToListener() {
                        @Override
                        public void toweixinfriend() {
                            Log.i("xyzTag", "\u6d3b\u52a8\u8be6\u60c5\uff0f\u53f3\u4e0a\u89d2...\uff0f\u5fae\u4fe1\u597d\u53cb");
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_square);
                            shareActivity(shareBitmap != null ? shareBitmap : bitmap, activityInfo.shareInfo.title,
                                    activityInfo.shareInfo.content, activityInfo.shareInfo.url, true);
                        }

                        @Override
                        public void toweibo() {
                            // Weibo text goes into slot 2 of ShareCore's static arrays. Index 2 is
                            // then passed to sharetosinabySSO, so the slot number and the index
                            // must stay in step.
                            if (activityInfo != null) {
                                ShareCore.Weibotitle[2] = activityInfo.shareInfo.title;
                                ShareCore.Weibodec[2] = activityInfo.shareInfo.content;
                                ShareCore.WeiboWenAn[2] = "#" + activityInfo.shareInfo.topic + "#"
                                        + activityInfo.shareInfo.text;
                            }
                            shareManager.sharetosinabySSO(activityInfo.shareInfo.url, "", 2, shareBitmap);
                        }

                        @Override
                        public void toqqzone() {
                            Log.i("xyzTag", "\u6d3b\u52a8\u8be6\u60c5\uff0f\u53f3\u4e0a\u89d2...\uff0fqq\u7a7a\u95f4");
                            // QQ shares take an image URL or file path. An empty share imageUrl is
                            // replaced by the temp copy of the launcher icon.
                            shareManager.shareToQZone(activityInfo.shareInfo.content, activityInfo.shareInfo.title,
                                    activityInfo.shareInfo.imageUrl.length() > 0
                                            ? activityInfo.shareInfo.imageUrl : defaultIconPath,
                                    activityInfo.shareInfo.url);
                        }

                        @Override
                        public void toqqfriend() {
                            Log.i("xyzTag", "\u6d3b\u52a8\u8be6\u60c5\uff0f\u53f3\u4e0a\u89d2...\uff0fqq\u597d\u53cb");
                            shareManager.shareToQQ(activityInfo.shareInfo.content, activityInfo.shareInfo.title,
                                    activityInfo.shareInfo.imageUrl.length() > 0
                                            ? activityInfo.shareInfo.imageUrl : defaultIconPath,
                                    activityInfo.shareInfo.url);
                        }

                        @Override
                        public void tofriendcircle() {
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_square);
                            shareActivity(shareBitmap != null ? shareBitmap : bitmap, activityInfo.shareInfo.title,
                                    activityInfo.shareInfo.content, activityInfo.shareInfo.url, false);
                        }

                        @Override
                        public void tocancel() {
                        }
                    });
                    AppContext.pageNavigator.openPage(sharePage, false, false);
                }
            } else if (v == followButton) {
                if (ViewOnClickAction.viewOnClick(R.integer.被别人访问的主页_关注)) {
                    // The follow request is a network call, so it runs on its own thread. The
                    // button only changes when an ADD_FOLLOW event reaches uploadListener.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            NetworkApi.follow(activityInfo.userId);
                        }
                    }).start();
                }
            } else if (v == joinButtonLayout) {
                ActionTracker.track(R.string.活动_活动详情页面_点击立即参与);
                if (ViewOnClickAction.viewOnClick(R.integer.活动详情页_点击立即参与)) {
                    // For appType 1, joinType 3 only offers the camera download popup; every other
                    // joinType opens the publish entry. For other app types, updateRequired "1"
                    // offers an app update, a non-empty joinUrl goes to the link handler, and
                    // otherwise the publish entry opens.
                    if (AppConfig.appType == 1) {
                        if (activityInfo.joinType == 3) {
                            BottomPopuWindow dialog = new BottomPopuWindow(getContext());
                            dialog.addCustomBtn(getContext().getString(R.string.beauty_camera_download), false,
                                    new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            openMarket(beautyCameraPackage);
                                        }
                                    });
                            dialog.show(ActivityDetailInfoPage.this);
                        } else {
                            openPublishEntry();
                        }
                    } else if (!TextUtils.isEmpty(activityInfo.updateRequired)
                            && "1".equals(activityInfo.updateRequired)) {
                        BottomPopuWindow dialog = new BottomPopuWindow(getContext());
                        dialog.setTitle(getContext().getString(R.string.platform_guide_text_beauty));
                        dialog.addCustomBtn(getContext().getString(R.string.update_beauty_app), false,
                                new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        openMarket(beautyCameraPackage);
                                    }
                                });
                        dialog.show(ActivityDetailInfoPage.this);
                    } else {
                        if (activityInfo != null && !TextUtils.isEmpty(activityInfo.topicId)) {
                            // The server-supplied topic id replaces the one the page was opened
                            // with, so the cache key and the publish flow use the activity's own
                            // id.
                            topicId = activityInfo.topicId;
                        }
                        // Records a page-cache key from this page's id and the topic id before
                        // leaving the page. onPageResult later adopts an ActivityInfo placed in
                        // AppContext.pageCache.data.
                        AppContext.pageCache.key = AppContext.buildPageKey(String.valueOf(PageLoader.PAGE_ACTIVITY_INFO), "topic_id",
                                topicId);
                        if (activityInfo != null && !TextUtils.isEmpty(activityInfo.joinUrl)) {
                            if (AppContext.pageNavigator.linkHandler != null) {
                                AppContext.pageNavigator.linkHandler.open(activityInfo.joinUrl);
                            }
                        } else {
                            openPublishEntry();
                        }
                    }
                }
            }
        }
    };

    public ActivityDetailInfoPage(Context context) {
        super(context);
    }

    public ActivityDetailInfoPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActivityDetailInfoPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The order matters. The MergeAdapter must exist before initView adds header rows to it,
     * listeners need refreshLayout and listView, and theming needs views built by initView. The
     * event listener is registered last and removed in onClose.
     */
    public void initialize(Context context) {
        ActionTracker.track(R.integer.活动详情页);
        listAdapter = new MergeAdapter();
        initView(context);
        initListener(getContext());
        applyThemeColors();
        Event.addListener(uploadListener);
    }

    /**
     * Themes only the app types the branches pick. Any appType other than 1 gets a visible home
     * button that goes back to home and then pops this page, plus the theme color on the loader
     * and follow text. appType 2 also appends a version tag to the WebView user agent.
     */
    private void applyThemeColors() {
        if (AppConfig.appType != 1) {
            homeButton.setVisibility(VISIBLE);
            homeButton.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActionTracker.track(R.string.活动_活动详情页面_点击回到APP首页);
                            AppContext.pageNavigator.backToHome();
                            AppContext.pageNavigator.onBack();
                        }
                    });

            if (AppConfig.themeColor != 0) {
                refreshLayout.setLoadColor(AppConfig.themeColor);
            }
            followText.setTextColor(AppConfig.themeColor);
        }
        if (AppConfig.appType == 2) {
            WebSettings webViewSettings = webView.getSettings();
            webViewSettings.setUserAgentString(
                    webViewSettings.getUserAgentString() + " beautyCamera/" + UserAgentConfig.appVersion);
        }
        if ((AppConfig.themeColor != 0)) {
            AppConfig.applyTheme(backButton);
            AppConfig.applyTheme(moreButton);
            AppConfig.applyTheme(homeButton);
            actionBar.setBackgroundColor(AppConfig.themeColor);
            titleView.setTextColor(AppConfig.themeTextColor);
        }
    }

    /**
     * Builds the view tree by hand. The action bar sits at the top, and below it the
     * pull-to-refresh list holds the header rows. An overlay (contentLayout) at the top carries
     * the enter-circle bar and upload header, the join button and end bar sit at the bottom, and
     * emptyLayout covers everything under the action bar. Each list header row starts inactive
     * until data arrives.
     */
    public void initView(Context context) {
        RelativeLayout.LayoutParams params = null;
        setBackgroundColor(0xfff0f0f0);

        // Built here and configured as cancelable with a wait message.
        progressDialog = new ProgressDialog(context);
        progressDialog.setIcon(R.drawable.progressbar_anim_dark);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(context.getString(R.string.please_wait));

        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        actionBar = (FrameLayout) LayoutInflater.from(context)
                .inflate(R.layout.action_bar, null);
        actionBar.setId(R.id.ciecle_replay_actionbar_layout);
        addView(actionBar, params);

        titleView = (TextView) actionBar.findViewById(R.id.action_bar_title);
        titleView.setText(context.getString(R.string.activity_detail_info_page_title));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setTypeface(Typeface.DEFAULT);

        moreButton = (ImageView) actionBar.findViewById(R.id.action_more);
        moreButton.setImageResource(R.drawable.activity_share_icon_selector);
        moreButton.setVisibility(VISIBLE);
        moreButton.setOnClickListener(clickListener);
        moreButton.setOnTouchListener(AppContext.touchFeedback);

        backButton = (ImageView) actionBar.findViewById(R.id.action_bar_back);
        backButton.setOnClickListener(clickListener);
        backButton.setOnTouchListener(AppContext.touchFeedback);

        homeButton = (ImageView) actionBar.findViewById(R.id.action_bar_home);
        homeButton.setOnTouchListener(AppContext.touchFeedback);

        params =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The main area is laid out below the action bar through the id set on the bar above.
        params.addRule(RelativeLayout.BELOW, actionBar.getId());
        RelativeLayout replayMainView = new RelativeLayout(context);
        addView(replayMainView, params);

        params =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout topicContainer = new LinearLayout(context);
        topicContainer.setId(R.id.ciecle_replay_topic_layout);
        topicContainer.setOrientation(LinearLayout.VERTICAL);
        replayMainView.addView(topicContainer, params);

        params =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        contentLayout = new LinearLayout(context);
        contentLayout.setBackgroundColor(Color.WHITE);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // Added after topicContainer, so this overlay draws on top of the list's upper edge rather
        // than pushing the list down.
        replayMainView.addView(contentLayout, params);

        LinearLayout.LayoutParams parentParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel(80));
        // An 80-unit bar for entering the circle. It starts GONE and is shown or hidden by
        // fillActivityInfo and the slide animations.
        enterCircleLayout = new FrameLayout(context);
        enterCircleLayout.setBackgroundColor(Color.WHITE);
        enterCircleLayout.setOnClickListener(clickListener);
        enterCircleLayout.setVisibility(GONE);
        contentLayout.addView(enterCircleLayout, parentParams);

        FrameLayout.LayoutParams childParams =
                new FrameLayout.LayoutParams(Utils.getRealPixel(48), Utils.getRealPixel(48));
        childParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        childParams.leftMargin = Utils.getRealPixel(28);
        circleIcon = new RoundedImageView(context);
        circleIcon.setCornerRadius(Utils.getRealPixel(6));
        circleIcon.setBorderWidth(Utils.getRealPixel(1));
        circleIcon.setBorderColor(0xffe5e5e5);
        circleIcon.setBackgroundResource(R.drawable.default_circle_icon_bg);
        enterCircleLayout.addView(circleIcon, childParams);

        childParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        childParams.leftMargin = Utils.getRealPixel(96);
        childParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        circleNameView = new TextView(context);
        circleNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        circleNameView.setTextColor(0xff4c4c4c);
        circleNameView.setMaxEms(12);
        circleNameView.setSingleLine();
        circleNameView.setEllipsize(TextUtils.TruncateAt.END);
        enterCircleLayout.addView(circleNameView, childParams);

        childParams =
                new FrameLayout.LayoutParams(
                        Utils.getRealPixel(76),
                        Utils.getRealPixel(76));
        childParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        ImageView enterCircleIcon = new ImageView(context);
        enterCircleIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        enterCircleIcon.setImageResource(R.drawable.circle_replay_selector);
        enterCircleLayout.addView(enterCircleIcon, childParams);

        childParams =
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) getResources().getDimension(R.dimen.thread_comment_line));
        childParams.gravity = Gravity.BOTTOM;
        View divideLine = new View(context);
        divideLine.setBackgroundColor(0xffe5e5e5);
        enterCircleLayout.addView(divideLine, childParams);

        LinearLayout.LayoutParams refreshLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The upload header sits in the overlay, above the list. Its visibility is driven by
        // uiHandler and uploadListener.
        friendListHead = new FriendListHead(context);
        contentLayout.addView(friendListHead, refreshLayoutParams);

        AbsListView.LayoutParams layoutParams =
                new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel(80));
        // Transparent spacer row of the same 80-unit height as enterCircleLayout. When active, it
        // keeps the first list rows from starting under the overlay bar.
        topBarLayout = new LinearLayout(context);
        topBarLayout.setBackgroundColor(Color.TRANSPARENT);
        topBarLayout.setOrientation(LinearLayout.HORIZONTAL);
        topBarLayout.setLayoutParams(layoutParams);
        listAdapter.addView(topBarLayout);
        listAdapter.setActive(topBarLayout, false);

        layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerFrame = new FrameLayout(context);
        headerFrame.setLayoutParams(layoutParams);
        listAdapter.addView(headerFrame);
        listAdapter.setActive(headerFrame, false);

        // Cover image at the default height, cropped to fill. updateCoverHeight later replaces its
        // layout params to stretch or shrink it.
        coverImage = new ImageView(context);
        FrameLayout.LayoutParams coverLayoutParams =
                new FrameLayout.LayoutParams(
                        matchParent, Utils.getRealPixel(defaultCoverHeight));
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headerFrame.addView(coverImage, coverLayoutParams);
        // Stored in design units, the same units updateCoverHeight uses.
        coverHeight = defaultCoverHeight;

        RelativeLayout relativeLayout = new RelativeLayout(context);
        // Anchored to the bottom-right of the cover, holding the like and opus counters drawn with
        // a text shadow over the image.
        FrameLayout.LayoutParams relativeLayoutParams =
                new FrameLayout.LayoutParams(matchParent, wrapContent);
        relativeLayoutParams.gravity = Gravity.BOTTOM;
        relativeLayoutParams.bottomMargin = Utils.getRealPixel(9);
        relativeLayoutParams.rightMargin = Utils.getRealPixel(26);
        headerFrame.addView(relativeLayout, relativeLayoutParams);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLayout.addView(linearLayout, linearLayoutParams);

        ImageView likeImage = new ImageView(context);
        LinearLayout.LayoutParams likeImageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        likeImage.setBackgroundResource(R.drawable.like_count_shadow);
        linearLayout.addView(likeImage, likeImageParams);

        likeCountView = new TextView(context);
        LinearLayout.LayoutParams likeTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        likeCountView.setShadowLayer(10, 0, 0, 0x70000000);
        likeCountView.setTextColor(Color.WHITE);
        likeCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        likeCountView.setText("0");
        linearLayout.addView(likeCountView, likeTextParams);

        ImageView articleImage = new ImageView(context);
        LinearLayout.LayoutParams articleImageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        articleImageParams.leftMargin = Utils.getRealPixel(34);
        articleImage.setBackgroundResource(R.drawable.article_count_shadow);
        linearLayout.addView(articleImage, articleImageParams);

        articleCountView = new TextView(context);
        LinearLayout.LayoutParams articleTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        articleCountView.setShadowLayer(10, 0, 0, 0x70000000);
        articleCountView.setText("0");
        articleCountView.setTextColor(Color.WHITE);
        articleCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        linearLayout.addView(articleCountView, articleTextParams);


        layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // List row holding the title, the activity time, the publisher row and the WebView body.
        topicLayout = new RelativeLayout(context);

        topicLayout.setLayoutParams(layoutParams);
        listAdapter.addView(topicLayout);
        listAdapter.setActive(topicLayout, false);

        params =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout linearLayout3 = new LinearLayout(context);
        linearLayout3.setId(R.id.ciecle_replay_topic_linearLayout);
        linearLayout3.setOrientation(LinearLayout.VERTICAL);
        topicLayout.addView(linearLayout3, params);

        LinearLayout.LayoutParams topicParentParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout linearLayout2 = new LinearLayout(context);
        linearLayout2.setOrientation(LinearLayout.VERTICAL);
        linearLayout2.setBackgroundColor(Color.WHITE);

        linearLayout3.addView(linearLayout2, topicParentParams);

        LinearLayout.LayoutParams topicTitleParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout linearLayout4 = new LinearLayout(context);
        linearLayout4.setPadding(Utils.getRealPixel(28), Utils.getRealPixel(21), 0, 0);
        linearLayout4.setOrientation(LinearLayout.VERTICAL);
        linearLayout4.setBackgroundColor(Color.WHITE);
        linearLayout3.addView(linearLayout4, topicTitleParams);

        LinearLayout.LayoutParams topicLinearLayoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        titleText = new TextView(context);
        titleText.setTextColor(Color.BLACK);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23);
        titleText.getPaint().setFakeBoldText(true);
        linearLayout4.addView(titleText, topicLinearLayoutParams);

        LinearLayout.LayoutParams timeParentParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        timeParentParams.topMargin = Utils.getRealPixel(6);
        // Hidden until fillActivityInfo receives a non-empty time string.
        timeLayout = new LinearLayout(context);
        timeLayout.setOrientation(LinearLayout.HORIZONTAL);
        timeLayout.setVisibility(GONE);
        linearLayout4.addView(timeLayout, timeParentParams);

        LinearLayout.LayoutParams timeChildParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView timeTextView = new TextView(context);
        timeTextView.setTextColor(0xff808080);
        timeTextView.setText(context.getString(R.string.activity_time));
        timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        timeLayout.addView(timeTextView, timeChildParams);

        timeChildParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        timeText = new TextView(context);
        timeText.setTextColor(0xff808080);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        // Placeholder text only; fillActivityInfo overwrites it or hides the whole row.
        timeText.setText("2017.08.03-2017.08.20");
        timeLayout.addView(timeText, timeChildParams);

        LinearLayout.LayoutParams topicHeadParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout linearLayout5 = new LinearLayout(context);
        linearLayout5.setPadding(Utils.getRealPixel(28), Utils.getRealPixel(37), 0, 0);
        linearLayout5.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout5.setBackgroundColor(Color.WHITE);
        linearLayout3.addView(linearLayout5, topicHeadParams);

        LinearLayout.LayoutParams topicAvatarParams =
                new LinearLayout.LayoutParams(Utils.getRealPixel(70), Utils.getRealPixel(70));
        FrameLayout topicAvatarFrame = new FrameLayout(context);
        linearLayout5.addView(topicAvatarFrame, topicAvatarParams);

        childParams =
                new FrameLayout.LayoutParams(Utils.getRealPixel(70), Utils.getRealPixel(70));
        avatarView = new ImageView(context);
        avatarView.setBackgroundResource(R.drawable.avatar_icon_default_bg4);
        avatarView.setPadding(1, 1, 1, 1);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        topicAvatarFrame.addView(avatarView, childParams);

        childParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        childParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        masterIcon = new ImageView(context);
        masterIcon.setImageResource(R.drawable.master_round_icon);
        // INVISIBLE rather than GONE, so showing it for masters does not shift the avatar frame's
        // layout.
        masterIcon.setVisibility(INVISIBLE);
        topicAvatarFrame.addView(masterIcon, childParams);

        LinearLayout linearLayout6 = new LinearLayout(context);
        linearLayout6.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams linearLayout6Params =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout6Params.setMargins(Utils.getRealPixel(10), 0, 0, 0);
        linearLayout6Params.gravity = Gravity.CENTER_VERTICAL;
        linearLayout5.addView(linearLayout6, linearLayout6Params);

        LinearLayout linearLayout7 = new LinearLayout(context);
        linearLayout7.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout6.addView(
                linearLayout7, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout.LayoutParams nameParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        nameView = new TextView(context);
        nameView.setTextColor(0xff333333);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.name_size));
        nameView.getPaint().setFakeBoldText(true);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setMaxWidth(Utils.getRealPixel(335));
        linearLayout7.addView(nameView, nameParams);

        LinearLayout.LayoutParams sexParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sexParams.gravity = Gravity.CENTER_VERTICAL;
        sexParams.leftMargin = Utils.getRealPixel(10);
        genderIcon = new ImageView(context);
        genderIcon.setImageResource(R.drawable.user_male_icon);
        linearLayout7.addView(genderIcon, sexParams);

        sexParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sexParams.gravity = Gravity.CENTER_VERTICAL;
        vipIcon = new ImageView(context);
        vipIcon.setVisibility(GONE);
        linearLayout7.addView(vipIcon, sexParams);

        LinearLayout.LayoutParams authorParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout authorLayout = new LinearLayout(context);
        authorLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout6.addView(authorLayout, authorParams);

        LinearLayout.LayoutParams authorParams1 =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        timeView = new TextView(context);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        timeView.setTextColor(0xffbbbbbb);
        // This pixel-based size is the one that takes effect, because it replaces the dip size set
        // two lines above.
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.time_size));
        timeView.setVisibility(GONE);
        authorLayout.addView(timeView, authorParams1);

        authorParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        authorParams.weight = 1;

        RelativeLayout relativeLayout1 = new RelativeLayout(context);
        linearLayout5.addView(relativeLayout1, authorParams);

        RelativeLayout.LayoutParams relativeLayoutParams2 =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Hidden until fillActivityInfo decides from followState. Clicks start a follow request
        // through clickListener.
        followButton = new RelativeLayout(context);
        followButton.setOnClickListener(clickListener);
        followButton.setVisibility(GONE);
        relativeLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLayoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
        relativeLayoutParams2.rightMargin = Utils.getRealPixel(28);
        relativeLayout1.addView(followButton, relativeLayoutParams2);

        ImageView followBg = new ImageView(context);
        RelativeLayout.LayoutParams followBgParams =
                new RelativeLayout.LayoutParams(Utils.getRealPixel(102), ViewGroup.LayoutParams.WRAP_CONTENT);
        followBg.setBackgroundResource(R.drawable.care_btn_bgk);
        AppConfig.applyTheme(followBg);
        followButton.addView(followBg, followBgParams);

        followText = new TextView(context);
        followText.setText("关注");
        followText.setTextColor(0xff96a8d0);
        followText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        followText.getPaint().setFakeBoldText(true);
        RelativeLayout.LayoutParams params2 =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.CENTER_IN_PARENT);
        followButton.addView(followText, params2);

        LinearLayout.LayoutParams topicParams2 =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        webView = new WebView(context);
        WebSettings webViewSettings = webView.getSettings();
        // JavaScript is enabled so the HTML body can call the "clickOnAndroid" bridge that
        // fillActivityInfo installs. File access is off, text zoom is pinned at 100 percent
        // regardless of system font scale, and DOM storage is available to page scripts.
        webViewSettings.setLoadsImagesAutomatically(true);
        webView.setDownloadListener(new WebDownloadListener());
        linearLayout3.addView(webView, topicParams2);

        WebChromeClient client = new WebChromeClient();
        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setUseWideViewPort(false);
        settings.setTextZoom(100);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        // The fullscreen-video chrome client is not installed on LeEco devices
        if (!Build.BRAND.toUpperCase().trim().equals("LEECO")) {
            webView.setWebChromeClient(client);
            // This anonymous client is the one that stays installed. It sends fullscreen video
            // into showCustomView and hideCustomView, and supplies an empty full-size frame as the
            // video loading view.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public View getVideoLoadingProgressView() {
                    FrameLayout frameLayout = new FrameLayout(context);
                    frameLayout
                            .setLayoutParams(new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT));
                    return frameLayout;
                }

                @Override
                public void onShowCustomView(View view,
                                             WebChromeClient.CustomViewCallback callback) {
                    showCustomView(view, callback);
                }

                @Override
                public void onHideCustomView() {
                    hideCustomView();
                }
            });
        }

        // Consuming the long click stops the WebView's default long-press handling on the body.
        webView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                return true;
            }
        });
        // List headers need AbsListView.LayoutParams
        layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel(73));
        // Separator row (line, text, line) shown above the works once any have loaded. The
        // background's alpha byte is 0x0f, so it is nearly transparent.
        newOpusBar = new LinearLayout(context);
        newOpusBar.setOrientation(LinearLayout.HORIZONTAL);
        newOpusBar.setLayoutParams(layoutParams);
        newOpusBar.setBackgroundColor(0x0ff0f0f0);
        newOpusBar.setGravity(Gravity.CENTER_VERTICAL);
        listAdapter.addView(newOpusBar);
        listAdapter.setActive(newOpusBar, false);

        View line = new View(context);
        line.setBackgroundColor(0xffe5e5e5);
        LinearLayout.LayoutParams lineParams =
                new LinearLayout.LayoutParams(Utils.getRealPixel(280), (int) getResources().getDimension(R.dimen.thread_comment_line));
        newOpusBar.addView(line, lineParams);

        TextView textView = new TextView(context);
        textView.setText(context.getString(R.string.activity_new_opus_line));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        textView.setTextColor(0xffc1c1c1);
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewParams.weight = 1;
        newOpusBar.addView(textView, textViewParams);

        line = new View(context);
        line.setBackgroundColor(0xffe5e5e5);
        lineParams =
                new LinearLayout.LayoutParams(Utils.getRealPixel(280), (int) getResources().getDimension(R.dimen.thread_comment_line));
        newOpusBar.addView(line, lineParams);

        layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Empty-state row inviting the first post. fillActivityInfo and the delete-event handler
        // toggle it against newOpusBar.
        newOpusLayout = new LinearLayout(context);
        newOpusLayout.setOrientation(LinearLayout.VERTICAL);
        newOpusLayout.setLayoutParams(layoutParams);
        newOpusLayout.setBackgroundColor(0x0ff0f0f0);
        listAdapter.addView(newOpusLayout);
        listAdapter.setActive(newOpusLayout, false);

        LinearLayout.LayoutParams newOpusParent = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel(280));
        newOpusParent.topMargin = Utils.getRealPixel(20);
        LinearLayout yetOpusLayout = new LinearLayout(context);
        yetOpusLayout.setOrientation(LinearLayout.VERTICAL);
        yetOpusLayout.setBackgroundColor(0xffffffff);
        yetOpusLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        newOpusLayout.addView(yetOpusLayout, newOpusParent);

        LinearLayout.LayoutParams yetParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        yetParams.topMargin = Utils.getRealPixel(53);
        textView = new TextView(context);
        textView.setText(context.getString(R.string.activity_post_opus_firstly));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTextColor(0xff96a8d0);
        if (AppConfig.appType != 1) {
            if (AppConfig.themeColor != 0) {
                textView.setTextColor(AppConfig.themeColor);
            }
        }
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        yetOpusLayout.addView(textView, yetParams);

        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        arrowParams.topMargin = Utils.getRealPixel(17);
        ImageView arrowImage = new ImageView(context);
        arrowImage.setImageResource(R.drawable.arrow_down);
        arrowImage.setOnTouchListener(AppContext.touchFeedback);
        yetOpusLayout.addView(arrowImage, arrowParams);

        // The adapter is given the same opusList object that setOpusListInfo and uploadListener
        // modify, so notifyDataSetChanged is enough to show their changes.
        opusAdapter = new OpusListAdapter(context, opusList, 104);

        // Added after all header views, so works are listed below the headers.
        listAdapter.addAdapter(opusAdapter);

        LinearLayout.LayoutParams refreshViewHParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        refreshViewHParams.weight = 1;

        refreshLayout = new PullRefreshLayout(context);
        topicContainer.addView(refreshLayout, refreshViewHParams);

        LinearLayout.LayoutParams listViewParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listViewParams.weight = 1;
        listView = new PullupRefreshListview(context);
        listView.setDividerHeight(0);
        listView.setAdapter(listAdapter);
        listView.setBackgroundColor(Color.TRANSPARENT);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        refreshLayout.addView(listView, listViewParams);

        // Floating join button at the bottom centre. It stays GONE until the activity is joinable
        // (joinState 1, status 1).
        joinButtonLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams buttonParams =
                new RelativeLayout.LayoutParams(Utils.getRealPixel(280), wrapContent);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        buttonParams.bottomMargin = Utils.getRealPixel(40);
        joinButtonLayout.setOnClickListener(clickListener);
        joinButtonLayout.setClickable(true);
        joinButtonLayout.setVisibility(GONE);
        replayMainView.addView(joinButtonLayout, buttonParams);

        RelativeLayout.LayoutParams joinLayoutParams =
                new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        joinLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageView btnBackGound = new ImageView(context);
        btnBackGound.setImageResource(R.drawable.circle_activity_join_selector);
        btnBackGound.setOnTouchListener(AppContext.touchFeedback);
        joinButtonLayout.addView(btnBackGound, joinLayoutParams);

        joinLayoutParams =
                new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        joinLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        LinearLayout joinLayout = new LinearLayout(context);
        joinLayout.setOrientation(LinearLayout.HORIZONTAL);
        joinButtonLayout.addView(joinLayout, joinLayoutParams);

        LinearLayout.LayoutParams cameraParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cameraParams.gravity = Gravity.CENTER_VERTICAL;
        ImageView cameraImage = new ImageView(context);
        cameraImage.setImageResource(R.drawable.circle_activity_camera_selector);
        joinLayout.addView(cameraImage, cameraParams);

        LinearLayout.LayoutParams joinParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        joinParams.gravity = Gravity.CENTER_VERTICAL;
        joinParams.leftMargin = Utils.getRealPixel(10);
        joinText = new TextView(context);
        joinText.setText(context.getString(R.string.activity_immediately_join));
        joinText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        joinText.setTextColor(Color.WHITE);
        joinLayout.addView(joinText, joinParams);

        bottomBar = new RelativeLayout(context);

        RelativeLayout.LayoutParams bottomBarParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel(100));
        bottomBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        bottomBar.setBackgroundColor(0xffF5F5F5);
        bottomBar.setAlpha(0.96f);
        bottomBar.setVisibility(GONE);
        // Clickable so taps on the end bar are not passed through to list rows beneath it.
        bottomBar.setClickable(true);
        replayMainView.addView(bottomBar, bottomBarParams);

        bottomBarText = new TextView(context);
        bottomBarText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        bottomBarText.setTextColor(0xff5a5a5a);
        RelativeLayout.LayoutParams bottomBarTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomBarTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bottomBar.addView(bottomBarText, bottomBarTextParams);

        RelativeLayout.LayoutParams emptyparams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        emptyparams.addRule(RelativeLayout.BELOW, actionBar.getId());
        // Added to the page last, so when visible it draws over the list and both bottom bars but
        // leaves the action bar usable.
        emptyLayout = new RelativeLayout(context);
        emptyLayout.setLayoutParams(emptyparams);
        emptyLayout.setBackgroundColor(0xffEDEDED);
        emptyLayout.setVisibility(GONE);
        addView(emptyLayout);

        RelativeLayout.LayoutParams emptyiconparams =
                new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        emptyiconparams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageView noImage = new ImageView(context);
        noImage.setImageResource(R.drawable.delete_thread_default_icon);
        noImage.setId(R.id.ciecle_replay_topic_icon);
        emptyLayout.addView(noImage, emptyiconparams);

        RelativeLayout.LayoutParams emptyExceptParams =
                new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        emptyExceptParams.topMargin = Utils.getRealPixel(42);
        emptyExceptParams.addRule(RelativeLayout.BELOW, noImage.getId());
        emptyExceptParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        emptyText = new TextView(context);
        emptyText.setText(context.getString(R.string.activity_inner_null));
        emptyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        emptyLayout.addView(emptyText, emptyExceptParams);
    }

    /**
     * Only one fullscreen video at a time. A second request is declined at once through its
     * callback. Otherwise the video view is wrapped in a touch-blocking black frame on the
     * window's decor view, the window goes fullscreen, and the callback is kept for
     * hideCustomView.
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        FrameLayout decor = (FrameLayout) ((Activity) getContext()).getWindow().getDecorView();
        fullscreenContainer = new TouchBlockingFrameLayout(getContext());
        fullscreenContainer.addView(view, FULL_PARAMS);
        decor.addView(fullscreenContainer, FULL_PARAMS);
        customView = view;
        setStatusBarVisibility(false);
        customViewCallback = callback;
    }

    /**
     * Does nothing when no custom view is shown. Otherwise it restores the status bar, removes the
     * fullscreen frame, clears both references so a new video can be shown, and tells the WebView
     * through the saved callback.
     */
    private void hideCustomView() {
        if (customView == null) {
            return;
        }
        setStatusBarVisibility(true);
        FrameLayout decor = (FrameLayout) ((Activity) getContext()).getWindow().getDecorView();
        decor.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        webView.setVisibility(View.VISIBLE);
    }

    private void setStatusBarVisibility(boolean visible) {
        // setFlags with FLAG_FULLSCREEN as the mask sets the flag when flag equals it and clears
        // it when flag is 0. Other window flags stay untouched.
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        ((Activity) getContext()).getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    /**
     * Plays GIF covers only near the top of the list. A visible OpusArticleView whose top lies
     * strictly between -400 and 400 pixels starts its GifDrawable, and every other one stops. For
     * example, a top of 120 starts and 650 stops. Nothing happens when one view or fewer is
     * visible, and an exception on one child is logged without skipping the rest.
     */
    private void updateGifPlayback(AbsListView view, int total) {
        if (total > 1) {
            for (int i = 0; i < total; i++) {
                try {
                    View childView = view.getChildAt(i);
                    if (childView instanceof OpusArticleView) {
                        ImageView imageView = ((OpusArticleView) childView).getCoverImageView();
                        Drawable drawable = imageView.getDrawable();
                        final int listTop = ((OpusArticleView) childView).getTop();
                        if (listTop > -400 && listTop < 400) {
                            if (drawable instanceof GifDrawable) ((GifDrawable) drawable).start();
                        } else {
                            if (drawable instanceof GifDrawable) ((GifDrawable) drawable).stop();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (customView != null) {
                    hideCustomView();
                } else {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                }
                break;

            default:
                handled = super.onKeyUp(keyCode, event);
                break;
        }
        return handled;
    }

    /**
     * Returns the last entry that ActivityInfoStore holds for this topic, or null if the list is
     * missing or empty. topicId must be a decimal integer string.
     */
    private ActivityInfoStore.Entry getCurrentInfo() {
        ActivityInfoStore.Entry info = null;
        ArrayList<ActivityInfoStore.Entry> infos = ActivityInfoStore.getInstance().getList(Integer.valueOf(topicId).intValue());
        if (infos != null && infos.size() > 0) {
            for (ActivityInfoStore.Entry e : infos)
                info = e;
        }
        return info;
    }

    /**
     * Page-1 reload with the spinner shown. Setting refreshing makes setOpusListInfo replace the
     * list instead of appending to it.
     */
    private void refreshActivity() {
        refreshLayout.setRefreshing(true);
        pageNumber = 1;
        refreshing = true;

        getActivityInfo();
    }

    /**
     * Mirrors queued uploads in the header. Entries without an activity, or with an empty topic id
     * or name, are skipped. Each remaining entry gets uploadCallback attached and is mapped by
     * mState: 1 to message 2, 3 to message 4 when imgUrl starts with "http" and to 5 otherwise, 5
     * to message 1, and 8 to message 3. Other states are ignored.
     */
    private void dispatchPendingUploads() {
        ArrayList<PostOpusManagerV2.PostOpusInfo> list = PostOpusManagerV2.getInstance().getOpstList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == null) continue;
            if (list.get(i).activity == null) continue;
            if (list.get(i).activity.topicId == null || list.get(i).activity.topicName == null) continue;
            if (TextUtils.isEmpty(list.get(i).activity.topicId)) continue;
            if (TextUtils.isEmpty(list.get(i).activity.topicName)) continue;
            list.get(i).addOnPostListener(uploadCallback);

            switch (list.get(i).mState) {
                case 1:
                    Message msg2 = new Message();
                    msg2.what = 2;
                    // Message 2 runs the success path, which also starts refreshActivity.
                    uiHandler.sendMessage(msg2);
                    break;
                case 3:
                    if (list.get(i) != null && !TextUtils.isEmpty(list.get(i).imgUrl)
                            && list.get(i).imgUrl.startsWith("http")) {
                        Message msg4 = new Message();
                        msg4.obj = list.get(i);
                        msg4.what = 4;
                        msg4.arg1 = (int) list.get(i).m_totalSize;
                        msg4.arg2 = (int) list.get(i).m_currentSize;
                        uiHandler.sendMessage(msg4);
                    } else {
                        Message msg5 = new Message();
                        msg5.obj = list.get(i);
                        msg5.what = 5;
                        uiHandler.sendMessage(msg5);
                    }
                    break;
                case 5:
                    // Show the header in its uploading state
                    friendListHead.setSendData(list.get(i));
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = (int) list.get(i).m_totalSize;
                    msg.arg2 = (int) list.get(i).m_currentSize;
                    uiHandler.sendMessage(msg);
                    break;
                case 8:
                    Message msg3 = new Message();
                    msg3.obj = list.get(i);
                    msg3.what = 3;
                    msg3.arg1 = (int) list.get(i).m_totalSize;
                    msg3.arg2 = (int) list.get(i).m_currentSize;
                    uiHandler.sendMessage(msg3);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Reacts to app-wide events. For the follow events, params[0] holds the new status and
     * params[1] the user id. The follow button changes only when that id is the activity author's,
     * while every listed work by that user gets its followState updated.
     */
    private Event.OnEventListener uploadListener = new Event.OnEventListener() {

        @Override
        public void onEvent(EventId type, Object[] params) {

            if (type == EventId.ADD_FOLLOW) {
                // This toast appears for every ADD_FOLLOW event, whichever user was followed.
                DialogUtils.showToast(getContext(), "已关注", 0);
                if (activityInfo != null && activityInfo.userId != null
                        && activityInfo.userId.equals(params[1])) {
                    // A 500 ms fade with fillAfter keeps the button drawn invisible even though
                    // its visibility stays VISIBLE. Disabling it stops further clicks.
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0);
                    alphaAnimation.setDuration(500);
                    alphaAnimation.setFillAfter(true);
                    followButton.startAnimation(alphaAnimation);
                    followButton.setEnabled(false);
                }

                String status = (String) params[0];
                String userID = (String) params[1];
                if ("follow".equals(status)) {
                    for (int i = 0; i < opusList.size(); i++) {
                        if (userID.equals(opusList.get(i).userId)) {
                            opusList.get(i).followState = "follow";
                        }
                    }
                    opusAdapter.notifyDataSetChanged();
                }
            } else if (type == EventId.CANCEL_FOLLOW) {
                String status = (String) params[0];
                String userID = (String) params[1];
                // activityInfo must already be loaded here, since its userId is read without a
                // null check.
                if (userID.equals(activityInfo.userId)) {
                    followButton.setEnabled(true);
                    followButton.setVisibility(VISIBLE);
                }
                if ("none".equals(status)) {
                    for (int i = 0; i < opusList.size(); i++) {
                        if (userID.equals(opusList.get(i).userId)) {
                            opusList.get(i).followState = "none";
                        }
                    }
                    opusAdapter.notifyDataSetChanged();
                }
            }

            if (type == EventId.CIRCLE_SELECTE_IAMGE) {
                try {
                    @SuppressWarnings("unchecked")
                    ArrayList<String> _selections = (ArrayList<String>) params[0];
                    // Keeps the received list object itself. A cast failure is only logged and
                    // leaves the previous selection in place.
                    selectedImages = _selections;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (type == EventId.ACTIVITY_OPUS_POST) {
                // A new activity post starts, so the header shows it at once. The queue is then
                // scanned: an entry in state 5 switches the header to resend mode with its
                // (current, total) counts and a callback, and an entry in state 3 shows failure.
                pendingSendData = (PostOpusManagerV2.PostOpusInfo) params[0];

                friendListHead.setVisibility(VISIBLE);
                friendListHead.setSendData(pendingSendData);
                friendListHead.postLayout.setVisibility(VISIBLE);

                ArrayList<PostOpusManagerV2.PostOpusInfo> list = PostOpusManagerV2.getInstance().getOpstList();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).mState == 5) {
                        friendListHead.setResend();
                        list.get(i).addOnPostListener(uploadCallback);
                        friendListHead.setCompleteCount((int) list.get(i).m_currentSize, (int) list.get(i).m_totalSize);
                    } else if (list.get(i).mState == 3) {
                        friendListHead.upFail();
                    }
                }
            }
            // Removes only the first work whose trimmed postId matches, then returns. When the
            // user has joined (joinState 1), the list switches between the separator bar with more
            // paging and the empty invitation with no paging, depending on whether any works
            // remain.
            if (type == EventId.REFRESH_AFTER_DELETE_OPUS) {
                String opusId = (String) params[0];
                for (int i = 0; i < opusList.size(); i++) {
                    if (opusList.get(i).postId.trim().equals(opusId.trim())) {
                        opusList.remove(i);
                        opusAdapter.notifyDataSetChanged();
                        if (activityInfo.joinState == 1) {
                            if (opusList.size() > 0) {
                                listAdapter.setActive(newOpusLayout, false);
                                listAdapter.setActive(newOpusBar, true);
                                listView.setHasMore(true);
                            } else {
                                listAdapter.setActive(newOpusLayout, true);
                                listAdapter.setActive(newOpusBar, false);
                                listView.setHasMore(false);
                            }
                        }
                        return;
                    }
                }
            }
        }
    };

    /**
     * Opens the crop page for one image and then the publish page. The path is also stored in
     * avatarTempPath. If the file does not exist, nothing happens. When publishing completes, the
     * crop page releases its resources. deleteFile is passed through to the crop page, and
     * exceptions are only logged.
     */
    private void clipAndPublishImage(String filePath, boolean deleteFile) {
        avatarTempPath = filePath;
        File tmpFile = new File(avatarTempPath);
        if (tmpFile.exists()) {
            try {
                PulishShowPageV2.isPageIn = 5;
                final ApiModels.PublishInfo info = new ApiModels.PublishInfo();
                // activityInfo must be loaded, since the publish target's topic id and title come
                // from it.
                info.topicId = activityInfo.topicId;
                info.topicName = activityInfo.topicTitle;
                // Media-scans the file so it appears in the gallery before cropping.
                Utils.fileScan(getContext(), avatarTempPath);
                List<String> photoPaths = new ArrayList<>();
                photoPaths.add(avatarTempPath);
                final OpusImageClipPageNew clipPage = (OpusImageClipPageNew) PageLoader.loadPage(PageLoader.PAGE_CLIP_IMAGE_NEW, getContext());
                AppContext.pageNavigator.openPage(clipPage, true);

                // The crop page is opened first and then given its data and finish listener
                // through callMethod.
                clipPage.callMethod("setData", photoPaths, deleteFile);
                clipPage.callMethod("setOnClipFinishListener", new OpusImageClipPageNew.ClipFinishListener() {

                    @Override
                    public void onClipFinish(List<ApiModels.ClipItem> paths) {

                        final PulishShowPageV2 pulishShowPage =
                                (PulishShowPageV2) PageLoader.loadPage(
                                        PageLoader.PAGE_PULISHSHOW1, getContext());
                        AppContext.pageNavigator.openPage(pulishShowPage, true);
                        if (paths != null) {
                            pulishShowPage.callMethod("setData2", info,
                                    paths);
                        }

                        pulishShowPage.callMethod("setOnCompleted",
                                new OnCompleteListener() {

                                    @Override
                                    public void onComplete() {
                                        clipPage.releseRes();
                                    }
                                });
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * GIFs skip cropping. One ClipItem of kind 1 uses the same path as image, thumbnail and
     * original. A null path opens the publish page with no items.
     */
    private void publishGif(String filePath) {
        PulishShowPageV2.isPageIn = 5;
        ApiModels.PublishInfo info = new ApiModels.PublishInfo();
        info.topicId = activityInfo.topicId;
        info.topicName = activityInfo.topicTitle;
        PulishShowPageV2 pulishShowPage = (PulishShowPageV2) PageLoader.loadPage(PageLoader.PAGE_PULISHSHOW1, getContext());
        if (filePath != null) {
            List<ApiModels.ClipItem> list = new ArrayList<>();
            ApiModels.ClipItem _data = new ApiModels.ClipItem();
            _data.path = filePath;
            _data.thumb = filePath;
            _data.originalPath = filePath;
            _data.kind = 1;
            list.add(_data);

            pulishShowPage.setData2(info, list);
        }
        AppContext.pageNavigator.openPage(pulishShowPage, true);
    }

    private void launchBeautyCamera() {
        launchingBeautyCamera = true;
        launchCameraIntent(beautyCameraPackage, beautyCameraClass);
    }

    /**
     * Creates the app folder if needed and deletes the old capture file. That makes the existence
     * check in onActivityResult_2 reflect only a new capture. The intent names the camera
     * component explicitly, and request code 0 matches the case handled in onActivityResult_2.
     */
    private void launchCameraIntent(String cameraPackage, String cameraActivity) {

        File directory =
                new File(Utils.getSdcardPath() + AppConfig2.FOLDER_NAME);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File file = new File(avatarTempPath);
        if (file.exists()) {
            file.delete();
        }
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("orientation", 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.setComponent(new ComponentName(cameraPackage, cameraActivity));
        ((Activity) getContext()).startActivityForResult(intent, 0);
    }

    /**
     * Launches the camera only when it is installed with versionCode above 160; 161 launches and
     * 160 falls to the market. An older install gets a toast and a market link. Without an
     * install, a bottom popup offers the download.
     */
    private void checkBeautyCamera() {
        PackageInfo pi;
        pi = Utils.getAppPackageInfo(getContext(), beautyCameraPackage);
        if (pi != null) {
            if (pi.versionCode > 160) {
                launchBeautyCamera();
            } else {
                Toast.makeText(getContext(), getContext().getString(R.string.beauty_camera_version_low), Toast.LENGTH_SHORT)
                        .show();
                openMarket(beautyCameraPackage);
            }
        } else {
            BottomPopuWindow dialog = new BottomPopuWindow(getContext());
            dialog.addCustomBtn(getContext().getString(R.string.beauty_camera_download), false,
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            openMarket(beautyCameraPackage);
                        }
                    });
            dialog.show(this);
        }
    }

    /**
     * Opens the store page for the package through a market: URI. When no app can handle it, a
     * toast is shown instead of crashing.
     */
    private void openMarket(String packageName) {
        try {
            Uri marketUri = Uri.parse("market://details?id=" + packageName);
            Intent returnToTieziIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            getContext().startActivity(returnToTieziIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), getContext().getString(R.string.have_not_installed_app_market), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Opens the publish entry over a translucent-white screenshot of this page and passes the
     * activity's topic id and title. Choosing the album closes the entry and opens the photo
     * picker. A returned path whose lowercase form ends in "gif" is published directly; any other
     * path is cropped with deleteFile true.
     */
    private void openPublishEntry() {
        blurBackground = Utils.takeFakeGlassScreenShot(ActivityDetailInfoPage.this, 0xDBFFFFFF);
        final PublishEntryPageV2 publishPage = (PublishEntryPageV2) PageLoader.loadPage(PageLoader.PAGE_PUBLISH_ENTRY, getContext());
        publishPage.setGaoSiBgk(blurBackground);
        publishPage.setPublishType(1);
        PulishShowPageV2.isPageIn = 5;
        ApiModels.PublishInfo info = new ApiModels.PublishInfo();
        info.topicId = activityInfo.topicId;
        info.topicName = activityInfo.topicTitle;
        publishPage.setActivityInfo(info);
        publishPage.setOnClickBtnListener(new PublishEntryPageV2.OnClickBtnListener() {

            @Override
            public void onAlbumClick() {
                AppContext.pageNavigator.closePage(publishPage);
                pickPhotos();
            }
        });
        publishPage.setOnResultListener(new PublishEntryPageV2.OnResultListener() {

            @Override
            public void onResult(String path) {
                if (path.toLowerCase().endsWith("gif")) {
                    publishGif(path);
                } else {
                    clipAndPublishImage(path, true);
                }
            }
        });
        AppContext.pageNavigator.openPage(publishPage, 5);
    }

    /**
     * Stretches the cover with pulls and shrinks it with scrolling. The new height is 480 plus
     * getRealPixel(y) / 4 in design units. At scale 1, y = 200 gives 530, and y = -100 gives 455,
     * since integer division truncates toward zero. The new height is applied only while the
     * previous one is at most maxCoverHeight and not pinned at the maximum with y above 0, but it
     * is always recorded.
     */
    private void updateCoverHeight(int y) {
        if (activityInfo != null) {
            int tempCoverHeight = defaultCoverHeight + Utils.getRealPixel(y) / scrollDivisor;
            if (coverHeight <= activityInfo.maxCoverHeight && (coverHeight != activityInfo.maxCoverHeight || y <= 0)) {
                FrameLayout.LayoutParams coverParams =
                        new FrameLayout.LayoutParams(matchParent, Utils.getRealPixel(tempCoverHeight));
                coverImage.setLayoutParams(coverParams);
            }
            coverHeight = tempCoverHeight;
        }
    }

    /**
     * Wires paging and pull callbacks. Pull-down reloads page 1 and stretches the cover with the
     * pull offset. Pull-up fetches the next pageNumber and disables pull-down until
     * setOpusListInfo enables it again. The scroll listener drives GIF playback, the header slide
     * and cover shrinking.
     */
    public void initListener(Context context) {

        keyboardHelper.setTextWatcherListener(new CustomTextWatcher.TextWatcherListener() {

            @Override
            public void textChanged(CharSequence s, int start, int count, int after) {
            }
        });

        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                pageNumber = 1;
                refreshing = true;
                getActivityInfo();
            }

            @Override
            public void onPull(float offset) {
                updateCoverHeight((int) offset);
            }
        });
        listView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {

            @Override
            public void onPullupRefresh() {
                if (active) {
                    getActivityInfo();
                    listView.isLoadingMore();
                    refreshLayout.setNotPullDownRefresh(true);
                }
            }
        });


        listView.setCustomOnScrollListener(new ScrollListener());
    }

    /**
     * Tracks the scroll of the first visible row between callbacks. When fromTopicParams is set,
     * it slides the overlay header away while scrolling down the list and back while scrolling up
     * or at the top.
     */
    private class ScrollListener implements AbsListView.OnScrollListener {

        /**
         * scrollDistance is the last scroll step, lastScrollY and distanceY hold the first row's
         * offset, lastFirstPosition is the previous first row, count and recordIndex pace the
         * slide decisions, and animDuration sets the slide length.
         */
        private int scrollDistance = 0;
        private int distanceTotal = 0;
        private int lastScrollY = 0;
        private int distanceY = 0;
        private int lastFirstPosition = 0;
        private int count = 0;
        private int recordIndex = 5;
        private int animDuration = 300;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (!active) return;
            updateGifPlayback(view, visibleItemCount);
            if (view.getChildAt(0) == null) return;

            if (fromTopicParams) {
                View rootView = view.getChildAt(0);
                int top = rootView.getTop();
                // A step is measured only while the same row stays first and is offset. Any other
                // case resets the tracking.
                if (top != 0 && firstVisibleItem == lastFirstPosition) {
                    distanceY = -view.getChildAt(0).getTop();
                } else {
                    distanceY = 0;
                    lastScrollY = 0;
                    scrollDistance = 0;
                }
                scrollDistance = distanceY - lastScrollY;
                lastScrollY = distanceY;
                lastFirstPosition = firstVisibleItem;
                // After a reset, the first measured step equals the whole offset, so it is zeroed
                // to avoid a false jump. For example, an offset of 30 right after a reset gives a
                // step of 30, which becomes 0.
                if (distanceY == scrollDistance) {
                    scrollDistance = 0;
                }
                // count reaches recordIndex on every fifth measured callback. That same call
                // decides the slide from its own step and sets count back to 0 at the end, so
                // decisions are made once per five callbacks. Reaching the top row forces the show
                // case at any call.
                if (count < recordIndex) {
                    distanceTotal += scrollDistance;
                    count++;

                } else {
                    scrollDistance = distanceTotal / count;
                    distanceTotal = 0;
                }
                if ((count >= recordIndex && scrollDistance < 0) || firstVisibleItem == 0) {
                    if (!headerVisible && !headerAnimating) {
                        // Slides the overlay back down from 80 units above and fades the
                        // enter-circle bar in. OpusAnimationListener flips headerVisible when the
                        // slide ends.
                        TranslateAnimation animation =
                                new TranslateAnimation(0, 0, -Utils.getRealPixel(80), 0);
                        animation.setDuration(animDuration);
                        animation.setFillAfter(true);
                        animation.setAnimationListener(new OpusAnimationListener());
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                        alphaAnimation.setDuration(animDuration);
                        alphaAnimation.setFillAfter(true);
                        contentLayout.startAnimation(animation);
                        enterCircleLayout.startAnimation(alphaAnimation);
                    }
                } else if (count >= recordIndex && scrollDistance > 0 && firstVisibleItem != 0) {
                    if (headerVisible && !headerAnimating) {
                        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -Utils.getRealPixel(80));
                        animation.setDuration(animDuration);
                        animation.setFillAfter(true);
                        animation.setAnimationListener(new OpusAnimationListener());
                        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                        alphaAnimation.setDuration(animDuration);
                        alphaAnimation.setFillAfter(true);
                        contentLayout.startAnimation(animation);
                        enterCircleLayout.startAnimation(alphaAnimation);
                    }
                }
                if (count >= recordIndex) {
                    count = 0;
                }
            }
            // List position of the cover row: 1 when the spacer row precedes it, which happens
            // when fromTopicParams is set, and 0 otherwise.
            int scroll = (fromTopicParams) ? 1 : 0;
            // The cover shrinks only while its row is first and partly scrolled off. The top is
            // then negative, for example -40, which updateCoverHeight turns into a smaller height.
            if (-view.getChildAt(0).getTop() > 0 && firstVisibleItem == scroll) {
                int y = view.getChildAt(0).getTop();
                updateCoverHeight(y);
            }
            Log.e("ttttt", "" + view.getChildAt(0).getTop());
        }
    }

    /**
     * Bookkeeping around each slide. The start sets headerAnimating, makes the bar visible so it
     * can animate, and paints the spacer white when hiding begins. The end flips headerVisible,
     * clears the fade, and either hides the bar or makes the spacer transparent again.
     */
    private class OpusAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
            headerAnimating = true;
            enterCircleLayout.setVisibility(View.VISIBLE);
            if (headerVisible) {
                topBarLayout.setBackgroundColor(Color.WHITE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            enterCircleLayout.clearAnimation();
            headerVisible = !headerVisible;
            headerAnimating = false;
            if (!headerVisible) {
                enterCircleLayout.setVisibility(View.INVISIBLE);
            } else {
                topBarLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * WebView downloads are handed to whatever app handles ACTION_VIEW for the URL.
     */
    private class WebDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {

            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            getContext().startActivity(intent);
        }
    }


    /**
     * Scales the image with Utils.scaleBitmap at size 150 and shares the link to WeChat.
     * isSharedPyq is true from the friend entry and false from the friend-circle entry.
     */
    private void shareActivity(Bitmap shareBitmap, String title, String content, String url,
                               boolean isSharedPyq) {
        Bitmap temp = shareBitmap;
        if (shareBitmap != null) {
            temp = Utils.scaleBitmap(shareBitmap, 150);
        }
        shareManager.shareUrlToWx(temp, url, content, title, isSharedPyq);
    }


    /**
     * Loads the activity detail and the current opus page on a background thread.
     */
    private void getActivityInfo() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The request carries topic_id, page and page_size. If the call throws,
                // activityInfo keeps its previous value and is still handled below.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("topic_id", topicId);
                    obj.put("page", pageNumber);
                    obj.put("page_size", PAGE_SIZE);
                    activityInfo = NetworkApi.getActivityDetail(obj);
                    // A fixed 200 ms pause on the worker thread before the result is posted.
                    Thread.sleep(200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                uiHandlerPost.post(new Runnable() {

                    @Override
                    public void run() {
                        // The result is handled on the main thread, and only while the page is
                        // open.
                        if (active) {
                            if (activityInfo != null) {
                                if (activityInfo.result.code == 0) {
                                    // Only page 1 rebuilds the header; later pages only append
                                    // works.
                                    if (pageNumber == 1) {
                                        listView.setHasMore(true);
                                        fillActivityInfo(activityInfo, activityInfo.cssUrl, activityInfo.shareLogoUrl);
                                    }
                                    setOpusListInfo(activityInfo.opusList);
                                    pageNumber++;
                                } else {
                                    // A non-zero result code shows the server message in the empty
                                    // layout, hides the share button, and ends loading with no
                                    // rows.
                                    emptyLayout.setVisibility(VISIBLE);
                                    emptyText.setText(activityInfo.result.message);
                                    moreButton.setVisibility(GONE);
                                    setOpusListInfo(null);
                                }
                                if (fromTopicParams) {
                                    // Lowers the refresh spinner's final resting offset by 80
                                    // units so it clears the overlay bar.
                                    refreshLayout.setSpinnerFinalOffset(Utils.getRealPixel(80));
                                }
                                listView.refreshFinish();
                            } else {
                                // A null response ends loading without rows and shows a network
                                // error toast.
                                setOpusListInfo(null);
                                DialogUtils.showToast(getContext(), getContext().getString(R.string.network_error), Toast.LENGTH_SHORT, 0);
                            }
                        }
                    }
                });
            }
        }).start();
    }


    /**
     * Fills every header row from a page-1 response and activates the cover and topic rows. A
     * non-zero result code shows the empty layout and stops. Several lines read the activityInfo
     * field directly rather than info, and the two refer to the same object when called from
     * getActivityInfo.
     */
    private void fillActivityInfo(final ApiModels.ActivityInfo info, String cssUrl, String shareLogoUrl) {
        if (!active) return;
        if (info == null) return;


        listAdapter.setActive(headerFrame, true);
        listAdapter.setActive(topicLayout, true);

        if (info.result.code != 0) {
            emptyLayout.setVisibility(VISIBLE);
            return;
        } else {
            circleId = info.circleId;
            emptyLayout.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(info.coverUrl)) {
            // The cover is requested at 720 pixels and shown without rounding. The avatar below is
            // requested at 150 and rounded.
            loadImageInto(info.coverUrl, coverImage, Utils.getRealPixel(720), false);
        }
        if (!TextUtils.isEmpty(info.likeCount))
            likeCountView.setText(info.likeCount);
        if (!TextUtils.isEmpty(info.opusCount)) {
            articleCountView.setText(info.opusCount);
        }
        // Publisher info

        if (info.isMaster == 0) {
            masterIcon.setVisibility(INVISIBLE);
        } else if (info.isMaster == 1) {
            masterIcon.setVisibility(VISIBLE);
        }

        avatarView.setBackgroundResource(R.drawable.avatar_icon_default_bg4);
        avatarView.setPadding(1, 1, 1, 1);
        loadImageInto(info.avatarUrl, avatarView, 150, true);

        if (!TextUtils.isEmpty(info.userId)) {
            avatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionTracker.track(R.string.活动_活动所在页面_活动_点击发布用户头像_昵称);
                    if (ViewOnClickAction.viewOnClick(
                            R.integer.圈子首页_圈子主页_帖子主页_单层楼_点头像)) {
                        openUserPage(info.userId);
                    }
                }
            });
        }

        titleText.setText(info.title);
        circleNameView.setText(info.circleName);

        nameView.setText(info.nickname);
        timeView.setText(info.timeText);
        if (!TextUtils.isEmpty(info.timeText)) {
            timeLayout.setVisibility(VISIBLE);
            timeText.setText(info.timeText);
        } else {
            timeLayout.setVisibility(GONE);
        }
        // Whether the circle icon URL is present decides circleClosed, which gates the
        // enter-circle tap.
        if (!TextUtils.isEmpty(info.circleIconUrl)) {
            circleClosed = false;
            loadRoundedImage(info.circleIconUrl, circleIcon, 100);
        } else {
            circleClosed = true;
            circleIcon.setBackgroundResource(R.drawable.default_circle_icon_bg);
        }
        // Gender icon
        if (activityInfo.sex.equals("男")) {
            genderIcon.setImageResource(R.drawable.user_male_icon);
        } else {
            genderIcon.setImageResource(R.drawable.user_female_icon);
        }
        if (!TextUtils.isEmpty(activityInfo.content) && !TextUtils.isEmpty(cssUrl)) {
            // The body HTML is wrapped with a CSS @import of cssUrl. Loading with the
            // android_asset base URL resolves relative references against the app's assets.
            // Nothing loads unless both content and cssUrl are non-empty.
            String url = Utils.getFullHtmlData(activityInfo.content, "@import url(\"" + cssUrl + "\");", null);
            if (!TextUtils.isEmpty(url))
                webView.loadDataWithBaseURL("file:///android_asset/", url, "text/html", "utf-8", "");
        }
        if (!TextUtils.isEmpty(info.joinButtonText)) {
            joinText.setText(info.joinButtonText);
        }
        // Only two combinations change the bottom controls. Joined and running (status 1) shows
        // the join button and, if there are no works, the invitation row. Not joined and not
        // running hides both and shows endText when present. Integer.parseInt needs opusCount to
        // be a decimal string whenever opusList is non-null.
        if (info.joinState == 1 && info.status == STATUS_1) {
            bottomBar.setVisibility(GONE);
            joinButtonLayout.setVisibility(VISIBLE);
            if (info.opusList != null && Integer.parseInt(info.opusCount) > 0) {
                listAdapter.setActive(newOpusLayout, false);
            } else {
                listAdapter.setActive(newOpusLayout, true);
            }
        } else if (info.joinState == 0 && info.status != STATUS_1) {
            joinButtonLayout.setVisibility(GONE);
            listAdapter.setActive(newOpusLayout, false);
            if (!TextUtils.isEmpty(info.endText)) {
                bottomBarText.setText(info.endText);
                bottomBar.setVisibility(VISIBLE);
            }
        }
        // The follow button appears only for followState "none" or "fans" and an author other than
        // the logged-in user. Other states hide it, and an empty followState leaves it as it was.
        if (Configure.getLoginUid() != info.userId && !TextUtils.isEmpty(info.followState)) {
            if (info.followState.equals("none") || info.followState.equals("fans")) {
                if (info.userId.equals(Configure.getLoginUid())) {
                    followButton.setVisibility(GONE);
                } else {
                    followButton.setVisibility(View.VISIBLE);
                }
            } else {
                followButton.setVisibility(GONE);
            }
        }
        if (info.opusList != null && Integer.parseInt(info.opusCount) > 0) {
            listView.setHasMore(true);
        } else {
            listView.setHasMore(false);
        }

        // The bridge is exposed to page scripts as "clickOnAndroid". Its methods run off the main
        // thread, so each one posts its page navigation to uiHandlerPost. A photo click opens the
        // image browser at that index only when the activity has images, and a link click opens
        // the trimmed text as a URL.
        JsToAndroidInterface jtai = new JsToAndroidInterface();
        jtai.setOnClickListener(new JsToAndroidInterface.OnPhotoClickListener() {

            @Override
            public void onPhotoClick(final int pos) {
                Utils.hideInput((Activity) getContext());
                if (info.images != null && info.images.length > 0) {
                    uiHandlerPost.post(new Runnable() {
                        @Override
                        public void run() {
                            ImageBroser browser = new ImageBroser(getContext());
                            browser.setImages(info.images, pos);
                            AppContext.pageNavigator.openPage(browser);
                        }
                    });
                }
            }

            @Override
            public void onLinkClick(final String text) {
                Utils.hideInput((Activity) getContext());
                uiHandlerPost.post(new Runnable() {
                    @Override
                    public void run() {
                        AppContext.pageNavigator.openUrl(text.trim());
                    }
                });
            }
        });
        webView.addJavascriptInterface(jtai, "clickOnAndroid");

        // fromTopicParams decides whether the overlay bar and its spacer row are shown.
        if (fromTopicParams) {
            enterCircleLayout.setVisibility(VISIBLE);
            listAdapter.setActive(topBarLayout, true);
        } else {
            enterCircleLayout.setVisibility(View.GONE);
            listAdapter.setActive(topBarLayout, false);
        }
    }


    /**
     * Clears the view first, so a failed or skipped load leaves it empty. The load is keyed by
     * url.hashCode() and applied only if the finished URL equals the requested one. corners rounds
     * the bitmap with BitmapUtil.toRoundBitmap. After onClose, imageLoader is null and nothing
     * loads.
     */
    private void loadImageInto(final String url, final ImageView imageView, int size,
                               final boolean corners) {
        imageView.setImageBitmap(null);
        if (!TextUtils.isEmpty(url) && imageLoader != null) {
            imageLoader.loadImage(url.hashCode(), url, size, new DnImg.OnDnImgListener() {

                @Override
                public void onProgress(String loadedUrl, int value, int total) {

                }

                @Override
                public void onFinish(String loadedUrl, String file, Bitmap bmp) {

                    if (bmp != null && loadedUrl.equals(url)) {
                        if (corners) {
                            Bitmap bitmap = BitmapUtil.toRoundBitmap(bmp);
                            imageView.setImageBitmap(bitmap);
                        } else {
                            imageView.setImageBitmap(bmp);
                        }
                    }
                }
            });
        }
    }

    /**
     * Like loadImageInto, but with no rounding pass, since the RoundedImageView draws the corner
     * radius itself.
     */
    private void loadRoundedImage(final String url, final RoundedImageView imageView, int size) {
        imageView.setImageBitmap(null);
        if (!TextUtils.isEmpty(url)) {
            imageLoader.loadImage(url.hashCode(), url, size, new DnImg.OnDnImgListener() {

                @Override
                public void onProgress(String loadedUrl, int value, int total) {

                }

                @Override
                public void onFinish(String loadedUrl, String file, Bitmap bmp) {

                    if (bmp != null && loadedUrl.equals(url)) {
                        imageView.setImageBitmap(bmp);
                    }
                }
            });
        }
    }
    /**
     * Shared match-parent params used both for the video view inside the fullscreen frame and for
     * the frame on the decor view.
     */
    protected static final FrameLayout.LayoutParams FULL_PARAMS =
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

    private void loadGlideImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * Hides the keyboard, then opens the user's profile page with the id passed through
     * callMethod.
     */
    private void openUserPage(String userId) {
        Utils.hideInput((Activity) getContext());
        final IPage pageProxy = PageLoader.loadPage(PageLoader.PAGE_SOMEONE, getContext());
        pageProxy.callMethod("setData", userId);
        AppContext.pageNavigator.openPage(pageProxy, 1);
    }

    /**
     * Ends every loading state and enables pull-down again, then merges a page of works. On a
     * refresh, the old rows are cleared only if the new list is non-empty, so a failed refresh
     * keeps what was shown. An empty or null list stops paging. For example, a refresh returning 5
     * works replaces the list, and a following page of 3 grows it to 8.
     */
    private void setOpusListInfo(List<CommunityData.FeedPost> list) {
        listView.refreshFinish();
        refreshLayout.setRefreshing(false);
        refreshLayout.setNotPullDownRefresh(false);
        if (refreshing) {
            refreshing = false;
            listView.setHasMore(true);
            if (list != null && list.size() > 0) {
                opusList.clear();
            }
        }

        if (list == null || list.size() == 0) {
            listView.setHasMore(false);
        } else {
            if (list == null || !active)
                return;
            listAdapter.setActive(newOpusBar, true);
            opusList.addAll(list);
            opusAdapter.notifyDataSetChanged();
            if (list.size() < PAGE_SIZE) {
            }
        }
    }

    /**
     * Entry point for the layout with the overlay bar: it sets fromTopicParams before building.
     * getActivityID below clears the flag, and the two-argument overload leaves it as it is.
     */
    public void getActivityID2(int activityId) {
        fromTopicParams = true;
        topicId = String.valueOf(activityId);
        loadActivity(activityId);
    }

    public void getActivityID(int activityId) {
        fromTopicParams = false;
        topicId = String.valueOf(activityId);
        loadActivity(activityId);
    }


    public void getActivityID(int activityId, String isAdded) {
        topicId = String.valueOf(activityId);
        loadActivity(activityId);
    }


    /**
     * Reads "topic_id" from the parameters. A missing or non-numeric value makes Integer.valueOf
     * throw before super.setParams runs.
     */
    @Override
    public void setParams(HashMap<String, String> params) {
        fromTopicParams = true;
        topicId = params.get("topic_id");
        loadActivity(Integer.valueOf(topicId));
        super.setParams(params);
    }


    /**
     * Builds the whole view tree and registers listeners through initialize, then reflects queued
     * uploads in the header. Uploads found already finished trigger the first page-1 load through
     * message 2.
     */
    private void loadActivity(int activityId) {
        initialize(getContext());
        dispatchPendingUploads();
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {

        // Request 0 is the camera launched by launchCameraIntent. If no capture file exists, the
        // result goes straight to the base page. Otherwise the photo is cropped and published.
        // Every other result also reaches shareManager once a share has been started.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    File file = new File(avatarTempPath);
                    if (!file.exists()) {
                        return super.onActivityResult_2(requestCode, resultCode, data);
                    }
                    if (resultCode == -1 && file.exists()) {
                        PulishShowPageV2.isPageIn = 5;
                        clipAndPublishImage(avatarTempPath, true);
                    }
                    break;
            }
        }
        if (shareManager != null) {
            shareManager.onActivityResult(requestCode, resultCode, data);
        }
        return super.onActivityResult_2(requestCode, resultCode, data);
    }


    /**
     * With type 1, the loaded bitmap, which may be null, becomes the WeChat and Weibo share image.
     * onClose recycles it.
     */
    private void loadShareThumbnail(String url, final int type) {
        if (!TextUtils.isEmpty(url) && imageLoader != null) {
            imageLoader.loadImage(url.hashCode(), url, 150, new DnImg.OnDnImgListener() {

                @Override
                public void onProgress(String loadedUrl, int value, int total) {

                }

                @Override
                public void onFinish(String loadedUrl, String file, Bitmap bmp) {

                    if (type == 1) {
                        shareBitmap = bmp;
                    }
                }
            });
        }
    }

    /**
     * Opens the picker for up to nine photos. Only the first chosen file is checked to exist and
     * be non-empty. A single GIF is published directly; anything else goes to the crop page with
     * deleteFile false. Every chosen path is also appended to selectedImages.
     */
    private void pickPhotos() {
        PulishShowPageV2.isPageIn = 5;
        final MPhotoPickerPage page = (MPhotoPickerPage) PageLoader.loadPage(PageLoader.PAGE_PHOTO_PICKER, getContext());
        page.setChooseMaxNumber(9);
        page.setQuitWithoutDialog(true);
        page.setMode(1, true, true);
        page.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {

            @Override
            public void onCancel(View v) {
            }
        });
        page.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {

            @Override
            public void onChoose(String[] paths) {
                AppContext.pageNavigator.closePage(page);
                if (paths == null || paths.length == 0) {
                    DialogUtils.showToast(getContext(), getContext().getString(R.string.select_photo_error), 0, 0);
                    return;
                }
                File file = new File(paths[0]);
                if (file.exists() && file.length() != 0) {
                    if (paths.length == 1 && paths[0].toLowerCase().endsWith("gif")) {
                        publishGif(paths[0]);
                    } else {
                        final ApiModels.PublishInfo info = new ApiModels.PublishInfo();
                        info.topicId = activityInfo.topicId;
                        info.topicName = activityInfo.topicTitle;
                        final OpusImageClipPageNew clipPage =
                                (OpusImageClipPageNew) PageLoader.loadPage(PageLoader.PAGE_CLIP_IMAGE_NEW, getContext());
                        AppContext.pageNavigator.openPage(clipPage, true);
                        clipPage.callMethod("setData", Utils.arrayToList(paths), false);
                        clipPage
                                .callMethod("setOnClipFinishListener", new OpusImageClipPageNew.ClipFinishListener() {

                                    @Override
                                    public void onClipFinish(List<ApiModels.ClipItem> paths) {

                                        final PulishShowPageV2 pulishShowPage =
                                                (PulishShowPageV2) PageLoader.loadPage(
                                                        PageLoader.PAGE_PULISHSHOW1, getContext());
                                        AppContext.pageNavigator.openPage(pulishShowPage, true);
                                        if (paths != null) {
                                            pulishShowPage.callMethod("setData2", info,
                                                    paths);
                                        }

                                        pulishShowPage.callMethod("setOnCompleted",
                                                new OnCompleteListener() {

                                                    @Override
                                                    public void onComplete() {
                                                        clipPage.releseRes();
                                                    }
                                                });
                                    }
                                });
                    }
                    for (int i = 0, size = paths.length; i < size; i++) {
                        selectedImages.add(paths[i]);
                    }
                } else {
                    DialogUtils.showToast(getContext(), getContext().getString(R.string.can_not_load_the_photo), 0, 0);
                }
            }
        });
        AppContext.pageNavigator.openPage(page, 3);
    }

    @Override
    public boolean onBack() {
        return super.onBack();
    }


    /**
     * Uses reflection to null a static config callback inside WebView internals: through the
     * mWebViewCore and mBrowserFrame chain below API 16, and on the BrowserFrame class otherwise.
     * Missing classes or fields are swallowed, so where they do not exist this does nothing.
     */
    public void releaseAllWebViewCallback() {
        if (Build.VERSION.SDK_INT < 16) {
            try {
                Field field = WebView.class.getDeclaredField("mWebViewCore");
                field = field.getType().getDeclaredField("mBrowserFrame");
                field = field.getType().getDeclaredField("sConfigCallback");
                field.setAccessible(true);
                field.set(null, null);
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
            }
        } else {
            try {
                Field sConfigCallback = Class.forName("android.webkit.BrowserFrame").getDeclaredField("sConfigCallback");
                if (sConfigCallback != null) {
                    sConfigCallback.setAccessible(true);
                    sConfigCallback.set(null, null);
                }
            } catch (NoSuchFieldException e) {
            } catch (ClassNotFoundException e) {
            } catch (IllegalAccessException e) {
            }
        }
    }

    @Override
    public void onPageResult(int type, String[] bundleKeys, HashMap<String, Object> bundle) {
        super.onPageResult(type, bundleKeys, bundle);
        // The first bundle key holds the returned media path. Type 1 crops an image, type 2 opens
        // the video cutter with the activity's topic, and type 3 publishes a GIF. A cached
        // ActivityInfo left in pageCache replaces the current one and the cache is cleared, but
        // only when one was already loaded.
        if (bundleKeys.length > 0) {
            if (this.activityInfo != null && AppContext.pageCache != null && AppContext.pageCache.data != null && AppContext.pageCache.data instanceof ApiModels.ActivityInfo) {
                this.activityInfo = (ApiModels.ActivityInfo) AppContext.pageCache.data;
                AppContext.pageCache.clear();
            }
            if (type == 1) {
                clipAndPublishImage(bundleKeys[0], true);
            } else if (type == 2) {
                PulishShowPageV2.isPageIn = 5;
                ApiModels.PublishInfo info = new ApiModels.PublishInfo();
                info.topicId = activityInfo.topicId;
                info.topicName = activityInfo.topicTitle;
                CutVideoPage page = (CutVideoPage) PageLoader.loadPage(PageLoader.PAGE_CUT_VIDEO, getContext());
                page.setVideoUrl(bundleKeys[0]);
                page.setActivityInfo(info);
                AppContext.pageNavigator.openPage(page);
            } else if (type == 3) {
                publishGif(bundleKeys[0]);
            }
        }
    }

    /**
     * active is cleared first so queued results and messages stop touching views. Bitmaps, the
     * event listener, the adapters and the loader are released next. The WebView is destroyed
     * before its static callback is cleared, pending runnables are dropped, and Glide's memory
     * cache is emptied.
     */
    @Override
    public void onClose() {
        active = false;
        if (tempBitmap != null) {
            tempBitmap.recycle();
            tempBitmap = null;
        }
        if (shareBitmap != null) {
            shareBitmap.recycle();
            shareBitmap = null;
        }
        if (uploadListener != null)
            Event.removeListener(uploadListener);
        if (opusAdapter != null) opusAdapter.release();
        if (imageLoader != null) {
            imageLoader.close();
            imageLoader = null;
        }
        if (defaultIcon != null) {
            defaultIcon.recycle();
            defaultIcon = null;
        }
        if (listView != null) {
            listView.setAdapter(null);
            listAdapter = null;
        }
        webView.removeAllViews();
        webView.destroy();
        releaseAllWebViewCallback();
        uiHandlerPost.removeCallbacksAndMessages(null);
        Glide.get(getContext()).clearMemory();
        super.onClose();
    }

    /**
     * Black full-screen holder for web video. It consumes every touch so taps do not reach the
     * page behind the video.
     */
    static class TouchBlockingFrameLayout extends FrameLayout {
        public TouchBlockingFrameLayout(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }
    }
}
