/*
 * Keeps one MQTT client connected over TLS, using a client certificate keystore bundled as a raw
 * resource, and reports connection state to a ConnectListener on the main thread. connectToSever
 * sets the client id and runs the blocking retry loop connect(int), which calls connect(String)
 * for each attempt to build options, create or reuse the client, connect and subscribe. Lost
 * connections and connectivity broadcasts start autoReconnect on a background thread, unless
 * disconnect has closed the connection or a force_offline message has arrived. Live payloads are
 * passed to a ReceiveListener, and history payloads in subscribeComplete are split from a
 * length-prefixed compressed block into single messages.
 */
package com.gardenix.common.mqtt_v2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.garnefen.circle.Configure;
import com.garnefen.circle.PLog;
import com.garnefen.circle.R;
import com.gardenix.common.mqtt_v2.entity.MQTTChatMsg;
import com.gardenix.common.mqtt_v2.utils.ByteUtils;
import com.gardenix.common.mqtt_v2.utils.StrUtils;
import com.gardenix.common.mqtt_v2.utils.ZipHelper;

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

public class MQTTConnection implements MqttCallback {

    /*
     * Persistence passed to the MQTT client.
     */
    public static MqttClientPersistence MQTT_PERSISTENCE = null;

    /*
     * MQTT Keep alive interval in seconds.
     */
    public static int MQTT_KEEP_ALIVE = 10;

    /*
     * MQTT Quality Of Service. Since we want to achieve reliability of chat messages we use QoS_1. This is
     * the Quality of Service value to use for publishing and subscribing. Check QoS in MQTT protocol for more info.
     */
    public final static int MQTT_QUALITY_OF_SERVICE = 1;
    /**
     * subscribe(String[], int[]) needs one QoS entry per topic; subscribeToTopic always passes
     * exactly one topic.
     */
    public final static int[] MQTT_QUALITIES_OF_SERVICE = { 1 };

    /*
     * Retain publish is a feature that is built into the protocol. If the retain flag, on a publish message
     * sent by a client to a server, is set to true then if the server successfully delivers the message to all
     * *current* subscribers, the server must store the message so that it can be delivered to future subscribers
     * whose subscriptions match its topic name
     */
    public final static boolean MQTT_RETAINED_PUBLISH = false;

    /*
     * Clean start option of MQTT connection
     */
    public final static boolean MQTT_CLEAN_START = true;

    /**
     * Milliseconds slept between failed attempts in connect(int); with the 20 attempts of
     * connectToSever, sleeping alone can add 19 × 2000 ms = 38 s.
     */
    public final static int RECONNECT_INTERVAL = 2000;


    /**
     * Bound to the main looper, so every listener callback posted through it runs on the UI
     * thread, whatever thread did the connecting.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /*
     * To identify which Client connects to which messages who published
     */
    private String mClientId;
    /*
     * Client id of the last created MQTT client
     */
    private String mPreConnId;
    /**
     * Replaced only when the client id changes, tracked through mPreConnId; otherwise the same
     * client object is reconnected.
     */
    private IMqttClient mMqttClient = null;

    /**
     * Read in connectionLost to choose between retrying and closing; off unless
     * setAutoReconnect(true) is called.
     */
    private boolean mAutoReconnect = false;
    /**
     * True while the connect(int) loop runs; isConnecting and the network receiver read it to
     * avoid starting another reconnect.
     */
    private boolean mConnecting = false;
    /**
     * Set by disconnect and cleared by connectToSever; it ends the retry loop and stops
     * broadcast-driven reconnects and auto-reconnect result callbacks.
     */
    private boolean mClosed = false;
    /**
     * Set by a force_offline message and never cleared here, so from then on connectionLost
     * returns without notifying the listener.
     */
    private boolean mIsForceOffline = false;

    private Context mContext = null;
    private String mHostForWifi = null, mHostForMobile = null;

    private ReceiveListener mReceiveListener;
    private ConnectListener mConnectListener;

    private NetworkBroadcastReceiver mReceiver = new NetworkBroadcastReceiver();
    /**
     * Lets only one autoReconnect thread run at a time; that thread clears it when it finishes.
     */
    private boolean mAutoConnecting = false;

    /**
     * Registering here means connectivity broadcasts reach NetworkBroadcastReceiver as soon as the
     * object exists; only disconnect unregisters it.
     */
    public MQTTConnection(Context context, String host_for_mobile, String host_for_wifi) throws MqttException {
        mContext = context;
        mHostForWifi = host_for_wifi;
        mHostForMobile = host_for_mobile;

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mReceiver.registerReceiver(context, filter);
    }

    /**
     * Blocks the calling thread for the whole retry loop, sleeps included, while onConnecting and
     * onConnected are posted to the main thread; if connect(int) finds a loop already marked
     * running it returns false and the listener gets onConnected(false).
     */
    public boolean connectToSever(String initTopic) {
        mClosed = false;
        // For initTopic "42" this gives "client/42", which becomes the MQTT username, the first
        // subscribed topic and the prefix of the MQTT client id.
        mClientId = "client/" + initTopic;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mConnectListener != null) {
                    mConnectListener.onConnecting();
                }
            }
        });

        // The argument is a count of attempts, not a time.
        final boolean connected = connect(20);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mConnectListener != null) {
                    mConnectListener.onConnected(connected);
                }
            }
        });
        return connected;
    }

    public boolean isConnected() {
        boolean ret = false;
        // Before the first connect attempt there is no client, so this reports false.
        if(mMqttClient != null) {
            ret = mMqttClient.isConnected();
        }
        return ret;
    }
    
    public boolean isConnecting(){
    	return mConnecting;
    }

    public void setAutoReconnect(boolean reconnect) {
        this.mAutoReconnect = reconnect;
    }

    public void setConnectListener(ConnectListener l) {
        mConnectListener = l;
    }

    public void setReceiveListener(ReceiveListener l) {
        mReceiveListener = l;
    }
    
    public void setKeepAliveTime(int time){
    	MQTT_KEEP_ALIVE = time;
    }

    /**
     * Shares its monitor with connect(int), so it waits until a running retry loop ends; clearing
     * the callback first keeps messageArrived and connectionLost from reaching this object during
     * the close. If the client's disconnect throws, mClosed is left false, but the receiver has
     * already been unregistered.
     */
    public synchronized void disconnect() {
        try {
        	mReceiver.unregisterReceiver();
            if(mMqttClient != null) {
                mMqttClient.setCallback(null);
                PLog.out("mhd", "disconnecting");
                mMqttClient.disconnect(5000);
                PLog.out("mhd", "disconnected");
            }
            mClosed  = true;
        } catch (MqttException e) {
            PLog.out("mhd", e.getMessage());
        }
    }

	/**
	 * Returns false without throwing when there is no connected client; subscribe failures
	 * propagate to the caller.
	 */
	public boolean subscribeToTopic(String topicName) throws MqttException {
		boolean ret = true;
		if (mMqttClient == null || !mMqttClient.isConnected()) {
			ret = false;
		} else {
			String[]topics = new String[]{topicName};
			mMqttClient.subscribe(topics, MQTT_QUALITIES_OF_SERVICE);
		}
		return ret;
	}

    @Deprecated
    public boolean publishToTopic(String topicName, String message){
        boolean ret = true;
        // For example "chat" is published to "client/android/chat"; getBytes uses the platform
        // default charset, and a publish failure returns false instead of throwing.
        topicName = "client/android/" + topicName;
        if (mMqttClient == null || !mMqttClient.isConnected()){
            return false;
        }

        try {
        	mMqttClient.publish(topicName, message.getBytes(), MQTT_QUALITIES_OF_SERVICE[0], MQTT_RETAINED_PUBLISH);
        } catch (MqttException e) {
            	ret = false;
        }
        return ret;
    }
    
    /*
     * Uses the wifi host on wifi or when no mobile host is set, if a wifi host exists
     */
    private String getHost(Context context){
    	String host = mHostForMobile;
    	if ((NetworkInfo.TYPE_WIFI == getNetworkType(context) || host == null) && mHostForWifi != null){
    		host = mHostForWifi;
    	}
    	// Returns null when neither host is set.
    	return host;
    }
    
    /**
     * Returns -1 for a null context or no active network, otherwise a ConnectivityManager type
     * such as TYPE_WIFI; unlike the receiver it does not check isAvailable.
     */
    public static int getNetworkType(Context context){
		int netType = -1;
		if (null != context) {
			ConnectivityManager connectMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = connectMgr.getActiveNetworkInfo();
			if (null != netInfo) {
				netType = netInfo.getType();
			}
		}
		return netType;
	}
    
	/**
	 * One connection attempt: a still-connected old client is first disconnected with its callback
	 * cleared, so no connectionLost reaches this object from it. If building the TLS options
	 * fails, the exception is only printed and the attempt continues with whatever options were
	 * set before the failure.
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
		boolean ret = false;
		long time = System.currentTimeMillis();
		try {
			MqttConnectOptions connOpts = new MqttConnectOptions();
			try {
				// 客户端证书
				KeyStore ks = KeyStore.getInstance("BKS");
				// The BKS keystore supplies the client certificate through the key managers;
				// passing null trust managers to init makes SSLContext use the platform's default
				// trust managers.
				ks.load(mContext.getResources().openRawResource(R.raw.client),
						"KEYSTORE_PASSWORD".toCharArray());

				KeyManagerFactory kmf = KeyManagerFactory
						.getInstance("X509");
				kmf.init(ks, "KEYSTORE_PASSWORD".toCharArray());
				KeyManager[] km = kmf.getKeyManagers();

				SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
				sslContext.init(km, null, null);
				SocketFactory factory = sslContext.getSocketFactory();
				connOpts.setSocketFactory(factory);

				// Clean session means the broker keeps no subscriptions between connections, which
				// is why both topics are subscribed again after every connect.
				connOpts.setUserName(clientId);
				char[] password = Configure.getImTokenAll().toCharArray();
				connOpts.setPassword(password);
				connOpts.setCleanSession(MQTT_CLEAN_START);
				connOpts.setKeepAliveInterval(MQTT_KEEP_ALIVE);
				// Connection timeout in seconds.
				connOpts.setConnectionTimeout(10);

			} catch (Exception e) {
				e.printStackTrace();
			}

			String mqttConnSpec = getHost(mContext);
			PLog.out(mqttConnSpec);

            // With a reused client, the second subscribed topic carries this attempt's time while
            // the MQTT client id keeps the time from when the client was created; for time 123 a
            // new client gets the id "client/42/app/123".
            if(StrUtils.isEnpty(mPreConnId) || !mPreConnId.equals(clientId)) {
                mPreConnId = clientId;
                mMqttClient = new MqttClient(mqttConnSpec, clientId + "/app/" + time, MQTT_PERSISTENCE);
            }
            // A failed connect throws to the outer catch, which returns false without running the
            // cleanup below.
            mMqttClient.connect(connOpts);
            ret = false;
            try {
                mMqttClient.setCallback(this);
                // Short-circuit: the second topic is not subscribed if the first fails, and a
                // thrown exception leaves ret false so the cleanup below runs.
                ret = subscribeToTopic(clientId) && subscribeToTopic(clientId + "/app/" + time);
            } catch (Exception e) {
            }
		} catch (Exception e) {
            PLog.out("mhd", e.getMessage());
            return false;
		}
		
		PLog.out("connected:" +  ret);
		// Disconnecting after a failed subscribe makes isConnected false, so the retry loop in
		// connect(int) tries again instead of stopping.
		if (!ret){
			try{
				PLog.out("conect-fail-disconnecting");
				mMqttClient.setCallback(null);
				mMqttClient.disconnect();
				PLog.out("conect-fail-disconnected");
			}catch(MqttException mqe){
				
			}
			
		}
		return ret;
	}

    /**
     * Tries up to time attempts: with time 3 and every attempt failing it runs attempt, sleep,
     * attempt, sleep, attempt, then stops. An interrupt or mClosed ends it early, and it returns
     * the final isConnected(). Because it is synchronized, a second caller waits for the running
     * loop, then either finds the client connected and returns at once or makes its own attempts.
     */
    private synchronized boolean connect(int time) {

        if(!mConnecting) {
            mConnecting = true;

            int index = 0;
            while (!isConnected()) {
                connect(mClientId);
                index++;
                if (index >= time || mClosed) {
                    break;
                }

                if (isConnected()) {
                    break;
                }

                try {
                    Thread.sleep(RECONNECT_INTERVAL);
                } catch (InterruptedException e) {
                    break;
                }
            }
            mConnecting = false;
            return isConnected();
        }
        return false;
    }
    
    /**
     * Runs connect(time) on a new thread, posting onAutoReconnecting before it and
     * onAutoReconnected afterwards; with 60 attempts the sleeps alone can reach 59 × 2000 ms = 118
     * s.
     */
    private void autoReconnect(final int time){
    	
    	if(mAutoConnecting){
            return;
        }
        mAutoConnecting = true;

         new Thread(new Runnable() {
            @Override
            public void run() {
            	
            	mHandler.post(new Runnable(){
                    @Override
                    public void run() {
                        if(mConnectListener != null) {
                            mConnectListener.onAutoReconnecting();
                        }
                    }
                });
            	
                connect(time);

                mHandler.post(new Runnable(){
                    @Override
                    public void run() {
                        // mClosed and the connection are checked when the post runs on the main
                        // thread, so a disconnect in the meantime suppresses both callbacks; a
                        // failed reconnect also reports onConnectLost(false).
                        if(mConnectListener != null && !mClosed) {
                            boolean reconnected = isConnected();
                            mConnectListener.onAutoReconnected(reconnected);
                            if(!reconnected){
                                mConnectListener.onConnectLost(false);
                            }
                        }
                    }
                });

                mAutoConnecting = false;
            }
        }).start();

        
    }

    @Override
    public void connectionLost(Throwable cause) {
    	PLog.out("connectionLost");
        if(mIsForceOffline) {
            return;
        }

        if(mAutoReconnect && !mClosed) {
        	Handler handler = new Handler(Looper.getMainLooper());
        	handler.postDelayed(new Runnable() {
				
                @Override
                public void run() {
                	// connect(String) sets the callback back to this object once a reconnect
                	// connects.
                	mMqttClient.setCallback(null);
                    if(!mMqttClient.isConnected()){
                    	autoReconnect(60);
                    }
                }
            }, 1000);
        } else {
            if(!mClosed) {
                // disconnect also unregisters the network receiver, so no further broadcast-driven
                // reconnects follow.
                disconnect();
            }

            mHandler.post(new Runnable(){
                @Override
                public void run() {
                    if(mConnectListener != null) {
                        mConnectListener.onConnectLost(false);
                    }
                }
            });
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    @Override
    public void messageArrived(String topicName, MqttMessage message) throws Exception {
        if(message != null) {
            byte[] buff = message.getPayload();
            if(buff != null) {
                String str = new String(buff);
                MQTTChatMsg chatMsg = MQTTChat.stringToMsg(str, true);
                if(chatMsg.type.equals("force_offline")) {
                    mIsForceOffline = true;
                }

                if(mReceiveListener != null){
                    mReceiveListener.onReceiveMsg(buff);
                }
            }
        }
    }

    @Override
    public void subscribeComplete(String topic, byte[] payload) throws Exception {
        // Payload: 1 byte qos, 8 bytes peerSeq, 4 bytes zlib length, then the zlib data
        final byte[] msr = payload;
        if(msr != null) {
            // The header takes 13 bytes, so fewer than 14 leaves no compressed data.
            if(msr.length < 14) {
                byte[] peerSeqB = new byte[8];
                System.arraycopy(msr, 1, peerSeqB, 0, 8);
                long peerSeq = ByteUtils.byteToLong(peerSeqB);
                if(mReceiveListener != null){
                    mReceiveListener.onReceiveHistoryMsg(peerSeq, null);
                }
            } else {
                // Decompressing and splitting run on a new thread, so onReceiveHistoryMsg for
                // these payloads is called from that thread.
                new Thread(new Runnable(){
                    @Override
                    public void run() {
                        // The listener is checked once on the worker; if it is null nothing is
                        // parsed.
                        if(mReceiveListener != null){
                            int length = msr.length;

                            byte[] msrQos = new byte[1];
                            msrQos[0] = msr[0];

                            int pos = 1;
                            byte[] peerSeqB = new byte[8];
                            System.arraycopy(msr, pos, peerSeqB, 0, 8);
                            pos += 8;
                            long peerSeq = ByteUtils.byteToLong(peerSeqB);

                            byte[] msrZlenB = new byte[4];
                            System.arraycopy(msr, pos, msrZlenB, 0, 4);
                            pos += 4;
                            int msrZlen = ByteUtils.byteToInt(msrZlenB);
                            byte[] zArray = new byte[msrZlen];
                            System.arraycopy(msr, pos, zArray, 0, msrZlen);
                            pos += msrZlen;

                            zArray = ZipHelper.unZipByte(zArray);

                            // Unzipped: 4 bytes message count, then per message 4 bytes length and its bytes
                            int pos2 = 0;
                            byte[] cntByte = new byte[4];
                            System.arraycopy(zArray, pos2, cntByte, 0, 4);
                            pos2 += 4;
                            int unReadCnt = ByteUtils.byteToInt(cntByte);

                            byte[][] msgsBytes = new byte[unReadCnt][];
                            for(int i = 0; i < unReadCnt; i++) {
                                byte[] cmBytes = new byte[4];
                                System.arraycopy(zArray, pos2, cmBytes, 0, 4);
                                int size = ByteUtils.byteToInt(cmBytes);
                                pos2 += 4;

                                byte[] msgByte = new byte[size];
                                System.arraycopy(zArray, pos2, msgByte, 0, size);
                                pos2 += size;
                                msgsBytes[i] = msgByte;
                            }
                            mReceiveListener.onReceiveHistoryMsg(peerSeq, msgsBytes);

                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Keeps its own context reference so a second unregisterReceiver call does nothing.
     */
    private class NetworkBroadcastReceiver extends BroadcastReceiver {
		private Context mContext;
		public void registerReceiver(Context context, IntentFilter intentFilter){
			mContext = context;
			mContext.registerReceiver(this, intentFilter);
		}
		
		public void unregisterReceiver(){
			if (mContext != null){
				mContext.unregisterReceiver(this);
				mContext = null;
			}
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			// After disconnect, connectivity changes are ignored.
			if (mClosed){
				return ;
			}
			
			if (null != intent){
				String action = intent.getAction();
				if (action == null
						|| !action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					return;
				}
				
				int netType = -1;
				ConnectivityManager connectMgr = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = connectMgr.getActiveNetworkInfo();
				// netType stays -1 when the active network is missing or unavailable, so losing
				// the network never starts a reconnect; only gaining one does.
				if (null != netInfo && netInfo.isAvailable()) {
					netType = netInfo.getType();
				}
				
				if (-1 != netType){
					// autoReconnect also drops the request when another auto-reconnect thread is
					// running.
					if (!isConnected() && !mConnecting) {
						autoReconnect(60);
					}
				}
				
			}
		}
	}

    /**
     * Every method is posted to the main thread through mHandler; this class only ever passes
     * false to onConnectLost.
     */
    public static interface ConnectListener {
        public void onConnecting();
        public void onAutoReconnecting();
        public void onConnected(boolean result);
        public void onAutoReconnected(boolean result);
        public void onConnectLost(boolean result);
    }

    /**
     * onReceiveMsg runs on the client callback thread; onReceiveHistoryMsg gets a null array when
     * the history payload carries no compressed data.
     */
    public static interface ReceiveListener {
        public void onReceiveMsg(byte[] bytes);
        public void onReceiveHistoryMsg(long peerSeq, byte[][] msgsBytes);

	}

}
