package com.velrivex.common.circlechat;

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
import com.velrivex.common.chatpage.ChooseMoreList;
import com.velrivex.common.chatpage.EmotIconPage;
import com.velrivex.common.chatpage.FileLoader;
import com.velrivex.common.chatpage.HandlerHelper;
import com.velrivex.common.chatpage.MemoryCache;
import com.velrivex.common.chatpage.MessageManager;
import com.velrivex.common.chatpage.PullToRefreshListView;
import com.velrivex.common.chatpage.UserInfoLoader;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.friendpage.OnSmileyItemChooseListener;
import com.velrivex.common.friendpage.OnSomethingClickListener;
import com.velrivex.common.gifview.GifLoader;
import com.velrivex.common.mqtt_v2.MQTTChat;
import com.velrivex.common.mqtt_v2.MQTTConnection;
import com.velrivex.common.mqtt_v2.entity.MQTTChatMsg;
import com.velrivex.common.mqtt_v2.entity.MQTTChatUser;
import com.velrivex.common.mqtt_v2.utils.Recorder;
import com.velrivex.common.photopicker.ImageStore;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.ctrls.RecordView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.utils.ListViewImgLoader;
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
import android.widget.Toast;
import com.velrivex.common.emoji.EmojiInfo;
import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.GroupChatDBManager;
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import com.velrivex.common.chatpage.UserDBTools;
import com.velrivex.common.mqtt_v2.MQTTChatMsgDb;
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
import com.velrivex.common.chatpage.MessageProgressBar;
import com.velrivex.common.gifview.GifResource;
import com.velrivex.common.gifview.GifView;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.utils.JSONQuery;
import java.io.FileOutputStream;
import java.util.Locale;
import android.graphics.drawable.AnimationDrawable;
import com.velrivex.common.chatpage.ChatConsultLayout;
import com.velrivex.ctrls.BottomDialogPage;
import android.view.ViewGroup;
import com.velrivex.common.linktextview1.ClickSpanBuilder;
import android.graphics.Color;
import com.velrivex.common.chatpage.ImageMessageProgressBar;
import android.widget.BaseAdapter;

/**
 * The whole view tree is built in code by init from the constructor; the adapter keeps no data of
 * its own and reads the page's fields, so any change to those lists must be followed by
 * notifyDataSetChanged on the handler thread.
 */
public class CircleChatPage extends BasePage{
    private static final String TAG = "ChatPage";

    /**
     * Message code sent by mRecordListener.onAmplitudeChanged and handled by mhandler, which turns
     * it into a level on the record view.
     */
    private static final int CHANGE_ANIM_BG = 1;
    private static final String TITLE_COPY = "复制";
    private static final String TITLE_PASTE = "粘贴";
    /**
     * Popup modes stored in current_type and compared as plain numbers in
     * mPopupwindowClicklistener: 1 copies mcopyCotent to the clipboard, 2 appends the clipboard
     * text to the input box.
     */
    private static final int TYPE_COPY = 1;
    private static final int TYPE_PASTE = 2;

    /**
     * Request code for the camera intent; the launch and onActivityResult_2 both use the literal
     * 99, which has the same value, so a change here must be made in both places too.
     */
    private static final int CAMERA_REQUEST_CODE = 99;
	
	private final int imageMaxWidth = 564/2;
	private final int imageMinWidth = 200/2;
	private final int imageMaxHeight = 564/2;
	private final int imageMinHeight = 200/2;
	/**
	 * Group id set by setGroupId; it is copied into mReceiverID, so the two fields always name the
	 * same chat for database lookups, MessageManager and MQTTChat listeners.
	 */
	private String mGroupId;
    /**
     * Logged-in user id; right-side rows give it to their IconView, so tapping one's own avatar
     * opens one's own zone.
     */
    private String mClientID;
	private String mReceiverID;
    /**
     * Target .spx file of the take in progress, made by getSoundFileName in recordSound and stored
     * in the placeholder message's sound_path.
     */
    private String mRecordPath;
    /**
     * Avatar bitmaps handed to rows by owntype in setConvertViewMsg; both start as the default
     * member icon, mClientIcon is swapped for the downloaded avatar by setUserIcon, and onClose
     * recycles both and sets them to null.
     */
    private Bitmap mClientIcon;
    private Bitmap mReceiverIcon;
    private String mClientIconURL;
    private String mReceiverIconURL;
	
	/**
	 * Recording flags: mCancelRecord marks a take that was cancelled or discarded, isTooShort one
	 * under a second, noPermission a failed microphone start, and mTimeOut that the recorder hit
	 * its limit and already stopped itself; onDown clears all four at the start of each press.
	 */
	private boolean mCancelRecord, isTooShort=false, noPermission=false, mTimeOut=false;
	
	/**
	 * Anchor time in seconds for server history; it is taken once, when still 0, from the first
	 * shown message of type text, image, sound or file, and later pages keep it and advance with
	 * offset instead.
	 */
	private long time = 0;

    /**
     * Number of server history messages already fetched; passed as the paging offset and raised by
     * each page's size.
     */
    private int offset;
	
	/**
	 * History page size: local reads request twice this many records, drop non-group ones and keep
	 * the newest historyMsgSize; a local page shorter than this switches later pulls to the
	 * server.
	 */
	private int historyMsgSize = 10;
	
	private int historyIndex = 1;
	/**
	 * Popup mode chosen in showCopyPopupWindow and read by mPopupwindowClicklistener when the
	 * popup is tapped.
	 */
	private int current_type;
	/**
	 * Decide whether the badge in IconView is shown: isReceiverKol for rows with owntype 2,
	 * isClientKol for the rest; isClientKol is true only when Configure.getKOL() returns "1".
	 */
	private boolean isReceiverKol = false;
	private boolean isClientKol = false;
	
	/**
	 * Recorder callbacks; they may run off the UI thread, so each one hands its view work to
	 * mhandler instead of touching views directly.
	 */
	private AudioRecordHandler.OnRecordListener mRecordListener = new AudioRecordHandler.OnRecordListener() {
		@Override
		public void onAmplitudeChanged(int amplitude) {
			Message msg = new Message();
			msg.what = CHANGE_ANIM_BG;
			// Scales the amplitude to a small level: 2000 * 60 / 16000 = 7. The handler draws only
			// levels 3 to 10, which by this formula are amplitudes from 800 to 2933.
			msg.arg1 = amplitude * 60 / 16000;
			
			mhandler.sendMessage(msg);
		}
		
		@Override
		public void onTimeout() {
			// Set before the stop is posted, so onUp, onDelete and onStop see that this take
			// already ended and skip their own stop or cancel.
			mTimeOut = true;
			// stopRecord touches views and may send, so it runs through the handler rather than on
			// the recorder's thread.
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
					// Only attached children are scanned; the row of the recording message is
					// updated if it is on screen, and the new soundLength stored in the message is
					// picked up when a row is bound later.
					int count = mListview.getChildCount();
					for (int i = 0; i < count; i++) {
						View v = mListview.getChildAt(i);
						if (v instanceof SoundAction && v instanceof BaseAction) {
							BaseAction item = (BaseAction) v;
							MQTTChatMsg currentMsg = item.getItemInfo();
							if (currentMsg != null) {
								// A row matches when its message's sound_path equals the path of
								// the placeholder made by recordSound.
								if (!TextUtils.isEmpty(currentMsg.sound_path) && currentMsg.sound_path.equals(mRecordingChatMsg.sound_path)) {
									// The length is written into the message object itself, so
									// rebinding shows the same value.
									currentMsg.soundLength = (int)length;
									((SoundAction)v).updateSoundLength(currentMsg.soundLength);
									// While the finger is still down and the take is past 50, the
									// timeout warning fades in once; stopRecord and cancelRecord
									// fade it out again.
									if(isDown && length > 50) {
										if (mTimeoutToast.getVisibility() == View.GONE){
											mTimeoutToast.setVisibility(View.VISIBLE);
											mTimeoutToast.clearAnimation();
											mTimeoutToast.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_alpha_in));
										}
									}
									// At most one row can hold the recording message, so the scan
									// ends at the first match.
									return;
								}
							}
						}
					}
				}
			});
		}
	};
    /**
     * A new Recorder is made for every press in recordSound, so this always refers to the latest
     * take.
     */
    private Recorder mRecorder;
	/**
	 * Placeholder sound message added to the list when recording starts; stopRecord fills in the
	 * final length and sends it, cancelRecord removes it from chatDataList.
	 */
	private MQTTChatMsg mRecordingChatMsg;
	
	private PullToRefreshListView mListview;
	private ChatAdapter mChatAdapter;
	/**
	 * The emoji page and the record view are made lazily on first use, so code that touches
	 * mEmojiPage or mRecordView checks for null or creates them first.
	 */
	private EmotIconPage mEmojiPage;
	private MPhotoPickerPage mPhotoPickerPage;
	private ChooseMoreList mChooseMoreBar;
	private RecordView mRecordView;
	private EditText mEditText;
	private TextView mSendBtn;
    private LinearLayout mInputTextBar;
    private ImageView mEmojibtn;
    private ImageView mEmojiChangeKeyboardbtn;
	private ImageView mRecordChangeBtn;
	private ImageView mRecordKeyboardBtn;
    private ImageView mMoreBtn;
    private ImageView mMoreCancelBtn;
	private TextView mReceiverIDTv;
    private TextView shieldBtn;

    private RelativeLayout mTopBar;
    private RelativeLayout mBtmContent;
    private RelativeLayout mBtmBarContent;
	private RelativeLayout mBtmBarBlackUserShroud;
	private LinearLayout mTimeoutToast;
    private FrameLayout mReportDialog;
    /**
     * Used by closeKeyboard and openKeyboard; fetched once in init.
     */
    private InputMethodManager imm;
    /**
     * Set true by onSizeChanged when the page gets shorter, which is taken to mean the soft
     * keyboard opened; closeKeyboard clears it at once without waiting for the resize.
     */
    private boolean KeyboardOnshow;
    private float down_y;
	
	/**
	 * A new PopupWindow is built on every showCopyPopupWindow call; the click listener dismisses
	 * whichever one this field holds.
	 */
	private PopupWindow mPopupWindow;
	
	private CharSequence mcopyCotent;
	private ImageView mBackBtn;
	private ImageView mTopMoreBtn;

    /**
     * Array given to the image browser; getImageListIndex rebuilds it from imagesList each time an
     * image is opened.
     */
    private ImageStore.ImageInfo[] mImgs;
	private String name;
	private boolean isBlackUser;
	/**
	 * True after onStop until onStart or onResume; while set, every received group message also
	 * refreshes the IM notification.
	 */
	private boolean isStop;
	
	/**
	 * Set from the record view's onDown until onUp, onDelete or onStop; while set, the page's
	 * touch listener and the list's dispatchTouchEvent consume touches and mOnClickListener
	 * ignores clicks, so nothing else reacts during a hold.
	 */
	private boolean lockOnClick = false;
    private String shieldToastText = "拉黑";
	
	/**
	 * True between the record view's onDown and onUp or onDelete; onRecordLengthChanged,
	 * openRecordPage and onStop read it to know a take is still held.
	 */
	private boolean isDown = false;
    private boolean autoReceiveMsg = false;
	
	/**
	 * Block state of the receiver, read from the user record in initGroupInfo and updated by
	 * AFTER_BLACK_CHANGED events that name mReceiverID.
	 */
	private boolean mShielded = false;
	
	/**
	 * One player shared by all sound rows, so starting one message stops any other; rows compare
	 * its current file with their own path to decide whether to show the playing animation when
	 * bound.
	 */
	private SpeexPlayer mSoundPlayer = new SpeexPlayer();
	
	private FileLoader mFileLoader;
	/**
	 * Handler bound to this page; callbacks from network, recorder and loader threads post through
	 * it so view updates run on its thread, and onClose removes its pending callbacks.
	 */
	private HandlerHelper mhandler = new HandlerHelper(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// CHANGE_ANIM_BG is the only message code handled here.
			switch (msg.what) {
			case CHANGE_ANIM_BG:
				if (!mCancelRecord) {
					if (mRecordView != null) {
						// Levels outside 3 to 10 are dropped, leaving the previous level on
						// screen; nothing is drawn after the take was cancelled.
						if(msg.arg1 > 2 && msg.arg1 <= 10){
							mRecordView.isRecording(true, msg.arg1);
						}
					}
				}
				break;
			}
		}
	};
	
	/**
	 * Prefix that marks a path as remote; sound rows will not play such a path, left sound rows
	 * download it on bind, and getImageListIndex tests thumbnails with it.
	 */
	private String NET_HEAD = "http";
	/**
	 * Thumbnail bitmaps for image rows keyed by img_thumb, so rebinding a row skips the loader;
	 * cleared in onClose.
	 */
	private MemoryCache memoryCache = new MemoryCache();
	
	/**
	 * File the camera was told to write to; onActivityResult_2 sends it when the result is OK and
	 * the file exists.
	 */
	private String mImageCachePath = null;
	/**
	 * Placeholder shown in image rows until their thumbnail loads or when a load gives no bitmap;
	 * recycled in onClose.
	 */
	private Bitmap defaultPic = BitmapFactory.decodeResource(this.getResources(), R.drawable.defaultpic);

    /**
     * Keeps getHistoryFromServer from starting a second fetch; set on the calling thread and
     * cleared at the end of the worker thread.
     */
    private boolean isGettingHistory;
	/**
	 * Updated by the scroll listener: true when the list is within two items of its end, so queued
	 * and late-loaded messages scroll the list only if the user was already near the bottom.
	 */
	private boolean scrollToBtm = false;
    /**
     * Set once the server returns an empty page; after that a pull only shows the toast and ends
     * the refresh.
     */
    private boolean pullAll;
	private boolean hasUnRead = false;
	/**
	 * Switches pull-to-refresh from the local database to the server; set when local history comes
	 * back shorter than historyMsgSize or empty.
	 */
	private boolean historyFromServer = false;
	private boolean registerListener = false;
	/**
	 * Gap in seconds beyond which a message gets a time header; 240 seconds is four minutes.
	 */
	private long intervalTime = 240;
	/**
	 * msg_ids whose row shows a TimeView; the adapter tests membership when binding. Ids are only
	 * ever added here, and a message can be added more than once.
	 */
	private ArrayList<String> displayTimeList = new ArrayList<String>();
	
	/**
	 * Backing list of ChatAdapter, oldest first; changed on the handler thread, and
	 * getHistoryFromLocal replaces the list object itself, so code must read the field each time
	 * rather than keep a reference.
	 */
	private ArrayList<MQTTChatMsg> chatDataList = new ArrayList<MQTTChatMsg>();
	
	/**
	 * Image messages in browsing order; openImageBrowser builds mImgs from it and finds the tapped
	 * message's index.
	 */
	private ArrayList<MQTTChatMsg> imagesList = new ArrayList<MQTTChatMsg>();
	
	/**
	 * Received messages waiting for mShowRunnable to move them into chatDataList.
	 */
	private ArrayList<MQTTChatMsg> notifyQueen = new ArrayList<MQTTChatMsg>();
	
	/**
	 * Member profiles keyed by user id; setMessage fills an entry from the local user database the
	 * first time a sender is seen, and mNetAccessListener replaces it when server data arrives.
	 */
	private HashMap<String, GroupChatUser> groupChatUserDatas = new HashMap<String, GroupChatUser>();
	/**
	 * Last known byte counts per msg_id for image transfers, so a row bound in the middle of a
	 * transfer can restore its bar; entries are removed when a transfer finishes.
	 */
	private HashMap<String, ImageProgressData> mImageProgress = new HashMap<String, ImageProgressData>();

    /**
     * Downloads the user's and the group's avatars in setUserIcon; consult rows also receive it,
     * and onClose calls stopAll.
     */
    private DnImg mDnImg = new DnImg();
	
	/**
	 * Shared by all GifItem rows; onClose stops everything it still plays.
	 */
	private GifLoader mGifLoader = new GifLoader();
    /**
     * Loads member avatars into rows in setMessage, keyed by the row's hashCode.
     */
    private ListViewImgLoader mListViewImgLoader = new ListViewImgLoader();

    /**
     * Created on the first call of showGroupUnsubedDialgo; because it is never reset, the dialog
     * is built and shown at most once per page.
     */
    CustomGenericDialog groupUnsubedDialog;
	
	/**
	 * Reused DEL key-down event fed to the input box so the emoji page's delete button deletes the
	 * same way the keyboard's delete key does.
	 */
	private final KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
	
	/**
	 * Dims a pressed button to half opacity and restores it on up, cancel or outside; returning
	 * false leaves the click listener working.
	 */
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				v.setAlpha(0.5f);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				v.setAlpha(1);
				break;
			}
			return false;
		}
	};
	
	/**
	 * When the group list changes and checkGroupSubed is false for this group, shows
	 * groupUnsubedDialog; quit or remove requests close the page.
	 */
	private Event.OnEventListener mEventListener = new Event.OnEventListener() {
		@Override
		public void onEvent(EventId eventId, Object[] params) {
			if(eventId == EventId.GROUP_CHAT_CHANGED) {
				if(!GroupChatDBManager.getInstance().checkGroupSubed(mGroupId)) {
					showGroupUnsubedDialgo();
				}
			} else if(eventId == EventId.REQ_QUIT_CIRCLE_CHAT || eventId == EventId.REQ_REMOVE_CIRCLE_CHAT) {
				// 关页会移除本监听, 不能在 Event 遍历监听时进行
				mhandler.postRunnable(new Runnable() {
					@Override
					public void run() {
						// Posted rather than called directly because closing the page removes this
						// listener, which the existing note says must not happen while Event walks
						// its listeners.
						AppContext.close(CircleChatPage.this);
					}
				});
			}
		}
	};
	
	/**
	 * Emoji picks go into the input box; nothing is sent until a send button is pressed.
	 */
	private OnSmileyItemChooseListener mEmojiOnItemChooseListener = new OnSmileyItemChooseListener() {
		@Override
		public void onItemChoose(EmojiInfo info) {
			// Inserts the chosen code at the cursor and re-parses all text so codes show as emoji.
			// Example: text "abcd" with the cursor at 2 and a three-character code gives "ab" +
			// code + "cd", and the cursor is placed at 2 + 3 = 5, just after the code.
			int pos = mEditText.getSelectionEnd();
			Editable msg = mEditText.getText();
			if (pos < msg.length()) {
				mEditText.setText(new SmileyParser(getContext()).replaceEmoji(msg.subSequence(0, pos) + info.resName + msg.subSequence(pos, msg.length()), 50));
				mEditText.setSelection(info.resName.length() + pos);
			} else {
				// Cursor at the end: append the code and move the cursor to the new end.
				mEditText.setText(new SmileyParser(getContext()).replaceEmoji(mEditText.getText() + info.resName, 50));
				mEditText.setSelection(mEditText.getText().length());
			}
		}
		
		@Override
		public void onClickDel() {
			String msg = mEditText.getText().toString();
			// Sends DEL only when there is text, so an empty box gets no key event.
			if (msg != null && msg.length() > 0) {
				mEditText.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
			}
		}
	};
	
	/**
	 * A GIF pick sends at once as a "text" message whose content is the GIF's code; text rows
	 * later turn that code back into an animation through SmileyParser.getGifResId.
	 */
	private OnSmileyItemChooseListener mGifOnItemChooseListener = new OnSmileyItemChooseListener() {
		@Override
		public void onItemChoose(EmojiInfo info) {
			// The send happens only when ViewOnClickAction.viewOnClick returns true for this
			// item's id.
			if(ViewOnClickAction.viewOnClick(R.integer.聊天页_聊天窗口_表情_发形象物表情)) {
				MQTTChatMsg mMsg = new MQTTChatMsg();
				// Seconds, the unit that intervalTime, timeCorrelation and TimeView.setTime
				// expect.
				mMsg.time = System.currentTimeMillis() / 1000;
				mMsg.sender = Configure.getLoginUid();
				mMsg.to = "group";
				mMsg.txt_content = info.resName;
				mMsg.peer = mGroupId;
				mMsg.userId = mReceiverID;
				mMsg.from = "client";
				mMsg.type = "text";
				mMsg.msg_id = MQTTChat.getInstance().buildMsgId();
				
				// Other members' rows fall back to the nickname in this JSON when their stored
				// profile has no name; a JSON error only skips the fields.
				JSONObject json = new JSONObject();
				try {
					json.put("nickname", Configure.getNickname());
					json.put("avatar", Configure.getUserIcon());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				mMsg.extra = json.toString();
				
				// The message is listed before it is sent; MessageManager's finish callback later
				// marks its row sent or failed by msg_id.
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
	 * Progress and result of outgoing messages; the row work is posted to mhandler because these
	 * calls may come from a worker thread.
	 */
	private MessageManager.SendMsgListener mSendMsgListener = new MessageManager.SendMsgListener() {
		@Override
		public void onWriteProgress(final MQTTChatMsg info, final int totalSize, final int writedSize) {
			// Progress with every byte written is ignored; finish handles the end of the transfer.
			if (totalSize > writedSize) {
				mhandler.postRunnable(new Runnable() {
					@Override
					public void run() {
						int size = mListview.getChildCount();
						for (int i = 0; i < size; i++) {
							View v = mListview.getChildAt(i);
							if (v instanceof BaseAction && v instanceof ImageAction) {
								final ImageProgressData data = new ImageProgressData();
								data.currentSize = writedSize;
								data.totalSize = totalSize;
								// The entry is keyed by the message being sent and written inside
								// the loop, so it is recorded only while at least one image row is
								// attached.
								mImageProgress.put(info.msg_id, data);
								
								BaseAction item = (BaseAction) v;
								MQTTChatMsg msg = item.getItemInfo();
								// Only the row showing this very image message gets the progress,
								// then the scan stops.
								if (info != null && info.type.equals("image") && info.msg_id.equals(msg.msg_id)){
									if (v instanceof ImageAction) {
										((ImageAction)v).onProgress(info, writedSize, totalSize);
									}
									return;
								}
							}
						}
					}
				});
			}
		}
		@Override
		public void onReadProgress(final MQTTChatMsg info, final int totalSize, final int writedSize) { }
		@Override
		public void finish(final MQTTChatMsg info, final boolean success) {
			// The stored progress is dropped first, so rows bound after this point do not restore
			// a bar.
			mImageProgress.remove(info.msg_id);
			
			mhandler.postRunnable(new Runnable() {
				@Override
				public void run() {
					int size = mListview.getChildCount();
					
					for (int i = 0; i < size; i++) {
						View v = mListview.getChildAt(i);
						if (v instanceof BaseAction) {
							MQTTChatMsg msg = ((BaseAction)v).getItemInfo();
							if(msg!=null&&info!=null){
								if (!TextUtils.isEmpty(info.msg_id) && info.msg_id.equals(msg.msg_id)) {
									BaseAction action = (BaseAction) v;
									
									// sendStatus in chatDataList becomes 0 on failure or 1 on
									// success, so rows bound later show the same state as the
									// attached row updated here.
									if (!success) {
										updateStatus(info.msg_id, 0);
										PLog.out("ChatPage", "发送失败 :");
										action.setMessageState(MessageState.SEND_FAIL);
									} else {
										updateStatus(info.msg_id, 1);
										PLog.out("ChatPage", "发送成功:");
										action.setMessageState(MessageState.NORMAL);
									}
								}
							}
						}
					}
				}
			});
		}
	};
	
	/**
	 * Profile results from UserInfoLoader: a record with the group's id updates the title, any
	 * other id is cached as a member in groupChatUserDatas and the list is redrawn.
	 */
	private UserInfoLoader.NetAccessListener mNetAccessListener = new UserInfoLoader.NetAccessListener () {
		@Override
		public void onGetUserInfo(MQTTChatUser user) {
			final MQTTChatUser users = user;
			boolean needRefreshList = false;
			boolean needRefreshTitle = false;
			// mReceiverID equals mGroupId, so the group's own record takes the title branch, which
			// then checks against mReceiverID.
			if (users.id.equals(mGroupId)) {
				needRefreshTitle = true;
			} else {
				needRefreshList = true;
			}
			
			if (needRefreshList) {
				GroupChatUser groupChatUser = new GroupChatUser();
				groupChatUser.mqttChatUser = user;
				groupChatUser.updatedFromServer = true;
				groupChatUserDatas.put(user.id, groupChatUser);
				
				mhandler.postRunnable(new Runnable() {
					@Override
					public void run() {
						mChatAdapter.notifyDataSetChanged();
					}
				});
			}
			if (needRefreshTitle) {
				mhandler.postRunnable(new Runnable() {
					@Override
					public void run() {
						// A name is used only when it is non-empty and not the literal text
						// "null"; otherwise the raw id is shown.
						if (users != null && users.id.equals(mReceiverID) && users.name != null && !"null".equals(users.name) && mReceiverIDTv != null && users.name.length() > 0) {
							mReceiverIDTv.setText(users.name);
						} else if (users != null && users.id.equals(mReceiverID) && mReceiverIDTv != null) {
							mReceiverIDTv.setText(users.id);
						}
					}
				});
			}
		}

		@Override
		public void onGetLocalIcon(String userId, String localIcon) {}
	};
	
	/**
	 * Live and history messages from MQTTChat for this chat id, as registered in initMQTTChat.
	 */
	private MQTTChat.OnReceiveListener mOnReceiveListener = new MQTTChat.OnReceiveListener() {
		@Override
		public void onReceivedMsg(MQTTChatMsg msg) {
			Log.d("cgfstag","onReceivedMsg");
			// Only group messages of known types go into the list.
			if (isGroupChatMsg(msg)) {
				// While the page is stopped the notification is refreshed as well, since the list
				// is not in view.
				if (isStop) {
					NotificationShowManager.getInstance().updateImMsgNotification(false);
				}
				addReceiveChatItemMsg(msg);
			}
		}
		
		@Override
		public void onReceivedHistoryMsg(MQTTChatMsg[] msgs) {
			Log.d("cgfstag","onReceivedHistoryMsg");
			// History batches are marked read; messages with a sound_url are handed to
			// mFileLoader.loadSound instead of being listed at once, the rest go through the
			// normal receive path.
			if (msgs != null && msgs.length > 0) {
				for (int i = 0; i < msgs.length; i++) {
					if (isGroupChatMsg(msgs[i])) {
						msgs[i].readStatus = 1;
						if (TextUtils.isEmpty(msgs[i].sound_url)) {
							addReceiveChatItemMsg(msgs[i]);
						} else {
							mFileLoader.loadSound(msgs[i], MQTTChat.getInstance().getDBDir());
						}
					}
				}
				// The whole batch, including messages that were filtered out, is written back on a
				// background thread so read flags persist.
				updateDB(msgs);
			}
		}
	};
	
	private MQTTConnection.ConnectListener mConnectListener = new MQTTConnection.ConnectListener() {
		@Override
		public void onConnecting() { }
		@Override
		public void onAutoReconnecting() { }
		@Override
		public void onConnected(boolean autoReconnected) { }
		@Override
		public void onAutoReconnected(boolean autoReconnected) { }
		@Override
		public void onConnectLost(boolean forceOffline) { }
	};
	
	/**
	 * Tap on the copy or paste popup; it dismisses the popup first, then acts on current_type.
	 */
	private View.OnClickListener mPopupwindowClicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mPopupWindow.dismiss();
			
			@SuppressWarnings("deprecation")
			ClipboardManager cmb = (ClipboardManager)(getContext().getSystemService(Activity.CLIPBOARD_SERVICE));
			// Mode 1 puts mcopyCotent on the clipboard; mode 2 appends the clipboard text to the
			// input, re-parses emoji codes and leaves the cursor at the end.
			if(current_type == 1) {
				if(mcopyCotent != null) {
					cmb.setText(mcopyCotent);
				}
			} else if(current_type == 2){
				if (mEditText != null) {
					StringBuffer chars = new StringBuffer();
					chars.append(mEditText.getText());
					chars.append(cmb.getText());
					mEditText.setText(new SmileyParser(getContext()).replaceEmoji(chars, 50));
					mEditText.setSelection(mEditText.getText().length());
				}
			}
		}
	};
	
	/**
	 * Keeps the emoji page's send button enabled only while the input has at least one character;
	 * whitespace counts here, unlike the watcher that shows mSendBtn.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.toString().length() > 0) {
				if(mEmojiPage != null) {
					mEmojiPage.setSendBtnSendable(true);
				}
			} else {
				if(mEmojiPage != null) {
					mEmojiPage.setSendBtnSendable(false);
				}
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void afterTextChanged(Editable e) {
		}
	};
	
	private PullToRefreshListView.ScrollListener mOnScrollListener = new PullToRefreshListView.ScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) { }
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Example: 30 items, first visible 20, 8 visible gives 20 + 8 + 2 = 30 >= 30, so the
			// list counts as at the bottom.
			if (visibleItemCount + firstVisibleItem + 2 >= totalItemCount) {
				scrollToBtm = true;
			} else {
				scrollToBtm = false;
			}
		}
	};
	
	/**
	 * Pulling down loads older messages from the database until historyFromServer is set, and from
	 * the server after that.
	 */
	private PullToRefreshListView.PullToRefreshListener mPullToRefreshListener = new PullToRefreshListView.PullToRefreshListener() {
		@Override
		public void needToRefresh() {
			if(historyFromServer) {
				getHistoryFromServer();
			} else {
				getHistoryFromLocal();
			}
		}
	};
	
	/**
	 * Assigned in an instance initializer block further down, which runs before the constructor
	 * body and so before init uses it.
	 */
	private ChooseMoreList.OnItemChooseListener mOnItemChooseListener;
	/**
	 * One handler for the input bar buttons, the top bar and the shroud; it does nothing while
	 * lockOnClick is set.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!lockOnClick) {
				if (v == mRecordChangeBtn) {
					if(mRecordView == null){
						addRecordPage();
					}
					// The record button toggles the panel, creating it first on the first press.
					openRecordPage(mRecordView.getVisibility() != View.VISIBLE);
				} else if (v == mRecordKeyboardBtn) {
					// Closing a panel and then opening the keyboard; openKeyboard only toggles
					// input when KeyboardOnshow is false.
					openRecordPage(false);
					openKeyboard();
				} else if (v == mMoreBtn) {
					openChooseMoreBar(mChooseMoreBar.getVisibility() != View.VISIBLE);
				} else if (v == mMoreCancelBtn) {
					openChooseMoreBar(false);
					openKeyboard();
				} else if (v == mSendBtn) {
					String contant = mEditText.getText().toString();
					// Text over 1000 characters is refused with a toast and stays in the box;
					// empty text only clears the box.
					if(!TextUtils.isEmpty(contant) && contant.length() > 1000) {
						DialogUtils.showToast(getContext(), "字数超过限制", Toast.LENGTH_SHORT, 0);
					} else {
						if (!TextUtils.isEmpty(contant)) {
							MQTTChatMsg mMsg = new MQTTChatMsg();
							mMsg.time = System.currentTimeMillis() / 1000;
							mMsg.sender = Configure.getLoginUid();
							mMsg.to = "group";
							mMsg.txt_content = contant;
							mMsg.peer = mGroupId;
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
							
							// Shown first, then the box is cleared and the message sent, the same
							// order as the GIF and emoji-page senders.
							addChatItemMsg(mMsg, true);
							mEditText.setText("");
							sendMsg(mMsg);
						} else {
							mEditText.setText("");
						}
					}
				} else if (v == mEmojibtn) {
					if(mEmojiPage == null){
						addEmojiPage();
					}
					openEmojiPage(mEmojiPage.getVisibility() != View.VISIBLE);
				}else if (v == mEmojiChangeKeyboardbtn) {
					openEmojiPage(false);
					openKeyboard();
				} else if (v == mBackBtn){
					// The net listener is removed before leaving; onClose removes it too.
					UserInfoLoader.removeNetAccessListener(mNetAccessListener);
					((Activity)getContext()).onBackPressed();
				} else if (v == mBtmBarBlackUserShroud) {
					// The shroud shows its dialog only when isBlackUser is true.
					if(isBlackUser){
						AlertDialog.Builder dialog = com.velrivex.common.friendpage.DialogUtils.getAlertDialog(getContext(), false);
						dialog.setMessage("\n你已屏蔽"+mReceiverIDTv.getText()+"的消息,消息无法发送\n");
						dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}
				}else if (v == mTopMoreBtn){
					// Finds this group's code in the subscribed group list; the manager page opens
					// only when a non-empty code was found.
					ArrayList<GroupChatDBManager.GroupChatInfo> list = GroupChatDBManager.getInstance().getGroupChatList();
					String code = "";
					for (GroupChatDBManager.GroupChatInfo info : list) {
						if (mGroupId != null && mGroupId.equals(info.groupChatId)) {
							code = info.groupChatCode;
							break;
						}
					}
					if(!TextUtils.isEmpty(code)){
						IPage loadPage = PageLoader.loadPage(PageLoader.PAGE_CIRCLE_CHAT_MANAGER, getContext());
						loadPage.callMethod("getPara", code);
						AppContext.popup(loadPage, true);
					}
				}
			}
		}
	};
	
	/**
	 * The picker is closed before sending, and sending happens only for a non-empty selection.
	 */
	private MPhotoPickerPage.OnChooseImageListener mChooseListener = new MPhotoPickerPage.OnChooseImageListener() {
		@Override
		public void onChoose(String[] imgs) {
			if (mPhotoPickerPage != null) {
				AppContext.close(mPhotoPickerPage);
			}
			
			if(imgs != null && imgs.length > 0) {
				TongJi.add_using_count_id(R.integer.聊天页_聊天窗口_相册);
				sendChooseImg(imgs);
			}
		}
	};
	
	/**
	 * Returns the downloaded path unchanged, so MessageManager uses the file where it was saved.
	 */
	private MessageManager.LoadFileListener mloadFileListener = new MessageManager.LoadFileListener() {
		@Override
		public String onLoadFileFinish(String url, String path, MQTTChat.OnDownloadListener listener) {
			return path;
		}
	};
	
	/**
	 * CHAT_UI_ADD_MSG lets other code append a message to this list; AFTER_BLACK_CHANGED carries
	 * (Boolean blocked, String userId) and updates mShielded when it names this chat.
	 */
	private Event.OnEventListener mOnEventListener = new Event.OnEventListener() {
		@Override
		public void onEvent(EventId eventId, Object[] params) {
			if (eventId == EventId.CHAT_UI_ADD_MSG) {
				if (params!=null && params.length > 0 && params[0] instanceof MQTTChatMsg) {
					addChatItemMsg((MQTTChatMsg) params[0], true);
				}
			}
			else if(eventId == EventId.AFTER_BLACK_CHANGED) {
				if(params!=null&&params.length >= 2&&params[1] instanceof String) {
					String userId = (String) params[1];
					if(mReceiverID.equals(userId)&&params[0]!=null&&params[0] instanceof Boolean ) {
						mShielded = (Boolean) params[0];
					}
				}
			}
		}
	};
	
	/**
	 * onDelayLoadSoundFinish lists the message, scrolling only if the user was near the bottom;
	 * onCurrentLoadSoundFinish marks the matching attached row NORMAL and refreshes its length.
	 */
	private FileLoader.LoadSoundFinishListener mLoadSoundFinishListener = new FileLoader.LoadSoundFinishListener() {
		@Override
		public void onDelayLoadSoundFinish(final MQTTChatMsg msg, boolean success) {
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
						if (v instanceof SoundAction && v instanceof BaseAction) {
							BaseAction item = (BaseAction) v;
							MQTTChatMsg currentMsg = item.getItemInfo();
							// A row matches by sound_url, either directly or through the local
							// path that FileLoader maps the URL to.
							if (currentMsg != null && currentMsg.sound_url != null && currentMsg.sound_url.length() > 0
									&& (currentMsg.sound_url.equals(msg.sound_url) || currentMsg.sound_url.equals(mFileLoader.getLocalPath(msg.sound_url)))) {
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
	
	private OnSomethingClickListener mOnSomethingClickListener;
	
	/**
	 * True while the mShowRunnable thread runs, so startUpdateList starts at most one at a time.
	 */
	private boolean isStarted = false;
	// Moves queued messages into the list on the UI thread, once per second, until the queue stays empty
	private Runnable mShowRunnable = new Runnable() {
		public void run() {
			// Runs on its own thread: each round posts one flush and sleeps a second, so a burst
			// of messages costs about one redraw per second, and the loop ends once the queue is
			// found empty.
			while (notifyQueen.size() > 0) {
				mhandler.postRunnable(new Runnable() {
					@Override
					public void run() {
						// Copies and clears the queue under its lock, on the handler thread.
						synchronized(notifyQueen) {
							chatDataList.addAll(notifyQueen);
							notifyQueen.clear();
						}
						mChatAdapter.notifyDataSetChanged();
						// Auto-scroll only when the user was near the bottom, so reading older
						// messages is not interrupted.
						if (scrollToBtm) {
							listScrollToBottom(200);
						}
					}
				});
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			isStarted = false;
		}
	};
	
	/**
	 * Makes openTongji() report at most once per page.
	 */
	private boolean openTongji = false;
	private boolean replyTongji = false;
	
	boolean firstStart = true;

    /**
     * A member profile plus whether it came from the server; rows keep a reference so a late
     * avatar download can check that the row still shows the same member.
     */
    private class GroupChatUser {
        MQTTChatUser mqttChatUser;
        boolean updatedFromServer = false;

    }

    /**
     * Byte counts of one image transfer, as stored in mImageProgress.
     */
    private class ImageProgressData {
        int totalSize;
        int currentSize;
    }
	
	/**
	 * Contract every row view implements, so page callbacks can find a row's message through
	 * getItemInfo and update it; ChatAdapter.setMessage binds rows through it.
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

    /**
     * Extra contract for voice rows: play and stop switch the waveform animation,
     * updateSoundLength resizes the balloon and its label.
     */
    public interface SoundAction {
        void play();
        void stop();
        void updateSoundLength(int soundLength);
    }

    /**
     * Extra contract for image rows, called from loadImage's and mSendMsgListener's callbacks with
     * progress and the final thumbnail.
     */
    public interface ImageAction {

        void onProgressFinish(MQTTChatMsg msg);

        void onProgress(MQTTChatMsg msg, int currentByte, int totalByte);

        void onLoadFinish(MQTTChatMsg msg, Bitmap bitmap);
    }
	
	/**
	 * Builds the whole view tree at once; chat data only arrives after setGroupId.
	 */
	public CircleChatPage(Context context) {
		super(context);
		init(context);
	}
	
	{
		// Item 1 opens the photo picker with room for up to nine images, item 2 launches the
		// camera; other ids are ignored.
		mOnItemChooseListener = new ChooseMoreList.OnItemChooseListener() {
			@Override
			public void onItemChoose(int id) {
				switch (id) {
				case 1:
					if(ViewOnClickAction.viewOnClick(R.integer.聊天页_聊天窗口_相册)) {
						openChooseMoreBar(false);
						mPhotoPickerPage = new MPhotoPickerPage(getContext());
						mPhotoPickerPage.setMode(1);
						mPhotoPickerPage.setChooseMaxNumber(9);
						mPhotoPickerPage.setQuitWithoutDialog(false);
						mPhotoPickerPage.setOnChooseListener(mChooseListener);
						AppContext.popup(mPhotoPickerPage, true);
					}
					break;
				case 2:
					if(ViewOnClickAction.viewOnClick(R.integer.聊天页_聊天窗口_相机)) {
						openChooseMoreBar(false);
						// The camera folder is created if missing so the camera app can write into
						// it.
						File file = new File(Utils.getSdcardPath()+"/XAlien/appdata/cameraImageCahe");
						if(!file.exists())
						{
							file.mkdirs();
						}
						
						// Named by the current time in milliseconds with an .img suffix; the same
						// path is kept in mImageCachePath so onActivityResult_2 knows which file
						// to send.
						String photoName = System.currentTimeMillis()+".img";
						
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						Uri imageUri = Uri.fromFile(new File(Utils.getSdcardPath()+"/XAlien/appdata/cameraImageCahe",photoName));
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						((Activity) getContext()).startActivityForResult(intent, 99);

						// Stored after the launch; the result comes back later through
						// onActivityResult_2.
						mImageCachePath = Utils.getSdcardPath()+"/XAlien/appdata/cameraImageCahe"
								+ File.separator + photoName ;
					}
					break;
				default:
					break;
				}
			}
		};
	}
	
	{
		mOnSomethingClickListener = new OnSomethingClickListener() {
			@Override
			public void onClick(View v, Object... params) {
				// Opens the first parameter as a link when it is non-empty and the click check
				// passes.
				if(!TextUtils.isEmpty(params[0].toString()) && ViewOnClickAction.viewOnClick(R.integer.好朋友_话题页)) {
					AppContext.openLink(params[0].toString());
				}
			}
			
		};
	}

	/**
	 * Builds the top bar, the bottom input area and the list, and registers event listeners; the
	 * callbacks above use mListview and mChatAdapter, so this must finish before any message can
	 * arrive.
	 */
	private void init(Context context) {
        // while lockOnClick is set, the page swallows all touches
        this.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return lockOnClick;
			}
        });
        
        // Replaced a few lines below by the app background color resource.
        this.setBackgroundColor(0xfff0f0f0);
        
        LayoutInflater inflater = LayoutInflater.from(context);
        
        final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
        final int MP = LinearLayout.LayoutParams.MATCH_PARENT;
        
        // FileLoader and its listeners are set up before any row can ask them to load sound or
        // images.
        mFileLoader = new FileLoader();
        MessageManager.setOnLoadFileListener(mloadFileListener);
        mFileLoader.setOnLoadSoundFinishListener(mLoadSoundFinishListener);
        Event.addListener(mOnEventListener);
        imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
       
        this.setBackgroundColor(getResources().getColor(R.color.app_bg_color));
        
        mReceiverIcon = BitmapFactory.decodeResource(getResources(), R.drawable.circle_member_default_icon);
        mClientIcon = BitmapFactory.decodeResource(getResources(), R.drawable.circle_member_default_icon);
        
        RelativeLayout.LayoutParams params;
        {
			params = new RelativeLayout.LayoutParams(MP, WC);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			mTopBar = new RelativeLayout(context) ;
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
				
				// Record toggle and keyboard buttons share one slot; exactly one of them is
				// visible at a time, switched by openRecordPage.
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
			lparams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
			lparams.gravity = Gravity.CENTER_VERTICAL;
			lparams.weight = 1;
			// Input box; the override below runs after a paste so pasted emoji codes show as
			// images.
			mEditText = new EditText(context){

				// after a paste, re-parse the text so emoji codes are rendered
				@Override
				public boolean onTextContextMenuItem(int id) {
					mEditText.getSelectionEnd();
					boolean result = super.onTextContextMenuItem(id);
					// Cursor position right after the paste, restored once the text has been
					// re-parsed.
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
			// Grows up to four lines and then scrolls inside itself.
			mEditText.setMaxLines(4);
			mEditText.setFocusable(true);
			mEditText.setGravity(Gravity.CENTER_VERTICAL);
			mEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			mEditText.setHintTextColor(0xffb2b2b2);
			mEditText.setHint("\u8f93\u5165\u65b0\u4fe1\u606f");
			mInputTextBar.addView(mEditText, lparams);
			mEditText.addTextChangedListener(mTextWatcher);
			
			// Touching the input closes every bottom panel; returning false keeps normal focus and
			// cursor handling, so the keyboard can still open.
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
					if(mEditText != null){
						// Whitespace-only text counts as empty: the more button stays and the send
						// button hides.
						String contant = mEditText.getText().toString().trim();
						if(!TextUtils.isEmpty(contant.trim())){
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
					// The emoji button and its keyboard button share one slot; openEmojiPage and
					// onSizeChanged keep exactly one visible.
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
					// The more button, its cancel button and the send button share one cell: the
					// text watcher chooses between more and send, openChooseMoreBar between more
					// and cancel.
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
			
			
			// The more grid sits under the input bar at the same height as the emoji and record
			// panels, so switching panels keeps the bar in place.
			params2rl = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel(502));
			params2rl.addRule(RelativeLayout.BELOW, mBtmBarContent.getId());
			mChooseMoreBar = new ChooseMoreList(context);
			mChooseMoreBar.setOnItemChooseListener(mOnItemChooseListener);
			mBtmContent.addView(mChooseMoreBar, params2rl);
			mChooseMoreBar.setVisibility(View.GONE);
			
			// Shroud over the bottom bar; it starts hidden and its clicks go to mOnClickListener.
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
        // Swallows every touch while a recording is held, so the list cannot scroll under the
        // finger.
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
        // Transparent selector so tapped rows are not highlighted.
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
				// Consumes the touch only when it was used to close the keyboard; otherwise it
				// closes the panels and lets the list scroll.
				boolean result = false;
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
        // When playback ends, the sound rows' animations are stopped.
        mSoundPlayer.setPlayCompleteCallback(new Runnable() {
			@Override
			public void run() {
				clearOnShowAnimation();
			}
        });
        
        mTimeoutToast = (LinearLayout) inflater.inflate(R.layout.chatpage_recorder_timeout_toast, null);
        mTimeoutToast.setVisibility(View.GONE);
        params2 = new RelativeLayout.LayoutParams(WC, WC);
        params2.addRule(RelativeLayout.ABOVE, mBtmContent.getId());
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The warning floats just above the bottom area, hidden until a take runs long.
        params2.setMargins(0, 0, 0, Utils.getRealPixel2(140));
        addView(mTimeoutToast, params2);
        
        mListViewImgLoader.setMemoryCacheSize(1024);
        mListViewImgLoader.setVisibleItemCount(10);
        
        // Second app-wide listener, for group membership and quit or remove requests.
        Event.addListener(mEventListener);
    }
	/**
	 * Shows the dialog at most once; both dismissing it and pressing its button close the page.
	 */
	private void showGroupUnsubedDialgo(){

		if(groupUnsubedDialog == null){
			groupUnsubedDialog = new CustomGenericDialog(getContext());
			groupUnsubedDialog.setCanceledOnTouchOutside(false);
			groupUnsubedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					AppContext.close(CircleChatPage.this);
					groupUnsubedDialog.dismiss();
				}
			});
			groupUnsubedDialog.setText("", "\u4f60\u5df2\u4e0d\u5728\u8be5\u5708\u804a");
			groupUnsubedDialog.setPositiveButton("\u5173\u95ed", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AppContext.close(CircleChatPage.this);
					groupUnsubedDialog.dismiss();
				}
			});
			groupUnsubedDialog.show();
		}
	}
	
	/**
	 * Downloads an avatar at getRealPixel2(100); when the URL is the user's own it becomes
	 * mClientIcon, and either way the attached rows are re-iconed by updateItems.
	 */
	private void setUserIcon(String url){
		mDnImg.dnImg(url, Utils.getRealPixel2(100), new DnImg.OnDnImgCacheListener() {
			
			@Override
			public void onProgress(String url, int downloadedSize, int totalSize) {
				
			}
			
			@Override
			public void onFinish(final String url, String file, final Bitmap bmp) {
				// onFinish posts its update to mhandler, while onCache applies it directly.
				if(url != null && bmp != null){
					mhandler.postRunnable(new Runnable() {
						
						@Override
						public void run() {
							if(bmp != null){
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
	 * Only attached rows with owntype 1 get mClientIcon here; other rows get their icon when they
	 * are bound again.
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
	 * Builds the emoji page once; its GIF picks send at once and its send button sends the typed
	 * text.
	 */
	private void addEmojiPage() {
		mEmojiPage = new EmotIconPage(getContext());
		mEmojiPage.setEmojiOnItemChooseListener(mEmojiOnItemChooseListener);
		mEmojiPage.setGifOnItemChooseListener(mGifOnItemChooseListener);
		mEmojiPage.setMyOnClickListener(new EmotIconPage.MyOnClickListener() {

			@Override
			public void onSend() {
				// Sends only when the box is non-empty; unlike the input bar's send button there
				// is no 1000-character check here.
				if (mEditText.getText().toString().length() > 0) {
					TongJi.add_using_count_id(R.integer.聊天页_聊天窗口_表情_发emoji表情);
					String s = mEditText.getText().toString();
					MQTTChatMsg mMsg = new MQTTChatMsg();

					mMsg.time = System.currentTimeMillis() / 1000;
					mMsg.sender = Configure.getLoginUid();
					mMsg.to = "group";
					mMsg.txt_content = s;
					mMsg.peer = mGroupId;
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
					// extra carries the sender's nickname and avatar.
					mMsg.extra = json.toString();
					addChatItemMsg(mMsg, true);
					mEditText.setText("");
					sendMsg(mMsg);
				}
			}
		});
		// Starts hidden under the input bar; openEmojiPage makes it visible.
		mEmojiPage.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel(502));
		params.addRule(RelativeLayout.BELOW, mBtmBarContent.getId());
		mBtmContent.addView(mEmojiPage, params);
	}

	/**
	 * A shrink in height is taken as the keyboard opening: the list scrolls to the bottom and the
	 * emoji button replaces its keyboard button. Any growth or equal height counts as closed.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if (oldh > h) { // 输入法打开
			listScrollToBottom(200);
		}
		if (oldh > h) { // 输入法打开
			KeyboardOnshow = true;
			if (mEmojiChangeKeyboardbtn != null && mEmojibtn != null && mEmojiChangeKeyboardbtn.getVisibility() == View.VISIBLE) {
				mEmojibtn.setVisibility(View.VISIBLE);
				mEmojiChangeKeyboardbtn.setVisibility(View.GONE);
			}
		} else {
			KeyboardOnshow = false;
		}

	}

	/**
	 * Entry point: sets ids and starts the wait animation, then after 100 ms registers the net
	 * listener, loads group info and history, sets the send listener and makes sure the group's
	 * database folder exists.
	 */
	public void setGroupId(final String groupId, final String groupName) {
		this.mGroupId = groupId;
		this.mReceiverID = mGroupId;
		this.mClientID = Configure.getLoginUid();
		Utils.waitAnimation(this);

		mhandler.postDelayedRunnable(new Runnable() {

			@Override
			public void run() {
				UserInfoLoader.addNetAccessListener(mNetAccessListener);
				initGroupInfo(groupName);
				MessageManager.setOnSendMsgListener(mSendMsgListener);
				String dbDir = Utils.getSdcardPath() + "/XAlien/appdata/user/" + Configure.getLoginUid() + "/" + groupId;
				File groupChatDBFile = new File(dbDir);
				if (!groupChatDBFile.exists()) {

					groupChatDBFile.mkdirs();
				}
			}
		}, 100);

	}

	/**
	 * Title precedence: the caller's groupName, else the stored group name, else the id. Example:
	 * groupName "" and no stored name gives the id as title.
	 */
	private void initGroupInfo(String groupName) {
		MQTTChatUser user = new MQTTChatUser();
		user.id = mReceiverID;
		UserDBTools.getUserInfoFormDataBase(user);

		if (user != null) {
			if (TextUtils.isEmpty(groupName)) {

				if (!TextUtils.isEmpty(user.name)) {
					name = user.name;
				} else {
					name = mReceiverID;
				}
			} else {
				name = groupName;
			}
			mReceiverIDTv.setText(name);

			if (!TextUtils.isEmpty(user.icon)) {
				mReceiverIconURL = user.icon;
				setUserIcon(user.icon);
			}
			// A stored shielded value of 1 means blocked, any other value not.
			mShielded = user.shielded == 1 ? true : false;
		}
		// Asks for fresh group info; the answer arrives through mNetAccessListener and may change
		// the title.
		UserInfoLoader.getGroupInfo(user);
		mClientIconURL = Configure.getUserIcon();
		setUserIcon(mClientIconURL);
		isClientKol = Configure.getKOL().equals("1") ? true : false;
		registerListener = true;
		// History and the receive listener come last, after title and icons are set.
		initMQTTChat();
	}

	/**
	 * Every entry with this id gets the new status; the caller refreshes the attached row itself.
	 */
	private void updateStatus(String id, int status) {
		for (int i = 0; i < chatDataList.size(); i++) {
			if (chatDataList.get(i).msg_id.equals(id)) {
				chatDataList.get(i).sendStatus = status;
			}
		}
	}

	/**
	 * Order matters: the draft is restored and then deleted, the first local page is shown, and a
	 * page shorter than historyMsgSize makes later pulls use the server. Last, this chat is marked
	 * read and the receive listener is added for it.
	 */
	private void initMQTTChat() {
		getDraftMsg();
		ArrayList<MQTTChatMsg> data = getHistoryMsg(mReceiverID);
		initChatMsg(data);
		if (data != null && data.size() < historyMsgSize) {
			historyFromServer = true;
		}

		MQTTChat.getInstance().setMsgsToReaded(mReceiverID);
		MQTTChat.getInstance().addReceiveListener(mOnReceiveListener, mReceiverID);
	}

	/**
	 * Accepts only messages addressed to "group" with type tips, text, image, sound or file;
	 * drafts, other types and null are rejected.
	 */
	private boolean isGroupChatMsg(MQTTChatMsg msg) {
		if (msg != null && "group".equals(msg.to)) {
			if (msg.type.equals("tips") || msg.type.equals("text") || msg.type.equals("image") || msg.type.equals("sound") || msg.type.equals("file")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads up to 2 x historyMsgSize records after those already listed, keeps group messages,
	 * sorts them by time and keeps the newest historyMsgSize. Example: 20 read, 15 valid, indices
	 * 5 to 14 kept. Returns null when nothing qualifies.
	 */
	private ArrayList<MQTTChatMsg> getHistoryMsg(final String receiverID) {
		MQTTChatMsg[] histryDatas = MQTTChat.getInstance().getMsgRecord(receiverID, chatDataList.size(), historyMsgSize * 2);

		ArrayList<MQTTChatMsg> histryDataList = null;
		if (histryDatas != null && histryDatas.length > 0) {
			ArrayList<MQTTChatMsg> dataListDouble = new ArrayList<MQTTChatMsg>();
			for (int i = 0, len = histryDatas.length; i < len; i++) {
				MQTTChatMsg tempMsg = histryDatas[i];
				if (isGroupChatMsg(tempMsg)) {
					dataListDouble.add(histryDatas[i]);
				}
			}
			// Ascending by time in seconds, oldest first, matching display order.
			Collections.sort(dataListDouble, new Comparator<MQTTChatMsg>() {

				@Override
				public int compare(MQTTChatMsg lhs, MQTTChatMsg rhs) {
					return (int) (lhs.time - rhs.time);
				}
			});

			// 只保留最近的 historyMsgSize 条
			histryDataList = new ArrayList<MQTTChatMsg>();
			int tempSize = dataListDouble.size();
			// Start index is max(0, size - historyMsgSize).
			for (int i = dataListDouble.size() < historyMsgSize ? 0 : (dataListDouble.size() - historyMsgSize); i < tempSize; i++) {
				histryDataList.add(dataListDouble.get(i));
			}

			if (histryDataList != null && histryDataList.size() > 0) {
				for (int i = 0, size = histryDataList.size(); i < size; i++) {
					// The first message always gets a header; each later one gets one when it is
					// more than intervalTime seconds from the previous. Example: times 1000, 1100,
					// 1500 give headers on 1000 and 1500.
					if (i == 0) {
						displayTimeList.add(histryDataList.get(i).msg_id);
					} else if (i < size) {
						if (Math.abs(histryDataList.get(i).time - histryDataList.get(i - 1).time) > intervalTime) {
							displayTimeList.add(histryDataList.get(i).msg_id);
						}
					}
				}
				// imagesList is rebuilt from this page only.
				initImageList(histryDataList);
			} else {
				histryDataList = null;
			}
		}

		return histryDataList;
	}

	/**
	 * Database writes run on a throwaway thread so the UI thread is not blocked.
	 */
	private void updateDB(final MQTTChatMsg[] datas) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				MQTTChatMsgDb.update(datas, MQTTChat.getInstance().getDBDir());
			}
		}).start();
	}

	private void setSoundReaded(final MQTTChatMsg data) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				MQTTChat.getInstance().setSoundMsgToReaded(data);
			}
		}).start();
	}

	/**
	 * Builds and shows the copy or paste popup; mode 2 places it above the anchor's top-left,
	 * other modes centre it on the touch point above the view.
	 */
	private void showCopyPopupWindow(View parent, final CharSequence copyCotent, final String text, int type, int x, int y) {
		mcopyCotent = copyCotent;
		current_type = type;
		mPopupWindow = new PopupWindow(getPopupWindowContentView(getContext(), text), Utils.getRealPixel2(92), Utils.getRealPixel2(80));
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popupwindow_bg));
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		// 类型 2：重发或复制
		if (current_type == 2) {
			mPopupWindow.showAsDropDown(parent, 10, -parent.getHeight() - mPopupWindow.getHeight() - 10);
		} else {
			mPopupWindow.showAsDropDown(parent, x - mPopupWindow.getWidth() / 2, y - mPopupWindow.getHeight() - parent.getHeight());
		}
	}

	/**
	 * The container and the label both take the click listener, so a tap anywhere on the popup
	 * acts.
	 */
	private View getPopupWindowContentView(Context context, String text) {
		RelativeLayout layoyt = new RelativeLayout(context);
		layoyt.setMinimumWidth(Utils.getRealPixel2(92));
		layoyt.setMinimumHeight(Utils.getRealPixel2(80));
		layoyt.setOnClickListener(mPopupwindowClicklistener);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView text_copy = new TextView(context);
		text_copy.setText(text);
		text_copy.setGravity(Gravity.CENTER);
		text_copy.setSingleLine();
		text_copy.setTextColor(0xffffffff);
		text_copy.setTextSize(14);
		layoyt.addView(text_copy, params);

		text_copy.setOnClickListener(mPopupwindowClicklistener);
		return layoyt;
	}

	/**
	 * Fetches the next older server page on a worker thread, adds new messages from others before
	 * the list and keeps the view on the row that was first. Repeated pulls after the end only
	 * show the toast.
	 */
	private void getHistoryFromServer() {
		if (pullAll) {
			DialogUtils.showToast(getContext(), "已加载全部记录", 0, 1);
			mListview.pullToRefreshFinish();
			return;
		}
		if (isGettingHistory) {
			return;
		}
		isGettingHistory = true;
		// Snapshot of the list taken on the caller's thread; the worker compares against it
		// instead of the live list.
		final ArrayList<MQTTChatMsg> shownList = new ArrayList<MQTTChatMsg>(chatDataList);
		new Thread(new Runnable() {

			@Override
			public void run() {

				if (time == 0) {
					for (MQTTChatMsg msg : shownList) {
						if ("text".equals(msg.type) || "image".equals(msg.type) 
								|| "sound".equals(msg.type)|| "file".equals(msg.type)) {
							time = msg.time;
							break;
						}
					}
				}
				// Request of historyMsgSize messages at the anchor time, skipping the offset
				// already fetched.
				final ArrayList<MQTTChatMsg> mInfo = MQTTChat.getInstance().getChatListHistory("group_history", time, mGroupId, offset,
						historyMsgSize);
				if (mInfo != null && mInfo.size() > 0) {

					offset += mInfo.size();

					// This chat's local rows are deleted, then only fetched messages from others
					// (owntype 2) that are not already shown are written back as read and
					// prepended.
					MQTTChatMsgDb.deleteByUserId(mReceiverID, MQTTChat.getInstance().getDBDir());
					final ArrayList<MQTTChatMsg> newList = new ArrayList<MQTTChatMsg>();

					for (MQTTChatMsg tempMsg : mInfo) {
						boolean isContain = false;
						for (MQTTChatMsg tempMsg2 : shownList) {
							if (tempMsg.msg_id.equals(tempMsg2.msg_id)) {
								isContain = true;
							}
						}

						if (!isContain && tempMsg.owntype == 2) {
							tempMsg.readStatus = 1;
							MQTTChatMsgDb.add(tempMsg, MQTTChat.getInstance().getDBDir(),tempMsg.peer);
							newList.add(tempMsg);
						}
					}

					// Headers are computed over the whole fetched page in the order the server
					// returned it.
					for (int i = 0; i < mInfo.size(); i++) {
						if (i == 0) {
							displayTimeList.add(mInfo.get(i).msg_id);
						} else {
							if (Math.abs(mInfo.get(i).time - mInfo.get(i - 1).time) > intervalTime) {
								displayTimeList.add(mInfo.get(i).msg_id);
							}
						}
					}
					mhandler.postRunnable(new Runnable() {

						@Override
						public void run() {
							// New messages go before the existing ones, then the list is redrawn
							// and selection moves to the fetched page's size.
							newList.addAll(chatDataList);
							chatDataList.clear();
							chatDataList.addAll(newList);
							mChatAdapter.notifyDataSetChanged();
							mListview.setSelection(mInfo.size());
							mListview.pullToRefreshFinish();
						}
					});
				} else {
					mhandler.postRunnable(new Runnable() {

						@Override
						public void run() {
							pullAll = true;
							DialogUtils.showToast(getContext(), "已加载全部记录", 0, 1);
							mListview.pullToRefreshFinish();
						}
					});

				}
				// Cleared on the worker thread after posting the update.
				isGettingHistory = false;
			}
		}).start();
	}

	/**
	 * After 500 ms on the handler, prepends the next local page built the same way as
	 * getHistoryMsg. Fewer raw records than historyMsgSize, or none, makes the next pull use the
	 * server.
	 */
	private void getHistoryFromLocal() {
		mhandler.postDelayedRunnable(new Runnable() {

			@Override
			public void run() {
				MQTTChatMsg[] histryDatas = MQTTChat.getInstance().getMsgRecord(mReceiverID, chatDataList.size(), historyMsgSize * 2);

				ArrayList<MQTTChatMsg> histryDataList = null;

				if (histryDatas != null && histryDatas.length > 0) {
					if (histryDatas != null && histryDatas.length < historyMsgSize) {
						historyFromServer = true;
					}
					ArrayList<MQTTChatMsg> dataListDouble = new ArrayList<MQTTChatMsg>();
					for (int i = 0, len = histryDatas.length; i < len; i++) {
						MQTTChatMsg tempMsg = histryDatas[i];
						if (isGroupChatMsg(tempMsg)) {
							dataListDouble.add(histryDatas[i]);
						}
					}
					Collections.sort(dataListDouble, new Comparator<MQTTChatMsg>() {

						@Override
						public int compare(MQTTChatMsg lhs, MQTTChatMsg rhs) {
							return (int) (lhs.time - rhs.time);
						}
					});

					histryDataList = new ArrayList<MQTTChatMsg>();
					int tempSize = dataListDouble.size();
					for (int i = dataListDouble.size() < historyMsgSize ? 0 : (dataListDouble.size() - historyMsgSize); i < tempSize; i++) {
						histryDataList.add(dataListDouble.get(i));
					}

					for (int i = 0, size = histryDataList.size(); i < size; i++) {
						if (i == 0) {
							displayTimeList.add(histryDataList.get(i).msg_id);
						} else if (i < size) {
							if (Math.abs(histryDataList.get(i).time - histryDataList.get(i - 1).time) > intervalTime) {
								displayTimeList.add(histryDataList.get(i).msg_id);
							}
						}
					}

					// Example: 10 rows shown and 8 older rows loaded gives 18 rows, and selection
					// goes to 18 - 10 = 8, the first row that was already shown.
					int position = chatDataList.size();
					histryDataList.addAll(chatDataList);
					// The field now points to a new list object.
					chatDataList = histryDataList;
					// imagesList is rebuilt from the whole list so image paging covers old and new
					// rows.
					initImageList(chatDataList);
					mListview.pullToRefreshFinish();
					mChatAdapter.notifyDataSetChanged();
					mListview.setSelection(chatDataList.size() - position);
				} else {
					historyFromServer = true;
					mListview.pullToRefreshFinish();
				}

			}
		}, 500);
	}

	/**
	 * Replaces the list only when there is data, but always redraws and scrolls to the bottom.
	 */
	public void initChatMsg(final ArrayList<MQTTChatMsg> messageInfos) {
		if (messageInfos != null && messageInfos.size() > 0) {
			chatDataList.clear();
			chatDataList.addAll(messageInfos);
		}
		mChatAdapter.notifyDataSetChanged();
		listScrollToBottom(200);
	}

	/**
	 * Queues a received message and makes sure the flush thread runs.
	 */
	private void putUpdateList(MQTTChatMsg msg) {
		long time = System.currentTimeMillis();

		notifyQueen.add(msg);
		startUpdateList();
	}

	/**
	 * The flag is set after starting, on the caller's thread; mShowRunnable clears it when the
	 * queue is empty.
	 */
	private void startUpdateList() {
		if (!isStarted) {
			new Thread(mShowRunnable).start();
			isStarted = true;
		}
	}

	/**
	 * The header is decided against the last listed message at arrival time, before the message
	 * itself reaches chatDataList.
	 */
	private void addReceiveChatItemMsg(MQTTChatMsg msg) {
		timeCorrelation(msg);
		if ((!TextUtils.isEmpty(msg.img_url) || !TextUtils.isEmpty(msg.img_path)) && msg.type.equals("image")) {
			imagesList.add(msg);
		}
		putUpdateList(msg);
	}

	/**
	 * Adds at once on the caller's thread; used for outgoing messages, event-injected ones and
	 * delayed sound loads.
	 */
	private void addChatItemMsg(MQTTChatMsg msg, boolean needScroll) {
		timeCorrelation(msg);
		chatDataList.add(msg);
		if ((!TextUtils.isEmpty(msg.img_url) || !TextUtils.isEmpty(msg.img_path)) && msg.type.equals("image")) {
			imagesList.add(msg);
		}
		mChatAdapter.notifyDataSetChanged();
		if (needScroll) {
			listScrollToBottom(200);
		}
	}

	/**
	 * Non-blank unsent input is stored as a "draft" record under the user's folder for
	 * mReceiverID; getDraftMsg restores it next time.
	 */
	private void addDraftMsg() {
		if (mEditText != null) {
			String contant = mEditText.getText().toString();
			if (!TextUtils.isEmpty(contant.trim())) {
				MQTTChatMsg mMsg = new MQTTChatMsg();
				mMsg.time = System.currentTimeMillis() / 1000;
				mMsg.sender = Configure.getLoginUid();
				mMsg.to = "group";
				mMsg.txt_content = contant;
				mMsg.peer = mGroupId;
				mMsg.userId = mReceiverID;
				mMsg.from = "client";
				mMsg.type = "draft";
				mMsg.msg_id = MQTTChat.getInstance().buildMsgId();
				String dbDir = Utils.getSdcardPath() + "/XAlien/appdata/user/" + Configure.getLoginUid();
				MQTTChatMsgDb.add(mMsg, dbDir,mReceiverID);
			}
		}
	}

	/**
	 * Restores the first draft found into the box (posted to the handler), then deletes every
	 * draft of this chat.
	 */
	private void getDraftMsg() {
		MQTTChatMsg[] msgRecord = MQTTChat.getInstance().getMsgRecord(mReceiverID);
		if (msgRecord != null) {
			for (int i = 0, len = msgRecord.length; i < len; i++) {
				final MQTTChatMsg tempMsg = msgRecord[i];
				if (tempMsg.type.equals("draft")) {
					if (mEditText != null) {
						mhandler.postRunnable(new Runnable() {

							@Override
							public void run() {
								mEditText.setText(new SmileyParser(getContext()).replaceEmoji(tempMsg.txt_content, 50));
								mEditText.setSelection(mEditText.getText().length());
							}
						});
					}
					break;
				}
			}
		}
		removeDraftMsg();
	}

	private void removeDraftMsg() {
		MQTTChatMsg[] msgRecord = MQTTChat.getInstance().getMsgRecord(mReceiverID);
		if (msgRecord != null) {
			for (int i = 0, len = msgRecord.length; i < len; i++) {
				if (msgRecord[i].type.equals("draft")) {
					// Drafts are deleted from the folder named by their peer under the user's
					// folder.
					String dbDir = Utils.getSdcardPath() + "/XAlien/appdata/user/" + Configure.getLoginUid() + "/" + msgRecord[i].peer;
					MQTTChatMsgDb.delete(msgRecord[i], dbDir);
				}
			}
		}
	}

    /**
     * With an empty list or no headers yet, the message gets a header. Otherwise it gets one when
     * it is more than intervalTime seconds from the last listed message. Example: last at 10000,
     * new at 10300 gives 300 > 240, header; new at 10200, none.
     */
    private void timeCorrelation(MQTTChatMsg info) {
        if (displayTimeList.size() <= 0 || chatDataList.size() <= 0) {
            displayTimeList.add(info.msg_id);

        } else {
            MQTTChatMsg lastOnShowInfo = chatDataList.get(chatDataList.size() - 1);
            long lastOnShowDate = lastOnShowInfo.time;

            // An id already in the list is not added again.
            if (!displayTimeList.contains(info.msg_id)) {
                if (Math.abs(info.time - lastOnShowDate) > intervalTime)
                    displayTimeList.add(info.msg_id);

            }
        }
    }
    /**
     * Starts a take: new Recorder, fresh .spx path, a placeholder "sound" message with sendStatus
     * 2 (shown as SENDING) added and scrolled to, then recording on a background thread.
     */
    private void recordSound() {

        mRecorder = new Recorder();
        mRecorder.setOnRecordListener(mRecordListener);

        mRecordPath = getSoundFileName();
        // A permission failure shows its toast only if the take was not already judged too short
        // or cancelled; noPermission then keeps stopRecord from also showing the too-short toast.
        mRecorder.setFailCallBack(new Recorder.FailCallBack() {
            @Override
            public void onNoPermission() {
                mhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(!isTooShort&&!mCancelRecord){
                            noPermission = true;
                            DialogUtils.showToast(
                                    getContext(),
                                    "请先前往设置，开启语音权限！",
                                    1,
                                    0);
                        }
                    }
                });

            }
        });
        MQTTChatMsg tmp = new MQTTChatMsg();
        tmp.time = System.currentTimeMillis()/1000;
        tmp.peer = mGroupId;
        tmp.sender = Configure.getLoginUid();
        tmp.userId = mReceiverID;
        tmp.to = "group";
        tmp.from = "client";
        tmp.msg_id = MQTTChat.getInstance().buildMsgId();
        // Read right after the Recorder is made, before recording starts; onRecordLengthChanged
        // and stopRecord set the real length later.
        tmp.soundLength = mRecorder.getDuration();
        tmp.type = "sound";
        tmp.sound_path = mRecordPath;
        tmp.sendStatus = 2;

        JSONObject json = new JSONObject();
        try {
            json.put("nickname", Configure.getNickname());
            json.put("avatar", Configure.getUserIcon());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        tmp.extra = json.toString();

        mRecordingChatMsg = tmp;
        addChatItemMsg(tmp, true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                mRecorder.record(mRecordPath);
            }
        }).start();
    }

    /**
     * Name is second-resolution time plus a random number below 100000, as in
     * yyyyMMddHHmmss_NNNNN.spx inside the voice folder, which is created if missing.
     */
    private String getSoundFileName() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        String file;
        String srcFolderPath = Utils.getSdcardPath() + "/XAlien/appdata/voice";
        File srcfolder = new File(srcFolderPath);
        if (!srcfolder.exists())
            srcfolder.mkdirs();
        file = df.format(new Date()) + "_" + (int)(Math.random() * 100000);
        file = file.replaceAll(" ", "_");
        file = file.replaceAll(":", "_");

        return  srcFolderPath + "/" + new File(file).getName() + ".spx";

    }

    /**
     * Ends a take: under one second it is discarded with a toast unless a permission failure
     * already explained it, otherwise the final length goes into the placeholder and it is sent.
     * The timeout warning is hidden in both cases.
     */
    private void stopRecord() {
        if (mRecorder != null)
            mRecorder.stop();

        Log.d("cgfstag","mRecordPath--->"+mRecordPath);
        // A take the recorder reports cancelled but at least one second long is neither sent nor
        // removed here.
        if (mRecorder.isCanceled() || mRecorder.getDuration() < 1) {
            if (mRecorder.getDuration() < 1) {
                mCancelRecord = true;
                cancelRecord();
                isTooShort = true;
                if(!noPermission){
                DialogUtils.showToast(
                        getContext(),
                        "录音太短，请重新录音",
                        0,
                        0);}
            }
        } else {

            TongJi.add_using_count_id(R.integer.聊天页_聊天窗口_发语音);

            if (mRecordingChatMsg != null) {
                // The length is read again after stop, so the sent message carries the final
                // value.
                mRecordingChatMsg.soundLength = mRecorder.getDuration();
                sendMsg(mRecordingChatMsg);
            }
        }
        if (mTimeoutToast.getVisibility() == View.VISIBLE) {
            mTimeoutToast.setVisibility(View.GONE);
            mTimeoutToast.clearAnimation();
            mTimeoutToast.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_alpha_out));
        }
    }

    /**
     * Cancels the recorder and removes the placeholder from the list if it is there.
     */
    private void cancelRecord() {
        mRecorder.cancel();

        if (mRecordingChatMsg != null && chatDataList.contains(mRecordingChatMsg)) {
            chatDataList.remove(mRecordingChatMsg);
            mChatAdapter.notifyDataSetChanged();
        }
        if (mTimeoutToast.getVisibility() == View.VISIBLE) {
            mTimeoutToast.setVisibility(View.GONE);
            mTimeoutToast.clearAnimation();
            mTimeoutToast.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_alpha_out));
        }
    }

    /**
     * Opening hides the keyboard and, after 200 ms, shows the panel and closes the others; closing
     * also cancels a take that is still held.
     */
    private void openRecordPage(boolean bOpen) {
        if (bOpen) {
            if (mRecordView == null)
                addRecordPage();

            closeKeyboard();

            // The delay lets the keyboard close before the panel appears, so both are not on
            // screen at once.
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

            listScrollToBottom(400);
        } else {
            if (mRecorder != null&&isDown) {
                mCancelRecord = true;
                isDown = false;
                cancelRecord();
            }
            if (mRecordView != null)
                mRecordView.setVisibility(View.GONE);

            mRecordChangeBtn.setVisibility(View.VISIBLE);
            mRecordKeyboardBtn.setVisibility(View.GONE);
        }
    }

    /**
     * The record view's press, release and delete gestures drive a take.
     */
    private void addRecordPage() {
        mRecordView = new RecordView(getContext());
        mRecordView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                Utils.getRealPixel(502));
        p.addRule(RelativeLayout.BELOW, mBtmBarContent.getId());
        mBtmContent.addView(mRecordView, p);

        mRecordView.setOnEventListener(new RecordView.OnEventListener() {

            @Override
            public void onUp() {
                // Released normally: send, unless the timeout already stopped the take. Released
                // after a cancel: cancel, unless the timeout already did the work.
                if (!mCancelRecord) {
                    if (!mTimeOut){
                        stopRecord();
                    }
                }
                else if (!mTimeOut){
                    cancelRecord();
                }
                isDown = false;
                mCancelRecord = false;
                lockOnClick = false;
            }

            @Override
            public void onDown() {
                // Every press starts with clean flags.
                isTooShort = false;
                noPermission = false;
                mTimeOut = false;
                mCancelRecord = false;
                isDown = true;
                recordSound();
                lockOnClick = true;
            }

            @Override
            public void onDelete() {
                // The delete gesture discards the take; after a timeout the take already ended, so
                // no cancel is needed.
                mCancelRecord = true;
                isDown = false;
                if (!mTimeOut)
                    cancelRecord();
                lockOnClick = false;
            }
        });
    }

    /**
     * Scrolls to the last item after the given delay in ms, giving layout from a recent
     * notifyDataSetChanged time to finish.
     */
    private void listScrollToBottom(int time) {
        mListview.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mListview != null)
                    mListview.setSelection(mListview.getCount()-1);
            }
        }, time);
    }

    /**
     * Same pattern as openRecordPage: hide keyboard, wait 200 ms, show the page and close the
     * other panels.
     */
    private void openEmojiPage(boolean bOpen) {
        if (bOpen) {
            if (mEmojiPage == null) {
                addEmojiPage();
            }
            closeKeyboard();
            mhandler.postDelayedRunnable(new Runnable() {
                @Override
                public void run() {
                    // Re-applies the send button state for text typed while the page was hidden.
                    if (mEditText.getText().toString().length() > 0)
                        mEmojiPage.setSendBtnSendable(true);
                    mEmojiPage.setVisibility(View.VISIBLE);
                    openChooseMoreBar(false);
                    openRecordPage(false);
                    mEmojiChangeKeyboardbtn.setVisibility(View.VISIBLE);
                    mEmojibtn.setVisibility(View.GONE);
                }
            }, 200);

            listScrollToBottom(400);
        } else {
            if (mEmojiPage != null)
                mEmojiPage.setVisibility(View.GONE);
            mEmojibtn.setVisibility(View.VISIBLE);
            mEmojiChangeKeyboardbtn.setVisibility(View.GONE);
        }
    }

    /**
     * Opening swaps the more button for its cancel button after 200 ms; closing restores the more
     * button.
     */
    private void openChooseMoreBar(boolean bOpen) {
        if (bOpen) {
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
     * Opens the full-screen browser over all images in imagesList, starting at the tapped message.
     */
    private void openImageBrowser(MQTTChatMsg mInfo) {
        ImageBrowserNoTitle imageBrowser = new ImageBrowserNoTitle(getContext());
        imageBrowser.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.menu_animation_alpha_in));
        int index = getImageListIndex(mInfo.msg_id);
        imageBrowser.setDownloadDir(Utils.getSdcardPath() + "/XAlien/appdata/chatrec");
        if (index >= mImgs.length)
            index = 0;
        if (mImgs != null)
            imageBrowser.setImages(mImgs, index);

        AppContext.popup(imageBrowser);
    }

    /**
     * Only image messages with a remote img_url count here, while addChatItemMsg also accepts a
     * local img_path.
     */
    private void initImageList(ArrayList<MQTTChatMsg> info) {
        imagesList.clear();
        if(info != null){
            for (MQTTChatMsg msg : info){
                if(!TextUtils.isEmpty(msg.img_url) && msg.type.equals("image"))
                    imagesList.add(msg);
            }
        }
    }

    /**
     * Rebuilds mImgs from imagesList and returns the index of currentID, or 0 when it is not
     * found.
     */
    private int getImageListIndex(String currentID) {
        int index = 0;
        mImgs = new ImageStore.ImageInfo[imagesList.size()];
        for (int i = 0; i < imagesList.size(); i++) {
            MQTTChatMsg msg = imagesList.get(i);
            if (TextUtils.isEmpty(msg.img_url) && TextUtils.isEmpty(msg.img_path)) continue;
            File thumb = null;
            ImageStore.ImageInfo info = new ImageStore.ImageInfo();
            if(!TextUtils.isEmpty(msg.img_thumb_path)){
                thumb = new File(msg.img_thumb_path);
            }
            // If the local thumbnail exists or the thumb is a URL, the browser gets img_path when
            // set, else img_url.
            if(thumb!=null&&thumb.exists()||
                    !TextUtils.isEmpty(msg.img_thumb)&&msg.img_thumb.startsWith(NET_HEAD))
                info.image = TextUtils.isEmpty(msg.img_path)?msg.img_url:msg.img_path;
            else
                info.image = Utils.getSdcardPath();
            mImgs[i] = info;
            if (currentID.equals(imagesList.get(i).msg_id))
                index = i;
        }
        return index;

    }

    /**
     * One MessageManager per chat id; results come back through mSendMsgListener.
     */
    private void sendMsg(MQTTChatMsg info) {
        MessageManager.getInstance(mReceiverID).send(info);
    }

    private void resendMsg(MQTTChatMsg mMsg) {
        MessageManager.getInstance(mReceiverID).reSend(mMsg);

    }

    /**
     * Loads an image through FileLoader; each callback finds the attached row with the same msg_id
     * and passes the event to its ImageAction methods.
     */
    private void loadImage(boolean local, MQTTChatMsg info) {
        mFileLoader.DisplayImage(local, info, new FileLoader.ImageLoadListener() {

            @Override
            public void onProgressFinish(MQTTChatMsg msg) {
                mImageProgress.remove(msg.msg_id);

                int count = mListview.getCount();
                for (int i = 0; i < count; i++) {
                    View view = mListview.getChildAt(i);
                    if (view instanceof BaseAction && view instanceof ImageAction) {
                        if (msg.msg_id.equals(((BaseAction)view).getItemInfo().msg_id)) {
                            ((ImageAction)view).onProgressFinish(msg);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onProgress(MQTTChatMsg msg, int currentByte, int totalByte) {
                // Complete progress is ignored; onProgressFinish and onLoadFinish end the
                // transfer.
                if (totalByte <= currentByte) return;

                ImageProgressData imgProgress = new ImageProgressData();
                imgProgress.currentSize = currentByte;
                imgProgress.totalSize = totalByte;

                float tmp = currentByte;
                tmp /= totalByte;
                tmp *= 10000;
                tmp /= 100;
                int iTmp = (int)tmp;
                String str = String.valueOf(iTmp) + "%";
                mImageProgress.put(msg.msg_id, imgProgress);

                int count = mListview.getCount();
                for (int i = 0; i < count; i++) {
                    View view = mListview.getChildAt(i);
                    if (view instanceof BaseAction && view instanceof ImageAction) {
                        if (msg.msg_id.equals(((BaseAction)view).getItemInfo().msg_id)) {
                            ((ImageAction)view).onProgress(msg, currentByte, totalByte);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onLoadFinish(MQTTChatMsg msg, Bitmap bitmap){
                mImageProgress.remove(msg.msg_id);

                int count = mListview.getCount();
                for (int i = 0; i < count; i++) {
                    View view = mListview.getChildAt(i);
                    if (view instanceof BaseAction && view instanceof ImageAction) {
                        if (msg.msg_id.equals(((BaseAction)view).getItemInfo().msg_id)) {
                            ((ImageAction)view).onLoadFinish(msg, bitmap);
                            break;
                        }
                    }
                }
            }

        });
    }

    /**
     * Balloon width grows with duration between a fifth and a third of the relative screen width:
     * under 2 it is min, 2 to 10 gives min + (t - 1) * (max - min) / 10, over 10 it is max.
     * Example: min 200, max 333, t 5 gives 253.
     */
    private int getSoundW(int recordTime) {
        int minW = Utils.getRealPixel2(Utils.sRelativeScreenW) / 5;
        int maxW = Utils.getRealPixel2(Utils.sRelativeScreenW) / 3;
        int w = 0;
        if (recordTime < 2) {

            w = minW;
        } else if (recordTime >= 2 && recordTime <= 10) {
            w = minW + (recordTime - 1) * (maxW - minW) / 10;
        } else {
            w = maxW;
        }

        return w;
    }

    /**
     * On a worker thread, for each existing file: compress (except GIF) to 2048 px, make a
     * thumbnail, move it into the chat folder with a time prefix, send an image message with size
     * in extra, then list it on the handler.
     */
    private void sendChooseImg(final String[] imgs) {
        if (imgs == null)
            return;
        new Thread(new Runnable() {

            @Override
            public void run() {
                for (String path : imgs) {
                    File file = new File(path);
                    if (file.exists()) {
                        String srcFolderPath = Utils.getSdcardPath() + "/XAlien/appdata/imageCahe";
                        File srcfolder = new File(srcFolderPath);
                        if (!srcfolder.exists())
                            srcfolder.mkdirs();

                        String dstFolderPath = Utils.getSdcardPath() + "/XAlien/appdata/chatrec";
                        File dstfolder = new File(dstFolderPath);
                        if (!dstfolder.exists())
                            dstfolder.mkdirs();

                        String compressPath = path;
                        if(!path.toLowerCase().endsWith("gif"))//gif动态图片不需要压缩处理
                            compressPath = compressBitmaps(path, 2048);

                        ImageStore.ImageInfo info = new ImageStore.ImageInfo();
                        info.image = compressPath;
                        info.fileSize = new File(info.image).length();
                        Bitmap thumbBmp = ImageStore.getChatThumbnail(getContext(), info);
                        String thumb = ImageStore.getThumbFile(info);

                        if (thumbBmp != null) {
                            Log.v("thumb", "thumbBmp.getWidth()--->"+thumbBmp.getWidth());
                            Log.v("thumb", "thumbBmp.getHeight--->"+thumbBmp.getHeight());
                            Log.v("thumb", "thumb path--->"+thumb);
                        }
                        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                        File thumbf = new File(thumb);
                        String cacheThumb = dstFolderPath+File.separator+df.format(new Date())+thumbf.getName();
                        boolean flag = false;
                        int count=0;
                        // Tries the rename up to four times; if every try fails, the thumbnail
                        // stays at its original path.
                        while(!flag){
                            flag=thumbf.renameTo(new File(cacheThumb));
                            if(flag){
                                PLog.out("reName cacheThumb success");
                            }else{
                                PLog.out("reName cacheThumb fail");
                            }
                            count++;
                            if(count>3){
                                if(!flag){cacheThumb = thumb;PLog.out("reName cacheThumb fail:跳出");}
                                break;
                            }
                        }

                        final MQTTChatMsg tmp = new MQTTChatMsg();
                        tmp.time = System.currentTimeMillis()/1000;
                        tmp.peer = mGroupId;
                        tmp.sender = Configure.getLoginUid();
                        tmp.userId = mReceiverID;
                        tmp.to = "group";
                        tmp.from = "client";
                        tmp.type="image";
                        tmp.img_path = compressPath;
                        tmp.img_thumb_path = cacheThumb;
                        tmp.msg_id = MQTTChat.getInstance().buildMsgId();
                        tmp.sendStatus = 2;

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
                            // Thumbnail width and height go into extra so rows can size the image
                            // before it loads; 0 when no thumbnail was made.
                            json.put("height", height);
                            json.put("width", width);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        tmp.extra = json.toString();

                        // Here sending starts before the row is listed, the reverse of text
                        // messages.
                        sendMsg(tmp);
                        mhandler.post(new Runnable() {
                            @Override
                            public void run() {
                                addChatItemMsg(tmp, true);
                            }
                        });
                        PLog.out("compressPath == "+compressPath);

                    }
                }
            }
        }).start();
    }

    /**
     * Returns null for a null path or a size below 1; otherwise checkBitmap decides.
     */
    private String compressBitmaps(String files, int size) {
        if (files == null || size < 1)
            return null;
        return checkBitmap(files, size);
    }

    /**
     * Row states; setMessage maps sendStatus 0 to SEND_FAIL and 2 to SENDING, and LOADING and
     * LOAD_FAIL come from the download paths.
     */
    public enum MessageState {
        NORMAL,
        SEND_FAIL,
        LOAD_FAIL,
        SENDING,
        LOADING,
    }

	// Re-encodes the image as JPEG into the cache folder; returns the new path, or the original one on failure
	private String checkBitmap(String org, int size) {
		// Decoded within size x size, so the result fits 2048 px when called from sendChooseImg.
		Bitmap bmp = MyBitmapFactoryV2.decodeLargeBitmap(getContext(), org, size, size);
		if (bmp != null) {
			String cacheDir = Utils.getSdcardPath() + "/XAlien/appdata/imageCahe";

			File dir = new File(cacheDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			// Name is the source base name plus a time stamp plus a random number below 10000,
			// saved with an .img suffix.
			String fileName = getFileName(org);

			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
			String strDate = df.format(new Date());

			String strRand = String.format(Locale.CHINA, "%d", (int) (Math.random() * 10000));

			fileName += strDate + strRand;

			String strTempFile = Utils.getSdcardPath() + "/XAlien/appdata/imageCahe" + File.separatorChar + fileName + ".img";
			try {
				FileOutputStream fos = new FileOutputStream(strTempFile);
				// JPEG at quality 90; any error falls through and the original path is returned.
				bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.close();
				return strTempFile;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return org;
	}

	/**
	 * Base name without extension. Example: "/a/b/photo.jpg" gives "photo"; "/a.b/photo" gives
	 * "photo" since the last dot lies before the last slash; with no slash or no dot the input is
	 * returned unchanged.
	 */
	private String getFileName(String img) {
		String image = img;
		int pos = img.lastIndexOf('/');
		int dot = img.lastIndexOf('.');
		if (pos != -1 && dot != -1) {
			image = img.substring(pos + 1, dot > pos ? dot : img.length());
		}
		return image;
	}

    /**
     * With nothing playing, stops every sound row's animation; otherwise only rows whose sound_url
     * matches the playing file or its local path.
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
            	MQTTChatMsg msg = ((BaseAction) view).getItemInfo();
                SoundAction action = (SoundAction) mListview.getChildAt(i);
                if (sound == null || msg.sound_url.equals(sound) || msg.sound_url.equals(mFileLoader.getLocalPath(sound))) {
                	action.stop();
                }
            }
        }
    }
    
	/**
	 * Under 60 it is the number followed by a double-quote mark, for example 45 gives 45".
	 */
	private String timeFormat(int time) {
		String retureTime;
		if (time >= 60) {
			int h = time / 3600;
			int min = (time % 3600) / 60;
			int sec = time % 60;

			String m = String.valueOf(min) + ".";
			String s = String.valueOf(sec) + "\"";

			if (h > 0) {
				retureTime = String.valueOf(h) + "." + m + "." + s + "\"";
			} else {
				retureTime = m + "." + s + "\"";
			}

		} else {
			retureTime = String.valueOf(time) + "\"";
		}

		return retureTime;
	}

	/**
	 * Reports the message page once, only with a receiver set and hasUnRead true.
	 */
	private void openTongji() {
		if (openTongji || mReceiverID == null || !hasUnRead) {
			return;
		}

		openTongji = true;

		TongJi.openMSGPage(mReceiverID);
	}
	
	/**
	 * Clears KeyboardOnshow at once instead of waiting for onSizeChanged.
	 */
	private void closeKeyboard() {
		this.KeyboardOnshow = false;
		if(this.imm != null && this.mEditText != null) {
			IBinder windowToken = this.mEditText.getWindowToken();
			if(windowToken != null) {
				this.imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	
	/**
	 * Hides the emoji and more panels and toggles the soft input only when it is believed closed,
	 * since toggling an open keyboard would hide it.
	 */
	@SuppressWarnings("deprecation")
	private void openKeyboard() {
		if (mEmojiPage != null && mEmojiPage.getVisibility() == View.VISIBLE) {
			mEmojiPage.setVisibility(View.GONE);
		}

		if (mChooseMoreBar != null && mChooseMoreBar.getVisibility() == View.VISIBLE) {
			mChooseMoreBar.setVisibility(View.GONE);
		}

		if(imm != null && mEditText != null && !KeyboardOnshow) {
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Marks messages read one last time and detaches this page's listeners from MQTTChat.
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
     * GifView that loads its GIF by resource id through the shared mGifLoader, stopping the
     * previous one when the id changes, so recycled rows do not keep old animations running.
     */
    private class GifItem extends GifView {

        public GifItem(Context context) {
            super(context);
        }

        private int mRes = -1;
        private GifResource mGifRes;

        @Override
        public void setImageResource(int resId) {
            // The same id again does nothing, so rebinding a row with the same GIF does not
            // restart it.
            if(mRes != resId) {
                mRes = resId;
                if(mGifRes != null) {
                    mGifLoader.stop(mGifRes);
                }
                // Cleared first so the old frame is not shown while the new GIF loads.
                setGifResource(null);
                mGifRes = mGifLoader.loadGif(getResources(), resId, 2, new GifLoader.GifLoaderListener() {
                    @Override
                    public void onFirstFrame(GifResource gifRes) {
                        // ignore frames of a gif that has been replaced in the meantime
                        if(gifRes != null && gifRes.resId == mRes) {
                            GifItem.this.setGifResource(gifRes);
                        }
                    }

                    @Override
                    public void onFinish(GifResource gifRes) {

                    }
                });

            }
        }
    }

	// Fits the image size given in the message's extra JSON into the thumbnail bounds
	private void getThumbSize(int[] thumbSize, String extra) {
		// thumbSize is left as it is unless it has two slots and extra has positive width and
		// height.
		if (thumbSize != null && thumbSize.length == 2 && !TextUtils.isEmpty(extra)) {
			JSONQuery jq = new JSONQuery(extra);
			int width = jq.getInt("width");
			int height = jq.getInt("height");
			int maxWidth = Utils.getRealPixel(282);
			int minWidth = Utils.getRealPixel(100);

			int maxHeight = Utils.getRealPixel(282);
			int minHeight = Utils.getRealPixel(100);

			if (width > 0 && height > 0) {
				int outWidth;
				int outHeight;
				// The longer side is scaled to the 282 bound. Taking getRealPixel as returning its
				// input: 1000x500 gives 282x141; 1000x200 gives height 56, under 100, so it falls
				// back to a 282x282 square.
				if (width > height) {
					float scale = 1.0f * maxWidth / width;
					outWidth = maxWidth;
					outHeight = (int)(height * scale);
					if(outHeight < minHeight){
						outWidth = maxWidth;
						outHeight = maxHeight;
					}
				} else {
					float scale = 1.0f * maxHeight / height;
					outHeight = maxHeight;
					outWidth = (int)(width * scale);
					if(outWidth < minWidth){
						outWidth = maxWidth;
						outHeight = maxHeight;
					}
				}

				thumbSize[0] = outWidth;
				thumbSize[1] = outHeight;
			}
		}
	}
	
	/**
	 * Deletes from the database and from the list; a message that is not listed is ignored.
	 */
	public void deleteChatMsg(MQTTChatMsg msg) {
		if (msg != null && chatDataList.contains(msg)) {
			MQTTChat.getInstance().deleteOneMsgRecord(msg);
			chatDataList.remove(msg);
			mChatAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Opens a member's page when ViewOnClickAction.viewOnClick allows it; used by avatar and name
	 * taps.
	 */
	public void openUserZone(String uId) {
		if (ViewOnClickAction.viewOnClick(R.integer.遇见_附近页_去Ta空间)) {
			IPage loadPage = PageLoader.loadPage(PageLoader.PAGE_SOMEONE, getContext());
			loadPage.callMethod("setData", uId);
			AppContext.popup(loadPage);
		}
	}
	
	/**
	 * Status widget beside text and sound balloons: spinner while in progress, warning icon on
	 * failure, hidden otherwise; the warning takes the resend or delete click.
	 */
	private class MessageProgress extends RelativeLayout {
		private MessageProgressBar mReworkProgressBar;
		private ImageView mWarning;

		public MessageProgress(Context context) {
			super(context);
			initView(context);
			setVisibility(View.GONE);
		}

		private void initView(Context context) {
			LayoutParams params = new LayoutParams(Utils.getRealPixel2(64), Utils.getRealPixel2(64));

			mWarning = new ImageView(context);
			mWarning.setBackgroundDrawable(Utils.newSelector(context, R.drawable.resend_icon_failed_default, R.drawable.resend_icon_failed_default));
			mWarning.setVisibility(View.GONE);
			addView(mWarning, params);

			LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mReworkProgressBar = new MessageProgressBar(context);
			mReworkProgressBar.setVisibility(View.GONE);
			mReworkProgressBar.setProgerssAnimation(R.drawable.progressbar_anim_dark);
			addView(mReworkProgressBar, params1);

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

		public void setOnFailClickListener(View.OnClickListener l) {
			mWarning.setOnClickListener(l);
		}

	}
	
	/**
	 * Row for "tips" messages: an optional time header over a centred notice, with no icon, name
	 * or state.
	 */
	private class TypeTopMessage extends RelativeLayout implements BaseAction{
		
		private MQTTChatMsg mMQTTChatMsg;
		private TextView mTopMsg;
		private TimeView mTimeView;
		
		public TypeTopMessage(Context context) {
			super(context);
			initView(context);
		}

		private void initView(Context context) {
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(CENTER_HORIZONTAL);
			params.addRule(ALIGN_PARENT_TOP);
			params.topMargin = Utils.getRealPixel2(50);
			
			mTimeView = new TimeView(context);
			mTimeView.setGravity(Gravity.CENTER);
			mTimeView.setId(R.id.chatpage_timeview);
			mTimeView.setVisibility(View.GONE);
			addView(mTimeView, params);
			
			LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params1.topMargin = Utils.getRealPixel2(26);
			params1.addRule(BELOW, mTimeView.getId());
			params1.addRule(CENTER_HORIZONTAL);
			mTopMsg = new TextView(context);
			mTopMsg.setGravity(Gravity.CENTER);
			mTopMsg.setBackgroundResource(R.drawable.chat_top_msg_bg);
			mTopMsg.setTextColor(0xffffffff);
			mTopMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			mTopMsg.setLineSpacing(10, 1);
			mTopMsg.setPadding(Utils.getRealPixel2(10), 0, Utils.getRealPixel2(10), 0);
			mTopMsg.setMaxWidth(Utils.getScreenW() - Utils.getRealPixel2(100));
			addView(mTopMsg, params1);
		}

		@Override
		public void setName(String uid) {
			
		}

		@Override
		public void setIcon(Bitmap bitmap) {
			
		}

		@Override
		public void dispalyTime(boolean display) {
			mTimeView.setVisibility(display ? View.VISIBLE : View.GONE);
		}

		@Override
		public void setGroupChatUser(GroupChatUser groupChatUser) {
			
		}

		@Override
		public GroupChatUser getGroupChatUser() {
			return null;
		}

		@Override
		public void setMqttChatMsg(MQTTChatMsg chatMsg) {
			mMQTTChatMsg = chatMsg;
			if (chatMsg != null) {
				mTopMsg.setText(chatMsg.txt_content);
				mTimeView.setTime(chatMsg.time);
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
	 * Single-line grey time header shared by all row types.
	 */
	private class TimeView extends TextView {

		public TimeView(Context context) {
			super(context);
			init(context);
		}
		
		private void init(Context context){
			setGravity(Gravity.CENTER);
			setMaxWidth(Utils.getScreenW()/2);
			setPadding(Utils.getRealPixel2(10), 0, Utils.getRealPixel2(10), 0);
			setSingleLine();
			setBackgroundResource(0);
			setTextColor(0xff999999);
			setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			setEllipsize(TextUtils.TruncateAt.END);
		}
		
		// time is in seconds
		public void setTime(long time) {
			DateTime mDateTime = new DateTime();
			// Messages keep seconds, so the value is turned into milliseconds for
			// DateTime.getTimePoint.
			setText(mDateTime.getTimePoint(time * 1000L));
		}

		/**
		 * Shows HH:mm for today and yyyy-MM-dd HH:mm otherwise; the input is in milliseconds.
		 */
		@SuppressLint("SimpleDateFormat")
		private String getTime(long time) {
			SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd");
			String _today = dff.format(time);

			String _creatAt = dff.format(System.currentTimeMillis());

			if (_today.equals(_creatAt)) {
				SimpleDateFormat df = new SimpleDateFormat("HH:mm");
				return df.format(time);
			} else {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				return df.format(time);
			}
		}
	}
	
	/**
	 * Round avatar with a badge in the lower right corner; a tap opens the zone of the id given to
	 * setUserId.
	 */
	private class IconView extends RelativeLayout {
		
		private RoundedImageView mIcon;
		private ImageView mKolView;
		private String mId;

		public IconView(Context context) {
			super(context);
			init(context);
		}

		private void init(Context context) {
			mIcon = new RoundedImageView(context);
			mIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mIcon.setCornerRadius(Utils.getRealPixel(10));
			mIcon.setMutateBackground(true);
			mIcon.setOval(true);
			RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			addView(mIcon, rl_lp);
			
			mKolView = new ImageView(context);
			mKolView.setImageResource(R.drawable.master_round_icon);
			mKolView.setVisibility(View.GONE);
			RelativeLayout.LayoutParams rl_lp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rl_lp1.addRule(ALIGN_PARENT_BOTTOM);
			rl_lp1.addRule(ALIGN_PARENT_RIGHT);
			addView(mKolView, rl_lp1);
			

			setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mId != null) {
						openUserZone(mId);
					}
				}
			});
		}
		
		public void setUserId(String id) {
			mId = id;
		}
		
		public void setImageBitmap(Bitmap bmp) {
			mIcon.setImageBitmap(bmp);
		}
		
		public void setKolVisibility(int visibility) {
			mKolView.setVisibility(visibility);
		}
	}

    private class NameView extends RelativeLayout {

        public NameView(Context context) {
            super(context);
            init(context);
        }

        /**
         * The whole view is clickable; a tap opens the zone of mId when one is set.
         */
        private void init(Context context) {
            mName = new TextView(context);
            mName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
            mName.setTextColor(0xff6b6b6b);
            mName.setSingleLine();
            RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            rl_lp.setMargins(0,0,0,Utils.getRealPixel2(10));
            addView(mName,rl_lp);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mId != null)
                        openUserZone(mId);
                }
            });
        }

        private TextView mName;
        private String mId;

        public void setUserId(String id) {
            mId = id;
        }

        /**
         * An empty name falls back to the id given to setUserId.
         */
        public void setName(String name) {
            mName.setText(TextUtils.isEmpty(name) ? mId : name );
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
	 * Closes the first open panel in order more, emoji, record, report, and returns false when
	 * none is open so the page itself can close.
	 */
	@Override
	public boolean onBack() {
		boolean handled = false;
		if (mChooseMoreBar.getVisibility() == View.VISIBLE) {
			openChooseMoreBar(false);
			handled = true;
		} else if (mEmojiPage != null && mEmojiPage.getVisibility() == View.VISIBLE) {
			openEmojiPage(false);
			handled = true;
		} else if (mRecordView != null && mRecordView.getVisibility() == View.VISIBLE) {
			openRecordPage(false);
			handled = true;
		}else if (mReportDialog != null && mReportDialog.getVisibility() == View.VISIBLE) {
			mReportDialog.setVisibility(View.GONE);
			handled = true;
		}

		return handled;
	}

	/**
	 * Marks messages read and cancels a held take, unless the timeout already ended it, before
	 * closing the record panel.
	 */
	@Override
	public void onStop() {
		super.onStop();
		closeKeyboard();
		
		isStop = true;
		MQTTChat.getInstance().setMsgsToReaded(mReceiverID);
		if (mRecordView != null && mRecordView.getVisibility() == View.VISIBLE) {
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

	@Override
	public void onStart() {
		super.onStart();
		isStop = false;
		
		// Returning to the page marks this chat read again.
		MQTTChat.getInstance().setMsgsToReaded(mReceiverID);
	}

	@Override
	public void onResume() {
		super.onResume();
		isStop = false;
	}

	/**
	 * Handles only camera results with code 99 and RESULT_OK; the photo is sent if the file
	 * exists, and the result counts as handled either way.
	 */
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		boolean handled = false;
		if (requestCode == 99 && resultCode == Activity.RESULT_OK && mImageCachePath != null) {
			File files = new File(mImageCachePath);
			if (files.exists()) {
				TongJi.add_using_count_id(R.integer.聊天页_聊天窗口_相机);
				
				sendChooseImg(new String[]{mImageCachePath});
			}
			handled = true;
		}
		return handled;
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
	 * Opens the chat from the "chat_id" parameter with an empty name, so the title comes from the
	 * database or the id.
	 */
	@Override
	public void setParams(HashMap<String, String> params) {
		super.setParams(params);
		setGroupId(params.get("chat_id"), "");
	}
	
	/**
	 * A user no longer in the group loses the draft, otherwise the input is saved as one. Then
	 * listeners, downloads, playback, loaders and caches are stopped, avatars and the placeholder
	 * recycled, handler callbacks removed and the unread count refreshed.
	 */
	@Override
	public void onClose() {
		super.onClose();
		
		if (!GroupChatDBManager.getInstance().checkGroupSubed(mGroupId)) {
			removeDraftMsg();
		} else {
			addDraftMsg();
		}
		
		Event.removeListener(mEventListener);
		
		if (mDnImg != null) {
			mDnImg.stopAll();
		}
		if (mSoundPlayer != null && mSoundPlayer.isPlaying()) {
			mSoundPlayer.stop();
		}
		if(mFileLoader != null){
			mFileLoader.shutdown();
		}
		if(memoryCache != null){
			memoryCache.clear();
		}
		if(mReceiverIcon != null){
			mReceiverIcon.recycle();
			mReceiverIcon = null;
		}
		if(mClientIcon != null){
			mClientIcon.recycle();
			mClientIcon = null;
		}
		if(mGifLoader != null){
			mGifLoader.stopAll();
		}
		if(defaultPic != null){
			defaultPic.recycle();
			defaultPic = null;
		}
		Event.removeListener(mOnEventListener);
		// Pending posts are removed before MQTT listeners are detached, so nothing posted earlier
		// runs after close.
		mhandler.removeCallbacksAndMessagesOnClose(null);
		clearMqtt();
		
		closeKeyboard();
		
		UserInfoLoader.removeNetAccessListener(mNetAccessListener);
		MessageManager.removeOnSendMsgListener(mSendMsgListener);
		MessageManager.removeOnLoadFileListener(mloadFileListener);
		
		NotificationDataUtils.getInstance().updateImUnread();
	}

    /**
     * Right-aligned row that draws a consult card through ChatConsultLayout; the avatar opens the
     * user's own zone.
     */
    private class TypeRightConsult extends RelativeLayout implements CircleChatPage.BaseAction {
        private TimeView mTimeView;
        private IconView mIconView;
        private ChatConsultLayout mChatConsultLayout;
        private NameView mNameView;

        private GroupChatUser mGroupChatUser;
        private MQTTChatMsg mMQTTChatMsg;

        public TypeRightConsult(Context context) {
            super(context);
            initView(context);
        }

        private void initView(Context context) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.topMargin = Utils.getRealPixel2(50);
            mTimeView = new TimeView(context);
            mTimeView.setId(R.id.chatpage_timeview);
            mTimeView.setVisibility(View.GONE);
            addView(mTimeView, params);

            params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = Utils.getRealPixel2(26);
            params.addRule(BELOW, mTimeView.getId());
            RelativeLayout mContent = new RelativeLayout(context);
            mContent.setId(R.id.chatpage_content);
            addView(mContent, params);

            RelativeLayout.LayoutParams iconp = new RelativeLayout.LayoutParams(Utils.getRealPixel2(80), Utils.getRealPixel2(80));
            iconp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            iconp.rightMargin = Utils.getRealPixel2(20);
            mIconView = new IconView(context);
            mIconView.setId(R.id.chatpage_icon);
            mContent.addView(mIconView, iconp);

            iconp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            iconp.addRule(RelativeLayout.LEFT_OF, mIconView.getId());
            iconp.rightMargin = Utils.getRealPixel2(30);
            mNameView = new NameView(context);
            mNameView.setId(R.id.chatpage_nickname);

            iconp = new RelativeLayout.LayoutParams(Utils.getRealPixel2(475), LayoutParams.WRAP_CONTENT);
            iconp.addRule(LEFT_OF, mIconView.getId());
            iconp.addRule(BELOW, mNameView.getId());
            iconp.rightMargin = Utils.getRealPixel2(20);
            mChatConsultLayout = new ChatConsultLayout(context);
            mChatConsultLayout.setBackgroundResource(R.drawable.chat_r_balloom_other);
            mChatConsultLayout.setOnClickListener(this);
            mContent.addView(mChatConsultLayout, iconp);
        }

        @Override
        public void setName(String name) {
            mNameView.setName(name);
        }

        @Override
        public void setIcon(Bitmap bitmap) {
            // Badge follows owntype: isReceiverKol for 2, isClientKol otherwise.
            if (mMQTTChatMsg.owntype == 2) {
                mIconView.setKolVisibility(isReceiverKol ? View.VISIBLE : View.GONE);
            } else {
                mIconView.setKolVisibility(isClientKol ? View.VISIBLE : View.GONE);
            }
            mIconView.setImageBitmap(bitmap);
        }

        @Override
        public void setGroupChatUser(GroupChatUser user) {
            mGroupChatUser = user;
        }

        @Override
        public GroupChatUser getGroupChatUser() {
            return mGroupChatUser;
        }

        @Override
        public void dispalyTime(boolean isDisaplay) {
            mTimeView.setVisibility(isDisaplay ? View.VISIBLE : View.GONE);
        }

        @Override
        public void setMqttChatMsg(MQTTChatMsg msg) {
            mMQTTChatMsg = msg;
            if (mMQTTChatMsg != null) {
                mIconView.setUserId(mClientID);
                mTimeView.setTime(msg.time);
                mChatConsultLayout.setConsultInfo(msg, mDnImg, memoryCache);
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
     * Left-aligned consult card row; the avatar opens the sender's zone.
     */
    private class TypeLeftConsult extends RelativeLayout implements CircleChatPage.BaseAction {
        private TimeView mTimeView;
        private IconView mIconView;
        private ChatConsultLayout mChatConsultLayout;
        private NameView mNameView;

        private GroupChatUser mGroupChatUser;
        private MQTTChatMsg mMQTTChatMsg;

        public TypeLeftConsult(Context context) {
            super(context);
            initView(context);
        }

        private void initView(Context context) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.topMargin = Utils.getRealPixel2(50);
            mTimeView = new TimeView(context);
            mTimeView.setId(R.id.chatpage_timeview);
            mTimeView.setVisibility(View.GONE);
            addView(mTimeView, params);

            params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = Utils.getRealPixel2(26);
            params.addRule(BELOW, mTimeView.getId());
            RelativeLayout mContent = new RelativeLayout(context);
            mContent.setId(R.id.chatpage_content);
            addView(mContent, params);

            RelativeLayout.LayoutParams iconp = new RelativeLayout.LayoutParams(Utils.getRealPixel2(80), Utils.getRealPixel2(80));
            iconp.leftMargin = Utils.getRealPixel2(20);
            mIconView = new IconView(context);
            mIconView.setId(R.id.chatpage_icon);
            mContent.addView(mIconView, iconp);

            iconp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            iconp.addRule(RelativeLayout.RIGHT_OF, mIconView.getId());
            iconp.leftMargin = Utils.getRealPixel2(30);
            mNameView = new NameView(context);
            mNameView.setId(R.id.chatpage_nickname);
            mContent.addView(mNameView, iconp);

            iconp = new RelativeLayout.LayoutParams(Utils.getRealPixel2(475), LayoutParams.WRAP_CONTENT);
            iconp.addRule(RelativeLayout.RIGHT_OF, mIconView.getId());
            iconp.addRule(RelativeLayout.BELOW, mNameView.getId());
            iconp.leftMargin = Utils.getRealPixel2(20);
            mChatConsultLayout = new ChatConsultLayout(context);
            mChatConsultLayout.setOnClickListener(this);
            mChatConsultLayout.setBackgroundResource(R.drawable.chat_l_balloom_other);
            mContent.addView(mChatConsultLayout, iconp);
        }

        @Override
        public void setName(String name) {
            mNameView.setName(name);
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
        public void setGroupChatUser(GroupChatUser user) {
            mGroupChatUser = user;
        }

        @Override
        public GroupChatUser getGroupChatUser() {
            return mGroupChatUser;
        }

        @Override
        public void dispalyTime(boolean isDisaplay) {
            mTimeView.setVisibility(isDisaplay?View.VISIBLE:View.GONE);
        }

        @Override
        public void setMqttChatMsg(MQTTChatMsg msg) {
            mMQTTChatMsg = msg;
            if (mMQTTChatMsg != null) {
                // Left rows point the avatar at the sender rather than at the user.
                mIconView.setUserId(msg.sender);
                if (msg.owntype == 2) {
                    mIconView.setKolVisibility(isReceiverKol ? View.VISIBLE : View.GONE);
                } else {
                    mIconView.setKolVisibility(isClientKol ? View.VISIBLE : View.GONE);
                }

                mTimeView.setTime(msg.time);
                mChatConsultLayout.setConsultInfo(msg, mDnImg, memoryCache);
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
     * Row for one's own voice messages: plays through the shared mSoundPlayer, shows send progress
     * or failure, and offers resend and delete.
     */
    private class TypeRightSound extends RelativeLayout implements BaseAction, SoundAction {
        private TimeView mTimeView;
        private IconView mIconView;
        private RelativeLayout mChatSoundBalloon;
        private ImageView mChatSoundIcon;
        private ImageView mChatSoundIconAnimation;
        private TextView mChatSoundMsg;
        private MessageProgress mProgress;
        private ImageView mChatSoundUnRead;

        private NameView mNameView;

        private GroupChatUser mGroupChatUser;
        private MQTTChatMsg mMQTTChatMsg;

        public TypeRightSound(Context context) {
            super(context);
            initView(context);
        }

        private void initView(Context context) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_HORIZONTAL);
            params.addRule(ALIGN_PARENT_TOP);
            params.topMargin = Utils.getRealPixel2(50);
            mTimeView = new TimeView(context);
            mTimeView.setId(R.id.chatpage_timeview);
            mTimeView.setVisibility(View.GONE);
            addView(mTimeView, params);

            params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = Utils.getRealPixel2(26);
            params.addRule(BELOW, mTimeView.getId());
            RelativeLayout mContent = new RelativeLayout(context);
            mContent.setId(R.id.chatpage_content);
            addView(mContent, params);

            RelativeLayout.LayoutParams iconp = new RelativeLayout.LayoutParams(Utils.getRealPixel2(80), Utils.getRealPixel2(80));
            iconp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            iconp.rightMargin = Utils.getRealPixel2(20);
            mIconView = new IconView(context);
            mIconView.setId(R.id.chatpage_icon);
            mContent.addView(mIconView, iconp);

            iconp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            iconp.addRule(RelativeLayout.LEFT_OF, mIconView.getId());
            iconp.rightMargin = Utils.getRealPixel2(30);
            mNameView = new NameView(context);
            mNameView.setId(R.id.chatpage_nickname);
            mContent.addView(mNameView, iconp);

            // 聊天内容
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.LEFT_OF, mIconView.getId());
            layoutParams.addRule(RelativeLayout.BELOW, mNameView.getId());
            layoutParams.rightMargin = Utils.getRealPixel2(20);
            RelativeLayout mChatSoundContent = new RelativeLayout(context);
            mChatSoundContent.setMinimumWidth(Utils.getRealPixel2(100));
            mChatSoundContent.setId(R.id.chatpage_chatsoundcontent);
            mContent.addView(mChatSoundContent, layoutParams);

            // 聊天气泡
            params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(80));
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mChatSoundBalloon = new RelativeLayout(context);
            mChatSoundBalloon.setOnClickListener(this);
            mChatSoundBalloon.setBackgroundResource(R.drawable.chat_r_balloom);
            mChatSoundBalloon.setId(R.id.chatpage_balloon);
            mChatSoundContent.addView(mChatSoundBalloon, params);

            // 静态图片
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mChatSoundIcon = new ImageView(context);
            mChatSoundIcon.setImageResource(R.drawable.chat_sound_ptt_action_r_3);
            mChatSoundIcon.setId(R.id.chatpage_soundicon);
            mChatSoundBalloon.addView(mChatSoundIcon, layoutParams1);

            // 动态图片
            RelativeLayout.LayoutParams layoutParamImg = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParamImg.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParamImg.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mChatSoundIconAnimation = new ImageView(context);
            mChatSoundIconAnimation.setImageResource(R.drawable.chat_sound_anim_r);
            mChatSoundIconAnimation.setVisibility(View.GONE);
            mChatSoundBalloon.addView(mChatSoundIconAnimation, layoutParamImg);

            // 声音时间长度
            layoutParams1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mChatSoundMsg = new TextView(context);
            mChatSoundMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            mChatSoundMsg.setId(R.id.chatpage_soundmsg);
            mChatSoundMsg.setTextColor(0xffffffff);
            mChatSoundBalloon.addView(mChatSoundMsg, layoutParams1);

            // 消息提示进度条
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams2.addRule(RelativeLayout.LEFT_OF, mChatSoundBalloon.getId());
            layoutParams2.rightMargin = Utils.getRealPixel2(10);
            mProgress = new MessageProgress(context);
            mProgress.setId(R.id.chatpage_progress);
            mChatSoundContent.addView(mProgress, layoutParams2);

            // 显示查看未读提示
            layoutParams2 = new RelativeLayout.LayoutParams(Utils.getRealPixel2(20), Utils.getRealPixel2(20));
            layoutParams2.rightMargin = Utils.getRealPixel2(10);
            layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams2.addRule(RelativeLayout.LEFT_OF, mProgress.getId());
            mChatSoundUnRead = new ImageView(context);
            mChatSoundUnRead.setImageResource(R.drawable.chat_list_page_unreaded_bg);
            mChatSoundUnRead.setVisibility(View.GONE);
            mChatSoundContent.addView(mChatSoundUnRead, layoutParams2);

            // The warning offers resend, which shows the spinner again at once, or delete.
            mProgress.setOnFailClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    final BottomDialogPage page = new BottomDialogPage(getContext());
                    page.addCustomBtn("重发", false, new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            page.onBack();
                            mProgress.onProgress();
                            resendMsg(mMQTTChatMsg);
                        }
                    });

                    page.addCustomBtn("删除", true, new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            page.onBack();
                            deleteChatMsg(mMQTTChatMsg);

                        }
                    });

                    AppContext.popup(page);
                }
            });

            // 长按删除
            mChatSoundBalloon.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A long press on the balloon offers delete only.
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
        }

        @Override
        public void setName(String name) {
            mNameView.setName(name);
        }

        @Override
        public void setIcon(Bitmap bitmap) {
            if (mMQTTChatMsg != null && mMQTTChatMsg.owntype == 2) {
                mIconView.setKolVisibility(isReceiverKol ? View.VISIBLE : View.GONE);
            } else {
                mIconView.setKolVisibility(isClientKol ? View.VISIBLE : View.GONE);
            }
            mIconView.setImageBitmap(bitmap);
        }

        @Override
        public void setGroupChatUser(GroupChatUser user) {
            mGroupChatUser = user;
        }

        @Override
        public GroupChatUser getGroupChatUser() {
            return mGroupChatUser;
        }

        @Override
        public void dispalyTime(boolean isDisaplay) {
            mTimeView.setVisibility(isDisaplay ? View.VISIBLE : View.GONE);
        }

        @Override
        public void setMqttChatMsg(MQTTChatMsg msg) {
            if (msg != null) {
                mMQTTChatMsg = msg;
                mIconView.setUserId(mClientID);
                mTimeView.setTime(msg.time);
                updateSoundLength(msg.soundLength);

                // When the shared player is playing this message, the recycled row shows the
                // animation again; otherwise the row is reset to the still icon.
                if (mSoundPlayer != null && mSoundPlayer.getSpxFile() != null && mSoundPlayer.isPlaying()) {
                    if (mSoundPlayer.getSpxFile().equals(msg.sound_url) || mSoundPlayer.getSpxFile().equals(mFileLoader.getLocalPath(msg.sound_url))) {
                        play();
                    } else {
                        stop();
                    }
                } else {
                    stop();
                }
            }
        }

        /**
         * SENDING shows the spinner, SEND_FAIL the warning, every other state hides the widget.
         */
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
            // The animation drawable is restarted each time the row starts playing.
            AnimationDrawable animationDrawable = (AnimationDrawable) (mChatSoundIconAnimation.getDrawable());
            animationDrawable.start();
        }
        
        @Override
        public void stop() {
            AnimationDrawable animationDrawable = (AnimationDrawable) mChatSoundIconAnimation.getDrawable();
            if (animationDrawable != null) {
                animationDrawable.stop();
                mChatSoundIcon.setVisibility(View.VISIBLE);
                mChatSoundIconAnimation.setVisibility(View.GONE);
            }
        }

        @Override
        public void updateSoundLength(int soundLength) {
            // 更新声音文件的长度显示
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mChatSoundBalloon.getLayoutParams();
            // Width comes from getSoundW, so longer takes get wider balloons.
            params.width = getSoundW(soundLength);
            mChatSoundBalloon.setLayoutParams(params);
            // Two-digit seconds plus a double-quote mark, for example 7 gives 07".
            mChatSoundMsg.setText(String.format("%02d", soundLength) + "\"");
        }

        @Override
        public void onClick(View v) {
            if (mMQTTChatMsg != null) {
                // Tapping the message now playing stops it; tapping another one stops playback and
                // all animations, then plays this one.
                if (mSoundPlayer.isPlaying() && (mSoundPlayer.getSpxFile().equals(mMQTTChatMsg.sound_path) || mSoundPlayer.getSpxFile().equals(mFileLoader.getLocalPath(mMQTTChatMsg.sound_path)))) {
                    mSoundPlayer.stop();
                    stop();
                } else {
                    mSoundPlayer.stop();
                    // 清除所有的正在播放的声音消息
                    clearOnShowAnimation();

                    // For owntype 2 a local copy from FileLoader is used when there is one;
                    // otherwise sound_path is played unless it starts with the remote prefix, in
                    // which case nothing happens.
                    if (mMQTTChatMsg.owntype == 2 && mFileLoader.getLocalPath(mMQTTChatMsg.sound_path) != null) {
                        // 本地
                        mSoundPlayer.setSpxFile(mFileLoader.getLocalPath(mMQTTChatMsg.sound_path));
                    } else if (!mMQTTChatMsg.sound_path.startsWith(NET_HEAD)) {
                        mSoundPlayer.setSpxFile(mMQTTChatMsg.sound_path);
                    } else {
                        return;
                    }

                    play();
                    if (mMQTTChatMsg.owntype == 2) {
                        setSoundReaded(mMQTTChatMsg);
                    }

                    // The row animation starts before the player, so the icon changes at once.
                    mSoundPlayer.play();

                }
            }
        }
    }

	/**
	 * Row for others' voice messages: an unread dot until played, audio downloaded on bind when
	 * remote, and the message marked read when played.
	 */
	private class TypeLeftSound extends RelativeLayout implements BaseAction, SoundAction {
		private RelativeLayout mChatSoundBalloon;
		private ImageView mChatSoundIcon;
		private ImageView mChatSoundIconAnimation;
		private TextView mChatSoundMsg;
		private ImageView mChatSoundUnRead;
		private IconView mIconView;
		private NameView mNameView;
		private TimeView mTimeView;
		private MQTTChatMsg mMQTTChatMsg;
		private GroupChatUser mGroupChatUser;
		private MessageProgress mProgress;

		public TypeLeftSound(Context context) {
			super(context);
			initView(context);
		}

		private void initView(Context context) {
			RelativeLayout.LayoutParams params;
			RelativeLayout mContent;
			RelativeLayout mChatSoundContent;
			
			params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.topMargin = Utils.getRealPixel2(50);
			mTimeView = new TimeView(context);
			mTimeView.setId(R.id.chatpage_timeview);
			mTimeView.setVisibility(View.GONE);
			addView(mTimeView, params);
			
			params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.topMargin = Utils.getRealPixel2(26);
			params.addRule(RelativeLayout.BELOW, mTimeView.getId());
			mContent = new RelativeLayout(context);
			mContent.setId(R.id.chatpage_content);
			addView(mContent, params);
			
			params = new RelativeLayout.LayoutParams(Utils.getRealPixel2(80), Utils.getRealPixel2(80));
			params.leftMargin = Utils.getRealPixel2(20);
			mIconView = new IconView(context);
			mIconView.setId(R.id.chatpage_icon);
			mContent.addView(mIconView, params);
			
			params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.RIGHT_OF, mIconView.getId());
			params.leftMargin = Utils.getRealPixel2(30);
			mNameView = new NameView(context);
			mNameView.setId(R.id.chatpage_nickname);
			mContent.addView(mNameView, params);
			
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.RIGHT_OF, mIconView.getId());
			params.addRule(RelativeLayout.BELOW, mNameView.getId());
			params.leftMargin = Utils.getRealPixel2(20);
			mChatSoundContent = new RelativeLayout(context);
			mChatSoundContent.setMinimumWidth(Utils.getRealPixel2(100));
			mChatSoundContent.setId(R.id.chatpage_chatsoundcontent);
			mContent.addView(mChatSoundContent, params);

			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(80));
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			mChatSoundBalloon = new RelativeLayout(context);
			mChatSoundBalloon.setBackgroundResource(R.drawable.chat_l_balloom);
			mChatSoundBalloon.setId(R.id.chatpage_balloon);
			mChatSoundBalloon.setOnClickListener(this);
			mChatSoundContent.addView(mChatSoundBalloon, params);


			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mChatSoundIcon = new ImageView(context);
			mChatSoundIcon.setImageResource(R.drawable.chat_sound_ptt_action_l_3);
			mChatSoundIcon.setId(R.id.chatpage_soundicon);
			mChatSoundBalloon.addView(mChatSoundIcon, params);

			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mChatSoundIconAnimation = new ImageView(context);
			mChatSoundIconAnimation.setImageResource(R.drawable.chat_sound_anim_l);
			mChatSoundIconAnimation.setVisibility(View.GONE);
			mChatSoundBalloon.addView(mChatSoundIconAnimation, params);


			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			mChatSoundMsg = new TextView(context);
			mChatSoundMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			mChatSoundMsg.setId(R.id.chatpage_soundmsg);
			mChatSoundMsg.setTextColor(0xff000000);
			mChatSoundBalloon.addView(mChatSoundMsg, params);
			
			params = new RelativeLayout.LayoutParams(Utils.getRealPixel2(20), Utils.getRealPixel2(20));
			params.leftMargin = Utils.getRealPixel2(10);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.RIGHT_OF,mChatSoundBalloon.getId());
			mChatSoundUnRead = new ImageView(context);
			mChatSoundUnRead.setVisibility(View.GONE);
			mChatSoundUnRead.setId(R.id.chatpage_soundunread);
			mChatSoundUnRead.setImageResource(R.drawable.notification_red_spot);
			mChatSoundContent.addView(mChatSoundUnRead, params);

			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.RIGHT_OF, mChatSoundUnRead.getId());
			mProgress = new MessageProgress(context);
			mChatSoundContent.addView(mProgress, params);
			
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
		public void setName(String msg) {
			mNameView.setName(msg);
		}

		@Override
		public void setIcon(Bitmap bm) {
			// owntype 2: the other side of a private chat
			if(mMQTTChatMsg!=null && mMQTTChatMsg.owntype == 2)
				mIconView.setKolVisibility(isReceiverKol ?View.VISIBLE:View.GONE);
			else
				mIconView.setKolVisibility(isClientKol  ?View.VISIBLE:View.GONE);
			mIconView.setImageBitmap(bm);
		}
		
		@Override
		public void setGroupChatUser(GroupChatUser user) {
			mGroupChatUser = user;
		}

		@Override
		public GroupChatUser getGroupChatUser() {
			return mGroupChatUser;
		}

		@Override
		public void dispalyTime(boolean display) {
			mTimeView.setVisibility(display ? View.VISIBLE : View.GONE);
		}

		@Override
		public void setMqttChatMsg(MQTTChatMsg msg) {
			mMQTTChatMsg = msg;
			if (msg != null) {
				mIconView.setUserId(msg.sender);
				mTimeView.setTime(msg.time);
				updateSoundLength(msg.soundLength);
				// soundStatus 1 means already played; any other value shows the dot.
				mChatSoundUnRead.setVisibility(msg.soundStatus == 1 ? View.GONE : View.VISIBLE);

				if (mSoundPlayer != null && mSoundPlayer.getSpxFile() != null && mSoundPlayer.isPlaying()) {
					if (mSoundPlayer.getSpxFile().equals(msg.sound_url)) {
						play();
					} else if (mSoundPlayer.getSpxFile().equals(mFileLoader.getLocalPath(msg.sound_url))) {
						play();
					} else {
						stop();
					}
				} else {
					stop();
				}

				// A remote URL starts a download on each bind, with the row set to LOADING first.
				if (mFileLoader != null && !TextUtils.isEmpty(msg.sound_url) && msg.sound_url.startsWith(NET_HEAD)) {
					setMessageState(MessageState.LOADING);
					mFileLoader.DisplaySound(msg, msg.sound_url, false, MQTTChat.getInstance().getDBDir());
				}
			}
		}

		/**
		 * LOADING shows the spinner, LOAD_FAIL the warning, every other state hides the widget.
		 */
		@Override
		public void setMessageState(MessageState state) {
			if (state == MessageState.NORMAL) {
				mProgress.hide();
			} else if (state == MessageState.LOADING) {
				mProgress.onProgress();
			} else if (state == MessageState.LOAD_FAIL) {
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
			AnimationDrawable animationDrawable = (AnimationDrawable) mChatSoundIconAnimation.getDrawable();
			animationDrawable.start();
		}

		@Override
		public void stop() {
			AnimationDrawable animationDrawable = (AnimationDrawable) mChatSoundIconAnimation.getDrawable();
			if (animationDrawable != null) {
				animationDrawable.stop();
				mChatSoundIcon.setVisibility(View.VISIBLE);
				mChatSoundIconAnimation.setVisibility(View.GONE);
			}
		}

		@Override
		public void updateSoundLength(int length) {			
			LayoutParams params = (LayoutParams) mChatSoundBalloon.getLayoutParams();
			params.width = getSoundW(length);
			mChatSoundBalloon.setLayoutParams(params);
			mChatSoundMsg.setText(String.format("%02d", length) + "\"");
		}

		@Override
		public void onClick(View v) {
			if (mMQTTChatMsg != null) {
				// Tapping the playing message stops it, same as the right row, but matching on
				// sound_url.
				if (mSoundPlayer.isPlaying() && (mSoundPlayer.getSpxFile().equals(mMQTTChatMsg.sound_url) || mSoundPlayer.getSpxFile().equals(mFileLoader.getLocalPath(mMQTTChatMsg.sound_url)))) {
					mSoundPlayer.stop();
					stop();
				} else {
					mSoundPlayer.stop();
					clearOnShowAnimation();

					// A local copy is preferred; a remote URL without one is not played; any other
					// sound_url is played directly.
					if (mMQTTChatMsg.owntype == 2 && mFileLoader.getLocalPath(mMQTTChatMsg.sound_url) != null) {
						mSoundPlayer.setSpxFile(mFileLoader.getLocalPath(mMQTTChatMsg.sound_url));
					} else if (mMQTTChatMsg.sound_url.startsWith(NET_HEAD)) {
						return;
					} else {
						mSoundPlayer.setSpxFile(mMQTTChatMsg.sound_url);
					}
					play();
					if (mMQTTChatMsg.owntype == 2) {
						// Marked read in memory for the dot and in the database on a worker
						// thread.
						mMQTTChatMsg.soundStatus = 1;
						setSoundReaded(mMQTTChatMsg);
					}
					mSoundPlayer.play();
				}
			}
		}
	}

    /**
     * One's own text row; content that is a GIF code shows the GIF instead of the balloon.
     */
    private class TypeRightText extends RelativeLayout implements BaseAction {

        public TypeRightText(Context context) {
            super(context);
            initView(context);
        }

        private TimeView mTimeView;
        private RelativeLayout mContent;
        private IconView mIconView;
        private NameView mNameView;
        private TextView mText;
        private GifItem mGif;
        private MessageProgress mProgress;
        private MQTTChatMsg mMQTTChatMsg;
        private GroupChatUser mGroupChatUser;
        float xoff;
        float yoff;
        private void initView(Context context) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.topMargin = Utils.getRealPixel2(50);
            mTimeView = new TimeView(context);
            mTimeView.setId(R.id.chatpage_timeview);
            mTimeView.setVisibility(View.GONE);
            addView(mTimeView,params);

            LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
            params1.topMargin = Utils.getRealPixel2(26);
            params1.addRule(RelativeLayout.BELOW,mTimeView.getId());

            mContent = new RelativeLayout(context);
            mContent.setId(R.id.chatpage_content);
            addView(mContent,params1);

            LayoutParams params2 = new LayoutParams(Utils.getRealPixel2(80), Utils.getRealPixel2(80));
            params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params2.rightMargin = Utils.getRealPixel2(20);
            mIconView = new IconView(context);
            mIconView.setId(R.id.chatpage_icon);
            mContent.addView(mIconView,params2);

            LayoutParams params3 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            params3.addRule(RelativeLayout.LEFT_OF,mIconView.getId());
            params3.rightMargin = Utils.getRealPixel2(30);
            mNameView = new NameView(context);
            mNameView.setId(R.id.chatpage_nickname);
            mContent.addView(mNameView,params3);

            FrameLayout contantContainer = new FrameLayout(context);
            contantContainer.setId(R.id.chatpage_contantcontainer);
            LayoutParams params4 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            params4.addRule(RelativeLayout.LEFT_OF,mIconView.getId());
            params4.addRule(RelativeLayout.BELOW,mNameView.getId());
            params4.rightMargin = Utils.getRealPixel2(20);
            mContent.addView(contantContainer,params4);


            mGif = new GifItem(context);
            mGif.setVisibility(View.GONE);
            FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(Utils.getRealPixel(250), Utils.getRealPixel(250));
            fl_lp.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
            contantContainer.addView(mGif,fl_lp);

            FrameLayout.LayoutParams fl_lp1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            fl_lp1.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
            mText = new TextView(context);
            mText.setTextColor(0xffffffff);
            mText.setMaxWidth(Utils.getRealPixel(470));
            mText.setGravity(Gravity.CENTER_VERTICAL);
            mText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            mText.setBackgroundResource(R.drawable.chat_r_balloom);
            mText.setOnClickListener(this);
            contantContainer.addView(mText,fl_lp1);

            LayoutParams params5 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            params5.addRule(RelativeLayout.LEFT_OF,contantContainer.getId());
            params5.addRule(RelativeLayout.CENTER_VERTICAL);
            params5.rightMargin = Utils.getRealPixel2(10);
            mProgress = new MessageProgress(context);
            mContent.addView(mProgress,params5);


            // The warning offers resend, which shows the spinner again at once, or delete.
            mProgress.setOnFailClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    final BottomDialogPage page = new BottomDialogPage(getContext());
                    page.addCustomBtn("重发", false, new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            page.onBack();
                            mProgress.onProgress();
                            resendMsg(mMQTTChatMsg);
                        }
                    });
                    page.addCustomBtn("删除", true, new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            page.onBack();
                            deleteChatMsg(mMQTTChatMsg);
                        }
                    });
                    AppContext.popup(page);
                }
            });

            mGif.setOnLongClickListener(new OnLongClickListener() {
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
            // A long press on the text offers copy and delete; a long press on the GIF only
            // delete.
            mText.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    final BottomDialogPage page = new BottomDialogPage(getContext());
                    page.addCustomBtn("复制", false, new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            page.onBack();
                            ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setText(mText.getText());
                        }
                    });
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
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public void setName(String name) {
            mNameView.setName(name);
        }

        @Override
        public void setIcon(Bitmap bitmap) {
            if(mMQTTChatMsg != null && mMQTTChatMsg.owntype == 2) {
                mIconView.setKolVisibility(isReceiverKol?View.VISIBLE:View.GONE);
            } else {
                mIconView.setKolVisibility(isClientKol?View.VISIBLE:View.GONE);
            }
            mIconView.setImageBitmap(bitmap);
        }

        @Override
        public void setGroupChatUser(GroupChatUser user) {
            mGroupChatUser = user;
        }

        @Override
        public GroupChatUser getGroupChatUser() {
            return mGroupChatUser;
        }

        @Override
        public void dispalyTime(boolean b) {
            mTimeView.setVisibility(b? View.VISIBLE : View.GONE);
        }

        @Override
        public void setMqttChatMsg(MQTTChatMsg mqttChatMsg) {
            mMQTTChatMsg = mqttChatMsg;
            if(mqttChatMsg != null) {
                mIconView.setUserId(mClientID);
                SmileyParser smileyParser = new SmileyParser(getContext());
                int gifResurce = smileyParser.getGifResId(mqttChatMsg.txt_content);
                // getGifResId returns 0 for ordinary text.
                if(gifResurce == 0) {
                    mText.setVisibility(View.VISIBLE);
                    mText.setText(mqttChatMsg.txt_content);
                    // Link spans in the text call mOnSomethingClickListener, which opens them as
                    // links.
                    ClickSpanBuilder.getInstance().setIsEmoji(true).setForeColor("#ffffffff").setBackColor("#00ffffff").build(mText).setonClickListener(mOnSomethingClickListener);
                    mGif.setVisibility(View.GONE);
                } else {
                    mText.setVisibility(View.GONE);
                    mGif.setImageResource(gifResurce);
                    mGif.setVisibility(View.VISIBLE);
                }

                mTimeView.setTime(mqttChatMsg.time);
            }
        }

        @Override
        public void setMessageState(MessageState state) {
            if(state == MessageState.NORMAL) {
                mProgress.hide();
            } else if (state == MessageState.SEND_FAIL) {
                mProgress.onFail();
            } else if (state == MessageState.SENDING) {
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
     * Others' text row; same GIF handling as the right row.
     */
    private class TypeLeftText extends RelativeLayout implements BaseAction {

        public TypeLeftText(Context context) {
            super(context);
            initView(context);
        }

        private TimeView mTimeView;
        private RelativeLayout mContent;
        private IconView mIconView;
        private NameView mNameView;
        private TextView mText;
        private GifItem mGif;
        private MQTTChatMsg mMQTTChatMsg;
        private GroupChatUser mGroupChatUser;
        float xoff;
        float yoff;

        private void initView(Context context) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.topMargin = Utils.getRealPixel2(50);
            mTimeView = new TimeView(context);
            mTimeView.setId(R.id.chatpage_timeview);
            mTimeView.setVisibility(View.GONE);
            addView(mTimeView,params);

            LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
            params1.topMargin = Utils.getRealPixel2(26);
            params1.addRule(RelativeLayout.BELOW,mTimeView.getId());

            mContent = new RelativeLayout(context);
            mContent.setId(R.id.chatpage_content);
            addView(mContent,params1);

            LayoutParams params2 = new LayoutParams(Utils.getRealPixel2(80), Utils.getRealPixel2(80));
            params2.leftMargin = Utils.getRealPixel2(20);
            mIconView = new IconView(context);
            mIconView.setId(R.id.chatpage_icon);
            mContent.addView(mIconView,params2);

            LayoutParams params3 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            params3.addRule(RelativeLayout.RIGHT_OF,mIconView.getId());
            params3.leftMargin = Utils.getRealPixel2(30);
            mNameView = new NameView(context);
            mNameView.setId(R.id.chatpage_nickname);
            mContent.addView(mNameView,params3);

            RelativeLayout contantContainer = new RelativeLayout(context);
            contantContainer.setId(R.id.chatpage_contantcontainer);
            LayoutParams params4 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            params4.addRule(RelativeLayout.CENTER_VERTICAL);
            params4.addRule(RelativeLayout.RIGHT_OF,mIconView.getId());
            params4.addRule(RelativeLayout.BELOW,mNameView.getId());
            params4.leftMargin = Utils.getRealPixel2(20);
            mContent.addView(contantContainer,params4);


            mGif = new GifItem(context);
            mGif.setVisibility(View.GONE);
            LayoutParams params5 = new LayoutParams(Utils.getRealPixel(250), Utils.getRealPixel(250));
            params5.addRule(RelativeLayout.CENTER_VERTICAL);
            params5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            contantContainer.addView(mGif,params5);

            LayoutParams params6 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            params6.addRule(RelativeLayout.CENTER_VERTICAL);
            params6.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mText = new TextView(context);
            mText.setTextColor(0xff000000);
            mText.setMaxWidth(Utils.getRealPixel(470));
            mText.setGravity(Gravity.CENTER_VERTICAL);
            mText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            mText.setBackgroundResource(R.drawable.chat_l_balloom);
            mText.setOnClickListener(this);

            contantContainer.addView(mText,params6);

            mGif.setOnLongClickListener(new OnLongClickListener() {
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
            mText.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    final BottomDialogPage page = new BottomDialogPage(getContext());
                    page.addCustomBtn("复制", false, new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            page.onBack();
                            ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setText(mText.getText());
                        }
                    });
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
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public void setName(String name) {
            mNameView.setName(name);
        }

        @Override
        public void setIcon(Bitmap bitmap) {
            if(mMQTTChatMsg != null && mMQTTChatMsg.owntype == 2) {
                mIconView.setKolVisibility(isReceiverKol?View.VISIBLE:View.GONE);
            } else {
                mIconView.setKolVisibility(isClientKol ?View.VISIBLE:View.GONE);
            }
            mIconView.setImageBitmap(bitmap);
        }

        @Override
        public void setGroupChatUser(GroupChatUser user) {
            mGroupChatUser = user;
        }

        @Override
        public GroupChatUser getGroupChatUser() {
            return mGroupChatUser;
        }

        @Override
        public void dispalyTime(boolean b) {
            mTimeView.setVisibility(b? View.VISIBLE : View.GONE);
        }

        @Override
        public void setMqttChatMsg(MQTTChatMsg mqttChatMsg) {
            mMQTTChatMsg = mqttChatMsg;
            if(mqttChatMsg != null) {
                // Left rows point the avatar at the sender.
                mIconView.setUserId(mqttChatMsg.sender);
                SmileyParser smileyParser = new SmileyParser(getContext());
                int gifResurce = smileyParser.getGifResId(mqttChatMsg.txt_content);
                if(gifResurce == 0) {
                    mText.setVisibility(View.VISIBLE);
                    mText.setText(mqttChatMsg.txt_content);
                    // No colours are set here, unlike the right row, whose white text needs white
                    // span colours.
                    ClickSpanBuilder.getInstance().setIsEmoji(true).build(mText).setonClickListener(mOnSomethingClickListener);
                    mGif.setVisibility(View.GONE);
                } else {
                    mText.setVisibility(View.GONE);
                    mGif.setImageResource(gifResurce);
                    mGif.setVisibility(View.VISIBLE);
                }
                mTimeView.setTime(mqttChatMsg.time);
            }
        }

        @Override
        public void setMessageState(MessageState state) {

        }

        @Override
        public MQTTChatMsg getItemInfo() {
            return mMQTTChatMsg;
        }


    }

	/**
	 * One's own image row: sized from extra, shows the cached or loaded thumbnail, an upload
	 * overlay while MessageManager still sends it, and resend or delete on failure.
	 */
	private class TypeRightImage extends RelativeLayout implements BaseAction,
			ImageAction {

		private TimeView mTimeView;
		private IconView mIconView;

		private RoundedImageView mChatImg;
		private RoundedImageView mChatImgShodow;
		private NameView mNameView;
		private ImageMessageProgressBar mImageProgressBar;
		private ImageView mWarning;

		private GroupChatUser mGroupChatUser;
		private MQTTChatMsg mMQTTChatMsg;

		public TypeRightImage(Context context) {
			super(context);
			initView(context);
		}

		private void initView(Context context) {
			LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(CENTER_HORIZONTAL);
			params.addRule(ALIGN_PARENT_TOP);
			params.topMargin = Utils.getRealPixel2(50);
			mTimeView = new TimeView(context);
			mTimeView.setId(R.id.chatpage_timeview);
			mTimeView.setVisibility(View.GONE);
			addView(mTimeView, params);

			LayoutParams params1 = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params1.topMargin = Utils.getRealPixel2(26);
			params1.addRule(BELOW, mTimeView.getId());
			RelativeLayout mContent = new RelativeLayout(context);
			addView(mContent, params1);

			LayoutParams params2 = new RelativeLayout.LayoutParams(
					Utils.getRealPixel2(80), Utils.getRealPixel2(80));
			params2.addRule(ALIGN_PARENT_RIGHT);
			params2.rightMargin = Utils.getRealPixel2(20);
			mIconView = new IconView(context);
			mIconView.setId(R.id.chatpage_icon);
			mContent.addView(mIconView, params2);

			LayoutParams params3 = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params3.addRule(LEFT_OF, mIconView.getId());
			params3.rightMargin = Utils.getRealPixel2(30);
			mNameView = new NameView(context);
			mNameView.setId(R.id.chatpage_nickname);
			mContent.addView(mNameView, params3);

			LayoutParams params4 = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params4.addRule(CENTER_VERTICAL);
			params4.addRule(LEFT_OF, mIconView.getId());
			params4.addRule(BELOW, mNameView.getId());
			params4.rightMargin = Utils.getRealPixel2(20);
			RelativeLayout mChatImageContent = new RelativeLayout(context);
			mChatImageContent.setOnClickListener(this);
			mChatImageContent.setId(R.id.chatpage_chatimagecontent);
			mContent.addView(mChatImageContent, params4);

			LayoutParams params5 = new RelativeLayout.LayoutParams(
					Utils.getRealPixel(100), Utils.getRealPixel(100));
			params5.addRule(CENTER_VERTICAL);
			mChatImg = new RoundedImageView(context);
			mChatImg.setId(R.id.chatpage_chatimg);
			mChatImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mChatImg.setImageBitmap(defaultPic);
			mChatImg.setCornerRadius(Utils.getRealPixel(35));
			mChatImg.setBorderWidth(1.0f);
			mChatImg.setBorderColor(Color.TRANSPARENT);
			mChatImg.setMutateBackground(true);
			mChatImageContent.addView(mChatImg, params5);

			LayoutParams params6 = new RelativeLayout.LayoutParams(
					Utils.getRealPixel(100), Utils.getRealPixel(100));
			params6.addRule(CENTER_VERTICAL);
			mChatImgShodow = new RoundedImageView(context);
			mChatImgShodow.setCornerRadius(Utils.getRealPixel(35));
			mChatImgShodow
					.setBackgroundResource(R.drawable.shape_chatpage_image_loading_mask);
			mChatImgShodow.setVisibility(View.GONE);
			mChatImageContent.addView(mChatImgShodow, params6);

			LayoutParams params7 = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params7.addRule(CENTER_IN_PARENT);
			mImageProgressBar = new ImageMessageProgressBar(context);
			mImageProgressBar.setVisibility(View.GONE);
			mChatImageContent.addView(mImageProgressBar, params7);

			LayoutParams params8 = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params8.addRule(LEFT_OF, mChatImageContent.getId());
			params8.addRule(CENTER_VERTICAL);
			mWarning = new ImageView(context);
			mWarning.setBackgroundDrawable(Utils.newSelector(context,
					R.drawable.resend_icon_failed_default,
					R.drawable.resend_icon_failed_default));
			mWarning.setVisibility(View.GONE);
			mContent.addView(mWarning, params8);
			// Resend here does not show progress itself; it comes back through the send callbacks.
			mWarning.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final BottomDialogPage page = new BottomDialogPage(getContext());
					page.addCustomBtn("重发", false, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							page.onBack();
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

			mChatImg.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					final BottomDialogPage page = new BottomDialogPage(getContext());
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

			// A tap on the image opens the browser; if the thumbnail file exists, nothing is
			// cached under msg_id and FileLoader reports it loading, a local load starts first.
			mChatImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mMQTTChatMsg != null) {
						File file = null;
						if (!TextUtils.isEmpty(mMQTTChatMsg.img_thumb_path)) {
							file = new File(mMQTTChatMsg.img_thumb_path);
						}
						if (file != null && file.exists()) {
							Bitmap maps = memoryCache.get(mMQTTChatMsg.msg_id);
							if (maps == null
									&& mFileLoader
											.isOnload(mMQTTChatMsg.msg_id)) {
								loadImage(true, mMQTTChatMsg);
							}
						}
						openImageBrowser(mMQTTChatMsg);
					}
				}
			});
		}

		@Override
		public void setName(String name) {
			mNameView.setName(name);
		}

		@Override
		public void setIcon(Bitmap bitmap) {
			if (mMQTTChatMsg != null && mMQTTChatMsg.owntype == 2) {
				mIconView.setKolVisibility(isReceiverKol ? View.VISIBLE
						: View.GONE);
			} else {
				mIconView.setKolVisibility(isClientKol ? View.VISIBLE : View.GONE);
			}

			mIconView.setImageBitmap(bitmap);
		}

		@Override
		public void setGroupChatUser(GroupChatUser user) {
			mGroupChatUser = user;
		}

		@Override
		public GroupChatUser getGroupChatUser() {
			return mGroupChatUser;
		}

		@Override
		public void dispalyTime(boolean res) {
			mTimeView.setVisibility(res ? View.VISIBLE : View.GONE);
		}

		@Override
		public void setMqttChatMsg(MQTTChatMsg mMQTTChatMsg) {
			this.mMQTTChatMsg = mMQTTChatMsg;
			if (mMQTTChatMsg != null) {
				mIconView.setUserId(mClientID);
				mTimeView.setTime(mMQTTChatMsg.time);
				// Progress is restored only while the message is still in flight and a byte count
				// was recorded for it.
				if (MessageManager.isOnSend(mMQTTChatMsg.msg_id)) {
					if (mImageProgress.containsKey(mMQTTChatMsg.msg_id)) {
						mChatImgShodow.setVisibility(View.VISIBLE);
						mImageProgressBar.setVisibility(View.VISIBLE);
						if (mImageProgress.containsKey(mMQTTChatMsg.msg_id)) {
							mImageProgressBar
									.setProgress(
											mImageProgress
													.get(mMQTTChatMsg.msg_id).currentSize,
											mImageProgress
													.get(mMQTTChatMsg.msg_id).totalSize);
						}
					}
				}
				// Default 100 x 100 until extra yields a size.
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
				// Both the image and its overlay get the same size so the mask covers the image.
				ViewGroup.LayoutParams layoutParams = mChatImg.getLayoutParams();
				layoutParams.width = tempWidth;
				layoutParams.height = tempheight;
				ViewGroup.LayoutParams layoutParams2 = mChatImgShodow
						.getLayoutParams();
				layoutParams2.width = tempWidth;
				layoutParams2.height = tempheight;

				// Cache keyed by img_thumb; a miss shows the placeholder and starts a remote load.
				Bitmap maps = memoryCache.get(mMQTTChatMsg.img_thumb);
				if (maps == null) {
					mChatImg.setImageBitmap(defaultPic);
					loadImage(false, mMQTTChatMsg);
				} else {
					mChatImg.setImageBitmap(maps);
				}
			}
		}

		/**
		 * LOADING and LOAD_FAIL are not handled here and leave the views as they were.
		 */
		@Override
		public void setMessageState(MessageState mState) {
			if (mState == MessageState.NORMAL) {
				mChatImgShodow.setVisibility(View.GONE);
				mImageProgressBar.setVisibility(View.GONE);
				mWarning.setVisibility(View.GONE);
			} else if (mState == MessageState.SEND_FAIL) {
				mChatImgShodow.setVisibility(View.GONE);
				mImageProgressBar.setVisibility(View.GONE);
				mWarning.setVisibility(View.VISIBLE);
			} else if (mState == MessageState.SENDING) {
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
			if (mMQTTChatMsg != null) {
				File file = null;
				if (!TextUtils.isEmpty(mMQTTChatMsg.img_thumb_path)) {
					file = new File(mMQTTChatMsg.img_thumb_path);
				}
				if (file != null && file.exists()) {
					Bitmap maps = memoryCache.get(mMQTTChatMsg.img_thumb);
					if (maps == null
							&& mFileLoader.isOnload(mMQTTChatMsg.msg_id)) {
						loadImage(true, mMQTTChatMsg);
					}
				}
				openImageBrowser(mMQTTChatMsg);
			}
		}

		@Override
		public void onLoadFinish(MQTTChatMsg mMQTTChatMsg, Bitmap bitmap) {
			if (mMQTTChatMsg != null
					&& mMQTTChatMsg.msg_id.equals(this.mMQTTChatMsg.msg_id)) {
				memoryCache.put(this.mMQTTChatMsg.img_thumb, bitmap);
				// The overlay stays while the message is still being sent, so upload progress
				// keeps showing.
				if (!MessageManager.isOnSend(this.mMQTTChatMsg.msg_id)) {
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
		public void onProgress(MQTTChatMsg mMQTTChatMsg, int downloadedSize,
				int totalSize) {
			if (mMQTTChatMsg != null
					&& mMQTTChatMsg.msg_id.equals(this.mMQTTChatMsg.msg_id)) {
				mChatImgShodow.setVisibility(View.VISIBLE);
				mImageProgressBar.setVisibility(View.VISIBLE);
				mImageProgressBar.setProgress(downloadedSize, totalSize);
			}
		}

		@Override
		public void onProgressFinish(MQTTChatMsg mMQTTChatMsg) {
			if (mMQTTChatMsg != null
					&& mMQTTChatMsg.msg_id.equals(this.mMQTTChatMsg.msg_id)) {
				mChatImgShodow.setVisibility(View.GONE);
				mImageProgressBar.setVisibility(View.GONE);
			}
		}

	}

    /**
     * Others' image row: sized from extra, loads the thumbnail on bind, and shows download
     * progress.
     */
    private class TypeLeftImage extends RelativeLayout implements BaseAction, ImageAction {
        private IconView mIconView;
        private NameView mNameView;
        private TimeView mTimeView;
        private RoundedImageView mChatImg;
        private RoundedImageView mChatImgShodow;
        private GroupChatUser mGroupChatUser;
        private MQTTChatMsg mMQTTChatMsg;
        private ImageMessageProgressBar mImageProgressBar;

        public TypeLeftImage(Context context) {
            super(context);
            initView(context);
        }

        private void initView(Context context){
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.topMargin = Utils.getRealPixel2(50);
            mTimeView = new TimeView(context);
            mTimeView.setId(R.id.chatpage_timeview);
            mTimeView.setVisibility(View.GONE);
            addView(mTimeView,params);

            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params1.topMargin = Utils.getRealPixel2(26);
            params1.addRule(RelativeLayout.BELOW,mTimeView.getId());
            RelativeLayout mContent = new RelativeLayout(context);
            addView(mContent,params1);

            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                    Utils.getRealPixel2(80), Utils.getRealPixel2(80));
            params2.leftMargin = Utils.getRealPixel2(20);
            mIconView = new IconView(context);
            mIconView.setId(R.id.chatpage_icon);
            mContent.addView(mIconView,params2);

            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params3.leftMargin = Utils.getRealPixel2(30);
            params3.addRule(RelativeLayout.RIGHT_OF, mIconView.getId());
            mNameView = new NameView(context);
            mNameView.setId(R.id.chatpage_nickname);
            mContent.addView(mNameView,params3);

            RelativeLayout.LayoutParams params4= new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params4.addRule(RelativeLayout.CENTER_VERTICAL);
            params4.addRule(RelativeLayout.RIGHT_OF,mIconView.getId());
            params4.addRule(RelativeLayout.BELOW,mNameView.getId());
            params4.leftMargin = Utils.getRealPixel2(20);
            RelativeLayout mChatImageContent = new RelativeLayout(context);
            mChatImageContent.setOnClickListener(TypeLeftImage.this);
            mChatImageContent.setId(R.id.chatpage_chatimagecontent);
            mContent.addView(mChatImageContent,params4);

            RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(
                    Utils.getRealPixel(100),Utils.getRealPixel(100));
            params5.addRule(RelativeLayout.CENTER_VERTICAL);
            mChatImg = new RoundedImageView(context);
            mChatImg.setId(R.id.chatpage_chatimg);
            mChatImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mChatImg.setImageBitmap(defaultPic);
            mChatImg.setCornerRadius(Utils.getRealPixel(35));
            mChatImg.setBorderWidth(1.0F);
            mChatImg.setBorderColor(Color.TRANSPARENT);
            mChatImg.setMutateBackground(true);
            mChatImageContent.addView(mChatImg,params5);

            RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(
                    Utils.getRealPixel(100),Utils.getRealPixel(100));
            params6.addRule(RelativeLayout.CENTER_VERTICAL);
            mChatImgShodow = new RoundedImageView(context);
            mChatImgShodow.setCornerRadius(Utils.getRealPixel(35));
            mChatImgShodow.setBackgroundResource(R.drawable.shape_chatpage_image_loading_mask);
            mChatImgShodow.setVisibility(View.GONE);
            mChatImageContent.addView(mChatImgShodow,params6);

            RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params7.addRule(RelativeLayout.CENTER_IN_PARENT);
            mImageProgressBar = new ImageMessageProgressBar(context);
            mImageProgressBar.setVisibility(View.GONE);
            mChatImageContent.addView(mImageProgressBar,params7);

            mChatImg.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                    final BottomDialogPage page = new BottomDialogPage(getContext());
                    page.addCustomBtn("删除", true, new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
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
                public void onClick(View arg0) {
                    if (mMQTTChatMsg != null) {
                        File file = null;
                        if (!TextUtils.isEmpty(mMQTTChatMsg.img_thumb_path)) {
                            file = new File(mMQTTChatMsg.img_thumb_path);
                        }
                        if (file != null && file.exists()) {
                            Bitmap maps = memoryCache.get(mMQTTChatMsg.msg_id);
                            if (maps == null && mFileLoader.isOnload(mMQTTChatMsg.msg_id)) {
                                loadImage(true, mMQTTChatMsg);
                            }
                        }
                        openImageBrowser(mMQTTChatMsg);
                    }
                }
            });
        }

        public void setName(String name){
            mNameView.setName(name);
        }

        public void setIcon(Bitmap bitmap){
            // owntype 2: message from the other side
            if (mMQTTChatMsg != null && mMQTTChatMsg.owntype == 2){
                mIconView.setKolVisibility(isReceiverKol ? VISIBLE : GONE);
            }else{
                mIconView.setKolVisibility(isClientKol ? VISIBLE : GONE);
            }
            mIconView.setImageBitmap(bitmap);
        }

        public void dispalyTime(boolean isShow){
            mTimeView.setVisibility(isShow ? VISIBLE : GONE);
        }

        public void setGroupChatUser(GroupChatUser chatUser){
            mGroupChatUser = chatUser;
        }

        public GroupChatUser getGroupChatUser(){
            return mGroupChatUser;
        }

        public void setMqttChatMsg(MQTTChatMsg msg){
            mMQTTChatMsg = msg;
            if (msg != null) {
                mIconView.setUserId(msg.sender);
                mTimeView.setTime(msg.time);
                int tempWidth = Utils.getRealPixel(100);
                int tempheight = Utils.getRealPixel(100);
                if (!TextUtils.isEmpty(msg.extra)) {
                    int[] thumbSize = new int[2];
                    getThumbSize(thumbSize, msg.extra);
                    if (thumbSize[0] > 0 && thumbSize[1] > 0) {
                        tempWidth = thumbSize[0];
                        tempheight = thumbSize[1];
                    }
                }
                ViewGroup.LayoutParams layoutParams = mChatImg.getLayoutParams();
                layoutParams.width = tempWidth;
                layoutParams.height = tempheight;
                ViewGroup.LayoutParams layoutParams2 = mChatImgShodow.getLayoutParams();
                layoutParams2.width = tempWidth;
                layoutParams2.height = tempheight;
                Bitmap maps = memoryCache.get(msg.img_thumb);
                // While FileLoader reports this message loading, the overlay and any recorded
                // progress are shown.
                if (mFileLoader.isOnload(msg.msg_id)) {
                    mChatImgShodow.setVisibility(View.VISIBLE);
                    mImageProgressBar.setVisibility(View.VISIBLE);
                    if (mImageProgress.containsKey(msg.msg_id)) {
                        mImageProgressBar.setProgress(mImageProgress.get(msg.msg_id).currentSize,
                                mImageProgress.get(msg.msg_id).totalSize);
                    }
                }

                // With no cached bitmap the row is set to LOADING before the remote load starts.
                if (maps == null) {
                    setMessageState(MessageState.LOADING);
                    loadImage(false, msg);
                } else {
                    mChatImg.setImageBitmap(maps);
                }
            }
        }

        public void setMessageState(MessageState state){
            if (state == MessageState.NORMAL) {
                mChatImgShodow.setVisibility(View.GONE);
                mImageProgressBar.setVisibility(View.GONE);
            } else if (state == MessageState.LOAD_FAIL) {
                mChatImgShodow.setVisibility(View.GONE);
                mImageProgressBar.setVisibility(View.GONE);
            } else if (state == MessageState.LOADING) {
                mChatImgShodow.setVisibility(View.VISIBLE);
                mImageProgressBar.setVisibility(View.VISIBLE);
            } else {
                mChatImgShodow.setVisibility(View.GONE);
                mImageProgressBar.setVisibility(View.GONE);
            }
        }

        public MQTTChatMsg getItemInfo(){
            return mMQTTChatMsg;
        }

        @Override
        public void onClick(View arg0) {
            if (mMQTTChatMsg != null) {
                File file = null;
                if (!TextUtils.isEmpty(mMQTTChatMsg.img_thumb_path)) {
                    file = new File(mMQTTChatMsg.img_thumb_path);
                }
                if (file != null && file.exists()) {
                    Bitmap maps = memoryCache.get(mMQTTChatMsg.msg_id);
                    if (maps == null && mFileLoader.isOnload(mMQTTChatMsg.msg_id)) {
                        loadImage(true, mMQTTChatMsg);
                    }
                }

                openImageBrowser(mMQTTChatMsg);

            }
        }

        @Override
        public void onLoadFinish(MQTTChatMsg msg, Bitmap bitmap) {
            if (msg != null && msg.msg_id.equals(mMQTTChatMsg.msg_id)) {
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

        @Override
        public void onProgress(MQTTChatMsg msg, int downloadedSize, int totalSize) {
            if (msg != null && msg.msg_id.equals(mMQTTChatMsg.msg_id)) {
                mChatImgShodow.setVisibility(View.VISIBLE);
                mImageProgressBar.setVisibility(View.VISIBLE);
                mImageProgressBar.setProgress(downloadedSize, totalSize);
            }
        }

        @Override
        public void onProgressFinish(MQTTChatMsg msg) {
            if (msg != null && msg.msg_id.equals(mMQTTChatMsg.msg_id)) {
                mChatImgShodow.setVisibility(View.GONE);
                mImageProgressBar.setVisibility(View.GONE);
            }
        }
    }
	
    /**
     * Maps each message to a row class by type and owntype, reusing a convertView only when it is
     * already that class.
     */
    public class ChatAdapter extends BaseAdapter {
        private Context context;

        /**
         * View type codes 1 to 15; getMessageType only produces text, sound, image and tips codes.
         */
        public static final int MEDIATYPE_TEXT_LEFT = 0x01;
        public static final int MEDIATYPE_TEXT_RIGHT = MEDIATYPE_TEXT_LEFT + 1;
        public static final int MEDIATYPE_SOUND_LEFT = MEDIATYPE_TEXT_LEFT + 2;
        public static final int MEDIATYPE_SOUND_RIGHT = MEDIATYPE_TEXT_LEFT + 3;
        public static final int MEDIATYPE_IMAGE_LEFT = MEDIATYPE_TEXT_LEFT + 4;
        public static final int MEDIATYPE_IMAGE_RIGHT = MEDIATYPE_TEXT_LEFT + 5;
        public static final int MEDIATYPE_CARD_LEFT = MEDIATYPE_TEXT_LEFT + 6;
        public static final int MEDIATYPE_CARD_RIGHT = MEDIATYPE_TEXT_LEFT + 7;
        public static final int MEDIATYPE_LOCATION_LEFT = MEDIATYPE_TEXT_LEFT + 8;
        public static final int MEDIATYPE_LOCATION_RIGHT = MEDIATYPE_TEXT_LEFT + 9;
        public static final int MEDIATYPE_CONSULT_LEFT = MEDIATYPE_TEXT_LEFT + 10;
        public static final int MEDIATYPE_CONSULT_RIGHT = MEDIATYPE_TEXT_LEFT + 11;
        public static final int MEDIATYPE_NOTICE = MEDIATYPE_TEXT_LEFT + 12;
        public static final int MEDIATYPE_TIPS = MEDIATYPE_TEXT_LEFT + 13;
        public static final int MEDIATYPE_GOODS = MEDIATYPE_TEXT_LEFT + 14;

        public ChatAdapter(Context context) {
            super();
            this.context = context;
        }

        @Override
        public int getViewTypeCount() {
            // One more than the largest code, 15, which newInstanceView stores as the row's tag.
            return 15;
        }

        @Override
        public int getCount() {
            return chatDataList.size();
        }

        /**
         * Items are read straight from chatDataList by position, not through getItem.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MQTTChatMsg msg = chatDataList.get(position);
            View view = setConvertViewMsg(msg, convertView);
            if (view != null) {
                // The last row gets bottom padding so it does not sit flush against the input bar.
                if (position == (chatDataList.size() - 1)) {
                    view.setPadding(0, 0, 0, Utils.getRealPixel2(60));
                } else {
                    view.setPadding(0, 0, 0, 0);
                }
            }
            return view;
        }

        /**
         * owntype 2 gives the left code (others), any other owntype the right one; unknown types
         * give 0, which matches no row class.
         */
        private int getMessageType(MQTTChatMsg msg) {
            int messageType = 0;
            if (msg.type.equals("text")) {
                if (msg.owntype == 2) {
                    messageType = MEDIATYPE_TEXT_LEFT;
                } else {
                    messageType = MEDIATYPE_TEXT_RIGHT;
                }
            } else if (msg.type.equals("sound")) {
                if (msg.owntype == 2) {
                    messageType = MEDIATYPE_SOUND_LEFT;
                } else {
                    messageType = MEDIATYPE_SOUND_RIGHT;
                }
            } else if (msg.type.equals("image")) {
                if (msg.owntype == 2) {
                    messageType = MEDIATYPE_IMAGE_LEFT;
                } else {
                    messageType = MEDIATYPE_IMAGE_RIGHT;
                }
            } else if (msg.type.equals("tips")) {
                messageType = MEDIATYPE_TIPS;
            }
            return messageType;
        }

        private View setConvertViewMsg(MQTTChatMsg msg, View convertView) {
            int msgType = getMessageType(msg);
            View resultConvertView = convertView;
            Bitmap icon;
            // Icon picked by owntype; setMessage may replace it with the sender's downloaded
            // avatar.
            if(msg.owntype == 2) {
                icon = mReceiverIcon;
            }else{
                icon = mClientIcon;
            }
            // Whether this row shows a time header, decided by timeCorrelation and the history
            // loaders.
            boolean showTime = displayTimeList.contains(msg.msg_id);
            if (resultConvertView == null) {
                return newInstanceView(msg, msgType, showTime, icon);
            }
            switch (msgType) {
                case MEDIATYPE_TEXT_LEFT:
                    if (!(resultConvertView instanceof TypeLeftText)) {
                        resultConvertView = newInstanceView(msg, msgType, showTime, icon);
                    } else {
                        setMessage((TypeLeftText) resultConvertView, showTime, msg, icon);
                    }
                    break;
                case MEDIATYPE_TEXT_RIGHT:
                    if (!(resultConvertView instanceof TypeRightText)) {
                        resultConvertView = newInstanceView(msg, msgType, showTime, icon);
                    } else {
                        setMessage((TypeRightText) resultConvertView, showTime, msg, icon);
                    }
                    break;
                case MEDIATYPE_SOUND_LEFT:
                    if (!(resultConvertView instanceof TypeLeftSound)) {
                        resultConvertView = newInstanceView(msg, msgType, showTime, icon);
                    } else {
                        setMessage((TypeLeftSound) resultConvertView, showTime, msg, icon);
                    }
                    break;
                case MEDIATYPE_SOUND_RIGHT:
                    if (!(resultConvertView instanceof TypeRightSound)) {
                        resultConvertView = newInstanceView(msg, msgType, showTime, icon);
                    } else {
                        setMessage((TypeRightSound) resultConvertView, showTime, msg, icon);
                    }
                    break;
                case MEDIATYPE_IMAGE_LEFT:
                    if (!(resultConvertView instanceof TypeLeftImage)) {
                        resultConvertView = newInstanceView(msg, msgType, showTime, icon);
                    } else {
                        setMessage((TypeLeftImage) resultConvertView, showTime, msg, icon);
                    }
                    break;
                case MEDIATYPE_IMAGE_RIGHT:
                    if (!(resultConvertView instanceof TypeRightImage)) {
                        resultConvertView = newInstanceView(msg, msgType, showTime, icon);
                    } else {
                        setMessage((TypeRightImage) resultConvertView, showTime, msg, icon);
                    }
                    break;
                case MEDIATYPE_CONSULT_LEFT:
                    if (!(resultConvertView instanceof TypeLeftConsult)) {
                        resultConvertView = newInstanceView(msg, msgType, showTime, icon);
                    } else {
                        setMessage((TypeLeftConsult) resultConvertView, showTime, msg, icon);
                    }
                    break;
                case MEDIATYPE_CONSULT_RIGHT:
                    if (!(resultConvertView instanceof TypeRightConsult)) {
                        resultConvertView = newInstanceView(msg, msgType, showTime, icon);
                    } else {
                        setMessage((TypeRightConsult) resultConvertView, showTime, msg, icon);
                    }
                    break;
                case MEDIATYPE_TIPS:
                    if (!(resultConvertView instanceof TypeTopMessage)) {
                        resultConvertView = newInstanceView(msg, msgType, showTime, icon);
                    } else {
                        setMessage((TypeTopMessage) resultConvertView, showTime, msg, icon);
                    }
                    break;
            }
            return resultConvertView;
        }

        private View newInstanceView(MQTTChatMsg msg, int msgType, boolean showTime, Bitmap icon) {
            View newView = null;
            switch (msgType) {
                case MEDIATYPE_TEXT_LEFT:
                    TypeLeftText leftTextTypeView = new TypeLeftText(context);
                    newView = leftTextTypeView;
                    setMessage(leftTextTypeView, showTime, msg, icon);
                    break;
                case MEDIATYPE_TEXT_RIGHT:
                    TypeRightText rightTextTypeView = new TypeRightText(context);
                    newView = rightTextTypeView;
                    setMessage(rightTextTypeView, showTime, msg, icon);
                    break;
                case MEDIATYPE_SOUND_LEFT:
                    TypeLeftSound leftSoundTypeView = new TypeLeftSound(context);
                    newView = leftSoundTypeView;
                    setMessage(leftSoundTypeView, showTime, msg, icon);
                    break;
                case MEDIATYPE_SOUND_RIGHT:
                    TypeRightSound rightSoundTypeView = new TypeRightSound(context);
                    newView = rightSoundTypeView;
                    setMessage(rightSoundTypeView, showTime, msg, icon);
                    break;
                case MEDIATYPE_IMAGE_LEFT:
                    TypeLeftImage leftImageTypeView = new TypeLeftImage(context);
                    newView = leftImageTypeView;
                    setMessage(leftImageTypeView, showTime, msg, icon);
                    break;
                case MEDIATYPE_IMAGE_RIGHT:
                    TypeRightImage rightImageTypeView = new TypeRightImage(context);
                    newView = rightImageTypeView;
                    setMessage(rightImageTypeView, showTime, msg, icon);
                    break;
                case MEDIATYPE_CONSULT_LEFT:
                    TypeLeftConsult leftConsultTypeView = new TypeLeftConsult(context);
                    newView = leftConsultTypeView;
                    setMessage(leftConsultTypeView, showTime, msg, icon);
                    break;
                case MEDIATYPE_CONSULT_RIGHT:
                    TypeRightConsult rightConsultTypeView = new TypeRightConsult(context);
                    newView = rightConsultTypeView;
                    setMessage(rightConsultTypeView, showTime, msg, icon);
                    break;
                case MEDIATYPE_TIPS:
                    TypeTopMessage topMsgTypeView = new TypeTopMessage(context);
                    newView = topMsgTypeView;
                    // Tips rows skip setMessage, so they get no name, icon or state.
                    topMsgTypeView.dispalyTime(showTime);
                    topMsgTypeView.setMqttChatMsg(msg);
                    break;
            }
            // the view type is kept as the tag
            if (newView != null) {
                // The view type is stored as the tag.
                newView.setTag(Integer.valueOf(msgType));
            }
            return newView;
        }

        /**
         * Others' messages: find or make the sender's profile (local database, then a server
         * request), name from profile, else extra's nickname, else id, then load the avatar. Own
         * messages use the user's nickname and the given icon.
         */
        private void setMessage(BaseAction baseAction, boolean showTime, MQTTChatMsg msg, Bitmap icon) {
            GroupChatUser groupChatUser;
            if (msg.owntype == 2) {//群里的其他人
                groupChatUser = groupChatUserDatas.get(msg.sender);
                if (groupChatUser == null) {
                    groupChatUser = new GroupChatUser();
                    MQTTChatUser mqttChatUser = new MQTTChatUser();
                    mqttChatUser.id = msg.sender;
                    UserDBTools.getUserInfoFormDataBase(mqttChatUser);
                    groupChatUser.mqttChatUser = mqttChatUser;
                    groupChatUserDatas.put(mqttChatUser.id, groupChatUser);
                    // A server request is made only the first time a sender is seen; its answer
                    // replaces the entry through mNetAccessListener.
                    UserInfoLoader.getUserInfo(groupChatUser.mqttChatUser);
                }
                String name = groupChatUser.mqttChatUser.id;
                if (!TextUtils.isEmpty(groupChatUser.mqttChatUser.name)) {
                    name = groupChatUser.mqttChatUser.name;
                } else if (!TextUtils.isEmpty(msg.extra)) {
                    try {
                        JSONObject jsExtra = new JSONObject(msg.extra);
                        if (jsExtra.has("nickname") && !TextUtils.isEmpty(jsExtra.getString("nickname"))) {
                            name = jsExtra.getString("nickname");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                baseAction.setName(name);
                baseAction.setGroupChatUser(groupChatUser);
                baseAction.setIcon(icon);
                if (!TextUtils.isEmpty(groupChatUser.mqttChatUser.icon)) {
                    // Keyed by the row's hashCode; the callback applies the bitmap only if the row
                    // still shows a member with the same icon URL, since the row may have been
                    // reused meanwhile.
                    mListViewImgLoader.loadImage(baseAction.hashCode(), groupChatUser.mqttChatUser.icon,
                            Bitmap.Config.RGB_565, Utils.getRealPixel2(80), new DnImg.OnDnImgListener() {
                                @Override
                                public void onProgress(String url, int downloadedSize, int totalSize) {
                                }

                                @Override
                                public void onFinish(final String url, String file, final Bitmap bmp) {
                                    GroupChatUser groupChatUser = baseAction.getGroupChatUser();
                                    if (groupChatUser != null && url.equals(groupChatUser.mqttChatUser.icon) && bmp != null) {
                                        baseAction.setIcon(bmp);
                                    }
                                }
                            });
                }
            } else {
                baseAction.setName(Configure.getNickname());
                baseAction.setIcon(icon);
            }
            baseAction.dispalyTime(showTime);
            baseAction.setMqttChatMsg(msg);
            // sendStatus 0 gives SEND_FAIL, 2 gives SENDING, and 1 or any other value NORMAL.
            MessageState state = MessageState.NORMAL;
            switch (msg.sendStatus) {
                case 0:
                    state = MessageState.SEND_FAIL;
                    break;
                case 1://发送成功
                    break;
                case 2://发送中
                    state = MessageState.SENDING;
                    break;
            }

            baseAction.setMessageState(state);
        }

    }
}
