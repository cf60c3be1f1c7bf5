/*
 * Concatenates adapters and single views into one ListAdapter. Positions and view types are both
 * mapped by walking the pieces in order. Changes in a child adapter reach the list through a
 * shared observer.
 */
package com.velrivex.common.mergeadapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * 把若干个 Adapter 和单独的 View 按加入顺序首尾相接成一个 ListView 的 Adapter。
 * 每一段可用 setActive 隐藏/显示；任一段数据变化都会通知 ListView。
 */
public class MergeAdapter extends BaseAdapter
{
	/**
	 * One segment: either an adapter or a single view; adapter null marks a view piece.
	 */
	private static class Piece
	{
		ListAdapter adapter;
		View view;
		boolean enabled;
		boolean active = true;
		/**
		 * Where this piece's view types start in the merged range; getViewTypeCount recomputes it.
		 */
		int typeOffset;

		int count()
		{
			// An inactive piece takes up no positions but keeps its place in the order.
			if(!active) return 0;
			return adapter != null ? adapter.getCount() : 1;
		}
	}

	private final ArrayList<Piece> mPieces = new ArrayList<Piece>();
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged()
		{
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated()
		{
			notifyDataSetInvalidated();
		}
	};

	public void addAdapter(ListAdapter adapter)
	{
		Piece p = new Piece();
		p.adapter = adapter;
		// Forwards the child's change events, so the list refreshes when the child's data changes.
		adapter.registerDataSetObserver(mObserver);
		mPieces.add(p);
		notifyDataSetChanged();
	}

	public void addView(View view)
	{
		addView(view, false);
	}

	public void addView(View view, boolean enabled)
	{
		Piece p = new Piece();
		p.view = view;
		p.enabled = enabled;
		mPieces.add(p);
		notifyDataSetChanged();
	}

	public void setActive(ListAdapter adapter, boolean active)
	{
		for(Piece p : mPieces)
		{
			// Every piece holding this adapter is toggled, even if it was added more than once.
			if(p.adapter == adapter) p.active = active;
		}
		notifyDataSetChanged();
	}

	public void setActive(View view, boolean active)
	{
		for(Piece p : mPieces)
		{
			if(p.view == view) p.active = active;
		}
		notifyDataSetChanged();
	}

	/** 找到 position 所在的段，返回段，并把段内位置写入 local[0] */
	private Piece find(int position, int[] local)
	{
		// For example, with piece counts 3, 1 and 5, position 5 skips 3 and then 1, and lands in
		// the third piece at local position 1.
		for(Piece p : mPieces)
		{
			int n = p.count();
			if(position < n)
			{
				local[0] = position;
				return p;
			}
			position -= n;
		}
		// Null when the position is past the end of all pieces.
		return null;
	}

	@Override
	public int getCount()
	{
		int total = 0;
		for(Piece p : mPieces)
		{
			total += p.count();
		}
		return total;
	}

	@Override
	public Object getItem(int position)
	{
		int[] local = new int[1];
		Piece p = find(position, local);
		if(p == null) return null;
		return p.adapter != null ? p.adapter.getItem(local[0]) : p.view;
	}

	@Override
	public long getItemId(int position)
	{
		int[] local = new int[1];
		Piece p = find(position, local);
		if(p != null && p.adapter != null) return p.adapter.getItemId(local[0]);
		// View pieces have no id of their own, so the merged position is used.
		return position;
	}

	@Override
	public int getViewTypeCount()
	{
		int total = 0;
		for(Piece p : mPieces)
		{
			// For example, adapters with 2 and 3 types around a single view get offsets 0, 2 and
			// 3, for 6 types in all.
			p.typeOffset = total;
			total += p.adapter != null ? p.adapter.getViewTypeCount() : 1;
		}
		// At least 1, as ListView requires a positive count.
		return Math.max(total, 1);
	}

	@Override
	public int getItemViewType(int position)
	{
		// Run first so the offsets match the current pieces.
		getViewTypeCount();
		int[] local = new int[1];
		Piece p = find(position, local);
		if(p == null) return IGNORE_ITEM_VIEW_TYPE;
		if(p.adapter == null) return p.typeOffset;
		int type = p.adapter.getItemViewType(local[0]);
		// Negative types such as IGNORE_ITEM_VIEW_TYPE pass through without an offset.
		return type < 0 ? type : p.typeOffset + type;
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		// View pieces default to disabled, so not every item is enabled.
		return false;
	}

	@Override
	public boolean isEnabled(int position)
	{
		int[] local = new int[1];
		Piece p = find(position, local);
		if(p == null) return false;
		return p.adapter != null ? p.adapter.isEnabled(local[0]) : p.enabled;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		int[] local = new int[1];
		Piece p = find(position, local);
		if(p == null) return null;
		// A view piece returns its single view every time and ignores convertView.
		return p.adapter != null ? p.adapter.getView(local[0], convertView, parent) : p.view;
	}
}
