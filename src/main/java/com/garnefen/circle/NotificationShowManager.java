package com.garnefen.circle;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.velrivex.common.chatlist.NotificationDataUtils;
import com.velrivex.common.mqtt_v2.MQTTChat;
import com.velrivex.common.mqtt_v2.MQTTChatMsgDb;
import com.velrivex.common.mqtt_v2.entity.MQTTChatMsg;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;

public class NotificationShowManager {
	private static NotificationShowManager notificationShowManager; 
	public static NotificationShowManager getInstance(){
		if(notificationShowManager == null){
			notificationShowManager = new NotificationShowManager();
		}
		return notificationShowManager;
	}
	/**
	 * 缓存notify
	 */
	private ArrayList<Long> notifyQueen = new ArrayList<Long>();
	private boolean isStarted = false;

	/**
	 * 更新聊天消息的通知
	 */
	public synchronized void updateImMsgNotification(boolean noSoundAndVibrate) {
		Long currentTime = System.currentTimeMillis();
		synchronized (notifyQueen) {
			notifyQueen.add(currentTime);
		}
		startShowNotification();
	}

	public void showImNotification(boolean noSoundAndVibrate) {
		MQTTChat mqttChat = MQTTChat.getInstance();
		MQTTChatMsgDb.ChatListInfo[] chatList = mqttChat.getChatList();
		if (chatList != null && chatList.length >= 1) {
			int userCount = 0;
			int userUnreadCount = 0;
			int len = chatList.length;
			for (int i = 0; i < len; i++) {
				if (chatList[i].unreadMsgCount > 0) {
					userCount++;
					userUnreadCount += chatList[i].unreadMsgCount;
				}
			}
			if (userCount > 0 && userUnreadCount > 0) {
				// 通知栏显示内容
				String userUnreadStr = userUnreadCount > 99?"99+":""+userUnreadCount;
				String content = userCount + "个联系人发了" + userUnreadStr + "条消息";

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(AppContext.activity());
				mBuilder.setSmallIcon(R.drawable.chat_notify_icon);
				mBuilder.setLargeIcon(BitmapFactory.decodeResource(AppContext.activity().getResources(),R.drawable.ic_launcher));
				mBuilder.setTicker("收到" + userUnreadStr + "条消息");
				mBuilder.setWhen(System.currentTimeMillis());
				Intent resultIntent = new Intent(AppContext.activity(), XAlien.class);
				resultIntent.setAction("com.beauty.circle.chatlist");
				resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				PendingIntent resultPendingIntent = PendingIntent.getActivity(
						AppContext.activity(), 0, resultIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(resultPendingIntent);
				mBuilder.setContentTitle(AppContext.activity().getResources().getText(
						R.string.app_name));
				mBuilder.setContentText(content);
				
				
				/** 显示 */
				Notification n = mBuilder.build();
				
				// 1.3、闪灯
				int defaults = Notification.DEFAULT_LIGHTS;
				
				if(!noSoundAndVibrate){
				// 1.1、声音  +  1.2、震动
					ConfigInfo info = Configure.getConfigInfo();
					if (info.boolMsgSound) {
						defaults |= Notification.DEFAULT_SOUND;
					}
					if (info.boolMsgVibrate) {
						defaults |= Notification.DEFAULT_VIBRATE;
					}
				}
				n.defaults = defaults;
				n.flags = Notification.FLAG_AUTO_CANCEL
						| Notification.FLAG_SHOW_LIGHTS;

				NotificationManager mNotifyMgr = (NotificationManager) AppContext.activity().getSystemService(AppContext.activity().NOTIFICATION_SERVICE);
				mNotifyMgr.notify(1007, n);
				NotificationDataUtils.getInstance().setImUnread(userUnreadCount);
			}
		}
	}

	public void updateSystemNotification(boolean noSoundAndVibrate,
			MQTTChatMsg sysChatMsg) {
		if (sysChatMsg != null) {

			String content = sysChatMsg.sysnot_content;
			if (!TextUtils.isEmpty(content)) {
				// 通知栏显示内容

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(AppContext.activity());
				mBuilder.setSmallIcon(R.drawable.chat_notify_icon);
				mBuilder.setLargeIcon(BitmapFactory.decodeResource(AppContext.activity().getResources(),R.drawable.ic_launcher));
				mBuilder.setTicker(content );
				NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
				bigTextStyle.bigText(content);
				
				mBuilder.setStyle(bigTextStyle);
				mBuilder.setWhen(System.currentTimeMillis());
				Intent resultIntent = new Intent(AppContext.activity(), XAlien.class);
				resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				PendingIntent resultPendingIntent = PendingIntent.getActivity(
						AppContext.activity(), 0, resultIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(resultPendingIntent);
				mBuilder.setContentTitle(AppContext.activity().getResources().getText(
						R.string.app_name));
				mBuilder.setContentText(content);
				
				/** 显示 */
				Notification n = mBuilder.build();
				
				// 1.3、闪灯
				int defaults = Notification.DEFAULT_LIGHTS;
				
				if(!noSoundAndVibrate){
				// 1.1、声音  +  1.2、震动
					ConfigInfo info = Configure.getConfigInfo();
					if (info.boolMsgSound) {
						defaults |= Notification.DEFAULT_SOUND;
					}
					if (info.boolMsgVibrate) {
						defaults |= Notification.DEFAULT_VIBRATE;
					}
				}
				n.defaults = defaults;
				n.flags = Notification.FLAG_AUTO_CANCEL
						| Notification.FLAG_SHOW_LIGHTS;

				NotificationManager mNotifyMgr =
				        (NotificationManager)AppContext.activity().getSystemService(XAlien.NOTIFICATION_SERVICE);
				mNotifyMgr.notify(Integer.parseInt(sysChatMsg.msg_id), n);
			}
		}
	}

	// 过滤一下，每次显示后间隔3s再用最新内容显示
	private Runnable mShowRunnable = new Runnable() {

		@Override
		public void run() {
			while (notifyQueen.size() > 0) {
				Long maxTime = 0L;
				synchronized (notifyQueen) {
					maxTime = notifyQueen.get(notifyQueen.size() - 1);
				}
				showImNotification(false);
				// 删除在maxtime以前的notification
				synchronized (notifyQueen) {
					ArrayList<Long> tempList = new ArrayList<Long>();
					for (Long time : notifyQueen) {
						if (time <= maxTime) {
							tempList.add(time);
						}
					}
					notifyQueen.removeAll(tempList);
				}

				try {
					Thread.sleep(3 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			isStarted = false;
		}
	};

	private void startShowNotification() {
		if (!isStarted) {
			new Thread(mShowRunnable).start();
			isStarted = true;
		}
	}
}
