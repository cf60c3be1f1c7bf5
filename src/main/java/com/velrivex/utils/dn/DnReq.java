/*
 * Downloads one URL to one local file over HTTP(S) on the calling thread, reporting progress and
 * the outcome through an optional listener. dnFile streams the body into a sibling .tmp file and
 * renames it onto the target only when the byte count checks out. The success flag can also be set
 * and read by callers, and the open connection is kept in a field so cancelReq can disconnect it.
 */
package com.velrivex.utils.dn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class DnReq {
	private OnDnListener mDnListener;
	private String mUrl;
	private String mFile;
	private boolean mSuccess = false;

	private HttpURLConnection mUrlConnection;
	
	public DnReq(String url, String file) {
		mUrl = url;
		mFile = file;
	}
	
	public void setDnListener(OnDnListener l) {
		mDnListener = l;
	}
	
	public String getUrl() {
		return mUrl;
	}
	
	public String getFile() {
		return mFile;
	}
	
	/**
	 * download a file without thread, if have download callback will be called in thread
	 * @return
	 */
	public boolean dnFile() {
		boolean success;
		// A null URL or path fails at once, still notifying the listener.
		if (mUrl == null || mFile == null) {
			if (mDnListener != null) {
				mDnListener.onFinish(mUrl, mFile);
			}
			success = false;
		} else {
			mSuccess = false;
			boolean existed = false; // cached file existed
			long existedSize = 0; // cached file size
			
			File file = new File(mFile);
			if (file.exists()) {
				existed = true;
			}
			
			if (existed) {
				existedSize = file.length();
			}
			
			try {
				// Drops any connection left from an earlier run before opening a new one.
				cancelReq();
				URL _url = new URL(mUrl);

				if (mUrl.startsWith("https")) {
					mUrlConnection = (HttpsURLConnection) _url.openConnection();
				} else {
					mUrlConnection = (HttpURLConnection) _url.openConnection();
				}
				
				mUrlConnection.setInstanceFollowRedirects(true);
				mUrlConnection.setRequestMethod("GET");
				mUrlConnection.setConnectTimeout(20000);
				mUrlConnection.setReadTimeout(30000);
				mUrlConnection.setDoInput(true);
				// Requests an uncompressed body so the bytes read can be compared with
				// Content-Length.
				mUrlConnection.setRequestProperty("Accept-Encoding", "identity");
				
				int statusCode = mUrlConnection.getResponseCode();
				if (statusCode == HttpURLConnection.HTTP_OK) { // check server file existed
					int contentSize = mUrlConnection.getContentLength();
					// An existing file whose size equals the advertised length, e.g. 5000 cached
					// and 5000 announced, counts as done without reading the body.
					if (existed && existedSize == contentSize) {
						mSuccess = true;
					} else {
						InputStream is = mUrlConnection.getInputStream();
						byte[] bytes = new byte[2048];
						int readedSize = 0;
						// A length of 0 becomes -1, the indeterminate value the listener expects.
						if (contentSize == 0) {
							contentSize = -1;
						}
						// e.g. /cache/a123.img is downloaded into /cache/a123.tmp.
						String temp = mFile.substring(0, mFile.lastIndexOf('.')) + ".tmp";
						FileOutputStream fos = new FileOutputStream(temp);
						while (true) {
							int size = is.read(bytes, 0, bytes.length);
							if (size == -1) {
								break;
							}
							readedSize += size;
							fos.write(bytes, 0, size);
							if (mDnListener != null) {
								mDnListener.onProgress(null, readedSize, contentSize);
							}
							
							// Interruption zeroes the count so the completeness check below fails.
							if (Thread.interrupted()) {
								readedSize = 0;
								System.out.println("interrupted");
								break;
							}
						}
						
						fos.close();
						// Accepts when the byte count matches the known length, or the length is
						// unknown and at least one byte arrived.
						if (readedSize == contentSize ||
								(contentSize <= 0 && readedSize > 0)) {
							new File(temp).renameTo(new File(mFile));
							mSuccess = true;
						} 
						is.close();
					}
				} else {
					System.out.println("" + mUrlConnection.getResponseMessage());
				}
			} catch (Exception e) {
				System.out.println("" + e.getMessage());
			}
			file = new File(mFile);
			// Deletes the target only if this run created it, so a previously cached copy survives
			// a failed refresh.
			if (!mSuccess && file.exists() && !existed) {
				file.delete();
			}
			cancelReq();
			if (mSuccess) {
				if (mDnListener != null) {
					mDnListener.onFinish(mUrl, mFile);
				}
			} else {
				if (mDnListener != null) {
					mDnListener.onFinish(mUrl, null);
				}
			}
			success = mSuccess;
		}
		return success;
	}

	/**
	 * True only while a connection is open; cancelReq clears it after each download attempt.
	 */
	public boolean isIng() {
		return mUrlConnection != null;
	}
	
	public void setOk(boolean ok) {
		mSuccess = ok;
	}
	
	public boolean isOk() {
		return mSuccess;
	}
	
	/**
	 * cancel this download
	 */
	public void cancelReq() {
		if (mUrlConnection != null) {
			mUrlConnection.disconnect();
			mUrlConnection = null;
		}
	}
	
	public interface OnDnListener {
		/**
		 * on downloading listener
		 * @param url
		 * @param downloadedSize
		 * @param totalSize if this value is -1 should use indeterminate progress bar.
		 */
		public void onProgress(String url, int downloadedSize, int totalSize);
		
		/**
		 * download finished listener
		 * @param url
		 * @param file file path
		 */
		public void onFinish(String url, String file);
	}
}
