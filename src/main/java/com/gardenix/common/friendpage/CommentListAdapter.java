/*
 * Adapter that renders each CmtInfo as a CommentListItem with emoji parsing and a shared image
 * loader, and hands delete, click and long-press events to optional listeners set through the
 * three setters. Each handler looks the comment up by its row position when the event fires. The
 * isLong flag ties long-press and click on the content area together.
 */
package com.gardenix.common.friendpage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gardenix.common.emoji.SmileyParser;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.utils.ListViewImgLoader;

import java.util.List;

public class CommentListAdapter extends BaseAdapter{
	private Context mcontext;
	private List<PageDataInfo.CmtInfo> mList;
	private OnCmtDelete listener;
	private OnContentClick cttListener;
	private OnContendLongClickListener longListener;
	private ListViewImgLoader mLoader;
	private boolean isLong = false;
	SmileyParser parser;
	public CommentListAdapter(Context context, List<PageDataInfo.CmtInfo> list) {
		this.mcontext=context;
		this.mList=list;
		mLoader = new ListViewImgLoader();
		parser = new SmileyParser(mcontext);
		mLoader.setMemoryCacheSize(1024 * 1024);
		// 1 MB memory cache, tuned for about six visible rows.
		mLoader.setVisibleItemCount(6);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView==null){convertView=new CommentListItem(mcontext);}
		final CommentListItem item=(CommentListItem)convertView;
		item.setData(mList.get(position),parser,mLoader);
		// Listeners are set again on every getView, so a recycled row reports its current position
		// and not the one it had before.
		item.btnDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onDelete(mList.get(position));
				}
			}
		});
		// This area forwards every click, with no isLong check.
		item.llayout11.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(cttListener!=null){
					cttListener.onContentClick(item, mList.get(position), position);
				}
			}
		});
		item.contentLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// After a long-press has set isLong, the next click here is skipped once, and the
				// flag is then reset.
				if(!isLong&&cttListener!=null){
					cttListener.onContentClick(item, mList.get(position), position);
				}
				isLong = false;
			}
		});
		
		item.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				isLong = true;
				if(longListener!=null){
					longListener.onContentLongClick(item, mList.get(position));
				}
				// Returning true marks the long-press as handled.
				return true;
			}
		});
		return convertView;
	}
	public void closeLoader(){
		mLoader.close();
	}
	/**
	 * Null-safe; passes b on to the row's changeContentBg.
	 */
	public void changeBgColor(CommentListItem view,boolean b) {
		if(view != null) {
			view.changeContentBg(b);
		}
	}
	public void setOnCmtDeleteListener(OnCmtDelete l){
		listener=l;
	}
	public void setOnContentClickListener(OnContentClick l){
		cttListener=l;
	}
	public void setOnContentLongClickListener(OnContendLongClickListener l){
		longListener=l;
	}
	public interface OnContentClick{
		public void onContentClick(View view,PageDataInfo.CmtInfo info,int position);
	}
	public interface OnCmtDelete{
		public void onDelete(PageDataInfo.CmtInfo item);
	}
	public interface OnContendLongClickListener{
		public void onContentLongClick(View view,PageDataInfo.CmtInfo info);
	}
}
