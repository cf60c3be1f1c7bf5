/*
 * Feeds the followed-friend list. Each row is a CareFriendListPage.FriendListItem filled from the
 * caller's list, with avatars fetched through one shared ListViewImgLoader. A tap on a row's
 * cancel button is handed to the registered OnCancelClickListener with that row's FriendInfo. The
 * caller owns the list and must call notifyDataSetChanged after changing it.
 */
package com.gardenix.common.mypage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.utils.ListViewImgLoader;

import java.util.List;

public class CareFriendListAdapter extends BaseAdapter {

    private List<PageDataInfo.FriendInfo> mList = null;
    private ListViewImgLoader mLoader = new ListViewImgLoader();
    private Context mContext;
    private OnCancelClickListener mListener;

    public CareFriendListAdapter(Context context,List<PageDataInfo.FriendInfo> list)
    {
        mContext = context;
        mList = list;
        // The avatar cache is capped at 1 MB (1 * 1024 * 1024 bytes), and the loader is told that
        // six rows are visible.
        mLoader.setMemoryCacheSize(1 * 1024 * 1024);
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
        if(convertView==null){
            convertView = new CareFriendListPage.FriendListItem(mContext);
        }
        CareFriendListPage.FriendListItem item = (CareFriendListPage.FriendListItem) convertView;
        item.setData(mList.get(position), mLoader);
        // The click listener is replaced on every bind, so a recycled row reports the item at its
        // current position, not the one it was first built for.
        item.btnCancelCare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消关注
                mListener.onCancelCilck(mList.get(position));

            }
        });
        return convertView;
    }

    public void closeLoader()
    {
        mLoader.close();
    }

    public void setOnCancelClickListener(OnCancelClickListener listener)
    {
        mListener = listener;
    }
    interface OnCancelClickListener{
        public void onCancelCilck(PageDataInfo.FriendInfo info);
    }
}
