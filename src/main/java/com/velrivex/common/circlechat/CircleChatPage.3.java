package com.velrivex.common.circlechat;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.velrivex.common.chatpage.ChooseMoreList;
import com.velrivex.common.chatpage.FileLoader;
import com.velrivex.common.chatpage.HandlerHelper;
import com.velrivex.common.chatpage.MessageManager;
import com.velrivex.common.chatpage.PullToRefreshListView;
import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.common.mqtt_v2.entity.MQTTChatMsg;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;
import com.gardenix.audio.SpeexPlayer;

public class CircleChatPage extends BasePage {
	private PullToRefreshListView mListview;
	private ChatAdapter mChatAdapter;
	private TextView mReceiverIDTv;
	
	private ImageView mBackBtn;
	private ImageView mTopMoreBtn;
	
	private RelativeLayout mTopBar;
	private RelativeLayout mBtmContent;
	private RelativeLayout mBtmBarContent;
	private RelativeLayout mBtmBarBlackUserShroud;

	private ImageView mEmojibtn;
	private ImageView mEmojiChangeKeyboardbtn;
	private ImageView mRecordChangeBtn;

	private ImageView mRecordKeyboardBtn;
	private ImageView mMoreBtn;
	
	private ImageView mMoreCancelBtn;
	
	private TextView mSendBtn;
	
	private ChooseMoreList mChooseMoreBar;

	private PullToRefreshListView.PullToRefreshListener mPullToRefreshListener;
	private PullToRefreshListView.ScrollListener mOnScrollListener;
	
	private ChooseMoreList.OnItemChooseListener mOnItemChooseListener;

	private boolean lockOnClick = false; 

	private FileLoader mFileLoader;
	
	private Bitmap mReceiverIcon;
	private Bitmap mClientIcon;
	
	private EditText mEditText;
	
	private LinearLayout mInputTextBar;
	
	private SpeexPlayer mSoundPlayer;
	private LinearLayout mTimeoutToast;

	private DnImg mDnImg = new DnImg();
	private ListViewImgLoader mListViewImgLoader = new ListViewImgLoader();

	private View.OnTouchListener mTouchListener;
	private Event.OnEventListener mEventListener;
	private TextWatcher mTextWatcher;
	
	
	private HandlerHelper mhandler;
	private View.OnClickListener mOnClickListener;
	private MessageManager.LoadFileListener mloadFileListener;
	private Event.OnEventListener mOnEventListener;
	private FileLoader.LoadSoundFinishListener mLoadSoundFinishListener;
	private String mClientIconURL;

	/**
	 * Listener fields such as mOnClickListener, mTouchListener, mTextWatcher and mOnEventListener
	 * are read once, at the moment they are handed to views or registries here. They must already
	 * be assigned before init runs. Assigning them later does not reach views built here, and a
	 * null at this point leaves those views without that listener.
	 */
	private void init(Context context) {
        // while lockOnClick is set, the page swallows all touches
        this.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While locked, touches on the page background are consumed as well.
				return lockOnClick;
			}
        });
        
        this.setBackgroundColor(0xfff0f0f0);
        
        LayoutInflater inflater = LayoutInflater.from(context);
        
        final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
        final int MP = LinearLayout.LayoutParams.MATCH_PARENT;
        
        mFileLoader = new FileLoader();
        MessageManager.setOnLoadFileListener(mloadFileListener);
        mFileLoader.setOnLoadSoundFinishListener(mLoadSoundFinishListener);
        Event.addListener(mOnEventListener);
        imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
       
        this.setBackgroundColor(getResources().getColor(R.color.app_bg_color));
        
        // Both avatars start as the default member icon. setUserIcon replaces mClientIcon only
        // when a download for mClientIconURL arrives.
        mReceiverIcon = BitmapFactory.decodeResource(getResources(), R.drawable.circle_member_default_icon);
        mClientIcon = BitmapFactory.decodeResource(getResources(), R.drawable.circle_member_default_icon);
        
        RelativeLayout.LayoutParams params;
        {
			params = new RelativeLayout.LayoutParams(MP, WC);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			mTopBar = new RelativeLayout(context) ;
			// The ids set on the top bar, bottom content, bottom bar and list are what the
			// BELOW/ABOVE rules later refer to. Removing an id leaves those rules with nothing to
			// anchor to.
			mTopBar.setId(R.id.chatpage_topbar);
			mTopBar.setBackgroundResource(R.drawable.framework_top_bar_bg);
			this.addView(mTopBar, params);
			{
				RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params2.addRule(RelativeLayout.CENTER_IN_PARENT);
				mReceiverIDTv = new TextView(getContext());
				mReceiverIDTv.setGravity(Gravity.CENTER);
				mReceiverIDTv.setTextColor(0xff666666);
				mReceiverIDTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				mReceiverIDTv.setMaxWidth(Utils.getRealPixel(400));
				mReceiverIDTv.setSingleLine();
				mReceiverIDTv.setEllipsize(TextUtils.TruncateAt.END);
				mReceiverIDTv.getPaint().setFakeBoldText(true);
				mTopBar.addView(mReceiverIDTv, params2);
				
			}
			{
				
				RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params2.addRule(RelativeLayout.CENTER_VERTICAL);
				mBackBtn = new ImageView(context) ;
				mBackBtn.setImageResource(R.drawable.framework_back_btn);
				mBackBtn.setOnClickListener(mOnClickListener);
				mTopBar.addView(mBackBtn, params2);
			}
			
			{
				RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params2.addRule(RelativeLayout.CENTER_VERTICAL);
				mTopMoreBtn = new ImageView(context);
				mTopMoreBtn.setImageResource(R.drawable.group_chat_manage_btn);
				mTopMoreBtn.setOnClickListener(mOnClickListener);
				mTopBar.addView(mTopMoreBtn, params2);
			}
        }
        {
			params = new RelativeLayout.LayoutParams(MP, WC);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mBtmContent = new RelativeLayout(context) ;
			mBtmContent.setId(R.id.chatpage_btmcontent);
			this.addView(mBtmContent, params);
			
			params = new RelativeLayout.LayoutParams(MP, WC);
			params.bottomMargin = Utils.getRealPixel(2);
			mBtmBarContent = new RelativeLayout(context) ;
			mBtmBarContent.setId(R.id.chatpage_btmbar);
			mBtmBarContent.setBackgroundColor(0xffffffff);
			mBtmContent.addView(mBtmBarContent, params);

			params= new RelativeLayout.LayoutParams(MP, WC);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			mInputTextBar = new LinearLayout(context);
			mInputTextBar.setGravity(Gravity.BOTTOM);
			mBtmBarContent.addView(mInputTextBar, params);
			
			View mLineView = new View(context);
			mLineView.setBackgroundColor(0xfff0f0f0);
			
			
			RelativeLayout.LayoutParams params2rl = new RelativeLayout.LayoutParams(MP, mTopBar.getId());
			params2rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(WC, WC);
			RelativeLayout editLeft = new RelativeLayout(context);
			mInputTextBar.addView(editLeft, lparams);
			{
				
				// The record button and its keyboard counterpart occupy the same cell; the
				// counterpart starts GONE so that only one of them is visible.
				RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(Utils.getRealPixel2(98), Utils.getRealPixel2(98));
				params2.addRule(RelativeLayout.CENTER_VERTICAL);
				mRecordChangeBtn = new ImageView(context);
				mRecordChangeBtn.setScaleType(ImageView.ScaleType.CENTER);
				mRecordChangeBtn.setImageResource(R.drawable.chat_page_record_normal);
				mRecordChangeBtn.setOnClickListener(mOnClickListener);
				mRecordChangeBtn.setOnTouchListener(mTouchListener);
				editLeft.addView(mRecordChangeBtn, params2);
			}

			{
				RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(Utils.getRealPixel2(98), Utils.getRealPixel2(98));
				params2.addRule(RelativeLayout.CENTER_VERTICAL);
				mRecordKeyboardBtn = new ImageView(context);
				mRecordKeyboardBtn.setScaleType(ImageView.ScaleType.CENTER);
				mRecordKeyboardBtn.setVisibility(View.GONE);
				mRecordKeyboardBtn.setImageResource(R.drawable.chat_page_record_selected_normal);
				mRecordKeyboardBtn.setOnClickListener(mOnClickListener);
				mRecordKeyboardBtn.setOnTouchListener(mTouchListener);
				editLeft.addView(mRecordKeyboardBtn, params2);
			}
			// A width of 0 with weight 1 gives the EditText all the width left between the left
			// button and the right group.
			lparams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
			lparams.gravity = Gravity.CENTER_VERTICAL;
			lparams.weight = 1;
			mEditText = new EditText(context){

				// after a paste, re-parse the text so emoji codes are rendered
				@Override
				public boolean onTextContextMenuItem(int id) {
					mEditText.getSelectionEnd();
					boolean result = super.onTextContextMenuItem(id);
					int afterPastelength = mEditText.getSelectionEnd();
					if(id == android.R.id.paste){
						if(mEditText != null){
							mEditText.setText(new SmileyParser(getContext()).replaceEmoji(mEditText.getText(),50));
							mEditText.setSelection(afterPastelength);
						}
					}
					return result;
				}
				
			};
			mEditText.setBackgroundDrawable(null);
			mEditText.setPadding(0, Utils.getRealPixel(20), 0, Utils.getRealPixel(20));
			mEditText.setMaxLines(4);
			mEditText.setFocusable(true);
			mEditText.setGravity(Gravity.CENTER_VERTICAL);
			mEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			mEditText.setHintTextColor(0xffb2b2b2);
			mEditText.setHint("\u8f93\u5165\u65b0\u4fe1\u606f");
			mInputTextBar.addView(mEditText, lparams);
			mEditText.addTextChangedListener(mTextWatcher);
			
			// Returning false keeps the EditText's own handling (focus, cursor, keyboard) after
			// the three bottom panels are closed.
			mEditText.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					openChooseMoreBar(false);
					openEmojiPage(false);
					openRecordPage(false);
					return false;
				}
			});
			// show the send button only while there is non-blank text
			mEditText.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Text is trimmed, so input that is only whitespace counts as empty and keeps
					// the more button in place of send.
					if(mEditText != null){
						String contant = mEditText.getText().toString().trim();
						if(!TextUtils.isEmpty(contant.trim())){
							// Send and more share one centered cell in the right group. INVISIBLE
							// keeps the more button's size in the layout while send is shown.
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
			
			lparams = new LinearLayout.LayoutParams(WC, WC);
			LinearLayout rightLayout = new LinearLayout(context);
			rightLayout.setGravity(Gravity.CENTER_VERTICAL);
			mInputTextBar.addView(rightLayout, lparams);
			
			{
				lparams = new LinearLayout.LayoutParams(WC, MP);
				RelativeLayout left = new RelativeLayout(context);
				rightLayout.addView(left, lparams);
				
				{
					RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(WC, Utils.getRealPixel2(98));
					params2.addRule(RelativeLayout.CENTER_VERTICAL);
					mEmojibtn = new ImageView(context);
					mEmojibtn.setScaleType(ImageView.ScaleType.CENTER);
					mEmojibtn.setImageResource(R.drawable.framework_emoji_icon_selector);
					mEmojibtn.setOnClickListener(mOnClickListener);
					mEmojibtn.setOnTouchListener(mTouchListener);
					left.addView(mEmojibtn, params2);
				}

				{
					RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(WC, Utils.getRealPixel2(98));
					params2.addRule(RelativeLayout.CENTER_VERTICAL);
					mEmojiChangeKeyboardbtn = new ImageView(context);
					mEmojibtn.setScaleType(ImageView.ScaleType.CENTER);
					mEmojiChangeKeyboardbtn.setImageResource(R.drawable.selector_framework_emoji_icon_choosed);
					mEmojiChangeKeyboardbtn.setOnClickListener(mOnClickListener);
					mEmojiChangeKeyboardbtn.setVisibility(View.GONE);
					mEmojiChangeKeyboardbtn.setOnTouchListener(mTouchListener);
					left.addView(mEmojiChangeKeyboardbtn, params2);
				}
			}
			
			{
				lparams = new LinearLayout.LayoutParams(WC, WC);
				RelativeLayout right = new RelativeLayout(context);
				rightLayout.addView(right, lparams);
				
				{
					RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(Utils.getRealPixel2(98), Utils.getRealPixel2(98));
					params2.addRule(RelativeLayout.CENTER_IN_PARENT);
					mMoreBtn = new ImageView(context);
					mMoreBtn.setScaleType(ImageView.ScaleType.CENTER);
					mMoreBtn.setImageResource(R.drawable.chat_page_more_btn_out);
					mMoreBtn.setOnClickListener(mOnClickListener);
					mMoreBtn.setOnTouchListener(mTouchListener);
					right.addView(mMoreBtn, params2);
				}

				{
					RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(Utils.getRealPixel2(98), Utils.getRealPixel2(98));
					params2.addRule(RelativeLayout.CENTER_IN_PARENT);
					mMoreCancelBtn = new ImageView(context);
					mMoreCancelBtn.setScaleType(ImageView.ScaleType.CENTER);
					mMoreCancelBtn.setImageResource(R.drawable.chat_page_more_cancel_brn_normal);
					mMoreCancelBtn.setOnClickListener(mOnClickListener);
					mMoreCancelBtn.setVisibility(View.GONE);
					mMoreCancelBtn.setOnTouchListener(mTouchListener);
					right.addView(mMoreCancelBtn, params2);
				}
				
				{
					params = new RelativeLayout.LayoutParams(WC, WC);
					params.addRule(RelativeLayout.CENTER_IN_PARENT);
					mSendBtn = new TextView(getContext());
					mSendBtn.setBackgroundResource(R.drawable.chatpage_send_btn_bg);
					mSendBtn.setGravity(Gravity.CENTER);
					mSendBtn.setTextColor(0xffffffff);
					mSendBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
					mSendBtn.setText("\u53d1\u9001");
					mSendBtn.setVisibility(View.GONE);
					mSendBtn.setOnClickListener(mOnClickListener);
					right.addView(mSendBtn, params);
				}
				
			}
			
			
			// The choose-more panel sits below the input bar inside mBtmContent. mBtmContent is
			// bottom-aligned and wraps its content, and the list is laid out ABOVE it. So showing
			// the panel raises the bar and shortens the list instead of covering it.
			params2rl = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel(502));
			params2rl.addRule(RelativeLayout.BELOW, mBtmBarContent.getId());
			mChooseMoreBar = new ChooseMoreList(context);
			mChooseMoreBar.setOnItemChooseListener(mOnItemChooseListener);
			mBtmContent.addView(mChooseMoreBar, params2rl);
			mChooseMoreBar.setVisibility(View.GONE);
			
			// The shroud has no position rule, so it lies at the top of mBtmContent over the input
			// bar. Because it has a click listener, while visible it takes clicks that would
			// otherwise reach the bar.
			params2rl = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel2(100));
			mBtmBarBlackUserShroud = new RelativeLayout(context);
			mBtmBarBlackUserShroud.setVisibility(View.GONE);
			mBtmBarBlackUserShroud.setOnClickListener(mOnClickListener);
			mBtmContent.addView(mBtmBarBlackUserShroud, params2rl);
        }

	    mChatAdapter = new ChatAdapter(context);
        
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params2.addRule(RelativeLayout.BELOW, mTopBar.getId());
        params2.addRule(RelativeLayout.ABOVE, mBtmContent.getId());
        // When lockOnClick is set, this returns before any child row sees the event, so taps and
        // scrolls are blocked. The page-level listener in init cannot do this alone, because
        // children receive touches before their parent's onTouch runs.
        mListview = new PullToRefreshListView(context, true, true) {
        	@Override
        	public boolean dispatchTouchEvent(MotionEvent ev) {
        		if(lockOnClick){
        			return true;
        		}
        		return super.dispatchTouchEvent(ev);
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
        // A fully transparent selector and a cache color hint of 0 keep rows from showing a
        // pressed highlight or a solid background while scrolling.
        ColorDrawable c = new ColorDrawable();
        c.setAlpha(0);
        mListview.setSelector(c);
        mListview.setCacheColorHint(0);
        this.addView(mListview, params2);
        mListview.setOnScrollListener(mOnScrollListener);
        
        // touching the list first closes the keyboard, otherwise collapses the bottom panels
        mListview.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				// While the keyboard is up, the touch is consumed so the first gesture on the list
				// only hides the keyboard and does not scroll or hit a row. Otherwise the panels
				// are collapsed and false lets the list handle the gesture as usual.
				if(KeyboardOnshow){
					closeKeyboard();
					result = true;
				} else {
					openChooseMoreBar(false);
					openRecordPage(false);
					openEmojiPage(false);
				}
				return result;
			}
		});
        mSoundPlayer.setPlayCompleteCallback(new Runnable() {
			@Override
			public void run() {
				clearOnShowAnimation();
			}
        });
        
        mTimeoutToast = (LinearLayout) inflater.inflate(R.layout.chatpage_recorder_timeout_toast, null);
        mTimeoutToast.setVisibility(View.GONE);
        params2 = new RelativeLayout.LayoutParams(WC, WC);
        // The timeout toast is anchored above the bottom area, so it moves up with the bar when a
        // panel opens.
        params2.addRule(RelativeLayout.ABOVE, mBtmContent.getId());
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params2.setMargins(0, 0, 0, Utils.getRealPixel2(140));
        addView(mTimeoutToast, params2);
        
        mListViewImgLoader.setMemoryCacheSize(1024);
        mListViewImgLoader.setVisibleItemCount(10);
        
        Event.addListener(mEventListener);
    }
	
	CustomGenericDialog groupUnsubedDialog;
	private InputMethodManager imm;
	private boolean KeyboardOnshow;
	/**
	 * The dialog is created and shown only once per page; later calls do nothing while the field
	 * is set. Touching outside does not dismiss it, and any dismissal closes this popup page.
	 */
	private void showGroupUnsubedDialgo(){

		if(groupUnsubedDialog == null){
			groupUnsubedDialog = new CustomGenericDialog(getContext());
			groupUnsubedDialog.setCanceledOnTouchOutside(false);
			groupUnsubedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					XAlien.main.closePopupPage(CircleChatPage.this);
					groupUnsubedDialog.dismiss();
				}
			});
			groupUnsubedDialog.setText("", "\u4f60\u5df2\u4e0d\u5728\u8be5\u5708\u804a");
			groupUnsubedDialog.setPositiveButton("\u5173\u95ed", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					XAlien.main.closePopupPage(CircleChatPage.this);
					groupUnsubedDialog.dismiss();
				}
			});
			groupUnsubedDialog.show();
		}
	}
	
	private void setUserIcon(String url){
		mDnImg.dnImg(url, Utils.getRealPixel2(100), new DnImg.OnDnImgCacheListener() {
			
			@Override
			public void onProgress(String url, int downloadedSize, int totalSize) {
				
			}
			
			@Override
			public void onFinish(final String url, String file, final Bitmap bmp) {
				if(url != null && bmp != null){
					mhandler.postRunnable(new Runnable() {
						
						@Override
						public void run() {
							if(bmp != null){
								// A bitmap for any other url still triggers a refresh but does not
								// replace mClientIcon.
								if(url.equals(mClientIconURL)){
									mClientIcon = bmp;
								}
								updateItems();
							}
						}
					});
				}
			
			}
			
			@Override
			public void onCache(String url, String file, Bitmap bmp) {
				if(bmp != null && url != null && url.equals(mClientIconURL)){
					mClientIcon = bmp;
				}
				updateItems();
			}
		});
	}
	
	/**
	 * This walks only the rows currently attached to the list. Children that are not BaseAction,
	 * and messages whose owntype is not 1, are skipped and left unchanged.
	 */
	private void updateItems(){
		int count = mListview.getChildCount();
		for(int i = 0; i < count; i++){
			View v = mListview.getChildAt(i);
			if(v instanceof BaseAction){
				BaseAction item = (BaseAction)v;
				MQTTChatMsg msg = ((BaseAction)v).getItemInfo();
				if(msg != null){
					if(msg.owntype == 1){
						item.setIcon(mClientIcon);
					}
				}
			}
		}
	}
	
	/**
	 * Contract for a chat row view: it shows one message, its sender's icon and name, an optional
	 * time label and a send state, and it handles its own clicks.
	 */
	public interface BaseAction extends View.OnClickListener{
		public void setIcon(Bitmap icon);
		public void setName(String name);
		public void dispalyTime(boolean bool);
		public void setMessageState(MessageState state);
		public	MQTTChatMsg getItemInfo();
		public void setGroupChatUser(GroupChatUser user);
		public GroupChatUser getGroupChatUser();
		public	void setMqttChatMsg(MQTTChatMsg msg);
	}
	
}
