package com.velrivex.common.chatpage;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.friendpage.OnSmileyItemChooseListener;
import com.velrivex.common.mqtt_v2.MQTTChat;
import com.velrivex.common.mqtt_v2.MQTTChatMsgDb;
import com.velrivex.common.mqtt_v2.entity.MQTTChatMsg;
import com.velrivex.common.mqtt_v2.entity.MQTTChatUser;
import com.velrivex.common.smiley.OnCustomSmileyItemChooseListener;
import com.velrivex.common.smiley.SmileyInfo;
import com.velrivex.common.statistics.TongjiModeInfo;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.ConfigInfo;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.XAlien;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatPage extends BasePage{
	private String mReceiverID;
	private String mClientID;
	private String name;
	private String mReceiverIconURL;
	private String mClientIconURL;
	private boolean isClientKol;
	private boolean registerListener;
	private TextView mReceiverIDTv;
	private PullToRefreshListView mListview;
	private boolean onGetHistory;
	private boolean pullAll;
	private int pullToRefreshSize;
	private int historyMsgSize;
	private int historyIndex;
	private long intervalTime;
	private int current_type;
	private EditText mEditText;
	private PopupWindow mPopupWindow;
	private boolean KeyboardOnshow;
	private ArrayList<MQTTChatMsg> chatDataList;
	private ArrayList<MQTTChatMsg> imagesList;
	private ArrayList<String> displayTimeList;
	private ChatAdapter mChatAdapter;	
	private EmotIconPage mEmojiPage;
	private ImageView mEmojiChangeKeyboardbtn;
	private HandlerHelper mhandler;
	private boolean mShielded;
	private RelativeLayout mBtmBarContent;
	private RelativeLayout mBtmContent;
	private ImageView mEmojibtn;
	private CharSequence mcopyCotent;
	private OnSmileyItemChooseListener mEmojiOnItemChooseListener;
	private OnSmileyItemChooseListener mGifOnItemChooseListener;
	private MessageManager.SendMsgListener mSendMsgListener;
	private UserInfoLoader.NetAccessListener mNetAccessListener;
	private MQTTChat.OnReceiveListener mOnReceiveListener;
	private View.OnClickListener mPopupwindowClicklistener;

///表情加载区
	private void addEmojiPage() {
		mEmojiPage = new EmotIconPage(getContext());
		mEmojiPage.setEmojiOnItemChooseListener(mEmojiOnItemChooseListener);
		mEmojiPage.setGifOnItemChooseListener(mGifOnItemChooseListener);
		mEmojiPage.setCustomChooseListener(new OnCustomSmileyItemChooseListener() {			
			@Override
			public void onItemChoose(SmileyInfo info) {
				sendCustomEmoji(info.img_path, info.img_thumb_path, info.img_url, info.img_thumb);
			}
		});
		mEmojiPage.setMyOnClickListener(new EmotIconPage.MyOnClickListener() {
			@Override
			public void onSend() {
				// Empty input sends nothing. The message is shown locally and the box is cleared
				// before it is sent.
				if(mEditText.getText().toString().length() > 0){
					TongJi.add_using_count_id(R.integer.聊天页_聊天窗口_表情_发emoji表情);
					String s = mEditText.getText().toString();
					MQTTChatMsg  mMsg  = new MQTTChatMsg();
					// Message times are in seconds, matching the unit intervalTime is compared in.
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
					// Java-style escapes in the JSON text are turned back into characters before
					// it is stored in extra.
					mMsg.extra =  StringEscapeUtils.unescapeJava(json.toString());
					addChatItemMsg(mMsg, true);
					mEditText.setText("");
					sendMsg(mMsg);
				}
			}
		});
		mEmojiPage.setVisibility(View.GONE);
		// The emoji panel has a fixed scaled height of 502. It sits below the bottom bar and
		// starts hidden.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel(502));
		params.addRule(RelativeLayout.BELOW,mBtmBarContent.getId());
		mBtmContent.addView(mEmojiPage, params);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A height drop is taken as the soft keyboard opening. The list scrolls to the bottom, and
		// the emoji button replaces the keyboard toggle.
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
	
	public void setUserId(final String receiverID,final String clientID,final String receiverName,final String clientName){
		mReceiverID = receiverID;
		mClientID = clientID;
		// Chatting with oneself is refused, and the page closes once the dialog is dismissed.
		if(mReceiverID.equals(mClientID)){
			CustomGenericDialog dialog = new CustomGenericDialog(getContext());
			dialog.setText(null, "不能和自己聊天");
			dialog.setPositiveButton("确定", null);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					XAlien.main.closePopupPage(ChatPage.this);
				}
			});
			dialog.show();
		}else {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Waits for the page animation off the calling thread. Listener setup and user
					// info loading are then posted to the handler after 100 ms.
					Utils.waitAnimation(ChatPage.this);
					mhandler.postDelayedRunnable(new Runnable() {
						public void run() {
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

	private void initUserInfo(String receiverName,String clientName) {
		MQTTChatUser user = new MQTTChatUser();
		user.id = mReceiverID;
		UserDBTools.getUserInfoFormDataBase(user);
		if(user != null){
			// The name is taken from the passed name first, then the stored user name, then the
			// receiver ID.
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
			if(!TextUtils.isEmpty(user.icon)){
				mReceiverIconURL = user.icon;
				setUserIcon(user.icon);
			}
			// A shielded value of 1 marks the receiver as shielded; any other value does not.
			mShielded = user.shielded == 1;
		}
		UserInfoLoader.getUserInfo(user);
		mClientIconURL = Configure.getUserIcon();
		setUserIcon(mClientIconURL);
		// The client counts as KOL only when the stored value is exactly "1".
		isClientKol = Configure.getKOL().equals("1") ? true : false;
		registerListener = true;
		initMQTTChat();
	}
	
	/**
	 * Every entry with a matching msg_id is updated, not just the first.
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
		getDraftMsg();
		ArrayList<MQTTChatMsg> init_data = null;
		init_data = getHistoryMsg(mReceiverID);			
		initChatMsg(init_data);
		if(init_data != null && init_data.size() == 1){
			
		}
		MQTTChat.getInstance().setMsgsToReaded(mReceiverID);	

		MQTTChat.getInstance().addReceiveListener(mOnReceiveListener, mReceiverID);
	}

	private boolean isChatMsg(MQTTChatMsg msg) {
		// Only messages addressed to "client" with type text, image, sound or file count as chat.
		// Drafts and other types are dropped, and so is a null message.
		return msg != null && "client".equals(msg.to) && (msg.type.equals("text")
			|| msg.type.equals("image")
			|| msg.type.equals("sound")
			|| msg.type.equals("file"));
	}
	
	private ArrayList<MQTTChatMsg> getHistoryMsg(String receiverID){
		ArrayList<MQTTChatMsg> dataList = null;
		// Same paging as getHistoryFromLocal: offset is the count already shown, and twice
		// historyMsgSize is read so enough remain after filtering.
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
			Collections.sort(dataListDouble, new Comparator<MQTTChatMsg>() {

				@Override
				public int compare(MQTTChatMsg lhs, MQTTChatMsg rhs) {
					return (int) (lhs.time - rhs.time);
				}

			});
			
			dataList = new ArrayList<MQTTChatMsg>();
			int tempSize = dataListDouble.size();
			int i = dataListDouble.size() < 10 ? 0 :dataListDouble.size() - 10; 
			for (; i < tempSize; i++) {
				dataList.add(dataListDouble.get(i));
			}
			
			if (dataList != null && dataList.size() > 0) {
				int size = dataList.size();
				for (int j = 0; j < size; j++) {
					// The first message always gets a time label; later ones only when the gap to
					// the previous message is over intervalTime. For example, with intervalTime
					// 300 and times 1000, 1200 and 1600, labels go on 1000 and 1600.
					if (j == 0) {
						displayTimeList.add(dataList.get(j).msg_id);
					} else if (j < size && Math.abs(dataList.get(j).time - dataList.get(j - 1).time) > intervalTime) {
						displayTimeList.add(dataList.get(j).msg_id);
					}
				}

				initImageList(dataList);
			} else {
				dataList = null;
			}
		}
		return dataList;
	}

	private void updateDB(final MQTTChatMsg[] data){
		// The database update runs on its own thread, so the caller is not blocked.
		new Thread(new Runnable() {		
			@Override
			public void run() {
				MQTTChatMsgDb.update(data, MQTTChat.getInstance().getDBDir());		
			}
		}).start();
	}
	
	private void setSoundReaded(final MQTTChatMsg mqttChatMsg){
		// Marking a sound as read runs on its own thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				MQTTChat.getInstance().setSoundMsgToReaded(mqttChatMsg);
			}
		}).start();
	}
	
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
		// Type 2 sits 10 px right of the anchor and above it. Other types are centred on xoff and
		// raised by the popup and anchor heights.
		if (current_type == 2) {
			mPopupWindow.showAsDropDown(v, 10, -v.getHeight()
					- mPopupWindow.getHeight() - 10);
		} else {
			mPopupWindow.showAsDropDown(v, xoff- mPopupWindow.getWidth()/2, yoff  - mPopupWindow.getHeight() - v.getHeight());
		}

	}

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
		// Once everything has been pulled, only a toast is shown and the refresh spinner is
		// stopped.
		if (pullAll) {
			DialogUtils.showToast(ChatPage.this.getContext(), "已加载全部记录", Toast.LENGTH_SHORT, 1);
			mListview.pullToRefreshFinish();
		} else {
			// onGetHistory blocks a second request while one is running. It is cleared when the
			// thread finishes.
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
									// request_time is the time of the last message in the list.
									posJson.put("request_time", chatDataList.get(chatDataList.size() - 1).time);
								}
								// The limit is "offset,count", for example "20,10" when
								// historyIndex is 20 and pullToRefreshSize is 10.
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

	private void getHistoryFromLocal() {
		mhandler.postDelayedRunnable(new Runnable() {
			@Override
			public void run() {
				// Reads historyMsgSize * 2 records, skipping the chatDataList.size() already
				// loaded, then filters and sorts them oldest first.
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
					// Keeps at most the 10 newest filtered records. For example, 25 records start
					// the copy at 15; fewer than 10 are all kept.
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
					// The older page is put in front of the current list. The selection index is
					// the number of newly added items, which is the row of the first message shown
					// before. For example, 10 old plus 8 new gives 18 rows and a selection of 8.
					int position = chatDataList.size();
					dataList.addAll(chatDataList);
					chatDataList = dataList;
					initImageList(chatDataList);
					
					mListview.pullToRefreshFinish();
					mChatAdapter.notifyDataSetChanged();
					mListview.setSelection(chatDataList.size() - position);
				} else {
					DialogUtils.showToast(ChatPage.this.getContext(), "已加载全部记录", Toast.LENGTH_SHORT, 1);
					mListview.pullToRefreshFinish();
				}
			}
		}, 500);
	}

	public void initChatMsg(ArrayList<MQTTChatMsg> messageInfos) {
		if (messageInfos != null && messageInfos.size() > 0) {
			chatDataList.clear();
			chatDataList.addAll(messageInfos);
		}
		
		// The one-time help flag is cleared only for the two fixed receiver IDs.
		if (mReceiverID.length() < 6 && (mReceiverID.equals("10001") || mReceiverID.equals("10000"))){
			if(Configure.queryHelpFlag("chat_add_help_msg")){
				Configure.clearHelpFlag("chat_add_help_msg");
			}
		}
		mChatAdapter.notifyDataSetChanged();
		listScrollToBottom(200);		
	}

	private void addChatItemMsg(MQTTChatMsg msg, boolean needScroll) {
		timeCorrelation(msg);
		chatDataList.add(msg);
		// An image goes into imagesList only when it has a URL or a local path.
		if ((!TextUtils.isEmpty(msg.img_url) || !TextUtils.isEmpty(msg.img_path)) && msg.type.equals("image")) {
			imagesList.add(msg);
		}
		mChatAdapter.notifyDataSetChanged();
		if (needScroll) {
			listScrollToBottom(200);
		}
	}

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
				String dbDir = Utils.getSdcardPath() + "/XAlien/appdata/user/" + Configure.getLoginUid();
				MQTTChatMsgDb.add(mMsg,dbDir,mReceiverID);
			}
		}
	}

	/**
	 * Restores the first draft into the input box on the handler. All drafts are then removed, so
	 * a draft is shown only once.
	 */
	private void getDraftMsg(){
		MQTTChatMsg[] msgRecord = MQTTChat.getInstance().getMsgRecord(mReceiverID);
		if(msgRecord != null){
			for (int i = 0, len = msgRecord.length; i < len; i++) {
				final MQTTChatMsg tempMsg = msgRecord[i];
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
		removeDraftMsg();
	}
	
	private void removeDraftMsg(){
		final MQTTChatMsg[] msgRecord = MQTTChat.getInstance().getMsgRecord(mReceiverID);
		if(msgRecord != null){
			for (int i = 0, len = msgRecord.length; i < len; i++) {
				if(msgRecord[i].type.equals("draft")){
					// The delete path appends the record's peer to the per-user directory.
					String dbDir = Utils.getSdcardPath() + "/XAlien/appdata/user/"
							+ Configure.getLoginUid()+"/"+ msgRecord[i].peer;
					MQTTChatMsgDb.delete(msgRecord[i],dbDir);
				}
			}
		}
	}

	private void timeCorrelation(MQTTChatMsg msg) {
		// Must run before the message is appended, because it compares with the current last
		// message. With no labels or no messages yet, the message is always labelled.
		if (displayTimeList.size() > 0 && chatDataList.size() > 0) {
			long lastOnShowDate = chatDataList.get(chatDataList.size() - 1).time;
			if (!displayTimeList.contains(msg.msg_id) && 
					Math.abs(msg.time - lastOnShowDate) > intervalTime) {
				displayTimeList.add(msg.msg_id);
			}
		} else {
			displayTimeList.add(msg.msg_id);
		}
	}

}
