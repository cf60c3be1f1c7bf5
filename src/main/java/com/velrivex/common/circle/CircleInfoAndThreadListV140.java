/*
 * Shows one circle as a scrolling page: a cover image behind a header pager, then a merged list
 * made of an info block, an announcement, an upload-progress row, empty-state text and the
 * circle's threads. Work starts when getCircleId or setParams supplies the circle id; they show
 * cached drafts, attach listeners and look up any post still uploading, while getCircleInfo
 * fetches pages of data. Worker threads do the database and network calls and hand results to the
 * main thread through mHandler, either as Message codes or as posted Runnables, where the views
 * are updated. Global Event notifications drive list refreshes, join and quit state, edits to the
 * name, summary, icon and cover, and upload progress. The fields page, mIsfresh, mIsfresh02,
 * isRemoveInfo and isRemoveInfo02 decide when the list is cleared and how many draft rows are
 * replaced at its top.
 */
package com.velrivex.common.circle;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.utils.MyBitmapFactoryV2;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.mqtt_v2.utils.StrUtils;
import com.velrivex.common.pulluptorefresh.PullRefreshLayout;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.AnnouncementDialog;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BasePage, so the page framework can deliver setParams, onPause, onResume and onClose to
 * it.
 */
public class CircleInfoAndThreadListV140 extends BasePage {


    /**
     * Each of the three constructors calls initialize, so the views, the merged adapter and the
     * event listener exist before a circle id is given.
     */
    public CircleInfoAndThreadListV140(Context context) {
        super(context);
        initialize(context);
    }

    public CircleInfoAndThreadListV140(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public CircleInfoAndThreadListV140(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private CircleDetailViewpager mViewpager;
    private FrameLayout bgflayout;
    private PullupRefreshListview mListView;
    private CircleNoteAdapter noteAdapter;
    private CircleProgressBar mProgressLayout;
    private CircleProgressBar barProgressLayout;
    private MergeAdapter mMergeAdapter;
    private PullRefreshLayout mPullRefreshLayout;
    private TextView mAnnouncementTitle, mAnnouncementContent;
    private TextView circleName;
    private TextView mCreater;
    private TextView mTitle;
    /**
     * Title-bar background that receives the blurred cover bitmap and fades in as the list
     * scrolls.
     */
    private ImageView bgImg;//毛玻璃用的
    private TextView defaultTv;
    /**
     * Join state from the server, compared as text: "1" shows the posting bar, and the join bar
     * only acts on "0"; it is set again by a successful join and by the JOIN_REFRESH_CIRCLE and
     * QUIT_REFRESH_CIRCLE events.
     */
    private String mCircleStatus = "0";
    /**
     * Set before a pull-down or event-driven reload so that setNoteData clears the list before
     * adding page 1; setNoteData then passes it on to mIsfresh02, which after a successful page
     * makes the cached drafts get prepended again.
     */
    private boolean mIsfresh = false;
    private boolean mIsfresh02 = false;

    /**
     * A page with fewer threads than this ends load-more; getCircleInfo sends the literal 10 as
     * page_size, which matches it.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Shorthand for the LayoutParams constants MATCH_PARENT (-1) and WRAP_CONTENT (-2).
     */
    private static final int MP = -1;
    private static final int WC = -2;
    /**
     * Next 1-based page to request; it is reset to 1 for every refresh and only advanced in
     * setNoteData when a non-empty page arrives.
     */
    private int page = 1;

    private ImageView ivHeadBg, bgivHeadBg;
    private ImageView shopIcon;
    private ImageView circleBigIcon;//圈子头像
    private ImageView mManagerBtn;
    private LinearLayout addThreadBtn;//添加按钮
    private RelativeLayout jionLayout;
    /**
     * One indicator per header pager page, rebuilt in setCircleInfo; selecttag holds the index of
     * the dot currently shown as checked.
     */
    private ImageView[] dots;
    private LinearLayout dotLayout;
    private FrameLayout iconLayout;
    private FrameLayout infoLayout;
    private ProgressDialog mDialog;
    private int checkedDrawable = R.drawable.circle_infomation_check_dot;
    private int uncheckDrawable = R.drawable.circle_infomation_uncheck_dot;
    private int selecttag = 0;
    /**
     * Role from the server, -1 until setCircleInfo runs; the manager button needs it to be at
     * least 0, the value 1 selects the creator guides, and a quit event sets it to 0.
     */
    private int identity = -1;
    /**
     * True while the server reports a summary caution; the next pager move away from page 0 then
     * calls cleanSummaryCaution, and only a successful reply clears it.
     */
    private boolean isclean = false;
    private boolean hasShop = false;
    private ImageView back;
    private RelativeLayout mAnnouncementLayout;
    private LinearLayout releaseLayout;
    private ListViewImgLoader mLoader;
    private Context context;
    private ImageView mManagerGuide;
    /**
     * Compared with the same literal as mFromCreate to decide which help flag a guide click
     * clears.
     */
    private String createFlag = "";
    /**
     * Keys passed to Configure.queryHelpFlag and clearHelpFlag: one for a creator, and separate
     * thread-guide and manager-guide keys for a member who joined.
     */
    private String mFromCreate = "0x0001";
    private String mFromJionT = "0x002";
    private String mFromJionM = "0x003";
    private ImageView mThreadGuide;
    /**
     * Marks which pass of a cancel is running: setCancleThreadInfo treats false as the first pass,
     * and the worker in getCurrentReleaseInfo sets it to true once the draft has been removed.
     */
    private boolean isCancleThread = false;
    /**
     * Ensures setFirstInCircleInfo loads the progress thumbnails just once for this page.
     */
    private boolean isFirstLoadImage = false;
    /**
     * Together with isRemoveInfo02, decides how many rows addThreadList drops from the top of the
     * list before prepending drafts, so draft rows added earlier are replaced rather than
     * repeated.
     */
    private boolean isRemoveInfo = true;
    private boolean isRemoveInfo02 = false;
    private boolean flag = true;

    /**
     * Message codes for mHandler: the first four are sent by getCurrentReleaseInfo with the newest
     * draft attached, and ADD_THREAD_LIST carries the whole draft list from getCacheReleaseInfo.
     */
    private static final int RELEASE_THREA_SUCCESS = 0x08;
    private static final int FIRST_IN_CIRCLE = 0x09;
    private static final int RE_RELEASE_THREAD = 0x0A;
    private static final int CANCLE_THREAD = 0x0B;
    private static final int ADD_THREAD_LIST = 0x0C;

    /**
     * Counts the page visit, then prepares the progress dialog shown while joining, the merged
     * adapter and an image loader whose memory cache size is 0x1 << 20, that is 1048576, before
     * building the views; mListener is registered last and onClose removes it.
     */
    public void initialize(Context context) {
        this.context = context;
        TongJi.add_using_count_id(R.integer.圈子首页_圈子主页);
        mDialog = new ProgressDialog(context);
        mDialog.setIcon(R.drawable.progressbar_anim_dark);
        mDialog.setCancelable(true);
        mDialog.setMessage("请稍后.....");
        mMergeAdapter = new MergeAdapter();
        mLoader = new ListViewImgLoader();
        mLoader.setMemoryCacheSize(0x1 << 20);
        initView(context);

        Event.addListener(mListener);
    }

    /**
     * Builds the layered layout: a cover frame at the back, a vertical column holding the
     * pull-to-refresh list with the join and post bars under it, an inflated action bar on top,
     * and a floating post guide. The list is one MergeAdapter whose sections are, in order, the
     * info block, the announcement, the progress row, the empty text and the thread adapter.
     */
    public void initView(Context context) {
        //主页
        setBackgroundColor(0xfff0f0f0);

        //背景图片
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel(384));
        // The cover frame is 384 scaled pixels tall; downHight makes it taller while the list is
        // pulled down, and the scroll listener moves its content along with the first list row.
        bgflayout = new FrameLayout(context);
        bgflayout.setLayoutParams(p);
        addView(bgflayout);

        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(MP, MP);
        ivHeadBg = new ImageView(context);
        ivHeadBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Grey fill stays visible until a cover bitmap is set.
        ivHeadBg.setBackgroundColor(0xffe1e1e1);
        bgflayout.addView(ivHeadBg, fp);

        FrameLayout.LayoutParams fp1 = new FrameLayout.LayoutParams(MP, MP);
        bgivHeadBg = new ImageView(context);
        // Translucent black overlay above the cover, hidden until a cover loads; the pager and the
        // scroll listener change its darkness and alpha.
        bgivHeadBg.setBackgroundColor(0x80000000);
        bgivHeadBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bgivHeadBg.setVisibility(View.INVISIBLE);
        bgflayout.addView(bgivHeadBg, fp1);

        RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(MP, MP);
        LinearLayout llayout = new LinearLayout(context);
        // 0xffffff has a zero alpha byte, so this column is fully transparent and the cover frame
        // behind it shows through; the same holds for the list at 0xf0f0f0.
        llayout.setBackgroundColor(0xffffff);
        llayout.setOrientation(LinearLayout.VERTICAL);
        llayout.setLayoutParams(p1);
        addView(llayout);

        LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the list take the height left over by the join and post bars added later
        // to this column.
        ll_lp.weight = 1;
        mPullRefreshLayout = new PullRefreshLayout(context);
        mPullRefreshLayout.setSpinnerFinalOffset(48);
        mPullRefreshLayout.setLoadColor(0xffffffff);
        llayout.addView(mPullRefreshLayout, ll_lp);

        LinearLayout.LayoutParams ll_lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll_lp1.weight = 1;
        mListView = new PullupRefreshListview(context);
        mListView.setDividerHeight(0);
        mListView.setBackgroundColor(0xf0f0f0);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        mPullRefreshLayout.addView(mListView, ll_lp1);
        //actionbar

        RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(MP, WC);
        p2.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // Inflated with no parent, so the layout params are set here by hand to pin the bar to the
        // top of the page.
        FrameLayout mLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.circle_info_and_note_bar_new, null);
        mLayout.setLayoutParams(p2);
        addView(mLayout);

        // The bar itself is fixed at 98 scaled pixels tall.
        LinearLayout.LayoutParams ll_lp2 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(98));
        FrameLayout frameLayout = (FrameLayout) mLayout.findViewById(R.id.note_acbar_new);
        frameLayout.setLayoutParams(ll_lp2);

        // Second progress row inside the action bar; each progress update is applied to it and to
        // mProgressLayout, so progress stays visible after the list row has scrolled away.
        barProgressLayout = (CircleProgressBar) mLayout.findViewById(R.id.actionbarprogress);

        back = (ImageView) mLayout.findViewById(R.id.circle_info_back_new);
        mManagerGuide = (ImageView) mLayout.findViewById(R.id.circle_info_guide_layout);
        back.setOnClickListener(mOnclickListener);
        mManagerGuide.setOnClickListener(mOnclickListener);

        mManagerBtn = (ImageView) mLayout.findViewById(R.id.circle_add_thread_iv_new);
        mManagerBtn.setOnClickListener(mOnclickListener);
        //title
        mTitle = (TextView) mLayout.findViewById(R.id.circle_info_title_new);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        //标题背景
        bgImg = (ImageView) mLayout.findViewById(R.id.circle_note_bg_new);
        dotLayout = (LinearLayout) mLayout.findViewById(R.id.dots_layout);
        dotLayout.setVisibility(View.VISIBLE);


        // Header block for the first list row, holding the name, creator, pager and circle icon.
        infoLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.circle_detail_infomation140, null);
        infoLayout.setBackgroundColor(0xf0f0f0);
        AbsListView.LayoutParams lvparams = new AbsListView.LayoutParams(MP, WC);
        infoLayout.setLayoutParams(lvparams);
        // Added before every other section, so the info block is always item 0, and the scroll
        // listener relies on that.
        mMergeAdapter.addView(infoLayout);
        circleName = (TextView) infoLayout.findViewById(R.id.circle_detail_circlename);

        mViewpager = (CircleDetailViewpager) infoLayout.findViewById(R.id.circle_detail_viewpager);
        mCreater = (TextView) infoLayout.findViewById(R.id.circle_creater);

        iconLayout = (FrameLayout) infoLayout.findViewById(R.id.circle_icon_frame);
        shopIcon = (ImageView) infoLayout.findViewById(R.id.circle_shop_icon);
        circleBigIcon = (ImageView) infoLayout.findViewById(R.id.circle_big_icon);
        circleBigIcon.setOnClickListener(mOnclickListener);
        circleName.setOnClickListener(mOnclickListener);

        mAnnouncementLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.announcement_layout, null);
        // Added inactive, so it takes no list row until it is activated.
        mMergeAdapter.addView(mAnnouncementLayout);
        mMergeAdapter.setActive(mAnnouncementLayout, false);

        mAnnouncementTitle = (TextView) mAnnouncementLayout.findViewById(R.id.announcement_title);
        mAnnouncementContent = (TextView) mAnnouncementLayout.findViewById(R.id.announcement_content);

        mAnnouncementLayout.setOnClickListener(mOnclickListener);

        AbsListView.LayoutParams lv_lp = new AbsListView.LayoutParams(MP, WC);
        // Progress row in the list, inactive until an upload for this circle is reported.
        mProgressLayout = new CircleProgressBar(context);
        mProgressLayout.setLayoutParams(lv_lp);

        mMergeAdapter.addView(mProgressLayout);
        mMergeAdapter.setActive(mProgressLayout, false);

        RelativeLayout mView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.circle_note_default_tv, null);
        mMergeAdapter.addView(mView);
        defaultTv = (TextView) mView.findViewById(R.id.circle_note_default_tv);
        // The 280 scaled pixels of top padding push the empty-state text below the header area.
        defaultTv.setPadding(0, Utils.getRealPixel(280), 0, 0);

        defaultTv.setVisibility(View.GONE);

        //帖子列表内容
        noteAdapter = new CircleNoteAdapter(context, new ArrayList<CircleInfo.CircleNoteInfo>());
        mMergeAdapter.addAdapter(noteAdapter);
        mListView.setAdapter(mMergeAdapter);

        //加入圈子
        LinearLayout.LayoutParams ll_lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Hidden until setCircleInfo learns the user has not joined.
        jionLayout = new RelativeLayout(context);
        jionLayout.setBackgroundColor(0xff96a8d0);
        jionLayout.setVisibility(View.GONE);
        llayout.addView(jionLayout, ll_lp3);
        jionLayout.setOnClickListener(mOnclickListener);

        RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(WC, WC);
        p3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ImageView btjImgView = new ImageView(context);
        btjImgView.setImageResource(R.drawable.circle_info_jion_selector);
        jionLayout.addView(btjImgView, p3);

        RelativeLayout.LayoutParams p4 = new RelativeLayout.LayoutParams(WC, WC);
        p4.addRule(RelativeLayout.CENTER_IN_PARENT);
        TextView btjtv = new TextView(context);
        btjtv.setText("加入圈子");
        ColorStateList stateList = getResources().getColorStateList(R.color.circle_infomation_modify);
        btjtv.setTextColor(stateList);
        btjtv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        jionLayout.addView(btjtv, p4);


        //发帖的layout
        LinearLayout.LayoutParams ll_lp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Hidden until the user is known to be a member; a click opens the posting page.
        releaseLayout = new LinearLayout(context);
        releaseLayout.setOrientation(LinearLayout.VERTICAL);
        releaseLayout.setGravity(Gravity.CENTER);
        releaseLayout.setBackgroundColor(Color.WHITE);
        releaseLayout.setVisibility(View.GONE);
        releaseLayout.setOnClickListener(mOnclickListener);
        llayout.addView(releaseLayout, ll_lp4);

        // One-pixel divider line at the top of the post bar.
        LinearLayout.LayoutParams ll_lp5 = new LinearLayout.LayoutParams(MP, 1);
        View line = new View(context);
        line.setBackgroundColor(0xfff0f0f0);
        releaseLayout.addView(line, ll_lp5);

        LinearLayout.LayoutParams ll_lp6 = new LinearLayout.LayoutParams(WC, WC);
        addThreadBtn = new LinearLayout(context);
        addThreadBtn.setOrientation(LinearLayout.HORIZONTAL);
        releaseLayout.addView(addThreadBtn, ll_lp6);

        LinearLayout.LayoutParams ll_lp7 = new LinearLayout.LayoutParams(WC, WC);
        ll_lp7.gravity = Gravity.CENTER_VERTICAL;
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.post_page_reply_post_btn_selector);
        addThreadBtn.addView(imageView, ll_lp7);

        LinearLayout.LayoutParams ll_lp8 = new LinearLayout.LayoutParams(WC, WC);
        ll_lp8.gravity = Gravity.CENTER_VERTICAL;
        TextView textView = new TextView(context);
        textView.setText("发帖");
        stateList = getResources().getColorStateList(R.color.circle_text_color_selector);
        textView.setTextColor(stateList);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        addThreadBtn.addView(textView, ll_lp8);

        // Drives the cover parallax, the title fade and the visibility of the action-bar progress
        // row.
        mListView.setCustomOnScrollListener(new MyCustomOnScrollListener());


        // Floats above the bottom bar at 110 scaled pixels from the bottom and 61 from the left;
        // it is shown only through the help-flag checks.
        RelativeLayout.LayoutParams p5 = new RelativeLayout.LayoutParams(WC, WC);
        p5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        p5.bottomMargin = Utils.getRealPixel(110);
        p5.leftMargin = Utils.getRealPixel(61);
        mThreadGuide = new ImageView(context);
        mThreadGuide.setVisibility(View.GONE);
        mThreadGuide.setImageResource(R.drawable.circle_release_thread_guide);
        mThreadGuide.setOnClickListener(mOnclickListener);
        addView(mThreadGuide, p5);

    }

    //获取当前正在发的帖子信息
    private void getCurrentReleaseInfo(final int what, final CircleInfo.DraftsInfo info) {
        new Thread(new Runnable() {

            @Override
            public void run() {


                // Setting isCancleThread here makes the CANCLE_THREAD reply take the display
                // branch of setCancleThreadInfo instead of starting another cancel.
                if ((what == RELEASE_THREA_SUCCESS || what == CANCLE_THREAD) && info != null) {
                    isCancleThread = true;
                    ThreadReleaseManager.getInstance().removeInfo(info.tagId);
                    DraftsDatabaseHelper.deleteByCircleTagId(info.tagId, DraftsDatabaseHelper.DATABASE_PATH);
                    // For a cancel, the draft rows are also rebuilt, and isRemoveInfo02 makes
                    // addThreadList drop one more row than the drafts that remain.
                    if (what == CANCLE_THREAD) {
                        isRemoveInfo02 = true;
                        getCacheReleaseInfo();
                    }
                }
                //查询数据库
                ArrayList<CircleInfo.DraftsInfo> infos = DraftsDatabaseHelper.queryData(DraftsDatabaseHelper.DATABASE_PATH, mCircleId + "", "1");
                CircleInfo.DraftsInfo draftsInfo = null;
                // 拿到最后压入队列的发帖信息
                if (infos != null && infos.size() > 0) {
                    // An empty or null result leaves draftsInfo null, which the message handlers
                    // treat as no post in progress.
                    draftsInfo = infos.get(infos.size() - 1);
                }
                Message msg = new Message();
                msg.what = what;
                msg.obj = draftsInfo;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * RELEASE_THREA_SUCCESS result: null means no draft remains, so both progress rows hide and
     * the list row is deactivated; otherwise uploadThreadImg is set to 1 so thumbnails reload,
     * then a nonzero code shows the failure state and zero shows progress.
     */
    public void setCurrenReleaseInfo(CircleInfo.DraftsInfo releaseInfo) {

        if (releaseInfo != null) {
            //更新正在发布的信息
            releaseInfo.uploadThreadImg = 1;

            if (releaseInfo.code != 0) {
                releaseResult(releaseInfo);
            } else {
                visibleProgress(releaseInfo.uploadSize, releaseInfo);
                barProgressLayout.setVisibility(View.VISIBLE);
            }

        } else {
            mProgressLayout.setGoneLayout();
            mMergeAdapter.setActive(mProgressLayout, false);
            barProgressLayout.setGoneLayout();
            barProgressLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Reads this circle's drafts off the main thread and hands them to addThreadList through
     * ADD_THREAD_LIST; the read only happens while flag is false.
     */
    private void getCacheReleaseInfo() {

        if (!flag) {

            new Thread(new Runnable() {

                @Override
                public void run() {

                    ArrayList<CircleInfo.DraftsInfo> infos = DraftsDatabaseHelper.queryData(DraftsDatabaseHelper.DATABASE_PATH, mCircleId + "", "1");
                    Message msg = new Message();
                    msg.what = ADD_THREAD_LIST;
                    msg.obj = infos;
                    mHandler.sendMessage(msg);
                }
            }).start();
        }
    }

    //拼装线程列表
    private void addThreadList(ArrayList<CircleInfo.DraftsInfo> infos) {
        if (infos != null && infos.size() > 0) {

            //拿到草稿箱里面的信息，把信息封装到内容列表里，让内映列表显示
            List<CircleInfo.CircleNoteInfo> datas = new ArrayList<>();
            for (CircleInfo.DraftsInfo info : infos) {
                CircleInfo.CircleNoteInfo noteInfo = new CircleInfo.CircleNoteInfo();
                datas.add(noteInfo);
                noteInfo.circle_id = info.drafts_circle_id;
                // Integer.valueOf throws NumberFormatException if the stored user id is not
                // numeric.
                noteInfo.user_id = Integer.valueOf(info.drafts_user_id);
                noteInfo.user_name = Configure.getNickname();
                noteInfo.user_avatar = Configure.getUserIcon();
                noteInfo.user_sex = "男";
                noteInfo.add_time = "2017.02.03";
                noteInfo.circleNote_title = info.drafts_title;
                noteInfo.content = info.drafts_content;
                noteInfo.view_count = "0";
                noteInfo.post_count = "0";
                noteInfo.follow_count = "0";
                noteInfo.content_img = CirclePageModel.getUploadData(info.drafts_imgpath);
            }
            defaultTv.setVisibility(View.GONE);
            // With 3 drafts this drops the top 2 rows before the 3 new rows go in; with 1 draft
            // nothing is dropped.
            if (isRemoveInfo) {
                int size = infos.size() - 1;
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        noteAdapter.data.remove(0);
                    }
                }
            }
            // Used once after a cancel: with 2 drafts still stored, the top 3 rows are dropped and
            // the 2 drafts are prepended again.
            if (isRemoveInfo02) {
                isRemoveInfo02 = false;
                int size = infos.size() + 1;
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        noteAdapter.data.remove(0);
                    }
                }
            }
            noteAdapter.data.addAll(0, datas);
            noteAdapter.notifyDataSetChanged();
        } else if (isRemoveInfo02 && noteAdapter.data != null && noteAdapter.data.size() > 0) {
            isRemoveInfo02 = false;
            noteAdapter.data.remove(0);
            noteAdapter.notifyDataSetChanged();
            if (noteAdapter.data.size() <= 0) {
                defaultTv.setVisibility(View.VISIBLE);
                mListView.reMoveLoadText();
            }
        }
    }

    /**
     * Acts only on a draft for the circle shown: activates the progress row, updates both bars
     * with the uploaded size and title, and on a first-time post with uploadThreadImg at 1 loads
     * the thumbnails, then clears that flag so later progress ticks skip them.
     */
    public void visibleProgress(int uploadSize, CircleInfo.DraftsInfo releaseInfo) {

        // Comparing the boxed Integer with the int mCircleId unboxes it, so this is a numeric
        // match; mCircleId > 0 rules out a page whose id has not been set.
        if (mCircleId > 0 && releaseInfo != null && Integer.valueOf(releaseInfo.drafts_circle_id) == mCircleId) {
            mMergeAdapter.setActive(mProgressLayout, true);

            mProgressLayout.visibleProgress(uploadSize, releaseInfo.drafts_title);
            barProgressLayout.visibleProgress(uploadSize, releaseInfo.drafts_title);
            if (releaseInfo.uploadThreadImg == 1 && releaseInfo.isReReleaseThread != 1) {
                String[] imgs = null;
                if (releaseInfo.imgData != null && releaseInfo.imgData.files != null && releaseInfo.imgData.files.size() > 0) {
                    // Caps the thumbnails at three: 5 image files give 3 paths, and 2 files give
                    // 2.
                    imgs = new String[Math.min(3, releaseInfo.imgData.files.size())];
                    for (int i = 0; i < imgs.length; i++) {
                        imgs[i] = releaseInfo.imgData.files.get(i).imgPath;
                    }
                }
                setProgressImage(imgs);
                releaseInfo.uploadThreadImg = 0;
            }
        }
    }

    /**
     * A null or empty array puts the default image on both progress rows instead of thumbnails.
     */
    private void setProgressImage(String[] imgs) {

        if (imgs != null && imgs.length > 0) {
            mProgressLayout.setImageVisi();
            barProgressLayout.setImageVisi();
            mProgressLayout.setProgressImage(imgs);
            barProgressLayout.setProgressImage(imgs);
        } else {
            mProgressLayout.setImageDefault();
            barProgressLayout.setImageDefault();
        }
    }

    /**
     * Shows a failed upload for this circle: both rows get the size and title, thumbnails as in
     * visibleProgress, and then the server message from result.msg.
     */
    public void releaseResult(CircleInfo.DraftsInfo result) {

        if (mCircleId > 0 && result != null && result.code != 0 && Integer.valueOf(result.drafts_circle_id) == mCircleId) {
            mProgressLayout.visibleProgress(result.uploadSize, result.drafts_title);
            barProgressLayout.visibleProgress(result.uploadSize, result.drafts_title);

            if (result.uploadThreadImg == 1 && result.isReReleaseThread != 1) {
                String[] imgs = null;
                if (result.imgData != null && result.imgData.files != null && result.imgData.files.size() > 0) {
                    imgs = new String[Math.min(3, result.imgData.files.size())];
                    for (int i = 0; i < imgs.length; i++) {
                        imgs[i] = result.imgData.files.get(i).imgPath;
                    }
                }
                setProgressImage(imgs);
                result.uploadThreadImg = 0;
            }

            mProgressLayout.releaseResult(result.msg);
            barProgressLayout.releaseResult(result.msg);

        }
    }

    /**
     * FIRST_IN_CIRCLE result: acts only when the newest draft is still uploading (isProgress 1)
     * for this circle; a nonzero code restores the failed state with its message, otherwise both
     * rows show the sending state.
     */
    private void setFirstInCircleInfo(CircleInfo.DraftsInfo info) {

        if (info != null && info.isProgress == 1 && Integer.valueOf(info.drafts_circle_id) == mCircleId) {

            String[] imgs = null;
            if (info.imgData != null && info.imgData.files != null && info.imgData.files.size() > 0) {
                imgs = new String[Math.min(3, info.imgData.files.size())];
                for (int i = 0; i < imgs.length; i++) {
                    imgs[i] = info.imgData.files.get(i).imgPath;
                }
            }
            if (info.code != 0) {
                mMergeAdapter.setActive(mProgressLayout, true);
                mProgressLayout.checkOnFailState(info.uploadSize, info.drafts_title, info.msg);
                barProgressLayout.checkOnFailState(info.uploadSize, info.drafts_title, info.msg);

                if (!isFirstLoadImage) {
                    setProgressImage(imgs);
                    // Either toggle turns false into true, so thumbnails are set on the first call
                    // only.
                    isFirstLoadImage = !isFirstLoadImage;
                }
            } else {
                mMergeAdapter.setActive(mProgressLayout, true);
                mProgressLayout.checkOnProgressState(info.uploadSize, info.drafts_title, "正在发送");
                barProgressLayout.checkOnProgressState(info.uploadSize, info.drafts_title, "正在发送");

                if (!isFirstLoadImage) {
                    setProgressImage(imgs);
                    isFirstLoadImage = isFirstLoadImage ? false : true;

                }
            }
        }
    }

    /**
     * Drops every row whose thread_id, as text, equals threadId, then shows the empty text when
     * the list runs out.
     */
    public void removeItem(String threadId) {

        for (int i = 0; i < noteAdapter.data.size(); i++) {
            if (threadId.equals(String.valueOf(noteAdapter.data.get(i).thread_id))) {
                noteAdapter.data.remove(i);
            }
        }
        noteAdapter.notifyDataSetChanged();
        if (noteAdapter.data != null && noteAdapter.data.size() == 0) {
            defaultTv.setVisibility(View.VISIBLE);
            mListView.reMoveLoadText();
        }


    }

    /**
     * Built while the page is constructed, so messages and posted Runnables run on that thread's
     * looper, where the views live.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case RELEASE_THREA_SUCCESS:
                    // Each draft passes through CirclePageModel.getReleaInfo before it reaches the
                    // view code.
                    setCurrenReleaseInfo(CirclePageModel.getReleaInfo((CircleInfo.DraftsInfo) msg.obj));
                    break;
                case FIRST_IN_CIRCLE:
                    setFirstInCircleInfo(CirclePageModel.getReleaInfo((CircleInfo.DraftsInfo) msg.obj));
                    break;
                case RE_RELEASE_THREAD:
                    setReleaseThreadInfo(CirclePageModel.getReleaInfo((CircleInfo.DraftsInfo) msg.obj));
                    break;
                case CANCLE_THREAD:
                    setCancleThreadInfo(CirclePageModel.getReleaInfo((CircleInfo.DraftsInfo) msg.obj));
                    break;
                case ADD_THREAD_LIST:
                    addThreadList((ArrayList<CircleInfo.DraftsInfo>) msg.obj);
                    break;
            }

            // Returning false lets Handler.handleMessage run as well once the callback is done.
            return false;
        }
    });

    /**
     * 获取圈子信息跟列表信息
     */


    public void getCircleInfo() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                JSONObject postJson = new JSONObject();
                try {
                    postJson.put("quan_id", mCircleId);
                    postJson.put("user_id", Configure.getLoginUid());
                    postJson.put("page", page);
                    postJson.put("page_size", 10);

                    // mCircleInfos is written here and read on the main thread; the click handler
                    // also uses it to tell whether the circle has loaded.
                    mCircleInfos = ServiceUtils.getCircleInfoAndList(postJson);

                    // Waits 200 ms after the reply before handing it to the main thread.
                    Thread.currentThread().sleep(200);
                } catch (Exception e) {
                    // Any failure, JSON or network, is treated as no data, which setNoteData turns
                    // into the network message when the list is empty.
                    mCircleInfos = null;
                    e.printStackTrace();
                }

                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (mCircleInfos != null) {
                            if (page == 1) {
                                mChatInfo = mCircleInfos.mChatInfo;
                                setCircleInfo(mCircleInfos.circleInfo);
                                postDelayed(mCircleInfos);
                            } else {
                                setNoteData(mCircleInfos);
                            }
                        } else {
                            setNoteData(null);
                        }
                    }
                });

            }

        }).start();

    }

    /**
     * A private overload, not View.postDelayed: it sleeps 300 ms on a new thread, then runs
     * setNoteData on the handler thread, so the list rows arrive after the header has been filled.
     */
    private void postDelayed(final CircleInfo.CircleInfoAndList result) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.currentThread().sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mHandler.post(new Runnable() {


                    @Override
                    public void run() {
                        setNoteData(result);
                    }
                });
            }
        }).start();

    }

    /**
     * Creator path: both guides appear while the creator help flag is set. Member path: the thread
     * guide depends on its own flag, and the manager guide also needs chat info with a non-empty
     * unique_key and switches to the member chat image.
     */
    private void setGuideFromJion(boolean isCreate) {

        if (isCreate) {
            if (Configure.queryHelpFlag(mFromCreate)) {
                mThreadGuide.setVisibility(View.VISIBLE);
                mManagerGuide.setVisibility(View.VISIBLE);
                CirclePageModel.translateUpAnimationView(mThreadGuide);
                CirclePageModel.translateDownAnimationView(mManagerGuide);
            }
        } else {
            if (Configure.queryHelpFlag(mFromJionT)) {
                mThreadGuide.setVisibility(View.VISIBLE);
                CirclePageModel.translateUpAnimationView(mThreadGuide);
            }
            if (Configure.queryHelpFlag(mFromJionM) && mChatInfo != null && !TextUtils.isEmpty(mChatInfo.unique_key)) {
                mManagerGuide.setImageResource(R.drawable.circle_chat_guidefor_member);
                mManagerGuide.setVisibility(View.VISIBLE);
                CirclePageModel.translateDownAnimationView(mManagerGuide);
            }
        }
    }

    /**
     * Fills the header and bars from page-1 data; a null result leaves the page unchanged.
     */
    private void setCircleInfo(CircleInfo.CirclePageInfo result) {
        //头文字和底部信息
        if (result != null) {

            identity = result.identity;

            circleName.setText(result.circleName);
            mTitle.setText(result.circleName);

            // A summary that trims to empty gets the same default view as a missing one.
            if (!StrUtils.isEnpty(result.summary)) {
                result.summary = result.summary.trim();
                if (result.summary.length() > 0) {
                    mViewpager.setCircleDescri(result.summary);
                } else {
                    mViewpager.setDescriDefaultView();
                }
            } else {
                mViewpager.setDescriDefaultView();
            }

            // Caution 1 shows the description hint and arms isclean; 0 hides the hint; any other
            // value leaves it as it is.
            if (result.summary_caution == 1) {
                isclean = true;
                mViewpager.setGoDescriVisiable();
            } else if (result.summary_caution == 0) {
                mViewpager.setGoDesicriInvisiable();
            }

            mCreater.setText("圈主：" + result.createrInfo.name);
            mCircleStatus = result.join_quan_status;

            mViewpager.setCircleInfo(mCircleStatus, result.user_count, result.thread_count + "");

            // Status "1" shows the post bar and the guides, any other non-empty value shows the
            // join bar, and an empty status leaves both bars hidden as initView set them.
            if (!TextUtils.isEmpty(mCircleStatus)) {
                if ("1".equals(mCircleStatus)) {

                    jionLayout.setVisibility(View.GONE);
                    releaseLayout.setVisibility(View.VISIBLE);

                    // Identity 1 marks the creator, and createFlag is set so that guide clicks
                    // clear the creator help flag.
                    if (identity == 1) {
                        createFlag = "0x0001";
                        setGuideFromJion(true);
                    } else {
                        setGuideFromJion(false);
                    }
                } else {
                    releaseLayout.setVisibility(View.GONE);
                    jionLayout.setVisibility(View.VISIBLE);
                }
            }
            // true asks loadImage for the blurred cover treatment instead of setting bgImg
            // directly.
            loadImage(bgImg, result.cover_img_url, true);

            if (result.hasShop == 1) {
                hasShop = true;
            } else {
                hasShop = false;
            }

            if (hasShop) {
                shopIcon.setVisibility(View.VISIBLE);
            } else {
                shopIcon.setVisibility(View.INVISIBLE);
            }

            loadImage(circleBigIcon, result.circle_img_path, false);

            // Rebuilds one dot per pager page, the first checked and each later one unchecked with
            // an 8-pixel left margin; 3 pages give 3 dots.
            if (mViewpager != null && mViewpager.getPageSize() > 0) {
                dotLayout.removeAllViews();
                dots = new ImageView[mViewpager.getPageSize()];
                for (int i = 0; i < mViewpager.getPageSize(); i++) {
                    LinearLayout.LayoutParams ll_lp;
                    ImageView view = new ImageView(getContext());
                    if (i == 0) {
                        ll_lp = new LinearLayout.LayoutParams(WC, WC);
                        view.setImageResource(checkedDrawable);
                    } else {
                        ll_lp = new LinearLayout.LayoutParams(WC, WC);
                        ll_lp.leftMargin = Utils.getRealPixel(8);
                        view.setImageResource(uncheckDrawable);
                    }
                    dotLayout.addView(view, ll_lp);
                    dots[i] = view;
                }
            }
        }
    }


    /**
     * Loads a remote image keyed by the view's hash code, sized up to 500 scaled pixels; an empty
     * URL skips the load. In the blur case the bitmap goes to the cover and a blurred copy to the
     * title background, whatever view was passed.
     */
    private void loadImage(final ImageView icon, final String loadUrl, final boolean isBlur) {
        if (!TextUtils.isEmpty(loadUrl)) {
            mLoader.loadImage(icon.hashCode(), loadUrl, Utils.getRealPixel(500), new DnImg.OnDnImgListener() {

                @Override
                public void onProgress(String url, int downloadedSize, int totalSize) {
                }

                @Override
                public void onFinish(String url, String file, Bitmap bmp) {
                    // Matching the URL ignores callbacks that belong to another request.
                    if (bmp != null && url.equals(loadUrl)) {
                        if (isBlur) {
                            // 0x80000000 is black with an alpha of 0x80, about half opacity.
                            Bitmap blurBmpWithColor = BitmapUtil.getBlurBmpWithColor(bmp, 30, 0x80000000);
                            bgImg.setImageBitmap(blurBmpWithColor);
                            ivHeadBg.setImageBitmap(bmp);
                            bgivHeadBg.setVisibility(View.VISIBLE);
                        } else {
                            icon.setImageBitmap(bmp);
                        }
                    }
                }
            });
        }
    }

    /**
     * Ends both refresh indicators and re-enables pull-down first, then clears the list if a
     * refresh is pending. Result code 10001 shows the closed-circle text; a non-empty page is
     * appended; anything else ends load-more and shows a message only if the list is empty.
     */
    private void setNoteData(CircleInfo.CircleInfoAndList result) {
        mListView.refreshFinish();
        mPullRefreshLayout.setRefreshing(false);
        mPullRefreshLayout.setNotPullDownRefresh(false);
        if (mIsfresh) {
            mIsfresh = false;
            mIsfresh02 = true;
            mListView.setHasMore(true);
            noteAdapter.data.clear();
            noteAdapter.notifyDataSetChanged();
        }

        // Checked before the thread list, so this code wins even if threads came back.
        if (result != null && result.code == 10001) {
            mListView.setHasMore(false);
            defaultTv.setVisibility(View.VISIBLE);
            mListView.reMoveLoadText();
            defaultTv.setText("圈子已经关闭");
        } else if (result != null && result.threadInfos != null && result.threadInfos.size() > 0) {
            // Advanced only here, so an empty or failed page is requested again on the next load.
            page++;
            defaultTv.setVisibility(View.GONE);
            noteAdapter.data.addAll(result.threadInfos);
            noteAdapter.notifyDataSetChanged();
            mListView.setLoadTexVISI();

            // 7 threads, fewer than 10, end load-more; exactly 10 keep it on, and an empty next
            // page then ends it through the else branch.
            if (result.threadInfos.size() < PAGE_SIZE) {

                mListView.setHasMore(false);
            }
            // After a refresh the list was just cleared, so the drafts are prepended with
            // isRemoveInfo false and no rows are dropped first.
            if (mIsfresh02) {
                mIsfresh02 = false;
                isRemoveInfo = false;
                getCacheReleaseInfo();
            }
        } else {

            mListView.setHasMore(false);
            if (noteAdapter.data == null || noteAdapter.data.size() <= 0) {
                defaultTv.setVisibility(View.VISIBLE);
                mListView.reMoveLoadText();
                // With no result, the text depends on connectivity: one message while a network is
                // present and another when it is down.
                if (result == null) {
                    if (Utils.hasNetwork(getContext())) {
                        defaultTv.setText("网络不给力");
                    } else {
                        defaultTv.setText("网络已断开");
                    }
                }
            }
        }
    }

    /**
     * Shows the dialog, sends user_id, quan_id and access_token on a worker thread, then dismisses
     * the dialog and applies the reply on the main thread.
     */
    public void getJoinMsg() {
        mDialog.show();
        new Thread(new Runnable() {

            @Override
            public void run() {

                CircleInfo.YONSuccessInfo info = null;
                JSONObject postJson = new JSONObject();
                String user_id = String.valueOf(Configure.getLoginUid());
                try {
                    postJson.put("user_id", user_id);
                    postJson.put("quan_id", mCircleId);
                    postJson.put("access_token", Configure.getLoginToken());

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Called even if building postJson failed part way, in which case it gets a partly
                // filled object.
                info = ServiceUtils.jionCircle(postJson);

                final CircleInfo.YONSuccessInfo finalInfo = info;
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        mDialog.dismiss();
                        setJionData(finalInfo);
                    }
                });

            }
        }).start();
    }

    /**
     * Code 0 switches the page to joined, notifies listeners, shows the member guides and updates
     * chat eligibility; another code shows the server message, and a null reply shows a generic
     * failure toast.
     */
    private void setJionData(CircleInfo.YONSuccessInfo result) {

        if (result != null) {
            if (result.code == 0) {
                DialogUtils.showToast(getContext(), "成功加入圈子", 0, 1);
                mCircleStatus = "1";

                mViewpager.setCircleState(mCircleStatus);

                // mListener handles the same event id by switching the bars, so the steps below
                // agree with it.
                Event.sendEvent(EventId.JOIN_REFRESH_CIRCLE);

                jionLayout.setVisibility(View.GONE);
                releaseLayout.setVisibility(View.VISIBLE);
                setGuideFromJion(false);
                // applyTime above 2 sets can_apply to 2, otherwise 1; in_chat is set to 2 either
                // way.
                if (mChatInfo != null) {
                    mChatInfo.in_chat = 2;
                    if (mChatInfo.applyTime > 2) {
                        mChatInfo.can_apply = 2;
                    } else {
                        mChatInfo.can_apply = 1;
                    }
                }

            } else {
                //加入失败
                DialogUtils.showToast(getContext(), result.message, 0, 0);
            }
        } else {
            //加入失败
            DialogUtils.showToast(getContext(), "加入失败", 0, 0);
        }
    }

    /**
     * Called from getCircleId and setParams once the id is known, because the listeners below
     * fetch and act on that circle.
     */
    public void initListener(final Context context) {

        noteAdapter.setTagCircleNoteOnItemClickListner(new CircleNoteAdapter.CircleNoteClickListner() {

            @Override
            public void setItemClick(CircleInfo.CircleNoteInfo info) {
                // The reply page is shown first and then given the clicked row through callMethod.
                IPage page = PageLoader.loadPage(PageLoader.PAGE_REPLAYETOPIC, getContext());
                AppContext.popup(page, true);
                page.callMethod("getNoteParamInfo", info);
            }
        });

        // Pull-up keeps the current page value, so the next page is fetched, and pull-down stays
        // disabled until setNoteData turns it back on.
        mListView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {

            @Override
            public void onPullupRefresh() {

                getCircleInfo();

                mListView.isLoadingMore();

                mPullRefreshLayout.setNotPullDownRefresh(true);
            }
        });

        mPullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                // Pull-down restarts at page 1, and mIsfresh makes setNoteData clear the list
                // before adding it.
                page = 1;
                mIsfresh = true;
                getCircleInfo();
            }

            @Override
            public void downHight(float hight) {

                // Grows the cover frame by the pull distance: a 50-pixel pull gives 384 scaled
                // pixels plus 50; dots hide while pulled.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(MP, (int) (Utils.getRealPixel(384) + hight));
                bgflayout.setLayoutParams(layoutParams);
                if (hight > 0) {
                    dotLayout.setVisibility(View.GONE);
                } else {
                    dotLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Both progress rows get the same retry and cancel actions; retry looks up the newest
        // draft under RE_RELEASE_THREAD.
        barProgressLayout.setUploadDataClickListenr(new CircleProgressBar.UploadDataClickListenr() {

            @Override
            public void reRelease() {
                getCurrentReleaseInfo(RE_RELEASE_THREAD, null);
            }

            @Override
            public void cancleRelease() {
                DialogUtils.showCancelAlertDialog(getContext(), "", "确定取消发帖吗？", new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resetting isCancleThread makes the reply start the first pass of the
                        // cancel in setCancleThreadInfo.
                        isCancleThread = false;
                        getCurrentReleaseInfo(CANCLE_THREAD, null);
                    }
                });
            }
        });

        mProgressLayout.setUploadDataClickListenr(new CircleProgressBar.UploadDataClickListenr() {

            @Override
            public void reRelease() {
                getCurrentReleaseInfo(RE_RELEASE_THREAD, null);

            }

            @Override
            public void cancleRelease() {
                DialogUtils.showCancelAlertDialog(getContext(), "", "确定取消发帖吗？", new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isCancleThread = false;
                        getCurrentReleaseInfo(CANCLE_THREAD, null);
                    }
                });
            }
        });

        // Page 0 keeps the lighter overlay (alpha 0x80); other pages use the darker 0xa6, hide the
        // description hint and clear a pending caution.
        mViewpager.setCircleChangeLister(new CircleDetailViewpager.CircleViewPagerChangerListener() {
            @Override
            public void onChanger(int position) {
                //移动点的位置
                if (position == 0) {
                    bgivHeadBg.setBackgroundColor(0x80000000);
                } else {
                    bgivHeadBg.setBackgroundColor(0xa6000000);

                    mViewpager.setGoDesicriInvisiable();

                    if (isclean) {
                        cleanSummaryCaution();
                    }
                }

                // dots stays null until setCircleInfo builds it, so pager moves before then only
                // update selecttag.
                if (dots != null) {
                    dots[selecttag].setImageResource(uncheckDrawable);
                    dots[position].setImageResource(checkedDrawable);
                }
                //重置
                selecttag = position;
            }

            @Override
            public void onPageScroll(int position, float positionOffset, int positionOffsetPixels) {
                // Shrinks and lowers the icon while swiping: an offset of 0.5 gives a scale of
                // 0.75 and a shift of half of 55 scaled pixels. A zero offset is skipped, so the
                // last transform stays when the scroll settles.
                if (positionOffset != 0 && positionOffsetPixels != 0) {
                    //改变大小位置
                    iconLayout.setScaleX((1 - positionOffset) * 0.5f + 0.5f);
                    iconLayout.setScaleY((1 - positionOffset) * 0.5f + 0.5f);
                    iconLayout.setTranslationY(Utils.getRealPixel(55) * positionOffset);
                }

            }
        });
    }

    /**
     * RE_RELEASE_THREAD result: resets the draft's state as a fresh resend, hands it to
     * CirclePageModel.reUploadThread, and puts both progress rows into retry mode.
     */
    private void setReleaseThreadInfo(CircleInfo.DraftsInfo info) {

        info.code = 0;
        info.isReReleaseThread = 1;
        info.isCancle = 1;
        info.isFailImg = 0;
        CirclePageModel.reUploadThread(getContext(), info);
        mProgressLayout.reRelease();
        barProgressLayout.reRelease();
    }

    /**
     * Two-pass cancel: the first pass marks the active release as failed and cancelled if
     * ThreadReleaseManager still holds it, then sends it back through getCurrentReleaseInfo to be
     * deleted. The second pass shows whichever draft is now newest; null hides the progress rows.
     */
    private void setCancleThreadInfo(CircleInfo.DraftsInfo info) {
        if (info != null) {
            if (!isCancleThread) {
                CircleInfo.DraftsInfo releaseInfo = ThreadReleaseManager.getInstance().getReleasingInfo(info.tagId);
                if (releaseInfo != null) {
                    releaseInfo.code = -1;
                    releaseInfo.isFailImg = 1;
                    releaseInfo.isProgress = 0;
                    releaseInfo.isCancle = 0;
                    getCurrentReleaseInfo(CANCLE_THREAD, releaseInfo);
                } else {

                    getCurrentReleaseInfo(CANCLE_THREAD, info);
                }
            } else {
                // Forces a thumbnail reload for the draft that is now shown.
                info.uploadThreadImg = 1;

                if (info.code != 0) {
                    releaseResult(info);
                } else {
                    visibleProgress(info.uploadSize, info);
                    barProgressLayout.setVisibility(View.VISIBLE);
                }
            }

        } else {
            mProgressLayout.setGoneLayout();
            mMergeAdapter.setActive(mProgressLayout, false);
            barProgressLayout.setGoneLayout();
            barProgressLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Asks the server to clear the summary caution for this circle off the main thread and applies
     * the reply on the handler thread.
     */
    private void cleanSummaryCaution() {

        new Thread(new Runnable() {

            @Override
            public void run() {

                PageDataInfo.ResultMessageV2 resultMessageV2 = null;
                JSONObject postJson = new JSONObject();
                try {
                    postJson.put("quan_id", mCircleId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                resultMessageV2 = ServiceUtils.cleanSummaryCaution(postJson);

                final PageDataInfo.ResultMessageV2 finalResultMessageV2 = resultMessageV2;
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        setCleanSummaryCaution(finalResultMessageV2);
                    }
                });
            }
        }).start();
    }

    private void setCleanSummaryCaution(PageDataInfo.ResultMessageV2 resultMessageV2) {

        // On a failed or null reply isclean stays true, so the next move away from pager page 0
        // tries again.
        if (resultMessageV2 != null && resultMessageV2.code == 0) {
            isclean = false;
        }
    }

    /**
     * One listener for all clickable views, chosen by comparing the clicked view with the stored
     * fields.
     */
    private View.OnClickListener mOnclickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == back) {
                AppContext.back();
            } else if (v == mManagerBtn) {
                // Besides passing ViewOnClickAction, the manager page needs a set id and an
                // identity of at least 0, which it has only once setCircleInfo has run or a quit
                // event has set it.
                if (ViewOnClickAction.viewOnClick(R.integer.圈子_圈子内页_圈子管理按钮) && mCircleId > 0 && identity >= 0) {
                    IPage page = PageLoader.loadPage(PageLoader.PAGE_CIRCLE_MANAGER, getContext());
                    page.callMethod("getParams", mCircleId, mCircleStatus, identity, mChatInfo);
                    AppContext.popup(page, true);
                }
            } else if (v == releaseLayout) {
                if (ViewOnClickAction.viewOnClick(R.integer.圈子主页_发帖按钮)) {
                    // The posting page opens only for a member, status "1".
                    if (!TextUtils.isEmpty(mCircleStatus) && "1".equals(mCircleStatus)) {
                        IPage page = PageLoader.loadPage(PageLoader.PAGE_CIRCLERELEASETOPIC, getContext());
                        page.callMethod("setCircleId", mCircleId);
                        AppContext.popupAnim(page, 1);
                    }
                }

            } else if (v == mAnnouncementLayout) {
                AnnouncementDialog dialog = new AnnouncementDialog(getContext());
                dialog.setText(mAnnouncementTitle.getText().toString(), mAnnouncementContent.getText().toString());
                dialog.show();
            } else if (v == circleBigIcon || v == circleName) {
                // Uses mCircleInfos as a sign that circle data has loaded.
                if (mCircleInfos != null) {
                    IPage loadPage = PageLoader.loadPage(PageLoader.PAGE_CIRCLE_INFOMATION, getContext());
                    loadPage.callMethod("getParams", mCircleId, identity, hasShop);
                    AppContext.popup(loadPage, true);
                    Utils.hideInput(AppContext.activity());
                }
            } else if (v == mThreadGuide) {
                mThreadGuide.setVisibility(View.GONE);
                // Dismissing a guide clears the creator flag for a creator, otherwise the member
                // flag that matches that guide.
                if (createFlag.equals("0x0001")) {
                    Configure.clearHelpFlag(mFromCreate);
                } else {
                    Configure.clearHelpFlag(mFromJionT);
                }

            } else if (v == mManagerGuide) {
                mManagerGuide.setVisibility(View.GONE);
                if (createFlag.equals("0x0001")) {
                    Configure.clearHelpFlag(mFromCreate);
                } else {
                    Configure.clearHelpFlag(mFromJionM);
                }
            } else if (v == jionLayout) {

                // Join is only requested while the status is "0".
                if (!TextUtils.isEmpty(mCircleStatus) && "0".equals(mCircleStatus)) {
                    if (ViewOnClickAction.viewOnClick(R.integer.圈子首页_圈子主页_加入圈子)) {
                        getJoinMsg();
                    }
                }
            }


        }
    };

    CircleInfo.CircleInfoAndList mCircleInfos = null;
    private int mCircleId;
    private PageDataInfo.CircleChatInfo mChatInfo;

    /**
     * Same as the two-argument form with an empty flag, so no creator guide is shown here.
     */
    public void getCircleId(int id) {
        getCircleId(id, "");
    }

    /**
     * The id must be set before the draft lookups, because their worker threads query by
     * mCircleId; the creator guide shows when the flag matches the creator value and its help flag
     * is still set.
     */
    public void getCircleId(int id, String createFlag) {
        this.createFlag = createFlag;
        this.mCircleId = id;

        // The first draft load drops no rows, since the list holds only what this load adds.
        this.isRemoveInfo = false;
        getCacheReleaseInfo();
        initListener(getContext());
        getCurrentReleaseInfo(FIRST_IN_CIRCLE, null);

        if (!TextUtils.isEmpty(createFlag) && createFlag.equals("0x0001")) {
            if (Configure.queryHelpFlag(mFromCreate)) {
                mThreadGuide.setVisibility(View.VISIBLE);
                mManagerGuide.setVisibility(View.VISIBLE);
                CirclePageModel.translateUpAnimationView(mThreadGuide);
                CirclePageModel.translateDownAnimationView(mManagerGuide);
            }
        }
    }

    /**
     * Reads quan_id from the params; a missing or non-numeric value makes Integer.valueOf throw
     * NumberFormatException before any loading starts.
     */
    @Override
    public void setParams(HashMap<String, String> values) {
        this.mCircleId = Integer.valueOf(values.get("quan_id"));

        this.isRemoveInfo = false;
        getCacheReleaseInfo();
        initListener(getContext());
        getCurrentReleaseInfo(FIRST_IN_CIRCLE, null);

        super.setParams(values);
    }

    /**
     * Pauses header image loading while the page is in the background; onResume resumes it.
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
     * Releases both image loaders and unregisters mListener. removeCallbacksAndMessages(null)
     * drops pending messages and posted Runnables, so worker results that arrive later do not
     * touch views; the worker threads themselves still finish.
     */
    @Override
    public void onClose() {
        if (noteAdapter != null) {
            noteAdapter.closeLoader();
        }
        if (mLoader != null) {
            mLoader.close();
        }
        if (mListener != null) {
            Event.removeListener(mListener);
        }
        mHandler.removeCallbacksAndMessages(null);
        super.onClose();
    }

    /**
     * Reacts to global events; several branches can change page, mCircleStatus and the bars while
     * a fetch is in flight.
     */
    private Event.OnEventListener mListener = new Event.OnEventListener() {
        @Override
        public void onEvent(EventId event, Object[] params) {
            if (event == EventId.REFRESH_CIRCLE_NOTE_LIST) {
                // The finished draft is removed through getCurrentReleaseInfo, and page 1 is
                // reloaded with the list cleared first.
                CircleInfo.DraftsInfo info = (CircleInfo.DraftsInfo) params[0];
                getCurrentReleaseInfo(RELEASE_THREA_SUCCESS,info);
                page = 1;
                mIsfresh = true;
                getCircleInfo();

            }
            if (event == EventId.DELETE_NOTE_REFRESH_NOTE_LIST) {
                String threadId = (String) params[0];
                removeItem(threadId);
            }

            if (event == EventId.THREAD_SEND_LOADING) {
                CircleInfo.DraftsInfo info = (CircleInfo.DraftsInfo) params[1];
                // Reference equality: only the upload at the top of ThreadReleaseManager's queue
                // updates the rows; params[0] holds the uploaded size.
                if (info == ThreadReleaseManager.getInstance().getTopReleaseInfo()) {
                    visibleProgress((Integer) params[0], info);
                    barProgressLayout.setVisibility(View.VISIBLE);
                }

            }
            if (event == EventId.THREAD_SEND_FINISH_FAIL) {
                CircleInfo.DraftsInfo info = (CircleInfo.DraftsInfo) params[0];
                if (info == ThreadReleaseManager.getInstance().getTopReleaseInfo()) {

                    releaseResult(info);
                }
            }
            if (event == EventId.CIRCLE_SET_TOP_REFRESH) {
                page = 1;
                mIsfresh = true;
                getCircleInfo();
            }

            if (event == EventId.JOIN_REFRESH_CIRCLE) {
                // Mirrors setJionData's bar switch for joins made elsewhere.
                mCircleStatus = "1";
                mViewpager.setCircleState(mCircleStatus);
                jionLayout.setVisibility(View.GONE);
                releaseLayout.setVisibility(View.VISIBLE);
            }
            if (event == EventId.QUIT_REFRESH_CIRCLE) {
                mCircleStatus = "0";
                mViewpager.setCircleState(mCircleStatus);
                jionLayout.setVisibility(View.VISIBLE);
                releaseLayout.setVisibility(View.GONE);
                // 0 still lets the manager button open, since it only needs identity of at least
                // 0.
                identity = 0;
            }

            if (event == EventId.MODIFY_CIRCLE_NAME) {
                String nameStr = (String) params[0];
                nameStr = nameStr.trim();
                // Only a non-blank name replaces the header name.
                if (nameStr != null && nameStr.length() > 0) {
                    circleName.setText(nameStr);
                }
            }
            if (event == EventId.REFRESH_CIRCLE_SUMMARY) {
                String summary = (String) params[0];
                summary = summary.trim();
                if (summary != null && summary.length() > 0) {
                    // A new summary re-arms isclean, so the next pager move clears the caution on
                    // the server.
                    isclean = true;
                    mViewpager.setCircleDescri(summary);
                }
            }
            if (event == EventId.MODIFY_CIRCLE_ICON) {

                String circleIconPath = (String) params[0];
                if (!TextUtils.isEmpty(circleIconPath)) {
                    // Decodes the local file chosen for the new icon and shows it at once, without
                    // a server round trip.
                    Bitmap bmp = MyBitmapFactoryV2.MyDecodeImage(getContext(), circleIconPath, 0,
                            -1, -1,
                            -1);
                    if (bmp != null) {
                        circleBigIcon.setImageBitmap(bmp);
                    }
                }
            }

            if (event == EventId.MODIFY_CIRCLE_COVER) {

                String circleCoverPath = (String) params[0];
                if (!TextUtils.isEmpty(circleCoverPath)) {
                    Bitmap bmp = MyBitmapFactoryV2.MyDecodeImage(getContext(), circleCoverPath, 0,
                            -1, -1,
                            -1);

                    if (bmp != null) {
                        // Same cover treatment as the blur case of loadImage: the sharp bitmap on
                        // the cover and a half-opaque black-tinted blur in the title bar.
                        Bitmap blurBmpWithColor = BitmapUtil.getBlurBmpWithColor(bmp, 30, 0x80000000);
                        bgImg.setImageBitmap(blurBmpWithColor);
                        ivHeadBg.setImageBitmap(bmp);
                        bgivHeadBg.setVisibility(View.VISIBLE);
                    }
                }
            } else if (event == EventId.REQ_QUIT_CIRCLE_CHAT) {
                // Leaving the circle chat sets in_chat to 2 and can_apply to 1.
                if (mChatInfo != null) {
                    mChatInfo.in_chat = 2;
                    mChatInfo.can_apply = 1;
                }
            } else if (event == EventId.REQ_REMOVE_CIRCLE_CHAT) {
                mChatInfo.unique_key = "";
            }
            if (event == EventId.RELEASE_ADD_THREAD_LIST) {
                // Drafts were added, so addThreadList first drops the previously prepended draft
                // rows.
                isRemoveInfo = true;
                getCacheReleaseInfo();
            }
        }
    };


    /**
     * Links the header effects to the list position; item 0 is always the info block.
     */
    private class MyCustomOnScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // While the info block is on top its top edge is 0 or negative; a top of -120 scrolls
            // the cover frame content up by 120 pixels, in step with the list.
            if (firstVisibleItem == 0) {
                View firstView = view.getChildAt(firstVisibleItem);
                int y = firstView.getTop();
                bgflayout.scrollTo(0, -y);
            }
            // Once the info block is fully gone, the title, its background and the bar progress
            // row are shown at full strength and the dots hide.
            if (firstVisibleItem > 0) {
                mTitle.setVisibility(View.VISIBLE);
                bgImg.setAlpha(1.0f);
                bgImg.setVisibility(View.VISIBLE);
                barProgressLayout.setVisibility(View.VISIBLE);
                dotLayout.setVisibility(View.GONE);
            } else {

                dotLayout.setVisibility(View.VISIBLE);
                View item = view.getChildAt(firstVisibleItem);
                // The child after the info block; while it is missing nothing changes.
                View item1 = view.getChildAt(1);

                if (item1 != null) {
                    // The bar progress row shows only when that second child rises above 96 scaled
                    // pixels from the top.
                    if (item1.getTop() < Utils.getRealPixel(96)) {
                        barProgressLayout.setVisibility(View.VISIBLE);
                    } else {
                        barProgressLayout.setVisibility(View.GONE);
                    }
                    // Applies while part of the info block is still visible.
                    if (-item.getTop() < item.getHeight()) {
                        mTitle.setVisibility(View.VISIBLE);
                        bgImg.setVisibility(View.VISIBLE);
                        // Alpha rises 1.5 times as fast as the scroll: a 600-pixel block at top
                        // -200 gives (200 + 100) / 600 = 0.5, and it reaches 1 at two thirds of
                        // the height.
                        bgImg.setAlpha((((-item.getTop()) * 1.0f + -item.getTop() * 1.0f / 2) / (item.getHeight() * 1.0f)));
                        mTitle.setAlpha((((-item.getTop()) * 1.0f + -item.getTop() * 1.0f / 2) / (item.getHeight() * 1.0f)));

                        // The overlay fades as the block scrolls: at top 0 alpha is 1, and at top
                        // -200 with height 600 it is 600 / 800 = 0.75.
                        bgivHeadBg.setAlpha((item.getHeight() * 1.0f / (-item.getTop() * 1.0f + item.getHeight() * 1.0f)));

                        // Dots vanish after 10 pixels of scroll and return only at the very top.
                        if (-item.getTop() >= 10) {
                            dotLayout.setAlpha(0f);
                        } else {

                            dotLayout.setAlpha(1f);
                        }
                    } else {
                        // Reached when the block's top has moved up by its full height: the title
                        // bar is fully opaque and the overlay transparent.
                        bgImg.setAlpha(1.0f);
                        mTitle.setVisibility(View.VISIBLE);
                        bgImg.setVisibility(View.VISIBLE);
                        bgivHeadBg.setAlpha(0f);
                    }
                }
            }
        }
    }


}
