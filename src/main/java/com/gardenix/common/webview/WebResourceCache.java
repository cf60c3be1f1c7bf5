/*
 * Serves WebView requests from local files listed in a cacheConfig.json that maps request URLs to
 * file names. The singleton loads that table lazily. It tries the copy in the app's private
 * "webcache" directory first and falls back to the bundled asset copy, then records which source
 * won so later reads open files from the same place. getWebResourceResponse strips the query and
 * fragment, looks up the file, reads its bytes and picks a MIME type by extension. updateCache
 * clears the state and reloads.
 */
package com.gardenix.common.webview;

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
	private static WebResourceCache sInstance;
	/**
	 * Keys are URLs without query or fragment. Values are either absolute paths under the private
	 * directory or asset paths starting with "webcache/".
	 */
	private HashMap<String, String> mWebResourceCache = new HashMap<String, String>();
	/**
	 * Decides whether getWebResourceResponse opens the file through AssetManager or
	 * FileInputStream, so it must match where the table was loaded from.
	 */
	private boolean mIsFromAsset = false;
	private String mPackageVersion = null;
	
	private WebResourceCache() {
		
	}
	
	public static WebResourceCache getInstance() {
		if(sInstance == null) {
			sInstance = new WebResourceCache();
		}
		return sInstance;
	}
	
	@SuppressLint("NewApi")
	public WebResourceResponse getWebResourceResponse(Context context, String url) {
		// An empty table triggers a load, so if both sources fail, loading is retried on every
		// request.
		if (mWebResourceCache.size() == 0) {
			if(!readCacheFromFile(context)) {
				readCacheFromAsset(context);
			}
		}
		
		int pos = url.indexOf('?');
		if (pos != -1) {
			url = url.substring(0, pos);
		}
		
		pos = url.indexOf('#');
		if(pos != -1) {
			url = url.substring(0, pos);
		}
		
		String file = mWebResourceCache.get(url);
		
		// A miss, a read error or an extension not listed below all end in null.
		if (file != null) {
			try {
				
				byte[] source = null;
				
				if(!mIsFromAsset) {
					FileInputStream fis = new FileInputStream(file);
					source = streamToBytes(fis);
					fis.close();
				} else {
					AssetManager assetMgr = context.getAssets();
					InputStream is = assetMgr.open(file);
					source = streamToBytes(is);
					is.close();
				}

					ByteArrayInputStream b = new ByteArrayInputStream(source);
					if (file.endsWith(".css")) {
						return new WebResourceResponse("text/css", "UTF-8", b);
					}

					if (file.endsWith(".js")) {
						return new WebResourceResponse("application/x-javascript", "UTF-8", b);
					}

					if (file.endsWith(".html")) {
						// HTML alone is labelled gbk, while the other types say UTF-8.
						return new WebResourceResponse("text/html", "gbk", b);
					}

					if (file.endsWith(".png")) {
						return new WebResourceResponse("image/png", "UTF-8", b);
					}

					if (file.endsWith(".gif")) {
						return new WebResourceResponse("image/gif", "UTF-8", b);
					}

					if (file.endsWith(".jpg")) {
						return new WebResourceResponse("image/jpeg", "UTF-8", b);
					}
			} catch (Exception e) {
			}
		}
		PLog.out("nocache:" + url);
		return null;
	}
	
	public String getPackageVersion(Context context) {
		// If neither config has currentVer, this stays null and every call reloads.
		if(mPackageVersion == null) {
			if(!readCacheFromFile(context)) {
				readCacheFromAsset(context);
			}
		}
		return mPackageVersion;
	}
	
	public void updateCache(Context context) {
		// Both fields are reset so a stale version or entry cannot survive when the new config
		// omits it.
		mPackageVersion = null;
		mWebResourceCache.clear();
		if(!readCacheFromFile(context)) {
			readCacheFromAsset(context);
		}
	}
	
	private boolean readCacheFromFile(Context context) {
		String path = context.getDir("webcache", Context.MODE_PRIVATE).getPath();
		String filePath = path + "/cacheConfig.json";
		// Success needs at least one table entry. currentVer may still be set when this returns
		// false, and the asset read may then overwrite it.
		if(!new File(filePath).exists()) {
			return false;
		}
		try {
			FileInputStream fis = new FileInputStream(filePath);
			byte[] source = streamToBytes(fis);
			fis.close();
			
			JSONObject jsonObj = new JSONObject(new String(source));
			if(jsonObj.has("currentVer")) {
				mPackageVersion = jsonObj.getString("currentVer");
			}
			if(jsonObj.has("cacheTable")) {
				JSONObject cacheTable = jsonObj.getJSONObject("cacheTable");
				JSONArray names = cacheTable.names();
				if(names != null) {
					for(int i = 0; i < names.length(); i++) {
						String fileKey = names.getString(i);
						// Table values are relative names, resolved against the private directory.
						addResourceCache(fileKey, path + "/" + cacheTable.getString(fileKey));
					}
				}
			}
			if (mWebResourceCache.size() > 0) {
				mIsFromAsset = false;
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	private boolean readCacheFromAsset(Context context) {
		AssetManager assetMgr = context.getAssets();
		try {
			InputStream is = assetMgr.open("webcache/cacheConfig.json");
			byte[] source = streamToBytes(is);
			is.close();
			String strJson = new String(source);
			JSONObject jsonObj = new JSONObject(strJson);
			if(jsonObj.has("currentVer")) {
				mPackageVersion = jsonObj.getString("currentVer");
			}
			if(jsonObj.has("cacheTable")) {
				JSONObject cacheTable = jsonObj.getJSONObject("cacheTable");
				JSONArray names = cacheTable.names();
				if(names != null) {
					for(int i = 0; i < names.length(); i++) {
						String fileKey = names.getString(i);
						addResourceCache(fileKey, "webcache/" + cacheTable.getString(fileKey));
					}
				}
				// The asset source counts only when cacheTable exists and yields entries.
				if (mWebResourceCache.size() > 0) {
					mIsFromAsset = true;
					return true;
				}
			}
		} catch (Exception e){
			if(e != null) {
				PLog.out("" + e.getMessage());
			}
		}
		return false;
	}
	
	private void addResourceCache(String id, String file) {
		mWebResourceCache.put(id, file);
	}
	
	/**
	 * Reads in 10240-byte chunks until read returns zero or less. On an exception it returns null,
	 * and the caller must close the input stream.
	 */
	private byte[] streamToBytes(InputStream is) {
		byte[] datas = null;
		ByteArrayOutputStream bos = null;
		byte[] buffer = new byte[10240];
		int size = 0;
		try {
			bos = new ByteArrayOutputStream();

			while ((size = is.read(buffer)) > 0) {
				bos.write(buffer, 0, size);
			}
			datas = bos.toByteArray();
			return datas;
		} catch (Exception ex) {
			return datas;
		} finally {

			try {
				if (bos != null) {
					bos.close();
				}
			} catch (Exception ex2) {
			}
		}
	}
}
