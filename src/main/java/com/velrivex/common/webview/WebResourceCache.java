/*
 * Serves WebView resource requests from a local cache, mapping a URL with its query and fragment
 * removed to a file listed in a cacheConfig.json table. The table and the package version are
 * loaded lazily into shared state, first from the app's private "webcache" directory and, if that
 * yields no entries, from the bundled assets. A flag records which source filled the table so
 * later reads open the right kind of stream. updateCache clears the state to force a reload, and
 * each response gets a MIME type chosen from the file extension.
 */
package com.velrivex.common.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.webkit.WebResourceResponse;

import com.garnefen.circle.PLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebResourceCache {
	/**
	 * Keys are URLs without query or fragment; values are absolute paths in file mode or
	 * asset-relative paths in asset mode. An empty map means the table is not loaded yet.
	 */
	private HashMap<String,String> mWebResourceCache = new HashMap<String,String>();
	private static WebResourceCache sInstance = null;
	private boolean mIsFromAsset = false;
	private String mPackageVersion = null;
	
	private WebResourceCache(){
	}
	
	/**
	 * Lazy singleton without synchronization, so every caller shares one map, flag and version.
	 */
	public static WebResourceCache getInstance(){
		if( WebResourceCache.sInstance == null ){
			WebResourceCache.sInstance = new WebResourceCache();
		}
		return WebResourceCache.sInstance;
	}
	
	
	@SuppressLint("NewApi")
	public WebResourceResponse getWebResourceResponse(Context context,String url) {
		WebResourceResponse response = null;
		
		// Loading is attempted only while the map is empty, so if both sources fail, each later
		// request tries again.
		if( mWebResourceCache.size() == 0 ){
			//未读取缓存，先读取缓存
			if( !readCacheFromFile(context) ){
				readCacheFromAsset(context);
			}
		}
		
		//判断是否cache url
		//剔除?和#之后的参数
		int pos = url.indexOf('?');
		// Cutting at '?' first also drops any fragment after it: "x/a.css?ver=1#top" becomes
		// "x/a.css" and the '#' check then finds nothing.
		if( pos != -1 ){
			url = url.substring(0,pos);
		}
		pos = url.indexOf('#');
		if( pos != -1 ){
			url = url.substring(0,pos);
		}

		//如 xxx/public_comm.css?ver=1.0.0 去#，?后的参数得到 xxx/public_comm.css
		String file = mWebResourceCache.get(url);
		if( file != null ){
			byte[] data;
			try{
				InputStream is;
				if( !mIsFromAsset ){
					//文件模式
					FileInputStream fis = new FileInputStream(file);
					data = streamToBytes(fis);
					fis.close();
				}else{
					AssetManager assetManager = context.getAssets();
					is = assetManager.open(file);
					data= streamToBytes(is);
					is.close();
				}
				// data is null when streamToBytes hit a read error.
				if( data != null ){
					is = new ByteArrayInputStream(data);
					//根据扩展名判断文件类型
					if( file.endsWith(".css")){
						response = new WebResourceResponse("text/css", "UTF-8", is);
					}else if( file.endsWith(".js")){
						response = new WebResourceResponse("application/x-javascript", "UTF-8", is);
					}else if( file.endsWith(".html")){
						// HTML is served with the gbk charset, while the other types declare
						// UTF-8.
						response = new WebResourceResponse("text/html", "gbk", is);
					}else if( file.endsWith(".png")){
						response = new WebResourceResponse("image/png", "UTF-8", is);
					}else if( file.endsWith(".gif")){
						response = new WebResourceResponse("image/gif", "UTF-8", is);
					}else if( file.endsWith(".jpg")){
						response = new WebResourceResponse("image/jpeg", "UTF-8", is);
					}
				}
			}catch(Exception e){
			}
		}
		if( response == null ){
			PLog.out("nocache:" + url );
		}
		
		return response;
	}
	
	public String getPackageVersion(Context context){
		// The version stays null when neither config has "currentVer", so each call reloads.
		if( mPackageVersion == null ){
			if( !readCacheFromFile(context) ){
				readCacheFromAsset(context);
			}
		}
		return mPackageVersion;
	}
	
	public void updateCache(Context context){
		// Both the version and the map are cleared so the new config replaces the old table
		// instead of merging into it.
		mPackageVersion = null;
		
		mWebResourceCache.clear();
		if( !readCacheFromFile(context) ){
			readCacheFromAsset(context);
		}
	}
	
	/**
	 * Returns true only if the file parses and leaves the map non-empty. mPackageVersion may still
	 * be set when it returns false.
	 */
	private boolean readCacheFromFile(Context context) {
		String path = context.getDir("webcache", Context.MODE_PRIVATE).getPath();
		String cacheCfgFile = path+"/cacheConfig.json";

		File file = new File(cacheCfgFile);
		if( !file.exists() ){
			return false;
		}

		try{
			FileInputStream fis = new FileInputStream(cacheCfgFile);
			byte data[] = streamToBytes(fis);
			fis.close();
			JSONObject jsonObj = new JSONObject(new String(data));
			if( jsonObj.has("currentVer") ){
				mPackageVersion = jsonObj.getString("currentVer");
			}
			if( jsonObj.has("cacheTable") ){
				JSONObject cacheTable = jsonObj.getJSONObject("cacheTable");
				JSONArray keys = cacheTable.names();
				if( keys != null ){
					for (int i = 0; i < keys.length (); ++i) {
						String key = keys.getString (i);
						// Config values are relative to the webcache directory, so they are joined
						// with it here to make absolute paths.
						addResourceCache(key,path+"/" + cacheTable.getString(key));
					}
				}
			}
			if( mWebResourceCache.size() > 0 ){
				mIsFromAsset = false;
			}else{
				return false;
			}
		}catch(Exception e){
			return false;
		}
		return true;
	}
	
	private boolean readCacheFromAsset(Context context){
		AssetManager assetManager = context.getAssets();
		try{
			InputStream is = assetManager.open("webcache/cacheConfig.json");
			byte data[] = streamToBytes(is);
			is.close();
			
			String strJson = new String(data);
			JSONObject jsonObj = new JSONObject(strJson);
			if( jsonObj.has("currentVer") ){
				mPackageVersion = jsonObj.getString("currentVer");
			}
			// Unlike the file reader, a missing "cacheTable" here is an explicit failure.
			if( jsonObj.has("cacheTable") ){
				JSONObject cacheTable = jsonObj.getJSONObject("cacheTable");
				JSONArray keys = cacheTable.names();
				if( keys != null ){
					for (int i = 0; i < keys.length (); ++i) {
						String key = keys.getString (i);
						addResourceCache(key,"webcache/" + cacheTable.getString(key));
					}
				}
				if( mWebResourceCache.size() > 0 ){
					mIsFromAsset = true;
				}else{
					return false;
				}
			}else{
				return false;
			}
		}catch(Exception e){
			if( e != null ){
				PLog.out(e.getMessage() + "");
			}
			return false;
		}
		return true;
	}
	
	private void addResourceCache(String url,String path){
		mWebResourceCache.put(url, path);
	}
	
	private byte[] streamToBytes(InputStream is){
		// Reads in 10 KB chunks and stops when read returns 0 or -1.
		byte[] temp = new byte[1024*10];
		int size = 0;
		byte[] data = null;
		ByteArrayOutputStream bos = null;
		try{
			bos = new ByteArrayOutputStream();
			while( true ){
				size = is.read(temp);
				if( size > 0 ){
					bos.write(temp, 0, size);
				}else{
					break;
				}
			}
			// On an exception this line is skipped, so the bytes already read are dropped and null
			// is returned.
			data = bos.toByteArray();
		}catch(Exception e){
			if( bos != null ){
				try{
					bos.close();
				}catch(Exception ex){
					
				}
			}
		}finally{
			if( bos != null ){
				try{
					bos.close();
				}catch(Exception ex){
					
				}
			}
		}
		return data;
	}
}
