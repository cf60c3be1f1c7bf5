/*
 * Builds a header card for a posted item in code: a white vertical column holds a header row and
 * then a one-pixel divider. The header row shows the poster's round avatar with an optional badge,
 * the nickname, a gender icon, city, time, a hidden private marker and a hidden follow button.
 * Subclasses supply the poster id through getUserId and fill the views through setUserInfo. Taps
 * on the header or the nickname open the poster's profile page. The follow button sends a follow
 * request on a worker thread and posts the outcome back through the shared handler; setPageIn
 * picks the page name that tap is logged under, and onDestroy sets the destroyed flag and drops
 * the handler so late results are skipped.
 */
package com.velrivex.common.meetpage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.velrivex.common.friendpage.AvatarTransformation;
import com.velrivex.common.data.CommunityData;
import com.velrivex.common.statistics.ActionTracker;
import com.velrivex.common.api.NetworkApi;
import com.velrivex.utils.Utils;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.garnefen.circle.AppContext;
import cn.garmevio.res.ResourceIds;
import com.velrivex.common.circle.ApiModels;
import com.velrivex.common.friendpage.DialogUtils;
import com.garnefen.circle.AppConfig;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.Configure;

/**
 * Abstract because only a subclass knows which user the card shows; it must implement getUserId,
 * which the click handlers call at tap time.
 */
public abstract class OpusDetailShowViewV172 extends RelativeLayout {
    /**
     * Holds the MATCH_PARENT (-1) and WRAP_CONTENT (-2) layout values. The constructor sets both
     * before calling initViews; fields default to zero, so building views any earlier would give
     * zero-sized layout params.
     */
    protected int matchParent;
    protected int wrapContent;
    protected Context context;
    protected ImageView masterBadge;
    protected RoundedImageView avatarView;
    protected TextView nicknameView;
    protected ImageView genderIcon;
    protected TextView cityView;
    protected TextView timeView;
    protected TextView secretView;
    protected RelativeLayout avatarContainer;
    protected LinearLayout infoLayout;
    protected LinearLayout contentLayout;
    protected LinearLayout headerLayout;
    protected RelativeLayout followButton;
    protected TextView followLabel;
    protected LinearLayout tagRow;
    protected LinearLayout nameRow;
    protected OpenDetailPageListener openDetailPageListener;
    /**
     * The page hosting the card, one of the PAGE_ constants. It picks the event id for nickname
     * taps and the page name logged for follow taps, and starts as 100, PAGE_CARE.
     */
    protected int pageIn;
    /**
     * Bound to the looper of the thread that constructs the view, so runnables posted by the
     * follow worker run on that thread. onDestroy sets it to null.
     */
    protected Handler handler;
    /**
     * Set by onDestroy; the follow worker checks it before posting any result.
     */
    protected boolean destroyed;
    /**
     * Values for setPageIn; the follow listener maps each to its own page name for tracking.
     */
    public static final int PAGE_CARE = 100;
    public static final int PAGE_MEET = 101;
    public static final int PAGE_MY = 102;
    public static final int PAGE_TOPIC = 103;
    public static final int PAGE_ACTIVITY = 104;
    public static final int PAGE_MEET_MORE = 105;

    public OpusDetailShowViewV172(Context context) {
        this(context, null);
    }

    public OpusDetailShowViewV172(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here. bindListeners must run after initViews, because it
     * attaches handlers to views that initViews creates and would otherwise hit null fields.
     */
    public OpusDetailShowViewV172(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.matchParent = -1;
        this.wrapContent = -2;
        this.pageIn = 100;
        this.handler = new Handler();
        this.context = context;
        this.initViews(this.context);
        this.bindListeners();
    }

    /**
     * Builds the tree by hand: contentLayout holds headerLayout and the divider. headerLayout lays
     * out avatarContainer, infoLayout and followButton side by side. infoLayout stacks nameRow
     * (nickname, gender) above tagRow (city, time, private marker). Sizes go through
     * Utils.getRealPixel.
     */
    private void initViews(Context context) {
        this.contentLayout = new LinearLayout(context);
        this.contentLayout.setBackgroundColor(-1);
        this.contentLayout.setId(ResourceIds.Id.opusdetailshowview_alayout_id);
        this.contentLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.matchParent, this.wrapContent);
        layoutParams.bottomMargin = Utils.getRealPixel(20);
        this.addView(this.contentLayout, layoutParams);
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(this.matchParent, Utils.getRealPixel(110));
        headerParams.gravity = Gravity.CENTER_VERTICAL;
        headerParams.topMargin = Utils.getRealPixel(8);
        this.headerLayout = new LinearLayout(context);
        this.headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.headerLayout.setLayoutParams(headerParams);
        this.headerLayout.setGravity(Gravity.CENTER);
        this.contentLayout.addView(this.headerLayout);
        this.avatarContainer = new RelativeLayout(context);
        // The container is 71 units with the 70-unit avatar centered in it, while the badge is
        // pinned to the container's bottom-right corner, so the badge sits over the avatar's edge.
        LinearLayout.LayoutParams avatarContainerParams = new LinearLayout.LayoutParams(Utils.getRealPixel(71), Utils.getRealPixel(71));
        avatarContainerParams.leftMargin = Utils.getRealPixel(28);
        this.headerLayout.addView(this.avatarContainer, avatarContainerParams);
        RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(Utils.getRealPixel(70), Utils.getRealPixel(70));
        avatarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.avatarView = new RoundedImageView(context);
        // A radius of the full 70-unit size is at least half of each side, which rounds the square
        // avatar into a circle.
        this.avatarView.setCornerRadius(Utils.getRealPixel(70));
        this.avatarView.setBackgroundResource(ResourceIds.Drawable2.avatar_icon_default_bg);
        this.avatarContainer.addView(this.avatarView, avatarParams);
        this.masterBadge = new ImageView(context);
        RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(this.wrapContent, this.wrapContent);
        badgeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        badgeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.masterBadge.setImageResource(ResourceIds.Drawable2.master_round_icon);
        // Hidden until setUserInfo sees master == 1.
        this.masterBadge.setVisibility(View.GONE);
        this.avatarContainer.addView(this.masterBadge, badgeParams);
        this.infoLayout = new LinearLayout(context);
        this.infoLayout.setOrientation(LinearLayout.VERTICAL);
        // Width 0 with weight 1 gives infoLayout all the header width left after the avatar
        // container and the fixed 102-unit follow button.
        LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(0, this.wrapContent);
        infoParams.weight = 1.0f;
        infoParams.gravity = Gravity.CENTER;
        infoParams.leftMargin = Utils.getRealPixel(16);
        this.headerLayout.addView(this.infoLayout, infoParams);
        this.nameRow = new LinearLayout(context);
        this.nameRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams nameRowParams = new LinearLayout.LayoutParams(this.matchParent, this.wrapContent);
        this.infoLayout.addView(this.nameRow, nameRowParams);
        this.nicknameView = new TextView(context);
        this.nicknameView.setTextColor(-13421773);
        // Caps the width so a long nickname stays on one line and ends in an ellipsis, instead of
        // pushing the gender icon off the row.
        this.nicknameView.setMaxWidth((int) this.getResources().getDimension(ResourceIds.Dimens.custom_nickname_width));
        this.nicknameView.setMaxLines(1);
        this.nicknameView.setEllipsize(TextUtils.TruncateAt.END);
        // Pixel units, since getDimension already returns pixels.
        this.nicknameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(ResourceIds.Dimens.name_size));
        LinearLayout.LayoutParams nicknameParams = new LinearLayout.LayoutParams(this.wrapContent, this.wrapContent);
        nicknameParams.gravity = Gravity.CENTER_VERTICAL;
        nicknameParams.rightMargin = Utils.getRealPixel(10);
        this.nicknameView.getPaint().setFakeBoldText(true);
        this.nameRow.addView(this.nicknameView, nicknameParams);
        this.genderIcon = new ImageView(context);
        LinearLayout.LayoutParams genderParams = new LinearLayout.LayoutParams(this.wrapContent, this.wrapContent);
        genderParams.gravity = Gravity.CENTER_VERTICAL;
        genderParams.rightMargin = Utils.getRealPixel(10);
        genderParams.topMargin = Utils.getRealPixel(2);
        // The male icon is the default; setUserInfo swaps it only for the two gender values it
        // checks.
        this.genderIcon.setImageResource(ResourceIds.Drawable2.user_male_icon);
        genderParams.gravity = Gravity.CENTER_VERTICAL;
        this.nameRow.addView(this.genderIcon, genderParams);
        this.tagRow = new LinearLayout(context);
        this.tagRow.setOrientation(LinearLayout.HORIZONTAL);
        this.tagRow.setLayoutParams(genderParams);
        new LinearLayout.LayoutParams(this.wrapContent, this.wrapContent).topMargin = Utils.getRealPixel(2);
        this.infoLayout.addView(this.tagRow);
        this.cityView = new TextView(context);
        LinearLayout.LayoutParams cityParams = new LinearLayout.LayoutParams(this.matchParent, this.wrapContent);
        cityParams.rightMargin = Utils.getRealPixel(8);
        this.cityView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
        this.cityView.setTextColor(-7763575);
        this.tagRow.addView(this.cityView, cityParams);
        this.timeView = new TextView(context);
        this.timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
        this.timeView.setTextColor(-6710887);
        LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(this.wrapContent, this.wrapContent);
        timeParams.rightMargin = Utils.getRealPixel(12);
        timeParams.gravity = Gravity.CENTER_VERTICAL;
        this.tagRow.addView(this.timeView, timeParams);
        this.secretView = new TextView(context);
        this.secretView.setText(ResourceIds.String.secret_only_me);
        this.secretView.setTextColor(-7763575);
        this.secretView.setVisibility(View.GONE);
        this.secretView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
        Drawable drawable = context.getResources().getDrawable(ResourceIds.Drawable2.opus_mysecret_icon);
        // Drawables passed to setCompoundDrawables are not drawn until bounds are set, so the
        // bounds take the drawable's own minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        this.secretView.setCompoundDrawables(drawable, null, null, null);
        this.secretView.setCompoundDrawablePadding(Utils.getRealPixel(4));
        LinearLayout.LayoutParams secretParams = new LinearLayout.LayoutParams(this.wrapContent, this.wrapContent);
        this.tagRow.addView(this.secretView, secretParams);
        this.followButton = new RelativeLayout(context);
        // Hidden by default; after a successful follow it fades out and is hidden again.
        this.followButton.setVisibility(View.GONE);
        this.followButton.setBackgroundResource(ResourceIds.Drawable2.opus_follow_bg);
        this.followButton.setClipToOutline(true);
        LinearLayout.LayoutParams followParams = new LinearLayout.LayoutParams(Utils.getRealPixel(102), this.wrapContent);
        followParams.rightMargin = Utils.getRealPixel(28);
        this.headerLayout.addView(this.followButton, followParams);
        this.followLabel = new TextView(context);
        this.followLabel.setText(ResourceIds.String.follow);
        this.followLabel.setTextColor(-6903600);
        // A nonzero AppConfig.themeColor replaces the default label color; zero keeps the default.
        if (AppConfig.themeColor != 0) {
            this.followLabel.setTextColor(AppConfig.themeColor);
        }

        this.followLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        this.followLabel.getPaint().setFakeBoldText(true);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(this.wrapContent, this.wrapContent);
        // -1 is RelativeLayout.TRUE, the value the two-argument addRule needs to switch this rule
        // on.
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        this.followButton.addView(this.followLabel, relativeParams);
        View divider = new View(context);
        divider.setBackgroundColor(-986896);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(this.matchParent, 1);
        this.contentLayout.addView(divider, dividerParams);
    }

    /**
     * Attaches three click handlers. Each first passes an event id to
     * ViewOnClickAction.viewOnClick and does nothing when that call returns false.
     */
    private void bindListeners() {
        this.headerLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (ViewOnClickAction.viewOnClick(ResourceIds.EventIds.遇见页_用户秀_点击发布人的头像)) {
                    OpusDetailShowViewV172.this.showUserProfile(OpusDetailShowViewV172.this.getUserId());
                }

            }
        });
        // Nickname taps report one event id on PAGE_MEET (101) and another on every other page;
        // both paths open the same profile.
        this.nicknameView.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (OpusDetailShowViewV172.this.pageIn == 101) {
                    if (ViewOnClickAction.viewOnClick(ResourceIds.EventIds.遇见页_用户秀_点击发布人的头像)) {
                        OpusDetailShowViewV172.this.showUserProfile(OpusDetailShowViewV172.this.getUserId());
                    }
                } else if (ViewOnClickAction.viewOnClick(ResourceIds.EventIds.好朋友_详情页_点击发布人的头像)) {
                    OpusDetailShowViewV172.this.showUserProfile(OpusDetailShowViewV172.this.getUserId());
                }

            }
        });
        this.followButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (ViewOnClickAction.viewOnClick(ResourceIds.EventIds.被别人访问的主页_关注)) {
                    // Logs the tap under the page name for the current pageIn. A value outside 100
                    // to 105 logs nothing, but the follow request is still sent.
                    if (OpusDetailShowViewV172.this.pageIn == 101) {
                        ActionTracker.track(ResourceIds.String.秀_秀所在页面_点击关注, ResourceIds.String.页面_遇见_遇见页面);
                    } else if (OpusDetailShowViewV172.this.pageIn == 100) {
                        ActionTracker.track(ResourceIds.String.秀_秀所在页面_点击关注, ResourceIds.String.页面_关心_关心_秀页面);
                    } else if (OpusDetailShowViewV172.this.pageIn == 103) {
                        ActionTracker.track(ResourceIds.String.秀_秀所在页面_点击关注, ResourceIds.String.页面_话题主页_话题主页页面);
                    } else if (OpusDetailShowViewV172.this.pageIn == 105) {
                        ActionTracker.track(ResourceIds.String.秀_秀所在页面_点击关注, ResourceIds.String.页面_遇见_遇见_更多页面);
                    } else if (OpusDetailShowViewV172.this.pageIn == 102) {
                        ActionTracker.track(ResourceIds.String.秀_秀所在页面_点击关注, ResourceIds.String.页面_我的_Ta的作品or我的作品页面);
                    } else if (OpusDetailShowViewV172.this.pageIn == 104) {
                        ActionTracker.track(ResourceIds.String.秀_秀所在页面_点击关注, ResourceIds.String.页面_活动详情页面_活动详情页面);
                    }

                    // Disabled while the request is in flight so repeated taps cannot send
                    // duplicate follow requests. Both posted outcomes make it clickable again; on
                    // success that waits until the fade ends.
                    OpusDetailShowViewV172.this.followButton.setClickable(false);
                    (new Thread(new Runnable() {
                        public void run() {
                            ApiModels.ApiResult result = NetworkApi.follow(OpusDetailShowViewV172.this.getUserId());
                            // Reads the handler into a local once, because onDestroy may null the
                            // field between the check and the post.
                            final Handler mainHandler = OpusDetailShowViewV172.this.handler;
                            // If the view was destroyed or the handler is gone by the time the
                            // request returns, the result is dropped and nothing is posted, so the
                            // button stays unclickable.
                            if (!OpusDetailShowViewV172.this.destroyed && mainHandler != null) {
                                // Only a non-null result with code 0 counts as success; a null
                                // result or any other code takes the failure branch.
                                if (result != null && result.code == 0) {
                                    mainHandler.post(new Runnable() {
                                        public void run() {
                                            // Fades from fully opaque to transparent over 500 ms.
                                            // The button is hidden and made clickable again in
                                            // onAnimationEnd.
                                            Animation animation = new AlphaAnimation(1.0F, 0.0F);
                                            animation.setDuration(500L);
                                            OpusDetailShowViewV172.this.followButton.startAnimation(animation);
                                            animation.setAnimationListener(new Animation.AnimationListener() {
                                                public void onAnimationStart(Animation animation) {
                                                }

                                                public void onAnimationEnd(Animation animation) {
                                                    OpusDetailShowViewV172.this.followButton.setVisibility(View.GONE);
                                                    OpusDetailShowViewV172.this.followButton.setClickable(true);
                                                }

                                                public void onAnimationRepeat(Animation animation) {
                                                }
                                            });
                                            DialogUtils.showToast(OpusDetailShowViewV172.this.context, OpusDetailShowViewV172.this.context.getString(ResourceIds.String.follow_success), 0);
                                        }
                                    });
                                } else {
                                    mainHandler.post(new Runnable() {
                                        public void run() {
                                            OpusDetailShowViewV172.this.followButton.setClickable(true);
                                            // A null result means no response, so a generic retry
                                            // message is shown; otherwise the server's message
                                            // text is shown, for example the reason the follow was
                                            // refused.
                                            if (result == null) {
                                                DialogUtils.showToast(OpusDetailShowViewV172.this.getContext(), OpusDetailShowViewV172.this.context.getString(ResourceIds.String.network_dead_try_again), 0);
                                            } else {
                                                DialogUtils.showToast(OpusDetailShowViewV172.this.getContext(), result.message, 0);
                                            }

                                        }
                                    });
                                }
                            }

                        }
                    })).start();
                }

            }
        });
    }

    /**
     * Returns the id of the user shown on the card; it feeds both profile opening and the follow
     * request. A null id makes showUserProfile do nothing.
     */
    protected abstract String getUserId();

    /**
     * Loads the someone page, opens it through the app's page navigator, and only after openPage
     * returns passes the user id with callMethod("setData"). The order of these three steps is
     * kept as is.
     */
    protected void showUserProfile(String userID) {
        if (userID != null) {
            IPage page = PageLoader.loadPage(PageLoader.PAGE_SOMEONE, this.getContext());
            AppContext.pageNavigator.openPage(page, true);
            page.callMethod("setData", userID);
        }
    }

    /**
     * Fills the header from a post item; topic must be non-null because its nickname is read
     * first.
     */
    protected void setUserInfo(CommunityData.PostItem topic) {
        this.nicknameView.setVisibility(View.VISIBLE);
        this.nicknameView.setText(topic.nickname);
        // master == 1 shows the badge and any other value hides it. This also clears a badge left
        // over from an item shown earlier in the same view.
        if (topic.master == 1) {
            this.masterBadge.setVisibility(View.VISIBLE);
        } else {
            this.masterBadge.setVisibility(View.GONE);
        }

        // Only two gender values change the icon; any other value keeps whatever icon initViews or
        // an earlier call set.
        if (topic != null && "男".equals(topic.gender)) {
            this.genderIcon.setImageResource(ResourceIds.Drawable2.user_male_icon);
        }

        if (topic != null && "女".equals(topic.gender)) {
            this.genderIcon.setImageResource(ResourceIds.Drawable2.user_female_icon);
        }

        // Glide loads the avatar URL, applies AvatarTransformation, and binds the request to
        // avatarView.
        Glide.with(this.context).load(topic.avatarUrl).transform(new BitmapTransformation[]{new AvatarTransformation(this.context)}).into(this.avatarView);
    }

    public void setOnOpenDetailPageListener(OpenDetailPageListener openDetailPageListener) {
        this.openDetailPageListener = openDetailPageListener;
    }

    /**
     * Listeners read pageIn at tap time, so this takes effect for the next tap; pass one of the
     * PAGE_ constants.
     */
    public void setPageIn(int page) {
        this.pageIn = page;
    }

    /**
     * Marks the view destroyed, clears Glide's memory cache, removes every pending callback and
     * message from the handler, then nulls it. A follow request already running still finishes its
     * network call, but it skips posting when it sees the flag set or the handler null.
     */
    public void onDestroy() {
        this.destroyed = true;
        Glide.get(this.getContext()).clearMemory();
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages((Object) null);
        }

        this.handler = null;
    }
}
