package com.garnefen.circle;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LoginUserInfoDBHelper extends SQLiteOpenHelper {
	protected static String TABLE_NAME_PERMISSION_INFO = "permission_info";
	protected static String COL_PERMISSION_ID = "p_id";
	protected static String COL_ALLOW = "allow";
	protected static String COL_DEAUTH_TEXT = "deauth_text";
	
	protected static String TABLE_NAME_GROUD_CHAT = "group_chat";
	protected static String COL_GROUP_CHAT_ID = "group_chat_id";
	protected static String COL_CIRCLE_ID = "circle_id";
	protected static String COL_GROUP_CHAT_CODE = "group_chat_code";
	

	public LoginUserInfoDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建权限表
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_NAME_PERMISSION_INFO + "(" + COL_PERMISSION_ID
				+ " varchar PRIMARY KEY ," + COL_ALLOW + " integer ,"
				+ COL_DEAUTH_TEXT + " varchar )");
		// 查询已有表中字段
		Cursor perTBCursor = db
				.query(TABLE_NAME_PERMISSION_INFO, null,
						null, null, null, null, null, null);
		String[] perTBCursorColumnNames = perTBCursor.getColumnNames();
		perTBCursor.close();
		String strPerTBColumns = "";
		if (perTBCursorColumnNames != null) {
			// 字段拼装成一个字符串型
			for (int i = 0; i < perTBCursorColumnNames.length; i++) {
				strPerTBColumns += perTBCursorColumnNames[i] + ",";
			}
		}
		// 向已有的表中添加缺少的字段
		if (!strPerTBColumns.contains(COL_PERMISSION_ID)) {
			db.execSQL("ALTER TABLE " + TABLE_NAME_PERMISSION_INFO
					+ " ADD " + COL_PERMISSION_ID + " varchar");
		}
		if (!strPerTBColumns.contains(COL_ALLOW)) {
			db.execSQL("ALTER TABLE " + TABLE_NAME_PERMISSION_INFO
					+ " ADD " + COL_ALLOW + " integer");
		}
		if (!strPerTBColumns.contains(COL_DEAUTH_TEXT)) {
			db.execSQL("ALTER TABLE " + TABLE_NAME_PERMISSION_INFO
					+ " ADD " + COL_DEAUTH_TEXT + " varchar");
		}

		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_NAME_GROUD_CHAT + "(" + COL_GROUP_CHAT_ID
				+ " varchar PRIMARY KEY ," + COL_CIRCLE_ID + " varchar ,"
				+ COL_GROUP_CHAT_CODE + " varchar )");
		// 查询已有表中字段
		Cursor cursor = db
				.query(TABLE_NAME_PERMISSION_INFO, null,
						null, null, null, null, null, null);
		String[] columnNames = cursor.getColumnNames();
		cursor.close();
		String strColumns = "";
		if (columnNames != null) {
			// 字段拼装成一个字符串型
			for (int i = 0; i < columnNames.length; i++) {
				strColumns += columnNames[i] + ",";
			}
		}
		// 向已有的表中添加缺少的字段
		if (!strColumns.contains(COL_PERMISSION_ID)) {
			db.execSQL("ALTER TABLE " + TABLE_NAME_GROUD_CHAT
					+ " ADD " + COL_GROUP_CHAT_ID + " varchar");
		}
		if (!strColumns.contains(COL_ALLOW)) {
			db.execSQL("ALTER TABLE " + TABLE_NAME_GROUD_CHAT
					+ " ADD " + COL_CIRCLE_ID + " integer");
		}
		if (!strColumns.contains(COL_DEAUTH_TEXT)) {
			db.execSQL("ALTER TABLE " + TABLE_NAME_GROUD_CHAT
					+ " ADD " + COL_GROUP_CHAT_CODE + " varchar");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
