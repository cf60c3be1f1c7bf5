package com.garnefen.start;

import android.content.Context;
import android.util.Log;

import com.velrivex.common.data.CommunityData;
import com.velrivex.framework.FrameworkHost;
import com.velrivex.framework.PageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The embedding app's part (README's example host): handed to CommunityActivity.setFrameworkHost
 * before the activity starts, it receives the community's callbacks; here it only writes each one
 * to the log ("ExampleHost") and keeps it in {@link #calls}.
 */
public class ExampleHost implements FrameworkHost {
	public final List<String> calls = new ArrayList<String>();

	private void got(String call) {
		calls.add(call);
		Log.i("ExampleHost", call);
	}

	@Override public void onPageOpen(Context c, PageInfo info) { got("onPageOpen " + info); }
	@Override public void onBack(Context c) { got("onBack"); }
	@Override public void onPageClose(Context c, PageInfo info) { got("onPageClose " + info); }
	@Override public void onStateChanged(Context c, boolean exception) { got("onStateChanged " + exception); }
	@Override public void onDataReady(Context c, HashMap<String, Object> map) { got("onDataReady " + map); }
	@Override public void onDataUpdated(Context c, HashMap<String, Object> map) { got("onDataUpdated " + map); }
	@Override public void onMetric(Context c, int ctrlId, int optId) { got("onMetric " + ctrlId + " " + optId); }
	@Override public void onItemChanged(Context c, int action, CommunityData.ItemInfo item) { got("onItemChanged " + action + " " + item.id); }
	@Override public void onTag(Context c, String tag) { got("onTag " + tag); }
	@Override public void onUrlLoaded(Context c, String url) { got("onUrlLoaded " + url); }
	@Override public void onUrlChanged(Context c, String url) { got("onUrlChanged " + url); }
	@Override public void onPostChanged(Context c, CommunityData.PostItem post) { got("onPostChanged " + post.userId); }
	@Override public void onSpecialPage(Context c) { got("onSpecialPage"); }
}
