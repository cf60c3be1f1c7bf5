/*
 * Keeps a background MQTT connection that turns incoming chat and system messages into status-bar
 * notifications. onStartCommand resets notification state on the main thread. On a worker thread
 * it reloads Configure, refreshes the IM token, registers receiveListener on the instance from
 * MQTTChat.getInstance() and connects for the logged-in uid. Each received message goes through
 * showNotification, which routes chat types to one summary notification and system notices to one
 * notification per msg_id, sharing the builder, message list and counter. onDestroy closes the
 * connection and starts the service again unless onUnbind ran first.
 */
package com.gardenix.common.mqtt_v2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.garnefen.circle.Configure;
import com.garnefen.circle.PLog;
import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;
import com.gardenix.common.mqtt_v2.entity.MQTTChatMsg;
import com.gardenix.common.mqtt_v2.utils.ProcessUtils;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.common.serverapi.ServiceUtils;
import com.gardenix.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class BackgroundMsgService extends Service {
    private static final String TAG = BackgroundMsgService.class.getSimpleName();

    /**
     * Notification IDs. Chat messages are all posted under MQTT_IM_NOTIFICATION_ID, so each one
     * replaces the previous chat notification instead of adding a new one.
     */
    public static final int MQTT_IM_NOTIFICATION_ID = 1007;
    public static final int MQTT_LIKE_NOTIFICATION_ID = 1008;
    public static final int MQTT_REPLAY_NOTIFICATION_ID = 1009;
    public static final int MQTT_CUPID_NOTIFICATION_ID = 1010;
    public static final int MQTT_FANS_NOTIFICATION_ID = 1011;
    public static final int MQTT_VISITOR_IM_NOTIFICATION_ID = 1012;
    public static final int MQTT_OTHER_IM_NOTIFICATION_ID = 1013;

    private Context mContext;
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;
    private MQTTChat mMqttChat;
    /**
     * True from onStartCommand until onUnbind. onDestroy checks it to decide whether to start the
     * service again.
     */
    private boolean mIsBind = false;
    /**
     * Incremented once per notification posted, and each new value is appended to mNotifyList,
     * whose entries onStartCommand cancels.
     */
    private int mCurrentNotifyCount = 0;
    // 已显示的通知编号，重新启动时统一取消
    private ArrayList<Integer> mNotifyList = new ArrayList<Integer>();
    /**
     * Chat messages collected since the last onStartCommand. showImNoification derives the message
     * and sender counts from this list, so it grows with every chat message until the next start.
     */
    private ArrayList<MQTTChatMsg> mMsgs = new ArrayList<MQTTChatMsg>();

    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder. All setup happens in onStartCommand.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mIsBind = true;
        mContext = getApplicationContext();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(this);
        // 进行推送连接方法--
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread, so the token request and connect stay off the main
                // thread that calls onStartCommand. A previous connection is closed and unhooked
                // only when it is no longer connected. A live one is left as it is.
                if (mMqttChat != null && !mMqttChat.isConnected()) {
                    mMqttChat.closeMqtt();
                    mMqttChat.removeBackgroundMsgReceiveListener(receiveListener);
                    PLog.out("mhd", "close old background mqtt connect");
                }
                // If the saved config cannot be read, the thread ends here and no background
                // connection is made.
                try {
                    Configure.readConfig(getApplicationContext());
                } catch (Exception e) {
                    return;
                }
                JSONObject postJson = new JSONObject();
                PageDataInfo.IMTokenInfo info = ServiceUtils.getIMTokenInfo(mContext, postJson);
                // On a null token reply the previously saved tokenAll is kept, and the connect
                // below still goes ahead.
                if (info != null) {
                    Configure.setImTokenAll(info.tokenAll);
                    Configure.saveConfig(mContext);
                }

                mMqttChat = MQTTChat.getInstance();
                mMqttChat.addBackgroundMsgReceiveListener(receiveListener);
                // The listener is registered before the connect call, using the login uid from the
                // config just read.
                boolean isConnectOk = mMqttChat.connectServerReveiceBgMsg(getApplicationContext(), Configure.getLoginUid(), 60);
                PLog.out("mhd", "background mqtt connect:  " + isConnectOk);

                PLog.out("contextTest","service get version name--->"+ Utils.getAppVersionNoSuffix(mContext));
            }
        }).start();

        // Runs on the main thread right after the worker starts, so every start command clears the
        // numbered notifications and restarts message counting from zero.
        if (mNotifyList != null && mNotifyList.size() > 0) {
            for (int notification : mNotifyList) {
                mNotificationManager.cancel(notification);
            }
            mNotifyList.clear();
        }
        if (mMsgs != null) {
            mMsgs.clear();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Clearing the flag before stopService makes the coming onDestroy skip its restart.
        mIsBind = false;
        Intent intentService = new Intent(this, BackgroundMsgService.class);
        stopService(intentService);
        return super.onUnbind(intent);
    }

    private void showNotification(MQTTChatMsg msg) {
        if (ProcessUtils.isProcessRunning(mContext, XAlien.class.getName())) {
            // 通知窗的提示消息都是屏蔽的
        } else {
            // Text, image, sound and file messages share one summary notification, and
            // system_notify gets its own. Null messages and any other type are ignored.
            if (msg != null && (msg.type.equals("text") || msg.type.equals("image") ||
                    msg.type.equals("sound") || msg.type.equals("file"))) {
                showImNoification(msg);
            } else if (msg != null && msg.type.equals("system_notify")) {
                showSystemNoification(msg);
            }
        }
    }

    private void showSystemNoification(MQTTChatMsg msg) {
        // A notice with empty andr_content posts nothing and does not advance the counter.
        if (!TextUtils.isEmpty(msg.andr_content)) {
            String content = msg.andr_content;
            String tickerText = content;
            Intent intent = new Intent(this, XAlien.class);
            // mBuilder is shared with the chat path, so every field is set again here. Request
            // code 0 with FLAG_CANCEL_CURRENT replaces an earlier matching PendingIntent. This
            // intent carries no action, so it stays distinct from the chat one.
            mBuilder.setContentTitle(getResources().getText(R.string.app_name))
                    .setContentText(content)
                    .setTicker(tickerText)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setOngoing(false)//ture，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
                    .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT))
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setSmallIcon(R.drawable.chat_notify_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher));
            mCurrentNotifyCount = mCurrentNotifyCount + 1;
            mNotifyList.add(mCurrentNotifyCount);

            Notification mNotification = mBuilder.build();
            // Assigning defaults after build replaces the DEFAULT_VIBRATE set on the builder,
            // leaving sound plus lights.
            mNotification.defaults = Notification.DEFAULT_SOUND;
            mNotification.defaults |= Notification.DEFAULT_LIGHTS;//DEFAULT_LIGHTS 默认的呼吸灯提醒
            mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;//显示呼吸灯
            // Each system notice uses its msg_id as the notification ID, so distinct IDs stack and
            // a repeated ID replaces the earlier notice.
            int notificationId = Integer.parseInt(msg.msg_id);
            mNotificationManager.notify(notificationId, mNotification);
        }
    }

    private void showImNoification(MQTTChatMsg msg) {
        // The message is added first, so the counts below include it.
        mMsgs.add(msg);
        if (mMsgs == null || mMsgs.size() < 1) {
            return;
        }
        //--------以下计算消息数量的-----
        int userUnreadCount = mMsgs.size();
        //获取用户id，有多少个用户发消息过来
        ArrayList<String> userIds = new ArrayList<String>();
        for (MQTTChatMsg m : mMsgs) {
            userIds.add(m.userId);
        }
        ArrayList<String> userIdsWithoutRepeat = new ArrayList<String>();
        for (String s : userIds) {
            if (!userIdsWithoutRepeat.contains(s)) {
                userIdsWithoutRepeat.add(s);
            }
        }
        // Example: messages from senders A, A, B give userUnreadCount 3 and userCount 2, so the
        // text is "2个联系人发了3条消息". Above 99 messages the count shows as 99+. With one sender, the
        // latest message's own text is shown.
        int userCount = userIdsWithoutRepeat.size();
        String content;
        String tickerText;
        if (userCount == 1) {
            content = msg.andr_content;
            tickerText = content;
        } else {
            String userUnreadStr = "";
            if (userUnreadCount > 99) {
                userUnreadStr = "99+";
            } else {
                userUnreadStr = userUnreadCount + "";
            }
            content = userCount + "个联系人发了" + userUnreadStr + "条消息";
            tickerText = "收到" + userUnreadStr + "条消息";
        }
        //-------以上计算消息数量的-------

        Intent intent = new Intent(this, XAlien.class);
        // The action keeps this PendingIntent apart from the system one, which also uses request
        // code 0.
        intent.setAction("com.beauty.circle.chatpage");
        mBuilder.setContentTitle(getResources().getText(R.string.app_name))
                .setContentText(content)
                .setTicker(tickerText)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setOngoing(false)//ture，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
                .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT))
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setSmallIcon(R.drawable.chat_notify_icon)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher));
        mCurrentNotifyCount = mCurrentNotifyCount + 1;
        mNotifyList.add(mCurrentNotifyCount);

        Notification mNotification = mBuilder.build();
        mNotification.defaults = Notification.DEFAULT_SOUND;
        mNotification.defaults |= Notification.DEFAULT_LIGHTS;//DEFAULT_LIGHTS 默认的呼吸灯提醒
        mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;//显示呼吸灯
        // The fixed ID makes each chat message update the single chat notification with the
        // recomputed summary.
        mNotificationManager.notify(MQTT_IM_NOTIFICATION_ID, mNotification);
    }

    /**
     * Both callbacks feed showNotification. History messages are handled one by one, so each one
     * posts the chat notification again with a larger count.
     */
    private MQTTChat.OnReceiveListener receiveListener = new MQTTChat.OnReceiveListener() {
        public void onReceivedMsg(MQTTChatMsg msg) {
            showNotification(msg);
        }

        public void onReceivedHistoryMsg(MQTTChatMsg[] msgs) {
            for (MQTTChatMsg msg : msgs) {
                showNotification(msg);
            }
        }
    };

    @Override
    public void onDestroy() {
        // Unhooks the listener and closes the connection. It then starts the service again if
        // onUnbind has not cleared mIsBind, so a stop by any other route brings it back.
        if (mMqttChat != null && receiveListener != null) {
            mMqttChat.removeBackgroundMsgReceiveListener(receiveListener);
        }
        if (mMqttChat != null) {
            mMqttChat.closeMqtt();
        }
        if (mIsBind) {
            Intent intent = new Intent(this, BackgroundMsgService.class);
            startService(intent);
        }
        super.onDestroy();
    }
}
