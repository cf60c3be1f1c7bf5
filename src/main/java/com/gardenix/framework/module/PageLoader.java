/*
 * Maps integer page ids to page classes and builds the page for an id, trying a page loaded from a
 * downloaded plugin jar before the classes registered here. One shared instance is created lazily
 * and initialized with a versioned update descriptor; after that, loadPage reaches it through
 * getInstance. load tries three sources in a fixed order: a dynamically loaded plugin page, then a
 * VirtualPage placeholder when a forced update is pending, then the built-in class from mClass.
 * Every page it returns carries its id as its View id, which getPid reads back. VirtualPage
 * downloads the jar, then swaps in the real page and replays the calls it queued meanwhile.
 */
package com.gardenix.framework.module;

import android.content.Context;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.garnefen.circle.IntroPageNew;
import com.garnefen.circle.R;
import com.garnefen.circle.WelcomePage;
import com.gardenix.common.chatlist.ChatListPageNew;
import com.gardenix.common.chatlist.NotificationManagePage;
import com.gardenix.common.chatlist.ReplayCmt;
import com.gardenix.common.chatlist.ReplayPage;
import com.gardenix.common.chatlist.ShowCmtPage;
import com.gardenix.common.chatlist.ZanPage;
import com.gardenix.common.chatpage.ChatPage;
import com.gardenix.common.chatpage.SayHelloPageSimple;
import com.gardenix.common.circle.AllCirclePage;
import com.gardenix.common.circle.CircleEstablish;
import com.gardenix.common.circle.CircleEstablishChooseTagPage;
import com.gardenix.common.circle.CircleMember;
import com.gardenix.common.circle.CircleNoteNew3;
import com.gardenix.common.circle.CirclePageV108;
import com.gardenix.common.circle.CircleSpeaking3;
import com.gardenix.common.circle.CollectThread;
import com.gardenix.common.circle.DefaultOpusPage;
import com.gardenix.common.circle.DefaultReplayPage;
import com.gardenix.common.circle.DefaultThreadPage;
import com.gardenix.common.circle.MyThread;
import com.gardenix.common.circle.ReleaseTopic2;
import com.gardenix.common.circle.ReplayCircleNote;
import com.gardenix.common.circle.ReplayTopicNew3;
import com.gardenix.common.friendbytag.AllInfo;
import com.gardenix.common.friendbytag.CupidMatchListPage;
import com.gardenix.common.friendbytag.CupidMatchPage;
import com.gardenix.common.friendbytag.GetOneTagPage;
import com.gardenix.common.friendbytag.InterestingFriendPage;
import com.gardenix.common.friendbytag.LikePage;
import com.gardenix.common.friendbytag.ManageTagPage;
import com.gardenix.common.friendbytag.MyTagPage;
import com.gardenix.common.friendbytag.NearItemMorePage;
import com.gardenix.common.friendbytag.NearPage;
import com.gardenix.common.friendbytag.NearTopMorePage;
import com.gardenix.common.friendbytag.SearchPage;
import com.gardenix.common.friendbytag.SearchQuanInfo;
import com.gardenix.common.friendbytag.SearchThread;
import com.gardenix.common.friendbytag.SearchUserInfo;
import com.gardenix.common.friendbytag.ShareFromCircleMember;
import com.gardenix.common.friendbytag.ShareFromFriendShow;
import com.gardenix.common.friendbytag.ShareMorePage;
import com.gardenix.common.friendbytag.TagItemMorePage;
import com.gardenix.common.friendpage.CommentPage;
import com.gardenix.common.friendpage.FriendPage;
import com.gardenix.common.friendpage.OpusImageClipPage;
import com.gardenix.common.friendpage.OpusTopicPage;
import com.gardenix.common.friendpage.PulishShowChooseTagPage;
import com.gardenix.common.friendpage.PulishShowPage;
import com.gardenix.common.friendpage.UserPage;
import com.gardenix.common.login.LoginPage;
import com.gardenix.common.login.RegisterChooseTagsPage;
import com.gardenix.common.login.RegisterInformationPage;
import com.gardenix.common.login.RegisterPage;
import com.gardenix.common.login.ResetPasswordPage;
import com.gardenix.common.meetpage.MeetPageV108;
import com.gardenix.common.mypage.BindMobilePage;
import com.gardenix.common.mypage.CCCoinExplainPage;
import com.gardenix.common.mypage.CareFriendListPage;
import com.gardenix.common.mypage.ChangedPasswordPage;
import com.gardenix.common.mypage.EditSignPage;
import com.gardenix.common.mypage.EditUserInfoPage2;
import com.gardenix.common.mypage.FansListPage;
import com.gardenix.common.mypage.MyCCLevelPage;
import com.gardenix.common.mypage.MyPage;
import com.gardenix.common.mypage.NumberAndPasswordPage;
import com.gardenix.common.mypage.SettingPage;
import com.gardenix.common.mypage.SomeOnePage;
import com.gardenix.common.mypage.UserTagListPage;
import com.gardenix.common.mypage.VisitorsListPage;
import com.gardenix.common.qrscan.CaptureActivity;
import com.gardenix.common.setting.AboutPage2;
import com.gardenix.common.webview.WebViewPage;
import com.gardenix.ctrls.StatusTips;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.IPage;
import com.gardenix.socketiochat.ChatRoomPage;
import com.gardenix.socketiochat.RadarLoadingPage;
import com.gardenix.utils.Utils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class PageLoader extends ModuleLoader{
	/**
	 * Page ids serve both as keys of mClass and as View ids set by load, so each must be unique:
	 * SparseArray.put with a repeated key would silently replace the earlier class.
	 */
	public static final int PAGE_ALLCIRCLEPAGE = 1280;
	public static final int PAGE_CIRCLEPAGE = 1280084;
	public static final int PAGE_SHOWCMTPAGE = 1282;
	public static final int PAGE_REPLAYCMT = 1281;
	public static final int PAGE_ESTABLISHCIRCLE = 1280085;
	public static final int PAGE_MEMBERCIRCLE = 1280097;

	public static final int PAGE_REPLAYETOPIC = 1280105;
	public static final int PAGE_CIRCLEREPLAYNOTE = 1280117;
	public static final int PAGE_CIRCLENOTE = 1280091;
	public static final int PAGE_CIRCLEREPLAYMORE = 1280187;
	
	public static final int PAGE_CIRCLERELEASETOPIC = 1280092;
	public static final int PAGE_CIRCLEMYSPEAKING = 1280113;
	public static final int PAGE_COLLECT_THREAD = 1280151;
	public static final int PAGE_MY_THREAD = 1280153;

	public static final int DEFAULT_THREAD_REPLAY_DELETE_PAGE = 1280211;
	public static final int DEFAULT_OPUS_DELETE_PAGE = 1280212;
	public static final int DEFAULT_DELETE_PAGE = 1280210;
	
	public static final int PAGE_USER = 1280065;
	public static final int PAGE_FRIEND = 1280062;
	public static final int PAGE_PULISHSHOW = 1280185;
	public static final int PAGE_CLIP_IMAGE = 1280186;
	
	public static final int PAGE_OPUS_TOPIC = 1280213;
	
	public static final int PAGE_CREATE_CIRCLE_CHOOSE_TAG = 1280087;
	public static final int PAGE_OPST_OPUS_CHOOSE_TAG = 1280070;
	
	public static final int PAGE_MY = 1280137;
	public static final int PAGE_SOMEONE = 1280175;
	public static final int PAGE_MEET = 1280020;
	public static final int PAGE_QRCODESCAN = 1280190;
	
	public static final int PAGE_SAYHELLO = 1280195;
	public static final int PAGE_EDITUSER = 1280138;
	public static final int PAGE_CHAT_LIST = 1280191;
	public static final int PAGE_NOTIFICATION = 1280129;
	public static final int PAGE_CARELIST = 1280140;
	public static final int PAGE_FANSLIST = 1280143;
	public static final int PAGE_CHAT = 1280127;
	public static final int PAGE_USERTAGLIST = 33;
	public static final int PAGE_VOICE = 1280023;
	
	public static final int PAGE_CHANGEPWD = 1280161;
	public static final int PAGE_NUMBERANDPWD = 1280160;
	public static final int PAGE_VISITORS = 1280146;
	public static final int PAGE_EDITSIGN = 1280199;
	public static final int PAGE_MY_CCB_LEVEL = 1280154;
	public static final int PAGE_SETTING = 1280158;
	public static final int PAGE_CCCOINEXPLAIN = 72;
	public static final int PAGE_BINDMOBILE = 1280164;
	public static final int PAGE_BINDMOBILE_THREE = 1280221;
	public static final int PAGE_BINDMOBILE_THREE_INFORMATION = 1280222;
	public static final int PAGE_BINDMOBILE_THREE_TAG = 1280223;
	
	public static final int PAGE_INTRODUCE = 1280192;
	public static final int PAGE_LOGIN = 1280003;
	public static final int PAGE_REGISTER = 1280004;
	public static final int PAGE_REGISTER_INFORMATION = 1280016;
	public static final int PAGE_REGISTER_CHOOSE_TAGS = 1280018;
	public static final int PAGE_RESET_PASSWORD = 1280014;
	public static final int PAGE_CREATECMT = 1280073;
	
	public static final int PAGE_INTERESTINGFRIEND = 1280026;
	public static final int PAGE_GETONETAG = 1280053;
	public static final int PAGE_MANAGETAG = 1280149;
	public static final int PAGE_MYTAG = 1280147;
	public static final int PAGE_AUDIOCHAT = 1280209;
	public static final int PAGE_NEAR = 1280025;
	public static final int PAGE_CUPIDMATCH = 1280024;
	public static final int PAGE_ZANPAGE = 1280131;
	public static final int PAGE_REPLAYPAGE = 1280130;
	public static final int PAGE_LIKE = 47;
	public static final int PAGE_SEARCH = 1280027;
	public static final int PAGE_ALLINFO = 1280200;
	public static final int PAGE_SEARCHUSERINFO = 1280201;
	public static final int PAGE_SEARCHQUANINFO = 1280202;
	public static final int PAGE_SEARCHTHREADINFO = 1280203;
	public static final int PAGE_NEARTOPMORE = 1280204;
	public static final int PAGE_NEARITEMMORE = 1280205;
	public static final int PAGE_TAGITEMMORE = 1280206;
	public static final int PAGE_SHAREFROMFRIENDSHOW = 1280207;
	public static final int PAGE_SHAREFROMCIRCLEMEMBER = 1280208;
	
	public static final int PAGE_ABOUT = 1280168;
	
	public static final int PAGE_WEB = 1280188;
	public static final int PAGE_WELCOME = 1280189;
	
	public static final int PAGE_CUPID_MATCH_LIST = 1280214;
	
	/**
	 * Static registry of built-in page classes keyed by page id; filled by the constructor and
	 * read by load and by the static getPid.
	 */
	private static SparseArray<Class<?>> mClass = new SparseArray<Class<?>>();
	/**
	 * Lazily created shared loader; only getInstance assigns it.
	 */
	private static PageLoader sPageLoader = null;
	
	/**
	 * Passes the update descriptor URL to ModuleLoader, then registers every built-in page so load
	 * can fall back to it when no plugin supplies the id.
	 */
	private PageLoader(String configUrl){
		super(configUrl);
		// built-in pages, used when no plugin jar provides the page
		mClass.put(PAGE_WEB, WebViewPage.class);
		mClass.put(PAGE_WELCOME, WelcomePage.class);
		mClass.put(PAGE_QRCODESCAN, CaptureActivity.class);
		mClass.put(PAGE_CIRCLEPAGE, CirclePageV108.class);
		mClass.put(PAGE_SHOWCMTPAGE, ShowCmtPage.class);
		mClass.put(PAGE_REPLAYCMT, ReplayCmt.class);
		mClass.put(PAGE_ALLCIRCLEPAGE, AllCirclePage.class);
		mClass.put(PAGE_ESTABLISHCIRCLE, CircleEstablish.class);
		mClass.put(PAGE_MEMBERCIRCLE, CircleMember.class);
		mClass.put(PAGE_CIRCLERELEASETOPIC, ReleaseTopic2.class);
		mClass.put(PAGE_CIRCLENOTE, CircleNoteNew3.class);
		mClass.put(PAGE_REPLAYETOPIC, ReplayTopicNew3.class);
		mClass.put(PAGE_CIRCLEMYSPEAKING, CircleSpeaking3.class);
		mClass.put(PAGE_CIRCLEREPLAYNOTE, ReplayCircleNote.class);
		mClass.put(PAGE_COLLECT_THREAD, CollectThread.class);
		mClass.put(DEFAULT_DELETE_PAGE, DefaultThreadPage.class);
		mClass.put(DEFAULT_THREAD_REPLAY_DELETE_PAGE, DefaultReplayPage.class);
		mClass.put(DEFAULT_OPUS_DELETE_PAGE, DefaultOpusPage.class);
		mClass.put(PAGE_FRIEND, FriendPage.class);
		mClass.put(PAGE_USER, UserPage.class);
		mClass.put(PAGE_PULISHSHOW, PulishShowPage.class);
		mClass.put(PAGE_OPST_OPUS_CHOOSE_TAG, PulishShowChooseTagPage.class);
		mClass.put(PAGE_CLIP_IMAGE, OpusImageClipPage.class);
		mClass.put(PAGE_OPUS_TOPIC, OpusTopicPage.class);
		mClass.put(PAGE_CREATE_CIRCLE_CHOOSE_TAG, CircleEstablishChooseTagPage.class);
		mClass.put(PAGE_MY, MyPage.class);
		mClass.put(PAGE_SOMEONE, SomeOnePage.class);
		mClass.put(PAGE_SAYHELLO, SayHelloPageSimple.class);
		mClass.put(PAGE_MEET, MeetPageV108.class);
		mClass.put(PAGE_EDITUSER, EditUserInfoPage2.class);
		mClass.put(PAGE_CHAT_LIST, ChatListPageNew.class);
		mClass.put(PAGE_CARELIST, CareFriendListPage.class);
		mClass.put(PAGE_FANSLIST, FansListPage.class);
		mClass.put(PAGE_USERTAGLIST, UserTagListPage.class);
		mClass.put(PAGE_CHANGEPWD, ChangedPasswordPage.class);
		mClass.put(PAGE_VISITORS, VisitorsListPage.class);
		mClass.put(PAGE_EDITSIGN, EditSignPage.class);
		mClass.put(PAGE_MY_CCB_LEVEL, MyCCLevelPage.class);
		mClass.put(PAGE_SETTING, SettingPage.class);
		mClass.put(PAGE_CCCOINEXPLAIN, CCCoinExplainPage.class);
		mClass.put(PAGE_NUMBERANDPWD, NumberAndPasswordPage.class);
		mClass.put(PAGE_BINDMOBILE, BindMobilePage.class);
		// Two ids map to BindMobilePage, as do the RegisterInformationPage and
		// RegisterChooseTagsPage pairs below. The reverse lookup in getPid returns the lowest key
		// for such a class: BindMobilePage resolves to 1280164, never 1280221.
		mClass.put(PAGE_BINDMOBILE_THREE, BindMobilePage.class);
		mClass.put(PAGE_BINDMOBILE_THREE_INFORMATION, RegisterInformationPage.class);
		mClass.put(PAGE_BINDMOBILE_THREE_TAG, RegisterChooseTagsPage.class);
		mClass.put(PAGE_INTRODUCE, IntroPageNew.class);
		mClass.put(PAGE_LOGIN, LoginPage.class);
		mClass.put(PAGE_REGISTER, RegisterPage.class);
		mClass.put(PAGE_REGISTER_INFORMATION, RegisterInformationPage.class);
		mClass.put(PAGE_REGISTER_CHOOSE_TAGS, RegisterChooseTagsPage.class);
		mClass.put(PAGE_RESET_PASSWORD, ResetPasswordPage.class);
		mClass.put(PAGE_CREATECMT, CommentPage.class);
		mClass.put(PAGE_INTERESTINGFRIEND, InterestingFriendPage.class);
		mClass.put(PAGE_GETONETAG, GetOneTagPage.class);
		mClass.put(PAGE_MANAGETAG, ManageTagPage.class);
		mClass.put(PAGE_MYTAG, MyTagPage.class);
		mClass.put(PAGE_VOICE, ChatRoomPage.class);
		mClass.put(PAGE_AUDIOCHAT, RadarLoadingPage.class);
		mClass.put(PAGE_NEAR, NearPage.class);
		mClass.put(PAGE_CUPIDMATCH, CupidMatchPage.class);
		mClass.put(PAGE_ZANPAGE, ZanPage.class);
		mClass.put(PAGE_REPLAYPAGE, ReplayPage.class);
		mClass.put(PAGE_LIKE, LikePage.class);
		mClass.put(PAGE_CIRCLEREPLAYMORE, ShareMorePage.class);
		mClass.put(PAGE_SEARCH, SearchPage.class);
		mClass.put(PAGE_ALLINFO, AllInfo.class);
		mClass.put(PAGE_SEARCHUSERINFO, SearchUserInfo.class);
		mClass.put(PAGE_SEARCHQUANINFO, SearchQuanInfo.class);
		mClass.put(PAGE_SEARCHTHREADINFO, SearchThread.class);
		mClass.put(PAGE_NEARTOPMORE, NearTopMorePage.class);
		mClass.put(PAGE_NEARITEMMORE, NearItemMorePage.class);
		mClass.put(PAGE_TAGITEMMORE, TagItemMorePage.class);
		mClass.put(PAGE_MY_THREAD, MyThread.class);
		mClass.put(PAGE_SHAREFROMFRIENDSHOW, ShareFromFriendShow.class);
		mClass.put(PAGE_SHAREFROMCIRCLEMEMBER, ShareFromCircleMember.class);
		mClass.put(PAGE_NOTIFICATION, NotificationManagePage.class);
		mClass.put(PAGE_ABOUT, AboutPage2.class);
		mClass.put(PAGE_CHAT, ChatPage.class);
		mClass.put(PAGE_CUPID_MATCH_LIST, CupidMatchListPage.class);
	}
	
	/**
	 * The first call builds the loader and runs init with its context; later calls return the same
	 * instance and ignore the context they pass.
	 */
	public static PageLoader getInstance(Context context){
		if(sPageLoader == null){
			// The descriptor URL embeds the value of Utils.getAppVersionOfCodeUpdateMode, so which
			// update.xml is read depends on that version.
			sPageLoader = new PageLoader("http://plugins-host.example/plugins/"+Utils.getAppVersionOfCodeUpdateMode(context)+"/update.xml");
			sPageLoader.init(context);
		}
		return sPageLoader;
	}

	/**
	 * Returns -1 for a null page. Otherwise the page's View id is preferred, since load stamps
	 * every page it builds with its pid.
	 */
	public static int getPid(IPage page){
		int pid = -1;
		if(page != null){
			pid = ((View)page).getId();
			// A page whose id was never set reports -1 (View.NO_ID), so the id is recovered from
			// its class instead.
			if(pid == -1){
				Class<?> cls = page.getClass();
				// SparseArray keeps keys in ascending order and indexOfValue compares by
				// reference, so the first, lowest-keyed entry for the class wins. A class not
				// registered here, such as one loaded from a plugin, leaves pid at -1.
				int index = mClass.indexOfValue(cls);
				if(index >= 0){
					pid = mClass.keyAt(index);
				}
			}
		}
		return pid;
	}
	
	/**
	 * Static entry point; goes through getInstance, so the first page load also triggers creation
	 * and init of the shared loader.
	 */
	public static IPage loadPage(int pid, Context context){
		return getInstance(context).load(pid, context);
	}
	
	private IPage load(int pid, Context context){
		// A page from a plugin jar comes first, so a plugin can replace the built-in class
		// registered for the same id.
		IPage page = (IPage)dynamicLoad(pid, context);
		
		if(page == null){
            JarInfo jarInfo = getNetJar(pid);
            // When a newer jar exists and must be forced, a placeholder is returned instead of the
            // built-in page, so the old built-in version is not shown for that id.
            if(jarInfo != null && jarInfo.canForceUpdate) {
                VirtualPage vPage = new VirtualPage(context);
                // setPid starts the jar download right away, so the placeholder begins loading as
                // soon as load creates it.
                vPage.setPid(pid);
                page = vPage;
            }
        }
		
		if(page == null){
			// Built-in fallback. An id with no registered class leaves page null, and load returns
			// null.
			Class<?> cls = mClass.get(pid);
			if(cls != null){
				try {
					page = (IPage)instantiateModule(cls, context);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		if(page != null){
			((View)page).setId(pid);
		}
		return page;
	}
	
	@Override
	public IModule instantiateModule(Class<?> cls, Context context) throws Exception {
		Constructor<?> constructor = cls.getConstructor(Context.class);
		if(constructor != null){
			return (IModule)constructor.newInstance(context);
		}
		return null;
	}
	
	// Placeholder page shown while a forced-update plugin jar is downloaded; queues calls until the real page exists
	private class VirtualPage extends BasePage {
		/**
		 * Calls made through callMethod before the real page exists, kept in arrival order as
		 * method id and arguments.
		 */
		private ArrayList<Pair<String,Object[]>> mCallStack = new ArrayList<Pair<String, Object[]>>();
		/**
		 * Status view shown centred while loading and after a failure; its retry button starts the
		 * download again.
		 */
		private StatusTips mTips;
		/**
		 * The real page once the jar has loaded; while it is null, callMethod queues instead of
		 * forwarding.
		 */
		private IPage mPage;
		/**
		 * -1 until setPid runs; loadJar does nothing while it is -1.
		 */
		private int mPid = -1;
		
		public VirtualPage(Context context) {
			super(context);
			initialize();
		}

		/**
		 * Shows the loading state centred on the app background colour. Retry calls loadJar again,
		 * so after a failed download the user can try the whole download and load once more.
		 */
		private void initialize() {
			setBackgroundColor(getResources().getColor(R.color.app_bg_color));
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			mTips = new StatusTips(getContext());
			addView(mTips, lp);
			mTips.showLoading();
			mTips.setOnRetryListener(new StatusTips.OnRetryListener() {
				@Override
				public void onRetry() {
					loadJar();
				}
			});
		}

		/**
		 * Must follow construction. Setting the pid is what starts the first download.
		 */
		public void setPid(int pid) {
			mPid = pid;
			loadJar();
		}
		
		private void loadJar() {
			// Shown again on every attempt, so a retry after a failure goes back from the failure
			// state to the loading state.
			mTips.showLoading();
			if(mPid != -1) {
				downJar(mPid, getContext(), new OnDownloadListener() {
					@Override
					public void onFinish(boolean success) {
						if(success) {
							// After a successful download the page is loaded again through
							// dynamicLoad. That can still return null, which setPage treats as a
							// failure.
							setPage((IPage)dynamicLoad(mPid, getContext()));
						} else {
							setPage(null);
						}
					}
				});
			}
		}

		/**
		 * On success the status view is removed and the real page fills the placeholder. Queued
		 * calls are then replayed in their original order, their return values are dropped, and
		 * the queue is cleared so nothing is sent twice. A null page instead shows the failure
		 * state with retry and keeps the queue for a later attempt.
		 */
		private void setPage(IPage page) {
			mPage = page;
			if(mPage != null) {
				removeAllViews();
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				addView((View)mPage, lp);
				for(int i = 0; i < mCallStack.size(); i ++) {
					Pair<String, Object[]> pair = mCallStack.get(i);
					mPage.callMethod(pair.first, pair.second);
				}
				mCallStack.clear();
			} else {
				mTips.showAccessFail();
			}
		}

		@Override
		public Object callMethod(String id, Object... argv) {
			Object o = null;
			if(mPage != null) {
				o = mPage.callMethod(id, argv);
			} else {
				mCallStack.add(new Pair<String, Object[]>(id, argv));
			}
			return o;
		}
	}
}
