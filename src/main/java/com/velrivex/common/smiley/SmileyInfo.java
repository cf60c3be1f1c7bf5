/*
 * Plain data holder for one custom smiley's remote and local image locations.
 */
package com.velrivex.common.smiley;

/**
 * 一个自定义表情：网络地址、缩略图地址及各自的本地路径（对应 custom_smiley.db 的 smiley 表一行）
 */
public class SmileyInfo {
	public String img_url;
	public String img_thumb;
	public String img_path;
	public String img_thumb_path;
}
