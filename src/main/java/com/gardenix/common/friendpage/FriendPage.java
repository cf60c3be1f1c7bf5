/*
 * Builds and runs the friends' feed screen: a blurred profile header, a pull-to-refresh list of
 * friend posts fed through a MergeAdapter, a bottom navigation bar and a slide-up sheet for
 * posting a new photo. Data requests are queued as messages 110, 111 and 112 to
 * GetOpusDatasHandler, which runs on the background thread "get_opus_list". The main-thread
 * handler is passed to GetOpusDatasHandler and applies replies to the shared listData in its
 * branches 113 (cache read), 114 (latest data) and 115 (refresh); the list adapter reads listData
 * directly. Upload callbacks from PostOpusManager and app-wide Event notices also feed into that
 * handler or into listData. initialize must run initView before anything touches listHead, and
 * onClose detaches listeners and quits the thread.
 */
package com.gardenix.common.friendpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.XAlien;
import com.gardenix.common.friendbytag.MPhotoPickerPage;
import com.gardenix.common.meetpage.HomePageNavigationBar;
import com.gardenix.common.mergeadapter.MergeAdapter;
import com.gardenix.common.mypage.MyInfo;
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
import java.util.List;

// 好朋友专辑
public class FriendPage extends BasePage {

	public static final int WC = LayoutParams.WRAP_CONTENT;
	public static final int MP = LayoutParams.MATCH_PARENT;
	private MyInfo mInfo;		//用户信息
	private FrameLayout bgflayout;
	private LinearLayout llayout;
	private ImageView ivHeadBg;
	private FriendDefaultView defaultView;
	/**
	 * Captured once at construction; the requests built in getCacheDatas, getOpusData and
	 * updateOpusData read Configure.getLoginUid() afresh instead, and only FriendDataTask uses
	 * this copy.
	 */
	private String mUserId = Configure.getLoginUid();

	private FrameLayout flayout;
	private ImageView cameraIcon; // 发布照片按钮

	/**
	 * Stays true until the first fresh-data reply is applied; while true, a reply whose top item
	 * matches the cached top item is merged into the list instead of replacing it.
	 */
	private boolean isFirstLoad = true;
	/**
	 * Set before every refresh request and cleared when its reply is handled; FriendDataTask uses
	 * it to decide whether new items go in front of or after the existing ones.
	 */
	private boolean isRefresh = false;
	private boolean isReadCache = true;
	/**
	 * Only FriendDataTask reads this: while true, its background step tries the cache before the
	 * network.
	 */
	private boolean isReadCacheOpus = true;

	private LinearLayout dialoglayout;
	private LinearLayout buttomlayout;
	private Button btnCamera;
	private Button btnAlbum;
	private Button btnCancel;

	private TranslateAnimation tranAnim;
	private AlphaAnimation alphaAnim;

	private DnImg mDnIng;

	/**
	 * Latest post handed in by the POST_OPUS event; while its state is 5, taps on the camera icon
	 * and the header post area are ignored, and onClose detaches the upload listener from it.
	 */
	private PostOpusManager.PostOpusInfo postData;
	private OpusDetailListAdapter mListAdapter;
	private MergeAdapter mMergeAdapter; // 合并后的大适配器--adapter

	private TextView mTitleName;// 标题
	private ImageView titleBg;

	/**
	 * Child count of the list plus one, set in onScroll and used on the next scroll pass to bound
	 * the title fade loop.
	 */
	private int visiblenum;

	private LinearLayout listlayout;
	private RefreshableView mRefreshLay;
	private ListView lvInfo; // 好朋友动态
	private PullupRefreshListview lvOut; // 好朋友动态

	/**
	 * Fixed path where openCamera asks the camera app to write the photo and where
	 * onActivityResult_2 looks for it afterwards.
	 */
	private String CAMERA_TEMPIMG = Utils.getSdcardPath()
			+ "/XAlien/appdata/cache" + "/avatartemp.img";

	/**
	 * Backing list shared with OpusDetailListAdapter; every change here must be followed by
	 * notifyDataSetChanged on mListAdapter so the list redraws.
	 */
	private List<PageDataInfo.OpusInfo> listData = new ArrayList<PageDataInfo.OpusInfo>(); // 好朋友动态数据写入list
	private HandlerThread mGetOpusListThread;
	private GetOpusDatasHandler getDataHandler;
	/**
	 * Last item in listData; its artId is the cursor for loading the next page on pull-up, and
	 * null means no further page is requested.
	 */
	private PageDataInfo.OpusInfo lastData; // 标志最后一条数据
	private FriendListHead listHead;
	/**
	 * Most recent post view reached by the autoplay loop in onScroll, so that onStop can stop its
	 * playback and close its barrage loader.
	 */
	private OpusDetailShowView curChildView;

	private com.gardenix.common.meetpage.HomePageNavigationBar mGroup;// 最底引导栏

	/**
	 * Bridges upload callbacks into the handler: success posts 2 (hide the bar and refresh),
	 * failure posts 6, and progress posts 1 with a percentage.
	 */
	private PostOpusManager.OnPostListener mOnPostListener = new PostOpusManager.OnPostListener() {
		@Override
		public void onSuccess() {
			handler.sendEmptyMessage(2);
		}

		@Override
		public void onFail() {
			Message msg = new Message();
			msg.what = 6;
			handler.sendMessage(msg);
		}

		@Override
		public void onProgress(long currentSize, long totalSize) {
			Message msg = new Message();

			// Percentage as an int: 512 of 2048 bytes gives 0.25 * 100 = 25. A zero total makes
			// the float division non-finite, and the cast turns that into 0 or Integer.MAX_VALUE;
			// the handler caps anything above 95 at 95.
			msg.obj = (int) (currentSize * 1.0f / (totalSize * 1.0f) * 100);
			msg.what = 1;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Reacts to app-wide events: refresh requests, deleted posts, updated comments and a newly
	 * started post.
	 */
	Event.OnEventListener mEventListener = new Event.OnEventListener() {
		@Override
		public void onEvent(EventId event, Object[] params) {
			// Asks for items newer than the current first item, or from "0" when the list is
			// empty, with type "2", the same request the pull-down refresh sends.
			if (event == EventId.REFRESH_FRIEND_OPUS) {
				listHead.postLayout.setVisibility(View.GONE);
				isRefresh = true;
				if (listData.size() <= 0) {
					updateOpusData("0", "2");
				} else {
					updateOpusData(listData.get(0).artId, "2");
				}
			}

			if (event == EventId.REFRESH_AFTER_NEW_OPUS) {
				isRefresh = true;
				if (listData.size() <= 0) {
					updateOpusData("0", "2");
				} else {
					updateOpusData(listData.get(0).artId, "2");
				}
			}

			// Removes only the first item whose artId matches params[0], and an unknown id leaves
			// the list unchanged. When the list becomes empty the default view is shown by setting
			// its visibility, not through mMergeAdapter.setActive.
			if (event == EventId.REFRESH_AFTER_DELETE_OPUS) {
				String artid = (String) params[0];
				int index = -1;
				for (int i = 0; i < listData.size(); i++) {
					if (listData.get(i).artId.equals(artid)) {
						index = i;
						break;
					}
				}
				if (index != -1) {
					listData.remove(index);
				}
				if (listData.size() <= 0) {
					defaultView.setVisibility(View.VISIBLE);
				}
				mListAdapter.notifyDataSetChanged();
			}

			// Swaps in the updated copy at the same position so the scroll place is kept; only the
			// first item with a matching artId is replaced.
			if (event == EventId.REFRESH_AFTER_CMT) {
				PageDataInfo.OpusInfo info = (PageDataInfo.OpusInfo) params[0];
				for (int i = 0; i < listData.size(); i++) {
					if (listData.get(i).artId.equals(info.artId)) {
						listData.remove(i);
						listData.add(i, info);
						mListAdapter.notifyDataSetChanged();
						break;
					}
				}
			}

			// Scrolls to the top so the header's progress bar is in view and shows the pending
			// post at progress 1. It starts the upload only when the picker or camera flow has set
			// PulishShowPage.isPageIn to 2, then attaches mOnPostListener to every queued post
			// whose state is 5.
			if (event == EventId.POST_OPUS) {
				lvOut.smoothScrollToPosition(0);
				postData = (PostOpusManager.PostOpusInfo) params[0];
				listHead.postLayout.setVisibility(View.VISIBLE);
				listHead.setSendData(postData);
				listHead.progressBar.setProgress(1);
				if (PulishShowPage.isPageIn == 2) { // 发布秀并且上传当前秀
					PostOpusManager.PostOpusInfo myInfo = postData;
					PostOpusManager.getInstance().postOpus(myInfo);
				}
				ArrayList<PostOpusManager.PostOpusInfo> opstList = PostOpusManager
						.getInstance().getOpstList();
				for (int i = 0; i < opstList.size(); i++) {
					if (opstList.get(i).mState == 5) {
						opstList.get(i).addOnPostListener(mOnPostListener);
					}
				}
			}
		}
	};

	public FriendPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public FriendPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public FriendPage(Context context) {
		super(context);
		initialize(context);
	}

	/**
	 * Bound to the looper of the thread that builds the page. Codes 1 to 6 drive the header's
	 * upload bar, and codes 113 to 115 carry ReqOpusParam replies whose result holds the fetched
	 * list.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) { // 正在发布
				listHead.postLayout.setVisibility(View.VISIBLE);
				// Caps the bar at 95, so this branch leaves it short of full until success message
				// 2 hides the bar.
				if ((Integer) msg.obj > 95) {
					listHead.progressBar.setProgress(95);
				} else {
					listHead.progressBar.setProgress((Integer) msg.obj);
				}
			} else if (msg.what == 2) { // 发布完成,刷新
				listHead.postLayout.setVisibility(View.GONE);
				isRefresh = true;
				if (listData.size() <= 0) {
					updateOpusData("0", "2");
				} else {
					updateOpusData(listData.get(0).artId, "2");
				}
			} else if (msg.what == 3) { // 正在发布
				listHead.postLayout.setVisibility(View.VISIBLE);
				listHead.setSendData((PostOpusManager.PostOpusInfo) msg.obj);
				listHead.progressBar.setProgress(95);
			} else if (msg.what == 4) { // APP初始化,未完成上传
				listHead.postLayout.setVisibility(View.VISIBLE);
				listHead.setSendData((PostOpusManager.PostOpusInfo) msg.obj);
				listHead.progressBar.setProgress(0);
			} else if (msg.what == 5) { // APP初始化,未完成上传
				listHead.postLayout.setVisibility(View.VISIBLE);
				listHead.setSendData((PostOpusManager.PostOpusInfo) msg.obj);
				listHead.progressBar.setProgress(0);
			} else if (msg.what == 6) { // 上传失败
				listHead.upFail();
			} else if (msg.what == 113) { // 读取缓存数据
				ReqOpusParam params = (ReqOpusParam) msg.obj;
				if (params.result != null
						&& params.result.mFriendsOpusList.size() > 0) {
					listData.addAll(params.result.mFriendsOpusList);
					mListAdapter.notifyDataSetChanged();
				} else {
					mMergeAdapter.setActive(defaultView, true);
				}
				getOpusData("0", "1");
			} else if (msg.what == 114) { // 获取最新数据
				ReqOpusParam params = (ReqOpusParam) msg.obj;
				lvOut.refreshFinish();
				// A null result means the request failed: paging stops, the default view appears
				// only if nothing is listed yet, and a network-error toast is shown.
				if (params.result == null) {
					lvOut.setHasMore(false);
					if (listData.size() <= 0) {
						mMergeAdapter.setActive(defaultView, true);
					}
					Toast.makeText(getContext(), "网络错误", Toast.LENGTH_SHORT)
							.show();
				} else {
					List<PageDataInfo.OpusInfo> result = params.result.mFriendsOpusList;
					if (result != null && result.size() > 0) {
						lvOut.setHasMore(true);
						mMergeAdapter.setActive(defaultView, false);
						// On the first fresh load, the cached list may already hold the same top
						// post.
						if (isFirstLoad) { // 第一次读取最新数据
							isFirstLoad = false;
							if (listData.size() > 0) {
								// Compares the top items by artId, username, avatar image, like
								// count and comment count. If all match, the first cached item is
								// kept and everything after it is replaced: cached [A, B, C] and
								// result [A, D, E] give [A, D, E], with lastData E.
								if (result
										.get(0).artId.equals(listData.get(0).artId)
										&& result.get(0).username
												.equals(listData.get(0).username)
										&& BitmapUtil
												.toCompare(										// 图片对比
														result.get(0).userImage,
														listData.get(0).userImage)
										&& result
												.get(0).likeCount
												.equals(listData.get(0).likeCount)
										&& result
												.get(0).commentCount
												.equals(listData.get(0).commentCount)) {
									int i =1;
									listData.subList(i, listData.size()).clear();
									listData.addAll(result.subList(i, result.size()));
									lastData = listData.get(listData.size() - 1);
									mListAdapter.notifyDataSetChanged();
									return;
								}
								// The top items differ, so the cached list is dropped and the
								// fresh page replaces it.
								listData.removeAll(listData);
							}
							listData.addAll(result);
						} else {
							// After the first load, replies on this path (pull-up pages) are
							// appended at the end.
							listData.addAll(result);
						}
						if (listData.size() > 0) {
							lastData = listData.get(listData.size() - 1);
						}
						mListAdapter.notifyDataSetChanged();
					} else {
						// An empty page ends paging and closes any pull-down refresh. On the first
						// load, code 0 shows the empty-state view, and any other code also shows
						// the server's msg in a toast; both clear the list and lastData.
						lvOut.setHasMore(false);
						mRefreshLay.finishRefresh(true);
						mRefreshLay.setRefreshEnabled(true);
						isRefresh = false;
						if (isFirstLoad
								&& ((PageDataInfo.FriendsOpusListInfo) params.result).code == 0) {
							mMergeAdapter.setActive(defaultView, true);
							isFirstLoad = false;
							lastData = null;
							listData.clear();
							mListAdapter.notifyDataSetChanged();
						}

						if (isFirstLoad
								&& ((PageDataInfo.FriendsOpusListInfo) params.result).code != 0) {
							mMergeAdapter.setActive(defaultView, true);
							Toast.makeText(
									getContext(),
									((PageDataInfo.FriendsOpusListInfo) params.result).msg,
									Toast.LENGTH_SHORT).show();
							isFirstLoad = false;
							lastData = null;
							listData.clear();
							mListAdapter.notifyDataSetChanged();
						}
					}
				}
			} else if (msg.what == 115) { // 刷新
				ReqOpusParam params = (ReqOpusParam) msg.obj;
				lvOut.refreshFinish();
				if (params.result != null) {
					List<PageDataInfo.OpusInfo> result = params.result.mFriendsOpusList;
					if (result != null && result.size() > 0) {
						mMergeAdapter.setActive(defaultView, false);
						mRefreshLay.finishRefresh(true);
						mRefreshLay.setRefreshEnabled(true);
						lvOut.setHasMore(true);
						isRefresh = false;
						List<PageDataInfo.OpusInfo> temp = new ArrayList<PageDataInfo.OpusInfo>();
						temp.addAll(listData);
						listData.clear();
						listData.addAll(result);
						listData.addAll(temp);
						lastData = listData.get(listData.size() - 1);
						mListAdapter.notifyDataSetChanged();
					} else {
						lvOut.setHasMore(false);
						mRefreshLay.finishRefresh(true);
						mRefreshLay.setRefreshEnabled(true);
						isRefresh = false;
					}
				}
			}
		}
	};

	/**
	 * Order matters here: initView creates listHead, ivHeadBg and titleBg before setInfo and the
	 * avatar download use them, and getDataHandler must exist before getCacheDatas queues the
	 * first request.
	 */
	private void initialize(Context context) {// 统计
		TongJi.add_using_count_id(R.integer.好朋友页);
		mDnIng = new DnImg();

		setBackgroundColor(0xfff0f0f0);
		initView(context);

		mInfo = new MyInfo();
		mInfo.mInfo = new PageDataInfo.UserInfo();
		mInfo.mInfo.userId = Configure.getLoginUid();
		mInfo.mInfo.nickName = Configure.getNickname();
		mInfo.mInfo.picture = Configure.getUserIcon();

		listHead.setInfo(mInfo, mDnIng);

		// Downloads the avatar at header height and puts a blurred copy, tinted with translucent
		// black, on both the header and the title strip, so the two images match when the title
		// fades in.
		mDnIng.dnImg(mInfo.mInfo.picture, Utils.getRealPixel(450),
				new DnImg.OnDnImgListener() {

					@Override
					public void onProgress(String url, int downloadedSize,
							int totalSize) {
					}

					@Override
					public void onFinish(String url, String file, Bitmap bmp) {

						if (bmp != null) {
							Bitmap blurBmpWithColor = BitmapUtil
									.getBlurBmpWithColor(bmp, 25, 0x33000000);
							ivHeadBg.setImageBitmap(blurBmpWithColor);
							titleBg.setImageBitmap(blurBmpWithColor);
						}
					}
				});

		// Background thread whose looper serves GetOpusDatasHandler; onClose quits it.
		mGetOpusListThread = new HandlerThread("get_opus_list");
		mGetOpusListThread.start();

		getDataHandler = new GetOpusDatasHandler(
				mGetOpusListThread.getLooper(), getContext(), handler);
		getCacheDatas();
		Event.addListener(mEventListener);

		// Re-attaches to uploads that were already queued when the page was built and replays
		// their state into the header bar.
		ArrayList<PostOpusManager.PostOpusInfo> opstList = PostOpusManager.getInstance()
				.getOpstList();

		for (int i = 0; i < opstList.size(); i++) {
			if (opstList.get(i) != null) {
				opstList.get(i).addOnPostListener(mOnPostListener);
				// State 3 posts 4 when the image URL starts with "http" and 5 otherwise; both show
				// the bar at 0. State 5 shows the current progress, computed as in onProgress.
				// State 8 posts 3, which shows the bar at 95.
				switch (opstList.get(i).mState) {
				case 3:
					if (opstList.get(i) != null
							&& !TextUtils
									.isEmpty(opstList.get(i).imgUrl)
							&& opstList.get(i).imgUrl.startsWith("http")) {
						Message msg1 = new Message();
						msg1.obj = opstList.get(i);
						msg1.what = 4;
						handler.sendMessage(msg1);
					} else {
						Message msg1 = new Message();
						msg1.obj = opstList.get(i);
						msg1.what = 5;
						handler.sendMessage(msg1);
					}
					break;
				case 5:
					listHead.setSendData(opstList.get(i));
					Message msg = new Message();
					msg.obj = (int) (opstList.get(i).m_currentSize * 1.0f / (opstList
							.get(i).m_totalSize * 1.0f) * 100);
					msg.what = 1;
					handler.sendMessage(msg);
					break;
				case 8:
					Message msg3 = new Message();
					msg3.obj = opstList.get(i);
					msg3.what = 3;
					handler.sendMessage(msg3);
					break;
				}
			}
		}
	}

	// 添加自定义的组件
	private void initView(Context context) {
		// Builds the layers from bottom to top: the header background, the list column with the
		// navigation bar, the dimmed photo-source sheet, then the title strip, title text and
		// camera icon. Children added later draw over earlier ones, so the title and icon sit
		// above the list.
		RelativeLayout.LayoutParams dynamicHeadIvLP = new RelativeLayout.LayoutParams(
				MP, Utils.getRealPixel(450));
		bgflayout = new FrameLayout(context);
		bgflayout.setLayoutParams(dynamicHeadIvLP);
		addView(bgflayout);

		FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(MP, MP);
		ivHeadBg = new ImageView(context);
		ivHeadBg.setBackgroundColor(0xffa9a9a9);
		ivHeadBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		bgflayout.addView(ivHeadBg, rlp);

		RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(MP, MP);
		llayout = new LinearLayout(context);
		llayout.setBackgroundColor(0x00ffffff);
		llayout.setOrientation(LinearLayout.VERTICAL);
		llayout.setLayoutParams(p3);

		LinearLayout.LayoutParams lParams1 = new LinearLayout.LayoutParams(MP,
				WC);
		// 好朋友列表

		listlayout = new LinearLayout(context);

		LinearLayout.LayoutParams lParams2listview = new LinearLayout.LayoutParams(0, MP);
		lParams2listview.weight = 1.0f;
		listlayout.setOrientation(LinearLayout.VERTICAL);
		listlayout.setLayoutParams(lParams2listview);

		LinearLayout.LayoutParams lParams3 = new LinearLayout.LayoutParams(MP,
				WC);
		lParams3.weight = 1.0f;
		mRefreshLay = new RefreshableView(context);
		mRefreshLay.setOrientation(LinearLayout.VERTICAL);
		mRefreshLay.setLayoutParams(lParams3);
		mMergeAdapter = new MergeAdapter();

		mListAdapter = new OpusDetailListAdapter(context, listData, 100);

		lvInfo = new ListView(context);
		lvInfo.setDivider(null);
		lvInfo.setAdapter(mListAdapter);

		LinearLayout.LayoutParams lParams4 = new LinearLayout.LayoutParams(MP,
				MP);
		lvOut = new PullupRefreshListview(context);
		listHead = new FriendListHead(context);
		// Adapter order is header, post items, then the empty-state view, which stays inactive
		// until a reply shows there is nothing to list.
		mMergeAdapter.addView(listHead);
		mMergeAdapter.addAdapter(mListAdapter);
		defaultView = new FriendDefaultView(context);
		mMergeAdapter.addView(defaultView);
		mMergeAdapter.setActive(defaultView, false);
		lvOut.setAdapter(mMergeAdapter);
		lvOut.setDivider(null);
		lvOut.setClickable(false);
		mRefreshLay.addView(lvOut, lParams4);
		llayout.addView(mRefreshLay);

		// 引导条
		LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(MP,
				Utils.getRealPixel(100));
		// A fixed bar of 100 scaled pixels sits under the weighted refresh area, which takes the
		// remaining height.
		lp6.gravity = Gravity.BOTTOM;
		llayout.addView(getNavigationBar(context), lp6);
		addView(llayout);

		// 布局2
		dialoglayout = new LinearLayout(context);
		// Full-screen, half-transparent overlay, hidden until the camera icon or the header post
		// area is tapped; its bottom gravity keeps the sheet at the bottom.
		RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(MP, MP);
		dialoglayout.setBackgroundColor(0x7f000000);
		dialoglayout.setVisibility(View.GONE);
		dialoglayout.setGravity(Gravity.BOTTOM);
		dialoglayout.setLayoutParams(p1);

		// 动画移动窗口2
		buttomlayout = new LinearLayout(context);

		// The sheet is 340 scaled pixels tall, the same distance doUpAnimation and doDownAnimation
		// slide it.
		RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(MP,
				Utils.getRealPixel(340));

		p2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttomlayout.setBackgroundColor(0xffebebeb);
		buttomlayout.setOrientation(LinearLayout.VERTICAL);
		buttomlayout.setLayoutParams(p2);

		// 按钮1 拍照按钮
		btnCamera = new Button(context);
		LinearLayout.LayoutParams btnCameraLp = new LinearLayout.LayoutParams(
				MP, Utils.getRealPixel(110));
		btnCameraLp.bottomMargin = Utils.getRealPixel(2);
		btnCamera.setText("拍照");
		btnCamera.setTextColor(getResources().getColorStateList(
				R.drawable.textview_selector2));
		btnCamera.setBackgroundColor(0xfffdfdfd);
		btnCamera.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		buttomlayout.addView(btnCamera, btnCameraLp);

		// 按钮2 选择照片
		btnAlbum = new Button(context);
		LinearLayout.LayoutParams btnAlbumLp = new LinearLayout.LayoutParams(
				MP, Utils.getRealPixel(110));
		btnAlbumLp.bottomMargin = Utils.getRealPixel(10);
		btnAlbum.setText("从手机相册选择");
		btnAlbum.setTextColor(getResources().getColorStateList(
				R.drawable.textview_selector2));
		btnAlbum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		btnAlbum.setBackgroundColor(0xfffdfdfd);
		buttomlayout.addView(btnAlbum, btnAlbumLp);

		// 按钮3 取消按钮
		btnCancel = new Button(context);
		LinearLayout.LayoutParams btnCancelLp = new LinearLayout.LayoutParams(
				MP, Utils.getRealPixel(110));
		btnCancelLp.bottomMargin = Utils.getRealPixel(2);
		btnCancel.setText("取消");
		btnCancel.setTextColor(getResources().getColorStateList(
				R.drawable.textview_selector2));
		btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		btnCancel.setBackgroundColor(0xfffdfdfd);
		buttomlayout.addView(btnCancel, btnCancelLp);

		dialoglayout.addView(buttomlayout);
		addView(dialoglayout);

		// 顶部
		flayout = new FrameLayout(context);
		RelativeLayout.LayoutParams topLayoutPa = new RelativeLayout.LayoutParams(
				MP, Utils.getRealPixel(96));
		topLayoutPa.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(flayout, topLayoutPa);

		// 标题背景
		titleBg = new ImageView(context);
		titleBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The title background is as tall as the header but sits inside a 96-high frame, so with
		// CENTER_CROP it shows the top of the same blurred image the header shows.
		FrameLayout.LayoutParams titleBgLp = new FrameLayout.LayoutParams(MP,
				Utils.getRealPixel(450));
		flayout.addView(titleBg, titleBgLp);

		// 标题文字
		mTitleName = new TextView(context);
		RelativeLayout.LayoutParams nameLp = new RelativeLayout.LayoutParams(WC,
				WC);
		// Hidden at first; onScroll shows it once the header has scrolled away.
		mTitleName.setVisibility(GONE);
		mTitleName.setText("关心");
		nameLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		nameLp.topMargin = Utils.getRealPixel(20);
		mTitleName.setTextColor(Color.WHITE);
		mTitleName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		addView(mTitleName, nameLp);

		cameraIcon = new ImageView(context);
		cameraIcon.setImageResource(R.drawable.post_opus_btn);
		RelativeLayout.LayoutParams camLp = new RelativeLayout.LayoutParams(WC,
				WC);
		camLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		camLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(cameraIcon, camLp);
		initListener(context);
	}

	// 添加事件监听
	private void initListener(final Context context) {
		// A pull-down refresh disables further pulls until a reply re-enables them, and asks for
		// items newer than the current first one.
		mRefreshLay.setRefreshListener(new RefreshableView.RefreshListener() {

			@Override
			public void onRefresh(RefreshableView view) {
				isRefresh = true;
				mRefreshLay.setRefreshEnabled(false);
				if (listData.size() <= 0) {
					updateOpusData("0", "2");
				} else {
					updateOpusData(listData.get(0).artId, "2");
				}
			}

			@Override
			public void onDownHeight(int hight) {
				// The header background grows by the pull distance, so no gap opens above the
				// list: a pull of 120 gives a height of 120 + getRealPixel(450).
				RelativeLayout.LayoutParams dynamicHeadIvLP = new RelativeLayout.LayoutParams(
						MP, hight + Utils.getRealPixel(450));

				bgflayout.setLayoutParams(dynamicHeadIvLP);
			}
		});

		mListAdapter
				.setOnCommentClickListener(new OpusDetailListAdapter.OnCommentClick() {

					@Override
					public void CommentClick(String artId) {// 评论
						// Comment taps open the page loaded by id 1280073 and pass the artId to it
						// only when the artId is non-empty.
						TongJi.add_using_count_id(R.integer.遇见页_用户秀_评论);
						IPage cmtPage = PageLoader
								.loadPage(
										1280073,
										getContext());
						((XAlien) getContext()).popupPage(cmtPage, true);
						if (!TextUtils.isEmpty(artId)) {
							cmtPage.callMethod("setData", artId);
						}
					}
				});

		cameraIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Proceeds only when ViewOnClickAction.viewOnClick returns true. While the last
				// post is still in state 5 the tap does nothing; otherwise the overlay appears and
				// the sheet slides up.
				if (ViewOnClickAction
						.viewOnClick(R.integer.好朋友_发布照片_右上角icon)) {
					if (postData != null && postData.mState == 5) {

					} else {
						dialoglayout.setVisibility(View.VISIBLE);
						tranAnim = doUpAnimation();
						buttomlayout.startAnimation(tranAnim);
					}
				}
			}
		});

		listHead.mDynamicLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ViewOnClickAction
						.viewOnClick(R.integer.好朋友_发布照片_右上角icon)) {
					if (postData != null && postData.mState == 5) {

					} else {
						dialoglayout.setVisibility(View.VISIBLE);
						tranAnim = doUpAnimation();
						buttomlayout.startAnimation(tranAnim);
					}
				}
			}
		});

		// Cancel, like a tap on the dim overlay, slides the sheet down; doDownAnimation hides the
		// overlay when the slide ends.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tranAnim = doDownAnimation();
				buttomlayout.startAnimation(tranAnim);
			}
		});

		// The overlay is hidden at once, without the slide, before the camera opens.
		btnCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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

		// Loads the page after lastData's artId with type "3". Nothing is requested while lastData
		// is null, which is the state after an empty first load.
		lvOut.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
			@Override
			public void onPullupRefresh() {
				if (lastData != null) {
					Log.i("aaa", "2");
					getOpusData(lastData.artId, "3");
					lvOut.isLoadingMore();
				}
			}
		});

		lvOut.setCustomOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// While the header row is at the top, the title strip fades in as the header
				// scrolls off. Alpha is the scrolled distance over the header's height: top -225
				// with height 450 gives 0.5. Once the header is fully gone, or the second row
				// nears the top, the strip is opaque and the title and camera icon show.
				if (firstVisibleItem == 0) {
					for (int i = 0; i < visiblenum; i++) {
						if (i == 0) {
							View childAt = view.getChildAt(i);
							if (-childAt.getTop() <= childAt.getHeight()) {
								mTitleName.setVisibility(View.GONE);
								cameraIcon.setVisibility(View.GONE);
								titleBg.setAlpha(-childAt.getTop() * 1.0f
										/ (childAt.getHeight() * 1.0f));
							} else {
								titleBg.setAlpha(1.0f);
								mTitleName.setVisibility(View.VISIBLE);
								cameraIcon.setVisibility(View.VISIBLE);
							}
						}
						else if(i == 1)
						{
							View childAt = view.getChildAt(i);
							if(childAt != null && childAt.getTop()<Utils.getRealPixel(5))
							{
								titleBg.setAlpha(1.0f);
								mTitleName.setVisibility(View.VISIBLE);
								cameraIcon.setVisibility(View.VISIBLE);
							}
						}
					}
				} else {
					titleBg.setAlpha(1.0f);
					mTitleName.setVisibility(View.VISIBLE);
					cameraIcon.setVisibility(View.VISIBLE);
				}
				try {

					// visiblenum is the child count plus one, so the first block runs when
					// visibleItemCount equals the child count and the second when it is one more.
					visiblenum = view.getChildCount() + 1;
					if (visibleItemCount == visiblenum - 1) {
						for (int i = 0; i < visiblenum; i++) {
							// The header row scrolls the background frame by its own offset,
							// keeping the image in step with the list: top -100 scrolls bgflayout
							// by 100.
							if (firstVisibleItem == 0 && i == 0) {
								View firstView = view
										.getChildAt(firstVisibleItem);
								int y = firstView.getTop();
								bgflayout.scrollTo(0, -y);

							} else {
								OpusDetailShowView childView = (OpusDetailShowView) view
										.getChildAt(i);
								curChildView = childView;
								// A post view plays when its top is between 0 and a tenth of its
								// height, or above the top edge by less than four fifths of its
								// height; all other views stop. For height 500 that means tops
								// from 0 to 50 or from -399 to 0.
								if (childView.getTop() >= 0
										&& childView.getTop() <= childView
												.getHeight() / 10
										|| (childView.getTop() <= 0 && childView
												.getTop() > -childView
												.getHeight() * 4 / 5)
										) {
									childView.cmtPlay();
								} else {
									childView.cmtStop();
								}

							}
						}
					}
					// In this block only the first range plays: a top between 0 and a tenth of the
					// view's height.
					if (visibleItemCount == visiblenum) {
						for (int i = 0; i < visiblenum; i++) {
							if (!(firstVisibleItem == 0 && i == 0)) {
								OpusDetailShowView childView = (OpusDetailShowView) view
										.getChildAt(i);
								curChildView = childView;
								if (childView.getTop() >= 0
										&& childView.getTop() <= childView
												.getHeight() / 10
										) {
									childView.cmtPlay();
								} else {
									childView.cmtStop();
								}
							}
						}
					}
				} catch (Exception e) {

				}
			}
		});

		// 底部导航栏点击
		mGroup.setOnCheckLinster(new HomePageNavigationBar.onCheckListener() {
			@Override
			public void onChecked(int checkedId) {
				// Tab 1 is this page: tapping it scrolls to the top, first jumping to row 3 when
				// the list is further down so the smooth scroll stays short. The other tabs open
				// their pages through XAlien.main.
				switch (checkedId) {
				case 0:
					XAlien.main.openMeetPage();
					break;
				case 1:
					if(lvOut.getFirstVisiblePosition() >= 3)
					{
						lvOut.setSelection(3);
					}
					lvOut.smoothScrollToPosition(0);
					break;
				case 2:
					XAlien.main.openCirclePage();
					break;
				case 3:
					XAlien.main.openChatListPage();
					break;
				case 4:
					XAlien.main.openMePage();
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Marks tab 1, this page, as checked and turns off automatic button-state changes.
	 */
	private View getNavigationBar(Context context) {
		mGroup = new HomePageNavigationBar(context);
		mGroup.setCheckById(1);
		mGroup.setAutoChangeBtnState(false);
		return mGroup;
	}

	/**
	 * Sends code 110 to GetOpusDatasHandler with only userId set, so artId and type stay unset.
	 */
	private void getCacheDatas() { // 读缓存
		Message msg = new Message();
		msg.what = 110;
		ReqOpusParam params = new ReqOpusParam();
		params.userId = Configure.getLoginUid();
		msg.obj = params;
		getDataHandler.sendMessage(msg);
	}

	/**
	 * Code 111 carries artId as the cursor, plus a type. This page calls it with "0" and "1" after
	 * the cache read, and with lastData's artId and "3" on pull-up.
	 */
	public void getOpusData(String artId, String type) {
		Message msg = new Message();
		msg.what = 111;
		ReqOpusParam params = new ReqOpusParam();
		params.userId = Configure.getLoginUid();
		params.artId = artId;
		params.type = type;
		msg.obj = params;
		getDataHandler.sendMessage(msg);
	}

	/**
	 * Code 112 serves every refresh path (pull-down, the refresh events and upload success),
	 * always with type "2" and the first listed artId, or "0" when the list is empty.
	 */
	public void updateOpusData(String artId, String type) {
		Message msg = new Message();
		msg.what = 112;
		ReqOpusParam params = new ReqOpusParam();
		params.userId = Configure.getLoginUid();
		params.artId = artId;
		params.type = type;
		msg.obj = params;
		getDataHandler.sendMessage(msg);
	}

	/**
	 * Slides the sheet up from 340 scaled pixels below its place in 300 ms; fill-after holds it at
	 * the end position.
	 */
	public TranslateAnimation doUpAnimation() {
		TranslateAnimation ta = new TranslateAnimation(0, 0,
				Utils.getRealPixel(340), 0);
		ta.setDuration(300);
		ta.setInterpolator(new AccelerateDecelerateInterpolator());
		ta.setFillAfter(true);

		return ta;
	}

	/**
	 * Reverse slide. The overlay is hidden only when the slide ends, so the sheet stays visible
	 * while it moves; onBack, the cancel button and overlay taps all use this.
	 */
	public TranslateAnimation doDownAnimation() {
		TranslateAnimation ta = new TranslateAnimation(0, 0, 0,
				Utils.getRealPixel(340));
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
	 * Fades from transparent to opaque in 300 ms and makes ivHeadBg visible when the fade ends.
	 */
	public AlphaAnimation doBgImageAnim() {
		AlphaAnimation aa = new AlphaAnimation(0, 1);
		aa.setDuration(300);
		aa.setInterpolator(new AccelerateDecelerateInterpolator());
		aa.setFillAfter(true);
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ivHeadBg.setVisibility(View.VISIBLE);
			}
		});
		return aa;
	}

	/**
	 * Sets PulishShowPage.isPageIn to 2 so the POST_OPUS handler uploads the resulting post, then
	 * shows the picker in mode 0.
	 */
	private void openPickerPage() {
		PulishShowPage.isPageIn = 2;
		final MPhotoPickerPage page = new MPhotoPickerPage(getContext());
		page.setMode(0);
		XAlien.main.popupPage(page, true);
		page.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {

			@Override
			public void onCancel(View v) {

			}
		});
		page.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {

			@Override
			public void onChoose(String[] imgs) {
				XAlien.main.closePopupPage(page);
				try {
					// Only the first chosen path is used. No selection, or a missing or empty
					// file, gives a toast instead. A valid file opens the page loaded by id
					// 1280186, whose clip-complete callback opens the page loaded by id 1280185
					// with the clipped path and size.
					if (imgs == null || imgs.length == 0) {
						DialogUtils.showToast(getContext(), "选图异常",
								0, 0);
						return;
					}
					File file = new File(imgs[0]);
					if (file.exists() && file.length() != 0) {
						final IPage cmtPage = PageLoader.loadPage(
								1280186,
								getContext());
						XAlien.main.popupPage(cmtPage, true);
						cmtPage.callMethod("setData", imgs[0]);
						cmtPage.callMethod("setOnClipCompleteListener",
								new OpusImageClipPage.OnClipCompleteListener() {

									@Override
									public void onClipComplete(String imgPath,
											int width, int hight) {
										final IPage fillOpusDataPage = PageLoader
												.loadPage(
														1280185,
														getContext());
										XAlien.main.popupPage(fillOpusDataPage,
												true);
										if (imgPath != null) {
											fillOpusDataPage.callMethod(
													"setData", imgPath, width,
													hight);
										}
									}
								});
					} else {
						DialogUtils.showToast(getContext(), "无法加载此图",
								0, 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Creates the cache folder if needed and deletes any old temp image first, so a file at that
	 * path after the camera returns comes from this capture. The result arrives in
	 * onActivityResult_2 with request code 1.
	 */
	private void openCamera() {
		PulishShowPage.isPageIn = 2;
		File dir = new File(Utils.getSdcardPath() + "/XAlien/appdata/cache");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File temp = new File(CAMERA_TEMPIMG);
		if (temp.exists()) {
			temp.delete();
		}
		Uri u = Uri.fromFile(temp);
		Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
		i.putExtra("orientation", 0);
		i.putExtra(MediaStore.EXTRA_OUTPUT, u);
		((Activity) getContext()).startActivityForResult(i, 1);
	}

	@Override
	public boolean onActivityResult_2(final int requestCode,
			final int resultCode, final Intent data) {
		// Acts only on request code 1 from openCamera, and needs both RESULT_OK and an existing
		// temp file; it then runs the same clip-then-fill page chain as the picker. The method
		// returns true for every request code.
		if (requestCode == 1) {
			File temp = new File(CAMERA_TEMPIMG);
			if (resultCode == Activity.RESULT_OK && temp.exists()) {
				try {
					final IPage cmtPage = PageLoader.loadPage(
							1280186,
							getContext());
					XAlien.main.popupPage(cmtPage, true);
					cmtPage.callMethod("setData", CAMERA_TEMPIMG);
					cmtPage.callMethod("setOnClipCompleteListener",
							new OpusImageClipPage.OnClipCompleteListener() {

								@Override
								public void onClipComplete(String imgPath,
										int width, int hight) {
									final IPage fillOpusDataPage = PageLoader
											.loadPage(
													1280185,
													getContext());
									XAlien.main.popupPage(fillOpusDataPage,
											true);
									if (imgPath != null) {
										fillOpusDataPage.callMethod("setData",
												imgPath, width, hight);
									}
								}
							});
					XAlien.main.popupPage(cmtPage, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	/**
	 * Loads posts on an AsyncTask. While isReadCacheOpus is set it reads the cache first and falls
	 * back to the network when the cache is empty. Its three strings are passed to
	 * ReqData.reqFriendOpusData as given, as in the mUserId, "0", "1" call below.
	 */
	private class FriendDataTask extends
			AsyncTask<String, Integer, PageDataInfo.FriendsOpusListInfo> {

		@Override
		protected PageDataInfo.FriendsOpusListInfo doInBackground(
				String... params) {
			PageDataInfo.FriendsOpusListInfo reqFriendsOpusListInfo;
			if (isReadCacheOpus) {
				reqFriendsOpusListInfo = ReqData.reqCacheFriendOpusData();
				if (reqFriendsOpusListInfo == null
						|| reqFriendsOpusListInfo.mFriendsOpusList.size() <= 0) {
					isReadCacheOpus = false;
					reqFriendsOpusListInfo = ReqData.reqFriendOpusData(
							params[0], params[1], params[2]);
				}
			} else {
				reqFriendsOpusListInfo = ReqData.reqFriendOpusData(params[0],
						params[1], params[2]);
			}
			return reqFriendsOpusListInfo;
		}

		@Override
		protected void onPostExecute(
				PageDataInfo.FriendsOpusListInfo reqFriendsOpusListInfo) {
			super.onPostExecute(reqFriendsOpusListInfo);
			lvOut.refreshFinish();
			if (reqFriendsOpusListInfo == null) {
				lvOut.setHasMore(false);
			} else {
				List<PageDataInfo.OpusInfo> result = reqFriendsOpusListInfo.mFriendsOpusList;
				if (result != null && result.size() > 0) {
					mMergeAdapter.setActive(defaultView, false);
					// A cached result clears the flag and starts a second task for the first
					// network page; the cached items still fall through and are added below.
					if (isReadCacheOpus) {
						isReadCacheOpus = false;
						new FriendDataTask().execute(
								new String[] { mUserId, "0",
										"1" });// 打开页面先缓存第一页
					} else {
						if (isFirstLoad) { // 第一次读取最新数据
							isFirstLoad = false;
							if (listData.size() > 0) {
								if (result
										.get(0).artId.equals(listData.get(0).artId)
										&& result.get(0).username
												.equals(listData.get(0).username)
										&& BitmapUtil
												.toCompare(										// 图片对比
														result.get(0).userImage,
														listData.get(0).userImage)
										&& result
												.get(0).likeCount
												.equals(listData.get(0).likeCount)
										&& result
												.get(0).commentCount
												.equals(listData.get(0).commentCount)) {
									// When the top items match, only the second item is swapped
									// for the fresh second item: cached [A, B, C] and result [A,
									// D] give [A, D, C].
									int i = 1;
									if (i < listData.size()) {
										listData.remove(i);
										if (result.size() > i) {
											listData.add(i, result.get(i));
										}
									}
									lastData = listData.get(listData.size() - 1);
									mListAdapter.notifyDataSetChanged();
									return;
								}
								listData.removeAll(listData);
							}
						}
					}
					// A refresh puts the new items in front of the old ones; otherwise they are
					// appended.
					if (isRefresh) {
						mMergeAdapter.setActive(defaultView, false);
						mRefreshLay.finishRefresh(true);
						mRefreshLay.setRefreshEnabled(true);
						lvOut.setHasMore(true);
						isRefresh = false;
						List<PageDataInfo.OpusInfo> temp = new ArrayList<PageDataInfo.OpusInfo>();
						temp.addAll(listData);
						listData.clear();
						listData.addAll(result);
						listData.addAll(temp);
					} else {
						listData.addAll(result);
					}
					lastData = listData.get(listData.size() - 1);
					mListAdapter.notifyDataSetChanged();
				} else {
					// Same empty-page handling as message 114, except that a nonzero code here
					// shows the toast without activating the default view.
					lvOut.setHasMore(false);
					mRefreshLay.finishRefresh(true);
					mRefreshLay.setRefreshEnabled(true);
					isRefresh = false;
					if (isFirstLoad
							&& ((PageDataInfo.FriendsOpusListInfo) reqFriendsOpusListInfo).code == 0) {
						mMergeAdapter.setActive(defaultView, true);
						isFirstLoad = false;
						lastData = null;
						listData.clear();
						mListAdapter.notifyDataSetChanged();
					}

					if (isFirstLoad
							&& ((PageDataInfo.FriendsOpusListInfo) reqFriendsOpusListInfo).code != 0) {
						Toast.makeText(
								getContext(),
								((PageDataInfo.FriendsOpusListInfo) reqFriendsOpusListInfo).msg,
								Toast.LENGTH_SHORT).show();
						isFirstLoad = false;
						lastData = null;
						listData.clear();
						mListAdapter.notifyDataSetChanged();
					}
				}
			}

		}
	}

	@Override
	public void onPause() {
		// Pauses image loading in the list while the page is in the background; onResume resumes
		// it.
		if (mListAdapter != null) {
			mListAdapter.pauseImgLoader();
		}
		if (buttomlayout.getVisibility() == VISIBLE) {
			buttomlayout.setVisibility(VISIBLE);
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if (mListAdapter != null) {
			mListAdapter.resumeImgLoader();
		}
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		// Stops playback of the last post view the scroll loop touched, and cancels any running
		// sheet animation.
		if (curChildView != null) {
			curChildView.cmtStop();
			curChildView.closeBarrageLoader();
		}
		if (alphaAnim != null) {
			alphaAnim.cancel();
		}
		if (tranAnim != null) {
			tranAnim.cancel();
		}
		super.onStop();
	}

	@Override
	public void onClose() {
		// Releases what initialize attached: the upload listener on postData, the image loaders,
		// the event listener and the background thread. mGroup.clear runs last, before the base
		// close.
		if (postData != null && mOnPostListener != null) {
			postData.removeOnPostListener(mOnPostListener);
		}
		if (mListAdapter != null) {
			mListAdapter.closeImgLoader();
		}
		if (mDnIng != null) {
			mDnIng.stopAll();
		}
		if (mEventListener != null) {
			Event.removeListener(mEventListener);
		}
		if (mGetOpusListThread != null) {
			mGetOpusListThread.quit();
		}
		mGroup.clear();
		super.onClose();
	}

	@Override
	public boolean onBack() {
		// Back closes the sheet when it is open and otherwise asks XAlien.main to confirm exit; it
		// returns true either way, so the page consumes the key.
		if (dialoglayout.getVisibility() == View.VISIBLE) {
			tranAnim = doDownAnimation();
			buttomlayout.startAnimation(tranAnim);
		} else {
			XAlien.main.confirmExit(getContext());
		}
		return true;
	}
}
