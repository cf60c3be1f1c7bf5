/*
 * Connects a WebView page with native code in both directions and serves page resources from a
 * local cache. The constructor installs a WebViewClient that hands each request to the shared
 * WebResourceCache before the network, sends custom-scheme links to the page-load listener or
 * AppContext, and, on the queue-message URL, asks the page to run its message-queue fetch.
 * Messages from the page, whether a queue passed to fetchQueue or a single call sent to execute,
 * are handed to the CallHandler on the main thread. Replies go back through callback, which builds
 * a response object and injects it with dispatchMessage. getJsValue and setValue form a
 * request/response pair with a one-second timeout.
 */
package com.velrivex.common.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garnefen.circle.Configure;
import com.garnefen.circle.PLog;
import com.garnefen.circle.AppContext;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JavascriptWebViewBridge
{
	private static final String TAG = "JavascriptWebViewBridge";
	private WebView mWebView;
	private CallHandler mCallListener;
	private OnPageLoadListener mOnPageFinishListener;
	/**
	 * Bound to the main looper, so every CallHandler call, every getJsValue result and the timeout
	 * all run on the UI thread, in the order they were posted.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private Context mContext;
	private WebResourceCache mWebResourceCache = WebResourceCache.getInstance();

	private GetJsValueListener mGetJsValueCb = null;
	/**
	 * Delivers null to a pending getJsValue listener when the page gives no answer in time. It is
	 * one shared instance, so removeCallbacks in setValue cancels whichever timeout is pending.
	 */
	private Runnable mTimeoutRunnable = new Runnable(){
		public void run(){
			setValue(null);
		}
	};

	/**
	 * getJsValue's script calls window.callApp.setValue, so it only gets an answer if this object
	 * is exposed to the page under this name.
	 */
	public static final String INTERFACE_NAME = "callApp";

	private static final String kCustomProtocolScheme = "wvjbscheme";
	private static final String kQueueHasMessage = "__WVJB_QUEUE_MESSAGE__";
	

	public interface CallHandler
	{
		void callHandler(String name, JSONObject data, String callbackId);
	}

	public interface GetJsValueListener
	{
		void onGetJsValue(String value);
	}
	
	public void setCallHandler(CallHandler listener)
	{
		mCallListener = listener;
	}

	//不再使用时需手动调用close释放引用
	public JavascriptWebViewBridge(Context ctx,WebView webview)
	{
		mContext = ctx;
		mWebView = webview;
		// Replaces any WebViewClient set earlier on this WebView.
		mWebView.setWebViewClient(new WebViewClient(){
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.i(TAG, "onPageFinished "+url);
				
				if( mOnPageFinishListener != null ){
					mOnPageFinishListener.onPageFinish(url);
				}
			}

			@SuppressLint("NewApi")
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				Log.i(TAG, "shouldInterceptRequest "+url);
				
				WebResourceResponse response = null;
				
				//检查缓存配置
				if( Configure.getConfigInfo().boolDebugMode && !Configure.getConfigInfo().boolDebugCacheOnOff ){
					//非缓存模式读取网络url
					response = super.shouldInterceptRequest(view, url);
				}else{
					//尝试缓存读取
					response = mWebResourceCache.getWebResourceResponse(mContext,url);
					if( response != null ){
						PLog.out("cache:" + url);
					}else{
						//缓存读取不到再尝试网络读取
						response = super.shouldInterceptRequest(view, url);
					}
				}
				
				return response;
			}
			
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if( url.startsWith("Circle://") || url.startsWith("circle://") ){
					//连接自定义默认页面打开
					if( mOnPageFinishListener != null ){
						mOnPageFinishListener.onPageStarted(url);
					}
					return;
				}
				
				super.onPageStarted(view, url, favicon);
				// Reads the cookie stored for the URL, writes it back with cookies accepted, then
				// syncs, so the cookie is kept for this load.
				CookieSyncManager.createInstance(mContext);
				CookieManager cookieManager = CookieManager.getInstance();
				String cookieStr = cookieManager.getCookie(url);
				cookieManager.setAcceptCookie(true);
				cookieManager.setCookie(url, cookieStr);
				CookieSyncManager.getInstance().sync();
				Log.i(TAG, "onPageStarted "+url);
				
				if( mOnPageFinishListener != null ){
					mOnPageFinishListener.onPageStarted(url);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// True tells the WebView the app handled the URL. Only URLs that match none of the
				// schemes below fall through to the base class.
				boolean ret = true;
				Log.i(TAG, "shouldOverrideUrlLoading "+url);
				
				if( url.startsWith("Circle://" ) || url.startsWith("circle://") ){
					//连接自定义默认页面打开
					if( mOnPageFinishListener != null ){
						mOnPageFinishListener.onPageStarted(url);
					}
				}else if( url.startsWith(kCustomProtocolScheme+"://"+kQueueHasMessage) ){
					String jsFetchQueueCommand = "javascript: PocoWebViewJavascriptBridge._fetchQueue();";
			         
			        view.loadUrl(jsFetchQueueCommand);
				}else if( url.startsWith("circle520://") ){
					AppContext.openLink(url);
				}else{
					ret = super.shouldOverrideUrlLoading(view, url);
				}
				
				return ret;
			}
		});
	}

	public void close(){
		mWebView = null;
		mOnPageFinishListener = null;
	}
	
	public void setPageLoadListener(OnPageLoadListener listener)
	{
		mOnPageFinishListener = listener;
	}
	
	public interface OnPageLoadListener
	{
		public void onPageFinish(String url);
		public void onPageStarted(String url);
	}
	
	public void fetchQueue(String messageJSON) throws JSONException
	{
		Log.i(TAG, "fetchQueue"+messageJSON);
		JSONArray arr = deserializeMessageJSON(messageJSON);
		// Each entry needs callbackId, handlerName and a data object. A missing field throws
		// JSONException, and entries after it are not posted, while earlier ones stay queued.
		for(int i=0;i<arr.length();++i){
			JSONObject obj = (JSONObject)arr.get(i);
			final String callbackId = obj.getString("callbackId");
			final String handlerName = obj.getString("handlerName");
			final JSONObject data = obj.getJSONObject("data");
			if( mCallListener != null && handlerName != null ){
				mHandler.post(new Runnable(){
					public void run(){
						mCallListener.callHandler(handlerName,data,callbackId);
					}
				});
			}
		}
	}
	
	/**
	 * Called by the WebView on its own bridge thread rather than the UI thread, so the handler
	 * call is posted to mHandler. It takes input like {"call":"share","val":{...}} and passes an
	 * empty callbackId.
	 */
	@JavascriptInterface
	public void execute(String params) throws JSONException
	{
		//call:call_name,val:{...}
		if(!TextUtils.isEmpty(params) && mCallListener != null){
			JSONObject paramsObj = new JSONObject(params);
			final String functionName = paramsObj.getString("call");
			final JSONObject value = paramsObj.getJSONObject("val");
			mHandler.post(new Runnable(){
				public void run(){
					mCallListener.callHandler(functionName,value,"");
				}
			});
		}	
	}
	
	public void getJsValue(String cmd,GetJsValueListener cb)
	{
		// Only one request can be pending at a time: a second call replaces the listener, and the
		// earlier caller never gets an answer.
		mGetJsValueCb = cb;
		//获取执行cmd的结果
		String command = "javascript:window."+INTERFACE_NAME+".setValue((function(){try{return "+cmd+
				"+\"\";}catch(js_eval_err){return '';}})());";
		if( mWebView != null ){
			mWebView.loadUrl(command);
		}
		// If setValue does not arrive within 1000 ms, the timeout delivers null and clears the
		// listener.
		mHandler.postDelayed(mTimeoutRunnable, 1000);
	}
	
	//用于getJsValue的回调
	@JavascriptInterface
	public void setValue(final String value)
	{
		mHandler.post(new Runnable(){
			public void run(){
				// Whichever comes first, the page's answer or the timeout, consumes the listener,
				// and the other one then finds it null and does nothing.
				mHandler.removeCallbacks(mTimeoutRunnable);
				if( mGetJsValueCb != null ){
					mGetJsValueCb.onGetJsValue(value);
					mGetJsValueCb = null;
				}
			}
		});
	}
	
	private void dispatchMessage(JSONObject message)
	{
		//转义后作为js字符串参数传入
		String messageJSON = message.toString();
		// Backslashes are escaped first so the ones added by the replacements below are not
		// doubled. For example, {"a":"it's"} becomes {\"a\":\"it\'s\"}, which is safe inside the
		// single-quoted JS string.
		messageJSON = messageJSON.replace("\\", "\\\\");
		messageJSON = messageJSON.replace("\"", "\\\"");
		messageJSON = messageJSON.replace("'", "\\'");
		messageJSON = messageJSON.replace("\n", "\\n");
		messageJSON = messageJSON.replace("\r", "\\r");
		messageJSON = messageJSON.replace("\f", "\\f");
		
		final String javascriptCommand = String.format("javascript:PocoWebViewJavascriptBridge._handleMessageFromObjC('%s');", messageJSON);
		((Activity)mContext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if( mWebView != null ){
					mWebView.loadUrl(javascriptCommand);
				}
			}
		});
	}
	
	private JSONArray deserializeMessageJSON(String messageStr)
	{

		JSONArray messages = null;
		try {
			messages = new JSONArray(messageStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return messages;
	}
	
	public void callback(String callbackId,String code,HashMap<String,Object> params){
		try{
			JSONObject paramsObj =  new JSONObject();
			// "code" is written first, so a params key named "code" overwrites it. For example,
			// callback("cb_1","0",{x=1}) sends
			// {"responseId":"cb_1","responseData":{"code":"0","x":1}}.
			paramsObj.put("code", code);
			if( params != null ){
				for( Map.Entry<String, Object> entry : params.entrySet() ){
					paramsObj.put(entry.getKey(), entry.getValue());
				}
			}
			JSONObject responseMsg = new JSONObject();
			responseMsg.put("responseId",callbackId);
			responseMsg.put("responseData",paramsObj);
			
			dispatchMessage(responseMsg);
			
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
}
