/*
 * On each start, a worker thread builds CountCoreV2, waits for its database, sends offline
 * statistics with the optional screen extra, then calls stopSelf with that start's id.
 */
package com.velrivex.common.statistics;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 退出应用时启动（在自己的进程里），把本地缓存的统计连同屏幕尺寸（extra "screen"，如 720*1280）
 * 上传，完成后停止。
 */
public class SendTongji extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String screen = intent != null ? intent.getStringExtra("screen") : null;
		new Thread(new Runnable() {
			@Override
			public void run() {
				CountCoreV2 count = new CountCoreV2(getApplicationContext());
				// 统计库在 CountCoreV2 的后台线程里打开，等它打开（最多5秒）
				for (int i = 0; i < 50 && count.m_database == null; i++) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						// An interrupt ends the wait early, and sendOffline still runs afterwards.
						break;
					}
				}
				count.sendOffline(screen);
				stopSelf(startId);
			}
		}).start();
		// The system does not recreate the service if the process is killed before stopSelf.
		return START_NOT_STICKY;
	}
}
