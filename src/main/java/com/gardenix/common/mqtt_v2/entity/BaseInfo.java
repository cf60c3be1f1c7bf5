/*
 * Plain holder of client and user details, all kept as strings.
 */
package com.gardenix.common.mqtt_v2.entity;

public class BaseInfo {
	public String os;
	public String osver;
	public String appver;
	public String app_type;
	public String is_logout;
	public String nick_name;
	public String mobile_model;
	public String user_id;
}
