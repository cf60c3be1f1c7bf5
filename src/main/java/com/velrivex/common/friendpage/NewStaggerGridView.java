/*
 * Shows one feed cell holding either a post's image or a topic's cover or text, plus avatar, title
 * and a like toggle. setPost or setTopic binds the data and records its kind in contentType, which
 * the click handlers branch on. For posts, adjustImageSize sizes the cell and sets the decode size
 * before loadImage starts a Glide request whose progress callbacks drive a circular progress view.
 * A like tap runs the request on a worker thread, while a shared handler makes every icon and
 * enable change through numbered messages. reset clears the bound items and cached URL before the
 * view is bound again.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velrivex.common.circle.ApiModels;
import com.velrivex.common.friendpage.photoview.ImageBroser;
import com.velrivex.common.data.CommunityData;
import com.velrivex.common.statistics.ActionTracker;
import com.velrivex.common.mypage.MyPageApi;
import com.velrivex.ctrls.CircleProgressView;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.garnefen.circle.AppContext;
import cn.garmevio.circle.R;

import java.util.ArrayList;
import com.velrivex.utils.Utils;
import com.velrivex.common.progress.ProgressModelLoader;
import com.velrivex.common.progress.ProgressListener;
import com.garnefen.circle.AppConfig;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.Configure;

/**
 * The inflated item layout is its only child, so every sub-view is looked up through itemView.
 */
class NewStaggerGridView extends RelativeLayout {
	private Context context;
	private View itemView;
	private FrameLayout contentContainer;
	private RelativeLayout bottomContainer;
	private TextView postTitle;
	private ImageView avatar;
	private ImageView contentImage;
	private ImageView videoPlayIcon;
	private ImageView zanIcon;
	private CircleProgressView progressView;

	private RelativeLayout postIconLayout;
	private RelativeLayout gifIconLayout;
	private RelativeLayout verticalIconLayout;
	private RelativeLayout horizontalIconLayout;
	private ImageView verticalIcon;

	private RelativeLayout imgIconLayout;
	private TextView imgIconNum;
	private TextView postSummary;

	private RelativeLayout zanArea;

	private String imageUrl;
	private String localPath;
	private CommunityData.FeedPost post;

	private int layoutWidth = -1;
	/**
	 * Computed once per instance as half the screen width less getRealPixel(40). It is the Glide
	 * decode width for posts and the base for the clamped heights in adjustImageSize.
	 */
	private int columnWidth = Utils.getScreenW() / 2 - Utils.getRealPixel(40);
	/**
	 * Decode size passed to Glide's override in loadImage. It is 400×400 until adjustImageSize
	 * replaces it, and setTopic never changes it, so a topic decodes at whatever size was last
	 * set.
	 */
	private int targetWidth = 400;
	private int targetHeight = 400;
	/**
	 * Set on the handler thread once a load reports done. The next progress callback is then
	 * dropped and clears it, so the first callback after completion does not show the spinner
	 * again.
	 */
	private boolean ignoreProgress;

	private int contentType; // 1 : feedpost 3 : topicItem

	private CommunityData.TopicData topicItem;
	private StaggerListener listener;
	/**
	 * True means the next tap on zanArea sends a like and false means it sends an unlike. It is
	 * written on the handler thread by the messages below and by setPost or setTopic, and read by
	 * the worker thread that the tap starts.
	 */
	private boolean liked = true;
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs the view, and the worker thread only sends to it. Codes: 1 disables and 2
	 * re-enables zanArea, 3 and 4 set the state and icon at once, and 5 and 6 do the same with the
	 * pulse animation.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					zanArea.setEnabled(false);
					break;

				case 2:
					zanArea.setEnabled(true);
					break;

				case 3:

					liked = false;
					zanIcon.setImageResource(R.drawable.opus_new_zan_selector);
					break;

				case 4:

					liked = true;
					zanIcon.setImageResource(R.drawable.opus_new_diszan_selector);
					break;

				case 5:
					liked = false;
					zanIcon.setImageResource(R.drawable.opus_new_zan_selector);

					// Re-enabling waits for onAnimationEnd because message 1 has already disabled
					// the area. A failed request still sends 2, which can enable it before the
					// pulse ends.
					ScaleAnimation animation = createZanAnimation();

					//图片不回到原来位置
					animation.setFillAfter(true);

					zanIcon.startAnimation(animation);

					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							zanIcon.clearAnimation();
							zanArea.setEnabled(true);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});
					break;

				case 6:
					liked = true;
					zanIcon.setImageResource(R.drawable.opus_new_diszan_selector);

					ScaleAnimation animation1 = createZanAnimation();

					//图片不回到原来位置
					animation1.setFillAfter(true);

					zanIcon.startAnimation(animation1);

					animation1.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							zanIcon.clearAnimation();
							zanArea.setEnabled(true);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});
					break;

				default:
					break;

			}
		}
	};

	public NewStaggerGridView(Context context) {
		super(context);
		init(context);
	}

	public NewStaggerGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NewStaggerGridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		initViews();
		initListeners();
	}

	private void initViews() {
		// Inflating with a null parent means the root's layout_ attributes are ignored, so addView
		// gives it default params.
		itemView = LayoutInflater.from(context).inflate(R.layout.opus_topic_uptodate_itemview, null);
		addView(itemView);

		contentContainer = (FrameLayout) itemView.findViewById(R.id.contenimgcontainer);
		contentImage = (ImageView) itemView.findViewById(R.id.iv_contentimage);
		videoPlayIcon = (ImageView) itemView.findViewById(R.id.opus_topic_new_videoplayicon);

		// Built in code and added last to the FrameLayout, so it draws above the content image. It
		// stays hidden until a load reports progress.
		progressView = new CircleProgressView(context);
		progressView.setId(R.id.opus_topic_new_progressbar);
		progressView.setStrokeWidth(Utils.getRealPixel(3));
		progressView.setArcColor(0xff809fd8);
		progressView.setRadius(Utils.getRealPixel(36));
		progressView.setVisibility(View.GONE);
		contentContainer.addView(progressView);

		postIconLayout = (RelativeLayout) itemView.findViewById(R.id.post_icon_layout);

		imgIconLayout = (RelativeLayout) itemView.findViewById(R.id.img_icon_layout);
		imgIconNum = (TextView) itemView.findViewById(R.id.img_icon_num);

		postSummary = (TextView) itemView.findViewById(R.id.opus_topic_new_post_summary);

		gifIconLayout = (RelativeLayout) itemView.findViewById(R.id.gif_icon_layout);
		zanArea = (RelativeLayout) itemView.findViewById(R.id.can_zan_area);
		verticalIcon = (ImageView) itemView.findViewById(R.id.vertical_icon);
		// Keeps the orientation badge from taking clicks itself.
		verticalIcon.setClickable(false);
		verticalIconLayout = (RelativeLayout) itemView.findViewById(R.id.vertical_icon_layout);

		horizontalIconLayout = (RelativeLayout) itemView.findViewById(R.id.horizantal_icon_layout);

		bottomContainer = (RelativeLayout) itemView.findViewById(R.id.opus_topic_new_bottom_container);
		postTitle = (TextView) itemView.findViewById(R.id.opus_topic_post_title);
		postTitle.getPaint().setFakeBoldText(true);

		avatar = (ImageView) itemView.findViewById(R.id.opus_topic_avatar);
		zanIcon = (ImageView) itemView.findViewById(R.id.opus_topic_zan);

		// A non-zero theme color replaces the fixed arc color set above.
		if (AppConfig.themeColor != 0) {
			progressView.setArcColor(AppConfig.themeColor);
		}
	}

	private void initListeners() {
		// contentType 1 opens the comment page. Any other value, including 0 before any binding,
		// goes to openThreadPage, which does nothing without a topic that has a threadId.
		itemView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActionTracker.track(R.string.话题_话题主页_最新页面_点击查看作品);
				if (contentType == 1) {
					openCommentPage();
				} else {
					openThreadPage();
				}
			}
		});

		postSummary.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openThreadPage();
			}
		});

		avatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only when viewOnClick returns true. The user id then comes from whichever
				// item the current contentType says is bound.
				if (ViewOnClickAction.viewOnClick(R.integer.遇见页_用户秀_点击发布人的头像)){
					if(contentType == 1){
						if(post != null){
							openUserProfile(post.userId);
						}
					}else if(contentType == 3){
						if(topicItem != null){
							openUserProfile(topicItem.userId);
						}
					}
				}
			}
		});

		zanArea.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ViewOnClickAction.viewOnClick(R.integer.好朋友_详情页_点赞)){
					// Each tap starts a new thread. The looper runs the messages in the order they
					// are sent: 1, then the immediate 5 or 6, then, only on failure, the undo pair
					// and a posted toast.
					new Thread(new Runnable() {
						@Override
						public void run() {
							handler.sendEmptyMessage(1);
							// The branch follows liked as this thread reads it when it runs.
							if (liked) {
								// The icon switches to the liked look and pulses before the server
								// answers.
								handler.sendEmptyMessage(5);
								ApiModels.ApiResult result = null;
								if (contentType == 1 && post != null) {
									result = MyPageApi.like(Configure.getLoginUid(), post.postId);
									// Success needs a non-null result with code 0. Otherwise 2 and
									// 4 re-enable the area and restore the unliked icon, and the
									// toast shows the network error string for null or the
									// server's message.
									if (result == null || result.code != 0) {
										handler.sendEmptyMessage(2);
										handler.sendEmptyMessage(4);

										final ApiModels.ApiResult finalResult = result;
										handler.post(new Runnable() {
											@Override
											public void run() {
												if (finalResult == null) {
													DialogUtils.showToast(getContext(), context.getString(R.string.network_dead_try_again), Toast.LENGTH_SHORT);
												} else {
													DialogUtils.showToast(getContext(), finalResult.message, Toast.LENGTH_SHORT);
												}
											}
										});

									} else {
										if (listener != null) {
											// The listener gets 1 after a confirmed like and 0
											// after a confirmed unlike.
											listener.onPostLikeChanged(post, 1);
										}
									}
								} else if (contentType == 3 && topicItem != null) {
									ApiModels.ApiResult result2 = MyPageApi.likeThread(Configure.getLoginUid(), topicItem.threadId);
									if (result2 == null || result2.code != 0) {
										handler.sendEmptyMessage(2);
										handler.sendEmptyMessage(4);
										final ApiModels.ApiResult finalResult1 = result2;
										handler.post(new Runnable() {
											@Override
											public void run() {
												if (finalResult1 == null) {
													DialogUtils.showToast(getContext(), context.getString(R.string.network_dead_try_again), Toast.LENGTH_SHORT);
												} else {
													DialogUtils.showToast(getContext(), finalResult1.message, Toast.LENGTH_SHORT);
												}
											}
										});
									} else {
										if (listener != null) {
											listener.onTopicLikeChanged(topicItem, 1);
										}
									}
								}
							} else {
								// Unlike path: 6 switches to the unliked look at once, and on
								// failure 3 restores the liked icon.
								handler.sendEmptyMessage(6);
								ApiModels.ApiResult result = null;
								ApiModels.ApiResult result2 = null;
								if (contentType == 1 && post != null) {
									result2 = MyPageApi.unlike(Configure.getLoginUid(), post.postId);
									if (result2 == null || result2.code != 0) {
										handler.sendEmptyMessage(3);
										handler.sendEmptyMessage(2);

										final ApiModels.ApiResult finalResult2 = result2;
										handler.post(new Runnable() {
											@Override
											public void run() {
												if (finalResult2 == null) {
													DialogUtils.showToast(getContext(), context.getString(R.string.network_dead_try_again), Toast.LENGTH_SHORT);
												} else {
													DialogUtils.showToast(getContext(), finalResult2.message, Toast.LENGTH_SHORT);
												}
											}
										});

									} else {
										if (listener != null) {
											listener.onPostLikeChanged(post, 0);
										}
									}
								} else if (contentType == 3 && topicItem != null) {
									result = MyPageApi.cancelLikeThread(Configure.getLoginUid(), topicItem.threadId);
									if (result == null || result.code != 0) {
										handler.sendEmptyMessage(3);
										handler.sendEmptyMessage(2);
										final ApiModels.ApiResult finalResult3 = result;
										handler.post(new Runnable() {
											@Override
											public void run() {
												if (finalResult3 == null) {
													DialogUtils.showToast(getContext(), context.getString(R.string.network_dead_try_again), Toast.LENGTH_SHORT);
												} else {
													DialogUtils.showToast(getContext(), finalResult3.message, Toast.LENGTH_SHORT);
												}
											}
										});
									} else {
										if (listener != null) {
											listener.onTopicLikeChanged(topicItem, 0);
										}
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
	 * Builds [thumbnail, full] pairs for feed posts. The thumbnail slot stays null when thumbnails
	 * is missing or shorter than images. Requires post and post.images to be non-null.
	 */
	private void showImageBrowser() {
		ImageBroser broser = new ImageBroser(getContext());
		if (contentType == 1) {
			ArrayList<String[]> list = new ArrayList<>();
			for (int i = 0; i < post.images.size(); i++) {
				String[] strings = new String[2];
				if(post.thumbnails != null && i < post.thumbnails.size()){
					strings[0] = post.thumbnails.get(i);
				}
				strings[1] = post.images.get(i);
				list.add(strings);
			}
			broser.setImages(list, 0);
		}

		// Opened for any contentType, but only type 1 fills in images first.
		AppContext.pageNavigator.openPage(broser, 5, false);
	}

	@NonNull
	private ScaleAnimation createZanAnimation() {
		// Grows to 120% about the view's center over 300 ms, then the single reverse repeat
		// shrinks it back, taking 600 ms in all.
		ScaleAnimation animation = new ScaleAnimation(1.0f, 1.2f, 1.0f,1.2f, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.5f);
		animation.setDuration(300);//设置动画持续时间
		animation.setRepeatCount(1);//设置重复次数
		animation.setRepeatMode(Animation.REVERSE);//设置反方向执行
		animation.setInterpolator(new LinearInterpolator());
		animation.setFillAfter(true);
		return animation;
	}

	/**
	 * 设置数据
	 * @param post
	 */
	public void setPost(CommunityData.FeedPost post){
		// Hides the summary, title and post badge, which setTopic may have shown when this view
		// held a topic.
		contentType = 1;
		postIconLayout.setVisibility(View.GONE);
		postSummary.setVisibility(View.GONE);
		progressView.setVisibility(View.GONE);
		postTitle.setVisibility(View.GONE);
		// A null post leaves the previous post, image and badges in place, with contentType still
		// 1.
		if(post != null){
			this.post = post;
			// The literal string "null" counts as no media. ".gif" anywhere in the URL shows the
			// GIF badge.
			if(!TextUtils.isEmpty(post.mediaUrl) && !"null".equals(post.mediaUrl)){
				if(post.mediaUrl.contains(".gif")){
					gifIconLayout.setVisibility(View.VISIBLE);
				}else {
					gifIconLayout.setVisibility(View.GONE);
				}
				// Must run before loadImage, because it sets the decode size that loadImage passes
				// to Glide.
				adjustImageSize(post.width, post.height);
				loadImage(post.mediaUrl);
			}
			// Runs after adjustImageSize, so a mediaType "2" post drops any orientation badge it
			// set and shows the play icon.
			if("2".equals(post.mediaType)){
				horizontalIconLayout.setVisibility(View.GONE);
				verticalIconLayout.setVisibility(View.GONE);
				videoPlayIcon.setVisibility(View.VISIBLE);
			}else {
				videoPlayIcon.setVisibility(View.GONE);
			}
			if(post.images != null ){
				// With more than one image, the count badge replaces the orientation badges. For
				// example, three images show "3".
				if(post.images.size() > 1){
					imgIconLayout.setVisibility(View.VISIBLE);
					imgIconNum.setText(String.valueOf(post.images.size()));
					verticalIconLayout.setVisibility(View.GONE);
					horizontalIconLayout.setVisibility(View.GONE);
				}else {
					imgIconLayout.setVisibility(View.GONE);
				}
			}else {
				imgIconLayout.setVisibility(View.GONE);
			}
			//是否点过赞
			if(post.likeInfo != null){
				// State 1 sets liked false, so the next tap unlikes, and 0 does the reverse. Other
				// values, or a null likeInfo, keep the state from the previous binding.
				if(post.likeInfo.state == 1){
					liked = false;
					zanIcon.setImageResource(R.drawable.opus_new_zan_selector);
				}else if(post.likeInfo.state == 0){
					liked = true;
					zanIcon.setImageResource(R.drawable.opus_new_diszan_selector);
				}
			}

			if(post.userInfo != null){
				Glide.with(context).load(post.userInfo.avatarUrl).transform(new AvatarTransformation(context)).into(avatar);
			}
		}
	}

	/**
	 * 设置数据
	 * @param topicitem
	 */
	public void setTopic(CommunityData.TopicData topicitem){
		contentType = 3;
		imgIconLayout.setVisibility(View.GONE);
		gifIconLayout.setVisibility(View.GONE);
		verticalIconLayout.setVisibility(View.GONE);
		horizontalIconLayout.setVisibility(View.GONE);
		postIconLayout.setVisibility(VISIBLE);
		progressView.setVisibility(View.GONE);
		progressView.setVisibility(View.GONE);
		if(topicitem != null){
			this.topicItem = topicitem;
			// An "empty" cover shows the text summary instead of an image.
			if("empty".equals(topicitem.coverType)){
				progressView.setVisibility(View.GONE);
				contentImage.setVisibility(View.GONE);
				postSummary.setVisibility(VISIBLE);
				// Empty content leaves whatever text the summary already had.
				if(!TextUtils.isEmpty(topicitem.content)){
					postSummary.setText(topicitem.content);
				}
			}else {
				postSummary.setVisibility(View.GONE);
				contentImage.setVisibility(VISIBLE);
				// Fixed height of getRealPixel(320), with width -1, which is MATCH_PARENT.
				setContentSize(layoutWidth, Utils.getRealPixel(320));
				loadImage(topicitem.imageUrl);
			}
			//是否点过赞
			if(topicitem.likeState == 1){
				liked = false;
				zanIcon.setImageResource(R.drawable.opus_new_zan_selector);
			}else if(topicitem.likeState == 0){
				liked = true;
				zanIcon.setImageResource(R.drawable.opus_new_diszan_selector);
			}

			if(topicitem.userInfo != null){
				Glide.with(context).load(topicitem.userInfo.avatarUrl).transform(new AvatarTransformation(context)).into(avatar);
			}
			if(!TextUtils.isEmpty(topicitem.title)){
				postTitle.setVisibility(VISIBLE);
				postTitle.setText(topicitem.title);
			}else {
				postTitle.setVisibility(View.GONE);
			}
		}
	}

	private void loadImage(String url){
		contentImage.setVisibility(VISIBLE);
		// Rebinding the same URL keeps the current bitmap and skips the request, and reset clears
		// imageUrl to force a reload. A new URL first blanks the image.
		if (TextUtils.isEmpty(imageUrl) || !imageUrl.equals(url)) {
			imageUrl = url;
			contentImage.setImageBitmap(null);
			Glide.with(context).using(new ProgressModelLoader(new ProgressListener() {
				@Override
				public void progress(long bytesRead, long contentLength, final boolean done, final String localPath) {
					if (ignoreProgress) {
						ignoreProgress = false;
					} else {
						// Computed where the callback runs, and every view change is posted to the
						// handler. For example, 512 of 2048 bytes gives 0.25.
						final float progress = (float) bytesRead / contentLength;
						handler.post(new Runnable() {
							@Override
							public void run() {
								NewStaggerGridView.this.localPath = localPath;
								// On completion the spinner hides and ignoreProgress is set. The
								// play icon returns only for a bound post with mediaType "2".
								if (done) {
									progressView.setVisibility(View.GONE);
									NewStaggerGridView.this.localPath = "";
									ignoreProgress = true;
									/**设置播放icon*/
									if(contentType == 1 && post  != null && "2".equals(post.mediaType)){
										videoPlayIcon.setVisibility(VISIBLE);
									}else {
										videoPlayIcon.setVisibility(GONE);
									}

								} else {
									// While loading, the spinner shows the fraction and the play
									// icon stays hidden.
									progressView.setVisibility(View.VISIBLE);
									progressView.setProgress(progress);
									//设置播放icon
									videoPlayIcon.setVisibility(GONE);
								}
							}
						});
					}
				}
			}))
					.load(url)
					.asBitmap()
					.centerCrop()
					.override(targetWidth, targetHeight)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(contentImage);
		}
	}

	/**
	 * Sets targetWidth and targetHeight, which also serve as Glide's decode size in loadImage, so
	 * call this before loadImage. Ratios between 9:16 and 16:9 keep the image's aspect scaled to the
	 * column width. Taller images are clamped to column width / 9:16 and flagged with the vertical
	 * icon. Wider images are clamped to column width × 9:16 and flagged with the horizontal icon.
	 */
	public void adjustImageSize(int width, int height) {
		// Width is always the column width. Each branch below replaces this height.
		targetHeight = height;
		targetWidth = columnWidth;
		float targetImgRatio = width * 1.0f / height;
		targetImgRatio = Utils.roundTo(targetImgRatio, 2);
		float shortRatio = Utils.roundTo(9 * 1.0f / 16, 2);
		float longRatio = Utils.roundTo(16 * 1.0f / 9, 2);
		// Scales the source width to getRealPixel(320), 320 of the 720 design pixels: the column
		// width, half the screen less 40. On a 1080 px screen that is 480 px, so a 1080×1350 image
		// gives scale 0.444 and height 600.
		float scale = Utils.getRealPixel(320) * 1.0f / width;

		if (targetImgRatio >= shortRatio && targetImgRatio <= longRatio) {
			verticalIconLayout.setVisibility(View.GONE);
			horizontalIconLayout.setVisibility(View.GONE);
			// The 320 scale is the column width, so the height keeps the image's aspect in the cell.
			targetHeight = (int) (height * scale);
		} else {
			// For example, a 1000×3000 image has a ratio of about 0.33, below 9:16, so it shows
			// the vertical badge and a height of columnWidth divided by shortRatio, about 1.78 ×
			// columnWidth.
			if (targetImgRatio < shortRatio) {
				 verticalIconLayout.setVisibility(View.VISIBLE);
				horizontalIconLayout.setVisibility(View.GONE);

				targetHeight = (int) (targetWidth / shortRatio);
			} else if (targetImgRatio > longRatio) {
				verticalIconLayout.setVisibility(View.GONE);
				horizontalIconLayout.setVisibility(View.VISIBLE);

				targetHeight = (int) ((targetWidth) * shortRatio);
			}
		}
		// The laid-out width stays MATCH_PARENT. targetWidth only sets the decode width.
		setContentSize(layoutWidth, targetHeight);
	}

	public void setContentSize(int width, int height) {
		// The cast holds only while contentImage sits directly in a FrameLayout. The existing
		// params object is changed and set back so the view lays out again.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentImage.getLayoutParams();
		params.width =  width;
		params.height = height;
		contentImage.setLayoutParams(params);
	}

	private void openThreadPage() {
		if (topicItem != null && !TextUtils.isEmpty(topicItem.threadId)) {
			IPage threadPageProxy = PageLoader.loadPage(PageLoader.PAGE_REPLAYETOPIC, context);
			// threadId must be numeric, since Integer.parseInt throws NumberFormatException for
			// anything else.
			threadPageProxy.callMethod("getThreadID", Integer.parseInt(topicItem.threadId));
			AppContext.pageNavigator.openPage(threadPageProxy, true);
		}

	}

	private void openUserProfile(String userId) {
		if (userId != null) {
			IPage friendPageProxy = PageLoader.loadPage(PageLoader.PAGE_SOMEONE, getContext());
			AppContext.pageNavigator.openPage(friendPageProxy);
			// The user id is passed after the page is opened, unlike the other pages, which get
			// their data before openPage.
			friendPageProxy.callMethod("setData", userId);
		}
	}

	private void openCommentPage() {
		if (post != null) {
			IPage mUseshowDetailPage = PageLoader.loadPage(PageLoader.PAGE_CREATECMT, getContext());
			// Passes postId, then false for isToCommentLayout, before the page opens.
			mUseshowDetailPage.callMethod("setData", post.postId);
			mUseshowDetailPage.callMethod("isToCommentLayout", false);
			AppContext.pageNavigator.openPage(mUseshowDetailPage, true);
		}
	}

	public void setListener(StaggerListener listener) {
		this.listener = listener;
	}

	/**
	 * With imageUrl cleared, the next loadImage reloads even an identical URL. With the items
	 * cleared, clicks and like taps send no request until the view is bound again; liked,
	 * contentType, listener and visibilities are kept.
	 */
	public void reset(){
		imageUrl = null;
		topicItem = null;
		post = null;
	}
}
