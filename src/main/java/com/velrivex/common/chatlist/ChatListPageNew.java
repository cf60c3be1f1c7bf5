/*
 * Shows the chat list page: a vertical layout holding a title bar, a swipe-menu list of
 * conversation rows and the bottom navigation bar. Every source of rows ends in sortData, which
 * rebuilds the adapter's mDatas with pinned rows first and the rest newest first. setDataList
 * loads stored conversations and the two notice rows on a background thread, the MQTT receive
 * listener feeds live and offline messages through updateList, and the notification listener
 * inserts or refreshes the circle and system notice rows. Swipe actions pin or delete a row
 * through userOnTop and deleteList, which save the change before re-sorting. The listeners
 * registered in initialize are removed in onClose, and onStart reloads the counts and the list.
 */
package com.velrivex.common.chatlist;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.chatpage.UserDBTools;
import com.velrivex.common.chatpage.UserInfoLoader;
import com.velrivex.common.circlechat.CircleChatPage;
import com.velrivex.common.meetpage.HomePageNavigationBar;
import com.velrivex.common.mqtt_v2.MQTTChat;
import com.velrivex.common.mqtt_v2.MQTTChatMsgDb;
import com.velrivex.common.mqtt_v2.entity.MQTTChatMsg;
import com.velrivex.common.mqtt_v2.entity.MQTTChatUser;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.JSONQuery;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.GroupChatDBManager;
import com.garnefen.circle.PLog;
import com.garnefen.circle.R;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新的聊天列表
 */
public class ChatListPageNew extends BasePage
{
	private static boolean hasUpdateHistory = false;
	//系统消息的uid,
	private final String	SYSTEM_NOTICE_UID	= "9376001";
	//圈消息的uid,
	private final String	CIRCLE_NOTICE_UID	= "9376002";
	private final String	MQTT_RECEIVE_FILTER	= "chat_list_filter";
	/**
	 * Rows built by the setDataList background thread; the same list is handed to sortData in the
	 * UI-thread post, and sortData empties it while filling the adapter.
	 */
	private ArrayList<ChatListAdapter.ListItemInfo> list;
	private SwipeMenuListView               mListView;
	private ChatListAdapter                 chatListAdapter;
	private RelativeLayout                  mCenterContainer;
	private LinearLayout                    mContent;
	private RelativeLayout                  mTopBar;
	private HomePageNavigationBar           mTabGroup;
	/**
	 * Latest notice counts, written by the notification listener and by getNoticData; a click on
	 * the system notice row opens the notification page only once this is non-null.
	 */
	private PageDataInfo.NoticCountData     noticCountService;
	private Button circleChat;

	private ArrayList<ChatListAdapter.ListItemInfo> mUpDateList = new ArrayList<>();//需要更新的会话数据

	/**
	 * Created during construction, so it posts to the looper of the thread that built the page;
	 * the background loaders use it to touch the adapter and the tab bar.
	 */
	private Handler mUiHandler = new Handler();

	/**
	 * A GROUP_CHAT_CHANGED event reruns onStart, which refetches the notice counts and reloads the
	 * whole list from storage.
	 */
	private Event.OnEventListener mEventListener = new Event.OnEventListener()
	{
		@Override
		public void onEvent(EventId event, Object[] params)
		{
			if (event == EventId.GROUP_CHAT_CHANGED)
				ChatListPageNew.this.onStart();
		}
	};

	// 系统消息和圈消息的监听器
	NotificationDataUtils.OnNotificationUpdateListener listener = new NotificationDataUtils.OnNotificationUpdateListener()
	{
		// Event type 9 refreshes the circle notice row and type 1 the system notice row; any other
		// type leaves the list untouched. Either path first finds the existing notice row, updates
		// it in place or builds a new one, then calls sortData on a fresh list so the row moves to
		// its sorted position.
		@Override
		public void onNotificationUpdate(PageDataInfo.NoticCountData noticCountDataservice, int imUnread, int type)//监听下层主动推送（推送，或者更改后）的信息
		{
			if (noticCountDataservice == null)
				return;
			ChatListAdapter.ListItemInfo circleNoticeInfo = null;
			ChatListAdapter.ListItemInfo systemNoticeInfo = null;
			ArrayList<ChatListAdapter.ListItemInfo> newList;
			// Saved before any early return, so a later click on the system row passes these
			// counts to the notification page even when nothing is redrawn.
			noticCountService = noticCountDataservice;
			long time;
			JSONQuery jsonQuery;
			String circleNotice;
			String systemNotice;
			if (type == 9) { //圈消息
				// Nothing is redrawn unless the counts report a new circle notice.
				if (!noticCountService.circle_notic_new)
					return;
				circleNotice = Configure.getCircleNotice();
				if (TextUtils.isEmpty(circleNotice))
					return;
				jsonQuery = new JSONQuery(circleNotice);
				// A notice the user swiped away carries delete = "1" in its stored JSON (set by
				// deleteList), so it stays off the list for as long as the stored JSON keeps that
				// flag.
				if ("1".equals(jsonQuery.getString("delete")))
					return;
				newList = new ArrayList<ChatListAdapter.ListItemInfo>();
				// Only type 1 rows are notice rows, so other rows are skipped before the uid is
				// compared.
				for (ChatListAdapter.ListItemInfo info : chatListAdapter.mDatas) { //查询原来是否存在
					if (info.type != 1)
						continue;
					if (CIRCLE_NOTICE_UID.equals(info.userId)) { //是圈消息
						circleNoticeInfo = info;
						break;
					}
				}
				// An existing row is changed in place and reaches newList through the addAll of
				// mDatas below, so it is not added a second time here.
				if (circleNoticeInfo != null) { // 曾经存在
					circleNoticeInfo.unReaded = noticCountService.circle_notice_unread;
					JSONQuery qExtra = new JSONQuery(jsonQuery.getString("extra"));
					time = jsonQuery.getLong("arrive_time");
					// A missing or non-positive arrive_time becomes the current time in seconds,
					// which puts the notice at the top of the unpinned rows; for example, a stored
					// arrive_time of 0 becomes now.
					if (time <= 0)
						time = System.currentTimeMillis() / 1000;
					circleNoticeInfo.lastInfo.time = time;
					circleNoticeInfo.lastInfo.txt_content = qExtra.getString("msg");
				} else { // 曾经不存在
					circleNoticeInfo = new ChatListAdapter.ListItemInfo();
					circleNoticeInfo.type = 1;
					circleNoticeInfo.userName = "圈消息";
					circleNoticeInfo.userId = CIRCLE_NOTICE_UID;
					circleNoticeInfo.icon = Configure.getUiId() == 2 ? R.drawable.chat_list_circle_notice_icon_newyear : R.drawable.chat_list_circle_notice_icon;
					circleNoticeInfo.unReaded = NotificationDataUtils.getInstance().getNoticCountLocal().circle_notice_unread;
					circleNoticeInfo.iconLoadedOnes = true;

					MQTTChatMsg msg = new MQTTChatMsg();
					msg.type = "text";
					JSONQuery qExtra = new JSONQuery(jsonQuery.getString("extra"));
					time = jsonQuery.getLong("arrive_time");
					if (time <= 0)
						time = System.currentTimeMillis() / 1000;
					msg.time = time;
					msg.txt_content = qExtra.getString("msg");
					circleNoticeInfo.lastInfo = msg;
					MQTTChatUser user = new MQTTChatUser();
					user.name = "圈消息";
					user.isTop = "1".equals(jsonQuery.getString("isTop")) ? 1 : 0;
					circleNoticeInfo.userInfo = user;
					// A new row is placed ahead of the current rows; sortData then reorders
					// everything, so this position only settles ties.
					newList.add(circleNoticeInfo);
				}
				// newList is a separate copy because sortData clears mDatas before filling it from
				// the list it is given.
				newList.addAll(chatListAdapter.mDatas);
				sortData(newList);
				chatListAdapter.notifyDataSetChanged();
			}
			// Same steps as the circle branch, keyed on system_new, system_unread and
			// SYSTEM_NOTICE_UID.
			if (type == 1) {
				if (noticCountService.system_new) {
					systemNotice = Configure.getSystemNotice();
					if (TextUtils.isEmpty(systemNotice))
						return;
					jsonQuery = new JSONQuery(systemNotice);
					if ("1".equals(jsonQuery.getString("delete"))) {
						return;
					}
					//更新列表
					newList = new ArrayList<ChatListAdapter.ListItemInfo>();
					for (ChatListAdapter.ListItemInfo info : chatListAdapter.mDatas) {
						if (info.type != 1)
							continue;
						if (SYSTEM_NOTICE_UID.equals(info.userId)) { //是系统消息
							systemNoticeInfo = info;
							break;
						}
					}
					if (systemNoticeInfo != null) { // 曾经存在
						systemNoticeInfo.unReaded = noticCountService.system_unread;
						JSONQuery qExtra = new JSONQuery(jsonQuery.getString("extra"));
						time = jsonQuery.getLong("arrive_time");
						if (time <= 0)
							time = System.currentTimeMillis() / 1000;
						systemNoticeInfo.lastInfo.time = time;
						systemNoticeInfo.lastInfo.txt_content = qExtra.getString("msg");
					} else { // 曾经不存在
						systemNoticeInfo = new ChatListAdapter.ListItemInfo();
						systemNoticeInfo.type = 1;
						systemNoticeInfo.icon = Configure.getUiId() == 2 ? R.drawable.chat_page_new_message_icon_newyear : R.drawable.chat_page_new_message_icon;
						systemNoticeInfo.userName = "系统消息";
						systemNoticeInfo.userId = SYSTEM_NOTICE_UID;
						systemNoticeInfo.unReaded = NotificationDataUtils.getInstance().getNoticCountLocal().system_unread;
						systemNoticeInfo.iconLoadedOnes = true;

						MQTTChatMsg msg = new MQTTChatMsg();
						msg.type = "text";
						JSONQuery qExtra = new JSONQuery(jsonQuery.getString("extra"));
						time = jsonQuery.getLong("arrive_time");
						if (time <= 0)
							time = System.currentTimeMillis() / 1000;
						msg.time = time;
						msg.txt_content = qExtra.getString("msg");
						systemNoticeInfo.lastInfo = msg;
						MQTTChatUser user = new MQTTChatUser();
						user.name = "系统消息";
						user.isTop = "1".equals(jsonQuery.getString("isTop")) ? 1 : 0;
						systemNoticeInfo.userInfo = user;
						newList.add(systemNoticeInfo);
					}
					newList.addAll(chatListAdapter.mDatas);
					sortData(newList);
					chatListAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * isFirstStart makes the first-start work in getNoticData run only once; onRun keeps
	 * setDataList from starting a second load while one is running.
	 */
	private boolean isFirstStart = true;
	private boolean onRun = false;

	private UserInfoLoader.NetAccessListener mNetAccessListener = new UserInfoLoader.NetAccessListener()
	{
		@Override
		public void onGetLocalIcon(String userId, String localIcon)
		{
		}

		@Override
		public void onGetUserInfo(MQTTChatUser user)// 用户信息
		{
			// Applies fetched profile data to every row whose userId matches; the adapter is
			// refreshed through mUiHandler so the redraw happens on the page's thread.
			if (user == null || chatListAdapter == null || chatListAdapter.mDatas == null)
				return;
			for (ChatListAdapter.ListItemInfo listItemInfo : chatListAdapter.mDatas) {
				if (listItemInfo.userId.equals(user.id))
					listItemInfo.userInfo = user;
			}
			mUiHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					chatListAdapter.notifyDataSetChanged();
				}
			});
		}
	};

	private MQTTChat.OnReceiveListener        mBackgroundOnReceiveListener    = new MQTTChat.OnReceiveListener()
	{
		@Override
		public void onReceivedMsg(MQTTChatMsg msg)
		{
			// 接收消息
			updateList(msg);
		}

		@Override
		public void onReceivedHistoryMsg(MQTTChatMsg[] msg)//离线获取的历史消息
		{
			if (msg == null || msg.length <= 0)
				return;
			// The first adapter row is compared with the last message of the batch; if that row
			// already shows the same msg_id, the batch is taken as already applied and skipped.
			if (chatListAdapter.mDatas.size() > 0) {
				//获得第一条记录的最新消息，作为比较对象
				ChatListAdapter.ListItemInfo chatListInfo = chatListAdapter.mDatas.get(0);
				// Example: a batch whose last msg_id is "m9" while row 0 shows "m9" is logged and
				// dropped; any other value sends every message through updateList in order.
				if (!msg[msg.length - 1].msg_id.equals(chatListInfo.lastInfo.msg_id)) { // 判断是否已经存在在会话里
					for (MQTTChatMsg m : msg) {
						updateList(m);
					}
				} else {
					PLog.out("repeat**************");
				}
			} else {
				for (MQTTChatMsg m : msg) {
					updateList(m);
				}
			}
		}
	};

	private ChatListAdapter.OnItemClickListner mOnItemClickListener = new ChatListAdapter.OnItemClickListner()
	{
		@Override
		public void onIconClick(ChatListAdapter.ListItemInfo item)
		{
			// Only type 0 rows (non-group chats) open the user's space from the icon; notice and
			// group icons do nothing.
			if (item.type == 0) {
				if (ViewOnClickAction.viewOnClick(R.integer.遇见_附近页_去Ta空间)) {
					IPage page = PageLoader.loadPage(PageLoader.PAGE_SOMEONE, getContext());
					page.callMethod("setData", item.userId);
					AppContext.popup(page);
				}
			}
		}

		@Override
		public void onItemClick(ChatListAdapter.ListItemInfo item)
		{
		}
	};

	public ChatListPageNew(Context context)
	{
		super(context);
		initialize(context);
	}

	public ChatListPageNew(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize(context);
	}

	public ChatListPageNew(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initialize(context);
	}

	/**
	 * Builds the view tree, then creates the adapter before registering the notification,
	 * user-info, MQTT and event listeners, because those callbacks read chatListAdapter.mDatas
	 * without creating it.
	 */
	private void initialize(Context context)
	{
		setBackgroundColor(0xFFF0F0F0);
		final int MP = RelativeLayout.LayoutParams.MATCH_PARENT;
		final int WC = RelativeLayout.LayoutParams.WRAP_CONTENT;

		RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mContent = new LinearLayout(context);
		mContent.setOrientation(LinearLayout.VERTICAL);
		addView(mContent, rl_lp);

		{
			// 顶部标题栏
			mTopBar = new RelativeLayout(context);
			mTopBar.setBackgroundResource(R.drawable.framework_top_bar_bg);
			LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(MP, WC);
			mContent.addView(mTopBar, ll_lp);

			TextView tv = new TextView(context);
			tv.setTextColor(0xFF4C4C4C);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
			tv.setText("聊天");
			RelativeLayout.LayoutParams rl_lp2 = new RelativeLayout.LayoutParams(WC, WC);
			rl_lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
			mTopBar.addView(tv, rl_lp2);

			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					new Thread(new Runnable() {
						@Override
						public void run() {

						}
					}).start();

				}
			});
		}

		// Weight 1 lets the list fill the height left between the top bar and the fixed-height tab
		// bar.
		mCenterContainer = new RelativeLayout(context);
		LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(MP, MP);
		ll_lp.weight = 1f;
		mContent.addView(mCenterContainer, ll_lp);

		mListView = new SwipeMenuListView(context);
		mListView.setCacheColorHint(0);
		ColorDrawable c = new ColorDrawable(0);
		c.setAlpha(0);
		mListView.setSelector(c);
		mListView.setDividerHeight(0);

		RelativeLayout.LayoutParams rl_lp2 = new RelativeLayout.LayoutParams(MP, MP);
		rl_lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
		mCenterContainer.addView(mListView, rl_lp2);

		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator()
		{
			@Override
			public void create(SwipeMenu menu)
			{
				// The adapter's view type picks the menu: type 0 gets "取消置顶" plus delete, type 1
				// gets "置顶" plus delete, so index 0 is always the pin toggle and index 1 always
				// delete.
				switch (menu.getViewType()) {
				case 0: // 已置顶的菜单
					SwipeMenuItem itemTop = new SwipeMenuItem(getContext());
					// set item background
					itemTop.setBackground(new ColorDrawable(0xFFB2B2B2));
					// set item width
					itemTop.setWidth(Utils.getRealPixel2(200));
					// set item title font size
					itemTop.setTitleSize(16);
					// set item title font color
					itemTop.setTitleColor(0xFFFFFFFF);
					// set item title
					itemTop.setTitle("取消置顶");
					// add to menu
					menu.addMenuItem(itemTop);

					SwipeMenuItem itemDelete = new SwipeMenuItem(getContext());
					// set item background
					itemDelete.setBackground(new ColorDrawable(0xFFFE5656));
					// set item width
					itemDelete.setWidth(Utils.getRealPixel2(136));
					// set item title font size
					itemDelete.setTitleSize(16);
					// set item title font color
					itemDelete.setTitleColor(0xFFFFFFFF);
					// set item title
					itemDelete.setTitle("删除");
					// add to menu
					menu.addMenuItem(itemDelete);
					break;
				case 1: // 未置顶的菜单
					SwipeMenuItem item1Top = new SwipeMenuItem(getContext());
					// set item background
					item1Top.setBackground(new ColorDrawable(0xFFEFBE15));
					// set item width
					item1Top.setWidth(Utils.getRealPixel2(136));
					// set item title font size
					item1Top.setTitleSize(16);
					// set item title font color
					item1Top.setTitleColor(0xFFFFFFFF);
					// set item title
					item1Top.setTitle("置顶");
					// add to menu
					menu.addMenuItem(item1Top);

					SwipeMenuItem item1Delete = new SwipeMenuItem(getContext());
					// set item background
					item1Delete.setBackground(new ColorDrawable(0xFFFE5656));
					// set item width
					item1Delete.setWidth(Utils.getRealPixel2(136));
					// set item title font size
					item1Delete.setTitleSize(16);
					// set item title font color
					item1Delete.setTitleColor(0xFFFFFFFF);
					// set item title
					item1Delete.setTitle("删除");
					// add to menu
					menu.addMenuItem(item1Delete);
					break;
				default:
					break;
				}

			}
		};
		// set creator
		mListView.setMenuCreator(creator);

		// step 2. listener item click event
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(View view, int position, SwipeMenu menu, int index)
			{
				if (view instanceof SwipeMenuLayout) {
					switch (index) {
					// Passing isTop == 0 flips the flag: a pinned row is unpinned and an unpinned
					// row is pinned.
					case 0: // 置顶
						if (((SwipeMenuLayout) view).mContentView instanceof ChatListAdapter.BaseItem) {
							ChatListAdapter.ListItemInfo item =
								((ChatListAdapter.BaseItem) ((SwipeMenuLayout) view).mContentView).currentItemInfo;
							userOnTop(item, item.userInfo.isTop == 0);
						}
						break;
					// delete
					case 1:
						if (((SwipeMenuLayout) view).mContentView instanceof ChatListAdapter.BaseItem) {
							ChatListAdapter.ListItemInfo item =
								((ChatListAdapter.BaseItem) ((SwipeMenuLayout) view).mContentView).currentItemInfo;
							deleteList(item);
						}
						break;
					}
				}

				return false;
			}
		});

		// step 3. listener menu open event
		mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener()
		{

			@Override
			public void onSwipeStart(int position)
			{
			}

			@Override
			public void onSwipeEnd(int position)
			{
			}
		});

		mListView.setOnBusyListener(new LazyListView.OnBusyListener()
		{

			@Override
			public void OnBusy(boolean isBusy)
			{
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (view instanceof SwipeMenuLayout) {
					if (((SwipeMenuLayout) view).mContentView instanceof ChatListAdapter.BaseItem) {

						// The click is handled only when ViewOnClickAction.viewOnClick returns
						// true for this key.
						if (ViewOnClickAction.viewOnClick(R.integer.聊天列表_点击用户)) {
							ChatListAdapter.ListItemInfo item = ((ChatListAdapter.BaseItem) ((SwipeMenuLayout) view).mContentView).currentItemInfo;
							if (item != null) {
								switch (item.type) {
								case 0:
									ChatListAdapter.BaseItem chati = ((ChatListAdapter.BaseItem) ((SwipeMenuLayout) view).mContentView);
									chati.setReaded();
									// The peer id passed to the chat page comes from
									// lastInfo.userId, not from the row's userId.
									AppContext.openChatPage(Configure.getLoginUid(), item.lastInfo.userId, Configure.getNickname(), item.userName);
									break;
								case 1: // 系统推送消息
									if (CIRCLE_NOTICE_UID.equals(item.userId)) {
										IPage page = PageLoader.loadPage(PageLoader.PAGE_CIRCLE_MESSAGE, getContext());
										AppContext.popup(page, true);
									} else if (noticCountService != null) {
										IPage page = PageLoader.loadPage(PageLoader.PAGE_NOTIFICATION, getContext());
										page.callMethod("setNoticData", noticCountService);
										AppContext.popup(page, true);
									}
									break;
								case 2: // 群聊天消息
									// A group the user is no longer subscribed to shows a dialog
									// instead of opening the group chat.
									if (GroupChatDBManager.getInstance().checkGroupSubed(item.userId)) {
										CircleChatPage chat = new CircleChatPage(context);
										chat.setGroupId(item.userId, item.userName);
										AppContext.popup(chat);
									} else {
										final CustomGenericDialog dialog = new CustomGenericDialog(getContext());
										dialog.setText("", "你已不在该圈聊");
										dialog.setPositiveButton("关闭", new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												dialog.dismiss();
											}
										});
										dialog.show();

									}

									break;
								}
							}
						}
					}
				}

			}
		});

		{
			mTabGroup = new HomePageNavigationBar(context);
			// Tab 3 is this page, so onChecked below handles ids 0, 1, 2 and 4 and ignores 3.
			mTabGroup.setCheckById(3);
			mTabGroup.setAutoChangeBtnState(false);
			mTabGroup.setOnCheckLinster(new HomePageNavigationBar.onCheckListener()
			{
				@Override
				public void onChecked(int selectedId)
				{
					switch (selectedId) {
					case 0:
						AppContext.openMeetPage();
						break;
					case 1:
						AppContext.openFriendPage();
						break;
					case 2:
						AppContext.openCirclePage();
						break;
					case 4:
						AppContext.openMePage();
						break;
					}
				}
			});

			// The tab bar height is Utils.getRealPixel(100), and it is added last so it sits below
			// the weighted list container.
			LinearLayout.LayoutParams ll_lp2 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(100));
			mContent.addView(mTabGroup, ll_lp2);
		}

		chatListAdapter = new ChatListAdapter(context, new ArrayList<ChatListAdapter.ListItemInfo>());
		chatListAdapter.setOnItemClcikListener(mOnItemClickListener);
		mListView.setTopMargin(20);
		mListView.setAdapter(chatListAdapter);

		AppContext.updateSubGroupChat();

		NotificationDataUtils.getInstance().addNotificationUpdateListener(listener);
		UserInfoLoader.addNetAccessListener(mNetAccessListener);
		//初始化，即时刷新
		initMQTT();
		Event.addListener(mEventListener);
	}

	private void initMQTT() { // 消息监听器初始化
		MQTTChat.getInstance().addBackgroundMsgReceiveListener(mBackgroundOnReceiveListener);
	}

	/**
	 * Shared path for live and offline messages: finds or creates the conversation row, moves it
	 * into a new list ahead of the rest, and re-sorts into the adapter.
	 */
	private void updateList(MQTTChatMsg msg) {
		// 统一接口，刷新会话列表显示
		if (msg == null)
			return;
		// Only tips, text, image, sound and file messages change the list; every other type, such
		// as draft, is ignored.
		if (msg.type.equals("tips") || msg.type.equals("text") || msg.type.equals("image") ||
			msg.type.equals("sound") || msg.type.equals("file")) {
			String compareId; // 更新判断的对比id
			// Group messages are keyed by msg.peer (the group id) and all others by msg.userId,
			// matching how rows store userId.
			if ("group".equals(msg.to)) {
				compareId = msg.peer;
			} else {
				compareId = msg.userId;
			}
			ChatListAdapter.ListItemInfo info = null;
			ArrayList<ChatListAdapter.ListItemInfo> newList = new ArrayList<ChatListAdapter.ListItemInfo>();
			for (ChatListAdapter.ListItemInfo itemInfoOld : chatListAdapter.mDatas) {
				// A row matches only when its last msg_id is non-empty and differs from the
				// incoming one. A repeat of the same msg_id, or a row with an empty msg_id, falls
				// through to a new row; sortData then keeps one row per userId.
				if (itemInfoOld.userId.equals(compareId) && itemInfoOld.lastInfo != null && !TextUtils.isEmpty(itemInfoOld.lastInfo.msg_id) && !itemInfoOld.lastInfo
					.msg_id.equals(msg.msg_id)) {

					itemInfoOld.unReaded++;
					// A row whose last entry is a draft keeps the draft as its preview, while its
					// unread count still rises.
					if (!itemInfoOld.lastInfo.type.equals("draft"))
						itemInfoOld.lastInfo = msg;
					info = itemInfoOld;
					break;
				}
			}
			// A new row starts with unReaded 1 and a placeholder user whose id is the row's
			// userId; the user is then passed to UserDBTools.getUserInfoFormDataBase.
			if (info == null) { // 列表中没有该会话, 新建一个
				info = new ChatListAdapter.ListItemInfo();
				info.lastInfo = msg;
				info.unReaded++;
				if ("group".equals(info.lastInfo.to)) {
					info.userId = msg.peer;
					info.type = 2;
				} else {
					info.userId = msg.userId;
					info.type = 0;
				}

				MQTTChatUser user = new MQTTChatUser();
				user.id = info.userId;
				user.name = info.userName;
				info.userInfo = user;
				UserDBTools.getUserInfoFormDataBase(user);
			}
			// The matched row is taken out of mDatas so the addAll below cannot list it twice.
			if (chatListAdapter.mDatas.contains(info)) {
				chatListAdapter.mDatas.remove(info);
			}
			// 群聊天只有订阅了才加入列表
			if (info.type != 2 || GroupChatDBManager.getInstance().checkGroupSubed(info.userId)) {
				newList.add(info);
			}
			newList.addAll(chatListAdapter.mDatas);
			sortData(newList);
			chatListAdapter.notifyDataSetChanged();
		}
	}


	/**
	 * Chat and group rows keep the pin flag in the user database; the two notice rows keep it as
	 * "isTop" in their stored notice JSON, which setDataList and the notification listener read
	 * back.
	 */
	private void userOnTop(
		ChatListAdapter.ListItemInfo item, boolean checked)
	{
		if (item.type == 0 || item.type == 2) {
			item.userInfo.isTop = (checked ? 1 : 0);
			// The flag is written to the database with all other user fields unchanged, then the
			// rows are copied and re-sorted.
			UserDBTools.setUserInfo(item.userInfo.id, item.userInfo.icon, item.userInfo.name, item.userInfo.shielded, item.userInfo.isKol, item.userInfo.isTop);
			ArrayList<ChatListAdapter.ListItemInfo> list = new ArrayList<ChatListAdapter.ListItemInfo>();
			list.addAll(chatListAdapter.mDatas);
			sortData(list);
		} else {
			item.userInfo.isTop = (checked ? 1 : 0);
			JSONObject jsonObject = null;
			if(CIRCLE_NOTICE_UID.equals(item.userId)){
				try {
					jsonObject = new JSONObject(Configure.getCircleNotice());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// If the stored notice does not parse, a fresh object is used, so the saved JSON
				// then holds only the isTop flag.
				if(jsonObject == null){
					jsonObject = new JSONObject();
				}
				try {
					jsonObject.put("isTop",item.userInfo.isTop == 1 ? "1" : "0");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Configure.setCircleNotice(jsonObject.toString());
			}else if(SYSTEM_NOTICE_UID.equals(item.userId)){
				try {
					jsonObject = new JSONObject(Configure.getSystemNotice());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(jsonObject == null){
					jsonObject = new JSONObject();
				}
				try {
					jsonObject.put("isTop",item.userInfo.isTop == 1 ? "1" : "0");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Configure.setSystemNotice(jsonObject.toString());
			}
			ArrayList<ChatListAdapter.ListItemInfo> list = new ArrayList<ChatListAdapter.ListItemInfo>();
			list.addAll(chatListAdapter.mDatas);
			sortData(list);
		}
		// Both branches re-sort into mDatas before this single redraw.
		chatListAdapter.notifyDataSetChanged();
	}

	/**
	 * Chat and group rows delete their message records. Notice rows have delete = "1" written into
	 * their stored JSON, which makes setDataList skip them and the notification listener ignore
	 * later updates.
	 */
	private void deleteList(
		ChatListAdapter.ListItemInfo item)
	{
		if (item.type == 0 || item.type == 2) {
			MQTTChat.getInstance().deleteAllMsgRecord(item.userId);
		} else {
			JSONObject jsonObject = null;
			if(CIRCLE_NOTICE_UID.equals(item.userId)){
				try {
					jsonObject = new JSONObject(Configure.getCircleNotice());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(jsonObject == null){
					jsonObject = new JSONObject();
				}
				try {
					// Other keys in the stored notice are kept; only the delete flag is added or
					// overwritten.
					jsonObject.put("delete","1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Configure.setCircleNotice(jsonObject.toString());
			}else if(SYSTEM_NOTICE_UID.equals(item.userId)){
				try {
					jsonObject = new JSONObject(Configure.getSystemNotice());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(jsonObject == null){
					jsonObject = new JSONObject();
				}
				try {
					jsonObject.put("delete","1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Configure.setSystemNotice(jsonObject.toString());
			}
		}
		// The row is removed directly without a re-sort, since removing one item keeps the
		// remaining order.
		chatListAdapter.mDatas.remove(item);
		chatListAdapter.notifyDataSetChanged();
	}

	/**
	 * Loads the notice counts on a worker thread, then updates the chat tab's red spots on the UI
	 * thread. On the first run only, it also clears message notifications and starts the unread
	 * notice count.
	 */
	private void getNoticData(final boolean formServer)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// onStart passes false here; this field is also written by the notification
				// listener.
				noticCountService = NotificationDataUtils.getInstance().getNoticCount(formServer);
				mUiHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						int imCount = NotificationDataUtils.getInstance().getChatIconUnreadCount();
						mTabGroup.mChatBtn.showRedSpot(imCount);
						mTabGroup.mChatBtn.showNoticRedSpot(NotificationDataUtils.getInstance().getNoticUnread());
						// isFirstStart is read and cleared only inside this UI-thread post.
						if (isFirstStart) {
							AppContext.clearMsgNotification();
							isFirstStart = false;
							NotificationDataUtils.getInstance().startGetUnreadNoticCount();
						}
					}
				});
			}
		}).start();

	}

	@Override
	public void onStop() {
		// Sets the simple-read flag on NotificationDataUtils before the base class stops the page.
		NotificationDataUtils.getInstance().setSimpleReaded(true);
		super.onStop();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Counts are refreshed before the list reload, but both run on their own threads, so
		// either may finish first.
		getNoticData(false);
		setDataList();
	}

	/**
	 * 在后台线程加载会话列表和通告, 完成后在UI线程刷新
	 */
	private void setDataList()
	{
		// onRun keeps a second load from starting while one is running. It is cleared in the
		// UI-thread post after the rows are applied, or at once when there is nothing to apply.
		if (!onRun) {
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					onRun = true;
					list = new ArrayList<ChatListAdapter.ListItemInfo>();
					// Conversations are read from a directory specific to the logged-in user under
					// the SD card path.
					String dir = Utils.getSdcardPath() + "/XAlien/appdata/user/" + Configure.getLoginUid();
					//步骤一：取出会话列表
					MQTTChatMsgDb.ChatListInfo[] ListInfo = MQTTChatMsgDb.getChatListFromMultiTable(dir);
					//步骤二：取出通告

					//圈消息
					JSONQuery jsonQueryCircle;
					JSONQuery jsonQuerySystem;
					String circleNotice = Configure.getCircleNotice();
					jsonQueryCircle = new JSONQuery(circleNotice);
					// Each notice row is built from its stored JSON unless deleteList marked it
					// deleted; arrive_time, extra.msg and isTop come from that same JSON.
					if (!"1".equals(jsonQueryCircle.getString("delete"))) {
						ChatListAdapter.ListItemInfo circleNoticeInfo = new ChatListAdapter.ListItemInfo();
						circleNoticeInfo.type = 1;
						circleNoticeInfo.userName = "圈消息";
						circleNoticeInfo.userId = CIRCLE_NOTICE_UID;
						circleNoticeInfo.icon = Configure.getUiId() == 2 ? R.drawable.chat_list_circle_notice_icon_newyear : R.drawable.chat_list_circle_notice_icon;
						circleNoticeInfo.unReaded = NotificationDataUtils.getInstance().getNoticCountLocal().circle_notice_unread;
						circleNoticeInfo.iconLoadedOnes = true;
						MQTTChatMsg msg = new MQTTChatMsg();
						msg.type = "text";
						JSONQuery qExtra = new JSONQuery(jsonQueryCircle.getString("extra"));
						long time = jsonQueryCircle.getLong("arrive_time");
						// With no stored time, an unread notice is dated now so it sorts near the
						// top; a read one gets time 1 (system gets 2), so it sorts below any real
						// chat and the system row sits above the circle row.
						if (time <= 0 && circleNoticeInfo.unReaded > 0)
							time = System.currentTimeMillis() / 1000;
						else if (time <= 0)
							time = 1;
						msg.txt_content = qExtra.getString("msg");
						msg.time = time;
						circleNoticeInfo.lastInfo = msg;
						MQTTChatUser user = new MQTTChatUser();
						user.name = "圈消息";
						user.isTop = "1".equals(jsonQueryCircle.getString("isTop")) ? 1 : 0;
						circleNoticeInfo.userInfo = user;
						list.add(circleNoticeInfo);
					}
					//系统消息
					String systemNotice = Configure.getSystemNotice();
					jsonQuerySystem = new JSONQuery(systemNotice);
					if (!"1".equals(jsonQuerySystem.getString("delete"))) {
						ChatListAdapter.ListItemInfo systemNoticeInfo = new ChatListAdapter.ListItemInfo();
						systemNoticeInfo.type = 1;
						systemNoticeInfo.userName = "系统消息";
						systemNoticeInfo.icon = Configure.getUiId() == 2 ? R.drawable.chat_page_new_message_icon_newyear : R.drawable.chat_page_new_message_icon;
						systemNoticeInfo.userId = SYSTEM_NOTICE_UID;
						systemNoticeInfo.unReaded = NotificationDataUtils.getInstance().getNoticCountLocal().system_unread;
						systemNoticeInfo.iconLoadedOnes = true;
						MQTTChatMsg msg = new MQTTChatMsg();
						msg.type = "text";
						JSONQuery qExtra = new JSONQuery(jsonQuerySystem.getString("extra"));
						long time = jsonQuerySystem.getLong("arrive_time");
						if (time <= 0 && systemNoticeInfo.unReaded > 0)
							time = System.currentTimeMillis() / 1000;
						else if (time <= 0)
							time = 2;
						msg.txt_content = qExtra.getString("msg");
						msg.time = time;
						systemNoticeInfo.lastInfo = msg;
						MQTTChatUser user = new MQTTChatUser();
						user.name = "系统消息";
						user.isTop = "1".equals(jsonQuerySystem.getString("isTop")) ? 1 : 0;
						systemNoticeInfo.userInfo = user;
						list.add(systemNoticeInfo);
					}
					// The adapter is only rebuilt when at least one row was produced; with nothing
					// to show, the current rows stay and onRun is cleared at once.
					if ((list != null && list.size() > 0) || (ListInfo != null && ListInfo.length > 0)) { // 加载特殊的 圈消息 和 系统 消息
						if (ListInfo != null && ListInfo.length > 0) {

							for (MQTTChatMsgDb.ChatListInfo lInfo : ListInfo) {
								ChatListAdapter.ListItemInfo listInfo = new ChatListAdapter.ListItemInfo();
								listInfo.userId = lInfo.userId;
								listInfo.unReaded = lInfo.unreadMsgCount;

								// Rows with a last message take their type from chatType; for
								// group chats the userId is replaced by the message's peer so it
								// matches updateList's keys.
								if (lInfo.lastMsg != null) {
									listInfo.lastInfo = lInfo.lastMsg;
									if ("group".equals(lInfo.chatType)) {
										listInfo.userId = lInfo.lastMsg.peer;
										listInfo.type = 2;
									} else {
										listInfo.type = 0;
									}
								} else {
									// 没有最后一条消息
									MQTTChatMsg m = new MQTTChatMsg();
									// Without a last message, the row gets a placeholder message
									// with time 0, so it sorts below every timed unpinned row, and
									// it is typed as a group row.
									m.time = 0;
									listInfo.lastInfo = m;
									listInfo.type = 2;
								}
								MQTTChatUser user = new MQTTChatUser();
								user.id = listInfo.userId;
								user.name = listInfo.userName;
								listInfo.userInfo = user;
								UserDBTools.getUserInfoFormDataBase(user);

								list.add(listInfo);
							}
						}
						// Sorting and notifying happen on the UI thread because sortData rewrites
						// the adapter's mDatas.
						mUiHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								if (chatListAdapter != null) {
									sortData(list);
									chatListAdapter.notifyDataSetChanged();
								}
								onRun = false;
							}
						});
					} else {
						onRun = false;
					}
				}
			}).start();
		}
	}


	/**
	 * Holds the userIds already placed during the current sortData call; it is cleared with mDatas
	 * at the start of each sort.
	 */
	private HashMap<String,String> historyMap = new HashMap<>();

	/** 置顶的在前, 其余按时间从新到旧, 填充到adapter */
	private void sortData(ArrayList<ChatListAdapter.ListItemInfo> list)
	{
		// Clears mDatas first, so callers must pass a separate list; every item needs non-null
		// userInfo and lastInfo, as all builders in this class set.
		if (chatListAdapter.mDatas != null) {
			chatListAdapter.mDatas.clear();
			historyMap.clear();
		}
		if (list == null || list.size() < 1)
			return;

		ChatListAdapter.ListItemInfo latest;
		boolean tap, flag;
		long lastest; // 最新时间

		{
			// list 每轮都会移除一项, 轮数按开始时的数量
			int size = list.size();
			// A selection sort: each round picks the best remaining item, appends it to mDatas,
			// and removes it from list, so list ends empty. Example: A (unpinned, time 100), B
			// (pinned, 50), C (unpinned, 200) gives B, C, A.
			for (int j = 0; j < size; j++) {
				lastest = 0;
				latest = null;
				for (ChatListAdapter.ListItemInfo info : list) {
					// A pinned item replaces any unpinned pick. Among pinned items, the later time
					// wins, and on equal times the later item in the list wins because of >=.
					if (info.userInfo.isTop == 1) { // 置顶的数据
						if (latest != null && latest.userInfo.isTop == 1) {
							if (info.lastInfo.time >= lastest) {
								lastest = info.lastInfo.time;
								latest = info;
							}
						} else {
							lastest = info.lastInfo.time;
							latest = info;
						}
					} else { // 未置顶
						// An unpinned item can only win while the current pick is also unpinned;
						// once a pinned item is picked, unpinned ones are passed over.
						if (latest == null) {
							lastest = info.lastInfo.time;
							latest = info;
						} else {
							if (latest.userInfo.isTop == 0) {
								if (info.lastInfo.time >= lastest) {
									lastest = info.lastInfo.time;
									latest = info;
								}
							}
						}
					}
				}

				tap = false;
				if (!(latest == null)) {
					// 已有同一会话时替换为新的数据
					flag = historyMap.containsKey(latest.userId);
					// When a row with this userId is already placed, it is replaced by the new
					// pick, which goes to the end of mDatas instead of being added a second time.
					if ( latest != null && flag) {
						Iterator<ChatListAdapter.ListItemInfo> iterator = chatListAdapter.mDatas.iterator();
						while (iterator.hasNext()){
							ChatListAdapter.ListItemInfo next = iterator.next();
							if (next.userId.equals(latest.userId)){
								tap = true;
								// The loop breaks right after removing through the list rather
								// than the iterator, so the iterator is not advanced again.
								chatListAdapter.mDatas.remove(next);
								chatListAdapter.mDatas.add(latest);
								break;
							}
						}
					}
				}
				if (!(latest== null) && !tap) {
					chatListAdapter.mDatas.add(latest);
					historyMap.put(latest.userId,latest.userId);
				}
				// Removes the chosen item, shrinking list for the next round.
				list.remove(latest);
			}
		}
	}


	private void updateHistoryList() {
	}


	@Override
	public void onClose() {
		super.onClose();
		// Removes each listener that initialize registered, so the page is no longer reached by
		// events, profile fetches, notices or MQTT messages after closing.
		Event.removeListener(mEventListener);
		UserInfoLoader.removeNetAccessListener(mNetAccessListener);
		NotificationDataUtils.getInstance().removeNotificationUpdateListener(listener);
		if (mBackgroundOnReceiveListener != null && MQTTChat.getInstance() != null)
			MQTTChat.getInstance().removeBackgroundMsgReceiveListener(mBackgroundOnReceiveListener);
		mTabGroup.clear();
	}

	@Override
	public boolean onBack() {
		// Back on this page always asks to exit the app, and returning true marks the key as
		// handled.
		AppContext.confirmExit(getContext());
		return true;
	}

}
