/*
 * Runs a one-to-one chat screen between the logged-in client and one receiver. setUserId starts
 * the flow, which goes through initUserInfo and initMQTTChat. Along the way it restores and then
 * deletes any saved draft, loads up to ten recent chat messages, marks them read and registers for
 * incoming messages. All list work goes through the shared chatDataList (messages oldest first),
 * displayTimeList (ids of messages that open a new timestamp group) and imagesList. Pulling to
 * refresh prepends older local pages. recordSound adds a sound message to the list at once and
 * then records on a separate thread.
 */
package com.gardenix.common.chatpage;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.ConfigInfo;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;
import com.gardenix.audio.AudioRecordHandler;
import com.gardenix.common.emoji.SmileyParser;
import com.gardenix.common.friendpage.DialogUtils;
import com.gardenix.common.mqtt_v2.MQTTChat;
import com.gardenix.common.mqtt_v2.MQTTChatMsgDb;
import com.gardenix.common.mqtt_v2.entity.MQTTChatMsg;
import com.gardenix.common.mqtt_v2.entity.MQTTChatUser;
import com.gardenix.common.mqtt_v2.utils.Recorder;
import com.gardenix.common.serverapi.ServiceUtils;
import com.gardenix.common.statistics.TongjiModeInfo;
import com.gardenix.ctrls.CustomAlertDialog;
import com.gardenix.framework.BasePage;
import com.gardenix.utils.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatPage extends BasePage {
	private ChatAdapter mChatAdapter;
	private Dialog mNotificationDialog;
	private NotificationListDialog NotificationDialogContentView;
	private PullToRefreshListView mListview;
	private String mReceiverID, mReceiverIconURL;
	private String mClientID, mClientIconURL;
	
	/**
	 * Recording flags. In the code shown, noPermission is set only when the permission callback
	 * fires and neither isTooShort nor mCancelRecord is set.
	 */
	private boolean isTooShort, noPermission, mCancelRecord;

	private PopupWindow mPopupWindow;
	/**
	 * Text and type of the last copy popup, kept in fields so they outlive showCopyPopupWindow.
	 */
	private CharSequence mcopyCotent;
	private View.OnClickListener mPopupwindowClicklistener;
	private ArrayList<MQTTChatMsg> chatDataList;
	private ArrayList<MQTTChatMsg> imagesList;
	private EditText mEditText;
	private MQTTChatMsg mRecordingChatMsg;
	private TextView mReceiverIDTv;
	private boolean mShielded;
	private String name;
	private Recorder mRecorder;
	private String mRecordPath;
	private AudioRecordHandler.OnRecordListener mRecordListener;

	private HandlerHelper mhandler;
	private boolean onGetHistory;
	private int current_type;

	/**
	 * historyIndex and pullToRefreshSize form the server request's "limit" as "index,size".
	 */
	private int historyIndex;
	private int pullToRefreshSize;
	private boolean registerListener;
	private boolean pullAll;
	/**
	 * Local history queries ask for twice this many records, because non-chat records such as
	 * drafts are filtered out afterwards.
	 */
	private int historyMsgSize;
	/**
	 * Gap in msg.time units (seconds, as set from currentTimeMillis / 1000) above which a message
	 * gets its own timestamp header.
	 */
	private long intervalTime;
	private ArrayList<String> displayTimeList;

	private MessageManager.SendMsgListener mSendMsgListener;
	private UserInfoLoader.NetAccessListener mNetAccessListener;
	private MQTTChat.OnReceiveListener mOnReceiveListener;
	
	/**
	 * Rejects chatting with oneself by showing an alert whose dismissal closes this popup page.
	 * For different ids, a new thread waits for the page animation and then posts the setup 100 ms
	 * later. The setup registers listeners, loads user info and records statistics for the
	 * receiver.
	 */
	public void setUserId(final String receiverID, final String clientID, final String receiverName,
						  final String clientName) {
		
		mReceiverID = receiverID;
		mClientID = clientID;
		
		if (mReceiverID.equals(mClientID)) {
			CustomAlertDialog dialog = new CustomAlertDialog(getContext());
			dialog.setText(null, "不能和自己聊天");
			dialog.setPositiveButton("确定", null);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					XAlien.main.closePopupPage(ChatPage.this);
				}
			});
			dialog.show();
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Utils.waitAnimation(ChatPage.this);
					mhandler.postDelayedRunnable(new Runnable() {

						@Override
						public void run() {
							UserInfoLoader.addNetAccessListener(mNetAccessListener);
							initUserInfo(receiverName, clientName);
							MessageManager.setOnSendMsgListener(mSendMsgListener);
							TongjiModeInfo mInfo = new TongjiModeInfo();
							mInfo.vid = receiverID;
							setTongJiInfo(mInfo);
						}
					}, 100L);
				}
			}).start();
		}
		
	}
	
	/**
	 * Reads records starting at offset chatDataList.size(), keeps only chat types, sorts them by
	 * ascending time and keeps the newest ten. It marks the first message and each one more than
	 * intervalTime after its predecessor. For example, with intervalTime 300, times 1000, 1100 and
	 * 1500 mark the first and third. Returns null when nothing is read or nothing passes the
	 * filter.
	 */
	private ArrayList<MQTTChatMsg> getHistoryMsg(String receiverID) {
		MQTTChatMsg[] histryDatas = MQTTChat.getInstance().getMsgRecord(receiverID, chatDataList.size(), historyMsgSize * 2);
		if(histryDatas !=null && histryDatas.length >0){
			ArrayList<MQTTChatMsg> dataListDouble = new ArrayList<MQTTChatMsg>();
			for(MQTTChatMsg tempMsg : histryDatas){
				if(isChatMsg(tempMsg)){
					dataListDouble.add(tempMsg);
				}
			}
			Collections.sort(dataListDouble, new Comparator<MQTTChatMsg>() {

				@Override
				public int compare(MQTTChatMsg lhs, MQTTChatMsg rhs) {
					return (int) (lhs.time - rhs.time);
				}
			});
			// keep only the newest ten chat messages
			ArrayList<MQTTChatMsg>  dataList = new ArrayList<MQTTChatMsg> ();
			int tempSize = dataListDouble.size();
			// The start index skips all but the last ten. With 14 entries it starts at 4 and
			// copies entries 4 to 13.
			for(int i= dataListDouble.size()<10?0:dataListDouble.size()-10;i<tempSize;i++){
				dataList.add(dataListDouble.get(i));
			}
			if (dataList != null && dataList.size() >0) {
				int size = dataList.size();
				for (int i = 0; i < size; i++) {
					if(i==0){
						displayTimeList.add(dataList.get(i).msg_id);
					}else if(i <size){
						if (Math.abs(dataList.get(i).time - dataList.get(i-1).time)
								> intervalTime) {
							displayTimeList.add(dataList.get(i).msg_id);
						}
					}
				}
				initImageList(dataList);
				return dataList;
			}
		}
		return null;
	}

	/**
	 * Sets the status on every loaded message with this id, not just the first.
	 */
	private void updateStatus(String id, int status) {
		for (int i = 0; i < chatDataList.size(); i++) {
			if (chatDataList.get(i).msg_id.equals(id)) {
				chatDataList.get(i).sendStatus = status;
			}
		}
	}

	/**
	 * The display name comes from receiverName if given, otherwise from the stored user name,
	 * otherwise from the receiver id. The receiver icon is only replaced when the stored record
	 * has one.
	 */
	private void initUserInfo(String receiverName, String clientName) {
		MQTTChatUser user = new MQTTChatUser();
		user.id = mReceiverID;
		UserDBTools.getUserInfoFormDataBase(user);
		if (user != null) {
			if (TextUtils.isEmpty(receiverName)) {
				if (!TextUtils.isEmpty(user.name)) {
					name = user.name;
				} else {
					name = mReceiverID;
				}
			} else {
				name = receiverName;
			}
			mReceiverIDTv.setText(name);
			if (!TextUtils.isEmpty(user.icon)) {
				mReceiverIconURL = user.icon;
				setUserIcon(user.icon);
			}
			mShielded = user.shielded == 1;
		}

		UserInfoLoader.getUserInfo(user);
		mClientIconURL = Configure.getUserIcon();
		setUserIcon(mClientIconURL);
		registerListener = true;
		// Chat setup runs last, after the title and icons are set.
		initMQTTChat();

	}

	/**
	 * Builds a full-screen-width dialog listing pending items. Choosing one dismisses the dialog
	 * and opens the item's link only when both item and link are non-null.
	 */
	private void initIncompleteOrderDailg(Context context, ArrayList<ServiceUtils.PendingMsg> infos) {
		NotificationDialogContentView = new NotificationListDialog(context, infos);
		NotificationDialogContentView.setOnListItemChooseListener(new NotificationListDialog.OnListItemChooseListener() {

			@Override
			public void OnListItemChoose(ServiceUtils.PendingMsg item) {
				mNotificationDialog.dismiss();
				if (item != null && item.link != null) {
					XAlien.main.openLink(item.link);
				}
			}
		});
		mNotificationDialog = new Dialog(context, R.style.mydialog);
		mNotificationDialog.setContentView(NotificationDialogContentView);
		Window window = mNotificationDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = Utils.getScreenW();
		lp.alpha = 0.97f;
		lp.dimAmount = 0.7f;
		window.setWindowAnimations(R.anim.animated_slide_bottom_in);
		window.setAttributes(lp);
		mNotificationDialog.setCanceledOnTouchOutside(true);
		mNotificationDialog.show();
	}

	/**
	 * The draft is handled before history is read. The receive listener is added only after the
	 * list is filled and messages are marked read.
	 */
	private void initMQTTChat() {
		getDraftMsg();
		ArrayList<MQTTChatMsg> history = getHistoryMsg(mReceiverID);
		initChatMsg(history);
		if (history != null) {
			history.size();
		}
		MQTTChat.getInstance().setMsgsToReaded(mReceiverID);
		MQTTChat.getInstance().addReceiveListener(mOnReceiveListener, mReceiverID);
	}

	private boolean isChatMsg(MQTTChatMsg msg) {
		// Accepts only text, image, sound and file, so drafts and any other type are excluded;
		// null gives false.
		return msg != null?(msg.type.equals("text") || msg.type.equals("image") || msg.type.equals("sound") || msg.type.equals("file")):false;
	}

	/**
	 * Replaces the list only with a non-empty input; with null or empty input, the existing
	 * messages stay. For receiver ids 10000 and 10001, a set help flag is cleared.
	 */
	public void initChatMsg(ArrayList<MQTTChatMsg> messageInfos) {
		if (messageInfos != null && messageInfos.size() > 0) {
			chatDataList.clear();
			chatDataList.addAll(messageInfos);
		}
		if(mReceiverID.length() <6){
			if ((mReceiverID.equals("10001") || mReceiverID.equals("10000")) && Configure.queryHelpFlag("chat_add_help_msg")) {
				Configure.clearHelpFlag("chat_add_help_msg");
			}
		}
		mChatAdapter.notifyDataSetChanged();
		listScrollToBottom(200);
	}

	/**
	 * Runs on the handler. timeCorrelation must run before the add, because it compares against
	 * the list's current last message.
	 */
	private void addChatItemMsg(final MQTTChatMsg msg, final boolean needScroll) {
		mhandler.postRunnable(new Runnable() {

			@Override
			public void run() {
				timeCorrelation(msg);
				chatDataList.add(msg);
				// Only messages of type image that carry a URL or a local path join imagesList.
				if(!TextUtils.isEmpty(msg.img_url) || !TextUtils.isEmpty(msg.img_path)){
					if(msg.type.equals("image"))
					imagesList.add(msg);
				}
				
				mChatAdapter.notifyDataSetChanged();
				if (needScroll) {
					listScrollToBottom(200);
				}
			}
		});
	}

	/**
	 * Stores the editor's text as a "draft" record for this receiver when it is not blank after
	 * trimming. The original untrimmed text is saved, with the time in seconds.
	 */
	private void addDraftMsg() {
		if (mEditText != null) {
			String contant = mEditText.getText().toString();
			if (!TextUtils.isEmpty(contant.trim())) {
				MQTTChatMsg mMsg = new MQTTChatMsg();
				mMsg.time = System.currentTimeMillis() / 1000;
				mMsg.sender = Configure.getLoginUid();
				mMsg.to = "client";
				mMsg.txt_content = contant;
				mMsg.peer = mReceiverID;
				mMsg.userId = mReceiverID;
				mMsg.from = "client";
				mMsg.type = "draft";
				mMsg.msg_id = MQTTChat.getInstance().buildMsgId();
				String dbDir = Utils.getSdcardPath() + "/XAlien/appdata/user"
						+ "/" + Configure.getLoginUid();
				MQTTChatMsgDb.add(mMsg, dbDir, mReceiverID);
			}
		}
	}

	/**
	 * Puts the first draft found back into the editor with emoji replacement applied, posted
	 * through the handler. removeDraftMsg then runs whether or not a draft was restored or the
	 * editor exists.
	 */
	private void getDraftMsg() {

		MQTTChatMsg[] msgRecord = MQTTChat.getInstance().getMsgRecord(
				mReceiverID);
		if (msgRecord != null) {
			for (final MQTTChatMsg tempMsg : msgRecord) {
				if (tempMsg.type.equals("draft")) {
					if (mEditText != null) {
						mhandler.postRunnable(new Runnable() {

							@Override
							public void run() {
								mEditText
										.setText(new SmileyParser(getContext())
												.replaceEmoji(
														tempMsg.txt_content, 50));
								mEditText.setSelection(mEditText.getText()
										.length());
							}
						});
					}
					// Only the first draft is restored; later drafts are ignored but still deleted
					// below.
					break;
				}

			}

		}
		removeDraftMsg();
	}

	/**
	 * Deletes every draft record for this receiver. The path adds the message's peer as a
	 * subfolder.
	 */
	private void removeDraftMsg() {
		MQTTChatMsg[] msgRecord = MQTTChat.getInstance().getMsgRecord(
				mReceiverID);
		if (msgRecord != null) {
			for (MQTTChatMsg msg : msgRecord) {
				if (msg.type.equals("draft")) {
					String dbDir = Utils.getSdcardPath() + "/XAlien/appdata/user"
							+ "/" + Configure.getLoginUid() + "/" + msg.peer;
					MQTTChatMsgDb.delete(msg, dbDir);
				}

			}
		}
	}

	/**
	 * A message is marked when either list is empty. Otherwise it is marked if it is more than
	 * intervalTime from the last loaded message and not already marked. For example, with
	 * intervalTime 300, a last time of 1000 and a new time of 1400, it is marked.
	 */
	private void timeCorrelation(MQTTChatMsg msg) {
		if (displayTimeList.size() > 0 && chatDataList.size() > 0) {
			long lastOnShowDate = chatDataList.get(chatDataList.size() - 1).time;
			if (!displayTimeList.contains(msg.msg_id)) {
				if (Math.abs(msg.time - lastOnShowDate) > intervalTime) {
					displayTimeList.add(msg.msg_id);
				}
			}
		} else {
			displayTimeList.add(msg.msg_id);
		}
	}

	/**
	 * Loads the next older page from local storage 500 ms after the pull. The offset is the
	 * current list size, so each pull reaches further back. The selection keeps the view in place:
	 * with 10 shown and 10 prepended, setSelection(10) leaves the old first row at the top. An
	 * empty result shows a toast and ends the refresh.
	 */
	private void getHistoryFromLocal() {
		mhandler.postDelayedRunnable(new Runnable() {

			@Override
			public void run() {
				MQTTChatMsg[] histryDatas = MQTTChat.getInstance().getMsgRecord(mReceiverID, chatDataList.size(), historyMsgSize * 2);
				if(histryDatas !=null && histryDatas.length >0){
					ArrayList<MQTTChatMsg> dataListDouble = new ArrayList<MQTTChatMsg>();
					for(MQTTChatMsg tempMsg : histryDatas){
						if(isChatMsg(tempMsg)){
							dataListDouble.add(tempMsg);
						}
					}
					Collections.sort(dataListDouble, new Comparator<MQTTChatMsg>() {

						@Override
						public int compare(MQTTChatMsg lhs, MQTTChatMsg rhs) {
							return (int) (lhs.time - rhs.time);
						}
					});
					ArrayList<MQTTChatMsg>  dataList = new ArrayList<MQTTChatMsg> ();
					int tempSize = dataListDouble.size();
					for(int i= dataListDouble.size()<10?0:dataListDouble.size()-10;i<tempSize;i++){
						dataList.add(dataListDouble.get(i));
					}
					int size = dataList.size();
					for (int i = 0; i < size; i++) {
						if(i==0){
							displayTimeList.add(dataList.get(i).msg_id);
						}else if(i <size){
							if (Math.abs(dataList.get(i).time - dataList.get(i-1).time)
									> intervalTime) {
								displayTimeList.add(dataList.get(i).msg_id);
							}
						}
					}
					// prepend the older messages and keep the list at the previous position
					int position = chatDataList.size();
					dataList.addAll(chatDataList);
					chatDataList = dataList;
					initImageList(chatDataList);
					mListview.pullToRefreshFinish();
					mChatAdapter.notifyDataSetChanged();
					mListview.setSelection(chatDataList.size() - position);
					return;
				}
				DialogUtils.showToast(getContext(), "已加载全部记录", 0, 1);
				mListview.pullToRefreshFinish();
			}
		}, 500L);
	}

	private void getHistoryFromServer() {
		// Once pullAll is set, every pull only shows a toast and ends the refresh.
		if (pullAll) {
			DialogUtils.showToast(getContext(), "已加载全部记录", 0, 1);
			mListview.pullToRefreshFinish();
			return;
		}

		// onGetHistory keeps a second request from starting while one is in flight; it is reset
		// when the thread ends. When no config info exists, the JSON stays empty.
		if (!onGetHistory) {
			onGetHistory = true;
			new Thread(new Runnable() {

				@Override
				public void run() {
					JSONObject postJson = new JSONObject();
					try {
						ConfigInfo configInfo = Configure.getConfigInfo(false);
						if (configInfo != null) {
							postJson.put("access_token", configInfo.strToken);
							postJson.put("user_id", Configure.getLoginUid());
							postJson.put("receiver_id", mReceiverID);
							if(chatDataList != null && chatDataList.size()>0){
								postJson.put("request_time", chatDataList.get(chatDataList.size()-1).time);
							}
							// For example, historyIndex 0 and pullToRefreshSize 20 give "0,20".
							postJson.put("limit", historyIndex + "," + pullToRefreshSize);
						}
					} catch (final JSONException e) {
						e.printStackTrace();
					} 
					onGetHistory = false;
				}
			}).start();
		}

	}
	
	/**
	 * Marks a sound message as played off the UI thread.
	 */
	private void setSoundReaded(final MQTTChatMsg data) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				MQTTChat.getInstance().setSoundMsgToReaded(data);
			}
		}).start();
	}

	/**
	 * Writes the given messages to the chat database directory on a background thread.
	 */
	private void updateDB(final MQTTChatMsg[] data) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				MQTTChatMsgDb.update(data, MQTTChat.getInstance().getDBDir());
			}
		}).start();
	}

	/**
	 * Type 2 places the popup 10 px right of the view and above it by the popup height plus 10.
	 * Other types center it on xoff and lift it by its own height plus the view's height from
	 * yoff. The popup height here is the value given to the constructor.
	 */
	private void showCopyPopupWindow(View v, CharSequence copyCotent, String title, int type, int xoff, int yoff) {
		mcopyCotent = copyCotent;
		current_type = type;
		mPopupWindow = new PopupWindow(getPopupWindowContentView(getContext(), title), Utils.getRealPixel2(92),
				Utils.getRealPixel2(80));
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popupwindow_bg));
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		if (current_type == 2) {
			mPopupWindow.showAsDropDown(v, 10, -v.getHeight() - mPopupWindow.getHeight() - 10);
		} else {
			mPopupWindow.showAsDropDown(v, xoff - mPopupWindow.getWidth() / 2,
					yoff - mPopupWindow.getHeight() - v.getHeight());
		}
	}

	/**
	 * The layout and its text both get the same click listener, so a tap anywhere in the popup
	 * reaches it.
	 */
	private View getPopupWindowContentView(Context context, String title) {
		RelativeLayout layoyt = new RelativeLayout(context);
		layoyt.setMinimumWidth(Utils.getRealPixel2(92));
		layoyt.setMinimumHeight(Utils.getRealPixel2(80));
		layoyt.setOnClickListener(mPopupwindowClicklistener);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
		params.addRule(13);
		TextView text = new TextView(context);
		text.setText(title);
		text.setGravity(17);
		text.setSingleLine();
		text.setTextColor(-1);
		text.setTextSize(14.0f);
		layoyt.addView(text, params);
		text.setOnClickListener(mPopupwindowClicklistener);
		return layoyt;
	}
	
	/**
	 * Must run before recording starts: the path is chosen, the failure callback is set and the
	 * message is added to the list at once. soundLength is read before record runs. A permission
	 * failure shows a toast, posted through the handler, only if the recording was neither too
	 * short nor cancelled.
	 */
	private void recordSound() {
		mRecorder = new Recorder();
		mRecorder.setOnRecordListener(mRecordListener);
		mRecordPath = getSoundFileName();
		mRecorder.setFailCallBack(new Recorder.FailCallBack() {

			@Override
			public void onNoPermission() {
				mhandler.post(new Runnable() {

					@Override
					public void run() {
						if (!isTooShort && !mCancelRecord) {
							noPermission = true;
							DialogUtils.showToast(getContext(),
									"请先前往设置，开启语音权限！",
									1, 0);
						}
					}
				});
			}
		});
		MQTTChatMsg msg = new MQTTChatMsg();
		msg.time = System.currentTimeMillis() / 1000;
		msg.peer = mReceiverID;
		msg.sender = Configure.getLoginUid();
		msg.userId = mReceiverID;
		msg.to = "client";
		msg.from = "client";
		msg.msg_id = MQTTChat.getInstance().buildMsgId();
		msg.soundLength = mRecorder.getDuration();
		msg.type = "sound";
		msg.sound_path = mRecordPath;
		msg.sendStatus = 2;
		JSONObject json = new JSONObject();
		try {
			json.put("sender_nickname", Configure.getNickname());
			json.put("sender_avatar", Configure.getUserIcon());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A failed JSON put only prints the stack trace; the message is still sent with whatever
		// JSON was built.
		msg.extra = json.toString();
		mRecordingChatMsg = msg;
		addChatItemMsg(msg,true);
		new Thread(new Runnable() {

			@Override
			public void run() {
				mRecorder.record(mRecordPath);
			}
		}).start();
	}
	
	/**
	 * Creates the voice directory if it is missing. The name is a 14-digit timestamp, an
	 * underscore and a random number from 0 to 99999, for example 20000101000000_4821.spx. The
	 * replacements and getName keep the result a single plain file name.
	 */
	private String getSoundFileName() {

		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		
		String file = Utils.getSdcardPath() + "/XAlien/appdata/voice";
		File dir = new File(file);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String name = df.format(new Date()) + "_"
				+ (int)(Math.random() * 100000);
		name = name.replaceAll(" ", "_");
		name = name.replaceAll(":", "_");
		name = new File(name).getName();
		return file + "/" + name + ".spx";
	}
	
}
