/*
 * Stores post drafts in an SQLite file named drafts.db inside a caller-given directory and maps
 * rows to and from CircleInfo.DraftsInfo. Every public method passes its directory to
 * openDatabase, which keeps one static open connection for the last directory used. The first time
 * it opens a directory, it creates the table and adds any column an older table lacks. Drafts are
 * inserted with add, read by circle, by state or by both, updated by row id or by tagId, and
 * deleted by circle or by tagId. Most failures come back as false or null rather than as
 * exceptions.
 */
package com.velrivex.common.circle;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.velrivex.common.mqtt_v2.utils.StrUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;

import java.io.File;
import java.util.ArrayList;

/**
 * 
 * Describe：封装草稿箱数据库sqlite相关操作
 * 
 */
public class DraftsDatabaseHelper {

	public static final String DATABASE_NAME = "drafts.db";
	public static final String DRAFTS_TABLE = "user_drafts"; 
	public static final String DRAFTS_ID = "drafts_id"; 
	public static final String USER_ID = "user_id";
	public static final String CIRCLE_ID = "circle_id";
	public static final String DRAFTS_TITLE = "title";
	public static final String DRAFTS_CONTENT = "content";
	public static final String CACHE_PATH = "cache_path";
	public static final String IAMGE_PATH = "image_path";
	public static final String TAG_ID = "tag_id";
	public static final String DRAFTS_STATE = "state";
	public static final String DRAFTS_EXTENDS = "extends";
	public static final String RESULT_MSG = "msg";
	public static final String RESULT_CODE = "code";
	public static final String HTML_TEXT = "htmls";
	public static final String PORTFOLIOURL = "portfoliourl";
	public static final String UPLOAD_SIZE = "uploadsize";
	public static final String IS_CANCLE = "isstop";
	public static final String IS_PROGRESS = "isprogress";
	public static final String UPLOAD_THREAD_IMG = "updatethreadimage";
	public static final String IS_RE_RELEASE_THREAD = "isthreadrelease";
	public static final String IS_UP_IMAGE_FAIL = "isupimgfail";


	/**
	 * Computed once, when the class is loaded, from the SD card path, the configured API
	 * environment and the login uid; a later change of login does not recompute it.
	 */
	public static String DATABASE_PATH = Utils.getSdcardPath()
			+ "/XAlien/local/pagecache" + File.separator
			+ Configure.getConfigInfo().apiEnvironment + File.separator
			+ Configure.getLoginUid();


	/**
	 * Together these two fields form a one-entry cache: the open connection and the directory it
	 * belongs to, shared by every method of the class.
	 */
	private static SQLiteDatabase sDatabase;
	private static String sCurrentDir;
	private Context mContext;

	/**
	 * 打开数据库
	 * 
	 * @param dir
	 * @return
	 */
	private static SQLiteDatabase openDatabase(String dir) {
		SQLiteDatabase _db = null;
		if (dir == null) {
			return null;
		}
		File file = new File(dir);
		if (!file.exists()) {
			boolean result = file.mkdirs();
			if (!result) {
				return null;
			}
		}
		// Reuses the cached connection only if it belongs to this same directory and is still
		// open. Asking for another directory closes the old connection, so callers that alternate
		// between two directories reopen the file on each switch.
		if (sCurrentDir != null && sCurrentDir.equals(dir) && sDatabase != null && sDatabase.isOpen()) {
			_db = sDatabase;
			return _db;
		} else {
			try {
				if (sDatabase != null && sDatabase.isOpen()) {
					sDatabase.close();
				}
				// The cache is cleared before the open is tried, so if an exception follows, the
				// next call starts from scratch instead of reusing a closed connection.
				sDatabase = null;
				_db = SQLiteDatabase.openOrCreateDatabase(dir + "/" + DATABASE_NAME, null);
				_db.execSQL("CREATE TABLE IF NOT EXISTS " + DRAFTS_TABLE + "(" + DRAFTS_ID
						+ " integer primary key autoincrement, " + USER_ID + " varchar, " + CIRCLE_ID
						+ " varchar, " + DRAFTS_TITLE + " varchar, " + DRAFTS_CONTENT + " varchar , "
						+ CACHE_PATH + " varchar , " + TAG_ID + " varchar , " + DRAFTS_STATE
						+ " varchar , " + DRAFTS_EXTENDS + " varchar , " + RESULT_MSG + " varchar , "
						+ RESULT_CODE + " integer , " + HTML_TEXT + " varchar , " + PORTFOLIOURL
						+ " varchar , " + UPLOAD_SIZE + " integer , " 
						+ IS_CANCLE + " integer , " + IS_PROGRESS + " integer , " 
						+ UPLOAD_THREAD_IMG + " integer , " + IS_RE_RELEASE_THREAD + " integer , "
						+ IS_UP_IMAGE_FAIL + " integer , " + IAMGE_PATH + " varchar" +")");

				// 旧版本的表可能缺少字段，逐一补齐
				Cursor cursor = _db.query(DRAFTS_TABLE, null, null, null, null, null, null);
				// A query over the table, even an empty one, still reports its column names; these
				// are joined into one comma-separated string that the checks below search.
				String[] columns = cursor.getColumnNames();
				cursor.close();
				String columnstr = "";
				if (columns != null) {
					for (int i = 0; i < columns.length; i++) {
						columnstr += columns[i] + ",";
					}
				}
				// Each missing column is added with the same type the CREATE statement gives it.
				// For example, a table created before the isupimgfail column existed gets that
				// column here as an integer and keeps its rows.
				if (!columnstr.contains(DRAFTS_ID)) {
					_db.execSQL("ALTER TABLE " + DRAFTS_TABLE + " ADD " + DRAFTS_ID + " integer");
				}
				if (!columnstr.contains(USER_ID)) {
					_db.execSQL("ALTER TABLE " + DRAFTS_TABLE + " ADD " + USER_ID + " varchar");
				}
				if (!columnstr.contains(CIRCLE_ID)) {
					_db.execSQL("ALTER TABLE " + DRAFTS_TABLE + " ADD " + CIRCLE_ID + " varchar");
				}
				if (!columnstr.contains(DRAFTS_TITLE)) {
					_db.execSQL("ALTER TABLE " + DRAFTS_TABLE + " ADD " + DRAFTS_TITLE + " varchar");
				}
				if (!columnstr.contains(DRAFTS_CONTENT)) {
					_db.execSQL("ALTER TABLE " + DRAFTS_TABLE + " ADD " + DRAFTS_CONTENT + " varchar");
				}
				if (!columnstr.contains(CACHE_PATH)) {
					_db.execSQL("ALTER TABLE " + DRAFTS_TABLE + " ADD " + CACHE_PATH + " varchar");
				}
				if (!columnstr.contains(IAMGE_PATH)) {
					_db.execSQL("ALTER TABLE " + DRAFTS_TABLE + " ADD " + IAMGE_PATH + " varchar");
				}
				if (!columnstr.contains(TAG_ID)) {
					_db.execSQL("ALTER TABLE " + DRAFTS_TABLE + " ADD " + TAG_ID + " varchar");
				}
				if (!columnstr.contains(DRAFTS_STATE)) {
					_db.execSQL("ALTER TABLE " + DRAFTS_TABLE + " ADD " + DRAFTS_STATE + " varchar");
				}
				if (!columnstr.contains(DRAFTS_EXTENDS)) {
					_db.execSQL("ALTER TABLE " + DRAFTS_TABLE + " ADD " + DRAFTS_EXTENDS + " varchar");
				}
				if (!columnstr.contains(RESULT_MSG)) {
					_db.execSQL("ALTER TABLE " + DRAFTS_TABLE + " ADD " + RESULT_MSG + " varchar");
				}
				if (!columnstr.contains(RESULT_CODE)) {
					_db.execSQL("ALTER TABLE " + DRAFTS_TABLE + " ADD " + RESULT_CODE + " integer");
				}
				if (!columnstr.contains(HTML_TEXT)) {
					_db.execSQL("ALTER TABLE " + DRAFTS_TABLE + " ADD " + HTML_TEXT + " varchar");
				}
				if (!columnstr.contains(PORTFOLIOURL)) {
					_db.execSQL("ALTER TABLE " + DRAFTS_TABLE + " ADD " + PORTFOLIOURL + " varchar");
				}
				if (!columnstr.contains(UPLOAD_SIZE)) {
					_db.execSQL("ALTER TABLE " + DRAFTS_TABLE + " ADD " + UPLOAD_SIZE + " integer");
				}
				if (!columnstr.contains(IS_CANCLE)) {
					_db.execSQL("ALTER TABLE " + DRAFTS_TABLE + " ADD " + IS_CANCLE + " integer");
				}
				if (!columnstr.contains(IS_PROGRESS)) {
					_db.execSQL("ALTER TABLE " + DRAFTS_TABLE + " ADD " + IS_PROGRESS + " integer");
				}
				if (!columnstr.contains(UPLOAD_THREAD_IMG)) {
					_db.execSQL("ALTER TABLE " + DRAFTS_TABLE + " ADD " + UPLOAD_THREAD_IMG + " integer");
				}
				if (!columnstr.contains(IS_RE_RELEASE_THREAD)) {
					_db.execSQL("ALTER TABLE " + DRAFTS_TABLE + " ADD " + IS_RE_RELEASE_THREAD + " integer");
				}
				if (!columnstr.contains(IS_UP_IMAGE_FAIL)) {
					_db.execSQL("ALTER TABLE " + DRAFTS_TABLE + " ADD " + IS_UP_IMAGE_FAIL + " integer");
				}
				// The connection is cached only after table creation and every column check have
				// succeeded.
				sDatabase = _db;
				sCurrentDir = dir;
			} catch (Exception e) {
				// Any failure during open or migration yields null, which each caller turns into
				// false or a null result.
				System.out.println("" + e.getMessage());
				return null;
			}
		}
		return _db;
	}

	/**
	 * 添加草稿数据
	 * 
	 * @param dir
	 * @param draftsinfo
	 * @return
	 */
	public static boolean add(String dir, CircleInfo.DraftsInfo draftsinfo) {
		if(draftsinfo==null){
			return false;
		}
		SQLiteDatabase _db = openDatabase(dir);
		boolean _result = false;

		// The result is true as soon as the database opens; it does not depend on whether the
		// insert below stores a row.
		if (_db != null) {
			_result = true;
			_db.beginTransaction();
			ContentValues cv = null;
			try {
				cv = new ContentValues();
				cv.put(USER_ID, draftsinfo.drafts_user_id);
				cv.put(CIRCLE_ID, draftsinfo.drafts_circle_id);
				cv.put(DRAFTS_TITLE, draftsinfo.drafts_title);
				cv.put(DRAFTS_CONTENT, draftsinfo.drafts_content);
				cv.put(CACHE_PATH, draftsinfo.cachePath);
				cv.put(IAMGE_PATH, draftsinfo.drafts_imgpath);
				cv.put(TAG_ID, draftsinfo.tagId);
				cv.put(DRAFTS_STATE, draftsinfo.state);
				cv.put(DRAFTS_EXTENDS, draftsinfo.extendsStr);
				cv.put(RESULT_MSG, draftsinfo.msg);
				cv.put(RESULT_CODE, draftsinfo.code);
				cv.put(HTML_TEXT, draftsinfo.htmls);
				cv.put(PORTFOLIOURL, draftsinfo.portfoliourl);
				cv.put(UPLOAD_SIZE, draftsinfo.uploadSize);
				cv.put(IS_CANCLE, draftsinfo.isCancle);
				cv.put(IS_PROGRESS, draftsinfo.isProgress);
				cv.put(UPLOAD_THREAD_IMG, draftsinfo.uploadThreadImg);
				cv.put(IS_RE_RELEASE_THREAD, draftsinfo.isReReleaseThread);
				cv.put(IS_UP_IMAGE_FAIL, draftsinfo.isFailImg);
				// drafts_id is left out, so the autoincrement key assigns it; the item passed in
				// is not given that new id.
				_db.insert(DRAFTS_TABLE, null, cv);
				Log.i("lwjtag", "adddatabase success");
			} catch (SQLiteConstraintException e) {
				e.printStackTrace();
			}
			// The transaction is marked successful even when the insert throws a constraint
			// exception, so the exception is only printed.
			_db.setTransactionSuccessful();
			_db.endTransaction();
		}
		return _result;
	}

	/**
	 * 获取草稿数据
	 * 
	 * @param dir
	 * @return
	 */
	public static ArrayList<CircleInfo.DraftsInfo> queryData(String dir, String cricleId, String state) {
		// Unlike openDatabase, this rejects an empty string as well as null.
		if (TextUtils.isEmpty(dir)) {
			return null;
		}
		File file = new File(dir);
		if (!file.exists()) {
			boolean result = file.mkdirs();
			if (!result) {
				return null;
			}
		}
		SQLiteDatabase _db = openDatabase(dir);
		ArrayList<CircleInfo.DraftsInfo> _result = null;
		try {
			if (_db != null) {
				String sql = "select * " + " from " + DRAFTS_TABLE + " where " + CIRCLE_ID + "=? and "
						+ DRAFTS_STATE + "=?";
				// The circle id and state are bound as arguments rather than joined into the SQL
				// text.
				Cursor cursor = _db.rawQuery(sql, new String[] { cricleId, state });
				if (cursor != null) {
					// A query that matches nothing gives an empty list. Null comes back only for
					// an empty directory, a directory that cannot be created, a database that did
					// not open, or an exception.
					_result = cursorToMsgs(cursor);
					cursor.close();
				}
			}
		} catch (Exception e) {
			return null;
		}
		return _result;
	}

	/**
	 * 获取草稿
	 * 
	 * @param dir
	 * @param cricleId
	 * @return
	 */
	public static ArrayList<CircleInfo.DraftsInfo> queryData(String dir, String cricleId) {
		if (TextUtils.isEmpty(dir)) {
			return null;
		}
		File file = new File(dir);
		if (!file.exists()) {
			boolean result = file.mkdirs();
			if (!result) {
				return null;
			}
		}
		SQLiteDatabase _db = openDatabase(dir);
		ArrayList<CircleInfo.DraftsInfo> _result = null;
		try {
			if (_db != null) {
				String sql = "select * " + " from " + DRAFTS_TABLE + " where " + CIRCLE_ID + "=?";
				// Same flow as the overload above, filtering by circle id only.
				Cursor cursor = _db.rawQuery(sql, new String[] { cricleId });
				if (cursor != null) {
					_result = cursorToMsgs(cursor);
					cursor.close();
				}
			}
		} catch (Exception e) {
			return null;
		}
		return _result;
	}

	/**
	 * 获取指定状态的所有草稿
	 * 
	 * @param dir
	 * @return
	 */
	public static ArrayList<CircleInfo.DraftsInfo> queryAllReleaseData(String dir, String state) {
		if (TextUtils.isEmpty(dir)) {
			return null;
		}
		File file = new File(dir);
		if (!file.exists()) {
			boolean result = file.mkdirs();
			if (!result) {
				return null;
			}
		}
		SQLiteDatabase _db = openDatabase(dir);
		ArrayList<CircleInfo.DraftsInfo> _result = null;
		try {
			if (_db != null) {
				String sql = "select * " + " from " + DRAFTS_TABLE + " where " + DRAFTS_STATE + "=?";
				// Same flow, filtering by state across all circles.
				Cursor cursor = _db.rawQuery(sql, new String[] { state });
				if (cursor != null) {
					_result = cursorToMsgs(cursor);
					cursor.close();
				}
			}
		} catch (Exception e) {
			return null;
		}
		return _result;
	}

	/**
	 * Fields are matched by column name, not by position, because columns added later by ALTER
	 * TABLE sit at the end of the table rather than where the CREATE statement lists them. Any
	 * DraftsInfo field with no matching column keeps its default value. The caller owns the cursor
	 * and closes it.
	 */
	private static ArrayList<CircleInfo.DraftsInfo> cursorToMsgs(Cursor cursor) {
		ArrayList<CircleInfo.DraftsInfo> notifyList = new ArrayList<CircleInfo.DraftsInfo>();
		// On an empty cursor this leaves it after the last row, so the loop is skipped and an
		// empty list is returned.
		cursor.moveToFirst();

		int count = cursor.getColumnCount();

		while (!cursor.isAfterLast()) {
			CircleInfo.DraftsInfo item = new CircleInfo.DraftsInfo();
			for (int ii = 0; ii < count; ii++) {
				String key = cursor.getColumnName(ii);
				if (key.equals(DRAFTS_ID)) {
					int value = cursor.getInt(ii);
					item.drafts_id = value;
				}
				if (key.equals(USER_ID)) {
					String value = cursor.getString(ii);
					item.drafts_user_id = value;
				}
				if (key.equals(CIRCLE_ID)) {
					String value = cursor.getString(ii);
					item.drafts_circle_id = value;
				}
				if (key.equals(DRAFTS_TITLE)) {
					String value = cursor.getString(ii);
					item.drafts_title = value;
				}
				if (key.equals(DRAFTS_CONTENT)) {
					String value = cursor.getString(ii);
					item.drafts_content = value;
				}
				if (key.equals(CACHE_PATH)) {
					String value = cursor.getString(ii);
					item.cachePath = value;
				}
				if (key.equals(IAMGE_PATH)) {
					String value = cursor.getString(ii);
					item.drafts_imgpath = value;
				}
				if (key.equals(TAG_ID)) {
					String value = cursor.getString(ii);
					item.tagId = value;
				}
				if (key.equals(DRAFTS_STATE)) {
					String value = cursor.getString(ii);
					item.state = value;
				}
				if (key.equals(DRAFTS_EXTENDS)) {
					String value = cursor.getString(ii);
					item.extendsStr = value;
				}
				if (key.equals(RESULT_MSG)) {
					String value = cursor.getString(ii);
					item.msg = value;
				}
				if (key.equals(RESULT_CODE)) {
					int value =  cursor.getInt(ii);
					item.code = value;
				}
				if (key.equals(HTML_TEXT)) {
					String value = cursor.getString(ii);
					item.htmls = value;
				}
				if (key.equals(PORTFOLIOURL)) {
					String value = cursor.getString(ii);
					item.portfoliourl = value;
				}
				if (key.equals(UPLOAD_SIZE)) {
					int value = cursor.getInt(ii);
					item.uploadSize = value;
				}
				if (key.equals(IS_CANCLE)) {
					int value = cursor.getInt(ii);
					item.isCancle = value;
				}
				if (key.equals(IS_PROGRESS)) {
					int value = cursor.getInt(ii);
					item.isProgress = value;
				}
				if (key.equals(UPLOAD_THREAD_IMG)) {
					int value = cursor.getInt(ii);
					item.uploadThreadImg = value;
				}
				if (key.equals(IS_RE_RELEASE_THREAD)) {
					int value = cursor.getInt(ii);
					item.isReReleaseThread = value;
				}
				if (key.equals(IS_UP_IMAGE_FAIL)) {
					int value = cursor.getInt(ii);
					item.isFailImg = value;
				}
			}
			notifyList.add(item);
			cursor.moveToNext();
		}
		return notifyList;
	}

	/**
	 * 更新草稿箱数据
	 * @param draftsinfo
	 * @param dir
	 * @return
	 */
	public static boolean update(CircleInfo.DraftsInfo draftsinfo, String dir) {
		// Unlike the query methods, this reports a bad directory as false rather than null.
		if(StrUtils.isEnpty(dir)){
			return false;
		}
		File file = new File(dir);
		if (!file.exists()) {
			boolean result = file.mkdirs();
			if (!result) {
				return false;
			}
		}
		boolean _result = false;
		SQLiteDatabase _db = openDatabase(dir);
		try {
			if (_db != null) {
				ContentValues cv = new ContentValues();
				cv.put(USER_ID, draftsinfo.drafts_user_id);
				cv.put(CIRCLE_ID, draftsinfo.drafts_circle_id);
				cv.put(DRAFTS_TITLE, draftsinfo.drafts_title);
				cv.put(DRAFTS_CONTENT, draftsinfo.drafts_content);
				cv.put(CACHE_PATH, draftsinfo.cachePath);
				cv.put(IAMGE_PATH, draftsinfo.drafts_imgpath);
				cv.put(TAG_ID, draftsinfo.tagId);
				cv.put(DRAFTS_EXTENDS, draftsinfo.extendsStr);
				cv.put(DRAFTS_STATE, draftsinfo.state);
				cv.put(RESULT_MSG, draftsinfo.msg);
				cv.put(RESULT_CODE, draftsinfo.code);
				cv.put(HTML_TEXT, draftsinfo.htmls);
				cv.put(PORTFOLIOURL, draftsinfo.portfoliourl);
				cv.put(UPLOAD_SIZE, draftsinfo.uploadSize);
				cv.put(IS_CANCLE, draftsinfo.isCancle);
				cv.put(IS_PROGRESS, draftsinfo.isProgress);
				cv.put(UPLOAD_THREAD_IMG, draftsinfo.uploadThreadImg);
				cv.put(IS_RE_RELEASE_THREAD, draftsinfo.isReReleaseThread);
				cv.put(IS_UP_IMAGE_FAIL, draftsinfo.isFailImg);
				// Rows are matched on drafts_id, turned into text for the bind argument. Every
				// column except drafts_id is overwritten, so fields left null in the item become
				// NULL in the row.
				_db.update(DRAFTS_TABLE, cv, DRAFTS_ID + "=?", new String[] { draftsinfo.drafts_id + "" });
				Log.i("lwjtag", "updata success");
				// True once update runs without throwing, even if no row had that id. A null
				// draftsinfo throws inside the try and gives false.
				_result = true;
			}
		} catch (Exception e) {
			_result = false;
			e.printStackTrace();
		}
		return _result;

	}
	/**
	 * 通过唯一标志更新草稿数据
	 * @param draftsinfo
	 * @param dir
	 * @return
	 */
	public static boolean updateByTagId(CircleInfo.DraftsInfo draftsinfo, String dir) {
		if(StrUtils.isEnpty(dir))
			return false;
		File file = new File(dir);
		if (!file.exists()) {
			boolean result = file.mkdirs();
			if (!result) {
				return false;
			}
		}
		boolean _result = false;
		SQLiteDatabase _db = openDatabase(dir);
		try {
			if (_db != null) {
				ContentValues cv = new ContentValues();
				cv.put(USER_ID, draftsinfo.drafts_user_id);
				cv.put(CIRCLE_ID, draftsinfo.drafts_circle_id);
				cv.put(DRAFTS_TITLE, draftsinfo.drafts_title);
				cv.put(DRAFTS_CONTENT, draftsinfo.drafts_content);
				cv.put(CACHE_PATH, draftsinfo.cachePath);
				cv.put(IAMGE_PATH, draftsinfo.drafts_imgpath);
				cv.put(TAG_ID, draftsinfo.tagId);
				cv.put(DRAFTS_EXTENDS, draftsinfo.extendsStr);
				cv.put(DRAFTS_STATE, draftsinfo.state);
				cv.put(RESULT_MSG, draftsinfo.msg);
				cv.put(RESULT_CODE, draftsinfo.code);
				cv.put(HTML_TEXT, draftsinfo.htmls);
				cv.put(PORTFOLIOURL, draftsinfo.portfoliourl);
				cv.put(UPLOAD_SIZE, draftsinfo.uploadSize);
				cv.put(IS_CANCLE, draftsinfo.isCancle);
				cv.put(IS_PROGRESS, draftsinfo.isProgress);
				cv.put(UPLOAD_THREAD_IMG, draftsinfo.uploadThreadImg);
				cv.put(IS_RE_RELEASE_THREAD, draftsinfo.isReReleaseThread);
				cv.put(IS_UP_IMAGE_FAIL, draftsinfo.isFailImg);
				// Rows are matched on tagId, so every draft sharing that tagId gets the same
				// values. A null tagId is concatenated to the text null and so matches only rows
				// holding that text.
				_db.update(DRAFTS_TABLE, cv, TAG_ID + "=?", new String[] { draftsinfo.tagId + "" });
				Log.i("lwjtag", "updata success");
				_result = true;
			}
		} catch (Exception e) {
			_result = false;
			e.printStackTrace();
		}
		return _result;
	}

	/**
	 * 删除一个圈子这下的所有草稿
	 * 
	 * @param cricleId
	 * @return 删除结果
	 */
	public static boolean deleteByCircleId(String cricleId,String dir) {
		if (dir == null || cricleId == null) {
			return false;
		}
		// Unlike add, queries and updates, the delete methods do not create a missing directory;
		// they return false instead.
		File dbDir = new File(dir);
		if (!dbDir.exists() || !dbDir.isDirectory()) {
			return false;
		}
		SQLiteDatabase _db = openDatabase(dir);
		boolean _result = true;
		if (_db != null) {
			try {
				// Removes every draft of the circle. The result stays true when no row matched;
				// false means the database did not open or the delete threw.
				_db.delete(DRAFTS_TABLE, CIRCLE_ID + "=?", new String[] { cricleId });
				Log.i("lwjtag", "delete success");
			} catch (Exception e) {
				_result = false;
			}
		} else {
			_result = false;
		}
		return _result;
	}
	/**
	 * 删除一条草稿
	 * @param tagId
	 * @param dir
	 * @return
	 */
	public static boolean deleteByCircleTagId(String tagId,String dir) {
		if (dir == null || tagId == null) {
			return false;
		}
		File dbDir = new File(dir);
		if (!dbDir.exists() || !dbDir.isDirectory()) {
			return false;
		}
		SQLiteDatabase _db = openDatabase(dir);
		boolean _result = true;
		if (_db != null) {
			try {
				// Removes every row with this tagId, not only one, and returns true whether or not
				// any row matched.
				_db.delete(DRAFTS_TABLE, TAG_ID + "=?", new String[] { tagId });
				Log.i("lwjtag", "delete success");
			} catch (Exception e) {
				_result = false;
			}
		} else {
			_result = false;
		}
		return _result;
	}
}
