/*
 * Builds a detail card for one posted work entirely in code: an author header, text with clickable
 * topic spans, a square or long content image with a download progress arc, a horizontal comment
 * barrage that advances on its own, and a like, comment, share and more action bar. setData fills
 * every view from an OpusInfo and starts the image loads through the optional ListViewImgLoader
 * instances or through Glide. View changes requested from the like worker thread go through
 * numbered mHandler messages, while the static handler drives the barrage AutoRunnable every 2000
 * ms. cmtData starts with a placeholder comment at index 0, so real comments begin at position 1
 * and position 0 means idle. setPageIn picks the statistics ids and the header layout, cmtPlay and
 * cmtStop start and stop autoplay, and close clears the pending autoplay callbacks.
 */
package com.velrivex.common.friendpage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.common.friendbytag.ShareMorePage;
import com.velrivex.common.friendpage.AutoCoverFlow.OntouchListener;
import com.velrivex.common.friendpage.CommentAutoBarrageAdapter.GalleryItem;
import com.velrivex.common.linktextview.Link;
import com.velrivex.common.linktextview1.ClickSpanBuilder;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.progress.ProgressListener;
import com.velrivex.common.progress.ProgressModelLoader;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.PageDataInfo.CmtInfo;
import com.velrivex.common.serverapi.PageDataInfo.OpusInfo;
import com.velrivex.common.serverapi.PageDataInfo.ResultMessage;
import com.velrivex.ctrls.ArcProgressBar;
import com.velrivex.ctrls.BottomDialogPage;
import com.velrivex.ctrls.CustomManageMemberDialog;
import com.velrivex.ctrls.MasterImageView;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg.OnDnImgListener;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.AppContext;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class OpusDetailShowView extends RelativeLayout {
	/**
	 * Shorthands for the MATCH_PARENT and WRAP_CONTENT layout constants used throughout initView.
	 */
	private int MP = LinearLayout.LayoutParams.MATCH_PARENT;
	private int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	private MasterImageView ivIcon;
	private ImageView ivSexIcon;
	private ImageView ivTimeIcon;
	private ImageView ivContentImage;
	private ImageView ivShareIcon;
	private ImageView mSawTooth;
	private ImageView ivTagIcon;
	private ImageView mShareIcon;
	public ImageView ivCommentIcon;
	private ImageView ivZanIcon;
	private ImageView ivLevel;
	private TextView tvName;
	private TextView tvTime;
	private TextView tvContent;
	private TextView tvShare;
	private TextView tvComeFrom;
	private TextView tvBarrage;
	private ImageView ivBarrage;
	private TextView tvTagName;
	public TextView tvComment;
	private TextView tvZan;
	private ListViewImgLoader mLoader;
	private LinearLayout llayout;
	private ImageView ivAnim;
	private OnZanClickListener listener;
	/**
	 * Pixel size asked of loader1 for the content image. It is 640 on screens wider than 720 px
	 * and 440 otherwise, and setData sets it to the screen width for long images.
	 */
	private int size = 440;
	private HorizontalScrollView tagScrollView;
	private LinearLayout namelayout;
	private LinearLayout timelayout;
	private LinearLayout zanlayout;
	private LinearLayout cmtlayout;
	private LinearLayout morelayout;
	private LinearLayout llayout1;
	private LinearLayout llayout3;
	private RelativeLayout imglayout;
	private LinearLayout llayout11;
	private LinearLayout textCmtLayout;
	private AutoCoverFlow mBarrage;
	private LinearLayout mBarrageLayout;
	public static final int FRIEND_PAGE = 100;
	/**
	 * Decides which statistics ids the click handlers report and how setData lays out the time
	 * row; it starts as FRIEND_PAGE until setPageIn changes it.
	 */
	private int page_in = FRIEND_PAGE;
	public static final int MEET_USER_SHOW = 101;
	public static final int USER_SHOW_PAGE = 102;
	public static final int OPUS_TOPIC_PAGE = 103;
	private int containId = 256;
	/**
	 * Login uid read once when the view is built; it is the requester id for the like, unlike and
	 * delete requests.
	 */
	private String mUserId = Configure.getLoginUid();
	/**
	 * True while the current user has not liked the work, so a tap on zanlayout sends a like;
	 * false makes the tap send an unlike.
	 */
	private boolean isCanZan = true;
	/**
	 * Local like count, seeded from likeCount in setData and moved by one on each like or unlike
	 * message so the label updates before the server answers.
	 */
	private int currentZanCount = 0;
	/**
	 * Handler bound to the thread that builds the view. The worker thread in the like click sends
	 * numbered messages here so that every view change runs on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Like applied: bump the count, show the lit icon and block a second like. For
			// example, a count of 4 becomes 5.
			if (msg.what == 1) {
				currentZanCount++;
				tvZan.setText("" + currentZanCount);
				ivZanIcon.setImageResource(R.drawable.opus_like_icon_light);
				isCanZan = false;
				tvZan.setVisibility(VISIBLE);
			} else if (msg.what == 2) {
				// Like removed: drop the count and blank the label once it reaches 0. For example,
				// 1 becomes 0 and the label shows an empty string.
				currentZanCount--;
				if (currentZanCount > 0) {
					tvZan.setText("" + currentZanCount);
				} else {
					tvZan.setText("");
				}
				ivZanIcon.setImageResource(R.drawable.opus_like_icon_selector);
				isCanZan = true;
				tvZan.setVisibility(VISIBLE);
			} else if (msg.what == 3) {
				isCanZan = false;
			} else if (msg.what == 4) {
				isCanZan = true;
			} else if (msg.what == 5) {
				// Hides the author header row; setHide sends this code.
				llayout1.setVisibility(View.GONE);
			} else if (msg.what == 6) {
				// Refreshes the comment label after cmtPlus. commentCount must be numeric text
				// here, and a count of 0 or below shows blank spaces.
				if (Integer.parseInt(mInfo.commentCount) > 0) {
					tvComment.setText("" + mInfo.commentCount);
				} else {
					tvComment.setText("  ");
				}
			} else if (msg.what == 7) {
				tvZan.setVisibility(View.GONE);

			} else if (msg.what == 8) {

				// Codes 8 and 9 show the message carried in the Bundle and then close the IPage
				// passed as msg.obj.
				Bundle data = msg.getData();
				Toast.makeText(getContext(), (String) data.get("message"),
						Toast.LENGTH_SHORT).show();
				AppContext.close((IPage) msg.obj);

			} else if (msg.what == 9) {
				Bundle data = msg.getData();
				Toast.makeText(getContext(), (String) data.get("message"),
						Toast.LENGTH_SHORT).show();
				AppContext.close((IPage) msg.obj);
			} else if (msg.what == 10) {
				// Shows a fixed failure text and closes the page in msg.obj.
				Toast.makeText(getContext(), "举报失败，请检查网络",
						Toast.LENGTH_SHORT).show();
				AppContext.close((IPage) msg.obj);
			} else if (msg.what == 11) {
				Toast.makeText(getContext(), "不能删除别人的作品",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 12) {
				// Hides the tag strip; setTagHide sends this code.
				tagScrollView.setVisibility(GONE);
			} else if (msg.what == 13) {
				Toast.makeText(getContext(), "点赞失败，请检查网络",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 14) {
				// Codes 14 and 15 bracket a like or unlike request. They turn the like button off
				// and back on so a second tap cannot start a parallel request.
				zanlayout.setClickable(false);
			} else if (msg.what == 15) {
				zanlayout.setClickable(true);
			}
		};
	};

	/**
	 * Static handler created on the thread that first loads this class. It is shared by every
	 * instance and runs the autoplay ticks, the delayed wrap-around and the Glide progress
	 * updates.
	 */
	private static Handler handler = new Handler();
	private PageDataInfo.OpusInfo mInfo;
	private LinearLayout tagContainer;
	/**
	 * Set when a like or unlike starts and cleared only when the server answers with code 0.
	 */
	private boolean isZanning = false;
	/**
	 * Index of the barrage item selected last; item clicks act only on this item.
	 */
	private int curPosition = 0;
	private CommentAutoBarrageAdapter adapter;
	/**
	 * Whether autoplay should advance. isThreadRun instead tracks whether an AutoRunnable tick is
	 * scheduled, and AutoRunnable needs both flags to move on.
	 */
	private boolean isBarrageRun = true;
	private AutoRunnable autoRun;
	private boolean isThreadRun = false;
	private OnSomethingClickListener mOpusDeleteBtnClickListener;
	private LinearLayout mBubbleLayout;
	/**
	 * True while a finger is on the barrage. It stops the selection logic from setting up a
	 * wrap-around that the touch handler takes care of itself.
	 */
	private boolean isDown = false;
	/**
	 * Set when the selection lands on the last comment, so the next AutoRunnable tick jumps back
	 * to index 1 instead of calling next.
	 */
	private boolean isLast = false;
	/**
	 * Placeholder kept at index 0 of cmtData. Its type "3" matches neither the text nor the
	 * sticker branch, so selecting it hides both overlays.
	 */
	private PageDataInfo.CmtInfo firstInfo;
	private int currentCmtCount = 0;
	private LinearLayout taglayout;
	/**
	 * Backing list handed to CommentAutoBarrageAdapter. Any change to it must be followed by
	 * notifyDataSetChanged.
	 */
	private List<CmtInfo> cmtData = new ArrayList<CmtInfo>();
	private LinearLayout taglayout1;
	private ArcProgressBar mProgressBar;
	/**
	 * One-shot flag for the Glide progress callback. When true, the next progress report is
	 * swallowed and the flag is reset.
	 */
	private boolean isGone = false;
	/**
	 * Background for the highlighted barrage item; initView swaps in a themed variant for UI id 2.
	 */
	private int barrage_selected_bg = R.drawable.opus_comment_barrage_selected_bg;
	private FrameLayout mContentImageLayout;
	/**
	 * Url of the Glide load that is reporting progress; it is blank when no load is in flight or
	 * after one finishes.
	 */
	private String mUrl;
	/**
	 * Item highlighted last, kept so its background and icon size can be reset when another item
	 * is selected.
	 */
	private CommentAutoBarrageAdapter.GalleryItem preItem;
	/**
	 * Comment count from the last accepted setData, used to skip rebinding the same work.
	 */
	private int cmtCount = 0;
	private RelativeLayout rlayout1;
	/**
	 * Listener for the ClickSpanBuilder spans in tvContent. It opens the clicked link held in
	 * param[0] when that text is non-empty and the statistics gate returns true.
	 */
	private OnSomethingClickListener onSomethingClickListener = new OnSomethingClickListener() {

		@Override
		public void onClick(View v, Object... param) {
			if (page_in == OPUS_TOPIC_PAGE) {
			}
			if (!TextUtils.isEmpty(param[0].toString())
					&& ViewOnClickAction.viewOnClick(R.integer.好朋友_话题页)) {
				AppContext.openLink(param[0].toString());
			}

		}
	};
	private ImageView mLongImgIcon;
	private LinearLayout alayout;
	private RelativeLayout rlayout;
	private LocationFloatView mLocationFloatView;

	/**
	 * Each constructor ends in initialize, so every child view exists before any public setter can
	 * be called.
	 */
	public OpusDetailShowView(Context context) {
		super(context);
		initialize(context);

	}

	public OpusDetailShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);

	}

	public OpusDetailShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);

	}

	private void initialize(Context context) {
		// mContext is later used by Glide and by onItemSelected.
		mContext = context;
		// For example, a 1080 px wide screen gives 640, while exactly 720 px gives 440 because the
		// test is strictly greater.
		if (Utils.getScreenW() > 720) {
			size = 640;
		} else {
			size = 440;
		}
		setBackgroundColor(0xfff0f0f0);
		firstInfo = new PageDataInfo.CmtInfo();
		firstInfo.type = "3";

		// The placeholder must be in the list before initView passes the list to the adapter.
		cmtData.add(firstInfo);

		initView(context);

	}

	public void setOnZanClickListener(OnZanClickListener l) {
		this.listener = l;
	}

	private void initView(Context context) {

		// UI id 2 selects the alternate highlight drawable; any other id uses the default.
		if (Configure.getUiId() == 2) {
			barrage_selected_bg = R.drawable.opus_comment_barrage_selected_bg_ny;
		} else {
			barrage_selected_bg = R.drawable.opus_comment_barrage_selected_bg;
		}

		// alayout is the root column. Its id lets ivAnim align to its bottom, and its 20 px bottom
		// padding can be removed with setViewPadding.
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(MP, WC);
		alayout = new LinearLayout(context);
		alayout.setId(R.id.opusdetailshowview_alayout_id);
		alayout.setPadding(0, 0, 0, Utils.getRealPixel(20));
		alayout.setOrientation(LinearLayout.VERTICAL);
		alayout.setLayoutParams(p);
		addView(alayout);


		// llayout is the white card that holds the header, text, image, tags and action bar, in
		// that order.
		RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(MP, WC);
		llayout = new LinearLayout(context);
		llayout.setBackgroundColor(Color.WHITE);
		llayout.setOrientation(LinearLayout.VERTICAL);
		llayout.setLayoutParams(p1);
		alayout.addView(llayout);
		LinearLayout.LayoutParams p11 = new LinearLayout.LayoutParams(MP, WC);
		// Header row with the avatar and the name and time column; a tap on it opens the comment
		// page.
		llayout1 = new LinearLayout(context);

		llayout1.setOrientation(LinearLayout.HORIZONTAL);
		p11.topMargin = Utils.getRealPixel(30);
		p11.bottomMargin = Utils.getRealPixel(30);
		llayout1.setLayoutParams(p11);
		llayout1.setGravity(Gravity.CENTER);
		llayout.addView(llayout1);
		ivIcon = new MasterImageView(context);
		LinearLayout.LayoutParams p12 = new LinearLayout.LayoutParams(
				Utils.getRealPixel(73), Utils.getRealPixel(73));
		p12.leftMargin = Utils.getRealPixel(30);
		p12.rightMargin = Utils.getRealPixel(16);
		ivIcon.setFocusable(false);

		llayout1.addView(ivIcon, p12);
		// Width 0 with weight 1 lets the name and time column take whatever width the avatar
		// leaves.
		LinearLayout.LayoutParams p13 = new LinearLayout.LayoutParams(
				0, WC);
		p13.weight = 1;

		llayout11 = new LinearLayout(context);
		llayout11.setOrientation(LinearLayout.VERTICAL);
		llayout11.setLayoutParams(p13);
		llayout1.addView(llayout11);

		namelayout = new LinearLayout(context);
		// namelayout and timelayout each have height 0 and weight 1, so they split the column
		// height equally.
		LinearLayout.LayoutParams p14 = new LinearLayout.LayoutParams(WC,
				0);
		p14.weight = 1;
		namelayout.setOrientation(LinearLayout.HORIZONTAL);
		namelayout.setLayoutParams(p14);
		llayout11.addView(namelayout);
		tvName = new TextView(context);
		LinearLayout.LayoutParams p15 = new LinearLayout.LayoutParams(WC,
				WC);
		tvName.setText("");
		p15.rightMargin = Utils.getRealPixel(10);
		// Fake bold makes the name bold through the paint without changing the typeface.
		TextPaint tp = tvName.getPaint();
		tp.setFakeBoldText(true);
		tvName.setTextColor(0xFF333333);
		tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.name_size));
		namelayout.addView(tvName, p15);
		ivSexIcon = new ImageView(context);
		LinearLayout.LayoutParams p16 = new LinearLayout.LayoutParams(WC,
				WC);
		p16.rightMargin = Utils.getRealPixel(10);
		p16.topMargin = Utils.getRealPixel(2);
		ivSexIcon.setImageResource(R.drawable.user_male_icon);
		p16.gravity = Gravity.CENTER_VERTICAL;
		namelayout.addView(ivSexIcon, p16);
		ivLevel = new ImageView(context);
		ivLevel.setVisibility(View.GONE);
		LinearLayout.LayoutParams p17 = new LinearLayout.LayoutParams(WC,
				WC);
		p17.gravity = Gravity.CENTER_VERTICAL;
		p17.topMargin = Utils.getRealPixel(2);
		namelayout.addView(ivLevel, p17);

		timelayout = new LinearLayout(context);
		LinearLayout.LayoutParams p18 = new LinearLayout.LayoutParams(WC,
				0);
		p18.weight = 1;
		p18.topMargin = Utils.getRealPixel(2);
		timelayout.setOrientation(LinearLayout.HORIZONTAL);
		timelayout.setLayoutParams(p18);
		llayout11.addView(timelayout);
		ivTimeIcon = new ImageView(context);
		ivTimeIcon.setVisibility(View.GONE);
		LinearLayout.LayoutParams p19 = new LinearLayout.LayoutParams(WC,
				WC);
		p19.gravity = Gravity.CENTER_VERTICAL;
		p19.rightMargin = Utils.getRealPixel(5);
		ivTimeIcon.setImageResource(R.drawable.comment_addtime_cion);
		timelayout.addView(ivTimeIcon, p19);
		tvTime = new TextView(context);
		LinearLayout.LayoutParams p110 = new LinearLayout.LayoutParams(WC,
				WC);
		p110.rightMargin = Utils.getRealPixel(10);
		tvTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		tvTime.setText("");
		tvTime.setTextColor(0xFFBBBBBB);

		timelayout.addView(tvTime, p110);
		tvComeFrom = new TextView(context);
		LinearLayout.LayoutParams p111 = new LinearLayout.LayoutParams(WC,
				WC);
		tvComeFrom.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		tvComeFrom.setText("");
		tvComeFrom.setTextColor(0xFF898989);

		timelayout.addView(tvComeFrom, p111);

		// tvContent is clickable and focusable so the ClickSpanBuilder spans set in setData
		// receive taps.
		tvContent = new TextView(context);
		LinearLayout.LayoutParams p112 = new LinearLayout.LayoutParams(MP,
				WC);
		tvContent.setText("");
		tvContent.setLineSpacing(Utils.getRealPixel(10), 1f);
		p112.bottomMargin = Utils.getRealPixel(30);
		p112.leftMargin = Utils.getRealPixel(30);
		p112.rightMargin = Utils.getRealPixel(23);
		tvContent.setTextColor(0xff4c4c4c);
		tvContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		tvContent.setClickable(true);
		tvContent.setFocusable(true);
		tvContent.setFocusableInTouchMode(true);

		llayout.addView(tvContent, p112);
		// One-pixel divider between the text and the image block.
		View line1 = new View(context);
		line1.setBackgroundColor(0xFFF0F0F0);
		LinearLayout.LayoutParams p113 = new LinearLayout.LayoutParams(MP, 1);

		llayout.addView(line1, p113);
		rlayout = new RelativeLayout(context);
		LinearLayout.LayoutParams p114 = new LinearLayout.LayoutParams(WC,
				WC);
		rlayout.setLayoutParams(p114);
		llayout.addView(rlayout);



		// Image box whose height equals the screen width, so it is square on any device. Its id
		// anchors mBarrageLayout below it.
		imglayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(MP, Utils.getScreenW());
		imglayout.setId(R.id.opusdetailshowview_imglayout_id);

		imglayout.setLayoutParams(p2);
		imglayout.setBackgroundResource(R.drawable.opus_image_border);
		rlayout.addView(imglayout);
		// Square frame holding the content image and the progress arc centred on top of it.
		mContentImageLayout = new FrameLayout(context);
		RelativeLayout.LayoutParams p3 = new LayoutParams(Utils.getScreenW()
		, Utils.getScreenW());
		imglayout.addView(mContentImageLayout, p3);
		ivContentImage = new ImageView(context);
		
		FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(Utils.getScreenW(),
		Utils.getScreenW());
		ivContentImage.setFocusable(false);
		ivContentImage.setId(R.id.opusdetailshowview_image_content_id);
		ivContentImage.setScaleType(ScaleType.FIT_CENTER);
		ivContentImage.setBackgroundColor(0xfff0f0f0);

		mContentImageLayout.addView(ivContentImage, fp);

		// Progress arc, hidden until the Glide path in setData reports download progress.
		mProgressBar = new ArcProgressBar(context);
		FrameLayout.LayoutParams fp1 = new FrameLayout.LayoutParams(WC, WC);
		fp1.gravity = Gravity.CENTER;

		mProgressBar.setArcBackgroudColor(0x33809fd8);
		mProgressBar.setStrokeWidth(Utils.getRealPixel(3));
		mProgressBar.setArcColor(0xff809fd8);
		mProgressBar.setRadius(Utils.getRealPixel(40));
		mProgressBar.setVisibility(GONE);
		mContentImageLayout.addView(mProgressBar, fp1);

		// Sawtooth strip along the bottom edge, shown only for long images.
		mSawTooth = new ImageView(context);
		RelativeLayout.LayoutParams p4 = new RelativeLayout.LayoutParams(MP, WC);
		p4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mSawTooth.setImageResource(R.drawable.opus_sawtooth_icon);
		mSawTooth.setVisibility(View.GONE);
		imglayout.addView(mSawTooth, p4);

		// The long-image badge and taglayout share the top-right corner, and setData shows at most
		// one of them.
		mLongImgIcon = new ImageView(context);
		RelativeLayout.LayoutParams p5 = new RelativeLayout.LayoutParams(WC, WC);
		p5.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		p5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		p5.rightMargin = Utils.getRealPixel(10);
		p5.topMargin = Utils.getRealPixel(10);
		mLongImgIcon.setImageResource(R.drawable.opus_longimg_icon);
		mLongImgIcon.setVisibility(View.GONE);
		imglayout.addView(mLongImgIcon, p5);

		taglayout = new LinearLayout(context);

		RelativeLayout.LayoutParams p6 = new RelativeLayout.LayoutParams(WC, WC);
		p6.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		p6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		p6.rightMargin = Utils.getRealPixel(10);
		p6.topMargin = Utils.getRealPixel(10);
		taglayout.setOrientation(LinearLayout.HORIZONTAL);
		taglayout.setGravity(Gravity.CENTER);
		// Multi-image badge; tvTagName shows the image count when a work has more than one url.
		taglayout.setBackgroundResource(R.drawable.opus_muti_img_corner_icon);
		imglayout.addView(taglayout, p6);

		ivTagIcon = new ImageView(context);
		LinearLayout.LayoutParams p115 = new LinearLayout.LayoutParams(WC,
				WC);
		ivTagIcon.setImageResource(R.drawable.opus_iamge_corner_icon);
		taglayout.addView(ivTagIcon, p115);
		tvTagName = new TextView(context);
		LinearLayout.LayoutParams p116 = new LinearLayout.LayoutParams(WC,
				WC);
		p116.leftMargin = Utils.getRealPixel(8);
		tvTagName.setText("1");
		tvTagName.setIncludeFontPadding(false);
		tvTagName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		tvTagName.setTextColor(Color.WHITE);

		taglayout.addView(tvTagName, p116);

		// Barrage row placed below the image. The negative top margin pulls it 15 scaled px up
		// over the image's bottom edge.
		mBarrageLayout = new LinearLayout(context);
		mBarrageLayout.setId(R.id.opusdetailshowview_mbarrageLayout_id);
		RelativeLayout.LayoutParams p7 = new RelativeLayout.LayoutParams(MP, WC);

		p7.addRule(RelativeLayout.BELOW, imglayout.getId());

		p7.topMargin = -Utils.getRealPixel(15);

		mBarrageLayout.setBackgroundColor(0x00ffffff);
		mBarrageLayout.setLayoutParams(p7);
		mBarrageLayout.setOrientation(LinearLayout.HORIZONTAL);
		rlayout.addView(mBarrageLayout);
		// Cover-flow strip of commenter items. An unselected alpha of 1 keeps items that are not
		// centred fully opaque.
		mBarrage = new AutoCoverFlow(context);
		LinearLayout.LayoutParams p117 = new LinearLayout.LayoutParams(MP,
				Utils.getRealPixel(120));
		mBarrage.setGravity(Gravity.CENTER_VERTICAL);
		mBarrage.setSpacing(Utils.getRealPixel(14));
		mBarrage.setUnselectedAlpha(1.0f);
		mBarrage.setSoundEffectsEnabled(false);
		mBarrageLayout.addView(mBarrage, p117);
		// One-pixel filler view under the cover flow.
		TextView tvaaa = new TextView(context);
		LinearLayout.LayoutParams p118 = new LinearLayout.LayoutParams(MP, 1);

		mBarrageLayout.addView(tvaaa, p118);
		// Text bubble column, three quarters of the screen wide and placed above the barrage. For
		// example, it is 810 px on a 1080 px screen. The negative bottom margin lets it overlap
		// the strip.
		textCmtLayout = new LinearLayout(context);
		RelativeLayout.LayoutParams p8 = new RelativeLayout.LayoutParams(
				Utils.getScreenW() * 3 / 4, WC);
		p8.addRule(RelativeLayout.CENTER_HORIZONTAL);
		p8.addRule(RelativeLayout.ABOVE, mBarrageLayout.getId());
		p8.bottomMargin = -Utils.getRealPixel(22);
		textCmtLayout.setVisibility(View.GONE);
		textCmtLayout.setOrientation(LinearLayout.VERTICAL);
		textCmtLayout.setLayoutParams(p8);
		rlayout.addView(textCmtLayout);
		mBubbleLayout = new LinearLayout(context);
		LinearLayout.LayoutParams p119 = new LinearLayout.LayoutParams(WC, WC);
		p119.gravity = Gravity.CENTER_HORIZONTAL;
		mBubbleLayout.setOrientation(LinearLayout.VERTICAL);
		mBubbleLayout.setLayoutParams(p119);
		textCmtLayout.addView(mBubbleLayout);
		tvBarrage = new TextView(context);
		LinearLayout.LayoutParams p120 = new LinearLayout.LayoutParams(WC, WC);
		p120.gravity = Gravity.CENTER_HORIZONTAL;
		tvBarrage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		tvBarrage.setTextColor(Color.BLACK);
		tvBarrage.setMaxLines(2);
		mBubbleLayout.addView(tvBarrage, p120);
		// 250 px square image above the barrage, used for sticker comments of type "2".
		ivBarrage = new ImageView(context);
		RelativeLayout.LayoutParams p9 = new RelativeLayout.LayoutParams(
				Utils.getRealPixel(250), Utils.getRealPixel(250));
		p9.addRule(RelativeLayout.CENTER_HORIZONTAL);
		p9.addRule(RelativeLayout.ABOVE, mBarrageLayout.getId());
		p9.bottomMargin = Utils.getRealPixel(22);
		ivBarrage.setScaleType(ScaleType.FIT_CENTER);
		ivBarrage.setVisibility(View.GONE);
		rlayout.addView(ivBarrage, p9);

		// Scrollable tag row without a scrollbar; message 12 hides it.
		tagScrollView = new HorizontalScrollView(context);

		LinearLayout.LayoutParams p121 = new LinearLayout.LayoutParams(MP,
				WC);
		tagScrollView.setHorizontalScrollBarEnabled(false);
		llayout.addView(tagScrollView, p121);
		taglayout1 = new LinearLayout(context);
		FrameLayout.LayoutParams fp2 = new FrameLayout.LayoutParams(WC, WC);
		taglayout1.setOrientation(LinearLayout.HORIZONTAL);
		taglayout1.setGravity(Gravity.CENTER_VERTICAL);
		taglayout1.setPadding(Utils.getRealPixel(38), 0, 0, 0);

		tagScrollView.addView(taglayout1, fp2);

		// Action bar, 92 scaled px tall. Its side padding of 10 is raw pixels, not scaled.
		llayout3 = new LinearLayout(context);
		RelativeLayout.LayoutParams p10 = new RelativeLayout.LayoutParams(MP,
				Utils.getRealPixel(92));
		llayout3.setPadding(10, 0, 10, 0);

		llayout3.setLayoutParams(p10);
		llayout3.setGravity(Gravity.CENTER_VERTICAL);
		llayout3.setOrientation(LinearLayout.HORIZONTAL);
		llayout.addView(llayout3);
		// Like button; its click starts the like or unlike request in initListener.
		zanlayout = new LinearLayout(context);
		LinearLayout.LayoutParams p122 = new LinearLayout.LayoutParams(WC, WC);
		p122.rightMargin = Utils.getRealPixel(32);
		p122.leftMargin = 10;
		p122.gravity = Gravity.CENTER;
		zanlayout.setOrientation(LinearLayout.HORIZONTAL);
		zanlayout.setLayoutParams(p122);
		llayout3.addView(zanlayout);
		ivZanIcon = new ImageView(context);
		LinearLayout.LayoutParams p123 = new LinearLayout.LayoutParams(WC,
				WC);
		p123.rightMargin = Utils.getRealPixel(2);
		zanlayout.addView(ivZanIcon, p123);
		tvZan = new TextView(context);
		LinearLayout.LayoutParams p124 = new LinearLayout.LayoutParams(WC,
				WC);
		tvZan.setText("");
		tvZan.setFocusable(false);
		p124.gravity = Gravity.CENTER;
		tvZan.setTextColor(0xffb3b3b3);
		tvZan.setTextColor(this.getResources().getColorStateList(
				R.color.opus_textview_selector));
		tvZan.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		zanlayout.addView(tvZan, p124);
		cmtlayout = new LinearLayout(context);
		LinearLayout.LayoutParams p125 = new LinearLayout.LayoutParams(WC,
				WC);
		p125.rightMargin = Utils.getRealPixel(32);
		p125.gravity = Gravity.CENTER;
		cmtlayout.setGravity(Gravity.CENTER);
		cmtlayout.setOrientation(LinearLayout.HORIZONTAL);
		cmtlayout.setLayoutParams(p125);
		llayout3.addView(cmtlayout);
		ivCommentIcon = new ImageView(context);
		LinearLayout.LayoutParams p126 = new LinearLayout.LayoutParams(WC,
				WC);
		p126.rightMargin = Utils.getRealPixel(2);
		p126.gravity = Gravity.CENTER;
		ivCommentIcon.setImageResource(R.drawable.func_btn_img_selector);
		cmtlayout.addView(ivCommentIcon, p126);
		tvComment = new TextView(context);

		LinearLayout.LayoutParams p127 = new LinearLayout.LayoutParams(WC,
				WC);
		tvComment.setText("");
		p127.gravity = Gravity.CENTER;
		tvComment.setFocusable(false);
		tvComment.setTextColor(this.getResources().getColorStateList(
				R.color.opus_textview_selector));
		tvComment.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		cmtlayout.addView(tvComment, p127);

		mShareLayout = new LinearLayout(context);
		LinearLayout.LayoutParams p128 = new LinearLayout.LayoutParams(WC, WC);
		p128.rightMargin = Utils.getRealPixel(42);
		p128.gravity = Gravity.CENTER;
		mShareLayout.setGravity(Gravity.CENTER);
		mShareLayout.setOrientation(LinearLayout.HORIZONTAL);
		mShareLayout.setLayoutParams(p128);
		llayout3.addView(mShareLayout);
		mShareIcon = new ImageView(context);

		LinearLayout.LayoutParams p129 = new LinearLayout.LayoutParams(WC,
				WC);
		p129.rightMargin = Utils.getRealPixel(12);
		p129.gravity = Gravity.CENTER;
		mShareIcon.setImageResource(R.drawable.opus_share_icon_selector);
		mShareLayout.addView(mShareIcon, p129);
		// Width 0 with weight 1 and right gravity push the more icon to the far right of the bar.
		morelayout = new LinearLayout(context);
		LinearLayout.LayoutParams p130 = new LinearLayout.LayoutParams(0, WC);

		p130.weight = 1;
		p130.leftMargin = 10;
		p130.gravity = Gravity.CENTER;
		morelayout.setGravity(Gravity.RIGHT);
		morelayout.setOrientation(LinearLayout.HORIZONTAL);
		morelayout.setLayoutParams(p130);
		llayout3.addView(morelayout);
		ivShareIcon = new ImageView(context);
		LinearLayout.LayoutParams p131 = new LinearLayout.LayoutParams(WC,
				WC);
		p131.rightMargin = Utils.getRealPixel(2);
		p131.gravity = Gravity.CENTER;
		ivShareIcon.setImageResource(R.drawable.func_btn_img_selector2);
		morelayout.addView(ivShareIcon, p131);
		tvShare = new TextView(context);

		LinearLayout.LayoutParams p132 = new LinearLayout.LayoutParams(WC,
				WC);
		tvShare.setText("");

		p132.rightMargin = Utils.getRealPixel(15);
		p132.gravity = Gravity.CENTER;
		tvShare.setTextColor(this.getResources().getColorStateList(
				R.color.opus_textview_selector));
		tvShare.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		morelayout.addView(tvShare, p132);

		// The adapter must exist before initListener, because the selection callbacks read cmtData
		// through it.
		adapter = new CommentAutoBarrageAdapter(context, cmtData);
		mBarrage.setAdapter(adapter);
		initListener(context);
		// Added last to this RelativeLayout so the rising like animation draws above the card,
		// near the bottom of alayout.
		ivAnim = new ImageView(context);
		
		RelativeLayout.LayoutParams p20 = new RelativeLayout.LayoutParams(WC,
				WC);
		p20.leftMargin = Utils.getRealPixel(10);
		p20.bottomMargin = Utils.getRealPixel(10);
		p20.addRule(RelativeLayout.ALIGN_BOTTOM,alayout.getId());
		ivAnim.setVisibility(View.GONE);
		ivAnim.setImageResource(R.drawable.opus_like_animation_icon);
		addView(ivAnim, p20);

	}

	private void initListener(final Context context) {
		// Tapping the content image opens the comment editor and passes the work id through
		// setData2.
		ivContentImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Every click handler proceeds only when ViewOnClickAction.viewOnClick returns
				// true for its statistics id.
				if (ViewOnClickAction.viewOnClick(R.integer.遇见页_用户秀_评论)) {

					IPage page = PageLoader.loadPage(
							PageLoader.PAGE_CREATECMT, getContext());
					AppContext.popup(page);
					if (mInfo != null) {
						page.callMethod("setData2", mInfo.artId);
					}
				}
			}
		});
		llayout1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (ViewOnClickAction.viewOnClick(R.integer.遇见页_用户秀_评论)) {

					IPage page = PageLoader.loadPage(
							PageLoader.PAGE_CREATECMT, getContext());
					AppContext.popup(page);
					// Unlike the image tap, this path also requires a non-empty artId and passes
					// it through setData.
					if (mInfo != null && !TextUtils.isEmpty(mInfo.artId)) {
						page.callMethod("setData", mInfo.artId);
					}
				}
			}
		});
		tvName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Opens the author's page. Only the topic page skips the statistics gate; the
				// other pages each check their own id.
				if (page_in == MEET_USER_SHOW) {
					if (ViewOnClickAction.viewOnClick(R.integer.遇见页_用户秀_点击发布人的头像)) {
						IPage page = PageLoader.loadPage(
								PageLoader.PAGE_SOMEONE, getContext());
						AppContext.popup(page);
						if (mInfo != null) {
							page.callMethod("setData", mInfo.userId);
						}
					}
				} else if (page_in == OPUS_TOPIC_PAGE) {

					IPage page = PageLoader.loadPage(PageLoader.PAGE_SOMEONE,
							getContext());
					AppContext.popup(page);
					if (mInfo != null) {
						page.callMethod("setData", mInfo.userId);
					}
				} else {
					if (!ViewOnClickAction.viewOnClick(R.integer.好朋友_详情页_点击发布人的头像)) {
						return;
					}
					IPage page = PageLoader.loadPage(PageLoader.PAGE_SOMEONE,
							getContext());
					AppContext.popup(page);
					if (mInfo != null) {
						page.callMethod("setData", mInfo.userId);
					}
				}

			}
		});
		// Like toggle. It reports a statistics id chosen by page_in, plays the rising heart only
		// when liking, and does the network call on a new thread.
		zanlayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				boolean isTongji = false;
				if (page_in == MEET_USER_SHOW) {
					isTongji = ViewOnClickAction.viewOnClick(R.integer.遇见页_用户秀_点赞);
				} else {
					isTongji = ViewOnClickAction.viewOnClick(R.integer.好朋友_详情页_点赞);
				}
				if (isTongji) {
					if (mInfo != null) {
						isZanning = true;
						if (isCanZan) {
							startAnimation();
						} else {
							ivAnim.setVisibility(GONE);
						}
						new Thread(new Runnable() {

							@Override
							public void run() {
								// Code 14 turns the button off until code 15 follows the request.
								mHandler.sendEmptyMessage(14);
								if (isCanZan) {
									// Optimistic like: code 1 updates the icon and count before
									// the request. If the reply is null, code 2 rolls it back. If
									// the server answers with an error, the view stays liked and
									// isCanZan stays false.
									mHandler.sendEmptyMessage(1);

									final ResultMessage zan = ReqData.reqZan(
											mUserId, mInfo.artId);
									mHandler.sendEmptyMessage(15);
									if (zan != null && zan.code == 0) {
										isZanning = false;
										if (listener != null) {

											// onZanClick runs on the worker thread, so a listener
											// that touches views must post to the main thread
											// itself.
											listener.onZanClick(mInfo, 1);
										}
									} else {
										// The failure toast is posted through mHandler so it shows
										// on the view's thread. A null reply gets a fixed network
										// text, and any other reply shows the server's msg.
										mHandler.post(new Runnable() {

											@Override
											public void run() {

												if (zan == null) {
													DialogUtils
															.showToast(
																	getContext(),
																	"当前网络不给力，请稍后再试",
																	Toast.LENGTH_SHORT);
												} else {
													DialogUtils.showToast(
															getContext(),
															zan.msg,
															Toast.LENGTH_SHORT);
												}
											}
										});
										if (zan == null) {

											mHandler.sendEmptyMessage(2);
										} else {
											isCanZan = false;
										}

									}
								} else {
									// Optimistic unlike mirrors the like path. Any failure, null
									// or not, sends code 1 to restore the liked state.
									mHandler.sendEmptyMessage(2);

									final ResultMessage diszan = ReqData
											.reqDisZan(mUserId, mInfo.artId);
									mHandler.sendEmptyMessage(15);
									if (diszan != null && diszan.code == 0) {
										isZanning = false;
										if (listener != null) {
											listener.onZanClick(mInfo, 0);
										}
									} else {

										mHandler.post(new Runnable() {

											@Override
											public void run() {
												if (diszan == null) {
													DialogUtils
															.showToast(
																	getContext(),
																	"当前网络不给力，请稍后再试",
																	Toast.LENGTH_SHORT);
												} else {
													DialogUtils.showToast(
															getContext(),
															diszan.msg,
															Toast.LENGTH_SHORT);
												}
											}
										});

										mHandler.sendEmptyMessage(1);
									}
								}
							}
						}).start();

					}

				}
			}
		});
		// The avatar opens the author's page after a statistics gate chosen by page_in.
		ivIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (page_in == MEET_USER_SHOW) {
					if (!ViewOnClickAction.viewOnClick(R.integer.遇见页_用户秀_点击发布人的头像)) {
						return;
					}

				} else {
					if (!ViewOnClickAction.viewOnClick(R.integer.好朋友_详情页_点击发布人的头像)) {
						return;
					}
				}
				IPage page = PageLoader.loadPage(PageLoader.PAGE_SOMEONE,
						getContext());
				AppContext.popup(page);
				if (mInfo != null) {
					page.callMethod("setData", mInfo.userId);
				}
			}
		});
		// Touching the barrage pauses autoplay on ACTION_DOWN and resumes it 2000 ms after
		// ACTION_UP.
		mBarrage.setOntouchListener(new OntouchListener() {

			@Override
			public void onTouch(MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isDown = true;
					if (autoRun != null) {
						handler.removeCallbacks(autoRun);
					}
					break;
				case MotionEvent.ACTION_UP:
					isDown = false;
					if (autoRun != null) {
						handler.postDelayed(autoRun, 2000);
					}
					// If the finger lifts on the last item, a jump back to index 1 is scheduled
					// unless the user touches again within 2000 ms. For example, 3 comments give a
					// size of 4 and a last index of 3.
					if (curPosition == cmtData.size() - 1) {
						if (!isDown && cmtData.size() > 1) {
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									if (!isDown) {
										mBarrage.setSelection(1, true);

									}
								}
							}, 2000);
						}
					}

					break;
				}
			}
		});

		mBarrage.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {

				// Placeholder taps and taps on items that are not centred are ignored; only the
				// selected comment opens its author's page.
				if (position == 0) {
					return;
				}
				if (curPosition != position) {
					return;
				}

				boolean isTongji = false;
				if (page_in == MEET_USER_SHOW) {
					isTongji = ViewOnClickAction.viewOnClick(R.integer.遇见页_用户秀_点击发布人的头像);
				} else {
					isTongji = ViewOnClickAction.viewOnClick(R.integer.好朋友_详情页_点击发布人的头像);
				}
				if (isTongji) {
					IPage page = PageLoader.loadPage(PageLoader.PAGE_SOMEONE,
							getContext());
					AppContext.popup(page);
					// Bounds check in case cmtData shrank between the selection and the click.
					if (cmtData != null && cmtData.size() > position) {
						page.callMethod("setData", cmtData.get(position).userId);
					}
				}
			}
		});
		mBarrage.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,

			int position, long id) {

				// Selection callbacks can arrive with no view, for example while the adapter is
				// empty.
				if (view == null) {
					return;
				}
				curPosition = position;
				if (cmtData.size() > 0) {
					if (cmtData.size() <= position) {
						return;
					}
					// Type "1" is a text comment. The bubble background is picked by the comment's
					// background index, and emoji are replaced at size 32 when present.
					if ("1".equals(cmtData.get(position).type)) {
						ivBarrage.setVisibility(View.GONE);
						textCmtLayout.setVisibility(View.VISIBLE);
						mBubbleLayout.setBackgroundResource(BitmapUtil
								.getBarrageByIndex(cmtData.get(position).background));
						if (new SmileyParser(context)
								.hasEmojiSmileInContext(cmtData
										.get(position).content)) {
							tvBarrage.setText(new SmileyParser(context)
									.replaceEmoji(cmtData.get(position).content,
											32));
						} else {
							tvBarrage.setText(cmtData.get(position).content);
						}
					} else if ("2".equals(cmtData.get(position).type)) {
						ivBarrage.setVisibility(View.VISIBLE);
						textCmtLayout.setVisibility(View.GONE);
						Bitmap b = null;

						b = new SmileyParser(context)
								.replaceCustomSmileyClassify(
										cmtData.get(position).content,
										cmtData.get(position).from_control_num);

						if (b != null) {
							ivBarrage.setImageBitmap(b);
						} else {
							if (mLoader != null) {
								mLoader.loadImage(ivBarrage.hashCode(),
										cmtData.get(position).url,
										Utils.getRealPixel(250),
										new OnDnImgListener() {
											@Override
											public void onProgress(String url,
													int downloadedSize,
													int totalSize) {

											}

											@Override
											public void onFinish(String url,
													String file, Bitmap bmp) {
												if (bmp != null) {
													ivBarrage
															.setImageBitmap(bmp);
												}
											}
										});

							} else {
								Glide.with(mContext)
										.load(cmtData
												.get(position).url)
										.thumbnail(0.1f)
										.override(Utils.getRealPixel(250),
												Utils.getRealPixel(250))
										.diskCacheStrategy(DiskCacheStrategy.ALL)
										.into(ivBarrage);
							}
						}
					} else {
						// Any other type, including the placeholder, hides both overlays.
						ivBarrage.setVisibility(View.GONE);
						textCmtLayout.setVisibility(View.GONE);
					}
				}

				// The adapter's item views are GalleryItem instances, which is what makes this
				// cast valid.
				GalleryItem item = (GalleryItem) view;
				// Shrink the previous item back to its 70 px icon and clear its background before
				// the new item is highlighted.
				if (preItem != null && !item.equals(preItem)) {
					preItem.llayout.setBackgroundColor(0x00ffffff);
					preItem.ivIcon.setLayoutParams(new LinearLayout.LayoutParams(
							Utils.getRealPixel(70), Utils.getRealPixel(70)));
				}
				// With only the placeholder in the list, nothing is highlighted.
				if (cmtData.size() <= 1) {
					item.llayout.setBackgroundColor(0x00ffffff);
					item.ivIcon.setLayoutParams(new LinearLayout.LayoutParams(
							Utils.getRealPixel(70), Utils.getRealPixel(70)));
				} else {
					if (position == 0) {
						item.llayout.setBackgroundColor(0x00ffffff);
						item.ivIcon.setLayoutParams(new LinearLayout.LayoutParams(
								Utils.getRealPixel(70), Utils.getRealPixel(70)));
					} else {
						// A real comment is highlighted with the themed background and a 96 px
						// icon.
						item.llayout.setBackgroundResource(barrage_selected_bg);
						item.ivIcon.setLayoutParams(new LinearLayout.LayoutParams(
								Utils.getRealPixel(96), Utils.getRealPixel(96)));
					}
				}
				preItem = item;
				// Selecting a real comment restarts autoplay if it had been stopped.
				if (!isBarrageRun && position != 0) {
					isBarrageRun = true;
					cmtPlay();
				}

				// While the finger is down, the touch handler decides the wrap-around.
				if (isDown)
					return;

				// Reaching the last comment sets isLast, so the next AutoRunnable tick returns to
				// index 1. For example, with 5 entries, selecting index 4 sets it.
				if (position == cmtData.size() - 1) {
					if (isDown)
						return;
					if (cmtData.size() > 1) {
						isLast = true;
					}

				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

				// When nothing is selected and comments exist, the first real comment is selected.
				if (cmtData.size() > 1) {
					mBarrage.setSelection(1);

				}

			}
		});
		// The share button opens the share sheet. Each target callback counts its own statistics
		// id and opens the share page with a different second argument: 2 for toweixinfriend, 3
		// for toweibo, 5 for toqqzone, 4 for toqqfriend and 1 for tofriendcircle.
		mShareLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				boolean isTongji = false;
				if (page_in == MEET_USER_SHOW) {
					isTongji = ViewOnClickAction.viewOnClick(R.integer.遇见页_用户秀_点分享);
				} else {
					isTongji = ViewOnClickAction.viewOnClick(R.integer.好朋友_详情页_点分享);
				}

				if (isTongji) {
					IPage ipage = PageLoader.loadPage(
							PageLoader.PAGE_CIRCLEREPLAYMORE, getContext());
					// The listener is handed to the sheet before it is popped up, so it is in
					// place before the first callback can fire.
					ipage.callMethod("ToShareAndBack",
							new ShareMorePage.ShareToListener() {

								@Override
								public void toweixinfriend() {
									if (page_in == MEET_USER_SHOW) {
										TongJi.add_using_count_id(R.integer.遇见页_用户秀_点分享_微信好友);
									} else {
										TongJi.add_using_count_id(R.integer.好朋友_详情页_点分享_微信好友);
									}

									IPage page = PageLoader
											.loadPage(
													PageLoader.PAGE_SHAREFROMFRIENDSHOW,
													getContext());

									// The share page is popped before setInfo is called, and
									// setInfo is skipped when no work is bound.
									AppContext.popup(page, true);
									System.out.println("----");
									if (mInfo != null) {
										System.out.println("====");
										page.callMethod("setInfo", mInfo,
												2);
									}
								}

								@Override
								public void toweibo() {

									if (page_in == MEET_USER_SHOW) {
										TongJi.add_using_count_id(R.integer.遇见页_用户秀_点分享_微博);
									} else {
										TongJi.add_using_count_id(R.integer.好朋友_详情页_点分享_微博);
									}
									IPage page = PageLoader.loadPage(
											PageLoader.PAGE_SHAREFROMFRIENDSHOW,
											getContext());

									AppContext.popup(page, true);
									if (mInfo != null) {
										page.callMethod("setInfo", mInfo,
												3);
									}

								}

								@Override
								public void toqqzone() {

									if (page_in == MEET_USER_SHOW) {
										TongJi.add_using_count_id(R.integer.遇见页_用户秀_点分享_qq空间);
									} else {
										TongJi.add_using_count_id(R.integer.好朋友_详情页_点分享_qq空间);
									}

									IPage page = PageLoader.loadPage(
											PageLoader.PAGE_SHAREFROMFRIENDSHOW,
											getContext());

									AppContext.popup(page, true);
									if (mInfo != null) {
										page.callMethod("setInfo", mInfo,
												5);
									}

								}

								@Override
								public void toqqfriend() {

									if (page_in == MEET_USER_SHOW) {
										TongJi.add_using_count_id(R.integer.遇见页_用户秀_点分享_qq好友);
									} else {
										TongJi.add_using_count_id(R.integer.好朋友_详情页_点分享_qq好友);
									}

									IPage page = PageLoader.loadPage(
											PageLoader.PAGE_SHAREFROMFRIENDSHOW,
											getContext());

									AppContext.popup(page, true);
									if (mInfo != null) {
										page.callMethod("setInfo", mInfo,
												4);
									}

								}

								@Override
								public void tofriendcircle() {

									if (page_in == MEET_USER_SHOW) {
										TongJi.add_using_count_id(R.integer.遇见页_用户秀_点分享_微信朋友圈);
									} else {
										TongJi.add_using_count_id(R.integer.好朋友_详情页_点分享_微信朋友圈);
									}

									IPage page = PageLoader.loadPage(
											PageLoader.PAGE_SHAREFROMFRIENDSHOW,
											getContext());

									AppContext.popup(page, true);
									if (mInfo != null) {
										page.callMethod("setInfo", mInfo,
												1);
									}

								}

								@Override
								public void tocancel() {

								}
							});

					AppContext.popup(ipage);

				}
			}
		});
		// The more button opens a bottom dialog. Users who are not the author get a report entry;
		// the author gets a delete entry.
		morelayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				boolean isTongji = false;
				if (page_in == MEET_USER_SHOW) {
					isTongji = ViewOnClickAction.viewOnClick(R.integer.遇见页_用户秀_点分享);
				} else {
					isTongji = ViewOnClickAction.viewOnClick(R.integer.好朋友_详情页_点分享);
				}

				if (isTongji) {
					if (mInfo != null) {
						final BottomDialogPage page = new BottomDialogPage(
								context);
						if (mInfo != null) {
							// Compares the current login uid with the work's author id. Each
							// dialog action closes the bottom dialog first.
							if (!Configure.getLoginUid().equals(mInfo.userId)) {

								page.addCustomBtn("举报", false,

										new OnClickListener() {

											@Override
											public void onClick(View v) {
												AppContext.close(page);

												if (mInfo != null) {
													IPage loadPage = PageLoader
															.loadPage(
																	PageLoader.PAGE_WEB,
																	getContext());
													AppContext.popup(
															loadPage, true);
													// The report opens the in-app web page at the
													// complaint url that ReqData builds for the article
													// id.
													loadPage.callMethod(
															"loadUrl",
															ReqData.complain(
																	"article_complain",
																	mInfo.artId),
															"举报");

												}

											}
										});

							}
						}
						if (Configure.getLoginUid().equals(mInfo.userId)) {
							page.addCustomBtn("删除", true,

									new OnClickListener() {

										@Override
										public void onClick(View v) {
											AppContext.close(page);

											// Delete needs a second confirmation. Only the
											// positive button runs DeleteOpusTask with the uid and
											// artId, in that order.
											CustomManageMemberDialog dialog = new CustomManageMemberDialog(
													getContext());
											dialog.setBlueComfirmButton(true);
											dialog.setText("", "确定删除此秀");
											dialog.setPositiveButton(
													"确定",
													new View.OnClickListener() {
														@Override
														public void onClick(
																View v) {
															new DeleteOpusTask()
																	.execute(
																			new String[] {
																					mUserId,
																					mInfo.artId });

														}
													});
											dialog.setNegativeButton("取消",
													new View.OnClickListener() {
														@Override
														public void onClick(
																View v) {
														}
													});
											dialog.show();
										}
									});
						}
						AppContext.popup(page);
					}
				}
			}
		});
	}

	/**
	 * Binds a work to the card. A null loader keeps the previous mLoader. A null loader1 switches
	 * the content image to Glide with a progress arc.
	 */
	public void setData(OpusInfo info, ListViewImgLoader loader,
			ListViewImgLoader loader1) {
		if (loader != null) {
			mLoader = loader;
		}

		// Cancel any like animation and progress left over from the previous bind. This runs even
		// when the bind is skipped.
		ivAnim.clearAnimation();
		ivAnim.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
		if (info != null) {
			// Rebinding an equal work with the same comment count returns early. For example,
			// calling twice with the same work and 3 comments does nothing the second time.
			if (info.equals(mInfo)) {
				if (info.cmtInfo.size() == cmtCount) {
					return;
				}
			}

			mInfo = info;
			int count = mInfo.cmtInfo.size();
			cmtCount = count;
			if (loader != null) {
				adapter.setLoader(loader);
			}
			// Reset the barrage to the placeholder alone, then append the new comments, so stale
			// comments never mix with the new ones.
			if (cmtData != null) {
				cmtData.clear();
				cmtData.add(firstInfo);
				adapter.notifyDataSetChanged();
			}
			if (info.cmtInfo != null && info.cmtInfo.size() > 0) {
				// AutoRunnable is only created here, not scheduled; cmtPlay or the touch handler
				// starts it.
				if (autoRun == null) {
					autoRun = new AutoRunnable();
				}
				mBarrage.setVisibility(View.VISIBLE);
				cmtData.addAll(info.cmtInfo);
				adapter.notifyDataSetChanged();
			} else {
				// With no comments, autoplay is cancelled and the whole barrage area is hidden.
				if (autoRun != null) {
					handler.removeCallbacks(autoRun);
					autoRun = null;
				}
				isThreadRun = false;
				mBarrage.setVisibility(View.GONE);
				textCmtLayout.setVisibility(View.GONE);
				ivBarrage.setVisibility(View.GONE);
			}
			// The counts may arrive as null or as the text "null". Both become "0" on the passed
			// object, so the parseInt calls below succeed.
			if ("null".equals(info.likeCount) || info.likeCount == null) {
				info.likeCount = "0";
			}
			if ("null".equals(info.commentCount) || info.commentCount == null) {
				info.commentCount = "0";
			}
			if ("null".equals(info.shareCount) || info.shareCount == null) {
				info.shareCount = "0";
			}

			// Codes 3 and 4 are queued, so isCanZan changes only after this method returns.
			currentZanCount = Integer.parseInt(info.likeCount);
			if (info.isLike == 1) {
				ivZanIcon.setImageResource(R.drawable.opus_like_icon_light);
				mHandler.sendEmptyMessage(3);
			} else if (info.isLike == 0) {
				ivZanIcon.setImageResource(R.drawable.opus_like_icon_selector);
				mHandler.sendEmptyMessage(4);
			}
			if (info.userInfo != null) {
				// A gender that matches neither value leaves the icon from the previous bind.
				if ("男".equals(info.userInfo.gender)) {
					ivSexIcon.setImageResource(R.drawable.user_male_icon);
				} else {
					if ("女".equals(info.userInfo.gender)) {
						ivSexIcon.setImageResource(R.drawable.user_female_icon);

					}
				}
			}

			if (info.userInfo != null) {
				if (!TextUtils.isEmpty(info.userInfo.level)) {
					ivLevel.setImageResource(BitmapUtil
							.getCCLevelLv(Integer.parseInt(info.userInfo.level)));
				}
			}
			tvName.setText(info.username);
			// When the source is id 1 or missing, the meet page hides the whole time row and other
			// pages show only the release time. With a source, the meet page shows only the source
			// and other pages show both.
			if (info.come_from_id == 1
					|| "null".equals(info.come_from_str)
					|| info.come_from_str == null
					|| "".equals(info.come_from_str)) {

				if (page_in == MEET_USER_SHOW) {
					timelayout.setVisibility(View.GONE);
					tvTime.setText("");
					tvComeFrom.setText("");
				} else {

					tvTime.setText(info.releaseTime);
					tvComeFrom.setText("");
				}
			} else {
				timelayout.setVisibility(View.VISIBLE);
				if (page_in == MEET_USER_SHOW) {
					tvTime.setVisibility(GONE);
					tvComeFrom.setText(info.come_from_str);
				} else {
					tvTime.setVisibility(View.VISIBLE);
					tvTime.setText(info.releaseTime);
					tvComeFrom.setText(info.come_from_str);
				}

			}
			if (info.userInfo != null) {
				if (info.userInfo.isKol == 1) {
					ivIcon.isMastar(true);
				} else {
					ivIcon.isMastar(false);
				}
			}
			
			// A count of 0 shows a blank space instead of the number.
			if (Integer.parseInt(mInfo.likeCount) > 0) {
				tvZan.setText(info.likeCount);
			} else {
				tvZan.setText(" ");
			}
			
			if (Integer.parseInt(mInfo.commentCount) > 0) {
				tvComment.setText(info.commentCount);
			} else {
				tvComment.setText("  ");
			}

			// Clear the old bitmaps first so a reused card never shows the previous work while the
			// new images load.
			ivIcon.setImageBitmap(null);
			ivContentImage.setImageBitmap(null);
			ivContentImage.setBackgroundColor(0xfff0f0f0);
			
			// Long image: full-width view whose height follows the aspect ratio, cropped to
			// centre, with the long-image badge and sawtooth instead of the count badge.
			if (info.isLongImage==1) {
				size = Utils.getScreenW();
				calculateImageViewWidthAndHeight(info.width,info.height);
				ivContentImage.setScaleType(ScaleType.CENTER_CROP);

				mLongImgIcon.setVisibility(View.VISIBLE);
				mSawTooth.setVisibility(View.VISIBLE);
				taglayout.setVisibility(View.GONE);

			} else {
				// Normal image: restore the square size and fit-centre scaling that a long image
				// may have changed.
				if (Utils.getScreenW() > 720) {
					size = 640;
				} else {
					size = 440;
				}
				ivContentImage.setLayoutParams(new FrameLayout.LayoutParams(Utils.getScreenW(), Utils.getScreenW()));
				ivContentImage.setScaleType(ScaleType.FIT_CENTER);
				mLongImgIcon.setVisibility(View.GONE);
				mSawTooth.setVisibility(View.GONE);
				
				// The count badge shows only for two or more urls; for example, 3 urls show "3".
				if (info.imgUrls != null && info.imgUrls.length > 1) {
					taglayout.setVisibility(View.VISIBLE);

					tvTagName.setText(String.valueOf(info.imgUrls.length));
				} else {
					taglayout.setVisibility(View.GONE);

				}
				
			}
			
			// Topic and link spans are built after the text is set, so they apply to the current
			// content.
			if (!TextUtils.isEmpty(info.contentSource)) {
				tvContent.setVisibility(View.VISIBLE);
				tvContent.setText(info.contentSource);
				ClickSpanBuilder.getInstance().build(tvContent)
						.setonClickListener(onSomethingClickListener);
			} else {
				tvContent.setText("");
				tvContent.setVisibility(GONE);
			}

			// The avatar callback may fire after a rebind, so a bitmap is used only if its url
			// still matches the bound work's userImage.
			if (mLoader != null) {

				mLoader.loadImage(ivIcon.getHashCode(), info.userImage,
						Utils.getRealPixel(76), new OnDnImgListener() {

							@Override
							public void onProgress(String url,
									int downloadedSize, int totalSize) {

							}

							@Override
							public void onFinish(String url, String file,
									Bitmap bmp) {

								if (bmp != null) {
									if (url.equals(mInfo.userImage)) {
										Bitmap roundBitmap = BitmapUtil
												.toRoundBitmap(bmp);
										ivIcon.setImageBitmap(roundBitmap);
									}
								}
							}
						});

			}
			// The content image is loaded as RGB_565 at size, and the same url check drops stale
			// results.
			if (loader1 != null) {
				loader1.loadImage(ivContentImage.hashCode(), info.bigImage,
						Bitmap.Config.RGB_565, size, new OnDnImgListener() {

							@Override
							public void onProgress(String url,
									int downloadedSize, int totalSize) {

							}

							@Override
							public void onFinish(String url, String file,
									Bitmap bmp) {
								if (bmp != null) {
									if (url.equals(mInfo.bigImage)) {
										ivContentImage.setBackgroundColor(
												0xffffffff);
										ivContentImage.setImageBitmap(bmp);
									}
								}
							}
						});

			} else {

				ivContentImage.setBackgroundColor(0xffffffff);
				isGone = false;

				// If another url's progress is still in flight, mUrl is blanked and isGone set, so
				// that load's next progress report is swallowed once.
				if (!TextUtils.isEmpty(mUrl) && !mUrl.equals(info.bigImage)) {
					mUrl = "";
					isGone = true;
				} else {
					isGone = false;
				}
				Glide.with(mContext).using(new ProgressModelLoader(
						new ProgressListener() {

							@Override
							public void progress(final long bytesRead,
									final long contentLength, final boolean done,
									final String url) {
								if (isGone) {
									isGone = false;
								} else {
									// Progress fraction of the download. For example, 300000 of
									// 1200000 bytes gives 0.25.
									final float percent = (float) bytesRead
											/ (float) contentLength;
									// Progress is applied through the static handler. When done is
									// true the arc hides, mUrl is blanked and isGone is set, so
									// one further report is swallowed.
									handler.post(new Runnable() {
										@Override
										public void run() {
											mUrl = url;
											if (done) {
												mProgressBar
														.setVisibility(GONE);
												mUrl = "";
												isGone = true;
											} else {
												mProgressBar
														.setVisibility(VISIBLE);
												mProgressBar.setProgress(percent);
											}
										}
									});
								}
							}
						})).load(info.bigImage).override(700, 700).fitCenter()
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.into(ivContentImage);

			}

		}
	}

	/**
	 * Sizes the content view for a long image. The width is the screen width and the height is
	 * width divided by the aspect ratio, capped at ten screen heights.
	 */
	private void calculateImageViewWidthAndHeight(int w, int h) {

		int width = Utils.getScreenW();

		float temp = (float)w/h;
		// For example, a 1080 px screen and a 1000 by 5000 image give a ratio of 0.2 and a height
		// of 5400. With a 1920 px screen the cap is 19200.
		int height = (int)(width/temp);
		if (height > Utils.getScreenH()*10) {
			height = Utils.getScreenH()*10;
		}

		FrameLayout.LayoutParams p2 = new FrameLayout.LayoutParams(width, height);
		ivContentImage.setLayoutParams(p2);
	
	
	}

	/**
	 * Builds a Link that colours #topic# text, with no underline and a 0.4 highlight alpha. A tap
	 * opens the url that mInfo.linkMap holds for the matched text.
	 */
	private Link getOpusTopicLinks() {
		Link mentions = new Link(Pattern.compile("#([^#]+)#"));
		mentions.setTextColor(Color.parseColor("#96a8d0"));
		mentions.setUnderlined(false);
		mentions.setHighlightAlpha(.4f);

		mentions.setOnClickListener(new Link.OnClickListener() {
			@Override
			public void onClick(String clickedText) {
				if (page_in == OPUS_TOPIC_PAGE) {
				}
				if (!TextUtils.isEmpty(clickedText)
						&& ViewOnClickAction.viewOnClick(R.integer.好朋友_话题页)) {
					AppContext.openLink(mInfo.linkMap.get(clickedText));
				}
			}
		});
		return mentions;
	}

	/**
	 * Removes the 20 px bottom padding that initView gives the root column.
	 */
	public void setViewPadding() {
		alayout.setPadding(0, 0, 0, 0);
	}

	/**
	 * This listener is called with morelayout as the view after a successful delete.
	 */
	public void setOnOpusBtnClick(OnSomethingClickListener l) {
		mOpusDeleteBtnClickListener = l;
	}

	private Context mContext;
	private boolean isStop;
	private LinearLayout mShareLayout;

	/**
	 * Deletes the bound work in the background. params[0] is the uid and params[1] the article id.
	 */
	class DeleteOpusTask extends AsyncTask<String, Void, ResultMessage> {
		@Override
		protected ResultMessage doInBackground(String... params) {
			return ReqData.reqDeleteOpus(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(ResultMessage result) {
			// A null result means the request failed outright; a network toast is shown and
			// nothing else happens.
			if (result == null) {
				DialogUtils.showToast(getContext(), "删除失败,请检查网络", Toast.LENGTH_SHORT,
						0);
				return;
			}
			// The delete statistic is counted for any server answer, success or not.
			TongJi.add_using_count_id(R.integer.好朋友_详情页_删除按钮);

			if (result.code != 0) {
				DialogUtils.showToast(getContext(), result.msg,
						Toast.LENGTH_SHORT, 0);
			} else {
				// On success the owner listener runs first, then the toast, then the
				// REFRESH_AFTER_DELETE_OPUS event with the article id so lists can refresh.
				if (mOpusDeleteBtnClickListener != null) {
					mOpusDeleteBtnClickListener.onClick(morelayout);
				}
				DialogUtils.showToast(getContext(), result.msg,
						Toast.LENGTH_SHORT, 1);
				Event.sendEvent(EventId.REFRESH_AFTER_DELETE_OPUS, mInfo.artId);
				super.onPostExecute(result);
			}
		}
	}

	public void setHide() {
		mHandler.sendEmptyMessage(5);
	}

	public void setContentImageClickable(boolean b) {
		ivContentImage.setClickable(b);
	}

	public void setPageIn(int page_in) {
		this.page_in = page_in;

	}

	/**
	 * Adds a newly posted comment at index 1, just after the placeholder, then selects and shows
	 * it.
	 */
	public void barrageAddComment(CmtInfo cmtInfo) {
		if (mBarrage.getVisibility() == GONE)
			mBarrage.setVisibility(VISIBLE);
		// new comments go right after the leading placeholder item
		cmtData.add(1, cmtInfo);

		notifyBarrageDataChanged();

		textCmtLayout.setVisibility(View.VISIBLE);
		mBarrage.setSelection(1);
		// If no autoplay exists yet, one is created and started here after 2000 ms, through
		// mHandler rather than the static handler.
		if (autoRun == null) {
			autoRun = new AutoRunnable();
			mHandler.postDelayed(autoRun, 2000);
			isThreadRun = true;
		}
	}

	/**
	 * Adds many comments at the end of the list and selects the first real one; unlike the single
	 * add, it does not start autoplay.
	 */
	public void barrageAddComment(List<CmtInfo> cmtInfos) {
		if (mBarrage.getVisibility() == GONE)
			mBarrage.setVisibility(VISIBLE);
		cmtData.addAll(cmtInfos);

		notifyBarrageDataChanged();

		textCmtLayout.setVisibility(View.VISIBLE);
		mBarrage.setSelection(1);
	}

	/**
	 * Removes the first comment whose content text matches. cmtInfo.content must not be null.
	 */
	public void barrageRemoveComment(CmtInfo cmtInfo) {
		for (int i = 0; i < cmtData.size(); i++) {
			if (cmtInfo.content.equals(cmtData.get(i).content)) {
				cmtData.remove(i);
				break;
			}
		}

		notifyBarrageDataChanged();

		// A size below 2 means only the placeholder is left, so the barrage and bubble are hidden.
		if (cmtData.size() < 2) {
			mBarrage.setVisibility(View.GONE);
			textCmtLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Removes the first comment whose mCmtid equals id, with the same hide rule as content
	 * removal.
	 */
	public void removeBarrageCmtForMe(int id) {
		for (int i = 0; i < cmtData.size(); i++) {
			if (id == cmtData.get(i).mCmtid) {
				cmtData.remove(i);
				break;
			}
		}

		notifyBarrageDataChanged();

		if (cmtData.size() < 2) {
			mBarrage.setVisibility(View.GONE);
			textCmtLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Starts autoplay. It only schedules a tick when none is running, so repeated calls do not
	 * stack ticks, and the first tick comes after 10 ms.
	 */
	public void cmtPlay() {
		isBarrageRun = true;
		if (!isThreadRun) {
			if (adapter != null) {
				adapter.resumeLoader();
			}
			isThreadRun = true;
			handler.postDelayed(autoRun, 10);
		}
	}

	/**
	 * Stops autoplay only when it is running: it selects the placeholder, hides the overlays,
	 * pauses the adapter's loader and drops the pending tick.
	 */
	public void cmtStop() {
		if (isThreadRun) {
			isBarrageRun = false;
			isThreadRun = false;
			mBarrage.setSelection(0);

			if (textCmtLayout.getVisibility() == VISIBLE) {
				textCmtLayout.setVisibility(View.GONE);
			}

			if (ivBarrage.getVisibility() == VISIBLE) {
				ivBarrage.setVisibility(View.GONE);
			}
			if (adapter != null) {
				adapter.pauseLoader();
			}
			if (autoRun != null) {
				handler.removeCallbacks(autoRun);
			}
		}
	}

	/**
	 * Pauses autoplay and the loader without changing the selection or the overlays; cmtPlay can
	 * restart it.
	 */
	public void stopPlay() {
		isStop = true;
		isThreadRun = false;
		isBarrageRun = false;
			if (adapter != null) {
				adapter.pauseLoader();
		}

			if (autoRun != null) {
				handler.removeCallbacks(autoRun);
			}

	}

	/**
	 * Unlike cmtStop, this always resets the selection and overlays and closes the adapter's
	 * loader instead of pausing it.
	 */
	public void closePlay() {
		mBarrage.setSelection(0);

		if (textCmtLayout.getVisibility() == VISIBLE) {
			textCmtLayout.setVisibility(View.GONE);
		}

		if (ivBarrage.getVisibility() == VISIBLE) {
			ivBarrage.setVisibility(View.GONE);
		}
		isThreadRun = false;
			if (adapter != null) {
				adapter.closeLoader();
		}
			if (autoRun != null) {
				handler.removeCallbacks(autoRun);
			}

		isBarrageRun = false;
	}

	public void setOnCmtClickListener(OnClickListener l) {
		cmtlayout.setOnClickListener(l);
	}

	public void notifyBarrageDataChanged() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Moves commentCount by one and refreshes the label. The value is not clamped: for example,
	 * "0" with false becomes "-1", which message 6 shows as blank spaces.
	 */
	public void cmtPlus(boolean b) {
		if (mInfo != null) {
			if ("null".equals(mInfo.commentCount)) {
				mInfo.commentCount = "0";
			}
			if (b) {
				mInfo.commentCount = String.valueOf(Integer
						.parseInt(mInfo.commentCount) + 1);
			} else {
				mInfo.commentCount = String.valueOf(Integer
						.parseInt(mInfo.commentCount) - 1);
			}
			mHandler.sendEmptyMessage(6);
		}
	}

	/**
	 * One autoplay tick. It runs only while isThreadRun is true and advances only while
	 * isBarrageRun is true, and each advancing tick schedules the next one 2000 ms later.
	 */
	private class AutoRunnable implements Runnable {
		@Override
		public void run() {
			if (!isThreadRun) {
				handler.removeCallbacks(autoRun);
			} else {
				if (isBarrageRun) {
					// After the last comment, the tick returns to index 1 and skips the
					// placeholder.
					if (isLast) {
						isLast = false;
						mBarrage.setSelection(1, true);
						handler.removeCallbacks(autoRun);
						handler.postDelayed(autoRun, 2000);
					} else {
						mBarrage.next();
						handler.postDelayed(autoRun, 2000);
					}
				}

			}
		}
	}

	/**
	 * Closes the adapter's loader without touching the autoplay flags.
	 */
	public void closeBarrageLoader() {
		   adapter.closeLoader();
	}

	public void setTagHide() {
		mHandler.sendEmptyMessage(12);
	}

	/**
	 * Builds a view-animation set with a shared interpolator: a 100 px rise over 500 ms, a scale
	 * from 0 to 1 around the centre over 700 ms, and a fade from 0.1 to 1 over 900 ms.
	 */
	public AnimationSet getAnimationSet() {
		AnimationSet aniSet = new AnimationSet(true);

		TranslateAnimation animation = new TranslateAnimation(0f, 0f, 0f,
				-Utils.getRealPixel(100));
		animation.setDuration(500);
		ScaleAnimation animation1 = new ScaleAnimation(0f, 1.0f, 0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation1.setDuration(700);
		AlphaAnimation animation2 = new AlphaAnimation(0.1f, 1.0f);
		animation2.setDuration(900);
		aniSet.addAnimation(animation);
		aniSet.addAnimation(animation1);
		aniSet.addAnimation(animation2);
		return aniSet;
	}

	/**
	 * Plays the rising heart with property animators. The set's 700 ms duration replaces each
	 * child's own duration, including the 500 set on the translation.
	 */
	public void startAnimation() {
		ivAnim.setVisibility(VISIBLE);

		ObjectAnimator tran = ObjectAnimator.ofFloat(ivAnim, "translationY",
				0, -Utils.getRealPixel(120));
		tran.setDuration(500);

		ObjectAnimator anSX = ObjectAnimator
				.ofFloat(ivAnim, "scaleX", 0, 1.0f);
		ObjectAnimator anSY = ObjectAnimator
				.ofFloat(ivAnim, "scaleY", 0, 1.0f);

		ObjectAnimator anA = ObjectAnimator.ofFloat(ivAnim, "alpha", 0.1f,
				1.0f);
		AnimatorSet set = new AnimatorSet();
		set.play(tran).with(anA).with(anSX).with(anSY);
		set.setDuration(700);
		set.start();
		set.addListener(new AnimatorListenerAdapter() {
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
			}

			public void onAnimationPause(Animator animation) {
				super.onAnimationPause(animation);
			}

			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// The heart is hidden when the animation ends; each start restarts translation
				// from 0.
				ivAnim.setVisibility(GONE);
			}
		});
	}
	
	/**
	 * Stops autoplay, forgets the runnable and clears every callback and message on the static
	 * handler.
	 */
	public void close(){
		cmtStop();
		if (autoRun != null) {
			autoRun = null;
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	// Shows download progress on the bar while the activity is still alive.
	private static class MyHandler extends Handler {
		/**
		 * Holds the activity weakly so messages are ignored once it is gone.
		 */
		public WeakReference<Activity> mLeakActivityRef;
		public ArcProgressBar progressBar;
		private boolean isGone;

		public MyHandler(Activity activity, ArcProgressBar progressBar,
				boolean isGone) {
			mLeakActivityRef = new WeakReference<Activity>(activity);
			this.progressBar = progressBar;
			this.isGone = isGone;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mLeakActivityRef.get() != null) {
				switch (msg.what) {
				// Code 1 carries bytes read in arg1 and total bytes in arg2. For example, 50 of
				// 200 sets the arc to 0.25, and a ratio of 1 or more hides it.
				case 1:
					// Once code 2 has set isGone, code 1 only hides the arc.
					if (isGone) {
						progressBar.setVisibility(View.GONE);
						break;
					}
					float percent = (float) msg.arg1 / (float) msg.arg2;
					progressBar.setProgress(percent);
					progressBar.setVisibility(View.VISIBLE);
					if (percent >= 1f) {
						progressBar.setVisibility(View.GONE);
					}
					break;
				case 2:
					isGone = true;
					progressBar.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		}
	}

}
