/*
 * Opens the login database at version 1 through LoginUserInfoDBHelper and proves that the
 * group_chat and permission_info tables exist with the named columns. insertOrThrow fails on a
 * missing table or column, and the deauth text is read back by its p_id.
 */
package com.garnefen.circle;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginUserInfoDBHelperTest {

	@Test
	public void createsPermissionAndGroupChatTables() {
		SQLiteDatabase db = new LoginUserInfoDBHelper(RuntimeEnvironment.getApplication(), "login.db", null, 1)
				.getWritableDatabase();
		ContentValues v = new ContentValues();
		v.put("group_chat_id", "g1");
		v.put("circle_id", "c1");
		v.put("group_chat_code", "code");
		db.insertOrThrow("group_chat", null, v);
		v = new ContentValues();
		v.put("p_id", "post");
		v.put("allow", 0);
		v.put("deauth_text", "禁止发帖");
		db.insertOrThrow("permission_info", null, v);
		try (Cursor c = db.rawQuery("SELECT deauth_text FROM permission_info WHERE p_id = ?", new String[] {"post"})) {
			// moveToFirst lands on the single inserted row, and its text must round-trip
			// unchanged.
			c.moveToFirst();
			assertEquals("禁止发帖", c.getString(0));
		}
	}
}
