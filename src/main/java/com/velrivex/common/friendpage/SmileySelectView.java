/*
 * Builds a chat-input emoji picker: two emoji pages stacked in one container, with a bottom strip
 * holding two tab buttons and a send button. initView creates everything in the constructor. Both
 * SmileyPage grids read their entries from a SmileyParser, and the tab buttons share one click
 * listener that shows one page, hides the other and swaps their grey and white backgrounds. Item
 * picks go straight from each SmileyPage to the listener passed through setTMOnItemChooseListener
 * or setBMOnItemChooseListener. The send button reports through MyOnClickListener only after
 * setSendBtnSendable(true) has armed it and a listener is set.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.emoji.EmojiInfo;
import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

import java.util.ArrayList;

/**
 * 
 * 类说明：发消息底部表情选择器
 *
 */
public class SmileySelectView extends BasePage {

    private ImageView mTDMChooseBtn;
    private ImageView mMDMChooseBtn;
    private RelativeLayout emojiChooseContainer;
    private SmileyPage mTMPage;
    private SmileyPage mBMPage;

    private TextView mSendBtn;
    private MyOnClickListener mListener;

    /**
     * Shared by both tab buttons. The clicked tab's page becomes visible and its button turns grey
     * 0xFFEAEAEA, while the other page goes GONE and its button turns white, so one page and one
     * highlighted button show after either click.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == mTDMChooseBtn) {
                mTMPage.setVisibility(VISIBLE);
                mTDMChooseBtn.setBackgroundColor(0xFFEAEAEA);
                mBMPage.setVisibility(GONE);
                mMDMChooseBtn.setBackgroundColor(Color.WHITE);

            } else if (v == mMDMChooseBtn) {
                mTMPage.setVisibility(GONE);
                mTDMChooseBtn.setBackgroundColor(Color.WHITE);
                mBMPage.setVisibility(VISIBLE);
                mMDMChooseBtn.setBackgroundColor(0xFFEAEAEA);
            }
        }
    };

    public SmileySelectView(Context context) {
        super(context);
        initView(context);
    }

    public SmileySelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SmileySelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Called by every constructor, so the whole layout exists before any setter runs. The starting
     * state shows the TM page with its button greyed, which is the same state the tab listener
     * produces when that button is clicked.
     */
    private void initView(Context context) {
        setBackgroundColor(0xfff0f0f0);
        SmileyParser sp = new SmileyParser(context);
        RelativeLayout emojiContant = new RelativeLayout(getContext());
        emojiContant.setBackgroundColor(Color.WHITE);
        // The id lets the chooser strip below be anchored with a BELOW rule, since a
        // RelativeLayout rule can only target a view that has an id.
        emojiContant.setId(R.id.chatpage_emoji_contant);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_TOP);
        addView(emojiContant, params);

        LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(440));
        params1.addRule(ALIGN_PARENT_TOP);
        mTMPage = new SmileyPage(context, sp.readCustomExpression());
        emojiContant.addView(mTMPage, params1);

        LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(440));
        params2.addRule(ALIGN_PARENT_TOP);
        // An entry whose resName is "[喵会玩]" is removed from the BM list before the list is turned
        // into that page's array.
        ArrayList<EmojiInfo> emojis = sp.readBmExpression();
        for(int i = 0;i< emojis.size();i++){
            if("[喵会玩]".equals(emojis.get(i).resName)){
                emojis.remove(i);
            }
        }
        // toArray with a presized array copies the filtered list into the EmojiInfo[] that
        // SmileyPage takes. The page starts GONE until its tab is clicked.
        mBMPage = new SmileyPage(context, emojis.toArray(new EmojiInfo[emojis.size()]));
        mBMPage.setVisibility(GONE);
        emojiContant.addView(mBMPage, params2);

        emojiChooseContainer = new RelativeLayout(getContext());
        emojiChooseContainer.setBackgroundColor(Color.WHITE);
        LayoutParams params3 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params3.addRule(RelativeLayout.BELOW, emojiContant.getId());
        // The 1-unit top margin lets this view's 0xfff0f0f0 background show between the white page
        // container and the white strip, drawing a thin divider.
        params3.setMargins(0, Utils.getRealPixel(1), 0, 0);
        addView(emojiChooseContainer, params3);

        LayoutParams params4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params4.addRule(ALIGN_PARENT_LEFT);
        params4.addRule(CENTER_VERTICAL);
        mTDMChooseBtn = new ImageView(context);
        // The id is needed by the RIGHT_OF rule that places the BM button right after this one.
        mTDMChooseBtn.setId(R.id.chatpage_emoji_choose);
        mTDMChooseBtn.setBackgroundColor(0xFFEAEAEA);
        mTDMChooseBtn.setImageResource(R.drawable.comment_page_tm_choose_btn);
        mTDMChooseBtn.setOnClickListener(mOnClickListener);
        emojiChooseContainer.addView(mTDMChooseBtn, params4);

        LayoutParams params5 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params5.addRule(RIGHT_OF, mTDMChooseBtn.getId());
        mMDMChooseBtn = new ImageView(context);
        mMDMChooseBtn.setImageResource(R.drawable.comment_page_bm_choose_btn);
        mMDMChooseBtn.setOnClickListener(mOnClickListener);
        emojiChooseContainer.addView(mMDMChooseBtn, params5);

        mSendBtn = new TextView(context);
        mSendBtn.setGravity(Gravity.CENTER);
        mSendBtn.setBackgroundResource(R.drawable.chatpage_emoji_sendbtn_normal);
        mSendBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        mSendBtn.setTextColor(Color.LTGRAY);
        mSendBtn.setText("发送");
        mSendBtn.setVisibility(View.GONE);
        mSendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both guards must pass: a tap before setSendBtnSendable(true), or before
				// setMyOnClickListener, does nothing.
				if (mSendable && mListener != null) {
					mListener.onSend();
				}
			}
		});
        LayoutParams params6 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params6.addRule(ALIGN_PARENT_RIGHT);
        params6.addRule(CENTER_VERTICAL);
        emojiChooseContainer.addView(mSendBtn, params6);
    }
    
    /**
     * Replaces the listener that receives picks and delete taps from the TM page.
     */
    public void setTMOnItemChooseListener(OnSmileyItemChooseListener onItemChooseListener) {
    	if (mTMPage != null) {
    		mTMPage.setOnItemChooseListener(onItemChooseListener);
    	}
    }
    
    /**
     * Replaces the listener that receives picks and delete taps from the BM page.
     */
    public void setBMOnItemChooseListener(OnSmileyItemChooseListener onItemChooseListener) {
    	if (mBMPage != null) {
    		mBMPage.setOnItemChooseListener(onItemChooseListener);
    	}
    }
    
    private boolean mSendable = false;
    /**
     * Stores the flag read by the send button's click handler and switches its look. Sendable uses
     * the sendable drawable with white text; otherwise it returns to the normal drawable with
     * light grey text, as set at creation.
     */
    public void setSendBtnSendable(boolean sendable) {
    	mSendable = sendable;
    	if (sendable) {
    		mSendBtn.setBackgroundResource(R.drawable.chatpage_emoji_sendbtn_sendable);
    		mSendBtn.setTextColor(Color.WHITE);
    	} else {
    		mSendBtn.setBackgroundResource(R.drawable.chatpage_emoji_sendbtn_normal);
    		mSendBtn.setTextColor(Color.LTGRAY);
    	}
    }
    
    public void setMyOnClickListener(MyOnClickListener listener){
    	mListener = listener;
    }
    
    /**
     * Callback for the send button, fired only while the sendable flag is true.
     */
    public interface MyOnClickListener{
    	public void onSend();
    }
}
