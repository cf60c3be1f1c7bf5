/*
 * Entry point for click handling: initialization starts usage counting and permission loading, and
 * each click asks UserPermissionManager first.
 */
package com.garnefen.circle;

import android.content.Context;

public class ViewOnClickAction {

    public static void initViewOnClickAction(Context context){
        TongJi.init_TongJi(context);
        UserPermissionManager.initPermission(context);
    }

    public static boolean viewOnClick(int resourceId) {
        // A usage count is recorded only for permitted clicks; denied ones already showed the
        // dialog.
        final boolean mayShow = UserPermissionManager.checkPermission(resourceId);
        if(mayShow) {
            TongJi.add_using_count_id(resourceId);
        }
        return mayShow;
    }
	
    public static boolean viewOnClickValue(String value) {
        final boolean mayShow = UserPermissionManager.checkPermissionValue(value);
        if(mayShow) {
            TongJi.add_using_id_count(value);
        }
        return mayShow;
    }
}
