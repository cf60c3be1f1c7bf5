/*
 * Builds and runs a chat screen: a top bar with a title, back and more buttons, a pull-to-refresh
 * message list, and a bottom area with a text input bar. Below the input bar sit a hidden "more"
 * action panel, a hidden blocked-user mask and, once added, a hidden emoji panel. The root layout,
 * the bottom content and the input bar are linked by view ids, so the list sits between the top
 * bar and the bottom area. The flag KeyboardOnshow is set from height changes in onSizeChanged and
 * read by the list's touch handler, which either closes the keyboard or collapses the bottom
 * panels. Avatar bitmaps start as a default image and are replaced by setUserIcon, which then
 * pushes them into the visible rows through updateItems.
 */
package com.gardenix.common.chatpage;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.gardenix.audio.SpeexPlayer;
import com.gardenix.common.friendpage.OnSmileyItemChooseListener;
import com.gardenix.common.mqtt_v2.MQTTChat;
import com.gardenix.common.mqtt_v2.entity.MQTTChatMsg;
import com.gardenix.ctrls.ImageButton;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.Event;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatPage extends BasePage{
	private PullToRefreshListView mListview;
	private TextView mSendBtn;
	private ChatAdapter mChatAdapter;
	private EmotIconPage mEmojiPage;
	private String mReceiverID;
	private TextView mReceiverIDTv;
	private RelativeLayout mBtmBarBlackUserShroud;

	private RelativeLayout mTopBar;
	private ImageButton mEmojibtn, mEmojiChangeKeyboardbtn, mMoreCancelBtn, mRecordChangeBtn, mRecordKeyboardBtn;
	private ImageView mBackBtn, mMoreBtn, mTopMoreBtn;
	private EditText mEditText;
	private DnImg mDnImg;
	private Bitmap mClientIcon, mReceiverIcon;
	private RelativeLayout mBtmContent;
	private String mReceiverIconURL, mClientIconURL;
	private InputMethodManager imm;
	
	private LinearLayout mTimeoutToast;
	
	private RelativeLayout mBtmBarContent;
	private LinearLayout mInputTextBar;
	private ChooseMoreList mChooseMoreBar;
	
	/**
	 * Written only by onSizeChanged: true after the view got shorter, false after it grew or kept
	 * its height.
	 */
	private boolean KeyboardOnshow;// 是否处于输入法弹出状态
	
	private HandlerHelper mhandler;
	private SpeexPlayer mSoundPlayer;
	
	private FileLoader mFileLoader;
	
	private OnSmileyItemChooseListener mEmojiOnItemChooseListener;
	private OnSmileyItemChooseListener mGifOnItemChooseListener;
	private TextWatcher mTextWatcher;
	private PullToRefreshListView.ScrollListener mOnScrollListener;
	private PullToRefreshListView.PullToRefreshListener mPullToRefreshListener;
	private ChooseMoreList.OnItemChooseListener mOnItemChooseListener;
	private View.OnClickListener mOnClickListener;
	private MessageManager.LoadFileListener mloadFileListener;
	private Event.OnEventListener mOnEventListener;
	private FileLoader.LoadSoundFinishListener mLoadSoundFinishListener;
	
	/**
	 * Implemented by chat row views, so updateItems can read each row's message and set its avatar
	 * without knowing the concrete row class.
	 */
	public interface BaseAction extends OnClickListener{
		public void setIcon(Bitmap bmp);
		public MQTTChatMsg getItemInfo();
		public void dispalyTime(boolean dispaly);
		public void setMqttChatMsg(MQTTChatMsg msg);
		public void setMessageState(MessageState state);
	}
	
	/**
	 * Creates every child view in a fixed order, because later steps depend on earlier ones. The
	 * bottom bar needs mBtmContent, the two panels are placed below mBtmBarContent's id, and the
	 * list is laid out against both mTopBar's and mBtmContent's ids. The listener fields are
	 * handed to views and loaders here, so whatever they hold when this runs is what gets
	 * registered.
	 */
	private void init(Context context){
		setBackgroundColor(0xFFF0F0F0);
		LayoutInflater inflater = LayoutInflater.from(context);
		mFileLoader = new FileLoader();
		MessageManager.setOnLoadFileListener(mloadFileListener);
		mFileLoader.setOnLoadSoundFinishListener(mLoadSoundFinishListener);
		Event.addListener(mOnEventListener);
		
		imm = (InputMethodManager) (getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
		setBackgroundColor(getResources().getColor(R.color.app_bg_color));
		// Both avatars start as the same default bitmap and are only replaced when setUserIcon
		// matches a URL.
		mReceiverIcon = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_icon_default_bg);
		mClientIcon = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_icon_default_bg);
		
		// 顶部bar
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_TOP);
		mTopBar = new RelativeLayout(context);
		// The id is set so the list can be placed BELOW the top bar; without it, the relative rule
		// would have nothing to refer to.
		mTopBar.setId(1);
		mTopBar.setBackgroundResource(R.drawable.framework_top_bar_bg);
		addView(mTopBar, params);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mReceiverIDTv = new TextView(getContext());
		mReceiverIDTv.setGravity(Gravity.CENTER);
		mReceiverIDTv.setTextColor(Color.BLACK);
		mReceiverIDTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		// Single line, capped width and end ellipsis keep a long receiver id from running under
		// the back and more buttons on either side.
		mReceiverIDTv.setMaxWidth(Utils.getRealPixel(300));
		mReceiverIDTv.setSingleLine();
		mReceiverIDTv.setEllipsize(TruncateAt.END);
		TextPaint tp = mReceiverIDTv.getPaint(); 
		tp.setFakeBoldText(true);
		mTopBar.addView(mReceiverIDTv, params);
	
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_LEFT);
		params.addRule(CENTER_VERTICAL);
		mBackBtn = new ImageView(context);
		mBackBtn.setImageResource(R.drawable.framework_back_btn);
		mBackBtn.setOnClickListener(mOnClickListener);
		mTopBar.addView(mBackBtn, params);
		
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_RIGHT);
		params.addRule(CENTER_VERTICAL);
		mTopMoreBtn = new ImageView(context);
		mTopMoreBtn.setImageResource(R.drawable.framework_top_bar_more_btn);
		mTopMoreBtn.setOnClickListener(mOnClickListener);
		mTopBar.addView(mTopMoreBtn, params);

		// 内容
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_BOTTOM);
		mBtmContent = new RelativeLayout(context);
		// Both the list and the timeout toast are placed ABOVE this id, so this bottom container
		// fixes where the list ends.
		mBtmContent.setId(3);
		addView(mBtmContent, params);

		// 底部bar
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.bottomMargin = Utils.getRealPixel(2);
		mBtmBarContent = new RelativeLayout(context);
		// The action and emoji panels are placed BELOW this id, so they open under the input bar
		// inside mBtmContent.
		mBtmBarContent.setId(11);
		mBtmBarContent.setBackgroundColor(Color.WHITE);
		mBtmContent.addView(mBtmBarContent, params);
		
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_VERTICAL);
		mInputTextBar = new LinearLayout(context);
		mInputTextBar.setGravity(Gravity.BOTTOM);
		mBtmBarContent.addView(mInputTextBar, params);
		
		View editTextBar = new View(context);
		editTextBar.setBackgroundColor(0xFFF0F0F0);
		params = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		params.addRule(ALIGN_PARENT_BOTTOM);
		
		// 编辑bar
		LinearLayout.LayoutParams LLparams = null;
		// 录音\键盘 changebtn
		LLparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout editLeft = new RelativeLayout(context);
		mInputTextBar.addView(editLeft, LLparams);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_VERTICAL);
		mRecordChangeBtn = new ImageButton(context);
		mRecordChangeBtn.setButtonImage(R.drawable.chat_page_record_normal, R.drawable.chat_page_record_hover);
		mRecordChangeBtn.setOnClickListener(mOnClickListener);
		editLeft.addView(mRecordChangeBtn, params);
		
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_VERTICAL);
		mRecordKeyboardBtn = new ImageButton(context);
		// This button and mRecordChangeBtn share one RelativeLayout cell and are swapped by
		// visibility, so only one shows at a time.
		mRecordKeyboardBtn.setVisibility(View.GONE);
		mRecordKeyboardBtn.setButtonImage(R.drawable.chat_page_record_selected_normal, R.drawable.chat_page_record_selected_hover);
		mRecordKeyboardBtn.setOnClickListener(mOnClickListener);
		editLeft.addView(mRecordKeyboardBtn, params);
		// 输入框
		LLparams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		LLparams.gravity = Gravity.CENTER_VERTICAL;
		LLparams.weight = 1;
		mEditText = (EditText) inflater.inflate(R.layout.custom_edittext, null);
		mEditText.setPadding(0, Utils.getRealPixel(20), 0, Utils.getRealPixel(20));
		mEditText.setMaxLines(4);
		mEditText.setFocusable(true);
		mEditText.setGravity(Gravity.CENTER_VERTICAL);
		mEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		mEditText.setHintTextColor(0xffb2b2b2);
		mEditText.setHint("输入新信息");
		mInputTextBar.addView(mEditText, LLparams);
		mEditText.addTextChangedListener(mTextWatcher);
		// Touching the input collapses the action, emoji and record panels. It returns false so
		// the EditText still handles the touch itself and gets focus and a cursor.
		mEditText.setOnTouchListener(new OnTouchListener() {
			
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
				// Swaps the send and more buttons on trimmed text. For example, "  " trims to
				// empty and keeps more shown, while " hi" shows send. INVISIBLE rather than GONE
				// keeps the more button's space, so the right group keeps its width.
				if(mEditText != null){
					String contant = mEditText.getText().toString().trim();
					
					if(!TextUtils.isEmpty(contant.trim())){
						mSendBtn.setVisibility(View.VISIBLE);
						mMoreBtn.setVisibility(View.INVISIBLE);
						mMoreBtn.setVisibility(View.INVISIBLE);
					}else{
						mSendBtn.setVisibility(View.INVISIBLE);
						mMoreBtn.setVisibility(View.VISIBLE);
						mMoreBtn.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		// 右侧表情+更多
		LLparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout rightLayout = new LinearLayout(context);
		rightLayout.setGravity(Gravity.CENTER_VERTICAL);
		mInputTextBar.addView(rightLayout, LLparams);
		// 对话表情
		LLparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		
		RelativeLayout left = new RelativeLayout(context);
		rightLayout.addView(left, LLparams);
		
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_VERTICAL);
		mEmojibtn = new ImageButton(context);
		mEmojibtn.setButtonImage(R.drawable.framework_emoji_icon_normal, R.drawable.framework_emoji_icon_press);
		mEmojibtn.setOnClickListener(mOnClickListener);
		left.addView(mEmojibtn, params);
		
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_VERTICAL);
		// Starts GONE; onSizeChanged swaps it back to mEmojibtn when the keyboard appears.
		mEmojiChangeKeyboardbtn = new ImageButton(context);
		mEmojiChangeKeyboardbtn.setButtonImage(R.drawable.chat_page_emoji_selected_btn_normal, R.drawable.chat_page_emoji_selected_btn_hover);
		mEmojiChangeKeyboardbtn.setOnClickListener(mOnClickListener);
		mEmojiChangeKeyboardbtn.setVisibility(View.GONE);
		left.addView(mEmojiChangeKeyboardbtn, params);
		
		LLparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		RelativeLayout right = new RelativeLayout(context);
		rightLayout.addView(right, LLparams);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_IN_PARENT);
		mMoreBtn = new ImageView(context);
		mMoreBtn.setImageResource(R.drawable.chat_page_more_btn_selector);
		mMoreBtn.setOnClickListener(mOnClickListener);
		right.addView(mMoreBtn, params);
		
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_IN_PARENT);
		mMoreCancelBtn = new ImageButton(context);
		mMoreCancelBtn.setButtonImage(R.drawable.chat_page_more_cancel_brn_normal, R.drawable.chat_page_more_cancel_brn_hover);
		mMoreCancelBtn.setOnClickListener(mOnClickListener);
		mMoreCancelBtn.setVisibility(View.GONE);
		right.addView(mMoreCancelBtn, params);
		
		// The send button, mMoreBtn and mMoreCancelBtn are all centred in one RelativeLayout cell,
		// so whichever is visible takes the same spot.
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_IN_PARENT);
		mSendBtn = new TextView(getContext());
		mSendBtn.setBackgroundResource(R.drawable.chatpage_send_btn_bg);
		mSendBtn.setGravity(Gravity.CENTER);
		mSendBtn.setTextColor(0xFFFFFFFF);
		mSendBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		mSendBtn.setText("发送");
		mSendBtn.setVisibility(View.GONE);
		mSendBtn.setOnClickListener(mOnClickListener);
		right.addView(mSendBtn, params);

		// 底部动作Bar
		params = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(502));
		params.addRule(BELOW, mBtmBarContent.getId());
		mChooseMoreBar = new ChooseMoreList(context);
		mChooseMoreBar.setOnItemChooseListener(mOnItemChooseListener);
		mBtmContent.addView(mChooseMoreBar, params);
		mChooseMoreBar.setVisibility(View.GONE);
		
		//底部黑名单蒙版
		params = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100));
		mBtmBarBlackUserShroud = new RelativeLayout(context);
		mBtmBarBlackUserShroud.setVisibility(View.GONE);
		mBtmBarBlackUserShroud.setOnClickListener(mOnClickListener);
		// Added after the input bar inside the same container, so when made visible it draws over
		// the bar and its click listener takes the taps.
		mBtmContent.addView(mBtmBarBlackUserShroud, params);
		
		mChatAdapter = new ChatAdapter(context);
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(BELOW,mTopBar.getId());
		params.addRule(ABOVE,mBtmContent.getId());
		
		mListview = new PullToRefreshListView(context, true, true);
		mListview.setBackgroundColor(getResources().getColor(R.color.app_bg_color));
		mListview.setId(2);
		mListview.setAdapter(mChatAdapter);
		mListview.setDividerHeight(0);
		mListview.setPullToRefreshEnable(true);
		mListview.setHeadandTailViewViewBackgroundColor(getResources().getColor(R.color.app_bg_color));
		mListview.setPullToRefreshListener(mPullToRefreshListener);
		mListview.setFadingEdgeLength(0);
		// A fully transparent selector, together with cache colour hint 0, hides the list's
		// pressed highlight and scroll-cache background.
		ColorDrawable c = new ColorDrawable();
		c.setAlpha(0);
		mListview.setSelector(c);
		mListview.setCacheColorHint(0);
		addView(mListview,params);
		
		mListview.setOnScrollListener(mOnScrollListener);
		mListview.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While the keyboard is up, a touch on the list only closes it and returns true.
				// Consuming the event keeps that touch from also scrolling the list or clicking a
				// row.
				if(KeyboardOnshow){// 输入法是弹出状态的情况下，列表无事件
					closeKeyboard();
					return true;
				}else{
					// 收起底部更多
					openChooseMoreBar(false);
					openRecordPage(false);
					openEmojiPage(false);
					// Returning false lets the list scroll and click as usual after the panels
					// collapse.
					return false;
				}
			}
		});
		
		mSoundPlayer = new SpeexPlayer();
		mSoundPlayer.setPlayCompleteCallback(new Runnable() {
			@Override
			public void run() {
				clearOnShowAnimation();
			}
		});
		
		// Timeout ToastView
		mTimeoutToast = (LinearLayout)inflater.inflate(R.layout.chatpage_recorder_timeout_toast, null);
		mTimeoutToast.setVisibility(View.GONE);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ABOVE, mBtmContent.getId());
		params.addRule(CENTER_HORIZONTAL);
		// Positioned above the bottom content, horizontally centred, with a scaled 140 gap so it
		// floats over the list just above the input bar.
		params.setMargins(0, 0, 0, Utils.getRealPixel2(140)); // 设置控件和底部栏的距离
		
		addView(mTimeoutToast, params);
	}
	
	/**
	 * Uses mDnImg and mhandler, so both must be assigned before this runs. The downloaded or
	 * cached bitmap is matched by URL against the receiver URL first and the client URL second. If
	 * both URLs are equal, only mReceiverIcon changes.
	 */
	private  void setUserIcon(String url){
		mDnImg.dnImg(url, Utils.getRealPixel2(100), new DnImg.OnDnImgCacheListener() {
			
			@Override
			public void onProgress(String url, int downloadedSize, int totalSize) {
				
			}
			
			@Override
			public void onFinish(final String url, String file, final Bitmap bmp) {
				// A missing URL or bitmap ends here, so nothing is posted and the rows keep their
				// current icons.
				if(url == null || bmp == null){
					return;
				}
				// The finish path applies the bitmap inside a Runnable posted through mhandler,
				// while onCache applies it directly.
				mhandler.postRunnable(new Runnable() {
					
					@Override
					public void run() {
						if(bmp != null){
							if(url.equals(mReceiverIconURL)){
								mReceiverIcon = bmp;
							}else if(url.equals(mClientIconURL)){
								mClientIcon = bmp;
							}
							updateItems();
						}
					}
				});
			}

			@Override
			public void onCache(String url, String file, final Bitmap bmp ) {
				if(bmp != null && url != null){
					if(url.equals(mReceiverIconURL)){
						mReceiverIcon = bmp;
					}else if(url.equals(mClientIconURL)){
						mClientIcon = bmp;
					}
				}
				// Runs even when the bitmap or URL was null, so the rows are refreshed with the
				// icons already held.
				updateItems();
			}
		});
	}
	
	private void updateItems(){
		// Only the child views currently attached to the list are visited, so rows off screen are
		// not touched here.
		int count = mListview.getChildCount();
		for(int i = 0; i < count; i++){
			View v = mListview.getChildAt(i);
			// Children that do not implement BaseAction are skipped.
			if(v instanceof BaseAction){
				BaseAction item = (BaseAction)v;
				MQTTChatMsg msg = ((BaseAction)v).getItemInfo();
				if(msg != null){
						// owntype 2: message from the receiver
						if(msg.owntype == 2){
							item.setIcon(mReceiverIcon);
						}else{
							item.setIcon(mClientIcon);
						}
				}
			}
		}
	}
	
	/**
	 * Builds the emoji panel and wires its emoji, gif and send callbacks. It then adds the panel
	 * hidden, at the same place and height as mChooseMoreBar.
	 */
	private void addEmojiPage(){
		mEmojiPage = new EmotIconPage(getContext());
		mEmojiPage.setEmojiOnItemChooseListener(mEmojiOnItemChooseListener);
		mEmojiPage.setGifOnItemChooseListener(mGifOnItemChooseListener);
		mEmojiPage.setMyOnClickListener(new EmotIconPage.MyOnClickListener() {
			
			@Override
			public void onSend() {
				// The check uses the untrimmed length, so an empty input is ignored but
				// whitespace-only text is still sent.
				if(mEditText.getText().toString().length() <= 0) 
					return;
				TongJi.add_using_count_id(R.integer.聊天页_聊天窗口_表情_发emoji表情);
				// The text is copied before the input is cleared below, so setText("") does not
				// change the outgoing message.
				String s = mEditText.getText().toString();
				
				//更新列表
				MQTTChatMsg mMsg = new MQTTChatMsg();
				// Time is stored in whole seconds; for example, 5250 milliseconds gives 5.
				mMsg.time = System.currentTimeMillis()/1000;
				mMsg.sender = Configure.getLoginUid();
				mMsg.to = "client";
				mMsg.txt_content = s;
				
				mMsg.peer = mReceiverID;
				mMsg.userId = mReceiverID;
				mMsg.from = "client";
				mMsg.type = "text";
				mMsg.msg_id = MQTTChat.getInstance().buildMsgId();
				JSONObject json = new JSONObject();
				// If either put throws, the stack trace is printed and extra keeps whatever was
				// added before the failure, down to "{}".
				try {
					json.put("sender_nickname", Configure.getNickname());
					json.put("sender_avatar", Configure.getUserIcon());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mMsg.extra = json.toString();
				// The message is added to the list first, then the input is cleared, then it is
				// sent, so the user's own message appears before sendMsg runs.
				addChatItemMsg(mMsg, true);
				mEditText.setText("");
				sendMsg(mMsg);
			}
		});
		mEmojiPage.setVisibility(View.GONE);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(502));
		params.addRule(BELOW, mBtmBarContent.getId());
		mBtmContent.addView(mEmojiPage, params);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		if(oldh > h){
			listScrollToBottom(200);
		}
		
		if(oldh > h){
			KeyboardOnshow = true;
			if(mEmojiChangeKeyboardbtn != null && mEmojibtn != null ){
				// If the emoji-selected button was showing when the keyboard came up, the plain
				// emoji button is restored, so the bar matches keyboard input rather than the
				// emoji panel.
				if(mEmojiChangeKeyboardbtn.getVisibility() == View.VISIBLE){
					mEmojibtn.setVisibility(View.VISIBLE);
					mEmojiChangeKeyboardbtn.setVisibility(View.GONE);
				}
			}
		}else{
			KeyboardOnshow = false;
		}
	}
}
