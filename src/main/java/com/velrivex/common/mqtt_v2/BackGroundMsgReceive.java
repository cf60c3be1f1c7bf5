/*
 * A broadcast receiver with an empty onReceive, so any broadcast delivered here is dropped.
 */
package com.velrivex.common.mqtt_v2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BackGroundMsgReceive extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
