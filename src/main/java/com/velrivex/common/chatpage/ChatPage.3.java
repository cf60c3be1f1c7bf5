package com.velrivex.common.chatpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.common.mqtt_v2.entity.MQTTChatMsg;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.R;
import com.gardenix.audio.SpeexPlayer;

/**
 * Chat screen built entirely in code: a top bar, a bottom input area, and the message list
 * stretched between them. The list is positioned by the ids of the top bar and bottom content, so
 * those ids must be set before the list's rules are added.
 */
public class ChatPage extends BasePage {
	private PullToRefreshListView mListview;
	private ChatAdapter mChatAdapter;

	private LinearLayout mInputTextBar;
	private RelativeLayout mBtmBarContent;
	private RelativeLayout mBtmBarBlackUserShroud, mBtmContent;

	private EditText mEditText;
	private ImageView mEmojibtn, mEmojiChangeKeyboardbtn, mRecordChangeBtn, mRecordKeyboardBtn;
	private ImageView mBackBtn, mTopMoreBtn, mMoreBtn, mMoreCancelBtn;
	private TextView mSendBtn;
	private TextView mReceiverIDTv;
	private RelativeLayout mTopBar;
	private ChooseMoreList mChooseMoreBar;

	private LinearLayout mTimeoutToast;

	private DnImg mDnImg;
	private FileLoader mFileLoader;

	private Bitmap mClientIcon, mReceiverIcon;

	private View.OnTouchListener mTouchListener;

	private SpeexPlayer mSoundPlayer;

	private String mClientIconURL, mReceiverIconURL;

	private InputMethodManager imm;

	/**
	 * Read by the list's touch listener. While true, the first touch on the list only hides the
	 * keyboard.
	 */
	private boolean KeyboardOnshow;
	/**
	 * While true, touches on the page and every event dispatched to the list are swallowed.
	 */
	private boolean lockOnClick = false;

	private TextWatcher mTextWatcher;
	private PullToRefreshListView.ScrollListener mOnScrollListener;
	private PullToRefreshListView.PullToRefreshListener mPullToRefreshListener;
	private ChooseMoreList.OnItemChooseListener mOnItemChooseListener;
	private HandlerHelper mhandler;
	private View.OnClickListener mOnClickListener;
	private MessageManager.LoadFileListener mloadFileListener;
	private Event.OnEventListener mOnEventListener;
	private FileLoader.LoadSoundFinishListener mLoadSoundFinishListener;

	private void init(Context context) {
		// Returning lockOnClick consumes touches on the page itself while locked, so taps cannot
		// fall through to views beneath it.
		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return lockOnClick;
			}
		});

		setBackgroundColor(0xfff0f0f0);

		LayoutInflater inflater = LayoutInflater.from(context);

		int WC = RelativeLayout.LayoutParams.WRAP_CONTENT;
		int MP = RelativeLayout.LayoutParams.MATCH_PARENT;

		mFileLoader = new FileLoader();
		// The listener fields are read here, so they must already be assigned when init runs.
		// Assigning them later does not re-register them.
		MessageManager.setOnLoadFileListener(mloadFileListener);
		mFileLoader.setOnLoadSoundFinishListener(mLoadSoundFinishListener);

		Event.addListener(mOnEventListener);

		imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		this.setBackgroundColor(getResources().getColor(R.color.app_bg_color));

		// Both avatars start as separate copies of the default icon and are replaced in
		// setUserIcon once their URLs load.
		mReceiverIcon = BitmapFactory.decodeResource(getResources(), R.drawable.circle_member_default_icon);
		mClientIcon = BitmapFactory.decodeResource(getResources(), R.drawable.circle_member_default_icon);

		// top ///////////////////////////////////////////////////////////
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MP, WC);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mTopBar = new RelativeLayout(context);
		mTopBar.setId(R.id.chatpage_topbar);
		mTopBar.setBackgroundResource(R.drawable.framework_top_bar_bg);
		this.addView(mTopBar, params);

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(WC, WC);
		params1.addRule(RelativeLayout.CENTER_IN_PARENT);
		mReceiverIDTv = new TextView(getContext());
		mReceiverIDTv.setGravity(Gravity.CENTER);
		mReceiverIDTv.setTextColor(0xff666666);
		mReceiverIDTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		mReceiverIDTv.setMaxWidth(Utils.getRealPixel(400));
		mReceiverIDTv.setSingleLine();
		mReceiverIDTv.setEllipsize(TextUtils.TruncateAt.END);
		mTopBar.addView(mReceiverIDTv, params1);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(WC, WC);
		params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params2.addRule(RelativeLayout.CENTER_VERTICAL);
		mBackBtn = new ImageView(context);
		mBackBtn.setImageResource(R.drawable.framework_back_btn);
		mBackBtn.setOnClickListener(mOnClickListener);
		mTopBar.addView(mBackBtn, params2);

		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(WC, WC);
		params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params3.addRule(RelativeLayout.CENTER_VERTICAL);
		mTopMoreBtn = new ImageView(context);
		mTopMoreBtn.setImageResource(R.drawable.framework_top_bar_more_btn);
		mTopMoreBtn.setOnClickListener(mOnClickListener);
		mTopBar.addView(mTopMoreBtn, params3);

		// btm ////////////////////////////////////////////////////////////
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(MP, WC);
		params4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mBtmContent = new RelativeLayout(context);
		mBtmContent.setId(R.id.chatpage_btmcontent);
		this.addView(mBtmContent, params4);

		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(MP, WC);
		// The 2px gap under the input bar lets the page background show as a thin line.
		params5.bottomMargin = Utils.getRealPixel(2);
		mBtmBarContent = new RelativeLayout(context);
		mBtmBarContent.setId(R.id.chatpage_btmbar);
		mBtmBarContent.setBackgroundColor(0xfffafafa);
		mBtmContent.addView(mBtmBarContent, params5);

		RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(MP, WC);
		params6.addRule(RelativeLayout.CENTER_VERTICAL);
		mInputTextBar = new LinearLayout(context);
		mInputTextBar.setGravity(Gravity.BOTTOM);
		mBtmBarContent.addView(mInputTextBar, params6);

		View mTopTextureView = new View(context);
		mTopTextureView.setBackgroundColor(0xfff0f0f0);
		// Uses the top bar's id as the height argument.
		RelativeLayout.LayoutParams ParamsForTextureView = new RelativeLayout.LayoutParams(MP, mTopBar.getId());
		ParamsForTextureView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(WC, WC);
		RelativeLayout editLeft = new RelativeLayout(context);
		mInputTextBar.addView(editLeft, lparams);

		// Left-side buttons are 98 scaled px squares. The record button and its keyboard twin
		// share one slot, and only one of them is meant to be visible at a time.
		RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(Utils.getRealPixel2(98), Utils.getRealPixel2(98));
		params7.addRule(RelativeLayout.CENTER_VERTICAL);

		mRecordChangeBtn = new ImageView(context);
		mRecordChangeBtn.setScaleType(ScaleType.CENTER);
		mRecordChangeBtn.setImageResource(R.drawable.chat_page_record_normal);
		mRecordChangeBtn.setOnClickListener(mOnClickListener);
		mRecordChangeBtn.setOnTouchListener(mTouchListener);
		editLeft.addView(mRecordChangeBtn, params7);

		RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(Utils.getRealPixel2(98), Utils.getRealPixel2(98));
		params8.addRule(RelativeLayout.CENTER_VERTICAL);
		mRecordKeyboardBtn = new ImageView(context);
		mRecordKeyboardBtn.setScaleType(ScaleType.CENTER);
		mRecordKeyboardBtn.setVisibility(View.GONE);
		mRecordKeyboardBtn.setImageResource(R.drawable.chat_page_record_selected_normal);
		mRecordKeyboardBtn.setOnClickListener(mOnClickListener);
		mRecordKeyboardBtn.setOnTouchListener(mTouchListener);
		editLeft.addView(mRecordKeyboardBtn, params8);

		LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(0, WC);
		lparams1.gravity = Gravity.CENTER_VERTICAL;
		lparams1.weight = 1;
		mEditText = new EditText(context) {
			// re-parse emoji in the text after a paste
			@Override
			public boolean onTextContextMenuItem(int id) {
				mEditText.getSelectionEnd();
				boolean result = super.onTextContextMenuItem(id);
				// The cursor position is read after the paste but before setText, because setText
				// moves the cursor to the start. It is restored afterwards.
				int afterPastelength = mEditText.getSelectionEnd();
				if (id == android.R.id.paste && mEditText != null) {
					mEditText.setText(new SmileyParser(getContext()).replaceEmoji(mEditText.getText(), 50));
					mEditText.setSelection(afterPastelength);
				}
				return result;
			}
		};
		mEditText.setBackgroundDrawable(null);
		mEditText.setPadding(0, Utils.getRealPixel(20), 0, Utils.getRealPixel(20));
		mEditText.setMaxLines(4);
		// Input is capped at 5000 characters, and any excess is dropped as it is typed or pasted.
		mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5000) });
		mEditText.setFocusable(true);
		mEditText.setGravity(Gravity.CENTER_VERTICAL);
		mEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		mEditText.setHintTextColor(0xffb2b2b2);
		mEditText.setHint("输入新信息");
		mInputTextBar.addView(mEditText, lparams1);
		mEditText.addTextChangedListener(mTextWatcher);
		// Touching the text field closes the more bar, emoji panel and record panel. Returning
		// false lets the EditText still take focus and place the cursor.
		mEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				openChooseMoreBar(false);
				openEmojiPage(false);

				openRecordPage(false);
				return false;
			}
		});

		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mEditText != null) {
					String contant = mEditText.getText().toString().trim();
					// The text is trimmed, so whitespace-only input shows More instead of Send.
					if (!TextUtils.isEmpty(contant.trim())) {
						mSendBtn.setVisibility(View.VISIBLE);
						mMoreBtn.setVisibility(View.INVISIBLE);
						mMoreBtn.setVisibility(View.INVISIBLE);
					} else {
						mSendBtn.setVisibility(View.INVISIBLE);
						mMoreBtn.setVisibility(View.VISIBLE);
						mMoreBtn.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		LinearLayout.LayoutParams lparams2 = new LinearLayout.LayoutParams(WC, WC);
		LinearLayout rightLayout = new LinearLayout(context);
		rightLayout.setGravity(Gravity.CENTER_VERTICAL);
		mInputTextBar.addView(rightLayout, lparams2);

		LinearLayout.LayoutParams lparams3 = new LinearLayout.LayoutParams(WC, MP);
		RelativeLayout left = new RelativeLayout(context);
		rightLayout.addView(left, lparams3);

		RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams(WC, Utils.getRealPixel2(98));
		params9.addRule(RelativeLayout.CENTER_VERTICAL);
		mEmojibtn = new ImageView(context);
		mEmojibtn.setScaleType(ScaleType.CENTER);
		mEmojibtn.setImageResource(R.drawable.framework_emoji_icon_selector);
		mEmojibtn.setOnClickListener(mOnClickListener);
		mEmojibtn.setOnTouchListener(mTouchListener);

		left.addView(mEmojibtn, params9);

		RelativeLayout.LayoutParams params10 = new RelativeLayout.LayoutParams(WC, Utils.getRealPixel2(98));
		params10.addRule(RelativeLayout.CENTER_VERTICAL);
		mEmojiChangeKeyboardbtn = new ImageView(context);
		mEmojiChangeKeyboardbtn.setScaleType(ScaleType.CENTER);
		mEmojiChangeKeyboardbtn.setImageResource(R.drawable.selector_framework_emoji_icon_choosed);
		mEmojiChangeKeyboardbtn.setOnClickListener(mOnClickListener);
		mEmojiChangeKeyboardbtn.setVisibility(View.GONE);
		mEmojiChangeKeyboardbtn.setOnTouchListener(mTouchListener);
		left.addView(mEmojiChangeKeyboardbtn, params10);

		LinearLayout.LayoutParams lparams4 = new LinearLayout.LayoutParams(WC, WC);
		RelativeLayout right = new RelativeLayout(context);
		rightLayout.addView(right, lparams4);

		RelativeLayout.LayoutParams params11 = new RelativeLayout.LayoutParams(Utils.getRealPixel2(98), Utils.getRealPixel2(98));
		params11.addRule(RelativeLayout.CENTER_IN_PARENT);
		mMoreBtn = new ImageView(context);
		mMoreBtn.setScaleType(ScaleType.CENTER);
		mMoreBtn.setImageResource(R.drawable.chat_page_more_btn_out);
		mMoreBtn.setOnClickListener(mOnClickListener);
		mMoreBtn.setOnTouchListener(mTouchListener);
		right.addView(mMoreBtn, params11);

		RelativeLayout.LayoutParams params12 = new RelativeLayout.LayoutParams(Utils.getRealPixel2(98), Utils.getRealPixel2(98));
		params12.addRule(RelativeLayout.CENTER_IN_PARENT);
		mMoreCancelBtn = new ImageView(context);
		mMoreCancelBtn.setScaleType(ScaleType.CENTER);
		mMoreCancelBtn.setImageResource(R.drawable.chat_page_more_cancel_brn_normal);
		mMoreCancelBtn.setOnClickListener(mOnClickListener);
		mMoreCancelBtn.setVisibility(View.GONE);
		mMoreCancelBtn.setOnTouchListener(mTouchListener);
		right.addView(mMoreCancelBtn, params12);

		RelativeLayout.LayoutParams params13 = new RelativeLayout.LayoutParams(WC, WC);
		params13.addRule(RelativeLayout.CENTER_IN_PARENT);
		mSendBtn = new TextView(getContext());
		mSendBtn.setBackgroundResource(R.drawable.chatpage_send_btn_bg);
		mSendBtn.setGravity(Gravity.CENTER);
		mSendBtn.setTextColor(0xffffffff);
		mSendBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		mSendBtn.setText("发送");
		// Send starts hidden and becomes visible only once the field holds non-blank text.
		mSendBtn.setVisibility(View.GONE);
		mSendBtn.setOnClickListener(mOnClickListener);
		right.addView(mSendBtn, params13);

		RelativeLayout.LayoutParams params14 = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel(502));
		// The more bar sits directly below the input bar inside mBtmContent. It is 502 scaled px
		// tall, and showing it pushes the input bar up.
		params14.addRule(RelativeLayout.BELOW, mBtmBarContent.getId());
		mChooseMoreBar = new ChooseMoreList(context);
		mChooseMoreBar.setOnItemChooseListener(mOnItemChooseListener);
		mBtmContent.addView(mChooseMoreBar, params14);
		mChooseMoreBar.setVisibility(View.GONE);

		RelativeLayout.LayoutParams params15 = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel2(100));
		mBtmBarBlackUserShroud = new RelativeLayout(context);
		mBtmBarBlackUserShroud.setVisibility(View.GONE);
		mBtmBarBlackUserShroud.setOnClickListener(mOnClickListener);
		mBtmContent.addView(mBtmBarBlackUserShroud, params15);

		// middle //////////
		mChatAdapter = new ChatAdapter(context);
		RelativeLayout.LayoutParams params16 = new RelativeLayout.LayoutParams(MP, MP);
		params16.addRule(RelativeLayout.BELOW, mTopBar.getId());
		params16.addRule(RelativeLayout.ABOVE, mBtmContent.getId());
		// While lockOnClick is true, every touch is consumed before the list sees it. This blocks
		// taps, scrolling and pull-to-refresh.
		mListview = new PullToRefreshListView(context, true, true) {
			@Override
			public boolean dispatchTouchEvent(MotionEvent ev) {
				if (lockOnClick) {
					return true;
				} else {
					return super.dispatchTouchEvent(ev);
				}
			}
		};
		mListview.setBackgroundColor(getResources().getColor(R.color.app_bg_color));
		mListview.setId(R.id.chatpage_listview);
		mListview.setAdapter(mChatAdapter);
		mListview.setDividerHeight(0);
		mListview.setPullToRefreshEnable(true);
		mListview.setHeadandTailViewViewBackgroundColor(getResources().getColor(R.color.app_bg_color));
		mListview.setPullToRefreshListener(mPullToRefreshListener);
		mListview.setFadingEdgeLength(0);
		ColorDrawable c = new ColorDrawable();
		c.setAlpha(0);
		mListview.setSelector(c);
		mListview.setCacheColorHint(0);
		this.addView(mListview, params16);
		mListview.setOnScrollListener(mOnScrollListener);
		// If the keyboard is showing, a touch on the list only closes it and is consumed.
		// Otherwise the bottom panels are closed and the event continues to the list, so scrolling
		// still works.
		mListview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (KeyboardOnshow) {
					closeKeyboard();
					return true;
				} else {
					openChooseMoreBar(false);
					openRecordPage(false);
					openEmojiPage(false);
				}
				return false;
			}
		});

		// mSoundPlayer is dereferenced here, so it must be non-null before init runs.
		mSoundPlayer.setPlayCompleteCallback(new Runnable() {
			@Override
			public void run() {
				// When a voice clip finishes, the playing animation on its row is cleared.
				clearOnShowAnimation();
			}
		});

		mTimeoutToast = (LinearLayout) inflater.inflate(R.layout.chatpage_recorder_timeout_toast, null);
		mTimeoutToast.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params17 = new RelativeLayout.LayoutParams(WC, WC);
		// The recorder timeout toast floats 140 scaled px above the bottom content, horizontally
		// centred.
		params17.addRule(RelativeLayout.ABOVE, mBtmContent.getId());
		params17.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params17.setMargins(0, 0, 0, Utils.getRealPixel2(140));
		this.addView(mTimeoutToast, params17);
	}

	/**
	 * Contract for message row views. updateItems only reaches rows that implement it, so a row
	 * type that does not will never receive icon updates.
	 */
	public interface BaseAction extends View.OnClickListener {
		public void setMqttChatMsg(MQTTChatMsg msg);

		public void setMessageState(MessageState messageState);

		public void setIcon(Bitmap bm);

		public MQTTChatMsg getItemInfo();

		public void dispalyTime(boolean isShown);
	}

	/**
	 * Downloads an avatar at 100 scaled px. The result is kept only if its URL equals
	 * mReceiverIconURL or mClientIconURL. If both fields hold the same URL, only the receiver icon
	 * is set.
	 */
	private void setUserIcon(String url) {
		mDnImg.dnImg(url, Utils.getRealPixel2(100), new DnImg.OnDnImgCacheListener() {
			@Override
			public void onProgress(String url, int progress, int max) {
			}

			@Override
			public void onFinish(final String url, String file, final Bitmap bmp) {
				// A failed download or a missing URL returns before anything is posted, so no row
				// refresh happens.
				if (url == null || bmp == null) {
					return;
				}
				// onFinish posts the assignment and refresh through mhandler, whereas onCache
				// assigns and refreshes directly on whichever thread calls it.
				mhandler.postRunnable(new Runnable() {
					@Override
					public void run() {
						if (bmp != null) {
							if (url.equals(mReceiverIconURL)) {
								mReceiverIcon = bmp;
							} else if (url.equals(mClientIconURL)) {
								mClientIcon = bmp;
							}
							updateItems();
						}

					}
				});
			}

			@Override
			public void onCache(String url, String file, final Bitmap bmp) {
				if (bmp != null && url != null) {
					if (url.equals(mReceiverIconURL)) {
						mReceiverIcon = bmp;
					} else if (url.equals(mClientIconURL)) {
						mClientIcon = bmp;
					}
				}
				// Rows are refreshed even when the cached bitmap is null or the URL matched
				// neither field.
				updateItems();
			}
		});
	}

	/**
	 * Only views currently attached to the list are updated. Headers, footers and other views that
	 * are not BaseAction are skipped, as are rows whose message is null.
	 */
	private void updateItems() {
		int count = mListview.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = mListview.getChildAt(i);
			if (v instanceof BaseAction) {
				BaseAction item = (BaseAction) v;
				MQTTChatMsg msg = ((BaseAction) v).getItemInfo();
				if (msg != null) {
					// owntype 2 gets the receiver icon, and every other value, including 0, gets
					// the client icon.
					if (msg.owntype == 2) {
						item.setIcon(mReceiverIcon);
					} else {
						item.setIcon(mClientIcon);
					}
				}
			}
		}
	}
}
