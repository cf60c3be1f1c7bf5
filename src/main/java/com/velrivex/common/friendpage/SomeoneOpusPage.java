/*
 * Shows one user's published posts as a scrolling page. The list header carries the avatar, a
 * blurred cover and an upload-progress strip. Below it come the posts, either one per row or in
 * rows of three, and a bottom sheet offers ways to start a new post. setUserId or setParams picks
 * the user, then LoadUserInfoTask and LoadOpusTask fetch off the UI thread and fill opusList and
 * gridColumns, which the two adapters read through concatAdapter. Upload callbacks and app-wide
 * events arrive through uploadListener and refreshListener; uiHandler turns numbered messages into
 * matching updates of both upload strips, the header one and the pinned headView. onClose detaches
 * these listeners and frees bitmaps, caches and adapters.
 */
package com.velrivex.common.friendpage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.circle.ApiModels;
import com.velrivex.common.circle.ApiModels.ApiResult;
import com.velrivex.common.data.CommunityData.Comment;
import com.velrivex.common.data.CommunityData.FeedPost;
import com.velrivex.common.data.CommunityData.FeedBase;
import com.velrivex.common.data.CommunityData.OpusCommentResult;
import com.velrivex.common.data.CommunityData.OpusPageData;
import com.velrivex.common.data.CommunityData.Topic;
import com.velrivex.common.data.CommunityData.TopicInfo;
import com.velrivex.common.serverapi.PageDataInfo.EditImageInfo;
import com.velrivex.common.friendbytag.CutVideoPage;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.mypage.MyPageApi;
import com.velrivex.common.meetpage.OpusArticleView;
import com.velrivex.common.mypage.MyInfo;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.share.ShareData;
import com.velrivex.common.statistics.ActionTracker;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.ctrls.HorizontalProgressBar;
import com.velrivex.ctrls.PublishEntryPageV2;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.ctrls.helper.ScrollStateHelper;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.Event.OnEventListener;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.garnefen.circle.AppConfig;
import com.garnefen.circle.AppConfig2;
import com.garnefen.circle.AppContext;
import com.garnefen.circle.UserSession;

import cn.garmevio.resource.ResourceIds;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.utils.dn.DnImg;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.common.share.info.VideoExtraInfo;
import com.velrivex.utils.Utils;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.Configure;

public class SomeoneOpusPage extends BasePage {
	/**
	 * These carry the same values as ViewGroup.LayoutParams.MATCH_PARENT (-1) and WRAP_CONTENT
	 * (-2), so they can stand in for them in layout params.
	 */
	public final static int MP = -1;
	public final static int WC = -2;
	/**
	 * Holds the most recent slide-out animation so that onClose can cancel it if the page closes
	 * mid-animation.
	 */
	private TranslateAnimation slideDownAnimation;
	private ListViewImgLoader cache = new ListViewImgLoader();// 作品列表所使用到的图片缓存
	/**
	 * Every post loaded so far, in the order pages arrived. The list adapter renders this same
	 * list object, and the grid rows are rebuilt from it, so any change here must be followed by
	 * notifyDataSetChanged on the affected adapter.
	 */
	private List<FeedPost> opusList = new ArrayList<FeedPost>();
	/**
	 * Rows of up to three posts built by structDataForGird. The grid adapter was given this exact
	 * list, so it is always cleared and refilled in place rather than reassigned, or the adapter
	 * would keep showing the old rows.
	 */
	private List<GridColumn> gridColumns = new ArrayList<GridColumn>();
	private ListView listView;
	private PullupRefreshListview pullListView;
	/**
	 * The upload strip inside the list header; headView below is a second copy pinned under the
	 * title bar, and the two are kept in the same state by the cross-wired listeners in
	 * bindEvents.
	 */
	private UploadHeaderView uploadHeader;
	private OpusListAdapter listAdapter;
	private OpusGridAdapter gridAdapter;
    /**
     * The upload task last delivered by the POST_OPUS event; onClose removes uploadListener from
     * it so a finished page stops receiving progress.
     */
    private PostOpusManagerV2.PostOpusInfo pendingUpload;
	private FriendListHead headView;
	private FeedPost selectedOpus = new FeedPost();
	private FeedPost lastItem = new FeedPost();
	/**
	 * Post ids of the first and last item of the most recently appended page, parsed as integers.
	 * lastId is the paging cursor sent by pull-up loading; while it is 0 no page has been appended
	 * and pull-up does nothing.
	 */
	private int firstId = 0;
	private int lastId = 0;
	/**
	 * When true, the next LoadOpusTask result replaces opusList instead of being appended;
	 * onOpusListLoaded resets it to false after use.
	 */
	private boolean needRefresh = false;
	private MergeAdapter concatAdapter;
	private ListViewImgLoader imageLoader;
	/**
	 * Starts as the logged-in uid, so setUserId with the viewer's own uid takes the own-page
	 * branch and any other uid switches to the other-user layout.
	 */
	private String userId = Configure.getLoginUid();
	/**
	 * Set when REFRESH_AFTER_NEW_OPUS arrives; onBack then sends REFRESH_MYPAGE_SHOWCOUNT.
	 * dataChanged below does the same job for onClose after an upload succeeds or a post is
	 * deleted.
	 */
	private boolean hasNewOpus = false;
	private boolean gridMode = false;
	private boolean dataChanged = false;
	/**
	 * The last page appended by LoadOpusTask. It is saved into AppContext.pageCache before leaving
	 * for detail or publish pages, so setUserId can restore the list without a new request.
	 */
	private OpusPageData lastPage;
	/**
	 * Number of list children visible at the last scroll callback, handed to ScrollStateHelper
	 * when scrolling goes idle.
	 */
	private int visibleCount;
	private int firstScreenCount;
	/**
	 * Screenshot used as the frosted background of the publish entry page; it is reused while not
	 * recycled and is recycled in onClose.
	 */
	private Bitmap blurBitmap;
	private RelativeLayout titleBar;
	private ImageView backgroundImage;
    private ImageView backButton;
	private TextView titleText;
	private ImageView postButton;
	private ImageView homeButton;
	private LinearLayout postButtonContainer;
	private FrameLayout headerFrame;
	private  MyInfo myInfo;
	private ProgressDialog progressDialog;
	private View placeholderView;
	private LinearLayout emptyView;
	private TextView emptyText;
	private LinearLayout popupMask;
	private LinearLayout popupMenu;
	private TextView cancelOption;
	private TextView beautyCameraOption;
	private TextView cameraOption;
	private TextView albumOption;
	/**
	 * The camera capture target used by both takePhoto and takeBeautyCameraPhoto;
	 * onActivityResult_2 reads the picture back from this same path.
	 */
	private String avatarTempPath = Utils.getSdcardPath() + AppConfig2.FOLDER_NAME
			+ "/avatartemp.jpg";
	
	/**
	 * Callbacks from PostOpusManagerV2 are not applied to views here; each is turned into a
	 * uiHandler message so view changes run on the handler's thread.
	 */
	private PostOpusManagerV2.OnPostListener uploadListener = new PostOpusManagerV2.OnPostListener() {
        @Override
        public void onSuccess() {
            dataChanged = true;
            // Message 2 shows the success toast, hides both upload strips and reloads the first
            // page with needRefresh set.
            uiHandler.sendEmptyMessage(2);
        }

        @Override
        public void onFail() {
            Message message = new Message();
            message.what = 6;
            uiHandler.sendMessage(message);
        }

        @Override
        public void onProgress(long completedCount, long totalCount) {
            Message message = new Message();
            // The percentage in obj is not read by the handler, which uses arg2/arg1 instead.
            // Example: 3 of 4 parts done gives obj 75, arg1 4, arg2 3.
            message.obj = (int) (completedCount * 1.0f / (totalCount * 1.0f) * 100);
            message.what = 1;
            message.arg1 = (int) totalCount;
            message.arg2 = (int) completedCount;
            uiHandler.sendMessage(message);
        }
    };

	/**
	 * All three constructors build the same view tree through initViews.
	 */
	public SomeoneOpusPage(Context context) {
		super(context);
		initViews(context);
	}

	public SomeoneOpusPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public SomeoneOpusPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

    /**
     * Ignored unless both info and info.mInfo are present; otherwise it shows the user in the
     * header and requests the first page ("0" as cursor) for that user id.
     */
    public void setMyInfo(MyInfo info) {
        if (info != null && info.mInfo != null) {
            myInfo = info;
            uploadHeader.setInfo(info);
            new LoadOpusTask().execute(new String[]{myInfo.mInfo.userId, "0"});
        }
	}

	/**
	 * An empty id is ignored. A uid different from the current one turns the page into the
	 * other-user view: the post button is hidden, the title changes, and the profile is fetched
	 * before the posts.
	 */
	public void setUserId(String userId) {
		if (!TextUtils.isEmpty(userId)) {
			if (!userId.equals(this.userId)) {
				this.userId = userId;
				postButton.setVisibility(View.GONE);
				titleText.setText("TA的秀");
				// LoadUserInfoTask starts LoadOpusTask only after the profile arrives, because the
				// opus request uses myInfo.mInfo.userId.
				new LoadUserInfoTask().execute(userId);
			} else {
				// For the viewer's own page the profile is assembled from locally stored login
				// values, so no profile request is made.
				MyInfo myinfo = new MyInfo();
				myinfo.mInfo = new PageDataInfo.UserInfo();
				myinfo.mInfo.userId = Configure.getLoginUid();
				myinfo.mInfo.nickName = Configure.getNickname();
				myinfo.mInfo.picture = Configure.getUserIcon();
				try {
					// A KOL value that is not a number is caught and printed, leaving isKol at its
					// default.
					myinfo.mInfo.isKol = Integer.valueOf(Configure.getKOL());
				} catch (Exception e) {
					e.printStackTrace();
				}
				myInfo = myinfo;
				uploadHeader.setInfo(myinfo);
				// A valid cached OpusPageData is reused only if its key contains this uid; a cache
				// for another user is cleared and a fresh first page is requested. Either way the
				// cache is cleared after one use.
				if (AppContext.pageCache != null && AppContext.pageCache.valid
						&& AppContext.pageCache.data != null && AppContext.pageCache.data instanceof OpusPageData) {
					if (!AppContext.pageCache.key.contains(userId)) {
						new LoadOpusTask().execute(new String[]{userId, "0"});
						AppContext.pageCache.clear();
					} else {
						concatAdapter.setActive(emptyView, false);
						pullListView.showFooter();
						OpusPageData page = (OpusPageData) AppContext.pageCache.data;
						// Restores the paging cursors from the cached page just as
						// onOpusListLoaded would, so pull-up continues after the cached items. An
						// empty cached list would make get(size - 1) throw.
						lastId = Integer.parseInt(page.list
								.get(page.list.size() - 1).postId);
						firstId = Integer.parseInt(page.list.get(0).postId);
						opusList.addAll(page.list);
						listAdapter.notifyDataSetChanged();
						for (GridColumn temp : structDataForGird(page.list)) {
							gridColumns.add(temp);
						}
						gridAdapter.notifyDataSetChanged();
						AppContext.pageCache.clear();
					}
				} else {
					new LoadOpusTask().execute(new String[]{userId, "0"});
				}
			}
		}
	}
	/**
	 * Only the "uid" parameter is read; its value goes through the same path as a direct setUserId
	 * call.
	 */
	@Override
	public void setParams(HashMap<String, String> params) {
		super.setParams(params);
		if (params.containsKey("uid")) {
			setUserId(params.get("uid"));
		}
	}

	/**
	 * needRefresh is not set here, so the result is appended to what is already shown.
	 */
	public void refreshMyOpus(String myid) {
		new LoadOpusTask().execute(new String[]{myid, "0"});
	}

	/**
	 * initChildViews must run before the upload loop below, because that loop writes into
	 * uploadHeader and headView, which initChildViews creates. refreshListener is already non-null
	 * here because field initializers run before the constructor body.
	 */
	private void initViews(Context context) {
		ActionTracker.track(ResourceIds.EventIds.好朋友_点击自己的头像_我的秀);
		setBackgroundColor(0xfff0f0f0);
		progressDialog = new ProgressDialog(context);
		// 修改进度条样式
		progressDialog.setIcon(ResourceIds.Drawable2.progressbar_anim_dark);
		progressDialog.setCancelable(true);
		progressDialog.setMessage("请稍后.....");
		// The list's image cache holds 1 MB in memory.
		cache.setMemoryCacheSize(1 * 1024 * 1024);
		initChildViews(context);
		Event.addListener(refreshListener);
        // 如果上传任务没有完成在后台进行
		ArrayList<PostOpusManagerV2.PostOpusInfo> list = PostOpusManagerV2.getInstance().getOpstList();
		for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null) {
                list.get(i).addOnPostListener(uploadListener);
				switch (list.get(i).mState) {
				// A task in state 1 is handled like a finished upload: message 2 toasts success
				// and reloads the list.
				case 1:
					Message message = new Message();
					message.what = 2;
					uiHandler.sendMessage(message);
					break;
				case 3: {
					uploadHeader.setSendData(list.get(i));
					headView.setSendData(list.get(i));
					// In state 3, a task whose imgUrl is empty or does not start with "http" gets
					// message 5, which resets both bars to zero; otherwise message 4 shows its
					// stored sizes as the progress ratio.
					if( null==list.get(i)||TextUtils.isEmpty(list.get(i).imgUrl)|| !list.get(i).imgUrl.startsWith("http"))
					{
						Message message1 = new Message();
						message1.obj = list.get(i);
						message1.what = 5;
						uiHandler.sendMessage(message1);
					}else{
						Message message1 = new Message();
						message1.obj = list.get(i);
						message1.what = 4;
						message1.arg1 = (int) (list.get(i).m_totalSize);
						message1.arg2 = (int) (list.get(i).m_currentSize);
						uiHandler.sendMessage(message1);
					}
				}
					break;
				// In state 5 the strips are filled from the task and message 1 shows current/total
				// progress through updateProgress.
				case 5:
					uploadHeader.setSendData(list.get(i));
					headView.setSendData(list.get(i));
					Message message2 = new Message();
					message2.what = 1;
					message2.arg1 = (int) (list.get(i).m_totalSize);
					message2.arg2 = (int) (list.get(i).m_currentSize);
					uiHandler.sendMessage(message2);
					break;
				// In state 8 the views are updated directly rather than through uiHandler, setting
				// both progress displays from the stored sizes.
				case 8:
					uploadHeader.progressLayout.setVisibility(View.VISIBLE);
					uploadHeader.setSendData(list.get(i));
					uploadHeader.progressBar.setProgressRatio(
							(int) list.get(i).m_currentSize, (int) list.get(i).m_totalSize);
					headView.postLayout.setVisibility(View.VISIBLE);
					headView.setSendData(list.get(i));
					headView.setCompleteCount((int) list.get(i).m_currentSize,
							(int) list.get(i).m_totalSize);
		
					break;
				default:
					break;
				}
			}
		}
		// The option for the external camera app is shown only when the session switch equals "1".
		if( UserSession.getBeautyCameraSwitch().equals("1"))
	       {  
	          beautyCameraOption.setVisibility(VISIBLE); 
	       }else{
	    	   beautyCameraOption.setVisibility(GONE); 
	       }
	}

	/**
	 * Builds the whole view tree. The list sits at the bottom of the RelativeLayout and the title
	 * frame, pinned header and popup are added after it, so they draw on top of the list.
	 */
	private void initChildViews(Context context) {
		RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		listView = new ListView(context);
		gridAdapter = new OpusGridAdapter(context, gridColumns, cache);
		// concatAdapter shows, in order: the upload header, the list adapter, the grid adapter and
		// the empty-state view. Exactly one of the list and grid adapters is active at a time, and
		// list mode is the starting state.
		concatAdapter = new MergeAdapter();
		listAdapter = new OpusListAdapter(context, opusList, 102);
		listView.setAdapter(listAdapter);
        uploadHeader = new UploadHeaderView(context);
		concatAdapter.addView(uploadHeader);
		concatAdapter.addAdapter(listAdapter);
		concatAdapter.addAdapter(gridAdapter);
		concatAdapter.setActive(listAdapter, true);
		concatAdapter.setActive(gridAdapter, false);
		// The empty-state view starts inactive; onOpusListLoaded and the delete event turn it on
		// only when opusList has no items.
		emptyView = new LinearLayout(context);
		emptyView.setOrientation(LinearLayout.VERTICAL);
		emptyView.setGravity(Gravity.CENTER);
		emptyText = new TextView(context);
		LinearLayout.LayoutParams temp1;
		temp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		temp1.topMargin = Utils.getRealPixel(200);
		emptyText.setGravity(Gravity.CENTER);
		emptyText.setText("暂时没有发布过秀！");
		emptyText.setTextColor(0xffb2b2b2);
		emptyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		
		emptyView.addView(emptyText, temp1);
		concatAdapter.addView(emptyView);
		concatAdapter.setActive(emptyView, false);
		pullListView = new PullupRefreshListview(context);
		pullListView.setBackgroundColor(0xfff0f0f0);
		pullListView.setDivider(null);
		pullListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		pullListView.setAdapter(concatAdapter);
		addView(pullListView, listParams);
		
		
		// The title frame overlays the top of the list. Its background image starts transparent
		// behind the list header and gains opacity as the header scrolls away, in the onScroll
		// handler.
		headerFrame = new FrameLayout(context);
		headerFrame.setId(ResourceIds.Id.user_opus_page_flayout_id);
		RelativeLayout.LayoutParams headerViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,(int)getResources().getDimension(ResourceIds.Dimen.custom_titlebar_height));
		headerViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(headerFrame, headerViewParams);
		
		backgroundImage = new ImageView(context);
		backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		FrameLayout.LayoutParams backgroundImageParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,Utils.getRealPixel(450));
		headerFrame.addView(backgroundImage, backgroundImageParams);
		
		
		FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,Utils.getRealPixel(96));
		
		titleBar = new RelativeLayout(context);
		titleBar.setLayoutParams(titleParams);
		headerFrame.addView(titleBar);
		
		backButton = new ImageView(context);
		RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		backButton.setImageResource(ResourceIds.Drawable2.back_btn_img_selector);
		backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backButton.setBackgroundColor(0x00ffffff);
		titleBar.addView(backButton, backButtonParams);
		
		
		postButtonContainer = new LinearLayout(context);
		postButtonContainer.setOrientation(LinearLayout.HORIZONTAL);
		postButtonContainer.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams postButtonConParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		postButtonConParams.addRule(RelativeLayout.CENTER_VERTICAL);
		postButtonConParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		titleBar.addView(postButtonContainer, postButtonConParams);
		
		postButton = new ImageView(context);
		postButton.setId(ResourceIds.Id.userpage_ivpulish_id);
		postButton.setImageResource(ResourceIds.Drawable2.post_opus_btn);
		LinearLayout.LayoutParams postButtonParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		postButtonContainer.addView(postButton, postButtonParams);
	
		homeButton = new ImageView(context);
		homeButton.setId(ResourceIds.Id.userpage_ivpulish_id);
		homeButton.setImageResource(ResourceIds.Drawable2.framework_home_icon_white);
		homeButton.setVisibility(GONE);
		LinearLayout.LayoutParams homeButtonParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		homeButtonParams.rightMargin = Utils.getRealPixel(8);
		homeButtonParams.leftMargin = Utils.getRealPixel(4);
		postButtonContainer.addView(homeButton, homeButtonParams);
		
		titleText = new TextView(context);
		RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		titleTextParams.addRule(RelativeLayout.ALIGN_BASELINE, postButton.getId());
		titleTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleText.setTextColor(0xffffffff);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		titleText.setText("我的秀");
		
		titleBar.addView(titleText, titleTextParams);
		
		// Pinned copy of the upload strip, shown below the title frame only after the list header
		// has scrolled far enough; see the onScroll handler.
		headView = new FriendListHead(context);
		headView.setVisibility(GONE);
		RelativeLayout.LayoutParams headParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		headParams.addRule(RelativeLayout.BELOW,headerFrame.getId());
		addView(headView, headParams);

		/**
		 *底部弹出的发布选项菜单
		 */
		popupMask = new LinearLayout(context);
		// The popup is a half-transparent mask filling the page, with the option menu aligned to
		// its bottom. Hiding the mask hides the whole sheet.
		RelativeLayout.LayoutParams popupMaskParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		popupMaskParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		popupMask.setBackgroundColor(0x7f000000);
		popupMask.setVisibility(GONE);
		popupMask.setGravity(Gravity.BOTTOM);
		popupMask.setLayoutParams(popupMaskParams);
		popupMenu = new LinearLayout(context);
		RelativeLayout.LayoutParams popupMenuParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		popupMenuParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		popupMenu.setBackgroundColor(0xffebebeb);
		popupMenu.setOrientation(LinearLayout.VERTICAL);
		popupMenu.setLayoutParams(popupMenuParams);
		
		//美人相机文字说明
		beautyCameraOption = new TextView(context);
		beautyCameraOption.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams beautyCameraOptionParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,Utils.getRealPixel(110));
		beautyCameraOptionParams.bottomMargin = Utils.getRealPixel(2);
		beautyCameraOption.setText("使用「美人相机」拍照");
		beautyCameraOption.setTextColor(0xff000000);
		beautyCameraOption.setBackgroundColor(0xfffdfdfd);
		beautyCameraOption.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		popupMenu.addView(beautyCameraOption, beautyCameraOptionParams);
		cameraOption = new TextView(context);
		cameraOption.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams cameraOptionParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,Utils.getRealPixel(110));
		cameraOptionParams.bottomMargin = Utils.getRealPixel(2);
		cameraOption.setText("拍照");
		cameraOption.setTextColor(0xff000000);
		cameraOption.setBackgroundColor(0xfffdfdfd);
		cameraOption.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		popupMenu.addView(cameraOption, cameraOptionParams);
		albumOption = new TextView(context);
		albumOption.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams albumOptionParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,Utils.getRealPixel(110));
		albumOptionParams.bottomMargin = Utils.getRealPixel(10);
		albumOption.setText("从手机相册选择");
		albumOption.setTextColor(0xff000000);
		albumOption.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		albumOption.setBackgroundColor(0xfffdfdfd);
		popupMenu.addView(albumOption, albumOptionParams);

		cancelOption = new TextView(context);
		cancelOption.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams cancelOptionParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,Utils.getRealPixel(110)); 
		cancelOptionParams.bottomMargin = Utils.getRealPixel(2); 
		cancelOption.setText(getContext().getString(ResourceIds.String.cancel));
		cancelOption.setTextColor(0xff666666);
		cancelOption.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		cancelOption.setBackgroundColor(0xfffdfdfd);
		popupMenu.addView(cancelOption, cancelOptionParams);
		popupMask.addView(popupMenu);
		
		addView(popupMask);
		// Listeners are bound last because they reference every view created above.
		bindEvents(context);
		bindHomeButton();
	}

	/**
	 * The home button gets a click handler only when AppConfig.appType is not 1; it goes back to
	 * the home page and then calls onBack on the navigator.
	 */
	private void bindHomeButton() {
		if (AppConfig.appType != 1) {
			homeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ActionTracker.track(ResourceIds.String.个人空间_个人空间页面_点击回到APP首页);
					AppContext.pageNavigator.backToHome();
					AppContext.pageNavigator.onBack();
				}
			});
		}
	}

	
	private void bindEvents(final Context context) {
		// Pull-up loads the next page only after a first page has set lastId and a profile with a
		// user id is known. The result is appended, since needRefresh stays false.
		pullListView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
			@Override
			public void onPullupRefresh() {
				if (lastId != 0){
					if(myInfo != null && !TextUtils.isEmpty(myInfo.mInfo.userId)){
						new LoadOpusTask().execute(new String[]{myInfo.mInfo.userId, lastId + ""});
						pullListView.isLoadingMore();
					}
				}

			}
		});

		// Switches to the three-per-row grid. The grid rows are rebuilt from the full opusList so
		// they cover every loaded post, and the load-more footer is hidden while in grid mode.
		uploadHeader.gridModeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActionTracker.track(ResourceIds.String.Ta的作品or我的作品_Ta的作品or我的作品页面_点击九宫格显示);
				ActionTracker.track(ResourceIds.EventIds.好朋友_点击自己的头像_我的秀_九宫格显示);
				gridMode = false;
				concatAdapter.setActive(listAdapter, false);
				concatAdapter.setActive(gridAdapter, true);
				uploadHeader.listModeIcon
						.setImageResource(ResourceIds.Drawable2.user_page_list_mode_btn_normal);
				uploadHeader.gridModeIcon
						.setImageResource(ResourceIds.Drawable2.user_page_gird_mode_btn_selected);
				uploadHeader.listModeIcon.clearColorFilter();
				uploadHeader.gridModeIcon.clearColorFilter();
				AppConfig.applyTheme(uploadHeader.gridModeIcon);
				gridColumns.clear();
				for (GridColumn temp : structDataForGird(opusList)) {
					gridColumns.add(temp);
				}
				gridAdapter.notifyDataSetChanged();
				pullListView.invisiFooterContainer();
			}
		});
		// Switches back to list mode. The grid rows are not touched because the list adapter reads
		// opusList directly.
		uploadHeader.listModeIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActionTracker.track(ResourceIds.String.Ta的作品or我的作品_Ta的作品or我的作品页面_点击列表显示);
				ActionTracker.track(ResourceIds.EventIds.好朋友_点击自己的头像_我的秀_单列显示);
				gridMode = true;
				concatAdapter.setActive(gridAdapter, false);
				concatAdapter.setActive(listAdapter, true);
				uploadHeader.listModeIcon
						.setImageResource(ResourceIds.Drawable2.user_page_list_mode_btn_selected);
				uploadHeader.gridModeIcon
						.setImageResource(ResourceIds.Drawable2.user_page_gird_mode_btn_normal);
				uploadHeader.listModeIcon.clearColorFilter();
				uploadHeader.gridModeIcon.clearColorFilter();
				AppConfig.applyTheme(uploadHeader.listModeIcon);
			}
		});
		// An empty click listener makes the title frame clickable, so taps on it are consumed
		// instead of reaching the list drawn underneath.
		headerFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		postButton.setOnClickListener(new OnClickListener(){			
		    @Override
		    public void onClick(View v) {
				ActionTracker.track(ResourceIds.String.Ta的作品or我的作品_Ta的作品or我的作品页面_点击发布);	 
		    	ActionTracker.track(ResourceIds.String.Ta的作品or我的作品_Ta的作品or我的作品页面_点击发布,ResourceIds.String.页面_我的_Ta的作品or我的作品页面);
				// The publish entry opens only when ViewOnClickAction.viewOnClick returns true for
				// this event id.
				if(ViewOnClickAction.viewOnClick(ResourceIds.EventIds.好朋友_点击自己的头像_我的秀_发布照片)){
					openPublishEntry();		    
		            }
		    }
		});

		
		// Cancel only starts the slide-out animation; the mask is hidden by that animation's end
		// listener.
		cancelOption.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				slideDownAnimation = doDownAnimation();
				popupMenu.startAnimation(slideDownAnimation);
			}
		});

		// When the camera app is installed with versionCode above 160, the photo is taken with it.
		// An older version shows a toast and opens its store listing. A missing app goes straight
		// to the store; with no store app installed, a toast is shown instead.
		beautyCameraOption.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupMask.setVisibility(GONE);
				PackageInfo packageInfo = Utils.getAppPackageInfo(
						getContext(), beautyCameraPackage);
				if(packageInfo != null){
					if (packageInfo.versionCode > 160){
						takeBeautyCameraPhoto();
					}else{
						Toast.makeText(getContext(), "美人相机版本过低", Toast.LENGTH_SHORT).show();
				        try {
				            Uri uri = Uri.parse("market://details?id="+beautyCameraPackage);
				            Intent it = new Intent(Intent.ACTION_VIEW, uri);
				            getContext(). startActivity(it);
				        } catch (ActivityNotFoundException e) {
				                Toast.makeText(getContext(), "没有安装应用市场", Toast.LENGTH_SHORT).show();
				                e.printStackTrace();
				        }
					}
				}else{
			        try {
			            Uri uri = Uri.parse("market://details?id="+beautyCameraPackage);
			            Intent it = new Intent(Intent.ACTION_VIEW, uri);
			            getContext(). startActivity(it);
			        } catch (ActivityNotFoundException e) {
			                Toast.makeText(getContext(), "没有安装应用市场", Toast.LENGTH_SHORT).show();
			                e.printStackTrace();
			        }
				}
			}	
		});

		// The mask is hidden at once, without the slide-out, before leaving the page for the
		// system camera.
		cameraOption.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupMask.setVisibility(GONE);
				takePhoto();
			}
		});
		
		albumOption.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupMask.setVisibility(GONE);
				openPhotoPicker();
			}
		});

		// Tapping the dimmed area outside the menu closes the sheet the same way cancel does.
		popupMask.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				slideDownAnimation = doDownAnimation();
				popupMenu.startAnimation(slideDownAnimation);
			}
		});

		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ActionTracker.track(ResourceIds.String.Ta的作品or我的作品_Ta的作品or我的作品页面_点击返回);
				AppContext.pageNavigator.closePage(SomeoneOpusPage.this);
			}
		});

		// The two upload strips mirror each other: cancelling in one hides the other's progress
		// row, and resending in one switches the other to its sending state.
		uploadHeader.setOnCancelClick(new OnSomethingClickListener() {
			@Override
			public void onClick(View view, Object... params) {
				headView.postLayout.setVisibility(GONE);
			}
		});
		headView.setOnCancelClick(new OnSomethingClickListener() {
			@Override
			public void onClick(View view, Object... params) {
				uploadHeader.progressLayout.setVisibility(GONE);
			}
		});
		uploadHeader.setOnResendClick(new OnSomethingClickListener() {
			@Override
			public void onClick(View view, Object... params) {
				headView.setResend();
			}
		});
		headView.setOnResendClick(new OnSomethingClickListener() {
			@Override
			public void onClick(View view, Object... params) {
				uploadHeader.showUploadingState();
			}
		});

		// Besides passing scroll state to ScrollStateHelper, this drives the GIF playback in
		// updateGifs and the title bar fade.
		pullListView.setCustomOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					ScrollStateHelper.onScrollIdle(view, visibleCount);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int itemCount, int totalItemCount) {
				updateGifs(view, itemCount);
				visibleCount = itemCount;
				ScrollStateHelper.onScrolled(visibleCount);
				// 根据头部滚出的距离调整标题栏背景透明度
				if (firstVisibleItem == 0) {
					firstScreenCount = itemCount;
					for (int i = 0; i < firstScreenCount; i++) {
						if (i == 0) {
							View child = view.getChildAt(i);
							if (-child.getTop() <= Utils.getRealPixel(354)) {
								backgroundImage.setAlpha(-child.getTop() * 1.0f
										/ (Utils.getRealPixel(354) * 1.0f));
								headView.setVisibility(GONE);
							} else {
								backgroundImage.setAlpha(1.0f);
								headView.setVisibility(VISIBLE);
							}
						} else if (i == 1) {
							View child = view.getChildAt(i);
							if (child != null && child.getTop() < Utils.getRealPixel(5)) {
								backgroundImage.setAlpha(1.0f);
							}
						}
					}
				} else {
					// When the header row has left the screen, the title background stays opaque
					// and the pinned upload strip is visible.
					backgroundImage.setAlpha(1.0f);
					headView.setVisibility(VISIBLE);
				}
			}
		});

		listAdapter.setOnItemActionListener(new OpusListAdapter.OnItemActionListener() {
			@Override
			public void onOpusClick(FeedPost feedPost) {
			}

			@Override
			public void onOpusBaseClick(FeedBase opusBase) {
			}

			@Override
			public void onTagClick(Topic tagInfo) {
			}

			@Override
			public void onTopicClick(TopicInfo topicInfo) {
			}

			// Before a detail page opens, the current page data is cached under a key built from
			// PAGE_USER, "uid" and userId, so setUserId can restore the list on return.
			@Override
			public void onOpenDetail(String id) {
				AppContext.pageCache.save(AppContext.buildPageKey(String.valueOf(PageLoader.PAGE_USER), "uid", userId), lastPage);
			}
		});
	}

    /**
     * Shows a three-string alert built from resource strings; onOpusListLoaded calls it once,
     * guarded by a help flag it clears and saves first.
     */
    public static void showPrivateDialogForJane(Context context) {
		if (context != null)
		{
			DialogUtils.showAlertDialog(
					context,
					context.getString(ResourceIds.String.my_opus_private_dialog_btn_text),
					context.getString(ResourceIds.String.my_opus_private_dialog_msg),
					context.getString(ResourceIds.String.my_opus_private_dialog_tips));
		}

	}

	/**
	 * Confirming the dialog sends requestPrivateAccess on a new thread, then posts the toast
	 * through uiHandler. A null result is reported as a network problem; otherwise the server's
	 * message is shown.
	 */
	private void showPrivateDialog(final Context context) {
		if (context != null) {

			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							final ApiResult result = MyPageApi.requestPrivateAccess();
							uiHandler.post(new Runnable() {
								@Override
								public void run() {
									if (result == null) {
										DialogUtils.showToast(context,
												"网络不给力,请检查网络!",
												Toast.LENGTH_SHORT);
									} else {
										DialogUtils.showToast(context,
												result.message,
												Toast.LENGTH_SHORT);
									}
								}
							});
						}
					}).start();
				}
			};
			DialogUtils.showAlertDialog(
					context,
					context.getString(ResourceIds.String.my_opus_private_dialog_msg),
					null,
					onClickListener);
		}

	}

	/**
	 * With more than one visible child, the GIF cover of the child at index 1 is started and every
	 * other visible OpusArticleView GIF is stopped, so at most one animates. Errors for a single
	 * child are caught so the rest still update.
	 */
	private void updateGifs(AbsListView view, int visibleItemCount) {
		if (visibleItemCount > 1) {
			for (int i = 0; i < visibleItemCount; i++) {
				try {
					View sView = view.getChildAt(i);
					if (sView instanceof OpusArticleView) {
						OpusArticleView showView = (OpusArticleView) sView;
						Drawable drawable = showView.getCoverImageView()
								.getDrawable();
						if (i == 1) {
							if (drawable instanceof GifDrawable) {
								((GifDrawable) drawable).start();
							}
						} else {
							if (drawable instanceof GifDrawable) {
								((GifDrawable) drawable).stop();
							}
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

	}
	/**
	 * Loads the slide-in animation from resources and overrides its duration to 300 ms with
	 * fill-after, so the menu stays at its final position.
	 */
	public TranslateAnimation doUpAnimation() {
		TranslateAnimation ta = (TranslateAnimation) AnimationUtils.loadAnimation(getContext(), ResourceIds.Anim.animated_slide_bottom_in);
		ta.setDuration( 300 );
		ta.setInterpolator( new AccelerateDecelerateInterpolator() );
		ta.setFillAfter( true );
		return ta;
	}

	/**
	 * Same timing as doUpAnimation. The end listener hides the mask, so callers only need to start
	 * the animation on popupMenu to close the sheet.
	 */
	public TranslateAnimation doDownAnimation() {
		TranslateAnimation ta = (TranslateAnimation)AnimationUtils.loadAnimation(getContext(), ResourceIds.Anim.animated_slide_bottom_out);
		ta.setDuration(300);
		ta.setInterpolator(new AccelerateDecelerateInterpolator());
		ta.setFillAfter(true);
		ta.setAnimationListener( new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				popupMask.setVisibility( GONE );
			}
		});
		return ta;
	}


	/**
	 * Splits posts into rows of at most three, in order. Example: 7 posts give rows of 3, 3 and 1.
	 * Null or empty input gives an empty list. It builds a new list and never changes the field
	 * with the same name.
	 */
	public List<GridColumn> structDataForGird(List<FeedPost> feedPosts) {
		List<GridColumn> gridColumns = new ArrayList<GridColumn>();
		if (feedPosts != null && feedPosts.size() > 0 && this.gridColumns != null) {
			GridColumn column = new GridColumn();
			gridColumns.add(column);
			for (int i = 0; i < feedPosts.size(); i++) {
				if (column.opusItems.size() >= 3) {
					column = new GridColumn();
					gridColumns.add(column);
				}
				column.opusItems.add(feedPosts.get(i));
			}
		}
		return gridColumns;
	}

	/**
	 * Saves the page cache first so the list can be restored after publishing. The frosted
	 * screenshot is taken only when none is held or it was recycled. Choosing the album closes the
	 * entry page and opens the picker; a returned path goes to the clip flow.
	 */
	private void openPublishEntry() {
		AppContext.pageCache.save(AppContext.buildPageKey(String.valueOf(PageLoader.PAGE_USER), "uid", userId), lastPage);		
		final PublishEntryPageV2 publishPage = (PublishEntryPageV2) PageLoader.loadPage(PageLoader.PAGE_PUBLISH_ENTRY, getContext());
		if(blurBitmap == null || blurBitmap.isRecycled())
		{
			blurBitmap = Utils.takeFakeGlassScreenShot(SomeoneOpusPage.this, 0xdbffffff);
		}
		publishPage.setGaoSiBgk(blurBitmap);
		publishPage.setPublishType(1);
		publishPage.setOnClickBtnListener(new PublishEntryPageV2.OnClickBtnListener() {
			@Override
			public void onAlbumClick() {
				AppContext.pageNavigator.closePage(publishPage);
				openPhotoPicker();
			}
		});
		publishPage.setOnResultListener(new PublishEntryPageV2.OnResultListener() {
			@Override
			public void onResult(String path) {
				publishPhotos(new String[]{path}, null);
			}
		});
		AppContext.pageNavigator.openPage(publishPage, 5);
	}
	
	/**
	 * The picker allows up to 9 images; chosen paths close the picker and go to publishPhotos
	 * without extra info.
	 */
	private void openPhotoPicker() {
		final MPhotoPickerPage picker = (MPhotoPickerPage) PageLoader.loadPage(PageLoader.PAGE_PHOTO_PICKER, getContext());
		picker.setChooseMaxNumber(9);
		picker.setMode(1, true, true);
		AppContext.pageNavigator.openPage(picker, 3);
		picker.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {
			@Override
			public void onCancel(View v) {
			}
		});
		picker.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {
			@Override
			public void onChoose(String[] paths) {
				AppContext.pageNavigator.closePage(picker);
				publishPhotos(paths, null);
			}
		});
	}
	/**
	 * Creates the app folder if needed and deletes any old capture, so onActivityResult_2's exists
	 * check reflects only this shot. The camera result comes back with request code 1.
	 */
	private void takePhoto() {
		PulishShowPageV2.isPageIn = 1;
		File folder = new File(Utils.getSdcardPath() + AppConfig2.FOLDER_NAME);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File avatarFile = new File(avatarTempPath);
		if (avatarFile.exists()) {
			avatarFile.delete();
		}
		Uri u = Uri.fromFile(avatarFile);
		Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
		i.putExtra("orientation", 0);
		i.putExtra(MediaStore.EXTRA_OUTPUT, u);
		((Activity)getContext()).startActivityForResult(i, 1);
	}
	
	/**
	 * Package and activity of the external camera app that takeBeautyCameraPhoto targets
	 * explicitly and whose installed version the option checks.
	 */
	String beautyCameraPackage = "my.beautyCamera";
	String beautyCameraActivity = "my.beautyCamera.PocoCamera";
	
	/**
	 * Same as takePhoto, except setComponent sends the intent to the external camera activity
	 * rather than letting the system choose. The result still returns with request code 1.
	 */
	private void takeBeautyCameraPhoto() {
		PulishShowPageV2.isPageIn = 1;
		File folder = new File(Utils.getSdcardPath() + AppConfig2.FOLDER_NAME);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File avatarFile = new File(avatarTempPath);
		if (avatarFile.exists()) {
			avatarFile.delete();
		}
		Uri u = Uri.fromFile(avatarFile);
		Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
		i.putExtra("orientation", 0);
		i.putExtra(MediaStore.EXTRA_OUTPUT, u);
		i.setComponent(new ComponentName(beautyCameraPackage,beautyCameraActivity));
		((Activity)getContext()).startActivityForResult(i, 1);
	}
	
	/**
	 * Does nothing for null or empty paths. The paths go to the clip page through callMethod by
	 * method name. When clipping finishes, the publish preview page opens with the clipped list.
	 * Any exception along the way is printed and the flow stops.
	 */
	private void publishPhotos(final String[] paths, final VideoExtraInfo extraInfo) {
		if (paths != null && paths.length > 0) {
			PulishShowPageV2.isPageIn = 1;
			try{
				IPage clipPage = PageLoader.loadPage(PageLoader.PAGE_CLIP_IMAGE_NEW, getContext());
				AppContext.pageNavigator.openPage(clipPage, true);
				List<Object> list = new ArrayList<Object>();
				for (int i = 0; i < paths.length; i++) {
					list.add(paths[i]);
				}
				clipPage.callMethod("setData",list, true);
				clipPage.callMethod("setExtraInfo", extraInfo);
				clipPage.callMethod("setOnClipFinishListener", new OpusImageClipPageNew.ClipFinishListener() {
					@Override
					public void onClipFinish(List<ApiModels.ClipItem> imgList) {
						IPage previewPage = PageLoader.loadPage(PageLoader.PAGE_PULISHSHOW1, getContext());
						AppContext.pageNavigator.openPage(previewPage, true);
						if(imgList != null){
							previewPage.callMethod("setData2", null, imgList);
						}
					}
				});
				AppContext.pageNavigator.openPage(clipPage, true);
				
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    /**
     * Only request code 1 with RESULT_OK and an existing capture file starts the clip flow. The
     * file is first handed to Utils.fileScan. Returns true for every request code.
     */
    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
    	if (requestCode == 1) {
    		File file = new File(avatarTempPath);
    		if (resultCode == Activity.RESULT_OK && file.exists()) {
    			try{
    				Utils.fileScan(getContext(), avatarTempPath);
    				IPage clipPage = PageLoader.loadPage(PageLoader.PAGE_CLIP_IMAGE_NEW, getContext());
    				AppContext.pageNavigator.openPage(clipPage, true);
    				List<Object> list = new ArrayList<Object>();
    				list.add(avatarTempPath);
    				clipPage.callMethod("setData",list, true);
    				clipPage.callMethod("setOnClipFinishListener", new OpusImageClipPageNew.ClipFinishListener() {
    					@Override
    					public void onClipFinish(List<ApiModels.ClipItem> imgList) {
    						IPage previewPage = PageLoader.loadPage(PageLoader.PAGE_PULISHSHOW1, getContext());
    						AppContext.pageNavigator.openPage(previewPage, true);
    						if(imgList != null){
    							previewPage.callMethod("setData2", null, imgList);
    						}
    					}
    				});
    				AppContext.pageNavigator.openPage(clipPage, true);
    			}catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    	}
        return true;
    }
	/**
	 * Results are ignored when the array is empty. Extra info comes from an optional "extra"
	 * parameter. Action 1 sends all results to the photo clip flow; action 2 opens the video
	 * cutter with only the first result.
	 */
	@Override
    public void onPageResult(int actionId,final String[] results,final HashMap<String,Object> params) {
        super.onPageResult(actionId, results, params);
        if(results.length>0 ){
        	VideoExtraInfo extraInfo = null;
        	if(params != null){
				if(params.containsKey("extra"))
					extraInfo = VideoExtraInfo.parse(params.get("extra").toString());
        	}
        	
        	if(actionId == 1){
				publishPhotos(results, extraInfo);
			}else if(actionId == 2){
				CutVideoPage cutVideoPage = (CutVideoPage) PageLoader.loadPage(PageLoader.PAGE_CUT_VIDEO, getContext());
				cutVideoPage.setVideoUrl(results[0]);
				cutVideoPage.setVideoExtraInfo(extraInfo);
				AppContext.pageNavigator.openPage(cutVideoPage);
			}
		}

	}
	@Override
	public void onStart() {
		super.onStart();
	}


	/**
	 * onPause and onResume forward to ScrollStateHelper before the base class, keeping its paused
	 * state tied to the page's.
	 */
	@Override
	public void onPause() {
		ScrollStateHelper.pause();
		super.onPause();
	}


	@Override
	public void onResume() {
		ScrollStateHelper.resume();
		super.onResume();
	}

	/**
	 * Frees the list image cache and closes the header's loader. The loader field is assigned when
	 * UploadHeaderView is built, so it is normally set by now.
	 */
	@Override
	public void onStop() {
		super.onStop();
		cache.clearCache();
		if (imageLoader != null) {
			imageLoader.close();
		}
	}

	/**
	 * While the option sheet is open, back closes it and is consumed. Otherwise, if a new post was
	 * reported, REFRESH_MYPAGE_SHOWCOUNT is sent before normal back handling.
	 */
	@Override
	public boolean onBack() {
		boolean result = false;
		if (popupMask.getVisibility() == View.VISIBLE) {
			slideDownAnimation = doDownAnimation();
			popupMenu.startAnimation(slideDownAnimation );
			result = true;
		}else{
			if (hasNewOpus !=false)
			{
				Event.sendEvent(EventId.REFRESH_MYPAGE_SHOWCOUNT);
			}
			result = super.onBack();
		}

		return result;
	}

	/**
	 * Calls close on every visible child that is an OpusDetailShowView; children not on screen are
	 * not reached.
	 */
	public void closeItem()
	{
		int firstPosition = pullListView.getChildCount();
		for (int i = 0; i < firstPosition; i++)
		{
			View listViewItem = pullListView.getChildAt(i);
			if (listViewItem != null && listViewItem instanceof OpusDetailShowView)
			{
				((OpusDetailShowView) listViewItem).close();
			}
		}
	}

	/**
	 * Undoes what the page registered. It tells listeners if the data changed, frees the blurred
	 * screenshot and image cache, detaches from the pending upload, releases both adapters,
	 * removes the event listener, cancels any slide animation and releases ScrollStateHelper.
	 */
	@Override
	public void onClose() {
		closeItem();
		if (dataChanged != false) {
			Event.sendEvent(EventId.REFRESH_MYPAGE_SHOWCOUNT);
		}
		if(blurBitmap != null)
		{
			blurBitmap.recycle();
			blurBitmap = null;
		}
		if (cache != null) {
			cache.clearCache();
		}
		if (pendingUpload != null && uploadListener != null) {
            pendingUpload.removeOnPostListener(uploadListener);
		}
		if (gridAdapter != null) {
			gridAdapter.release();
		}
		if (listAdapter != null) {
			listAdapter.release();
		}
		if (refreshListener != null) {
			Event.removeListener(refreshListener);
		}

		if ( slideDownAnimation != null){
			slideDownAnimation.cancel();
		}
		ScrollStateHelper.release();
		super.onClose();
	}

	/**
	 * Applies app-wide events to the loaded posts in place, matching by postId, then refreshes the
	 * list adapter once at the end for every event type. Event arguments are cast without checks,
	 * so each sender must pass the types read here.
	 */
	OnEventListener refreshListener = new OnEventListener() {

		@Override
		public void onEvent(EventId eventType, Object[] arg) {
			// A new post triggers a full reload with needRefresh, so the list is replaced instead
			// of appended. It needs myInfo to be set already.
			if (eventType == EventId.REFRESH_AFTER_NEW_OPUS) {
				needRefresh = true;
				hasNewOpus = true;
				new LoadOpusTask().execute(new String[]{myInfo.mInfo.userId, "0"});
			}
			if (eventType == EventId.REFRESH_AFTER_CMT) {
				if (arg[0] instanceof FeedBase) {
					FeedPost temp = (FeedPost) arg[0];
					if( null==temp)
					{
						return;
					}
					// Copies the updated post's comments into the matching item, keeping at most 3
					// whose type is not "2". Like and comment counts are copied too, and hasMore
					// is 1 when the count exceeds 3. Example: commentCount "5" keeps 3 comments
					// and sets hasMore to 1.
					for (int i = 0; i < opusList.size(); i++) {
						if (opusList.get(i).postId.equals(temp.postId)) {
							if(temp.comments !=null && temp.comments.list != null){
								opusList.get(i).comments.list.clear();
								for (int j = 0; j < temp.comments.list.size(); j++) {
									if (!"2".equals(temp.comments.list.get(j).type)) {
										opusList.get(i).comments.list
												.add(temp.comments.list.get(j));
										if (opusList.get(i).comments.list.size() == 3){
											break;
										}
									}
								}
							}
							opusList.get(i).likeInfo.state = temp.likeInfo.state;
							opusList.get(i).stats.likeCount = temp.stats.likeCount;
							opusList.get(i).stats.commentCount = temp.stats.commentCount;
							if (Integer.parseInt(temp.stats.commentCount) > 3){
								opusList.get(i).comments.hasMore = 1;
							}else{
								opusList.get(i).comments.hasMore = 0;
							}
							break;
						}
					}
				} else if (arg[0] instanceof OpusCommentResult) {
					// A comment result appends new comments, type "2" excluded, until the item
					// holds 3. It then copies like state and counts; likeCount arrives as a string
					// and is parsed here.
					OpusCommentResult temp = (OpusCommentResult) arg[0];
					if( null==temp || null ==opusList)
					{
						return;
					}
					for (int i = 0; i < opusList.size(); i++) {
						if (opusList.get(i).postId.equals(temp.postId)) {
							if (temp.comments != null) {
								for (int j = 0; j < temp.comments.size(); j++) {
									if (!"2".equals(temp.comments.get(j).type)) {
										opusList.get(i).comments.list.add(temp.comments.get(j));
										if (opusList.get(i).comments.list.size() == 3){
											break;
										}
									}
								}
							}
							opusList.get(i).likeInfo.state = temp.likeState;
							opusList.get(i).stats.likeCount = Integer.parseInt(temp.likeCount);
							opusList.get(i).stats.commentCount = temp.commentCount;
							if (Integer.parseInt(temp.commentCount) > 3){
								opusList.get(i).comments.hasMore = 1;
							}else{
								opusList.get(i).comments.hasMore = 0;
							}
							break;
						}
					}
				}
			}
			// A like update replaces the item's comment list wholesale, without the 3-item trim or
			// type filter, and copies like state and counts.
			if (eventType == EventId.REFRESH_AFTER_LIKE) {
				FeedPost feedPost = (FeedPost) arg[0];
				for (int i = 0; i < opusList.size(); i++) {
					if (opusList.get(i).postId.equals(feedPost.postId)) {
						if(feedPost.comments != null && feedPost.comments.list != null){
							opusList.get(i).comments.list.clear();
							opusList.get(i).comments.list.addAll(feedPost.comments.list);
						}
						opusList.get(i).likeInfo.state = feedPost.likeInfo.state;
						opusList.get(i).stats.likeCount = feedPost.stats.likeCount;
						opusList.get(i).stats.commentCount = feedPost.stats.commentCount;
						break;
					}
				}
			}
			// Arguments are the post id, the deleted comment id and the remaining comments. More
			// than 3 remaining rebuilds the preview from them; otherwise only the deleted comment
			// is dropped. The stored count is lowered by one in both cases.
			if (eventType == EventId.REFRESH_AFTER_DELETE_OPUS_CMT) {// 删除评论后刷新的评论
				String opusId = (String) arg[0];
				String postId = (String) arg[1];
				@SuppressWarnings("unchecked")
				ArrayList<Comment> postList = (ArrayList<Comment>) arg[2];
				for (int i = 0; i < opusList.size(); i++) {
					if (opusList.get(i).postId.equals(opusId)) {
						if (postList.size() > 3) {
							opusList.get(i).comments.hasMore = 1;
							opusList.get(i).comments.list.clear();
							for (int j = 0; j < postList.size(); j++) {
								if (!"2".equals(postList.get(j).type)) {
									opusList.get(i).comments.list.add(postList.get(j));
									if (opusList.get(i).comments.list.size() == 3)
										break;
								}
							}
						} else {
							opusList.get(i).comments.hasMore = 0;
							for (int j = 0; j < opusList.get(i).comments.list.size(); j++) {
								if (opusList.get(i).comments.list.get(j).id
										.equals(postId)) {
									opusList.get(i).comments.list.remove(j);
									// When exactly 3 remain and the third has type "2", that
									// comment is added in place of the removed one.
									if (postList.size() == 3
											&& "2".equals(postList.get(2).type)) {
										opusList.get(i).comments.list
												.add(postList.get(2));
									}
								}
							}
						}
						opusList.get(i).stats.commentCount = String.valueOf(Integer
								.valueOf(opusList.get(i).stats.commentCount) - 1);
						break;
					}
				}
			}
			// If several items share the id, the last match is removed. The grid is rebuilt from
			// the remaining posts; the footer hides when no rows remain and the empty view shows
			// when no posts remain.
			if( eventType ==EventId.REFRESH_AFTER_DELETE_OPUS )
			{
				dataChanged = true;
				String opusId = (String)arg[0];
				int deletePosition =-1;
				for (int i = 0; i < opusList.size(); i++) {
					if( opusList.get(i).postId.equals(opusId))
					{
						deletePosition =i;
					}
				}
				if( deletePosition !=-1 )
				{
					opusList.remove(deletePosition);
				}
				gridColumns.clear();
				for (GridColumn temp : structDataForGird(opusList)) {
					gridColumns.add(temp);
				}
				if( gridColumns.size() <=0 )
				{
					pullListView.invisiFooterContainer();
				}
				gridAdapter.notifyDataSetChanged();
				if( opusList.size()<=0 )
				{
					concatAdapter.setActive(emptyView, true);
				}
			}
            // A started upload shows both strips and attaches uploadListener to every task in
            // state 3 or 5. State 3 draws the failed look; state 5 draws sending with its current
            // progress.
            if (eventType == EventId.POST_OPUS) {
                //刷新后台秀上传
                pendingUpload = (PostOpusManagerV2.PostOpusInfo) arg[0];
                uploadHeader.progressLayout.setVisibility(View.VISIBLE);
                headView.postLayout.setVisibility(View.VISIBLE);
                uploadHeader.setSendData(pendingUpload  );
                headView.setSendData(pendingUpload);
                if( PulishShowPageV2.isPageIn==1 )
                {
                }
                ArrayList<PostOpusManagerV2.PostOpusInfo> list = PostOpusManagerV2.getInstance().getOpstList();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).mState == 3) {
                        uploadHeader.dismissUploadState();
                        headView.upFail();
                        list.get(i).addOnPostListener(uploadListener);

                    } else if (list.get(i).mState == 5) {
                        uploadHeader.showUploadingState();
                        headView.setResend();
                        uploadHeader.updateProgress((int) list.get(i).m_currentSize, (int) list.get(i).m_totalSize);
                        headView.setCompleteCount((int) list.get(i).m_currentSize,(int) list.get(i).m_totalSize);
                        list.get(i).addOnPostListener(uploadListener);
                    }
                }
            }
			// Follow and unfollow events update followState on every loaded post by that user, so
			// the change shows without reloading. Null entries are skipped.
			if( eventType == EventId.ADD_FOLLOW)
			{
				String isfollow  =(String)arg[0];
				String userId=(String)arg[1];
				if("follow".equals(isfollow) )
				{
					for (int i = 0; i < opusList.size(); i++) {
						if(null != opusList.get(i) )
						{
							if(userId.equals(opusList.get(i).userId))
							{
									opusList.get(i).followState="follow";
							}
						}
					}

				}
			}
			if( eventType == EventId.CANCEL_FOLLOW)
			{
				String isfollow  =(String)arg[0];
				String userId=(String)arg[1];
				if("none".equals(isfollow) )
				{
					for (int i = 0; i < opusList.size(); i++) {
						if(null != opusList.get(i) )
						{
							if(userId.equals(opusList.get(i).userId))
							{
								opusList.get(i).followState="none";
							}
						}

					}
				}
			}

			// Only the list adapter is notified here; the grid adapter is notified inside the
			// delete branch.
			listAdapter.notifyDataSetChanged();
		}
	};


	/**
	 * Message codes: 1 progress, 2 success and reload, 3 fill strips from a task plus progress, 4
	 * progress ratio from stored sizes, 5 reset bars to zero, 6 failure look, 7 hide both strips.
	 * arg1 holds the total and arg2 the completed count.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			if( msg.what==1 ) {
                uploadHeader.progressLayout.setVisibility(View.VISIBLE);
                headView.postLayout.setVisibility(View.VISIBLE);
                uploadHeader.updateProgress(msg.arg2, msg.arg1);
                headView.setCompleteCount(msg.arg2, msg.arg1);
            } else if( msg.what==2) {
				DialogUtils.showToast(getContext(),"发布成功",0,1);
                uploadHeader.progressLayout.setVisibility(View.GONE);
                headView.postLayout.setVisibility(View.GONE);
                headView.dismissDialog();
				uploadHeader.dismissDialog();
				needRefresh = true;
                new LoadOpusTask().execute(new String[]{userId, "0"});
            } else if (msg.what == 3) {
					uploadHeader.progressLayout.setVisibility(View.VISIBLE);
					uploadHeader.setSendData((PostOpusManagerV2.PostOpusInfo) msg.obj);
					headView.postLayout.setVisibility(View.VISIBLE);
					headView.setSendData((PostOpusManagerV2.PostOpusInfo) msg.obj);
					uploadHeader.updateProgress(msg.arg2, msg.arg1);
					headView.setCompleteCount(msg.arg2, msg.arg1);
				} else if (msg.what == 4 ) {
					uploadHeader.progressLayout.setVisibility(View.VISIBLE);
					uploadHeader.progressBar.setProgressRatio(msg.arg2,
							msg.arg1);
					headView.postLayout.setVisibility(View.VISIBLE);
					headView.setCompleteCount(msg.arg2, msg.arg1);
				} else if( msg.what==5 ){
					uploadHeader.progressLayout.setVisibility(View.VISIBLE);
					uploadHeader.progressBar.setProgress(0);
					headView.postLayout.setVisibility(View.VISIBLE);
					headView.progressBar.setProgress(0);
				} else if( msg.what==6 ) {
                    uploadHeader.dismissUploadState();
					headView.upFail();
                } else if( msg.what==7) {
                    uploadHeader.progressLayout.setVisibility(View.GONE);
					headView.postLayout.setVisibility(View.GONE);
                }
		}
	};

	/**
	 * Fetches another user's profile in the background. A null result leaves the page unchanged
	 * and loads no posts.
	 */
	private class LoadUserInfoTask extends AsyncTask<String, Void, MyInfo> {
		@Override
		protected MyInfo doInBackground(String... params) {
			return requestUserInfo(params);
		}

		@Override
		protected void onPostExecute(MyInfo result) {
			onUserInfoLoaded(result);
		}

		/**
		 * The request sends the logged-in uid together with the target uid from params[0].
		 */
		protected MyInfo requestUserInfo(String... params) {
			String userId = Configure.getLoginUid();
			return ReqData.reqUserData(userId,params[0]);
		}

		protected void onUserInfoLoaded(MyInfo result) {
			if (result != null) {
				myInfo = result;
				new LoadOpusTask().execute(new String[]{myInfo.mInfo.userId, "0"});
				uploadHeader.setInfo(result);
				super.onPostExecute(result);
			}
		}
	}
	/**
	 * Loads one page of posts: params[0] is the user id and params[1] the paging cursor, "0" for
	 * the first page or lastId for the next.
	 */
	private class LoadOpusTask extends AsyncTask<String, Void, OpusPageData> {
		@Override
		protected OpusPageData doInBackground(String... params) {
			return requestOpusList(params);
		}

		@Override
		protected void onPostExecute(OpusPageData result) {
			onOpusListLoaded(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		protected OpusPageData requestOpusList(String... params) {
			return MyPageApi.getUserOpusList(params[0], params[1]);
		}

		/**
		 * Stops the pull-up spinner first. An empty or null result ends paging and shows the empty
		 * view only if nothing was loaded before. A non-zero code with items shows the server
		 * message and ends paging.
		 */
		protected void onOpusListLoaded(OpusPageData result) {
			pullListView.refreshFinish();
			if (result != null && result.list != null && result.list.size() > 0) {
				if (result.code != 0) {
					DialogUtils.showToast(getContext(), result.message, Toast.LENGTH_SHORT, 0);
					pullListView.setHasMore(false);
				} else {
					// The refresh path restarts paging and tells other pages through
					// REFRESH_FRIEND_OPUS. It replaces opusList and rebuilds every grid row. The
					// cursors and lastPage stay as the last appending load set them.
					if (needRefresh != false) {
						pullListView.setHasMore(true);
						needRefresh = false;
						Event.sendEvent(EventId.REFRESH_FRIEND_OPUS);
						opusList.clear();
						concatAdapter.setActive(emptyView, false);
						pullListView.showFooter();
						lastItem = result.list.get(result.list.size() - 1);
						opusList.addAll(result.list);
						listAdapter.notifyDataSetChanged();
						gridColumns.clear();
						for (GridColumn temp : structDataForGird(opusList)) {
							gridColumns.add(temp);
						}
						gridAdapter.notifyDataSetChanged();
					} else {
						// The append path records the page for the cache and moves the cursors to
						// its ends. It then adds only the rows built from this page's posts to
						// gridColumns.
						lastPage = result;
						concatAdapter.setActive(emptyView, false);
						pullListView.showFooter();
						lastId = Integer.parseInt(result.list.get(
								result.list.size() - 1).postId);
						firstId = Integer.parseInt(result.list.get(0).postId);
						opusList.addAll(result.list);
						listAdapter.notifyDataSetChanged();
						for (GridColumn temp : structDataForGird(result.list)) {
							gridColumns.add(temp);
						}
						gridAdapter.notifyDataSetChanged();
					}
					// The help dialog appears once: its flag is cleared and saved before showing.
					if (Configure.queryHelpFlag("show_private_dialog_for_jane") != false) {
						Configure.clearHelpFlag("show_private_dialog_for_jane");
						Configure.saveConfig(getContext());
						showPrivateDialogForJane(getContext());
					} else {
						super.onPostExecute(result);
					}

				}
			} else {
		        pullListView.setHasMore(false);
		        if(opusList ==null ||opusList.size()<=0)
		        {
		        	concatAdapter.setActive(emptyView, true);
		        	pullListView.invisiFooterContainer();
		        }
			}

		}
	}

	/**
	 * One grid row; structDataForGird fills each with up to three posts.
	 */
	public static class GridColumn {
		public List<FeedPost> opusItems = new ArrayList<FeedPost>();
	}

	/**
	 * First item of the merged list: profile cover, avatar and name, the upload-progress strip,
	 * and the list/grid switch. As an inner class it writes straight into the outer page's fields,
	 * such as imageLoader and backgroundImage.
	 */
	public class UploadHeaderView extends LinearLayout {

		private RelativeLayout topLayout;
		private LinearLayout modeSwitcher;
		private LinearLayout tipLayout;
		public  ImageView listModeIcon;
		public  ImageView gridModeIcon;

		private ImageView backgroundImage;
		private ImageView avatarImage;
		private ImageView vipIcon;
		private TextView nameText;
		private Button actionBtn;
		private ImageView statusIcon;
		public ImageButton actionButton;
		private LinearLayout avatarContainer;
		private LinearLayout footer;
		public RelativeLayout progressLayout;
        private LinearLayout wrapLayout;
        public TextView summaryText;
        public HorizontalProgressBar progressBar;
        private LayoutInflater inflater;
        private ImageView cancelIcon;
        private ImageView thumbnail1;
        private ImageView thumbnail2;
        private ImageView thumbnail3;
        private TextView stateText;
        private ImageView videoPlayIcon;
        private ImageView resendIcon;
        private TextView contentText;
        private TextView blankText;
        private MyInfo info;
        private PostOpusManagerV2.PostOpusInfo sendTask;
        private EditImageInfo uploadItem;
        private CustomGenericDialog dialog;
        OnSomethingClickListener cancelListener;
        OnSomethingClickListener resendListener;

        public UploadHeaderView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			initViews(context);
		}

		public UploadHeaderView(Context context, AttributeSet attrs) {
			super(context, attrs);
			initViews(context);
		}

		/**
		 * initChildViews builds the header with this constructor, the only one that also binds the
		 * resend and cancel buttons.
		 */
		public UploadHeaderView(Context context) {
			super(context);
			initViews(context);
			bindButtons(context);
		}

		private void initViews(Context context) {
			setBackgroundColor(0xfff0f0f0);
			setOrientation(LinearLayout.VERTICAL);
            inflater = LayoutInflater.from(context);
			// Assigns the outer page's imageLoader, which onStop later closes; creating a second
			// header would replace it.
			imageLoader = new ListViewImgLoader();
			LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,Utils.getRealPixel(450));
	
			topLayout = new RelativeLayout(context);
			topLayout.setLayoutParams(topParams);
			backgroundImage = new ImageView(context);
			backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			backgroundImage.setBackgroundColor(0xffa9a9a9);
			LinearLayout.LayoutParams backgroundParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,Utils.getRealPixel(450));
			topLayout.addView(backgroundImage, backgroundParams);
			
			avatarContainer = new LinearLayout(context);
			RelativeLayout.LayoutParams avatarContainerParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			avatarContainer.setOrientation(LinearLayout.VERTICAL);
			avatarContainerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			avatarContainerParams.topMargin = Utils.getRealPixel(121);
			avatarContainer.setLayoutParams(avatarContainerParams);
			RelativeLayout flayout = new RelativeLayout(context);
			flayout.setBackgroundResource(ResourceIds.Drawable2.opus_list_avatar_bg);
			LinearLayout.LayoutParams flayoutParams = new LinearLayout.LayoutParams(
					Utils.getRealPixel(190),Utils.getRealPixel(190));
			flayoutParams.gravity = Gravity.CENTER;
			avatarContainer.addView(flayout, flayoutParams);
			avatarImage = new ImageView(context);
			avatarImage.setBackgroundResource(ResourceIds.Drawable2.opus_list_avatar_border);
			avatarImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			avatarImage.setPadding(Utils.getRealPixel(2),  Utils.getRealPixel(2),  Utils.getRealPixel(2),  Utils.getRealPixel(2));
			RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(
					Utils.getRealPixel(140), Utils.getRealPixel(140));
			avatarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			avatarImage.setImageResource(ResourceIds.Drawable2.avatar_icon_default_bg);
			flayout.addView(avatarImage, avatarParams);
			vipIcon = new ImageView(context);
			vipIcon.setImageResource(ResourceIds.Drawable2.master_round_icon);
			RelativeLayout.LayoutParams vipParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			vipParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			vipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			vipParams.bottomMargin = Utils.getRealPixel(30);
			vipParams.rightMargin = Utils.getRealPixel(30);
			vipIcon.setVisibility(View.GONE);
			flayout.addView(vipIcon, vipParams);
			nameText = new TextView(context);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin = Utils.getRealPixel(9);
			nameText.setTextColor(0xffffffff);
			nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			nameText.setText("   ");
			nameText.setGravity(Gravity.CENTER);
			layoutParams.leftMargin = Utils.getRealPixel(50);
			layoutParams.rightMargin = Utils.getRealPixel(50);
			layoutParams.gravity = Gravity.CENTER;
			avatarContainer.addView(nameText, layoutParams);
			topLayout.addView(avatarContainer);
			addView(topLayout);
            // 进度条布局
            View view = inflater.inflate(ResourceIds.Layout2.opus_upload_progress_bar, null);
            // The progress strip comes from an inflated layout. Its three thumbnail ids are
            // assigned in reverse: thumbnail1 is the view with id 03 and thumbnail3 the one with
            // id 01. The bar uses the theme colour when one is set, otherwise a fixed blue.
            LinearLayout.LayoutParams  progressLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            view.setBackgroundColor(Color.WHITE);
            addView(view, progressLayoutParams);
            progressLayout = (RelativeLayout) view.findViewById(ResourceIds.Id.progress_layout_opus);
            contentText = (TextView)view.findViewById(ResourceIds.Id.progress_content_opus);
            stateText = (TextView)view.findViewById(ResourceIds.Id.progress_state_opus);
            blankText = (TextView)view.findViewById(ResourceIds.Id.tv_blank_opus);
            blankText.setVisibility(GONE);
            thumbnail3 = (ImageView) view.findViewById(ResourceIds.Id.progress_imageview01_opus);
            thumbnail2 = (ImageView) view.findViewById(ResourceIds.Id.progress_imageview02_opus);
            thumbnail1 = (ImageView) view.findViewById(ResourceIds.Id.progress_imageview03_opus);
            videoPlayIcon = (ImageView) view.findViewById(ResourceIds.Id.progress_video_play_icon);
            resendIcon = (ImageView) view.findViewById(ResourceIds.Id.progress_re_release_opus);
            cancelIcon = (ImageView) view.findViewById(ResourceIds.Id.progress_cancel_opus);
            progressBar = (HorizontalProgressBar) view.findViewById(ResourceIds.Id.upload_progressbar_opus);
            progressBar.setArcColor(0xff96a8d0);
            if (AppConfig.themeColor != 0) {
                progressBar.setArcColor(AppConfig.themeColor);
            }
            AppConfig.applyTheme(resendIcon);
            // 列表和九宫格切换
			RelativeLayout footer = new RelativeLayout(context);
			// The mode switcher starts with the list icon selected, matching the list adapter
			// being active at start.
			LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			modeSwitcher = new LinearLayout(context);
			RelativeLayout.LayoutParams modeSwitcherParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			modeSwitcherParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			modeSwitcher.setBackgroundColor(0xfff0f0f0);
			modeSwitcher.setLayoutParams(modeSwitcherParams);
			modeSwitcher.setOrientation(LinearLayout.HORIZONTAL);
			footer.addView(modeSwitcher, modeSwitcherParams);
	
			listModeIcon = new ImageView(context);
			LinearLayout.LayoutParams listModeIconParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			listModeIcon
					.setImageResource(ResourceIds.Drawable2.user_page_list_mode_btn_selected);
			modeSwitcher.addView(listModeIcon, listModeIconParams);
	
			gridModeIcon = new ImageView(context);
			LinearLayout.LayoutParams gridModeIconParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			gridModeIcon
					.setImageResource(ResourceIds.Drawable2.user_page_gird_mode_btn_normal);
			modeSwitcher.addView(gridModeIcon, gridModeIconParams);
	
			addView(footer, footerParams);
		}
		public MyInfo getInfo() {
			return info;
		}
		/**
		 * Null info is ignored, and an empty nickname keeps the previous text. The VIP badge shows
		 * only when isKol is 1.
		 */
		public void setInfo(MyInfo info) {
			if (info != null) {
				this.info = info;
				if (info.mInfo != null) {
					if (!TextUtils.isEmpty(info.mInfo.nickName)) {
						nameText.setText(info.mInfo.nickName);
					}
					if (this.info.mInfo.isKol == 1){
						vipIcon.setVisibility(View.VISIBLE);
					}else{
						vipIcon.setVisibility(View.GONE);
					}
					// The avatar is fetched twice under the same key (the URL's hash), at 180 and
					// 360 scaled pixels. The smaller becomes the round avatar; the larger is
					// blurred with a dark tint for both this header's cover and the page's title
					// background.
					imageLoader.loadImage(info.mInfo.picture.hashCode(), info.mInfo.picture,
							Utils.getRealPixel(180), new DnImg.OnDnImgListener() {
								@Override
								public void onFinish(String url, String path,
											  Bitmap b) {
									if (b != null) {
										b = BitmapUtil.toRoundBitmap(b);
										avatarImage.setImageBitmap(b);
									}
								}
								@Override
								public void onProgress(String url, int progress,
											  int total) {
								}
							});
					imageLoader.loadImage(info.mInfo.picture.hashCode(), info.mInfo.picture,
							 Utils.getRealPixel(360), new DnImg.OnDnImgListener() {
								@Override
								public void onFinish(String url, String path,
											  Bitmap b) {
									if (b != null) {
										int originalWidth = b.getWidth();
										int originalHeight = b.getHeight();
										float maxWidth = Utils.getScreenW();
										float rate = 1.0f * maxWidth / originalWidth;
										b = BitmapUtil.getBlurBmpWithColor(b, 25, 0x33000000);
										backgroundImage.setImageBitmap(b);
										SomeoneOpusPage.this.backgroundImage.setImageBitmap(b);
									}
								}
								@Override
								public void onProgress(String url, int progress,
											  int total) {
								}
							});
				}
			}
		}

        /**
         * Fills the strip from an upload task. State 5 shows sending, state 3 shows failed with
         * the resend icon; other states leave the text unchanged. Up to three thumbnails appear:
         * one image hides the second and third, two hide the third. Each is decoded from its clip
         * path at 76 scaled pixels.
         */
        public void setSendData(PostOpusManagerV2.PostOpusInfo uploadTask) {
            if( uploadTask!=null )
            {
                this.sendTask = uploadTask;
                if (TextUtils.isEmpty(uploadTask.content)) {
                    this.contentText.setVisibility(View.GONE);
                }else{
                    this.contentText.setVisibility(View.VISIBLE);
                    this.contentText.setText(uploadTask.content);
                }
                if (uploadTask.mState == 5) {
                    stateText.setText( "正在发送" );
                    stateText.setTextColor(0xff333333);
                } else if (uploadTask.mState == 3) {
                    resendIcon.setVisibility(View.VISIBLE);
                    stateText.setTextColor(0xffff6666);
                    stateText.setText( "发送失败" );
                }
                thumbnail2.setVisibility(View.VISIBLE);
                thumbnail3.setVisibility(View.VISIBLE);
                if (uploadTask.imgs.size() < 2) {
                    thumbnail2.setVisibility(View.GONE);
                    thumbnail3.setVisibility(View.GONE);
                } else if (uploadTask.imgs.size() < 3) {
                    thumbnail3.setVisibility(View.GONE);
                }

                for (int i = 0; i < uploadTask.imgs.size(); i++) {
                    if (i == 0) {
                            thumbnail1.setImageBitmap(BitmapUtil.decodeBitmapInFileBySize(uploadTask.imgs.get(0).clipImagePath, Utils.getRealPixel(76)));
                    } else if (i == 1) {
                        thumbnail2.setImageBitmap(BitmapUtil.decodeBitmapInFileBySize(uploadTask.imgs.get(1).clipImagePath, Utils.getRealPixel(76)));
                    } else if (i == 2) {
                        thumbnail3.setImageBitmap(BitmapUtil.decodeBitmapInFileBySize(uploadTask.imgs.get(2).clipImagePath, Utils.getRealPixel(76)));
                    }
                }
                if (sendTask.mediaType == 2) {
					videoPlayIcon.setVisibility(View.VISIBLE);
                } else {
					videoPlayIcon.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Failure look: resend icon visible, red "failed" text, bar back to zero.
         */
        public void dismissUploadState() {
            resendIcon.setVisibility(View.VISIBLE);
            stateText.setText("发送失败");
            progressBar.setProgress(0);
            stateText.setTextColor(0xffff6666);
        }

        /**
         * Sending look: resend icon hidden, dark "sending" text. Progress is not touched here.
         */
        public void showUploadingState() {
                resendIcon.setVisibility(View.GONE);
                stateText.setText("正在发送");
                stateText.setTextColor(0xff000000);
        }
		public void dismissDialog(){
			if(dialog != null){
				dialog.dismiss();
			}
		}
		/**
		 * Ignored until setSendData has stored a task. Example: count 3 and total 5 become count
		 * 2, bar ratio 3/5 and the text "2/3". A total below 3 is raised to 3, so a total of 1
		 * with count 0 gives bar 1/3 and the text "0/1".
		 */
		public void updateProgress(int count, int total){
			if(sendTask != null){
				if(count>0) {
					count =count - 1;
				}
				if( sendTask.mediaType ==2)
				{
					videoPlayIcon.setVisibility(View.VISIBLE);
				}else{
					videoPlayIcon.setVisibility(View.GONE);
				}
				if(total<3) {
					total = 3;
				}
				progressBar.setProgressRatio(count+1, total);
				stateText.setText( "正在发送" + "   "  + count + "/" + (total-2));
			}
		}

		/**
		 * Both buttons do nothing until setSendData has stored a task.
		 */
		private void bindButtons(Context context) {
            // Resends through PostOpusManagerV2, then notifies resendListener so the pinned copy shows
            // the same state.
            resendIcon.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sendTask != null) {
                        PostOpusManagerV2.getInstance().retryPostOpus(sendTask);
                        resendIcon.setVisibility(View.GONE);
						uploadHeader.stateText.setText( "正在发送" );
						uploadHeader.stateText.setTextColor(0xff000000);
                        if(resendListener != null){
                            resendListener.onClick(v);
                        }
                    }
                }
            });
            // Deleting asks for confirmation first. Confirming cancels the task, hides this strip,
            // resets its text for the next upload and calls cancelListener, which the page uses to
            // hide the pinned copy.
            cancelIcon.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sendTask != null) {
                        dialog = new CustomGenericDialog( getContext());
                        dialog.setText("", "确认删除");
                        dialog.setPositiveButton( getContext().getString( ResourceIds.String.ensure), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendTask.cancel();
                                progressLayout.setVisibility(GONE);
                                stateText.setText( "正在发送" );
                                stateText.setTextColor(0xff000000);
                                if (cancelListener!= null) {
                                    cancelListener.onClick(v);
                                }
                            }
                        });
                        dialog.setNegativeButton(getContext().getString(ResourceIds.String.cancel), (View.OnClickListener) null);
                        dialog.show();
                    }
                }
            });
		}

		/**
		 * These two setters only store the callbacks; the page sets them in bindEvents to keep
		 * headView in step.
		 */
		public void setOnCancelClick(OnSomethingClickListener listener) {
			this.cancelListener = listener;
		}

		public void setOnResendClick(OnSomethingClickListener listener) {
			this.resendListener = listener;
		}
	}

}
