/*
 * A RecyclerView adapter over the page's OpusList, which it does not copy. It picks a card view
 * from each item's type and binds the matching part of the item. It also records every card it
 * creates, so release() can destroy them all.
 */
package com.velrivex.common.meetpage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.velrivex.common.data.CommunityData;

import java.util.ArrayList;
import java.util.List;

/**
 * 作品信息流的 Adapter（发现更多 pageIn 101、话题精选 103）：整张卡片，按项的种类用 OpusArticleView（作品）、
 * OpusPostView（帖子）、OpusActiveView（活动）、OpusSoftTextView（图文链接）。两列瀑布流见 friendpage.OpusAdapter。
 * 列表就是页面的 OpusList.items，页面改了它再 notify。
 */
public class OpusAdapter extends RecyclerView.Adapter<OpusViewHolder> {
	private static final int TYPE_POST = 1;
	private static final int TYPE_ARTICLE = 2;
	private static final int TYPE_ACTIVE = 3;
	private static final int TYPE_SOFT_TEXT = 4;

	private final Context context;
	private final CommunityData.OpusList opusList;
	private final int pageIn;
	/** 建过的卡片，release 时一一放掉 */
	private final List<OpusDetailShowViewV172> cards = new ArrayList<OpusDetailShowViewV172>();

	public OpusAdapter(Context context, CommunityData.OpusList opusList, int pageIn) {
		this.context = context;
		this.opusList = opusList;
		this.pageIn = pageIn;
	}

	/**
	 * Assumes items is not null; getItemCount returns 0 in that case, so no position is requested.
	 */
	private CommunityData.OpusItem itemAt(int position) {
		return opusList.items.get(position);
	}

	@Override
	public int getItemCount() {
		return opusList.items != null ? opusList.items.size() : 0;
	}

	@Override
	public int getItemViewType(int position) {
		int type = itemAt(position).type;
		// Types outside 1..4 fall back to TYPE_POST; for example type 7 becomes 1.
		return type >= TYPE_POST && type <= TYPE_SOFT_TEXT ? type : TYPE_POST;
	}

	@Override
	public OpusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view;
		switch (viewType) {
			case TYPE_ARTICLE:
				view = new OpusPostView(context);
				break;
			case TYPE_ACTIVE:
				view = new OpusActiveView(context);
				break;
			case TYPE_SOFT_TEXT:
				view = new OpusSoftTextView(context);
				break;
			default:
				view = new OpusArticleView(context);
				break;
		}
		// Each card fills the width and wraps its height.
		view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		((OpusDetailShowViewV172) view).setPageIn(pageIn);
		// Kept so release() can reach every card, including ones scrolled off screen.
		cards.add((OpusDetailShowViewV172) view);
		return new OpusViewHolder(view);
	}

	@Override
	public void onBindViewHolder(OpusViewHolder holder, int position) {
		// The view class chosen in onCreateViewHolder decides which field of the item is bound.
		CommunityData.OpusItem item = itemAt(position);
		View view = holder.itemView;
		if (view instanceof OpusArticleView) {
			((OpusArticleView) view).setData(item.post);
		} else if (view instanceof OpusPostView) {
			((OpusPostView) view).setData(item.article);
		} else if (view instanceof OpusActiveView) {
			((OpusActiveView) view).setData(item.active);
		} else if (view instanceof OpusSoftTextView) {
			((OpusSoftTextView) view).setData(item.softText);
		}
	}

	/** 页面关闭时：各卡片停下视频、放掉图片 */
	public void release() {
		for (OpusDetailShowViewV172 card : cards) {
			card.onDestroy();
		}
		// Clearing the list means a second release() does nothing.
		cards.clear();
	}
}
