package com.velrivex.common.chatpage;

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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.ctrls.BottomPopuWindow;
import com.velrivex.ctrls.RecordView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.Configure;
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

public class ChatPage extends BasePage
{

	
	private int current_type;//1代表是长按消息，2代表是长按输入框
    private CharSequence mcopyCotent;
    private PopupWindow mPopupWindow;
	private RelativeLayout mBtmBarBlackUserShroud;// 黑名单布局
	private boolean isBlackUser = false;			// 黑名单用户
	private FrameLayout mReportDialog;
	private String name;
	private boolean lockOnClick = false;
	private String shieldToastText = "拉黑";
	
	private TextView mReceiverIDTv;
	private PullToRefreshListView mListview;
	
	private EditText mEditText;
	private TextView mSendBtn;
	private String mReceiverID;
	private String mReceiverIconURL;
	private ImageView mBackBtn, mRecordChangeBtn, mRecordKeyboardBtn, mEmojiChangeKeyboardbtn, mEmojibtn, mMoreBtn, mTopMoreBtn;
	private ImageView mMoreCancelBtn;
	private EmotIconPage mEmojiPage;
	private RecordView mRecordView;
	private LinearLayout mTimeoutToast;
	private ChooseMoreList mChooseMoreBar;
	
	private final int imageMaxWidth = 282,imageMinWidth = 100;
	private final int imageMaxHeight = 282,imageMinHeight = 100;
	private ArrayList<MQTTChatMsg> chatDataList = new ArrayList<MQTTChatMsg>();
	private boolean isStop;
	private SpeexPlayer mSoundPlayer =  new SpeexPlayer();
	private FileLoader mFileLoader;
	private String NET_HEAD = "http";
	private MemoryCache memoryCache = new MemoryCache();
	private MPhotoPickerPage mPhotoPickerPage;
	private ArrayList<MQTTChatMsg> imagesList = new ArrayList<MQTTChatMsg>();
	
	private boolean isReceiverKol = false;
	private boolean isClientKol = false;
	private boolean scrollToBtm = false;
	private boolean registerListener = false;
	private long intervalTime = 240;
	private ArrayList<String> displayTimeList = new ArrayList<String>();
	private boolean historyFromServer = false;
	private Bitmap defaultPic = BitmapFactory.decodeResource(getResources(), R.drawable.defaultpic);
	/**
	 * Pressed views fade to half alpha and come back on up, cancel or outside. Returning false
	 * leaves the click to the view.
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
				v.setAlpha(1.0f);
				break;
			}
			return false;
		}
		
	};

	
	
	private DnImg mDnImg = new DnImg();
	
	/**
	 * One key event is built once and reused for every simulated delete.
	 */
	private final KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL); 
	private OnSmileyItemChooseListener mEmojiOnItemChooseListener = new OnSmileyItemChooseListener() {
		
		@Override
		public void onItemChoose(EmojiInfo info) {
			int pos = mEditText.getSelectionEnd();
			Editable msg = mEditText.getText();
			// An emoji picked mid-text is inserted at the cursor, and the cursor moves to just
			// after its name. Otherwise the emoji is appended and the cursor goes to the end.
			if(pos < msg.length()) {
				mEditText.setText(new SmileyParser(getContext()).replaceEmoji(msg.subSequence(0, pos) + info.resName + msg.subSequence(pos, msg.length()), 50));
				mEditText.setSelection(pos + info.resName.length());
			} else{
				mEditText.setText(new SmileyParser(getContext()).replaceEmoji(mEditText.getText() + info.resName, 50));
				mEditText.setSelection(mEditText.getText().length());
			}
		}

		@Override
		public void onClickDel() {
			// Nothing happens on empty text. Otherwise a delete key press is simulated, so removal
			// follows the EditText's own delete at the cursor.
			String msg = mEditText.getText().toString();
			if (msg == null || msg.length() <= 0) {
				return;
			}
			mEditText.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
		}
	};
	private OnSmileyItemChooseListener mGifOnItemChooseListener = new OnSmileyItemChooseListener() {
		
		@Override
		public void onItemChoose(EmojiInfo info) {
			// A picked gif is sent at once as a text message whose content is the resource name.
			// The typed text is cleared as well.
			if(ViewOnClickAction.viewOnClick(R.integer.聊天页_聊天窗口_表情_发形象物表情)){
				MQTTChatMsg mMsg = new MQTTChatMsg();
				// Message time is kept in seconds, not milliseconds.
				mMsg.time = System.currentTimeMillis()/1000;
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
					json.put("nickname", Configure.getNickname());
					json.put("avatar", Configure.getUserIcon());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The extra field stores the nickname and avatar JSON with Java escape sequences
				// resolved.
				mMsg.extra = StringEscapeUtils.unescapeJava(json.toString());
				// The row is added before sending, so it shows at once. mSendMsgListener.finish
				// later sets it to failed or normal.
				addChatItemMsg(mMsg, true);
				mEditText.setText("");
				sendMsg(mMsg);
			}
		}

		@Override
		public void onClickDel() {
			
		}
	};
	
	private boolean mShielded = false;// 用户是否被锁定
	
	private MessageManager.SendMsgListener mSendMsgListener = new MessageManager.SendMsgListener() {
		
		@Override
		public void onReadProgress(MQTTChatMsg info, int totalSize, int readedSize) {
			
		}
		
		@Override
		public void onWriteProgress(final MQTTChatMsg info, final int totalSize, final int writedSize) {
			// Progress is posted only while bytes remain. The final write is left to finish(),
			// which clears the progress entry and sets the row state.
			if(totalSize > writedSize){
				mhandler.postRunnable(new Runnable() {
					@Override
					public void run() {
						int size = mListview.getChildCount();
						for(int i = 0; i < size; i++) {
							View v = mListview.getChildAt(i);
							// Only rows that implement both BaseAction and ImageAction are
							// considered.
							if(!(v instanceof BaseAction) || !(v instanceof ImageAction)){
								continue;
							}
							ImageProgressData data = new ImageProgressData();
							data.currentSize = writedSize;
							data.totalSize = totalSize;
							mImageProgress.put(info.msg_id, data);
							BaseAction item = (BaseAction)v;
							MQTTChatMsg msg = item.getItemInfo();
							if(info != null && info.type.equals("image") && info.msg_id.equals(msg.msg_id)){
								if(v instanceof ImageAction){
									((ImageAction)v).onProgress(info, writedSize, totalSize);
								}
								break;
							}
						}
					}
				});
			}
		}
		
		@Override
		public void finish(final MQTTChatMsg info, final boolean success) {
			// The progress entry is dropped whether the send succeeded or failed.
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
						if(msg == null || info == null || TextUtils.isEmpty(info.msg_id) || !info.msg_id.equals(msg.msg_id)){
							continue;
						}
						BaseAction action = (BaseAction)v;
						// Every visible row with this msg_id is updated, since the loop does not
						// stop at the first match. Status 0 marks a failure and 1 a success.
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

	private UserInfoLoader.NetAccessListener mNetAccessListener = new UserInfoLoader.NetAccessListener() {
		
		@Override
		public void onGetUserInfo(final MQTTChatUser user) {
			mhandler.postRunnable(new Runnable() {
				@Override
				public void run() {
					// A name that is empty, null or the literal text "null" counts as missing, and
					// the receiver's id is shown instead.
					if(user != null && user.id.equals(mReceiverID) && user.name != null && !"null".equals(user.name) && mReceiverIDTv != null && user.name.length() > 0){
						mReceiverIDTv.setText(user.name);
					} else if(user != null && user.id.equals(mReceiverID) && mReceiverIDTv != null){
						mReceiverIDTv.setText(user.id);
					}

					// The KOL flag is only ever set to true here, never cleared, and the list is
					// redrawn when it is set.
					if(user != null && user.isKol == 1){
						isReceiverKol = true;
						updateItems();
					}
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
	
	private int historyMsgSize = 10; //初始加载记录条数
	private boolean hasUnRead = false; //是否包含未读消息 
	private MQTTChat.OnReceiveListener mOnReceiveListener = new MQTTChat.OnReceiveListener() {
		
		@Override
		public void onReceivedMsg(MQTTChatMsg msg) {
			Log.d("cgfstag", "onReceivedMsg");
			if(isChatMsg(msg)) {
				// While the page is stopped, the notification is refreshed, but the message is
				// still added to the list.
				if(isStop){
					NotificationShowManager.getInstance().updateImMsgNotification(false);
				}
				addChatItemMsg(msg, scrollToBtm);
			}
		}
		
		@Override
		public void onReceivedHistoryMsg(MQTTChatMsg[] msgs) {
			Log.d("cgfstag", "onReceivedHistoryMsg");
			if(msgs !=  null && msgs.length > 0) {
				for(int i = 0; i < msgs.length; i++) {
					if(isChatMsg(msgs[i])) {
						// History messages are marked read. Messages with a sound are added only
						// after their file loads, through onDelayLoadSoundFinish. The whole batch
						// is written to the database afterwards.
						msgs[i].readStatus = 1;
						if(TextUtils.isEmpty(msgs[i].sound_url)) {
							addChatItemMsg(msgs[i], scrollToBtm);
						}else{
							mFileLoader.loadSound(msgs[i], MQTTChat.getInstance().getDBDir());
						}
					} 
				}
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
	
	
	private View.OnClickListener mPopupwindowClicklistener=new View.OnClickListener() {
		public void onClick(View v) {
			mPopupWindow.dismiss();
			ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			// Type 1 copies the long-pressed message. Type 2 appends the clipboard to the end of
			// the input, not at the cursor, reparses emoji, and moves the cursor to the end.
			if(current_type==1){
				if(mcopyCotent!=null)
					cmb.setText(mcopyCotent); 
			}else if(current_type==2){
				if(mEditText!=null){
					StringBuffer chars=new StringBuffer();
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

		// Within two rows of the end counts as the bottom. With 30 items, the first visible at 20
		// and 8 visible, 20 + 8 + 2 = 30 sets scrollToBtm, so incoming messages keep the list
		// scrolled down.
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
	
	private String mImageCachePath = null;
	private ChooseMoreList.OnItemChooseListener mOnItemChooseListener = new ChooseMoreList.OnItemChooseListener() {
		
		@Override
		public void onItemChoose(int pos) {
			switch (pos) {
			case 1:
				if(ViewOnClickAction.viewOnClick(R.integer.聊天页_聊天窗口_相册)){
					openChooseMoreBar(false);
					mPhotoPickerPage = new MPhotoPickerPage(getContext());
					mPhotoPickerPage.setMode(1);
					// At most nine images can be picked at once.
					mPhotoPickerPage.setChooseMaxNumber(9);
					mPhotoPickerPage.setQuitWithoutDialog(false);
					mPhotoPickerPage.setOnChooseListener(mChooseListener);
					XAlien.main.popupPage(mPhotoPickerPage, true);
				}
				break;
			case 2: 
				if(ViewOnClickAction.viewOnClick(R.integer.聊天页_聊天窗口_相机)){
					openChooseMoreBar(false);
					// The camera writes into this directory under a millisecond-based name. The
					// same path is kept in mImageCachePath for the result of request 99.
					File file = new File(Utils.getSdcardPath() + "/XAlien/appdata/cameraImageCahe");
					if (!file.exists()){
						file.mkdirs();
					}
					String photoName = System.currentTimeMillis() + ".img";
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					Uri imageUri = Uri.fromFile(new File(Utils.getSdcardPath() + "/XAlien/appdata/cameraImageCahe", photoName));
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					((Activity)getContext()).startActivityForResult(intent, 99);
					
					mImageCachePath = Utils.getSdcardPath() + "/XAlien/appdata/cameraImageCahe" + File.separator + photoName;
				}
				break;
			}
		}
	};
	
	private boolean isTooShort = false;
	private boolean noPermission = false;
	private boolean isDown = false;
	private boolean mTimeOut = false;
	private boolean mCancelRecord;
	private AudioRecordHandler.OnRecordListener mRecordListener = new AudioRecordHandler.OnRecordListener() {
		
		@Override
		public void onTimeout() {
			// The timeout flag is set before the stop is posted to the handler.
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
					for(int i = 0; i < count; i++){
						View v = mListview.getChildAt(i);
						if(!(v instanceof SoundAction) || !(v instanceof BaseAction)){
							continue;
						}
						BaseAction item = (BaseAction)v;
						MQTTChatMsg currentMsg = item.getItemInfo();
						// The recording row is found by the sound_path of the message being
						// recorded.
						if(currentMsg == null || TextUtils.isEmpty(currentMsg.sound_path) || !currentMsg.sound_path.equals(mRecordingChatMsg.sound_path)){
							continue;
						}
						currentMsg.soundLength = (int) length;
						((SoundAction)v).updateSoundLength(currentMsg.soundLength);
						// The timeout hint appears once length passes 50 while the button is held.
						// The GONE check keeps the fade-in from restarting on every tick.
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
		
		@Override
		public void onAmplitudeChanged(int amplitude) {
			Message msg = new Message();
			msg.what = 1;
			// The amplitude is scaled by 60/16000 with integer division, so 1600 gives 6 and 800
			// gives 3. The handler draws only levels 3 to 10, which is amplitudes 800 through
			// 2933; 2934 already gives 11.
			msg.arg1 = amplitude * 60/16000;
			mhandler.sendMessage(msg);
		}
	};

	private HandlerHelper mhandler = new HandlerHelper(this) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Levels are ignored once the recording is cancelled or before the record view
				// exists, so a late amplitude message cannot redraw a cancelled recording.
				if(!mCancelRecord && mRecordView != null && msg.arg1 > 2 && msg.arg1 <= 10){
					mRecordView.isRecording(true, msg.arg1);
				}
				break;
			}
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// While lockOnClick is set, every click on this page is ignored.
			if(lockOnClick){
				return;
			}
			if(v == mRecordChangeBtn){
				// Recording opens only when no audio chat is active. The record page is built on
				// first use and then toggled.
				if(!XAlien.main.checkAudioChating()){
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
				// Text over 1000 characters is refused with a toast and left in the box. Empty
				// text just clears the box. Whitespace-only text is not empty, so it is sent.
				if(!TextUtils.isEmpty(contant) && contant.length() > 1000){
					DialogUtils.showToast(getContext(), "字数超过限制", 0, 0);
				}else if(!TextUtils.isEmpty(contant)){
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
					mMsg.extra = StringEscapeUtils.unescapeJava(json.toString());
					addChatItemMsg(mMsg, true);
					mEditText.setText("");
					sendMsg(mMsg);
				}else{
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
				// The user info listener is removed before leaving, so a late reply cannot update
				// this page.
				UserInfoLoader.removeNetAccessListener(mNetAccessListener);
				((Activity)getContext()).onBackPressed();
			}else if(v == mBtmBarBlackUserShroud){
				// The shroud reacts only when the receiver is a blacklisted user.
				if(isBlackUser){
					AlertDialog.Builder dialog = com.velrivex.utils.DialogUtils.getAlertDialog(getContext(), false);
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
				shieldToastText = mShielded ? "解除拉黑" : "拉黑";
				final BottomPopuWindow bottomPopuWindow = new BottomPopuWindow(getContext());
				bottomPopuWindow.addCustomBtn("举报", true, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						bottomPopuWindow.dismiss();
						IPage loadPage = PageLoader.loadPage(1280188, getContext());
						XAlien.main.popupPage(loadPage, true);
						loadPage.callMethod("loadUrl", ReqData.complain("user_complain", mReceiverID), "举报");
					}
				});
				bottomPopuWindow.addCustomBtn(mShielded ? "解除拉黑" : "拉黑", false, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						bottomPopuWindow.dismiss();
						if(mShielded){
							// The request runs on a worker thread and the result is applied on the
							// handler. mShielded and the user record change only when code is 0. A
							// failure with no server message shows a default text.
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
							// Blocking needs a second confirmation. Unblocking goes straight to
							// the request.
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
				// The keyboard is hidden so it does not cover the popup.
				Utils.hideInput((Activity)getContext());
			}
		}
	};

	private MPhotoPickerPage.OnChooseImageListener mChooseListener = new MPhotoPickerPage.OnChooseImageListener() {

		@Override
		public void onChoose(String[] imgs) {
			// The picker is closed first. A null or empty choice sends nothing and records no
			// statistic.
			if(mPhotoPickerPage != null){
				XAlien.main.closePopupPage(mPhotoPickerPage);
			}
			if(imgs != null && imgs.length > 0){
				TongJi.add_using_count_id(R.integer.聊天页_聊天窗口_相册);
				sendChooseImg(imgs);
			}
		}
	};

    private int historyIndex = 1;
    private int pullToRefreshSize = 15;

	private PullToRefreshListView.PullToRefreshListener mPullToRefreshListener = new PullToRefreshListView.PullToRefreshListener() {

		@Override
		public void needToRefresh() {
			// Pulling down reloads history from the server or the local store, depending on
			// historyFromServer.
			if(historyFromServer){
				getHistoryFromServer();
			}else{
				getHistoryFromLocal();
			}
		}
	};

	private Event.OnEventListener mOnEventListener =new Event.OnEventListener() {
		
		@Override
		public void onEvent(EventId event, Object[] params) {
			if(event == EventId.CHAT_UI_ADD_MSG){
				// Events without a message as the first parameter are dropped.
				if(params == null || params.length <= 0 || !(params[0] instanceof MQTTChatMsg)){
					return;
				}
				addChatItemMsg((MQTTChatMsg)params[0], true);
			}else if(event == EventId.AFTER_BLACK_CHANGED) {
				if(params == null || params.length < 2 || !(params[1] instanceof String)){
					return;
				}
				String userId = (String) params[1];
				// Only a change for this receiver updates mShielded, and only a Boolean value is
				// used.
				if( mReceiverID.equals(userId) ) {
					if (params[0] != null && params[0] instanceof Boolean) {
						mShielded = (Boolean)params[0];
					}
				}
			}
		}

	
	};

	private HashMap<String, ImageProgressData> mImageProgress = new HashMap<String, ImageProgressData>();
	private MQTTChatMsg mRecordingChatMsg;
	
	private MessageManager.LoadFileListener mloadFileListener = new MessageManager.LoadFileListener() {
		
		@Override
		public String onLoadFileFinish(String url, String path, MQTTChat.OnDownloadListener listener) {
			// The downloaded path is returned unchanged.
			return path;
		}
	};
	private boolean openTongji = false;
	private boolean replyTongji = false;
	private FileLoader.LoadSoundFinishListener mLoadSoundFinishListener = new FileLoader.LoadSoundFinishListener() {
		
		@Override
		public void onDelayLoadSoundFinish(MQTTChatMsg msg, boolean success) {
			addChatItemMsg(msg, scrollToBtm);
		}
		
		@Override
		public void onCurrentLoadSoundFinish(final MQTTChatMsg msg, boolean success) {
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
						// A row matches on the remote url or on its local path. Only the first
						// matching row is updated.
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

	private OnSomethingClickListener mOnSomethingClickListener = new OnSomethingClickListener() {

		@Override
		public void onClick(View v, Object... obj) {
			if(!TextUtils.isEmpty(obj[0].toString()) && ViewOnClickAction.viewOnClick(R.integer.好朋友_话题页)){
				XAlien.main.openLink(obj[0].toString());
			}
		}
	};

	boolean firstStart = true;
	private GifLoader mGifLoader = new GifLoader();
	
	/**
	 * Upload progress for one message, stored in mImageProgress by msg_id and removed when sending
	 * finishes.
	 */
	private class ImageProgressData {
		int currentSize;
		int totalSize;
	}

	public static enum MessageState{
		NORMAL,
		SEND_FAIL,
		LOAD_FAIL,
		SENDING,
		LOADING
	}


	/**
	 * Implemented by chat rows. The page finds a row by comparing getItemInfo().msg_id or its
	 * sound fields.
	 */
	public interface BaseAction extends View.OnClickListener{
		void setMessageState(MessageState status);
		void setMqttChatMsg(MQTTChatMsg info);
		void dispalyTime(boolean display);
		MQTTChatMsg getItemInfo();
		void setIcon(Bitmap icon);
	}
	public interface ImageAction{
		void onProgress(MQTTChatMsg info, int currentSize, int totalSize);
		void onLoadFinish(final MQTTChatMsg info, Bitmap bitmap);
		void onProgressFinish(final MQTTChatMsg info);
	}
	public interface SoundAction {
		void play();
		void stop();
		void updateSoundLength(int length);
	}
	
	/**
	 * Field initializers run after the BasePage constructor, so getResources() for defaultPic
	 * works. They also finish before init(context), so every listener field is already non-null
	 * there.
	 */
	public ChatPage(Context context) {
		super(context);
		init(context);
	}
}
