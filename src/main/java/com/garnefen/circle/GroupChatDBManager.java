/*
 * Keeps the group chats the logged-in user belongs to, both in memory and in an SQLite file under
 * that user's folder. Every read goes through current(), which notices a change of login uid and
 * reloads the list from that user's database, so callers never see another user's chats. Each
 * write replaces the whole table with the in-memory list, and a server refresh overwrites both.
 * Public methods synchronize on the singleton, so the list and the loaded uid always change
 * together.
 */
package com.garnefen.circle;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velrivex.common.mqtt_v2.utils.GlobalUtils;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * 当前用户所在的圈聊(群聊)列表: 保存在用户目录下的 groupchat.db，
 * 登录后从服务器(quanChat/getQuanChatIDByUser)更新。
 */
public class GroupChatDBManager {

	private static final String TABLE = "groupchat";

	private static GroupChatDBManager sInstance;

	private ArrayList<GroupChatInfo> mList = new ArrayList<GroupChatInfo>();
	/**
	 * The uid whose database filled mList; null means nothing is loaded, and save() then writes
	 * nothing.
	 */
	private String mLoadedUid;
	/**
	 * True only while getGroupChatListFromServer runs; it is read without locking.
	 */
	private boolean mUpdating = false;

	/** 一个圈聊: 群聊id、所属圈子id、圈聊的唯一标识(unique_key) */
	public static class GroupChatInfo {
		public String groupChatId;
		public String circleId;
		public String groupChatCode;

		public GroupChatInfo(String groupChatId, String circleId, String groupChatCode) {
			this.groupChatId = groupChatId;
			this.circleId = circleId;
			this.groupChatCode = groupChatCode;
		}
	}

	public static synchronized GroupChatDBManager getInstance() {
		if (sInstance == null) {
			sInstance = new GroupChatDBManager();
		}
		return sInstance;
	}

	/**
	 * The context is ignored; this returns the same singleton as the no-argument form.
	 */
	public static GroupChatDBManager getInstance(Context context) {
		return getInstance();
	}

	/**
	 * Creates the user folder and the table on demand, so a first call for a new uid gives an
	 * empty table rather than an error. Callers must close the returned database.
	 */
	private SQLiteDatabase openDb(String uid) {
		File dir = new File(GlobalUtils.getSdcardPath() + "/XAlien/appdata/user/" + uid);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "groupchat.db"), null);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (chat_id TEXT PRIMARY KEY, quan_id TEXT, unique_key TEXT)");
		return db;
	}

	/** 当前登录用户的列表；换了用户时从其数据库重新读取 */
	private synchronized ArrayList<GroupChatInfo> current() {
		String uid = Configure.getLoginUid();
		// With no login, the list is reset to empty and nothing is read from disk.
		if (uid == null || uid.length() == 0) {
			mList = new ArrayList<GroupChatInfo>();
			mLoadedUid = null;
			return mList;
		}
		// Reloads only when the uid changes: after switching from user A to user B, the first read
		// opens B's file, and later reads reuse the cached list.
		if (!uid.equals(mLoadedUid)) {
			ArrayList<GroupChatInfo> list = new ArrayList<GroupChatInfo>();
			SQLiteDatabase db = openDb(uid);
			try {
				Cursor c = db.query(TABLE, new String[]{"chat_id", "quan_id", "unique_key"}, null, null, null, null, null);
				while (c.moveToNext()) {
					list.add(new GroupChatInfo(c.getString(0), c.getString(1), c.getString(2)));
				}
				c.close();
			} finally {
				db.close();
			}
			mList = list;
			mLoadedUid = uid;
		}
		return mList;
	}

	private void save(ArrayList<GroupChatInfo> list) {
		if (mLoadedUid == null) {
			return;
		}
		SQLiteDatabase db = openDb(mLoadedUid);
		try {
			db.beginTransaction();
			// Deleting all rows first makes the table match the list exactly. Because this runs
			// inside a transaction, a failure rolls back and the old rows survive.
			db.delete(TABLE, null, null);
			for (GroupChatInfo info : list) {
				ContentValues values = new ContentValues();
				values.put("chat_id", info.groupChatId);
				values.put("quan_id", info.circleId);
				values.put("unique_key", info.groupChatCode);
				// chat_id is the primary key, so a duplicate id in the list keeps the last entry
				// instead of failing.
				db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	public synchronized ArrayList<GroupChatInfo> getGroupChatList() {
		return current();
	}

	public boolean isUpdating() {
		return mUpdating;
	}

	/**
	 * 从服务器取回当前用户的圈聊列表并保存(在调用者线程访问网络)
	 * @return 取到的列表；失败时返回null，本地列表不变
	 */
	public ArrayList<GroupChatInfo> getGroupChatListFromServer() {
		mUpdating = true;
		try {
			PageDataInfo.GroupChatListInfo info = ServiceUtils.getGroupChatListInfo(new JSONObject());
			if (info == null) {
				return null;
			}
			synchronized (this) {
				// Called first so that mLoadedUid names the current user and the server list is
				// saved into that user's file.
				current();
				mList = new ArrayList<GroupChatInfo>(info.mGroupChatList);
				save(mList);
				return mList;
			}
		} finally {
			mUpdating = false;
		}
	}

	public synchronized boolean checkGroupSubed(String groupChatId) {
		for (GroupChatInfo info : current()) {
			if (info.groupChatId != null && info.groupChatId.equals(groupChatId)) {
				return true;
			}
		}
		return false;
	}

	public synchronized String getGroupIdByKey(String key) {
		for (GroupChatInfo info : current()) {
			if (info.groupChatCode != null && info.groupChatCode.equals(key)) {
				return info.groupChatId;
			}
		}
		return null;
	}

	public synchronized void addGroupChat(String chatId, String circleId, String key) {
		ArrayList<GroupChatInfo> list = current();
		for (GroupChatInfo info : list) {
			// Removing an existing entry before adding moves it to the end and keeps chat ids
			// unique. Breaking right after the remove avoids iterating a list that has just been
			// modified.
			if (info.groupChatId.equals(chatId)) {
				list.remove(info);
				break;
			}
		}
		list.add(new GroupChatInfo(chatId, circleId, key));
		save(list);
	}

	public synchronized void removeGroupChatByChatId(String chatId) {
		ArrayList<GroupChatInfo> list = current();
		for (GroupChatInfo info : list) {
			if (info.groupChatId.equals(chatId)) {
				list.remove(info);
				save(list);
				break;
			}
		}
	}

	/** 解散或退出圈聊: 删掉本地记录(调用者随后按服务器的列表重新订阅) */
	public void dissmissOrQuitGroupChatByChatId(String chatId) {
		if (chatId != null) {
			removeGroupChatByChatId(chatId);
		}
	}

	/** 退出登录时清空内存中的列表(数据库保留给下次登录) */
	public synchronized void clearAllGroupChat() {
		// Clearing mLoadedUid forces the next read to reload from disk.
		mList = new ArrayList<GroupChatInfo>();
		mLoadedUid = null;
	}
}
