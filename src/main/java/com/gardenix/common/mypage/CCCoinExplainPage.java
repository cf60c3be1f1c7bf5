/*
 * Shows a web page inside a framework page. setData checks the URL, then initialize inflates a
 * layout, configures its WebView and loads the URL. A WebViewClient keeps navigation inside that
 * WebView and shows a progress dialog from page start to page finish, and the back key steps back
 * through the WebView's history before falling through to the default handling.
 */
package com.gardenix.common.mypage;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garnefen.circle.R;
import com.gardenix.common.friendpage.DialogUtils;
import com.gardenix.framework.BasePage;

public class CCCoinExplainPage extends BasePage {
	
	private WebView mWebView;

	private ImageView ivBack;
	private ProgressDialog dialog;

	public CCCoinExplainPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CCCoinExplainPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CCCoinExplainPage(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);
	}

	public void setData(String url) {
		// Only a non-empty URL builds the view; an empty or null one shows a toast and leaves the
		// page without a WebView.
		if (TextUtils.isEmpty(url)) {
			DialogUtils.showToast(getContext(), "获取失败", 0, 0);
		} else {
			initialize(getContext(), url);
		}
	}

	private void initialize(Context context,String url) {
		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中....");
		// The layout is inflated without a parent and then attached with addView, so it takes this
		// page's default layout params.
		RelativeLayout container = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.cccoin_explain, null);
		addView(container);
		mWebView = (WebView) container.findViewById(R.id.id_cccoin);
		WebSettings webSettings = mWebView.getSettings();
		// Wide viewport together with overview mode scales a page laid out for a wider screen down
		// to the view's width.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		mWebView.loadUrl(url);
		
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every link inside this WebView
				// instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				dialog.show();
				
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				dialog.dismiss();
				super.onPageFinished(view, url);
			}
			
		});

	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean ret = false;
		// mWebView stays null until setData succeeds, hence the null check before asking for
		// history.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

}
