/*
 * Stand-in for Baidu mobile statistics' SendStrategyEnum (an analytics SDK not served by Maven
 * Central): the send strategies the app picks from. See StatService.
 */
package com.baidu.mobstat;

public enum SendStrategyEnum {
	APP_START,
	ONCE_A_DAY,
	SET_TIME_INTERVAL
}
