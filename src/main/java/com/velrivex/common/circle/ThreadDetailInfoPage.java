/*
 * Shows one discussion thread (its main post rendered as HTML in a WebView, plus a paged list of
 * replies) and lets the user post a reply with text, emoji and images. An entry method
 * (getNoteParamInfo, either getThreadID, or setParams) stores mThreadId and calls intiMethod,
 * which builds the views, wires listeners and restores any reply upload still in progress.
 * getThreadInfo fetches on a background thread and hands the result to mHandler, where
 * setThreadData fills the header and WebView (first page only) and setReplyListInfo appends or
 * replaces replies. The fields last_id, isRefresh and isSpeaking carry paging state between the
 * request and the result handler. Bus events drive the upload progress bar and the pinned and
 * saved states, and onClose releases bitmaps, listeners and the WebView.
 */
package com.velrivex.common.circle;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.utils.MyBitmapFactoryV2;

import com.bumptech.glide.Glide;
import com.velrivex.common.aliyun.AliyunUploadManager;
import com.velrivex.common.emoji.EmojiInfo;
import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.common.friendbytag.GetCallBackMsg;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.friendbytag.ShareMorePage;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.friendpage.OnSmileyItemChooseListener;
import com.velrivex.common.friendpage.OpusDetailShowView;
import com.velrivex.common.friendpage.SmileyView1;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.mqtt_v2.utils.StrUtils;
import com.velrivex.common.permission.OnPermissionResult;
import com.velrivex.common.permission.PermissionUtil;
import com.velrivex.common.pulluptorefresh.PullRefreshLayout;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.share.ShareCore;
import com.velrivex.ctrls.CustomEditText;
import com.velrivex.ctrls.PublishEntryPage;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.ImageUtils;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.AppContext;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * A page built entirely in code whose unqualified LayoutParams resolve to RelativeLayout's. The
 * header, comment strip and reply list live inside one MergeAdapter so that they scroll together,
 * while the action bar, the progress bar and the input bar stay fixed around the list.
 */
public class ThreadDetailInfoPage extends BasePage {
    /**
     * Sent as page_size on every fetch. setReplyListInfo checks a result against the literal 10 to
     * decide whether more pages exist, so this value and that literal have to stay equal.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Created during construction, so it is bound to the looper of the constructing thread. Every
     * background request hands its result back through it, and onClose drops whatever is still
     * queued.
     */
    private Handler mHandler = new Handler();
    /**
     * Set by pull-down refresh. setReplyListInfo reads it and clears it, and while it is set a
     * non-empty result replaces the reply list instead of being appended to it.
     */
    private boolean isRefresh = false;
    /**
     * Shared downloader for the author avatar, the circle icon and the share thumbnail.
     */
    private DnImg mDnImg = new DnImg();
    /**
     * Filled from quan_id when the topic loads. While it is null, the circle header click and the
     * send button both do nothing.
     */
    private String mCircleId;
    private TextView cText;
    private WebView mWebView;
    private ImageView back;
    private ImageView mCircleIcon;
    private ImageView actionBtnMore;
    private FrameLayout cLayout;
    private OpusDetailShowView opus;
    /**
     * Chosen by the entry method used to open the page. setThreadData reads it to decide whether
     * the circle header row cLayout is shown.
     */
    private boolean mVisiableFlag = false;
    /**
     * Pinned state of the thread. Its first value comes from the server, and it is later updated
     * by this page's own requests or by POSTS_TO_TOP events. The more-menu reads it to label its
     * pin item.
     */
    private boolean is_top = false;
    /**
     * Whether the current user may pin the thread. Only when this is true does the more-menu offer
     * a pin item.
     */
    private boolean can_top = false;
    /**
     * Set to true when the topic's is_del equals 1 and never set back to false. It decides whether
     * the more-menu offers a delete item, and it is also passed to mThreadBottom.
     */
    private boolean can_delete = false;
    /**
     * Saved state of the thread, updated like is_top. The more-menu reads it to choose between the
     * save and unsave items.
     */
    private boolean is_collect = false;
    /**
     * The more-menu popup, kept in a field so that the result handlers for pin, save and delete
     * can close it once their request succeeds.
     */
    private IPage ipage;
    private String mThreadId;
    /**
     * Absolute file path handed to the camera in openCamera. onActivityResult_2 reads it back to
     * add the photo to the selected images.
     */
    private String cameraPath;
    public ThreadBottom mThreadBottom;
    private ImageView aniView;
    private AnimationSet animationSet;
    private TextView defaultContent;
    private RelativeLayout defaultLayout;
    private RelativeLayout thLayout;
    private LinearLayout sLayout;
    private TextView mUserNameTv;
    private TextView mainTextTitle;
    private LinearLayout mTopicButtom;
    private MergeAdapter adapter;
    /**
     * Paging cursor for replies. A value of 0 means the first page, and the main post is rendered
     * only then. setReplyListInfo advances it to the topic_id of the last reply it received.
     */
    private int last_id = 0;
    private PullupRefreshListview mListView;
    private LinearLayout mImageLayout01;
    private LinearLayout mImageLayout02;
    private ImageView btnEmoji;
    private LinearLayout mSmileyLayout;
    private SmileyView1 mEmoji;
    private CustomEditText bEditText;
    private TextView bTextView;
    private  ThreadPostAdapter mPostAdapter;
    private FrameLayout bFrameLayout;
    private ImageView bImageView01;
    private ImageView bImageView02;
    private ImageView bImageView03;
    /**
     * Set to true when the topic has a non-empty quan_icon and false otherwise. When it is false,
     * tapping the circle header shows a "circle closed" toast instead of opening the circle page.
     */
    private boolean isClose = true;
    /**
     * Set when a REFRESH_CIRCLE_SPEAKING event reloads from the first page. setReplyListInfo
     * clears it and replaces the list with the fresh result.
     */
    private boolean isSpeaking = false;
    private CustomTextWatcher mCustomTextWatcher = new CustomTextWatcher();
    /**
     * Tracks whether the emoji panel is treated as open. showEmoji flips it, hideEmoji clears it,
     * and choosing an emoji sets it to true.
     */
    private boolean emojing = false;
    /**
     * One delete-key event that is reused for every emoji-panel delete, so that the edit text
     * removes a character or emoji span the same way a key press would.
     */
    private final KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
    private CircleProgressBar mProgressLayout;
    private ProgressDialog mDialog;
    private TextView mReleaseTime;
    private FrameLayout actionbar_layout1;
    private CommentListView commentText;
    private TextView toComment;
    private LinearLayout commentLayout;
    private ImageView mTopImage;
    private ImageView mKol;
    private ImageView mUserSex;
    private ImageView mUserGrade;
    private ShareCore shareCore;
    private PullRefreshLayout mPullRefreshLayout;
    //发言进度、置顶、收藏、选图等事件
    private Event.OnEventListener mEventListener = new Event.OnEventListener() {
        @Override
        public void onEvent(EventId event, Object[] params) {

            // Restarts paging from the first page and marks the next result as a replacement. It
            // then drops the upload that just finished from the manager and redraws the bar for
            // the next pending upload, if there is one.
            if (event == EventId.REFRESH_CIRCLE_SPEAKING) {
                last_id = 0;
                isSpeaking = true;
                getThreadInfo();
                SpeakThreadManager.SpeakInfo info = (SpeakThreadManager.SpeakInfo) params[0];
                setProgressVisi(info);
            }
            //置顶
            if (event == EventId.POSTS_TO_TOP) {
                // Acts only when the reported state differs from is_top, so the toast and the menu
                // close run once. For example, if is_top is false and the event carries true,
                // setZhidingData runs with params[1].
                if ((boolean) params[0] != is_top) {
                    if ((boolean) params[0]) {
                        setZhidingData((CircleInfo.YONSuccessInfo) params[1]);
                    } else {
                        setCancelZhidingData((CircleInfo.YONSuccessInfo) params[1]);
                    }
                }
            }
            //收藏
            if (event == EventId.POSTS_TO_COLLECT) {
                // Same pattern as pinning. If the event's state already matches is_collect, the
                // event is ignored.
                if (is_collect != (boolean) params[0]) {
                    if ((boolean) params[0]) {
                        setCollectThreadData((CircleInfo.YONSuccessInfo) params[1]);
                    } else {
                        setCancelCollectThreadData((CircleInfo.YONSuccessInfo) params[1]);
                    }
                }
            }
            // Progress is applied to the newest upload recorded for this thread. When none exists,
            // the event is dropped.
            if (event == EventId.SPEAK_LOADING) {
                SpeakThreadManager.SpeakInfo info = getCurrentInfo();
                if (info != null) {
                    visitLoadView((Integer) params[0], info);
                }
            }

            if (event == EventId.SPEAK_FINISH) {
                speakResult((SpeakThreadManager.SpeakInfo) params[0]);
            }

            // The list from the image page replaces mImgs as a whole instead of being added to it.
            // A bad payload type is caught and printed, and the previous selection is left in
            // place.
            if (event == EventId.CIRCLE_SELECTE_IAMGE) {
                /**
                 *
                 * 选中的图片路径数组
                 */
                try {
                    mImgs = (ArrayList<String>) params[0];
                    setImage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Paths of the images attached to the pending reply. setImage, the send button, camera results
     * and the photo picker all read or change this one list.
     */
    private ArrayList<String> mImgs = new ArrayList<>();
    /**
     * Set by setImage. While it is false, the image button opens the camera and album chooser.
     * Once images exist, the button opens the page that edits the selection.
     */
    private boolean isExistImages = false;

    /**
     * Hand-off slots between the thumbnail decode thread and the UI runnable. Each slot is set to
     * null after its bitmap is placed in a view.
     */
    Bitmap mImgBmp01 = null;
    Bitmap mImgBmp02 = null;
    Bitmap mImgBmp03 = null;

    /**
     * Share thumbnail downloaded when the more-menu opens. If the download has not finished yet,
     * the share actions fall back to the launcher icon. onClose recycles it.
     */
    private Bitmap threadFirstPic = null;
    /**
     * Makes checkProgress set the progress-bar thumbnails only the first time it finds a matching
     * upload.
     */
    private boolean isFirstLoadImage = false;
    /**
     * Decoded while the page is being constructed. pathUrl is a temporary file of the launcher
     * icon, used as the share image path by the two URL-based share actions when td_share_img_url
     * is empty.
     */
    Bitmap bmp = BitmapFactory.decodeResource(getResources(),
            R.drawable.ic_launcher_square);
    String pathUrl = Utils.saveTempImage(bmp);

    /**
     * The constructors only delegate to the base class. The views are built later, when an entry
     * method calls intiMethod, which calls initialize.
     */
    public ThreadDetailInfoPage(Context context) {
        super(context);
    }

    public ThreadDetailInfoPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThreadDetailInfoPage(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The order matters here. mAnimationListener must exist before initListener attaches its
     * callback, and initView must run before initListener and initEmojiData because both use views
     * it creates. The event listener registered here is removed in onClose.
     */
    public void initialize(Context context) {
        //监听动画
        opus = new OpusDetailShowView(context);
        animationSet = opus.getAnimationSet();
        mAnimationListener = new CustomAnimationListener();
        animationSet.setAnimationListener(mAnimationListener);

        TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页);
        adapter = new MergeAdapter();
        initView(context);
        initListener(getContext());
        /** 事件监听 */
        Event.addListener(mEventListener);
        initEmojiData();
    }
    /**
     * One listener shared by every clickable view. It tells the views apart by comparing identity
     * against the fields.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the reply-note page with the whole loaded topic. Until mTopicInfo arrives the
            // tap does nothing, and it also does nothing when the click-tracking check returns
            // false.
            if (v == toComment) {
                Utils.hideInput(AppContext.activity());
                if (ViewOnClickAction.viewOnClick(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点评论)) {
                    //打开评论页
                    if (mTopicInfo != null) {
                        IPage page = PageLoader.loadPage(PageLoader.PAGE_CIRCLEREPLAYNOTE, getContext());
                        page.callMethod("setPostInfo", mTopicInfo);
                        AppContext.popup(page, true);
                    }
                }
            } else if (v == cLayout) {
                // mCircleId is converted to an Integer before it is handed to the circle page.
                // Whether the page opens depends on isClose, which setThreadData derives from the
                // presence of a circle icon.
                if (mCircleId != null) {
                    if (isClose) {
                        IPage page = PageLoader.loadPage(PageLoader.PAGE_CIRCLENOTE, getContext());
                        AppContext.popup(page, true);
                        page.callMethod("getCircleId", Integer.valueOf(mCircleId));
                    } else {
                        DialogUtils.showToast(getContext(), "该圈子已经关闭", 0, 0);
                    }
                }
            } else if (v == back) {
                Utils.hideInput(AppContext.activity());
                AppContext.back();

                System.out.println("点击返回");
            } else if (v == actionBtnMore) {
                Utils.hideInput(AppContext.activity());
                if (ViewOnClickAction.viewOnClick(R.integer.圈子首页_圈子主页_帖子主页_点击右上角___)) {
                    if (mTopicInfo != null) {
                        //获取分享用的图片
                        getimage(mTopicInfo.tDInfo.td_share_img_url, 1);
                        shareCore = ShareCore.getInstance(getContext());

                        ipage = PageLoader.loadPage(PageLoader.PAGE_CIRCLEREPLAYMORE, getContext());
                        ipage.callMethod("ToShareAndBack", new ShareMorePage.ShareToListener() {
                            @Override
                            public void toweixinfriend() {
                                //微信好友
                                TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_右上角____微信好友);
                                Log.i("lwjTag", "圈子首页／圈子主页／帖子主页／右上角...／微信好友");
                                Bitmap thumb = BitmapFactory.decodeResource(
                                        getResources(),
                                        R.drawable.ic_launcher_square);
                                // threadFirstPic may still be null because the download started
                                // only a moment ago, so the bundled icon is used instead. The
                                // final true marks the friend target, while tofriendcircle passes
                                // false.
                                toweixin(threadFirstPic == null ? thumb : threadFirstPic,
                                        mTopicInfo.tDInfo.td_share_url,
                                        mTopicInfo.tDInfo.td_content,
                                        mTopicInfo.tDInfo.td_title,
                                        true);
                            }

                            @Override
                            public void toweibo() {
                                //微博
                                TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_右上角____微博);
                                Log.i("lwjTag", "圈子首页／圈子主页／帖子主页／右上角...／微博");
                                GetCallBackMsg callBackMsg = new GetCallBackMsg(getContext());
                                AppContext.popup(callBackMsg);
                                if (mTopicInfo != null) {
                                    // Fills index 2 of the static text arrays in ShareCore, which
                                    // is the same index passed as the third argument of the share
                                    // call below.
                                    ShareCore.Weibotitle[2] = mTopicInfo.tDInfo.td_title;
                                    ShareCore.Weibodec[2] = mTopicInfo.tDInfo.td_content;
                                    ShareCore.WeiboWenAn[2] = "#" + mTopicInfo.tDInfo.td_other_title + "#" + mTopicInfo.tDInfo.td_other_text;
                                }
                                shareCore.sharetosinabySSO(mTopicInfo.tDInfo.td_share_url, "", 2, threadFirstPic);
                            }

                            @Override
                            public void toqqzone() {
                                //qq空间
                                TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_右上角____qq空间);
                                Log.i("lwjTag", "圈子首页／圈子主页／帖子主页／右上角...／qq空间");
                                // Uses the server share image URL when it is non-empty and
                                // otherwise falls back to the temporary icon file in pathUrl.
                                shareCore.shareToQZone(
                                        mTopicInfo.tDInfo.td_content,
                                        mTopicInfo.tDInfo.td_title,
                                        mTopicInfo.tDInfo.td_share_img_url.length() > 0 ? mTopicInfo.tDInfo.td_share_img_url
                                                : pathUrl,
                                        mTopicInfo.tDInfo.td_share_url);
                            }

                            @Override
                            public void toqqfriend() {
                                //qq好友
                                TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_右上角____qq好友);
                                Log.i("lwjTag", "圈子首页／圈子主页／帖子主页／右上角...／qq好友");
                                shareCore.shareToQQ(mTopicInfo.tDInfo.td_content,
                                        mTopicInfo.tDInfo.td_title, mTopicInfo.tDInfo.td_share_img_url.length() > 0 ? mTopicInfo.tDInfo.td_share_img_url : pathUrl, mTopicInfo.tDInfo.td_share_url);
                            }

                            @Override
                            public void tofriendcircle() {
                                //朋友圈
                                TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_右上角____微信朋友圈);
                                Bitmap thumb = BitmapFactory.decodeResource(
                                        getResources(),
                                        R.drawable.ic_launcher_square);
                                toweixin(threadFirstPic == null ? thumb : threadFirstPic,
                                        mTopicInfo.tDInfo.td_share_url,
                                        mTopicInfo.tDInfo.td_content,
                                        mTopicInfo.tDInfo.td_title,
                                        false);
                            }

                            @Override
                            public void tocancel() {

                            }

                        });
                        // Only shown when the user may pin. The label and action follow the
                        // current is_top, so a pinned thread offers unpinning.
                        if (can_top) {
                            if (is_top) {
                                ipage.callMethod("addItem", R.drawable.circle_thread_top, "取消置顶", new OnClickListener() {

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
                                    if (ViewOnClickAction.viewOnClick(R.integer.圈子首页_圈子主页_帖子主页_右上角____收藏)) {
                                        collectThread();
                                    }
                                }
                            });
                        }
                        // Report is always offered. It files the complaint with the thread id and
                        // closes the menu right away.
                        ipage.callMethod("addItem", R.drawable.report_img_selector, "举报", new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                //举报
                                CirclePageModel.complain( mThreadId,"thread_complain",getContext());
                                AppContext.close(ipage);
                            }
                        });
                        // The menu closes as soon as delete is tapped, while the confirm dialog
                        // stays open. The actual deletion runs only when the user confirms.
                        if (can_delete) {
                            ipage.callMethod("addItem", R.drawable.delete_img_selector, "删除", new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    DialogUtils.showCancelAlertDialog(getContext(), "", "确定要删除该帖子吗？"
                                            , new OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    deleteThread();
                                                }
                                            });
                                    AppContext.close(ipage);
                                }
                            });
                        }
                        AppContext.popup(ipage);
                    }
                }
            } else if (v == bFrameLayout) {
                // With no images attached, this opens the chooser to add some. Once images exist,
                // it opens the image page with the current list so the user can review it.
                if (!isExistImages) {
                    openCameraAndPhoto();
                } else {
                    Utils.hideInput(AppContext.activity());
                    IPage page = PageLoader.loadPage(PageLoader.PAGE_CIRCLEMYSPEAKING, getContext());
                    page.callMethod("getImgs", mImgs);
                    AppContext.popup(page,true);
                }
            } else if (v == bTextView) {
                //发送发言
                Utils.hideInput((Activity) getContext());
                if (ViewOnClickAction.viewOnClick(R.integer.圈子首页_圈子主页_帖子主页_发言页_回帖页)) {
                    if (mCircleId != null) {
                        // Every selected path is wrapped as an upload entry. The upload itself
                        // happens inside speakThread, and its progress comes back later as
                        // SPEAK_LOADING and SPEAK_FINISH events.
                        int len = mImgs.size();
                        AliyunUploadManager.MultiUploadData imgs = new AliyunUploadManager.MultiUploadData();
                        imgs.files = new ArrayList<>();
                        for (int i = 0; i < len; i++) {
                            PageDataInfo.AliyunUploadPhotoResultInfo mInfo = new PageDataInfo.AliyunUploadPhotoResultInfo();
                            mInfo.imgPath = mImgs.get(i);
                            imgs.files.add(mInfo);
                        }
                        String content = bEditText.getText().toString();
                        content = content.trim();

                        if (TextUtils.isEmpty(content) && len <= 0) {
                            DialogUtils.showToast(getContext(), "请添加发言内容", 0, 0);
                        } else {
                            //发送后关闭emoji键盘，清空输入内容和已选图片
                            hideEmoji();
                            CirclePageModel.speakThread(getContext(), Integer.valueOf(mThreadId), Integer.valueOf(mCircleId), content, imgs);
                            bEditText.setText("");
                            if (len > 0) {
                                mImgs.clear();
                                setImage();
                            }
                        }
                    }
                }
            } else if (v == btnEmoji) {
                showEmoji();
            } else if (v == bEditText) {
                mSmileyLayout.setVisibility(View.GONE);
                btnEmoji.setImageResource(R.drawable.framework_emoji_icon_selector);
            }
        }
    };
    /**
     * Gives the emoji view a single tab with its bottom icon. This relies on mEmoji from initView
     * and on mLoader, which field initialisation has already created.
     */
    private void initEmojiData(){
        PageDataInfo.SmileyInfo info = new PageDataInfo.SmileyInfo();
        info.SmileyInfos = new ArrayList<>();
        PageDataInfo.SmileyDatas emoji = new PageDataInfo.SmileyDatas();
        emoji.bottomIconId = R.drawable.chat_page_emoji_choose_btn;
        info.SmileyInfos.add(emoji);
        mEmoji.setData(info, mLoader);
    }

    /**
     * The action bar sits at the top and a vertical column below it holds the circle header, the
     * upload progress bar, the pull-refresh list and the input bar. A "deleted" overlay shares the
     * area below the action bar. Inside the list, the MergeAdapter order is the thread block, then
     * the "latest replies" divider, then the replies.
     */
    public void initView(Context context) {
        setBackgroundColor(0xfff0f0f0);
        int MP = LayoutParams.MATCH_PARENT;
        int WC = LayoutParams.WRAP_CONTENT;

        mDialog = new ProgressDialog(context);
        mDialog.setIcon(R.drawable.progressbar_anim_dark);
        mDialog.setCancelable(true);
        mDialog.setMessage("请稍后.....");

        RelativeLayout.LayoutParams params = new LayoutParams(MP, WC);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        actionbar_layout1 = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.action_bar, null);
        addView(actionbar_layout1, params);

        TextView tv_title = (TextView) actionbar_layout1.findViewById(R.id.action_bar_title);
        tv_title.setText("帖子详情");
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tv_title.setTypeface(Typeface.DEFAULT);

        RelativeLayout.LayoutParams params1 = new LayoutParams(WC, WC);
        params1.rightMargin = Utils.getRealPixel(4);

        actionBtnMore = (ImageView) actionbar_layout1.findViewById(R.id.action_more);
        actionBtnMore.setVisibility(VISIBLE);
        actionBtnMore.setOnClickListener(mOnClickListener);
        actionBtnMore.setLayoutParams(params1);

        back = (ImageView) actionbar_layout1.findViewById(R.id.action_bar_back);
        back.setOnClickListener(mOnClickListener);

        // The action bar needs an id so that the content column and the deleted overlay can be
        // placed below it.
        actionbar_layout1.setId(R.id.ciecle_replay_actionbar_layout);

        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(MP, (int) getResources().getDimension(R.dimen.thread_comment_line));
        lp1.gravity = Gravity.BOTTOM;
        View vline = new View(context);
        vline.setBackgroundColor(0xffe5e5e5);
        actionbar_layout1.addView(vline, lp1);

        RelativeLayout.LayoutParams params2 = new LayoutParams(MP, MP);
        params2.addRule(RelativeLayout.BELOW, actionbar_layout1.getId());

        LinearLayout layout = new LinearLayout(context);
        layout.setId(R.id.ciecle_replay_topic_layout);
        layout.setOrientation(LinearLayout.VERTICAL);
        addView(layout, params2);

        // The circle header row stays hidden until setThreadData applies mVisiableFlag.
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(MP, Utils.getRealPixel2(76));
        cLayout = new FrameLayout(context);
        cLayout.setBackgroundColor(0xffffffff);
        cLayout.setOnClickListener(mOnClickListener);
        cLayout.setVisibility(GONE);
        layout.addView(cLayout, lParams);

        FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(Utils.getRealPixel2(48), Utils.getRealPixel2(48));
        fl_lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        fl_lp.leftMargin = Utils.getRealPixel2(28);
        mCircleIcon = new ImageView(context);
        mCircleIcon.setBackgroundResource(R.drawable.notice_user_img_bg);
        cLayout.addView(mCircleIcon, fl_lp);

        FrameLayout.LayoutParams fl_lp1 = new FrameLayout.LayoutParams(WC, WC);
        fl_lp1.leftMargin = Utils.getRealPixel2(96);
        fl_lp1.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        cText = new TextView(context);
        cText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        cText.setTextColor(0xff4c4c4c);
        cText.setMaxEms(12);
        cText.setSingleLine();
        cText.setEllipsize(TextUtils.TruncateAt.END);
        cLayout.addView(cText, fl_lp1);

        FrameLayout.LayoutParams fl_lp2 = new FrameLayout.LayoutParams(Utils.getRealPixel(76), Utils.getRealPixel(76));
        fl_lp2.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        ImageView mReplayIv = new ImageView(context);
        mReplayIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mReplayIv.setBackgroundResource(R.drawable.circle_replay_selector);
        cLayout.addView(mReplayIv, fl_lp2);

        LinearLayout.LayoutParams lParams1 = new LinearLayout.LayoutParams(MP, WC);
        mProgressLayout = new CircleProgressBar(context);
        layout.addView(mProgressLayout, lParams1);

        // The thread block starts inactive in the merge adapter, so the list shows nothing for it
        // until setThreadData activates it.
        AbsListView.LayoutParams lvParams = new AbsListView.LayoutParams(MP, WC);
        thLayout = new RelativeLayout(context);
        thLayout.setLayoutParams(lvParams);
        adapter.addView(thLayout);
        adapter.setActive(thLayout, false);

        RelativeLayout.LayoutParams params3 = new LayoutParams(MP, WC);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setId(R.id.ciecle_replay_topic_linearLayout);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        thLayout.addView(linearLayout, params3);

        LinearLayout.LayoutParams lParams2 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel2(20));
        View line2 = new View(context);
        line2.setBackgroundColor(0xfff0f0f0);
        linearLayout.addView(line2, lParams2);
        line2.setVisibility(VISIBLE);

        LinearLayout.LayoutParams lParams3 = new LinearLayout.LayoutParams(MP, WC);
        LinearLayout threadLayout = new LinearLayout(context);
        threadLayout.setOrientation(LinearLayout.VERTICAL);
        threadLayout.setBackgroundColor(0xffffffff);
        linearLayout.addView(threadLayout, lParams3);

        LinearLayout.LayoutParams lParams4 = new LinearLayout.LayoutParams(MP, WC);
        LinearLayout mlayout = new LinearLayout(context);
        mlayout.setPadding(Utils.getRealPixel2(30), Utils.getRealPixel2(30), 0, 0);
        mlayout.setOrientation(LinearLayout.HORIZONTAL);
        threadLayout.addView(mlayout, lParams4);

        // A 70-unit frame holds a 68-unit avatar. The expert badge sits at its bottom right corner
        // and starts INVISIBLE, keeping its space until kol says otherwise.
        LinearLayout.LayoutParams lParams5 = new LinearLayout.LayoutParams(Utils.getRealPixel2(70), Utils.getRealPixel2(70));
        FrameLayout frameLayout = new FrameLayout(context);
        mlayout.addView(frameLayout, lParams5);

        FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(Utils.getRealPixel2(68), Utils.getRealPixel2(68));
        mTopImage = new ImageView(context);
        mTopImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frameLayout.addView(mTopImage, fParams);

        FrameLayout.LayoutParams fParams1 = new FrameLayout.LayoutParams(WC, WC);
        fParams1.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        mKol = new ImageView(context);
        mKol.setImageResource(R.drawable.master_round_icon);
        mKol.setVisibility(INVISIBLE);
        frameLayout.addView(mKol, fParams1);

        LinearLayout layout2 = new LinearLayout(context);
        layout2.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lParams6 = new LinearLayout.LayoutParams(WC, WC);
        lParams6.setMargins(Utils.getRealPixel2(20), 0, 0, 0);
        lParams6.gravity = Gravity.CENTER_VERTICAL;
        mlayout.addView(layout2, lParams6);

        final LinearLayout nickNameSexLevelContainer = new LinearLayout(context);
        nickNameSexLevelContainer.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lParams7 = new LinearLayout.LayoutParams(WC, WC);
        layout2.addView(nickNameSexLevelContainer, lParams7);

        LinearLayout.LayoutParams lParams8 = new LinearLayout.LayoutParams(WC, WC);
        mUserNameTv = new TextView(context);
        mUserNameTv.setTextColor(Color.BLACK);
        mUserNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.name_size));
        mUserNameTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        nickNameSexLevelContainer.addView(mUserNameTv, lParams8);

        LinearLayout.LayoutParams lParams9 = new LinearLayout.LayoutParams(WC, WC);
        lParams9.gravity = Gravity.CENTER_VERTICAL;
        lParams9.leftMargin = Utils.getRealPixel2(5);
        mUserSex = new ImageView(context);
        mUserSex.setImageResource(R.drawable.user_male_icon);
        nickNameSexLevelContainer.addView(mUserSex, lParams9);

        /* 等级 */
        LinearLayout.LayoutParams lParams10 = new LinearLayout.LayoutParams(WC, WC);
        lParams10.gravity = Gravity.CENTER_VERTICAL;
        mUserGrade = new ImageView(context);
        mUserGrade.setVisibility(GONE);
        nickNameSexLevelContainer.addView(mUserGrade, lParams10);

        LinearLayout.LayoutParams lParams11 = new LinearLayout.LayoutParams(WC, WC);
        LinearLayout tLayout = new LinearLayout(context);
        tLayout.setOrientation(LinearLayout.HORIZONTAL);
        layout2.addView(tLayout, lParams11);


        LinearLayout.LayoutParams lParams12 = new LinearLayout.LayoutParams(WC, WC);
        mReleaseTime = new TextView(context);
        mReleaseTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        mReleaseTime.setTextColor(0xffbbbbbb);
        mReleaseTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.time_size));
        tLayout.addView(mReleaseTime, lParams12);


        // Weight 1 lets this box fill the rest of the row, so the author tag icon lines up with
        // the right edge.
        LinearLayout.LayoutParams lParams13 = new LinearLayout.LayoutParams(
                MP, Utils.getRealPixel2(60));
        lParams13.weight = 1;
        RelativeLayout mTLayout = new RelativeLayout(context);
        mlayout.addView(mTLayout, lParams13);

        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(WC, WC);
        params4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params4.addRule(RelativeLayout.CENTER_VERTICAL);
        params4.rightMargin = Utils.getRealPixel2(40);
        ImageView tagIv = new ImageView(context);
        tagIv.setImageResource(R.drawable.circle_threader);
        mTLayout.addView(tagIv, params4);

        LinearLayout.LayoutParams lParams14 = new LinearLayout.LayoutParams(MP, WC);
        mainTextTitle = new TextView(context);
        mainTextTitle.setBackgroundColor(0xffffffff);
        mainTextTitle.setTextColor(0xff333333);
        mainTextTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23);
        mainTextTitle.setPadding( Utils.getRealPixel2(30),  Utils.getRealPixel2(28), Utils.getRealPixel2(30), 0);
        linearLayout.addView(mainTextTitle, lParams14);

        LinearLayout.LayoutParams lParams15 = new LinearLayout.LayoutParams(MP, WC);
        // The WebView renders the post body that setThreadData builds from the topic content, the
        // CSS and the script.
        mWebView = new WebView(context);
        linearLayout.addView(mWebView, lParams15);

        WebSettings webSetting = mWebView.getSettings();
        webSetting.setDefaultTextEncodingName("utf-8");
        // JavaScript must stay on for the clickOnAndroid bridge to receive image and link taps.
        // File access is off, and text zoom is fixed at 100 percent whatever the system font
        // scale.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setAllowFileAccess(false);
        webSetting.setUseWideViewPort(false);
        webSetting.setTextZoom(100);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setDomStorageEnabled(true);
        // Consuming long clicks means no text selection or context menu appears on the post body.
        mWebView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // The bottom action bar and the like animation image are both anchored below the post
        // column. The animation image overlaps the bar and stays hidden except while it plays.
        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(MP, WC);
        params5.addRule(RelativeLayout.BELOW, linearLayout.getId());
        mThreadBottom = new ThreadBottom(context, this);
        mThreadBottom.setId(R.id.ciecle_replay_thread_rlayout);
        mThreadBottom.setThreadType(0);
        thLayout.addView(mThreadBottom, params5);

        RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(Utils.getRealPixel2(80), Utils.getRealPixel2(79));
        params6.addRule(RelativeLayout.BELOW, linearLayout.getId());
        params6.leftMargin = Utils.getRealPixel2(20);
        aniView = new ImageView(context);
        aniView.setImageResource(R.drawable.opus_like_animation_icon);
        aniView.setVisibility(GONE);
        aniView.setId(R.id.ciecle_replay_thread_aniview);
        thLayout.addView(aniView, params6);

        // The strip of replies to the main post sits under the bottom bar and stays hidden until
        // setThreadData finds replies to show.
        RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(MP, WC);
        params7.addRule(RelativeLayout.BELOW, mThreadBottom.getId());
        commentLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.thread_main_detailinfo_comment_layout, null);
        commentLayout.setVisibility(GONE);
        thLayout.addView(commentLayout, params7);

        commentText = (CommentListView) commentLayout.findViewById(R.id.commentList);
        commentText.setVisibility(GONE);
        toComment = (TextView) commentLayout.findViewById(R.id.goto_comment);
        toComment.setOnClickListener(mOnClickListener);
        commentText.setOnItemClickListener(new CommentListView.OnItemClickListener() {

            @Override
            public void onItemClick(CircleInfo.ReplayNoteInfo info) {
                if (ViewOnClickAction.viewOnClick(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点评论)) {
                    toCommentPage(info);
                }
            }
        });

        // A section divider for the latest replies. It starts inactive and is turned on either by
        // setReplyListInfo or by the reply adapter's callback.
        AbsListView.LayoutParams lvParams1 = new AbsListView.LayoutParams(MP, Utils.getRealPixel2(70));
        sLayout = new LinearLayout(context);
        sLayout.setOrientation(LinearLayout.HORIZONTAL);
        sLayout.setLayoutParams(lvParams1);
        sLayout.setBackgroundColor(0x0fF0F0F0);
        sLayout.setGravity(Gravity.CENTER_VERTICAL);
        adapter.addView(sLayout);
        adapter.setActive(sLayout, false);

        View sline1 = new View(context);
        sline1.setBackgroundColor(0xffe5e5e5);
        LinearLayout.LayoutParams lParams16 = new LinearLayout.LayoutParams(Utils.getRealPixel2(280),
                (int) getResources().getDimension(R.dimen.thread_comment_line));
        sLayout.addView(sline1, lParams16);

        TextView sTextView = new TextView(context);
        sTextView.setText("最新发言");
        sTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        sTextView.setTextColor(0xffc1c1c1);
        sTextView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lParams17 = new LinearLayout.LayoutParams(WC, WC);
        lParams17.weight = 1;
        sLayout.addView(sTextView, lParams17);

        View sline2 = new View(context);
        sline2.setBackgroundColor(0xffe5e5e5);
        LinearLayout.LayoutParams lParams18 = new LinearLayout.LayoutParams(Utils.getRealPixel2(280), (int) getResources().getDimension(R.dimen.thread_comment_line));
        sLayout.addView(sline2, lParams18);

        // The reply adapter starts empty. setReplyListInfo clears and fills its infos list
        // directly, then tells it to redraw.
        mPostAdapter = new ThreadPostAdapter(context, new ArrayList<CircleInfo.ReplyListInfo>(), this);

        adapter.addAdapter(mPostAdapter);

        LinearLayout.LayoutParams lParams19 = new LinearLayout.LayoutParams(MP, WC);
        lParams19.weight = 1;
        // Weight 1 makes the refresh container take all the height left between the progress bar
        // and the input bar.
        mPullRefreshLayout = new PullRefreshLayout(context);
        layout.addView(mPullRefreshLayout, lParams19);

        LinearLayout.LayoutParams lParams20 = new LinearLayout.LayoutParams(MP, MP);
        lParams20.weight = 1;
        mListView = new PullupRefreshListview(context);
        mListView.setDividerHeight(0);
        mListView.setAdapter(adapter);
        mListView.setBackgroundColor(0xfff0f0f0);
        mListView.setOverScrollMode(LinearLayout.OVER_SCROLL_NEVER);
        mPullRefreshLayout.addView(mListView, lParams20);

        // Returns true only when the emoji panel was open, so that touch is consumed and the list
        // does not scroll on it. Any touch also hides the keyboard.
        mListView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return hideEmoji();
            }
        });

        // The input bar is added last to the column, which puts it at the bottom.
        mTopicButtom = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.circle_topic_buttom, null);
        bFrameLayout = (FrameLayout) mTopicButtom.findViewById(R.id.bframlayout);
        bImageView01 = (ImageView) mTopicButtom.findViewById(R.id.bmageview01);
        bImageView02 = (ImageView) mTopicButtom.findViewById(R.id.bimageview02);
        bImageView03 = (ImageView) mTopicButtom.findViewById(R.id.bimageview03);
        mImageLayout01 = (LinearLayout) mTopicButtom.findViewById(R.id.bimageview01_layout);
        mImageLayout02 = (LinearLayout) mTopicButtom.findViewById(R.id.bimageview02_layout);
        btnEmoji = (ImageView) mTopicButtom.findViewById(R.id.emojibtn);
        mSmileyLayout = (LinearLayout) mTopicButtom.findViewById(R.id.emoji_layout);
        mEmoji = (SmileyView1) mTopicButtom.findViewById(R.id.emoji);
        bEditText = (CustomEditText) mTopicButtom.findViewById(R.id.bedittext);
        bEditText.addTextChangedListener(mCustomTextWatcher);
        bTextView = (TextView) mTopicButtom.findViewById(R.id.btextView);
        bFrameLayout.setOnClickListener(mOnClickListener);
        bTextView.setOnClickListener(mOnClickListener);
        btnEmoji.setOnClickListener(mOnClickListener);
        bEditText.setOnClickListener(mOnClickListener);
        layout.addView(mTopicButtom);

        // The overlay is added after the content column, so it draws on top of it. Keeping it
        // below the action bar leaves the back button usable when the thread is gone.
        RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(MP, MP);
        params8.addRule(RelativeLayout.BELOW, actionbar_layout1.getId());
        defaultLayout = new RelativeLayout(context);
        defaultLayout.setLayoutParams(params8);
        defaultLayout.setBackgroundColor(0xffEDEDED);
        defaultLayout.setVisibility(GONE);
        addView(defaultLayout);

        RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams(WC, WC);
        params9.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageView icon = new ImageView(context);
        icon.setImageResource(R.drawable.delete_thread_default_icon);
        icon.setId(R.id.ciecle_replay_topic_icon);
        defaultLayout.addView(icon, params9);

        RelativeLayout.LayoutParams params10 = new RelativeLayout.LayoutParams(WC, WC);
        params10.topMargin = Utils.getRealPixel2(42);
        params10.addRule(RelativeLayout.BELOW, icon.getId());
        params10.addRule(RelativeLayout.CENTER_HORIZONTAL);
        defaultContent = new TextView(context);
        defaultContent.setText("该内容已删除");
        defaultContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        defaultLayout.addView(defaultContent, params10);
    }

    /**
     * The send button is dimmed to half alpha when there is nothing to send. It checks the
     * untrimmed text, so a lone space makes it opaque, while the send handler trims and then
     * refuses that input.
     */
    private void updatePostBtn() {
        int len = 0;
        if (mImgs != null) {
            len = mImgs.size();
        }
        String s = bEditText.getText().toString();
        if (TextUtils.isEmpty(s) && len <= 0) {
            bTextView.setAlpha(0.5f);
        } else {
            bTextView.setAlpha(1.0f);
        }
    }
    //获取当前最新的发言数据
    private SpeakThreadManager.SpeakInfo getCurrentInfo() {
        SpeakThreadManager manager = SpeakThreadManager.getInstance();
        ArrayList<SpeakThreadManager.SpeakInfo> infos = manager
                .getReleaseThreadInfos(Integer.valueOf(mThreadId));
        SpeakThreadManager.SpeakInfo mInfo = null;
        if (infos != null && infos.size() > 0) {
            for (SpeakThreadManager.SpeakInfo info : infos) {
                mInfo = info;
            }
        }
        return mInfo;
    }
    //更新发言进度条的显示
    private void setProgressVisi(SpeakThreadManager.SpeakInfo info) {
        if (info != null) {
            SpeakThreadManager.getInstance().removeArrayInfo(info);
        }
        SpeakThreadManager.SpeakInfo releaseInfo = getCurrentInfo();
        if (releaseInfo != null) {
            releaseInfo.updateSpeakImage = true;
            if (releaseInfo.code != 0) {
                speakResult(releaseInfo);
            } else {
                visitLoadView(releaseInfo.progressSize, info);
            }
        } else {
            mProgressLayout.setGoneLayout();
            mProgressLayout.setVisibility(GONE);
        }
    }
    //发言失败时显示结果和数据
    private void speakResult(SpeakThreadManager.SpeakInfo speakInfo) {
        if (!TextUtils.isEmpty(mThreadId) && speakInfo != null &&
                speakInfo.mThreadId == Integer.valueOf(mThreadId)) {
            if (speakInfo.code != 0) {
                mProgressLayout.visibleProgress(speakInfo.progressSize,
                        speakInfo.content);
                mProgressLayout.releaseResult(speakInfo.message);
                if (speakInfo.updateSpeakImage && !speakInfo.isReSpeakThread) {
                    String[] imgs = null;
                    if (speakInfo.imgData != null &&
                            speakInfo.imgData.files != null &&
                            speakInfo.imgData.files.size() > 0) {
                        int size = Math.min(3, speakInfo.imgData.files.size());
                        imgs = new String[size];
                        for (int i = 0; i < size; i++) {
                            imgs[i] = speakInfo.imgData.files.get(i).imgPath;
                        }
                    }
                    setProgressImage(imgs);
                    speakInfo.updateSpeakImage = false;
                }
            }
        }
    }
    //发言进度条上显示的图片
    private void setProgressImage(String[] imgs) {
        if (imgs != null && imgs.length > 0) {
            mProgressLayout.setImageVisi();
            mProgressLayout.setProgressImage(imgs);
        } else {
            mProgressLayout.setImageDefault();
        }
    }

    /**
     * Resets all three thumbnails to blank grey, then reveals slots by count. With two images,
     * both image rows show but the third image view stays hidden. The images are decoded and
     * scaled to 45 units on a worker thread, then placed in the views on the UI thread through
     * mHandler.
     */
    protected void setImage() {
        updatePostBtn();
        bImageView01.setImageBitmap(null);
        bImageView02.setImageBitmap(null);
        bImageView03.setImageBitmap(null);
        bImageView01.setBackgroundColor(0xffededed);
        bImageView02.setBackgroundColor(0xffededed);
        bImageView03.setBackgroundColor(0xffededed);

        mImageLayout01.setVisibility(View.GONE);
        mImageLayout02.setVisibility(View.GONE);
        bImageView03.setVisibility(View.GONE);

        isExistImages = false;
        if (mImgs != null && mImgs.size() > 0) {
            isExistImages = true;
            mImageLayout01.setVisibility(View.VISIBLE);
            if (mImgs.size() > 1) {
                mImageLayout02.setVisibility(View.VISIBLE);
            }
            if (mImgs.size() > 2) {
                bImageView03.setVisibility(View.VISIBLE);
            }
            new Thread(new Runnable() {

                @Override
                public void run() {
                    Bitmap tempBitmap;
                    tempBitmap = MyBitmapFactoryV2.MyDecodeImage(getContext(), mImgs.get(0), 0, -1f, -1, -1);
                    mImgBmp01 = ImageUtils.scale(tempBitmap, Utils.getRealPixel(45));
                    if (mImgs.size() > 1) {
                        tempBitmap = MyBitmapFactoryV2.MyDecodeImage(getContext(), mImgs.get(1), 0, -1f, -1, -1);
                        mImgBmp02 = ImageUtils.scale(tempBitmap, Utils.getRealPixel(45));
                    }
                    if (mImgs.size() > 2) {
                        tempBitmap = MyBitmapFactoryV2.MyDecodeImage(getContext(), mImgs.get(2), 0, -1f, -1, -1);
                        mImgBmp03 = ImageUtils.scale(tempBitmap, Utils.getRealPixel(45));
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mImgBmp01 != null) {
                                bImageView01.setImageBitmap(mImgBmp01);
                                mImgBmp01 = null;
                            }
                            if (mImgBmp02 != null) {
                                bImageView02.setImageBitmap(mImgBmp02);
                                mImgBmp02 = null;
                            }
                            if (mImgBmp03 != null) {
                                bImageView03.setImageBitmap(mImgBmp03);
                                mImgBmp03 = null;
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Like speakResult, but for an upload still in progress. It shows the bar at uploadSize and
     * sets the first three thumbnails once, unless the upload is a resend.
     */
    private void visitLoadView(Integer uploadSize, SpeakThreadManager.SpeakInfo speakInfo) {
        if (!TextUtils.isEmpty(mThreadId) && speakInfo.mThreadId == Integer.valueOf(mThreadId)) {
            mProgressLayout.setVisibility(View.VISIBLE);
            mProgressLayout.visibleProgress(uploadSize, speakInfo.content);
            if (speakInfo.updateSpeakImage && !speakInfo.isReSpeakThread) {
                String[] imgs = null;
                if (speakInfo.imgData != null && speakInfo.imgData.files != null && speakInfo.imgData.files.size() > 0) {
                    int size = Math.min(3, speakInfo.imgData.files.size());
                    imgs = new String[size];
                    for (int i = 0; i < size; i++) {
                        imgs[i] = speakInfo.imgData.files.get(i).imgPath;
                    }
                }
                setProgressImage(imgs);
                speakInfo.updateSpeakImage = false;
            }
        }
    }

    /**
     * Must run after initView and after mAnimationListener exists, because every callback it
     * attaches lives on views or objects created there.
     */
    public void initListener(Context context) {
        mThreadBottom.setBottomMoreListener(new ThreadBottom.BottomMoreListener() {

            @Override
            public void hasLike() {

            }

            @Override
            public void cancleLike() {

            }

            // The overlay image becomes visible and the like animation plays. The listener's
            // animEnd callback hides it again when the animation ends.
            @Override
            public void startAnim() {
                aniView.startAnimation(animationSet);
                aniView.setVisibility(VISIBLE);
            }

            // When the bottom bar deletes the thread, the more-menu, if it is open, closes first,
            // and then the page closes.
            @Override
            public void delMainThread() {
                if (ipage != null) {
                    AppContext.close(ipage);
                }
                AppContext.close(ThreadDetailInfoPage.this);
            }

            @Override
            public void delReplayThread(String tid) {

            }
        });

        // After a paste the whole text is parsed again so that emoji codes become image spans at
        // size 34. The cursor is then put back at the selection end read when this callback ran.
        bEditText.setOnTextContextMenuItemClickListener(new CustomEditText.OnTextContextMenuItemClickListener() {

            @Override
            public void onClick(int id) {
                int afterPastelength = bEditText.getSelectionEnd();
                if (id == android.R.id.paste) {
                    if (bEditText != null) {
                        bEditText.setText(new SmileyParser(
                                getContext())
                                .replaceEmoji(bEditText.getText(), 34));
                        bEditText.setSelection(afterPastelength);
                    }
                }
            }
        });
        // Inserts the chosen emoji span at the cursor and sets emojing, so that the next tap on
        // the emoji button counts as closing the panel.
        mEmoji.setOnEmojiChooseListener(new OnSmileyItemChooseListener() {

            @Override
            public void onItemChoose(EmojiInfo info) {
                emojing = true;
                int index = bEditText.getSelectionStart();
                Editable editable = bEditText.getText();
                editable.insert(index, new SmileyParser(getContext()).replaceEmoji(info.resName, 34));
            }

            // Sends the stored delete-key event only when there is text, so that a span is removed
            // the same way a key press would remove it.
            @Override
            public void onClickDel() {
                String msg = bEditText.getText().toString();
                if (msg != null && msg.length() > 0) {
                    bEditText.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
                }
            }
        });

        // Re-evaluates the send button's alpha after every text change.
        mCustomTextWatcher.setTextWatcherListener(new CustomTextWatcher.TextWatcherListener() {

            @Override
            public void textChanged(CharSequence s, int start, int before, int count) {
                updatePostBtn();
            }
        });

        mAnimationListener.setMyAnimListener(new CustomAnimationListener.MyAnimListener() {

            @Override
            public void animEnd(Animation animation) {
                aniView.setVisibility(GONE);
            }
        });

        // Pull-down restarts from the first page and marks the result as a replacement, so
        // setThreadData runs again and the reply list is rebuilt.
        mPullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {


            @Override
            public void onRefresh() {
                last_id = 0;
                isRefresh = true;
                getThreadInfo();
            }

            @Override
            public void downHight(float hight) {

            }

        });
        // Pull-up loads the next page from the current last_id and disables pull-down until
        // setReplyListInfo turns it back on.
        mListView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {

            @Override
            public void onPullupRefresh() {
                getThreadInfo();
                mListView.isLoadingMore();
                mPullRefreshLayout.setNotPullDownRefresh(true);
            }
        });
        // Lets the reply adapter show or hide the divider itself, for example after deleting
        // replies.
        mPostAdapter.deleteFirFloorReplay3(new ThreadPostAdapter.DeleteReplayListener3() {

            @Override
            public void setViewActive(boolean isActive) {
                adapter.setActive(sLayout, isActive);
            }
        });
        // Retry sets the failed upload's code back to 0, submits it again, and removes it from the
        // manager list. Cancel asks for confirmation first, then drops the upload through
        // setProgressVisi, which shows the next one or hides the bar.
        mProgressLayout.setUploadDataClickListenr(new CircleProgressBar.UploadDataClickListenr() {
            @Override
            public void reRelease() {
                SpeakThreadManager.SpeakInfo info = getCurrentInfo();
                if (info != null) {
                    info.code = 0;
                    CirclePageModel.reSpeakThread(getContext(), info);
                    mProgressLayout.reRelease();
                    SpeakThreadManager.getInstance().removeArrayInfo(info);
                }
            }

            @Override
            public void cancleRelease() {
                DialogUtils.showCancelAlertDialog(getContext(), "", "确定取消发言吗？"
                        , new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                SpeakThreadManager.SpeakInfo info = getCurrentInfo();
                                if (info != null) {
                                    info.isprogress = false;
                                    info.istop = true;
                                    setProgressVisi(info);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Scales the thumbnail to 150 before sharing. A null thumbnail is passed through unchanged.
     */
    private void toweixin(Bitmap thumb, String url, String content, String title, boolean flag) {
        if (thumb != null) {
            thumb = Utils.scaleBitmap(thumb, 150);
        }
        shareCore.shareUrlToWx(thumb, url, content, title, flag);
    }

    //弹出拍照/相册选择
    private void openCameraAndPhoto() {
        Utils.hideInput(AppContext.activity());
        final PublishEntryPage mEntry = new PublishEntryPage(getContext());
        mEntry.useBeautyCamera(false);
        if(gaosiBitmap==null){
            gaosiBitmap = Utils.takeFakeGlassScreenShot(this, 0xDBFFFFFF);
        }
        mEntry.setGaoSiBgk(gaosiBitmap);
        mEntry.setOnClickBtnListener(new PublishEntryPage.OnClickBtnListener() {

            @Override
            public void clickPhotos() {
                openPickerPage();
                AppContext.close(mEntry);
            }

            @Override
            public void clickCamera() {
                // The camera opens only once camera permission is granted. If it is denied nothing
                // happens and the chooser stays open.
                boolean hasPermisstion = PermissionUtil.with(AppContext.activity()).has(Manifest.permission.CAMERA);
                if (hasPermisstion) {
                    openCamera();
                    AppContext.close(mEntry);
                } else {
                    AppContext.requestPermission(new String[]{Manifest.permission.CAMERA.toString()}, new OnPermissionResult() {
                        @Override
                        public void onAllow() {
                            openCamera();
                            AppContext.close(mEntry);
                        }

                        @Override
                        public void onDanied() {

                        }
                    });
                }
            }

            @Override
            public void clickBeautyCamera() {

            }
        });
        AppContext.popup(mEntry);
    }

    /**
     * Toggles between the emoji panel and the keyboard. Closing the panel shows the keyboard after
     * 150 ms. Opening the panel hides the keyboard, focuses the text box, and shows the panel
     * after 200 ms, so each change runs after the keyboard request.
     */
    private void showEmoji() {
        if (emojing) {
            emojing = false;
            mSmileyLayout.setVisibility(GONE);
            btnEmoji.setImageResource(R.drawable.framework_emoji_icon_selector);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utils.showInput(bEditText);
                }
            }, 150);
        } else {
            Utils.hideInput(AppContext.activity());
            bEditText.requestFocus();
            emojing = true;

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    btnEmoji.setImageResource(R.drawable.selector_framework_emoji_icon_choosed);
                    mSmileyLayout.setVisibility(VISIBLE);
                }
            }, 200);
        }
    }


    //返回键需要判定emoji键盘是否显示
    private boolean hideEmoji() {
        boolean flag = false;
        Utils.hideInput((Activity) getContext());
        if (mSmileyLayout.getVisibility() == VISIBLE) {
            emojing = false;
            mSmileyLayout.setVisibility(GONE);
            btnEmoji.setImageResource(R.drawable.framework_emoji_icon_selector);
            flag = true;
        }
        return flag;
    }

    //取消收藏
    private void cancelCollectThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //获取参数（必带）
                JSONObject postJson = new JSONObject();
                try {
                    postJson.put("thread_id", mThreadId);
                    postJson.put("user_id", Configure.getLoginUid());
                    postJson.put("access_token", Configure.getLoginToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final CircleInfo.YONSuccessInfo info = ServiceUtils.cancelCollectThread(postJson);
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
     * A null result is ignored without any message. Success clears is_collect, records the action,
     * shows a toast and closes the menu, while a failure code shows the server message.
     */
    private void setCancelCollectThreadData(CircleInfo.YONSuccessInfo info) {
        if (info != null) {
            if (info.code == 0) {
                is_collect = false;
                TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_右上角____取消收藏);
                DialogUtils.showToast(getContext(), "已取消收藏", 0, 1);
                if (ipage != null) {
                    AppContext.close(ipage);
                }
            } else {
                DialogUtils.showToast(getContext(), info.message, 0, 0);
            }
        }
    }

    //收藏
    private void collectThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //获取参数（必带）
                JSONObject postJson = new JSONObject();
                try {
                    postJson.put("thread_id", mThreadId);
                    postJson.put("user_id", Configure.getLoginUid());
                    postJson.put("access_token", Configure.getLoginToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final CircleInfo.YONSuccessInfo info = ServiceUtils.collectThread(postJson);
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
     * Also reached from a POSTS_TO_COLLECT event. Unlike the unsave handler, a null result shows a
     * failure toast here.
     */
    private void setCollectThreadData(CircleInfo.YONSuccessInfo info) {
        if (info != null) {
            if (info.code == 0) {
                is_collect = true;
                Log.i("lwjTag", "圈子首页／圈子主页／帖子主页／右上角...／收藏");
                DialogUtils.showToast(getContext(), "已收藏", 0, 1);
                if (ipage != null) {
                    AppContext.close(ipage);
                }
            } else {
                DialogUtils.showToast(getContext(), info.message, 0, 0);
            }
        } else {
            DialogUtils.showToast(getContext(), "收藏失败", 0, 0);
        }
    }

    //置顶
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
                final CircleInfo.YONSuccessInfo info = ServiceUtils.setThreadTop(postJson);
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
     * Also reached from a POSTS_TO_TOP event. The menu update, the menu close and the
     * CIRCLE_SET_TOP_REFRESH event all happen only while ipage is non-null.
     */
    private void setZhidingData(CircleInfo.YONSuccessInfo info) {
        if (info != null) {
            if (info.code == 0) {
                is_top = true;
                DialogUtils.showToast(getContext(), "已置顶", 0, 1);
                if (ipage != null) {
                    ipage.callMethod("addItem", R.drawable.top_img_selector, "取消置顶", null);
                    AppContext.close(ipage);
                    Event.sendEvent(EventId.CIRCLE_SET_TOP_REFRESH);
                }
            } else {
                DialogUtils.showToast(getContext(), info.message, 0, 0);
            }
        } else {
            DialogUtils.showToast(getContext(), "置顶失败", 0, 0);
        }
    }

    //取消置顶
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
                final CircleInfo.YONSuccessInfo info = ServiceUtils.cancleThreadTop(postJson);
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
     * Same as setZhidingData but clears is_top. It also sends the refresh event before closing the
     * menu, and only when a menu exists.
     */
    private void setCancelZhidingData(CircleInfo.YONSuccessInfo info) {
        if (info != null) {
            if (info.code == 0) {
                is_top = false;
                DialogUtils.showToast(getContext(), "已取消置顶", 0, 1);
                if (ipage != null) {
                    ipage.callMethod("addItem", R.drawable.top_img_selector, "置顶", null);
                    Event.sendEvent(EventId.CIRCLE_SET_TOP_REFRESH);
                    AppContext.close(ipage);
                }
            } else {
                DialogUtils.showToast(getContext(), info.message, 0, 0);
            }
        } else {
            DialogUtils.showToast(getContext(), "取消置顶失败", 0, 0);
        }
    }

    //删除
    private void deleteThread() {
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
                final CircleInfo.YONSuccessInfo info = ServiceUtils.deleteNote(postJson);
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mDialog.dismiss();
                        setDeleteThreadData(info);
                    }
                });
            }
        }).start();
    }

    /**
     * On success it broadcasts DELETE_NOTE_REFRESH_NOTE_LIST with the thread id so that other
     * lists can drop it, then closes the menu and this page.
     */
    private void setDeleteThreadData(CircleInfo.YONSuccessInfo result) {
        if (result != null) {
            if (result.code == 0) {

                DialogUtils.showToast(getContext(), "删除成功", 0, 1);
                Event.sendEvent(EventId.DELETE_NOTE_REFRESH_NOTE_LIST, mThreadId);
                if (ipage != null) {
                    AppContext.close(ipage);
                }
                AppContext.close(ThreadDetailInfoPage.this);
            } else {
                DialogUtils.showToast(getContext(), result.message, 0, 0);
            }
        } else {
            DialogUtils.showToast(getContext(), "删除失败", 0, 0);
        }
    }

    /**
     * Written by the fetch thread and read by the runnable it posts to mHandler.
     */
    private CircleInfo.MainAndReplayThread containInfo = null;

    /**
     * Sends thread_id, user_id, the current last_id and page_size, then waits 200 ms after the
     * response. A zero code renders the main post only when last_id is 0, so a pull-up at last_id
     * 57 only appends replies. A non-zero code shows the overlay with the server message, and a
     * null response shows a network error toast.
     */
    private void getThreadInfo() {
        new Thread(new Runnable() {           
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("thread_id", mThreadId);
                    jsonObject.put("user_id", Configure.getLoginUid());
                    jsonObject.put("last_id", last_id);
                    jsonObject.put("page_size", PAGE_SIZE);
                    containInfo = ServiceUtils.getMainAndReplay(jsonObject);
                    Thread.currentThread().sleep(200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (containInfo != null) {
                            if (containInfo.codeInfo.code == 0) {
                                if (last_id == 0) {
                            		setThreadData(containInfo.mainInfo, containInfo.htmlCss, containInfo.js);
                            	}
                                setReplyListInfo(containInfo.rePlayInfos);
                            } else {
                                defaultLayout.setVisibility(VISIBLE);
                                defaultContent.setText(containInfo.codeInfo.message);
                                actionBtnMore.setVisibility(GONE);
                                setReplyListInfo(null);
                            }
                        } else {
                            setReplyListInfo(null);
                            DialogUtils.showShortToast(getContext(), "网络错误", 0, 0);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Null until the first successful page. The comment, menu and share actions check it before
     * use.
     */
    private CircleInfo.CircleTopicInfo mTopicInfo = null;
    /**
     * Public copies of the topic's one_thread and thread_detail values, filled in setThreadData.
     */
    public  String mOneThread;
    public  String mThreadDetail;

    /**
     * Activates the thread block whenever a result arrives, even one with a failure code. On code
     * 0 it copies the flags and fills the author row, the circle row, the HTML body, the
     * JavaScript bridge and the comment strip. Any other code shows the deleted overlay.
     */
    private void setThreadData(CircleInfo.CircleTopicInfo result, String htmlCss, String js) {
        if (result != null) {
            adapter.setActive(thLayout, true);
            if (result.code == 0) {
                mTopicInfo = result;
                mCircleId = mTopicInfo.quan_id;
                is_top = mTopicInfo.is_top;
                can_top = mTopicInfo.can_top;
                is_collect = mTopicInfo.is_collect;
                mListView.setBackgroundColor(0xffededed);
                mThreadDetail=mTopicInfo.thread_detail;
                mOneThread=mTopicInfo.one_thread;
                defaultLayout.setVisibility(GONE);
                if (mTopicInfo.is_del == 1) {
                    can_delete = true;
                }
                // kol 0 hides the badge while keeping its space, kol 1 shows it, and any other
                // value leaves it as it was.
                if (mTopicInfo.kol == 0) {
                    mKol.setVisibility(INVISIBLE);
                } else if (mTopicInfo.kol == 1) {
                    mKol.setVisibility(VISIBLE);
                }
                mThreadBottom.setData(mThreadId, mTopicInfo,
                        null, mTopicInfo.topic_praise_num
                        , mTopicInfo.is_like, can_delete, mTopicInfo.post_count);
                mTopImage.setBackgroundResource(R.drawable.notice_user_img_bg);
                loadImage(mTopicInfo.topic_user_img_url, mTopImage, 150, true);

                if (mTopicInfo.user_id > 0) {
                    mTopImage.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            toSomeOne(String.valueOf(mTopicInfo.user_id));
                        }
                    });
                }

                //帖子标题
                mainTextTitle.setText(mTopicInfo.topic_title);
                cText.setText(mTopicInfo.quan_name);
                mUserNameTv.setText(mTopicInfo.topic_nickname);
                mReleaseTime.setText(mTopicInfo.topic_relese_time);
                if (!TextUtils.isEmpty(mTopicInfo.quan_icon)) {
                    isClose = true;
                    loadImage(mTopicInfo.quan_icon, mCircleIcon, 100, true);
                } else {
                    isClose = false;
                    mCircleIcon.setImageResource(R.drawable.circle_img_icon);
                }
                // Level strings "1" to "4" pick their own badge. Anything else, including null,
                // uses level 5.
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
                // The value "男" selects the male icon and every other value selects the female
                // icon. sex must not be null.
                if (mTopicInfo.sex.equals("男")) {
                    mUserSex.setImageResource(R.drawable.user_male_icon);
                } else {
                    mUserSex.setImageResource(R.drawable.user_female_icon);
                }
                // The body is loaded only when both the content and the CSS are non-empty. Assets
                // act as the base URL, so relative resources in the HTML resolve from the app's
                // asset folder.
                if (!TextUtils.isEmpty(mTopicInfo.topic_content) && !StrUtils.isEnpty(htmlCss)) {
                    String re = Utils.getFullHtmlData(mTopicInfo.topic_content, htmlCss, js);
                    if (!StrUtils.isEnpty(re)) {
                        mWebView.loadDataWithBaseURL("file:///android_asset/", re, "text/html", "utf-8", "");
                    }
                }
                // Bridge methods are called by the WebView off the UI thread, so each tap is
                // posted to mHandler before it opens a page.
                final JsToAndroidInterface jsToAndroid = new JsToAndroidInterface();
                jsToAndroid.setOnClickListener(new JsToAndroidInterface.OnPhotoClickListener() {
                    @Override
                    public void onPhotoClick(int index) {
                        Utils.hideInput(AppContext.activity());
                        // Opens the image browser at the tapped index over the topic's image list.
                        // It does nothing when the topic has no images.
                        if (mTopicInfo.imgSource != null && mTopicInfo.imgSource.length > 0) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    AnimImageBrowserNoTitle2 imageBrowser = new AnimImageBrowserNoTitle2(getContext());
                                    imageBrowser.setDownloadDir(Utils.getSdcardPath() + "/XAlien/local/pageimgcache");
                                    imageBrowser.setImages(mTopicInfo.imgSource, index);
                                    AppContext.popupAnim(imageBrowser, 5);
                                }
                            });

                        }
                    }

                    @Override
                    public void onLinkClick(String protocol) {
                        Utils.hideInput(AppContext.activity());
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                AppContext.openLink(protocol.trim());
                            }
                        });
                    }
                });


                //js 添加接口
                mWebView.addJavascriptInterface(jsToAndroid, "clickOnAndroid");


                //帖子正文下方显示评论
                if (mTopicInfo.mainReplayInfos != null && mTopicInfo.mainReplayInfos.size() > 0) {
                    commentLayout.setVisibility(VISIBLE);
                    commentText.setVisibility(VISIBLE);
                    commentText.setDatas(mTopicInfo.mainReplayInfos);
                    if (mTopicInfo.more == 1) {
                        toComment.setVisibility(VISIBLE);
                    } else {
                        toComment.setVisibility(GONE);
                    }
                }
                if (mVisiableFlag) {
                    cLayout.setVisibility(VISIBLE);
                } else {
                    cLayout.setVisibility(GONE);
                }
            } else {
                defaultLayout.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Clears the view, then downloads at most maxSize. The bitmap is applied only if the reported
     * URL equals the requested one, rounded when isRound is set. An empty URL leaves the view
     * blank.
     */
    private void loadImage(String loadUrl, final ImageView icon, int maxSize,final boolean isRound) {
        icon.setImageBitmap(null);
        if (!TextUtils.isEmpty(loadUrl)) {
            mDnImg.dnImg(loadUrl, maxSize, new DnImg.OnDnImgListener() {

                @Override
                public void onProgress(String url, int downloadedSize,
                                       int totalSize) {
                }

                @Override
                public void onFinish(String url, String file, Bitmap bmp) {
                    if (bmp != null && url.equals(loadUrl)) {
                        if (isRound) {
                            Bitmap roundBitmap = BitmapUtil.toRoundBitmap(bmp);
                            icon.setImageBitmap(roundBitmap);
                        } else {
                            icon.setImageBitmap(bmp);
                        }
                    }
                }
            });
        }
    }

    /**
     * Opens the reply-note page aimed at one specific comment. It passes the topic id, that
     * comment's post id and author, and a quan_id of "0".
     */
    private void toCommentPage(CircleInfo.ReplayNoteInfo toInfo) {
        if (toInfo != null) {
            CircleInfo.PostBaseInfo mInfo = new CircleInfo.PostBaseInfo();
            mInfo.topic_id = mTopicInfo.topic_id;
            mInfo.post_id = toInfo.post_id;
            mInfo.quan_id = "0";
            mInfo.send_user_id = toInfo.user_id;
            mInfo.username = toInfo.re_user_name;
            IPage page = PageLoader.loadPage(PageLoader.PAGE_CIRCLEREPLAYNOTE, getContext());
            page.callMethod("setPara", mInfo);
            AppContext.popup(page,true);
        }
	}

	/**
	 * Opens the profile page of the given user id, but only if the click-tracking check returns
	 * true.
	 */
	private void toSomeOne(String id) {
		Utils.hideInput(AppContext.activity());
		if (ViewOnClickAction.viewOnClick(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点头像)) {
			IPage loadPage = PageLoader.loadPage(PageLoader.PAGE_SOMEONE, getContext());
			loadPage.callMethod("setData",id);
			AppContext.popup(loadPage);
		}
	}

    /**
     * The loading indicators are always stopped first. A refresh or speaking reload replaces the
     * list only when data came back, so an empty refresh keeps the old replies. For example, ten
     * items leave more pages open, four items close paging, and an empty result closes paging and
     * leaves the divider untouched.
     */
    private void setReplyListInfo(List<CircleInfo.ReplyListInfo> result) {
        mListView.refreshFinish();
        mPullRefreshLayout.setRefreshing(false);
        mPullRefreshLayout.setNotPullDownRefresh(false);
        if (isRefresh) {
            isRefresh = false;
            mListView.setHasMore(true);
            if (result != null && result.size() > 0) {
                mPostAdapter.infos.clear();
            }
        }
        if (isSpeaking) {
            isSpeaking = false;
            if (result != null && result.size() > 0) {
                mPostAdapter.infos.clear();
            }
        }
        if (result == null || result.size() == 0) {
            mListView.setHasMore(false);
            return;
        }
        if (result != null) {
            adapter.setActive(sLayout, true);
            // last_id ends as the topic_id of the last reply in this page, and the next request
            // sends it as the cursor.
            for (CircleInfo.ReplyListInfo info : result) {
                last_id = Integer.valueOf(info.topic_id);
            }
            mPostAdapter.infos.addAll(result);
            mPostAdapter.notifyDataSetChanged();
            if(result.size()<10){
                mListView.setHasMore(false);
            }
        }
    }

    /**
     * Opens from a note entry with the circle header hidden.
     */
    public void getNoteParamInfo(CircleInfo.CircleNoteInfo info) {
        mVisiableFlag = false;
        mThreadId = String.valueOf(info.thread_id);
        intiMethod(info.thread_id);
    }

    /**
     * Opens by id with the circle header shown.
     */
    public void getThreadID(int id) {
        mVisiableFlag = true;
        mThreadId = String.valueOf(id);
        intiMethod(id);
    }

    /**
     * Leaves mVisiableFlag as it currently is, which is false unless it was set earlier.
     */
    public void getThreadID(int id, String circle_id) {
        mThreadId = String.valueOf(id);
        intiMethod(id);
    }

    /**
     * Reads the id from the "thread_id" key, shows the circle header, and then lets the base class
     * keep the values.
     */
    @Override
    public void setParams(HashMap<String, String> values) {
        mVisiableFlag = true;
        mThreadId = values.get("thread_id");
        intiMethod(Integer.valueOf(mThreadId));
        super.setParams(values);
    }

    /**
     * initialize builds the whole view tree and registers the bus listener, and checkProgress then
     * restores any pending upload state for this id.
     */
    private void intiMethod(int id) {
        initialize(getContext());
        checkProgress(id);
    }
    //检查发送进度状态
    private void checkProgress(int id) {
        SpeakThreadManager.SpeakInfo mInfo = getCurrentInfo();

        if (mInfo != null && mInfo.isprogress &&
                Integer.valueOf(mInfo.mThreadId) == id) {
            String[] imgs = null;
            if (mInfo.imgData != null &&
                    mInfo.imgData.files != null &&
                    mInfo.imgData.files.size() > 0) {
                int size = Math.min(3, mInfo.imgData.files.size());
                imgs = new String[size];
                for (int i = 0; i < size; i++) {
                    imgs[i] = mInfo.imgData.files.get(i).imgPath;
                }
            }
            if (mInfo.code != 0) {
                mProgressLayout.checkOnFailState(mInfo.progressSize,
                        mInfo.content, mInfo.message);
            } else {
                mProgressLayout.checkOnProgressState(mInfo.progressSize,
                        mInfo.content, "正在发送");
            }
            if (!isFirstLoadImage) {
                setProgressImage(imgs);
                isFirstLoadImage = !isFirstLoadImage;
            }
        }
    }

    /**
     * A camera result adds cameraPath to mImgs only when it returned RESULT_OK and the file
     * exists, and then consumes the result. The media scan runs either way. Every other result is
     * forwarded to the share helper and then to the base class.
     */
    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        if (requestCode == CAREMA_REQUEST_CODE) {
            File temp = new File(cameraPath);
            Utils.fileScan(getContext(), cameraPath);
            if (resultCode == Activity.RESULT_OK
                    && temp.exists()) {
                mImgs.add(cameraPath);
                setImage();
                return true;
            }
        }
        if (shareCore != null) {
            shareCore.onActivityResult(requestCode, resultCode, data);
        }
        return super.onActivityResult_2(requestCode, resultCode, data);
    }

    /**
     * Only imgtype 1 stores the downloaded bitmap as the share thumbnail. A failed download stores
     * null.
     */
    private void getimage(String td_share_img_url, final int imgtype) {
        if (!TextUtils.isEmpty(td_share_img_url)) {
            mDnImg.dnImg(td_share_img_url, 150, new DnImg.OnDnImgListener() {

                @Override
                public void onProgress(String url, int downloadedSize,
                                       int totalSize) {
                }

                @Override
                public void onFinish(String url, String file, Bitmap bmp) {
                    if (imgtype == 1) {
                        threadFirstPic = bmp;
                    }
                }
            });
        }
    }
    /**
     * Created in initialize. initListener then attaches the callback that hides the like image
     * when the animation ends.
     */
    private CustomAnimationListener mAnimationListener;
    /**
     * Passed to startActivityForResult in openCamera and matched in onActivityResult_2.
     */
    final private static int CAREMA_REQUEST_CODE = 1;
    /**
     * Names the photo with a second-resolution timestamp in the yyyyMMddHHmmss pattern plus .jpg,
     * deleting any existing file with that name. The file Uri goes in the "output" extra so the
     * camera writes the picture to that path.
     */
    private void openCamera() {
        File dir = new File(Utils.getSdcardPath() + "/XAlien/appdata/cameraImageCahe");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String strDate = df.format(new Date());
        cameraPath = dir + File.separator + strDate + ".jpg";
        File temp = new File(cameraPath);
        if (temp.exists()) {
            temp.delete();
        }
        Uri u = Uri.fromFile(temp);
        Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
        i.putExtra("orientation", 0);
        i.putExtra("output", u);
        ((Activity) getContext()).startActivityForResult(i, CAREMA_REQUEST_CODE);
    }

    /**
     * Allows up to 9 images per pick and adds them to whatever is already selected. Only the first
     * file is checked for existence and size, and if it fails, the whole pick is rejected.
     */
    private void openPickerPage() {
        final MPhotoPickerPage page = new MPhotoPickerPage(getContext());
        page.setChooseMaxNumber(9);
        page.setQuitWithoutDialog(true);
        page.setMode(1, false, true);
        page.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {

            @Override
            public void onCancel(View v) {

            }
        });
        page.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {

            @Override
            public void onChoose(String[] imgs) {
                AppContext.close(page);
                if (imgs == null || imgs.length == 0) {
                    DialogUtils.showToast(getContext(), "选图异常！", 0, 0);
                    return;
                }
                File file = new File(imgs[0]);
                if (!file.exists() || file.length() == 0) {
                    DialogUtils.showToast(getContext(), "无法加载此图！", 0, 0);
                    return;
                } else {
                    int len = imgs.length;
                    for (int i = 0; i < len; i++) {
                        mImgs.add(imgs[i]);
                    }
                    setImage();
                }
            }
        });
        AppContext.popupAnim(page, 3);
    }

    /**
     * Cached frosted screenshot for the chooser background.
     */
    private Bitmap gaosiBitmap = null;

    /**
     * Image loader handed to the emoji view in initEmojiData.
     */
    private ListViewImgLoader mLoader = new ListViewImgLoader();

    /**
     * Uses reflection to set a static WebKit callback field to null. Below API 16 it reaches the
     * field through the WebView core and browser frame fields. On newer versions it looks up the
     * BrowserFrame class directly. A missing class or field is ignored.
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
                Class<?> sConfigCallback = Class.forName("android.webkit.BrowserFrame");
                Field field = sConfigCallback.getDeclaredField("sConfigCallback");
                if (field != null) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            } catch (NoSuchFieldException e) {
            } catch (ClassNotFoundException e) {
            } catch (IllegalAccessException e) {
            }
        }
    }

    /**
     * The first back press only closes an open emoji panel. Otherwise the base page handles it.
     */
    @Override
    public boolean onBack() {
        if (hideEmoji()) {
            return true;
        } else {
            return super.onBack();
        }
    }

    /**
     * Recycles the cached bitmaps, unregisters the bus listener and closes the reply loader. It
     * then destroys the WebView and clears the static callback. Pending handler tasks are dropped
     * and Glide's memory cache is cleared before the base close runs.
     */
    @Override
    public void onClose() {
        if (gaosiBitmap != null) {
            gaosiBitmap.recycle();
            gaosiBitmap = null;
        }
        if (threadFirstPic != null) {
            threadFirstPic.recycle();
            threadFirstPic = null;
        }
        if (mEventListener != null) {
            Event.removeListener(mEventListener);
        }
        if (mPostAdapter != null) {
            mPostAdapter.closeLoader();
        }
        mThreadBottom.clearBitmap();
        mWebView.removeAllViews();
        mWebView.destroy();
        releaseAllWebViewCallback();
        mHandler.removeCallbacksAndMessages(null);
        Glide.get(getContext()).clearMemory();
        super.onClose();
    }
}
