/*
 * Displays an explanation page in a WebView once setData supplies a URL; until then the page is
 * empty. setData rejects an empty URL with a toast, otherwise initialize inflates the layout,
 * loads the URL and keeps every followed link inside the same WebView. A progress dialog is shown
 * while each page loads, and the back key walks the WebView history before falling back to the
 * page's default handling.
 */
package com.velrivex.common.mypage;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.framework.BasePage;
import com.garnefen.circle.R;

/**
 *@Description:呈现cc币说明页面
 */
public class CCCoinExplainPage extends BasePage{
	private ImageView ivBack;
	private WebView mWebView;
	private ProgressDialog dialog;
	
	public CCCoinExplainPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CCCoinExplainPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CCCoinExplainPage(Context context) {
		super(context);
		setBackgroundColor(0xffffffff);
	}

	/**
	 *@Description:设置初始数据
	 */
	
	public void setData(String url){
		// A null or empty URL shows a failure toast and returns, leaving no layout or WebView
		// inflated.
		if (TextUtils.isEmpty(url)) {
			DialogUtils.showToast(getContext(), "获取失败", 0, 0);
			return ;
		}
		initialize(getContext(),url);
	
	}
	
	/**
	  *@Description:初始化各种相关数据
	  */
	 
	private void initialize(Context context, final String url){
		dialog=new ProgressDialog(context);  
		dialog.setMessage("加载中....");
		LayoutInflater mInflater = LayoutInflater.from(context);
		RelativeLayout con=(RelativeLayout) mInflater.inflate(R.layout.cccoin_explain, null);
		addView(con);
		mWebView=(WebView) con.findViewById(R.id.id_cccoin);
		WebSettings webSettings = mWebView.getSettings();
		// Wide viewport plus overview mode scale the page to fit the view's width.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		mWebView.loadUrl(url);
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
                return true;
            }
			
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Each page start shows the dialog and each finish dismisses it, so redirects show
				// and hide it repeatedly.
				dialog.show();
			}
			@Override
			public void onPageFinished(WebView view, String url) { //WebViewClient帮助WebView去处理一些页面控制和请求通知
				dialog.dismiss();
				super.onPageFinished(view, url);
			}
			
		});
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// mWebView stays null until setData succeeds, so before that every key goes to BasePage.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}else {
			return super.onKeyDown(keyCode,  event);
		}
	}
	
}
