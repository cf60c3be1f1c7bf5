/*
 * Only member is Holder, a RecyclerView.ViewHolder whose constructor accepts only a BaseItem.
 * Every row view an adapter holds is therefore a BaseItem and can be cast back from itemView.
 */
package cn.garmevio.recycleview;

import android.support.v7.widget.RecyclerView;

/**
 * 行的持有者：RecyclerView 复用的是 Holder，Holder 的 itemView 是一个 BaseItem，
 * 绑定时调用 BaseItem.bind(holder, index)。
 */
public class FriendHeadView
{
	public static class Holder extends RecyclerView.ViewHolder
	{
		public Holder(BaseItem item)
		{
			super(item);
		}
	}
}
