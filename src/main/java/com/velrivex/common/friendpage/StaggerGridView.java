/*
 * A grid cell that shows either a feed post (bindPost, mode 1) or a topic (bindTopic, mode 3),
 * switching badges on and off and sizing the image area from the item's dimensions. Taps are
 * routed by mode to the image browser or video player, a comment or thread page, or the author's
 * page. The like button runs its network call on a new thread and drives the button through
 * uiHandler messages 1 to 4; canLike records whether the next tap likes or unlikes. Images load
 * through Glide with a progress listener that shows the video badge once loading is done.
 */
package com.velrivex.common.friendpage;

import com.velrivex.common.progress.ProgressListener;
import com.velrivex.utils.Utils;


import com.garnefen.circle.ViewOnClickAction;

import com.garnefen.circle.Configure;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velrivex.common.friendpage.photoview.ImageBroser;
import com.velrivex.common.data.CommunityData;
import com.velrivex.common.mypage.MyPageApi;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.garnefen.circle.AppContext;
import cn.garmevio.resource.ResourceIds;

import java.util.ArrayList;
import com.velrivex.common.circle.ApiModels;
import com.velrivex.common.progress.ProgressModelLoader;

class StaggerGridView extends RelativeLayout {
    private ImageView contentImage;
    private ImageView videoIcon;
    private RelativeLayout postIconLayout;
    private RelativeLayout imgIconLayout;
    private TextView imgIconNum;
    private TextView summary;
    private RelativeLayout gifIconLayout;
    private ImageView verticalIcon;
    private RelativeLayout verticalIconLayout;
    private RelativeLayout horizontalIconLayout;
    private FrameLayout contentContainer;
    private RelativeLayout bottomContainer;
    private TextView postTitle;
    private ImageView avatar;
    private ImageView zanIcon;

    private CommunityData.FeedPost postData;
    private CommunityData.TopicData topicData;

    private int maxWidth;
    private int maxHeight;

    /**
     * Never reassigned, so it is always -1, the value of LayoutParams.MATCH_PARENT; every width
     * set from it fills the parent.
     */
    private int imageWidth = -1;

    /**
     * Created when the view is constructed, so it posts to that thread's looper; the progress
     * callback uses it to change views.
     */
    private Handler mainHandler = new Handler();

    private String progressText;
    /**
     * Set when a load reports done, so that the next progress callback is dropped once before the
     * flag is cleared.
     */
    private boolean skipNextProgress;

    //mode 1表示帖子数据，3表示话题数据
    private int mode;
    // true表示还未点赞，点击时执行点赞
    private boolean canLike = true;

    private Context context;
    private StaggerListener listener;

    public StaggerGridView(Context context) {
        super(context);
        init(context);
    }

    public StaggerGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StaggerGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 400 by 400 is the Glide size limit until adjustLayout replaces it. Topic images and GIFs
     * keep the values left by init or by an earlier adjustLayout on this view.
     */
    private void init(Context context) {
        this.context = context;
        this.maxWidth = 400;
        this.maxHeight = 400;
        bindViews();
        setListeners();
    }

    private void bindViews() {
        // Inflated without a parent, so the root's own layout attributes are dropped and addView
        // applies default parameters.
        View root = LayoutInflater.from(context).inflate(ResourceIds.Layout2.opus_topic_uptodate_itemview, null);
        addView(root);
        contentImage = (ImageView) root.findViewById(ResourceIds.Id.iv_contentimage);
        videoIcon = (ImageView) root.findViewById(ResourceIds.Id.opus_topic_new_videoplayicon);
        postIconLayout = (RelativeLayout) root.findViewById(ResourceIds.Id.post_icon_layout);
        imgIconLayout = (RelativeLayout) root.findViewById(ResourceIds.Id.img_icon_layout);
        imgIconNum = (TextView) root.findViewById(ResourceIds.Id.img_icon_num);
        summary = (TextView) root.findViewById(ResourceIds.Id.opus_topic_new_post_summary);
        gifIconLayout = (RelativeLayout) root.findViewById(ResourceIds.Id.gif_icon_layout);
        verticalIcon = (ImageView) root.findViewById(ResourceIds.Id.vertical_icon);
        verticalIcon.setClickable(false);
        verticalIconLayout = (RelativeLayout) root.findViewById(ResourceIds.Id.vertical_icon_layout);
        horizontalIconLayout = (RelativeLayout) root.findViewById(ResourceIds.Id.horizantal_icon_layout);
        contentContainer = (FrameLayout) root.findViewById(ResourceIds.Id.contenimgcontainer);
        bottomContainer = (RelativeLayout) root.findViewById(ResourceIds.Id.opus_topic_new_bottom_container);

        postTitle = (TextView) root.findViewById(ResourceIds.Id.opus_topic_post_title);
        postTitle.getPaint().setFakeBoldText(true);
        avatar = (ImageView) root.findViewById(ResourceIds.Id.opus_topic_avatar);
        zanIcon = (ImageView) root.findViewById(ResourceIds.Id.opus_topic_zan);
    }


    private void setListeners() {
        // The summary is shown only for topics with an empty cover, so this tap opens the topic
        // thread; openThread does nothing without topicData.
        summary.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openThread();
            }
        });

        bottomContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts open their comment page. Any other mode, including 0 before any bind,
                // tries the topic thread.
                if (mode == 1) {
                    openComments();
                } else {
                    openThread();
                }
            }
        });
        contentImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == 1) {
                    if (postData != null) {
                        // Media type "2" goes to the video player with videoPath and mediaUrl; any
                        // other type opens the image browser.
                        if ("2".equals(postData.mediaType)) {
                            AppContext.playVideo(postData.videoPath, postData.mediaUrl);
                        } else {
                            openImageBrowser();
                        }
                    }
                } else if (mode == 3) {
                    if (topicData != null) {
                        openThread();
                    }
                }
            }
        });

        avatar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mode == 1) {
                    if (postData != null) {
                        openUserPage(postData.userId);
                    }
                } else if (mode == 3) {
                    if (topicData!=null){
                        openUserPage(topicData.userId);
                    }
                }
            }
        });
        zanIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewOnClickAction.viewOnClick receives this event id, and the like flow runs
                // only when it returns true.
                if (ViewOnClickAction.viewOnClick(ResourceIds.EventIds.好朋友_详情页_点赞)) {
                    // The request runs on a plain new thread. Views are changed only through
                    // uiHandler messages or posts, while listener callbacks run on this worker
                    // thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Copied into a local so that release() nulling the field during a
                            // request cannot cause a null dereference; once release has run, a new
                            // tap exits here before any request.
                            final Handler uiHandler = StaggerGridView.this.uiHandler;
                            if (uiHandler == null) {
                                return;
                            }
                            // threadId stays null when nothing is bound for the current mode, and
                            // then no message is sent and no request is made.
                            String threadId = null;
                            if (mode == 1) {
                                if (postData != null) {
                                    threadId = postData.postId;
                                }
                            } else if (mode == 3) {
                                if (topicData != null) {
                                    threadId = topicData.threadId;
                                }
                            }
                            if (threadId != null) {
                                // Message 1 disables the button while the request runs, and each
                                // branch below re-enables it with message 2.
                                uiHandler.sendEmptyMessage(1);
                                // canLike is read off the UI thread at this moment. True sends a
                                // like and false an unlike, using the post APIs in mode 1 and the
                                // thread APIs in mode 3.
                                if (canLike) {
                                    final ApiModels.ApiResult result = (mode == 1 ? MyPageApi.like(Configure.getLoginUid(), threadId) : MyPageApi.likeThread(Configure.getLoginUid(), threadId));
                                    // Only code 0 counts as success; the button is then
                                    // re-enabled, switched to liked by message 3, and the listener
                                    // is told state 1.
                                    if (result != null && result.code == 0) {
                                        uiHandler.sendEmptyMessage(2);
                                        uiHandler.sendEmptyMessage(3);
                                        if (listener != null) {
                                            if (mode == 1) {
                                                listener.onPostLikeChanged(postData, 1);
                                            } else if (mode == 3) {
                                                listener.onTopicLikeChanged(topicData, 1);
                                            }
                                        }
                                    } else {
                                        // A failed like re-enables the button at once and shows
                                        // the server message, or the network string when there was
                                        // no result.
                                        uiHandler.sendEmptyMessage(2);
                                        uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (result == null) {
                                                    DialogUtils.showToast(getContext(), context.getString(ResourceIds.String.network_dead_try_again), 0);
                                                } else {
                                                    DialogUtils.showToast(getContext(), result.message, 0);
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    // Unlike mirrors the like path: on success it sends 2 then 4
                                    // and reports state 0 to the listener.
                                    final ApiModels.ApiResult result = (mode == 1 ? MyPageApi.unlike(Configure.getLoginUid(), threadId) : MyPageApi.cancelLikeThread(Configure.getLoginUid(), threadId));
                                    if (result != null && result.code == 0) {
                                        uiHandler.sendEmptyMessage(2);
                                        uiHandler.sendEmptyMessage(4);
                                        if (listener != null) {
                                            if (mode == 1) {
                                                listener.onPostLikeChanged(postData, 0);
                                            } else if (mode == 3) {
                                                listener.onTopicLikeChanged(topicData, 0);
                                            }
                                        }
                                    } else {
                                        // On failure the posted runnable re-enables the button and
                                        // shows the server message, or the fixed network text when
                                        // there was no result.
                                        uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                uiHandler.sendEmptyMessage(2);
                                                if (result == null) {
                                                    DialogUtils.showToast(getContext(), "当前网络不给力，请稍后再试", 0);
                                                } else {
                                                    DialogUtils.showToast(getContext(), result.message,0);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Each pair is [small, full]. The small entry stays null when thumbnails is null or shorter
     * than images. Browsing starts at index 0, and outside mode 1 no images are set.
     */
    private void openImageBrowser() {
        ImageBroser photoPage = new ImageBroser(getContext());
        // postData is dereferenced here, so a post must be bound; the click handler checks this
        // before calling.
        if (mode == 1 && postData.images != null) {
            ArrayList<String[]> images = new ArrayList<>();
            for (int i = 0; i < postData.images.size(); i++) {
                String[] image = new String[2];
                if (postData.thumbnails != null && i < postData.thumbnails.size()) {
                    image[0] = postData.thumbnails.get(i);
                }
                image[1] = postData.images.get(i);
                images.add(image);
            }
            photoPage.setImages(images, 0);
        }
        AppContext.pageNavigator.openPage(photoPage, 5, false);
    }


    /**
     * Resets the post badges and topic-only views first, so a view bound before keeps nothing from
     * the earlier item. A null post still sets mode 1 and hides these views, but leaves the
     * earlier postData, like state and image as they were.
     */
    public void bindPost(CommunityData.FeedPost postData) {
        mode = 1;
        postIconLayout.setVisibility(GONE);
        summary.setVisibility(GONE);
        postTitle.setVisibility(GONE);
        horizontalIconLayout.setVisibility(GONE);
        verticalIconLayout.setVisibility(GONE);

        if (postData != null) {
            this.postData = postData;
            // Both an empty URL and the literal text "null" count as no media, which hides the
            // image.
            if (!TextUtils.isEmpty(postData.mediaUrl) && !"null".equals(postData.mediaUrl)) {
                // GIFs skip the aspect checks: the container takes the post's raw height, and the
                // image takes its raw width and height.
                if (postData.mediaUrl.contains(".gif")) {
                    gifIconLayout.setVisibility(View.VISIBLE);
                    setImageContainerHeight(postData.height);
                    setImageLayoutSize(postData.width, postData.height);
                    loadImage(postData.mediaUrl);
                } else {
                    gifIconLayout.setVisibility(View.GONE);
                    adjustLayout(postData.width, postData.height);
                    loadImage(postData.mediaUrl);
                }
            } else {
                gifIconLayout.setVisibility(View.GONE);
                contentImage.setImageBitmap(null);
                contentImage.setVisibility(View.GONE);
            }

            // Media type "2" shows the video badge; loadImage also hides the badge during loading
            // and shows it again when loading is done.
            if ("2".equals(postData.mediaType)) {
                videoIcon.setVisibility(View.VISIBLE);
            } else {
                videoIcon.setVisibility(View.GONE);
            }

            if (postData.images != null) {
                // The count badge appears only for two or more images and shows the count, for
                // example "3".
                if (postData.images.size() > 1) {
                    imgIconLayout.setVisibility(VISIBLE);
                    imgIconNum.setText(String.valueOf(postData.images.size()));
                } else {
                    imgIconLayout.setVisibility(GONE);
                }
            } else {
                imgIconLayout.setVisibility(GONE);
            }

            if (postData.likeInfo != null) {
                // State 1 means liked and 0 not liked; any other value keeps canLike and the icon
                // from the previous bind.
                if (postData.likeInfo.state == 1) {
                    canLike = false;
                    zanIcon.setImageResource(ResourceIds.Drawable2.opus_new_zan_selector);
                } else if (postData.likeInfo.state == 0) {
                    canLike = true;
                    zanIcon.setImageResource(ResourceIds.Drawable2.opus_new_diszan_selector);
                }
            }

            if (postData.userInfo != null) {
                Glide.with(context).load(postData.userInfo.avatarUrl).
                        transform(new AvatarTransformation(context)).
                        into(avatar);
            }
        }
    }

    /**
     * Topics hide the post badges and always show the post icon. A null topic still sets mode 3
     * but keeps the earlier topicData.
     */
    public void bindTopic(CommunityData.TopicData topicData) {
        mode = 3;
        imgIconLayout.setVisibility(GONE);
        gifIconLayout.setVisibility(GONE);
        verticalIconLayout.setVisibility(GONE);
        horizontalIconLayout.setVisibility(GONE);
        videoIcon.setVisibility(GONE);
        postIconLayout.setVisibility(VISIBLE);
        if (topicData != null) {
            this.topicData = topicData;
            // Cover type "empty" shows the text summary in a container of getRealPixel(184)
            // instead of an image; otherwise the image fills a full-width container of
            // getRealPixel(214).
            if ("empty".equals(topicData.coverType)) {
                summary.setVisibility(VISIBLE);
                contentImage.setVisibility(GONE);
                setImageContainerHeight(Utils.getRealPixel(184));
                // Empty content leaves the summary text from an earlier bind.
                if (!TextUtils.isEmpty(topicData.content)) {
                    summary.setText(topicData.content);
                }
            } else {
                summary.setVisibility(GONE);
                contentImage.setVisibility(VISIBLE);
                setImageContainerHeight(Utils.getRealPixel(214));
                setImageLayoutSize(imageWidth, Utils.getRealPixel(214));
                loadImage(topicData.imageUrl);
            }
            if (topicData.likeState == 1) {
                canLike = false;
                zanIcon.setImageResource(ResourceIds.Drawable2.opus_new_zan_selector);
            } else if (topicData.likeState == 0) {
                canLike = true;
                zanIcon.setImageResource(ResourceIds.Drawable2.opus_new_diszan_selector);
            }
            if (topicData.userInfo != null) {
                Glide.with(context).load(topicData.userInfo.avatarUrl).
                        transform(new AvatarTransformation(context)).
                        into(avatar);
            }
            // An empty title leaves postTitle's visibility and text as they were.
            if (!TextUtils.isEmpty(topicData.title)) {
                postTitle.setVisibility(View.VISIBLE);
                postTitle.setText(topicData.title);
            }
        }
    }

    private void loadImage(final String url) {
        // Clears the old bitmap first so the earlier item's image is not shown while this one
        // loads.
        contentImage.setImageBitmap(null);
        contentImage.setVisibility(View.VISIBLE);
        // ProgressModelLoader is used as the model loader so that byte progress for this url
        // reaches the listener below.
        Glide.with(context).using(new ProgressModelLoader(new ProgressListener() {
            @Override
            public void progress(long bytesRead, long contentLength, final boolean done, final String currentUrl) {
                // After a done report, exactly one further callback is dropped before the flag
                // clears.
                if (skipNextProgress) {
                    skipNextProgress = false;
                    return;
                }
                final float progress = (float) bytesRead / contentLength;
                // Progress may arrive off the UI thread, so view changes are posted to
                // mainHandler.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressText = currentUrl;
                        // During loading the video badge is hidden; once loading is done it shows
                        // only when a post with media type "2" is held.
                        if (done) {
                            progressText = "";
                            skipNextProgress = true;
                            if (postData != null && "2".equals(postData.mediaType)) {
                                videoIcon.setVisibility(View.VISIBLE);
                            } else {
                                videoIcon.setVisibility(View.GONE);
                            }
                        } else {
                            videoIcon.setVisibility(View.GONE);
                        }
                    }
                });
            }
        })).load(url)
                .asBitmap()
                .fitCenter()
                .override(maxWidth, maxHeight)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(contentImage);
    }

    /**
     * Sizes the image area to a width of getRealPixel(320), called R here, and sets maxWidth and
     * maxHeight for Glide. Ratios between 9:16 and 16:9 scale the height: 800x600 gives 1.33 and a
     * height of 600 × R / 800 = 0.75R. A wider image, such as 1000x500 with ratio 2.0, is capped
     * at about 0.56R and shows the horizontal badge. A taller one, such as 500x1000, gets a
     * container of about 1.78R with the vertical badge, while the image itself is 2R high.
     */
    public void adjustLayout(int imageWidth, int imageHeight) {
        maxHeight = imageHeight;
        maxWidth = Utils.getRealPixel(320);
        // Float division, so a zero height gives an infinite ratio instead of throwing, and that
        // ratio takes the wide branch.
        float ratio = (float) imageWidth / imageHeight;
        ratio = Utils.roundTo(ratio, 2);
        // The bounds are rounded the same way as ratio, so an image whose rounded ratio equals
        // 9:16 or 16:9 counts as normal.
        float abnormalRatio = Utils.roundTo(9.0f / 16.0f, 2);
        float abnormalRatio2 = Utils.roundTo(16.0f / 9.0f, 2);
        float scaleRatio = (float) Utils.getRealPixel(320) / imageWidth;
        if (ratio != 1.0f && (!(ratio >= abnormalRatio) || !(ratio <= abnormalRatio2))) {
            //图片异常，上下留白处理
            if (ratio < abnormalRatio) {
                verticalIconLayout.setVisibility(VISIBLE);
                maxHeight = (int) (maxWidth / abnormalRatio);
                setImageContainerHeight(maxHeight);
                setImageLayoutSize(this.imageWidth, (int) ((1f * maxWidth * imageHeight) / imageWidth));
                // Returns early so that the shared sizing below does not overwrite the taller
                // image height with maxHeight.
                return;
            }
            //图片异常，左右留白处理
            if (ratio > abnormalRatio2) {
                maxHeight = (int) (maxWidth * abnormalRatio);
                horizontalIconLayout.setVisibility(VISIBLE);
            }
        } else {
            // scaleRatio maps the image width to R, so the height scales by the same factor.
            maxHeight = (int) (imageHeight * scaleRatio);
        }
        setImageContainerHeight(maxHeight);
        setImageLayoutSize(this.imageWidth, maxHeight);
    }

    public void setImageLayoutSize(int width, int height) {
        // The cast requires contentImage's parent in the inflated layout to be a FrameLayout; any
        // other parent throws ClassCastException.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentImage.getLayoutParams();
        params.width = width;
        params.height = height;
        contentImage.setLayoutParams(params);
    }

    public void setImageContainerHeight(int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentContainer.getLayoutParams();
        // The width always comes from imageWidth, so the container matches its parent's width; the
        // cast needs a LinearLayout parent.
        params.width = imageWidth;
        params.height = height;
        contentContainer.setLayoutParams(params);
    }

    private void openThread() {
        if (topicData != null) {
            IPage pageProxy = PageLoader.loadPage(PageLoader.PAGE_REPLAYETOPIC, context);
            // threadId must parse as a decimal int, or Integer.parseInt throws
            // NumberFormatException; the id is handed to the page before it opens.
            pageProxy.callMethod("getThreadID", Integer.parseInt(topicData.threadId));
            AppContext.pageNavigator.openPage(pageProxy, true);
        }
    }

    private void openUserPage(String userId) {
        if (userId != null) {
            IPage pageProxy = PageLoader.loadPage(PageLoader.PAGE_SOMEONE, getContext());
            // The page is opened first and given the user id afterwards.
            AppContext.pageNavigator.openPage(pageProxy, 1);
            pageProxy.callMethod("setData", userId);
        }
    }

    private void openComments() {
        if (postData != null) {
            IPage pageProxy = PageLoader.loadPage(PageLoader.PAGE_CREATECMT, getContext());
            // The page gets the post id, and false for isToCommentLayout, before it opens.
            pageProxy.callMethod("setData", postData.postId);
            pageProxy.callMethod("isToCommentLayout", false);
            AppContext.pageNavigator.openPage(pageProxy, true);
        }
    }

    /**
     * Created during field initialisation, before the constructors call init, and bound to the
     * constructing thread's looper. Codes: 1 disables the like button, 2 enables it, 3 marks the
     * item liked so the next tap unlikes, and 4 marks it unliked.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    zanIcon.setEnabled(false);
                    break;
                case 2:
                    zanIcon.setEnabled(true);
                    break;
                case 3:
                    canLike = false;
                    zanIcon.setImageResource(ResourceIds.Drawable2.opus_new_zan_selector);
                    break;
                case 4:
                    canLike = true;
                    zanIcon.setImageResource(ResourceIds.Drawable2.opus_new_diszan_selector);
                    break;
            }
        }
    };


    public void setListener(StaggerListener listener) {
        this.listener = listener;
    }

    public void release() {
        if (uiHandler != null) {
            // Removes pending messages and posted toasts, then nulls the field so later like taps
            // stop early; a request already running keeps its own copy and can still post to it.
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
    }
}
