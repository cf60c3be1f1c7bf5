/*
 * Shows only the publish page. onCreate builds an AppContext with its one-argument constructor and
 * attaches a listener. It optionally logs in from intent extras, then opens the publish page for
 * the first entry of "pvgPaths", finishing at once if there is none. The listener ignores most
 * events; onFinish hands its boolean first argument back to the caller as "publish_result_key"
 * with result code 3, then closes. Lifecycle, key, back and activity-result calls are passed to
 * the view, and no state is saved across recreation.
 */
package com.garnefen.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.velrivex.common.data.CommunityData;
import com.velrivex.framework.FrameworkListener;
import com.velrivex.framework.PageInfo;

import java.util.HashMap;

//圈子发布界面
public class PublishShowActivity extends AppCompatActivity {
    private Context context;

    /**
     * Created in onCreate and used by every later callback, so none of them may run before
     * onCreate.
     */
    private AppContext pageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        pageView = new AppContext(this);
        //2将context view绑定到activity
        setContentView(pageView);

        //3设置监听回调
        pageView.setOnOutsideCallback(callback);

        handleIntent(getIntent());
    }


  /*
     * 开始登录个人账户
     * @param userId 用户Id
     * @param accessToken 用户令牌
     * @param refreshToken 刷新令牌
     */

    private void startLogin(final Context context, String userId, String accessToken, String refreshToken) {
        // Unlike the CommunityActivity version, the restored flag is never set, and loadUser
        // always gets false as its third argument.
        CommunityData.SessionRequest request = new CommunityData.SessionRequest();
        request.userId = userId;
        request.accessToken = accessToken;
        request.refreshToken = refreshToken;
        pageView.loadUser(context, request, false);
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            // Login needs both user_id and access_token; a missing refresh_token is passed as
            // null.
            if (intent.hasExtra("user_id") && intent.hasExtra("access_token")) {
                startLogin(this, intent.getStringExtra("user_id"), intent.getStringExtra("access_token"), intent.getStringExtra("refresh_token"));
            }

            int pvgType = 0;
            // pvgType stays 0 when the extra is absent; the default of 1 applies only when the
            // extra holds a non-int value.
            if(intent.hasExtra("pvgType"))
                pvgType = intent.getIntExtra("pvgType",1);

            String[] paths = null;
            if(intent.hasExtra("pvgPaths"))
                paths = intent.getStringArrayExtra("pvgPaths");

            String extra = null;
            if(intent.hasExtra("pvgExtra"))
                extra = intent.getStringExtra("pvgExtra");

            String content = null;
            if(intent.hasExtra("content"))
                content = intent.getStringExtra("content");

            // Only the first path is used and later entries are ignored; the constant 5 is passed
            // exactly as in CommunityActivity.
            if(paths != null && paths.length > 0)
            {
                pageView.openPublish(paths[0], content, pvgType, extra, 5);
            }
            else
                finish();
        }
    }



    private void showStatusBar(Activity context) {
        context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void hideStatusBar(Activity context) {
        context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Every result goes to the view first; super runs only when the view declines it.
        if (!pageView.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        pageView.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears fullscreen on each resume, so the status bar shows while publishing.
        showStatusBar((Activity) context);
        pageView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pageView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        pageView.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        pageView.onRestore();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pageView.onClose();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so leaving depends on the view triggering onFinish,
        // which also sets the result.
        pageView.onBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (pageView.onActivityKeyDown(keyCode, event))
            return true;
        else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (pageView.onActivityKeyUp(keyCode, event))
            return true;
        else
            return super.onKeyUp(keyCode, event);
    }


    private FrameworkListener callback = new FrameworkListener() {
        @Override
        public void onFinish(Object... args) {
            // The result is false when no arguments are given; a non-Boolean first argument makes
            // the cast throw, and a null one fails when unboxed.
            boolean result = false;
            if (args != null && args.length > 0) {
                result = (Boolean) args[0];
            }
            Intent intent = new Intent();
            intent.putExtra("publish_result_key", result);
            // Callers read result code 3 together with the boolean under "publish_result_key".
            PublishShowActivity.this.setResult(3, intent);
            PublishShowActivity.this.finish();
        }

        @Override
        public void onPageOpen(PageInfo obj) {

        }

        @Override
        public void onBack() {

        }

        @Override
        public void onPageClose(PageInfo obj) {

        }

        @Override
        public void onStateChanged(boolean isExceptionOpen) {
            // This is the only event besides onFinish that acts: it resets the page, while all the
            // other events are dropped because this screen has no FrameworkHost.
            pageView.resetPage();

        }

        @Override
        public void onDataReady(HashMap<String, Object> resultMap) {

        }

        @Override
        public void onDataUpdated(HashMap<String, Object> resultMap) {

        }

        @Override
        public void onMetric(int ctrlId, int optId) {

        }

        @Override
        public void onItemChanged(int action, CommunityData.ItemInfo itemInfo) {

        }

        @Override
        public void onIndex(int index) {

        }

        @Override
        public void onTag(String tag) {

        }

        @Override
        public void onTagSelected(String tag) {

        }

        @Override
        public void onUrlLoaded(String url) {

        }

        @Override
        public void onUrlChanged(String url) {

        }

        @Override
        public void onPostChanged(CommunityData.PostItem postItem) {

        }


    };

}
