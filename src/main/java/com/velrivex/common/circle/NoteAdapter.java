/*
 * NoteAdapter does not copy items; it reads the page's own list. It builds a CircleNoteAdapter
 * over the same list only to own the image loader. Each row is a CircleNoteItem made in
 * onCreateViewHolder and filled by setData in onBindViewHolder, which also ties the row's click to
 * the post it shows.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 圈子主页帖子列表（RecyclerView，NotePage）：每项是 CircleNoteAdapter 的帖子项 CircleNoteItem，
 * 图片由 CircleNoteAdapter 的加载器加载。items 就是页面的帖子列表，页面改了它再 notify；页面关闭时 release。
 */
public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.Holder> {
	public final List<CircleInfo.CircleNoteInfo> items;
	private final Context context;
	private final CircleNoteAdapter loaderOwner;
	private OnItemClickListener itemClickListener;

	/** 点了一个帖子 */
	public interface OnItemClickListener {
		void onItemClick(CircleInfo.CircleNoteInfo note);
	}

	static class Holder extends RecyclerView.ViewHolder {
		final CircleNoteAdapter.CircleNoteItem view;

		Holder(CircleNoteAdapter.CircleNoteItem view) {
			super(view);
			this.view = view;
		}
	}

	public NoteAdapter(Context context, List<CircleInfo.CircleNoteInfo> items) {
		this.context = context;
		this.items = items;
		// 帖子项用的图片加载器由它建立
		this.loaderOwner = new CircleNoteAdapter(context, items);
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		itemClickListener = l;
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return items != null ? items.size() : 0;
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		CircleNoteAdapter.CircleNoteItem view = new CircleNoteAdapter.CircleNoteItem(context);
		// The row gets RecyclerView.LayoutParams here: the full width, with the height taken from
		// its content.
		view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return new Holder(view);
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		final CircleInfo.CircleNoteInfo note = items.get(position);
		holder.view.setData(note);
		// Each bind sets a fresh click listener that captures that bind's post, so a recycled row
		// reports the post it shows now. itemClickListener is read at click time, so a listener
		// set after binding still works.
		holder.view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(note);
				}
			}
		});
	}

	/** 页面关闭：停止加载图片 */
	public void release() {
		// closeLoader is called on the CircleNoteAdapter made in the constructor, which owns the
		// loader the rows use.
		loaderOwner.closeLoader();
	}
}
