/*
 * Downloads an APK in the background when the service is started with the extras "apkUrl",
 * "apkFile" and "silent", and reports the outcome to the bound client. onStart copies the extras
 * into fields and starts mDownloadRunnable on a new thread; mIsDownloading makes a second start a
 * no-op while a download is running. The download listener turns byte counts into percentages,
 * which go to the client and a notification only when not silent. When the download finishes, the
 * client always gets "onFinishDownload", and then the process is killed.
 */
package com.gardenix.services.appupdate;

import android.content.Intent;
import android.os.Bundle;

import com.gardenix.framework.service.BaseService;
import com.gardenix.utils.dn.DnReq;

import java.io.File;

public class AppUpdateService extends BaseService {
	private String mApkUrl = null;
	private String mApkFile = null;
	private boolean mIsSilent = false;
	
	private boolean mIsDownloading = false;
	private int mProgress = 0;
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onClientConnected() {
	}

	@Override
	public void onStart(Intent intent, int flags, int startId) {
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				mApkUrl = bundle.getString("apkUrl");
				mApkFile = bundle.getString("apkFile");
				mIsSilent = bundle.getBoolean("silent");
				
				// Both the URL and the target path are required; a start without them, or during a
				// running download, only overwrites the fields.
				if (mApkUrl != null && mApkFile != null && !mIsDownloading) {
					mIsDownloading = true;
					Thread thread = new Thread(mDownloadRunnable);
					thread.start();
				}
			}
		}
	}

	@Override
	public Bundle onCall(String function, Bundle params) {
		return null;
	}
	
	private Runnable mDownloadRunnable = new Runnable() {
		@Override
		public void run() {
			//下载文件到本地
			int pos = mApkFile.lastIndexOf('/');
			// Creates the parent directories of the target path; a path with no '/' is used as
			// given.
			if (pos != -1) {
				String dir = mApkFile.substring(0, pos);
				File d = new File(dir);
				d.mkdirs();
			}
			DnReq dnReq = new DnReq(mApkUrl, mApkFile);
			dnReq.setDnListener(new DnReq.OnDnListener() {
				@Override
				public void onProgress(String url, int currentSize, int totalSize) {
					if (totalSize <= 0)
						return;
					// The product is done in long so that currentSize * 100 cannot overflow int;
					// for example, 512 of 2048 bytes gives 25. Client and notification updates are
					// sent only when the whole percentage changes.
					int progress = (int) ((long) currentSize * 100 / totalSize);
					if (progress != mProgress) {
						mProgress = progress;
						
						if (!mIsSilent) {
							Bundle bundle = new Bundle();
							bundle.putInt("progress", progress);
							callClient("setProgress", bundle);
							
							//系统提示条
							AppUpdateNotify.notifyProgress(AppUpdateService.this, progress);
	 					}
					}
				}

				@Override
				public void onFinish(String url, String file) {
					if (!mIsSilent) {
						if (file != null)
							AppUpdateNotify.notifyComplete(AppUpdateService.this, file);
						else
							AppUpdateNotify.notifyError(AppUpdateService.this, "更新下载失败!");
					}
					
					// The client is told the result even in silent mode; a null file means
					// failure.
					Bundle bundle = new Bundle();
					bundle.putBoolean("success", file != null);
					bundle.putString("apkFile", file);
					callClient("onFinishDownload", bundle);
				}
			});
			dnReq.dnFile();
			// Once dnFile returns, the flag is cleared and the service process is ended.
			mIsDownloading = false;
			killProcess();
		}
	};
}
