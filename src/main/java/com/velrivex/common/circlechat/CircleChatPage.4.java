package com.velrivex.common.circlechat;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.velrivex.common.chatpage.EmotIconPage;
import com.velrivex.common.chatpage.HandlerHelper;
import com.velrivex.common.chatpage.MessageManager;
import com.velrivex.common.chatpage.PullToRefreshListView;
import com.velrivex.common.chatpage.UserDBTools;
import com.velrivex.common.chatpage.UserInfoLoader;
import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.friendpage.OnSmileyItemChooseListener;
import com.velrivex.common.mqtt_v2.MQTTChat;
import com.velrivex.common.mqtt_v2.MQTTChatMsgDb;
import com.velrivex.common.mqtt_v2.entity.MQTTChatMsg;
import com.velrivex.common.mqtt_v2.entity.MQTTChatUser;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleChatPage extends BasePage {

	private String mGroupId;
	private String mClientID;
	private String mReceiverID;
	private PullToRefreshListView mListview;
	private String mClientIconURL;
	private String mReceiverIconURL;
	private String name;
	private boolean isClientKol;
	private ChatAdapter mChatAdapter;
	private ArrayList<MQTTChatMsg> chatDataList;
	private ArrayList<MQTTChatMsg> imagesList;
	private EditText mEditText;
	private RelativeLayout mBtmBarContent;
	private ImageView mEmojibtn;
	private ImageView mEmojiChangeKeyboardbtn;
	private EmotIconPage mEmojiPage;
	private boolean KeyboardOnshow;
	private RelativeLayout mBtmContent;
	private PopupWindow mPopupWindow;
	private CharSequence mcopyCotent;
	private int current_type;
	private HandlerHelper mhandler;
	private boolean pullAll;
	private boolean registerListener;
	private long time;

	private int historyMsgSize;
	private long intervalTime;
	private ArrayList<String> displayTimeList;
	private boolean historyFromServer;
	private int offset;
	private ArrayList<MQTTChatMsg> notifyQueen;
	private boolean isStarted;
	private boolean isGettingHistory;
	private TextView mReceiverIDTv;
	private boolean mShielded;

	private OnSmileyItemChooseListener mEmojiOnItemChooseListener;
	private OnSmileyItemChooseListener mGifOnItemChooseListener;
	private MessageManager.SendMsgListener mSendMsgListener;
	private UserInfoLoader.NetAccessListener mNetAccessListener;
	private MQTTChat.OnReceiveListener mOnReceiveListener;
	private View.OnClickListener mPopupwindowClicklistener;
	private Runnable mShowRunnable;

	private void addEmojiPage() {
		mEmojiPage = new EmotIconPage(getContext());
		mEmojiPage.setEmojiOnItemChooseListener(mEmojiOnItemChooseListener);
		mEmojiPage.setGifOnItemChooseListener(mGifOnItemChooseListener);
		mEmojiPage.setMyOnClickListener(new EmotIconPage.MyOnClickListener() {

			@Override
			public void onSend() {
				// An empty field sends nothing; text made only of spaces is still sent.
				if (mEditText.getText().toString().length() > 0) {
					TongJi.add_using_count_id(R.integer.聊天页_聊天窗口_表情_发emoji表情);
					String s = mEditText.getText().toString();
					MQTTChatMsg mMsg = new MQTTChatMsg();

					// Message times are in seconds, the unit intervalTime is compared against.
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
					// extra carries the sender's nickname and avatar; unescapeJava undoes the
					// backslash escapes JSONObject.toString adds.
					mMsg.extra = StringEscapeUtils.unescapeJava(json.toString());
					// The message is shown and the field cleared before sending, so it appears at
					// once whatever the send result.
					addChatItemMsg(mMsg, true);
					mEditText.setText("");
					sendMsg(mMsg);
				}
			}
		});
		mEmojiPage.setVisibility(View.GONE);
		// The emoji panel is 502 scaled pixels tall, sits below the input bar and stays hidden
		// until toggled.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel(502));
		params.addRule(RelativeLayout.BELOW, mBtmBarContent.getId());
		mBtmContent.addView(mEmojiPage, params);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// A shrinking view height is taken as the soft keyboard opening; the list is kept at its
		// last row.
		if (oldh > h) { // 输入法打开
			listScrollToBottom(200);
		}
		if (oldh > h) { // 输入法打开
			KeyboardOnshow = true;
			// With the keyboard up the emoji button replaces the switch-to-keyboard button.
			if (mEmojiChangeKeyboardbtn != null && mEmojibtn != null && mEmojiChangeKeyboardbtn.getVisibility() == View.VISIBLE) {
				mEmojibtn.setVisibility(View.VISIBLE);
				mEmojiChangeKeyboardbtn.setVisibility(View.GONE);
			}
		} else {
			KeyboardOnshow = false;
		}

	}

	public void setGroupId(final String groupId, final String groupName) {
		this.mGroupId = groupId;
		// In a group chat the receiver is the group itself.
		this.mReceiverID = mGroupId;
		this.mClientID = Configure.getLoginUid();
		Utils.waitAnimation(this);

		// Setup runs 100 ms later, after the wait animation has started.
		mhandler.postDelayedRunnable(new Runnable() {

			@Override
			public void run() {
				UserInfoLoader.addNetAccessListener(mNetAccessListener);
				initGroupInfo(groupName);
				MessageManager.setOnSendMsgListener(mSendMsgListener);
				// Each group gets a directory under the logged-in user's folder, created if
				// missing.
				String dbDir = Utils.getSdcardPath() + "/XAlien/appdata/user/" + Configure.getLoginUid() + "/" + groupId;
				File groupChatDBFile = new File(dbDir);
				if (!groupChatDBFile.exists()) {

					groupChatDBFile.mkdirs();
				}
			}
		}, 100);

	}

	private void initGroupInfo(String groupName) {
		MQTTChatUser user = new MQTTChatUser();
		user.id = mReceiverID;
		UserDBTools.getUserInfoFormDataBase(user);

		if (user != null) {
			// The title uses the groupName argument first, then the stored group name, then the
			// group id.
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
			mShielded = user.shielded == 1 ? true : false;
		}
		UserInfoLoader.getGroupInfo(user);
		mClientIconURL = Configure.getUserIcon();
		setUserIcon(mClientIconURL);
		isClientKol = Configure.getKOL().equals("1") ? true : false;
		registerListener = true;
		initMQTTChat();
	}

	/**
	 * Every row with this id is updated; rows must have a non-null msg_id.
	 */
	private void updateStatus(String id, int status) {
		for (int i = 0; i < chatDataList.size(); i++) {
			if (chatDataList.get(i).msg_id.equals(id)) {
				chatDataList.get(i).sendStatus = status;
			}
		}
	}

	private void initMQTTChat() {
		getDraftMsg();
		ArrayList<MQTTChatMsg> data = getHistoryMsg(mReceiverID);
		initChatMsg(data);
		// Fewer local rows than one page means local storage is used up, so later pulls ask the
		// server.
		if (data != null && data.size() < historyMsgSize) {
			historyFromServer = true;
		}

		MQTTChat.getInstance().setMsgsToReaded(mReceiverID);
		MQTTChat.getInstance().addReceiveListener(mOnReceiveListener, mReceiverID);
	}

	/**
	 * Only messages to "group" of these five types are shown; drafts and other types are left out.
	 */
	private boolean isGroupChatMsg(MQTTChatMsg msg) {
		if (msg != null && "group".equals(msg.to)) {
			if (msg.type.equals("tips") || msg.type.equals("text") || msg.type.equals("image") || msg.type.equals("sound") || msg.type.equals("file")) {
				return true;
			}
		}
		return false;
	}

	private ArrayList<MQTTChatMsg> getHistoryMsg(final String receiverID) {
		// Reads twice historyMsgSize records, skipping as many as are already shown, because
		// non-group entries such as drafts are filtered out below.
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
			Collections.sort(dataListDouble, new Comparator<MQTTChatMsg>() {

				@Override
				public int compare(MQTTChatMsg lhs, MQTTChatMsg rhs) {
					return (int) (lhs.time - rhs.time);
				}
			});

			// 只保留最近的 historyMsgSize 条
			histryDataList = new ArrayList<MQTTChatMsg>();
			int tempSize = dataListDouble.size();
			// Rows are sorted oldest first, so the newest historyMsgSize sit at the end; with 30
			// filtered rows and historyMsgSize 20 the copy starts at index 10.
			for (int i = dataListDouble.size() < historyMsgSize ? 0 : (dataListDouble.size() - historyMsgSize); i < tempSize; i++) {
				histryDataList.add(dataListDouble.get(i));
			}

			// The first row always gets a time label; a later row gets one only when its gap to
			// the row before exceeds intervalTime, so times 1000, 1100 and 1500 with intervalTime
			// 300 label the first and third.
			if (histryDataList != null && histryDataList.size() > 0) {
				for (int i = 0, size = histryDataList.size(); i < size; i++) {
					if (i == 0) {
						displayTimeList.add(histryDataList.get(i).msg_id);
					} else if (i < size) {
						if (Math.abs(histryDataList.get(i).time - histryDataList.get(i - 1).time) > intervalTime) {
							displayTimeList.add(histryDataList.get(i).msg_id);
						}
					}
				}
				initImageList(histryDataList);
			} else {
				histryDataList = null;
			}
		}

		return histryDataList;
	}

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

	private void getHistoryFromServer() {
		// Once the server has returned an empty page, later pulls only show the toast and stop the
		// refresh spinner.
		if (pullAll) {
			DialogUtils.showToast(getContext(), "已加载全部记录", 0, 1);
			mListview.pullToRefreshFinish();
			return;
		}
		if (isGettingHistory) {
			return;
		}
		isGettingHistory = true;
		new Thread(new Runnable() {

			@Override
			public void run() {

				// time 0 marks the first server pull; it is anchored on the first shown text,
				// image, sound or file message, skipping tips.
				if (time == 0) {
					for (MQTTChatMsg msg : chatDataList) {
						if ("text".equals(msg.type) || "image".equals(msg.type) 
								|| "sound".equals(msg.type)|| "file".equals(msg.type)) {
							time = msg.time;
							break;
						}
					}
				}
				final ArrayList<MQTTChatMsg> mInfo = MQTTChat.getInstance().getChatListHistory("group_history", time, mGroupId, offset,
						historyMsgSize);
				if (mInfo != null && mInfo.size() > 0) {

					// offset grows by each page fetched, so the next request continues after the
					// rows already received.
					offset += mInfo.size();

					// Stored records for this receiver are cleared, then only fetched owntype 2
					// messages not already shown are written back, marked read.
					MQTTChatMsgDb.deleteByUserId(mReceiverID, MQTTChat.getInstance().getDBDir());
					final ArrayList<MQTTChatMsg> newList = new ArrayList<MQTTChatMsg>();

					for (MQTTChatMsg tempMsg : mInfo) {
						boolean isContain = false;
						for (MQTTChatMsg tempMsg2 : chatDataList) {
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

					// Fetched rows go before the shown ones, keeping the oldest messages on top.
					newList.addAll(chatDataList);
					for (int i = 0; i < mInfo.size(); i++) {
						if (i == 0) {
							displayTimeList.add(mInfo.get(i).msg_id);
						} else {
							if (Math.abs(mInfo.get(i).time - mInfo.get(i - 1).time) > intervalTime) {
								displayTimeList.add(mInfo.get(i).msg_id);
							}
						}
					}
					// The list and adapter are changed only on the handler thread; this worker
					// thread just builds newList.
					mhandler.postRunnable(new Runnable() {

						@Override
						public void run() {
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
				// Cleared after the page is handled, so a pull started meanwhile is dropped by the
				// guard above.
				isGettingHistory = false;
			}
		}).start();
	}

	private void getHistoryFromLocal() {
		mhandler.postDelayedRunnable(new Runnable() {

			@Override
			public void run() {
				MQTTChatMsg[] histryDatas = MQTTChat.getInstance().getMsgRecord(mReceiverID, chatDataList.size(), historyMsgSize * 2);

				ArrayList<MQTTChatMsg> histryDataList = null;

				if (histryDatas != null && histryDatas.length > 0) {
					// Judged on the raw record count, before filtering; a short read sends later
					// pulls to the server.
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

					// position is the row count before prepending, so size minus position is the
					// number of rows added; with 15 shown and 20 loaded the list holds 35 and row
					// 20, the previous first row, is selected.
					int position = chatDataList.size();
					histryDataList.addAll(chatDataList);
					chatDataList = histryDataList;
					initImageList(chatDataList);
					mListview.pullToRefreshFinish();
					mChatAdapter.notifyDataSetChanged();
					mListview.setSelection(chatDataList.size() - position);
				} else {
					// No local rows at all also switches later pulls to the server.
					historyFromServer = true;
					mListview.pullToRefreshFinish();
				}

			}
		}, 500);
	}

	public void initChatMsg(final ArrayList<MQTTChatMsg> messageInfos) {
		if (messageInfos != null && messageInfos.size() > 0) {
			chatDataList.clear();
			chatDataList.addAll(messageInfos);
		}
		mChatAdapter.notifyDataSetChanged();
		listScrollToBottom(200);
	}

	private void putUpdateList(MQTTChatMsg msg) {
		long time = System.currentTimeMillis();

		notifyQueen.add(msg);
		startUpdateList();
	}

	/**
	 * A worker thread is started only while isStarted is false; later messages are just queued.
	 */
	private void startUpdateList() {
		if (!isStarted) {
			new Thread(mShowRunnable).start();
			isStarted = true;
		}
	}

	/**
	 * Received messages do not touch chatDataList here; they are queued and handed to the worker
	 * run by mShowRunnable.
	 */
	private void addReceiveChatItemMsg(MQTTChatMsg msg) {
		timeCorrelation(msg);
		if ((!TextUtils.isEmpty(msg.img_url) || !TextUtils.isEmpty(msg.img_path)) && msg.type.equals("image")) {
			imagesList.add(msg);
		}
		putUpdateList(msg);
	}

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
	 * A non-blank field is stored as a "draft" record for this group, so it can be restored when
	 * the page opens again.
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
	 * Only the first stored draft is put back into the field; all drafts are then deleted, so a
	 * draft is restored once.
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
								// Emoji codes in the draft are turned back into images at size 50,
								// and the cursor is moved to the end.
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
					// Drafts are deleted from the per-group directory named by each record's peer.
					String dbDir = Utils.getSdcardPath() + "/XAlien/appdata/user/" + Configure.getLoginUid() + "/" + msgRecord[i].peer;
					MQTTChatMsgDb.delete(msgRecord[i], dbDir);
				}
			}
		}
	}

}
