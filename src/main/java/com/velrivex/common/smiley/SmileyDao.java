/*
 * Reads and writes the smiley table through SqlHelper, keyed in practice by img_thumb. Each method
 * opens its own database and closes it again, catches and prints any exception, and returns false,
 * null or nothing on failure. put checks isExists first, so a thumbnail URL is stored only once.
 */
package com.velrivex.common.smiley;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义表情数据库处理类
 * 提供获取，设置，删除，更新表，清空，判断
 *
 */
public class SmileyDao {

	private SqlHelper helper;

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public SmileyDao (Context context) {
		helper = new SqlHelper(context);
	}

	/**
	 * 添加一张图片
	 */
	public boolean put (SmileyInfo info) {
		// Returns true only when the insert ran. A duplicate thumbnail or an error gives false.
		boolean flag = false;
		if (isExists(info.img_thumb)) {
			
		} else {
			try {
				// The parameters follow the column order of the table created in SqlHelper.
				SQLiteDatabase database = helper.getWritableDatabase();
				if (database.isOpen()) {
					database.execSQL("insert into smiley(img_url,img_thumb,img_path,img_thumb_path) values(?,?,?,?)",
							new Object[] { info.img_url, info.img_thumb, info.img_path, info.img_thumb_path});
					database.close();
					flag = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * 获取所有存在本地的图片列表
	 */
	public List<SmileyInfo> getLists () {
		// Stays null if the database cannot be opened or an error comes before the list is made.
		// An empty table gives an empty list.
		List<SmileyInfo> smileys = null;
			try {
				SQLiteDatabase db = helper.getReadableDatabase();
				if (db.isOpen()) {
					smileys = new ArrayList<SmileyInfo>();
					// Rows come back in ascending id order, which is insertion order.
					Cursor cursor = db.query("smiley", null,
							null, null, null, null, "id");
					while (cursor.moveToNext()) {
						SmileyInfo info = new SmileyInfo();
						// Column 0 is id; columns 1 to 4 are img_url, img_thumb, img_path and
						// img_thumb_path, as created in SqlHelper.
						info.img_url = cursor.getString(1);
						info.img_thumb = cursor.getString(2);
						info.img_path = cursor.getString(3);
						info.img_thumb_path = cursor.getString(4);
						smileys.add(info);
					}
					db.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		return smileys;
	}

	/**
	 * 获取一张图片
	 */
	public SmileyInfo get (String thumb){
		// Null when no row matches.
		SmileyInfo info = null;
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			if (db.isOpen()) {
				Cursor cursor = db.rawQuery("select * from smiley where img_thumb=?", new String[]{thumb});
				if (null != cursor && cursor.getCount()>0) {
					info = new SmileyInfo();
					// If several rows share a thumbnail, the last one read fills info.
					while (cursor.moveToNext()) {
						info.img_url = cursor.getString(1);
						info.img_thumb = cursor.getString(2);
						info.img_path = cursor.getString(3);
						info.img_thumb_path = cursor.getString(4);
					}
					db.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 清空表
	 */
	public void clear() {
		try {
			SQLiteDatabase database = helper.getWritableDatabase();
			if (database.isOpen()) {
				database.execSQL("delete from smiley");
				database.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除一张图片
	 */
	public void delete(String uid) {
		try {
			SQLiteDatabase database = helper.getWritableDatabase();
			if (database.isOpen()) {
				// Deletes every row whose img_thumb equals the argument.
				database.execSQL("delete from smiley where img_thumb=?", new Object[]{uid});
				database.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断存不存在
	 */
	public boolean isExists(String uid) {
		// True if any row with this thumbnail has a nonzero id. AUTOINCREMENT ids start at 1, so
		// every stored row counts.
		boolean flag = false;
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			if (db.isOpen()) {
				Cursor cursor = db.rawQuery("select * from smiley where img_thumb=?", new String[]{uid});
				while (cursor.moveToNext()) {
					int id = cursor.getInt(0);
					if (id != 0) {
						flag = true;
					}
				}
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * 删除表
	 */
	public void deleteTale() {
		try {
			SQLiteDatabase database = helper.getWritableDatabase();
			if (database.isOpen()) {
				// Removes the table itself. SqlHelper recreates it in onCreate or onUpgrade.
				String sql = "drop table if exists smiley";
				database.execSQL(sql);
				database.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 升级数据库表
	 */
	public void updateTable() {
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			// Runs onUpgrade with both versions set to 1, which drops and recreates the table and
			// removes every stored smiley.
			helper.onUpgrade(db, 1, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
