/*
 * Runs a one-to-one chat screen. It builds text and sticker messages, adds each to the list with
 * addChatItemMsg and sends it with sendMsg, and reacts to callbacks from the message sender, the
 * MQTT receiver, the audio recorder, the file loader and the user-info loader. Callbacks that
 * touch views post a Runnable through mhandler. The Runnable walks the list's visible children,
 * finds the row by msg_id, sound_path or sound_url, and updates it through the BaseAction,
 * ImageAction and SoundAction interfaces. Listeners share fields such as scrollToBtm, mShielded,
 * mReceiverID and the recording flags. The top-right button lazily builds an overlay menu for
 * block, report and cancel.
 */
package com.gardenix.common.chatpage;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.PermissionChecker;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garnefen.circle.Configure;
import com.garnefen.circle.PLog;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.XAlien;
import com.gardenix.audio.AudioRecordHandler;
import com.gardenix.audio.SpeexPlayer;
import com.gardenix.common.emoji.EmojiInfo;
import com.gardenix.common.emoji.SmileyParser;
import com.gardenix.common.friendbytag.MPhotoPickerPage;
import com.gardenix.common.friendpage.DialogUtils;
import com.gardenix.common.friendpage.OnSmileyItemChooseListener;
import com.gardenix.common.gifview.GifLoader;
import com.gardenix.common.mqtt_v2.MQTTChat;
import com.gardenix.common.mqtt_v2.MQTTConnection;
import com.gardenix.common.mqtt_v2.entity.MQTTChatMsg;
import com.gardenix.common.mqtt_v2.entity.MQTTChatUser;
import com.gardenix.common.serverapi.ServiceUtils;
import com.gardenix.ctrls.ImageButton;
import com.gardenix.ctrls.RecordView;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.Event;
import com.gardenix.framework.EventId;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat page view; its input bar, emoji page, record page and more-options bar are opened and
 * closed through the click listener below.
 */
public class ChatPage extends BasePage {
	private boolean openTongji = false;
	private ImageView mBackBtn;
	private TextView mReceiverIDTv;
	private ImageView mMoreBtn, mTopMoreBtn;
	private PullToRefreshListView mListview;

	private ImageButton mRecordChangeBtn, mRecordKeyboardBtn, mEmojiChangeKeyboardbtn;
	private EditText mEditText;
	private TextView mSendBtn;
	private ImageButton mEmojibtn;
	private ImageButton mMoreCancelBtn;

	private ChooseMoreList mChooseMoreBar;
	private EmotIconPage mEmojiPage;
	private RecordView mRecordView;

	private String mClientID;
	private String mReceiverID;
	private String mReceiverIconURL;

	private boolean isTooShort;
	private boolean noPermission;
	/**
	 * Set by the recorder's onTimeout callback just before stopRecord is posted to the handler.
	 */
	private boolean mTimeOut;
	/**
	 * While true, handleMessage drops amplitude updates, so the record view's level display stops
	 * changing.
	 */
	private boolean mCancelRecord;
	private LinearLayout mTimeoutToast;
	/**
	 * Read only in onRecordLengthChanged, where the near-limit toast can appear only while this is
	 * true.
	 */
	private boolean isDown = false;

	/**
	 * Message for the voice clip being recorded; onRecordLengthChanged finds its row by comparing
	 * sound_path with this message's sound_path.
	 */
	private MQTTChatMsg mRecordingChatMsg;
	
	private FrameLayout mReportDialog;
	private TextView shieldBtn;
	private PopupWindow mPopupWindow;
	/**
	 * Text the popup copies to the clipboard when current_type is 1.
	 */
	private CharSequence mcopyCotent;
	/**
	 * Chooses the popup action: 1 copies mcopyCotent to the clipboard, 2 appends clipboard text to
	 * the input box, and any other value only dismisses the popup.
	 */
	private int current_type;
	
	private String name;
	/**
	 * 屏蔽按钮的提示文字
	 */
	private String shieldToastText = "拉黑";

	
	private final int imageMaxWidth = 282;
	private final int imageMinWidth = 100;
	private final int imageMaxHeight = 282;
	private final int imageMinHeight = 100;
	private ArrayList<MQTTChatMsg> chatDataList = new ArrayList<MQTTChatMsg>();
	private SpeexPlayer mSoundPlayer = new SpeexPlayer();
	private String NET_HEAD = "http";
	private MemoryCache memoryCache = new MemoryCache();
	private ArrayList<MQTTChatMsg> imagesList = new ArrayList<MQTTChatMsg>();
	
	/**
	 * Kept current by onScroll; incoming, history and loaded-sound messages pass it to
	 * addChatItemMsg, while messages the user sends pass true.
	 */
	private boolean scrollToBtm = false;

	
	
	private boolean registerListener = false;
	private long intervalTime = 60 * 4;
	private ArrayList<String> displayTimeList = new ArrayList<String>();
	

	/**
	 * Chooses where pull-to-refresh loads older messages from: getHistoryFromServer when true,
	 * getHistoryFromLocal otherwise.
	 */
	private boolean historyFromServer = false;
	/**
	 * When true, an incoming chat message updates the IM notification instead of marking the
	 * peer's messages as read.
	 */
	private boolean isStop;
	/**
	 * Only when true does tapping the bottom-bar shroud show the "you blocked this user" dialog.
	 */
	private boolean isBlackUser;

	/**
	 * Decoded during field initialization, which runs after the BasePage super constructor, so
	 * getResources() is already usable here.
	 */
	private Bitmap defaultPic = BitmapFactory.decodeResource(getResources(), R.drawable.defaultpic);

	private DnImg mDnImg = new DnImg();

	/**
	 * Reused DEL key-down event; onClickDel feeds it to the EditText so the field applies its own
	 * delete-key handling at the cursor.
	 */
	private final KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
	private RelativeLayout mBtmBarBlackUserShroud;

	/**
	 * Contract for chat row views: listeners cast visible list children to it, match rows through
	 * getItemInfo, and show send results through setMessageState.
	 */
	public interface BaseAction extends View.OnClickListener {
		public void setIcon(Bitmap bitmap);
		public void dispalyTime(boolean isShow);
		public void setMessageState(MessageState messageState);
		public void setMqttChatMsg(MQTTChatMsg mqttChatMsg);
		public MQTTChatMsg getItemInfo();
	};

	/**
	 * Implemented by image rows; onWriteProgress forwards upload progress to a row only when that
	 * row also implements BaseAction.
	 */
	public interface ImageAction {
		public void onProgress(MQTTChatMsg info, int totalSize, int writedSize);
		public void onProgressFinish(MQTTChatMsg info);
		public void onLoadFinish(MQTTChatMsg info, Bitmap bitmap);
	}
	
	/**
	 * Implemented by voice rows; the recording and sound-load callbacks call updateSoundLength on
	 * it.
	 */
	public interface SoundAction {
		public void updateSoundLength(int length);
		public void play();
		public void stop();
	}

	
	/**
	 * Row status shown by BaseAction.setMessageState; in this class the send callback sets
	 * SEND_FAIL or NORMAL, and a finished sound load sets NORMAL.
	 */
	public static enum MessageState {
		NORMAL,
		SEND_FAIL,
		LOAD_FAIL,
		SENDING,
		LOADING,
	}

	/**
	 * init runs after super and after all field initializers, so every listener field below is
	 * already built when init uses it.
	 */
	public ChatPage(Context context) {
		super(context);
		init(context);
	}

	

	
	/**
	 * Inserts the chosen emoji's resName at the cursor and re-parses the whole text with
	 * replaceEmoji (limit argument 50).
	 */
	private OnSmileyItemChooseListener mEmojiOnItemChooseListener = new OnSmileyItemChooseListener() {
		@Override
		public void onItemChoose(EmojiInfo info) {
			int pos = mEditText.getSelectionEnd();
			Editable msg = mEditText.getText();
			// Example: text "ab", cursor at 1, resName "[x]" gives "a[x]b", and the cursor moves
			// to 3 + 1 = 4, just past the inserted name. With the cursor at the end, the else
			// branch appends the name and moves the cursor to the end.
			if (pos < msg.length()) {
				mEditText.setText(new SmileyParser(getContext()).replaceEmoji(msg.subSequence(0, pos) + info.resName + msg.subSequence(pos, msg.length()), 50));
				mEditText.setSelection(info.resName.length() + pos);
			} else {
				mEditText.setText(new SmileyParser(getContext()).replaceEmoji(mEditText.getText() + info.resName, 50));
				mEditText.setSelection((mEditText.getText()).length());
			}
		}

		@Override
		public void onClickDel() {
			String msg = mEditText.getText().toString();
			// On empty text there is nothing to delete, so the key event is not sent.
			if (msg != null && msg.length() > 0) {
				mEditText.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
			}
		}
	};
	

	/**
	 * 处理发送形象物消息
	 */
	private OnSmileyItemChooseListener mGifOnItemChooseListener = new OnSmileyItemChooseListener() {
		// Sends the chosen sticker at once as a text message whose txt_content is the resName,
		// built the same way as the send button's message.
		@Override
		public void onItemChoose(EmojiInfo info) {
			// If viewOnClick returns false, nothing is built or sent.
			if(!ViewOnClickAction.viewOnClick(R.integer.聊天页_聊天窗口_表情_发形象物表情)){
				return;
			}
			MQTTChatMsg mMsg = new MQTTChatMsg();
			mMsg.time = System.currentTimeMillis() / 1000;
			mMsg.sender = Configure.getLoginUid();
			mMsg.to = "client";
			mMsg.txt_content = info.resName;
			mMsg.peer = mReceiverID;
			mMsg.userId = mReceiverID;
			mMsg.from = "client";
			mMsg.type = "text";
			mMsg.msg_id = MQTTChat.getInstance().buildMsgId();
			
			JSONObject json = new JSONObject();
			try {
				json.put("sender_nickname", Configure.getNickname());
				json.put("sender_avatar", Configure.getUserIcon());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// extra holds the sender's nickname and avatar as JSON text. If put() throws, the JSON
			// is left without that field and the message is still sent.
			mMsg.extra = json.toString();
			
			// The row is added and the input cleared before sendMsg, so the send callbacks can
			// find this row by msg_id.
			addChatItemMsg(mMsg,true);
			mEditText.setText("");
			sendMsg(mMsg);
		}

		@Override
		public void onClickDel() {

		}
	};
	
	private boolean mShielded = false;
	
	private MessageManager.SendMsgListener mSendMsgListener = new MessageManager.SendMsgListener() {
		
		@Override
		public void onWriteProgress(final MQTTChatMsg info, final int totalSize, final int writedSize) {
			// Only partial writes are reported here; the last update comes through finish, which
			// also removes the progress entry.
			if (totalSize > writedSize) {
				mhandler.postRunnable(new Runnable() {
					@Override
					public void run() {
						int size = mListview.getChildCount();
						for (int i = 0; i < size; i++) {
							View v = mListview.getChildAt(i);
							if(v instanceof ChatPage.BaseAction&&v instanceof ChatPage.ImageAction){
								// Percent as an integer, cut down. Example: 300 of 1200 bytes
								// gives 0.25 × 10000 / 100 = 25, so the text is "25%".
								int percent = (int) ((float) writedSize / totalSize * 10000.0F / 100.0F);
								String pnText = new StringBuilder().append(String.valueOf(percent)).append("%").toString();
								// Stores the text under msg_id so the progress survives until
								// finish removes it.
								mImageProgress.put(info.msg_id, pnText);
								ChatPage.BaseAction item = (ChatPage.BaseAction) v;
								MQTTChatMsg msg = item.getItemInfo();
								if (info != null && info.type.equals("image") && info.msg_id.equals(msg.msg_id)) {
									if(v instanceof ChatPage.ImageAction){
										((ImageAction) v).onProgress(info, writedSize, totalSize);
									}
									// Stops after the first matching row, since a msg_id belongs
									// to a single message.
									break;
								}
							}
						}
					}
				});
			}

		}

		@Override
		public void onReadProgress(MQTTChatMsg info, int totalSize, int writedSize) {
		}

		@Override
		public void finish(final MQTTChatMsg info, final boolean success) {
			// Removed before posting to the UI, so the progress entry is gone whatever the
			// outcome.
			mImageProgress.remove(info.msg_id);
			mhandler.postRunnable(new Runnable() {
				@Override
				public void run() {
					int size = mListview.getChildCount();
					// No break here: every visible row whose msg_id matches is updated.
					for (int i = 0; i < size; i++) {
						View v = mListview.getChildAt(i);
						if (v instanceof BaseAction) {
							MQTTChatMsg msg = ((BaseAction) v).getItemInfo();
							if (msg != null && info != null && !TextUtils.isEmpty(info.msg_id) && info.msg_id.equals(msg.msg_id)) {
								BaseAction action = (BaseAction) v;
								if (!success) {
									// The database status is written with 0 on failure and 1 on
									// success, alongside the row's displayed state.
									updateStatus(info.msg_id,0);
									PLog.out("ChatPage", "发送失败 :");
									action.setMessageState(MessageState.SEND_FAIL);
								} else {
									updateStatus(info.msg_id,1);
									PLog.out("ChatPage", "发送成功:");
									action.setMessageState(MessageState.NORMAL);
								}
							}
						}
					}
				}
			});
		}

	};
	
	private UserInfoLoader.NetAccessListener mNetAccessListener = new UserInfoLoader.NetAccessListener() {
		
		@Override
		public void onGetUserInfo(final MQTTChatUser user) {
			// Ignores users other than mReceiverID; for the peer it sets the title, icon and
			// blocked flag on the UI thread.
			mhandler.postRunnable(new Runnable() {
				@Override
				public void run() {
					
					// The title shows the user's name unless it is null, empty or the literal text
					// "null"; in those cases it falls back to the user id.
					if(user != null && user.id.equals(mReceiverID) && user.name != null && !"null".equals(user.name) && mReceiverIDTv != null && user.name.length() > 0){
						mReceiverIDTv.setText(user.name);
					}else if(user != null && user.id.equals(mReceiverID) && mReceiverIDTv != null) {
						mReceiverIDTv.setText(user.id);
					}

					if (user != null && user.id.equals(mReceiverID)){
						mReceiverIconURL = user.icon;
						setUserIcon(mReceiverIconURL);
					}
					
					if(user != null && user.id.equals(mReceiverID)) {
						// The peer counts as blocked only when shielded equals 1.
						mShielded = user.shielded == 1 ? true : false;
					}
					
				}
			});
		}

		@Override
		public void onGetLocalIcon(String userId, String localIcon) {
		}
	};

	private int historyMsgSize = 10;
	private boolean hasUnRead = false;
	
	
	private MQTTChat.OnReceiveListener mOnReceiveListener = new MQTTChat.OnReceiveListener() {

		@Override
		public void onReceivedMsg(MQTTChatMsg msg) {
			Log.d("cgfstag", "onReceivedMsg");
			if (isChatMsg(msg)) {
				// If the page is stopped, the notification is updated instead of marking the
				// peer's messages as read.
				if(isStop){
					XAlien.main.updateImMsgNotification(false);
				}else{
					MQTTChat.getInstance().setMsgsToReaded(mReceiverID);
				}
				
				addChatItemMsg(msg,scrollToBtm);
			}
		}

		@Override
		public void onReceivedHistoryMsg(MQTTChatMsg[] msgs) {
			Log.d("cgfstag", "onReceivedHistoryMsg");
			if (msgs != null && msgs.length > 0) {
				for (int i = 0; i < msgs.length; i++) {
					if(msgs[i]==null){
						continue;
					}
					if (!msgs[i].type.equals("text") && !msgs[i].type.equals("image") && !msgs[i].type.equals("sound") && !msgs[i].type.equals("file")) {
						continue;
					}
					
					msgs[i].readStatus = 1;
					// Messages without a sound_url are added at once. The others go to
					// mFileLoader.loadSound instead, and onDelayLoadSoundFinish below adds a
					// message to the list when it fires.
					if((TextUtils.isEmpty(msgs[i].sound_url))){
						addChatItemMsg(msgs[i],scrollToBtm);
					}else{
						mFileLoader.loadSound(msgs[i], MQTTChat.getInstance().getDBDir());
					}
				}
				// The whole array goes to updateDB, including entries skipped above.
				updateDB(msgs);
			}

		}

	};

	private boolean replyTongji = false;

	private GifLoader mGifLoader = new GifLoader();

	/**
	 * Every connection callback is empty, so connection state changes have no effect on this page.
	 */
	private MQTTConnection.ConnectListener mConnectListener = new MQTTConnection.ConnectListener() {

		@Override
		public void onConnected(boolean isReconnect) {
		}

		@Override
		public void onConnecting() {
		}
		@Override
		public void onConnectLost(boolean isNetError) {
		}
		@Override
		public void onAutoReconnecting() {
		}
		@Override
		public void onAutoReconnected(boolean loginSuccess) {
		}

	};

	
	private View.OnClickListener mPopupwindowClicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The popup closes before the action, whichever current_type is set.
			mPopupWindow.dismiss();
			ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			if (current_type == 1) {
				if (mcopyCotent != null) {
					cmb.setText(mcopyCotent);
				}
			} else if (current_type == 2) {
				if (mEditText != null) {
					StringBuffer chars = new StringBuffer();
					chars.append(mEditText.getText());
					chars.append(cmb.getText());
					// Input text and clipboard text are joined, then re-parsed, so emoji codes in
					// the pasted text are converted too.
					mEditText.setText(new SmileyParser(getContext()).replaceEmoji(chars, 50));
					mEditText.setSelection((mEditText.getText()).length());
				}
			}
		}
	};
	boolean firstStart = true;
	/**
	 * The emoji page's send button is enabled only while the input holds at least one character.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.toString().length() > 0) {
				if (mEmojiPage != null) {
					mEmojiPage.setSendBtnSendable(true);
				}
			} else {
				if (mEmojiPage != null) {
					mEmojiPage.setSendBtnSendable(false);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	
	private PullToRefreshListView.ScrollListener mOnScrollListener = new PullToRefreshListView.ScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// True when the last visible row is within two rows of the end. Example: total 50 with
			// first 40 and 8 visible gives 50 ≥ 50, so true. First 39 and 8 visible gives 49, so
			// false.
			if((visibleItemCount + firstVisibleItem + 2) >= totalItemCount){
				scrollToBtm = true;
			}else{
				scrollToBtm = false;
			}
		}
	};
	

	
	private int pullToRefreshSize = 15;
	private PullToRefreshListView.PullToRefreshListener mPullToRefreshListener = new PullToRefreshListView.PullToRefreshListener() {

		@Override
		public void needToRefresh() {
			if(historyFromServer){
				getHistoryFromServer();
			}else{
				getHistoryFromLocal();
			}
		}
		
	};

	private int historyIndex = 1;

	private AudioRecordHandler.OnRecordListener mRecordListener = new AudioRecordHandler.OnRecordListener() {

		@Override
		public void onAmplitudeChanged(int amplitude) {
			Message msg = new Message();
			msg.what = 1;
			// Scales amplitude with integer arithmetic. Example: 2000 × 60 / 16000 = 7.
			// handleMessage only uses levels 3 to 10, which means amplitudes from 800 through
			// 2933.
			msg.arg1 = amplitude * 60 / 16000;
			mhandler.sendMessage(msg);
		}

		@Override
		public void onTimeout() {
			mTimeOut = true;
			// stopRecord runs through the handler rather than in this callback.
			mhandler.postRunnable(new Runnable() {
				@Override
				public void run() {
					stopRecord();
				}
			});
		}

		@Override
		public void onRecordLengthChanged(final float length) {
			mhandler.postRunnable(new Runnable() {
				@Override
				public void run() {
					int count = mListview.getChildCount();
					for (int i = 0; i < count; i++) {
						View v = mListview.getChildAt(i);
						if (v instanceof SoundAction&&v instanceof BaseAction) {
							ChatPage.BaseAction item = (ChatPage.BaseAction) v;
							MQTTChatMsg currentMsg = item.getItemInfo();
							if (currentMsg != null && !TextUtils.isEmpty(currentMsg.sound_path) && currentMsg.sound_path.equals(mRecordingChatMsg.sound_path)) {
								// The recorded length is cut to an int before it is stored on the
								// message and shown.
								currentMsg.soundLength = (int) length;
								((SoundAction)v).updateSoundLength(currentMsg.soundLength);
								// 录音接近时长上限时显示提示
								if (isDown && length > 50 && mTimeoutToast.getVisibility() == View.GONE) {
									mTimeoutToast.setVisibility(View.VISIBLE);
									mTimeoutToast.clearAnimation();
									mTimeoutToast.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_alpha_in));
								}
								break;
							}
						}
					}
				}
			});
		}
	};

	/**
	 * Handles only what == 1, the amplitude level from the recorder; anything else is ignored
	 * after the base handling.
	 */
	private HandlerHelper mhandler = new HandlerHelper(this) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (!mCancelRecord && mRecordView != null && msg.arg1 > 2 && msg.arg1 <= 10) {
					mRecordView.isRecording(true, msg.arg1);
				}
				break;
			default:
				break;
			}
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == mRecordChangeBtn) {
				// The record page opens only if RECORD_AUDIO is granted; otherwise a toast asks
				// the user to enable the voice permission in settings.
				if(PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED){
					// The record page is built the first time it is needed, then toggled open or
					// closed on each tap.
					if (mRecordView == null) {
						addRecordPage();
					}
					openRecordPage(mRecordView.getVisibility() != View.VISIBLE);
				}else{
					DialogUtils.showToast(getContext(), "请先前往设置，开启语音权限！", 1, 0);
				}
			} else if (v == mRecordKeyboardBtn) {
				openRecordPage(false);
				openKeyboard();
			} else if (v == mMoreBtn) {
				openChooseMoreBar(mChooseMoreBar.getVisibility() != View.VISIBLE);
			} else if (v == mMoreCancelBtn) {
				openChooseMoreBar(false);
				openKeyboard();
			} else if (v == mSendBtn) {
				String contant = mEditText.getText().toString();
				// Empty text only clears the field; text made only of spaces is not empty to
				// TextUtils.isEmpty and is sent.
				if(!TextUtils.isEmpty(contant)){
					MQTTChatMsg mMsg = new MQTTChatMsg();
					mMsg.time = System.currentTimeMillis() / 1000;
					mMsg.sender = Configure.getLoginUid();
					mMsg.to = "client";
					mMsg.txt_content = contant;
					mMsg.peer = mReceiverID;
					mMsg.userId = mReceiverID;
					mMsg.from = "client";
					mMsg.type = "text";
					mMsg.msg_id = MQTTChat.getInstance().buildMsgId();
					JSONObject json = new JSONObject();
					try {
						json.put("sender_nickname", Configure.getNickname());
						json.put("sender_avatar", Configure.getUserIcon());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mMsg.extra = json.toString();
					
					// As with stickers, the row is added before sendMsg so the send callbacks can
					// find it by msg_id.
					addChatItemMsg(mMsg,true);
					mEditText.setText("");
					sendMsg(mMsg);
				}else{
					mEditText.setText("");
				}
				
			} else if (v == mEmojibtn) {
				if (mEmojiPage == null) {
					addEmojiPage();
				}
				openEmojiPage(mEmojiPage.getVisibility() != View.VISIBLE);
			} else if (v == mEmojiChangeKeyboardbtn) {
				openEmojiPage(false);
				openKeyboard();
			} else if (v == mBackBtn) {
				// The user-info listener is removed before leaving, so later lookups no longer
				// update this page.
				UserInfoLoader.removeNetAccessListener(mNetAccessListener);
				((Activity) getContext()).onBackPressed();
			} else if (v == mBtmBarBlackUserShroud) {
				if(isBlackUser){
					AlertDialog.Builder dialog = com.gardenix.utils.DialogUtils.getAlertDialog(getContext(), false);
					dialog.setMessage("\n你已屏蔽" + mReceiverIDTv.getText() + "的消息,消息无法发送\n");
					dialog.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			} else if (v == mTopMoreBtn) {
				// The toast label is fixed when the menu opens, so a toggle's toast shows the
				// action that was on screen, not the new state.
				shieldToastText = mShielded ? "解除拉黑" : "拉黑";
				// The overlay is built on the first tap; later taps refresh the block label and
				// toggle visibility.
				if(mReportDialog == null){
					mReportDialog = new FrameLayout(getContext());
					mReportDialog.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Consuming every touch stops taps on the dimmed area from reaching
							// the chat views beneath.
							return true;
						}
					});
					mReportDialog.setBackgroundColor(0x90000000);
					
					final int dialog_btn_h = Utils.getRealPixel(110);
					final int dialog_btn_margin = Utils.getRealPixel(6);
					
					RelativeLayout.LayoutParams reportDialog_rl_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					FrameLayout.LayoutParams reportDialog_fl_lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					reportDialog_fl_lp.gravity = Gravity.BOTTOM;
					RelativeLayout container = new RelativeLayout(getContext());
					container.setBackgroundColor(0xfff0f0f0);
					mReportDialog.addView(container, reportDialog_fl_lp);
					
					shieldBtn = new TextView(getContext());
					// The ids are needed because the report button is placed below id 1 and the
					// cancel button below id 2.
					shieldBtn.setId(1);
					shieldBtn.setBackgroundColor(0xffffffff);
					shieldBtn.setGravity(Gravity.CENTER);
					shieldBtn.setTextColor(0xffff6666);
					shieldBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
					shieldBtn.setText(mShielded ? "解除拉黑" : "拉黑");
					shieldBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if(mReportDialog != null){
								mReportDialog.setVisibility(View.GONE);
							}
							// The block call runs on a worker thread; its toast is posted back to
							// the UI thread through XAlien.main.runOnUiThread.
							new Thread(new Runnable() {
								@Override
								public void run() {
									boolean success = false;
									// mShielded flips only when the server call succeeds; the
									// local user record is then written with whatever the state
									// is.
									if(mShielded){
										success = MQTTChat.getInstance().removeShield(mClientID, mReceiverID);
										if (success){
											mShielded = false;
										}
									}else{
										success = MQTTChat.getInstance().addShield(mClientID, mReceiverID);
										if(success){
											mShielded = true;
										}
									}
									
									UserDBTools.setUserInfo(mReceiverID, mReceiverIconURL, name, ( mShielded ? 1 : 0));
									
									if(success){
										final boolean result = success;
										XAlien.main.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												DialogUtils.showToast(getContext(),shieldToastText + "成功", 0, result ? 1 : 0);
											}
										});
									}else {
										XAlien.main.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												DialogUtils.showToast(getContext(),shieldToastText + "失败", 0, 0);
											}
										});
									}
									
								}
							}).start();
							
						}
					});
					RelativeLayout.LayoutParams shieldBtn_rl_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dialog_btn_h);
					container.addView(shieldBtn, shieldBtn_rl_lp);
					
					TextView btn01 = new TextView(getContext());
					btn01.setId(2);
					btn01.setBackgroundColor(0xffffffff);
					btn01.setGravity(Gravity.CENTER);
					btn01.setTextColor(0xffff6666);
					btn01.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
					btn01.setText("举报");
					btn01.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if(mReportDialog != null){
								mReportDialog.setVisibility(View.GONE);
							}
							JSONObject paramsJson = new JSONObject();
							try {
								paramsJson.put("cmp_type", "user_complain");
								paramsJson.put("cmp_content_id", mReceiverID);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The value returned by complain is passed as the URL to the page
							// loaded by id, after that page is popped up.
							String result = ServiceUtils.complain(paramsJson);
							IPage loadPage = PageLoader.loadPage(1280188, getContext());
							XAlien.main.popupPage(loadPage, true);
							loadPage.callMethod("loadUrl", result);
						}
					});
					RelativeLayout.LayoutParams btn01_rl_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dialog_btn_h);
					btn01_rl_lp.addRule(RelativeLayout.BELOW, shieldBtn.getId());
					// A 1-pixel top margin lets the grey container show as a thin line between
					// block and report; cancel gets a larger gap.
					btn01_rl_lp.setMargins(0, 1, 0, 0);
					container.addView(btn01, btn01_rl_lp);
					
					
					TextView btn02 = new TextView(getContext());
					btn02.setBackgroundColor(0xffffffff);
					btn02.setGravity(Gravity.CENTER);
					btn02.setTextColor(0xff666666);
					btn02.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
					btn02.setText("取消");
					btn02.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if(mReportDialog != null){
								mReportDialog.setVisibility(View.GONE);
							}
						}
					});
					RelativeLayout.LayoutParams btn02_rl_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dialog_btn_h);
					btn02_rl_lp.addRule(RelativeLayout.BELOW, btn01.getId());
					btn02_rl_lp.setMargins(0, dialog_btn_margin, 0, 0);
					container.addView(btn02, btn02_rl_lp);
					
					// The overlay fills this page, with the button stack at the bottom through the
					// BOTTOM gravity.
					addView(mReportDialog, reportDialog_rl_lp);
				}else{
					shieldBtn.setText(mShielded ? "解除拉黑" : "拉黑");
					mReportDialog.setVisibility(mReportDialog.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				}
				// The soft keyboard is hidden whether the overlay was just built or toggled.
				Utils.hideInput((Activity) getContext());
			}
		}
	};

	private FileLoader mFileLoader;

	private ChooseMoreList.OnItemChooseListener mOnItemChooseListener = new ChooseMoreList.OnItemChooseListener() {

		@Override
		public void onItemChoose(int id) {
			switch (id) {
			// Album: opens the photo picker with mode 1 and a limit of 9 images; chosen images
			// come back through mChooseListener.
			case 1:// 相册
				if(!ViewOnClickAction.viewOnClick(R.integer.聊天页_聊天窗口_相册)){
					return;
				}
				openChooseMoreBar(false);
				mPhotoPickerPage = new MPhotoPickerPage(getContext());
				mPhotoPickerPage.setMode(1);
				mPhotoPickerPage.setChooseMaxNumber(9);
				mPhotoPickerPage.setOnChooseListener(mChooseListener);
				XAlien.main.popupPage(mPhotoPickerPage, true);
				break;
			case 2:// 相机
				if(!ViewOnClickAction.viewOnClick(R.integer.聊天页_聊天窗口_相机)){
					return;
				}
				openChooseMoreBar(false);
				// Camera: the cache directory is created if missing, and the photo file is named
				// from the current time in milliseconds plus ".img".
				File file = new File(Utils.getSdcardPath()+"/XAlien/appdata/cameraImageCahe");
				if (!file.exists()) {
					file.mkdirs();
				}
				String photoName = System.currentTimeMillis() + ".img";
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 调用android的相机
				Uri imageUri = Uri.fromFile(new File(Utils.getSdcardPath()+"/XAlien/appdata/cameraImageCahe", photoName));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);// 指定调用相机拍照后照片的存储路径
				((Activity) getContext()).startActivityForResult(intent, 99);

				// Same path as the capture URI, stored so it can be read after the camera returns.
				mImageCachePath = Utils.getSdcardPath()+"/XAlien/appdata/cameraImageCahe" + File.separator + photoName;
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * Maps msg_id to upload percent text such as "25%"; entries are added in onWriteProgress and
	 * removed in finish.
	 */
	private HashMap<String, String> mImageProgress = new HashMap<String, String>();
	private String mImageCachePath;
	private MPhotoPickerPage mPhotoPickerPage;
	
	private MPhotoPickerPage.OnChooseImageListener  mChooseListener = new MPhotoPickerPage.OnChooseImageListener() {

		@Override
		public void onChoose(String[] imgs) {
			// The picker is closed first; images are counted and sent only if at least one was
			// chosen.
			if(ChatPage.this.mPhotoPickerPage != null){
				XAlien.main.closePopupPage(ChatPage.this.mPhotoPickerPage);
			}
			if(imgs != null && imgs.length > 0){
				TongJi.add_using_count_id(R.integer.聊天页_聊天窗口_相册);
				sendChooseImg(imgs);
			}
		}
	};
	
	private MessageManager.LoadFileListener mloadFileListener = new MessageManager.LoadFileListener() {
		
		@Override
		public String onLoadFileFinish(String url, String path, MQTTChat.OnDownloadListener downloadListener) {
			// Returns the downloaded path unchanged.
			return path;
		}
	};
	
	private Event.OnEventListener mOnEventListener = new Event.OnEventListener() {
		@Override
		public void onEvent(EventId eventId, Object[] args) {
			// Reacts only to CHAT_UI_ADD_MSG events whose first argument is a message, which is
			// added and scrolled to.
			if(eventId == EventId.CHAT_UI_ADD_MSG && args != null && args.length > 0 && args[0] instanceof MQTTChatMsg){
				ChatPage.this.addChatItemMsg((MQTTChatMsg) args[0], true);
			}
		}
	};
	
	private FileLoader.LoadSoundFinishListener mLoadSoundFinishListener = new FileLoader.LoadSoundFinishListener() {
		
		@Override
		public void onDelayLoadSoundFinish(MQTTChatMsg msg, boolean success) {
			
			// A delayed sound load ends by adding its message to the list.
			addChatItemMsg(msg, scrollToBtm);
		}
		
		@Override
		public void onCurrentLoadSoundFinish(final MQTTChatMsg msg, boolean success) {
			mhandler.postRunnable(new Runnable() {
				@Override
				public void run() {
					int count = mListview.getChildCount();
					for (int i = 0; i < count; i++) {
						View v = mListview.getChildAt(i);
						if (v instanceof SoundAction&&v instanceof BaseAction) {
							ChatPage.BaseAction item = (ChatPage.BaseAction) v;
							MQTTChatMsg currentMsg = item.getItemInfo();
							// A row matches if its sound_url equals the message's remote URL or
							// the local path mFileLoader maps it to; the first match is set to
							// NORMAL and its length is refreshed.
							if (currentMsg != null && currentMsg.sound_url != null && currentMsg.sound_url.length() > 0 && (currentMsg.sound_url.equals(msg.sound_url) || currentMsg.sound_url.equals(mFileLoader.getLocalPath(msg.sound_url)))) {
								item.setMessageState(MessageState.NORMAL);
								((SoundAction)v).updateSoundLength(currentMsg.soundLength);
								break;
							}
						}
					}
					
				
				}
			});
			
		}
	};

}
