/*
 * Static helpers that post the update-download notification under one fixed id, so each new post
 * replaces the last, and clearNotify removes it. The progress notice cannot be cleared by the
 * user. The completion and error notices cancel when tapped, and the completion notice opens the
 * package installer for the downloaded file.
 */
package com.gardenix.services.appupdate;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garnefen.circle.R;

import java.io.File;

public class AppUpdateNotify {

	/**
	 * One id shared by progress, completion and error, so only the latest of them is shown.
	 */
	private static final int NID = 1;
	
	static public void notifyProgress(Context context, int progress)
	{
		Notification notification = new Notification(R.drawable.ic_launcher, "开始下载更新", System.currentTimeMillis());
		// Assigning flags replaces the defaults; FLAG_NO_CLEAR keeps the notice through a
		// clear-all.
		notification.flags = Notification.FLAG_NO_CLEAR;
		CharSequence contentTitle = "正在下载更新：";
		// Example: progress 42 gives the text "已下载：42%".
		CharSequence contentText = "已下载：" + progress + "%";
		notification.setLatestEventInfo(context, contentTitle, contentText, null);
		final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Send the notification.
		mNotificationManager.notify(NID, notification);
	}
	
	static public void notifyComplete(Context context, String apkFile)
	{
		Uri uri = Uri.fromFile(new File(apkFile));
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setDataAndType(uri, "application/vnd.android.package-archive");
		// Tapping the notice starts an activity that views the file with the package-archive type,
		// which opens the installer.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, it, 0);
		
		Notification notification = new Notification(R.drawable.ic_launcher, "更新下载完成", System.currentTimeMillis());
		// Auto-cancel removes the notice once it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		CharSequence contentTitle = "更新下载完成：";
		CharSequence contentText = "下载完成,点击安装。";
		
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Send the notification.
		mNotificationManager.notify(NID, notification);
	}
	
	static public void notifyError(Context context, String msg)
	{
		Notification notification = new Notification(R.drawable.ic_launcher, "下载更新失败", System.currentTimeMillis());
		CharSequence contentTitle = "下载更新失败：";
		CharSequence contentText = msg;
		// No content intent is attached, so the notice only shows the message passed in.
		notification.setLatestEventInfo(context, contentTitle, contentText, null);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Send the notification.
		mNotificationManager.notify(NID, notification);
	}
	
	static public void clearNotify(Context context)
	{
		final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels by the shared id, which removes whichever of the three notices was posted last.
		mNotificationManager.cancel(NID);
	}
}
