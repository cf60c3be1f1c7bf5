/*
 * Runs topic list requests on the looper's thread and posts each result to uiHandler. This keeps
 * the blocking MyPageApi call off the thread that owns uiHandler, and the reply is handled on that
 * thread.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velrivex.common.mypage.MyPageApi;

import org.json.JSONObject;

/**
 * 话题页的请求线程：在 looper 的线程上请求话题下的作品，结果交回 uiHandler。
 * MSG_NEW_LIST（最新）答 MSG_NEW_LIST_RESULT，MSG_FEATURED_LIST（精选）答 MSG_FEATURED_LIST_RESULT；
 * obj 为请求参数（tag、type、first_id、last_id），答的 obj 为 OpusList，请求失败为 null。
 */
public class TopicRequestHandler extends Handler {
	public static final int MSG_NEW_LIST = 125;
	public static final int MSG_NEW_LIST_RESULT = 127;
	public static final int MSG_FEATURED_LIST = 130;
	public static final int MSG_FEATURED_LIST_RESULT = 132;

	private final Handler uiHandler;

	public TopicRequestHandler(Context context, Looper looper, Handler uiHandler) {
		super(looper);
		this.uiHandler = uiHandler;
	}

	@Override
	public void handleMessage(Message msg) {
		// Each request code maps to its own result code, so the receiver can tell a new-list reply
		// from a featured one. Other codes are ignored.
		if (msg.what == MSG_NEW_LIST || msg.what == MSG_FEATURED_LIST) {
			Message result = uiHandler.obtainMessage(msg.what == MSG_NEW_LIST ? MSG_NEW_LIST_RESULT : MSG_FEATURED_LIST_RESULT);
			result.obj = MyPageApi.getTopicOpusList((JSONObject) msg.obj);
			uiHandler.sendMessage(result);
		}
	}
}
