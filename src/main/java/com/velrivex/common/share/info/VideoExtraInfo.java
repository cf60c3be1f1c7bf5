/*
 * Wraps extra text handed over with a file to publish, keeping the raw text and, when it parses,
 * the JSON object built from it.
 */
package com.velrivex.common.share.info;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宿主随要发布的文件一起交来的附加信息（pvgExtra，JSON 文字）：随作品交给发布页。
 */
public class VideoExtraInfo {
	public String raw;
	public JSONObject json;

	/** 不是 JSON 时只保留原文 */
	public static VideoExtraInfo parse(String extra) {
		// Null input yields null rather than an info with empty fields.
		if (extra == null) {
			return null;
		}
		VideoExtraInfo info = new VideoExtraInfo();
		info.raw = extra;
		try {
			info.json = new JSONObject(extra);
		} catch (JSONException e) {
			info.json = null;
		}
		return info;
	}
}
