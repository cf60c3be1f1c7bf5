/*
 * Keeps a per-directory SQLite table of chat user profiles and maps its rows to MQTTChatUser
 * objects. The storage methods take a directory, and openDatabase holds one static handle plus the
 * directory it was opened for. It reuses that handle while callers pass the same directory and
 * closes it when another directory comes in. On each fresh open the table is created if absent and
 * any missing column is added, so older files gain the newer fields. Reads load the whole table
 * through getUsers and cursorToMsgs; exist and getUser scan that array, and add calls exist to
 * choose between update and insert.
 */
package com.velrivex.common.mqtt_v2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velrivex.common.mqtt_v2.entity.MQTTChatUser;
import com.velrivex.common.mqtt_v2.utils.StrUtils;

import java.io.File;
import java.util.ArrayList;

public class UserInfoDb {
    /**
     * Shared by every caller: the one open handle, valid only for mCurrentDir. It is null until
     * the first successful open, and it is cleared by deleteDbFile and before each reopen attempt.
     */
    private static SQLiteDatabase mDatabase = null;
    private static String mCurrentDir;
    public static final String DBNAME = "user_info.db";
    public static final String MSGSTABLE = "user_info";
    public static final String FIELD_USERID = "user_id";
    public static final String FIELD_USERNAME = "username";
    public static final String FIELD_USER_HEAD_URL = "user_head_url";
    public static final String FIELD_USER_SHIELD = "user_shield";
    public static final String FIELD_USER_KOL = "user_kol";
    public static final String FIELD_USER_TOP = "user_top";

    /**
     * Returns the cached handle when rootDir equals the directory it was opened for. Otherwise it
     * closes that handle, opens or creates rootDir/user_info.db and brings the schema up to date.
     * It returns null for a null rootDir, a directory that cannot be created, or any exception
     * during open or schema work.
     */
    private static SQLiteDatabase openDatabase(String rootDir) {
        SQLiteDatabase database = null;
        if (rootDir == null)
            return null;
        File file = new File(rootDir);
        if (!file.exists()) {
            if (!file.mkdirs())
                return null;
        }
        if (mCurrentDir != null) {
            if (mCurrentDir.equals(rootDir) && (mDatabase != null)) {
                database = mDatabase;
                return database;
            }
        }
        try {
            if ((mDatabase != null) && (mDatabase.isOpen()))
                mDatabase.close();
            // Cleared before opening, so a failure below leaves no handle cached and the next call
            // tries again rather than reusing a closed one.
            mDatabase = null;
            database = SQLiteDatabase.openOrCreateDatabase(rootDir + "/"
                    + DBNAME, null);
            database.execSQL("CREATE TABLE IF NOT EXISTS " + MSGSTABLE
                    + "(user_id varchar, user_head_url varchar, username varchar, user_shield integer, " +
                    "user_kol integer, user_top integer)");
            // The table is queried only to read its column names; the cursor is closed right away.
            Cursor cursor = database.query(MSGSTABLE, null, null, null, null,
                    null, null);
            String[] fieldNames = cursor.getColumnNames();
            cursor.close();
            // Column names are joined with trailing commas, e.g.
            // "user_id,user_head_url,username,user_shield,user_kol,user_top," for a freshly
            // created table. Each check below then finds its name and no ALTER runs.
            String field_string = "";
            if (fieldNames != null) {
                for (int i = 0; i < fieldNames.length; i++) {
                    field_string = field_string + fieldNames[i] + ",";
                }
            }
            // Each missing column is appended at the end of the table; cursorToMsgs matches
            // columns by name, so the resulting order does not matter.
            if (!field_string.contains(FIELD_USERID))
                database.execSQL("ALTER TABLE " + MSGSTABLE + " ADD "
                        + FIELD_USERID + " varchar");
            if (!field_string.contains(FIELD_USERNAME))
                database.execSQL("ALTER TABLE " + MSGSTABLE + " ADD "
                        + FIELD_USERNAME + " varchar");
            if (!field_string.contains(FIELD_USER_HEAD_URL))
                database.execSQL("ALTER TABLE " + MSGSTABLE + " ADD "
                        + FIELD_USER_HEAD_URL + " varchar");
            if (!field_string.contains(FIELD_USER_SHIELD))
                database.execSQL("ALTER TABLE " + MSGSTABLE + " ADD "
                        + FIELD_USER_SHIELD + " integer");
            if (!field_string.contains(FIELD_USER_KOL))
                database.execSQL("ALTER TABLE " + MSGSTABLE + " ADD "
                        + FIELD_USER_KOL + " integer");
            if (!field_string.contains(FIELD_USER_TOP))
                database.execSQL("ALTER TABLE " + MSGSTABLE + " ADD "
                        + FIELD_USER_TOP + " integer");

            mDatabase = database;
            mCurrentDir = rootDir;
            return database;
        } catch (Exception e) {
            e.printStackTrace();
            database = null;
        }
        return database;
    }

    /**
     * Upserts one user keyed by id. It returns the count of rows updated when that id already
     * exists, or the new row id when it inserts. It returns -1 for an empty directory, an
     * unavailable database, an exception, or a failed insert.
     */
    public static long add(MQTTChatUser msg, String rootDir) {
        long retNum = -1;
        if (StrUtils.isEnpty(rootDir))
            return retNum;
        File file = new File(rootDir);
        if (!file.exists()) {
            if (!file.mkdirs())
                return retNum;
        }
        SQLiteDatabase database = openDatabase(rootDir);
        if (database == null)
            return retNum;
        try {
            ContentValues values = new ContentValues();
            values.put(FIELD_USERID, msg.id);
            values.put(FIELD_USERNAME, msg.name);
            values.put(FIELD_USER_HEAD_URL, msg.icon);
            values.put(FIELD_USER_SHIELD, msg.shielded);
            values.put(FIELD_USER_KOL, msg.isKol);
            values.put(FIELD_USER_TOP, msg.isTop);

            // exist goes through getUsers, so this reads every row before writing one.
            if (exist(rootDir, msg.id)) {
                retNum = database.update(MSGSTABLE, values,
                        FIELD_USERID + "=?", new String[]{msg.id + ""});
            } else {
                retNum = database.insert(MSGSTABLE, null, values);
            }
        } catch (Exception e) {
            retNum = -1;
        }
        return retNum;
    }

    /**
     * Overwrites every column of the rows whose user_id equals msg.id and never inserts. true only
     * means no exception was thrown, so it is also returned when no row matched.
     */
    public static boolean update(MQTTChatUser msg, String rootDir) {
        boolean retGo = false;
        if (StrUtils.isEnpty(rootDir))
            return retGo;
        File file = new File(rootDir);
        if (!file.exists()) {
            if (!file.mkdirs())
                return retGo;
        }
        SQLiteDatabase database = openDatabase(rootDir);
        if (database == null)
            return retGo;
        try {
            ContentValues values = new ContentValues();
            values.put(FIELD_USERID, msg.id);
            values.put(FIELD_USERNAME, msg.name);
            values.put(FIELD_USER_HEAD_URL, msg.icon);
            values.put(FIELD_USER_SHIELD, msg.shielded);
            values.put(FIELD_USER_KOL, msg.isKol);
            values.put(FIELD_USER_TOP, msg.isTop);
            database.update(MSGSTABLE, values,
                    FIELD_USERID + "=?", new String[]{msg.id + ""});
            retGo = true;
            return retGo;
        } catch (Exception e) {
            return retGo;
        }
    }

    /**
     * Deletes user_info.db inside rootDir, closing the cached handle first when it is open on it.
     */
    public static boolean deleteDbFile(String rootDir) {
        if (!StrUtils.isEnpty(rootDir)) {
            File f = new File(rootDir);
            if (f.exists() && f.isDirectory()) {
                // Only the handle cached for this directory is closed and forgotten, so the next
                // openDatabase call for it creates a new file instead of reusing the old handle.
                if (rootDir.equals(mCurrentDir)) {
                    if ((mDatabase != null) && (mDatabase.isOpen()))
                        mDatabase.close();
                    mDatabase = null;
                    mCurrentDir = null;
                }
                return new File(f, DBNAME).delete();
            }
        }
        return false;
    }

    /**
     * Removes the rows for one user id and, unlike add and update, does not create a missing
     * directory. It returns false for null arguments, a missing directory, an unavailable database
     * or an exception, and true otherwise, even when no row matched.
     */
    public static boolean deleteByUserId(String userId, String rootDir) {
        boolean retGo = true;
        if (rootDir == null || userId == null)
            return false;
        File file = new File(rootDir);
        if (!file.exists() || !file.isDirectory())
            retGo = false;
        else {
            SQLiteDatabase database = openDatabase(rootDir);
            if (database != null) {
                try {
                    database.delete(MSGSTABLE, FIELD_USERID + "=?", new String[]{userId});
                } catch (Exception e) {
                    retGo = false;
                }
            } else
                retGo = false;
        }
        return retGo;
    }

    /**
     * Linear search over all stored users for an exact id match; false for an empty id or an empty
     * table.
     */
    public static boolean exist(String rootDir, String userId) {
        boolean retGo = false;
        if (StrUtils.isEnpty(userId))
            return retGo;
        MQTTChatUser[] users = getUsers(rootDir);
        if (users == null)
            return retGo;
        for (int i = 0; i < users.length; i++) {
            if (!StrUtils.isEnpty(users[i].id)) {
                if (users[i].id.equals(userId)) {
                    return true;
                }
            }
        }
        return retGo;
    }

    /**
     * Deletes every row but keeps the table and the file. It returns false for a null or missing
     * directory, an unavailable database or an exception.
     */
    public static boolean clear(String rootDir) {
        boolean retGo = false;
        if (rootDir == null)
            return retGo;
        File file = new File(rootDir);
        if (!file.exists() || !file.isDirectory())
            return retGo;
        SQLiteDatabase database = openDatabase(rootDir);
        if (database == null)
            return retGo;
        try {

            database.delete(MSGSTABLE, null, null);
            retGo = true;
            return retGo;
        } catch (Exception e) {
            return retGo;
        }
    }

    /**
     * Joins the entries with commas and no spaces, e.g. {"a","b","c"} gives "a,b,c". A null or
     * empty array gives an empty string.
     */
    public static String stringArrayToString(String[] users) {
        String string_level = "";
        if (users != null) {
            for (int i = 0; i < users.length; i++) {
                if (i > 0) {
                    string_level = string_level + ","
                            + users[i];
                } else {
                    string_level = string_level + users[i];
                }
            }
        }
        return string_level;
    }

    /**
     * Builds one MQTTChatUser per row, matching columns by name so column order and extra columns
     * do not matter. On an empty cursor, moveToFirst leaves it past the end, so the loop never
     * runs and the list stays empty.
     */
    private static ArrayList<MQTTChatUser> cursorToMsgs(Cursor c) {
        ArrayList<MQTTChatUser> results = new ArrayList<MQTTChatUser>();
        MQTTChatUser msg = null;
        c.moveToFirst();
        int count = c.getColumnCount();
        while (!c.isAfterLast()) {
            msg = new MQTTChatUser();
            for (int i = 0; i < count; i++) {
                String field = c.getColumnName(i);
                if (field.equals(FIELD_USERID)) {
                    msg.id = (c.getString(i));
                }
                if (field.equals(FIELD_USERNAME)) {
                    msg.name = (c.getString(i));
                }
                if (field.equals(FIELD_USER_HEAD_URL)) {
                    msg.icon = (c.getString(i));
                }
                if (field.equals(FIELD_USER_SHIELD)) {
                    msg.shielded = (c.getInt(i));
                }
                if (field.equals(FIELD_USER_KOL)) {
                    msg.isKol = (c.getInt(i));
                }
                if (field.equals(FIELD_USER_TOP)) {
                    msg.isTop = (c.getInt(i));
                }
            }
            if (msg != null)
                results.add(msg);
            c.moveToNext();
        }
        return results;
    }

    /**
     * Loads every row. It returns null rather than an empty array when the table is empty, rootDir
     * is null, the directory cannot be created or the database cannot be opened, so callers check
     * for null.
     */
    public static MQTTChatUser[] getUsers(String rootDir) {
        MQTTChatUser[] msgs = null;
        if (rootDir == null)
            return msgs;
        File file = new File(rootDir);
        if (!file.exists()) {
            if (!file.mkdirs())
                return msgs;
        }
        SQLiteDatabase database = openDatabase(rootDir);
        if (database != null) {
            Cursor cursor = database.query(MSGSTABLE, null, null, null, null, null, null, null);
            if (cursor != null) {
                ArrayList<MQTTChatUser> array = cursorToMsgs(cursor);
                cursor.close();
                if (array.size() > 0) {
                    msgs = array.toArray(new MQTTChatUser[array.size()]);
                }
            }
        }
        return msgs;
    }

    /**
     * Returns the first stored user whose id equals userid, or null. Rows with a null id are
     * skipped, and a null userid matches nothing.
     */
    public static MQTTChatUser getUser(String rootDir, String userid) {
        MQTTChatUser user = null;
        MQTTChatUser[] users = getUsers(rootDir);
        if (users == null)
            return user;
        for (int i = 0; i < users.length; i++) {
            if (users[i].id != null) {
                if (users[i].id.equals(userid)) {
                    return users[i];
                }
            }
        }
        return user;
    }

}
