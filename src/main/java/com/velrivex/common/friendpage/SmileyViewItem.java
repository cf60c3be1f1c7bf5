/*
 * Pager page that shows a centred placeholder text until setData gives it emoji, then lays a
 * SmileyPage grid over it and hides the placeholder. Picks and delete taps from that grid go to
 * the listener set through setOnItemChooseListener, read at the moment each event fires.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.emoji.EmojiInfo;
import com.velrivex.utils.Utils;

import java.util.List;

/**
 * 
 * 类说明：表情页item
 *
 */
public class SmileyViewItem extends RelativeLayout {
    
    private TextView mText;
    private LinearLayout mBlankLayout;
    private OnSmileyItemChooseListener listener;
    
    private EmojiInfo[] infos;
    private SmileyPage mSmiley;
    
    public SmileyViewItem(Context context) {
        this(context, null);
    }
    
    public SmileyViewItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public SmileyViewItem(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    private void init(Context context) {
        mBlankLayout = new LinearLayout(context);
        mBlankLayout.setOrientation(LinearLayout.VERTICAL);
        mBlankLayout.setGravity(Gravity.CENTER);
        LayoutParams rp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(mBlankLayout, rp);
        
        mText = new TextView(context);
        mText.setText("下载表情");
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mBlankLayout.addView(mText, lp);
    }
    
    /**
     * A null list leaves the placeholder showing, while an empty list still builds an empty grid
     * and hides it. Each call adds another SmileyPage without removing the previous one, which is
     * why SmileyView calls it only once per page, behind hasData.
     */
    public void setData(List<EmojiInfo> lists_parent) {
        if (lists_parent != null) {
            int length = lists_parent.size();
            // Copied into an array because SmileyPage takes an EmojiInfo[].
            infos = new EmojiInfo[length];
            
            for (int j = 0; j < length; j++) {
                infos[j] = lists_parent.get(j);
            }
            
            LayoutParams rp = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    Utils.getRealPixel(420));
            mSmiley = new SmileyPage(getContext(), infos);
            addView(mSmiley, rp);
            mBlankLayout.setVisibility(View.GONE);
            // The wrapper reads the listener field when an event fires, so setOnItemChooseListener
            // may come before or after setData.
            mSmiley.setOnItemChooseListener(new OnSmileyItemChooseListener() {
                
                @Override
                public void onItemChoose(EmojiInfo info) {
                    if (listener != null) {
                        listener.onItemChoose(info);
                    }
                }
                
                @Override
                public void onClickDel() {
                    if (listener != null) {
                        listener.onClickDel();
                    }
                }
            });
        }
    }
    
    public void setOnItemChooseListener(OnSmileyItemChooseListener l) {
        this.listener = l;
    }
    
    /**
     * Re-shows the placeholder without removing any grid that setData added.
     */
    public void setBlankVisibility() {
        mBlankLayout.setVisibility(View.VISIBLE);
    }
}
