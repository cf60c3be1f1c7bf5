/*
 * Builds a feed card for one activity entry, then binds it to a CommunityData.ActiveData. The
 * constructor chain builds the cover image with a centered circular progress view and an info
 * column (title, activity tag row, like and article counts) inside the base class's contentLayout,
 * then attaches click handlers. setData fills those views, keeps the data and user id for the
 * handlers, and reloads the cover through Glide only when its URL changes. The content area, info
 * column and activity tag open the activity info page, the avatar opens the user profile, and each
 * handler reports a tracking event chosen by pageIn. loadCover passes download progress to the
 * progress view through the base class's handler.
 */
package com.velrivex.common.meetpage;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velrivex.common.data.CommunityData;
import com.velrivex.common.statistics.ActionTracker;
import com.velrivex.ctrls.CircleProgressView;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.garnefen.circle.AppContext;
import cn.garmevio.resource.ResourceIds;
import com.velrivex.utils.Utils;
import com.velrivex.common.progress.ProgressModelLoader;
import com.velrivex.common.progress.ProgressListener;
import com.garnefen.circle.AppConfig;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.Configure;

/**
 * 描述：活动秀item
 */
public class OpusActiveView extends OpusDetailShowViewV172 {
    /**
     * Holds the cover and the progress overlay stacked in one FrameLayout, so the progress view
     * can be centered over the image.
     */
    private FrameLayout imageContainer;
    private ImageView coverImage;

    private CircleProgressView progressView;
    /**
     * Set after a completed download has been handled on the handler, so that the next progress
     * callback is dropped and the flag cleared.
     */
    private boolean skipProgress;
    /**
     * Last file path reported by the progress callback, reset to "" once the download is done.
     */
    private String downloadPath;
    /**
     * URL of the cover last sent to loadCover, compared in setData to skip a repeated load of the
     * same image.
     */
    private String coverUrl;

    private LinearLayout infoLayout2;
    private TextView titleText;
    private RelativeLayout activityLayout;
    private TextView activityNameText;
    private RelativeLayout browseLayout;
    private TextView zanCountText;
    private TextView articleCountText;
    /**
     * Copied from the last non-null setData and read by the avatar click handler and getUserId;
     * null until then.
     */
    private String userId;
    /**
     * Last data bound; click handlers read its activityId, so before setData they only track and
     * open nothing.
     */
    private CommunityData.ActiveData activeData;

    public OpusActiveView(Context context) {
        this(context, null);
    }

    public OpusActiveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initViews must run before bindListeners, because infoLayout2 and activityLayout are null
     * until initViews creates them.
     */
    public OpusActiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        bindListeners();
    }

    /**
     * Each handler acts only when ViewOnClickAction.viewOnClick returns true for its event id;
     * only then does it track and navigate.
     */
    private void bindListeners() {
        contentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewOnClickAction.viewOnClick(ResourceIds.EventIds.遇见_活动_点击活动)){
                    // Only pageIn values 101, 103, 104 and 105 get a page-level event here; for
                    // example, 100 tracks nothing but still opens the activity.
                    if (pageIn == 105) {
                        ActionTracker.track(ResourceIds.String.活动_活动所在页面_活动_点击活动, ResourceIds.String.页面_遇见_遇见_更多页面);
                    } else if (pageIn == 101) {
                        ActionTracker.track(ResourceIds.String.活动_活动所在页面_活动_点击活动, ResourceIds.String.页面_遇见_遇见页面);
                    } else if (pageIn == 103) {
                        ActionTracker.track(ResourceIds.String.活动_活动所在页面_活动_点击活动, ResourceIds.String.页面_话题主页_话题主页页面);
                    } else if (pageIn == 104) {
                        ActionTracker.track(ResourceIds.String.活动_活动所在页面_活动_点击活动, ResourceIds.String.页面_活动详情页面_活动详情页面);
                    }
                    if (activeData != null) {
                        openActivity(activeData.activityId);
                    }
                }
            }
        });
        avatarContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs on every avatar tap, before and regardless of the viewOnClick result below.
                ActionTracker.track(ResourceIds.String.秀_秀所在页面_秀_点击发布用户头像_昵称);
               boolean isRight = false;
                // pageIn 101 uses one event id for the gate, and every other value uses the other.
                if(pageIn==101){
                    isRight = ViewOnClickAction.viewOnClick(ResourceIds.EventIds.遇见页_用户秀_点击发布人的头像);
                }else{
                    isRight = ViewOnClickAction.viewOnClick(ResourceIds.EventIds.好朋友_详情页_点击发布人的头像);
                }
                if(isRight){
                    // pageIn 101 records two events, 100 and 102 use the show keys, and 103, 104
                    // and 105 use the activity keys; other values add nothing beyond the event
                    // tracked on every tap.
                    if (pageIn == 101) {
                        if (pageIn == 101) {
                            ActionTracker.track(ResourceIds.EventIds.遇见_活动_点击发布用户头像_昵称);
                        }
                            ActionTracker.track(ResourceIds.String.活动_活动所在页面_活动_点击发布用户头像_昵称, ResourceIds.String.页面_遇见_遇见页面);
                    } else if (pageIn == 103) {
                            ActionTracker.track(ResourceIds.String.活动_活动所在页面_活动_点击发布用户头像_昵称, ResourceIds.String.页面_话题主页_话题主页页面);
                    } else if (pageIn == 105) {
                            ActionTracker.track(ResourceIds.String.活动_活动所在页面_活动_点击发布用户头像_昵称, ResourceIds.String.页面_遇见_遇见_更多页面);
                    } else if (pageIn == 100) {
                            ActionTracker.track(ResourceIds.String.秀_秀所在页面_秀_点击发布用户头像_昵称, ResourceIds.String.页面_关心_关心_秀页面);
                    } else if (pageIn == 102) {
                            ActionTracker.track(ResourceIds.String.秀_秀所在页面_秀_点击发布用户头像_昵称, ResourceIds.String.页面_我的_Ta的作品or我的作品页面);
                    } else if (pageIn == 104) {
                            ActionTracker.track(ResourceIds.String.活动_活动所在页面_活动_点击发布用户头像_昵称, ResourceIds.String.页面_活动详情页面_活动详情页面);
                    }
                    // A null or empty userId means the profile is not opened, though the tracking
                    // above has already happened.
                    if (!TextUtils.isEmpty(userId)) {
                        showUserProfile(userId);
                    }
                }

            }
        });

        // Same gate and page keys as the content click, but the page is opened before the event is
        // tracked.
        infoLayout2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewOnClickAction.viewOnClick(ResourceIds.EventIds.遇见_活动_点击活动)){
                    if (activeData != null) {
                        openActivity(activeData.activityId);
                    }
                    if (pageIn == 105) {
                        ActionTracker.track(ResourceIds.String.活动_活动所在页面_活动_点击活动, ResourceIds.String.页面_遇见_遇见_更多页面);
                    } else if (pageIn == 101 ) {
                        ActionTracker.track(ResourceIds.String.活动_活动所在页面_活动_点击活动, ResourceIds.String.页面_遇见_遇见页面);
                    } else if (pageIn == 103) {
                        ActionTracker.track(ResourceIds.String.活动_活动所在页面_活动_点击活动, ResourceIds.String.页面_话题主页_话题主页页面);
                    } else if (pageIn == 104) {
                        ActionTracker.track(ResourceIds.String.活动_活动所在页面_活动_点击活动, ResourceIds.String.页面_活动详情页面_活动详情页面);
                    }
                }
            }
        });

        activityLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gated by a different event id than the content and info clicks; the show-level
                // event is tracked for every accepted tap, before the page-specific one.
                if (ViewOnClickAction.viewOnClick(ResourceIds.EventIds.遇见_活动_点击活动标签)){
                    if (activeData != null) {
                        openActivity(activeData.activityId);
                    }
                    ActionTracker.track(ResourceIds.String.秀_秀所在页面_秀_点击活动标签);
                    // For 101, 105 and 103 the paired event is sent only when data is bound; for
                    // 104 one more single-key event is always sent, then a paired one when data is
                    // bound.
                    if (pageIn == 101) {
                        if (activeData != null) {
                            ActionTracker.track(ResourceIds.String.活动_活动所在页面_活动_点击活动标签, ResourceIds.String.页面_遇见_遇见页面);
                        }
                    } else if (pageIn == 105) {
                        if (activeData != null) {
                            ActionTracker.track(ResourceIds.String.活动_活动所在页面_活动_点击活动标签, ResourceIds.String.页面_遇见_遇见_更多页面);
                        }
                    } else if (pageIn == 103) {
                        if (activeData != null) {
                            ActionTracker.track(ResourceIds.String.活动_活动所在页面_活动_点击活动标签, ResourceIds.String.页面_话题主页_话题主页页面);
                        }
                    } else if (pageIn == 100) {
                        ActionTracker.track(ResourceIds.String.秀_秀所在页面_秀_点击活动标签, ResourceIds.String.页面_关心_关心_秀页面);
                    } else if (pageIn == 102) {
                        ActionTracker.track(ResourceIds.String.秀_秀所在页面_秀_点击活动标签, ResourceIds.String.页面_我的_Ta的作品or我的作品页面);
                    } else if (pageIn == 104) {
                        ActionTracker.track(ResourceIds.String.活动_活动所在页面_活动_点击活动标签);

                        if (activeData != null) {
                            ActionTracker.track(ResourceIds.String.活动_活动所在页面_活动_点击活动标签, ResourceIds.String.页面_遇见_遇见_更多页面);
                        }
                    }
                }
            }
        });
    }

    @Override
    public String getUserId() {
        return userId;
    }

    /**
     * A null id does nothing. The id must be a decimal integer string, since Integer.parseInt
     * throws NumberFormatException otherwise; for example "123" is passed as 123.
     */
    private void openActivity(String activityId) {
        if (activityId != null) {
            // The page is loaded, given its id through callMethod, and only then handed to the
            // navigator, so it has the id when it opens.
            IPage page = PageLoader.loadPage(PageLoader.PAGE_ACTIVITY_INFO, context);
            page.callMethod("getActivityID2", Integer.parseInt(activityId));
            AppContext.pageNavigator.openPage(page, true);

            // The listener is notified after the page is opened, and only when both the listener
            // and the bound data are set.
            if (openDetailPageListener != null && activeData != null) {
                openDetailPageListener.onOpenDetail(activeData);
            }

        }
    }

    private void initViews() {
        imageContainer = new FrameLayout(context);
        // Width fills the parent and height equals the screen width, giving a square cover area
        // before any image arrives.
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(matchParent, Utils.getScreenW());
        contentLayout.addView(imageContainer, contentParams);

        coverImage = new ImageView(context);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(matchParent, Utils.getScreenW());
        imageParams.gravity = Gravity.CENTER;
        coverImage.setFocusable(false);
        coverImage.setId(ResourceIds.Id.opusdetailshowview_image_content_id);
        // CENTER_CROP matches the centerCrop request in loadCover, so the image fills the square
        // without distortion.
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageContainer.addView(coverImage, imageParams);

        progressView = new CircleProgressView(context);
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(wrapContent, wrapContent);
        progressParams.gravity = Gravity.CENTER;
        // Uses the same RGB as the arc color at alpha 0x33 instead of 0xff; stroke and radius go
        // through Utils.getRealPixel like every size in this layout.
        progressView.setArcBackgroudColor(0x33809fd8);
        progressView.setStrokeWidth(Utils.getRealPixel(3));
        progressView.setArcColor(0xff809fd8);
        progressView.setRadius(Utils.getRealPixel(40));
        // Stays hidden until the first progress callback that is not done.
        progressView.setVisibility(View.GONE);
        imageContainer.addView(progressView, progressParams);


        infoLayout2 = new LinearLayout(context);
        LinearLayout.LayoutParams infoLayoutParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        infoLayoutParams.leftMargin = Utils.getRealPixel(28);
        infoLayout2.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(infoLayout2, infoLayoutParams);

        titleText = new TextView(context);
        titleText.setTextColor(0xff000000);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleText.getPaint().setFakeBoldText(true);
        // Hidden until setData finds a non-empty title.
        titleText.setVisibility(View.GONE);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        titleParams.setMargins(0, Utils.getRealPixel(28), 0, 0);
        infoLayout2.addView(titleText, titleParams);

        activityLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams activityParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        activityParams.topMargin = Utils.getRealPixel(18);
        activityParams.bottomMargin = Utils.getRealPixel(8);
        infoLayout2.addView(activityLayout, activityParams);

        ImageView activityIconView = new ImageView(context);
        // The id must be set before the name's RIGHT_OF rule reads getId; an unset id returns
        // View.NO_ID and the rule has no anchor.
        activityIconView.setId(ResourceIds.Id.opus_active_icon);
        RelativeLayout.LayoutParams activeIconParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        activeIconParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        activityIconView.setImageResource(ResourceIds.Drawable2.opus_active_icon);
        activityLayout.addView(activityIconView, activeIconParams);

        activityNameText = new TextView(context);
        activityNameText.setGravity(RelativeLayout.CENTER_VERTICAL);
        RelativeLayout.LayoutParams activityNameParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        activityNameParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        activityNameParams.leftMargin = Utils.getRealPixel(10);
        activityNameText.setTextColor(context.getResources().getColor(ResourceIds.Color.opus_active_text));
        activityNameParams.addRule(RelativeLayout.RIGHT_OF, activityIconView.getId());
        activityLayout.addView(activityNameText, activityNameParams);

        browseLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams browseLayoutParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        // The negative left margin of 3 scaled pixels shifts the counts row slightly left of the
        // column edge; top and bottom get 19 each.
        browseLayoutParams.setMargins(-Utils.getRealPixel(3), Utils.getRealPixel(19), 0, Utils.getRealPixel(19));
        infoLayout2.addView(browseLayout, browseLayoutParams);

        // Icon, like count, article icon and article count form a RIGHT_OF chain; each anchor
        // needs an id, and the last text view has none because nothing is placed after it.
        ImageView zanCountIcon = new ImageView(context);
        zanCountIcon.setId(ResourceIds.Id.opus_active_browse_zan_icon);
        zanCountIcon.setImageResource(ResourceIds.Drawable2.opus_active_zan_count);
        RelativeLayout.LayoutParams zanIconParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        zanIconParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        browseLayout.addView(zanCountIcon, zanIconParams);

        zanCountText = new TextView(context);
        zanCountText.setId(ResourceIds.Id.active_browse_zan_count);
        zanCountText.setGravity(RelativeLayout.CENTER_VERTICAL);
        zanCountText.setTextColor(context.getResources().getColor(ResourceIds.Color.opus_active_browse_text));
        RelativeLayout.LayoutParams zanCountParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        zanCountParams.leftMargin = Utils.getRealPixel(4);
        zanCountParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        zanCountParams.addRule(RelativeLayout.RIGHT_OF, zanCountIcon.getId());
        browseLayout.addView(zanCountText, zanCountParams);

        ImageView articleCountIcon = new ImageView(context);
        articleCountIcon.setId(ResourceIds.Id.active_browse_articles_icon);
        articleCountIcon.setImageResource(ResourceIds.Drawable2.opus_active_articles_count);
        RelativeLayout.LayoutParams articleIconParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        // Puts a 46 scaled pixel gap between the like count and the article group.
        articleIconParams.leftMargin = Utils.getRealPixel(46);
        articleIconParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        articleIconParams.addRule(RelativeLayout.RIGHT_OF, zanCountText.getId());
        browseLayout.addView(articleCountIcon, articleIconParams);

        articleCountText = new TextView(context);
        articleCountText.setTextColor(context.getResources().getColor(ResourceIds.Color.opus_active_browse_text));
        articleCountText.setGravity(RelativeLayout.CENTER_VERTICAL);
        RelativeLayout.LayoutParams articleCountParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        articleCountParams.leftMargin = Utils.getRealPixel(4);
        articleCountParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        articleCountParams.addRule(RelativeLayout.RIGHT_OF, articleCountIcon.getId());
        browseLayout.addView(articleCountText, articleCountParams);

        // Runs after progressView exists, replacing the default arc color set above when a theme
        // color is configured.
        updateProgressColor();


    }

    private void updateProgressColor() {
        // A themeColor of 0 keeps the default 0xff809fd8 arc color.
        if (AppConfig.themeColor !=0){
            progressView.setArcColor(AppConfig.themeColor);
        }
    }

    /**
     * With null data only the progress view and tagRow are hidden, and every other view keeps what
     * the previous bind set.
     */
    public void setData(CommunityData.ActiveData data) {

        // Reset on each bind so a reused card does not show a stale progress ring.
        progressView.setVisibility(View.GONE);
        tagRow.setVisibility(View.GONE);
        if (data != null) {
            activeData = data;
            userId = data.userId;
            if (data.userInfo != null) {
                setUserInfo(data.userInfo);
            }
            if (!TextUtils.isEmpty(data.title)) {
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(data.title);
            } else {
                titleText.setVisibility(View.GONE);
            }
            // Counts are shown verbatim as strings: "12" displays "12", while "0", null or "" hide
            // the text but leave its icon visible.
            if (TextUtils.isEmpty(data.likeCount) || "0".equals(data.likeCount)) {
                zanCountText.setVisibility(View.GONE);
            } else {
                zanCountText.setVisibility(View.VISIBLE);
                zanCountText.setText(data.likeCount);
            }
            // Hidden for "follow" or "both" or the logged-in user's own entry; otherwise shown
            // only when followState is non-empty, and an empty state leaves the button as the last
            // bind set it.
            if ("follow".equals(data.followState) || "both".equals(data.followState) || Configure.getLoginUid().equals(data.userId)) {
                followButton.setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(data.followState)) {
                    followButton.setVisibility(View.VISIBLE);

                }
            }

            if (TextUtils.isEmpty(data.articleCount) || "0".equals(data.articleCount)) {
                articleCountText.setVisibility(View.GONE);
            } else {
                articleCountText.setVisibility(View.VISIBLE);
                articleCountText.setText(data.articleCount);
            }
            // An empty name hides only the text; the icon and activityLayout stay visible. A
            // non-empty name resets the bottom margin to the same 8 scaled pixels set in
            // initViews.
            if (TextUtils.isEmpty(data.activityName) || "".equals(data.activityName)) {
                activityNameText.setVisibility(View.GONE);
            } else {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) activityLayout.getLayoutParams();
                layoutParams.bottomMargin = Utils.getRealPixel(8);
                activityNameText.setVisibility(View.VISIBLE);
                activityNameText.setText(data.activityName);
            }

            // 封面地址未变时不重新加载
            if (TextUtils.isEmpty(coverUrl) || !coverUrl.equals(data.coverUrl)) {
                // An empty stored URL always reloads; if data.coverUrl is null it is stored as
                // null, so the next bind loads again.
                coverUrl = data.coverUrl;
                loadCover(data.coverUrl);
            }

        }

    }

    private void loadCover(String url) {
        // The custom ProgressModelLoader reports download progress; override(700, 700) fixes the
        // decode size and DiskCacheStrategy.ALL caches both source and resized data.
        Glide.with(context)
                .using(new ProgressModelLoader(new ProgressListener() {
                    @Override
                    public void progress(long bytesRead, long totalBytes, final boolean done, final String path) {
                        // 下载完成后跳过下一次进度回调
                        if (skipProgress) {
                            // skipProgress is only set inside the posted runnable, so it affects
                            // callbacks arriving after the done case has been handled on the
                            // handler.
                            skipProgress = false;
                            return;
                        }
                        // Computed before posting, so the runnable shows this callback's value;
                        // for example 350 of 700 bytes gives 0.5.
                        final float progress = (float) bytesRead / totalBytes;
                        // View changes go through the base class's handler rather than running in
                        // the callback itself.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                downloadPath = path;
                                // On done the ring is hidden and the path cleared instead of
                                // showing a full ring.
                                if (done) {
                                    progressView.setVisibility(GONE);
                                    downloadPath = "";
                                    skipProgress = true;
                                } else {
                                    progressView.setVisibility(VISIBLE);
                                    progressView.setProgress(progress);
                                }
                            }
                        });
                    }
                }))
                .load(url)
                .centerCrop()
                .override(700, 700)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(coverImage);
    }
}
