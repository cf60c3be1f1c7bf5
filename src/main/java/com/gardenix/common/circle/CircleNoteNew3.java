/*
 * Shows one circle as a single scrolling list: a header with the circle image, name, tag, member
 * count and up to three member avatars, then an upload-progress row, an empty-state text and the
 * paged threads, all joined through one MergeAdapter. Setting the circle id through setParams or
 * getCircleId starts background fetches for circle info and members, installs the list and refresh
 * listeners, and restores the state of any thread upload already running. Each fetch runs on a new
 * thread, stores its result in a field, then posts to mHandler so the views are updated on the
 * thread that built the page. Shared flags (mIsfresh, mIsDelete, mIsfreshMember, mIsfirstloading)
 * and the paging ids mMaxId and mSinceId decide how the next note result is merged. Events from
 * the global Event bus drive refreshes, deletions and upload progress, and the listener registered
 * at construction is removed in onClose.
 */
package com.gardenix.common.circle;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.utils.MyBitmapFactoryV2;

import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.UserPermissionManager;
import com.garnefen.circle.XAlien;
import com.gardenix.common.friendpage.BitmapUtil;
import com.gardenix.common.friendpage.DialogUtils;
import com.gardenix.common.mergeadapter.MergeAdapter;
import com.gardenix.common.serverapi.ServiceUtils;
import com.gardenix.ctrls.CustomAlertDialog;
import com.gardenix.ctrls.PullupRefreshListview;
import com.gardenix.ctrls.RefreshableView;
import com.gardenix.ctrls.RoundedImageView;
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
 * Children are added with RelativeLayout params in this order: the blurred background frame, the
 * column holding the refreshable list, the inflated title bar, and the floating join button. Each
 * later child draws above the earlier ones.
 */
public class CircleNoteNew3 extends BasePage {
    private static final int MP = LayoutParams.MATCH_PARENT;
    private static final int WC = LayoutParams.WRAP_CONTENT;
    /**
     * Number of threads requested per page by getNoteData, for both paging and refresh requests.
     */
    private static final int THREAD_PAGE_SIZE = 10;
    /**
     * getCircleMemberData asks for page 1 with this size, so up to 1000 members arrive in one
     * response. The size of that list becomes mCircleNum.
     */
    private static final int MEMBER_APGE_SIZE = 1000;
    private PullupRefreshListview mListView;
    private ImageView mImg01;
    private ImageView mImg02;
    private ImageView mImg03;
    private RoundedImageView circleIv;
    private TextView circleName;

    private RefreshableView mRefreshLay;
    private ProgressDialog mDialog;
    private MergeAdapter mMergeAdapter;
    private CircleNoteAdapter noteAdapter;
    private TextView circleNum;
    private LinearLayout circleType;
    private LinearLayout jionLayout;
    private ImageView jionIv;
    private TextView jionTv;
    private TextView mTitle;
    private ImageView back;
    private LinearLayout addThread;
    private TextView defaultTv;
    /**
     * The three avatar views in member order: index 0, 1 and 2 of the member list map to slots 01,
     * 02 and 03.
     */
    private ImageView[] mImgs;
    private ImageView circleGo;
    /**
     * Membership status as sent by the server. "1" is treated as joined: posting is allowed and
     * the floating join button hides. "0" shows the join controls. Any other value leaves the join
     * views as they were.
     */
    private String mCircleStatus = "0";
    /**
     * Set when the user accepts the join prompt shown by the post button. After a successful join,
     * gotoReleaseTopic consumes it and opens the posting page. A failed join clears it.
     */
    private boolean mIsJion = false;
    /**
     * True while a pull-down refresh or a refresh event is pending. getNoteData then sends
     * since_id instead of max_id, and setNoteData clears the old rows before appending.
     */
    private boolean mIsfresh = false;
    /**
     * Read the same way as mIsfresh in getNoteData and setNoteData: when true, the request uses
     * since_id and the old rows are cleared once.
     */
    private boolean mIsDelete = false;
    /**
     * Set by the pull-down refresh. If that refresh returns no members, setCircleMember only
     * clears this flag and keeps the header as it was.
     */
    private boolean mIsfreshMember = false;
    /**
     * Sent as since_id on refresh requests; every refresh path resets it to 0 before fetching.
     */
    private int mSinceId = 0;
    /**
     * thread_id of the last row of the last non-empty page, sent as max_id when loading the next
     * page; 0 for the first request.
     */
    private int mMaxId = 0;
    /**
     * While true, an empty note result shows the empty-state text; any result clears it.
     */
    private boolean mIsfirstloading = true;
    /**
     * Zero until setParams or getCircleId runs. The upload-progress handlers ignore events unless
     * this id is positive and equals the event's circle id.
     */
    private int mCircleId;
    /**
     * Created on the thread that constructs the page; every worker thread posts its view updates
     * through it.
     */
    private Handler mHandler = new Handler();
    private FrameLayout bgflayout;
    private ImageView bgImg;
    private FrameLayout infoLayout;
    private RelativeLayout rlGo;
    private LinearLayout m_jionLayout;
    private ImageView proImgView;
    private ImageView proImgView01;
    private ImageView proImgView02;
    private TextView proContent;
    private TextView state;
    private ImageView cancleRelease;
    private ImageView reRelease;
    private RelativeLayout progressLayout;
    private ProgressBar sendBar;

    /**
     * Loads the circle image and the avatars. Its memory cache is set in initialize, and it is
     * paused, resumed and closed together with the page.
     */
    private ListViewImgLoader mLoader;
    private ImageView ivHeadBg;
    private ImageView btjImgView;
    private TextView btjtv;
    /**
     * mCircleName, mCircleUrl and mCircleNum are filled by the info and member results; the member
     * page opens only after all three are set.
     */
    private String mCircleName;
    private String mCircleUrl;
    private String mCircleNum;


    public CircleNoteNew3(Context context) {
        super(context);
        initialize(context);
    }

    public CircleNoteNew3(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public CircleNoteNew3(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * Builds the dialog, merge adapter and image loader before initView, because initView adds the
     * header views to mMergeAdapter and calls methods on the loader's users. Records one usage
     * count for this page.
     */
    public void initialize(Context context) {
        TongJi.add_using_count_id(R.integer.圈子首页_圈子主页);
        mDialog = new ProgressDialog(context);
        mDialog.setIcon(R.drawable.progressbar_anim_dark);
        mDialog.setCancelable(true);
        mDialog.setMessage("请稍后.....");
        mMergeAdapter = new MergeAdapter();
        mLoader = new ListViewImgLoader();
        // 1048576 is 1024 × 1024, in the units ListViewImgLoader uses for its memory cache.
        mLoader.setMemoryCacheSize(1048576);
        initView(context);
        // mListener is assigned by its field initializer, which runs after super(...) and before
        // the constructor body calls this method, so it is non-null here. It is removed again in
        // onClose.
        Event.addListener(mListener);
    }

    /**
     * The list rows come from mMergeAdapter in this order: the info header, the progress row, the
     * empty-state text, then the note rows. List position 0 is therefore always the info header,
     * which MyCustomOnScrollListener relies on.
     */
    public void initView(Context context) {
        setBackgroundColor(0xfff0f0f0);
        // Background height is 440 scaled pixels; onDownHeight grows it by the pull distance
        // during a pull-down.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel(440));
        bgflayout = new FrameLayout(context);
        bgflayout.setLayoutParams(p);
        addView(bgflayout);
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        ivHeadBg = new ImageView(context);
        ivHeadBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // This grey shows until the blurred circle image is loaded in setCircleInfo.
        ivHeadBg.setBackgroundColor(0xff707070);
        bgflayout.addView(ivHeadBg, fp);

        RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(MP, MP);
        LinearLayout llayout = new LinearLayout(context);
        llayout.setBackgroundColor(0x00ffffff);
        llayout.setOrientation(LinearLayout.VERTICAL);
        llayout.setLayoutParams(p1);
        addView(llayout);

        LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(MP, WC);
        ll_lp.weight = 1;
        mRefreshLay = new RefreshableView(context);
        mRefreshLay.setOrientation(LinearLayout.VERTICAL);
        // Pull-down stays disabled until the first note result arrives; setNoteData enables it.
        mRefreshLay.setRefreshEnabled(false);
        llayout.addView(mRefreshLay, ll_lp);

        LinearLayout.LayoutParams ll_lp1 = new LinearLayout.LayoutParams(MP, WC);
        ll_lp1.weight = 1;
        mListView = new PullupRefreshListview(context);
        mListView.setDividerHeight(0);
        mListView.setBackgroundColor(0x00f0f0f0);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mRefreshLay.addView(mListView, ll_lp1);

        RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(MP, WC);
        p2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Inflated without a parent, so its params are set here by hand. It is added after the
        // list so the title bar draws on top of it.
        RelativeLayout mLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.circle_info_and_note_bar_new, null);
        mLayout.setLayoutParams(p2);
        addView(mLayout);

        back = (ImageView) mLayout.findViewById(R.id.circle_info_back_new);
        back.setOnClickListener(mOnclickListener);
        addThread = (LinearLayout) mLayout.findViewById(R.id.circle_note_id_new);
        addThread.setOnClickListener(mOnclickListener);

        mTitle = (TextView) mLayout.findViewById(R.id.circle_info_title_new);
        // Title-bar background whose alpha the scroll listener raises as the header scrolls away.
        bgImg = (ImageView) mLayout.findViewById(R.id.circle_note_bg_new);


        // First view given to the merge adapter, so it becomes list position 0.
        infoLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.circle_detail_info, null);
        infoLayout.setBackgroundColor(0x00f0f0f0);
        mMergeAdapter.addView(infoLayout);

        circleIv = (RoundedImageView) infoLayout.findViewById(R.id.circle_info_img);
        circleIv.setCornerRadius(Utils.getRealPixel(12));
        circleName = (TextView) infoLayout.findViewById(R.id.circle_info_name);
        circleType = (LinearLayout) infoLayout.findViewById(R.id.circle_info_type);
        circleNum = (TextView) infoLayout.findViewById(R.id.circle_info_num);
        mImg01 = (ImageView) infoLayout.findViewById(R.id.circle_info_image1);
        mImg02 = (ImageView) infoLayout.findViewById(R.id.circle_info_image2);
        mImg03 = (ImageView) infoLayout.findViewById(R.id.circle_info_image3);
        mImgs = new ImageView[]{mImg01, mImg02, mImg03};
        circleGo = (ImageView) infoLayout.findViewById(R.id.circle_info_go);
        rlGo = (RelativeLayout) infoLayout.findViewById(R.id.circle_info_all_member);
        m_jionLayout = (LinearLayout) infoLayout.findViewById(R.id.circle_info_jion);
        jionIv = (ImageView) infoLayout.findViewById(R.id.circle_info_jion_iv);
        jionTv = (TextView) infoLayout.findViewById(R.id.circle_info_jion_tv);


        //添加进度-----
        View progressview = LayoutInflater.from(context).inflate(R.layout.upload_progress_bar, null);
        mMergeAdapter.addView(progressview);
        sendBar = (ProgressBar) progressview.findViewById(R.id.upload_progressbar);
        sendBar.setVisibility(View.GONE);
        sendBar.setMax(100);
        progressLayout = (RelativeLayout) progressview.findViewById(R.id.progress_layout);
        progressLayout.setVisibility(View.GONE);
        proImgView = (ImageView) progressview.findViewById(R.id.progress_imageview);
        proImgView01 = (ImageView) progressview.findViewById(R.id.progress_imageview01);
        proImgView02 = (ImageView) progressview.findViewById(R.id.progress_imageview02);
        proContent = (TextView) progressview.findViewById(R.id.progress_content);
        reRelease = (ImageView) progressview.findViewById(R.id.progress_re_release);
        reRelease.setOnClickListener(mOnclickListener);
        reRelease.setVisibility(View.GONE);
        cancleRelease = (ImageView) progressview.findViewById(R.id.progress_cancel);
        cancleRelease.setOnClickListener(mOnclickListener);
        state = (TextView) progressview.findViewById(R.id.progress_state);
        //----------------
        RelativeLayout mView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.circle_note_default_tv, null);
        mMergeAdapter.addView(mView);
        defaultTv = (TextView) mView.findViewById(R.id.circle_note_default_tv);
        defaultTv.setPadding(0, Utils.getRealPixel(300), 0, 0);
        defaultTv.setVisibility(View.GONE);
        /* 中间论坛主干*/
        noteAdapter = new CircleNoteAdapter(context, new ArrayList<>());
        mMergeAdapter.addAdapter(noteAdapter);
        mListView.setAdapter(mMergeAdapter);

        RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(WC, WC);
        p3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        p3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        p3.bottomMargin = Utils.getRealPixel(50);
        // Floating join button at the bottom centre. Its click handler is set in setCircleInfo, so
        // taps do nothing before circle info arrives. Its visibility is driven by the scroll
        // listener and setJionData.
        jionLayout = new LinearLayout(context);
        jionLayout.setBackgroundResource(R.drawable.circle_note_up_jion_selector);
        jionLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(jionLayout, p3);


        LinearLayout.LayoutParams ll_lp2 = new LinearLayout.LayoutParams(WC, WC);
        ll_lp2.gravity = Gravity.CENTER_VERTICAL;
        ll_lp2.leftMargin = Utils.getRealPixel(5);
        btjImgView = new ImageView(context);
        btjImgView.setImageResource(R.drawable.circle_info_jion_img);
        jionLayout.addView(btjImgView, ll_lp2);

        LinearLayout.LayoutParams ll_lp3 = new LinearLayout.LayoutParams(WC, WC);
        ll_lp3.gravity = Gravity.CENTER;
        ll_lp3.leftMargin = Utils.getRealPixel(15);
        btjtv = new TextView(context);
        btjtv.setText("加入");
        btjtv.setTextColor(0xffffffff);
        btjtv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        jionLayout.addView(btjtv, ll_lp3);

        // Drives the background parallax, the title fade and the floating join button as the list
        // scrolls.
        mListView.setCustomOnScrollListener(new MyCustomOnScrollListener());
    }

    /**
     * Handles THREAD_SEND_LOADING for this circle only. Each call switches back to the normal
     * drawable, because an earlier failure may have left the fail drawable in place. Thumbnails
     * are decoded only while the manager's update flag is set and the send is not a re-release;
     * the flag is then cleared, so later progress ticks reuse the same images.
     */
    public void visibleProgress(final int Size, final ThreadReleaseManager.ReleaseInfo releaseInfo) {
        if (mCircleId > 0 && releaseInfo.mCircleId == mCircleId) {
            sendBar.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
            sendBar.setProgressDrawable(getResources().getDrawable(
                    R.drawable.circle_progress_bg));
            sendBar.setProgress(Size);
            // 14 ems while sending. The failed states use 11 ems, because the retry icon is
            // visible then.
            proContent.setMaxEms(14);
            proContent.setText(releaseInfo.content);
            state.setText("正在发送");
            state.setTextColor(0xff000000);
            reRelease.setVisibility(View.GONE);
            if (ThreadReleaseManager.getInstance().getUpdateThreadImage() && !ThreadReleaseManager.getInstance().getIsReThreadRelease()) {
                setProgressImage(releaseInfo.imgs);
                ThreadReleaseManager.getInstance().setUpdateThreadImage(false);
            }
        }
    }

    /**
     * Makes checkProgress decode the pending thumbnails at most once per page instance.
     */
    private boolean isFirstLoadImage = false;
    /**
     * bitmap, bitmap02 and bitmap01 carry decoded thumbnails from the worker thread to the posted
     * UI runnable, which nulls each one after showing it.
     */
    private Bitmap bitmap = null;
    private Bitmap bitmap02 = null;
    private Bitmap bitmap01 = null;

    /**
     * Shows up to three thumbnails of the pending thread. proImgView gets imgs[0], proImgView02
     * gets imgs[1] and proImgView01 gets imgs[2]. For example, with two paths, proImgView01 is
     * hidden at once, and the other two show grey placeholders until decoding finishes.
     */
    private void setProgressImage(final String[] imgs) {
        if (imgs != null && imgs.length > 0) {
            proImgView.setImageBitmap(null);
            proImgView01.setImageBitmap(null);
            proImgView02.setImageBitmap(null);
            proImgView.setBackgroundColor(0xffededed);
            proImgView02.setBackgroundColor(0xffededed);
            proImgView01.setBackgroundColor(0xffededed);
            proImgView.setVisibility(View.VISIBLE);
            proImgView01.setVisibility(View.VISIBLE);
            proImgView02.setVisibility(View.VISIBLE);
            // With length 2, only the third slot, proImgView01, is hidden. With length 1, both
            // proImgView01 and proImgView02 are hidden.
            if (imgs.length <= 2) {
                proImgView01.setVisibility(View.GONE);
            }
            if (imgs.length <= 1) {
                proImgView02.setVisibility(View.GONE);
            }
            // Decoding runs off the UI thread. Each path is decoded with MyBitmapFactoryV2, then
            // scaled by ImageUtils.scale with getRealPixel(45).
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap tempBitmap = MyBitmapFactoryV2.MyDecodeImage(getContext(), imgs[0], 0, -1.0f, -1, -1);
                    bitmap = ImageUtils.scale(tempBitmap, Utils.getRealPixel(45));
                    if (imgs.length > 1) {
                        tempBitmap = MyBitmapFactoryV2.MyDecodeImage(getContext(), imgs[1], 0, -1.0f, -1, -1);
                        bitmap02 = ImageUtils.scale(tempBitmap, Utils.getRealPixel(45));
                    }
                    if (imgs.length > 2) {
                        tempBitmap = MyBitmapFactoryV2.MyDecodeImage(getContext(), imgs[2], 0, -1.0f, -1, -1);
                        bitmap01 = ImageUtils.scale(tempBitmap, Utils.getRealPixel(45));
                    }

                    // Views may only be touched on the handler's thread, so the results are
                    // applied there. A slot whose decode gave null is hidden rather than left as a
                    // grey placeholder.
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
            // No images: all three slots are cleared and hidden, so thumbnails from an earlier
            // upload do not linger.
            proImgView.setImageBitmap(null);
            proImgView01.setImageBitmap(null);
            proImgView02.setImageBitmap(null);
            proImgView.setVisibility(View.GONE);
            proImgView01.setVisibility(View.GONE);
            proImgView02.setVisibility(View.GONE);
        }
    }


    /**
     * Handles THREAD_SEND_FINISH_FAIL. Only a result for this circle with a non-zero code changes
     * the row: it gets the fail drawable, the retry icon and the server message in red. A code of
     * 0 is ignored here.
     */
    public void releaseResult(final ThreadReleaseManager.ReleaseInfo result) {
        if (mCircleId > 0 && result != null && result.code != 0 && result.mCircleId == mCircleId) {
            proContent.setMaxEms(11);
            sendBar.setProgressDrawable(getResources().getDrawable(
                    R.drawable.circle_fail_progress_bg));
            reRelease.setVisibility(View.VISIBLE);
            state.setText(result.message);
            state.setTextColor(0xffff6666);
        }
    }

    /**
     * Rebuilds the progress row when the page is shown while the manager reports an upload in
     * progress for this circle. A non-zero code in the current info gives the failed look with
     * retry; 0 gives the sending look. The sending branch leaves the state text as it is.
     */
    private void checkProgress() {
        //页面重新加载的反馈（需要重新加载出页面）
        if (ThreadReleaseManager.getInstance().getIsprogress()) {
            if (ThreadReleaseManager.getInstance().getCurrenInfo() != null && ThreadReleaseManager.getInstance().getCurrenInfo().mCircleId == mCircleId) {
                //错误
                if (ThreadReleaseManager.getInstance().getCurrenInfo().code != 0) {
                    sendBar.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.VISIBLE);
                    sendBar.setProgressDrawable(getResources().getDrawable(
                            R.drawable.circle_fail_progress_bg));
                    sendBar.setProgress(ThreadReleaseManager.getInstance().getProgressSize());
                    proContent.setMaxEms(11);
                    proContent.setText(ThreadReleaseManager.getInstance().getCurrenInfo().content);
                    reRelease.setVisibility(View.VISIBLE);
                    state.setText(ThreadReleaseManager.getInstance().getCurrenInfo().message);
                    state.setTextColor(0xffff6666);
                    if (!isFirstLoadImage) {
                        setProgressImage(ThreadReleaseManager.getInstance().getCurrenInfo().imgs);
                        // Always sets true, so the thumbnails are decoded only on the first call
                        // that reaches here.
                        isFirstLoadImage = !isFirstLoadImage ? true : false;
                    }
                } else {
                    sendBar.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.VISIBLE);
                    sendBar.setProgressDrawable(getResources().getDrawable(
                            R.drawable.circle_progress_bg));
                    sendBar.setProgress(ThreadReleaseManager.getInstance().getProgressSize());
                    proContent.setMaxEms(14);
                    proContent.setText(ThreadReleaseManager.getInstance().getCurrenInfo().content);
                    if (!isFirstLoadImage) {
                        setProgressImage(ThreadReleaseManager.getInstance().getCurrenInfo().imgs);
                        isFirstLoadImage = !isFirstLoadImage ? true : false;
                    }
                }
            }
        }
    }

    /**
     * Shared by the back, post, retry and cancel views. The view is matched by identity in
     * separate if-blocks, so each check runs on every click.
     */
    private View.OnClickListener mOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == back) {
                XAlien.main.onBackPressed();
            }
            // Posting needs login and the post permission. Members ("1") open the posting page
            // with this circle id, unless the manager already reports an upload in progress; then
            // nothing happens. Others get a prompt whose confirm sets mIsJion and joins, and
            // setJionData then opens the posting page.
            if (v == addThread && Configure.isLogin() && UserPermissionManager.checkPermission(R.integer.圈子主页_发帖按钮)) {
                if (!TextUtils.isEmpty(mCircleStatus) && "1".equals(mCircleStatus)) {
                    boolean flag = ThreadReleaseManager.getInstance().getIsprogress();
                    if (!flag) {
                        IPage page = PageLoader.loadPage(1280092, getContext());
                        page.callMethod("setCircleId", mCircleId);
                        ((XAlien) getContext()).popupPage(page, true);
                    }
                } else {
                    DialogUtils.showJionAlertDialog(getContext(), "", "只有圈子内的成员才可以发帖哦", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mIsJion = true;
                            getJoinMsg();
                        }
                    });
                }
            }

            if (v == reRelease) {
                // Resetting the code to 0 makes checkProgress show this upload as sending again if
                // the page is rebuilt. The sending look is then restored and the upload restarted
                // through CirclePageModel.
                ThreadReleaseManager.getInstance().getCurrenInfo().code = 0;
                state.setText("正在发送");
                state.setTextColor(0xff000000);
                reRelease.setVisibility(View.GONE);
                proContent.setMaxEms(14);
                sendBar.setProgressDrawable(getResources().getDrawable(
                        R.drawable.circle_progress_bg));
                CirclePageModel.reUploadThread(getContext());
            }

            if (v == cancleRelease) {
                // On confirm, clears the manager's progress flag, asks it to stop and hides the
                // row. Choosing "返回" only closes the dialog.
                showCancelAlertDialog(getContext(), "取消发帖", "确定取消发帖么？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ThreadReleaseManager.getInstance().setIsprogress(false);
                        ThreadReleaseManager.getInstance().setStop(true);
                        progressLayout.setVisibility(View.GONE);
                    }
                });
            }
        }
    };

    /**
     * Drops the adapter rows whose thread_id, as a string, equals threadId, and shows the
     * empty-state text once no rows remain. threadId must be non-null, since equals is called on
     * it.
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
        }
    }

    /**
     * Result slot written by the worker in getCircleInfo and read in the posted runnable. If the
     * request throws before assigning it, the field keeps whatever it held before.
     */
    CircleInfo.CirclePageInfo info = null;

    /**
     * Sends quan_id and the login user id, waits 200 ms, then always posts setCircleInfo, even
     * after an exception. setCircleInfo ignores a null result.
     */
    public void getCircleInfo() {
        new Thread(new Runnable() {
            public void run() {
                JSONObject postJson = new JSONObject();
                try {
                    postJson.put("quan_id", mCircleId);
                    postJson.put("user_id", Configure.getLoginUid());
                    info = ServiceUtils.getCircleInfo(postJson);
                    Thread.currentThread();
                    Thread.sleep(200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mHandler.post(new Runnable() {
                    public void run() {
                        setCircleInfo(info);
                    }
                });
            }
        }).start();
    }

    /**
     * Applies circle info: sets the name in the header and title bar and one tag chip, updates the
     * join views from join_quan_status, installs the two join handlers, and loads the circle
     * image. A blurred copy of that image is used for both the page background and the title bar.
     */
    private void setCircleInfo(final CircleInfo.CirclePageInfo result) {
        if (result != null) {
            if (!TextUtils.isEmpty(result.circleName)) {
                mCircleName = result.circleName;
                circleName.setText(mCircleName);
                mTitle.setText(mCircleName);
            }
            if (circleType != null) {
                // The chip row is rebuilt on each call, so repeated refreshes do not stack chips.
                circleType.removeAllViews();
                String mTag = result.tag;
                if (!TextUtils.isEmpty(mTag)) {
                    LinearLayout.LayoutParams tvlp = new LinearLayout.LayoutParams(WC, WC);
                    tvlp.gravity = Gravity.CENTER;
                    tvlp.leftMargin = Utils.getRealPixel2(10);
                    TextView tv = new TextView(getContext());
                    tv.setGravity(Gravity.CENTER);
                    tv.setLayoutParams(tvlp);
                    tv.setTextColor(0xffffffff);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                    tv.setBackgroundResource(R.drawable.circle_info_type);
                    circleType.addView(tv);
                    tv.setText(result.tag);
                }
            }
            mCircleStatus = result.join_quan_status;
            if (!TextUtils.isEmpty(mCircleStatus) && "1".equals(mCircleStatus)) {
                jionIv.setVisibility(View.GONE);
                jionTv.setText("已加入");
                btjImgView.setVisibility(View.GONE);
                btjtv.setText("已加入");
            }
            if (!TextUtils.isEmpty(mCircleStatus) && "0".equals(mCircleStatus)) {
                jionIv.setVisibility(View.VISIBLE);
                jionTv.setText("加入");
                btjImgView.setVisibility(View.VISIBLE);
                btjtv.setText("加入");
            }
            // Both join controls get the same handler. It reads mCircleStatus at click time, so
            // later join or quit results change what a tap does without registering again. Joined
            // gives a quit prompt; otherwise the join permission is checked before the join
            // prompt. An empty status does nothing.
            m_jionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(mCircleStatus)) {
                        if ("1".equals(mCircleStatus)) {
                            DialogUtils.showMsgDialog(getContext(), "", "是否要退出这个圈子", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getQuitMsg();
                                }
                            });
                        } else if (UserPermissionManager.checkPermission(R.integer.圈子首页_圈子主页_加入圈子)) {
                            DialogUtils.showMsgDialog(getContext(), "", "是否要加入这个圈子", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getJoinMsg();
                                }
                            });
                        }
                    }
                }
            });
            jionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(mCircleStatus)) {
                        if ("1".equals(mCircleStatus)) {
                            DialogUtils.showMsgDialog(getContext(), "", "是否要退出这个圈子", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getQuitMsg();
                                }
                            });
                        } else if (UserPermissionManager.checkPermission(R.integer.圈子首页_圈子主页_加入圈子)) {
                            DialogUtils.showMsgDialog(getContext(), "", "是否要加入这个圈子", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getJoinMsg();
                                }
                            });
                        }
                    }
                }
            });
            mCircleUrl = result.circle_img_path;
            if (!TextUtils.isEmpty(mCircleUrl)) {
                // Requests are keyed by the view's hash code. onFinish drops a bitmap whose url no
                // longer equals mCircleUrl, so a late image from an older url is not shown.
                mLoader.loadImage(circleIv.hashCode(), mCircleUrl, Utils.getRealPixel(500), new DnImg.OnDnImgListener() {

                    @Override
                    public void onProgress(String url, int downloadedSize,
                                           int totalSize) {
                    }

                    @Override
                    public void onFinish(String url, String file, Bitmap bmp) {
                        if (bmp != null && url.equals(mCircleUrl)) {
                            circleIv.setImageBitmap(bmp);
                            // BitmapUtil blurs the bitmap with 25 and tints it with translucent
                            // black 0x33000000; the one result backs both ivHeadBg and bgImg.
                            Bitmap blurBmpWithColor = BitmapUtil.getBlurBmpWithColor(bmp, 25, 0x33000000);
                            ivHeadBg.setImageBitmap(blurBmpWithColor);
                            bgImg.setImageBitmap(blurBmpWithColor);
                        }
                    }
                });
            }
        }
    }

    /**
     * Member result slot, filled and read the same way as info.
     */
    CircleInfo.CircleMemberContainer container = null;

    /**
     * Requests member page 1 with MEMBER_APGE_SIZE, the circle id, the user id and the token,
     * waits 200 ms, then posts setCircleMember with whatever container holds.
     */
    private void getCircleMemberData() {
        new Thread(new Runnable() {
            public void run() {
                JSONObject postjson = new JSONObject();
                try {
                    postjson.put("page", 1);
                    postjson.put("page_size", MEMBER_APGE_SIZE);
                    postjson.put("quan_id", mCircleId);
                    postjson.put("user_id", Configure.getLoginUid());
                    postjson.put("access_token", Configure.getLoginToken());
                    container = ServiceUtils.getMemberListInfo(postjson);
                    Thread.currentThread();
                    Thread.sleep(200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mHandler.post(new Runnable() {
                    public void run() {
                        setCircleMember(container);
                    }
                });
            }
        }).start();
    }

    /**
     * A null or empty result during a pull-down refresh returns early and keeps the old header.
     * Otherwise an empty result blanks the count. Any non-null result sets the count text from
     * result.count and resets all three avatars. Up to three avatars are then shown; for example,
     * 5 members give min(3, 5) = 3 avatars and mCircleNum "5".
     */
    private void setCircleMember(final CircleInfo.CircleMemberContainer result) {
        if (result == null || result.infos == null || result.infos.size() <= 0) {
            if (mIsfreshMember) {
                mIsfreshMember = false;
                return;
            }
            circleNum.setText("");
        }
        if (result != null) {
            circleNum.setText(result.count);
            mImg01.setImageBitmap(null);
            mImg01.setVisibility(View.GONE);
            mImg02.setImageBitmap(null);
            mImg02.setVisibility(View.GONE);
            mImg03.setImageBitmap(null);
            mImg03.setVisibility(View.GONE);
            List<CircleInfo.CircleMemberInfo> memberInfos = result.infos;
            if (memberInfos != null && memberInfos.size() > 0) {
                // This is the size of the returned list, capped by the page size of 1000, so it
                // can differ from result.count.
                mCircleNum = String.valueOf(memberInfos.size());
                int size = Math.min(3, memberInfos.size());
                for (int i = 0; i < size; i++) {
                    final int index = i;
                    final ImageView temp = mImgs[index];
                    final String img_url = result.infos.get(index).img_url;
                    temp.setVisibility(View.VISIBLE);
                    temp.setBackgroundResource(R.drawable.circle_member_info_bg);
                    // The arrow to the member list appears only when at least one avatar is shown.
                    circleGo.setVisibility(View.VISIBLE);

                    mLoader.loadImage(temp.hashCode(), img_url, Utils.getRealPixel(200), new DnImg.OnDnImgListener() {
                        @Override
                        public void onProgress(String url, int downloadedSize,
                                               int totalSize) {
                        }

                        @Override
                        public void onFinish(String url, String file, Bitmap bmp) {
                            // The url check drops a bitmap for this slot if it came for a
                            // different url.
                            if (bmp != null && url.equals(img_url)) {
                                Bitmap roundBitmap = BitmapUtil.toRoundBitmap(bmp);
                                temp.setImageBitmap(roundBitmap);
                            }
                        }
                    });
                }
            } else {
                mImg01.setVisibility(View.GONE);
                mImg02.setVisibility(View.GONE);
                mImg03.setVisibility(View.GONE);
            }
            if (rlGo != null) {
                // Registered again on each non-null result, so the member page always receives the
                // latest result object.
                rlGo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (UserPermissionManager.checkPermission(R.integer.圈子主页_进入成员按钮)) {
                                String circleId = String.valueOf(mCircleId);
                                // The member page opens only after the name, the image url and the
                                // member count have all been set by the info and member results.
                                if (circleId != null && mCircleName != null && mCircleUrl != null && mCircleNum != null) {
                                    IPage page = PageLoader.loadPage(1280097, getContext());
                                    ((XAlien) getContext()).popupPage(page, true);
                                    page.callMethod("getCircleMembers", result, circleId, mCircleName, mCircleUrl, mCircleNum);
                                }
                            }
                        } catch (Exception e) {
                            Log.i("lgh", e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Note result slot. It is reset to null at the start of each request, so a failed request
     * reaches setNoteData as null, which is treated as no more data.
     */
    List<CircleInfo.CircleNoteInfo> infos = null;

    /**
     * Builds a page request. Normal paging sends max_id = mMaxId, which is 0 on the first call; a
     * refresh or delete sends since_id = mSinceId instead. Both send page_size 10, the circle id
     * and the token. The result is posted to setNoteData after a 200 ms wait.
     */
    public void getNoteData() {
        new Thread(new Runnable() {
            public void run() {
                JSONObject postJson = new JSONObject();
                infos = null;
                try {
                    if (!mIsfresh && !mIsDelete) {
                        postJson.put("max_id", mMaxId);
                    } else {
                        postJson.put("since_id", mSinceId);
                    }
                    postJson.put("page_size", THREAD_PAGE_SIZE);
                    postJson.put("quan_id", mCircleId);
                    postJson.put("access_token", Configure.getLoginToken());
                    infos = ServiceUtils.getPostsListInfo(postJson);
                    Thread.currentThread();
                    Thread.sleep(200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mHandler.post(new Runnable() {
                    public void run() {
                        setNoteData(infos);
                    }
                });
            }
        }).start();
    }

    /**
     * Ends both loading indicators and enables pull-down. On refresh it clears the rows and sets
     * hasMore again before appending. For example, a refresh returning ids 90 down to 81 clears
     * the list, adds ten rows and sets mMaxId to 81, so the next pull-up sends max_id 81.
     */
    private void setNoteData(final List<CircleInfo.CircleNoteInfo> result) {
        mListView.refreshFinish();
        mRefreshLay.setRefreshEnabled(true);
        if (mIsfresh) {
            mIsfresh = false;
            mRefreshLay.finishRefresh(true);
            mListView.setHasMore(true);
            noteAdapter.data.clear();
            noteAdapter.notifyDataSetChanged();
        }
        if (mIsDelete) {
            mIsDelete = false;
            noteAdapter.data.clear();
            noteAdapter.notifyDataSetChanged();
        }

        if (result != null && result.size() > 0) {
            mIsfirstloading = false;
            defaultTv.setVisibility(View.GONE);
            for (CircleInfo.CircleNoteInfo info : result) {
                // Only the last row's id survives the loop, so paging follows the order the server
                // returns.
                mMaxId = info.thread_id;
            }
            noteAdapter.data.addAll(result);
            noteAdapter.notifyDataSetChanged();
        } else {
            // A null result from a failed request also ends pull-up paging.
            mListView.setHasMore(false);
            if (mIsfirstloading) {
                mIsfirstloading = false;
                defaultTv.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Shows the modal dialog, then sends the join request off the UI thread with the user id as a
     * string, the circle id and the token. The dialog is dismissed on the handler thread before
     * setJionData runs. A JSON error is only logged, and the request is still sent.
     */
    public void getJoinMsg() {
        mDialog.show();
        new Thread(new Runnable() {
            public void run() {
                JSONObject postJson = new JSONObject();
                String user_id = String.valueOf(Configure.getLoginUid());
                try {
                    postJson.put("user_id", user_id);
                    postJson.put("quan_id", mCircleId);
                    postJson.put("access_token", Configure.getLoginToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final CircleInfo.YONSuccessInfo info = ServiceUtils.jionCircle(postJson);

                mHandler.post(new Runnable() {
                    public void run() {
                        mDialog.dismiss();
                        setJionData(info);
                    }
                });
            }
        }).start();
    }

    /**
     * On code 0, shows the joined state, sets the status to "1", hides the floating button,
     * refetches members, opens the posting page if the join came from the post prompt, and
     * broadcasts JOIN_REFRESH_CIRCLE. A non-zero code clears mIsJion and shows a failure toast. A
     * null result does nothing further.
     */
    private void setJionData(CircleInfo.YONSuccessInfo result) {
        if (result != null) {
            if (result.code == 0) {
                Log.i("lwjTag", "圈子首页／圈子主页／加入圈子");
                DialogUtils.showToast(getContext(), "已加入", Toast.LENGTH_SHORT, 1);
                jionTv.setText("已加入");
                jionIv.setVisibility(View.GONE);
                btjImgView.setVisibility(View.GONE);
                btjtv.setText("已加入");
                mCircleStatus = "1";
                jionLayout.setVisibility(View.GONE);
                getCircleMemberData();
                gotoReleaseTopic();
                Event.sendEvent(EventId.JOIN_REFRESH_CIRCLE);
            } else {
                mIsJion = false;
                DialogUtils.showToast(getContext(), "加入失败", Toast.LENGTH_SHORT, 0);
            }
        }
    }

    /**
     * Same flow as getJoinMsg, but calls the quit service and hands the result to setQuitData.
     */
    public void getQuitMsg() {
        mDialog.show();
        new Thread(new Runnable() {
            public void run() {
                JSONObject postJson = new JSONObject();
                String user_id = String.valueOf(Configure.getLoginUid());
                try {
                    postJson.put("user_id", user_id);
                    postJson.put("quan_id", mCircleId);
                    postJson.put("access_token", Configure.getLoginToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final CircleInfo.YONSuccessInfo info = ServiceUtils.quitCircle(postJson);

                mHandler.post(new Runnable() {
                    public void run() {
                        mDialog.dismiss();
                        setQuitData(info);
                    }
                });
            }
        }).start();
    }

    /**
     * On code 0, records the quit, refetches members, switches the views back to join, sets the
     * status to "0" and, for a positive circle id, broadcasts QUIT_REFRESH_CIRCLE with the id as a
     * string. The floating button is not shown here; the scroll listener shows it on the next
     * scroll. A failure toasts the server message.
     */
    private void setQuitData(CircleInfo.YONSuccessInfo result) {
        if (result != null) {
            if (result.code == 0) {
                TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_取消加入圈子);
                Log.i("lwjTag", "圈子首页／圈子主页／取消加入圈子");
                getCircleMemberData();
                DialogUtils.showToast(getContext(), "已退出", Toast.LENGTH_SHORT, 1);
                jionTv.setText("加入");
                jionIv.setVisibility(View.VISIBLE);
                btjtv.setText("加入");
                btjImgView.setVisibility(View.VISIBLE);
                mCircleStatus = "0";
                if (mCircleId > 0) {
                    String id = String.valueOf(mCircleId);
                    Event.sendEvent(EventId.QUIT_REFRESH_CIRCLE, id);
                }

            } else {
                DialogUtils.showToast(getContext(), result.message, Toast.LENGTH_SHORT, 0);
            }
        }
    }

    /**
     * One-shot: opens the posting page only if mIsJion was set by the post prompt, and clears it
     * first so a later join does not open the page again.
     */
    public void gotoReleaseTopic() {
        if (mIsJion) {
            mIsJion = false;
            IPage page = PageLoader.loadPage(1280092, getContext());
            page.callMethod("setCircleId", mCircleId);
            ((XAlien) getContext()).popupPage(page, true);
        }
    }

    /**
     * Runs on every setParams or getCircleId call. Row taps open the note page with the tapped
     * info. Pull-up fetches the next page and disables pull-down until setNoteData re-enables it.
     * Pull-down resets since_id and the refresh flags, then refetches notes, info and members
     * together.
     */
    public void initListener(final Context context) {
        noteAdapter.setTagCircleNoteOnItemClickListner(new CircleNoteAdapter.CircleNoteClickListner() {
            @Override
            public void setItemClick(final CircleInfo.CircleNoteInfo info) {
                IPage page = PageLoader.loadPage(1280105, getContext());
                ((XAlien) getContext()).popupPage(page, true);
                page.callMethod("getNoteParamInfo", info);
            }
        });
        mListView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
            @Override
            public void onPullupRefresh() {
                getNoteData();
                mListView.isLoadingMore();
                mRefreshLay.setRefreshEnabled(false);
            }
        });
        mRefreshLay.setRefreshListener(new RefreshableView.RefreshListener() {

            @Override
            public void onRefresh(RefreshableView view) {
                mSinceId = 0;
                mIsfresh = true;
                mIsfreshMember = true;
                mIsfirstloading = true;
                mRefreshLay.setRefreshEnabled(false);
                getNoteData();
                getCircleInfo();
                getCircleMemberData();
            }

            @Override
            public void onDownHeight(int hight) {
                // Keeps the background behind the pulled header; for example, a pull of 60 makes
                // it getRealPixel(440) + 60 tall.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel(440) + hight);
                bgflayout.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Routes bus events. REFRESH_CIRCLE_NOTE_LIST refetches from since_id 0, hides the progress
     * row and clears the manager's progress flag. DELETE_NOTE_REFRESH_NOTE_LIST expects a String
     * thread id in params[0]. THREAD_SEND_LOADING expects an Integer progress and a ReleaseInfo.
     * THREAD_SEND_FINISH_FAIL expects a ReleaseInfo. Other types make the casts throw
     * ClassCastException.
     */
    private Event.OnEventListener mListener = new Event.OnEventListener() {

        @Override
        public void onEvent(EventId event, Object[] params) {
            if (event == EventId.REFRESH_CIRCLE_NOTE_LIST) {
                mSinceId = 0;
                mIsfresh = true;
                getNoteData();
                sendBar.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                ThreadReleaseManager.getInstance().setIsprogress(false);
            }

            if (event == EventId.DELETE_NOTE_REFRESH_NOTE_LIST) {
                String threadId = (String) params[0];
                removeItem(threadId);
            }
            if (event == EventId.THREAD_SEND_LOADING) {
                visibleProgress((Integer) params[0], (ThreadReleaseManager.ReleaseInfo) params[1]);
            }

            if (event == EventId.THREAD_SEND_FINISH_FAIL) {
                releaseResult((ThreadReleaseManager.ReleaseInfo) params[0]);
            }

            //帖子置顶，刷新页面
            if (event == EventId.CIRCLE_SET_TOP_REFRESH) {
                mSinceId = 0;
                mIsfresh = true;
                getNoteData();
            }
        }
    };

    /**
     * The positive button runs l; the negative button only dismisses the dialog.
     */
    public static void showCancelAlertDialog(Context context, String title, String message, View.OnClickListener l) {
        final CustomAlertDialog dialog = new CustomAlertDialog(context);
        dialog.setText(title, message);
        dialog.setPositiveButton("确定", l);
        dialog.setNegativeButton("返回", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Entry point taking page info. The id must be set first, because each fetch started below
     * reads mCircleId on its worker thread.
     */
    public void setParams(CircleInfo.CirclePageInfo circleInfo) {
        mCircleId = circleInfo.circle_page_id;
        getCircleMemberData();
        getCircleInfo();
        initListener(getContext());
        checkProgress();
    }

    /**
     * Same steps as setParams, but takes the raw circle id.
     */
    public void getCircleId(int id) {
        mCircleId = id;
        getCircleMemberData();
        getCircleInfo();
        initListener(getContext());
        checkProgress();
    }

    @Override
    public void onPause() {
        // Pausing both loaders stops image work while the page is hidden; onResume restarts it in
        // the same order.
        if (noteAdapter != null) noteAdapter.pauseLoader();
        if (mLoader != null) mLoader.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (noteAdapter != null) noteAdapter.resumeLoader();
        if (mLoader != null) mLoader.resume();
        super.onResume();
    }

    /**
     * Closes both loaders and unregisters the bus listener, so events no longer reach this page
     * after it closes.
     */
    @Override
    public void onClose() {
        if (noteAdapter != null) noteAdapter.closeLoader();
        if (mLoader != null) mLoader.close();
        if (mListener != null) Event.removeListener(mListener);
        super.onClose();
    }


    /**
     * While the info header (position 0) is the first visible row, the background frame is
     * scrolled by minus the header's top, so it moves with the header. Past the header, the title
     * and the opaque bar show and the join button follows the status. At position 0, bgImg's alpha
     * is the scrolled fraction of the header's height; for example, top -100 with height 400 gives
     * 0.25 and hides the join button.
     */
    private class MyCustomOnScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if (firstVisibleItem == 0) {
                View firstView = view.getChildAt(firstVisibleItem);
                int y = firstView.getTop();
                bgflayout.scrollTo(0, -y);
            }
            if (firstVisibleItem > 0) {
                mTitle.setVisibility(View.VISIBLE);
                bgImg.setAlpha(1.0f);
                bgImg.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(mCircleStatus)) {
                    if ("1".equals(mCircleStatus)) {
                        jionLayout.setVisibility(View.GONE);
                    } else {
                        jionLayout.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                View item = view.getChildAt(firstVisibleItem);
                View item1 = view.getChildAt(1);
                // The title appears once the second row's top passes above 96 scaled pixels, which
                // is near the bottom of the title bar.
                if (item1.getTop() < Utils.getRealPixel(96)) {
                    mTitle.setVisibility(View.VISIBLE);
                } else {
                    mTitle.setVisibility(View.GONE);
                }
                if (-item.getTop() < item.getHeight()) {
                    jionLayout.setVisibility(View.GONE);
                    bgImg.setVisibility(View.VISIBLE);
                    bgImg.setAlpha(-item.getTop() * 1.0f / (item.getHeight() * 1.0f));
                    // Only an exact fraction of 1.0 brings the join button back while still inside
                    // this branch.
                    if (-item.getTop() * 1.0f / (item.getHeight() * 1.0f) == 1.0f) {
                        jionLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Reached when the header has scrolled by at least its own height while still
                    // first visible: everything is shown fully.
                    bgImg.setAlpha(1.0f);
                    mTitle.setVisibility(View.VISIBLE);
                    jionLayout.setVisibility(View.VISIBLE);
                    bgImg.setVisibility(View.VISIBLE);
                }
            }

        }

    }
}
