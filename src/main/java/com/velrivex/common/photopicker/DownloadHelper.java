/*
 * Downloads a remote file into a cache directory, under a name derived from its URL, and reports
 * progress and completion to an optional listener. downloadImageToCache and downloadVideoCache map
 * the URL to a local path, run downloadFile, then report through an internal forwarding listener
 * either that path or null when nothing exists locally. downloadFile keeps one HttpURLConnection
 * in mUrlConnection, which cancelDownload shares, follows 302 redirects by hand, and writes to a
 * .tmp file that is renamed only when the byte count checks out. Everything runs on the caller's
 * thread.
 */
package com.velrivex.common.photopicker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadHelper {
	private String mCachePath;
	private OnDownloadListener mOnDownloadListener;

	private HttpURLConnection mUrlConnection;

	/**
	 * Forwards to mOnDownloadListener only when one is set, so the download methods can report
	 * without null checks and pick up a listener set later.
	 */
	private OnDownloadListener mOnSelfDownloadListener = new OnDownloadListener() {
			public void onProgress(String file, int downloadedSize, int totalSize) {
			 	if (mOnDownloadListener != null) {
					mOnDownloadListener.onProgress(file, downloadedSize, totalSize);
				}		
			}
			
			public void onFinish(String file) {
				if (mOnDownloadListener != null) {
					mOnDownloadListener.onFinish(file);
				}		
			}		
		};
	
	public interface OnDownloadListener {
		public void onProgress(String img, int downloadedSize, int totalSize);			
		public void onFinish(String img);
	}
	
	public DownloadHelper(String cachePath) {
		mCachePath = cachePath;
	}
	
	/**
	 * 获取下载
	 * @param imgurl	远程图片的url地址
	 * @return 本地图片地址
	 */
	public String downloadImageToCache(String imgurl) {
		String local = getLocalCacheImgFile(imgurl);
		if (downloadFile(imgurl, local, mOnSelfDownloadListener)) {
			//下载成功
			mOnSelfDownloadListener.onFinish(local);
		}
		else {
			// A failed download still reports success if an earlier copy is on disk, since
			// downloadFile never deletes a file that existed before it ran.
			if (new File(local).exists()) {
				mOnSelfDownloadListener.onFinish(local);
			}
			else {
				mOnSelfDownloadListener.onFinish(null);
			}
		}
		// The path is returned even when the listener was told null.
		return local;		
	}
	
	/**
	 * 获取自定义下载
	 * @param url	远程视频的url地址
	 * @return 本地视频地址
	 */
	public String downloadVideoCache(String url) {
		String local = getLocalCacheVideoFile(url);
		if (downloadFile(url, local, mOnSelfDownloadListener)) {
			//下载成功
			mOnSelfDownloadListener.onFinish(local);
		}
		else {
			if (new File(local).exists()) {
				mOnSelfDownloadListener.onFinish(local);
			}
			else {
				mOnSelfDownloadListener.onFinish(null);
			}
		}
		return local;		
	}
	
	/**
	 * 设置下载进度监听
	 * @param l
	 */
	public void setDownloadListener(OnDownloadListener l) {
		mOnDownloadListener = l;
	}
	
	/**
	 * 断开当前下载进程
	 */
	public void cancelDownload() {
		// Shares the connection field with downloadFile, so calling this from another thread drops
		// the download that is in progress.
		if(mUrlConnection != null) {
			mUrlConnection.disconnect();
			mUrlConnection = null;			
		}
	}
	
	/**
	 * 检查图片是否已经下载到本地（同步）
	 * @param image	远程图片地址
	 * @return true - 已下载， false - 未下载
	 */
	public boolean isImgCached(String image) {
		// Checks existence only, with no network call; partial data never lands at this path
		// because writes go to a .tmp file first.
		String img = getLocalCacheImgFile(image);
		
		File f = new File(img);
		if (f.exists()) {
			return true;
		}
		return false;
	}
		
	/**
	 * 获取图片本地缓存位置
	 * @param image 图片url
	 * @return 本地路径
	 */
	private String getLocalCacheImgFile(String image) {
		return getLocalCacheFile(image, ".img");
	}
	
	private String getLocalCacheVideoFile(String url) {
		return getLocalCacheFile(url, ".video");
	}
	
	private String getLocalCacheFile(String url, String suffix){
		if (url == null) {
			return null;
		}
		
		
		String local = mCachePath;
		
		File f = new File(local);
		if (!f.exists()) {
			// Creates the cache directory as a side effect, even when reached only through
			// isImgCached.
			f.mkdirs();
		}
		
		//截取文件名
		int pos = url.lastIndexOf('/');
		String file;
		if (pos == -1) {
			file = url;
		}
		else {
			file = url.substring(pos);
		}
		
		file = file.replace("?", "");
		file = file.replace("&", "");
		file = file.replace("=", "");
		file = file.replace(":", "");
		file = file.replace("-", "");
		
		//把后缀删除
		pos = file.lastIndexOf('.');
		if (pos != -1) {
			file = file.substring(0, pos);
		}
		
		// The hash separates URLs that reduce to the same name; it is appended after the '-'
		// removal, so a negative hash keeps its minus sign.
		file = file + url.hashCode();

		return local + file + suffix;
	}
	
	/**
	 * 下载文件
	 * @param url	远程文件地址
	 * @param localfile	本地文件路径
	 * @param listener OnDownloadListener
	 * @return true - 下载成功， false - 失败
	 */
	public boolean downloadFile(String url, String localfile, OnDownloadListener listener) {
		if (url == null || localfile == null) {
			return false;
		}
		boolean ret = false;
		InputStream inputStream;
		ByteArrayOutputStream byteStream;
		boolean islocalexsit = false;
		// The existing file's length is compared with the server's Content-Length below to skip an
		// identical download.
		long locallen = 0;
		long imgRemoteLen = 0;
		
		File f = new File(localfile);
		if (f.exists()) {
			islocalexsit = true;
			locallen = f.length();
		}
		
		try
		{
		    if(mUrlConnection != null) {
		    	mUrlConnection.disconnect();
		    	mUrlConnection = null;
		    }
			URL newURL = new URL(url);
			System.out.println(""+url);
			mUrlConnection  = (HttpURLConnection) newURL.openConnection();
			// Automatic redirects are off so the loop below can follow 302 responses itself and
			// carry set-cookie over as Cookie; any other 3xx status ends in the else branch.
			mUrlConnection.setInstanceFollowRedirects(false);	//不处理重定向
			mUrlConnection.setRequestMethod("GET");
			mUrlConnection.setConnectTimeout(20000);
			mUrlConnection.setReadTimeout(30000);
			mUrlConnection.setDoInput(true);
			//设置编码
			mUrlConnection.setRequestProperty("Accept-Encoding", "identity");
			
			int status = mUrlConnection.getResponseCode();
			
			while (status == HttpURLConnection.HTTP_MOVED_TEMP) {
				//如果是重定向处理
				String location = mUrlConnection.getHeaderField("Location");
				String cookie = mUrlConnection.getHeaderField("set-cookie"); 
				if (location == null) {
					break;
				}
				System.out.println("Location:"+location);
				
				mUrlConnection.disconnect();		
			    newURL = new URL(location);
			    
				mUrlConnection  = (HttpURLConnection) newURL.openConnection();
				mUrlConnection.setRequestMethod("GET");
				mUrlConnection.setConnectTimeout(20000);
				mUrlConnection.setReadTimeout(30000);
				mUrlConnection.setDoInput(true);						
				if (cookie != null) {
					mUrlConnection.setRequestProperty("Cookie", cookie);
				}
				status = mUrlConnection.getResponseCode();
			}
			
			if(status == HttpURLConnection.HTTP_OK){
				// getContentLength is -1 when the server sends no length; an existing file's
				// length is never -1, so that case always downloads again.
				imgRemoteLen = mUrlConnection.getContentLength();
				if (islocalexsit && locallen == imgRemoteLen) {
					//本地文件已经存在
					ret = true;				
				}
				else {
	 				inputStream = mUrlConnection.getInputStream();
	 				byteStream = new ByteArrayOutputStream(); 
	 				byte[] utilByte = new byte[2048];  
	 				
					int size = 0;
					int byteread = 0;
					FileOutputStream fs;
					//写下载文件
					String tmp = localfile.substring(0, localfile.lastIndexOf('.')) + ".tmp";
					fs = new FileOutputStream(tmp);
					
					while ((byteread = inputStream.read(utilByte, 0, utilByte.length)) != -1) { 
						size += byteread;
						fs.write(utilByte, 0, byteread);
						if (listener != null) {
							// The file argument is null during progress; totalSize is -1 when the
							// length is unknown.
							listener.onProgress(null, size, (int)imgRemoteLen);
						}
					}
					fs.close();
					// Accepts a matching count, or any non-empty body when the length is unknown;
					// 4096 bytes read against a length of 5000 leaves ret false.
					if (size == imgRemoteLen || (imgRemoteLen <= 0 && size > 0)) {
						//长度一致
						//把临时文件修改成正式文件
						File tempfile = new File(tmp);
						tempfile.renameTo(new File(localfile));
						ret = true;
						System.out.println("ok");
					}
					byteStream.close();
					inputStream.close();
				}
			}else{  
				System.out.println("" + mUrlConnection.getResponseMessage());  
			}  
		}
		catch (Exception e) 
		{  
			System.out.println("" + e.getMessage());
		}
		
		File localfileCache = new File(localfile);
		// Deletes only a file this call would have created; an earlier copy survives a failed
		// refresh.
		if (ret == false && localfileCache.exists() && islocalexsit == false) {
			//下载失败，删除可能存在的本地文件
			localfileCache.delete();
		}
		
		// The connection is released on every path, including after an exception.
		if(mUrlConnection!=null){
			mUrlConnection .disconnect();
			mUrlConnection  =null;
		}
		
		return ret;
	}
}
