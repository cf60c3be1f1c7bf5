/*
 * Shows one thread and its replies as a paged, pull-to-refresh list, with a header for the parent
 * circle and a strip that tracks a pending post to this thread. An entry method (getNoteParamInfo
 * or either getThreadID) stores mThreadId and calls intiMethod, which builds the views and then
 * restores the strip from SpeakThreadManager. Reply pages are fetched on a worker thread and
 * applied on the UI thread through mHandler. setReplyListInfo advances the mMaxId cursor and feeds
 * the thread's own record to setThreadData, which sets the flags the menus read. Collect, top,
 * delete and complain requests use the same worker-then-Handler pattern, bus events keep the strip
 * and flags current, and onClose releases bitmaps, the loader and the listener.
 */
package com.gardenix.common.circle;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.utils.MyBitmapFactoryV2;

import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.XAlien;
import com.gardenix.common.friendbytag.GetCallBackMsg;
import com.gardenix.common.friendbytag.ShareMorePage;
import com.gardenix.common.friendpage.BitmapUtil;
import com.gardenix.common.friendpage.DialogUtils;
import com.gardenix.common.mergeadapter.MergeAdapter;
import com.gardenix.common.serverapi.ServiceUtils;
import com.gardenix.common.share.ShareCore;
import com.gardenix.ctrls.CustomAlertDialog;
import com.gardenix.ctrls.PullupRefreshListview;
import com.gardenix.ctrls.RefreshableView;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.Event;
import com.gardenix.framework.EventId;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.ImageUtils;
import com.gardenix.utils.ListViewImgLoader;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;

import java.util.ArrayList;

import org.json.JSONObject;

public class ReplayTopicNew4 extends BasePage {
	/**
	 * Shorthands for the inherited LayoutParams size constants; PAGE_SIZE is sent as page_size in
	 * every reply-list request.
	 */
	private static final int WC = LayoutParams.WRAP_CONTENT;
	private static final int MP = LayoutParams.MATCH_PARENT;
	private static final int PAGE_SIZE = 10;

	private PullupRefreshListview mListView;
	private RefreshableView mRefreshView;
	private ReplayTopicAdapter4 mTopicAdapter;
	private MergeAdapter adapter;
	private ProgressDialog mDialog;
	/**
	 * Set by a pull-down refresh and cleared in setReplyListInfo, which then replaces the list
	 * rows instead of appending them.
	 */
	private boolean isRefresh = false;
	/**
	 * Set by the REFRESH_CIRCLE_SPEAKING event; it has the same replace-instead-of-append effect
	 * in setReplyListInfo as isRefresh.
	 */
	private boolean isSpeaking = false;

	private RelativeLayout.LayoutParams rl_lp;
	private ImageView back;
	private RelativeLayout progressLayout;
	private FrameLayout cLayout;
	private TextView mCircleSpeakTv, cText, proContent, state;
	private ImageView mCircleIcon;
	public TextView mMoreTv;

	private ListViewImgLoader mLoader;
	private Handler mHandler = new Handler();
	/**
	 * Read only once, in initView, to show or hide the circle bar, so the entry methods must set
	 * it before they call intiMethod.
	 */
	private boolean mVisiableFlag = false;
	/**
	 * The record whose followId is "0" from the latest page, i.e. the thread itself; while null,
	 * the top-right menu ignores clicks.
	 */
	private CircleInfo.DetailReplayInfo detailReplayInfo = null;
	/**
	 * Top and collect flags copied from the thread record; they pick which menu items and labels
	 * the top-right menu shows.
	 */
	private boolean is_top = false;
	private boolean can_top = false;
	private boolean is_collect = false;
	/**
	 * Paging cursor sent as max_id. After a page with topic_ids "101" through "110" it holds 110,
	 * so the next pull-up asks for entries after it; 0 restarts from the top.
	 */
	private int mMaxId = 0;
	private TextView tv_title;
	private RelativeLayout defaultLayout;
	private RelativeLayout.LayoutParams p;
	private FrameLayout actionbar_layout1;

	/**
	 * Set true when the thread record carries a circle icon URL and false otherwise; when false, a
	 * tap on the circle bar shows a toast instead of opening the circle page.
	 */
	private boolean isClose = true;
	private LinearLayout.LayoutParams ll_lp;
	private String threadFirstUrl = null;
	/**
	 * Share thumbnails filled asynchronously by getimage with types 1, 2 and 3; share actions fall
	 * back to the launcher icon while one is still null.
	 */
	private Bitmap threadFirstPic = null;
	private Bitmap otherFirstPic = null;
	private Bitmap childotherFirstPic = null;
	private ImageView mReplayIv;
	private String mThreadId, mCircleId;

	/**
	 * Written by the worker thread in getReplyListInfo and read by the runnable it posts to
	 * mHandler.
	 */
	private CircleInfo.CircleDetailReplayInfos mReplyListInfos = null;
	/**
	 * The reply whose more menu was opened last; setDeleteReplayData removes list rows whose
	 * topic_id equals this reply's topic_id.
	 */
	private CircleInfo.DetailReplayInfo mDelReplayInfo;

	private ShareCore shareCore;
	/**
	 * The menu page opened last; the result handlers close it through XAlien.main.closePopupPage.
	 */
	private IPage ipage;
	private ImageView actionBtnMore;
	private FrameLayout mTopicButtom;
	private ImageView reSpeak;
	private ImageView cancleSpeak;

	public ReplayTopicNew4(Context context) {
		super(context);
	}

	public ReplayTopicNew4(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReplayTopicNew4(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Must run before any data arrives. initView creates mRefreshView, mListView and
	 * mTopicAdapter, and initListener attaches to them, so the two calls cannot be swapped. The
	 * event listener registered last is removed in onClose.
	 */
	public void initialize(Context context) {
		TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页);
		adapter = new MergeAdapter();
		mLoader = new ListViewImgLoader();
		mLoader.setMemoryCacheSize(1024 * 1024);// 1M
		mLoader.setVisibleItemCount(6);// 根据listview的情况
		// 初始化View
		initView(context);
		initListener(getContext());

		Event.addListener(mEventListener);

	}

	/**
	 * Builds the whole page in code. The action bar (id 1) sits on top, the column (id 2) below it
	 * holds the refreshable list and the bottom speak bar, and a hidden placeholder covers the
	 * same area for deleted threads.
	 */
	public void initView(Context context) {
		this.setBackgroundColor(0xfff0f0f0);

		mDialog = new ProgressDialog(context);
		mDialog.setIcon(R.drawable.progressbar_anim_dark);
		mDialog.setCancelable(true);
		mDialog.setMessage("请稍后.....");
		// actionbar
		p = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		actionbar_layout1 = (FrameLayout) LayoutInflater.from(context)
				.inflate(R.layout.action_bar, null);
		tv_title = (TextView) actionbar_layout1
				.findViewById(R.id.action_bar_title);
		tv_title.setText("帖子详情");
		actionBtnMore = (ImageView) actionbar_layout1
				.findViewById(R.id.action_more);
		actionBtnMore.setVisibility(View.VISIBLE);
		actionBtnMore.setOnClickListener(listener);
		back = (ImageView) actionbar_layout1.findViewById(R.id.action_bar_back);
		back.setOnClickListener(listener);
		// Id 1 is the anchor for the RelativeLayout.BELOW rules of the column and of
		// defaultLayout. Ids reused further down resolve only inside their own parent
		// RelativeLayout.
		actionbar_layout1.setId(1);
		this.addView(actionbar_layout1, p);

		// A one-pixel line drawn at the bottom of the action bar.
		FrameLayout.LayoutParams vParams = new FrameLayout.LayoutParams(MP, 1);
		vParams.gravity = Gravity.BOTTOM;
		View vline = new View(context);
		vline.setBackgroundColor(0xfff0f0f0);
		actionbar_layout1.addView(vline, vParams);

		p = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		p.addRule(RelativeLayout.BELOW, 1);
		LinearLayout layout = new LinearLayout(context);
		layout.setId(2);
		layout.setOrientation(LinearLayout.VERTICAL);
		this.addView(layout, p);

		AbsListView.LayoutParams lv_lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		// The first item of the MergeAdapter, so the circle bar, the progress strip and the thread
		// area scroll with the replies as a list header.
		RelativeLayout thLayout = new RelativeLayout(context);
		thLayout.setLayoutParams(lv_lp);
		adapter.addView(thLayout);

		// 圈子信息条和进度条的layout
		rl_lp = new RelativeLayout.LayoutParams(MP, WC);

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setId(1);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		thLayout.addView(linearLayout, rl_lp);

		// Circle bar 96 scaled pixels tall, holding the round icon, the single-line name cut with
		// an ellipsis, and the reply image on the right.
		ll_lp = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(96));
		cLayout = new FrameLayout(context);
		cLayout.setBackgroundColor(0xffffffff);
		cLayout.setOnClickListener(listener);
		linearLayout.addView(cLayout, ll_lp);

		FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(
				Utils.getRealPixel(60), Utils.getRealPixel(60));
		fl_lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		fl_lp.leftMargin = Utils.getRealPixel(28);
		mCircleIcon = new ImageView(context);
		mCircleIcon.setBackgroundResource(R.drawable.notice_user_img_bg);
		cLayout.addView(mCircleIcon, fl_lp);

		FrameLayout.LayoutParams fl_lp1 = new FrameLayout.LayoutParams(WC, WC);
		fl_lp1.leftMargin = Utils.getRealPixel(100);
		fl_lp1.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		cText = new TextView(context);
		cText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		cText.setTextColor(0xff4c4c4c);
		cText.setMaxEms(12);
		cText.setSingleLine();
		cText.setEllipsize(TruncateAt.END);
		cText.setText("圈子名字");
		cLayout.addView(cText, fl_lp1);

		FrameLayout.LayoutParams fl_lp2 = new FrameLayout.LayoutParams(WC, WC);
		fl_lp2.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		mReplayIv = new ImageView(context);
		mReplayIv.setBackgroundResource(R.drawable.circle_replay_selector);
		cLayout.addView(mReplayIv, fl_lp2);
		// 进度条
		View progressview = LayoutInflater.from(context).inflate(
				R.layout.circle_speak_loading, null);
		linearLayout.addView(progressview);

		sendBar = (ProgressBar) progressview
				.findViewById(R.id.speak_upload_progressbar);
		sendBar.setVisibility(View.GONE);
		// Progress values from SpeakThreadManager and SPEAK_LOADING are drawn on a 0 to 100 scale.
		sendBar.setMax(100);

		progressLayout = (RelativeLayout) progressview
				.findViewById(R.id.speak_progress_layout);
		progressLayout.setVisibility(View.GONE);
		proImgView = (ImageView) progressview
				.findViewById(R.id.speak_progress_imageview);
		proImgView01 = (ImageView) progressview
				.findViewById(R.id.speak_progress_imageview01);
		proImgView02 = (ImageView) progressview
				.findViewById(R.id.speak_progress_imageview02);
		proContent = (TextView) progressview
				.findViewById(R.id.speak_progress_content);
		reSpeak = (ImageView) progressview
				.findViewById(R.id.speak_progress_re_release);
		reSpeak.setOnClickListener(listener);
		reSpeak.setVisibility(View.GONE);
		cancleSpeak = (ImageView) progressview
				.findViewById(R.id.speak_progress_cancel);
		cancleSpeak.setOnClickListener(listener);
		state = (TextView) progressview.findViewById(R.id.speak_progress_state);
		// Only the getThreadID(int) entry sets the flag true, so only that path shows the circle
		// bar.
		if (mVisiableFlag) {
			cLayout.setVisibility(View.VISIBLE);
		} else {
			cLayout.setVisibility(View.GONE);
		}

		ll_lp = new LinearLayout.LayoutParams(MP, WC);
		LinearLayout threadLayout = new LinearLayout(context);
		threadLayout.setOrientation(LinearLayout.VERTICAL);
		threadLayout.setBackgroundColor(0xFFFFFFFF);
		linearLayout.addView(threadLayout, ll_lp);

		// Added after the header view, so reply rows follow the header in the merged list.
		mTopicAdapter = new ReplayTopicAdapter4(context, new ArrayList<>());
		adapter.addAdapter(mTopicAdapter);

		ll_lp = new LinearLayout.LayoutParams(MP, WC);
		ll_lp.weight = 1.0f;
		mRefreshView = new RefreshableView(context);
		mRefreshView.setOrientation(LinearLayout.VERTICAL);
		// Pull-down stays off until the first page lands; setReplyListInfo turns it back on.
		mRefreshView.setRefreshEnabled(false);
		mRefreshView.setLoadingBg(10);
		mRefreshView.setBackgroundColor(0xfff0f0f0);
		layout.addView(mRefreshView, ll_lp);

		ll_lp = new LinearLayout.LayoutParams(MP, MP);
		ll_lp.weight = 1.0f;
		mListView = new PullupRefreshListview(context);
		mListView.setDividerHeight(0);
		mListView.setAdapter(adapter);
		mListView.setBackgroundColor(0xfff0f0f0);
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mRefreshView.addView(mListView, ll_lp);

		// The bottom speak bar lives outside the list, so it stays fixed while replies scroll.
		mTopicButtom = (FrameLayout) LayoutInflater.from(context).inflate(
				R.layout.circle_topic_buttom, null);
		mTopicButtom.setOnClickListener(listener);
		mCircleSpeakTv = (TextView) mTopicButtom
				.findViewById(R.id.topic_speaking);
		mCircleSpeakTv.setTextColor(getResources().getColorStateList(
						R.drawable.circle_thread_info_speak_text_selector));
		layout.addView(mTopicButtom);

		// 帖子内容deleteLayout
		p = new RelativeLayout.LayoutParams(MP, MP);
		p.addRule(RelativeLayout.BELOW, 1);
		defaultLayout = new RelativeLayout(context);
		defaultLayout.setLayoutParams(p);
		defaultLayout.setBackgroundColor(0xffededed);
		defaultLayout.setVisibility(View.GONE);
		this.addView(defaultLayout);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(WC, WC);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		ImageView icon = new ImageView(context);
		icon.setImageResource(R.drawable.delete_thread_default_icon);
		// Inside defaultLayout this id anchors the text below the centred icon.
		icon.setId(1);
		defaultLayout.addView(icon, params);

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(WC, WC);
		params1.topMargin = Utils.getRealPixel(42);
		params1.addRule(RelativeLayout.BELOW, 1);
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		TextView content = new TextView(context);
		content.setText("该内容已删除");
		content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		defaultLayout.addView(content, params1);
	}

	/**
	 * Handles SPEAK_FINISH. Events for other threads are dropped. A non-zero code switches the
	 * strip to the failed look, showing the re-send button, the server message in red and the fail
	 * drawable. Code 0 leaves the strip as it is.
	 */
	private void speakResult(SpeakThreadManager.SpeakInfo speakInfo) {
		if (TextUtils.isEmpty(mThreadId)
				|| speakInfo.mThreadId != Integer.valueOf(mThreadId)) {
			return;
		}
		if (speakInfo != null && speakInfo.code != 0) {
			// Narrower content text (11 ems instead of 14) leaves room for the re-send button.
			proContent.setMaxEms(11);
			reSpeak.setVisibility(View.VISIBLE);
			state.setText(speakInfo.message);
			state.setTextColor(0xffff6666);
			sendBar.setProgressDrawable(getResources().getDrawable(
					R.drawable.circle_fail_progress_bg));
		}
	}

	/**
	 * Handles each SPEAK_LOADING update for this thread. It shows the strip in its sending look
	 * with uploadSize as progress.
	 */
	private void visitLoadView(final Integer uploadSize,
			final SpeakThreadManager.SpeakInfo speakInfo) {
		if (TextUtils.isEmpty(mThreadId)
				|| speakInfo.mThreadId != Integer.valueOf(mThreadId)) {
			return;
		}
		sendBar.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.VISIBLE);
		sendBar.setProgressDrawable(getResources().getDrawable(
				R.drawable.circle_progress_bg));
		sendBar.setProgress(uploadSize);
		state.setText("正在发送");
		state.setTextColor(0xff000000);
		reSpeak.setVisibility(View.GONE);
		proContent.setMaxEms(14);
		proContent.setText(speakInfo.content);
		// Thumbnails are decoded only when the manager flags new images and the post is not a
		// re-send. The flag is cleared right after, so later progress ticks skip the decode.
		if (SpeakThreadManager.getInstance().getUpdateSpeakImage()) {
			if (!SpeakThreadManager.getInstance().getIsReSpeakThread()) {
				setProgressImage(speakInfo.imgs);
				SpeakThreadManager.getInstance().setUpdateSpeakImage(false);
			}
		}
	}

	/**
	 * Wires pull-down refresh, pull-up paging and the per-reply more menu.
	 */
	public void initListener(Context context) {
		mRefreshView.setRefreshListener(new RefreshableView.RefreshListener() {
			@Override
			public void onRefresh(RefreshableView view) {
				// Resetting the cursor with isRefresh makes the next page replace the list. The
				// pull-up path keeps mMaxId and appends the next page instead.
				mMaxId = 0;
				isRefresh = true;
				/* 请求数据 */
				mRefreshView.setRefreshEnabled(false);
				getReplyListInfo();
			}

			@Override
			public void onDownHeight(int hight) {
			}
		});
		mListView
				.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
					@Override
					public void onPullupRefresh() {
						// 请求下一页数据
						getReplyListInfo();
						mRefreshView.setRefreshEnabled(false);
						mListView.isLoadingMore();
					}
				});
		mTopicAdapter
				.deleteFirFloorReplay4(new ReplayTopicAdapter4.DeleteReplayListener4() {
					@Override
					public void openMore(CircleInfo.DetailReplayInfo more_info) {
						// The previous reply's thumbnail is recycled before a new one is fetched
						// into the same field.
						if (childotherFirstPic != null) {
							childotherFirstPic.recycle();
							childotherFirstPic = null;
						}
						TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多);
						Log.i("lwjTag",
								"圈子首页／圈子主页／帖子主页／单层楼_点更多");
						mDelReplayInfo = more_info;
						// The download starts only once the thread record is loaded, but it
						// fetches the tapped reply's share image as type 3.
						if (detailReplayInfo != null) {
							getimage(mDelReplayInfo.oneThreadInfo.ot_share_img_url, 3);
						}
						shareCore = ShareCore.getInstance(getContext());
						// Loads the shared menu page, hands it the share listener through
						// "ToShareAndBack", adds extra items with "addItem", then pops it up.
						ipage = PageLoader
								.loadPage(1280187, getContext());
						ipage.callMethod("ToShareAndBack",
								new ShareMorePage.ShareToListener() {

									@Override
									public void toweixinfriend() {
										TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_微信好友);
										Log.i("lwjTag",
												"圈子首页／圈子主页／帖子主页／单层楼_点更多／微信好友");
										Bitmap thumb = BitmapFactory
												.decodeResource(getResources(),
														R.drawable.ic_launcher_square);

										// The thumbnail download is asynchronous, so a quick tap
										// shares the launcher icon instead. true selects the
										// friend target in toweixin.
										toweixin(childotherFirstPic == null ? thumb : childotherFirstPic, mDelReplayInfo.oneThreadInfo.ot_share_url,
												mDelReplayInfo.oneThreadInfo.ot_content,
												mDelReplayInfo.oneThreadInfo.ot_title, true);
									}

									@Override
									public void toweibo() {
										TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_微博);
										Log.i("lwjTag",
												"圈子首页／圈子主页／帖子主页／单层楼_点更多／微博");
										shareSendListner();
										GetCallBackMsg mCallBackMsg = new GetCallBackMsg(getContext());
										XAlien.main.popupPage(mCallBackMsg);
										if (null != detailReplayInfo) {
											// Fills slot 2 of ShareCore's static text arrays, the
											// same index passed to sharetosinabySSO below.
											ShareCore.Weibotitle[2] = mDelReplayInfo.oneThreadInfo.ot_title;
											ShareCore.Weibodec[2] = mDelReplayInfo.oneThreadInfo.ot_content;
											ShareCore.WeiboWenAn[2] = "#" + mDelReplayInfo.oneThreadInfo.ot_other_title + "#" + mDelReplayInfo.oneThreadInfo.ot_other_text;
										}
										shareCore.sharetosinabySSO(mDelReplayInfo.oneThreadInfo.ot_share_url, "", 2,
												childotherFirstPic);
									}

									@Override
									public void toqqzone() {
										TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_qq空间);
										Log.i("lwjTag",
												"圈子首页／圈子主页／帖子主页／单层楼_点更多／qq空间");
										shareSendListner();
										// An empty share image URL falls back to pathUrl, the temp
										// copy of the launcher icon.
										shareCore.shareToQZone(mDelReplayInfo.oneThreadInfo.ot_content,
												mDelReplayInfo.oneThreadInfo.ot_title,
												mDelReplayInfo.oneThreadInfo.ot_share_img_url.length() > 0 ? mDelReplayInfo.oneThreadInfo.ot_share_img_url
														: pathUrl,
												mDelReplayInfo.oneThreadInfo.ot_share_url);

									}

									@Override
									public void toqqfriend() {
										TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_qq好友);
										Log.i("lwjTag",
												"圈子首页／圈子主页／帖子主页／单层楼_点更多／qq好友");
										shareSendListner();
										shareCore.shareToQQ(mDelReplayInfo.oneThreadInfo.ot_content,
												mDelReplayInfo.oneThreadInfo.ot_title,
												mDelReplayInfo.oneThreadInfo.ot_share_img_url.length() > 0 ? mDelReplayInfo.oneThreadInfo.ot_share_img_url
														: pathUrl,
												mDelReplayInfo.oneThreadInfo.ot_share_url);
									}

									@Override
									public void tofriendcircle() {
										TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_朋友圈);
										Log.i("lwjTag",
												"圈子首页／圈子主页／帖子主页／单层楼_点更多／朋友圈");
										Bitmap thumb = BitmapFactory
												.decodeResource(getResources(),
														R.drawable.ic_launcher_square);
										toweixin(childotherFirstPic == null ? thumb : childotherFirstPic, mDelReplayInfo.oneThreadInfo.ot_share_url,
												mDelReplayInfo.oneThreadInfo.ot_content,
												mDelReplayInfo.oneThreadInfo.ot_title, false);
									}

									@Override
									public void tocancel() {
									}
								});
						// Only isDel == 1 adds the delete item; any other value shows share and
						// report only.
						boolean delFlag = false;
						if (more_info.isDel == 1) {
							delFlag = true;
						} else if (more_info.isDel == 0) {
							delFlag = false;
						}
						if (delFlag) {
							ipage.callMethod("addItem",
									R.drawable.delete_img_selector, "删除",
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Deletion runs only after the confirm button of the
											// alert.
											DialogUtils.showAlertDialog(
													getContext(),
													"删除",
													"确定要删除该回复吗？",
													new OnClickListener() {
														@Override
														public void onClick(
																View v) {
															deleteReplay(more_info);
														}
													});
										}
									});
						}
						ipage.callMethod("addItem",
								R.drawable.report_img_selector, "举报内容",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_举报内容);
										// Reports the reply by its topic_id, not the thread id.
										complainReThread(more_info.topic_id);
									}
								});
						XAlien.main.popupPage(ipage);
					}
				});
	}
	

	/**
	 * Scales a non-null thumbnail with Utils.scaleBitmap(thumb, 150) and shares the URL; isfriend
	 * is true from toweixinfriend and false from tofriendcircle.
	 */
	private void toweixin(Bitmap thumb, String url, String content,
			String title, boolean isfriend) {
		if (thumb != null) {
			thumb = Utils.scaleBitmap(thumb, 150);
		}
		shareSendListner();
		shareCore.shareUrlToWx(thumb, url, content, title, isfriend);
	}

	/**
	 * Installs a no-op send listener before each share, replacing any listener set earlier on the
	 * shared ShareCore.
	 */
	private void shareSendListner() {
		shareCore.setOnSendListener(new ShareCore.OnSendListener() {
			@Override
			public void onSend(int platform, boolean result, String msg) {
			}
		});
	}

	/**
	 * Applies the thread record. A non-zero page code shows the deleted placeholder and the
	 * default title. Otherwise it fills title, circle name and icon, and stores the circle id and
	 * menu flags.
	 */
	private void setThreadData(CircleInfo.DetailReplayInfo info, int code) {
		if (info == null) {
			return;
		}
		if (code != 0) {
			tv_title.setText("帖子详情");
			defaultLayout.setVisibility(View.VISIBLE);
		} else {
			defaultLayout.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(info.title)) {
				tv_title.setText(info.title);
			}
			if (!TextUtils.isEmpty(info.circleName)) {
				cText.setText(info.circleName);
			}
			if (!TextUtils.isEmpty(info.circleIcon)) {
				isClose = true;
				mCircleIcon.setImageBitmap(null);
				final String icon_url = info.circleIcon;
				// The icon download is keyed by the view's hash. onFinish checks the URL so a late
				// result for an older icon does not overwrite the current one, then rounds the
				// bitmap.
				mLoader.loadImage(mCircleIcon.hashCode(), icon_url,
						Utils.getRealPixel(100), new DnImg.OnDnImgListener() {
							@Override
							public void onProgress(String url, int downloadedSize,
											int totalSize) {
							}

							@Override
							public void onFinish(String url, String file, Bitmap bmp) {
								if (bmp != null && icon_url.equals(url)) {
									Bitmap bitmap = BitmapUtil.toRoundBitmap(bmp);
									mCircleIcon.setImageBitmap(bitmap);
								}
							}
						});
			} else {
				isClose = false;
				mCircleIcon.setImageResource(R.drawable.circle_img_icon);
			}
			// mCircleId stays null until a thread record arrives, so the circle bar and the speak
			// bar do nothing before that.
			mCircleId = info.quan_id;
			// Only 0 and 1 change a flag; any other value keeps the previous state. isTop arrives
			// as a string, so it is compared with "0" and "1".
			if (info.canTop == 0) {
				can_top = false;
			} else if (1 == info.canTop) {
				can_top = true;
			}
			if (info.isCollect == 0) {
				is_collect = false;
			} else if (1 == info.isCollect) {
				is_collect = true;
			}
			if ("0".equals(info.isTop)) {
				is_top = false;
			} else if ("1".equals(info.isTop)) {
				is_top = true;
			}
		}
	}

	/**
	 * Confirm dialog with a caller-supplied positive action; the negative button only dismisses.
	 */
	public static void showCancelAlertDialog(final Context context, String title,
			String message, final OnClickListener l) {
		final CustomAlertDialog dialog = new CustomAlertDialog(context);
		dialog.setText(title, message);
		dialog.setPositiveButton("确定", l);
		dialog.setNegativeButton("返回", new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * One listener serves every clickable view and dispatches by identity. The checks are separate
	 * ifs, not else-ifs.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == cLayout) {
				// 跳转到母圈界面
				if (mCircleId != null) {
					if (!isClose) {
						DialogUtils.showToast(getContext(), "该圈子已经关闭",
								Toast.LENGTH_SHORT, 0);
					} else {
						// Opens the circle page and passes the id parsed from mCircleId.
						IPage iPage = PageLoader.loadPage(1280091, getContext());
						((XAlien)getContext()).popupPage(iPage, true);
						iPage.callMethod("getCircleId", Integer.valueOf(mCircleId));
					}
				}
			}
			if (v == back) {
				XAlien.main.onBackPressed();
				System.out.println("点击返回");
			}
			// Re-send resets the current post's code to 0, so checkProgress and later events treat
			// it as sending, then restarts the upload through CirclePageModel.
			if (v == reSpeak) {
				proContent.setMaxEms(14);
				SpeakThreadManager.getInstance().getCurrenSpeakInfo().code = 0;
				state.setText("正在发送");
				state.setTextColor(0xff000000);
				reSpeak.setVisibility(View.GONE);
				sendBar.setProgressDrawable(getResources().getDrawable(
						R.drawable.circle_progress_bg));
				CirclePageModel.reSpeakThread(getContext());
			}
			if (v == cancleSpeak) {
				showCancelAlertDialog(getContext(), "取消发言", "确定取消发言么？", new OnClickListener() {
					@Override
					public void onClick(View v) {
							// Cancelling clears the manager's progress flag, sets its stop flag
							// and hides the strip.
							SpeakThreadManager.getInstance().setIsprogress(false);
							SpeakThreadManager.getInstance().setIstop(true);
							progressLayout.setVisibility(View.GONE);
					}
				});
			}
			// Before the thread record loads this branch is skipped. Each open starts a type-1
			// thumbnail download for sharing.
			if (v == actionBtnMore && null != detailReplayInfo) {
				getimage(detailReplayInfo.threadDetailInfo.td_share_img_url, 1);
				TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_点击右上角___);
				Log.i("lwjTag", "圈子首页／圈子主页／帖子主页／点击右上角...");
				shareCore = ShareCore.getInstance(getContext());
				ipage = PageLoader
						.loadPage(1280187, getContext());

				ipage.callMethod("ToShareAndBack",
						new ShareMorePage.ShareToListener() {

							@Override
							public void toweixinfriend() {
								TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_右上角____微信好友);
								Log.i("lwjTag",
										"圈子首页／圈子主页／帖子主页／右上角...／微信好友");
								Bitmap thumb = BitmapFactory.decodeResource(
										getResources(),
										R.drawable.ic_launcher_square);
								toweixin(threadFirstPic == null ? thumb : threadFirstPic,
										detailReplayInfo.threadDetailInfo.td_share_url,
										detailReplayInfo.threadDetailInfo.td_content,
										detailReplayInfo.threadDetailInfo.td_title, true);
							}

							@Override
							public void toweibo() {
								TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_右上角____微博);
								Log.i("lwjTag",
										"圈子首页／圈子主页／帖子主页／右上角...／微博");
								shareSendListner();

								GetCallBackMsg mCallBackMsg = new GetCallBackMsg(
										getContext());
								XAlien.main.popupPage(mCallBackMsg);
								if (null != detailReplayInfo) {
									ShareCore.Weibotitle[2] = detailReplayInfo.threadDetailInfo.td_title;
									ShareCore.Weibodec[2] = detailReplayInfo.threadDetailInfo.td_content;
									ShareCore.WeiboWenAn[2] = "#" + detailReplayInfo.threadDetailInfo.td_other_title + "#" + detailReplayInfo.threadDetailInfo.td_other_text;
								}
								shareCore
										.sharetosinabySSO(
												detailReplayInfo.threadDetailInfo.td_share_url,
												"", 2, threadFirstPic);

							}

							@Override
							public void toqqzone() {
								TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_右上角____qq空间);
								Log.i("lwjTag",
										"圈子首页／圈子主页／帖子主页／右上角...／qq空间");
								shareSendListner();
								shareCore
										.shareToQZone(
												detailReplayInfo.threadDetailInfo.td_content,
												detailReplayInfo.threadDetailInfo.td_title,
												detailReplayInfo.threadDetailInfo.td_share_img_url
														.length() > 0 ? detailReplayInfo.threadDetailInfo.td_share_img_url
														: pathUrl,
												detailReplayInfo.threadDetailInfo.td_share_url);

							}

							@Override
							public void toqqfriend() {
								TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_右上角____qq好友);
								Log.i("lwjTag",
										"圈子首页／圈子主页／帖子主页／右上角...／qq好友");
								shareSendListner();
								shareCore
										.shareToQQ(
												detailReplayInfo.threadDetailInfo.td_content,
												detailReplayInfo.threadDetailInfo.td_title,
												detailReplayInfo.threadDetailInfo.td_share_img_url
														.length() > 0 ? detailReplayInfo.threadDetailInfo.td_share_img_url
														: pathUrl,
												detailReplayInfo.threadDetailInfo.td_share_url);
							}

							@Override
							public void tofriendcircle() {
								TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_右上角____微信朋友圈);
								Log.i("lwjTag",
										"圈子首页／圈子主页／帖子主页／右上角...／微信朋友圈");
								Bitmap thumb = BitmapFactory.decodeResource(
										getResources(),
										R.drawable.ic_launcher_square);
								toweixin(threadFirstPic == null ? thumb : threadFirstPic,
										detailReplayInfo.threadDetailInfo.td_share_url,
										detailReplayInfo.threadDetailInfo.td_content,
										detailReplayInfo.threadDetailInfo.td_title, false);
							}

							@Override
							public void tocancel() {
							}

						});
				// The top item appears only when can_top is set, and its label and action follow
				// is_top.
				if (can_top) {
					if (is_top) {
						ipage.callMethod("addItem",
								R.drawable.top_img_selector, "取消置顶",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										CancelTopThread();
									}
								});

					} else {
						ipage.callMethod("addItem",
								R.drawable.top_img_selector, "置顶",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										zhidingThread();
									}
								});
					}

				}

				// The collect item toggles its label, icon and action on is_collect.
				if (is_collect) {
					ipage.callMethod("addItem",
							R.drawable.collected_icon, "取消收藏",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									cancelCollectThread();
								}
							});
				} else {
					ipage.callMethod("addItem",
							R.drawable.collect_img_selector, "收藏",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									collectThread();
								}
							});
				}
				XAlien.main.popupPage(ipage);
			}
			// A logged-in user opens the compose page with circle and thread id, but only when the
			// circle is known and no post is in progress. Otherwise the login page opens. Parse
			// failures in Integer.valueOf are caught and printed.
			if (v == mTopicButtom) {
				try {
					if (Configure.isLogin()) {
						if (mCircleId != null) {
							boolean flag = SpeakThreadManager.getInstance()
									.getIsprogress();
							if (!flag) {
								IPage iPage = PageLoader.loadPage(1280113, getContext());
								iPage.callMethod("setIds", Integer.valueOf(mCircleId), Integer.valueOf(mThreadId));
								((XAlien) getContext()).popupPage(iPage, true);
							}
						}
					} else {
						IPage iPage = PageLoader.loadPage(1280003, getContext());
						((XAlien) getContext()).popupPage(iPage, true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Request pattern shared by the action methods below: build the JSON body on a worker thread,
	 * call ServiceUtils, and post the result to the UI thread. A failed put only prints, and the
	 * request is still sent.
	 */
	private void cancelCollectThread() {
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
				final CircleInfo.YONSuccessInfo info = ServiceUtils
						.cancelCollectThread(postJson);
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
	 * A null result is ignored here. Code 0 clears is_collect, shows a toast and closes the open
	 * menu; other codes show the server message.
	 */
	private void setCancelCollectThreadData(CircleInfo.YONSuccessInfo info) {
		if (info != null) {
			if (info.code == 0) {
				TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_右上角____取消收藏);
				Log.i("lwjTag",
						"圈子首页／圈子主页／帖子主页／右上角...／取消收藏");
				is_collect = false;
				DialogUtils.showToast(getContext(), "已取消收藏", Toast.LENGTH_SHORT,
						1);
				if (ipage != null) {
					XAlien.main.closePopupPage(ipage);
				}
			} else {
				DialogUtils.showToast(getContext(), info.message,
						Toast.LENGTH_SHORT, 0);
			}
		}
	}

	private void collectThread() {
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
				final CircleInfo.YONSuccessInfo info = ServiceUtils
						.collectThread(postJson);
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
	 * Mirror of setCancelCollectThreadData; code 0 sets is_collect instead.
	 */
	private void setCollectThreadData(CircleInfo.YONSuccessInfo info) {
		if (info != null) {
			if (info.code == 0) {
				TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_右上角____收藏);
				Log.i("lwjTag",
						"圈子首页／圈子主页／帖子主页／右上角...／收藏");
				is_collect = true;
				DialogUtils.showToast(getContext(), "已收藏", Toast.LENGTH_SHORT,
						1);
				if (ipage != null) {
					XAlien.main.closePopupPage(ipage);
				}
			} else {
				DialogUtils.showToast(getContext(), info.message,
						Toast.LENGTH_SHORT, 0);
			}
		}
	}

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

				final CircleInfo.YONSuccessInfo info = ServiceUtils
						.setThreadTop(postJson);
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
	 * Also reached from the POSTS_TO_TOP event. On success it adds a "取消置顶" item with no listener
	 * to the open menu, closes it and broadcasts CIRCLE_SET_TOP_REFRESH. The broadcast happens
	 * only when a menu exists. A null result shows a failure toast.
	 */
	private void setZhidingData(CircleInfo.YONSuccessInfo info) {
		if (info != null) {
			if (info.code == 0) {
				is_top = true;
				DialogUtils.showToast(getContext(), "已置顶", Toast.LENGTH_SHORT,
						1);
				if (ipage != null) {
					ipage.callMethod("addItem", R.drawable.top_img_selector,
							"取消置顶", null);
					XAlien.main.closePopupPage(ipage);
					Event.sendEvent(EventId.CIRCLE_SET_TOP_REFRESH);
				}
			} else {
				DialogUtils.showToast(getContext(), info.message,
						Toast.LENGTH_SHORT, 0);
			}
		} else {
			DialogUtils
					.showToast(getContext(), "置顶失败", Toast.LENGTH_SHORT, 0);
		}
	}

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
				final CircleInfo.YONSuccessInfo info = ServiceUtils
						.cancleThreadTop(postJson);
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
	 * Mirror of setZhidingData for removing the top flag; is_top is cleared on success.
	 */
	private void setCancelZhidingData(CircleInfo.YONSuccessInfo info) {
		if (info != null) {
			if (info.code == 0) {
				is_top = false;
				DialogUtils.showToast(getContext(), "已取消置顶",
						Toast.LENGTH_SHORT, 1);
				if (ipage != null) {
					ipage.callMethod("addItem", R.drawable.top_img_selector,
							"置顶", null);
					Event.sendEvent(EventId.CIRCLE_SET_TOP_REFRESH);
					XAlien.main.closePopupPage(ipage);
				}
			} else {
				DialogUtils.showToast(getContext(), info.message,
						Toast.LENGTH_SHORT, 0);
			}
		} else {
			DialogUtils.showToast(getContext(), "取消置顶失败",
					Toast.LENGTH_SHORT, 0);
		}
	}

	/**
	 * Deletes the whole thread behind a progress dialog; the dialog is dismissed on the UI thread
	 * before the result is applied.
	 */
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
	 * On success it broadcasts DELETE_NOTE_REFRESH_NOTE_LIST with the thread id so other lists can
	 * drop it, then closes the menu and this page.
	 */
	private void setDeleteThreadData(CircleInfo.YONSuccessInfo result) {
		if (result != null) {
			if (result.code == 0) {
				DialogUtils.showToast(getContext(), "删除成功",
						Toast.LENGTH_SHORT, 1);
				Event.sendEvent(EventId.DELETE_NOTE_REFRESH_NOTE_LIST, mThreadId);
				if (ipage != null) {
					XAlien.main.closePopupPage(ipage);
				}
				XAlien.main.closePopupPage(ReplayTopicNew4.this);
			} else {
				DialogUtils.showToast(getContext(), result.message,
						Toast.LENGTH_SHORT, 0);
			}
		} else {
			DialogUtils.showToast(getContext(), "删除失败", Toast.LENGTH_SHORT, 0);
		}
	}

	private void deleteReplay(final CircleInfo.DetailReplayInfo replyListInfo) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject postJson = new JSONObject();
				try {
					postJson.put("thread_id", replyListInfo.topic_id);
					postJson.put("user_id", Configure.getLoginUid());
					postJson.put("access_token", Configure.getLoginToken());
				} catch (Exception e) {
					e.printStackTrace();
				}
				final CircleInfo.YONSuccessInfo info = ServiceUtils
						.deleteReplay(postJson);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						setDeleteReplayData(info);
					}
				});
			}
		}).start();
	}

	/**
	 * On success it removes each adapter entry whose topic_id matches the last opened reply,
	 * closing the menu on a match, and redraws the list.
	 */
	private void setDeleteReplayData(CircleInfo.YONSuccessInfo result) {
		if (result != null) {
			if (result.code == 0) {
				for (int i = 0; i < mTopicAdapter.infos.size(); i++) {
					if (mTopicAdapter.infos.get(i).topic_id
							.equals(mDelReplayInfo.topic_id)) {
						mTopicAdapter.infos.remove(i);
						XAlien.main.closePopupPage(ipage);
					}
				}
				mTopicAdapter.notifyDataSetChanged();
				DialogUtils.showToast(getContext(), "删除成功",
						Toast.LENGTH_SHORT, 1);
			} else {
				DialogUtils.showToast(getContext(), result.message,
						Toast.LENGTH_SHORT, 0);
			}
		} else {
			DialogUtils.showToast(getContext(), "删除失败", Toast.LENGTH_SHORT, 0);
		}
	}

	/**
	 * Fetches one page after mMaxId, up to PAGE_SIZE entries. The result goes into mReplyListInfos
	 * and is applied on the UI thread. An exception is printed and the post still runs with
	 * whatever the field holds.
	 */
	private void getReplyListInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject object = new JSONObject();
				try {
					object.put("max_id", mMaxId);
					object.put("page_size", PAGE_SIZE);
					object.put("thread_id", mThreadId);
					object.put("user_id", Configure.getLoginUid());
					object.put("access_token", Configure.getLoginToken());
					mReplyListInfos = ServiceUtils.GetDetailsList(object);
					Thread.currentThread();
					// A 200 ms pause after the fetch, on the worker thread.
					Thread.sleep(200);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						setReplyListInfo(mReplyListInfos);
					}
				});
			}
		}).start();

	}

	/**
	 * Ends the loading state and re-enables pull-down before anything else, so even an empty or
	 * failed result unlocks the list.
	 */
	private void setReplyListInfo(CircleInfo.CircleDetailReplayInfos result) {
		mListView.refreshFinish();
		mRefreshView.setRefreshEnabled(true);
		if (isRefresh) {
			isRefresh = false;
			mRefreshView.finishRefresh(true);
			mListView.setHasMore(true);
			// Old rows are cleared only when the new page has rows, so an empty refresh keeps the
			// current list.
			if (result != null && result.infos != null && result.infos.size() > 0) {
				mTopicAdapter.infos.clear();
			}
		}

		if(isSpeaking){
			isSpeaking = false;
			if (result != null && result.infos != null && result.infos.size() > 0) {
				mTopicAdapter.infos.clear();
			}
		}
		
		// A null or empty page tells the list there is nothing more to load.
		if (result == null || result.infos == null
				|| result.infos.size() == 0) {
			mListView.setHasMore(false);
		} else {
			if (result == null || result.infos == null || result.infos.size() <= 0) {
				return;
			}
			int code = result.code;
			for (CircleInfo.DetailReplayInfo info : result.infos) {
				// The cursor ends at the last entry's topic_id. For topic_ids "55" to "64" the
				// next request sends max_id 64.
				mMaxId = Integer.valueOf(info.topic_id);
				// The thread record goes to setThreadData with the page's code. It is still
				// appended to the adapter along with the replies.
				if ("0".equals(info.followId)) {
					detailReplayInfo = info;
					setThreadData(detailReplayInfo, code);
				}
			}
			mTopicAdapter.setHtmlCss(result.htmlCss);
			mTopicAdapter.infos.addAll(result.infos);
			mTopicAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reports a reply with complaint type "thread_complain" and the reply's id as content id; only
	 * user_id is sent, without the token.
	 */
	private void complainReThread(final String reThread) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject postJson = new JSONObject();
				try {
					postJson.put("user_id", Configure.getLoginUid());
					postJson.put("cmp_type", "thread_complain");
					postJson.put("cmp_content_id", reThread);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final CircleInfo.YONSuccessInfo info = ServiceUtils
						.complain(postJson);

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						setComplainThreadData(info);
					}
				});
			}
		}).start();
	}

	/**
	 * Same report request, using the thread's own id.
	 */
	private void complainThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject postJson = new JSONObject();
				try {
					postJson.put("user_id", Configure.getLoginUid());
					postJson.put("cmp_type", "thread_complain");
					postJson.put("cmp_content_id", mThreadId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final CircleInfo.YONSuccessInfo info = ServiceUtils
						.complain(postJson);

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						setComplainThreadData(info);
					}
				});
			}
		}).start();
	}

	/**
	 * Shared by both report paths. Success counts the event, shows a toast and closes the menu;
	 * failure shows the server message or a fixed text.
	 */
	private void setComplainThreadData(CircleInfo.YONSuccessInfo result) {
		if (result != null) {
			if (result.code == 0) {
				TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_举报内容);
				Log.i("lwjTag",
						"圈子首页／圈子主页／帖子主页／单层楼_点更多／举报内容");
				DialogUtils.showToast(getContext(), "举报成功", Toast.LENGTH_SHORT, 1);
				if (ipage != null) {
					XAlien.main.closePopupPage(ipage);
				}
			} else {
				DialogUtils.showToast(getContext(), result.message,
						Toast.LENGTH_SHORT, 0);
			}
		} else {
			DialogUtils.showToast(getContext(), "举报失败", Toast.LENGTH_SHORT, 0);
		}
	}

	public String getThreadFirstUrl() {
		return threadFirstUrl;
	}

	/**
	 * Entry from a note object. It hides the circle bar and starts loading for
	 * threadInfo.thread_id.
	 */
	public void getNoteParamInfo(CircleInfo.CircleNoteInfo threadInfo) {
		mVisiableFlag = false;
		mThreadId = String.valueOf(threadInfo.thread_id);
		intiMethod(threadInfo.thread_id);
	}

	/**
	 * Entry by id with the circle bar shown.
	 */
	public void getThreadID(int id) {
		mVisiableFlag = true;
		mThreadId = String.valueOf(id);
		intiMethod(id);
	}

	/**
	 * Entry by id that leaves mVisiableFlag at its current value; circle_id is not stored here.
	 */
	public void getThreadID(int id, String circle_id) {
		mThreadId = String.valueOf(id);
		intiMethod(id);
	}

	/**
	 * Builds the page, then restores the strip if a post to this thread is already running.
	 */
	private void intiMethod(int id) {
		initialize(getContext());
		checkProgress(id);
	}

	/**
	 * These field initializers run during construction, before initialize. The launcher icon is
	 * decoded and the value Utils.saveTempImage returns for it becomes pathUrl, the fallback share
	 * image.
	 */
	Bitmap bmp = BitmapFactory.decodeResource(getResources(),
			R.drawable.ic_launcher_square);
	String pathUrl = Utils.saveTempImage(bmp);

	/**
	 * Shows up to three thumbnails of a pending post. One image shows proImgView; two add
	 * proImgView02; three or more add proImgView01. Decoding and scaling to 45 scaled pixels run
	 * on a worker thread. An empty or null array hides all three views.
	 */
	private void setProgressImage(final String[] imgs) {
		if (imgs != null && imgs.length > 0) {
			proImgView.setImageBitmap(null);
			proImgView02.setImageBitmap(null);
			proImgView01.setImageBitmap(null);
			proImgView.setBackgroundColor(0xffededed);
			proImgView02.setBackgroundColor(0xffededed);
			proImgView01.setBackgroundColor(0xffededed);
			proImgView.setVisibility(View.VISIBLE);
			proImgView01.setVisibility(View.VISIBLE);
			proImgView02.setVisibility(View.VISIBLE);
			if (imgs.length <= 2) {
				proImgView01.setVisibility(View.GONE);
			}
			if (imgs.length <= 1) {
				proImgView02.setVisibility(View.GONE);
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap tempBitmap = MyBitmapFactoryV2.MyDecodeImage(
							getContext(), imgs[0], 0, -1, -1, -1);
					// imgs[1] goes to bitmap02 and imgs[2] to bitmap01, matching the display order
					// above.
					bitmap = ImageUtils.scale(tempBitmap, Utils.getRealPixel(45));
					if (imgs.length > 1) {
						tempBitmap = MyBitmapFactoryV2.MyDecodeImage(
								getContext(), imgs[1], 0, -1, -1, -1);
						bitmap02 = ImageUtils.scale(tempBitmap,
								Utils.getRealPixel(45));
					}
					if (imgs.length > 2) {
						tempBitmap = MyBitmapFactoryV2.MyDecodeImage(
								getContext(), imgs[2], 0, -1, -1, -1);
						bitmap01 = ImageUtils.scale(tempBitmap, Utils.getRealPixel(45));
					}

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// A bitmap that failed to decode hides its view. Each field is cleared
							// once set, so a later run does not show a stale image.
							if (bitmap != null) {
								proImgView.setVisibility(View.VISIBLE);
								proImgView.setImageBitmap(bitmap);
								bitmap = null;
							} else {
								proImgView.setVisibility(View.GONE);
							}
							if (bitmap02 != null) {
								proImgView02.setVisibility(View.VISIBLE);
								proImgView02.setImageBitmap(bitmap02);
								bitmap02 = null;
							} else {
								proImgView02.setVisibility(View.GONE);
							}
							if (bitmap01 != null) {
								proImgView01.setVisibility(View.VISIBLE);
								proImgView01.setImageBitmap(bitmap01);
								bitmap01 = null;
							} else {
								proImgView01.setVisibility(View.GONE);
							}
						}
					});
				}
			}).start();
		} else {
			proImgView.setImageBitmap(null);
			proImgView01.setImageBitmap(null);
			proImgView02.setImageBitmap(null);
			proImgView.setVisibility(View.GONE);
			proImgView01.setVisibility(View.GONE);
			proImgView02.setVisibility(View.GONE);
		}
	}

	/**
	 * Written by the decode thread and read by the runnable posted from it.
	 */
	private Bitmap bitmap = null, bitmap02 = null, bitmap01 = null;
	private ProgressBar sendBar;
	private ImageView proImgView, proImgView01, proImgView02;
	/**
	 * Makes checkProgress load the thumbnails at most once per page instance.
	 */
	private boolean isFirstLoadImage = false;

	/**
	 * Restores the strip when the manager reports a post in progress for this id. A non-zero code
	 * shows the failed look with the re-send button and red message; code 0 shows the sending
	 * look. Both use the stored progress.
	 */
	private void checkProgress(int id) {
		boolean isprogress = SpeakThreadManager.getInstance().getIsprogress();
		if (isprogress && SpeakThreadManager.getInstance().getCurrenSpeakInfo() != null && Integer.valueOf(SpeakThreadManager.getInstance().getCurrenSpeakInfo().mThreadId) == id) {
			if (SpeakThreadManager.getInstance().getCurrenSpeakInfo().code != 0) {
				//显示重新发送的进度条
				proContent.setMaxEms(11);
				sendBar.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.VISIBLE);
				sendBar.setProgressDrawable(getResources().getDrawable(R.drawable.circle_fail_progress_bg));
				sendBar.setProgress(SpeakThreadManager.getInstance().getProgressSize());

				proContent.setText(SpeakThreadManager.getInstance().getCurrenSpeakInfo().content);
				reSpeak.setVisibility(View.VISIBLE);
				state.setText(SpeakThreadManager.getInstance().getCurrenSpeakInfo().message);
				state.setTextColor(0xffff6666);

				if (!isFirstLoadImage) {
					setProgressImage(SpeakThreadManager.getInstance().getCurrenSpeakInfo().imgs);
					// The expression sets the flag to true.
					isFirstLoadImage = !isFirstLoadImage ? true : false;
				}
			} else {
				//显示发送中的进度条
				proContent.setMaxEms(14);
				sendBar.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.VISIBLE);
				sendBar.setProgressDrawable(getResources().getDrawable(R.drawable.circle_progress_bg));
				sendBar.setProgress(SpeakThreadManager.getInstance().getProgressSize());
				proContent.setText(SpeakThreadManager.getInstance().getCurrenSpeakInfo().content);

				if (!isFirstLoadImage) {
					setProgressImage(SpeakThreadManager.getInstance().getCurrenSpeakInfo().imgs);
					isFirstLoadImage = !isFirstLoadImage ? true : false;
				}
			}
		}
	}

	/**
	 * Forwards activity results to ShareCore so share callbacks can complete, then lets the base
	 * page handle them.
	 */
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode,
	                                  Intent data) {
		System.out.println("ReplayTopic回调");
		shareCore.onActivityResult(requestCode, resultCode, data);
		return super.onActivityResult_2(requestCode, resultCode, data);
	}

	/**
	 * Downloads a share thumbnail with key 0 at width 150 into one field: type 1 for the thread, 2
	 * for the other slot, any other value for the reply slot. A null or empty URL leaves the field
	 * unchanged.
	 */
	private void getimage(String td_share_img_url, final int imgtype) {
		if (null != td_share_img_url && td_share_img_url.length() > 0) {
			mLoader.loadImage(0, td_share_img_url, 150, new DnImg.OnDnImgListener() {
				@Override
				public void onProgress(String url, int downloadedSize, int totalSize) {
				}

				@Override
				public void onFinish(String url, String file, Bitmap bmp) {
					if (imgtype == 1) {
						threadFirstPic = bmp;
					} else if (imgtype == 2) {
						otherFirstPic = bmp;
					} else {
						childotherFirstPic = bmp;
					}
				}
			});
		}
	}

	/**
	 * Pauses image loading while the page is in the background; onResume restarts it.
	 */
	@Override
	public void onPause() {
		if (mLoader != null) {
			mLoader.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if (mLoader != null) {
			mLoader.resume();
		}
		super.onResume();
	}

	/**
	 * Recycles the three share bitmaps, closes the loader and removes the bus listener added in
	 * initialize.
	 */
	@Override
	public void onClose() {
		if (threadFirstPic != null) {
			threadFirstPic.recycle();
		}
		if (otherFirstPic != null) {
			otherFirstPic.recycle();
		}
		if (childotherFirstPic != null) {
			childotherFirstPic.recycle();
		}
		if (mLoader != null) {
			mLoader.close();
		}
		if (mEventListener != null) {
			Event.removeListener(mEventListener);
		}
		super.onClose();
	}

	/**
	 * Bridge object with one JavaScript-callable method. clickOnAndroid parses the position string
	 * to an int and passes it to the listener, if one is set. Context and photo array are stored
	 * only by the deprecated constructor.
	 */
	public static class JsToAndroidInterface {

		private Context mContext;
		private onPhotoClickListener mClickListener;
		public static final String INTERFACE_NAME = "openphoto";
		private String[] mPhotos;

		@Deprecated
		JsToAndroidInterface(Context context, String[] photos) {
			mContext = context;
			mPhotos = photos;
		}

		JsToAndroidInterface() {
		}

		@JavascriptInterface
		public void clickOnAndroid(String pos) {
			if (mClickListener != null) {
				mClickListener.onPhotoClick(Integer.valueOf(pos));
			}
		}

		public void setOnClickListener(onPhotoClickListener listener) {
			this.mClickListener = listener;
		}

		public interface onPhotoClickListener {
			public void onPhotoClick(int position);
		}

	}

	/**
	 * Bus listener registered in initialize.
	 */
	private Event.OnEventListener mEventListener = new Event.OnEventListener() {
		@Override
		public void onEvent(EventId event, Object[] params) {
			// Another page finished a post: reload from the first page with isSpeaking so the list
			// is replaced, hide the strip and clear the manager's progress flag.
			if (event == EventId.REFRESH_CIRCLE_SPEAKING) {
				mMaxId = 0;
				isSpeaking = true;
				getReplyListInfo();
				sendBar.setVisibility(View.GONE);
				progressLayout.setVisibility(View.GONE);
				SpeakThreadManager.getInstance().setIsprogress(false);
			}
			// params[0] is the requested top state and params[1] the server result. The result is
			// applied only when the state differs from is_top, so an event matching the current
			// flag is ignored.
			if (event == EventId.POSTS_TO_TOP) {
				if ((Boolean) params[0] != is_top) {
					if ((Boolean) params[0]) {
						setZhidingData((CircleInfo.YONSuccessInfo) params[1]);
					} else {
						setCancelZhidingData((CircleInfo.YONSuccessInfo) params[1]);
					}

				}
			}
			// Same rule for collect, compared against is_collect.
			if (event == EventId.POSTS_TO_COLLECT) {
				if (is_collect != (Boolean) params[0]) {
					if ((Boolean) params[0]) {
						setCollectThreadData((CircleInfo.YONSuccessInfo) params[1]);
					} else {
						setCancelCollectThreadData((CircleInfo.YONSuccessInfo) params[1]);
					}
				}
			}

			// params[0] is the upload progress and params[1] the post. SPEAK_FINISH carries only
			// the post in params[0].
			if (event == EventId.SPEAK_LOADING) {
				visitLoadView((Integer) params[0], (SpeakThreadManager.SpeakInfo) params[1]);
			}
			if (event == EventId.SPEAK_FINISH) {
				speakResult((SpeakThreadManager.SpeakInfo) params[0]);
			}
		}
	};
}
