/*
 * Keeps one shared monitor that watches connectivity broadcasts, caches the active network type
 * and notifies registered listeners. startMonitor must run first: it registers the receiver and
 * reads the current type. Each broadcast then refreshes the cached type before the listeners are
 * told, and stopMonitor unregisters.
 */
package com.velrivex.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

public class NetworkMonitor {
	
	private static NetworkMonitor sInstance;
	
	private NetworkBroadcastReceiver mNetworkBroadcastReceiver = new NetworkBroadcastReceiver();
	private ArrayList<NetworkListener> mNetworkListeners = new ArrayList<NetworkListener>();
	/**
	 * A ConnectivityManager type constant such as TYPE_WIFI, or -1 when no active network is
	 * available; it stays at its default 0 until startMonitor runs.
	 */
	private int mNetType;
	
	public static NetworkMonitor getInstance() {
		if (sInstance == null) {
			sInstance = new NetworkMonitor();
		}
		return sInstance;
	}

	public void startMonitor(Context context) {
		if (context != null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			mNetworkBroadcastReceiver.registerReceiver(context, intentFilter);
			mNetType = getNetworkType(context);
		}
	}
	
	public void stopMonitor() {
		mNetworkBroadcastReceiver.unregisterReceiver();
	}

	public void addNetworkListener(NetworkListener l) {
		if (!mNetworkListeners.contains(l)) {
			mNetworkListeners.add(l);
		}
	}
	
	public void removeNetworkListener(NetworkListener l) {
		mNetworkListeners.remove(l);
	}
	
	public int getType() {
		return mNetType;
	}
	
	private static int getNetworkType(Context context) {
		int netType = -1;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// A network that is active but not available counts as none and yields -1.
		if (networkInfo != null && networkInfo.isAvailable()) {
			return networkInfo.getType();
		}
		return netType;
	}
	
	public interface NetworkListener {
		void onNetworkChanged(int type);
	}
	
	private class NetworkBroadcastReceiver extends BroadcastReceiver {

		/**
		 * Kept so unregisterReceiver uses the same context; clearing it makes a second stop a
		 * no-op.
		 */
		private Context mContext;
		
		public void registerReceiver(Context context, IntentFilter intentFilter) {
			mContext = context;
			mContext.registerReceiver(this, intentFilter);
		}
		
		public void unregisterReceiver() {
			if (mContext != null) {
				mContext.unregisterReceiver(this);
				mContext = null;
			}
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				int type = getNetworkType(context);
				// The cache is updated before the loop, so a listener that calls getType sees the
				// new type.
				mNetType = type;
				for (int i = 0; i < mNetworkListeners.size(); i++) {
					NetworkListener l = mNetworkListeners.get(i);
					if (l != null) {
						l.onNetworkChanged(type);
					}
				}
			}
		}

	}
}
