/*
 * One chat user as stored in the user_info table; shielded defaults to 0.
 */
package com.gardenix.common.mqtt_v2.entity;

public class MQTTChatUser {
	public String id;
	public String name;
	public String icon;
	public int shielded = 0;
}
