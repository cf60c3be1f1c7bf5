/*
 * Feeds a ListView with OpusArticleView rows, each bound to one FeedPost from the caller's list
 * and set to the page type given by pageIn. Every view created is also remembered, so release can
 * destroy all of them, including views currently off screen. Only the open-detail action is routed
 * here; it forwards the post id to the registered listener.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velrivex.common.data.CommunityData;
import com.velrivex.common.meetpage.OpenDetailPageListener;
import com.velrivex.common.meetpage.OpusArticleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 作品列表（ListView，他人主页 pageIn 102、活动 pageIn 104）：每项一个 OpusArticleView。
 * 列表就是页面的作品列表，页面改了它再 notifyDataSetChanged；页面关闭时 release。
 */
public class OpusListAdapter extends BaseAdapter {
	private final Context context;
	private final List<CommunityData.FeedPost> posts;
	private final int pageIn;
	private final List<OpusArticleView> views = new ArrayList<OpusArticleView>();
	private OnItemActionListener actionListener;

	/** 列表项上的操作：点开详情时 onOpenDetail 收到作品 id */
	public interface OnItemActionListener {
		void onOpusClick(CommunityData.FeedPost feedPost);

		void onOpusBaseClick(CommunityData.FeedBase opusBase);

		void onTagClick(CommunityData.Topic tagInfo);

		void onTopicClick(CommunityData.TopicInfo topicInfo);

		void onOpenDetail(String id);
	}

	public OpusListAdapter(Context context, List<CommunityData.FeedPost> posts, int pageIn) {
		this.context = context;
		this.posts = posts;
		this.pageIn = pageIn;
	}

	public void setOnItemActionListener(OnItemActionListener l) {
		actionListener = l;
	}

	@Override
	public int getCount() {
		return posts != null ? posts.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return posts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		OpusArticleView view;
		// Uses instanceof rather than a null check, so a convertView of any other type is never
		// reused.
		if (convertView instanceof OpusArticleView) {
			view = (OpusArticleView) convertView;
		} else {
			view = new OpusArticleView(context);
			view.setPageIn(pageIn);
			// Kept until release. The list grows only when the ListView asks for a new view, not
			// on every bind.
			views.add(view);
		}
		final CommunityData.FeedPost post = posts.get(position);
		// Replaced on every bind so the callback refers to the post now shown, not to one from an
		// earlier bind.
		view.setOnOpenDetailPageListener(new OpenDetailPageListener() {
			@Override
			public void onOpenDetail(Object data) {
				// Checked at click time, so a listener set after binding still receives the event.
				if (actionListener != null) {
					actionListener.onOpenDetail(post.postId);
				}
			}
		});
		view.setData(post);
		return view;
	}

	/** 页面关闭：各项停止加载、丢掉图片 */
	public void release() {
		for (OpusArticleView v : views) {
			v.onDestroy();
		}
		views.clear();
	}
}
