/*
 * Fetches the meet page's opus and topic lists on a worker looper. The caller posts a what code
 * with a request object, the result is written back into that object, and the same message goes to
 * the UI handler. Clear() cuts off both pending requests and later deliveries.
 */
package com.velrivex.common.meetpage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 遇见页的取数线程：在工作线程的 Looper 上请求作品/话题列表，把结果放回同一个消息对象，
 * 再以相同的 what 交给页面的 UI Handler。
 * what: 1 作品下一页、5 作品刷新、13 作品缓存；3 话题下一页、7 话题刷新、15 话题缓存。
 */
public class GetDatasThreadHandler extends Handler {

	public static class GetHotOpusDatasMsg {
		public JSONObject postJson;
		public ArrayList<PageDataInfo.OpusInfo> mFriendsOpusList;
	}

	public static class GetCircleDatasMsg {
		public JSONObject postJson;
		public ArrayList<CircleTopicListAdapter.CircleTopicItemInfo> mCircleTopicList;
	}

	/**
	 * Volatile because Clear() may run on the UI thread while handleMessage runs on the worker.
	 */
	private volatile Handler mUIHandler;

	public GetDatasThreadHandler(Looper looper, Context context, Handler uiHandler) {
		super(looper);
		mUIHandler = uiHandler;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
			case 5:
			case 13: {
				GetHotOpusDatasMsg params = (GetHotOpusDatasMsg) msg.obj;
				// What 13 reads the cache and ignores postJson; 1 and 5 go to the network, with an
				// empty JSON object when no parameters were given.
				PageDataInfo.FriendsOpusListInfo info = msg.what == 13 ? ServiceUtils.getCacheHotOpusListInfo()
						: ServiceUtils.getHotOpusListInfo(params.postJson != null ? params.postJson : new JSONObject());
				// A null reply leaves mFriendsOpusList null, and the page still receives the
				// message.
				if (info != null) {
					params.mFriendsOpusList = info.mFriendsOpusList;
				}
				break;
			}
			case 3:
			case 7: {
				GetCircleDatasMsg params = (GetCircleDatasMsg) msg.obj;
				params.mCircleTopicList = ServiceUtils.getHotPostsListInfo(params.postJson != null ? params.postJson : new JSONObject());
				break;
			}
			case 15:
				// 话题列表没有这种格式的缓存：留空，页面随后会从网络取第一页
				break;
			default:
				// Unknown what codes are dropped without a reply.
				return;
		}
		// A local copy, so a Clear() between the check and the send cannot cause a null
		// dereference.
		Handler ui = mUIHandler;
		if (ui != null) {
			ui.sendMessage(ui.obtainMessage(msg.what, msg.obj));
		}
	}

	/** 页面关闭时调用：丢弃未处理的请求，之后的结果不再交给页面 */
	public void Clear() {
		removeCallbacksAndMessages(null);
		mUIHandler = null;
	}
}
