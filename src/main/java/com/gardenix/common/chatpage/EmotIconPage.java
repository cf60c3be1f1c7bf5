/*
 * Builds a panel with two stacked smiley pickers, emoji and GIF, a tab bar below them to switch
 * between the two, and a send button at the right end of the bar. The tab click handler shows one
 * picker, hides the other, and gives the chosen tab the grey 0xffeaeaea background while the other
 * turns white. The host wires item callbacks into each picker through the two
 * set…OnItemChooseListener methods. It drives the send button through setSendBtnSendable and
 * setMyOnClickListener, and a tap reaches onSend only while the page is sendable and a listener is
 * set.
 */
package com.gardenix.common.chatpage;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.R;
import com.gardenix.common.friendpage.EmojiSmileyPage;
import com.gardenix.common.friendpage.GifSmileyPage;
import com.gardenix.common.friendpage.OnSmileyItemChooseListener;
import com.gardenix.framework.BasePage;
import com.gardenix.utils.Utils;

public class EmotIconPage extends BasePage {
	
	private RelativeLayout emojiChooseContainer;
	private ImageView mEmojiChooseBtn, mGifChooseBtn;
	private TextView mSendBtn;
	private EmojiSmileyPage mEmojiPage;//表情图片选择界面（Emoji表情）
	private GifSmileyPage mGifPage;//gif表情图片选择界面
	/**
	 * Compares the clicked view by identity with the two tab buttons; any other view is ignored.
	 */
	private View.OnClickListener mOnclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == mEmojiChooseBtn) {
				mEmojiPage.setVisibility(View.VISIBLE);
				mEmojiChooseBtn.setBackgroundColor(0xffeaeaea);
				mGifPage.setVisibility(View.GONE);
				mGifChooseBtn.setBackgroundColor(Color.WHITE);
			} else if(v == mGifChooseBtn) {
				mEmojiPage.setVisibility(View.GONE);
				mEmojiChooseBtn.setBackgroundColor(Color.WHITE);
				mGifPage.setVisibility(View.VISIBLE);
				mGifChooseBtn.setBackgroundColor(0xffeaeaea);
			}
		}
	};
	/**
	 * Gates the send click and is false until setSendBtnSendable changes it.
	 */
	private boolean mSendable = false;

	public EmotIconPage(Context context) {
		super(context);
		initView(context);
	}
	
	public EmotIconPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public EmotIconPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	/**
	 * Shared by all three constructors, so every construction path builds the same view tree.
	 */
	private void initView(Context context) {
		setBackgroundColor(0xfff0f0f0);
		
		RelativeLayout emojiContant = new RelativeLayout(getContext());
		emojiContant.setBackgroundColor(Color.WHITE);
		// Id 23 lets the tab bar be placed below this container.
		emojiContant.setId(23);
		RelativeLayout.LayoutParams emojiConParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		emojiConParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(emojiContant, emojiConParams);
		
		// Both pickers use the same height and top alignment, so they overlap and visibility alone
		// decides which one shows.
		RelativeLayout.LayoutParams emojiParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(420));
		emojiParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mEmojiPage = new EmojiSmileyPage(context);
		emojiContant.addView(mEmojiPage, emojiParams);
		
		RelativeLayout.LayoutParams gifParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(420));
		gifParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mGifPage = new GifSmileyPage(context);
		// The GIF picker starts hidden, which matches the emoji tab being highlighted from the
		// start.
		mGifPage.setVisibility(View.GONE);
		emojiContant.addView(mGifPage, gifParams);
		
		emojiChooseContainer = new RelativeLayout(getContext());
		emojiChooseContainer.setBackgroundColor(Color.WHITE);
		RelativeLayout.LayoutParams emojiChooseContainerLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		emojiChooseContainerLP.addRule(RelativeLayout.BELOW, emojiContant.getId());
		// The small top margin lets the grey page background show through as a divider between the
		// pickers and the tab bar.
		emojiChooseContainerLP.setMargins(0, Utils.getRealPixel(1), 0, 0);
		addView(emojiChooseContainer, emojiChooseContainerLP);
		
		RelativeLayout.LayoutParams emojiButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		emojiButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		emojiButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		
		mEmojiChooseBtn = new ImageView(context);
		// Id 1 is the anchor for the GIF button's RIGHT_OF rule inside the tab bar.
		mEmojiChooseBtn.setId(1);
		mEmojiChooseBtn.setBackgroundColor(0xffeaeaea);
		mEmojiChooseBtn.setImageResource(R.drawable.chat_page_emoji_choose_btn);
		mEmojiChooseBtn.setOnClickListener(mOnclickListener);
		emojiChooseContainer.addView(mEmojiChooseBtn, emojiButtonParams);
		
		RelativeLayout.LayoutParams gifButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		gifButtonParams.addRule(RelativeLayout.RIGHT_OF, mEmojiChooseBtn.getId());
		
		mGifChooseBtn = new ImageView(context);
		mGifChooseBtn.setImageResource(R.drawable.chat_page_gif_choose_btn);
		mGifChooseBtn.setOnClickListener(mOnclickListener);
		emojiChooseContainer.addView(mGifChooseBtn, gifButtonParams);
		
		//发送按钮
		mSendBtn = new TextView(context);
		mSendBtn.setGravity(Gravity.CENTER);
		mSendBtn.setBackgroundResource(R.drawable.chatpage_emoji_sendbtn_normal);
		mSendBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		mSendBtn.setTextColor(0xffcccccc);
		mSendBtn.setText("发送");
		// The send button starts hidden, with the non-sendable look set just above.
		mSendBtn.setVisibility(View.GONE);
		mSendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(mSendable && mListener != null) {
					mListener.onSend();
				}
			}
		});
		RelativeLayout.LayoutParams sendBtnParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		sendBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		sendBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
		emojiChooseContainer.addView(mSendBtn, sendBtnParams);
	}
	
	/**
	 * Forwards the listener to the emoji picker, which reports its own item choices.
	 */
	public void setEmojiOnItemChooseListener(OnSmileyItemChooseListener listener) {
		if(mEmojiPage != null) {
			mEmojiPage.setOnItemChooseListener(listener);
		}
	}
	
	public void setGifOnItemChooseListener(OnSmileyItemChooseListener listener) {
		if(mGifPage != null) {
			mGifPage.setOnItemChooseListener(listener);
		}
	}
	
	/**
	 * Keeps the gate flag and the button's look in step: sendable gives the sendable background
	 * with white text, and otherwise the normal background with grey 0xffcccccc text.
	 */
	public void setSendBtnSendable(boolean sendable) {
		this.mSendable = sendable;
		if(sendable) {
			mSendBtn.setBackgroundResource(R.drawable.chatpage_emoji_sendbtn_sendable);
			mSendBtn.setTextColor(Color.WHITE);
		} else {
			mSendBtn.setBackgroundResource(R.drawable.chatpage_emoji_sendbtn_normal);
			mSendBtn.setTextColor(0xffcccccc);
		}
	}
	
	/**
	 * Callback for the send button; the click handler calls it only when mSendable is true.
	 */
	public interface MyOnClickListener {
		public abstract void onSend();
	}
	
	private MyOnClickListener mListener;
	public void setMyOnClickListener(MyOnClickListener listener) {
		mListener = listener;
	}
}
