/*
 * Builds a page with a top bar holding a centred title and a back button, and a WebView below it
 * that is wired to JavascriptWebViewBridge. Titles the page reports fill the bar through the
 * chrome client unless loadUrl pinned one. onBack steps back through the WebView history before
 * letting the page close. onClose closes the bridge before destroying the WebView.
 */
package com.velrivex.common.webview;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;
import com.garnefen.circle.AppContext;

/**
 * 内置浏览器页（PageLoader.PAGE_WEB）：顶栏（返回、标题）加网页。
 * 打开后用 callMethod("loadUrl", 地址[, 标题]) 加载；没给标题时显示网页自己的标题。
 * 网页里 circle:// 的链接交给 XAlien 打开对应的页面。
 */
public class WebViewPage extends BasePage {
	private TextView mTitle;
	private WebView mWebView;
	private JavascriptWebViewBridge mBridge;
	/**
	 * True once loadUrl was given a non-empty title; it stops page-reported titles from replacing
	 * that title.
	 */
	private boolean mFixedTitle = false;

	public WebViewPage(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		setBackgroundColor(0xffffffff);

		RelativeLayout topBar = new RelativeLayout(context);
		// The WebView's BELOW rule refers to this id, so both must use the same one.
		topBar.setId(R.id.setting_topbar);
		topBar.setBackgroundResource(R.drawable.framework_top_bar_bg);
		addView(topBar, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100)));

		mTitle = new TextView(context);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		mTitle.setTextColor(0xff333333);
		mTitle.setSingleLine(true);
		// Caps the width so a long single-line title is cut off rather than spreading across the
		// whole bar.
		mTitle.setMaxWidth(Utils.getRealPixel2(500));
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		topBar.addView(mTitle, titleParams);

		ImageView back = new ImageView(context);
		back.setImageDrawable(Utils.newSelector(context, R.drawable.framework_back_normal, R.drawable.framework_back_hover));
		// Casts the context, so the page must be created with an Activity context or the click
		// throws.
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) getContext()).onBackPressed();
			}
		});
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backParams.addRule(RelativeLayout.CENTER_VERTICAL);
		topBar.addView(back, backParams);

		mWebView = new WebView(context);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (!mFixedTitle && title != null) {
					mTitle.setText(title);
				}
			}
		});
		mBridge = new JavascriptWebViewBridge(context, mWebView);
		mBridge.setPageLoadListener(new JavascriptWebViewBridge.OnPageLoadListener() {
			@Override
			public void onPageFinish(String url) {
			}

			@Override
			public void onPageStarted(String url) {
				// Both spellings of the scheme are matched, and the link goes to
				// AppContext.openLink; the WebView's own load is not stopped here.
				if (url.startsWith("circle://") || url.startsWith("Circle://")) {
					AppContext.openLink(url);
				}
			}
		});
		RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		webParams.addRule(RelativeLayout.BELOW, R.id.setting_topbar);
		addView(mWebView, webParams);
	}

	public void loadUrl(String url) {
		mWebView.loadUrl(url);
	}

	public void loadUrl(String url, String title) {
		// A null or empty title clears the pin, so the next title the page reports shows again.
		mFixedTitle = title != null && title.length() > 0;
		if (mFixedTitle) {
			mTitle.setText(title);
		}
		mWebView.loadUrl(url);
	}

	@Override
	public boolean onBack() {
		// Returning true consumes the back press after stepping back in history; false lets the
		// page itself close.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return false;
	}

	@Override
	public void onClose() {
		// The bridge is closed before the WebView is destroyed, then the base page finishes its
		// close.
		mBridge.close();
		mWebView.destroy();
		super.onClose();
	}
}
