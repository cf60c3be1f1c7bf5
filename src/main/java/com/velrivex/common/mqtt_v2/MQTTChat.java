/*
 * Runs a process-wide chat client: it registers the device over signed JSON posts, keeps one
 * MQTTConnection for live traffic, stores messages per peer through MQTTChatMsgDb and posts most
 * received messages to listeners on the main thread. A connect call must come first, because it
 * sets the context, sender id and per-user store directory the other methods read. Outgoing
 * messages are marked status 2, uploaded when they carry a file, posted, then saved as 1 or 0.
 * Received messages are acknowledged by queueing "topic:seq" strings that a worker thread turns
 * into subscriptions.
 */
package com.velrivex.common.mqtt_v2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.velrivex.common.mqtt_v2.entity.BaseInfo;
import com.velrivex.common.mqtt_v2.entity.MQTTChatMsg;
import com.velrivex.common.mqtt_v2.utils.GlobalUtils;
import com.velrivex.common.mqtt_v2.utils.ProtocolFormatUtils;
import com.velrivex.common.mqtt_v2.utils.StrUtils;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.utils.HttpExecutor;
import com.velrivex.utils.JSONQuery;
import com.garnefen.circle.Configure;
import com.garnefen.circle.PLog;
import com.garnefen.circle.AppContext;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MQTTChat {

	/**
	 * Sent as shield_type in both addShield and removeShield requests.
	 */
	public static final String SHIELD_TYPE = "client";

	/**
	 * Base URLs for the HTTP endpoints below; every endpoint comes in a pair, and the Wi-Fi
	 * variant is chosen whenever MQTTConnection.getNetworkType returns 1.
	 */
	private final static String MAIN_HOST = "https://im-api.chat.example";
	private final static String MAIN_WIFI_HOST = "https://im-api-wifi.chat.example";

	/**
	 * Singleton slot filled by getInstance and cleared by closeMqtt and closeBGMqtt, so the next
	 * getInstance builds a fresh instance with empty listener lists.
	 */
	private static MQTTChat mMQTTChat;

	/**
	 * Connectivity receiver registered by connectServer only after base-info registration fails;
	 * it retries the connection when a network comes back.
	 */
	private NetworkBroadcastReceiver mReceiver;

	/**
	 * Broker addresses for the foreground connection; they are static and mutable because
	 * getInstance may replace them from Configure when it first creates the instance.
	 */
	public static String CONNECT_SERVER_HOST = "ssl://im-on.chat.example:3883";
	public static String CONNECT_SERVER_WIFI_HOST = "ssl://im-on-wifi.chat.example:3883";

	/**
	 * Broker addresses used only by connectServerReveiceBgMsg, which builds its connection with
	 * the background listeners.
	 */
	public static String CONNECT_SERVER_BG_HOST = "ssl://im-off.chat.example:4883";
	public static String CONNECT_SERVER_WIFI_BG_HOST = "ssl://im-off-wifi.chat.example:4883";

	/**
	 * Message send endpoints posted to by sendMsgWithoutFile; getInstance may override the host
	 * part from Configure.
	 */
	private static String SEND_HOST = "https://im-send.chat.example/imcore/sender";
	private static String SEND_WIFI_HOST = "https://im-send-wifi.chat.example/imcore/sender";

	/**
	 * Registration endpoint built from the base URL at class load, then possibly rebuilt from
	 * Configure in getInstance.
	 */
	private static String SET_BASE_INFO_HOST = MAIN_HOST + "/client/setBaseInfo";
	private static String SET_BASE_INFO_WIFI_HOST = MAIN_WIFI_HOST + "/client/setBaseInfo";

	private static String LOGOUT_HOST = MAIN_HOST + "/client/logout";
	private static String LOGOUT_WIFI_HOST = MAIN_WIFI_HOST + "/client/logout";

	private static String GET_HISTORY_HOST = MAIN_HOST + "/chatlog/getChatlog";
	private static String GET_HISTORY_HOST_WIFI = MAIN_WIFI_HOST + "/chatlog/getChatlog";

	private static String ADD_SHIELD_HOST = MAIN_HOST + "/client/addShield";
	private static String ADD_SHIELD_HOST_WIFI = MAIN_WIFI_HOST + "/client/addShield";

	private static String REMOVE_SHIELD_HOST = MAIN_HOST + "/client/removeShield";
	private static String REMOVE_SHIELD_HOST_WIFI = MAIN_WIFI_HOST + "/client/removeShield";

	private static String ADD_GROUP_NOTIFY_HOST = MAIN_HOST + "/group/addGroupNotify";
	private static String ADD_GROUP_NOTIFY_HOST_WIFI = MAIN_WIFI_HOST + "/group/addGroupNotify";

	private static String REMOVE_GROUP_NOTIFY_HOST = MAIN_HOST + "/group/addGroupNotify";
	private static String REMOVE_GROUP_NOTIFY_HOST_WIFI = MAIN_WIFI_HOST + "/group/addGroupNotify";

	/**
	 * Per-user store root under the sdcard path; each peer or group gets a subdirectory named by
	 * its id. These three fields are static, so they survive the singleton being dropped by
	 * closeMqtt.
	 */
	private static String mDbDir;
	private static String mSender;
	private static BaseInfo mBaseInfo;

	private MQTTConnection mMQTTConnection;

	/**
	 * Capacity of every per-topic sequence queue; deleteServerMsg drops the oldest entry once a
	 * queue holds this many.
	 */
	private static int PEER_SEQ_QUEUE_SIZE = 100;

	/**
	 * Maps a "type/peer" key such as "client/42" to the peer_seq values already acknowledged for
	 * it, so deleteServerMsg can acknowledge only contiguous sequences.
	 */
	private static HashMap<String, Queue<Long>> peerSeqQueueMap = new HashMap<String, Queue<Long>>();

	/**
	 * Listener and filter pairs; depending on the message the filter is compared with the sender,
	 * the peer or the stat_id, and an empty filter matches everything.
	 */
	private ArrayList<ReceiveListenerInfo> mReceiveListenerInfos = new ArrayList<ReceiveListenerInfo>();
	private ArrayList<MQTTConnection.ConnectListener> mConnectListeners = new ArrayList<MQTTConnection.ConnectListener>();
	/**
	 * Fallback listeners that get a live message when no entry in mReceiveListenerInfos matched it
	 * or when it has no msg_id; chatroom messages never reach them.
	 */
	private ArrayList<OnReceiveListener> onBgMsgReceiverListeners = new ArrayList<OnReceiveListener>();


	/**
	 * Pending acknowledgement topics in "topic:seq" form. Every access synchronizes on the list
	 * itself because notifyDelMsg adds from receive threads while mMsgDelRunnable drains it on its
	 * own thread.
	 */
	private ArrayList<String> mMsgIdDelList = new ArrayList<String>();
	/**
	 * 当前的群聊列表
	 */
	private ArrayList<String> mGroupChatList = new ArrayList<String>();

	/**
	 * Set by closeMqtt and closeBGMqtt and cleared when a connect call gets past its checks; it
	 * stops the base-info retry loop, the acknowledgement worker and the network receiver.
	 */
	private boolean mClosed = false;
	/**
	 * True once setBaseInfo succeeds, letting later connects skip registration; a successful
	 * logout clears it so the next connect registers again.
	 */
	private boolean mIsSetBaseInfo = false;

	private Context mContext = null;

	/**
	 * Guard that makes connectServer and checkAndConnectServer return early while another attempt
	 * is running; every return after it is set resets it.
	 */
	private boolean connectingServer = false;

	/**
	 * Guard inside connectToSetBaseInfo so two retry loops never run at once; a second caller gets
	 * false immediately.
	 */
	boolean mSetBaseInfoConnecting = false;

	/**
	 * Optional plain socket opened by connectSocket; the foreground receive path writes every raw
	 * incoming message string to it.
	 */
	Socket mSocket;

    public static synchronized MQTTChat getInstance() {
        if (mMQTTChat == null) {
            mMQTTChat = new MQTTChat();
            if (!TextUtils.isEmpty(Configure.getbase_api())) {
                SET_BASE_INFO_HOST = "https://" + Configure.getbase_api() + "/client/setBaseInfo";
            }
            if (!TextUtils.isEmpty(Configure.getbase_api_wifi())) {
                SET_BASE_INFO_WIFI_HOST = "https://" + Configure.getbase_api_wifi() + "/client/setBaseInfo";
            }

            if (!TextUtils.isEmpty(Configure.geton_api())) {
                CONNECT_SERVER_HOST = "ssl://" + Configure.geton_api();
            }
            if (!TextUtils.isEmpty(Configure.geton_api_wifi())) {
                CONNECT_SERVER_WIFI_HOST = "ssl://" + Configure.geton_api_wifi();
            }
            if (!TextUtils.isEmpty(Configure.getoff_api())) {
                CONNECT_SERVER_BG_HOST = "ssl://" + Configure.getoff_api();
            }
            if (!TextUtils.isEmpty(Configure.getoff_api_wifi())) {
                CONNECT_SERVER_WIFI_BG_HOST = "ssl://" + Configure.getoff_api_wifi();
            }
            if (!TextUtils.isEmpty(Configure.getsend_api())) {
                SEND_HOST = "https://" + Configure.getsend_api() + "/imcore/sender";
            }
            if (!TextUtils.isEmpty(Configure.getsend_api_wifi())) {
                SEND_WIFI_HOST = "https://" + Configure.getsend_api_wifi() + "/imcore/sender";
            }
        }
        return mMQTTChat;
    }

	/**
	 * Foreground connect: registers base info, then opens the MQTT session, returning true only
	 * when the broker connection succeeds. It blocks on network I/O: registration alone may take
	 * 20 attempts with a 2 second pause after each of the first 19 failures, so 38 seconds of
	 * sleeping plus up to 10 seconds of timeouts per request, and it should run off the main
	 * thread.
	 */
	public boolean connectServer(Context context, String userId, BaseInfo baseInfo) {
		boolean status = false;
		if (connectingServer) {
			return status;
		}
		connectingServer = true;
		mContext = context;
		// These fields are assigned before the argument checks below, so even a rejected call
		// replaces the stored sender, store directory and base info.
		mSender = userId;
		mDbDir = GlobalUtils.getSdcardPath() + "/XAlien/appdata/user/" + mSender;
		mBaseInfo = baseInfo;
		if (StrUtils.isEnpty(userId)) {
			connectingServer = false;
			return status;
		}
		if (baseInfo == null) {
			connectingServer = false;
			return status;
		}

		if (mMQTTConnection != null && mMQTTConnection.isConnected()) {
			//是同一用户
			if (userId.equals(mSender)) {
				status = true;
				connectingServer = false;
				return status;
			}
		}
		// On failure a connectivity receiver is registered, so a later network change calls
		// checkAndConnectServer on a worker thread.
		boolean connected = connectToSetBaseInfo(baseInfo, 20);
		if (!connected) {
			mReceiver = new NetworkBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			mReceiver.registerReceiver(context, filter);
			connectingServer = false;
			return status;
		}
		mClosed = false;
		// Any message still marked sending (2) from an earlier session is set to failed (0), since
		// no upload or post is in progress for it now.
		updateSendingMsgToSendFail();
		status = false;
		try {
			// The connection object is built once and reused; listeners, auto-reconnect and the 10
			// second keep-alive are set only at creation, so an existing object keeps whatever
			// settings it was built with.
			if (mMQTTConnection == null) {
				mMQTTConnection = new MQTTConnection(context, CONNECT_SERVER_HOST, CONNECT_SERVER_WIFI_HOST);
				mMQTTConnection.setAutoReconnect(true);
				mMQTTConnection.setReceiveListener(mMQTTReceiveListener);
				mMQTTConnection.setConnectListener(mConnectListener);
				mMQTTConnection.setKeepAliveTime(10);
			}
			status = mMQTTConnection.connectToSever(mSender);
		} catch (MqttException e) {
			e.printStackTrace();
		}

		// A broker failure logs out, which also runs closeMqtt and so drops this singleton and its
		// connection.
		if (!status) {
			logout(Configure.getLoginUid(), true);
		}
		PLog.out("mhd", "connectServer: " + status);

		connectingServer = false;
		return status;
	}

	/**
	 * Background connect: skips base-info registration and uses the background broker hosts, the
	 * background listeners and the caller's keep-alive. Those settings apply only when no
	 * connection object exists yet; an existing one from connectServer is reused with its
	 * foreground hosts and listeners. An already connected session for the same user returns true
	 * at once.
	 */
	public boolean connectServerReveiceBgMsg(Context context, String userId, int keepAliveTime) {
		boolean status = true;
		boolean connected = false;
		mContext = context;
		if (userId == null || userId.length() == 0) {
			status = false;
			return status;
		}
		if (mMQTTConnection != null && mMQTTConnection.isConnected()) {
			//是同一用户
			if (userId.equals(mSender)) {
				return status;
			}
		}
		mClosed = false;
		mSender = userId;
		mDbDir = GlobalUtils.getSdcardPath() + "/XAlien/appdata/user/" + mSender;

		connected = false;
		try {
			if (mMQTTConnection == null) {
				mMQTTConnection = new MQTTConnection(context, CONNECT_SERVER_BG_HOST, CONNECT_SERVER_WIFI_BG_HOST);
				mMQTTConnection.setAutoReconnect(true);
				mMQTTConnection.setReceiveListener(mBGMQTTReceiveListener);
				mMQTTConnection.setConnectListener(mBgConnectListener);
				mMQTTConnection.setKeepAliveTime(keepAliveTime);
			}
			connected = mMQTTConnection.connectToSever(mSender);
		} catch (MqttException e) {
			e.printStackTrace();
		}
		status = connected;

		return status;
	}

	/**
	 * Concatenates a random double in [0, 10000) written as decimal text with the current epoch
	 * millisecond count, so an id looks like "4821.0937..." followed by the millisecond digits.
	 */
	public String buildMsgId() {
		return "" + Math.random() * 10000 + new Date().getTime();
	}

	/**
	 * 连接并设置基本信息
	 *
	 * @param baseInfo   基本将信息
	 * @param retryTimes 重连次数
	 * @return 是否重试成功
	 */
	private boolean connectToSetBaseInfo(BaseInfo baseInfo, int retryTimes) {
		// 已设置过基本信息则直接返回
		boolean status = true;
		// Registration is done at most once per login; mIsSetBaseInfo short-circuits repeat calls
		// with success.
		if (mIsSetBaseInfo) {
			return status;
		}

		// 防止重复连接
		if (mSetBaseInfoConnecting) {
			return false;
		}

		mSetBaseInfoConnecting = true;

		status = false;

		// Each pass calls setBaseInfo and counts the attempt; the loop stops at retryTimes
		// attempts, on close or interruption, or on success. With retryTimes 20 and success on the
		// third try, attempts 1 and 2 fail and each sleep 2 seconds, attempt 3 succeeds, and the
		// continue re-tests the loop condition and leaves.
		int retryCount = 0;
		while (status == false) {
			status = setBaseInfo(baseInfo);
			if (++retryCount >= retryTimes) {
				break;
			}
			if (mClosed) {
				break;
			} else {
				try {
					if (!status) {
						Thread.sleep(2000);
					} else {
						continue;
					}
				} catch (InterruptedException e) {
					break;
				}
			}
		}

		mSetBaseInfoConnecting = false;

		// Success means the retry receiver from connectServer is no longer needed, so it is
		// unregistered through the stored context and dropped.
		if (status && mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		return status;
	}

	/**
	 * Posts the device's base info as {time, sign, params}: params holds only the non-empty
	 * BaseInfo fields, time is in seconds, and sign is computed by ProtocolFormatUtils over params
	 * and time, so params must be complete before signing. Only a response whose code reads "0"
	 * counts as success; an empty or non-JSON body from httpToServer raises JSONException and
	 * yields false.
	 */
	private boolean setBaseInfo(BaseInfo baseInfo) {
		JSONObject jsonParams, finalJsonObject;
		try {
			String commitDeviceInfoHost;
			// Type 1 selects the Wi-Fi host. getJointHost appends the token query and may refresh
			// the token over the network first.
			if (1 == MQTTConnection.getNetworkType(mContext)) {
				commitDeviceInfoHost = getJointHost(SET_BASE_INFO_WIFI_HOST);
			} else {
				commitDeviceInfoHost = getJointHost(SET_BASE_INFO_HOST);
			}
			jsonParams = new JSONObject();

			if (!StrUtils.isEnpty(baseInfo.user_id)) {
				jsonParams.put("user_id", baseInfo.user_id);
			}

			if (!StrUtils.isEnpty(baseInfo.nick_name)) {
				jsonParams.put("nick_name", baseInfo.nick_name);
			}

			if (!StrUtils.isEnpty(baseInfo.app_type)) {
				jsonParams.put("app_type", baseInfo.app_type);
			}

			if (!StrUtils.isEnpty(baseInfo.os)) {
				jsonParams.put("os", baseInfo.os);
			}

			if (!StrUtils.isEnpty(baseInfo.appver)) {
				jsonParams.put("appver", baseInfo.appver);
			}

			if (!StrUtils.isEnpty(baseInfo.is_logout)) {
				jsonParams.put("is_logout", baseInfo.is_logout);
			}

			if (!StrUtils.isEnpty(baseInfo.osver)) {
				jsonParams.put("osver", baseInfo.osver);
			}

			if (!StrUtils.isEnpty(baseInfo.mobile_model)) {
				jsonParams.put("mobile_model", baseInfo.mobile_model);
			}

			long time = System.currentTimeMillis() / 1000;

			finalJsonObject = new JSONObject();
			finalJsonObject.put("time", time);
			finalJsonObject.put("sign", ProtocolFormatUtils.getSetBaseInfoSHA1Str(jsonParams, time));
			finalJsonObject.put("params", jsonParams);

			String result = httpToServer(commitDeviceInfoHost, finalJsonObject.toString());
			JSONObject jsonResult = new JSONObject(result);
			if (jsonResult.has("code") && jsonResult.getString("code").equals("0")) {
				PLog.out("mhd", "setBaseInfo Success");
				mIsSetBaseInfo = true;
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PLog.out("mhd", "setBaseInfo Fail");
		return false;
	}

	/**
	 * Reconnect path that reuses the sender and base info saved by connectServer; it does nothing
	 * until a connect call has set the context. It runs the same registration and broker steps but
	 * builds a new connection with a 60 second keep-alive, and the network receiver calls it on a
	 * worker thread.
	 */
	public void checkAndConnectServer() {
		boolean connected = false;
		if (mContext == null)
			return;
		if (connectingServer) {
			return;
		}
		connectingServer = true;
		if (StrUtils.isEnpty(mSender)) {
			connectingServer = false;
			return;
		}
		if (mBaseInfo == null) {
			connectingServer = false;
			return;
		}

		if (mMQTTConnection != null && mMQTTConnection.isConnected()) {
			connectingServer = false;
			return;
		}
		connected = connectToSetBaseInfo(mBaseInfo, 20);
		if (!connected) {
			connectingServer = false;
			return;
		}
		mClosed = false;
		updateSendingMsgToSendFail();
		try {
			if (mMQTTConnection == null) {
				mMQTTConnection = new MQTTConnection(mContext, CONNECT_SERVER_HOST, CONNECT_SERVER_WIFI_HOST);
				mMQTTConnection.setAutoReconnect(true);
				mMQTTConnection.setReceiveListener(mMQTTReceiveListener);
				mMQTTConnection.setConnectListener(mConnectListener);
				mMQTTConnection.setKeepAliveTime(60);
			}
			connected = mMQTTConnection.connectToSever(mSender);
		} catch (MqttException e) {
			e.printStackTrace();
		}
		if (!connected) {
			logout(Configure.getLoginUid(), true);
		}
		PLog.out("mhd", "connectServer: " + connected);

		connectingServer = false;
	}

	/**
	 * 发送退出登录请求
	 */
	public boolean logout(final String user_id, boolean select) {
		// closeMqtt runs first on its own thread, so the broker session is being torn down while
		// the logout request is sent. The request carries user_id and app_type "client" in the
		// signed {time, sign, params} shape; only code "0" returns true and clears mIsSetBaseInfo.
		closeMqtt();
		boolean success = false;
		JSONObject jsonParams, finalJsonObject;
		try {
			String logoutHost;
			if (1 == MQTTConnection.getNetworkType(mContext)) {
				logoutHost = getJointHost(LOGOUT_WIFI_HOST);
			} else {
				logoutHost = getJointHost(LOGOUT_HOST);
			}
			jsonParams = new JSONObject();
			jsonParams.put("user_id", user_id);
			jsonParams.put("app_type", "client");

			long time = System.currentTimeMillis() / 1000;
			finalJsonObject = new JSONObject();
			finalJsonObject.put("time", time);
			finalJsonObject.put("sign", ProtocolFormatUtils.getLogoutSHA1Str(jsonParams, time));
			finalJsonObject.put("params", jsonParams);

			String result = httpToServer(logoutHost, finalJsonObject.toString());

			JSONObject jsonResult = new JSONObject(result);
			if (jsonResult.has("code") && jsonResult.getString("code").equals("0")) {
				PLog.out("mhd", "logout Success");
				mIsSetBaseInfo = false;
				return true;
			} else {
				PLog.out("mhd", "logout Fail   "+jsonResult);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			PLog.out("mhd", "logout Fail");
		}

		return success;
	}

    /**
     * Status values used throughout: 2 sending, 1 sent, 0 failed, with owntype 1 for own messages.
     * The message is first added to the store under the peer's directory so it gets its local id,
     * then sent; the callback fires before the final status is written back. Image, sound and file
     * types without ready remote URLs are uploaded first, and the send happens inside the upload
     * listener.
     */
    public void sendMsg(final MQTTChatMsg msg, final SendMsgCallback callback) {
        msg.sendStatus = 2;
        msg.owntype = 1;
        msg.id = MQTTChatMsgDb.add(msg, mDbDir, msg.userId);
        boolean hasFile = false;
        if (msg.type.equals("image") || msg.type.equals("sound") || msg.type.equals("file")) {
            hasFile = true;
        }
        if (hasFile) {
            String file_path = null;
            if (msg.type.equals("image")) {
                file_path = msg.img_path;
            }
            if (msg.type.equals("sound")) {
                file_path = msg.sound_path;
            }
            if (msg.type.equals("video")) {
                file_path = msg.video_path;
            }
            if (msg.type.equals("file")) {
                file_path = msg.file_path;
            }
            // An image whose full and thumbnail URLs both already start with http skips the upload
            // and is posted with those URLs.
            if (msg.type.equals("image") && !TextUtils.isEmpty(msg.img_url) && msg.img_url.startsWith("http") && !TextUtils.isEmpty(msg.img_thumb) && msg.img_thumb.startsWith("http")) {
                boolean senResult = sendMsgWithoutFile(msg);
                if (senResult) {
                    callback.onSuccess(msg);
                    msg.sendStatus = 1;
                    MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
                } else {
                    callback.onFailure(msg);
                    msg.sendStatus = 0;
                    MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
                }
            } else {
                ObjectStoreHandle aliyunHandle = new ObjectStoreHandle();
                aliyunHandle.uploadFile(mContext, file_path, new ObjectStoreHandle.AliyunUploadListener() {
                    @Override
                    public void onProgress(long currentSize, long maxSize) {
                        callback.onProgress(currentSize, maxSize);
                    }

                    @Override
                    public void onEnd(boolean result, String url, String img_thumb_url) {
                        PLog.out("mhd", "send Aliyun upload: " + result);

                        if (result) {
                            // The uploaded URL goes into the type's own field, which msgToJsonStr
                            // reads when it builds the items object; images also take the returned
                            // thumbnail URL.
                            if (msg.type.equals("image")) {
                                msg.img_url = url;
                                msg.img_thumb = img_thumb_url;
                            }
                            if (msg.type.equals("sound")) {
                                msg.sound_url = url;
                            }
                            if (msg.type.equals("video")) {
                                msg.video_url = url;
                            }
                            if (msg.type.equals("file")) {
                                msg.file_url = url;
                            }
                            boolean senResult = sendMsgWithoutFile(msg);
                            if (senResult) {
                                callback.onSuccess(msg);
                                msg.sendStatus = 1;
                                MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
                            } else {
                                callback.onFailure(msg);
                                msg.sendStatus = 0;
                                MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
                            }
                        } else {
                            callback.onFailure(msg);
                            msg.sendStatus = 0;
                            MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
                        }
                    }
                });
            }
        } else {
            boolean senResult = sendMsgWithoutFile(msg);
            if (senResult) {
                callback.onSuccess(msg);
                msg.sendStatus = 1;
                MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
            } else {
                callback.onFailure(msg);
                msg.sendStatus = 0;
                MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
            }
        }
    }

    /**
     * Sends a stored message again: it is not re-added to the store, its time is reset to now in
     * seconds, and any non-text type is treated as carrying media. Image, sound and video messages
     * that already hold remote URLs are posted directly; everything else, including every file
     * message, is uploaded again first.
     */
    public void reSendMsg(final MQTTChatMsg msg, final SendMsgCallback callback) {
        msg.sendStatus = 2;
        msg.owntype = 1;
        msg.time = System.currentTimeMillis() / 1000;
        boolean hasFile = false;
        if (!msg.type.equals("text")) {
            hasFile = true;
        }
        if (hasFile) {
            if (
                    (msg.type.equals("image") && !StrUtils.isEnpty(msg.img_thumb) && !StrUtils.isEnpty(msg.img_url))
                            || (msg.type.equals("sound") && !StrUtils.isEnpty(msg.sound_url))
                            || (msg.type.equals("video") && !StrUtils.isEnpty(msg.video_url))
                    ) {
                boolean senResult = sendMsgWithoutFile(msg);
                if (senResult) {
                    callback.onSuccess(msg);
                    msg.sendStatus = 1;
                    MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
                } else {
                    callback.onFailure(msg);
                    msg.sendStatus = 0;
                    MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
                }
            } else {
                String file_path = null;
                if (msg.type.equals("image")) {
                    file_path = msg.img_path;
                }
                if (msg.type.equals("sound")) {
                    file_path = msg.sound_path;
                }
                if (msg.type.equals("video")) {
                    file_path = msg.video_path;
                }
                if (msg.type.equals("file")) {
                    file_path = msg.file_path;
                }
                ObjectStoreHandle aliyunHandle = new ObjectStoreHandle();
                aliyunHandle.uploadFile(mContext, file_path, new ObjectStoreHandle.AliyunUploadListener() {
                    @Override
                    public void onProgress(long currentSize, long maxSize) {
                        callback.onProgress(currentSize, maxSize);
                    }

                    @Override
                    public void onEnd(boolean result, String url, String img_thumb_url) {
                        PLog.out("mhd", "reSend Aliyun upload: " + result);
                        if (result) {
                            if (msg.type.equals("image")) {
                                msg.img_url = url;
                                msg.img_thumb = img_thumb_url;
                            }
                            if (msg.type.equals("sound")) {
                                msg.sound_url = url;
                            }
                            if (msg.type.equals("video")) {
                                msg.video_url = url;
                            }
                            if (msg.type.equals("file")) {
                                msg.file_url = url;
                            }
                            boolean senResult = sendMsgWithoutFile(msg);
                            if (senResult) {
                                callback.onSuccess(msg);
                                msg.sendStatus = 1;
                                MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
                            } else {
                                callback.onFailure(msg);
                                msg.sendStatus = 0;
                                MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
                            }
                        } else {
                            callback.onFailure(msg);
                            msg.sendStatus = 0;
                            MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
                        }
                    }
                });
            }
        } else {
            boolean senResult = sendMsgWithoutFile(msg);
            if (senResult) {
                callback.onSuccess(msg);
                msg.sendStatus = 1;
                MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
            } else {
                callback.onFailure(msg);
                msg.sendStatus = 0;
                MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
            }
        }
    }

	/**
	 * Send result callback; onProgress is only called while a file upload is running, and
	 * onSuccess or onFailure ends each attempt.
	 */
	public interface SendMsgCallback {
		public void onProgress(long currentSize, long maxSize);

		public void onSuccess(MQTTChatMsg msg);

		public void onFailure(MQTTChatMsg msg);
	}

	/**
	 * 添加屏蔽
	 *
	 * @param uid
	 * @param shield
	 * @return
	 */
	public boolean addShield(final String uid, final String shield) {
		// Blocks a user: posts user_id, app_type "client", shield_id and shield_type in the signed
		// shape and returns true only for code "0"; any transport or parse failure returns false.
		String addShieldHost;
		JSONObject jsonParams, finalJsonObject;
		try {
			if (1 == MQTTConnection.getNetworkType(mContext)) {
				addShieldHost = getJointHost(ADD_SHIELD_HOST_WIFI);
			} else {
				addShieldHost = getJointHost(ADD_SHIELD_HOST);
			}
			jsonParams = new JSONObject();
			jsonParams.put("user_id", uid);
			jsonParams.put("app_type", "client");
			jsonParams.put("shield_id", shield);
			jsonParams.put("shield_type", SHIELD_TYPE);

			long time = System.currentTimeMillis() / 1000;
			finalJsonObject = new JSONObject();
			finalJsonObject.put("time", time);
			finalJsonObject.put("sign", ProtocolFormatUtils.getAddShieldSHA1Str(jsonParams, time));
			finalJsonObject.put("params", jsonParams);

			String result = httpToServer(addShieldHost, finalJsonObject.toString());
            Log.d("cgfstag", "add shield result--->" + result);
			JSONObject jsonResult = new JSONObject(result);
			return jsonResult.has("code") && jsonResult.getString("code").equals("0");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 取消屏蔽
	 *
	 * @param uid
	 * @param shield
	 * @return
	 */
	public boolean removeShield(final String uid, final String shield) {
		// Mirror of addShield with the remove endpoint and its own signing function; same
		// parameters and the same "0" success rule.
		String removeShieldHost;
		JSONObject jsonParams, finalJsonObject;
		try {
			if (1 == MQTTConnection.getNetworkType(mContext)) {
				removeShieldHost = getJointHost(REMOVE_SHIELD_HOST_WIFI);
			} else {
				removeShieldHost = getJointHost(REMOVE_SHIELD_HOST);
			}
			jsonParams = new JSONObject();
			jsonParams.put("user_id", uid);
			jsonParams.put("app_type", "client");
			jsonParams.put("shield_id", shield);
			jsonParams.put("shield_type", SHIELD_TYPE);

			long time = System.currentTimeMillis() / 1000;
			finalJsonObject = new JSONObject();
			finalJsonObject.put("time", time);
			finalJsonObject.put("sign", ProtocolFormatUtils.getRemoveShieldSHA1Str(jsonParams, time));
			finalJsonObject.put("params", jsonParams);

			String result = httpToServer(removeShieldHost, finalJsonObject.toString());
            Log.d("cgfstag", "remove shield result--->" + result);
			JSONObject jsonResult = new JSONObject(result);
			return jsonResult.has("code") && jsonResult.getString("code").equals("0");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Posts a JSON body and returns the response text, or an empty string on any failure;
	 * HttpURLConnection.getInputStream throws for error statuses, so those also come back empty.
	 * Callers parse the result as JSON, so an empty string ends in their JSONException branch.
	 * Both timeouts are 5 seconds.
	 */
	private String httpToServer(String host, String jsonStr) {
		String response = "";
		try {
			URL url = new URL(host);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setReadTimeout(5 * 1000);
			conn.setConnectTimeout(5 * 1000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			dos.write(jsonStr.getBytes());
			dos.flush();
			InputStream in = conn.getInputStream();
			response = new String(readInputStream(in));
			conn.disconnect();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Builds host?identify=...&expire=...&access_key=...&access_token=... from a caller-supplied
	 * token JSON; the values are inserted without URL encoding.
	 */
	private String getJointHost(String host, String imToken) throws JSONException {
		JSONObject authJson = new JSONObject(imToken);
		return
				host + "?identify=" + authJson.getString("identify") +
						"&expire=" + authJson.get("expire") +
						"&access_key=" + authJson.getString("access_key") +
						"&access_token=" + authJson.getString("access_token");
	}

	/**
	 * Same query as above, taking the token from getIMTokenUsable, which may block on a refresh
	 * request. A missing key or an empty token string throws JSONException to the caller.
	 */
	private String getJointHost(String host) throws JSONException {
		JSONObject authJson = new JSONObject(getIMTokenUsable());
		return
				host + "?identify=" + authJson.getString("identify") +
						"&expire=" + authJson.get("expire") +
						"&access_key=" + authJson.getString("access_key") +
						"&access_token=" + authJson.getString("access_token");
	}

	/**
	 * Returns the stored token JSON, refreshing it first when under an hour of validity is left.
	 * With expire 1800 seconds ahead it refreshes; with 7200 ahead it does not; a token with no
	 * expire counts as 0 and always refreshes. If the refresh returns null the old value is still
	 * returned. A stored value that is not JSON yields an empty string.
	 */
	private String getIMTokenUsable() {
		String token = "";
		try {
			JSONObject authJson = new JSONObject(Configure.getImTokenAll());

			if (authJson != null) {
				long expireTime = 0;
				if (authJson.has("expire")) {
					expireTime = Long.valueOf(authJson.getString("expire"));
				}

				long nowTime = (System.currentTimeMillis() / 1000);
				if (expireTime - nowTime < 60 * 60) {
					JSONObject postJson = new JSONObject();
					PageDataInfo.IMTokenInfo info = ServiceUtils.getIMTokenInfo(postJson);
					if (info != null) {
						Configure.setImTokenAll(info.tokenAll);
						Configure.saveConfig(mContext);
					}
				}

				token = Configure.getImTokenAll();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return token;
	}

	public String getSender() {
		return mSender;
	}

	public String getDBDir() {
		return mDbDir;
	}

	public boolean isConnecting() {
		if (mMQTTConnection != null) {
			return mMQTTConnection.isConnecting();
		}
		return false;
	}

	public boolean isConnected() {
		if (mMQTTConnection != null) {
			return mMQTTConnection.isConnected();
		}
		return false;
	}

	/**
	 * Tears the session down on a new thread, so it returns before anything is closed.
	 * Auto-reconnect is switched off before disconnecting, then the connection, the singleton and
	 * the network receiver are released and mClosed stops the worker loops. Until that thread
	 * runs, getInstance can still return this instance.
	 */
	public void closeMqtt() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					if (mSocket != null) {
						mSocket.close();
						mSocket = null;
					}

					if (mMQTTConnection != null && mMQTTConnection.isConnected()) {
						mMQTTConnection.setAutoReconnect(false);
						mMQTTConnection.disconnect();
					}
					mMQTTConnection = null;
					mClosed = true;
					mMQTTChat = null;
					if (mReceiver != null) {
						mReceiver.unregisterReceiver();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}


			}
		}).start();
	}

	/**
	 * Same teardown as closeMqtt but run on the calling thread, and here disconnect is called
	 * before auto-reconnect is switched off.
	 */
	public void closeBGMqtt() {
		try {

			if (mSocket != null) {
				mSocket.close();
				mSocket = null;
			}

			if (mMQTTConnection != null && mMQTTConnection.isConnected()) {
				mMQTTConnection.disconnect();
				mMQTTConnection.setAutoReconnect(false);
			}
			mMQTTConnection = null;
			mClosed = true;
			mMQTTChat = null;
			if (mReceiver != null) {
				mReceiver.unregisterReceiver();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Reads the stream to its end in 1 KB chunks and returns all bytes; the caller closes the
	 * input stream.
	 */
	private static byte[] readInputStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		//创建一个Buffer字符串
		byte[] buffer = new byte[1024];
		//每次读取的字符串长度，如果为-1，代表全部读取完毕
		int len = 0;
		//使用一个输入流从buffer里把数据读取出来
		while ((len = inStream.read(buffer)) != -1) {
			//用输出流往buffer里写入数据，中间参数代表从哪个位置开始读，len代表读取的长度
			outStream.write(buffer, 0, len);
		}
		//把outStream里的数据写入内存
		byte[] outByte = outStream.toByteArray();
		outStream.close();
		return outByte;
	}

	/**
	 * 获取与某用户的会话中收到的未读消息数
	 *
	 * @param userId
	 * @return
	 */
	public int getUnreadMsgCount(String userId) {
		// Counts messages from the peer that are unread: readStatus 0 with owntype 2, which marks
		// a received message. It loads the whole conversation to do so; an empty id gives 0.
		if (userId == null || userId.length() == 0) {
			return 0;
		}
		int number = 0;
		MQTTChatMsg[] chatMsgs = getMsgRecord(userId);
		if (chatMsgs != null) {
			for (int i = 0, size = chatMsgs.length; i < size; i++) {
				if (chatMsgs[i].readStatus == 0 && chatMsgs[i].owntype == 2) {
					number++;
				}
			}
		}
		return number;
	}

	/**
	 * Loads every message of one conversation from the mDbDir/userId table; an empty id returns
	 * null rather than an empty array.
	 */
	public MQTTChatMsg[] getMsgRecord(String userId) {
			MQTTChatMsg[] msgsArr;
			if (StrUtils.isEnpty(userId)) {
				msgsArr = null;
			} else {
				String finalDir = mDbDir + "/" + userId;
				msgsArr = MQTTChatMsgDb.getMsgs(finalDir);
			}
			return msgsArr;
	}

	public MQTTChatMsgDb.ChatListInfo[] getChatList() {
		return MQTTChatMsgDb.getChatListFromMultiTable(mDbDir);
	}

	/**
	 * 每个单聊会话的最后一条消息（打招呼列表：最后一条是对方发来的，即还没回复的招呼）
	 */
	public ArrayList<MQTTChatMsg> getMessageList() {
		// Collects the stored last message of each one-to-one ("client") conversation; group
		// conversations and conversations without a last message are skipped.
		ArrayList<MQTTChatMsg> list = new ArrayList<MQTTChatMsg>();
		MQTTChatMsgDb.ChatListInfo[] chats = getChatList();
		for (int i = 0; chats != null && i < chats.length; i++) {
			if ("client".equals(chats[i].chatType) && chats[i].lastMsg != null) {
				list.add(chats[i].lastMsg);
			}
		}
		return list;
	}

	/**
	 * Paged read of one conversation; start and count are handed to MQTTChatMsgDb unchanged.
	 */
	public MQTTChatMsg[] getMsgRecord(String userId, int start, int count) {
		return MQTTChatMsgDb.getMsgs(mDbDir + "/" + userId, null, start, count);
	}

	public synchronized boolean setMsgsToReaded(String userId) {
		return MQTTChatMsgDb.updateMsgToReaded(mDbDir, userId);
	}

	public boolean setSoundMsgToReaded(MQTTChatMsg chatMsg) {
		return MQTTChatMsgDb.updateSoundMsgToReaded(chatMsg, mDbDir, chatMsg.userId);
	}

	public boolean updateMsg(MQTTChatMsg chatMsg) {
		return MQTTChatMsgDb.update(chatMsg, mDbDir, chatMsg.userId);
	}

	public boolean deleteAllMsgRecord(String userId) {
		return MQTTChatMsgDb.clear(mDbDir + "/" + userId);
	}

	public boolean deleteOneMsgRecord(MQTTChatMsg msg) {
		return MQTTChatMsgDb.delete(msg.msg_id, mDbDir + "/" + msg.userId);
	}

	/**
	 * Walks each peer subdirectory of mDbDir and rewrites messages stuck at status 2 as 0 in one
	 * batch per directory, so after a new connect no message still looks in flight. Plain files in
	 * the root are ignored.
	 */
	private void updateSendingMsgToSendFail() {
		File rootDirFile = new File(mDbDir);
		if (rootDirFile.exists()) {
			File[] chatDirs = rootDirFile.listFiles();
			MQTTChatMsg[] msgs;
			for (File file : chatDirs) {
				if (file.isDirectory()) {
					msgs = MQTTChatMsgDb.getMsgs(file.getAbsolutePath());
					if (msgs == null || msgs.length == 0) {
						continue;
					}
					ArrayList<MQTTChatMsg> sendFailMsgs = new ArrayList<MQTTChatMsg>();
					for (MQTTChatMsg msg : msgs) {
						if (msg.sendStatus == 2) {
							msg.sendStatus = 0;
							sendFailMsgs.add(msg);
						}
					}
					if (sendFailMsgs.size() > 0) {
						MQTTChatMsgDb.update(sendFailMsgs.toArray(new MQTTChatMsg[sendFailMsgs.size()]), file.getAbsolutePath());
					}
				}
			}
		}
	}

	/**
	 * 从服务器获取历史信息
	 *
	 * @param selectType 选择方向
	 * @param endTime    结束时间
	 * @param groupId    群组Id
	 * @param offset     偏移量
	 * @param max_count  最大个数
	 * @return
	 */
	public ArrayList<MQTTChatMsg> getChatListHistory(String selectType, Long endTime, String groupId, int offset, int max_count) {
		// Fetches server history for the logged-in user and a group, in the signed shape with
		// items nested inside params. max_count above 99 is sent as 99, so 150 becomes 99;
		// is_forward is always 1. Returns null when the request or parsing fails, code is not 0 or
		// the list is missing, otherwise a list, possibly empty, of messages whose userId is set
		// to their peer.
		JSONObject jsonParams;
		JSONObject itemsParams;
		JSONObject finalJsonObject;
		String host;
		ArrayList<MQTTChatMsg> mMsgs = null;
		try {
			if (1 == MQTTConnection.getNetworkType(mContext)) {
				host = getJointHost(GET_HISTORY_HOST_WIFI);
			} else {
				host = getJointHost(GET_HISTORY_HOST);
			}

			// params
			jsonParams = new JSONObject();

			jsonParams.put("select_type", selectType);
			jsonParams.put("end_time", endTime);
			jsonParams.put("offset", offset);
			jsonParams.put("max_count", max_count > 99 ? 99 : max_count);
			jsonParams.put("is_forward", 1);

			itemsParams = new JSONObject();
			itemsParams.put("user_id", Configure.getLoginUid());
			itemsParams.put("app_type", "client");
			itemsParams.put("group_id", groupId);

			jsonParams.put("items", itemsParams);

			long time = System.currentTimeMillis() / 1000;
			finalJsonObject = new JSONObject();
			finalJsonObject.put("time", time);
			finalJsonObject.put("sign", ProtocolFormatUtils.getHistorySHA1Str(jsonParams, time));
			finalJsonObject.put("params", jsonParams);

			String result = httpToServer(host, finalJsonObject.toString());

			if (!TextUtils.isEmpty(result)) {
				JSONQuery mReqQuery = new JSONQuery(result);

				int code = mReqQuery.getInt("code");
				if (code == 0) {
					JSONArray msgArr = mReqQuery.getJSONArray("data.list");
					if (msgArr != null) {
						mMsgs = new ArrayList<MQTTChatMsg>();
						for (int i = 0; i < msgArr.length(); i++) {
							String msgStr = msgArr.getString(i);
							if (!TextUtils.isEmpty(msgStr)) {
								MQTTChatMsg msg = stringToMsg(msgStr);
								msg.userId = msg.peer;
								mMsgs.add(msg);
							}
						}
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mMsgs;
	}

	/*
		发送无需上传文件的消息
	 */
	private boolean sendMsgWithoutFile(MQTTChatMsg msg) {
		// Posts one message as form field "data" and maps the reply to a boolean. The sign is
		// computed before serializing because msgToJsonStr writes msg.sign into the body. Code "0"
		// with a msg_id takes the server time, marks the message sent and unread and stores it;
		// code "0" without msg_id returns true without touching the store; code "31" is also
		// treated as sent. Anything else, a null reply or an exception gives false.
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		msg.sign = ProtocolFormatUtils.getSenderSHA1Str(msg);
		Log.v("send", msgToJsonStr(msg));
		params.add(new Pair<String, String>("data", msgToJsonStr(msg)));
		HttpExecutor httpExecutor = new HttpExecutor();
		try {
			String mSendHost;
			if (1 == MQTTConnection.getNetworkType(mContext)) {
				mSendHost = getJointHost(SEND_WIFI_HOST);
			} else {
				mSendHost = getJointHost(SEND_HOST);
			}

			// 只记录不含鉴权参数的地址
			PLog.out("debug", "发送请求：" + mSendHost.substring(0, mSendHost.indexOf('?')));
			String result = httpExecutor.openUrl2(mSendHost, "POST", params, null, null, null);
			PLog.out("debug", "发送返回：" + result);
			if (result != null) {
				JSONObject resultJson = new JSONObject(result);
				if (resultJson.has("code")) {
					String response = resultJson.getString("code");
					if ("0".equalsIgnoreCase(response)) {
						if (!resultJson.has("msg_id")) {
							return true;
						}
						if (resultJson.has("time")) {
							msg.time = Long.parseLong(resultJson.getString("time"));
						}
						msg.sendStatus = 1;
						msg.readStatus = 0;
						if (msg.type.equals("sound")) {
							msg.soundStatus = 0;
						}
						MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
						return true;
					} else if ("31".equalsIgnoreCase(response)) {
						msg.sendStatus = 1;
						msg.readStatus = 0;
						if (msg.type.equals("sound")) {
							msg.soundStatus = 0;
						}
						MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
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
	 * Serializes a state message as {time, sign, params}; params carries stat_id, stat_from and
	 * items, and items is filled only for chatroom_state. A JSON error yields an empty string.
	 */
	public static String stateMsgToString(MQTTChatMsg msg) {
		JSONObject itemsJsonObject = new JSONObject();
		JSONObject paramsJsonObject = new JSONObject();
		JSONObject msgJsonObject = new JSONObject();

		String json = "";
		try {
			if (msg.type.equals("chatroom_state")) {
				itemsJsonObject.put("room_state", msg.room_state);
				itemsJsonObject.put("user_id", msg.user_id);
			}
			paramsJsonObject.put("stat_id", msg.stat_id);
			paramsJsonObject.put("stat_from", msg.stat_from);
			paramsJsonObject.put("items", itemsJsonObject);

			msgJsonObject.put("time", msg.time);
			msgJsonObject.put("sign", msg.sign);
			msgJsonObject.put("params", paramsJsonObject);
			json = msgJsonObject.toString();
		} catch (JSONException e) {
		}
		return json;
	}

	/**
	 * Builds the send body. The items object gets only the fields of the message's type, for
	 * example txt_content for text or both img_thumb and img_url for image. chatroom_state
	 * messages carry stat_id and stat_from instead of the routing fields extra, from, peer, sender
	 * and to. org.json drops a key whose value is null, so unset fields are simply absent.
	 */
	public static String msgToJsonStr(MQTTChatMsg msg) {
		JSONObject itemsJsonObject = new JSONObject();
		JSONObject paramsJsonObject = new JSONObject();
		JSONObject msgJsonObject = new JSONObject();
		boolean isStateMsg = false;
		String json = "";
		try {
			if (msg.type.equals("text")) {
				itemsJsonObject.put("txt_content", msg.txt_content);
			}
			if (msg.type.equals("image")) {
				itemsJsonObject.put("img_thumb", msg.img_thumb);
				itemsJsonObject.put("img_url", msg.img_url);
			}
			if (msg.type.equals("sound")) {
				itemsJsonObject.put("sound_url", msg.sound_url);
			}
			if (msg.type.equals("video")) {
				itemsJsonObject.put("video_url", msg.video_url);
			}
			if (msg.type.equals("file")) {
				itemsJsonObject.put("file_url", msg.file_url);
			}
			if (msg.type.equals("chatroom_state")) {
				isStateMsg = true;
				itemsJsonObject.put("room_state", msg.room_state);
				itemsJsonObject.put("roomInfos", msg.roomInfos);
				itemsJsonObject.put("user_id", msg.user_id);
			}

			if (isStateMsg) {
				paramsJsonObject.put("stat_id", msg.stat_id);
				paramsJsonObject.put("stat_from", msg.stat_from);
				paramsJsonObject.put("items", itemsJsonObject);
				paramsJsonObject.put("type", msg.type);
			} else {
				paramsJsonObject.put("extra", msg.extra);
				paramsJsonObject.put("from", msg.from);
				paramsJsonObject.put("items", itemsJsonObject);
				paramsJsonObject.put("peer", msg.peer);
				paramsJsonObject.put("sender", msg.sender);
				paramsJsonObject.put("to", msg.to);
				paramsJsonObject.put("type", msg.type);
			}
			msgJsonObject.put("time", msg.time);
			msgJsonObject.put("sign", msg.sign);
			msgJsonObject.put("params", paramsJsonObject);
			json = msgJsonObject.toString();
		} catch (JSONException e) {
		}
		return json;
	}

	/**
	 * Copies each present key of an incoming JSON message into a new MQTTChatMsg, leaving absent
	 * keys at their defaults. Fields inside the nested items object are copied too, and items.type
	 * lands in custom_type so it does not overwrite the top-level type. peer_seq is read as a
	 * string and parsed, so both "7" and 7 are accepted. Malformed JSON returns null.
	 */
	public static MQTTChatMsg stringToMsg(String jsonStr) {
		MQTTChatMsg msg;
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			msg = new MQTTChatMsg();
			if (jsonObj.has("from")) {
				msg.from = jsonObj.getString("from");
			}

			if (jsonObj.has("msg_id")) {
				msg.msg_id = jsonObj.getString("msg_id");
			}

			if (jsonObj.has("peer")) {
				msg.peer = jsonObj.getString("peer");
			}

			if (jsonObj.has("peer_seq")) {
				msg.peer_seq = Long.parseLong(jsonObj.getString("peer_seq"));
			}

			if (jsonObj.has("sender")) {
				msg.sender = jsonObj.getString("sender");
			}

			if (jsonObj.has("time")) {
				msg.time = jsonObj.getLong("time");
			}

			if (jsonObj.has("to")) {
				msg.to = jsonObj.getString("to");
			}

			if (jsonObj.has("stat_id")) {
				msg.stat_id = jsonObj.getString("stat_id");
			}

			if (jsonObj.has("stat_from")) {
				msg.stat_from = jsonObj.getString("stat_from");
			}

			if (jsonObj.has("type")) {
				msg.type = jsonObj.getString("type");
			}

			if (jsonObj.has("extra")) {
				msg.extra = jsonObj.getString("extra");
			}

			JSONObject itemsJsonObject = null;
			if (jsonObj.has("items")) {
				itemsJsonObject = jsonObj.getJSONObject("items");
			}
			if (itemsJsonObject != null) {
				if (itemsJsonObject.has("txt_content")) {
					msg.txt_content = itemsJsonObject.getString("txt_content");
				}
				if (itemsJsonObject.has("img_url")) {
					msg.img_url = itemsJsonObject.getString("img_url");
				}
				if (itemsJsonObject.has("img_thumb")) {
					msg.img_thumb = itemsJsonObject.getString("img_thumb");
				}
				if (itemsJsonObject.has("sound_url")) {
					msg.sound_url = itemsJsonObject.getString("sound_url");
				}
				if (itemsJsonObject.has("video_url")) {
					msg.video_url = itemsJsonObject.getString("video_url");
				}
				if (itemsJsonObject.has("sys_content")) {
					msg.sys_content = itemsJsonObject.getString("sys_content");
				}
				if (itemsJsonObject.has("andr_content")) {
					msg.andr_content = itemsJsonObject.getString("andr_content");
				}
				if (itemsJsonObject.has("andr_goto")) {
					msg.andr_goto = itemsJsonObject.getString("andr_goto");
				}
				if (itemsJsonObject.has("andr_type")) {
					msg.andr_type = itemsJsonObject.getString("andr_type");
				}
				if (itemsJsonObject.has("ann_txt_center")) {
					msg.ann_txt_center = itemsJsonObject.getString("ann_txt_center");
				}
				if (itemsJsonObject.has("ann_thumb_url")) {
					msg.ann_thumb_url = itemsJsonObject.getString("ann_thumb_url");
				}
				if (itemsJsonObject.has("sysnot_content")) {
					msg.sysnot_content = itemsJsonObject.getString("sysnot_content");
				}
				if (itemsJsonObject.has("user_id")) {
					msg.user_id = itemsJsonObject.getString("user_id");
				}
				if (itemsJsonObject.has("roomInfos")) {
					msg.roomInfos = itemsJsonObject.getString("roomInfos");
				}
				if (itemsJsonObject.has("room_state")) {
					msg.room_state = itemsJsonObject.getString("room_state");
				}
				if (itemsJsonObject.has("user_type")) {
					msg.user_type = itemsJsonObject.getString("user_type");
				}
				if (itemsJsonObject.has("login_seq")) {
					msg.login_seq = itemsJsonObject.getString("login_seq");
				}
				if (itemsJsonObject.has("action")) {
					msg.action = itemsJsonObject.getString("action");

                }
				if (itemsJsonObject.has("type")) {
					msg.custom_type = itemsJsonObject.getString("type");
				}
				if (itemsJsonObject.has("site")) {
					msg.site = itemsJsonObject.getString("site");
				}
			}

			// owntype 1 marks a message sent by the current user and 2 one from someone else;
			// mSender must already be set by a connect call.
			msg.owntype = mSender.equals(msg.sender) ? 1 : 2;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return msg;

	}

	/**
	 * Removing before adding keeps a single entry per listener and moves a re-added listener to
	 * the end of the dispatch order.
	 */
	public void addConnectListener(MQTTConnection.ConnectListener l) {
		if (l != null) {
			mConnectListeners.remove(l);
			mConnectListeners.add(l);
		}
	}

	public void removeConnectListener(MQTTConnection.ConnectListener l) {
		if (l != null) {
			mConnectListeners.remove(l);
		}
	}

	/**
	 * @param l
	 * @param filter 过滤器。若为空，则监听所有信息。若不为空，则监听发送者id符合的信息
	 */
	public void addReceiveListener(OnReceiveListener l, String filter) {
		// Replaces an existing entry only when both the listener and the filter match, with two
		// null filters counting as equal. The same listener added with filters "a" and "b"
		// therefore gets two entries and is called once for each that matches.
		if (l != null) {
			for (int i = 0; i < mReceiveListenerInfos.size(); i++) {
				ReceiveListenerInfo info = mReceiveListenerInfos.get(i);
				if (info.listener == l && ((info.filter == filter) || (info.filter != null && filter != null && info.filter.equals(filter)))) {
					mReceiveListenerInfos.remove(i);
					i--;
				}
			}
			ReceiveListenerInfo info = new ReceiveListenerInfo();
			info.listener = l;
			info.filter = filter;
			mReceiveListenerInfos.add(info);
		}
	}

	/**
	 * Removes every entry for the listener whatever its filter; i and size step back after each
	 * removal so the shifted element is checked.
	 */
	public void removeReceiveListener(OnReceiveListener l) {
		if (l == null) {
			return;
		}
		int size = mReceiveListenerInfos.size();
		if (size <= 0) {
			return;
		}
		for (int i = 0; i < size; i++) {
			ReceiveListenerInfo info = mReceiveListenerInfos.get(i);
			if (info != null && info.listener == l) {
				mReceiveListenerInfos.remove(i);
				size --;
				i--;
			}
		}
	}

	/**
	 * 添加后台消息监听器，接收没有被其他监听器处理的消息
	 *
	 * @param l
	 */
	public void addBackgroundMsgReceiveListener(OnReceiveListener l) {
		// Adds only if not already present, so a listener is never called twice for one message
		// from this list.
		if (!onBgMsgReceiverListeners.contains(l)) {
			onBgMsgReceiverListeners.add(l);
		}
	}

	/**
	 * 移除后台消息监听器
	 *
	 * @param l
	 */
	public void removeBackgroundMsgReceiveListener(OnReceiveListener l) {
		if (onBgMsgReceiverListeners.contains(l)) {
			onBgMsgReceiverListeners.remove(l);
		}
	}


	/**
	 * Connection events of the background connection are forwarded unchanged to every registered
	 * connect listener.
	 */
	private MQTTConnection.ConnectListener mBgConnectListener = new MQTTConnection.ConnectListener() {
		@Override
		public void onConnectLost(boolean isLogout) {
			if (mConnectListeners.size() > 0) {
				for (int i = 0; i < mConnectListeners.size(); i++) {
					mConnectListeners.get(i).onConnectLost(isLogout);
				}
			}
		}

		@Override
		public void onAutoReconnecting() {
			if (mConnectListeners.size() > 0) {
				for (int i = 0; i < mConnectListeners.size(); i++) {
					mConnectListeners.get(i).onAutoReconnecting();
				}
			}
		}

		@Override
		public void onAutoReconnected(boolean result) {
			if (mConnectListeners.size() > 0) {
				for (int i = 0; i < mConnectListeners.size(); i++) {
					mConnectListeners.get(i).onAutoReconnected(result);
				}
			}

		}

		@Override
		public void onConnected(boolean result) {
			if (mConnectListeners.size() > 0) {
				for (int i = 0; i < mConnectListeners.size(); i++) {
					mConnectListeners.get(i).onConnected(result);
				}
			}
		}

		@Override
		public void onConnecting() {
			if (mConnectListeners.size() > 0) {
				for (int i = 0; i < mConnectListeners.size(); i++) {
					mConnectListeners.get(i).onConnecting();
				}
			}
		}
	};

	/**
	 * Forwards foreground connection events to every registered connect listener; after an
	 * automatic reconnect it also re-subscribes the recorded group topics.
	 */
	private MQTTConnection.ConnectListener mConnectListener = new MQTTConnection.ConnectListener() {
		@Override
		public void onConnectLost(boolean isLogout) {
			if (mConnectListeners.size() > 0) {
				for (int i = 0; i < mConnectListeners.size(); i++) {
					mConnectListeners.get(i).onConnectLost(isLogout);
				}
			}
		}

		@Override
		public void onAutoReconnecting() {
			if (mConnectListeners.size() > 0) {
				for (int i = 0; i < mConnectListeners.size(); i++) {
					mConnectListeners.get(i).onAutoReconnecting();
				}
			}
		}

		@Override
		public void onAutoReconnected(boolean result) {
			if (mConnectListeners.size() > 0) {
				for (int i = 0; i < mConnectListeners.size(); i++) {
					mConnectListeners.get(i).onAutoReconnected(result);
				}
			}
			//重连后重新订阅群组
			reSubGroupChat();

		}

		@Override
		public void onConnected(boolean result) {
			if (mConnectListeners.size() > 0) {
				for (int i = 0; i < mConnectListeners.size(); i++) {
					mConnectListeners.get(i).onConnected(result);
				}
			}
		}

		@Override
		public void onConnecting() {
			if (mConnectListeners.size() > 0) {
				for (int i = 0; i < mConnectListeners.size(); i++) {
					mConnectListeners.get(i).onConnecting();
				}
			}
		}
	};

	/**
	 * Receive path for the background connection. Unlike the foreground path it neither writes raw
	 * strings to the socket nor stores messages; it acknowledges, normalizes and dispatches only.
	 */
	private MQTTConnection.ReceiveListener mBGMQTTReceiveListener = new MQTTConnection.ReceiveListener() {
		@Override
		public void onReceiveMsg(byte[] msgs) {
			String msgStr = new String(msgs);
			try {
				final MQTTChatMsg msg = stringToMsg(msgStr);

				if (msg == null) {
					return;
				}
				// A forced-offline message logs out and is then dispatched right away on the
				// receiving thread, not posted to the main thread, to filtered listeners matching
				// its sender and otherwise to the fallback listeners.
				if (msg.type.equals("force_offline")) {
					logout(Configure.getLoginUid(), false);
					boolean isBackgroundMsg = true;
					if (mReceiveListenerInfos.size() > 0) {
						if (!StrUtils.isEnpty(msg.msg_id)) {
							for (int i = 0; i < mReceiveListenerInfos.size(); i++) {
								ReceiveListenerInfo info = mReceiveListenerInfos.get(i);
								if (StrUtils.isEnpty(info.filter) || info.filter.equals(msg.sender)) {
									info.listener.onReceivedMsg(msg);
									isBackgroundMsg = false;
								}
							}
						}
					}
					if (isBackgroundMsg && onBgMsgReceiverListeners.size() > 0) {
						for (OnReceiveListener l : onBgMsgReceiverListeners) {
							l.onReceivedMsg(msg);
						}
					}
					Log.v("mqtttag", "mqtt offline");
				} else {
					// Chatroom messages are not acknowledged; every other message goes through
					// deleteServerMsg, which acknowledges its peer_seq only when the sequence is
					// contiguous.
					if (!msg.type.equals("chatroom_state") && !msg.type.equals("chatroom_action")) {
						deleteServerMsg(msg.to, msg.peer, msg.peer_seq);
					}
					/*
					 * 如果是本人发送的消息，并且本人订阅了"group"，则消息发送回调时更新数据库，所以在此处不处理消息
					 */
					if ("group".equals(msg.to) && msg.sender.equals(mSender)) {
					} else {
						// Chat content types are marked unread, sound also unplayed, and filed
						// under the sender's id.
						if (msg.type.equals("text")
								|| msg.type.equals("image")
								|| msg.type.equals("sound")
								|| msg.type.equals("file")
								) {
							msg.readStatus = 0;
							if (msg.type.equals("sound")) {
								msg.soundStatus = 0;
							}
							msg.userId = msg.sender;
						}
						// Listener calls happen on the main thread, so UI listeners can touch
						// views; chatroom messages match filters on stat_id and never fall back to
						// the background list.
						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable() {
							@Override
							public void run() {
								if ("chatroom_state".equals(msg.type) || "chatroom_action".equals(msg.type)) {
									for (ReceiveListenerInfo info : mReceiveListenerInfos) {
										if (StrUtils.isEnpty(info.filter) || info.filter.equals(msg.stat_id)) {
											info.listener.onReceivedMsg(msg);
										}
									}
								} else {
									boolean isBackgroundMsg = true;
									if (mReceiveListenerInfos.size() > 0) {
										if (!StrUtils.isEnpty(msg.msg_id)) {
											for (int i = 0; i < mReceiveListenerInfos.size(); i++) {
												ReceiveListenerInfo info = mReceiveListenerInfos.get(i);
												// Group and chatroom messages match on peer, others
												// on sender; a message without msg_id skips this
												// loop and goes to the fallback listeners.
												if ("group".equals(msg.to) || "chatroom".equals(msg.to)) {
													if (StrUtils.isEnpty(info.filter) || info.filter.equals(msg.peer)) {
														info.listener.onReceivedMsg(msg);
														isBackgroundMsg = false;
													}
												} else {
													if (StrUtils.isEnpty(info.filter) || info.filter.equals(msg.sender)) {
														info.listener.onReceivedMsg(msg);
														isBackgroundMsg = false;
													}
												}
											}
										}
									}
									if (isBackgroundMsg && onBgMsgReceiverListeners.size() > 0) {
										for (OnReceiveListener l : onBgMsgReceiverListeners) {
											l.onReceivedMsg(msg);
										}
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

		// Handles a batch of stored messages delivered on connect. It records a peer_seq to
		// acknowledge per "to/peer" key, drops the user's own group echoes, removes duplicate
		// msg_ids within the batch, acknowledges each key once and posts dispatch to the main
		// thread.
		@Override
		public void onReceiveHistoryMsg(long lastMsgOrTime, byte[][] msgs) {
			Log.v("mqtttag", "onReceiveHistoryMsg");
			if (msgs != null) {
				HashMap<String, Long> notifyDelMaxSeq = new HashMap<String, Long>();
				Long peerSeq;
				final ArrayList<MQTTChatMsg> messages = new ArrayList<MQTTChatMsg>();
				for (int i = 0; i < msgs.length; i++) {
					MQTTChatMsg msg = stringToMsg(new String(msgs[i]));
					PLog.out("mhd", new String(msgs[i]));
					if (msg != null) {
						peerSeq = (long) 0;
						if (notifyDelMaxSeq.get(msg.to) != null) {
							peerSeq = notifyDelMaxSeq.get(msg.to);
						}
						if (msg.peer_seq > peerSeq) {
							notifyDelMaxSeq.put(msg.to + "/" + msg.peer, msg.peer_seq);
						}
						/*
						 * 如果是本人发送的消息，并且本人订阅了"group"，则消息发送回调时更新数据库，所以在此处不处理消息
						 */
						if ("group".equals(msg.to) && msg.sender.equals(mSender)) {
						} else {
							boolean isRepeat = false;
							for (MQTTChatMsg m : messages) {
								if (m.msg_id.equals(msg.msg_id)) {
									isRepeat = true;
									break;
								}
							}

							if (!isRepeat) {
								msg.readStatus = 0;

								if (msg.type.equals("sound")) {
									msg.soundStatus = 0;
								}
								msg.userId = msg.sender;
								messages.add(msg);
							}
						}
					}
				}
				if (messages.size() == 0) {
					return;
				}

				final MQTTChatMsg[] msgArr = messages.toArray(new MQTTChatMsg[messages.size()]);

				// Each recorded key is acknowledged once with its stored sequence, e.g. key
				// "group/9" with 15 queues "group/9:15".
				for (Iterator<Map.Entry<String, Long>> it = notifyDelMaxSeq.entrySet().iterator(); it.hasNext(); ) {
					Map.Entry<String, Long> item = it.next();
					notifyDelMsg(item.getKey(), item.getValue() + "");
				}

				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Listeners with a null filter get the whole batch; filtered ones get only
						// messages from their sender, and those messages are taken out of the
						// leftover list. Whatever no filtered listener claimed goes to the
						// fallback listeners, even if an unfiltered listener already received it.
						// An empty-string filter counts as filtered here, unlike the live path.
						if (mReceiveListenerInfos.size() > 0) {
							for (int i = 0; i < mReceiveListenerInfos.size(); i++) {
								ReceiveListenerInfo info = mReceiveListenerInfos.get(i);
								if (info.filter == null) {
									info.listener.onReceivedHistoryMsg(msgArr);
								} else {
									ArrayList<MQTTChatMsg> tempMsgs = new ArrayList<MQTTChatMsg>();
									for (int j = 0; j < msgArr.length; j++) {
										MQTTChatMsg msg = msgArr[j];
										if (info.filter.equals(msg.sender)) {
											tempMsgs.add(msg);
											messages.remove(msg);
										}
									}
									if (tempMsgs.size() > 0) {
										info.listener.onReceivedHistoryMsg(tempMsgs.toArray(new MQTTChatMsg[tempMsgs.size()]));
									}
								}
							}
						}
						if (messages.size() > 0 && onBgMsgReceiverListeners.size() > 0) {
							MQTTChatMsg[] msgs = msgArr;
							if (messages.size() != msgArr.length) {
								msgs = messages.toArray(new MQTTChatMsg[messages.size()]);
							}
							for (OnReceiveListener l : onBgMsgReceiverListeners) {
								l.onReceivedHistoryMsg(msgs);
							}
						}
					}
				});
			}
		}
	};

	/**
	 * MQTTConnection回调
	 */
	private MQTTConnection.ReceiveListener mMQTTReceiveListener = new MQTTConnection.ReceiveListener() {
		// Foreground receive path: every raw payload is first written to the optional socket, then
		// parsed, acknowledged, stored if it is a plain chat message, and posted to listeners on
		// the main thread.
		@Override
		public void onReceiveMsg(byte[] msgs) {
			final String msgStr = new String(msgs);
			PLog.out("mqtttag", mSender + "   " + msgStr);
			sendToSocket(msgStr);
			try {
				final MQTTChatMsg msg = stringToMsg(msgStr);
				if (msg == null) {
					return;
				}
				// A forced-offline message logs out and calls AppContext.notifyForceOffline on the
				// UI thread of AppContext's current activity; it is not passed to receive
				// listeners.
				if (msg.type.equals("force_offline")) {
					logout(Configure.getLoginUid(), false);
					AppContext.activity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AppContext.notifyForceOffline();
						}
					});
				} else {
					if (!msg.type.equals("chatroom_state") && !msg.type.equals("chatroom_action")) {
						deleteServerMsg(msg.to, msg.peer, msg.peer_seq);
					}
					/*	如果是本人发送的消息，并且本人订阅了"group"，则消息发送回调时更新数据库，所以在此处不处理消息
					 */
					if ("group".equals(msg.to) && msg.sender.equals(mSender)) {
					} else {
						if (msg.type.equals("text")
								|| msg.type.equals("image")
								|| msg.type.equals("sound")
								|| msg.type.equals("file")
								) {
							msg.readStatus = 0;
							if (msg.type.equals("sound")) {
								msg.soundStatus = 0;
							}
							msg.userId = msg.sender;
							// Only messages without andr_content and andr_goto are stored:
							// one-to-one ("client") messages under the sender's directory and
							// group messages under the peer's, each only after isDbSubDir confirms
							// the id stays inside mDbDir.
							if (StrUtils.isEnpty(msg.andr_content) && StrUtils.isEnpty(msg.andr_goto)) {
								if ("client".equals(msg.to)) {
									msg.userId = msg.sender;
									if (isDbSubDir(msg.userId)) {
										MQTTChatMsgDb.add(msg, mDbDir, msg.userId);
									}
								} else if ("group".equals(msg.to)) {
									msg.userId = msg.peer;
									if (isDbSubDir(msg.peer)) {
										MQTTChatMsgDb.add(msg, mDbDir, msg.peer);
									}
								}
							}
						}

						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable() {
							@Override
							public void run() {
								if ("chatroom_state".equals(msg.type) || "chatroom_action".equals(msg.type)) {
									for (ReceiveListenerInfo info : mReceiveListenerInfos) {
										if (StrUtils.isEnpty(info.filter) || info.filter.equals(msg.stat_id)) {
											info.listener.onReceivedMsg(msg);
										}
									}
								} else {
									boolean isBackgroundMsg = true;
									if (mReceiveListenerInfos.size() > 0) {
										if (!StrUtils.isEnpty(msg.msg_id)) {
											for (int i = 0; i < mReceiveListenerInfos.size(); i++) {
												ReceiveListenerInfo info = mReceiveListenerInfos.get(i);
												if ("group".equals(msg.to) || "chatroom".equals(msg.to)) {
													if (StrUtils.isEnpty(info.filter) || info.filter.equals(msg.peer)) {
														info.listener.onReceivedMsg(msg);
														isBackgroundMsg = false;
													}
												} else {
													if (StrUtils.isEnpty(info.filter) || info.filter.equals(msg.sender)) {
														info.listener.onReceivedMsg(msg);
														isBackgroundMsg = false;
													}
												}
											}
										}
									}
									/*
										当没有监听器或者消息不适合该监听器则放入后台消息监听器中
									 */
									if (isBackgroundMsg && onBgMsgReceiverListeners.size() > 0) {
										for (OnReceiveListener l : onBgMsgReceiverListeners) {
											l.onReceivedMsg(msg);
										}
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

		// History batch for the foreground connection: same acknowledgement, deduplication and
		// dispatch as the background version, plus storage of the batch before listeners are
		// called, so a listener reading the store finds the messages.
		@Override
		public void onReceiveHistoryMsg(long lastMsgOrTime, byte[][] msgs) {
			Log.v("mqtttag", "onReceiveHistoryMsg");
			if (msgs != null) {
				HashMap<String, Long> notifyDelMaxSeq = new HashMap<String, Long>();
				Long peerSeq;
				final ArrayList<MQTTChatMsg> messages = new ArrayList<MQTTChatMsg>();
				MQTTChatMsg msg;
				for (int i = 0; i < msgs.length; i++) {
					msg = stringToMsg(new String(msgs[i]));
					PLog.out("mhd", new String(msgs[i]));
					if (msg != null) {
						peerSeq = (long) 0;
						if (notifyDelMaxSeq.get(msg.to) != null) {
							peerSeq = notifyDelMaxSeq.get(msg.to);
						}
						if (msg.peer_seq > peerSeq) {
							notifyDelMaxSeq.put(msg.to + "/" + msg.peer, msg.peer_seq);
						}
						/*
						 * 如果是本人发送的消息，并且本人订阅了"group"，则消息发送回调时更新数据库，所以在此处不处理消息
						 */
						if ("group".equals(msg.to) && msg.sender.equals(mSender)) {
						} else {
							boolean isRepeat = false;
							for (MQTTChatMsg m : messages) {
								if (m.msg_id.equals(msg.msg_id)) {
									isRepeat = true;
									break;
								}
							}

							if (!isRepeat) {
								msg.readStatus = 0;

								if (msg.type.equals("sound")) {
									msg.soundStatus = 0;
								}
								msg.userId = msg.sender;
								messages.add(msg);
							}
						}
					}
				}
				if (messages.size() == 0) {
					return;
				}
				// The first message alone decides whether the batch is stored: if it has
				// andr_content or andr_goto the whole batch is treated as work notices and nothing
				// is written.
				boolean isOnlineMsg = true;
				if(messages.get(0) != null){
					//在线消息
					if (StrUtils.isEnpty(messages.get(0).andr_content) && StrUtils.isEnpty(messages.get(0).andr_goto)) {
						isOnlineMsg = true;
					}else{
						//工作类消息
						isOnlineMsg = false;
					}
				}

				final MQTTChatMsg[] msgArr = messages.toArray(new MQTTChatMsg[messages.size()]);

				for (Iterator<Map.Entry<String, Long>> it = notifyDelMaxSeq.entrySet().iterator(); it.hasNext(); ) {
					Map.Entry<String, Long> item = it.next();
					notifyDelMsg(item.getKey(), item.getValue() + "");
				}

				//判断为在线消息才更新数据库，工作类可忽略其通知
				if (isOnlineMsg) {
					for (MQTTChatMsg m : msgArr) {
						// One-to-one messages sent by the current user are not stored again here;
						// only text, image, sound and file messages are written, under sender for
						// "client" and peer for "group".
						if ("client".equals(m.to) && m.sender.equals(mSender)) {
							continue;
						} else {
							if (m.type.equals("text")
									|| m.type.equals("image")
									|| m.type.equals("sound")
									|| m.type.equals("file")
									) {
								if ("client".equals(m.to)) {
									if (isDbSubDir(m.userId)) {
										MQTTChatMsgDb.add(m, mDbDir, m.userId);
									}
								} else if ("group".equals(m.to)) {
									if (isDbSubDir(m.peer)) {
										MQTTChatMsgDb.add(m, mDbDir, m.peer);
									}
								}
							}
						}
					}
				}

				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (mReceiveListenerInfos.size() > 0) {
							for (int i = 0; i < mReceiveListenerInfos.size(); i++) {
								ReceiveListenerInfo info = mReceiveListenerInfos.get(i);
								if (info.filter == null) {
									info.listener.onReceivedHistoryMsg(msgArr);
								} else {
									ArrayList<MQTTChatMsg> tempMsgs = new ArrayList<MQTTChatMsg>();
									for (int j = 0; j < msgArr.length; j++) {
										MQTTChatMsg msg = msgArr[j];
										if (info.filter.equals(msg.sender)) {
											tempMsgs.add(msg);
											messages.remove(msg);
										}
									}
									if (tempMsgs.size() > 0) {
										info.listener.onReceivedHistoryMsg(tempMsgs.toArray(new MQTTChatMsg[tempMsgs.size()]));
									}
								}
							}
						}
						if (messages.size() > 0 && onBgMsgReceiverListeners.size() > 0) {
							MQTTChatMsg[] msgs = msgArr;
							if (messages.size() != msgArr.length) {
								msgs = messages.toArray(new MQTTChatMsg[messages.size()]);
							}
							for (OnReceiveListener l : onBgMsgReceiverListeners) {
								l.onReceivedHistoryMsg(msgs);
							}
						}
					}
				});
			}
		}
	};

	/**
	 * Acknowledges a received peer_seq only when it continues a known run: seq 1, an empty history
	 * for the key, or seq-1 already present. With [5, 6] stored, 7 is acknowledged and recorded
	 * while 9 is neither. A repeated 7 is acknowledged again but not stored twice.
	 */
	private void deleteServerMsg(String type, String peer, long peer_seq) {
		Queue<Long> peerSeqQueue = peerSeqQueueMap.get(type + "/" + peer);
		if (peerSeqQueue == null) {
			peerSeqQueue = new ArrayBlockingQueue<Long>(PEER_SEQ_QUEUE_SIZE);
			peerSeqQueueMap.put(type + "/" + peer, peerSeqQueue);
		}
		boolean delete = false;
		if (peer_seq == 1 || peerSeqQueue.size() == 0) {
			notifyDelMsg(type + "/" + peer, peer_seq + "");
			delete = true;
		} else {
			for (long peerSeq : peerSeqQueue) {
				if (peerSeq == peer_seq - 1) {
					notifyDelMsg(type + "/" + peer, peer_seq + "");
					delete = true;
					break;
				}
			}
		}
		if (!delete) {
			return;
		}
		boolean isContain = false;

		for (long peerSeq : peerSeqQueue) {
			if (peerSeq == peer_seq) {
				isContain = true;
			}
		}

		if (!isContain) {
			//peerSeq队列溢出
			if (peerSeqQueue.size() == PEER_SEQ_QUEUE_SIZE) {
				// ArrayBlockingQueue.offer fails on a full queue, so the oldest value is removed
				// first to make room.
				peerSeqQueue.poll();
			}
			peerSeqQueue.offer(peer_seq);
		}
	}

	/**
	 * Checks that name resolves to a child of mDbDir using canonical paths. With mDbDir "/sd/u/1",
	 * name "2" gives "/sd/u/1/2" and passes, while "../2" resolves to "/sd/u/2" and fails; an
	 * empty name, a missing mDbDir or an I/O error returns false.
	 */
	private boolean isDbSubDir(String name) {
		if (StrUtils.isEnpty(name) || mDbDir == null) {
			return false;
		}
		try {
			String base = new File(mDbDir).getCanonicalPath();
			String target = new File(mDbDir, name).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Looks at the last 20 messages stored directly under the user's root directory and reports
	 * whether any has the given msg_id; with 30 messages it checks indices 29 down to 10.
	 */
	private boolean isMsgRepeat(String msgId) {
		String dir = GlobalUtils.getSdcardPath() + "/XAlien/appdata/user/" + mSender;
		MQTTChatMsg[] msgs = MQTTChatMsgDb.getMsgs(dir);
		if (msgs != null && msgId != null) {
			for (int i = 0; i < msgs.length; i++) {
				if (i < 20) {
					if (msgs[msgs.length - i - 1].msg_id.equals(msgId)) {
						return true;
					}
				} else {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * True while an acknowledgement worker thread is running; notifyDelMsg starts a new one only
	 * when it is false.
	 */
	private boolean mMsgDeleting = false;
	/**
	 * Drains mMsgIdDelList one topic at a time, subscribing through sendCodeToSer with the
	 * "$READPOINT/" prefix. Failed topics are held back and put back on the list when the loop
	 * ends, so they are retried only by the next worker. The loop stops when the list is empty or
	 * the client is closed.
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
				boolean success = sendCodeToSer("$READPOINT/", msgId);
				synchronized (mMsgIdDelList) {
					if (!success) {
						faills.add(msgId);
					}
					if (mMsgIdDelList.size() == 0) {
						break;
					}
				}
			}
			synchronized (mMsgIdDelList) {
				mMsgIdDelList.addAll(faills);
			}
			mMsgDeleting = false;
		}
	};

	/**
	 * Queues an acknowledgement as topic:seq, e.g. "client/42" and "7" become "client/42:7", and
	 * starts the worker thread if none is running. An empty topic is ignored.
	 */
	private void notifyDelMsg(String topic, String peer_seq) {
		if (TextUtils.isEmpty(topic)) {
			return;
		}
		String finalTopic = topic + ":" + peer_seq;
		synchronized (mMsgIdDelList) {
			mMsgIdDelList.add(finalTopic);
		}

		if (!mMsgDeleting) {
			mMsgDeleting = true;
			new Thread(mMsgDelRunnable).start();
		}
	}

	/**
	 * Returns the live list itself, so callers see later subscription changes.
	 */
	public ArrayList<String> getCurrentGroupList() {
		return mGroupChatList != null ? mGroupChatList : null;
	}

	/**
	 * 订阅群聊主题列表
	 *
	 * @param groupChatId 群聊id
	 * @return
	 */
	public boolean subGroupChat(String[] groupChatId) {
		// Subscribes "group/<id>" for each id and records the ids only when the whole subscribe
		// call succeeds; subscribing an id twice records it twice. Without a connection or ids it
		// returns false.
		if (groupChatId != null && groupChatId.length > 0) {
			final int length = groupChatId.length;
			String[] topNames = new String[length];
			for (int i = 0; i < length; i++) {
				topNames[i] = "group" + "/" + groupChatId[i];
			}
			if (mMQTTConnection != null) {
				try {
					boolean isSuccess = mMQTTConnection.subscribeToTopic(topNames);
					if (isSuccess) {
						for (int i = 0; i < length; i++) {
							mGroupChatList.add(groupChatId[i]);
						}

					}
					return isSuccess;
				} catch (MqttException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * 添加群组通知
	 *
	 * @param group_id
	 * @return
	 */
	private boolean addGroupNotify(final String group_id) {
		// Registers group notifications for the current user in the signed shape and returns true
		// only for code "0".
		String host;
		JSONObject jsonParams, finalJsonObject;
		try {
			if (1 == MQTTConnection.getNetworkType(mContext)) {
				host = getJointHost(ADD_GROUP_NOTIFY_HOST_WIFI);
			} else {
				host = getJointHost(ADD_GROUP_NOTIFY_HOST);
			}
			jsonParams = new JSONObject();
			jsonParams.put("user_id", mSender);
			jsonParams.put("app_type", "client");
			jsonParams.put("group_id", group_id);

			long time = System.currentTimeMillis() / 1000;
			finalJsonObject = new JSONObject();
			finalJsonObject.put("time", time);
			finalJsonObject.put("sign", ProtocolFormatUtils.getAddGroupNotifySHA1Str(jsonParams, time));
			finalJsonObject.put("params", jsonParams);

			String result = httpToServer(host, finalJsonObject.toString());
            Log.d("cgfstag", "add shield result--->" + result);
			JSONObject jsonResult = new JSONObject(result);
			return jsonResult.has("code") && jsonResult.getString("code").equals("0");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 重新订阅群聊主题列表
	 *
	 * @return
	 */
	public boolean reSubGroupChat() {
		// Re-subscribes every recorded group topic in one call; returns false when none are
		// recorded or there is no connection.
		if (mGroupChatList != null && mGroupChatList.size() > 0) {
			final int size = mGroupChatList.size();
			String[] topNames = new String[size];
			for (int i = 0; i < size; i++) {
				topNames[i] = "group" + "/" + mGroupChatList.get(i);
			}
			if (mMQTTConnection != null) {
				try {
					return mMQTTConnection.subscribeToTopic(topNames);
				} catch (MqttException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * 取消订阅群聊主题列表
	 *
	 * @param groupChatId
	 * @return
	 */
	public boolean unsubGroupChat(String[] groupChatId) {
		// Unsubscribes "group/<id>" topics and, on success, removes every recorded copy of those
		// ids from mGroupChatList.
		if (groupChatId != null && groupChatId.length > 0) {
			final int length = groupChatId.length;
			String[] topNames = new String[length];
			for (int i = 0; i < length; i++) {
				topNames[i] = "group" + "/" + groupChatId[i];
			}
			if (mMQTTConnection != null) {
				try {
					boolean isSuccess = mMQTTConnection.unsubscribeToTopic(topNames);
					if (isSuccess) {
						final int size = mGroupChatList.size();
						ArrayList<String> list = new ArrayList<String>();
						for (int i = 0; i < length; i++) {
							for (int j = 0; j < size; j++) {
								if (groupChatId[i].equals(mGroupChatList.get(j))) {
									list.add(mGroupChatList.get(j));
								}
							}
						}
						mGroupChatList.removeAll(list);
					}
					return isSuccess;
				} catch (MqttException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * 订阅主题
	 *
	 * @param topicName
	 * @return
	 */
	public boolean subTopic(String topicName) {
		// Subscribes one arbitrary topic; an empty name or no connection returns false without a
		// network call.
		boolean isSuccess = false;
		if (!TextUtils.isEmpty(topicName)) {
			if (mMQTTConnection != null) {
				try {
					isSuccess = mMQTTConnection.subscribeToTopic(topicName);
				} catch (MqttException e) {
					e.printStackTrace();
				}
			}
		}
		return isSuccess;
	}

	public boolean unSubTopic(String topicName) {
		boolean result = false;
		if (mMQTTConnection != null) {
			try {
				result = mMQTTConnection.unsubscribeToTopic(topicName);
			} catch (MqttException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Builds the topic as code + ID and subscribes to it rather than publishing; the
	 * acknowledgement worker uses this, e.g. "$READPOINT/" + "client/42:7".
	 */
	public boolean sendCodeToSer(String code, String ID) {
		boolean result = false;
		if (mMQTTConnection != null) {
			try {
				String topicName = code + ID;
				result = mMQTTConnection.subscribeToTopic(topicName);
			} catch (MqttException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 下载文件，可传入Listener监听下载进度
	 *
	 * 默认规则，文件会缓存在chatrec文件夹下，以URL的最后一段（去除?&=以及后缀名，最后增加URL的hashCode）为文件名
	 *
	 * @param url 文件Url地址
	 * @param listener 主要用于实时通知下载进度
	 * @return 返回对应的下载文件
	 */
	public String downloadFile(String url, OnDownloadListener listener) {
		// Returns the cache path for url, downloading only when the file is not there yet; an
		// existing file is returned without any network check, and a failed download returns null.
		String file = getLocalCacheFile(url);
		File temp = new File(file);
		if (!temp.exists()) {
			if (!downloadFile(url, file, listener)) {
				file = null;
			}
		}
		return file;
	}

	/**
	 * 下载文件到指定的本地文件，可传入Listener监听下载进度
	 *
	 * 如果文件不存在，且无法下载，该方法会将原locaFile文件名进行删除，即下载失败文件会被删除
	 *
	 * @param url 文件Url地址
	 * @param locaFile 本地文件名
	 * @param listener 主要用于实时通知下载进度
	 * @return 返回对应的下载文件,如果为null代表下载失败
	 */
	public String downloadFile(String url, OnDownloadListener listener, String locaFile) {
		// Same as above with a caller-chosen path; on a failed download the synchronous method
		// deletes that path.
		String file = locaFile;
		File temp = new File(file);
		if (!temp.exists()) {
			if (!downloadFile(url, file, listener)) {
				file = null;
			}
		}
		return file;
	}

	/**
	 * 获取缓存文件名
	 * 默认规则，文件会缓存在chatrec文件夹下，以URL的最后一段（去除?&=以及后缀名，最后增加URL的hashCode）为文件名
	 *
	 * @param imgurl
	 * @return
	 */
	private static String getLocalCacheFile(String imgurl) {
		// Derives a cache path from the last URL segment and creates the cache directory if
		// needed. For a URL ending "/a/pic.jpg?x=1" the segment "/pic.jpg?x=1" loses ?, & and = to
		// become "/pic.jpgx1", everything from the last dot is cut to give "/pic", the URL's
		// hashCode is appended, and the result is the cache directory plus that name plus ".img".
		// A URL with no slash has no leading separator, so its name is joined straight onto
		// "chatrec".
		if (imgurl == null) {
			return null;
		}
		String cacheDir = GlobalUtils.getSdcardPath() + "/XAlien/appdata/chatrec";
		File cachePath = new File(cacheDir);
		if (!cachePath.exists()) {
			cachePath.mkdirs();
		}
		int pos1 = imgurl.lastIndexOf('/');
		String name;
		if (pos1 == -1) {
			name = imgurl;
		} else {
			name = imgurl.substring(pos1);
		}
		name = name.replace("?", "");
		name = name.replace("&", "");
		name = name.replace("=", "");
		int pos2 = name.lastIndexOf('.');
		if (pos2 != -1) {
			name = name.substring(0, pos2);
		}
		name += imgurl.hashCode();
		return cacheDir + name + ".img";
	}


    public interface OnDownloadListener {

        /**
         * 下载进度回调
         * @param srcUrl
         * @param currentSize
         * @param totalSize
         */
        public void onProgress(String srcUrl, int currentSize, int totalSize);

        /**
         * 下载成功或者失败回调
         * @param localPath （对应本地文件名）
         */
        public void onFinish(String localPath);
    }

	/**
	 * 同步下载文件，可传入Listener监听下载进度
	 *
	 * @param urlStr
	 * @param fileName
	 * @param listener
	 * @return
	 */
	public boolean downloadFile(final String urlStr, final String fileName, MQTTChat.OnDownloadListener listener) {
		// Synchronous download that blocks the caller. It follows 302 responses by hand, carrying
		// set-cookie as Cookie, until a response without Location or a non-302 status. On 200 it
		// skips the transfer when a non-empty local file already matches Content-Length; otherwise
		// it writes a temporary file and renames it over fileName once the byte count matches, or
		// whenever the length is unknown (-1). On any failure the target file is deleted.
		if (urlStr == null || fileName == null) {
			return false;
		}
		InputStream inputStream = null;
		boolean status = false;
		FileOutputStream fouts = null;
		boolean localexist = false;
		long localFileSize = 0;

		File temp = new File(fileName);
		if (temp.exists()) {
			if (temp.length() > 0) {
				localexist = true;
				localFileSize = temp.length();
			}
		}

		HttpURLConnection urlConn = null;
		try {
			URL url = new URL(urlStr);
			System.out.println(urlStr);
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setInstanceFollowRedirects(false);
			urlConn.setRequestMethod("GET");
			urlConn.setConnectTimeout(20 * 1000);
			urlConn.setReadTimeout(30 * 1000);
			urlConn.setDoInput(true);

			int status1 = urlConn.getResponseCode();
			while (status1 == HttpURLConnection.HTTP_MOVED_TEMP) {
				String location = urlConn.getHeaderField("Location");
				String cookie = urlConn.getHeaderField("set-cookie");
				if (location == null) {
					break;
				}
				System.out.println("Location:" + location);

				urlConn.disconnect();
				url = new URL(location);
				urlConn = (HttpURLConnection) url.openConnection();
				urlConn.setRequestMethod("GET");
				urlConn.setConnectTimeout(20 * 1000);
				urlConn.setReadTimeout(30 * 1000);
				urlConn.setDoInput(true);
				if (cookie != null) {
					System.out.println("Cookie:" + cookie);
					urlConn.setRequestProperty("Cookie", cookie);
				}
				status1 = urlConn.getResponseCode();
			}

			if (status1 == 200) {
				int totolSize = urlConn.getContentLength();
				if ((localexist) && (localFileSize == totolSize)) {
					status = true;
				} else {
					inputStream = urlConn.getInputStream();
					int readSize = 0;
					ByteArrayOutputStream outstr = new ByteArrayOutputStream();

					byte[] mbyte = new byte[1024 * 2];
					// 先写入同目录下的临时文件，下载完整后再重命名
					int dotPos = fileName.lastIndexOf('.');
					// A dot that sits before the last slash belongs to a directory, so the temp
					// name is then built from the whole path: "/d/a.img" becomes "/d/a.tmp",
					// "/d.x/a" becomes "/d.x/a.tmp".
					if (dotPos <= fileName.lastIndexOf('/')) {
						dotPos = fileName.length();
					}
					String tempName = fileName.substring(0, dotPos) + ".tmp";
					fouts = new FileOutputStream(tempName);
					int length = 0;
					while ((length = inputStream.read(mbyte, 0, mbyte.length)) != -1) {
						readSize += length;
						fouts.write(mbyte, 0, length);
						if (listener != null) {
							listener.onProgress(null, readSize, totolSize);
						}
					}

					fouts.close();
					fouts = null;
					// A short read leaves status false, so the temp file is not renamed and the
					// target is deleted below.
					if (totolSize < 0 || readSize == totolSize) {
						File f1 = new File(tempName);
						f1.renameTo((new File(fileName)));
						status = true;
						System.out.println("ok");
					}
					outstr.close();
					inputStream.close();
					inputStream = null;
				}
			} else {
				status = false;
				System.out.println("" + urlConn.getResponseMessage());
			}
		} catch (Exception e) {
			status = false;
			System.out.println("" + e.getMessage());
		}

		if (fouts != null) {
			try {
				fouts.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		File f2 = new File(fileName);
		if (!status) {
			if (f2.exists()) {
				f2.delete();
			}
		}
		if (urlConn != null) {
			urlConn.disconnect();
		}

		return status;
	}

	public interface OnReceiveListener {
		public void onReceivedHistoryMsg(MQTTChatMsg[] msgs);

		public void onReceivedMsg(MQTTChatMsg msg);
	}

	/**
	 * Only card styles 1, 2 and 3 are accepted.
	 */
	public static boolean isSupportedCardStyle(int style) {
		if (style == 1
				|| style == 2
				|| style == 3) {
			return true;
		}
		return false;
	}

	/**
	 * Accepts image, text, sound and tips; null or any other type, including video and file, is
	 * rejected.
	 */
	public static boolean isSupportedMediaType(String type) {
		if (type != null && (type.equals("image")
				|| type.equals("text")
				|| type.equals("sound")
				|| type.equals("tips"))) {
			return true;
		}
		return false;
	}

	/**
	 * Replaces any previous socket with a new blocking connection to the given address; if the
	 * connect fails the old socket is already closed and mSocket stays null.
	 */
	public void connectSocket(String ipAddress, int port) {
		try {
			if (mSocket != null) {
				mSocket.close();
				mSocket = null;
			}
			mSocket = new Socket(ipAddress, port);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the string plus a line separator with auto-flush. The writers are not closed, since
	 * closing them would close the socket's output stream.
	 */
	private void sendToSocket(String s) {
		if (mSocket != null && mSocket.isConnected()) {
			try {
				OutputStreamWriter outputStreamWriter = new OutputStreamWriter(mSocket.getOutputStream());
				BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);
				PrintWriter printWriter = new PrintWriter(bufferedWriter, true);
				printWriter.println(s);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 在主线程把消息分发给对应的监听器
	 *
	 * @param msg 消息实体
	 */
	public void messageReceive(final MQTTChatMsg msg) {
		// Posts one message to the main thread and routes it like the live receive path, except
		// that only group messages match on peer; everything else matches on sender, and unmatched
		// or id-less messages go to the fallback listeners.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				boolean isBackgroundMsg = true;
				if (mReceiveListenerInfos.size() > 0) {
					if (!StrUtils.isEnpty(msg.msg_id)) {
						for (int i = 0; i < mReceiveListenerInfos.size(); i++) {
							ReceiveListenerInfo info = mReceiveListenerInfos.get(i);
							if ("group".equals(msg.to)) {
								if (StrUtils.isEnpty(info.filter) || info.filter.equals(msg.peer)) {
									info.listener.onReceivedMsg(msg);
									isBackgroundMsg = false;
								}
							} else {
								if (StrUtils.isEnpty(info.filter) || info.filter.equals(msg.sender)) {
									info.listener.onReceivedMsg(msg);
									isBackgroundMsg = false;
								}
							}
						}
					}
				}
				if (isBackgroundMsg && onBgMsgReceiverListeners.size() > 0) {
					for (OnReceiveListener l : onBgMsgReceiverListeners) {
						l.onReceivedMsg(msg);
					}
				}

			}
		});
	}

	/**
	 * One registration: the filter may be null or empty to match all messages.
	 */
	private class ReceiveListenerInfo {
		public String filter;
		public OnReceiveListener listener;
	}


	/**
	 * Connectivity receiver that remembers the context it registered with so it can unregister
	 * itself; once a network is available and no connection is up or in progress, it runs
	 * checkAndConnectServer on a new thread, since onReceive runs on the main thread.
	 */
	private class NetworkBroadcastReceiver extends BroadcastReceiver {

		private Context mContext;

		public NetworkBroadcastReceiver() {
		}

		public void registerReceiver(Context context, IntentFilter intentFilter) {
			mContext = context;
			mContext.registerReceiver(this, intentFilter);
		}

		public void unregisterReceiver() {
			if (mContext != null) {
				mContext.unregisterReceiver(this);
				mContext = null;
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (mClosed) {
				return;
			}
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if (action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = cm.getActiveNetworkInfo();
				int type = -1;
				if (netInfo != null && netInfo.isAvailable()) {
					type = netInfo.getType();
				}
				if (type != -1) {

					if (!isConnected() && !connectingServer) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								checkAndConnectServer();
							}
						}).start();
					}
				}
			}

		}

	}
}
