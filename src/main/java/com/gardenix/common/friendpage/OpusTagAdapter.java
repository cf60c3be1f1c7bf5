/*
 * Adapter that fills a grid or list with OpusTagGridViewItemView cells, one for each
 * InterestTagInfo in the list passed to the constructor. All cells share one ListViewImgLoader,
 * which the owner pauses, resumes and closes through the three loader methods. A tap is forwarded
 * to OnTagClickListener together with the tapped tag.
 */
package com.gardenix.common.friendpage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.gardenix.common.serverapi.PageDataInfo.InterestTagInfo;
import com.gardenix.utils.ListViewImgLoader;
import com.gardenix.utils.Utils;

import java.util.List;

public class OpusTagAdapter extends BaseAdapter {
	private Context mContext;
	private OnTagClickListener listener;
	/**
	 * Held by reference, not copied; getCount and getView read it directly.
	 */
	private List<InterestTagInfo> datas = null;
	
	private ListViewImgLoader loader = new ListViewImgLoader();
	
	public interface OnTagClickListener{
		public void onTagClick(View v, InterestTagInfo info);
	}
	
	public OpusTagAdapter(Context context, List<InterestTagInfo> list){
		mContext = context;
		datas = list;
	}
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null here and 0 from getItemId, so callers get tags only through
		// OnTagClickListener.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled views are reused as they are, so each per-position setting below is reset on
		// every call.
		if(convertView == null){
			convertView = new OpusTagGridViewItemView(mContext);
		}
		OpusTagGridViewItemView item = (OpusTagGridViewItemView)convertView;
		// the first row gets an extra top margin
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)item.llayout.getLayoutParams();
		// Positions 0, 1 and 2 get a top margin of 72 scaled pixels and every other position gets
		// 0. For example, position 3 drawn in a view reused from position 1 has its margin set
		// back to 0.
		if(position == 0 || position ==1 || position == 2){
			layoutParams.topMargin = Utils.getRealPixel(72);
		}else{
			layoutParams.topMargin = 0;
		}
		item.llayout.setLayoutParams(layoutParams);
		item.setSelectIconShow(false);
		// A new listener is attached on each bind and captures position. listener must be set
		// before any tap.
		item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
					listener.onTagClick(arg0, datas.get(position));
			}
		});
		
		item.setData(datas.get(position), loader);
		return convertView;
	}
	
	public void setOnTagClickListener(OnTagClickListener l){
		listener = l;
	}
	
	public void pauseLoader(){
		if(loader!=null){
			loader.pause();
		}
	}
	public void resumeLoader(){
		if(loader!=null){
			loader.resume();
		}
	}
	public void closeLoader(){
		if(loader!=null){
			loader.close();
		}
	}
}
