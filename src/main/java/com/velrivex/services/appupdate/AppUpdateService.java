package com.velrivex.services.appupdate;

import android.content.Intent;
import android.os.Bundle;

import com.velrivex.framework.service.BaseService;
import com.velrivex.utils.dn.DnReq;

import java.io.File;

/**
 * Downloads the APK named by the apkUrl and apkFile extras on a background thread, then kills its
 * own process.
 */
public class AppUpdateService extends BaseService {
	private String mApkUrl = null;
	private String mApkFile = null;
	private boolean mIsSilent = false;
	private boolean mIsDownloading = false;
	private int mProgress = 0;
	
	@Override
	public void onCreate(){
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int flags, int startId) {
		if(intent == null)
			return;
		Bundle data = intent.getExtras();
		if(data == null)
			return;
		mApkUrl = data.getString("apkUrl");
		mApkFile = data.getString("apkFile");
		mIsSilent = data.getBoolean("silent");
		if(mApkUrl == null || mApkFile == null)
			return;
		// Only one download runs at a time, so a start during a download returns here.
		if(mIsDownloading)
			return;
		mIsDownloading = true;
		Thread thread = new Thread(mDownloadRunnable);
		thread.start();
	}
	
	@Override
	public Bundle onCall(String cmd, Bundle data) {
		return null;
	}
	
	@Override
	public void onClientConnected(){
		
	}
	
	private Runnable mDownloadRunnable = new Runnable() {
		@Override
		public void run() {
			// Creates the parent directory of apkFile. A path without '/' skips this.
			int pos = mApkFile.lastIndexOf('/');
			if(pos != -1) {
				String dirPath = mApkFile.substring(0, pos);
				File dir = new File(dirPath);
				dir.mkdirs();
			}
			DnReq req = new DnReq(mApkUrl, mApkFile);
			req.setDnListener(new DnReq.OnDnListener() {
				
				@Override
				public void onProgress(String url, int size, int totalSize) {
					// Whole percent, e.g. 512 of 2048 bytes gives 25. The client and notification
					// are updated only when it changes.
					if(totalSize <= 0) {
						return;
					}
					int progress = (int) ((long) size * 100 / totalSize);
					if(progress != mProgress) {
						mProgress = progress;
						if(!mIsSilent) {
							Bundle bundle = new Bundle();
							bundle.putInt("progress", progress);
							callClient("setProgress", bundle);
							AppUpdateNotify.notifyProgress(AppUpdateService.this, progress);
						}
					}
				}
				
				@Override
				public void onFinish(String url, String file) {
					if(!mIsSilent) {
						if(file != null) {
							AppUpdateNotify.notifyComplete(AppUpdateService.this, file);
						}else{
							AppUpdateNotify.notifyError(AppUpdateService.this, "更新下载失败!");
						}
					}
					Bundle bundle = new Bundle();
					// Sent even in silent mode. A null file means failure.
					bundle.putBoolean("success", (file != null));
					bundle.putString("apkFile", file);
					callClient("onFinishDownload", bundle);
				}
			});
			req.dnFile();
			mIsDownloading = false;
			killProcess();
		}
	};
}
