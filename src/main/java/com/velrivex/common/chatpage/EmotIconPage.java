/*
 * Builds a smiley picker panel: a top area that stacks an emoji page, a GIF page and a custom
 * smiley page at the same fixed height, and below it a selector bar with tab buttons and a hidden
 * send button. Clicking a tab button shows its page, hides the other two and moves the highlight
 * background to that button; choosing the custom tab also asks the custom page to load its data.
 * The item-choice setters hand their listeners straight to the pages. The send button calls the
 * registered MyOnClickListener only after setSendBtnSendable(true). Every constructor runs
 * initView, so all child views exist as soon as the object is built.
 */
package com.velrivex.common.chatpage;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.friendpage.EmojiSmileyPage;
import com.velrivex.common.friendpage.GifSmileyPage;
import com.velrivex.common.friendpage.OnSmileyItemChooseListener;
import com.velrivex.common.smiley.CustomSmileyPage;
import com.velrivex.common.smiley.OnCustomSmileyItemChooseListener;
import com.velrivex.common.smiley.SmileyInfo;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

public class EmotIconPage extends BasePage {
	private TextView mSendBtn;
	private ImageView mEmojiChooseBtn;
	private ImageView mGifChooseBtn;
	private RelativeLayout emojiChooseContainer;
	
	private ImageView mCustomBtn;
	private boolean firstChoose = true;
	private EmojiSmileyPage mEmojiPage;
	private GifSmileyPage mGifPage;
	private CustomSmileyPage mCustomSmileyPage;

	/**
	 * One listener serves all three tab buttons and tells them apart by reference, so a click from
	 * any other view does nothing. Each branch sets all three pages and all three button
	 * backgrounds, so exactly one page is visible and one button highlighted, whatever the
	 * previous state was.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v == mEmojiChooseBtn) {
				mEmojiPage.setVisibility(View.VISIBLE);
				mEmojiChooseBtn.setBackgroundColor(0xFFeaeaea);
				mGifPage.setVisibility(View.GONE);
				mGifChooseBtn.setBackgroundColor(0xFFffffff);
				mCustomSmileyPage.setVisibility(View.GONE);
				mCustomBtn.setBackgroundColor(0xFFffffff);
			} else if (v == mGifChooseBtn) {
				mEmojiPage.setVisibility(View.GONE);
				mEmojiChooseBtn.setBackgroundColor(0xFFffffff);
				mGifPage.setVisibility(View.VISIBLE);
				mGifChooseBtn.setBackgroundColor(0xFFeaeaea);
				mCustomSmileyPage.setVisibility(View.GONE);
				mCustomBtn.setBackgroundColor(0xFFffffff);
			} else if (v == mCustomBtn) {
				mEmojiPage.setVisibility(View.GONE);
				mEmojiChooseBtn.setBackgroundColor(0xFFffffff);
				mGifPage.setVisibility(View.GONE);
				mGifChooseBtn.setBackgroundColor(0xFFffffff);
				mCustomSmileyPage.setVisibility(View.VISIBLE);
				mCustomBtn.setBackgroundColor(0xFFeaeaea);
				// loadData is called on every click of the custom tab, not only the first, because
				// nothing here records that it has already loaded.
				mCustomSmileyPage.loadData();
			}

		}
	};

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
	 * Lays the panel out as a RelativeLayout, with the page container pinned to the top and the
	 * selector bar placed below it. Ids must be assigned before getId() is read for the BELOW and
	 * RIGHT_OF rules, so the order of these steps matters.
	 */
	private void initView(final Context context) {
		this.setBackgroundColor(0xFFf0f0f0);
		RelativeLayout emojiContant = new RelativeLayout(getContext());
		emojiContant.setBackgroundColor(0xffffffff);
		// The id is needed because the selector bar's BELOW rule refers to this container.
		emojiContant.setId(R.id.chatpage_emoji_contant);
		LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp1.addRule(ALIGN_PARENT_TOP);
		addView(emojiContant, lp1);

		// Each page fills the width, has the same height (from Utils.getRealPixel) and is aligned
		// to the top. The pages therefore overlap, and visibility alone decides which one shows.
		LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(420));
		lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mEmojiPage = new EmojiSmileyPage(context);
		emojiContant.addView(mEmojiPage, lp2);

		LayoutParams lp3 = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(420));
		lp3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mGifPage = new GifSmileyPage(context);
		// Starts hidden, so the emoji page, whose button is highlighted by default, is the one
		// shown.
		mGifPage.setVisibility(View.GONE);
		emojiContant.addView(mGifPage, lp3);
		
		LayoutParams lp31 = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(420));
		lp31.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mCustomSmileyPage = new CustomSmileyPage(context);
		// Starts hidden, like the GIF page, until the custom tab is chosen.
		mCustomSmileyPage.setVisibility(View.GONE);

		emojiChooseContainer = new RelativeLayout(getContext());
		emojiChooseContainer.setBackgroundColor(0xffffffff);
		LayoutParams lp4 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp4.addRule(RelativeLayout.BELOW, emojiContant.getId());
		// The top margin leaves a gap above the bar, through which this panel's own background
		// colour shows as a thin divider.
		lp4.setMargins(0, Utils.getRealPixel(1), 0, 0);
		addView(emojiChooseContainer, lp4);

		LayoutParams lp5 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp5.addRule(ALIGN_PARENT_LEFT);
		lp5.addRule(CENTER_VERTICAL);
		mEmojiChooseBtn = new ImageView(context);
		mEmojiChooseBtn.setId(R.id.chatpage_emoji_choose);
		// Starts highlighted to match the emoji page, which is the initially visible page.
		mEmojiChooseBtn.setBackgroundColor(0xFFeaeaea);
		mEmojiChooseBtn.setImageResource(R.drawable.chat_page_emoji_choose_btn);
		mEmojiChooseBtn.setOnClickListener(mOnClickListener);
		emojiChooseContainer.addView(mEmojiChooseBtn, lp5);

		LayoutParams lp6 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp6.addRule(RelativeLayout.RIGHT_OF, mEmojiChooseBtn.getId());

		mGifChooseBtn = new ImageView(context);
		// The fixed id 2 is what lp7's RIGHT_OF rule points to.
		mGifChooseBtn.setId(2);
		mGifChooseBtn.setImageResource(R.drawable.chat_page_gif_choose_btn);
		mGifChooseBtn.setOnClickListener(mOnClickListener);
		emojiChooseContainer.addView(mGifChooseBtn, lp6);

		// 自定义表情按钮只创建，不加入选择栏
		LayoutParams lp7 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp7.addRule(RelativeLayout.RIGHT_OF, mGifChooseBtn.getId());

		mCustomBtn = new ImageView(context);
		mCustomBtn.setImageResource(R.drawable.chat_page_gif_choose_btn);
		mCustomBtn.setOnClickListener(mOnClickListener);

		mSendBtn = new TextView(context);
		mSendBtn.setGravity(Gravity.CENTER);
		mSendBtn.setBackgroundResource(R.drawable.chatpage_emoji_sendbtn_normal);
		mSendBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		mSendBtn.setTextColor(0xffcccccc);
		mSendBtn.setText("发送");
		// Starts hidden, with the non-sendable background and grey text, matching the initial
		// mSendable value of false.
		mSendBtn.setVisibility(View.GONE);
		mSendBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps are ignored while mSendable is false or while no listener has been set.
				if (mSendable && mListener != null) {
					mListener.onSend();
				}

			}
		});
		LayoutParams lp8 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp8.addRule(ALIGN_PARENT_RIGHT);
		lp8.addRule(CENTER_VERTICAL);
		emojiChooseContainer.addView(mSendBtn, lp8);
	}

	/**
	 * Delegates to the emoji page. Every constructor runs initView first, so the page already
	 * exists when this is called.
	 */
	public void setEmojiOnItemChooseListener(OnSmileyItemChooseListener onItemChooseListener) {
		if (mEmojiPage != null) {
			mEmojiPage.setOnItemChooseListener(onItemChooseListener);
		}
	}

	public void setGifOnItemChooseListener(OnSmileyItemChooseListener onItemChooseListener) {
		if (mGifPage != null) {
			mGifPage.setOnItemChooseListener(onItemChooseListener);
		}
	}
	
	public void setCustomChooseListener(OnCustomSmileyItemChooseListener onItemChooseListener) {
		if(mCustomSmileyPage != null) {
			mCustomSmileyPage.setOnItemChooseListener(onItemChooseListener);
		}
	}
	
	/**
	 * Gate read by the send button's click handler; only setSendBtnSendable changes it.
	 */
	private boolean mSendable = false;

	/**
	 * Changes the gate and the button style together, so the look always matches whether a tap
	 * will send. Example: passing true gives the sendable background and white text, and taps then
	 * reach onSend.
	 */
	public void setSendBtnSendable(boolean sendable) {
		this.mSendable = sendable;

		if (sendable) {
			mSendBtn.setBackgroundResource(R.drawable.chatpage_emoji_sendbtn_sendable);
			mSendBtn.setTextColor(0xffffffff);
		} else {
			mSendBtn.setBackgroundResource(R.drawable.chatpage_emoji_sendbtn_normal);
			mSendBtn.setTextColor(0xffcccccc);
		}
	}

	/**
	 * Callback the send button fires when it is tapped while sendable.
	 */
	public static interface MyOnClickListener {
		public void onSend();
	}

	private MyOnClickListener mListener;

	public void setMyOnClickListener(MyOnClickListener listener) {
		mListener = listener;
	}

	/**
	 * Adds the smiley to the custom page's data; it does not change which page is visible.
	 */
	public void addToView(SmileyInfo info){
		if (mCustomSmileyPage != null) {
			mCustomSmileyPage.addData(info);
		}
	}
	
	/**
	 * Passes the close request on to the custom page, if it exists.
	 */
	public void closeBuilder(){
		if (mCustomSmileyPage != null) {
			mCustomSmileyPage.closeBuilder();
		}
	}
	
}
