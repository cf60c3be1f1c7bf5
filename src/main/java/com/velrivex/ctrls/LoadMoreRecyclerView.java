/*
 * Wraps the caller's adapter in FooterAdapter, which appends one footer row with a spinner and
 * status text. On downward scrolls a listener calls checkLoadmore. When the last real item is
 * visible, it sets the loading flag, shows the spinner and notifies both listener kinds. The
 * caller then calls loadingMoreFinish, and calls setHasMore(false) to stop further triggers.
 * mHasMore, mIsLoadingMore and mFooterShow are shared by the scroll check and all the show and
 * hide helpers.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 带"加载更多"底栏的 RecyclerView：滑到最后一项时（还有更多、且不在加载中）回调加载监听，
 * 调用者取完数据后调 loadingMoreFinish()（或 finishLoadMore/finishLoading/finishLoad）。
 * 底栏挂在调用者的 Adapter 外面，getAdapter() 仍返回调用者自己的 Adapter。
 */
public class LoadMoreRecyclerView extends RecyclerView
{
	/**
	 * The two listener interfaces are spelled differently; if both are set, both are called on
	 * each trigger.
	 */
	public interface OnLoadmoreListener
	{
		public void loadmore();
	}

	public interface OnLoadMoreListener
	{
		public void onLoadMore();
	}

	/**
	 * View type for the footer row; the caller's adapter must not use this value, or its rows
	 * would be treated as the footer.
	 */
	private static final int TYPE_FOOTER = 0x7ffffff0;

	private Adapter mInnerAdapter;
	private FooterAdapter mFooterAdapter;
	private LinearLayout mFooterView;
	private ProgressBar mProgressBar;
	private TextView mLoadText;
	private OnLoadmoreListener mOnLoadmoreListener;
	private OnLoadMoreListener mOnLoadMoreListener;
	/**
	 * Cleared by setHasMore(false) or showEmpty; while it is false, scrolling never triggers
	 * loading.
	 */
	private boolean mHasMore = true;
	private boolean mIsLoadingMore = false;
	/**
	 * When false, showLoadingView does nothing and hideLoadingView leaves the footer's visibility
	 * alone.
	 */
	private boolean mFooterShow = true;
	private boolean mStaggered = false;
	public boolean isNormalPro = true;

	public LoadMoreRecyclerView(Context context)
	{
		super(context);
		init();
	}

	public LoadMoreRecyclerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public void init()
	{
		// The footer and the scroll listener are built only once, so init can be called again to
		// reset state without stacking listeners.
		if(mFooterView == null)
		{
			mFooterView = new LinearLayout(getContext());
			mFooterView.setOrientation(LinearLayout.HORIZONTAL);
			mFooterView.setGravity(Gravity.CENTER);
			int pad = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
			mFooterView.setPadding(0, pad, 0, pad);
			mProgressBar = new ProgressBar(getContext());
			// The spinner is 24 dp square, twice the 12 dp padding, with a 6 dp gap before the
			// text.
			int size = pad * 2;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.rightMargin = pad / 2;
			mFooterView.addView(mProgressBar, lp);
			mLoadText = new TextView(getContext());
			mLoadText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			mLoadText.setTextColor(0xFFA1A1A1);
			mFooterView.addView(mLoadText);
			addOnScrollListener(new OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy)
				{
					// Only downward scrolls trigger loading, so a list too short to scroll needs
					// checkLoadmore called by hand.
					if(dy > 0)
					{
						checkLoadmore();
					}
				}
			});
		}
		// Resets to: more to come, not loading, footer shown, spinner hidden and text empty.
		mHasMore = true;
		mIsLoadingMore = false;
		mFooterShow = true;
		hideLoadingView();
	}

	public void initLoadMore()
	{
		init();
	}

	public void setupFooter()
	{
		init();
	}

	@Override
	public void setAdapter(Adapter adapter)
	{
		mInnerAdapter = adapter;
		// A null adapter sets no wrapper; otherwise the base view only ever sees the wrapper.
		mFooterAdapter = adapter != null ? new FooterAdapter(adapter) : null;
		super.setAdapter(mFooterAdapter);
	}

	@Override
	public Adapter getAdapter()
	{
		return mInnerAdapter;
	}

	@Override
	public void setLayoutManager(LayoutManager layout)
	{
		super.setLayoutManager(layout);
		if(layout instanceof GridLayoutManager)
		{
			final GridLayoutManager grid = (GridLayoutManager)layout;
			// Wraps the existing span lookup so the footer spans the whole row, e.g. with 3
			// columns and 10 items, position 10 gets span 3.
			final GridLayoutManager.SpanSizeLookup old = grid.getSpanSizeLookup();
			grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position)
				{
					if(mInnerAdapter != null && position >= mInnerAdapter.getItemCount())
					{
						return grid.getSpanCount();
					}
					return old.getSpanSize(position);
				}
			});
		}
		// Staggered layouts need the footer marked full-span, which onCreateViewHolder does when
		// this flag is set.
		if(layout instanceof StaggeredGridLayoutManager)
		{
			mStaggered = true;
		}
	}

	public void setOnLoadmoreListener(OnLoadmoreListener l)
	{
		mOnLoadmoreListener = l;
	}

	public void setOnLoadmoreListener(OnLoadMoreListener l)
	{
		mOnLoadMoreListener = l;
	}

	/**
	 * 最后一项已在屏幕上、还有更多且不在加载中时开始加载
	 */
	public void checkLoadmore()
	{
		// Returns early while loading, when nothing more is expected, or with no adapter or no
		// items, so an empty list never asks for more.
		if(mIsLoadingMore || !mHasMore || mInnerAdapter == null || mInnerAdapter.getItemCount() == 0)
		{
			return;
		}
		// e.g. with 20 items, loading starts once position 19 is visible; the flag is set before
		// the listeners run, so a repeated check returns early.
		if(lastVisiblePosition() >= mInnerAdapter.getItemCount() - 1)
		{
			mIsLoadingMore = true;
			showLoadingView();
			if(mOnLoadmoreListener != null)
			{
				mOnLoadmoreListener.loadmore();
			}
			if(mOnLoadMoreListener != null)
			{
				mOnLoadMoreListener.onLoadMore();
			}
		}
	}

	private int lastVisiblePosition()
	{
		LayoutManager lm = getLayoutManager();
		if(lm instanceof LinearLayoutManager)
		{
			return ((LinearLayoutManager)lm).findLastVisibleItemPosition();
		}
		if(lm instanceof StaggeredGridLayoutManager)
		{
			// Passing null lets the manager allocate one entry per span, and the largest entry is
			// taken as the last visible position.
			int[] last = ((StaggeredGridLayoutManager)lm).findLastVisibleItemPositions(null);
			int max = -1;
			for(int p : last)
			{
				max = Math.max(max, p);
			}
			return max;
		}
		// Other layout managers report -1, so checkLoadmore never triggers for them.
		return -1;
	}

	/**
	 * 标记正在加载（显示加载中），直到 loadingMoreFinish()
	 */
	public boolean isLoadingMore()
	{
		// Despite the name, this marks loading and shows the spinner if it is not already loading,
		// and it always returns true.
		if(!mIsLoadingMore)
		{
			mIsLoadingMore = true;
			showLoadingView();
		}
		return mIsLoadingMore;
	}

	public void showLoadMore()
	{
		mIsLoadingMore = true;
		mFooterShow = true;
		showLoadingView();
	}

	public void startLoadMore()
	{
		showLoadMore();
	}

	public void startLoading()
	{
		showLoadMore();
	}

	public void startLoad()
	{
		showLoadMore();
	}

	public void showLoading()
	{
		showLoadMore();
	}

	public void loadingMoreFinish()
	{
		// Hides the spinner; the text becomes empty or the end text, depending on mHasMore.
		mIsLoadingMore = false;
		hideLoadingView();
	}

	public void finishLoadMore()
	{
		loadingMoreFinish();
	}

	public void finishLoading()
	{
		loadingMoreFinish();
	}

	public void finishLoad()
	{
		loadingMoreFinish();
	}

	public void setHasMore(boolean hasMore)
	{
		mHasMore = hasMore;
		// While loading with more to come, the loading text is left in place.
		if(!hasMore)
		{
			mLoadText.setText("没有更多");
		}
		else if(!mIsLoadingMore)
		{
			mLoadText.setText("");
		}
	}

	public boolean hasMore()
	{
		return mHasMore;
	}

	public void hideFooter()
	{
		mFooterShow = false;
		// Hides only the footer view; scrolling can still trigger loading and the listeners still
		// run.
		mFooterView.setVisibility(View.GONE);
	}

	public void hideLoadMore()
	{
		hideFooter();
	}

	/**
	 * Turns the footer into an empty-state message and stops further loads until init or
	 * setHasMore(true).
	 */
	public void showEmpty()
	{
		mIsLoadingMore = false;
		mHasMore = false;
		mFooterShow = true;
		mProgressBar.setVisibility(View.GONE);
		mLoadText.setText("暂无内容");
		mFooterView.setVisibility(View.VISIBLE);
	}

	public void reMoveLoadText()
	{
		mLoadText.setText("");
	}

	public void setLoadTexVISI()
	{
		mLoadText.setText("没有更多");
	}

	public void setIsNormalPro(boolean normalPro)
	{
		isNormalPro = normalPro;
	}

	public void setStaggeredStyle()
	{
		mStaggered = true;
	}

	private void showLoadingView()
	{
		// A hidden footer stays hidden; the loading flag that callers set is not affected.
		if(!mFooterShow)
		{
			return;
		}
		mFooterView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(isNormalPro ? View.VISIBLE : View.GONE);
		mLoadText.setText("正在加载");
	}

	private void hideLoadingView()
	{
		mProgressBar.setVisibility(View.GONE);
		mLoadText.setText(mHasMore ? "" : "没有更多");
		if(mFooterShow)
		{
			mFooterView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 在调用者的 Adapter 后面加一个底栏项，并把调用者 Adapter 的变动转给 RecyclerView
	 */
	private class FooterAdapter extends Adapter<ViewHolder>
	{
		private final Adapter mInner;

		FooterAdapter(Adapter inner)
		{
			mInner = inner;
			// Forwards each change from the caller's adapter with the same positions, which stay
			// valid because the footer is always last; moves fall back to a full refresh.
			inner.registerAdapterDataObserver(new AdapterDataObserver() {
				@Override
				public void onChanged()
				{
					notifyDataSetChanged();
				}

				@Override
				public void onItemRangeChanged(int positionStart, int itemCount)
				{
					notifyItemRangeChanged(positionStart, itemCount);
				}

				@Override
				public void onItemRangeChanged(int positionStart, int itemCount, Object payload)
				{
					notifyItemRangeChanged(positionStart, itemCount, payload);
				}

				@Override
				public void onItemRangeInserted(int positionStart, int itemCount)
				{
					notifyItemRangeInserted(positionStart, itemCount);
				}

				@Override
				public void onItemRangeRemoved(int positionStart, int itemCount)
				{
					notifyItemRangeRemoved(positionStart, itemCount);
				}

				@Override
				public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount)
				{
					notifyDataSetChanged();
				}
			});
		}

		@Override
		public int getItemCount()
		{
			// Adds one extra row for the footer, even when the caller's list is empty.
			return mInner.getItemCount() + 1;
		}

		@Override
		public int getItemViewType(int position)
		{
			return position >= mInner.getItemCount() ? TYPE_FOOTER : mInner.getItemViewType(position);
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			if(viewType == TYPE_FOOTER)
			{
				// The single footer view is reused and is detached from any earlier parent first,
				// since a view can have only one parent.
				if(mFooterView.getParent() != null)
				{
					((ViewGroup)mFooterView.getParent()).removeView(mFooterView);
				}
				if(mStaggered)
				{
					StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					lp.setFullSpan(true);
					mFooterView.setLayoutParams(lp);
				}
				else
				{
					mFooterView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				return new ViewHolder(mFooterView) {};
			}
			return mInner.onCreateViewHolder(parent, viewType);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onBindViewHolder(ViewHolder holder, int position)
		{
			// The footer row needs no binding, because the show and hide helpers set its content
			// directly.
			if(position < mInner.getItemCount())
			{
				mInner.onBindViewHolder(holder, position);
			}
		}

		@Override
		public long getItemId(int position)
		{
			return position < mInner.getItemCount() ? mInner.getItemId(position) : NO_ID;
		}
	}
}
