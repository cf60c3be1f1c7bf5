/*
 * Runs a one-to-one chat screen: a top bar with the peer's name and a menu, a pull-to-refresh
 * message list, and a bottom bar that switches between the keyboard and three panels (emoji, voice
 * recording, album/camera). Messages reach chatDataList from MQTTChat receive listeners, the Event
 * bus and local sends. ChatAdapter renders that list through row classes picked by message type
 * and owntype, where 2 puts the row on the left with the peer's icon. Outgoing text, sound and
 * image messages are appended locally with a status first and then handed to MessageManager. Send
 * and download callbacks find the visible row with the same msg_id and update its progress or
 * state, while mImageProgress and sendStatus keep that state for rows bound later. The constructor
 * only builds views; setUserId must be called afterwards to load the peer, history and draft and
 * to register listeners, and onClose saves unsent text as a draft before removing them.
 */
package com.velrivex.common.chatpage;

import android.graphics.Bitmap;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.friendpage.OnSmileyItemChooseListener;
import com.velrivex.common.friendpage.OnSomethingClickListener;
import com.velrivex.common.gifview.GifLoader;
import com.velrivex.common.mqtt_v2.MQTTChat;
import com.velrivex.common.mqtt_v2.MQTTConnection;
import com.velrivex.common.mqtt_v2.entity.MQTTChatMsg;
import com.velrivex.common.mqtt_v2.utils.Recorder;
import com.velrivex.common.photopicker.ImageStore;
import com.velrivex.ctrls.RecordView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.utils.dn.DnImg;
import com.gardenix.audio.AudioRecordHandler;
import com.gardenix.audio.SpeexPlayer;
import java.util.ArrayList;
import java.util.HashMap;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import com.velrivex.common.emoji.EmojiInfo;
import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.mqtt_v2.entity.MQTTChatUser;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.ctrls.BottomPopuWindow;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.NotificationShowManager;
import com.garnefen.circle.PLog;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.AppContext;
import java.io.File;
import org.json.JSONException;
import org.json.JSONObject;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView.ScaleType;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.Toast;
import com.velrivex.common.mqtt_v2.MQTTChatMsgDb;
import com.velrivex.common.smiley.OnCustomSmileyItemChooseListener;
import com.velrivex.common.smiley.SmileyInfo;
import com.velrivex.common.statistics.TongjiModeInfo;
import com.velrivex.ctrls.CustomGenericDialog;
import com.garnefen.circle.ConfigInfo;
import java.util.Collections;
import java.util.Comparator;
import com.velrivex.common.photopicker.ImageBrowserNoTitle;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.annotation.SuppressLint;
import android.os.IBinder;
import android.os.Parcelable;
import cn.garmevio.utils.DateTime;
import cn.garmevio.utils.MyBitmapFactoryV2;
import com.velrivex.common.chatlist.NotificationDataUtils;
import com.velrivex.common.gifview.GifResource;
import com.velrivex.common.gifview.GifView;
import com.velrivex.utils.JSONQuery;
import java.io.FileOutputStream;
import java.util.Locale;
import android.graphics.drawable.AnimationDrawable;
import com.velrivex.ctrls.BottomDialogPage;
import com.velrivex.common.linktextview1.ClickSpanBuilder;
import android.widget.BaseAdapter;

/*
 * Chat screen: holds its views, listeners, message lists and state flags.
 */
public class ChatPage extends BasePage {

	private static final String TITLE_COPY = "复制";
	private static final String TITLE_PASTE = "粘贴";

	/**
	 * Values stored in current_type by showCopyPopupWindow: 1 makes mPopupwindowClicklistener copy
	 * mcopyCotent to the clipboard, 2 makes it append the clipboard text to the input box.
	 */
	private static final int TYPE_COPY = 1;
	private static final int TYPE_PASTE = 2;

	private static final String TAG = "ChatPage";
	/**
	 * CHANGE_ANIM_BG is the only message mhandler.handleMessage acts on; the recorder's amplitude
	 * callback sends it with a level in arg1. CAMERA_REQUEST_CODE has the same value as the
	 * literal 99 used when starting the camera and when matching its result in onActivityResult_2,
	 * so all three must stay equal.
	 */
	private static final int CHANGE_ANIM_BG = 1;
	private static final int CAMERA_REQUEST_CODE = 99;
	
	private TextView mReceiverIDTv;
	private PullToRefreshListView mListview;
	
	private EditText mEditText;
	private TextView mSendBtn;
	private ImageView mEmojibtn;
	private ImageView mMoreBtn;
	private ImageView mBackBtn;

	private TextView shieldBtn;

	private ImageView mRecordChangeBtn;
	private ImageView mRecordKeyboardBtn;
	private ImageView mEmojiChangeKeyboardbtn;
	private ImageView mMoreCancelBtn;
	private ImageView mTopMoreBtn;
	/**
	 * Created on first use by addRecordPage and null until then, so every caller checks it before
	 * touching it.
	 */
	private RecordView mRecordView;
	private LinearLayout mInputTextBar;
	/**
	 * Created lazily by addEmojiPage the first time the emoji button or openEmojiPage needs it;
	 * every other use checks for null first.
	 */
	private EmotIconPage mEmojiPage;
	private GifLoader mGifLoader = new GifLoader();
	/**
	 * Reads chatDataList directly, so every change to that list must be followed by
	 * notifyDataSetChanged on the UI side.
	 */
	private ChatAdapter mChatAdapter;
	/**
	 * Rebuilt by getImageListIndex each time an image is opened; its order matches imagesList.
	 */
	private ImageStore.ImageInfo[] mImgs;
	private ChooseMoreList mChooseMoreBar;
	/**
	 * The peer's id; set once by setUserId and used as the key for history queries, receive
	 * listeners, drafts and MessageManager.getInstance.
	 */
	private String mReceiverID;
	private String mReceiverIconURL;
	private String mClientID;
	private String mClientIconURL;
	/**
	 * Both icons start as the default member icon decoded in init and are swapped for the
	 * downloaded bitmaps in setUserIcon; onClose recycles them.
	 */
	private Bitmap mReceiverIcon;
	private Bitmap mClientIcon;
	/**
	 * True from the record button's press until its release or delete. While set, the page's touch
	 * listener and the list's dispatchTouchEvent consume touches and mOnClickListener ignores
	 * clicks, so nothing else can act during a recording.
	 */
	private boolean lockOnClick = false;
	private FrameLayout mReportDialog;
	private String shieldToastText = "拉黑";
	/**
	 * True only while the record button is held; onStop and openRecordPage(false) read it to
	 * cancel a recording that is still running.
	 */
	private boolean isDown = false;
	private String mRecordPath = null;
	/**
	 * A new Recorder is created for each press in recordSound; stopRecord and cancelRecord act on
	 * whichever one is current.
	 */
	private Recorder mRecorder;
	private float down_y;
	/**
	 * Set when a recording is abandoned (delete, close of the panel, too short). It stops the
	 * amplitude animation in mhandler and makes onUp cancel instead of send.
	 */
	private boolean mCancelRecord;
	/**
	 * Placeholder sound message added to the list when recording starts; stopRecord fills in its
	 * length and sends it, cancelRecord removes it.
	 */
	private MQTTChatMsg mRecordingChatMsg;
	
	private final int imageMaxWidth = 282,imageMinWidth = 100;
	private final int imageMaxHeight = 282,imageMinHeight = 100;
	/**
	 * Backing list of the adapter, oldest message first. getHistoryFromLocal replaces the list
	 * object when it prepends older messages, so no other code should keep a reference to an
	 * earlier instance.
	 */
	private ArrayList<MQTTChatMsg> chatDataList = new ArrayList<MQTTChatMsg>();
	/**
	 * One shared player for every sound row; rows compare getSpxFile() with their own url or path
	 * to learn whether they are the clip being played.
	 */
	private SpeexPlayer mSoundPlayer =  new SpeexPlayer();
	/**
	 * Prefix that separates remote addresses from local file paths when deciding how to play a
	 * sound or fill the image browser.
	 */
	private String NET_HEAD = "http";
	/**
	 * Thumbnail cache for image rows, keyed by img_thumb in the bind and load paths; cleared in
	 * onClose.
	 */
	private MemoryCache memoryCache = new MemoryCache();
	/**
	 * Image messages in list order, used only to build the image browser's array and find the
	 * tapped image's index.
	 */
	private ArrayList<MQTTChatMsg> imagesList = new ArrayList<MQTTChatMsg>();
	/**
	 * True between onStop and the next onStart or onResume; incoming messages received meanwhile
	 * also refresh the IM notification.
	 */
	private boolean isStop;
	
	/**
	 * Decide whether IconView shows its badge: isReceiverKol for owntype 2 rows, isClientKol for
	 * the user's own rows.
	 */
	private boolean isReceiverKol = false;
	private boolean isClientKol = false;
	/**
	 * Kept up to date by mOnScrollListener; incoming and history messages only auto-scroll when
	 * the user is already near the bottom, so reading older messages is not interrupted.
	 */
	private boolean scrollToBtm = false;
	private boolean registerListener = false;
	/**
	 * Gap in seconds (message time is currentTimeMillis()/1000) beyond which a row gets a time
	 * header; 240 is four minutes.
	 */
	private long intervalTime = 240;
	/**
	 * msg_ids whose rows show a time header; ChatAdapter tests membership on every bind, and ids
	 * are only ever added.
	 */
	private ArrayList<String> displayTimeList = new ArrayList<String>();
	/**
	 * Placeholder for image rows until a thumbnail arrives. Field initializers run after the
	 * BasePage constructor, so getResources is available here; onClose recycles it.
	 */
	private Bitmap defaultPic = BitmapFactory.decodeResource(getResources(), R.drawable.defaultpic);
	/**
	 * Dims a button to half opacity while pressed and restores it on release or cancel; returning
	 * false lets the click listener still fire.
	 */
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Half opacity is the pressed feedback; ACTION_UP, CANCEL and OUTSIDE all restore
				// full opacity so a drag off the button does not leave it dimmed.
				v.setAlpha(0.5f);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				v.setAlpha(1.0f);
				break;
			}
			return false;
		}
		
	};

	
	
	private DnImg mDnImg = new DnImg();
    private PopupWindow mPopupWindow;
	
	/**
	 * Reused DEL key-down event; onClickDel feeds it to the EditText so the emoji panel's delete
	 * key removes one character or emoji span the same way the keyboard would.
	 */
	private final KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL); 
	/**
	 * Inserts a chosen emoji's text code into the input box and re-parses the whole text so the
	 * code shows as an image span.
	 */
	private OnSmileyItemChooseListener mEmojiOnItemChooseListener = new OnSmileyItemChooseListener() {
		
		@Override
		public void onItemChoose(EmojiInfo info) {
			// The cursor position decides between inserting in the middle and appending.
			int pos = mEditText.getSelectionEnd();
			Editable msg = mEditText.getText();
			// Example: with text "abcd", the cursor at 2 and a four-character code, the code goes
			// between "ab" and "cd" and the cursor moves to 6, just after the code.
			if(pos < msg.length()) {
				// replaceEmoji runs over the whole rebuilt string with 50 as its second argument,
				// as every other call in this page does.
				mEditText.setText(new SmileyParser(getContext()).replaceEmoji(msg.subSequence(0, pos) + info.resName + msg.subSequence(pos, msg.length()), 50));
				mEditText.setSelection(pos + info.resName.length());
			} else{
				mEditText.setText(new SmileyParser(getContext()).replaceEmoji(mEditText.getText() + info.resName, 50));
				// Appending puts the cursor at the end of the re-parsed text.
				mEditText.setSelection(mEditText.getText().length());
			}
		}

		@Override
		public void onClickDel() {
			String msg = mEditText.getText().toString();
			// Nothing to delete in an empty box, so the synthetic key press is skipped.
			if (msg == null || msg.length() <= 0) {
				return;
			}
			mEditText.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
		}
	};
	/**
	 * Sends an animated sticker straight away as a text message whose body is the sticker's
	 * resName. Rows later recognise it through SmileyParser.getGifResId and show the animation
	 * instead of text.
	 */
	private OnSmileyItemChooseListener mGifOnItemChooseListener = new OnSmileyItemChooseListener() {
		
		@Override
		public void onItemChoose(EmojiInfo info) {
			// viewOnClick gates the action; when it returns false nothing is sent.
			if(ViewOnClickAction.viewOnClick(R.integer.聊天页_聊天窗口_表情_发形象物表情)){
				MQTTChatMsg mMsg = new MQTTChatMsg();
				// Times are seconds since the epoch, the unit used by intervalTime and
				// TimeView.setTime.
				mMsg.time = System.currentTimeMillis()/1000;
				mMsg.sender = Configure.getLoginUid();
				mMsg.to = "client";
				mMsg.txt_content = info.resName;
				mMsg.peer = mReceiverID;
				mMsg.userId = mReceiverID;
				mMsg.from = "client";
				mMsg.type = "text";
				// buildMsgId supplies the id that later progress and finish callbacks use to find
				// this message's row.
				mMsg.msg_id = MQTTChat.getInstance().buildMsgId();
				JSONObject json = new JSONObject();
				try {
					json.put("nickname", Configure.getNickname());
					json.put("avatar", Configure.getUserIcon());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The extra field stores the nickname and avatar as JSON text.
				mMsg.extra = json.toString();
				// Added to the list before sending so it appears at once, then the input box is
				// cleared; any typed text is discarded along with it.
				addChatItemMsg(mMsg, true);
				mEditText.setText("");
				sendMsg(mMsg);
			}
		}

		@Override
		public void onClickDel() {
			
		}
	};
	
	/**
	 * Whether the user has blacklisted the peer. It is loaded from the local user record,
	 * refreshed from the network and by AFTER_BLACK_CHANGED events, and it decides which action
	 * the top-bar menu offers.
	 */
	private boolean mShielded = false;// 用户是否被锁定
	
	/**
	 * Receives upload progress and final results from MessageManager and mirrors them on the
	 * visible rows.
	 */
	private MessageManager.SendMsgListener mSendMsgListener = new MessageManager.SendMsgListener() {
		
		@Override
		public void onReadProgress(MQTTChatMsg info, int totalSize, int readedSize) {
			
		}
		
		@Override
		public void onWriteProgress(final MQTTChatMsg info, final int totalSize, final int writedSize) {
			// Progress is shown only while bytes remain; when writedSize reaches totalSize,
			// finish() does the cleanup.
			if(totalSize > writedSize){
				// Posted through mhandler because the list's children are read and changed here.
				mhandler.postRunnable(new Runnable() {
					@Override
					public void run() {
						int size = mListview.getChildCount();
						for(int i = 0; i < size; i++) {
							View v = mListview.getChildAt(i);
							// Only rows that are both BaseAction and ImageAction, that is image
							// rows, can show upload progress.
							if(!(v instanceof BaseAction) || !(v instanceof ImageAction)){
								continue;
							}
							ImageProgressData data = new ImageProgressData();
							data.currentSize = writedSize;
							data.totalSize = totalSize;
							// Recorded per msg_id so an image row bound later, for example after
							// scrolling, can show the bar at the same point.
							mImageProgress.put(info.msg_id, data);
							BaseAction item = (BaseAction)v;
							MQTTChatMsg msg = item.getItemInfo();
							if(info != null && info.type.equals("image") && info.msg_id.equals(msg.msg_id)){
								if(v instanceof ImageAction){
									((ImageAction)v).onProgress(info, writedSize, totalSize);
								}
								// msg_ids are unique per message, so the scan stops at the first
								// matching row.
								break;
							}
						}
					}
				});
			}
		}
		
		@Override
		public void finish(final MQTTChatMsg info, final boolean success) {
			// The progress entry is dropped at once, before the UI update is posted, so rows bound
			// afterwards show no stale bar.
			mImageProgress.remove(info.msg_id);
			mhandler.postRunnable(new Runnable() {
				@Override
				public void run() {
					int size = mListview.getChildCount();
					for(int i = 0; i < size; i++){
						View v = mListview.getChildAt(i);
						if(!(v instanceof BaseAction)){
							continue;
						}
						MQTTChatMsg msg = ((BaseAction)v).getItemInfo();
						// Rows are matched by msg_id; any row without a message and any callback
						// without an id are skipped.
						if(msg == null || info == null || TextUtils.isEmpty(info.msg_id) || !info.msg_id.equals(msg.msg_id)){
							continue;
						}
						BaseAction action = (BaseAction)v;
						// sendStatus 0 means failed and 1 means sent; ChatAdapter.setMessage maps
						// 0 to SEND_FAIL and 2 to SENDING. Here the list entry is only updated
						// when its row is on screen.
						if(!success){
							updateStatus(info.msg_id, 0);
							PLog.out("ChatPage", "发送失败 :");
							action.setMessageState(MessageState.SEND_FAIL);
						}else{
							updateStatus(info.msg_id, 1);
							PLog.out("ChatPage", "发送成功:");
							action.setMessageState(MessageState.NORMAL);
						}
					}
				}
			});
		}
	};
	/**
	 * Set when the recorder reports its time limit and stopRecord has already run. onUp, onDelete
	 * and onStop then skip a second stop or cancel.
	 */
	private boolean mTimeOut = false;
	
	/**
	 * Set when the last recording lasted under a second; with mCancelRecord it makes the
	 * permission-failure callback return without a second toast.
	 */
	private boolean isTooShort = false;

	/**
	 * Applies peer info fetched by UserInfoLoader: title, badge, icon and blacklist flag.
	 */
	private UserInfoLoader.NetAccessListener mNetAccessListener = new UserInfoLoader.NetAccessListener() {
		
		@Override
		public void onGetUserInfo(final MQTTChatUser user) {
			// The callback's thread is not assumed; all view work is posted through mhandler.
			mhandler.postRunnable(new Runnable() {
				@Override
				public void run() {
					// The title uses the name only when it is non-empty and not the literal string
					// "null"; otherwise it falls back to the user id, and only when the info is
					// for this page's peer.
					if(user != null && user.id.equals(mReceiverID) && user.name != null && !"null".equals(user.name) && mReceiverIDTv != null && user.name.length() > 0){
						mReceiverIDTv.setText(user.name);
					} else if(user != null && user.id.equals(mReceiverID) && mReceiverIDTv != null){
						mReceiverIDTv.setText(user.id);
					}

					// Any reported user with isKol 1 sets the peer badge flag, and updateItems
					// then refreshes the icons of visible rows.
					if(user != null && user.isKol == 1){
						isReceiverKol = true;
						updateItems();
					}
					// The icon URL is stored before setUserIcon so the download callback can
					// recognise it and assign the bitmap to mReceiverIcon.
					if(user != null && user.id.equals(mReceiverID)){
						mReceiverIconURL = user.icon;
						setUserIcon(mReceiverIconURL);
					}
					if(user != null && user.id.equals(mReceiverID)){
						mShielded = user.shielded == 1;
					}
				}
			});
		}
		

		@Override
		public void onGetLocalIcon(String userId, String localIcon) {
			
		}
	};
	
	/**
	 * getHistoryMsg and getHistoryFromLocal ask storage for historyMsgSize*2 = 20 records,
	 * starting after the chatDataList.size() already shown, and keep at most the 10 newest that
	 * pass isChatMsg.
	 */
	private int historyMsgSize = 10; //初始加载记录条数

	private RelativeLayout mBtmBarContent;
	/**
	 * Shown in place of the input bar when sending is blocked; a tap explains why, but only when
	 * isBlackUser is true.
	 */
	private RelativeLayout mBtmBarBlackUserShroud;// 黑名单布局
	private RelativeLayout mBtmContent;
	private boolean isBlackUser = false;			// 黑名单用户
	/**
	 * System input method service, used by closeKeyboard and openKeyboard.
	 */
	private InputMethodManager imm;
	private boolean hasUnRead = false; //是否包含未读消息 
	/**
	 * Downloads images and sound files for rows; created in init and shut down in onClose.
	 */
	private FileLoader mFileLoader;//图片下载管理器
	/**
	 * Set by the recorder's permission failure; it hides the too-short toast that would follow.
	 * onDown resets it for each new press.
	 */
	private boolean noPermission = false;
	/**
	 * Handles live and history messages pushed by MQTTChat for this peer; registered in
	 * initMQTTChat and removed in clearMqtt.
	 */
	private MQTTChat.OnReceiveListener mOnReceiveListener = new MQTTChat.OnReceiveListener() {
		
		@Override
		public void onReceivedMsg(MQTTChatMsg msg) {
			Log.d("cgfstag", "onReceivedMsg");
			// isChatMsg drops drafts and any type the list cannot show.
			if(isChatMsg(msg)) {
				// When the page is stopped, the notification is refreshed instead of being left
				// stale.
				if(isStop){
					NotificationShowManager.getInstance().updateImMsgNotification(false);
				}
				// New messages scroll the list only when the user is already near the bottom.
				addChatItemMsg(msg, scrollToBtm);
			}
		}
		
		@Override
		public void onReceivedHistoryMsg(MQTTChatMsg[] msgs) {
			Log.d("cgfstag", "onReceivedHistoryMsg");
			if(msgs !=  null && msgs.length > 0) {
				for(int i = 0; i < msgs.length; i++) {
					if(isChatMsg(msgs[i])) {
						// History delivered while the page is open counts as read; the flag is
						// saved by updateDB below.
						msgs[i].readStatus = 1;
						// Messages without audio go straight into the list. Sound messages are
						// first handed to FileLoader.loadSound and are added later by
						// onDelayLoadSoundFinish, once their file is fetched.
						if(TextUtils.isEmpty(msgs[i].sound_url)) {
							addChatItemMsg(msgs[i], scrollToBtm);
						}else{
							mFileLoader.loadSound(msgs[i], MQTTChat.getInstance().getDBDir());
						}
					} 
				}
				// Writes the changed read flags back to the message store on a background thread.
				updateDB( msgs );
			}
			
		}
	};

	private MQTTConnection.ConnectListener mConnectListener = new MQTTConnection.ConnectListener() {
		
		@Override
		public void onConnecting() {
			
		}
		
		@Override
		public void onConnectLost(boolean forceOffline) {
			
		}
		
		@Override
		public void onConnected(boolean success) {
			
		}

		@Override
		public void onAutoReconnecting(){}

		@Override
		public void onAutoReconnected(boolean success){}
		
	};
	
	
	/**
	 * Single handler for the copy/paste popup; it dismisses the popup and acts on current_type.
	 */
	private View.OnClickListener mPopupwindowClicklistener=new View.OnClickListener() {
		public void onClick(View v) {
			mPopupWindow.dismiss();
			ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			// Type 1 copies the long-pressed content if any; type 2 pastes into the input box.
			if(current_type==1){
				if(mcopyCotent!=null)
					cmb.setText(mcopyCotent); 
			}else if(current_type==2){
				if(mEditText!=null){
					StringBuffer chars=new StringBuffer();
					chars.append(mEditText.getText());
					// The clipboard text is appended at the end, not at the cursor, and the whole
					// text is then re-parsed so pasted emoji codes become images.
					chars.append(cmb.getText());
					mEditText.setText(new SmileyParser(getContext()).replaceEmoji(chars, 50));
					mEditText.setSelection(mEditText.getText().length());
				}
			}
			 
		}
	};
	/**
	 * Kept so mChooseListener can close the picker once images are chosen.
	 */
	private MPhotoPickerPage mPhotoPickerPage;

	/**
	 * Enables the emoji panel's own send button only while the input box has text, if the panel
	 * exists yet.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(s.toString().length() > 0){
				if(mEmojiPage != null){
					mEmojiPage.setSendBtnSendable(true);
				}
			}else if(mEmojiPage != null){
				mEmojiPage.setSendBtnSendable(false);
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

		// Near-bottom test: with firstVisibleItem 20, visibleItemCount 8 and totalItemCount 30,
		// 8+20+2 = 30 >= 30, so scrollToBtm becomes true. The +2 tolerance counts the last rows as
		// still at the bottom.
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// near the bottom: new messages keep the list scrolled down
			if(visibleItemCount + firstVisibleItem + 2 >= totalItemCount){
				scrollToBtm = true;
			}else{
				scrollToBtm = false;
			}
		}
	};
    private int pullToRefreshSize = 15;

	/**
	 * Pulling down loads older messages; historyFromServer picks the source and is false here, so
	 * local storage is paged.
	 */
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
	private boolean openTongji = false;
	private RelativeLayout mTopBar;
	/**
	 * Warning view shown once a held recording passes 50 seconds; it fades out when recording
	 * stops or is cancelled.
	 */
	private LinearLayout mTimeoutToast;
	
	/**
	 * Path of the file the camera is asked to write; onActivityResult_2 sends that file when the
	 * camera returns.
	 */
	private String mImageCachePath = null;
	/**
	 * Actions of the "more" panel: position 1 opens the album picker, position 2 launches the
	 * camera.
	 */
	private ChooseMoreList.OnItemChooseListener mOnItemChooseListener = new ChooseMoreList.OnItemChooseListener() {
		
		@Override
		public void onItemChoose(int pos) {
			switch (pos) {
			case 1:
				if(ViewOnClickAction.viewOnClick(R.integer.聊天页_聊天窗口_相册)){
					// The panel is closed before the picker or camera opens so it is not still
					// shown on return.
					openChooseMoreBar(false);
					mPhotoPickerPage = new MPhotoPickerPage(getContext());
					// The picker allows up to nine images per pick; its result arrives in
					// mChooseListener.
					mPhotoPickerPage.setMode(1);
					mPhotoPickerPage.setChooseMaxNumber(9);
					mPhotoPickerPage.setQuitWithoutDialog(false);
					mPhotoPickerPage.setOnChooseListener(mChooseListener);
					AppContext.popup(mPhotoPickerPage, true);
				}
				break;
			case 2: 
				if(ViewOnClickAction.viewOnClick(R.integer.聊天页_聊天窗口_相机)){
					openChooseMoreBar(false);
					// The camera output folder is created if missing so the camera has a place to
					// write.
					File file = new File(Utils.getSdcardPath() + "/XAlien/appdata/cameraImageCahe");
					if (!file.exists()){
						file.mkdirs();
					}
					// The file name is the launch time in milliseconds; the same name is built
					// into mImageCachePath below, so the intent's output and the stored path must
					// stay identical.
					String photoName = System.currentTimeMillis() + ".img";
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					Uri imageUri = Uri.fromFile(new File(Utils.getSdcardPath() + "/XAlien/appdata/cameraImageCahe", photoName));
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					((Activity)getContext()).startActivityForResult(intent, 99);
					
					// Stored after the launch; the result only arrives later through
					// onActivityResult_2.
					mImageCachePath = Utils.getSdcardPath() + "/XAlien/appdata/cameraImageCahe" + File.separator + photoName;
				}
				break;
			}
		}
	};
	/**
	 * Display name chosen in initUserInfo; it is written back with the blacklist flag when that
	 * flag changes.
	 */
	private String name;
	/**
	 * Recorder callbacks: time limit, growing length, and amplitude for the level animation.
	 */
	private AudioRecordHandler.OnRecordListener mRecordListener = new AudioRecordHandler.OnRecordListener() {
		
		@Override
		public void onTimeout() {
			// mTimeOut is set before stopRecord runs, so the later button release skips a second
			// stop.
			mTimeOut = true;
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
					// Finds the row showing the placeholder being recorded, matched by sound_path,
					// and keeps its length label growing.
					int count = mListview.getChildCount();
					for(int i = 0; i < count; i++){
						View v = mListview.getChildAt(i);
						if(!(v instanceof SoundAction) || !(v instanceof BaseAction)){
							continue;
						}
						BaseAction item = (BaseAction)v;
						MQTTChatMsg currentMsg = item.getItemInfo();
						// Only the current recording's row matches, since each recording has its
						// own generated file path.
						if(currentMsg == null || TextUtils.isEmpty(currentMsg.sound_path) || !currentMsg.sound_path.equals(mRecordingChatMsg.sound_path)){
							continue;
						}
						// The length is truncated to whole seconds before it is stored and shown.
						currentMsg.soundLength = (int) length;
						((SoundAction)v).updateSoundLength(currentMsg.soundLength);
						// After 50 seconds of a held recording the timeout warning fades in once;
						// the GONE check keeps the fade from restarting on every tick.
						if (isDown && length > 50 && mTimeoutToast.getVisibility() == View.GONE) {
							mTimeoutToast.setVisibility(View.VISIBLE);
							mTimeoutToast.clearAnimation();
							mTimeoutToast.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_alpha_in));
						}
						break;
					}
				}
			});
		}
		
		// Scales amplitude into animation levels: 1600*60/16000 = 6. Only levels 3 to 10 are
		// drawn, that is amplitudes from 800 to 2933 in integer maths.
		@Override
		public void onAmplitudeChanged(int amplitude) {
			Message msg = new Message();
			msg.what = CHANGE_ANIM_BG;
			// Integer division, so the level is truncated.
			msg.arg1 = amplitude * 60/16000;
			mhandler.sendMessage(msg);
		}
	};

	/**
	 * HandlerHelper bound to this page; most callbacks post through it, and onClose clears its
	 * pending work.
	 */
	private HandlerHelper mhandler = new HandlerHelper(this) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CHANGE_ANIM_BG:
				// Levels outside 3..10 and any level after a cancel are ignored, so the record
				// view keeps its last state.
				if(!mCancelRecord && mRecordView != null && msg.arg1 > 2 && msg.arg1 <= 10){
					mRecordView.isRecording(true, msg.arg1);
				}
				break;
			}
		}
	};

	/**
	 * One click handler for every button on the page; it branches on which view was clicked.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clicks are ignored while the record button is held.
			if(lockOnClick){
				return;
			}
			if(v == mRecordChangeBtn){
				// The record panel is not opened while AppContext.checkAudioChating() returns
				// true.
				if(!AppContext.checkAudioChating()){
					if(mRecordView == null){
						addRecordPage();
					}
					openRecordPage(mRecordView.getVisibility() != View.VISIBLE);
				}
			}else if(v == mRecordKeyboardBtn){
				openRecordPage(false);
				openKeyboard();
			}else if(v == mMoreBtn){
				openChooseMoreBar(mChooseMoreBar.getVisibility() != View.VISIBLE);
			}else if(v == mMoreCancelBtn){
				openChooseMoreBar(false);
				openKeyboard();
			}else if(v == mSendBtn){
				String contant = mEditText.getText().toString();
				// The box accepts up to 5000 characters (its InputFilter), but a send over 1000
				// characters is refused with a toast and the text is kept.
				if(!TextUtils.isEmpty(contant) && contant.length() > 1000){
					DialogUtils.showToast(getContext(), "字数超过限制", 0, 0);
				}else if(!TextUtils.isEmpty(contant)){
					// The message is built like every other outgoing one: seconds timestamp,
					// "client" as to and from, a MQTTChat id, and extra JSON with the user's
					// nickname and avatar. It is added to the list before sendMsg so it shows at
					// once.
					MQTTChatMsg mMsg = new MQTTChatMsg();
					mMsg.time = System.currentTimeMillis()/1000;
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
						json.put("nickname", Configure.getNickname());
						json.put("avatar", Configure.getUserIcon());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mMsg.extra = json.toString();
					addChatItemMsg(mMsg, true);
					mEditText.setText("");
					sendMsg(mMsg);
				}else{
					// Whitespace-free empty input just clears the box.
					mEditText.setText("");
				}
			}else if(v == mEmojibtn){
				if(mEmojiPage == null){
					addEmojiPage();
				}
				openEmojiPage(mEmojiPage.getVisibility() != View.VISIBLE);
			}else if(v == mEmojiChangeKeyboardbtn){
				openEmojiPage(false);
				openKeyboard();
			}else if(v == mBackBtn){
				// The net listener is removed before leaving so a late user-info reply does not
				// touch this page.
				UserInfoLoader.removeNetAccessListener(mNetAccessListener);
				((Activity)getContext()).onBackPressed();
			}else if(v == mBtmBarBlackUserShroud){
				// The shroud only explains itself when isBlackUser is true; other taps do nothing.
				if(isBlackUser){
					AlertDialog.Builder dialog = com.velrivex.common.friendpage.DialogUtils.getAlertDialog(getContext(), false);
					dialog.setMessage("\n你已屏蔽" + mReceiverIDTv.getText() + "的消息,消息无法发送\n");
					dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			}else if(v == mTopMoreBtn){
				// The menu's second entry flips between removing and adding the blacklist,
				// depending on mShielded at the time the menu opens.
				shieldToastText = mShielded ? "解除拉黑" : "拉黑";
				final BottomPopuWindow bottomPopuWindow = new BottomPopuWindow(getContext());
				bottomPopuWindow.addCustomBtn("举报", true, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						bottomPopuWindow.dismiss();
						// Opens the web page with the complaint address for this peer.
						IPage loadPage = PageLoader.loadPage(PageLoader.PAGE_WEB, getContext());
						AppContext.popup(loadPage, true);
						loadPage.callMethod("loadUrl", ReqData.complain("user_complain", mReceiverID), "举报");
					}
				});
				bottomPopuWindow.addCustomBtn(mShielded ? "解除拉黑" : "拉黑", false, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						bottomPopuWindow.dismiss();
						// Both blacklist changes run the network call on a new thread and post the
						// result back through mhandler.
						if(mShielded){
							new Thread(new Runnable() {
								@Override
								public void run() {
									final PageDataInfo.ResultMessage pullToBlack = ReqData.removeBlack(mReceiverID);
									mhandler.post(new Runnable() {
										@Override
										public void run() {
											if(mReportDialog != null){
												mReportDialog.setVisibility(View.GONE);
											}
											// Code 0 is success: mShielded flips, the local user
											// record is updated and the server's message is shown.
											// Otherwise the server's message is shown, or a
											// default text when it is empty.
											if(pullToBlack.code == 0){
												mShielded = false;
												UserDBTools.setUserInfo(mReceiverID, mReceiverIconURL, name, mShielded ? 1 : 0, -1, -1);
												DialogUtils.showToast(getContext(), pullToBlack.msg, 0, 1);
											}else{
												DialogUtils.showToast(getContext(), TextUtils.isEmpty(pullToBlack.msg) ? "解除失败，请检查网络" : pullToBlack.msg, 0, 0);
											}
										}
									});
								}
							}).start();
						}else{
							// Adding to the blacklist first asks for confirmation in a second
							// bottom window; only its confirm button makes the request.
							final BottomPopuWindow window = new BottomPopuWindow(getContext());
							window.setTitle("拖入小黑屋后，你们将自动解除关注、且不能再相互关注、评论、聊天", 14, 168);
							window.addCustomBtn("确定", true, new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									window.dismiss();
									new Thread(new Runnable() {
										@Override
										public void run() {
											final PageDataInfo.ResultMessage pullToBlack = ReqData.pullToBlack(mReceiverID);
											mhandler.post(new Runnable() {
												@Override
												public void run() {
													if(mReportDialog != null){
														mReportDialog.setVisibility(View.GONE);
													}
													if(pullToBlack.code == 0){
														mShielded = true;
														UserDBTools.setUserInfo(mReceiverID, mReceiverIconURL, name, mShielded ? 1 : 0, -1, -1);
														DialogUtils.showToast(getContext(), pullToBlack.msg, 0, 1);
													}else{
														DialogUtils.showToast(getContext(), TextUtils.isEmpty(pullToBlack.msg) ? "拉黑失败，请检查网络" : pullToBlack.msg, 0, 0);
													}
												}
											});
										}
									}).start();
								}
							});
							window.show(ChatPage.this);
						}
					}
				});
				bottomPopuWindow.show(ChatPage.this);
				// The soft keyboard is hidden so it does not cover the bottom menu.
				Utils.hideInput((Activity)getContext());
			}
		}
	};

	/**
	 * Closes the picker, then sends the chosen files; an empty or null selection sends nothing.
	 */
	private MPhotoPickerPage.OnChooseImageListener mChooseListener = new MPhotoPickerPage.OnChooseImageListener() {

		@Override
		public void onChoose(String[] imgs) {
			if(mPhotoPickerPage != null){
				AppContext.close(mPhotoPickerPage);
			}
			if(imgs != null && imgs.length > 0){
				TongJi.add_using_count_id(R.integer.聊天页_聊天窗口_相册);
				sendChooseImg(imgs);
			}
		}
	};

	/**
	 * msg_id to bytes done and total for an image being uploaded or downloaded. Progress callbacks
	 * write it, finish and load-finish callbacks remove it, and image rows read it when bound.
	 */
	private HashMap<String, ImageProgressData> mImageProgress = new HashMap<String, ImageProgressData>();
	private boolean replyTongji = false;

	/**
	 * Guards getHistoryFromServer so a second pull does not start another request while one is
	 * running.
	 */
	private boolean onGetHistory;
	
	/**
	 * Registered with MessageManager in init; it returns the path it was given, so loaded files
	 * are used where they were stored.
	 */
	private MessageManager.LoadFileListener mloadFileListener = new MessageManager.LoadFileListener() {
		
		@Override
		public String onLoadFileFinish(String url, String path, MQTTChat.OnDownloadListener listener) {
			return path;
		}
	};

	/**
	 * Reacts to app-wide events: CHAT_UI_ADD_MSG adds params[0] to the list and scrolls;
	 * AFTER_BLACK_CHANGED carries a Boolean flag in params[0] and a user id in params[1].
	 */
	private Event.OnEventListener mOnEventListener =new Event.OnEventListener() {
		
		@Override
		public void onEvent(EventId event, Object[] params) {
			if(event == EventId.CHAT_UI_ADD_MSG){
				// Malformed events are ignored rather than cast.
				if(params == null || params.length <= 0 || !(params[0] instanceof MQTTChatMsg)){
					return;
				}
				addChatItemMsg((MQTTChatMsg)params[0], true);
			}else if(event == EventId.AFTER_BLACK_CHANGED) {
				if(params == null || params.length < 2 || !(params[1] instanceof String)){
					return;
				}
				String userId = (String) params[1];
				// Only changes for this page's peer update mShielded.
				if( mReceiverID.equals(userId) ) {
					if (params[0] != null && params[0] instanceof Boolean) {
						mShielded = (Boolean)params[0];
					}
				}
			}
		}

	
	};
	/**
	 * When true, a server pull only reports that everything is loaded.
	 */
	private boolean pullAll;
	private boolean historyFromServer = false;
	/**
	 * Receives sound download results from FileLoader.
	 */
	private FileLoader.LoadSoundFinishListener mLoadSoundFinishListener = new FileLoader.LoadSoundFinishListener() {
		
		@Override
		public void onDelayLoadSoundFinish(MQTTChatMsg msg, boolean success) {
			addChatItemMsg(msg, scrollToBtm);
		}
		
		@Override
		public void onCurrentLoadSoundFinish(final MQTTChatMsg msg, boolean success) {
			// Marks the row of a finished download as normal and refreshes its length label.
			mhandler.postRunnable(new Runnable() {
				@Override
				public void run() {
					int count = mListview.getChildCount();
					for(int i = 0; i < count; i++){
						View v = mListview.getChildAt(i);
						if(!(v instanceof SoundAction) || !(v instanceof BaseAction)){
							continue;
						}
						BaseAction item = (BaseAction)v;
						MQTTChatMsg currentMsg = item.getItemInfo();
						if(currentMsg == null ){
							continue;
						}
						if(currentMsg.sound_url == null ||  currentMsg.sound_url.length() <= 0){
							continue;
						}
						// A row matches when its sound_url equals the downloaded url or that url's
						// local path.
						if(!currentMsg.sound_url.equals(msg.sound_url) && !currentMsg.sound_url.equals(mFileLoader.getLocalPath(msg.sound_url))){
							continue;
						}
						item.setMessageState(MessageState.NORMAL);
						((SoundAction)v).updateSoundLength(currentMsg.soundLength);
						break;
					}
				}
			});
		}
	};

	/**
	 * Guessed from onSizeChanged (a shrinking height means the keyboard opened) and cleared by
	 * closeKeyboard. openKeyboard only toggles the input method when this is false, and a list
	 * touch while it is true only closes the keyboard.
	 */
	private boolean KeyboardOnshow;

	/**
	 * Opens a link tapped inside a text message; obj[0] holds the link text from ClickSpanBuilder.
	 */
	private OnSomethingClickListener mOnSomethingClickListener = new OnSomethingClickListener() {

		@Override
		public void onClick(View v, Object... obj) {
			// Empty link text is ignored, and viewOnClick gates the action.
			if(!TextUtils.isEmpty(obj[0].toString()) && ViewOnClickAction.viewOnClick(R.integer.好朋友_话题页)){
				AppContext.openLink(obj[0].toString());
			}
		}
	};
    /**
     * Text captured for the copy action, set together with current_type in showCopyPopupWindow.
     */
    private CharSequence mcopyCotent;

	
	private int current_type;//1代表是长按消息，2代表是长按输入框

	boolean firstStart = true;

	/**
	 * Bytes done and total for one image transfer, stored in mImageProgress.
	 */
	private class ImageProgressData{
		int currentSize;
		int totalSize;
	}

    /**
     * Row status. Own rows use SENDING and SEND_FAIL, peer rows use LOADING and LOAD_FAIL;
     * ChatAdapter.setMessage derives the value from sendStatus on each bind.
     */
    public enum MessageState {
        NORMAL, SEND_FAIL, LOAD_FAIL, SENDING, LOADING
    }

	/**
	 * 消息显示父接口类
	 * */
	public interface BaseAction extends View.OnClickListener {

		/**
		 * 设置消息对应的头像
		 * */
		void setIcon(Bitmap bitmap);

		/**
		 * 设置当前消息显示之前是否需要显示时间
		 * */
		void dispalyTime(boolean isDisplay);

		/**
		 * 获取当前当前消息对应的对象
		 * */
		MQTTChatMsg getItemInfo();

		/**
		 * 设置当前消息的状态
		 * 正常、发送失败、加载失败、发送中、加载中
		 * */
		void setMessageState(MessageState state);

		/**
		 * ChatAdapter.setMessage calls this before setIcon, because every setIcon reads owntype
		 * from the message stored here.
		 */
		void setMqttChatMsg(final MQTTChatMsg mqttChatMsg);
	}
	
	/**
	 * Callbacks sent to visible image rows by loadImage and upload progress; each implementation
	 * ignores calls for a different msg_id.
	 */
	public interface ImageAction
	{
		public void onLoadFinish(MQTTChatMsg item,Bitmap bitmap);
		public void onProgress(MQTTChatMsg item,int downloadedSize,int totalSize);
		public void onProgressFinish(MQTTChatMsg item);
	}

    /**
     * play and stop only switch the row's icon animation; the audio itself is handled by
     * mSoundPlayer. updateSoundLength resizes the balloon through getSoundW.
     */
    public interface SoundAction {
        void play();

        void stop();

        void updateSoundLength(int length);

    }
	
	/**
	 * Builds the views only; nothing is loaded until setUserId supplies the peer.
	 */
	public ChatPage(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// While recording, the page itself consumes touches that reach it.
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

		// The file loader and its listeners are set up before any row can ask for an image or
		// sound.
		mFileLoader = new FileLoader();
		MessageManager.setOnLoadFileListener(mloadFileListener);
		mFileLoader.setOnLoadSoundFinishListener(mLoadSoundFinishListener);

		// Registered here and removed in onClose.
		Event.addListener(mOnEventListener);

		imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		this.setBackgroundColor(getResources().getColor(R.color.app_bg_color));

		// Both icons start as the default member image until setUserIcon delivers real ones.
		mReceiverIcon = BitmapFactory.decodeResource(getResources(), R.drawable.circle_member_default_icon);
		mClientIcon = BitmapFactory.decodeResource(getResources(), R.drawable.circle_member_default_icon);

		// top ///////////////////////////////////////////////////////////
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MP, WC);
		// The top bar's id is used by the list's BELOW rule, so it must be set before the list is
		// laid out.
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
		// The bottom area holds the input bar and, below it, the panel slot; the list's ABOVE rule
		// uses its id.
		params4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mBtmContent = new RelativeLayout(context);
		mBtmContent.setId(R.id.chatpage_btmcontent);
		this.addView(mBtmContent, params4);

		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(MP, WC);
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
		RelativeLayout.LayoutParams ParamsForTextureView = new RelativeLayout.LayoutParams(MP, mTopBar.getId());
		ParamsForTextureView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(WC, WC);
		RelativeLayout editLeft = new RelativeLayout(context);
		mInputTextBar.addView(editLeft, lparams);

		// Voice toggle: the record button shows when the panel is closed and the keyboard button
		// when it is open; the open methods swap their visibility.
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
		// A paste bypasses the emoji parser, so the whole text is re-parsed after the default
		// handling.
		mEditText = new EditText(context) {
			// re-parse emoji in the text after a paste
			@Override
			public boolean onTextContextMenuItem(int id) {
				mEditText.getSelectionEnd();
				boolean result = super.onTextContextMenuItem(id);
				// The cursor after the paste is saved because setText resets the selection.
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
		// At most four visible lines; the 5000-character filter is larger than the 1000-character
		// limit enforced on send.
		mEditText.setMaxLines(4);
		mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5000) });
		mEditText.setFocusable(true);
		mEditText.setGravity(Gravity.CENTER_VERTICAL);
		mEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		mEditText.setHintTextColor(0xffb2b2b2);
		mEditText.setHint("输入新信息");
		mInputTextBar.addView(mEditText, lparams1);
		mEditText.addTextChangedListener(mTextWatcher);
		// Touching the input closes every panel; returning false lets the EditText still take
		// focus and bring up the keyboard.
		mEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				openChooseMoreBar(false);
				openEmojiPage(false);

				openRecordPage(false);
				return false;
			}
		});

		// Shows the send button when the trimmed text is non-blank and the "more" button
		// otherwise, in the same slot.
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
					if (!TextUtils.isEmpty(contant.trim())) {
						// mSendBtn is created later in init, but this watcher only fires on later
						// edits, when it already exists.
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
		mSendBtn.setVisibility(View.GONE);
		mSendBtn.setOnClickListener(mOnClickListener);
		right.addView(mSendBtn, params13);

		// The more panel, the emoji panel and the record view all sit in the same 502-pixel slot
		// below the input bar; the open methods keep only one visible.
		RelativeLayout.LayoutParams params14 = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel(502));
		params14.addRule(RelativeLayout.BELOW, mBtmBarContent.getId());
		mChooseMoreBar = new ChooseMoreList(context);
		mChooseMoreBar.setOnItemChooseListener(mOnItemChooseListener);
		mBtmContent.addView(mChooseMoreBar, params14);
		mChooseMoreBar.setVisibility(View.GONE);

		// Hidden shroud used for the blocked state; its click goes through mOnClickListener.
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
		// The list swallows every touch while a recording is held.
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
		// A touch while the keyboard is up only closes it and is consumed; otherwise every panel
		// is closed and the touch goes on to the list.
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

		// When a clip ends, the playing animations are stopped.
		mSoundPlayer.setPlayCompleteCallback(new Runnable() {
			@Override
			public void run() {
				clearOnShowAnimation();
			}
		});

		mTimeoutToast = (LinearLayout) inflater.inflate(R.layout.chatpage_recorder_timeout_toast, null);
		mTimeoutToast.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params17 = new RelativeLayout.LayoutParams(WC, WC);
		params17.addRule(RelativeLayout.ABOVE, mBtmContent.getId());
		params17.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params17.setMargins(0, 0, 0, Utils.getRealPixel2(140));
		// The timeout warning sits 140 pixels above the bottom area, centred.
		this.addView(mTimeoutToast, params17);
	}

	/**
	 * Downloads an icon at 100 pixels and assigns it to the peer or the user by comparing its URL
	 * with mReceiverIconURL and then mClientIconURL; when both are equal the peer's icon is set.
	 * Visible rows are then refreshed.
	 */
	private void setUserIcon(String url) {
		mDnImg.dnImg(url, Utils.getRealPixel2(100), new DnImg.OnDnImgCacheListener() {
			@Override
			public void onProgress(String url, int progress, int max) {
			}

			@Override
			public void onFinish(final String url, String file, final Bitmap bmp) {
				// A failed download keeps the current icon.
				if (url == null || bmp == null) {
					return;
				}
				// onFinish posts the update through mhandler; onCache below applies it directly
				// where it is called.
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
				// Runs even when the cached bitmap is null, which just re-applies the current
				// icons.
				updateItems();
			}
		});
	}

	/**
	 * Only on-screen rows are refreshed; off-screen rows get the current icon from setMessage when
	 * they are bound.
	 */
	private void updateItems() {
		int count = mListview.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = mListview.getChildAt(i);
			if (v instanceof BaseAction) {
				BaseAction item = (BaseAction) v;
				MQTTChatMsg msg = ((BaseAction) v).getItemInfo();
				if (msg != null) {
					// owntype 2 rows belong to the peer, every other row to the user.
					if (msg.owntype == 2) {
						item.setIcon(mReceiverIcon);
					} else {
						item.setIcon(mClientIcon);
					}
				}
			}
		}
	}

///表情加载区
	private void addEmojiPage() {
		// Built on first use; the emoji panel offers inline emoji, animated stickers and custom
		// images, each with its own listener.
		mEmojiPage = new EmotIconPage(getContext());
		mEmojiPage.setEmojiOnItemChooseListener(mEmojiOnItemChooseListener);
		mEmojiPage.setGifOnItemChooseListener(mGifOnItemChooseListener);
		mEmojiPage.setCustomChooseListener(new OnCustomSmileyItemChooseListener() {			
			@Override
			public void onItemChoose(SmileyInfo info) {
				// A custom sticker is sent as an image message by sendCustomEmoji.
				sendCustomEmoji(info.img_path, info.img_thumb_path, info.img_url, info.img_thumb);
			}
		});
		mEmojiPage.setMyOnClickListener(new EmotIconPage.MyOnClickListener() {
			@Override
			public void onSend() {
				// The panel's send button sends the box's text like the main send button, without
				// the 1000-character check.
				if(mEditText.getText().toString().length() > 0){
					TongJi.add_using_count_id(R.integer.聊天页_聊天窗口_表情_发emoji表情);
					String s = mEditText.getText().toString();
					MQTTChatMsg  mMsg  = new MQTTChatMsg();
					mMsg.time = System.currentTimeMillis() / 1000L;
					mMsg.sender = Configure.getLoginUid();
					mMsg.to = "client";
					mMsg.txt_content = s;
					mMsg.peer = mReceiverID;
					mMsg.userId = mReceiverID;
					mMsg.from = "client";
					mMsg.type = "text";
					mMsg.msg_id = MQTTChat.getInstance().buildMsgId();
					JSONObject json = new JSONObject();
					try {
						json.put("nickname", Configure.getNickname());
						json.put("avatar", Configure.getUserIcon());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mMsg.extra =  json.toString();
					addChatItemMsg(mMsg, true);
					mEditText.setText("");
					sendMsg(mMsg);
				}
			}
		});
		mEmojiPage.setVisibility(View.GONE);
		// Placed in the shared panel slot below the input bar and hidden until openEmojiPage shows
		// it.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel(502));
		params.addRule(RelativeLayout.BELOW,mBtmBarContent.getId());
		mBtmContent.addView(mEmojiPage, params);
	}
	
	/**
	 * A shrinking height is read as the keyboard opening. The list scrolls to the bottom and the
	 * emoji button is restored in case the emoji panel had been replaced by the keyboard.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if(oldh > h) listScrollToBottom(200);
		if(oldh > h) {
			KeyboardOnshow= true;
			if(mEmojiChangeKeyboardbtn != null && mEmojibtn != null){
				if(mEmojiChangeKeyboardbtn.getVisibility() == View.VISIBLE) {
					mEmojibtn.setVisibility(View.VISIBLE);
					mEmojiChangeKeyboardbtn.setVisibility(View.GONE);
				}
			}
		}else {
			KeyboardOnshow= false;
		}
	}
	
	/**
	 * Must be called after construction: it stores the ids, then either refuses a chat with
	 * oneself or loads the conversation.
	 */
	public void setUserId(final String receiverID,final String clientID,final String receiverName,final String clientName){
		mReceiverID = receiverID;
		mClientID = clientID;
		// Chatting with oneself shows a dialog whose dismissal closes this page.
		if(mReceiverID.equals(mClientID)){
			CustomGenericDialog dialog = new CustomGenericDialog(getContext());
			dialog.setText(null, "不能和自己聊天");
			dialog.setPositiveButton("确定", null);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					AppContext.close(ChatPage.this);
				}
			});
			dialog.show();
		}else {
			// A background thread waits for Utils.waitAnimation on this page, then the loading
			// work runs 100 ms later through mhandler.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Utils.waitAnimation(ChatPage.this);
					mhandler.postDelayedRunnable(new Runnable() {
						public void run() {
							// Listeners are registered here, before initUserInfo asks for network
							// info, so the reply is not missed.
							UserInfoLoader.addNetAccessListener(mNetAccessListener);
							initUserInfo(receiverName, clientName);
							MessageManager.setOnSendMsgListener(mSendMsgListener);						
							TongjiModeInfo mInfo = new TongjiModeInfo();
							mInfo.vid = receiverID;
							ChatPage.this.setTongJiInfo(mInfo);
						}
					},100);					
				}
			}).start();
		}
	}

	/**
	 * Shows what is known locally about the peer, asks the network for fresh info, loads the
	 * user's own icon and then starts the chat.
	 */
	private void initUserInfo(String receiverName,String clientName) {
		MQTTChatUser user = new MQTTChatUser();
		user.id = mReceiverID;
		// Fills name, icon and shield flag from the local database into the user object.
		UserDBTools.getUserInfoFormDataBase(user);
		if(user != null){
			// Title priority: the name passed in, then the stored name, then the id. For example,
			// no name passed and a stored name "Lee" gives "Lee".
			if(TextUtils.isEmpty(receiverName)){
				if(!TextUtils.isEmpty(user.name)){
					name = user.name;
				}else {
					name = mReceiverID;
				}
			}else {
				name = receiverName;
			}
			
			mReceiverIDTv.setText(name);
			// A stored icon is shown at once; the network reply may replace it.
			if(!TextUtils.isEmpty(user.icon)){
				mReceiverIconURL = user.icon;
				setUserIcon(user.icon);
			}
			mShielded = user.shielded == 1;
		}
		// Requests fresh info; the result arrives in mNetAccessListener.
		UserInfoLoader.getUserInfo(user);
		mClientIconURL = Configure.getUserIcon();
		setUserIcon(mClientIconURL);
		// The login user's KOL setting is compared with the string "1".
		isClientKol = Configure.getKOL().equals("1") ? true : false;
		registerListener = true;
		// Runs last, after names and icons are in place for the first bind.
		initMQTTChat();
	}
	
	/**
	 * Sets the send status of every list entry with this id, so a later bind shows the right
	 * state.
	 */
	private void updateStatus(String id,int status){
		for (int i = 0; i < chatDataList.size(); i++) {
			if (chatDataList.get(i).msg_id.equals(id)) {
				chatDataList.get(i).sendStatus = status;
			}
		}
	}

	/**
	 * 初始化chat
	 */
	private void initMQTTChat() {
		// The draft is restored into the box first and then deleted from storage.
		getDraftMsg();
		ArrayList<MQTTChatMsg> init_data = null;
		init_data = getHistoryMsg(mReceiverID);			
		// Fills the list, notifies the adapter and scrolls to the bottom.
		initChatMsg(init_data);
		if(init_data != null && init_data.size() == 1){
			
		}
		// Marks this peer's messages read, then registers for new ones addressed to this peer.
		MQTTChat.getInstance().setMsgsToReaded(mReceiverID);	

		MQTTChat.getInstance().addReceiveListener(mOnReceiveListener, mReceiverID);
	}

	/**
	 * Only messages addressed to "client" with type text, image, sound or file count; drafts and
	 * other records never enter the list.
	 */
	private boolean isChatMsg(MQTTChatMsg msg) {
		return msg != null && "client".equals(msg.to) && (msg.type.equals("text")
			|| msg.type.equals("image")
			|| msg.type.equals("sound")
			|| msg.type.equals("file"));
	}
	
	/**
	 * Returns up to the 10 newest displayable messages older than what is shown, in ascending time
	 * order, or null when there are none. It also marks their time headers and resets imagesList.
	 */
	private ArrayList<MQTTChatMsg> getHistoryMsg(String receiverID){
		ArrayList<MQTTChatMsg> dataList = null;
		// The offset is the number of messages already in the list and the count is
		// historyMsgSize*2 = 20.
		MQTTChatMsg[] histryDatas = MQTTChat.getInstance().getMsgRecord(
				receiverID, chatDataList.size(), (historyMsgSize * 2));
		if (histryDatas != null && histryDatas.length > 0) {
			ArrayList<MQTTChatMsg> dataListDouble = new ArrayList<MQTTChatMsg>();
			for (int i = 0, len = histryDatas.length; i < len; i++) {
				MQTTChatMsg tempMsg = histryDatas[i];
				if (isChatMsg(tempMsg)) {
					dataListDouble.add(histryDatas[i]);
				}
			}
			// Sorted oldest first; time differences are in seconds, so the int cast of their
			// difference stays small.
			Collections.sort(dataListDouble, new Comparator<MQTTChatMsg>() {

				@Override
				public int compare(MQTTChatMsg lhs, MQTTChatMsg rhs) {
					return (int) (lhs.time - rhs.time);
				}

			});
			
			dataList = new ArrayList<MQTTChatMsg>();
			int tempSize = dataListDouble.size();
			// Keeps the last 10 after sorting. With 14 chat messages, indices 4 to 13 are kept;
			// with 7, all of them.
			int i = dataListDouble.size() < 10 ? 0 :dataListDouble.size() - 10; 
			for (; i < tempSize; i++) {
				dataList.add(dataListDouble.get(i));
			}
			
			if (dataList != null && dataList.size() > 0) {
				int size = dataList.size();
				for (int j = 0; j < size; j++) {
					// The first message of a batch always shows a time. Later ones show it when
					// the gap to the previous one exceeds 240 s: for times 100, 200 and 500,
					// headers go on 100 and 500.
					if (j == 0) {
						displayTimeList.add(dataList.get(j).msg_id);
					} else if (j < size && Math.abs(dataList.get(j).time - dataList.get(j - 1).time) > intervalTime) {
						displayTimeList.add(dataList.get(j).msg_id);
					}
				}

				// imagesList is replaced by this batch's remote images only.
				initImageList(dataList);
			} else {
				dataList = null;
			}
		}
		return dataList;
	}

	/**
	 * Writes the messages back on a new thread so storage work stays off the caller's thread.
	 */
	private void updateDB(final MQTTChatMsg[] data){
		new Thread(new Runnable() {		
			@Override
			public void run() {
				MQTTChatMsgDb.update(data, MQTTChat.getInstance().getDBDir());		
			}
		}).start();
	}
	
	/**
	 * Marks a played sound message as read in storage, on its own thread.
	 */
	private void setSoundReaded(final MQTTChatMsg mqttChatMsg){
		new Thread(new Runnable() {
			@Override
			public void run() {
				MQTTChat.getInstance().setSoundMsgToReaded(mqttChatMsg);
			}
		}).start();
	}
	
	/**
	 * Shows a small copy or paste popup next to a view; current_type decides both the action and
	 * the position.
	 */
	private void showCopyPopupWindow(View v, CharSequence copyCotent,
			String title, int type,int xoff,int yoff) {

		mcopyCotent = copyCotent;
		current_type = type;
		mPopupWindow = new PopupWindow(
				getPopupWindowContentView(getContext(), title),
				Utils.getRealPixel2(92), Utils.getRealPixel2(80));
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.popupwindow_bg));
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		// Paste (type 2) sits above the view at a fixed 10-pixel offset; copy is centred
		// horizontally on xoff and placed above the point yoff.
		if (current_type == 2) {
			mPopupWindow.showAsDropDown(v, 10, -v.getHeight()
					- mPopupWindow.getHeight() - 10);
		} else {
			mPopupWindow.showAsDropDown(v, xoff- mPopupWindow.getWidth()/2, yoff  - mPopupWindow.getHeight() - v.getHeight());
		}

	}

	/**
	 * A fixed-size box with one white label; both the box and the label use the same click
	 * handler, so a tap anywhere acts.
	 */
	private View getPopupWindowContentView(Context context, String title) {
		final RelativeLayout layoyt = new RelativeLayout(context);
		layoyt.setMinimumWidth(Utils.getRealPixel2(92));
		layoyt.setMinimumHeight(Utils.getRealPixel2(80));
		layoyt.setOnClickListener(mPopupwindowClicklistener);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		final TextView text = new TextView(context);
		text.setText(title);
		text.setGravity(Gravity.CENTER);
		text.setSingleLine();
		text.setTextColor(Color.WHITE);
		text.setTextSize(14);
		layoyt.addView(text, params);
		text.setOnClickListener(mPopupwindowClicklistener);
		return layoyt;
	}
	
	private void getHistoryFromServer() {
		// Once pullAll is set, a pull only reports that everything is loaded and ends the refresh.
		if (pullAll) {
			DialogUtils.showToast(ChatPage.this.getContext(), "已加载全部记录", Toast.LENGTH_SHORT, 1);
			mListview.pullToRefreshFinish();
		} else {
			// Only one request at a time; the flag is cleared when the thread finishes.
			if (!onGetHistory) {
				onGetHistory = true;
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						JSONObject posJson = new JSONObject();
						try {
							ConfigInfo configInfo = Configure.getConfigInfo(false);
							if (configInfo != null) {
								posJson.put("access_token", configInfo.strToken);
								posJson.put("user_id", Configure.getLoginUid());
								posJson.put("receiver_id", mReceiverID);
								if (chatDataList != null && chatDataList.size() > 0) {
									posJson.put("request_time", chatDataList.get(chatDataList.size() - 1).time);
								}
								posJson.put("limit", historyIndex + "," + pullToRefreshSize);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						onGetHistory = false;
					}
				}).start();
				
			}
		}
	}

	/**
	 * Loads the next older page from local storage after 500 ms and puts it in front of the list,
	 * keeping the view on the message that was at the top.
	 */
	private void getHistoryFromLocal() {
		mhandler.postDelayedRunnable(new Runnable() {
			@Override
			public void run() {
				// Same fetch as getHistoryMsg: offset chatDataList.size(), 20 records, the 10
				// newest chat messages kept in time order.
				MQTTChatMsg[] histryDatas = MQTTChat.getInstance().getMsgRecord(
						mReceiverID, chatDataList.size(), (historyMsgSize * 2));
				if (histryDatas != null && histryDatas.length > 0) {	
					ArrayList<MQTTChatMsg> dataListDouble = new ArrayList<MQTTChatMsg>();
					for (int i = 0, len = histryDatas.length; i < len; i++) {
						MQTTChatMsg tempMsg = histryDatas[i];
						if (isChatMsg(tempMsg)) {
							dataListDouble.add(histryDatas[i]);
						}
					}
					Collections.sort(dataListDouble, new Comparator<MQTTChatMsg>() {

						@Override
						public int compare(MQTTChatMsg lhs, MQTTChatMsg rhs) {
							return (int) (lhs.time - rhs.time);
						}

					});
					
					ArrayList<MQTTChatMsg> dataList = new ArrayList<MQTTChatMsg>();
					int tempSize = dataListDouble.size();
					int i = dataListDouble.size() < 10 ? 0 :dataListDouble.size() - 10; 
					for (; i < tempSize; i++) {
						dataList.add(dataListDouble.get(i));
					}
					
					int size = dataList.size();
					for (int j = 0; j < size; j++) {
						if (j == 0) {
							displayTimeList.add(dataList.get(j).msg_id);
						} else if (j < size && Math.abs(dataList.get(j).time - dataList.get(j - 1).time) > intervalTime) {
							displayTimeList.add(dataList.get(j).msg_id);
						}
					}
					// Keeps the reading position. With 10 shown and 10 loaded, the new list has 20
					// entries and setSelection(20 - 10) puts the first previously shown message at
					// the top.
					int position = chatDataList.size();
					dataList.addAll(chatDataList);
					chatDataList = dataList;
					// The image list is rebuilt from the whole merged list, but only entries with
					// an img_url are kept.
					initImageList(chatDataList);
					
					mListview.pullToRefreshFinish();
					mChatAdapter.notifyDataSetChanged();
					mListview.setSelection(chatDataList.size() - position);
				} else {
					// An empty fetch ends the refresh with a toast and leaves the list alone.
					DialogUtils.showToast(ChatPage.this.getContext(), "已加载全部记录", Toast.LENGTH_SHORT, 1);
					mListview.pullToRefreshFinish();
				}
			}
		}, 500);
	}

	/**
	 * Replaces the list only when messages are given; an empty or null batch keeps the current
	 * list, notifies and scrolls anyway.
	 */
	public void initChatMsg(ArrayList<MQTTChatMsg> messageInfos) {
		if (messageInfos != null && messageInfos.size() > 0) {
			chatDataList.clear();
			chatDataList.addAll(messageInfos);
		}
		
		// For the two peer ids "10000" and "10001", the help flag is cleared if set.
		if (mReceiverID.length() < 6 && (mReceiverID.equals("10001") || mReceiverID.equals("10000"))){
			if(Configure.queryHelpFlag("chat_add_help_msg")){
				Configure.clearHelpFlag("chat_add_help_msg");
			}
		}
		mChatAdapter.notifyDataSetChanged();
		// The scroll is delayed 200 ms so it runs after the list has taken the new data.
		listScrollToBottom(200);		
	}

	/**
	 * Appends one message to the list, registers it as an image when it has a url or local path,
	 * and scrolls if asked.
	 */
	private void addChatItemMsg(MQTTChatMsg msg, boolean needScroll) {
		// Must run before the add, since it compares the new message with the current last entry.
		timeCorrelation(msg);
		chatDataList.add(msg);
		// Unlike initImageList, a local img_path alone is enough here, so freshly sent images can
		// be browsed before they are uploaded.
		if ((!TextUtils.isEmpty(msg.img_url) || !TextUtils.isEmpty(msg.img_path)) && msg.type.equals("image")) {
			imagesList.add(msg);
		}
		mChatAdapter.notifyDataSetChanged();
		if (needScroll) {
			listScrollToBottom(200);
		}
	}

	/**
	 * Called from onClose: non-blank input is stored as a "draft" record for this peer, so
	 * getDraftMsg can restore it next time.
	 */
	private void addDraftMsg() {
		if(mEditText != null){
			String contant = mEditText.getText().toString();
			if(!TextUtils.isEmpty(contant.trim())){
				MQTTChatMsg mMsg = new MQTTChatMsg();
				mMsg.time = System.currentTimeMillis() / 1000L;
				mMsg.sender = Configure.getLoginUid();
				mMsg.to = "client";
				mMsg.txt_content = contant;
				mMsg.peer = mReceiverID;
				mMsg.userId = mReceiverID;
				mMsg.from = "client";
				mMsg.type = "draft";
				mMsg.msg_id = MQTTChat.getInstance().buildMsgId();
				// Drafts are written under the user's directory with the peer id passed to add.
				String dbDir = Utils.getSdcardPath() + "/XAlien/appdata/user/" + Configure.getLoginUid();
				MQTTChatMsgDb.add(mMsg,dbDir,mReceiverID);
			}
		}
	}

	/**
	 * Puts the first draft found into the input box through mhandler, then removes every stored
	 * draft.
	 */
	private void getDraftMsg(){
		MQTTChatMsg[] msgRecord = MQTTChat.getInstance().getMsgRecord(mReceiverID);
		if(msgRecord != null){
			for (int i = 0, len = msgRecord.length; i < len; i++) {
				final MQTTChatMsg tempMsg = msgRecord[i];
				// Only the first draft is restored; the loop stops there.
				if(tempMsg.type.equals("draft")){
					if(mEditText != null){
						mhandler.postRunnable(new Runnable() {
							
							@Override
							public void run() {
								mEditText.setText(new SmileyParser(getContext()).replaceEmoji(tempMsg.txt_content,50));
								mEditText.setSelection(mEditText.getText().length());
							}
						});
					}
					break;
				}
			}
		}
		// Every draft is deleted after reading, so the text is restored once and saved again at
		// the next close.
		removeDraftMsg();
	}
	
	/**
	 * Deletes every draft for this peer, using a directory that includes the draft's peer id.
	 */
	private void removeDraftMsg(){
		final MQTTChatMsg[] msgRecord = MQTTChat.getInstance().getMsgRecord(mReceiverID);
		if(msgRecord != null){
			for (int i = 0, len = msgRecord.length; i < len; i++) {
				if(msgRecord[i].type.equals("draft")){
					String dbDir = Utils.getSdcardPath() + "/XAlien/appdata/user/"
							+ Configure.getLoginUid()+"/"+ msgRecord[i].peer;
					MQTTChatMsgDb.delete(msgRecord[i],dbDir);
				}
			}
		}
	}

	/**
	 * Marks msg for a time header when it is the first message or more than 240 s from the last
	 * one. With the last message at 1000 and a new one at 1300, 300 > 240 gives a header; at 1200
	 * it gives none.
	 */
	private void timeCorrelation(MQTTChatMsg msg) {
		if (displayTimeList.size() > 0 && chatDataList.size() > 0) {
			long lastOnShowDate = chatDataList.get(chatDataList.size() - 1).time;
			if (!displayTimeList.contains(msg.msg_id) && 
					Math.abs(msg.time - lastOnShowDate) > intervalTime) {
				displayTimeList.add(msg.msg_id);
			}
		} else {
			// With an empty list or no headers yet, the message always gets one.
			displayTimeList.add(msg.msg_id);
		}
	}
	/**
	 * Builds a new recording path in the voice folder, creating the folder first.
	 */
	private String getSoundFileName() {
		Date date = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		String string = Utils.getSdcardPath() + "/XAlien/appdata/voice";
		File file = new File(string);
		if (!file.exists())
			file.mkdirs();

		// The name is a yyyyMMddHHmmss timestamp, an underscore and a random number from 0 to
		// 99999, with ".spx" added below.
		string = df.format(date) + "_" + (int) (Math.random() * 100000);
		string = string.replaceAll(" ", "_");
		string = string.replaceAll(":", "_");

		file = new File(string);
		string = file.getName() + ".spx";
		string = Utils.getSdcardPath() + "/XAlien/appdata/voice/" + string;
		return string;
	}

	/**
	 * Cancels the current recorder, removes its placeholder row and hides the timeout warning.
	 */
	private void cancelRecord() {
		mRecorder.cancel();
		// The placeholder may already be gone, so it is removed only if still present.
		if (mRecordingChatMsg!= null && chatDataList.contains(mRecordingChatMsg)) {
			chatDataList.remove(mRecordingChatMsg);
			mChatAdapter.notifyDataSetChanged();
		}
		if (mTimeoutToast.getVisibility() == View.VISIBLE) {
			mTimeoutToast.setVisibility(View.GONE);
			mTimeoutToast.clearAnimation();
			mTimeoutToast.startAnimation(AnimationUtils.loadAnimation(
					getContext(), R.anim.anim_alpha_out));
		}
	}

	/**
	 * Finishes a recording: a recording under 1 second is cancelled with a toast, a cancelled one
	 * is left alone, anything else is sent with its length.
	 */
	private void stopRecord() {
		if (mRecorder != null) 
			mRecorder.stop();
		Log.d("cgfstag", "mRecordPath--->" + mRecordPath);
		// getDuration is in whole seconds, so anything under one second counts as too short.
		if (mRecorder.isCanceled()|| mRecorder.getDuration() < 1) {
			if (mRecorder.getDuration() < 1) {
				mCancelRecord = true;
				cancelRecord();
				// isTooShort stops the permission callback from showing a second toast for the
				// same press.
				isTooShort = true;
				// When the failure came from a missing permission, only the permission toast is
				// shown.
				if (!noPermission)
					DialogUtils.showToast(getContext(), "录音太短，请重新录音",
							Toast.LENGTH_SHORT, 0);
			}
		} else {
			TongJi.add_using_count_id(R.integer.聊天页_聊天窗口_发语音);

			if (mRecordingChatMsg != null) {
				// The placeholder gets its final length just before it is sent.
				mRecordingChatMsg.soundLength = mRecorder.getDuration();
				sendMsg(mRecordingChatMsg);
			}
		}
		// The warning is hidden whichever branch ran.
		if (mTimeoutToast.getVisibility() == View.VISIBLE) {
			mTimeoutToast.setVisibility(View.GONE);
			mTimeoutToast.clearAnimation();
			mTimeoutToast.startAnimation(AnimationUtils.loadAnimation(
					getContext(), R.anim.anim_alpha_out));
		}
	}

	/**
	 * Starts a recording: a new Recorder and file path, a placeholder sound message added to the
	 * list at once, and the recording itself on a new thread.
	 */
	private void recordSound() {
		mRecorder = new Recorder();
		mRecorder.setOnRecordListener(mRecordListener);
		mRecordPath = getSoundFileName();

		// The permission failure is posted through mhandler and ignored when the press has already
		// been judged too short or cancelled.
		mRecorder.setFailCallBack(new Recorder.FailCallBack() {
			@Override
			public void onNoPermission() {
				mhandler.post(new Runnable() {
					@Override
					public void run() {
						if(isTooShort||mCancelRecord)
							return;
						noPermission = true;
						DialogUtils.showToast(getContext(),
								"请先前往设置，开启语音权限！", Toast.LENGTH_LONG,
								0);
					}
				});
			}
		});

		MQTTChatMsg info = new MQTTChatMsg();
		info.time = System.currentTimeMillis() / 1000;
		info.peer = mReceiverID;
		info.sender = Configure.getLoginUid();
		info.userId = mReceiverID;
		info.from = "client";
		info.to = "client";
		info.msg_id = MQTTChat.getInstance().buildMsgId();
		info.soundLength = mRecorder.getDuration();
		info.type = "sound";
		info.sound_path = mRecordPath;
		// Status 2 shows the row as SENDING until MessageManager reports the result.
		info.sendStatus = 2;

		JSONObject json = new JSONObject();
		try {
			json.put("nickname", Configure.getNickname());
			json.put("avatar", Configure.getUserIcon());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		info.extra = json.toString();
		// Stored so the length callbacks, stopRecord and cancelRecord act on this message.
		mRecordingChatMsg = info;
		addChatItemMsg(info, true);
		// The recording runs on its own thread; stopRecord or cancelRecord end it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mRecorder.record(mRecordPath);
			}
		}).start();
	}

	/**
	 * Opening closes the keyboard and shows the record panel 200 ms later, closing the other
	 * panels. Closing cancels a recording still held and swaps the buttons back.
	 */
	private void openRecordPage(boolean open) {
		if (open) {
			if (mRecordView == null)
				addRecordPage();

			closeKeyboard();

			// The panel is shown after the 200 ms delay, once closeKeyboard has been requested.
			mhandler.postDelayedRunnable(new Runnable() {
				@Override
				public void run() {
					mRecordView.setVisibility(View.VISIBLE);
					mRecordView.initRecordview();
					openChooseMoreBar(false);
					openEmojiPage(false);
					mRecordKeyboardBtn.setVisibility(View.VISIBLE);
					mRecordChangeBtn.setVisibility(View.GONE);
				}
			}, 200);
			// The list scrolls after 400 ms, after the panel has appeared.
			listScrollToBottom(400);
		} else {

			// Hiding the panel during a held recording discards it.
			if (mRecorder != null && isDown) {
				mCancelRecord = true;
				isDown = false;
				cancelRecord();
			}

			if (mRecordView != null) {
				mRecordView.setVisibility(View.GONE);
			}
			mRecordChangeBtn.setVisibility(View.VISIBLE);
			mRecordKeyboardBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Creates the record view in the shared panel slot and wires its press, release and delete
	 * events to the recording state.
	 */
	private void addRecordPage() {
		mRecordView = new RecordView(getContext());
		mRecordView.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				Utils.getRealPixel(502));
		params.addRule(RelativeLayout.BELOW, mBtmBarContent.getId());
		mBtmContent.addView(mRecordView, params);
		mRecordView
				.setOnEventListener(new com.velrivex.ctrls.RecordView.OnEventListener() {
					// On release: send the recording, or cancel it if delete was chosen, unless
					// the time limit already ended it. Then every press flag is reset.
					@Override
					public void onUp() {
						if (!mCancelRecord) {
							if (!mTimeOut) {
								stopRecord();
							}
						} else {
							if (!mTimeOut) {
								cancelRecord();
							}
						}
						isDown = false;
						mCancelRecord = false;
						lockOnClick = false;
					}

					// On press: every flag for the previous recording is reset, clicks are locked
					// and recording starts.
					@Override
					public void onDown() {
						mCancelRecord = false;
						lockOnClick = true;
						isDown = true;
						mTimeOut = false;
						noPermission = false;
						isTooShort = false;
						recordSound();
					}

					// On delete: the recording is discarded unless the time limit already ended
					// it, and clicks are unlocked.
					@Override
					public void onDelete() {
						mCancelRecord = true;
						isDown = false;
						if (!mTimeOut) {
							cancelRecord();
						}
						lockOnClick = false;
					}
				});
	}
	/**
	 * Jumps to the last row after a delay, giving the list time to update its count and size
	 * first.
	 */
	private void listScrollToBottom(int delayedTime) {
		mListview.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mListview != null)
					mListview.setSelection(mListview.getCount() - 1);
			}
		}, delayedTime);
	}
	/**
	 * Opening builds the panel if needed, closes the keyboard and shows the panel 200 ms later,
	 * with the send button enabled when text exists; closing hides it and restores the emoji
	 * button.
	 */
	private void openEmojiPage(boolean open) {
		if (open) {
			if (mEmojiPage == null) {
				addEmojiPage();
			}
			closeKeyboard();
			mhandler.postDelayedRunnable(new Runnable() {
				@Override
				public void run() {
					if (mEditText.getText().toString().length() > 0) {
						mEmojiPage.setSendBtnSendable(true);
					}
					mEmojiPage.setVisibility(View.VISIBLE);
					openChooseMoreBar(false);
					openRecordPage(false);
					mEmojiChangeKeyboardbtn.setVisibility(View.VISIBLE);
					mEmojibtn.setVisibility(View.GONE);
				}
			}, 200);
			listScrollToBottom(400);
		} else {
			if (mEmojiPage != null) {
				mEmojiPage.setVisibility(View.GONE);
			}
			mEmojibtn.setVisibility(View.VISIBLE);
			mEmojiChangeKeyboardbtn.setVisibility(View.GONE);
		}
	}
	/**
	 * Opening closes the keyboard and shows the more panel 200 ms later, with the cancel button in
	 * place of the more button; closing reverses that.
	 */
	private void openChooseMoreBar(boolean open) {
		if (open) {
			closeKeyboard();
			mhandler.postDelayedRunnable(new Runnable() {
				@Override
				public void run() {
					mMoreBtn.setVisibility(View.GONE);
					mMoreCancelBtn.setVisibility(View.VISIBLE);
					mChooseMoreBar.setVisibility(View.VISIBLE);
					openEmojiPage(false);
					openRecordPage(false);
				}
			}, 200);
			listScrollToBottom(400);
		} else {
			mMoreBtn.setVisibility(View.VISIBLE);
			mMoreCancelBtn.setVisibility(View.GONE);
			if (mChooseMoreBar != null)
				mChooseMoreBar.setVisibility(View.GONE);
		}
	}
	/**
	 * Opens the full-screen image browser at the tapped image, over every image in imagesList.
	 */
	private void openImageBrowser(MQTTChatMsg  mInfo) {
		ImageBrowserNoTitle page = new ImageBrowserNoTitle(
				getContext());
		page.startAnimation(AnimationUtils.loadAnimation(
				getContext(), R.anim.menu_animation_alpha_in));

		// Must run first: getImageListIndex also rebuilds mImgs.
		int listIndex = getImageListIndex(mInfo.msg_id);

		page.setDownloadDir(Utils.getSdcardPath()
				+ "/XAlien/appdata/" + "chatrec");
		// An index outside the array falls back to the first image.
		if (listIndex >= mImgs.length) {
			listIndex = 0;
		}
		if (mImgs != null) {
			page.setImages(mImgs, listIndex);
		}
		AppContext.popup(page);
	}

	/**
	 * Resets imagesList to the image messages that have a remote url.
	 */
	private void initImageList(ArrayList<MQTTChatMsg> info) {
		imagesList.clear();
		if(info != null) {
			for(MQTTChatMsg msg : info) {
				if(
						!TextUtils.isEmpty(msg.img_url) && msg.type.equals("image")){
					imagesList.add(msg);
				}
			}
		}
	}

	/**
	 * Rebuilds mImgs from imagesList and returns the position of currentID, or 0 when it is not
	 * found.
	 */
	private int getImageListIndex(String currentID) {
		int index = 0;

		mImgs = new ImageStore.ImageInfo[imagesList.size()];

		for (int i = 0; i < imagesList.size(); i++) {
			MQTTChatMsg msg  = imagesList.get(i);
			if (!TextUtils.isEmpty(msg.img_url)
			|| !TextUtils.isEmpty(msg.img_path)) {
				ImageStore.ImageInfo info = new ImageStore.ImageInfo();

				File file = null;
				if(!TextUtils.isEmpty(msg.img_thumb_path)) {
					file = new File(msg.img_thumb_path);
				}

				// An image is used when a local thumbnail exists or the remote thumbnail starts
				// with "http": the local img_path when set, otherwise img_url.
				if ((file != null && file.exists())
						|| (!TextUtils.isEmpty(msg.img_thumb)
								&& msg.img_thumb.startsWith(NET_HEAD))) {
						info.image = (TextUtils.isEmpty(msg.img_path))?
								msg.img_url:msg.img_path;
				} else {
					// Otherwise the browser gets the storage root path, as the existing comment
					// says.
					info.image = Utils.getSdcardPath();// 将不存在的图片加载SDcard路径
				}
				mImgs[i] = info;
				if (currentID.equals(imagesList.get(i).msg_id) ) {
					index = i;
				}
			}
		}
		return index;
	}

	/**
	 * Sending and resending go through the MessageManager for this peer; results arrive in
	 * mSendMsgListener.
	 */
	private void sendMsg(MQTTChatMsg info) {
		MessageManager.getInstance(mReceiverID).send(info);
	}
	
	private void resendMsg(MQTTChatMsg mMsg) {
		MessageManager.getInstance(mReceiverID).reSend(mMsg);
	}

	/**
	 * Asks FileLoader for an image and forwards its progress and result to the matching visible
	 * image row; cut is passed on unchanged.
	 */
	private void loadImage(boolean cut, MQTTChatMsg mMQTTChatMsg) {
		mFileLoader.DisplayImage(cut, mMQTTChatMsg,
				new FileLoader.ImageLoadListener() {
					@Override
					public void onProgressFinish(MQTTChatMsg mMQTTChatMsg) {

						// The progress entry is dropped so rows bound later show no bar.
						mImageProgress.remove(mMQTTChatMsg.msg_id);

						int count = mListview.getCount();
						for (int i = 0; i < count; i++) {
							View view = mListview.getChildAt(i);
							if (view instanceof BaseAction
									&& view instanceof ImageAction
									&& mMQTTChatMsg.msg_id
									.equals(((BaseAction) view).getItemInfo().msg_id)) {
								((ImageAction) view).onProgressFinish(mMQTTChatMsg);
								break;
							}
						}
						
					}
					@Override
					public void onProgress(MQTTChatMsg mMQTTChatMsg, int currentSize,
							int totalSize) {
						// Finished or empty transfers send no progress; onProgressFinish and
						// onLoadFinish handle the end.
						if (totalSize <= currentSize)
							return;

						// Percentage of bytes done: 250 of 1000 gives 250/1000*10000/100 = 25.0.
						float progress = (float) currentSize / totalSize * 10000 / 100;
						String str = String.valueOf((int) (progress)) + "%";
						ImageProgressData data = new ImageProgressData();
						data.currentSize = currentSize;
						data.totalSize = totalSize;
						// Stored so a row bound later can show the same progress.
						mImageProgress.put(String.valueOf(mMQTTChatMsg.msg_id), data);

						int count = mListview.getCount();
						for (int i = 0; i < count; i++) {
							View view = mListview.getChildAt(i);
							if (view instanceof BaseAction
									&& view instanceof ImageAction
									&& mMQTTChatMsg.msg_id
									.equals(((BaseAction) view).getItemInfo().msg_id)) {
								((ImageAction) view).onProgress( mMQTTChatMsg, currentSize,
										totalSize);
								break;
							}
						}
					}

					@Override
					public void onLoadFinish(MQTTChatMsg mMQTTChatMsg, Bitmap bmp) {
						mImageProgress.remove(mMQTTChatMsg.msg_id);
						int count = mListview.getCount();
						for (int i = 0; i < count; i++) {
							View view = mListview.getChildAt(i);
							if (view instanceof BaseAction
									&& view instanceof ImageAction
									&& mMQTTChatMsg.msg_id
									.equals(((BaseAction) view).getItemInfo().msg_id)) {
								((ImageAction) view).onLoadFinish(mMQTTChatMsg, bmp);
								break;
							}
						}
					}
				});
	}

	/**
	 * Balloon width grows with length between a fifth and a third of the scaled screen width. With
	 * a width of 720, min 144 and max 240: 1 s gives 144, 5 s gives 144+4*96/10 = 182, 10 s gives
	 * 230, and anything over 10 s gives 240.
	 */
	private int getSoundW(int time) {
		int returnW;
		int minW = Utils.getRealPixel2(Utils.sRelativeScreenW) / 5;
		int maxW = Utils.getRealPixel2(Utils.sRelativeScreenW) / 3;
		if (time < 2) {
			returnW = minW;
		} else if (time >= 2 && time <= 10) {
			returnW = minW + (time - 1) * (maxW - minW) / 10;
		} else// 大于10
			returnW = maxW;

		return returnW;
	}

	/**
	 * For each chosen file, on a background thread: compress unless it is a GIF, make a thumbnail,
	 * move it into the chat folder, build an image message, send it and add it to the list through
	 * mhandler.
	 */
	private void sendChooseImg(String[] imgs) {
		if (imgs != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					for (String path : imgs) {
						File file = new File(path);
						// Missing files are skipped.
						if (!file.exists())
							continue;
						File f=null;
						String dirP = Utils.getSdcardPath()
								+ "/XAlien/appdata/imageCahe";
						f = new File(dirP);
						if(!f.exists())
							f.mkdirs();
						
						String dirT = Utils.getSdcardPath()
								+ "/XAlien/appdata/"+ "chatrec";
						f = new File(dirT);
						if(!f.exists())
							f.mkdirs();
						
						String compressPath = path;

						// GIFs are sent as they are so they stay animated; other images are
						// re-encoded with a 2048-pixel bound.
						if (!path.toLowerCase().endsWith("gif")) {
							compressPath = compressBitmaps(path, 2048);
						}
						ImageStore.ImageInfo imageInfo = new ImageStore.ImageInfo();
						imageInfo.image = compressPath;
						imageInfo.fileSize = new File(imageInfo.image).length();
						
						// ImageStore makes the thumbnail bitmap and its file; its size goes into
						// extra so rows can size the image before loading.
						Bitmap thumbBmp = ImageStore.getChatThumbnail(
								getContext(), imageInfo);
						String thumb = ImageStore.getThumbFile(imageInfo);

						if (thumbBmp != null) {
							Log.v("thumb",
									"thumbBmp.getWidth()--->"
											+ thumbBmp.getWidth());
							Log.v("thumb",
									"thumbBmp.getHeight--->"
											+ thumbBmp.getHeight());
							Log.v("thumb", "thumb path--->" + thumb);
						}
						String cacheThumb;
						SimpleDateFormat df = new SimpleDateFormat(
								"yyyyMMddHHmmss");
						File thumbf = new File(thumb);
						// The thumbnail is moved into the chat folder under a timestamp-prefixed
						// name.
						cacheThumb = dirT + File.separator + df.format(new Date()) + thumbf.getName();
						
						// retry the rename a few times, falling back to the original thumbnail
						int reTry = 0;
						boolean renames = false;
						while(!renames){
							renames = thumbf.renameTo(new File(cacheThumb));
							if(renames) PLog.out("reName cacheThumb success");
							else PLog.out("reName cacheThumb fail");
							reTry++;
							if(reTry>3) {
								if(!renames) {
									cacheThumb = thumb;
									PLog.out("reName cacheThumb fail:跳出");
								}
								break;
							}
						}

						MQTTChatMsg info = new MQTTChatMsg();
						info.time = System.currentTimeMillis() / 1000;
						info.peer = mReceiverID;
						info.sender = Configure.getLoginUid();
						info.userId = mReceiverID;
						info.from = "client";
						info.to = "client";
						info.type = "image";
						info.img_path = compressPath;
						info.img_thumb_path = cacheThumb;
						info.msg_id = MQTTChat.getInstance().buildMsgId();
						int width = 0,height = 0;
						if (thumbBmp != null) {
							width = thumbBmp.getWidth();
							height = thumbBmp.getHeight();
						}
						// Status 2 shows the row as sending.
						info.sendStatus = 2;
						
						JSONObject json = new JSONObject();
						try {
							json.put("nickname", Configure.getNickname());
							json.put("avatar", Configure.getUserIcon());
							// Thumbnail width and height go into extra; getThumbSize reads them
							// when the row is bound, and 0 when no thumbnail was made.
							json.put("height", height);
							json.put("width", width);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						info.extra = json.toString();
						// Sent from this thread; the list change is posted through mhandler
						// because the adapter's list must be changed on the handler's thread.
						sendMsg(info);

						final MQTTChatMsg msg = info;
						mhandler.post(new Runnable() {

							@Override
							public void run() {
								addChatItemMsg(msg, true);
							}
						});
						PLog.out("compressPath == " + compressPath);
					}
				}
			}).start();
		}
	}


	/**
	 * Sends a custom sticker as an image message. It reuses the supplied thumbnail when the file
	 * exists and otherwise makes one, and it carries the sticker's remote url and thumb url so the
	 * receiver can fetch them.
	 */
	private void sendCustomEmoji(final String path, final String thumbPath, final String pathUrl, final String thumbUrl) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				File file = new File(path);
				File thumbFile = new File(thumbPath);
				// Nothing is sent when the sticker file is missing.
				if (file.exists()) {
					String dirP = Utils.getSdcardPath() + "/XAlien/appdata/imageCahe";
					File dir = new File(dirP);
					if (!dir.exists()) {
						dir.mkdirs();
					}

					String dirT = Utils.getSdcardPath() + "/XAlien/appdata/chatrec";
					File dirt = new File(dirT);
					if (!dirt.exists()) {
						dirt.mkdirs();
					}

					String compressPath = path;
					if (!path.toLowerCase().endsWith("gif")) {
						compressPath = compressBitmaps(path, 2048);
						}
					Bitmap thumbBmp;
					String cacheThumb;
					// The thumbnail is only made and moved when the given thumbnail file does not
					// exist.
					if (!thumbFile.exists()) {
						ImageStore.ImageInfo info = new ImageStore.ImageInfo();
						info.image = compressPath;
						info.fileSize = new File(info.image).length();
						thumbBmp = ImageStore.getChatThumbnail(getContext(), info);
						String thumb = ImageStore.getThumbFile(info);
						if (thumbBmp != null) {
							Log.v("thumb", "thumbBmp.getWidth()--->" + thumbBmp.getWidth());
							Log.v("thumb", "thumbBmp.getHeight--->" + thumbBmp.getHeight());
							Log.v("thumb", "thumb path--->" + thumb);
						}
						SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
						File thumbf = new File(thumb);
						cacheThumb = dirT + File.separator + df.format(new Date()) + thumbf.getName();
						// retry moving the thumbnail into the chat record folder
						boolean success = false;
						int count = 0;
						// Four move attempts: the do-while tries at count 0 to 3, and a success
						// ends the loop on the next pass.
						do {
							if (success) {
								break;
							}
							success = thumbf.renameTo(new File(cacheThumb));
							if (success) {
								PLog.out("reName cacheThumb success");
							} else {
								PLog.out("reName cacheThumb fail");
							}
						} while (++count <= 3);
						if (!success) {
							cacheThumb = thumb;
							PLog.out("reName cacheThumb fail:" + "跳出");
						}
					} else {
						// An existing thumbnail is used in place and decoded only for its size.
						cacheThumb = thumbPath;
						thumbBmp = BitmapFactory.decodeFile(thumbPath);
					}
					final MQTTChatMsg msg = new MQTTChatMsg();
					msg.time = System.currentTimeMillis() / 1000;
					msg.peer = mReceiverID;
					msg.sender = Configure.getLoginUid();
					msg.userId = mReceiverID;
					msg.to="client";
					msg.from="client";
					msg.type = "image";
					msg.img_path = compressPath;
					msg.img_thumb_path = cacheThumb;
					// Unlike picked photos, these messages already have remote addresses.
					msg.img_url = pathUrl;
					msg.img_thumb = thumbUrl;
					msg.msg_id = MQTTChat.getInstance().buildMsgId();
					msg.sendStatus = 2;

					int width = 0;
					int height = 0;
					if (thumbBmp != null) {
						width = thumbBmp.getWidth();
						height = thumbBmp.getHeight();
					}
					JSONObject json = new JSONObject();
					try {
						json.put("nickname", Configure.getNickname());
						json.put("avatar", Configure.getUserIcon());
						json.put("height", height);
						json.put("width", width);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					msg.extra = json.toString();
					sendMsg(msg);
					mhandler.post(new Runnable() {
						@Override
						public void run() {
							addChatItemMsg(msg, true);
						}
					});
					PLog.out("compressPath == "+compressPath);
				}
			}
		}).start();
	}

	/**
	 * Returns null when the path is null or size is below 1; otherwise checkBitmap's result.
	 */
	private String compressBitmaps(String files, int size) {
		if (files != null && size >= 1) {
			return checkBitmap(files, size);
		}
		return null;
	}

	/**
	 * Re-encodes an image as JPEG at quality 90 into the image cache, decoded within size x size.
	 * It returns the new path, or the original path when decoding or writing fails.
	 */
	private String checkBitmap(String org, int size) {
		Bitmap bmp = MyBitmapFactoryV2.decodeLargeBitmap(getContext(), org, size, size);
		if (bmp != null) {
			String fileName = null;
			String cacheDir = Utils.getSdcardPath() + "/XAlien/appdata/imageCahe";

			File dir = new File(cacheDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			fileName = getFileName(org);

			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
			String strDate = df.format(new Date());
			String strRand = String.format(Locale.CHINA, "%d", (int) (Math.random() * 10000));
			// The new name is the original base name plus a timestamp and a random number up to
			// 9999, so repeated sends of one file do not collide.
			fileName = fileName + strDate + strRand;

			String strTempFile = Utils.getSdcardPath() + "/XAlien/appdata/imageCahe" + File.separatorChar + fileName + ".img";
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(strTempFile);
				bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.close();
				// The path is only switched after the file has been written and closed.
				org = strTempFile;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return org;
	}

	/**
	 * Base name of a path: "/a/b/photo.jpg" gives "photo". When the last dot is before the last
	 * slash, as in "/a.b/c", the rest after the slash ("c") is used; with no slash or no dot the
	 * input is returned.
	 */
	private String getFileName(String img) {
		String image = img;
		int pos = img.lastIndexOf('/');
		int dot = img.lastIndexOf('.');
		if (pos != -1 && dot != -1) {
			image = img.substring(pos+1, dot > pos ? dot : img.length());
		}
		return image;
	}
	
	/**
	 * Stops the play animation on visible sound rows: all of them when nothing is playing,
	 * otherwise the ones whose sound_url matches the current clip or its local path.
	 */
	private void clearOnShowAnimation() {
		String sound = null;
		if (mSoundPlayer.isPlaying()) {
			sound = mSoundPlayer.getSpxFile();
		}
		int size = mListview.getChildCount();
		for (int i = 0; i < size; i++) {
			View view = mListview.getChildAt(i);
			if (view instanceof SoundAction && view instanceof BaseAction) {
				final MQTTChatMsg msg = ((BaseAction) view).getItemInfo();
				final SoundAction action = ((SoundAction) mListview.getChildAt(i));
				if (sound == null || msg.sound_url.equals(sound) || msg.sound_url.equals(mFileLoader.getLocalPath(sound))) {
					action.stop();
				}
			}
		}
	}
	
	private String timeFormat(int time) {
		String retureTime;
			if (time >= 60) {
				int h = time / 3600;
				int min = time % 3600 / 60;
				int sec = time % 60;
				String m = String.valueOf(min) + ".";
				String s = String.valueOf(sec) +"\"";
				if (h > 0) {
					retureTime = String.valueOf(h)+"."+ m + "."+ s + "\"";
				}
				else 
					retureTime = m + "."+ s + "\"";
			}else {
				retureTime = String.valueOf(time) +"\"";
			}
		return retureTime;
	}
	/**
	 * Sends the statistics call once per page, and only when a peer is set and hasUnRead is true.
	 */
	private void openTongji(){
		if (openTongji || mReceiverID == null || !hasUnRead) {
			return;
		}
		openTongji = true;
		TongJi.openMSGPage(mReceiverID);
	}
	
	/**
	 * Hides the input method using the EditText's window token; with no token, the view is not
	 * attached and nothing is hidden.
	 */
	private void closeKeyboard(){
		KeyboardOnshow = false;
		if (imm != null && mEditText != null) {
			IBinder windowToken = mEditText.getWindowToken();
			int flags = InputMethodManager.HIDE_NOT_ALWAYS;
			if(windowToken != null){
				imm.hideSoftInputFromWindow(windowToken, flags);
			}
		}
	}
	
	/**
	 * Hides the emoji and more panels, then toggles the input method on unless KeyboardOnshow
	 * already says it is up.
	 */
	private void openKeyboard() {
		if (mEmojiPage != null && mEmojiPage.getVisibility() == View.VISIBLE) {
			mEmojiPage.setVisibility(View.GONE);
		}
		if (mChooseMoreBar != null && mChooseMoreBar.getVisibility() == View.VISIBLE) {
			mChooseMoreBar.setVisibility(View.GONE);
		}
		if (imm != null && mEditText != null && !KeyboardOnshow) {
			int showFlags = InputMethodManager.SHOW_FORCED;
			imm.toggleSoftInput(0, showFlags);
		}
	}
	
	/**
	 * Marks this peer's messages read and removes the MQTTChat listeners; called from onClose.
	 */
	private void clearMqtt() {
		if (MQTTChat.getInstance() != null) {
			MQTTChat.getInstance().setMsgsToReaded(mReceiverID);
			MQTTChat.getInstance().removeConnectListener(mConnectListener);
			MQTTChat.getInstance().removeReceiveListener(mOnReceiveListener);
		}
		registerListener = false;
	}
	
	/**
	 * Fits a thumbnail from the width and height in extra into the scaled 282-pixel box, with 100
	 * as the minimum short side. A value under the minimum gives a square of the maximum. At scale
	 * 1: 600x300 gives 282x141; 1000x200 would give 282x56, so it becomes 282x282.
	 */
	private void getThumbSize(int[] thumbSize, String extra) {
		if (thumbSize == null || thumbSize.length != 2 || TextUtils.isEmpty(extra)) {
			return;
		}
		JSONQuery jq = new JSONQuery(extra);
		int width = jq.getInt("width");
		int height = jq.getInt("height");
		final int maxWidth = Utils.getRealPixel(282);
		final int minWidth = Utils.getRealPixel(100);
		final int maxHeight = Utils.getRealPixel(282);
		final int minHeight = Utils.getRealPixel(100);
		// Missing or zero sizes leave thumbSize unchanged; callers then keep the 100-pixel
		// default.
		if (width > 0 && height > 0) {
			int outWidth;
			int outHeight;
			if (width > height) {
				float scale = 1.0f * maxWidth / width;
				outWidth = maxWidth;
				outHeight = (int) (height * scale);
				if (outHeight < minHeight) {
					outWidth = maxWidth;
					outHeight = maxHeight;
				}
			} else {
				// Tall or square images are fitted by height: 300x600 gives 141x282.
				float scale = 1.0f * maxHeight / height;
				outHeight = maxHeight;
				outWidth = (int) (width * scale);
				if (outWidth < minWidth) {
					outWidth = maxWidth;
					outHeight = maxHeight;
				}
			}
			thumbSize[0] = outWidth;
			thumbSize[1] = outHeight;
		}
	}

	/**
	 * Deletes the message from storage and the list; a message not in the list is ignored.
	 */
	public void deleteChatMsg(MQTTChatMsg msg) {
		if (msg != null && chatDataList.contains(msg)) {
			MQTTChat.getInstance().deleteOneMsgRecord(msg);
			chatDataList.remove(msg);
			mChatAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Opens the given user's page; viewOnClick gates it.
	 */
	public void openUserZone(String userId) {
		if (ViewOnClickAction.viewOnClick(R.integer.遇见_附近页_去Ta空间)) {
			IPage loadPage = PageLoader.loadPage(PageLoader.PAGE_SOMEONE, getContext());
			loadPage.callMethod("setData", userId);
			AppContext.popup(loadPage);
		}
	}
	
	/**
	 * Centred grey single-line label shown above a row when its message needs a time header.
	 */
	private class TimeView extends TextView {
		public TimeView(Context context) {
			super(context);
			init(context);
		}

		private void init(Context context) {
			setGravity(Gravity.CENTER);
			setMaxWidth(Utils.getScreenW()/2);
			setPadding(Utils.getRealPixel2(10), 0, Utils.getRealPixel2(10), 0);
			setSingleLine();
			setBackgroundResource(0);
			setTextColor(0xff999999);
			setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			setEllipsize(TextUtils.TruncateAt.END);
		}
		/**
		 * Message times are seconds; getTimePoint is given milliseconds.
		 */
		public void setTime(long time) {
			setText(new DateTime().getTimePoint(time * 1000));
		}
		@SuppressLint("SimpleDateFormat")
		private String getTime(long time) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

			String s;
        	if(format.format(time).equals(format.format(System.currentTimeMillis()))){
            	SimpleDateFormat df = new SimpleDateFormat("HH:mm");
            	s=df.format(time);
            	
            }else{
            	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            	s=df.format(time);
            	
            }
        	return s;
		}
	}
	
	/**
	 * Animated sticker view for text rows. It reloads only when the resource changes and stops the
	 * previous animation, so a recycled row does not keep playing an old sticker.
	 */
	private class GifItem extends GifView
	{
		private int mRes = -1;
		private GifResource mGifRes;
		
		public GifItem(Context context) {
			super(context);
		}

		@Override
		public void setImageResource(int resId) {
			if (mRes != resId) {
				mRes = resId;
				if (mGifRes != null) {
					mGifLoader.stop(mGifRes);
				}
				// Cleared first so the old frame does not show while the new resource loads.
				setGifResource(null);
				mGifRes = mGifLoader.loadGif(getResources(), resId, 2,new GifLoader.GifLoaderListener() {
 						@Override
						public void onFirstFrame(GifResource gifRes) {
							// A first frame is applied only if the row still wants that resource,
							// since the row may have been rebound in the meantime.
							if (gifRes!=null&&gifRes.resId==mRes) {
								setGifResource(gifRes);
							}
						}
						@Override
						public void onFinish(GifResource gifRes) {
 						}
					});
			}
		}
	}

	/**
	 * Status badge beside a message: onProgress shows a spinner, onFail a warning that can be
	 * tapped, hide removes both.
	 */
	private class MessageProgress extends RelativeLayout {

		private MessageProgressBar mReworkProgressBar;
		private ImageView mWarning;

		@SuppressWarnings("unused")
		public MessageProgress(Context context) {
			super(context);
			initView(context);
			setVisibility(View.GONE);
		}

		private void initView(Context context) {
			LayoutParams params = new LayoutParams(Utils.getRealPixel2(64), Utils.getRealPixel2(64));
			mWarning = new ImageView(context);
			mWarning.setBackgroundDrawable(Utils.newSelector(context,R.drawable.resend_icon_failed_default,R.drawable.resend_icon_failed_default));
			mWarning.setVisibility(View.GONE);
			addView(mWarning, params);

			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mReworkProgressBar = new MessageProgressBar(context);
			mReworkProgressBar.setVisibility(View.GONE);
			mReworkProgressBar.setProgerssAnimation(R.drawable.progressbar_anim_dark);
			addView(mReworkProgressBar, params);
		}

		public void onProgress() {
			setVisibility(View.VISIBLE);
			mWarning.setVisibility(View.GONE);
			mReworkProgressBar.setVisibility(View.VISIBLE);
		}

		public void onFail() {
			setVisibility(View.VISIBLE);
			mWarning.setVisibility(View.VISIBLE);
			mReworkProgressBar.setVisibility(View.GONE);
		}

		public void hide() {
			setVisibility(View.GONE);
		}
		
		public void setOnFailClickListener(OnClickListener l) {
			mWarning.setOnClickListener(l);
		}
	}
	
	@Override
	protected Parcelable onSaveInstanceState() {
		return super.onSaveInstanceState();
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(state);
	}


	/**
	 * Back closes the first open layer in this order: more panel, emoji panel, record panel,
	 * report dialog. It returns false when none is open so the framework handles back.
	 */
	@Override
	public boolean onBack() {
		boolean ret = true;
		if (mChooseMoreBar.getVisibility() == VISIBLE) {
			openChooseMoreBar(false);
		}else if (mEmojiPage != null && mEmojiPage.getVisibility() == VISIBLE) {
			openEmojiPage(false);
		}else if (mRecordView != null && mRecordView.getVisibility() == VISIBLE) {
			openRecordPage(false);
		}else if (mReportDialog != null && mReportDialog.getVisibility() == VISIBLE) {
			mReportDialog.setVisibility(GONE);
		}else {
			ret = false;
		}
		return ret;
	}


	/**
	 * Leaving the page hides the keyboard, marks messages read and cancels a recording still held,
	 * unless the time limit already stopped it.
	 */
	@Override
	public void onStop() {
		super.onStop();
		closeKeyboard();
		isStop = true;
		MQTTChat.getInstance().setMsgsToReaded(mReceiverID);
		if (mRecordView != null && mRecordView.getVisibility() == VISIBLE) {
			if (isDown) {
				mCancelRecord = true;
				isDown = false;
				if (!mTimeOut) {
					cancelRecord();
				}
				lockOnClick = false;
			}
			openRecordPage(false);
		}
		
	}
	/**
	 * isStop is cleared here and in onResume so incoming messages stop refreshing the
	 * notification.
	 */
	@Override
	public void onStart() {
		super.onStart();
		isStop = false;
		MQTTChat.getInstance().setMsgsToReaded(mReceiverID);
	}
	@Override
	public void onResume() {
		super.onResume();
		isStop = false;
	}


	/**
	 * Handles only the camera result (code 99, RESULT_OK and a stored path); the photo is sent if
	 * the file exists. Other results return false.
	 */
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		boolean ret = true;
		if (requestCode == 99 && resultCode == Activity.RESULT_OK && mImageCachePath != null) {
			final File files = new File(mImageCachePath);
			if (files.exists()) {
				TongJi.add_using_count_id(R.integer.聊天页_聊天窗口_相机);
				sendChooseImg(new String[]{mImageCachePath});
			}
		}else {
			ret = false;
		}
		return ret;
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Cleanup on close: save the draft, stop downloads and playback, free bitmaps, cancel pending
	 * handler work and remove every listener this page added.
	 */
	@Override
	public void onClose() {
		if (mEmojiPage != null) {
			mEmojiPage.closeBuilder();
		}
		// The draft is saved first, while mEditText still holds the text.
		addDraftMsg();
		if (mDnImg != null) {
			mDnImg.stopAll();
		}
		if (mSoundPlayer != null) {
			if (mSoundPlayer.isPlaying()) {
				mSoundPlayer.stop();
			}
		}
		if (mFileLoader != null) {
			mFileLoader.shutdown();
		}
		if (memoryCache != null) {
			memoryCache.clear();
		}
		// The bitmaps are recycled and nulled so later code does not draw them.
		if (mReceiverIcon != null) {
			mReceiverIcon.recycle();
			mReceiverIcon = null;
		}
		if (mClientIcon != null) {
			mClientIcon.recycle();
			mClientIcon = null;
		}
		
		if (mGifLoader != null) {
			mGifLoader.stopAll();
		}
		if (defaultPic != null) {
			defaultPic.recycle();
			defaultPic = null;
		}
		Event.removeListener(mOnEventListener);
		// Pending handler work is dropped so no posted update touches the closing page.
		mhandler.removeCallbacksAndMessagesOnClose(null);
		clearMqtt();
		closeKeyboard();
		UserInfoLoader.removeNetAccessListener(mNetAccessListener);
        MessageManager.removeOnSendMsgListener(mSendMsgListener);
        MessageManager.removeOnLoadFileListener(mloadFileListener);
        NotificationDataUtils.getInstance().updateImUnread();
		super.onClose();
	}


    /**
     * Round avatar with an optional KOL badge; a tap opens the user page of the id set through
     * setUserId.
     */
    private class IconView extends RelativeLayout {
        private com.velrivex.ctrls.RoundedImageView mIcon;
        private ImageView mKolView;
        private String mId;

        public IconView(Context context) {
            super(context);
            init(context);
        }

        private void init(Context context) {

            mIcon = new com.velrivex.ctrls.RoundedImageView(context);
            mIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mIcon.setCornerRadius(Utils.getRealPixel(10));
            mIcon.setMutateBackground(true);
            mIcon.setOval(true);
            android.widget.RelativeLayout.LayoutParams rl_lp = new android.widget.RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            addView(mIcon, rl_lp);

            mKolView = new ImageView(context);
            mKolView.setImageResource(R.drawable.master_round_icon);
            mKolView.setVisibility(View.GONE);
            android.widget.RelativeLayout.LayoutParams rl_lp1 = new android.widget.RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rl_lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rl_lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            addView(mKolView, rl_lp1);

            setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // No id yet means the tap does nothing.
                    if (mId != null) {
                        openUserZone(mId);
                    }
                }
            });
        }

        public void setUserId(String id) {
            this.mId = id;
        }

        public void setImageBitmap(Bitmap bmp) {
            mIcon.setImageBitmap(bmp);
        }

        public void setKolVisibility(int visibility) {
            mKolView.setVisibility(visibility);
        }
    }


    /**
     * Left-side row that shows a ChatConsultLayout built from the message, with icon and time
     * header; its status and click handlers do nothing.
     */
    private class TypeLeftConsult extends RelativeLayout implements BaseAction {

        private IconView mIconView;
        private TimeView mTimeView;
        private ChatConsultLayout mChatConsultLayout;

        private MQTTChatMsg mMQTTChatMsg;

        public TypeLeftConsult(Context context) {
            super(context);
            initView(context);
        }

        private void initView(Context context) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(45));
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.topMargin = Utils.getRealPixel2(50);
            mTimeView = new TimeView(context);
            mTimeView.setId(R.id.chatpage_timeview);
            mTimeView.setVisibility(View.GONE);
            addView(mTimeView, layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = Utils.getRealPixel2(26);
            layoutParams.addRule(RelativeLayout.BELOW, mTimeView.getId());
            RelativeLayout mContent = new RelativeLayout(context);
            mContent.setId(R.id.chatpage_content);
            addView(mContent, layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(
                    Utils.getRealPixel2(80), Utils.getRealPixel2(80));
            layoutParams.leftMargin = Utils.getRealPixel2(20);
            mIconView = new IconView(context);
            mIconView.setId(R.id.chatpage_icon);
            mContent.addView(mIconView, layoutParams);
            layoutParams = new RelativeLayout.LayoutParams(
                    Utils.getRealPixel2(475),
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, mIconView.getId());
            layoutParams.leftMargin = Utils.getRealPixel2(10);
            mChatConsultLayout = new ChatConsultLayout(context);
            mChatConsultLayout.setOnClickListener(this);
            mChatConsultLayout
                    .setBackgroundResource(R.drawable.chat_l_balloom_other);
            mContent.addView(mChatConsultLayout, layoutParams);
        }

        @Override
        public void setIcon(Bitmap bitmap) {
            if (mMQTTChatMsg.owntype == 2) {
                mIconView.setKolVisibility(isReceiverKol ? View.VISIBLE : View.GONE);
            } else {
                mIconView.setKolVisibility(isClientKol ? View.VISIBLE : View.GONE);
            }
            mIconView.setImageBitmap(bitmap);
        }

        @Override
        public void dispalyTime(boolean isDisplay) {
            mTimeView.setVisibility(isDisplay ? View.VISIBLE : View.GONE);
        }

        @Override
        public void setMqttChatMsg(MQTTChatMsg mqttChatMsg) {
            mMQTTChatMsg = mqttChatMsg;
            if (mMQTTChatMsg != null) {
                // The avatar opens the peer for owntype 2 and the user otherwise; the badge
                // follows the matching KOL flag.
                mIconView.setUserId(mMQTTChatMsg.owntype == 2 ? mReceiverID
                        : mClientID);
                if (mMQTTChatMsg.owntype == 2) {
                    mIconView.setKolVisibility(isReceiverKol ? View.VISIBLE : View.GONE);
                } else {
                    mIconView.setKolVisibility(isClientKol ? View.VISIBLE : View.GONE);
                }
                mTimeView.setTime(mMQTTChatMsg.time);
                mChatConsultLayout.setConsultInfo(mMQTTChatMsg, mDnImg, memoryCache);
            }

        }

        @Override
        public void setMessageState(MessageState state) {
        }

        @Override
        public MQTTChatMsg getItemInfo() {
            return mMQTTChatMsg;
        }

        @Override
        public void onClick(View v) {

        }

    }

    /**
     * Right-side voice row for the user's own recordings: a balloon sized by length, play
     * animation, unread dot and a status badge for sending or failure.
     */
    private class TypeRightSound extends RelativeLayout implements BaseAction,
            SoundAction {

        private IconView mIconView;
        private TimeView mTimeView;
        private RelativeLayout mChatSoundBalloon;
        private ImageView mChatSoundIcon;
        private ImageView mChatSoundIconAnimation;
        private TextView mChatSoundMsg;
        private ImageView mChatSoundUnRead;

        private MessageProgress mProgress;
        private MQTTChatMsg mMQTTChatMsg;

        public TypeRightSound(Context context) {
            super(context);
            initView(context);
        }

        private void initView(Context context) {

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(45));
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.topMargin = Utils.getRealPixel2(50);
            mTimeView = new TimeView(context);
            mTimeView.setId(R.id.chatpage_timeview);
            mTimeView.setVisibility(View.GONE);
            addView(mTimeView, layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = Utils.getRealPixel2(26);
            layoutParams.addRule(RelativeLayout.BELOW, mTimeView.getId());
            RelativeLayout mContent = new RelativeLayout(context);
            mContent.setId(R.id.chatpage_content);
            addView(mContent, layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(
                    Utils.getRealPixel2(80), Utils.getRealPixel2(80));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.rightMargin = Utils.getRealPixel2(20);
            mIconView = new IconView(context);
            mIconView.setId(R.id.chatpage_icon);
            mContent.addView(mIconView, layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.LEFT_OF, mIconView.getId());
            layoutParams.rightMargin = Utils.getRealPixel2(20);
            RelativeLayout mChatSoundContent = new RelativeLayout(context);
            mChatSoundContent.setMinimumWidth(Utils.getRealPixel2(100));
            mChatSoundContent.setId(R.id.chatpage_chatsoundcontent);
            mContent.addView(mChatSoundContent, layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    Utils.getRealPixel2(80));
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mChatSoundBalloon = new RelativeLayout(context);
            mChatSoundBalloon.setOnClickListener(this);
            mChatSoundBalloon.setBackgroundResource(R.drawable.chat_r_balloom);
            mChatSoundBalloon.setId(R.id.chatpage_balloon);
            mChatSoundContent.addView(mChatSoundBalloon, layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mChatSoundIcon = new ImageView(context);
            mChatSoundIcon.setImageResource(R.drawable.chat_sound_ptt_action_r_3);
            mChatSoundIcon.setId(R.id.chatpage_soundicon);
            mChatSoundBalloon.addView(mChatSoundIcon, layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mChatSoundIconAnimation = new ImageView(context);
            mChatSoundIconAnimation.setImageResource(R.drawable.chat_sound_anim_r);
            mChatSoundIconAnimation.setVisibility(View.GONE);
            mChatSoundBalloon.addView(mChatSoundIconAnimation, layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mChatSoundMsg = new TextView(context);
            mChatSoundMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            mChatSoundMsg.setId(R.id.chatpage_soundmsg);
            mChatSoundMsg.setTextColor(Color.WHITE);
            mChatSoundBalloon.addView(mChatSoundMsg, layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.LEFT_OF,
                    mChatSoundBalloon.getId());
            layoutParams.rightMargin = Utils.getRealPixel2(10);
            mProgress = new MessageProgress(context);
            mProgress.setId(R.id.chatpage_progress);
            mChatSoundContent.addView(mProgress, layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(
                    Utils.getRealPixel2(20),
                    Utils.getRealPixel2(20));
            layoutParams.rightMargin = Utils.getRealPixel2(10);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.LEFT_OF,
                    mProgress.getId());

            mChatSoundUnRead = new ImageView(context);
            mChatSoundUnRead
                    .setImageResource(R.drawable.chat_list_page_unreaded_bg);
            mChatSoundUnRead.setVisibility(View.GONE);
            mChatSoundContent.addView(mChatSoundUnRead, layoutParams);

            // Tapping the failure badge offers resend, which shows the spinner and resends, or
            // delete.
            mProgress.setOnFailClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final BottomDialogPage page = new BottomDialogPage(getContext());
                    page.addCustomBtn("重发", false, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            page.onBack();
                            mProgress.onProgress();
                            resendMsg(mMQTTChatMsg);
                        }
                    });
                    page.addCustomBtn("删除", true, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            page.onBack();
                            deleteChatMsg(mMQTTChatMsg);
                        }
                    });
                    AppContext.popup(page);
                }
            });

            // A long press on the balloon offers delete only.
            mChatSoundBalloon.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    final BottomDialogPage page = new BottomDialogPage(
                            getContext());
                    page.addCustomBtn("删除", true, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            page.onBack();
                            deleteChatMsg(mMQTTChatMsg);
                        }
                    });
                    AppContext.popup(page);
                    return true;
                }
            });
        }

        @Override
        public void setIcon(Bitmap bitmap) {
            if (mMQTTChatMsg.owntype == 2) {
                mIconView.setKolVisibility(isReceiverKol ? View.VISIBLE : View.GONE);
            } else {
                mIconView.setKolVisibility(isClientKol ? View.VISIBLE : View.GONE);
            }
            mIconView.setImageBitmap(bitmap);
        }

        @Override
        public void dispalyTime(boolean isDisplay) {
            mTimeView.setVisibility(isDisplay ? View.VISIBLE : View.GONE);
        }

        /**
         * Binds the message, sizes the balloon and sets the animation to match the player: it
         * plays only if this message's url or its local path is the clip playing now.
         */
        @Override
        public void setMqttChatMsg(MQTTChatMsg mqttChatMsg) {
            mMQTTChatMsg = mqttChatMsg;
            if (mMQTTChatMsg != null) {
                mIconView.setUserId(mMQTTChatMsg.owntype == 2 ? mReceiverID
                        : mClientID);
                mTimeView.setTime(mMQTTChatMsg.time);
                updateSoundLength(mMQTTChatMsg.soundLength);
                // A recycled row must not keep another message's animation, hence the stop in
                // every other case.
                if (mSoundPlayer != null && mSoundPlayer.getSpxFile() != null
                        && mSoundPlayer.isPlaying()) {
                    if (mSoundPlayer.getSpxFile().equals(mMQTTChatMsg.sound_url)
                            || mSoundPlayer.getSpxFile().equals(
                            mFileLoader.getLocalPath(mMQTTChatMsg.sound_url))) {
                        play();
                    } else {
                        stop();
                    }
                } else {
                    stop();
                }
            }
        }

        @Override
        public void setMessageState(MessageState state) {
            if (state == MessageState.NORMAL) {
                mProgress.hide();
            } else if (state == MessageState.SENDING) {
                mProgress.onProgress();
            } else if (state == MessageState.SEND_FAIL) {
                mProgress.onFail();
            } else {
                mProgress.hide();
            }
        }

        @Override
        public MQTTChatMsg getItemInfo() {
            return mMQTTChatMsg;
        }

        @Override
        public void play() {
            mChatSoundUnRead.setVisibility(View.GONE);
            mChatSoundIcon.setVisibility(View.GONE);
            mChatSoundIconAnimation.setVisibility(View.VISIBLE);
            AnimationDrawable animationDrawable = (AnimationDrawable) mChatSoundIconAnimation
                    .getDrawable();
            animationDrawable.start();
        }

        @Override
        public void stop() {
            AnimationDrawable animationDrawable = (AnimationDrawable) mChatSoundIconAnimation
                    .getDrawable();
            if (animationDrawable != null) {
                animationDrawable.stop();
                mChatSoundIcon.setVisibility(View.VISIBLE);
                mChatSoundIconAnimation.setVisibility(View.GONE);
            }
        }

        /**
         * Width from getSoundW; the label is two-digit seconds, for example 7 gives 07".
         */
        @Override
        public void updateSoundLength(int second) {
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) mChatSoundBalloon
                    .getLayoutParams();
            layoutParams.width = getSoundW(second);
            mChatSoundBalloon.setLayoutParams(layoutParams);
            mChatSoundMsg.setText(String.format("%02d", second) + "\"");
        }

        /**
         * Tapping the clip that is playing stops it. Any other tap stops every clip and plays this
         * one from its local file; a path starting with "http" is not played.
         */
        @Override
        public void onClick(View v) {
            if (mMQTTChatMsg != null) {
                if (mSoundPlayer.isPlaying()
                        && (mSoundPlayer.getSpxFile().equals(
                        mMQTTChatMsg.sound_path) || mSoundPlayer
                        .getSpxFile().equals(
                                mFileLoader
                                        .getLocalPath(mMQTTChatMsg.sound_path)))) {
                    mSoundPlayer.stop();
                    stop();
                } else {
                    mSoundPlayer.stop();
                    clearOnShowAnimation();
                    // For owntype 2 the downloaded local copy is used when FileLoader has one.
                    if (mMQTTChatMsg.owntype == 2
                            && mFileLoader.getLocalPath(mMQTTChatMsg.sound_path) != null) {
                        mSoundPlayer.setSpxFile(mFileLoader.getLocalPath(mMQTTChatMsg.sound_path));

                    } else {
                        if (mMQTTChatMsg.sound_path.startsWith(NET_HEAD)) {
                            return;
                        } else {
                            mSoundPlayer.setSpxFile(mMQTTChatMsg.sound_path);
                        }
                    }
                    play();
                    // Playing a peer's clip marks it read in storage.
                    if (mMQTTChatMsg.owntype == 2) {
                        setSoundReaded(mMQTTChatMsg);
                    }
                    mSoundPlayer.play();
                }
            }
        }
    }

    /**
     * Right-side counterpart of TypeLeftConsult, with the balloon to the left of the user's icon;
     * status and click handlers do nothing.
     */
    private class TypeRightConsult extends RelativeLayout implements BaseAction {

        private IconView mIconView;
        private TimeView mTimeView;

        private ChatConsultLayout mChatConsultLayout;

        private MQTTChatMsg mMQTTChatMsg;

        public TypeRightConsult(Context context) {
            super(context);
            initView(context);
        }

        private void initView(Context context) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(45));
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.topMargin = Utils.getRealPixel2(50);
            mTimeView = new TimeView(context);
            mTimeView.setId(R.id.chatpage_timeview);
            mTimeView.setVisibility(View.GONE);
            addView(mTimeView, layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = Utils.getRealPixel2(26);
            layoutParams.addRule(RelativeLayout.BELOW, mTimeView.getId());
            RelativeLayout mContent = new RelativeLayout(context);
            mContent.setId(R.id.chatpage_content);
            addView(mContent, layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(
                    Utils.getRealPixel2(80), Utils.getRealPixel2(80));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.rightMargin = Utils.getRealPixel2(20);
            mIconView = new IconView(context);
            mIconView.setId(R.id.chatpage_icon);
            mContent.addView(mIconView, layoutParams);
            layoutParams = new RelativeLayout.LayoutParams(
                    Utils.getRealPixel2(475),
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.LEFT_OF, mIconView.getId());
            layoutParams.rightMargin = Utils.getRealPixel2(20);
            mChatConsultLayout = new ChatConsultLayout(context);
            mChatConsultLayout
                    .setBackgroundResource(R.drawable.chat_r_balloom_other);
            mChatConsultLayout.setOnClickListener(this);
            mContent.addView(mChatConsultLayout, layoutParams);
        }

        @Override
        public void setIcon(Bitmap bitmap) {
            if (mMQTTChatMsg.owntype == 2) {
                mIconView.setKolVisibility(isReceiverKol ? View.VISIBLE : View.GONE);
            } else {
                mIconView.setKolVisibility(isClientKol ? View.VISIBLE : View.GONE);
            }
            mIconView.setImageBitmap(bitmap);
        }

        @Override
        public void dispalyTime(boolean isDisplay) {
            mTimeView.setVisibility(isDisplay ? View.VISIBLE : View.GONE);
        }

        @Override
        public void setMqttChatMsg(MQTTChatMsg mqttChatMsg) {
            mMQTTChatMsg = mqttChatMsg;
            if (mMQTTChatMsg != null) {
                mIconView.setUserId(mMQTTChatMsg.owntype == 2 ? mReceiverID
                        : mClientID);
                mTimeView.setTime(mMQTTChatMsg.time);
                mChatConsultLayout.setConsultInfo(mMQTTChatMsg, mDnImg, memoryCache);
            }
        }

        @Override
        public void setMessageState(MessageState state) {
        }

        @Override
        public MQTTChatMsg getItemInfo() {
            return mMQTTChatMsg;
        }

        @Override
        public void onClick(View v) {
        }
    }
	
	
	/**
	 * Right-side text row for the user's messages: a text balloon, or an animated sticker when the
	 * text is a sticker code, plus a resend/delete badge.
	 */
	private class TypeRightText extends RelativeLayout implements BaseAction{
		private IconView 			mIconView;
		private TimeView			mTimeView;
		private TextView 			mText;
		private GifItem 			mGif;
		private MessageProgress		mProgress;
		private RelativeLayout 		mContent;
		private MQTTChatMsg		mMQTTChatMsg;
		float xoff;
		float yoff;
		
		public TypeRightText(Context context) {
			super(context);
			initView(context);
		}

		private void initView(Context context){
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(45));
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.topMargin = Utils.getRealPixel2(50);
			mTimeView = new TimeView(context);
			mTimeView.setId(R.id.chatpage_timeview);
			mTimeView.setVisibility(GONE);
			addView(mTimeView, params);
			
			params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.topMargin = Utils.getRealPixel2(26);
			params.addRule(RelativeLayout.BELOW, mTimeView.getId());
			mContent = new RelativeLayout(context);
			mContent.setId(R.id.chatpage_content);
			addView(mContent, params);
			
			RelativeLayout.LayoutParams icon_lp = new RelativeLayout.LayoutParams(
					Utils.getRealPixel2(80), Utils.getRealPixel2(80));
			icon_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			icon_lp.rightMargin = Utils.getRealPixel2(20);
			mIconView = new IconView(context);
			mIconView.setId(R.id.chatpage_icon);
			mContent.addView(mIconView, icon_lp);
			
			RelativeLayout.LayoutParams params_contant_container = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params_contant_container.addRule(RelativeLayout.CENTER_VERTICAL);
			params_contant_container.addRule(RelativeLayout.LEFT_OF, mIconView.getId());
			params_contant_container.rightMargin = Utils.getRealPixel2(20);
			
			FrameLayout contantContainer = new FrameLayout(context);
			contantContainer.setId(R.id.chatpage_contantcontainer);
			mContent.addView(contantContainer, params_contant_container);
			
			mGif = new GifItem(context);
			mGif.setVisibility(GONE);
			FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(Utils.getRealPixel(250), Utils.getRealPixel(250));
			fl_lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			contantContainer.addView(mGif, fl_lp);
			
			FrameLayout.LayoutParams fl_lp1 = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			fl_lp1.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			mText = new TextView(context);
			mText.setTextColor(Color.WHITE);
			mText.setMaxWidth(Utils.getRealPixel(470));
			mText.setGravity(Gravity.CENTER_VERTICAL);
			mText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			mText.setBackgroundResource(R.drawable.chat_r_balloom);
			mText.setOnClickListener(this);
			contantContainer.addView(mText, fl_lp1);
			

			RelativeLayout.LayoutParams progress_lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			progress_lp.addRule(RelativeLayout.LEFT_OF, contantContainer.getId());
			progress_lp.addRule(RelativeLayout.CENTER_VERTICAL);	
			progress_lp.rightMargin = Utils.getRealPixel2(10);
			mProgress = new MessageProgress(context);
			mContent.addView(mProgress, progress_lp);
			
			// A tap on the failure badge offers resend or delete, as in the sound row.
			mProgress.setOnFailClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					final BottomDialogPage page = new BottomDialogPage(getContext());

					page.addCustomBtn("重发", false, new OnClickListener() {								
						@Override
						public void onClick(View v) {
							page.onBack();
							mProgress.onProgress();
							resendMsg(mMQTTChatMsg);
						}
					});
					page.addCustomBtn("删除", true, new OnClickListener() {

						@Override
						public void onClick(View v) {
							page.onBack();
							deleteChatMsg(mMQTTChatMsg);
						}
					});			
					
					AppContext.popup(page);
				}
			});	
			  		
			mGif.setOnLongClickListener(new OnLongClickListener() {					
				@Override
				public boolean onLongClick(View v) {
					final BottomDialogPage page = new BottomDialogPage(getContext());
					page.addCustomBtn("删除", true, new OnClickListener() {
						@Override
						public void onClick(View v) {
							page.onBack();
							deleteChatMsg(mMQTTChatMsg);
						}
					});					
					AppContext.popup(page);
					return true;
				}
			});
			
			// A long press on text offers copy, which copies the displayed text, and delete.
			mText.setOnLongClickListener(new OnLongClickListener() {					
				@Override
				public boolean onLongClick(View v) {
					final BottomDialogPage page = new BottomDialogPage(getContext());
					page.addCustomBtn("复制", false, new OnClickListener() {
						@Override
						public void onClick(View v) {
							page.onBack();
							ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
							cmb.setText(mText.getText());							
						}
					});
					page.addCustomBtn("删除", true, new OnClickListener() {
						@Override
						public void onClick(View v) {
							page.onBack();
							deleteChatMsg(mMQTTChatMsg);
						}
					});					
					AppContext.popup(page);
					return true;
				}
			});	
		}
		
		@Override
		public void onClick(View v) {
			
		}

		@Override
		public void setIcon(Bitmap bitmap) {
			if(mMQTTChatMsg.owntype == 2){
				mIconView.setKolVisibility(isReceiverKol?VISIBLE:GONE);
			} else {
				mIconView.setKolVisibility(isClientKol?VISIBLE:GONE);
			}
			
			mIconView.setImageBitmap(bitmap);
		}

		@Override
		public void dispalyTime(boolean sign) {
			mTimeView.setVisibility(sign ? VISIBLE : GONE);
		}

		/**
		 * getGifResId returns 0 for ordinary text, which is then shown with clickable emoji and
		 * links; any other value shows that sticker animation instead.
		 */
		@Override
		public void setMqttChatMsg(MQTTChatMsg msg) {
			mMQTTChatMsg = msg;
			if(mMQTTChatMsg == null){
				return;
			}
			
			mIconView.setUserId(mMQTTChatMsg.owntype == 2 ? mReceiverID : mClientID);
			SmileyParser parser = new SmileyParser(getContext());
			int gifRes = parser.getGifResId(msg.txt_content);
			if(gifRes == 0){
				mText.setVisibility(View.VISIBLE);
				mText.setText(msg.txt_content);
				ClickSpanBuilder.getInstance()
				.setIsEmoji(true)
				.setForeColor("#ffffffff")
				.setBackColor("#00ffffff")
				.build(mText)
				.setonClickListener(mOnSomethingClickListener);
				mGif.setVisibility(View.GONE);
			} else {
				mText.setVisibility(View.GONE);
				mGif.setImageResource(gifRes);
				mGif.setVisibility(View.VISIBLE);
			}
			mTimeView.setTime(msg.time);
		}

		@Override
		public void setMessageState(MessageState state) {
			if(state == MessageState.NORMAL){
				mProgress.hide();	
			} else if(state == MessageState.SEND_FAIL){
				mProgress.onFail();		
			} else if(state == MessageState.SENDING){
				mProgress.onProgress();
			} else {
				mProgress.hide();				
			}
		}

		@Override
		public MQTTChatMsg getItemInfo() {			
			return mMQTTChatMsg;
		}

	}

	/**
	 * Left-side voice row for the peer's clips; it fetches remote audio, shows an unread dot until
	 * played and shows LOADING or LOAD_FAIL in its badge.
	 */
	private class TypeLeftSound extends RelativeLayout implements BaseAction, SoundAction{
		private IconView 			mIconView;
		private TimeView			mTimeView;
		private RelativeLayout 		mChatSoundBalloon;
		private TextView 			mChatSoundMsg;
		private ImageView 			mChatSoundIcon;
		private ImageView 			mChatSoundIconAnimation;
		private ImageView 			mChatSoundUnRead;
		private MessageProgress		mProgress;
		private MQTTChatMsg		mMQTTChatMsg;
		
		public TypeLeftSound(Context context) {
			super(context);
			initView(context);
		}
	
		private void initView(Context context) {
			RelativeLayout.LayoutParams f1_lp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(45));
			f1_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			f1_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			f1_lp.topMargin = Utils.getRealPixel2(50);
			mTimeView = new TimeView(context);
			mTimeView.setId(R.id.chatpage_timeview);
			mTimeView.setVisibility(GONE);
			addView(mTimeView, f1_lp);
			
			RelativeLayout.LayoutParams f2_lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			f2_lp.topMargin = Utils.getRealPixel2(26);
			f2_lp.addRule(RelativeLayout.BELOW, mTimeView.getId());
			RelativeLayout mContent = new RelativeLayout(context);
			mContent.setId(R.id.chatpage_content);
			addView(mContent, f2_lp);
			
			RelativeLayout.LayoutParams icon_lp = new RelativeLayout.LayoutParams(
					Utils.getRealPixel2(80), Utils.getRealPixel2(80));
			icon_lp.leftMargin = Utils.getRealPixel2(20);
			mIconView = new IconView(context);
			mIconView.setId(R.id.chatpage_icon);
			mContent.addView(mIconView, icon_lp);
			
			RelativeLayout.LayoutParams f3_lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			f3_lp.addRule(RelativeLayout.RIGHT_OF, mIconView.getId());
			f3_lp.leftMargin = Utils.getRealPixel2(20);
			RelativeLayout mChatSoundContent = new RelativeLayout(context);
			mChatSoundContent.setMinimumWidth(Utils.getRealPixel2(100));
			mChatSoundContent.setId(R.id.chatpage_chatsoundcontent);
			mContent.addView(mChatSoundContent, f3_lp);
			
			RelativeLayout.LayoutParams f4_lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(80));
			f4_lp.addRule(RelativeLayout.CENTER_VERTICAL);
			f4_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			mChatSoundBalloon = new RelativeLayout(context);			
			mChatSoundBalloon.setBackgroundResource(R.drawable.chat_l_balloom);
			mChatSoundBalloon.setId(R.id.chatpage_balloon);
			mChatSoundBalloon.setOnClickListener(this);			
			mChatSoundContent.addView(mChatSoundBalloon, f4_lp);
			
			RelativeLayout.LayoutParams f5_lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			f5_lp.addRule(RelativeLayout.CENTER_VERTICAL);
			f5_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mChatSoundIcon = new ImageView(context);
			mChatSoundIcon.setImageResource(R.drawable.chat_sound_ptt_action_l_3);
			mChatSoundIcon.setId(R.id.chatpage_soundicon);
			mChatSoundBalloon.addView(mChatSoundIcon, f5_lp);
			
			RelativeLayout.LayoutParams f6_lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			f6_lp.addRule(RelativeLayout.CENTER_VERTICAL);
			f6_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mChatSoundIconAnimation = new ImageView(context);
			mChatSoundIconAnimation.setImageResource(R.drawable.chat_sound_anim_l);
			mChatSoundIconAnimation.setVisibility(GONE);
			mChatSoundBalloon.addView(mChatSoundIconAnimation, f6_lp);
			
			RelativeLayout.LayoutParams f7_lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			f7_lp.addRule(RelativeLayout.CENTER_VERTICAL);
			f7_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			mChatSoundMsg = new TextView(context);
			mChatSoundMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			mChatSoundMsg.setId(R.id.chatpage_soundmsg);
			mChatSoundMsg.setTextColor(Color.BLACK);
			mChatSoundBalloon.addView(mChatSoundMsg, f7_lp);
			
			RelativeLayout.LayoutParams f8_lp = new RelativeLayout.LayoutParams(Utils.getRealPixel2(20), Utils.getRealPixel2(20));
			f8_lp.leftMargin = Utils.getRealPixel2(10);
			f8_lp.addRule(RelativeLayout.CENTER_VERTICAL);
			f8_lp.addRule(RelativeLayout.RIGHT_OF, mChatSoundBalloon.getId());
			mChatSoundUnRead = new ImageView(context);
			mChatSoundUnRead.setVisibility(GONE);
			mChatSoundUnRead.setId(R.id.chatpage_soundunread);
			mChatSoundUnRead.setImageResource(R.drawable.notification_red_spot);
			mChatSoundContent.addView(mChatSoundUnRead, f8_lp);
			
			RelativeLayout.LayoutParams progress_lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			progress_lp.addRule(RelativeLayout.RIGHT_OF, mChatSoundUnRead.getId());
			progress_lp.addRule(RelativeLayout.CENTER_VERTICAL);	
			mProgress = new MessageProgress(context);
			mChatSoundContent.addView(mProgress, progress_lp);                                                                                                                                                           
			
			mChatSoundBalloon.setOnLongClickListener(new OnLongClickListener() {					
				@Override
				public boolean onLongClick(View v) {
					final BottomDialogPage page = new BottomDialogPage(getContext());
					page.addCustomBtn("删除", true, new OnClickListener() {
						@Override
						public void onClick(View v) {
							page.onBack();
							deleteChatMsg(mMQTTChatMsg);
						}
					});					
					AppContext.popup(page);
					return true;
				}
			});
		}
	
		@Override
		public void setIcon(Bitmap bitmap) {
			if(mMQTTChatMsg.owntype == 2){
				mIconView.setKolVisibility(isReceiverKol?VISIBLE:GONE);
			} else {
				mIconView.setKolVisibility(isClientKol?VISIBLE:GONE);
			}			
			mIconView.setImageBitmap(bitmap);
		}		
		
		@Override
		public void dispalyTime(boolean sign) {
			mTimeView.setVisibility(sign ? VISIBLE : GONE);
		}

		@Override
		public void setMqttChatMsg(MQTTChatMsg msg) {
			
			mMQTTChatMsg = msg;
			if(mMQTTChatMsg == null){
				return;
			}
			mIconView.setUserId(mMQTTChatMsg.owntype == 2 ? mReceiverID : mClientID);
			mTimeView.setTime(msg.time);
			updateSoundLength(msg.soundLength);
			// soundStatus 1 means already played; any other value shows the red dot.
			mChatSoundUnRead.setVisibility(msg.soundStatus == 1 ? GONE : VISIBLE);
			// 重置语音
			if(mSoundPlayer == null || mSoundPlayer.getSpxFile() == null || !mSoundPlayer.isPlaying()){
				stop();
			} else if(!mSoundPlayer.getSpxFile().equals(msg.sound_url) && !mSoundPlayer.getSpxFile().equals(mFileLoader.getLocalPath(msg.sound_url))){
				stop();
			} else{
				play();
			}
			
			// Remote audio is fetched through FileLoader with the badge spinning;
			// onCurrentLoadSoundFinish later finds this row by url and sets it back to NORMAL.
			if (mFileLoader != null && !TextUtils.isEmpty(msg.sound_url) && msg.sound_url.startsWith(NET_HEAD)) {
				setMessageState(MessageState.LOADING);
				mFileLoader.DisplaySound(msg,msg.sound_url, false, MQTTChat.getInstance().getDBDir());
			}
		}
		
		@Override
		public void setMessageState(MessageState state) {
			if(state == MessageState.NORMAL){
				mProgress.hide();	
			} else if(state == MessageState.LOADING){
				mProgress.onProgress();				
			} else if(state == MessageState.LOAD_FAIL){
				mProgress.onFail();
			} else {
				mProgress.hide();				
			}
		}

		@Override
		public MQTTChatMsg getItemInfo() {
			return mMQTTChatMsg;
		}
		
		@Override
		public void play() {		
			mChatSoundUnRead.setVisibility(GONE);	
			mChatSoundIcon.setVisibility(GONE);
			mChatSoundIconAnimation.setVisibility(VISIBLE);
			AnimationDrawable sound_anim = (AnimationDrawable) mChatSoundIconAnimation.getDrawable();

			sound_anim.start();
		}
		
		@Override
		public void stop() {	
			AnimationDrawable sound_anim = (AnimationDrawable) mChatSoundIconAnimation.getDrawable();
			if(sound_anim != null){
				sound_anim.stop();
				mChatSoundIcon.setVisibility(VISIBLE);
				mChatSoundIconAnimation.setVisibility(GONE);
			}
		}
		
		@Override
		public void updateSoundLength(int soundLength) {
			LayoutParams lp = (LayoutParams) mChatSoundBalloon.getLayoutParams();
			lp.width = getSoundW(soundLength);
			mChatSoundBalloon.setLayoutParams(lp);
			mChatSoundMsg.setText(String.format("%02d", soundLength) + "\"");
		}
		
		/**
		 * Tapping the clip that is playing stops it. Otherwise every clip is stopped and this one
		 * plays from its downloaded copy, or from sound_url if that is local; a remote clip not
		 * yet downloaded does nothing.
		 */
		@Override
		public void onClick(View v) {
			if(mMQTTChatMsg == null){
				return;
			}
			
			if(mSoundPlayer.isPlaying() && (mSoundPlayer.getSpxFile().equals(mMQTTChatMsg.sound_url)
					|| mSoundPlayer.getSpxFile().equals(mFileLoader.getLocalPath(mMQTTChatMsg.sound_url)))){
				mSoundPlayer.stop();
				stop();
			} else {
				mSoundPlayer.stop();				
				clearOnShowAnimation();
				if(mMQTTChatMsg.owntype == 2 && mFileLoader.getLocalPath(mMQTTChatMsg.sound_url) != null){
					mSoundPlayer.setSpxFile(mFileLoader.getLocalPath(mMQTTChatMsg.sound_url));
				} else if(!mMQTTChatMsg.sound_url.startsWith(NET_HEAD)) {
					mSoundPlayer.setSpxFile(mMQTTChatMsg.sound_url);
				} else {
					return;
				}
				play();				
				if(mMQTTChatMsg.owntype == 2){
					// The read flag is set on the message in memory, so a rebind hides the dot,
					// and in storage by setSoundReaded.
					mMQTTChatMsg.soundStatus = 1;
					setSoundReaded(mMQTTChatMsg);
				}
				mSoundPlayer.play();			
			}
		}
	}
	
	// 左边文字条目
	private class TypeLeftText extends RelativeLayout implements BaseAction
	{
		/**
		 * Left-side text row for the peer; it has no status badge, since peer messages have no
		 * send state, and setMessageState does nothing.
		 */
		private MQTTChatMsg mMQTTChatMsg;
		private TextView mText;
		private RelativeLayout mContent;
		private IconView mIconView;
		private GifItem mGif;
		private TimeView mTimeView;
		float xoff;
		float yoff;

		public TypeLeftText(Context context)
		{
			super(context);
			initView(context);
		}

		private void initView(Context context)
		{
			RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					Utils.getRealPixel2(45));
			rParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rParams.topMargin = Utils.getRealPixel2(50);
			mTimeView = new TimeView(context);
			mTimeView.setId(R.id.chatpage_timeview);
			mTimeView.setVisibility(View.GONE);
			addView(mTimeView, rParams);

			rParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rParams.topMargin = Utils.getRealPixel2(26);
			rParams.addRule(RelativeLayout.BELOW, mTimeView.getId());
			mContent = new RelativeLayout(context);
			mContent.setId(R.id.chatpage_content);
			addView(mContent, rParams);
			// icon
			rParams = new RelativeLayout.LayoutParams(
					Utils.getRealPixel2(80), Utils.getRealPixel2(80));
			rParams.leftMargin = Utils.getRealPixel2(20);
			mIconView = new IconView(context);
			mIconView.setId(R.id.chatpage_icon);
			mContent.addView(mIconView, rParams);

			RelativeLayout contantContainer = new RelativeLayout(context);
			contantContainer.setId(R.id.chatpage_contantcontainer);
			rParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			rParams.addRule(RelativeLayout.CENTER_VERTICAL);
			rParams.addRule(RelativeLayout.RIGHT_OF, mIconView.getId());
			rParams.leftMargin = Utils.getRealPixel2(20);
			mContent.addView(contantContainer, rParams);
			// gif
			mGif = new GifItem(context);
			mGif.setVisibility(View.GONE);
			rParams = new RelativeLayout.LayoutParams(Utils.getRealPixel(250),
					Utils.getRealPixel(250));
			rParams.addRule(RelativeLayout.CENTER_VERTICAL);
			rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			contantContainer.addView(mGif, rParams);
			// text
			rParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rParams.addRule(RelativeLayout.CENTER_VERTICAL);
			rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			mText = new TextView(context);
			mText.setTextColor(Color.BLACK);
			mText.setMaxWidth(Utils.getRealPixel(470));
			mText.setGravity(Gravity.CENTER_VERTICAL);
			mText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			mText.setBackgroundResource(R.drawable.chat_l_balloom);
			mText.setOnClickListener(this);
			contantContainer.addView(mText, rParams);

			mGif.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					BottomDialogPage bottomDialogPage = new BottomDialogPage(getContext());
					bottomDialogPage.addCustomBtn("删除", true, new OnClickListener() {
						@Override
						public void onClick(View v) 
						{
							bottomDialogPage.onBack();
							deleteChatMsg(mMQTTChatMsg);
						}
					});
					AppContext.popup(bottomDialogPage);
					return true;
				}
			});
			mText.setOnLongClickListener( new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) 
				{
					BottomDialogPage bottomDialogPage = new BottomDialogPage(getContext());
					bottomDialogPage.addCustomBtn("复制", false, new OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							bottomDialogPage.onBack();
							 // 得到剪贴板管理器  
			                ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);  
			                cmb.setText(mText.getText());
						}
					});
					bottomDialogPage.addCustomBtn("删除", true, new OnClickListener() {
						@Override
						public void onClick(View v) 
						{
							bottomDialogPage.onBack();
							deleteChatMsg(mMQTTChatMsg);
						}
					});
					AppContext.popup(bottomDialogPage);
					return true;
				}
			});
		}

		@Override
		public void setIcon(Bitmap bitmap) {
			if (mMQTTChatMsg.owntype == 2) {
				mIconView.setKolVisibility(isReceiverKol?View.VISIBLE:View.GONE);
			}else {
				mIconView.setKolVisibility(isClientKol?View.VISIBLE:View.GONE);
			}
			mIconView.setImageBitmap(bitmap);
		}
		
		@Override
		public void dispalyTime(boolean needShowTime) {
			mTimeView.setVisibility(needShowTime?View.VISIBLE:View.GONE);
		}

		@Override
		public void setMqttChatMsg(MQTTChatMsg item) {
			mMQTTChatMsg = item;
			if (item != null) 
			{
				mIconView.setUserId(item.owntype==2?mReceiverID:mClientID);
				// As in TypeRightText, a sticker code shows the animation and anything else shows
				// text with clickable spans.
				int gifResurce=new SmileyParser(getContext()).getGifResId(item.txt_content);
				if(gifResurce == 0 )
				{
					mText.setVisibility(View.VISIBLE);
					mText.setText(item.txt_content);
					ClickSpanBuilder.getInstance().setIsEmoji(true).build(mText).setonClickListener(mOnSomethingClickListener);
					mGif.setVisibility(View.GONE);
				}else{
					mText.setVisibility(View.GONE);
					mGif.setImageResource(gifResurce);
					mGif.setVisibility(View.VISIBLE);
				}
				
				mTimeView.setTime(item.time);
			}
		}

		@Override
		public void setMessageState(MessageState state) {
		}

		@Override
		public MQTTChatMsg getItemInfo() {
			return mMQTTChatMsg;
		}

		@Override
		public void onClick(View v) {
		}
	}
	
	// 图片条目
	private class TypeRightImage extends RelativeLayout implements BaseAction,ImageAction
	{
		/**
		 * Right-side image row for the user's images: a thumbnail sized from extra, a dim overlay
		 * with a progress bar while uploading or downloading, and a warning that offers resend or
		 * delete.
		 */
		private MQTTChatMsg mMQTTChatMsg;
 		private ImageMessageProgressBar mImageProgressBar;
 		private com.velrivex.ctrls.RoundedImageView mChatImg;// 对话的图片
		private com.velrivex.ctrls.RoundedImageView mChatImgShodow;
		private IconView mIconView;
		private ImageView mWarning;
		private TimeView mTimeView;

		public TypeRightImage(Context context)
		{
			super(context);
			initView(context);
		}

		private void initView(final Context context)
		{
			RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					Utils.getRealPixel2(45));
			rParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rParams.topMargin = Utils.getRealPixel2(50);
			mTimeView = new TimeView(context);
			mTimeView.setId(R.id.chatpage_timeview);
			mTimeView.setVisibility(View.GONE);
			addView(mTimeView, rParams);

			rParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rParams.topMargin = Utils.getRealPixel2(26);
			rParams.addRule(RelativeLayout.BELOW, mTimeView.getId());
			RelativeLayout mContent = new RelativeLayout(context);
			addView(mContent, rParams);

			rParams = new RelativeLayout.LayoutParams(
					Utils.getRealPixel2(80), Utils.getRealPixel2(80));
			rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rParams.rightMargin = Utils.getRealPixel2(20);
			mIconView = new IconView(context);
			mIconView.setId(R.id.chatpage_icon);
			mContent.addView(mIconView, rParams);

			rParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rParams.addRule(RelativeLayout.CENTER_VERTICAL);
			rParams.addRule(RelativeLayout.LEFT_OF, mIconView.getId());
			rParams.rightMargin = Utils.getRealPixel2(20);
			RelativeLayout mChatImageContent = new RelativeLayout(context);
			mChatImageContent.setOnClickListener(this);
			mChatImageContent
					.setId(R.id.chatpage_chatimagecontent);
			mContent.addView(mChatImageContent, rParams);

			rParams = new RelativeLayout.LayoutParams(
					Utils.getRealPixel(100), Utils.getRealPixel(100));
			rParams.addRule(RelativeLayout.CENTER_VERTICAL);
			mChatImg = new com.velrivex.ctrls.RoundedImageView(context);
			mChatImg.setId(R.id.chatpage_chatimg);
			mChatImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mChatImg.setImageBitmap(defaultPic);
			mChatImg.setCornerRadius(Utils.getRealPixel(35));
			mChatImg.setBorderWidth(1.0F);
			mChatImg.setBorderColor(0);
			mChatImg.setMutateBackground(true);
			mChatImageContent.addView(mChatImg, rParams);

			rParams = new RelativeLayout.LayoutParams(Utils.getRealPixel(100),
					Utils.getRealPixel(100));
			rParams.addRule(RelativeLayout.CENTER_VERTICAL);
			mChatImgShodow = new com.velrivex.ctrls.RoundedImageView(context);
			mChatImgShodow.setCornerRadius(Utils.getRealPixel(35));
			mChatImgShodow
					.setBackgroundResource(R.drawable.shape_chatpage_image_loading_mask);
			mChatImgShodow.setVisibility(View.GONE);
			mChatImageContent.addView(mChatImgShodow, rParams);

			rParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			mImageProgressBar = new ImageMessageProgressBar(context);
			mImageProgressBar.setVisibility(View.GONE);
			mChatImageContent.addView(mImageProgressBar, rParams);

			rParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rParams.addRule(RelativeLayout.LEFT_OF, mChatImageContent.getId());
			rParams.addRule(CENTER_VERTICAL);
			mWarning = new ImageView(context);
			mWarning.setBackgroundDrawable(Utils.newSelector(context,
					R.drawable.resend_icon_failed_default, R.drawable.resend_icon_failed_default));
			mWarning.setVisibility(View.GONE);
			mContent.addView(mWarning, rParams);
			// The warning offers resend or delete; resend reports back through mSendMsgListener.
			mWarning.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final BottomDialogPage bottomDialogPage = new BottomDialogPage(getContext());
					bottomDialogPage.addCustomBtn("重发", false, new OnClickListener() {
						@Override
						public void onClick(View v) {
							bottomDialogPage.onBack();
							resendMsg(mMQTTChatMsg);
						}
					});
					bottomDialogPage.addCustomBtn("删除", true, new OnClickListener() {
						@Override
						public void onClick(View v) {
							bottomDialogPage.onBack();
							deleteChatMsg(mMQTTChatMsg);
						}
					});
					AppContext.popup(bottomDialogPage);
				}
			});
			mChatImg.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					BottomDialogPage bottomDialogPage = new BottomDialogPage(getContext());
					bottomDialogPage.addCustomBtn("删除", true, new OnClickListener() {
						@Override
						public void onClick(View v) 
						{
							bottomDialogPage.onBack();
							deleteChatMsg(mMQTTChatMsg);
						}
					});
					AppContext.popup(bottomDialogPage);
					return true;
				}
			});
			// A tap opens the browser. If a local thumbnail exists but nothing for the msg_id is
			// cached while FileLoader still has it loading, loadImage(true) is called first.
			mChatImg.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					if (mMQTTChatMsg != null)
					{
						File thumbImg = null;
						if (!TextUtils.isEmpty(mMQTTChatMsg.img_thumb_path))
							thumbImg = new File(mMQTTChatMsg.img_thumb_path);
						if (thumbImg != null && thumbImg.exists())  
						{
							//如果本地有了缩略图\并且内存中无缓存直接去加载到内存中去
 							Bitmap bitmap = memoryCache.get(mMQTTChatMsg.msg_id);
							if (bitmap == null && mFileLoader.isOnload(mMQTTChatMsg.msg_id) ) {
								loadImage(true, mMQTTChatMsg);
							}
						}
						openImageBrowser(mMQTTChatMsg);
					}
				}
			});
		}

		@Override
		public void setIcon(Bitmap bitmap) 
		{
			if (mMQTTChatMsg.owntype == 2) {
 				mIconView.setKolVisibility(isReceiverKol?View.VISIBLE:View.GONE);
			}else {
 				mIconView.setKolVisibility(isClientKol?View.VISIBLE:View.GONE);
			}
			mIconView.setImageBitmap(bitmap);
 		}
		@Override
		public void dispalyTime(boolean needShowTime) {
			mTimeView.setVisibility(needShowTime?View.VISIBLE:View.GONE);
		}
		/**
		 * Binds the message: restores upload progress if still sending, sizes the image from extra
		 * and shows the cached thumbnail or starts loading it.
		 */
		@Override
		public void setMqttChatMsg(MQTTChatMsg item) {
			mMQTTChatMsg = item;
			if (item != null) {
				mIconView.setUserId(item.owntype==2?mReceiverID:mClientID);
 				mTimeView.setTime(item.time);
				// Progress is shown only when the message is still being sent and a progress entry
				// exists for it.
				if (MessageManager.isOnSend(item.msg_id)) {
					if (mImageProgress.containsKey(item.msg_id)) {
						mChatImgShodow.setVisibility(View.VISIBLE);
						mImageProgressBar.setVisibility(View.VISIBLE);
						if (mImageProgress.containsKey(item.msg_id)) {
 							mImageProgressBar.setProgress(
									mImageProgress.get(item.msg_id).currentSize,
									mImageProgress.get(item.msg_id).totalSize);
 						}
					}
				}
				
				//设置缩略图的尺寸
				int tempWidth = Utils.getRealPixel(100);
				int tempheight = Utils.getRealPixel(100);
				// Without a usable size in extra the image stays 100x100 pixels, scaled.
				if (!TextUtils.isEmpty(item.extra)) 
				{
 					int[] thumbSize = new int[2];
					getThumbSize(thumbSize, item.extra);
					if (thumbSize[0] > 0 && thumbSize[1] > 0) {
						tempWidth = thumbSize[0];
						tempheight = thumbSize[1];
					}
 				}
				ViewGroup.LayoutParams lp = mChatImg.getLayoutParams();
				lp.width = tempWidth;
				lp.height = tempheight;
				
				ViewGroup.LayoutParams lp1 = mChatImgShodow.getLayoutParams();
				lp1.width = tempWidth;
				lp1.height = tempheight;
				// 查找缓存
				Bitmap bitmap = memoryCache.get(item.img_thumb);
				// On a cache miss the placeholder is shown and loadImage fills it in through
				// onLoadFinish.
				if (bitmap == null) {// 图片缓存没有，则直接去加载
					mChatImg.setImageBitmap(defaultPic);
					loadImage(false,mMQTTChatMsg);
				} else {
					mChatImg.setImageBitmap(bitmap);
 				}
				
			}
		}
		/**
		 * NORMAL hides overlay and warning, SEND_FAIL shows only the warning, SENDING shows
		 * overlay and bar; other states change nothing.
		 */
		@Override
		public void setMessageState(MessageState state) 
		{
			if (state==MessageState.NORMAL) 
			{
				mChatImgShodow.setVisibility(View.GONE);
				mImageProgressBar.setVisibility(View.GONE);
				mWarning.setVisibility(View.GONE);
			}else if (state==MessageState.SEND_FAIL) 
			{
				mChatImgShodow.setVisibility(View.GONE);
				mImageProgressBar.setVisibility(View.GONE);
				mWarning.setVisibility(View.VISIBLE);
			}else if (state==MessageState.SENDING) 
			{
				mChatImgShodow.setVisibility(View.VISIBLE);
				mImageProgressBar.setVisibility(View.VISIBLE);
				mWarning.setVisibility(View.GONE);
			}
		}
		@Override
		public MQTTChatMsg getItemInfo() {
			return mMQTTChatMsg;
		}
		@Override
		public void onClick(View v) {
			if (mMQTTChatMsg != null)
			{
				File thumbImg = null;
				if (!TextUtils.isEmpty(mMQTTChatMsg.img_thumb_path)) {
 					thumbImg = new File(mMQTTChatMsg.img_thumb_path);
				}
				if (thumbImg != null && thumbImg.exists())  
				{
					//如果本地有了缩略图\并且内存中无缓存直接去加载到内存中去
 					Bitmap bitmap = memoryCache.get(mMQTTChatMsg.img_thumb);
					if (bitmap == null && mFileLoader.isOnload(mMQTTChatMsg.msg_id) ) {
						loadImage(true, mMQTTChatMsg);
					}
				}
				openImageBrowser(mMQTTChatMsg);
			}
		}
		
		/**
		 * Caches the bitmap under img_thumb, keeps the overlay while the message is still
		 * uploading and shows the bitmap, or the placeholder when it is null.
		 */
		@Override
		public void onLoadFinish(MQTTChatMsg item, Bitmap bitmap) {
			if (item != null && item.msg_id.equals(mMQTTChatMsg.msg_id)) {
				// 图片取出后存入内存缓存
 				memoryCache.put(mMQTTChatMsg.img_thumb, bitmap);
 				if (!MessageManager.isOnSend(mMQTTChatMsg.msg_id)) {
					mImageProgressBar.setVisibility(View.GONE);
					mChatImgShodow.setVisibility(View.GONE);
				}
				if (bitmap != null) {
						mChatImg.setImageBitmap(bitmap);
 				} else {
					mChatImg.setImageBitmap(defaultPic);
 				}
 			}
		}

		@Override
		public void onProgress(MQTTChatMsg item, int downloadedSize,
				int totalSize) {
			if (item != null && item.msg_id.equals(mMQTTChatMsg.msg_id)) {
				mChatImgShodow.setVisibility(View.VISIBLE);
				mImageProgressBar.setVisibility(View.VISIBLE);
				mImageProgressBar.setProgress(downloadedSize, totalSize);
			}
		}

		@Override
		public void onProgressFinish(MQTTChatMsg item) {
			if (item != null && item.msg_id.equals(mMQTTChatMsg.msg_id)) {
				mChatImgShodow.setVisibility(View.GONE);
				mImageProgressBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 左侧的图片消息显示类
	 * */
	private class TypeLeftImage extends RelativeLayout implements BaseAction, ImageAction {

		/**
		 * Left-side image row for the peer's images; it has the same overlay and bar but no
		 * warning, and it downloads thumbnails it has not cached.
		 */
		private IconView mIconView;
		private com.velrivex.ctrls.RoundedImageView mChatImg;
		private com.velrivex.ctrls.RoundedImageView mChatImgShodow;
		private ImageMessageProgressBar mImageProgressBar;

		private MQTTChatMsg mMQTTChatMsg;

		private TimeView mTimeView;

		public TypeLeftImage(Context context) {
			super(context);
			initView(context);
		}

		private void initView(Context context) {
			LayoutParams timeViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(45));
			timeViewLayoutParams.addRule(CENTER_HORIZONTAL);
			timeViewLayoutParams.addRule(ALIGN_PARENT_TOP);
			timeViewLayoutParams.topMargin = Utils.getRealPixel2(50);
			mTimeView = new TimeView(context);
			mTimeView.setId(R.id.chatpage_timeview);
			mTimeView.setVisibility(View.GONE);
			addView(mTimeView, timeViewLayoutParams);

			LayoutParams chatItemViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			chatItemViewLayoutParams.topMargin = Utils.getRealPixel2(26);
			chatItemViewLayoutParams.addRule(RelativeLayout.BELOW, mTimeView.getId());
			RelativeLayout mContent = new RelativeLayout(context);
			addView(mContent, chatItemViewLayoutParams);

			LayoutParams iconViewLayoutParams = new LayoutParams(Utils.getRealPixel2(80), Utils.getRealPixel2(80));
			iconViewLayoutParams.leftMargin = Utils.getRealPixel2(20);
			mIconView = new IconView(context);
			mIconView.setId(R.id.chatpage_icon);
			mContent.addView(mIconView,iconViewLayoutParams );

			LayoutParams chatImageContentLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			chatImageContentLayoutParams.addRule(CENTER_VERTICAL);
			chatImageContentLayoutParams.addRule(RelativeLayout.RIGHT_OF,mIconView.getId());
			chatImageContentLayoutParams.leftMargin = Utils.getRealPixel2(20);
			RelativeLayout mChatImageContent = new RelativeLayout(context);
			mChatImageContent.setOnClickListener(this);
			mChatImageContent.setId(R.id.chatpage_chatimagecontent);
			mContent.addView(mChatImageContent, chatImageContentLayoutParams);

			LayoutParams chatImgLayoutParams = new LayoutParams(Utils.getRealPixel(100), Utils.getRealPixel(100));
			chatImgLayoutParams.addRule(CENTER_VERTICAL);
			mChatImg = new com.velrivex.ctrls.RoundedImageView(context);
			mChatImg.setId(R.id.chatpage_chatimg);
			mChatImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mChatImg.setImageBitmap(defaultPic);
			mChatImg.setCornerRadius(Utils.getRealPixel(35));
			mChatImg.setBorderWidth(1.0F);
			mChatImg.setBorderColor(0);
			mChatImg.setMutateBackground(true);
			mChatImageContent.addView(mChatImg, chatImgLayoutParams);

			LayoutParams chatImgShodowLayoutParams = new LayoutParams(Utils.getRealPixel(100), Utils.getRealPixel(100));
			chatImgShodowLayoutParams.addRule(CENTER_VERTICAL);
			mChatImgShodow = new com.velrivex.ctrls.RoundedImageView(context);
			mChatImgShodow.setCornerRadius(Utils.getRealPixel(35));
			mChatImgShodow.setBackgroundResource(R.drawable.shape_chatpage_image_loading_mask);
			mChatImgShodow.setVisibility(View.GONE);
			mChatImageContent.addView(mChatImgShodow, chatImgShodowLayoutParams);

			LayoutParams imageProgressBarLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			imageProgressBarLayoutParams.addRule(CENTER_IN_PARENT);
			mImageProgressBar = new ImageMessageProgressBar(context);
			mImageProgressBar.setVisibility(View.GONE);
			mChatImageContent.addView(mImageProgressBar, imageProgressBarLayoutParams);

			mChatImg.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					final BottomDialogPage page = new BottomDialogPage(getContext());
					page.addCustomBtn("删除", true, new OnClickListener() {
						@Override
						public void onClick(View view) {
							page.onBack();

							deleteChatMsg(mMQTTChatMsg);
						}


					});
					AppContext.popup(page);
					return true;
				}
			});
			mChatImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mMQTTChatMsg != null) {
						File pathFile = null;
						if (!TextUtils.isEmpty(mMQTTChatMsg.img_thumb_path)) {
							pathFile = new File(mMQTTChatMsg.img_thumb_path);
						}
						if (pathFile != null && pathFile.exists()) {
							Bitmap inboxThumb = memoryCache.get(mMQTTChatMsg.msg_id);
							if (inboxThumb == null) {
								if (mFileLoader.isOnload(mMQTTChatMsg.msg_id)) { // 内存中无图片且文件仍在加载
									loadImage(true, mMQTTChatMsg);
								}
							}
						}
						// 打开大图
						openImageBrowser(mMQTTChatMsg);
					}
				}
			});
		}

		@Override
		public void setIcon(final Bitmap bitmap) {
			if (mMQTTChatMsg.owntype == 2) {
				mIconView.setKolVisibility(isReceiverKol ? View.VISIBLE : View.GONE);
			} else {
				mIconView.setKolVisibility(isClientKol ? View.VISIBLE : View.GONE);
			}
			mIconView.setImageBitmap(bitmap);
		}

		@Override
		public void dispalyTime(boolean isDisplay) {
			mTimeView.setVisibility(isDisplay ? View.VISIBLE : View.GONE);
		}

		@Override
		public void setMqttChatMsg(final MQTTChatMsg mMQTTChatMsg) {
			this.mMQTTChatMsg = mMQTTChatMsg;
			if (mMQTTChatMsg != null) {
				mIconView.setUserId(mMQTTChatMsg.owntype == 2 ? mReceiverID : mClientID);
				mTimeView.setTime(mMQTTChatMsg.time);
				int tempWidth = Utils.getRealPixel(100);
				int tempheight = Utils.getRealPixel(100);
				if (!TextUtils.isEmpty(mMQTTChatMsg.extra)) {
					int[] thumbSize = new int[2];
					getThumbSize(thumbSize, mMQTTChatMsg.extra);
					if (thumbSize[0] > 0 && thumbSize[1] > 0) {
						tempWidth = thumbSize[0];
						tempheight = thumbSize[1];
					}
				}
				ViewGroup.LayoutParams chatImgLayoutParams = mChatImg.getLayoutParams();
				chatImgLayoutParams.width = tempWidth;
				chatImgLayoutParams.height = tempheight;

				ViewGroup.LayoutParams shadowImgLayoutParams = mChatImgShodow.getLayoutParams();
				shadowImgLayoutParams.width = tempWidth;
				shadowImgLayoutParams.height = tempheight;

				// Looked up by img_thumb, the same key onLoadFinish uses.
				Bitmap inboxThumb = memoryCache.get(mMQTTChatMsg.img_thumb);
				// A download still running keeps overlay and bar visible, with saved progress if
				// any.
				if (mFileLoader.isOnload(mMQTTChatMsg.msg_id)) { // 文件仍在加载，显示进度
					mChatImgShodow.setVisibility(View.VISIBLE);
					mImageProgressBar.setVisibility(View.VISIBLE);
					if (mImageProgress.containsKey(mMQTTChatMsg.msg_id)) {
						mImageProgressBar.setProgress(mImageProgress.get(mMQTTChatMsg.msg_id).currentSize, mImageProgress.get(mMQTTChatMsg.msg_id).totalSize);
					}
				}
				// On a cache miss the row shows LOADING and starts the download.
				if (inboxThumb == null) {
					setMessageState(MessageState.LOADING);
					loadImage(false, mMQTTChatMsg);
				} else {
					mChatImg.setImageBitmap(inboxThumb);
				}
			}
		}

		@Override
		public void setMessageState(final MessageState state) {
			if (state == MessageState.NORMAL) { //正常
				mChatImgShodow.setVisibility(GONE);
				mImageProgressBar.setVisibility(View.GONE);
			} else if (state == MessageState.LOAD_FAIL) { //下载失败
				mChatImgShodow.setVisibility(GONE);
				mImageProgressBar.setVisibility(View.GONE);
			} else if (state == MessageState.LOADING) { //下载中
				mChatImgShodow.setVisibility(View.VISIBLE);
				mImageProgressBar.setVisibility(View.VISIBLE);
			} else {
				mChatImgShodow.setVisibility(GONE);
				mImageProgressBar.setVisibility(View.GONE);
			}
		}

		@Override
		public MQTTChatMsg getItemInfo() {
			return mMQTTChatMsg;
		}

		@Override
		public void onClick(View v) {
			if (mMQTTChatMsg != null) {
				File pathFile = null;
				if (!TextUtils.isEmpty(mMQTTChatMsg.img_thumb_path)) {
					pathFile = new File(mMQTTChatMsg.img_thumb_path);
				}
				if (pathFile != null && pathFile.exists()) {
					Bitmap inboxThumb = memoryCache.get(mMQTTChatMsg.msg_id);
					if (inboxThumb == null) {
						if (mFileLoader.isOnload(mMQTTChatMsg.msg_id)) { // 内存中无图片且文件仍在加载
							loadImage(true, mMQTTChatMsg);
						}
					}
				}
				// 打开大图
				openImageBrowser(mMQTTChatMsg);
			}
		}

		/**
		 * Caches the bitmap, hides the overlay and shows the image, or the placeholder when the
		 * bitmap is null.
		 */
		@Override
		public void onLoadFinish(final MQTTChatMsg info, final Bitmap bitmap) {
			if (info != null) {
				if (info.msg_id.equals(mMQTTChatMsg.msg_id)) {
					memoryCache.put(mMQTTChatMsg.img_thumb, bitmap);
					mChatImgShodow.setVisibility(View.GONE);
					mImageProgressBar.setVisibility(View.GONE);

					if (bitmap != null) {
						mChatImg.setImageBitmap(defaultPic);
						mChatImg.setImageBitmap(bitmap);
					} else {
						mChatImg.setImageBitmap(defaultPic);
					}
				}
			}
		}

		@Override
		public void onProgress(final MQTTChatMsg info, final int downloadedSize, final int totalSize) {
			if (info != null) {
				if (info.msg_id.equals(mMQTTChatMsg.msg_id)) {
					mChatImgShodow.setVisibility(View.VISIBLE);
					mImageProgressBar.setVisibility(View.VISIBLE);
					mImageProgressBar.setProgress(downloadedSize, totalSize);
				}
			}
		}

		@Override
		public void onProgressFinish(final MQTTChatMsg info) {
			if (info != null) {
				if (info.msg_id.equals(mMQTTChatMsg.msg_id)) {
					mChatImgShodow.setVisibility(View.GONE);
					mImageProgressBar.setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * Adapter over chatDataList that picks a row class by message type and owntype and reuses a
	 * recycled row only when it is already of the right class.
	 */
	public class ChatAdapter extends BaseAdapter {

		private Context context;

		public ChatAdapter(Context context) {
			this.context = context;
		}

		public static final int MEDIATYPE_TEXT_LEFT = 1;
		public static final int MEDIATYPE_TEXT_RIGHT = 2;

		public static final int MEDIATYPE_SOUND_LEFT = 3;
		public static final int MEDIATYPE_SOUND_RIGHT = 4;

		public static final int MEDIATYPE_IMAGE_LEFT = 5;
		public static final int MEDIATYPE_IMAGE_RIGHT = 6;

		public static final int MEDIATYPE_CARD_LEFT = 7;
		public static final int MEDIATYPE_CARD_RIGHT = 8;

		public static final int MEDIATYPE_LOCATION_LEFT = 9;
		public static final int MEDIATYPE_LOCATION_RIGHT = 10;

		public static final int MEDIATYPE_CONSULT_LEFT = 11;
		public static final int MEDIATYPE_CONSULT_RIGHT = 12;

		public static final int MEDIATYPE_NOTICE = 13;
		public static final int MEDIATYPE_TIPS = 14;
		public static final int MEDIATYPE_GOODS = 15;

		/**
		 * getItemViewType is not overridden, so BaseAdapter reports type 0 for every row and any
		 * recycled view can come back here; setConvertViewMsg checks the class before reusing.
		 */
		@Override
		public int getViewTypeCount() {
			return 15;
		}

		@Override
		public int getCount() {
			return chatDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Each row is bound from its message; the last one gets 60 pixels of bottom padding so it
		 * is not pressed against the input bar.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MQTTChatMsg msg = chatDataList.get(position);
			convertView = setConvertViewMsg(msg, convertView);
			if (convertView != null) {
				if (position == chatDataList.size() - 1) {
					convertView.setPadding(0, 0, 0, Utils.getRealPixel2(60));
				} else {
					convertView.setPadding(0, 0, 0, 0);
				}
			}
			return convertView;
		}

		/**
		 * Types without a row class get a blank view; for the others, a recycled view of the right
		 * class is rebound and anything else is replaced.
		 */
		private View setConvertViewMsg(MQTTChatMsg msg, View convertView) {
			int messageType = getMessageType(msg);
			// Types with no row class get an empty placeholder view.
			if (messageType == 0) {
				return new View(context);
			}
			// owntype 2 rows take the peer's icon; all others take the user's.
			Bitmap iconBitmap = msg.owntype == 2 ? mReceiverIcon : mClientIcon;
			boolean displayTime = displayTimeList.contains(msg.msg_id);
			// With no recycled view, a new row of the right class is built and bound.
			if (convertView == null) {
				convertView = newInstanceView(msg, messageType, displayTime, iconBitmap);
			} else {
				switch (messageType) {
					case MEDIATYPE_TEXT_LEFT:
						if (convertView instanceof TypeLeftText) {
							setMessage((TypeLeftText)convertView, displayTime, msg, iconBitmap);
						} else {
							convertView = newInstanceView(msg, messageType, displayTime, iconBitmap);
						}
						break;
					case MEDIATYPE_TEXT_RIGHT:
						if (convertView instanceof TypeRightText) {
							setMessage((TypeRightText)convertView, displayTime, msg, iconBitmap);
						} else {
							convertView = newInstanceView(msg, messageType, displayTime, iconBitmap);
						}
						break;
					case MEDIATYPE_SOUND_LEFT:
						if (convertView instanceof TypeLeftSound) {
							setMessage((TypeLeftSound)convertView, displayTime, msg, iconBitmap);
						} else {
							convertView = newInstanceView(msg, messageType, displayTime, iconBitmap);
						}
						break;
					case MEDIATYPE_SOUND_RIGHT:
						if (convertView instanceof TypeRightSound) {
							setMessage((TypeRightSound)convertView, displayTime, msg, iconBitmap);
						} else {
							convertView = newInstanceView(msg, messageType, displayTime, iconBitmap);
						}
						break;
					case MEDIATYPE_IMAGE_LEFT:
						if (convertView instanceof TypeLeftImage) {
							setMessage((TypeLeftImage)convertView, displayTime, msg, iconBitmap);
						} else {
							convertView = newInstanceView(msg, messageType, displayTime, iconBitmap);
						}
						break;
					case MEDIATYPE_IMAGE_RIGHT:
						if (convertView instanceof TypeRightImage) {
							setMessage((TypeRightImage)convertView, displayTime, msg, iconBitmap);
						} else {
							convertView = newInstanceView(msg, messageType, displayTime, iconBitmap);
						}
						break;
					case MEDIATYPE_CONSULT_LEFT:
						if (convertView instanceof TypeLeftConsult) {
							setMessage((TypeLeftConsult)convertView, displayTime, msg, iconBitmap);
						} else {
							convertView = newInstanceView(msg, messageType, displayTime, iconBitmap);
						}
						break;
					case MEDIATYPE_CONSULT_RIGHT:
						if (convertView instanceof TypeRightConsult) {
							setMessage((TypeRightConsult)convertView, displayTime, msg, iconBitmap);
						} else {
							convertView = newInstanceView(msg, messageType, displayTime, iconBitmap);
						}
						break;
				}
			}
			return convertView;
		}

		/**
		 * Builds and binds a row for the type and tags it with the type number; an unknown type
		 * returns null.
		 */
		private View newInstanceView(MQTTChatMsg msg, int messageType, boolean displayTime, Bitmap iconBitmap) {
			View convertView = null;
			switch (messageType) {
				case MEDIATYPE_TEXT_LEFT:
					convertView = new TypeLeftText(context);
					setMessage((TypeLeftText)convertView, displayTime, msg, iconBitmap);
					break;
				case MEDIATYPE_TEXT_RIGHT:
					convertView = new TypeRightText(context);
					setMessage((TypeRightText)convertView, displayTime, msg, iconBitmap);
					break;
				case MEDIATYPE_SOUND_LEFT:
					convertView = new TypeLeftSound(context);
					setMessage((TypeLeftSound)convertView, displayTime, msg, iconBitmap);
					break;
				case MEDIATYPE_SOUND_RIGHT:
					convertView = new TypeRightSound(context);
					setMessage((TypeRightSound)convertView, displayTime, msg, iconBitmap);
					break;
				case MEDIATYPE_IMAGE_LEFT:
					convertView = new TypeLeftImage(context);
					setMessage((TypeLeftImage)convertView, displayTime, msg, iconBitmap);
					break;
				case MEDIATYPE_IMAGE_RIGHT:
					convertView = new TypeRightImage(context);
					setMessage((TypeRightImage)convertView, displayTime, msg, iconBitmap);
					break;
				case MEDIATYPE_CONSULT_LEFT:
					convertView = new TypeLeftConsult(context);
					setMessage((TypeLeftConsult)convertView, displayTime, msg, iconBitmap);
					break;
				case MEDIATYPE_CONSULT_RIGHT:
					convertView = new TypeRightConsult(context);
					setMessage((TypeRightConsult)convertView, displayTime, msg, iconBitmap);
					break;
			}
			if (convertView != null) {
				convertView.setTag(messageType);
			}
			return convertView;
		}

		/**
		 * The order matters: setIcon reads the message stored by setMqttChatMsg. sendStatus 0
		 * becomes SEND_FAIL and 2 becomes SENDING; any other value, including 1, gives NORMAL.
		 */
		private void setMessage(BaseAction baseAction, boolean displayTime, MQTTChatMsg msg, Bitmap iconBitmap) {
			baseAction.dispalyTime(displayTime);
			baseAction.setMqttChatMsg(msg);
			baseAction.setIcon(iconBitmap);
			MessageState messageState = MessageState.NORMAL;
			switch (msg.sendStatus) {
				case 0:
					messageState = MessageState.SEND_FAIL;
					break;
				case 2:
					messageState = MessageState.SENDING;
					break;
			}
			baseAction.setMessageState(messageState);
		}

		/**
		 * text, sound and image map to left or right by owntype (2 is left); any other type, such
		 * as "file", returns 0 and gets a blank row.
		 */
		private int getMessageType(MQTTChatMsg msg) {
			int messageType = 0;
			if (msg.type.equals("text")) {
				messageType = msg.owntype == 2 ? MEDIATYPE_TEXT_LEFT : MEDIATYPE_TEXT_RIGHT;
			} else if (msg.type.equals("sound")) {
				messageType = msg.owntype == 2 ? MEDIATYPE_SOUND_LEFT : MEDIATYPE_SOUND_RIGHT;
			} else if (msg.type.equals("image")) {
				messageType = msg.owntype == 2 ? MEDIATYPE_IMAGE_LEFT : MEDIATYPE_IMAGE_RIGHT;
			}
			return messageType;
		}
	}
}
