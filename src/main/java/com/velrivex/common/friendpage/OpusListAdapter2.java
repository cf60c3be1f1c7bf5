/*
 * RecyclerView adapter that shows each FeedPost of the caller's list in an OpusArticleView created
 * for the activity page type. Binding only hands the post to the view; this adapter sets no
 * listeners. The caller changes the list and then notifies.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.velrivex.common.data.CommunityData;
import com.velrivex.common.meetpage.OpusArticleView;
import com.velrivex.common.meetpage.OpusDetailShowViewV172;

import java.util.List;

/**
 * 活动精选的作品列表（RecyclerView）：每项一个 OpusArticleView。列表就是页面的作品列表，页面改了它再 notify。
 */
public class OpusListAdapter2 extends RecyclerView.Adapter<OpusListAdapter2.Holder> {
	private final Context context;
	private final List<CommunityData.FeedPost> posts;

	/**
	 * Holds the typed view so binding needs no cast.
	 */
	static class Holder extends RecyclerView.ViewHolder {
		final OpusArticleView view;

		Holder(OpusArticleView view) {
			super(view);
			this.view = view;
		}
	}

	public OpusListAdapter2(Context context, List<CommunityData.FeedPost> posts) {
		this.context = context;
		this.posts = posts;
	}

	@Override
	public int getItemCount() {
		return posts != null ? posts.size() : 0;
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		OpusArticleView view = new OpusArticleView(context);
		// The page type is fixed when the view is created, so every row of this adapter is set up
		// as an activity row.
		view.setPageIn(OpusDetailShowViewV172.PAGE_ACTIVITY);
		view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return new Holder(view);
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		holder.view.setData(posts.get(position));
	}
}
