/*
 * Shows a scrolling page of opus items for one topic. A header row and the item adapter are merged
 * into one pull-up-to-load list. Pages load off the main thread: getOpusData posts to mReqHandler
 * on a background HandlerThread, which calls ReqData.getOpusListByTopic and hands the result to
 * mUIHandler, where refreshUI appends rows and advances curPage. setParams must run after
 * construction, because it supplies the topic and starts the first load. A bottom sheet leads
 * through the camera or album to a clip page and then a publish page. Global events and post
 * callbacks update the shared infos list and the header's upload bar, and onClose removes these
 * registrations and stops the thread.
 */
package com.gardenix.common.friendpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.XAlien;
import com.gardenix.common.friendbytag.MPhotoPickerPage;
import com.gardenix.common.mergeadapter.MergeAdapter;
import com.gardenix.common.mypage.ReqData;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.ctrls.PullupRefreshListview;
import com.gardenix.ctrls.RefreshableView;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.Event;
import com.gardenix.framework.EventId;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OpusTopicPage extends BasePage {
	/**
	 * Shorthand for the layout size constants used by every LayoutParams built in initView.
	 */
	public final int MP = RelativeLayout.LayoutParams.MATCH_PARENT, WC = RelativeLayout.LayoutParams.WRAP_CONTENT;

	/**
	 * 消息id
	 */
	public final int GET_OPUS_DATA = 125;
	public final int UPDATE_UPOS_DATA = 126;
	public final int GET_OPUS_DATA_UI = 127;
	public final int UPDATE_UPOS_DATA_UI = 129;

	/**
	 * Background looper for mReqHandler. It is started in init and quit in onClose.
	 */
	private HandlerThread mHandlerThread;
	/**
	 * Set to the last element of infos after each non-empty page is appended in refreshUI.
	 */
	private PageDataInfo.OpusInfo lastData;

	/**
	 * The same list object is passed to mListAdapter, so every change made here shows only after
	 * notifyDataSetChanged. It is changed by refreshUI and by the event listener.
	 */
	private List<PageDataInfo.OpusInfo> infos = new ArrayList<PageDataInfo.OpusInfo>();
	private ListView mOpusListView;
	private PullupRefreshListview mPullupRefreshListView;
	private MergeAdapter mMergeAdapter;
	private OpusDetailListAdapter mListAdapter;
	private RefreshableView mRefreshLay;
	private OpusTopicHeadView mOpusTopicHeadView;
	private TranslateAnimation tranAnim;

	private FrameLayout flayout;

	/**
	 * titleBg starts fully transparent; the scroll listener drives its alpha between 0 and 1.
	 */
	private ImageView ivHeadBg, titleBg;

	/**
	 * dialoglayout is a full-page translucent scrim holding buttomlayout, the sheet of camera,
	 * album and cancel buttons. It is hidden until a publish button is tapped.
	 */
	private LinearLayout dialoglayout;
	private LinearLayout buttomlayout;
	private ImageButton  btnBack;
	private Button btnCamera;
	private Button btnAlbum;
	private Button btnCancel;
	private TextView tvTitle;
	private ImageView ivPulish;

	private String topic;
	private Handler mReqHandler;
	private RelativeLayout titleLayout;

	private PostOpusManager.PostOpusInfo postData;

	private DnImg mDnImg = new DnImg();
	
	/**
	 * Holds getChildCount() + 1 from the previous onScroll call. On the first call it is still 0,
	 * so the header loop does not run.
	 */
	private int visiblenum;

	/**
	 * When true, the next non-empty page replaces infos instead of being appended to it.
	 */
	private boolean isRefresh = false;
	/**
	 * The next page number to request. It starts at 1 and is incremented only when a page returns
	 * at least one item.
	 */
	private int curPage = 1;
	
	/**
	 * The camera writes to this fixed path. openCamera deletes any old file first, so a file here
	 * after the result means this capture produced it.
	 */
	private String CAMERA_TEMPIMG = Utils.getSdcardPath() + "/XAlien/appdata/cache" + "/avatartemp.img";

	/**
	 * The last child visited by the play/stop pass in onScroll.
	 */
	private OpusDetailShowView curChildView;
	/**
	 * Every constructor calls init, so views, listeners and the request thread exist before
	 * setParams can be called.
	 */
	public OpusTopicPage(Context context) {
		super(context);
		init(context);
	}

	public OpusTopicPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public OpusTopicPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@Override
	public void setParams(HashMap<String, String> params) {
		super.setParams(params);

		topic = params.get("tag");
		tvTitle.setText("#" + topic + "#");
		getOpusData(topic, curPage);
	}

	private void init(Context context) {
		setBackgroundColor(0xfff5f5f5);

		initView(context);
		initListener(context);
		Event.addListener(mEventListener);

		mHandlerThread = new HandlerThread("Opus_topic_thread");
		mHandlerThread.start();

		// The network request runs on the background looper so the UI thread is not blocked.
		// mUIHandler is a field initializer, so it already exists before this constructor code
		// runs.
		mReqHandler = new Handler(mHandlerThread.getLooper()){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				Message message;
				switch (msg.what) {
				case GET_OPUS_DATA:
					int page = msg.arg1;
					String tagName = (String) msg.obj;
					// The result may be null. refreshUI treats null as a failed request.
					PageDataInfo.FriendsOpusListInfo info = ReqData.getOpusListByTopic(tagName, page);
					message = new Message();
					message.what = GET_OPUS_DATA_UI;
					message.obj = info;
					mUIHandler.sendMessage(message);
					break;
				case UPDATE_UPOS_DATA:
					message = new Message();
					message.what = UPDATE_UPOS_DATA_UI;
					mUIHandler.sendMessage(message);
					break;

				default:
					break;
				}
			}
		};
	}

	/**
	 * The list fills the page. flayout is added after it as a 96-pixel title bar drawn over the
	 * list's top, and dialoglayout is added last so it covers everything when shown.
	 */
	private void initView(Context context) {
		new RelativeLayout.LayoutParams(MP, MP);
		mPullupRefreshListView = new PullupRefreshListview(context);
		mPullupRefreshListView.setDivider(null);

		addView(mPullupRefreshListView);

		mMergeAdapter = new MergeAdapter();
		mOpusTopicHeadView = new OpusTopicHeadView(context);
		// The header is added before the item adapter, so merged position 0 is always the header
		// row.
		mMergeAdapter.addView(mOpusTopicHeadView);

		mOpusListView = new ListView(context);
		mOpusListView.setDivider(null);
		mOpusListView.setFocusable(false);
		mListAdapter = new OpusDetailListAdapter(context, infos, 103);
		mOpusListView.setAdapter(mListAdapter);

		mMergeAdapter.addAdapter(mListAdapter);
		mListAdapter.setOnCommentClickListener(mHotOpusClickListener);
		mPullupRefreshListView.setAdapter(mMergeAdapter);

		flayout = new FrameLayout(context);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel(96));
		p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(flayout, p);

		titleBg = new ImageView(context);
		titleBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		titleBg.setAlpha(0.0f);
		// titleBg is 320 pixels tall inside the 96-pixel frame, so CENTER_CROP plus the frame's
		// bounds show only part of it.
		FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(MP, Utils.getRealPixel(320));
		flayout.addView(titleBg, fp);

		FrameLayout.LayoutParams fp1 = new FrameLayout.LayoutParams(MP, Utils.getRealPixel(96));
		titleLayout = new RelativeLayout(context);
		titleLayout.setLayoutParams(fp1);
		flayout.addView(titleLayout);
		
		btnBack = new ImageButton(context);
		RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(WC, WC);
		btnBack.setImageResource(R.drawable.back_btn_img_selector);
		p1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		p1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// 0xffffff has a zero alpha byte, so the back button's background is fully transparent.
		btnBack.setBackgroundColor(0xffffff);
		titleLayout.addView(btnBack, p1);

		tvTitle = new TextView(context);
		RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(WC, WC);
		// The baseline rule points at view id 1, which is the id given to ivPulish below.
		p2.addRule(RelativeLayout.ALIGN_BASELINE, 1);
		p2.addRule(RelativeLayout.CENTER_IN_PARENT);
		tvTitle.setTextColor(0xffffffff);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		tvTitle.setText("#二十岁的你笑颜如花#");
		TextPaint tp = tvTitle.getPaint();
		tp.setFakeBoldText(true); 
		titleLayout.addView(tvTitle, p2);

		ivPulish = new ImageView(context);
		// Id 1 lets tvTitle's ALIGN_BASELINE rule refer to this view.
		ivPulish.setId(1);
		ivPulish.setImageResource(R.drawable.post_opus_btn);
		RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(WC, WC);
		p3.topMargin = Utils.getRealPixel(5);
		p3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		p3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		titleLayout.addView(ivPulish, p3);

		dialoglayout = new LinearLayout(context);
		RelativeLayout.LayoutParams p4 = new RelativeLayout.LayoutParams(MP, MP);
		p4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// 0x7f000000 is about half-transparent black. The bottom gravity pins the sheet to the
		// scrim's lower edge.
		dialoglayout.setBackgroundColor(0x7f000000);
		dialoglayout.setVisibility(View.GONE);
		dialoglayout.setGravity(Gravity.BOTTOM);
		dialoglayout.setLayoutParams(p4);

		buttomlayout = new LinearLayout(context);
		// The sheet is 340 real pixels tall. doUpAnimation and doDownAnimation move it by the same
		// distance, so it slides fully in and out.
		RelativeLayout.LayoutParams p5 = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel(340));
		p5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttomlayout.setBackgroundColor(0xffebebeb);
		buttomlayout.setOrientation(LinearLayout.VERTICAL);
		buttomlayout.setLayoutParams(p5);

		btnCamera = new Button(context);
		LinearLayout.LayoutParams p11 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(110));
		p11.bottomMargin = Utils.getRealPixel(2);
		btnCamera.setText("拍照");
		btnCamera.setTextColor(0xff000000);
		btnCamera.setBackgroundColor(0xfffdfdfd);
		btnCamera.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		buttomlayout.addView(btnCamera, p11);

		btnAlbum = new Button(context);		
		LinearLayout.LayoutParams p12 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(110));
		p12.bottomMargin = Utils.getRealPixel(10);
		btnAlbum.setText("从手机相册选择");
		btnAlbum.setTextColor(0xff000000);
		btnAlbum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		btnAlbum.setBackgroundColor(0xfffdfdfd);
		buttomlayout.addView(btnAlbum, p12);
		
		btnCancel = new Button(context);
		LinearLayout.LayoutParams p13 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(110));
		p13.bottomMargin = Utils.getRealPixel(2);
		btnCancel.setText("取消");
		btnCancel.setTextColor(0xff666666);
		btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		btnCancel.setBackgroundColor(0xfffdfdfd);
		buttomlayout.addView(btnCancel, p13);

		dialoglayout.addView(buttomlayout);
		addView(dialoglayout);
	}

	private void initListener(Context context) {
		mPullupRefreshListView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {

			@Override
			public void onPullupRefresh() {
				// The pull-up request uses curPage, which refreshUI has already moved past the
				// last page loaded.
				mPullupRefreshListView.showLoadingMore();
				if (infos != null) {
					mPullupRefreshListView.isLoadingMore();
					getOpusData(topic, curPage);
				}
			}
		});
		mOpusTopicHeadView.btnContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The header button and ivPulish both open the sheet, and each returns early when
				// ViewOnClickAction.viewOnClick returns false.
				if(!ViewOnClickAction.viewOnClick(R.integer.话题列表_参与按钮)){
		 			return;
		 		}
				dialoglayout.setVisibility(View.VISIBLE);
				tranAnim = doUpAnimation();
				buttomlayout.startAnimation(tranAnim);
			}
		});
		ivPulish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!ViewOnClickAction.viewOnClick(R.integer.话题列表_参与按钮)){
		 			return;
		 		}
				dialoglayout.setVisibility(View.VISIBLE);
				tranAnim = doUpAnimation();
				buttomlayout.startAnimation(tranAnim);
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The scrim is hidden only when the slide-down ends, through the listener set in
				// doDownAnimation.
				tranAnim = doDownAnimation();
				buttomlayout.startAnimation(tranAnim);
			}
		});

		btnCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Camera and album hide the scrim at once, with no animation, before leaving the
				// page.
				dialoglayout.setVisibility(View.GONE);
				openCamera();
			}
		});

		btnAlbum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialoglayout.setVisibility(View.GONE);
				openPickerPage();
			}
		});

		dialoglayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tranAnim = doDownAnimation();
				buttomlayout.startAnimation(tranAnim);
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				XAlien.main.closePopupPage(OpusTopicPage.this);
			}
		});

		// Fades the title background in as the header scrolls away and plays or stops the visible items
		mPullupRefreshListView.setCustomOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView listView, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// While the header is the first visible item, child 0 is the header and its
				// scrolled-off fraction sets the title alpha. For example, a header 400 pixels
				// high with top -100 gives alpha 0.25 and hides the publish icon.
				if(firstVisibleItem == 0){
					for(int i = 0;i < visiblenum;i++){
						switch (i) {
						case 0:
							View view = listView.getChildAt(i);
							if(-view.getTop() <= view.getHeight()){
								titleBg.setAlpha(-view.getTop() * 1.0f / (view.getHeight() * 1.0f));
								ivPulish.setVisibility(View.GONE);
							}else{
								titleBg.setAlpha(1.0f);
								ivPulish.setVisibility(View.VISIBLE);
							}
							break;
						
						// Once the second row's top is within 5 real pixels of the list top, the
						// title bar becomes opaque and the publish icon returns.
						case 1:
							View view2 = listView.getChildAt(i);
							if(view2 != null && view2.getTop() < Utils.getRealPixel(5)){
								ivPulish.setVisibility(View.VISIBLE);
								titleBg.setAlpha(1.0f);
							}
							break;
						default:
							break;
						}
					}
				}else{
					// With the header scrolled out of view, the title bar is fully opaque and the
					// icon stays visible.
					ivPulish.setVisibility(View.VISIBLE);
					titleBg.setAlpha(1.0f);
				}

				try {
					// visibleItemCount is compared against the child count: equal to visiblenum -
					// 1 selects the first pass, and equal to visiblenum selects the second.
					visiblenum = listView.getChildCount() + 1;
					
					if(visibleItemCount == (visiblenum - 1)){
						for (int i = 0; i < visiblenum; i++) {
							OpusDetailShowView child;

							// Children that are not OpusDetailShowView, such as the header, fail
							// the cast and are skipped.
							try {
								child = (OpusDetailShowView) listView.getChildAt(i);
								if(child == null){
									continue;
								}
							} catch (Exception e) {
								continue;
							}

							curChildView = child;
							// With only one item it is played without checking its position, and
							// the whole pass ends.
							if(infos.size() == 1){
								child.cmtPlay();
								return;
							}
							// An item plays if its top lies between 0 and a tenth of its height,
							// or between 0 and just above -4/5 of its height. For a height of 500,
							// tops from -399 to 50 play, and a top of -400 stops.
							if((child.getTop() >= 0 && child.getTop() <= child.getHeight() / 10) ||
									(child.getTop() <= 0 && child.getTop() > -child.getHeight() * 4 / 5)) {
								child.cmtPlay();
							} else {
								child.cmtStop();
							}
						}
					}
					
					if(visibleItemCount == visiblenum){
						// This pass skips the header at index 0 when the list is at the top and
						// uses only the 0 to tenth-of-height rule. A failed cast here ends the
						// pass through the outer catch.
						for(int i = 0;i < visiblenum;i++){
							if(firstVisibleItem == 0 && i==0 ){
								continue;
							}
							OpusDetailShowView child = (OpusDetailShowView) listView.getChildAt(i);
							curChildView = child;
							if (child.getTop() >= 0 && child.getTop() <= child.getHeight() / 10) {
								child.cmtPlay();
							} else {
								child.cmtStop();
							}
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Returns at once. The result comes back later as GET_OPUS_DATA_UI on mUIHandler.
	 */
	private void getOpusData(String tag, int page) {
		Message msg = new Message();
		msg.what = GET_OPUS_DATA;
		msg.arg1 = page;
		msg.obj = tag;
		mReqHandler.sendMessage(msg);
	}

	private Event.OnEventListener mEventListener = new Event.OnEventListener(){

		@Override
		public void onEvent(EventId event, Object[] params) {
			// For a new post, scrolls to the top and shows the upload row at progress 1. It starts
			// the upload only when PulishShowPage.isPageIn is 3, the value set on clip completion.
			// It then attaches mOnPostListener to every queued post whose mState is 5.
			if(event == EventId.POST_OPUS){
				mPullupRefreshListView.smoothScrollToPosition(0);
				postData = (PostOpusManager.PostOpusInfo) params[0];					
				mOpusTopicHeadView.postLayout.setVisibility(View.VISIBLE);
				mOpusTopicHeadView.setSendData(postData);
				mOpusTopicHeadView.progressBar.setProgress(1);
				if(PulishShowPage.isPageIn == 3){
					PostOpusManager.getInstance().postOpus(postData);
				}

				ArrayList<PostOpusManager.PostOpusInfo> list = PostOpusManager.getInstance().getOpstList();
				for(int i = 0;i < list.size();i++){
					if(list.get(i).mState == 5){
						list.get(i).addOnPostListener(mOnPostListener);
					}
				}
			}

			if(event == EventId.REFRESH_AFTER_CMT){
				// After a comment, the first item with the same artId is replaced in place, so its
				// position is kept. A null payload is ignored.
				PageDataInfo.OpusInfo currentCmtData = (PageDataInfo.OpusInfo) params[0];
				if(currentCmtData == null){
					return;
				}

				for(int i = 0;i < infos.size();i++){
					if(infos.get(i).artId.equals(currentCmtData.artId)){
						infos.remove(i);
						infos.add(i, currentCmtData);
						mListAdapter.notifyDataSetChanged();
						break;
					}
				}
			}

			if(event == EventId.REFRESH_AFTER_DELETE_OPUS){
				String artid = (String)params[0];

				// Removes the first item with the given artId. The adapter is notified even when
				// no item matched.
				int deleteIndex = -1;
				for(int i = 0;i < infos.size();i++){
					if(infos.get(i).artId.equals(artid)){
						deleteIndex = i;
						break;
					}
				}
				if(deleteIndex != -1){
					infos.remove(deleteIndex);
				}

				mListAdapter.notifyDataSetChanged();
				return;
			}
		}
	};

	/**
	 * Each post callback is turned into a message for mUIHandler, so header updates run on that
	 * handler's thread: code 2 on success, 6 on failure, 1 with a percent.
	 */
	private PostOpusManager.OnPostListener mOnPostListener = new PostOpusManager.OnPostListener(){

		@Override
		public void onSuccess() {
			mUIHandler.sendEmptyMessage(2);
		}

		@Override
		public void onFail() {
			Message msg = new Message();
			msg.what = 6;
			mUIHandler.sendMessage(msg);
		}

		@Override
		public void onProgress(long current, long total) {
			Message msg = new Message();
			// Gives a percent, for example current 30 and total 120 give 25. A total of 0 with a
			// non-zero current gives Infinity, which casts to Integer.MAX_VALUE; the handler caps
			// that at 95. 0 over 0 gives NaN, which casts to 0.
			msg.obj = (int) (((current * 1.0f) / (total * 1.0f)) * 100);
			msg.what = 1;
			mUIHandler.sendMessage(msg);
		}
	};

	/**
	 * The refresh indicator is always stopped first. A null result disables further loading and
	 * shows a short toast. A non-empty page advances curPage, downloads the first item's bigImage
	 * at 450 real pixels, and sets one blurred bitmap on both the header and titleBg so they
	 * match. An empty page only disables further loading.
	 */
	private void refreshUI(PageDataInfo.FriendsOpusListInfo result) {
		mPullupRefreshListView.refreshFinish();
		
		if(result == null){
			mPullupRefreshListView.setHasMore(false);
			if(infos.size() == 0){
				
			}
			Toast.makeText(getContext(), "网络错误", Toast.LENGTH_SHORT).show();
			return;
		}
		
		List<PageDataInfo.OpusInfo> list = result.mFriendsOpusList;
		if(list != null && list.size() > 0){
			curPage++;
			mDnImg.dnImg(list.get(0).bigImage, Utils.getRealPixel(450), new DnImg.OnDnImgListener() {

				@Override
				public void onProgress(String url, int now, int total) {
				}

				@Override
				public void onFinish(String url, String file, Bitmap bmp) {
					if(bmp != null){
						Bitmap b = BitmapUtil.getBlurBmpWithColor(bmp, 25, 0x33000000);
						mOpusTopicHeadView.ivHeadBg.setImageBitmap(b);
						titleBg.setImageBitmap(b);
					}
				}
			});

			if(isRefresh){
				// Clearing before addAll makes a refresh after a successful post replace the list
				// rather than extend it.
				infos.clear();
				isRefresh = false;
			}
			infos.addAll(list);
			// infos is non-empty here because list had at least one item.
			lastData = infos.get(infos.size() - 1);
			mListAdapter.notifyDataSetChanged();
		}else{
			mPullupRefreshListView.setHasMore(false);
		}
	}

	private OpusDetailListAdapter.OnCommentClick mHotOpusClickListener = new OpusDetailListAdapter.OnCommentClick(){

		@Override
		public void CommentClick(String artid) {
			// Records a usage count, opens the page loaded by that numeric id, and passes the
			// clicked artId to it through setData after the popup.
			TongJi.add_using_count_id(R.integer.遇见页_用户秀_评论);
			IPage page = PageLoader.loadPage(1280073, getContext());
			((XAlien)getContext()).popupPage(page, true);
			page.callMethod("setData", artid);
		}		
	};

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this page. Code 1
	 * shows progress capped at 95. Code 2 hides the upload row and reloads. Code 3 shows 95. Codes
	 * 4 and 5 show the post at 0. Code 6 marks the upload as failed.
	 */
	private Handler mUIHandler = new Handler(){
		public void handleMessage(Message msg) {		
			if(msg.what == 1){
				mOpusTopicHeadView.postLayout.setVisibility(View.VISIBLE);				
				// For example, 97 is shown as 95 and 40 as 40.
				if((Integer)msg.obj > 95){
					mOpusTopicHeadView.progressBar.setProgress(95);
				}else{
					mOpusTopicHeadView.progressBar.setProgress((Integer)msg.obj);
				}
			}else if(msg.what == 2){
				mOpusTopicHeadView.postLayout.setVisibility(View.GONE);
				// After a successful post, the list reloads from the first page. isRefresh is set before
				// the reply can reach refreshUI, because that reply is a later message on this
				// same thread.
				curPage = 1;
				getOpusData(topic, curPage);
				isRefresh = true;
			}else if(msg.what == 3){
				mOpusTopicHeadView.postLayout.setVisibility(View.VISIBLE);
				mOpusTopicHeadView.setSendData((PostOpusManager.PostOpusInfo)msg.obj);
				mOpusTopicHeadView.progressBar.setProgress(95);
			}else if(msg.what == 4){
				mOpusTopicHeadView.postLayout.setVisibility(View.VISIBLE);
				mOpusTopicHeadView.setSendData((PostOpusManager.PostOpusInfo)msg.obj);
				mOpusTopicHeadView.progressBar.setProgress(0);
			}else if(msg.what == 5){
				mOpusTopicHeadView.postLayout.setVisibility(View.VISIBLE);
				mOpusTopicHeadView.setSendData((PostOpusManager.PostOpusInfo)msg.obj);
				mOpusTopicHeadView.progressBar.setProgress(0);
			}else if(msg.what == 6){
				mOpusTopicHeadView.upFail();
			}else if(msg.what == GET_OPUS_DATA_UI){
				PageDataInfo.FriendsOpusListInfo info = (PageDataInfo.FriendsOpusListInfo) msg.obj;
				refreshUI(info);
			}else if(msg.what == UPDATE_UPOS_DATA_UI){

			}
		};		
	};

	public TranslateAnimation doUpAnimation() {
		// Slides the sheet up from 340 real pixels below its resting place over 300 ms. Fill-after
		// keeps it at the end position.
		TranslateAnimation ta = new TranslateAnimation(0, 0, Utils.getRealPixel(340), 0);
		ta.setDuration(300);
		ta.setInterpolator(new AccelerateDecelerateInterpolator());
		ta.setFillAfter(true);
		return ta;
	}

	public TranslateAnimation doDownAnimation() {
		// The reverse slide. When it ends the scrim is hidden, so the scrim stays visible while
		// the sheet moves.
		TranslateAnimation ta = new TranslateAnimation(0, 0, 0, Utils.getRealPixel(340));
		ta.setDuration(300);
		ta.setInterpolator(new AccelerateDecelerateInterpolator());
		ta.setFillAfter(true);
		ta.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				dialoglayout.setVisibility(View.GONE);
			}
		});
		return ta;
	}

	/**
	 * Sets isPageIn to 1 and opens the picker in mode 0. Only the first chosen path is used. A
	 * missing or empty selection, or a missing or zero-length file, shows a toast. Otherwise the
	 * clip page opens with the path, and on completion the publish page gets the clipped path, its
	 * source size and the topic. Exceptions are printed and the chain stops.
	 */
	private void openPickerPage(){
		PulishShowPage.isPageIn = 1;
		final MPhotoPickerPage page = new MPhotoPickerPage(getContext());
		page.setMode(0);
		XAlien.main.popupPage(page, true);
		page.setOnCancelListener(new MPhotoPickerPage.OnCancelListener(){

			@Override
			public void onCancel(View v) {

			}
		});
		page.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener(){

			@Override
			public void onChoose(String[] paths) {
				// The picker is closed before validation, so it closes even when the selection is
				// rejected.
				XAlien.main.closePopupPage(page);
				try {
					if (paths == null || paths.length == 0) {
						DialogUtils.showToast(getContext(), "选图异常", Toast.LENGTH_SHORT, 0);
						return;
					}
					
					File file = new File(paths[0]);
					if(!file.exists() || file.length() == 0){
						DialogUtils.showToast(getContext(), "无法加载此图", Toast.LENGTH_SHORT, 0);
					} else {
						IPage page = PageLoader.loadPage(1280186, getContext());
						XAlien.main.popupPage(page, true);
						page.callMethod("setData", paths[0]);
						page.callMethod("setOnClipCompleteListener", new OpusImageClipPage.OnClipCompleteListener() {

							@Override
							public void onClipComplete(String imgPath,int imgSourceWidth, int imgSourceHeight) {
								// Setting 3 here is what lets the POST_OPUS event start the
								// upload.
								PulishShowPage.isPageIn = 3;
								IPage page = PageLoader.loadPage(1280185, getContext());
								XAlien.main.popupPage(page, true);
								if (imgPath != null) {
									page.callMethod("setData1", imgPath, imgSourceWidth,  imgSourceHeight, topic);
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Creates the cache directory if needed, removes any earlier capture, and asks the camera to
	 * write to CAMERA_TEMPIMG. Request code 1 is the one onActivityResult_2 checks.
	 */
	private void openCamera(){
		PulishShowPage.isPageIn = 1;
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

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1){
			File temp = new File(CAMERA_TEMPIMG);
			if(resultCode != Activity.RESULT_OK || !temp.exists()){
				return true;
			}
			try {
				IPage page = PageLoader.loadPage(1280186, getContext());
				XAlien.main.popupPage(page, true);
				page.callMethod("setData",  CAMERA_TEMPIMG);
				page.callMethod("setOnClipCompleteListener", new OpusImageClipPage.OnClipCompleteListener() {

					@Override
					public void onClipComplete(String imgPath,int imgSourceWidth, int imgSourceHeight) {
						PulishShowPage.isPageIn = 3;
						IPage page2 = PageLoader.loadPage(1280185, getContext());
						XAlien.main.popupPage(page2, true);
						if (imgPath != null) {
							page2.callMethod("setData1", imgPath, imgSourceWidth, imgSourceHeight, topic);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	@Override
	public void onClose() {
		// Removes the post listener from postData, the post from the last POST_OPUS event, and
		// removes the event listener. Quitting the looper discards request messages still pending.
		// The adapter's image loader is closed before the base close runs.
		if(postData != null && mOnPostListener != null){
			postData.removeOnPostListener(mOnPostListener);
		}
		if(mEventListener != null){
			Event.removeListener(mEventListener);
		}
		if(mHandlerThread != null){
			mHandlerThread.quit();
		}
		if(mListAdapter != null){
			mListAdapter.closeImgLoader();
		}
		super.onClose();
	}
}
