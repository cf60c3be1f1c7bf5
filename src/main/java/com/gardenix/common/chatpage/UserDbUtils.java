/*
 * Stores two lists of user entries in a SQLite file under a caller-given directory, one in table
 * "yue" and one in table "follow", and reads them back as SortItemInfo objects. Every public
 * method goes through openDatabase, which keeps one open handle and the directory it belongs to in
 * static fields, so asking for a different directory closes the old handle and opens a new one.
 * Writes replace a table wholesale: clearDb deletes every row, then the list is inserted inside
 * one transaction. Reads map each row by column name and drop rows without an id. Reading the
 * follow table also caches the result per directory in followUserMap, and a follow write removes
 * that directory's entry.
 */
package com.gardenix.common.chatpage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserDbUtils {

    /**
     * Both tables use the same five varchar column names, so the YUE and FOLLOW field constants
     * hold equal strings.
     */
    public static final String DBNAME = "friend_list.db";
    public static final String TABLE_YUE = "yue";
    public static final String FIELD_YUE_USERID = "userid";
    public static final String FIELD_YUE_USERNAME = "username";
    public static final String FIELD_YUE_MSGINFO = "info";
    public static final String FIELD_YUE_ROLE = "role";
    public static final String FIELD_YUE_ICONURLS = "iconurls";

    public static final String TABLE_FOLLOW = "follow";
    public static final String FIELD_FOLLOW_USERID = "userid";
    public static final String FIELD_FOLLOW_USERNAME = "username";
    public static final String FIELD_FOLLOW_MSGINFO = "info";
    public static final String FIELD_FOLLOW_ROLE = "role";
    public static final String FIELD_FOLLOW_ICONURLS = "iconurls";

    /**
     * Directory whose database sDatabase belongs to; the two are set together after a successful
     * open.
     */
    private static String sCurrentDir;
    private static SQLiteDatabase sDatabase;

    /**
     * Last follow list read per directory, keyed by the dir string exactly as passed in.
     */
    private static HashMap<String, ArrayList<SortItemInfo>> followUserMap = new HashMap<>();

    /**
     * Returns the shared handle for dir, creating the directory and friend_list.db inside it as
     * needed. Returns null when dir is null, the directory can't be made, or opening throws.
     */
    private static SQLiteDatabase openDatabase(String dir) {
        if (dir == null) {
            return null;
        }

        {
            File file = new File(dir);
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    return null;
                }
            }
        }


        // Reuse only when the same directory is asked for again; for example, a call with "/a"
        // then "/b" closes the "/a" handle, and a later "/a" opens the file again.
        if (sCurrentDir != null && sCurrentDir.equals(dir) && sDatabase != null) {
            return sDatabase;
        }

        SQLiteDatabase db = null;
        try {
            if (sDatabase != null && sDatabase.isOpen()) {
                sDatabase.close();
            }

            // Cleared before opening so that if opening throws, the closed handle is not kept.
            // Then sDatabase stays null, the check above fails on the next call, and opening is
            // tried again.
            sDatabase = null;
            db = SQLiteDatabase.openOrCreateDatabase(dir + "/" + DBNAME, null);
            // Runs on every fresh open, so a file created with fewer columns gains the missing
            // ones before any read or write.
            createTables(db);
            if (db != null) {
                sDatabase = db;
                sCurrentDir = dir;
            }
        } catch (Exception e) {
            System.out.println("" + e.getMessage());
            db = null;
        }

        return db;
    }

    /**
     * Creates each table with five varchar columns if absent. It then reads the table's column
     * names from a query's cursor and adds any of the five that are missing with ALTER TABLE.
     */
    private static void createTables(SQLiteDatabase db) {
        if (db == null) {
            return;
        }

        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_YUE + "("
                + FIELD_YUE_USERID + " varchar"
                + ", " + FIELD_YUE_USERNAME + " varchar"
                + ", " + FIELD_YUE_MSGINFO + " varchar"
                + ", " + FIELD_YUE_ROLE + " varchar"
                + ", " + FIELD_YUE_ICONURLS + " varchar"
                + " )";

        db.execSQL(sql);

        // add fields what created after first creating table
        if (db != null) {
            Cursor cursor = db.query(TABLE_YUE, null, null, null, null, null,  null);
            String[] fields = cursor.getColumnNames();
            // Names are joined as text, e.g. "userid,username,", and each check below is a
            // substring test on that text, not an exact name match.
            String sFields = "";
            cursor.close();
            if (fields != null) {
                for (int i = 0; i < fields.length; i++) {
                    sFields += fields[i] + ",";
                }
            }

            if (sFields.contains(FIELD_YUE_USERID) == false) {
                db.execSQL("ALTER TABLE " + TABLE_YUE + " ADD " + FIELD_YUE_USERID + " varchar");
            }

            if (sFields.contains(FIELD_YUE_USERNAME) == false) {
                db.execSQL("ALTER TABLE " + TABLE_YUE + " ADD " + FIELD_YUE_USERNAME + " varchar");
            }

            if (sFields.contains(FIELD_YUE_MSGINFO) == false) {
                db.execSQL("ALTER TABLE " + TABLE_YUE + " ADD " + FIELD_YUE_MSGINFO + " varchar");
            }

            if (sFields.contains(FIELD_YUE_ICONURLS) == false) {
                db.execSQL("ALTER TABLE " + TABLE_YUE + " ADD " + FIELD_YUE_ICONURLS + " varchar");
            }


            if (sFields.contains(FIELD_YUE_ROLE) == false) {
                db.execSQL("ALTER TABLE " + TABLE_YUE + " ADD " + FIELD_YUE_ROLE + " varchar");
            }

        }




        // The follow table gets the same layout and the same missing-column pass as the yue table.
        sql = "CREATE TABLE IF NOT EXISTS " + TABLE_FOLLOW + "("
                + FIELD_FOLLOW_USERID + " varchar"
                + ", " + FIELD_FOLLOW_USERNAME + " varchar"
                + ", " + FIELD_FOLLOW_MSGINFO + " varchar"
                + ", " + FIELD_FOLLOW_ROLE + " varchar"
                + ", " + FIELD_FOLLOW_ICONURLS + " varchar"
                + " )";

        db.execSQL(sql);

        // add fields what created after first creating table
        if (db != null) {
            Cursor cursor = db.query(TABLE_FOLLOW, null, null, null, null, null,  null);
            String[] fields = cursor.getColumnNames();
            String sFields = "";
            cursor.close();
            if (fields != null) {
                for (int i = 0; i < fields.length; i++) {
                    sFields += fields[i] + ",";
                }
            }

            if (sFields.contains(FIELD_YUE_USERID) == false) {
                db.execSQL("ALTER TABLE " + TABLE_FOLLOW + " ADD " + FIELD_YUE_USERID + " varchar");
            }

            if (sFields.contains(FIELD_YUE_USERNAME) == false) {
                db.execSQL("ALTER TABLE " + TABLE_FOLLOW + " ADD " + FIELD_YUE_USERNAME + " varchar");
            }

            if (sFields.contains(FIELD_YUE_MSGINFO) == false) {
                db.execSQL("ALTER TABLE " + TABLE_FOLLOW + " ADD " + FIELD_YUE_MSGINFO + " varchar");
            }

            if (sFields.contains(FIELD_YUE_ICONURLS) == false) {
                db.execSQL("ALTER TABLE " + TABLE_FOLLOW + " ADD " + FIELD_YUE_ICONURLS + " varchar");
            }


            if (sFields.contains(FIELD_YUE_ROLE) == false) {
                db.execSQL("ALTER TABLE " + TABLE_FOLLOW + " ADD " + FIELD_YUE_ROLE + " varchar");
            }

        }
    }


    /**
     * Returns every yue row as a list, possibly empty. The query has no filter. Returns null when
     * dir is null, the directory can't be created, or the database can't be opened.
     */
    public static ArrayList<SortItemInfo> getYueUserList(String dir, String fanUid) {
        if (dir == null) {
            return null;
        }

        ArrayList<SortItemInfo> msgs = null;
        {
            File file = new File(dir);
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    return null;
                }
            }
        }
        {
            SQLiteDatabase db = openDatabase(dir);
            if (db == null) {
                return null;
            }

            // openDatabase hands back the same object for the same directory, so locking on it
            // makes reads and writes on that handle take turns.
            synchronized (db) {
                Cursor cursor = db.query(TABLE_YUE, null, null, null, null, null,  null, null);
                if (cursor != null) {
                    msgs = cursorYueToMsgs(cursor);
                    cursor.close();
                }
            }
        }

        return msgs;
    }

    /**
     * Replaces the whole yue table with msgs. Returns false for a null dir or list or when opening
     * fails; otherwise true, even if some entries were skipped.
     */
    public static boolean addYueUserList(String dir, List<SortItemInfo> msgs) {
        if (dir == null || msgs == null) {
            return false;
        }

        // Rows are deleted before the insert transaction begins, so an empty list leaves the table
        // empty.
        clearDb(dir, TABLE_YUE);

        SQLiteDatabase db = openDatabase(dir);
        if (db == null) {
            return false;
        }

        String sql = "insert into " + TABLE_YUE + " ("
                + FIELD_YUE_USERID + "," + FIELD_YUE_USERNAME + "," + FIELD_YUE_MSGINFO + "," + FIELD_YUE_ROLE + "," + FIELD_YUE_ICONURLS + ") values (?,?,?,?,?)";

        synchronized (db) {
            db.beginTransaction();

            for (int i = 0; i < msgs.size(); ++i) {
                SortItemInfo msg = msgs.get(i);
                // Entries with a null or empty id are not stored; the read side drops such rows as
                // well.
                if (msg == null || msg.id == null || msg.id.length() == 0) {
                    continue;
                }

                // String.valueOf turns a null name or msg into the text "null", while a null role
                // or icon URL is stored as an empty string.
                db.execSQL(sql, new Object[]{
                        msg.id,
                        String.valueOf(msg.name),
                        String.valueOf(msg.msg),
                        msg.role == null ? "" : msg.role,
                        msg.iconUrl == null ? "" : msg.iconUrl
                });
            }

            // Marking success before endTransaction commits all inserted rows together.
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        return true;
    }


    /**
     * Same as getYueUserList but reads the follow table and also caches the returned list for dir.
     */
    public static ArrayList<SortItemInfo> getFollowUserList(String dir, String fanUid) {
        if (dir == null) {
            return null;
        }

        ArrayList<SortItemInfo> msgs = null;

        {
            File file = new File(dir);
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    return null;
                }
            }
        }
        {
            SQLiteDatabase db = openDatabase(dir);
            if (db == null) {
                return null;
            }

            synchronized (db) {
                Cursor cursor = db.query(TABLE_FOLLOW, null, null, null, null, null,  null, null);
                if (cursor != null) {
                    msgs = cursorFollowToMsgs(cursor);
                    cursor.close();

                    // Cached only when a cursor came back; a failed open returns earlier and
                    // leaves the cache as it was.
                    followUserMap.put(dir, msgs);
                }
            }
        }

        return msgs;
    }

    /**
     * Replaces the whole follow table with msgs. The return values follow the same rules as
     * addYueUserList.
     */
    public static boolean addFollowUserList(String dir, List<SortItemInfo> msgs) {
        if (dir == null || msgs == null) {
            return false;
        }

        clearDb(dir, TABLE_FOLLOW);

        // The cached list for dir no longer matches the table being rewritten, so it is removed
        // until the next read.
        if (followUserMap.containsKey(dir)) {
            followUserMap.remove(dir);
        }

        SQLiteDatabase db = openDatabase(dir);
        if (db == null) {
            return false;
        }

        String sql = "insert into " + TABLE_FOLLOW + " ("
                + FIELD_FOLLOW_USERID + "," + FIELD_FOLLOW_USERNAME + "," + FIELD_FOLLOW_MSGINFO + "," + FIELD_FOLLOW_ROLE + "," + FIELD_FOLLOW_ICONURLS + ") values (?,?,?,?,?)";

        synchronized (db) {
            db.beginTransaction();

            for (int i = 0; i < msgs.size(); ++i) {
                SortItemInfo msg = msgs.get(i);
                if (msg == null || msg.id == null || msg.id.length() == 0) {
                    continue;
                }

                db.execSQL(sql, new Object[]{
                        msg.id,
                        String.valueOf(msg.name),
                        String.valueOf(msg.msg),
                        msg.role == null ? "" : msg.role,
                        msg.iconUrl == null ? "" : msg.iconUrl
                });
            }

            db.setTransactionSuccessful();
            db.endTransaction();
        }

        return true;
    }

    /**
     * Walks the cursor from the first row until after the last. Columns are matched by name, so
     * their order in the table does not matter, and unknown columns are ignored. For an empty
     * cursor, moveToFirst leaves it after the last row, so the loop never runs and an empty list
     * is returned.
     */
    private static ArrayList<SortItemInfo> cursorYueToMsgs(Cursor cursor) {
        ArrayList<SortItemInfo> msgs = new ArrayList<SortItemInfo>();
        cursor.moveToFirst();

        int columnCount = cursor.getColumnCount();
        while (cursor.isAfterLast() == false) {
            SortItemInfo msg = new SortItemInfo();
            for (int i = 0; i < columnCount; ++i) {
                String name = cursor.getColumnName(i);
                if (name.equals(FIELD_YUE_USERID)) {
                    msg.id = cursor.getString(i);
                } else if (name.equals(FIELD_YUE_USERNAME)) {
                    msg.name = cursor.getString(i);
                } else if (name.equals(FIELD_YUE_MSGINFO)) {
                    msg.msg = cursor.getString(i);
                } else if (name.equals(FIELD_YUE_ICONURLS)) {
                    msg.iconUrl = cursor.getString(i);
                } else if (name.equals(FIELD_YUE_ROLE)) {
                    msg.role = cursor.getString(i);
                }
            }

            // Rows with a null or empty userid are left out of the result.
            if (msg.id != null && msg.id.length() > 0 && msg != null) {
                msgs.add(msg);
            }

            cursor.moveToNext();
        }
        return msgs;
    }

    /**
     * Same mapping as cursorYueToMsgs, using the follow column constants.
     */
    private static ArrayList<SortItemInfo> cursorFollowToMsgs(Cursor cursor) {
        ArrayList<SortItemInfo> msgs = new ArrayList<SortItemInfo>();
        cursor.moveToFirst();

        int columnCount = cursor.getColumnCount();
        while (cursor.isAfterLast() == false) {
            SortItemInfo msg = new SortItemInfo();
            for (int i = 0; i < columnCount; ++i) {
                String name = cursor.getColumnName(i);
                if (name.equals(FIELD_FOLLOW_USERID)) {
                    msg.id = cursor.getString(i);
                } else if (name.equals(FIELD_FOLLOW_USERNAME)) {
                    msg.name = cursor.getString(i);
                } else if (name.equals(FIELD_FOLLOW_MSGINFO)) {
                    msg.msg = cursor.getString(i);
                } else if (name.equals(FIELD_FOLLOW_ICONURLS)) {
                    msg.iconUrl = cursor.getString(i);
                } else if (name.equals(FIELD_FOLLOW_ROLE)) {
                    msg.role = cursor.getString(i);
                }
            }

            if (msg.id != null && msg.id.length() > 0 && msg != null) {
                msgs.add(msg);
            }

            cursor.moveToNext();
        }
        return msgs;
    }

    /**
     * Deletes all rows of tableName, since the where clause is null. Does nothing when dir or
     * tableName is null or the database can't be opened.
     */
    private static void clearDb(String dir, String tableName) {
        if (dir == null || tableName == null) {
            return;
        }

        SQLiteDatabase db = openDatabase(dir);
        if (db == null) {
            return;
        }

        db.delete(tableName, null, null);
    }
}
