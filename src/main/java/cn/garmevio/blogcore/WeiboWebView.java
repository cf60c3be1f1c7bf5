/*
 * A WebView that reports page events to one callback object. setCallback stores the callback,
 * enables JavaScript, clears the cache and installs two inner clients. The page client can stop a
 * load whose URL the callback blocks, and it forwards finished URLs and error codes. The progress
 * client forwards the load percentage. Events that come before setCallback reach no callback,
 * because the clients are only installed there.
 */
package cn.garmevio.blogcore;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WeiboWebView extends WebView {
    protected WebViewCallback callback;

    public interface WebViewCallback {
        boolean shouldBlockUrl(String url);

        void onProgress(int arg1);

        void onPageFinished2(String arg1);

        void onError(int arg1);
    }

    public class PageClient extends WebViewClient {
        public PageClient() {
            super();
        }

        @Override  // android.webkit.WebViewClient
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            // This check runs when a load starts; a blocked URL stops loading and skips the
            // superclass handler.
            if(callback.shouldBlockUrl(url)) {
                webView.stopLoading();
                return;
            }
            super.onPageStarted(webView, url, bitmap);
        }

        @Override  // android.webkit.WebViewClient
        public void onPageFinished(WebView webView, String url) {
            // The callback is told before the superclass handler runs.
            callback.onPageFinished2(url);
            super.onPageFinished(webView, url);
        }

        @Override  // android.webkit.WebViewClient
        public void onReceivedError(WebView webView, int errorCode, String s, String s1) {
            // Only the error code reaches the callback; the description and the failing URL go
            // only to the superclass.
            callback.onError(errorCode);
            super.onReceivedError(webView, errorCode, s, s1);
        }
    }

    public class ProgressClient extends WebChromeClient {
        public ProgressClient() {
            super();
        }

        @Override  // android.webkit.WebChromeClient
        public void onProgressChanged(WebView webView, int newProgress) {
            callback.onProgress(newProgress);
            super.onProgressChanged(webView, newProgress);
        }
    }

    public WeiboWebView(Context context) {
        super(context);
    }

    public WeiboWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeiboWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each call installs new client instances and replaces the earlier ones. The callback is
     * stored first, so the clients find it when they fire.
     */
    public void setCallback(WebViewCallback callback) {
        this.callback = callback;
        this.getSettings().setJavaScriptEnabled(true);
        this.clearCache(true);
        this.setWebViewClient(new PageClient());
        this.setWebChromeClient(new ProgressClient());
    }
}
