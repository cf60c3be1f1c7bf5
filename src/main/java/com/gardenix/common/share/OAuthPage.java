/*
 * Hosts a web login flow in a full-size WebView and reports its outcome through
 * OAuthResultListener. startOauth stores the callback prefix and the listener, then loads the
 * authorization URL. The inner Client checks each navigation and hands any URL that starts with
 * the success scheme or the callback prefix to the listener, or null after a load error.
 * ChromeClient drives the thin progress bar and the title text. A back press ends the flow with
 * onCancel once a listener is set, and onClose stops and destroys the WebView.
 */
package com.gardenix.common.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.PLog;
import com.garnefen.circle.R;
import com.gardenix.ctrls.ImageButton;
import com.gardenix.framework.BasePage;
import com.gardenix.utils.Utils;

public class OAuthPage extends BasePage {

    /**
     * Created in initialize and set to null by onClose; the return button dereferences it, so
     * nothing may use the page after onClose.
     */
    private WebView mWebView;
    private ProgressBar mProgressBar;

    private OAuthResultListener mOAuthResultListener;
    /**
     * Callback prefix from startOauth, null until then; the Client checks pass it to
     * url.startsWith, which throws for null, so startOauth must run before any page loads.
     */
    private String mCbUrl;

    private ImageButton mBtnReturn, mBtnClose;
    private TextView mTitle;

    /**
     * Each constructor builds the same view tree through initialize after BasePage's own setup.
     */
    public OAuthPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public OAuthPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public OAuthPage(Context context) {
        super(context);
        initialize(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initialize(Context context) {
        // Builds a white vertical column: a hidden top bar, then the progress bar, then the
        // WebView filling the rest.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(0xFFFFFFFF);
        addView(mainLayout, linearParams);

        LinearLayout.LayoutParams linearParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        FrameLayout topBarlayout = new FrameLayout(context);
        mainLayout.addView(topBarlayout, linearParams1);
        // The top bar is built GONE, so the title and the back and close buttons stay hidden until
        // its visibility is changed; the fixed ids 1 to 4 tag the bar, the two buttons and the
        // progress bar.
        topBarlayout.setId(1);
        topBarlayout.setVisibility(View.GONE);

        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        frameParams.gravity = Gravity.LEFT;
        ImageView mImgTitleBarBg = new ImageView(context);
        mImgTitleBarBg.setBackgroundResource(R.drawable.framework_top_bar_bg);
        topBarlayout.addView(mImgTitleBarBg, frameParams);

        FrameLayout.LayoutParams frameParams1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        frameParams1.gravity = Gravity.CENTER;
        mTitle = new TextView(context);
        mTitle.setTextColor(0xFFFFFFFF);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        // TextView applies this filter in setText, so a page title longer than 10 characters shows
        // only its first 10.
        InputFilter[] filters = {new LengthFilter(10)};
        mTitle.setFilters(filters);
        topBarlayout.addView(mTitle, frameParams1);

        FrameLayout.LayoutParams frameParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        frameParams2.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
        frameParams2.leftMargin = Utils.getRealPixel2(10);
        mBtnReturn = new ImageButton(context);
        mBtnReturn.setBackgroundResource(R.drawable.framework_back_btn);
        topBarlayout.addView(mBtnReturn, frameParams2);
        mBtnReturn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back through the WebView history first; only on the first page does it
                // fall through to the host Activity, so the context must be an Activity or the
                // cast throws.
                if(mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    Activity act = (Activity)getContext();
                    act.onBackPressed();
                }
            }
        });
        mBtnReturn.setId(2);

        FrameLayout.LayoutParams frameParams3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        frameParams3.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
        frameParams3.rightMargin = Utils.getRealPixel2(10);
        mBtnClose = new ImageButton(context);
        mBtnClose.setBackgroundResource(R.drawable.framework_cancel2_btn);
        topBarlayout.addView(mBtnClose, frameParams3);
        mBtnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close skips the WebView history and goes straight to the Activity's back
                // handling.
                Activity act = (Activity)getContext();
                act.onBackPressed();
            }
        });
        mBtnClose.setId(3);

        // Height is 5 units scaled by Utils.getRealPixel2; the 0 to 100 range matches the progress
        // values ChromeClient receives.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(5));
        mProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        mProgressBar.setMinimumHeight(3);
        mProgressBar.setId(4);
        mainLayout.addView(mProgressBar, params);
        mProgressBar.setVisibility(GONE);

        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mWebView = new WebView(context);
        mainLayout.addView(mWebView, params);

        // Mode 0 is Context.MODE_PRIVATE, so the app cache and the web database live in
        // app-private directories named webcache and webdatabase.
        String appCacheDir = context.getDir("webcache", 0).getPath();
        mWebView.getSettings().setAppCachePath(appCacheDir);
        // Cap of 1024*1024*20 = 20,971,520 bytes for the application cache.
        mWebView.getSettings().setAppCacheMaxSize(1024*1024*20);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        // JavaScript and DOM storage are enabled for the login pages; the @SuppressLint on
        // initialize silences the lint warning this call raises.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        String databasePath = context.getDir("webdatabase", 0).getPath();
        mWebView.getSettings().setDatabasePath(databasePath);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setSaveFormData(true);
        mWebView.getSettings().setSavePassword(true);

        mWebView.requestFocus();
        mWebView.setVerticalScrollBarEnabled(false);
        // Client decides which URLs end the flow; ChromeClient only handles progress, title and
        // JavaScript dialogs.
        mWebView.setWebViewClient(new Client());
        mWebView.setWebChromeClient(new ChromeClient());
    }

    /**
     * Listener and prefix are stored before loadUrl, since the Client callbacks fired by the load
     * read both.
     */
    public void startOauth(String oauthUrl, String cbUrl, OAuthResultListener l) {
        mOAuthResultListener = l;
        mCbUrl = cbUrl;
        mWebView.loadUrl(oauthUrl);
    }

    @Override
    public boolean onBack() {
        // Reports the back press as handled (true) only when a listener is set, after telling it
        // onCancel; before startOauth it returns false.
        boolean ret = false;
        if(mOAuthResultListener != null) {
            mOAuthResultListener.onCancel();
            ret = true;
        }
        return ret;
    }

    @Override
    public void onRestore() {

    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Stops any load and destroys the WebView, then drops the reference; the null check lets
     * onClose run a second time without failing.
     */
    @Override
    public void onClose() {
        super.onClose();
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.destroyDrawingCache();
            mWebView.destroy();
            mWebView = null;
        }
    }

    private class Client extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            PLog.out("shouldOverrideUrlLoading:" + url);

            boolean ret = false;
            if(url.startsWith("fbconnect://success") || url.startsWith(mCbUrl) || url.startsWith("http://" + mCbUrl)) {
                mOAuthResultListener.onResult(url);
                ret = true;
            } else
                ret = super.shouldOverrideUrlLoading(view, url);
            return ret;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            PLog.out("onPageStarted:" + url);
            // The same test runs again on page start and on page finish, so one callback URL can
            // reach onResult up to three times and the listener has to cope with repeats.
            if(url.startsWith("fbconnect://success") || url.startsWith(mCbUrl) || url.startsWith("http://" + mCbUrl)) {
                mOAuthResultListener.onResult(url);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load instead of continuing past it.
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            PLog.out("onPageFinished:" + url);
            if(url.startsWith("fbconnect://success") || url.startsWith(mCbUrl) || url.startsWith("http://" + mCbUrl)) {
                mOAuthResultListener.onResult(url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            PLog.out("onReceivedError:" + description);
            super.onReceivedError(view, errorCode, description, failingUrl);
            // onResult(null) signals a failed load, separate from the onCancel path.
            mOAuthResultListener.onResult(null);
        }
    }


    private class ChromeClient extends WebChromeClient {

        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Below 100 the bar shows the current percentage; at 100 it hides, so it is visible
            // only while a page is loading.
            if(newProgress < 100) {
                mProgressBar.setVisibility(VISIBLE);
                mProgressBar.setProgress(newProgress);
            } else {
                mProgressBar.setVisibility(GONE);
            }
        }

        public void onReceivedTitle(WebView view, String title) {
            // A null title leaves the previous text in place.
            if(title != null)
                mTitle.setText(title);
            super.onReceivedTitle(view, title);
        }


        /**
         * The JavaScript dialog and timeout hooks all defer to WebChromeClient's default
         * behaviour.
         */
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }


        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                                  JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        public boolean onJsBeforeUnload(WebView view, String url, String message, final JsResult result) {
            return super.onJsBeforeUnload(view, url, message, result);
        }

        public boolean onJsTimeout() {
            return super.onJsTimeout();
        }
    }

    /**
     * onCancel comes from onBack; onResult gets a matching callback URL, possibly more than once,
     * or null after a load error.
     */
    public interface OAuthResultListener {
        void onCancel();
        void onResult(String url);
    }
}
