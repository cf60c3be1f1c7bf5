/*
 * Hosts the community pages inside another activity and also works as a router: while the static
 * pageNavigator is set, the static helpers (popup, close, back, the tab openers, logout) act on
 * this view, and otherwise they fall back to XAlien.main. loadUser stores the host's tokens,
 * fetches the user on a worker thread and finishes on the main looper, and mPendingTab holds any
 * tab asked for before then. Popups get onStart/onResume when opened and onPause/onStop when
 * closed, and each open and close is reported to the FrameworkListener. The constructor registers
 * the event listener and claims pageNavigator, and onClose undoes both.
 */
package com.garnefen.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.velrivex.common.circle.ApiModels;
import com.velrivex.common.circle.CircleInfoAndThreadListV170;
import com.velrivex.common.data.CommunityData;
import com.velrivex.common.friendbytag.AutoPlayActivity;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.friendbytag.VideoInfo;
import com.velrivex.common.friendpage.OpusImageClipPageNew;
import com.velrivex.common.friendpage.OpusTopicPageV172;
import com.velrivex.common.friendpage.SomeoneOpusPage;
import com.velrivex.common.mypage.MyInfo;
import com.velrivex.common.mypage.OnCompleteListener;
import com.velrivex.common.permission.OnPermissionResult;
import com.velrivex.common.login.OnLoginListener;
import com.velrivex.common.permission.PermissionUtil;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.share.info.VideoExtraInfo;
import com.velrivex.ctrls.PublishEntryPageV2;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.FrameworkListener;
import com.velrivex.framework.IPage;
import com.velrivex.framework.PageActivity;
import com.velrivex.framework.PageInfo;
import com.velrivex.framework.PageLayout;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 嵌入版圈子：放在宿主界面（CommunityActivity、PublishShowActivity）里的页面视图。
 * 页面按 PageLoader 的编号装载：标签页用 setActivePage，其他页面弹出在上层；
 * 页面经 AppContext.pageNavigator 打开、关闭页面，事件经 FrameworkListener 报告给所在界面。
 */
public class AppContext extends PageLayout {
	/** 首页的标签页，顺序与 HomePageNavigationBar 相同：遇见、邂逅、圈子、聊天、我的 */
	private static final int[] TAB_PAGES = {PageLoader.PAGE_MEET, PageLoader.PAGE_FRIEND, PageLoader.PAGE_CIRCLEPAGE, PageLoader.PAGE_CHAT_LIST, PageLoader.PAGE_MY};

	/** 当前的圈子视图 */
	public static AppContext pageNavigator;
	/** 圈子所在的界面 */
	public static Context mainContext;
	/** 发布模式：发布完或取消后关闭圈子 */
	public static boolean isPublishMode;
	/** 用手机流量播放视频的提示本进程只显示一次 */
	public static boolean mobileDataTipShown;
	/** 页面离开时保存的数据（如列表），回来时按 key 取回 */
	public static PageCache pageCache = new PageCache();

	/** 页面里的链接由它打开 */
	public LinkHandler linkHandler;
	/** 宿主处理“获取模板”（没有时不处理） */
	public TemplateHandler templateHandler;
	/** 发布入口选了图片或视频：打开相册 */
	public PublishHandler publishHandler;

	private FrameworkListener mListener;
	private boolean mLite;
	/**
	 * Stays -1 until setPublishResult; exitPublish reports success only for 0.
	 */
	private int mPublishResult = -1;
	/** 首页的标签页是登录用户的页面：用户信息取到之前要打开的标签页先记在这里 */
	private int mPendingTab = -1;
	/**
	 * True from loadUser until its result arrives; openTab defers to mPendingTab while it is set.
	 */
	private boolean mLoadingUser;
	/**
	 * Bound to the main looper so loadUser's worker can hand its result back to the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * The last request made through requestPermission; handlePermissions forwards the host's
	 * results to it.
	 */
	private PermissionUtil.PermissionRequestObject mPermissionRequest;

	public interface LinkHandler {
		void open(String url);
	}

	public interface TemplateHandler {
		void onTemplateSelected(String templateId);
	}

	public interface PublishHandler {
		void onPublish(HashMap<String, Object> params);
	}

	/** 一份页面数据：key 由 buildPageKey 生成 */
	public static class PageCache {
		/**
		 * Only one entry is kept: saving under a new key replaces the previous data.
		 */
		public String key = "";
		public Object data;
		public boolean valid;

		public void save(String key, Object data) {
			this.key = key;
			this.data = data;
			this.valid = true;
		}

		public void clear() {
			key = "";
			data = null;
			valid = false;
		}
	}

	/** 按下时变淡、松开复原的触摸反馈 */
	public static final View.OnTouchListener touchFeedback = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setAlpha(0.5f);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setAlpha(1f);
			}
			// Returns false so the view's click listener still receives the touch.
			return false;
		}
	};

	public static String buildPageKey(String pid, String name, String value) {
		// Example: ("12", "uid", "34") gives "12?uid=34".
		return pid + "?" + name + "=" + value;
	}

	public AppContext(Context context) {
		this(context, true, false);
	}

	/**
	 * @param lite 只用来发布：没有首页
	 * @param pvgMode 发布模式
	 */
	public AppContext(Context context, boolean lite, boolean pvgMode) {
		super(context);
		mLite = lite;
		// Static: the most recently constructed view becomes the target of every static helper
		// below.
		pageNavigator = this;
		mainContext = context;
		isPublishMode = pvgMode;
		if (context instanceof Activity) {
			Utils.init((Activity) context);
		}
		// A config read failure is logged and construction goes on.
		try {
			Configure.readConfig(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		TongJi.init_TongJi(context.getApplicationContext());
		// 图片加载模块的缓存目录和大小，与 XAlien 相同
		DnFile.setDefaultCachePath(Utils.getSdcardPath() + "/XAlien/local/pageimgcache");
		// Image cache of 30 × 1024 × 1024 = 31457280 bytes, loaded by three threads.
		DnFile.setDefaultCacheSize(30 * 1024 * 1024);
		DnFile.setDefaultThreadPool(3);
		ViewOnClickAction.initViewOnClickAction(context);
		linkHandler = new LinkHandler() {
			@Override
			public void open(String url) {
				// The host hears of the link before it opens, then openUrl chooses the page.
				if (mListener != null) {
					mListener.onUrlChanged(url);
				}
				openUrl(url);
			}
		};
		publishHandler = new PublishHandler() {
			@Override
			public void onPublish(HashMap<String, Object> params) {
				// A "video" type opens the picker in mode 2; anything else, including a missing
				// type, opens it in mode 1.
				openPhotoPicker("video".equals(params.get("type")) ? 2 : 1);
			}
		};
		Event.addListener(mEventListener);
	}

	@Override
	public Object callMethod(String name, Object... params) {
		return Utils.callMethod(this, name, params);
	}

	public void setOnOutsideCallback(FrameworkListener listener) {
		mListener = listener;
	}

	//---------------------------------- 登录 ----------------------------------

	/**
	 * 用宿主给的账号登录：先存进 Configure，再向服务器取用户信息；取到后报告 onDataReady，
	 * 账号无效时清除会话并报告 onStateChanged(true)。
	 */
	public void loadUser(final Context context, final CommunityData.SessionRequest request, final boolean pvgMode) {
		// Without a user id and token nothing is stored and no listener method runs.
		if (request == null || TextUtils.isEmpty(request.userId) || TextUtils.isEmpty(request.accessToken)) {
			return;
		}
		// A restored session drops the cached page data, so pages reload for this user.
		if (request.restored) {
			pageCache.clear();
		}
		Configure.setLoginUid(request.userId);
		Configure.setLoginToken(request.accessToken);
		Configure.setRefreshToken(request.refreshToken != null ? request.refreshToken : "");
		Configure.setLoginTarget("login");
		Configure.saveConfig(context);
		// Set before the worker starts, so openTab calls made meanwhile are deferred.
		mLoadingUser = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The network call runs on this worker thread, and its result, possibly null, is
				// posted to the main looper.
				final MyInfo info = ServiceUtils.getLoginUserInfo(new JSONObject());
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						onUserLoaded(context, request, info, pvgMode);
					}
				});
			}
		}).start();
	}

	private void onUserLoaded(Context context, CommunityData.SessionRequest request, MyInfo info, boolean pvgMode) {
		// If another account logged in meanwhile, this result belongs to the old one and is
		// ignored.
		if (!request.userId.equals(Configure.getLoginUid())) {
			return; // 期间换了账号
		}
		mLoadingUser = false;
		// A null result, a nonzero code or missing user info all count as an invalid account.
		if (info == null || info.code != 0 || info.mInfo == null) {
			endSession(context);
			return;
		}
		Configure.setNickname(info.mInfo.nickName);
		Configure.setUserIcon(info.mInfo.picture != null ? info.mInfo.picture : ""); // 没有头像时同登录页：空串（评论行等按非空读）
		Configure.setKOL(String.valueOf(info.mInfo.isKol));
		Configure.saveConfig(context);
		UserSession.setLastUserId(request.userId);
		XAlien.getIMTokenAndStartChatMsgMonitor(); // 同启动器登录后：开始收聊天消息
		// A deferred tab wins; otherwise a tab already shown is reloaded for the new user, except
		// in publish mode or the lite view.
		if (mPendingTab != -1) {
			showTab(mPendingTab);
		} else if (!pvgMode && !mLite && getCurrentPage() != -1) {
			refreshPage(); // 标签页按登录后的用户重新装载
		}
		if (mListener != null) {
			mListener.onDataReady(userMap());
		}
	}

	private HashMap<String, Object> userMap() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", Configure.getLoginUid());
		map.put("nickname", Configure.getNickname());
		map.put("avatar", Configure.getUserIcon());
		return map;
	}

	/** 回到首页（未登录或账号出错后） */
	public void resetPage() {
		closeAllPopupPage();
		if (!mLite) {
			// With no tab yet or no login, openTab opens the deferred tab or the friend tab, and
			// it defers again while not logged in.
			if (getCurrentPage() == -1 || !Configure.isLogin()) {
				openTab(mPendingTab != -1 ? mPendingTab : 1);
			} else {
				refreshPage();
			}
		}
	}

	//---------------------------------- 打开页面 ----------------------------------

	/** 打开首页的第 index 个标签页（超出范围时为邂逅页）；未登录或用户信息还没取到时，登录好了再打开 */
	public void openTab(int index) {
		// Indexes 0 to 4 follow TAB_PAGES and the static openMeetPage to openMePage wrappers;
		// openTab(7) and openTab(-1) both become 1.
		if (index < 0 || index >= TAB_PAGES.length) {
			index = 1;
		}
		// Popups close even when the tab itself is deferred.
		closeAllPopupPage();
		if (mLoadingUser || !Configure.isLogin()) {
			mPendingTab = index;
			return;
		}
		showTab(index);
	}

	private void showTab(int index) {
		mPendingTab = -1;
		setActivePage(TAB_PAGES[index], null);
		if (mListener != null) {
			mListener.onIndex(index);
		}
	}

	/** 换标签页：新页面在上层没有弹出页时开始运行 */
	@Override
	public IPage setActivePage(int index, Object[] objs, boolean isPushStack) {
		// The previous page is captured so that re-selecting the active tab does not run onStart
		// and onResume again.
		IPage old = mPage;
		IPage page = super.setActivePage(index, objs, isPushStack);
		if (page != null && page != old && page == mTopPage) {
			page.onStart();
			page.onResume();
		}
		return page;
	}

	/** 按当前用户重新装载标签页 */
	@Override
	public void refreshPage() {
		// Read before the reload, since super.refreshPage replaces mPage; the new page is made top
		// and started only if the old one was top.
		boolean top = mTopPage == mPage;
		super.refreshPage();
		if (mPage != null && top) {
			mTopPage = mPage;
			mPage.onStart();
			mPage.onResume();
		}
	}

	@Override
	protected IPage instantiatePage(int index) {
		IPage page = PageLoader.loadPage(index, getContext());
		// Every page built through this hook is reported to the host as opened.
		if (page != null && mListener != null) {
			mListener.onPageOpen(pageInfo(page));
		}
		return page;
	}

	@Override
	protected IPage restorePage(int index, Object[] objs) {
		// Clears the current index before switching, and the switch does not push onto the page
		// stack.
		mCurrentPage = -1;
		return setActivePage(index, objs, false);
	}

	/** 圈子链接（sns://goto?pid=…）打开的页面，链接的参数交给页面的 setParams */
	public void openPage(String pid, String url) {
		// With no pid the URL goes to openUrl, which only comes back here with a non-empty pid.
		if (TextUtils.isEmpty(pid)) {
			openUrl(url);
			return;
		}
		try {
			IPage page = loadPage(Integer.parseInt(pid));
			if (page != null) {
				Link link = Link.parseUrl(url);
				if (link != null && link.values != null) {
					// The link's query values reach the page through its setParams method before
					// it is opened.
					page.callMethod("setParams", link.values);
				}
				openPage(page, true);
			}
		} catch (NumberFormatException e) {
			// Reached when pid is not a number; nothing opens.
			e.printStackTrace();
		}
	}

	/**
	 * 编号为 pid 的页面：话题页、某人的作品页与圈子主页在嵌入版里用新版（OpusTopicPageV172、SomeoneOpusPage、
	 * CircleInfoAndThreadListV170，经 pageNavigator 导航），其他按 PageLoader（启动器里这些编号仍是 PageLoader 的旧版）。
	 */
	private IPage loadPage(int pid) {
		IPage page;
		if (pid == PageLoader.PAGE_OPUS_TOPIC) {
			page = new OpusTopicPageV172(getContext());
		} else if (pid == PageLoader.PAGE_USER) {
			page = new SomeoneOpusPage(getContext());
		} else if (pid == PageLoader.PAGE_CIRCLENOTE) {
			page = new CircleInfoAndThreadListV170(getContext());
		} else {
			return PageLoader.loadPage(pid, getContext());
		}
		((View) page).setId(pid);
		// The three pages built here get their pid as view id before they are returned.
		return page;
	}

	/** 网址：圈子链接按 Link 打开，其他的用网页页面 */
	public void openUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Link link = Link.parseUrl(url);
		// An in-app link with a pid opens that page; anything else ends in the web page.
		if (link != null && Link.APP_INNER.equals(link.type) && link.values != null && !TextUtils.isEmpty(link.values.get("pid"))) {
			openPage(link.values.get("pid"), url);
			return;
		}
		String web = url;
		// For an in-app web link, the address in its request parameter is loaded instead of the
		// link itself.
		if (link != null && Link.WEB_INNER.equals(link.type) && link.values != null && link.values.get("request") != null) {
			web = link.values.get("request");
		}
		IPage page = PageLoader.loadPage(PageLoader.PAGE_WEB, getContext());
		if (page != null) {
			page.callMethod("loadUrl", web);
			openPage(page, true);
			if (mListener != null) {
				// The host is told the address actually loaded, not the original link.
				mListener.onUrlLoaded(web);
			}
		}
	}

	/** 打开话题页（topic 为话题，或卡片文字里话题的链接 sns://…&tag=话题） */
	public void navigate(String topic) {
		Link link = Link.parseUrl(topic);
		// A link carrying a tag is reduced to that tag; any other text is used as the topic
		// itself.
		if (link != null && link.values != null && link.values.get("tag") != null) {
			topic = link.values.get("tag");
		}
		IPage page = loadPage(PageLoader.PAGE_OPUS_TOPIC);
		if (page != null) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("tag", topic);
			page.callMethod("setParams", params);
			openPage(page, true);
			if (mListener != null) {
				mListener.onTag(topic);
			}
		}
	}

	public void openPage(IPage page) {
		openPage(page, false, false);
	}

	/** 启动器的页面经 XAlien.main 弹出页面：在圈子视图里时由它打开 */
	public static void popup(IPage page, boolean anim) {
		// All the static helpers from here on follow one rule: with pageNavigator set they act on
		// the embedded view, otherwise on XAlien.main.
		if (pageNavigator != null) {
			pageNavigator.openPage(page, anim);
		} else {
			XAlien.main.popupPage(page, anim);
		}
	}

	/** 启动器的页面经 XAlien.main 关闭页面：在圈子视图里时由它关闭 */
	public static void close(IPage page) {
		if (pageNavigator != null) {
			pageNavigator.closePage(page);
		} else {
			XAlien.main.closePopupPage(page);
		}
	}

	public static void popup(IPage page) {
		popup(page, false);
	}

	public static void popupAnim(IPage page, int mode) {
		if (pageNavigator != null) {
			pageNavigator.openPage(page, mode);
		} else {
			XAlien.main.popupPageAnim(page, mode);
		}
	}

	public static void closeAll() {
		if (pageNavigator != null) {
			pageNavigator.backToHome();
		} else {
			XAlien.main.closeAllPopupPage();
		}
	}

	/** 返回键：在圈子视图里同 CommunityActivity 的返回 */
	public static void back() {
		if (pageNavigator != null) {
			pageNavigator.onBack();
		} else {
			XAlien.main.onBackPressed();
		}
	}

	/** 标签页的“再按一次退出”：在圈子视图里同返回 */
	public static void confirmExit(Context context) {
		if (pageNavigator != null) {
			pageNavigator.onBack();
		} else {
			XAlien.main.confirmExit(context);
		}
	}

	/** 退出：在圈子视图里关闭圈子 */
	public static void exit() {
		if (pageNavigator != null) {
			if (pageNavigator.mListener != null) {
				// This view does not close itself here; it only reports onFinish(false).
				pageNavigator.mListener.onFinish(Boolean.FALSE);
			}
		} else {
			XAlien.main.exit();
		}
	}

	public static void openLink(String url) {
		if (pageNavigator != null) {
			pageNavigator.linkHandler.open(url);
		} else {
			XAlien.main.openLink(url);
		}
	}

	/** 底栏的标签页：在圈子视图里为 openTab */
	public static void openMeetPage() {
		if (pageNavigator != null) pageNavigator.openTab(0); else XAlien.main.openMeetPage();
	}

	public static void openFriendPage() {
		if (pageNavigator != null) pageNavigator.openTab(1); else XAlien.main.openFriendPage();
	}

	public static void openCirclePage() {
		if (pageNavigator != null) pageNavigator.openTab(2); else XAlien.main.openCirclePage();
	}

	public static void openChatListPage() {
		if (pageNavigator != null) pageNavigator.openTab(3); else XAlien.main.openChatListPage();
	}

	public static void openMePage() {
		if (pageNavigator != null) pageNavigator.openTab(4); else XAlien.main.openMePage();
	}

	public static void openChatPage(String loginUId, String receiverId, String loginNickName, String receiverName) {
		if (pageNavigator != null) {
			pageNavigator.openChat(loginUId, receiverId, loginNickName, receiverName);
		} else {
			XAlien.main.openChatPage(loginUId, receiverId, loginNickName, receiverName);
		}
	}

	/** 账号在别处登录被挤下线：在圈子视图里同账号无效，清除会话并告诉宿主 */
	public static void notifyForceOffline() {
		if (pageNavigator != null) {
			// Uses the static mainContext, the context of the last constructed view, to save the
			// cleared config.
			pageNavigator.endSession(mainContext);
		} else {
			XAlien.main.notifyForceOffline();
		}
	}

	/** 账号失效或退出：清除会话，告诉宿主 */
	private void endSession(Context context) {
		Configure.clearLoginInfo();
		Configure.saveConfig(context);
		if (mListener != null) {
			mListener.onStateChanged(true);
		}
	}

	/** 退出登录：在圈子视图里同账号失效（会话由宿主管理） */
	public static void logout(String uid, String token, String phoneNum, int logoutType, OnLoginListener l) {
		if (pageNavigator != null) {
			// In the embedded view the arguments go unused and the listener l is not called.
			notifyForceOffline();
		} else {
			XAlien.main.logout(uid, token, phoneNum, logoutType, l);
		}
	}

	/** 聊天：启动器与圈子视图用同一份代码（XAlien 的静态方法） */
	public static void updateSubGroupChat() {
		XAlien.updateSubGroupChat();
	}

	public static void clearMsgNotification() {
		XAlien.clearMsgNotification();
	}

	public static boolean checkAudioChating() {
		return XAlien.checkAudioChating();
	}

	public static void joinGroupChat(String chatId, String quanId, String key, String title, String icon, boolean isCreate) {
		XAlien.joinGroupChat(chatId, quanId, key, title, icon, isCreate);
	}

	public static void openGroupChatPage(String groupChatId, String circleId, String key, String title, String icon, boolean closePopuPage) {
		XAlien.openGroupChatPage(groupChatId, circleId, key, title, icon, closePopuPage);
	}

	/** 页面所在的界面：圈子视图的宿主界面，或启动器 */
	public static Activity activity() {
		// Falls back to XAlien.main also when mainContext is not an Activity.
		return pageNavigator != null && mainContext instanceof Activity ? (Activity) mainContext : XAlien.main;
	}

	public void openPage(IPage page, boolean anim) {
		openPage(page, anim, false);
	}

	public void openPage(IPage page, int animMode) {
		openPage(page, animMode, false);
	}

	/** 打开与 peerId 的单聊页（ChatPage.setUserId：对方 id、我的 id、对方昵称、我的昵称） */
	public void openChat(String loginId, String peerId, String loginName, String peerName) {
		IPage page = PageLoader.loadPage(PageLoader.PAGE_CHAT, getContext());
		// ChatPage takes the peer first: openChat("1", "2", "me", "you") calls setUserId("2", "1",
		// "you", "me").
		page.callMethod("setUserId", peerId, loginId, peerName, loginName);
		openPage(page, true);
	}

	/** @param replace 先关闭最上面的弹出页 */
	public void openPage(IPage page, boolean anim, boolean replace) {
		// true maps to PageActivity.RIGHT_IN_RIGHT_OUT and false to 0, no animation.
		openPage(page, anim ? PageActivity.RIGHT_IN_RIGHT_OUT : 0, replace);
	}

	/** @param animMode PageActivity.RIGHT_IN_RIGHT_OUT 等，0 为无动画 */
	public void openPage(IPage page, int animMode, boolean replace) {
		// Ignores a null page or the page already on top, so opening the same page twice in a row
		// does not stack it twice.
		if (page == null || page == mPopupPage) {
			return;
		}
		if (replace && mPopupPage != null) {
			closePage(mPopupPage);
		}
		popupPage(page);
		// The lifecycle runs after the page is on the stack; the entry animation and the host
		// report follow.
		page.onStart();
		page.onResume();
		int anim = openAnim(animMode);
		if (anim != 0) {
			((View) page).startAnimation(AnimationUtils.loadAnimation(getContext(), anim));
		}
		if (mListener != null) {
			mListener.onPageOpen(pageInfo(page));
		}
	}

	private static int openAnim(int mode) {
		// Only enter animations are chosen here; unknown modes, including 0, give 0 and no
		// animation.
		switch (mode) {
			case PageActivity.RIGHT_IN_RIGHT_OUT:
				return R.anim.animated_slide_right_in;
			case PageActivity.LEFT_IN_LEFT_OUT:
				return R.anim.animated_slide_left_in;
			case PageActivity.BOTTOM_IN_BOTTOM_OUT:
				return R.anim.animated_slide_bottom_in;
			case PageActivity.TOP_IN_TOP_OUT:
				return R.anim.animated_slide_top_in;
			case PageActivity.ALPHA_IN_ALPHA_OUT:
				return R.anim.anim_alpha_in;
		}
		return 0;
	}

	public void closePage(IPage page) {
		// Only popups are closed; a tab page or an already closed page is ignored, so onPause and
		// onStop do not run for it.
		if (page == null || !mPopupPageStack.contains(page)) {
			return;
		}
		page.onPause();
		page.onStop();
		closePopupPage(page);
		if (mListener != null) {
			mListener.onPageClose(pageInfo(page));
		}
	}

	/** 关闭所有弹出页，回到首页 */
	public void backToHome() {
		// Copied first because closeAllPopupPage empties the stack, and the copy is what gets
		// reported as closed.
		List<IPage> pages = new ArrayList<IPage>(mPopupPageStack);
		closeAllPopupPage();
		if (mListener != null) {
			for (IPage page : pages) {
				mListener.onPageClose(pageInfo(page));
			}
		}
	}

	/**
	 * 返回：先问最上面的弹出页，再关弹出页、退标签页，都没有时告诉宿主并关闭圈子。
	 * 标签页自己的返回是启动器（XAlien）的“再按一次退出”，圈子里不问它。
	 */
	@Override
	public boolean onBack() {
		if (mPopupPage != null) {
			// The popup may handle back itself; otherwise it is closed, and either way the press
			// counts as handled.
			if (!mPopupPage.onBack()) {
				closePage(mPopupPage);
			}
			return true;
		}
		if (backToLastPage()) {
			return true;
		}
		// With no popup and no earlier tab, the host gets onBack and then onFinish(false), and
		// false tells the caller the press was not consumed.
		if (mListener != null) {
			mListener.onBack();
			mListener.onFinish(Boolean.FALSE);
		}
		return false;
	}

	private static PageInfo pageInfo(IPage page) {
		return new PageInfo(PageLoader.getPid(page), page.getClass().getName());
	}

	//---------------------------------- 发布 ----------------------------------

	/**
	 * 发布宿主给的文件：经发布入口页（PublishEntryPageV2）交给裁剪（图片）或剪辑（视频）页面。
	 * @param type 1 图片，2 视频
	 */
	public void openPublish(String path, String content, int type, String extra, int animMode) {
		// Marks publish mode so onOpusPosted will end it, and resets the result so a cancelled
		// publish reports false.
		isPublishMode = true;
		mPublishResult = -1;
		final PublishEntryPageV2 entry = (PublishEntryPageV2) PageLoader.loadPage(PageLoader.PAGE_PUBLISH_ENTRY, getContext());
		if (entry == null) {
			return;
		}
		entry.setPublishType(type);
		// Whatever path the entry page returns is sent to publishImage.
		entry.setOnResultListener(new PublishEntryPageV2.OnResultListener() {
			@Override
			public void onResult(String result) {
				publishImage(result);
			}
		});
		openPage(entry, animMode);
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (extra != null) {
			params.put("extra", extra);
		}
		if (content != null) {
			params.put("content", content);
		}
		// The entry page is opened before it receives the file, wrapped as a one-element path
		// array, with only the non-null extra and content.
		entry.onPageResult(type, new String[]{path}, params);
	}

	/** 图片先裁剪：裁剪页的“下一步”再进发布页，发出后结束发布 */
	private void publishImage(String path) {
		IPage clipPage = PageLoader.loadPage(PageLoader.PAGE_CLIP_IMAGE_NEW, getContext());
		if (clipPage == null) {
			return;
		}
		List<String> list = new ArrayList<String>();
		list.add(path);
		clipPage.callMethod("setData", list, true);
		clipPage.callMethod("setOnClipFinishListener", new OpusImageClipPageNew.ClipFinishListener() {
			@Override
			public void onClipFinish(List<ApiModels.ClipItem> items) {
				IPage publishPage = PageLoader.loadPage(PageLoader.PAGE_PULISHSHOW1, getContext());
				publishPage.callMethod("setData2", null, items);
				publishPage.callMethod("setOnCompleted", new OnCompleteListener() {
					@Override
					public void onComplete() {
						onOpusPosted();
					}
				});
				openPage(publishPage, true);
			}
		});
		openPage(clipPage, true);
	}

	/** 发布模式里剪好的视频：进发布页，发出后结束发布 */
	public void publishVideo(String videoPath, String imagePath, String content, int signal, PageDataInfo.LoginInfo loginInfo, VideoExtraInfo extraInfo, int animMode) {
		IPage publishPage = PageLoader.loadPage(PageLoader.PAGE_PULISHSHOW1, getContext());
		if (publishPage == null) {
			return;
		}
		publishPage.callMethod("setData1", videoPath, imagePath, content);
		if (extraInfo != null) {
			publishPage.callMethod("setExtraInfo", extraInfo);
		}
		publishPage.callMethod("setOnCompleted", new OnCompleteListener() {
			@Override
			public void onComplete() {
				onOpusPosted();
			}
		});
		openPage(publishPage, animMode);
	}

	public void setPublishResult(int result) {
		mPublishResult = result;
	}

	/** 离开发布：结果 0 为已发布 */
	public void exitPublish() {
		backToHome();
		if (mListener != null) {
			// Example: after onOpusPosted the result is 0 and the host gets onFinish(true);
			// leaving earlier keeps -1 and gives false.
			mListener.onFinish(Boolean.valueOf(mPublishResult == 0));
		}
	}

	/** 作品发出去了：发布模式下结束发布 */
	public void onOpusPosted() {
		// Outside publish mode a posted opus ends nothing.
		if (isPublishMode) {
			setPublishResult(0);
			exitPublish();
		}
	}

	/** 宿主或系统相册选好了文件（type 1 图片，2 视频） */
	public void onPageResult(int type, String[] paths, HashMap<String, Object> params) {
		if (paths == null || paths.length == 0) {
			return;
		}
		// Only a BasePage on top receives the files; other page types drop them.
		if (mTopPage instanceof BasePage) {
			((BasePage) mTopPage).onPageResult(type, paths, params);
		}
	}

	/** 打开相册，选好的文件交给最上面的页面 */
	private void openPhotoPicker(final int type) {
		final IPage picker = PageLoader.loadPage(PageLoader.PAGE_PHOTO_PICKER, getContext());
		if (picker == null) {
			return;
		}
		picker.callMethod("setChooseMaxNumber", 1);
		picker.callMethod("setOnChooseListener", new MPhotoPickerPage.OnChooseImageListener() {
			@Override
			public void onChoose(String[] paths) {
				// The picker closes first so the page under it is on top when the result is
				// delivered.
				closePage(picker);
				onPageResult(type, paths, new HashMap<String, Object>());
			}
		});
		openPage(picker, PageActivity.BOTTOM_IN_BOTTOM_OUT);
	}

	//---------------------------------- 界面事件 ----------------------------------

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return onActivityResult_2(requestCode, resultCode, data);
	}

	public static void requestPermission(String[] permissions, OnPermissionResult result) {
		if (pageNavigator == null) {
			XAlien.main.requestPermission(permissions, result);
		} else if (mainContext instanceof Activity) {
			// Uses request code 6; the host must pass its permission results to handlePermissions,
			// or this request receives nothing, and with a non-Activity mainContext no request is
			// made.
			pageNavigator.mPermissionRequest = PermissionUtil.with((Activity) mainContext).request(permissions).setOnPermissionResult(result).ask(6);
		}
	}

	public void handlePermissions(int requestCode, String[] permissions, int[] grantResults) {
		if (mPermissionRequest != null) {
			mPermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/** 全屏播放视频（path 视频地址，firstFrame 第一帧图） */
	public static void playVideo(String path, String firstFrame) {
		// Needs a context to start the player activity; an empty path starts nothing.
		if (mainContext == null || TextUtils.isEmpty(path)) {
			return;
		}
		VideoInfo info = new VideoInfo();
		info.path = path;
		info.firstFrame = firstFrame;
		mainContext.startActivity(new Intent(mainContext, AutoPlayActivity.class).putExtra("VIDEOINFO", info));
	}

	/** 统计：交给宿主 */
	public static void reportMetric(int ctrlId, int optId) {
		// Dropped when there is no embedded view or no host listener.
		if (pageNavigator != null && pageNavigator.mListener != null) {
			pageNavigator.mListener.onMetric(ctrlId, optId);
		}
	}

	/** 界面从后台回到前台 */
	@Override
	public void onRestore() {
		super.onRestore();
		// After the parent's restore, pages are told through the BACK_TO_FRONT event.
		Event.sendEvent(EventId.BACK_TO_FRONT);
	}

	@Override
	public void onClose() {
		super.onClose();
		closeAllPopupPage();
		// Matches the constructor's addListener; without it this closed view would keep receiving
		// events.
		Event.removeListener(mEventListener);
		// Cleared only if this view is still the current one, so a view that closes after a newer
		// one was built leaves the newer one in place.
		if (pageNavigator == this) {
			pageNavigator = null;
		}
	}

	/** 页面之间的事件里，与宿主有关的转交给宿主 */
	private Event.OnEventListener mEventListener = new Event.OnEventListener() {
		@Override
		public void onEvent(EventId eventId, Object[] params) {
			// With no host listener every event is ignored.
			if (mListener == null) {
				return;
			}
			switch (eventId) {
				case REFRESH_AFTER_EDIT_USER:
				case REFRESH_AFTER_EDIT_IMAGE:
				case AFTER_EDITNICKNAME:
					mListener.onDataUpdated(userMap());
					break;
				case REFRESH_AFTER_LIKE:
					mListener.onItemChanged(CommunityData.ItemInfo.ITEM_LIKE, itemInfo(params));
					break;
				case REFRESH_AFTER_CMT:
					mListener.onItemChanged(CommunityData.ItemInfo.ITEM_COMMENT, itemInfo(params));
					break;
				case REFRESH_AFTER_DELETE_OPUS:
					mListener.onItemChanged(CommunityData.ItemInfo.ITEM_DELETE, itemInfo(params));
					break;
				case POST_OPUS:
					// A new post is reported with the logged-in user's id, nickname and avatar,
					// not the post itself.
					CommunityData.PostItem me = new CommunityData.PostItem();
					me.userId = Configure.getLoginUid();
					me.nickname = Configure.getNickname();
					me.avatarUrl = Configure.getUserIcon();
					mListener.onPostChanged(me);
					break;
				default:
					break;
			}
		}
	};

	private static CommunityData.ItemInfo itemInfo(Object[] params) {
		// Example: an OpusInfo gives its artId, a FeedPost its postId, a plain String itself; no
		// params give a null id.
		Object item = params != null && params.length > 0 ? params[0] : null;
		if (item instanceof PageDataInfo.OpusInfo) {
			item = ((PageDataInfo.OpusInfo) item).artId; // 评论页带的是作品信息
		} else if (item instanceof CommunityData.FeedPost) {
			item = ((CommunityData.FeedPost) item).postId; // 点赞带的是信息流里的作品
		}
		return new CommunityData.ItemInfo(item != null ? item.toString() : null, Configure.getLoginUid());
	}
}
