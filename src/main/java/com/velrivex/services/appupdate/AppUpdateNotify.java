/*
 * Static helpers that show an update download's progress, completion and failure as a system
 * notification, and remove it. All of them post under the same id, so each call replaces the
 * update notice on screen, and clearNotify removes whichever one is showing. The progress notice
 * cannot be cleared by the user, while the completion and error notices cancel when tapped. Only
 * the completion notice has a tap action, which opens the package installer view for the
 * downloaded file.
 */
package com.velrivex.services.appupdate;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.garnefen.circle.R;

import java.io.File;

public class AppUpdateNotify {
	/**
	 * Shared id that lets each notice replace the one before it.
	 */
	private static final int NID = 1;

	public static void notifyProgress(Context context, int progress) {
		NotificationCompat.Builder nb = new NotificationCompat.Builder(context);

		nb.setSmallIcon(R.drawable.chat_notify_icon)
				.setLargeIcon(
						BitmapFactory.decodeResource(context.getResources(),
								R.drawable.ic_launcher))
				.setTicker("开始下载更新")
				.setWhen(System.currentTimeMillis())
				.setContentTitle("正在下载更新")
				.setContentText("已下载：" + progress + "%");

		Notification nofication = nb.build();
		// The assignment replaces any flags the builder set rather than adding to them.
		nofication.flags = Notification.FLAG_NO_CLEAR;

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		nm.notify(NID, nofication);
	}

	public static void notifyComplete(Context context, String apkFile) {
		Uri uri = Uri.fromFile(new File(apkFile));
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(uri, "application/vnd.android.package-archive");

		// Request code 0 and no flags; tapping the notice opens the installer view for the file.
		PendingIntent pi = PendingIntent.getActivity(context, 0, i, 0);
		NotificationCompat.Builder nb = new NotificationCompat.Builder(context);
		nb.setSmallIcon(R.drawable.chat_notify_icon)
				.setLargeIcon(
						BitmapFactory.decodeResource(context.getResources(),
								R.drawable.ic_launcher)).setContentIntent(pi)
				.setTicker("更新下载完成")
				.setWhen(System.currentTimeMillis())
				.setContentTitle("更新下载完成")
				.setContentText("下载完成,点击安装。");

		Notification nofication = nb.build();
		nofication.flags = Notification.FLAG_AUTO_CANCEL;

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		nm.notify(NID, nofication);
	}

	public static void notifyError(Context context, String text) {
		NotificationCompat.Builder nb = new NotificationCompat.Builder(context);

		nb.setSmallIcon(R.drawable.chat_notify_icon)
				.setLargeIcon(
						BitmapFactory.decodeResource(context.getResources(),
								R.drawable.ic_launcher))
				.setTicker("下载更新失败")
				.setWhen(System.currentTimeMillis())
				.setContentTitle("下载更新失败")
				.setContentText(text);

		Notification nofication = nb.build();
		nofication.flags = Notification.FLAG_AUTO_CANCEL;

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		nm.notify(NID, nofication);
	}

	public static void clearNotify(Context context) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		nm.cancel(NID);
	}

}
