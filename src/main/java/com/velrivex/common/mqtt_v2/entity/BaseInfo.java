package com.velrivex.common.mqtt_v2.entity;

/**
 * Device and app details for a user; every field, is_logout included, is a String.
 */
public class BaseInfo {
    public String user_id;//用户id
    public String nick_name;//昵称
    public String app_type;//应用类型
    public String mobile_model;//手机型号
    public String os;//操作系统（android、ios等）
    public String osver;//操作系统版本号。
    public String appver;//app版本
    public String is_logout;//是否退出

}
