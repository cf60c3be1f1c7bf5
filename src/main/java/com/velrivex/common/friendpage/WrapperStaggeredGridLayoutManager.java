/*
 * A StaggeredGridLayoutManager, built from a span count and an orientation, that catches
 * IndexOutOfBoundsException thrown while laying out children and logs it instead of crashing.
 */
package com.velrivex.common.friendpage;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * 瀑布流的 StaggeredGridLayoutManager，同 WrapperLinearLayoutManager：布局途中数据被换掉时不崩溃。
 */
public class WrapperStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

	public WrapperStaggeredGridLayoutManager(int spanCount, int orientation) {
		super(spanCount, orientation);
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		// Other exceptions are not caught and still reach the caller.
		try {
			super.onLayoutChildren(recycler, state);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}
}
