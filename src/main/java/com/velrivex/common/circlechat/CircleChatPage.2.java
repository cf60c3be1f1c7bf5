package com.velrivex.common.circlechat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.velrivex.common.chatpage.ChooseMoreList;
import com.velrivex.common.chatpage.EmotIconPage;
import com.velrivex.common.chatpage.FileLoader;
import com.velrivex.common.chatpage.HandlerHelper;
import com.velrivex.common.chatpage.MemoryCache;
import com.velrivex.common.chatpage.MessageManager;
import com.velrivex.common.chatpage.PullToRefreshListView;
import com.velrivex.common.chatpage.UserInfoLoader;
import com.velrivex.common.emoji.EmojiInfo;
import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.friendpage.OnSmileyItemChooseListener;
import com.velrivex.common.friendpage.OnSomethingClickListener;
import com.velrivex.common.gifview.GifLoader;
import com.velrivex.common.mqtt_v2.MQTTChat;
import com.velrivex.common.mqtt_v2.MQTTConnection;
import com.velrivex.common.mqtt_v2.entity.MQTTChatMsg;
import com.velrivex.common.mqtt_v2.entity.MQTTChatUser;
import com.velrivex.ctrls.RecordView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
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
import com.garnefen.circle.XAlien;
import com.gardenix.audio.AudioRecordHandler;
import com.gardenix.audio.SpeexPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleChatPage extends BasePage {
	
	private HashMap<String, GroupChatUser> groupChatUserDatas = new HashMap<String, GroupChatUser>();
	
	public interface BaseAction extends View.OnClickListener {
		public GroupChatUser getGroupChatUser();
		public void setGroupChatUser(GroupChatUser groupChatUser);
		public MQTTChatMsg getItemInfo();
		public void setMqttChatMsg(MQTTChatMsg info);
		public void dispalyTime(boolean show);
		public void setName(String name);
		public void setIcon(Bitmap icon);
		public void setMessageState(MessageState state);
	}
	
	public interface SoundAction {
		public void play();
		public void stop();
		public void updateSoundLength(int length);
	}
	
	public interface ImageAction {
		public void onProgressFinish(MQTTChatMsg msg);
		public void onProgress(MQTTChatMsg msg, int currentSize, int totalSize);
		public void onLoadFinish(MQTTChatMsg msg, Bitmap bitmap);
	}
	
	private PullToRefreshListView mListview;
	private EditText mEditText;
	private ChatAdapter mChatAdapter;
	private ImageView mEmojibtn,mEmojiChangeKeyboardbtn;
	private ImageView mMoreBtn, mMoreCancelBtn;
	private TextView mSendBtn;
	private RecordView mRecordView;
	private ImageView mRecordChangeBtn;
	private EmotIconPage mEmojiPage;
	private ChooseMoreList mChooseMoreBar;
	
	/**
	 * The image size limits work out to 282 and 100.
	 */
	private final int imageMaxWidth = 564/2;
	private final int imageMinWidth = 200/2;
	private final int imageMaxHeight = 564/2;
	private final int imageMinHeight = 200/2;
	
	private ArrayList<MQTTChatMsg> chatDataList = new ArrayList<MQTTChatMsg>();
	
	private SpeexPlayer mSoundPlayer = new SpeexPlayer();
	
	private String NET_HEAD = "http";
	private MemoryCache memoryCache = new MemoryCache();
	private ImageView mRecordKeyboardBtn;
	private ImageView mBackBtn;
	private ImageView mTopMoreBtn;
	private MPhotoPickerPage mPhotoPickerPage;
	private RelativeLayout mBtmBarBlackUserShroud;
	private TextView mReceiverIDTv;
	private LinearLayout mTimeoutToast;
	private String mGroupId;
	private String mReceiverID;
	private boolean isBlackUser;
	private boolean isStop;
	
	private ArrayList<MQTTChatMsg> imagesList = new ArrayList<MQTTChatMsg>();
	private boolean isReceiverKol = false;
	private boolean isClientKol = false;
	private boolean scrollToBtm = false;
	private boolean registerListener = false;
	private long intervalTime = 240;
	private ArrayList<String> displayTimeList = new ArrayList<String>();
	private String name;
	private boolean historyFromServer = false;
	/**
	 * Decoded once per page and then shared by every row that needs the default picture.
	 */
	private Bitmap defaultPic = BitmapFactory.decodeResource(this.getResources(), R.drawable.defaultpic);
	
	private ChooseMoreList.OnItemChooseListener mOnItemChooseListener;
	
	private PopupWindow mPopupWindow;
	private MQTTChatMsg mRecordingChatMsg;
	
	private FileLoader mFileLoader;
	
	private GifLoader mGifLoader = new GifLoader();
	
	private CharSequence mcopyCotent;
	private int current_type;
	
	private OnSomethingClickListener mOnSomethingClickListener;
	
	private boolean openTongji = false;
	private boolean replyTongji = false;
	
	boolean firstStart = true;
	
	public CircleChatPage(Context context) {
		super(context);
		init(context);
	}
	
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Dims the view while it is pressed. Returning false lets the normal click handling
			// still run.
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
	
	private class GroupChatUser {
		MQTTChatUser mqttChatUser;
		boolean updatedFromServer = false;
	}
	
	private Event.OnEventListener mEventListener = new Event.OnEventListener() {
		@Override
		public void onEvent(EventId eventId, Object[] params) {
			if(eventId == EventId.GROUP_CHAT_CHANGED) {
				// The dialog is shown only when the group is no longer subscribed; any other group
				// change is ignored.
				if(!GroupChatDBManager.getInstance().checkGroupSubed(mGroupId)) {
					showGroupUnsubedDialgo();
				}
			} else if(eventId == EventId.REQ_QUIT_CIRCLE_CHAT || eventId == EventId.REQ_REMOVE_CIRCLE_CHAT) {
				XAlien.main.closePopupPage(CircleChatPage.this);
			}
		}
	};
	
	private final KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
	
	private OnSmileyItemChooseListener mEmojiOnItemChooseListener = new OnSmileyItemChooseListener() {
		@Override
		public void onItemChoose(EmojiInfo info) {
			int pos = mEditText.getSelectionEnd();
			Editable msg = mEditText.getText();
			if (pos < msg.length()) {
				// Inserts the emoji name at the cursor instead of appending it, then places the
				// cursor just after the inserted name.
				mEditText.setText(new SmileyParser(getContext()).replaceEmoji(msg.subSequence(0, pos) + info.resName + msg.subSequence(pos, msg.length()), 50));
				mEditText.setSelection(info.resName.length() + pos);
			} else {
				mEditText.setText(new SmileyParser(getContext()).replaceEmoji(mEditText.getText() + info.resName, 50));
				mEditText.setSelection(mEditText.getText().length());
			}
		}
		
		@Override
		public void onClickDel() {
			String msg = mEditText.getText().toString();
			if (msg != null && msg.length() > 0) {
				// Sends a delete key event instead of trimming the string, so deletion happens at
				// the cursor position. Nothing is sent when the field is empty.
				mEditText.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
			}
		}
	};
	
	private OnSmileyItemChooseListener mGifOnItemChooseListener = new OnSmileyItemChooseListener() {
		@Override
		public void onItemChoose(EmojiInfo info) {
			if(ViewOnClickAction.viewOnClick(R.integer.聊天页_聊天窗口_表情_发形象物表情)) {
				MQTTChatMsg mMsg = new MQTTChatMsg();
				// Message time is stored in seconds, not milliseconds.
				mMsg.time = System.currentTimeMillis() / 1000;
				mMsg.sender = Configure.getLoginUid();
				mMsg.to = "group";
				mMsg.txt_content = info.resName;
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
				
				// Turns escape sequences written by JSONObject.toString back into literal
				// characters; for example, an avatar URL's "\/" becomes "/".
				mMsg.extra = StringEscapeUtils.unescapeJava(json.toString());
				
				// The message is added to the list before sending, so it shows immediately; the
				// send result later updates its state through mSendMsgListener.
				addChatItemMsg(mMsg, true);
				mEditText.setText("");
				sendMsg(mMsg);
			}
		}
		
		@Override
		public void onClickDel() {
			
		}
	};
	
	private boolean mShielded = false;
	
	private MessageManager.SendMsgListener mSendMsgListener = new MessageManager.SendMsgListener() {
		@Override
		public void onWriteProgress(final MQTTChatMsg info, final int totalSize, final int writedSize) {
			// Progress is reported only while the upload is incomplete. A call where writedSize
			// equals totalSize does nothing here, and finish handles the end.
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
								// Progress is kept per msg_id even for rows that do not match, and
								// finish removes the entry.
								mImageProgress.put(info.msg_id, data);
								
								BaseAction item = (BaseAction) v;
								MQTTChatMsg msg = item.getItemInfo();
								if (info != null && info.type.equals("image") && info.msg_id.equals(msg.msg_id)){
									if (v instanceof ImageAction) {
										((ImageAction)v).onProgress(info, writedSize, totalSize);
									}
									// Stops at the first row showing this message.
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
			// The progress entry is removed before the UI update is posted, whether or not the
			// send succeeded.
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
									
									if (!success) {
										// The stored status is 0 on failure and 1 on success, and
										// the visible row's state is updated to match.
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
	
	private UserInfoLoader.NetAccessListener mNetAccessListener = new UserInfoLoader.NetAccessListener () {
		@Override
		public void onGetUserInfo(MQTTChatUser user) {
			final MQTTChatUser users = user;
			boolean needRefreshList = false;
			boolean needRefreshTitle = false;
			// Info whose id equals the group id refreshes only the title. Any other user is
			// treated as a member, cached in groupChatUserDatas with updatedFromServer set, and
			// the list is redrawn.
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
						// The name is used only when it is non-empty and not the literal text
						// "null"; otherwise the title falls back to the raw id. Either way, the
						// title changes only when the id also equals mReceiverID.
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
	
	private int historyMsgSize = 10;
	private boolean hasUnRead = false;
	
	private MQTTChat.OnReceiveListener mOnReceiveListener = new MQTTChat.OnReceiveListener() {
		@Override
		public void onReceivedMsg(MQTTChatMsg msg) {
			Log.d("cgfstag","onReceivedMsg");
			if (isGroupChatMsg(msg)) {
				if (isStop) {
					NotificationShowManager.getInstance().updateImMsgNotification(false);
				}
				addReceiveChatItemMsg(msg);
			}
		}
		
		@Override
		public void onReceivedHistoryMsg(MQTTChatMsg[] msgs) {
			Log.d("cgfstag","onReceivedHistoryMsg");
			if (msgs != null && msgs.length > 0) {
				for (int i = 0; i < msgs.length; i++) {
					if (isGroupChatMsg(msgs[i])) {
						// History messages are marked read before they are shown. Messages with a
						// sound URL are not added here; they go through mFileLoader and are added
						// when the load finishes.
						msgs[i].readStatus = 1;
						if (TextUtils.isEmpty(msgs[i].sound_url)) {
							addReceiveChatItemMsg(msgs[i]);
						} else {
							mFileLoader.loadSound(msgs[i], MQTTChat.getInstance().getDBDir());
						}
					}
				}
				// The whole received array is passed to updateDB, including messages that failed
				// the group check.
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
	
	private View.OnClickListener mPopupwindowClicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mPopupWindow.dismiss();
			
			@SuppressWarnings("deprecation")
			ClipboardManager cmb = (ClipboardManager)(getContext().getSystemService(Activity.CLIPBOARD_SERVICE));
			// current_type 1 copies the long-pressed content. Type 2 appends the clipboard text to
			// the end of the input, not at the cursor.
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
			// The list counts as at the bottom when the last visible row is within two of the end.
			// For example, 20 items, first visible 10 and 8 visible gives 10 + 8 + 2 = 20 >= 20,
			// which is true.
			if (visibleItemCount + firstVisibleItem + 2 >= totalItemCount) {
				scrollToBtm = true;
			} else {
				scrollToBtm = false;
			}
		}
	};
	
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
	
	private int historyIndex = 1;
	
	private long time = 0;
	
	private String mImageCachePath = null;
	
	{
		mOnItemChooseListener = new ChooseMoreList.OnItemChooseListener() {
			@Override
			public void onItemChoose(int id) {
				switch (id) {
				case 1:
					if(ViewOnClickAction.viewOnClick(R.integer.聊天页_聊天窗口_相册)) {
						openChooseMoreBar(false);
						mPhotoPickerPage = new MPhotoPickerPage(getContext());
						mPhotoPickerPage.setMode(1);
						// At most 9 images can be picked at once.
						mPhotoPickerPage.setChooseMaxNumber(9);
						mPhotoPickerPage.setQuitWithoutDialog(false);
						mPhotoPickerPage.setOnChooseListener(mChooseListener);
						XAlien.main.popupPage(mPhotoPickerPage, true);
					}
					break;
				case 2:
					if(ViewOnClickAction.viewOnClick(R.integer.聊天页_聊天窗口_相机)) {
						openChooseMoreBar(false);
						File file = new File(Utils.getSdcardPath()+"/XAlien/appdata/cameraImageCahe");
						if(!file.exists())
						{
							// The cache directory is created before the camera starts, so the
							// capture has somewhere to be written.
							file.mkdirs();
						}
						
						String photoName = System.currentTimeMillis()+".img";
						
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						Uri imageUri = Uri.fromFile(new File(Utils.getSdcardPath()+"/XAlien/appdata/cameraImageCahe",photoName));
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						((Activity) getContext()).startActivityForResult(intent, 99);

						// The path is kept so the capture can be found when the activity result
						// with request code 99 comes back. The name is the current time in
						// milliseconds.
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
	
	private ArrayList<MQTTChatMsg> notifyQueen = new ArrayList<MQTTChatMsg>();
	
	private boolean isStarted = false;
	// Moves queued messages into the list on the UI thread, once per second, until the queue stays empty
	private Runnable mShowRunnable = new Runnable() {
		public void run() {
			// Each pass posts one UI-thread flush and then sleeps a second, so bursts of incoming
			// messages reach the list in batches of at most one per second. The loop ends only
			// after a flush has emptied the queue and nothing new has arrived during the sleep.
			while (notifyQueen.size() > 0) {
				mhandler.postRunnable(new Runnable() {
					@Override
					public void run() {
						// The copy and the clear happen under one lock on notifyQueen, so a
						// message queued between addAll and clear is not dropped, as long as
						// whoever adds to the queue locks the same list.
						synchronized(notifyQueen) {
							chatDataList.addAll(notifyQueen);
							notifyQueen.clear();
						}
						mChatAdapter.notifyDataSetChanged();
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
			// Reset once the queue has been seen empty, so isStarted reads false again when this
			// loop has ended.
			isStarted = false;
		}
	};
	
	private boolean mCancelRecord, isTooShort=false, noPermission=false, mTimeOut=false;
	
	private AudioRecordHandler.OnRecordListener mRecordListener = new AudioRecordHandler.OnRecordListener() {
		@Override
		public void onAmplitudeChanged(int amplitude) {
			Message msg = new Message();
			msg.what = 1;
			// Scales the amplitude into the small range the handler draws. For example, 2000 * 60
			// / 16000 = 7 and 16000 gives 60. Integer division truncates.
			msg.arg1 = amplitude * 60 / 16000;
			
			mhandler.sendMessage(msg);
		}
		
		@Override
		public void onTimeout() {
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
					int count = mListview.getChildCount();
					for (int i = 0; i < count; i++) {
						View v = mListview.getChildAt(i);
						if (v instanceof SoundAction && v instanceof BaseAction) {
							BaseAction item = (BaseAction) v;
							MQTTChatMsg currentMsg = item.getItemInfo();
							if (currentMsg != null) {
								// The row being recorded is found by its sound_path, and its shown
								// length is updated as recording continues.
								if (!TextUtils.isEmpty(currentMsg.sound_path) && currentMsg.sound_path.equals(mRecordingChatMsg.sound_path)) {
									currentMsg.soundLength = (int)length;
									((SoundAction)v).updateSoundLength(currentMsg.soundLength);
									// While the finger is still down and the recording passes 50,
									// the timeout toast fades in. Because of the GONE check, this
									// happens only once per showing.
									if(isDown && length > 50) {
										if (mTimeoutToast.getVisibility() == View.GONE){
											mTimeoutToast.setVisibility(View.VISIBLE);
											mTimeoutToast.clearAnimation();
											mTimeoutToast.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_alpha_in));
										}
									}
									return;
								}
							}
						}
					}
				}
			});
		}
	};
	
	private boolean isDown = false;
	private HandlerHelper mhandler = new HandlerHelper(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 1:
				if (!mCancelRecord) {
					if (mRecordView != null) {
						// Only levels 3 to 10 are drawn. From the scaling above, that is roughly
						// amplitude 800 to 2933; louder or quieter samples leave the indicator
						// unchanged.
						if(msg.arg1 > 2 && msg.arg1 <= 10){
							mRecordView.isRecording(true, msg.arg1);
						}
					}
				}
				break;
			}
		}
	};
	
	private boolean lockOnClick = false;
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// While lockOnClick is set, every button handled here is ignored.
			if (!lockOnClick) {
				if (v == mRecordChangeBtn) {
					if(mRecordView == null){
						addRecordPage();
					}
					// The record panel is built on first use and then toggled by its current
					// visibility.
					openRecordPage(mRecordView.getVisibility() != View.VISIBLE);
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
					// Text longer than 1000 characters is refused with a toast and kept in the
					// field. Exactly 1000 is sent, and an empty field is only cleared.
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
							
							mMsg.extra = StringEscapeUtils.unescapeJava(json.toString());
							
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
					// The user-info listener is removed before leaving, so replies that arrive
					// later no longer reach this page.
					UserInfoLoader.removeNetAccessListener(mNetAccessListener);
					((Activity)getContext()).onBackPressed();
				} else if (v == mBtmBarBlackUserShroud) {
					if(isBlackUser){
						AlertDialog.Builder dialog = com.velrivex.utils.DialogUtils.getAlertDialog(getContext(), false);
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
					ArrayList<GroupChatDBManager.GroupChatInfo> list = GroupChatDBManager.getInstance().getGroupChatList();
					// The group code is looked up from the stored group list by mGroupId. The next
					// page opens only when a code is found.
					String code = "";
					for (GroupChatDBManager.GroupChatInfo info : list) {
						if (mGroupId != null && mGroupId.equals(info.groupChatId)) {
							code = info.groupChatCode;
							break;
						}
					}
					if(!TextUtils.isEmpty(code)){
						IPage loadPage = PageLoader.loadPage(1280000010, getContext());
						loadPage.callMethod("getPara", code);
						XAlien.main.popupPage(loadPage, true);
					}
				}
			}
		}
	};
	
	private MPhotoPickerPage.OnChooseImageListener mChooseListener = new MPhotoPickerPage.OnChooseImageListener() {
		@Override
		public void onChoose(String[] imgs) {
			if (mPhotoPickerPage != null) {
				XAlien.main.closePopupPage(mPhotoPickerPage);
			}
			
			if(imgs != null && imgs.length > 0) {
				// Usage is counted only when at least one image was picked.
				TongJi.add_using_count_id(R.integer.聊天页_聊天窗口_相册);
				sendChooseImg(imgs);
			}
		}
	};
	private HashMap<String, ImageProgressData> mImageProgress = new HashMap<String, ImageProgressData>();
	
	private MessageManager.LoadFileListener mloadFileListener = new MessageManager.LoadFileListener() {
		@Override
		public String onLoadFileFinish(String url, String path, MQTTChat.OnDownloadListener listener) {
			return path;
		}
	};
	
	private class ImageProgressData {
		int currentSize;
		int totalSize;
	}
	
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
					// params[0] is the shield flag and params[1] the user id. The flag is applied
					// only when the id is this chat's receiver.
					if(mReceiverID.equals(userId)&&params[0]!=null&&params[0] instanceof Boolean ) {
						mShielded = (Boolean) params[0];
					}
				}
			}
		}
	};
	
	private FileLoader.LoadSoundFinishListener mLoadSoundFinishListener = new FileLoader.LoadSoundFinishListener() {
		@Override
		public void onDelayLoadSoundFinish(final MQTTChatMsg msg, boolean success) {
			// Delayed sound loads are added to the list, and the list scrolls only if the user was
			// already near the bottom.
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
	
	{
		mOnSomethingClickListener = new OnSomethingClickListener() {
			@Override
			public void onClick(View v, Object... params) {
				// The link in params[0] is opened only when it is non-empty and viewOnClick
				// returns true.
				if(!TextUtils.isEmpty(params[0].toString()) && ViewOnClickAction.viewOnClick(R.integer.好朋友_话题页)) {
					XAlien.main.openLink(params[0].toString());
				}
			}
			
		};
	}
}
