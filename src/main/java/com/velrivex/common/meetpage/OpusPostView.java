/*
 * Builds a feed card for a community post on top of OpusDetailShowViewV172. The card has a cover
 * area, which is either an image with a circular download progress ring or a gray text block, and
 * below it an info column with the title, topic tags and view count. The constructor creates the
 * child views first and only then attaches click listeners, because those listeners are set on the
 * views. setData binds a CommunityData.TopicData and keeps postData and userId, which the click
 * handlers later read to open the post page or the publisher's profile. Cover images load through
 * Glide with a progress-reporting model loader, and its callbacks are posted through the inherited
 * handler before they touch the ring.
 */
package com.velrivex.common.meetpage;

import android.content.Context;
import android.graphics.Typeface;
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
import com.velrivex.ctrls.TopicContainerView;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.garnefen.circle.AppContext;
import cn.garmevio.res.ResourceIds;
import com.velrivex.utils.Utils;
import com.velrivex.common.progress.ProgressModelLoader;
import com.velrivex.common.progress.ProgressListener;
import com.garnefen.circle.AppConfig;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.Configure;

/**
 * Describe:帖子类型视图
 */
public class OpusPostView extends OpusDetailShowViewV172 {

    /**
     * Stacks the image, the progress ring and the text block in one FrameLayout, so only their
     * visibility decides which one shows.
     */
    private FrameLayout contentLayout2;
    private ImageView imageView;
    private TextView contentText;
    private CircleProgressView progressView;
    private LinearLayout infoLayout3;
    private TextView titleView;
    private TopicContainerView topicContainer;
    private RelativeLayout viewCountLayout;
    private TextView viewCountText;
    /**
     * Publisher id from the last non-null bind, read by getUserId and the avatar click handler.
     */
    private String userId;
    /**
     * Last non-null data passed to setData; openPost does nothing while this is null.
     */
    private CommunityData.TopicData postData;
    /**
     * URL of the last image load started, compared by setData to skip reloading the same cover.
     */
    private String lastImageUrl;
    /**
     * Set when a download reports done; the next progress callback is dropped and clears the flag
     * again.
     */
    private boolean ignoreProgress;
    /**
     * Path from the latest progress callback, reset to an empty string when a download finishes;
     * it is written only inside runnables posted to the handler.
     */
    private String downloadPath;

    @Override
    public String getUserId() {
        // Null until a non-null setData call has run.
        return userId;
    }

    public OpusPostView(Context context) {
        this(context, null);
    }

    public OpusPostView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors chain here; initViews must run before bindListeners because the
     * listeners attach to infoLayout3 and topicContainer, which are null until initViews creates
     * them.
     */
    public OpusPostView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        bindListeners();
    }


    /**
     * Creates every child in code and appends to the inherited contentLayout in order, cover frame
     * first and info column second, so the info always sits under the cover; pixel sizes go
     * through Utils.getRealPixel and text sizes are in dip.
     */
    private void initViews() {
        contentLayout2 = new FrameLayout(context);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(matchParent, wrapContent);
        contentLayout.addView(contentLayout2, layoutParams1);

        imageView = new ImageView(context);
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(matchParent, Utils.getRealPixel(360));
        layoutParams2.gravity = Gravity.CENTER;
        imageView.setFocusable(false);
        imageView.setId(ResourceIds.Id.opusdetailshowview_image_content_id);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        contentLayout2.addView(imageView, layoutParams2);

        progressView = new CircleProgressView(context);
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(wrapContent, wrapContent);
        progressParams.gravity = Gravity.CENTER;
        progressView.setArcBackgroudColor(0x33809FD8);
        progressView.setStrokeWidth(Utils.getRealPixel(3));
        progressView.setArcColor(0xff809fd8);
        // A non-zero AppConfig.themeColor replaces the default arc color; zero keeps the default.
        if (AppConfig.themeColor != 0) {
            progressView.setArcColor(AppConfig.themeColor);
        }
        progressView.setRadius(Utils.getRealPixel(40));
        // Starts hidden; only the progress callback shows it, and only while a download is still
        // reporting.
        progressView.setVisibility(View.GONE);
        contentLayout2.addView(progressView, progressParams);

        contentText = new TextView(context);
        // Hidden until setData sees coverType "empty".
        contentText.setVisibility(View.GONE);
        contentText.setLineSpacing(Utils.getRealPixel(13), 1f);
        contentText.setGravity(Gravity.CENTER);
        contentText.setMinHeight(Utils.getRealPixel(154));
        //限制最大高度
        contentText.setMaxHeight(Utils.getRealPixel(310));
        // Together with the max height, at most six lines show and overflow ends with an ellipsis.
        contentText.setMaxLines(6);
        contentText.setEllipsize(TextUtils.TruncateAt.END);
        contentText.setPadding(Utils.getRealPixel(24), Utils.getRealPixel(35), Utils.getRealPixel(24), Utils.getRealPixel(35));
        contentText.setTextColor(0xff333333);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(matchParent, wrapContent);
        contentLayout2.addView(contentText, layoutParams3);

        infoLayout3 = new LinearLayout(context);
        infoLayout3.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(matchParent, wrapContent);
        contentLayout.addView(infoLayout3, layoutParams4);

        titleView = new TextView(context);
        titleView.setTextColor(0xff000000);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.getPaint().setFakeBoldText(true);
        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        layoutParams5.setMargins(Utils.getRealPixel(28), Utils.getRealPixel(28), 0, 0);
        infoLayout3.addView(titleView, layoutParams5);

        topicContainer = new TopicContainerView(context);
        LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(matchParent, wrapContent);
        layoutParams6.setMargins(0, Utils.getRealPixel(25), 0, 0);
        infoLayout3.addView(topicContainer, layoutParams6);

        viewCountLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        layoutParams7.setMargins(Utils.getRealPixel(28), Utils.getRealPixel(22), 0, Utils.getRealPixel(18));
        infoLayout3.addView(viewCountLayout, layoutParams7);

        ImageView iconView = new ImageView(context);
        iconView.setId(ResourceIds.Id.opus_post_icon);
        iconView.setImageResource(ResourceIds.Drawable.opus_post_read_icon);
        RelativeLayout.LayoutParams layoutParams21 = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        // -1 is RelativeLayout.TRUE, the value verb rules such as CENTER_VERTICAL expect.
        layoutParams21.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        viewCountLayout.addView(iconView, layoutParams21);

        viewCountText = new TextView(context);
        viewCountText.setTextColor(context.getResources().getColor(ResourceIds.Color.opus_view_count_text));
        viewCountText.setGravity(RelativeLayout.CENTER_VERTICAL);
        RelativeLayout.LayoutParams layoutParams22 = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        layoutParams22.leftMargin = Utils.getRealPixel(10);
        // RIGHT_OF refers to the icon by id, which is why the icon is given an id above.
        layoutParams22.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        layoutParams22.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        viewCountLayout.addView(viewCountText, layoutParams22);
    }

    /**
     * Wires four handlers: the cover area and the info column open the post, while the avatar and
     * topic tags record tracking events keyed on the inherited pageIn.
     */
    private void bindListeners() {
        contentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps inside infoLayout3 go to its own listener; this path calls openPost without
                // a ViewOnClickAction check or a page-specific event.
                openPost();
            }
        });

        avatarContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded on every tap; the rest runs only when ViewOnClickAction.viewOnClick
                // returns true for the event chosen by pageIn, with one event id for 101 and
                // another for every other value.
                ActionTracker.track(ResourceIds.String.秀_秀所在页面_秀_点击发布用户头像_昵称);
                if (!((pageIn == 101) ?
                        ViewOnClickAction.viewOnClick(ResourceIds.EventIds.遇见页_用户秀_点击发布人的头像) :
                        ViewOnClickAction.viewOnClick(ResourceIds.EventIds.好朋友_详情页_点击发布人的头像))) {
                } else {
                    // Adds one page event for pageIn 100 to 105; any other value records nothing
                    // more but still opens the profile.
                    if (pageIn == 101) {
                        ActionTracker.track(ResourceIds.EventIds.遇见_帖子_点击发布用户头像_昵称);
                        ActionTracker.track(ResourceIds.String.帖子_帖子所在页面_帖子_点击发布用户头像_昵称, ResourceIds.String.页面_遇见_遇见页面);
                    } else if (pageIn == 103) {
                        ActionTracker.track(ResourceIds.String.帖子_帖子所在页面_帖子_点击发布用户头像_昵称, ResourceIds.String.页面_话题主页_话题主页页面);
                    } else if (pageIn == 105) {
                        ActionTracker.track(ResourceIds.String.帖子_帖子所在页面_帖子_点击发布用户头像_昵称, ResourceIds.String.页面_遇见_遇见_更多页面);
                    } else if (pageIn == 100) {
                        ActionTracker.track(ResourceIds.String.秀_秀所在页面_秀_点击发布用户头像_昵称, ResourceIds.String.页面_关心_关心_秀页面);
                    } else if (pageIn == 102) {
                        ActionTracker.track(ResourceIds.String.秀_秀所在页面_秀_点击发布用户头像_昵称, ResourceIds.String.页面_我的_Ta的作品or我的作品页面);
                    }
                    else if(pageIn == 104){
                        ActionTracker.track(ResourceIds.String.帖子_帖子所在页面_帖子_点击发布用户头像_昵称, ResourceIds.String.页面_活动详情页面_活动详情页面);
                    }
                    // No profile opens while userId is null or empty, for example before any data
                    // is bound.
                    if (!TextUtils.isEmpty(userId)) {
                        showUserProfile(userId);
                    }
                }
            }
        });

        infoLayout3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // openPost runs only when viewOnClick returns true; for pageIn 100, 102 or any
                // unlisted value no page event is added before opening.
                if (ViewOnClickAction.viewOnClick(ResourceIds.EventIds.遇见_帖子_点击帖子)) {
                    if (pageIn == 101) {
                        ActionTracker.track(ResourceIds.String.帖子_帖子所在页面_帖子_点击帖子, ResourceIds.String.页面_遇见_遇见页面);
                    } else if (pageIn == 105) {
                        ActionTracker.track(ResourceIds.String.帖子_帖子所在页面_帖子_点击帖子, ResourceIds.String.页面_遇见_遇见_更多页面);
                    } else if (pageIn == 103) {
                        ActionTracker.track(ResourceIds.String.帖子_帖子所在页面_帖子_点击帖子, ResourceIds.String.页面_话题主页_话题主页页面);
                    } else if(pageIn == 104){
                        ActionTracker.track(ResourceIds.String.帖子_帖子所在页面_帖子_点击帖子, ResourceIds.String.页面_活动详情页面_活动详情页面);
                    }
                    openPost();
                }
            }
        });

        topicContainer.setOnItemClickListener(new TopicContainerView.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Records the tag event, then a page event only for pageIn 101, 105 or 103; the
                // position argument is not read.
                ActionTracker.track(ResourceIds.EventIds.遇见_帖子_点击话题标签);
                if (pageIn == 101) {
                    ActionTracker.track(ResourceIds.String.活动_活动所在页面_活动_点击活动标签, ResourceIds.String.页面_遇见_遇见页面);
                } else if (pageIn == 105) {
                    ActionTracker.track(ResourceIds.String.活动_活动所在页面_活动_点击活动标签, ResourceIds.String.页面_遇见_遇见_更多页面);
                } else if (pageIn == 103) {
                    ActionTracker.track(ResourceIds.String.活动_活动所在页面_活动_点击活动标签, ResourceIds.String.页面_话题主页_话题主页页面);
                }
            }
        });
    }

    /**
     * Loads the thread page through PageLoader, passes it the thread id parsed as an int (threadId
     * "123" sends 123), navigates to it, and then tells openDetailPageListener.
     */
    private void openPost() {
        //打开帖子详情
        if (postData != null) {
            ActionTracker.track(ResourceIds.EventIds.遇见_帖子_点击帖子);
            IPage pageProxy = PageLoader.loadPage(PageLoader.PAGE_REPLAYETOPIC, context);
            pageProxy.callMethod("getThreadID", Integer.parseInt(postData.threadId));
            AppContext.pageNavigator.openPage(pageProxy, true);

            if (openDetailPageListener != null) {
                openDetailPageListener.onOpenDetail(postData);
            }
        }
    }

    /**
     * The ring, tagRow and info column are reset before the null check, so a null argument still
     * applies those resets but keeps postData, userId and all view contents from the previous
     * bind.
     */
    public void setData(CommunityData.TopicData data) {
        progressView.setVisibility(View.GONE);
        tagRow.setVisibility(View.GONE);
        infoLayout3.setVisibility(View.VISIBLE);
        if (data != null) {
            postData = data;
            userId = data.userId;
            if (data.userInfo != null) {
                setUserInfo(data.userInfo);
            }
            // Tags show only for a non-null, non-empty list; otherwise the container is hidden.
            if (data.topics != null && data.topics.size() > 0) {
                topicContainer.setVisibility(View.VISIBLE);
                topicContainer.setData(data.topics);
            } else {
                topicContainer.setVisibility(View.GONE);
            }

            // Hidden when the user already follows ("follow" or "both") or when the post is their
            // own. Configure.getLoginUid() must not be null here. An empty followState leaves the
            // button as the last bind set it.
            if ("follow".equals(data.followState)
                    || "both".equals(data.followState)
                    || Configure.getLoginUid().equals(data.userId)) {
                followButton.setVisibility(GONE);
            } else if (!TextUtils.isEmpty(data.followState)) {
                followButton.setVisibility(VISIBLE);
            }
            viewCountLayout.setVisibility(View.VISIBLE);
            // A null viewCount shows "0"; any other string is shown as given.
            viewCountText.setText(data.viewCount == null ? "0" : data.viewCount);
            if (!TextUtils.isEmpty(data.title)) {
                titleView.setVisibility(VISIBLE);
                // Typeface and size are set again on every bind, so the title style does not
                // depend on earlier changes to this view.
                titleView.setTypeface(Typeface.DEFAULT);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                titleView.setText(data.title);
            } else {
                titleView.setVisibility(GONE);
            }

            // Only coverType "empty" uses the text block on a light gray background; any other
            // value, including null, takes the image path.
            if ("empty".equals(data.coverType)) {
                contentText.setVisibility(View.VISIBLE);
                contentText.setText(data.content);
                imageView.setVisibility(View.GONE);
                contentText.setBackgroundColor(0xfff5f5f5);
            } else {
                // The reload happens only when the URL differs from the last one loaded, so
                // binding the same post again does not restart Glide. A null imageUrl is stored as
                // null, so the next bind loads again.
                contentText.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                // For example, with lastImageUrl "a", imageUrl "a" loads nothing, while "b" stores
                // "b" and starts Glide.
                if (TextUtils.isEmpty(lastImageUrl) || !lastImageUrl.equals(data.imageUrl)) {
                    lastImageUrl = data.imageUrl;
                    loadImage(data.imageUrl);
                }
            }
        }
    }

    /**
     * Loads url into imageView with center crop, a 700 by 700 override and DiskCacheStrategy.ALL,
     * fetching through ProgressModelLoader so download progress reaches the listener below.
     */
    private void loadImage(String url) {
        Glide.with(context)
                .using(new ProgressModelLoader(new ProgressListener() {
                    @Override
                    public void progress(long bytesRead, long totalBytes, final boolean done, final String path) {
                        // After a done callback has set the flag, exactly one later callback is
                        // skipped and the flag cleared.
                        if (ignoreProgress) {
                            ignoreProgress = false;
                            return;
                        }
                        // Fraction received; 250 of 1000 bytes gives 0.25, which setProgress then
                        // receives.
                        final float progress = (float) bytesRead / (float) totalBytes;

                        // View updates happen only inside this posted runnable, not in the
                        // callback itself.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                downloadPath = path;
                                // A finished download hides the ring, clears downloadPath and sets
                                // ignoreProgress; otherwise the ring is shown with the latest
                                // fraction.
                                if (done) {
                                    progressView.setVisibility(View.GONE);
                                    downloadPath = "";
                                    ignoreProgress = true;
                                } else {
                                    progressView.setVisibility(View.VISIBLE);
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
                .into(imageView);
    }
}
