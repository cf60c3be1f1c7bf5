/*
 * A view holder that also exposes the card as an OpusArticleView when it is one, so callers need
 * no cast.
 */
package com.velrivex.common.meetpage;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * OpusAdapter 的一行：作品卡片时 articleView 为它（列表自动播放视频、gif 时用），其他种类为 null。
 */
public class OpusViewHolder extends RecyclerView.ViewHolder {
	public OpusArticleView articleView;

	public OpusViewHolder(View itemView) {
		super(itemView);
		// Views of every other class leave articleView null.
		if (itemView instanceof OpusArticleView) {
			articleView = (OpusArticleView) itemView;
		}
	}
}
