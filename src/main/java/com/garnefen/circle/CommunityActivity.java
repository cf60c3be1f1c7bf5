/*
 * Hosts the full community view in an activity and links it to the host app. onCreate restores
 * saved config and login from the instance-state bundle. It then builds the AppContext view and
 * attaches a FrameworkListener that forwards page, data and metric events to a static
 * FrameworkHost. Next it logs in and acts on intent extras: a tab, publish paths, a community URI
 * or a plain URL. Lifecycle, key, back, permission and activity-result calls are passed to the
 * view, and a CommunityManager callback feeds account and page results into it until onDestroy
 * unregisters it. onSaveInstanceState writes the global AppConfig, UserAgentConfig and login
 * values, so a recreated activity can rebuild them before the view exists.
 */
package com.garnefen.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.velrivex.common.statistics.ThirdPartyStat;
import com.velrivex.common.data.CommunityData;
import com.velrivex.common.data.UserAgentConfig;
import com.velrivex.framework.FrameworkHost;
import com.velrivex.framework.FrameworkListener;
import com.velrivex.framework.PageInfo;
import com.velrivex.framework.module.PageLoader;

import java.util.HashMap;

import org.json.JSONObject;

//完整版圈子界面
public class CommunityActivity extends AppCompatActivity {
    private Context context;
    /**
     * Holds the request built by the latest startLogin call; each login replaces it with a new
     * object.
     */
    private CommunityData.SessionRequest communityRequest;
    /**
     * Stays null on a fresh start; it is set only when the system recreates the activity with a
     * saved bundle, and it is used to replay the saved login.
     */
    private CommunityData.SavedState restoredState;
    private Handler handler = new Handler();
    private AppContext communityView;
    /**
     * Static, so one host is shared by every instance and outlives any single activity; every
     * forwarding method checks it for null, so events are silently dropped until setFrameworkHost
     * is called.
     */
    private static FrameworkHost frameworkHost;
    /**
     * Read from the launching intent and passed to the view constructor and to loadUser; when
     * true, handleIntent must find publish paths or the activity finishes.
     */
    private boolean pvgMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Saved config is restored before ThirdPartyStat.initStat and before the view is built, so both
        // see the restored AppConfig and UserAgentConfig values.
        if (savedInstanceState != null) {
            restoredState = (CommunityData.SavedState) savedInstanceState.getSerializable("restore_activity_key");
            restoreState(restoredState);
        }
        ThirdPartyStat.initStat(this);

        if (getIntent().hasExtra(AppConfig.pvgModeKey)) {
            pvgMode = getIntent().getBooleanExtra(AppConfig.pvgModeKey, false);
        }
        //1使用完整版初始化圈子
        communityView = new AppContext(this, false, pvgMode);
        //2将context view绑定到activity
        setContentView(communityView);

        //3设置监听回调
        communityView.setOnOutsideCallback(outsideCallback);

        //4恢复之前保存的登录信息
        if (restoredState != null)
            startLogin(this, restoredState.userId, restoredState.accessToken, restoredState.refreshToken, false);
        //5处理intent打开其他界面
        handleIntent(getIntent());

        // Registered last, after communityView exists, because both callback methods call into the
        // view.
        registerAccountListener();
    }

    private void registerAccountListener() {
        CommunityManager.getInstance().register(new CommunityManager.ManagerCallback() {
            @Override
            public void onAccountLoaded(final JSONObject user) {
                try {
                    // getString throws if any of the three keys is missing; the catch below
                    // swallows that, so an incomplete account object simply causes no login.
                    String userId = user.getString("user_id");
                    String accessToken = user.getString("access_token");
                    String refreshToken = user.getString("refresh_token");
                    startLogin(context, userId, accessToken, refreshToken, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageResult(int type, String[] paths, String extra) {
                // The "extra" key is always put, even with a null value, unlike the resultCode 2
                // branch of onActivityResult, which skips a null extra.
                HashMap<String, Object> resultMap = new HashMap<>();
                resultMap.put("extra", extra);
                communityView.onPageResult(type, paths, resultMap);

            }
        });
    }


    /**
     * Because the field is static, the host set here applies to every later CommunityActivity
     * until it is replaced.
     */
    public static void setFrameworkHost(FrameworkHost callback) {
        frameworkHost = callback;
    }

    /**
     * Each method relays the event to frameworkHost with this activity as context; onFinish closes
     * the activity, onStateChanged also resets the view's page, and onIndex and onTagSelected do
     * nothing.
     */
    private FrameworkListener outsideCallback = new FrameworkListener() {
        @Override
        public void onFinish(Object... args) {
            CommunityActivity.this.finish();

        }

        @Override
        public void onPageOpen(PageInfo obj) {
            if (frameworkHost != null)
                frameworkHost.onPageOpen(context, obj);
        }

        @Override
        public void onBack() {
            if (frameworkHost != null)
                frameworkHost.onBack(context);
        }

        @Override
        public void onPageClose(PageInfo obj) {
            if (frameworkHost != null)
                frameworkHost.onPageClose(context, obj);
        }

        @Override
        public void onStateChanged(boolean isExceptionOpen) {
            // The reset runs whether or not a host is set; only the notification depends on
            // frameworkHost.
            communityView.resetPage();
            if (frameworkHost != null)
                frameworkHost.onStateChanged(context, isExceptionOpen);
        }

        @Override
        public void onDataReady(HashMap<String, Object> resultMap) {
            if (frameworkHost != null)
                frameworkHost.onDataReady(context, resultMap);
        }

        @Override
        public void onDataUpdated(HashMap<String, Object> resultMap) {
            if (frameworkHost != null)
                frameworkHost.onDataUpdated(context, resultMap);
        }

        @Override
        public void onMetric(int ctrlId, int optId) {
            if (frameworkHost != null)
                frameworkHost.onMetric(context, ctrlId, optId);
        }

        @Override
        public void onItemChanged(int action, CommunityData.ItemInfo itemInfo) {
            if (frameworkHost != null)
                frameworkHost.onItemChanged(context, action, itemInfo);
        }

        @Override
        public void onIndex(int index) {
        }

        @Override
        public void onTag(String tag) {
            if (frameworkHost != null)
                frameworkHost.onTag(context, tag);
        }

        @Override
        public void onTagSelected(String tag) {
        }

        @Override
        public void onUrlLoaded(String url) {
            if (frameworkHost != null)
                frameworkHost.onUrlLoaded(context, url);
        }

        @Override
        public void onUrlChanged(String url) {
            if (frameworkHost != null)
                frameworkHost.onUrlChanged(context, url);
        }

        @Override
        public void onPostChanged(CommunityData.PostItem postItem) {
            if (frameworkHost != null)
                frameworkHost.onPostChanged(context, postItem);
        }
    };

    /*
	 * 开始登录个人账户
	 * @param userId 用户Id
	 * @param accessToken 用户令牌
	 * @param refreshToken 刷新令牌
	 * @param isChange 是否已清除本地会话
	 */
    private void startLogin(final Context context, String userId, String accessToken, String refreshToken, boolean isChange) {
        // A fresh request is built on every call; the isChange argument ends up in the request's
        // restored field, and pvgMode is passed through to the view.
        communityRequest = new CommunityData.SessionRequest();
        communityRequest.userId = userId;
        communityRequest.accessToken = accessToken;
        communityRequest.refreshToken = refreshToken;
        communityRequest.restored = isChange;
        communityView.loadUser(context, communityRequest, pvgMode);
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            // Login needs both user_id and access_token; refresh_token is optional and arrives as
            // null when absent. Without the pair, the page is reset instead.
            if (intent.hasExtra("user_id") && intent.hasExtra("access_token")) {
                String lastUserId;
                boolean isChange = false;
                // The assignment inside the condition reads the extra once; the session is cleared
                // and isChange set to true only when the extra is present, non-null and equal to
                // UserSession.getLastUserId().
                if (intent.hasExtra(AppConfig.lastUserKey) && (lastUserId = intent.getStringExtra(AppConfig.lastUserKey)) != null && lastUserId.equals(UserSession.getLastUserId())) {
                    UserSession.setLastUserId(lastUserId);
                    UserSession.clearSession(context);
                    isChange = true;
                }
                startLogin(this, intent.getStringExtra("user_id"), intent.getStringExtra("access_token"), intent.getStringExtra("refresh_token"), isChange);
            } else {
                communityView.resetPage();
            }

            if (intent.hasExtra("open_page_key")) {
                // Because hasExtra was checked first, the default of 1 applies only when the
                // stored value is not an int.
                int tabFlag = intent.getIntExtra("open_page_key", 1);
                communityView.openTab(tabFlag);
            }
            // In this mode, only the first path is handed to openPublish, together with the
            // constant 5 as given; pvgType stays 0 when its extra is absent.
            if (pvgMode) {
                String content = null;
                int pvgType = 0;
                if (intent.hasExtra("pvgType"))
                    pvgType = intent.getIntExtra("pvgType", 1);
                String[] paths = null;
                if (intent.hasExtra("pvgPaths"))
                    paths = intent.getStringArrayExtra("pvgPaths");
                String extra = null;
                if (intent.hasExtra("pvgExtra"))
                    extra = intent.getStringExtra("pvgExtra");
                if (intent.hasExtra("content"))
                    content = intent.getStringExtra("content");
                if (paths != null && paths.length > 0) {
                    communityView.openPublish(paths[0], content, pvgType, extra, 5);
                } else {
                    finish();
                    // Returning here also skips the community_uri and openCommunityPageByUrlKey
                    // handling below.
                    return;
                }
            }

            //圈子内部跳转logic进行判定是进行页面内部跳转还是内外部跳转
            if (intent.hasExtra("community_uri")) {
                String data = intent.getStringExtra("community_uri");
                handleCommunityUri(Uri.parse(data));
            }
            //如果不关心是否是圈子内部了，只需要使用openUrl
            if (intent.hasExtra("openCommunityPageByUrlKey")) {
                String url = intent.getStringExtra("openCommunityPageByUrlKey");
                communityView.openUrl(url);
            }
        }
    }

    /**
     * Reads the same fields that onSaveInstanceState writes, through two restoreConfig overloads,
     * one of them taking pageKeyD and pageKeyE.
     */
    private void restoreState(CommunityData.SavedState savedState) {
        AppConfig.restoreConfig(savedState.appKey, savedState.appSecret, savedState.schemeUrl);
        AppConfig.restorePageKeys(savedState.pageKeyA, savedState.pageKeyB, savedState.pageKeyC);
        AppConfig.restoreConfig(savedState.pageKeyD, savedState.pageKeyE);
        UserAgentConfig.restoreConfig(savedState.agentKeyA, savedState.agentKeyB, savedState.agentKeyC, savedState.agentKeyD, savedState.agentKeyE);
    }

    public void handleCommunityUri(final Uri uri) {
        if (uri != null) {
            String originUrl = uri.toString();
            if (originUrl.startsWith(AppConfig.schemeUrl)) {
                String modifyUrl = originUrl.replace(AppConfig.schemeUrl, "sns");
                String pid = uri.getQueryParameter("pid");
                if (!TextUtils.isEmpty(pid) && String.valueOf(PageLoader.PAGE_RESET_PASSWORD).equals(pid)) {
                    if (frameworkHost != null)
                        frameworkHost.onSpecialPage(context);
                } else {
                    communityView.openPage(pid, modifyUrl);
                }
            }
        }
    }


    /**
     * Clearing FLAG_FULLSCREEN on every onResume brings the status bar back if anything set
     * fullscreen while the activity was in the background.
     */
    private void showStatusBar(Activity context) {
        context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void hideStatusBar(Activity context) {
        context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request code 0 with result 1 carries a login; result 2 carries file paths. In both cases
        // control falls through to handleActivityResult below, so the view sees the result as
        // well.
        if (requestCode == 0 && resultCode == 1) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String userId = bundle.getString("user_id");
                String accessToken = bundle.getString("access_token");
                String refreshToken = bundle.getString("refresh_token");
                startLogin(context, userId, accessToken, refreshToken, false);
            }
        } else if (requestCode == 0 && resultCode == 2) {
            //将返回的文件信息交给页面处理
            Bundle bundle = data.getExtras();
            if (bundle == null) return;
            try {
                // getInt yields 0 when "pvgType" is missing; the catch keeps a malformed bundle
                // from crashing the activity.
                int pvgType = bundle.getInt("pvgType");
                //获取路径列表
                String[] paths = bundle.getStringArray("pvgPaths");
                //获取自定义extra信息
                String extra = bundle.getString("pvgExtra");
                HashMap<String, Object> resultMap = new HashMap<>();
                if (extra != null)
                    resultMap.put("extra", extra);
                communityView.onPageResult(pvgType, paths, resultMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The view gets the first chance at every result; super runs only when the view reports
        // that it did not handle it.
        if (!communityView.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        communityView.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        showStatusBar((Activity) context);
        communityView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        communityView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        communityView.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The view's restore hook is tied to onRestart, so it runs only when the activity returns
        // from a stopped state, not on first creation.
        communityView.onRestore();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        communityView.onClose();
        // Drops the account callback registered in onCreate, which refers to this activity's view.
        CommunityManager.getInstance().unregister();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i("aaa", "onSaveInstanceState: ");
        //保存整个上下文用于恢复
        CommunityData.SavedState savedState = new CommunityData.SavedState();
        //保存配置信息
        savedState.appKey = AppConfig.appKey;
        savedState.appSecret = AppConfig.appSecret;
        savedState.agentKeyA = UserAgentConfig.agentKeyA;
        savedState.pageKeyA = AppConfig.pageKeyA;
        savedState.pageKeyB = AppConfig.pageKeyB;
        savedState.pageKeyC = AppConfig.pageKeyC;
        savedState.pageKeyD = AppConfig.pageKeyD;
        savedState.pageKeyE = AppConfig.pageKeyE;
        savedState.agentKeyD = UserAgentConfig.agentKeyD;
        savedState.agentKeyB = UserAgentConfig.agentKeyB;
        savedState.agentKeyC = UserAgentConfig.agentKeyC;
        savedState.schemeUrl = AppConfig.schemeUrl;
        savedState.agentKeyE = UserAgentConfig.agentKeyE;

        // Login values come from Configure, not from communityRequest.
        savedState.userId = Configure.getLoginUid();
        savedState.accessToken = Configure.getLoginToken();
        savedState.refreshToken = Configure.getRefreshToken();
        // This key must match the one read back in onCreate.
        outState.putSerializable("restore_activity_key", savedState);

    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the activity closes only when the view reports
        // onFinish to outsideCallback.
        communityView.onBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The view decides first; only keys it declines reach the default handling, and onKeyUp
        // below works the same way.
        if (communityView.onActivityKeyDown(keyCode, event))
            return true;
        else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (communityView.onActivityKeyUp(keyCode, event))
            return true;
        else
            return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results always reach the view after the default handling.
        communityView.handlePermissions(requestCode, permissions, grantResults);
    }

}
