/*
 * One picker entry: a drawable id and the bracketed name that is written into message text.
 */
package com.velrivex.common.emoji;

/**
 * 一个表情：图片资源和文字名（如"[微笑]"，写进消息里的就是这个名字）
 */
public class EmojiInfo {
	public int resId;
	public String resName;
}
