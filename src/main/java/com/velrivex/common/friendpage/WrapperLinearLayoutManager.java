/*
 * A vertical LinearLayoutManager that catches IndexOutOfBoundsException from a layout pass and
 * logs it. That pass is left unfinished instead of crashing the app.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 竖直列表的 LinearLayoutManager：数据在布局途中被换掉时（列表在后台线程加载后整体刷新），
 * RecyclerView 会抛 IndexOutOfBoundsException（Inconsistency detected），这里吞掉，下一次布局再排。
 */
public class WrapperLinearLayoutManager extends LinearLayoutManager {

	public WrapperLinearLayoutManager(Context context) {
		super(context);
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		try {
			// Only IndexOutOfBoundsException is caught; any other exception still reaches the
			// caller.
			super.onLayoutChildren(recycler, state);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}
}
