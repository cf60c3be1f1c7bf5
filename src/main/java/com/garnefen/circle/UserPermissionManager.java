/*
 * Gates user actions behind a per-action permission list and prompts the user when an action is
 * denied. initPermission must run first: it stores the context, fills an in-memory list of
 * defaults, and starts a background thread. That thread opens the local database, replaces the
 * list with any stored rows, then fetches the server list, which updates Configure and is written
 * back to the database. checkPermission and checkPermissionValue read that shared list, and a
 * denial opens a dialog whose confirm button follows the configured attach link.
 */
package com.garnefen.circle;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.View;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.CustomGenericDialog;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserPermissionManager {
	/**
	 * Serializes each use of the database helper between the loader thread and any caller of
	 * updatePermissionList.
	 */
	private static final Object DATABASE_LOCK = new Object();
	protected static String DATABASE_NAME = "user_info";
	protected static LoginUserInfoDBHelper mLoginUserInfoDBHelper;

    private static ArrayList<PageDataInfo.UserPermissionInfo> sVisitorList;
    /**
     * Set by initPermission; checkPermission dereferences it to resolve resource strings, so it
     * needs initialization to have run first.
     */
    private static Context sContext;

    public static void initPermission(Context context) {
        sContext = context;

        // Database and network work run off the calling thread, in this order because the load and
        // the update both return early while no helper exists.
        new Thread(new Runnable() {
            @Override
            public void run() {
                createDataBase();
                getPermissionListFromDatabase();
                getPermissionList();
            }
        }).start();

        // Defaults built on the calling thread: each entry is keyed by the string of its resource
        // and has allow 0, so each listed action is denied until a stored or server list replaces
        // these entries.
        sVisitorList = new ArrayList<>();
        sVisitorList.add(new PageDataInfo.UserPermissionInfo(sContext.getResources().getString(
                R.string.语音群聊), 0, "要完善个人信息\n才能查看和操作更多哦！"));

        sVisitorList.add(new PageDataInfo.UserPermissionInfo(sContext.getResources().getString(
                R.string.丘比特滑动), 0, "要完善个人信息\n才能查看和操作更多哦！"));

        sVisitorList.add(new PageDataInfo.UserPermissionInfo(sContext.getResources().getString(
                R.string.打招呼), 0, "要完善个人信息\n才能查看和操作更多哦！"));

        sVisitorList.add(new PageDataInfo.UserPermissionInfo(sContext.getResources().getString(
                R.string.去Ta空间), 0, "要完善个人信息\n才能查看和操作更多哦！"));

        sVisitorList.add(new PageDataInfo.UserPermissionInfo(sContext.getResources().getString(
                R.string.用户秀评论), 0, "要完善个人信息\n才能查看和操作更多哦！"));

        sVisitorList.add(new PageDataInfo.UserPermissionInfo(sContext.getResources().getString(
                R.string.圈子点赞), 0, "要完善个人信息\n才能查看和操作更多哦！"));

        sVisitorList.add(new PageDataInfo.UserPermissionInfo(sContext.getResources().getString(
                R.string.圈子评论), 0, "要完善个人信息\n才能查看和操作更多哦！"));

        sVisitorList.add(new PageDataInfo.UserPermissionInfo(sContext.getResources().getString(
                R.string.圈子发帖), 0, "要完善个人信息\n才能查看和操作更多哦！"));

        sVisitorList.add(new PageDataInfo.UserPermissionInfo(sContext.getResources().getString(
                R.string.圈子回帖), 0, "要完善个人信息\n才能查看和操作更多哦！"));

        sVisitorList.add(new PageDataInfo.UserPermissionInfo(sContext.getResources().getString(
                R.string.加入圈子), 0, "要完善个人信息\n才能查看和操作更多哦！"));

        sVisitorList.add(new PageDataInfo.UserPermissionInfo(sContext.getResources().getString(
                R.string.搜索), 0, "要完善个人信息\n才能查看和操作更多哦！"));

        sVisitorList.add(new PageDataInfo.UserPermissionInfo(sContext.getResources().getString(
                R.string.添加tag), 0, "要完善个人信息\n才能查看和操作更多哦！"));

        sVisitorList.add(new PageDataInfo.UserPermissionInfo(sContext.getResources().getString(
                R.string.创建圈子), 0, "要完善个人信息\n才能查看和操作更多哦！"));

        sVisitorList.add(new PageDataInfo.UserPermissionInfo(sContext.getResources().getString(
                R.string.用户秀_点赞), 0, "要完善个人信息\n才能查看和操作更多哦！"));

        sVisitorList.add(new PageDataInfo.UserPermissionInfo(sContext.getResources().getString(
                R.string.更多), 0, "要完善个人信息\n才能查看和操作更多哦！"));

        sVisitorList.add(new PageDataInfo.UserPermissionInfo(sContext.getResources().getString(
                R.string.发布用户秀), 0, "要完善个人信息\n才能查看和操作更多哦！"));

        sVisitorList.add(new PageDataInfo.UserPermissionInfo(sContext.getResources().getString(
                R.string.我的编辑), 0, "要完善个人信息\n才能查看和操作更多哦！"));
    }

    public static boolean checkPermission(int resource_id) {
        return checkPermission(resource_id,null,null,null);
    }

    public static boolean checkPermission(int resource_id,String text,String okText, String cancelText) {
        boolean mMayShow = true;
        // A rule equal to "*" skips the lookup and permits everything; an empty or any other rule
        // consults the list.
        String rule = Configure.getUserRule();
        String pId = sContext.getResources().getString(resource_id);
        if(TextUtils.isEmpty(rule)||!(Configure.getUserRule().equals("*"))) {
            // Matching is by resource string and the first match wins; an action with no entry
            // stays permitted. For example, allow 1 returns true, while allow 0 returns false and
            // opens the dialog with the caller's text, or with the entry's deauth_text when text
            // is empty.
            for (PageDataInfo.UserPermissionInfo input : sVisitorList) {
                if(input.resource_id.equals(pId)) {
                    mMayShow = (input.allow == 1) ? true : false;
                    if(!mMayShow) {
                        openBindPhone(TextUtils.isEmpty(text) ? input.deauth_text : text,okText,cancelText);
                    }
                    break;
                }
            }
        }
        return mMayShow;
    }

    public static boolean checkPermissionValue(String value) {
        return checkPermissionValue(value,null,null,null);
    }

    /**
     * Same as checkPermission but keyed by a raw string, so no resource lookup happens before
     * searching the list.
     */
    public static boolean checkPermissionValue(String value,String text,String okText, String cancelText) {
        boolean mMayShow = true;
        String rule = Configure.getUserRule();
        String pId = value;
        if(TextUtils.isEmpty(rule)||!(Configure.getUserRule().equals("*"))) {
            for (PageDataInfo.UserPermissionInfo input : sVisitorList) {
                if(input.resource_id.equals(pId)) {
                    mMayShow = (input.allow == 1) ? true : false;
                    if(!mMayShow) {
                        openBindPhone(TextUtils.isEmpty(text) ? input.deauth_text : text,okText,cancelText);
                    }
                    break;
                }
            }
        }
        return mMayShow;
    }

    /**
     * Shows the denial dialog; each empty argument falls back to a default label or message. Both
     * buttons record a usage count before acting.
     */
    private static void openBindPhone(String text,String okText, String cancelText) {
        if (sContext != null) {
            final CustomGenericDialog dialog = new CustomGenericDialog(sContext);
            dialog.setText("", TextUtils.isEmpty(text) ? "要完善个人信息\n才能查看和操作更多哦！" : text);
            dialog.setPositiveButton(TextUtils.isEmpty(okText) ? "确定" : okText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TongJi.add_using_count_id(R.integer.游客模式_确定);
                    // attach is saved by getPermissionList from the server response; when it is
                    // empty the button only records the count.
                    String attach = Configure.getAttach();
                    if(!TextUtils.isEmpty(attach)) {
                        AppContext.openLink(attach);
                    }
                }
            });
            dialog.setNegativeButton(TextUtils.isEmpty(cancelText) ? "取消" : cancelText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TongJi.add_using_count_id(R.integer.游客模式_取消按钮);
                    dialog.dismiss();
                }
            });
            dialog.setCancelTextBold(true);
            dialog.show();
        }
    }

    private static void createDataBase()
    {
        synchronized (DATABASE_LOCK) {
            // Version 1 helper whose database file is named by DATABASE_NAME.
            mLoginUserInfoDBHelper = new LoginUserInfoDBHelper(sContext,DATABASE_NAME, null, 1);
        }
    }

    private static void getPermissionListFromDatabase() {
        if(mLoginUserInfoDBHelper == null) {
            return ;
        }
        synchronized (DATABASE_LOCK) {
            SQLiteDatabase db = mLoginUserInfoDBHelper.getReadableDatabase();
            Cursor cursor = db.query(LoginUserInfoDBHelper.TABLE_NAME_PERMISSION_INFO, null, null, null, null, null, null, null);
            // Stored rows replace the in-memory list only when at least one row exists, so an
            // empty table keeps the defaults.
            if (cursor != null) {
                ArrayList<PageDataInfo.UserPermissionInfo> mUserPermissionInfoArrayList = cursorToInfo(cursor);
                cursor.close();
                if(mUserPermissionInfoArrayList != null) {
                    if (mUserPermissionInfoArrayList.size() > 0) {
                        sVisitorList = mUserPermissionInfoArrayList;
                    }
                }
            }
        }
    }

    /**
     * Walks every row and copies only the three known columns by name, so column order and extra
     * columns do not matter; an empty cursor yields an empty list.
     */
    private static ArrayList<PageDataInfo.UserPermissionInfo> cursorToInfo(Cursor cursor) {
        ArrayList<PageDataInfo.UserPermissionInfo> allResult = new ArrayList<PageDataInfo.UserPermissionInfo>();
        cursor.moveToFirst();
        int colCount = cursor.getColumnCount();
        while (!cursor.isAfterLast()) {
            PageDataInfo.UserPermissionInfo mUserPermissionInfo = new PageDataInfo.UserPermissionInfo();
            for (int i = 0; i < colCount; i++) {
                String colName = cursor.getColumnName(i);
                if (colName.equals(LoginUserInfoDBHelper.COL_PERMISSION_ID)) {
                    mUserPermissionInfo.resource_id = cursor.getString(i);
                }
                if (colName.equals(LoginUserInfoDBHelper.COL_ALLOW)) {
                    mUserPermissionInfo.allow = cursor.getInt(i);
                }
                if (colName.equals(LoginUserInfoDBHelper.COL_DEAUTH_TEXT)) {
                    mUserPermissionInfo.deauth_text = cursor.getString(i);
                }
            }
            if(mUserPermissionInfo != null) {
                allResult.add(mUserPermissionInfo);
            }
            cursor.moveToNext();
        }
        return allResult;
    }

    public static void getPermissionList() {
        // Blocking server call, which is why initPermission runs it on its worker thread. A null
        // result leaves the config and the list unchanged.
        PageDataInfo.PermissionListInfo permissionListInfo = ServiceUtils.getPermissionListInfo(new JSONObject());
        if(permissionListInfo != null) {
            // Rule and attach are overwritten only by non-empty values, so a missing field keeps
            // the previously saved one.
            if (!TextUtils.isEmpty(permissionListInfo.rule)) {
                Configure.setUserRule(permissionListInfo.rule);
            }
            if (!TextUtils.isEmpty(permissionListInfo.attach)) {
                Configure.setAttach(permissionListInfo.attach);
            }
            Configure.saveConfig(sContext);
            updatePermissionList(permissionListInfo.mPermissionList);
        }
    }

    public static void updatePermissionList(ArrayList<PageDataInfo.UserPermissionInfo> input) {
        // A null list is ignored; otherwise it becomes the in-memory list right away, even when
        // the helper is missing and nothing gets written.
        if(input != null) {
            sVisitorList = input;
            for (PageDataInfo.UserPermissionInfo mUserPermissionInfo : sVisitorList) {
                // The lock is taken per row, so other database users can run between row writes.
                synchronized (DATABASE_LOCK) {
                    if(mLoginUserInfoDBHelper == null) {
                        return ;
                    }
                    try {
                        // Positional VALUES relies on the table's columns being resource id, allow
                        // and deauth text in that order; insert or replace overwrites a row that
                        // conflicts on a unique key.
                        String sql = "insert or replace into " + LoginUserInfoDBHelper.TABLE_NAME_PERMISSION_INFO + " VALUES(?, ?, ?)";
                        mLoginUserInfoDBHelper.getWritableDatabase().execSQL(sql, new Object[] {
                                mUserPermissionInfo.resource_id, mUserPermissionInfo.allow, mUserPermissionInfo.deauth_text });
                    } catch (Throwable e) {
                        // A failed row is logged and skipped, so the remaining rows are still
                        // written.
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
