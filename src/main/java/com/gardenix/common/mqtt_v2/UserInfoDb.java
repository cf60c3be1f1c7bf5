/*
 * Stores chat users (id, name, icon URL and shielded flag) in an SQLite table inside a
 * per-directory database file, and reads them back as MQTTChatUser objects. Every public operation
 * goes through openDatabase. It keeps one open database in static fields and reuses it while
 * callers pass the same rootDir; passing another directory closes the old handle first. add
 * chooses between update and insert by calling exist, which loads every row through getUsers and
 * cursorToMsgs. deleteDbFile is the only operation that drops the cached handle, so the next call
 * for that directory recreates the file and table.
 */
package com.gardenix.common.mqtt_v2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gardenix.common.mqtt_v2.entity.MQTTChatUser;
import com.gardenix.common.mqtt_v2.utils.StrUtils;

import java.io.File;
import java.util.ArrayList;

public class UserInfoDb {
	/**
	 * The single cached handle and the directory it belongs to, shared by every caller and always
	 * replaced together.
	 */
	private static SQLiteDatabase mDatabase = null;
	private static String mCurrentDir = null;
	public static final String FIELD_USERID= "user_id";
	public static final String FIELD_USERNAME= "username";
	public static final String FIELD_USER_HEAD_URL= "user_head_url";
	public static final String FIELD_USER_SHIELD= "user_shield";
	public static final String MSGSTABLE = "user_info";
	public static final String DBNAME = "user_info.db";
	
	private static SQLiteDatabase openDatabase(String rootDir){
		SQLiteDatabase database = null;
		if(rootDir!=null){
			File file0 = new File(rootDir);
			if(file0.exists() || file0.mkdirs()){
				// Reuse needs both a matching directory and a live handle; deleteDbFile nulls
				// both, which forces a fresh open here.
				if(mCurrentDir!=null && mCurrentDir.equals(rootDir) && mDatabase!= null){
					database = mDatabase;
				}else{
					try {
						// Only one database is kept open, so switching directories closes the
						// previous handle before the new file is opened.
						if(mDatabase!=null && mDatabase.isOpen()){
							mDatabase.close();
						}
						mDatabase = null;
						database = SQLiteDatabase.openOrCreateDatabase(rootDir+"/" + DBNAME, null);
						database.execSQL("CREATE TABLE IF NOT EXISTS " +
								MSGSTABLE + "("+
								FIELD_USERID + " varchar"+", "+
								FIELD_USER_HEAD_URL + " varchar"+", "+
								FIELD_USERNAME +  " varchar"+", "+
								FIELD_USER_SHIELD + " integer "+
								")");
						// Reads the existing table's column names and adds any column missing from
						// the comma-joined list, so a file created with fewer columns gains them
						// and keeps its rows.
						Cursor cursor = null;
						cursor = database.query(MSGSTABLE, null, null, null, null, null, null);
						String[] cols = cursor.getColumnNames();
						cursor.close();
						String col = "";
						if(cols!=null){
							for(int i=0;i<cols.length;i++){
								col+=cols[i]+",";
							}
						}
						if(!col.contains(FIELD_USERID)) database.execSQL("ALTER TABLE " + MSGSTABLE + " ADD " + FIELD_USERID  + " varchar");
						if(!col.contains(FIELD_USERNAME)) database.execSQL("ALTER TABLE " + MSGSTABLE + " ADD " + FIELD_USERNAME  + " varchar");
						if(!col.contains(FIELD_USER_HEAD_URL)) database.execSQL("ALTER TABLE " + MSGSTABLE + " ADD " + FIELD_USER_HEAD_URL  + " varchar");
						if(!col.contains(FIELD_USER_SHIELD)) database.execSQL("ALTER TABLE " + MSGSTABLE + " ADD " + FIELD_USER_SHIELD  + " integer");
						// The cache is set only after creation and the column checks succeed; on
						// an exception null is returned and the cache stays empty.
						mDatabase = database;
						mCurrentDir = rootDir;
					} catch (Exception e) {
						e.printStackTrace();
						database = null;
					}
				}
			}
		}
		return database;
	}
	
	/**
	 * Returns the number of rows updated when the id already exists, otherwise the new row id from
	 * insert. Returns -1 when the directory is unusable, the database can't be opened or an
	 * exception is thrown.
	 */
	public static long add(MQTTChatUser user, String rootDir){
		long result = -1;
		if(!StrUtils.isEnpty(rootDir)){
			File file0 = new File(rootDir);
			if(file0.exists() || file0.mkdirs()){
				SQLiteDatabase database = openDatabase(rootDir);
				if(database!=null){
					try {
						ContentValues cv = new ContentValues();
						cv.put(FIELD_USERID, user.id);
						cv.put(FIELD_USERNAME, user.name);
						cv.put(FIELD_USER_HEAD_URL, user.icon);
						cv.put(FIELD_USER_SHIELD, user.shielded);
						
						// exist goes through getUsers with the same rootDir, so it reuses the
						// cached handle and scans all rows for the id.
						if(exist(rootDir, user.id)){
							result = database.update(MSGSTABLE, cv, FIELD_USERID + "=?", new String[]{user.id+""});
						}else{
							result = database.insert(MSGSTABLE, null, cv);
						}
					} catch (Exception e) {
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns true whenever update runs without an exception, even if no row has that id; it never
	 * inserts.
	 */
	public static boolean update(MQTTChatUser user, String rootDir){
		boolean result = false;
		if(!StrUtils.isEnpty(rootDir)){
			File file0 = new File(rootDir);
			if(file0.exists() || file0.mkdirs()){
				SQLiteDatabase database = openDatabase(rootDir);
				if(database!=null){
					try {
						ContentValues cv = new ContentValues();
						cv.put(FIELD_USERID, user.id);
						cv.put(FIELD_USERNAME, user.name);
						cv.put(FIELD_USER_HEAD_URL, user.icon);
						cv.put(FIELD_USER_SHIELD, user.shielded);
						
						database.update(MSGSTABLE, cv, FIELD_USERID + "=?", new String[]{user.id+""});
						result = true;
					} catch (Exception e) {
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns false when the path is empty, missing or not a directory, otherwise the result of
	 * deleting the database file inside it.
	 */
	public static boolean deleteDbFile(String CurrentDir){
		boolean ok = false;
		if(!StrUtils.isEnpty(CurrentDir)){
			File file = new File(CurrentDir);
			if(file.exists()){
				if(file.isDirectory()){
					// The cached handle is closed only when it belongs to this directory, so the
					// file can be removed and the next open starts over.
					if(mDatabase!=null && CurrentDir.equals(mCurrentDir)){
						if(mDatabase.isOpen()){
							mDatabase.close();
						}
						mDatabase = null;
						mCurrentDir = null;
					}
					ok = new File(file, DBNAME).delete();
				}
			}
		}
		return ok;
	}
	
	public static boolean deleteByUserId(String userId, String rootDir){
		// Starts true and every failing branch clears it, so true means the delete ran, whether or
		// not a row matched.
		boolean ok = true;
		if(rootDir!=null && userId!=null){
			File file = new File(rootDir);
			if(file.exists() && file.isDirectory()){
				SQLiteDatabase database = openDatabase(rootDir);
				if(database!=null){
					try {
						database.delete(MSGSTABLE, FIELD_USERID+ "=?", new String[]{userId});
					} catch (Exception e) {
						ok = false;
					}
				}else{
					ok = false;
				}
			}else{
				ok = false;
			}
		}else{
			ok = false;
		}
		return ok;
	}
	
	public static boolean exist(String rootDir, String userId){
		boolean result = false;
		if(!StrUtils.isEnpty(userId)){
			MQTTChatUser[] user = getUsers(rootDir);
			if(user!=null){
				for(int i=0; i<user.length; i++){
					if(!StrUtils.isEnpty(user[i].id)){
						if(user[i].id.equals(userId)){
							return true;
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Deletes every row but keeps the table and its columns.
	 */
	public static boolean clear(String rootDir){
		boolean ok = false;
		if(rootDir!=null){
			File file = new File(rootDir);
			if(file.exists() && file.isDirectory()){
				SQLiteDatabase database = openDatabase(rootDir);
				if(database!=null){
					try {
						database.delete(MSGSTABLE, null, null);
						ok = true;
					} catch (Exception e) {
					}
				}
			}
		}
		return ok;
	}
	
	/**
	 * Joins with commas and no spaces, for example {"a","b"} gives "a,b"; null or an empty array
	 * gives "".
	 */
	public static String stringArrayToString(String[] str){
		String result = "";
		if(str!=null){
			for(int i=0;i<str.length;i++){
				if(i>0) result+=",";
				result+=str[i];
			}
		}
		return result;
	}
	
	/**
	 * Fields are matched by column name, not position, because columns added later by ALTER TABLE
	 * sit after the original ones. Columns with other names are ignored.
	 */
	private static ArrayList<MQTTChatUser> cursorToMsgs(Cursor cursor){
		ArrayList<MQTTChatUser> users = new ArrayList<MQTTChatUser>();
		cursor.moveToFirst();
		int count = cursor.getColumnCount();
		while (!cursor.isAfterLast()) {
			MQTTChatUser user = new MQTTChatUser(); 
			for(int i=0;i<count;i++){
				String name = cursor.getColumnName(i);
				if(name.equals(FIELD_USERID)){
					user.id = cursor.getString(i);
				}
				if(name.equals(FIELD_USERNAME)){
					user.name = cursor.getString(i);
				}
				if(name.equals(FIELD_USER_HEAD_URL)){
					user.icon = cursor.getString(i);
				}
				if(name.equals(FIELD_USER_SHIELD)){
					user.shielded = cursor.getInt(i);
				}
			}
			if(user!=null){
				users.add(user);
			}
	        cursor.moveToNext();
		}
		return users;
	}
	
	/**
	 * Returns null rather than an empty array when the table has no rows or the database can't be
	 * opened.
	 */
	public static MQTTChatUser[] getUsers(String rootDir){
		MQTTChatUser[] users = null;
		if(rootDir!=null){
			File file0 = new File(rootDir);
			if(file0.exists() || file0.mkdirs()){
				SQLiteDatabase database = openDatabase(rootDir);
				if(database!=null){
					@SuppressWarnings("static-access")
					Cursor cursor = database.query(MSGSTABLE, null, null, null, null, null, null, null);
					if(cursor!=null){
						ArrayList<MQTTChatUser> list = cursorToMsgs(cursor);
						cursor.close();
						if(list.size()>0){
							users = list.toArray(new MQTTChatUser[list.size()]);
						}
					}
				}
			}
		}
		return users;
	}
	
	/**
	 * Linear scan over all rows: rows with a null id are skipped, and the first match wins if ids
	 * repeat.
	 */
	public static MQTTChatUser getUser(String rootDir, String userId){
		MQTTChatUser user = null;
		MQTTChatUser[] users = getUsers(rootDir);
		if(users!=null){
			for(int i=0; i<users.length; i++){
				if(users[i].id!=null){
					if(users[i].id.equals(userId)){
						return users[i];
					}
				}
			}
		}
		return user;
	}
}
