/*
 * Wraps one socket.io client for a chat login. connect() builds the socket for a host chosen by
 * the active network, wires the fixed lifecycle listeners plus any caller listeners saved through
 * on(), and opens it. Once the socket connects it emits a login with the user id and name, and
 * only a login ack with code 0 marks the link as connected. Connection changes are passed to
 * registered ConnectListeners on the main thread. emit() sends only while that state holds, and
 * close() or disconnect() tear the socket down.
 */
package com.velrivex.socketiochat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.velrivex.utils.JSONQuery;
import com.garnefen.circle.PLog;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONObject;

public class SocketIOConnection {
    /**
     * Set true only by a login ack with code 0, and cleared by disconnect, connect error, timeout
     * and force kick, so it tracks the server-side login rather than the raw socket.
     */
    private boolean mIsConnected;
    /**
     * Bound to the main looper, so every ConnectListener callback runs on the UI thread whatever
     * thread socket.io fires its events on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private String mUid = null;
    private String mUnm = null;
    private Context mContext;
    private String mHostWifi;
    private String mHostMobile;

    // socket.io connection
    private boolean mStarted = false;
    private Socket mSocketIoClient = null;
    private ArrayList<ConnectListener> mConnectListeners = new ArrayList<ConnectListener>();
    /**
     * Caller listeners are kept in the order of their on() calls so that connect() can attach them
     * again to a newly built socket after close() has dropped the old one.
     */
    private ArrayList<Pair<String, Emitter.Listener>> mOnListeners = new ArrayList<>(); // pair: <event, listener>

    private Emitter.Listener mSocketIoConnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... objects) {
            PLog.out("hwq", "connected");
            // Logs in as soon as the transport is up and the server answers with a login ack
            // event. A JSON error here is dropped silently, which leaves the link unconfirmed.
            try {
                JSONObject loginData = new JSONObject();
                loginData.put("uid", mUid);
                loginData.put("user_name", mUnm);
                mSocketIoClient.emit("login", loginData.toString());
            } catch (Exception e) {
            }
        }
    };

    private Emitter.Listener mLoginAckListener = new Emitter.Listener() {
        @Override
        public void call(Object... objects) {
            PLog.out("hwq", "login ack");
            if (objects != null && objects.length > 0) {
                // The ack payload is read as JSON text, and a missing or non-numeric code falls
                // back to -1. So only an explicit code 0 sets the flag, and any other code leaves
                // it as it was.
                int code = new JSONQuery(objects[0].toString()).getInt("code", -1); // 0: 连接通道正常
                if (code == 0) {
                    mIsConnected = true;
                }
            }
            // Listeners are notified after every ack and get the current flag value, so a rejected
            // login reaches them as onConnected(false) unless an earlier ack had already set it.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (ConnectListener l : mConnectListeners) {
                        if (l != null) {
                            l.onConnected(mIsConnected);
                        }
                    }
                }
            });
        }
    };

    private Emitter.Listener mDisconnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... objects) {
            PLog.out("hwq", "disconnected");
            mIsConnected = false;
            // Reports an ordinary loss, unlike the force kick handler, which passes true.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (ConnectListener l : mConnectListeners) {
                        if (l != null) {
                            l.onConnectLost(false);
                        }
                    }
                }
            });
        }
    };

    private Emitter.Listener mConnectErrorListener = new Emitter.Listener() {
        @Override
        public void call(Object... objects) {
            PLog.out("hwq", "connect error");
            if (objects != null && objects.length > 0) {
                PLog.out("hwq", "" + objects[0]);
            }
            // Errors and timeouts only clear the flag, and no ConnectListener is called for them.
            mIsConnected = false;
        }
    };

    private Emitter.Listener mConnectTimeoutListener = new Emitter.Listener() {
        @Override
        public void call(Object... objects) {
            PLog.out("hwq", "connect timeout");
            mIsConnected = false;
        }
    };

    private Emitter.Listener mForceKickListener = new Emitter.Listener() {
        @Override
        public void call(Object... objects) {
            PLog.out("hwq", "force kick");
            mIsConnected = false;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (ConnectListener l : mConnectListeners) {
                        if (l != null) {
                            l.onConnectLost(true);
                        }
                    }
                }
            });
        }
    };

    public SocketIOConnection(Context context, String brokerHostForMobile, String brokerHostForWifi, String uid, String unm) {
        mUid = uid;
        mUnm = unm;
        mContext = context;
        mHostWifi = brokerHostForWifi;
        mHostMobile = brokerHostForMobile;
    }

    public boolean isConnected() {
        // All three must hold: a socket exists, a login ack with code 0 arrived and has not been
        // cleared since, and socket.io itself reports the transport open.
        return mSocketIoClient != null && mIsConnected && mSocketIoClient.connected();
    }

    public void connect() {
        // mStarted turns repeated calls into no-ops until close() resets it, so one started
        // connection is not opened twice.
        if ( !mStarted) {
            mStarted = true;
            if (mSocketIoClient == null) {
                IO.Options opts = new IO.Options();
                opts.forceNew = true; // true: 即使上一个socket实例尚未关闭，也生成新的socket的实例
                // The host is fixed when the socket is built. A later switch between Wi-Fi and
                // mobile does not change it until close() and a new connect().
                String server = getHost(mContext);
                try {
                    mSocketIoClient = IO.socket(server, opts);
                } catch (URISyntaxException | RuntimeException e) {
                    e.printStackTrace();
                    // Clearing mStarted on failure lets a later connect() try again.
                    mStarted = false;
                    return;
                }

                mSocketIoClient.on(Socket.EVENT_CONNECT, mSocketIoConnectListener); // socket.io 提供的事件名
                mSocketIoClient.on("login ack", mLoginAckListener);
                mSocketIoClient.on(Socket.EVENT_DISCONNECT, mDisconnectListener);
                mSocketIoClient.on(Socket.EVENT_CONNECT_ERROR, mConnectErrorListener);
                mSocketIoClient.on(Socket.EVENT_CONNECT_TIMEOUT, mConnectTimeoutListener);
                mSocketIoClient.on("force kick", mForceKickListener);

                // Replays listeners registered through on() before this socket existed, and skips
                // pairs whose event is null.
                for (Pair<String, Emitter.Listener> pair : mOnListeners) {
                    if (pair.first != null) {
                        mSocketIoClient.on(pair.first, pair.second);
                    }
                }
            }
            mSocketIoClient.connect();
        }
    }

    public void close() {
        // Resetting mStarted and nulling the socket lets the next connect() build a fresh socket.
        // off() with no arguments removes every listener from the old socket, while mOnListeners
        // is kept for replay.
        mStarted = false;
        if (mSocketIoClient != null) {
            mSocketIoClient.disconnect();
            mSocketIoClient.off();
            mSocketIoClient = null;
        }
    }

    public void addConnectListener(ConnectListener l) {
        mConnectListeners.add(l);
    }

    public void removeConnectListener(ConnectListener l) {
        mConnectListeners.remove(l);
    }

    public boolean emit(String event, Object... args) {
        // Returns false without sending unless isConnected() holds, so nothing is sent before
        // login succeeds or after the link drops.
        return mSocketIoClient != null && isConnected() && mSocketIoClient.emit(event, args) != null;
    }

    public boolean emit(String event, Object[] args, Ack ack) {
        if (mSocketIoClient != null && isConnected()) {
            mSocketIoClient.emit(event, args, ack);
            return true;
        }
        return false;
    }

    public void on(String event, Emitter.Listener l) {
        // The pair is recorded even when a socket exists, so the listener survives close() and is
        // reattached by the next connect().
        mOnListeners.add(new Pair<>(event, l));
        if (mSocketIoClient != null) {
            mSocketIoClient.on(event, l);
        }
    }

    public void off(String event, Emitter.Listener l) {
        for (int i = 0; i < mOnListeners.size(); ++i) {
            Pair<String, Emitter.Listener> pair = mOnListeners.get(i);
            // Matches the event by equality and the listener by identity, and removes only the
            // first matching record, so a listener registered twice needs two off() calls.
            if (pair.first.equals(event) && pair.second == l) {
                mOnListeners.remove(i);
                break;
            }
        }
        if (mSocketIoClient != null) {
            mSocketIoClient.off(event, l);
        }
    }

    public Socket getSocket() {
        return mSocketIoClient;
    }

    public synchronized void disconnect() {
        // Unlike close(), this forgets every caller listener, so none of them is replayed on a
        // later connect().
        mOnListeners.clear();
        try {
            if (mSocketIoClient != null) {
                mSocketIoClient.off();
                mSocketIoClient.disconnect();
                mSocketIoClient.close();
            }
            mIsConnected = false;
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
        }
    }

    private String getHost(Context context) {
        String host = mHostMobile;
        // The mobile host is the default. The Wi-Fi host is used when Wi-Fi is the active network
        // or no mobile host was given, and only if the Wi-Fi host is non-null. Example: with
        // mobile data active, a null mobile host and a Wi-Fi host set, the Wi-Fi host is returned.
        if (ConnectivityManager.TYPE_WIFI == getNetworkType(context) || null == host) {
            if (null != mHostWifi) {
                host = mHostWifi;
            }
        }
        return host;
    }

    /**
     * Get the active network type, or -1 if there is none
     */
    private int getNetworkType(Context context) {
        int netType = -1;
        // A null context yields -1, which getHost treats as not Wi-Fi.
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info == null) {
                return netType;
            }
            netType = info.getType();
        }
        return netType;
    }

    /**
     * forceKick is true only for the server's force kick event.
     */
    public interface ConnectListener {
        void onConnecting();

        void onConnected(boolean isConnected);

        void onConnectLost(boolean forceKick);
    }

    public interface ReceiveListener {
        void onReceiveMsg(JSONObject msg);
    }
}
