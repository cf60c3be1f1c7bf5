/*
 * Keeps one Paho MQTT client connected to a broker over client-certificate TLS, retries failed
 * connects, and passes events to listeners on the main thread. connectToSever sets the client id
 * and runs the synchronized retry loop connect(int), which calls connect(String) once per attempt
 * to build options, connect and subscribe to two topics. A connectivity broadcast receiver and the
 * connectionLost callback both start autoReconnect, which runs the same loop on a new thread. The
 * flags mClosed, mConnecting, mAutoConnecting and mIsForceOffline gate these paths, and disconnect
 * raises mClosed first so that running loops stop. Incoming messages go to ReceiveListener, and
 * subscribeComplete unpacks a binary batch of history messages.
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

import com.velrivex.common.mqtt_v2.entity.MQTTChatMsg;
import com.velrivex.common.mqtt_v2.utils.ByteUtils;
import com.velrivex.common.mqtt_v2.utils.ZipHelper;
import com.garnefen.circle.Configure;
import com.garnefen.circle.PLog;
import com.garnefen.circle.R;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.eclipse.paho.client.mqttv3.IMqttClient;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/** MQTTConnection
 * 类描述:用于维护与MQTT服务器的网络连接
 * 1.连接MQTT服务器
 * 2.断开MQTT服务器连接
 * 3.订阅主题
 * 4.取消订阅主题
 * 5.发布主题
 * 当网络连接失败时，以RECONNECT_INTERVAL间隔重连retryTime次
 */
public class MQTTConnection implements MqttCallback {
	
	/**
	 * connect(int) sleeps this long after each failed attempt except the last, so 10 attempts add
	 * at most 9 sleeps, about 18 s on top of connect time.
	 */
	public static final int RECONNECT_INTERVAL = 2000;//重连间隔, 单位:ms
	
	public static MqttClientPersistence MQTT_PERSISTENCE = null; // use in-memory persistence(msg store)
	/**
	 * Static, so setKeepAliveTime changes it for every instance. connect(String) reads it only
	 * while building options, so a new value takes effect on the next connect.
	 */
	public static int MQTT_KEEP_ALIVE = 10; // KeepAlive Interval=10s MQTT协议的keep alive属性值
	public static final boolean MQTT_CLEAN_START = true;
    public static final int[] MQTT_QUALITIES_OF_SERVICE = { 1 };
    /**
     * subscribeToTopic gives every topic this QoS, and publishToTopic sends with it.
     */
    public static final int MQTT_QUALITY_OF_SERVICE = 1;
    public static final boolean MQTT_RETAINED_PUBLISH = false;
	
	//保存Handler对象，方便其他非UI线程回到UI线程
	private Handler mHandler = new Handler(Looper.getMainLooper());

	// 连接对象
	private IMqttClient mMqttClient = null;
	
	// 当前连接的主题
	private String mClientId;

	private ConnectListener mConnectListener;
	private ReceiveListener mReceiveListener;
	/**
	 * Read only by connectionLost. When false, a lost connection leads to disconnect and
	 * onConnectLost instead of a retry.
	 */
	private boolean mAutoReconnect = false;
	
	/**
	 * Set and cleared inside the synchronized connect(int). The network receiver reads it so it
	 * does not start a reconnect while a loop is running.
	 */
	private boolean mConnecting = false; // 正在连接，标志变量防止重复进入

	/**
	 * Written by disconnect on the caller's thread and read by the retry loop and the receiver on
	 * other threads. Once it is true, the loop makes no further attempts.
	 */
	private volatile boolean mClosed = false;
	
	/**
	 * Set by messageArrived for a force_offline message and never cleared here, so connectionLost
	 * ignores every later loss on this instance.
	 */
	private boolean mIsForceOffline = false; // 是否被强制下线
	
	private Context mContext = null;
	private String mHostForWifi = null;
	private String mHostForMobile = null;
	
	/**
	 * Only stores the hosts and registers the connectivity receiver. No client exists until the
	 * first connect, and the receiver stays registered until disconnect.
	 */
	public MQTTConnection(Context context, String hostForMobile, String hostForWifi) throws MqttException {
		mContext = context;
		mHostForWifi = hostForWifi;
		mHostForMobile = hostForMobile;
		// 注册广播监听网络变化事件
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mReceiver.registerReceiver(context, intentFilter);
	}

	/**
	 * Blocks the calling thread for up to 10 attempts and their sleeps. The id is prefixed, so
	 * "42" becomes "client/42", which is used as the MQTT user name and the first topic. It clears
	 * mClosed so a loop can run again after an earlier disconnect.
	 */
	public boolean connectToSever(String clientId) {
		mClosed = false;
		mClientId = "client/" + clientId;
		// 通知界面登录正在启动
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mConnectListener != null)
					mConnectListener.onConnecting();
			}
		});
		// 连接服务器
		final boolean connected = connect(10);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mConnectListener != null)
					mConnectListener.onConnected(connected);
			}
		});
		return connected;
	}
	
	/** isConnected()
	 * 获取当前网络是否连接到MQTT服务器
	 * @return: 网络已连接，返回true
	 */
	public boolean isConnected() {
		// Null until the first attempt has created a client.
		if (mMqttClient != null)
			return mMqttClient.isConnected();
		return false;
	}
	
	public boolean isConnecting() {
		return mConnecting;
	}

	public void setAutoReconnect(boolean autoReconnect) {
		mAutoReconnect = autoReconnect;
	}

	public void setConnectListener(ConnectListener l) {
		mConnectListener = l;
	}
	
	public void setReceiveListener(ReceiveListener l) {
		mReceiveListener = l;
	}
	
	public void setKeepAliveTime(int sec) {
		MQTT_KEEP_ALIVE = sec;
	}
	
	/** disconnect()
	 * 断开MQTT服务器连接
	 */
	public void disconnect() {
		// Set before the lock is taken. A connect(int) loop that holds the lock then stops after
		// its current attempt and releases the lock.
		mClosed = true;
		synchronized (this) {
			try {
				mReceiver.unregisterReceiver();
				if (mMqttClient != null) {
					// The callback is detached first so that no later callback from this client
					// reaches this object.
					mMqttClient.setCallback(null);
					PLog.out("mhd", "disconnecting");
					mMqttClient.disconnect(5000);
					PLog.out("mhd", "disconnected");
				}
			} catch (MqttException e) {
				PLog.out("mhd", e.getMessage());
			}
		}
	}
	
	/** subscribeToTopic()
	 * 订阅主题名topicName
	 * @param topicName 主题
	 * @return 成功订阅，返回true;MQTT服务器未连接，订阅失败，返回false
	 * @throws MqttException
	 */
	public boolean subscribeToTopic(String... topicName) throws MqttException {
		// Returns false without throwing when there is no live client. A failure from the broker's
		// subscribe is thrown as MqttException.
		boolean subscribed = false;
		
		// 检查MQTT服务器连接状态
		if (mMqttClient == null || !mMqttClient.isConnected()) {
			// "Missing or Disconnected Client", MQTT服务器未连接
			subscribed = false;
		} else {
			// Builds a QoS array the same length as the topics, each entry 1, as subscribe needs
			// one QoS per topic.
			int qualityOfService[] = new int[topicName.length];
			for (int i=0,j=topicName.length;i<j;i++) {
				qualityOfService[i] = MQTT_QUALITY_OF_SERVICE;
			}
			mMqttClient.subscribe(topicName, qualityOfService);
			subscribed = true;
		}

		return subscribed;
	}
	
	/** unsubscribeToTopic()
	 * 取消订阅主题名topicName
	 * @param topicName 主题
	 * @return 取消订阅成功，返回true;MQTT服务器未连接，取消订阅失败，返回false
	 * @throws MqttException
	 */
	public boolean unsubscribeToTopic(String... topicName) throws MqttException {
		boolean unSubscribed = false;
		
		// 检查MQTT服务器连接状态
		if (mMqttClient == null || !mMqttClient.isConnected()) {
			// "Missing or Disconnected Client", MQTT服务器未连接
			unSubscribed = false;
		} else {
			mMqttClient.unsubscribe(topicName);
			unSubscribed = true;
		}

		return unSubscribed;
	}

	/** publishToTopic()
	 * 在主题topicName下发布一条消息消息message
	 * @param topicName 主题
	 * @param message 发布的消息内容
	 * @return 成功发布消息，返回true;MQTT服务器未连接，发布失败，返回false
	 */
	@Deprecated
	public boolean publishToTopic(String topicName, String message) {
		// The topic gets the "client/android/" prefix. Any MqttException is swallowed and turned
		// into false.
		boolean published = false;
		
		topicName = "client/android/" + topicName;
		if (mMqttClient == null || !mMqttClient.isConnected()) {
			// "Missing or Disconnected Client", MQTT服务器未连接
			published = false;
		} else {
			try {
				 mMqttClient.publish(topicName, message.getBytes(), MQTT_QUALITY_OF_SERVICE, MQTT_RETAINED_PUBLISH);
				 published = true;
			} catch (MqttException e) {
				published = false;
			}
		}

		return published;
	}
	
    /**
     * Uses the mobile host unless the active network is type 1 (Wi-Fi) or the mobile host is null,
     * and then only if a Wi-Fi host exists. Example: type 0 with both hosts gives the mobile host,
     * type 1 gives the Wi-Fi host, and no network (-1) with a null mobile host gives the Wi-Fi
     * host.
     */
    private String getHost(Context context) {
    	String host = mHostForMobile;
    	if (1 == getNetworkType(context) || null == host) {
    		if (null != mHostForWifi) {
    			host = mHostForWifi;
    		}
    	}
    	return host;
    }
    
    //-1: no net
    //0: mobile net
    //1: wifi
    public static int getNetworkType(Context context) {
    	int type = -1;
    	if (context != null) {
    		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
	        if (activeNetInfo != null) {
				type = activeNetInfo.getType();
	        }
    	}
    	return type;
    }
	
	/**
	 * Makes one attempt. It first disconnects a still-connected old client with its callback
	 * removed, then builds TLS options, creates a fresh client, connects and subscribes. It
	 * returns false and disconnects again if either subscription fails.
	 */
	private boolean connect(String clientId) {
		if (mMqttClient != null) {
			try {
				if (mMqttClient.isConnected()) {
					mMqttClient.setCallback(null);
					PLog.out("conect-disconnecting");
					mMqttClient.disconnect();
					PLog.out("conect-disconnected");
				}	
			} catch (Exception e) {
				
			}
		}
		PLog.out("connecting");
		// The timestamp makes the Paho client id unique for each attempt and also names the second
		// topic.
		long time = System.currentTimeMillis();
		try {
			MqttConnectOptions connOpts = new MqttConnectOptions();
			
	        try {
	            //客户端证书的keystore
	            KeyStore ks = KeyStore.getInstance("BKS");
	            // The client certificate and key come from the raw resource client, loaded as a
	            // BKS keystore.
	            ks.load(mContext.getResources().openRawResource(R.raw.client), "<keystore-password>".toCharArray());  
	            KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
	            
	            kmf.init(ks, "<keystore-password>".toCharArray());
	            KeyManager[] km = kmf.getKeyManagers();
	            
	            // 使用系统默认的X509信任管理器校验服务器证书
	            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
	            sslContext.init(km, null, null);
	            SocketFactory factory = sslContext.getSocketFactory();
	            connOpts.setSocketFactory(factory);
	            
	            // 设置用户名密码
	            connOpts.setUserName(clientId);
	            char[] password = Configure.getImTokenAll().toCharArray();
	            connOpts.setPassword(password);
				// With a clean session the broker keeps no subscriptions, which is why every
				// attempt subscribes again below.
				connOpts.setCleanSession(true); // clean session
				connOpts.setKeepAliveInterval(MQTT_KEEP_ALIVE); // gap between ping
				connOpts.setConnectionTimeout(10);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }  
	        
			String brokerUrl = getHost(mContext);
			PLog.out(brokerUrl);
			// Example Paho client id: "client/42/app/1700000000000" for the user "client/42".
			mMqttClient = new MqttClient(brokerUrl, clientId + "/app/" + time, MQTT_PERSISTENCE);
			mMqttClient.connect(connOpts);
		} catch (Exception e) {
			PLog.out("mhd", e.getMessage());
			return false;
		}
		
		
		boolean subAllSuccess = false;
		try {
			// The callback is attached only after connect succeeds, so a drop during the handshake
			// never reaches connectionLost.
			mMqttClient.setCallback(this);
			
			// The && short-circuits, so the per-attempt topic is subscribed only if the first
			// subscription returned true.
			subAllSuccess = subscribeToTopic(clientId) && subscribeToTopic(clientId + "/app/" + time);
		} catch (Exception e) {
		}
		PLog.out("connected:" + subAllSuccess);
		// Disconnecting on failure keeps isConnected() false, so the retry loop makes another
		// attempt.
		if (!subAllSuccess) {
			try {
				PLog.out("conect-fail-disconnecting");
				mMqttClient.setCallback(null);
				mMqttClient.disconnect();
				PLog.out("conect-fail-disconnected");
			} catch (MqttException e) {
				
			}
		}
		return subAllSuccess;
	}
	/**
	 * The loop runs until connected, closed or retryTime attempts. With 10 there are attempts at i
	 * = 0..9 and sleeps after i = 0..8. With 0 no attempt is made. With a negative value, i+1 <
	 * retryTime fails at once, so there is exactly one attempt.
	 */
	private synchronized boolean connect(int retryTime) {
		
		if (!mConnecting) {
			mConnecting = true;
			for (int i=0; !isConnected() && !mClosed && (i != retryTime); i++) {
				connect(mClientId);
				
				if (i+1 < retryTime && !mClosed) {
					if (!isConnected()) {
						try {
							Thread.sleep(RECONNECT_INTERVAL);
						} catch (InterruptedException e) {
							// An interrupt ends the retries early, and the method then returns the
							// current connection state.
							break;
						}
					} else {
						break;
					}
				} else {
					break;
				}
			}
			// Cleared before returning so that later network changes can start a reconnect.
			mConnecting = false;
			return isConnected();
		} else {
			// Reached only on re-entry from the same thread, because the lock keeps other threads
			// waiting.
			return false;
		}
	}

	/**
	 * Stops a second background reconnect thread from starting while one is running. The thread
	 * clears it as its last step.
	 */
	private boolean mAutoConnecting = false;
	private void autoReconnect(int retryTime) {
		if (!mAutoConnecting) {
			mAutoConnecting = true;
			// A separate thread is used because connect(int) blocks for attempts and 2 s sleeps.
			new Thread(new Runnable() {
				public void run() {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mConnectListener != null)
								mConnectListener.onAutoReconnecting();
								
						}
					});
					
					connect(retryTime);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Nothing is reported once disconnect has run. A failed reconnect also
							// reports onConnectLost(false).
							if (mConnectListener != null && !mClosed) {
								boolean connected = isConnected();
								mConnectListener.onAutoReconnected(connected);
								if (!connected) {
									mConnectListener.onConnectLost(false);
								}
							}
						}
					});
					mAutoConnecting = false;
				}
			}).start();
			
		}
	}
	
	/**
	 * Watches connectivity changes and starts an auto-reconnect when a network becomes available.
	 * It keeps its own context so that unregistering happens only once.
	 */
	private class NetworkBroadcastReceiver extends BroadcastReceiver {  
		  
	    private Context mContext;  
	  
	    public NetworkBroadcastReceiver() {  
	    }  
	      
	    public void registerReceiver(Context context, IntentFilter intentFilter) {  
	        mContext = context;         
	        if (mContext != null)
	        	mContext.registerReceiver(this, intentFilter);  
	    }  
	      
	    public void unregisterReceiver() {         
	        if (mContext != null) {  
	            mContext.unregisterReceiver(this);  
	            // Nulling the context makes any later unregisterReceiver call do nothing.
	            mContext = null;  
	        }          
	    }  
	  
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	        if (mClosed || intent == null)  
	            return;               
	          
	        String action = intent.getAction();  
	        if(action == null || !action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
	        	return;         
	        
	        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
	        NetworkInfo info = connectivityManager.getActiveNetworkInfo();  
	        int netType = -1;
	        // netType stays -1 when there is no active network or it is not available.
	        if (info != null && info.isAvailable()) {
	            netType = info.getType();
	        }
	        // Reconnects only when a network exists, the client is not connected and no
	        // connect(int) loop is running.
	        if (netType != -1 && !isConnected() && !mConnecting) {
	        	//网络可用且未连接时自动重连
	        	autoReconnect(10);
	        }
	    }
	}
	
	private NetworkBroadcastReceiver mReceiver = new NetworkBroadcastReceiver(); 

	/**
	 * Called by Paho when an attached client drops, and ignored entirely after a forced offline.
	 * With auto-reconnect on, it retries after 1 s from the main thread. Otherwise it disconnects,
	 * which also unregisters the network receiver, and reports onConnectLost(false).
	 */
	@Override
	public void connectionLost(Throwable cause) {
		PLog.out("connectionLost");
		if (!mIsForceOffline) {
			if (mAutoReconnect && !mClosed) {
				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
                        // Detaching the callback stops the dead client from calling back.
                        // connect(String) attaches this object to the new client it creates.
                        mMqttClient.setCallback(null);
						if (!mMqttClient.isConnected()) {
							autoReconnect(10);
						}
					}
				}, 1000);
			} else {
				if (!mClosed) {
					disconnect();
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mConnectListener != null)
							mConnectListener.onConnectLost(false);
					}
				});
			}
			
		}
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
	}

	/**
	 * The payload is decoded with the platform default charset and parsed only to check its type.
	 * The listener always gets the raw bytes, and the force_offline flag is set before delivery.
	 */
	@Override
	public void messageArrived(String topic, MqttMessage message)
			throws Exception {
		if (message != null) {
			byte[] bytes = message.getPayload();
			if (bytes != null) {
				String msgStr = new String(bytes);
				MQTTChatMsg msg = MQTTChat.stringToMsg(msgStr);
				if (msg.type.equals("force_offline")) {
					// 自己被强制下线，设置标记，收到onConnectionLost不再重连
					mIsForceOffline = true;
				}
				if (mReceiveListener != null) {
					mReceiveListener.onReceiveMsg(bytes);
				}
			}
		}
	}

	/**
	 * Unpacks history records laid out as 1 byte, then an 8-byte peerSeq, then a 4-byte compressed
	 * length, then the compressed data. Records repeat until the input ends. Input under 14 bytes
	 * is treated as a single peerSeq and passed on with a null message list.
	 */
	public void subscribeComplete(String topic, byte[] bytes) throws Exception {
		if(bytes==null){
			return;
		}
		if(bytes.length < 14){
			//第1个字节丢弃，之后8个字节为peerSeq
			byte[] peerSeqByte=new byte[8];
			System.arraycopy(bytes, 1, peerSeqByte, 0,8);
			long peerSeq= ByteUtils.byteToLong(peerSeqByte);
			mReceiveListener.onReceiveHistoryMsg(peerSeq, null);
		}else{
			final byte[] dataBytes=bytes;
			// Parsing and decompression run on a new thread, so onReceiveHistoryMsg is called on
			// that thread, not the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					int offset=0;
					boolean isMoreMsg=false;
					int dataBytesLength= dataBytes.length;
					do {
						// Checked before each record, so clearing the listener through
						// setReceiveListener(null) stops the loop at the next record.
						if(mReceiveListener==null){//若onDestory之后此方法还未走完，则退出
							return;
						}

						byte qosByte[] = new byte[1];
						qosByte[0]=dataBytes[offset];

						offset++;
						//第二个字节，peerSeq
						byte[] peerSeqByte=new byte[8];
						System.arraycopy(dataBytes, offset, peerSeqByte, 0,8);
						offset=offset+8;
						long peerSeq= ByteUtils.byteToLong(peerSeqByte);

						byte[] zlibLengthByte=new byte[4];
						System.arraycopy(dataBytes, offset, zlibLengthByte, 0,4);
						offset=offset+4;
						int zlibLength= ByteUtils.byteToInt(zlibLengthByte);

						// A record with no compressed data carries only its peerSeq. continue
						// jumps to the while test, so the offset decides whether another record
						// follows.
						if(zlibLength<=0){
							if(offset >= dataBytesLength){
								isMoreMsg=false;
							}else{
								isMoreMsg=true;
							}
							continue;
						}
						byte[] zlibContent=new byte[zlibLength];
						System.arraycopy(dataBytes, offset, zlibContent, 0,zlibLength);
						offset=offset + zlibLength;
						// Whether more records follow is decided from the outer offset before
						// decompression, which uses its own zlibOffset.
						if(offset >= dataBytesLength){
							isMoreMsg=false;
						}else{
							isMoreMsg=true;
						}
						// 解压zlibContent数据,得到消息数据
						zlibContent= ZipHelper.unZipByte(zlibContent);

						// Decompressed layout: a 4-byte count, then count entries of a 4-byte
						// length and that many bytes. Example: count 2 with lengths 3 and 1 moves
						// zlibOffset through 4, 8, 11, 15 and 16.
						byte[] unReadCountByte=new byte[4];
						int zlibOffset=0;
						System.arraycopy(zlibContent, zlibOffset, unReadCountByte,0,  4);
						zlibOffset=zlibOffset + 4;
						int unReadCount= ByteUtils.byteToInt(unReadCountByte);

						//消息缓存空间数组
						byte[][] msgsBytes = new byte[unReadCount][];

						for(int k=0;k<unReadCount;k++){
							byte[] msgLengthByte= new byte[4];
							System.arraycopy(zlibContent, zlibOffset, msgLengthByte, 0,  4);

							int msgLength= ByteUtils.byteToInt(msgLengthByte);
							zlibOffset=zlibOffset+4;
							byte[] msgByte= new byte[msgLength];
							System.arraycopy(zlibContent, zlibOffset, msgByte, 0,msgLength);
							zlibOffset=zlibOffset + msgLength;

                            msgsBytes[k] = msgByte;
						}
						if (mReceiveListener != null) {
							mReceiveListener.onReceiveHistoryMsg(peerSeq, msgsBytes);
						}

					} while (isMoreMsg);
				}
			}).start();
		}
	}
	
    public interface ReceiveListener {
    	void onReceiveMsg(byte[] msg);
    	void onReceiveHistoryMsg(long peerSeq, byte[][] msgsBytes);
    }
	
	public interface ConnectListener {
		void onConnecting();
		void onConnected(boolean connected);
		void onAutoReconnecting();
		void onAutoReconnected(boolean connected);
		void onConnectLost(boolean isForced);
	}

}
