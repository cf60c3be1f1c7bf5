/*
 * Stores chat messages in SQLite: each directory holds its own msgs.db file with one msgs table,
 * and the class queries, pages, inserts, updates and deletes rows there and builds conversation
 * lists from it. Every database access goes through openDatabase, which keeps one connection in a
 * static field, closes it and opens another whenever a call names a different directory, and
 * creates the directory, table and any missing columns on the way. Nearly all public methods lock
 * opraSyncObj, so operations on that shared connection run one at a time. A second lock guards an
 * in-memory list of per-directory message arrays, which getMsgs(dir) fills and which writers reset
 * to null after changing rows. Some methods take a root directory plus a user id and join them as
 * root/userId, while others expect that joined path already; cursorToMsgs turns query rows into
 * message objects for all readers.
 */
package com.velrivex.common.mqtt_v2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import com.velrivex.common.mqtt_v2.entity.MQTTChatMsg;
import com.velrivex.common.mqtt_v2.utils.StrUtils;
import com.garnefen.circle.GroupChatDBManager;
import com.garnefen.circle.PLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Every member is static, so the open connection, the directory it belongs to and the message
 * cache are shared by every caller in the process.
 */
public class MQTTChatMsgDb {

    /**
     * The column-name constants below are also used by openDatabase as substrings to test against
     * the existing column list when it decides whether a column must be added.
     */
    public static final String FIELD_ID = "_id";

    /**
     * The one table every per-directory database file holds; the file itself sits at dir + "/" +
     * DBNAME.
     */
    public static final String MSGSTABLE = "msgs";
    public static final String DBNAME = "msgs.db";

    public static final String FIELD_MSG_ID = "msg_id";

    public static final String FIELD_FROM = "from_"; // from是sql保留字段
    public static final String FIELD_PEER = "peer"; // 消息所属对端，是个人就是对方id,是群组就是群组id
    public static final String FIELD_SENDER = "sender"; // 实际发消息的用户

    /**
     * cursorToMsgs drops any row whose time is not greater than zero, so a message needs a
     * positive time to be returned by any reader.
     */
    public static final String FIELD_TIME = "time";
    public static final String FIELD_TO = "to_"; // to是sql保留字段
    /**
     * Declared as integer in the schema, but the code writes and compares strings such as "text",
     * "image", "card" and "draft"; SQLite keeps text that cannot be read as a number as text in
     * such a column.
     */
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_EXTRA = "extra"; // 消息额外内容,可以为null

    /**
     * Declared as varchar; queries compare it with 1 or with the bound strings "1" and "2", and
     * the conversation list counts unread messages only where it is 2.
     */
    public static final String FIELD_MSG_OWN_TYPE = "msg_own_type"; // 我的消息(1)或别人的消息(2)
    public static final String FIELD_USERID = "user_id";

    /**
     * The deprecated one-table conversation list treats a stored 0 here as a failed send.
     */
    public static final String FIELD_SEND_STATUS = "send_status";
    /**
     * updateMsgToReaded writes '1' here for each message it loads for a directory.
     */
    public static final String FIELD_READ_STATUS = "read_status"; // 0..未读,1..已读
    /**
     * updateSoundMsgToReaded sets this to 1 for a single message.
     */
    public static final String FIELD_SOUND_READ_STATUS = "sound_read_status";

    public static final String FIELD_MSG_TEXT_CONTENT = "text_content"; // 文字消息显示的内容

    public static final String FIELD_MSG_IMG_URL = "img_url"; // 图片文件url地址
    public static final String FIELD_MSG_IMG_THUMB = "img_thumb"; // 图片缩略图url地址
    public static final String FIELD_MSG_IMG_PATH = "img_path"; // 图片文件路径
    public static final String FIELD_MSG_IMG_THUMB_PATH = "img_thumb_path"; // 图片缩略图文件路径

    public static final String FIELD_MSG_SOUND_URL = "sound_url"; // 声音文件url地址
    public static final String FIELD_MSG_SOUND_PATH = "sound_path"; // 声音文件路径
    public static final String FIELD_MSG_SOUND_LENGTH = "sound_length"; // 声音文件时长

    public static final String FIELD_MSG_VIDEO_URL = "video_url"; // 视频文件url地址
    public static final String FIELD_MSG_VIDEO_PATH = "video_path"; // 视频文件路径

    public static final String FIELD_MSG_SYS_CONTENT = "sys_content"; // 系统消息的显示内容


    /**
     * The only open connection; openDatabase replaces it whenever a different directory is
     * requested, so a cursor or handle from an earlier call is closed once another directory is
     * opened.
     */
    private static SQLiteDatabase sDatabase;
    /**
     * Directory the open connection belongs to, compared by exact string equality, so "a/b" and
     * "a/b/" count as different directories and force a reopen.
     */
    private static String sCurrentDir;

    /**
     * Links one directory string to the messages cached for it; a null msgs array means nothing is
     * cached for that directory.
     */
    private static class CachePair {
        public String key;
        public MQTTChatMsg[] msgs;

        public CachePair(String dir, MQTTChatMsg[] iMsgs) {
            key = dir;
            msgs = iMsgs;
        }
    }

    /**
     * This class only adds pairs to the list; clearing a directory's cache sets its array to null
     * and leaves the pair in place, so lookups scan one pair per distinct directory ever used.
     */
    public static ArrayList<CachePair> sCacheMsgs = new ArrayList<CachePair>();
    /**
     * Guards sCacheMsgs; getMsgs(dir) takes it while already holding opraSyncObj, so that is the
     * order in which both locks are taken.
     */
    private static final Object sCacheSyncObj = new Object();
    /**
     * Serializes database work, because any call may close the shared connection and open another
     * directory while a different call is still reading from it.
     */
    private static final Object opraSyncObj = new Object();

    /**
     * One entry of a conversation list, filled by the two getChatList methods from the messages of
     * a conversation.
     */
    public static class ChatListInfo {
        public String userId;

        /**
         * Set to "group" when the chosen last message has to_ equal to "group"; otherwise the
         * default is kept.
         */
        public String chatType = "client"; // group
        /**
         * The newest message by time, or a draft message when the conversation has one.
         */
        public MQTTChatMsg lastMsg;
        /**
         * Set only by the one-table list, when any of the loaded messages has send status 0.
         */
        public boolean isHaveSendFail;
        /**
         * Counts unread messages among those loaded; the multi-table list counts only messages
         * from the other side.
         */
        public int unreadMsgCount = 0;
        public boolean isMine;
    }

    /**
     * 根据用户id获取消息
     *
     * @param dir
     * @param chatuser
     * @return
     */
    public static MQTTChatMsg[] getMsgByUserName(String dir, String chatuser) {
        // The lock is held for the whole read, so the shared connection cannot be switched to
        // another directory before the cursor has been consumed and closed.
        synchronized (opraSyncObj) {

            // Empty or null directory or user returns null without touching the disk.
            if (StrUtils.isEnpty(dir) || StrUtils.isEnpty(chatuser)) {
                return null;
            }

            // A missing directory is created so that msgs.db can be created inside it; if creation
            // fails the method returns null.
            File f = new File(dir);
            if (!f.exists()) {
                if (!f.mkdirs()) {
                    return null;
                }
            }

            SQLiteDatabase db = openDatabase(dir);
            if (db != null) {
                try {

                    // The user id is bound as an argument; no ORDER BY is given, so rows come back
                    // in whatever order SQLite returns them.
                    String whereClause = FIELD_USERID + "=?";
                    String[] whereArgs = new String[]{chatuser};

                    Cursor cur;

                    cur = db.query(MSGSTABLE, null, whereClause, whereArgs, null, null, null, null);
                    if (cur != null) {
                        ArrayList<MQTTChatMsg> list = cursorToMsgs(cur);
                        cur.close();
                        // An empty result returns null rather than an empty array, so callers must
                        // check for null.
                        if (list.size() > 0) {
                            return list.toArray(new MQTTChatMsg[list.size()]);
                        }
                    }
                } catch (Exception e) {
                    // Any query or mapping failure also yields null, the same value as an empty
                    // result.
                    return null;
                }
            }

            return null;
        }
    }

    /**
     * 根据目录获取db中指定msg_own_type的全部消息
     *
     * @param rootDir
     * @param userId
     * @param isMine
     * @return
     */
    public static MQTTChatMsg[] getAllMsg(String rootDir, String userId, boolean isMine) {
        // Reads one conversation database, found under rootDir/userId, filtered on whether the
        // message is the user's own.
        synchronized (opraSyncObj) {

            if (StrUtils.isEnpty(rootDir) || StrUtils.isEnpty(userId)) {
                return null;
            }

            // For example rootDir "/data/chat" and userId "42" open "/data/chat/42/msgs.db".
            String path = rootDir + "/" + userId;
            File f = new File(path);
            if (!f.exists()) {
                if (!f.mkdirs()) {
                    return null;
                }
            }

            SQLiteDatabase db = openDatabase(path);
            if (db != null) {
                try {

                    Cursor cur;
                    // Own type 1 marks the user's own messages and 2 the other side's; the
                    // literals are compared against the stored varchar values.
                    if (isMine) {
                        cur = db.rawQuery("select *  from msgs where msg_own_type=1", null);
                    } else {
                        cur = db.rawQuery("select *  from msgs where msg_own_type=2", null);
                    }
                    if (cur != null) {
                        ArrayList<MQTTChatMsg> list = cursorToMsgs(cur);
                        cur.close();
                        // Rows without a sender or positive time were already dropped, so an
                        // all-invalid table also returns null.
                        if (list.size() > 0) {
                            return list.toArray(new MQTTChatMsg[list.size()]);
                        }
                    }
                } catch (Exception e) {
                    return null;
                }
            }

            return null;
        }
    }

    /**
     * 获取全部消息
     *
     * @param rootDir
     * @param userId
     * @return
     */
    public static MQTTChatMsg[] getAllMsg(String rootDir, String userId) {
        // Same path rule as the filtered overload, but every row of that conversation database is
        // returned.
        synchronized (opraSyncObj) {

            if (StrUtils.isEnpty(rootDir) || StrUtils.isEnpty(userId)) {
                return null;
            }

            String path = rootDir + "/" + userId;
            File f = new File(path);
            if (!f.exists()) {
                if (!f.mkdirs()) {
                    return null;
                }
            }

            SQLiteDatabase db = openDatabase(path);
            if (db != null) {
                try {

                    Cursor cur;

                    // Unfiltered and unordered; the result holds every valid row, however many
                    // there are.
                    cur = db.rawQuery("select *  from msgs", null);
                    if (cur != null) {
                        ArrayList<MQTTChatMsg> list = cursorToMsgs(cur);
                        cur.close();
                        if (list.size() > 0) {
                            return list.toArray(new MQTTChatMsg[list.size()]);
                        }
                    }
                } catch (Exception e) {
                    return null;
                }
            }

            return null;
        }
    }

    /**
     * 获取指定用户的card类型消息
     *
     * @param dir
     * @param chatuser
     * @return
     */
    public static MQTTChatMsg[] getCards(String dir, String chatuser) {
        // Unlike the user-id readers, only a null dir is rejected; an empty string goes on to File
        // and openDatabase.
        synchronized (opraSyncObj) {
        if (dir == null) {
            return null;
        } else {
            File f = new File(dir);
            String whereClause;
            if (!f.exists()) {
                if (!f.mkdirs()) {
                    return null;
                }
            }

            SQLiteDatabase db = openDatabase(dir);
            if (db != null) {
                try {
                    // When chatuser is null no filter is applied at all, so every row of every
                    // type is returned, not only cards.
                    whereClause = null;
                    String[] whereArgs = null;
                    if (chatuser != null) {
                        whereClause = FIELD_USERID + "=? AND " + FIELD_TYPE + "=?";
                        // Both the user id and the literal type "card" are bound, matching the
                        // string values written into the type column.
                        whereArgs = new String[]{chatuser, "card"};
                    }

                    Cursor cur = db.query(MSGSTABLE, null, whereClause, whereArgs, null, null, null, null);
                    if (cur != null) {
                        ArrayList<MQTTChatMsg> list = cursorToMsgs(cur);
                        cur.close();
                        if (list.size() > 0) {
                            return list.toArray(new MQTTChatMsg[list.size()]);
                        }
                    }
                } catch (Exception e) {
                    return null;
                }
            }

            return null;
        }
        }
    }

    /**
     * Pages backwards from the end of the table: start is how many rows to skip from the newest
     * end and count how many to return.
     */
    public static MQTTChatMsg[] getMsgs(String dir, String chatuser, int start, int count) {
        synchronized (opraSyncObj) {
            if (dir == null) {
                return null;
            } else {
                File f = new File(dir);
                if (!f.exists()) {
                    if (!f.mkdirs()) {
                        return null;
                    }
                }

                SQLiteDatabase db = openDatabase(dir);
                if (db != null) {
                    try {
                        int totalCount = 0;
                        // A null chatuser leaves the WHERE clause null, so counting and reading
                        // cover every row in the database.
                        String whereClause = null;
                        String[] whereArgs = null;
                        if (chatuser != null) {
                            whereClause = FIELD_USERID + "=?";
                            whereArgs = new String[]{chatuser};
                        }
                        Cursor cur;
                        if (whereClause != null) {
                            // Only the column name is concatenated; the user value is still passed
                            // as a bound argument.
                            cur = db.rawQuery("select count(*) from msgs where " + whereClause, whereArgs);
                        } else {
                            cur = db.rawQuery("select count(*) from msgs", null);
                        }

                        if (cur != null) {
                            // count(*) always yields exactly one row, so reading column 0 after
                            // moveToFirst is valid.
                            cur.moveToFirst();
                            totalCount = cur.getInt(0);
                            cur.close();
                        }

                        // Used when start is -1 or count is not positive; LIMIT 1000 then returns
                        // the first 1000 rows, whatever count was asked for.
                        String orderedLimit = "1000"; // 最多取1000条消息
                        if (totalCount == 0) {// 表中没数据
                            return null;
                        }

                        int stamptime;
                        // Worked example with 50 rows and count 20: start 0 gives offset 30 and
                        // rows 31-50, start 20 gives offset 10 and rows 11-30, start 40 gives
                        // offset -10, so count shrinks to 10 at offset 0 and rows 1-10 are
                        // returned.
                        if (start != -1 && count > 0 && totalCount > 0) {
                            // 从最新的消息往前偏移start条，取count条
                            stamptime = totalCount - count - start;
                            if (stamptime < 0) {
                                count += stamptime;
                                stamptime = 0;
                            }
                            // With start 60 in that example the offset is -30 and count becomes
                            // -10, which is clamped to 0 and makes the method return null.
                            if (count < 0) {
                                count = 0;
                            }
                            orderedLimit = stamptime + "," + (count);
                        }
                        // A count of 0 returns null even when start is -1, so asking for zero rows
                        // never falls back to the 1000-row limit.
                        if (count == 0) {
                            return null;
                        }

                        // SQLite reads the limit string "offset,count" as skip offset rows and
                        // then take count rows, so "30,20" returns rows 31 to 50 of the matching
                        // set.
                        cur = db.query(MSGSTABLE, null, whereClause, whereArgs, null, null, null, orderedLimit);
                        if (cur != null) {
                            ArrayList<MQTTChatMsg> list = cursorToMsgs(cur);
                            cur.close();
                            if (list.size() > 0) {
                                return list.toArray(new MQTTChatMsg[list.size()]);
                            }
                        }
                    } catch (Exception e) {
                        // Failures are printed and reported as null, the same value as an empty
                        // page.
                        e.printStackTrace();
                        return null;
                    }

                }

                return null;
            }
        }
    }

    /**
     * @param dir    目录名字
     * @param isMine 自己发送的吗?
     * @param start  从最新消息往前的偏移量
     * @param count  一页显示的个数
     * @return
     */
    public static MQTTChatMsg[] getMsgs(String dir, boolean isMine, int start, int count) {
        // Same backward paging as the user-id overload, but the filter is own type "1" for the
        // user's own messages and "2" otherwise.
        synchronized (opraSyncObj) {
            if (dir == null) {
                return null;
            } else {
                File f = new File(dir);
                if (!f.exists()) {
                    if (!f.mkdirs()) {
                        return null;
                    }
                }

                SQLiteDatabase db = openDatabase(dir);
                if (db != null) {
                    try {
                        int totalCount = 0;
                        String whereClause = FIELD_MSG_OWN_TYPE + "=?";
                        // The own-type value is bound as a string, so it matches values stored
                        // through addMsgs and add.
                        String[] whereArgs = new String[]{isMine ? "1" : "2"};
                        Cursor cur = db.rawQuery("select count(*) from msgs where " + whereClause, whereArgs);
                        if (cur != null) {
                            cur.moveToFirst();
                            totalCount = cur.getInt(0);
                            cur.close();
                        }
                        String orderedLimit = "1000"; // 最多取1000条消息
                        if (totalCount == 0) {// 表中没数据
                            return null;
                        }

                        int stamptime;
                        if (start != -1 && count > 0 && totalCount > 0) {
                            // Example with 12 own messages, count 5 and start 10: the offset is
                            // -3, so count becomes 2 and the limit "0,2" returns the two oldest.
                            stamptime = totalCount - count - start;
                            if (stamptime < 0) {
                                count += stamptime;
                                stamptime = 0;
                            }

                            if (count < 0) {
                                count = 0;
                            }

                            // The finished limit is "offset,count" as in the user-id overload; an
                            // unchanged "1000" applies when start is -1.
                            orderedLimit = stamptime + "," + (count);
                        }

                        if (count == 0) {
                            return null;
                        }

                        // The table name is given as a literal here, with the same value as
                        // MSGSTABLE.
                        cur = db.query("msgs", null, whereClause, whereArgs, null, null, null, orderedLimit);
                        if (cur != null) {
                            ArrayList<MQTTChatMsg> list = cursorToMsgs(cur);
                            cur.close();
                            if (list.size() > 0) {
                                return list.toArray(new MQTTChatMsg[list.size()]);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                return null;
            }
        }
    }

    /**
     * Returns the newest count rows for a user, or for the whole table when chatuser is null.
     */
    public static MQTTChatMsg[] getMsgs(String dir, String chatuser, int count) {
        synchronized (opraSyncObj) {
            if (dir == null) {
                return null;
            } else {
                File f = new File(dir);
                if (!f.exists()) {
                    if (!f.mkdirs()) {
                        return null;
                    }
                }

                SQLiteDatabase db = openDatabase(dir);
                if (db != null) {
                    try {
                        int totalCount = 0;
                        String whereClause = null;
                        String[] whereArgs = null;
                        if (chatuser != null) {
                            whereClause = FIELD_USERID + "=?";
                            whereArgs = new String[]{chatuser};
                        }

                        Cursor cur;
                        if (whereClause != null) {
                            cur = db.rawQuery("select count(*) from msgs where " + whereClause, whereArgs);
                        } else {
                            cur = db.rawQuery("select count(*) from msgs", null);
                        }

                        if (cur != null) {
                            cur.moveToFirst();
                            totalCount = cur.getInt(0);
                            cur.close();
                        }

                        if (totalCount == 0) {
                            return null;
                        }

                        // 取最新的count条消息
                        int start;
                        // Worked example with 50 rows: count 20 gives start 30 and limit "30,20";
                        // count 80 gives start 0 and limit "0,80", which returns all 50.
                        if (count >= totalCount) {
                            start = 0;
                        } else {
                            start = totalCount - count;
                        }

                        // The limit is built before the zero check; with count 0 the method
                        // returns null and never runs the query.
                        String orderedLimit = start + "," + count;
                        if (count == 0) {
                            return null;
                        }

                        // Each valid row is mapped by cursorToMsgs, so fewer than count messages
                        // can come back when rows lack a sender or time.
                        cur = db.query("msgs", null, whereClause, whereArgs, null, null, null, orderedLimit);
                        if (cur != null) {
                            ArrayList<MQTTChatMsg> list = cursorToMsgs(cur);
                            cur.close();
                            if (list.size() > 0) {
                                return list.toArray(new MQTTChatMsg[list.size()]);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                return null;
            }
        }
    }

    /**
     * 从单个消息表获取聊天列表
     *
     * @param dir
     * @param userId
     * @return
     */
    @Deprecated
    public static ChatListInfo[] getChatListFromOneTable(String dir, String userId) {
        // This method does not take opraSyncObj itself; each getMsgs call inside the loop takes it
        // separately.
        if (StrUtils.isEnpty(dir) || StrUtils.isEnpty(userId)) {
            return null;
        }

        // All users' messages live in one database at dir/userId, and the distinct user_id values
        // there become the conversations.
        String path = dir + "/" + userId;
        SQLiteDatabase db = openDatabase(path);
        if (db != null) {
            try {
                ArrayList<ChatListInfo> list = new ArrayList<>();
                // The cursor is fully read and closed before the per-user queries, which reuse the
                // same shared connection.
                Cursor cur = db.rawQuery("select distinct user_id from msgs", null);
                if (cur != null) {
                    cur.moveToFirst();
                    while (!cur.isAfterLast()) {
                        ChatListInfo info = new ChatListInfo();
                        info.userId = cur.getString(0);
                        list.add(info);
                        cur.moveToNext();
                    }
                    cur.close();
                }

                for (int i = 0; i < list.size(); i++) {
                    ChatListInfo info = list.get(i);
                    // Loads at most the newest 100 messages per user, so unread counts and the
                    // send-failure flag cover only those.
                    MQTTChatMsg[] ms = getMsgs(path, info.userId, 0, 100);
                    if (ms != null) {
                        for (int j = 0; j < ms.length; j++) {
                            MQTTChatMsg msg = ms[j];
                            // Every loaded message with read status 0 is counted, whichever side
                            // sent it.
                            if (msg.readStatus == 0) {
                                info.unreadMsgCount++;
                            }
                            if (msg.sendStatus == 0) {
                                info.isHaveSendFail = true;
                            }
                            // The last element of the page is taken as the last message, following
                            // table order rather than comparing time values.
                            if (j == ms.length - 1) {
                                info.lastMsg = msg;
                            }
                        }
                    } else {
                        // 没有消息的会话不显示
                        list.remove(i);
                        // Stepping back after the removal keeps the index on the element that
                        // shifted into position i.
                        i--;
                    }
                }
                // A list with no remaining conversations comes back as an empty array; null is
                // returned only when opening or reading fails.
                return list.toArray(new ChatListInfo[list.size()]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 获取聊天列表--
     *
     * @param dir
     * @return
     */
    public static ChatListInfo[] getChatListFromMultiTable(String dir) {
        // Each subdirectory of dir is one conversation with its own msgs.db, and one list entry is
        // built per directory that has messages.
        synchronized (opraSyncObj) {

            if (StrUtils.isEnpty(dir)) {
                return null;
            }

            // A missing root returns null here instead of being created, unlike most readers in
            // this class.
            File f = new File(dir);
            if (!f.exists()) {
                return null;
            }
            ArrayList<ChatListInfo> list = new ArrayList<>();
            File[] files = f.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    try {
                        // Start 0 and count 500 request the newest 500 rows of that directory, and
                        // each such call switches the shared connection to that subdirectory.
                        MQTTChatMsg[] ms = getMsgs(file.getAbsolutePath(), null, 0, 500);
                        if (ms != null) {
                            // 未订阅的群不显示
                            if (!"group".equals(ms[0].to) || GroupChatDBManager.getInstance().checkGroupSubed(ms[0].peer)) {
                                ChatListInfo info = new ChatListInfo();
                                // Arrays.asList is backed by ms, so sorting the list also sorts ms
                                // in place, and the loop below walks the messages in time order.
                                List<MQTTChatMsg> asList = Arrays.asList(ms);
                                Collections.sort(asList, new Comparator<MQTTChatMsg>() {
                                    @Override
                                    public int compare(MQTTChatMsg lhs, MQTTChatMsg rhs) {
                                        // Explicit comparisons keep the long time values from
                                        // being subtracted and narrowed to int, which could flip
                                        // the sign for distant times.
                                        return (lhs.time > rhs.time ? 1 : (lhs.time == rhs.time ? 0 : -1));
                                    }
                                });
                                // After the ascending sort the last element holds the largest
                                // time, so it becomes the last message.
                                info.lastMsg = asList.get(asList.size() - 1);

                                for (int j = 0; j < ms.length; j++) {
                                    // 统计对方发来的未读消息
                                    if (ms[j].readStatus == 0 && ms[j].owntype == 2) {
                                        info.unreadMsgCount++;
                                    }
                                    // A draft replaces the last message; with several drafts the
                                    // one with the largest time wins, because ms is already
                                    // sorted.
                                    if (ms[j].type.equals("draft")) {
                                        info.lastMsg = ms[j];
                                    }
                                }
                                // For groups the entry is keyed by peer, which holds the group id;
                                // for one-to-one chats it is keyed by the message's user_id.
                                if ("group".equals(info.lastMsg.to)) {
                                    info.chatType = "group";
                                    info.userId = info.lastMsg.peer;
                                } else {
                                    info.userId = info.lastMsg.userId;
                                }
                                list.add(info);

                            }
                        } else {
                            TextUtils.isEmpty(file.getName());
                        }
                    } catch (Exception e) {
                        // A failure in one directory is printed and that directory is skipped,
                        // while the rest of the directories are still listed.
                        e.printStackTrace();
                    }
                }
            }
            // An existing root with no usable subdirectories gives an empty array rather than
            // null.
            return list.toArray(new ChatListInfo[list.size()]);
        }
    }

    /**
     * 获取指定用户在聊天表单存储个数
     *
     * @param dir
     * @return
     */
    public static int getMsgCount(String dir, String chatuser) {
        // A null dir makes openDatabase return null and the method return 0; a missing directory
        // is created by openDatabase.
        synchronized (opraSyncObj) {
            SQLiteDatabase db = openDatabase(dir);
            if (db != null) {
                try {
                    Cursor cur;
                    if (chatuser != null) {
                        // The count is read directly from the table, so rows cursorToMsgs would
                        // drop for lacking a sender or time are still counted.
                        cur = db.rawQuery("select count(*) from msgs where user_id=?", new String[]{chatuser});
                    } else {
                        cur = db.rawQuery("select count(*) from msgs", null);
                    }
                    if (cur == null) {
                        return 0;
                    }

                    cur.moveToFirst();
                    int count = cur.getInt(0);
                    cur.close();
                    // Zero is returned both for an empty table and after any failure, so the two
                    // cases cannot be told apart.
                    return count;
                } catch (Exception e) {
                }
            }

            return 0;
        }
    }

    /**
     * 获取所有消息表单存储个数
     *
     * @param dir
     */
    public static int getMsgCount(String dir) {
        // Counts every row in the directory's database by passing a null user filter.
        return getMsgCount(dir, null);
    }

    /**
     * db批量添加msg
     *
     * @param msgs 消息组
     * @param dir  目录名字
     */
    public static boolean addMsgs(MQTTChatMsg[] msgs, String dir) {
        // Inserts a batch into dir's database inside one transaction, so the rows are committed
        // together.
        synchronized (opraSyncObj) {
        if (msgs == null || msgs.length == 0) {
            return false;
        }

        SQLiteDatabase db = openDatabase(dir);
        if (db == null) {
            return false;
        }

        // The column list has 22 entries and leaves out send_status and to_, so rows inserted here
        // hold NULL in those two columns.
        String strSql = "insert into msgs (msg_id,from_,peer,type,msg_own_type,user_id,read_status,sound_read_status,sender,time,extra,text_content,img_thumb,img_url,img_path,img_thumb_path,sound_url,sound_path,sound_length,video_url,video_path,sys_content) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        // One transaction around the loop avoids a separate commit for each insert.
        db.beginTransaction();
        try {
        for (int i = 0; i < msgs.length; i++) {
            MQTTChatMsg msg = msgs[i];
            // Messages lacking msg_id or sender are skipped without notice, and the method still
            // returns true.
            if (msg != null && !StrUtils.isEnpty(msg.msg_id) && !StrUtils.isEnpty(msg.sender)) {
                try {
                    // String.valueOf turns a null field into the text "null", so a message with a
                    // null peer is stored with peer "null"; the content fields use "" instead.
                    Object[] bindArgs = new Object[]{
                            String.valueOf(msg.msg_id),
                            String.valueOf(msg.from),
                            String.valueOf(msg.peer),
                            String.valueOf(msg.type),
                            String.valueOf(msg.owntype),
                            String.valueOf(msg.userId),
                            String.valueOf(msg.readStatus),
                            String.valueOf(msg.soundStatus),
                            String.valueOf(msg.sender),
                            String.valueOf(msg.time),
                            msg.extra,
                            StrUtils.isEnpty(msg.txt_content) ? "" : msg.txt_content,
                            StrUtils.isEnpty(msg.img_thumb) ? "" : msg.img_thumb,
                            StrUtils.isEnpty(msg.img_url) ? "" : msg.img_url,
                            StrUtils.isEnpty(msg.img_path) ? "" : msg.img_path,
                            StrUtils.isEnpty(msg.img_thumb_path) ? "" : msg.img_thumb_path,
                            StrUtils.isEnpty(msg.sound_url) ? "" : msg.sound_url,
                            StrUtils.isEnpty(msg.sound_path) ? "" : msg.sound_path,
                            String.valueOf(msg.soundLength),
                            StrUtils.isEnpty(msg.video_url) ? "" : msg.video_url,
                            StrUtils.isEnpty(msg.video_path) ? "" : msg.video_path,
                            StrUtils.isEnpty(msg.sys_content) ? "" : msg.sys_content};
                    db.execSQL(strSql, bindArgs);
                    // The directory's cache is reset after every inserted row, so the next
                    // getMsgs(dir) reloads from the database.
                    setMapMsgs(dir, null);
                } catch (SQLiteConstraintException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only if no other exception escaped the loop; an escaping exception skips this
        // and the transaction is rolled back.
        db.setTransactionSuccessful();
        } finally {
        // endTransaction in finally always closes the transaction, committing when marked
        // successful and rolling back otherwise.
        db.endTransaction();
        }
        return true;
        }
    }

    /**
     * db添加msg
     *
     * @param msg    消息
     * @param dir    目录名字
     * @param userId 用户id
     */
    public static long add(MQTTChatMsg msg, String dir, String userId) {
        // Writes one message into the database at dir/userId: an update when its local id is
        // known, nothing when its msg_id is already stored, an insert otherwise.
        synchronized (opraSyncObj) {

            if (StrUtils.isEnpty(dir) || StrUtils.isEnpty(userId)) {
                return -1L;
            }

            String path = dir + "/" + userId;
            File f = new File(path);
            // The database is opened only when the directory exists or can be created; otherwise
            // the method returns -1.
            if (f.exists() || f.mkdirs()) {
                SQLiteDatabase db = openDatabase(path);
                if (db != null) {
                    long count;
                    try {
                        ContentValues values = new ContentValues();
                        // 跟服务器有关
                        values.put("msg_id", msg.msg_id);
                        values.put("from_", msg.from);
                        values.put("peer", msg.peer);
                        values.put("sender", msg.sender);
                        values.put("time", msg.time);
                        values.put("to_", msg.to);
                        values.put("type", msg.type);
                        // 与我的消息有关
                        values.put("msg_own_type", msg.owntype);
                        values.put("user_id", msg.userId);
                        values.put("send_status", msg.sendStatus);
                        values.put("read_status", msg.readStatus);
                        values.put("sound_read_status", msg.soundStatus);
                        values.put("extra", msg.extra);
                        // 跟内容类型有关
                        if (msg.type.equals("text")) {
                            values.put("text_content", msg.txt_content);
                        }
                        if (msg.type.equals("draft")) {//草稿
                            values.put("text_content", msg.txt_content);
                        }
                        if (msg.type.equals("tips")) {
                            values.put("text_content", msg.txt_content);
                        }
                        // Image messages carry four values: remote URL and thumbnail plus the
                        // local paths of both.
                        if (msg.type.equals("image")) {
                            values.put("img_thumb", msg.img_thumb);
                            values.put("img_url", msg.img_url);
                            values.put("img_thumb_path", msg.img_thumb_path);
                            values.put("img_path", msg.img_path);
                        }

                        if (msg.type.equals("sound")) {
                            values.put("sound_url", msg.sound_url);
                            values.put("sound_path", msg.sound_path);
                            values.put("sound_length", msg.soundLength);
                        }
                        if (msg.type.equals("video")) {
                            values.put("video_url", msg.video_url);
                            values.put("video_path", msg.video_path);
                        }
                        // exist may load messages through getMsgs(path), which takes opraSyncObj
                        // again; Java monitors are reentrant, so this thread does not block on its
                        // own lock.
                        if (exist(path, msg.id)) {
                            // The result is the number of rows updated, which for a matching local
                            // id is 1.
                            count = db.update("msgs", values, "_id=?", new String[]{"" + msg.id});

                        } else if (exist(path, msg.msg_id)) {//防止收到的信息，是数据库已经存在的消息，
                            // A msg_id already seen in the cache or in the newest 1000 rows is not
                            // written again, and the caller gets -1.
                            count = -1;
                            PLog.out("msg_id exsit");

                        } else {
                            // insert returns the new row id, or -1 when SQLite rejects the row.
                            count = db.insert("msgs", null, values);
                        }
                        // 清空该目录的消息缓存
                        setMapMsgs(path, null);
                    } catch (Exception e) {
                        // Any exception, including a message whose type is null, ends with -1.
                        count = -1L;
                    }

                    return count;
                }
            }

            return -1L;
        }

    }

    /**
     * 更新消息为已读状态
     *
     * @param dir
     * @param userId
     * @return
     */
    public static boolean updateMsgToReaded(String dir, String userId) {
        // Marks the loaded messages of the database at dir/userId as read, one UPDATE per message
        // inside a single transaction.
        synchronized (opraSyncObj) {
            if (StrUtils.isEnpty(dir) || StrUtils.isEnpty(userId)) {
                return false;
            }

            String path = dir + "/" + userId;
            File f = new File(path);
            if (f.exists() || f.mkdirs()) {
                SQLiteDatabase db = openDatabase(path);
                if (db != null) {
                    // Only the cached array or the newest 1000 rows are marked, because that is
                    // what getMsgs(path) returns.
                    MQTTChatMsg[] msgs = getMsgs(path);// 优先从内存中获取消息
                    if (msgs == null || msgs.length == 0) {
                        // With nothing to mark the shared connection is closed, and the next
                        // openDatabase call sees it is not open and reopens it.
                        if (db.isOpen()) {
                            db.close();
                        }
                    } else {
                        // The transaction is started only when neither this nor another thread
                        // holds the database lock; otherwise the state is logged and false is
                        // returned.
                        if (!db.isDbLockedByOtherThreads() && !db.isDbLockedByCurrentThread()) {
                            db.beginTransaction();

                            for (int i = 0; i < msgs.length; ++i) {
                                MQTTChatMsg msg = msgs[i];
                                // Messages without msg_id or sender are skipped, matching the rule
                                // addMsgs uses when inserting.
                                if (msg != null && !StrUtils.isEnpty(msg.msg_id) && !StrUtils.isEnpty(msg.sender)) {

                                    // The local id is a number, so it is concatenated into the
                                    // statement without quotes.
                                    String strSql = "update msgs set read_status='1' where _id=" + msg.id;
                                    try {
                                        db.execSQL(strSql);
                                    } catch (SQLiteException e) {
                                        PLog.out(e.getMessage());
                                    }
                                }
                            }
                            db.setTransactionSuccessful();
                            db.endTransaction();
                            return true;
                        } else {
                            PLog.out("msgdb", "isDbLockedByOtherThreads: " + db.isDbLockedByOtherThreads() + "  isDbLockedByOtherThreads: " + db.isDbLockedByCurrentThread());
                        }
                    }
                }
            }
            return false;

        }
    }

    /**
     * 更新语音状态为已读
     *
     * @param msg
     * @param dir
     * @param userId
     * @return
     */
    public static boolean updateSoundMsgToReaded(MQTTChatMsg msg, String dir, String userId) {
        // Sets only the sound-read flag for one message in the database at dir/userId.
        synchronized (opraSyncObj) {

            // A sender is required even though the update itself does not use it.
            if (StrUtils.isEnpty(dir) || StrUtils.isEnpty(userId) || StrUtils.isEnpty(msg.sender)) {
                return false;
            }

            String path = dir + "/" + userId;
            File f = new File(path);
            // A missing directory returns false here and is not created.
            if (!f.exists()) {
                return false;
            }

            SQLiteDatabase db = openDatabase(path);
            if (db != null) {
                try {
                    ContentValues values = new ContentValues();
                    values.put("sound_read_status", 1);
                    // The local row id is used when set; otherwise the server msg_id identifies
                    // the row, and a message with neither is rejected.
                    if (msg.id != 0) {
                        db.update("msgs", values, "_id=?", new String[]{"" + msg.id});
                    } else if (!StrUtils.isEnpty(msg.msg_id)) {
                        db.update("msgs", values, "msg_id=?", new String[]{"" + msg.msg_id});
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    return false;
                }

                // The number of rows changed is not checked, so true is returned even when no row
                // matched.
                return true;
            }

            return false;
        }
    }

    /**
     * 更新消息
     *
     * @param msg    消息实体
     * @param dir    目录名字
     * @param userId 用户id
     * @return
     */
    public static boolean update(MQTTChatMsg msg, String dir, String userId) {
        // Overwrites the row whose _id equals msg.id with the message's fields; the row must
        // already exist.
        synchronized (opraSyncObj) {

            if (StrUtils.isEnpty(dir) || StrUtils.isEnpty(userId) || StrUtils.isEnpty(msg.sender)) {
                return false;
            }

            String path = dir + "/" + userId;
            File f = new File(path);
            if (f.exists() || f.mkdirs()) {
                // Logs the final path before the database is opened.
                Log.v("chatdb", "final--->" + path);
                SQLiteDatabase db = openDatabase(path);
                if (db != null) {
                    try {
                        ContentValues values = new ContentValues();
                        // 跟服务器有关
                        values.put("msg_id", msg.msg_id);
                        values.put("from_", msg.from);
                        values.put("peer", msg.peer);
                        values.put("sender", msg.sender);
                        values.put("time", msg.time);
                        values.put("to_", msg.to);
                        values.put("type", msg.type);
                        // 与我的消息有关
                        values.put("msg_own_type", msg.owntype);
                        values.put("user_id", msg.userId);
                        values.put("send_status", msg.sendStatus);
                        values.put("read_status", msg.readStatus);
                        values.put("sound_read_status", msg.soundStatus);
                        values.put("extra", msg.extra);
                        // 跟内容类型有关
                        if (msg.type.equals("text")) {
                            values.put("text_content", msg.txt_content);
                        }

                        if (msg.type.equals("image")) {
                            values.put("img_thumb", msg.img_thumb);
                            values.put("img_url", msg.img_url);
                            values.put("img_thumb_path", msg.img_thumb_path);
                            values.put("img_path", msg.img_path);
                        }

                        if (msg.type.equals("sound")) {
                            values.put("sound_url", msg.sound_url);
                            values.put("sound_path", msg.sound_path);
                            values.put("sound_length", msg.soundLength);
                        }

                        if (msg.type.equals("video")) {
                            values.put("video_url", msg.video_url);
                            values.put("video_path", msg.video_path);
                        }

                        // A msg.id that matches no row changes nothing, yet the method still
                        // returns true.
                        db.update("msgs", values, "_id=?", new String[]{"" + msg.id});
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }

                    return true;
                }
            }

            return false;
        }
    }

    /**
     * 更新消息数据组
     *
     * @param msgs 消息实体组
     * @param dir  目录名字
     * @return
     */
    public static boolean update(MQTTChatMsg[] msgs, String dir) {
        // This log runs before the null check and outside the lock.
        Log.v("chatdb", "dir--->" + dir);

        // Rewrites a batch of existing rows in dir's database inside one transaction, matching
        // each message by its local id.
        synchronized (opraSyncObj) {
            if (StrUtils.isEnpty(dir)) {
                return false;
            }
            if (msgs != null && msgs.length != 0) {
                File f = new File(dir);
                if (f.exists() || f.mkdirs()) {
                    SQLiteDatabase db = openDatabase(dir);
                    if (db != null) {
                        db.beginTransaction();

                        for (int i = 0; i < msgs.length; ++i) {
                            MQTTChatMsg msg = msgs[i];
                            // Only messages with a positive local id and a sender are written;
                            // others are skipped.
                            if (msg != null && msg.id > 0L && !StrUtils.isEnpty(msg.sender)) {
                                String indexstr = "";
                                if (StrUtils.isEnpty(msg.txt_content)) {
                                    indexstr = "";
                                } else {
                                    indexstr = msg.txt_content;
                                }

                                // Sets 23 columns by position; video_path is not among them, so it
                                // keeps whatever value is stored.
                                String strSql = "update msgs set msg_id=?,from_=?,peer=?,sender=?,time=?,to_=?,type=?,extra=?,msg_own_type=?,user_id=?,send_status=?,read_status=?,sound_read_status=?,text_content=?,img_url=?,img_thumb=?,img_path=?,img_thumb_path=?,sound_url=?,sound_path=?,sound_length=?,video_url=?,sys_content=? where _id=?";
                                // The bound values must stay in the same order as the columns in
                                // the statement, with msg.id last for the WHERE clause; text
                                // fields fall back to "" and the others store "null" when null.
                                Object[] bindArgs = new Object[]{
                                        StrUtils.isEnpty(msg.msg_id) ? "" : msg.msg_id,
                                        String.valueOf(msg.from),
                                        String.valueOf(msg.peer),
                                        String.valueOf(msg.sender),
                                        String.valueOf(msg.time),
                                        String.valueOf(msg.to),
                                        String.valueOf(msg.type),
                                        msg.extra,
                                        String.valueOf(msg.owntype),
                                        StrUtils.isEnpty(msg.userId) ? "" : msg.userId,
                                        String.valueOf(msg.sendStatus),
                                        String.valueOf(msg.readStatus),
                                        String.valueOf(msg.soundStatus),
                                        indexstr,
                                        StrUtils.isEnpty(msg.img_url) ? "" : msg.img_url,
                                        StrUtils.isEnpty(msg.img_thumb) ? "" : msg.img_thumb,
                                        StrUtils.isEnpty(msg.img_path) ? "" : msg.img_path,
                                        StrUtils.isEnpty(msg.img_thumb_path) ? "" : msg.img_thumb_path,
                                        StrUtils.isEnpty(msg.sound_url) ? "" : msg.sound_url,
                                        StrUtils.isEnpty(msg.sound_path) ? "" : msg.sound_path,
                                        String.valueOf(msg.soundLength),
                                        StrUtils.isEnpty(msg.video_url) ? "" : msg.video_url,
                                        StrUtils.isEnpty(msg.sys_content) ? "" : msg.sys_content,
                                        msg.id};

                                try {
                                    db.execSQL(strSql, bindArgs);
                                } catch (SQLiteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Commit happens after the loop; the cache reset that follows makes later
                        // reads reload the new values.
                        db.setTransactionSuccessful();
                        db.endTransaction();
                        // 清空该目录的消息缓存
                        setMapMsgs(dir, null);
                        // True means the batch ran, not that any row matched.
                        return true;
                    }
                }

                return false;
            }

            return false;
        }
    }

    /**
     * File.delete removes a directory only when it is empty, so this returns false while msgs.db
     * is still inside it.
     */
    public static boolean deleteDbFile(String dir, String userId) {
        if (!StrUtils.isEnpty(dir) && !StrUtils.isEnpty(userId)) {
            File f = new File(dir + "/" + userId);
            if (f.exists() && f.isDirectory()) {
                return f.delete();
            }
        }

        return false;
    }

    /**
     * 根据用户id删除消息
     * @param userid
     * @param dir
     * @return
     */
    public static boolean deleteByUserId(String userid, String dir) {
        // dir is the database directory itself here, not a root to join with a user id.
        synchronized (opraSyncObj) {

            if (dir == null || userid == null) {
                return false;
            }

            File f = new File(dir);
            // An absent path or a plain file returns false without creating anything.
            if (!f.exists() || !f.isDirectory()) {
                return false;
            }

            SQLiteDatabase db = openDatabase(dir);
            if (db != null) {
                try {
                    // Removes every row with that user id; the count of deleted rows is not
                    // checked, so true is returned even when none matched.
                    db.delete(MSGSTABLE, "user_id=?", new String[]{userid});
                    // 清空该目录的消息缓存
                    setMapMsgs(dir, null);
                } catch (Exception e) {
                    return false;
                }

                return true;
            }

            return false;

        }
    }

    /**
     * 根据消息id删除消息
     * @param msg
     * @param dir
     * @return
     */
    public static boolean delete(MQTTChatMsg msg, String dir) {
        // Deletes by server msg_id, so a message stored without one cannot be removed through this
        // method.
        synchronized (opraSyncObj) {

            if (dir == null) {
                return false;
            }

            File f = new File(dir);
            // A null message or a null msg_id is rejected before the directory is checked.
            if (msg == null) {
                return false;
            } else if (msg.msg_id == null) {
                return false;
            } else if (f.exists() && f.isDirectory()) {
                SQLiteDatabase db = openDatabase(dir);
                if (db != null) {
                    try {
                        db.delete(MSGSTABLE, "msg_id=?", new String[]{msg.msg_id});
                        setMapMsgs(dir, null);
                    } catch (Exception e) {
                        return false;
                    }

                    return true;
                }

                return false;
            }
            return false;
        }
    }

    /**
     * Same deletion by msg_id, taking the id string directly; empty ids and directories are
     * rejected.
     */
    public static boolean delete(String msgId, String dir) {
        synchronized (opraSyncObj) {

            if (StrUtils.isEnpty(msgId) || StrUtils.isEnpty(dir)) {
                return false;
            }
            File f = new File(dir);
            if (!f.exists() || !f.isDirectory()) {
                return false;
            } else {
                SQLiteDatabase db = openDatabase(dir);
                if (db != null) {
                    try {
                        db.delete(MSGSTABLE, "msg_id=?", new String[]{msgId});
                        // 清空该目录的消息缓存
                        setMapMsgs(dir, null);
                    } catch (Exception e) {
                        return false;
                    }

                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Checks a local row id against the cached messages, loading and caching them from the
     * database when the cache is empty.
     */
    public static boolean exist(String dir, long id) {
        // Autoincrement ids start at 1, so zero or negative ids never count as existing.
        if (id <= 0L) {
            return false;
        } else {
            // The cache is tried first; on a miss getMsgs(dir) reads the newest 1000 rows and
            // caches them.
            MQTTChatMsg[] msgs = getMapMsgs(dir);
            if (msgs == null) {
                msgs = getMsgs(dir);
            }
            if (msgs == null) {
                return false;
            }

            for (int i = 0; i < msgs.length; ++i) {
                if (msgs[i].id != 0 && msgs[i].id == id) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Same lookup, matching on the server msg_id instead of the local row id.
     */
    public static boolean exist(String dir, String msgId) {
        if (StrUtils.isEnpty(msgId)) {
            return false;
        } else {
            MQTTChatMsg[] msgs = getMapMsgs(dir);
            if (msgs == null) {
                msgs = getMsgs(dir);
            }

            if (msgs == null) {
                return false;
            }

            for (int i = 0; i < msgs.length; ++i) {
                // Messages with an empty msg_id are skipped, so an empty search id never matches.
                if (!StrUtils.isEnpty(msgs[i].msg_id) && msgs[i].msg_id.equals(msgId)) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * 根据目录名称清空db数据
     * @param dir
     * @return
     */
    public static boolean clear(String dir) {
        // Deletes every row in dir's database, leaving the table and file in place.
        synchronized (opraSyncObj) {

            if (dir == null) {
                return false;
            }

            boolean result;
            File f = new File(dir);
            if (f.exists() && f.isDirectory()) {
                SQLiteDatabase db = openDatabase(dir);
                if (db == null) {
                    return false;
                }

                try {
                    // A null WHERE clause makes delete remove every row.
                    db.delete(MSGSTABLE, null, null);
                    result = true;
                } catch (Exception e) {
                    return false;
                } finally {
                    // Runs on success and on failure; it registers the directory for deletion when
                    // the VM exits.
                    f.deleteOnExit();
                }

                return result;
            }

            return false;
        }
    }

    /**
     * 获取目录下的全部消息，优先从缓存中取
     *
     * @param dir 目录
     * @return
     */
    public static MQTTChatMsg[] getMsgs(String dir) {
        // Returns all messages of a directory, serving them from the cache when present and
        // filling the cache on a miss.
        synchronized (opraSyncObj) {

            if (dir == null) {
                return null;
            }

            File f = new File(dir);
            if (!f.exists()) {
                if (!f.mkdirs()) {
                    return null;
                }
            }
            // The cache lock is taken while opraSyncObj is already held, keeping one order for the
            // two locks.
            synchronized (sCacheSyncObj) {
                if (getMapMsgs(dir) != null) {
                    return getMapMsgs(dir);
                }
                // Start 0 and count 1000 select the newest 1000 rows; with 1500 rows the limit is
                // "500,1000".
                MQTTChatMsg[] msgs = MQTTChatMsgDb.getMsgs(dir, null, 0, 1000);
                // An empty result is not cached, so every later call queries the database again
                // until rows exist.
                if (msgs != null) {
                    // 缓存该目录下的全部消息
                    setMapMsgs(dir, msgs);
                    return msgs;
                }

                return null;
            }

        }
    }

    /**
     * Linear search by exact directory string; a pair whose array was cleared returns null, the
     * same as no pair.
     */
    private static MQTTChatMsg[] getMapMsgs(String dir) {
        synchronized (sCacheSyncObj) {
            for (CachePair p : sCacheMsgs) {
                if (p.key.equals(dir)) {
                    return p.msgs;
                }
            }
        }
        return null;
    }

    /**
     * 设置目录对应的消息缓存，传null清空缓存
     */
    public static void setMapMsgs(String dir, MQTTChatMsg[] msgs) {
        // Replaces the array of an existing pair or appends a new pair; passing null keeps the
        // pair but clears its array.
        synchronized (sCacheSyncObj) {
            boolean bExisted = false;
            for (CachePair p : sCacheMsgs) {
                if (p.key.equals(dir)) {
                    p.msgs = msgs;
                    bExisted = true;
                    break;
                }
            }
            if (!bExisted) {
                sCacheMsgs.add(new CachePair(dir, msgs));
            }
        }

    }

    /**
     * Joins the strings with commas, for example {"a", "b"} gives "a,b"; a null or empty array
     * gives "" and a null element becomes "null".
     */
    public static String stringArrayToString(String[] in) {
        String out = "";
        if (in != null) {
            for (int i = 0; i < in.length; ++i) {
                if (i > 0) {
                    out = out + ",";
                }
                out = out + in[i];
            }
        }

        return out;
    }

    /**
     * Maps each row to a message by column name, so results from select * work whatever order the
     * columns have, including columns appended later by ALTER TABLE.
     */
    private static ArrayList<MQTTChatMsg> cursorToMsgs(Cursor cur) {
        ArrayList<MQTTChatMsg> list = new ArrayList<>();
        // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop does not run
        // and an empty list is returned.
        cur.moveToFirst();


        // Columns missing from the result leave the message's matching fields at their defaults.
        int colcount = cur.getColumnCount();

        while (!cur.isAfterLast()) {
            MQTTChatMsg msg = new MQTTChatMsg();

            for (int colomn = 0; colomn < colcount; ++colomn) {
                String name = cur.getColumnName(colomn);
                if (name.equals("_id")) {
                    // The local row id is read as an int.
                    msg.id = cur.getInt(colomn);
                }

                if (name.equals("msg_id")) {
                    msg.msg_id = cur.getString(colomn);
                }

                if (name.equals("from_")) {
                    msg.from = cur.getString(colomn);
                }

                if (name.equals("peer")) {
                    msg.peer = cur.getString(colomn);
                }

                if (name.equals("sender")) {
                    msg.sender = cur.getString(colomn);
                }

                if (name.equals("time")) {
                    msg.time = cur.getLong(colomn);
                }

                if (name.equals("to_")) {
                    msg.to = cur.getString(colomn);
                }

                if (name.equals("type")) {
                    msg.type = cur.getString(colomn);
                }
                if (name.equals("extra")) {
                    msg.extra = cur.getString(colomn);
                }

                if (name.equals("text_content")) {
                    msg.txt_content = cur.getString(colomn);
                }

                if (name.equals("img_url")) {
                    msg.img_url = cur.getString(colomn);
                }
                if (name.equals("img_thumb")) {
                    msg.img_thumb = cur.getString(colomn);
                }

                if (name.equals("img_thumb_path")) {
                    msg.img_thumb_path = cur.getString(colomn);
                }
                if (name.equals("img_path")) {
                    msg.img_path = cur.getString(colomn);
                }

                if (name.equals("sound_url")) {
                    msg.sound_url = cur.getString(colomn);
                }
                if (name.equals("sound_path")) {
                    msg.sound_path = cur.getString(colomn);
                }
                if (name.equals("sound_length")) {
                    // Sound length is read as an int from the integer column.
                    msg.soundLength = cur.getInt(colomn);
                }

                if (name.equals("video_url")) {
                    msg.video_url = cur.getString(colomn);
                }
                if (name.equals("video_path")) {
                    msg.video_path = cur.getString(colomn);
                }

                if (name.equals("sys_content")) {
                    msg.sys_content = cur.getString(colomn);
                }

                if (name.equals("msg_own_type")) {
                    msg.owntype = cur.getInt(colomn);
                }
                if (name.equals("user_id")) {
                    msg.userId = cur.getString(colomn);
                }
                if (name.equals("send_status")) {
                    msg.sendStatus = cur.getInt(colomn);
                }
                if (name.equals("read_status")) {
                    msg.readStatus = cur.getInt(colomn);
                }
                if (name.equals("sound_read_status")) {
                    msg.soundStatus = cur.getInt(colomn);
                }

            }

            // 跳过没有发送者或时间的无效消息
            if (!StrUtils.isEnpty(msg.sender) && msg.time > 0) {
                // Only messages with a sender and a positive time are kept.
                list.add(msg);
            }

            cur.moveToNext();
        }

        return list;
    }

    /**
     * Returns the shared connection for dir, reusing it when dir is the current directory and the
     * connection is still open, and otherwise closing it and opening dir/msgs.db.
     */
    private static SQLiteDatabase openDatabase(String dir) {
        if (dir == null) {
            return null;
        } else {
            File f = new File(dir);
            // The directory is created if needed, because openOrCreateDatabase does not create
            // parent folders.
            if (!f.exists()) {
                if (!f.mkdirs()) {
                    return null;
                }
            }

            // Reuse needs the same directory string and an open connection; a connection closed
            // elsewhere, as updateMsgToReaded does, forces a reopen.
            if (sCurrentDir != null && sCurrentDir.equals(dir) && sDatabase != null && sDatabase.isOpen()) {
                return sDatabase;
            } else {

                try {
                    // Closing the previous connection ends any cursors still open on it, which is
                    // why callers hold opraSyncObj around their queries.
                    if (sDatabase != null && sDatabase.isOpen()) {
                        sDatabase.close();
                    }

                    // Cleared before opening, so a failed open leaves no stale connection and the
                    // next call tries again.
                    sDatabase = null;

                    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/" + DBNAME, null);
                    // Creates the full current schema for a new file; an older file keeps its
                    // table, and the checks below add whatever columns it lacks.
                    db.execSQL("CREATE TABLE IF NOT EXISTS msgs(_id INTEGER PRIMARY KEY AUTOINCREMENT , msg_id varchar , from_ varchar, peer varchar, sender varchar, time integer, to_ varchar, type integer, extra varchar,msg_own_type varchar, user_id varchar, send_status integer, read_status integer, sound_read_status integer, text_content varchar, img_url varchar, img_thumb varchar, img_path varchar, img_thumb_path varchar, sound_url varchar, sound_path varchar, sound_length integer, video_url varchar, video_path varchar, sys_content varchar )");
                    // The query is used only to read the column names; the cursor is closed before
                    // any ALTER runs.
                    Cursor cur = db.query(MSGSTABLE, null, null, null, null, null, null);
                    String Sfields = "";
                    String[] fields = cur.getColumnNames();
                    cur.close();
                    if (fields != null) {
                        for (int i = 0; i < fields.length; ++i) {
                            // Builds a comma-joined list such as "_id,msg_id,from_," that each
                            // column constant is then searched for.
                            Sfields = Sfields + fields[i] + ",";
                        }
                    }

                    // 旧版本的表缺少字段时补上
                    if (!Sfields.contains(FIELD_ID)) {
                        // Reached only when no column name contains "_id"; msg_id and user_id also
                        // contain it, so a table holding either skips this step.
                        db.execSQL("ALTER TABLE msgs ADD _id integer");
                    }

                    if (!Sfields.contains(FIELD_MSG_ID)) {
                        db.execSQL("ALTER TABLE msgs ADD msg_id varchar");
                    }

                    if (!Sfields.contains(FIELD_FROM)) {
                        db.execSQL("ALTER TABLE msgs ADD from_ varchar");
                    }

                    if (!Sfields.contains(FIELD_PEER)) {
                        db.execSQL("ALTER TABLE msgs ADD peer varchar");
                    }

                    if (!Sfields.contains(FIELD_SENDER)) {

                        db.execSQL("ALTER TABLE msgs ADD sender varchar");
                    }

                    if (!Sfields.contains(FIELD_TIME)) {
                        db.execSQL("ALTER TABLE msgs ADD time integer");
                    }

                    if (!Sfields.contains(FIELD_TO)) {
                        db.execSQL("ALTER TABLE msgs ADD to_ varchar");
                    }

                    if (!Sfields.contains(FIELD_TYPE)) {
                        db.execSQL("ALTER TABLE msgs ADD type integer");
                    }
                    if (!Sfields.contains(FIELD_EXTRA)) {
                        db.execSQL("ALTER TABLE msgs ADD extra varchar");
                    }
                    if (!Sfields.contains(FIELD_MSG_OWN_TYPE)) {
                        db.execSQL("ALTER TABLE msgs ADD msg_own_type varchar");
                    }

                    if (!Sfields.contains(FIELD_USERID)) {
                        db.execSQL("ALTER TABLE msgs ADD user_id varchar");
                    }

                    if (!Sfields.contains(FIELD_SEND_STATUS)) {
                        db.execSQL("ALTER TABLE msgs ADD send_status integer");
                    }

                    if (!Sfields.contains(FIELD_READ_STATUS)) {
                        db.execSQL("ALTER TABLE msgs ADD read_status integer");
                    }

                    if (!Sfields.contains(FIELD_SOUND_READ_STATUS)) {
                        db.execSQL("ALTER TABLE msgs ADD sound_read_status integer");
                    }

                    if (!Sfields.contains(FIELD_MSG_TEXT_CONTENT)) {
                        db.execSQL("ALTER TABLE msgs ADD text_content varchar");
                    }

                    if (!Sfields.contains(FIELD_MSG_IMG_URL)) {
                        db.execSQL("ALTER TABLE msgs ADD img_url varchar");
                    }

                    if (!Sfields.contains(FIELD_MSG_IMG_THUMB)) {
                        db.execSQL("ALTER TABLE msgs ADD img_thumb varchar");
                    }

                    if (!Sfields.contains(FIELD_MSG_IMG_PATH)) {
                        db.execSQL("ALTER TABLE msgs ADD img_path varchar");
                    }

                    if (!Sfields.contains(FIELD_MSG_IMG_THUMB_PATH)) {
                        db.execSQL("ALTER TABLE msgs ADD img_thumb_path varchar");
                    }

                    if (!Sfields.contains(FIELD_MSG_SOUND_URL)) {
                        db.execSQL("ALTER TABLE msgs ADD sound_url varchar");
                    }

                    if (!Sfields.contains(FIELD_MSG_SOUND_PATH)) {
                        db.execSQL("ALTER TABLE msgs ADD sound_path varchar");
                    }

                    if (!Sfields.contains(FIELD_MSG_SOUND_LENGTH)) {
                        db.execSQL("ALTER TABLE msgs ADD sound_length integer");
                    }

                    if (!Sfields.contains(FIELD_MSG_VIDEO_URL)) {
                        db.execSQL("ALTER TABLE msgs ADD video_url varchar");
                    }

                    if (!Sfields.contains(FIELD_MSG_VIDEO_PATH)) {
                        db.execSQL("ALTER TABLE msgs ADD video_path varchar");
                    }

                    if (!Sfields.contains(FIELD_MSG_SYS_CONTENT)) {
                        db.execSQL("ALTER TABLE msgs ADD sys_content varchar");
                    }

                    // The connection and its directory are recorded only after the schema work
                    // succeeds, so later calls for the same directory reuse it.
                    sDatabase = db;
                    sCurrentDir = dir;
                    return sDatabase;
                } catch (Exception e) {
                    // Any failure while opening or upgrading is printed and null is returned,
                    // which callers treat as a failed read or write.
                    System.out.println("" + e.getMessage());
                    return null;
                }
            }
        }
    }

}
