/*
 * Renders each InterestTagInfo as a TagItem row, a LinearLayout wrapping one TextView. The chosen
 * tags live in mSelectedTags, one set shared by every row of the adapter. A tap toggles the row's
 * tag in that set, queues a restyle on the row's Handler, and reports the tag and its new selected
 * flag to the listener. setOnSelectTagListener must be called before any tap, because onClick
 * calls the listener without a null check.
 */
package com.gardenix.common.friendpage;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnefen.circle.R;
import com.gardenix.common.serverapi.PageDataInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One TextView per tag. Selection is held by the adapter per tag, not by the tag data.
 */
public class PulishShowChooseTagAdapter extends BaseAdapter
{
    /**
     * Held by reference, not copied; getCount treats null as an empty list.
     */
    private List<PageDataInfo.InterestTagInfo> list;
    private Context mContext;
    /**
     * These have the same values as LayoutParams MATCH_PARENT and WRAP_CONTENT and set the row
     * TextView's width and height.
     */
    public final int MP = -1;
    public final int WC = -2;
    private int m_itemSize = 4;
    private OnSomethingClickListener llistener;
    /**
     * Membership uses the tags' equals and hashCode, so adding an equal tag twice keeps a single
     * entry.
     */
    private Set<PageDataInfo.InterestTagInfo> mSelectedTags = new HashSet<PageDataInfo.InterestTagInfo>();

    public PulishShowChooseTagAdapter(Context ctx, List<PageDataInfo.InterestTagInfo> nList)
    {
        mContext = ctx;
        list = nList;
    }

    @Override
    public int getCount()
    {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        // No item or id is exposed by position; each row carries its own tag in TagItem.mInfo
        // instead.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2)
    {
        if (convertView == null)
        {
            // A recycled row takes its isSelected flag and colours from the bound tag in setData.
            convertView = new TagItem(mContext);
        }
        TagItem rowItem = (TagItem) convertView;
        rowItem.setData(list.get(position));
        return convertView;
    }

    public class TagItem extends LinearLayout
    {
        private TextView tvTagName;
        private PageDataInfo.InterestTagInfo mInfo;
        /**
         * what 1 applies the normal colour and background, what 2 the selected ones, and other
         * codes are ignored. Because restyling is posted, it lands after the current click or bind
         * returns.
         */
        private Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                if (msg.what == 1)
                {
                    tvTagName.setTextColor(getResources().getColor(R.color.tag_color));
                    tvTagName.setBackgroundDrawable(getResources().getDrawable(R.drawable.opus_tag_post_bg_normal));
                } else if (msg.what == 2)
                {
                    tvTagName.setTextColor(Color.WHITE);
                    tvTagName.setBackgroundResource(R.drawable.opus_tag_post_bg_selected);
                }
            }

        };
        /**
         * Row-level copy of whether mInfo is in mSelectedTags; setData recomputes it on every
         * bind.
         */
        private boolean isSelected = false;

        public TagItem(Context context)
        {
            super(context);
            initView(context);
            initListener(context);
        }

        private void initView(Context context)
        {
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(MP, WC);
            tvTagName = new TextView(context);
            tvTagName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            tvTagName.setGravity(Gravity.CENTER);
            tvTagName.setTextColor(getResources().getColor(R.color.tag_color));
            tvTagName.setBackgroundDrawable(getResources().getDrawable(R.drawable.opus_tag_post_bg_normal));
            tvTagName.setLines(1);
            addView(tvTagName, p);
        }

        private void initListener(Context context)
        {
            tvTagName.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    if (isSelected)
                    {
                        isSelected = false;
                        mSelectedTags.remove(mInfo);
                        handler.sendEmptyMessage(1);
                        llistener.onClick(v, mInfo, false);
                    } else
                    {
                        isSelected = true;
                        mSelectedTags.add(mInfo);
                        handler.sendEmptyMessage(2);
                        llistener.onClick(v, mInfo, true);
                    }
                }
            });
        }

        public void setData(PageDataInfo.InterestTagInfo info)
        {
            // A null tag leaves the row showing whatever it was last bound to.
            if (info != null)
            {
                mInfo = info;
                tvTagName.setText(info.tagName);
                isSelected = mSelectedTags.contains(info);
                handler.sendEmptyMessage(isSelected ? 2 : 1);
            }
        }
    }

    public void setOnSelectTagListener(OnSomethingClickListener l)
    {
        this.llistener = l;
    }
}
