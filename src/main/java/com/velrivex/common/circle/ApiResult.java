/*
 * The base reply status. code starts at -1, so a result reads as failed until it is set.
 */
package com.velrivex.common.circle;

/**
 * 接口应答的状态：code 为 0 表示成功，其它为失败，message 为服务器的提示。
 */
public class ApiResult {
	public int code = -1;
	public String message;
}
