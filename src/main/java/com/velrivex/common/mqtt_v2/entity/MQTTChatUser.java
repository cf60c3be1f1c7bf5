/*
 * Plain holder for one chat contact; UserInfoDb stores id, name, icon and the three integer flags.
 */
package com.velrivex.common.mqtt_v2.entity;

public class MQTTChatUser {
    public String name;
    public String icon;
    public String id;
    public int shielded = 0;
    public int isKol = 0;//是否是专家
    public int isTop = 0;//是否固定在最前面
    /**
     * 打招呼列表用，只在内存里（UserInfoDb 不存）：sex 性别，readState 1 为已回过招呼
     */
    public String sex;
    public int readState = 0;

}
