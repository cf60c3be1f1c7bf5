/*
 * Builds one post card beneath the inherited header and binds it to a CommunityData.FeedPost, so a
 * single instance can be rebound to different posts. The constructor creates every child view once
 * in initViews and attaches tap handlers in bindListeners2. After that, setData only toggles
 * visibility, text, sizes and media on those same views. Media loads go through Glide with a
 * progress hook, and successive loads share the skipProgress and loadingUrl fields. lastContentUrl
 * lets a rebind to the same media URL skip the reload. Like and unlike requests run on plain
 * background threads and report back to the UI through handler2, which onDestroy empties and
 * drops.
 */
package com.velrivex.common.meetpage;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.velrivex.common.circle.ApiModels;
import com.velrivex.common.circle.CommentListView;
import com.velrivex.common.friendbytag.ShareMorePage;
import com.velrivex.common.friendpage.OnLinkClickListener;
import com.velrivex.common.circle.CircleInfo;
import com.velrivex.common.gaode.GaoDeMap;
import android.content.Intent;
import com.velrivex.common.friendpage.StaggerListener;
import com.velrivex.common.friendpage.photoview.ImageBroser;
import com.velrivex.common.data.CommunityData;
import com.velrivex.common.statistics.ActionTracker;
import com.velrivex.common.mypage.MyPageApi;
import com.velrivex.common.share.ShareCore;
import com.velrivex.ctrls.CircleProgressView;
import com.velrivex.ctrls.SpreadTextView;
import com.velrivex.ctrls.TopicContainerView;
import com.velrivex.ctrls.video.ListVideoView;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.garnefen.circle.AppContext;
import cn.garmevio.res.R;

import java.util.ArrayList;
import com.velrivex.utils.Utils;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.progress.ProgressModelLoader;
import com.velrivex.common.progress.ProgressListener;
import com.velrivex.common.friendpage.DialogUtils;
import com.garnefen.circle.AppConfig;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.Configure;

/**
 * Card for one post: a media layer (image, gif over a blurred backdrop, or video), then text,
 * topics, activity, location, action bar, like count and comment preview. All of it is appended to
 * contentLayout.
 */
public class OpusArticleView extends OpusDetailShowViewV172 {

    /**
     * Notified from the content text's tap handler before tracking runs and the comment page
     * opens; the clicked view is passed through unchanged.
     */
    public interface OnSpreadClickListener {
        void onSpreadClick(View view);
    }

    /**
     * Notified after the expand tracking events when the content text reports that it has
     * expanded.
     */
    public interface OnMoreClickListener {
        void onMoreClick();
    }

    /**
     * Holds the frame animation taken from zanIcon's drawable in playZanAnimation; the cast there
     * only succeeds if that drawable resource is an AnimationDrawable.
     */
    private AnimationDrawable zanAnimation;
    private OnSpreadClickListener spreadListener;
    /**
     * setData reads this to pass 1 (true) or 0 (false) as the expand state to setExpandableText,
     * so setIsSpread must be called before setData for it to take effect on that bind.
     */
    private boolean isSpread;
    private OnMoreClickListener moreListener;
    private StaggerListener zanListener;
    /**
     * The last non-null post given to setData. It stays null until the first bind, which is why
     * the tap handlers test it. Share callbacks and background like threads read the field when
     * they run, so a rebind in between changes which post they use.
     */
    private CommunityData.FeedPost data;
    /**
     * Copied from data.userId on each bind; the avatar tap opens this user's profile only when it
     * is non-empty.
     */
    private String userId;

    public OpusArticleView(Context context) {
        this(context, null);
    }

    public OpusArticleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * context2 must be assigned before initViews because every child view is built with it.
     * bindListeners2 must run after initViews because it attaches handlers to fields that
     * initViews fills; calling them in the other order would dereference null views.
     */
    public OpusArticleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        context2 = context;
        initViews();
        bindListeners2();
    }

    @Override
    public String getUserId() {
        return userId;
    }

    private RelativeLayout imageLayout;
    private FrameLayout imageContainer;
    private ImageView coverImage, blurBackground;

    /**
     * Reassigned three times inside initViews. After construction it holds the progress view's
     * wrap_content params, and no other method reads this field, so later size changes go through
     * setCoverSize instead.
     */
    private FrameLayout.LayoutParams imageParams;
    private CircleProgressView progressView;
    private TextView multiImageCount;
    private RelativeLayout gifTag;
    private RelativeLayout verticalTag;
    private RelativeLayout horizontalTag;
    private SpreadTextView contentText;
    /**
     * Available width for the content text, computed once in initViews as the display width minus
     * the 28-unit left and right margins; setData passes it to setExpandableText so the text can
     * measure its lines.
     */
    private int textWidth;
    private TopicContainerView topicContainer;
    private LinearLayout activeContainer;
    private RelativeLayout activeTagLayout;
    private TextView activeTagText;
    private RelativeLayout locationLayout;
    private ImageView locationIcon;
    private TextView locationText;
    private LinearLayout actionBar;
    private ImageView zanIcon;
    private ImageView commentIcon;
    private ImageView shareIcon;
    private LinearLayout actionSpacer;
    private LinearLayout templateLayout;
    private ImageView templateIcon;
    private TextView templateText;
    private View zanDivider, footerDivider;
    private TextView zanCountText, moreCommentText;
    private CommentListView commentList;
    private LinearLayout multiImageTag;
    private ImageView multiImageIcon;
    /**
     * Size passed to Glide's override in loadImage. It starts at 700 by 700 and is replaced by
     * layoutImage or layoutImageCrop. The zero-size and gif branches of setData do not touch it,
     * so a later loadImage uses whatever the previous layout left.
     */
    private int imageWidth = 700, imageHeight = 700;
    private ShareCore shareHelper;
    /**
     * URL most recently reported by a progress callback while a load is running. It is emptied
     * when a load reports done, or when setContentImage starts a different URL while this is still
     * set.
     */
    private String loadingUrl;
    /**
     * True means the next tap on zanIcon sends a like, false means it sends an unlike. setData
     * sets it from likeInfo.state, the tap flips it before the request, and handler2 codes 2 and 3
     * set it back after a failed request.
     */
    private boolean canZan = true;
    private ListVideoView videoView;
    private ProgressDialog progressDialog;
    /**
     * When true, the next progress callback from either loader is dropped and the flag is cleared,
     * so one callback is skipped per set.
     */
    private boolean skipProgress = false;
    /**
     * zanCount starts each bind at 0, takes stats.likeCount, and moves by one after each
     * successful like or unlike. cmtCount is parsed from stats.commentCount and decides in
     * handler2 whether the dividers stay when the like count falls to zero.
     */
    private int zanCount, cmtCount;
    private Context context2;
    /**
     * Media URL of the last bind that loaded media; setData compares the new mediaUrl against it
     * to decide whether to reload.
     */
    private String lastContentUrl;
    /**
     * Target of the gif load in flight, cleared when a different media URL is bound.
     */
    private SimpleTarget gifTarget;

    /**
     * Builds every child view once, in the order the card shows them top to bottom inside
     * contentLayout. Each later bind only changes these views and never adds or removes children.
     * The method ends by applying the theme color, because the views it colors must already exist
     * at that point.
     */
    private void initViews() {
        // 最外层的容器
        RelativeLayout rootLayout = new RelativeLayout(context2);
        LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        contentLayout.addView(rootLayout, rootLayoutParams);

        imageLayout = new RelativeLayout(context2);
        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(matchParent, wrapContent);
        imageLayout.setId(R.id.opusdetailshowview_imglayout_id);
        imageLayout.setLayoutParams(imageLayoutParams);
        rootLayout.addView(imageLayout);

        //图片层容器
        imageContainer = new FrameLayout(context2);
        // The media container is as wide as the screen, so every media layer inside it is sized
        // against the screen width, never against the parent's measured width.
        RelativeLayout.LayoutParams imageContainerParams = new RelativeLayout.LayoutParams(Utils.getScreenW(), wrapContent);
        imageLayout.addView(imageContainer, imageContainerParams);

        //背景模糊的背景
        blurBackground = new ImageView(context2);
        // The backdrop is the screen width and 360 scaled units tall. It starts hidden and is
        // shown only when a gif is bound, with the gif centered over it.
        imageParams = new FrameLayout.LayoutParams(Utils.getScreenW(), Utils.getRealPixel(360));
        blurBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        blurBackground.setId(R.id.opusdetailshowview_imagebur_content_id);
        blurBackground.setVisibility(GONE);

        // FrameLayout draws children in the order they are added, so the blurred backdrop goes in
        // first and sits beneath the cover image, the video view and the progress ring.
        imageContainer.addView(blurBackground, imageParams);


        //图片层
        coverImage = new ImageView(context2);
        // This params instance goes to both coverImage and videoView below, so the two layers
        // share one size object and setCoverSize resizes both. The field is then reassigned before
        // the progress view, which keeps its own wrapContent params.
        imageParams = new FrameLayout.LayoutParams(Utils.getScreenW(), wrapContent);
        imageParams.gravity = Gravity.CENTER;
        coverImage.setFocusable(false);
        coverImage.setId(R.id.opusdetailshowview_image_content_id);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageContainer.addView(coverImage, imageParams);

        //视频层
        videoView = new ListVideoView(context2);
        videoView.setId(R.id.opusdetailshowview_videoview);
        videoView.setVisibility(GONE);
        imageContainer.addView(videoView, imageParams);

        //进度
        progressView = new CircleProgressView(context2);
        // The progress ring gets its own centered wrap_content params, so resizing the media
        // layers never stretches it. Its arc color is replaced by the theme color in bindListeners
        // when one is set.
        imageParams = new FrameLayout.LayoutParams(wrapContent, wrapContent);
        imageParams.gravity = Gravity.CENTER;
        progressView.setArcBackgroudColor(0x33809FD8);
        progressView.setStrokeWidth(Utils.getRealPixel(3));
        progressView.setArcColor(0xFF809FD8);
        progressView.setRadius(Utils.getRealPixel(40));
        progressView.setVisibility(GONE);

        imageContainer.addView(progressView, imageParams);

        //多图层
        multiImageTag = new LinearLayout(context2);
        // The multi-image, gif, vertical and horizontal tags are all aligned to the top right of
        // the image area, so they overlap. For that reason setData and layoutImage hide the
        // orientation tags whenever the multi-image or gif tag is shown.
        RelativeLayout.LayoutParams drayParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        drayParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        drayParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        drayParams.rightMargin = Utils.getRealPixel(10);
        drayParams.topMargin = Utils.getRealPixel(10);
        multiImageTag.setOrientation(LinearLayout.HORIZONTAL);
        multiImageTag.setGravity(Gravity.CENTER);
        multiImageTag.setVisibility(GONE);
        multiImageTag.setBackgroundResource(R.drawable.opus_muti_img_corner_icon);
        imageLayout.addView(multiImageTag, drayParams);

        multiImageIcon = new ImageView(context2);
        LinearLayout.LayoutParams drayIconParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        multiImageIcon.setImageResource(R.drawable.opus_iamge_corner_icon);
        multiImageTag.addView(multiImageIcon, drayIconParams);

        multiImageCount = new TextView(context2);
        LinearLayout.LayoutParams drayCountParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        drayCountParams.leftMargin = Utils.getRealPixel(8);
        // Placeholder count only; setData writes the real image count before the tag becomes
        // visible.
        multiImageCount.setText("1");
        multiImageCount.setIncludeFontPadding(false);
        multiImageCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        multiImageCount.setTextColor(Color.WHITE);
        multiImageTag.addView(multiImageCount, drayCountParams);

        //gif图层
        gifTag = new RelativeLayout(context2);
        gifTag.setVisibility(GONE);
        RelativeLayout.LayoutParams gifParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        gifParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        gifParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        gifParams.setMargins(0, Utils.getRealPixel(10), Utils.getRealPixel(8), 0);
        // Added to imageLayout after imageContainer, so the badge draws above the media layers
        // instead of beneath them.
        imageLayout.addView(gifTag, gifParams);

        ImageView gifIcon = new ImageView(context2);
        RelativeLayout.LayoutParams gifIconParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        gifIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        gifIcon.setImageResource(R.drawable.gif_bg);
        gifTag.addView(gifIcon, gifIconParams);


        TextView gifText = new TextView(context2);
        RelativeLayout.LayoutParams gifTextParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        gifTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        gifText.setText(R.string.gif);
        gifText.setIncludeFontPadding(false);
        gifText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        gifText.setTextColor(Color.WHITE);
        gifTag.addView(gifText, gifTextParams);

        verticalTag = new RelativeLayout(context2);
        verticalTag.setVisibility(GONE);
        RelativeLayout.LayoutParams verticalParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        verticalParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        verticalParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        verticalParams.setMargins(0, Utils.getRealPixel(10), Utils.getRealPixel(10), 0);
        imageLayout.addView(verticalTag, verticalParams);

        ImageView verticalBg = new ImageView(context2);
        RelativeLayout.LayoutParams verticalBgParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        verticalBgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        verticalBg.setImageResource(R.drawable.vertical_icon_bg);
        verticalTag.addView(verticalBg, verticalBgParams);

        ImageView verticalIcon = new ImageView(context2);
        RelativeLayout.LayoutParams verticalIconParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        verticalIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        verticalIcon.setImageResource(R.drawable.vertical_icon);
        verticalTag.addView(verticalIcon, verticalIconParams);

        horizontalTag = new RelativeLayout(context2);
        horizontalTag.setVisibility(GONE);
        RelativeLayout.LayoutParams horizontalParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        horizontalParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        horizontalParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        horizontalParams.setMargins(0, Utils.getRealPixel(10), Utils.getRealPixel(10), 0);
        imageLayout.addView(horizontalTag, horizontalParams);

        ImageView horizontalBg = new ImageView(context2);
        RelativeLayout.LayoutParams horizontalBgParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        horizontalBgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        horizontalBg.setImageResource(R.drawable.horizontal_icon_bg);
        horizontalTag.addView(horizontalBg, horizontalBgParams);

        ImageView horizontalIcon = new ImageView(context2);
        RelativeLayout.LayoutParams horizontalIconParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        horizontalIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        horizontalIcon.setImageResource(R.drawable.horizontal_icon);
        horizontalTag.addView(horizontalIcon, horizontalIconParams);

        //图层下面的线
        View divider = new View(context2);
        divider.setBackgroundColor(0xfff0f0f0);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(matchParent, Utils.getRealPixel(1));
        contentLayout.addView(divider, dividerParams);

        // 文本内容
        contentText = new SpreadTextView(context2);
        LinearLayout.LayoutParams contentTextParams = new LinearLayout.LayoutParams(matchParent, wrapContent);
        // Subtracts the same 28-unit margins that are set on the text's layout params just below,
        // so the width handed to setExpandableText matches the space the text actually gets.
        textWidth = getResources().getDisplayMetrics().widthPixels - Utils.getRealPixel(28) * 2;
        contentTextParams.setMargins(Utils.getRealPixel(28), Utils.getRealPixel(27), Utils.getRealPixel(28), 0);
        contentText.setLineSpacing(Utils.getRealPixel(10), 1.f);
        contentText.setTextColor(0xff000000);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        contentText.setClickable(true);
        contentText.setFocusable(true);
        contentText.setFocusableInTouchMode(false);
        // This listener only receives taps on links inside the text. The separate
        // setOnClickListener in bindListeners2 handles taps on the rest of the text.
        contentText.setonClickListener(topicClickListener);
        contentLayout.addView(contentText, contentTextParams);

        //话题
        topicContainer = new TopicContainerView(context2);
        LinearLayout.LayoutParams topicContainerParams = new LinearLayout.LayoutParams(matchParent, wrapContent);
        topicContainerParams.setMargins(0, Utils.getRealPixel(30), 0, Utils.getRealPixel(8));
        contentLayout.addView(topicContainer, topicContainerParams);

        //活动
        activeContainer = new LinearLayout(context2);
        LinearLayout.LayoutParams activeContainerParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        activeContainerParams.leftMargin = Utils.getRealPixel(28);
        activeContainer.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(activeContainer, activeContainerParams);

        activeTagLayout = new RelativeLayout(context2);
        // Hidden until a bound post carries a non-empty activity title; setData later sets the
        // bottom margin to 0 whenever an activity is present.
        activeTagLayout.setVisibility(GONE);
        LinearLayout.LayoutParams activeTagParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        activeTagParams.topMargin = Utils.getRealPixel(18);
        activeTagParams.bottomMargin = Utils.getRealPixel(8);
        activeContainer.addView(activeTagLayout, activeTagParams);

        ImageView activeIcon = new ImageView(context2);
        // The icon needs an id here because the label below is positioned with RIGHT_OF against
        // it; without the id that rule would have nothing to anchor to.
        activeIcon.setId(R.id.opus_active_icon);
        RelativeLayout.LayoutParams activeIconParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        activeIconParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        activeIcon.setImageResource(R.drawable.opus_active_icon);
        activeTagLayout.addView(activeIcon, activeIconParams);

        activeTagText = new TextView(context2);
        activeTagText.setGravity(RelativeLayout.CENTER_VERTICAL);
        RelativeLayout.LayoutParams activeTagTextParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        activeTagTextParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        activeTagTextParams.leftMargin = Utils.getRealPixel(10);
        activeTagText.setTextColor(context2.getResources().getColor(R.color.opus_active_text));
        activeTagTextParams.addRule(RelativeLayout.RIGHT_OF, activeIcon.getId());

        activeTagLayout.addView(activeTagText, activeTagTextParams);


        locationLayout = new RelativeLayout(context2);
        LinearLayout.LayoutParams locationLayoutParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        locationLayoutParams.leftMargin = Utils.getRealPixel(28);
        locationLayoutParams.topMargin = Utils.getRealPixel(20);
        contentLayout.addView(locationLayout, locationLayoutParams);

        locationIcon = new ImageView(context2);
        // Given an id so the text background can be laid out to its right with RIGHT_OF.
        locationIcon.setId(R.id.opus_location_icon);
        locationIcon.setImageResource(R.drawable.opus_location_icon);
        RelativeLayout.LayoutParams locationIconParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        locationIconParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        locationLayout.addView(locationIcon, locationIconParams);

        RelativeLayout locationTextBg = new RelativeLayout(context2);

        locationTextBg.setBackgroundResource(R.drawable.opus_location_bg);
        locationTextBg.setPadding(Utils.getRealPixel(20), 0, Utils.getRealPixel(20), 0);
        RelativeLayout.LayoutParams locationTextBgParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        locationTextBgParams.addRule(RelativeLayout.RIGHT_OF, locationIcon.getId());
        locationLayout.addView(locationTextBg, locationTextBgParams);

        locationText = new TextView(context2);
        // The location name is kept to a single line at most 430 scaled units wide, and any
        // overflow ends with an ellipsis.
        locationText.setMaxWidth(Utils.getRealPixel(430));
        locationText.setGravity(Gravity.CENTER_VERTICAL);
        locationText.setLines(1);
        locationText.setEllipsize(TextUtils.TruncateAt.END);
        locationText.setTextColor(0xff737373);
        locationText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        RelativeLayout.LayoutParams locationTextParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        locationTextParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        locationTextBg.addView(locationText, locationTextParams);


        actionBar = new LinearLayout(context2);
        actionBar.setGravity(Gravity.CENTER_VERTICAL);
        actionBar.setOrientation(LinearLayout.HORIZONTAL);
        actionBar.setClickable(true);
        // The top padding of 20 is the default. setData drops it to 0 when the post has no text,
        // topics, location name or activity title, so the bar sits close to the media.
        actionBar.setPadding(Utils.getRealPixel(9), Utils.getRealPixel(20), Utils.getRealPixel(13), 0);
        LinearLayout.LayoutParams actionBarParams = new LinearLayout.LayoutParams(matchParent, wrapContent);
        contentLayout.addView(actionBar, actionBarParams);

        zanIcon = new ImageView(context2);
        zanIcon.setImageResource(R.drawable.opus_zan_dark_selector);
        LinearLayout.LayoutParams zanIconParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        zanIconParams.rightMargin = Utils.getRealPixel(33);
        zanIconParams.gravity = Gravity.CENTER;
        actionBar.addView(zanIcon, zanIconParams);

        commentIcon = new ImageView(context2);
        LinearLayout.LayoutParams commentIconParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        commentIconParams.rightMargin = Utils.getRealPixel(39);
        commentIconParams.gravity = Gravity.CENTER;
        commentIcon.setImageResource(R.drawable.opus_cmtlist_selector);
        actionBar.addView(commentIcon, commentIconParams);

        shareIcon = new ImageView(context2);
        LinearLayout.LayoutParams shareIconParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        shareIconParams.rightMargin = Utils.getRealPixel(12);
        shareIconParams.gravity = Gravity.CENTER;
        shareIcon.setImageResource(R.drawable.opus_share_icon_selector);
        actionBar.addView(shareIcon, shareIconParams);

        actionSpacer = new LinearLayout(context2);
        // A zero-width child with weight 1 takes up all the spare width in the action bar. That
        // pushes the template button to the right end, and its tap also opens the comment page.
        LinearLayout.LayoutParams actionSpacerParams = new LinearLayout.LayoutParams(0, matchParent);
        actionSpacerParams.weight = 1;
        actionBar.addView(actionSpacer, actionSpacerParams);


        templateLayout = new LinearLayout(context2);
        LinearLayout.LayoutParams templateLayoutParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        templateLayoutParams.gravity = Gravity.RIGHT | Gravity.CENTER;
        templateLayoutParams.rightMargin = Utils.getRealPixel(5);
        templateLayout.setOrientation(LinearLayout.HORIZONTAL);
        templateLayout.setGravity(Gravity.CENTER);
        // Hidden until a bound post has a non-empty templateId.
        templateLayout.setVisibility(GONE);
        templateLayout.setBackgroundResource(R.drawable.opus_template_bg_selector);

        actionBar.addView(templateLayout, templateLayoutParams);

        templateIcon = new ImageView(context2);
        LinearLayout.LayoutParams templateIconParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        templateIconParams.rightMargin = Utils.getRealPixel(6);

        templateIcon.setImageResource(R.drawable.opus_template_icon_selector);

        templateLayout.addView(templateIcon, templateIconParams);

        templateText = new TextView(context2);

        LinearLayout.LayoutParams templateTextParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);

        templateText.setTextColor(0xfff5808e);
        templateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        templateText.getPaint().setFakeBoldText(true);
        templateText.setText(context2.getString(R.string.opus_template_text));

        templateLayout.addView(templateText, templateTextParams);

        zanDivider = new View(context2);
        zanDivider.setBackgroundColor(0xfff0f0f0);
        zanDivider.setVisibility(GONE);
        // Unlike the other separators, this line's height is one raw pixel rather than a scaled
        // unit.
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(matchParent, 1);
        lineParams.setMargins(Utils.getRealPixel(28), 0, Utils.getRealPixel(28), 0);

        contentLayout.addView(zanDivider, lineParams);

        zanCountText = new TextView(context2);
        zanCountText.setVisibility(View.GONE);
        zanCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        zanCountText.getPaint().setFakeBoldText(true);
        zanCountText.setTextColor(0xFF000000);
        LinearLayout.LayoutParams zanCountParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        zanCountParams.setMargins(Utils.getRealPixel(28), Utils.getRealPixel(18), Utils.getRealPixel(28), 0);
        contentLayout.addView(zanCountText, zanCountParams);

        // The comment list comes from a layout resource inflated without a parent. The inflated
        // root, not the list itself, is what gets added to contentLayout with the margins below.
        View commentListView = LayoutInflater.from(context2).inflate(R.layout.commentlistview, null);
        commentList = (CommentListView) commentListView.findViewById(R.id.opus_commentlist);
        commentList.setVisibility(View.GONE);
        commentList.setReplyTextColor(context2.getResources().getColor(R.color.comment_replay_text));
        commentList.setCmtColor(context2.getResources().getColor(R.color.addtopic_tag_txt_color_normal));
        commentList.setItemColor(0xFF000000);
        // The 56 scaled units passed here equal the 28-unit left margin plus the 28-unit right
        // margin given to the list's container below.
        commentList.setUsedMargin(Utils.getRealPixel(56));


        LinearLayout.LayoutParams listContainerParams = new LinearLayout.LayoutParams(matchParent, wrapContent);
        listContainerParams.setMargins(Utils.getRealPixel(28), Utils.getRealPixel(15), Utils.getRealPixel(28), Utils.getRealPixel(10));
        contentLayout.addView(commentListView, listContainerParams);

        moreCommentText = new TextView(context2);
        moreCommentText.setVisibility(GONE);
        moreCommentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        moreCommentText.getPaint().setFakeBoldText(true);
        moreCommentText.setTextColor(context2.getResources().getColor(R.color.comment_replay_text));
        moreCommentText.setGravity(RelativeLayout.CENTER_VERTICAL);

        moreCommentText.setPadding(Utils.getRealPixel(28), Utils.getRealPixel(6), Utils.getRealPixel(28), Utils.getRealPixel(10));
        LinearLayout.LayoutParams moreCommentParams = new LinearLayout.LayoutParams(matchParent, wrapContent);
        contentLayout.addView(moreCommentText, moreCommentParams);


        footerDivider = new View(context2);
        footerDivider.setVisibility(GONE);
        // Twelve scaled units tall with no background set here; setData shows it together with the
        // like or comment rows.
        LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(matchParent, Utils.getRealPixel(12));
        contentLayout.addView(footerDivider, footerParams);
        bindListeners();
    }


    /**
     * A themeColor of 0 is treated as no theme, which keeps the progress ring's default arc color
     * and the text's own default foreground color.
     */
    public void bindListeners() {
        if (AppConfig.themeColor != 0){
            progressView.setArcColor(AppConfig.themeColor);
            contentText.setForeColor(AppConfig.themeColor);
        }
    }

    /**
     * Attaches every tap handler. Most handlers first record tracking events: one general event,
     * then for pageIn values 100 to 105 a second event paired with a page label, and no second
     * event for any other value. Several handlers also require ViewOnClickAction.viewOnClick to
     * return true before they act.
     */
    private void bindListeners2() {

        // A tap anywhere on the body that no child consumes opens the post's detail page without
        // jumping to the comment input.
        contentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openComment(false);
            }
        });


        avatarContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionTracker.track(R.string.秀_秀所在页面_秀_点击发布用户头像_昵称);
                // The gate id depends on whether pageIn is 101. The general tracking call just
                // above runs even when the gate returns false.
                if (pageIn == 101 ? ViewOnClickAction.viewOnClick(R.integer.遇见页_用户秀_点击发布人的头像) : ViewOnClickAction.viewOnClick(R.integer.好朋友_详情页_点击发布人的头像)) {
                    if (pageIn == 101){
                        ActionTracker.track(R.string.秀_秀所在页面_秀_点击发布用户头像_昵称,R.string.页面_遇见_遇见页面);
                    }else if (pageIn == 103){
                        ActionTracker.track(R.string.秀_秀所在页面_秀_点击发布用户头像_昵称,R.string.页面_话题主页_话题主页页面);
                    }else if (pageIn == 105){
                        ActionTracker.track(R.string.秀_秀所在页面_秀_点击发布用户头像_昵称,R.string.页面_遇见_遇见_更多页面);
                    }else if (pageIn == 100){
                        ActionTracker.track(R.string.秀_秀所在页面_秀_点击发布用户头像_昵称,R.string.页面_关心_关心_秀页面);
                    }else if (pageIn == 102){
                        ActionTracker.track(R.string.秀_秀所在页面_秀_点击发布用户头像_昵称,R.string.页面_我的_Ta的作品or我的作品页面);
                    }else if (pageIn == 104){
                        ActionTracker.track(R.string.秀_秀所在页面_秀_点击发布用户头像_昵称,R.string.页面_活动详情页面_活动详情页面);
                    }
                    // Only the profile of the post's author is opened here; an empty userId skips
                    // navigation but keeps the tracking already recorded.
                    if (!TextUtils.isEmpty(userId)) {
                        showUserProfile(userId);
                    }
                }
            }
        });

        coverImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ViewOnClickAction.viewOnClick(R.integer.秀_点击图片_视频)){
                    return;
                }

                if (data == null) {
                    return;
                }
                // mediaType "2" plays the video and "1" opens the image browser. Any other value
                // does nothing here apart from the tracking events below.
                if ("2".equals(data.mediaType)) {
                    if (data != null) {
                        AppContext.playVideo(data.videoPath, data.mediaUrl);
                    }
                } else if ("1".equals(data.mediaType)) {
                    showImageBrowser();
                }
                ActionTracker.track(R.string.秀_秀所在页面_秀_点击秀图片_视频);
                if (pageIn == 101){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击秀图片_视频,R.string.页面_遇见_遇见页面);
                }else if (pageIn == 100){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击秀图片_视频,R.string.页面_关心_关心_秀页面);
                }else if (pageIn == 103){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击秀图片_视频,R.string.页面_话题主页_话题主页页面);
                }else if (pageIn == 105){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击秀图片_视频,R.string.页面_遇见_遇见_更多页面);
                }else if (pageIn == 102){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击秀图片_视频,R.string.页面_我的_Ta的作品or我的作品页面);
                }else if (pageIn == 104){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击秀图片_视频,R.string.页面_活动详情页面_活动详情页面);
                }
            }
        });

        // The video layer covers the cover image when a video is bound, so its own handler starts
        // playback with the same arguments the cover tap uses.
        videoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data != null) {
                    AppContext.playVideo(data.videoPath, data.mediaUrl);
                }
            }
        });


        contentText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spread listener is notified first, then the tracking events run, and finally
                // the detail page opens with toCmt false.
                if (spreadListener != null) {
                    spreadListener.onSpreadClick(v);
                }
                ActionTracker.track(R.string.秀_秀所在页面_秀_点击秀文本内容);
                if (pageIn == 101){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击秀文本内容,R.string.页面_遇见_遇见页面);
                }else if (pageIn == 100){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击秀文本内容,R.string.页面_关心_关心_秀页面);
                }else if (pageIn == 103){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击秀文本内容,R.string.页面_话题主页_话题主页页面);
                }else if (pageIn == 105){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击秀文本内容,R.string.页面_遇见_遇见_更多页面);
                }else if (pageIn == 102){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击秀文本内容,R.string.页面_我的_Ta的作品or我的作品页面);
                }else if (pageIn == 104){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击秀文本内容,R.string.页面_活动详情页面_活动详情页面);
                }
                openComment(false);
            }
        });

        contentText.setExpandListener(new SpreadTextView.ExpandListener() {
            @Override
            public void onExpand(SpreadTextView textView) {

                // Expanding records its events and then notifies moreListener; collapsing does
                // nothing.
                ActionTracker.track(R.integer.秀_点击展开全部文本内容);
                ActionTracker.track(R.string.秀_秀所在页面_秀_点击展开);
                if (pageIn == 101){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击展开,R.string.页面_遇见_遇见页面);
                }else if (pageIn == 100){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击展开,R.string.页面_关心_关心_秀页面);
                }else if (pageIn == 103){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击展开,R.string.页面_话题主页_话题主页页面);
                }else if (pageIn == 105){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击展开,R.string.页面_遇见_遇见_更多页面);
                }else if (pageIn == 102){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击展开,R.string.页面_我的_Ta的作品or我的作品页面);
                }else if (pageIn == 104){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击展开,R.string.页面_活动详情页面_活动详情页面);
                }
                if (moreListener != null) {
                    moreListener.onMoreClick();
                }
            }

            @Override
            public void onCollapse(SpreadTextView textView) {

            }
        });
        activeTagLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewOnClickAction.viewOnClick(R.integer.秀_点击活动标签)) {
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击活动标签);
                    // The activity page opens only when the post has an activity with a non-empty
                    // id. The page-specific tracking below runs whether or not that navigation
                    // happened.
                    if (data != null && data.activity != null && !TextUtils.isEmpty(data.activity.id)) {
                        openActivity(data.activity.id);
                    }
                    if (pageIn == 101){
                        if (data != null){
                            ActionTracker.track(R.string.秀_秀所在页面_秀_点击活动标签,R.string.页面_遇见_遇见页面);
                        }
                    }
                    else if (pageIn == 105){
                        if (data != null){
                            ActionTracker.track(R.string.秀_秀所在页面_秀_点击活动标签,R.string.页面_遇见_遇见_更多页面);
                        }
                    }
                    else if (pageIn == 103){
                        if (data != null){
                            ActionTracker.track(R.string.秀_秀所在页面_秀_点击活动标签,R.string.页面_话题主页_话题主页页面);
                        }
                    }  else if (pageIn == 100){
                        ActionTracker.track(R.string.秀_秀所在页面_秀_点击活动标签,R.string.页面_关心_关心_秀页面);
                    }  else if (pageIn == 102){
                        ActionTracker.track(R.string.秀_秀所在页面_秀_点击活动标签,R.string.页面_我的_Ta的作品or我的作品页面);
                    }  else if (pageIn == 104){
                        ActionTracker.track(R.string.活动_活动所在页面_活动_点击活动标签);
                        if (data != null){
                            ActionTracker.track(R.string.秀_秀所在页面_秀_点击活动标签,R.string.页面_遇见_遇见_更多页面);
                        }
                    }
                }
            }
        });
        // The share helper is fetched on every tap. The callbacks read the data field when they
        // fire, so they use whatever post is bound at that moment.
        shareIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionTracker.track(R.string.秀_秀所在页面_秀_分享);
                if (data != null) {
                    shareHelper = ShareCore.getInstance(getContext());
                    // A fresh share page is loaded on every tap. It gets the post's share info
                    // before it is opened, and the callback listener is handed over only after
                    // openPage has been called.
                    IPage holder = PageLoader.loadPage(PageLoader.PAGE_CIRCLEREPLAYMORE, getContext());
                    holder.callMethod("setInfo", data.share);
                    AppContext.pageNavigator.openPage(holder, false, false);
                    holder.callMethod("ToShareAndBack", new ShareMorePage.ShareToListener() {
                        @Override
                        public void toweixinfriend() {
                            if (pageIn == 101) {
                                ActionTracker.track(R.integer.遇见页_用户秀_点分享_微信好友);
                            } else {
                                ActionTracker.track(R.integer.好朋友_详情页_点分享_微信好友);
                            }
                            // The second argument selects the share route in loadShareImage, and
                            // both WeChat routes need a downloaded bitmap. Here 1 is a WeChat
                            // friend, 2 is the WeChat timeline and 3 is Weibo.
                            loadShareImage(data.share.imageUrl, 1);
                        }

                        @Override
                        public void toweibo() {
                            if (pageIn == 101) {
                                ActionTracker.track(R.integer.遇见页_用户秀_点分享_微博);
                            } else {
                                ActionTracker.track(R.integer.好朋友_详情页_点分享_微博);
                            }
                            loadShareImage(data.share.imageUrl, 3);
                        }

                        @Override
                        public void toqqzone() {
                            if (pageIn == 101) {
                                ActionTracker.track(R.integer.遇见页_用户秀_点分享_qq空间);
                            } else {
                                ActionTracker.track(R.integer.好朋友_详情页_点分享_qq空间);
                            }
                            // Both QQ routes pass the image URL string straight to ShareCore, so
                            // they skip the bitmap download and the progress dialog that the other
                            // routes use.
                            shareHelper.shareToQZone(data.share.content, data.share.title, data.share.imageUrl, data.share.linkUrl);
                        }

                        @Override
                        public void toqqfriend() {
                            if (pageIn == 101) {
                                ActionTracker.track(R.integer.遇见页_用户秀_点分享_qq好友);
                            } else {
                                ActionTracker.track(R.integer.好朋友_详情页_点分享_qq好友);
                            }

                            shareHelper.shareToQQ(data.share.content, data.share.title, data.share.imageUrl, data.share.linkUrl);
                        }

                        @Override
                        public void tofriendcircle() {
                            if (pageIn == 101) {
                                ActionTracker.track(R.integer.遇见页_用户秀_点分享_微信朋友圈);
                            } else {
                                ActionTracker.track(R.integer.好朋友_详情页_点分享_微信朋友圈);
                            }
                            loadShareImage(data.share.imageUrl, 2);
                        }

                        @Override
                        public void tocancel() {

                        }
                    });
                }
            }
        });

        actionSpacer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty middle of the action bar acts as a tap target that opens the detail
                // page.
                openComment(false);
            }
        });


        templateLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewOnClickAction.viewOnClick(R.integer.遇见页_用户秀_点击发布人的头像)) {
                    if (pageIn == 101){
                        ActionTracker.track(R.string.秀_秀所在页面_点击获取模板,R.string.页面_遇见_遇见页面);
                    }else if (pageIn == 100){
                        ActionTracker.track(R.string.秀_秀所在页面_点击获取模板,R.string.页面_关心_关心_秀页面);
                    }else if (pageIn == 103){
                        ActionTracker.track(R.string.秀_秀所在页面_点击获取模板,R.string.页面_话题主页_话题主页页面);
                    }else if (pageIn == 105){
                        ActionTracker.track(R.string.秀_秀所在页面_点击获取模板,R.string.页面_遇见_遇见_更多页面);
                    }else if (pageIn == 102){
                        ActionTracker.track(R.string.秀_秀所在页面_点击获取模板,R.string.页面_我的_Ta的作品or我的作品页面);
                    }else if (pageIn == 104){
                        ActionTracker.track(R.string.秀_秀所在页面_点击获取模板,R.string.页面_活动详情页面_活动详情页面);
                    }
                    // Nothing happens unless both a template handler is registered and a post is
                    // bound. When they are, the detail listener and the template handler each
                    // receive the post's templateId.
                    if (AppContext.pageNavigator.templateHandler != null && data != null) {
                        if (openDetailPageListener != null) {
                            openDetailPageListener.onOpenDetail(data.templateId);
                        }
                        if (AppContext.pageNavigator.templateHandler != null) {
                            AppContext.pageNavigator.templateHandler.onTemplateSelected(data.templateId);
                        }
                    }
                }
            }
        });

        moreCommentText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionTracker.track(R.string.秀_秀所在页面_秀_点击查看所有评论);
                if (pageIn == 101){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击查看所有评论,R.string.页面_遇见_遇见页面);
                }else if (pageIn == 100){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击查看所有评论,R.string.页面_关心_关心_秀页面);
                }else if (pageIn == 103){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击查看所有评论,R.string.页面_话题主页_话题主页页面);
                }else if (pageIn == 105){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击查看所有评论,R.string.页面_遇见_遇见_更多页面);
                }else if (pageIn == 102){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击查看所有评论,R.string.页面_我的_Ta的作品or我的作品页面);
                }  else if (pageIn == 104){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击查看所有评论,R.string.页面_活动详情页面_活动详情页面);
                }
                openComment(true);
            }
        });

        // Only records tracking events; the clicked position is not used by this handler.
        topicContainer.setOnItemClickListener(new TopicContainerView.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ActionTracker.track(R.string.秀_秀所在页面_秀_点击话题标签);
                if (pageIn == 101){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击话题标签,R.string.页面_遇见_遇见页面);
                }else if (pageIn == 100){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击话题标签,R.string.页面_关心_关心_秀页面);
                }else if (pageIn == 103){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击话题标签,R.string.页面_话题主页_话题主页页面);
                }else if (pageIn == 105){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击话题标签,R.string.页面_遇见_遇见_更多页面);
                }else if (pageIn == 102){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击话题标签,R.string.页面_我的_Ta的作品or我的作品页面);
                }  else if (pageIn == 104){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击话题标签,R.string.页面_活动详情页面_活动详情页面);
                }
                ActionTracker.track(R.integer.秀_点击话题标签);
            }
        });

        locationLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewOnClickAction.viewOnClick(R.integer.秀_点击地理位置)) {
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击地理位置);
                    if (pageIn == 101){
                        ActionTracker.track(R.string.秀_秀所在页面_秀_点击地理位置,R.string.页面_遇见_遇见页面);
                    }else if (pageIn == 103){
                        ActionTracker.track(R.string.秀_秀所在页面_秀_点击地理位置,R.string.页面_话题主页_话题主页页面);
                    }else if (pageIn == 100){
                        ActionTracker.track(R.string.秀_秀所在页面_秀_点击地理位置,R.string.页面_关心_关心_秀页面);
                    }else if (pageIn == 105) {
                        ActionTracker.track(R.string.秀_秀所在页面_秀_点击地理位置,R.string.页面_遇见_遇见_更多页面);
                    }else if (pageIn == 102){
                        ActionTracker.track(R.string.秀_秀所在页面_秀_点击地理位置,R.string.页面_我的_Ta的作品or我的作品页面);
                    }  else if (pageIn == 104){
                        ActionTracker.track(R.string.秀_秀所在页面_秀_点击地理位置,R.string.页面_活动详情页面_活动详情页面);
                    }

                    if (data != null && data.location != null) {
                        CommunityData.LocationInfo location = data.location;
                        // The activity reads the coordinates, name and address back under these
                        // exact extra keys, so renaming a key here would break the map screen's
                        // lookup.
                        Intent intent = new Intent(getContext(), GaoDeMap.class);
                        intent.putExtra("getLatitude", location.latitude);
                        intent.putExtra("getLongitude", location.longitude);
                        intent.putExtra("getBuildingName", location.name);
                        intent.putExtra("getAddress", location.address);
                        getContext().startActivity(intent);
                    }
                }
            }
        });
        commentIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionTracker.track(R.string.秀_秀所在页面_秀_点击评论按钮);
                if (pageIn == 101){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击评论按钮,R.string.页面_遇见_遇见页面);
                }else if (pageIn == 100){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击评论按钮,R.string.页面_关心_关心_秀页面);
                }else if (pageIn == 103){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击评论按钮,R.string.页面_话题主页_话题主页页面);
                }else if (pageIn == 105){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击评论按钮,R.string.页面_遇见_遇见_更多页面);
                }else if (pageIn == 102){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击评论按钮,R.string.页面_我的_Ta的作品or我的作品页面);
                }   else if (pageIn == 104){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击评论按钮,R.string.页面_活动详情页面_活动详情页面);
                }
                openComment(true);
            }
        });
        // Taps are disabled until the animation re-enables them. canZan flips before the server
        // answers; on failure, handler2 restores the icon and canZan.
        zanIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageIn == 101 ? ViewOnClickAction.viewOnClick(R.integer.遇见页_用户秀_点赞) : ViewOnClickAction.viewOnClick(R.integer.好朋友_详情页_点赞)) {
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点赞);
                    if (pageIn == 101){
                        ActionTracker.track(R.string.秀_秀所在页面_秀_点赞,R.string.页面_遇见_遇见页面);
                    }else if (pageIn == 100){
                        ActionTracker.track(R.string.秀_秀所在页面_秀_点赞,R.string.页面_关心_关心_秀页面);
                    }else if (pageIn == 103){
                        ActionTracker.track(R.string.秀_秀所在页面_秀_点赞,R.string.页面_话题主页_话题主页页面);
                    }else if (pageIn == 105){
                        ActionTracker.track(R.string.秀_秀所在页面_秀_点赞,R.string.页面_遇见_遇见_更多页面);
                    }else if (pageIn == 102){
                        ActionTracker.track(R.string.秀_秀所在页面_秀_点赞,R.string.页面_我的_Ta的作品or我的作品页面);
                    }  else if (pageIn == 104){
                        ActionTracker.track(R.string.秀_秀所在页面_秀_点赞,R.string.页面_活动详情页面_活动详情页面);
                    }
                    if (data != null) {

                        // The icon stops taking taps before either branch runs. playZanAnimation
                        // re-enables it after its delay, and playZanCancelAnimation re-enables it
                        // when the scale animation ends.
                        zanIcon.setClickable(false);
                        if (canZan) {
                            canZan = false;
                            playZanAnimation();

                            likeOpus(data.postId);
                        } else {
                            canZan = true;
                            playZanCancelAnimation();
                            unlikeOpus(data.postId);
                        }
                    }
                }

            }
        });
        commentList.setOnUserNameClickListener(new CommentListView.OnUserNameClickListener() {
            @Override
            public void onUserNameClick(View v, String userId) {
                if(!ViewOnClickAction.viewOnClick(R.integer.秀_点击评论用户昵称)){
                    return;
                }
                // Opens the profile of the comment's author, passed in as the argument, and not
                // the post author held in the userId field.
                showUserProfile(userId);
                ActionTracker.track(R.string.秀_秀所在页面_秀_点击评论用户昵称);
                if (pageIn == 101){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击评论用户昵称,R.string.页面_遇见_遇见页面);
                }else if (pageIn == 100){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击评论用户昵称,R.string.页面_关心_关心_秀页面);
                }else if (pageIn == 103){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击评论用户昵称,R.string.页面_话题主页_话题主页页面);
                }else if (pageIn == 105){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击评论用户昵称,R.string.页面_遇见_遇见_更多页面);
                }else if (pageIn == 102){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击评论用户昵称,R.string.页面_我的_Ta的作品or我的作品页面);
                }   else if (pageIn == 104){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击评论用户昵称,R.string.页面_活动详情页面_活动详情页面);
                }
            }
        });
        commentList.setOnItemClickListener(new CommentListView.OnItemClickListener() {
            @Override
            public void onItemClick(CircleInfo.ReplayNoteInfo comment) {
                ActionTracker.track(R.string.秀_秀所在页面_秀_点击评论内容);
                if (pageIn == 101){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击评论内容,R.string.页面_遇见_遇见页面);
                }else if (pageIn == 100){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击评论内容,R.string.页面_关心_关心_秀页面);
                }else if (pageIn == 103){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击评论内容,R.string.页面_话题主页_话题主页页面);
                }else if (pageIn == 105){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击评论内容,R.string.页面_遇见_遇见_更多页面);
                }else if (pageIn == 102){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击评论内容,R.string.页面_我的_Ta的作品or我的作品页面);
                }   else if (pageIn == 104){
                    ActionTracker.track(R.string.秀_秀所在页面_秀_点击评论内容,R.string.页面_活动详情页面_活动详情页面);
                }
                // Tapping any previewed comment opens the detail page scrolled to the comment
                // area; the tapped comment itself is not passed on.
                openComment(true);
            }
        });
    }


    /**
     * Swaps in the animated drawable and plays it once. After 910 ms, the posted runnable replaces
     * it with the final liked frame and lets the icon take taps again. The delay must cover the
     * whole frame sequence, or the last frames would be cut off.
     */
    private void playZanAnimation() {
        zanIcon.setImageResource(R.drawable.opus_zan_anim);
        zanAnimation = (AnimationDrawable) zanIcon.getDrawable();
        zanAnimation.setOneShot(true);
        zanAnimation.start();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                zanIcon.setImageResource(R.drawable.zan_anim_22);
                zanIcon.setClickable(true);
            }
        }, 910);

    }

    /**
     * Puts the unliked icon back at once, then scales the icon about its center from 1.0 to 1.2
     * over 300 ms and reverses it once. That makes a 600 ms pulse, after which the icon takes taps
     * again.
     */
    private void playZanCancelAnimation() {
        zanIcon.setImageResource(R.drawable.opus_zan_dark_selector);

        final ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);//设置动画持续时间
        scaleAnimation.setRepeatCount(1);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setInterpolator(new LinearInterpolator());
        scaleAnimation.setFillAfter(true);
        zanIcon.startAnimation(scaleAnimation);

        // Attaching the listener right after startAnimation still catches the end callback,
        // because the animation only begins on the next frame that is drawn.
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                zanIcon.setImageResource(R.drawable.opus_zan_dark_selector);
                zanIcon.clearAnimation();
                zanIcon.setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Builds one [thumbnail, full image] pair per entry in data.images and opens the browser at
     * the first image. When thumbnails is shorter, the extra pairs keep a null thumbnail: 3 images
     * with 2 thumbnails gives [t1,i1], [t2,i2], [null,i3].
     */
    private void showImageBrowser() {
        ImageBroser imageBroser = new ImageBroser(getContext());
        ArrayList<String[]> images = new ArrayList<>();
        int size = data.images.size();
        String[] imgUrl;
        for (int i = 0; i < size; i++) {
            imgUrl = new String[2];
            if (data.thumbnails != null && i < data.thumbnails.size()) {
                imgUrl[0] = data.thumbnails.get(i);
            }
            imgUrl[1] = data.images.get(i);
            images.add(imgUrl);
        }
        imageBroser.setImages(images, 0);
        AppContext.pageNavigator.openPage(imageBroser, 5, false);
    }

    //1微信分享；2微信朋友圈分享；3微博分享
    private void loadShareImage(String url, final int shareType) {
        // The dialog is created once, on the first share that needs an image, and reused for every
        // later share from this card.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage("请稍后...");
        }
        // The share image is fetched at 150x150 and the dialog is dismissed when it arrives or
        // fails. shareType 1 and 2 go through shareBitmap; every other value goes through the
        // image-share path.
        if (!TextUtils.isEmpty(url)) {
            // An empty URL skips the dialog and the download alike, so no share happens for the
            // WeChat or Weibo routes.
            progressDialog.show();

            Glide.with(getContext()).load(url)
                    .asBitmap()
                    .override(150, 150)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new SimpleTarget() {
                        @Override
                        public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                            showBitmap((Bitmap) resource, glideAnimation);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            progressDialog.dismiss();
                        }

                        // The dialog is dismissed before sharing, so it also goes away when the
                        // share call itself does not return to this view.
                        public void showBitmap(Bitmap resource,
                                               GlideAnimation<? super Bitmap> glideAnimation) {
                            progressDialog.dismiss();
                            if (shareType == 2) {
                                shareBitmap(resource, data.share.linkUrl, data.share.title, data.share.content, false);
                            } else if (shareType == 1) {
                                shareBitmap(resource, data.share.linkUrl, data.share.title, data.share.content, true);
                            } else {
                                // Other share types write into index 2 of the static ShareCore
                                // arrays. These are static, so the values stay set after this
                                // call.
                                ShareCore.Weibotitle[2] = data.share.content;
                                ShareCore.Weibodec[2] = data.share.title;
                                ShareCore.WeiboWenAn[2] = "#" + data.share.topicName + "#" + data.share.topicText;
                                Bitmap bitmap = addVideoPlayIcon(resource);
                                shareHelper.sharetosinabySSO(data.share.linkUrl, "", 2, bitmap);
                            }
                        }
                    });
        }
    }

    /**
     * isToWeixinFriend true sends to a WeChat friend and false to the timeline. The URL, text and
     * title are passed to shareUrlToWx in the order that call takes.
     */
    private void shareBitmap(Bitmap resource, String tzc_url, String title, String text, boolean isToWeixinFriend) {
        Bitmap bitmap = addVideoPlayIcon(resource);
        shareHelper.shareUrlToWx(bitmap, tzc_url, text, title, isToWeixinFriend);
    }

    /**
     * Returns null for a null input. Otherwise it returns the bitmap from Utils.scaleBitmap, with
     * a play icon drawn on top only when the bound post's mediaType is "2", so shared video posts
     * look playable.
     */
    private Bitmap addVideoPlayIcon(Bitmap resource) {
        Bitmap bitmap = null;
        if (resource != null) {
            bitmap = Utils.scaleBitmap(resource, 1.0);
            if ("2".equals(data.mediaType)) {
                Canvas cas = new Canvas(bitmap);
                PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0,
                        Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                cas.setDrawFilter(pfd);
                Paint p = new Paint();
                p.setAntiAlias(true);
                Bitmap playIcon = BitmapFactory.decodeResource(getResources(), R.drawable.video_play_icon_normal);
                Matrix matrix = new Matrix();
                // The translate centers the icon and the scale then enlarges it about the bitmap's
                // center, which keeps it centered. For a 150 by 150 share image and a 60 by 60
                // icon: offset 45,45, then factor 150*1.7/3/60 ≈ 1.42, so the icon ends near 85 by
                // 85 in the middle.
                matrix.postTranslate(
                        (bitmap.getWidth() - playIcon.getWidth()) / 2,
                        (bitmap.getHeight() - playIcon.getHeight()) / 2
                );
                matrix.postScale(
                        (bitmap.getWidth() * 1.0f * 1.7f / 3.f) / playIcon.getWidth(),
                        (bitmap.getHeight() * 1.0f * 1.7f / 3.f) / playIcon.getHeight(),

                        bitmap.getWidth() / 2,
                        bitmap.getHeight() / 2
                );
                cas.drawBitmap(playIcon, matrix, p);
            }
        }

        return bitmap;
    }


    /**
     * The id must be a decimal integer string, because Integer.parseInt throws
     * NumberFormatException for any other value; a null id opens nothing.
     */
    private void openActivity(String activeId) {
        if (activeId != null) {
            IPage proxy = PageLoader.loadPage(PageLoader.PAGE_ACTIVITY_INFO, context2);
            proxy.callMethod("getActivityID2", Integer.parseInt(activeId));
            AppContext.pageNavigator.openPage(proxy, true);
        }
    }

    /**
     * toCmt tells the detail page whether to jump straight to the comment area. The open-detail
     * listener receives the whole post after the page is opened.
     */
    private void openComment(boolean toCmt) {
        if (data != null) {
            // A private post (secret == 1) can only be opened by its author; anyone else gets a
            // toast and no page opens.
            if (data.secret == 1 && !data.userId.equals(Configure.getLoginUid())) {

                DialogUtils.showToast(getContext(), "不能查看别人的私密作品哦~", Toast.LENGTH_SHORT);
            } else {
                IPage holder = PageLoader.loadPage(PageLoader.PAGE_CREATECMT, getContext());
                holder.callMethod("setData", data.postId);
                holder.callMethod("isToCommentLayout", toCmt);
                AppContext.pageNavigator.openPage(holder, true, false);
                if (openDetailPageListener != null) {
                    openDetailPageListener.onOpenDetail(data);
                }
            }
        }
    }

    /**
     * Rebinds every section of the card to one post, so a recycled instance shows no leftovers
     * from the previous post. The progress ring and blur backdrop are hidden first, and the action
     * bar is shown. A null post stops there and keeps the previous data, userId and views.
     */
    public void setData(CommunityData.FeedPost data) {
        progressView.setVisibility(GONE);
        blurBackground.setVisibility(GONE);
        actionBar.setVisibility(VISIBLE);

        if (data != null) {

            this.data = data;
            // Reset before the stats block so a post without stats starts its like count from
            // zero, not from the previous post's count.
            zanCount = 0;
            userId = data.userId;
            if (data.userInfo != null)
                setUserInfo(data.userInfo);

            if (data.activity != null) {
                 ((LinearLayout.LayoutParams) activeTagLayout.getLayoutParams()).bottomMargin = 0;
                if (!TextUtils.isEmpty(data.activity.title) && !"null".equals(data.activity.title)) {
                    activeTagLayout.setVisibility(View.VISIBLE);
                    activeTagText.setText(data.activity.title);
                } else {
                    activeTagLayout.setVisibility(View.GONE);
                }
            }


            if (data.secret == 1) {
                secretView.setVisibility(View.VISIBLE);
            } else {
                secretView.setVisibility(View.GONE);
            }


            if (data.topics != null && data.topics.size() > 0) {
                topicContainer.setVisibility(View.VISIBLE);
                topicContainer.setData(data.topics);
            } else {
                topicContainer.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(data.content)) {
                contentText.setVisibility(View.VISIBLE);
                System.out.println("etvwidth=" + textWidth);
                // isSpread picks the initial state: true passes 1 and false passes 0, with
                // textWidth as the width the text measures against.
                contentText.setExpandableText(data.content, textWidth, isSpread ? 1 : 0);
            } else {
                contentText.setVisibility(View.GONE);
            }
            // The follow button is hidden when the viewer already follows the author ("follow" or
            // "both") or is the author. Otherwise it is shown only when followState is non-empty,
            // so an empty state leaves the button as it was.
            if ("follow".equals(data.followState) || "both".equals(data.followState) || Configure.getLoginUid().equals(data.userId)) {
                followButton.setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(data.followState)) {
                    followButton.setVisibility(View.VISIBLE);
                }
            }

            // The 20-unit top padding is removed only when all four text sections above the bar
            // are absent: content, topics, a location name and an activity title.
            if (TextUtils.isEmpty(data.content) && (data.topics == null || data.topics.size() <= 0) && (data.location == null || TextUtils.isEmpty(data.location.name)) && (data.activity == null || TextUtils.isEmpty(data.activity.title))) {
                actionBar.setPadding(Utils.getRealPixel(9), 0, Utils.getRealPixel(13), 0);
            } else {
                actionBar.setPadding(Utils.getRealPixel(9), Utils.getRealPixel(20), Utils.getRealPixel(13), 0);
            }

            // State 1 shows the liked frame and makes the next tap an unlike, and state 0 does the
            // reverse. Any other state, or no likeInfo at all, keeps the icon and canZan from
            // before.
            if (data.likeInfo != null) {
                if (data.likeInfo.state == 1) {
                    zanIcon.setImageResource(R.drawable.zan_anim_22);
                    canZan = false;
                }else if (data.likeInfo.state==0){
                    zanIcon.setImageResource(R.drawable.opus_zan_dark_selector);
                    canZan=true;
                }
            }

            // The city tag shows only outside pageIn 101 and only with a non-empty tag. The
            // subtitle branch just below can set it again.
            if (pageIn != 101 && !TextUtils.isEmpty(data.tag)) {
                cityView.setVisibility(View.VISIBLE);
                cityView.setText(data.tag);
            } else {
                cityView.setVisibility(View.GONE);
            }


            if (data.subtitle != null && !"null".equals(data.subtitle)&&!"".equals(data.subtitle)) {
                secretView.setPadding(0, 0, 0, 0);
                // With a subtitle present, the city view is shown for any pageIn other than 101
                // even when the tag is empty, and the private marker loses its left padding so it
                // lines up with the time text.
                timeView.setVisibility(View.VISIBLE);
                if (pageIn == 101) {
                    cityView.setVisibility(View.GONE);
                } else {
                    cityView.setVisibility(View.VISIBLE);
                }
                timeView.setText(data.subtitle);
            } else {
                timeView.setVisibility(View.GONE);
                secretView.setPadding(Utils.getRealPixel(10), 0, 0, 0);
            }


            //地理位置
            if (data.location != null && !TextUtils.isEmpty(data.location.address)) {
                // Visibility depends on the address, but the text shown is the location's name.
                locationLayout.setVisibility(View.VISIBLE);
                locationText.setText(data.location.name);
            } else {
                locationLayout.setVisibility(View.GONE);
            }

            if (data.stats != null) {
                zanCount = data.stats.likeCount;
                if (data.stats.likeCount > 0) {
                    zanDivider.setVisibility(View.VISIBLE);
                    footerDivider.setVisibility(View.VISIBLE);
                    zanCountText.setVisibility(View.VISIBLE);
                    // The count is the number followed by the zan_count string, so a likeCount of
                    // 4 shows "4" plus that suffix.
                    zanCountText.setText(data.stats.likeCount + context2.getString(R.string.zan_count));
                } else {
                    zanCountText.setVisibility(View.GONE);
                    zanDivider.setVisibility(View.GONE);
                    footerDivider.setVisibility(View.GONE);
                }
                // A numeric string such as "12" gives cmtCount 12 and any other text gives 0. A
                // null value or the literal "null" leaves cmtCount as it was.
                if(data.stats.commentCount!=null&&!"null".equals(data.stats.commentCount)){
                    try{
                        cmtCount = Integer.parseInt(data.stats.commentCount);
                    }catch (NumberFormatException e){
                        cmtCount = 0;
                    }
                }

            } else {
                zanDivider.setVisibility(View.GONE);
                footerDivider.setVisibility(View.GONE);
                zanCountText.setVisibility(View.GONE);
            }

            // Preview comments are copied into the circle list's rows, and replies carry only name and
            // content. An empty item list leaves result null, which hides the list and passes null
            // to setDatas.
            if (data.comments != null) {

                // Each preview comment is converted into the row type the circle list uses.
                // to_post_info is created on every row, but only replies fill in its name and
                // content.
                ArrayList<CircleInfo.ReplayNoteInfo> result = null;
                if (data.comments.list != null && data.comments.list.size() > 0) {
                    result = new ArrayList<CircleInfo.ReplayNoteInfo>();
                    footerDivider.setVisibility(View.VISIBLE);
                    zanDivider.setVisibility(View.VISIBLE);
                    for (int i = 0; i < data.comments.list.size(); i++) {
                        CircleInfo.ReplayNoteInfo comment = new CircleInfo.ReplayNoteInfo();
                        comment.to_post_info = new CircleInfo.ReplayNoteInfo();
                        comment.re_user_name = data.comments.list.get(i).userName;
                        comment.re_content = data.comments.list.get(i).content;
                        comment.user_id = data.comments.list.get(i).userId;
                        if (data.comments.list.get(i).replyTo != null) {
                            comment.to_post_info.re_user_name = data.comments.list.get(i).replyTo.userName;
                            comment.to_post_info.re_content = data.comments.list.get(i).replyTo.content;
                        }
                        result.add(comment);
                    }
                }

                if (commentList != null) {
                    commentList.setVisibility(result == null ? View.GONE : View.VISIBLE);
                    commentList.setDatas(result);
                }


                // hasMore == 1 shows the link that opens all comments, formatted with cmtCount
                // from the stats block above; any other value hides it.
                if (data.comments.hasMore == 1) {
                    moreCommentText.setVisibility(View.VISIBLE);
                    zanDivider.setVisibility(View.VISIBLE);
                    moreCommentText.setText(String.format(context2.getString(R.string.meetpage_cmt_count), cmtCount));
                } else {
                    moreCommentText.setVisibility(View.GONE);
                }
            } else {
                if (commentList != null) {
                    commentList.setVisibility(View.GONE);
                }
                moreCommentText.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(data.templateId)) {
                templateLayout.setVisibility(View.VISIBLE);
            } else {
                templateLayout.setVisibility(View.GONE);
            }


            // Binding the same media URL again skips the reload and keeps the loaded image and the
            // previous sizes. Since the reset at the top hid the blur backdrop, a gif gets its
            // badge and backdrop turned back on here.
            if (!TextUtils.isEmpty(lastContentUrl) && lastContentUrl.equals(data.mediaUrl)) {
                // 同一张图时只恢复gif的标签和背景
                if (data.mediaUrl.contains(".gif")) {
                    gifTag.setVisibility(VISIBLE);
                    blurBackground.setVisibility(VISIBLE);
                }
            } else {
                lastContentUrl = data.mediaUrl;
                // A gif still loading for the previous URL is cleared, so it cannot write its
                // frames into coverImage after this rebind.
                if (gifTarget != null) {
                    Glide.clear(gifTarget);
                    gifTarget = null;
                }
                if ("1".equals(data.mediaType)) {
                    videoView.setVisibility(GONE);
                    // A zero width or height cannot give an aspect ratio, so the cover falls back
                    // to a square as wide as the screen.
                    if (data.width == 0 || data.height == 0) {
                        setCoverSize(Utils.getScreenW(), Utils.getScreenW());
                    } else {
                        // A URL containing ".gif" gets a fixed 360-unit square over the blurred
                        // backdrop, whatever its reported size. setContentImage decides how to
                        // load with Utils.isGifUrl instead.
                        if (data.mediaUrl.contains(".gif")) {
                            verticalTag.setVisibility(GONE);
                            horizontalTag.setVisibility(GONE);
                            gifTag.setVisibility(VISIBLE);
                            blurBackground.setVisibility(VISIBLE);
                            setCoverSize(Utils.getRealPixel(360), Utils.getRealPixel(360));

                        } else {
                            gifTag.setVisibility(GONE);
                            layoutImage(data.width, data.height);

                        }
                    }

                    setContentImage(data.mediaUrl);
                } else {
                    // Any mediaType other than "1" is laid out as a video. The cover image is
                    // hidden, and layoutImageCrop resizes the params that the video view shares
                    // with it.
                    gifTag.setVisibility(GONE);
                    blurBackground.setVisibility(GONE);
                    coverImage.setVisibility(GONE);
                    layoutImageCrop(data.width, data.height);

                    videoView.setVisibility(VISIBLE);
                    videoView.setFirstFrame(data.mediaUrl);
                    videoView.setPath(data.videoPath);
                }
            }

            // displayType 1 never shows the multi-image badge. Otherwise the badge appears for two
            // or more images and hides the orientation tags that would sit in the same corner.
            if (data.displayType == 1) {
                multiImageTag.setVisibility(GONE);
            } else {

                if (data.images != null && data.images.size() > 1) {
                    multiImageTag.setVisibility(VISIBLE);
                    verticalTag.setVisibility(GONE);
                    horizontalTag.setVisibility(GONE);
                    multiImageCount.setText(String.valueOf(data.images.size()));
                } else {
                    multiImageTag.setVisibility(GONE);
                }
            }


        }

    }

    /**
     * Affects only the next setData call, which reads the flag when it sets the text.
     */
    public void setIsSpread(boolean isSpread) {
        this.isSpread = isSpread;
    }

    /**
     * Shows the cover and starts loading url: gif URLs go through loadGif over the blurred
     * backdrop, and anything else through loadImage.
     */
    private void setContentImage(final String url) {
        coverImage.setVisibility(View.VISIBLE);

        // Clearing the bitmap first stops the previous post's picture from showing while the new
        // one loads.
        coverImage.setImageBitmap(null);
        skipProgress = false;
        // If a load for another URL was still reporting progress, loadingUrl is cleared and one
        // progress callback is skipped. Otherwise skipping is turned off.
        if (!TextUtils.isEmpty(loadingUrl) && !loadingUrl.equals(url)) {
            loadingUrl = "";
            skipProgress = true;
        } else {
            skipProgress = false;
        }
        if (Utils.isGifUrl(url)) {
            blurBackground.setVisibility(View.VISIBLE);
            // Replacing the params resets the backdrop to the screen width by 360 scaled units
            // each time a gif is bound.
            blurBackground.setLayoutParams(new FrameLayout.LayoutParams(Utils.getScreenW(), Utils.getRealPixel(360)));

            loadGif(url);
        } else {
            loadImage(url);
        }
    }

    /**
     * Loads url as a bitmap at most 200 by 200 and sets a blurred copy, from
     * BitmapUtil.getBlurBmpWithColor with strength 10 and a translucent black tint, as the
     * backdrop's background.
     */
    private void loadBlurBackground(final String url) {

        Glide.with(getContext()).load(url)
                .asBitmap()
                .override(200, 200)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                        applyBitmap((Bitmap) resource, glideAnimation);
                    }

                    public void applyBitmap(Bitmap resource,
                                            GlideAnimation<? super Bitmap> glideAnimation) {
                        blurBackground.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.getBlurBmpWithColor(resource, 10, 0x32000000)));
                    }
                });

    }

    /**
     * Loads a still image straight into coverImage, center-cropped at imageWidth by imageHeight.
     * Because the target is the ImageView itself, Glide replaces any earlier request that was made
     * on the same view.
     */
    private void loadImage(final String url) {

        Glide.with(context2)
                .using(new ProgressModelLoader(new ProgressListener() {
                    @Override
                    public void progress(long bytesRead, long totalLength, boolean done, final String loadUrl) {
                        // One callback is dropped each time skipProgress has been set, and the
                        // flag is cleared as it is consumed.
                        if (skipProgress) {
                            skipProgress = false;
                            return;
                        }
                        // The ratio of bytes read so far to total length, so 30000 of 120000 bytes
                        // gives 0.25 on the progress ring.
                        final float progress = (float) bytesRead / (float) totalLength;

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingUrl = loadUrl;
                                // On completion the ring hides, loadingUrl is emptied and
                                // skipProgress is set, so the next callback from any load is
                                // ignored.
                                if (done) {
                                    progressView.setVisibility(View.GONE);
                                    loadingUrl = "";
                                    skipProgress = true;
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
                .override(imageWidth, imageHeight)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(coverImage);

    }

    /**
     * Loads url as an animated gif into a custom target kept in gifTarget, so setData can cancel
     * it; unlike loadImage there is no size override.
     */
    private void loadGif(String url) {

        gifTarget = Glide.with(getContext())
                .using(new ProgressModelLoader(new ProgressListener() {
                    @Override
                    public void progress(long bytesRead, long totalLength, boolean done, final String loadUrl) {
                        if (skipProgress) {
                            skipProgress = false;
                            return;
                        }
                        final float progress = (float) bytesRead / (float) totalLength;

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingUrl = loadUrl;
                                if (done) {
                                    progressView.setVisibility(View.GONE);
                                    loadingUrl = "";
                                    skipProgress = true;
                                } else {
                                    progressView.setVisibility(View.VISIBLE);
                                    progressView.setProgress(progress);
                                }

                            }
                        });
                    }
                })).load(url)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                        applyGif((GifDrawable) resource, glideAnimation);
                    }

                    public void applyGif(GifDrawable resource,
                                         GlideAnimation<? super GifDrawable> glideAnimation) {
                        // The drawable is set on coverImage, and the gif's first frame, blurred
                        // with a darker tint than loadBlurBackground uses, becomes the backdrop
                        // behind it.
                        if (coverImage != null) {
                            coverImage.setImageDrawable(resource);
                            blurBackground.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.getBlurBmpWithColor(resource.getFirstFrame(), 10, 0x64000000)));


                        }
                    }
                });

    }

    /**
     * Fits an image to the screen width while capping its shape between 9:16 and 16:9, and shows a
     * tag when the cap applies. Example on a 1080-wide screen: 1000 by 800 has ratio 1.25, which
     * is in range, so scale 1.08 gives a height of 864. A much taller image is capped at 1080 /
     * min and shows the vertical tag.
     */
    private void layoutImage(int width, int height) {
        imageWidth = Utils.getScreenW();
        imageHeight = height;
        float widthHeight = Utils.roundTo(width * 1.0f / height, 2);
        float min = Utils.roundTo(9 * 1.0f / 16, 2);
        float max = Utils.roundTo(16 * 1.0f / 9, 2);
        float scale = imageWidth * 1.0f / width;

        if (widthHeight >= min && widthHeight <= max) {
            imageHeight = (int) (height * scale);
            verticalTag.setVisibility(GONE);
            horizontalTag.setVisibility(GONE);
        } else {
            if (widthHeight < min) {
                imageHeight = (int) (imageWidth / min);
                verticalTag.setVisibility(VISIBLE);
                horizontalTag.setVisibility(GONE);
            } else if (widthHeight > max) {
                // A picture wider than 16:9 gets a height of width times min, the same shape as
                // the 16:9 cap, and shows the horizontal tag.
                imageHeight = (int) (imageWidth * min);
                horizontalTag.setVisibility(VISIBLE);
                verticalTag.setVisibility(GONE);
            }
        }

        setCoverSize(imageWidth, imageHeight);
    }

    /**
     * Sizes a video at full screen width with its own aspect ratio and no cap, and always hides
     * both orientation tags. For example, 1000 by 4000 has ratio 0.25, so the height becomes 1080
     * / 0.25 = 4320 on a 1080-wide screen.
     */
    private void layoutImageCrop(int width, int height) {
        verticalTag.setVisibility(GONE);
        horizontalTag.setVisibility(GONE);
        imageWidth = Utils.getScreenW();
        imageHeight = height;
        float widthHeight = Utils.roundTo(width * 1.0f / height, 2);
        float min = Utils.roundTo(9 * 1.0f / 16, 2);
        float max = Utils.roundTo(16 * 1.0f / 9, 2);
        float scale = imageWidth * 1.0f / width;

        if (widthHeight >= min && widthHeight <= max) {
            imageHeight = (int) (height * scale);
        } else {
            if (widthHeight < min) {
                imageHeight = (int) (imageWidth / widthHeight);

            } else if (widthHeight > max) {
                imageHeight = (int) (imageWidth / widthHeight);

            }
        }

        setCoverSize(imageWidth, imageHeight);
    }

    /**
     * Changes the params object that the cover image shares with the video view, then sets it back
     * on the cover so layout runs again.
     */
    public void setCoverSize(int width, int height) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) coverImage.getLayoutParams();
        params.width = width;
        params.height = height;
        coverImage.setLayoutParams(params);
    }

    public void setOnSpreadClickListener(OnSpreadClickListener listener) {
        this.spreadListener = listener;
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        this.moreListener = listener;
    }

    /**
     * Receives the bound post and the new state, 1 after a like and 0 after an unlike. It is
     * called from the request thread, and only when the server answers with code 0.
     */
    public void setOnZanClickListener(StaggerListener listener) {
        this.zanListener = listener;
    }


    public ImageView getCoverImageView() {
        return coverImage;
    }

    public ListVideoView getListVideoView() {
        return videoView;
    }

    /**
     * The video's height when stretched to screen width, or 0 with nothing bound. For example, 720
     * by 1280 on a 1080-wide screen gives 1280 * 1080 / 720 = 1920.
     */
    public float getVideoHeight() {
        float result = 0;
        if (data != null) {
            result = data.height * Utils.getScreenW() * 1.0f / data.width;
        }
        return result;
    }

    /**
     * True only for a bound post whose mediaType is "2"; false when nothing is bound.
     */
    public boolean isVideo() {
        return data == null ? false : "2".equals(data.mediaType);
    }

    /**
     * Sends the unlike request on a new thread and reports the outcome to handler2. Success lowers
     * zanCount and posts code 1. Failure posts code 2, which puts the liked icon back, then code 4
     * for no response or code 5 with the server's message.
     */
    private void unlikeOpus(final String postId) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiModels.ApiResult result = MyPageApi.unlike(Configure.getLoginUid(), postId);
                // The field is read once into a local because onDestroy can set it to null on the
                // UI thread while this request is running.
                final Handler handler2 = OpusArticleView.this.handler2;
                if (result != null && result.code == 0) {
                    zanCount--;
                    if (zanListener != null) {
                        zanListener.onPostLikeChanged(OpusArticleView.this.data, 0);
                    }
                    if (!destroyed && handler2 != null) {
                        handler2.sendEmptyMessage(1);
                    }
                } else {
                    if (!destroyed && handler2 != null) {
                        handler2.sendEmptyMessage(2);
                        if (result == null) {
                            handler2.sendEmptyMessage(4);
                        } else {
                            Message message = new Message();
                            message.obj = result.message;
                            message.what = 5;
                            handler2.sendMessage(message);
                        }
                    }

                }
            }
        }).start();
    }

    // 1 刷新点赞数；2、3 恢复点赞图标；4 网络错误提示；5 接口错误提示
    private Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the thread the handler was created with. It is the only path by which the
            // request threads change views.
            switch (msg.what) {
                case 1:
                    // A count that drops to zero hides the count text, but the dividers stay while
                    // cmtCount is positive. For example, unliking the only like on a post with 3
                    // comments removes the text and keeps both lines.
                    if (zanCount > 0) {
                        footerDivider.setVisibility(View.VISIBLE);
                        zanDivider.setVisibility(View.VISIBLE);
                        zanCountText.setVisibility(View.VISIBLE);
                        zanCountText.setText(zanCount + context2.getString(R.string.zan_count));
                    } else {
                        zanCountText.setVisibility(View.GONE);
                        if (cmtCount <= 0) {
                            zanDivider.setVisibility(View.GONE);
                            footerDivider.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 2:
                    zanIcon.setImageResource(R.drawable.zan_anim_22);
                    canZan = false;
                    break;
                case 3:
                    zanIcon.setImageResource(R.drawable.opus_zan_dark_selector);
                    canZan = true;
                    break;
                case 4:
                    DialogUtils.showToast(getContext(), context2.getString(R.string.network_dead_try_again), Toast.LENGTH_SHORT);
                    break;
                case 5:
                    DialogUtils.showToast(getContext(), (String) msg.obj, Toast.LENGTH_SHORT);
                    break;
            }

        }
    };

    /**
     * An empty link does nothing. Navigation only happens when EventTracker.check passes.
     */
    private OnLinkClickListener topicClickListener = new OnLinkClickListener() {
        @Override
        public void onLinkClick(View v, String link) {
            if (!TextUtils.isEmpty(link)) {
                // Links only navigate when ViewOnClickAction.viewOnClick passes for the topic id;
                // the link string goes unchanged to pageNavigator.navigate.
                if (ViewOnClickAction.viewOnClick(R.integer.好朋友_话题页)) {
                    AppContext.pageNavigator.navigate(link);
                }
            }
        }
    };

    /**
     * Mirrors unlikeOpus. Success raises zanCount and posts code 1. Failure posts code 3, which
     * puts the unliked icon back, then code 4 for no response or code 5 with the server's message.
     */
    private void likeOpus(final String postId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiModels.ApiResult result = MyPageApi.like(Configure.getLoginUid(), postId);
                final Handler handler2 = OpusArticleView.this.handler2;
                if (result != null && result.code == 0) {
                    zanCount++;
                    if (zanListener != null) {
                        zanListener.onPostLikeChanged(OpusArticleView.this.data, 1);
                    }
                    if (!destroyed && handler2 != null) {
                        handler2.sendEmptyMessage(1);
                    }
                } else {
                    if (!destroyed && handler2 != null) {
                        handler2.sendEmptyMessage(3);
                        if (result == null) {
                            handler2.sendEmptyMessage(4);
                        } else {
                            Message message = new Message();
                            message.obj = result.message;
                            message.what = 5;
                            handler2.sendMessage(message);
                        }
                    }

                }
            }
        }).start();

    }

    /**
     * Pending messages are removed and the handler is set to null, so request threads that finish
     * later find it null and post nothing to this view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler2 != null){
            handler2.removeCallbacksAndMessages(null);
            handler2 = null;
        }
    }
}
