/*
 * Binds a list of OpusInfo to reused OpusDetailShowView rows that share one image loader with a 3
 * MB memory cache. Like taps change the like count and flag inside the shared list, and comment
 * taps pass the row's artId to the registered OnCommentClick. The host drives that loader through
 * the pause, resume and close methods.
 */
package com.gardenix.common.friendpage;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garnefen.circle.R;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.XAlien;
import com.gardenix.common.linktextview.Link;
import com.gardenix.common.serverapi.PageDataInfo.OpusInfo;
import com.gardenix.utils.ListViewImgLoader;

import java.util.List;
import java.util.regex.Pattern;

public class OpusDetailListAdapter extends BaseAdapter{

	private Context context;
	private int pageIn;
	private OnCommentClick cmtListener;
	private List<OpusInfo> infos;
	
	public OpusDetailListAdapter(Context context, List<OpusInfo> infos, int pageIn){
		this.context = context;
		this.infos = infos;
		mLoader = new ListViewImgLoader();
		mLoader.setMemoryCacheSize(3 * 1024 * 1024);
		mLoader.setVisibleItemCount(10);
		this.pageIn = pageIn;
	}
	
	/**
	 * Only swaps the list; rows refresh once notifyDataSetChanged is called.
	 */
	public void setInfos(List<OpusInfo> infos){
		this.infos = infos;
	}
	
	public int getCount() {
		return infos.size();
	}
	
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}
	
	private ListViewImgLoader mLoader = null;
	/**
	 * Rows are recycled through convertView, so both listeners are set again on every bind and
	 * capture the current position.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = new OpusDetailShowView(context);
		}
		
		OpusDetailShowView item = (OpusDetailShowView) convertView;
		item.setPageIn(pageIn);
		item.setTagHide();
		/**点赞监听 开始*/
		item.setOnZanClickListener(new OnZanClickListener() {

			@Override
			public void onZanClick(Object obj,int flag) {
				OpusInfo oif = (OpusInfo) obj;

				// 点赞后处理
				for (int i = 0; i < infos.size(); i++) {
					// Every entry equal to the tapped item is updated. A literal "null" count
					// becomes "0" first; flag 1 adds one and sets isLike, flag 0 subtracts one and
					// clears it, any other flag changes nothing. parseInt throws on a non-numeric
					// count.
					if (infos.get(i).equals(oif)) {
						if("null".equals(infos.get(i).likeCount)){
							infos.get(i).likeCount = "0";
						}
						
						if(flag == 1){
							infos.get(i).likeCount = String.valueOf(Integer.parseInt(infos.get(i).likeCount) + 1);
							infos.get(i).isLike = 1;
						}else if(flag == 0){
							infos.get(i).likeCount = String.valueOf(Integer.parseInt(infos.get(i).likeCount) - 1);
							infos.get(i).isLike = 0;
						}
					}
				}
			}
		});
		/**点赞监听 结束*/
		
		if(infos != null && infos.size() > 0){
			item.setData(infos.get(position), mLoader);
			item.cmtlayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if(cmtListener != null){
						// 101 为遇见页入口
						if (pageIn == 101  ?
								ViewOnClickAction.viewOnClick(R.integer.遇见页_用户秀_评论)
								:ViewOnClickAction.viewOnClick(R.integer.好朋友_详情页_评论)) {
							cmtListener.CommentClick(infos.get(position).artId);
						}
					}
				}
			});
		}
		
		return convertView;
	}
	
	private Link getOpusTopicLinks(final OpusInfo info) {
		// Matches text between a pair of # signs; a tap looks the matched text up in the item's
		// linkMap and opens the link found there.
		Link mentions = new Link(Pattern.compile("#([^#]+)#"));
		mentions.setTextColor(Color.parseColor("#96a8d0"));
		mentions.setUnderlined(false);
		mentions.setHighlightAlpha(.4f);
		mentions.setOnClickListener(new Link.OnClickListener() {

			public void onClick(String clickedText) {
				XAlien.main.openLink(info.linkMap.get(clickedText));
			}
		});
		return mentions;
	}
	
	public void closeImgLoader(){
		mLoader.close();
	}
	
	public void pauseImgLoader(){
		mLoader.pause();
	}
	
	public void resumeImgLoader(){
		mLoader.resume();
	}
	
	public interface OnCommentClick{
		void CommentClick(String artId);
	}
	
	public void setOnCommentClickListener(OnCommentClick l){
		cmtListener = l;
	}
}
