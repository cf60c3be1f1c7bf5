/*
 * A process-wide singleton relays account data and picked files from the host to whichever
 * callback is registered. With no callback registered, calls are dropped, not queued. Only one
 * callback is kept, so a second register replaces the first, and unregister clears it no matter
 * who registered.
 */
package com.garnefen.circle;

import org.json.JSONObject;

/**
 * 宿主与打开着的 CommunityActivity 之间的通道：宿主交来账号（user_id、access_token、refresh_token）
 * 或它选好的文件，CommunityActivity 注册的回调收到后登录或交给页面。
 */
public class CommunityManager {
	private static CommunityManager sInstance;
	private ManagerCallback mCallback;

	public interface ManagerCallback {
		void onAccountLoaded(JSONObject user);

		void onPageResult(int type, String[] paths, String extra);
	}

	public static synchronized CommunityManager getInstance() {
		if (sInstance == null) {
			sInstance = new CommunityManager();
		}
		return sInstance;
	}

	public void register(ManagerCallback callback) {
		mCallback = callback;
	}

	public void unregister() {
		mCallback = null;
	}

	/** 宿主登录了账号：没有打开的圈子时丢弃 */
	public void loadAccount(JSONObject user) {
		if (mCallback != null) {
			mCallback.onAccountLoaded(user);
		}
	}

	/** 宿主选好了要发布的文件（type 1 图片，2 视频） */
	public void sendPageResult(int type, String[] paths, String extra) {
		if (mCallback != null) {
			mCallback.onPageResult(type, paths, extra);
		}
	}
}
