/*
 * Plain data holder for one chat message, with string constants for the message kinds stored in
 * type, for room state kinds and for destination kinds. It also has integer codes for send status,
 * read status and direction. Fields are public and carry no behaviour, and the defaults make a new
 * message sent, unread and of no direction.
 */
package com.velrivex.common.mqtt_v2.entity;

public class MQTTChatMsg {
    public static final String MSG_TYPE_TEXT = "text";
    public static final String MSG_TYPE_IMAGE = "image";
    public static final String MSG_TYPE_SOUND = "sound";
    public static final String MSG_TYPE_VIDEO = "video";
    public static final String MSG_TYPE_FILE = "file";
    public static final String MSG_TYPE_CUSTOM = "custom";
    public static final String MSG_TYPE_LOCATION = "location";
    public static final String MSG_TYPE_TIPS = "tips";
    public static final String MSG_TYPE_CARD = "card";
    public static final String MSG_TYPE_MERCHANDISE = "merchandise";
    public static final String MSG_TYPE_DRAFT = "draft";
    public static final String MSG_TYPE_SYSMSG = "sysmsg";
    public static final String MSG_TYPE_FORCE_OFFLINE = "force_offline";
    public static final String MSG_TYPE_CHAT_ROOM_STATE = "chatroom_state";
    public static final String MSG_TYPE_CHAT_ROOM_ACTION = "chatroom_action";
    public static final String MSG_TYPE_ANNOUNCE = "announce";
    public static final String MSG_TYPE_BACKGROUND = "android_notify";
    public static final String MSG_TYPE_SYSTEM_NOTIFY = "system_notify";
    /**
     * Room state kinds; MQTTStateMsg declares the same strings, and the two sets stay identical.
     */
    public static final String ROOM_STATE_TYPE_THEME = "change_theme";
    public static final String ROOM_STATE_TYPE_JOIN = "user_join";
    public static final String ROOM_STATE_TYPE_LEFT = "user_left";

    /**
     * Destination kinds, with the same values as in MQTTStateMsg.
     */
    public static final String MQTT_TO_CLIENT = "client";
    public static final String MQTT_TO_CHATROOM = "chatroom";
    public static final String MQTT_TO_GROUP = "group";

    /**
     * Values for sendStatus, which starts at STATUS_SENDOK.
     */
    public static final int STATUS_SENDOK = 1;
    public static final int STATUS_SENDING = 2;
    public static final int STATUS_SENDFAIL = 0;

    /**
     * Values for readStatus, which starts at STATUS_UNREADED. They reuse 1 and 0 from the send
     * codes, so the two sets only have meaning in their own field.
     */
    public static final int STATUS_READED = 1;
    public static final int STATUS_UNREADED = 0;

    /**
     * Values for owntype, whose default of -1 matches neither.
     */
    public static final int TYPE_SEND = 1;
    public static final int TYPE_RECEIVE = 2;

    public long id;
    public String file_path;
    public String img_path;
    public String img_thumb_path;
    public String video_path;
    public String img_thumb;
    /**
     * Several string fields start as empty strings rather than null, so they can be read or
     * concatenated at once; the rest start as null.
     */
    public String extra = "";
    public String sign;
    public String site;
    public long time;
    public String from;
    public String to;
    public String msg_id;
    public int owntype = -1;
    public int sendStatus = STATUS_SENDOK;
    public int readStatus = STATUS_UNREADED;
    public String stat_id = "";
    public String stat_from = "";
    public String type = "";
    public String file_url;
    public String img_url;
    public String sound_url = "";
    public String sound_path = "";
    public String video_url;
    public String txt_content;
    public String userId;
    public String user_id;
    public String user_type;
    public String action;
    public String room_state;
    public String login_seq;
    public String andr_goto;
    public String andr_type = "";
    public String andr_content;
    public String sysnot_content;
    public String custom_type;
    public String ann_txt_center = "";
    public String ann_thumb_url = "";
    public String peer;
    public String sender;
    public String sys_content;
    public long peer_seq;
    public String roomInfos;
    public int soundLength;
    public int soundStatus = 0;// 语音消息播放状态
}
