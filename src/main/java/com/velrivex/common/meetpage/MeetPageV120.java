/*
 * Builds and runs a top-level feed page: a pull-to-refresh list whose first row is a header with
 * an auto-scrolling banner pager and a horizontal strip of topic tiles, followed by paged opus
 * entries from OpusDetailListAdapter, with a bottom navigation bar underneath. Opus requests are
 * sent as messages to GetDatasThreadHandler on its own HandlerThread, and results come back to
 * UIHandler on the main thread, which changes the shared friendsOpusListInfo list and the opusPage
 * counter. Startup loads cached entries first (code 13) and then live pages (code 1), while
 * pull-down refresh uses code 5. Two overlay pages, found and publish, are opened from header
 * buttons; each path closes the other overlay before opening its own, and the publish overlay
 * leads to the camera, the photo picker or an external camera app whose result returns through
 * onActivityResult_2. onClose has to run to stop the worker thread, event listener and image
 * loaders.
 */
package com.velrivex.common.meetpage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.common.chatlist.NotificationDataUtils;
import com.velrivex.common.circle.CirclePageModel;
import com.velrivex.common.friendbytag.FoundPage;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.friendbytag.TopicScrollBar;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.friendpage.OpusDetailListAdapter;
import com.velrivex.common.friendpage.OpusDetailShowView;
import com.velrivex.common.friendpage.OpusImageClipPageNew;
import com.velrivex.common.friendpage.PulishShowPageV2;
import com.velrivex.common.intropage.AutoScrollViewPager;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.pulluptorefresh.PullRefreshLayout;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.share.ShareCore;
import com.velrivex.ctrls.CustomHomeNoticeDialog;
import com.velrivex.ctrls.PublishEntryPage;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.Configure;
import com.garnefen.circle.LocationReader;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.AppContext;
import com.garnefen.circle.XAlien;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetPageV120 extends BasePage {
    Context mContext;
    OpusDetailListAdapter mListAdapter;
	PullupRefreshListview mListView;
    private HomePageNavigationBar mTabGroup;
    private HandlerThread mImageThread;
    private GetDatasThreadHandler mImageHandler;
    private UIHandler mUIHandler;
    /**
     * Cleared once a page request returns an empty list; it is handed to the list view's
     * setHasMore, and a refresh with results sets it back to true.
     */
    private boolean opusHasMore = true;
    /**
     * Pull-up loading is ignored until UIHandler has processed the cached-data message (code 13),
     * so the first live page request always comes from that step and not from the user.
     */
    private boolean mAllowDatasLoad = false;
    /**
     * Starts empty so the banner click listener and addTopicToGroup can read adList and topicList
     * before any server response; replaced wholesale with each successful banner response.
     */
    private PageDataInfo.HomePageBanner hpBanner = new PageDataInfo.HomePageBanner();
    private DnImg imgLoader = new DnImg();
    private boolean isAllowClick = true;//是否允许点击
    /**
     * Set false in onClose; callbacks posted from background threads check it so they do not touch
     * views of a page that is already closed.
     */
    boolean IsPageLive = true;

    int mIntenval = 4000;
    HorizontalScrollView topic_group_layout;
    TopicScrollBar mTopicGroup;
    private String[] imageData;
    /**
     * Updated on every scroll with the adapter position of the first visible row; position 0 is
     * the header, so a value of 1 or more means the header has scrolled away.
     */
    int firstIndex = 0;
    boolean isFirstLoad = true;
    ImageView[] imgs;
    LayoutInflater mInflater;
    /**
     * In seconds, as it is compared with differences of System.currentTimeMillis() / 1000; the
     * default is 12 * 60 * 60 = 43200, and init replaces it with the configured value when that is
     * a positive number.
     */
    private long autoRefreshTime = 12 * 60 * 60;
    /**
     * Keeps the very first onResume from triggering the auto-refresh check, since stopTime is
     * still zero then.
     */
    private boolean isFirstResume = true;
    private long stopTime;
    LinearLayout topLayout;
    MergeAdapter mMergeAdapter;
    AutoScrollViewPager mScanView;
    RelativeLayout mViewPagerContainer;
    PullRefreshLayout mRefreshView;
    ShareCore shareCore;
    ImageView title_btn;
    ArrayList<RoundedImageView> imView;
    ImageView mSearchIcon;
    RelativeLayout baseLayout;

    ImageView publishGuide, foundGuide;
    TextView found_btn, publish_btn;
    LinearLayout contentArea;
    RelativeLayout.LayoutParams rlp;
    FoundPage foundPage;
    PublishEntryPage publishEntryPage;
    /**
     * Track whether an overlay is attached; they are cleared only inside the posted runnables of
     * closeFoundPage and closePublishPage, so they stay true until the next main-loop pass after a
     * close request.
     */
    boolean isOpenFoundPage = false, isOpenPublishPage = false;
    /**
     * Blurred screenshot used as the overlay background; it is shared by both overlays and
     * recaptured only when it is null or has been recycled.
     */
    Bitmap gaoSiBmp = null;

    //投稿
    private String CAMERA_TEMPIMG = Utils.getSdcardPath() + "/XAlien/appdata/cache/avatartemp.jpg";
    /**
     * Package and activity of the external camera app targeted by openBeautifyCamera and checked
     * in clickBeautyCamera; the captured image lands at CAMERA_TEMPIMG, the same file the built-in
     * camera path uses.
     */
    String beautifyPkg = "my.beautyCamera";
    String beautifyCls = "my.beautyCamera.PocoCamera";
    /**
     * Set true before launching the external camera and false before the built-in one;
     * onActivityResult_2 handles both the same way, since both use request code 1.
     */
    boolean isBeautify = false;
    /**
     * A 0-to-1 fade played on topic tiles when their image finishes downloading; its 500 ms
     * duration is set at the end of init.
     */
    AlphaAnimation showImgAni = new AlphaAnimation(0, 1);

    public MeetPageV120(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        // Counts one use of this page for statistics every time the page is constructed.
        TongJi.add_using_count_id(R.integer.遇见页);
        mInflater = LayoutInflater.from(mContext);
        // The root layout is inflated without a parent and then added with match-parent
        // parameters, so it fills this page.
        baseLayout = (RelativeLayout) mInflater.inflate(R.layout.meetlayoutv120, null);
        RelativeLayout.LayoutParams Lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(baseLayout, Lp);

        // The configured refresh interval arrives as a string; Long.valueOf throws on text that is
        // not a number, and zero or negative values keep the 43200-second default.
        if (!TextUtils.isEmpty(Configure.getShowautoRedrawTime())) {
            long time = Long.valueOf(Configure.getShowautoRedrawTime());
            autoRefreshTime = time > 0 ? time : autoRefreshTime;
        }

        Mylistener mylistener = new Mylistener();

        // The UI handler must exist before the worker handler, which receives it so it can post
        // results back to the main thread; the worker runs on the looper of the thread started
        // just before.
        mUIHandler = new UIHandler();
        mImageThread = new HandlerThread("my_meet_page_get_data_thread");
        mImageThread.start();
        mImageHandler = new GetDatasThreadHandler(mImageThread.getLooper(), mContext, mUIHandler);

        contentArea = (LinearLayout) baseLayout.findViewById(R.id.contentArea);
        mMergeAdapter = new MergeAdapter();
        topLayout = (LinearLayout) mInflater.inflate(R.layout.meettoplayoutv120, null);
        // The header layout becomes the first row of the merged adapter, ahead of the opus adapter
        // added later, so list position 0 is always this header and never an OpusDetailShowView.
        mMergeAdapter.addView(topLayout);
        mViewPagerContainer = (RelativeLayout) topLayout.findViewById(R.id.viewPagerContainer);
        // Fixes the banner container height at getRealPixel2(318), scaled by the utility for the
        // screen.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(318));
        mViewPagerContainer.setLayoutParams(lp);
        topic_group_layout = (HorizontalScrollView) topLayout.findViewById(R.id.topic_group_layout);

        foundGuide = (ImageView) findViewById(R.id.foundGuide);
        foundGuide.setOnClickListener(mylistener);
        publishGuide = (ImageView) findViewById(R.id.publishGuide);
        publishGuide.setOnClickListener(mylistener);

        found_btn = (TextView) baseLayout.findViewById(R.id.found_btn);
        found_btn.setOnClickListener(mylistener);
        found_btn.setOnTouchListener(mTouchListener);

        title_btn = (ImageView) baseLayout.findViewById(R.id.title_btn);
        title_btn.setOnClickListener(mylistener);

        publish_btn = (TextView) baseLayout.findViewById(R.id.publish_btn);
        publish_btn.setOnClickListener(mylistener);
        publish_btn.setOnTouchListener(mTouchListener);

        friendsOpusListInfo = new PageDataInfo.FriendsOpusListInfo();
        friendsOpusListInfo.mFriendsOpusList = new ArrayList<PageDataInfo.OpusInfo>();

        // The adapter is given the same list object that UIHandler and the event listener change
        // in place, so notifyDataSetChanged on the merged adapter is all that is needed after each
        // change.
        mListAdapter = new OpusDetailListAdapter(mContext, friendsOpusListInfo.mFriendsOpusList, 101);
        mListAdapter.setOnCommentClickListener(mHotOpusClickListener);
        mMergeAdapter.addAdapter(mListAdapter);

        mRefreshView = (PullRefreshLayout) baseLayout.findViewById(R.id.meetrefreshview);
        mRefreshView.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull-down reloads page 1 of the feed (code 5) and the header banner and topics
                // in parallel; the spinner is stopped only by UIHandler's case 5, not by the
                // banner request.
                mRefreshView.setRefreshing(true);
                refreshOpusDatas();
                getMeetPageTopData();
            }

            @Override
            public void downHight(float hight) {

            }

        });

        mListView = (PullupRefreshListview) baseLayout.findViewById(R.id.meetlistview);
        mListView.setAdapter(mMergeAdapter);
        // Assume more pages until the first empty response; mAllowDatasLoad still blocks pull-up
        // until the cached data step completes.
        mListView.setHasMore(true);
        mListView.setBackgroundColor(0xfff0f0f0);
        mListView.setCacheColorHint(0);
        // A fully transparent selector and zero cache colour hint stop the list from drawing its
        // own press highlight and fading colour over the grey background.
        ColorDrawable c = new ColorDrawable(0);
        c.setAlpha(0);
        mListView.setSelector(c);
        mListView.setDividerHeight(0);
        mListView.setPullupRefreshListener(mPullupRefreshListener);
        // The scroll listener starts or stops comment playback in each visible opus row and pauses
        // the banner pager once the header has scrolled mostly off-screen.
        mListView.setCustomOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        Log.i("meet", "SCROLL_STATE_TOUCH_SCROLL");
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstIndex = firstVisibleItem;
                try {
                    // visiblenum is one more than the number of attached child views; the two
                    // branches below apply different play rules depending on whether the reported
                    // visible count equals the child count or exceeds it by one.
                    visiblenum = view.getChildCount() + 1;
                    if (visibleItemCount == visiblenum - 1) {
                        for (int i = 0; i < visiblenum; i++) {
                            // When the list is at the top, child 0 is the header layout, which
                            // cannot be cast to OpusDetailShowView, so it is skipped.
                            if (firstVisibleItem == 0 && i == 0) {
                                continue;
                            }
                            OpusDetailShowView v = (OpusDetailShowView) view.getChildAt(i);
                            curChildView = v;
                            // A row plays when its top is within the first tenth of its height
                            // below the list top, or when it has scrolled up by less than four
                            // fifths of its height. With a height of 1000, tops of 80 and -700
                            // play, while 150 and -900 stop.
                            if ((v.getTop() >= 0 && v.getTop() <= v.getHeight() / 10) || (v.getTop() <= 0 && v.getTop() > -v.getHeight() * 4 / 5)) {
                                v.cmtPlay();
                            } else {
                                v.cmtStop();
                            }
                        }
                    }
                    // In this branch the rule is narrower: only rows whose top lies between 0 and
                    // a tenth of their height play. The previous current row is kept in
                    // preChildView so onResume and onClose can reach it.
                    if (visibleItemCount == visiblenum) {
                        for (int i = 0; i < visiblenum; i++) {
                            if (firstVisibleItem == 0 && i == 0) {
                                continue;
                            }
                            OpusDetailShowView v = (OpusDetailShowView) view.getChildAt(i);
                            if (curChildView != null) {
                                preChildView = curChildView;
                            }
                            curChildView = v;
                            // For a 1000-pixel row, tops from 0 to 100 play and any negative top
                            // stops.
                            if (v.getTop() >= 0 && v.getTop() <= v.getHeight() / 10) {
                                v.cmtPlay();
                            } else {
                                v.cmtStop();
                            }
                        }
                    }
                } catch (Exception e) {

                }
                // The banner pager runs only while the header is the first visible row and its top
                // has not moved up by getRealPixel2(364) or more; any deeper scroll stops it.
                if (firstVisibleItem == 0) {
                    if (view.getChildAt(firstVisibleItem).getTop() <= -Utils.getRealPixel2(364)) {
                        mScanView.Stop();
                    } else {
                        mScanView.Play();
                    }
                } else {
                    mScanView.Stop();
                }
            }
        });

        mScanView = (AutoScrollViewPager) topLayout.findViewById(R.id.myviewpager);
        // Banner pages loop, so scrolling past the last image returns to the first.
        mScanView.setLoopOrNot(true);
        mScanView.setOnPageClickListener(new AutoScrollViewPager.OnPageClickListener() {
            @Override
            public void onClickItem(int position) {
                //发送点击点数据
                if (position < hpBanner.adList.size() && hpBanner.adList.get(position).Apoint_num != null
                        && hpBanner.adList.get(position).Apoint_num.length() > 0) {
                    TongJi.add_using_id_count(hpBanner.adList.get(position).Apoint_num);
                }
                if (position < hpBanner.adList.size()) {
                    AppContext.openLink(hpBanner.adList.get(position).Alink_url);
                }
            }
        });

        mTopicGroup = (TopicScrollBar) topLayout.findViewById(R.id.topic_group);
        // The bottom bar must be added before data arrives; getCacheOpusDatas starts the
        // cached-then-live loading chain, and the event listener registered here is removed in
        // onClose.
        setBottomBar();
        getCacheOpusDatas();
        postLocation();
        Event.addListener(mOnEventListener);
        getMeetPageTopData();
        showImgAni.setDuration(500);
        // The publish guide is shown first; tapping it in Mylistener then shows the found guide if
        // that help flag is still set.
        showGuide();

    }

    private void showGuide() {
        // The help flag stays set until the user taps the guide, which clears it and saves the
        // configuration, so the guide appears on every page creation until then.
        if (Configure.queryHelpFlag("publish_guide")) {
            publishGuide.setVisibility(View.VISIBLE);
            CirclePageModel.translateUpAnimationView(publishGuide);
        }
    }

    private void openFoundPage() {
        // A new FoundPage is created on every open, unlike PublishEntryPage, which is reused while
        // it is not null.
        foundPage = new FoundPage(mContext);
        foundPage.setOnCloseListener(new FoundPage.OnCloseListener() {
            @Override
            public void close() {
                closeFoundPage();
            }

            @Override
            public void closeAndOpenOther() {
                // Switching from the found overlay to the publish overlay happens only when
                // ViewOnClickAction allows this click id; otherwise the found overlay stays open.
                if (ViewOnClickAction.viewOnClick(R.integer.遇见_点击相机)) {
                    closeFoundPage();
                    openPublishPage();
                }
            }
        });

        // The screenshot is taken of this whole page, so it captures the feed as it currently
        // looks behind the overlay.
        if (gaoSiBmp == null || gaoSiBmp.isRecycled()) {
            gaoSiBmp = Utils.takeFakeGlassScreenShot(this, 0xdbffffff);
        }
        foundPage.setGaoSiBgk(gaoSiBmp);
        addView(foundPage);
        // Set only after the view is attached; the found button uses it to decide between opening
        // and playing the close animation.
        isOpenFoundPage = true;

    }

    void closeFoundPage() {
        // Removal is posted rather than done directly, so this can be called from the overlay's
        // own close callback without removing the view during its event handling; any exception
        // still resets the field and flag.
        post(new Runnable() {
            public void run() {
                try {
                    if (foundPage != null) {
                        removeView(foundPage);
                        foundPage = null;
                        isOpenFoundPage = false;
                    }
                } catch (Exception exception) {
                    foundPage = null;
                    isOpenFoundPage = false;
                }
            }
        });
    }

    private void openPublishPage() {
        if (publishEntryPage == null) {
            publishEntryPage = new PublishEntryPage(mContext);
        }
        if (gaoSiBmp == null || gaoSiBmp.isRecycled()) {
            gaoSiBmp = Utils.takeFakeGlassScreenShot(this, 0xdbffffff);
        }

        publishEntryPage.setGaoSiBgk(gaoSiBmp);
        // The overlay shows its external-camera option only when the server configuration value is
        // the string "1".
        if ("1".equals(Configure.getBeautyCameraisUse())) {
            publishEntryPage.useBeautyCamera(true);
        } else {
            publishEntryPage.useBeautyCamera(false);
        }

        publishEntryPage.isShowBottomCloseBtn(false);
        // The inflated title bar is added at index 0, above the overlay's own content, and the
        // bottom close button is hidden.
        publishEntryPage.addTitleBar(mInflater.inflate(R.layout.meet_publish_tltle_bar, null), 0);

        publishEntryPage.setOnCloseListener(new PublishEntryPage.OnCloseListener() {
            @Override
            public void close() {
                closePublishPage();
            }

            @Override
            public void closeAndOpenOther() {
                closePublishPage();
                // closePublishPage only posts its removal, so the found overlay is attached before
                // the publish overlay is actually removed.
                openFoundPage();
            }
        });

        publishEntryPage.setOnClickBtnListener(new PublishEntryPage.OnClickBtnListener() {
            @Override
            public void clickCamera() {
                closePublishPage();
                openCamera();
            }

            @Override
            public void clickPhotos() {
                closePublishPage();
                openPickerPage();
            }

            @Override
            public void clickBeautyCamera() {
                // The external camera is launched only when its installed version code is greater
                // than 160; an older or missing install sends the user to a market details page
                // instead, and a missing market app only shows a toast.
                PackageInfo info = Utils.getAppPackageInfo(getContext(), beautifyPkg);
                if (info != null) {
                    if (info.versionCode > 160) {
                        closePublishPage();
                        openBeautifyCamera();
                    } else {
                        Toast.makeText(getContext(), "美人相机版本过低", Toast.LENGTH_SHORT).show();
                        try {
                            Uri uri = Uri.parse("market://details?id=" + beautifyPkg);
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            getContext().startActivity(it);
                        } catch (ActivityNotFoundException exception) {
                            Toast.makeText(getContext(), "没有安装应用市场", Toast.LENGTH_SHORT).show();
                            exception.printStackTrace();
                        }

                    }
                } else {
                    try {
                        Uri uri = Uri.parse("market://details?id=" + beautifyPkg);
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        getContext().startActivity(it);
                    } catch (ActivityNotFoundException exception) {
                        Toast.makeText(getContext(), "没有安装应用市场", Toast.LENGTH_SHORT).show();
                        exception.printStackTrace();
                    }
                }
            }
        });

        addView(publishEntryPage);
        isOpenPublishPage = true;
    }


    private void openBeautifyCamera() {
        // The temporary file is deleted before launch so that onActivityResult_2 can treat its
        // existence as proof that the camera saved a new image.
        isBeautify = true;
        // Shares a static marker with PulishShowPageV2 before leaving for the capture flow; all
        // three publish paths set the same value 4.
        PulishShowPageV2.isPageIn = 4;
        File dir = new File(Utils.getSdcardPath() + "/XAlien/appdata/cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File temp = new File(CAMERA_TEMPIMG);
        if (temp.exists()) {
            temp.delete();
        }

        Uri u = Uri.fromFile(temp);
        // The capture intent asks for full-size output written to CAMERA_TEMPIMG, and setComponent
        // restricts it to the named external activity; the result comes back with request code 1.
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        i.putExtra("orientation", 0);
        i.putExtra(MediaStore.EXTRA_OUTPUT, u);
        ComponentName comp = new ComponentName(beautifyPkg, beautifyCls);
        i.setComponent(comp);
        ((Activity) getContext()).startActivityForResult(i, 1);
    }

    /**
     * Same flow as openBeautifyCamera without a fixed component, so the platform picks any app
     * that handles image capture.
     */
    private void openCamera() {
        isBeautify = false;
        PulishShowPageV2.isPageIn = 4;
        File dir = new File(Utils.getSdcardPath() + "/XAlien/appdata/cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File temp = new File(CAMERA_TEMPIMG);
        if (temp.exists()) {
            temp.delete();
        }

        Uri u = Uri.fromFile(temp);
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        i.putExtra("orientation", 0);
        i.putExtra(MediaStore.EXTRA_OUTPUT, u);
        ((Activity) getContext()).startActivityForResult(i, 1);
    }


    private void openPickerPage() {
        PulishShowPageV2.isPageIn = 4;
        final MPhotoPickerPage page = new MPhotoPickerPage(getContext());
        // Up to nine images may be chosen; the picker pops up with animation style 3 and
        // cancelling does nothing.
        page.setChooseMaxNumber(9);
        page.setMode(1, true);
        AppContext.popupAnim(page, 3);
        page.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {
            @Override
            public void onCancel(View view) {
                //do nothing
            }
        });

        page.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {
            @Override
            public void onChoose(String[] imgs) {
                // The picker is closed before validation; only the first chosen path is checked
                // for existence and non-zero size, but all chosen paths are sent to the clip page.
                // An empty or null choice shows an error toast instead.
                AppContext.close(page);
                try {
                    if (imgs != null && imgs.length != 0) {
                        File file = new File(imgs[0]);
                        if (file.exists() && file.length() != 0) {
                            final IPage page = PageLoader.loadPage(PageLoader.PAGE_CLIP_IMAGE_NEW, getContext());
                            AppContext.popup(page, true);
                            // The second argument is false here and true in the camera path in
                            // onActivityResult_2.
                            page.callMethod("setData", Utils.arrayToList(imgs), false);
                            page.callMethod("setOnClipCompleteListener", new OpusImageClipPageNew.OnClipCompleteListener() {
                                @Override
                                public void onClipComplete(String imgPath, int width, int hight) {
                                }

                                @Override
                                public void onEditComplete(List<PageDataInfo.EditImageInfo> infos) {
                                    // After editing finishes, the publish page opens and receives
                                    // the edited image list when it is not null.
                                    IPage page = PageLoader.loadPage(PageLoader.PAGE_PULISHSHOW1, getContext());
                                    AppContext.popup(page, true);
                                    if (infos != null) {
                                        page.callMethod("setData", infos);
                                    }
                                }
                            });
                        } else {
                            DialogUtils.showToast(getContext(), "无法加载此图", 0, 0);
                        }
                    } else {
                        DialogUtils.showToast(getContext(), "选图异常", 0, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    void closePublishPage() {
        post(new Runnable() {
            public void run() {
                try {
                    if (publishEntryPage != null) {
                        removeView(publishEntryPage);
                        publishEntryPage = null;
                        isOpenPublishPage = false;
                    }
                } catch (Exception exception) {
                    publishEntryPage = null;
                    isOpenPublishPage = false;
                }
            }
        });
    }

    private void showTagTips() {
        // The tip is shown at most once: the popped flag is set and the tip flag is set to "0" and
        // saved before the dialog appears, which makes the gate in Mylistener false from then on.
        Configure.setis_has_popuped(true);
        Configure.setShowTagTips("0");
        Configure.saveConfig(mContext);
        final CustomHomeNoticeDialog dialog = new CustomHomeNoticeDialog(mContext);
        dialog.setText("添加兴趣标签能够提升\n你找到趣味相投小伙伴的几率哦!",
                "*进入[我的]—[编辑]—[我的标签]设定");
        dialog.setPositiveButton("添加标签", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                IPage page = PageLoader.loadPage(PageLoader.PAGE_MYTAG_ILIKE, getContext());
                // The positive button opens the tag editor without closing the dialog; only the
                // negative button dismisses it.
                page.callMethod("setData", null, 1);
                AppContext.popup(page);
            }
        });
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Runs the network request on a new plain thread with the stored ui_id, then applies the
     * result on the main thread; a failed request gives null and shows a network toast only while
     * allowShowTips is true, that is between onResume and onStop.
     */
    private void getMeetPageTopData() {
        //获取遇见页头部图片+话题标签数据
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    json.put("ui_id", String.valueOf(Configure.getUiId()));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                final PageDataInfo.HomePageBanner data = ServiceUtils.getHomePageBanner(json);
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The page may have been closed while the request was running, so nothing
                        // is touched once IsPageLive is false.
                        if (IsPageLive) {
                            if (data == null) {
                                if (allowShowTips) {
                                    DialogUtils.showToast(mContext, "当前网络不给力，请稍后再试", 0, 0);
                                }
                            } else {
                                hpBanner = data;
                                int adLen = hpBanner.adList.size();
                                // imageData and imgs are recreated at the size of the new ad list,
                                // so the string comparison below always sees an empty slot and
                                // every banner image is requested again.
                                imageData = new String[adLen];
                                imgs = new ImageView[adLen];
                                for (int i = 0; i < adLen; i++) {
                                    imgs[i] = new ImageView(mContext);
                                    imgs[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    if (imageData[i] != hpBanner.adList.get(i).Aimg_url) {
                                        setBannerImageToView(hpBanner.adList.get(i).Aimg_url, imgs[i], Utils.getRealPixel2(720));
                                        imageData[i] = hpBanner.adList.get(i).Aimg_url;
                                    }
                                }
                                // Pager content is installed only the first time; a later refresh
                                // builds new image views but leaves an already filled pager
                                // showing its existing ones.
                                if (!mScanView.isHaveContent()) {
                                    mScanView.setContentViewArray(imgs, imgs.length);
                                    mScanView.Play();
                                }
                                // Topics are rebuilt on every successful response, and the header
                                // row is refreshed through the merged adapter.
                                addTopicToGroup();
                                mMergeAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });

            }
        }).start();
    }

    private void addTopicToGroup() {
        // When the response has no topics, the existing tiles are left in place instead of being
        // cleared.
        int topicLen = hpBanner.topicList.size();
        if (topicLen > 0) {
            mTopicGroup.removeAllViews();
            // imView keeps every tile image view so onClose can release their bitmaps.
            imView = new ArrayList<RoundedImageView>();
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    Utils.getRealPixel(280), Utils.getRealPixel(280));

            for (int i = 0; i < topicLen; i++) {
                RelativeLayout items = (RelativeLayout) mInflater.inflate(R.layout.meet_topic_items, null);
                RoundedImageView imageView = (RoundedImageView) items.findViewById(R.id.topic_icon);
                imageView.setLayoutParams(lp);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                setTopicImageToView(hpBanner.topicList.get(i).Timg_url, imageView, 600);
                TextView textView = (TextView) items.findViewById(R.id.topic_name);
                textView.setText(hpBanner.topicList.get(i).Ttitle);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        Utils.getRealPixel(280),
                        Utils.getRealPixel(406));
                // Every tile gets a 16-unit right margin except the last, so the strip ends flush
                // with its final tile.
                if (i < topicLen - 1) {
                    params.rightMargin = Utils.getRealPixel(16);
                }
                mTopicGroup.addView(items, params);
                imView.add(imageView);
                final int position = i;
                items.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A 50 ms dim to 60% alpha plays first, and the link opens only when the
                        // animation ends.
                        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.6f);
                        animation.setDuration(50);
                        animation.setFillAfter(false);
                        animation.setInterpolator(new DecelerateInterpolator());
                        v.startAnimation(animation);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation arg0) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation arg0) {

                            }

                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                // isAllowClick blocks repeated opens: the first completed tap sets
                                // it false, and it is reset only by onResume, so later taps do
                                // nothing until the page resumes.
                                if (isAllowClick) {
                                    isAllowClick = false;
                                    //统计话题页点击次数
                                    TongJi.add_using_count_id(R.integer.好朋友_话题页);
                                    //发送点击点数据
                                    if (hpBanner.topicList.get(position).Tpoint_num != null
                                            && hpBanner.topicList.get(position).Tpoint_num.length() > 0) {
                                        TongJi.add_using_id_count(hpBanner.topicList.get(position).Tpoint_num);
                                    }
                                    AppContext.openLink(hpBanner.topicList.get(position).Tlink_url);
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Does nothing for a null URL; otherwise downloads at the given size and, on finish, sets the
     * bitmap and plays the fade-in only when the finished URL equals the requested one and a
     * bitmap was decoded.
     */
    public void setTopicImageToView(String imgUrl, ImageView mOpusImage,
                                    int size) {
        if (imgUrl == null) {
            return;
        } else {
            // 从网络下载图片
            imgLoader.dnImg(imgUrl, size, new DnImg.OnDnImgListener() {
                public void onProgress(String url, int downloadedSize, int totalSize) // 下载中
                {
                }

                public void onFinish(String url, String file, Bitmap bmp) // 下载完成
                {
                    if (imgUrl.equals(url)) {
                        if (null != bmp) {
                            mOpusImage.setImageBitmap(bmp);
                            mOpusImage.startAnimation(showImgAni);
                        }
                    }
                }
            });
        }
    }

    private void setBottomBar() {
        mTabGroup = new HomePageNavigationBar(mContext);
        // Tab 0 is this page; the other four tabs open other top-level pages through AppContext.
        mTabGroup.setCheckById(0);
        mTabGroup.setAutoChangeBtnState(false);
        mTabGroup.setOnCheckLinster(new HomePageNavigationBar.onCheckListener() {
            public void onChecked(int checkedId) {
                switch (checkedId) {
                    case 0:
                        // Tapping this page's tab again first jumps to row 1 when the header is
                        // off-screen, so the smooth scroll to the top is short, then triggers the
                        // refresh spinner after 50 ms.
                        if (firstIndex >= 1) {
                            mListView.setSelection(1);
                        }
                        mListView.smoothScrollToPosition(0);
                        //刷新
                        mRefreshView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mRefreshView.autoRefresh();
                            }
                        }, 50);
                        break;
                    case 1:
                        AppContext.openFriendPage();
                        break;
                    case 2:
                        AppContext.openCirclePage();
                        break;
                    case 3:
                        AppContext.openChatListPage();
                        break;
                    case 4:
                        AppContext.openMePage();
                        break;
                }
            }
        });
        LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                Utils.getRealPixel(100));
        mTabGroup.setLayoutParams(ll_lp);
        contentArea.addView(mTabGroup);
    }

    /**
     * Runs on the main thread and applies worker results to the shared list; the three codes it
     * handles match what getOpusDatas (1), refreshOpusDatas (5) and getCacheOpusDatas (13) send to
     * the worker.
     */
    private class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Appends a live page. A null or empty page marks the end of the feed for pull-up
                // loading; a non-empty page advances opusPage so the next request asks for the
                // following page.
                case 1:
                    GetDatasThreadHandler.GetHotOpusDatasMsg params = (GetDatasThreadHandler.GetHotOpusDatasMsg) msg.obj;
                    if (params.mFriendsOpusList != null && params.mFriendsOpusList.size() > 0) {
                        // Only the first live page after cached data takes this path. If its first
                        // entry matches the cached first entry by id, user name, avatar and
                        // comment count, the cached first entry is kept and the rest are replaced
                        // with the live entries; otherwise the whole list is replaced. Any
                        // exception during the comparison leaves the list as it was.
                        if (isOpusCache) {
                            isOpusCache = false;
                            try {
                                //对数据进行判断，确认是否一致
                                if (params.mFriendsOpusList.get(0).artId.equals(friendsOpusListInfo.mFriendsOpusList.get(0).artId) &&
                                        params.mFriendsOpusList.get(0).username.equals(friendsOpusListInfo.mFriendsOpusList.get(0).username) &&
                                        BitmapUtil.toCompare(params.mFriendsOpusList.get(0).userImage, friendsOpusListInfo.mFriendsOpusList.get(0).userImage) &&
                                        params.mFriendsOpusList.get(0).commentCount.equals(friendsOpusListInfo.mFriendsOpusList.get(0).commentCount)) {
                                    friendsOpusListInfo.mFriendsOpusList.subList(1, friendsOpusListInfo.mFriendsOpusList.size()).clear();
                                    friendsOpusListInfo.mFriendsOpusList.addAll(params.mFriendsOpusList.subList(1, params.mFriendsOpusList.size()));
                                } else {
                                    friendsOpusListInfo.mFriendsOpusList.clear();
                                    friendsOpusListInfo.mFriendsOpusList.addAll(params.mFriendsOpusList);
                                }
                            } catch (Exception e) {
                            }

                        } else {
                            // Later pages are simply appended, so the list grows by one page per
                            // pull-up.
                            friendsOpusListInfo.mFriendsOpusList.addAll(params.mFriendsOpusList);
                        }
                        opusPage++;
                    } else {
                        opusHasMore = false;
                        mListView.setHasMore(opusHasMore);
                    }
                    mMergeAdapter.notifyDataSetChanged();
                    mListView.refreshFinish();
                    break;
                // A full refresh: the list is replaced by page 1 and opusPage becomes 2, so the
                // next pull-up asks for page 2. An empty result leaves the existing entries but
                // turns off loading more, and the pull-down spinner is stopped in both cases.
                case 5:
                    GetDatasThreadHandler.GetHotOpusDatasMsg params3 = (GetDatasThreadHandler.GetHotOpusDatasMsg) msg.obj;
                    if (params3.mFriendsOpusList != null && params3.mFriendsOpusList.size() > 0) {
                        opusPage++;
                        friendsOpusListInfo.mFriendsOpusList.clear();
                        friendsOpusListInfo.mFriendsOpusList.addAll(params3.mFriendsOpusList);
                        opusHasMore = true;
                    } else {
                        opusHasMore = false;
                    }
                    mListView.setHasMore(opusHasMore);
                    mMergeAdapter.notifyDataSetChanged();
                    mRefreshView.setRefreshing(false);
                    mListView.refreshFinish();
                    break;
                // Cached entries are shown first and isOpusCache marks them so that case 1 merges
                // the first live page instead of appending it.
                case 13:
                    GetDatasThreadHandler.GetHotOpusDatasMsg params2 = (GetDatasThreadHandler.GetHotOpusDatasMsg) msg.obj;
                    if (params2.mFriendsOpusList != null && params2.mFriendsOpusList.size() > 0) {
                        isOpusCache = true;
                        friendsOpusListInfo.mFriendsOpusList.addAll(params2.mFriendsOpusList);
                    }
                    //获取话题标签数据
                    final PageDataInfo.HomePageBanner data = ServiceUtils.getHomeTopicDatas();
                    // The banner and topic data are applied in a posted runnable that checks
                    // IsPageLive; unlike getMeetPageTopData, this path always replaces the pager
                    // content.
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (IsPageLive && data != null) {
                                hpBanner = data;
                                int adLen = hpBanner.adList.size();
                                imageData = new String[adLen];
                                imgs = new ImageView[adLen];
                                for (int i = 0; i < adLen; i++) {
                                    imgs[i] = new ImageView(mContext);
                                    imgs[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    if (imageData[i] != hpBanner.adList.get(i).Aimg_url) {
                                        setBannerImageToView(hpBanner.adList.get(i).Aimg_url, imgs[i], Utils.getRealPixel2(720));
                                        imageData[i] = hpBanner.adList.get(i).Aimg_url;
                                    }
                                }
                                mScanView.setContentViewArray(imgs, imgs.length);
                                addTopicToGroup();
                            }

                        }
                    });
                    // After showing the cache, the first live page (opusPage is still 1 here) is
                    // requested, and only then is pull-up loading allowed.
                    mMergeAdapter.notifyDataSetChanged();
                    mListView.isLoadingMore();
                    getOpusDatas();
                    mAllowDatasLoad = true;
            }
        }
    }


    /**
     * Sends an empty request message with code 13 to the worker thread; this is the first step of
     * the loading chain started in init.
     */
    public void getCacheOpusDatas() {
        GetDatasThreadHandler.GetHotOpusDatasMsg saveMsg = new GetDatasThreadHandler.GetHotOpusDatasMsg();
        Message msg = mImageHandler.obtainMessage();
        msg.what = 13;
        msg.obj = saveMsg;
        mImageHandler.sendMessage(msg);
    }

    /**
     * 获取用户秀数据
     */
    public void getOpusDatas() {
        // Sends the current opusPage as the "page" field with code 1; opusPage is advanced only
        // when UIHandler receives a non-empty page, so repeating a call before that asks for the
        // same page again.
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

    public void refreshOpusDatas() {
        JSONObject postJson = new JSONObject();
        try {
            // Resetting opusPage to 1 here means a pull-up that runs before the code 5 reply also
            // asks for page 1; case 5 then moves it to 2.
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
     * Same download rule as setTopicImageToView, but without the fade-in: the bitmap is applied
     * only for a matching URL and a non-null result.
     */
    private void setBannerImageToView(String imgUrl, ImageView mOpusImage,
                                      int size) {
        if (imgUrl == null) {
            return;
        } else {
            // 从网络下载图片
            imgLoader.dnImg(imgUrl, size, new DnImg.OnDnImgListener() {
                public void onProgress(String url, int downloadedSize, int totalSize) // 下载中
                {
                }

                public void onFinish(String url, String file, Bitmap bmp) // 下载完成
                {
                    if (imgUrl.equals(url)) {
                        if (null != bmp) {
                            mOpusImage.setImageBitmap(bmp);
                        }
                    }
                }
            });
        }
    }

    /**
     * @Description:监听评论点击
     */
    private OpusDetailListAdapter.OnCommentClick mHotOpusClickListener = new OpusDetailListAdapter.OnCommentClick() {
        @Override
        public void CommentClick(String artId) {
            TongJi.add_using_count_id(R.integer.遇见页_用户秀_评论);
            IPage page = PageLoader.loadPage(PageLoader.PAGE_CREATECMT, getContext());
            AppContext.popup(page);
            page.callMethod("setData", artId);
        }
    };

    /**
     * Shared between the main thread handlers and the event listener; its inner list is the one
     * passed to OpusDetailListAdapter in init.
     */
    private PageDataInfo.FriendsOpusListInfo friendsOpusListInfo;
    private int visiblenum;
    private OpusDetailShowView preChildView, curChildView;
    private int hotOpusIndex = 0;
    /**
     * Next page number to request; starts at 1, increases by one per non-empty response and
     * returns to 1 on refresh.
     */
    int opusPage = 1;
    boolean isOpusCache = false;
    boolean isPostCache = false;

    /**
     * One click handler shared by the header buttons and guides; found and publish toggle their
     * overlays, and each closes the other overlay first.
     */
    class Mylistener implements View.OnClickListener {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.found_btn:
                    TongJi.add_using_count_id(R.integer.遇见_点击发现);
                    closePublishPage();
                    // A second tap while the found overlay is open plays its close animation
                    // instead of opening another.
                    if (!isOpenFoundPage) {
                        openFoundPage();
                    } else {
                        if (foundPage != null) {
                            foundPage.doCloseAni();
                        }
                    }
                    break;
                case R.id.title_btn:
                    TongJi.add_using_count_id(R.integer.遇见_点击在一起);
                    if (foundPage != null) {
                        foundPage.doCloseAni();
                    }
                    if (publishEntryPage != null) {
                        publishEntryPage.doCloseAni();
                    }
                    // Jumps close to the top before the smooth scroll when the list is deep, then
                    // starts the pull-down refresh animation; both overlays are asked to animate
                    // closed first.
                    if (firstIndex > 1) {
                        mListView.setSelection(1);
                    }
                    mListView.smoothScrollToPosition(0);
                    mRefreshView.autoRefresh();
                    break;
                case R.id.publish_btn:
                    // The publish button is gated by ViewOnClickAction, so a disallowed click
                    // neither closes the found overlay nor toggles the publish overlay.
                    if (ViewOnClickAction.viewOnClick(R.integer.遇见_点击相机)) {
                        closeFoundPage();
                        if (!isOpenPublishPage) {
                            openPublishPage();
                        } else {
                            if (publishEntryPage != null) {
                                publishEntryPage.doCloseAni();
                            }
                        }
                    }
                    break;
                // Dismisses the found guide for good by clearing and saving its help flag.
                case R.id.foundGuide:
                    foundGuide.setVisibility(View.GONE);
                    Configure.clearHelpFlag("found_guide");
                    Configure.saveConfig(getContext());
                    break;
                case R.id.publishGuide:
                    publishGuide.setVisibility(View.GONE);
                    Configure.clearHelpFlag("publish_guide");
                    Configure.saveConfig(getContext());
                    // The found guide is shown only after the publish guide is dismissed, which
                    // chains the two guides in order.
                    if (Configure.queryHelpFlag("found_guide")) {
                        foundGuide.setVisibility(View.VISIBLE);
                        CirclePageModel.translateUpAnimationView(foundGuide);
                    }
                    break;
                case R.id.chat_item_contact_icon_bar:
                case R.id.chat_item_contact_icon:
                    if (ViewOnClickAction.viewOnClick(R.integer.遇见_语音群聊页)) {
                        IPage page = PageLoader.loadPage(PageLoader.PAGE_AUDIOCHAT, getContext());
                        AppContext.popup(page, true);
                    }
                    Utils.hideInput(AppContext.activity());
                    break;
                case R.id.cupid_match_bar:
                case R.id.cupid_match:
                    // The tag tip appears instead of the target page only when the user rule is
                    // "*", the tip has not been shown and the tip flag is "1"; showTagTips makes
                    // the second and third conditions false, so the next tap opens the page.
                    if ("*".equals(Configure.getUserRule()) && !Configure.getis_has_popuped() && "1".equals(Configure.getShowTagTips())) {
                        showTagTips();
                    } else {
                        IPage page = PageLoader.loadPage(PageLoader.PAGE_CUPIDMATCH, getContext());
                        AppContext.popup(page);
                    }
                    Utils.hideInput(AppContext.activity());
                    break;
                case R.id.near_person_bar:
                case R.id.near_person:
                    if ("*".equals(Configure.getUserRule()) && !Configure.getis_has_popuped() && "1".equals(Configure.getShowTagTips())) {
                        showTagTips();
                    } else {
                        IPage page = PageLoader.loadPage(PageLoader.PAGE_NEAR, getContext());
                        AppContext.popup(page, true);
                    }
                    Utils.hideInput(AppContext.activity());
                    break;
                case R.id.meetpage_find_people_by_tag_bar:
                case R.id.meetpage_find_people_by_tag:
                    if ("*".equals(Configure.getUserRule()) && !Configure.getis_has_popuped() && "1".equals(Configure.getShowTagTips())) {
                        showTagTips();
                    } else {
                        IPage page = PageLoader.loadPage(PageLoader.PAGE_INTERESTINGFRIEND, getContext());
                        AppContext.popup(page);
                    }
                    Utils.hideInput(AppContext.activity());
                    break;
                case R.id.meetpage_search_bar:
                case R.id.meetpage_search:
                    if (ViewOnClickAction.viewOnClick(R.integer.遇见_搜索)) {
                        IPage page = PageLoader.loadPage(PageLoader.PAGE_SEARCH, getContext());
                        page.callMethod("setSearchType", 1);
                        AppContext.popup(page);
                    }
                    Utils.hideInput(AppContext.activity());

                    break;
            }
        }
    }

    /**
     * @Description:按钮点击闪烁
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Dims a pressed button to half alpha and restores it on up, cancel or outside;
            // returning false lets the normal click listener still run.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    view.setAlpha(0.5f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    view.setAlpha(1.0f);
                    break;
            }
            return false;
        }
    };


    /**
     * @Description:上拉刷新加载更多
     */
    private PullupRefreshListview.PullupRefreshListener mPullupRefreshListener = new PullupRefreshListview.PullupRefreshListener() {

        @Override
        public void onPullupRefresh() {
            // Ignored until the cached-data step has set mAllowDatasLoad; after that each pull-up
            // requests the current opusPage.
            if (mAllowDatasLoad) {
                mListView.isLoadingMore();
                getOpusDatas();
            }
        }
    };


    /**
     * Keeps the shared list in step with changes made on other pages: deletions, comment removals
     * and new comments or likes are applied in place and shown through the merged adapter.
     */
    private Event.OnEventListener mOnEventListener = new Event.OnEventListener() {

        @Override
        public void onEvent(EventId event, Object[] data) {
            // Removes only the first entry whose article id matches data[0]; no refresh is done
            // when no entry matches.
            if (event == EventId.REFRESH_AFTER_DELETE_OPUS) {
                String artid = (String) data[0];
                if (null != friendsOpusListInfo.mFriendsOpusList) {
                    int size = friendsOpusListInfo.mFriendsOpusList.size();
                    int docindex = -1;
                    for (int i = 0; i < size; i++) {
                        if (friendsOpusListInfo.mFriendsOpusList.get(i).artId.equals(artid)) {
                            docindex = i;
                            break;
                        }
                    }
                    if (docindex != -1) {
                        friendsOpusListInfo.mFriendsOpusList.remove(docindex);
                        mMergeAdapter.notifyDataSetChanged();
                    }
                }
            }

            // data[0] is the article id and data[1] the comment id; the count string is parsed,
            // lowered by one and stored back as a string, so "5" becomes "4". Only the first
            // matching article is searched.
            if (event == EventId.REFRESH_AFTER_DELETE_OPUS_CMT) {
                String artid = (String) data[0];
                String cmtid = (String) data[1];
                int size = friendsOpusListInfo.mFriendsOpusList.size();

                for (int i = 0; i < size; i++) {
                    if (friendsOpusListInfo.mFriendsOpusList.get(i).artId.equals(artid)) {
                        for (int j = 0; j < friendsOpusListInfo.mFriendsOpusList.get(i).cmtInfo.size(); j++) {
                            if (friendsOpusListInfo.mFriendsOpusList.get(i).cmtInfo.get(j).cmtId.equals(cmtid)) {
                                friendsOpusListInfo.mFriendsOpusList.get(i).cmtInfo.remove(j);
                                friendsOpusListInfo.mFriendsOpusList.get(i).commentCount = "" +
                                        (Integer.valueOf(friendsOpusListInfo.mFriendsOpusList.get(i).commentCount) - 1);
                            }
                        }
                        break;
                    }
                }
                mMergeAdapter.notifyDataSetChanged();
            }

            if (event == EventId.REFRESH_AFTER_CMT) {
                PageDataInfo.OpusInfo _opusInfo = (PageDataInfo.OpusInfo) data[0];
                for (int opusIdx = 0; opusIdx < friendsOpusListInfo.mFriendsOpusList.size(); opusIdx++) {
                    if (friendsOpusListInfo.mFriendsOpusList.get(opusIdx).artId.equals(_opusInfo.artId)) {
                        if (_opusInfo.cmtInfo != null) {
                            // New comments from data[0] are inserted at the front of the matching
                            // entry's list, and its like state and counts are overwritten with the
                            // values from data[0].
                            friendsOpusListInfo.mFriendsOpusList.get(opusIdx).cmtInfo.addAll(0, _opusInfo.cmtInfo);
                        }
                        friendsOpusListInfo.mFriendsOpusList.get(opusIdx).isLike = _opusInfo.isLike;
                        friendsOpusListInfo.mFriendsOpusList.get(opusIdx).likeCount = _opusInfo.likeCount;
                        friendsOpusListInfo.mFriendsOpusList.get(opusIdx).commentCount = _opusInfo.commentCount;
                        mMergeAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
            // After a post of this kind, control moves to the friend page.
            if (event == EventId.POST_OPUS_1) {
                AppContext.openFriendPage();
            }

        }
    };

    boolean allowShowTips = true;

    /**
     * Request code 1 comes from both camera launches. A successful capture is registered with the
     * media scanner and opened in the clip page with the single captured path; the result is
     * consumed even if setting up the page throws. Other results go to the share helper and then
     * to the base class.
     */
    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1) {
            File temp = new File(CAMERA_TEMPIMG);
            // A cancelled capture or a missing output file falls through to the default handling.
            if (resultCode == Activity.RESULT_OK && temp.exists()) {
                try {
                    Utils.fileScan(getContext(), CAMERA_TEMPIMG);
                    final IPage page = PageLoader.loadPage(PageLoader.PAGE_CLIP_IMAGE_NEW, getContext());
                    AppContext.popup(page, true);
                    List<String> imgs = new ArrayList<>();
                    imgs.add(CAMERA_TEMPIMG);
                    page.callMethod("setData", imgs, true);
                    page.callMethod("setOnClipCompleteListener", new OpusImageClipPageNew.OnClipCompleteListener() {
                        @Override
                        public void onClipComplete(String imgPath, int width, int hight) {

                        }

                        @Override
                        public void onEditComplete(List<PageDataInfo.EditImageInfo> infos) {
                            IPage page = PageLoader.loadPage(PageLoader.PAGE_PULISHSHOW1, getContext());
                            AppContext.popup(page, true);
                            if (infos != null) {
                                page.callMethod("setData", infos);
                            }
                        }
                    });
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }
            }
        }
        if (shareCore != null) {
            shareCore.onActivityResult(requestCode, resultCode, intent);
        }
        return super.onActivityResult_2(requestCode, resultCode, intent);
    }

    /**
     * Asks for the device location; on success, errorCode 0, it stores the city globally and posts
     * longitude as "log" and latitude as "lat" to the server on a new thread. Any other error code
     * sends nothing.
     */
    public void postLocation() {
        LocationReader reader = new LocationReader();
        reader.getLocation(getContext(), new LocationReader.OnLocationListenerVerCity() {
            @Override
            public void onComplete(double lon, double lat, String city, int errorCode) {

                final double mLon = lon;
                final double mLat = lat;
                if (errorCode == 0) {
                    XAlien.curCity = city;

                    new Thread(new Runnable() {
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
            }
        });
    }

    /**
     * Calls close on every attached opus row; the header row fails the instanceof check and is
     * skipped.
     */
    public void closeItem() {
        int itemCount = mListView.getChildCount();
        for (int i = 0; i < itemCount; i++) {
            View childAt = mListView.getChildAt(i);
            if (childAt != null && (childAt instanceof OpusDetailShowView)) {
                ((OpusDetailShowView) childAt).close();
            }
        }
    }

    @Override
    public void onClose() {

        // Playback in the rows and in both tracked row views is stopped before the worker thread
        // is quit, and pending main-thread messages are dropped so no result arrives after
        // teardown.
        closeItem();
        if (curChildView != null) {
            curChildView.cmtStop();
            curChildView.closeBarrageLoader();
            curChildView = null;
        }
        if (preChildView != null) {
            preChildView.cmtStop();
            preChildView.closeBarrageLoader();
            preChildView = null;
        }
        if (mImageThread != null) {
            mImageThread.quit();
            mImageThread = null;
        }
        if (mTabGroup != null) {
            mTabGroup.clear();
        }
        if (mImageHandler != null) {
            mImageHandler.Clear();
        }
        if (mUIHandler != null) {
            mUIHandler.removeCallbacksAndMessages(null);
        }
        // Set before listener removal and loader shutdown so any background callback that still
        // runs sees a dead page and does nothing.
        IsPageLive = false;
        Event.removeListener(mOnEventListener);
        mListAdapter.closeImgLoader();
        imgLoader.stopAll();
        mScanView.clear();

        // Bitmaps are cleared from every topic tile and banner image view so those views no longer
        // hold them.
        if (imView != null) {
            for (int i = 0; i < imView.size(); i++) {
                imView.get(i).setImageBitmap(null);
            }
            imView.clear();
        }
        if (imgs != null) {
            for (int i = 0; i < imgs.length; i++) {
                imgs[i].setImageBitmap(null);
            }
        }
        imgs = null;

        if (gaoSiBmp != null) {
            gaoSiBmp = null;
        }

        // mContext is set to null last, after every step that still uses it.
        mContext = null;
        super.onClose();

    }

    /**
     * Stops playback in both tracked rows while the page is paused; onResume restarts one of them.
     */
    @Override
    public void onPause() {
        if (curChildView != null) {
            curChildView.stopPlay();
        }
        if (preChildView != null) {
            preChildView.stopPlay();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Reopens the network toast, the topic tap gate and banner playback. The previous row is
        // restarted in preference to the current one when both exist.
        allowShowTips = true;
        if (preChildView != null) {
            preChildView.cmtPlay();
        } else if (curChildView != null) {
            curChildView.cmtPlay();
        }
        isAllowClick = true;//关闭页面时设置为false
        Log.i("qqq", "onResume");
        mScanView.Play();
        // Auto-refresh needs a prior stop, more than autoRefreshTime seconds away and the list
        // near the top. With stopTime 1000 and now 44300, the gap of 43300 exceeds 43200, so page
        // 1 is reloaded when the first visible position is 2 or less.
        long currentTime = System.currentTimeMillis() / 1000;//获取当前时间并将毫秒转换为秒
        if (!isFirstResume && (currentTime - stopTime) > autoRefreshTime && mListView.getFirstVisiblePosition() <= 2) {//如果程序不是第一次进入并且暂停时间大于刷新时间自动刷新数据，上移到Item的第3个项目时不自动刷新
            Log.d("autoRefresh", "autoRefresh");
            refreshOpusDatas();
        }
        isFirstResume = false;
        super.onResume();
    }

    @Override
    public void onStop() {
        // While stopped, banner network errors are silent and topic taps are ignored; the stop
        // time is kept in seconds for the check in onResume.
        allowShowTips = false;
        isAllowClick = false;
        mScanView.Stop();
        stopTime = System.currentTimeMillis() / 1000;//记录每次退出页面的时间并将毫秒转为秒
        super.onStop();
    }

    @Override
    public void onStart() {
        // The chat tab's red spot is refreshed from the unread count each time the page starts.
        mTabGroup.mChatBtn.showRedSpot(NotificationDataUtils.getInstance().getChatIconUnreadCount());
        super.onStart();
    }

    /**
     * Back closes the publish overlay first, then the found overlay, and otherwise asks to confirm
     * leaving; it always returns true, so the event never passes to the base page.
     */
    @Override
    public boolean onBack() {

        if (isOpenPublishPage) {
            if (publishEntryPage != null) {
                publishEntryPage.doCloseAni();
            }
        } else if (isOpenFoundPage) {
            if (foundPage != null) {
                foundPage.doCloseAni();
            }
        } else {
            AppContext.confirmExit(getContext());
        }

        return true;
    }

}
