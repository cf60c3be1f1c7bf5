/*
 * Binds either an OpusList or a plain list of feed posts to NewStaggerGridView cards in a
 * RecyclerView; the constructor that is called decides which of the two sources is set. itemAt
 * hides the difference by wrapping each post in an OpusItem, onBindViewHolder fills the card and
 * wires its click, and onViewRecycled resets the card before it is reused. The adapter reads the
 * caller's list directly, so the caller changes that list and then notifies on the UI thread.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.velrivex.common.data.CommunityData;
import com.velrivex.common.meetpage.OpusViewHolder;

import java.util.List;

/**
 * 两列瀑布流的 Adapter（话题最新 pageIn 0、活动最新 pageIn 1）：每项一张小卡片 NewStaggerGridView，作品或帖子。
 * 列表就是页面的 OpusList.items（或作品列表），页面改了它再 notify。
 */
public class OpusAdapter extends RecyclerView.Adapter<OpusViewHolder> {
	private final Context context;
	private final CommunityData.OpusList opusList;
	private final List<CommunityData.FeedPost> posts;
	private OnItemClickListener itemClickListener;

	/** 点一项（作品 id、位置） */
	public interface OnItemClickListener {
		void onItemClick(String namekey, int position);
	}

	public OpusAdapter(Context context, CommunityData.OpusList opusList, int pageIn) {
		this.context = context;
		this.opusList = opusList;
		this.posts = null;
	}

	public OpusAdapter(Context context, List<CommunityData.FeedPost> posts, int pageIn) {
		this.context = context;
		this.opusList = null;
		this.posts = posts;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	/** 第 position 项：作品列表时每项都是作品 */
	private CommunityData.OpusItem itemAt(int position) {
		if (opusList != null) {
			return opusList.items.get(position);
		}
		// A fresh wrapper is built on every call, so nothing set on it survives to the next bind.
		// Its id is the post's postId.
		CommunityData.OpusItem item = new CommunityData.OpusItem();
		item.type = CommunityData.OpusItem.TYPE_POST;
		item.post = posts.get(position);
		item.id = item.post.postId;
		return item;
	}

	@Override
	public int getItemCount() {
		if (opusList != null) {
			// A null items list counts as empty instead of failing.
			return opusList.items != null ? opusList.items.size() : 0;
		}
		return posts != null ? posts.size() : 0;
	}

	@Override
	public OpusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = new NewStaggerGridView(context);
		view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return new OpusViewHolder(view);
	}

	@Override
	public void onBindViewHolder(OpusViewHolder holder, final int position) {
		final CommunityData.OpusItem item = itemAt(position);
		View view = holder.itemView;
		if (view instanceof NewStaggerGridView) {
			// A post wins over an article when both are set. An item with neither leaves the card
			// as it was after its last reset.
			if (item.post != null) {
				((NewStaggerGridView) view).setPost(item.post);
			} else if (item.article != null) {
				((NewStaggerGridView) view).setTopic(item.article);
			}
		}
		// The click listener is attached only if one is registered when the item is bound. The
		// click reports the position captured at bind time.
		if (itemClickListener != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itemClickListener.onItemClick(item.id, position);
				}
			});
		}
	}

	@Override
	public void onViewRecycled(OpusViewHolder holder) {
		super.onViewRecycled(holder);
		// Lets the card drop its content before the holder goes back to the pool.
		if (holder.itemView instanceof NewStaggerGridView) {
			((NewStaggerGridView) holder.itemView).reset();
		}
	}
}
