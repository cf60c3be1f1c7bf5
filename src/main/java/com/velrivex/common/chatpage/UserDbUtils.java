/*
 * Keeps two lists of chat users, stored in the tables yue and follow, in a SQLite file under a
 * directory the caller supplies. All database access goes through one static connection.
 * openDatabase reopens it only when a different directory is asked for, closing the previous one,
 * and makes sure both tables have their five text columns. Each add method empties its table and
 * then rewrites the whole list in one transaction. Each get method reads every row back into
 * SortItemInfo objects and skips rows without an id. The follow list read for a directory is also
 * kept in a map, and the follow add method drops that entry.
 */
package com.velrivex.common.chatpage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserDbUtils {
    /**
     * Connection for the directory held in sCurrentDir; openDatabase replaces it whenever it is
     * called with a different directory.
     */
    private static SQLiteDatabase sDatabase;    
    private static String sCurrentDir;

    public final static String DBNAME            = "friend_list.db";
    
    public final static String TABLE_YUE          = "yue";
    
    public final static String FIELD_YUE_USERID   = "userid";
    public final static String FIELD_YUE_USERNAME = "username";
    public final static String FIELD_YUE_MSGINFO  = "info";
    public final static String FIELD_YUE_ICONURLS  = "iconurls";
    public final static String FIELD_YUE_ROLE  = "role";
    
    public final static String TABLE_FOLLOW          = "follow";
    
    public final static String FIELD_FOLLOW_USERID   = "userid";
    public final static String FIELD_FOLLOW_USERNAME = "username";
    public final static String FIELD_FOLLOW_MSGINFO  = "info";
    public final static String FIELD_FOLLOW_ICONURLS  = "iconurls";
    public final static String FIELD_FOLLOW_ROLE  = "role";
    
    /**
     * Last list read from the follow table, keyed by directory; getFollowUserList stores into it
     * and addFollowUserList removes the directory's entry.
     */
    private static HashMap<String,ArrayList<SortItemInfo>> followUserMap = new HashMap<>();
    
    /**
     * Returns null for a null directory or for one that cannot be created. For the directory
     * already cached it returns the cached connection directly. Otherwise it closes the old
     * connection, opens or creates dir/friend_list.db and brings its tables up to date; any
     * exception is printed and null is returned.
     */
    private static SQLiteDatabase openDatabase(String dir) {
        if (dir == null) {
            return null;
        }
        File file = new File(dir);
        if(!file.exists()){
            if (!file.mkdirs()) {
                return null;
            }
        }
        
        if (sCurrentDir != null && sCurrentDir.equals(dir) && sDatabase != null) {
            return sDatabase;
        }
        try {
            if (sDatabase != null && sDatabase.isOpen()) {
                sDatabase.close();
            }
            // Cleared before the new open so a failed open leaves no closed connection cached; the
            // check above then fails and the next call tries again.
            sDatabase = null;
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/" + DBNAME, null);
            // Tables are checked before the connection is cached, so an exception while changing
            // the schema goes to the catch and nothing is cached.
            createTables(db);
            if (db != null) {
                sDatabase = db;
                sCurrentDir = dir;
                return db;
            }
        } catch (Exception e) {
            System.out.println("" + e.getMessage());
        }
        return null;
    }
    
    
    /**
     * Creates each table if it is absent, then reads its column names and adds any of the five
     * expected columns that are missing, so a file created with fewer columns gains the current
     * layout.
     */
    private static void createTables(SQLiteDatabase db) {
        if (db == null) return;
        
        String createAnswerTable = "CREATE TABLE IF NOT EXISTS " + TABLE_YUE
                + "(" + FIELD_YUE_USERID   + " varchar, "
                + FIELD_YUE_USERNAME + " varchar, "
                + FIELD_YUE_MSGINFO + " varchar, "
                + FIELD_YUE_ROLE + " varchar, "
                + FIELD_YUE_ICONURLS + " varchar "
                + ")";
        db.execSQL(createAnswerTable);
        
        if (db != null) {
            String tableName = TABLE_YUE;
            // The query is used only to learn the column names; its rows are never read.
            Cursor cursor = db.query(tableName, null, null, null, null, null, null);
            String[] name = cursor.getColumnNames();
            cursor.close();
            // Names are joined with commas, for example "userid,username,info,role,iconurls,", and
            // each check below is a substring test against that joined string.
            String names = "";
            if (name != null) {
                for (int i = 0; i < name.length; i++) {
                    names += name[i] + ",";
                }
            }
            
            if (!names.contains(FIELD_YUE_USERID)) {
                String sql = "ALTER TABLE " + TABLE_YUE + " ADD " + FIELD_YUE_USERID + " varchar";
                db.execSQL(sql);
            }
            
            if (!names.contains(FIELD_YUE_USERNAME)) {
                String sql = "ALTER TABLE " + TABLE_YUE + " ADD " + FIELD_YUE_USERNAME + " varchar";
                db.execSQL(sql);
            }
            
            if (!names.contains(FIELD_YUE_MSGINFO)) {
                String sql = "ALTER TABLE " + TABLE_YUE + " ADD " + FIELD_YUE_MSGINFO + " varchar";
                db.execSQL(sql);
            }
            
            if (!names.contains(FIELD_YUE_ICONURLS)) {
                String sql = "ALTER TABLE " + TABLE_YUE + " ADD " + FIELD_YUE_ICONURLS + " varchar";
                db.execSQL(sql);
            }
            
            if (!names.contains(FIELD_YUE_ROLE)) {
                String sql = "ALTER TABLE " + TABLE_YUE + " ADD " + FIELD_YUE_ROLE + " varchar";
                db.execSQL(sql);
            }
        }
        
        String createFreeTable = "CREATE TABLE IF NOT EXISTS " + TABLE_FOLLOW
                + "(" + FIELD_FOLLOW_USERID   + " varchar, "
                + FIELD_FOLLOW_USERNAME + " varchar, "
                + FIELD_FOLLOW_MSGINFO + " varchar, "
                + FIELD_FOLLOW_ROLE + " varchar, "
                + FIELD_FOLLOW_ICONURLS + " varchar "
                + ")";
        db.execSQL(createFreeTable);
        
        // Applies the same column check as for the yue table, here to the follow table.
        if (db != null) {
            String tableName = TABLE_FOLLOW;
            Cursor cursor = db.query(tableName, null, null, null, null, null, null);
            String[] name = cursor.getColumnNames();
            cursor.close();
            String names = "";
            if (name != null) {
                for (int i = 0; i < name.length; i++) {
                    names += name[i] + ",";
                }
            }
            
            if (!names.contains(FIELD_FOLLOW_USERID)) {
                String sql = "ALTER TABLE " + TABLE_FOLLOW + " ADD " + FIELD_FOLLOW_USERID + " varchar";
                db.execSQL(sql);
            }
            
            if (!names.contains(FIELD_FOLLOW_USERNAME)) {
                String sql = "ALTER TABLE " + TABLE_FOLLOW + " ADD " + FIELD_FOLLOW_USERNAME + " varchar";
                db.execSQL(sql);
            }
            
            if (!names.contains(FIELD_FOLLOW_MSGINFO)) {
                String sql = "ALTER TABLE " + TABLE_FOLLOW + " ADD " + FIELD_FOLLOW_MSGINFO + " varchar";
                db.execSQL(sql);
            }
            
            if (!names.contains(FIELD_FOLLOW_ICONURLS)) {
                String sql = "ALTER TABLE " + TABLE_FOLLOW + " ADD " + FIELD_FOLLOW_ICONURLS + " varchar";
                db.execSQL(sql);
            }
            
            if (!names.contains(FIELD_FOLLOW_ROLE)) {
                String sql = "ALTER TABLE " + TABLE_FOLLOW + " ADD " + FIELD_FOLLOW_ROLE + " varchar";
                db.execSQL(sql);
            }
        }
        
    }
   
    /**
     * Makes sure the directory exists, then reads every row of the yue table while holding the
     * lock on the shared connection. Returns null if the directory or the database cannot be
     * opened.
     */
    public static ArrayList<SortItemInfo> getYueUserList(String dir, String groupId) {
        if (dir == null) {
            return null;
        }
        File file = new File(dir);
        if(!file.exists()){
            if (!file.mkdirs()) {
                return null;
            }
        }
        
        SQLiteDatabase db = openDatabase(dir);
        if (db != null) {
            synchronized (db) {
                Cursor cursor = db.query(TABLE_YUE, null, null, null, null, null, null, null);
                if (cursor != null) {
                    ArrayList<SortItemInfo> infoS = cursorYueToMsgs(cursor);
                    cursor.close();
                    return infoS;
                }
            }
        }
        return null;
    }
    
    /**
     * Replaces the whole yue table with msgs. The table is emptied first, outside the transaction,
     * and then each entry is inserted. Returns false only for a null list or when no database
     * opens; an empty list clears the table and returns true.
     */
    public static boolean addYueUserList(String dir, List<SortItemInfo> msgs) {
        boolean bool = false;
        if (msgs == null) {
            return bool;
        }
        
        clearDb(dir, TABLE_YUE);
        SQLiteDatabase db = openDatabase(dir);
        if (db != null) {
            String sql0 = "insert into " + TABLE_YUE
                    + " (" + FIELD_YUE_USERID  
                    + "," + FIELD_YUE_USERNAME  
                    + "," + FIELD_YUE_MSGINFO
                    + "," + FIELD_YUE_ROLE
                    + "," + FIELD_YUE_ICONURLS
                    + ") values (?,?,?,?,?)";
            synchronized (db) {
                db.beginTransaction();
                for (int i = 0; i < msgs.size(); i++) {
                    SortItemInfo mb = msgs.get(i);
                    // Entries without an id are skipped, matching the read side, which drops rows
                    // without an id.
                    if (mb != null && mb.id != null && mb.id.length() != 0) {
                        String role = mb.role == null ? "" : mb.role;
                        String iconUrl = mb.iconUrl == null ? "" : mb.iconUrl;
                        // name and msg pass through String.valueOf, so a null name is stored as
                        // the text "null", while a null role or icon URL is stored as an empty
                        // string.
                        db.execSQL(sql0, new Object[]{mb.id, String.valueOf(mb.name), String.valueOf(mb.msg), role, iconUrl});
                    } else {
                        continue;
                    }
                }
                // Marking the transaction successful before ending it commits all the inserts
                // together.
                db.setTransactionSuccessful();
                db.endTransaction();
                bool = true;
            }
        }
        return bool;
    }

    /**
     * Works like getYueUserList on the follow table, and also stores the list it reads in
     * followUserMap under dir, replacing any earlier list for that directory.
     */
    public static ArrayList<SortItemInfo> getFollowUserList(String dir, String groupId) {
        if (dir == null) {
            return null;
        }
        File file = new File(dir);
        if(!file.exists()){
            if (!file.mkdirs()) {
                return null;
            }
        }
        
        SQLiteDatabase db = openDatabase(dir);
        if (db != null) {
            synchronized (db) {
                Cursor cursor = db.query(TABLE_FOLLOW, null, null, null, null, null, null, null);
                if (cursor != null) {
                    ArrayList<SortItemInfo> infoS = cursorFollowToMsgs(cursor);
                    cursor.close();
                    followUserMap.put(dir, infoS);
                    return infoS;
                }
            }
        }
        return null;
    }
    
    public static boolean addFollowUserList(String dir, List<SortItemInfo> msgs) {
        boolean bool = false;
        if (msgs == null) {
            return bool;
        }
        
        clearDb(dir, TABLE_FOLLOW);
        
        // The cached list for this directory is dropped because the table is being rewritten.
        if(followUserMap.containsKey(dir)){
            followUserMap.remove(dir);
        }
        
        SQLiteDatabase db = openDatabase(dir);
        if (db != null) {
            String sql0 = "insert into " + TABLE_FOLLOW
                    + " (" + FIELD_FOLLOW_USERID  
                    + "," + FIELD_FOLLOW_USERNAME  
                    + "," + FIELD_FOLLOW_MSGINFO
                    + "," + FIELD_FOLLOW_ROLE
                    + "," + FIELD_FOLLOW_ICONURLS
                    + ") values (?,?,?,?,?)";
            synchronized (db) {
                db.beginTransaction();
                for (int i = 0; i < msgs.size(); i++) {
                    SortItemInfo mb = msgs.get(i);
                    if (mb != null && mb.id != null && mb.id.length() != 0) {
                        String role = mb.role == null ? "" : mb.role;
                        String iconUrl = mb.iconUrl == null ? "" : mb.iconUrl;
                        db.execSQL(sql0, new Object[]{mb.id, String.valueOf(mb.name), String.valueOf(mb.msg), role, iconUrl});
                    } else {
                        continue;
                    }
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                bool = true;
            }
        }
        return bool;
    }
    
    
    /**
     * Walks every row starting from the first, matching columns by name rather than position, so
     * columns added later by ALTER TABLE at the end of the table are still found. Rows with a null
     * or empty id are left out, and an empty cursor gives an empty list.
     */
    private static ArrayList<SortItemInfo> cursorYueToMsgs(Cursor cursor) {
        ArrayList<SortItemInfo> msgs = new ArrayList<SortItemInfo>();
        cursor.moveToFirst();
        int cols = cursor.getColumnCount();
        while (!cursor.isAfterLast()) {
            SortItemInfo m = new SortItemInfo();
            for (int idx = 0; idx < cols; idx++) {
                String name = cursor.getColumnName(idx);
                if (name.equals(FIELD_YUE_USERID)) {
                    m.id = cursor.getString(idx);
                } else if (name.equals(FIELD_YUE_USERNAME)) {
                    m.name = cursor.getString(idx);
                } else if (name.equals(FIELD_YUE_MSGINFO)) {
                    m.msg = cursor.getString(idx);
                } else if (name.equals(FIELD_YUE_ICONURLS)) {
                    m.iconUrl = cursor.getString(idx);
                } else if (name.equals(FIELD_YUE_ROLE)) {
                    m.role = cursor.getString(idx);
                }
          }
          if (m.id != null && m.id.length() > 0 && m != null) {
          msgs.add(m);
          }
            cursor.moveToNext();
        }
        return msgs;
    }
    
    /**
     * Same mapping as cursorYueToMsgs, using the follow column names, which have the same string
     * values.
     */
    private static ArrayList<SortItemInfo> cursorFollowToMsgs(Cursor cursor) {
        ArrayList<SortItemInfo> msgs = new ArrayList<SortItemInfo>();
        cursor.moveToFirst();
        int cols = cursor.getColumnCount();
        while (!cursor.isAfterLast()) {
            SortItemInfo m = new SortItemInfo();
            for (int idx = 0; idx < cols; idx++) {
                String name = cursor.getColumnName(idx);
                if (name.equals(FIELD_FOLLOW_USERID)) {
                    m.id = cursor.getString(idx);
                } else if (name.equals(FIELD_FOLLOW_USERNAME)) {
                    m.name = cursor.getString(idx);
                } else if (name.equals(FIELD_FOLLOW_MSGINFO)) {
                    m.msg = cursor.getString(idx);
                } else if (name.equals(FIELD_FOLLOW_ICONURLS)) {
                    m.iconUrl = cursor.getString(idx);
                } else if (name.equals(FIELD_FOLLOW_ROLE)) {
                    m.role = cursor.getString(idx);
                }
            }
            if (m.id != null && m.id.length() > 0 && m != null) {
                msgs.add(m);
            }
            cursor.moveToNext();
        }
        return msgs;
    }
    
    /**
     * Deletes every row of the table named by dbName. Does nothing when an argument is null or the
     * database cannot be opened.
     */
    private static void clearDb(String dir, String dbName) {
        if (dir == null || dbName == null) {
            return;
        }
        SQLiteDatabase db = openDatabase(dir);
        if (db == null) {
            return;
        }
        db.delete(dbName, null, null);
    }
    
}
