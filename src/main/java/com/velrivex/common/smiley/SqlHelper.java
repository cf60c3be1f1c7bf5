/*
 * Opens the custom_smiley.db database at version 1. It creates the smiley table: an autoincrement
 * id followed by four required text columns, whose order SmileyDao's cursor indexes rely on.
 */
package com.velrivex.common.smiley;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 表情数据库操作员
 * 
 *
 */
public class SqlHelper extends SQLiteOpenHelper {
	private static final int VERSION = 1;// 版本
	private static final String DBNAME = "custom_smiley.db";

	/**
	 * The name, factory and version arguments are ignored; the fixed name and version are always
	 * used.
	 */
	public SqlHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, DBNAME, null, VERSION);
	}

	public SqlHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table smiley("
				+ "id integer primary key autoincrement,"
				+ "img_url text not null,"
				+ "img_thumb text not null,"
				+ "img_path text not null,"
				+ "img_thumb_path text not null);";//小图
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { //删除原来的，再重新添加
		// An upgrade drops the table and builds it again, so all saved rows are lost.
		String sql = "drop table if exists smiley";
		db.execSQL(sql);
		onCreate(db);
	}

}
