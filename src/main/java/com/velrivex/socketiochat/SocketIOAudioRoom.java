/*
 * Manages one audio chat room over a shared socket.io connection. The constructor registers a
 * connection listener and four event handlers. The public enterRoom calls the login service on a
 * worker thread, copies the reply into a RoomInfo and emits "subscribe". The "subscribe ack"
 * handler or a timeout then reports the outcome to every queued EnterRoomListener on the main
 * thread. Join, leave and slide events rewrite the shared RoomInfo and are forwarded to the state
 * listener through a main-looper Handler, and close detaches every handler.
 */
package com.velrivex.socketiochat;

import android.os.Handler;
import android.os.Looper;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.utils.JSONQuery;
import com.garnefen.circle.Configure;
import com.garnefen.circle.PLog;

import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketIOAudioRoom {

    /**
     * Shared connection: every emit and every event registration of this class goes through it.
     */
    private SocketIOConnection mSio;
    private OnRoomConnectListener mOnRoomConnectListener;
    private OnRoomStateListener mOnRoomStateListener;
    /**
     * Room id kept as a string. It stays null until a complete login reply sets it, is sent as
     * curr_room_id on later logins, and is compared against the room ids in incoming events.
     */
    private String mRid;
    /**
     * True once a subscribe has been attempted for the current mRid. A later login into the same
     * room skips resubscribing while this is set; leaveRoom and close clear it.
     */
    private boolean mEntered = false;
    /**
     * Set only by a "subscribe ack" whose rid matches mRid, and cleared when the connection is
     * lost.
     */
    private boolean mIsConnected = false;
    /**
     * Guards against overlapping logins: while true, enterRoom only queues its listener. Only
     * onEnterRoomComplete clears it.
     */
    private boolean mIsEntering = false;
    /**
     * Main-looper handler: socket events and logins run on other threads, and every listener
     * callback is posted here so it runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Listeners from all enterRoom calls made during one attempt; each is notified once and the
     * list is then cleared.
     */
    private ArrayList<EnterRoomListener> mEnterRoomListeners = new ArrayList<EnterRoomListener>();
    /**
     * A single instance mutated in place and handed out by getRoomInfo, so holders of it see later
     * updates.
     */
    private RoomInfo mRoomInfo = new RoomInfo();
    /**
     * Posted by enterRoom when timeoutMillis is positive, and removed by a matching "subscribe
     * ack". If it fires, the room is closed and queued listeners get a failure with code 0.
     */
    private Runnable mEnterRoomTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            close();
            onEnterRoomComplete(false, "", 0);
        }
    };
    /**
     * Handles a slide change. The outer payload carries rid and idx, and "custom" holds a nested
     * JSON string with the roster and the current theme id.
     */
    private Emitter.Listener mUpdateTopicListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            PLog.out("hwq", "update slide");
            if (args == null || args.length <= 0) {
                return;
            }
            final JSONQuery json = new JSONQuery(args[0].toString());
            final String rid = json.getString("rid");
            final int index = json.getInt("idx");
            final String jsonStr = json.getString("custom");
            JSONQuery jq = new JSONQuery(jsonStr);
            String topicId = jq.getString("curr_theme_id");
            String roomId = jq.getString("room_id");
            JSONQuery[] roles = jq.getJSONQueryArray("userinfo");
            // A missing or empty room_id is not filtered, so such events are applied to this room.
            if (roomId != null && roomId.length() > 0) {
                if (!roomId.equals(mRid)) {
                    return;
                }
            }
            // Without a userinfo array the roster is left untouched.
            if (roles == null || roles.length == 0) {
                return;
            }
            String myId = Configure.getLoginUid();
            PageDataInfo.RoleInfo myRole = null;
            ArrayList<PageDataInfo.RoleInfo> roleInfos = new ArrayList<PageDataInfo.RoleInfo>();
            // A missing seat defaults to -1. For example, an entry with seat 2 and user_id "15" is
            // kept, while an entry with no seat or no user_id is skipped.
            for (JSONQuery jsonRole : roles) {
                PageDataInfo.RoleInfo role = new PageDataInfo.RoleInfo();
                role.icon = jsonRole.getString("avatar");
                role.name = jsonRole.getString("role");
                role.site = jsonRole.getInt("seat", -1);
                role.id = jsonRole.getString("user_id");
                role.isKol = jsonRole.getInt("user_idents.kol", 0) == 1;
                if (role.site < 0 || role.id == null || role.id.length() <= 0) {
                    continue;
                }
                // The logged-in user's entry becomes myRole and is never added to otherRoles.
                if (myId != null && myId.equals(role.id)) {
                    myRole = role;
                }else {
                    roleInfos.add(role);
                }
            }
            if (myRole != null) {
                mRoomInfo.myRole = myRole;
            }
            // otherRoles is replaced whenever the array is non-empty, even by an empty list if
            // every entry was skipped or was the current user.
            if (roleInfos != null) {
                mRoomInfo.otherRoles = roleInfos;
            }
            // The theme id is matched against the topics stored at login. If there is no match,
            // the previous topic stays.
            if (mRoomInfo.topics != null && topicId != null && mRoomInfo.topics.size() > 0) {
                for (PageDataInfo.TopicInfo topic : mRoomInfo.topics) {
                    if (topic.id != null && topic.id.equals(topicId)) {
                        mRoomInfo.topic = topic;
                        break;
                    }
                }
            }
            // The state listener is told only when the current user is in the roster and the outer
            // rid matches. It receives idx, not the theme id.
            if (myRole != null && rid != null && rid.equals(mRid)){
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnRoomStateListener != null){
                            mOnRoomStateListener.onUpdateTopic(index);
                        }
                    }
                });

            }
        }
    };
    /**
     * Same roster parsing as the slide handler, but here the roster and count are updated only
     * when the current user appears in the list.
     */
    private Emitter.Listener mUserJoinListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            PLog.out("hwq", "user joined");
            if (args == null || args.length <= 0) {
                return;
            }
            final JSONQuery json = new JSONQuery(args[0].toString());
            final String uid = json.getString("uid");
            final String unm = json.getString("user_name");
            String jsonStr = json.getString("custom");
            JSONQuery jq = new JSONQuery(jsonStr);
            String roomId = jq.getString("room_id");
            JSONQuery[] roles = jq.getJSONQueryArray("userinfo");
            if (roomId != null && roomId.length() > 0) {
                if (!roomId.equals(mRid)) {
                    return;
                }
            }
            if (roles == null || roles.length == 0) {
                return;
            }
            String myId = Configure.getLoginUid();
            PageDataInfo.RoleInfo myRole = null;
            ArrayList<PageDataInfo.RoleInfo> roleInfos = new ArrayList<PageDataInfo.RoleInfo>();
            for (JSONQuery jsonRole : roles) {
                PageDataInfo.RoleInfo role = new PageDataInfo.RoleInfo();
                role.icon = jsonRole.getString("avatar");
                role.name = jsonRole.getString("role");
                role.site = jsonRole.getInt("seat", -1);
                role.id = jsonRole.getString("user_id");
                role.isKol = jsonRole.getInt("user_idents.kol", 0) == 1;
                if (role.site < 0 || role.id == null || role.id.length() <= 0) {
                    continue;
                }
                if (myId != null && myId.equals(role.id)) {
                    myRole = role;
                }else {
                    roleInfos.add(role);
                }
            }
            if (myRole != null) {
                mRoomInfo.myRole = myRole;
                mRoomInfo.otherRoles = roleInfos;
                // The count comes from the outer payload, not from the roster size.
                mRoomInfo.userNumber = json.getInt("user_count");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnRoomStateListener != null) {
                            mOnRoomStateListener.onUserJoin(uid, unm, mRoomInfo.userNumber);
                        }
                    }
                });
            }
        }
    };
    /**
     * Removes the first otherRoles entry with the leaving uid and stores the new user_count. There
     * is no room-id check here.
     */
    private Emitter.Listener mUserLeftListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            PLog.out("hwq", "user left");
            if (args == null || args.length <= 0){
            }else {
                final JSONQuery json = new JSONQuery(args[0].toString());
                final String uid = json.getString("uid");
                final String unm = json.getString("user_name");
                for (PageDataInfo.RoleInfo info : mRoomInfo.otherRoles) {
                    if (info.id.equals(uid)) {
                        mRoomInfo.otherRoles.remove(info);
                        // The loop stops right after remove; continuing a for-each over an
                        // ArrayList after removing from it could throw
                        // ConcurrentModificationException.
                        break;
                    }
                }

                mRoomInfo.userNumber = json.getInt("user_count");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnRoomStateListener != null) {
                            mOnRoomStateListener.onUserLeft(uid, unm, mRoomInfo.userNumber);
                        }
                    }
                });
            }
        }
    };
    private SocketIOConnection.ConnectListener mConnectListener = new SocketIOConnection.ConnectListener() {

        @Override
        public void onConnectLost(boolean isServerMaintain) {
            // Only the connected flag and the listener are affected; RoomInfo and mEntered keep
            // their values.
            mIsConnected = false;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mOnRoomConnectListener != null) {
                        mOnRoomConnectListener.onDisconnected();
                    }
                }
            });
        }

        @Override
        public void onConnecting() {

        }

        // After a successful (re)connect this resubscribes to the current mRid. The one-argument
        // call resolves to the private overload, so no login is made, no timeout is set and the
        // custom payload is null.
        @Override
        public void onConnected(boolean isSuccess) {
            if (isSuccess){
                enterRoom(null);
            }
        }
    };
    /**
     * The count is stored from any ack. Only an ack for mRid marks the room connected, cancels the
     * timeout and completes entering.
     */
    private Emitter.Listener mSubscribeListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            PLog.out("hwq", "subscribe ack");
            if (args == null || args.length <= 0) {
                return;
            }
            JSONQuery json = new JSONQuery(args[0].toString());
            mRoomInfo.userNumber = json.getInt("user_count");
            String rid = json.getString("rid");
            if (rid != null && rid.equals(mRid)) {
                mIsConnected = true;
                mHandler.removeCallbacks(mEnterRoomTimeoutRunnable);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Enter-room listeners are notified before onConnected.
                        onEnterRoomComplete(true, "", 0);
                        if (mOnRoomConnectListener != null) {
                            mOnRoomConnectListener.onConnected();
                        }
                    }
                });
            }
        }
    };

    /**
     * Registers the listener and handlers that close removes again.
     */
    public SocketIOAudioRoom(SocketIOConnection sio) {
        mSio = sio;
        mSio.addConnectListener(mConnectListener);
        mSio.on("subscribe ack", mSubscribeListener);
        mSio.on("user joined", mUserJoinListener);
        mSio.on("user left", mUserLeftListener);
        mSio.on("update slide", mUpdateTopicListener);
    }

    public void setRoomConnectListener(OnRoomConnectListener onRoomConnectListener) {
        mOnRoomConnectListener = onRoomConnectListener;
    }

    public void setRoomStateListener(OnRoomStateListener onRoomStateListener) {
        mOnRoomStateListener = onRoomStateListener;
    }

    /**
     * Returns 0 while no room id is known.
     */
    public long getRid(){
        if (mRid != null && mRid.length() != 0) {
            return Long.parseLong(mRid);
        }else {
            return 0l;
        }

    }
    public RoomInfo getRoomInfo() {
        return mRoomInfo;
    }

    public boolean isConnected() {
        return mIsConnected;
    }

    /**
     * Public entry point. A listener passed while a login is already running is only queued and
     * gets that attempt's result. A timeoutMillis of zero or less sets no timeout.
     */
    public void enterRoom(EnterRoomListener listener, final int timeoutMillis){
        if (listener != null) {
            mEnterRoomListeners.add(listener);
        }
        if (mIsEntering) {
            return;
        }
        mIsEntering = true;
        // The login runs off the calling thread, and every outcome is posted back to mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject paramsJson = new JSONObject();
                if (mRid != null){
                    try {
                        paramsJson.put("curr_room_id", mRid);
                    } catch (JSONException e) {
                    }
                }
                // A null reply falls through to the final else and fails with code 0.
                final PageDataInfo.AudioChatLoginInfo loginInfo = ServiceUtils.audioChatLogin(paramsJson);
                if (loginInfo != null) {
                    final String msg = (loginInfo.msg == null) ? "" : loginInfo.msg;
                    // A nonzero server code fails at once with the server's message and code.
                    if (loginInfo.code != 0) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onEnterRoomComplete(false, msg, loginInfo.code);
                            }
                        });
                        return;
                    }
                    String prevRid = mRid;
                    // mRid is replaced only when the reply has a room id, all four credential
                    // fields and the user's own role. Otherwise the previous mRid is kept, so a
                    // first login with an incomplete reply leaves it null and fails.
                    if (loginInfo.roomId != null && loginInfo.tencentSig != null && loginInfo.tencentAccType != null
                            && loginInfo.tencentAppId3rd != null && loginInfo.tencentAppId != null
                            && loginInfo.roomId.length() > 0 && loginInfo.myRoleInfo != null) {
                        mRid = loginInfo.roomId;
                    }
                    if (mRid == null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onEnterRoomComplete(false, msg, loginInfo.code);
                            }
                        });
                        return;
                    }
                    // The subscribe payload is sent without the topic list
                    JSONObject jsonObject = (JSONObject)(new JSONQuery(loginInfo.resultStr).get("data.result"));
                    if (jsonObject != null && jsonObject.has("topics")) {
                        jsonObject.remove("topics");
                    }
                    // A reply without data.result fails, passing the server code.
                    if (jsonObject == null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onEnterRoomComplete(false, "", loginInfo.code);
                            }
                        });
                        return;
                    }
                    // From here on RoomInfo mirrors the login reply, including the topic list that
                    // was stripped from the subscribe payload.
                    mRoomInfo.rid = Long.parseLong(mRid);
                    mRoomInfo.otherRoles = loginInfo.otherRoles;
                    mRoomInfo.myRole = loginInfo.myRoleInfo;
                    mRoomInfo.topic = loginInfo.topic;
                    mRoomInfo.topics = loginInfo.topics;
                    mRoomInfo.countdownForChangeTopic = loginInfo.countdownForChangeTopic;
                    mRoomInfo.tencentSig = loginInfo.tencentSig;
                    mRoomInfo.tencentAppId = loginInfo.tencentAppId;
                    mRoomInfo.tencentAppId3rd = loginInfo.tencentAppId3rd;
                    mRoomInfo.tencentAccType = loginInfo.tencentAccType;
                    // On first entry, or entry into another room, the result comes later from the
                    // "subscribe ack" or the timeout. When already entered in the same room,
                    // success is reported at once and no new subscribe is sent.
                    if (!mEntered || !mRid.equals(prevRid)) {
                        mEntered = true;
                        // The timeout is armed before subscribing, so a missing ack still ends the
                        // attempt.
                        if (timeoutMillis > 0) {
                            mHandler.postDelayed(mEnterRoomTimeoutRunnable, timeoutMillis);
                        }
                        // Sends "subscribe" only if the socket is connected; otherwise the result
                        // waits for a reconnect ack or the timeout.
                        enterRoom(jsonObject.toString());
                    }else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onEnterRoomComplete(true, "", loginInfo.code);
                            }
                        });
                        return;
                    }
                }else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onEnterRoomComplete(false, "", 0);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Clears mEntered first, so the next login resubscribes even for the same room. Returns the
     * emit result, or false if building or sending the message throws.
     */
    public boolean leaveRoom() {
        mEntered = false;
        boolean result = false;
        if (mSio != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("rid", mRid);
                result = mSio.emit("unsubscribe", json.toString());
            }catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * On a worker thread, asks the server to change the theme. On success with the user's own
     * role, it refreshes RoomInfo and broadcasts "update slide" with idx set to topicId and the
     * server's data.result as custom. The listener gets the outcome on the main thread. If
     * anything in the block throws, the listener is not called.
     */
    public void updateTopic(final int topicId, final UpdateTopicListener listener) {
        if (mSio != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        boolean isSuccess = false;
                        JSONObject paramsJson = new JSONObject();
                        paramsJson.put("room_id", mRid);
                        paramsJson.put("curr_theme_id", topicId);
                        PageDataInfo.AudioChatChangeTopicInfo info = ServiceUtils.audioChatChangeTopic(paramsJson);
                        if (info != null && info.myRoleInfo != null) {
                            mRoomInfo.myRole = info.myRoleInfo;
                            if (info.otherRoles != null) {
                                mRoomInfo.otherRoles = info.otherRoles;
                            }
                            // Same topic lookup as the slide handler; with no match the previous
                            // topic stays.
                            if (mRoomInfo.topics != null && info.topicId != null && mRoomInfo.topics.size() > 0) {
                                for (PageDataInfo.TopicInfo topic : mRoomInfo.topics) {
                                    if (topic.id != null && topic.id.equals(info.topicId)) {
                                        mRoomInfo.topic = topic;
                                        break;
                                    }
                                }
                            }
                            isSuccess = true;
                            JSONObject jsonObject = (JSONObject)(new JSONQuery(info.resultStr).get("data.result"));
                            JSONObject json = new JSONObject();
                            json.put("rid", mRid);
                            json.put("idx", topicId);
                            if (jsonObject != null) {
                                json.put("custom", jsonObject.toString());
                            }
                            mSio.emit("update slide", json.toString(), null);
                        }else {
                            isSuccess = false;
                        }
                        final boolean finalSuccess = isSuccess;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onFinish(finalSuccess);
                                }
                            }
                        });
                    }catch (Exception e) {
                    }
                }
            }).start();
        }
    }

    /**
     * Unsubscribes if entered and detaches every handler, so this instance receives no further
     * events. The enter-room timeout also calls this.
     */
    public void close() {
        if (mEntered) {
            leaveRoom();
        }
        mEntered = false;
        mSio.removeConnectListener(mConnectListener);
        mSio.off("subscribe ack", mSubscribeListener);
        mSio.off("user joined", mUserJoinListener);
        mSio.off("user left", mUserLeftListener);
        mSio.off("update slide", mUpdateTopicListener);
    }

    /**
     * Emits "subscribe" with rid and the custom string; nothing is sent while the socket is
     * disconnected, and exceptions are caught.
     */
    private void enterRoom(String jsonStr) {
        if (mSio.isConnected()) {
            try {
                JSONObject json = new JSONObject();
                json.put("rid", mRid);
                json.put("custom", jsonStr);
                mSio.emit("subscribe", json.toString(), null);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Always reached on the main thread. It notifies queued listeners in the order they were
     * added, clears the queue and ends the attempt, so the next enterRoom starts a new login.
     */
    private void onEnterRoomComplete(boolean success, String msg, int code) {
        for (EnterRoomListener listener : mEnterRoomListeners) {
            listener.onEnterRoom(success, msg, code);
        }
        mEnterRoomListeners.clear();
        mIsEntering = false;
    }

    /**
     * Callbacks are delivered on the main thread; onUpdateTopic receives the slide index from the
     * event.
     */
    public interface OnRoomStateListener {
        void onUserJoin(String userId, String userName, int userCount);

        void onUserLeft(String userId, String userName, int userCount);

        void onUpdateTopic(int topicId);
    }

    public interface OnRoomConnectListener {
        void onDisconnected();

        void onConnected();
    }

    public interface EnterRoomListener {
        void onEnterRoom(boolean success, String errorMsg, int errorCode);

        void onLockUI(boolean lock);
    }

    public interface UpdateTopicListener {
        void onFinish(boolean success);
    }

    /**
     * Mutable room snapshot filled at login and rewritten by socket events and updateTopic; rid
     * mirrors mRid parsed as a long.
     */
    public static class RoomInfo {

        public long rid;
        public PageDataInfo.RoleInfo myRole;
        public ArrayList<PageDataInfo.RoleInfo> otherRoles = new ArrayList<PageDataInfo.RoleInfo>();
        public ArrayList<PageDataInfo.TopicInfo> topics = new ArrayList<PageDataInfo.TopicInfo>();
        public PageDataInfo.TopicInfo topic;
        public int countdownForChangeTopic;
        public int userNumber;
        public String tencentSig;
        public String tencentAppId;
        public String tencentAppId3rd;
        public String tencentAccType;
    }
}
