package com.velrivex.common.chatlist;

import android.os.Handler;
import android.os.Looper;

import com.velrivex.common.mqtt_v2.MQTTChat;
import com.velrivex.common.mqtt_v2.MQTTChatMsgDb;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 通知数量管理: 保存本地的各项未读数(系统消息、回复、赞、缘分、话题、圈子、访客、圈消息)和聊天未读数,
 * 数量变化时在UI线程通知监听者。
 * type(与推送的site一致): 1 系统消息, 2 回复, 3 赞, 4 缘分, 5 话题, 6 圈子, 7 访客, 8 聊天, 9 圈消息
 */
public class NotificationDataUtils {

	public static final int TYPE_SYSTEM = 1;
	public static final int TYPE_REPLY = 2;
	public static final int TYPE_LIKE = 3;
	public static final int TYPE_CUPID = 4;
	public static final int TYPE_SHOW = 5;
	public static final int TYPE_CIRCLE = 6;
	public static final int TYPE_VISITOR = 7;
	public static final int TYPE_IM = 8;
	public static final int TYPE_CIRCLE_NOTICE = 9;

	public interface OnNotificationUpdateListener {
		/**
		 * @param data 当前的各项数量
		 * @param imUnread 聊天未读数
		 * @param type 变化的类型
		 */
		void onNotificationUpdate(PageDataInfo.NoticCountData data, int imUnread, int type);
	}

	private static NotificationDataUtils sInstance;

	private final ArrayList<OnNotificationUpdateListener> mListeners = new ArrayList<OnNotificationUpdateListener>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private PageDataInfo.NoticCountData mLocal = new PageDataInfo.NoticCountData();
	private int mImUnread;

	public static synchronized NotificationDataUtils getInstance() {
		if (sInstance == null) {
			sInstance = new NotificationDataUtils();
		}
		return sInstance;
	}

	public void addNotificationUpdateListener(OnNotificationUpdateListener l) {
		synchronized (mListeners) {
			if (l != null && !mListeners.contains(l)) {
				mListeners.add(l);
			}
		}
	}

	public void removeNotificationUpdateListener(OnNotificationUpdateListener l) {
		synchronized (mListeners) {
			mListeners.remove(l);
		}
	}

	/** 本地保存的数量(不访问网络) */
	public PageDataInfo.NoticCountData getNoticCountLocal() {
		return mLocal;
	}

	/**
	 * 取各项数量; formServer为true时先从服务器取回(在调用者线程访问网络)
	 */
	public PageDataInfo.NoticCountData getNoticCount(boolean formServer) {
		if (formServer) {
			loadFromServer();
		}
		return mLocal;
	}

	/** 在后台线程从服务器取回各项数量，然后通知每一项 */
	public void startGetUnreadNoticCount() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (loadFromServer()) {
					for (int type = TYPE_SYSTEM; type <= TYPE_CIRCLE_NOTICE; type++) {
						notifyUpdate(type);
					}
				}
			}
		}).start();
	}

	private boolean loadFromServer() {
		PageDataInfo.NoticCountData data = ServiceUtils.getNoticCountService(new JSONObject());
		if (data == null) {
			return false;
		}
		data.simpleReaded = mLocal.simpleReaded;
		mLocal = data;
		return true;
	}

	/** 聊天(私聊和群聊)的未读数 */
	public int getChatIconUnreadCount() {
		return mImUnread;
	}

	/** 聊天列表里通告(系统消息、圈消息)的未读数 */
	public int getNoticUnread() {
		return mLocal.system_unread + mLocal.circle_notice_unread;
	}

	public void setImUnread(int count) {
		mImUnread = count;
		notifyUpdate(TYPE_IM);
	}

	/** 按本地聊天记录重新计算聊天未读数 */
	public void updateImUnread() {
		MQTTChatMsgDb.ChatListInfo[] infos = MQTTChat.getInstance().getChatList();
		int count = 0;
		if (infos != null) {
			for (MQTTChatMsgDb.ChatListInfo info : infos) {
				if (info.unreadMsgCount > 0) {
					count += info.unreadMsgCount;
				}
			}
		}
		setImUnread(count);
	}

	/** 退出登录时清空全部数量 */
	public void clearUnread() {
		mLocal = new PageDataInfo.NoticCountData();
		mImUnread = 0;
		for (int type = TYPE_SYSTEM; type <= TYPE_CIRCLE_NOTICE; type++) {
			notifyUpdate(type);
		}
	}

	public void setSimpleReaded(boolean readed) {
		mLocal.simpleReaded = readed;
	}

	public void setSystemNew() {
		mLocal.system_unread++;
		mLocal.system_new = true;
		notifyUpdate(TYPE_SYSTEM);
	}

	public void setSystemRead() {
		mLocal.system_unread = 0;
		mLocal.system_new = false;
		notifyUpdate(TYPE_SYSTEM);
	}

	public void setReplyNew() {
		mLocal.reply_unread++;
		mLocal.reply_new = true;
		notifyUpdate(TYPE_REPLY);
	}

	public void setReplyRead() {
		mLocal.reply_unread = 0;
		mLocal.reply_new = false;
		notifyUpdate(TYPE_REPLY);
	}

	public void setLikeNew() {
		mLocal.like_unread++;
		mLocal.like_new = true;
		notifyUpdate(TYPE_LIKE);
	}

	public void setCupidNew() {
		mLocal.cupid++;
		mLocal.cupid_new = true;
		notifyUpdate(TYPE_CUPID);
	}

	public void setCupidRead() {
		mLocal.cupid = 0;
		mLocal.cupid_new = false;
		notifyUpdate(TYPE_CUPID);
	}

	public void setShowNew() {
		mLocal.show_unread++;
		mLocal.show_new = true;
		notifyUpdate(TYPE_SHOW);
	}

	public void setShowRead() {
		mLocal.show_unread = 0;
		mLocal.show_new = false;
		notifyUpdate(TYPE_SHOW);
	}

	public void setCircleNew() {
		mLocal.circle_unread++;
		mLocal.circle_new = true;
		notifyUpdate(TYPE_CIRCLE);
	}

	public void setCircleRead() {
		mLocal.circle_unread = 0;
		mLocal.circle_new = false;
		notifyUpdate(TYPE_CIRCLE);
	}

	public void setVisitorNew() {
		mLocal.visitor_unread++;
		mLocal.visitor_new = true;
		notifyUpdate(TYPE_VISITOR);
	}

	public void setVisitorRead() {
		mLocal.visitor_unread = 0;
		mLocal.visitor_new = false;
		notifyUpdate(TYPE_VISITOR);
	}

	public void setCircleNoticeNew() {
		mLocal.circle_notice_unread++;
		mLocal.circle_notic_new = true;
		notifyUpdate(TYPE_CIRCLE_NOTICE);
	}

	public void setCircleNoticeRead() {
		mLocal.circle_notice_unread = 0;
		mLocal.circle_notic_new = false;
		notifyUpdate(TYPE_CIRCLE_NOTICE);
	}

	private void notifyUpdate(final int type) {
		final PageDataInfo.NoticCountData data = mLocal;
		final int imUnread = mImUnread;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ArrayList<OnNotificationUpdateListener> listeners;
				synchronized (mListeners) {
					listeners = new ArrayList<OnNotificationUpdateListener>(mListeners);
				}
				for (OnNotificationUpdateListener l : listeners) {
					l.onNotificationUpdate(data, imUnread, type);
				}
			}
		});
	}
}
