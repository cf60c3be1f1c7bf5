/*
 * Manages the client side of one MQTT-backed audio chat room. enterRoom logs in through
 * ServiceUtils.audioChatLogin on a worker thread, fills the shared RoomInfo, subscribes to
 * chatroom/<rid>, and then publishes a user_join state message whose payload is RoomInfo
 * serialized to JSON. Incoming messages for the current room id rebuild or trim the seat list and
 * are relayed to OnRoomStateListener through mHandler on the main thread. updateTopic and
 * leaveMqttRoom also work off the main thread, then publish change_theme or user_left messages.
 * Enter listeners are queued while a login is in flight, and onEnterRoomComplete answers them
 * together and clears the queue.
 */
package com.velrivex.socketiochat;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.velrivex.common.mqtt_v2.MQTTChat;
import com.velrivex.common.mqtt_v2.MQTTConnection;
import com.velrivex.common.mqtt_v2.entity.MQTTChatMsg;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.utils.JSONQuery;
import com.garnefen.circle.Configure;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are written from worker threads, MQTT callbacks and the main thread. mHandler is bound to
 * the main looper, and this class always posts through it when it calls an enter, leave or
 * room-state listener.
 */
public class MQTTAudioRoom {
    /**
     * Set once a login succeeds and the subscribe is attempted, and cleared by leaveMqttRoom or
     * close. While it is set, a further successful login reports success without subscribing
     * again.
     */
    private boolean mEntered = false;
    /**
     * Set on the main thread only after the subscribe has succeeded and the entry has not already
     * timed out.
     */
    private boolean mIsConnected = false;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Prevents parallel logins. While it is true, enterRoom only queues its listener, and
     * onEnterRoomComplete resets it.
     */
    private boolean mIsEntering = false;

    /**
     * Every listener passed to enterRoom during one login waits here until that login finishes.
     */
    private ArrayList<EnterRoomListener> mEnterRoomListeners = new ArrayList<>();

    /**
     * Snapshot of the room shared by login, incoming room messages and topic changes. getRoomInfo
     * returns this same mutable instance, so callers see later updates to its fields.
     */
    public static class RoomInfo {
        public PageDataInfo.RoleInfo myRole;
        public PageDataInfo.TopicInfo topic;
        public long rid;
        /**
         * Copied from the login response and serialized as countdown in outgoing payloads.
         */
        public int countdownForChangeTopic;

        public String tencentSig;
        public String tencentAppId;
        public String tencentAppId3rd;
        public String tencentAccType;

        /**
         * Taken from the userinfo array length on user_join, then from user_count or a decrement
         * of one when someone leaves.
         */
        public int userNumber;
        public ArrayList<PageDataInfo.RoleInfo> otherRoles = new ArrayList<>();
        public ArrayList<PageDataInfo.TopicInfo> topics = new ArrayList<>();

        /**
         * Builds the JSON sent as roomInfos in join, leave and change_theme messages. It returns
         * null when there is no current topic or when a JSONException is thrown. Example: rid 42,
         * current topic id 7, myRole in seat 1 and one other role in seat 2 give room_id 42,
         * curr_theme_id 7, a userinfo array with the seat-1 entry first, and a topics array
         * listing every known topic.
         */
        public String getRoomInfo(){
            JSONObject  roomInfo = new JSONObject();
            try {
                roomInfo.put("countdown",countdownForChangeTopic);
                roomInfo.put("room_id",rid);
                // Without a current topic, no payload is produced, and the send methods then
                // assign null to roomInfos.
                if (topic==null)
                    return null;
                roomInfo.put("curr_theme_id",topic.id);
                JSONArray userinfo = new JSONArray();
                // The local user's entry is written before otherRoles. It uses the same keys that
                // mOnReceiveListener parses: seat, user_id, avatar, user_idents.kol and role.
                if (myRole!=null) {
                    JSONObject userjs = new JSONObject();
                    userjs.put("seat", myRole.site);
                    userjs.put("user_id", myRole.id);
                    userjs.put("avatar", myRole.icon);
                    JSONObject user_idents = new JSONObject();
                    // Encoded as 1 or 0 because the receiving side tests getInt("user_idents.kol",
                    // 0) == 1.
                    user_idents.put("kol",myRole.isKol?1:0);
                    userjs.put("user_idents",user_idents);
                    userjs.put("role", myRole.name);
                    userinfo.put(userjs);
                }
                // Other seated users get exactly the same entry shape, so a receiver cannot tell
                // them apart from the sender except by user_id.
                for (PageDataInfo.RoleInfo roleInfo:otherRoles) {
                    JSONObject userjs = new JSONObject();
                    userjs.put("seat", roleInfo.site);
                    userjs.put("user_id", roleInfo.id);
                    userjs.put("avatar", roleInfo.icon);
                    JSONObject user_idents = new JSONObject();
                    user_idents.put("kol",roleInfo.isKol?1:0);
                    userjs.put("user_idents",user_idents);
                    userjs.put("role", roleInfo.name);
                    userinfo.put(userjs);
                }
                roomInfo.put("userinfo",userinfo);
                JSONArray topicsJS = new JSONArray();
                // Each topic is written as theme_id plus name, taken from TopicInfo.id and title.
                for (PageDataInfo.TopicInfo topicInfo:topics) {
                    JSONObject topic_js = new JSONObject();
                    topic_js.put("theme_id",topicInfo.id);
                    topic_js.put("name",topicInfo.title);
                    topicsJS.put(topic_js);
                }
                roomInfo.put("topics",topicsJS);
                return roomInfo.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;

        }
    }

    /**
     * Returns 0 before any room id is known. A non-numeric mRid would make Long.parseLong throw
     * NumberFormatException.
     */
    public long getRid() {
        return TextUtils.isEmpty(mRid)?0:Long.parseLong(mRid);
    }

    /**
     * Room id as a string. It is assigned only from a complete login response and is sent back as
     * curr_room_id on later logins. It is also the topic suffix, the stat_id of outgoing messages
     * and the filter for incoming ones.
     */
    private String mRid;

    /**
     * onEnterRoom receives the overall result, the server message (or an empty string) and the
     * login code, which is 0 for local failures such as a timeout.
     */
    public interface EnterRoomListener{
        void onEnterRoom(boolean result, String errorMessage, int code);
        void onLockUI(boolean lock);
    }
    /**
     * Replaced on every leaveMqttRoom call. It is read later, from the send callbacks in
     * sendLeftMsg.
     */
    private LeaveRoomListener leaveRoomListener;
    public interface LeaveRoomListener{
        void onLeaveRoom(boolean result, String errorMessage, int code);
        void onLockUI(boolean lock);
    }

    public interface OnRoomConnectListener {
        void onConnected();
        void onDisconnected();
    }

    /**
     * Driven by mOnReceiveListener. userCNT is mRoomInfo.userNumber, and onUpdateTopic is always
     * given 0 by this class.
     */
    public interface OnRoomStateListener {
        void onUserJoin(String userId, String userName, int userCNT);
        void onUserLeft(String userId, String userName, int userCNT);
        void onUpdateTopic(int time);
    }

    private OnRoomConnectListener mOnRoomConnectListener;
    private OnRoomStateListener mOnRoomStateListener;

    /**
     * Never reassigned, so holders of getRoomInfo keep a reference to the live state.
     */
    private RoomInfo mRoomInfo = new RoomInfo();

    /**
     * Registered only after a successful subscribe, and removed again in leaveMqttRoom.
     */
    private MQTTConnection.ConnectListener mConnectListener = new MQTTConnection.ConnectListener() {
        @Override
        public void onConnecting() {

        }

        @Override
        public void onConnected(boolean reconnect) {

        }

        @Override
        public void onConnectLost(boolean forceOffline) {

        }

        // The room listener is called directly here, without mHandler, so onDisconnected runs on
        // whatever thread MQTTChat uses for this callback.
        @Override
        public void onAutoReconnecting() {
            if(null != mOnRoomConnectListener) {
                mOnRoomConnectListener.onDisconnected();
            }
        }

        @Override
        public void onAutoReconnected(boolean reconnect) {

        }
    };

    /**
     * Acts only on messages whose stat_id equals mRid and that match one of four cases: a
     * user_join state, a user_left state, a left action or a change_theme state. RoomInfo is
     * mutated on the delivering thread, and only the listener notification is posted to the main
     * thread.
     */
    private MQTTChat.OnReceiveListener mOnReceiveListener = new MQTTChat.OnReceiveListener() {
        @Override
        public void onReceivedMsg(MQTTChatMsg msg) {
            // Null messages and messages for other rooms are ignored, because mRid is compared
            // against stat_id before the type is examined.
            if(null != msg && mRid.equals(msg.stat_id)) {
                if("chatroom_state".equals(msg.type) && "user_join".equals(msg.room_state)) {
                    //用户加入房间
                    JSONQuery dada=new JSONQuery(msg.roomInfos);
                    // A missing or empty room_id in the payload is accepted; only a different
                    // non-empty room_id drops the message.
                    String rid=dada.getString("room_id");
                    final String userId=msg.user_id;
                    JSONQuery[] roles=dada.getJSONQueryArray("userinfo");

                    if(rid!=null && rid.length()>0  && !rid.equals(mRid))
                        return;
                    // A payload without userinfo entries leaves RoomInfo unchanged.
                    if(roles==null || roles.length==0)
                        return;
                    final String myUid=Configure.getLoginUid();
                    final ArrayList<PageDataInfo.RoleInfo> list=new ArrayList<PageDataInfo.RoleInfo>();
                    PageDataInfo.RoleInfo myRole=null;
                    // Entries with no seat (defaulting to -1) or an empty user_id are skipped, and
                    // the entry matching the login uid becomes myRole. Example: entries for A in
                    // seat 0, the local user in seat 1, and B without a seat yield myRole as the
                    // local user and otherRoles as [A].
                    for(JSONQuery json:roles){
                        PageDataInfo.RoleInfo role=new PageDataInfo.RoleInfo();
                        role.icon=json.getString("avatar");
                        role.name=json.getString("role");
                        role.site=json.getInt("seat",-1);
                        role.id=json.getString("user_id");
                        role.isKol=json.getInt("user_idents.kol",0)==1;
                        if(role.site<0 || role.id==null || role.id.length()<=0)
                            continue;
                        if(myUid!=null && myUid.equals(role.id))
                            myRole=role;
                        else
                            list.add(role);
                    }
                    mRoomInfo.myRole=myRole;
                    mRoomInfo.otherRoles=list;
                    // Counts every userinfo entry, including skipped ones, so the example above
                    // gives 3, not 2.
                    mRoomInfo.userNumber=roles.length;
                    // When the payload does not contain the local user, RoomInfo is still replaced
                    // (myRole becomes null), but onUserJoin is not raised.
                    if(myRole==null)
                        return;
                    // The joiner's id comes from msg.user_id, while the name reported is the local
                    // user's role name from this payload.
                    final int userNumber=mRoomInfo.userNumber;
                    final String userTopicName=myRole.name;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(null != mOnRoomStateListener) {
                                mOnRoomStateListener.onUserJoin(userId, userTopicName, userNumber);
                            }
                        }
                    });
                } else if("chatroom_state".equals(msg.type) && "user_left".equals(msg.room_state)) {
                    //用户离开房间
                    JSONQuery roomInfo = new JSONQuery(msg.roomInfos);
                    final String uid = msg.user_id;
                    // Breaking right after remove stops the for-each from advancing over the
                    // modified list, which would throw ConcurrentModificationException.
                    for (PageDataInfo.RoleInfo roleInfo:mRoomInfo.otherRoles) {
                        if (roleInfo.id.equals(uid)){
                            mRoomInfo.otherRoles.remove(roleInfo);
                            break;
                        }
                    }
                    // The count comes from the server's user_count when present, otherwise the local
                    // count is decremented like the chatroom_action "left" branch below.
                    mRoomInfo.userNumber = roomInfo.getInt("user_count", mRoomInfo.userNumber - 1);
                    // The runnable reads mRoomInfo.userNumber when it runs, not when it is posted,
                    // so any change made before then is what gets reported.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(null != mOnRoomStateListener) {
                                mOnRoomStateListener.onUserLeft(uid, "",mRoomInfo.userNumber);
                            }
                        }
                    });
                } else if("chatroom_action".equals(msg.type) && "left".equals(msg.action)) {
                    //房间内其它玩家离开
                    final String uid = msg.user_id;
                    // Same remove-then-break pattern as the user_left case, for the same reason.
                    for (PageDataInfo.RoleInfo roleInfo:mRoomInfo.otherRoles) {
                        if (roleInfo.id.equals(uid)){
                            mRoomInfo.otherRoles.remove(roleInfo);
                            break;
                        }
                    }
                    // Decrements by one for every left action, even when uid was not found in
                    // otherRoles.
                    --mRoomInfo.userNumber;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(null != mOnRoomStateListener) {
                                mOnRoomStateListener.onUserLeft(uid, "",mRoomInfo.userNumber);
                            }
                        }
                    });
                } else if("chatroom_state".equals(msg.type) && "change_theme".equals(msg.room_state)) {
                    //房间话题更新
                    JSONQuery dada=new JSONQuery(msg.roomInfos);
                    // change_theme carries the whole seat list again, along with the id of the
                    // newly chosen topic.
                    final String id=dada.getString("curr_theme_id");
                    String rid=dada.getString("room_id");
                    JSONQuery[] roles=dada.getJSONQueryArray("userinfo");

                    // Uses the same room and empty-list filters as user_join.
                    if (rid!=null&&rid.length()>0&&!rid.equals(mRid))
                        return;
                    if(roles==null||roles.length==0)
                        return;

                    String myUid=Configure.getLoginUid();
                    PageDataInfo.RoleInfo myRole=null;
                    ArrayList<PageDataInfo.RoleInfo> list=new ArrayList<PageDataInfo.RoleInfo>();
                    for(JSONQuery json:roles){
                        PageDataInfo.RoleInfo role=new PageDataInfo.RoleInfo();
                        role.icon=json.getString("avatar");
                        role.name=json.getString("role");
                        role.site=json.getInt("seat",-1);
                        role.id=json.getString("user_id");
                        role.isKol=json.getInt("user_idents.kol",0)==1;
                        if(role.site<0 || role.id==null || role.id.length()<=0)
                            continue;
                        if(myUid!=null && myUid.equals(role.id))
                            myRole=role;
                        else
                            list.add(role);
                    }
                    // Unlike user_join, a payload without the local user keeps the previous
                    // myRole. otherRoles is replaced by the parsed list, which can be empty.
                    if (myRole!=null) {
                        mRoomInfo.myRole = myRole;
                    }
                    if (list!=null) {
                        mRoomInfo.otherRoles = list;
                    }
                    // The current topic changes only when curr_theme_id matches a topic already in
                    // mRoomInfo.topics; an unknown id leaves topic as it was.
                    if (mRoomInfo.topics!=null&&id != null && mRoomInfo.topics!= null && mRoomInfo.topics.size() > 0) {
                        for (PageDataInfo.TopicInfo topic : mRoomInfo.topics) {
                            if (topic.id != null && topic.id.equals(id)) {
                                mRoomInfo.topic = topic;
                                break;
                            }
                        }
                    }
                    // Notifies only when the payload includes the local user and explicitly names
                    // this room. An empty room_id, accepted above, updates RoomInfo silently.
                    if (myRole!=null&&rid!=null&&rid.equals(mRid)) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != mOnRoomStateListener) {
                                    mOnRoomStateListener.onUpdateTopic(0);
                                }
                            }
                        });
                    }
                }
            }
        }

        @Override
        public void onReceivedHistoryMsg(MQTTChatMsg[] msgs) {

        }
    };

    /**
     * Runs on the main thread when the enter timeout expires. close leaves and unsubscribes
     * because mEntered is already set, and every queued listener is then failed with code 0.
     */
    private Runnable mEnterRoomTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            close();
            onEnterRoomComplete(false, "", 0);
        }
    };

    /**
     * Queues l and starts a login thread unless one is already running, in which case l simply
     * waits for that login's result. timeout is in milliseconds for postDelayed, and a value of 0
     * or less disables it.
     */
    public void enterRoom(EnterRoomListener l, final int timeout) {
        if(null != l) {
            mEnterRoomListeners.add(l);
        }
        if(mIsEntering) {
            return;
        }
        mIsEntering = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The first entry sends an empty object; later entries pass the known room id as
                // curr_room_id.
                JSONObject mapParams = new JSONObject();
                if(null!=mRid){
                    try {
                        mapParams.put("curr_room_id",mRid);
                    } catch (JSONException e) {

                    }
                }
                // Blocking call made on this worker thread. A null result ends in failure with
                // code 0.
                final PageDataInfo.AudioChatLoginInfo loginInfo = ServiceUtils.audioChatLogin(mapParams);
                if(loginInfo != null) {
                    String errorMsg = loginInfo.msg == null? "" : loginInfo.msg;
                    // A non-zero code fails the entry with the server's message and code.
                    if(loginInfo.code != 0) {
                        final String s = errorMsg;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onEnterRoomComplete(false, s, loginInfo.code);
                            }
                        });
                    } else {
                        // mRid is replaced only when the room id, all four tencent fields and
                        // myRoleInfo are present. Otherwise an id from an earlier login is kept,
                        // and entry continues with it.
                        if(null != loginInfo && null != loginInfo.roomId && null!=loginInfo.tencentSig
                                &&null!=loginInfo.tencentAccType &&null!=loginInfo.tencentAppId3rd
                                && null!=loginInfo.tencentAppId
                                &&loginInfo.roomId.length() > 0 && null!=loginInfo.myRoleInfo) {
                            mRid = loginInfo.roomId;
                        }
                        // With no room id at all, entry fails with the message and code from the
                        // response.
                        if(null == mRid) {
                            final String s = errorMsg;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onEnterRoomComplete(false, s, loginInfo.code);
                                }
                            });
                        } else {
                            // A missing data.result object fails the entry even though the code is
                            // 0.
                            JSONObject json = (JSONObject)new JSONQuery(loginInfo.resultStr).get("data.result");
                            if(null!=json) {
                                if (json.has("topics")) {
                                    json.remove("topics");
                                }
                            }
                            if (json==null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onEnterRoomComplete(false, "", loginInfo.code);
                                    }
                                });
                            }else {
                                // RoomInfo is overwritten on this worker thread. otherRoles and
                                // topics take the response's lists as they are.
                                mRoomInfo.rid=Long.parseLong(mRid);
                                mRoomInfo.otherRoles=loginInfo.otherRoles;
                                mRoomInfo.myRole=loginInfo.myRoleInfo;
                                mRoomInfo.topic=loginInfo.topic;
                                mRoomInfo.topics=loginInfo.topics;
                                mRoomInfo.countdownForChangeTopic=loginInfo.countdownForChangeTopic;
                                mRoomInfo.tencentSig=loginInfo.tencentSig;
                                mRoomInfo.tencentAppId=loginInfo.tencentAppId;
                                mRoomInfo.tencentAppId3rd =loginInfo.tencentAppId3rd;
                                mRoomInfo.tencentAccType=loginInfo.tencentAccType;

                                // Already entered: the earlier subscription and listeners stay in
                                // place, and success is reported without sending user_join again.
                                if(mEntered) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            onEnterRoomComplete(true, "", loginInfo.code);
                                        }
                                    });
                                } else {
                                    mEntered = true;
                                    // The timeout is armed before subscribing and cancelled on the
                                    // main thread only when the subscribe succeeds before it fires.
                                    // When enterMqttRoom returns false nothing is posted here, so
                                    // the timeout runnable is what reports failure.
                                    if(timeout > 0) {
                                        mHandler.postDelayed(mEnterRoomTimeoutRunnable, timeout);
                                    }
                                    // When this returns false, nothing is posted, and only the
                                    // timeout, if one was armed, reports failure.
                                    if(enterMqttRoom(mRid)) {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(!mEntered) {
                                                    // The timeout (or a close) has already left the
                                                    // room and unsubscribed through leaveMqttRoom.
                                                    return;
                                                }
                                                mIsConnected = true;
                                                mHandler.removeCallbacks(mEnterRoomTimeoutRunnable);
                                                // user_join is published from its own thread, so
                                                // sendMsg never runs on the main looper. Its payload
                                                // is whatever RoomInfo holds at that moment.
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        sendJoindMsg();
                                                    }
                                                }).start();
                                                // Success is reported before the receive and connect
                                                // listeners are registered, so room messages that
                                                // arrive in between are not handled.
                                                onEnterRoomComplete(true, "", 0);
                                                // The receive listener is registered under the
                                                // current room id.
                                                MQTTChat.getInstance().addReceiveListener(mOnReceiveListener, mRid);
                                                MQTTChat.getInstance().addConnectListener(mConnectListener);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // A null login result is reported as failure with an empty message and code 0.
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
     * Returns the shared instance rather than a copy.
     */
    public RoomInfo getRoomInfo() {
        return mRoomInfo;
    }

    /**
     * Subscribes to chatroom/<roomId> only when MQTTChat reports a connection. It makes no
     * connection attempt, so a disconnected client simply gets false.
     */
    private boolean enterMqttRoom(String roomId) {
        boolean mqttRes = false;
        if(MQTTChat.getInstance().isConnected()) {
            mqttRes = MQTTChat.getInstance().subTopic("chatroom/" + roomId);
        }
        if(!mqttRes) {
            return false;
        }
        return true;
    }

    public interface UpdateTopicListener{
        void onFinish(boolean success);
    }

    /**
     * Asks the server to switch mRid to topicIdx on a worker thread. A response with myRoleInfo
     * updates RoomInfo, publishes change_theme and reports true; any other response reports false.
     * An exception thrown anywhere in the body skips the callback, so l is not called.
     */
    public void updateTopic(final int topicIdx, final UpdateTopicListener l){
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success=false;
                try {
                    JSONObject mapParams = new JSONObject();
                    mapParams.put("room_id", mRid);
                    mapParams.put("curr_theme_id", topicIdx);
                    PageDataInfo.AudioChatChangeTopicInfo info = ServiceUtils.audioChatChangeTopic(mapParams);
                    if (info!=null&&info.myRoleInfo!=null) {
                        mRoomInfo.myRole = info.myRoleInfo;
                        // Roles are replaced only when the response carries them; myRole is always
                        // replaced on this path.
                        if (info.otherRoles!=null) {
                            mRoomInfo.otherRoles = info.otherRoles;
                        }
                        // As with incoming change_theme messages, the topic switches only to an
                        // entry already in mRoomInfo.topics.
                        if (mRoomInfo.topics!=null&&info.topicId != null && mRoomInfo.topics.size() > 0) {
                            for (PageDataInfo.TopicInfo topic : mRoomInfo.topics) {
                                if (topic.id != null && topic.id.equals(info.topicId)) {
                                    mRoomInfo.topic = topic;
                                    break;
                                }
                            }
                        }
                        success = true;
                        JSONObject json = (JSONObject)new JSONQuery(info.resultStr).get("data.result");
                        JSONObject msg = new JSONObject();
                        msg.put("rid", mRid);
                        msg.put("idx", topicIdx);
                        if(json != null) {
                            msg.put("custom", json.toString());
                        }
                        // The change_theme payload is built from RoomInfo after the updates above,
                        // so it already names the new topic and roles.
                        sendTopicdMsg();
                    }
                    final boolean ok = success;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(null != l) {
                                l.onFinish(ok);
                            }
                        }
                    });
                } catch (Exception e){
                }
            }
        }).start();
    }

    /**
     * Publishes a change_theme state message in the form parsed by the change_theme case of
     * mOnReceiveListener. The send outcome is ignored.
     */
    private void sendTopicdMsg() {
        MQTTChatMsg mMsg = new MQTTChatMsg();
        // Timestamp in whole seconds since the epoch.
        mMsg.time = System.currentTimeMillis() / 1000;
        mMsg.stat_id = mRid;
        mMsg.stat_from = "chatroom";
        mMsg.type = "chatroom_state";
        mMsg.room_state = "change_theme";
        mMsg.user_id = Configure.getLoginUid();
        mMsg.roomInfos = mRoomInfo.getRoomInfo();
        MQTTChat.getInstance().sendMsg(mMsg, new MQTTChat.SendMsgCallback() {
            @Override
            public void onProgress(long current, long total) {

            }

            @Override
            public void onSuccess(MQTTChatMsg msg) {
            }

            @Override
            public void onFailure(MQTTChatMsg msg) {
            }
        });
    }

    /**
     * Publishes user_join with the current RoomInfo. roomInfos is null when no topic is set, and
     * the send outcome is ignored.
     */
    private void sendJoindMsg() {
        MQTTChatMsg mMsg = new MQTTChatMsg();
        mMsg.time = System.currentTimeMillis() / 1000;
        mMsg.stat_id = mRid;
        mMsg.stat_from = "chatroom";
        mMsg.type = "chatroom_state";
        mMsg.room_state = "user_join";
        mMsg.user_id = Configure.getLoginUid();
        mMsg.roomInfos = mRoomInfo.getRoomInfo();
        MQTTChat.getInstance().sendMsg(mMsg, new MQTTChat.SendMsgCallback() {
            @Override
            public void onProgress(long current, long total) {

            }

            @Override
            public void onSuccess(MQTTChatMsg msg) {
            }

            @Override
            public void onFailure(MQTTChatMsg msg) {
            }
        });
    }

    /**
     * Publishes user_left and reports the send result to leaveRoomListener on the main thread.
     */
    private void sendLeftMsg() {
        MQTTChatMsg mMsg = new MQTTChatMsg();
        mMsg.time = System.currentTimeMillis() / 1000;
        mMsg.stat_id = mRid;
        mMsg.stat_from = "chatroom";
        mMsg.type = "chatroom_state";
        mMsg.room_state="user_left";
        mMsg.user_id = Configure.getLoginUid();
        // Clearing myRole before serializing keeps the leaving user out of the payload's userinfo.
        // It also stays null in RoomInfo afterwards.
        mRoomInfo.myRole=null;
        mMsg.roomInfos = mRoomInfo.getRoomInfo();
        MQTTChat.getInstance().sendMsg(mMsg, new MQTTChat.SendMsgCallback() {
            @Override
            public void onProgress(long current, long total) {

            }

            @Override
            public void onSuccess(MQTTChatMsg msg) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(leaveRoomListener !=null){
                            leaveRoomListener.onLeaveRoom(true,"",0);
                        }
                    }
                });
            }

            @Override
            public void onFailure(MQTTChatMsg msg) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(leaveRoomListener !=null){
                            leaveRoomListener.onLeaveRoom(false,"",0);
                        }
                    }
                });

            }
        });
    }

    /**
     * Always reached through mHandler here, so it runs on the main thread. Clearing after the loop
     * answers each queued listener once, and resetting mIsEntering lets the next enterRoom start a
     * new login.
     */
    private void onEnterRoomComplete(boolean result, String errorMessage, int code) {
        for(EnterRoomListener l : mEnterRoomListeners) {
            l.onEnterRoom(result, errorMessage,code);
        }
        mEnterRoomListeners.clear();
        mIsEntering = false;
    }

    /**
     * Clears mEntered and detaches both MQTT listeners at once, then unsubscribes on a worker
     * thread. user_left is sent only if unSubTopic succeeds, so leaveRoomListener hears nothing
     * when unsubscribing fails.
     */
    public void leaveMqttRoom(LeaveRoomListener listener) {
        mEntered = false;
        leaveRoomListener = listener;
        MQTTChat.getInstance().removeReceiveListener(mOnReceiveListener);
        MQTTChat.getInstance().removeConnectListener(mConnectListener);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(MQTTChat.getInstance().unSubTopic("chatroom/" + mRid)) {
                    sendLeftMsg();
                }
            }
        }).start();
    }

    /**
     * Leaves without a listener only when entered; otherwise it just resets the flag. The enter
     * timeout relies on this to undo a subscription that succeeded too late.
     */
    public void close() {
        if(mEntered) {
            leaveMqttRoom(null);
        }
        mEntered = false;
    }

    public void setRoomConnectListener(OnRoomConnectListener l) {
        mOnRoomConnectListener = l;
    }

    /**
     * Posted runnables read this field when they run, so replacing it redirects events that were
     * already posted.
     */
    public void setRoomStateListener(OnRoomStateListener l) {
        mOnRoomStateListener = l;
    }
}
