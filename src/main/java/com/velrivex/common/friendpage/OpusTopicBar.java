/*
 * Shows a two-tab bar, inflated from view_topic_bar, for switching between the newest and the
 * hottest works of a topic. Clicks on either tab area reach onClick. It first reports the chosen
 * type to the registered OnSomethingClickListener, then restyles the tabs so the selected one gets
 * the highlight color and its underline. Type 1 means the newest tab and 2 the hottest tab.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.res.R;

public class OpusTopicBar extends RelativeLayout implements View.OnClickListener {
    private LayoutInflater inflater;
    private LinearLayout newLayout;
    private LinearLayout hotLayout;
    private TextView newText;
    private TextView hotText;
    private TextView newLine;
    private TextView hotLine;
    /**
     * Optional. When it is null, clicks still switch the highlighted tab but nothing is notified.
     */
    private OnSomethingClickListener onItemClickListener;

    public OpusTopicBar(Context context) {
        this(context, null);
    }

    public OpusTopicBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OpusTopicBar(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context){
        inflater = LayoutInflater.from(context);
        View topView = inflater.inflate(R.layout.view_topic_bar,null);
        addView(topView);
        newLayout = (LinearLayout) topView.findViewById(R.id.layout_new);
        hotLayout = (LinearLayout) topView.findViewById(R.id.layout_hot);
        newText = (TextView) topView.findViewById(R.id.tv_new);
        hotText = (TextView) topView.findViewById(R.id.tv_hot);
        newLine = (TextView) topView.findViewById(R.id.line_new);
        hotLine = (TextView) topView.findViewById(R.id.line_hot);

        newLayout.setOnClickListener(this);
        hotLayout.setOnClickListener(this);
    }

    public void setOnItemClickListener(OnSomethingClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Any type other than 1 selects the hottest tab. Only clicks call this method, so until the
     * first click the highlighted tab is whatever the inflated layout defines.
     */
    private void setItemSelect(int type) {
        if(type == 1) {
            //最新
            newText.setTextColor(0xff96a8d0);
            hotText.setTextColor(0xff999999);
            newLine.setVisibility(VISIBLE);
            hotLine.setVisibility(GONE);
        } else {
            //最热
            newText.setTextColor(0xff999999);
            hotText.setTextColor(0xff96a8d0);
            newLine.setVisibility(GONE);
            hotLine.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The listener is notified before the highlight changes, so it still sees the tab styling
        // from before the click. Clicks on any other view are ignored.
        int id = v.getId();
        if (id == R.id.layout_new) {
            if(onItemClickListener != null) {
                onItemClickListener.onClick(v, 1);
            }
            setItemSelect(1);

        } else if (id == R.id.layout_hot) {
            if(onItemClickListener != null) {
                onItemClickListener.onClick(v, 2);
            }
            setItemSelect(2);
        }
    }
}
