/*
 * A pull-down detail page that shows an activity's HTML inside a WebView hosted in a draggable
 * VerticalScrollLayout, over a black mask that fades as the layout is dragged down. The
 * constructors build the view tree, bind the scroll and touch listeners, scroll to the top, then
 * apply app-type tweaks. setWebPageData installs a JavaScript bridge for photo and link taps,
 * loads the composed HTML, and picks between the join button and the bottom tip strip. Dragging
 * far enough, or tapping close, leads toward the navigator's back action. Fullscreen video is
 * moved into the window's decor view, and onClose tears down the WebView and any pending handler
 * work.
 */
package com.velrivex.common.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.res.R;
import com.velrivex.common.data.UserAgentConfig;
import com.velrivex.common.statistics.ActionTracker;
import com.velrivex.ctrls.CustomWebview;
import com.velrivex.ctrls.VerticalScrollLayout;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.common.friendpage.photoview.ImageBroser;
import com.garnefen.circle.AppConfig;
import com.garnefen.circle.AppContext;

import java.lang.reflect.Field;
import java.util.HashMap;
import com.velrivex.utils.Utils;
import com.garnefen.circle.ViewOnClickAction;

public class ActivityDetailInfoWebPage172 extends BasePage {
    /**
     * Shared by every instance: the fullscreen container fills the decor view, and the custom
     * video view fills the container.
     */
    protected static final FrameLayout.LayoutParams fullScreenParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    private ImageView cameraIcon;
    private RelativeLayout bottomTipLayout;
    private TextView bottomTipText;
    private VerticalScrollLayout scrollLayout;
    private CustomWebview webView;
    private View customView;
    private FrameLayout fullscreenContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private ImageView closeButton;
    private RelativeLayout joinLayout;
    private TextView joinText;
    private JoinClickListener onJoinClick;
    /**
     * The values -1 and -2 equal ViewGroup.LayoutParams.MATCH_PARENT and WRAP_CONTENT.
     */
    private int matchParent = -1;
    private int wrapContent = -2;
    /**
     * Bound to the looper of the thread that builds the page. Bridge callbacks post navigation
     * through it so page changes run on that thread. onClose clears it.
     */
    private Handler handler = new Handler();
    private ImageView maskView;
    /**
     * Written by the scroll listener as y >= 0. While false, the WebView's touch listener swallows
     * every touch.
     */
    private boolean atTop = true;
    /**
     * Mask opacity when the layout is fully up. It scales down linearly with the drag ratio, so a
     * ratio of 0.5 gives 0.3 * 0.5 = 0.15.
     */
    private float maskAlpha = 0.3F;

    public ActivityDetailInfoWebPage172(Context context) {
        super(context);
        init(context);
    }

    public ActivityDetailInfoWebPage172(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ActivityDetailInfoWebPage172(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * createViews must run first, because the listeners and applyBeautySettings dereference
     * scrollLayout, webView and cameraIcon.
     */
    private void init(Context context) {
        createViews(context);
        bindListeners(context);
        scrollLayout.scrollToTop();
        applyBeautySettings();
    }

    private void createViews(final Context context) {
        // Transparent background, so only the translucent mask sits between this page and whatever
        // lies behind it.
        this.setBackgroundColor(0);
        RelativeLayout.LayoutParams layoutParams = null;
        maskView = new ImageView(context);
        maskView.setBackgroundColor(0xFF000000);
        maskView.setAlpha(maskAlpha);
        layoutParams = new RelativeLayout.LayoutParams(matchParent, matchParent);
        addView(maskView, layoutParams);

        scrollLayout = new VerticalScrollLayout(context);
        scrollLayout.setDragable(true);
        scrollLayout.setHasFling(false);
        scrollLayout.setYPosition(-scrollLayout.getHeight());
        layoutParams = new RelativeLayout.LayoutParams(matchParent, matchParent);
        scrollLayout.setAnimationParams(300, 0.1f, 2f);
        addView(scrollLayout, layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(matchParent, matchParent);
        webView = new CustomWebview(context);
        // The WebView is added before the close button, the join button and the tip strip.
        // RelativeLayout draws children in add order, so those controls sit above the page
        // content.
        scrollLayout.addView(webView, layoutParams);
        webView.getSettings().setLoadsImagesAutomatically(true);
        DownloadHandler downloadHander = new DownloadHandler();
        webView.setDownloadListener(downloadHander);
        WebChromeClient wc = new WebChromeClient();
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setUseWideViewPort(false);
        // A fixed 100% text zoom keeps the system font-size setting from rescaling the page text.
        webSettings.setTextZoom(100);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        // The chrome client, and with it fullscreen video through showCustomView, is installed
        // only when the device brand differs from the one named here. On that brand the WebView
        // keeps its default chrome handling.
        if (!Build.BRAND.toUpperCase().trim().equals("LEECO")) {
            webView.setWebChromeClient(wc);
            // Replaces wc set on the line above, so only this anonymous client is active.
            webView.setWebChromeClient(new WebChromeClient() {
                // Supplies an empty, full-size frame as the view shown while video loads.
                public View getVideoLoadingProgressView() {
                    FrameLayout frameLayout = new FrameLayout(context);
                    frameLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    return frameLayout;
                }

                @Override
                public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                    showCustomView(view, callback);
                }

                @Override
                public void onHideCustomView() {
                    hideCustomView();
                }
            });
        }

        // Returning true consumes long presses, so the WebView's own long-press handling never
        // starts.
        webView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // Close button is pinned to the top-right corner with 28 scaled pixels of margin on both
        // sides.
        layoutParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        layoutParams.rightMargin = Utils.getRealPixel(28);
        layoutParams.topMargin = Utils.getRealPixel(28);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeButton = new ImageView(context);
        closeButton.setBackgroundResource(R.drawable.arrow_close_icon_selector);
        closeButton.setOnClickListener(clickListener);
        scrollLayout.addView(closeButton, layoutParams);

        // Join button: 280 scaled pixels wide, centred 40 above the bottom edge. It stays GONE
        // until setWebPageData finds a joinable state.
        joinLayout = new RelativeLayout(context);
        layoutParams = new RelativeLayout.LayoutParams(Utils.getRealPixel(280), wrapContent);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.bottomMargin = Utils.getRealPixel(40);
        joinLayout.setOnClickListener(clickListener);
        joinLayout.setClickable(true);
        joinLayout.setVisibility(GONE);
        scrollLayout.addView(joinLayout, layoutParams);

        // The background image and the icon-plus-label row are both centred in joinLayout, so the
        // label is drawn on top of the image.
        RelativeLayout.LayoutParams ly = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        ly.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageView icon = new ImageView(context);
        icon.setImageResource(R.drawable.circle_activity_join_selector);
        AppConfig.applyTheme(icon);
        joinLayout.addView(icon, ly);

        ly = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        ly.addRule(RelativeLayout.CENTER_IN_PARENT);
        LinearLayout joinContent = new LinearLayout(context);
        joinContent.setOrientation(LinearLayout.HORIZONTAL);
        joinLayout.addView(joinContent, ly);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        lp.gravity = Gravity.CENTER_VERTICAL;
        cameraIcon = new ImageView(context);
        cameraIcon.setBackgroundResource(R.drawable.circle_activity_camera_selector);
        joinContent.addView(cameraIcon, lp);
        lp = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.leftMargin = Utils.getRealPixel(10);
        joinText = new TextView(context);
        joinText.setText(context.getString(R.string.activity_immediately_join));
        joinText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        joinText.setTextColor(0xffffffff);
        joinContent.addView(joinText, lp);
        // Full-width strip along the bottom. Being clickable, it absorbs taps so they don't pass
        // through to the WebView underneath.
        bottomTipLayout = new RelativeLayout(context);
        layoutParams = new RelativeLayout.LayoutParams(matchParent, Utils.getRealPixel_h(100));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomTipLayout.setBackgroundColor(0xfff5f5f5);
        bottomTipLayout.setAlpha(0.96f);
        bottomTipLayout.setVisibility(GONE);
        bottomTipLayout.setClickable(true);
        scrollLayout.addView(bottomTipLayout, layoutParams);
        bottomTipText = new TextView(context);
        bottomTipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        bottomTipText.setTextColor(0xff5a5a5a);
        layoutParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bottomTipLayout.addView(bottomTipText, layoutParams);
    }

    void bindListeners(final Context context) {
        scrollLayout.setOnScrollListener(new VerticalScrollLayout.OnScrollListener() {

            @Override
            public void onScrolled(int y, int maxY, float positionRatio) {
                // y below zero means the layout has been moved off its resting top position.
                atTop = y >= 0;
                maskView.setAlpha(maskAlpha * (1f - positionRatio));
                // A ratio of 1 or more means the layout reached its end position, and that closes
                // the page through the navigator.
                if (positionRatio >= 1.0) AppContext.pageNavigator.onBack();
            }
        });

        webView.setCustomOnScrollListener(new CustomWebview.ScrollListener() {
            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {
                // The layout may be dragged only while the WebView content is scrolled to its very
                // top (t == 0). So a downward swipe first scrolls the content, and only drags the
                // layout once the content cannot scroll further.
                scrollLayout.setDragable(t == 0);
            }
        });
        webView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true stops the WebView from handling the event, which blocks page
                // interaction while the layout is displaced.
                return !atTop;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    /**
     * Only one custom view is kept at a time; a second request is dismissed at once through its
     * own callback. The cast assumes the context is an Activity and that its decor view is a
     * FrameLayout.
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        FrameLayout mContentView = (FrameLayout) ((Activity) getContext()).getWindow().getDecorView();
        fullscreenContainer = new FullscreenFrameLayout(getContext());
        fullscreenContainer.addView(view, fullScreenParams);
        // Adding to the decor view rather than to this page lets the video cover the whole window,
        // including areas outside this layout.
        mContentView.addView(fullscreenContainer, fullScreenParams);
        customView = view;
        setStatusBarVisibility(false);
        // Kept so hideCustomView can tell the WebView when the fullscreen view has gone.
        customViewCallback = callback;
    }

    /**
     * Does nothing when no custom view is shown. Otherwise it undoes showCustomView in reverse:
     * restore the status bar, detach the container, clear both references, then notify the
     * WebView.
     */
    private void hideCustomView() {
        if (customView == null) {
            return;
        }
        // Hide the custom view.
        setStatusBarVisibility(true);
        FrameLayout decor = (FrameLayout) ((Activity) getContext()).getWindow().getDecorView();
        decor.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        // Show the content view.
        webView.setVisibility(View.VISIBLE);
    }

    private void setStatusBarVisibility(boolean visible) {
        // FLAG_FULLSCREEN is the mask passed to setFlags, so a value of 0 clears that one flag and
        // leaves all other window flags as they were.
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        ((Activity) getContext()).getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * A null argument only hides the join button; nothing is loaded and no bridge is added.
     */
    public void setWebPageData(final ApiModels.ActivityInfo activityInfo) {
        if (activityInfo == null) {
            joinLayout.setVisibility(GONE);
        } else {
            final JsToAndroidInterface jtai = new JsToAndroidInterface();
            jtai.setOnClickListener(new JsToAndroidInterface.OnPhotoClickListener() {
                @Override
                public void onPhotoClick(final int i) {
                    Utils.hideInput((Activity) getContext());
                    // Taps are ignored when there are no images. Otherwise the browser opens at
                    // index i of the image array.
                    if (activityInfo.images != null && activityInfo.images.length > 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ImageBroser browser = new ImageBroser(getContext());
                                browser.setImages(activityInfo.images, i);
                                AppContext.pageNavigator.openPage(browser);
                            }
                        });
                    }
                }

                @Override
                public void onLinkClick(final String text) {
                    Utils.hideInput((Activity) getContext());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The link text is trimmed of surrounding whitespace before the
                            // navigator opens it.
                            AppContext.pageNavigator.openUrl(text.trim());
                        }
                    });
                }
            });
            // Registered before loadDataWithBaseURL, because a WebView exposes added interfaces to
            // pages loaded after the call. Page script reaches it under the name clickOnAndroid.
            webView.addJavascriptInterface(jtai, "clickOnAndroid");
            // HTML is built only when both title and content are non-empty. Title and summary are
            // escaped, while content is appended as raw markup; a null summary gives an empty
            // paragraph. For example, title "A&B" with no summary yields "<h3>A&amp;B</h3><p></p>"
            // followed by the content.
            if (!TextUtils.isEmpty(activityInfo.content) && !TextUtils.isEmpty(activityInfo.title)) {
                String content = Utils.getFullHtmlData("<h3>" + TextUtils.htmlEncode(activityInfo.title) + "</h3><p>"
                        + TextUtils.htmlEncode(activityInfo.summary == null ? "" : activityInfo.summary) + "</p>" + activityInfo.content, null, null);
                if (!TextUtils.isEmpty(content)) {
                    // The asset base URL lets relative references in the HTML resolve against the
                    // app's assets.
                    webView.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", "");
                }
            }
            if (!TextUtils.isEmpty(activityInfo.joinButtonText)) {
                joinText.setText(activityInfo.joinButtonText);
            }
            // Only two state pairs change visibility: joinState 1 with status 1 shows the join
            // button, and joinState 0 with any status other than 1 hides it and shows the tip if
            // endText is set. Any other pair leaves the views as they were.
            if (activityInfo.joinState == 1 && activityInfo.status == 1) {
                bottomTipLayout.setVisibility(GONE);
                joinLayout.setVisibility(VISIBLE);
            } else if (activityInfo.joinState == 0 && activityInfo.status != 1) {
                joinLayout.setVisibility(GONE);
                if (!TextUtils.isEmpty(activityInfo.endText)) {
                    bottomTipText.setText(activityInfo.endText);
                    bottomTipLayout.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * Sets a static sConfigCallback field inside the platform's WebView internals to null,
     * reaching it by reflection. Below SDK 16 it walks WebView, then mWebViewCore, then
     * mBrowserFrame; from 16 it loads BrowserFrame by name. A missing class or field, or a denied
     * access, is silently ignored.
     */
    public void releaseAllWebViewCallback() {
        if (Build.VERSION.SDK_INT < 16) {
            try {
                Field field = WebView.class.getDeclaredField("mWebViewCore");
                field = field.getType().getDeclaredField("mBrowserFrame");
                field = field.getType().getDeclaredField("sConfigCallback");
                field.setAccessible(true);
                field.set(null, null);
            } catch (NoSuchFieldException ignored) {
            } catch (IllegalAccessException ignored) {
            }
        } else {
            try {
                Class sConfigCallback = Class.forName("android.webkit.BrowserFrame");
                Field sConfigCallbackField = sConfigCallback.getDeclaredField("sConfigCallback");
                if (sConfigCallbackField != null) {
                    sConfigCallbackField.setAccessible(true);
                    sConfigCallbackField.set(null, null);
                }
            } catch (NoSuchFieldException ignored) {
            } catch (ClassNotFoundException ignored) {
            } catch (IllegalAccessException ignored) {
            }
        }
    }

    private class DownloadHandler implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            // Downloads are handed to the system as an ACTION_VIEW intent on the URL, so another
            // app handles the file.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            getContext().startActivity(intent);
        }
    }

    /**
     * Black backdrop for fullscreen video. Because onTouchEvent always returns true, touches that
     * reach it stop here and don't fall through to the page below.
     */
    static class FullscreenFrameLayout extends FrameLayout {
        public FullscreenFrameLayout(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            // Eat the event
            return true;
        }
    }

    /**
     * appType 2 appends a product tag and UserAgentConfig.appVersion to the WebView's existing
     * user agent; appType 3 swaps the camera icon drawable. Any other value changes nothing.
     */
    private void applyBeautySettings() {
        if (AppConfig.appType == 2) {
            webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " beautyCamera/" + UserAgentConfig.appVersion);
        }
        if(AppConfig.appType == 3) {
            cameraIcon.setBackgroundResource(R.drawable.circle_activity_camera_selector_jane);
        }
    }

    /**
     * Stores the callback fired after a tracked join tap; it may be null, and later calls replace
     * earlier ones.
     */
    public void setOnClickActivityJoinBtn(JoinClickListener t) {
        this.onJoinClick = t;
    }

    /**
     * Compares the view by identity against the fields, because one listener serves both the close
     * button and the join button.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view == closeButton) {
                ActionTracker.track(R.string.活动_活动详情_详情页面_点击返回);
                // Moves the layout toward its bottom end, the position that makes the scroll
                // listener close the page.
                scrollLayout.scrollToBottom();
            }
            if (view == joinLayout) {
                // When this gate returns false, the tap is dropped before any tracking or
                // callback.
                if (!ViewOnClickAction.viewOnClick(R.integer.活动详情页_点击立即参与)) {
                    return;
                }
                ActionTracker.track(R.string.活动_活动详情_详情页面_点击立即参与);
                if (onJoinClick != null) onJoinClick.onJoinClick();
            }
        }
    };

    public static interface JoinClickListener {
        public void onJoinClick();
    }

    @Override
    public void onPageResult(int requestID, String[] filePaths, HashMap<String, Object> params) {
        super.onPageResult(requestID, filePaths, params);
        // Forwards the result as an event only when at least one path came back. filePaths must
        // not be null.
        if (filePaths.length > 0) {
            Event.sendEvent(EventId.ACTIVITY_OUTSIDE_CAMERA_RESULT, requestID, filePaths, params);
        }
    }

    @Override
    public void onClose() {
        // Teardown order: detach the WebView's children, destroy it, clear the static callback,
        // then drop queued handler runnables so no posted navigation runs after close.
        super.onClose();
        webView.removeAllViews();
        webView.destroy();
        releaseAllWebViewCallback();
        handler.removeCallbacksAndMessages(null);//移除所有消息
    }
}
