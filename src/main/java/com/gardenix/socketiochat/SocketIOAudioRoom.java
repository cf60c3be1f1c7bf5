/*
 * Keeps one client in one audio chat room over a shared socket connection. The constructor
 * registers a connect listener and four event handlers. enterRoom runs a blocking login request on
 * a background thread, copies the reply into mRoomInfo and emits "subscribe"; the "subscribe ack"
 * event then completes every waiting EnterRoomListener on the main thread. The join, leave and
 * slide events rewrite the role lists in mRoomInfo and forward to OnRoomStateListener through the
 * main-looper handler, and close() unsubscribes when entered and detaches every handler the
 * constructor added.
 */
package com.gardenix.socketiochat;

import android.os.Handler;
import android.os.Looper;

import com.garnefen.circle.Configure;
import com.garnefen.circle.PLog;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.common.serverapi.ServiceUtils;
import com.gardenix.utils.JSONQuery;

import io.socket.emitter.Emitter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketIOAudioRoom {
    /**
     * Room snapshot: enterRoom fills it from the login reply, and the socket handlers later
     * overwrite roles, topic and user count in place, so readers see the latest values rather than
     * a copy.
     */
    public static class RoomInfo {
        public long rid;
        public ArrayList<PageDataInfo.RoleInfo> otherRoles = new ArrayList<PageDataInfo.RoleInfo>();
        public PageDataInfo.RoleInfo myRole;
        public ArrayList<PageDataInfo.TopicInfo> topics = new ArrayList<PageDataInfo.TopicInfo>();
        public PageDataInfo.TopicInfo topic;
        public int countdownForChangeTopic;
        public String tencentSig;
        public String tencentAppId;
        public String tencentAppId3rd;
        public String tencentAccType;
        /**
         * Set from the "user_count" field of the subscribe ack and of the join and leave events.
         */
        public int userNumber;
    }

    /**
     * True from the moment "subscribe" is sent until leaveRoom or close; a repeat enterRoom for
     * the same room uses it to skip subscribing again.
     */
    private boolean mEntered = false;
    /**
     * Room id kept as a string; it stays null until a login reply with a complete set of fields
     * arrives, and getRid parses it.
     */
    private String mRid;
    private SocketIOConnection mSio;
    /**
     * Becomes true only when the subscribe ack names the current room, and false when the
     * connection is lost.
     */
    private boolean mIsConnected = false;
    /**
     * Set when a login starts and cleared only in onEnterRoomComplete, so overlapping enterRoom
     * calls share one login.
     */
    private boolean mIsEntering = false;

    private OnRoomStateListener mOnRoomStateListener;
    private OnRoomConnectListener mOnRoomConnectListener;
    /**
     * Bound to the main looper so every listener callback runs on the UI thread, whichever thread
     * the socket or the login thread is on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Callers waiting on the current entry attempt; all are notified together and then cleared.
     */
    private ArrayList<EnterRoomListener> mEnterRoomListeners = new ArrayList<EnterRoomListener>();
    private RoomInfo mRoomInfo = new RoomInfo();

    /**
     * Posted by enterRoom when timeout > 0 and removed by the subscribe ack; if it fires first it
     * closes the room, which detaches all event handlers, and reports failure with code 0.
     */
    private Runnable mEnterRoomTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            close();

            onEnterRoomComplete(false, "", 0);
        }
    };

    /**
     * Handlers are attached before any enterRoom so the subscribe ack cannot arrive unheard;
     * close() removes exactly these registrations.
     */
    public SocketIOAudioRoom(SocketIOConnection sio) {
        mSio = sio;
        mSio.addConnectListener(mConnectListener);
        mSio.on("subscribe ack", mSubscribeListener);
        mSio.on("user joined", mUserJoinListener);
        mSio.on("user left", mUserLeftListener);
        mSio.on("update slide", mUpdateTopicListener);
    }

    public void setRoomConnectListener(OnRoomConnectListener l) {
        mOnRoomConnectListener = l;
    }

    public void setRoomStateListener(OnRoomStateListener l) {
        mOnRoomStateListener = l;
    }

    /**
     * For example "1024" gives 1024, while null or "" gives 0.
     */
    public long getRid() {
        return mRid != null && mRid.length() != 0 ? Long.parseLong(mRid) : 0;
    }

    public RoomInfo getRoomInfo() {
        return mRoomInfo;
    }

    public boolean isConnected() {
        return mIsConnected;
    }

    /**
     * The listener is queued even while an entry is in progress, so a second caller receives the
     * same outcome as the first; timeout is in milliseconds, as Handler.postDelayed expects.
     */
    public void enterRoom(final EnterRoomListener l, final int timeout) {
        if (l != null) {
            mEnterRoomListeners.add(l);
        }

        if (mIsEntering) {
            return;
        }

        mIsEntering = true;

        // The login request blocks, so it runs on its own thread and every result is posted back
        // to the main handler.
        new Thread(new Runnable() {
            public void run() {
                JSONObject paramsJson = new JSONObject();
                // On the first entry mRid is null and "curr_room_id" is left out of the request.
                if (mRid != null) {
                    try {
                        paramsJson.put("curr_room_id", mRid);
                    } catch (JSONException e) {}
                }
                final PageDataInfo.AudioChatLoginInfo loginInfo = ServiceUtils.audioChatLogin(paramsJson);

                if (loginInfo == null) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            onEnterRoomComplete(false, "", 0);
                        }
                    });
                } else {
                    final String msg = loginInfo.msg == null ? "" : loginInfo.msg;

                    // A nonzero code is reported as failure, with the server's message and code
                    // passed through unchanged.
                    if (loginInfo.code != 0) {
                        mHandler.post(new Runnable() {
                            public void run() {
                                onEnterRoomComplete(false, msg, loginInfo.code);
                            }
                        });
                    } else {
                        // Saved so that re-entry into the room already subscribed can be detected
                        // below.
                        String prevRid = mRid;
                        // mRid changes only when every one of these fields is present and roomId
                        // is non-empty; otherwise it keeps its earlier value, and entry fails just
                        // when no room was ever set.
                        if (loginInfo != null
                                && loginInfo.roomId != null
                                && loginInfo.tencentSig != null
                                && loginInfo.tencentAccType != null
                                && loginInfo.tencentAppId3rd != null
                                && loginInfo.tencentAppId != null
                                && loginInfo.roomId.length() > 0
                                && loginInfo.myRoleInfo != null) {
                            mRid = loginInfo.roomId;
                        }

                        if (mRid == null) {
                            mHandler.post(new Runnable() {
                                public void run() {
                                    onEnterRoomComplete(false, msg, loginInfo.code);
                                }
                            });
                        } else {
                            // The "data.result" object of the raw reply becomes the custom payload
                            // sent with "subscribe".
                            JSONQuery jq = new JSONQuery(loginInfo.resultStr);
                            JSONObject jsonObject = (JSONObject)jq.get("data.result");
                            if (jsonObject != null && jsonObject.has("topics")) { // the 'topics' field is not sent with the subscribe request
                                jsonObject.remove("topics");
                            }

                            if (jsonObject == null) {
                                mHandler.post(new Runnable() {
                                    public void run() {
                                        onEnterRoomComplete(false, "", loginInfo.code);
                                    }
                                });
                            } else {
                                // For example a roomId of "1024" gives rid 1024.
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

                                // Already subscribed to the same room: only the room info is
                                // refreshed, and success is reported at once without a new
                                // "subscribe". Success on any other entry comes only from the
                                // subscribe ack.
                                if (mEntered && mRid.equals(prevRid)) {
                                    mHandler.post(new Runnable() {
                                        public void run() {
                                            onEnterRoomComplete(true, "", loginInfo.code);
                                        }
                                    });
                                } else {
                                    mEntered = true;

                                    // With a timeout of 0 or less no timer is set, and the attempt
                                    // waits for the ack with no limit.
                                    if (timeout > 0) {
                                        mHandler.postDelayed(mEnterRoomTimeoutRunnable, timeout);
                                    }

                                    // Calls the private overload; when the socket is down it sends
                                    // nothing, and mConnectListener subscribes once a connection
                                    // succeeds.
                                    enterRoom(jsonObject.toString());
                                }
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * mEntered is cleared before sending, so the next enterRoom subscribes again even if this emit
     * fails; returns the emit result, or false when there is no connection or an exception occurs.
     */
    public boolean leaveRoom() {
        boolean result = false;
        mEntered = false;
        if (mSio != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("rid", mRid);
                result = mSio.emit("unsubscribe", json.toString());
            } catch (Exception e) { }
        }

        return result;
    }

    public interface UpdateTopicListener {
        void onFinish(boolean result);
    }
    /**
     * Asks the server to switch topic, then broadcasts "update slide" with idx set to topicId; the
     * listener gets false when the reply carries no myRoleInfo, and is not called if an exception
     * is thrown.
     */
    public void updateTopic(final int topicId, final UpdateTopicListener l) {
        if (mSio == null) {
            return;
        }

        new Thread(new Runnable() {
            public void run() {
                try {
                    boolean result = false;
                    JSONObject paramsJson = new JSONObject();
                    paramsJson.put("room_id", mRid);
                    paramsJson.put("curr_theme_id", topicId);
                    PageDataInfo.AudioChatChangeTopicInfo info = ServiceUtils.audioChatChangeTopic(paramsJson);
                    if (info != null && info.myRoleInfo != null) {
                        mRoomInfo.myRole = info.myRoleInfo;
                        if (info.otherRoles != null) {
                            mRoomInfo.otherRoles = info.otherRoles;
                        }

                        // The current topic becomes the first loaded topic whose id equals the
                        // reply's topicId; with no match it is left as it was.
                        if (mRoomInfo.topics != null && info.topicId != null && mRoomInfo.topics.size() > 0) {
                            for (PageDataInfo.TopicInfo topicInfo : mRoomInfo.topics) {
                                if (topicInfo.id != null && topicInfo.id.equals(info.topicId)) {
                                    mRoomInfo.topic = topicInfo;
                                    break;
                                }
                            }
                        }

                        result = true;

                        JSONQuery jq = new JSONQuery(info.resultStr);
                        JSONObject jsonObject = (JSONObject)jq.get("data.result");

                        JSONObject json = new JSONObject();
                        json.put("rid", mRid);
                        json.put("idx", topicId);
                        if (jsonObject != null) {
                            json.put("custom", jsonObject.toString());
                        }
                        // Other clients read idx and pass it on to onUpdateTopic, and the custom
                        // string carries the server result they parse for roles.
                        mSio.emit("update slide", json.toString(), null);
                    }

                    final boolean ok = result;
                    mHandler.post(new Runnable() {
                        public void run() {
                            if (l != null) {
                                l.onFinish(ok);
                            }
                        }
                    });
                } catch (Exception e) {}
            }
        }).start();
    }

    public interface EnterRoomListener {
        void onEnterRoom(boolean result, String msg, int code);
        void onLockUI(boolean lock);
    }

    public interface OnRoomConnectListener {
        void onConnected();
        void onDisconnected();
    }

    public interface OnRoomStateListener {
        void onUserJoin(String userId, String userName, int userCount);
        void onUserLeft(String userId, String userName, int userCount);
        void onUpdateTopic(int topicId);
    }

    /**
     * After close no socket events reach this object, and enterRoom does not attach the handlers
     * again, so later entries will never see an ack.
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
     * Sends rid with the custom string; org.json's put with a null value removes the key, so the
     * reconnect path subscribes with rid alone.
     */
    private void enterRoom(String jsonStr) {
        if (!mSio.isConnected()) {
            return;
        }

        try {
            JSONObject json = new JSONObject();
            json.put("rid", mRid);
            json.put("custom", jsonStr);
            mSio.emit("subscribe", json.toString(), null);
        } catch (Exception e) {}
    }

    /**
     * Runs on the main thread; clearing the list and the flag lets the next enterRoom start a
     * fresh login.
     */
    private void onEnterRoomComplete(boolean result, String msg, int code) {
        for (EnterRoomListener l : mEnterRoomListeners) {
            l.onEnterRoom(result, msg, code);
        }
        mEnterRoomListeners.clear();
        mIsEntering = false;
    }

    /**
     * The payload holds rid, idx and a custom JSON string that in turn holds room_id,
     * curr_theme_id and a userinfo array.
     */
    private Emitter.Listener mUpdateTopicListener = new Emitter.Listener() {
        public void call(Object... args) {
			PLog.out("hwq", "update slide");
            if (args == null || args.length <= 0) {
                return;
            }

            JSONQuery jq = new JSONQuery(args[0].toString());
            final String rid = jq.getString("rid");
            final int index = jq.getInt("idx");
            String jsonStr = jq.getString("custom");
            jq = new JSONQuery(jsonStr);
            String topicId = jq.getString("curr_theme_id");
            String roomId = jq.getString("room_id");
            JSONQuery[] roles = jq.getJSONQueryArray("userinfo");

            // Events naming another room are dropped; an absent or empty room_id is accepted.
            if (roomId != null && roomId.length() > 0) {
                if (!roomId.equals(mRid)) {
                    return;
                }
            }

            if (roles == null || roles.length == 0) {
                return;
            }

            // Each role with seat >= 0 and a non-empty user_id goes to myRole when it is the
            // logged-in user and to otherRoles otherwise; a missing seat reads as -1 and is
            // skipped. For example, seats 0 (self) and 1 (other) give myRole plus one other role.
            String myId = Configure.getLoginUid();
            PageDataInfo.RoleInfo myRole = null;
            ArrayList<PageDataInfo.RoleInfo> otherRoles = new ArrayList<PageDataInfo.RoleInfo>();
            for (JSONQuery role : roles) {
                PageDataInfo.RoleInfo roleInfo = new PageDataInfo.RoleInfo();
                roleInfo.icon = role.getString("avatar");
                roleInfo.name = role.getString("role");
                roleInfo.site = role.getInt("seat", -1);
                roleInfo.id = role.getString("user_id");
                if (roleInfo.site >= 0 && roleInfo.id != null && roleInfo.id.length() > 0) {
                    if (myId != null && myId.equals(roleInfo.id)) {
                        myRole = roleInfo;
                    } else {
                        otherRoles.add(roleInfo);
                    }
                }
            }

            if (myRole != null) {
                mRoomInfo.myRole = myRole;
            }
            // The list is replaced even when the logged-in user is absent from userinfo.
            if (otherRoles != null) {
                mRoomInfo.otherRoles = otherRoles;
            }

            if (mRoomInfo.topics != null && topicId != null && mRoomInfo.topics.size() > 0) {
                for (PageDataInfo.TopicInfo topicInfo : mRoomInfo.topics) {
                    if (topicInfo.id != null && topicInfo.id.equals(topicId)) {
                        mRoomInfo.topic = topicInfo;
                        break;
                    }
                }
            }

            // The listener hears of the change only when the logged-in user is seated and the
            // outer rid matches the current room.
            if (myRole != null && rid != null && rid.equals(mRid)) {
                mHandler.post(new Runnable() {
                    public void run() {
                        if (mOnRoomStateListener != null) {
                            mOnRoomStateListener.onUpdateTopic(index);
                        }
                    }
                });
            }
        }
    };

    /**
     * The payload holds uid, user_name, user_count and a custom string shaped like the one in
     * "update slide".
     */
    private Emitter.Listener mUserJoinListener = new Emitter.Listener() {
        public void call(Object... args) {
			PLog.out("hwq", "user joined");
            if (args == null || args.length <= 0) {
                return;
            }

            JSONQuery json = new JSONQuery(args[0].toString());
            final String uid = json.getString("uid");
            final String unm = json.getString("user_name");
            String jsonStr = json.getString("custom");
            JSONQuery jq = new JSONQuery(jsonStr);
            String callId = jq.getString("room_id");
            JSONQuery[] roles = jq.getJSONQueryArray("userinfo");

            if (callId != null && callId.length() > 0) {
                if (!callId.equals(mRid)) {
                    return;
                }
            }

            if (roles == null || roles.length == 0) {
                return;
            }

            String myId = Configure.getLoginUid();
            PageDataInfo.RoleInfo myRole = null;
            ArrayList<PageDataInfo.RoleInfo> otherRoles = new ArrayList<PageDataInfo.RoleInfo>();
            for (JSONQuery role : roles) {
                PageDataInfo.RoleInfo roleInfo = new PageDataInfo.RoleInfo();
                roleInfo.icon = role.getString("avatar");
                roleInfo.name = role.getString("role");
                roleInfo.site = role.getInt("seat", -1);
                roleInfo.id = role.getString("user_id");
                if (roleInfo.site >= 0 && roleInfo.id != null && roleInfo.id.length() > 0) {
                    if (myId != null && myId.equals(roleInfo.id)) {
                        myRole = roleInfo;
                    } else {
                        otherRoles.add(roleInfo);
                    }
                }
            }

            // Unlike "update slide", nothing is stored unless the logged-in user appears in
            // userinfo; otherwise the event, user_count included, is ignored.
            if (myRole != null) {
                mRoomInfo.myRole = myRole;
                mRoomInfo.otherRoles = otherRoles;
                mRoomInfo.userNumber = json.getInt("user_count");

                mHandler.post(new Runnable() {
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
     * Removes the first other role whose id equals uid, stores the new count, and notifies whether
     * or not a role matched.
     */
    private Emitter.Listener mUserLeftListener = new Emitter.Listener() {
        public void call(Object... args) {
			PLog.out("hwq", "user left");
            if (args == null || args.length <= 0) {
                return;
            }

            JSONQuery jq = new JSONQuery(args[0].toString());
            final String uid = jq.getString("uid");
            final String unm = jq.getString("user_name");

            for (PageDataInfo.RoleInfo role : mRoomInfo.otherRoles) {
                if (role.id.equals(uid)) {
                    mRoomInfo.otherRoles.remove(role);
                    break;
                }
            }

            mRoomInfo.userNumber = jq.getInt("user_count");

            mHandler.post(new Runnable() {
                public void run() {
                    if (mOnRoomStateListener != null) {
                        mOnRoomStateListener.onUserLeft(uid, unm, mRoomInfo.userNumber);
                    }
                }
            });
        }
    };

    private SocketIOConnection.ConnectListener mConnectListener = new SocketIOConnection.ConnectListener() {

        @Override
        public void onConnectLost(boolean manual) {
			// mEntered is left as it is, so leaving a room still needs leaveRoom or close after a
			// drop.
			mIsConnected = false;
            mHandler.post(new Runnable() {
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

        @Override
        public void onConnected(boolean success) {
            // After each successful (re)connect the current room is subscribed again, and its ack
            // reports the connection through onConnected.
            if (success) {
                enterRoom(null);
            }
        }
    };

    /**
     * Acknowledges a "subscribe"; user_count is stored before the rid check, so it changes even
     * when the ack names another room.
     */
    private Emitter.Listener mSubscribeListener = new Emitter.Listener() {
        public void call(Object... args) {
			PLog.out("hwq", "subscribe ack");
            if (args == null || args.length <= 0) {
                return;
            }

            JSONQuery jq = new JSONQuery(args[0].toString());
            mRoomInfo.userNumber = jq.getInt("user_count");
            String rid = jq.getString("rid");
            // Only an ack for the current room completes entry: it cancels the timeout, reports
            // success with code 0 to every waiting caller, then tells the connect listener.
            if (rid != null && rid.equals(mRid)) {
                mIsConnected = true;

                mHandler.removeCallbacks(mEnterRoomTimeoutRunnable);
                mHandler.post(new Runnable() {
                    public void run() {
                        onEnterRoomComplete(true, "", 0);
                        if (mOnRoomConnectListener != null) {
                            mOnRoomConnectListener.onConnected();
                        }
                    }
                });
            }
        }
    };
}
