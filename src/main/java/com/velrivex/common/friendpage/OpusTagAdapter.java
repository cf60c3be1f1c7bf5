/*
 * Shows InterestTagInfo entries as OpusTagGridViewItemView cells that share one ListViewImgLoader,
 * marking cells whose isSelected is set. A tap clears the tracked selected entry and then passes
 * the tapped entry to an OnTagClickListener, which must be set before any tap.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;

import java.util.List;

public class OpusTagAdapter extends BaseAdapter {
    private List<PageDataInfo.InterestTagInfo> datas = null;
    private OnTagClickListener listener;
    private ListViewImgLoader loader = new ListViewImgLoader();
    private Context mContext;
    /**
     * Position of the last selected entry drawn, or -1; if several are selected, the latest one
     * drawn wins.
     */
    private int firstSelectPosition = -1;
    private int defaultTopMargin;

    public OpusTagAdapter(Context context, List<PageDataInfo.InterestTagInfo> list) {
        mContext = context;
        datas = list;
    }

    @Override
    public int getCount() {
        return datas.size();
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
        if (convertView == null) {
            convertView = new OpusTagGridViewItemView(mContext);
            // Read from a freshly built cell before any change, so it holds the cell's own default
            // top margin.
            defaultTopMargin = ((RelativeLayout.LayoutParams) ((OpusTagGridViewItemView) convertView).llayout.getLayoutParams()).topMargin;
        }
        OpusTagGridViewItemView item = (OpusTagGridViewItemView) convertView;
        //重新设置第一行的上边距
        if (position == 0 || position == 1 || position == 2) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) item.llayout.getLayoutParams();
            layoutParams.topMargin = Utils.getRealPixel(72);
            item.llayout.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) item.llayout.getLayoutParams();
            layoutParams.topMargin = defaultTopMargin;
            item.llayout.setLayoutParams(layoutParams);
        }
        if (datas.get(position).isSelected) {
            firstSelectPosition = position;
            item.setSelectIconShow(true);
        } else {
            item.setSelectIconShow(false);
        }
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: drawing selected entry 4 sets the field to 4; tapping entry 7 clears
                // entry 4's isSelected, resets the field to -1, then reports entry 7.
                if (firstSelectPosition != -1) {
                    datas.get(firstSelectPosition).isSelected = false;
                    firstSelectPosition = -1;
                }
                listener.onTagClick(v, datas.get(position));
            }
        });
        item.setData(datas.get(position), loader);

        return convertView;
    }

    public interface OnTagClickListener {
        public void onTagClick(View v, PageDataInfo.InterestTagInfo info);
    }

    public void setOnTagClickListener(OnTagClickListener l) {
        listener = l;
    }

    public void pauseLoader() {
        if (loader != null) {
            loader.pause();
        }
    }

    public void resumeLoader() {
        if (loader != null) {
            loader.resume();
        }
    }

    /**
     * The loader is closed but not nulled, so pause and resume still reach it afterwards.
     */
    public void closeLoader() {
        if (loader != null) {
            loader.close();
        }
    }
}
