/*
 * Holds one chat message as plain public fields, with string constants for the type field and int
 * constants for direction and status.
 */
package com.gardenix.common.mqtt_v2.entity;

public class MQTTChatMsg {
	public static final String MSG_TYPE_TEXT	= "text";
	public static final String MSG_TYPE_TIPS	= "tips";
	public static final String MSG_TYPE_IMAGE	= "image";
	public static final String MSG_TYPE_SOUND	= "sound";
	public static final String MSG_TYPE_FILE	= "file";
	public static final String MSG_TYPE_SYSMSG	= "sysmsg";
	public static final String MSG_TYPE_CARD	= "card";
	public static final String MSG_TYPE_LOCATION= "location";
	public static final String MSG_TYPE_ANNOUNCE= "announce";
	public static final String MSG_TYPE_VIDEO	= "video";
	public static final String MSG_TYPE_MERCHANDISE	= "merchandise";
	public static final String MSG_TYPE_FORCE_OFFLINE	= "force_offline";
	public static final String MSG_TYPE_SYSTEM_NOTIFY	= "system_notify";
	public static final String MSG_TYPE_DRAFT = "draft";
	
	/**
	 * TYPE_SEND and TYPE_RECEIVE are the values for owntype, whose default of -1 matches neither.
	 */
	public static final int	 TYPE_SEND	= 1;
	public static final int	 TYPE_RECEIVE	= 2;
	/**
	 * Read and send statuses reuse the same numbers, so 0 means unread in readStatus but failed in
	 * sendStatus; check which field a value came from.
	 */
	public static final int  STATUS_UNREADED	= 0;
	public static final int  STATUS_READED		= 1;
	public static final int  STATUS_SENDFAIL	= 0;
	public static final int  STATUS_SENDOK	= 1;
	public static final int  STATUS_SENDING	= 2;
	
	public long id;
	public String msg_id;
	public String type;
	public String sender;
	public String from;
	public String to;
	public long peer_seq;
	public String txt_content;
	public String andr_content;
	public String andr_goto;
	public String img_url;
	public String img_path;
	public String img_thumb;
	public String img_thumb_path;
	public String video_url;
	public String video_path;
	public String file_url;
	public String file_path;
	public String sys_content;
	public String sysnot_content;
	public long time;
	public String userId;
	public String peer;
	public String sign;
	
	public int owntype = -1;
	/**
	 * A new message counts as sent and unread until a caller changes these fields.
	 */
	public int sendStatus = STATUS_SENDOK;
	public int readStatus = STATUS_UNREADED;
	
	/**
	 * 语音状态，未播放或者为 0，播放完成为1
	 */
	public int soundStatus = 0;
	
	/**
	 * Defaults to an empty string rather than null, as do the sound and announcement strings
	 * below.
	 */
	public String extra = "";
	
	/**
	 * 音频的url
	 */
	public String sound_url = "";
	public String sound_path = "";
	
	/**
	 * 广播信息
	 */
	public String ann_txt_center = "";
	
	/**
	 * 音频的时长
	 */
	public int soundLength;
}
