package com.velrivex.common.linktextview1;

import java.util.regex.Pattern;

/**
 * 文字中可点击内容的正则
 */
public class CirclePatterns {
	/**
	 * 话题：两个 # 之间的文字，整段匹配（如 "#旅行#"）
	 */
	public static final Pattern TOPIC_URL = Pattern.compile("#[^#]+#");
}
