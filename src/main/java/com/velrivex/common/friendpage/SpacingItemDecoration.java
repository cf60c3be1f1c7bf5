/*
 * Computes each card's outer and inner gaps in a two-column staggered grid from a single spacing
 * value.
 */
package com.velrivex.common.friendpage;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * 两列瀑布流的间距：每项四周留 spacing 的一半，左右两列之间与屏幕边上一样宽；第一行上面也留出 spacing。
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
	private final int spacing;

	public SpacingItemDecoration(int spacing) {
		this.spacing = spacing;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int half = spacing / 2;
		int column = 0;
		if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
			column = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
		}
		// Column 0 gets full spacing on the left and half on the right; column 1 gets the reverse.
		// With spacing 20 that is 20 at each screen edge and 10 + 10 between the columns.
		outRect.left = column == 0 ? spacing : half;
		outRect.right = column == 0 ? half : spacing;
		// The first two adapter positions get a full top gap. These are taken to be the first row.
		outRect.top = parent.getChildAdapterPosition(view) < 2 ? spacing : half;
		outRect.bottom = half;
	}
}
