/*
 * Shows one circle thread as a scrolling page: a header with the author, circle and HTML body, a
 * like/reply/more bar, then the paged replies, plus a strip that tracks an upload still in
 * progress for this thread. A caller enters through getNoteParamInfo or getThreadID, which run
 * intiMethod: initialize builds the views and listeners and registers for events, getThreadInfo
 * fetches the detail, and checkProgress restores any upload state. Most server actions follow one
 * pattern: a worker thread sends thread_id, the login uid and the token, then posts the result
 * through mHandler to a matching set...Data method that updates flags and views on the main
 * thread. Replies page through since_id or max_id depending on the isRefresh and isSpeaking flags.
 * Events from elsewhere feed the same result handlers, and onClose recycles the share thumbnails
 * and unregisters the listener.
 */
package com.gardenix.common.circle;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.utils.MyBitmapFactoryV2;

import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.UserPermissionManager;
import com.garnefen.circle.XAlien;
import com.gardenix.common.friendbytag.GetCallBackMsg;
import com.gardenix.common.friendbytag.ShareMorePage;
import com.gardenix.common.friendpage.BitmapUtil;
import com.gardenix.common.friendpage.DialogUtils;
import com.gardenix.common.friendpage.OpusDetailShowView;
import com.gardenix.common.mergeadapter.MergeAdapter;
import com.gardenix.common.photopicker.ImageBrowserNoTitle;
import com.gardenix.common.serverapi.ServiceUtils;
import com.gardenix.common.share.ShareCore;
import com.gardenix.ctrls.CustomAlertDialog;
import com.gardenix.ctrls.PullupRefreshListview;
import com.gardenix.ctrls.RefreshableView;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.Event;
import com.gardenix.framework.EventId;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.ImageUtils;
import com.gardenix.utils.ListViewImgLoader;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Page for one thread's detail and replies. The constructors build nothing, so one of the public
 * entry points (getThreadID or getNoteParamInfo) must run before the page is shown; they create
 * every view, adapter and listener that the handlers below rely on.
 */
public class ReplayTopicNew3 extends BasePage {
    /**
     * Shorthand layout sizes, reused by every LayoutParams built in initView.
     */
    private static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
    private static final int MP = LinearLayout.LayoutParams.MATCH_PARENT;
    /**
     * Sent as page_size on each reply request, so each load-more asks for at most 10 replies.
     */
    private static final int PAGE_SIZE = 10;

    private FrameLayout actionbar_layout1;
    private ImageView actionBtnMore;
    private ImageView reSpeak;
    private LinearLayout sLayout;
    private View sline1;
    private View sline2;
    private TextView sTextView;
    /**
     * Image loader for avatars, circle icons and share thumbnails. It is paused and resumed with
     * the page and closed in onClose.
     */
    private ListViewImgLoader mLoader;

    private ImageView cancleSpeak;
    /**
     * Set by pull-down refresh. It makes getReplyListInfo send since_id instead of max_id and
     * makes setReplyListInfo replace the list rather than append; it is cleared once the response
     * is handled.
     */
    private boolean isRefresh = false;
    /**
     * Set when a REFRESH_CIRCLE_SPEAKING event arrives after a reply is posted. It works like
     * isRefresh, so the next load starts from since_id 0 and replaces the list.
     */
    private boolean isSpeaking = false;

    /**
     * Decides whether the circle header row (cLayout) is shown. getThreadID(int) sets it to true
     * and getNoteParamInfo sets it to false, both before initView reads it.
     */
    private boolean mVisiableFlag = false;
    /**
     * Like count shown next to the like icon. It is parsed from topic_praise_num and then moved by
     * one after each successful like or unlike.
     */
    private int likeCount = 0;

    /**
     * Null until a detail response with code 0 arrives; every menu, reply and like handler checks
     * it before use.
     */
    private CircleInfo.CircleTopicInfo mTopicInfo = null;

    /**
     * is_top and is_collect start from the detail response and are then flipped by the top and
     * collect result handlers; the menus read them to pick which item to offer.
     */
    private boolean is_top = false;
    private boolean can_top = false;
    /**
     * Only ever set to true, in setThreadData, when the logged-in uid equals the thread author's
     * id; it adds the delete item to the more menu.
     */
    private boolean can_delete = false;
    private boolean is_collect = false;

    /**
     * Reset to 0 on refresh or after posting, and sent as since_id in that case.
     */
    private int mSinceId = 0;
    /**
     * Paging cursor for load-more: setReplyListInfo stores the topic_id of the last reply
     * received, and the next request without either flag sends it as max_id.
     */
    private int mMaxId = 0;
    /**
     * Created during construction, so it posts to the looper of the thread that builds the page;
     * every worker thread hands its result back through it.
     */
    private Handler mHandler = new Handler();

    /**
     * aniView plays animationSet, taken from an OpusDetailShowView, when a like is sent; the
     * listener in initListener hides it again when the animation ends.
     */
    private ImageView aniView;
    private AnimationSet animationSet;
    /**
     * Starts true and is not reassigned in this class, so each like plays the animation.
     */
    private boolean aniFlag = true;
    private OpusDetailShowView opus;

    /**
     * True when the detail carries a circle icon URL and false otherwise. Tapping the circle
     * header opens the circle page only while this is true; otherwise it shows a "circle closed"
     * toast.
     */
    private boolean isClose = true;
    private String threadFirstUrl = null;
    /**
     * Share thumbnails filled by getimage: type 1 for the thread menu, 2 for the more menu,
     * anything else for a reply's menu. Each is null until its download finishes, and the share
     * callbacks then fall back to the launcher icon. onClose recycles all three.
     */
    private Bitmap threadFirstPic = null;
    private Bitmap otherFirstPic = null;
    private Bitmap childotherFirstPic = null;
    /**
     * Written by the worker threads and then read by the runnable they post to the main thread;
     * each holds the latest response.
     */
    private CircleInfo.CircleTopicInfo mCircleTopicInfo = null;
    private CircleInfo.ReplyListInfos mReplyListInfos = null;

    private ArrayList<String> mImgs = new ArrayList<>();
    /**
     * Routes events from other pages to this page. Each branch casts params by position, so
     * senders must pass the types shown here.
     */
    private Event.OnEventListener mEventListener = new Event.OnEventListener() {
        @Override
        public void onEvent(EventId event, Object[] params) {
            // A reply to this thread was just posted: reload replies from since_id 0 with
            // isSpeaking set so the list is replaced, and hide the upload strip and clear the
            // manager's in-progress flag.
            if (event == EventId.REFRESH_CIRCLE_SPEAKING) {
                mSinceId = 0;
                isSpeaking = true;
                getReplyListInfo();
                sendBar.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                SpeakThreadManager.getInstance().setIsprogress(false);
            }
            // params[0] is the new top state and params[1] the server result. The result is
            // applied only when the state differs from is_top, so an event that matches the
            // current state changes nothing (is_top true with params[0] true is skipped).
            if (event == EventId.POSTS_TO_TOP) {
                boolean zhidingFlag = (Boolean) params[0];
                if (zhidingFlag != is_top) {
                    if ((Boolean) params[0]) {
                        setZhidingData((CircleInfo.YONSuccessInfo) params[1]);
                    } else {
                        setCancelZhidingData((CircleInfo.YONSuccessInfo) params[1]);
                    }
                }
            }

            // Same rule as the top event: a collect result from elsewhere is applied only when it
            // changes is_collect.
            if (event == EventId.POSTS_TO_COLLECT) {
                if (is_collect != (Boolean) params[0]) {
                    if ((Boolean) params[0]) {
                        setCollectThreadData((CircleInfo.YONSuccessInfo) params[1]);
                    } else {
                        setCancelCollectThreadData((CircleInfo.YONSuccessInfo) params[1]);
                    }
                }
            }

            // Upload progress tick: params[0] is the progress value and params[1] the upload's
            // info. visitLoadView ignores ticks for other threads.
            if (event == EventId.SPEAK_LOADING) {
                visitLoadView((Integer) params[0], (SpeakThreadManager.SpeakInfo) params[1]);
            }

            // Upload ended. speakResult shows the failure state only for this thread and only when
            // the code is nonzero.
            if (event == EventId.SPEAK_FINISH) {
                speakResult((SpeakThreadManager.SpeakInfo) params[0]);
            }
        }
    };
    Bitmap mImgBmp01 = null;
    Bitmap mImgBmp02 = null;
    Bitmap mImgBmp03 = null;
    /**
     * Makes checkProgress load the upload thumbnails only once per page, even if it runs again.
     */
    private boolean isFirstLoadImage = false;

    /**
     * Stops background image work while the page is hidden; onResume restarts it.
     */
    @Override
    public void onPause() {
        if (mLoader != null) {
            mLoader.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        if (mLoader != null) {
            mLoader.resume();
        }

        super.onResume();
    }

    /**
     * Recycles the share thumbnails, so nothing may draw them after close. The listener is removed
     * so later events no longer reach a closed page.
     */
    @Override
    public void onClose() {
        if (threadFirstPic != null) {
            threadFirstPic.recycle();
        }

        if (otherFirstPic != null) {
            otherFirstPic.recycle();
        }

        if (childotherFirstPic != null) {
            childotherFirstPic.recycle();
        }
        if (mLoader != null) {
            mLoader.close();
        }
        // Without this removal the static Event registry would keep calling into this page after
        // it closes.
        if (mEventListener != null) {
            Event.removeListener(mEventListener);
        }
        super.onClose();
    }

    /**
     * The constructors only pass through to BasePage; the view tree is built later in initialize.
     */
    public ReplayTopicNew3(Context context) {
        super(context);
    }

    public ReplayTopicNew3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReplayTopicNew3(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The order matters: opus must exist before initListener attaches to its animation set;
     * adapter and mLoader must exist before initView adds views to them; and initView must run
     * before initListener, which uses mRefreshView, mListView and mTopicAdapter. The event
     * listener is registered last, once every view it touches exists.
     */
    public void initialize(Context context) {
        opus = new OpusDetailShowView(context);
        animationSet = opus.getAnimationSet();
        TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页);
        adapter = new MergeAdapter();
        mLoader = new ListViewImgLoader();
        // Memory cache of 1 * 1024 * 1024 = 1,048,576 bytes for decoded images; up to 6 visible
        // items are kept loaded.
        mLoader.setMemoryCacheSize(1 * 1024 * 1024);
        mLoader.setVisibleItemCount(6);
        initView(context);
        initListener(getContext());
        Event.addListener(mEventListener);

    }

    /**
     * Builds the whole tree. In the root: the action bar (id 1), the content column (id 2) below
     * it, and defaultLayout, which also sits below the action bar. The content column holds a
     * RefreshableView wrapping the list plus the bottom reply bar. The list's MergeAdapter shows,
     * in order, the thread header thLayout, the label row sLayout and the reply adapter. The same
     * ids are reused in different parents, which works because RelativeLayout rules only resolve
     * against siblings.
     */
    public void initView(Context context) {
        this.setBackgroundColor(0xffffffff);
        // Blocking progress dialog, shown only while deleteThread waits for the server.
        mDialog = new ProgressDialog(context);
        mDialog.setIcon(R.drawable.progressbar_anim_dark);
        mDialog.setCancelable(true);
        mDialog.setMessage("请稍后.....");
        p = new RelativeLayout.LayoutParams(MP, WC);
        p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        actionbar_layout1 = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.action_bar, null);
        tv_title = (TextView) actionbar_layout1.findViewById(R.id.action_bar_title);
        tv_title.setText("帖子详情");
        actionBtnMore = (ImageView) actionbar_layout1.findViewById(R.id.action_more);
        actionBtnMore.setVisibility(View.VISIBLE);
        actionBtnMore.setOnClickListener(listener);
        back = (ImageView) actionbar_layout1.findViewById(R.id.action_bar_back);
        back.setOnClickListener(listener);
        // Id 1 lets both the content column and defaultLayout anchor BELOW the action bar.
        actionbar_layout1.setId(1);
        addView(actionbar_layout1, p);


        // A one-pixel divider pinned to the bottom edge of the action bar.
        FrameLayout.LayoutParams vParams = new FrameLayout.LayoutParams(MP, 1);
        vParams.gravity = Gravity.BOTTOM;
        View vline = new View(context);
        vline.setBackgroundColor(0xfff0f0f0);
        actionbar_layout1.addView(vline, vParams);


        //圈子内容部分
        p = new RelativeLayout.LayoutParams(MP, MP);
        // Places the content column under the action bar so the two never overlap.
        p.addRule(RelativeLayout.BELOW, 1);

        LinearLayout layout = new LinearLayout(context);
        layout.setId(2);
        layout.setOrientation(LinearLayout.VERTICAL);
        addView(layout, p);
        // The thread header is the adapter's first item, so it scrolls together with the replies
        // instead of staying fixed.
        lv_lp = new AbsListView.LayoutParams(MP, WC);
        RelativeLayout thLayout = new RelativeLayout(context);
        thLayout.setLayoutParams(lv_lp);
        adapter.addView(thLayout);

        rl_lp = new RelativeLayout.LayoutParams(MP, WC);
        LinearLayout linearLayout = new LinearLayout(context);
        // Id 1 inside thLayout; the action row rLayout3 and the like animation aniView are placed
        // below it.
        linearLayout.setId(1);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        thLayout.addView(linearLayout, rl_lp);

        // Circle header row, 96 design units tall after Utils.getRealPixel scaling; its visibility
        // is set further down from mVisiableFlag.
        ll_lp = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(96));
        cLayout = new FrameLayout(context);
        cLayout.setBackgroundColor(0xffffffff);
        cLayout.setOnClickListener(listener);
        linearLayout.addView(cLayout, ll_lp);

        FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(Utils.getRealPixel(60), Utils.getRealPixel(60));
        fl_lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        fl_lp.leftMargin = Utils.getRealPixel(28);
        mCircleIcon = new ImageView(context);
        mCircleIcon.setBackgroundResource(R.drawable.notice_user_img_bg);
        cLayout.addView(mCircleIcon, fl_lp);

        FrameLayout.LayoutParams fl_lp1 = new FrameLayout.LayoutParams(WC, WC);
        fl_lp1.leftMargin = Utils.getRealPixel(100);
        fl_lp1.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        cText = new TextView(context);
        cText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        cText.setTextColor(0xff4c4c4c);
        cText.setMaxEms(12);
        cText.setSingleLine();
        cText.setEllipsize(TextUtils.TruncateAt.END);
        cText.setText("圈子名字");
        cLayout.addView(cText, fl_lp1);

        FrameLayout.LayoutParams fl_lp2 = new FrameLayout.LayoutParams(WC, WC);
        fl_lp2.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        mReplayIv = new ImageView(context);
        mReplayIv.setBackgroundResource(R.drawable.circle_replay_selector);
        cLayout.addView(mReplayIv, fl_lp2);

        // Upload progress strip. Everything in it starts hidden, and visitLoadView, checkProgress
        // and speakResult show and restyle it.
        View progressview = LayoutInflater.from(context).inflate(R.layout.circle_speak_loading, null);
        linearLayout.addView(progressview);
        sendBar = (ProgressBar) progressview.findViewById(R.id.speak_upload_progressbar);
        sendBar.setVisibility(View.GONE);
        // Progress values from SpeakThreadManager are read against a max of 100.
        sendBar.setMax(100);
        progressLayout = (RelativeLayout) progressview.findViewById(R.id.speak_progress_layout);
        progressLayout.setVisibility(View.GONE);
        proImgView = (ImageView) progressview.findViewById(R.id.speak_progress_imageview);
        proImgView01 = (ImageView) progressview.findViewById(R.id.speak_progress_imageview01);
        proImgView02 = (ImageView) progressview.findViewById(R.id.speak_progress_imageview02);
        proContent = (TextView) progressview.findViewById(R.id.speak_progress_content);
        reSpeak = (ImageView) progressview.findViewById(R.id.speak_progress_re_release);
        reSpeak.setOnClickListener(listener);
        reSpeak.setVisibility(View.GONE);
        cancleSpeak = (ImageView) progressview.findViewById(R.id.speak_progress_cancel);
        cancleSpeak.setOnClickListener(listener);
        state = (TextView) progressview.findViewById(R.id.speak_progress_state);


        // A 20-unit grey spacer between the circle/progress area and the author row.
        ll_lp = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(20));
        View line2 = new View(context);
        line2.setBackgroundColor(0xfff0f0f0);
        linearLayout.addView(line2, ll_lp);
        line2.setVisibility(View.VISIBLE);

        // This reads mVisiableFlag, so the entry point must have set it before initialize runs.
        if (mVisiableFlag) {
            cLayout.setVisibility(View.VISIBLE);
        } else {
            cLayout.setVisibility(View.GONE);
        }

        ll_lp = new LinearLayout.LayoutParams(MP, WC);
        LinearLayout threadLayout = new LinearLayout(context);
        threadLayout.setOrientation(LinearLayout.VERTICAL);
        threadLayout.setBackgroundColor(0xffffffff);

        linearLayout.addView(threadLayout, ll_lp);

        ll_lp = new LinearLayout.LayoutParams(MP, WC);
        LinearLayout mlayout = new LinearLayout(context);
        // Author row: avatar, then a column holding name, sex and level icons above the release
        // time, then the thread tag at the right.
        mlayout.setPadding(Utils.getRealPixel(30), Utils.getRealPixel(30), 0, 0);
        mlayout.setOrientation(LinearLayout.HORIZONTAL);
        threadLayout.addView(mlayout, ll_lp);

        ll_lp = new LinearLayout.LayoutParams(Utils.getRealPixel(75), Utils.getRealPixel(75));
        mTopImage = new ImageView(context);
        mTopImage.setBackgroundResource(R.drawable.notice_user_img_bg);
        mlayout.addView(mTopImage, ll_lp);

        LinearLayout layout2 = new LinearLayout(context);
        layout2.setOrientation(LinearLayout.VERTICAL);
        ll_lp = new LinearLayout.LayoutParams(WC, WC);
        ll_lp.setMargins(Utils.getRealPixel(10), 0, 0, 0);
        mlayout.addView(layout2, ll_lp);

        // 昵称，性别，等级
        LinearLayout nickNameSexLevelContainer = new LinearLayout(context);
        nickNameSexLevelContainer.setOrientation(LinearLayout.HORIZONTAL);
        ll_lp = new LinearLayout.LayoutParams(WC, WC);
        layout2.addView(nickNameSexLevelContainer, ll_lp);

        ll_lp = new LinearLayout.LayoutParams(WC, WC);
        mUserNameTv = new TextView(context);
        mUserNameTv.setTextColor(0xff000000);
        nickNameSexLevelContainer.addView(mUserNameTv, ll_lp);

        ll_lp = new LinearLayout.LayoutParams(WC, WC);
        ll_lp.gravity = Gravity.CENTER_VERTICAL;
        ll_lp.leftMargin = Utils.getRealPixel(5);
        mUserSex = new ImageView(context);
        mUserSex.setImageResource(R.drawable.user_male_icon);
        nickNameSexLevelContainer.addView(mUserSex, ll_lp);

        ll_lp = new LinearLayout.LayoutParams(WC, WC);
        ll_lp.gravity = Gravity.CENTER_VERTICAL;
        ll_lp.leftMargin = Utils.getRealPixel(5);
        mUserGrade = new ImageView(context);
        mUserGrade.setVisibility(View.GONE);
        nickNameSexLevelContainer.addView(mUserGrade, ll_lp);

        ll_lp = new LinearLayout.LayoutParams(WC, WC);
        LinearLayout tLayout = new LinearLayout(context);
        tLayout.setOrientation(LinearLayout.HORIZONTAL);
        layout2.addView(tLayout, ll_lp);

        ll_lp = new LinearLayout.LayoutParams(WC, WC);
        ImageView tvicon = new ImageView(context);
        ll_lp.gravity = Gravity.CENTER_VERTICAL;
        tvicon.setImageResource(R.drawable.comment_addtime_cion);
        tLayout.addView(tvicon, ll_lp);

        ll_lp = new LinearLayout.LayoutParams(WC, WC);
        mReleaseTime = new TextView(context);
        mReleaseTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        mReleaseTime.setTextColor(0xffbbbbbb);
        ll_lp.leftMargin = Utils.getRealPixel(5);
        tLayout.addView(mReleaseTime, ll_lp);

        // Weight 1 lets this box take the row's remaining width, which pushes the tag icon to the
        // right edge.
        ll_lp = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(60));
        ll_lp.weight = 1.0f;
        RelativeLayout mTLayout = new RelativeLayout(context);
        mlayout.addView(mTLayout, ll_lp);
        rl_lp = new RelativeLayout.LayoutParams(WC, WC);
        rl_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rl_lp.addRule(RelativeLayout.CENTER_VERTICAL);
        rl_lp.rightMargin = Utils.getRealPixel(40);
        ImageView tagIv = new ImageView(context);
        tagIv.setImageResource(R.drawable.circle_threader);
        mTLayout.addView(tagIv, rl_lp);

        // The thread body is HTML, so it is shown in a WebView.
        ll_lp = new LinearLayout.LayoutParams(MP, WC);
        mWebView = new WebView(context);
        linearLayout.addView(mWebView, ll_lp);
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setDefaultTextEncodingName("utf-8");
        // JavaScript must be on for the page to call the "openphoto" bridge that setThreadData
        // registers when the thread has images.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setAllowFileAccess(false);
        webSetting.setUseWideViewPort(false);
        // A fixed text zoom of 100 percent keeps the body at the CSS size whatever the system font
        // setting is.
        webSetting.setTextZoom(100);
        webSetting.setLoadWithOverviewMode(true);

        // Action row with like, reply and more, placed under the header block by the BELOW-1 rule.
        rl_lp = new RelativeLayout.LayoutParams(MP, WC);
        rl_lp.addRule(RelativeLayout.BELOW, 1);
        RelativeLayout rLayout3 = new RelativeLayout(context);
        rLayout3.setId(2);
        thLayout.addView(rLayout3, rl_lp);

        rl_lp = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel(80));
        rl_lp.addRule(RelativeLayout.CENTER_VERTICAL);

        FrameLayout layout3 = new FrameLayout(context);
        layout3.setBackgroundColor(0xffffffff);
        layout3.setPadding(Utils.getRealPixel(40), 0, Utils.getRealPixel(40), 0);
        rLayout3.addView(layout3, rl_lp);

        // Like sits at the left, reply in the centre and more at the right, each placed by
        // FrameLayout gravity inside layout3.
        likeContainer = new LinearLayout(context);
        likeContainer.setOnClickListener(listener);
        likeContainer.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams fl_lp3 = new FrameLayout.LayoutParams(WC, WC);
        fl_lp3.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        layout3.addView(likeContainer, fl_lp3);

        ll_lp = new LinearLayout.LayoutParams(WC, WC);
        ll_lp.gravity = Gravity.CENTER_VERTICAL;
        RelativeLayout likeRlayout = new RelativeLayout(context);
        likeContainer.addView(likeRlayout, ll_lp);
        likeIcon = new ImageView(context);
        likeIcon.setImageResource(R.drawable.opus_like_icon_selector);
        rl_lp = new RelativeLayout.LayoutParams(WC, WC);
        likeRlayout.addView(likeIcon, rl_lp);

        ll_lp = new LinearLayout.LayoutParams(WC, WC);
        ll_lp.gravity = Gravity.CENTER_VERTICAL;
        mPraiseTv = new TextView(context);
        mPraiseTv.setTextColor(getResources().getColorStateList(R.drawable.func_btn_txt_selector));
        mPraiseTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        mPraiseTv.setGravity(Gravity.CENTER);
        likeContainer.addView(mPraiseTv, ll_lp);

        replayContainer = new LinearLayout(context);
        replayContainer.setOnClickListener(listener);
        replayContainer.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams fl_lp4 = new FrameLayout.LayoutParams(WC, WC);
        fl_lp4.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        layout3.addView(replayContainer, fl_lp4);
        ImageView replayIcon = new ImageView(context);
        replayIcon.setImageResource(R.drawable.func_btn_img_selector);
        ll_lp = new LinearLayout.LayoutParams(WC, WC);
        ll_lp.gravity = Gravity.CENTER_VERTICAL;
        replayContainer.addView(replayIcon, ll_lp);

        ll_lp = new LinearLayout.LayoutParams(WC, WC);
        ll_lp.gravity = Gravity.CENTER_VERTICAL;
        mReplayTv = new TextView(context);
        mReplayTv.setTextColor(getResources().getColorStateList(R.drawable.func_btn_txt_selector));
        mReplayTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        mReplayTv.setGravity(Gravity.CENTER);
        mReplayTv.setText("回复");
        replayContainer.addView(mReplayTv, ll_lp);

        moreContainer = new LinearLayout(context);
        moreContainer.setOrientation(LinearLayout.HORIZONTAL);
        moreContainer.setOnClickListener(listener);
        FrameLayout.LayoutParams fl_lp5 = new FrameLayout.LayoutParams(WC, WC);
        fl_lp5.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        layout3.addView(moreContainer, fl_lp5);
        ImageView moreIcon = new ImageView(context);
        moreIcon.setImageResource(R.drawable.func_btn_img_selector2);
        ll_lp = new LinearLayout.LayoutParams(WC, WC);
        ll_lp.gravity = Gravity.CENTER_VERTICAL;
        moreContainer.addView(moreIcon, ll_lp);

        ll_lp = new LinearLayout.LayoutParams(WC, WC);
        ll_lp.gravity = Gravity.CENTER_VERTICAL;
        TextView tv_more = new TextView(context);
        tv_more.setTextColor(getResources().getColorStateList(R.drawable.func_btn_txt_selector));
        tv_more.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        tv_more.setGravity(Gravity.CENTER);
        tv_more.setText("更多");
        moreContainer.addView(tv_more, ll_lp);

        // Like animation icon, overlaid near the like button and kept GONE except while the
        // animation runs.
        rl_lp = new RelativeLayout.LayoutParams(Utils.getRealPixel(80), Utils.getRealPixel(79));
        rl_lp.addRule(RelativeLayout.BELOW, 1);
        rl_lp.leftMargin = Utils.getRealPixel(46);
        aniView = new ImageView(context);
        aniView.setImageResource(R.drawable.opus_like_animation_icon);
        aniView.setVisibility(View.GONE);
        aniView.setId(4);
        thLayout.addView(aniView, rl_lp);

        // Second adapter item: two lines around a "latest replies" label. All three stay GONE
        // until setReplyListInfo or setDeleteReplayData finds replies.
        lv_lp = new AbsListView.LayoutParams(MP, Utils.getRealPixel(70));
        sLayout = new LinearLayout(context);
        sLayout.setOrientation(LinearLayout.HORIZONTAL);
        sLayout.setLayoutParams(lv_lp);
        sLayout.setBackgroundColor(0x0ff0f0f0);
        sLayout.setGravity(Gravity.CENTER_VERTICAL);

        adapter.addView(sLayout);
        sline1 = new View(context);
        sline1.setBackgroundColor(0xffe5e5e5);
        ll_lp = new LinearLayout.LayoutParams(Utils.getRealPixel(270), 1);
        sline1.setVisibility(View.GONE);
        sLayout.addView(sline1, ll_lp);

        sTextView = new TextView(context);
        sTextView.setText("最新发言");
        sTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        sTextView.setVisibility(View.GONE);
        sTextView.setTextColor(0xffcccccc);
        sTextView.setGravity(Gravity.CENTER);
        ll_lp = new LinearLayout.LayoutParams(WC, WC);
        ll_lp.weight = 1.0f;
        sLayout.addView(sTextView, ll_lp);

        sline2 = new View(context);
        sline2.setBackgroundColor(0xffe5e5e5);
        ll_lp = new LinearLayout.LayoutParams(Utils.getRealPixel(270), 1);
        sline2.setVisibility(View.GONE);
        sLayout.addView(sline2, ll_lp);

        // Starts empty. Being added after the two header views puts each reply below them.
        mTopicAdapter = new ReplayTopicAdapter3(context, new ArrayList<>());
        adapter.addAdapter(mTopicAdapter);

        ll_lp = new LinearLayout.LayoutParams(MP, WC);
        ll_lp.weight = 1.0f;
        mRefreshView = new RefreshableView(context);
        mRefreshView.setOrientation(LinearLayout.VERTICAL);
        // Pull-down is off until the first reply response; setReplyListInfo turns it on.
        mRefreshView.setRefreshEnabled(false);
        mRefreshView.setLoadingBg(10);
        mRefreshView.setBackgroundColor(0xffededed);

        layout.addView(mRefreshView, ll_lp);

        ll_lp = new LinearLayout.LayoutParams(MP, MP);
        ll_lp.weight = 1.0f;
        // The list does the scrolling; pull-up at its end triggers load-more through the listener
        // set in initListener.
        mListView = new PullupRefreshListview(context);
        mListView.setDividerHeight(0);
        mListView.setAdapter(adapter);
        mListView.setBackgroundColor(0xffffffff);
        mListView.setOverScrollMode(AbsListView.OVER_SCROLL_NEVER);
        mRefreshView.addView(mListView, ll_lp);

        // 回复
        mTopicButtom = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.circle_topic_buttom, null);
        mTopicButtom.setOnClickListener(listener);
        mCircleSpeakTv = (TextView) mTopicButtom.findViewById(R.id.topic_speaking);
        mCircleSpeakTv.setTextColor(getResources().getColorStateList(R.drawable.circle_thread_info_speak_text_selector));
        layout.addView(mTopicButtom);


        // Shown over the content when the detail request returns a nonzero code. It is added last
        // to the root, so it draws above the content column.
        p = new RelativeLayout.LayoutParams(MP, MP);
        p.addRule(RelativeLayout.BELOW, 1);
        defaultLayout = new RelativeLayout(context);
        defaultLayout.setLayoutParams(p);
        defaultLayout.setBackgroundColor(0xffededed);
        defaultLayout.setVisibility(View.GONE);
        this.addView(defaultLayout);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(WC, WC);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageView icon = new ImageView(context);
        icon.setImageResource(R.drawable.delete_thread_default_icon);
        icon.setId(1);
        defaultLayout.addView(icon, params);

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(WC, WC);
        params1.topMargin = Utils.getRealPixel(42);
        params1.addRule(RelativeLayout.BELOW, 1);
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        TextView content = new TextView(context);
        content.setText("该内容已删除");
        content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        defaultLayout.addView(content, params1);

    }

    /**
     * Shows the failure state of an upload. An empty mThreadId means no thread has been set yet,
     * so nothing is compared.
     */
    private void speakResult(SpeakThreadManager.SpeakInfo speakInfo) {
        if (TextUtils.isEmpty(mThreadId))
            return;
        // Only uploads for this thread touch this page's strip.
        if (speakInfo.mThreadId == Integer.valueOf(mThreadId)) {
            // A nonzero code means failure: the retry button appears, 11 ems leaves room for it
            // beside the text, and the message is shown in red over the failure bar drawable.
            if (speakInfo != null && speakInfo.code != 0) {
                proContent.setMaxEms(11);
                reSpeak.setVisibility(View.VISIBLE);
                state.setText(speakInfo.message);
                state.setTextColor(0xffff6666);
                sendBar.setProgressDrawable(getResources().getDrawable(R.drawable.circle_fail_progress_bg));
            }
        }
    }

    /**
     * Puts the strip into the sending state on every progress tick. The retry button is hidden and
     * the text gets 14 ems, since nothing sits beside it.
     */
    private void visitLoadView(Integer uploadSize, SpeakThreadManager.SpeakInfo speakInfo) {
        if (TextUtils.isEmpty(mThreadId))
            return;
        // Ticks for other threads are ignored.
        if (speakInfo.mThreadId == Integer.valueOf(mThreadId)) {
            sendBar.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
            sendBar.setProgressDrawable(getResources().getDrawable(R.drawable.circle_progress_bg));
            sendBar.setProgress(uploadSize);
            state.setText("正在发送");
            state.setTextColor(0xff000000);
            reSpeak.setVisibility(View.GONE);
            proContent.setMaxEms(14);
            proContent.setText(speakInfo.content);
            // Thumbnails are decoded only when the manager asks for an image update and the upload
            // is not a retry; the flag is then cleared so later ticks do not decode them again.
            if (SpeakThreadManager.getInstance().getUpdateSpeakImage() && !SpeakThreadManager.getInstance().getIsReSpeakThread()) {
                setProgressImage(speakInfo.imgs);
                SpeakThreadManager.getInstance().setUpdateSpeakImage(false);
            }
        }
    }

    /**
     * Wires the animation, pull-down, pull-up and per-reply menu callbacks; it needs the objects
     * created in initView.
     */
    public void initListener(Context context) {
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the overlay once the like animation ends, so it does not stay on screen.
                aniView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mRefreshView.setRefreshListener(new RefreshableView.RefreshListener() {
            @Override
            public void onRefresh(RefreshableView view) {
                // Pull-down: since_id is reset to 0 and isRefresh makes getReplyListInfo send it,
                // so the first page reloads and replaces the list.
                mSinceId = 0;
                isRefresh = true;

                // The thread detail is reloaded as well, so counts and flags refresh with the
                // replies.
                getThreadInfo();
                // Turned off until setReplyListInfo re-enables it, so a second pull cannot start
                // an overlapping load.
                mRefreshView.setRefreshEnabled(false);
                getReplyListInfo();
            }

            @Override
            public void onDownHeight(int hight) {

            }
        });
        // Pull-up with neither flag set sends max_id, the last loaded reply's topic_id, to get the
        // next page.
        mListView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
            @Override
            public void onPullupRefresh() {
                getReplyListInfo();
                mRefreshView.setRefreshEnabled(false);
                mListView.isLoadingMore();
            }
        });

        // Builds the menu for one reply: its share targets, a delete item if allowed, and a report
        // item.
        mTopicAdapter.deleteFirFloorReplay3(new ReplayTopicAdapter3.DeleteReplayListener3() {
            @Override
            public void openMore(final CircleInfo.ReplyListInfo info) {
            	// Drops the thumbnail from the last reply menu before another may be loaded for
            	// this reply.
            	if(childotherFirstPic != null){
            		childotherFirstPic.recycle();
            		childotherFirstPic = null;
            	}
				Log.i("lwjTag", "圈子首页／圈子主页／帖子主页／单层楼_点更多");
                // Stored so the share callbacks and setDeleteReplayData know which reply the menu
                // was opened for.
                mDelReplayInfo = info;
                // The thumbnail loads asynchronously; if a share is tapped before it finishes,
                // childotherFirstPic is still null and the launcher icon is used.
                if (mTopicInfo != null) {
                    getimage(mDelReplayInfo.otInfo.ot_share_img_url, 3);
                }
                shareCore = ShareCore.getInstance(getContext());
                // The share sheet page is loaded by id; ToShareAndBack hands it the callbacks, and
                // addItem adds extra rows below.
                ipage = PageLoader.loadPage(1280187, getContext());
                ipage.callMethod("ToShareAndBack", new ShareMorePage.ShareToListener() {
                    @Override
                    public void toweixinfriend() {
                        TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_微信好友);
                        Log.i("lwjTag", "圈子首页／圈子主页／帖子主页／单层楼_点更多／微信好友");
                        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_square);
                        toweixin(childotherFirstPic == null ? thumb : childotherFirstPic, mDelReplayInfo.otInfo.ot_share_url, mDelReplayInfo.otInfo.ot_content, mDelReplayInfo.otInfo.ot_title, true);
                    }

                    ;

                    @Override
                    public void toweibo() {
                        TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_微博);
                        Log.i("lwjTag", "圈子首页／圈子主页／帖子主页／单层楼_点更多／微博");

                        shareSendListner();
                        GetCallBackMsg callBackMsg = new GetCallBackMsg(getContext());
                        XAlien.main.popupPage(callBackMsg);
                        //微博
                        if (mTopicInfo != null) {
                            // Fills slot 2 of ShareCore's static text arrays; sharetosinabySSO is
                            // then called with 2. The arrays are static, so the last menu to write
                            // them wins.
                            ShareCore.Weibotitle[2] = mDelReplayInfo.otInfo.ot_title;
                            ShareCore.Weibodec[2] = mDelReplayInfo.otInfo.ot_content;
                            ShareCore.WeiboWenAn[2] = '#' + mDelReplayInfo.otInfo.ot_other_title + '#' + mDelReplayInfo.otInfo.ot_other_text;
                        }
                        shareCore.sharetosinabySSO(mDelReplayInfo.otInfo.ot_share_url, "", 2, childotherFirstPic);
                    }

                    ;

                    @Override
                    public void toqqzone() {
                        TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_qq空间);
                        Log.i("lwjTag", "圈子首页／圈子主页／帖子主页／单层楼_点更多／qq空间");
                        //qq空间
                        shareSendListner();
                        // When the reply has no share image URL, pathUrl is used, which is a temp
                        // copy of the launcher icon saved during construction.
                        shareCore.shareToQZone(mDelReplayInfo.otInfo.ot_content, mDelReplayInfo.otInfo.ot_title, mDelReplayInfo.otInfo.ot_share_img_url.length() > 0 ? mDelReplayInfo.otInfo.ot_share_img_url : pathUrl, mDelReplayInfo.otInfo.ot_share_url);

                    }

                    ;

                    @Override
                    public void toqqfriend() {
                        TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_qq好友);
                        Log.i("lwjTag", "圈子首页／圈子主页／帖子主页／单层楼_点更多／qq好友");
                        //qq好友
                        shareSendListner();
                        shareCore.shareToQQ(mDelReplayInfo.otInfo.ot_content, mDelReplayInfo.otInfo.ot_title, mDelReplayInfo.otInfo.ot_share_img_url.length() > 0 ? mDelReplayInfo.otInfo.ot_share_img_url : pathUrl, mDelReplayInfo.otInfo.ot_share_url);

                    }

                    ;

                    @Override
                    public void tofriendcircle() {
                        TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_朋友圈);
                        Log.i("lwjTag", "圈子首页／圈子主页／帖子主页／单层楼_点更多／朋友圈");
                        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_square);

                        toweixin(childotherFirstPic == null ? thumb : childotherFirstPic, mDelReplayInfo.otInfo.ot_share_url, mDelReplayInfo.otInfo.ot_content, mDelReplayInfo.otInfo.ot_title, false);
                    }

                    ;

                    @Override
                    public void tocancel() {
                    }

                    ;
                });
                // The server decides whether this reply can be deleted; deletion runs only after
                // the confirm dialog.
                boolean delFlag = info.delete_is_show_status;
                if (delFlag) {
                    ipage.callMethod("addItem", R.drawable.delete_img_selector, "删除", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtils.showAlertDialog(getContext(), "删除", "确定要删除该回复吗？", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteReplay(info);
                                }
                            });
                        }
                    });
                }
                // The report item is always offered, but it acts only if the permission check
                // passes.
                ipage.callMethod("addItem", R.drawable.report_img_selector, "举报内容", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (UserPermissionManager.checkPermission(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_举报内容)) {
                            complainReThread(info.topic_id);
                        }
                    }
                });
                // Shown only after every item has been added, so the sheet opens complete.
                XAlien.main.popupPage(ipage);
            }
        });
    }

    /**
     * Shares a link with a thumbnail through shareUrlToWx. The friend callbacks pass true and the
     * circle-feed callbacks pass false.
     */
    private void toweixin(Bitmap thumb, String url, String content, String title, boolean flag) {
        Bitmap imgbmp = thumb;
        if (imgbmp != null) {
            // The thumbnail is scaled with Utils.scaleBitmap to size 150 before sending.
            imgbmp = Utils.scaleBitmap(imgbmp, 150);
        }
        shareSendListner();
        // shareSendListner runs first so the shared ShareCore has this page's (empty) send
        // listener in place.
        shareCore.shareUrlToWx(imgbmp, url, content, title, flag);
    }

    /**
     * Bridge object that the thread body's JavaScript calls when a photo is tapped; its listener
     * decides what a tap opens.
     */
    public static class JsToAndroidInterface {
        /**
         * Name under which the object is exposed to the page's JavaScript.
         */
        public static final String INTERFACE_NAME = "openphoto";
        private Context mContext;
        private String[] mPhotos;
        private onPhotoClickListener mClickListener;

        /**
         * Kept for the two-argument form; setThreadData uses the no-argument constructor and only
         * sets a listener.
         */
        @Deprecated
        JsToAndroidInterface(Context context, String[] photos) {
            mContext = context;
            mPhotos = photos;
        }

        /**
         * Leaves the context and photos null; only mClickListener is used by clickOnAndroid.
         */
        JsToAndroidInterface() {
        }

        /**
         * The annotation is what makes this method callable from JavaScript on newer Android. The
         * index arrives as a string; Integer.valueOf throws NumberFormatException if it is not a
         * decimal integer.
         */
        @JavascriptInterface
        public void clickOnAndroid(String index) {
            // Without a listener a tap is silently ignored.
            if (mClickListener != null) {
                mClickListener.onPhotoClick(Integer.valueOf(index));
            }
        }

        public void setOnClickListener(onPhotoClickListener listener) {
            mClickListener = listener;
        }

        /**
         * Receives the zero-based photo index parsed from the JavaScript call.
         */
        public interface onPhotoClickListener {
            void onPhotoClick(int index);
        }
    }

    /**
     * Installs a listener that ignores the outcome, replacing whatever another page had set on the
     * shared ShareCore instance.
     */
    private void shareSendListner() {
        shareCore.setOnSendListener(new ShareCore.OnSendListener() {
            @Override
            public void onSend(int platform, boolean success, String errorMsg) {
            }
        });
    }

    /**
     * Two-button confirm dialog: the positive button runs l, and the negative button only
     * dismisses.
     */
    public static void showCancelAlertDialog(Context context, String title, String message, OnClickListener l) {
        final CustomAlertDialog dialog = new CustomAlertDialog(context);
        dialog.setText(title, message);
        dialog.setPositiveButton("确定", l);
        dialog.setNegativeButton("返回", new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Worker thread plus a main-thread post, the pattern every request method here follows. A JSON
     * error is printed and the request is still sent with whatever fields were added.
     */
    private void cancelCollectThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject postJson = new JSONObject();
                try {
                    postJson.put("thread_id", mThreadId);
                    postJson.put("user_id", Configure.getLoginUid());
                    postJson.put("access_token", Configure.getLoginToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Network call off the main thread; the result may be null, and the handler then
                // does nothing.
                CircleInfo.YONSuccessInfo info = ServiceUtils.cancelCollectThread(postJson);
                // View updates must happen on the main thread, so the result is posted back
                // through mHandler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setCancelCollectThreadData(info);
                    }
                });
            }
        }).start();
    }

    /**
     * Also reached from the POSTS_TO_COLLECT event with a result from elsewhere. A null result is
     * ignored, a nonzero code shows the server message, and success clears is_collect and closes
     * the open menu.
     */
    private void setCancelCollectThreadData(CircleInfo.YONSuccessInfo info) {
        if (info != null) {
            if (info.code == 0) {
                TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_右上角____取消收藏);
                Log.i("lwjTag", "圈子首页／圈子主页／帖子主页／右上角...／取消收藏");
                // The next time the thread menu opens, it offers "collect" again because of this
                // flag.
                is_collect = false;
                DialogUtils.showToast(getContext(), "已取消收藏", 0, 1);
                if (ipage != null) {
                    XAlien.main.closePopupPage(ipage);
                }
            } else {
                DialogUtils.showToast(getContext(), info.message, 0, 0);
            }
        }
    }

    private void collectThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject postJson = new JSONObject();
                try {
                    postJson.put("thread_id", mThreadId);
                    postJson.put("user_id", Configure.getLoginUid());
                    postJson.put("access_token", Configure.getLoginToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CircleInfo.YONSuccessInfo info = ServiceUtils.collectThread(postJson);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setCollectThreadData(info);
                    }
                });
            }
        }).start();
    }

    /**
     * Mirror of the cancel handler: success sets is_collect, so the next menu offers cancel.
     */
    private void setCollectThreadData(CircleInfo.YONSuccessInfo info) {
        if (info != null) {
            if (info.code == 0) {
                Log.i("lwjTag", "圈子首页／圈子主页／帖子主页／右上角...／收藏");
                is_collect = true;
                DialogUtils.showToast(getContext(), "已收藏", 0, 1);
                if (ipage != null) {
                    XAlien.main.closePopupPage(ipage);
                }
            } else {
                DialogUtils.showToast(getContext(), info.message, 0, 0);
            }
        }
    }

    private void zhidingThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject postJson = new JSONObject();
                try {
                    postJson.put("thread_id", mThreadId);
                    postJson.put("user_id", Configure.getLoginUid());
                    postJson.put("access_token", Configure.getLoginToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CircleInfo.YONSuccessInfo info = ServiceUtils.setThreadTop(postJson);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setZhidingData(info);
                    }
                });
            }
        }).start();
    }

    /**
     * Handles a set-top result from this page or from the POSTS_TO_TOP event. A null result shows
     * a failure toast, and a nonzero code shows the server message.
     */
    private void setZhidingData(CircleInfo.YONSuccessInfo info) {
        if (info != null) {
            if (info.code == 0) {
                is_top = true;
                DialogUtils.showToast(getContext(), "已置顶", 0, 1);
                if (ipage != null) {
                    // Adds a cancel-top row with no click action just before the sheet closes; the
                    // next menu is rebuilt from is_top anyway.
                    ipage.callMethod("addItem", R.drawable.top_img_selector, "取消置顶", null);
                    XAlien.main.closePopupPage(ipage);
                  // Sent only when a menu page exists, telling other lists that top order changed.
                  Event.sendEvent(EventId.CIRCLE_SET_TOP_REFRESH);
                }
            } else {
                DialogUtils.showToast(getContext(), info.message, 0, 0);
            }
        } else {
            DialogUtils.showToast(getContext(), "置顶失败", 0, 0);
        }
    }

    private void CancelTopThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject postJson = new JSONObject();
                try {
                    postJson.put("thread_id", mThreadId);
                    postJson.put("user_id", Configure.getLoginUid());
                    postJson.put("access_token", Configure.getLoginToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CircleInfo.YONSuccessInfo info = ServiceUtils.cancleThreadTop(postJson);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setCancelZhidingData(info);
                    }
                });
            }
        }).start();
    }

    /**
     * Mirror of setZhidingData: success clears is_top, and the event and closing happen only while
     * a menu page exists.
     */
    private void setCancelZhidingData(CircleInfo.YONSuccessInfo info) {
        if (info != null) {
            if (info.code == 0) {
                is_top = false;
                DialogUtils.showToast(getContext(), "已取消置顶", 0, 1);
                if (ipage != null) {
                    ipage.callMethod("addItem", R.drawable.top_img_selector, "置顶", null);
                    Event.sendEvent(EventId.CIRCLE_SET_TOP_REFRESH);
                    XAlien.main.closePopupPage(ipage);
                }
            } else {
                DialogUtils.showToast(getContext(), info.message, 0, 0);
            }
        } else {
            DialogUtils.showToast(getContext(), "取消置顶失败", 0, 0);
        }
    }

    /**
     * Sends a like for this thread; the count and icon change only in setIncrThreadData after the
     * server accepts it.
     */
    private void incrThreadLike() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject postJson = new JSONObject();
                try {
                    postJson.put("thread_id", mThreadId);
                    postJson.put("user_id", Configure.getLoginUid());
                    postJson.put("access_token", Configure.getLoginToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CircleInfo.YONSuccessInfo info = ServiceUtils.incrThreadLike(postJson);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setIncrThreadData(info);
                    }
                });
            }
        }).start();
    }

    /**
     * islike is true while the thread is not yet liked. After a successful like it turns false, so
     * the next tap unlikes; for example a count of 5 becomes 6 and the icon lights.
     */
    private void setIncrThreadData(CircleInfo.YONSuccessInfo result) {
        if (result != null) {
            if (result.code == 0) {
                Log.i("lwjTag", "圈子首页／圈子主页／帖子主页／单层楼_点赞");
                // This flips what the next tap on likeContainer does.
                islike = false;
                // Counted locally rather than reloaded, so it matches the server only if this page
                // is the only change since the last detail load.
                likeCount = likeCount + 1;
                mPraiseTv.setText("" + likeCount);
                likeIcon.setImageResource(R.drawable.opus_like_icon_light);

            } else {
                DialogUtils.showToast(getContext(), result.message, 0, 0);
            }
        } else {
            DialogUtils.showToast(getContext(), "点赞失败", 0, 0);
        }
    }

    private void decrThreadLike() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject postJson = new JSONObject();
                try {
                    postJson.put("thread_id", mThreadId);
                    postJson.put("user_id", Configure.getLoginUid());
                    postJson.put("access_token", Configure.getLoginToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CircleInfo.YONSuccessInfo decrInfo = ServiceUtils.decrThreadLike(postJson);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setDecrThreadData(decrInfo);
                    }
                });
            }
        }).start();
    }

    /**
     * After a successful unlike, islike is true again and the count drops by one, for example 6 to
     * 5, and the icon goes back to the selector.
     */
    private void setDecrThreadData(CircleInfo.YONSuccessInfo result) {
        if (result != null) {
            if (result.code == 0) {
                islike = true;
                likeCount = likeCount - 1;
                mPraiseTv.setText("" + likeCount);
                likeIcon.setImageResource(R.drawable.opus_like_icon_selector);
            } else {
                DialogUtils.showToast(getContext(), result.message, 0, 0);
            }
        } else {
            DialogUtils.showToast(getContext(), "取消点赞失败", 0, 0);
        }
    }

    /**
     * The progress dialog is shown on the main thread before the worker starts and dismissed in
     * the posted runnable, so it covers the whole request.
     */
    private void deleteThread() {
        // mDialog is created in initView, so this needs initialize to have run.
        mDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject postJson = new JSONObject();
                try {
                    postJson.put("thread_id", mThreadId);
                    postJson.put("user_id", Configure.getLoginUid());
                    postJson.put("access_token", Configure.getLoginToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CircleInfo.YONSuccessInfo info = ServiceUtils.deleteNote(postJson);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed before the result is handled, so the toast is not hidden
                        // behind the dialog.
                        mDialog.dismiss();
                        setDeleteThreadData(info);
                    }
                });
            }
        }).start();
    }

    /**
     * On success it tells listeners which thread to drop, closes the menu, then closes this page.
     * Failure only shows a toast, and the page stays open.
     */
    private void setDeleteThreadData(CircleInfo.YONSuccessInfo result) {
        if (result != null) {
            if (result.code == 0) {
                DialogUtils.showToast(getContext(), "删除成功", 0, 1);
                // mThreadId goes with the event so lists can remove this thread.
                Event.sendEvent(EventId.DELETE_NOTE_REFRESH_NOTE_LIST, mThreadId);
                if (ipage != null) {
                    XAlien.main.closePopupPage(ipage);
                }
                // Closing the page itself: onClose then runs its cleanup.
                XAlien.main.closePopupPage(this);
            } else {
                DialogUtils.showToast(getContext(), result.message, 0, 0);
            }
        } else {
            DialogUtils.showToast(getContext(), "删除失败", 0, 0);
        }
    }

    /**
     * The reply whose menu was opened last; set in openMore.
     */
    private CircleInfo.ReplyListInfo mDelReplayInfo;

    /**
     * Deletes one reply. The reply's own topic_id goes as thread_id, not this page's thread id.
     */
    private void deleteReplay(final CircleInfo.ReplyListInfo replyListInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject postJson = new JSONObject();
                try {
                    // topic_id identifies the reply on the server and in mTopicAdapter.infos.
                    postJson.put("thread_id", replyListInfo.topic_id);
                    postJson.put("user_id", Configure.getLoginUid());
                    postJson.put("access_token", Configure.getLoginToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CircleInfo.YONSuccessInfo info = ServiceUtils.deleteReplay(postJson);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setDeleteReplayData(info);
                    }
                });
            }
        }).start();
    }

    /**
     * On success, removes the reply whose topic_id matches mDelReplayInfo, refreshes the list and
     * shows or hides the label row by whether replies remain.
     */
    private void setDeleteReplayData(CircleInfo.YONSuccessInfo result) {
        if (result != null) {
            if (result.code == 0) {
                // Matching is by topic_id string equality against the reply saved when its menu
                // opened.
                for (int i = 0; i < mTopicAdapter.infos.size(); i++) {
                    if (mTopicAdapter.infos.get(i).topic_id.equals(mDelReplayInfo.topic_id)) {
                        mTopicAdapter.infos.remove(i);
                        XAlien.main.closePopupPage(ipage);
                    }
                }
                mTopicAdapter.notifyDataSetChanged();
                // With no replies left, the "latest replies" row is hidden again.
                if(mTopicAdapter.infos != null && mTopicAdapter.infos.size() > 0){
                    sline1.setVisibility(View.VISIBLE);
                    sline2.setVisibility(View.VISIBLE);
                    sTextView.setVisibility(View.VISIBLE);
                }else{
                    sline1.setVisibility(View.GONE);
                    sline2.setVisibility(View.GONE);
                    sTextView.setVisibility(View.GONE);
                }
                DialogUtils.showToast(getContext(), "删除成功", 0, 1);
            } else {
                DialogUtils.showToast(getContext(), result.message, 0, 0);
            }
        } else {
            DialogUtils.showToast(getContext(), "删除失败", 0, 0);
        }
    }

    /**
     * Loads the thread detail on a worker thread and hands it to setThreadData on the main thread.
     */
    private void getThreadInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("thread_id", mThreadId);
                    jsonObject.put("user_id", Configure.getLoginUid());
                    mCircleTopicInfo = ServiceUtils.getPostsDetailInfo(jsonObject);
                    // Waits 200 ms after the response before posting it back.
                    Thread.currentThread().sleep(200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setThreadData(mCircleTopicInfo);
                    }
                });
            }
        }).start();
    }

    /**
     * Public copies of fields from the last successful detail load.
     */
    public String mThreadDetail;
    public String mOneThread;
    private String mUserId;
    /**
     * Applies a detail response. A null result changes nothing; a nonzero code resets the title
     * and shows the "deleted" overlay; code 0 copies the flags, fills the header and loads the
     * body.
     */
    private void setThreadData(CircleInfo.CircleTopicInfo result) {
        if (result != null) {
            // A nonzero code means the thread cannot be shown, so the overlay covers the content
            // and the rest is skipped.
            if (result.code != 0) {
                tv_title.setText("帖子详情");
                defaultLayout.setVisibility(View.VISIBLE);
                return;
            } else {
                // Set only here, so click handlers that check mTopicInfo stay inert until a detail
                // with code 0 arrives.
                mTopicInfo = result;
                mCircleId = mTopicInfo.quan_id;
                is_top = mTopicInfo.is_top;
                can_top = mTopicInfo.can_top;
                is_collect = mTopicInfo.is_collect;
                mUserId = String.valueOf(mTopicInfo.user_id);
                mListView.setBackgroundColor(0xffededed);
                mThreadDetail = mTopicInfo.thread_detail;
                mOneThread = mTopicInfo.one_thread;
                defaultLayout.setVisibility(View.GONE);
                // Compared as strings, so the author is recognised only when the login uid matches
                // the author id exactly.
                if (Configure.getLoginUid().equals(String.valueOf(mUserId))) {
                    can_delete = true;
                }

                mPraiseTv.setVisibility(View.VISIBLE);
                mReplayTv.setVisibility(View.VISIBLE);

                // Replaces the "reply" label with the server's reply count when one is sent.
                if (mTopicInfo.post_count != null) {
                    mReplayTv.setText(mTopicInfo.post_count);
                }
                // The old avatar is cleared before loading, so a reload never briefly shows a
                // stale face.
                mTopImage.setImageBitmap(null);
                mTopImage.setBackgroundResource(R.drawable.notice_user_img_bg);
                if (mTopicInfo.topic_user_img_url != null) {
                    String img_url = mTopicInfo.topic_user_img_url;
                    mLoader.loadImage(mTopImage.hashCode(), img_url, Utils.getRealPixel(720), new DnImg.OnDnImgListener() {
                        @Override
                        public void onProgress(String url, int downloadedSize, int totalSize) {

                        }

                        @Override
                        public void onFinish(String url, String file, Bitmap bmp) {
                            // The load is keyed by the view's hashCode, so the URL check drops any
                            // result that belongs to another request.
                            if (url.equals(img_url)) {
                                Bitmap roundBitmap = BitmapUtil.toRoundBitmap(bmp);
                                mTopImage.setImageBitmap(roundBitmap);
                            }
                        }
                    });
                }

                if (mUserId != null) {
                    // Tapping the avatar opens that user's page after a permission check.
                    mTopImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (UserPermissionManager.checkPermission(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点头像)) {
                                IPage loadPage = PageLoader.loadPage(1280175, getContext());
                                loadPage.callMethod("setData", mUserId);
                                ((XAlien) getContext()).popupPage(loadPage, true);
                            }
                        }
                    });
                }

                if (!TextUtils.isEmpty(mTopicInfo.topic_title)) {
                    thrTitle = mTopicInfo.topic_title;
                    tv_title.setText(thrTitle);
                }

                if (!TextUtils.isEmpty(mTopicInfo.quan_name)) {
                    cText.setText(mTopicInfo.quan_name);
                }
                // An icon URL means the circle is open, so isClose becomes true. Without one, a
                // default icon is shown and isClose becomes false, which blocks opening the
                // circle.
                if (!TextUtils.isEmpty(mTopicInfo.quan_icon)) {
                    isClose = true;
                    mCircleIcon.setImageBitmap(null);
                    final String icon_url = mTopicInfo.quan_icon;
                    mLoader.loadImage(mCircleIcon.hashCode(), icon_url,
                            Utils.getRealPixel(100),
                            new DnImg.OnDnImgListener() {

                                @Override
                                public void onProgress(String url,
                                                       int downloadedSize, int totalSize) {

                                }

                                @Override
                                public void onFinish(String url, String file,
                                                     Bitmap bmp) {
                                    // Skips empty downloads and results for another URL before
                                    // rounding the bitmap.
                                    if (bmp != null && icon_url.equals(url)) {
                                        Bitmap bitmap = BitmapUtil
                                                .toRoundBitmap(bmp);
                                        mCircleIcon.setImageBitmap(bitmap);
                                    }
                                }
                            });
                } else {
                    // No icon means the circle header tap will only show the closed toast.
                    isClose = false;
                    mCircleIcon.setImageResource(R.drawable.circle_img_icon);
                }
                if (TextUtils.isEmpty(mTopicInfo.topic_nickname)) {
                    mUserNameTv.setText(R.string.circle_topic_nickname);
                } else {
                    mUserNameTv.setText(mTopicInfo.topic_nickname);
                }

                // Levels "1" to "4" map to the same number; anything else, including null or "5",
                // falls to level 5. For example "7" gives getCCLevelLv(5).
                if ("1".equals(mTopicInfo.level)) {
                    mUserGrade.setImageResource(BitmapUtil.getCCLevelLv(1));
                } else if ("2".equals(mTopicInfo.level)) {
                    mUserGrade.setImageResource(BitmapUtil.getCCLevelLv(2));
                } else if ("3".equals(mTopicInfo.level)) {
                    mUserGrade.setImageResource(BitmapUtil.getCCLevelLv(3));
                } else if ("4".equals(mTopicInfo.level)) {
                    mUserGrade.setImageResource(BitmapUtil.getCCLevelLv(4));
                } else {
                    mUserGrade.setImageResource(BitmapUtil.getCCLevelLv(5));
                }

                // Only the exact string "男" picks the male icon; any other value shows the female
                // one.
                if (mTopicInfo.sex.equals("男")) {
                    mUserSex.setImageResource(R.drawable.user_male_icon);
                } else {
                    mUserSex.setImageResource(R.drawable.user_female_icon);
                }
                // An empty release time falls back to a fixed text.
                if (TextUtils.isEmpty(mTopicInfo.topic_relese_time)) {
                    mReleaseTime.setText("2015-11-16");
                } else {
                    mReleaseTime.setText(mTopicInfo.topic_relese_time);
                }

                // is_like "1" means already liked, so the icon lights and islike is false, making
                // the next tap unlike.
                if ("1".equals(mTopicInfo.is_like)) {
                    likeIcon.setImageResource(R.drawable.opus_like_icon_light);
                    islike = false;
                } else {
                    likeIcon.setImageResource(R.drawable.opus_like_icon_selector);
                    islike = true;
                }

                // topic_praise_num must be a decimal integer string; parseInt throws on anything
                // else.
                likeCount = Integer.parseInt(mTopicInfo.topic_praise_num);
                mPraiseTv.setText("" + mTopicInfo.topic_praise_num);

                // The body and CSS are merged into one HTML document. The asset base URL lets
                // relative references resolve against the app's assets.
                String htmlData = Utils.getFullHtmlData(mTopicInfo.topic_content, mTopicInfo.htmlCss);
                mWebView.loadDataWithBaseURL("file:///android_asset/", htmlData, "text/html", "utf-8", "");
                // The photo bridge is registered only when the thread has images to browse.
                if (mTopicInfo.imgSource != null && mTopicInfo.imgSource.length > 0) {
                    JsToAndroidInterface jsToAndroid = new JsToAndroidInterface();
                    jsToAndroid.setOnClickListener(new JsToAndroidInterface.onPhotoClickListener() {
                        @Override
                        public void onPhotoClick(final int index) {
                            // JavaScript bridge calls arrive on a WebView background thread, so
                            // opening the browser is posted to the main thread.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ImageBrowserNoTitle imageBrowser = new ImageBrowserNoTitle(getContext());
                                    // Images the browser saves go under this folder on external
                                    // storage.
                                    imageBrowser.setDownloadDir(Utils.getSdcardPath() + "/XAlien/local/pageimgcache");
                                    imageBrowser.setImages(mTopicInfo.imgSource, index);
                                    XAlien.main.popupPage(imageBrowser);
                                }
                            });
                        }
                    });
                    // Registered under "openphoto", the name the page script uses to reach
                    // clickOnAndroid.
                    mWebView.addJavascriptInterface(jsToAndroid, JsToAndroidInterface.INTERFACE_NAME);
                }
            }
        }
    }

    /**
     * Copies each image URL into a local array and records the first URL, which getThreadFirstUrl
     * returns. A null or empty list leaves threadFirstUrl unchanged.
     */
    private void setThreadImageInfo(ArrayList<CircleInfo.CircleImageInfo> content_img_data) {
        if (content_img_data != null && content_img_data.size() > 0) {
            int leng = content_img_data.size();
            String[] mProImgs = new String[leng];
            for (int j = 0; j < leng; j++) {
                mProImgs[j] = content_img_data.get(j).url;
            }
            // With three images, only the first image's URL is kept here.
            threadFirstUrl = content_img_data.get(0).url;
            Log.i("circletag", threadFirstUrl);
            List<CircleInfo.CircleImageInfo> imgInfo = content_img_data;
            imgInfo.size();
        }
    }

    /**
     * Fetches one page of replies on a worker thread and posts it to setReplyListInfo.
     */
    private void getReplyListInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject object = new JSONObject();
                try {
                    // Neither flag set means load-more, sent as max_id; either flag means a fresh
                    // start, sent as since_id. For example, after a first page ending at topic_id
                    // 870, a pull-up sends max_id 870.
                    if (!(isRefresh || isSpeaking)) {
                        object.put("max_id", mMaxId);
                    } else {
                        object.put("since_id", mSinceId);
                    }
                    object.put("page_size", PAGE_SIZE);
                    object.put("thread_id", mThreadId);
                    object.put("user_id", Configure.getLoginUid());
                    object.put("access_token", Configure.getLoginToken());
                    mReplyListInfos = ServiceUtils.getPostsReplylInfo(object);
                    // Waits 200 ms after the response before posting it back, as getThreadInfo
                    // does.
                    Thread.currentThread().sleep(200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setReplyListInfo(mReplyListInfos);
                    }
                });
            }
        }).start();
    }

    /**
     * Applies one reply page: it ends the loading indicators, replaces or appends to the list, and
     * moves the max_id cursor.
     */
    private void setReplyListInfo(CircleInfo.ReplyListInfos result) {
        // Ends the load-more footer and re-enables pull-down for every outcome, including failure.
        mListView.refreshFinish();
        mRefreshView.setRefreshEnabled(true);
        // On refresh the list is cleared only when the new page has replies, so an empty or failed
        // refresh keeps the old ones on screen.
        if (isRefresh) {
            isRefresh = false;
            mRefreshView.finishRefresh(true);
            mListView.setHasMore(true);
            // If the refresh returned a page, the old replies are dropped so the new page replaces
            // them instead of being added twice.
            if (result != null) {
                if (result.infos.size() > 0) {
                    mTopicAdapter.infos.clear();
                }
            }
        }
        if (isSpeaking) {
            isSpeaking = false;
            if (result != null) {
                if (result.infos.size() > 0) {
                    mTopicAdapter.infos.clear();
                }
            }
        }

        // A null or empty page means the end of the replies: load-more is turned off and the label
        // row is left as it was.
        if (result == null || result.infos.size() == 0) {
            mListView.setHasMore(false);
            return;
        }
        if (result != null) {
            sline1.setVisibility(View.VISIBLE);
            sline2.setVisibility(View.VISIBLE);
            sTextView.setVisibility(View.VISIBLE);
            // The loop leaves mMaxId at the last reply's topic_id. For replies with ids 101 to
            // 110, the next load-more sends max_id 110.
            for (CircleInfo.ReplyListInfo info : result.infos) {
                mMaxId = Integer.valueOf(info.topic_id);
            }
            // The reply page's CSS is handed to the adapter before the rows are added, so the new
            // rows render with it.
            mTopicAdapter.setHtmlCss(result.htmlCss);
            mTopicAdapter.infos.addAll(result.infos);
            mTopicAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reports one reply. ServiceUtils.complain runs on the calling thread, and the string it
     * returns is loaded as a URL in the complaint page.
     */
    private void complainReThread(String reThread) {
        JSONObject postJson = new JSONObject();
        try {
            postJson.put("user_id", Configure.getLoginUid());
            postJson.put("cmp_type", "thread_complain");
            postJson.put("cmp_content_id", reThread);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This call is not moved to a worker thread; it runs on whatever thread invoked the click
        // handler.
        String result = ServiceUtils.complain(postJson);
        IPage loadPage = PageLoader.loadPage(1280188, getContext());
        XAlien.main.popupPage(loadPage, true);
        loadPage.callMethod("loadUrl", result);
    }

    /**
     * Same as complainReThread, but reports this thread by mThreadId.
     */
    private void complainThread() {
        JSONObject postJson = new JSONObject();
        try {
            postJson.put("user_id", Configure.getLoginUid());
            postJson.put("cmp_type", "thread_complain");
            postJson.put("cmp_content_id", mThreadId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String result = ServiceUtils.complain(postJson);
        IPage loadPage = PageLoader.loadPage(1280188, getContext());
        XAlien.main.popupPage(loadPage, true);
        loadPage.callMethod("loadUrl", result);
    }

    /**
     * Result handler for a report: a success toast and closing the menu, or the server message, or
     * a failure toast on null.
     */
    private void setComplainThreadData(CircleInfo.YONSuccessInfo result) {
        if (result != null) {
            if (result.code == 0) {
                Log.i("lwjTag", "圈子首页／圈子主页／帖子主页／单层楼_点更多／举报内容");
                DialogUtils.showToast(getContext(), "举报成功", 0, 1);
                if (ipage != null) {
                    XAlien.main.closePopupPage(ipage);
                }
            } else {
                DialogUtils.showToast(getContext(), result.message, 0, 0);
            }
        } else {
            DialogUtils.showToast(getContext(), "举报失败", 0, 0);
        }
    }

    /**
     * Entry point from a note: the circle header stays hidden, and the page is built and loaded
     * for that thread.
     */
    public void getNoteParamInfo(CircleInfo.CircleNoteInfo info) {
        mVisiableFlag = false;
        mThreadId = String.valueOf(info.thread_id);
        intiMethod(info.thread_id);
    }

    /**
     * Entry point that shows the circle header above the thread.
     */
    public void getThreadID(int id) {
        mVisiableFlag = true;
        mThreadId = String.valueOf(id);
        intiMethod(id);
    }

    /**
     * Sets the thread and loads it; mVisiableFlag keeps its current value.
     */
    public void getThreadID(int id, String circle_id) {
        mThreadId = String.valueOf(id);
        intiMethod(id);
    }

    /**
     * Builds the views first, because the posted detail result and checkProgress both write into
     * them.
     */
    private void intiMethod(int id) {
        initialize(getContext());
        getThreadInfo();
        checkProgress(id);
    }

    /**
     * Null until setThreadImageInfo has recorded a first image.
     */
    public String getThreadFirstUrl() {
        return threadFirstUrl;
    }

    /**
     * mThreadId is kept as a string and converted back with Integer.valueOf where an int is
     * needed. mCircleId stays null until a detail loads, which disables the circle header and
     * reply bar.
     */
    private String mThreadId, mCircleId;
    /**
     * Field initializers run during construction, so the launcher icon is decoded here before any
     * view exists.
     */
    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_square);
    /**
     * A temp file of the launcher icon, used as the QQ share image when a share has no image URL.
     */
    String pathUrl = Utils.saveTempImage(bmp);
    /**
     * The share sheet opened last; result handlers close it after a successful action.
     */
    private IPage ipage;
    /**
     * Obtained when a menu opens; onActivityResult_2 forwards results to it.
     */
    private ShareCore shareCore;
    private MergeAdapter adapter;
    private PullupRefreshListview mListView;
    private ReplayTopicAdapter3 mTopicAdapter;
    private RefreshableView mRefreshView;
    private FrameLayout mTopicButtom;
    private TextView mCircleSpeakTv;
    private RelativeLayout.LayoutParams p;
    private TextView tv_title;
    private String thrTitle;
    private ImageView back;
    private FrameLayout cLayout;
    private ImageView mCircleIcon;
    private TextView cText;
    private ImageView mUserGrade;
    private ImageView mUserSex;
    private TextView mUserNameTv;
    private ImageView mReplayIv;
    private ImageView mTopImage;
    private TextView mReleaseTime;
    private WebView mWebView;
    private ProgressBar sendBar;
    private RelativeLayout.LayoutParams rl_lp;
    private LinearLayout.LayoutParams ll_lp;
    private AbsListView.LayoutParams lv_lp;
    private ImageView likeIcon;
    public LinearLayout likeContainer;
    public TextView mPraiseTv;
    public TextView mReplayTv;
    public TextView mMoreTv;
    public LinearLayout replayContainer;
    public LinearLayout moreContainer;
    private ProgressDialog mDialog;
    private RelativeLayout defaultLayout;
    /**
     * Written by setProgressImage's worker thread and read on the main thread, then set back to
     * null once shown.
     */
    private Bitmap bitmap, bitmap01, bitmap02;
    private ImageView proImgView, proImgView01, proImgView02;
    private TextView proContent,state;
    private RelativeLayout progressLayout;
    /**
     * True while this user has not liked the thread; decides whether a tap likes or unlikes.
     */
    private boolean islike;

    /**
     * Restores the upload strip when the page opens during an upload for this thread: the sending
     * state for code 0, or the failure state with a retry button otherwise.
     */
    private void checkProgress(int id) {
        // Without an upload in progress nothing is shown; the strip keeps its hidden state from
        // initView.
        if (SpeakThreadManager.getInstance().getIsprogress()) {
            if (SpeakThreadManager.getInstance().getCurrenSpeakInfo() != null
                    && Integer.valueOf(SpeakThreadManager.getInstance().getCurrenSpeakInfo().mThreadId) == id) {
                if (SpeakThreadManager.getInstance().getCurrenSpeakInfo().code == 0) {
                    proContent.setMaxEms(14);
                    sendBar.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.VISIBLE);
                    sendBar.setProgressDrawable(getResources().getDrawable(R.drawable.circle_progress_bg));
                    sendBar.setProgress(SpeakThreadManager.getInstance().getProgressSize());
                    proContent.setText(SpeakThreadManager.getInstance().getCurrenSpeakInfo().content);
                    // Thumbnails are decoded on the first call only.
                    if (isFirstLoadImage != true) {
                        setProgressImage(SpeakThreadManager.getInstance().getCurrenSpeakInfo().imgs);
                        // Flips false to true, so a second call skips the decode.
                        isFirstLoadImage = isFirstLoadImage ? false : true;
                    }
                } else {
                    // Failure branch: narrower text makes room for the retry button, and the
                    // server message shows in red.
                    proContent.setMaxEms(11);
                    sendBar.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.VISIBLE);
                    reSpeak.setVisibility(View.VISIBLE);
                    sendBar.setProgressDrawable(getResources().getDrawable(R.drawable.circle_fail_progress_bg));
                    sendBar.setProgress(SpeakThreadManager.getInstance().getProgressSize());
                    proContent.setText(SpeakThreadManager.getInstance().getCurrenSpeakInfo().content);
                    state.setText(SpeakThreadManager.getInstance().getCurrenSpeakInfo().message);
                    state.setTextColor(0xffff6666);
                    if (isFirstLoadImage != true) {
                        setProgressImage(SpeakThreadManager.getInstance().getCurrenSpeakInfo().imgs);
                        isFirstLoadImage = isFirstLoadImage ? false : true;
                    }
                }
            }

        }


    }


    /**
     * Shows up to three upload thumbnails. A null or empty array hides all three. Otherwise the
     * slots shown are: one image, proImgView only; two, proImgView and proImgView02; three or
     * more, all three.
     */
    private void setProgressImage(final String[] imgs) {
        if (imgs != null && imgs.length > 0) {
            proImgView.setImageBitmap(null);
            proImgView02.setImageBitmap(null);
            proImgView01.setImageBitmap(null);

            proImgView.setBackgroundColor(0xffededed);
            proImgView02.setBackgroundColor(0xffededed);
            proImgView01.setBackgroundColor(0xffededed);
            proImgView.setVisibility(View.VISIBLE);
            proImgView01.setVisibility(View.VISIBLE);
            proImgView02.setVisibility(View.VISIBLE);
            // Hides slots up front by count, so empty slots are not shown while decoding.
            if (imgs.length <= 2) {
                proImgView01.setVisibility(View.GONE);
            }
            if (imgs.length <= 1) {
                proImgView02.setVisibility(View.GONE);
            }
            // Decoding runs off the main thread, and the views are set in a posted runnable.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each image is decoded and then scaled with ImageUtils.scale to 45 design
                    // units.
                    Bitmap	tempBitmap = MyBitmapFactoryV2.MyDecodeImage(getContext(), imgs[0], 0, -1.0f, -1, -1);
                    bitmap = ImageUtils.scale(tempBitmap, Utils.getRealPixel(45));
                    // The second image goes to bitmap02 (shown in proImgView02) and the third to
                    // bitmap01 (shown in proImgView01).
                    if (imgs.length > 1) {
                        tempBitmap = MyBitmapFactoryV2.MyDecodeImage(getContext(), imgs[1], 0, -1.0f, -1, -1);
                        bitmap02 = ImageUtils.scale(tempBitmap, Utils.getRealPixel(45));
                    }
                    if (imgs.length > 2) {
                        tempBitmap = MyBitmapFactoryV2.MyDecodeImage(getContext(), imgs[2], 0, -1.0f, -1, -1);
                        bitmap01 = ImageUtils.scale(tempBitmap, Utils.getRealPixel(45));
                    }
                    // A slot whose decode returned null is hidden; each field is cleared after
                    // use, so the next call starts empty.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null) {
                                proImgView.setVisibility(View.VISIBLE);
                                proImgView.setImageBitmap(bitmap);
                                bitmap = null;
                            } else {
                                proImgView.setVisibility(View.GONE);
                            }
                            if (bitmap02 != null) {
                                proImgView02.setVisibility(View.VISIBLE);
                                proImgView02.setImageBitmap(bitmap02);
                                bitmap02 = null;
                            } else {
                                proImgView02.setVisibility(View.GONE);
                            }
                            if (bitmap01 != null) {
                                proImgView01.setVisibility(View.VISIBLE);
                                proImgView01.setImageBitmap(bitmap01);
                                bitmap01 = null;
                            } else {
                                proImgView01.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }).start();
        } else {
            // No images: all three slots are cleared and hidden.
            proImgView.setImageBitmap(null);
            proImgView01.setImageBitmap(null);
            proImgView02.setImageBitmap(null);
            proImgView.setVisibility(View.GONE);
            proImgView01.setVisibility(View.GONE);
            proImgView02.setVisibility(View.GONE);
        }
    }


    /**
     * One click handler for every control here, chosen by comparing the clicked view's identity.
     */
    private OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Needs a loaded circle id. The circle page opens only while isClose is true;
            // otherwise a toast says the circle is closed.
            if (v == cLayout) {
                if (mCircleId != null) {
                    if (isClose) {
                        IPage page = PageLoader.loadPage(1280091, getContext());
                        ((XAlien) getContext()).popupPage(page, true);
                        page.callMethod("getCircleId", Integer.valueOf(mCircleId));
                    } else {
                        DialogUtils.showToast(getContext(), "该圈子已经关闭", 0, 0);
                    }
                }
            } else if (v == back) {
                XAlien.main.onBackPressed();
                System.out.println("点击返回");
            } else if (v == reSpeak) {
                proContent.setMaxEms(14);
                // Code 0 makes later checkProgress calls treat the upload as sending rather than
                // failed.
                SpeakThreadManager.getInstance().getCurrenSpeakInfo().code = 0;
                state.setText("正在发送");
                state.setTextColor(0xff000000);
                reSpeak.setVisibility(View.GONE);
                sendBar.setProgressDrawable(getResources().getDrawable(R.drawable.circle_progress_bg));
                // The resend goes through CirclePageModel; this page only resets its own strip
                // before it.
                CirclePageModel.reSpeakThread(getContext());
            } else if (v == cancleSpeak) {
                // After confirming, the manager's progress flag is cleared and its stop flag set,
                // and the strip is hidden.
                showCancelAlertDialog(getContext(), "取消发言", "确定取消发言么？", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SpeakThreadManager.getInstance().setIsprogress(false);
                        SpeakThreadManager.getInstance().setIstop(true);
                        progressLayout.setVisibility(View.GONE);
                    }
                });
            } else if (v == actionBtnMore) {

                // Thread menu from the action bar: share targets using tDInfo, then top and
                // collect items that reflect the current flags.
                if (UserPermissionManager.checkPermission(R.integer.圈子首页_圈子主页_帖子主页_点击右上角___) && mTopicInfo != null) {
                    // Starts the thread thumbnail load; a share tapped before it completes falls
                    // back to the launcher icon.
                    getimage(mTopicInfo.tDInfo.td_share_img_url, 1);
                    Log.i("lwjTag", "圈子首页／圈子主页／帖子主页／点击右上角...");
                    shareCore = ShareCore.getInstance(getContext());
                    ipage = PageLoader.loadPage(1280187, getContext());
                    ipage.callMethod("ToShareAndBack", new ShareMorePage.ShareToListener() {
                        @Override
                        public void toweixinfriend() {
                            TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_右上角____微信好友);
                            Log.i("lwjTag", "圈子首页／圈子主页／帖子主页／右上角...／微信好友");
                            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_square);
                            toweixin(threadFirstPic == null ? thumb : threadFirstPic, mTopicInfo.tDInfo.td_share_url, mTopicInfo.tDInfo.td_content, mTopicInfo.tDInfo.td_title, true);
                        }

                        ;

                        @Override
                        public void toweibo() {
                            TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_右上角____微博);
                            Log.i("lwjTag", "圈子首页／圈子主页／帖子主页／右上角...／微博");
                            shareSendListner();
                            GetCallBackMsg callBackMsg = new GetCallBackMsg(getContext());
                            XAlien.main.popupPage(callBackMsg);
                            //微博
                            if (mTopicInfo != null) {
                                ShareCore.Weibotitle[2] = mTopicInfo.tDInfo.td_title;
                                ShareCore.Weibodec[2] = mTopicInfo.tDInfo.td_content;
                                ShareCore.WeiboWenAn[2] = '#' + mTopicInfo.tDInfo.td_other_title + '#' + mTopicInfo.tDInfo.td_other_text;
                            }
                            shareCore.sharetosinabySSO(mTopicInfo.tDInfo.td_share_url, "", 2, threadFirstPic);
                        }

                        ;

                        @Override
                        public void toqqzone() {
                            TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_右上角____qq空间);
                            Log.i("lwjTag", "圈子首页／圈子主页／帖子主页／右上角...／qq空间");
                            //qq空间
                            shareSendListner();
                            shareCore.shareToQZone(mTopicInfo.tDInfo.td_content, mTopicInfo.tDInfo.td_title, mTopicInfo.tDInfo.td_share_img_url.length() > 0 ? mTopicInfo.tDInfo.td_share_img_url : pathUrl, mTopicInfo.tDInfo.td_share_url);
                        }

                        ;

                        @Override
                        public void toqqfriend() {
                            TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_右上角____qq好友);
                            Log.i("lwjTag", "圈子首页／圈子主页／帖子主页／右上角...／qq好友");
                            //qq好友
                            shareSendListner();
                            shareCore.shareToQQ(mTopicInfo.tDInfo.td_content, mTopicInfo.tDInfo.td_title, mTopicInfo.tDInfo.td_share_img_url.length() > 0 ? mTopicInfo.tDInfo.td_share_img_url : pathUrl, mTopicInfo.tDInfo.td_share_url);
                        }

                        ;

                        @Override
                        public void tofriendcircle() {
                            TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_右上角____微信朋友圈);
                            Log.i("lwjTag", "圈子首页／圈子主页／帖子主页／右上角...／微信朋友圈");
                            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_square);

                            toweixin(threadFirstPic == null ? thumb : threadFirstPic, mTopicInfo.tDInfo.td_share_url, mTopicInfo.tDInfo.td_content, mTopicInfo.tDInfo.td_title, false);
                        }

                        ;

                        @Override
                        public void tocancel() {
                        }

                        ;
                    });

                    // Top items appear only when can_top is set, and the label depends on is_top
                    // at the moment the menu opens.
                    if (can_top) {
                        if (is_top) {
                            ipage.callMethod("addItem", R.drawable.top_img_selector, "取消置顶", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CancelTopThread();
                                }
                            });
                        } else {
                            ipage.callMethod("addItem", R.drawable.top_img_selector, "置顶", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    zhidingThread();
                                }
                            });
                        }
                    }

                    // The collect item toggles by is_collect; only collecting is gated by a
                    // permission check.
                    if (is_collect) {
                        ipage.callMethod("addItem", R.drawable.collected_icon, "取消收藏", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cancelCollectThread();
                            }
                        });
                    } else {
                        ipage.callMethod("addItem", R.drawable.collect_img_selector, "收藏", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (UserPermissionManager.checkPermission(R.integer.圈子首页_圈子主页_帖子主页_右上角____收藏)) {
                                    collectThread();
                                }
                            }
                        });
                    }
                    XAlien.main.popupPage(ipage);
                }

            } else if (v == replayContainer) {
                // Opens the comment page with the full detail; it does nothing until a detail has
                // loaded.
                if (mTopicInfo != null) {
                    if (UserPermissionManager.checkPermission(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点评论)) {
                        Log.i("lwjTag", "圈子首页／圈子主页／帖子主页／单层楼_点评论");
                        IPage page = PageLoader.loadPage(1280117, getContext());
                        page.callMethod("setPostInfo", mTopicInfo);
                        XAlien.main.popupPage(page, true);
                    }
                }
            } else if (v == likeContainer) {
                // The local count and icon change only after the server result arrives.
                if (mTopicInfo != null) {
                    // Liking is permission-checked and starts the animation. Unliking has no
                    // permission check and hides the animation at once.
                    if (islike) {
                        if (UserPermissionManager.checkPermission(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点赞)) {
                            incrThreadLike();
                            if (aniFlag) {
                                aniView.startAnimation(animationSet);
                                aniView.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // Unlike path, taken when islike is false, which means the thread is
                        // already liked.
                        decrThreadLike();
                        aniView.setVisibility(View.GONE);
                    }
                }
            } else if (v == moreContainer) {
                // Thread "more" menu: share targets using oTInfo, a report item, and delete when
                // the user is the author.
                Log.i("lwjTag", "圈子首页／圈子主页／帖子主页／单层楼_点更多");
                if (mTopicInfo != null) {
                    // Loads the thumbnail for this menu into otherFirstPic (type 2).
                    getimage(mTopicInfo.oTInfo.ot_share_img_url, 2);
                    shareCore = ShareCore.getInstance(getContext());
                    ipage = PageLoader.loadPage(1280187, getContext());
                    ipage.callMethod("ToShareAndBack", new ShareMorePage.ShareToListener() {
                        @Override
                        public void toweixinfriend() {
                            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_square);
                            TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_微信好友);
                            Log.i("lwjTag", "圈子首页／圈子主页／帖子主页／单层楼_点更多／微信好友");
                            toweixin(otherFirstPic == null ? thumb : otherFirstPic, mTopicInfo.oTInfo.ot_share_url, mTopicInfo.oTInfo.ot_content, mTopicInfo.oTInfo.ot_title, true);
                        }

                        ;

                        @Override
                        public void toweibo() {
                            TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_微博);
                            Log.i("lwjTag", "圈子首页／圈子主页／帖子主页／单层楼_点更多／微博");
                            shareSendListner();
                            GetCallBackMsg callBackMsg = new GetCallBackMsg(getContext());
                            XAlien.main.popupPage(callBackMsg);
                            //微博
                            if (mTopicInfo != null) {
                                ShareCore.Weibotitle[2] = mTopicInfo.oTInfo.ot_title;
                                ShareCore.Weibodec[2] = mTopicInfo.oTInfo.ot_content;
                                ShareCore.WeiboWenAn[2] = '#' + mTopicInfo.oTInfo.ot_other_title + '#' + mTopicInfo.oTInfo.ot_other_text;
                            }
                            shareCore.sharetosinabySSO(mTopicInfo.oTInfo.ot_share_url, "", 2, otherFirstPic);
                        }

                        ;

                        @Override
                        public void toqqzone() {
                            //qq空间
                            TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_qq空间);
                            Log.i("lwjTag", "圈子首页／圈子主页／帖子主页／单层楼_点更多／qq空间");
                            shareSendListner();
                            shareCore.shareToQZone(mTopicInfo.oTInfo.ot_content, mTopicInfo.oTInfo.ot_title, mTopicInfo.oTInfo.ot_share_img_url.length() > 0 ? mTopicInfo.oTInfo.ot_share_img_url : pathUrl, mTopicInfo.oTInfo.ot_share_url);

                        }

                        ;

                        @Override
                        public void toqqfriend() {
                            TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_qq好友);
                            Log.i("lwjTag", "圈子首页／圈子主页／帖子主页／单层楼_点更多／qq好友");
                            //qq好友
                            shareSendListner();
                            shareCore.shareToQQ(mTopicInfo.oTInfo.ot_content, mTopicInfo.oTInfo.ot_title, mTopicInfo.oTInfo.ot_share_img_url.length() > 0 ? mTopicInfo.oTInfo.ot_share_img_url : pathUrl, mTopicInfo.oTInfo.ot_share_url);

                        }

                        ;

                        @Override
                        public void tofriendcircle() {
                            TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_朋友圈);
                            Log.i("lwjTag", "圈子首页／圈子主页／帖子主页／单层楼_点更多／朋友圈");
                            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_square);
                            toweixin(otherFirstPic == null ? thumb : otherFirstPic, mTopicInfo.oTInfo.ot_share_url, mTopicInfo.oTInfo.ot_content, mTopicInfo.oTInfo.ot_title, false);
                        }

                        ;

                        @Override
                        public void tocancel() {
                        }

                        ;
                    });
                    // Report runs complainThread for this thread after a permission check.
                    ipage.callMethod("addItem", R.drawable.report_img_selector, "举报内容", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
							if(UserPermissionManager.checkPermission(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_举报内容)){
								complainThread();
							}
                        }
                    });
                    // can_delete is true only when the logged-in user wrote the thread.
                    boolean deleteFlag = can_delete;
                    if (deleteFlag) {
                        ipage.callMethod("addItem", R.drawable.delete_img_selector, "删除", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The sheet is closed before the confirm dialog, so the dialog is
                                // not layered over it.
                                XAlien.main.closePopupPage(ipage);
                                try {
                                    DialogUtils.showAlertDialog(getContext(), "", "确定删除", new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            deleteThread();
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    XAlien.main.popupPage(ipage);
                }
            } else if (v == mTopicButtom) {
                    if (UserPermissionManager.checkPermission(R.integer.圈子首页_圈子主页_帖子主页_发言页_回帖页)) {
                        if (mCircleId != null) {
                            // One upload at a time: while the manager reports progress, tapping
                            // the bar does nothing.
                            boolean flag = SpeakThreadManager.getInstance().getIsprogress();
                            if (flag == false) {
                                IPage page = PageLoader.loadPage(1280113, getContext());
                                page.callMethod("setIds", Integer.valueOf(mCircleId), Integer.valueOf(mThreadId));
                                ((XAlien) getContext()).popupPage(page, true);
                            }

                        }
                    }
                }


        }

        ;
    };
	/**
	 * Loads a share thumbnail and stores it by imgtype: 1 thread menu, 2 more menu, anything else
	 * reply menu. A null or empty URL loads nothing and leaves that field as it was.
	 */
	private void getimage(String td_share_img_url, final int imgtype) {
		if (td_share_img_url != null && td_share_img_url.length() > 0) {

			// Key 0 and size 150 are passed to the loader.
			mLoader.loadImage(0 , td_share_img_url, 150, new DnImg.OnDnImgListener() {

				@Override
				public void onProgress(String url, int downloadedSize, int totalSize) {

				}

				@Override
				public void onFinish(String url, String file, Bitmap bmp) {
					// The bitmap is stored as-is, and onClose recycles it later.
					if(imgtype==1){
						threadFirstPic = bmp;
					}else if(imgtype==2){
						otherFirstPic = bmp;
					}else{
						childotherFirstPic = bmp;
					}

				}
			});
		}

	}

    /**
     * Passes activity results to shareCore so share callbacks can finish, then lets BasePage
     * handle them.
     */
    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        System.out.println("ReplayTopic回调");
        // shareCore is set only when a share menu has been opened.
        shareCore.onActivityResult(requestCode, resultCode, data);
        return super.onActivityResult_2(requestCode, resultCode, data);
    }
}
