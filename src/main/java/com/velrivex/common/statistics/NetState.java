/*
 * Queries the active network through ConnectivityManager: GetConnectNet returns its type constant,
 * or NET_NONE (-1) when there is none, and IsConnectNet is true only when an active network exists
 * and reports itself available.
 */
package com.velrivex.common.statistics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetState {
	public static final int NET_NONE = -1;
	
	public static int GetConnectNet(Context con) {
		ConnectivityManager conn = (ConnectivityManager) con
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netWkInfo = conn.getActiveNetworkInfo();

		if (netWkInfo != null) {
			return netWkInfo.getType();
		} else {
			return NetState.NET_NONE;
		}
	}
	
	public static boolean IsConnectNet(Context con) {
		ConnectivityManager conn = (ConnectivityManager) con
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netWkInfo = conn.getActiveNetworkInfo();

		return netWkInfo!=null ? netWkInfo.isAvailable() : false;
	}

}
