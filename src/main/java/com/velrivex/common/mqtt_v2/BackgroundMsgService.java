/*
 * An Android service that keeps a background MQTT connection for the logged-in user and turns
 * incoming messages into status-bar notifications. onStartCommand calls initMqtt, which drops any
 * earlier background connection, reads the configuration, registers receiveListener with the
 * MQTTChat singleton and connects. It also cancels the notifications it recorded and starts a
 * 10-second timer that reconnects when the client is neither connected nor connecting. Received
 * messages pass through showNotificationV2: system notices are posted at once, while IM messages
 * are buffered in mMsgs. For each IM message a timestamp goes into notifyQueen, and a worker
 * thread redraws one summary notification at most every 3 seconds.
 */
package com.velrivex.common.mqtt_v2;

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

import com.velrivex.common.mqtt_v2.entity.MQTTChatMsg;
import com.velrivex.common.mqtt_v2.utils.ProcessUtils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.GroupChatDBManager;
import com.garnefen.circle.PLog;
import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 后台接收推送消息类
 *
 */
public class BackgroundMsgService extends Service {
	
	private static final String TAG = BackgroundMsgService.class.getSimpleName() ;
	private Context mContext ;
    private boolean mIsBind = false ;
    private MQTTChat mMqttChat ;
    /**
     * Reconnect timer; it is cancelled on a force_offline message, on each restart and in
     * onDestroy.
     */
    private Timer t ;
    private TimerTask tt ;
    
    /**通知部分*/
    private NotificationManager mNotificationManager ;
    private NotificationCompat.Builder mBuilder ;
    /**
     * Incremented once per notification built, and each new value is appended to mNotifyList.
     */
    private int mCurrentNotifyCount = 0 ;
    /**
     * Of these IDs, the code here uses only MQTT_IM_NOTIFICATION_ID, for the IM summary, so each
     * redraw replaces the previous summary.
     */
    public static final int MQTT_IM_NOTIFICATION_ID = 1007;
    public static final int MQTT_LIKE_NOTIFICATION_ID = 1008 ;
    public static final int MQTT_REPLAY_NOTIFICATION_ID = 1009 ;
    public static final int MQTT_CUPID_NOTIFICATION_ID = 1010 ;
    public static final int MQTT_FANS_NOTIFICATION_ID = 1011 ;
    public static final int MQTT_VISITOR_IM_NOTIFICATION_ID = 1012;
    public static final int MQTT_OTHER_IM_NOTIFICATION_ID = 1013;
    
    /**
     * Values in this list are passed to NotificationManager.cancel in initMqtt, and the list is
     * then cleared.
     */
    private ArrayList<Integer> mNotifyList = new ArrayList<Integer>() ;
    
    @Override
    public void onCreate() {
    	super.onCreate();
    	mContext = this.getApplicationContext() ;
    	mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);  
        // One builder is reused for every notification, so a setting from an earlier build stays
        // unless a later call overwrites it.
        mBuilder = new NotificationCompat.Builder(this);
    }
    
    private void initMqtt(){
    	// The old connection is torn down only when the singleton is not mid-connect, so an
    	// attempt in progress is left alone. The listener is removed first so registrations don't
    	// pile up on the singleton.
    	if(mMqttChat!=null&&(!MQTTChat.getInstance().isConnecting())){
    		mMqttChat.removeBackgroundMsgReceiveListener(receiveListener);
        	mMqttChat.closeBGMqtt();
        	mMqttChat = null ;
        	PLog.out("mqttservice", "close old background mqtt connect");
        }
        try {
			Configure.readConfig(getApplicationContext());
		} catch (Exception e) {
			// If the config can't be read, the method returns before connecting or starting the
			// timer, so no reconnect attempts run.
			return ;
		}
        mMqttChat = MQTTChat.getInstance() ;
        mMqttChat.addBackgroundMsgReceiveListener(receiveListener);
        // The uid comes from the configuration that was just read.
        mMqttChat.connectServerReveiceBgMsg(getApplicationContext(), Configure.getLoginUid(), 60) ;
        //去掉所有未消失的通知
        if(mNotifyList!=null&&mNotifyList.size()>0){
        	for(int notification:mNotifyList){
        		mNotificationManager.cancel(notification);
        	}
        	mNotifyList.clear();
        }
        // Buffered IM messages are dropped so the next summary counts only messages received after
        // this point.
        if(mMsgs!=null){
        	synchronized (mMsgs) { mMsgs.clear(); }
        }
        startLoadUnreadCount();
    }
    
    /**开启定时检查是否连接上mqtt服务器*/
    public void startLoadUnreadCount(){ 
        // Any earlier timer is cancelled so repeated starts don't leave several timers polling.
        if(t!=null){
            t.cancel() ;
            t = null ;
        }
        tt = new TimerTask() {
            public void run() {
            	// The Timer thread runs this check. It reconnects only when a client was set up by
            	// initMqtt and the singleton is neither connected nor connecting.
            	if(mMqttChat!=null&&!MQTTChat.getInstance().isConnected()&&!MQTTChat.getInstance().isConnecting()){
            		PLog.out("mqttservice", "time connect");
            		mMqttChat = MQTTChat.getInstance();
            		mMqttChat.connectServerReveiceBgMsg(getApplicationContext(),Configure.getLoginUid(),60);
            	}
            }
        } ;    
        t = new Timer() ;
        // The first check runs after 10 s, then every 10 s.
        t.schedule(tt, 10*1000, 10*1000);
    }

    
    /**订阅群聊*/
    public void subGroupChat(){
    	// Collects the IDs of the stored group chats and subscribes to them in one call. A null or
    	// empty list subscribes nothing.
    	ArrayList<GroupChatDBManager.GroupChatInfo> list = GroupChatDBManager.getInstance(mContext).getGroupChatList() ;
        if(list!=null&&list.size()>0){
            ArrayList<String> chatId = new ArrayList<String>() ;
            for(GroupChatDBManager.GroupChatInfo info:list){
                chatId.add(info.groupChatId) ;
            }
            MQTTChat manager = MQTTChat.getInstance() ;
            manager.subGroupChat(chatId.toArray(new String[list.size()])) ;
        }
    }
    
    @Override
    public IBinder onBind(Intent arg0) {
        // Returns null, so clients can't bind to this service.
        return null ;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	if(mMsgs!=null){
        	synchronized (mMsgs) { mMsgs.clear(); }
        }
        mIsBind = true ;
        initMqtt() ;
        // Each start command clears the buffer and re-runs initMqtt; the return value is the
        // superclass default.
        return super.onStartCommand(intent, flags, startId);
    }
    
    
    @Override
    public boolean onUnbind(Intent intent) {
        mIsBind = false ;
        return super.onUnbind(intent);
    }
    
    private  void showNotificationV2(MQTTChatMsg msg){
    	// A null message, or one with an empty type, is ignored.
    	if(msg!=null&&!TextUtils.isEmpty(msg.type)){
    		// force_offline only stops the reconnect timer; the current connection is not closed
    		// here.
    		if(msg.type.equals("force_offline")){
            	if(t!=null){
                    t.cancel() ;
                    t = null ;
                }
            } else if(msg.type.equals("android_notify")){
            	// System notices are posted whether or not the app is running. IM types text,
            	// image, sound and file are posted only when XAlien's process is not running, and
            	// other andr_type values are ignored.
            	if(msg.andr_type.equals("system_notify")){
                	showSystemNoification(msg);
                }else if(!ProcessUtils.isProcessRunning(mContext, XAlien.class.getName())){
                	if(msg!=null){
                		if(msg.andr_type.equals("text")||msg.andr_type.equals("image")|| msg.andr_type.equals("sound")|| msg.andr_type.equals("file")){
                			showImNoification(msg);
                		}
                	}
                }
            } else {
            	// Any other type goes to the legacy path, which checks msg.type instead of
            	// msg.andr_type.
            	showNotification(msg);
            }
    	}
    }
    
    @Deprecated
    private void showNotification(MQTTChatMsg msg){
    	if(msg!=null&&msg.type.equals("system_notify")){
    		showSystemNoification(msg);
    	} else {
    		 if(!ProcessUtils.isProcessRunning(mContext, XAlien.class.getPackage().getName())){
             	if(msg!=null){
             		if(msg.type.equals("text")||msg.type.equals("image")|| msg.type.equals("sound")|| msg.type.equals("file")){
             			showImNoification(msg);
             		}
             	}
             }
    	}
    }
    
    /**展示系统消息通知*/
    private void showSystemNoification(MQTTChatMsg msg){
    	// Empty content means nothing is posted.
    	if(!TextUtils.isEmpty(msg.andr_content)){
    		String content = msg.andr_content ;
    		String tickerText = content ;
    		Intent intent = new Intent(this, XAlien.class);
    	
    		// Tapping opens XAlien. FLAG_CANCEL_CURRENT with request code 0 replaces the pending
    		// intent, which showIMNotify also uses.
    		mBuilder.setContentTitle(getResources().getText(R.string.app_name))
    		.setContentText(content).setTicker(tickerText).setWhen(System.currentTimeMillis())
            .setAutoCancel(true).setOngoing(false).setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT))
            .setDefaults(Notification.DEFAULT_VIBRATE)
            .setSmallIcon(R.drawable.chat_notify_icon)
            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
    		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle() ;
    		bigTextStyle.bigText(content) ;
    		mBuilder.setStyle(bigTextStyle) ;
    		mCurrentNotifyCount++ ;
    		mNotifyList.add(mCurrentNotifyCount) ;

    	                
    		Notification mNotification = mBuilder.build();
    		// Assigning defaults overwrites the DEFAULT_VIBRATE set on the builder, leaving sound
    		// and lights.
    		mNotification.defaults = Notification.DEFAULT_SOUND ; 
    		mNotification.defaults |= Notification.DEFAULT_LIGHTS;
    		mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
    		// The notification ID is parsed from msg_id, so each system notice gets its own slot;
    		// a non-numeric msg_id throws NumberFormatException.
    		mNotificationManager.notify(Integer.parseInt(msg.msg_id), mNotification);
    	}
    }
    
    /**展示新im通知*/
    private ArrayList<MQTTChatMsg> mMsgs = new ArrayList<MQTTChatMsg>() ;
    
    private void showImNoification(MQTTChatMsg msg){
    	synchronized (mMsgs) { mMsgs.add(msg) ; }
        
    	if(mMsgs!=null&&mMsgs.size()>=1){
    		// The timestamp records that a redraw is wanted.
    		Long currentTime = System.currentTimeMillis() ;
    		synchronized (notifyQueen) {
    			notifyQueen.add(currentTime) ;
			}
            startShowNotification() ;
    	}
    }
    
    private ArrayList<Long> notifyQueen = new ArrayList<Long>() ;
    
    private void startShowNotification(){
    	// Starts the worker only when none is running, so one thread serves every request.
    	if(!isStarted){
    		new Thread(mShowRunnable).start() ; 
    		isStarted = true ;
    	}
    }
    
    
    private boolean isStarted = false ;
    private Runnable mShowRunnable = new Runnable() {
		
		@Override
		public void run() { 
			// Each pass takes the newest timestamp and redraws once. It then removes every request
			// up to that time, so a burst collapses into one redraw. Example: requests at 100, 101
			// and 102 give maxTime 102 and one redraw, and all three are removed. A request at 103
			// that arrives during the redraw survives and triggers another pass after the pause.
			while(notifyQueen.size()>0){
				Long maxTime = null ;
				synchronized (notifyQueen) {
					maxTime = notifyQueen.get(notifyQueen.size()-1) ;
				}
				showIMNotify() ;
				synchronized (notifyQueen) {
					ArrayList<Long> tempList = new ArrayList<Long>() ;
					for(Long time:notifyQueen){
						if(time<=maxTime){
							tempList.add(time) ;
						}
					}
					notifyQueen.removeAll(tempList) ;
				}
				
				try {
					// The 3 s pause limits redraws to one per 3 s.
					Thread.sleep(3*1000) ;
				} catch (InterruptedException e) { 
					e.printStackTrace();
				}
					
			}
			// Reset once the queue empties, so the next message starts a new thread.
			isStarted = false ;
		}
	};
    
    private void showIMNotify(){
    	ArrayList<MQTTChatMsg> msgs ;
    	// The buffer is copied under its lock so iteration isn't disturbed by concurrent adds.
    	synchronized (mMsgs) { msgs = new ArrayList<MQTTChatMsg>(mMsgs) ; }
    	int userUnreadCount = msgs.size() ;
    	ArrayList<String> userIds = new ArrayList<String>() ;
    	for(MQTTChatMsg msg01:msgs){
        	userIds.add(msg01.sender) ;
        }
        // Senders are deduplicated and empty sender IDs skipped, so userCount is the number of
        // distinct non-empty senders.
        ArrayList<String> userIdsWithoutRepeat = new ArrayList<String>() ;
        for(String id:userIds){
        	if(!TextUtils.isEmpty(id)){
        		if(!userIdsWithoutRepeat.contains(id)){
        			userIdsWithoutRepeat.add(id) ;
        		}
        	}
        }
        int userCount = userIdsWithoutRepeat.size() ;
        // If no message has a sender, nothing is posted.
        if(userCount==0){
        	return ;
        }
        String content = "" ;
        String tickerText = "" ;
        // With one sender, the first buffered message's content is shown.
        if(userCount==1){
        	content = msgs.get(0).andr_content ;
        	tickerText = content ;
        } else {
        	String userUnreadStr = "" ;
            // Example: 3 senders with 120 messages give "3个联系人发了99+条消息" and the ticker "收到99+条消息";
            // with 5 messages the count reads "5".
            if(userUnreadCount>99){
            	userUnreadStr = "99+" ;
            }else{
            	userUnreadStr = userUnreadCount+"" ;
            }
        	content = userCount+"个联系人发了"+userUnreadStr+"条消息" ;
        	tickerText = "收到"+userUnreadStr+"条消息" ;
        }
        Intent intent = new Intent(this, XAlien.class);
        intent.setAction("com.beauty.circle.chatlist") ;
        	
        mBuilder.setContentTitle(getResources().getText(R.string.app_name))
        	.setContentText(content).setTicker(tickerText).setWhen(System.currentTimeMillis())
            .setAutoCancel(true).setOngoing(false).setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT))
        	.setDefaults(Notification.DEFAULT_VIBRATE)
            .setSmallIcon(R.drawable.chat_notify_icon)
            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle() ;
        bigTextStyle.bigText(content) ;
        mBuilder.setStyle(bigTextStyle) ;
        mCurrentNotifyCount++ ;
        mNotifyList.add(mCurrentNotifyCount) ;

                    
        Notification mNotification = mBuilder.build();
        mNotification.defaults = Notification.DEFAULT_SOUND ;
        mNotification.defaults |= Notification.DEFAULT_LIGHTS ;
        mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
        
        // The fixed ID makes each redraw replace the earlier summary instead of adding a new one.
        mNotificationManager.notify(MQTT_IM_NOTIFICATION_ID, mNotification);
    }
    
    /**监听消息到来*/
    private MQTTChat.OnReceiveListener receiveListener = new MQTTChat.OnReceiveListener() {
        
    	@Override
		public void onReceivedMsg(MQTTChatMsg msg) {
			showNotificationV2(msg);
		}

        @Override
        public void onReceivedHistoryMsg(MQTTChatMsg[] msgs) {
        	// Each history message goes through the same path, so each IM message adds to the
        	// buffer and queues a redraw.
        	for(MQTTChatMsg msg:msgs){
        		showNotificationV2(msg);
    		}
        }
    };
    
    
    @Override
    public void onDestroy() {
    	// The timer is stopped first so it can't reconnect after the connection is closed below.
    	if(t!=null){
    		t.cancel() ;
    		t = null ;
    	}
    	if(mMqttChat!=null&&receiveListener!=null){
    		mMqttChat.removeBackgroundMsgReceiveListener(receiveListener);
    	}
    	if(mMqttChat!=null){
    		// This path calls closeMqtt, while initMqtt calls closeBGMqtt.
    		mMqttChat.closeMqtt();
    		mMqttChat = null ;
    	}
    	super.onDestroy();
    }
    
}
