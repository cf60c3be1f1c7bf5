package com.gardenix.common.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garnefen.circle.Configure;
import com.garnefen.circle.PLog;
import com.garnefen.circle.XAlien;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JavascriptWebViewBridge {
	private static final String TAG = "JavascriptWebViewBridge";
	/**
	 * The script built in getJsValue calls window.wst.setValue, so a reply only arrives if this
	 * object is reachable in the page under this name.
	 */
	public static final String INTERFACE_NAME = "wst";

	/**
	 * shouldOverrideUrlLoading matches the prefix kCustomProtocolScheme + "://" +
	 * kQueueHasMessage.
	 */
	private static final String kCustomProtocolScheme = "wvjbscheme";
	private static final String kQueueHasMessage = "__WVJB_QUEUE_MESSAGE__";
	
	 /**
	  * Main-thread handler: incoming handler calls and setValue replies arrive off the UI thread
	  * and are posted here before touching listeners.
	  */
	 private Handler mHandler = new Handler(Looper.getMainLooper());
	 
	private Context mContext;
	private WebView mWebView;
	private WebResourceCache mWebResourceCache = WebResourceCache.getInstance();
	private CallHandler mCallListener;
	private OnPageLoadListener mOnPageFinishListener;
	/**
	 * Only one evaluation can be pending: a second getJsValue before the reply replaces this
	 * listener, and the first one is never called.
	 */
	private GetJsValueListener mGetJsValueCb = null;
	
	/**
	 * Posted with a 1000 ms delay by getJsValue, so the listener gets null when the page does not
	 * answer in time.
	 */
	private Runnable mTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			setValue(null);
		}
		
	};
	
	public JavascriptWebViewBridge(Context context, WebView webview) {
		mContext = context;
		mWebView = webview;
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
            public void onPageFinished(WebView webview, String url){
	    	    super.onPageFinished(webview, url);
	    	    Log.i(TAG, "onPageFinished " + url);
	    	    
	    	    if(mOnPageFinishListener != null) {
	    	    	mOnPageFinishListener.onPageFinish(url);
	    	    }
	    	}
			 
			 @SuppressLint("NewApi")
			@Override
			 public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				 Log.i(TAG, "shouldInterceptRequest " + url);
				 // In debug mode with the debug cache switch off, the cache is bypassed and the
				 // WebView loads everything itself.
				 if (Configure.getConfigInfo().boolDebugMode && !Configure.getConfigInfo().boolDebugCacheOnOff) {
					 return super.shouldInterceptRequest(view, url);
				 }
				 // A null result means the URL is not mapped, or the file could not be read or has
				 // an unhandled extension; the default handling then applies.
				 WebResourceResponse response = mWebResourceCache.getWebResourceResponse(mContext, url);
				 if (response != null) {
					 PLog.out("cache:" + url);
				 } else {
					 response = super.shouldInterceptRequest(view, url);
				 }
				 return response;
			 } 
			 
			 @Override
			 public void onLoadResource(WebView view, String url) {
				 super.onLoadResource(view, url);
			 }
			 
			 @Override
	    	public void onPageStarted(WebView webview, String paramString, Bitmap paramBitmap) {
					// Both capitalizations are checked because startsWith is case-sensitive; these
					// URLs are only reported and get no cookie handling.
					if(paramString.startsWith("Circle://") || paramString.startsWith("circle://")) {
					    if(mOnPageFinishListener != null) {
					    	mOnPageFinishListener.onPageStarted(paramString);
					    }
					} else {
						super.onPageStarted(webview, paramString, paramBitmap);
						
						// Reads the URL's current cookie, re-stores it with cookies accepted, and
						// syncs so the cookie store is written before the page loads.
						CookieSyncManager.createInstance(mContext);
		                CookieManager cookieManager = CookieManager.getInstance();
		                String cookie = cookieManager.getCookie(paramString);
		                cookieManager.setAcceptCookie(true);
		                cookieManager.setCookie(paramString, cookie);
		                CookieSyncManager.getInstance().sync();
	        	    Log.i(TAG, "onPageStarted " + paramString);
	        	     
	        	    if(mOnPageFinishListener != null) {
	        	    	mOnPageFinishListener.onPageStarted(paramString);
	        	    }
					}
	    	}
			 
			@Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				Log.i(TAG, "onReceivedSslError" + error.getPrimaryError());
				// Cancelling means any page with a certificate error stops loading; proceed is
				// never called.
				handler.cancel();
			}
			 
	    	@Override
	    	public boolean shouldOverrideUrlLoading(WebView webview, String s)
	    	{
	    	    Log.i(TAG, "shouldOverrideUrlLoading " + s);
	    	    
	    	    boolean handled = true;
	    	    if(s.startsWith("Circle://") || s.startsWith("circle://")) {
	    	    	if(mOnPageFinishListener != null) {
	    	    		mOnPageFinishListener.onPageStarted(s);
	    	    	}
	    	    } else if (s.startsWith(kCustomProtocolScheme + "://" + kQueueHasMessage))
	    	    {
	    	        // The navigation carries no payload; it only signals that messages are
	    	        // waiting, so the page's bridge is asked to hand over its queue.
	    	        webview.loadUrl("javascript: PocoWebViewJavascriptBridge._fetchQueue();");
	    	    } else if(s.startsWith("yueyue://")) {
	    	    	XAlien.main.openLink(s);
	    	    } else {
	    	        handled = super.shouldOverrideUrlLoading(webview, s);
	    	    }
	    	    return handled;
	    	}   
		});		
	}
	
	public void setCallHandler(CallHandler listener) {
		mCallListener = listener;
	}
	
	/**
	 * After this, dispatchMessage and getJsValue skip loadUrl, but the WebViewClient, the call
	 * handler and any pending timeout stay in place.
	 */
	public void close() {
		mWebView = null;
		mOnPageFinishListener = null;
	}
	
	public void setPageLoadListener(OnPageLoadListener listener) {
		mOnPageFinishListener = listener;
	}
	
	/**
	 * Each array element must hold callbackId, handlerName and data; getString and getJSONObject
	 * throw on a missing key, ending the loop while earlier messages stay posted.
	 */
	public void fetchQueue(String messageQueueString) throws JSONException {
		Log.i(TAG, "fetchQueue" + messageQueueString);
		JSONArray messages = deserializeMessageJSON(messageQueueString);
		for (int i = 0; i < messages.length(); i++) {
			JSONObject message = (JSONObject) messages.get(i);
			final String callbackId = message.getString("callbackId");
			final String handlerName = message.getString("handlerName");
			final JSONObject data = message.getJSONObject("data");
			// Messages that arrive while no CallHandler is set are dropped, not queued.
			if(mCallListener != null && handlerName != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mCallListener.callHandler(handlerName, data, callbackId);
					}
				});
			}
		}
	}
	
	/**
	 * Appending "" turns the result into a string, and any script error yields ''. For example,
	 * "document.title" becomes window.wst.setValue((function(){try{return
	 * document.title+"";}catch(js_eval_err){return '';}})()).
	 */
	public void getJsValue(String jsValExpression, GetJsValueListener cb) {
		mGetJsValueCb = cb;
		String javascriptCommand = "javascript:window." + INTERFACE_NAME + ".setValue((function(){" + "try{return " + 
				jsValExpression + "+\"\";}catch(js_eval_err){return '';}" + "})());";
		if(mWebView != null) {
			mWebView.loadUrl(javascriptCommand);
		}
		// 设置超时机制，超时后以null值调用setValue
		mHandler.postDelayed(mTimeoutRunnable, 1000);
	}
	
	public void setValue(final String value) {
		// setValue由js线程调用，需要转到ui线程运行
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Removing the timeout first stops a later null call after a real reply, and
				// clearing the listener lets only the first of reply or timeout reach it.
				mHandler.removeCallbacks(mTimeoutRunnable);
				if(mGetJsValueCb != null) {
					mGetJsValueCb.onGetJsValue(value);
					mGetJsValueCb = null;
				}
			}
		});
	}
	
	/**
	 * The JSON is placed inside a single-quoted script literal, so backslashes are escaped first
	 * to keep later escapes from being doubled; a'b becomes a\'b. mContext must be an Activity for
	 * the runOnUiThread cast.
	 */
	private void dispatchMessage(JSONObject message) {
        String messageJSON = message.toString();
        messageJSON = messageJSON.replace("\\", "\\\\");
        messageJSON = messageJSON.replace("\"", "\\\"");
        messageJSON = messageJSON.replace("'", "\\'");
        messageJSON = messageJSON.replace("\n", "\\n");
        messageJSON = messageJSON.replace("\r", "\\r");
        messageJSON = messageJSON.replace("\f", "\\f");
		final String javascriptCommand = String.format("javascript:PocoWebViewJavascriptBridge._handleMessageFromObjC('%s');", messageJSON);
	    ((Activity)mContext).runOnUiThread (new Runnable() {
	      public void run() {
	    	  if(mWebView != null) {
					mWebView.loadUrl(javascriptCommand);
				}
	      }
	    });
	}
	
	/**
	 * Prints the stack trace and returns null when the text is not a JSON array.
	 */
	private JSONArray deserializeMessageJSON(String messageJSON) {
        JSONArray messages = null;
        try {
            messages = new JSONArray(messageJSON);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return messages;
	}
	
	/**
	 * responseData holds "code" plus every data entry, and a "code" key in data replaces the code.
	 * For example, callback("cb1", "0", {name: "x"}) sends
	 * {"responseId":"cb1","responseData":{"code":"0","name":"x"}}.
	 */
	public void callback(String callbackId, String code, HashMap<String, Object> data) {
		try {
			JSONObject responseData = new JSONObject();
			responseData.put("code", code);
			if(data != null) {
				Iterator<Entry<String, Object>> iter = data.entrySet().iterator();
				Map.Entry<String, Object> entry = null;
				while(iter.hasNext()) {
					entry = iter.next();
					responseData.put(entry.getKey(), entry.getValue());
				}
			}
			
			JSONObject message = new JSONObject();
			message.put("responseId", callbackId);
			message.put("responseData", responseData);
			dispatchMessage(message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The callbackId given here is what callback expects back as its first argument to route the
	 * reply.
	 */
	public interface CallHandler {
		public void callHandler(String handlerName, JSONObject data, String callbackId);
	}
	
	public interface OnPageLoadListener {
		public void onPageFinish(String url);
		public void onPageStarted(String url);
	}
	
	public interface GetJsValueListener {
		public void onGetJsValue(String value);
	}
}
