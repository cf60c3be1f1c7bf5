/*
 * Runs recommend-list requests on the looper thread given to it. The caller sends a message whose
 * obj is a WorkRequest, and the same object comes back to resultHandler with the original what.
 * release() stops further results from being delivered.
 */
package com.velrivex.common.meetpage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velrivex.common.data.CommunityData;
import com.velrivex.common.mypage.MyPageApi;

import org.json.JSONObject;

/**
 * 发现更多页的请求线程：在 looper 的线程上按 WorkRequest.params（page、time、mp）取推荐的作品，
 * 填进 WorkRequest.result（请求失败为 null），原样的 what 交回 resultHandler。
 */
public class DataWorker extends Handler {
	private final Handler resultHandler;
	/**
	 * Volatile because release() is called from a different thread than the one running
	 * handleMessage.
	 */
	private volatile boolean released;

	/** 一次请求：params 为参数，result 为应答 */
	public static class WorkRequest {
		public JSONObject params;
		public CommunityData.OpusList result;
	}

	public DataWorker(Looper looper, Context context, Handler resultHandler) {
		super(looper);
		this.resultHandler = resultHandler;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.obj instanceof WorkRequest) {
			WorkRequest request = (WorkRequest) msg.obj;
			// A blocking call on the looper's thread; a null result means the request failed.
			request.result = MyPageApi.getRecommendList(request.params);
			// A request already running when release() is called still finishes, but its result is
			// dropped here.
			if (!released) {
				resultHandler.sendMessage(resultHandler.obtainMessage(msg.what, request));
			}
		}
	}

	/** 页面关闭时：排队的请求不再做，正在做的也不再交回结果 */
	public void release() {
		released = true;
		// A null token removes every pending message and callback on this handler.
		removeCallbacksAndMessages(null);
	}
}
