/*
 * Tracks the device's connectivity through one shared instance. startMonitor registers a receiver
 * for connectivity broadcasts and caches the current network type. Each broadcast re-reads the
 * type, stores it and passes it to every registered listener. getType returns the cached value,
 * and stopMonitor unregisters the receiver from the context it was registered on.
 */
package com.gardenix.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

public class NetworkMonitor {
	private static NetworkMonitor sInstance;
	private ArrayList<NetworkListener> mNetworkListeners = new ArrayList<NetworkListener>();
	/**
	 * Cached result of getNetworkType: a ConnectivityManager network type, -1 when there is no
	 * network, and 0 until startMonitor has run.
	 */
	private int mNetType;
	private NetworkBroadcastReceiver mNetworkBroadcastReceiver = new NetworkBroadcastReceiver();
	
	public static interface NetworkListener {
		public void onNetworkChanged(int type);
	}
	
	/**
	 * Created lazily on first call; every caller then shares the same listener list and receiver.
	 */
	public static NetworkMonitor getInstance() {
		if (sInstance == null)
			sInstance = new NetworkMonitor();
		return sInstance;
	}
	
	public void startMonitor(Context context) {
		if (context != null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			mNetworkBroadcastReceiver.registerReceiver(context, intentFilter);
			// Seeds the cache right away, because the receiver updates it only when a connectivity
			// broadcast arrives.
			mNetType = getNetworkType(context);
		}
	}
	
	public void stopMonitor() {
		mNetworkBroadcastReceiver.unregisterReceiver();
	}
	
	public void addNetworkListener(NetworkListener l) {
		// Listeners are compared with equals, so adding one twice still gives a single callback
		// per change.
		if (!mNetworkListeners.contains(l))
			mNetworkListeners.add(l);
	}
	
	public void removeNetworkListener(NetworkListener l) {
		mNetworkListeners.remove(l);
	}
	
	public int getType() {
		return mNetType;
	}
	
	// Returns -1 when no network is available
	private static int getNetworkType(Context context) {  
		int type = -1;
	    ConnectivityManager manager = (ConnectivityManager)context  
	            .getSystemService(Context.CONNECTIVITY_SERVICE);  
	    NetworkInfo networkInfo = manager.getActiveNetworkInfo();  
	    // An active network that is not available also counts as none.
	    if (networkInfo != null && networkInfo.isAvailable()) { 
	    	type = networkInfo.getType();  
	    }
	    return type;  
	}
	
	private class NetworkBroadcastReceiver extends BroadcastReceiver {
		private Context mContext;
		
		public void registerReceiver(Context context, IntentFilter intentFilter) {
			// The context is kept so that unregisterReceiver can undo the registration on that
			// same context.
			mContext = context;
			mContext.registerReceiver(this, intentFilter);
		}
		
		public void unregisterReceiver() {
			// Null before any registration and after an unregister, which makes stopMonitor do
			// nothing in those cases.
			if (mContext != null) {
				mContext.unregisterReceiver(this);
				mContext = null;
			}
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// Reads the live state rather than intent extras, and updates the cache before
				// notifying listeners, so getType agrees with the value they receive.
				int type = getNetworkType(context);
				mNetType = type;
				for (int i = 0; i < mNetworkListeners.size(); i++) {
					NetworkListener l = mNetworkListeners.get(i);
					if (l != null)
						l.onNetworkChanged(type);
				}
			}
		}
	}
}
