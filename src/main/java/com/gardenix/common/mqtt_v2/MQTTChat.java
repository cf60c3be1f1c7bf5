/*
 * Runs a chat client as one shared instance. It registers the user's profile with an HTTP API,
 * opens an MQTT connection, sends messages (uploading media first) through signed HTTP POSTs, and
 * keeps sent and received messages in per-peer stores under one user directory. Incoming MQTT
 * payloads go through mMQTTReceiveListener and are parsed by stringToMsg, stored, then
 * acknowledged through notifyDelMsg's background queue. They are then handed on the main thread to
 * filtered receive listeners, or else to background listeners. connectServer or
 * connectServerReveiceBgMsg must run first, because they set mContext, mSender and mDbDir, which
 * the HTTP and storage methods read; closeMqtt drops the shared instance so getInstance builds a
 * new one.
 */
package com.gardenix.common.mqtt_v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.garnefen.circle.Configure;
import com.garnefen.circle.PLog;
import com.garnefen.circle.XAlien;
import com.gardenix.common.mqtt_v2.MQTTConnection.ConnectListener;
import com.gardenix.common.mqtt_v2.entity.BaseInfo;
import com.gardenix.common.mqtt_v2.entity.MQTTChatMsg;
import com.gardenix.common.mqtt_v2.utils.GlobalUtils;
import com.gardenix.common.mqtt_v2.utils.ProtocolFormatUtils;
import com.gardenix.common.mqtt_v2.utils.StrUtils;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.common.serverapi.ServiceUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MQTTChat {
	/**
	 * MQTT endpoints, each as a default/Wi-Fi pair handed to MQTTConnection; the BG pair is used
	 * by connectServerReveiceBgMsg, the other pair by connectServer.
	 */
	public static final String CONNECT_SERVER_WIFI_BG_HOST =   "ssl://im-off-wifi.chatsvc.example:4883";
	public static final String CONNECT_SERVER_BG_HOST =        "ssl://im-off.chatsvc.example:4883";
	public static final String CONNECT_SERVER_WIFI_HOST =      "ssl://im-on-wifi.chatsvc.example:3883";
	public static final String CONNECT_SERVER_HOST =           "ssl://im-on.chatsvc.example:3883";
	/**
	 * Also sent as app_type in logout, addShield and removeShield, and as shield_type in the
	 * shield requests.
	 */
	public static final String SHIELD_TYPE =                   "client";  // 屏蔽类型
    /**
     * HTTP API bases; every request method picks the Wi-Fi variant when
     * MQTTConnection.getNetworkType returns 1, otherwise the plain one.
     */
    private static final String MAIN_WIFI_HOST =               "https://im-api.chatsvc.example";
	private static final String MAIN_HOST =                    "https://im-api.chatsvc.example";
	//登出
	private static final String LOGOUT_WIFI_HOST =             MAIN_WIFI_HOST + "/client/logout";
	private static final String LOGOUT_HOST =                  MAIN_HOST + "/client/logout";
	//设置基础信息
	private static final String SET_BASE_INFO_WIFI_HOST =      MAIN_WIFI_HOST + "/client/setBaseInfo";
	private static final String SET_BASE_INFO_HOST =           MAIN_HOST + "/client/setBaseInfo";
	//发送消息
    private static final String SEND_WIFI_HOST =               "https://im-send-wifi.chatsvc.example/imcore/sender";
	private static final String SEND_HOST =                    "https://im-send.chatsvc.example/imcore/sender";
	private static final String GET_HISTORY_WIFI =             "https://sendtxt-wifi.chatlog.example/chatlog.cgi";
	private static final String GET_HISTORY =                  "https://sendtxt.chatlog.example/chatlog.cgi";
	//移除黑名单
	private static final String REMOVE_SHIELD_HOST_WIFI =      MAIN_WIFI_HOST + "/client/removeShield";
    private static final String REMOVE_SHIELD_HOST =           MAIN_HOST + "/client/removeShield";
	//新增黑名单
	private static final String ADD_SHIELD_HOST_WIFI =         MAIN_WIFI_HOST + "/client/addShield";
    private static final String ADD_SHIELD_HOST =              MAIN_HOST + "/client/addShield";

	/**
	 * Root of this user's message stores, "<sdcard>/XAlien/appdata/user/<sender>"; each peer's
	 * messages live in a subdirectory named by that peer's user id.
	 */
	private static String mDbDir;
	private MQTTConnection mMQTTConnection;
	/**
	 * Listeners paired with an optional sender filter; on the live path a null or empty filter
	 * receives every message.
	 */
	private ArrayList<ReceiveListenerInfo> mReceiveListenerInfos = new ArrayList<MQTTChat.ReceiveListenerInfo>();
	private ArrayList<ConnectListener> mConnectListeners = new ArrayList<MQTTConnection.ConnectListener>();
	/**
	 * Receive only what no filtered listener claimed: live messages no filter matched, and history
	 * messages left after filtered listeners took theirs.
	 */
	private ArrayList<OnReceiveListener> onBgMsgReceiverListeners = new ArrayList<MQTTChat.OnReceiveListener>();
	/**
	 * Pending acknowledgement topics "client/<owner>:<peer_seq>"; every access synchronizes on the
	 * list itself, and mMsgDelRunnable drains it.
	 */
	private ArrayList<String> mMsgIdDelList = new ArrayList<String>();
	private static MQTTChat mMQTTChat;
	private boolean mClosed = false;
	/**
	 * Set once setBaseInfo succeeds so later connectToSetBaseInfo calls skip the request; logout
	 * clears it only when the server accepts the logout.
	 */
	private boolean mIsSetBaseInfo = false;
	private static String mSender;
	private Context mContext = null;
	/**
	 * Re-entry guard: a second connectServer call while one is running returns false at once
	 * instead of waiting.
	 */
	private boolean connectingServer = false;

	private static int PEER_SEQ_QUEUE_SIZE = 100;
	/**
	 * Holds up to 100 peer_seq values already acknowledged, or reported as the last one when no
	 * history arrived; deleteServerMsg checks it to see whether an incoming sequence follows on
	 * from one already seen.
	 */
	private static Queue<Long> peerSeqQueue = new ArrayBlockingQueue<Long>(PEER_SEQ_QUEUE_SIZE);
	
	/**
	 * Builds the instance lazily; synchronized so concurrent first calls share one object.
	 * closeMqtt sets mMQTTChat to null, so the next call returns a fresh instance with empty
	 * listener lists.
	 */
	public synchronized static MQTTChat getInstance(){
		if (mMQTTChat == null) {
			mMQTTChat = new MQTTChat();
		}
		return mMQTTChat;
	}

	/**
	 * One registration from addReceiveListener: the listener and the sender id it wants, or null
	 * for all.
	 */
	private class ReceiveListenerInfo{
		public OnReceiveListener listener;
		public String filter;
	}

	/**
	 * Blocking connect for the foreground session, so it must run off the main thread: it
	 * validates input, registers base info with retries, marks leftover sending messages as
	 * failed, then creates the MQTT connection (once per instance) and connects. On a failed
	 * connect it logs the user out. The return value is true when a connection is up, including
	 * when one was already up.
	 */
	public boolean connectServer(Context context, String sender,BaseInfo baseInfo) {
		if(connectingServer){
			return false; 
		}else{
			connectingServer = true;
		}
		mContext = context;
		mSender = sender;
	    mDbDir = GlobalUtils.getSdcardPath() + "/XAlien/appdata/user" + "/" + mSender;
		
		if(StrUtils.isEnpty(sender)) {
			connectingServer =false;
			return false ;
		}
		if(baseInfo == null) {
			connectingServer =false;
			return false;
		}
		
		//1)判断当前连接和要连接账号是否相同，如相同直接退出，
		if (mMQTTConnection != null && mMQTTConnection.isConnected() && sender.equals(mSender)) {
			connectingServer =false;
			return true;
		}
		//2)设置基础信息，基础信息设置成功才能连接，为保证异步和阻塞性，设置间隔2秒连接，最多重试20次，共40秒；
		boolean isconnect = false;
		// Trace with 20: each failure raises num; failures 1 to 19 each sleep 2 s and the 20th
		// breaks, so at most 20 requests and about 38 s of sleeping, plus each request's own
		// timeouts.
		isconnect = connectToSetBaseInfo(baseInfo,20);
		if(!isconnect) { 
			connectingServer =false;
			return false;
		}
		// Clearing mClosed lets mMsgDelRunnable's drain loop run again after an earlier close.
		mClosed = false;
		// Messages still in sending state (2) from an earlier session can no longer complete, so
		// they are flipped to failed (0) before reconnecting.
		updateSendingMsgToSendFail();
		
		try {
			// The connection and its listeners are built only once per instance; later calls reuse
			// it, so hosts and keep-alive chosen here stay fixed until closeMqtt drops it.
			if (mMQTTConnection == null) {
				mMQTTConnection = new MQTTConnection(context, CONNECT_SERVER_HOST, CONNECT_SERVER_WIFI_HOST);
				mMQTTConnection.setAutoReconnect(true);
				mMQTTConnection.setReceiveListener(mMQTTReceiveListener);
				mMQTTConnection.setConnectListener(mConnectListener);
				mMQTTConnection.setKeepAliveTime(10);
			}
			
			isconnect = mMQTTConnection.connectToSever(mSender);
		} catch (MqttException e) {
			e.printStackTrace();
			isconnect = false;
		}
		// Uses the configured login uid rather than sender; logout also calls closeMqtt, which
		// drops this instance as the shared one.
		if(!isconnect) {
			logout(Configure.getLoginUid());
		}
		PLog.out("mhd","connectServer: "+isconnect);
		connectingServer =false;
		return isconnect;
	}
	
	/**
	 * Lighter connect used for background delivery: no re-entry guard and no base-info
	 * registration, BG hosts, and a caller-chosen keep-alive. aliveTime only takes effect when the
	 * connection object is created here. MqttException yields false.
	 */
	public boolean connectServerReveiceBgMsg(Context context,String sender,int aliveTime){
		mContext = context;
		if(sender == null || sender.length() == 0){
			PLog.out("contextTest","1 return");
			return false;
		}else if(mMQTTConnection != null && mMQTTConnection.isConnected() && sender.equals(mSender)){
			PLog.out("contextTest","2 return");
			return true;
		}
		
	    mClosed = false;

	    mSender = sender;
	    mDbDir = GlobalUtils.getSdcardPath() + "/XAlien/appdata/user" + "/" + mSender;
		boolean isconnect = false;
		try {
			if (mMQTTConnection == null) {
				PLog.out("contextTest","new connection");
				mMQTTConnection = new MQTTConnection(context, CONNECT_SERVER_BG_HOST, CONNECT_SERVER_WIFI_BG_HOST);
				mMQTTConnection.setAutoReconnect(true);
				mMQTTConnection.setReceiveListener(mMQTTReceiveListener);
				mMQTTConnection.setConnectListener(mConnectListener);
				mMQTTConnection.setKeepAliveTime(aliveTime);
			}
			PLog.out("contextTest","begin connection");
			isconnect = mMQTTConnection.connectToSever(mSender);
		} catch (MqttException e) {
			e.printStackTrace();
		}
		return isconnect;
	}	
	
    /**
     * Concatenates the text of a random double in [0, 10000) with the millisecond clock, producing
     * a string like a decimal number followed by clock digits.
     */
    public String buildMsgId(){
        return ""+Math.random()*10000+new Date().getTime();
    }
	
	/**
	 * True while a retry loop runs; a concurrent connectToSetBaseInfo call returns false at once
	 * instead of starting a second loop.
	 */
	boolean mSetBaseInfoConnecting = false;
	/**
	 * Calls setBaseInfo until it succeeds, connectCount attempts fail, mClosed is set, or the
	 * sleep is interrupted; returns true at once if base info was already registered.
	 */
	private boolean connectToSetBaseInfo(BaseInfo baseInfo,int connectCount){
		//判断一下当前SetBaseinfo是否已连接，如果已连接，直接返回true
		if(mIsSetBaseInfo){
			return true;
		}
		//判断一下当前SetBaseinfo是否正在连接，
		//如果正在连接，直接返回false;否则修改状态，循环连接setBaseInfo直到达到重试次数，或连接成功，结束循环，返回结果；
		if(mSetBaseInfoConnecting){
			return false;
		}else{
			mSetBaseInfoConnecting = true;
		}
		
		int num = 0;
		boolean isconnect = false;
		while (!isconnect) {
			isconnect = setBaseInfo(baseInfo);
			if(!isconnect) {
				if(++num>=connectCount||mClosed) {
					break;
				}else {
					try {
						Thread.sleep(2000);//错误间隔时间
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		}
		
		// Reached on every exit from the loop, so the in-progress flag never stays set after a
		// return.
		mSetBaseInfoConnecting = false;
		return isconnect;
	}
	
	/**
	 * Registers the user's profile: only non-empty BaseInfo fields go into params, which are
	 * signed together with a seconds timestamp and posted. Success means the reply has code "0". A
	 * network failure makes httpToServer return "", and parsing that throws JSONException, so
	 * every failure ends in false.
	 */
	private boolean setBaseInfo(BaseInfo baseInfo) {
		try {
				String mSendHost;
                if(1 ==MQTTConnection.getNetworkType(mContext))
                    mSendHost = getJointHost(SET_BASE_INFO_WIFI_HOST);
                else
                    mSendHost = getJointHost(SET_BASE_INFO_HOST);


				JSONObject jsonParams = new JSONObject();
				if(!StrUtils.isEnpty(baseInfo.user_id))jsonParams.put("user_id", baseInfo.user_id);
				if(!StrUtils.isEnpty(baseInfo.nick_name))jsonParams.put("nick_name", baseInfo.nick_name);
				if(!StrUtils.isEnpty(baseInfo.app_type))jsonParams.put("app_type", baseInfo.app_type);
				if(!StrUtils.isEnpty(baseInfo.os))jsonParams.put("os", baseInfo.os);
				if(!StrUtils.isEnpty(baseInfo.appver))jsonParams.put("appver", baseInfo.appver);
				if(!StrUtils.isEnpty(baseInfo.is_logout))jsonParams.put("is_logout", baseInfo.is_logout);
				if(!StrUtils.isEnpty(baseInfo.osver))jsonParams.put("osver", baseInfo.osver);
				if(!StrUtils.isEnpty(baseInfo.mobile_model))jsonParams.put("mobile_model", baseInfo.mobile_model);

				// Seconds, not milliseconds; the same value is sent as "time" and fed into the
				// signature, so both must agree.
				long time = System.currentTimeMillis()/1000;

				JSONObject finalJsonObject = new JSONObject();
				finalJsonObject.put("time", time);
				finalJsonObject.put("sign", ProtocolFormatUtils.getSetBaseInfoSHA1Str(jsonParams, time));
				finalJsonObject.put("params", jsonParams);
 
				String result = httpToServer(mSendHost, finalJsonObject.toString());
				JSONObject jsonResult = new JSONObject(result);
				if (jsonResult.has("code") && jsonResult.getString("code").equals("0")) {
					PLog.out("mhd","setBaseInfo Success");
					mIsSetBaseInfo = true;
					return true;
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PLog.out("mhd","setBaseInfo Fail");
		return false;
	}

	//登出：断开mqtt并通知服务端
	public boolean logout(String uid) {
		// closeMqtt works on its own thread, so this HTTP request goes out without waiting for the
		// disconnect to finish.
		boolean ret = false;
		closeMqtt();
	    try {
                String mSendHost;

                if(1 ==MQTTConnection.getNetworkType(mContext))
                    mSendHost = getJointHost(LOGOUT_WIFI_HOST);
                else
                    mSendHost = getJointHost(LOGOUT_HOST);
				
				JSONObject jsonParams = new JSONObject();
				jsonParams.put("user_id", uid);
				jsonParams.put("app_type", SHIELD_TYPE);
				long time = System.currentTimeMillis()/1000;
				JSONObject finalJsonObject = new JSONObject();
				finalJsonObject.put("time", time);
				finalJsonObject.put("sign", ProtocolFormatUtils.getLogoutSHA1Str(jsonParams,time));
				finalJsonObject.put("params", jsonParams);

				String result = httpToServer(mSendHost, finalJsonObject.toString());
				JSONObject jsonResult = new JSONObject(result);
				// Only a "0" code clears mIsSetBaseInfo; on any failure the next connectServer
				// skips base-info registration.
				if (jsonResult.has("code") && jsonResult.getString("code").equals("0")) {
					PLog.out("mhd","logout Success");
					mIsSetBaseInfo = false;
				    ret = true;
				}else{
					PLog.out("mhd","logout Fail   "+jsonResult);
				}
		} catch (JSONException e) {
			PLog.out("mhd","logout Fail");
		}
		return ret;
	}

	/**
	 * Sends a new outgoing message. It is stored first with sendStatus 2 and owntype 1, so it
	 * shows at once and gets its store id. Types other than text upload their file first, and the
	 * send continues in the uploader's onEnd. Either way, success leaves sendStatus 1 and failure
	 * leaves 0, both written back to the store. Callbacks run before that final write; for text
	 * they run on the caller's thread after a blocking HTTP call.
	 */
	public void sendMsg(final MQTTChatMsg msg,final SendMsgCallback callback){
		msg.sendStatus = 2;
		msg.owntype = 1;
		msg.id = MQTTChatMsgDb.add(msg, mDbDir, msg.userId);
		// Every type other than "text" counts as media; a type outside image/sound/video/file
		// leaves filePath null for the uploader.
		boolean isHasMediaFile = msg.type.equals("text")?false:true;
		if(isHasMediaFile){
			String filePath = null;
			if(msg.type.equals("image"))
				filePath = msg.img_path;
			if(msg.type.equals("sound"))
				filePath = msg.sound_path;
			if(msg.type.equals("video"))
				filePath = msg.video_path;
			if(msg.type.equals("file"))
				filePath = msg.file_path;
			
			new ObjectStoreHandle().uploadFile(mContext,filePath, new ObjectStoreHandle.AliyunUploadListener() {
				@Override
				public void onProgress(long currentSize, long totalSize) {
					callback.onProgress(currentSize, totalSize);
				}
				
				@Override
				public void onEnd(boolean isSuccess, String url, String img_thumb_url) {
					PLog.out("mhd","send Aliyun upload: "+isSuccess);
					if(isSuccess){
						if(msg.type.equals("image")){
							msg.img_url = url;
							msg.img_thumb = img_thumb_url;
						}
						if(msg.type.equals("sound")){
							msg.sound_url = url;
						}
						if(msg.type.equals("video")){
							msg.video_url = url;
						}
						if(msg.type.equals("file")){
							msg.file_url = url;
						}
						
						// sendMsgWithoutFile already stores the message on success; the update
						// below writes it again with status 1.
						boolean senResult = sendMsgWithoutFile(msg);
						if(senResult){
							callback.onSuccess(msg);
							msg.sendStatus = 1;
		        		    MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
						}else{
							callback.onFailure(msg);
							msg.sendStatus = 0;
		        		    MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
						}
					}else{
						callback.onFailure(msg);
						msg.sendStatus = 0;
	        		    MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
					}					
				}
			});
		}else{
			boolean senResult = sendMsgWithoutFile(msg);
			if(senResult){
				callback.onSuccess(msg);
				msg.sendStatus = 1;
    		    MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
			}else{
				callback.onFailure(msg);
				msg.sendStatus = 0;
    		    MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
			}
		}
	}
	
	/**
	 * Resends an existing message with a fresh timestamp and no new store entry. Uploaded URLs are
	 * reused when present: an image needs both img_thumb and img_url, sound and video need their
	 * url. The "file" type is not in that test, so it always uploads again.
	 */
	public void reSendMsg(final MQTTChatMsg msg,final SendMsgCallback callback){
		msg.sendStatus = 2;
		msg.owntype = 1;
		msg.time = System.currentTimeMillis()/1000;
		boolean isHasMediaFile = msg.type.equals("text")?false:true;
		if(isHasMediaFile){
			
			if(msg.type.equals("image")&&!StrUtils.isEnpty(msg.img_thumb)&&!StrUtils.isEnpty(msg.img_url)
			|| msg.type.equals("sound")&&!StrUtils.isEnpty(msg.sound_url) 
			|| msg.type.equals("video")&&!StrUtils.isEnpty(msg.video_url) ){
				boolean senResult = sendMsgWithoutFile(msg);
				if(senResult){
					callback.onSuccess(msg);
					msg.sendStatus = 1;
		    		MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
				}else{
					callback.onFailure(msg);
					msg.sendStatus = 0;
		    		MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
				}
			}else{
				String filePath = null;
				if(msg.type.equals("image"))
					filePath = msg.img_path;
				if(msg.type.equals("sound"))
					filePath = msg.sound_path;
				if(msg.type.equals("video"))
					filePath = msg.video_path;
				if(msg.type.equals("file"))
					filePath = msg.file_path;
				
				new ObjectStoreHandle().uploadFile(mContext,filePath, new ObjectStoreHandle.AliyunUploadListener() {
					@Override
					public void onProgress(long currentSize, long totalSize) {
						callback.onProgress(currentSize, totalSize);
					}
					
					@Override
					public void onEnd(boolean isSuccess, String url, String img_thumb_url) {
						PLog.out("mhd","reSend Aliyun upload: "+isSuccess);
						if(isSuccess){
							if(msg.type.equals("image")){
								msg.img_url = url;
								msg.img_thumb = img_thumb_url;
							}
							if(msg.type.equals("sound")){
								msg.sound_url = url;
							}
							if(msg.type.equals("video")){
								msg.video_url = url;
							}
							if(msg.type.equals("file")){
								msg.file_url = url;
							}
							
							boolean senResult = sendMsgWithoutFile(msg);
							if(senResult){
								callback.onSuccess(msg);
								msg.sendStatus = 1;
					    		MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
							}else{
								callback.onFailure(msg);
								msg.sendStatus = 0;
					    		MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
							}
						}else{
							callback.onFailure(msg);
							msg.sendStatus = 0;
				    		MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
						}					
					}
				});
			}
		}else{
			boolean senResult = sendMsgWithoutFile(msg);
			if(senResult){
				callback.onSuccess(msg);
				msg.sendStatus = 1;
				MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
			}else{
				callback.onFailure(msg);
				msg.sendStatus = 0;
	    		MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
			}
		}
	}

	//新增黑名单
	public boolean addShield(String uid,String shieldId) {
		try {
			
            String mSendHost;
            if(1 ==MQTTConnection.getNetworkType(mContext))
                mSendHost = getJointHost(ADD_SHIELD_HOST_WIFI);
            else
                mSendHost = getJointHost(ADD_SHIELD_HOST);

			JSONObject jsonParams = new JSONObject();
			jsonParams.put("user_id", uid);
			jsonParams.put("app_type", SHIELD_TYPE);
			jsonParams.put("shield_id", shieldId);
			jsonParams.put("shield_type", SHIELD_TYPE);
			
			long time = System.currentTimeMillis()/1000;
			
			JSONObject finalJsonObject = new JSONObject();
			finalJsonObject.put("time", time);
			finalJsonObject.put("sign", ProtocolFormatUtils.getAddShieldSHA1Str(jsonParams, time));
			finalJsonObject.put("params", jsonParams);

			String result = httpToServer(mSendHost, finalJsonObject.toString());
             Log.d("cgfstag","add shield result--->"+result);

            JSONObject jsonResult = new JSONObject(result);
			if (jsonResult.has("code") && jsonResult.getString("code").equals("0")) {
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	//移除黑名单
	public boolean removeShield(String uid,String shieldId) {
		try {
            String mSendHost;
            if(1 ==MQTTConnection.getNetworkType(mContext))
                mSendHost = getJointHost(REMOVE_SHIELD_HOST_WIFI);
            else
                mSendHost = getJointHost(REMOVE_SHIELD_HOST);

			JSONObject jsonParams = new JSONObject();
			jsonParams.put("user_id", uid);
			jsonParams.put("app_type", SHIELD_TYPE);
			jsonParams.put("shield_id", shieldId);
			jsonParams.put("shield_type", SHIELD_TYPE);

			long time = System.currentTimeMillis()/1000;
			JSONObject finalJsonObject = new JSONObject();
			finalJsonObject.put("time", time);
			finalJsonObject.put("sign", ProtocolFormatUtils.getRemoveShieldSHA1Str(jsonParams, time));
			finalJsonObject.put("params", jsonParams);

			String result = httpToServer(mSendHost, finalJsonObject.toString());
			Log.d("cgfstag","remove shield result--->"+result);

			JSONObject jsonResult = new JSONObject(result);
			if (jsonResult.has("code") && jsonResult.getString("code").equals("0")) {
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * POSTs params as a JSON body with 5 s connect and read timeouts, and returns the whole reply
	 * decoded with the platform charset. Any exception, including the IOException getInputStream
	 * throws for error statuses, yields "", which callers' JSON parsing turns into a failure.
	 */
	private String httpToServer(String mSendHost, String params) {
		String result = "";
		try {
			URL url = new URL(mSendHost);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setReadTimeout(5 * 1000);
			conn.setConnectTimeout(5 * 1000);
			conn.setDoInput(true);
			conn.setDoOutput(true);

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			dos.write(params.getBytes());
			dos.flush();

			InputStream in = conn.getInputStream();
			byte[] data = readInputStream(in);
			result = new String(data);

			conn.disconnect();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * Appends the token's identify, expire, access_key and access_token as query parameters; an
	 * empty token string or a missing key throws JSONException to the caller.
	 */
	private String getJointHost(String host) throws JSONException{
		JSONObject authJson = new JSONObject(getIMTokenUsable());
		return host + "?identify=" + authJson.getString("identify") + "&expire=" + authJson.get("expire") +
				"&access_key=" + authJson.getString("access_key") + "&access_token=" + authJson.getString("access_token");
	}

	/**
	 * Returns the stored token JSON, first refreshing it from the server when it expires within an
	 * hour. Example: expire = now + 1800 s gives 1800 < 3600, so it refreshes; now + 7200 s keeps
	 * the stored one. A missing "expire" counts as 0, so it always refreshes. If refresh returns
	 * null, the old token is returned; if the stored text is not JSON, "" comes back.
	 */
	private String getIMTokenUsable(){
		String imToken = "";
		JSONObject authJson;
		try {
			authJson = new JSONObject(Configure.getImTokenAll());
			if(authJson != null){
				long expireTime = authJson.has("expire") ? Long.valueOf(authJson.getString("expire")) : 0;
				long currentTime = System.currentTimeMillis() / 1000;
				if(expireTime - currentTime < 3600){
					//请求imToken
					JSONObject postJson = new JSONObject();
					PageDataInfo.IMTokenInfo pageInfo = ServiceUtils.getIMTokenInfo(postJson);
					if(pageInfo != null){
						Configure.setImTokenAll(pageInfo.tokenAll);
						Configure.saveConfig(mContext);
					}
				}

				imToken = Configure.getImTokenAll();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return imToken;
	}
	
	/**
	 * Relays each MQTTConnection state event to every registered ConnectListener in registration
	 * order, on whichever thread MQTTConnection calls from.
	 */
	private com.gardenix.common.mqtt_v2.MQTTConnection.ConnectListener mConnectListener = new ConnectListener() {
		@Override
		public void onConnectLost(final boolean forceOffline) {
			if (mConnectListeners.size() > 0) {
						for (int i = 0; i < mConnectListeners.size(); i++) {
							(mConnectListeners.get(i)).onConnectLost(forceOffline);
						}
			}
		}

		@Override
		public void onAutoReconnecting() {
			if (mConnectListeners.size() > 0) {
						for (int i = 0; i < mConnectListeners.size(); i++) {
							(mConnectListeners.get(i)).onAutoReconnecting();
						}
			}
		}

		@Override
		public void onAutoReconnected(final boolean isSuccess) {
			if (mConnectListeners.size() > 0) {
						for (int i = 0; i < mConnectListeners.size(); i++) {
							(mConnectListeners.get(i)).onAutoReconnected(isSuccess);
						}
			}
		}

		@Override
		public void onConnected(final boolean isSuccess) {
			if (mConnectListeners.size() > 0) {
						for (int i = 0; i < mConnectListeners.size(); i++) {
							(mConnectListeners.get(i)).onConnected(isSuccess);
						}
			}
		}

		@Override
		public void onConnecting() {
			if (mConnectListeners.size() > 0) {
						for (int i = 0; i < mConnectListeners.size(); i++) {
							(mConnectListeners.get(i)).onConnecting();
						}
			}	
		}
	};

	/**
	 * Entry point for MQTT payloads: live messages through onReceiveMsg, queued history batches
	 * through onReceiveHistoryMsg.
	 */
	private MQTTConnection.ReceiveListener mMQTTReceiveListener = new MQTTConnection.ReceiveListener() {
		@Override
		public void onReceiveMsg(final byte[] payload) {
			// Decoded with the platform default charset; a payload stringToMsg cannot parse gives
			// null and is silently ignored.
			final String msgStr = new String(payload);
			PLog.out("mhd",mSender+"   "+msgStr);
			try {
				final MQTTChatMsg msg = stringToMsg(msgStr, true);

				if (msg != null) {
					// A force-offline message is neither stored nor acknowledged nor sent to
					// receive listeners; it logs out and tells the main activity on its UI thread.
					if (msg.type.equals("force_offline")) {
						//强制下线
						//使下线状态在服务端生效
                        logout(Configure.getLoginUid());
						//应用层更新UI
						XAlien.main.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								XAlien.main.notifyForceOffline();
							}
						});
					} else {
						//服务器收消息，清除离线消息池
						deleteServerMsg(mSender,msg.peer_seq);

						// Only these four types are stored; others, such as video, still reach
						// listeners but are not stored.
						if (msg.type.equals("text") || msg.type.equals("image")
								|| msg.type.equals("sound") || msg.type.equals("file")) {
							msg.readStatus = 0;
							if (msg.type.equals("sound")) {
								msg.soundStatus = 0;
							}
							msg.userId = msg.sender;
							// Rejects a sender id that would resolve outside mDbDir (for example
							// "../x"); such a message is neither stored nor dispatched.
							if (!isInsideDbDir(msg.userId)) {
								return;
							}
							// Messages carrying andr_content or andr_goto are dispatched but never
							// stored.
							if (StrUtils.isEnpty(msg.andr_content) && StrUtils.isEnpty(msg.andr_goto)) {
							    MQTTChatMsgDb.add(msg, mDbDir, msg.userId);
							}
						}

						// Listeners run on the main looper, so their UI work needs no extra thread
						// hop.
						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Stays true when no filtered listener matched or msg_id is empty,
								// which is what routes the message to background listeners
								// instead.
								boolean isBackgroundMsg = true;
								if (mReceiveListenerInfos.size() > 0) {
									if (!StrUtils.isEnpty(msg.msg_id)) {
										for (int i = 0; i < mReceiveListenerInfos.size(); i++) {
											ReceiveListenerInfo info = mReceiveListenerInfos.get(i);
											if ((StrUtils.isEnpty(info.filter) || info.filter.equals(msg.sender))) {
												info.listener.onReceivedMsg(msg);
												isBackgroundMsg = false;
											}
										}
									}
								}

								if(isBackgroundMsg && onBgMsgReceiverListeners.size() > 0){
									for (OnReceiveListener l : onBgMsgReceiverListeners) {
										l.onReceivedMsg(msg);
									}
								}
							}
						});
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onReceiveHistoryMsg(final long lastPeerSeq,final byte[][] msgs) {
			if (msgs != null) {
				long notifyDelIndex = 0;
				final ArrayList<MQTTChatMsg> messages = new ArrayList<MQTTChatMsg>();
				boolean isOnlineMsg = true;
				for (int i = 0; i < msgs.length; i++) {
					MQTTChatMsg msg = stringToMsg(new String(msgs[i]), true);
					PLog.out("mhd",new String(msgs[i]));
					if (msg != null) {
						// Counts duplicates and rejected senders too, so their sequence numbers
						// still get acknowledged; for seqs 5, 6, 7 with 6 a duplicate, the
						// acknowledgement is 7.
						if(msg.peer_seq>notifyDelIndex)notifyDelIndex = msg.peer_seq;

						boolean isRepeat = false;
						// 跳过msg_id重复的消息
						for (MQTTChatMsg m : messages) {
							if (m.msg_id.equals(msg.msg_id)) {
								isRepeat = true;
								break;
							}
						}
						if (!isRepeat && isInsideDbDir(msg.sender)) {
							msg.readStatus = 0;
							if (msg.type.equals("sound")) {
								msg.soundStatus = 0;
							}
							msg.userId = msg.sender;
							messages.add(msg);
						}
					}
				}
				// The first kept message alone decides whether the whole batch is stored.
				if (messages.size() != 0) {
					if (messages.get(0) != null)
						isOnlineMsg = (StrUtils.isEnpty(messages.get(0).andr_content) && StrUtils.isEnpty(messages.get(0).andr_goto) );

					final MQTTChatMsg[] msgArr = messages.toArray(new MQTTChatMsg[messages.size()]);
					// 通知服务端删除到最大peer_seq为止的消息
					notifyDelMsg(mSender,notifyDelIndex+"");

					if (isOnlineMsg) {
						for (MQTTChatMsg msg : msgArr) {
							if (msg.type.equals("text") || msg.type.equals("image")
									|| msg.type.equals("sound") || msg.type.equals("file")) {
							    MQTTChatMsgDb.add(msg, mDbDir, msg.userId);
							}
						}
					}
					
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Unlike the live path, only a null filter means "all" here; a filter
							// takes messages whose sender equals it and removes them from
							// messages, so they never reach background listeners.
							if (mReceiveListenerInfos.size() > 0) {
								for (int i = 0; i < mReceiveListenerInfos.size(); i++) {
									ReceiveListenerInfo info = mReceiveListenerInfos.get(i);
									if (info.filter != null) {
										ArrayList<MQTTChatMsg> tempMsgs = new ArrayList<MQTTChatMsg>();
										for (int j = 0; j < msgArr.length; j++) {
											MQTTChatMsg msg = msgArr[j];
											if (info.filter.equals(msg.sender)) {
												tempMsgs.add(msg);
												messages.remove(msg);
											}
										}
										
										if(tempMsgs.size() > 0){
											info.listener.onReceivedHistoryMsg(tempMsgs.toArray(new MQTTChatMsg[tempMsgs.size()]));
										}
									}else{
										info.listener.onReceivedHistoryMsg(msgArr);
									}
								}
							}
							
							// Background listeners get the leftovers: the whole array if nothing
							// was claimed, otherwise a rebuilt one; for A, B, C with a filter on
							// B's sender they get [A, C].
							MQTTChatMsg[] messages2 = msgArr;
							
							if(messages.size() > 0) {
								if(onBgMsgReceiverListeners.size() > 0){
									if(messages.size() != msgArr.length){
										messages2 = messages.toArray(new MQTTChatMsg[messages.size()]);
									}
									for (OnReceiveListener l : onBgMsgReceiverListeners) {
										l.onReceivedHistoryMsg(messages2);
									}
								}
							}
						}
					});
				}
				return;
			}
            //没有历史消息时记录lastPeerSeq到集合
            peerSeqQueue.offer(lastPeerSeq);
		}
	};
	
	/**
	 * notifyDelMsg starts a drain thread only while this flag is false; the runnable clears it
	 * when it finishes.
	 */
	private boolean mMsgDeleting = false;
	/**
	 * Drains mMsgIdDelList one topic at a time and acknowledges each by subscribing to
	 * "$READPOINT/" + topic. The network call is outside the lock, so notifyDelMsg can keep adding
	 * meanwhile. The loop stops when the list empties or mClosed is set. Failed topics are put
	 * back in the list, not retried now, and go out with the next drain.
	 */
	private Runnable mMsgDelRunnable = new Runnable() {
		@Override
		public void run() {
			String msgId;
			ArrayList<String> faills = new ArrayList<String>();
			while (!mClosed) {
				synchronized (mMsgIdDelList) {
					msgId = mMsgIdDelList.remove(0);
				}
				
				boolean success = sendCodeToSer("$READPOINT/",msgId);
				
				synchronized (mMsgIdDelList) {
					if (!success)faills.add(msgId);
					if (mMsgIdDelList.size() == 0)break;
				}
			}
			
			synchronized (mMsgIdDelList) {
				mMsgIdDelList.addAll(faills);
			}
			mMsgDeleting = false;
		}
	};
	
	/**
	 * Serialises an outgoing message as {time, sign, params:{extra, from, items, peer, sender, to,
	 * type}}, where items holds only the content fields of msg.type; a JSONException yields "".
	 */
	private String msgToJsonStr(MQTTChatMsg msg) {
		JSONObject itemsJsonObject = new JSONObject();
		JSONObject paramsJsonObject = new JSONObject();
		JSONObject msgJsonObject = new JSONObject();
		String jsonStr = "";
		try {
			if (msg.type.equals("text"))itemsJsonObject.put("txt_content", msg.txt_content);
			if (msg.type.equals("image")) {
				itemsJsonObject.put("img_thumb", msg.img_thumb);
				itemsJsonObject.put("img_url", msg.img_url);
			}
			if (msg.type.equals("sound"))itemsJsonObject.put("sound_url", msg.sound_url);
			if (msg.type.equals("video"))itemsJsonObject.put("video_url", msg.video_url);
			if (msg.type.equals("file"))itemsJsonObject.put("file_url", msg.file_url);

			paramsJsonObject.put("extra", msg.extra);
			paramsJsonObject.put("from", msg.from);
			paramsJsonObject.put("items", itemsJsonObject);
			paramsJsonObject.put("peer", msg.peer);
			paramsJsonObject.put("sender", msg.sender);
			paramsJsonObject.put("to", msg.to);
			paramsJsonObject.put("type", msg.type);

			msgJsonObject.put("time", msg.time);
			msgJsonObject.put("sign", msg.sign);
			msgJsonObject.put("params", paramsJsonObject);
			jsonStr = msgJsonObject.toString();
		} catch (JSONException e) {

		}
		return jsonStr;
	}
	
	public String getSender() {
		return mSender;
	}

	public String getDBDir() {
		return mDbDir;
	}

	public boolean isConnecting(){
		return mMQTTConnection != null ? mMQTTConnection.isConnecting() : false;
	}
	
	public boolean isConnected(){
		return mMQTTConnection != null ? mMQTTConnection.isConnected() : false;
	}
	
	/**
	 * Returns at once; a new thread disconnects a connected client and turns off auto-reconnect.
	 * It then drops the connection, sets mClosed (which stops the drain and retry loops) and
	 * clears the shared instance, so callers like logout carry on before it finishes.
	 */
	public void closeMqtt(){
		new Thread(new Runnable() {
			public void run() {
				try {
					if (mMQTTConnection != null && mMQTTConnection.isConnected()) {
						mMQTTConnection.disconnect();
						mMQTTConnection.setAutoReconnect(false);
					}
					mMQTTConnection = null;
					mClosed = true;
					mMQTTChat = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}) .start();
	}

	/**
	 * Canonical paths resolve ".." and symbolic links; the target must begin with the base plus a
	 * separator. So "abc" passes, while "../other" and "" (which resolves to the base itself)
	 * fail; an IOException also fails.
	 */
	private static boolean isInsideDbDir(String userId) {
		try {
			String base = new File(mDbDir).getCanonicalPath();
			String target = new File(mDbDir + "/" + userId).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Reads 1 KB chunks until end of stream and returns all bytes; the caller closes inStream.
	 */
	private static byte[] readInputStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		int len = -1;
		byte[] buffer = new byte[1024];
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] outByte = outStream.toByteArray();
		// 关闭流
		outStream.close();
		return outByte;
	}


	/**
	 * Counts messages in the peer's store that were received (owntype 2) and are unread
	 * (readStatus 0); an empty id or a missing store gives 0.
	 */
	public int getUnreadMsgCount(String userId) {
		if (null == userId || userId.length() == 0) return 0;
		
		int number = 0;
		final MQTTChatMsg[] chatMsgs = getMsgRecord(userId);
		if (null != chatMsgs) {
			for (int i = 0, size = chatMsgs.length; i < size; i++) {
				if (chatMsgs[i].readStatus == 0 && chatMsgs[i].owntype == 2) {
					number++;
				}
			}
		}
		return number;
	}

	/**
	 * Reads the whole store for one peer from mDbDir/userId; an empty userId gives null.
	 */
	public MQTTChatMsg[] getMsgRecord(String userId) {
		if (StrUtils.isEnpty(userId)){
			return null;
		}	
		String finalDir = mDbDir + "/" + userId;
		return MQTTChatMsgDb.getMsgs(finalDir);
	}
	public MQTTChatMsgDb.ChatListInfo[] getChatList() {
		return MQTTChatMsgDb.getChatListFromMultiTable(mDbDir);
	}
	
	/**
	 * Paged read of the same store; unlike the single-argument form, userId is not checked.
	 */
	public MQTTChatMsg[] getMsgRecord(String userId,int start,int count) {
		return MQTTChatMsgDb.getMsgs(mDbDir+"/"+userId, null,start,count);
	}
	
	/**
	 * Synchronized on the instance, so two mark-as-read calls do not run at once.
	 */
	public synchronized boolean setMsgsToReaded(String userId){
		return MQTTChatMsgDb.updateMsgToReaded(mDbDir, userId);
	}
	
	public boolean setSoundMsgToReaded(MQTTChatMsg msg){
		return MQTTChatMsgDb.updateSoundMsgToReaded(msg,mDbDir,msg.userId);
	}
	
    public boolean updateMsg(MQTTChatMsg msg) {
    	return MQTTChatMsgDb.update(msg,mDbDir,msg.userId);
    }
	
	public boolean deleteAllMsgRecord(String userId) {
		return MQTTChatMsgDb.clear(mDbDir+"/"+userId);
	}
	
	public boolean deleteOneMsgRecord(MQTTChatMsg msg) {
		return MQTTChatMsgDb.delete(msg.msg_id, mDbDir+"/"+msg.userId);
	}

	/**
	 * Walks each peer subdirectory under mDbDir, flips every message in sending state (2) to
	 * failed (0), and writes each directory's changes in one batch. The first directory whose
	 * store reads as null or empty ends the whole scan.
	 */
	private void updateSendingMsgToSendFail(){
		File rootDirFile = new File(mDbDir);
		if(rootDirFile.exists()){
			File[] chatDirs = rootDirFile.listFiles();
			for(File file:chatDirs){
				if(file.isDirectory()){
					MQTTChatMsg[] msgs = MQTTChatMsgDb.getMsgs(file.getAbsolutePath());
					if(msgs != null && msgs.length != 0){
						ArrayList<MQTTChatMsg> sendFailMsgs = new ArrayList<MQTTChatMsg>();						
						for(MQTTChatMsg msg : msgs){
							if(msg.sendStatus == 2){
								msg.sendStatus = 0;
								sendFailMsgs.add(msg);
							}
						}
						if(sendFailMsgs.size() > 0){
							MQTTChatMsgDb.update(sendFailMsgs.toArray(new MQTTChatMsg[sendFailMsgs.size()]),file.getAbsolutePath());
						}						
					}
					else break;
				}
			}
		}
	}
	
	/**
	 * Posts a "listget" request as the form field "data" and parses the "message" array with
	 * stringToMsg. Returns null on any failure or a non-zero code. The list can hold null entries
	 * for strings that fail to parse. Wi-Fi choice here uses GlobalUtils.isWifi rather than
	 * getNetworkType.
	 */
	@Deprecated
	public ArrayList<MQTTChatMsg> getChatListHistory(){
		ArrayList<MQTTChatMsg> mMsgs = null;
		JSONObject postJson = new JSONObject();
		try {
			postJson.put("type", "listget");
			postJson.put("list_id", "yuebuyer/" + Configure.getLoginUid());

		} catch (JSONException e) {
			e.printStackTrace();
		}		
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(new Pair("data", postJson.toString()));
		HttpExecutor httpExecutor = new HttpExecutor();
		
		try{
			String mSendHost = GET_HISTORY;
            if(GlobalUtils.isWifi()) mSendHost = GET_HISTORY_WIFI;
			PLog.out("histlog", "发送请求："+mSendHost+"params:"+postJson.toString());
			String result = httpExecutor.openUrl2(mSendHost, "POST", params, null, null, null);						
			
			PLog.out("histlog","发送返回："+result);
			if(!TextUtils.isEmpty(result)){
				JSONQuery mReqQuery = new JSONQuery(result);
				int code = mReqQuery.getInt("code");				
				if(code == 0){
					JSONArray msgArr = mReqQuery.getJSONArray("message");
					if(msgArr != null){
						mMsgs = new ArrayList<MQTTChatMsg>();
						for(int i=0;i<msgArr.length();i++){
							String msgStr = msgArr.getString(i);
							if(!TextUtils.isEmpty(msgStr)){
								MQTTChatMsg msg = stringToMsg(msgStr,true);
								mMsgs.add(msg);	
							}
						}
					}
				}
			}	
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return mMsgs;
	}
	

	
	/**
	 * Posts one message, whose media is already uploaded, as the form field "data". Code "0" takes
	 * the server's time and marks it sent; code "31" also marks it sent but keeps the local time.
	 * Both store the update and return true; anything else, including a null reply or an
	 * exception, returns false.
	 */
	private boolean sendMsgWithoutFile(MQTTChatMsg msg) {
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		String mSendHost;

		// Must precede serialisation, because msgToJsonStr writes msg.sign into the payload.
		msg.sign = ProtocolFormatUtils.getSenderSHA1Str(msg);
		Log.v("send",msgToJsonStr(msg));
		params.add(new Pair("data", msgToJsonStr(msg)));
		HttpExecutor httpExecutor = new HttpExecutor();
		try {
		
			if(MQTTConnection.getNetworkType(mContext) == 1)
				mSendHost = getJointHost(SEND_WIFI_HOST);
			else
				mSendHost = getJointHost(SEND_HOST);

			// 地址带有访问令牌，不写入日志
			PLog.out("debug", "发送请求");
			String result = httpExecutor.openUrl2(mSendHost, "POST", params, null, null, null);						
			
			PLog.out("debug","发送返回："+result);
			
			if (null != result) {
				JSONObject resultJson = new JSONObject(result);
				
				if (resultJson.has("code")) {
					String response = resultJson.getString("code");
					if ("0".equalsIgnoreCase(response)) {
						msg.time = Long.parseLong(resultJson.getString("time"));
						msg.sendStatus = 1;
						msg.readStatus = 0;
						if(msg.type.equals("sound")) msg.soundStatus = 0;
						MQTTChatMsgDb.update(msg,mDbDir,msg.userId);
						return true;
				    } else if ("31".equalsIgnoreCase(response)){
				        //更新成可显示、发送成功的状态
				        msg.sendStatus = 1;
				        msg.readStatus = 0;
				    	if(msg.type.equals("sound")) msg.soundStatus = 0;
		        		MQTTChatMsgDb.update(msg,mDbDir,msg.userId);
						return true;
				    }
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Parses one message JSON; isReceive true sets owntype 2, otherwise 1. Only keys present are
	 * copied and missing ones keep MQTTChatMsg defaults. Invalid JSON returns null, but a
	 * non-numeric peer_seq throws NumberFormatException to the caller.
	 */
	public static MQTTChatMsg stringToMsg(String jsonStr,Boolean isReceive){
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			MQTTChatMsg msg = new MQTTChatMsg();
			if(isReceive) msg.owntype = 2;
			else msg.owntype = 1;
						
			if (jsonObj.has("from")) msg.from = jsonObj.getString("from");
			if (jsonObj.has("msg_id")) msg.msg_id = jsonObj.getString("msg_id");
			if (jsonObj.has("peer")) msg.peer = jsonObj.getString("peer");
			if (jsonObj.has("peer_seq")) msg.peer_seq = Long.parseLong(jsonObj.getString("peer_seq"));
			if (jsonObj.has("sender")) msg.sender = jsonObj.getString("sender");
			if (jsonObj.has("time")) msg.time = jsonObj.getLong("time");
			if (jsonObj.has("to")) msg.to = jsonObj.getString("to");
			if (jsonObj.has("type")) msg.type = jsonObj.getString("type");
			if (jsonObj.has("extra")) msg.extra = jsonObj.getString("extra");
			
			JSONObject itemsJsonObject = null;
			if(jsonObj.has("items")){
				itemsJsonObject = jsonObj.getJSONObject("items");
			}
			if(itemsJsonObject != null){
				if (itemsJsonObject.has("txt_content")) msg.txt_content = itemsJsonObject.getString("txt_content");
				if (itemsJsonObject.has("img_url")) msg.img_url = itemsJsonObject.getString("img_url");
				if (itemsJsonObject.has("img_thumb")) msg.img_thumb = itemsJsonObject.getString("img_thumb");
				if (itemsJsonObject.has("sound_url")) msg.sound_url = itemsJsonObject.getString("sound_url");
				if (itemsJsonObject.has("video_url")) msg.video_url = itemsJsonObject.getString("video_url");
				
				if (itemsJsonObject.has("sys_content")) msg.sys_content = itemsJsonObject.getString("sys_content");
				
				if (itemsJsonObject.has("andr_content")) msg.andr_content = itemsJsonObject.getString("andr_content");
				if (itemsJsonObject.has("andr_goto")) msg.andr_goto = itemsJsonObject.getString("andr_goto");
				if (itemsJsonObject.has("ann_txt_center")) msg.ann_txt_center = itemsJsonObject.getString("ann_txt_center");
				if (itemsJsonObject.has("sysnot_content")) msg.sysnot_content = itemsJsonObject.getString("sysnot_content");
			}
			return msg;
		} catch (JSONException e) {
		}
		
		return null;
	}

	/**
	 * Removing first moves an existing listener to the end instead of adding it twice; null is
	 * ignored.
	 */
	public void addConnectListener(ConnectListener l){
		if(l != null){
			mConnectListeners.remove(l);
			mConnectListeners.add(l);
		}
	}
	
	public void removeConnectListener(ConnectListener l){
		if(l != null){
			mConnectListeners.remove(l);
		}
	}

	/**
	 * Keeps one entry per listener and filter pair (filters equal or both null), moving a re-added
	 * pair to the end. The same listener with different filters gets separate entries and is
	 * called once per match.
	 */
	public void addReceiveListener(OnReceiveListener l,String filter) {
		if(l != null){
			
			ReceiveListenerInfo info;
			for (int i = 0; i < mReceiveListenerInfos.size(); i++) {
				info = mReceiveListenerInfos.get(i);
				if (info.listener == l && (info.filter == filter || (info.filter != null && filter != null && info.filter.equals(filter)))) {
					mReceiveListenerInfos.remove(i);
					i--;
				}
			}
			
			info = new ReceiveListenerInfo();
			info.listener = l;
			info.filter = filter;
			
			mReceiveListenerInfos.add(info);
		}
	}

	/**
	 * Removes every entry for the listener, whatever its filter; size and i step back together so
	 * no entry is skipped after a removal.
	 */
	public void removeReceiveListener(OnReceiveListener l) {
		if(l != null){
			int size = mReceiveListenerInfos.size();
			if(size > 0){
				ReceiveListenerInfo info;
				for (int i = 0; i < size; i++) {
					info = mReceiveListenerInfos.get(i);
					if (info != null && info.listener == l) {
						mReceiveListenerInfos.remove(i);
						size--;
						i--;
					}
				}
			}
		}
	}

	/**
	 * contains check keeps each background listener registered once.
	 */
	public void addBackgroundMsgReceiveListener(OnReceiveListener l){
		if(!onBgMsgReceiverListeners.contains(l))onBgMsgReceiverListeners.add(l);
	}

	public void removeBackgroundMsgReceiveListener(OnReceiveListener l){
		if(onBgMsgReceiverListeners.contains(l))onBgMsgReceiverListeners.remove(l);
	}

	/**
	 * Callbacks run on the main thread: onReceivedMsg for live messages, onReceivedHistoryMsg for
	 * a history batch.
	 */
	public interface OnReceiveListener{
		public void onReceivedMsg(MQTTChatMsg msg);
		public void onReceivedHistoryMsg(MQTTChatMsg[] msgs);
	}

	/**
	 * Send result callbacks; they run on whatever thread finishes the send or the upload.
	 */
	public interface SendMsgCallback{
		public void onSuccess(MQTTChatMsg msg);
		public void onFailure(MQTTChatMsg msg);
		public void onProgress(long currentSize, long totalSize);
	}
	/**
	 * True only for 1, 2 and 3.
	 */
	public static boolean isSupportedCardStyle(int style){
		if(style == 1 || style == 2 || style == 3){
			return true;
		}
		return false;
	}
	
	/**
	 * Only image, text, sound and tips count; video and file return false, as does null.
	 */
	public static boolean isSupportedMediaType(String type){
		if(type != null && (type.equals("image")
				|| type.equals("text")
				|| type.equals("sound")
				|| type.equals("tips"))){
			return true;
		}
		
		return false;
	}
	
	/**
	 * peer_seq为1、队列为空或队列中有peer_seq-1时，通知服务端删除已收到的消息，并把peer_seq记录到队列
	 * @param sender 当前用户
	 * @param peer_seq 服务端消息序号
	 */
	private void deleteServerMsg(String sender, long peer_seq) {
		// Trace: queue {4, 5} and peer_seq 6 finds 5, so it acknowledges and records 6. For
		// peer_seq 9 nothing matches, so it neither acknowledges nor records, and later sequences
		// can only pass through a 1 or an empty queue.
		if(peer_seq == 1 || peerSeqQueue.size() == 0) {
			notifyDelMsg(sender,peer_seq+"");
		}else{
			boolean found = false;
			for (long peerSeq : peerSeqQueue) {
				if(peerSeq == peer_seq - 1){
					notifyDelMsg(sender,peer_seq+"");
					found = true;
					break;
				}
			}if(!found) return;
		}

		boolean isContain = false;
		for (long peerSeq : peerSeqQueue) {
			if(peerSeq == peer_seq) {
				isContain = true;
				break;
			}
		}
		
		// At 100 entries the oldest is dropped first; a value already present is not added again.
		if(!isContain) {
			if(peerSeqQueue.size() == PEER_SEQ_QUEUE_SIZE)
				peerSeqQueue.poll();
			peerSeqQueue.offer(peer_seq);
		}
	}

	/**
	 * Checks the newest 20 entries of the store read from the user's root directory, going back
	 * from the end, for msgId.
	 */
	private boolean isMsgRepeat(String msgId){
		String dir = GlobalUtils.getSdcardPath() + "/XAlien/appdata/user" + "/" + mSender;
		MQTTChatMsg[] msgs = MQTTChatMsgDb.getMsgs(dir);
		if(msgs != null && msgId != null)
			for(int i = 0; i < msgs.length && i < 20; i++)
				if(msgs[msgs.length-i-1].msg_id.equals(msgId)) return true;
		
		return false;
	}
	
	/**
	 * Queues the acknowledgement topic, for example owner "u1" and seq 7 gives "client/u1:7", and
	 * starts a drain thread if none is marked running; a null owner does nothing.
	 */
	private void notifyDelMsg(String owner,String peer_seq){
		if(owner != null){
			String topic = "client/"+owner+":"+peer_seq;

			synchronized (mMsgIdDelList) {mMsgIdDelList.add(topic);}
			
			if(!mMsgDeleting){
				mMsgDeleting = true;
				new Thread(mMsgDelRunnable).start();
			}
		}
	}
	
	/**
	 * The acknowledgement is expressed as a subscription to code + ID; no connection or an
	 * MqttException gives false.
	 */
	private boolean sendCodeToSer(String code,String ID) {
		boolean result = false;
		if(mMQTTConnection != null) {
			try {
				String topicName = code+ID;
				result = mMQTTConnection.subscribeToTopic(topicName);
			} catch (MqttException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Derives the cache path from the URL and downloads only if that file is missing; returns the
	 * path, or null when the download fails.
	 */
	public String downloadFile(String downloadUrl,OnDownloadListener l){
		String localCacheFile = getLocalCacheFile(downloadUrl);
		File file = new File(localCacheFile);
		if(!file.exists()){
			if(!downloadFile(downloadUrl, localCacheFile,l)){
				localCacheFile = null;
			}
		}
		
		return localCacheFile;
	}
	
	/**
	 * Same as the previous form, but the caller chooses the cache path.
	 */
	public String downloadFile(String downloadUrl,OnDownloadListener l,String localCacheFile){
		File file = new File(localCacheFile);
		if(!file.exists()){
			if(!downloadFile(downloadUrl, localCacheFile,l)){
				return null;
			}
		}
		
		return localCacheFile;
	}
	
    /**
     * Builds a cache name from the last path segment. Trace for "a/b/pic.jpg?w=1": from the last
     * '/' gives "/pic.jpg?w=1", stripping ?, & and = gives "/pic.jpgw1", cutting at the last '.'
     * gives "/pic", then URL.hashCode() is appended and ".img" added under chatrec. Null URL
     * returns null.
     */
    private static String getLocalCacheFile(String downloadUrl) {
 		String result = null;
 		if(downloadUrl != null){
 			String local =  GlobalUtils.getSdcardPath() + "/XAlien/appdata/chatrec";
 			File file = new File(local);
 			if(!file.exists()) file.mkdirs();
 			
	        int pos = downloadUrl.lastIndexOf('/');
	        
	        String name;
	        if(pos == -1) name = downloadUrl; 
	        else name = downloadUrl.substring(pos);
	        	
	        name = name.replace("?", "");
	        name = name.replace("&", "");
	        name = name.replace("=", "");
	        pos = name.lastIndexOf('.');
	        if(pos != -1) name = name.substring(0,pos);
	        
	        name = name + downloadUrl.hashCode();
	        result = local+name+".img"; 			
 		}
        
 		return result;
    }
    
	/**
	 * Downloads url to localfile and returns true on success. An existing file whose length equals
	 * Content-Length counts as done without reading the body. Otherwise the body goes to a temp
	 * file, renamed into place only if the byte count equals Content-Length, so an unknown length
	 * (-1) never succeeds. On failure localfile is deleted.
	 */
	public boolean downloadFile(String url,String localfile,OnDownloadListener l) {
		if (url != null && localfile != null) {
			HttpURLConnection urlConnection = null;
			boolean fileExist = false;
			long fileSize = 0;
			File file = new File(localfile);
			if (file.exists() && file.length() > 0) {
				fileExist = true;
				fileSize = file.length();
			}

			InputStream inputStream = null;
			FileOutputStream fileOutput = null;
			boolean result = false;
			try {
				URL _url = new URL(url);
				System.out.println(url);

				urlConnection = (HttpURLConnection) _url.openConnection();
				// Redirects are followed by hand so a set-cookie header can be carried to the next
				// hop; only 302 loops, other redirect codes land in the non-OK branch.
				urlConnection.setInstanceFollowRedirects(false);
				urlConnection.setRequestMethod("GET");
				urlConnection.setConnectTimeout(20 * 1000);
				urlConnection.setReadTimeout(30 * 1000);
				urlConnection.setDoInput(true);

				int responseCode = urlConnection.getResponseCode();

				while (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
					String location = urlConnection.getHeaderField("Location");
					String cookie = urlConnection.getHeaderField("set-cookie");

					if (location == null)
						break;

					System.out.println("Location:" + location);

					urlConnection.disconnect();
					_url = new URL(location);

					urlConnection = (HttpURLConnection) _url.openConnection();
					urlConnection.setRequestMethod("GET");
					urlConnection.setConnectTimeout(20 * 1000);
					urlConnection.setReadTimeout(30 * 1000);
					urlConnection.setDoInput(true);
					if (cookie != null) {
						System.out.println("Cookie:" + cookie);
						urlConnection.setRequestProperty("Cookie", cookie);
					}

					responseCode = urlConnection.getResponseCode();
				}

				if (responseCode == HttpURLConnection.HTTP_OK) {
					int contentSize = urlConnection.getContentLength();
					if (fileExist && fileSize == contentSize) {
						result = true;
					} else {
						inputStream = urlConnection.getInputStream();
						ByteArrayOutputStream outstream = new ByteArrayOutputStream();
						byte[] readByte = new byte[2048];
						int count = -1;

						int procerss = 0;

						// Temp name cuts localfile at its first '.', so ".../pic123.img" becomes
						// ".../pic123.tmp" when no earlier path part holds a dot.
						String temp = localfile.substring(0, localfile.indexOf('.'));
						temp += ".tmp"; // 临时文件
						fileOutput = new FileOutputStream(temp);
						while ((count = inputStream.read(readByte, 0, readByte.length)) != -1) {
							procerss += count;
							fileOutput.write(readByte, 0, count);
							if(l!=null)l.onProgress(null, procerss,contentSize);
						}

						fileOutput.close();
						fileOutput = null;
						if (procerss == contentSize) {
							new File(temp).renameTo(new File(localfile));
							result = true;
							System.out.println("ok");
						}

						outstream.close();
						inputStream.close();
						inputStream = null;
					}
				} else {
					System.out.println("" + urlConnection.getResponseMessage());
				}
			} catch (Exception e) {
				System.out.println("" + e.getMessage());
			}

			if (null != fileOutput) {
				try {
					fileOutput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (null != inputStream) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Also removes a previously cached file whose size differed and whose re-download
			// failed.
			File destFile = new File(localfile);
			if (result == false && destFile.exists()) {
				destFile.delete();
			}

			if (urlConnection != null) {
				urlConnection.disconnect();
			}

			return result;
		}

		return false;
	}
    /**
     * Progress is reported per 2 KB chunk with a null url, the bytes so far and the
     * Content-Length.
     */
    public interface OnDownloadListener{
    	public void onProgress(String url,int current,int total);
    	public void onFinish(String localFile);
    }
}
