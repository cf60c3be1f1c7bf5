/*
 * Hosts the app's page stack in one activity and routes every entry point into it. onCreate runs a
 * fixed sequence: platform and storage checks, config load, a welcome popup, then either the main
 * page or the login intro. Deep links, shared images and notification actions are parsed in both
 * onCreate and onNewIntent; targets that need login wait in OnLoginListener callbacks that finish
 * with onLogin. onLogin and startup start the MQTT chat monitor, whose receive listeners turn
 * pushed messages into stored notice JSON, unread flags, local group tip messages and status-bar
 * notifications. Static methods reach the activity through main or AppContext.activity(), so they
 * assume a live activity. Logout, the double-back exit and a background auto-close timer end the
 * session, and onDestroy kills the process.
 */
package com.garnefen.circle;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.common.chatlist.NotificationDataUtils;
import com.velrivex.common.circle.CirclePageModel;
import com.velrivex.common.circle.DraftsDatabaseHelper;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.friendpage.PostOpusData;
import com.velrivex.common.friendpage.PulishShowPage;
import com.velrivex.common.intropage.IntroViewPager;
import com.velrivex.common.login.LoginPage;
import com.velrivex.common.login.LoginPageV161ForShare;
import com.velrivex.common.login.OnLoginListener;
import com.velrivex.common.mqtt_v2.BackgroundMsgService;
import com.velrivex.common.mqtt_v2.MQTTChat;
import com.velrivex.common.mqtt_v2.MQTTChatMsgDb;
import com.velrivex.common.mqtt_v2.MQTTConnection;
import com.velrivex.common.mqtt_v2.entity.BaseInfo;
import com.velrivex.common.mqtt_v2.entity.MQTTChatMsg;
import com.velrivex.common.permission.OnPermissionResult;
import com.velrivex.common.permission.PermissionUtil;
import com.velrivex.common.qrscan.CaptureActivity;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.share.ShareFinishDialogPage;
import com.velrivex.common.statistics.SendTongji;
import com.velrivex.common.statistics.ThirdPartyStat;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.framework.HomeWatcher;
import com.velrivex.framework.IPage;
import com.velrivex.framework.NetworkMonitor;
import com.velrivex.framework.PageActivity;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.services.appupdate.AppUpdateClient;
import com.velrivex.socketiochat.AudioChatRoom;
import com.velrivex.socketiochat.ChatRoomPage;
import com.velrivex.socketiochat.SocketIOConnection;
import com.velrivex.utils.JSONQuery;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnFile;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static members are shared with other pages through main, so most static methods here only work
 * once onCreate has assigned it.
 */
public class XAlien extends PageActivity {

	/**
	 * Assigned in onCreate after super.onCreate and the link scheduling; callbacks such as the
	 * share publish flow, login listeners and returnMsg read it, so it is null before that point.
	 */
	public static XAlien main = null;
	/**
	 * Action string set on the chat-list notification intent and matched in parsePushIntent and
	 * queryStartBy.
	 */
	public static final String ACTION_AUDIOCHAT = "com.beauty.circle.audiochat";//语音聊天
	public static final String ACTION_CHATLIST = "com.beauty.circle.chatlist";//消息列表
	public static final int MENU_EXIT = 2;
	public static PostOpusData posData;

	// start by extra
	public static final int STARTBY_USER = 0;
	/**
	 * Values stored in mStartBy by queryStartBy; 0 means a normal launch.
	 */
	public static final int STARTBY_ACTION_AUDIOCHAT = 2;
	public final static int STARTBY_ACTION_CHATLIST = 4;
	protected int mStartBy;
	// logout type
	public static final int LOGOUT_TYPE_SELF = 1;//自己退出
	public static final int LOGOUT_TYPE_OVERDUE = 2;//过期
	public static final int LOGOUT_TYPE_KICK = 3;//被踢
	public static final int LOGOUT_TYPE_THIRD = 4;//第三方登录
	/**
	 * Red label added to mMainContainer only when the API environment is not "prod" or the
	 * update-debug flag is set; updateEnvironment replaces it.
	 */
	private TextView environmentTv;
	protected HomeWatcher mHomeWatcher;
	/**
	 * Set by the first back press in confirmExit and cleared 3000 ms later, so a second press
	 * inside that window exits.
	 */
	protected boolean mPressedExit = false;
	/**
	 * True while the app is in the background after a home press; mAutoCloseRunnable exits only if
	 * it is still true, and onStart clears it.
	 */
	protected boolean mHomePressed = false;
	private Handler mHandler = new Handler();
	/**
	 * Set when an ACTION_SEND image intent arrives; openLoginPage then uses the share login page,
	 * and a successful publish or an already-seen share time clears it again.
	 */
	public static boolean isShareByThirdApp = false;// 是否由第三方发起
	/**
	 * Guards serverShutdown so only one shutdown dialog is shown until its exit button resets this
	 * flag.
	 */
	private boolean isServerShutdown = false;
	private CustomGenericDialog mServerShutdownDialog;
	//分享 首页
	private Intent mSendIntent = null;

	IPage sharePage = null;
	/**
	 * Filled by the share login page's data listener and handed to the publish page, so it is set
	 * only for shares that needed a login first.
	 */
	PageDataInfo.LoginInfo loginInfo = null; //第三方分享传入的用户信息数据
	public static PageDataInfo.WXLoginInfo mInfo = new PageDataInfo.WXLoginInfo(); //第三方分享传入的用户信息数据
	/**
	 * The order matters: the version dialog and the reflective window flag come before
	 * super.onCreate, while mMainContainer only exists after it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PLog.out("openapp", "onCreate"); //日志
		// Below API 15 a dialog offers only exit, on OK or cancel; there is no return here, so the
		// rest of onCreate still runs behind the dialog.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) { //判断安卓版本
			AlertDialog dlg = new AlertDialog.Builder(this).create();
			dlg.setTitle("提示");//文本
			dlg.setMessage("抱歉，您的手机暂时无法使用“"
					+ getResources().getString(R.string.app_name)
					+ "”(目前只支持4.0.3以上的系统)");
			dlg.setButton(AlertDialog.BUTTON_POSITIVE, "确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							exit();
						}
					});
			dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					XAlien.this.exit();
				}
			});
			dlg.show();
		}
		// 通过反射开启硬件加速
		try {
			// Found by reflection so the code does not need the constant at compile time; if the
			// field or setFlags is missing, the exception is swallowed and acceleration is simply
			// not set.
			Field field = WindowManager.LayoutParams.class.getField("FLAG_HARDWARE_ACCELERATED");
			if (field != null) {
				int FLAG_HARDWARE_ACCELERATED = field.getInt(null);
				Method method = Window.class.getMethod("setFlags", int.class, int.class);
				if (method != null) {
					method.invoke(getWindow(), FLAG_HARDWARE_ACCELERATED, FLAG_HARDWARE_ACCELERATED);
				}
			}
		} catch (Exception e) {
		}
		// Checked before the config is read below, so the save path it tests comes from whatever
		// state Configure holds at this point. A writable card is then checked for at least 10 *
		// 1024 * 1024 = 10,485,760 free bytes.
		if (!checkSdWritable()) {
			Utils.msgBox(this, "SD卡不可用或未放置SD卡,部分功能可能无法正常使用");
		} else {
			if (Utils.getSdcardAvaiableSize() < 10 * 1024 * 1024) {
				Utils.msgBox(this, "SD卡存储空间小于10M,部分功能可能无法正常使用");
			}
		}
		try {//开启WebView调试
			// setWebContentsDebuggingEnabled is looked up by reflection; where it does not exist,
			// getMethod throws and the catch skips it. When present, debugging is enabled only if
			// the app was built with FLAG_DEBUGGABLE.
			Method method = WebView.class.getMethod("setWebContentsDebuggingEnabled", boolean.class);
			if (method != null) {
				PLog.out("web debug mode");
				method.invoke(null, (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
			}
		} catch (Exception e) {
		}
		// Creates mMainContainer, which the next line and the environment label depend on.
		super.onCreate(savedInstanceState);
		mMainContainer.setBackgroundColor(0xffffffff);//mMainContainer 是底层布局

		//处理H5 返回跳进app
		Intent intent = getIntent(); //跳转传值
		// Only schedules the link check; it runs 3000 ms later, after the welcome popup below has
		// closed at 2000 ms.
		openWapLink(intent);
		main = this;
		Utils.init(this);//初始化工具类

		try {
			// A failed read is only logged; the environment check just after still calls
			// getConfigInfo() and dereferences its fields.
			Configure.readConfig(this);//读取配置
		} catch (Exception e) {
			e.printStackTrace();
			PLog.out("exceptionTag", "读配置文件失败");
		}

		// The label text joins the environment name (when it is not "prod") with the debug suffix
		// (when boolDebugAppVer is true); e.g. "test" with the flag off shows just "test", and
		// "prod" with it on shows only the suffix.
		boolean api = !(Configure.getConfigInfo().apiEnvironment.equals("prod"));//环境
		boolean ver = Configure.getConfigInfo().boolDebugAppVer;//调试
		if (api || ver) {//加载环境信息
			String text = (api ? Configure.getConfigInfo().apiEnvironment : "")
					+ (ver ? "_在线升级调试模式" : "");
			environmentTv = new TextView(this);
			environmentTv.setTextColor(0xffff0000);//设置字体颜色
			environmentTv.setText(text);//设置字体值
			mMainContainer.addView(environmentTv);
		}
		ThirdPartyStat.initStat(this);//第三方统计初始化


		// 设置图片加载模块默认缓存目录和大小
		DnFile.setDefaultCachePath(Utils.getSdcardPath()
				+ "/XAlien/local/pageimgcache");
		// 30 * 1024 * 1024 bytes, i.e. a 30 MB image cache, with at most 3 downloads at once.
		DnFile.setDefaultCacheSize(30 * 1024 * 1024);
		DnFile.setDefaultThreadPool(3);// 设置同时下载数量
		CirclePageModel.setThreadFail();
		ViewOnClickAction.initViewOnClickAction(this);

		// 调用开发统计
		Handler handler = new Handler();
		// The Handler is created on the UI thread, so the stats ping and the cache deletion run
		// there one second after startup.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				TongJi.iamlive();
				clearLocalCacheFile();
			}
		}, 1000);

		AppInfo.checkAPPStatus();
		// Routing happens before the welcome page is pushed, so the welcome popup sits above
		// either the main page or the login intro.
		if (Configure.isLogin()) { //判断是否有用户信息 是
			openMainPage();
		} else {
			openLoginIntroPage(null); //登陆页面 默认 null
		}

		IPage page = PageLoader.loadPage(PageLoader.PAGE_WELCOME,XAlien.this);
		popupPage(page);
		// After 2000 ms the welcome popup is closed and the automatic update check starts, with no
		// listener and manual mode off.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				closePopupPage(page);
				checkAppUpdate();
			}
		}, 2000);

		// Handles push and browser VIEW intents right away, unlike the deferred openWapLink.
		parsePushIntent(intent);//解析其他APP跳转本应用的传值

		//输入法
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// A home press arms the auto-close timer for 30 * 60 * 1000 = 1,800,000 ms, forwards a
		// synthetic HOME key to the current page and saves config; onStart cancels the timer if
		// the user returns first.
		mHomeWatcher = new HomeWatcher(getApplicationContext());
		mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
					@Override
					public void onHomePressed() {
						PLog.out("onHomePressed");
						mHomePressed = true;
						mHandler.postDelayed(mAutoCloseRunnable, 30 * 60 * 1000);
						if (mPage != null) {
							KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME);
							mPage.onActivityKeyDown(KeyEvent.KEYCODE_HOME, event);
						}
						Configure.saveConfig(XAlien.this);
					}

					@Override
					public void onHomeLongPressed() {
						Configure.saveConfig(XAlien.this);
					}
				});
		mHomeWatcher.startWatch();
		// Network monitoring and the IM connection start here only for an existing login; fresh
		// logins start them through onLogin.
		if (Configure.isLogin()) {
			NetworkMonitor.getInstance().startMonitor(this);
			getIMTokenAndStartChatMsgMonitor();
		}

		/**
		 * 分享  首页
		 */
		mSendIntent = getIntent();
		// Handles an image share that launched the activity; onNewIntent repeats this for shares
		// that arrive while it is running.
		getIntentInfo();
	}

	//以下是gaosi模糊的背景
	public static Bitmap gaosiBmp = null;

	/**
	 * Decodes and blurs the intro background on a worker thread and publishes it through the
	 * static gaosiBmp. Readers see null until the decode finishes and briefly the unblurred bitmap
	 * before the blurred one replaces it.
	 */
	private void getGaosiBgk() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				gaosiBmp = BitmapFactory.decodeResource(getResources(), R.drawable.gaosi_bgk);
				gaosiBmp = BitmapUtil.getBlurBmpWithColor(gaosiBmp, 10, 0x9A4D5D88, 0x09000000);
			}
		}).start();
	}

	//跳转scheme
	String logintarget = "";
	public static String curCity = "";
	/**
	 * Holds the one login-gated link when it arrives before login, instead of opening it.
	 */
	public static String wapLink = "";
	/**
	 * Accepts only "goto" hosts on the two custom schemes. URIs on the first scheme are rewritten
	 * to "sns"; String.replace swaps every occurrence of that text, not only the scheme. Only pid
	 * 1280105 waits for login; any other pid opens at once through openLink.
	 */
	private void openWapLink(final Intent intent){
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(intent!=null){
					final Uri uri = intent.getData();
					if (uri != null && "circle20160324".equals(uri.getScheme()) && "goto".equals(uri.getHost())) {
						String uriString = uri.toString();
						uriString = uriString.replace("circle20160324","sns");
						final String PageID = uri.getQueryParameter("pid");
						if ("1280105".equals(PageID)) {
							//至圈子详情页
							if (Configure.isLogin()) {
								openLink(uriString);
							}else{
								wapLink = uriString;
							}
						} else {
							openLink(uriString);
						}
					}else if (uri != null && "sns".equals(uri.getScheme()) && "goto".equals(uri.getHost())) {
						String uriString = uri.toString();
						final String PageID = uri.getQueryParameter("pid");
						if ("1280105".equals(PageID)) {
							//至圈子详情页
							if (Configure.isLogin()) {
								openLink(uriString);
							}else{
								wapLink = uriString;
							}
						} else {
							openLink(uriString);
						}
					}
				}
			}
		},3000);
	}

	private void getIntentInfo() {
		if (mSendIntent != null) {
			String action = mSendIntent.getAction();
			String type = mSendIntent.getType();
			Log.i("onNewIntent", "getIntentInfo");
			if (Intent.ACTION_SEND.equals(action) && "image/*".equals(type)) { //使用第三方软件发进本应用 相册图片
				isShareByThirdApp = true;
				if (!Configure.isLogin()) { //没有登录 先做登录
					final IPage loginpage = PageLoader.loadPage(PageLoader.PAGE_LOGIN_SHARE, this);
					loginpage.callMethod("setInfoDataListener", new LoginPageV161ForShare.OnInfoDataListener() {
						@Override
						public void getData(Object data) {
							if (data != null) {
								loginInfo = (PageDataInfo.LoginInfo) data;
							}
						}
					});
					loginpage.callMethod("setOnLoginListener", new OnLoginListener() { //判断是否登录
						@Override
						public void onLogin() {
							openMainPage();
							main.closeAllPopupPage();
							XAlien.this.onLogin();
						}

						@Override
						public void onCancel() {

						}
					});
					popupPage(loginpage);
				} else {
					// 分享数据发进来的图片，内容和名称,拿到URI地址
					Bundle bundle = mSendIntent.getExtras();
					// The share is processed only when its "circle.share.time" differs from the
					// stored share time, which is saved first. So the same intent delivered again
					// (e.g. time 500 twice) is skipped the second time. onDestroy resets the
					// stored value to -1.
					if (bundle != null) {
						String content = bundle.getString("circle.share.text");
						int signal = bundle.getInt("circle.share.appname");
						Object uri = bundle.get("circle.share.imgpath");
						long time = bundle.getLong("circle.share.time");
						if (Configure.getShareTime() != time ) {
							Configure.setShareTime(time);
							Configure.saveConfig(main);
							// Falls back to the standard EXTRA_STREAM when the custom image extra
							// is absent.
							if (uri == null) {
								uri = bundle.get(Intent.EXTRA_STREAM);//获取URI地址，转PATH地址
							}
							String path;
							if (((Uri) uri).getScheme().equals("content")) {
								path = Utils.getAbsoluteImagePath((Uri) uri, main);
							} else {
								path = ((Uri) uri).getPath();
							}
							//配置数据初始化
							final PulishShowPage publishpage = new PulishShowPage(main);
							if (path != null) {
								publishpage.setData2(path, content,signal);
							}
							if( loginInfo != null){
								publishpage.setLoginInfo(loginInfo);
							}
							// On success the share flag is cleared, all popups are closed, the
							// friend page becomes active and a finish dialog shows the sharing
							// app's name.
							publishpage.setOnPublishCompleted(new PulishShowPage.OnPublishCompletedListener() {
								@Override
								public void onSuccess(String appname) {
									isShareByThirdApp = false;
									closeAllPopupPage();
									setActivePage(PageLoader.PAGE_FRIEND, null);
									ShareFinishDialogPage page = new ShareFinishDialogPage(main);
									page.setAPPText("" + appname);
									main.popupPage(page);
								}

								@Override
								public void onFail() {

								}
							});
							popupPage(publishpage);
						}else {
							isShareByThirdApp = false;
						}
					}
				}
			}
		}
	}

	/**
	 * Rebuilds the environment label after the config changes: the old view is always removed, and
	 * a new one is added only when the environment is not "prod" or the debug flag is on.
	 */
	public void updateEnvironment() {
		boolean api = !(Configure.getConfigInfo().apiEnvironment.equals("prod"));
		boolean ver = Configure.getConfigInfo().boolDebugAppVer;

		if (environmentTv != null) {
			mMainContainer.removeView(environmentTv);
			environmentTv = null;
		}
		if (api || ver) {
			String text = (api ? Configure.getConfigInfo().apiEnvironment : "")
					+ (ver ? "_在线升级调试模式" : "");
			environmentTv = new TextView(this);
			environmentTv.setTextColor(0xffff0000);
			environmentTv.setText(text);
			mMainContainer.addView(environmentTv);
		}
	}

	/**
	 * 检查更新
	 */
	public void checkAppUpdate() {
		// Automatic check: no result listener and manual mode off.
		checkAppUpdate(null, false);
	}

	public void checkAppUpdate(
			AppUpdateClient.OnCheckUpdateListener l, boolean manualOperation) {
		// A new client is made for each check; the manual flag and the listener are passed
		// straight through.
		AppUpdateClient client = new AppUpdateClient(this);
		client.setOnCheckFinishListener(l);
		client.setManualOp(manualOperation);
		client.checkUpdate();
	}

	// 检查sd卡设备是否可写
	private boolean checkSdWritable() {
		// True only when external storage is mounted, Configure has a save path and that directory
		// is writable.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			String dir = Configure.getSavePath();
			if (dir != null) {
				File dirfile = new File(dir);
				return dirfile.canWrite();
			}
		}
		return false;
	}

	/**
	 * 清空本地缓存文件
	 */
	public void clearLocalCacheFile() {
		// Deletes only the direct children of the app's internal files directory and of two temp
		// folders on the card; File.delete returns false for non-empty subdirectories, so nested
		// content is left in place.
		Context context = getApplicationContext();
		String tampPath = "";
		if (context != null) {
			tampPath = context.getFilesDir().getAbsolutePath();
			File tampFile = new File(tampPath);
			File[] tampFiles = tampFile.listFiles();
			if (tampFiles != null) {
				for (int i = 0, size = tampFiles.length; i < size; i++) {
					tampFiles[i].delete();
				}
			}
		}
		File foulinTemp = new File(Utils.getSdcardPath() + "/XAlien/appdata/temp");
		if(foulinTemp.exists()){
			File[] tampFiles = foulinTemp.listFiles();
			if (tampFiles != null) {
				for (int i = 0, size = tampFiles.length; i < size; i++) {
					tampFiles[i].delete();
				}
			}
		}

		File communityTemp = new File(Utils.getSdcardPath() + "/XAlien/appdata/cache");
		if(communityTemp.exists()){
			File[] tampFiles = communityTemp.listFiles();
			if (tampFiles != null) {
				for (int i = 0, size = tampFiles.length; i < size; i++) {
					tampFiles[i].delete();
				}
			}
		}	
	}

	/**
	 * Runs the same three intent steps as onCreate for intents delivered to the running activity.
	 * getIntent() is not replaced by this call, so onLogin still sees the launch intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		PLog.out("openapp", "onNewIntent");
		parsePushIntent(intent);//三方软件跳本应用
		/**H5 跳转app*/
		openWapLink(intent);
		/**分享 首页*/
		mSendIntent = intent;
		getIntentInfo();
	}

	/**
	 * Returns true and records the start mode only for the chat-list action, or for the audio-chat
	 * action while a chat is active; anything else resets mStartBy to STARTBY_USER.
	 */
	public boolean queryStartBy(Intent intent) {
		String action = intent.getAction();
		PLog.out("openapp", "queryStartBy 启动方式 action:" + action);
		if (action != null) {
			if (ACTION_AUDIOCHAT.equals(action)) { //语音聊天
				if (AudioChatRoom.getInstance(this).isChatting()) { //是否有聊天
					mStartBy = STARTBY_ACTION_AUDIOCHAT;
					return true;
				}
			} else if (ACTION_CHATLIST.equals(action)) { //消息列表
				mStartBy = STARTBY_ACTION_CHATLIST;
				return true;
			}
		}
		mStartBy = STARTBY_USER;
		return false;
	}

	/**
	 * Returns true only when a "yueyue" link or the audio chat room was opened. A "circle" URI
	 * opens the page named by its type and pid parameters but still falls through and returns
	 * false.
	 */
	private boolean parsePushIntent(Intent intent) {
		intent.getExtras();
		String action = intent.getAction();
		PLog.out("openapp", "parsePushIntent 启动方式 action:" + action);
		if (action != null) {
			if (action.equals(Intent.ACTION_VIEW)) { //第三方应用跳进本APP的传值
				Set<String> categories = intent.getCategories();
				if (categories != null && categories.contains(Intent.CATEGORY_BROWSABLE)) {
					PLog.out("start by browser");
				}
				Uri uri = intent.getData();
				if (uri != null && uri.getScheme().equals("circle")) {
					String test1 = uri.getQueryParameter("type");
					String test2 = uri.getQueryParameter("pid");
					openPointedPage(test1, test2);
				}
				if (uri != null && uri.getScheme().equals("yueyue")) {
					final String url = uri.toString();
					openLink(url);
					return true;
				}
			}else if(action.equals(ACTION_CHATLIST)){ //消息列表
				// Reached from the IM notification, whose intent carries this action.
				openChatListPage();
			} else if(action.equals(ACTION_AUDIOCHAT)){ //语音聊天
				// The audio-chat action opens the chat room over a tinted glass background only
				// while a chat is active; otherwise it is ignored.
				if(AudioChatRoom.getInstance(this).isChatting()){
					ChatRoomPage chatRoom = new ChatRoomPage(this);
					chatRoom.setBackgroundBitmap(Utils.getFakeGlassBgBitmap(this, 0xb3000000));
					main.popupPage(chatRoom);

					return true;
				}
			}
		}

		return false;
	}

	/**
	 * pid must parse as an integer; a null or non-numeric id throws NumberFormatException inside
	 * valueOf and the method returns without opening anything.
	 */
	private void openPointedPage(String type, final String id) {
		final Integer threadId;
		try {
			threadId = Integer.valueOf(id);
		} catch (NumberFormatException e) {
			return;
		}
		if (Configure.isLogin()) { //已登录 进入圈子详情
			closeAllPopupPage();
			// Loaded with the application context rather than the activity; the thread id is
			// passed with an empty second argument.
			IPage page = PageLoader.loadPage(PageLoader.PAGE_REPLAYETOPIC,getApplicationContext());
			main.popupPage(page, true);
			page.callMethod("getThreadID",threadId,"");
		}else{
			// Without a login, the intro page is shown and the reply page opens only after its
			// login succeeds.
			final IPage page = PageLoader.loadPage(PageLoader.PAGE_INTRODUCE,XAlien.this); //引导页
			page.callMethod("setOnLoginListener", new OnLoginListener() {
				@Override
				public void onLogin() {
					main.closeAllPopupPage();
					openMainPage();
					XAlien.this.onLogin();

					IPage page = PageLoader.loadPage(PageLoader.PAGE_REPLAYETOPIC,getApplicationContext());
					main.popupPage(page, true);
					page.callMethod("getThreadID", threadId,"");
				}

				@Override
				public void onCancel() {

				}
			});
			popupPage(page);
		}
	}

	public void openQRCodeScanPage(CaptureActivity.OnHandleDecodeResultListener l) {
		IPage page = PageLoader.loadPage(PageLoader.PAGE_QRCODESCAN,this);//二维码扫描界面
		page.callMethod("setOnHandleDecodeResultListener", l); //回调 要
		popupPage(page);
	}

	/**
	 * Does nothing for a null or empty url; titleType is passed to showTopBar and the bottom bar
	 * is hidden.
	 */
	private void openUrl(final String url,final int titleType) {//webview 打开网址
		if (!TextUtils.isEmpty(url)) {//有网址就打开
			final IPage webPage = PageLoader.loadPage(PageLoader.PAGE_WEB,this);//web 页面
			webPage.callMethod("loadUrl",url);
			webPage.callMethod("setPopupPage",true);
			webPage.callMethod("setBottomBarVisible", false);//无底栏
			webPage.callMethod("showTopBar",titleType);
			popupPage(webPage);
		}
	}

	/**
	 * Also starts the blurred background decode used by the intro. A null listener gets the
	 * default one, which opens the main page, closes popups and runs onLogin.
	 */
	public void openLoginIntroPage(final OnLoginListener l){
		getGaosiBgk();
		int[] bgk = new int[]{R.drawable.intro_pic_one,R.drawable.intro_pic_two,R.drawable.intro_pic_three};

		final IPage page = PageLoader.loadPage(PageLoader.PAGE_INTRODUCE,this); //引导页
		if(l!=null){
			page.callMethod("setOnLoginListener", l); //回调 要
		}else{
			page.callMethod("setOnLoginListener", new OnLoginListener() { //设置下监听
				@Override
				public void onLogin() {
					openMainPage();
					main.closeAllPopupPage();
					XAlien.this.onLogin();
				}

				@Override
				public void onCancel() {

				}
			});
		}
		popupPage(page);
	}

	public void openIntroPage(final int[] res,final Runnable completeListener){
		// 0x00ffffff has alpha 00, so the default background is fully transparent.
		openIntroPage(res,completeListener,0x00ffffff);
	}

	public void openIntroPage(final int[] res,final Runnable completeListener,int backgroundColor){
		final IntroViewPager page = new IntroViewPager(this);//引导 图像
		page.setBackgroundColor(backgroundColor);//背景颜色
		page.setIntorImage(res);//引导图
		page.setCompleteListener(completeListener);
		popupPage(page);
	}

	/**
	 * Same as openIntroPage except that the images are set through setIntorImagePai.
	 */
	public void openIntroPagePai(final int[] res,final Runnable completeListener,int backgroundColor){
		final IntroViewPager page = new IntroViewPager(this);//引导 图像
		page.setBackgroundColor(backgroundColor);//背景颜色
		page.setIntorImagePai(res);//引导图
		page.setCompleteListener(completeListener);
		popupPage(page);
	}

	public void openMainPage() {
		// Only the exact value "2" selects the circle page; any other value opens the meet page.
		if(Configure.getMainPage().equals("2")){ //切换显示首页
			openCirclePage();
		}else{
			openMeetPage();
		}
	}

	/**
	 * Same gate as the other tab openers: set the tab when logged in, otherwise push the intro
	 * page and set the tab from its login callback.
	 */
	public void openMeetPage() {
		if (Configure.isLogin()) {
			setActivePage(PageLoader.PAGE_MEET, null);
		} else {//弹出 登录页面
			final IPage page1 = PageLoader.loadPage(PageLoader.PAGE_INTRODUCE,XAlien.this);
			page1.callMethod("setOnLoginListener", new OnLoginListener() {
				@Override
				public void onLogin() {
					setActivePage(PageLoader.PAGE_MEET, null);
					main.closeAllPopupPage();
					XAlien.this.onLogin();
				}

				@Override
				public void onCancel() {

				}
			});
			popupPage(page1);
		}
	}

	/**
	 * 打开或返回IM消息列表
	 */
	public void openChatListPage(){
		// The tab is set before the popups are closed, so whatever was popped over it is
		// dismissed.
		if (Configure.isLogin()) {
			setActivePage(PageLoader.PAGE_CHAT_LIST, null);
			closeAllPopupPage();
		} else {
			final IPage page1 = PageLoader.loadPage(PageLoader.PAGE_INTRODUCE,XAlien.this);
			page1.callMethod("setOnLoginListener", new OnLoginListener() {
				@Override
				public void onLogin() {
					setActivePage(PageLoader.PAGE_CHAT_LIST, null);
					main.closeAllPopupPage();
					XAlien.this.onLogin();
				}

				@Override
				public void onCancel() {

				}
			});
			popupPage(page1);
		}
	}

	/**
	 * An empty groupChatId is looked up from key; if it is still empty, nothing opens. With
	 * closePopuPage, the chat list is opened first so the group page sits on top of it.
	 */
	public static void openGroupChatPage(String groupChatId,final String circleId,final String key,final String title,final String icon,boolean closePopuPage){
		if(TextUtils.isEmpty(groupChatId)){
			groupChatId = GroupChatDBManager.getInstance().getGroupIdByKey(key);
		}

		if(!TextUtils.isEmpty(groupChatId)){
			if(closePopuPage){
				AppContext.openChatListPage();
			}
			IPage GroupPage = PageLoader.loadPage(PageLoader.PAGE_GROUP_CHAT,AppContext.activity());
			GroupPage.callMethod("setGroupId",groupChatId,title);
			AppContext.popup(GroupPage);
		}

	}

	/**
	 * Runs only when chatId, quanId and key are all non-empty. The subscribe happens on a worker
	 * thread while the group is recorded locally at once.
	 */
	public static void joinGroupChat(final String chatId,final String quanId,final String key,final String title,final String icon,final boolean isCreate){
		if(!android.text.TextUtils.isEmpty(chatId) && !android.text.TextUtils.isEmpty(quanId) && !android.text.TextUtils.isEmpty(key)){
			new Thread(new Runnable() {
				@Override
				public void run() {
					MQTTChat.getInstance().subGroupChat(new String[]{chatId});
				}
			}).start();
			GroupChatDBManager.getInstance().addGroupChat(chatId,quanId,key);
			// A local "tips" message is written into the per-user store so the conversation opens
			// with a hint; isCreate picks the creator text or the joiner text. time is in seconds
			// and msg_id comes from buildMsgId.
			if(isCreate){
				MQTTChatMsg mMsg = new MQTTChatMsg();
				mMsg.time = System.currentTimeMillis()/1000;
				mMsg.sender = Configure.getLoginUid();
				mMsg.to = "group";
				mMsg.txt_content = "你现在可以和圈子成员聊天了！\n点击右上角可对圈聊进行管理";
				mMsg.peer = chatId;
				mMsg.userId = mMsg.peer;
				mMsg.from = "client";
				mMsg.type = "tips";
				mMsg.msg_id = MQTTChat.getInstance().buildMsgId();
				String dbDir = Utils.getSdcardPath() + "/XAlien/appdata/user/" + Configure.getLoginUid();
				MQTTChatMsgDb.add(mMsg, dbDir, mMsg.userId);
			}else{
				MQTTChatMsg mMsg = new MQTTChatMsg();
				mMsg.time = System.currentTimeMillis()/1000;
				mMsg.sender = Configure.getLoginUid();
				mMsg.to = "group";
				mMsg.txt_content = "你已加入圈聊，\n和其他小伙伴打个招呼吧";
				mMsg.peer = chatId;
				mMsg.userId = mMsg.peer;
				mMsg.from = "client";
				mMsg.type = "tips";
				mMsg.msg_id = MQTTChat.getInstance().buildMsgId();
				String dbDir = Utils.getSdcardPath() + "/XAlien/appdata/user/" + Configure.getLoginUid();
				MQTTChatMsgDb.add(mMsg, dbDir, mMsg.userId);
			}

			IPage GroupPage = PageLoader.loadPage(PageLoader.PAGE_GROUP_CHAT,AppContext.activity());
			GroupPage.callMethod("setGroupId",chatId,title);

			AppContext.popup(GroupPage);
		}

	}

	/**
	 * Opens nothing when there is no login uid, since the sender fields come from the stored
	 * login.
	 */
	public void openChatPage(String receiverId, String receiverName){
		String senderId = Configure.getLoginUid();
		String senderName = Configure.getNickname();

		if(senderId != null && senderId.length() > 0){
			openChatPage(senderId, receiverId, senderName, receiverName);
		}
	}

	public void openChatPage(String loginUId,String receiverId,String loginNickName,String receiverName){
		IPage chatPage = PageLoader.loadPage(PageLoader.PAGE_CHAT,this); //私聊
		// The page takes receiver id, then login uid, then receiver name, then login nickname.
		chatPage.callMethod("setUserId", receiverId, loginUId, receiverName, loginNickName);
		popupPage(chatPage, true);
	}

	public void openMePage(){
		if (Configure.isLogin()) {
			setActivePage(PageLoader.PAGE_MY, null);//个人中心展示
		} else {//没有 登录
			// Unlike the intro page used by the meet and chat-list tabs, this opener uses the
			// plain login page.
			final IPage page1 = PageLoader.loadPage(PageLoader.PAGE_LOGIN,XAlien.this);
			page1.callMethod("setOnLoginListener", new OnLoginListener() {
				@Override
				public void onLogin() {
					setActivePage(PageLoader.PAGE_MY, null);
					main.closeAllPopupPage();
					XAlien.this.onLogin();
				}

				@Override
				public void onCancel() {
				}
			});
			popupPage(page1);
		}
	}

	public void openFriendPage() {
		if (Configure.isLogin()) {
			setActivePage(PageLoader.PAGE_FRIEND, null);//显示界面
		} else {//没有登录 就显示登录页面
			final IPage page1 = PageLoader.loadPage(PageLoader.PAGE_LOGIN,XAlien.this);
			// This callback only sets the tab; it does not close popups or call onLogin, so the IM
			// monitor start in onLogin does not run from here.
			page1.callMethod("setOnLoginListener", new OnLoginListener() {
				@Override
				public void onLogin() {
					setActivePage(PageLoader.PAGE_FRIEND, null);
				}

				@Override
				public void onCancel() {

				}
			});
			popupPage(page1);
		}
	}

	public void openCirclePage(){
		if (Configure.isLogin()){
			setActivePage(PageLoader.PAGE_CIRCLEPAGE,null);//圈子
		}else {
			final IPage page1 = PageLoader.loadPage(PageLoader.PAGE_LOGIN,XAlien.this);
			// Same callback as openFriendPage; the login page is pushed with the second popupPage
			// flag set to true.
			page1.callMethod("setOnLoginListener", new OnLoginListener() {
				@Override
				public void onLogin() {
					setActivePage(PageLoader.PAGE_CIRCLEPAGE,null);
				}

				@Override
				public void onCancel() {

				}
			});
			popupPage(page1, true);
		}
	}

	/**
	 * Shows a confirm dialog first; only its button opens the login page, which gets the caller's
	 * listener.
	 */
	public void openLogin(final Context context, final OnLoginListener l) { //弹窗提示登录，确认后打开登录页面

		DialogUtils.showAlertDialog(context,"", "请登录！",new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				IPage page = PageLoader.loadPage(PageLoader.PAGE_LOGIN, context);//登录页面
				page.callMethod("setOnLoginListener", l);
				main.popupPage(page);
			}
		});

	}

	/**
	 * Clears every popup first. While a third-party share is pending, the share login page is used
	 * instead. A phone number that is null, empty or the text "null" is passed as "".
	 */
	public void openLoginPage(String from, String phoneNum, boolean showThrid,final OnLoginListener l) {
		// 基本都是设置登录页面，拿到当前页面对象
		int PageID = PageLoader.PAGE_LOGIN;

		closeAllPopupPage();
		if (isShareByThirdApp) {
			PageID = PageLoader.PAGE_LOGIN_SHARE;
		}

		final IPage page = PageLoader.loadPage(PageID, this);
		page.callMethod("setPhoneNum", TextUtils.isEmpty(phoneNum) ? "" : phoneNum.equals("null") ? "" : phoneNum);
		page.callMethod("setThirdVisible", showThrid);

		if(l!=null){
			page.callMethod("setOnLoginListener", l);
		}else{
			// The default callback closes only this login page after opening the main page, then
			// runs onLogin.
			page.callMethod("setOnLoginListener", new OnLoginListener() {
				@Override
				public void onLogin() {
					openMainPage();//首页
					closePopupPage(page);
					XAlien.this.onLogin();
				}

				@Override
				public void onCancel() {

				}
			});
		}

		popupPage(page);
	}

	//开启跳转
	public void openLink(final String url) {
		// Wraps the raw string in a Link and takes the typed path below.
		Log.i("linktag","--"+url);
		openLink(new Link(url));
	}

	//open，根据不同的界面类型，做不同的跳转，对接了多个跳转
	public void openLink(final Link link) {
		// When urlWifi is set, it replaces url on Wi-Fi or when url is empty; e.g. url "a",
		// urlWifi "b" on mobile data keeps "a", and an empty url takes "b" on any network. Only
		// the untyped branch uses this url; typed links read values.
		if (link != null) {
			String url = link.url;
			PLog.out("openLink:" + url);

			if (!TextUtils.isEmpty(link.urlWifi)) {
				if (Utils.isWifi() || TextUtils.isEmpty(url)) {
					url = link.urlWifi;
				}
			}

			// A link with no type opens url in the in-app web page.
			if (link.type == null || link.type.length() == 0) {
				openUrl(url, 0);
			} else if (link.type.equals("inner_web")) { //内部web
				int titleType = 0;
				if (link.values != null) {
					final String linkUrl = link.values.get("request");
					openUrl(linkUrl, titleType);
				}
			} else if (link.type.equals("outside_web")) { //外部web 直接转请求
				Log.i("linktag","outside_web");
				if(link.values != null){
					final String linkUrl = link.values.get("request");
					Uri callUri = Uri.parse(linkUrl);
					Intent in = new Intent(Intent.ACTION_VIEW, callUri);
					try {
						startActivity(in);
					} catch (Exception e) {

					}
				}
			} else if (link.type.equals("inner_app")) { //内部app 跳转界面
				if (link.values != null) {
					final String pid = link.values.get("pid");//跳转位置页面ID
					final String needLogin = link.values.get("is_need_login");//跳转的是否需要登录
					if (pid != null && pid.length() > 0) {
						try {
							final int pageId = Integer.parseInt(pid);
							if (needLogin != null && needLogin.equals("1")) {
								// Cast to LoginPage so its setters can be called directly instead
								// of through callMethod.
								final LoginPage page = (LoginPage) PageLoader.loadPage(PageLoader.PAGE_LOGIN, this);
								page.setPhoneNum(Configure.getLoginPhoneNum());
								page.setOnLoginListener(new OnLoginListener() {
									@Override
									public void onLogin() {
										// After login, the login page is closed and onLogin runs
										// before the target page is loaded.
										closePopupPage(page);
										XAlien.this.onLogin();
										IPage page = PageLoader.loadPage(pageId, XAlien.this);
										if (page != null) {
											page.callMethod("setParams", link.values);
											popupPage(page, true);
										}

									}

									@Override
									public void onCancel() {

									}
								});

								popupPage(page);
							} else {
								IPage page = PageLoader.loadPage(pageId, this);
								if (page != null) {
									page.callMethod("setParams", link.values);
									popupPage(page, true);
								}
							}

						} catch (Exception e) {

						}
					}
				}
			} else if (link.type.equals("outside_app")) { //外部app

			}
		}
	}

	/**
	 * Progress dialog for the QR lookup; created and cleared on the UI thread only.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Any earlier dialog is dismissed first so only one shows. The code, uid and token go to the
	 * server on a worker thread; the result is handled on mHandler: code 1 opens the returned
	 * link, otherwise the server's message or a generic failure is shown as a toast.
	 */
	public void parseQRCode(final String result) { //二维码解析转链接
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		mProgressDialog = ProgressDialog.show(this, "", "正在读取二维码信息...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject postJson = new JSONObject();
				try {
					postJson.put("code_data", result);
					postJson.put("user_id", Configure.getLoginUid());
					postJson.put("access_token", Configure.getLoginToken());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final PageDataInfo.QRCodeInfo checkInfo = ServiceUtils.getQRcodeParser(postJson);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
							mProgressDialog = null;// 关掉读取框
						}
						if (checkInfo != null && checkInfo.code == 1) {
							openLink(checkInfo.mLink);
						} else if (checkInfo != null && checkInfo.msg != null  && checkInfo.msg.length() > 0) {
							Toast.makeText(XAlien.this, checkInfo.msg, Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(XAlien.this, "解析二维码失败", Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}).start();
	}

	public void openInputCodePage() {
		openLink("http://wifi.checkin.example/mobile/app#mine/checkins");
	}

	/**
	 * Forwarded only to the top page; nothing happens when there is none.
	 */
	public void callJs(String function, Map<String, Object> params) {
		if (mTopPage != null) {
			mTopPage.callMethod("callJs", function, params);
		}
	}

	public void updateJsLoginInfo() {
		if (mTopPage != null) {
			mTopPage.callMethod("updateJsLoginInfo");
		}
	}

	public void stopChatRoom() {
		// Closes the audio chat room only when a chat is active.
		if (AudioChatRoom.getInstance(this).isChatting()) {
			AudioChatRoom.getInstance(this).close();
		}
	}

	/**
	 * Every login path ends here. A pending image share from the launch intent is resumed, then
	 * the network monitor and the IM connection start, and the drafts path becomes
	 * sdcard/apiEnvironment/uid, e.g. "<sdcard>/prod/42" for uid "42". The log line prints the old
	 * path.
	 */
	public void onLogin(){ //登录区间
		AppInfo.checkAPPStatus();
		if (Configure.isLogin()) { //加载分享方式进入
			if(Intent.ACTION_SEND.equals(getIntent().getAction()) && "image/*".equals(getIntent().getType())){
				mSendIntent = getIntent();
			}
			getIntentInfo();
		}
		if (Configure.isLogin()){
			NetworkMonitor.getInstance().startMonitor(this);
			getIMTokenAndStartChatMsgMonitor();
		}

		Log.v("cgfstag","drafts:"+DraftsDatabaseHelper.DATABASE_PATH);
		DraftsDatabaseHelper.DATABASE_PATH = Utils.getSdcardPath() + File.separator + Configure.getConfigInfo().apiEnvironment + File.separator + Configure.getLoginUid();
	}

	/**
	 * On a worker thread, the group list is refreshed and the IM token fetched with an empty
	 * request body; the token is saved only if one came back. The monitor starts on the UI thread
	 * either way.
	 */
	public static void getIMTokenAndStartChatMsgMonitor(){
		if(Configure.isLogin()){
			new Thread(new Runnable() {
				@Override
				public void run() {
					GroupChatDBManager.getInstance().getGroupChatListFromServer();
					JSONObject postJson = new JSONObject();
					PageDataInfo.IMTokenInfo imTokenInfo = ServiceUtils.getIMTokenInfo(postJson);
					if(imTokenInfo!=null){
						Configure.setImTokenAll(imTokenInfo.tokenAll);
						Configure.saveConfig(AppContext.activity().getApplicationContext());
					}

					AppContext.activity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							startChatMsgMonitor();
						}
					});
				}
			}).start();
		}
	}

	/**
	 * A forced-offline report is treated as a kick: the current uid and token, an empty phone
	 * number and no listener.
	 */
	public void notifyForceOffline() {
		String loginUid = Configure.getLoginUid();
		String accessToken = Configure.getLoginToken();
		logout(loginUid, accessToken, "", LOGOUT_TYPE_KICK, null);
	}

	/**
	 * Identity sent when connecting to the MQTT server; is_logout is always "0" and osver and
	 * mobile_model are empty.
	 */
	public static BaseInfo getBaseInfo() {
		BaseInfo info = new BaseInfo();
		info.user_id = Configure.getLoginUid();
		info.nick_name = Configure.getNickname();
		info.app_type = "client";
		info.os = "android";
		info.appver = Utils.getAppVersionNoSuffix(AppContext.activity());
		info.is_logout = "0";
		info.osver = "";
		info.mobile_model = "";

		return info;
	}

	/**
	 * Reacts only to a lost connection flagged as forced, by logging out as kicked.
	 */
	private SocketIOConnection.ConnectListener mConnectListener = new SocketIOConnection.ConnectListener() {
		@Override
		public void onConnecting() {
		}

		@Override
		public void onConnected(boolean success) {
		}

		@Override
		public void onConnectLost(final boolean forceOffline) {
			if (forceOffline) {
				notifyForceOffline();
			}
		}
	};
	/**
	 * Static listener added in startChatMsgMonitor; a forced disconnect is only logged here, with
	 * no logout.
	 */
	static MQTTConnection.ConnectListener mMQTTConnectListener = new MQTTConnection.ConnectListener() {

		@Override
		public void onConnecting() {
		}

		@Override
		public void onConnected(boolean success) {
		}

		@Override
		public void onConnectLost(final boolean forceOffline) {
			if (forceOffline) {
				Log.d("forceoffline","MQTTConnection.ConnectListener.onConnectLost forceOffline");
			}
		}

		@Override
		public void onAutoReconnecting() {

		}

		@Override
		public void onAutoReconnected(boolean success) {

		}
	};
	/**
	 * Kept so unbindService can stop the same service that startChatMsgMonitor started.
	 */
	static Intent bgMsgServiceIntent;

	/**
	 * The static receive listener is removed and then added, so later calls re-register that same
	 * instance. The connect runs on a worker thread: groups are subscribed only if it succeeds,
	 * while the unread-notice fetch starts either way. The background service starts even when
	 * there is no uid.
	 */
	public static void startChatMsgMonitor() {
		MQTTChat mqttChat = MQTTChat.getInstance();
		mqttChat.removeBackgroundMsgReceiveListener(mBackgroundMsgReceiveListenerVerOld);
		mqttChat.addBackgroundMsgReceiveListener(mBackgroundMsgReceiveListenerVerOld);
		mqttChat.addConnectListener(mMQTTConnectListener);
		final String uid = Configure.getLoginUid();
		if (uid != null && uid.length() > 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean bConnected = mqttChat.connectServer(AppContext.activity(), uid, getBaseInfo());
					if (bConnected) {
						subGroupChat();
					}

					NotificationDataUtils.getInstance().startGetUnreadNoticCount();
				}
			}).start();
		}

		bgMsgServiceIntent = new Intent(AppContext.activity(), BackgroundMsgService.class);
		AppContext.activity().startService(bgMsgServiceIntent);
	}

	/**
	 * Works on a clone of the group list, so the loop does not see changes to the manager's list.
	 * The uid is captured first; if the user logs out or changes mid-loop (e.g. "42" becomes
	 * "43"), the method returns without subscribing. Each group gets its own directory under the
	 * user's data folder.
	 */
	public static void subGroupChat(){
		String loginUid = Configure.getLoginUid();
		if(!android.text.TextUtils.isEmpty(loginUid)){
			ArrayList<GroupChatDBManager.GroupChatInfo> groupChatInfos = (ArrayList<GroupChatDBManager.GroupChatInfo>) GroupChatDBManager.getInstance().getGroupChatList().clone();
			if(groupChatInfos!=null && groupChatInfos.size()>0){
				ArrayList<String> groupChatIds = new ArrayList<String>();
				for(GroupChatDBManager.GroupChatInfo groupChatInfo:groupChatInfos){
					if(Configure.isLogin() && loginUid.equals(Configure.getLoginUid())){
						String path = Utils.getSdcardPath() + "/XAlien/appdata/user/" + Configure.getLoginUid() + "/" + groupChatInfo.groupChatId;
						File mkFile = new File(path);
						if(!mkFile.exists()){
							mkFile.mkdirs();
						}

						groupChatIds.add(groupChatInfo.groupChatId);
					}else{
						return;
					}
				}

				if(Configure.isLogin() && loginUid.equals(Configure.getLoginUid())){
					MQTTChat.getInstance().subGroupChat(groupChatIds.toArray(new String[groupChatInfos.size()]));
				}
			}
		}
	}

	/**
	 * Skipped while the manager is updating. After a server refresh returns at least one group,
	 * every current subscription is dropped and subscriptions are rebuilt from the local list; an
	 * empty or null refresh leaves the current subscriptions in place.
	 */
	public static void updateSubGroupChat(){
		if(!GroupChatDBManager.getInstance().isUpdating()){
			new Thread(new Runnable() {
				@Override
				public void run() {
					ArrayList<GroupChatDBManager.GroupChatInfo> groupChatInfos = GroupChatDBManager.getInstance().getGroupChatListFromServer();
					if(groupChatInfos!=null && groupChatInfos.size()>0){
						ArrayList<String> currentGroupChatIds = MQTTChat.getInstance().getCurrentGroupList();
						MQTTChat.getInstance().unsubGroupChat(currentGroupChatIds.toArray(new String[currentGroupChatIds.size()]));

						subGroupChat();
					}
				}
			}).start();
		}
	}

	/**
	 * The order is audio chat, local group list, the receive listener, then the MQTT logout; the
	 * result is the MQTT logout's return value. logout() calls this from a worker thread.
	 */
	public boolean stopChatMsgMonitor(String uid, boolean isLogout) {
		stopChatRoom();
		GroupChatDBManager.getInstance().clearAllGroupChat();
		MQTTChat.getInstance().removeBackgroundMsgReceiveListener(mBackgroundMsgReceiveListenerVerOld);
		boolean result = MQTTChat.getInstance().logout(uid, isLogout);
		Log.d("stopChatMsgMonitor","stopChatMsgMonitor--->"+result);
		return result;
	}

	/**
	 * Handles live messages of type "custom" keyed by msg.site; the static listener below does the
	 * same for type "announce" keyed by ann_txt_center.
	 */
	private MQTTChat.OnReceiveListener mBackgroundMsgReceiveListener = new MQTTChat.OnReceiveListener() {
		@Override
		public void onReceivedMsg(final MQTTChatMsg msg) {
			// A message is kept when its to is empty or "group", or its peer is empty or the
			// logged-in uid; e.g. to "user" with peer "43" while "42" is logged in is dropped.
			if(msg!=null && (android.text.TextUtils.isEmpty(msg.to) || "group".equals(msg.to) || android.text.TextUtils.isEmpty(msg.peer) || msg.peer.equals(Configure.getLoginUid()))){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.d("notifytag","在线type：" + msg.type+" msg_id："+msg.msg_id);
						if(msg.type.equals("custom")){
							if(msg.custom_type.equals("red_dot")){
								// Site "1" merges into the stored system-notice JSON: unparseable
								// stored text is replaced by an empty object, then delete is set
								// to "0", arrive_time to the current epoch seconds, and extra is
								// added when present.
								if(msg.site.equals("1")){
									JSONObject info = null;
									try {
										info = new JSONObject(Configure.getSystemNotice());
									} catch (JSONException e) {
										e.printStackTrace();
									}
									try {
										if(info == null){
											info = new JSONObject();
										}
										info.put("delete","0");
										info.put("arrive_time",System.currentTimeMillis()/1000);
										if(!android.text.TextUtils.isEmpty(msg.extra)){
											info.put("extra",msg.extra);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									Configure.setSystemNotice(info.toString());
									NotificationDataUtils.getInstance().setSystemNew();
								}else if(msg.site.equals("2")){
									NotificationDataUtils.getInstance().setReplyNew();
								}else if(msg.site.equals("3")){
									NotificationDataUtils.getInstance().setLikeNew();
								}else if(msg.site.equals("4")){
									NotificationDataUtils.getInstance().setCupidNew();
								}else if(msg.site.equals("5")){
									NotificationDataUtils.getInstance().setShowNew();
								}else if(msg.site.equals("6")){
									NotificationDataUtils.getInstance().setCircleNew();
								}else if(msg.site.equals("7")){
									NotificationDataUtils.getInstance().setVisitorNew();
								}else if(msg.site.equals("9")){
									AsyncHttpClient.log.v("imtag","extra--->"+msg.extra);
									JSONObject info = null;
									try {
										info = new JSONObject(Configure.getCircleNotice());
									} catch (JSONException e) {
										e.printStackTrace();
									}
									try {
										if(info == null){
											info = new JSONObject();
										}
										info.put("delete","0");
										info.put("arrive_time",System.currentTimeMillis()/1000);
										if(!android.text.TextUtils.isEmpty(msg.extra)){
											info.put("extra",msg.extra);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									Configure.setCircleNotice(info.toString());
									NotificationDataUtils.getInstance().setCircleNoticeNew();
								}else if(msg.site.equals("11")){
									AsyncHttpClient.log.v("imtag","extra--->"+msg.extra);
									JSONObject info = null;
									try {
										info = new JSONObject(Configure.getCircleNotice());
									} catch (JSONException e) {
										e.printStackTrace();
									}
									try {
										if(info == null){
											info = new JSONObject();
										}
										info.put("delete","0");
										info.put("arrive_time",System.currentTimeMillis()/1000);
										if(!android.text.TextUtils.isEmpty(msg.extra)){
											info.put("extra",msg.extra);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									Configure.setCircleNotice(info.toString());
									NotificationDataUtils.getInstance().setCircleNoticeNew();
								}else if(msg.site.equals("10")){
									AsyncHttpClient.log.v("imtag","extra--->"+msg.extra);
									if(!android.text.TextUtils.isEmpty(msg.extra)){
										JSONQuery mExtra = new JSONQuery(msg.extra);
										if("disband".equals(mExtra.getString("tag.action"))){//解散
											MQTTChatMsg mMsg = new MQTTChatMsg();
											mMsg.time = System.currentTimeMillis()/1000;
											mMsg.sender = Configure.getLoginUid();
											mMsg.to = "group";
											mMsg.txt_content = "圈聊已解散";
											mMsg.peer = mExtra.getString("info.chat_id");
											mMsg.userId = mMsg.peer;
											mMsg.from = "client";
											mMsg.type = "tips";
											mMsg.msg_id = msg.msg_id;
											mMsg.extra = msg.extra;
											String dbDir = Utils.getSdcardPath() + "/XAlien/appdata/user/" + Configure.getLoginUid();
											MQTTChatMsgDb.add(mMsg, dbDir, mMsg.userId);
											GroupChatDBManager.getInstance().removeGroupChatByChatId(mExtra.getString("info.chat_id"));
											MQTTChat.getInstance().messageReceive(mMsg);
											MQTTChat.getInstance().deleteAllMsgRecord(mExtra.getString("info.chat_id"));
										}else if("tick".equals(mExtra.getString("tag.action"))){//踢人
											MQTTChatMsg mMsg = new MQTTChatMsg();
											mMsg.time = System.currentTimeMillis()/1000;
											mMsg.sender = Configure.getLoginUid();
											mMsg.to = "group";
											mMsg.txt_content = "你已被移出圈聊";
											mMsg.peer = mExtra.getString("info.chat_id");
											mMsg.userId = mMsg.peer;
											mMsg.from = "client";
											mMsg.type = "tips";
											mMsg.msg_id = msg.msg_id;
											mMsg.extra = msg.extra;
											String dbDir = Utils.getSdcardPath() + "/XAlien/appdata/user/" + Configure.getLoginUid();
											MQTTChatMsgDb.add(mMsg, dbDir, mMsg.userId);
											GroupChatDBManager.getInstance().removeGroupChatByChatId(mExtra.getString("info.chat_id"));
											MQTTChat.getInstance().messageReceive(mMsg);
											MQTTChat.getInstance().deleteAllMsgRecord(mExtra.getString("info.chat_id"));
										}else if("c_join".equals(mExtra.getString("tag.action"))){//创建者加入
											MQTTChatMsg mMsg = new MQTTChatMsg();
											mMsg.time = System.currentTimeMillis()/1000;
											mMsg.sender = Configure.getLoginUid();
											mMsg.to = "group";
											mMsg.txt_content = "圈主发起了圈聊，作为管理员你已自动加入。\n点击右上角可对圈聊进行管理";
											mMsg.peer = mExtra.getString("info.chat_id");
											mMsg.userId = mMsg.peer;
											mMsg.from = "client";
											mMsg.type = "tips";
											mMsg.msg_id = msg.msg_id;
											mMsg.extra = msg.extra;
											String dbDir = Utils.getSdcardPath() + "/XAlien/appdata/user/" + Configure.getLoginUid();
											MQTTChatMsgDb.add(mMsg, dbDir, mMsg.userId);
											MQTTChat.getInstance().messageReceive(mMsg);
										}else if("e_join".equals(mExtra.getString("tag.action"))){//加入
											MQTTChatMsg mMsg = new MQTTChatMsg();
											mMsg.time = System.currentTimeMillis()/1000;
											mMsg.sender = Configure.getLoginUid();
											mMsg.to = "group";
											mMsg.txt_content = "你已加入圈聊，\n和其他小伙伴打个招呼吧";
											mMsg.peer = mExtra.getString("info.chat_id");
											mMsg.userId = mMsg.peer;
											mMsg.from = "client";
											mMsg.type = "tips";
											mMsg.msg_id = msg.msg_id;
											mMsg.extra = msg.extra;
											String dbDir = Utils.getSdcardPath() + "/XAlien/appdata/user/" + Configure.getLoginUid();
											MQTTChatMsgDb.add(mMsg, dbDir, mMsg.userId);
											MQTTChat.getInstance().messageReceive(mMsg);
										}
									}
									updateSubGroupChat();
								}else if(msg.site.equals("8")){
									new Thread(new Runnable() {
										@Override
										public void run() {
											if(!android.text.TextUtils.isEmpty(msg.ann_thumb_url)){
												Configure.setUserIcon(msg.ann_thumb_url);
												Configure.saveConfig(main);
											}
											UserPermissionManager.getPermissionList();
										}
									}).start();
								}
							}
						}else if(msg.type.equals("text")||msg.type.equals("image")||msg.type.equals("sound")||msg.type.equals("file")){
							NotificationShowManager.getInstance().updateImMsgNotification(false);
						}else if(msg.type.equals("system_notify")){//系统通知
							updateSystemNotification(false, msg);
						}
					}
				});
			}
		}

		// History arrives as one batch and is keyed on ann_txt_center, not site. Group event tips
		// get fresh ids from buildMsgId and do not remove groups or records. Instead of per-type
		// flags, any red-dot notice triggers one unread-count fetch after the loop, and any chat
		// message triggers one notification refresh.
		@Override
		public void onReceivedHistoryMsg(final MQTTChatMsg[] msgs) {
			if(msgs!=null){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						boolean hasNoticUpdate = false;
						boolean hasImMsg = false;
						for(MQTTChatMsg msg:msgs){
							Log.d("notifytag","在线历史type：" + msg.type+" msg_id："+msg.msg_id);
							if(msg.type.equals("custom")){
								if(msg.custom_type.equals("red_dot")){
									// This "9" check stands apart from the else-if chain below, so
									// a "9" message also runs the chain's tests but matches none
									// of them.
									if("9".equals(msg.ann_txt_center)){
										JSONObject info = null;
										try {
											info = new JSONObject(Configure.getCircleNotice());
										} catch (JSONException e) {
											e.printStackTrace();
										}
										try {
											if(info == null){
												info = new JSONObject();
											}
											info.put("delete","0");
											info.put("arrive_time",System.currentTimeMillis()/1000);
											if(!android.text.TextUtils.isEmpty(msg.extra)){
												info.put("extra",msg.extra);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
										Configure.setCircleNotice(info.toString());
									}
									if("11".equals(msg.ann_txt_center)){
										JSONObject info = null;
										try {
											info = new JSONObject(Configure.getCircleNotice());
										} catch (JSONException e) {
											e.printStackTrace();
										}
										try {
											if(info == null){
												info = new JSONObject();
											}
											info.put("delete","0");
											info.put("arrive_time",System.currentTimeMillis()/1000);
											if(!android.text.TextUtils.isEmpty(msg.extra)){
												info.put("extra",msg.extra);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
										Configure.setCircleNotice(info.toString());
									}else if(msg.ann_txt_center.equals("10")){
										AsyncHttpClient.log.v("imtag","extra--->"+msg.extra);
										if(!android.text.TextUtils.isEmpty(msg.extra)){
											JSONQuery mExtra = new JSONQuery(msg.extra);
											if("disband".equals(mExtra.getString("tag.action"))){//解散
												MQTTChatMsg mMsg = new MQTTChatMsg();
												mMsg.time = System.currentTimeMillis()/1000;
												mMsg.sender = Configure.getLoginUid();
												mMsg.to = "group";
												mMsg.txt_content = "圈聊已解散";
												mMsg.peer = mExtra.getString("info.chat_id");
												mMsg.userId = mMsg.peer;
												mMsg.from = "client";
												mMsg.type = "tips";
												mMsg.msg_id = MQTTChat.getInstance().buildMsgId();
												mMsg.extra = msg.extra;
												String dbDir = Utils.getSdcardPath() + "/XAlien/appdata/user/" + Configure.getLoginUid();
												MQTTChatMsgDb.add(mMsg, dbDir, mMsg.userId);
												MQTTChat.getInstance().messageReceive(mMsg);
											}else if("tick".equals(mExtra.getString("tag.action"))){//踢人
												MQTTChatMsg mMsg = new MQTTChatMsg();
												mMsg.time = System.currentTimeMillis()/1000;
												mMsg.sender = Configure.getLoginUid();
												mMsg.to = "group";
												mMsg.txt_content = "你已被移出圈聊";
												mMsg.peer = mExtra.getString("info.chat_id");
												mMsg.userId = mMsg.peer;
												mMsg.from = "client";
												mMsg.type = "tips";
												mMsg.msg_id = MQTTChat.getInstance().buildMsgId();
												mMsg.extra = msg.extra;
												String dbDir = Utils.getSdcardPath() + "/XAlien/appdata/user/" + Configure.getLoginUid();
												MQTTChatMsgDb.add(mMsg, dbDir, mMsg.userId);
												MQTTChat.getInstance().messageReceive(mMsg);
											}else if("c_join".equals(mExtra.getString("tag.action"))){//创建者加入
												MQTTChatMsg mMsg = new MQTTChatMsg();
												mMsg.time = System.currentTimeMillis()/1000;
												mMsg.sender = Configure.getLoginUid();
												mMsg.to = "group";
												mMsg.txt_content = "圈主发起了圈聊，作为管理员你已自动加入。\n点击右上角可对圈聊进行管理";
												mMsg.peer = mExtra.getString("info.chat_id");
												mMsg.userId = mMsg.peer;
												mMsg.from = "client";
												mMsg.type = "tips";
												mMsg.msg_id = MQTTChat.getInstance().buildMsgId();
												mMsg.extra = msg.extra;
												String dbDir = Utils.getSdcardPath() + "/XAlien/appdata/user/" + Configure.getLoginUid();
												MQTTChatMsgDb.add(mMsg, dbDir, mMsg.userId);
												MQTTChat.getInstance().messageReceive(mMsg);
											}else if("e_join".equals(mExtra.getString("tag.action"))){//加入
												MQTTChatMsg mMsg = new MQTTChatMsg();
												mMsg.time = System.currentTimeMillis()/1000;
												mMsg.sender = Configure.getLoginUid();
												mMsg.to = "group";
												mMsg.txt_content = "你已加入圈聊，\n和其他小伙伴打个招呼吧";
												mMsg.peer = mExtra.getString("info.chat_id");
												mMsg.userId = mMsg.peer;
												mMsg.from = "client";
												mMsg.type = "tips";
												mMsg.msg_id = MQTTChat.getInstance().buildMsgId();
												mMsg.extra = msg.extra;
												String dbDir = Utils.getSdcardPath() + "/XAlien/appdata/user/" + Configure.getLoginUid();
												MQTTChatMsgDb.add(mMsg, dbDir, mMsg.userId);
												MQTTChat.getInstance().messageReceive(mMsg);
											}
										}
										updateSubGroupChat();
									}else if(msg.ann_txt_center.equals("1")){
										JSONObject info = null;
										try {
											info = new JSONObject(Configure.getSystemNotice());
										} catch (JSONException e) {
											e.printStackTrace();
										}
										try {
											if(info == null){
												info = new JSONObject();
											}
											info.put("delete","0");
											info.put("arrive_time",System.currentTimeMillis()/1000);
											if(!android.text.TextUtils.isEmpty(msg.extra)){
												info.put("extra",msg.extra);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
										Configure.setSystemNotice(info.toString());
									}
									hasNoticUpdate = true;
								}
							}else if(msg.type.equals("system_notify")){//系统通知消息
								updateSystemNotification(false, msg);
							}else if(msg.type.equals("text")||msg.type.equals("image")||msg.type.equals("sound")||msg.type.equals("file")){
								hasImMsg = true;
							}
						}

						if(hasNoticUpdate){
							NotificationDataUtils.getInstance().startGetUnreadNoticCount();
						}

						if(hasImMsg){
							NotificationShowManager.getInstance().updateImMsgNotification(false);
						}
					}
				});
			}
		}
	};

	/**
	 * This is the listener startChatMsgMonitor registers. Being static, it reaches the UI thread
	 * through AppContext.activity() and keys on type "announce" and ann_txt_center; the branch
	 * actions mirror the site-based instance listener above.
	 */
	private static MQTTChat.OnReceiveListener mBackgroundMsgReceiveListenerVerOld = new MQTTChat.OnReceiveListener() {
		@Override
		public void onReceivedMsg(final MQTTChatMsg msg) {
			if(msg!=null && (android.text.TextUtils.isEmpty(msg.to) || "group".equals(msg.to) || android.text.TextUtils.isEmpty(msg.peer) || msg.peer.equals(Configure.getLoginUid()))){
				AppContext.activity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.d("notifytag","在线type：" + msg.type+" msg_id："+msg.msg_id);
						if(msg.type.equals("announce")){
							// Code "1" merges into the stored system notice in the same way as the
							// instance listener and raises the system flag.
							if(msg.ann_txt_center.equals("1")){
								JSONObject info = null;
								try {
									info = new JSONObject(Configure.getSystemNotice());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								try {
									if(info == null){
										info = new JSONObject();
									}
									info.put("delete","0");
									info.put("arrive_time",System.currentTimeMillis()/1000);
									if(!android.text.TextUtils.isEmpty(msg.extra)){
										info.put("extra",msg.extra);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Configure.setSystemNotice(info.toString());
								NotificationDataUtils.getInstance().setSystemNew();
							}else if(msg.ann_txt_center.equals("2")){
								NotificationDataUtils.getInstance().setReplyNew();
							}else if(msg.ann_txt_center.equals("3")){
								NotificationDataUtils.getInstance().setLikeNew();
							}else if(msg.ann_txt_center.equals("4")){
								NotificationDataUtils.getInstance().setCupidNew();
							}else if(msg.ann_txt_center.equals("5")){
								NotificationDataUtils.getInstance().setShowNew();
							}else if(msg.ann_txt_center.equals("6")){
								NotificationDataUtils.getInstance().setCircleNew();
							}else if(msg.ann_txt_center.equals("7")){
								NotificationDataUtils.getInstance().setVisitorNew();
							}else if(msg.ann_txt_center.equals("9")){
								AsyncHttpClient.log.v("imtag","extra--->"+msg.extra);
								JSONObject info = null;
								try {
									info = new JSONObject(Configure.getCircleNotice());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								try {
									if(info == null){
										info = new JSONObject();
									}
									info.put("delete","0");
									info.put("arrive_time",System.currentTimeMillis()/1000);
									if(!android.text.TextUtils.isEmpty(msg.extra)){
										info.put("extra",msg.extra);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Configure.setCircleNotice(info.toString());
								NotificationDataUtils.getInstance().setCircleNoticeNew();
							}else if(msg.ann_txt_center.equals("11")){
								AsyncHttpClient.log.v("imtag","extra--->"+msg.extra);
								JSONObject info = null;
								try {
									info = new JSONObject(Configure.getCircleNotice());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								try {
									if(info == null){
										info = new JSONObject();
									}
									info.put("delete","0");
									info.put("arrive_time",System.currentTimeMillis()/1000);
									if(!android.text.TextUtils.isEmpty(msg.extra)){
										info.put("extra",msg.extra);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Configure.setCircleNotice(info.toString());
								NotificationDataUtils.getInstance().setCircleNoticeNew();
							}else if(msg.ann_txt_center.equals("10")){
								AsyncHttpClient.log.v("imtag","extra--->"+msg.extra);
								if(!android.text.TextUtils.isEmpty(msg.extra)){
									JSONQuery mExtra = new JSONQuery(msg.extra);
									if("disband".equals(mExtra.getString("tag.action"))){//解散
										MQTTChatMsg mMsg = new MQTTChatMsg();
										mMsg.time = System.currentTimeMillis()/1000;
										mMsg.sender = Configure.getLoginUid();
										mMsg.to = "group";
										mMsg.txt_content = "圈聊已解散";
										mMsg.peer = mExtra.getString("info.chat_id");
										mMsg.userId = mMsg.peer;
										mMsg.from = "client";
										mMsg.type = "tips";
										mMsg.msg_id = msg.msg_id;
										mMsg.extra = msg.extra;
										String dbDir = Utils.getSdcardPath() + "/XAlien/appdata/user/" + Configure.getLoginUid();
										MQTTChatMsgDb.add(mMsg, dbDir, mMsg.userId);
										GroupChatDBManager.getInstance().removeGroupChatByChatId(mExtra.getString("info.chat_id"));
										MQTTChat.getInstance().messageReceive(mMsg);
										MQTTChat.getInstance().deleteAllMsgRecord(mExtra.getString("info.chat_id"));
									}else if("tick".equals(mExtra.getString("tag.action"))){//踢人
										MQTTChatMsg mMsg = new MQTTChatMsg();
										mMsg.time = System.currentTimeMillis()/1000;
										mMsg.sender = Configure.getLoginUid();
										mMsg.to = "group";
										mMsg.txt_content = "你已被移出圈聊";
										mMsg.peer = mExtra.getString("info.chat_id");
										mMsg.userId = mMsg.peer;
										mMsg.from = "client";
										mMsg.type = "tips";
										mMsg.msg_id = msg.msg_id;
										mMsg.extra = msg.extra;
										String dbDir = Utils.getSdcardPath() + "/XAlien/appdata/user/" + Configure.getLoginUid();
										MQTTChatMsgDb.add(mMsg, dbDir, mMsg.userId);
										GroupChatDBManager.getInstance().removeGroupChatByChatId(mExtra.getString("info.chat_id"));
										MQTTChat.getInstance().messageReceive(mMsg);
										MQTTChat.getInstance().deleteAllMsgRecord(mExtra.getString("info.chat_id"));
									}else if("c_join".equals(mExtra.getString("tag.action"))){//创建者加入
										MQTTChatMsg mMsg = new MQTTChatMsg();
										mMsg.time = System.currentTimeMillis()/1000;
										mMsg.sender = Configure.getLoginUid();
										mMsg.to = "group";
										mMsg.txt_content = "圈主发起了圈聊，作为管理员你已自动加入。\n点击右上角可对圈聊进行管理";
										mMsg.peer = mExtra.getString("info.chat_id");
										mMsg.userId = mMsg.peer;
										mMsg.from = "client";
										mMsg.type = "tips";
										mMsg.msg_id = msg.msg_id;
										mMsg.extra = msg.extra;
										String dbDir = Utils.getSdcardPath() + "/XAlien/appdata/user/" + Configure.getLoginUid();
										MQTTChatMsgDb.add(mMsg, dbDir, mMsg.userId);
										MQTTChat.getInstance().messageReceive(mMsg);
									}else if("e_join".equals(mExtra.getString("tag.action"))){//加入
										MQTTChatMsg mMsg = new MQTTChatMsg();
										mMsg.time = System.currentTimeMillis()/1000;
										mMsg.sender = Configure.getLoginUid();
										mMsg.to = "group";
										mMsg.txt_content = "你已加入圈聊，\n和其他小伙伴打个招呼吧";
										mMsg.peer = mExtra.getString("info.chat_id");
										mMsg.userId = mMsg.peer;
										mMsg.from = "client";
										mMsg.type = "tips";
										mMsg.msg_id = msg.msg_id;
										mMsg.extra = msg.extra;
										String dbDir = Utils.getSdcardPath() + "/XAlien/appdata/user/" + Configure.getLoginUid();
										MQTTChatMsgDb.add(mMsg, dbDir, mMsg.userId);
										MQTTChat.getInstance().messageReceive(mMsg);
									}
								}
								updateSubGroupChat();
							}else if(msg.ann_txt_center.equals("8")){
								new Thread(new Runnable() {
									@Override
									public void run() {
										if(!android.text.TextUtils.isEmpty(msg.ann_thumb_url)){
											Configure.setUserIcon(msg.ann_thumb_url);
											Configure.saveConfig(AppContext.activity());
										}
										UserPermissionManager.getPermissionList();
									}
								}).start();
							}
						}else if(msg.type.equals("text")||msg.type.equals("image")||msg.type.equals("sound")||msg.type.equals("file")){
							NotificationShowManager.getInstance().updateImMsgNotification(false);
						}else if(msg.type.equals("system_notify")){//系统通知
							updateSystemNotification(false, msg);
						}
					}
				});
			}
		}

		// Same batch rules as the instance history handler, keyed on type "announce".
		@Override
		public void onReceivedHistoryMsg(final MQTTChatMsg[] msgs) {
			if(msgs!=null){
				AppContext.activity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						boolean hasNoticUpdate = false;
						boolean hasImMsg = false;
						for(MQTTChatMsg msg:msgs){
							Log.d("notifytag","在线历史type：" + msg.type+" msg_id："+msg.msg_id);
							if(msg.type.equals("announce")){
								if("9".equals(msg.ann_txt_center)){
									JSONObject info = null;
									try {
										info = new JSONObject(Configure.getCircleNotice());
									} catch (JSONException e) {
										e.printStackTrace();
									}
									try {
										if(info == null){
											info = new JSONObject();
										}
										info.put("delete","0");
										info.put("arrive_time",System.currentTimeMillis()/1000);
										if(!android.text.TextUtils.isEmpty(msg.extra)){
											info.put("extra",msg.extra);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									Configure.setCircleNotice(info.toString());
								}
								if("11".equals(msg.ann_txt_center)){
									JSONObject info = null;
									try {
										info = new JSONObject(Configure.getCircleNotice());
									} catch (JSONException e) {
										e.printStackTrace();
									}
									try {
										if(info == null){
											info = new JSONObject();
										}
										info.put("delete","0");
										info.put("arrive_time",System.currentTimeMillis()/1000);
										if(!android.text.TextUtils.isEmpty(msg.extra)){
											info.put("extra",msg.extra);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									Configure.setCircleNotice(info.toString());
								}else if(msg.ann_txt_center.equals("10")){
									AsyncHttpClient.log.v("imtag","extra--->"+msg.extra);
									if(!android.text.TextUtils.isEmpty(msg.extra)){
										JSONQuery mExtra = new JSONQuery(msg.extra);
										if("disband".equals(mExtra.getString("tag.action"))){//解散
											MQTTChatMsg mMsg = new MQTTChatMsg();
											mMsg.time = System.currentTimeMillis()/1000;
											mMsg.sender = Configure.getLoginUid();
											mMsg.to = "group";
											mMsg.txt_content = "圈聊已解散";
											mMsg.peer = mExtra.getString("info.chat_id");
											mMsg.userId = mMsg.peer;
											mMsg.from = "client";
											mMsg.type = "tips";
											mMsg.msg_id = MQTTChat.getInstance().buildMsgId();
											mMsg.extra = msg.extra;
											String dbDir = Utils.getSdcardPath() + "/XAlien/appdata/user/" + Configure.getLoginUid();
											MQTTChatMsgDb.add(mMsg, dbDir, mMsg.userId);
											MQTTChat.getInstance().messageReceive(mMsg);
										}else if("tick".equals(mExtra.getString("tag.action"))){//踢人
											MQTTChatMsg mMsg = new MQTTChatMsg();
											mMsg.time = System.currentTimeMillis()/1000;
											mMsg.sender = Configure.getLoginUid();
											mMsg.to = "group";
											mMsg.txt_content = "你已被移出圈聊";
											mMsg.peer = mExtra.getString("info.chat_id");
											mMsg.userId = mMsg.peer;
											mMsg.from = "client";
											mMsg.type = "tips";
											mMsg.msg_id = MQTTChat.getInstance().buildMsgId();
											mMsg.extra = msg.extra;
											String dbDir = Utils.getSdcardPath() + "/XAlien/appdata/user/" + Configure.getLoginUid();
											MQTTChatMsgDb.add(mMsg, dbDir, mMsg.userId);
											MQTTChat.getInstance().messageReceive(mMsg);
										}else if("c_join".equals(mExtra.getString("tag.action"))){//创建者加入
											MQTTChatMsg mMsg = new MQTTChatMsg();
											mMsg.time = System.currentTimeMillis()/1000;
											mMsg.sender = Configure.getLoginUid();
											mMsg.to = "group";
											mMsg.txt_content = "圈主发起了圈聊，作为管理员你已自动加入。\n点击右上角可对圈聊进行管理";
											mMsg.peer = mExtra.getString("info.chat_id");
											mMsg.userId = mMsg.peer;
											mMsg.from = "client";
											mMsg.type = "tips";
											mMsg.msg_id = MQTTChat.getInstance().buildMsgId();
											mMsg.extra = msg.extra;
											String dbDir = Utils.getSdcardPath() + "/XAlien/appdata/user/" + Configure.getLoginUid();
											MQTTChatMsgDb.add(mMsg, dbDir, mMsg.userId);
											MQTTChat.getInstance().messageReceive(mMsg);
										}else if("e_join".equals(mExtra.getString("tag.action"))){//加入
											MQTTChatMsg mMsg = new MQTTChatMsg();
											mMsg.time = System.currentTimeMillis()/1000;
											mMsg.sender = Configure.getLoginUid();
											mMsg.to = "group";
											mMsg.txt_content = "你已加入圈聊，\n和其他小伙伴打个招呼吧";
											mMsg.peer = mExtra.getString("info.chat_id");
											mMsg.userId = mMsg.peer;
											mMsg.from = "client";
											mMsg.type = "tips";
											mMsg.msg_id = MQTTChat.getInstance().buildMsgId();
											mMsg.extra = msg.extra;
											String dbDir = Utils.getSdcardPath() + "/XAlien/appdata/user/" + Configure.getLoginUid();
											MQTTChatMsgDb.add(mMsg, dbDir, mMsg.userId);
											MQTTChat.getInstance().messageReceive(mMsg);
										}
									}
									updateSubGroupChat();
								}else if(msg.ann_txt_center.equals("1")){
									JSONObject info = null;
									try {
										info = new JSONObject(Configure.getSystemNotice());
									} catch (JSONException e) {
										e.printStackTrace();
									}
									try {
										if(info == null){
											info = new JSONObject();
										}
										info.put("delete","0");
										info.put("arrive_time",System.currentTimeMillis()/1000);
										if(!android.text.TextUtils.isEmpty(msg.extra)){
											info.put("extra",msg.extra);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									Configure.setSystemNotice(info.toString());
								}
								hasNoticUpdate = true;
							}else if(msg.type.equals("system_notify")){//系统通知消息
								updateSystemNotification(false, msg);
							}else if(msg.type.equals("text")||msg.type.equals("image")||msg.type.equals("sound")||msg.type.equals("file")){
								hasImMsg = true;
							}
						}

						if(hasNoticUpdate){
							NotificationDataUtils.getInstance().startGetUnreadNoticCount();
						}

						if(hasImMsg){
							NotificationShowManager.getInstance().updateImMsgNotification(false);
						}
					}
				});
			}
		}
	};

	/**
	 * Sums only positive unread counts, e.g. 3, 0 and 5 give 8. A null or empty chat list leaves
	 * the stored unread total unchanged.
	 */
	public void notifyMsgNumberChanged() {
		MQTTChatMsgDb.ChatListInfo[] infos = MQTTChat.getInstance().getChatList();
		if (infos != null && infos.length > 0) {
			int userUnreadCount = 0;
			for (int i = 0, size = infos.length; i < size; i++) {
				if (infos[i].unreadMsgCount > 0) {//把所有的联系人未读消息总和
					userUnreadCount += infos[i].unreadMsgCount;
				}
			}
			NotificationDataUtils.getInstance().setImUnread(userUnreadCount);
		}
	}

	/**
	 * Counts contacts with unread messages and their total on a worker thread; nothing is posted
	 * when there are none, and an earlier notification stays up. Totals above 99 show as "99+",
	 * e.g. two contacts with 60 and 50 unread show 2 contacts and "99+".
	 */
	public void updateImMsgNotification(final boolean noSoundAndVibrate) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				MQTTChatMsgDb.ChatListInfo[] infos = MQTTChat.getInstance().getChatList();//所有联系人数据
				if (infos == null || infos.length < 1) {
					return;
				}
				int userCount = 0;
				int userUnreadCount = 0;
				for (int i = 0, size = infos.length; i < size; i++) {
					if (infos[i].unreadMsgCount > 0) {//把所有的联系人未读消息总和
						userCount++;//未读消息的联系人数人
						userUnreadCount += infos[i].unreadMsgCount;
					}
				}

				if (userCount > 0 && userUnreadCount > 0) {
					String userUnreadStr = "";
					if (userUnreadCount > 99) {
						userUnreadStr = "99+";
					} else {
						userUnreadStr = "" + userUnreadCount;
					}
					String content = (userCount) + "个联系人发了"
							+ userUnreadStr + "条消息";
					NotificationCompat.Builder builder = new NotificationCompat.Builder(XAlien.this);

					builder.setSmallIcon(R.drawable.chat_notify_icon);
					builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));

					builder.setTicker("收到" + userUnreadStr + "条消息");
					builder.setWhen(System.currentTimeMillis());

					// Tapping reopens this activity with ACTION_CHATLIST and CLEAR_TOP, so
					// onNewIntent routes it to the chat list; FLAG_UPDATE_CURRENT refreshes the
					// existing pending intent instead of creating another.
					Intent intent = new Intent(XAlien.this, XAlien.class);
					intent.setAction(ACTION_CHATLIST);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					PendingIntent pi = PendingIntent.getActivity(XAlien.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					builder.setContentIntent(pi);

					builder.setContentTitle(getResources().getText(R.string.app_name));
					builder.setContentText(content);

					android.app.Notification n = builder.build();
					// Lights are always on; sound and vibration are added from the user's settings
					// unless the caller suppresses them.
					int defaults = Notification.DEFAULT_LIGHTS;
					if (!noSoundAndVibrate) {
						ConfigInfo configInfo = Configure.getConfigInfo();
						if (configInfo.boolMsgSound) {
							defaults |= Notification.DEFAULT_SOUND;
						}
						if (configInfo.boolMsgVibrate) {
							defaults |= Notification.DEFAULT_VIBRATE;
						}
					}
					n.defaults = defaults;
					n.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;

					NotificationManager notifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					// The fixed id 1007 makes each update replace the previous IM notification;
					// clearMsgNotification cancels the same id.
					notifyMgr.notify(1007, n);
				}
			}
		}).start();
	}

	//系统消息推送
	public static void updateSystemNotification(final boolean noSoundAndVibrate,final MQTTChatMsg msg){
		// Posts nothing for a null message or empty sysnot_content. The content intent has no
		// action, so tapping only brings the activity forward without routing.
		if(msg == null){
			return;
		}
		String content = msg.sysnot_content;
		if (!TextUtils.isEmpty(content)) {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContext.activity());

			builder.setSmallIcon(R.drawable.chat_notify_icon);
			builder.setLargeIcon(BitmapFactory.decodeResource(AppContext.activity().getResources(), R.drawable.ic_launcher));

			builder.setTicker(content);
			NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
			style.bigText(content);
			builder.setStyle(style);

			builder.setWhen(System.currentTimeMillis());

			Intent intent = new Intent(AppContext.activity(), XAlien.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pi = PendingIntent.getActivity(AppContext.activity(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(pi);

			builder.setContentTitle(AppContext.activity().getResources().getText(R.string.app_name));
			builder.setContentText(content);

			android.app.Notification n = builder.build();
			int defaults = Notification.DEFAULT_LIGHTS;
			if (!noSoundAndVibrate) {
				ConfigInfo configInfo = Configure.getConfigInfo();
				if (configInfo.boolMsgSound) {
					defaults |= Notification.DEFAULT_SOUND;
				}
				if (configInfo.boolMsgVibrate) {
					defaults |= Notification.DEFAULT_VIBRATE;
				}
			}
			n.defaults = defaults;
			n.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;

			NotificationManager notifyMgr = (NotificationManager) AppContext.activity().getSystemService(Context.NOTIFICATION_SERVICE);
			// Each system notice gets its own slot keyed by msg_id, which must be a decimal
			// integer string: "123" posts under id 123, while a non-numeric id makes parseInt
			// throw.
			notifyMgr.notify(Integer.parseInt(msg.msg_id), n);
		}
	}

	/**
	 * Cancels only the IM notification; system notifications posted under their msg_id stay.
	 */
	public static void clearMsgNotification() {
		NotificationManager notifyMgr = (NotificationManager) AppContext.activity().getSystemService(Context.NOTIFICATION_SERVICE);
		notifyMgr.cancel(1007);
	}

	/**
	 * Runs on the main handler and does nothing without a login. MQTT shutdown, stopping the
	 * service and clearing unread run on a worker thread while the UI side clears and saves the
	 * login, updates the web pages and clears the active page. A type outside 1 to 4 logs out
	 * without opening any page.
	 */
	public void logout(final String uid, final String token, final String phoneNum, final int logoutType, final OnLoginListener l) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (Configure.isLogin()) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							stopChatMsgMonitor(uid, logoutType == 3);
							unbindService();
							NotificationDataUtils.getInstance().clearUnread();
						}
					}).start();

					Configure.clearLoginInfo();
					Configure.saveConfig(XAlien.this);
					updateJsLoginInfo();
					clearActivePage();

					switch (logoutType) {
						case LOGOUT_TYPE_SELF:
							openLoginIntroPage(null);
							break;
						// Expired and kicked sessions both reopen the intro and show the same
						// notice, whose button only dismisses it.
						case LOGOUT_TYPE_OVERDUE:
						case LOGOUT_TYPE_KICK:
							openLoginIntroPage(null);
							final CustomGenericDialog alertDialog = new CustomGenericDialog(XAlien.this);
							alertDialog.setText("", "您的账号于另一台设备登录而导致下线。如非本人操作，则密码可能已经泄露，请重新登录修改密码。");
							alertDialog.setPositiveButton("重新登录", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									alertDialog.dismiss();
								}
							});
							alertDialog.show();
							break;
						case LOGOUT_TYPE_THIRD:
							// Third-party logout opens the plain login page with the old phone
							// number and the third-party options hidden.
							openLoginPage("", phoneNum, false, null);
							break;
					}
				}
			}
		});
	}

	/**
	 * Returns true after a toast when an audio chat is active, so callers can stop the action.
	 */
	public static boolean checkAudioChating() {
		if (AudioChatRoom.getInstance(AppContext.activity()).isChatting()) {
			DialogUtils.showToast(AppContext.activity(), "语音聊天中无法使用此功能", 0, 0);
			return true;
		}
		return false;
	}

	/**
	 * Shows at most one dialog until its exit button resets the flag. The back key listener is
	 * empty and outside touches are disabled, so exiting is the only way out.
	 */
	public void serverShutdown(String msg) {
		if (!isServerShutdown) {
			isServerShutdown = true;
			mServerShutdownDialog = new CustomGenericDialog(main);
			mServerShutdownDialog
					.setonBackKeyListener(new CustomGenericDialog.onBackKeyListener() {
						@Override
						public void onBack() {
						}

					});
			mServerShutdownDialog.setCanceledOnTouchOutside(false);
			mServerShutdownDialog.setText("提示",18, Gravity.CENTER_HORIZONTAL, msg, 18, Gravity.CENTER);
			mServerShutdownDialog.setPositiveButton("退出",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							isServerShutdown = false;
							exit();
							mServerShutdownDialog.dismiss();
						}
					});
			mServerShutdownDialog.show();
		}
	}

	/**
	 * Stops the background message service started by startChatMsgMonitor; nothing happens if it
	 * was never started.
	 */
	private void unbindService(){
		if(bgMsgServiceIntent != null){
			main.stopService(bgMsgServiceIntent);
		}
	}

	private PermissionUtil.PermissionRequestObject mPermissionRequest;

	/**
	 * Only the most recent request is kept, so results are always forwarded to the last request
	 * object even if an earlier one is still pending.
	 */
	public void requestPermission(String[] permissions,OnPermissionResult result) {
		mPermissionRequest = PermissionUtil.with(this).request(permissions).setOnPermissionResult(result).ask(PERMISSION_REQCODE);
	}

	private static final int PERMISSION_REQCODE = 6;
	/**
	 * The stored request sees the result first, then the base activity.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		if (mPermissionRequest != null) {
			mPermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * The top page gets the back key first, then the page history; only when neither handles it
	 * does the exit confirmation run.
	 */
	@Override
	public void onBackPressed() {
		boolean handled = false;
		if (mTopPage != null) {
			handled = mTopPage.onBack();
		}
		if (!handled && !backToLastPage()) {
			confirmExit(this);
		}
	}

	/**
	 * The first press shows a toast and arms a 3000 ms window; a press inside it exits. E.g.
	 * presses at 0 s and 2 s exit, while presses at 0 s and 4 s just show the toast again.
	 */
	public void confirmExit(Context context) {
		if (!mPressedExit) { //判断是否退出
			Toast.makeText(context, "再按一次返回键将退出应用", Toast.LENGTH_SHORT)
					.show();
			mPressedExit = true;
			Handler handler = new Handler();
			handler.postDelayed(mResetExitFlagRunnable, 3000);
		} else {
			exit();
		}
	}

	private Runnable mResetExitFlagRunnable = new Runnable() {
		@Override
		public void run() {
			mPressedExit = false;
		}
	};

	/**
	 * Posted 30 minutes after a home press; it exits only if the app has not been brought back in
	 * the meantime.
	 */
	private Runnable mAutoCloseRunnable = new Runnable() {
		@Override
		public void run() {
			if (mHomePressed) {
				PLog.out("app auto close");
				exit();//关闭
			}
		}
	};

	@Override
	protected void onStart() {
		// Cancels the pending auto-close before the page stack restarts.
		if (mHomePressed) {//按下了home按钮返回app
			mHomePressed = false;
			mHandler.removeCallbacks(mAutoCloseRunnable);//当回到app前台 取消退出的定时器
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves the login target; the value "half-login" is cleared while stopped, and onRestart
		// writes the saved value back, e.g. "half-login" becomes "" while stopped and "half-login"
		// again on restart.
		logintarget = Configure.getLoginTarget();
		if("half-login".equals(logintarget)){
			Configure.setLoginTarget("");
		}
		PLog.out("Circle onStop");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		PLog.out("Circle onRestart");
		Configure.setLoginTarget(logintarget);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PLog.out("Circle onDestroy1");
		// -1 lets the next share with any real time through the duplicate check in getIntentInfo.
		Configure.setShareTime(-1);
		Configure.saveConfig(this);
		PLog.out("Circle onDestroy2");
		Intent mIntent = new Intent(XAlien.main,SendTongji.class);
		// The statistics service gets the screen size as width*height, e.g. "1080*1920".
		mIntent.putExtra("screen",Utils.getScreenW()+"*"+Utils.getScreenH());
		startService(mIntent);
		PLog.out("Circle onDestroy3");

		// MQTT is closed on a worker thread and the process is then killed, so static state does
		// not outlive this activity.
		new Thread(new Runnable() {
			@Override
			public void run() {
				MQTTChat.getInstance().closeMqtt();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}).start();

	}

	/**
	 * Restored pages are re-created through setActivePage with their saved arguments.
	 */
	@Override
	protected IPage restorePage(int page, Object[] args) {
		IPage ipage;
		ipage = setActivePage(page, args);
		return ipage;
	}

	@Override
	protected IPage instantiatePage(int page) {
		System.gc();
		IPage ipage;
		// A page already in mPageMap is reused; only missing pages are loaded, after a GC hint.
		if (mPageMap.containsKey(page)) {
			ipage = mPageMap.get(page);
		} else {
			ipage = PageLoader.loadPage(page, this);
		}
		return ipage;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Any restore failure is swallowed so a bad saved state does not stop the activity from
		// starting.
		try {
			super.onRestoreInstanceState(savedInstanceState);
		} catch (Exception e) {
		}

	}

	/**
	 * Saves config and finishes. A session that began as an image share also ends the process with
	 * System.exit(0).
	 */
	public void exit() {
		Configure.saveConfig(this);
		finish();
		if(mSendIntent != null){
			if(Intent.ACTION_SEND.equals(mSendIntent.getAction()) && "image/*".equals(mSendIntent.getType())){
				System.exit(0);
			}
		}
	}

	public void returnMsg(int type){
		// The default also exits the app after reporting back.
		returnMsg(type,true);
	}
	/**
	 * Only for image shares: the result type is sent to the sharing app's receiver activity, whose
	 * class name is built from its package name. Any failure, such as missing extras or no such
	 * activity, is swallowed before exit runs.
	 */
	public void returnMsg(int type,boolean isExitApp){ //发送成功或失败回调
		if(mSendIntent!=null) {
			if (Intent.ACTION_SEND.equals(mSendIntent.getAction()) && "image/*".equals(mSendIntent.getType())) {
				try {
					String packname = mSendIntent.getExtras().getString("circle.share.packagename");
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					intent.setClassName(packname,packname + ".circleapi.CircleReceiveActivity");
					intent.putExtra("backtype", type);
					main.startActivity(intent);
					if(isExitApp){
						main.exit();
					}
				} catch (Exception e) {
				}
			}
		}
	}
}
