/*
 * Adapter that turns a list of FriendInfo into CareFriendListPage.FriendListItem rows sharing one
 * image loader. Each row's cancel button reports that row's FriendInfo to the listener set through
 * setOnCancelClickListener, and only the first row shows its blank spacer.
 */
package com.velrivex.common.mypage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.utils.ListViewImgLoader;

import java.util.List;

public class CareFriendListAdapter extends BaseAdapter{

	private List<PageDataInfo.FriendInfo> mList = null;
	private Context mContext;
	private ListViewImgLoader mLoader = new ListViewImgLoader();
	private OnCancelClickListener mListener;
		
	public CareFriendListAdapter(Context context,
							 List<PageDataInfo.FriendInfo> data) {
		super();
		mContext = context;
		mList = data;
		// The shared loader is tuned for a 1 MB memory cache and 6 visible rows.
		mLoader.setMemoryCacheSize(1*1024*1024);//设置缓存              	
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
	public View getView(final int position, View view, ViewGroup parent) {
		if(view==null){
			// A recycled view is assumed to be a FriendListItem; only a null view creates a new
			// one.
			view = new CareFriendListPage.FriendListItem(mContext);
		}
		CareFriendListPage.FriendListItem item = (CareFriendListPage.FriendListItem)view;
		item.setData(mList.get(position),mLoader);
		item.btnCancelCare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The entry is read from mList at click time using the position captured when the
				// row was bound.
				mListener.onCancelCilck(mList.get(position));
			}
		});
		// Visibility is set on every bind because a recycled first-row view must hide its spacer
		// when reused lower down.
		if(position == 0){
			item.setBlankVisibility(View.VISIBLE);
		}else{
			item.setBlankVisibility(View.GONE);
		}
		return view;
	}
	
	public void closeLoader(){
		mLoader.close();
	}
	
	public void setOnCancelClickListener(OnCancelClickListener listener){
		mListener = listener;
	}
	
	interface OnCancelClickListener{
		public void onCancelCilck(PageDataInfo.FriendInfo info);
	}
}
