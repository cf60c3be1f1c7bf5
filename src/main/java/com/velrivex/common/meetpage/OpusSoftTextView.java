/*
 * Builds a card for a CommunityData.SoftTextData item on top of OpusDetailShowViewV172, made of a
 * fixed-height cover image with a circular progress ring, a divider line and a title row with an
 * icon on the right. setData stores the item and publisher id, updates the title and follow
 * button, and starts the cover load only when the URL changes. Tapping the content opens
 * softData.url through the app's link handler and notifies openDetailPageListener, while tapping
 * the avatar opens the publisher's profile. Glide loads the image through a progress-reporting
 * model loader, and its callbacks are posted through the inherited handler before they update the
 * ring.
 */
package com.velrivex.common.meetpage;

import android.content.Context;
import com.garnefen.circle.ViewOnClickAction;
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
import com.garnefen.circle.AppContext;
import cn.garmevio.res.ResourceIds;
import com.velrivex.utils.Utils;
import com.velrivex.common.progress.ProgressModelLoader;
import com.velrivex.common.progress.ProgressListener;
import com.garnefen.circle.AppConfig;
import com.garnefen.circle.Configure;

/**
 * Describe:软文类型视图
 */
public class OpusSoftTextView extends OpusDetailShowViewV172 {

    private FrameLayout imageContainer;
    private CircleProgressView progressView;
    private RelativeLayout contentLayout3;
    private TextView titleText;
    private ImageView iconView;
    /**
     * Last non-null item from setData; clickListener does nothing while this is null.
     */
    private CommunityData.SoftTextData softData;
    /**
     * Set when a download reports done; the next progress callback is dropped and clears the flag.
     */
    private boolean ignoreProgress;
    /**
     * Latest reported download path, reset to an empty string when a download finishes.
     */
    private String downloadPath;
    private String userId;
    private ImageView imageView;
    /**
     * URL of the last load started; setData skips loading when the new URL matches it.
     */
    private String lastImageUrl;

    @Override
    public String getUserId() {
        return userId;
    }

    public OpusSoftTextView(Context context) {
        this(context, null);
    }

    public OpusSoftTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors chain here; views are created before listeners are attached to them.
     */
    public OpusSoftTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        bindListeners();
    }

    /**
     * Appends to contentLayout in order a 360-unit cover frame holding the image and ring, a
     * one-unit divider and an 80-unit title row, with units converted by Utils.getRealPixel.
     */
    private void initViews() {
        imageContainer = new FrameLayout(context);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(matchParent, Utils.getRealPixel(360));
        contentLayout.addView(imageContainer, layoutParams1);

        imageView = new ImageView(context);
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(matchParent, Utils.getRealPixel(360));
        layoutParams2.gravity = Gravity.CENTER;
        imageView.setFocusable(false);
        imageView.setId(ResourceIds.Id.opusdetailshowview_image_content_id);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageContainer.addView(imageView, layoutParams2);

        progressView = new CircleProgressView(context);
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(wrapContent, wrapContent);
        progressParams.gravity = Gravity.CENTER;
        progressView.setArcBackgroudColor(0x33809FD8);
        progressView.setStrokeWidth(Utils.getRealPixel(3));
        progressView.setArcColor(0xff809fd8);
        // A non-zero AppConfig.themeColor replaces the default arc color.
        if (AppConfig.themeColor != 0) {
            progressView.setArcColor(AppConfig.themeColor);
        }
        progressView.setRadius(Utils.getRealPixel(40));
        progressView.setVisibility(View.GONE);
        imageContainer.addView(progressView, progressParams);


        View view4 = new View(context);
        view4.setBackgroundColor(0xfff0f0f0);
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(matchParent, Utils.getRealPixel(1));
        contentLayout.addView(view4, layoutParams4);

        contentLayout3 = new RelativeLayout(context);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(matchParent, Utils.getRealPixel(80));
        layoutParams3.leftMargin = Utils.getRealPixel(28);
        layoutParams3.rightMargin = Utils.getRealPixel(20);
        contentLayout.addView(contentLayout3, layoutParams3);

        titleText = new TextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        titleText.getPaint().setFakeBoldText(true);
        titleText.setTextColor(0xff000000);
        titleText.setGravity(RelativeLayout.CENTER_VERTICAL);
        RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        layoutParams5.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        contentLayout3.addView(titleText, layoutParams5);

        iconView = new ImageView(context);
        iconView.setImageResource(ResourceIds.Drawable.opus_softtext);
        if (AppConfig.themeColor != 0) {
            // The icon is themed only when a theme color is set; otherwise it keeps its drawable
            // colors.
            AppConfig.applyTheme(iconView);
        }
        RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        layoutParams6.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        // Pins the icon to the right edge, while the title stays at the left, both vertically
        // centered.
        layoutParams6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        contentLayout3.addView(iconView, layoutParams6);

    }

    private void bindListeners() {
        // clickListener is a field initializer, which Java runs right after super returns and
        // before initViews and this method, so it is non-null here.
        contentLayout.setOnClickListener(clickListener);
        avatarContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionTracker.track(ResourceIds.String.秀_秀所在页面_秀_点击发布用户头像_昵称);
                // The first event is recorded on every tap; the profile opens only when
                // viewOnClick returns true for the event chosen by pageIn (one id for 101, another
                // otherwise) and userId is non-empty.
                if ((pageIn == 101) ?
                        ViewOnClickAction.viewOnClick(ResourceIds.EventIds.遇见页_用户秀_点击发布人的头像) :
                        ViewOnClickAction.viewOnClick(ResourceIds.EventIds.好朋友_详情页_点击发布人的头像)) {
                    if (!TextUtils.isEmpty(userId)) {
                        showUserProfile(userId);
                    }
                }

            }
        });
    }

    View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            //打开软文详情
            if (softData != null) {
                // Opens the item's url through the link handler, then passes the item to
                // openDetailPageListener when one is set.
                AppContext.pageNavigator.linkHandler.open(softData.url);

                if (openDetailPageListener != null) {
                    openDetailPageListener.onOpenDetail(softData);
                }
            }
        }
    };

    /**
     * Resets the ring and hides tagRow even for null data; a null argument keeps softData and
     * userId from the previous bind.
     */
    public void setData(CommunityData.SoftTextData data) {
        progressView.setVisibility(View.GONE);
        tagRow.setVisibility(View.GONE);
        if (data != null) {
            softData = data;
            userId = data.userId;
            if (data.userInfo != null) {
                setUserInfo(data.userInfo);
            }
            // A null or empty title leaves whatever text the title view already shows.
            if (!TextUtils.isEmpty(data.title)) {
                titleText.setText(data.title);
            }
            // Hidden when the user already follows ("follow" or "both") or when the article is
            // their own. Configure.getLoginUid() must not be null here.
            if ("follow".equals(data.followState)
                    || "both".equals(data.followState)
                    || Configure.getLoginUid().equals(data.userId)) {
                followButton.setVisibility(GONE);
            } else if (!TextUtils.isEmpty(data.followState)) {
                followButton.setVisibility(VISIBLE);
            }

            // A null imageUrl is stored as null, so on the next bind lastImageUrl is empty and the
            // load runs again; the same non-empty URL is never reloaded.
            if (TextUtils.isEmpty(lastImageUrl) || !lastImageUrl.equals(data.imageUrl)) {
                lastImageUrl = data.imageUrl;
                loadImage(data.imageUrl);
            }
        }
    }

    private void loadImage(String url) {
        // Loads url with center crop, a 700 by 700 override and DiskCacheStrategy.ALL, fetching
        // through ProgressModelLoader so progress reaches the listener.
        Glide.with(context)
                .using(new ProgressModelLoader(new ProgressListener() {
                    @Override
                    public void progress(long bytesRead, long totalBytes, final boolean done, final String path) {
                        if (ignoreProgress) {
                            ignoreProgress = false;
                            return;
                        }
                        // Fraction received; 500 of 2000 bytes gives 0.25.
                        final float progress = (float) bytesRead / (float) totalBytes;

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                downloadPath = path;
                                // A finished download hides the ring and sets ignoreProgress;
                                // otherwise the ring is shown with the latest fraction, always
                                // from inside the posted runnable.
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
