/*
 * Holds one chat-room state message, and its constants repeat string values from MQTTChatMsg.
 * stat_id and stat_from have package access only, unlike the public fields.
 */
package com.velrivex.common.mqtt_v2.entity;

public class MQTTStateMsg {
    public static final String MSG_TYPE_CHAT_ROOM_STATE = "chatroom_state";
    public static final String ROOM_STATE_TYPE_THEME = "change_theme";
    public static final String ROOM_STATE_TYPE_JOIN = "user_join";
    public static final String ROOM_STATE_TYPE_LEFT = "user_left";
    public static final String MQTT_TO_CLIENT = "client";
    public static final String MQTT_TO_CHATROOM = "chatroom";
    public static final String MQTT_TO_GROUP = "group";
    String stat_id = "";
    String stat_from = "";
    public String room_state;
    public String type = "";
    public String user_id;
    public String roomInfos;
}
